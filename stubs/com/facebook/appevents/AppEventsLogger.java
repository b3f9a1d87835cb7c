// Stand-in for the Facebook SDK's AppEventsLogger (the Facebook SDK can't be had here): each
// event is logged with its parameters.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Only logs; the Facebook SDK uploads events.
 */
public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    /** A logger for the app. */
    public static AppEventsLogger a(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i(TAG, eventName + " " + parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Log.i(TAG, eventName + " " + valueToSum + " " + parameters);
    }
}
