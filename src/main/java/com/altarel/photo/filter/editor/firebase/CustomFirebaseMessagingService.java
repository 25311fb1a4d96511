/*
 * Turns incoming push messages that carry a non-empty notification body into a local notification,
 * and hands token refreshes to the push token manager. When a message arrives, its data payload is
 * copied key by key into extras of an intent that opens the application's main activity. That
 * intent is wrapped in a one-shot pending intent, and a notification showing the app name and the
 * body is posted. When a new token is issued, syncing is delegated with the application instance.
 */
package com.altarel.photo.filter.editor.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.altarel.photo.filter.editor.application.BaseApplication;

import app.push.PushTokenManager;
import com.altarel.photo.filter.editor.R;

import java.util.Map;
import java.util.Set;

/**
 * The custom {@link com.google.firebase.messaging.FirebaseMessagingService} implementation
 */
public class CustomFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Event handler when a message is received
     *
     * @param remoteMessage the remote message details
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        super.onMessageReceived(remoteMessage);

        // Show a notification only if the notification text is available
        if (remoteMessage != null &&
                remoteMessage.getNotification() != null &&
                !TextUtils.isEmpty(remoteMessage.getNotification().getBody())) {

            // The target activity class comes from the application object; with CLEAR_TOP, an
            // instance already in the task is brought forward and the screens above it are closed.
            Intent intent = new Intent(this, BaseApplication.getInstance().getMainActivityClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            Map<String, String> payload = remoteMessage.getData();
            if (payload != null) {
                Set<Map.Entry<String, String>> extras = payload.entrySet();

                if (extras != null) {
                    // Each data entry becomes a string extra under its own key, so a payload of
                    // screen=promo reaches the activity as the extra screen with value promo.
                    for (Map.Entry<String, String> entry : extras) {
                        intent.putExtra(entry.getKey(), entry.getValue());
                    }
                }
            }

            // The same request code is used for every message, so FLAG_UPDATE_CURRENT replaces the
            // extras of a still-pending intent with this message's data, and FLAG_ONE_SHOT lets it
            // fire only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 1410 /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setColor(getResources().getColor(R.color.notification_color))
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText(remoteMessage.getNotification().getBody())
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(remoteMessage.getNotification().getBody()))
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting under a fixed id replaces the previous notification instead of adding
            // another, so only the latest message stays visible.
            notificationManager.notify(1410 /* ID of notification */, notificationBuilder.build());
        }
    }

    /**
     * Event handler when a new token is retrieved
     *
     * @param refreshedToken the token
     */
    @Override
    public void onNewToken(String refreshedToken) {

        super.onNewToken(refreshedToken);

        PushTokenManager.getInstance().syncToken(BaseApplication.getInstance(), false);
    }
}
