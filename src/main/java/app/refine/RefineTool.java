/*
 * Hosts a warp tool over a GPUImageView and switches between two overlays: a WarpCropView driven
 * by the two-way slider, and an ImageWarpView driven by touch drags. When onCancel fires, a clone
 * of the active overlay's filter is appended to filterHistory, and the rendered output is captured
 * into previewBitmap on the executor. onTouchUp first clears a pending slider warp; otherwise it
 * drops the newest history entry and rebuilds previewBitmap from originalBitmap. setBitmap and
 * setGPUImageView must run before getPopulatedView and the overlay getters, because new overlays
 * receive previewBitmap and gpuImageView when they are created.
 */
package app.refine;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.callback.CancelCallback;
import app.callback.SliderCallback;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.enums.TouchMode;
import com.altarel.photo.filter.editor.feed.Enums;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.protools.view.TwoWaySlider;
import com.altarel.photo.filter.editor.tutorials.TutorialsManager;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.BaseToolView2;
import com.altarel.photo.filter.editor.view.ToastLayoutFactory;

import java.util.ArrayList;

import app.gpu.effect.FilterRenderer;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Refine tool that warps the image with a symmetric or a point refine overlay.
 */
public class RefineTool extends BaseToolView2 implements CancelCallback {
    private GPUImageView gpuImageView;
    private View currentOverlay;
    private TwoWaySlider warpSlider;
    private RadioButton symmetricButton;
    private RadioButton pointButton;
    /**
     * Last slider value sent to the symmetric overlay. Zero means no slider warp is pending, and
     * several paths branch on that.
     */
    private int warpAmount = 0;
    private TouchMode touchMode;
    /**
     * A chained assignment sets both fields to TOUCH_BRUSH. touchMode then follows zoom toggling,
     * while defaultTouchMode is what it returns to when zoom is turned off.
     */
    private TouchMode defaultTouchMode = touchMode = TouchMode.TOUCH_BRUSH;
    /**
     * Cleared for good by hideToast and onReset2, so the help toast is not shown again in later
     * point overlays.
     */
    private boolean showToast = true;
    /**
     * Stays null until initView runs. Entries are committed filters in commit order, and they are
     * replayed in that order over originalBitmap.
     */
    private ArrayList<GPUImageFilter> filterHistory = null;
    private Bitmap previewBitmap;
    /**
     * Base image for undo. It is never replaced after setBitmap, while previewBitmap is.
     */
    private Bitmap originalBitmap;
    private Bitmap capturedBitmap;

    /**
     * Only forwards to the base class; menu and overlay views are built later, in getPopulatedView
     * and the overlay getters.
     */
    public RefineTool(Context context, ToolFragment toolFragment) {
        super(context, toolFragment);
    }

    private void initView() {
        // The slider is fetched before createMenu because createMenu attaches the drag listener to
        // it.
        warpSlider = ((EditorFragment) fragment).getTwoWaySlider();
        warpSlider.setVisibility(VISIBLE);
        ((EditorFragment) fragment).setSeekbarContainerVisible(true);
        createMenu();
        // Each call starts a new, empty history, so history from an earlier populate is discarded.
        filterHistory = new ArrayList<>();
        // An overlay created by getOverlappingView before the slider existed skipped
        // setWarpSlider, so it is wired here.
        if (currentOverlay instanceof WarpCropView) {
            ((WarpCropView) currentOverlay).setWarpSlider(warpSlider);
        }
    }

