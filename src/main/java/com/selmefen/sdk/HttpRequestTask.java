/*
 * Performs one blocking HTTP POST and reports the outcome through a LoadCallback. run sleeps first
 * if a delay was given, and then post opens the connection. post writes the parameters as encode
 * shapes them, rejects any status outside 2xx and reads the whole body as UTF-8 text. Every
 * exception, including an interrupted sleep or a bad status, ends in exactly one failure call. The
 * thread that runs it is blocked throughout, so callers start it on a thread of their own.
 */
package com.selmefen.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * Posts parameters to an address on the thread that runs it, and hands the answer's body to the
 * callback: onResult(false, body) on success, onResult(true, message) on any failure.
 */
class HttpRequestTask implements Runnable {
    /**
     * The connect and read timeouts are 20000 ms each, so a stalled server fails after about 20
     * seconds per phase.
     */
    private static final int TIMEOUT = 20000;

    private final LoadCallback<String> callback;
    private final Map<String, ?> params;
    private final String url;
    private final long delayMillis;
    private final boolean asJson;

    /**
     * @param delayMillis how long to wait before sending
     * @param asJson true sends the parameters as a JSON object, false as a form
     */
    HttpRequestTask(Context context, LoadCallback<String> callback, Map<String, ?> params, String url, long delayMillis, boolean asJson) {
        // The context is not kept; run uses only the fields set here.
        this.callback = callback;
        this.params = params;
        this.url = url;
        this.delayMillis = delayMillis;
        this.asJson = asJson;
    }

    /**
     * Returns false both when no network is connected and when the lookup throws, so callers treat
     * either case as no network.
     */
    static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            AdLog.logWarningException("Network state unknown", e);
            return false;
        }
    }

    @Override
    public void run() {
        String body;
        try {
            // A zero or negative delay skips the sleep, and an interrupt during the sleep is
            // reported as a failure like any other exception.
            if (delayMillis > 0) {
                Thread.sleep(delayMillis);
            }
            body = post();
        } catch (Exception e) {
            AdLog.logWarningException("Request to " + url + " failed", e);
            if (callback != null) {
                // String.valueOf turns a null exception message into the text "null", so the
                // callback never receives null on failure.
                callback.onResult(true, String.valueOf(e.getMessage()));
            }
            return;
        }
        if (callback != null) {
            callback.onResult(false, body);
        }
    }

    private String post() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // The content type matches what encode writes, because both are chosen by the same
            // asJson flag.
            connection.setRequestProperty("Content-Type", asJson ? "application/json" : "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                // The body must be written before getResponseCode, which completes the request and
                // reads the status.
                out.write(encode().getBytes("UTF-8"));
            }
            int code = connection.getResponseCode();
            // Only 2xx counts as success: 204 passes this check, while 404 or 500 throw and reach
            // the failure callback.
            if (code < 200 || code > 299) {
                throw new java.io.IOException("HTTP " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                // Copies the body in 8 KB chunks until the end of the stream, so the whole body is
                // held in memory before it is decoded.
                while ((read = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, read);
                }
                return bytes.toString("UTF-8");
            }
        } finally {
            // Runs on both success and failure, and releases the connection after the body was
            // read or the error was thrown.
            connection.disconnect();
        }
    }

    private String encode() throws Exception {
        // With no parameters, the request has an empty body.
        if (params == null) {
            return "";
        }
        if (asJson) {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                // Null values become JSON null, because JSONObject.put with a null value would
                // remove the key instead of writing it.
                json.put(entry.getKey(), entry.getValue() == null ? JSONObject.NULL : entry.getValue());
            }
            return json.toString();
        }
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            // The separator goes before every pair except the first, in the map's iteration order;
            // for example, a=1 and b="x y" become a=1&b=x+y.
            if (form.length() > 0) {
                form.append('&');
            }
            // A null value is sent as the text "null", because String.valueOf converts it.
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        return form.toString();
    }
}
