/*
 * Turns an adjustment editor's values into shader uniforms. Scalar tone values are scaled and sent
 * one at a time, while hue and saturation are folded into one 4x4 color matrix. initLocations must
 * run on the linked program first, because every setter writes to a location it stores. apply()
 * goes through setParams, which sends the level vectors and then runs applyParams. applyParams
 * resets workMatrix, rotates hue and multiplies in saturation, and each matrix step transposes
 * workMatrix into flatMatrix and uploads it. applyIntensityAndMatrix then re-sends intensity and
 * the last uploaded matrix.
 */
package app.export;

import android.opengl.GLES20;

import app.editor.tools.BaseEditor;

import java.lang.reflect.Array;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Sets tone uniforms from an app.editor.tools.AdjustmentFilter and builds a 4x4 color matrix in workMatrix. A color
 * is a row vector [r, g, b, 1] times the matrix, with constants in row 3.
 */
public class AdjustmentFilter extends ToneProcessor {
    /**
     * Source of identity values that resetColorMatrix copies into workMatrix element by element.
     */
    private float[][] identityMatrix;
    /**
     * Accumulated row-vector color matrix. Hue and saturation steps multiply into it in place, so
     * it holds their composition until resetColorMatrix restores identity.
     */
    private float[][] workMatrix;

    /**
     * Each location stays 0 until initLocations fills it; a uniform name the program lacks yields
     * -1.
     */
    private int exposureLocation;
    private int contrastLocation;
    private int temperatureLocation;
    private int tintLocation;
    private int highlightsLocation;
    private int shadowsLocation;
    private int brightnessLocation;
    private int colorMatrixLocation;
    private int intensityLocation;
    private int levelMinLocation;
    private int levelMidLocation;
    private int levelMaxLocation;
    private int minOutputLocation;
    private int maxOutputLocation;

    /**
     * Scratch output of computeWhitePoint, which buildHueMatrix reads back right after the call.
     */
    private float whiteX;
    private float whiteY;
    private float whiteZ;
    /**
     * The matrix that applyIntensityAndMatrix re-sends. It starts as identity, but setColorMatrix
     * replaces it with whatever array it receives, so after any matrix update it is the flatMatrix
     * array itself.
     */
    private float[] defaultMatrixFlat;
    /**
     * Reused 16-float upload buffer that updateFlatMatrix overwrites on every call.
     */
    private float[] flatMatrix;

    /**
     * Records the last values passed to setHue and setSaturation; the matrix is built from the
     * argument, not re-read from these fields.
     */
    protected float hue = 0f;
    protected float saturation = 1f;
    /**
     * Last intensity value sent. applyIntensityAndMatrix re-sends it, so it stays 1 until
     * setIntensity is called.
     */
    private float intensity = 1f;

    public AdjustmentFilter(GPUImageFilter filter, app.editor.tools.AdjustmentFilter adjustmentEditor) {
        super(filter, adjustmentEditor);
        this.identityMatrix = new float[][] { {1.0f, 0.0f, 0.0f, 0.0f}, {0.0f, 1.0f, 0.0f, 0.0f}, {0.0f, 0.0f, 1.0f, 0.0f}, {0.0f, 0.0f, 0.0f, 1.0f} };
        this.workMatrix = new float[][] { {1.0f, 0.0f, 0.0f, 0.0f}, {0.0f, 1.0f, 0.0f, 0.0f}, {0.0f, 0.0f, 1.0f, 0.0f}, {0.0f, 0.0f, 0.0f, 1.0f} };
        this.defaultMatrixFlat = new float[] { 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f };
        this.flatMatrix = new float[16];
    }

    /**
     * Order matters here: resetAndSetHue restores identity before rotating hue, and setSaturation
     * then multiplies onto that result. If saturation came first, the reset would discard it. Each
     * of the two steps uploads the matrix.
     */
    private void applyParams(app.editor.tools.AdjustmentFilter adjustmentEditor){
        setBrightness(adjustmentEditor.getBrightness());
        setExposure(adjustmentEditor.getExposure());
        setContrast(adjustmentEditor.getContrast());
        setTemperature(adjustmentEditor.getTemperature());
        setTint(adjustmentEditor.getTint());
        resetAndSetHue(adjustmentEditor.getHue());
        setSaturation(adjustmentEditor.getSaturation());
        setShadows(adjustmentEditor.updateShadow());
        setHighlights(adjustmentEditor.getHighlight());
    }

