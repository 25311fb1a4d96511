/*
 * Feeds a vintage look to ShaderLoader fragment shader 66 through five uniforms: wash, retro tint
 * colour and strength, scratch amount and leak amount. Each setter stores the raw value and
 * uploads it. onInit looks up the locations, and onInitialized replays the stored values so values
 * set early reach the program.
 */
package app.filter2;

import android.opengl.GLES20;

import app.model.ShaderLoader;

public class VintageFilter2 extends BaseBitmapFilter {
    private float washFactor=0.5f;
    private float retroStrength=0.5f;
    private float scratchFactor = 0.5f;
    private float leakFactor = 0.5f;
    /**
     * RGBA tint sent as a vec4, so any array given must hold at least four values. The array is
     * kept by reference, not copied.
     */
    private float[] retroColor = {1.0f,1.0f,1.0f,1.0f};
    private int washFactorHandle;
    private int retroColorHandle;
    private int retroStrengthHandle;
    private int scratchFactorHandle;
    private int leakFactorHandle;


    public VintageFilter2() {
        super(ShaderLoader.loadShader(66));
    }

    public void setLeakFactor(float leakFactor) {
        this.leakFactor = leakFactor;
        setFloat(leakFactorHandle,this.leakFactor);
    }

    public void setRetroColor(float[] retroColor) {
        this.retroColor = retroColor;
        setFloatVec4(retroColorHandle,this.retroColor);
    }

    public void setRetroStrength(float retroStrength) {
        this.retroStrength = retroStrength;
        setFloat(retroStrengthHandle,retroStrength);
    }



    public void setScratchFactor(float scratchFactor) {
        this.scratchFactor = scratchFactor;
        setFloat(scratchFactorHandle,scratchFactor);
    }

    /**
     * Only the upload is scaled: a wash of 0.5 sends 0.15, and the stored 0.5 is what
     * onInitialized re-sends.
     */
    public void setWashFactor(float washFactor) {
        this.washFactor = washFactor;
        setFloat(washFactorHandle,washFactor*0.3f);
    }

    @Override
    public void onInit() {
        super.onInit();
        washFactorHandle = GLES20.glGetUniformLocation(getProgram(),"washFactor");
        retroColorHandle = GLES20.glGetUniformLocation(getProgram(),"retroColor");
        retroStrengthHandle = GLES20.glGetUniformLocation(getProgram(),"retroStrength");
        scratchFactorHandle = GLES20.glGetUniformLocation(getProgram(),"scratchFactor");
        leakFactorHandle = GLES20.glGetUniformLocation(getProgram(),"leakFactor");
    }
    @Override
    public void onInitialized(){
        super.onInitialized();
        setWashFactor(washFactor);
        setRetroColor(retroColor);
        setRetroStrength(retroStrength);
        setScratchFactor(scratchFactor);
        setLeakFactor(leakFactor);
    }
}
