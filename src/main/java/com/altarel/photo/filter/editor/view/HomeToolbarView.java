/*
 * Builds the editor's home toolbar and routes its buttons to the EditorFragment and the hosting
 * activity. getPopulatedView inflates the layout into this view, caches the undo, redo and compare
 * icons and registers click handlers, while the compare button gets a touch handler instead. Undo
 * and redo go through the fragment with a callback that refreshes the three icons and clears a
 * pending flag, so only one of them runs at a time.
 */
package com.altarel.photo.filter.editor.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import app.callback.SaveCallback2;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.LightxActivity;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.fragments.EditorFragment;

public class HomeToolbarView extends BaseToolView2 implements View.OnTouchListener {

    private ImageView undoButton, redoButton, compareButton;
    private EditorFragment fragment;

    /**
     * True from an undo or redo click until its callback fires; further undo or redo clicks are
     * ignored meanwhile.
     */
    private boolean actionPending = false;

    public HomeToolbarView(Context context, EditorFragment fragment) {
        super(context, fragment);
        this.fragment = fragment;

    }

    /**
     * Each update method shows its button and picks the enabled or disabled drawable; it does
     * nothing before getPopulatedView has cached the button.
     */
    private void updateCompareIcon(boolean canDo) {
        if (compareButton != null) {
            compareButton.setVisibility(View.VISIBLE);
            compareButton.setImageDrawable(ContextCompat.getDrawable(activity, canDo ? R.drawable.ic_action_home_compare : R.drawable.ic_action_home_compare_disabled));
        }
    }

    private void updateRedoIcon(boolean canDo) {
        if (redoButton != null) {
            redoButton.setVisibility(View.VISIBLE);
            redoButton.setImageDrawable(ContextCompat.getDrawable(activity, canDo ? R.drawable.ic_action_normal_redo : R.drawable.ic_action_normal_redo_disabled));
        }
    }

    private void updateUndoIcon(boolean canDo) {
        if (undoButton != null) {
            undoButton.setVisibility(View.VISIBLE);
            undoButton.setImageDrawable(ContextCompat.getDrawable(activity, canDo ? R.drawable.ic_action_normal_undo : R.drawable.ic_action_normal_undo_disabled));

        }
    }

    @Override
    public View getPopulatedView() {

        // Inflating with this as root attaches the toolbar layout to this view, and contentView
        // holds the result.
        contentView = inflater.inflate(R.layout.view_toolbar_home, this);
        undoButton = (ImageView) contentView.findViewById(R.id.btnHomeUndo);
        redoButton = (ImageView) contentView.findViewById(R.id.btnHomeRedo);
        compareButton = (ImageView) contentView.findViewById(R.id.btnHomeCompare);


        Button toolButton = (Button) contentView.findViewById(R.id.btnTools);

        // Icons take the fragment's current undo and redo state as soon as the buttons are found.
        refreshButtonStates();


        contentView.findViewById(R.id.btnTools).setOnClickListener(this);
        contentView.findViewById(R.id.btnHomeUndo).setOnClickListener(this);
        contentView.findViewById(R.id.btnHomeRedo).setOnClickListener(this);
        contentView.findViewById(R.id.btnHomeCompare).setOnTouchListener(this);
        contentView.findViewById(R.id.storeBtn).setOnClickListener(this);
        contentView.findViewById(R.id.cropBtn).setOnClickListener(this);

        return contentView;
    }

    public void refreshButtonStates() {
        if (fragment != null) {
            // The compare icon follows canUndo, so compare shows as enabled exactly when there is
            // an edit to undo.
            updateCompareIcon(fragment.canUndo());
            updateUndoIcon(fragment.canUndo());
            updateRedoIcon(fragment.canRedo());
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; the switch then adds this toolbar's own actions.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnTools: {
                PhotoEditorBaseActivity activity2 = activity;
                // The cast throws if the host is a PhotoEditorBaseActivity other than
                // LightxActivity.
                if (activity2 != null) {
                    ((LightxActivity) activity2).showBottomSheet();
                }
                break;
            }
            case R.id.btnHomeUndo: {
                if (fragment != null && !actionPending) {
                    actionPending = true;
                    // The flag is cleared only inside onComplete, after the icons are refreshed,
                    // so a callback that never arrives leaves undo and redo blocked.
                    fragment.undoWithCallback(new SaveCallback2() {
                        @Override
                        public void onComplete() {
                            refreshButtonStates();
                            actionPending = false;
                        }
                    });
                }
                break;
            }
            case R.id.btnHomeRedo: {
                if (fragment != null && !actionPending) {
                    actionPending = true;
                    fragment.redoWithCallback(new SaveCallback2() {
                        @Override
                        public void onComplete() {
                            refreshButtonStates();
                            actionPending = false;
                        }
                    });
                }

            }
            break;

            case R.id.storeBtn: {
                // Opening the store or the transform tool also hides the home buttons through the
                // fragment.
                GalleryScrollView.getInstance(activity).openStore();
                fragment.setHomeButtonsVisible(false);
                break;

            }
            case R.id.cropBtn: {
                fragment.switchToTransform();
                fragment.setHomeButtonsVisible(false);
                break;

            }


        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (fragment != null) fragment.resetPreviewImage(true);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (fragment != null) fragment.resetPreviewImage(false);
                break;
            }


        }
        return true;
    }


}
