package com.altarel.photo.filter.editor.customfilter.duomaskfilters;

import android.opengl.GLES20;

import app.model.ShaderLoader;

/**
 * The duo mask filter with the basic adjustments as well: exposure, brightness, contrast,
 * saturation, temperature and tint (white balance, 5000 neutral), and hue in degrees, applied
 * where the mask image (setMaskBitmap) is set.
 */
public class DuoMaskAdjustmentFilter extends GPUImageDuoMaskFilter {
    private static final String[] NAMES = {"exposure", "brightness", "contrast", "saturation",
            "temperature", "tint", "hue"};

    private final float[] values = {0f, 0f, 1f, 1f, 0f, 0f, 0f};
    private final int[] handles = new int[NAMES.length];

    public DuoMaskAdjustmentFilter() {
        super(ShaderLoader.loadShader(16), DuoMaskType.FOREGROUND);
    }

    @Override
    public void onInit() {
        super.onInit();
        for (int i = 0; i < NAMES.length; i++) {
            handles[i] = GLES20.glGetUniformLocation(getProgram(), NAMES[i]);
        }
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        for (int i = 0; i < NAMES.length; i++) {
            set(i, values[i]);
        }
    }

    private void set(int index, float value) {
        values[index] = value;
        setFloat(handles[index], value);
    }

    public void setExposure(float exposure) {
        set(0, exposure);
    }

    public void setBrightness(float brightness) {
        set(1, brightness);
    }

    public void setContrast(float contrast) {
        set(2, contrast);
    }

    public void setSaturation(float saturation) {
        set(3, saturation);
    }

    /** Kelvin, as GPUImageWhiteBalanceFilter takes it: below 5000 is cooler, above is warmer. */
    public void setTemperature(float temperature) {
        set(4, temperature < 5000 ? 0.0004f * (temperature - 5000f) : 0.00006f * (temperature - 5000f));
    }

    public void setTint(float tint) {
        set(5, tint / 100f);
    }

    /** Degrees; the shader takes radians. */
    public void setHue(float hue) {
        set(6, (float) Math.toRadians(hue % 360f));
    }

    /** Input black, gamma and white point with the output range, for every channel. */
    public void setMin(float min, float gamma, float max, float minOut, float maxOut) {
        setLevels(min, gamma, max, minOut, maxOut, true);
        setApplyLevels(true);
    }

    /** A new filter with the same settings, the adjustments included. */
    @Override
    public DuoMaskAdjustmentFilter clone() {
        DuoMaskAdjustmentFilter copy = new DuoMaskAdjustmentFilter();
        copyTo(copy);
        System.arraycopy(values, 0, copy.values, 0, values.length);
        return copy;
    }
}
