/*
 * startShare saves the params' callback and cbkey, and handleResult then reports code 0 for
 * RESULT_OK or -1 otherwise to them. A second share before the result overwrites the saved pair.
 */
package com.renvonia.sdk.util;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

/**
 * System share of the params' text and url, started for a result that answers the params'
 * callback.
 */
public class ShareHelper {
    private String callbackName;
    private String callbackKey;

    public void startShare(Activity activity, JSONObject params, String title, int requestCode) {
        callbackName = params.optString("callback");
        callbackKey = params.optString("cbkey");

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        // optString gives "" for a missing key, and the trim removes the joining space. With text
        // "Hi" and no url, the extra is just "Hi".
        send.putExtra(Intent.EXTRA_TEXT, (params.optString("text") + " " + params.optString("url")).trim());
        activity.startActivityForResult(Intent.createChooser(send, title), requestCode);
    }

    public void handleResult(int requestCode, int resultCode, Intent data) {
        BridgeUtils.invokeCallback(callbackName, callbackKey,
                BridgeUtils.buildResult(resultCode == Activity.RESULT_OK ? 0 : -1));
    }
}
