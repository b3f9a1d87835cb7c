/*
 * Forwards Firebase messaging callbacks to the PushManager singleton and keeps no state of its
 * own. onMessageReceived logs each message, and only when the collection from remoteMessage.b() is
 * non-empty does it log that collection and pass it to handleMessageData. The override b(String)
 * logs each new token and routes it through sendTokenToServer to updateToken.
 */
package com.renvonia.sdk.fcm;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renvonia.sdk.PushManager;

public class MessagingService extends FirebaseMessagingService {
    public MessagingService() {

    }

    private void sendTokenToServer(String token) {
        PushManager.getInstance().updateToken(token);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d(MessagingService.class.getSimpleName(), "From: " + remoteMessage.a());

        // Check if message contains a data payload.
        if (remoteMessage.b().size() > 0) {
            Log.d(MessagingService.class.getSimpleName(), "Message data payload: " + remoteMessage.b());
            PushManager.getInstance().handleMessageData(remoteMessage.b());
        }
    }

    // Called with a refreshed push token.
    @Override
    public void b(String token) {
        super.b(token);
        Log.d(MessagingService.class.getSimpleName(), "Refreshed token: " + token);

        sendTokenToServer(token);
    }
}
