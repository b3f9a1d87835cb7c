package com.renvonia.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.renvonia.sdk.util.SdkConfig;

import java.util.Map;

/**
 * Base of the plug-ins. The host app inits each plug-in with its Activity and forwards its
 * lifecycle and activity results; init also registers the plug-in for push events.
 */
public abstract class SDKClass {
    /**
     * Each instance takes a fresh code when constructed, so two plug-ins never wait on the same
     * share result.
     */
    protected int shareRequestCode = SdkConfig.generateRequestCode();
    private Context context;

    public void init(Context context) {
        this.context = context;
        // Registering is what lets the plug-in receive push tokens and messages; before init it
        // gets none.
        PushManager.getInstance().register(this);
    }

    public Context getContext() {
        return context;
    }

    public Activity getActivity() {
        // Holds only when init was given an Activity. Any other Context throws ClassCastException
        // here.
        return (Activity) context;
    }

    public Context getApplicationContext() {
        // Before init, context is null and this throws.
        return context.getApplicationContext();
    }

    /**
     * The value under that name in the app's manifest meta-data, else the default.
     */
    public String getAttr(String name, String defaultValue) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // An app with no meta-data yields a null bundle, which falls to the default.
            Object value = info.metaData == null ? null : info.metaData.get(name);
            if (value != null) {
                // Values that are not strings come back as text, e.g. an integer 5 reads "5".
                return String.valueOf(value);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is logged, and the default is returned.
            e.printStackTrace();
        }
        return defaultValue;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public void onFcmMessage(Map<String, String> data) {
    }

    public void onFcmNewToken(String token) {
    }
}
