package app.export;

import app.editor.tools.BaseEditor;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * One adjustment stage of an export filter program: it finds its uniforms in the filter's program
 * (initLocations), takes its values from an editor (setParams) and uploads them (apply).
 */
public abstract class ToneProcessor {
    protected final GPUImageFilter filter;
    /** The editor the stage takes its values from. */
    public BaseEditor editor;

    public ToneProcessor(GPUImageFilter filter, BaseEditor params) {
        this.filter = filter;
        this.editor = params;
    }

    public abstract void initLocations(int program);

    public abstract void apply();

    public abstract void release();

    public void setParams(BaseEditor params) {
        this.editor = params;
    }

    public BaseEditor getParams() {
        return editor;
    }
}
