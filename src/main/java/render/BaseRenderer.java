package render;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

/**
 * Base of the renderers that compose a video export frame. The decoder surface asks it for one
 * external texture per decoded video (prepare, getTextureCount, getTextureId) and hands back the
 * SurfaceTextures it builds on them; after each latched frame, stop ends the frame by drawing it
 * (setup runs before the first one). Subclasses draw in drawFrame and give their output texture.
 */
public abstract class BaseRenderer {

    private int[] textureIds = new int[0];
    private SurfaceTexture[] surfaceTextures = new SurfaceTexture[0];
    private boolean isSetup;

    public abstract int getType();

    public abstract void setup();

    public abstract void drawFrame();

    public abstract int getOutputTexture(int textureId);

    public abstract void release();

    /** Number of decoded videos this renderer reads; one unless a subclass reads more. */
    public int getCount() {
        return 1;
    }

    public int getTextureCount() {
        return getCount();
    }

    /** Creates the external textures the decoders render into; on the GL thread. */
    public void prepare() {
        textureIds = new int[getTextureCount()];
        surfaceTextures = new SurfaceTexture[textureIds.length];
        GLES20.glGenTextures(textureIds.length, textureIds, 0);
        for (int id : textureIds) {
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, id);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        }
    }

    public int getTextureId(int index) {
        return textureIds[index];
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture, int index) {
        surfaceTextures[index] = surfaceTexture;
    }

    /** Ends the current frame by drawing it. */
    public void stop() {
        if (!isSetup) {
            setup();
            isSetup = true;
        }
        drawFrame();
    }

    /** Factor on the decoder's presentation time in microseconds times 1000; 1 keeps the source timing. */
    public long getTimestamp() {
        return 1;
    }

    /** Whether a frame is to be drawn for the first video; a still renderer always has one. */
    public boolean hasFrame() {
        return true;
    }

    /** Whether the renderer has drawn all it has; the transcoder loops its inputs until then. */
    public boolean isDone() {
        return false;
    }
}
