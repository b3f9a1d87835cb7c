// Stand-in for Freshchat's UnreadCountCallback (the Freshchat SDK can't be had here).
package com.freshchat.consumer.sdk;

public interface UnreadCountCallback {
    void onResult(FreshchatCallbackStatus status, int unreadCount);
}
