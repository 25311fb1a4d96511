/*
 * Extends the two-input GPUImage filter with a third sampler for a mask. setBitmap and
 * setMaskBitmap queue texture uploads through runOnDraw, so the uploads happen on the GL thread at
 * the next draw. onInit looks up the mask's attribute and sampler, and onDrawArraysPre binds them
 * before each draw. The mask bitmap is remembered so that a later onInit can upload it again.
 */
package app.filter2;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

/**
 * Base of the shader filters that take up to two images besides the input: setBitmap gives
 * inputImageTexture2 and setMaskBitmap gives inputImageTexture3, each with its own texture
 * coordinate (textureCoordinate2, textureCoordinate3). A fragment shader uses the ones it declares.
 */
public class BaseBitmapFilter extends GPUImageTwoInputFilter {
    /**
     * Passes each of the three coordinate sets straight through to the fragment shader.
     */
    private static final String VERTEX_SHADER = "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "attribute vec4 inputTextureCoordinate2;\n"
            + "attribute vec4 inputTextureCoordinate3;\n"
            + "varying vec2 textureCoordinate;\n"
            + "varying vec2 textureCoordinate2;\n"
            + "varying vec2 textureCoordinate3;\n"
            + "void main()\n{\n    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "    textureCoordinate2 = inputTextureCoordinate2.xy;\n"
            + "    textureCoordinate3 = inputTextureCoordinate3.xy;\n}";

    private final FloatBuffer maskCoordinates;
    private int maskCoordinateAttribute;
    private int maskTextureUniform;
    private int maskTexture = OpenGlUtils.NO_TEXTURE;
    private Bitmap maskBitmap;

    public BaseBitmapFilter(String fragmentShader) {
        super(VERTEX_SHADER, fragmentShader);
        float[] coordinates = TextureRotationUtil.getRotation(Rotation.NORMAL, false, false);
        // GL reads vertex data from a direct buffer in native byte order, at 4 bytes per float;
        // the coordinates use normal rotation with no flips.
        maskCoordinates = ByteBuffer.allocateDirect(coordinates.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        maskCoordinates.put(coordinates).position(0);
    }

    @Override
    public void onInit() {
        super.onInit();
        // A location of -1 means the program doesn't use that name, and the draw step then skips
        // the mask.
        maskCoordinateAttribute = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate3");
        maskTextureUniform = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture3");
        if (maskCoordinateAttribute >= 0) {
            GLES20.glEnableVertexAttribArray(maskCoordinateAttribute);
        }
        // After onDestroy has deleted the texture, this uploads the remembered mask again for the
        // new program.
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            setMaskBitmap(maskBitmap);
        }
    }

    /** The first bitmap is loaded as the parent loads it; a later one replaces the pixels of that texture. */
    @Override
    public void setBitmap(final Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            super.setBitmap(bitmap);
            return;
        }
        // This runnable is queued before the parent's. When a texture already exists it updates
        // that texture, and the parent's runnable then finds it set and does nothing. On the first
        // call the texture id is still NO_TEXTURE, so only the parent's upload runs.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (mFilterSourceTexture2 != OpenGlUtils.NO_TEXTURE && !bitmap.isRecycled()) {
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                    mFilterSourceTexture2 = OpenGlUtils.loadTexture(bitmap, mFilterSourceTexture2, false);
                }
            }
        });
        super.setBitmap(bitmap);
    }

    /** Loads the mask into its texture; a later mask replaces the pixels of the same texture. */
    public void setMaskBitmap(final Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // Kept so that onInit can upload it again.
        maskBitmap = bitmap;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (!bitmap.isRecycled()) {
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
                    // With maskTexture at NO_TEXTURE, loadTexture creates a new texture; otherwise
                    // it writes into the existing one.
                    maskTexture = OpenGlUtils.loadTexture(bitmap, maskTexture, false);
                }
            }
        });
    }

    public void setMask(Bitmap bitmap) {
        setMaskBitmap(bitmap);
    }

    /** Drops the mask texture, so the next setMaskBitmap loads a new one (of any size). */
    public void resetMask() {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (maskTexture != OpenGlUtils.NO_TEXTURE) {
                    GLES20.glDeleteTextures(1, new int[]{maskTexture}, 0);
                    maskTexture = OpenGlUtils.NO_TEXTURE;
                }
            }
        });
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        if (maskCoordinateAttribute >= 0) {
            // Unit 4 holds the mask, which keeps it apart from unit 3 used by the second input.
            // The sampler is set to the same number.
            GLES20.glEnableVertexAttribArray(maskCoordinateAttribute);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture);
            GLES20.glUniform1i(maskTextureUniform, 4);
            // glVertexAttribPointer reads from the buffer's current position, so it is rewound
            // first.
            maskCoordinates.position(0);
            GLES20.glVertexAttribPointer(maskCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, maskCoordinates);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GLES20.glDeleteTextures(1, new int[]{maskTexture}, 0);
        // Resetting the id makes the next setMaskBitmap create a fresh texture.
        maskTexture = OpenGlUtils.NO_TEXTURE;
    }
}
