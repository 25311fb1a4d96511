/*
 * Crop, rotate and flip tool for the editor image, driving a GPUImageView preview and a CropView
 * overlay. getPopulatedView wires the controls in order: setupControls, then setupFilterList, then
 * setupSlider, then applyFilterType for a free crop box. Quarter turns rebuild displayBitmap. The
 * slider tilt and flips then produce workingBitmap from it, and previewBitmap is the base that
 * Cancel and reset return to. On finishWithCallback(true), applyCrop crops previewBitmap on the
 * executor. It then publishes the result on the main thread as the application's current bitmap.
 */
package com.altarel.photo.filter.editor.view;

import app.adapter.CountedAdapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import animation.ViewAnimations;

import app.callback.ItemCallback;
import app.callback.SaveCallback2;
import app.callback.ViewHolderAdapter;

import app.databinding.TransformToolViewBinding;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.models.Filters;
import com.altarel.photo.filter.editor.protools.models.Crop;
import com.altarel.photo.filter.editor.protools.view.CropOverlayView;
import com.altarel.photo.filter.editor.protools.view.CropView;
import com.altarel.photo.filter.editor.protools.view.FormatView;
import com.altarel.photo.filter.editor.protools.view.TwoWaySlider;
import com.altarel.photo.filter.editor.tutorials.TutorialsManager;
import com.altarel.photo.filter.editor.util.FilterCatalog;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.Utils;

