/*
 * Fans push data out to plug-ins: each SDKClass joins through init, a repeat join is ignored, and
 * every token or message goes to all joined plug-ins in the order they joined.
 */
package com.renvonia.sdk;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands push tokens and messages to every plug-in that has been initialised.
 */
public class PushManager {
    private static final PushManager instance = new PushManager();
    /**
     * A copy-on-write list lets a plug-in register from another thread, or from inside a push
     * callback, without breaking a loop that is already running.
     */
    private final List<SDKClass> sdks = new CopyOnWriteArrayList<>();

    public static PushManager getInstance() {
        return instance;
    }

    void register(SDKClass sdk) {
        if (!sdks.contains(sdk)) {
            sdks.add(sdk);
        }
    }

    public void updateToken(String token) {
        for (SDKClass sdk : sdks) {
            sdk.onFcmNewToken(token);
        }
    }

    public void handleMessageData(Map<String, String> data) {
        for (SDKClass sdk : sdks) {
            sdk.onFcmMessage(data);
        }
    }
}
