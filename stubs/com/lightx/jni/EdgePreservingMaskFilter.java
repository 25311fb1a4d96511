/*
 * Stand-in for com.lightx.jni.EdgePreservingMaskFilter, the maker's native edge-aware brush, which
 * no registry serves. Own code on OpenCV: a single-channel mask the size of the source image. The
 * magic brush and eraser take, inside the brush disc, the pixels joined to the touched one whose
 * colour stays within a tolerance that the edge strength sets, so they stop at edges; the manual
 * ones take the whole disc. Each stroke is one undo step.
 */
package com.lightx.jni;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class EdgePreservingMaskFilter {
    static {
        nu.pattern.OpenCV.loadLocally();
    }

    private final MaskHistory history = new MaskHistory();
    private Mat source = new Mat();
    private Mat mask = new Mat();
    private Mat strokeStart;
    private int brushRadius = 20;
    private float brushScale = 1f;
    private int edgeStrength = 10;
    private boolean filled;

    /** The image the magic brush follows: RGB or gray, 8 bits. The mask starts empty at its size. */
    public void setSourceImage(Mat image) {
        source.release();
        source = image.clone();
        mask.release();
        mask = Mat.zeros(image.rows(), image.cols(), CvType.CV_8UC1);
        strokeStart = null;
        history.clear();
    }

    public void setBrushSize(int radius, float scale) {
        brushRadius = radius;
        brushScale = scale;
    }

    /** 0 to 20; a stronger edge gives the magic brush a tighter colour tolerance. */
    public void setEdgeStrength(int strength) {
        edgeStrength = strength;
    }

    public void fillMask(int value) {
        mask.setTo(new Scalar(value));
    }

    /** When set, areas that a stroke encloses are taken into the selection as the stroke ends. */
    public void setFilled(boolean filled) {
        this.filled = filled;
    }

    /** Replaces the mask with a given one of the same size. */
    public void setMask(Mat newMask) {
        newMask.copyTo(mask);
    }

    /** Replaces the mask with a given one of the same size as one undo step. */
    public void pushMask(Mat newMask) {
        history.push(mask);
        newMask.copyTo(mask);
    }

    public void magicBrush(float x, float y) {
        magic(x, y, 255);
    }

    public void magicErase(float x, float y) {
        magic(x, y, 0);
    }

    public void manualSelect(float x, float y) {
        manual(x, y, 255);
    }

    public void manualErase(float x, float y) {
        manual(x, y, 0);
    }

    private int radius() {
        return Math.max(1, Math.round(brushRadius / Math.max(brushScale, 0.01f)));
    }

    private void beginStroke() {
        if (strokeStart == null) {
            strokeStart = mask.clone();
        }
    }

    private void manual(float x, float y, int value) {
        if (mask.empty()) {
            return;
        }
        beginStroke();
        Imgproc.circle(mask, new Point(x, y), radius(), new Scalar(value), -1);
    }

    private void magic(float x, float y, int value) {
        if (mask.empty() || x < 0 || y < 0 || x >= mask.cols() || y >= mask.rows()) {
            return;
        }
        beginStroke();
        Mat region = similarRegion(source, (int) x, (int) y, radius(), edgeStrength);
        Rect box = disc((int) x, (int) y, radius(), mask);
        mask.submat(box).setTo(new Scalar(value), region);
        region.release();
    }

    static Rect disc(int x, int y, int r, Mat image) {
        int x0 = Math.max(0, x - r);
        int y0 = Math.max(0, y - r);
        int x1 = Math.min(image.cols(), x + r + 1);
        int y1 = Math.min(image.rows(), y + r + 1);
        return new Rect(x0, y0, x1 - x0, y1 - y0);
    }

    /**
     * The pixels of the disc around (x, y) joined to it by pixels whose colour stays within the
     * tolerance of its colour, as a 0/255 mask over the disc's bounding box.
     */
    static Mat similarRegion(Mat image, int x, int y, int r, int edgeStrength) {
        Rect box = disc(x, y, r, image);
        Mat roi = image.submat(box);
        Mat fill = new Mat(box.height + 2, box.width + 2, CvType.CV_8UC1, new Scalar(1));
        Imgproc.circle(fill, new Point(x - box.x + 1, y - box.y + 1), r, new Scalar(0), -1);
        double tolerance = Math.max(8, 120 - 5 * Math.max(0, Math.min(20, edgeStrength)));
        Scalar diff = new Scalar(tolerance, tolerance, tolerance);
        Imgproc.floodFill(roi, fill, new Point(x - box.x, y - box.y), new Scalar(0), new Rect(), diff, diff,
                4 | Imgproc.FLOODFILL_MASK_ONLY | Imgproc.FLOODFILL_FIXED_RANGE | (255 << 8));
        Mat region = new Mat();
        Core.compare(fill.submat(1, box.height + 1, 1, box.width + 1), new Scalar(255), region, Core.CMP_EQ);
        fill.release();
        return region;
    }

    /** Ends the stroke in progress; the mask before it becomes an undo step. */
    public void endStroke() {
        if (strokeStart == null) {
            return;
        }
        if (filled) {
            fillHoles(mask);
        }
        history.push(strokeStart);
        strokeStart.release();
        strokeStart = null;
    }

    private static void fillHoles(Mat mask) {
        Mat outside = new Mat();
        Core.compare(mask, new Scalar(128), outside, Core.CMP_LT);
        Mat padded = new Mat();
        Core.copyMakeBorder(outside, padded, 1, 1, 1, 1, Core.BORDER_CONSTANT, new Scalar(255));
        Imgproc.floodFill(padded, new Mat(), new Point(0, 0), new Scalar(0));
        mask.setTo(new Scalar(255), padded.submat(1, mask.rows() + 1, 1, mask.cols() + 1));
        outside.release();
        padded.release();
    }

    /** Drops the stroke in progress and writes the mask as it was before it into dst. */
    public void cancelStroke(Mat dst) {
        if (strokeStart != null) {
            mask.release();
            mask = strokeStart;
            strokeStart = null;
        }
        getMask(dst);
    }

    public void getMask(Mat dst) {
        mask.copyTo(dst);
    }

    public void invertMask(Mat dst) {
        Core.bitwise_not(mask, mask);
        getMask(dst);
    }

    /** The mask with its edges eased by one pixel, for a clean cut-out. */
    public void getRefinedMask(Mat dst) {
        Imgproc.GaussianBlur(mask, dst, new Size(3, 3), 0);
    }

    /** The mask feathered over about a quarter of the brush radius, for blending a filter in. */
    public void getSmoothMask(Mat dst) {
        int k = Math.max(1, radius() / 4) * 2 + 1;
        Imgproc.GaussianBlur(mask, dst, new Size(k, k), 0);
    }

    public boolean canUndo() {
        return history.canUndo();
    }

    public boolean canRedo() {
        return history.canRedo();
    }

    public void undo() {
        if (history.canUndo()) {
            mask = history.undo(mask);
        }
    }

    public void redo() {
        if (history.canRedo()) {
            mask = history.redo(mask);
        }
    }

    /** States held in the history, counting the current one. */
    public int getStateCount() {
        return history.size();
    }
}
