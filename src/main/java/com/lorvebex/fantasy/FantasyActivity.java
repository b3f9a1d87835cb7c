package com.lorvebex.fantasy;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.lorvebex.fantasy.webview.ReactView;

/**
 * Full-screen host for the web view. The static instance lets FantasySDK close it.
 */
public class FantasyActivity extends FragmentActivity {
    protected static FantasyActivity instance = null;
    private ReactView webView = null;

    private void initWebView() {
        webView = findViewById(R.id.fantasy_web_view);
        webView.loadIndexPage();
    }

    /**
     * Hide the status bar.
     *
     */
    private void setupFullscreen() {
        View decorView = getWindow().getDecorView();
        decorView.setBackground(null);
        // Delayed by 100 ms so the visibility flags are applied after the window is attached.
        decorView.postDelayed(new UiVisibilityRunnable(this, decorView), 100);
    }

    @Override
    public void onBackPressed() {
        // On the app's home pages handleBackPressed finishes the activity; elsewhere the back
        // press goes to the page as a NATIVE_BACK event and the activity stays open.
        if(!webView.handleBackPressed()) {
            webView.notifyWebEvent("NATIVE_BACK");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fanasy_activity);
        setupFullscreen();
        initWebView();

        // Set last, after the web view exists; hideFantasyActivity reads it.
        instance = this;
    }
}
