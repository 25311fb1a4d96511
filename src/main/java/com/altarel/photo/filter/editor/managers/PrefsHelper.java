/*
 * Reads and writes typed values in one named SharedPreferences file, plus a per-day counter stored
 * as a string. Each method opens the file on first use into the static prefs field, using the
 * prefs_name string resource and private mode 0, and reuses it afterwards. The Context passed to
 * later calls therefore matters only for the first one. Writes go through commit, which is
 * synchronous, except in removeKey, which uses apply and returns before the change reaches disk.
 */
package com.altarel.photo.filter.editor.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.R;

import java.util.Calendar;

public class PrefsHelper {
    /**
     * Shared by every method and null until the first call of any of them.
     */
    private static SharedPreferences prefs;

    /**
     * Takes its Context from BaseApplication rather than from a parameter, so the application
     * instance must already exist.
     */
    public static void removeKey(String key) {
        Context context = BaseApplication.getInstance();
        if (prefs == null) {
            prefs = context.getSharedPreferences(context.getResources().getString(R.string.prefs_name), 0);
        }
        SharedPreferences sharedPreferences = prefs;
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.remove(key);
            edit.apply();
        }
    }

    /**
     * Each getter returns its default when the key is missing. A key stored with a different type
     * makes SharedPreferences throw ClassCastException.
     */
    public static boolean getBooleanPref(Context context, String key, boolean defaultValue) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(context.getResources().getString(R.string.prefs_name), 0);
        }
        SharedPreferences sharedPreferences = prefs;
        if (sharedPreferences != null) {
            return sharedPreferences.getBoolean(key, defaultValue);
        }
        return defaultValue;
    }

    /**
     * Calendar fields 5, 2 and 1 are the day of month, the month and the year. The month is
     * zero-based, so the middle part runs from 0 to 11, and two calls on the same day give equal
     * keys.
     */
    public static String dateKey(Calendar calendar) {
        return calendar.get(5) + "_" + calendar.get(2) + "_" + calendar.get(1);
    }

    // Returns the count stored as "date#count", or 0 if it was stored on another day.
    public static int getDailyCount(Context context, String key) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(context.getResources().getString(R.string.prefs_name), 0);
        }
        SharedPreferences sharedPreferences = prefs;
        if (sharedPreferences != null) {
            String string = sharedPreferences.getString(key, null);
            if (string != null) {
                String[] split = string.split("#");
                // The stored date must equal today's key. A value from any other day, or one with
                // no # part, counts as 0. A non-numeric count after # makes Integer.parseInt throw
                // NumberFormatException.
                if (split.length > 1 && dateKey(Calendar.getInstance()).equalsIgnoreCase(split[0])) {
                    return Integer.parseInt(split[1]);
                }
                return 0;
            }
            return 0;
        }
        return 0;
    }

    public static int getIntPref(Context context, String key, int defaultValue) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(context.getResources().getString(R.string.prefs_name), 0);
        }
        SharedPreferences sharedPreferences = prefs;
        if (sharedPreferences != null) {
            return sharedPreferences.getInt(key, defaultValue);
        }
        return defaultValue;
    }

    public static long getLongPref(Context context, String key, long defaultValue) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(context.getResources().getString(R.string.prefs_name), 0);
        }
        SharedPreferences sharedPreferences = prefs;
        if (sharedPreferences != null) {
            return sharedPreferences.getLong(key, defaultValue);
        }
        return defaultValue;
    }

    /**
     * Returns null when the key is absent; unlike the other getters, this one takes no default.
     */
    public static String getStringPref(Context context, String key) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(context.getResources().getString(R.string.prefs_name), 0);
        }
        SharedPreferences sharedPreferences = prefs;
        if (sharedPreferences != null) {
            return sharedPreferences.getString(key, null);
        }
        return null;
    }

    /**
     * Stores the count tagged with today's key and a # separator, so getDailyCount reads 0 once
     * the day changes. Each call overwrites the previous value. There is no null check on prefs
     * here, so it relies on the lazy open just above.
     */
    public static void putDailyCount(Context context, String key, int count) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(context.getResources().getString(R.string.prefs_name), 0);
        }
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, dateKey(Calendar.getInstance()) + "#" + count);
        edit.commit();
    }

    /**
     * commit writes synchronously on the calling thread and blocks until done; the same holds for
     * the other put methods.
     */
    public static void putIntPref(Context context, String key, int value) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(context.getResources().getString(R.string.prefs_name), 0);
        }
        SharedPreferences sharedPreferences = prefs;
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putInt(key, value);
            edit.commit();
        }
    }

    public static void putLongPref(Context context, String key, long value) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(context.getResources().getString(R.string.prefs_name), 0);
        }
        SharedPreferences sharedPreferences = prefs;
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putLong(key, value);
            edit.commit();
        }
    }

    public static void putStringPref(Context context, String key, String value) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(context.getResources().getString(R.string.prefs_name), 0);
        }
        SharedPreferences sharedPreferences = prefs;
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString(key, value);
            edit.commit();
        }
    }

    public static void putBooleanPref(Context context, String key, boolean value) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(context.getResources().getString(R.string.prefs_name), 0);
        }
        SharedPreferences sharedPreferences = prefs;
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putBoolean(key, value);
            edit.commit();
        }
    }
}
