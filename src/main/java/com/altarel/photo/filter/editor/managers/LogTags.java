/*
 * Holds a single private log tag constant for this package.
 */
package com.altarel.photo.filter.editor.managers;

public class LogTags {
    private static final String logTag = "com.altarel.photo.filter.editor.managers.t";
}
