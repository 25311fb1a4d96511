/*
 * Stand-in for com.lightx.jni.EdgePreservingGrabCutPointFilter, the maker's native cut-out
 * engine, which no registry serves. Own code on OpenCV: a 0/255 mask the size of the image.
 * Foreground and background strokes are kept as sure labels and OpenCV's grabCut splits the rest
 * from them and the current mask; the brush and eraser follow edges as EdgePreservingMaskFilter
 * does; manual edits take a mask the view drew. Every edit is one undo step.
 */
package com.lightx.jni;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import java.util.Collections;

public class EdgePreservingGrabCutPointFilter {
    static {
        nu.pattern.OpenCV.loadLocally();
    }

    private static final int MARK_FOREGROUND = 1;
    private static final int MARK_BACKGROUND = 2;

    private final MaskHistory history = new MaskHistory();
    private final MaskHistory markHistory = new MaskHistory();
    private Mat image = new Mat();
    private Mat mask = new Mat();
    /** The user's sure labels: 0 none, 1 foreground, 2 background. */
    private Mat marks = new Mat();
    private Mat strokeStart;
    private int brushRadius = 20;
    private float brushScale = 1f;
    private int eraseRadius = 20;
    private float eraseScale = 1f;
    private int edgeStrength = 10;

    /** The RGB image to cut out from; the mask starts empty. */
    public void setImage(Mat rgb) {
        image.release();
        image = rgb.clone();
        mask = Mat.zeros(rgb.rows(), rgb.cols(), CvType.CV_8UC1);
        marks = Mat.zeros(rgb.rows(), rgb.cols(), CvType.CV_8UC1);
        strokeStart = null;
        history.clear();
        markHistory.clear();
    }

    public void setBrushRadius(int radius, float scale) {
        brushRadius = radius;
        brushScale = scale;
    }

    public void setEraseRadius(int radius, float scale) {
        eraseRadius = radius;
        eraseScale = scale;
    }

    public void setEdgeStrength(int strength) {
        edgeStrength = strength;
    }

    private static int radius(int radius, float scale) {
        return Math.max(1, Math.round(radius / Math.max(scale, 0.01f)));
    }

    /** Starts a brush stroke: the mask as it is becomes an undo step. */
    public void selectBrush() {
        beginStroke();
    }

    /** Starts an eraser stroke: the mask as it is becomes an undo step. */
    public void selectEraser() {
        beginStroke();
    }

    private void beginStroke() {
        if (mask.empty()) {
            return;
        }
        strokeStart = mask.clone();
        saveState();
    }

    private void saveState() {
        history.push(mask);
        markHistory.push(marks);
    }

    public void brushAt(float x, float y) {
        dab(x, y, radius(brushRadius, brushScale), 255);
    }

    public void eraseAt(float x, float y) {
        dab(x, y, radius(eraseRadius, eraseScale), 0);
    }

    private void dab(float x, float y, int r, int value) {
        if (mask.empty() || x < 0 || y < 0 || x >= mask.cols() || y >= mask.rows()) {
            return;
        }
        Mat region = EdgePreservingMaskFilter.similarRegion(image, (int) x, (int) y, r, edgeStrength);
        mask.submat(EdgePreservingMaskFilter.disc((int) x, (int) y, r, mask)).setTo(new Scalar(value), region);
        region.release();
    }

    /** The magic brush along a stroke: edge-following dabs at each of its points, as one step. */
    public void brushContour(MatOfPoint contour) {
        saveState();
        for (Point p : contour.toArray()) {
            dab((float) p.x, (float) p.y, radius(brushRadius, brushScale), 255);
        }
    }

    public void eraseContour(MatOfPoint contour) {
        saveState();
        for (Point p : contour.toArray()) {
            dab((float) p.x, (float) p.y, radius(eraseRadius, eraseScale), 0);
        }
    }

    /** Pixels under the stroke are sure foreground; grabCut then splits the rest. */
    public void markForeground(MatOfPoint contour) {
        mark(contour, MARK_FOREGROUND, radius(brushRadius, brushScale));
    }