    /**
     * Looks up every uniform this class writes. Call it with the linked program before any setter
     * runs, or the values go to location 0.
     */
    @Override
    public void initLocations(int mProgram) {
        exposureLocation = GLES20.glGetUniformLocation(mProgram, "exposure");
        brightnessLocation = GLES20.glGetUniformLocation(mProgram, "brightness");
        contrastLocation = GLES20.glGetUniformLocation(mProgram, "contrast");
        temperatureLocation = GLES20.glGetUniformLocation(mProgram, "temperature");
        tintLocation = GLES20.glGetUniformLocation(mProgram, "tint");
        highlightsLocation = GLES20.glGetUniformLocation(mProgram, "highlights");
        shadowsLocation = GLES20.glGetUniformLocation(mProgram, "shadows");
        colorMatrixLocation = GLES20.glGetUniformLocation(mProgram, "colorMatrix");
        intensityLocation = GLES20.glGetUniformLocation(mProgram, "intensity");
        levelMinLocation = GLES20.glGetUniformLocation(mProgram, "levelMinimum");
        levelMidLocation = GLES20.glGetUniformLocation(mProgram, "levelMiddle");
        levelMaxLocation = GLES20.glGetUniformLocation(mProgram, "levelMaximum");
        minOutputLocation = GLES20.glGetUniformLocation(mProgram, "minOutput");
        maxOutputLocation = GLES20.glGetUniformLocation(mProgram, "maxOutput");
    }

    /**
     * Multiplies the row vector [whiteR, whiteG, whiteB, 1] by colorMatrix. Each output is one
     * column's dot product, and row 3 adds that column's constant term.
     */
    private void computeWhitePoint(float[][] colorMatrix, float whiteR, float whiteG, float whiteB) {
        this.whiteX = (colorMatrix[0][0] * whiteR) + (colorMatrix[1][0] * whiteG) + (colorMatrix[2][0] * whiteB) + colorMatrix[3][0];
        this.whiteY = (colorMatrix[0][1] * whiteR) + (colorMatrix[1][1] * whiteG) + (colorMatrix[2][1] * whiteB) + colorMatrix[3][1];
        this.whiteZ = (whiteR * colorMatrix[0][2]) + (whiteG * colorMatrix[1][2]) + (whiteB * colorMatrix[2][2]) + colorMatrix[3][2];
    }

    /**
     * Appends a rotation about the red axis. multiplyMatrices(rot, m, m) yields m times rot, so
     * with row vectors the new rotation acts after whatever m already holds. The caller passes
     * sine and cosine, not an angle.
     */
    private void rotateAroundX(float[][] rotateMatrix, float s, float c) {
        float[][] rotMatrix = (float[][]) Array.newInstance(Float.TYPE, new int[]{4, 4});
        rotMatrix[0][0] = 1.0f;
        rotMatrix[0][1] = 0.0f;
        rotMatrix[0][2] = 0.0f;
        rotMatrix[0][3] = 0.0f;
        rotMatrix[1][0] = 0.0f;
        rotMatrix[1][1] = c;
        rotMatrix[1][2] = s;
        rotMatrix[1][3] = 0.0f;
        rotMatrix[2][0] = 0.0f;
        rotMatrix[2][1] = -s;
        rotMatrix[2][2] = c;
        rotMatrix[2][3] = 0.0f;
        rotMatrix[3][0] = 0.0f;
        rotMatrix[3][1] = 0.0f;
        rotMatrix[3][2] = 0.0f;
        rotMatrix[3][3] = 1.0f;
        multiplyMatrices(rotMatrix, rotateMatrix, rotateMatrix);
    }

