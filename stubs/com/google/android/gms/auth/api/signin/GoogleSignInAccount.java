// Stand-in for Google sign-in's GoogleSignInAccount (Google Play services can't be had here).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;
    private final String idToken;
    private final String email;
    private final long expiresAt;

    public GoogleSignInAccount(String id, String idToken, String email, long expiresAt) {
        this.id = id;
        this.idToken = idToken;
        this.email = email;
        this.expiresAt = expiresAt;
    }

    /** The account id. */
    public String a() {
        return id;
    }

    /** The id token. */
    public String b() {
        return idToken;
    }

    /** A printable description. */
    public String m() {
        return "GoogleSignInAccount " + id + " " + email;
    }

    /** Whether the sign-in has expired. */
    public boolean j() {
        return System.currentTimeMillis() >= expiresAt;
    }
}
