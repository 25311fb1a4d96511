/*
 * Stand-in for com.lightx.jni.GaussianMaskFilter, the maker's native soft brush, which no
 * registry serves. Own code on OpenCV: a single-channel mask the size of the image; brush and
 * erase dabs with a gaussian falloff that ends at the brush radius; each stroke is one undo step.
 */
package com.lightx.jni;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;

public class GaussianMaskFilter {
    static {
        nu.pattern.OpenCV.loadLocally();
    }

    private final MaskHistory history = new MaskHistory();
    private Mat mask = new Mat();
    private Mat strokeStart;
    private int brushRadius = 20;
    private float brushScale = 1f;
    private int eraseRadius = 20;
    private float eraseScale = 1f;

    public void setSize(int width, int height) {
        mask.release();
        mask = Mat.zeros(height, width, CvType.CV_8UC1);
        strokeStart = null;
        history.clear();
    }

    public void fillMask(int value) {
        mask.setTo(new Scalar(value));
    }

    /** Radius in view pixels; scale is the square root of the zoom, so a zoomed-in brush covers fewer image pixels. */
    public void setBrushParams(int radius, float scale) {
        brushRadius = radius;
        brushScale = scale;
    }

    public void setEraseParams(int radius, float scale) {
        eraseRadius = radius;
        eraseScale = scale;
    }

    public void brush(float x, float y, float feather) {
        dab(x, y, brushRadius / Math.max(brushScale, 0.01f), feather, true);
    }

    public void erase(float x, float y, float feather) {
        dab(x, y, eraseRadius / Math.max(eraseScale, 0.01f), feather, false);
    }

    /** Feather 0 gives a hard disc; 1 or more gives a falloff across the whole radius. */
    private void dab(float x, float y, float radius, float feather, boolean add) {
        if (mask.empty()) {
            return;
        }
        if (strokeStart == null) {
            strokeStart = mask.clone();
        }
        int r = Math.max(1, Math.round(radius));
        int cx = Math.round(x);
        int cy = Math.round(y);
        int x0 = Math.max(0, cx - r);
        int y0 = Math.max(0, cy - r);
        int x1 = Math.min(mask.cols(), cx + r + 1);
        int y1 = Math.min(mask.rows(), cy + r + 1);
        if (x0 >= x1 || y0 >= y1) {
            return;
        }
        float soft = Math.max(0f, Math.min(1f, feather));
        float hard = r * (1f - soft);
        double sigma = Math.max(0.5, (r - hard) / 2.0);
        Mat roi = mask.submat(new Rect(x0, y0, x1 - x0, y1 - y0));
        byte[] values = new byte[roi.rows() * roi.cols()];
        roi.get(0, 0, values);
        for (int row = 0; row < roi.rows(); row++) {
            for (int col = 0; col < roi.cols(); col++) {
                double d = Math.hypot(x0 + col - x, y0 + row - y);
                if (d > r) {
                    continue;
                }
                double weight = d <= hard ? 1.0 : Math.exp(-(d - hard) * (d - hard) / (2 * sigma * sigma));
                int i = row * roi.cols() + col;
                int old = values[i] & 0xff;
                int v = (int) Math.round(255 * weight);
                values[i] = (byte) (add ? Math.max(old, v) : Math.min(old, 255 - v));
            }
        }
        roi.put(0, 0, values);
    }

    /** Ends the stroke in progress; the mask before it becomes an undo step. */
    public void endStroke() {
        if (strokeStart != null) {
            history.push(strokeStart);
            strokeStart.release();
            strokeStart = null;
        }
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

    /*
     * The native's redo is its step back and undo its step forward: its callers step back with
     * redo() and refill the mask once canRedo() turns false.
     */
    public boolean canUndo() {
        return history.canRedo();
    }

    public boolean canRedo() {
        return history.canUndo();
    }

    public void undo() {
        if (history.canRedo()) {
            mask = history.redo(mask);
        }
    }

    public void redo() {
        if (history.canUndo()) {
            mask = history.undo(mask);
        }
    }

    public void release() {
        mask.release();
        history.clear();
    }
}
