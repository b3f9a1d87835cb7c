// Stand-in for Freshchat's FreshchatCallbackStatus (the Freshchat SDK can't be had here).
package com.freshchat.consumer.sdk;

public enum FreshchatCallbackStatus {
    STATUS_SUCCESS
}
