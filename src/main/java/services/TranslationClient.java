/*
 * Sends GET requests to the translation server and returns the raw answer bodies. translate() and
 * SpeechClient build the path and query. get() resolves the server from the translator.server
 * system property on every call and maps any failure to null. translate() then turns that null
 * into "".
 */
package services;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Asks the translation service; its address is the system property translator.server. */
public class TranslationClient {
    /** The translation of the text, or "" when the service can't be reached or answers with an error. */
    public static String translate(String text, String from, String to) {
        // Only the text is URL-encoded; from and to go into the query as given.
        byte[] answer = get("/translate?sl=" + from + "&tl=" + to + "&q=" + encode(text));
        return answer == null ? "" : new String(answer, StandardCharsets.UTF_8);
    }

    static String encode(String text) {
        try {
            // Spaces become '+', so "Haus und Mutter" is sent as Haus+und+Mutter; every Java
            // runtime has UTF-8, so the catch is not expected to run.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The body of the service's answer to a GET, or null when it can't be had. */
    static byte[] get(String pathAndQuery) {
        // Read on every call, so a property set after start-up, as the tests do, takes effect on
        // the next request; otherwise localhost:8765 is used.
        String server = System.getProperty("translator.server", "http://localhost:8765");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server + pathAndQuery).openConnection();
            // Allows 5 s to connect and 30 s per read; a timeout is an IOException and gives null.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(30000);
            try {
                // Any status other than 200 yields null, which translate() shows as "".
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int length;
                    while ((length = in.read(buffer)) > 0) out.write(buffer, 0, length);
                    return out.toByteArray();
                }
            } finally {
                // Runs on every path, including the early null return.
                connection.disconnect();
            }
        } catch (IOException e) {
            // Covers bad URLs too, since MalformedURLException is an IOException.
            return null;
        }
    }
}
