/*
 * Brightness adjustment driven by one float uniform, with its fragment shader taken from
 * ShaderLoader entry 28.
 */
package app.filter2;

import android.opengl.GLES20;

import app.model.ShaderLoader;

public class BrightnessFilter extends BaseBitmapFilter {
    private  int brightnessHandle;
    private float brightness = 1.0f;
    public BrightnessFilter() {
        super(ShaderLoader.loadShader(28));
    }

    @Override
    public void onInit() {
        super.onInit();
        brightnessHandle = GLES20.glGetUniformLocation(getProgram(),"brightness");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setBrightness(brightness);
    }

    /**
     * Only half the stored value is uploaded, so 1.0 becomes 0.5. onInitialized replays the stored
     * field once the handle exists.
     */
    public void setBrightness(float brightness) {
        this.brightness = brightness;
        setFloat(brightnessHandle,brightness*0.5f);
    }
}
