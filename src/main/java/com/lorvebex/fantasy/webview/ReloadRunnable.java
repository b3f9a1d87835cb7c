/*
 * Stops the current load, clears the host cache and reloads, then stores its url field as the
 * saved h5_version, so later checks compare against that value.
 */
package com.lorvebex.fantasy.webview;

import android.content.Context;

import com.lorvebex.fantasy.util.UpdateUtil;

class ReloadRunnable implements Runnable {
    final WebViewHelper host;
    final String url;
    final Context context;
    ReloadRunnable(WebViewHelper host, String url, Context context) {
        this.host = host;
        this.url = url;
        this.context = context;
    }

    @Override
    public void run() {
        this.host.webView.stopLoading();
        this.host.clearCache();
        this.host.webView.reload();
        UpdateUtil.saveH5Version(this.url, this.context);
    }
}
