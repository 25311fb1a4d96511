/*
 * An ObservableBoolean whose notifyChange either notifies listeners at once or, when a Handler was
 * given, posts the notification to that Handler's thread. Listeners then run on the Handler's
 * thread, not the setter's.
 */
package com.altarel.photo.filter.editor.template.observables;

import android.os.Handler;

import androidx.databinding.ObservableBoolean;

public class LightxObservableBoolean extends ObservableBoolean {

    private Handler handler;


    public LightxObservableBoolean(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void notifyChange() {
        if (this.handler == null) {
            super.notifyChange();
        } else {
            // Listeners hear about the change later, once the Handler runs this task, so they may
            // see a value set after the change.
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    LightxObservableBoolean.super.notifyChange();
                }
            });
        }
    }
}
