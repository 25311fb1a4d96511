/*
 * Feeds ShaderLoader fragment shader 17 a circle (centre point, radius and blur size), a
 * brightness, an aspect ratio and an inside/outside flag. A vertex shader scales and offsets the
 * vertex positions on each axis. Each setter keeps its value in a field and pushes it to a
 * uniform. onInit looks up the uniform locations, and onInitialized, which the library runs after
 * it, replays every stored field so values set before linking reach the program.
 */
package app.filter2;

import android.graphics.PointF;
import android.opengl.GLES20;

import app.model.ShaderLoader;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class ExcludeCircleFilter extends  GPUImageFilter {
    private int brightnessHandle;
    private int aspectRatioHandle;
    private int excludeCircleRadiusHandle;
    private int excludeBlurSizeHandle;
    private int excludeCirclePointHandle;
    private int outsideHandle;

    private float brightness;
    private float aspectRatio = 1.0f;
    /**
     * The circle defaults to the centre of the texture with radius 0.1875. The blur size of
     * 0.09375 is half that radius.
     */
    private float excludeCircleRadius = 0.1875f;
    private float excludeBlurSize = 0.09375f;
    private PointF excludeCirclePoint = new PointF(0.5f,0.5f);
    /**
     * Inside/outside flag, kept as the float the shader receives: 1.0 for true and 0.0 for false.
     */
    private float outside = 1.0f;





    public ExcludeCircleFilter() {
        // Vertex positions become x*xScale+xTranslate and y*yScale+yTranslate, with w forced to
        // 1.0. Texture coordinates pass through unchanged.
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
                ShaderLoader.loadShader(17));//ExcludeCircleFilter

    }

    public void setExcludeBlurSize(float excludeBlurSize) {
        this.excludeBlurSize = excludeBlurSize;
        setFloat(excludeBlurSizeHandle,excludeBlurSize);
    }

    public void setExcludeCirclePoint(PointF excludeCirclePoint) {
        this.excludeCirclePoint = excludeCirclePoint;
        setPoint(excludeCirclePointHandle,excludeCirclePoint);

    }

    public void setExcludeCircleRadius(float excludeCircleRadius) {
        this.excludeCircleRadius = excludeCircleRadius;
        setFloat(excludeCircleRadiusHandle,excludeCircleRadius);

    }

    public void setOutside(boolean outsideFlag) {
        this.outside = outsideFlag?1.0f:0.0f;
        setFloat(outsideHandle,this.outside);
    }

    /**
     * Handles must be looked up here, after super.onInit has built the program and before
     * onInitialized replays the setters.
     */
    @Override
    public void onInit() {
        super.onInit();
        outsideHandle = GLES20.glGetUniformLocation(getProgram(),"outside");
        brightnessHandle = GLES20.glGetUniformLocation(getProgram(),"brightness");
        aspectRatioHandle = GLES20.glGetUniformLocation(getProgram(),"aspectRatio");
        excludeCircleRadiusHandle = GLES20.glGetUniformLocation(getProgram(),"excludeCircleRadius");
        excludeBlurSizeHandle = GLES20.glGetUniformLocation(getProgram(),"excludeBlurSize");
        excludeCirclePointHandle = GLES20.glGetUniformLocation(getProgram(),"excludeCirclePoint");

    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Turns the stored float back into the boolean that setOutside expects, so 1.0 re-sends
        // 1.0 and any other value sends 0.0.
        setOutside(outside==1.0f);
        setBrightness(brightness);
        setAspectRatio(aspectRatio);
        setExcludeBlurSize(excludeBlurSize);
        setExcludeCircleRadius(excludeCircleRadius);
        setExcludeCirclePoint(excludeCirclePoint);
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        setFloat(aspectRatioHandle,this.aspectRatio);
    }

    /**
     * Sent unscaled, unlike BrightnessFilter, which halves its value.
     */
    public void setBrightness(float brightness) {
        this.brightness = brightness;
        setFloat(brightnessHandle,brightness);

    }
}
