// Stands in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Messaging, served only as an AAR with
// Play services): the Android service Firebase calls with each message and each new token; both do nothing here.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    /**
     * Nothing delivers messages or tokens here, whereas Firebase calls these from its own intent
     * handling.
     */
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
