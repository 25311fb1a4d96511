/*
 * Abstract tool view on top of BaseToolView2 that requires a saveResult step reporting through a
 * SaveCallback2, and adds empty hooks for showing the result and switching the compare and
 * black-background icons.
 */
package com.altarel.photo.filter.editor.view;

import android.content.Context;

import androidx.annotation.NonNull;

import app.callback.SaveCallback2;

import com.altarel.photo.filter.editor.fragments.ToolFragment;

public abstract class BaseToolView extends BaseToolView2 {

    public BaseToolView(Context context, @NonNull ToolFragment toolFragment) {
        super(context, toolFragment);
    }

    public abstract void saveResult(SaveCallback2 callback);

    public void showResult() {
    }

    public void setCompareIcon(boolean isOriginalActive) {
    }

    public void setBlackIcon(boolean original) {
    }
}
