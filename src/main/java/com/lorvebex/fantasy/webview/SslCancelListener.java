/*
 * Dialog button listener that cancels the pending SSL error, so the WebView does not go on to load
 * the page with the failed certificate.
 */
package com.lorvebex.fantasy.webview;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

class SslCancelListener implements DialogInterface.OnClickListener {
    final PageWebViewClient client;
    final SslErrorHandler handler;
    SslCancelListener(PageWebViewClient client, SslErrorHandler handler) {
        this.client = client;
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        handler.cancel();
    }
}
