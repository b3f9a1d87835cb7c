// Stand-in for the Facebook SDK's ShareDialog (the Facebook SDK can't be had here): starts the
// share screen for a result.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareModel;

public class ShareDialog {
    public static final int REQUEST_CODE = 0xfb03;
    public static final String ACTION_SHARE = "com.facebook.share.SHARE";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Always true in this stub, whatever the content type, unlike the Facebook SDK, which checks
     * whether that content can be shown.
     */
    public static boolean canShow(Class<? extends ShareModel> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, callback, new CallbackManager.ResultParser<Sharer.Result>() {
            @Override
            public Sharer.Result parse(Intent data) {
                return new Sharer.Result();
            }
        });
    }

    /** Shows the share screen. */
    public void b(ShareModel content) {
        Intent intent = new Intent(ACTION_SHARE);
        intent.putExtras(content.getExtras());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
