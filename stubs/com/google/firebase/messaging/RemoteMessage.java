/*
 * Stand-in for com.google.firebase.messaging.RemoteMessage, a push message: its data and
 * notification text.
 */
package com.google.firebase.messaging;

import java.util.Map;

/**
 * Built from a data map and a notification body here, unlike Firebase, whose message is built from
 * a Bundle.
 */
public class RemoteMessage {
    public static class Notification {
        private final String body;

        public Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }

    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = data;
        this.notification = notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }
}
