/*
 * Shows one frame of a video and lets the user pick a crop aspect ratio from a horizontal list
 * before saving. onCreate reads the video path, trim info and trim path from the intent and takes
 * the frame from the application's second bitmap slot; with no frame it cancels at once. loadImage
 * keeps a scaled display copy, builds the CropView on a smaller preview copy and fills the ratio
 * list. Saving builds a Crop and hands it to CropSaveLauncher on a single-thread executor. The
 * cropping flag, which CropSaveTask clears, blocks a second save meanwhile.
 */
package com.altarel.photo.filter.editor.lantania_video;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CountedAdapter;
import app.callback.ViewHolderAdapter;
import app.databinding.VideoCropBinding;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.fragments.BaseFragment;
import com.altarel.photo.filter.editor.managers.BitmapHelper;
import com.altarel.photo.filter.editor.managers.ExecutorFactory;
import com.altarel.photo.filter.editor.models.Filters;
import com.altarel.photo.filter.editor.models.TrimInfo;
import com.altarel.photo.filter.editor.protools.models.Crop;
import com.altarel.photo.filter.editor.protools.view.CropOverlayView;
import com.altarel.photo.filter.editor.protools.view.CropView;
import com.altarel.photo.filter.editor.protools.view.FormatView;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.Utils;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import jp.co.cyberagent.android.gpuimage.util.IFilterConfig;

public class VideoCropActivity extends PhotoEditorBaseActivity implements CropOverlayView.OnCropChangeListener, View.OnClickListener {


    private VideoCropBinding binding;
    private PhotoApplication app;
    protected java.util.concurrent.ExecutorService executor;
    private CountedAdapter filterAdapter;
    private ArrayList<Filters.Filter> filters;

    private CropView cropView;

    /**
     * Aspect ratio of the preview bitmap, set in setupCropView; list items size their shapes from
     * it and non-fit crop ratios are derived from it.
     */
    private double cropRatio = 1.0;
    /**
     * Type of the highlighted list item; starts on fit, matching the crop box's initial ratio set
     * in setupCropView.
     */
    private FilterCreater.FilterType filterType = FilterCreater.FilterType.TRANSFORM_VIDEO_FIT;
    /**
     * True while a save is in flight; package-visible so CropSaveTask can reset it.
     */
    boolean cropping = false;
    /**
     * Display copy capped at 2,073,600 pixels; CropSaveTask crops this bitmap, not the preview
     * one.
     */
    Bitmap scaledBitmap;
    private Bitmap previewBitmap;
    /**
     * These three come from the launch intent and are read by CropSaveTask when building the
     * project and result.
     */
    String videoPath;
    TrimInfo trimInfo;
    String trimPath;

