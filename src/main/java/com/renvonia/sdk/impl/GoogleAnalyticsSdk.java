/*
 * Forwards bridge events to Firebase Analytics. trackEvent reads "eventName" and "eventValues".
 * Purchase events are rebuilt into a Bundle holding a transaction id, a currency and a numeric
 * value, and all other events go through BridgeUtils.toBundle. init must run first; until then
 * trackEvent returns false and logs nothing.
 */
package com.renvonia.sdk.impl;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.renvonia.sdk.SDKClass;
import com.renvonia.sdk.util.BridgeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleAnalyticsSdk extends SDKClass {
    final String TAG = GoogleAnalyticsSdk.class.getSimpleName();
    private FirebaseAnalytics analytics = null;

    private void tracePurchaseEvent(JSONObject eventObj) {
        String eventName = eventObj.optString("eventName");
        JSONObject eventValue = eventObj.optJSONObject("eventValues");
        String currency = eventValue.optString("currency");
        String transactionID = eventValue.optString("transaction_id");
        String value = eventValue.optString("value");
        // Double.valueOf throws NumberFormatException when "value" is missing (optString gives "")
        // or not numeric; "9.99" gives 9.99.
        Double amount = Double.valueOf(value);
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.TRANSACTION_ID, transactionID);
        params.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        params.putDouble(FirebaseAnalytics.Param.VALUE, amount);
        analytics.logEvent(eventName, params);
    }

    @Override
    public void init(Context ctx) {
        super.init(ctx);
        analytics = FirebaseAnalytics.getInstance(ctx);
    }

    public boolean trackEvent(JSONObject params) throws JSONException {
        if (analytics == null)
            return false;

        // The null default means a missing name logs nothing, yet the method still returns true.
        String eventName = params.optString("eventName", null);
        JSONObject eventValue = params.optJSONObject("eventValues");

        if(eventName != null) {
            // Purchase params are re-read from the whole params object by tracePurchaseEvent, not
            // from eventValue.
            if(eventName.equals(FirebaseAnalytics.Event.PURCHASE)) {
                tracePurchaseEvent(params);
            } else {
                analytics.logEvent(eventName, BridgeUtils.toBundle(eventValue));
            }
        }
        return true;
    }
}
