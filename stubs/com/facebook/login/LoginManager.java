// Stand-in for the Facebook SDK's LoginManager (the Facebook SDK can't be had here): starts the
// login screen for a result; a successful result (extras access_token, user_id and expires_in in
// seconds) becomes the current access token.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final int REQUEST_CODE = 0xfb01;
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    private static final long DEFAULT_EXPIRES_IN_SECONDS = 60L * 24 * 3600;
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, callback, new CallbackManager.ResultParser<LoginResult>() {
            @Override
            public LoginResult parse(Intent data) {
                long expiresIn = data.getLongExtra("expires_in", DEFAULT_EXPIRES_IN_SECONDS);
                AccessToken token = new AccessToken(data.getStringExtra("access_token"),
                        data.getStringExtra("user_id"), System.currentTimeMillis() + expiresIn * 1000);
                AccessToken.setCurrentAccessToken(token);
                return new LoginResult(token);
            }
        });
    }

    /** Logs out: the current token is cleared. */
    public void e() {
        // Only the token is cleared here; the SDK's logout also clears the current profile.
        AccessToken.setCurrentAccessToken(null);
    }

    /** Starts the login screen with the read permissions. */
    public void a(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
