#!/usr/bin/env bash
# Called by Maven (generate-sources): unzips the AARs that Maven copied to target/aars, puts their
# classes on the class paths, joins CryptoJS into the app's asset, runs Debian's aapt over the
# app's and the libraries' resources and writes an R class for the app and for each library.
set -euo pipefail
T=target
FW=/usr/share/android-framework-res/framework-res.apk
MANIFEST=$PWD/src/main/AndroidManifest.xml
rm -rf $T/aar $T/assets $T/generated-sources/r $T/r
mkdir -p $T/aar $T/assets/real_library $T/generated-sources/r $T/r $T/classes \
  $T/test-classes/com/android/tools

res=(-S src/main/res)
for f in $T/aars/*.aar; do
  n=$(basename "$f" .aar); d=$T/aar/$n
  unzip -qo "$f" -d "$d"
  dest=$T/classes; [ -e "$T/aars-main/$n.aar" ] || dest=$T/test-classes
  for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $dest; done
  [ "$dest" = $T/classes ] && [ -d "$d/res" ] || continue
  # aapt v1 rewrites: id items, format on android: attrs, forward @id references
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's/<id name="([^"]*)"\s*\/>/<item type="id" name="\1"\/>/g' \
    -e 's/(<attr name="android:[^"]*")\s+format="[^"]*"/\1/g' \
    -e 's/<attr format="[^"]*"\s+(name="android:[^"]*")/<attr \1/g' {} +
  find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
  res+=(-S "$d/res")
done

# CryptoJS components, in the order they depend on each other, as one asset
c=$T/webjars/META-INF/resources/webjars/cryptojs/3.1.2/components
for p in core x64-core lib-typedarrays enc-utf16 enc-base64 md5 sha1 sha256 sha224 sha512 sha384 \
  sha3 ripemd160 hmac pbkdf2 evpkdf cipher-core mode-cfb mode-ctr mode-ctr-gladman mode-ofb mode-ecb \
  pad-ansix923 pad-iso10126 pad-iso97971 pad-zeropadding pad-nopadding format-hex aes tripledes rc4 \
  rabbit rabbit-legacy; do cat "$c/$p.js"; echo; done > $T/assets/real_library/cryptojs.js

aapt package -f -m --auto-add-overlay -I $FW -M "$MANIFEST" "${res[@]}" -A $T/assets \
  -J $T/generated-sources/r --output-text-symbols $T/r -F $PWD/$T/resources.ap_

# each library's R, with the ids aapt gave the app
for d in $T/aar/*/; do
  [ -s "$d/R.txt" ] && [ -e "$T/aars-main/$(basename "$d").aar" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  out=$T/generated-sources/r/${pkg//.//}/R.java; mkdir -p "$(dirname "$out")"
  awk -v pkg="$pkg" 'NR==FNR { k=$2" "$3; $1=$2=$3=""; v[k]=substr($0,4); next }
    { k=$2" "$3; if (!(k in v) || seen[k]++) next; f[$2]=f[$2] "    public static " ($1=="int[]" ? "int[]" : "int") " " $3 " = " v[k] ";\n" }
    END { print "package " pkg ";\npublic final class R {"; for (ty in f) print "  public static final class " ty " {\n" f[ty] "  }"; print "}" }' \
    $T/r/R.txt "$d/R.txt" > "$out"
done

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.drareto.skiff
EOF
