/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessagingService, a push service: a plain
 * Service with the two callbacks subclasses override; no message ever arrives from outside.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
