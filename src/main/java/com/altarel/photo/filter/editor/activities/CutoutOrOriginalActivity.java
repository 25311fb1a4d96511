/*
 * Lets the user cut the subject out of an image with a MagicCutoutView2 and return the result, in
 * one of three modes read from intent extras: plain, edit ("param4") and ralnonix. onCreate loads
 * the file named by "param" into the GPU image view, passes the decoded bitmap to the cutout view,
 * and wires a swipe toggle that applies or reverts the cutout preview. Saving either writes mask
 * and cutout PNGs into the template project's directories, named by the MD5 of the image path, or
 * hands bitmaps to the PhotoApplication singleton. It then finishes with RESULT_OK and a
 * "param_cutout" extra. A daily counter in PrefsHelper limits free cutouts unless PurchaseManager
 * reports a purchase, and the cutout view calls back through onComplete, onRefresh, onShow and
 * onHide.
 */
package com.altarel.photo.filter.editor.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import app.databinding.CutoutLeftBinding;
import app.cache.StickerStore;
import app.callback.CompletionCallback;
import app.callback.RefreshCallback;
import app.callback.ShowHideCallback;
import app.manager.TemplateEditor;
import app.remote.ImageCache;
import app.ui.OkCancelActionBar;

import com.android.volley.UrlTypes;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.fragments.BaseFragment;
import com.altarel.photo.filter.editor.managers.BitmapHelper;
import com.altarel.photo.filter.editor.managers.ExecutorFactory;
import com.altarel.photo.filter.editor.managers.ExportManager;
import com.altarel.photo.filter.editor.managers.PrefsHelper;
import com.altarel.photo.filter.editor.managers.StoragePaths;
import com.altarel.photo.filter.editor.protools.view.ToastHelper;
import com.altarel.photo.filter.editor.template.project.TemplateProject;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.BaseToolView2;
import com.altarel.photo.filter.editor.view.MagicCutoutView2;
import com.altarel.photo.filter.editor.view.customviews.UiControlTools;

import java.io.File;
import java.util.Calendar;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import app.collection.CollectionItem;

public class CutoutOrOriginalActivity extends PhotoEditorBaseActivity implements RefreshCallback, View.OnClickListener, ShowHideCallback, CompletionCallback
{
    /**
     * Built from the "param" path extra; the MD5 of its path names both saved files and the mask
     * file that onComplete looks up.
     */
    private Uri imageUri;
    private CutoutLeftBinding binding;
    private MagicCutoutView2 cutoutView;
    private OkCancelActionBar actionBar;
    /**
     * When true, saving returns the inverted mask through PhotoApplication instead of writing
     * files, and usage is counted under the blend key.
     */
    private boolean generateMask;
    private String maskPath;
    private boolean isEditMode;
    /**
     * Keeps the save callback in saveCutoutAndFinish from counting more than one cutout per
     * activity instance.
     */
    private boolean usageCounted;
    private boolean isForRalnonix = false;

    // Remaining free cutouts before the quota is exhausted.
    private int getRemainingCutouts()
    {
        // Worked example: with a cap of 5 and 3 used this returns 2; with 7 used the ternary
        // returns 0 instead of -2. The cap is Constants.versionCode.
        int used = PrefsHelper.getDailyCount(this, generateMask ? "PREFERENCE_BLEND_IMAGE_CUTOUT_USED" : "PREFERENCE_IMAGE_CUTOUT_USED_NEW");
        int max = Constants.versionCode;
        return used > max ? 0 : max - used;
    }

