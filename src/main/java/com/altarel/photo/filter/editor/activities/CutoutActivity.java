package com.altarel.photo.filter.editor.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.ui.CutoutActionBar;
import app.ui.OkCancelActionBar;
import app.analytics.AnalyticsTracker;
import animation.ViewAnimations;
import app.remote.ImageCache;
import app.callback.BitmapErrorCallback;
import app.callback.ImageLoadCallback;
import app.callback.IndexChangeCallback;
import app.callback.ProgressCallback;
import app.callback.SliderCallback;

import com.android.volley.UrlTypes;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.feed.Enums;
import com.altarel.photo.filter.editor.fragments.BaseFragment;
import com.altarel.photo.filter.editor.managers.BitmapHelper;
import com.altarel.photo.filter.editor.managers.DeeplinkManager;
import com.altarel.photo.filter.editor.managers.ExecutorFactory;
import com.altarel.photo.filter.editor.managers.ExportManager;
import com.altarel.photo.filter.editor.managers.PrefsHelper;
import com.altarel.photo.filter.editor.managers.StoragePaths;
import com.altarel.photo.filter.editor.managers.UndoCache;
import com.altarel.photo.filter.editor.models.Filters;
import com.altarel.photo.filter.editor.protools.view.ToastHelper;
import com.altarel.photo.filter.editor.protools.view.TwoWaySlider;
import com.altarel.photo.filter.editor.template.models.IntPair;
import com.altarel.photo.filter.editor.template.models.Template;
import com.altarel.photo.filter.editor.template.project.TemplateProject;
import com.altarel.photo.filter.editor.template.view.TemplateActivity;
import com.altarel.photo.filter.editor.util.FilterCatalog;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.ColorPickerPanel;
import com.altarel.photo.filter.editor.view.CropOverlayView;
import com.altarel.photo.filter.editor.view.CustomImageView;
import com.altarel.photo.filter.editor.view.GalleryScrollView;
import com.altarel.photo.filter.editor.view.GoProWarningDialog;
import com.altarel.photo.filter.editor.view.LightxStickerView;
import com.altarel.photo.filter.editor.view.ScalingFrameLayout;
import com.altarel.photo.filter.editor.view.customviews.UiControlButtons;
import com.altarel.photo.filter.editor.view.stickers.Sticker;
import com.altarel.photo.filter.editor.view.stickers.Stickers;

import app.databinding.AddToCollectionBinding;
import app.databinding.CutoutToolsBinding;
import app.gpu.effect.BrushHueFilter;
import app.gpu.effect.FilterRenderer;
import app.auth.EventBusHelper;
import app.auth.PurchaseChangeEvent;
import app.auth.UserStatusEvent;
import app.design.TemplateFeeds;
import app.filter2.BrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import app.collection.CollectionItem;
import app.filter.layers.BaseLayer;
import app.filter.layers.SvgBoxRenderer;
import app.cache.StickerStore;
import app.manager.TemplateEditor;
import ralnonix.CanvasView;
import ralnonix.TemplateFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLevelsFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One activity object is the listener for every button (onClick), for the adjustment radio group,
 * for touches on the root and image views, and for slider drags. Each handler branches on view ids
 * or on shared fields such as isCutoutStep, isTemplateMode and filterType rather than on separate
 * listener objects.
 */
