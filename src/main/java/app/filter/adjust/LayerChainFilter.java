/*
 * Draws the project's layers as one GL filter. onOutputSizeChanged makes two offscreen framebuffer
 * targets at the output size. Each draw runs every layer but the last into one of them,
 * alternating so that no layer samples the texture it is writing. The result then goes to the last
 * layer's drawToOutput. Listeners queued from any thread wait in a locked list and run on the GL
 * thread after each frame.
 */
package app.filter.adjust;

import android.opengl.GLES20;

import app.editor.LayerItem;
import app.lantania.export.OnSurfaceSizeChangedListener;

import com.altarel.photo.filter.editor.protools.project.Project;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.Rotation;
import jp.co.cyberagent.android.gpuimage.util.IFilterConfig;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

/**
 * The project's layers drawn as one filter: the input texture goes through each layer's renderer
 * in turn, ping-ponging between two offscreen targets at the output size, and the last layer draws
 * to the output. Tasks queued with queueSurfaceTask run on the GL thread after the next frame.
 */
public class LayerChainFilter extends GPUImageFilter {

    /** The full-screen quad, as a triangle strip. */
    public static final float[] CUBE = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};

    /** Reads the size the frames are drawn at, as onOutputSizeChanged last set it. */
    public class OutputSize {
        /**
         * As an inner class it reads the enclosing filter's current fields, so a later size change
         * shows through the same object.
         */
        public int getOutputWidth() {
            return mOutputWidth;
        }

        public int getOutputHeight() {
            return mOutputHeight;
        }
    }

    protected final Project project;
    protected final OutputSize outputSize = new OutputSize();
    /**
     * Both arrays stay null until the first onOutputSizeChanged and again after onDestroy; the
     * chain draws nothing while either is null.
     */
    protected int[] intermediateFramebuffers;
    protected int[] intermediateTextures;
    protected final FloatBuffer cubeBuffer;
    protected final FloatBuffer textureBuffer;
    /**
     * Same coordinates as textureBuffer but flipped vertically; only the last layer's draw uses
     * it.
     */
    protected final FloatBuffer flippedTextureBuffer;
    /**
     * Guarded by its own monitor, since queueSurfaceTask may run on another thread while onDraw
     * drains the list.
     */
    private final List<OnSurfaceSizeChangedListener> surfaceTasks = new ArrayList<>();

    public LayerChainFilter(Project project) {
        this.project = project;
        cubeBuffer = toBuffer(CUBE);
        textureBuffer = toBuffer(TextureRotationUtil.getRotation(Rotation.NORMAL, false, false));
        flippedTextureBuffer = toBuffer(TextureRotationUtil.getRotation(Rotation.NORMAL, false, true));
    }

    private static FloatBuffer toBuffer(float[] values) {
        // Four bytes per float, direct and in native order so GL can read it; the position goes
        // back to 0 so reads start at the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        // Super runs first so mOutputWidth and mOutputHeight hold the new size before the targets
        // are made from them.
        super.onOutputSizeChanged(width, height);
        onInitFramebuffer();
    }

    /** Makes the two intermediate targets at the output size, replacing any earlier ones. */
    public void onInitFramebuffer() {
        releaseFramebuffers();
        intermediateFramebuffers = new int[2];
        intermediateTextures = new int[2];
        createTargets(intermediateFramebuffers, intermediateTextures, mOutputWidth, mOutputHeight);
    }

    /** Fills the arrays with framebuffers, each drawing into its own RGBA texture of this size. */
    static void createTargets(int[] framebuffers, int[] textures, int width, int height) {
        // Each framebuffers[i] gets textures[i] as its colour attachment, so textures needs at
        // least as many entries as framebuffers; the null pixel pointer only reserves storage.
        GLES20.glGenFramebuffers(framebuffers.length, framebuffers, 0);
        GLES20.glGenTextures(textures.length, textures, 0);
        for (int i = 0; i < framebuffers.length; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            // Linear sampling with edge clamping, so a pass reading near the border gets no pixels
            // from the opposite edge.
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textures[i], 0);
        }
        // Unbinds both so that later drawing goes to the default framebuffer instead of the last
        // target made.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    private void releaseFramebuffers() {
        if (intermediateTextures != null) {
            GLES20.glDeleteTextures(intermediateTextures.length, intermediateTextures, 0);
            // Nulling makes a second call do nothing and tells onDraw that the targets are gone.
            intermediateTextures = null;
        }
        if (intermediateFramebuffers != null) {
            GLES20.glDeleteFramebuffers(intermediateFramebuffers.length, intermediateFramebuffers, 0);
            intermediateFramebuffers = null;
        }
    }

    /** Runs the listener on the GL thread once the next frame is drawn, with the output size. */
    public void queueSurfaceTask(OnSurfaceSizeChangedListener listener) {
        synchronized (surfaceTasks) {
            surfaceTasks.add(listener);
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        onDraw(textureId, cubeBuffer, textureBuffer, 0f, 0f, 0f, 0f, 0f, 0f, false);
        List<OnSurfaceSizeChangedListener> tasks;
        synchronized (surfaceTasks) {
            // The list is copied and cleared under the lock and the tasks run outside it. A task
            // may therefore queue another without changing the list being walked, and the new task
            // runs after the following frame.
            tasks = new ArrayList<>(surfaceTasks);
            surfaceTasks.clear();
        }
        // Runs even when the chain's draw returned early for missing targets; the current EGL
        // context's GL is fetched only when tasks are waiting.
        if (!tasks.isEmpty()) {
            GL10 gl = (GL10) ((EGL10) EGLContext.getEGL()).eglGetCurrentContext().getGL();
            for (OnSurfaceSizeChangedListener task : tasks) {
                task.onSurfaceSizeChanged(gl, mOutputWidth, mOutputHeight);
            }
        }
    }

    /**
     * Draws the layer chain from textureId. The eraser and brush arguments are for subclasses that
     * draw an overlay; the chain itself does not read them.
     */
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, float eraserAlpha, float outerRadius, float innerRadius, float centerX, float centerY, float rotateScaleAlpha, Boolean isEraseMode) {
        // This filter's pending runOnDraw work runs before the readiness check, so missing targets
        // do not hold it back.
        runPendingOnDrawTasks();
        if (!isInitialized() || intermediateFramebuffers == null || intermediateTextures == null) {
            return;
        }
        List<LayerItem> layers = project.getLayerManager().getLayers();
        int texture = textureId;
        boolean flipped = false;
        int bufferIndex = 0;
        // Every layer but the last goes offscreen. With three layers, layer 0 writes target 0,
        // layer 1 reads texture 0 and writes target 1, and the last layer reads texture 1. flipped
        // tracks whether the count of passes so far is odd.
        for (int i = 0; i < layers.size() - 1; i++) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, intermediateFramebuffers[bufferIndex]);
            GLES20.glClearColor(IFilterConfig.getConfig().getRendererColor(0), IFilterConfig.getConfig().getRendererColor(1), IFilterConfig.getConfig().getRendererColor(2), 1.0f);
            layers.get(i).renderer.onDraw(texture, this.cubeBuffer, this.textureBuffer);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            texture = intermediateTextures[bufferIndex];
            flipped = !flipped;
            // A layer's extra passes draw into that layer's own targets, so texture then points
            // there; bufferIndex still alternates.
            if (layers.get(i).renderer.hasExtraPass()) {
                texture = layers.get(i).renderer.drawExtraPass(texture, this.cubeBuffer, this.textureBuffer, flipped);
                flipped = !flipped;
            }
            bufferIndex = bufferIndex == 0 ? 1 : 0;
        }
        // The last layer samples with the flipped coordinates. It draws into whatever framebuffer
        // is bound at this point, which is the default one (0) whenever an earlier layer ran
        // offscreen.
        layers.get(layers.size() - 1).renderer.drawToOutput(texture, this.cubeBuffer, flippedTextureBuffer, layers.size() - 1);
    }

    @Override
    public void onDestroy() {
        releaseFramebuffers();
        super.onDestroy();
    }
}
