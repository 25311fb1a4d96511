package com.altarel.photo.filter.editor.view;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * This is the simple responder for handle {@link DrawerLayout#onRestoreInstanceState} and
 * {@link DrawerLayout#onSaveInstanceState}
 */

public class LightxDrawerLayout extends DrawerLayout {

    public LightxDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Restores exactly as DrawerLayout does.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // close an open drawer on either side before the state is saved
            if(isDrawerOpen(Gravity.END)){
                closeDrawers();
            }
        if(isDrawerOpen(Gravity.START)){
            closeDrawers();
        }

        // The drawer checks run before super.onSaveInstanceState, so the saved state is recorded
        // after them.
        return super.onSaveInstanceState();
    }

}
