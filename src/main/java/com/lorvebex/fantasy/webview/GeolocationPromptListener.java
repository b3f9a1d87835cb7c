/*
 * Answers a WebView geolocation prompt from a dialog click: the positive button grants the stored
 * origin, any other button denies it, and the choice is never retained.
 */
package com.lorvebex.fantasy.webview;

import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;

class GeolocationPromptListener implements DialogInterface.OnClickListener {
    final String origin;
    final GeolocationPermissions.Callback callback;
    GeolocationPromptListener(String origin, GeolocationPermissions.Callback callback) {
        this.origin = origin;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
    }
}
