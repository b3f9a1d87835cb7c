/*
 * Opens and hides an activity from the FantasySDK library. The first show call initializes
 * FantasySDK from the JSON and registers one listener that forwards every result event to that
 * call's callback and cbkey. After that, initialized stays true, so later calls only open the
 * activity and their callback values are not read.
 */
package com.renvonia.sdk.impl;

import android.content.Context;
import android.util.Log;

import com.renvonia.sdk.SDKClass;
import com.renvonia.sdk.util.BridgeUtils;
import com.lorvebex.fantasy.FantasySDK;
import com.lorvebex.fantasy.webview.listener.OnCallbackEventListener;

import org.json.JSONException;
import org.json.JSONObject;

public class FantasyDelegateSdk extends SDKClass {
    final String tag =FantasyDelegateSdk.class.getSimpleName();

    private String callbackName;
    private String callbackKey;
    private boolean initialized = false;

    @Override
    public void init(Context context) {
        super.init(context);
    }

    public boolean show(final JSONObject json) throws JSONException{
        // A missing language, token or uid throws before anything else. A missing init key on the
        // first call throws before initialized is set, so the next call runs the setup again.
        String language = json.getString("language");
        String token = json.getString("token");
        String uid = json.getString("uid");
        if (!initialized) {
            callbackKey = json.getString("cbkey");
            callbackName = json.getString("callback");
            //get init param
            String deviceCode = json.getString("deviceCode");
            String resVer = json.getString("resVer");
            boolean isDebugPackage = json.getBoolean("debug");
            boolean isDebugServer = json.getBoolean("test");

            //init sdk
            FantasySDK.getInstance().initSDK(deviceCode, resVer, isDebugPackage, isDebugServer);

            //set result event listener
            FantasySDK.getInstance().setCallbackEventListener(new OnCallbackEventListener() {
                @Override
                public void resultEvent(String event) {
                    Log.v(tag, "resultEvent:"+ event);
                    JSONObject cbJson = new JSONObject();
                    try {
                        cbJson.put("evt", event);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    // Each result event is sent as {"evt": event} to the callback saved at init.
                    BridgeUtils.invokeCallbackDelayed(callbackName, callbackKey, cbJson.toString(), 0L);
                }
            });
            initialized = true;
        }


        //open activity webview
        FantasySDK.getInstance().openFantasyActivity(getContext(),token,uid,"",language);

        return true;
    }

    public boolean hide(final JSONObject json) {
        FantasySDK.getInstance().hideFantasyActivity();
        return true;
    }
}
