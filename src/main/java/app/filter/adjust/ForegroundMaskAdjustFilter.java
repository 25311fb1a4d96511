package app.filter.adjust;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import app.editor.AdjustmentRegistry;

import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

/**
 * The renderer of a foreground or background layer: the colour adjustment with the subject mask
 * (setMaskBitmap) bound to the program's foregroundMaskTexture.
 */
public class ForegroundMaskAdjustFilter extends ColorAdjustFilter {
    private static final int MASK_UNIT = 10;
    private int maskTexture = OpenGlUtils.NO_TEXTURE;
    private int maskLocation = -1;

    public ForegroundMaskAdjustFilter(AdjustmentRegistry registry) {
        super(registry);
    }

    /** Loads the mask on the draw thread; a later mask replaces the pixels of the same texture. */
    public void setMaskBitmap(final Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (!bitmap.isRecycled()) {
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + MASK_UNIT);
                    maskTexture = OpenGlUtils.loadTexture(bitmap, maskTexture, false);
                }
            }
        });
    }

    @Override
    public void onInit() {
        super.onInit();
        maskLocation = GLES20.glGetUniformLocation(getProgram(), "foregroundMaskTexture");
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        if (maskTexture != OpenGlUtils.NO_TEXTURE && maskLocation != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + MASK_UNIT);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture);
            GLES20.glUniform1i(maskLocation, MASK_UNIT);
        }
    }

    @Override
    public void onDestroy() {
        if (maskTexture != OpenGlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{maskTexture}, 0);
            maskTexture = OpenGlUtils.NO_TEXTURE;
        }
        super.onDestroy();
    }
}
