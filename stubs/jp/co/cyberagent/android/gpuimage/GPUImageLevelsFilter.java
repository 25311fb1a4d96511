/*
 * Stand-in for GPUImageLevelsFilter of the customised GPUImage fork (flat package), which no
 * registry serves: it keeps the per-channel input and output levels and hands them to its
 * uniforms; the shader passes the image through, since nothing is drawn on this host.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

public class GPUImageLevelsFilter extends GPUImageFilter {
    private int minLocation;
    private int midLocation;
    private int maxLocation;
    private int minOutputLocation;
    private int maxOutputLocation;
    private final float[] min = {0f, 0f, 0f};
    private final float[] mid = {1f, 1f, 1f};
    private final float[] max = {1f, 1f, 1f};
    private final float[] minOutput = {0f, 0f, 0f};
    private final float[] maxOutput = {1f, 1f, 1f};

    @Override
    public void onInit() {
        super.onInit();
        minLocation = GLES20.glGetUniformLocation(getProgram(), "levelMinimum");
        midLocation = GLES20.glGetUniformLocation(getProgram(), "levelMiddle");
        maxLocation = GLES20.glGetUniformLocation(getProgram(), "levelMaximum");
        minOutputLocation = GLES20.glGetUniformLocation(getProgram(), "minOutput");
        maxOutputLocation = GLES20.glGetUniformLocation(getProgram(), "maxOutput");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        updateUniforms();
    }

    /**
     * Each array is cloned before it is handed to setFloatVec3, so a queued upload keeps the
     * values of its own call; GPUImage passes the live arrays, so every pending upload there sees
     * the latest values.
     */
    private void updateUniforms() {
        setFloatVec3(minLocation, min.clone());
        setFloatVec3(midLocation, mid.clone());
        setFloatVec3(maxLocation, max.clone());
        setFloatVec3(minOutputLocation, minOutput.clone());
        setFloatVec3(maxOutputLocation, maxOutput.clone());
    }

    public void setMin(float min, float gamma, float max, float minOut, float maxOut) {
        for (int channel = 0; channel < 3; channel++) {
            set(channel, min, gamma, max, minOut, maxOut);
        }
        updateUniforms();
    }

    public void setMin(float min, float gamma, float max) {
        setMin(min, gamma, max, 0f, 1f);
    }

    public void setRedMin(float min, float gamma, float max, float minOut, float maxOut) {
        set(0, min, gamma, max, minOut, maxOut);
        updateUniforms();
    }

    public void setRedMin(float min, float gamma, float max) {
        setRedMin(min, gamma, max, 0f, 1f);
    }

    public void setGreenMin(float min, float gamma, float max, float minOut, float maxOut) {
        set(1, min, gamma, max, minOut, maxOut);
        updateUniforms();
    }

    public void setGreenMin(float min, float gamma, float max) {
        setGreenMin(min, gamma, max, 0f, 1f);
    }

    public void setBlueMin(float min, float gamma, float max, float minOut, float maxOut) {
        set(2, min, gamma, max, minOut, maxOut);
        updateUniforms();
    }

    public void setBlueMin(float min, float gamma, float max) {
        setBlueMin(min, gamma, max, 0f, 1f);
    }

    private void set(int channel, float min, float gamma, float max, float minOut, float maxOut) {
        this.min[channel] = min;
        this.mid[channel] = gamma;
        this.max[channel] = max;
        this.minOutput[channel] = minOut;
        this.maxOutput[channel] = maxOut;
    }
}
