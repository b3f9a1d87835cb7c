// Stand-in for the Facebook SDK's GraphRequest (the Facebook SDK can't be had here): no Graph
// server is reached; the request is logged with its parameters and answers with no friends.
package com.facebook;

import android.os.Bundle;
import android.util.Log;

import org.json.JSONArray;

public class GraphRequest {
    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String path;
    private final GraphJSONArrayCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String path, GraphJSONArrayCallback callback) {
        this.accessToken = accessToken;
        this.path = path;
        this.callback = callback;
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Runs the request. */
    public void j() {
        StringBuilder query = new StringBuilder(path);
        for (String key : parameters.keySet()) {
            query.append(query.indexOf("?") < 0 ? "?" : "&").append(key).append('=').append(parameters.get(key));
        }
        Log.i("GraphRequest", "GET " + query + (accessToken == null ? " (no token)" : ""));
        // Answers at once with no friends; the Facebook SDK sends the request.
        callback.onCompleted(new JSONArray(), new GraphResponse());
    }
}
