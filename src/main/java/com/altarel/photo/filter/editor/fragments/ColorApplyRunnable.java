/*
 * Posted on the main thread, it passes the saved task's colour back to its fragment's
 * finishWithColor.
 */
package com.altarel.photo.filter.editor.fragments;

class ColorApplyRunnable implements Runnable {
    final ColorSaveTask saveTask;

    ColorApplyRunnable(ColorSaveTask task) {
        saveTask = task;
    }

    public void run() {
        saveTask.colorPickerFragment.finishWithColor(saveTask.color);
    }

}
