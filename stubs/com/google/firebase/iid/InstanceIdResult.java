// Stand-in for Firebase's InstanceIdResult (Firebase can't be had here).
package com.google.firebase.iid;

public class InstanceIdResult {
    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    /** The push token. */
    public String a() {
        return token;
    }
}
