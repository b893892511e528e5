/*
 * Builds a URL-encoded form from the parameters, sends it as one POST with 5-second connect and
 * read timeouts, and reads the whole reply into a string. Failures come back as text instead of
 * exceptions, so a caller can tell them apart only by the "Error:" prefix.
 */
package com.rendara.airworkcallno;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP client of the queue server.
 */
public class HttpUtil {

    /**
     * POSTs params to url as a form encoded in charset and returns the reply body decoded in the
     * same charset. Any failure returns text that starts with "Error:".
     */
    public static String post(String url, HashMap<String, String> params, String charset) {
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // An ampersand goes only between pairs, so two entries give, say, "a=1&b=2", in
                // whatever order the HashMap iterates.
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(entry.getKey(), charset)).append('=')
                        .append(URLEncoder.encode(entry.getValue(), charset));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(charset));
            }
            // Any status other than 200 returns before the body is read; a 404, for example, gives
            // "Error:404".
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Error:" + connection.getResponseCode();
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                    body.write(buffer, 0, n);
                }
            }
            // Decoding once, after all bytes are collected, keeps intact a multi-byte character
            // that is split across two 4096-byte reads.
            return body.toString(charset);
        } catch (Exception e) {
            return "Error:" + e;
        }
    }
}
