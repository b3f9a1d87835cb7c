package com.lorvebex.fantasy.webview.bridge;

import com.lorvebex.fantasy.webview.JsonWrapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bridge call from the page: the prompt message, a JSON object with module, service, action,
 * method, params (an object), data and callbackId. A message that is not JSON has no module.
 */
public class BridgeRequest {
    private JSONObject message;
    private JsonWrapper params;

    public BridgeRequest(String message) {
        try {
            // Text that is not JSON becomes an empty object, so every getter then returns its
            // fallback.
            this.message = new JSONObject(message);
        } catch (JSONException e) {
            this.message = new JSONObject();
        }
        // A params value that is not a JSON object counts as absent.
        JSONObject paramsJson = this.message.optJSONObject("params");
        params = new JsonWrapper(paramsJson == null ? null : paramsJson.toString());
    }

    public String getModule() {
        // Absent keys give null rather than "", and the other string getters do the same.
        return message.optString("module", null);
    }

    public String getService() {
        return message.optString("service", null);
    }

    public String getAction() {
        return message.optString("action", null);
    }

    public String getMethod() {
        return message.optString("method", null);
    }

    public JsonWrapper getParams() {
        return params;
    }

    public String getData() {
        return message.optString("data", null);
    }

    public int getCallbackId() {
        // A missing or non-numeric callbackId reads as 0.
        return message.optInt("callbackId");
    }
}
