/*
 * Loads the builder's text into the host WebView when run; the text is read at run time, not at
 * construction.
 */
package com.lorvebex.fantasy.webview;

class LoadUrlRunnable implements Runnable {
    final WebViewHelper host;
    final StringBuilder script;
    LoadUrlRunnable(WebViewHelper host, StringBuilder script) {
        this.host = host;
        this.script = script;
    }

    @Override
    public void run() {
        this.host.webView.loadUrl(script.toString());
    }
}
