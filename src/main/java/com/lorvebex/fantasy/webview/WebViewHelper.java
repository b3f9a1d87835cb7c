/*
 * Connects an Android WebView to native code in both directions. setupWebView applies settings,
 * the user agent, the page clients and a JavaScript interface; it must run before updateUserAgent
 * or notifyWebEvent("init"), because both use the WebSettings it stores. Page calls arrive in
 * handleRequest as BridgeRequest objects. It dispatches on the action string, does the native work
 * and replies through requestListener with responses built by the "DialogInterface" service.
 * Native events go the other way: notifyWebEvent builds a parameter map, and fireEvent turns it
 * into a javascript: URL posted to the main handler. currentUrl is written by loadUrl and read
 * back by the reload path.
 */
package com.lorvebex.fantasy.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.lorvebex.fantasy.FantasyConfig;
import com.lorvebex.fantasy.FantasySDK;
import com.lorvebex.fantasy.HttpRequest;
import com.lorvebex.fantasy.util.UpdateUtil;
import com.lorvebex.fantasy.webview.bridge.BridgeRequest;
import com.lorvebex.fantasy.webview.bridge.EventType;
import com.lorvebex.fantasy.webview.listener.EventCallback;
import com.lorvebex.fantasy.webview.listener.OnCallbackEventListener;
import com.lorvebex.fantasy.webview.listener.RequestListener;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public final class WebViewHelper {
    static String TAG = WebViewHelper.class.getSimpleName();

    /**
     * Passed as the tag of the error response when openWindow has no url.
     */
    public static String noHandlerTag = "NO_HANDLER";
    public static String failedTag = "FAILED";

    protected final static FrameLayout.LayoutParams defaultLayoutParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    Activity activity;
    public Context context;
    WebView webView = null;
    /**
     * Filled by registerHandlers in the constructor; handleRequest only looks up
     * "DialogInterface", so that entry must always be present.
     */
    Map<String, BaseWebService> handlers = new HashMap<String, BaseWebService>();
    Method callbackMethod = null;
    Class targetClass;
    private Map<String, Object> params = new HashMap<>();
    /**
     * Set by loadUrl and read by ReloadTask through JsBridge.host, so a reload repeats the last
     * URL this helper loaded.
     */
    String currentUrl = "";
    private String pendingUrl = "";
    private WebSettings webSettings;
    private String cachedValue = null;
    EventCallback eventCallback;

    /**
     * A no-argument Handler binds to the Looper of the constructing thread, so the helper must be
     * built on a thread that has one; fireEvent posts its scripts here.
     */
    Handler handler = new Handler();

    private int requestCode = 2018;
    /**
     * Set to true by the eventListener, getStatusBarHeight, getDeviceCode and getIFLID actions.
     */
    private boolean responded = false;
    private final Date createdAt = new Date();
    private boolean loaded = false;
    /**
     * Every reply that handleRequest produces goes through this dispatcher's onResult, which is
     * given this helper.
     */
    RequestListener requestListener = new JsCallbackDispatcher(this);
    ResultCallback callback;

    /**
     * Handlers are registered before any request can arrive, but the WebView is not configured
     * here; setupWebView has to be called separately.
     */
    public WebViewHelper(Context context, Activity activity, WebView webView, EventCallback callback) {
        this.activity = activity;
        this.webView = webView;
        this.context = context;
        registerHandlers();
        this.eventCallback = callback;
    }

    /**
     * Some branches return without calling onResult (openEmail, iflSdkEvent, openSystemWebView,
     * the logouts, and onUpdateApp, which does nothing), so the page gets no reply for those
     * actions. An unrecognised action gets a success response carrying false.
     */
    void handleRequest(final BridgeRequest request, final WebView webView) {
        if ("openWindow".equals(request.getAction())) {
            if (request.getParams().getString("url") == null) {
                requestListener.onResult(request, handlers.get("DialogInterface").buildResponse(false, noHandlerTag, "暂未开放" + request.getAction() + "服务"));
                return;
            } else {
                String url;
                if (request.getParams().getString("url").startsWith("http") || request.getParams().getString("url").startsWith("file:")) {
                    url = request.getParams().getString("url");
                } else {
                    url = "file:///android_asset/H5" + request.getParams().getString("url");
                }
                String orientation = request.getParams().getString("orientation");
                loadUrl(url);
                requestListener.onResult(request, handlers.get("DialogInterface").buildSuccessResponse(true));
                return;
            }

        } else if ("closeWindow".equals(request.getAction())) {
            // Closing first steps back through the WebView history. Only when there is nothing to
            // go back to does it close the window, which requires the WebView to be a ReactView.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                ((ReactView) webView).onCloseWindow(request.getData());
            }
            requestListener.onResult(request, handlers.get("DialogInterface").buildSuccessResponse(true));
            return;
        } else if ("eventListener".equals(request.getAction())) {
            // eventListener marks the page as ready. It dismisses the pending dialog, replies,
            // then pushes the INIT event carrying device and session data.
            UpdateUtil.dismissDialogLater();
            responded = true;
            requestListener.onResult(request, handlers.get("DialogInterface").buildSuccessResponse(true));
            notifyWebEvent("init");
            return;
        } else if ("getStatusBarHeight".equals(request.getAction())) {
            responded = true;
            Map<String, Object> result = new HashMap<String, Object>();
            result.put("statusBarHeight", FantasyConfig.getStatusBarHeight(context));
            requestListener.onResult(request, handlers.get("DialogInterface").buildResponseWithResult(true, result));
        } else if ("onUpdateApp".equals(request.getAction())) {
        } else if ("openEmail".equals(request.getAction())) {
            JsonWrapper jsonWrapper = request.getParams();
            String mail = jsonWrapper.getString("email");
            String msg = jsonWrapper.getString("topic");
            // The "email" value is parsed directly as the intent data URI, so mail apps will only
            // match it if it already carries the mailto: scheme.
            Intent data = new Intent(Intent.ACTION_SENDTO);
            data.setData(Uri.parse(mail));
            data.putExtra(Intent.EXTRA_SUBJECT, msg);
            activity.startActivity(data);
            return;
        } else if ("iflSdkEvent".equals(request.getAction())) {
            String event = request.getParams().getString("event");
            // An event string containing "cricket?act=close" anywhere hides the SDK activity. Any
            // other event is forwarded to the configured callback listener, and is dropped if no
            // listener is set.
            if (event.indexOf("cricket?act=close") >= 0) {
                FantasySDK.getInstance().hideFantasyActivity();
            } else {
                OnCallbackEventListener listener = FantasyConfig.getCallbackListener();
                if (listener != null) {
                    listener.resultEvent(event);
                }
            }
            return;
        } else if ("openSystemWebView".equals(request.getAction())) {
            String url = request.getParams().getString("url");
            UpdateUtil.openUrl(context, url);
            return;
        } else if ("fbLogOut".equals(request.getAction()) || "ggLogOut".equals(request.getAction())) {
            //注销无需处理
            return;
        } else if ("getDeviceCode".equals(request.getAction())) {
            responded = true;
            Map<String, Object> result = new HashMap<String, Object>();
            result.put("deviceCode", FantasyConfig.getDeviceCode(context));
            requestListener.onResult(request, handlers.get("DialogInterface").buildResponseWithResult(true, result));
        } else if ("getIFLID".equals(request.getAction())) {
            int iflid = UpdateUtil.getEnvironmentFlags(context);
            responded = true;
            Map<String, Object> result = new HashMap<String, Object>();
            result.put("iflid", iflid);
            requestListener.onResult(request, handlers.get("DialogInterface").buildResponseWithResult(true, result));
        } else {
            //不受支持的接口
            requestListener.onResult(request, handlers.get("DialogInterface").buildSuccessResponse(false));
        }
    }

    /**
     * Runs once from the constructor and sets up the two named services.
     */
    private synchronized void registerHandlers() {
        handlers.put("DialogInterface", new DefaultWebService(activity));
        handlers.put("IntentInterface", new ActivityWebService(activity));
    }

    /**
     * For INIT with {"a":1}, this builds
     * javascript:lib.nativeApi.fireEvent('EVENT_INIT','{"a":1}',N); where N is a fresh random int.
     * The map's JSON is embedded inside single quotes. Posting through the handler runs the load
     * on that handler's thread.
     */
    public void fireEvent(EventType event, Map params) {
        int ev = new Random().nextInt();
        StringBuilder js = new StringBuilder();
        js.append("javascript:");
        js.append("lib.nativeApi.").append("fireEvent").append("(");
        js.append("'").append("EVENT_" + event.toString()).append("'").append(",");
        js.append("'").append(JsonWrapper.toJsonObject(params).toString()).append("'");
        js.append(",");
        js.append(ev);
        js.append(");");
        Log.d(TAG, "fireEvent:" + js.toString());
        handler.post(new LoadUrlRunnable(this, js));
    }

    /**
     * Records the URL before loading, so a later reload repeats this exact address.
     */
    public void loadUrl(String reloadUrl) {
        currentUrl = reloadUrl;
        Log.d(TAG, " loadUrl  url:" + reloadUrl);
        webView.loadUrl(reloadUrl);
    }

    /**
     * Defers the load onto the view's message queue instead of loading immediately.
     */
    public void loadUrlLater(String url, Context context) {
        webView.post(new ReloadRunnable(this,url, context));
    }

    /**
     * Passing true to clearCache also removes cached files on disk, not only those held in memory.
     */
    public void clearCache() {
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
    }

    /**
     * Event names are matched case-sensitively against four values. Any other name leaves
     * eventType null, and nothing is fired.
     */
    public void notifyWebEvent(String event) {
        Map<String, Object> params = new HashMap<String, Object>();
        EventType eventType = null;
        if (event.equals("init")) {
            // Refreshes the user agent before sending INIT, so it carries the current device code.
            updateUserAgent();
            eventType = EventType.INIT;
            params.put("deviceCode", FantasyConfig.getDeviceCode(context));
            // Reported as a fixed string rather than read from the package.
            params.put("appVersion", "1.0.0");
            params.put("statusBarHeight", FantasyConfig.getStatusBarHeight(context));
            params.put("APPID", FantasyConfig.getAppId(context));
            params.put("type", "android");
            params.put("device_version", FantasyConfig.getDeviceInfo());
            params.put("token", FantasyConfig.getToken());
            params.put("pushParams", FantasyConfig.parseLaunchParams(activity.getIntent()));
            // The invite code is taken from whatever the clipboard holds when INIT is sent.
            String inviteCode = FantasyConfig.readInviteCodeFromClipboard(context);
            params.put("friendInviteCode", inviteCode);

            //签名
            params.put("sdk_sign", FantasyConfig.getSign());
            //token
            params.put("sdk_token", FantasyConfig.getAccessToken());
            params.put("sdk_uid", FantasyConfig.getUid());

            params.put("sdk_language", FantasyConfig.getLanguage());

            params.put("sdk_version", FantasyConfig.getSdkVersion());
        } else if (event.equals("FB_TOKEN")) {
            eventType = EventType.FB_TOKEN;
            params.put("fbToken", FantasyConfig.getFbToken());
        } else if (event.equals("GG_TOKEN")) {
            eventType = EventType.GG_TOKEN;
            params.put("ggToken", FantasyConfig.getGgToken());
        } else if (event.equals("NATIVE_BACK")) {
            eventType = EventType.NATIVE_BACK;
            params.put("isBack", true);
        }
        if (null != eventType) {
            fireEvent(eventType, params);
        }

    }


    @SuppressLint({"NewApi", "JavascriptInterface"})
    public void setupWebView() {
        String phoneType = Build.MODEL;
        Log.d("phoneType", phoneType);
        // Devices whose model string contains this substring are switched to software rendering.
        if (phoneType.contains("MI 2")) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webView.setVerticalScrollBarEnabled(false);
        updateUserAgent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        webSettings.setDatabaseEnabled(true);
        // Creates the cache directory if it is missing, because the same path is given to both the
        // database and app cache settings below.
        File cacheDirFile = new File(CachePaths.getWebCacheDirectory(activity));
        if (!cacheDirFile.exists()) {
            cacheDirFile.mkdirs();
        }
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        // 1024 * 1024 * 10 = 10,485,760 bytes, that is 10 MB for the app cache.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 10);
        webSettings.setAllowFileAccess(true);
        webSettings.setDatabasePath(CachePaths.getWebCacheDirectory(activity));
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(CachePaths.getWebCacheDirectory(activity));
        // Cached resources are used even when expired, and the network is used only when nothing
        // is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webView.requestFocus();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        webView.setWebViewClient(new PageWebViewClient(this));
        // Exposes JsBridge to page scripts as the global webviewHelper, so scripts can call
        // webviewHelper.onReload().
        webView.addJavascriptInterface(new JsBridge(), "webviewHelper");
        webView.setWebChromeClient(new PageChromeClient(this));
    }


    public boolean shouldFinishOnBack() {
        if (webView.getUrl().indexOf("/#/app") > 0 || webView.getUrl().indexOf("/#/registerLogin") > 0) {
            activity.finish();
            return true;
        } else {
            return false;
        }
    }

    public void updateUserAgent() {
        // Replaces the default user agent entirely; for example device code X gives "Android
        // QAPP/0.0.6 Device/X".
        String userAgent = "Android QAPP/0.0.6 Device/" + FantasyConfig.getDeviceCode(context);
        webSettings.setUserAgentString(userAgent);
        Log.d(TAG, "WEB USERAGENT:" + webSettings.getUserAgentString());
    }

    public void loadConfig() {
        // With server S this fetches S + "/fantasy/config.json" asynchronously, and
        // VersionCheckCallback receives this helper to act on the result.
        String url= FantasyConfig.getServerUrl()+ getBasePath() +"/config.json";
        new HttpRequest(url,context).requestAsync(new VersionCheckCallback(this));
    }

    public String getBasePath() {
        return "/fantasy";
    }

    public void loadIndexPage() {
        // Loads the hash-routed root, for example S + "/fantasy/#/".
        loadUrl(FantasyConfig.getServerUrl() +  getBasePath() + "/#/");
     }

    /**
     * A black frame that returns true from onTouchEvent, so it consumes every touch that reaches
     * it instead of passing it up to its parent.
     */
    static class TouchBlockLayout extends FrameLayout {

        public TouchBlockLayout(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return true;
        }
    }

    public interface ResultCallback {
        void onTitleChanged(String title);
    }

    /**
     * The inner class captures the outer helper as host, so ReloadTask can reach webView and
     * currentUrl. Its private constructor means it is only created inside this helper, in
     * setupWebView.
     */
    class JsBridge {
        final WebViewHelper host = WebViewHelper.this;

        private JsBridge() {}

        /**
         * JavascriptInterface methods run on a WebView background thread rather than the UI
         * thread, so the reload is posted to the view instead of loading directly.
         */
        @JavascriptInterface
        public void onReload() {
            Log.i(TAG, "无网络，重新加载了--");
            webView.post(new ReloadTask(this));
            Log.i(TAG, "重新加载" + webView + "-----" + currentUrl);
        }
    }
}
