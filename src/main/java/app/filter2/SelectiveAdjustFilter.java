/*
 * Passes ShaderLoader fragment shader 48 a region (centre, radius and falloff), a similarity
 * factor, a preview mode, and brightness, contrast, exposure, saturation and hue adjustments. Each
 * setter keeps the raw value in a field and uploads it, some after scaling. onInit fetches the
 * eleven uniform locations. onInitialized then replays every stored raw value, so each upload
 * applies its scaling exactly once.
 */
package app.filter2;

import android.graphics.PointF;
import android.opengl.GLES20;

import app.model.ShaderLoader;

public class SelectiveAdjustFilter extends BaseBitmapFilter {
    private float aspectRatio = 1.0f;
    /**
     * The region defaults to radius 0.35, with a falloff of 0.15 around the centre point below.
     */
    private float excludeRadius = 0.35f;
    private float excludeFallOff = 0.15f;
    private float similarityFactor  =40.0f;
    private PointF ptCenter = new PointF(0.5f,0.5f);
    private float contrast = 1.0f;
    private float brightness = 0.0f;
    private float exposure = 0.0f;
    private float saturation = 1.0f;
    private float hue = 0.0f;
    /**
     * Preview mode is a float uniform rather than a boolean, so callers pass a number.
     */
    private float previewMode =0.0f;
    private int ptCenterHandle;
    private int excludeRadiusHandle;
    private int excludeFallOffHandle;
    private int aspectRatioHandle;
    private int similarityHandle;
    private int brightnessHandle;
    private int contrastHandle;
    private int exposureHandle;
    private int saturationHandle;
    private int hueHandle;
    private int previewModeHandle;

    public SelectiveAdjustFilter() {
        super(ShaderLoader.loadShader(48));
    }

    public void setPtCenter(PointF ptCenter) {
        this.ptCenter = ptCenter;
        setPoint(ptCenterHandle,ptCenter);
    }

    public void setExcludeFallOff(float excludeFallOff) {
        this.excludeFallOff = excludeFallOff;
        setFloat(excludeFallOffHandle,excludeFallOff);
    }

    public void setExcludeRadius(float excludeRadius) {
        this.excludeRadius = excludeRadius;
        setFloat(excludeRadiusHandle,excludeRadius);
    }

    public void setPreviewMode(float previewMode) {
        this.previewMode = previewMode;
        setFloat(previewModeHandle,previewMode);
    }

    public void setSimilarityFactor(float similarityFactor) {
        this.similarityFactor = similarityFactor;
        setFloat(similarityHandle,similarityFactor);
    }

    @Override
    public void onInit() {
        super.onInit();
        ptCenterHandle = GLES20.glGetUniformLocation(getProgram(),"ptCenter");
        excludeRadiusHandle = GLES20.glGetUniformLocation(getProgram(),"excludeRadius");
        // The uniform names differ from the field names here and for hue ("hueAdjust"), so
        // renaming either side must keep these strings matching the shader.
        excludeFallOffHandle = GLES20.glGetUniformLocation(getProgram(),"excludeFallOffFactor");
        aspectRatioHandle = GLES20.glGetUniformLocation(getProgram(),"aspectRatio");
        similarityHandle = GLES20.glGetUniformLocation(getProgram(),"similarityFactor");
        brightnessHandle = GLES20.glGetUniformLocation(getProgram(),"brightness");
        contrastHandle = GLES20.glGetUniformLocation(getProgram(),"contrast");
        exposureHandle = GLES20.glGetUniformLocation(getProgram(),"exposure");
        saturationHandle = GLES20.glGetUniformLocation(getProgram(),"saturation");
        hueHandle = GLES20.glGetUniformLocation(getProgram(),"hueAdjust");
        previewModeHandle = GLES20.glGetUniformLocation(getProgram(),"previewMode");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setAspectRatio(aspectRatio);
        setPtCenter(ptCenter);
        setExcludeRadius(excludeRadius);
        setExcludeFallOff(excludeFallOff);
        setSimilarityFactor(similarityFactor);
        setContrast(contrast);
        setBrightness(brightness);
        setExposure(exposure);
        setSaturation(saturation);
        setHue(hue);
        setPreviewMode(previewMode);
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        setFloat(aspectRatioHandle,aspectRatio);
    }

    /**
     * Raw values are stored and only the upload is scaled, so replays do not compound. For
     * example, brightness 1.0 sends 0.35.
     */
    public void setBrightness(float brightness) {
        this.brightness = brightness;
        setFloat(brightnessHandle,brightness*0.35f);

    }

    /**
     * (contrast-1)*1+1 equals contrast, so the value is sent unchanged: 1.5 sends 1.5.
     */
    public void setContrast(float contrast) {
        this.contrast = contrast;
        setFloat(contrastHandle,(contrast-1.f)*1.f+1.0f);
    }

    /**
     * Exposure is halved on upload, so 0.8 sends 0.4.
     */
    public void setExposure(float exposure) {
        this.exposure = exposure;
        setFloat(exposureHandle,exposure*0.5f);
    }

    /**
     * Converts degrees to radians: 90 sends about 1.5708, and 180 sends PI.
     */
    public void setHue(float hue) {
        this.hue = hue;
        setFloat(hueHandle,hue*(float) Math.PI/180.0f);
    }

    /**
     * Saturation is sent unscaled.
     */
    public void setSaturation(float saturation) {
        this.saturation = saturation;
        setFloat(saturationHandle,saturation);
    }
}
