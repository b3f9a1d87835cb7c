/*
 * Drives FantasyActivity end to end under Robolectric, against a local HTTP server that serves
 * only the page config. Each test opens the activity through FantasySDK and then plays the page by
 * calling the installed WebChromeClient's onJsPrompt with a bridge message. Replies and events
 * come back as javascript: URLs loaded into the view, so the helpers idle the main looper and
 * parse the call out of the last loaded URL. The server and the SDK base URL are set before each
 * test and the server is stopped after it. configJson lets a test choose what the next config
 * fetch returns.
 */
package com.lorvebex.fantasy.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.lorvebex.fantasy.FantasyActivity;
import com.lorvebex.fantasy.FantasyConfig;
import com.lorvebex.fantasy.FantasySDK;
import com.lorvebex.fantasy.HttpRequest;
import com.lorvebex.fantasy.R;
import com.lorvebex.fantasy.util.UpdateUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The fantasy page as its users run it: FantasyActivity started from FantasySDK, the page's
 * bridge prompts through the WebChromeClient its ReactView installed, the server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class FantasyActivityTest {
    private HttpServer server;
    /**
     * Written on the test thread and read on the server's handler thread, so it is volatile.
     */
    private volatile String configJson = "{\"h5_version\":\"0.0.0\"}";
    private String serverUrl;
    private Activity host;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/fantasy/config.json", exchange -> {
            byte[] body = configJson.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        serverUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        // The base URL must be set before the non-debug init, which then uses it as the server
        // URL, as the first test checks.
        FantasyConfig.setBaseUrl(serverUrl);
        FantasySDK.getInstance().initSDK("demo", "1.0.0", false, false);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Under Robolectric, openFantasyActivity only records the intent. The intent is checked and
     * then used to build the real FantasyActivity, so the token, uid and language extras reach it.
     */
    private FantasyActivity open() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        FantasySDK.getInstance().openFantasyActivity(host, "tok", "uid", "", "en");
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(FantasyActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(FantasyActivity.class, started).setup().get();
    }

    private static ReactView webView(Activity activity) {
        return activity.findViewById(R.id.fantasy_web_view);
    }

    /** Sends a prompt from the page; returns the last URL the web view then loaded. */
    private static String prompt(ReactView view, String message) {
        // Idling runs the reply the bridge posted, so the last loaded URL is that reply or event.
        // If nothing was posted, it is still the earlier page.
        send(view, message);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(view).getLastLoadedUrl();
    }

    /** Hands the page's call to the bridge; its reply stays posted until the main looper runs. */
    private static void send(ReactView view, String message) {
        // The page's prompt() returns only once its JsPromptResult is confirmed or cancelled. The
        // bridge must both report the prompt as handled and confirm it.
        boolean[] confirmed = {false};
        JsPromptResult result = new JsPromptResult(r -> confirmed[0] = true);
        assertTrue(shadowOf(view).getWebChromeClient().onJsPrompt(view, view.getUrl(), message, "", result));
        assertTrue(confirmed[0]);
    }

    /**
     * params is pasted in raw, so it must be JSON object text. For example, hybrid("nope", 9,
     * "{}") gives
     * {"module":"hybrid","service":"webService","action":"nope","callbackId":9,"params":{}}.
     */
    private static String hybrid(String action, int callbackId, String params) {
        return "{\"module\":\"hybrid\",\"service\":\"webService\",\"action\":\"" + action
                + "\",\"callbackId\":" + callbackId + ",\"params\":" + params + "}";
    }

    /** The result object of a reply sent to the page, after checking its kind and id. */
    private static JSONObject reply(String script, String kind, int callbackId) throws Exception {
        String prefix = "javascript:lib.nativeApi." + kind + "(";
        assertTrue(script, script.startsWith(prefix) && script.endsWith(");"));
        // Wrapping the argument list in brackets lets JSONArray parse it. For
        // onSuccess("2","{...}"); the prefix and the final ");" are cut, leaving the id as a
        // string and the result as JSON text.
        JSONArray args = new JSONArray("[" + script.substring(prefix.length(), script.length() - 2) + "]");
        assertEquals(String.valueOf(callbackId), args.getString(0));
        return new JSONObject(args.getString(1));
    }

    /** The data of an event fired to the page. */
    private static JSONObject event(String script, String name) throws Exception {
        // fireEvent uses single quotes, so the data is the raw text between the opening quote and
        // the last "'," rather than a JSON string.
        String prefix = "javascript:lib.nativeApi.fireEvent('EVENT_" + name + "','";
        assertTrue(script, script.startsWith(prefix));
        return new JSONObject(script.substring(prefix.length(), script.lastIndexOf("',")));
    }

    @Test
    public void debugModeSwitchesToTheTestHostAndTheVirtualApkCheckRuns() {
        // A debug init swaps in a fixed test host, and a later non-debug init goes back to the
        // base URL set in startServer.
        FantasySDK.getInstance().initSDK("demo", "1.0.0", false, true);
        assertEquals("https://hwww.app-host.example", FantasyConfig.getServerUrl());
        FantasySDK.getInstance().initSDK("demo", "1.0.0", false, false);
        assertEquals(serverUrl, FantasyConfig.getServerUrl());

        Context app = RuntimeEnvironment.getApplication();
        // A data directory nested under another package's data sets the virtual APK flag, and the
        // normal per-user path clears it again.
        app.getApplicationInfo().dataDir = "/data/data/com.other.host/virtual/data/user/0/" + app.getPackageName();
        FantasySDK.getInstance().checkIsRunningInVirtualApk();
        assertTrue(FantasyConfig.getVirtualApkFlag());
        app.getApplicationInfo().dataDir = "/data/user/0/" + app.getPackageName();
        FantasySDK.getInstance().checkIsRunningInVirtualApk();
        assertFalse(FantasyConfig.getVirtualApkFlag());
    }

    @Test
    public void openLoadsTheIndexPageFullScreenWithTheUserAgent() {
        FantasyActivity activity = open();
        ReactView view = webView(activity);
        // The index is the hash route under /fantasy/. The device code "demo/4000" is also the end
        // of the user agent.
        assertEquals(serverUrl + "/fantasy/#/", shadowOf(view).getLastLoadedUrl());
        assertEquals("Android QAPP/0.0.6 Device/demo/4000", view.getSettings().getUserAgentString());
        assertTrue(view.getSettings().getJavaScriptEnabled());
        assertFalse(view.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(view.getSettings().getAllowUniversalAccessFromFileURLs());
        // Advancing the looper clock by 200 ms runs delayed posts before the full-screen bit is
        // read from the decor view.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, flags & View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Test
    public void aNewerPageVersionReloadsWithACleanCacheAndIsStored() throws Exception {
        // 1.2.3 is newer than the 0.0.0 the server gives by default, so this config forces an
        // update.
        configJson = "{\"h5_version\":\"1.2.3\"}";
        ReactView view = webView(open());
        // The config fetch is a real HTTP call off the main thread. The loop sleeps in real time
        // and drains the main looper until the reload appears or 10 s pass, then checks that there
        // is exactly one.
        long deadline = System.currentTimeMillis() + 10000;
        while (shadowOf(view).getReloadInvocations() == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, shadowOf(view).getReloadInvocations());
        assertTrue(shadowOf(view).wasClearCacheCalled());
        assertEquals("1.2.3", RuntimeEnvironment.getApplication()
                .getSharedPreferences("FTS_CACHE", 0).getString("h5_version", null));
    }

    @Test
    public void configFetchDecodesUtf8WholeAndABadUrlEndsQuietly() throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Crashes on background threads would otherwise go unseen, so the default handler collects
        // them. The finally block restores it for the other tests.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            Context app = RuntimeEnvironment.getApplication();
            // A string that is not a URL must end without throwing on the request's thread. Its
            // callback is never checked.
            new HttpRequest("no url", app).requestAsync((status, json) -> { });
            // Seven hundred two-byte UTF-8 characters must come back whole through the async
            // fetch.
            String text = "\u00e9".repeat(700);
            configJson = "{\"h5_version\":\"" + text + "\"}";
            BlockingQueue<String> versions = new LinkedBlockingQueue<>();
            // The callback runs off the test thread, so the queue hands the value back with a 10 s
            // timeout.
            new HttpRequest(serverUrl + "/fantasy/config.json", app)
                    .requestAsync((status, json) -> versions.add(json.getString("h5_version")));
            assertEquals(text, versions.poll(10, TimeUnit.SECONDS));
            assertEquals(List.of(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void bridgeAnswersDeviceQueriesAndFailsUnknownActions() throws Exception {
        ReactView view = webView(open());
        JSONObject result = reply(prompt(view, hybrid("getDeviceCode", 3, "{}")), "onSuccess", 3);
        assertEquals("demo/4000", result.getJSONObject("result").getString("deviceCode"));
        result = reply(prompt(view, hybrid("getStatusBarHeight", 4, "{}")), "onSuccess", 4);
        assertTrue(result.getJSONObject("result").has("statusBarHeight"));
        Context app = RuntimeEnvironment.getApplication();
        // The package needs a signature before getIFLID. Its value must match the same flags
        // computed directly.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("0102")};
        result = reply(prompt(view, hybrid("getIFLID", 5, "{}")), "onSuccess", 5);
        assertEquals(UpdateUtil.getEnvironmentFlags(app), result.getJSONObject("result").getInt("iflid"));
        // openWindow with no url is answered with onFailure.
        reply(prompt(view, hybrid("openWindow", 7, "{}")), "onFailure", 7);
        // send rather than prompt: the window load happens during the prompt call, while the reply
        // is still posted. The asset path is checked before the looper runs.
        send(view, hybrid("openWindow", 6, "{\"url\":\"/a.html\"}"));
        // A url starting with "/" is loaded from the H5 asset folder, and an absolute url is
        // loaded unchanged.
        assertEquals("file:///android_asset/H5/a.html", shadowOf(view).getLastLoadedUrl());
        send(view, hybrid("openWindow", 6, "{\"url\":\"http://127.0.0.1:1/other.html\"}"));
        assertEquals("http://127.0.0.1:1/other.html", shadowOf(view).getLastLoadedUrl());
        // Draining now shows the onSuccess reply for id 6 as the last load.
        shadowOf(Looper.getMainLooper()).idle();
        reply(shadowOf(view).getLastLoadedUrl(), "onSuccess", 6);
        reply(prompt(view, hybrid("closeWindow", 8, "{}")), "onSuccess", 8);
        // An action the web service does not know is answered with onFailure.
        reply(prompt(view, hybrid("nope", 9, "{}")), "onFailure", 9);
    }

    @Test
    public void eventListenerRepliesThenFiresInitWithLaunchData() throws Exception {
        FantasyActivity activity = open();
        // The extra and the clipboard are set after the activity starts but before the page asks,
        // so launch data is read when eventListener runs, not at creation.
        activity.getIntent().putExtra("ext_params", "{\"url\":\"match/1?%7B%22id%22%3A7%7D\"}");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("Label", "FRIEND_INVITE_CODE:AB12"));

        // The INIT event is the last load after the prompt, so it follows the reply to
        // eventListener.
        JSONObject init = event(prompt(webView(activity), hybrid("eventListener", 1, "{}")), "INIT");
        assertEquals("tok", init.getString("sdk_token"));
        assertEquals("uid", init.getString("sdk_uid"));
        assertEquals("en", init.getString("sdk_language"));
        assertEquals("1.0.0", init.getString("sdk_version"));
        assertEquals("demo/4000", init.getString("deviceCode"));
        assertEquals("AB12", init.getString("friendInviteCode"));
        JSONObject push = init.getJSONObject("pushParams");
        // The query after "?" in the launch url is percent-decoded into the JSON data object. Only
        // the part before it stays as url.
        assertEquals("match/1", push.getString("url"));
        assertEquals(7, push.getJSONObject("data").getInt("id"));
    }

    @Test
    public void bridgeCallsOutToIntentsAndTheHostListener() throws Exception {
        FantasyActivity activity = open();
        ReactView view = webView(activity);
        String before = shadowOf(view).getLastLoadedUrl();
        prompt(view, hybrid("openEmail", 1, "{\"email\":\"mailto:help@example.com\",\"topic\":\"Hi\"}"));
        // The mail intent is started from the activity, while openSystemWebView's browse intent
        // goes through the application context.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@example.com", mail.getDataString());
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        prompt(view, hybrid("openSystemWebView", 2, "{\"url\":\"https://example.com/x\"}"));
        Intent browse = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://example.com/x", browse.getDataString());
        // fbLogOut loads nothing in reply, and neither does a message that is not JSON, since
        // BridgeRequest then has no module.
        assertEquals(before, prompt(view, hybrid("fbLogOut", 3, "{}")));
        assertEquals(before, prompt(view, "plain text"));
        // A hybrid message for a service other than webService, with no action, is still answered
        // with onSuccess for its id.
        reply(prompt(view, "{\"module\":\"hybrid\",\"service\":\"other\",\"callbackId\":4}"), "onSuccess", 4);

        List<String> events = new ArrayList<>();
        FantasySDK.getInstance().setCallbackEventListener(events::add);
        // iflSdkEvent hands params.event to the listener set on FantasySDK.
        prompt(view, hybrid("iflSdkEvent", 5, "{\"event\":\"recharge\"}"));
        assertEquals(List.of("recharge"), events);
        assertFalse(activity.isFinishing());
        // An event of "cricket?act=close" finishes the activity instead of reaching the listener,
        // so the list keeps one entry.
        prompt(view, hybrid("iflSdkEvent", 6, "{\"event\":\"cricket?act=close\"}"));
        assertEquals(1, events.size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backGoesToThePageExceptOnHomePagesWhichFinish() throws Exception {
        FantasyActivity activity = open();
        ReactView view = webView(activity);
        // On the index route, back is passed to the page as a NATIVE_BACK event with isBack true,
        // and the activity stays open.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(event(shadowOf(view).getLastLoadedUrl(), "NATIVE_BACK").getBoolean("isBack"));
        assertFalse(activity.isFinishing());

        // On the /app route, back finishes the activity at once, with no looper idle needed.
        view.loadUrl(serverUrl + "/fantasy/#/app");
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hideFromNativeFinishesThePage() {
        FantasyActivity activity = open();
        FantasySDK.getInstance().hideFantasyActivity();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reloadFromThePageLoadsTheCurrentUrlAgain() throws Exception {
        ReactView view = webView(open());
        // The prompt leaves a javascript: reply as the last load. onReload must still load the
        // page URL, not that reply.
        prompt(view, hybrid("getDeviceCode", 1, "{}"));
        ((WebViewHelper.JsBridge) shadowOf(view).getJavascriptInterface("webviewHelper")).onReload();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(serverUrl + "/fantasy/#/", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void finishedQuizPagesAreSecureAndThePaymentPageStable() {
        FantasyActivity activity = open();
        ReactView view = webView(activity);
        WebViewClient client = shadowOf(view).getWebViewClient();
        View decor = activity.getWindow().getDecorView();

        // A finished quizPlay page turns on FLAG_SECURE and sets layout-stable plus
        // layout-fullscreen. This also clears the full-screen flag the open step had set.
        client.onPageFinished(view, serverUrl + "/fantasy/#/quizPlay/3");
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, decor.getSystemUiVisibility());

        // The payment gateway page clears FLAG_SECURE again and keeps only layout-stable.
        client.onPageFinished(view, "https://securegw.paytm.in/theia/processTransaction");
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE, decor.getSystemUiVisibility());
    }

    @Test
    public void sslErrorsShowTheWarningAndOnlyCancel() {
        FantasyActivity activity = open();
        ReactView view = webView(activity);
        List<String> calls = new ArrayList<>();
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                calls.add("proceed");
            }

            @Override
            public void cancel() {
                calls.add("cancel");
            }
        };
        // The client is given a null SslError, so the handling shown here does not read the error.
        shadowOf(view).getWebViewClient().onReceivedSslError(view, handler, null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.notification_error_ssl_cert_invalid),
                shadowOf(dialog).getMessage().toString());
        // The first dialog is answered with the positive button and the second with the negative.
        // Across both, proceed is never called and cancel is called once.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(view).getWebViewClient().onReceivedSslError(view, handler, null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("cancel"), calls);
    }

    @Test
    public void fullScreenVideoShowsOverTheWindowInLandscapeAndGeolocationIsAskedFor() {
        FantasyActivity activity = open();
        WebChromeClient chrome = shadowOf(webView(activity)).getWebChromeClient();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int children = decor.getChildCount();
        View video = new View(activity);
        boolean[] hidden = {false};

        // Showing a custom view adds it to the decor view and turns the screen to landscape.
        // Hiding it removes it, turns back to portrait and calls the callback the view was shown
        // with.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(children + 1, decor.getChildCount());
        assertNotNull(video.getParent());

        chrome.onHideCustomView();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(children, decor.getChildCount());
        assertTrue(hidden[0]);

        List<Object> granted = new ArrayList<>();
        // Each entry is the origin followed by true or false. This proves the answer only comes
        // when a dialog button is clicked, with the positive button granting and the negative
        // denying.
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> granted.add(origin + allow);
        chrome.onGeolocationPermissionsShowPrompt("https://a.example", callback);
        assertTrue(granted.isEmpty());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        chrome.onGeolocationPermissionsShowPrompt("https://b.example", callback);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("https://a.exampletrue", "https://b.examplefalse"), granted);
    }
}
