/*
 * Lets the user crop the image held by the application, with aspect-ratio presets, quarter turns,
 * flips and a straighten slider, and returns the crop settings to the caller. onCreate reads the
 * bitmap from PhotoApplication and keeps two copies. A high-resolution one goes to a CropView
 * overlay, and a preview capped near 1920*1080 pixels is drawn into the ImageView. Preset and
 * transform taps, the slider and reset all change shared state: previewBitmap, displayBitmap, the
 * angle fields, the flip flags and bitmapRatio. They also redraw the preview or re-fit the crop
 * box. Save builds a Crop from the overlay, adds the flips and rotations, crops the
 * high-resolution bitmap on a single worker thread, stores the result back in the application and
 * finishes with the Crop under "param".
 */
package com.altarel.photo.filter.editor.protools.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog.Builder;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CountedAdapter;
import app.analytics.AnalyticsTracker;
import app.callback.ItemCallback;
import app.callback.ViewHolderAdapter;
import app.databinding.ActivityCropBinding;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.fragments.BaseFragment;
import com.altarel.photo.filter.editor.managers.ExecutorFactory;
import com.altarel.photo.filter.editor.models.Filters.Filter;
import com.altarel.photo.filter.editor.protools.models.Crop;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.FilterCreater.FilterType;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.Utils;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import jp.co.cyberagent.android.gpuimage.util.IFilterConfig;

