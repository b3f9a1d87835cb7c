/*
 * Chrome client for the host WebView. Its main job is the JavaScript bridge: a prompt() message is
 * parsed into a BridgeRequest and, for the hybrid module, is handed to the host, treated as a
 * close-window request, or dispatched by reflection to a registered service. Replies go through
 * the host's requestListener. It also shows a custom view as a full-screen landscape overlay on
 * the decor view and removes it on hide, asks the user about geolocation, and forwards progress
 * and title changes to the host's callbacks.
 */
package com.lorvebex.fantasy.webview;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.lorvebex.fantasy.webview.bridge.BridgeRequest;
import com.lorvebex.fantasy.webview.listener.RequestListener;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

class PageChromeClient extends WebChromeClient {

    /**
     * customView is non-null only while a custom view is shown; onShowCustomView sets it and the
     * fields below, and onHideCustomView clears the view and its container.
     */
    private View customView = null;
    private CustomViewCallback customViewCallback = null;
    private WebViewHelper.TouchBlockLayout customViewContainer = null;

    final WebViewHelper host;

    PageChromeClient(WebViewHelper host) {
        this.host = host;
    }

    /**
     * clear true removes FLAG_FULLSCREEN and false sets it; the mask limits the change to that one
     * flag.
     */
    private void clearFullscreen(boolean clear) {
        int flag = 0;
        if (clear) {
            flag = 0;
        } else {
            flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }

        this.host.activity.getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // One listener serves both buttons and receives the origin and the callback.
        GeolocationPromptListener listener = new GeolocationPromptListener(origin, callback);
        AlertDialog.Builder builder = new AlertDialog.Builder(host.activity);
        builder.setMessage(origin + " wants to use your location");
        builder.setPositiveButton("allow", listener);
        builder.setNegativeButton("deny", listener);
        builder.create().show();
    }

    @Override
    public void onHideCustomView() {
        // Nothing to hide when no custom view is showing
        if (this.customView == null) {
            return;
        }

        // Undoes onShowCustomView: restores portrait orientation, turns fullscreen off and removes
        // the overlay before telling the callback the view is hidden.
        this.host.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.clearFullscreen(true);

        // Remove the custom view from its container.
        ((FrameLayout) this.host.activity.getWindow().getDecorView()).removeView(this.customViewContainer);
        this.customViewContainer = null;
        this.customView = null;
        this.customViewCallback.onCustomViewHidden();

        // Show the content view.
        this.host.webView.setVisibility(View.VISIBLE);


    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        Log.e(WebViewHelper.TAG, "onJsAlert");
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {

        return super.onJsBeforeUnload(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        Log.e(WebViewHelper.TAG, "onJsConfirm");
        return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        Log.d(WebViewHelper.TAG, "url:" + url + " msg:" + message + " defaultValue:" + defaultValue);

        // The prompt message is the bridge payload, and only the hybrid module is handled.
        // Returning true after confirm stops the browser's own prompt dialog from appearing.
        BridgeRequest request = new BridgeRequest(message);
        // Detect if message is for JS method call bridge
        if (!"hybrid".equals(request.getModule())) {
            result.confirm();
            return true;
        }

        // webService requests go to the host, which must send the reply itself.
        if ("webService".equals(request.getService())) {
            this.host.handleRequest(request, view);
            result.confirm();
            return true;
        }

        // Other hybrid requests take this branch. The view, which must be a ReactView, receives
        // the raw message, and a success response built by the DialogInterface handler goes back
        // to the page.
        Boolean readyToClose = true;
        if (readyToClose) {
            // 关闭弹窗
            ((ReactView) view).onCloseWindow(message);
            result.confirm();
            // handlers must contain a DialogInterface entry, or this throws NullPointerException.
            Map<String, Object> response = this.host.handlers.get("DialogInterface").buildSuccessResponse(true);
            this.host.requestListener.onResult(request, response);
            return true;
        }

        // Dispatches by service name; if no handler is registered, the page gets a failure
        // carrying noHandlerTag.
        BaseWebService handler = this.host.handlers.get(request.getService());
        if (handler == null) {
            this.host.requestListener.onResult(request, BaseWebService.buildResponse(false, this.host.noHandlerTag, "暂未开放" + request.getMethod() + "服务"));
            result.confirm();
            return true;
        }

        this.host.targetClass = handler.getClass();
        try {
            // getDeclaredMethod finds only methods declared on the handler's own class, not
            // inherited ones. The method must take (BridgeRequest, RequestListener), and the class
            // and method found are stored on the host.
            this.host.callbackMethod = this.host.targetClass.getDeclaredMethod(request.getMethod(), BridgeRequest.class, RequestListener.class);
            this.host.callbackMethod.invoke(handler, request, this.host.requestListener);
        } catch (NoSuchMethodException e) {
            Log.e(WebViewHelper.TAG, "暂未开放" + request.getMethod() + "服务", e);
            this.host.requestListener.onResult(request, BaseWebService.buildResponse(false, this.host.noHandlerTag, "暂未开放" + request.getMethod() + "服务"));
            result.confirm();
            return true;
        } catch (InvocationTargetException e) {
            Log.e(WebViewHelper.TAG, "调用" + request.getMethod() + "服务异常", e);
            this.host.requestListener.onResult(request, BaseWebService.buildResponse(false, this.host.failedTag, "调用" + request.getMethod() + "服务异常"));
            result.confirm();
            return true;
        } catch (IllegalAccessException e) {
            Log.e(WebViewHelper.TAG, "暂未开放" + request.getMethod() + "服务", e);
            this.host.requestListener.onResult(request, BaseWebService.buildResponse(false, this.host.noHandlerTag, "暂未开放" + request.getMethod() + "服务"));
            result.confirm();
            return true;
        } catch (Exception e) {
            Log.e(WebViewHelper.TAG, "调用" + request.getMethod() + "服务异常", e);
            this.host.requestListener.onResult(request, BaseWebService.buildResponse(false, this.host.failedTag, "调用" + request.getMethod() + "服务异常"));
            result.confirm();
            return true;
        }
        result.confirm();
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        //********执行父对象方法
        super.onProgressChanged(view, newProgress);
        Log.d(WebViewHelper.TAG, newProgress + "-----" + view.getContentHeight() + "---" + view.getUrl());

        // Progress is forwarded only when the host has an event callback.
        if (this.host.eventCallback == null) {
            return;
        }

        this.host.eventCallback.onProgress(newProgress);

    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // A title of exactly 404 Not Found is shown as the fixed error title and is not passed to
        // super.
        if ("404 Not Found".equals(title)){
            if (this.host.callback != null){
                this.host.callback.onTitleChanged("错误页面");
            }
            return;
        }else{
            if (this.host.callback != null){
                this.host.callback.onTitleChanged(title);
            }

            super.onReceivedTitle(view, title);
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        if (this.customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        this.host.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Add the custom view to its container.
        FrameLayout decor = (FrameLayout) this.host.activity.getWindow().getDecorView();
        // The view is wrapped in a TouchBlockLayout and placed over the decor view, which must be
        // a FrameLayout, using defaultLayoutParams; fullscreen is then switched on.
        this.customViewContainer = new WebViewHelper.TouchBlockLayout(this.host.context);
        this.customViewContainer.addView(view, WebViewHelper.defaultLayoutParams);
        decor.addView(this.customViewContainer, WebViewHelper.defaultLayoutParams);
        this.customView = view;
        this.clearFullscreen(false);
        this.customViewCallback = callback;
    }
}
