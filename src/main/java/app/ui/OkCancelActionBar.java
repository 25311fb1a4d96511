/*
 * Inflates the confirm/cancel bar used while a tool is open. Every button click goes to one caller
 * listener, and compare press and release are reported through a ShowHideCallback. The constructor
 * requires a PhotoEditorBaseActivity whose current fragment is an EditorFragment, which is later
 * consulted to choose between the tick and the upgrade button. The title tag shows only while
 * neither undo nor redo is visible, and the undo and redo setters keep it in step. Callers set the
 * double-tick flag before calling updateTickButtons, which reads it.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callback.ShowHideCallback;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.util.FontUtils;

public class OkCancelActionBar extends LinearLayout {

    private PhotoEditorBaseActivity activity;
    private EditorFragment fragment;

    public OkCancelActionBar(Context context, String title, OnClickListener clickListener) {
        super(context);
        activity = (PhotoEditorBaseActivity) context;
        // Captured once at construction, so a later change of the activity's current fragment is
        // not seen here. A non-null fragment of another type throws on the cast.
        fragment = (EditorFragment) (activity.getCurrentFragment());
        setup(context, title, clickListener);
    }

    private void setup(Context context, String title, OnClickListener clickListener) {
        LayoutInflater.from(context).inflate(R.layout.actionbar_ok_cancel, this, true);
        ((TextView) findViewById(R.id.tvCurrentViewTag)).setText(title);
        TextView tvCurrentViewTag = (TextView) findViewById(R.id.tvCurrentViewTag);
        findViewById(R.id.btnCancel).setOnClickListener(clickListener);
        findViewById(R.id.btnTick).setOnClickListener(clickListener);
        findViewById(R.id.btnDoubleTick).setOnClickListener(clickListener);
        findViewById(R.id.btnLayer).setOnClickListener(clickListener);
        findViewById(R.id.btnInfo).setOnClickListener(clickListener);
        findViewById(R.id.getPlus).setOnClickListener(clickListener);
        findViewById(R.id.btnUndo).setOnClickListener(clickListener);
        findViewById(R.id.btnRedo).setOnClickListener(clickListener);
        // Pressing calls onHide and lifting calls onShow, each only when a listener has been set.
        // Returning true keeps the rest of the gesture coming to this listener.
        findViewById(R.id.btnCompare).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (compareListener != null)
                            compareListener.onHide();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (compareListener != null)
                            compareListener.onShow();
                        break;
                }
                return true;
            }
        });
        FontUtils.applyFont(context, FontUtils.Fonts.CUSTOM_FONT_REGULAR, tvCurrentViewTag);
    }

    private ShowHideCallback compareListener;

    public void setCompareVisibility(boolean shouldShow) {
        findViewById(R.id.btnCompare).setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }

    public void setCompareDisabledVisibility(boolean shouldShow) {
        findViewById(R.id.btnCompareDisabled).setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }

    public void setRedoVisibility(boolean shouldShow) {
        findViewById(R.id.btnRedo).setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        updateTagVisibility();
    }

    public void setUndoVisibility(boolean shouldShow) {
        findViewById(R.id.btnUndo).setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        updateTagVisibility();
    }

    /**
     * Forces redo visible, which also hides the title. It then enables or disables the button and
     * swaps its icon to match.
     */
    public void setRedoState(boolean shouldEnable) {
        setRedoVisibility(true);
        findViewById(R.id.btnRedo).setEnabled(shouldEnable);
        ((ImageView) findViewById(R.id.btnRedo)).setImageResource(shouldEnable ? R.drawable.ic_redo : R.drawable.ic_redo_disabled);
    }

    /**
     * Defaults to false and is read only by updateTickButtons, so changing it has no visible
     * effect until that method runs again.
     */
    private boolean doubleTickEnabled;

    public Boolean getDoubleTickEnable() {
        return doubleTickEnabled;
    }

    /**
     * Mirrors setRedoState for the undo button, including hiding the title through
     * setUndoVisibility.
     */
    public void setUndoState(boolean shouldEnable) {
        setUndoVisibility(true);
        findViewById(R.id.btnUndo).setEnabled(shouldEnable);
        ((ImageView) findViewById(R.id.btnUndo)).setImageResource(shouldEnable ? R.drawable.ic_undo : R.drawable.ic_undo_disabled);
    }

    /**
     * Purchased users, or any state with no open tool view, get the plain tick. An unpurchased
     * user gets the tick when the tool can apply, and the get-plus button instead when it cannot.
     * Whenever doubleTickEnabled is true, the tick goes INVISIBLE (keeping its space), get-plus
     * goes GONE and only the double tick shows.
     */
    public void updateTickButtons() {
        boolean purchased = PurchaseManager.getInstance().hasPurchased();
        if (!purchased && fragment != null && fragment.getOpenBaseToolView() != null) {
            if (fragment.getOpenBaseToolView() != null && fragment.getOpenBaseToolView().canApply()) {
                findViewById(R.id.btnTick).setVisibility(!doubleTickEnabled ? VISIBLE : INVISIBLE);
                findViewById(R.id.getPlus).setVisibility(GONE);
            } else {
                findViewById(R.id.btnTick).setVisibility(INVISIBLE);
                findViewById(R.id.getPlus).setVisibility(!doubleTickEnabled ? VISIBLE : GONE);
            }
        } else {
            findViewById(R.id.btnTick).setVisibility(!doubleTickEnabled ? VISIBLE : INVISIBLE);
            findViewById(R.id.getPlus).setVisibility(GONE);
        }

        findViewById(R.id.btnDoubleTick).setVisibility(doubleTickEnabled ? VISIBLE : GONE);
    }

    public void setTitleVisible(boolean visible) {
        findViewById(R.id.tvCurrentViewTag).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTickVisibility(boolean shouldShow) {
        findViewById(R.id.btnTick).setVisibility(shouldShow ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Example: undo visible and redo gone hides the title, while both gone shows it. Only VISIBLE
     * counts as present, so an INVISIBLE button is treated as absent.
     */
    public void updateTagVisibility() {
        boolean hasUndo = findViewById(R.id.btnUndo).getVisibility() == View.VISIBLE;
        boolean hasRedo = findViewById(R.id.btnRedo).getVisibility() == View.VISIBLE;
        findViewById(R.id.tvCurrentViewTag).setVisibility(hasUndo || hasRedo ? View.GONE : View.VISIBLE);
    }

    public void setCancelVisibility(boolean shouldShow) {
        findViewById(R.id.btnCancel).setVisibility(shouldShow ? View.VISIBLE : View.INVISIBLE);
    }

    public void setCompareListener(ShowHideCallback compareListener) {
        this.compareListener = compareListener;
    }

    public void setDoubleTickEnable(Boolean doubleTickEnable) {
        doubleTickEnabled = doubleTickEnable;
    }

    /**
     * Takes a raw View visibility constant rather than a boolean, so callers can choose INVISIBLE
     * or GONE.
     */
    public void setTutorialsVisibility(int visibility) {

        findViewById(R.id.btnInfo).setVisibility(visibility);
    }
}
