/*
 * The blend tool renderer. Its shader is PerspectiveBlendFilter's, edited by text replacement to
 * declare a brush sampler and to scale the overlay weight by one minus the brush alpha. setMask
 * loads the brush bitmap into a texture on unit 9 at the next draw, and onDrawArraysPre binds it.
 * updateUniforms sends the model's opacity and blend mode.
 */
package photo.filter.gpu;

import android.graphics.Bitmap;
import android.opengl.GLES30;

import filter.BlendFilter;
import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

/**
 * The blend tool's renderer: PerspectiveBlendFilter's composite, where the brush bitmap's painted
 * (opaque) pixels take the overlay away again. The brush texture lives on texture unit 9.
 */
public class BlendEditor extends PerspectiveOverlayFilter {

    /**
     * Both replace calls need the exact text of PerspectiveBlendFilter.fragmentShader; if it
     * differs, replace leaves the shader as it was and the brush has no effect.
     */
    public static String fragmentShader = PerspectiveBlendFilter.fragmentShader
            .replace("uniform sampler2D overlayImageTexture;\n",
                    "uniform sampler2D overlayImageTexture;\nuniform sampler2D brushImageTexture;\n")
            .replace("lowp float topMaskWeight = 1.0;",
                    "lowp float topMaskWeight = 1.0 - texture2D(brushImageTexture, textureCoordinate).a;");

    private int blendModeLocation;
    private int opacityLocation;
    private int brushTextureLocation;
    private int brushTexture = OpenGlUtils.NO_TEXTURE;

    public BlendEditor(BlendFilter filter) {
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "attribute vec4 inputTextureCoordinate2;\n" +
                "varying vec2 textureCoordinate;\n" +
                "varying vec2 textureCoordinate2;\n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
                "}", fragmentShader, filter);
    }

    /** The brush strokes painted over the overlay; loaded on the GL thread at the next draw. */
    public void setMask(final Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES30.glActiveTexture(GLES30.GL_TEXTURE9);
                brushTexture = OpenGlUtils.loadTexture(bitmap, brushTexture, false);
            }
        });
    }

    public void setBrushBitmap(Bitmap bitmap) {
        setMask(bitmap);
    }

    @Override
    public void onInit() {
        super.onInit();
        opacityLocation = GLES30.glGetUniformLocation(getProgram(), "opacity");
        blendModeLocation = GLES30.glGetUniformLocation(getProgram(), "blendMode");
        brushTextureLocation = GLES30.glGetUniformLocation(getProgram(), "brushImageTexture");
        // The uniform locations are only known from here on, so the first send of the settings has
        // to follow them.
        updateUniforms();
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        if (brushTexture != OpenGlUtils.NO_TEXTURE) {
            GLES30.glActiveTexture(GLES30.GL_TEXTURE9);
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, brushTexture);
            GLES30.glUniform1i(brushTextureLocation, 9);
        }
    }

    @Override
    public void updateUniforms() {
        super.updateUniforms();
        // Opacity is divided by 100; e.g. 75 becomes 0.75.
        setFloat(opacityLocation, getConfig().getModel().getOpacity() / 100f);
        // The shader receives the mode's position in its enum, so reordering the enum constants
        // changes which mode each value selects.
        setFloat(blendModeLocation, (float) getConfig().getModel().getBlendModeType().ordinal());
    }
}
