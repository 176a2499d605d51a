/*
 * Sends GET and form-encoded POST requests and returns the whole response body as a UTF-8 string.
 * Both paths open through open() for the timeouts and end in read(), which drains the stream and
 * disconnects. A socket timeout in either path surfaces as ConnectTimeoutException.
 */
package com.zenbemex.rest;

import org.apache.http.conn.ConnectTimeoutException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The app's HTTP access to its server. basicURL comes from the system property "basicURL"
 * and defaults to the app's own server.
 */
public class HttpRestClient {

    public static String basicURL = System.getProperty("basicURL", "http://www.app-host.example");

    private static final int TIMEOUT = 10000;

    public static String getRequest(String url) throws Exception {
        HttpURLConnection conn = open(encodeQuery(url));
        return read(conn);
    }

    public static String postRequest(String url, Map<String, String> params) throws Exception {
        StringBuilder body = new StringBuilder();
        // Pairs are joined with '&' in the map's iteration order. Names and values are both
        // encoded, and a null value is sent as empty, so {a=null} gives "a=".
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        // Unlike getRequest, the URL is not passed through encodeQuery, so any query in it goes
        // out as given.
        HttpURLConnection conn = open(url);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        } catch (SocketTimeoutException e) {
            throw new ConnectTimeoutException(e.getMessage());
        }
        return read(conn);
    }

    // percent-encodes each query value in UTF-8; a value runs on to the next "&" that a name= follows, so it may hold "&"
    private static String encodeQuery(String url) throws IOException {
        int q = url.indexOf('?');
        if (q < 0) return url;
        StringBuilder sb = new StringBuilder(url.substring(0, q + 1));
        // The lookahead splits only at an '&' followed by a name and '='. So "a=x&y&b=2" yields
        // "a=x&y" and "b=2", and the first value is sent as x%26y.
        String[] pairs = url.substring(q + 1).split("&(?=[A-Za-z_][A-Za-z0-9_]*=)");
        for (int i = 0; i < pairs.length; i++) {
            if (i > 0) sb.append('&');
            int eq = pairs[i].indexOf('=');
            if (eq < 0) {
                sb.append(pairs[i]);
            } else {
                // The name and '=' are kept as they are; only the value is encoded, which turns
                // spaces into '+'.
                sb.append(pairs[i], 0, eq + 1).append(URLEncoder.encode(pairs[i].substring(eq + 1), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }

    private static String read(HttpURLConnection conn) throws IOException {
        // getInputStream throws an IOException for an error status such as 404, so callers never
        // get an error body. disconnect runs in finally either way.
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            return out.toString("UTF-8");
        } catch (SocketTimeoutException e) {
            throw new ConnectTimeoutException(e.getMessage());
        } finally {
            conn.disconnect();
        }
    }
}
