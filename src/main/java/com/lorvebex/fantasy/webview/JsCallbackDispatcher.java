/*
 * Turns a service response into a javascript: URL that calls lib.nativeApi.onSuccess or onFailure
 * with the callback id and payload. It then posts that URL to the host's handler for the WebView
 * to load.
 */
package com.lorvebex.fantasy.webview;

import android.util.Log;

import com.lorvebex.fantasy.webview.bridge.BridgeRequest;
import com.lorvebex.fantasy.webview.listener.RequestListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

//---------- callback
class JsCallbackDispatcher implements RequestListener {
    final WebViewHelper host;
    private Map<Integer, BridgeRequest> pendingRequests;
    JsCallbackDispatcher(WebViewHelper host) {
        this.host = host;
        pendingRequests = new HashMap<Integer, BridgeRequest>();
    }

    @Override
    public void onResult(BridgeRequest request, Map result) {
        // Expects the map produced by buildResponse: an integer resultCd, where 0 means success,
        // and a string result.
        boolean success = ((int) result.get("resultCd") == 0);
        StringBuilder js = new StringBuilder();
        js.append("javascript:");
        js.append("lib.nativeApi.");
        js.append(success ? "onSuccess" : "onFailure");
        js.append("(");
        js.append(toJsLiteral(String.valueOf(request.getCallbackId())));
        js.append(",");
        js.append(toJsLiteral((String) result.get("result")));
        js.append(");");

        Log.d(WebViewHelper.TAG, "callbackJs:" + js.toString());
        // Posted rather than loaded directly, so loadUrl runs on the handler's thread.
        this.host.handler.post(new ScriptRunnable(this, js));

        if (this.pendingRequests.containsKey(request.getCallbackId())) {
            this.pendingRequests.remove(request.getCallbackId());
        }
    }

    private static String toJsLiteral(String value) {
        if (value == null) {
            return "null";
        }
        return JSONObject.quote(value).replace("%", "\\u0025");
    }
}
