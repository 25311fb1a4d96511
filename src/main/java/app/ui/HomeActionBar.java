/*
 * Drives the editor's home bar. It wires up the open, profile, save, tutorial and store buttons
 * from its own layout, plus the undo, redo and compare buttons owned by the editor fragment. Undo
 * and redo ask the fragment to act asynchronously, and the icons are refreshed from canUndo and
 * canRedo once the fragment reports completion; a busy flag blocks overlapping requests. Opening
 * the gallery may first raise a save-or-discard dialog. Saving goes through the fragment's
 * picture-save callbacks, whose UI work is posted to the main looper. Holding compare toggles the
 * preview until the finger lifts.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.analytics.AnalyticsTracker;
import app.callback.ImageLoadCallback;
import app.callback.SaveCallback2;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.EditorBaseActivity;
import com.altarel.photo.filter.editor.activities.GalleryActivity;
import com.altarel.photo.filter.editor.activities.LightxFragmentActivity;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.managers.PrefsHelper;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.view.GalleryScrollView;
import com.altarel.photo.filter.editor.view.ShareBottomSheet;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class HomeActionBar extends LinearLayout implements View.OnClickListener, View.OnTouchListener, ImageLoadCallback {

    /**
     * Set from the constructor's context with a cast, so any context other than an
     * EditorBaseActivity throws ClassCastException during construction.
     */
    private EditorBaseActivity activity;
    private EditorFragment fragment;

    /**
     * These three views come from the fragment rather than this bar's layout, so the fragment must
     * have created them before this bar is built.
     */
    private ImageView undoButton;
    private ImageView redoButton;
    private ImageView compareButton;

    public HomeActionBar(Context context, EditorFragment fragment) {
        super(context);
        setup(context, null, fragment);
    }

    private void setup(Context context, String title, EditorFragment fragment) {
        this.fragment = fragment;
        this.activity = (EditorBaseActivity) context;

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(context).inflate(R.layout.actionbar_home, this);
        TextView btnOpen = (TextView) findViewById(R.id.btnOpen);
        undoButton = this.fragment.getHomeUndoButton();
        redoButton = this.fragment.getHomeRedoButton();
        compareButton = this.fragment.getHomeCompareButton();
        FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, btnOpen);
        findViewById(R.id.btnOpen).setOnClickListener(this);
        findViewById(R.id.btnProfile).setOnClickListener(this);
        findViewById(R.id.img_save).setOnClickListener(this);
        findViewById(R.id.img_video_tutorial).setOnClickListener(this);
        findViewById(R.id.btnStore).setOnClickListener(this);

        ((ImageView) findViewById(R.id.img_save)).setImageResource(R.drawable.ic_save_lantania);

        // Undo and redo clicks come back to onClick here, where they are matched by the ids
        // btnHomeUndo and btnHomeRedo.
        redoButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        // Compare uses a touch listener instead of a click listener so that press and release can
        // be handled separately in onTouch.
        this.fragment.getHomeCompareButton().setOnTouchListener(this);

        // Sets the starting enabled or disabled icons from the fragment's current undo and redo
        // history.
        refreshButtons();
    }

    /**
     * Any step that can still be undone counts as an unsaved change.
     */
    private boolean hasUnsavedChanges() {
        return this.fragment.canUndo();
    }

    /**
     * Saves through the fragment. Once the picture is saved, it dismisses the loading dialog,
     * shows a confirmation snackbar and opens the gallery page.
     */
    private void saveAndExit() {
        this.fragment.saveScaledToPictures(true, 100, new GPUImageView.OnPictureSavedListener() {
            @Override
            public void onPictureSaveStarted() {
                // Posting to the main looper keeps the dialog work on the UI thread, whichever
                // thread delivers this callback.
                Handler handler = new Handler(activity.getMainLooper());
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        activity.showLoadingDialog(true, activity.getString(R.string.string_saving));
                    }
                });
            }

            @Override
            public void onPictureSaved(final Uri uri) {
                Handler handler = new Handler(activity.getMainLooper());
                handler.post(new Runnable() {

                    @Override
                    public void run() {

                        activity.dismissLoadingDialog();
                        if (activity instanceof EditorBaseActivity) {
                            activity.showSnackbar(activity.getResources().getString(R.string.image_saved));
                        }
                        activity.openGallery(HomeActionBar.this, GalleryActivity.PAGE.GALLERY);
                    }
                });
            }
        });
    }

    /**
     * All three update helpers force their button visible and only swap between the enabled and
     * disabled drawable. The view's enabled state and listener are untouched, so taps still reach
     * onClick even when the icon looks disabled.
     */
    private void updateCompareIcon(boolean shouldEnable) {
        if (compareButton != null) {
            compareButton.setVisibility(View.VISIBLE);
            compareButton.setImageDrawable(ContextCompat.getDrawable(activity,
                    shouldEnable ? R.drawable.ic_action_compare_home : R.drawable.ic_action_compare_home_disabled));
        }
    }

    private void updateRedoIcon(boolean shouldEnable) {
        if (redoButton != null) {
            redoButton.setVisibility(View.VISIBLE);
            redoButton.setImageDrawable(ContextCompat.getDrawable(activity,
                    shouldEnable ? R.drawable.ic_action_redo : R.drawable.ic_action_redo_disabled));
        }
    }

    private void updateUndoIcon(boolean shouldEnable) {
        if (undoButton != null) {
            undoButton.setVisibility(View.VISIBLE);
            undoButton.setImageDrawable(ContextCompat.getDrawable(activity,
                    shouldEnable ? R.drawable.ic_action_undo : R.drawable.ic_action_undo_disabled));
        }
    }

    /**
     * Save runs saveAndExit, and discard opens the gallery without saving. Because the dialog is
     * cancelable, backing out leaves the editor as it was.
     */
    public void showUnsavedDialog() {

        Dialog alert = new AlertDialog.Builder(activity, R.style.CustomDialogTheme)
                .setCancelable(true)
                .setMessage(R.string.unsaved_changes_home_warning)

                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveAndExit();
                    }
                })
                .setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        activity.openGallery(HomeActionBar.this, GalleryActivity.PAGE.GALLERY);
                    }
                })
                .create();
        // The dialog only appears while the activity reports itself active, so a call after it has
        // gone away is silently dropped.
        if (!alert.isShowing() && activity.isActivityActive())
            alert.show();
    }

    /**
     * Set while an undo or redo is in flight and cleared in its completion callback; taps arriving
     * in between are ignored. If the fragment never calls onComplete, both undo and redo stay
     * blocked.
     */
    private boolean busy = false;

    /**
     * Does nothing while the fragment is null.
     */
    public void refreshButtons() {
        if (fragment != null) {
            // Compare and undo both follow canUndo, while redo follows canRedo.
            updateCompareIcon(fragment.canUndo());
            updateUndoIcon(fragment.canUndo());
            updateRedoIcon(fragment.canRedo());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnHomeRedo:
                // Example: two quick taps on redo run one redo. The second tap finds busy set and
                // is ignored until onComplete refreshes the icons and clears the flag.
                if (fragment != null && !busy) {
                    busy = true;
                    fragment.redoWithCallback(new SaveCallback2() {

                        @Override
                        public void onComplete() {
                            refreshButtons();
                            busy = false;
                        }
                    });
                }
                break;
            case R.id.btnHomeUndo:
                if (fragment != null && !busy) {
                    busy = true;
                    fragment.undoWithCallback(new SaveCallback2() {

                        @Override
                        public void onComplete() {
                            refreshButtons();
                            busy = false;
                        }
                    });
                }

                break;
            case R.id.btnOpen:
                // The unsaved dialog appears only when this preference is true and the fragment
                // has undo history; otherwise the gallery opens directly. When the preference is
                // absent it reads as false, so the gallery opens directly.
                boolean changesSaved = PrefsHelper.getBooleanPref(activity, "PREFF_EDIT_STATUS", false);

                if (changesSaved && hasUnsavedChanges())
                    showUnsavedDialog();
                else
                    activity.openGallery(this, GalleryActivity.PAGE.GALLERY);

                break;
            case R.id.btnProfile:
                // The profile button simply performs a back press on the activity.
                activity.onBackPressed();
                break;
            case R.id.img_save:
                GPUImageView gpuImageView = fragment.getGpuImageView();
                // Nothing happens when the fragment has no GPU image view.
                if (gpuImageView != null) {
                    // The share sheet's starting size prefers the application's current bitmap,
                    // and the GPU view's image size is used only when that bitmap is null. For
                    // example, a 4000 by 3000 current bitmap offers 4000 by 3000 regardless of the
                    // view's own image size.
                    Bitmap previewBitmap = PhotoApplication.getInstance2().getCurrentBitmap();
                    int width, height;
                    if (previewBitmap != null) {
                        width = previewBitmap.getWidth();
                        height = previewBitmap.getHeight();
                    } else {
                        width = gpuImageView.getImageWidth();
                        height = gpuImageView.getImageHeight();
                    }
                    ShareBottomSheet shareBottomSheet = new ShareBottomSheet(activity, new ShareBottomSheet.ShareCallback() {

                        @Override
                        public void onShare(boolean hasResize, boolean isShare, int width, int height) {
                            if (isShare)
                                fragment.shareImage(hasResize, width, height);
                            else
                                fragment.saveToPicturesWithSize(hasResize, width, height);

                            AnalyticsTracker.getInstance().logShare(activity.getResources().getString(R.string.ga_action_export_photo), activity.getString(R.string.ga_editor_home), activity.getResources().getString(R.string.ga_photo_editor), isShare, hasResize);
                        }
                    }, width, height);
                    shareBottomSheet.show();
                }
                break;

            case R.id.img_video_tutorial:
                Intent intent = new Intent(activity, LightxFragmentActivity.class);
                // Opens the generic fragment activity, with extras that select the tutorial page,
                // show its action bar and set that bar's title.
                intent.putExtra("bundle_key_deeplink", R.id.TutorialPage);
                intent.putExtra("bundle_show_actionbar", true);
                intent.putExtra("bundle_actionbar_title", activity.getString(R.string.video_tutorials));
                activity.startActivity(intent);
                break;
            case R.id.btnStore:
                GalleryScrollView.getInstance(activity).openStore();
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_DOWN calls resetPreviewImage(true), and ACTION_UP or ACTION_CANCEL calls it with
        // false, so the toggle lasts exactly as long as the press; moves are ignored. Returning
        // true consumes every event, which is what lets the later release be delivered here.
        boolean isPressed = (event.getAction() == MotionEvent.ACTION_DOWN);
        boolean isFinished = (event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL);

        if (isPressed) {
            if (fragment != null)
                fragment.resetPreviewImage(true);
        } else if (isFinished) {
            if (fragment != null)
                fragment.resetPreviewImage(false);
        }
        return true;
    }

    /**
     * The image-load callbacks have empty bodies, so any results delivered to this bar are
     * ignored.
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
    }

    @Override
    public void onPathSaved(String path) {
    }

    @Override
    public void onUriSaved(Uri uri, String path) {
    }
}
