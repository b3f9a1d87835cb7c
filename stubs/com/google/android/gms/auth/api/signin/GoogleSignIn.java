// Stand-in for Google sign-in's GoogleSignIn (Google Play services can't be had here): the
// sign-in screen's returned Intent carries the account (extras id, id_token, email, expires_in
// in seconds), or a status_code when sign-in failed; the account is kept as the last one.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    /** The status code of a sign-in the user cancelled or that returned nothing. */
    public static final int SIGN_IN_CANCELLED = 12501;
    private static final long DEFAULT_EXPIRES_IN_SECONDS = 3600;
    private static GoogleSignInAccount lastAccount;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        // Kept only in memory; the real one survives an app restart.
        return lastAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            int statusCode = data == null ? SIGN_IN_CANCELLED : data.getIntExtra("status_code", SIGN_IN_CANCELLED);
            return Task.forException(new ApiException(statusCode));
        }
        long expiresIn = data.getLongExtra("expires_in", DEFAULT_EXPIRES_IN_SECONDS);
        lastAccount = new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("id_token"),
                data.getStringExtra("email"), System.currentTimeMillis() + expiresIn * 1000);
        return Task.forResult(lastAccount);
    }
}
