/*
 * A generic ObservableField that can deliver change notifications through a Handler. With a
 * Handler, listeners run on that Handler's thread; without one, they run at once on the caller's
 * thread.
 */
package com.altarel.photo.filter.editor.template.observables;

import android.os.Handler;

import androidx.databinding.ObservableField;

public class LightxObservableField<T> extends ObservableField<T> {

    private Handler handler;

    @Override
    public void notifyChange() {
        if (handler == null) {
            super.notifyChange();
        } else {
            // Posting delays notification until the Handler's queue reaches this task.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LightxObservableField.super.notifyChange();
                }
            });
        }
    }

    /**
     * Leaves the Handler null, so notifyChange notifies at once.
     */
    public LightxObservableField() {
    }

    public LightxObservableField(Handler h) {
        handler = h;
    }
}