public class CutoutActivity extends EditorBaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,
        View.OnTouchListener, ProgressCallback, SliderCallback, IndexChangeCallback {

    // Allow vector drawables to be loaded from resources
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Makes the first non-zero layout of overlapFrame push its size into TemplateEditor even when
     * the stored height matches. onTemplateReady and onTemplateRestored set it back to true so
     * each new template view is sized again.
     */
    private boolean isFirstLayout = true;

    /**
     * Created lazily by getStickerContainer and reused across template-mode switches; it holds one
     * inflated sticker layout per bitmap.
     */
    private FrameLayout stickerContainer;
    /**
     * Tags of every sticker layout ever added, in creation order. Views that were later removed
     * stay in the list, so every lookup through findViewWithTag checks for null.
     */
    private ArrayList<Integer> stickerIds;
    /**
     * Only ever increments, so a tag is never reused even after its sticker is removed or the
     * container is rebuilt.
     */
    private int stickerCounter = 0;

    /**
     * Background photo shown in gpuImageView. When that view is visible and this is non-null,
     * export draws at this bitmap's own resolution instead of the view's size.
     */
    private Bitmap resultBitmap = null;

    /**
     * True while the crop overlay is shown. It selects the bottom bar in updateBottomBars and
     * decides whether back or btnBack leaves the activity or returns to cropping.
     */
    private boolean isCutoutStep = true;
    /**
     * Makes the layout listener open the cached cutout into the template's first image box only
     * once per template; setupTemplateView clears it.
     */
    private boolean isUrlLoaded = false;

    /**
     * Raw slider values, turned into filter parameters by toFraction (value / 100). With these
     * defaults exposure starts at 0.5, gamma at -0.25 (a gamma of 0.75), red at 0.5, and green,
     * blue, brightness and contrast at 0.
     */
    private int exposureLevel = 50;
    private int gammaLevel = -25;
    private int brightnessLevel;
    private int contrastLevel;
    private int warmthLevel = 50;
    private int tintLevel = -50;
    /**
     * Stored in degrees (0 to 180) rather than slider units; onSliderDragged scales the slider
     * value up and getHueAngle scales it back down.
     */
    private int hueLevel = 180;
    private int saturationLevel = 50;
    private int greenLevel;
    private int redLevel = 50;
    private int blueLevel;

    /**
     * Last colour the picker reported. appliedBackgroundColor is what captureCanvas paints behind
     * the frame, and setFilterType sets only that one to 0 (fully transparent) for the transparent
     * types.
     */
    private int backgroundColor = Color.BLACK;

    /**
     * Radio button id of the adjustment the slider currently edits. onSliderDragged routes by this
     * field, not by its own id argument.
     */
    private int selectedAdjustmentId;

    /**
     * Scratch value that the brightness, gamma and contrast getters write to as a side effect
     * before returning it.
     */
    private float adjustmentValue;
    private TwoWaySlider adjustmentSlider;
    /**
     * Fixed input and output range passed with the computed gamma to GPUImageLevelsFilter; nothing
     * in this class changes them.
     */
    private float levelsMin = 0.0f;
    private float levelsMax = 1.0f;
    private float levelsInputMin = 0.0f;
    private float levelsInputMax = 1.0f;
    /**
     * Scales how far each tone-curve midpoint moves off the diagonal; at 0.3 a full slider value
     * of 1.0 moves the point about 0.21 on each axis.
     */
    private float curveStrength = 0.3f;
    private PointF[] redCurvePoints;
    private PointF[] greenCurvePoints;
    private PointF[] blueCurvePoints;

    /**
     * Only the most recently built adjustment filter is kept, so the preview ever shows one
     * adjustment at a time, never a stack of them.
     */
    private GPUImageFilter gpuFilter;

    /**
     * Bitmaps that become sticker views. Next clears it down to the new cutout, and
     * onStickerSelected appends to it.
     */
    private ArrayList<Bitmap> bitmapList;

    private LinearLayout colorOptionContainer;

    /**
     * Both flags are set by the toggles and cleared together when hideAdjustmentPanel's slide-out
     * animation ends.
     */
    private boolean isAdjustmentOpen = false;
    private boolean isBackgroundOpen = false;

    private ImageView exportImage;
    private FilterCreater.FilterType filterType;

    private ImageView addButton;
    private ImageView adjustmentButton;
    private GPUImageView gpuImageView;

    /**
     * Hosts the crop overlay in the first step and the sticker container or template view in the
     * second. During export it is scaled up and drawn onto the output bitmap.
     */
    private ScalingFrameLayout overlapFrame;

    /**
     * Points at the image inside the most recently added sticker, so filter previews and the
     * cancel button affect only that sticker.
     */
    private ImageView previewImage;
    private Paint checkerPaintLight;
    private Paint checkerPaintDark;
    private Bitmap checkerBitmap;
    private RelativeLayout rootLayout;
    private int appliedBackgroundColor = Color.BLACK;

    private Toolbar topToolbar;
    private Toolbar bottomToolbar;
    private Toolbar bottomSliderToolbar;
    private Toolbar adjustmentToolbar;
    private Toolbar colorToolbar;
    /**
     * Created after restoreEditState in onCreate, so the null checks there skip the title on the
     * first run.
     */
    private CutoutActionBar toolbarHelper = null;
    private OkCancelActionBar adjustmentPanel;
    /**
     * Starts as the negation of the "param3" intent extra. While false, the first save or export
     * increments the daily usage count under PREFERENCE_MAGIC_CUTOUT_USED_NEW and sets this to
     * true, so one activity counts at most once.
     */
    private boolean hasUsedMagicCutout = false;
    private ArrayList<LightxStickerView> stickerViews;
    private float stickerWidth;
    private float stickerHeight;

    /**
     * Set together when the processing dialog opens and reset to false and -1 when it is
     * dismissed.
     */
    private boolean isProcessing;
    private ExportManager exportManager;
    private int processingRequestId;
    /**
     * Cutout produced by the crop overlay. It is the unfiltered source of every adjustment preview
     * and the reset image for the cancel button.
     */
    private Bitmap cutoutBitmap;
    private LinearLayout adContainer;
    private CropOverlayView cutoutView;
    /**
     * Working bitmap read from the application in onCreate; the activity finishes at once if it is
     * null.
     */
    private Bitmap sourceBitmap;
    /**
     * Snapshot taken just before the template editor opens; if that editor returns without data,
     * the template is rebuilt from this JSON.
     */
    private String templateJson;
    private Template currentTemplate;

    private boolean isTemplateMode = false;
    private CanvasView templateView;
    /**
     * Set when a template from the store is applied; while true the add and adjustment buttons
     * stay hidden. Leaving template mode clears it.
     */
    private boolean isTemplateResult = false;
    /**
     * Guards the transparent option against repeated taps. setFilterType sets it for the
     * transparent types, and colour changes, image loads and template setup clear it.
     */
    private boolean isBusy = false;
    /**
     * Set when the user goes back to cropping, so the next getStickerContainer call rebuilds the
     * sticker views from the fresh bitmapList.
     */
    private boolean needsRestore = false;
    /**
     * Cache URI of the cutout PNG. The layout listener opens its path into the template's first
     * image box, and request 1017 reuses it instead of capturing again when a template result
     * already exists.
     */
    private Uri savedImageUri;
    /**
     * Kept so setLayoutListener can detach the previous listener before adding a new one; at most
     * one is attached to overlapFrame at a time.
     */
    private View.OnLayoutChangeListener layoutChangeListener;
    /**
     * One-shot receiver of the exported bitmap. Each export path that uses it sets it back to null
     * and does not finish the activity.
     */
    private BitmapResultCallback resultCallback;

    public boolean isTemplateResult() {
        return isTemplateResult;
    }

    public void onImageUriSelected(Uri uri) {
        loadImageFromUri(uri);
    }

    /**
     * Leaves template mode first so overlapFrame holds the sticker container, then loads the
     * sticker asynchronously behind a loading dialog. The returned bitmap is both recorded in
     * bitmapList and added as a new sticker view.
     */
    public void onStickerSelected(Sticker sticker) {
        updateBottomBars();
        setTemplateMode(false);

        showDefaultLoadingDialog(false);

        loadSticker(sticker, new BitmapErrorCallback() {
            @Override
            public void onBitmapResponse(Bitmap bitmap) {
                dismissLoadingDialog();
                if (bitmap != null) {
                    bitmapList.add(bitmap);
                    if (stickerContainer != null) {
                        stickerContainer.addView(addStickerView(bitmap));
                    } else {
                        // getStickerContainer, reached through setTemplateMode(false), creates the
                        // container from bitmapList, which already holds the new bitmap, so the
                        // sticker still shows on this path.
                        setTemplateMode(false);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed load only closes the dialog; no message is shown and bitmapList is
                // unchanged.
                dismissLoadingDialog();
            }
        });
    }

    private void onSaveToCollectionClick(View view) {
        saveCutout();
    }

    /**
     * Switches to template mode, which places templateView in overlapFrame, then watches
     * overlapFrame's layout to keep TemplateEditor's canvas size in step with the frame. The
     * templateMode argument is not read.
     */
    private void setLayoutListener(boolean templateMode) {
        if (layoutChangeListener != null) {
            overlapFrame.removeOnLayoutChangeListener(layoutChangeListener);
        }
        setTemplateMode(true);

        layoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int w = right - left;
                int h = bottom - top;
                if (TemplateEditor.getInstance() == null) {
                    return;
                }
                IntPair curSize = TemplateEditor.getInstance().getCanvasSize();
                // Sizes are pushed on the first non-zero layout, or later when the height differs
                // from the stored canvas height. Example: a first layout of 1080x1400 stores
                // 1080x1400; a later layout at 1080x1200 stores the new size, while another at
                // 1080x1400 is skipped.
                if (w > 0 && h > 0 && (isFirstLayout || curSize != null && curSize.second != h)) {
                    isFirstLayout = false;
                    IntPair size = new IntPair();
                    size.first = w;
                    size.second = h;
                    TemplateEditor.getInstance().setCanvasSize(size);
                    // The zoom comes from the template's image ratio, not from the measured frame
                    // size.
                    float zoom = (float) TemplateEditor.getInstance().getProject().getTemplate().getImageData().getRatio();
                    float oldZoom = TemplateEditor.getInstance().getZoomLevel().get();

                    TemplateEditor.getInstance().setZoom(zoom);
                    // When the ratio equals the zoom already set, the canvas view is given the new
                    // canvas size directly through applyCanvasSize.
                    if (zoom == oldZoom && templateView != null) {
                        templateView.applyCanvasSize(zoom);
                    }
                }
                // Runs on every layout after the first sizing, but the isUrlLoaded flag lets the
                // project open only once.
                if (!isFirstLayout) {
                    if (templateView != null) {
                        BaseLayer layer = templateView.getFirstImageBox();
                        if (layer != null && layer instanceof SvgBoxRenderer) {
                            SvgBoxRenderer box = (SvgBoxRenderer) layer;
                            // Expects the first image box to have at least one asset. Only a
                            // remote (http) asset is replaced by the cached cutout at
                            // savedImageUri.
                            String url = box.getItem().getBox().getAssets().get(0);
                            if (url.startsWith("http") && !isUrlLoaded) {
                                isUrlLoaded = true;
                                TemplateEditor.getInstance().openProjectWithOptions(savedImageUri.getPath(), box, false, true);
                            }
                        }

                    }
                }
            }
        };
        overlapFrame.addOnLayoutChangeListener(layoutChangeListener);
    }

    /**
     * Converts stored degrees back to the 0 to 100 slider scale with integer arithmetic: 180 gives
     * 100, 90 gives 50, and 91 gives 9100 / 180 = 50 after truncation.
     */
    private double getHueAngle() {
        return hueLevel * 100 / 180;
    }

    /**
     * Order matters here: views are bound first, then the source bitmap is checked, then
     * restoreEditState builds the crop step, and only afterwards are the toolbar helper, drawers
     * and export manager set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_cutout);
        topToolbar = (Toolbar) findViewById(R.id.toolbar);
        bottomToolbar = (Toolbar) findViewById(R.id.bottomToolbar);
        adjustmentSlider = (TwoWaySlider) findViewById(R.id.twoWaySlider);
        addButton = (ImageView) findViewById(R.id.btnAdd);
        adjustmentButton = (ImageView) findViewById(R.id.btnAdjustment);
        bottomSliderToolbar = (Toolbar) findViewById(R.id.bottomToolbarSlider);
        adjustmentToolbar = (Toolbar) findViewById(R.id.adjustmentToolbar);
        colorToolbar = (Toolbar) findViewById(R.id.ColorToolbar);
        exportImage = (ImageView) findViewById(R.id.imgExport);
        rootLayout = (RelativeLayout) findViewById(R.id.rlParentLayout);
        colorOptionContainer = (LinearLayout) findViewById(R.id.colorOptionContainer);

        rootLayout.setOnTouchListener(this);

        addButton.setOnClickListener(this);
        adjustmentButton.setOnClickListener(this);

        stickerIds = new ArrayList<>();
        adContainer = (LinearLayout) findViewById(R.id.llAdView);

        // With the extra missing or false the flag is true and no usage is counted; with it true
        // the first export counts once.
        hasUsedMagicCutout = !getIntent().getBooleanExtra("param3", false);

        findViewById(R.id.customise).setOnClickListener(this);

        // The promo banner is added only when the paywall applies and at least one earlier session
        // was recorded; updateBottomBars clears it once the paywall no longer applies.
        if (PurchaseManager.getInstance().shouldShowPaywall() && BaseApplication.sessionCount > 0) {
            View promoView = LayoutInflater.from(this).inflate(R.layout.layout_premium, null, false);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.margin_50dp));
            promoView.setLayoutParams(params);
            FontUtils.applyFont(this, FontUtils.Fonts.CUSTOM_FONT_REGULAR, (TextView) promoView.findViewById(R.id.text));

            if (PurchaseManager.getInstance().isPromotionAvailable()) {
                PrefsHelper.getStringPref(getApplicationContext(), "PREF_PURCHASE_FREE_TRIAL_DAYS");
                ((TextView) promoView.findViewById(R.id.text)).setText(getString(R.string.string_continue_with));
                ((TextView) promoView.findViewById(R.id.subtext)).setText(R.string.trial_join_lightx_pro);
            } else {
                ((TextView) promoView.findViewById(R.id.text)).setText(R.string.get_lightx_pro);
                ((TextView) promoView.findViewById(R.id.subtext)).setText(R.string.unlimited_access);
            }

            promoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a network connection the purchase flow is not started; a generic
                    // error is shown instead.
                    if (Utils.isNetworkConnected()) {
                        startPurchaseIntent(Constants.PurchaseIntentType.CUTOUT_PROMOTION_BANNER);
                    } else {
                        showGenericError();
                    }
                }
            });
            adContainer.addView(promoView);
        }


        gpuImageView = (GPUImageView) findViewById(R.id.gpuimage);
        gpuImageView.setOnTouchListener(this);
        // Complete-view mode stays off until a backdrop picked through request 1005 comes back.
        gpuImageView.enableCompleteView(false);

        sourceBitmap = PhotoApplication.getInstance2().getWorkingBitmap();

        // Returning right after finish keeps the rest of setup from running without a source
        // image.
        if (sourceBitmap == null) {
            finish();
            return;
        }

        overlapFrame = (ScalingFrameLayout) findViewById(R.id.overlap_frame);

        // Builds the crop overlay and the cutout-step bottom bar; it needs overlapFrame and the
        // bottom toolbar, which are bound above.
        restoreEditState();

        topToolbar.setContentInsetsAbsolute(0, 0);
        bottomToolbar.setContentInsetsAbsolute(0, 0);
        bottomSliderToolbar.setContentInsetsAbsolute(0, 0);
        adjustmentToolbar.setContentInsetsAbsolute(0, 0);

        String title = getResources().getString(R.string.string_creative_cutout);
        // The title falls back to a string resource; howToUse then falls back to the title when
        // "param1" is empty.
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            title = getIntent().getStringExtra("title");
        }

        String howToUse = title;
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("param1"))) {
            howToUse = getIntent().getStringExtra("param1");
        }


        toolbarHelper = new CutoutActionBar(this, howToUse, this);
        toolbarHelper.setTutorialsVisibility(View.INVISIBLE);
        toolbarHelper.setEdgeStrengthVisibility(View.INVISIBLE);
        toolbarHelper.setIsFinalScreen(false);
        toolbarHelper.setCompareVisible(false);
        toolbarHelper.setBackToArrow();
        topToolbar.addView(toolbarHelper);
        setSupportActionBar(topToolbar);

        openLeftDrawerAnimated();
        openRightDrawer();

        initExportManager();
    }

    private void initExportManager() {
        // The size provider set here reads overlapFrame live. showBitmap later replaces it with
        // fixed dimensions through updateLayoutSize.
        exportManager = ExportManager.create(this, fragment);
        exportManager.bindButtons(rootLayout);
        exportManager.setGpuImageView(gpuImageView);
        exportManager.setSizeProvider(new ExportManager.SizeProvider() {
            @Override
            public int getHeight() {
                return overlapFrame.getHeight();
            }

            @Override
            public int getWidth() {
                return overlapFrame.getWidth();
            }
        });
    }

    /**
     * The loaded response text becomes the template's image JSON. Clearing imageData makes
     * prepareTemplate work from that JSON, and the prepared template reaches onTemplateReady.
     */
    private void onTemplateUpdated(Template template, Object imageData) {
        template.setImageJson((String) imageData);
        template.setImageData(null);
        TemplateFragment.prepareTemplate(preparedTemplate -> onTemplateReady(preparedTemplate), this, template);

    }

    /**
     * 0 slides the adjustment options out and 1 slides them in; any other value does nothing.
     */
    private void setAdjustmentVisibility(int selection) {
        if (selection != 0) {
            if (selection == 1) {
                ViewAnimations.slideIn(findViewById(R.id.adjustmentOptionContainer));
            }
        } else {
            ViewAnimations.slideOut(findViewById(R.id.adjustmentOptionContainer));
        }
    }

    private void onTemplateReady(Template template) {
        dismissLoadingDialog();
        // Reset so the new template view's first layout pushes its canvas size.
        isFirstLayout = true;
        setupTemplateView(template);
    }

    private void onTemplateError(VolleyError error) {
        dismissLoadingDialog();
        showErrorResource(R.string.something_went_wrong_please_try_again);
    }

    /**
     * Loads a backdrop or sticker image as the background photo. onColorChanged(Color.BLACK) runs
     * first in the callback, so template mode is left and filterType becomes MAGIC_BG_COLOR before
     * the image is shown with an identity filter.
     */
    public void loadEditableImage(Uri uri) {
        updateBottomBars();
        setTemplateMode(false);
        showDefaultLoadingDialog(false);
        gpuImageView.setVisibility(View.VISIBLE);
        gpuImageView.enableCompleteView(false);
        gpuImageView.enableZoom(false);
        gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        gpuImageView.setImage(uri, new GPUImage.OnImageLoadedListener() {
            @Override
            public void onImageLoaded(Bitmap bitmap) {
                dismissLoadingDialog();
                onColorChanged(Color.BLACK);
                if (bitmap != null) {
                    gpuImageView.setImage(bitmap);
                    gpuImageView.setFilter(new GPUImageFilter());
                    // The view's aspect ratio follows the bitmap: a 1200x800 image gives 1.5.
                    gpuImageView.setRatio((float) bitmap.getWidth() / bitmap.getHeight());
                    gpuImageView.refreshLayout();
                }
                // Also reached with a null bitmap, in which case showBitmap only shows the
                // load-error toast.
                showBitmap(bitmap);
            }
        });
    }

    private void onItemSelected(View clicked) {
        // A previous gallery-background type reset the frame to full width and wrap height,
        // centred, before the new type is applied.
        if (filterType == FilterCreater.FilterType.CUTOUT_BGIMAGE) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            overlapFrame.setLayoutParams(params);
        }
        filterType = (FilterCreater.FilterType) clicked.getTag();
        setFilterType(filterType, true);
    }

    /**
     * Same flow as loadEditableImage without the loading dialog or zoom and complete-view
     * settings; it clears isBusy because the gallery path does not set it back elsewhere.
     */
    private void loadImageFromUri(Uri uri) {
        gpuImageView.setVisibility(View.VISIBLE);
        gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        updateBottomBars();
        setTemplateMode(false);

        gpuImageView.setImage(uri, new GPUImage.OnImageLoadedListener() {
            @Override
            public void onImageLoaded(Bitmap bitmap) {
                isBusy = false;
                onColorChanged(Color.BLACK);
                if (bitmap != null) {
                    gpuImageView.setFilter(new GPUImageFilter());
                    gpuImageView.setRatio((float) bitmap.getWidth() / bitmap.getHeight());
                    gpuImageView.refreshLayout();
                }
                showBitmap(bitmap);
            }
        });

    }

    /**
     * processingRequestId holds the template's product image id until the dialog is dismissed,
     * when both it and isProcessing are reset.
     */
    void showProcessingDialog(Template template) {
        showLoadingDialogWithListener(false, true, getResources().getString(R.string.string_processing), new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isProcessing = false;
                processingRequestId = -1;
            }
        });
        processingRequestId = template.getProductImageId(); isProcessing = true;
    }

    /**
     * Keeps the bitmap as the export base, then, after a 100 ms delay, fits overlapFrame and the
     * export size to the image view. A null bitmap only produces the error toast.
     */
    private void showBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            resultBitmap = bitmap;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    int height = gpuImageView.getHeight();
                    int width = gpuImageView.getWidth();
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);

                    // overlapFrame is given exactly the image view's size and centred, so sticker
                    // coordinates line up with the displayed photo and with the scale computed at
                    // export.
                    overlapFrame.setLayoutParams(params);
                    updateLayoutSize(gpuImageView.getHeight(), gpuImageView.getWidth());
                    // Removing and re-adding each sticker layout to the same parent moves it to
                    // the top of the drawing order, above anything added after it.
                    for (final Integer id : stickerIds) {
                        final View sticker = overlapFrame.findViewWithTag(id);
                        if (sticker != null) {
                            ViewGroup parent = (ViewGroup) sticker.getParent();
                            parent.removeView(sticker);
                            parent.addView(sticker);
                        }
                    }

                    // Stickers are told the image view's size; the colour and transparent paths
                    // pass -1, -1 instead.
                    if (stickerViews != null && gpuImageView != null) {
                        for (LightxStickerView stickerView : stickerViews) {
                            stickerView.setCustomSize(gpuImageView.getWidth(), gpuImageView.getHeight());
                        }
                    }
                }
            }, 100);
        } else {
            Toast.makeText(this, getString(R.string.error_load_image), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Crops the full source on the UI thread and stores it in the cutouts collection from a
     * background executor. The timestamp uid serves as both the file name and the collection item
     * id.
     */
    private void saveCutout() {
        showDefaultLoadingDialog(false);
        final String uid = "" + Calendar.getInstance().getTimeInMillis();
        final View imageBackground = findViewById(R.id.imageView);
        // The crop height follows the source ratio: a 3000x4000 source in a 900 px wide image view
        // gives aspect 1.333 and a crop of 900 by 1200.
        float aspect = (float) sourceBitmap.getHeight() / sourceBitmap.getWidth();
        cutoutView.setBitmap(sourceBitmap);
        cutoutBitmap = cutoutView.cropBitmap(imageBackground.getWidth(), aspect * imageBackground.getWidth());
        // A final local is captured so the background task keeps this crop even if cutoutBitmap is
        // later replaced.
        final Bitmap croppedBitmap = cutoutBitmap;
        ExecutorFactory.newSingleThreadExecutor().submit(new Runnable() {
            @Override
            public void run() {
                StoragePaths paths = StoragePaths.getInstance();
                UrlTypes.TYPE t = UrlTypes.TYPE.cutouts;

                // The file path is computed with the same type and uid that ImageCache saves
                // under, so the collection item points at the written image.
                final File file = paths.getFileForType(t, uid);
                ImageCache.getInstance().saveBitmap(t, uid, croppedBitmap);

                // The collection entry, dialog and counter are handled back on the main looper
                // after the file is written.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        new StickerStore(CutoutActivity.this).saveCollectionItem(new CollectionItem(uid, uid, file.getAbsolutePath()));
                        dismissLoadingDialog();
                        if (!hasUsedMagicCutout) {
                            hasUsedMagicCutout = true;
                            int mCount = PrefsHelper.getDailyCount(CutoutActivity.this, "PREFERENCE_MAGIC_CUTOUT_USED_NEW");
                            PrefsHelper.putDailyCount(CutoutActivity.this, "PREFERENCE_MAGIC_CUTOUT_USED_NEW", mCount + 1);
                        }

                        ToastHelper.showToast(getString(R.string.saved), 1000L);
                    }
                });
            }
        });

    }

    /**
     * Renders the template project on a plain thread at a fixed pixel budget, then either hands
     * the bitmap to the one-shot callback or stores it as the result and finishes.
     */
    private void saveTemplateResult() {
        showDefaultLoadingDialog(true);
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                float zoom = TemplateEditor.getInstance().getZoomLevel().get();
                // width * height stays near 7990272 pixels for any ratio: zoom 1.0 gives
                // sqrt(7990272) = 2826.7, so 2826x2826; zoom 1.5 gives sqrt(5326848) = 2307.99, so
                // 2307 by (int) 3460.5 = 3460.
                int width = (int) Math.sqrt(7990272 / zoom);
                TemplateProject project = TemplateEditor.getInstance().getProject();
                Bitmap result = Bitmap.createBitmap(width, (int) (width * zoom), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(result);
                // Scaling and drawing a copy of the project leaves the on-screen project's scale
                // untouched.
                TemplateProject baseProject = project.copy();
                IntPair size = new IntPair();
                size.first = result.getWidth();
                size.second = result.getHeight();
                baseProject.updateScale(size);
                baseProject.drawLayers(canvas);

                // The callback is invoked on this background thread, not on the main thread.
                if (resultCallback != null) {
                    resultCallback.onBitmapReady(result);
                    resultCallback = null;
                } else {
                    if (!hasUsedMagicCutout) {
                        hasUsedMagicCutout = true;
                        int usage = PrefsHelper.getDailyCount(CutoutActivity.this, "PREFERENCE_MAGIC_CUTOUT_USED_NEW");
                        PrefsHelper.putDailyCount(CutoutActivity.this, "PREFERENCE_MAGIC_CUTOUT_USED_NEW", usage + 1);
                    }

                    PhotoApplication.getInstance2().setCurrentBitmap(result);

                    if (TemplateEditor.getInstance() != null) {
                        // Exports the template state before the undo state is saved and the finish
                        // is posted to the main thread.
                        TemplateEditor.getInstance().exportTemplate(null, null);
                    }

                    saveUndoState(result);

                    // Dialog dismissal and finishing go through the base class handler rather than
                    // running on this worker thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingDialog();
                            finishWithResult();
                        }
                    });
                }
            }
        });
        th.start();

    }

    /**
     * Stored index -1 (the default) makes the first save slot 0. Only when UndoCache succeeds are
     * both preferences written: from a stored 2, slot 3 is saved, the current index becomes 3 and
     * the count becomes 4.
     */
    private void saveUndoState(Bitmap bitmap) {
        int undoIndex = PrefsHelper.getIntPref(this, "bundle_current_index_for_undo_states", -1);
        undoIndex++;
        if (UndoCache.saveUndoState(bitmap, undoIndex)) {
            PrefsHelper.putIntPref(PhotoApplication.getInstance2(), "bundle_current_index_for_undo_states", undoIndex);
            PhotoApplication application = PhotoApplication.getInstance2();
            undoIndex++;
            PrefsHelper.putIntPref(application, "bundle_index_count_for_undo_states", undoIndex);
        }
    }

    private void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Request codes match the launches in this class: 1005 backdrop picker, 1006 collection
     * picker, 2116 template editor, 1017 template store; any other code goes to the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1005) {
            gpuImageView.enableCompleteView(true);
            if (data != null) {
                // An image URI takes priority; otherwise a single sticker, and failing that the
                // first sticker of the returned parent set, is loaded as the background.
                Uri selectedImageUri = (Uri) data.getExtras().get("IMAGE_URI");
                if (selectedImageUri != null) {
                    loadEditableImage(selectedImageUri);
                } else {
                    isBusy = false;
                    Sticker sticker = (Sticker) data.getSerializableExtra("SELECTED_STICKER");
                    if (sticker != null) {
                        loadEditableImage(Uri.parse(sticker.getImgUrl()));
                    } else {
                        Stickers parent = (Stickers) data.getSerializableExtra("SELECTED_PARENT_STICKER");
                        sticker = parent.getStickers().get(0);
                        loadEditableImage(Uri.parse(sticker.getImgUrl()));
                    }
                }
            }
        } else if (requestCode == 1006) {
            // Only a confirmed pick adds a sticker; any other result code leaves the stickers as
            // they are.
            if (resultCode == RESULT_OK) {
                Sticker sticker = (Sticker) data.getSerializableExtra("SELECTED_STICKER");
                onStickerSelected(sticker);
            }
        } else if (requestCode == 2116) {
            // Any data from the template editor means the edited result is final, so this activity
            // finishes with RESULT_OK. Without data, the template is rebuilt from the JSON
            // snapshot taken in openTemplateEditor.
            if (data != null) {
                setResult(RESULT_OK);
                finish();
            } else {
                if (currentTemplate != null) {
                    currentTemplate.setImageData(null);
                    currentTemplate.setImageJson(templateJson);
                    TemplateFragment.prepareTemplate(preparedTemplate -> onTemplateRestored(preparedTemplate), this, currentTemplate);
                }
            }
        } else if (requestCode == 1017) {
            if (resultCode == RESULT_OK) {
                // The current frame is captured with a transparent background and cached as a PNG,
                // unless a template result with a saved URI already exists; the template then
                // places this image through the layout listener.
                if (!isTemplateResult || savedImageUri == null) {
                    Bitmap bitmap = captureCanvas(true);
                    Bitmap tempBitmap = Bitmap.createBitmap(overlapFrame.getWidth(),
                            overlapFrame.getHeight(),
                            Utils.getBitmapConfig(bitmap));

                    Canvas tempCanvas = new Canvas(tempBitmap);
                    tempCanvas.drawBitmap(bitmap, 0, 0, null);

                    // A copy of the temporary bitmap is cached, with its config and mutability
                    // kept.
                    savedImageUri = BitmapHelper.saveToCache(CutoutActivity.this, "" + Calendar.getInstance().getTimeInMillis(), tempBitmap.copy(tempBitmap.getConfig(), tempBitmap.isMutable()), Bitmap.CompressFormat.PNG, true);
                }
                // The template store leaves its pick in the application; a null template leaves
                // this screen unchanged.
                Template template = PhotoApplication.getInstance2().getTemplate();
                if (template != null) {
                    isTemplateResult = true;
                    applyTemplate(template);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void onTemplateRestored(final Template uTemplate) {
        dismissLoadingDialog();
        isFirstLayout = true;
        setupTemplateView(uTemplate);
    }

    /**
     * The filter always runs on the unfiltered cutoutBitmap, so moving a slider replaces the
     * previous preview instead of stacking on it. Nothing happens until both a cutout and a filter
     * exist.
     */
    private void applyFilterPreview() {
        if (cutoutBitmap != null && gpuFilter != null) {
            Bitmap bmp = FilterRenderer.getInstance().renderBitmap(gpuFilter, cutoutBitmap);
            previewImage.setImageBitmap(bmp);
        }
    }

    private void applyExposure() {
        GPUImageExposureFilter filter = new GPUImageExposureFilter();
        filter.setExposure(getExposureValue());
        gpuFilter = filter;
        applyFilterPreview();
    }

    /**
     * 50 gives an exposure of 0.5 and -30 gives -0.3.
     */
    private float getExposureValue() {
        return toFraction(exposureLevel);
    }

    private void applyBrightness() {
        BrightnessFilter filter = new BrightnessFilter();
        filter.setBrightness(getBrightnessValue());
        gpuFilter = filter;
        applyFilterPreview();
    }

    /**
     * Brightness is halved: a level of 40 becomes 0.4 and then 0.2, and -100 becomes -0.5.
     */
    private float getBrightnessValue() {
        adjustmentValue = toFraction(brightnessLevel);
        return adjustmentValue =  adjustmentValue* .5f;
    }

    private void applyWhiteBalance() {
        GPUImageWhiteBalanceFilter wb = new GPUImageWhiteBalanceFilter();
        wb.setTemperature(getTemperatureValue());
        wb.setTint(getTintAmount());
        gpuFilter = wb;
        applyFilterPreview();
    }

    /**
     * Scales the level to a tint of +/-200: the default -50 gives -100.
     */
    private float getTintAmount() {
        return (tintLevel / 100f)*200;
    }

    /**
     * Centred on 5000 with a narrower range when cooler: warmth 50 gives 5000 + 0.5 * 2000 = 6000,
     * and -50 gives 5000 - 0.5 * 1000 = 4500.
     */
    private float getTemperatureValue() {
        float wbTemp = warmthLevel / 100f;
        return 5000f + wbTemp * (wbTemp < 0 ? 1000f : 2000f);
    }

    private void applySaturation() {
        BrushHueFilter filter = new BrushHueFilter();
        filter.setSaturation(getSaturationValue());
        gpuFilter = filter;
        applyFilterPreview();
    }

    /**
     * Maps -100..100 to 0..2: the default 50 gives (150 * 2) / 200 = 1.5, 0 gives 1.0, and -100
     * gives 0.
     */
    private float getSaturationValue() {
        return (saturationLevel + 100f)*2/200f;
    }

    private void applyGamma() {
        GPUImageLevelsFilter levels = new GPUImageLevelsFilter();
        // Gamma is the middle argument, between the fixed input range and output range.
        levels.setMin(levelsInputMin, getGammaValue(), levelsInputMax, levelsMin, levelsMax);
        gpuFilter = levels;
        applyFilterPreview();
    }

    /**
     * Positive fractions add to 1 and negative ones subtract from it: -25 gives 1 - 0.25 = 0.75,
     * 40 gives 1.4, and 0 gives 1.0.
     */
    private float getGammaValue() {
        adjustmentValue = toFraction(gammaLevel);
        if (adjustmentValue > 0) {
            adjustmentValue = adjustmentValue + 1.0f;
        } else {
            adjustmentValue = 1.0f - Math.abs(adjustmentValue);
        }
        return adjustmentValue;
    }

    private void applyContrast() {
        GPUImageContrastFilter filter = new GPUImageContrastFilter();
        filter.setContrast(getContrastValue());
        gpuFilter = filter;
        applyFilterPreview();
    }

    /**
     * Negative values are halved before being added to 1, so the lowest level, -100, still gives
     * 0.5 rather than 0: -60 gives 0.7 and 30 gives 1.3.
     */
    private float getContrastValue() {
        adjustmentValue = toFraction(contrastLevel);
        if (adjustmentValue < 0) {
            adjustmentValue = adjustmentValue*0.5f + 1.0f;
        } else {
            adjustmentValue = adjustmentValue + 1.0f;
        }
        return adjustmentValue;
    }

    private void applyHue() {
        BrushHueFilter filter = new BrushHueFilter();
        filter.setHue(getHueValue());
        gpuFilter = filter;
        applyFilterPreview();
    }

    /**
     * Returns the stored degrees unchanged, unlike the other getters, which go through toFraction.
     */
    public float getHueValue() {
        return hueLevel;
    }

    private void applyToneCurve() {
        // The three curves are rebuilt from all three channel levels, so moving one channel also
        // reapplies the other two.
        updateCurvePoints();

        GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
        filter.setRedControlPoints(redCurvePoints);
        filter.setGreenControlPoints(greenCurvePoints);
        filter.setBlueControlPoints(blueCurvePoints);
        gpuFilter = filter;
        applyFilterPreview();
    }

    private float getRedValue() {
        return toFraction(redLevel);
    }

    private float getGreenValue() {
        return toFraction(greenLevel);
    }

    private float getBlueValue() {
        return toFraction(blueLevel);
    }

    /**
     * Each curve keeps the endpoints (0,0) and (1,1) and moves its midpoint off the diagonal by
     * the same amount on both axes. For red 50 the fraction is 0.5 and the offset 0.3 * 0.5 *
     * 0.7071 = 0.106, giving (0.394, 0.606), which lifts the channel; a negative level mirrors it
     * to (0.606, 0.394), and 0 leaves (0.5, 0.5), a straight line.
     */
    private void updateCurvePoints() {
        if (getRedValue() > 0) {
            float centralPoint = 0.5f;
            // Set maximum offset from center point
            float centralLineOffset = curveStrength * getRedValue() * (float) Math.cos(Math.PI / 4);
            float centralLineOffset2 = curveStrength * getRedValue() * (float) Math.sin(Math.PI / 4);

            redCurvePoints = new PointF[]{
                    new PointF(0, 0),
                    new PointF(1, 1),
                    new PointF(centralPoint - centralLineOffset, centralPoint + centralLineOffset2)};
        } else {
            float centralPoint = 0.5f;
            // Set maximum offset from center point
            float centralLineOffset = curveStrength * Math.abs(getRedValue()) * (float) Math.cos(Math.PI / 4);
            float centralLineOffset2 = curveStrength * Math.abs(getRedValue()) * (float) Math.sin(Math.PI / 4);

            redCurvePoints = new PointF[]{
                    new PointF(0, 0),
                    new PointF(1, 1),
                    new PointF(centralPoint + centralLineOffset, centralPoint - centralLineOffset2)};

        }

        if (getGreenValue() > 0) {
            float centralPoint = 0.5f;
            // Set maximum offset from center point
            float centralLineOffset = curveStrength * getGreenValue() * (float) Math.cos(Math.PI / 4);
            float centralLineOffset2 = curveStrength * getGreenValue() * (float) Math.sin(Math.PI / 4);

            greenCurvePoints = new PointF[]{
                    new PointF(0, 0),
                    new PointF(1, 1),
                    new PointF(centralPoint - centralLineOffset, centralPoint + centralLineOffset2)};
        } else {
            float centralPoint = 0.5f;
            // Set maximum offset from center point
            float centralLineOffset = curveStrength * Math.abs(getGreenValue()) * (float) Math.cos(Math.PI / 4);
            float centralLineOffset2 = curveStrength * Math.abs(getGreenValue()) * (float) Math.sin(Math.PI / 4);

            greenCurvePoints = new PointF[]{
                    new PointF(0, 0),
                    new PointF(1, 1),
                    new PointF(centralPoint + centralLineOffset, centralPoint - centralLineOffset2)};
        }

        if (getBlueValue() > 0) {
            float centralPoint = 0.5f;
            // Set maximum offset from center point
            float centralLineOffset = curveStrength * getBlueValue() * (float) Math.cos(Math.PI / 4);
            float centralLineOffset2 = curveStrength * getBlueValue() * (float) Math.sin(Math.PI / 4);

            blueCurvePoints = new PointF[]{
                    new PointF(0, 0),
                    new PointF(1, 1),
                    new PointF(centralPoint - centralLineOffset, centralPoint + centralLineOffset2)};
        } else {
            float centralPoint = 0.5f;
            // Set maximum offset from center point
            float centralLineOffset = curveStrength * Math.abs(getBlueValue()) * (float) Math.cos(Math.PI / 4);
            float centralLineOffset2 = curveStrength * Math.abs(getBlueValue()) * (float) Math.sin(Math.PI / 4);

            blueCurvePoints = new PointF[]{
                    new PointF(0, 0),
                    new PointF(1, 1),
                    new PointF(centralPoint + centralLineOffset, centralPoint - centralLineOffset2)};
        }
    }

    @Override
    public void onColorChanged(final int backgroundColor) {
        this.backgroundColor = backgroundColor;
        this.appliedBackgroundColor = backgroundColor;
        rootLayout.setBackgroundColor(backgroundColor);
        setTemplateMode(false);
        isBusy = false;
        this.filterType = FilterCreater.FilterType.MAGIC_BG_COLOR;
    }

    @Override
    public void onSliderDragged(Enums.SliderType sliderType, int id, int rawValue) {
        switch (selectedAdjustmentId) {
            case R.id.flipExposure:
                exposureLevel = rawValue;
                applyExposure();
                break;
            case R.id.flipGaama:
                gammaLevel = rawValue;
                applyGamma();
                break;
            case R.id.flipContrast:
                contrastLevel = rawValue;
                applyContrast();
                break;
            case R.id.flipBrightness:
                brightnessLevel = rawValue;
                applyBrightness();
                break;
            case R.id.flipSaturation:
                saturationLevel = rawValue;
                applySaturation();
                break;
            case R.id.flipTint:
                tintLevel = rawValue;
                applyWhiteBalance();
                break;
            case R.id.flipWarmth:
                warmthLevel = rawValue;
                applyWhiteBalance();
                break;
            case R.id.flipHue:
                // Slider units become degrees with integer arithmetic: 50 gives 90 and 100 gives
                // 180.
                hueLevel = rawValue * 180 / 100;
                applyHue();
                break;
            case R.id.flipRed:
                redLevel = rawValue;
                applyToneCurve();
                break;
            case R.id.flipGreen:
                greenLevel = rawValue;
                applyToneCurve();
                break;
            case R.id.flipBlue:
                blueLevel = rawValue;
                applyToneCurve();
                break;
            default:
                break;
        }
    }

    /**
     * Clears the promo container once the paywall no longer applies, then swaps the bottom bar:
     * save-to-collection while cropping, the cutout tools bar afterwards.
     */
    private void updateBottomBars() {
        if (!PurchaseManager.getInstance().shouldShowPaywall()) {
            if (adContainer != null) {
                adContainer.removeAllViews();
            }
        }

        if (isCutoutStep) {
            setAddButtonVisible(false);
            setAdjustmentButtonVisible(false);
            bottomToolbar.removeAllViews();
            exportImage.setVisibility(View.GONE);
            bottomToolbar.addView(createCutoutOptionsView());
        } else {
            // A template result hides the add and adjustment buttons.
            setAddButtonVisible((!isTemplateResult));
            setAdjustmentButtonVisible((!isTemplateResult));
            exportImage.setVisibility(View.VISIBLE);
            bottomToolbar.removeAllViews();
            bottomToolbar.addView(createAdjustmentOptionsView());
        }
    }

    private void populateAdjustmentOptions(LinearLayout container) {
        // Inflated with attachToRoot true, so the returned view is the container itself and the
        // radio group is found inside it.
        View parent = LayoutInflater.from(this).inflate(R.layout.view_cutout_filter_options, container, true);
        RadioGroup rg = (RadioGroup) parent.findViewById(R.id.radioGroup);
        RadioButton exposureButton = (RadioButton) parent.findViewById(R.id.flipExposure);
        RadioButton contrastButton = (RadioButton) parent.findViewById(R.id.flipContrast);
        RadioButton brightnessButton = (RadioButton) parent.findViewById(R.id.flipBrightness);
        RadioButton saturationButton = (RadioButton) parent.findViewById(R.id.flipSaturation);
        RadioButton redButton = (RadioButton) parent.findViewById(R.id.flipRed);
        RadioButton greenButton = (RadioButton) parent.findViewById(R.id.flipGreen);
        RadioButton blueButton = (RadioButton) parent.findViewById(R.id.flipBlue);
        RadioButton hueButton = (RadioButton) parent.findViewById(R.id.flipHue);
        RadioButton warmthButton = (RadioButton) parent.findViewById(R.id.flipWarmth);
        RadioButton tintButton = (RadioButton) parent.findViewById(R.id.flipTint);
        RadioButton gaamaButton = (RadioButton) parent.findViewById(R.id.flipGaama);
        exposureButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_exposure, 0, 0);
        contrastButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_contrast, 0, 0);
        brightnessButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_brightness, 0, 0);
        saturationButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_saturation, 0, 0);
        redButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_color_red_adjustment, 0, 0);
        greenButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_color_green_adjustment, 0, 0);
        blueButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_color_blue_adjustment, 0, 0);
        hueButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_hue, 0, 0);
        warmthButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_warmth, 0, 0);
        tintButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_tint, 0, 0);
        gaamaButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_gaama, 0, 0);

        FontUtils.applyFontToViews(this, FontUtils.Fonts.CUSTOM_FONT_REGULAR, rg);

        // Selecting a radio button goes through onCheckedChanged, which stores the id and
        // re-renders that adjustment.
        rg.setOnCheckedChangeListener(this);
    }

    protected View createCutoutOptionsView() {
        AddToCollectionBinding binding = AddToCollectionBinding.inflate(LayoutInflater.from(this), null, false);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        binding.getRoot().setLayoutParams(params);

        // Saving to the collection is possible from the crop step without pressing Next.
        binding.savetocollection.setOnClickListener(view -> onSaveToCollectionClick(view));

        return binding.getRoot();
    }

    /**
     * Both tabs share one binding. Tab 0 is applied directly once so the bar opens with its filter
     * list filled.
     */
    protected View createAdjustmentOptionsView() {
        final CutoutToolsBinding binding = CutoutToolsBinding.inflate(LayoutInflater.from(this), null, false);
        binding.optionContainer.setGravity(Gravity.CENTER);
        binding.optionContainer.setOrientation(LinearLayout.HORIZONTAL);
        UiControlButtons.ButtonCheckListener listener = new UiControlButtons.ButtonCheckListener() {
            @Override
            public void onButtonChecked(int selectedIndex) {
                onAdjustmentTabChanged(binding, selectedIndex);
            }
        };
        binding.cutoutOptions.setOnCheckedChangeListener(listener);
        onAdjustmentTabChanged(binding, 0);
        View parentView = binding.getRoot();
        parentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return parentView;
    }

    /**
     * Tab 0 fills the bar with background, template and transparent options and hides the slider;
     * tab 1 shows the slider with the adjustment radio group and starts on exposure.
     */
    private void onAdjustmentTabChanged(CutoutToolsBinding binding, int selectedIndex) {
        switch (selectedIndex) {
            case 0:
                ArrayList<Filters.Filter> list = FilterCatalog.getCutoutFilters(this).getItems();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                adjustmentSlider.setVisibility(View.GONE);
                binding.optionContainer.removeAllViews();
                for (Filters.Filter item : list) {
                    View view = LayoutInflater.from(this).inflate(R.layout.view_item_adjustment_filter, null, false);
                    // The filter's index is used as a drawable resource id for the icon.
                    Drawable drawable = ContextCompat.getDrawable(this, item.getIndex());
                    ((ImageView) view.findViewById(R.id.toolImage)).setImageDrawable(drawable);
                    view.setTag(item.getFilterType());
                    // The pro badge is shown only on the transparent option and only for users who
                    // have not purchased.
                    view.findViewById(R.id.toolImagePro).setVisibility(item.getFilterType() == FilterCreater.FilterType.MAGIC_CUTOUT_TRANSPARENT && !PurchaseManager.getInstance().hasPurchased() ? View.VISIBLE : View.GONE);
                    TextView title = (TextView) view.findViewById(R.id.toolTitle);
                    title.setText(item.getName());
                    FontUtils.applyFont(this, FontUtils.Fonts.CUSTOM_FONT_REGULAR, title);
                    // One LayoutParams object is shared by every item; the same 15 dp side margins
                    // are set on it each time.
                    params.setMargins(Utils.dpToPixelsApp(15), 0, Utils.dpToPixelsApp(15), 0);
                    view.setLayoutParams(params);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FilterCreater.FilterType type = (FilterCreater.FilterType) v.getTag();
                            switch (type) {
                                case MAGIC_CUTOUT_BG:
                                    toggleBackgroundPanel();
                                    break;

                                case MAGIC_CUTOUT_TEMPLATE:
                                    // Cleared before the store opens so a template returned
                                    // through request 1017 can be applied.
                                    isBusy = false;
                                    openTemplateStore();
                                    break;

                                case MAGIC_CUTOUT_TRANSPARENT:
                                    if (PurchaseManager.getInstance().hasPurchased()) {
                                        // Repeated taps are ignored until something clears isBusy,
                                        // such as a colour change, an image load or a template
                                        // setup.
                                        if (!isBusy) {
                                            isBusy = true;
                                            updateBottomBars();
                                            setTemplateMode(false);
                                            setFilterType(type, true);
                                        }
                                        break;
                                    } else {
                                        // Users without a purchase get the go-pro dialog instead
                                        // of the transparent background.
                                        GoProWarningDialog dialog = new GoProWarningDialog(CutoutActivity.this);
                                        dialog.showDialog(CutoutActivity.this, GoProWarningDialog.DialogType.FEATURE_TRANSPARENT, Constants.PurchaseIntentType.CUTOUT_TRANSPARENT, true);
                                        break;
                                    }
                                default:
                                    break;
                            }
                        }
                    });
                    binding.optionContainer.setBackgroundResource(R.color.app_default);
                    binding.optionContainer.addView(view);
                }
                break;

            case 1:
                binding.optionContainer.setBackgroundResource(android.R.color.transparent);
                View parentView = LayoutInflater.from(this).inflate(R.layout.cutout_horiz_scroll, null);
                adjustmentSlider.setVisibility(View.VISIBLE);
                adjustmentSlider.setSymmetric(false);
                adjustmentSlider.setOnProgressUpdateListener(this);
                binding.optionContainer.removeAllViews();
                LinearLayout container = (LinearLayout) parentView.findViewById(R.id.horizScrollLayout);
                populateAdjustmentOptions(container);
                binding.optionContainer.addView(parentView);
                // Exposure is selected and rendered at once, so the slider shows its stored value.
                selectedAdjustmentId = R.id.flipExposure;
                applySelectedAdjustment();
                break;

            default:
                break;
        }
    }

    /**
     * With a weight sum of 6 and weight 1 per item, each item takes one sixth of the row; fewer
     * than six items leave space empty. Every item starts with the placeholder image.
     */
    protected View populateMiniFilters(LinearLayout view) {
        view.setWeightSum(6.0f);
        ArrayList<Filters.Filter> list = FilterCatalog.getCutoutEffectFilters(CutoutActivity.this).getItems();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1.0f;
        for (Filters.Filter item : list) {
            View viewToAdd = LayoutInflater.from(this).inflate(R.layout.view_mini_filter, null);

            ImageView image = (ImageView) viewToAdd.findViewById(R.id.imgFilter);
            image.setImageResource(R.drawable.ic_placeholder_lightx);
            viewToAdd.setTag(item.getFilterType());
            TextView title = (TextView) viewToAdd.findViewById(R.id.titleFilter);
            title.setText(item.getName());
            FontUtils.applyFont(this, FontUtils.Fonts.CUSTOM_FONT_REGULAR, title);
            viewToAdd.setLayoutParams(params);
            viewToAdd.setOnClickListener(clicked -> onItemSelected(clicked));
            view.addView(viewToAdd);
        }
        return view;
    }

    /**
     * Hides the photo background and opens a colour picker panel starting from the applied colour;
     * picks come back through onColorChanged.
     */
    private void switchToColorBackground() {
        setAddButtonVisible(false);
        setAdjustmentButtonVisible(false);
        gpuImageView.setVisibility(View.GONE);
        colorToolbar.setContentInsetsAbsolute(0, 0);
        ColorPickerPanel colorPickerPanel = new ColorPickerPanel(this, colorOptionContainer, colorToolbar, appliedBackgroundColor);
        colorPickerPanel.setColor(appliedBackgroundColor);
        // Switching from transparent means the background must be a colour again.
        if (filterType == FilterCreater.FilterType.MAGIC_CUTOUT_TRANSPARENT) {
            filterType = FilterCreater.FilterType.MAGIC_BG_COLOR;
        }
        isBusy = false;
        colorPickerPanel.showTickIcon();
        colorPickerPanel.setColorListener(this);
        ViewAnimations.slideIn(findViewById(R.id.colorOptionContainer));
    }

    private void setBottomToolbarView(LinearLayout viewToAdd) {
        adjustmentToolbar.removeAllViews();
        adjustmentToolbar.addView(viewToAdd);
    }

    public void showAdjustmentTools(boolean showDoubleTick, String action) {
        // When showDoubleTick is true the panel shows the double tick and hides cancel; the double
        // tick closes the panel through hideAdjustmentPanel.
        adjustmentPanel = new OkCancelActionBar(this, action, this);
        adjustmentPanel.setTutorialsVisibility(View.GONE);
        if (adjustmentPanel != null) {
            adjustmentPanel.setDoubleTickEnable(showDoubleTick);
            adjustmentPanel.setCancelVisibility(!showDoubleTick);
            adjustmentPanel.setTitleVisible(false);
            adjustmentPanel.updateTickButtons();

            // Export buttons are refreshed only when an ExportManager instance exists.
            if (ExportManager.getInstance() != null) {
                ExportManager.getInstance().updateExportButtons();
            }
        }
        setBottomToolbarView(adjustmentPanel);

    }

    /**
     * Opening rebuilds the adjustment bar and selects exposure; closing goes through
     * hideAdjustmentPanel, which clears both open flags only when its animation ends.
     */
    private void toggleAdjustmentPanel() {
        isAdjustmentOpen = !isAdjustmentOpen;
        if (!isAdjustmentOpen) {
            hideAdjustmentPanel();
        } else {
            setAddButtonVisible(false);
            updateAdjustmentIcon(isAdjustmentOpen);
            setAdjustmentVisibility(isAdjustmentOpen ? 1 : 0);
            bottomSliderToolbar.removeAllViews();
            View parentView = LayoutInflater.from(this).inflate(R.layout.cutout_horiz_scroll, null);
            parentView.findViewById(R.id.btnAccept).setOnClickListener(this);
            parentView.findViewById(R.id.btnCancel).setOnClickListener(this);
            // The slider is looked up again from the activity layout, not from the inflated row.
            adjustmentSlider = (TwoWaySlider) findViewById(R.id.twoWaySlider);
            adjustmentSlider.setVisibility(View.VISIBLE);
            adjustmentSlider.setSymmetric(false);
            adjustmentSlider.setOnProgressUpdateListener(this);
            LinearLayout container = (LinearLayout) parentView.findViewById(R.id.horizScrollLayout);
            populateAdjustmentOptions(container);

            bottomSliderToolbar.addView(parentView);
            selectedAdjustmentId = R.id.flipExposure;

            applySelectedAdjustment();
            showAdjustmentTools(isAdjustmentOpen, getResources().getString(R.string.string_adjustment));
        }
    }

    /**
     * Opens the background chooser with colour, gallery image and backdrop store options; closing
     * shares the animated hide with the adjustment panel.
     */
    private void toggleBackgroundPanel() {
        isBackgroundOpen = !isBackgroundOpen;
        if (!isBackgroundOpen) {
            hideAdjustmentPanel();
        } else {
            setAddButtonVisible((!isTemplateResult));
            setAdjustmentButtonVisible((!isTemplateResult));
            setAdjustmentVisibility(isBackgroundOpen ? 1 : 0);
            bottomSliderToolbar.removeAllViews();

            View bgView = createBackgroundOptionsView();
            bottomSliderToolbar.addView(bgView);
            showAdjustmentTools(isBackgroundOpen, getResources().getString(R.string.add_background));
        }
    }

    private View createBackgroundOptionsView() {
        final CutoutToolsBinding binding = CutoutToolsBinding.inflate(LayoutInflater.from(this), null, false);
        binding.optionContainer.setGravity(Gravity.CENTER);
        binding.optionContainer.setOrientation(LinearLayout.HORIZONTAL);

        int width = (Utils.getScreenHeight(this) - Utils.dpToPixelsApp(241)) / 2;

        ArrayList<Filters.Filter> list = FilterCatalog.getMagicBackgroundFilters(CutoutActivity.this).getItems();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        adjustmentSlider.setVisibility(View.GONE);
        binding.optionContainer.removeAllViews();
        for (Filters.Filter item : list) {
            View view = LayoutInflater.from(this).inflate(R.layout.view_item_magic_cutout_add_bg, null, false);
            Drawable drawable = ContextCompat.getDrawable(this, item.getIndex());
            ((ImageView) view.findViewById(R.id.toolImage)).setImageDrawable(drawable);
            view.setTag(item.getFilterType());
            TextView title = (TextView) view.findViewById(R.id.toolTitle);
            title.setText(item.getName());
            view.setLayoutParams(params);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FilterCreater.FilterType type = (FilterCreater.FilterType) v.getTag();
                    switch (type) {

                        case MAGIC_BG_COLOR:
                            // Sticker views get -1, -1 for the colour background, not the photo
                            // size used in showBitmap.
                            if (stickerViews != null)
                                for (LightxStickerView stickerView : stickerViews) {
                                    stickerView.setCustomSize(-1, -1);
                                }
                            if (rootLayout != null) {
                                rootLayout.setBackgroundColor(backgroundColor);
                            }
                            // The last picked colour is reapplied before the picker opens, so
                            // reopening keeps the earlier choice.
                            appliedBackgroundColor = backgroundColor;
                            switchToColorBackground();
                            break;

                        case MAGIC_BG_IMAGE:
                            pickImageFromGallery();
                            break;

                        case MAGIC_BG_STORE:
                            // The backdrop store returns through request 1005 and loads the pick
                            // with loadEditableImage.
                            openBackdropPicker();
                            break;
                        default:
                            break;
                    }
                }
            });
            binding.optionContainer.setBackgroundResource(R.color.app_default);
            binding.optionContainer.addView(view);
        }
        View parentView = binding.getRoot();
        parentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return parentView;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        selectedAdjustmentId = checkedId;
        applySelectedAdjustment();

    }

    /**
     * Moves the slider to the selected adjustment's stored value, then renders that adjustment
     * alone as the preview.
     */
    private void applySelectedAdjustment() {
        switch (selectedAdjustmentId) {
            case R.id.flipExposure:
                adjustmentSlider.setProgress(exposureLevel);
                applyExposure();
                break;
            case R.id.flipGaama:
                adjustmentSlider.setProgress(gammaLevel);
                applyGamma();
                break;
            case R.id.flipContrast:
                adjustmentSlider.setProgress(contrastLevel);
                applyContrast();
                break;
            case R.id.flipBrightness:
                adjustmentSlider.setProgress(brightnessLevel);
                applyBrightness();
                break;
            case R.id.flipSaturation:
                adjustmentSlider.setProgress(saturationLevel);
                applySaturation();
                break;
            case R.id.flipTint:
                adjustmentSlider.setProgress(tintLevel);
                applyWhiteBalance();
                break;
            case R.id.flipWarmth:
                adjustmentSlider.setProgress(warmthLevel);
                applyWhiteBalance();
                break;
            case R.id.flipHue:
                // Hue is stored in degrees, so it is converted back to slider units before
                // setProgress.
                adjustmentSlider.setProgress(getHueAngle());
                applyHue();
                break;
            case R.id.flipRed:
                adjustmentSlider.setProgress(redLevel);
                applyToneCurve();
                break;
            case R.id.flipGreen:
                adjustmentSlider.setProgress(greenLevel);
                applyToneCurve();
                break;
            case R.id.flipBlue:
                adjustmentSlider.setProgress(blueLevel);
                applyToneCurve();
                break;
            default:
                break;
        }
    }

    /**
     * Divides by 100 as a float: 50 gives 0.5 and -25 gives -0.25.
     */
    public float toFraction(int value) {
        return value / 100f;
    }

    /**
     * Flags and button states are reset only in onAnimationEnd, so during the slide-out both
     * panels still count as open.
     */
    private void hideAdjustmentPanel() {
        ViewAnimations.slideOutWithListener(findViewById(R.id.adjustmentOptionContainer), false, 0, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.adjustmentOptionContainer).setVisibility(View.GONE);
                CutoutActivity.this.setAddButtonVisible((!isTemplateResult));
                CutoutActivity.this.setAdjustmentButtonVisible((!isTemplateResult));
                updateAdjustmentIcon(false);
                if (adjustmentSlider != null) {
                    adjustmentSlider.setVisibility(View.GONE);
                }
                isAdjustmentOpen = false;
                isBackgroundOpen = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void closeSliderToolbar() {
        // A top toolbar collapsed to zero height is expanded back to action bar height before the
        // slider bars slide out.
        if (topToolbar.getHeight() == 0) {
            ViewAnimations.expandToActionbarHeight(topToolbar);
        }
        ViewAnimations.slideOut(bottomSliderToolbar);
        ViewAnimations.slideOut(bottomToolbar);
    }

    public void updateAdjustmentIcon(boolean showSelected) {
        if (adjustmentButton != null) {
            // The button is hidden whenever a template result is showing, whatever the selected
            // state.
            adjustmentButton.setVisibility((isTemplateResult) ? View.GONE : View.VISIBLE);
            adjustmentButton.setImageResource(showSelected ? R.drawable.ic_adjustment_magic_selected : R.drawable.ic_adjustment_magic);
        }
    }

    /**
     * Lets a caller receive the composited bitmap while this activity stays open; it is called
     * once and then cleared.
     */
    public interface BitmapResultCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    /**
     * Runs an export that delivers to the callback. In template mode the render runs on its own
     * thread, so this method can return, and dismiss its dialog, before the callback is called.
     */
    public void onEditResult(BitmapResultCallback callback) {
        resultCallback = callback;
        showDefaultLoadingDialog(true);
        this.exportResult(true);
        dismissLoadingDialog();
        // Export capture clears the root background, so for the transparent type the checkerboard
        // is put back afterwards.
        if (filterType == FilterCreater.FilterType.MAGIC_CUTOUT_TRANSPARENT) {
            isBusy = false;
            if (rootLayout != null && !isTemplateResult) {
                rootLayout.setBackgroundDrawable(new BitmapDrawable(checkerBitmap));
            }
        }
    }

    /**
     * Three paths: template mode renders the project off-thread; a visible photo background with a
     * bitmap is composited at the photo's resolution; otherwise overlapFrame is captured at view
     * size. Any exception ends the activity with RESULT_CANCELED.
     */
    private void exportResult(boolean exportImg) {
        try {
            if (isTemplateMode) {
                // An item still being edited is finished and unfocused before rendering; both
                // branches then render the same way.
                BaseLayer focus = TemplateEditor.getInstance().getHoverItem().get();
                if (focus != null) {
                    TemplateEditor.getInstance().finishItemEdit(focus);
                    TemplateEditor.getInstance().setHoverItem(null);
                    saveTemplateResult();
                } else {
                    saveTemplateResult();
                }
            } else {
                if (gpuImageView.getVisibility() == View.VISIBLE && resultBitmap != null) {

                    int viewWidth = gpuImageView.getWidth();

                    // Scale from view pixels to image pixels: a 3000 px wide photo in a 1000 px
                    // wide view gives 3, so stickers are drawn three times larger at matching
                    // positions.
                    float ratio = (float) resultBitmap.getWidth() / viewWidth;

                    // Sticker handles are hidden so they are not drawn into the output.
                    for (final Integer id : stickerIds) {
                        final View sticker = overlapFrame.findViewWithTag(id);
                        if (sticker != null) {
                            ((LightxStickerView) sticker.findViewById(R.id.singleFingerView)).setControlsVisibility(View.INVISIBLE);
                        }
                    }

                    if (this.filterType == FilterCreater.FilterType.CUTOUT_BGCOLOR) {
                        if (gpuImageView.getVisibility() != View.VISIBLE) {
                            rootLayout.setBackgroundColor(backgroundColor);
                        }
                    } else if (this.filterType == FilterCreater.FilterType.CUTOUT_TRANSPARENT) {
                        rootLayout.setBackgroundColor(0x0);
                    }
                    // The frame is hidden on screen while scaled; the explicit draw into
                    // tempCanvas below still renders it.
                    overlapFrame.setVisibility(View.INVISIBLE);
                    overlapFrame.setScale(ratio);
                    overlapFrame.invalidate();

                    Bitmap tempBitmap = Bitmap.createBitmap(resultBitmap.getWidth(),
                            resultBitmap.getHeight(),
                            Utils.getBitmapConfig(resultBitmap));

                    Canvas tempCanvas = new Canvas(tempBitmap);
                    // The photo is drawn first at its own size, and the scaled frame is drawn over
                    // it.
                    tempCanvas.drawBitmap(resultBitmap, new Matrix(), null);

                    overlapFrame.draw(tempCanvas);

                    if (!hasUsedMagicCutout) {
                        hasUsedMagicCutout = true;
                        int usage = PrefsHelper.getDailyCount(this, "PREFERENCE_MAGIC_CUTOUT_USED_NEW");
                        PrefsHelper.putDailyCount(this, "PREFERENCE_MAGIC_CUTOUT_USED_NEW", usage + 1);
                    }

                    // The scale is restored after drawing so the on-screen frame keeps its normal
                    // size.
                    overlapFrame.setScale(1.0f);
                    overlapFrame.invalidate();

                    if (resultCallback != null) {
                        resultCallback.onBitmapReady(tempBitmap);
                        resultCallback = null;
                        // On the callback path the activity stays open, so the frame is shown
                        // again and template mode is left.
                        overlapFrame.setVisibility(View.VISIBLE);
                        setTemplateMode(false);
                    } else {
                        PhotoApplication.getInstance2().setCurrentBitmap(tempBitmap);

                        saveUndoState(tempBitmap);
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    // The preview is re-rendered and template mode left so the capture shows the
                    // sticker container with the current filter.
                    applyFilterPreview();
                    setTemplateMode(false);
                    Bitmap bitmap = captureCanvas(false);
                    // The drawing cache is copied into a new bitmap of the frame's size, which is
                    // the bitmap passed on.
                    Bitmap tempBitmap = Bitmap.createBitmap(overlapFrame.getWidth(),
                            overlapFrame.getHeight(),
                            Utils.getBitmapConfig(bitmap));

                    Canvas tempCanvas = new Canvas(tempBitmap);
                    tempCanvas.drawBitmap(bitmap, 0, 0, null);
                    if (!hasUsedMagicCutout) {
                        hasUsedMagicCutout = true;
                        int usage = PrefsHelper.getDailyCount(this, "PREFERENCE_MAGIC_CUTOUT_USED_NEW");
                        PrefsHelper.putDailyCount(this, "PREFERENCE_MAGIC_CUTOUT_USED_NEW", usage + 1);
                    }

                    if (resultCallback != null) {
                        resultCallback.onBitmapReady(tempBitmap);
                        resultCallback = null;
                    } else {
                        PhotoApplication.getInstance2().setCurrentBitmap(tempBitmap);
                        saveUndoState(tempBitmap);
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void setAddButtonVisible(boolean visible) {
        addButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setAdjustmentButtonVisible(boolean visible) {
        adjustmentButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Gallery results come back either as a loaded bitmap, shown directly as the background, or as
     * a saved URI loaded through loadImageFromUri; a saved path alone is ignored.
     */
    private void pickImageFromGallery() {
        GalleryScrollView.getInstance(this);
        openGallery(new ImageLoadCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                gpuImageView.setVisibility(View.VISIBLE);
                gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
                // The ratio is set before the image so the view lays out at the new aspect.
                gpuImageView.setRatio((float) bitmap.getWidth() / bitmap.getHeight());
                gpuImageView.setImage(bitmap);
                gpuImageView.setFilter(new GPUImageFilter());
                gpuImageView.refreshLayout();
                showBitmap(bitmap);
            }

            @Override
            public void onUriSaved(Uri finalImageUri, String finalImagePath) {
                loadImageFromUri(finalImageUri);
            }

            @Override
            public void onPathSaved(String finalImagePath) {
            }

        }, GalleryActivity.PAGE.GALLERY);
    }

    /**
     * Records the type and applies its background. Colour and transparent types first stretch the
     * frame over the whole area when a photo is showing; gallery, effect and filter types open
     * their own panels.
     */
    private void setFilterType(FilterCreater.FilterType type, boolean showColorPicker) {
        if (gpuImageView != null && gpuImageView.getVisibility() == View.VISIBLE
                && (type == FilterCreater.FilterType.CUTOUT_BGCOLOR || type == FilterCreater.FilterType.CUTOUT_TRANSPARENT)) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            overlapFrame.setLayoutParams(params);
            // Re-adding each sticker after the layout change puts it on top of the frame's
            // children.
            for (Integer id : stickerIds) {
                View sticker = overlapFrame.findViewWithTag(id);
                if (sticker != null) {
                    overlapFrame.removeView(sticker);
                    overlapFrame.addView(sticker);
                }
            }
        }
        filterType = type;
        switch (type) {
            case CUTOUT_BGCOLOR:
                if (stickerViews != null) {
                    for (LightxStickerView stickerView : stickerViews) {
                        stickerView.setCustomSize(-1, -1);
                    }
                }
                if (rootLayout != null) {
                    rootLayout.setBackgroundColor(backgroundColor);
                }
                appliedBackgroundColor = backgroundColor;
                // Next passes false, so the colour background is applied there without opening the
                // picker.
                if (showColorPicker) {
                    switchToColorBackground();
                }
                return;
            case CUTOUT_BGIMAGE:
                pickImageFromGallery();
                return;
            case CUTOUT_EFFECT: {
                bottomSliderToolbar.removeAllViews();
                View parentView = LayoutInflater.from(this).inflate(R.layout.cutout_horiz_scroll, null);
                parentView.findViewById(R.id.btnAccept).setOnClickListener(this);
                parentView.findViewById(R.id.btnCancel).setOnClickListener(this);
                populateMiniFilters((LinearLayout) parentView.findViewById(R.id.horizScrollLayout));
                bottomSliderToolbar.addView(parentView);
                bottomSliderToolbar.setVisibility(View.VISIBLE);
                return;
            }
            case CUTOUT_FILTER: {
                bottomSliderToolbar.removeAllViews();
                View parentView = LayoutInflater.from(this).inflate(R.layout.cutout_horiz_scroll, null);
                parentView.findViewById(R.id.btnAccept).setOnClickListener(this);
                parentView.findViewById(R.id.btnCancel).setOnClickListener(this);
                // The filter panel swaps adjustmentSlider for the slider inside the inflated row,
                // so later setProgress calls go to that one.
                adjustmentSlider = (TwoWaySlider) parentView.findViewById(R.id.seekBar);
                adjustmentSlider.setSymmetric(false);
                adjustmentSlider.setOnProgressUpdateListener(this);
                populateAdjustmentOptions((LinearLayout) parentView.findViewById(R.id.horizScrollLayout));
                bottomSliderToolbar.addView(parentView);
                selectedAdjustmentId = R.id.flipExposure;
                applySelectedAdjustment();
                bottomSliderToolbar.setVisibility(View.VISIBLE);
                return;
            }
            // These two types fall through to the checkerboard setup after the switch. Any
            // type not listed returns with only filterType changed.
            case CUTOUT_TRANSPARENT:
            case MAGIC_CUTOUT_TRANSPARENT:
                break;
            default:
                return;
        }
        // The transparent setup hides the photo and paints a checkerboard sized to the current
        // root layout over the whole area.
        isBusy = true;
        gpuImageView.setVisibility(View.GONE);
        buildCheckerBitmap();
        if (rootLayout != null) {
            rootLayout.setBackgroundDrawable(new BitmapDrawable(checkerBitmap));
        }
        if (stickerViews != null) {
            for (LightxStickerView stickerView : stickerViews) {
                stickerView.setCustomSize(-1, -1);
            }
        }
        // 0 is fully transparent, so the colour picker starts from transparent if it is opened
        // next.
        appliedBackgroundColor = 0;
    }

    /**
     * Hides sticker handles, then returns overlapFrame's drawing cache. For colour backgrounds the
     * applied colour is painted behind the frame for the capture; for the transparent types, or
     * when transparent is true, the root background is cleared instead. Callers copy the returned
     * cache into their own bitmap at once.
     */
    private Bitmap captureCanvas(boolean transparent) {
        for (LightxStickerView stickerView : stickerViews) {
            stickerView.setControlsVisibility(View.INVISIBLE);
        }
        if (filterType != FilterCreater.FilterType.MAGIC_CUTOUT_TRANSPARENT
                && filterType != FilterCreater.FilterType.CUTOUT_TRANSPARENT && !transparent) {
            // The root is painted only when no photo is showing, so a visible photo is not
            // covered.
            if (gpuImageView.getVisibility() != View.VISIBLE) {
                rootLayout.setBackgroundColor(appliedBackgroundColor);
            }
            overlapFrame.setBackgroundColor(appliedBackgroundColor);
            overlapFrame.setDrawingCacheEnabled(true);
            overlapFrame.buildDrawingCache();
            Bitmap drawingCache = overlapFrame.getDrawingCache();
            // The colour is taken off the live frame after the cache has been built from it.
            overlapFrame.setBackgroundColor(getColor(android.R.color.transparent));
            return drawingCache;
        }
        rootLayout.setBackgroundColor(getColor(android.R.color.transparent));
        overlapFrame.setDrawingCacheEnabled(true);
        overlapFrame.buildDrawingCache();
        return overlapFrame.getDrawingCache();
    }

    /**
     * Fills a root-sized bitmap with 10 dp squares in two greys. The bitmap config follows
     * cutoutBitmap, and the bitmap must be rebuilt when the root size changes.
     */
    public void buildCheckerBitmap() {
        checkerBitmap = Bitmap.createBitmap(rootLayout.getWidth(), rootLayout.getHeight(), Utils.getBitmapConfig(cutoutBitmap));
        checkerPaintLight = new Paint(Paint.ANTI_ALIAS_FLAG);
        checkerPaintLight.setColor(Color.argb(255, 74, 75, 76));
        checkerPaintLight.setStyle(Paint.Style.FILL);
        checkerPaintDark = new Paint(Paint.ANTI_ALIAS_FLAG);
        checkerPaintDark.setColor(Color.argb(255, 60, 61, 62));
        checkerPaintDark.setStyle(Paint.Style.FILL);
        Paint rowPaint = checkerPaintDark;
        int cellSize = Utils.dpToPixelsWithContext(getApplicationContext(), 10);
        Canvas canvas = new Canvas(checkerBitmap);
        // Each row starts with the other colour so the cells form a checkerboard
        for (int row = 0; row < rootLayout.getHeight(); row += cellSize) {
            // rowPaint flips before each row is drawn, so the first row starts light and the next
            // starts dark. With 30 px cells, row 0 reads light, dark, light, and row 30 reads
            // dark, light, dark.
            rowPaint = rowPaint == checkerPaintDark ? checkerPaintLight : checkerPaintDark;
            Paint cellPaint = rowPaint;
            for (int col = 0; col < rootLayout.getWidth(); col += cellSize) {
                canvas.drawRect(col, row, col + cellSize, row + cellSize, cellPaint);
                cellPaint = cellPaint == checkerPaintLight ? checkerPaintDark : checkerPaintLight;
            }
        }
    }

    private void openBackdropPicker() {
        Intent intent = new Intent(this, ProductActivity.class);
        intent.putExtra("type", UrlTypes.TYPE.backdrop);
        intent.putExtra("drawer_id", R.id.drawer_social_backdrop);
        intent.putExtra("entity_id", DeeplinkManager.getInstance().getEntityId());
        startActivityForResult(intent, 1005);
        // The photo view's layout is refreshed as the picker opens.
        gpuImageView.refreshLayout();
    }

    private void openCollectionPicker() {
        Intent intent = new Intent(this, ProductActivity.class);
        intent.putExtra("type", UrlTypes.TYPE.collection);
        intent.putExtra("drawer_id", R.id.drawer_social_backdrop);
        intent.putExtra("entity_id", DeeplinkManager.getInstance().getEntityId());
        // Picked stickers come back through request 1006 to onStickerSelected.
        startActivityForResult(intent, 1006);
        gpuImageView.refreshLayout();
    }

    protected void applyTemplate(final Template template) {
        // A template already on screen is exported before a new one replaces it.
        if (templateView != null && TemplateEditor.getInstance() != null) {
            TemplateEditor.getInstance().exportTemplate(null, null);
        }

        String json = template.getImageJson();
        // A template without image JSON does nothing: no dialog is shown and no request is made.
        if (!TextUtils.isEmpty(json)) {
            showProcessingDialog(template);
            TemplateFeeds.loadTextResponse(json, response -> onTemplateUpdated(template, response), error -> onTemplateError(error));
        }

    }

    private void openTemplateStore() {
        Intent intent = new Intent(CutoutActivity.this, TemplateStoreActivity.class);
        intent.putExtra("param1", FilterCreater.OptionType.TEMPLATE);
        intent.putExtra("param3", true);
        // Clearing the view and the application's template ensures request 1017 sees only what the
        // store stores.
        templateView = null;
        PhotoApplication.getInstance2().setTemplate(null);
        startActivityForResult(intent, 1017);
    }

    private void openTemplateEditor() {
        Intent intent = new Intent(CutoutActivity.this, TemplateActivity.class);
        intent.putExtra("param", true);
        currentTemplate = TemplateEditor.getInstance().getProject().getTemplate();
        // The template's image data is saved as JSON before editing so request 2116 can rebuild it
        // when the editor returns no data.
        templateJson = new Gson().toJson(currentTemplate.getImageData());
        startActivityForResult(intent, 2116);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // While cropping, back cancels the activity; afterwards it returns to cropping and has the
        // stickers rebuilt from bitmapList.
        if (id == R.id.btnBack) {
            findViewById(R.id.customise).setVisibility(View.GONE);
            if (toolbarHelper != null) {
                toolbarHelper.setIsFinalScreen(false);
            }
            if (isCutoutStep) {
                setResult(RESULT_CANCELED);
                bottomToolbar.findViewById(R.id.savetocollection).setSelected(true);
                finish();
            } else {
                needsRestore = true;
                rootLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                restoreEditState();
                findViewById(R.id.parentLayout).setBackgroundColor(getResources().getColor(android.R.color.black));
            }
        } else if (id == R.id.btnNext) {
            // Next crops at the image view's width and the source ratio, makes the crop the only
            // sticker bitmap and the new working bitmap, caches it as a PNG, and switches to the
            // second step.
            if (isCutoutStep) {
                showDefaultLoadingDialog(true);
                findViewById(R.id.parentLayout).setBackgroundColor(getResources().getColor(android.R.color.transparent));

                final View imageBackground = findViewById(R.id.imageView);
                float aspect = (float) sourceBitmap.getHeight() / sourceBitmap.getWidth();
                cutoutView.setBitmap(sourceBitmap);
                cutoutBitmap = cutoutView.cropBitmap(imageBackground.getWidth(), aspect * imageBackground.getWidth());

                if (bitmapList == null) {
                    bitmapList = new ArrayList<>();
                    bitmapList.add(cutoutBitmap);
                } else {
                    bitmapList.clear();
                    bitmapList.add(cutoutBitmap);
                }
                // Sticker frames use the size of the scaled cutout, measured once here and reused
                // for every later sticker.
                Bitmap imageBitmap = cutoutView.scaleBitmap(cutoutBitmap);
                stickerHeight = imageBitmap.getHeight();
                stickerWidth = imageBitmap.getWidth();

                PhotoApplication.getInstance2().setWorkingBitmap(cutoutBitmap);

                // The cached PNG URI is what the template layout listener later opens into the
                // template's image box.
                savedImageUri = BitmapHelper.saveToCache(this, "" + Calendar.getInstance().getTimeInMillis(), cutoutBitmap, Bitmap.CompressFormat.PNG, false);

                findViewById(R.id.imageView).setVisibility(View.GONE);
                if (toolbarHelper != null) {
                    if (getIntent().getStringExtra("title") != null) {
                        toolbarHelper.setTitle(getIntent().getStringExtra("title"));
                    }
                    toolbarHelper.setCompareVisible(false);
                    toolbarHelper.setIsFinalScreen(true);
                }

                isCutoutStep = false;
                updateBottomBars();
                setTemplateMode(false);
                // Purchasers start on a transparent background and others on a colour background,
                // neither with a picker open.
                if (PurchaseManager.getInstance().hasPurchased()) {
                    setFilterType(FilterCreater.FilterType.MAGIC_CUTOUT_TRANSPARENT, false);
                } else {
                    setFilterType(FilterCreater.FilterType.CUTOUT_BGCOLOR, false);
                }
                dismissLoadingDialog();

            } else {
                // Finishing from the second step follows the same paths as exportResult but always
                // stores the result and finishes; it never uses resultCallback.
                try {
                    if (isTemplateMode) {
                        BaseLayer focus = TemplateEditor.getInstance().getHoverItem().get();
                        if (focus != null) {
                            TemplateEditor.getInstance().finishItemEdit(focus);
                            TemplateEditor.getInstance().setHoverItem(null);
                            saveTemplateResult();
                        } else {
                            saveTemplateResult();
                        }
                    } else {

                        if (gpuImageView.getVisibility() == View.VISIBLE && resultBitmap != null) {

                            int viewWidth = gpuImageView.getWidth();

                            float ratio = (float) resultBitmap.getWidth() / viewWidth;

                            for (final Integer stickerId : stickerIds) {
                                final View sticker = overlapFrame.findViewWithTag(stickerId);
                                if (sticker != null) {
                                    ((LightxStickerView) sticker.findViewById(R.id.singleFingerView)).setControlsVisibility(View.INVISIBLE);
                                }
                            }

                            if (this.filterType == FilterCreater.FilterType.CUTOUT_BGCOLOR) {
                                if (gpuImageView.getVisibility() != View.VISIBLE) {
                                    rootLayout.setBackgroundColor(backgroundColor);
                                }
                            } else if (this.filterType == FilterCreater.FilterType.CUTOUT_TRANSPARENT) {
                                rootLayout.setBackgroundColor(0x0);
                            }
                            overlapFrame.setVisibility(View.INVISIBLE);
                            overlapFrame.setScale(ratio);
                            overlapFrame.invalidate();

                            Bitmap tempBitmap = Bitmap.createBitmap(resultBitmap.getWidth(),
                                    resultBitmap.getHeight(),
                                    Utils.getBitmapConfig(resultBitmap));

                            Canvas tempCanvas = new Canvas(tempBitmap);
                            tempCanvas.drawBitmap(resultBitmap, new Matrix(), null);

                            overlapFrame.draw(tempCanvas);

                            if (!hasUsedMagicCutout) {
                                hasUsedMagicCutout = true;
                                int usage = PrefsHelper.getDailyCount(this, "PREFERENCE_MAGIC_CUTOUT_USED_NEW");
                                PrefsHelper.putDailyCount(this, "PREFERENCE_MAGIC_CUTOUT_USED_NEW", usage + 1);
                            }

                            PhotoApplication.getInstance2().setCurrentBitmap(tempBitmap);

                            saveUndoState(tempBitmap);
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Bitmap bitmap = captureCanvas(false);
                            Bitmap tempBitmap = Bitmap.createBitmap(overlapFrame.getWidth(),
                                    overlapFrame.getHeight(),
                                    Utils.getBitmapConfig(bitmap));

                            Canvas tempCanvas = new Canvas(tempBitmap);
                            tempCanvas.drawBitmap(bitmap, 0, 0, null);

                            if (!hasUsedMagicCutout) {
                                hasUsedMagicCutout = true;
                                int usage = PrefsHelper.getDailyCount(this, "PREFERENCE_MAGIC_CUTOUT_USED_NEW");
                                PrefsHelper.putDailyCount(this, "PREFERENCE_MAGIC_CUTOUT_USED_NEW", usage + 1);
                            }

                            PhotoApplication.getInstance2().setCurrentBitmap(tempBitmap);

                            saveUndoState(tempBitmap);
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                } catch (Exception e) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        } else if (id == R.id.singleFingerView) {
            // A tapped sticker shows its handles while every other sticker's handles are removed
            // from layout.
            if (stickerViews != null) {
                for (LightxStickerView sticker : stickerViews) {
                    if (v == sticker) {
                        sticker.setControlsVisibility(View.VISIBLE);
                    } else {
                        sticker.setControlsVisibility(View.GONE);
                    }
                }
            }
        } else if (id == R.id.btnAdd) {
            openCollectionPicker();
        } else if (id == R.id.btnAdjustment) {
            toggleAdjustmentPanel();
        } else if (id == R.id.customise) {
            openTemplateEditor();
        } else if (id == R.id.btnAccept) {
            closeSliderToolbar();
        } else if (id == R.id.btnCancel) {
            closeSliderToolbar();
            // Cancel puts the unfiltered cutout back in the newest sticker; accept keeps the
            // filtered preview.
            if (previewImage != null) {
                previewImage.setImageBitmap(cutoutBitmap);
            }
        } else if (id == R.id.btnDoubleTick) {
            hideAdjustmentPanel();
        }
    }

    /**
     * Leaving template mode exports the template state first. Entering it puts a black background
     * and the template view into a full-size frame; leaving it clears isTemplateResult and puts
     * the sticker container back.
     */
    private void setTemplateMode(boolean templateMode) {
        if (isTemplateMode && !templateMode && TemplateEditor.getInstance() != null) {
            TemplateEditor.getInstance().exportTemplate(null, null);
        }
        isTemplateMode = templateMode;

        if (isTemplateMode) {
            backgroundColor = Color.BLACK;
            rootLayout.setBackgroundColor(Color.BLACK);
            findViewById(R.id.customise).setVisibility(View.VISIBLE);
            findViewById(R.id.btnAdjustment).setVisibility(View.GONE);
            findViewById(R.id.btnAdd).setVisibility(View.GONE);
            gpuImageView.setVisibility(View.GONE);
            // Every child is removed before adding, because a view such as the reused template
            // view or sticker container can have only one parent.
            overlapFrame.removeAllViews();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            overlapFrame.setLayoutParams(params);
            if (templateView != null) {
                FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params2.gravity = Gravity.CENTER;
                overlapFrame.addView(templateView, params2);
            }
        } else {
            isTemplateResult = false;
            findViewById(R.id.customise).setVisibility(View.GONE);
            overlapFrame.removeAllViews();
            // The stickers are centred in the whole image area, as the template is.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            overlapFrame.setLayoutParams(params);
            // getStickerContainer returns the same container each time, creating or rebuilding it
            // as needed, and slides the bottom bar in.
            overlapFrame.addView(getStickerContainer());
            if (templateView != null) {
                if (TemplateEditor.getInstance() != null) {
                    TemplateEditor.getInstance().exportTemplate(null, null);
                }
                // The template view is exported and then dropped; a new one is made by
                // setupTemplateView.
                templateView = null;
            }
            overlapFrame.invalidate();
        }
    }

    /**
     * Creates the TemplateEditor singleton for template.copy() rather than the template itself,
     * builds a new canvas view for it, and sets up the layout listener through the view's
     * callback.
     */
    protected void setupTemplateView(final Template template) {
        isBusy = false;
        isUrlLoaded = false;
        TemplateEditor.createForTemplate(template.copy());
        TemplateEditor.getInstance().setAnalyticsInfo(getString(R.string.ga_cutout), getString(R.string.ga_cutout));
        templateView = new CanvasView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
        templateView.setLayoutParams(params);

        templateView.setUsedInCutout(true);
        // When the canvas view calls back, setLayoutListener enters template mode and starts
        // sizing the canvas from overlapFrame.
        templateView.saveWithCallback(templateMode -> setLayoutListener(templateMode));
        // The outline is set up in a posted runnable, after the calls already queued on the view's
        // thread.
        templateView.post(new Runnable() {
            @Override
            public void run() {
                templateView.setupOutline();
            }
        });
    }

    /**
     * Returns to the crop step: the bottom bar is reset, a resized copy of the source is shown,
     * and a new crop overlay is placed in the centred, wrap-sized frame.
     */
    private void restoreEditState() {
        isCutoutStep = true;
        updateBottomBars();
        // The shown bitmap, not the full source, is what the crop overlay works on until Next
        // passes sourceBitmap.
        Bitmap bitmap = BitmapHelper.resizeToPixels(sourceBitmap, 1228800);
        final CustomImageView imageBackground = (CustomImageView) findViewById(R.id.imageView);

        imageBackground.setRatio((float) bitmap.getWidth() / bitmap.getHeight());
        imageBackground.setImageBitmap(bitmap);
        imageBackground.setVisibility(View.VISIBLE);

        gpuImageView.setVisibility(View.GONE);

        overlapFrame.removeAllViews();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        overlapFrame.setLayoutParams(params);
        cutoutView = new CropOverlayView(this, null);
        cutoutView.setBitmap(bitmap);

        if (adjustmentSlider != null) {
            adjustmentSlider.setVisibility(View.GONE);
        }
        // The crop ratio follows the application's current bitmap and defaults to 1.0 when none is
        // set.
        float aspect = 1.0f;
        Bitmap bmp = PhotoApplication.getInstance2().getCurrentBitmap();
        if (bmp != null) {
            aspect = (float) bmp.getWidth() / bmp.getHeight();
        }
        cutoutView.setRatio(aspect);
        final float finalAspect = aspect;
        FrameLayout.LayoutParams cutoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cutoutParams.gravity = Gravity.CENTER;
        overlapFrame.addView(cutoutView, cutoutParams);
        cutoutView.requestLayout();
        // Zoom is applied 200 ms later rather than straight after requestLayout.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                cutoutView.applyZoom(finalAspect, true, -1, -1);
                cutoutView.invalidate();
            }
        }, 200);

        if (toolbarHelper != null) {
            if (getIntent().getStringExtra("param1") != null) {
                toolbarHelper.setTitle(getIntent().getStringExtra("param1"));
            }
            toolbarHelper.setCompareVisible(false);
            toolbarHelper.setIsFinalScreen(false);
        }
    }

    /**
     * Creates the container once from bitmapList. Later calls rebuild its children only when
     * needsRestore is set, so returning from the crop step shows the new cutout instead of the old
     * stickers.
     */
    private View getStickerContainer() {
        if (stickerContainer == null) {
            stickerContainer = new FrameLayout(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            stickerContainer.setLayoutParams(params);

            for (Bitmap bitmap : bitmapList) {
                stickerContainer.addView(addStickerView(bitmap));
            }
        } else {
            if (needsRestore) {
                needsRestore = false;
                stickerContainer.removeAllViews();

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                stickerContainer.setLayoutParams(params);

                // Each rebuild adds new tags to stickerIds; the old tags no longer match any view,
                // and the null checks skip them.
                for (Bitmap bitmap : bitmapList) {
                    stickerContainer.addView(addStickerView(bitmap));
                }
            }
        }
        ViewAnimations.slideIn(bottomToolbar);
        return stickerContainer;
    }

    private void updateLayoutSize(final int height, final int width) {
        // Replaces the live frame-size provider with the fixed size passed in, so exports use the
        // photo view's size taken in showBitmap.
        exportManager.setSizeProvider(new ExportManager.SizeProvider() {
            @Override
            public int getWidth() {
                return width;
            }

            @Override
            public int getHeight() {
                return height;
            }
        });

    }

    /**
     * Inflates one sticker layout around the bitmap, records its frame view and tag, and makes its
     * image the target of filter previews.
     */
    private View addStickerView(final Bitmap bitmap) {
        final View parentView = LayoutInflater.from(this).inflate(R.layout.lightx_imageview, null);

        if (stickerViews == null) {
            stickerViews = new ArrayList<LightxStickerView>();
        }
        LightxStickerView stickerView = (LightxStickerView) parentView.findViewById(R.id.singleFingerView);
        // Every sticker is framed with the size measured at Next, not the size of this bitmap.
        stickerView.setFrameConfig(true, stickerWidth, stickerHeight);
        stickerView.setOnClickListener(this);
        stickerViews.add(stickerView);

        previewImage = (ImageView) parentView.findViewById(R.id.imgView);
        previewImage.setImageBitmap(bitmap);
        previewImage.setVisibility(View.VISIBLE);

        parentView.findViewById(R.id.imgCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel icon removes only the layout from the container; bitmapList and
                // stickerViews keep their entries.
                stickerContainer.removeView(parentView);
            }
        });
        parentView.findViewById(R.id.imgColor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The tag is the counter value, unique for this activity, and is what findViewWithTag uses
        // to find the layout later.
        parentView.setTag(stickerCounter);
        stickerIds.add(stickerCounter);
        stickerCounter++;
        return parentView;
    }

    /**
     * Closes the innermost open layer first: the colour picker, then the adjustment or background
     * panel; only in the crop step does back leave the activity, otherwise it returns to cropping.
     */
    @Override
    public void onBackPressed() {
        if (colorOptionContainer != null && colorOptionContainer.getVisibility() == View.VISIBLE) {
            ViewAnimations.slideOut(colorOptionContainer);
        } else if (isAdjustmentOpen || isBackgroundOpen) {
            hideAdjustmentPanel();
        } else if (isCutoutStep) {
            super.onBackPressed();
        } else {
            findViewById(R.id.customise).setVisibility(View.GONE);
            if (toolbarHelper != null) {
                toolbarHelper.setIsFinalScreen(false);
            }
            needsRestore = true;
            // The template state is exported before the crop step is rebuilt.
            if (TemplateEditor.getInstance() != null) {
                TemplateEditor.getInstance().exportTemplate(null, null);
            }
            restoreEditState();
            findViewById(R.id.parentLayout).setBackgroundColor(getResources().getColor(android.R.color.black));
        }
    }

    @Override
    public void onIndexChangedTo(int index) {
        // Index 0 recreates the whole activity; other indexes are ignored.
        if (index == 0) {
            recreate();
        }
    }

    @Override
    protected void onResume() {
        // The current activity name is set in the application before super.onResume runs.
        PhotoApplication.getInstance2().setCurrentActivityName(getLocalClassName());
        super.onResume();

        AnalyticsTracker.getInstance().logScreenView(this, "CutoutEditorScreen");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so purchase and user-status events
        // arrive only while the activity is visible.
        EventBusHelper.getInstance().registerSafely(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBusHelper.getInstance().unregisterSafely(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch-down on the root or the photo hides the handles of every sticker still found
        // by tag.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            for (final Integer id : stickerIds) {
                final View sticker = overlapFrame.findViewWithTag(id);
                if (sticker != null) {
                    ((LightxStickerView) sticker.findViewById(R.id.singleFingerView)).setControlsVisibility(View.INVISIBLE);
                }
            }
        }

        // Returning false leaves the touch unconsumed for the touched view's other handling.
        return false;
    }

    /**
     * Both events run on the main thread and rebuild the bottom bar so purchase-dependent options
     * and the promo update.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void purchaseFinished(PurchaseChangeEvent event) {
        updateBottomBars();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userStatusRefreshed(UserStatusEvent event) {
        updateBottomBars();
    }

    @Override
    public void onSliderReleased(Enums.SliderType type, int id) {

    }

    @Override
    public void attachFragment(BaseFragment fragment) {

    }

    @Override
    public void onSliderValueChanged(Enums.SliderType type, int id) {

    }
}
