/*
 * Wraps one GET request: the constructor opens and configures the connection immediately, and
 * requestAsync runs HttpFetchTask on a new thread that uses it. A malformed URL or a failed open
 * leaves connection null, and the task then returns without a callback.
 */
package com.lorvebex.fantasy;

import android.content.Context;

import com.lorvebex.fantasy.webview.JsonWrapper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequest {
    private String url = null;
    private Context context = null;
    /**
     * Package-visible so HttpFetchTask can connect, read and disconnect it.
     */
    HttpURLConnection connection = null;
    private Thread thread = null;

    public HttpRequest(String url, Context context) {
        this.url = url;
        this.context = context;

        configureConnection();
    }

    private void configureConnection() {
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // 5000 * 3 gives 15000 ms, used for both the connect and read timeouts.
            connection.setConnectTimeout(5000 * 3);
            connection.setReadTimeout(5000 * 3);
            connection.setRequestMethod("GET");
        } catch (IOException ex) {
        }
    }

    public void requestAsync(ResponseCallback callback) {
        thread = new Thread(new HttpFetchTask(this, callback));
        thread.start();
    }

    public interface ResponseCallback {
        void onResponse(int status, JsonWrapper response);
    }
}
