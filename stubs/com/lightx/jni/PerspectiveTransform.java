/*
 * Stand-in for com.lightx.jni.PerspectiveTransform, the maker's native perspective tool, which no
 * registry serves. Own code on OpenCV. The shift is in source pixels: a vertical shift (y) moves
 * the top corners in by that much when positive and the bottom corners when negative; a
 * horizontal shift (x) moves the left corners in (towards the middle, up and down) when positive
 * and the right corners when negative. The image is warped so its corners land there.
 */
package com.lightx.jni;

import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class PerspectiveTransform {
    static {
        nu.pattern.OpenCV.loadLocally();
    }

    private Mat source = new Mat();
    private float shiftX;
    private float shiftY;

    public void setSource(Mat image) {
        source.release();
        source = image.clone();
    }

    public void setShift(float x, float y) {
        shiftX = x;
        shiftY = y;
    }

    /** The full-quality warp. */
    public void warp(Mat dst) {
        warp(dst, Imgproc.INTER_CUBIC);
    }

    /** The quicker warp shown while a finger moves. */
    public void warpPreview(Mat dst) {
        warp(dst, Imgproc.INTER_NEAREST);
    }

    private void warp(Mat dst, int interpolation) {
        double w = source.cols() - 1;
        double h = source.rows() - 1;
        double top = Math.max(shiftY, 0);
        double bottom = Math.max(-shiftY, 0);
        double left = Math.max(shiftX, 0);
        double right = Math.max(-shiftX, 0);
        MatOfPoint2f from = new MatOfPoint2f(new Point(0, 0), new Point(w, 0), new Point(w, h), new Point(0, h));
        MatOfPoint2f to = new MatOfPoint2f(new Point(top, left), new Point(w - top, right),
                new Point(w - bottom, h - right), new Point(bottom, h - left));
        Mat matrix = Imgproc.getPerspectiveTransform(from, to);
        Imgproc.warpPerspective(source, dst, matrix, new Size(source.cols(), source.rows()), interpolation,
                org.opencv.core.Core.BORDER_CONSTANT, new Scalar(0, 0, 0));
        matrix.release();
        from.release();
        to.release();
    }
}