public class CropActivity extends PhotoEditorBaseActivity
        implements View.OnClickListener, CropOverlayView.OnCropChangeListener {

    static {
        // AppCompat's switch to inflate vector drawables from resources, set once when the class
        // loads so it is in place before any layout of this screen inflates.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Single worker thread used only for the save crop, so two crops never run at once.
     */
    protected ExecutorService executor;
    private PhotoApplication app;
    /**
     * Base image for straightening: the downscaled copy, turned by every quarter turn but never
     * straightened or flipped itself.
     */
    private Bitmap previewBitmap;
    /**
     * Copy capped at the filter library's maximum supported resolution; the final crop and the
     * reset both start from it.
     */
    private Bitmap highResBitmap;
    /**
     * Bitmap shown in the ImageView: previewBitmap after straightening and flipping, or a fresh
     * scaled copy after reset.
     */
    private Bitmap displayBitmap;
    private ArrayList<Filter> filters;
    private CropView cropView;
    private CountedAdapter adapter;

    /**
     * Width-to-height ratio reported by CropView. Every quarter turn inverts it, and the preset
     * items use it to size their boxes.
     */
    private double bitmapRatio = 1.0;
    /**
     * Guards save against a second tap while a crop is running; every save path sets it back to
     * false.
     */
    private boolean exporting = false;
    /**
     * Preset drawn as selected in the list; the custom crop preset gives a free-size box.
     */
    private FilterType selectedFilter = FilterType.TRANSFORM_CROP_CUSTOM;

    /**
     * Straighten angle last drawn, in degrees. applyStraighten compares against it to skip
     * redundant redraws.
     */
    private int straightenAngle = 0;
    /**
     * Angle last applied by applyStraighten; rotateBy redraws with previousAngle so a quarter turn
     * keeps the current straighten.
     */
    private int previousAngle, currentAngle;
    private float fitScale = 1.0f;
    /**
     * Slider angle in degrees, sent with the crop as its canvas rotation.
     */
    private int canvasRotation = 0;
    /**
     * Sum of all quarter turns in degrees, never normalised: three left turns leave -270.
     */
    private int rotation = 0;
    private boolean flipHorizontal, flipVertical;
    private ActivityCropBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before anything else, because every UI getter below reads the binding it
        // creates.
        bindLayout();

        Window window = getWindow();

        // Status and navigation bar colours can only be set from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.app_background));
            window.setNavigationBarColor(getResources().getColor(R.color.actionbar_color));
        }

        executor = ExecutorFactory.newSingleThreadExecutor();

        app = (PhotoApplication) BaseApplication.getInstance();

        FontUtils.applyFont(this, FontUtils.Fonts.CUSTOM_FONT_REGULAR, getCropSizeText());

        // Without an image there is nothing to crop, so the screen closes at once with
        // RESULT_CANCELED.
        Bitmap bitmap = app.getCurrentBitmap2();

        if (bitmap != null) {
            loadBitmap(bitmap);
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        AnalyticsTracker.getInstance().logScreenView(this, "CropScreen");
    }

    /**
     * Scale factor, relative to the bitmap width, applied to the straightened bitmap.
     */
    private float computeWidthFitScale(float degreesAngle) {
        // Sizes come from previewBitmap, so the scale follows the bitmap after any quarter turns.
        float orgWidth = previewBitmap.getWidth();
        float orgHeight = previewBitmap.getHeight();

        // Zero is handled first: at zero the left edge is upright, ptMz below is 0, and the
        // divisions by it would give infinities.
        if (degreesAngle == 0)
            return 1f;

        // Corners of the bitmap rotated around its center
        final float radians = (float) (degreesAngle * Math.PI / 180.0);
        final float cos = (float) Math.cos(radians);
        final float sin = (float) Math.sin(radians);

        float point1RotatedX = (((-orgWidth / 2) * (float) Math.cos(-radians))
                + ((-orgHeight / 2) * (float) Math.sin(-radians))) + orgWidth / 2;
        float point1RotatedY = (((orgWidth / 2) * (float) Math.sin(-radians))
                + ((-orgHeight / 2) * (float) Math.cos(-radians))) + orgHeight / 2;
        float point2RotatedX = (((-orgWidth / 2) * (float) Math.cos(-radians))
                + ((orgHeight / 2) * (float) Math.sin(-radians))) + orgWidth / 2;
        float point2RotatedY = (((orgWidth / 2) * (float) Math.sin(-radians))
                + ((orgHeight / 2) * (float) Math.cos(-radians))) + orgHeight / 2;

        float point1z = 0f;

        if (radians > 0 ) {
            // Intercepts of the rotated left edge with the axes
            float ptMz = point1RotatedX - point2RotatedX;
            float ptMu = point1RotatedX;

            float ptNz = point1RotatedY - point2RotatedY;
            float ptNu = point1RotatedY;

            float point1vx = ptMu - (ptMz/ptNz * ptNu);
            float point1vy = ptNu - (ptNz/ptMz * ptMu);

            point1z = (float) Math.sqrt(point1vx * point1vx + point1vy * point1vy);
        }

        if (radians < 0) {
            // Intercepts of the rotated left edge, measured from the bottom-left corner
            float ptMz = point1RotatedX - point2RotatedX;
            float ptMu = point1RotatedX;

            float ptNz = point1RotatedY - point2RotatedY;
            float ptNu = point1RotatedY;

            float point1vx = (ptMu + ptMz/ptNz * (orgHeight - ptNu));
            float point1vy = orgHeight - (ptNu - ptNz/ptMz * ptMu);

            point1z = (float) Math.sqrt(point1vx * point1vx + point1vy * point1vy);
        }

        // The scale adds 2·z·|sin|·|cos| to the width and divides by the width, so a distance z of
        // 0 still yields 1.
        float scalePercentage1 = (
                (point1z * Math.abs(sin) * Math.abs(cos) * 2)
                        + orgWidth) / orgWidth;

       return scalePercentage1;
    }

    /**
     * Scale factor, relative to the bitmap height, applied to the straightened bitmap.
     */
    private float computeHeightFitScale(float degreesAngle) {
        float orgWidth = previewBitmap.getWidth();
        float orgHeight = previewBitmap.getHeight();

        if (degreesAngle == 0)
            return 1f;

        // Corners of the bitmap rotated around its center
        final float radians = (float) (degreesAngle * Math.PI / 180.0);
        final float cos = (float) Math.cos(radians);
        final float sin = (float) Math.sin(radians);

        float point1RotatedX = (((-orgWidth / 2) * (float) Math.cos(-radians))
                + ((-orgHeight / 2) * (float) Math.sin(-radians))) + orgWidth / 2;
        float point1RotatedY = (((orgWidth / 2) * (float) Math.sin(-radians))
                + ((-orgHeight / 2) * (float) Math.cos(-radians))) + orgHeight / 2;
        float point2RotatedX = (((orgWidth / 2) * (float) Math.cos(-radians))
                + ((-orgHeight / 2) * (float) Math.sin(-radians))) + orgWidth / 2;
        float point2RotatedY = (((-orgWidth / 2) * (float) Math.sin(-radians))
                + ((-orgHeight / 2) * (float) Math.cos(-radians))) + orgHeight / 2;

        // Intercepts of the rotated top edge, measured from the top-right corner
        float ptMz = point1RotatedX - point2RotatedX;
        float ptMu = point1RotatedX;

        float ptNz = point1RotatedY - point2RotatedY;
        float ptNu = point1RotatedY;

        // Only one formula is used here, for either sign of the angle. The distance is measured
        // from the top-right corner, unlike the two sign branches in computeWidthFitScale.
        float point2u = ptNu + ptNz/ptMz * (orgWidth - ptMu);
        float point2v = orgWidth - (ptMu - ptMz/ptNz * ptNu);

        float point2z = (float) Math.sqrt(point2u * point2u + point2v * point2v);

        float scalePercentage = (
                (point2z * Math.abs(sin) * Math.abs(cos) * 2)
                        + orgHeight) / orgHeight;

        return scalePercentage;
    }

    /**
     * Flips only displayBitmap. flipHorizontal and flipVertical carry the flip to the redraws in
     * applyStraighten and to the high-resolution crop on save.
     */
    private void flipBitmap(boolean vertical) {
        Matrix matrix = new Matrix();
        if (vertical) {
            matrix.preScale(1f, -1f); // vertical flip
        } else {
            matrix.preScale(-1f, 1f); // horizontal flip
        }
        // A new bitmap is made each time, so flipping twice in the same direction gives back the
        // original orientation.
        displayBitmap = Bitmap.createBitmap(displayBitmap, 0, 0, displayBitmap.getWidth(), displayBitmap.getHeight(), matrix, true);
        getImageView().setImageBitmap(displayBitmap);
    }

    public void loadBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            // previewBitmap and displayBitmap start as the same object. Later turns and
            // straightens replace them separately.
            previewBitmap = displayBitmap = Utils.scaleBitmapToPixels(bitmap, 1920 * 1080);
            getImageView().setImageBitmap(displayBitmap);
            // setupCropView must run before setupFilterList, because it sets bitmapRatio, which
            // bindViewHolder reads to size the preset boxes.
            setupCropView(bitmap);
            setupFilterList();
            setupListeners();
        }
    }

    protected void bindLayout() {
        setContentView((binding = ActivityCropBinding.inflate(LayoutInflater.from(this))).getRoot());
    }

    private void setupCropView(Bitmap bitmap) {
        // The pixel cap is the product of the library's maximum width and height.
        highResBitmap = Utils.scaleBitmapToPixels(bitmap, IFilterConfig.MAX_SUPPORTED_RESOLUTION_WIDTH *
                IFilterConfig.MAX_SUPPORTED_RESOLUTION_HEIGHT);
        cropView = new CropView(CropActivity.this, null);
        if (getIntent() != null) {
            // An earlier Crop passed by the caller may be restored into the new overlay; the extra
            // may be absent.
            Crop crop = (Crop) getIntent().getSerializableExtra("PARAM_CROP");
            cropView.setCrop(crop);
        }

        cropView.setOnBoxChangeListener(this);
        cropView.setBitmap(highResBitmap);
        // Read back after setBitmap, because the ratio comes from the bitmap the view now holds.
        bitmapRatio = cropView.getBitmapRatio();
        cropView.setRatio(cropView.getBitmapRatio());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = (Gravity.CENTER);

        getOverlapFrame().addView(cropView, params);
        cropView.requestLayout();
        // The view post runs after the layout requested above, and a further main-thread post
        // defers it once more. The free-size crop at the bitmap's ratio is then fitted to the
        // measured view, and any restored crop is reapplied.
        cropView.post(new Runnable() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        cropView.applyCropRotation(cropView.getBitmapRatio(), true, -1, -1);
                        cropView.invalidate();
                        cropView.reapplyCrop();
                    }
                });
            }
        });
    }

    private void setupListeners() {
        getCancelButton().setOnClickListener(this);
        getSaveButton().setOnClickListener(this);

        // The reset button and slider may be absent from the layout, so both are checked; cancel
        // and save are assumed present.
        if (getResetButton() != null)
            getResetButton().setOnClickListener(this);

        if (getTwoWaySlider() != null) {
            getTwoWaySlider().setOnSeekBarChangeListener(new ItemCallback() {

                @Override
                public void onItemChecked(View v, int progress, boolean isSelected) {
                    // Progress maps to at most 45 degrees per 100 units. For example, progress 50
                    // gives (int) 22.5 = 22 degrees, both for the redraw and for canvasRotation.
                    applyStraighten((int) (progress / 100f * 45));
                    canvasRotation = (int) (progress / 100f * 45);
                }

                @Override
                public void onItemClick(View v) {

                }

                @Override
                public void onItemLongPress(View v) {

                }
            });
            getTwoWaySlider().setProgress(straightenAngle);
        }
    }

    private void setupFilterList() {
        // usesTransformFilters returns false in this class; subclasses may override it to change
        // the list built here.
        filters = FilterCreater.buildTransformFilters(usesTransformFilters()).getItems();

        getRecyclerView().setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        getRecyclerView().setClipToPadding(true);

        adapter = new CountedAdapter();
        adapter.setData(filters.size(), new ViewHolderAdapter<FilterHolder>() {

            // Only these three types are drawn as icon items; all other types, including rotate
            // left and right, show a ratio box.
            private boolean isTransformType(FilterType type) {
                switch (type) {
                    case TRANSFORM_FLIP_HORIZONTAL:
                    case TRANSFORM_ROTATE:
                    case TRANSFORM_FLIP_VERTICAL:
                        return true;
                    default:
                        return false;
                }
            }

            @Override
            public int getItemViewType(int position) {
                // A single view type, so every row is a FormatView.
                return 0;
            }

            @Override
            public FilterHolder createViewHolder(ViewGroup parent, int viewType) {
                FormatView formatView = new FormatView(CropActivity.this);
                formatView.setEnabled(true);
                formatView.setFormatHeight(Utils.dpToPixelsApp(28));
                formatView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each item carries its Filter as the tag set in bindViewHolder, so one
                        // listener serves all rows.
                        Filter mscFilter = (Filter) view.getTag();
                        switch (mscFilter.getFilterType()) {
                            case TRANSFORM_FLIP_HORIZONTAL:
                                flipHorizontal = !flipHorizontal;
                                flipBitmap(false);
                                break;
                            case TRANSFORM_ROTATE:
                                // The plain rotate item turns left, like rotate left.
                                rotateBy(-90);
                                break;

                            case TRANSFORM_FLIP_VERTICAL:
                                flipVertical = !flipVertical;
                                flipBitmap(true);
                                break;

                            case TRANSFORM_ROTATE_LEFT:
                                rotateBy(-90);
                                break;
                            case TRANSFORM_ROTATE_RIGHT:
                                rotateBy(90);
                                break;
                            default:
                                // Any other type counts as an aspect-ratio preset. It becomes the
                                // selection, and the whole list refreshes so the highlight moves.
                                selectedFilter = ((Filter) view.getTag()).getFilterType();
                                applyAspectRatio(selectedFilter);
                                adapter.notifyDataSetChanged();
                                break;
                        }
                    }
                });

                return new FilterHolder(formatView);
            }

            @Override
            public void bindViewHolder(int position, FilterHolder holder) {
                Filter msFilter = filters.get(position);
                FormatView aspectRatioView = (FormatView) holder.itemView;
                aspectRatioView.setTitle(msFilter.getName());
                aspectRatioView.setImageVisibility(isTransformType(msFilter.getFilterType()) ? View.VISIBLE : View.GONE);
                aspectRatioView.setFormatVisibility(isTransformType(msFilter.getFilterType()) ?
                        View.GONE : View.VISIBLE);
                if (isTransformType(msFilter.getFilterType())) {
                    // For icon items the filter's index is used as the drawable resource.
                    aspectRatioView.setImageResouce(msFilter.getIndex());
                }
                aspectRatioView.setSelected(msFilter.getFilterType() == selectedFilter);
                // The ratio box takes its shape from the preset and the current bitmap ratio, so
                // it changes after quarter turns.
                aspectRatioView.updateLayoutSize(msFilter.getFilterType(), bitmapRatio);
                aspectRatioView.setTag(msFilter);
            }

        });

        getRecyclerView().setAdapter(adapter);
    }

    private void applyAspectRatio(FilterType filterType) {

        // Only the custom preset frees the box; every other preset locks it to the ratio that
        // FormatView derives from the preset and bitmapRatio.
        boolean isFreeSize = filterType == FilterType.TRANSFORM_CROP_CUSTOM;

        double ratio = FormatView.getAspectRatio(filterType, bitmapRatio);

        if (cropView != null) {
            cropView.applyCropRotation(ratio, isFreeSize, -1, -1);
            cropView.invalidate();
        }
    }


    private void rotateBy(int angle) {
        // straightenAngle and previousAngle are equal after every applyStraighten and after reset.
        // Shifting straightenAngle by 90 makes them differ, so the guard in applyStraighten lets
        // the redraw below run.
        straightenAngle += angle;
        rotation += angle;
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // The quarter turn is baked into previewBitmap itself, so later straightens start from the
        // turned image.
        previewBitmap = Bitmap.createBitmap(previewBitmap, 0, 0, previewBitmap.getWidth(), previewBitmap.getHeight(), matrix, true);
        getImageView().setImageBitmap(previewBitmap);

        // Redraws at the current straighten angle on top of the new turn, giving a new
        // displayBitmap.
        applyStraighten(previousAngle);

        previousAngle = currentAngle;

        // A quarter turn swaps width and height, so the ratio is inverted.
        bitmapRatio = 1 / bitmapRatio;
        // The preset boxes are re-measured against the inverted ratio. For example, a 1.5 ratio
        // becomes about 0.667 after a turn.
        adapter.notifyDataSetChanged();

        refreshCropView();
    }

    private void applyStraighten(int angle) {
        // Skips the redraw when the angle has not changed, for example when the slider reports the
        // same value again.
        if (straightenAngle == angle)
            return;

        previousAngle = angle;
        straightenAngle = angle;
        currentAngle = angle;

        int resultBitmapWidth = previewBitmap.getWidth();
        int resultBitmapHeight = previewBitmap.getHeight();

        // The output swaps its sides only when the angle is exactly 90 or 270; any other angle
        // keeps previewBitmap's size.
        if (angle == 90 || angle == 270) {
            int temp = resultBitmapWidth;
            resultBitmapWidth = resultBitmapHeight;
            resultBitmapHeight = temp;
        }

        Bitmap outputBitmap = Bitmap.createBitmap(resultBitmapWidth, resultBitmapHeight,
                Utils.getBitmapConfig(previewBitmap));
        Canvas canvas = new Canvas(outputBitmap);
        Rect dstRect = new Rect(0, 0, resultBitmapWidth, resultBitmapHeight);
        Matrix matrix = new Matrix();

        float cx = dstRect.exactCenterX();
        float cy = dstRect.exactCenterY();

        // Matrix steps run in order: centre the bitmap on the origin, rotate, flip, enlarge by the
        // fit scale, then move to the output centre.
        matrix.postTranslate(-previewBitmap.getWidth()/2, -previewBitmap.getHeight()/2);
        matrix.postRotate((float) angle);
        // The flip comes after the turn and straighten, in the order the saved crop applies them.
        matrix.postScale(flipHorizontal ? -1f : 1f, flipVertical ? -1f : 1f);

        float fitWidthScale = computeWidthFitScale(angle);
        float fitHeightScale = computeHeightFitScale(angle);

        // Upright or square bitmaps use the width-based scale, and landscape ones the height-based
        // scale.
        fitScale = previewBitmap.getHeight() >= previewBitmap.getWidth() ? fitWidthScale : fitHeightScale;

        // The enlargement lets the turned image cover the same frame after straightening.
        matrix.postScale(fitScale, fitScale);

        matrix.postTranslate(cx, cy);

        // Drawn into a new bitmap each time, so straightening always starts from the
        // unstraightened previewBitmap and errors do not build up.
        canvas.drawBitmap(previewBitmap, matrix, null);
        matrix.reset();

        displayBitmap = outputBitmap;
        getImageView().setImageBitmap(displayBitmap);
    }

    /**
     * Gives the overlay the new displayBitmap and, once it is laid out again, re-fits a free-size
     * box to the new bitmap ratio.
     */
    private void refreshCropView() {
        // Step 1: Update cropView image
        cropView.setImage(displayBitmap);

        // Step 2: Request layout and apply crop after measurement
        cropView.requestLayout();
        cropView.post(new Runnable() {
            @Override
            public void run() {
                cropView.applyCropRotation(cropView.getBitmapRatio(), true, -1, -1);
                cropView.invalidate();
            }
        });
    }

    @Override
    public void showErrorResource(@StringRes int res) {
        // -1 means no message. A dialog is also skipped if the activity is no longer active.
        if (res == -1 || !isActivityActive()) return;

        Builder alert = new Builder(CropActivity.this, R.style.CustomDialogTheme);
        // The dialog cannot be dismissed by back or outside taps, so the only way out is OK, which
        // closes the screen as cancelled.
        alert.setCancelable(false);
        alert.setMessage(getResources().getString(res));
        alert.setPositiveButton(getResources().getString(R.string.okay_got_it),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }
                });

        alert.create().show();
    }

    @Override
    public void onCropSizeChanged(int width, int height) {
        if (getCropSizeText() != null) {
            getCropSizeText().setVisibility(View.VISIBLE);
            String widthText = width + "px";
            String heightText = height + "px";
            // The text is "W  " (3 characters), the width, then "     H  " (8 characters), then
            // the height. For width 1080, "1080px" spans 3 to 9 and the height starts at 3 + 6 + 8
            // = 17.
            SpannableString spannableString = new SpannableString("W  " + widthText+ "     H  " + heightText);
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, android.R.color.white)), 3, 3+widthText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, android.R.color.white)), 3 + widthText.length() + 8, 3 + widthText.length() + 8 + heightText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            getCropSizeText().setText(spannableString);
        }
    }

    //UI ELEMENTS
    protected RecyclerView getRecyclerView() {
        return binding.recyCropExport;
    }

    protected ImageView getImageView() {
        return binding.gpuimage;
    }

    protected LinearLayout getOverlapFrame() {
        return binding.overlapFrame;
    }

    protected TextView getCropSizeText() {
        return binding.tvCropSize;
    }

    protected TwoWaySlider getTwoWaySlider() {
        return binding.twoWaySliderCropExport;
    }

    protected ImageView getCancelButton() {
        return binding.imgCancelCropExport;
    }

    protected ImageView getResetButton() {
        return binding.imgResetCropExport;
    }

    protected ImageView getSaveButton() {
        return binding.imgSaveCropExport;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_cancel_crop_export:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;

            case R.id.img_reset_crop_export:
                flipHorizontal = flipVertical = false;
                // Reset starts again from the high-resolution copy, scaled down to the preview
                // cap, dropping every quarter turn and flip.
                previewBitmap = displayBitmap = Utils.scaleBitmapToPixels(highResBitmap, 1920 * 1080);
                getImageView().setImageBitmap(displayBitmap);
                // Because straightenAngle may already be 0, this call can be skipped by the guard;
                // the preview was replaced above in any case.
                applyStraighten(0);
                straightenAngle = 0;
                previousAngle = 0;
                // Only an odd number of quarter turns changes the ratio. For example, -90 % 180 =
                // -90 inverts it back, while -180 % 180 = 0 leaves it as is.
                if (rotation % 180 != 0) {
                    bitmapRatio = 1 / bitmapRatio;
                    adapter.notifyDataSetChanged();
                }
                // A half turn leaves the ratio alone but still needs the overlay refreshed: -180 %
                // 360 is not 0.
                if (rotation % 360 != 0) {
                    refreshCropView();
                }
                rotation = 0;
                canvasRotation = 0;
                getTwoWaySlider().setProgress(0.0);
                break;

            case R.id.img_save_crop_export:
                if (exporting) return;
                exporting = true;

                // The crop rectangle is measured against the overlay's current on-screen size.
                Crop crop = cropView.buildCrop(cropView.getWidth(), cropView.getHeight());
                if (crop == null) {
                    exporting = false;
                    return;
                }

                // needsTransform returns true in this class, so the early return of the crop
                // without cutting the bitmap runs only when a subclass overrides it.
                if (!needsTransform()) {
                    PhotoApplication.getInstance2().setCurrentBitmap2(null);
                    Intent intent = new Intent();
                    intent.putExtra("param", crop);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    exporting = false;
                    return;
                }

                // Each flip is stored as a scale sign: -1 when flipped, 1 when not.
                crop.setHFlip(flipHorizontal ? -1 : 1);
                crop.setVFlip(flipVertical ? -1 : 1);
                crop.setRotation(rotation);
                crop.setCanvasRotation(canvasRotation);

                showDefaultLoadingDialog(false);

                // The high-resolution crop runs off the main thread. Runtime errors and
                // out-of-memory errors yield a null bitmap, which shows the generic error dialog
                // instead of crashing.
                executor.submit(() -> {
                    Bitmap cropped;
                    try {
                        cropped = CropView.cropBitmap(highResBitmap, crop);
                    } catch (RuntimeException | OutOfMemoryError e) {
                        cropped = null;
                    }
                    final Bitmap bitmap = cropped;
                    // The results go back to the main thread, because dialogs, application state
                    // and finish all touch the UI.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        dismissLoadingDialog();
                        if (bitmap != null) {
                            PhotoApplication.getInstance2().setCurrentBitmap2(bitmap);
                            Intent intent = new Intent();
                            intent.putExtra("param", crop);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else {
                            showErrorResource(R.string.generic_error);
                        }
                        exporting = false;
                    });
                });
                break;

            default:
                // Any other clicked view is expected to carry a Filter tag and is handled as an
                // aspect-ratio preset.
                Filter mscFilter = (Filter) view.getTag();
                selectedFilter = mscFilter.getFilterType();
                applyAspectRatio(selectedFilter);
                adapter.notifyDataSetChanged();
                break;
        }

    }

    @Override
    public void attachFragment(BaseFragment fragment) {

    }

    /**
     * Hook for subclasses; when false, save skips the flips, rotations and background crop.
     */
    protected boolean needsTransform() {
        return true;
    }

    protected boolean usesTransformFilters() { return false; }

    /**
     * Plain holder; all binding happens in bindViewHolder on the FormatView it wraps.
     */
    private class FilterHolder extends RecyclerView.ViewHolder {
        public FilterHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

}
