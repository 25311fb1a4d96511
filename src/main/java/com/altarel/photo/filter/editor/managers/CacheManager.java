package com.altarel.photo.filter.editor.managers;

import android.content.Context;

import java.io.File;

import app.action.FileUtils;

/**
 * Empties the app's cache folder, e.g. when the user logs out.
 */
public class CacheManager {

    public static void clear(Context context) {
        File[] files = context.getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                FileUtils.deleteDirectory(file.getAbsolutePath());
            }
        }
    }
}
