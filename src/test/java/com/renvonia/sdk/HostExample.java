/*
 * Drives the SDK the way a host app would under Robolectric, printing what comes back instead of
 * asserting it. A local HTTP server serves a small config JSON, and its address becomes
 * FantasyConfig's base URL before the page is built. The host activity then registers a callback
 * receiver, inits the fantasy and system plug-ins with itself and opens the fantasy page. The test
 * plays the web page's side by handing bridge prompts to the page's WebChromeClient, and idles the
 * main looper before reading results that are posted to the main thread.
 */
package com.renvonia.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.lorvebex.fantasy.FantasyActivity;
import com.lorvebex.fantasy.FantasyConfig;
import com.lorvebex.fantasy.R;
import com.renvonia.sdk.impl.FantasyDelegateSdk;
import com.renvonia.sdk.impl.SystemSdk;
import com.renvonia.sdk.util.BridgeUtils;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host app's part, with Robolectric as Android: run by `mvn -B test -Dtest=HostExample`,
 * kept out of the normal test run. Prints what comes back from the SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/fantasy/config.json", exchange -> {
            // The length given to sendResponseHeaders must be the byte count of the encoded body;
            // the server answers only the config.json path under /fantasy.
            byte[] body = "{\"h5_version\":\"1.0.0\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Set before show and before the page is built, so any request made against the base URL
        // lands on the server above.
        FantasyConfig.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort());

        // The host activity registers its receiver and inits the plug-ins it calls with itself.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Every callback a plug-in sends to the host is printed as its name, cbkey and JSON.
        BridgeUtils.setCallbackReceiver((name, key, json) ->
                System.out.println("host callback: " + name + " " + key + " " + json));
        FantasyDelegateSdk fantasy = new FantasyDelegateSdk();
        fantasy.init(host);
        SystemSdk system = new SystemSdk();
        system.init(host);

        // The cbkey k1 and callback onFantasy are the pair under which the page's events later
        // reach the receiver.
        fantasy.show(new JSONObject("{\"language\":\"en\",\"token\":\"tok\",\"uid\":\"u1\",\"cbkey\":\"k1\","
                + "\"callback\":\"onFantasy\",\"deviceCode\":\"demo\",\"resVer\":\"1.0.0\",\"debug\":false,\"test\":false}"));
        // show starts FantasyActivity through the host, so the page is built from the Intent
        // recorded on the host's shadow; getNextStartedActivity consumes that record.
        FantasyActivity page = Robolectric.buildActivity(FantasyActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        WebView view = page.findViewById(R.id.fantasy_web_view);
        System.out.println("page loaded: " + shadowOf(view).getLastLoadedUrl());

        // The page's side: bridge prompts through the WebChromeClient that ReactView installed.
        shadowOf(view).getWebChromeClient().onJsPrompt(view, view.getUrl(), "{\"module\":\"hybrid\","
                + "\"service\":\"webService\",\"action\":\"getDeviceCode\",\"callbackId\":1}", "", new JsPromptResult(r -> { }));
        // The getDeviceCode prompt carries callbackId 1, and its reply is read only after queued
        // main-thread work has run.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("reply to the page: " + shadowOf(view).getLastLoadedUrl());
        // This prompt has no callbackId: it is an event, and its "recharge" name goes to the host
        // receiver under onFantasy and k1.
        shadowOf(view).getWebChromeClient().onJsPrompt(view, view.getUrl(), "{\"module\":\"hybrid\","
                + "\"service\":\"webService\",\"action\":\"iflSdkEvent\",\"params\":{\"event\":\"recharge\"}}", "",
                new JsPromptResult(r -> { }));

        // Registration answers under cbkey k2 and callback onPush; the idle on the next line lets
        // posted answers reach the receiver before the server stops.
        system.registerForRemoteNotification(new JSONObject("{\"cbkey\":\"k2\",\"callback\":\"onPush\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        // A delay of 0 stops the server without waiting for exchanges in progress.
        server.stop(0);
    }
}
