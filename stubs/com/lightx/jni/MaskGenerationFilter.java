/*
 * Stand-in for com.lightx.jni.MaskGenerationFilter, the maker's native slot finder for sticker
 * frames, which no registry serves. Own code on OpenCV: a frame's photo slots are its transparent
 * holes, which read as black once the alpha is dropped from the premultiplied pixels. The filter
 * masks the near-black pixels, takes the separate regions of that mask that cover at least 1/200
 * of the image, and gives their bounding rectangles, top to bottom, then left to right.
 */
package com.lightx.jni;

import android.graphics.Rect;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MaskGenerationFilter {
    static {
        nu.pattern.OpenCV.loadLocally();
    }

    private static final double DARK = 8;

    private final List<Rect> regions = new ArrayList<>();

    /** Finds the slots of an RGB frame image. */
    public void generate(Mat rgb) {
        regions.clear();
        Mat mask = new Mat();
        Core.inRange(rgb, new Scalar(0, 0, 0), new Scalar(DARK, DARK, DARK), mask);
        Mat labels = new Mat();
        Mat stats = new Mat();
        Mat centroids = new Mat();
        int count = Imgproc.connectedComponentsWithStats(mask, labels, stats, centroids, 8, CvType.CV_32S);
        double minArea = rgb.total() / 200.0;
        for (int i = 1; i < count; i++) {
            if (stats.get(i, Imgproc.CC_STAT_AREA)[0] < minArea) {
                continue;
            }
            int x = (int) stats.get(i, Imgproc.CC_STAT_LEFT)[0];
            int y = (int) stats.get(i, Imgproc.CC_STAT_TOP)[0];
            int w = (int) stats.get(i, Imgproc.CC_STAT_WIDTH)[0];
            int h = (int) stats.get(i, Imgproc.CC_STAT_HEIGHT)[0];
            regions.add(new Rect(x, y, x + w, y + h));
        }
        regions.sort(Comparator.<Rect>comparingInt(r -> r.top).thenComparingInt(r -> r.left));
        mask.release();
        labels.release();
        stats.release();
        centroids.release();
    }

    public int getRegionCount() {
        return regions.size();
    }

    public Rect getRegion(int index) {
        return regions.get(index);
    }

    public void release() {
        regions.clear();
    }
}
