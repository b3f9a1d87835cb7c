/*
 * Runnable that FantasyActivity posts to its decor view with a 100 ms delay, so the system UI
 * flags are set after setupFullscreen returns.
 */
package com.lorvebex.fantasy;

import android.os.Build;
import android.view.View;

class UiVisibilityRunnable implements Runnable {

    final FantasyActivity activity;

    final View view;

    UiVisibilityRunnable(FantasyActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    // Hides the system bars with the flags suited to the platform version
    @Override
    public void run() {
        // HONEYCOMB is 11 and KITKAT is 19, so API 12 to 18 gets View.GONE as the flag value, 19
        // and up gets the immersive flags, and 11 or lower is left unchanged.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            view.setSystemUiVisibility(View.GONE);
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // With IMMERSIVE_STICKY, a swipe shows the bars only for a short time and they hide
            // again without needing this runnable to run again.
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
