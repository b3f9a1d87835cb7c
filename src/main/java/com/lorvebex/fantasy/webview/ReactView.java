/*
 * WebView subclass that builds and owns a WebViewHelper, passing itself as both the view and the
 * event callback. Page loading, web events and back handling are delegated to the helper, and
 * content debugging follows the logging setting.
 */
package com.lorvebex.fantasy.webview;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.lorvebex.fantasy.FantasyConfig;
import com.lorvebex.fantasy.webview.listener.EventCallback;

/**
 * 通用页面
 */
public class ReactView extends WebView implements EventCallback {
    private WebViewHelper bridge = null;
    public ReactView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Debugging is enabled exactly when logging is enabled.
            WebView.setWebContentsDebuggingEnabled(!this.shouldDisableDebugging(context));
        }

        // The context must be an Activity because it is cast here; setupWebView runs before
        // loadConfig.
        this.bridge = new WebViewHelper(context, ((Activity)context), this, this);
        this.bridge.setupWebView();
        this.bridge.loadConfig();
    }

    public void loadIndexPage(){
        bridge.loadIndexPage();
    }

    public void onCloseWindow(String data) {

    }

    @Override
    public void onProgress(int progress) {

    }

    public void notifyWebEvent(String event){
        bridge.notifyWebEvent(event);
    }

    /**
     * 是否禁用调试
     */
    public boolean shouldDisableDebugging(Context context){
        return !FantasyConfig.isLoggingEnabled();
    }

    /**
     * 判断页面是否可以关闭
     */
    public boolean handleBackPressed() {
        return this.bridge.shouldFinishOnBack();
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // 重置焦点状态
        setFocusable(false);
        setFocusable(true);
        setFocusableInTouchMode(true);
        return super.dispatchKeyEventPreIme(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Destroys the WebView on detach, so this instance cannot be shown again afterwards.
        removeAllViews();
        destroy();
    }
}
