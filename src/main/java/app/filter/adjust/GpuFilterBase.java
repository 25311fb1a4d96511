package app.filter.adjust;

import app.editor.tools.BaseEditor;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * A GL filter driven by an editor's settings that needs passes of its own (a blur, for example)
 * before its final draw: drawBlurred runs them and then draws.
 */
public abstract class GpuFilterBase extends GPUImageFilter {
    private BaseEditor settings;

    public GpuFilterBase(String vertexShader, String fragmentShader, BaseEditor settings) {
        super(vertexShader, fragmentShader);
        this.settings = settings;
    }

    public BaseEditor getSettings() {
        return settings;
    }

    public void setSettings(BaseEditor settings) {
        this.settings = settings;
    }

    public abstract void drawBlurred(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, int passCount, boolean flag);
}
