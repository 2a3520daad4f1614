/*
 * All three public calls go through send, which posts already form-encoded params over
 * HttpURLConnection and returns the body as a UTF-8 string. Callers build params with encode, one
 * value at a time. post sends no Authorization header, while fetch and postWithAuth put the given
 * value in it.
 */
package info.evlalor.testler_ve_sinaqlar.network.api;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Base of the Api classes: each call posts the form-encoded params to the url and returns the
 * response body. A failed request gives "", which the ApiClient parsers turn into their fallback.
 */
public class BaseApi {

    public String fetch(String url, String params, String token) {
        return send(url, params, token);
    }

    public String post(String url, String params) {
        return send(url, params, null);
    }

    public String postWithAuth(String url, String params, String auth) {
        return send(url, params, auth);
    }

    /** Form-encodes a value (as UTF-8), so that &, =, + and % in it reach the server as typed. */
    protected static String encode(Object value) {
        // For example a&b=c becomes a%26b%3Dc and a space becomes +. Without this, an & would
        // split one value into two fields.
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java runtime must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    // The token or auth value goes along in the Authorization header, as the caller passes it
    private String send(String url, String params, String auth) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and each read wait at most 15 seconds. A timeout throws and lands in the
            // catch below, which gives "".
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            if (auth != null) {
                connection.setRequestProperty("Authorization", auth);
            }
            OutputStream out = connection.getOutputStream();
            out.write(params.getBytes(StandardCharsets.UTF_8));
            out.close();
            // Codes of 400 and above are read from the error stream, so an error page's body comes
            // back as text rather than "". getErrorStream may be null, and the loop guard below
            // turns that into an empty body.
            InputStream in = connection.getResponseCode() < 400
                    ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            while (in != null && (length = in.read(buffer)) > 0) {
                body.write(buffer, 0, length);
            }
            return body.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
