/*
 * Helpers for the web front end's update cycle: compare a server version with the h5_version
 * stored in the FTS_CACHE preferences, save a new one, build a 6-bit environment value from the
 * signing certificate and several checks, open a URL, and dismiss the shared dialog after a delay.
 * needsUpdate and saveH5Version read and write the same preference key, so each later comparison
 * runs against the last saved version.
 */
package com.lorvebex.fantasy.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.util.Base64;

import com.env.check.EnvironmentChecker;
import com.lorvebex.fantasy.FantasyConfig;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UpdateUtil {
    /**
     * Shared with DismissDialogTask, which dismisses it and sets it back to null.
     */
    static Dialog dialog;

    public static String getSignatureHash(Context context){
        //----- get signature hash
        String signatureHash = null;
        try {
            Signature[] sigs;
            sigs = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;

            // With several signatures the loop overwrites the result, so the hash of the last one
            // is returned. If an exception is thrown partway, whatever was computed before it is
            // returned, or null.
            for (Signature sig : sigs) {
                // SHA names SHA-1 here, and Base64.DEFAULT output ends with a newline.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(sig.toByteArray());
                signatureHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e1) {
            // 出错时返回已计算出的结果
        }
        return signatureHash;
    }

    public static void openUrl(Context ctx, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ctx.startActivity(intent);
    }

    public static boolean needsUpdate(String appVersion, Context context) {
        SharedPreferences settings = context.getSharedPreferences("FTS_CACHE", Context.MODE_PRIVATE);
        // If no version has been saved yet, the comparison is against 0.0.0, so any three-part
        // version above it needs an update.
        String localVersion = settings.getString("h5_version", "0.0.0");
        return isNewerVersion(appVersion, localVersion);
    }

    /**
     * Both arguments must be non-null and every dot-separated part must be an integer, or parsing
     * throws.
     */
    public static boolean isNewerVersion(String newVersion, String oldVersion) {
        if (newVersion.equals(oldVersion)) {
            return false;
        }

        String[] newParts = newVersion.split("\\.");
        // A version with fewer than three parts always counts as newer, even against a higher old
        // version.
        if (newParts.length < 3) {
            return true;
        }
        String[] oldParts = oldVersion.split("\\.");
        if (oldParts.length < 3) {
            return true;
        }

        int index = 0;
        int diff = 0;
        int minLen = Math.min(newParts.length, oldParts.length);
        // Stops at the first part that differs: 1.2.10 against 1.2.9 gives diff 1 at index 2, so
        // the result is true.
        for (index = 0; index < minLen; index++) {
            diff = Integer.parseInt(newParts[index]) - Integer.parseInt(oldParts[index]);
            if (diff != 0) {
                break;
            }
        }
        if (diff == 0) {
            for (int i = index; i < newParts.length; i++) {
                if (Integer.parseInt(newParts[i]) > 0) {
                    return true;
                }
            }
            for (int i = index; i < oldParts.length; i++) {
                if (Integer.parseInt(oldParts[i]) > 0) {
                    return false;
                }
            }
            return false;
        } else {
            return diff > 0;
        }
    }

    /**
     * 获取环境标志位
     */
    public static int getEnvironmentFlags(Context context){
        String sha1 = UpdateUtil.getSignatureHash(context);
        // Bits from most significant: signature check, device, system, runtime, virtual APK flag,
        // context. The first character is 0 only when the hash contains the fixed substring.
        String flags = "" + (sha1 != null && sha1.indexOf("EWJAuSO7ebmYeXChsW1jM9E1qI") >= 0 ? "0" : "1");
        flags += EnvironmentChecker.checkDevice() ? "1": "0";
        flags += EnvironmentChecker.checkSystem() ? "1" : "0";
        flags += EnvironmentChecker.checkRuntime() ? "1" : "0";
        flags += FantasyConfig.getVirtualApkFlag() ? "1" : "0";
        flags += EnvironmentChecker.checkContext(context, null) ? "1" : "0";
        // Parses the six characters as binary, giving 0 to 63; for example, 000010 gives 2.
        return Integer.valueOf(flags, 2);
    }

    /**
     * 延时隐藏提示信息
     */
    public static void dismissDialogLater() {
        // The Handler binds to the calling thread's Looper, so the caller needs a thread that has
        // one; the dismiss runs there 500 ms later.
        new Handler().postDelayed(new DismissDialogTask(), 500);
    }

    /**
     * 保存统一前端版本号
     */
    public static void saveH5Version(String version, Context context) {
        SharedPreferences settings = context.getSharedPreferences("FTS_CACHE", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("h5_version", version);
        // commit writes synchronously before returning.
        edit.commit();
    }
}
