/*
 * Uploads the HSL editor's hue, saturation and luminance arrays as float-array uniforms.
 * initLocations must run on the linked program first; after that, apply and setParams both resend
 * all three arrays.
 */
package app.export;

import android.opengl.GLES30;

import app.editor.tools.BaseEditor;
import app.editor.tools.HslEditor;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class HueSatLumFilter extends ToneProcessor {

    private int hsvLocation;
    private int satLocation;
    private int lumLocation;

    public HueSatLumFilter(GPUImageFilter filter, HslEditor hslEditor){
        super(filter, hslEditor);
    }

    /**
     * Reads the arrays from the editor on every call, so the uniforms follow its current contents.
     */
    private void setUniformArrays(){
        filter.setFloatArray(hsvLocation, getHslEditor().getHues());
        filter.setFloatArray(satLocation, getHslEditor().getSaturations());
        filter.setFloatArray(lumLocation, getHslEditor().getLuminances());
    }

    @Override
    public void release() {

    }

    @Override
    public void initLocations(int mProgram) {
        // A uniform name missing from the program yields -1.
        hsvLocation = GLES30.glGetUniformLocation(mProgram, "hsvArray");
        satLocation = GLES30.glGetUniformLocation(mProgram, "satArray");
        lumLocation = GLES30.glGetUniformLocation(mProgram, "lumArray");
    }

    @Override
    public void apply() {
        setUniformArrays();
    }

    @Override
    public void setParams(BaseEditor params) {
        super.setParams(params);
        setUniformArrays();
    }

    public HslEditor getHslEditor() {
        return (HslEditor) super.getParams();
    }
}
