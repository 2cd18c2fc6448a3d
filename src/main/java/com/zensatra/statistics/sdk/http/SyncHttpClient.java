/*
 * Performs blocking GET and form-encoded POST requests. get and post both pass to request, which
 * opens the connection, writes any body, checks the status, reads the whole response into memory
 * and then calls the handler. The only shared state is the timeout field, read at the start of
 * each request.
 */
package com.zensatra.statistics.sdk.http;

import com.zensatra.statistics.sdk.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 网络请求类: 同步http请求类, over HttpURLConnection. Each request runs on the caller's thread and
 * ends in exactly one handler call.
 */
public class SyncHttpClient {
    /**
     * Connection timeout in milliseconds.
     */
    public int connectionTimeout = 10000;

    /**
     * Bounds only the connect phase; a change affects requests started afterwards.
     */
    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public void get(String url, ResponseHandler responseHandler) {
        request(url, Method.GET, null, responseHandler);
    }

    public void post(String url, Map<String, String> params, ResponseHandler responseHandler) {
        request(url, Method.POST, params, responseHandler);
    }

    /**
     * A POST sends Utils.getParams(params) as a form body. A 2xx status hands the body to
     * onSuccess; another status or an exception goes to onFailure.
     */
    public void request(String url, Method method, Map<String, String> params, ResponseHandler responseHandler) {
        byte[] body;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(connectionTimeout);
            connection.setRequestMethod(method.name());
            if (method == Method.POST) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(Utils.getParams(params).getBytes(StandardCharsets.UTF_8));
                // The body must be fully written and closed before getResponseCode, which
                // completes the request.
                out.close();
            }
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                // A non-2xx code, e.g. 404, becomes an IOException so the catch routes it to
                // onFailure with a message like "HTTP 404 <url>".
                throw new IOException("HTTP " + status + " " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int len;
            // Reads in 4096-byte chunks until read returns -1, so the whole body is held in
            // memory.
            while ((len = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, len);
            }
            in.close();
            body = buffer.toByteArray();
        } catch (Exception e) {
            responseHandler.onFailure(e);
            return;
        } finally {
            // Runs on every path: after onFailure has returned, and before onSuccess is called.
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Called outside the try, so an exception from onSuccess reaches the caller instead of
        // also triggering onFailure.
        responseHandler.onSuccess(body);
    }
}
