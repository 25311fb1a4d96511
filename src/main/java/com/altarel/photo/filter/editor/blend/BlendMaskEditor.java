/*
 * Keeps an editable single-channel selection mask over a source image and mirrors it into a Bitmap
 * for display. setup must run first: it picks or creates the output bitmap, loads any existing
 * mask, hands an RGB copy of the source to an EdgePreservingMaskFilter and pushes the mask into
 * it. Touches, undo and redo change the filter's state. refreshMask then copies the filter's mask
 * into maskMat and on into outputBitmap. The static invertToGray works without setup.
 */
package com.altarel.photo.filter.editor.blend;

import android.graphics.Bitmap;

import com.lightx.jni.EdgePreservingMaskFilter;
import com.altarel.photo.filter.editor.enums.TouchMode;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

public class BlendMaskEditor {
    private EdgePreservingMaskFilter maskFilter = null;
    /**
     * Single-channel mask mirrored from the filter, and the mask fed to the filter during setup
     * when one was loaded.
     */
    private Mat maskMat;
    /**
     * Scratch RGBA buffer for the pre-API-23 path of updateOutputBitmap, created by setup.
     */
    private Mat tempMat;
    private Mat sourceMat = null;

    private Bitmap outputBitmap;

    /**
     * Works in place: the bitmap is read as RGBA and every channel, alpha included, is inverted.
     * The result is reduced to gray, written back into the same bitmap and returned. A null bitmap
     * is returned as null. For example a pure red pixel becomes cyan before the gray conversion.
     */
    public static Bitmap invertToGray(Bitmap bitmap) {
        if (bitmap != null) {
            Mat grayMat = new Mat();
            grayMat.create(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC1);
            grayMat.setTo(new Scalar(0));

            Utils.bitmapToMat(bitmap, grayMat);

            Mat invertGrayMat = new Mat();
            Core.bitwise_not(grayMat, invertGrayMat);
            grayMat.release();
            Mat grayBitmapMat = new Mat();
            grayBitmapMat.create(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC1);

            Imgproc.cvtColor(invertGrayMat, grayBitmapMat, Imgproc.COLOR_RGBA2GRAY);
            invertGrayMat.release();
            // On API 23 and above the one-channel Mat is copied into the bitmap directly.
            if (com.altarel.photo.filter.editor.util.Utils.isApi23OrAbove()) {
                Utils.matToBitmap(grayBitmapMat, bitmap);
            } else {
                // Expand the single-channel mask to RGBA before copying it into the bitmap
                Mat pixelsMat = new Mat();
                pixelsMat.create(grayBitmapMat.rows(), grayBitmapMat.cols(), CvType.CV_8UC4);
                Imgproc.cvtColor(grayBitmapMat, pixelsMat, Imgproc.COLOR_GRAY2RGBA);
                Utils.matToBitmap(pixelsMat, bitmap);
                pixelsMat.release();
            }
            grayBitmapMat.release();
        }

        return bitmap;
    }

    /**
     * Needs setup to have created the filter. A mode outside the four cases changes nothing in the
     * filter but still refreshes the output.
     */
    public void applyTouch(TouchMode touchType, float xtouch, float ytouch) {
        switch (touchType) {
            case TOUCH_MAGIC_BRUSH:
                maskFilter.magicBrush(xtouch, ytouch);

                break;
            case TOUCH_MAGIC_ERASE:
                maskFilter.magicErase(xtouch, ytouch);

                break;
            case MANUAL_SELECT_MODE:
                maskFilter.manualSelect(xtouch, ytouch);
                break;
            case MANUAL_ERASE_MODE:
                maskFilter.manualErase(xtouch, ytouch);
                break;
        }
        refreshMask();
    }

    /**
     * Undo, redo, touches and setup call this after each change to the filter.
     */
    public void refreshMask() {
        maskFilter.getMask(maskMat);
        updateOutputBitmap();
    }

