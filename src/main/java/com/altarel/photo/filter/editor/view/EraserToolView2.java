/*
 * Drives an eraser tool that lets the user paint a mask over a photo and previews the masked
 * result on a GPUImageView. setBitmap keeps the full image, makes a scaled copy and a checkerboard
 * backdrop sized to the view, then hands the scaled copy to the brush base class. renderPreview
 * feeds the current mask (displayBitmap) into a BackgroundMaskFilter drawn over that backdrop.
 * Touch modes come from the UiControlTools bar, with the magic modes gated by PremiumGate, and the
 * fragment's shared seek bar drives brush radius and opacity. finishWithCallback resets the view
 * to the full image and, when saving, installs a full-size mask filter for the save pass.
 */
package com.altarel.photo.filter.editor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import animation.ViewAnimations;

import app.auth.PremiumGate;
import app.callback.EndCallback;
import app.callback.SaveCallback2;
import app.callback.StateCallback;
import app.filter2.BackgroundMaskFilter;
import app.filter2.MaskFilter2;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.EditorBaseActivity;
import com.altarel.photo.filter.editor.activities.LightxActivity;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.enums.TouchMode;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.managers.BitmapHelper;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.customviews.UiControlTools;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class EraserToolView2 extends BaseBrushView implements StateCallback, SeekBar.OnSeekBarChangeListener {
    // Last accepted touch mode, restored when a premium mode is refused
    private TouchMode pendingTouchMode;
    private PhotoEditorBaseActivity activity5;
    private ToolFragment fragment4;
    /**
     * Scaled copy of the input, used for editing and preview; the full-size input goes into the
     * inherited originalBitmap.
     */
    private Bitmap originalBitmap3;
    /**
     * Checkerboard backdrop built from originalBitmap3 at the view's size. It stays null if
     * setBitmap runs before setGPUImageView.
     */
    private Bitmap scaledBitmap;
    private MaskFilter2 eraseFilter;
    private GPUImageView gpuImageView3;
    /**
     * Created only by renderPreview(true). onToolOpened and renderPreview(false) reuse it, so the
     * true path must run first.
     */
    private BackgroundMaskFilter previewFilter;
    private View menuView;
    // Prevent recursive selectTouchMode() calls
    private boolean skipNextChange = false;
    private TextView suggestionText;

    /**
     * The context must be an EditorBaseActivity and a PhotoEditorBaseActivity, or these casts
     * throw ClassCastException. The default mode is fixed from premium status at this point.
     */
    public EraserToolView2(Context context, AttributeSet attrs) {
        super(context, ((EditorBaseActivity) context).getToolFragment(), attrs);
        activity5 = (PhotoEditorBaseActivity) context;
        defaultTouchMode = getDefaultBrushMode();
        fragment4 = ((EditorBaseActivity) activity5).getToolFragment();
    }

    /**
     * Inflates a new menu on every call, reattaches this view as the seek bar listener and sizes
     * the menu to 135 dp tall.
     */
    private void setupMenuView() {
        menuView = inflater.inflate(R.layout.view_creative_filter_menu, null);
        uiControls = menuView.findViewById(R.id.controlTools);
        suggestionText = menuView.findViewById(R.id.suggestionText);
        uiControls.setMode("eraser");
        ((EditorFragment) fragment4).getSeekBar().setOnSeekBarChangeListener(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dpToPixelsApp(135));
        menuView.setLayoutParams(params);
        suggestionText.setText(activity5.getString(R.string.eraser_help_text));


        uiControls.setListener(this);

        // The controls stay hidden behind the help text until onFirstEdit swaps them.
        uiControls.setVisibility(GONE);
        suggestionText.setVisibility(VISIBLE);

        // The current mode is selected first and then overridden by the premium default. If
        // selecting calls back into onTouchModeChanged, the hidden controls make
        // shouldRebuildBrush false there.
        uiControls.selectTouchMode(this.getTouchMode());
        // Premium users start on magic erase with the seek bar at edge strength. Everyone else
        // starts on manual erase with the seek bar at brush radius.
        if(PremiumGate.isPremium()){
            uiControls.selectTouchMode(TouchMode.TOUCH_MAGIC_ERASE);
            ((EditorFragment) fragment4).getSeekBar().setProgress(this.getEdgeStrengthProgress());
        }else{
            uiControls.selectTouchMode(TouchMode.MANUAL_ERASE_MODE);
            ((EditorFragment) fragment4).getSeekBar().setProgress(this.getBrushRadiusProgress());
        }
    }

    private void refreshMenuView() {
        setupMenuView();
    }

    @Override
    public void onReset() {
        ViewAnimations.hideBottomPanel(fragment4);
    }

    /**
     * Refreshes the mask first so the new MaskFilter2 uses the current displayBitmap. It then
     * replaces whatever filter the view had, including the preview filter.
     */
    public void applyEraseFilter() {
        updateMaskBitmap();
        eraseFilter = new MaskFilter2();
        eraseFilter.setBitmap(displayBitmap);
        gpuImageView3.setFilter(eraseFilter);
    }

    @Override
    public void onFirstEdit() {
        // Swaps the help text for the mode controls. Setting hasChanges below lets later mode
        // switches show the seek bar container.
        uiControls.setVisibility(VISIBLE);
        suggestionText.setVisibility(GONE);

        if (fragment4 instanceof EditorFragment) {
            if (((EditorFragment) fragment4).getGenericButton() != null) {
                (((EditorFragment) fragment4)).getGenericButton().setVisibility(VISIBLE);
                (((EditorFragment) fragment4)).getGenericButton().setOnClickListener(new View.OnClickListener() {
                    // Per-listener toggle state, starting false each time onFirstEdit installs a
                    // new listener.
                    boolean toggled = false;

                    @Override
                    public void onClick(View view) {
                        resetMask();
                        toggled = !toggled;
                        (((EditorFragment) fragment4)).updateEraserIcon(toggled, true);
                    }
                });
            }

            if (((EditorFragment) fragment4).getGenericButton() != null) {
                (((EditorFragment) fragment4)).getGenericButton().setVisibility(GONE);
            }
        }
        (((EditorFragment) fragment4)).refreshToolbars();
        (((EditorFragment) fragment4)).setHintVisible(false);
        hasChanges = true;
    }

    @Override
    public void onTouchModeChanged(TouchMode mode, boolean notModified) {
        // Example: a user tap with visible controls and notModified true gives true. A switch
        // replayed after a premium refusal, with skipNextChange set, gives false, so the seek bar
        // is left alone.
        boolean shouldRebuildBrush = !skipNextChange && uiControls != null && uiControls.getVisibility() == View.VISIBLE && notModified;
        // Cleared at once so the flag swallows only one call.
        skipNextChange = false;

        if (uiControls != null) {
            uiControls.updateBottomDots(false);
        }
        ((EditorFragment) fragment4).setSeekbarContainerVisible(false);
        // Magic modes need premium; manual modes are always accepted. Zoom changes only touchMode
        // and keeps pendingTouchMode and defaultTouchMode.
        switch (mode) {
            case TOUCH_ZOOM:
                touchMode = mode;
                break;
            case TOUCH_MAGIC_BRUSH:
                if (PremiumGate.isPremium()) {
                    pendingTouchMode = mode;
                    touchMode = TouchMode.TOUCH_MAGIC_BRUSH;
                    defaultTouchMode = touchMode;
                    if (shouldRebuildBrush) {
                        ((EditorFragment) fragment4).setSeekbarContainerVisible(hasChanges);
                        ((EditorFragment) fragment4).getSeekBar().setProgress(this.getEdgeStrengthProgress());
                    }
                } else {
                    // On refusal, the last accepted mode is reselected with the flag set so the
                    // nested callback won't rebuild the seek bar, then the upgrade dialog is
                    // shown.
                    skipNextChange = true;
                    uiControls.selectTouchMode(pendingTouchMode);
                    GoProWarningDialog dialog = new GoProWarningDialog(activity5);
                    dialog.showDialog(activity5, GoProWarningDialog.DialogType.REFER, Constants.PurchaseIntentType.ERASER_MAGIC_ERASE, true);
                }
                break;
            case TOUCH_MAGIC_ERASE:
                if (PremiumGate.isPremium()) {
                    pendingTouchMode = mode;
                    touchMode = TouchMode.TOUCH_MAGIC_ERASE;
                    defaultTouchMode = touchMode;
                    if (shouldRebuildBrush) {
                        ((EditorFragment) fragment4).setSeekbarContainerVisible(hasChanges);
                        ((EditorFragment) fragment4).getSeekBar().setProgress(this.getEdgeStrengthProgress());
                    }
                } else {
                    // Same refusal path as the magic brush, with the same purchase intent.
                    skipNextChange = true;
                    uiControls.selectTouchMode(pendingTouchMode);
                    GoProWarningDialog dialog = new GoProWarningDialog(activity5);
                    dialog.showDialog(activity5, GoProWarningDialog.DialogType.REFER, Constants.PurchaseIntentType.ERASER_MAGIC_ERASE, true);
                }
                break;
            case MANUAL_SELECT_MODE:
                pendingTouchMode = mode;
                touchMode = TouchMode.MANUAL_SELECT_MODE;
                defaultTouchMode = touchMode;
                // Manual modes set the seek bar to brush radius, while the magic modes use edge
                // strength.
                if (shouldRebuildBrush) {
                    ((EditorFragment) fragment4).setSeekbarContainerVisible(hasChanges);
                    ((EditorFragment) fragment4).getSeekBar().setProgress(this.getBrushRadiusProgress());
                }
                break;
            case MANUAL_ERASE_MODE:
                pendingTouchMode = mode;
                touchMode = TouchMode.MANUAL_ERASE_MODE;
                defaultTouchMode = touchMode;
                if (shouldRebuildBrush) {
                    ((EditorFragment) fragment4).setSeekbarContainerVisible(hasChanges);
                    ((EditorFragment) fragment4).getSeekBar().setProgress(this.getBrushRadiusProgress());
                }
                break;
        }
        // Hook run after every mode change, including refused ones; it is empty here.
        onToolModeChanged();
    }

    public void onToolModeChanged() {
    }

    @Override
    public void finishWithCallback(boolean save, SaveCallback2 callback) {
        // Resetting to the full-size image means the save mask is requested at its width and
        // height. For a 4000x3000 input the mask is asked for at 4000x3000, even though editing
        // ran on the scaled copy.
        gpuImageView3.resetImage(originalBitmap);
        if (save) {
            Bitmap mask = createScaledBitmap(originalBitmap.getWidth(), originalBitmap.getHeight());
            GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
            BackgroundMaskFilter filter = new BackgroundMaskFilter();
            filter.setBitmap(originalBitmap);
            filter.setMaskBitmap(mask);
            filterGroup.addFilter(filter);
            gpuImageView3.updateSaveFilter(filterGroup);
        }
        // The callback is optional and runs whether or not the result was saved.
        if (callback != null) {
            callback.onComplete();
        }
    }

    @Override
    public void onStrokeStart() {
        // At the start of a stroke the bottom dots are updated and the seek bar container is
        // hidden.
        if (uiControls != null) {
            uiControls.updateBottomDots(true);
        }
        ((EditorFragment) fragment4).setSeekbarContainerVisible(false);
    }

    @Override
    public View getOverlappingView() {
        ((EditorFragment) fragment4).refreshToolbars();
        // The tool view itself serves as the overlay, returned after the fragment's toolbars are
        // refreshed.
        return this;
    }

    @Override
    public View getPopulatedView() {
        // Rebuilds the menu on each request, so the uiControls and suggestionText references
        // switch to the new menu.
        refreshMenuView();
        return menuView;
    }

    /**
     * Uses the same premium split as setupMenuView; the constructor and setBitmap rely on it.
     */
    public TouchMode getDefaultBrushMode() {
        if (PremiumGate.isPremium()) {
            return TouchMode.TOUCH_MAGIC_ERASE;
        } else {
            return TouchMode.MANUAL_ERASE_MODE;
        }
    }

    @Override
    public String getScreenName() {
        return activity5.getResources().getString(R.string.ga_creative_eraser);
    }

    @Override
    public void onToolOpened() {
        // Shows the scaled image and reuses the existing preview filter, updating only its mask.
        gpuImageView3.resetImage(originalBitmap3);
        gpuImageView3.setFilter(previewFilter);
        renderPreview(false);
    }

    public void setFirstTouchListener(EndCallback endCallback) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onScrollEnd() {
        if (uiControls != null)
            uiControls.rebuild();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        ((LightxActivity) activity5).setBrushRadius(progress);
        onOpacityChanged(progress);
        if (seekBar.getProgress() != progress) ((LightxActivity) activity5).showBrushProgress();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        ((LightxActivity) activity5).setBrushRadius(seekBar.getProgress());
        onOpacityChanged(seekBar.getProgress());
        ((LightxActivity) activity5).showBrushProgress();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // On release, the final progress goes to onPageSelected and to the opacity, then the
        // radius indicator is hidden.
        onPageSelected(seekBar.getProgress());
        onOpacityChanged(seekBar.getProgress());
        ((LightxActivity) activity5).hideBrushProgress();
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        // The full-size bitmap is kept for saving, while editing runs on the scaled copy.
        originalBitmap = bitmap;
        originalBitmap3 = Utils.scaleToDefaultSize(bitmap);
        // The checkerboard needs the view's width and height, so it is built only once
        // setGPUImageView has run.
        if (gpuImageView3 != null) {
            scaledBitmap = BitmapHelper.createCheckerboard(originalBitmap3, gpuImageView3.getWidth(), gpuImageView3.getHeight());
            gpuImageView3.resetImage(originalBitmap3);
            gpuImageView3.requestRender();
        }
        initWithBitmap(originalBitmap3, getDefaultBrushMode());
    }

    @Override
    public void setGPUImageView(GPUImageView view) {
        // Kept here as well as in the base class so this class can reset images and swap filters
        // directly.
        gpuImageView3 = view;
        super.setGPUImageView(view);
    }

    public void setToolMode(TouchMode mode) {
        // Sets touchMode only. The controls, pendingTouchMode and defaultTouchMode are left as
        // they were, so call syncTouchMode to update the bar.
        this.touchMode = mode;
    }

    @Override
    public void renderPreview(boolean createNew) {
        // true builds a new filter over the checkerboard backdrop and installs it. false only
        // swaps in the latest mask and re-renders, so it needs a filter from an earlier true call.
        if (createNew) {
            previewFilter = new BackgroundMaskFilter();
            previewFilter.setBitmap(scaledBitmap);
            previewFilter.setMaskBitmap(displayBitmap);
            gpuImageView3.setFilter(previewFilter);
        } else {
            previewFilter.setMaskBitmap(displayBitmap);
            gpuImageView3.requestRender();
        }
    }

    @Override
    public void onRelease() {
        // Release hides the bottom panel, the same as onReset.
        ViewAnimations.hideBottomPanel(fragment4);
    }

    public void syncTouchMode() {
        // Pushes touchMode back into the bar, for example after setToolMode; does nothing before
        // the menu exists.
        if (uiControls != null)
            uiControls.selectTouchMode(getTouchMode());
    }
}
