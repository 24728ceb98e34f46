package com.drareto.skiff.Help;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {

    /**
     * Decrypts Base64 data with AES/CBC/PKCS5Padding; the plaintext is read as GBK when isGbk is
     * "true", else as UTF-8. Bad data, key or iv throw.
     */
    public static String decryptAES(String data, String key, String iv, String isGbk) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        byte[] plain = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
        return new String(plain, Boolean.parseBoolean(isGbk) ? "GBK" : "UTF-8");
    }
}
