// Stand-in for the Freshchat SDK (it can't be had here; no chat server is reached): one per
// app, keeping its config, user, user properties and unread count. A user identified without
// a restore id gets a new one, announced by a local broadcast.
package com.freshchat.consumer.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Freshchat {
    public static final String ACTION_RESTORE_ID_GENERATED = "com.freshchat.consumer.sdk.UserRestoreIdGenerated";
    public static final String ACTION_SHOW_CONVERSATIONS = "com.freshchat.consumer.sdk.SHOW_CONVERSATIONS";
    private static final String TAG = "Freshchat";
    private static Freshchat instance;

    private final Context context;
    private FreshchatConfig config;
    private FreshchatUser user = new FreshchatUser();
    private final Map<String, String> userProperties = new HashMap<>();
    private int unreadCount = 0;

    private Freshchat(Context context) {
        this.context = context;
    }

    public static synchronized Freshchat getInstance(Context context) {
        if (instance == null) {
            instance = new Freshchat(context.getApplicationContext());
        }
        return instance;
    }

    public void init(FreshchatConfig config) {
        this.config = config;
    }

    public FreshchatUser getUser() {
        return user;
    }

    public void setUser(FreshchatUser user) throws MethodNotAllowedException {
        checkInitialized();
        this.user = user;
    }

    public void setUserProperties(Map<String, String> properties) throws MethodNotAllowedException {
        checkInitialized();
        userProperties.putAll(properties);
    }

    public void identifyUser(String externalId, String restoreId) throws MethodNotAllowedException {
        checkInitialized();
        user.externalId = externalId;
        if (restoreId != null) {
            user.restoreId = restoreId;
            return;
        }
        // The restore id is a local random UUID here; the Freshchat SDK gets it from its server.
        user.restoreId = UUID.randomUUID().toString();
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_RESTORE_ID_GENERATED));
    }

    /**
     * Calls back at once with the local count, which only showConversations resets; the Freshchat
     * SDK fetches the count from its server.
     */
    public void getUnreadCountAsync(UnreadCountCallback callback) {
        callback.onResult(FreshchatCallbackStatus.STATUS_SUCCESS, unreadCount);
    }

    public static void resetUser(Context context) {
        Freshchat freshchat = getInstance(context);
        freshchat.user = new FreshchatUser();
        freshchat.userProperties.clear();
    }

    /** Starts the conversation screen; its messages are then read. */
    public static void showConversations(Context context) {
        Freshchat freshchat = getInstance(context);
        freshchat.unreadCount = 0;
        context.startActivity(new Intent(ACTION_SHOW_CONVERSATIONS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Only logs here; the Freshchat SDK sends the event to its server.
     */
    public static void trackEvent(Context context, String eventName, Map<String, Object> properties) {
        Log.i(TAG, "event " + eventName + " " + properties);
    }

    private void checkInitialized() throws MethodNotAllowedException {
        if (config == null) {
            throw new MethodNotAllowedException("Freshchat.init has not been called");
        }
    }
}
