/*
 * WebView client that keeps navigation inside the view, adjusts the activity window after each
 * page finishes and answers SSL errors with a dialog. onPageFinished picks the system UI flags and
 * FLAG_SECURE from markers in the URL; the other overrides only call super.
 */
package com.lorvebex.fantasy.webview;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorvebex.fantasy.R;
import com.lorvebex.fantasy.util.StatusBarUtil;

class PageWebViewClient extends WebViewClient {
    final WebViewHelper host;

    PageWebViewClient(WebViewHelper host) {
        this.host = host;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d(WebViewHelper.TAG, "shouldOverrideUrlLoading" + url);
        // Every link loads in this same WebView, and returning true stops the default handling.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Only URLs that contain both markers, each after position 0, get the stable layout; all
        // other URLs get the immersive flags.
        if (url.indexOf("processTransaction") > 0 && url.indexOf("securegw.paytm.in") > 0) {
            StatusBarUtil.setLayoutStable(host.activity);
        }
        else {
            StatusBarUtil.setImmersiveMode(host.activity);
        }
        //页面效果：答题
        if (url.indexOf("quizPlay") > 0 || url.indexOf("dynamicPlay") > 0 || url.indexOf("quizPK") > 0) {
            // FLAG_SECURE blocks screenshots and screen recording on matching pages. It is cleared
            // on other pages because window flags stay set across page loads.
            host.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        else {
            host.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(host.activity);
        // The dialog offers only cancel, whose listener cancels the handler and so stops the load.
        builder.setMessage(R.string.notification_error_ssl_cert_invalid);
        builder.setNegativeButton("cancel", new SslCancelListener(this, handler));
        final AlertDialog dialog = builder.create();
        dialog.show();
    }
}
