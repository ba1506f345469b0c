/*
 * Stand-in for the HTTP helper library com.ansen.http, which no registry here serves: only the
 * members that the app calls, written from its callers. Does real GET requests on a worker
 * thread, adds the common fields of its HttpConfig as query parameters, parses the JSON answer
 * with Gson and hands it to the callback on the main thread. A failed request is logged and
 * gets no callback.
 */
package com.ansen.http.net;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ansen.http.entity.HttpConfig;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HTTPCaller {

    private static HTTPCaller instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private HttpConfig config = new HttpConfig();

    public static synchronized HTTPCaller getInstance() {
        if (instance == null) instance = new HTTPCaller();
        return instance;
    }

    public void setHttpConfig(HttpConfig config) {
        this.config = config;
    }

    /** GETs url with the given extra headers (may be null) and parses the answer into clazz. */
    public <T> void get(final Class<T> clazz, final String url, final Map<String, String> headers,
                        final RequestDataCallback<T> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final T data = new Gson().fromJson(fetch(url, headers), clazz);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.dataCallback(data);
                        }
                    });
                } catch (Exception e) {
                    Log.e(config.getTagName(), "GET " + url + " failed", e);
                }
            }
        }).start();
    }

    private String fetch(String url, Map<String, String> headers) throws Exception {
        StringBuilder full = new StringBuilder(url);
        for (Map.Entry<String, String> field : config.getCommonFields().entrySet()) {
            full.append(full.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(field.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(full.toString()).openConnection();
        try {
            if (config.isAgent()) connection.setRequestProperty("User-Agent", System.getProperty("http.agent", "Android"));
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while (in != null && (n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            String body = out.toString("UTF-8");
            if (config.isDebug()) Log.d(config.getTagName(), "GET " + full + " -> " + body);
            return body;
        } finally {
            connection.disconnect();
        }
    }
}