    /**
     * Builds the crop overlay on a copy capped at the filter config's maximum width times height
     * and adds it centred in the overlap frame. The box starts at the bitmap's own ratio with
     * touch cropping off.
     */
    private void setupCropView(Bitmap original) {
        // Create downsized version for cropping preview
        int maxPreviewPixels = IFilterConfig.MAX_SUPPORTED_RESOLUTION_WIDTH * IFilterConfig.MAX_SUPPORTED_RESOLUTION_HEIGHT;
        previewBitmap = BitmapHelper.resizeToPixels(original, maxPreviewPixels);

        cropView = new CropView(this, null);
        cropView.setOnBoxChangeListener(this);
        cropView.setBitmap(previewBitmap);
        cropRatio = cropView.getBitmapRatio();
        cropView.setRatio(cropView.getBitmapRatio());
        cropView.setEnableCropTouchMode(false);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        binding.overlapFrame.addView(cropView, layoutParams);

        cropView.requestLayout();
        // The view has no size until layout, so re-applying the ratio is deferred: first until the
        // view runs its queued work, then by one more main-looper post.
        cropView.post(new Runnable() {
            @Override
            public void run() {

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        cropView.applyCropRotation(cropView.getBitmapRatio(), true, -1, -1);
                        cropView.invalidate();

                    }
                });
            }
        });
    }

    /**
     * A null bitmap leaves the screen empty with no button listeners; onCreate only calls this
     * with a non-null frame.
     */
    private void loadImage(Bitmap bitmap) {
        if (bitmap != null) {
            int maxScaledPixels = 2073600;
            scaledBitmap = BitmapHelper.resizeToPixels(bitmap, maxScaledPixels);
            binding.gpuimage.setImageBitmap(scaledBitmap);

            // The crop view gets the full original, not scaledBitmap, and makes its own smaller
            // preview from it.
            setupCropView(bitmap);
            setupFilterList();

            binding.imgCancelCropExport.setOnClickListener(this);
            binding.imgSaveCropExport.setOnClickListener(this);
        }
    }


    /**
     * Feeds the filter list to a CountedAdapter as an item count plus callbacks; positions index
     * straight into the filters list.
     */
    private void setupFilterList() {
        filters = FilterCreater.buildVideoCropFilters().getItems();

        binding.recyVideoCrop.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        binding.recyVideoCrop.setClipToPadding(false);
        filterAdapter = new CountedAdapter();
        filterAdapter.setData(filters.size(), new ViewHolderAdapter() {
            @Override
            public void bindViewHolder(int i, RecyclerView.ViewHolder viewHolder) {
                Filters.Filter item = filters.get(i);

                FormatView transformViewVertical = (FormatView) viewHolder.itemView;
                transformViewVertical.setTitle(item.getName());
                // Fit items show an image, every other item shows a format shape sized from
                // cropRatio; exactly one of the two is visible.
                transformViewVertical.setImageVisibility(isFitType(item.getFilterType()) ? View.VISIBLE : View.GONE);
                transformViewVertical.setFormatVisibility(!isFitType(item.getFilterType()) ? View.VISIBLE : View.GONE);
                if (isFitType(item.getFilterType())) {
                    transformViewVertical.setImageResouce(item.getIndex());
                }

                // An item is highlighted with focus, selection and white text only when its type
                // equals the stored filterType.
                transformViewVertical.setFocus(item.getFilterType() == filterType);
                transformViewVertical.setSelected(item.getFilterType() == filterType);
                transformViewVertical.setTextColorValue(getResources().getColor(item.getFilterType() == filterType ? R.color.white : R.color.color_default));
                transformViewVertical.updateLayoutSize(item.getFilterType(), cropRatio);
                // The tag is how the click listener recovers which filter a reused view now shows.
                transformViewVertical.setTag(item);

            }

            @Override
            public RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup, int i) {

                FormatView formatViewVertical = new FormatView(VideoCropActivity.this);
                formatViewVertical.setEnabled(true);
                formatViewVertical.setFormatHeight(Utils.dpToPixelsApp(28));
                formatViewVertical.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Filters.Filter item = (Filters.Filter) v.getTag();
                        // Stored before applying so the rebinding after notifyDataSetChanged moves
                        // the highlight to this item.
                        filterType = item.getFilterType();

                        switch (item.getFilterType()) {
                            // Fit resets the box to the bitmap's own ratio, or 1.0 when no crop
                            // view exists, with the flag set to true.
                            case TRANSFORM_VIDEO_FIT: {
                                double ratio = 1.0;
                                if (cropView != null) {
                                    ratio = cropView.getBitmapRatio();
                                }
                                if (cropView != null) {
                                    cropView.applyCropRotation(ratio, true, -1, -1);
                                    cropView.invalidate();
                                }
                            }
                            break;


                            default: {
                                applyCropType(filterType);
                            }
                            break;
                        }

                        // A full refresh repaints both the old and the new highlighted item.
                        filterAdapter.notifyDataSetChanged();
                    }
                });
                return new FilterViewHolder(formatViewVertical);
            }

            // Position 0 reports view type 0 and all others type 1, while createViewHolder builds
            // the same FormatView for each.
            @Override
            public int getItemViewType(int i) {
                if (i == 0) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
        binding.recyVideoCrop.setAdapter(filterAdapter);

    }

    private boolean isFitType(FilterCreater.FilterType filterType) {
        switch (filterType) {
            case TRANSFORM_VIDEO_FIT:
                return true;
            default:
                return false;
        }
    }

    private class FilterViewHolder extends RecyclerView.ViewHolder {
        public FilterViewHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * Gets the ratio from FormatView.getAspectRatio for the type and the preview ratio; the flag
     * passed to applyCropRotation is true only for the custom type.
     */
    private void applyCropType(FilterCreater.FilterType filterType) {
        boolean isCustom = filterType == FilterCreater.FilterType.TRANSFORM_CROP_CUSTOM;
        double ratio = FormatView.getAspectRatio(filterType, cropRatio);

        if (cropView != null) {
            cropView.applyCropRotation(ratio, isCustom, -1, -1);
            cropView.invalidate();
        }
    }

    /**
     * -1 means there is nothing to show, and no dialog is built once the activity is inactive. The
     * dialog cannot be cancelled, so its button is the only way out, and that cancels the
     * activity.
     */
    @Override
    public void showErrorResource(int message) {
        if (message == -1) {
            return;
        }

        if (!isActivityActive()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(message));
        builder.setPositiveButton(getResources().getString(R.string.okay_got_it), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        builder.create().show();

    }


    @Override
    public void attachFragment(BaseFragment fragment) {

    }

    /**
     * Shows the crop size with only the numbers and "px" in white. "W  " is 3 characters and the
     * gap "     H  " is 8, so a 1080 by 720 crop gives "W  1080px     H  720px" with spans 3–9 and
     * 17–22.
     */
    @Override
    public void onCropSizeChanged(int cropWidth, int cropHeight) {
        if (binding.tvCropSize != null) {
            binding.tvCropSize.setVisibility(View.VISIBLE);
            String pwString = cropWidth + "px";
            String phString = cropHeight + "px";
            SpannableString ss = new SpannableString("W  " + pwString + "     H  " + phString);
            int startPw = 3;
            int endPw = pwString.length() + 3;
            int startPh = endPw + 5 + 3;
            int endPh = endPw + 5 + phString.length() + 3;
            ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, android.R.color.white)), startPw, endPw, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, android.R.color.white)), startPh, endPh, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            binding.tvCropSize.setText(ss);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Cancel finishes with RESULT_CANCELED; save is ignored while cropping is set; any other view
     * is treated as a list item tagged with a Filters.Filter.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_cancel_crop_export:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.img_save_crop_export:
                if (!cropping) {
                    cropping = true;

                    // Built from the view's current size; a null crop resets the flag so the user
                    // can try again, and no loading dialog is shown.
                    Crop crop = cropView.buildCrop(cropView.getWidth(), cropView.getHeight());
                    if (crop == null) {
                        cropping = false;
                        return;
                    }

                    showDefaultLoadingDialog(false);
                    // The launcher runs on the executor thread but posts the actual save back to
                    // the main thread.
                    executor.submit(new CropSaveLauncher(this, crop));
                }
                break;
            default:
                Filters.Filter filter = (Filters.Filter) v.getTag();
                filterType = filter.getFilterType();
                applyCropType(filterType);
                filterAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = VideoCropBinding.inflate(LayoutInflater.from(this));
        setContentView(binding.getRoot());

        // Extras are read before loadImage so they are set when a save starts.
        videoPath = getIntent().getStringExtra("EXTRA_VIDEO_PATH");
        trimInfo = (TrimInfo) getIntent().getSerializableExtra("EXTRA_VIDEO_TRIM_INFO");
        trimPath = getIntent().getStringExtra("EXTRA_VIDEO_TRIM_PATH");


        Window w = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.setStatusBarColor(getResources().getColor(R.color.app_background));
        }
        // Single-thread executor, so save launches run one at a time in order.
        executor = ExecutorFactory.newSingleThreadExecutor();

        app = (PhotoApplication) BaseApplication.getInstance();

        FontUtils.applyFont(this, FontUtils.Fonts.CUSTOM_FONT_REGULAR, binding.tvCropSize);

        // The source frame is handed over through the application's second bitmap slot rather than
        // the intent.
        Bitmap original = app.getCurrentBitmap2();
        if (original != null) {
            loadImage(original);
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }

    }

}
