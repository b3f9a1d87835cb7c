/*
 * Tests the FantasyRulesTest rules one unit at a time, without opening the activity. It covers
 * page version comparison and storage, launch parameters taken from an intent, the invite code
 * read from the clipboard, the environment bit flags, and the response maps and JavaScript replies
 * the bridge builds. Each test sets up only the app or intent state that it reads.
 */
package com.lorvebex.fantasy.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.lorvebex.fantasy.FantasyConfig;
import com.lorvebex.fantasy.util.UpdateUtil;
import com.lorvebex.fantasy.webview.bridge.BridgeRequest;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** The rules the fantasy page rests on: launch parameters, invite codes, versions, flags. */
@RunWith(RobolectricTestRunner.class)
public class FantasyRulesTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void pageVersionsCompareNumericallyPartByPart() {
        // Parts are compared as numbers, so 1.10.0 beats 1.9.9, and equal versions are not newer.
        assertTrue(UpdateUtil.isNewerVersion("1.2.4", "1.2.3"));
        assertFalse(UpdateUtil.isNewerVersion("1.2.3", "1.2.4"));
        assertFalse(UpdateUtil.isNewerVersion("1.2.3", "1.2.3"));
        assertTrue(UpdateUtil.isNewerVersion("1.10.0", "1.9.9"));
        assertTrue(UpdateUtil.isNewerVersion("1.2.3.1", "1.2.3"));
        assertFalse(UpdateUtil.isNewerVersion("1.2.3", "1.2.3.1"));
        assertTrue(UpdateUtil.isNewerVersion("1.2", "1.2.3"));
        assertTrue(UpdateUtil.isNewerVersion("1.2.3", "1"));

        // With no stored version any version needs an update. After 2.0.0 is saved, only a
        // strictly newer one does.
        assertTrue(UpdateUtil.needsUpdate("0.0.1", app));
        UpdateUtil.saveH5Version("2.0.0", app);
        assertFalse(UpdateUtil.needsUpdate("1.9.9", app));
        assertFalse(UpdateUtil.needsUpdate("2.0.0", app));
        assertTrue(UpdateUtil.needsUpdate("2.0.1", app));
    }

    @Test
    public void launchParamsComeFromTheExtraElseTheHyiflUriAndAreUsedOnce() throws Exception {
        Intent intent = new Intent().putExtra("ext_params", "{\"url\":\"match/1?%7B%22id%22%3A7%7D\"}");
        JSONObject params = FantasyConfig.parseLaunchParams(intent);
        assertEquals("match/1", params.getString("url"));
        assertEquals(7, params.getJSONObject("data").getInt("id"));
        // The extra is removed once it is read, so the same launch data is not used twice.
        assertFalse(intent.hasExtra("ext_params"));

        params = FantasyConfig.parseLaunchParams(new Intent().putExtra("ext_params", "{\"url\":\"home\"}"));
        assertEquals("home", params.getString("url"));
        assertFalse(params.has("data"));

        // An extra that is not JSON, or is empty, falls back to the data URI. Its path, with the
        // leading slash, becomes url and its decoded query becomes data. The URI is then cleared
        // from the intent.
        Uri uri = Uri.parse("hyifl://com.lorvebex.fantasy/match/2?%7B%22a%22%3A1%7D");
        for (String extra : new String[] {"{not json", ""}) {
            intent = new Intent().putExtra("ext_params", extra).setData(uri);
            params = FantasyConfig.parseLaunchParams(intent);
            assertEquals("/match/2", params.getString("url"));
            assertEquals(1, params.getJSONObject("data").getInt("a"));
            assertNull(intent.getData());
        }
        // An intent with neither source gives an empty object, not null.
        assertEquals(0, FantasyConfig.parseLaunchParams(new Intent()).length());
    }

    @Test
    public void anInviteCodeOnTheClipboardIsTakenOnce() {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("Label", "FRIEND_INVITE_CODE:AB12"));
        // The text after the prefix is the code. Reading it empties the clipboard, so the second
        // read gives "".
        assertEquals("AB12", FantasyConfig.readInviteCodeFromClipboard(app));
        assertEquals("", FantasyConfig.readInviteCodeFromClipboard(app));

        // A code holding a further colon is rejected and left on the clipboard unchanged.
        clipboard.setPrimaryClip(ClipData.newPlainText("Label", "FRIEND_INVITE_CODE:AB:12"));
        assertEquals("", FantasyConfig.readInviteCodeFromClipboard(app));
        assertEquals("FRIEND_INVITE_CODE:AB:12", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void environmentFlagsKeepTheirBitOrder() {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("0102")};
        // All three expected values keep the top bit 0b100000 from this state. Each later change
        // of state adds its own two lower bits, so the flag positions must stay fixed.
        assertEquals(0b100000, UpdateUtil.getEnvironmentFlags(app));

        ShadowBuild.setFingerprint("generic/sdk_phone/emulator");
        FantasyConfig.setVirtualApkFlag(true);
        assertEquals(0b110010, UpdateUtil.getEnvironmentFlags(app));

        // The build and virtual flags are reset so that only the test-keys tag and the debuggable
        // flag add bits.
        ShadowBuild.reset();
        FantasyConfig.setVirtualApkFlag(false);
        ShadowBuild.setTags("test-keys");
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertEquals(0b101001, UpdateUtil.getEnvironmentFlags(app));
    }

    @Test
    public void responsesCarryCodeMessageAndResult() throws Exception {
        // On success resultCd is 0 and result holds JSON text with msg and result. On failure with
        // nulls it is -1 and "{}". A bare number as result throws.
        Map response = BaseWebService.buildResponse(true, Collections.singletonMap("a", 1), "ok");
        assertEquals(0, response.get("resultCd"));
        JSONObject json = new JSONObject((String) response.get("result"));
        assertEquals("ok", json.getString("msg"));
        assertEquals(1, json.getJSONObject("result").getInt("a"));

        response = BaseWebService.buildResponse(false, null, null);
        assertEquals(-1, response.get("resultCd"));
        assertEquals("{}", response.get("result"));

        assertThrows(RuntimeException.class, () -> BaseWebService.buildResponse(true, 5, "ok"));
    }

    @Test
    public void repliesToThePageAreQuotedJavaScriptStrings() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        WebViewHelper helper = new WebViewHelper(activity, activity, webView, null);
        // The reply is posted to the main looper, hence the idle before it is read.
        new JsCallbackDispatcher(helper).onResult(new BridgeRequest("{\"callbackId\":2}"),
                BaseWebService.buildResponse(true, "it's \"50%\"\n</script>", null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:lib.nativeApi.onSuccess(\"2\","
                        + "\"{\\\"result\\\":\\\"it's \\\\\\\"50\\u0025\\\\\\\"\\\\n<\\\\\\/script>\\\"}\");",
                shadowOf(webView).getLastLoadedUrl());
    }
}
