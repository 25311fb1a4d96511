package com.altarel.photo.filter.editor.fragments;

/**
 * Runs on the main thread and re-enters finishWithColor.
 */
class ColorApplyRunnable implements Runnable {
    final ColorSaveTask color;

    ColorApplyRunnable(ColorSaveTask col) {
        color = col;
    }

    public void run() {
        color.colorPickerFragment.finishWithColor(color.color);
    }

}