    private void rotateAroundY(float[][] rotateMatrix, float s, float c) {
        float[][] rotMatrix = (float[][]) Array.newInstance(Float.TYPE, new int[]{4, 4});
        rotMatrix[0][0] = c;
        rotMatrix[0][1] = 0.0f;
        rotMatrix[0][2] = -s;
        rotMatrix[0][3] = 0.0f;
        rotMatrix[1][0] = 0.0f;
        rotMatrix[1][1] = 1.0f;
        rotMatrix[1][2] = 0.0f;
        rotMatrix[1][3] = 0.0f;
        rotMatrix[2][0] = s;
        rotMatrix[2][1] = 0.0f;
        rotMatrix[2][2] = c;
        rotMatrix[2][3] = 0.0f;
        rotMatrix[3][0] = 0.0f;
        rotMatrix[3][1] = 0.0f;
        rotMatrix[3][2] = 0.0f;
        rotMatrix[3][3] = 1.0f;
        multiplyMatrices(rotMatrix, rotateMatrix, rotateMatrix);
    }

    /**
     * Rotation about the blue axis, appended after the existing transform. At s=1, c=0 the row
     * [1,0,0,1] becomes [0,1,0,1].
     */
    private void rotateAroundZ(float[][] rotateMatrix, float s, float c) {
        float[][] rotMatrix = (float[][]) Array.newInstance(Float.TYPE, new int[]{4, 4});
        rotMatrix[0][0] = c;
        rotMatrix[0][1] = s;
        rotMatrix[0][2] = 0.0f;
        rotMatrix[0][3] = 0.0f;
        rotMatrix[1][0] = -s;
        rotMatrix[1][1] = c;
        rotMatrix[1][2] = 0.0f;
        rotMatrix[1][3] = 0.0f;
        rotMatrix[2][0] = 0.0f;
        rotMatrix[2][1] = 0.0f;
        rotMatrix[2][2] = 1.0f;
        rotMatrix[2][3] = 0.0f;
        rotMatrix[3][0] = 0.0f;
        rotMatrix[3][1] = 0.0f;
        rotMatrix[3][2] = 0.0f;
        rotMatrix[3][3] = 1.0f;
        multiplyMatrices(rotMatrix, rotateMatrix, rotateMatrix);
    }

    /**
     * Shears rather than moves: for input [x, y, z, 1] the output z becomes z + r·x + g·y, while x
     * and y pass through unchanged.
     */
    private void translateMatrix(float[][] translateMatrix, float r, float g) {
        float[][] transMatrix = (float[][]) Array.newInstance(Float.TYPE, new int[]{4, 4});
        transMatrix[0][0] = 1.0f;
        transMatrix[0][1] = 0.0f;
        transMatrix[0][2] = r;
        transMatrix[0][3] = 0.0f;
        transMatrix[1][0] = 0.0f;
        transMatrix[1][1] = 1.0f;
        transMatrix[1][2] = g;
        transMatrix[1][3] = 0.0f;
        transMatrix[2][0] = 0.0f;
        transMatrix[2][1] = 0.0f;
        transMatrix[2][2] = 1.0f;
        transMatrix[2][3] = 0.0f;
        transMatrix[3][0] = 0.0f;
        transMatrix[3][1] = 0.0f;
        transMatrix[3][2] = 0.0f;
        transMatrix[3][3] = 1.0f;
        multiplyMatrices(transMatrix, translateMatrix, translateMatrix);
    }

