/*
 * Sends a map of parameters as one UTF-8 form-encoded POST and reads the whole reply into a
 * string.
 */
package jy.sdk.common.api;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import jy.sdk.common.utils.misc.FLogger;

/**
 * Blocking form-encoded POST; call it off the main thread. Returns the response body, or a text
 * starting with "httpCode" when the request failed.
 */
public class HttpRequest {

    public static String post(String url, Map<String, String> params) {
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            // A null map sends an empty body, and a null value is sent as empty: {a=1, b=null}
            // gives "a=1&b=". Pairs follow the map's own iteration order.
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    String value = entry.getValue() == null ? "" : entry.getValue();
                    body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(value, "UTF-8"));
                }
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            // The connect timeout is 10 seconds and the read timeout 15 seconds; a timeout throws
            // and ends in the catch below.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            // Any status but 200, including other 2xx codes, returns "httpCode 404"-style text
            // without reading the body.
            if (code != HttpURLConnection.HTTP_OK) {
                return "httpCode " + code;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] bytes = new byte[4096];
            int len;
            while ((len = in.read(bytes)) != -1) {
                buffer.write(bytes, 0, len);
            }
            in.close();
            return buffer.toString("UTF-8");
        } catch (Exception e) {
            FLogger.e("jy_sdk", "post " + url + " failed: " + e);
            // The exception's toString follows the prefix, so a caller checking the "httpCode"
            // prefix treats network errors and bad statuses alike.
            return "httpCode " + e;
        } finally {
            // Runs on every path, including both early returns.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
