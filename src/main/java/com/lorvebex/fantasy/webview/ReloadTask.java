/*
 * Runnable that reloads the helper's last recorded URL into its WebView when run.
 */
package com.lorvebex.fantasy.webview;

class ReloadTask implements Runnable {
    final WebViewHelper.JsBridge parent;

    ReloadTask(WebViewHelper.JsBridge target) {
        this.parent = target;
    }

    @Override
    public void run() {
        parent.host.webView.loadUrl(parent.host.currentUrl);
    }
}
