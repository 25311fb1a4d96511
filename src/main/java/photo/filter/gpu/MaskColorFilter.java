/*
 * Tints the input image with one solid colour wherever a mask texture's red channel is above zero,
 * scaled by the model's opacity. onInit looks up the colour and opacity uniform locations and
 * pushes their values at once. After that, each updateUniforms call re-reads both values from the
 * SilhouetteFilter model.
 */
package photo.filter.gpu;

import android.graphics.Color;
import android.opengl.GLES30;

import filter.SilhouetteFilter;
import app.filter.adjust.MaskBlendFilter;

public class MaskColorFilter extends BaseFilter {

    protected int overlayColorLocation;
    protected int opacityLocation;

    /**
     * Both textures are sampled at textureCoordinate. For example, mask red 0.5 and an opacity
     * uniform of 0.8 give a weight of 0.4, so the output is 40% overlay colour plus 60% input,
     * alpha included. Where mask red is 0, the input passes through unchanged.
     */
    public static String fragmentShader = "varying highp vec2 textureCoordinate;\n" +
            " varying highp vec2 textureCoordinate2;\n" +

            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D maskImageTexture;\n" +
            "uniform highp vec4 overlayColor;" +
            "uniform highp float opacity;" +
            "void main()\n" +
            "{\n" +
            "   highp vec4 maskColor = texture2D(maskImageTexture, textureCoordinate);\n" +
            "   highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "   highp float weight = maskColor.r;" +
            "   if(weight > 0.0){" +
            "       weight = weight * opacity;" +
            "       gl_FragColor  = overlayColor * weight + textureColor*(1.0 - weight);" +
            "   }else{" +
            "       gl_FragColor  = textureColor;" +
            "   }" +
            "}";

    public MaskColorFilter(SilhouetteFilter filter) {
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "attribute vec4 inputTextureCoordinate2;\n" +
                "varying vec2 textureCoordinate;\n" +
                "varying vec2 textureCoordinate2;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
                "}", fragmentShader, filter);
    }

    public SilhouetteFilter getConfig() {
        return (SilhouetteFilter) super.getFilterConfig();
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
    }

    @Override
    public void onInit() {
        super.onInit();
        overlayColorLocation = GLES30.glGetUniformLocation(getProgram(), "overlayColor");
        opacityLocation = GLES30.glGetUniformLocation(getProgram(), "opacity");

        updateUniforms();
    }

    @Override
    public void updateUniforms () {
        super.updateUniforms();

        // The model opacity is a percentage, so 80 becomes 0.8.
        setFloat(opacityLocation, getConfig().getModel().getOpacity() / 100f);

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a
        // malformed model colour fails here.
        int c = Color.parseColor(getConfig().getModel().getColor());
        float[]colorVec4 = MaskBlendFilter.colorToVec4(c);
        setFloatVec4(overlayColorLocation, colorVec4);
    }
}
