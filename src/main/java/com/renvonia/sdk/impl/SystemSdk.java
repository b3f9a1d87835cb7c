/*
 * Bridge for push notifications and sharing. registerForRemoteNotification stores a callback name
 * and key, then fetches the Firebase instance token asynchronously and sends {"token",
 * "senderId"}. After that, onFcmNewToken sends type 1 token updates and onFcmMessage sends type 2
 * messages to the same callback; before registration both return without sending. share hands off
 * to ShareHelper, and onActivityResult routes results that carry shareRequestCode back to it.
 */
package com.renvonia.sdk.impl;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.renvonia.sdk.SDKClass;
import com.renvonia.sdk.util.BridgeUtils;
import com.renvonia.sdk.util.SdkConfig;
import com.renvonia.sdk.util.ShareHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemSdk extends SDKClass {
    /**
     * Null until registerForRemoteNotification succeeds; the FCM handlers check both fields and
     * send nothing while either is empty.
     */
    public String callbackName=null;
    public String cbKey=null;
    ShareHelper shareHelper = new ShareHelper();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with shareRequestCode reach ShareHelper; all others are dropped here.
        if(requestCode == shareRequestCode)
            shareHelper.handleResult(requestCode, resultCode, data);
    }

    @Override
    public void onFcmMessage(Map<String, String> message) {
        if(TextUtils.isEmpty(callbackName) || TextUtils.isEmpty(cbKey))
            return;
        if(message == null)
            return;
        JSONObject notification = null;
        try {
            notification = BridgeUtils.mapToJson(message);
            // Type 2 marks a message, matching the type 1 that onFcmNewToken uses for a token.
            notification.put("type", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // notification is null only when mapToJson threw.
        if(notification == null)
            return;
        BridgeUtils.sendCallback(callbackName, cbKey, notification.toString());
    }

    @Override
    public void onFcmNewToken(String token) {
        if(TextUtils.isEmpty(callbackName) || TextUtils.isEmpty(cbKey))
            return;
        if(token == null)
            return;
        String senderId = getAttr("fcm_sender_id", "0");
        JSONObject resp = new JSONObject();
        // A JSON failure is only printed, and the object is still sent with whatever fields were
        // added.
        try {
            resp.put("type", 1);
            resp.put("token", token);
            resp.put("senderId", senderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BridgeUtils.sendCallback(callbackName, cbKey, resp.toString());
    }

    public void registerForRemoteNotification(JSONObject params) {
        String ck, cb;
        try {
            ck = params.getString("cbkey");
            cb = params.getString("callback");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // The fields are assigned only after both keys parse, so bad params keep any earlier
        // registration.
        callbackName = cb;
        cbKey = ck;

        // The listener runs later and reads callbackName and cbKey when it completes. A newer
        // registration made before then redirects this result.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // When task.b() is false, the exception is logged and nothing is sent to
                        // the callback.
                        if (!task.b()) {
                            Log.w(SdkConfig.TAG, "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().a();

                        String senderId = getAttr("fcm_sender_id", "0");
                        Log.d(SdkConfig.TAG, "fcm token:" + token + ", sender id:" + senderId);

                        JSONObject out = new JSONObject();
                        try {
                            // Unlike onFcmNewToken, this payload has no "type" field.
                            out.put("token", token);
                            out.put("senderId", senderId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        BridgeUtils.sendCallback(callbackName, cbKey, out.toString());
                    }
                });
    }

    public boolean share(JSONObject params) {
        // Returns true as soon as the share starts; the outcome comes back later through
        // onActivityResult.
        shareHelper.startShare(getActivity(), params, "", shareRequestCode);
        return true;
    }
}
