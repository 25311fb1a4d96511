/*
 * Blends a base and an overlay texture on the GPU, using the red channel of a mask texture as the
 * weight. A boolean flag, sent as a float uniform, picks which of the two images the mask selects.
 * The flag lives in a field and is re-sent before every draw, so it can be set before or after the
 * program exists.
 */
package app.filter2;

import android.opengl.GLES20;

public class BackgroundMaskFilter extends BaseBitmapFilter{
    private boolean forBackground;
    /**
     * Location of the isForBackground uniform. It stays -1 until onInit looks it up, and
     * setForBackground checks for -1 to skip the upload until then.
     */
    public int  isForBackgroundHandle = -1;
    public BackgroundMaskFilter() {
        // With the flag at 1.0 and mask.r at 0.25, a pixel is 0.25 overlay plus 0.75 base. With
        // the flag at 0.0 the two roles swap.
        super("varying highp vec2 textureCoordinate;\n" +
                " varying highp vec2 textureCoordinate2;\n" +
                " varying highp vec2 textureCoordinate3;\n" +
                "\n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform sampler2D inputImageTexture2;\n" +
                " uniform sampler2D inputImageTexture3;\n" +
                " uniform highp float isForBackground;\n" +
                " \n" +
                " void main()\n" +
                " {\n" +
                "     mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
                "     mediump vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n" +
                "     mediump vec4 mask = texture2D(inputImageTexture3, textureCoordinate3);\n" +
                "     mediump float weight = mask.r;\n" +
                "if(isForBackground==1.0)" +
                "      gl_FragColor =  overlay*weight + base*(1.0 - weight);\n" +
                " else \n" +
                "     gl_FragColor =  base*weight + overlay*(1.0 - weight);\n" +
                " }");
    }
    public void setForBackground(boolean forBackground) {
        this.forBackground = forBackground;
        if(isForBackgroundHandle!= -1) {
            setFloat(isForBackgroundHandle,forBackground?1.0f:0.0f);
        }
    }
    @Override
    protected void onDrawArraysPre(){
        super.onDrawArraysPre();
        GLES20.glUniform1f(isForBackgroundHandle,forBackground?1.0f:0.0f);
    }
    @Override
    public void onInit() {
        super.onInit();
        isForBackgroundHandle = GLES20.glGetUniformLocation(getProgram(),"isForBackground");
        GLES20.glUniform1f(isForBackgroundHandle,forBackground?1.0f:0.0f);
    }
}
