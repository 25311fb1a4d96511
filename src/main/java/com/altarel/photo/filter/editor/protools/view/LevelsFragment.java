/*
 * Shows a levels editor made of a histogram view with draggable level handles over a small preview
 * copy of the current image, plus channel buttons for combined RGB, red, green and blue. The
 * constructor scales the application's current bitmap down and computes a first histogram. Each
 * level change is stored in EditorController and rendered on the GPU onto the preview through a
 * two-filter group, master levels then per-channel levels. The histogram of the rendered result is
 * then pushed back to the view. selectedId picks the channel computeHistogram measures, and
 * computeHistogram sets histogramMat and histType for the view. Pressing and releasing a handle
 * brackets a change with beginOption and notifyOptionChanged.
 */
package com.altarel.photo.filter.editor.protools.view;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.protools.models.Level;
import com.altarel.photo.filter.editor.util.FilterCreater;

import java.util.Arrays;

import app.lantania.export.EditorController;
import app.databinding.LevelOptionsBinding;
import app.gpu.effect.FilterRenderer;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageLevelsFilter;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfInt;
import org.opencv.imgproc.Imgproc;

public class LevelsFragment extends FilterPanel implements View.OnClickListener, HistogramLevelView.LevelChangeListener {
    /**
     * These three are created together on the first applyLevels call; the else branch there
     * assumes all of them already exist.
     */
    private GPUImageLevelsFilter masterLevels;
    private GPUImageLevelsFilter rgbLevels;
    private GPUImageFilterGroup filterGroup;

    private HistogramLevelView levelView;

    /**
     * The untouched scaled source, handed to the renderer on every change so that level settings
     * never compound.
     */
    private Bitmap previewBitmap;
    /**
     * Holds the latest rendered result; histograms are always measured from this bitmap, not from
     * previewBitmap.
     */
    private Bitmap filteredBitmap;

    private LevelOptionsBinding binding;

    /**
     * Target pixel count for the preview, set in loadBitmap.
     */
    private int maxPixels;

    /**
     * Holds the view id of the chosen channel button; computeHistogram maps it to a channel index
     * and a histogram slot.
     */
    private int selectedId = R.id.imgRGB;

    private HistogramLevelView.HistType histType = HistogramLevelView.HistType.HIST_RGB;
    private Mat rgbHist = new Mat();
    private Mat redHist = new Mat();
    private Mat greenHist = new Mat();
    private Mat blueHist = new Mat();
    /**
     * Points at one of the four histogram Mats rather than a copy, and stays null until
     * computeHistogram succeeds once.
     */
    private Mat histogramMat;

    public LevelsFragment() {
        // Reads PhotoApplication's current bitmap, so one must exist when the fragment is
        // constructed.
        loadBitmap();
        computeHistogram();
    }

    private void computeHistogram() {
        if (filteredBitmap == null) {
            return;
        }
        Mat imgMat = new Mat();
        Mat grayMat = new Mat();
        Mat mask = new Mat();
        // Green maps to channel 1 and blue to channel 2. Red uses channel 0 of the color Mat, and
        // RGB uses channel 0 of grayMat; bitmapToMat yields RGBA order, so index 0 is red.
        MatOfInt channels = new MatOfInt(selectedId == R.id.imgG ? 1 : selectedId == R.id.imgB ? 2 : 0);
        // Uses 32 bins over 0 to 255, so each bin spans about 8 input values.
        MatOfInt histSize = new MatOfInt(32);
        MatOfFloat ranges = new MatOfFloat(0.0f, 255.0f);
        Utils.bitmapToMat(filteredBitmap, imgMat);
        if (selectedId == R.id.imgRGB) {
            // Only the combined view builds grayMat; the per-channel cases measure one channel of
            // imgMat directly.
            Imgproc.cvtColor(imgMat, grayMat, 11);
        }
        switch (selectedId) {
            case R.id.imgRGB:
                Imgproc.calcHist(Arrays.asList(grayMat), channels, mask, this.rgbHist,
                        histSize, ranges);
                // Min-max normalization rescales bins so the smallest count becomes 0 and the
                // largest becomes 1; counts 10, 40 and 70 become 0, 0.5 and 1.
                Core.normalize(this.rgbHist, this.rgbHist, 0.0d, 1.0d, Core.NORM_MINMAX);
                this.histogramMat = this.rgbHist;
                histType = HistogramLevelView.HistType.HIST_RGB;
                break;
            case R.id.imgR:
                Imgproc.calcHist(Arrays.asList(imgMat), channels, mask, this.redHist,
                        histSize, ranges);
                Core.normalize(this.redHist, this.redHist, 0.0d, 1.0d, Core.NORM_MINMAX);
                this.histogramMat = this.redHist;
                histType = HistogramLevelView.HistType.HIST_RED;
                break;
            case R.id.imgG:
                Imgproc.calcHist(Arrays.asList(imgMat), channels, mask, this.greenHist,
                        histSize, ranges);
                Core.normalize(this.greenHist, this.greenHist, 0.0d, 1.0d, Core.NORM_MINMAX);
                this.histogramMat = this.greenHist;
                histType = HistogramLevelView.HistType.HIST_GREEN;
                break;
            case R.id.imgB:
                Imgproc.calcHist(Arrays.asList(imgMat), channels, mask, this.blueHist,
                        histSize, ranges);
                Core.normalize(this.blueHist, this.blueHist, 0.0d, 1.0d, Core.NORM_MINMAX);
                this.histogramMat = this.blueHist;
                histType = HistogramLevelView.HistType.HIST_BLUE;
                break;
        }
        // Frees the native memory of the temporaries only; the result Mats are kept because
        // histogramMat refers to them.
        imgMat.release();
        grayMat.release();
        mask.release();
        channels.release();
        histSize.release();
        ranges.release();
    }

