/*
 * GPU filter exposing brightness, contrast and exposure as shader uniforms. The constructor stores
 * the three starting values and onInit looks up the uniform locations once the program exists.
 * onInitialized then sends the stored values through the setters, so values given before
 * initialization still reach the shader. The vertex shader scales and translates each position by
 * the xScale, yScale, xTranslate and yTranslate uniforms and passes the texture coordinate on
 * unchanged.
 */
package app.gpu.effect;

import android.opengl.GLES20;

import app.model.ShaderLoader;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class ExposureFilter extends GPUImageFilter {
    private int brightnessLocation;
    private float brightness;

    private int contrastLocation;
    private float contrast;

    private int exposureLocation;
    private float exposure;

    public ExposureFilter() {
        // Arguments are in exposure, contrast, brightness order, so the defaults are exposure 1,
        // contrast 0 and brightness 0.
        this(1F, 0F, 0F);
    }

    @Override
    public void onInit() {
        super.onInit();
        brightnessLocation = GLES20.glGetUniformLocation(getProgram(), "brightness");
        contrastLocation = GLES20.glGetUniformLocation(getProgram(), "contrast");
        exposureLocation = GLES20.glGetUniformLocation(getProgram(), "exposure");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setBrightness(brightness);
        setContrast(contrast);
        setExposure(exposure);
    }

    /**
     * Each setter records its value so onInitialized can resend it, then queues it for the uniform
     * at the looked-up location.
     */
    public void setBrightness(final float brightness) {
        this.brightness = brightness;
        setFloat(brightnessLocation, brightness);
    }

    public void setContrast(final float contrast) {
        this.contrast = contrast;
        setFloat(contrastLocation, contrast);
    }

    public void setExposure(final float exposure) {
        this.exposure = exposure;
        setFloat(exposureLocation, exposure);
    }

    public ExposureFilter(final float exposure, final float contrast, final float brightness) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nuniform float xScale;\nuniform float yScale;\nuniform float xTranslate;\nuniform float yTranslate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = vec4(position.x*xScale+xTranslate,position.y*yScale+yTranslate,position.z,1.0);\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                ShaderLoader.loadShader(21));
        this.brightness = brightness;
        this.contrast = contrast;
        this.exposure = exposure;
    }
}
