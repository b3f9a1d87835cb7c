// Stand-in for Firebase's RemoteMessage (Firebase can't be had here).
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final String from;
    private final Map<String, String> data;

    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = data;
    }

    /** The sender. */
    public String a() {
        return from;
    }

    /** The data payload. */
    public Map<String, String> b() {
        return data;
    }
}
