/*
 * A single-method callback that is handed an integer progress value.
 */
package com.lorvebex.fantasy.webview.listener;

public interface EventCallback {
    void onProgress(int progress);
}
