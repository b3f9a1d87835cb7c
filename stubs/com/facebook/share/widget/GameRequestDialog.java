// Stand-in for the Facebook SDK's GameRequestDialog (the Facebook SDK can't be had here): starts
// the request screen for a result; its success carries the recipients in the "to" extra.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog {
    public static final int REQUEST_CODE = 0xfb02;
    public static final String ACTION_GAME_REQUEST = "com.facebook.share.GAME_REQUEST";

    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, callback, new CallbackManager.ResultParser<Result>() {
            @Override
            public Result parse(Intent data) {
                ArrayList<String> to = data.getStringArrayListExtra("to");
                return new Result(to == null ? new ArrayList<String>() : to);
            }
        });
    }

    /** Shows the request screen. */
    public void b(GameRequestContent content) {
        Intent intent = new Intent(ACTION_GAME_REQUEST);
        intent.putExtras(content.getExtras());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Holds no request id, unlike the SDK's Result.
     */
    public static class Result {
        private final List<String> recipients;

        public Result(List<String> recipients) {
            this.recipients = recipients;
        }

        /** The recipients' ids. */
        public List<String> a() {
            return recipients;
        }
    }
}