    // Scales the current image to about maxPixels pixels, with even width and height
    private void loadBitmap() {
        // Frees the previous rendered bitmap before a new one is made.
        if (filteredBitmap != null && !filteredBitmap.isRecycled()) {
            filteredBitmap.recycle();
        }

        maxPixels = 320 * 240;

        PhotoApplication application = PhotoApplication.getInstance2();
        Bitmap originalBitmap = application.getCurrentBitmap();
        int originalWidth = originalBitmap.getWidth();
        int originalHeight = originalBitmap.getHeight();

        int originalPixels = originalWidth * originalHeight;
        // Scales both sides by the same factor so the area lands near maxPixels. For 4000x3000,
        // 12,000,000/76,800 is 156.25, the square root is 12.5, and the result is 320x240. Images
        // under 76,800 pixels get a factor below 1 and are enlarged.
        float scaleFactor = (float) Math.sqrt((double) originalPixels / maxPixels);

        int destWidth = (int) (originalWidth / scaleFactor);
        int destHeight = (int) (originalHeight / scaleFactor);

        // Odd sizes lose one pixel. For 1001x1001 the factor is about 3.612, giving 277, which
        // becomes 276.
        if (destWidth % 2 != 0) {
            destWidth -= 1;
        }
        if (destHeight % 2 != 0) {
            destHeight -= 1;
        }

        // Two separate scaled copies, so rendering into filteredBitmap's place never alters the
        // source preview.
        previewBitmap = Bitmap.createScaledBitmap(originalBitmap, destWidth, destHeight, false);
        filteredBitmap = Bitmap.createScaledBitmap(originalBitmap, destWidth, destHeight, false);
    }

    private void applyLevels(Level levels) {
        // The first call builds the group and adds both filters; later calls only update their
        // parameters, so the group keeps the same filter instances.
        if (filterGroup == null) {
            filterGroup = new GPUImageFilterGroup();
            masterLevels = new GPUImageLevelsFilter();
            // Each level list is read at indexes 0, 1 and 2, so it must hold at least three
            // values. Output stays fixed at 0 to 1, so only the input range and gamma change.
            masterLevels.setMin(
                    levels.getRgbLevels().get(0), // Black point
                    levels.getRgbLevels().get(1), // Gamma
                    levels.getRgbLevels().get(2), // White point
                    0.0f,  // Output black point
                    1.0f   // Output white point
            );
            rgbLevels = new GPUImageLevelsFilter();
            rgbLevels.setRedMin(
                    levels.getRedLevels().get(0), // Red black point
                    levels.getRedLevels().get(1), // Red gamma
                    levels.getRedLevels().get(2), // Red white point
                    0.0f,  // Output black point
                    1.0f   // Output white point
            );

            rgbLevels.setGreenMin(
                    levels.getGreenLevels().get(0), // Green black point
                    levels.getGreenLevels().get(1), // Green gamma
                    levels.getGreenLevels().get(2), // Green white point
                    0.0f,  // Output black point
                    1.0f   // Output white point
            );

            rgbLevels.setBlueMin(
                    levels.getBlueLevels().get(0), // Blue black point
                    levels.getBlueLevels().get(1), // Blue gamma
                    levels.getBlueLevels().get(2), // Blue white point
                    0.0f,  // Output black point
                    1.0f   // Output white point
            );

            // The group runs its filters in the order they are added, so master levels apply
            // before the per-channel ones.
            filterGroup.addFilter(masterLevels);
            filterGroup.addFilter(rgbLevels);
        } else {
            masterLevels.setMin(
                    levels.getRgbLevels().get(0), // Black point
                    levels.getRgbLevels().get(1), // Gamma
                    levels.getRgbLevels().get(2), // White point
                    0.0f,  // Output black point
                    1.0f   // Output white point
            );

            rgbLevels.setRedMin(
                    levels.getRedLevels().get(0), // Red black point
                    levels.getRedLevels().get(1), // Red gamma
                    levels.getRedLevels().get(2), // Red white point
                    0.0f,  // Output black point
                    1.0f   // Output white point
            );

            rgbLevels.setGreenMin(
                    levels.getGreenLevels().get(0), // Green black point
                    levels.getGreenLevels().get(1), // Green gamma
                    levels.getGreenLevels().get(2), // Green white point
                    0.0f,  // Output black point
                    1.0f   // Output white point
            );

            rgbLevels.setBlueMin(
                    levels.getBlueLevels().get(0), // Blue black point
                    levels.getBlueLevels().get(1), // Blue gamma
                    levels.getBlueLevels().get(2), // Blue white point
                    0.0f,  // Output black point
                    1.0f   // Output white point
            );
        }

        // Always renders from previewBitmap; the histogram that follows therefore shows the
        // distribution after levels.
        filteredBitmap = FilterRenderer.getInstance().renderBitmap(filterGroup, previewBitmap);
        computeHistogram();
    }

