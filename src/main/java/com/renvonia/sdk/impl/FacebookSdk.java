/*
 * Exposes Facebook login, friend requests, game requests, sharing and event logging as methods
 * that take a JSON object and answer through BridgeUtils callbacks named by its "callback" and
 * "cbkey" values. init must run first: it builds the one CallbackManager that LoginManager and
 * every share and game-request dialog register with. onActivityResult feeds activity results into
 * that manager so those callbacks fire. Login keeps its callback in fields until one reply is
 * sent, while invitations and shares capture their callback values in final locals. Replies use
 * BridgeUtils.buildResult with 0 for success, -1 for cancel and -2 for error.
 */
package com.renvonia.sdk.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.renvonia.sdk.SDKClass;
import com.renvonia.sdk.util.BridgeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookSdk extends SDKClass {
    /**
     * Created in init and shared by the login callback and every dialog; onActivityResult
     * dereferences it, so init must come before any activity result is forwarded.
     */
    private CallbackManager callbackManager;
    /**
     * Created by the first invite or sendInvitation call and then reused; each of those calls
     * registers a fresh callback on it before showing a request.
     */
    private GameRequestDialog inviteDialog = null;
    private AppEventsLogger eventLogger = null;
    private Context context = null;

    /**
     * Set by login; a non-null callbackName means a login reply is still owed, and each reply path
     * sets it back to null so only one reply is sent. callbackKey is never cleared and is
     * overwritten by the next login.
     */
    private String callbackName;
    private String callbackKey;

    private static String REGISTRATION_EVENT = "af_complete_registration";
    /**
     * trackEvent compares eventName against this value and reports a match as fb_mobile_purchase
     * with its revenue, not under its own name.
     */
    private static String PURCHASE_EVENT = "af_purchase";

    @Override
    public void init(Context context) {
        super.init(context);
        this.context = context;
        callbackManager = CallbackManager.Factory.create();
        eventLogger = AppEventsLogger.a(this.context);
        // Registered once here, so every login dialog ends in this callback, including the ones
        // opened by share and sendInvitation when no token exists.
        LoginManager.getInstance().registerCallback( callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess( LoginResult result ) {
                AccessToken token = result.a();
                final String accessToken = token.d();
                final String openid = token.m();

                Log.d("FACEBOOK", "Login successful");
                // Only a login() call leaves callbackName set, so logins opened by share or
                // sendInvitation finish without sending any reply.
                if( callbackName != null ) {
                    try {
                        JSONObject reply = new JSONObject();
                        reply.put("access_token", accessToken);
                        reply.put("openid", openid);

                        Log.d("FACEBOOK", "登录成功" + reply.toString());
                        cbkLogin(reply.toString());
                    }
                    catch( Exception ex ) {

                    }
                    callbackName = null;
                }
            }

            @Override
            public void onCancel() {
                Log.d("FACEBOOK", "CANCEL");
                // A cancelled or failed login answers -1 or -2, once, like the share dialogs.
                if( callbackName != null ) {
                    cbkLogin(BridgeUtils.buildResult(-1));
                    callbackName = null;
                }
            }

            @Override
            public void onError( FacebookException err ) {
                Log.d("FACEBOOK", "ERROR:" + err.toString());
                if( callbackName != null ) {
                    cbkLogin(BridgeUtils.buildResult(-2));
                    callbackName = null;
                }
            }
        } );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host activity must forward its results here; without this, the login, share and
        // game-request callbacks registered on callbackManager are never delivered.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void cbkLogin(String json) {
        // Reads callbackName and callbackKey at call time, which is why the login callbacks call
        // this before clearing callbackName; the reply goes out after a 1000 ms delay.
        BridgeUtils.invokeCallbackDelayed(callbackName, callbackKey, json, 1000L);
    }

    /**
     * Throws JSONException when "cbkey" or "callback" is absent, before any login is attempted.
     * With no cached token, or an expired one, the login dialog opens and the reply comes from the
     * init callback; with a valid token the reply is sent at once.
     */
    public boolean login(final JSONObject json) throws JSONException{
        callbackKey = json.getString("cbkey");
        callbackName = json.getString("callback");

        // A value of 1 runs LoginManager.getInstance().e() before the cached token is read; an
        // absent key defaults to 0 and skips that call.
        int isLogout = json.optInt("logout", 0);
        if (isLogout == 1) {
            LoginManager.getInstance().e();
        }

        AccessToken accessToken = AccessToken.a();
        // An expired token opens the login dialog again, as a missing one does.
        if (accessToken == null || accessToken.n()) {
            // Returns true at once with callbackName still set; the reply comes later from the
            // callback registered in init: the token JSON on success, -1 on cancel, -2 on error.
            LoginManager.getInstance().a(getActivity(), Arrays.asList("public_profile"));
            return true;
        }

        final String token = accessToken.d();
        final String openid = accessToken.m();
        try {
            JSONObject reply = new JSONObject();
            reply.put("access_token", token);
            reply.put("openid", openid);

            Log.d("FACEBOOK", "登录成功" + reply.toString());
            // Unlike cbkLogin, this cached-token reply is sent without the 1000 ms delay.
            BridgeUtils.invokeCallback(callbackName, callbackKey, reply.toString());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // Answered here, so a later login started by share or invite does not answer it again.
        callbackName = null;

        return true;
    }

    public boolean getFriendList( final JSONObject json) {



        GraphRequest req = GraphRequest.newMyFriendsRequest(AccessToken.a(), new GraphRequest.GraphJSONArrayCallback() {

            @Override
            public void onCompleted(JSONArray jsonArray, GraphResponse response) {
            }
        });

        // The limit value asks for up to 500 friends in one page, and fields restricts each entry
        // to id, name and picture.
        Bundle param = new Bundle();
        param.putString("limit", "500");
        param.putString("fields", "id,name,picture");

        req.setParameters(param);
        req.j();

        return true;
    }

    /**
     * Invitations take two requests on the same inviteDialog. This one opens a request with no
     * recipients, and its success hands the chosen ids to sendInvitation, which opens a second
     * request addressed to them and answers the caller. A cancel or error at this first step is
     * only logged, so the caller gets no reply.
     */
    public boolean invite( final JSONObject json ) {
        if (this.inviteDialog == null) {
            this.inviteDialog = new GameRequestDialog(getActivity());
        }

        this.inviteDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                List<String> ids = result.a();
                sendInvitation(ids, json);
            }

            @Override
            public void onCancel() {
                Log.d("Facebook", "select friend canceled");
            }

            @Override
            public void onError(FacebookException error) {
                error.printStackTrace();
            }
        });

        String title = null;
        String content = null;
        // If "title" is missing, both title and content stay null; if only "content" is missing,
        // just content does. Either way the exception is printed and the dialog still opens.
        try {
            title  = json.getString("title");
            content = json.getString("content");

        }catch (JSONException e) {
            e.printStackTrace();
        }

        GameRequestContent requestContent = new GameRequestContent.Builder()
                .c(title)
                .a(content)
                .a();

        inviteDialog.b(requestContent);
        return true;
    }

    /**
     * Keys are read in the order cbkey, callback, title, content, url, pic, and the first missing
     * one stops the rest. With "cbkey" absent all stay null; with only "url" absent, cbkey,
     * callback, title and content are set and pic stays null.
     */
    private void sendInvitation( List<String> ids, final JSONObject json) {

        String title = null;
        String content = null;
        String cbkey = null;
        String cbk = null;

        String url = null;
        String pic = null;
        try {
            cbkey = json.getString("cbkey");
            cbk = json.getString("callback");
            title  = json.getString("title");
            content = json.getString("content");
            url = json.getString("url");
            if (!json.isNull("pic")) {
                pic = json.getString("pic");
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }

        // Without a cached token a login dialog is opened, but the request below is still built
        // and shown without waiting for it.
        if ( AccessToken.a() == null) {
            LoginManager.getInstance().a(getActivity(), Arrays.asList("public_profile"));
        }

        // The anonymous callback needs final captures; cbk and cbkey are assigned inside the try,
        // so they are not effectively final and are copied here.
        final String callback = cbk;
        final String cbkeyCopy = cbkey;

        GameRequestContent requestContent = new GameRequestContent.Builder()
                .c(title)
                .a(content)
                .a(ids)
                .b("")
                .a();

        if(null == this.inviteDialog) {
            this.inviteDialog = new GameRequestDialog(getActivity());
        }
        // The invite caller's reply is sent from here, at once and with no delay: 0 when the
        // addressed request succeeds, -1 on cancel, -2 on error.
        this.inviteDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                BridgeUtils.invokeCallback(callback, cbkeyCopy, BridgeUtils.buildResult(0));
            }

            @Override
            public void onCancel() {
                BridgeUtils.invokeCallback(callback, cbkeyCopy, BridgeUtils.buildResult(-1));
            }

            @Override
            public void onError(FacebookException error) {
                BridgeUtils.invokeCallback(callback, cbkeyCopy, BridgeUtils.buildResult(-2));
            }
        });

        this.inviteDialog.b(requestContent);
    }

    /**
     * Missing keys read as empty strings and 0, so an absent "type" selects the link share; only
     * type 2 selects the image share, which reads "pic" as a local file path.
     */
    public boolean share( final JSONObject json ) {
        final String cbkey = json.optString("cbkey");
        final String callback = json.optString("callback");

        final String title = json.optString( "title" );
        final String content = json.optString("content");
        final int platform = json.optInt("platform");
        final String url = json.optString("url");
        final String pic = json.optString( "pic" );
        final int type = json.optInt("type");// 2: image share, otherwise link share

        // As in sendInvitation, a missing token opens the login dialog while the share carries on
        // at once.
        if ( AccessToken.a() == null) {
            LoginManager.getInstance().a(getActivity(), Arrays.asList("public_profile"));
        }

        if (type == 2) {
            shareImage(pic, content, title, cbkey, callback);
        } else {
            shareText(title, content, url, cbkey, callback);
        }

        return true;
    }

    public void shareImage(String localPath, String content, String title, String cbkey, String callback) {
        Log.d( "FACEBOOK", "shareImage:" + localPath + "," + content + "," + title );

        // When the share dialog cannot show photo content, the method returns without sending any
        // reply to the caller.
        boolean canShowDialog = ShareDialog.canShow( SharePhotoContent.class );
        if( !canShowDialog ) {
            Log.w( "FACEBOOK", "Cannot share with image");
            return;
        }

        FileInputStream fis = null;
        Bitmap bitmap = null;
        try {
            File pic = new File(localPath);
            fis = new FileInputStream(pic);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            // A missing or unreadable file leaves bitmap null, and the share then answers -2.
            bitmap = BitmapFactory.decodeStream(fis, null, options);
            fis.close();
        }
        catch( IOException ex ) {
            ex.printStackTrace();
        }
        if (bitmap == null) {
            BridgeUtils.invokeCallback(callback, cbkey, BridgeUtils.buildResult(-2));
            return;
        }

        SharePhoto photo = new SharePhoto.Builder().setBitmap( bitmap ).c();
        SharePhotoContent photoContent = new SharePhotoContent.Builder().addPhoto( photo ).a();

        // Each share builds its own dialog and callback, capturing this call's callback and cbkey,
        // so each share answers its own caller.
        ShareDialog dialog = new ShareDialog( getActivity() );
        dialog.registerCallback( callbackManager, new FacebookCallback<Sharer.Result>(){

            @Override
            public void onCancel() {
                BridgeUtils.invokeCallback(callback, cbkey, BridgeUtils.buildResult(-1));
            }

            @Override
            public void onError(FacebookException error) {
                BridgeUtils.invokeCallback(callback, cbkey, BridgeUtils.buildResult(-2));
            }

            @Override
            public void onSuccess(Sharer.Result result) {
                BridgeUtils.invokeCallback(callback, cbkey, BridgeUtils.buildResult(0));
            }
        } );
        dialog.b( photoContent );
    }

    public void shareText( String title, String content, String url, String cbkey, String callback ) {
        Log.d("FACEBOOK", "shareText:" + title + "|" + content + "|" + url);

        // As in shareImage, when link content cannot be shown the method returns with no reply.
        boolean canShowDialog = ShareDialog.canShow( ShareLinkContent.class );
        if( !canShowDialog ) {
            Log.w( "FACEBOOK", "Cannot share with link");
            return;
        }

        // The url is parsed with Uri.parse as the shared link, and the title value becomes the
        // post's hashtag.
        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .a(Uri.parse(url))
                .f(content)
                .setShareHashtag(new ShareHashtag.Builder().setHashtag(title).a())
                .a();

        ShareDialog dialog = new ShareDialog( getActivity() );
        dialog.registerCallback( callbackManager, new FacebookCallback<Sharer.Result>(){

            @Override
            public void onCancel() {
                BridgeUtils.invokeCallback(callback, cbkey, BridgeUtils.buildResult(-1));
            }

            @Override
            public void onError(FacebookException error) {
                BridgeUtils.invokeCallback(callback, cbkey, BridgeUtils.buildResult(-2));
            }

            @Override
            public void onSuccess(Sharer.Result result) {
                BridgeUtils.invokeCallback(callback, cbkey, BridgeUtils.buildResult(0));
            }
        } );
        dialog.b( linkContent );
    }

    /**
     * A purchase event is logged as fb_mobile_purchase with af_revenue as its value. For example,
     * {"eventName":"af_purchase","eventValues":{"af_revenue":4.99}} logs 4.99, and absent
     * eventValues logs 0.0. Any other name is logged as given, with eventValues turned into a
     * Bundle. Exceptions are printed, and true is returned in every case.
     */
    public boolean trackEvent( JSONObject json ) {
        String event = json.optString( "eventName", null );
        JSONObject values = json.optJSONObject( "eventValues" );
        try {
            if( event.equals(PURCHASE_EVENT) ) {
                double amount = values == null ? 0.0 : values.optDouble("af_revenue", 0.0);
                eventLogger.logEvent("fb_mobile_purchase", amount, BridgeUtils.toBundle(values));
            }
            else if( event != null ) {
                eventLogger.logEvent( event, BridgeUtils.toBundle(values) );
            }
        }
        catch( Exception ex ) {
            ex.printStackTrace();
        }
        return true;
    }
}
