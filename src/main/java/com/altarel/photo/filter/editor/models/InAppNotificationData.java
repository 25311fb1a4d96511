/*
 * Gson model for in-app notifications. The body holds a list of InAppNotification entries. Each
 * entry has a type, a date range, a view type, header text and a list of NotificationItem
 * contents. The count and presence checks treat a missing body or list the same as an empty one.
 * That makes them the null-safe way to test for content before walking
 * getNotificationBody().getItems().
 */
package com.altarel.photo.filter.editor.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class InAppNotificationData extends Base {

    @SerializedName("body")
    public InAppNotificationBody body;

    public InAppNotificationBody getNotificationBody() {
        return body;
    }

    /**
     * Returns 0 when either the body or its list is missing, and otherwise the size of the list.
     */
    public int getNotificationCount() {
        if (body != null && body.inappNotifications != null) {
            return body.inappNotifications.size();
        }
        return 0;
    }

    /**
     * Gives the same answer as getNotificationCount() > 0 and applies the same null checks.
     */
    public boolean hasNotifications() {
        if (body != null && body.inappNotifications != null && body.inappNotifications.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Static nested class, so Gson can create items without an instance of the outer class.
     */
    public static class NotificationItem {
        @SerializedName("title")
        public String title;
        @SerializedName("poster")
        public String poster;
        @SerializedName("text")
        public String text;
        @SerializedName("contentType")
        public String contentType;
        @SerializedName("contentUrl")
        public String contentUrl;
        @SerializedName("deeplinkUrl")
        public String deeplinkUrl;
        @SerializedName("deeplinkMessage")
        public String deeplinkMessage;
        @SerializedName("queryParam")
        public String queryParam;
    }


    public class InAppNotification {
        @SerializedName("notificationType")
        public String notificationType;
        @SerializedName("operator")
        public String operator;
        /**
         * Both dates are raw numeric values from the JSON, and they are not converted or compared
         * here.
         */
        @SerializedName("startDate")
        public long startDate;
        @SerializedName("endDate")
        public long endDate;
        @SerializedName("version")
        public int version;
        @SerializedName("items")
        public ArrayList<NotificationItem> items;
        @SerializedName("viewType")
        public int viewType;
        @SerializedName("displayType")
        public int displayType;
        @SerializedName("headerText")
        public String headerText;
        @SerializedName("backgroundImage")
        public String backgroundImage;

        public String getHeaderText() {
            return headerText;
        }

        public ArrayList<NotificationItem> getItems() {
            return items;
        }

        public int getViewType() {
            return viewType;
        }
    }

    public class InAppNotificationBody{
        /**
         * Returns the raw list, which is null when the JSON had no "inappNotifications" key.
         */
        public ArrayList<InAppNotification> getItems() {
            return inappNotifications;
        }

        @SerializedName("inappNotifications")
        private ArrayList<InAppNotification> inappNotifications;
    }
}
