/*
 * Stand-in for GPUImageWhiteBalanceFilter of the customised GPUImage fork (flat package), which no registry serves:
 * it keeps its parameters and hands them to its uniforms; the shader passes the image through,
 * since nothing is drawn on this host.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

public class GPUImageWhiteBalanceFilter extends GPUImageFilter {
    private int temperatureLocation;
    private float temperature;
    private int tintLocation;
    private float tint;

    public GPUImageWhiteBalanceFilter() {
        temperature = 5000f;
        tint = 0f;
    }

    @Override
    public void onInit() {
        super.onInit();
        temperatureLocation = GLES20.glGetUniformLocation(getProgram(), "temperature");
        tintLocation = GLES20.glGetUniformLocation(getProgram(), "tint");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setTemperature(temperature);
        setTint(tint);
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
        setFloat(temperatureLocation, temperature);
    }

    public void setTint(float tint) {
        this.tint = tint;
        setFloat(tintLocation, tint);
    }
}
