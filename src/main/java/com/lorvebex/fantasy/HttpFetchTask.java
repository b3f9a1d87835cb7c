/*
 * Runnable that performs the GET prepared by HttpRequest on the thread requestAsync starts, reads
 * the whole body and passes it to the callback as a JsonWrapper. The callback runs only for an
 * HTTP 200 whose body was read completely. Other status codes and IOExceptions end without a call.
 * The callback runs on this worker thread, not the UI thread.
 */
package com.lorvebex.fantasy;

import com.lorvebex.fantasy.webview.JsonWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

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
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // A URL that could not be opened leaves no connection, which ends like an IO error.
        if (request.connection == null) {
            return;
        }
        try {
            request.connection.connect();
            if (request.connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = request.connection.getInputStream();
                // Reads in 1 KB chunks until read returns -1 at end of stream.
                byte[] bytes = new byte[1024];
                int length;
                while ((length = is.read(bytes)) != -1) {
                    buffer.write(bytes, 0, length);
                }
                is.close();

                // Decoded once, so a multi-byte UTF-8 character split across two reads stays whole.
                result = buffer.toString("utf-8");
                JsonWrapper json = new JsonWrapper(result);
                // The status passed is always 200, since this is the only path that calls back.
                callback.onResponse(HttpURLConnection.HTTP_OK, json);
                return;
            }

        } catch (IOException ex) {
        } finally {
            // Runs on every path after connect, including the early return on success.
            request.connection.disconnect();
        }
    }
}
