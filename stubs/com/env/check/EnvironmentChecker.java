// Stand-in for an environment detection library (it can't be had here): small checks of the
// running device, system, runtime and app.
package com.env.check;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Debug;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class EnvironmentChecker {
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su", "/system/app/Superuser.apk"};

    /** Whether the device is an emulator. */
    public static boolean checkDevice() {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for");
    }

    /** Whether the system is rooted. */
    public static boolean checkSystem() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /** Whether a debugger or a hooking framework is in the process. */
    public static boolean checkRuntime() {
        if (Debug.isDebuggerConnected()) {
            return true;
        }
        try {
            String maps = new String(Files.readAllBytes(Paths.get("/proc/self/maps")), StandardCharsets.UTF_8);
            return maps.contains("frida") || maps.contains("XposedBridge") || maps.contains("substrate");
        } catch (IOException e) {
            return false;
        }
    }

    /** Whether the app is debuggable, or runs under another package name than expected. */
    public static boolean checkContext(Context context, String expectedPackageName) {
        boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        return debuggable || (expectedPackageName != null && !expectedPackageName.equals(context.getPackageName()));
    }
}
