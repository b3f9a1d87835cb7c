/*
 * Connects the Freshchat support-chat library to the bridge. init configures Freshchat and
 * registers two local broadcast receivers, which onDestroy unregisters. csInitUser stores the
 * caller's callback and cbkey, then sets the user's profile, custom properties and identity. After
 * that, restore-id broadcasts reply to that callback with type 1, and unread-count results reply
 * with type 0. Replies go out only while both callback fields are non-null, so events before
 * csInitUser are just logged. The remaining methods reset the user, open conversations, query the
 * unread count and track events.
 */
package com.renvonia.sdk.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatCallbackStatus;
import com.freshchat.consumer.sdk.FreshchatConfig;
import com.freshchat.consumer.sdk.FreshchatUser;
import com.freshchat.consumer.sdk.UnreadCountCallback;
import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;
import com.renvonia.sdk.SDKClass;
import com.renvonia.sdk.util.BridgeUtils;
import com.renvonia.sdk.util.SdkConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FreshchatSdk extends SDKClass {

    final String tag = FreshchatSdk.class.getSimpleName();
    private static int channelId =  SdkConfig.getChannelId();

    private String callbackName = null;
    private String callbackKey = null;

    @Override
    public void init(Context context) {
        super.init(context);
        Log.d(tag, "init");

        FreshchatConfig freshchatConfig = new FreshchatConfig("YOUR_FRESHCHAT_APP_ID",
                "YOUR_FRESHCHAT_APP_KEY");
        freshchatConfig.setCameraCaptureEnabled(true);
        freshchatConfig.setGallerySelectionEnabled(true);
        freshchatConfig.setResponseExpectationEnabled(true);

        // The other methods reach this same instance through Freshchat.getInstance on the
        // application context.
        Freshchat.getInstance(getApplicationContext()).init(freshchatConfig);

        IntentFilter restoreIdFilter = new IntentFilter("com.freshchat.consumer.sdk.UserRestoreIdGenerated");
        // Both receivers are fields set at construction, so they already exist here. They are
        // registered on the application context's LocalBroadcastManager, the same one onDestroy
        // unregisters them from.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(restoreIdReceiver, restoreIdFilter);

        IntentFilter unreadCountChangeFilter = new IntentFilter("com.freshchat.consumer.sdk.MessageCountChanged");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(unreadCountReceiver, unreadCountChangeFilter);
    }

    @Override
    public void onResume() {
        Log.d(tag, "onResume");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering must use the same application-context LocalBroadcastManager that init
        // registered with.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(restoreIdReceiver);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(unreadCountReceiver);
    }

    BroadcastReceiver restoreIdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The ids are read from the current Freshchat user, not from the intent.
            String restoreId = Freshchat.getInstance(getApplicationContext()).getUser().getRestoreId();
            String externalId = Freshchat.getInstance(getApplicationContext()).getUser().getExternalId();
            Log.d(tag, "onReceiveRestoreId: " + restoreId + " externalId:" + externalId);

            if ( callbackName != null && callbackKey != null) {
                JSONObject cbkJson = new JSONObject();

                try {

                    // Type 1 separates this restore-id reply from the type 0 unread-count reply,
                    // since both share one callback.
                    cbkJson.put("type", 1);
                    cbkJson.put("externalId", externalId);
                    cbkJson.put("restoreId", restoreId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // If a put fails, the exception is printed and whatever fields were already set
                // are still sent.
                BridgeUtils.invokeCallback(callbackName, callbackKey, cbkJson.toString());
            }
        }
    };

    BroadcastReceiver unreadCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(tag, "unreadCountChangeReceiver onReceive");
            // The unread count is fetched asynchronously and then goes through
            // onUnreadCountChanged, the same path csGetUnreadCountAsync uses.
            Freshchat.getInstance(getApplicationContext()).getUnreadCountAsync(new UnreadCountCallback() {
                @Override
                public void onResult(FreshchatCallbackStatus freshchatCallbackStatus, int unreadCount) {
                    Log.d(tag, "unreadCountChangeReceiver getUnreadCountAsync: " + unreadCount);

                    onUnreadCountChanged(unreadCount);
                }
            });

        }
    };

    private void onUnreadCountChanged(int unreadCount) {
        // A negative count sends nothing, and so does any count that arrives before csInitUser has
        // set both callback fields.
        if (callbackName != null && callbackKey != null && unreadCount >= 0) {
            JSONObject cbkJson = new JSONObject();

            try {

                cbkJson.put("type", 0);
                cbkJson.put("unreadCount", unreadCount);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            BridgeUtils.invokeCallback(callbackName, callbackKey, cbkJson.toString());
        }

    }

    /**
     * The count is not returned; it arrives later through the callback stored by csInitUser, as a
     * type 0 reply.
     */
    public void csGetUnreadCountAsync(JSONObject jsonObject) {
        Log.d(tag, "csGetUnreadCountAsync");
        Freshchat.getInstance(getApplicationContext()).getUnreadCountAsync(new UnreadCountCallback() {
            @Override
            public void onResult(FreshchatCallbackStatus freshchatCallbackStatus, int unreadCount) {
                Log.d(tag, "getUnreadCountAsync: " + unreadCount);

                onUnreadCountChanged(unreadCount);
            }
        });
    }

    public void csInitUser(JSONObject jsonObject) {
        Log.d(tag, "csInitUser");

        String firstName = null;
        String lastName = null;
        String email = null;
        String phone = null;
        String phoneCountryCode = null;
        String loginType = null;
        String externalId = null;
        String restoreId = null;
        String deviceId = null;
        String resVer = null;
        String funcVer = null;
        String language = null;
        String vipLevel = null;
        try {
            // A missing key throws and returns before the user is touched. With "cbkey" present
            // and "callback" absent, callbackKey is already updated while callbackName keeps its
            // earlier value.
            callbackKey = jsonObject.getString("cbkey");
            callbackName = jsonObject.getString("callback");

            firstName  = jsonObject.optString("firstName");
            lastName  = jsonObject.optString("lastName");
            email = jsonObject.optString("email");
            phone = jsonObject.optString("phone");
            phoneCountryCode = jsonObject.optString("phoneCountryCode");
            loginType  = jsonObject.optString("loginType");
            externalId = jsonObject.optString("externalId");
            // restoreId defaults to null when absent, while the other fields default to an empty
            // string.
            restoreId = jsonObject.optString("restoreId", null);
            deviceId = jsonObject.optString("deviceId");
            resVer = jsonObject.optString("resVer");
            funcVer = jsonObject.optString("funcVer");
            language = jsonObject.optString("language");
            vipLevel = jsonObject.optString("vipLevel");

        }catch (JSONException e) {
            e.printStackTrace();
            return;
        }

            FreshchatUser user = Freshchat.getInstance(getApplicationContext()).getUser();
            user.setFirstName(firstName);
            user.setLastName(lastName);
            user.setEmail(email);
            // The country code is passed first, then the number.
            user.setPhone(phoneCountryCode, phone);

            // Each Freshchat call below has its own catch, so a MethodNotAllowedException in one
            // does not skip the ones after it.
            try {
                Freshchat.getInstance(getApplicationContext()).setUser(user);
            } catch (MethodNotAllowedException e) {
                e.printStackTrace();
            }

            Map<String, String> properties = new HashMap<String, String>();

            // The channel comes from getAttr, falling back to "0" when the attribute is absent.
            properties.put("channel", this.getAttr("channel_id", "0"));
            properties.put("userLoginType", loginType);
            properties.put("deviceId", deviceId);
            properties.put("resVer", resVer);
            properties.put("funcVer", funcVer);
            properties.put("language", language);

            if (vipLevel != null) {
                properties.put("vip", vipLevel);
            }
            try {
                Freshchat.getInstance(getApplicationContext()).setUserProperties(properties);
            } catch (MethodNotAllowedException e) {
                e.printStackTrace();
            }
            try {
                // When restoreId is null, identifyUser receives only the externalId.
                Freshchat.getInstance(getApplicationContext()).identifyUser(externalId, restoreId);
            } catch (MethodNotAllowedException e) {
                e.printStackTrace();
            }

    }

    public void csResetUser(JSONObject jsonObject) {

        // The callback fields are not cleared, so later broadcasts still reply to the last
        // csInitUser caller.
        Freshchat.resetUser(getApplicationContext());
    }

    public void csShow(JSONObject jsonObject) {

        Freshchat.showConversations(getApplicationContext());
    }

    public void csLogEvents(JSONObject jsonObject) {

        try {
            // "eventName" and "sdk" are removed from the caller's object in place, and the
            // remaining keys become the event map. For example,
            // {"sdk":"s","eventName":"open","level":3} tracks "open" with {level: 3}. A missing
            // eventName throws, so nothing is tracked.
            String eventName = jsonObject.getString("eventName");
            jsonObject.remove("eventName");
            jsonObject.remove("sdk");

            Map<String, Object> eventMap = BridgeUtils.toMap(jsonObject);

            Freshchat.trackEvent(getContext(), eventName, eventMap);
        }
        catch( JSONException ex ) {
            ex.printStackTrace();
        }
    }


}
