/*
 * Sends the given string as a UTF-8 JSON body in a POST to Analytics.URL, with
 * Analytics.cookieString as the Cookie header, read when the request is sent. Each request() call
 * starts a new thread, and the Callback runs on that thread rather than the caller's.
 */
package com.am.analytics;

import android.content.Context;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * POSTs a JSON array of events to Analytics.URL on its own thread and calls back from there
 */
public class Requester {
    private final String data;
    private final Callback callback;

    public Requester(Context context, String data, Callback callback) {
        this.data = data;
        this.callback = callback;
    }

    public void request() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(Analytics.URL).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Cookie", Analytics.cookieString);
                    connection.setRequestProperty("Content-Type", "application/json");
                    OutputStream out = connection.getOutputStream();
                    out.write(data.getBytes(StandardCharsets.UTF_8));
                    // The body is written and closed before getResponseCode, which blocks until
                    // the server answers.
                    out.close();
                    int responseCode = connection.getResponseCode();
                    // Integer division keeps the hundreds digit: 204 gives 2 and counts as
                    // success, while 302 gives 3 and goes to onError.
                    if (responseCode / 100 == 2) {
                        callback.onSuccess();
                    } else {
                        callback.onError("Server answered " + responseCode);
                    }
                } catch (Exception e) {
                    Log.e(BuildConfig.TAG, "", e);
                    callback.onError("Request failed: " + e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }, "RequesterThread").start();
    }

    public interface Callback {
        void onSuccess();

        void onError(String message);
    }
}
