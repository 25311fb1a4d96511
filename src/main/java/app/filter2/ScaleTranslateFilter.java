/*
 * Moves and resizes the drawn quad in the vertex shader, mapping x to x*xScale+xTranslate and y
 * likewise, and colours it with ShaderLoader fragment shader 0. For example, xScale 0.5 with
 * xTranslate 0.5 maps x from -1..1 to 0..1, the right half.
 */
package app.filter2;

import app.model.ShaderLoader;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class ScaleTranslateFilter extends GPUImageFilter {
    public ScaleTranslateFilter() {
        super(
                "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "uniform float xScale;\n"+
                "uniform float yScale;\n"+
                "uniform float xTranslate;\n"+
                "uniform float yTranslate;\n"+
                " \n"+
                "varying vec2 textureCoordinate;\n"+
                " \n"+
                "void main()\n"+
                "{\n"+
                "    gl_Position = vec4(position.x*xScale+xTranslate,position.y*yScale+yTranslate,position.z,1.0);\n"+
                "    textureCoordinate = inputTextureCoordinate.xy;\n"+
                "}",
                ShaderLoader.loadShader(0));//ScaleTranslateFilter

    }
}
