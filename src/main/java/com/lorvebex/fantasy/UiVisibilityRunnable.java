package com.lorvebex.fantasy;

import android.os.Build;
import android.view.View;

/**
 * Applies the full-screen system UI flags for the activity's decor view.
 */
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
        // 8 is used as a raw flag value on API levels 12 to 18.
        if(Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            view.setSystemUiVisibility(8);
        } else if(Build.VERSION.SDK_INT >= 19) {
            // Sticky immersive mode lets swiped-in bars hide again by themselves.
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
