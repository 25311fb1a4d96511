/*
 * Shows reminder notifications that point the user at one editor tool at a time, triggered by an
 * AlarmManager broadcast to this receiver. Each broadcast picks the lowest tool index not yet
 * recorded in PREFF_USED_TOOLS. It then builds a notification whose tap opens LightxActivity with
 * that tool's URL, records the index and increments a show count. After the first and second shows
 * it calls scheduleNextAlarm, which targets 18:00 two or three days ahead. After the third show,
 * or once every index is used, the alarm with request code 9998 is cancelled.
 */
package com.altarel.photo.filter.editor.util;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.LightxActivity;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.managers.PrefsHelper;

import java.util.Calendar;

public class LightxNotificationReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        showNotification(context);
    }

    public void showNotification(Context context)
    {
        int toolIndex = getUnusedToolIndex();
        if (toolIndex >= 0)
        {
            long lastShownTime = PrefsHelper.getLongPref(context, "PREFF_LAST_NOTIF_SHOWN", -1L);
            // At most one notification per 40 000 ms; the default of -1 lets the first call
            // through. If the last one was shown at t, a broadcast at t+30 s returns here and one
            // at t+45 s proceeds.
            if (System.currentTimeMillis() < lastShownTime + 40000L)
            {
                return;
            }

            // Index 6 has a URL but no message, so it is recorded as used and skipped by the check
            // below.
            String message = getNotificationMessage(context, toolIndex);
            String url = getNotificationUrl(toolIndex);
            // Indexes without a message or URL are marked used and stop here, before the count
            // changes.
            if (TextUtils.isEmpty(message) || TextUtils.isEmpty(url))
            {
                recordUsedTool(toolIndex);
                return;
            }

            Intent resultIntent = new Intent(context, LightxActivity.class);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // setFlags replaces the CLEAR_TOP flag added just above, so the intent ends with
            // exactly SINGLE_TOP and CLEAR_TOP.
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent
                    .FLAG_ACTIVITY_CLEAR_TOP);
            resultIntent.setAction(Intent.ACTION_VIEW);
            // The tool URL travels as the intent data, together with ACTION_VIEW.
            resultIntent.setData(Uri.parse(url));
            resultIntent.putExtra("message", "Select Image to edit");

            // Request code 1410 matches the notification id, and FLAG_ONE_SHOT allows the tap
            // intent to be sent only once.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context,
                    1410, resultIntent, PendingIntent.FLAG_ONE_SHOT);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.app_logo_notify)
                    .setColor(context.getResources().getColor(R.color.colorAccent))
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(message)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(message))
                    .setAutoCancel(true)
                    .setContentIntent(resultPendingIntent);
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Reusing id 1410 replaces any earlier reminder still showing instead of adding a
            // second one.
            notificationManager.notify(1410, notificationBuilder.build());

            PrefsHelper.putLongPref(context, "PREFF_LAST_NOTIF_SHOWN", System.currentTimeMillis());

            // Number of reminders shown so far. The show that brings it to 3 cancels the alarm
            // instead of scheduling another.
            int showCount = PrefsHelper.getIntPref(context, "PREFF_NOTIF_SHOWN_COUNT", 0);
            showCount++;
            PrefsHelper.putIntPref(context, "PREFF_NOTIF_SHOWN_COUNT", showCount);
            recordUsedTool(toolIndex);
            if (showCount < 3)
            {
                scheduleNextAlarm(showCount);
                PrefsHelper.putBooleanPref(PhotoApplication.getInstance2(), "PREFF_SCHEDULE_ALARM", true);
            }
            else
            {
                cancelNotificationAlarm();
            }
        }
        else
        {
            cancelNotificationAlarm();
        }
    }

    /**
     * Rebuilds a PendingIntent with the same target class and request code 9998 as
     * scheduleNextAlarm, which lets AlarmManager match it to the armed alarm and cancel that
     * alarm. Any exception is swallowed.
     */
    private static void cancelNotificationAlarm()
    {
        try
        {
            Intent facebookInterstitialAlarmIntent = new Intent(PhotoApplication.getInstance2(), LightxNotificationReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(PhotoApplication.getInstance2(), 9998, facebookInterstitialAlarmIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarmManager = (AlarmManager) PhotoApplication.getInstance2().getSystemService(Context.ALARM_SERVICE);

            alarmManager.cancel(pendingIntent);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Arms a repeating alarm for this receiver. It returns at once when PREFF_SCHEDULE_ALARM is
     * false (an unset value counts as true) and sets the flag to false when it finishes. A second
     * call therefore does nothing until something sets the flag back to true. Any existing alarm
     * is cancelled first.
     */
    public static void scheduleNextAlarm(int showCount)
    {
        if(!PrefsHelper.getBooleanPref(PhotoApplication.getInstance2(), "PREFF_SCHEDULE_ALARM", true))
        {
            return;
        }

        cancelNotificationAlarm();
        Calendar instance = Calendar.getInstance();
        int days;
        // Days ahead of today: a count of 1 gives 2, a count of 2 gives 3, and anything else gives
        // 1. Called with 1 on a Monday at 10:00, the first firing is Wednesday at 18:00:00.
        if (showCount == 1)
        {
            days = 2;
        }
        else if (showCount == 2)
        {
            days = 3;
        }
        else
        {
            days = 1;
        }
        instance.add(Calendar.DAY_OF_MONTH, days);
        instance.set(Calendar.HOUR_OF_DAY, 18);
        instance.set(Calendar.MINUTE, 0);
        instance.set(Calendar.SECOND, 0);

        Intent intent = new Intent(PhotoApplication.getInstance2(), LightxNotificationReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(PhotoApplication.getInstance2(), 9998, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) PhotoApplication.getInstance2().getSystemService(Context.ALARM_SERVICE);
        // 60 * 30 * 1000 = 1 800 000 ms, so after the first firing the broadcast repeats every
        // thirty minutes until it is cancelled.
        long aMinute = 60 * 30 * 1000;

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, instance.getTimeInMillis(),
                aMinute, pendingIntent);
        PrefsHelper.putBooleanPref(PhotoApplication.getInstance2(), "PREFF_SCHEDULE_ALARM", false);
    }

    /**
     * Appends to a comma-separated list, so "0,1" becomes "0,1,3", and an index already present is
     * added again.
     */
    public static void recordUsedTool(int toolIndex)
    {
        String usedTools = PrefsHelper.getStringPref(PhotoApplication.getInstance2(), "PREFF_USED_TOOLS");
        if (TextUtils.isEmpty(usedTools))
        {
            usedTools = "" + toolIndex;
        }
        else
        {
            usedTools += "," + toolIndex;
        }
        PrefsHelper.putStringPref(PhotoApplication.getInstance2(), "PREFF_USED_TOOLS", usedTools);
    }

    /**
     * Returns the lowest index from 0 to 6 missing from the used list, or -1 once all seven
     * appear. It matches by substring, which works because each index is a single digit: "0,1,3"
     * yields 2.
     */
    public int getUnusedToolIndex()
    {
        String usedTools = PrefsHelper.getStringPref(PhotoApplication.getInstance2(), "PREFF_USED_TOOLS");
        if (TextUtils.isEmpty(usedTools))
        {
            return 0;
        }

        if (!usedTools.contains("0"))
        {
            return 0;
        }

        if (!usedTools.contains("1"))
        {
            return 1;
        }

        if (!usedTools.contains("2"))
        {
            return 2;
        }

        if (!usedTools.contains("3"))
        {
            return 3;
        }

        if (!usedTools.contains("4"))
        {
            return 4;
        }

        if (!usedTools.contains("5"))
        {
            return 5;
        }
        if (!usedTools.contains("6"))
        {
            return 6;
        }
        return -1;
    }

    /**
     * Gives messages for indexes 0 to 5. Index 6 and any other value give null, which
     * showNotification treats as a skip.
     */
    public String getNotificationMessage(Context context, int toolIndex)
    {
        if(toolIndex == 0)
        {
            return context.getResources().getString(R.string.notif_message_backdrop);
        }
        else if(toolIndex == 1)
        {
            return context.getResources().getString(R.string.notif_message_cutout);
        }
        else if(toolIndex == 3)
        {
            return context.getResources().getString(R.string.notif_message_splash);
        }
        else if(toolIndex == 4)
        {
            return context.getResources().getString(R.string.notif_message_sticker);
        }
        else if(toolIndex == 2)
        {
            return context.getResources().getString(R.string.notif_message_selfie);
        }
        else if(toolIndex == 5)
        {
            return context.getResources().getString(R.string.notif_message_frames);
        }

        return null;
    }

    /**
     * Gives URLs for indexes 0 to 6; any other index gives null.
     */
    private static String getNotificationUrl(int toolIndex)
    {
        if (toolIndex == 0)
        {
            return "http://photoeditor.example/backdrop";
        }
        if (toolIndex == 1)
        {
            return "http://photoeditor.example/cutout";
        }
        if (toolIndex == 3)
        {
            return "http://photoeditor.example/splash";
        }
        if (toolIndex == 4)
        {
            return "http://photoeditor.example/stickers";
        }
        if (toolIndex == 6)
        {
            return "http://photoeditor.example/eraser";
        }
        if (toolIndex == 2)
        {
            return "http://photoeditor.example/selfie";
        }
        if (toolIndex == 5)
        {
            return "http://photoeditor.example/frame";
        }

        return null;
    }
}