    // Hue rotation around the gray axis, keeping luminance constant.
    private void buildHueMatrix(float[][] matrix, float value) {
        // The whole hue transform is built in this local matrix and multiplied into the target
        // only once, at the end.
        float[][] hueMatrix = new float[][]{{1.0f, 0.0f, 0.0f, 0.0f}, {0.0f, 1.0f, 0.0f, 0.0f}, {0.0f, 0.0f, 1.0f, 0.0f}, {0.0f, 0.0f, 0.0f, 1.0f}};
        // A 45-degree turn about red, then a turn about green with sin -1/sqrt(3) and cos
        // sqrt(2)/sqrt(3), carries the gray diagonal (1,1,1) onto the blue axis. A later turn
        // about blue therefore turns hue around gray.
        float invSqrt2 = 1.0f / ((float) Math.sqrt(2.0d));
        rotateAroundX(hueMatrix, invSqrt2, invSqrt2);
        float sqrt3 = (float) Math.sqrt(3.0d);
        float ySin = -1.0f / sqrt3;
        float yCos = (float) Math.sqrt(2.0d) / sqrt3;
        rotateAroundY(hueMatrix, ySin, yCos);
        // Pushing the luminance weights through both rotations gives whiteX/Y/Z. Dividing by
        // whiteZ yields the shear factors x and y, which are applied on both sides of the
        // blue-axis rotation.
        computeWhitePoint(hueMatrix, 0.3f, 0.59f, 0.11f);
        float x = this.whiteX / this.whiteZ;
        float y = this.whiteY / this.whiteZ;
        translateMatrix(hueMatrix, x, y);
        // value is in degrees: 90 gives sin 1 and cos 0, and 180 gives sin 0 and cos -1.
        double radians = value * 3.141592653589793d / 180.0d;
        rotateAroundZ(hueMatrix, (float) Math.sin(radians), (float) Math.cos(radians));
        // The inverse shear and the two inverse rotations undo the opening steps in reverse order,
        // so only the turn around gray remains.
        translateMatrix(hueMatrix, -x, -y);
        rotateAroundY(hueMatrix, -ySin, yCos);
        rotateAroundX(hueMatrix, -invSqrt2, invSqrt2);
        multiplyMatrices(hueMatrix, matrix, matrix);
    }

