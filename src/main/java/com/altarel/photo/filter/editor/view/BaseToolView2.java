/*
 * Implements the shared base of the editor's tool panels: a LinearLayout that keeps the hosting
 * activity, its tool fragment and zoom flags, and offers no-op or default hooks for a tool to
 * replace. onBackPressed2 works back through the visible panels and then through per-tool back
 * handling. saveBitmapAsync and getBitmapAsync move undo snapshots through UndoCache on a
 * background executor. Their UI updates are posted to the main thread through mainHandler.
 * getPopulatedView is the only abstract method.
 */
package com.altarel.photo.filter.editor.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import animation.ViewAnimations;

import app.cache.StickerCacheManager;

import app.callback.BitmapCallback;
import app.callback.SaveCallback2;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.enums.TouchMode;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.managers.BitmapHelper;
import com.altarel.photo.filter.editor.managers.ExecutorFactory;
import com.altarel.photo.filter.editor.managers.UndoCache;
import com.altarel.photo.filter.editor.view.stickers.Sticker;
import com.altarel.photo.filter.editor.view.stickers.Stickers;

import app.layer.Layer;

import java.util.concurrent.ExecutorService;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import app.mask.ColorMixView;
import app.mask.LightmixBlendView;

import ui.perspective.PerspectiveView;

/**
 * Each hook has a neutral default: canApply and canRedo are false, canClose and canTouch true,
 * getTouchMode null.
 */
public abstract class BaseToolView2 extends LinearLayout implements View.OnClickListener {

    protected PhotoEditorBaseActivity activity;
    protected LayoutInflater inflater;
    protected View contentView;
    protected ToolFragment fragment;
    /**
     * isZoom and isBgZoom are kept mutually exclusive by the toggle methods, but not by the plain
     * setters.
     */
    protected boolean isZoom;
    protected boolean isBgZoom;
    protected BaseApplication application;
    /**
     * Each instance gets its own executor from ExecutorFactory in the constructor, so tasks from
     * one tool view do not share a queue with another's.
     */
    protected ExecutorService executor;
    /**
     * Bound to the main looper at field initialisation, so runnables posted here reach the UI
     * thread whichever thread posts them.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    private AlertDialog dialog;

    /**
     * Chains to the four-argument constructor with null attributes and style 0.
     */
    public BaseToolView2(Context context, ToolFragment fragment) {
        this(context, fragment, null, 0);
    }

    public BaseToolView2(Context context, ToolFragment fragment, AttributeSet attrs) {
        this(context, fragment, attrs, 0);
    }

    /**
     * attrs and defStyle are accepted but only the context reaches super, so XML attributes and
     * style are not applied to the LinearLayout.
     */
    public BaseToolView2(Context context, ToolFragment toolFragment, AttributeSet attrs, int defStyle) {
        super(context);
        // The context must be a PhotoEditorBaseActivity; any other context makes this cast throw
        // ClassCastException.
        this.activity = (PhotoEditorBaseActivity) context;
        this.fragment = toolFragment;
        this.inflater = LayoutInflater.from(activity);
        this.activity.getTaskId();
        this.application = BaseApplication.getInstance();
        executor = ExecutorFactory.newSingleThreadExecutor();
    }

    /**
     * This nested type shadows the imported app.callback.BitmapCallback inside the class, so
     * getBitmapAsync, onSizeChanged2 and setResultListener take this subtype.
     */
    public abstract static interface BitmapCallback extends app.callback.BitmapCallback {
        public void onBitmapReady(Bitmap bitmap);
    }

    private void setFontStyle(View v) {
    }

    public void onGpuViewAttached(GPUImageView gpuImageView) {
    }

    public void onGpuViewReady(GPUImageView gpuImageView) {
    }

    public void onShow() {
    }

    public void onHide() {
    }

    /** The rotate button's hook; a tool that rotates overrides it. */
    public void onRotate() {
    }

    /**
     * Flips the background zoom and always clears plain zoom; with isZoom true and isBgZoom false,
     * a call leaves isBgZoom true and isZoom false.
     */
    public void toggleBgZoom(){
        isBgZoom = !isBgZoom;
        isZoom = false;
    }

    /**
     * Mirror of toggleBgZoom: flips plain zoom and always clears background zoom.
     */
    public void toggleZoom(){
        isZoom = !isZoom;
        isBgZoom = false;
    }

