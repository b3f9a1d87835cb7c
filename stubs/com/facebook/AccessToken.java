// Stand-in for the Facebook SDK's AccessToken (the Facebook SDK can't be had here): the token
// of the last successful login, kept in memory.
package com.facebook;

public class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;
    private final long expiresAt;

    public AccessToken(String token, String userId, long expiresAt) {
        this.token = token;
        this.userId = userId;
        this.expiresAt = expiresAt;
    }

    /** The current token, or null. */
    public static AccessToken a() {
        return current;
    }

    /**
     * Kept only in memory; the Facebook SDK also stores it.
     */
    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    /** The token text. */
    public String d() {
        return token;
    }

    /** The user id. */
    public String m() {
        return userId;
    }

    /** Whether the token has expired. */
    public boolean n() {
        return System.currentTimeMillis() >= expiresAt;
    }
}
