/*
 * Composites a base texture over an overlay texture. The weight for the base is a mask texture's
 * red channel, optionally inverted. Transparent overlay pixels also let the base show through.
 */
package app.filter2;

import android.opengl.GLES20;

public class MaskInvertFilter extends BaseBitmapFilter{
    /**
     * Hook run at the end of onInit, once the invert uniform's location is known, so callers can
     * call setInvert from it.
     */
    public interface Callback {
        public void apply();
    }
    private int invertHandle = -1;
    private Callback callback;
    public MaskInvertFilter() {
        // The weight is mask red plus overlay transparency, capped at 1. Red 0.3 with overlay
        // alpha 0.5 gives 0.8, so the pixel is 0.8 base and 0.2 overlay.
        super("varying highp vec2 textureCoordinate;\n" +
                " varying highp vec2 textureCoordinate2;\n" +
                " varying highp vec2 textureCoordinate3;\n" +
                "\n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform sampler2D inputImageTexture2;\n" +
                " uniform sampler2D inputImageTexture3;\n" +
                " uniform lowp float invert;\n" +
                " \n" +
                " void main()\n" +
                " {\n" +
                "     mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
                "     mediump vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n" +
                "     mediump vec4 mask = texture2D(inputImageTexture3, textureCoordinate3);\n" +
                "     lowp float red = mask.r; " +
                "    if(invert == 1.0){ " +
                "        red = 1.0 - red; " +
                "    } " +
                "    mediump float weight = red + (1.0-overlay.a);\n" +
                "     weight = weight > 1.0 ? 1.0 : weight; " +
                "      gl_FragColor = base*weight + overlay*(1.0 - weight);\n" +
                " }");
    }
    /**
     * The flag is not stored, so it is never replayed. It only reaches the shader if called after
     * onInit, for example from the callback.
     */
    public void setInvert(boolean invert) {
        setFloat(invertHandle,invert?1.0f:0.0f);
    }
    public void setCallback(Callback callback) {
        this.callback = callback;
    }
    @Override
    public void onInit() {
        super.onInit();
        invertHandle = GLES20.glGetUniformLocation(getProgram(),"invert");
        if(callback != null) {
            callback.apply();
        }
    }
}
