/*
 * A bridge service that keeps the Activity it was created with, in addition to the base context.
 */
package com.lorvebex.fantasy.webview;

import android.app.Activity;

public class ActivityWebService extends BaseWebService{
    private Activity activity;
    public ActivityWebService(Activity activity) {
        super(activity);
        this.activity = activity;
    }
}
