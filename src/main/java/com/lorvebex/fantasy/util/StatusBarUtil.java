/*
 * Reads the status bar height and sets system UI flags on an activity's decor view; the methods
 * are independent and keep no state.
 */
package com.lorvebex.fantasy.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class StatusBarUtil {

    /**
     * 获取状态栏高度
     */
    public static float getStatusBarHeight(Context context) {
        // If the platform resource is missing, the id is 0 and the height stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        // Converts pixels to scaled units, rounded to nearest: 80 px at scaledDensity 3.0 gives
        // 26.67 + 0.5, truncated to 27.
        return (int) (statusBarHeight / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * 设置稳定布局
     */
    public static void setLayoutStable(Activity activity) {
        View decorView = activity.getWindow().getDecorView();

        int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(option);
    }

    /**
     * 设置全面屏显示
     */
    public static void setImmersiveMode(Activity activity) {
        View view = activity.getWindow().getDecorView();

        int immersiveModeFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        // Writes the flags only when the current visibility differs from exactly this pair.
        if (immersiveModeFlags != view.getSystemUiVisibility()) {
            view.setSystemUiVisibility(immersiveModeFlags);
        }
    }

}
