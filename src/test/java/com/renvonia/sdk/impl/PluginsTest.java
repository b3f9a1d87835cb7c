/*
 * Tests each plug-in the way a host uses it: a fresh Robolectric activity acts as the host, and
 * every callback sent through the BridgeUtils receiver is recorded as a name, key and JSON triple.
 * Tests read those triples back filtered by callback name and cbkey, after idling the main looper.
 * Screens a plug-in opens are taken from the host's shadow as intents started for result, and
 * their outcomes are fed back by calling the plug-in's onActivityResult with that screen's request
 * code. The Facebook, analytics and chat stubs write to Logcat, so ShadowLog is cleared before a
 * call and its entries are read afterwards.
 */
package com.renvonia.sdk.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.JsPromptResult;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.lorvebex.fantasy.FantasyActivity;
import com.lorvebex.fantasy.FantasyConfig;
import com.lorvebex.fantasy.R;
import com.renvonia.sdk.fcm.MessagingService;
import com.renvonia.sdk.util.BridgeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

/**
 * The plug-ins as a host app uses them: inited with its activity, called with JSON, answering
 * through the BridgeUtils receiver; screens answer through the forwarded onActivityResult.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
    /**
     * Holds every callback triple in arrival order; JUnit 4 builds a new test instance per test
     * method, so each test starts with an empty list.
     */
    private final List<String[]> callbacks = new ArrayList<>();
    private Activity host;

    @Before
    public void setUp() {
        // A new, fully set-up host activity per test, so started-activity records from one test
        // never leak into another.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // The receiver is replaced before each test so callbacks land in this instance's list
        // rather than in an earlier test's.
        BridgeUtils.setCallbackReceiver((name, key, json) -> callbacks.add(new String[] {name, key, json}));
        LoginManager.getInstance().e();
    }

    /** What has reached the host under this callback name and key, oldest first. */
    private List<JSONObject> answers(String name, String key) throws Exception {
        // Idling first lets callbacks the plug-ins posted to the main thread arrive; both name and
        // key must match, and an empty list (never null) means nothing arrived, which several
        // tests assert.
        shadowOf(Looper.getMainLooper()).idle();
        List<JSONObject> found = new ArrayList<>();
        for (String[] callback : callbacks) {
            if (name.equals(callback[0]) && key.equals(callback[1])) {
                found.add(new JSONObject(callback[2]));
            }
        }
        return found;
    }

    private IntentForResult startedForResult() {
        // Consumes one started-for-result record and returns null once none are left; tests that
        // expect no screen assert that null.
        return shadowOf(host).getNextStartedActivityForResult();
    }

    private static JSONObject json(String text) throws Exception {
        return new JSONObject(text);
    }

    /**
     * Show parameters with cbkey k1 and callback onFantasy; the page's events come back to the
     * host under that pair.
     */
    private static final String SHOW = "{\"language\":\"en\",\"token\":\"tok\",\"uid\":\"u1\",\"cbkey\":\"k1\","
            + "\"callback\":\"onFantasy\",\"deviceCode\":\"demo\",\"resVer\":\"1.0.0\",\"debug\":false,\"test\":false}";

    @Test
    public void fantasyDelegateOpensThePageWhoseEventsReachTheHost() throws Exception {
        FantasyDelegateSdk sdk = new FantasyDelegateSdk();
        sdk.init(host);
        assertTrue(sdk.show(json(SHOW)));
        // Set after show but before the page is built from the started Intent.
        FantasyConfig.setBaseUrl("http://localhost:9");
        Intent started = shadowOf(host).getNextStartedActivity();
        FantasyActivity page = Robolectric.buildActivity(FantasyActivity.class, started).setup().get();

        android.webkit.WebView view = page.findViewById(R.id.fantasy_web_view);
        String prompt = "{\"module\":\"hybrid\",\"service\":\"webService\",\"action\":\"iflSdkEvent\","
                + "\"params\":{\"event\":\"recharge\"}}";
        // An iflSdkEvent prompt with event "recharge" must reach the host as the evt field under
        // onFantasy and k1.
        shadowOf(view).getWebChromeClient().onJsPrompt(view, "", prompt, "", new JsPromptResult(r -> { }));
        assertEquals("recharge", answers("onFantasy", "k1").get(0).getString("evt"));

        // hide takes empty parameters and must finish the open page.
        sdk.hide(json("{}"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void fantasyDelegateChecksItsKeysFirstAndInitsOnce() throws Exception {
        FantasyDelegateSdk sdk = new FantasyDelegateSdk();
        sdk.init(host);
        assertThrows(org.json.JSONException.class, () -> sdk.show(json("{\"language\":\"en\",\"token\":\"t\"}")));
        assertThrows(org.json.JSONException.class, () -> sdk.show(json("{\"language\":\"en\",\"token\":\"t\",\"uid\":\"u\"}")));
        assertNull(shadowOf(host).getNextStartedActivity());

        sdk.show(json(SHOW));
        assertTrue(sdk.show(json("{\"language\":\"hi\",\"token\":\"t2\",\"uid\":\"u2\"}")));
        assertEquals(FantasyActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertEquals("hi", FantasyConfig.getLanguage());
        assertEquals("t2", FantasyConfig.getAccessToken());
        FantasyConfig.getCallbackListener().resultEvent("again");
        assertEquals("again", answers("onFantasy", "k1").get(0).getString("evt"));
    }

    @Test
    public void pushTokenAndMessagesReachTheRegisteredHostCallback() throws Exception {
        SystemSdk sdk = new SystemSdk();
        sdk.init(host);
        SystemSdk unregistered = new SystemSdk();
        unregistered.init(host);
        sdk.registerForRemoteNotification(json("{\"cbkey\":\"k2\",\"callback\":\"onPush\"}"));
        // Registering answers with a non-empty token and a senderId of "0" under k2 and onPush.
        JSONObject token = answers("onPush", "k2").get(0);
        assertFalse(token.getString("token").isEmpty());
        assertEquals("0", token.getString("senderId"));

        Robolectric.buildService(MessagingService.class,
                new Intent().putExtra("from", "123").putExtra("title", "Hi")).create().startCommand(0, 1);
        Robolectric.buildService(MessagingService.class, new Intent().putExtra("token", "t9")).create().startCommand(0, 2);
        List<JSONObject> pushes = answers("onPush", "k2");
        assertEquals(3, pushes.size());
        assertEquals(2, pushes.get(1).getInt("type"));
        assertEquals("Hi", pushes.get(1).getString("title"));
        assertEquals(1, pushes.get(2).getInt("type"));
        assertEquals("t9", pushes.get(2).getString("token"));
        for (String[] callback : callbacks) {
            assertNotNull("a push reached an unregistered plug-in", callback[0]);
        }
    }

    @Test
    public void systemShareStartsTheChooserAndAnswersItsResult() throws Exception {
        SystemSdk sdk = new SystemSdk();
        sdk.init(host);
        assertTrue(sdk.share(json("{\"text\":\"Play\",\"url\":\"https://x.example\",\"cbkey\":\"k3\",\"callback\":\"onShare\"}")));
        IntentForResult chooser = startedForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Play https://x.example", send.getStringExtra(Intent.EXTRA_TEXT));

        // A request code other than the chooser's must produce no answer.
        sdk.onActivityResult(chooser.requestCode + 1, Activity.RESULT_OK, null);
        assertTrue(answers("onShare", "k3").isEmpty());
        // RESULT_OK must answer code 0 and RESULT_CANCELED code -1, and the two answers arrive in
        // call order.
        sdk.onActivityResult(chooser.requestCode, Activity.RESULT_OK, null);
        sdk.onActivityResult(chooser.requestCode, Activity.RESULT_CANCELED, null);
        List<JSONObject> results = answers("onShare", "k3");
        assertEquals(0, results.get(0).getInt("code"));
        assertEquals(-1, results.get(1).getInt("code"));
    }

    @Test
    public void facebookLoginAnswersAfterTheScreenThenFromTheCachedToken() throws Exception {
        FacebookSdk sdk = new FacebookSdk();
        sdk.init(host);
        JSONObject login = json("{\"cbkey\":\"k4\",\"callback\":\"onLogin\"}");
        sdk.login(login);
        IntentForResult screen = startedForResult();
        // The login screen's result carries access_token and user_id extras.
        sdk.onActivityResult(screen.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "fbtok").putExtra("user_id", "42"));
        // No answer arrives at once; only after the looper advances one second does it appear,
        // with access_token and openid taken from user_id.
        assertTrue(answers("onLogin", "k4").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        JSONObject answer = answers("onLogin", "k4").get(0);
        assertEquals("fbtok", answer.getString("access_token"));
        assertEquals("42", answer.getString("openid"));

        // With the token from the first login cached, a second login must start no screen yet
        // still add a second answer.
        sdk.login(login);
        assertNull(startedForResult());
        assertEquals(2, answers("onLogin", "k4").size());

        // The logout flag forces the login screen again, started with the same request code as the
        // first time.
        sdk.login(json("{\"cbkey\":\"k4\",\"callback\":\"onLogin\",\"logout\":1}"));
        assertEquals(screen.requestCode, startedForResult().requestCode);
    }

    @Test
    public void facebookLoginAnswersCancelAndErrorAndLogsInAgainWhenTheTokenExpired() throws Exception {
        FacebookSdk sdk = new FacebookSdk();
        sdk.init(host);
        JSONObject login = json("{\"cbkey\":\"k5\",\"callback\":\"onLogin\"}");
        sdk.login(login);
        // A cancelled screen must answer code -1; any other non-OK result code, such as 5, must
        // answer code -2.
        sdk.onActivityResult(startedForResult().requestCode, Activity.RESULT_CANCELED, null);
        sdk.login(login);
        sdk.onActivityResult(startedForResult().requestCode, 5, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<JSONObject> results = answers("onLogin", "k5");
        assertEquals(-1, results.get(0).getInt("code"));
        assertEquals(-2, results.get(1).getInt("code"));

        // An expiry of 0 makes the stub token expired at any current time, so login must start the
        // LoginManager login screen instead of answering from the token.
        AccessToken.setCurrentAccessToken(new AccessToken("old", "42", 0));
        sdk.login(login);
        assertEquals(LoginManager.ACTION_LOGIN, startedForResult().intent.getAction());
    }

    @Test
    public void facebookFriendListAsksForFiveHundredWithIdNameAndPicture() {
        FacebookSdk sdk = new FacebookSdk();
        sdk.init(host);
        ShadowLog.clear();
        // The stub request logs "GET " plus the path, with the first parameter after "?" and the
        // rest after "&", so the checks below read the query from the first GraphRequest log line.
        assertTrue(sdk.getFriendList(new JSONObject()));
        String request = ShadowLog.getLogsForTag("GraphRequest").get(0).msg;
        assertTrue(request, request.startsWith("GET me/friends?"));
        assertTrue(request, request.contains("limit=500"));
        assertTrue(request, request.contains("fields=id,name,picture"));
    }

    @Test
    public void facebookInviteSendsTheRequestToThePickedFriends() throws Exception {
        FacebookSdk sdk = new FacebookSdk();
        sdk.init(host);
        // Logs in first so the invite flow has a current token with the text "t".
        sdk.login(json("{\"cbkey\":\"k\",\"callback\":\"c\"}"));
        sdk.onActivityResult(startedForResult().requestCode, Activity.RESULT_OK, new Intent().putExtra("access_token", "t"));

        // Invite opens a friend picker carrying the title. The picker's "to" list is passed on to
        // a second request screen, and the host is answered only when that second screen returns.
        sdk.invite(json("{\"title\":\"T\",\"content\":\"C\",\"url\":\"u\",\"cbkey\":\"k6\",\"callback\":\"onInvite\"}"));
        IntentForResult pick = startedForResult();
        assertEquals("T", pick.intent.getStringExtra("title"));
        ArrayList<String> friends = new ArrayList<>(List.of("7", "8"));
        sdk.onActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().putStringArrayListExtra("to", friends));
        IntentForResult request = startedForResult();
        assertEquals(friends, request.intent.getStringArrayListExtra("to"));
        assertTrue(answers("onInvite", "k6").isEmpty());
        sdk.onActivityResult(request.requestCode, Activity.RESULT_OK, new Intent());
        assertEquals(0, answers("onInvite", "k6").get(0).getInt("code"));
    }

    @Test
    public void facebookShareOfALinkOrALocalImageAnswersCancelAndError() throws Exception {
        FacebookSdk sdk = new FacebookSdk();
        sdk.init(host);
        // A type 1 link share starts two screens, read here as the share screen and then a login
        // screen; its url becomes the link extra and its title the hashtag extra.
        sdk.share(json("{\"type\":1,\"title\":\"#win\",\"content\":\"Q\",\"url\":\"https://x.example\","
                + "\"cbkey\":\"k7\",\"callback\":\"onShare\"}"));
        IntentForResult link = startedForResult();
        IntentForResult login = startedForResult();
        assertEquals(LoginManager.ACTION_LOGIN, login.intent.getAction());
        assertEquals("https://x.example", link.intent.getStringExtra("link"));
        assertEquals("#win", link.intent.getStringExtra("hashtag"));
        // A cancelled share screen must answer code -1 under the share's cbkey.
        sdk.onActivityResult(link.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(-1, answers("onShare", "k7").get(0).getInt("code"));

        File pic = File.createTempFile("share", ".png");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        sdk.share(json("{\"type\":2,\"pic\":\"" + pic.getPath() + "\",\"cbkey\":\"k8\",\"callback\":\"onShare\"}"));
        IntentForResult image = startedForResult();
        ArrayList<Bitmap> photos = image.intent.getParcelableArrayListExtra("photos");
        assertEquals(4, photos.get(0).getWidth());
        // Result code 5 is neither OK nor cancelled, so it must answer code -2.
        sdk.onActivityResult(image.requestCode, 5, null);
        assertEquals(-2, answers("onShare", "k8").get(0).getInt("code"));
    }

    @Test
    public void facebookEventsLogPurchasesAsTheStandardPurchase() throws Exception {
        FacebookSdk sdk = new FacebookSdk();
        sdk.init(host);
        ShadowLog.clear();
        sdk.trackEvent(json("{\"eventName\":\"af_purchase\",\"eventValues\":{\"af_revenue\":9.99}}"));
        sdk.trackEvent(json("{\"eventName\":\"level_up\",\"eventValues\":{\"level\":3}}"));
        assertTrue(sdk.trackEvent(json("{}")));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AppEventsLogger");
        assertEquals(2, logs.size());
        assertTrue(logs.get(0).msg, logs.get(0).msg.startsWith("fb_mobile_purchase 9.99 "));
        assertTrue(logs.get(1).msg, logs.get(1).msg.startsWith("level_up ") && logs.get(1).msg.contains("level=3"));
    }

    @Test
    public void googleLoginAnswersWithTheTokensOrTheFailure() throws Exception {
        GoogleSdk sdk = new GoogleSdk();
        sdk.init(host);
        JSONObject login = json("{\"cbkey\":\"k9\",\"callback\":\"onGoogle\"}");
        assertTrue(sdk.login(login));
        IntentForResult screen = startedForResult();
        // A cancelled Google screen with status_code 7 must answer code -1 with err "Login failed
        // (7)".
        sdk.onActivityResult(screen.requestCode, Activity.RESULT_CANCELED, new Intent().putExtra("status_code", 7));
        JSONObject failure = answers("onGoogle", "k9").get(0);
        assertEquals(-1, failure.getInt("code"));
        assertEquals("Login failed (7)", failure.getString("err"));

        sdk.login(login);
        // A successful result must answer access_token from the id_token extra and openid from the
        // id extra.
        sdk.onActivityResult(startedForResult().requestCode, Activity.RESULT_OK,
                new Intent().putExtra("id", "g1").putExtra("id_token", "gtok"));
        JSONObject answer = answers("onGoogle", "k9").get(1);
        assertEquals("gtok", answer.getString("access_token"));
        assertEquals("g1", answer.getString("openid"));

        // A third login must start no screen and repeat the previous answer exactly.
        sdk.login(login);
        assertNull(startedForResult());
        assertEquals(answer.toString(), answers("onGoogle", "k9").get(2).toString());
    }

    @Test
    public void googleAnalyticsLogsPurchasesWithTheirValuesAndRefusesBeforeInit() throws Exception {
        GoogleAnalyticsSdk sdk = new GoogleAnalyticsSdk();
        JSONObject purchase = json("{\"eventName\":\"purchase\",\"eventValues\":"
                + "{\"currency\":\"USD\",\"transaction_id\":\"T1\",\"value\":\"9.99\"}}");
        // Before init, trackEvent must refuse with false.
        assertFalse(sdk.trackEvent(purchase));
        sdk.init(host);
        ShadowLog.clear();
        // The purchase is logged with transaction_id, currency and value, and the other event with
        // its own parameters, in call order.
        assertTrue(sdk.trackEvent(purchase));
        assertTrue(sdk.trackEvent(json("{\"eventName\":\"level_up\",\"eventValues\":{\"level\":3}}")));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseAnalytics");
        String logged = logs.get(0).msg;
        assertTrue(logged, logged.startsWith("purchase ") && logged.contains("transaction_id=T1")
                && logged.contains("currency=USD") && logged.contains("value=9.99"));
        assertTrue(logs.get(1).msg, logs.get(1).msg.startsWith("level_up ") && logs.get(1).msg.contains("level=3"));
    }

    @Test
    public void freshchatUserRestoreIdUnreadCountAndConversations() throws Exception {
        FreshchatSdk sdk = new FreshchatSdk();
        sdk.init(host);
        // Initing the user must answer type 1 with the externalId and a non-empty restoreId under
        // k11 and onChat.
        sdk.csInitUser(json("{\"cbkey\":\"k11\",\"callback\":\"onChat\",\"externalId\":\"e1\",\"firstName\":\"A\"}"));
        JSONObject restore = answers("onChat", "k11").get(0);
        assertEquals(1, restore.getInt("type"));
        assertEquals("e1", restore.getString("externalId"));
        assertFalse(restore.getString("restoreId").isEmpty());

        // Called with empty parameters, the unread-count request still answers under k11. The
        // MessageCountChanged broadcast adds a third answer carrying unreadCount 0, after a type 0
        // answer from the request itself.
        sdk.csGetUnreadCountAsync(new JSONObject());
        LocalBroadcastManager.getInstance(host).sendBroadcast(new Intent("com.freshchat.consumer.sdk.MessageCountChanged"));
        List<JSONObject> answers = answers("onChat", "k11");
        assertEquals(3, answers.size());
        assertEquals(0, answers.get(1).getInt("type"));
        assertEquals(0, answers.get(2).getInt("unreadCount"));

        sdk.csShow(new JSONObject());
        // The conversations screen is started from the application, so it is looked up on the
        // application's shadow rather than the host's.
        assertEquals(com.freshchat.consumer.sdk.Freshchat.ACTION_SHOW_CONVERSATIONS,
                shadowOf(host.getApplication()).getNextStartedActivity().getAction());
        // Resetting the user must clear the stored restore id.
        sdk.csResetUser(new JSONObject());
        assertNull(com.freshchat.consumer.sdk.Freshchat.getInstance(host).getUser().getRestoreId());

        ShadowLog.clear();
        JSONObject event = json("{\"eventName\":\"buy\",\"sdk\":\"freshchat\",\"item\":\"gem\"}");
        sdk.csLogEvents(event);
        assertEquals("event buy {item=gem}", ShadowLog.getLogsForTag("Freshchat").get(0).msg);
        assertFalse(event.has("sdk"));
    }
}
