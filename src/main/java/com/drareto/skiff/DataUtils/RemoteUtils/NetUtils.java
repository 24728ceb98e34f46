/*
 * Returns a URL's body as a String. getRequest makes a plain request, and requestPost sends a
 * URL-encoded form plus extra headers; both pass the connection to read, which drains the response
 * and decodes it. Any IOException, including an HTTP error status that getInputStream throws,
 * becomes a null result.
 */
package com.drareto.skiff.DataUtils.RemoteUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class NetUtils {
    private static final NetUtils INSTANCE = new NetUtils();

    public static NetUtils getInstance() {
        return INSTANCE;
    }

    /**
     * The body of url decoded in charset; a value that names no charset, such as "1", means
     * UTF-8. A failed request gives null.
     */
    public String getRequest(String url, String charset) {
        try {
            return read(new URL(url).openConnection(), charset);
        } catch (IOException e) {
            return null;
        }
    }

    /** Posts form as application/x-www-form-urlencoded; the body as getRequest reads it. */
    public String requestPost(String url, Map<String, Object> form, Map<String, String> headers, String charset) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            // doOutput must be true before getOutputStream is called below, or that call throws.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, Object> field : form.entrySet()) {
                // Fields are joined with & and each key and value is URL-encoded as UTF-8, in the
                // map's iteration order. For example, {q: "a b", page: 2} becomes q=a+b&page=2,
                // and a null value goes out as the text "null".
                body.append(body.length() == 0 ? "" : "&")
                        .append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            return read(connection, charset);
        } catch (IOException e) {
            return null;
        }
    }

    private static String read(URLConnection connection, String charset) throws IOException {
        Charset decoding;
        try {
            // forName throws an IllegalArgumentException subtype for a null, malformed or
            // unsupported name, such as "1", and any of these falls back to UTF-8.
            decoding = Charset.forName(charset);
        } catch (IllegalArgumentException e) {
            decoding = StandardCharsets.UTF_8;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
        }
        // Decoding once over all the bytes keeps a multi-byte character whole even when it
        // straddles two 8192-byte reads.
        return new String(body.toByteArray(), decoding);
    }
}