    /**
     * Must pick the same key as getRemainingCutouts, or the label and the quota check would read a
     * counter that never grows.
     */
    private void incrementCutoutUsage()
    {
        String key = generateMask ? "PREFERENCE_BLEND_IMAGE_CUTOUT_USED" : "PREFERENCE_IMAGE_CUTOUT_USED_NEW";
        PrefsHelper.putDailyCount(this, key, PrefsHelper.getDailyCount(this, key) + 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The binding is inflated with no parent; the cutout flag set here is overwritten by the
        // mode branch below.
        binding = CutoutLeftBinding.inflate(LayoutInflater.from(this), null, false);
        binding.setActivity(this);
        binding.setCutoutEnabled(false);

        isEditMode = getIntent().getBooleanExtra("param4", false);
        generateMask = getIntent().getBooleanExtra("param_generate_mask", false);
        isForRalnonix = getIntent().getBooleanExtra("is_for_ralnonix", false);

        binding.setShowSeekbar(isForRalnonix);
        binding.setShowProgress(isEditMode);

        // Edit mode starts with the cutout enabled. Ralnonix mode also shows the original and
        // hides the tools. The plain mode starts disabled until the swipe is turned on.
        if (isEditMode)
        {
            binding.setCutoutEnabled(true);
            binding.setShowOriginal(false);
        }
        else if (isForRalnonix)
        {
            binding.setCutoutEnabled(true);
            binding.setShowOriginal(true);
            binding.setShowTools(false);
        }
        else
        {
            binding.setCutoutEnabled(false);
            binding.setShowOriginal(false);
        }

        setContentView(binding.getRoot());

        maskPath = getIntent().getStringExtra("param_cutout_mask_path");
        // new File throws NullPointerException if the "param" extra is missing, so callers must
        // always pass a path.
        imageUri = Uri.fromFile(new File(getIntent().getStringExtra("param")));

        // Created in code with null attributes and registered as the completion listener, so
        // onComplete runs when its executor finishes.
        cutoutView = new MagicCutoutView2(this, null);
        cutoutView.setRalnonix(isForRalnonix);
        cutoutView.setExecuterCompleteListener(this);
        cutoutView.setupControls();
        cutoutView.setGPUImageView(binding.gpuImageView);

        if (isEditMode || isForRalnonix) setCompareButtonVisible(true);

        // The image loads asynchronously. A null bitmap finishes the activity without setting a
        // result, and edit mode mounts the overlap view only after the bitmap is set.
        binding.gpuImageView.setImage(imageUri, bitmap ->
        {
            if (isEditMode) showDefaultLoadingDialog(false);

            if (bitmap != null)
            {
                cutoutView.setSourceBitmap(bitmap, isEditMode);

                if (isEditMode)
                    setOverlapView(cutoutView.getOverlappingView());
            }
            else
            {
                finish();
            }
        });

        // The quota title is shown only in the plain mode, neither edit nor ralnonix.
        binding.titleText.setVisibility(!isEditMode && !isForRalnonix ? View.VISIBLE : View.GONE);
        // isSwipeActive is set before apply or revert runs, because applyCutoutPreview calls
        // updateSaveEnabled, which reads it.
        binding.swipeButton.setOnSwipedOffListener(() ->
        {
            isSwipeActive = false;
            binding.setShowCutout(false);
            revertCutoutPreview();
            return null;
        });

        binding.swipeButton.setOnSwipedOnListener(() ->
        {
            isSwipeActive = true;
            binding.setShowCutout(true);
            applyCutoutPreview();
            return null;
        });

        // The subtitle doubles as the save control. In the else branch getCutoutEnabled() is
        // false, so "param_cutout" is always put as false there.
        binding.subtitleText.setOnClickListener(view ->
        {
            if (binding.getCutoutEnabled())
            {
                if (getRemainingCutouts() > 0 || PurchaseManager.getInstance().hasPurchased() || isEditMode)
                    saveCutoutAndFinish();
                else
                    launchPurchase(Constants.PurchaseIntentType.CUTOUT_QUOTA_EXHAUSTED);
            }
            else
            {
                getIntent().putExtra("param_cutout", binding.getCutoutEnabled() && cutoutView.canUndo());
                setResult(Activity.RESULT_OK, getIntent());
                finish();
            }
        });

        // The image is cleared and any earlier zoom effect is reset, so zoom starts from the
        // identity state.
        binding.gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        binding.gpuImageView.clearImage();

        if (binding.gpuImageView.getGPUImage() != null)
        {
            binding.gpuImageView.getGPUImage().resetZoomEffect();
            binding.gpuImageView.enableZoom(true);
        }

        // Zoom starts on only in edit and ralnonix modes; the swipe toggles it later through
        // applyCutoutPreview and revertCutoutPreview.
        cutoutView.setZoomEnabled(isEditMode || isForRalnonix);
        // isSwipeActive is still false at this point, so this call leaves the cutout flag false in
        // every mode until the swipe is turned on.
        updateSaveEnabled();

        // Purchasers never get a quota label.
        if (!PurchaseManager.getInstance().hasPurchased())
            updateQuotaLabel(getRemainingCutouts());
    }

    private boolean isSwipeActive = false;

    /**
     * Also unchecks the swipe button, so the control matches the reverted state when a reset comes
     * from elsewhere than the swipe itself.
     */
    public void resetCutoutState()
    {
        isSwipeActive = false;
        binding.setShowCutout(false);
        revertCutoutPreview();
        binding.swipeButton.setChecked(false);
    }

    private void resetSwipeState() { resetCutoutState(); }

    /**
     * Posts to the main looper so callers on background threads can trigger the reset, since it
     * touches views and bindings.
     */
    public void resetSwipeStateOnMainThread()
    {
        new Handler(Looper.getMainLooper()).post(() -> resetSwipeState());
    }

    private void updateSaveEnabled()
    {
        // Example: unpurchased with 0 remaining gives false whatever the swipe says; 2 remaining
        // with the swipe on gives true.
        binding.setCutoutEnabled((PurchaseManager.getInstance().hasPurchased() || getRemainingCutouts() > 0) && isSwipeActive);
    }

    private void applyCutoutPreview()
    {
        cutoutView.setZoomEnabled(true);
        updateSaveEnabled();
        setOverlapView(cutoutView.getOverlappingView());
        binding.setShowOriginal(isForRalnonix);
        setActionsEnabled(true);
        setCompareBarVisible(false);
        showDefaultLoadingDialog(false);
        // The preview is scheduled with the current remaining count, so the cutout view receives
        // the quota as it stands when the swipe turns on.
        cutoutView.schedulePreview(getRemainingCutouts());

        // Comes after the shared setup on purpose. In the ralnonix it overrides the actions
        // being enabled just above, and forces the original view and compare bar on.
        if (isForRalnonix)
        {
            setActionsEnabled(false);
            binding.setShowOriginal(true);
            showCompareView();
        }
    }

    /**
     * Undoes applyCutoutPreview: zoom off, tools and compare button hidden, overlap view removed,
     * and the mask reset.
     */
    private void revertCutoutPreview()
    {
        cutoutView.setZoomEnabled(false);
        binding.setCutoutEnabled(false);
        binding.setShowTools(false);
        clearOverlapView();
        setCompareButtonVisible(false);
        cutoutView.resetMask(true);
    }

    private void finishWithResult()
    {
        // Posted through the handler because it is reached from executor and save-callback
        // threads; "param_cutout" takes the binding flag as it is when the runnable runs.
        getHandler().post(() ->
        {
            getIntent().putExtra("param_cutout", binding.getCutoutEnabled());
            setResult(Activity.RESULT_OK, getIntent());
            dismissLoadingDialog();
            finish();
        });
    }

    public void saveCutoutAndFinish()
    {
        // The mask path works synchronously. finishWithResult only posts, so the counter is bumped
        // before the activity actually closes.
        if (generateMask)
        {
            PhotoApplication.getInstance2().setProcessedBitmap(cutoutView.getInvertedMask());
            finishWithResult();
            incrementCutoutUsage();
        }
        else
        {
            showDefaultLoadingDialog(false);

            // The file writes and the saveCutout call run on a fresh single-thread executor so the
            // main thread keeps showing the loading dialog.
            ExecutorFactory.newSingleThreadExecutor().submit(() ->
            {
                if (!isForRalnonix)
                {
                    String projectId = TemplateEditor.getInstance().getProject().getProjectId();
                    // The mask is scaled to its own width and height and stored as PNG under the
                    // project's cutout-mask directory, the location onComplete reads back in edit
                    // mode.
                    BitmapHelper.saveBitmapToFile(this, TemplateProject.getCutoutMaskDir(projectId), Utils.md5Hash(imageUri.getPath()), BitmapHelper.scaleToFit(cutoutView.getMaskBitmap(), cutoutView.getMaskBitmap().getWidth(), cutoutView.getMaskBitmap().getHeight()), Bitmap.CompressFormat.PNG);
                }
                else
                {
                    PhotoApplication.getInstance2().setSourceUri(imageUri);
                    PhotoApplication.getInstance2().setProcessedBitmap(cutoutView.getMaskBitmap());
                }

                // When the cutout view is gone, only the dialog is dismissed and the activity
                // stays open.
                if (cutoutView != null)
                    cutoutView.saveCutout(() ->
                    {
                        // Edit mode never counts usage, and usageCounted stops a repeated save
                        // from counting twice.
                        if (!usageCounted && !isEditMode)
                        {
                            usageCounted = true;
                            incrementCutoutUsage();
                        }

                        if (!isForRalnonix)
                        {
                            String projectId = TemplateEditor.getInstance().getProject().getProjectId();
                            // The working bitmap that saveCutout produced is stored in the
                            // project's image-cutout directory under the same MD5 name as the
                            // mask.
                            BitmapHelper.saveBitmapToFile(this, TemplateProject.getImageCutoutDir(projectId), Utils.md5Hash(imageUri.getPath()), BitmapHelper.scaleToFit(PhotoApplication.getInstance2().getWorkingBitmap(), PhotoApplication.getInstance2().getWorkingBitmap().getWidth(), PhotoApplication.getInstance2().getWorkingBitmap().getHeight()), Bitmap.CompressFormat.PNG);
                        }

                        finishWithResult();
                    });
                else
                    dismissLoadingDialog();
            });
        }
    }

    public void showBottomPanel(LinearLayout layout)
    {
        // Clears and scrolls the panel first, so it holds exactly one layout shown from the top.
        binding.leftPanel.removeAllViews();
        binding.leftPanel.scrollTo(0, 0);
        binding.leftPanel.addView(layout);
        binding.leftPanel.setVisibility(View.VISIBLE);
    }

    public void updateQuotaLabel(int remaining)
    {
        // Remaining 0 shows the exhausted text on the blue background; remaining 3 shows the
        // cutout_left plural for 3 on the grey one.
        binding.titleText.setVisibility(!isEditMode && !isForRalnonix ? View.VISIBLE : View.GONE);
        binding.titleText.setBackgroundResource(remaining > 0 ? R.drawable.rounded_bg_grey_13dp : R.drawable.rounded_bg_blue_13dp);
        binding.titleText.setText(remaining <= 0 ? getResources().getString(R.string.daily_quota_exhausted) : getResources().getQuantityString(R.plurals.cutout_left, remaining, remaining));
    }

    public void setCompareState(boolean showOriginal) { updateCompareIcon(showOriginal); }

    public void setCompareLayoutEnabled(boolean enabled)
    {
        if (actionBar != null)
            actionBar.setCompareVisibility(enabled);
    }

    /**
     * Tools are never shown in ralnonix mode, whatever the caller passes.
     */
    public void setActionsEnabled(boolean enabled) { binding.setShowTools(enabled && !isForRalnonix); }

    public ViewGroup getBottomPanel() { return binding.bottomPanel; }

    public void setCompareButtonVisible(boolean visible)
    {
        binding.backButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        // When shown, the icon is synced to the cutout view's original-versus-cutout state so it
        // reflects the current view.
        if (visible)
            updateCompareIcon(cutoutView.isShowingOriginal());
    }

    public void setCompareBarVisible(boolean visible)
    {
        binding.footerLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Like the other action-bar setters, this does nothing until showCompareView has created
     * actionBar.
     */
    public void setCompareTutorialVisible(boolean visible)
    {
        if (actionBar != null)
            actionBar.setUndoVisibility(visible);
    }

    public void setDoubleTickVisible(boolean visible)
    {
        if (actionBar != null)
            actionBar.setRedoState(visible);
    }

    public void showOverlayPanel() { binding.brushRadiusView.setVisibility(View.VISIBLE); }

    public void setCompareButtonEnabled(boolean enabled)
    {
        if (actionBar != null)
            actionBar.setUndoState(enabled);
    }

    public void refreshCompareButtons()
    {
        // The double tick is shown when a mask exists, and the compare button is enabled when
        // there is something to undo.
        setDoubleTickVisible(cutoutView.hasMask());
        setCompareButtonEnabled(cutoutView.canUndo());
    }

    @Override
    public void onRefresh() { refreshCompareButtons(); }

    public void updateCompareIcon(boolean showOriginal)
    {
        if (showOriginal)
            binding.backButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_black_compare_ralnonix));
        else
            binding.backButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_black_compare_ralnonix_selected));
    }

    public void setOverlapView(View view) { setZoomableOverlapView(view); }

    public void setZoomableOverlapView(View view)
    {
        // A View can have only one parent, and addView throws IllegalStateException otherwise, so
        // the view is detached from its old container first.
        if (view != null && view.getParent() != null)
            ((ViewGroup) view.getParent()).removeView(view);

        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        binding.contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        binding.contentLayout.removeAllViews();
        binding.contentLayout.addView(view);
    }

    public void clearOverlapView() { binding.contentLayout.removeAllViews(); }

    public void resetIfModified()
    {
        // Resets only while the cutout view is in eraser mode; other tools keep their state.
        if (cutoutView.isEraserMode())
            resetCutout();
    }

    @Override
    public void onShow()
    {
        // onShow and onHide come from ShowHideCallback and re-render the GPU image view through
        // the cutout view, with different flags.
        cutoutView.refreshFilter(binding.gpuImageView, false, true);
    }

    @Override
    public void onHide()
    {
        cutoutView.updateView(binding.gpuImageView, false);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btnTick:
            case R.id.btnDoubleTick:
                // With nothing to undo in edit or ralnonix mode, the source, mask and original
                // bitmaps are published unchanged and "param_cutout" is false because canUndo() is
                // false.
                if (isEditMode || isForRalnonix)
                {
                    if (!cutoutView.canUndo())
                    {
                        PhotoApplication.getInstance2().setSourceUri(imageUri);
                        PhotoApplication.getInstance2().setProcessedBitmap(cutoutView.getMaskBitmap());
                        PhotoApplication.getInstance2().setCurrentBitmap2(cutoutView.getOriginalBitmap());

                        getIntent().putExtra("param_cutout", binding.getCutoutEnabled() && cutoutView.canUndo());
                        setResult(Activity.RESULT_OK, getIntent());
                        finish();
                    }
                    else
                        saveCutoutAndFinish();
                }
                else
                    resetIfModified();
                break;

            case R.id.btnRedo:
                // Redo is gated on hasMask and undo on canUndo, the same conditions
                // refreshCompareButtons uses for the button states.
                if (cutoutView != null && cutoutView.hasMask())
                    cutoutView.onRedo();
                break;

            case R.id.btnUndo:
                if (cutoutView != null && cutoutView.canUndo())
                    cutoutView.onTouchUp();
                break;

            case R.id.btnCancel:
                onBackPressed();
                break;
        }
    }

    public void showMaskPreview()
    {
        cutoutView.updateView(binding.gpuImageView, true);
        updateCompareIcon(cutoutView.isShowingOriginal());
    }

    /**
     * Saves the current cutout as a sticker. The cutout is produced on an executor, written
     * through ImageCache, and recorded in StickerStore on the main thread.
     */
    public void showDefaultLoadingForPurchase()
    {
        if (cutoutView != null)
        {
            showDefaultLoadingDialog(false);

            ExecutorFactory.newSingleThreadExecutor().submit(() ->
            {
                cutoutView.saveCutout(() ->
                {
                    // The quota is checked again after the save, so a cutout made with no quota
                    // left opens the purchase flow instead of being stored.
                    if (getRemainingCutouts() > 0 || PurchaseManager.getInstance().hasPurchased())
                    {
                        // The current epoch milliseconds serve as both id and name of the
                        // collection item and as the cache file name, so two saves in the same
                        // millisecond would share a name.
                        final String displayName = "" + Calendar.getInstance().getTimeInMillis();
                        File outputFile = StoragePaths.getInstance().getFileForType(UrlTypes.TYPE.cutouts, displayName);

                        ImageCache.getInstance().saveBitmap(UrlTypes.TYPE.cutouts, displayName, PhotoApplication.getInstance2().getWorkingBitmap());

                        new Handler(Looper.getMainLooper()).post(() ->
                        {
                            StickerStore stickerStore = new StickerStore(CutoutOrOriginalActivity.this);
                            stickerStore.saveCollectionItem(new CollectionItem(displayName, displayName, outputFile.getAbsolutePath()));
                            dismissLoadingDialog();

                            if (!usageCounted)
                            {
                                boolean editMode = isEditMode;
                            }

                            ToastHelper.showToast(getString(R.string.saved), 1000L);
                        });
                    }
                    else
                        launchPurchase(Constants.PurchaseIntentType.CUTOUT_QUOTA_EXHAUSTED);
                });
            });
        }
    }

    /**
     * Delegates to the cutout view's onSaveComplete.
     */
    public void resetCutout() { cutoutView.onSaveComplete(); }

    @Override
    public void onComplete()
    {
        dismissLoadingDialog();

        if (isEditMode)
        {
            // Only edit mode restores a saved mask. Ralnonix mode goes straight to the preview,
            // and plain mode does nothing besides dismissing the dialog.
            String projectId = TemplateEditor.getInstance().getProject().getProjectId();
            // The mask file is looked up by the MD5 of the image path, the same name it is saved
            // under.
            File maskFile = new File(TemplateProject.getCutoutMaskDir(projectId), Utils.md5Hash(imageUri.getPath()));

            if (maskFile.exists())
            {
                binding.setCutoutEnabled(true);
                setActionsEnabled(false);
                binding.setShowOriginal(true);
                showCompareView();

                // The mask is decoded at screen size and then resized to the cutout view's bitmap
                // resolution; if resizing yields null, the mask is not applied but the flags set
                // above remain.
                Bitmap maskBitmap = BitmapHelper.decodeScreenSized(maskFile.getPath(), this);
                Bitmap resized = BitmapHelper.resizeToPixels(maskBitmap, cutoutView.getBitmapResolution());

                if (resized != null)
                {
                    cutoutView.setInitialMaskBitmap(resized);

                    // In eraser mode the restored mask is applied with the current tool; otherwise
                    // the cutout is reset through onSaveComplete.
                    if (cutoutView.isEraserMode())
                        cutoutView.applyCurrentTool();
                    else
                        resetCutout();

                    binding.setCutoutEnabled(true);
                    setActionsEnabled(false);
                    binding.setShowOriginal(true);
                }
            }
            else
            {
                // With no stored mask, the user starts with the cutout disabled and the tools
                // visible.
                binding.setCutoutEnabled(false);
                setActionsEnabled(true);
            }

            // Posted so the overlap view is mounted after the mask and tool state above have been
            // set up.
            handler.post(() -> setOverlapView(cutoutView.getOverlappingView()));
        }
        else if (isForRalnonix)
            applyCutoutPreview();
    }

    public BaseToolView2 getCutoutEditor() { return cutoutView; }

    /**
     * Never returns null. A missing mask path is returned as an empty string.
     */
    public String getMaskPath() { return maskPath == null ? "" : maskPath; }

    public SeekBar getIntensitySeekBar() { return binding.sizeSeekBar; }

    @Override
    public void attachFragment(BaseFragment fragment) {}

    public void onCompareChanged(boolean b) {}

    public void launchPurchase(Constants.PurchaseIntentType type)
    {
        // The purchase intent is tracked even when offline, before the connectivity check.
        PurchaseManager.getInstance().trackPurchaseIntent(type.name());

        if (Utils.isNetworkConnected())
        {
            Intent intent = new Intent(this, LightxFragmentActivity.class);
            // The target activity opens on the ProPage destination through the
            // "bundle_key_deeplink" extra.
            intent.putExtra("bundle_key_deeplink", R.id.ProPage);
            startActivity(intent);
        }
        else
            showGenericError();
    }

    public void onSliderChanged(MagicCutoutView2 view, int value, boolean fromUser)
    {

    }

    public void setOverlayRadius(int radius)
    {
        binding.brushRadiusView.setRadius(radius);
        // bringToFront keeps the radius circle above sibling views, and invalidate redraws it with
        // the new radius.
        binding.brushRadiusView.bringToFront();
        binding.brushRadiusView.invalidate();
    }

    public UiControlTools getUiControlTools() { return binding.controlTools; }

    public void hideOverlayPanel() { binding.brushRadiusView.setVisibility(View.GONE); }

    public void setEditToolSelected(boolean selected)
    {
        binding.setShowOriginal(selected);
        // The close icon switches to its selected drawable while the original is shown.
        binding.closeIcon.setImageResource(selected ? R.drawable.ic_edittool_selected : R.drawable.ic_edittool);
    }

    public void setDoubleTickEnabled(boolean enabled)
    {
        if (actionBar != null)
            actionBar.setDoubleTickEnable(enabled);
    }

    public void showCompareView()
    {
        // A new action bar is built on each call and replaces the old one in the left panel. The
        // activity is its click listener, so the tick, undo, redo and cancel buttons reach
        // onClick.
        actionBar = new OkCancelActionBar(this, "", this);
        actionBar.setTutorialsVisibility(View.GONE);
        // Cancel is shown only in ralnonix mode and compare only outside it.
        actionBar.setCancelVisibility(isForRalnonix);
        actionBar.setDoubleTickEnable(false);
        actionBar.setCompareListener(this);
        actionBar.setCompareVisibility(!isForRalnonix);
        actionBar.updateTickButtons();

        if (ExportManager.getInstance() != null)
            ExportManager.getInstance().updateExportButtons();

        showBottomPanel(actionBar);
    }
}