import app.layer.Layer;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class TransformTool extends BaseToolView2
        implements RadioGroup.OnCheckedChangeListener, CropOverlayView.OnCropChangeListener {

    private TransformToolViewBinding binding;
    /**
     * Also holds the format list's selection highlight, refreshed through notifyDataSetChanged
     * after each format tap.
     */
    private CountedAdapter adapter;
    /**
     * The last format or crop entry tapped; refreshCropBox reapplies it after each quarter turn.
     */
    private FilterCreater.FilterType selectedFilter;

    private ArrayList<Filters.Filter> filterList;
    /**
     * Guards applyCrop against re-entry; it is cleared on every exit path, including a null crop.
     */
    private boolean applying;
    /**
     * Kept unchanged so resetFilter can show the image as it was handed in.
     */
    private Bitmap sourceBitmap;
    /**
     * Copy of the incoming bitmap; Cancel and reset restore it, and Accept replaces it with
     * workingBitmap.
     */
    private Bitmap previewBitmap;
    private boolean flippedHorizontal;
    private boolean flippedVertical;
    private ImageView resetButton;
    private TwoWaySlider slider;
    private CropView cropView;
    private Layer layer;
    private GPUImageView imageView;
    /**
     * displayBitmap with the current tilt and flips drawn on; this is what the preview and crop
     * box show.
     */
    private Bitmap workingBitmap;
    private Filters filters;
    /**
     * Zero means no fixed ratio: onMeasure keeps the given specs, and getOverlappingView falls
     * back to the bitmap's own ratio.
     */
    private float aspectRatio = 0.0f;
    /**
     * Image after the quarter turns only; setRotationAngle always redraws the tilt from this base.
     */
    private Bitmap displayBitmap;
    private FilterCreater.FilterType transformType;
    /**
     * Current fine tilt in degrees from the slider; applyCrop passes it to the crop as the canvas
     * rotation.
     */
    private int lastAngle = 0;
    private int pendingAngle = 0;
    /**
     * Running sum of quarter turns, e.g. two taps of rotate-right give 180; applyCrop passes it as
     * the crop rotation.
     */
    private int rotationDegrees;
    private float scale = 0.0f;
    private boolean showOnlyAspect;
    /**
     * Width over height of the incoming bitmap, set in setBitmap; used for format previews and
     * their ratios.
     */
    private double imageRatio = 1;

    public TransformTool(Context context, ToolFragment fragment) {
        super(context, fragment);
    }

    /**
     * Turns the current crop box and transform state into a Crop and applies it to previewBitmap.
     */
    private void applyCrop(SaveCallback2 saveCallback2) {
        if (applying) return;
        applying = true;
        // Box is measured against the crop view's current size.
        final Crop crop = cropView.buildCrop(cropView.getWidth(), cropView.getHeight());
        if (crop == null) {
            applying = false;
            if(saveCallback2 != null) {
                saveCallback2.onComplete();
            }
            return;
        }
        // Flips are stored as sign factors, -1 meaning mirrored on that axis.
        crop.setHFlip(flippedHorizontal ? -1 : 1);
        crop.setVFlip(flippedVertical ? -1 : 1);
        crop.setRotation(rotationDegrees);
        crop.setCanvasRotation(lastAngle);
        // The pixel work runs off the UI thread; the result is posted back to the main looper
        // because the view and application updates must happen there.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = CropView.cropBitmap(previewBitmap, crop);

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            // The cropped bitmap becomes the application's current bitmap; the
                            // view calls below read it back from there.
                            PhotoApplication.getInstance2().setCurrentBitmap(bitmap);
                            imageView.enableCompleteView(true);
                            imageView.getGPUImage().resetZoomEffect();
                            imageView.enableZoom(true);
                            // The ratio comes from the new bitmap, so a 1200 by 600 crop gives
                            // 2.0.
                            imageView.setRatio(
                                    (float) PhotoApplication.getInstance2().getCurrentBitmap().getWidth() /
                                            PhotoApplication.getInstance2().getCurrentBitmap().getHeight()
                            );
                            imageView.resetImage(PhotoApplication.getInstance2().getCurrentBitmap());
                            imageView.setImage(PhotoApplication.getInstance2().getCurrentBitmap());

                            // The flag is cleared before the callback, so the callback may start a
                            // new apply.
                            applying = false;
                            if(saveCallback2 != null) {
                                saveCallback2.onComplete();
                            }
                            imageView.refreshLayout();
                            imageView.requestRender();
                        } else {
                            applying = false;
                            if(saveCallback2 != null) {
                                saveCallback2.onComplete();
                            }
                        }
                    }
                });
            }
        });

    }

    @Override
    public void finishWithCallback(boolean apply, SaveCallback2 saveCallback) {
        // Only apply=true does any work; completion is then reported from applyCrop.
        if (apply) {
            applyCrop(saveCallback);
        }
    }


    /**
     * For the crop type only, commits the tilted and flipped workingBitmap as the new base; the
     * other types leave displayBitmap as it is.
     */
    private void syncDisplayBitmap() {
        switch (transformType) {
            case TRANSFORM_FLIP:
                break;
            case TRANSFORM_CROP:
                displayBitmap = workingBitmap;
                break;
            case TRANSFORM_ROTATE:
                break;
            default:
                break;
        }
    }

    // Scale factor for the given rotation (in degrees), relative to the bitmap width
    private float getRotatedFitScaleX(float angle) {

        float originalWidth = this.displayBitmap.getWidth();
        float originalHeight = this.displayBitmap.getHeight();
        float addedWidth = 0;
        // Zero tilt needs no enlargement and also avoids dividing by zero in the slopes below.
        if (angle == 0) return 1;

        float radianAngle = (float) (angle * Math.PI / 180);
        double sin = Math.sin(radianAngle);
        double cos = Math.cos(radianAngle);

        float x1 = -originalWidth / 2;
        float y1 = -originalHeight / 2;

        float x2 = (float) (x1 * Math.cos(-radianAngle) + y1 * Math.sin(-radianAngle));
        float y2 = (float) (-x1 * Math.sin(-radianAngle) + y1 * Math.cos(-radianAngle));


        float a = x2 + originalWidth / 2;
        float b = y2 + originalHeight / 2;

        float x3 = (float) (x1 * Math.cos(-radianAngle) + (-y1) * Math.sin(-radianAngle));
        float y3 = (float) (-x1 * Math.sin(-radianAngle) + (-y1) * Math.cos(-radianAngle));


        float c = x3 + originalWidth / 2;
        float d = y3 + originalHeight / 2;


        if (radianAngle > 0) {
            float k1 = (a - c);
            float k2 = (b - d);

            float l1 = (a - k1 / k2 * (b));

            float l2 = (b - k2 / k1 * (a));

            addedWidth = (float) Math.sqrt(l1 * l1 + l2 * l2);

        }

        if (radianAngle < 0) {

            float m1 = (a - c);
            float m2 = (b - d);

            float n1 = m1 / m2 * (originalHeight - b) + a;

            float n2 = originalHeight - (b - m2 / m1 * (a));
            addedWidth = (float) Math.sqrt(n1 * n1 + n2 * n2);

        }

        // Covers the case where neither sign branch set a length.
        if (addedWidth == 0) {

            return 1;

        } else {
            float newW = (float) (addedWidth * Math.abs(sin) * Math.abs(cos) * 2 + originalWidth);
            return newW / originalWidth;
        }
    }

    // Scale factor for the given rotation (in degrees), relative to the bitmap height
    private float getRotatedFitScaleY(float angle) {
        float originalWidth = this.displayBitmap.getWidth();
        float originalHeight = this.displayBitmap.getHeight();
        float addedHeight = 0;
        if (angle == 0) return 1;

        float radianAngle = (float) (angle * Math.PI / 180);
        double sin = Math.sin(radianAngle);
        double cos = Math.cos(radianAngle);

        float x1 = -originalWidth / 2, y1 = -originalHeight / 2;
        float x2 = (float) (x1 * Math.cos(-radianAngle) + y1 * Math.sin(-radianAngle));
        float y2 = (float) (-x1 * Math.sin(-radianAngle) + y1 * Math.cos(-radianAngle));

        float a = x2 + originalWidth / 2, b = y2 + originalHeight / 2;

        x1 = originalWidth / 2;
        y1 = -originalHeight / 2;
        float x3 = (float) (x1 * Math.cos(-radianAngle) + y1 * Math.sin(-radianAngle));
        float y3 = (float) (-x1 * Math.sin(-radianAngle) + y1 * Math.cos(-radianAngle));

        float k1 = (a - (x3 + originalWidth / 2));
        float k2 = (b - (y3 + originalHeight / 2));

        float c = (b + k2 / k1 * (originalWidth - a)), d = (originalWidth - (a - k1 / k2 * b));

        addedHeight = (float) Math.sqrt(c * c + d * d);

        float newH = (float) (addedHeight * Math.abs(sin) * Math.abs(cos) * 2 + originalHeight);

        return newH / originalHeight;
    }

    /**
     * Inflates the tool's layout once and wires the reset button. It needs resetButton already
     * set, which setupControls does before calling it.
     */
    private View createResetView() {
        if (binding == null)
            binding = TransformToolViewBinding.inflate(LayoutInflater.from(activity), null, false);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset drops flips, quarter turns and tilt, and rebuilds everything from
                // previewBitmap.
                flippedHorizontal = false;
                flippedVertical = false;
                displayBitmap = workingBitmap = previewBitmap;
                imageView.setRatio((float) previewBitmap.getWidth() / previewBitmap.getHeight());
                imageView.setImage(previewBitmap);
                // Runs before totalRotation is zeroed, so a non-zero tilt is redrawn at 0 from the
                // restored base; if the tilt was already 0 it returns at once.
                setRotationAngle(0);
                totalRotation = 0;
                lastAngle = 0;
                rotationDegrees = 0;
                slider.setProgress(0);
                // Re-fits the crop box to the restored image.
                refreshCropBox();
            }
        });
        return binding.getRoot();
    }

    public void clearOverlay() {
        fragment.removeOverlappingView();
    }

    /**
     * Hides the crop-size label, animates the tool closed and removes the crop overlay. The cast
     * requires the host fragment to be an EditorFragment.
     */
    private void closeTool() {
        ((EditorFragment) fragment).setCropSizeVisible(false);
        ViewAnimations.animateClose(fragment);
        clearOverlay();
    }

    public Layer getCurrentLayer() {
        return layer;
    }

    /**
     * Borrows the slider and reset button from the host EditorFragment and loads the transform
     * entries. Both bitmaps start as previewBitmap, so setBitmap must have been called first.
     */
    private void setupControls() {
        slider = ((EditorFragment) fragment).getTwoWaySlider();
        slider.setVisibility(View.VISIBLE);
        ((EditorFragment) fragment).setSeekbarContainerVisible(true);
        slider.setPadding(0, 0, Utils.dpToPixelsWithContext(activity,R.dimen.dimen_24dp), 0);
        resetButton = ((EditorFragment) fragment).getResetButton();
        resetButton.setVisibility(View.VISIBLE);
        ((EditorFragment) fragment).setResetButtonVisible(true);
        filters = FilterCatalog.getTransformFilters(activity, showOnlyAspect);
        filterList = filters.getItems();
        // Builds binding, which setupFilterList then needs.
        this.contentView = createResetView();
        displayBitmap = workingBitmap = previewBitmap;
    }

    /**
     * Fills the horizontal list with transform and format entries. Each view carries its Filter as
     * a tag, so the click handler can tell what was tapped.
     */
    private void setupFilterList() {
        filterList = FilterCatalog.getTransformFilters(activity, showOnlyAspect).getItems();
        binding.transformTools.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        binding.transformTools.setClipToPadding(false);
        adapter = new CountedAdapter();
        adapter.setData(filterList.size(), new ViewHolderAdapter<ItemHolder>() {
            @Override
            public int getItemViewType(int position) {
                return 0;
            }

            @Override
            public void bindViewHolder(int position, ItemHolder holder) {
                Filters.Filter filterData = filterList.get(position);
                FormatView view = (FormatView) holder.itemView;
                // Crop, flip and rotate entries show an icon; every other entry shows a format preview.
                if (isTransformType(filterData.getFilterType())) {
                    view.setTextColorValue(activity.getResources().getColor(R.color.color_default));
                } else {
                    view.setTextColorList(activity.getResources().getColorStateList(R.color.selector_text_export_pro));
                }
                view.setTitle(filterData.getName());
                view.setImageVisibility(isTransformType(filterData.getFilterType()) ? View.VISIBLE : View.GONE);
                view.setFormatVisibility(isTransformType(filterData.getFilterType()) ? View.GONE : View.VISIBLE);
                if (isTransformType(filterData.getFilterType())) {
                    view.setImageResouce(filterData.getIndex());
                }
                // Highlights only the entry matching selectedFilter.
                view.setSelected(filterData.getFilterType() == selectedFilter);
                view.updateLayoutSize(filterData.getFilterType(), imageRatio);
                view.setTag(filterData);
            }

            // True for the icon-style crop, rotate and flip entries, which are drawn differently
            // from aspect-format entries.
            public boolean isTransformType(FilterCreater.FilterType filterType) {
                switch (filterType) {
                    case TRANSFORM_FLIP_HORIZONTAL:
                    case TRANSFORM_ROTATE:
                    case TRANSFORM_FLIP_VERTICAL:
                    case TRANSFORM_FLIP:
                    case TRANSFORM_CROP:
                        return true;
                    default:
                        return false;
                }
            }

            @Override
            public ItemHolder createViewHolder(ViewGroup parent, int viewType) {
                FormatView formatView = new FormatView(activity);
                formatView.setEnabled(true);
                formatView.setFormatHeight(Utils.dpToPixelsApp(34));
                formatView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Filters.Filter filter = (Filters.Filter) view.getTag();
                        // Flip entries toggle the flag first, then mirror the current image.
                        // Rotate entries turn a quarter, and any other entry is treated as an
                        // aspect format.
                        switch (filter.getFilterType()) {
                            case TRANSFORM_FLIP:
                            case TRANSFORM_FLIP_HORIZONTAL:
                                flippedHorizontal = !flippedHorizontal;
                                flipBitmap(false);
                                break;
                            case TRANSFORM_ROTATE:
                                rotateBy(-90);
                                break;
                            case TRANSFORM_FLIP_VERTICAL:
                                flippedVertical = !flippedVertical;
                                flipBitmap(true);
                                break;
                            case TRANSFORM_ROTATE_LEFT:
                                rotateBy(-90);
                                break;
                            case TRANSFORM_ROTATE_RIGHT:
                                rotateBy(90);
                                break;
                            // The crop tab is the free crop box.
                            case TRANSFORM_CROP:
                                selectedFilter = filter.getFilterType();
                                // The crop tab is kept as the highlighted entry but opens a
                                // free-hand box.
                                applyFilterType(FilterCreater.FilterType.TRANSFORM_CROP_CUSTOM);
                                adapter.notifyDataSetChanged();
                                break;
                            default:
                                selectedFilter = ((Filters.Filter) view.getTag()).getFilterType();
                                applyFilterType(selectedFilter);
                                adapter.notifyDataSetChanged();
                                break;

                        }
                    }
                });
                return new ItemHolder(formatView);
            }
        });
        binding.transformTools.setAdapter(adapter);
    }


    /**
     * Maps slider progress to a tilt of up to 45 degrees per 100 steps, e.g. progress 50 gives
     * (int)22.5 = 22 degrees.
     */
    private void setupSlider() {
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar view) {
            }

            @Override
            public void onProgressChanged(SeekBar view, int progress, boolean fromUser) {
                float progressPercentage = (progress / 100.0f);
                setRotationAngle((int) (progressPercentage * 45.0f));
            }

            @Override
            public void onStartTrackingTouch(SeekBar view) {

            }
        });
        // Sets the thumb from the current tilt, rounding away from zero. A tilt of 22 gives
        // ceil(48.9) = 49; 49 maps back to (int)22.05 = 22, so the round trip keeps the angle.
        slider.setProgress((int) (Math.signum(totalRotation) * Math.ceil(Math.abs(totalRotation) * 100 / 45.0)));
    }


    /**
     * Sets the crop box for a format or the free crop. Only TRANSFORM_CROP_CUSTOM allows free-hand
     * resizing, and the ratio comes from FormatView for the type and the image ratio.
     */
    private void applyFilterType(FilterCreater.FilterType filterType) {
        boolean freeHand = false;


        if (filterType == FilterCreater.FilterType.TRANSFORM_CROP_CUSTOM) {
            freeHand = true;
        }
        aspectRatio = (float) FormatView.getAspectRatio(filterType, imageRatio);
        if (cropView != null) {
            // The crop view may not exist yet before the first overlay is built;
            // selectTransformType below creates it.
            cropView.applyCropRotation(aspectRatio, freeHand, -1, -1);
            cropView.invalidate();
        }
        selectTransformType(filterType);
    }



    /**
     * Set by rotateBy and cleared only after refreshCropBox's delayed re-fit, so quarter-turn taps
     * in between are ignored.
     */
    boolean rotating = false;

    /**
     * Rotate by a given angle.
     *
     * @param angle the angle to add to the rotation, in degrees
     */
    private void rotateBy(int angle) {
        if (rotating) return;
        rotating = true;
        // When totalRotation matched lastAngle beforehand, this makes them differ, so the
        // following setRotationAngle(lastAngle) does not return early. It then sets totalRotation
        // back to lastAngle and redraws the tilt on the turned image.
        totalRotation += angle;
        rotationDegrees += angle;
        android.graphics.Matrix mat = new android.graphics.Matrix();
        mat.postRotate(angle);
        // A matrix createBitmap swaps width and height for odd quarter turns, so displayBitmap
        // takes the new shape.
        Bitmap rotatedBitmap = Bitmap.createBitmap(displayBitmap, 0, 0, displayBitmap.getWidth(), displayBitmap.getHeight(), mat, true);
        displayBitmap = rotatedBitmap;
        imageView.setImage(rotatedBitmap);
        setRotationAngle(lastAngle);
        lastAngle = pendingAngle;
        refreshCropBox();
    }

    /**
     * Tilt last drawn by setRotationAngle; a request for the same value returns without redrawing.
     */
    int totalRotation = 0;

    /**
     * Redraws workingBitmap from displayBitmap with the given tilt and the current flips. It keeps
     * the output size, swapped only at 90 or 270. Before drawing, it enlarges the image by the fit
     * factor so the tilted image covers the canvas.
     */
    private void setRotationAngle(int angle) {
        if (totalRotation == angle) return;
        lastAngle = angle;
        totalRotation = angle;
        pendingAngle = angle;
        int srcWidth = displayBitmap.getWidth();
        int srcHeight = displayBitmap.getHeight();
        int dstWidth = srcWidth;
        int dstHeight = srcHeight;
        if (angle == 90 || angle == 270) {
            // Width and height are reversed
            dstWidth = srcHeight;
            dstHeight = srcWidth;
        }
        Bitmap outputImage = Bitmap.createBitmap(dstWidth, dstHeight,
                Utils.getBitmapConfig(displayBitmap));
        Canvas canvas = new Canvas(outputImage);
        Rect outputRect = new Rect(0, 0, dstWidth, dstHeight);
        Matrix rotateMat = new Matrix();
        float xMid;
        float yMid;
        xMid = outputRect.exactCenterX();
        yMid = outputRect.exactCenterY();
        // Apply transformations
        // Move image so that it is centered around the origin
        rotateMat.postTranslate(-(displayBitmap.getWidth() / 2), -(displayBitmap.getHeight() / 2));
        rotateMat.postRotate(angle);
        // The flip comes after the turns, in the order the crop applies them.
        rotateMat.postScale(flippedHorizontal ? -1f : 1f, flippedVertical ? -1f : 1f);
        // Normalise image based on the rotated dimensions
        float SxRotate = getRotatedFitScaleX(angle);
        float SyRotate = getRotatedFitScaleY(angle);

        // Portrait or square images use the width factor and landscape images use the height
        // factor; the same value scales both axes to keep proportions.
        if (displayBitmap.getHeight() >= displayBitmap.getWidth()) {
            scale = SxRotate;
        } else {
            scale = SyRotate;
        }
        rotateMat.postScale(scale, scale);
        rotateMat.postTranslate(xMid, yMid);
        canvas.drawBitmap(displayBitmap, rotateMat, null);
        // The Matrix is local, so this only clears it after drawing.
        rotateMat.reset();
        workingBitmap = outputImage;
        imageView.setRatio((float) workingBitmap.getWidth() / workingBitmap.getHeight());
        imageView.setImage(workingBitmap);

    }

    /**
     * With a fixed ratio, fits the largest box of that ratio inside the offered size. For example,
     * a ratio of 1.5 in 900 by 1000 gives 900 by 600, because 900/1.5 = 600 is under 1000.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio != 0) {
            int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
            int originalHeight = MeasureSpec.getSize(heightMeasureSpec);

            int calculatedHeight = originalHeight;
            int calculatedWidth = originalWidth;

            if ((float) originalWidth / aspectRatio < originalHeight) {
                calculatedHeight = Math.round((float) originalWidth / aspectRatio);
            } else {
                calculatedWidth = Math.round((float) originalHeight * aspectRatio);
            }

            super.onMeasure(MeasureSpec.makeMeasureSpec(calculatedWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(calculatedHeight, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }


    @Override
    public void onRestore() {
        super.onRestore();
        TutorialsManager.getInstance().openTutorial(activity, TutorialsManager.Type.TRANSFORM);
    }

    @Override
    public String getScreenName() {
        return activity.getResources().getString(R.string.ga_tools_transform);
    }

    public void setShowOnlyAspect(boolean showOnlyAspect) {
        this.showOnlyAspect = showOnlyAspect;
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        // The ratio is width over height, so a 4000 by 3000 image gives about 1.333.
        this.sourceBitmap = bitmap;
        imageRatio = (float) (bitmap.getWidth()) / (float) sourceBitmap.getHeight();
        // The tool edits a copy, leaving sourceBitmap for resetFilter.
        previewBitmap = Utils.copyBitmap(bitmap);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // Cancel restores the preview image and discards turns, tilt and flips from the
            // bitmaps.
            case R.id.btnCancel:
                closeTool();
                workingBitmap = previewBitmap;
                displayBitmap = previewBitmap;
                imageView.setRatio((float) previewBitmap.getWidth() / previewBitmap.getHeight());
                imageView.resetImage(previewBitmap);
                imageView.requestRender();
                break;
            case R.id.btnAccept:
                // Accept makes the edited image the new base for later resets.
                closeTool();
                syncDisplayBitmap();
                this.previewBitmap = workingBitmap;
                imageView.setRatio((float) previewBitmap.getWidth() / previewBitmap.getHeight());
                imageView.resetImage(previewBitmap);
                imageView.requestRender();
                break;
            case R.id.flipVertical:
                flippedVertical = !flippedVertical;
                flipBitmap(true);
                break;
            case R.id.flipHorizontal:
                flippedHorizontal = !flippedHorizontal;
                flipBitmap(false);
                break;
            case R.id.rotate_anticlock:
                rotateBy(-90);
                break;
            case R.id.rotate_clock:
                rotateBy(90);
                break;
        }
    }

    /**
     * Shows workingBitmap in the crop view and waits 400 ms for layout before re-fitting the box.
     * The box fits to the new bitmap ratio, then any selected format is reapplied, and only then
     * is the rotate guard released.
     */
    private void refreshCropBox() {
        cropView.setImage(workingBitmap);
        cropView.requestLayout();

        cropView.postDelayed(new Runnable() {
            @Override
            public void run() {
                cropView.applyCropRotation(cropView.getBitmapRatio(), true, -1, -1);
                cropView.invalidate();
                if (selectedFilter != null)
                    applyFilterType(selectedFilter);
                rotating = false;
            }
        }, 400);

    }

    @Override
    public void resetFilter(GPUImageView gpuImageView) {
        gpuImageView.setRatio((float) sourceBitmap.getWidth() / (float) sourceBitmap.getHeight());
        gpuImageView.resetImage(sourceBitmap);
        gpuImageView.requestRender();
    }

    /**
     * Mirrors workingBitmap only; callers toggle the flip flag themselves, and setRotationAngle
     * redraws flips from the flags.
     */
    public void flipBitmap(boolean vertical) {
        Matrix matrix = new Matrix();
        if (vertical) {
            matrix.preScale(1.0f, -1.0f);
        } else {
            matrix.preScale(-1.0f, 1.0f);
        }
        Bitmap flippedBitmap = Bitmap.createBitmap(workingBitmap, 0, 0, workingBitmap.getWidth(), workingBitmap.getHeight(), matrix, true);
        workingBitmap = flippedBitmap;
        imageView.setRatio((float) flippedBitmap.getWidth() / (float) workingBitmap.getHeight());
        imageView.setImage(workingBitmap);
    }

    /**
     * Removes any overlay, then adds the crop view again. On the first call it creates the view
     * from previewBitmap at that bitmap's ratio; later calls use the selected ratio, or the bitmap
     * ratio when none is set.
     */
    @Override
    public View getOverlappingView() {
        clearOverlay();
        if (cropView == null) {
            cropView = new CropView(activity, null);
            cropView.setOnBoxChangeListener(this);
            cropView.setBitmap(previewBitmap);
            cropView.setRatio(cropView.getBitmapRatio());
        } else {
            cropView.setRatio(aspectRatio != 0 ? aspectRatio : cropView.getBitmapRatio());
        }
        fragment.addOverlappingView(cropView);
        cropView.requestLayout();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        },100) ;
        return cropView;
    }

    /**
     * Order matters: setupControls builds binding and the slider used by the next two steps, and
     * the final call opens a free crop box with its overlay.
     */
    @Override
    public View getPopulatedView() {
        setupControls();
        setupFilterList();
        setupSlider();
        applyFilterType(FilterCreater.FilterType.TRANSFORM_CROP_CUSTOM);
        return contentView;
    }


    /**
     * Records the type; every case then shows the crop overlay.
     */
    private void selectTransformType(FilterCreater.FilterType transformType) {
        this.transformType = transformType;
        switch (transformType) {
            case TRANSFORM_ROTATE:
                getOverlappingView();
                break;
            case TRANSFORM_FLIP:
                getOverlappingView();
                break;
            default:
                getOverlappingView();
                break;
        }

    }

    /**
     * Shows the crop size as "W  <w>px  :  H  <h>px" with only the two values in white. The width
     * starts after the three characters "W  ", and the height starts eight characters after the
     * width ends. For 1200 by 628 that gives "1200px" at 3 to 9 and "628px" from 17.
     */
    @Override
    public void onCropSizeChanged(int cropWidth, int cropHeight) {
        if (fragment instanceof EditorFragment) {

            TextView text = (TextView) ((EditorFragment) fragment).getCropSizeView();
            ((EditorFragment) fragment).setCropSizeVisible(true);
            if (text != null) {
                String diemsionWidth = "px";
                String diemsionHeight = "px";
                String width = cropWidth + diemsionWidth;

                String height = cropHeight + diemsionHeight;
                SpannableString span1 = new SpannableString("W" + "  " + width
                        + "  " + ":" + "  " + "H" + "  " + height);
                span1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, android.R.color.white)), 3,
                        3 + width.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, android.R.color.white)),
                        3 + width.length() + 8, 3 + width.length() + 8 + height.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.setText(span1);

            }
        }

    }

    @Override
    public void onToolOpened() {
        super.onToolOpened();
        // Needs workingBitmap, which setupControls sets from previewBitmap.
        imageView.setRatio((float) workingBitmap.getWidth() / workingBitmap.getHeight());
        imageView.resetImage(workingBitmap);
        imageView.requestRender();

    }

    /**
     * Sets the crop box ratio from a preset button as width over height. Any unmatched id keeps 1,
     * a square. Only the free option allows free-hand resizing and uses the bitmap's own ratio
     * when the crop view exists.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        boolean freeStyle = false;
        aspectRatio = 1;
        switch (checkedId) {
            case R.id.cropFree:
                freeStyle = true;
                if (cropView != null)
                    aspectRatio = (float) cropView.getBitmapRatio();
                break;
            case R.id.cropFbCover:
                aspectRatio = 2.628205f;
                break;
            case R.id.cropFbProfile:
                aspectRatio = 1;
                break;
            case R.id.cropFbAd:
                aspectRatio = 1200 / 628.0f;
                break;
            case R.id.cropInstagram:
                aspectRatio = 1;
                break;
            case R.id.cropInstaStory:
                aspectRatio = 1080 / 1920.0f;
                break;
            case R.id.cropPintrest:
                aspectRatio = 600 / 900.0f;
                break;
            case R.id.cropTwitter: //same format
            case R.id.cropYoutube:
                aspectRatio = 1600 / 900.0f;
                break;
            case R.id.cropBlogpost:
                aspectRatio = 1.78f;
                break;
            case R.id.cropSquare:
                aspectRatio = 1080 / 1080.0f;
                break;
            case R.id.cropSnapChatStory:
                aspectRatio = 1080 / 1920.0f;
                break;
            case R.id.crop2r3:
                aspectRatio = 2f / 3f;
                break;
            case R.id.crop3r2:
                aspectRatio = 3f / 2f;
                break;
            case R.id.crop3r4:
                aspectRatio = 3f / 4f;
                break;
            case R.id.crop4r3:
                aspectRatio = 4f / 3f;
                break;
            case R.id.crop9r16:
                aspectRatio = 9f / 16f;
                break;
            case R.id.crop16r9:
                aspectRatio = 16f / 9f;
                break;
        }
        if (cropView != null) {
            cropView.applyCropRotation(aspectRatio, freeStyle, -1, -1);
            cropView.invalidate();
        }
    }

    @Override
    public void setGPUImageView(GPUImageView imageView) {
        this.imageView = imageView;
    }

    private class ItemHolder extends RecyclerView.ViewHolder {

        public ItemHolder(View itemView) {
            super(itemView);
        }
    }

}
