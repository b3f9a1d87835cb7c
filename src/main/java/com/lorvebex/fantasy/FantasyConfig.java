/*
 * Holds process-wide static settings and session values that the rest of the SDK reads through
 * getters, and turns a launch Intent into a JSON object with a "url" and an optional "data"
 * object. parseLaunchParams tries the "ext_params" extra first and falls back to a "hyifl" scheme
 * data URI, and both paths go through splitUrlParams. Each path removes what it consumed from the
 * intent, so a later parse of the same intent does not see it again. getServerUrl chooses between
 * two base URLs by the debug flag, so setDebugMode has to run before the URL is read.
 */
package com.lorvebex.fantasy;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.lorvebex.fantasy.util.StatusBarUtil;
import com.lorvebex.fantasy.webview.StringUtils;
import com.lorvebex.fantasy.webview.listener.OnCallbackEventListener;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class FantasyConfig {
    /**
     * Empty until setDeviceCode runs, so getDeviceCode returns "/4000" before then.
     */
    private static String deviceCode = "";
    private static String token = "";
    private static String fbToken = "";
    private static String ggToken = "";
    /**
     * Boxed, and isLoggingEnabled unboxes it; the setter takes a primitive, so the value can never
     * become null.
     */
    private static Boolean loggingEnabled = false;
    /**
     * Returned by getServerUrl instead of baseUrl while debugMode is true; it has no setter.
     */
    private static String testBaseUrl = "https://hwww.app-host.example";
    private static String baseUrl = "https://www.app-host.example";
    private static String sdkVersion = "1.0.0";
    /**
     * FantasySDK resets this to false each time it starts its check, and
     * SuspectListener.findSuspect later sets it to true.
     */
    private static Boolean virtualApkFlag = false;
    private static boolean debugMode = false;
    private static String accessToken = "";
    private static String uid = "";
    private static String language = "";
    private static String sign = "";
    /**
     * Stays null until setCallbackListener runs, so callers of getCallbackListener must handle
     * null.
     */
    private static OnCallbackEventListener callbackListener = null;

    public static String getDeviceInfo() {
        // Joins model, display build id and release with slashes, in the form
        // MODEL/DISPLAY/RELEASE.
        return Build.MODEL + "/" + Build.DISPLAY + "/" + Build.VERSION.RELEASE;
    }

    /**
     * A fixed id that ignores the context; getDeviceCode appends it after the device code.
     */
    public static String getAppId(Context ctx) {
        return "4000";
    }

    public static JSONObject parseLaunchParams(Intent intent) {
        // readExtraParams returns null when there are no extras, when "ext_params" is absent or
        // empty, or when it fails to parse. parseHyiflIntent never returns null, so the result is
        // at worst an empty JSON object.
        JSONObject launchParams = readExtraParams(intent);
        if (launchParams == null) {
            launchParams = parseHyiflIntent(intent);
        }
        return launchParams;
    }

    /**
     * 拆分URL部分和数据部分
     */
    private static JSONObject splitUrlParams(JSONObject params) throws JSONException {
        String url = params.getString("url");
        // The limit of 2 splits only at the first '?', so "/a?x?y" gives "/a" and "x?y". Whatever
        // follows the '?' must decode to a JSON object; for example "%7B%22id%22%3A1%7D" becomes
        // {"id":1}.
        String[] parts = url.split("\\?", 2);
        params.put("url", parts[0]);
        if (parts.length > 1) {
            // If the decoded text is not JSON, the exception propagates to the caller. By then
            // "url" has already been replaced in the same object, which is still left without a
            // "data" key.
            params.put("data", new JSONObject(URLDecoder.decode(parts[1])));
        }
        return params;
    }

    public static void setCallbackListener(OnCallbackEventListener callbackListener) {
        FantasyConfig.callbackListener = callbackListener;
    }

    public static void setVirtualApkFlag(Boolean virtualApkFlag) {
        FantasyConfig.virtualApkFlag = virtualApkFlag;
    }

    public static void setDeviceCode(String deviceCode) {
        FantasyConfig.deviceCode = deviceCode;
    }

    public static void setLoggingEnabled(boolean loggingEnabled) {
        FantasyConfig.loggingEnabled = loggingEnabled;
    }

    public static OnCallbackEventListener getCallbackListener() {
        return callbackListener;
    }

    /**
     * For example device code "demo" gives "demo/4000".
     */
    public static String getDeviceCode(Context ctx) {
        return FantasyConfig.deviceCode + "/" + getAppId(ctx);
    }

    /**
     * 解析hyifl协议
     */
    private static JSONObject parseHyiflIntent(Intent intent) {
        JSONObject params = new JSONObject();
        Uri uri = intent.getData();
        // Only a "hyifl" data URI is parsed; any other URI stays on the intent untouched.
        if(uri != null && "hyifl".equals(uri.getScheme())) {
            String path = uri.toString();
            String[] urls = path.split("com.lorvebex.fantasy");
            if(urls.length == 2) {
                String realUrl = urls[1];
                try {
                    params.put("url", realUrl);
                    params = splitUrlParams(params);
                } catch (JSONException e) {
                }
            }
            // The data URI is cleared whenever the scheme matches, even when the split or JSON
            // parse failed.
            intent.setData(null);
        }
        return params;
    }

    public static void setLanguage(String language) {
        FantasyConfig.language = language;
    }

    public static void setDebugMode(boolean debugMode) {
        FantasyConfig.debugMode = debugMode;
    }

    public static void setBaseUrl(String baseUrl) {
        FantasyConfig.baseUrl = baseUrl;
    }

    public static String getFbToken() {
        return fbToken;
    }

    public static String readInviteCodeFromClipboard(Context ctx) {
        ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData data = cm.getPrimaryClip();
        // Every early exit returns this empty string.
        String code = "";

        if (data == null)
            return code;

        if (data.getItemCount() <= 0)
            return code;

        CharSequence clipText = data.getItemAt(0).getText();
        if (clipText == null)
            return code;

        String text = clipText.toString();
        // The marker may appear anywhere, but the text is split on every colon.
        // "FRIEND_INVITE_CODE:AB12" yields "AB12"; "FRIEND_INVITE_CODE:A:B" and a bare
        // "FRIEND_INVITE_CODE:" yield nothing and leave the clipboard unchanged.
        if (text.indexOf("FRIEND_INVITE_CODE:") >= 0) {
            String[] parts = text.split(":");
            if (parts.length == 2) {
                // Replaces the clipboard with "." so the same code is returned only once.
                cm.setPrimaryClip(ClipData.newPlainText("Label", "."));
                code = parts[1];
            }
        }
        return code;
    }

    private static JSONObject readExtraParams(Intent intent) {
        Bundle bundle = intent.getExtras();
        JSONObject extraParams = null;
        if (null != bundle) {
            // The extra must be a JSON object string that has a "url" key, or splitUrlParams
            // throws.
            String params = bundle.getString("ext_params", null);
            try {
                if (!StringUtils.isEmpty(params)) {
                    extraParams = new JSONObject(params);
                    // 从params提取data和URL部分，转为标准格式
                    extraParams = splitUrlParams(extraParams);
                    // 去除启动参数
                    intent.removeExtra("ext_params");
                } else {
                    // Null here, rather than an empty object, is what makes parseLaunchParams fall
                    // back to the data URI.
                    return null;
                }
            } catch (JSONException e) {
                Log.e("JSON", "JSON 解析异常-->" + params, e);
                // When the JSON is malformed or lacks "url", the extra is not removed, and the
                // caller falls back to the data URI.
                extraParams = null;
            }
        }
        return extraParams;
    }

    public static void setSign(String sign) {
        FantasyConfig.sign = sign;
    }

    public static float getStatusBarHeight(Context ctx) {
        return StatusBarUtil.getStatusBarHeight(ctx);
    }

    public static String getGgToken() {
        return ggToken;
    }

    public static void setAccessToken(String accessToken) {
        FantasyConfig.accessToken = accessToken;
    }

    public static String getServerUrl() {
        // The debug flag is read on every call, so toggling it switches the host without any other
        // state.
        if(isDebugMode()) {
            return testBaseUrl;
        } else {
            return baseUrl;
        }
    }

    public static void setUid(String uid) {
        FantasyConfig.uid = uid;
    }

    public static Boolean getVirtualApkFlag() {
        return virtualApkFlag;
    }

    public static void setSdkVersion(String sdkVersion) {
        FantasyConfig.sdkVersion = sdkVersion;
    }

    public static String getToken() {
        return token;
    }

    public static String getLanguage() {
        return language;
    }

    public static String getSign() {
        return sign;
    }

    public static String getAccessToken() {
        return accessToken;
    }

    public static String getUid() {
        return uid;
    }

    public static String getSdkVersion() {
        return sdkVersion;
    }

    public static boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }
}
