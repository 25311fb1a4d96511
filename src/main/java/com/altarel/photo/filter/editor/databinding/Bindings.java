package com.altarel.photo.filter.editor.databinding;

import java.util.Locale;

/**
 * Static helpers the binding classes call from layout expressions.
 */
public class Bindings {

    /**
     * A byte count in the largest unit that keeps it at 1 or more: 1536 gives "1.5 KB".
     */
    public static String formatFileSize(long bytes) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double size = bytes;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return unit == 0 ? bytes + " B" : String.format(Locale.US, "%.1f %s", size, units[unit]);
    }
}
