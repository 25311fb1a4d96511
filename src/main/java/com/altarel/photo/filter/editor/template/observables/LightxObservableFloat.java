/*
 * An ObservableFloat whose notifyChange runs the superclass notification right away when no
 * Handler is set. Otherwise it posts it to the Handler, so listeners react on that Handler's
 * thread.
 */
package com.altarel.photo.filter.editor.template.observables;

import android.os.Handler;

import androidx.databinding.ObservableFloat;

public class LightxObservableFloat extends ObservableFloat {

    private Handler handler;


    public LightxObservableFloat(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void notifyChange() {
        if (this.handler == null) {
            super.notifyChange();
        } else {
            // The outer-class super call is needed because a plain super here would refer to
            // Runnable's superclass.
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    LightxObservableFloat.super.notifyChange();
                }
            });
        }
    }
}
