/*
 * Holds a final reference to the LightxActivity passed to its constructor.
 */
package com.altarel.photo.filter.editor.activities;

class ActivityCapture {

    final LightxActivity activity;

    ActivityCapture(final LightxActivity activity) {
        this.activity = activity;
    }
}
