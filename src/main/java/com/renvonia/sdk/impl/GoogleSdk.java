/*
 * Google sign-in bridge. init builds a shared sign-in client, and login records the callback name
 * and key. login then either answers at once from the last signed-in account or launches the
 * sign-in activity, whose result comes back through onActivityResult. Success sends
 * {"access_token", "openid"} through BridgeUtils.sendCallback, and an ApiException sends {"code":
 * -1, "err"}. The callback fields are overwritten by each login call, so the result goes to the
 * most recent caller.
 */
package com.renvonia.sdk.impl;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.renvonia.sdk.SDKClass;
import com.renvonia.sdk.util.BridgeUtils;
import com.renvonia.sdk.util.SdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSdk extends SDKClass {
    final String TAG = "GoogleSdk";
    private boolean enabled = true;
    private String cbKey;
    private String callbackName;
    /**
     * Static, so it is generated once per class load and stays the same for the whole process;
     * onActivityResult matches on it to pick out its own result.
     */
    private static int requestCode = SdkConfig.generateRequestCode();
    /**
     * Static and replaced by each init call, so all instances use the client built last.
     */
    private static GoogleSignInClient signInClient;

    private void onLoginResp(GoogleSignInAccount acct) {
        Log.d(TAG, acct.m());
        String accessToken = acct.b();
        String openId = acct.a();

        // Both values are copied from the account into a JSON string for the web-side callback.
        JSONObject data = new JSONObject();
        try {
            data.put("access_token", accessToken);
            data.put("openid", openId);
            BridgeUtils.sendCallback(callbackName, cbKey, data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void init(Context ctx) {
        super.init(ctx);

        String clientId = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";

        // An empty id disables the SDK; login then returns false without reading params.
        if (clientId.isEmpty()) {
            enabled = false;
            return;
        }

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.f)
                .a(clientId)
                .b()
                .build();
        signInClient = GoogleSignIn.getClient(ctx, gso);
    }

    public boolean login(JSONObject params) throws JSONException {
        if (!enabled)
            return false;

        // getString throws JSONException if either key is missing; it propagates before any
        // sign-in starts, and the previous callback fields stay in place.
        cbKey = params.getString("cbkey");
        callbackName = params.getString("callback");

        // Check for existing Google Sign In account, if the user is already signed in
        // the GoogleSignInAccount will be non-null.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getContext());

        // A null account, or one for which j() is true, goes through the sign-in activity; the
        // answer then arrives asynchronously in onActivityResult.
        if (account == null || account.j()) {
            Intent signInIntent = signInClient.getSignInIntent();
            getActivity().startActivityForResult(signInIntent, requestCode);
        } else {
            Log.d(TAG, "get last signed in account");
            onLoginResp(account);
        }
        return true;
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Results for other request codes are ignored, so several SDKs can receive the same
        // activity result.
        if (reqCode == requestCode) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                // An account that fails this check only logs a warning, and the caller receives no
                // callback.
                if (account != null && !account.j()) {
                    onLoginResp(account);
                } else {
                    Log.w(TAG, "signInResult: null account or expired");
                }
            } catch (ApiException e) {
                Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
                e.printStackTrace();

                JSONObject err = new JSONObject();
                try {
                    err.put("code", -1);
                    // A status code of 7, for example, gives "Login failed (7)".
                    err.put("err", String.format("Login failed (%d)", e.getStatusCode()));
                    BridgeUtils.sendCallback(callbackName, cbKey, err.toString());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
}
