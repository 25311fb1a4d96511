/*
 * Stand-in for com.lightx.jni.SpotFillFilter, the maker's native spot healing, which no registry
 * serves. Own code on OpenCV: a patch of the image is copied from a source rectangle onto a
 * destination rectangle through a round mask whose rim fades out, so the fill blends in. Every
 * fill is one undo step.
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

import java.util.Collections;

public class SpotFillFilter {
    static {
        nu.pattern.OpenCV.loadLocally();
    }

    private final MaskHistory history = new MaskHistory();
    private Mat image = new Mat();

    /** The RGB image to heal. */
    public void setImage(Mat rgb) {
        image.release();
        image = rgb.clone();
        history.clear();
    }

    public void getImage(Mat dst) {
        image.copyTo(dst);
    }

    /** Copies the source rectangle onto the destination rectangle (scaled to it when sizes differ). */
    public void fill(int srcX, int srcY, int srcW, int srcH, int dstX, int dstY, int dstW, int dstH) {
        Rect bounds = new Rect(0, 0, image.cols(), image.rows());
        Rect src = clip(new Rect(srcX, srcY, srcW, srcH), bounds);
        Rect dst = clip(new Rect(dstX, dstY, dstW, dstH), bounds);
        if (src.area() == 0 || dst.area() == 0) {
            return;
        }
        history.push(image);
        Mat patch = new Mat();
        Imgproc.resize(image.submat(src), patch, dst.size());
        Mat weight = new Mat(dst.height, dst.width, CvType.CV_32FC1, new Scalar(0));
        Imgproc.ellipse(weight, new Point(dst.width / 2.0, dst.height / 2.0),
                new Size(dst.width * 0.35, dst.height * 0.35), 0, 0, 360, new Scalar(1), -1);
        int k = Math.max(1, Math.min(dst.width, dst.height) / 6) * 2 + 1;
        Imgproc.GaussianBlur(weight, weight, new Size(k, k), 0);
        Mat target = image.submat(dst);
        Mat patchF = new Mat();
        Mat targetF = new Mat();
        patch.convertTo(patchF, CvType.CV_32F);
        target.convertTo(targetF, CvType.CV_32F);
        Mat weights = new Mat();
        Mat inverse = new Mat();
        Core.merge(Collections.nCopies(image.channels(), weight), weights);
        Core.subtract(new Mat(weight.size(), CvType.CV_32FC1, new Scalar(1)), weight, inverse);
        Core.merge(Collections.nCopies(image.channels(), inverse), inverse);
        Core.multiply(patchF, weights, patchF);
        Core.multiply(targetF, inverse, targetF);
        Core.add(patchF, targetF, patchF);
        patchF.convertTo(target, image.type());
        patch.release();
        patchF.release();
        targetF.release();
        weight.release();
        weights.release();
        inverse.release();
    }

    private static Rect clip(Rect r, Rect bounds) {
        int x0 = Math.max(r.x, bounds.x);
        int y0 = Math.max(r.y, bounds.y);
        int x1 = Math.min(r.x + r.width, bounds.x + bounds.width);
        int y1 = Math.min(r.y + r.height, bounds.y + bounds.height);
        return x1 > x0 && y1 > y0 ? new Rect(x0, y0, x1 - x0, y1 - y0) : new Rect();
    }

    public boolean canUndo() {
        return history.canUndo();
    }

    public void undo() {
        if (history.canUndo()) {
            image = history.undo(image);
        }
    }
}
