// Stand-in for the Facebook SDK's CallbackManager (the Facebook SDK can't be had here): routes a
// screen's activity result to the callback registered for that screen's request code.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    /** Turns a screen's returned Intent into the result its callback expects. */
    public interface ResultParser<T> {
        T parse(Intent data);
    }

    private final Map<Integer, FacebookCallback<?>> callbacks = new HashMap<>();
    private final Map<Integer, ResultParser<?>> parsers = new HashMap<>();

    /**
     * The parser exists only in this stub; the Facebook SDK parses results itself.
     */
    public <T> void registerCallback(int requestCode, FacebookCallback<T> callback, ResultParser<T> parser) {
        callbacks.put(requestCode, callback);
        parsers.put(requestCode, parser);
    }

    @SuppressWarnings("unchecked")
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookCallback<Object> callback = (FacebookCallback<Object>) callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            callback.onSuccess(parsers.get(requestCode).parse(data == null ? new Intent() : data));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onError(new FacebookException("Result code " + resultCode));
        }
        return true;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