    @Override
    public void onLevelChanged(Level levels) {
        // The controller receives the new levels before the local preview is rendered.
        EditorController.getInstance().setLevels(levels);
        applyLevels(levels);
        // histogramMat was just recomputed by applyLevels.
        levelView.setHistogram(histogramMat, histType);
    }

    /**
     * Used for channel switches: it measures the current filteredBitmap again without rendering
     * anything.
     */
    private void refreshHistogram() {
        computeHistogram();
        levelView.setHistogram(histogramMat, histType);
    }

    @Override
    public View createView(PhotoEditorBaseActivity photoEditorBaseActivity, int currentEffectId) {
        binding = LevelOptionsBinding.inflate(LayoutInflater.from(photoEditorBaseActivity));

        levelView = binding.histogram;
        // The stored model may be null. Levels are applied only when custom values exist;
        // otherwise the view gets the histogram of the unfiltered preview built in the
        // constructor.
        Level level = getImageEditor().getLevel().getModel();
        if (level != null && level.hasAnyCustomLevels()) {
            applyLevels(level);
        }
        levelView.setData(level, histogramMat);
        levelView.setLevelChangeListener(this);

        binding.imgB.setOnClickListener(this::onClick);
        binding.imgR.setOnClickListener(this::onClick);
        binding.imgG.setOnClickListener(this::onClick);
        binding.imgRGB.setOnClickListener(this::onClick);
        binding.imgReset.setOnClickListener(this::onClick);

        // selectedId survives a view rebuild, so the button highlight is synced to it.
        updateChannelButtons();

        return binding.getRoot();
    }

    @Override
    public void refresh() {
        if (binding != null) {
            Level level = getImageEditor().getLevel().getModel();

            // Reloads because the current image may have changed; this also replaces
            // filteredBitmap with an unfiltered copy.
            loadBitmap();
            if (level != null && level.hasAnyCustomLevels()) {
                applyLevels(level);
                levelView.setLevel(level);
            } else {
                levelView.resetLevel();
            }

            // Covers the branch with no custom levels, so the histogram reflects the freshly
            // loaded, unfiltered preview.
            computeHistogram();
            levelView.setHistogram(histogramMat, histType);
            updateChannelButtons();
        }
    }

    public void resetAll() {
        // The reset sequence tells the controller first, then resets the handles. It reloads an
        // unfiltered preview, returns to the RGB channel and recomputes, and clears the option in
        // the controller last.
        EditorController.getInstance().applyOptionPair(FilterCreater.OptionType.LEVEL, FilterCreater.OptionType.RESET);
        levelView.resetLevel();

        rgbHist.empty();
        redHist.empty();
        greenHist.empty();
        blueHist.empty();
        // filteredBitmap becomes an unfiltered copy again, so the histogram shows no levels; the
        // filter group keeps its last parameters until the next applyLevels call.
        loadBitmap();
        histType = HistogramLevelView.HistType.HIST_RGB;
        selectedId = R.id.imgRGB;
        updateChannelButtons();
        computeHistogram();
        levelView.setHistogram(histogramMat, histType);
        EditorController.getInstance().resetOption(FilterCreater.OptionType.LEVEL);
    }

    @Override
    public void onClick(View v) {
        // Set before the switch so refreshHistogram measures the newly chosen channel; for reset,
        // resetAll then overwrites it with the RGB id.
        selectedId = v.getId();
        switch (v.getId()) {
            case R.id.imgRGB:
                refreshHistogram();
                break;
            case R.id.imgR:
                refreshHistogram();
                break;
            case R.id.imgB:
                refreshHistogram();
                break;
            case R.id.imgG:
                refreshHistogram();
                break;
            case R.id.imgReset:
                resetAll();
                break;
        }
        // Runs after the switch, so the highlight also reflects the RGB choice made by a reset.
        updateChannelButtons();
    }

    private void updateChannelButtons() {
        binding.imgRGB.setSelected(selectedId == R.id.imgRGB);
        binding.imgR.setSelected(selectedId == R.id.imgR);
        binding.imgG.setSelected(selectedId == R.id.imgG);
        binding.imgB.setSelected(selectedId == R.id.imgB);
    }

    @Override
    public void onLevelReleased(Level level) {
        // Ends a drag; changes made between press and release reach the controller through
        // onLevelChanged.
        EditorController.getInstance().notifyOptionChanged(FilterCreater.OptionType.LEVEL);
    }

    @Override
    public void onLevelPressed(Level level) {
        // Opens the change that onLevelReleased later reports.
        EditorController.getInstance().beginOption(FilterCreater.OptionType.LEVEL);
    }
}
