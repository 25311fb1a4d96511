/*
 * Sends levels settings as vec3 uniforms for two sets: the editor's alternate values go to the
 * gray-prefixed names and its main values to the rest. initLocations must run on the linked
 * program before any upload. Both apply and setParams go through setUniformValues, which uploads
 * only while the editor reports itself dirty.
 */
package app.export;

import android.opengl.GLES20;

import app.editor.tools.BaseEditor;
import app.editor.tools.LevelEditor;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class LevelsFilter extends ToneProcessor {

    private int grayLevelMinLocation;
    private int grayLevelMidLocation;
    private int grayLevelMaxLocation;
    private int grayMinOutputLocation;
    private int grayMaxOutputLocation;
    private int levelMinLocation;
    private int levelMidLocation;
    private int levelMaxLocation;
    private int minOutputLocation;
    private int maxOutputLocation;


    public LevelsFilter(GPUImageFilter filter, LevelEditor levelEditor){
        super(filter, levelEditor);
    }

    @Override
    public void release() {

    }

    @Override
    public void initLocations(int mProgram) {
        // Each of the ten names must match the shader exactly; one the program lacks yields -1.
        grayLevelMinLocation = GLES20.glGetUniformLocation(mProgram, "grayLevelMinimumL");
        grayLevelMidLocation = GLES20.glGetUniformLocation(mProgram, "grayLevelMiddleL");
        grayLevelMaxLocation = GLES20.glGetUniformLocation(mProgram, "grayLevelMaximumL");
        grayMinOutputLocation = GLES20.glGetUniformLocation(mProgram, "grayMinOutputL");
        grayMaxOutputLocation = GLES20.glGetUniformLocation(mProgram, "grayMaxOutputL");
        levelMinLocation = GLES20.glGetUniformLocation(mProgram, "levelMinimumL");
        levelMidLocation = GLES20.glGetUniformLocation(mProgram, "levelMiddleL");
        levelMaxLocation = GLES20.glGetUniformLocation(mProgram, "levelMaximumL");
        minOutputLocation = GLES20.glGetUniformLocation(mProgram, "minOutputL");
        maxOutputLocation = GLES20.glGetUniformLocation(mProgram, "maxOutputL");

    }

    @Override
    public void apply() {
        setUniformValues();
    }

    @Override
    public void setParams(BaseEditor params) {
        super.setParams(params);
        setUniformValues();


    }

    /**
     * Casts the stored params, so params that are not a LevelEditor fail here with
     * ClassCastException.
     */
    public LevelEditor getLevelEditor() {
        return (LevelEditor) super.getParams();
    }

    public void setUniformValues() {
        // When the editor is not dirty, nothing is sent and the uniforms keep what the program
        // last received. The editor is fetched again for each of the ten uploads.
        if (getLevelEditor().isDirty()) {
            filter.setFloatVec3(grayLevelMinLocation, getLevelEditor().getAltInputBlack());
            filter.setFloatVec3(grayLevelMidLocation, getLevelEditor().getAltInputWhite());
            filter.setFloatVec3(grayLevelMaxLocation, getLevelEditor().getAltGamma());
            filter.setFloatVec3(grayMinOutputLocation, getLevelEditor().getAltOutputBlack());
            filter.setFloatVec3(grayMaxOutputLocation, getLevelEditor().getAltOutputWhite());
            filter.setFloatVec3(levelMinLocation, getLevelEditor().getInputBlack());
            filter.setFloatVec3(levelMidLocation, getLevelEditor().getInputWhite());
            filter.setFloatVec3(levelMaxLocation, getLevelEditor().getGamma());
            filter.setFloatVec3(minOutputLocation, getLevelEditor().getOutputBlack());
            filter.setFloatVec3(maxOutputLocation, getLevelEditor().getOutputWhite());

        }

    }
}