    /**
     * Computes matrixB times matrixA (a row of B dotted with a column of A) into a temporary
     * first. This lets matrixOut be the same array as either input without reading half-written
     * values.
     */
    private void multiplyMatrices(float[][] matrixA, float[][] matrixB, float[][] matrixOut) {
        float[][] tempMatrix = (float[][]) Array.newInstance(Float.TYPE, new int[]{4, 4});
        int row = 0;
        while (row < 4) {
            for (int col = 0; col < 4; col++) {
                tempMatrix[row][col] = (matrixB[row][0] * matrixA[0][col]) + (matrixB[row][1] * matrixA[1][col]) + (matrixB[row][2] * matrixA[2][col]) + (matrixB[row][3] * matrixA[3][col]);
            }
            row++;
        }
        for (row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                matrixOut[row][col] = tempMatrix[row][col];
            }
        }
    }

    /**
     * Builds a saturation matrix and appends it. At saturation 1 the weights vanish and the matrix
     * is identity. At 0, every output channel is 0.3r + 0.59g + 0.11b. At 0.5, the red diagonal is
     * 0.15 + 0.5 = 0.65 and its off-diagonals are 0.15.
     */
    private void applySaturation(float[][] saturationMatrix, float saturation) {
        float lumR;
        float lumG;
        float lumB;
        float[][] sMatrix = (float[][]) Array.newInstance(Float.TYPE, new int[]{4, 4});
        float oneMinusSatur = 1 - saturation;
        lumR = .3f * oneMinusSatur;
        lumG = .59f * oneMinusSatur;
        lumB = oneMinusSatur * .11f;

        sMatrix[0][0] = lumR + saturation;
        sMatrix[0][1] = lumR;
        sMatrix[0][2] = lumR;
        sMatrix[0][3] = 0.0f;
        sMatrix[1][0] = lumG;
        sMatrix[1][1] = lumG + saturation;
        sMatrix[1][2] = lumG;
        sMatrix[1][3] = 0.0f;
        sMatrix[2][0] = lumB;
        sMatrix[2][1] = lumB;
        sMatrix[2][2] = saturation + lumB;
        sMatrix[2][3] = 0.0f;
        sMatrix[3][0] = 0.0f;
        sMatrix[3][1] = 0.0f;
        sMatrix[3][2] = 0.0f;
        sMatrix[3][3] = 1.0f;
        multiplyMatrices(sMatrix, saturationMatrix, saturationMatrix);
    }

    /**
     * Scaled before upload: an editor value of 1 is sent as 0.75.
     */
    private void setBrightness(float brightness) {
        filter.setFloat(brightnessLocation, brightness*.75f);
    }

    /**
     * Maps contrast around 0.5: 0 sends 0.5, 1 sends 1.0 and -1 sends 0.
     */
    private void setContrast(float contrast) {
        filter.setFloat(contrastLocation, (contrast * .5f) + .5f);
    }

    /**
     * Sent at 1.5 times the editor value, so 2 becomes 3.
     */
    private void setExposure(float exposure) {
        filter.setFloat(exposureLocation, exposure * 1.5f);
    }

    private void setHighlights(float highlights) {
        filter.setFloat(highlightsLocation, highlights);
    }

    private void setShadows(float shadows) {
        filter.setFloat(shadowsLocation, shadows);
    }


    /**
     * Piecewise around 5000: each unit below it counts 0.0008 and each unit above it 0.00008. So
     * 4000 sends -0.8, 5000 sends 0 and 6000 sends 0.08.
     */
    private void setTemperature(float temperature) {
        float temperatureV = (float) ((temperature - 5000.0) * (temperature < 5000.0f ? 0.0008 : 0.00008));
        filter.setFloat(temperatureLocation, temperatureV);
    }

    /**
     * Divides by 100, so 50 is sent as 0.5.
     */
    private void setTint(float tint) {
        filter.setFloat(tintLocation, (float)(tint / 100.0));
    }

    /**
     * After any matrix step, defaultMatrixFlat is the flatMatrix array, so this repeats the last
     * matrix upload rather than sending identity.
     */
    public void applyIntensityAndMatrix() {
        setIntensity(intensity);
        setColorMatrix(defaultMatrixFlat);
    }

    @Override
    public void release() {

    }

    @Override
    public void apply() {
        // setParams builds and uploads the matrix from the editor; the next call repeats that
        // matrix together with the stored intensity.
        setParams(getAdjustmentEditor());
        applyIntensityAndMatrix();
    }

    @Override
    public void setParams(BaseEditor editor){
        super.setParams(editor);
        // These five vec3 uniforms go out before the scalar and matrix values sent by applyParams.
        filter.setFloatVec3(levelMinLocation, getAdjustmentEditor().getLifts());
        filter.setFloatVec3(levelMidLocation, getAdjustmentEditor().getGains());
        filter.setFloatVec3(levelMaxLocation, getAdjustmentEditor().getGammaValues());
        filter.setFloatVec3(minOutputLocation, getAdjustmentEditor().getOffsetValues());
        filter.setFloatVec3(maxOutputLocation, getAdjustmentEditor().getPowerValues());
        applyParams(getAdjustmentEditor());
    }

    /**
     * Multiplies onto the current workMatrix without resetting it, so two calls with 0.5 compose
     * to an effective 0.25.
     */
    public void setSaturation(float value) {
        this.saturation = value;
        applySaturation(workMatrix, value);
        updateFlatMatrix();
    }

    public app.editor.tools.AdjustmentFilter getAdjustmentEditor() {
        return (app.editor.tools.AdjustmentFilter) super.getParams();
    }

    /**
     * Copies values rather than the array reference, so later in-place multiplies never touch
     * identityMatrix; the identity is then uploaded.
     */
    public void resetColorMatrix() {
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                workMatrix[r][c] = identityMatrix[r][c];
            }
        }
        updateFlatMatrix();
    }

    /**
     * Rotates the current workMatrix, so calls without a reset add up: 30 followed by 40 acts as
     * 70 degrees.
     */
    public void setHue(float value) {
        this.hue = value;
        buildHueMatrix(workMatrix, value);
        updateFlatMatrix();
    }

    /**
     * Keeps the given array as the matrix that applyIntensityAndMatrix re-sends later, then
     * uploads it.
     */
    public void setColorMatrix(float[] matrix) {
        defaultMatrixFlat = matrix;
        filter.setUniformMatrix4f(colorMatrixLocation, matrix);
    }

    public void resetAndSetHue(float value) {
        resetColorMatrix();
        setHue(value);
    }

    public void setIntensity(float value) {
        intensity = value;
        filter.setFloat(intensityLocation, value);
    }

    /**
     * The reset also discards any hue rotation held in workMatrix, leaving only saturation.
     */
    public void resetAndSetSaturation(float value) {
        resetColorMatrix();
        setSaturation(value);
    }

    // Transposes the work matrix into the flat uniform array.
    public void updateFlatMatrix() {
        // flat[1] takes workMatrix[1][0], so the first four floats are column 0 of workMatrix.
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                flatMatrix[(row * 4) + col] = workMatrix[col][row];
            }
        }
        setColorMatrix(flatMatrix);
    }


}
