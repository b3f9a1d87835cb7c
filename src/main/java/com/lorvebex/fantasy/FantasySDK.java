/*
 * Singleton entry point that the host app calls to fill FantasyConfig and open FantasyActivity.
 * initSDK stores device and mode settings, and openFantasyActivity stores the session values
 * before starting the activity, so they are in place when the page loads. Building an instance
 * runs checkIsRunningInVirtualApk. hideFantasyActivity finishes the activity kept in
 * FantasyActivity.instance, which is set in that activity's onCreate.
 */
package com.lorvebex.fantasy;

import android.content.Context;
import android.content.Intent;

import com.lorvebex.fantasy.webview.listener.OnCallbackEventListener;

public class FantasySDK {
    private static FantasySDK instance;
    private boolean initialized = false;

    FantasySDK() {
        initialized = true;

        checkIsRunningInVirtualApk();
    }

    public static FantasySDK getInstance() {
        // Created on the first call and reused after that, because the constructor sets
        // initialized to true.
        if (instance == null || !instance.initialized) {
            instance = new FantasySDK();
        }
        return instance;
    }

    public void checkIsRunningInVirtualApk() {
        // The flag is reset before the listener is registered, so it reads true only if
        // SuspectListener.findSuspect is called afterwards.
        FantasyConfig.setVirtualApkFlag(false);
        com.a.a.c_2.a("lss", new SuspectListener(this));
    }

    public void hideFantasyActivity() {
        FantasyActivity activity = FantasyActivity.instance;
        activity.finish();
    }

    public void initSDK(String deviceCode,
                        String sdkVersion,
                        boolean loggingEnabled,
                        boolean debugMode) {
        FantasyConfig.setLoggingEnabled(loggingEnabled);
        FantasyConfig.setDebugMode(debugMode);
        FantasyConfig.setDeviceCode(deviceCode);
        FantasyConfig.setSdkVersion(sdkVersion);
    }

    public void openFantasyActivity(Context context,
                                    String accessToken,
                                    String uid,
                                    String sign,
                                    String language) {
        // These values are written before the activity starts so that its page can read them from
        // FantasyConfig.
        FantasyConfig.setLanguage(language);
        FantasyConfig.setUid(uid);
        FantasyConfig.setAccessToken(accessToken);
        FantasyConfig.setSign(sign);

        Intent intent = new Intent(context, FantasyActivity.class);
        context.startActivity(intent);
    }

    public void setCallbackEventListener(OnCallbackEventListener listener) {
        FantasyConfig.setCallbackListener(listener);
    }
}
