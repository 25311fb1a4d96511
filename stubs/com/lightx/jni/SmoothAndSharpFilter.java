/*
 * Stand-in for com.lightx.jni.SmoothAndSharpFilter, the maker's native skin smoothing, which no
 * registry serves. Own code on OpenCV: an edge-preserving (bilateral) smoothing whose reach grows
 * with the level, followed by a light unsharp mask so that edges stay crisp. Level 0 leaves the
 * image as it is.
 */
package com.lightx.jni;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class SmoothAndSharpFilter {
    static {
        nu.pattern.OpenCV.loadLocally();
    }

    private Mat source = new Mat();

    /** The RGB image to work on. */
    public void setSource(Mat rgb) {
        source.release();
        source = rgb.clone();
    }

    /** Writes the source smoothed at level (0 to 5) into dst. */
    public void apply(Mat dst, int level) {
        if (level <= 0) {
            source.copyTo(dst);
            return;
        }
        Mat smooth = new Mat();
        Imgproc.bilateralFilter(source, smooth, 2 * level + 3, 20.0 * level, 3.0 * level);
        Mat blurred = new Mat();
        Imgproc.GaussianBlur(smooth, blurred, new Size(0, 0), 1.5);
        Core.addWeighted(smooth, 1.3, blurred, -0.3, 0, dst);
        smooth.release();
        blurred.release();
    }
}
