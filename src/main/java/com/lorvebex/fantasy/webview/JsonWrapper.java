/*
 * Wraps an org.json JSONObject and logs JSON errors instead of throwing them. Only the String
 * constructor can leave the object null, on empty input or a parse error. getString handles a null
 * object, but put and toString need a non-null one.
 */
package com.lorvebex.fantasy.webview;

import android.util.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json对象
 */
public class JsonWrapper {
    private JSONObject json = null;
    public JsonWrapper() {
        json = new JSONObject();
    }

    public JsonWrapper(String str) {
        try {
            if (StringUtils.isEmpty(str)) {
                return;
            }
            json = new JSONObject(str);
        } catch (JSONException e) {
            Log.e("JSON", "JSON 解析异常-->" + str, e);
        }
    }

    public JsonWrapper(Map data){
        json = JsonWrapper.toJsonObject(data);
    }

    public static JSONObject toJsonObject(Map data){
        JSONObject obj = new JSONObject(data);
        return obj;
    }

    public String getString(String key) {
        String val = null;
        try {
            if (json == null) {
                return null;
            }

            if (!json.has(key)) {
                return null;
            }
            val = json.getString(key);
            // An empty string is returned as null, the same as a missing key or a parse error.
            if ("".equals(val)) {
                val = null;
            }
        } catch (JSONException e) {
            Log.e("JSON", "JSON 解析异常-->" + key, e);
        }

        return val;
    }

    public JSONObject getJson(){return json;}

    public void put(String key, Object value){
        try {
            json.put(key, value);
        } catch (JSONException e) {
            Log.e("JSON", e.getMessage(), e);
        }
    }

    @Override
    public String toString(){
        return this.json.toString();
    }
}