    public void markBackground(MatOfPoint contour) {
        mark(contour, MARK_BACKGROUND, radius(eraseRadius, eraseScale));
    }

    private void mark(MatOfPoint contour, int label, int r) {
        if (mask.empty()) {
            return;
        }
        saveState();
        Imgproc.polylines(marks, Collections.singletonList(contour), false, new Scalar(label), Math.max(1, r));
        for (Point p : contour.toArray()) {
            Imgproc.circle(marks, p, r / 2, new Scalar(label), -1);
        }
        Mat labels = new Mat(mask.rows(), mask.cols(), CvType.CV_8UC1, new Scalar(Imgproc.GC_PR_BGD));
        labels.setTo(new Scalar(Imgproc.GC_PR_FGD), mask);
        labels.setTo(new Scalar(Imgproc.GC_FGD), equal(marks, MARK_FOREGROUND));
        labels.setTo(new Scalar(Imgproc.GC_BGD), equal(marks, MARK_BACKGROUND));
        Mat foreground = foreground(labels);
        int fg = Core.countNonZero(foreground);
        if (fg > 0 && fg < labels.total()) {
            Mat bgModel = new Mat();
            Mat fgModel = new Mat();
            Imgproc.grabCut(image, labels, new Rect(), bgModel, fgModel, 3, Imgproc.GC_INIT_WITH_MASK);
            foreground.release();
            foreground = foreground(labels);
            bgModel.release();
            fgModel.release();
        }
        Core.compare(foreground, new Scalar(0), mask, Core.CMP_GT);
        foreground.release();
        labels.release();
    }

    private static Mat foreground(Mat labels) {
        Mat sure = equal(labels, Imgproc.GC_FGD);
        Mat probable = equal(labels, Imgproc.GC_PR_FGD);
        Core.bitwise_or(sure, probable, sure);
        probable.release();
        return sure;
    }

    private static Mat equal(Mat m, int value) {
        Mat result = new Mat();
        Core.compare(m, new Scalar(value), result, Core.CMP_EQ);
        return result;
    }

    /** Takes the mask that the view drew for a manual select: what it adds joins the selection. */
    public void applyManualSelect(Mat drawn) {
        saveState();
        Core.max(mask, drawn, mask);
        Imgproc.threshold(mask, mask, 127, 255, Imgproc.THRESH_BINARY);
    }

    /** Takes the mask that the view drew for a manual erase: what it removes leaves the selection. */
    public void applyManualErase(Mat drawn) {
        saveState();
        Core.min(mask, drawn, mask);
        Imgproc.threshold(mask, mask, 127, 255, Imgproc.THRESH_BINARY);
    }

    /** Replaces the mask with a given 0/255 one of the same size, as one step. */
    public void setMask(Mat newMask) {
        saveState();
        newMask.copyTo(mask);
    }

    /** Drops the stroke in progress and writes the mask as it was before it into dst. */
    public void cancelStroke(Mat dst) {
        if (strokeStart != null) {
            mask.release();
            mask = strokeStart;
            strokeStart = null;
        }
        copyMask(dst);
    }

    public void copyMask(Mat dst) {
        mask.copyTo(dst);
    }

    /** The mask with its outline smoothed over the given radius, still 0/255. */
    public void renderMask(Mat dst, int smoothness) {
        if (smoothness <= 0) {
            copyMask(dst);
            return;
        }
        int k = smoothness * 2 + 1;
        Imgproc.GaussianBlur(mask, dst, new Size(k, k), 0);
        Imgproc.threshold(dst, dst, 127, 255, Imgproc.THRESH_BINARY);
    }

    /** The mask at the size of dst (the given image's size), with soft edges from the scaling. */
    public void refineMask(Mat dst, Mat image) {
        Imgproc.resize(mask, dst, new Size(image.cols(), image.rows()), 0, 0, Imgproc.INTER_LINEAR);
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
            marks = markHistory.undo(marks);
        }
    }

    public void redo() {
        if (history.canRedo()) {
            mask = history.redo(mask);
            marks = markHistory.redo(marks);
        }
    }
}