    public void updateOutputBitmap() {
        if (com.altarel.photo.filter.editor.util.Utils.isApi23OrAbove()) {
            Utils.matToBitmap(maskMat, outputBitmap);
        } else {
            // tempMat is released after each copy, so it is allocated again on every call below
            // API 23.
            tempMat.create(maskMat.rows(), maskMat.cols(), CvType.CV_8UC4);
            Imgproc.cvtColor(maskMat, tempMat, Imgproc.COLOR_GRAY2RGBA);
            Utils.matToBitmap(tempMat, outputBitmap);
            tempMat.release();
        }
    }

    public Bitmap getOutputBitmap() {
        return outputBitmap;
    }

    public boolean hasEdits() {

        return maskFilter.getStateCount() > 1;
    }

    /**
     * Order matters: loadMask must fill maskMat before the check below, so that a supplied mask is
     * pushed into the filter. The filter is built only on the first call, from the source
     * converted to three-channel RGB and filled with 255. With no mask bitmap the output is a new
     * bitmap with the source's size and config. The final refreshMask overwrites a freshly zeroed
     * maskMat with the filter's mask.
     */
    public void setup(Bitmap srcBitmap, final Bitmap maskBitmap) {
        tempMat = new Mat();
        outputBitmap = maskBitmap;
        if (maskBitmap == null) {
            outputBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(),
                    com.altarel.photo.filter.editor.util.Utils.getBitmapConfig(srcBitmap));
        }
        loadMask(maskBitmap);

        Mat mask = new Mat();
        Utils.bitmapToMat(srcBitmap, mask);
        sourceMat = new Mat();
        Imgproc.cvtColor(mask, sourceMat, Imgproc.COLOR_RGBA2RGB);
        mask.release();

        if (maskFilter == null) {
            maskFilter = new EdgePreservingMaskFilter();
            maskFilter.setSourceImage(sourceMat);
            maskFilter.fillMask(255);
            maskFilter.setFilled(false);
        }

        if (maskMat == null) {
            maskMat = new Mat();
            maskMat.create(outputBitmap.getHeight(), outputBitmap.getWidth(), CvType.CV_8UC1);
            maskMat.setTo(new Scalar(0));
        } else {

            maskFilter.setMask(maskMat);
        }

        refreshMask();
    }

    public boolean canUndo() {
        return maskFilter.canRedo();
    }

    public boolean hasChanges() {
        return maskFilter.canUndo() && hasEdits();
    }

    public void undo() {
        if (maskFilter.canRedo()) {
            maskFilter.redo();
            refreshMask();
        }
    }
	
    public boolean canRedo() {
        return maskFilter.canUndo();
    }

    public void redo() {
        if (maskFilter.canUndo()) {
            maskFilter.undo();
            refreshMask();
        }
    }
	
	public void release() {
		if (maskMat != null) {
			maskMat.release();
		}
		if (sourceMat != null) {
			sourceMat.release();
		}
	}

    public void setBrushSize(int size, float blur) {
        // The blur value is passed as its square root, so 16 becomes 4.
        maskFilter.setBrushSize(size, (float) Math.sqrt(blur));
    }

    public void setBrushMode(int mode, float blur) {
        maskFilter.setEdgeStrength(mode);
    }

    /**
     * A null mask leaves maskMat unchanged. Otherwise maskMat is replaced by a gray Mat of the
     * mask bitmap's size, converted from its RGBA pixels.
     */
    public void loadMask(Bitmap inputMask) {
        if (inputMask != null) {
            Mat tempMask = new Mat();
            tempMask.create(inputMask.getHeight(), inputMask.getWidth(), CvType.CV_8UC1);
            tempMask.setTo(new Scalar(0));
            Utils.bitmapToMat(inputMask, tempMask);
            maskMat = new Mat();
            maskMat.create(inputMask.getHeight(), inputMask.getWidth(), CvType.CV_8UC1);
            Imgproc.cvtColor(tempMask, maskMat, Imgproc.COLOR_RGBA2GRAY);
        }
    }

    public void commitStroke() {
        if (maskFilter.canUndo()) {
            maskFilter.undo();
            if (!maskFilter.canUndo()) {
                maskFilter.fillMask(255);
            }
            refreshMask();
        }
    }

    public void clearAll() {
        maskFilter.endStroke();
    }
}
