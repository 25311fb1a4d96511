/*
 * Each gradient setting is kept in a field and mirrored into a shader uniform. onInit looks up the
 * five uniform handles, onInitialized pushes the stored values, and each setter both stores and
 * pushes. Because of that replay, values given before the handles were looked up still reach the
 * shader once the program is ready. resetBitmap frees only the mask texture held in the inherited
 * mFilterSourceTexture2.
 */
package app.blend;

import android.opengl.GLES20;

import app.filter2.RotationFilter;

import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

/**
 * A two-colour gradient laid over the image through the mask given to setBitmap, blended in the
 * mode of the subclass's shader, with the placement uniforms of RotationFilter. Colours are RGB
 * in 0..1; startPoint and endPoint place the gradient, rotation softens its edge.
 */
public class GradientEffectFilter extends RotationFilter {
    /**
     * The defaults run from blue (0,0,1) to yellow (1,1,0) over the span 0 to 1, with no rotation.
     */
    private float[] startColor = {0f, 0f, 1f};
    private float[] endColor = {1f, 1f, 0f};
    private float startPoint = 0f;
    private float endPoint = 1f;
    private float rotation = 0f;

    private int startColorHandle;
    private int endColorHandle;
    private int startPointHandle;
    private int endPointHandle;
    private int rotationHandle;

    public GradientEffectFilter(String fragmentShader) {
        super(fragmentShader);
    }

    @Override
    public void onInit() {
        super.onInit();
        // A uniform the shader lacks gets location -1, and GL ignores uniform calls at -1, so a
        // subclass shader may leave out any of these names.
        startColorHandle = GLES20.glGetUniformLocation(getProgram(), "startColor");
        endColorHandle = GLES20.glGetUniformLocation(getProgram(), "endColor");
        startPointHandle = GLES20.glGetUniformLocation(getProgram(), "startPoint");
        endPointHandle = GLES20.glGetUniformLocation(getProgram(), "endPoint");
        rotationHandle = GLES20.glGetUniformLocation(getProgram(), "rotation");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setStartColor(startColor);
        setEndColor(endColor);
        setStartPoint(startPoint);
        setEndPoint(endPoint);
        setRotation(rotation);
    }

    /**
     * Passes the value unchanged to the inherited setXscale.
     */
    public void setXScale(float xScale) {
        setXscale(xScale);
    }

    public void setYScale(float yScale) {
        setYscale(yScale);
    }

    public void setStartColor(float[] startColor) {
        // The array is kept by reference, so later changes the caller makes to it are pushed again
        // at the next onInitialized.
        this.startColor = startColor;
        setFloatVec3(startColorHandle, startColor);
    }

    public void setEndColor(float[] endColor) {
        this.endColor = endColor;
        setFloatVec3(endColorHandle, endColor);
    }

    public void setStartPoint(float startPoint) {
        this.startPoint = startPoint;
        setFloat(startPointHandle, startPoint);
    }

    public void setEndPoint(float endPoint) {
        this.endPoint = endPoint;
        setFloat(endPointHandle, endPoint);
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        setFloat(rotationHandle, rotation);
    }

    /** Drops the loaded mask texture, so the next setBitmap uploads the mask again. */
    public void resetBitmap() {
        // runOnDraw defers the deletion to the next draw on the GL thread, where the texture's
        // context is current.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // The NO_TEXTURE guard makes a reset with no loaded mask do nothing, including a
                // second reset in a row.
                if (mFilterSourceTexture2 != OpenGlUtils.NO_TEXTURE) {
                    GLES20.glDeleteTextures(1, new int[]{mFilterSourceTexture2}, 0);
                    mFilterSourceTexture2 = OpenGlUtils.NO_TEXTURE;
                }
            }
        });
    }

    /**
     * Only the mask texture is dropped; the colours, points and rotation keep their values.
     */
    public void reset() {
        resetBitmap();
    }
}
