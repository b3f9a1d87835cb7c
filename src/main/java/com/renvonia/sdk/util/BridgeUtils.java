/*
 * Plug-in results reach the host through one static receiver, always on the main thread.
 * invokeCallback and sendCallback both post with no delay, so even a call made on the main thread
 * returns before the receiver runs. The receiver is read only when the post runs: a result posted
 * before setCallbackReceiver still arrives if a receiver is set by then, and it is dropped
 * silently if none is set. The remaining helpers build {"code":n} results and turn JSON into a
 * Bundle or a Map.
 */
package com.renvonia.sdk.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The plug-ins' one way back to the host app: each callback reaches the host's receiver on the
 * main thread as (callback name, cbkey, JSON text).
 */
public class BridgeUtils {
    public interface CallbackReceiver {
        void onCallback(String callbackName, String cbKey, String json);
    }

    private static CallbackReceiver receiver;

    public static void setCallbackReceiver(CallbackReceiver callbackReceiver) {
        receiver = callbackReceiver;
    }

    public static void invokeCallback(String callbackName, String cbKey, String json) {
        invokeCallbackDelayed(callbackName, cbKey, json, 0L);
    }

    public static void sendCallback(String callbackName, String cbKey, String json) {
        invokeCallbackDelayed(callbackName, cbKey, json, 0L);
    }

    public static void invokeCallbackDelayed(final String callbackName, final String cbKey,
                                             final String json, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (receiver != null) {
                    receiver.onCallback(callbackName, cbKey, json);
                }
            }
        }, delayMillis);
    }

    public static String buildResult(int code) {
        return "{\"code\":" + code + "}";
    }

    /**
     * A null object gives an empty Bundle. An Integer stays an int and a Long stays a long. Any
     * other Number, such as a Double, becomes a double. Every other value becomes its
     * String.valueOf text, including nested objects, arrays and JSONObject.NULL.
     */
    public static Bundle toBundle(JSONObject json) {
        Bundle bundle = new Bundle();
        if (json == null) {
            return bundle;
        }
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.opt(key);
            if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Number) {
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else {
                bundle.putString(key, String.valueOf(value));
            }
        }
        return bundle;
    }

    public static JSONObject mapToJson(Map<String, String> map) {
        return new JSONObject(map);
    }

    /**
     * Values keep their org.json types, so a nested object stays a JSONObject. A null argument
     * fails on keys().
     */
    public static Map<String, Object> toMap(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, json.opt(key));
        }
        return map;
    }
}
