/*
 * Blurs the background of a portrait. The shader averages a 7x7 grid of taps spaced texelStep
 * apart, then mixes that with the sharp pixel by the mask's red channel: 1 keeps the pixel and 0
 * takes the blur. updateUniforms turns the intensity and output size into texelStep, and runs
 * after init and on every size change.
 */
package photo.filter.gpu;

import android.opengl.GLES20;

import filter.BlurFilter;

/**
 * Portrait blur: the area outside the mask (the background) is blurred, by a radius that grows
 * with the blur intensity (0 to 100).
 */
public class BlurEditor extends BaseFilter {

    public static String fragmentShader = "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D maskImageTexture;\n" +
            "uniform highp vec2 texelStep;\n" +
            "void main()\n" +
            "{\n" +
            "   highp vec4 sum = vec4(0.0);\n" +
            "   for (int i = -3; i <= 3; i++) {\n" +
            "       for (int j = -3; j <= 3; j++) {\n" +
            "           sum += texture2D(inputImageTexture, textureCoordinate + vec2(float(i), float(j)) * texelStep);\n" +
            "       }\n" +
            "   }\n" +
            "   highp vec4 blurred = sum / 49.0;\n" +
            "   highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "   highp float weight = texture2D(maskImageTexture, textureCoordinate).r;\n" +
            "   gl_FragColor = mix(blurred, textureColor, weight);\n" +
            "}";

    private int texelStepLocation;

    public BlurEditor(BlurFilter filter) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader, filter);
    }

    public BlurFilter getConfig() {
        return (BlurFilter) super.getFilterConfig();
    }

    @Override
    public void onInit() {
        super.onInit();
        texelStepLocation = GLES20.glGetUniformLocation(getProgram(), "texelStep");
        updateUniforms();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        updateUniforms();
    }

    @Override
    public void updateUniforms() {
        super.updateUniforms();
        // Until an output size is known it is 0; returning here avoids dividing by zero.
        if (getOutputWidth() == 0 || getOutputHeight() == 0) {
            return;
        }
        // One tap step is intensity / 20 pixels, so 100 spreads the 7 taps over 30 pixels.
        float step = getConfig().getModel().getIntensity() / 20f;
        // Converts the pixel step to texture coordinates per axis; e.g. intensity 60 on a
        // 1200-pixel width gives 3 / 1200 = 0.0025.
        setFloatVec2(texelStepLocation, new float[]{step / getOutputWidth(), step / getOutputHeight()});
    }
}
