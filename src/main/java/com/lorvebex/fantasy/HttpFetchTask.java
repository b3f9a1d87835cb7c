package com.lorvebex.fantasy;

import com.lorvebex.fantasy.webview.JsonWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Performs the prepared GET on a worker thread and delivers the parsed body to the callback.
 */
class HttpFetchTask implements Runnable {
    final HttpRequest request;
    final HttpRequest.ResponseCallback callback;
    HttpFetchTask(HttpRequest req, HttpRequest.ResponseCallback callback) {
        this.request = req;
        this.callback = callback;
    }

    @Override
    public void run() {
        String result;
        StringBuilder buffer = new StringBuilder();
        try {
            request.connection.connect();
            // The callback runs only on HTTP 200. Other codes and IO errors end without any
            // callback, so callers cannot rely on getting one.
            if (request.connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = request.connection.getInputStream();
                byte[] bytes = new byte[1024];
                int length;
                while ((length = is.read(bytes)) != -1) {
                    // Decoding each 1024-byte chunk separately can split a multi-byte UTF-8
                    // character across two reads.
                    buffer.append(new String(bytes, 0, length, "utf-8"));
                }
                is.close();

                result = buffer.toString();
                JsonWrapper json = new JsonWrapper(result);
                // Invoked on the worker thread, not the main thread.
                callback.onResponse(HttpURLConnection.HTTP_OK, json);
                return;
            }

        } catch (IOException ex) {
        }
    }
}