    /**
     * Returns true when this method handled back itself by hiding a panel. For the per-tool
     * branches it returns the negation of that tool's own method. Otherwise it returns false.
     */
    public boolean onBackPressed2(){
        // fragment is declared as ToolFragment, so this test is false only when fragment is null.
        if(fragment instanceof ToolFragment){
            // The right panel is checked first, so with both side panels open one back press hides
            // only the right one.
            boolean isRightPanelVisible = fragment.getRightPanel()!= null && fragment.getRightPanel().getVisibility() ==View.VISIBLE;
            if(isRightPanelVisible){
                ViewAnimations.hideRightPanel(fragment);
            }else {
                boolean isLeftPanelVisible = fragment.getLeftPanel() != null && fragment.getLeftPanel().getVisibility() == View.VISIBLE;
                if (isLeftPanelVisible) {
                    // A selfie tool gets handleBackPress before its left panel is hidden; the
                    // result is ignored here because the panel hide already answers the press.
                    if(this instanceof SelfieFilterView) {
                        ((SelfieFilterView) this).handleBackPress();
                    }
                    ViewAnimations.hideLeftPanelFromFragment(fragment);
                }else if(this instanceof CurveView || this instanceof BrushTool ||
                        this instanceof LevelFilterView || this instanceof PerspectiveView ||
                        this instanceof CreativeCutoutView || this instanceof EraserToolView ||
                        this instanceof BackdropEditView || this instanceof CutoutView ||
                        this instanceof CutoutToolView){
                    // These tools return false at once, without the bottom-panel check used by the
                    // generic branch.
                    return false;
                }else if(this instanceof SelfieFilterView) {
                    // Reached only when no side panel is visible; handleBackPress returning true
                    // makes this return false.
                    return !((SelfieFilterView) this).handleBackPress();
                }else if(this instanceof LightmixBlendView) {
                    return !((LightmixBlendView) this).canExitMode();
                }else if(this instanceof  ColorMixView){
                    return !((ColorMixView)this).exitBrushMode();
                }else if(this instanceof  BrushFilterView){
                    return !((BrushFilterView)this).handleBackPressed();
                }else if(this instanceof  SelectiveSplashView){
                    return !((SelectiveSplashView)this).commitEdit();
                }else if(this instanceof  BlendToolView){
                    return !((BlendToolView)this).isSingleLayer();
                }else if(!(this instanceof  TextToolView)){
                    boolean isBottomPanelVisible = fragment.getBottomPanel() != null && fragment.getBottomPanel()
                            .getVisibility() == View.VISIBLE;
                    if(isBottomPanelVisible){
                        ViewAnimations.hideBottomPanel(fragment);
                    }else {
                        return false;
                    }
                }else {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public boolean canApply() {
        return false;
    }

    public boolean canRedo() {
        return false;
    }

    public void onRedoVisibilityChanged(boolean visible) {
    }

    public void onUndoVisibilityChanged(boolean enabled) {
    }

    public void onRedoEnabledChanged(boolean enabled) {
    }

    public void onUndoEnabledChanged(boolean enabled) {
    }

    public boolean canClose() {
        return true;
    }

    public abstract View getPopulatedView();

    public boolean isBusy() {
        return false;
    }

    public View getOverlappingView() {
        return null;
    }

    /**
     * Installs the library's base GPUImageFilter, which draws the image without any effect.
     */
    public void resetFilter(GPUImageView gpuImageView){
        gpuImageView.setFilter(new GPUImageFilter());
    }

    public TouchMode getTouchMode() {
        return null;
    }

    /**
     * By default no filter is applied; the bitmap only passes through
     * BitmapHelper.limitToMegapixel.
     */
    public Bitmap applyFilterToBitmap(Bitmap bitmap) {
        return BitmapHelper.limitToMegapixel(bitmap);
    }

    public void onToolOpened() {

    }

    public void onToolClosed() {

    }

    public boolean canTouch() {
        return true;
    }

    public void onViewAttached() {

    }

    public void onPrepare() {

    }

    public void onShowPopulated() {

    }

    /** True for a tool that brings its own controls instead of the shared ones. */
    public boolean hasOwnUIControls() {
        return false;
    }

    public boolean isZoomSupported() {
        return true;
    }

    public void onTouchUp(){

    }

    public void onDoubleTap(){

    }

    public void onScrollEnd(){

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Shows the loading dialog at once, then does the cache write on the executor. fragment must
     * be an EditorFragment, or the posted cast throws on the main thread.
     */
    public void saveBitmapAsync(final Bitmap bitmap, final SaveCallback2 callback) {
        activity.showDefaultLoadingDialog(true);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // The snapshot is written before the UI is told undo is available, so the enabled
                // undo icon and reset button follow a completed save.
                UndoCache.saveBitmapToCache(bitmap, true);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((EditorFragment) fragment).updateUndoIcon(true);
                        ((EditorFragment) fragment).getResetButton().setEnabled(true);
                    }
                });
                activity.dismissLoadingDialog();
                // The callback runs on the executor thread, not the main thread, and may run
                // before the posted UI update has executed.
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
    }

    /**
     * Delivers the previous undo state, or the current image when UndoCache has none.
     */
    public void getBitmapAsync(final BitmapCallback callback) {
        activity.showDefaultLoadingDialog(true);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    // With a null callback no cache lookup happens and only the loading dialog is
                    // dismissed.
                    Bitmap previousBitmap = UndoCache.getPreviousState(activity, true);
                    // A null previous state means no undo step is left, so undo and reset are
                    // disabled on the main thread.
                    if (previousBitmap == null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ((EditorFragment) fragment).updateUndoIcon(false);
                                ((EditorFragment) fragment).getResetButton().setEnabled(false);
                            }
                        });
                        // Falls back to the application's current bitmap so the callback still
                        // receives an image.
                        previousBitmap = PhotoApplication.getInstance2().getCurrentBitmap();
                    }
                    activity.dismissLoadingDialog();
                    // onBitmapReady runs on the executor thread.
                    callback.onBitmapReady(previousBitmap);
                } else {
                    activity.dismissLoadingDialog();
                }
            }
        });
    }

    protected void updateFragmentUi(){
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // fragment is read when the runnable runs, not when it is posted, hence the null
                // check here.
                if(fragment != null) {
                    fragment.refreshUi();
                }
            }
        });
    }

    public void applyBitmap(final Bitmap bitmap, final SaveCallback2 callback){

    }

    /**
     * By default the apply flag is ignored and the callback simply completes.
     */
    public void finishWithCallback(final boolean apply, final SaveCallback2 callback){
        if (callback != null) {
            callback.onComplete();
        }
    }

    public Bitmap getCombinedBitmap() {
        return null;
    }

    public void onCancel2(){

    }

    public void onReset2(){

    }

    /** The editor's undo button; the tools write their undo step as onTouchUp, as their own undo buttons call it. */
    public void onUndo(){
        onTouchUp();
    }

    public void onRedo(){

    }

    public void onApply(){

    }

    public void onSizeChanged2(int w, int h, final BitmapCallback listener){

    }

    public void setResultListener(final BitmapCallback listener){

    }

    public void onLoadingChanged(boolean loading){

    }

    public boolean isEdited(){
        return false;
    }

    public void setGPUImageView(GPUImageView gpuImageView) {

    }

    public void setBitmap(Bitmap bitmap){

    }

    public void onDestroyTool(){

    }

    public boolean isLoading(){
        return false;
    }

    public boolean shouldShowAd(){
        return false;
    }

    public void onRestore(){

    }

    public String getScreenName(){
        return activity.getResources().getString(R.string.ga_others);
    }

    public void onStart(){

    }

    /**
     * Unlike getTouchMode, which defaults to null, the default touch mode is TOUCH_BRUSH.
     */
    public TouchMode getDefaultTouchMode(){
        return TouchMode.TOUCH_BRUSH;
    }

    public void setLayer(Layer layer) {

    }

    public void onSaveComplete(){

    }

    /**
     * index and sticker are ignored; the whole Stickers collection is persisted, and a null
     * collection saves nothing.
     */
    public void onStickersChanged(int index, Sticker sticker, Stickers stickers){
        if(stickers != null) {
            StickerCacheManager.getInstance().saveStickers(stickers);
        }
    }

    /**
     * Sets the flag alone; unlike toggleBgZoom it does not clear isZoom.
     */
    public void setIsBgZoom(boolean bgZoom) {
        isBgZoom = bgZoom;
    }

    public void setIsZoom(boolean zoom) {
        isZoom = zoom;
    }

    public void setDefaultPage(String title){

    }

    public boolean getIsBgZoom() {
        return isBgZoom;
    }

    public boolean getIsZoom() {
        return isZoom;
    }

    public boolean hasChanges(){
        return false;
    }

    /**
     * The dialog is kept in a field so the positive button's listener can reach it.
     */
    protected void showMessageDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialogTheme);
        builder.setMessage(message);
        builder.setPositiveButton(activity.getString(R.string.got_it), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses whatever dialog the field holds when pressed, which is the one most
                // recently created by this method.
                BaseToolView2.this.dialog.dismiss();
            }
        });
        dialog = builder.create();
        dialog.show();
    }
 }
