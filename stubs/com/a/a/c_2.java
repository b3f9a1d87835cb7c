// Stand-in for a virtual-APK detection library (it can't be had here): the app runs inside
// another app's container when its data directory lies under another package's data.
package com.a.a;

import android.app.ActivityThread;
import android.app.Application;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class c_2 {
    private static final Pattern APP_DATA_DIR = Pattern.compile("^/data/(?:data|user/\\d+)/([^/]+)");

    /** Runs the check and reports a suspect to the listener. */
    public static void a(String tag, h listener) {
        Application app = ActivityThread.currentApplication();
        if (app == null) {
            return;
        }
        Matcher matcher = APP_DATA_DIR.matcher(String.valueOf(app.getApplicationInfo().dataDir));
        if (matcher.find() && !matcher.group(1).equals(app.getPackageName())) {
            Log.w(tag, "data directory inside " + matcher.group(1));
            listener.findSuspect();
        }
    }
}
