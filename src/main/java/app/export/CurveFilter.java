/*
 * Turns an editor's tone curves into a 256x1 RGBA lookup texture on texture unit 7 for a GPUImage
 * filter. initLocations creates the texture. apply and setParams rebuild the table from
 * getCurveData and queue the upload with runOnDraw, so the GL calls run on the render thread.
 * release binds the texture to unit 7 and points the sampler uniform at that unit. Each queued
 * upload binds textureIds[0], so createCurveTexture has to run before the first upload executes.
 */
package app.export;

import android.opengl.GLES20;

import app.editor.tools.BaseEditor;

import java.nio.ByteBuffer;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public abstract class CurveFilter extends ToneProcessor {
    /**
     * Sampler uniform location that release points at texture unit 7.
     */
    protected int textureLocation;
    /**
     * Holds the one generated texture name; -1 means createCurveTexture has not run yet, and
     * release skips its work in that case.
     */
    protected int[] textureIds = {-1};

    public CurveFilter(GPUImageFilter filter, BaseEditor p) {
        super(filter, p);
    }

    /**
     * Each queued run rebuilds and re-uploads the whole table, so repeated parameter changes
     * replace the texture contents rather than adding to them.
     */
    private void uploadCurves(final app.editor.tools.CurveFilter ptoCurve) {
        filter.runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glActiveTexture(getActiveTextureUnit());
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
                // Entries 0..255 of every curve are read, so each list needs at least 256 entries;
                // if any is shorter nothing is uploaded and the texture keeps its previous
                // contents.
                if (ptoCurve.getRedCurve().size() >= 256 && ptoCurve.getGreenCurve().size() >= 256 && ptoCurve.getBlueCurve().size() >= 256 && ptoCurve.getMasterCurve().size() >= 256) {
                    // 256x1 RGBA lookup texture: one texel per input level, alpha fixed at 255
                    byte[] curveValues = new byte[1024];
                    for (int i = 0; i < 256; i++) {
                        int texIndex = i * 4;
                        // The output level is the input level plus the channel offset plus the
                        // master offset, clamped to 0..255. At i=100 with red +20 and master -5
                        // the red texel is 115; at i=250 with a total offset of +10 it clamps to
                        // 255.
                        curveValues[texIndex] = (byte) (((int) Math.min(Math.max(((float) i) + ptoCurve.getRedCurve().get(i).floatValue() + ptoCurve.getMasterCurve().get(i).floatValue(), 0.0f), 255.0f)) & 255);
                        curveValues[texIndex + 1] = (byte) (((int) Math.min(Math.max(((float) i) + ptoCurve.getGreenCurve().get(i).floatValue() + ptoCurve.getMasterCurve().get(i).floatValue(), 0.0f), 255.0f)) & 255);
                        curveValues[texIndex + 2] = (byte) (((int) Math.min(Math.max(((float) i) + ptoCurve.getBlueCurve().get(i).floatValue() + ptoCurve.getMasterCurve().get(i).floatValue(), 0.0f), 255.0f)) & 255);
                        curveValues[texIndex + 3] = -1;
                    }
                    // Width 256 and height 1 match the 1024-byte array at 4 bytes per texel.
                    GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, 256, 1, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(curveValues));
                }
            }
        });
    }

    private void updateCurves() {
        uploadCurves(getCurveData());
    }

    @Override
    public void release() {
        // Binds the texture to unit 7 and sets the sampler to index 7; skipped while no texture
        // name has been generated.
        if (this.textureIds[0] != -1) {
            GLES20.glActiveTexture(getActiveTextureUnit());
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds[0]);
            GLES20.glUniform1i(this.textureLocation, getTextureIndex());
        }
    }

    @Override
    public void initLocations(int programId) {
        createCurveTexture();
    }

    @Override
    public void apply() {
        updateCurves();
    }

    @Override
    public void setParams(BaseEditor p) {
        super.setParams(p);
        updateCurves();
    }

    /**
     * Linear filtering lets the shader sample between the 256 levels, and clamp-to-edge keeps
     * coordinates at 0 and 1 from wrapping to the opposite end of the table.
     */
    public void createCurveTexture() {
        GLES20.glActiveTexture(getActiveTextureUnit());
        GLES20.glGenTextures(1, this.textureIds, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    /**
     * The cast throws ClassCastException if setParams was given a BaseEditor that is not an
     * app.editor.tools.CurveFilter.
     */
    public app.editor.tools.CurveFilter getCurveData() {
        return (app.editor.tools.CurveFilter) super.getParams();
    }

    /**
     * Must stay in step with getActiveTextureUnit: index 7 names the unit GL_TEXTURE7.
     */
    public int getTextureIndex() {
        return 7;
    }

    public int getActiveTextureUnit() {
        return GLES20.GL_TEXTURE7;
    }
}