    protected void createMenu() {
        contentView = inflater.inflate(R.layout.refine_filter_menu, null);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RadioGroup radioGroup = contentView.findViewById(R.id.radioGroup);
        symmetricButton = contentView.findViewById(R.id.refineSymmetric);
        pointButton = contentView.findViewById(R.id.refinePoint);
        symmetricButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_refine_symmetric, 0, 0);
        pointButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_refine_point, 0, 0);

        FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, symmetricButton);

        // Integer math that places each icon within its half of the screen. For example, with a
        // width of 1080 px and 3 px per dp: (540 - 84) / 2 - 78 = 150.
        int padding = (Utils.getScreenWidth(getContext()) / 2 - Utils.dpToPixelsApp(28)) / 2 - Utils.dpToPixelsApp(26);

        // Padding goes on the outer edge of each button: left for symmetric, right for point.
        symmetricButton.setPadding(padding, Utils.dpToPixelsApp(30), 0, Utils.dpToPixelsApp(18));
        pointButton.setPadding(0, Utils.dpToPixelsApp(30), padding, Utils.dpToPixelsApp(18));

        warpSlider.setOnProgressUpdateListener(new SliderCallback() {
            @Override
            public void onSliderDragged(Enums.SliderType sliderType, int sliderId, int amount) {
                // The drag is applied to the symmetric overlay live, while warpAmount records it
                // so that undo, reopen and overlay switching can see there is an uncommitted warp.
                if (currentOverlay instanceof WarpCropView)
                    ((WarpCropView) currentOverlay).setWarpAmount(amount);
                ((EditorFragment) fragment).setResetButtonVisible(true);
                warpAmount = amount;
            }

            @Override
            public void onSliderReleased(Enums.SliderType sliderType, int sliderId) {
            }

            @Override
            public void onSliderValueChanged(Enums.SliderType sliderType, int sliderId) {

            }
        });
        // Starts the slider at zero, matching the initial warpAmount.
        warpSlider.setProgress(0.0);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Symmetric mode shows the slider. Point mode makes it INVISIBLE, which keeps its
                // layout space. The semibold font marks the active choice.
                switch (checkedId) {
                    case R.id.refineSymmetric:
                        warpSlider.setVisibility(VISIBLE);
                        FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, symmetricButton);
                        FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, pointButton);
                        switchOverlay(FilterCreater.FilterType.REFINE_SYMMETRIC);
                        break;
                    case R.id.refinePoint:
                        warpSlider.setVisibility(View.INVISIBLE);
                        FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, pointButton);
                        FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, symmetricButton);
                        switchOverlay(FilterCreater.FilterType.REFINE_POINT);
                }
            }
        });
    }

    /**
     * Switch the overlay between point refine and symmetric refine and also keep its position and scale
     *
     * @param filterType REFINE_SYMMETRIC / REFINE_POINT
     */
    private void switchOverlay(FilterCreater.FilterType filterType) {
        float accumulatedX, accumulatedY;
        float currentScale;
        // Pan and zoom are read before the overlay is replaced so that the new one opens at the
        // same position. Any overlay that is not an ImageWarpView is read as a WarpCropView.
        if (currentOverlay instanceof ImageWarpView) {
            accumulatedX = ((ImageWarpView) currentOverlay).getAccumulatedX();
            accumulatedY = ((ImageWarpView) currentOverlay).getAccumulatedY();
            currentScale = ((ImageWarpView) currentOverlay).getScaleFactor();

        } else {
            accumulatedX = ((WarpCropView) currentOverlay).getAccumulatedX();
            accumulatedY = ((WarpCropView) currentOverlay).getAccumulatedY();
            currentScale = ((WarpCropView) currentOverlay).getScaleFactor();
        }
        // Zoom is switched off first. toggleZoom then resets touchMode to defaultTouchMode, so the
        // overlay created below starts in brush mode.
        if (getIsZoom()) {
            toggleZoom();
            ((EditorFragment) fragment).updateZoomIcon();
        }
        switch (filterType) {
            case REFINE_SYMMETRIC:
                if (currentOverlay != null)
                    removeView(currentOverlay);
                // removeView leaves currentOverlay pointing at the removed view.
                // getOverlappingView therefore builds a new WarpCropView only when that view was
                // an ImageWarpView.
                getOverlappingView();
                setToastVisible(false);
                ((WarpCropView) currentOverlay).setAccumulatedX(accumulatedX);
                ((WarpCropView) currentOverlay).setAccumulatedY(accumulatedY);
                ((WarpCropView) currentOverlay).setCurrentScale(currentScale);
                break;
            case REFINE_POINT:
                if (currentOverlay != null)
                    removeView(currentOverlay);
                // A pending slider warp is committed through onCancel before leaving symmetric
                // mode. The capture's main-thread follow-up later hands the new preview to
                // whichever overlay is current.
                if (currentOverlay instanceof WarpCropView && warpAmount != 0)
                    onCancel();
                getPointRefineOverlappingView();
                ((ImageWarpView) currentOverlay).setAccumulatedX(accumulatedX);
                ((ImageWarpView) currentOverlay).setAccumulatedY(accumulatedY);
                ((ImageWarpView) currentOverlay).setCurrentScale(currentScale);
                break;
        }
    }

    private void setToastVisible(boolean visible) {
        // Looks up the toast among this view's descendants; nothing happens when no toast has been
        // added.
        if (findViewById(R.id.toast_root) != null)
            findViewById(R.id.toast_root).setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void onReset2() {
        super.onReset2();
        // After a reset the help toast stays hidden for the rest of the session.
        showToast = false;
        setToastVisible(false);
    }

    @Override
    public void onCancel() {
        // Commits the current edit rather than discarding it. A clone of the overlay's filter is
        // stored instead of the live filter object. The capture runs even when neither overlay
        // type is present.
        GPUImageFilter gpuImageFilter = null;
        if (currentOverlay instanceof ImageWarpView) {
            gpuImageFilter = (GPUImageFilter) ((ImageWarpView) currentOverlay).getFilter().clone();
        } else if (currentOverlay instanceof WarpCropView) {
            gpuImageFilter = (GPUImageFilter) ((WarpCropView) currentOverlay).getFilter().clone();
        }
        if (gpuImageFilter != null)
            filterHistory.add(gpuImageFilter);
        captureFilteredBitmap();
    }

    @Override
    public void toggleZoom() {
        super.toggleZoom();
        // Both overlay types get the same mode. The field is also set so that overlays created
        // later inherit it.
        if (getIsZoom()) {
            touchMode = TouchMode.TOUCH_ZOOM;
            if (currentOverlay instanceof ImageWarpView) {
                ((ImageWarpView) currentOverlay).setTouchMode(touchMode);
            } else if (currentOverlay instanceof WarpCropView) {
                ((WarpCropView) currentOverlay).setTouchMode(touchMode);
            }
        } else {
            touchMode = defaultTouchMode;
            if (currentOverlay instanceof ImageWarpView) {
                ((ImageWarpView) currentOverlay).setTouchMode(defaultTouchMode);
            } else if (currentOverlay instanceof WarpCropView) {
                ((WarpCropView) currentOverlay).setTouchMode(defaultTouchMode);
            }

        }

    }

    @Override
    public void onTouchUp() {
        // Acts as one undo step. The symmetric overlay's guide is hidden on every call, even when
        // nothing is undone.
        if (currentOverlay instanceof WarpCropView) {
            ((WarpCropView) currentOverlay).hideOverlay();
        }
        // An uncommitted slider warp is undone on its own, and history is left untouched in that
        // case.
        if (warpAmount != 0 && currentOverlay instanceof WarpCropView) {
            ((WarpCropView) currentOverlay).setWarpAmount(0);
            warpSlider.setProgress(0.0);
            warpAmount = 0;
            return;
        }

        // Drops the newest committed filter. With an empty history, nothing further happens.
        if (filterHistory != null && filterHistory.size() > 0) {
            filterHistory.remove(filterHistory.size() - 1);
            // Popping the last entry returns to the untouched image and turns off the tick, undo
            // and reset controls.
            if (filterHistory.size() == 0) {
                ((EditorFragment) fragment).setToolbarTickEnabled(false);
                ((EditorFragment) fragment).updateUndoIcon(false);
                ((EditorFragment) fragment).setResetButtonVisible(false);
                // Uses Utils.copyBitmap of originalBitmap rather than the reference itself.
                previewBitmap = Utils.copyBitmap(originalBitmap);
                resetPreview();
            } else {
                activity.showDefaultLoadingDialog(true);
                // Re-render the remaining filters onto the original bitmap
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Remaining filters run as one group, in history order, over
                        // originalBitmap rather than the current preview. That is what removes the
                        // popped step; for example, [A, B] becomes [A], and A is rendered on the
                        // original.
                        GPUImageFilterGroup gpuImageFilterGroup = new GPUImageFilterGroup(filterHistory);
                        previewBitmap = FilterRenderer.getInstance().renderBitmap(gpuImageFilterGroup, originalBitmap);
                        // The rendered preview is applied back on the main thread through
                        // mainHandler.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                resetPreview();
                                activity.dismissLoadingDialog();
                            }
                        });
                    }
                };
                executor.submit(runnable);
            }
        }
    }

    @Override
    public View getOverlappingView() {
        if (currentOverlay instanceof ImageWarpView) {
            // Leaving point mode zeroes the slider so that the new symmetric overlay starts
            // without a warp.
            warpAmount = 0;
            warpSlider.setProgress(0.0);
        } else if (currentOverlay instanceof WarpCropView)
            return currentOverlay;
        currentOverlay = new WarpCropView(activity, null);
        if (warpSlider != null)
            ((WarpCropView) currentOverlay).setWarpSlider(warpSlider);
        ((WarpCropView) currentOverlay).setGPUImageView(gpuImageView);
        ((WarpCropView) currentOverlay).setBitmap(previewBitmap);
        ((WarpCropView) currentOverlay).setUndoListener(this);
        ((WarpCropView) currentOverlay).setTouchMode(touchMode);
        addView(currentOverlay);
        return this;
    }

    /**
     * Reuses an existing ImageWarpView; otherwise creates one from the current previewBitmap and
     * touchMode.
     */
    public View getPointRefineOverlappingView() {
        if (currentOverlay instanceof ImageWarpView)
            return currentOverlay;
        currentOverlay = new ImageWarpView(activity, null);
        ((ImageWarpView) currentOverlay).setGPUImageView(gpuImageView);
        ((ImageWarpView) currentOverlay).setBitmap(previewBitmap);
        ((ImageWarpView) currentOverlay).setUndoListener(this);
        ((ImageWarpView) currentOverlay).setTouchMode(touchMode);
        ((ImageWarpView) currentOverlay).setTouchDownListener(this::hideToast);
        // The toast is added at most once, and only while showToast is set.
        if (showToast && findViewById(R.id.toast_root) == null) {
            addView(ToastLayoutFactory.createHelpTextView(activity.getString(R.string.touch_and_drag_to_adjust), true));
        }
        if (findViewById(R.id.toast_root) != null)
        findViewById(R.id.toast_root).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return ((ImageWarpView) currentOverlay).onTouch(v, event);
            }
        });
        setToastVisible(showToast);
        addView(currentOverlay);
        return this;
    }

    @Override
    public View getPopulatedView() {
        initView();
        return contentView;
    }

    @Override
    public String getScreenName() {
        return activity.getResources().getString(R.string.ga_shape_refine);
    }

    @Override
    public void onToolOpened() {
        super.onToolOpened();
        // On reopen, a pending slider warp is re-applied to the shown image instead of being wiped
        // by resetPreview.
        if (currentOverlay instanceof WarpCropView && warpAmount != 0) {
            gpuImageView.resetImage(previewBitmap);
            ((WarpCropView) currentOverlay).setBitmap(previewBitmap);
            ((WarpCropView) currentOverlay).setWarpAmount(warpAmount);
        } else {
            resetPreview();
        }
    }

    /**
     * Shows previewBitmap under a plain GPUImageFilter, so warps already baked into the bitmap are
     * not applied twice. Also zeroes the slider and gives the overlay the new bitmap; an overlay
     * that is not a WarpCropView is treated as an ImageWarpView.
     */
    private void resetPreview() {
        gpuImageView.resetImage(previewBitmap);
        gpuImageView.setFilter(new GPUImageFilter());
        warpSlider.setProgress(0.0);
        warpAmount = 0;
        if (currentOverlay instanceof WarpCropView) {
            ((WarpCropView) currentOverlay).setBitmap(previewBitmap);
        } else {
            ((ImageWarpView) currentOverlay).setBitmap(previewBitmap);
        }
    }

    @Override
    public void resetFilter(GPUImageView gpuImageView) {
        gpuImageView.resetImage(application.getCurrentBitmap());
        gpuImageView.setFilter(new GPUImageFilter());
        if (currentOverlay instanceof WarpCropView) {
            ((WarpCropView) currentOverlay).hideOverlay();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Used as the point overlay's touch-down listener. Clearing showToast keeps later point
     * overlays from adding the toast again.
     */
    private void hideToast() {
        showToast = false;
        setToastVisible(false);
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        // Both fields start as the same bitmap. Later commits and undos replace previewBitmap, and
        // originalBitmap stays as the undo base.
        this.originalBitmap = bitmap;
        this.previewBitmap = bitmap;
    }

    @Override
    public void setGPUImageView(GPUImageView imageView) {
        this.gpuImageView = imageView;
    }

    /**
     * Bakes the overlay's current GPU output into previewBitmap. On success it enables the tick
     * and reset controls, then resetPreview swaps in the plain filter so the baked warp is not
     * rendered again.
     */
    private void captureFilteredBitmap() {
        activity.showDefaultLoadingDialog(true);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // The capture runs off the main thread. It is copied into previewBitmap before
                    // capturedBitmap is recycled, so this order must stay. On an exception the
                    // stack trace is printed and the loading dialog is dismissed.
                    capturedBitmap = gpuImageView.capture();
                    previewBitmap = Utils.copyBitmap(capturedBitmap);
                    capturedBitmap.recycle();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((EditorFragment) fragment).setToolbarTickEnabled(true);
                            ((EditorFragment) fragment).setResetButtonVisible(true);
                            resetPreview();
                            activity.dismissLoadingDialog();
                        }
                    });
                } catch (Exception | OutOfMemoryError e) {
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            activity.dismissLoadingDialog();
                        }
                    });
                }
            }
        };
        executor.submit(runnable);
    }

    @Override
    public void onRestore() {
        super.onRestore();
        // The refine tutorial is opened after the base restore has run.
        TutorialsManager.getInstance().openTutorial(activity, TutorialsManager.Type.REFINE);
    }
}
