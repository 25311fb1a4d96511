package photo.filter.gpu;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import app.lantania.export.OnSurfaceSizeChangedListener;
import filter.PortraitFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

/**
 * Base of the portrait editors' GPU filters. It keeps the portrait filter whose settings the
 * subclasses send in updateUniforms, the project size, and the mask bitmap (the editor's original
 * bitmap), which it binds as maskImageTexture on texture unit 3 before each draw. A plain
 * BaseFilter draws its input unchanged.
 */
public class BaseFilter extends GPUImageFilter {

    private final PortraitFilter filterConfig;
    private final List<OnSurfaceSizeChangedListener> surfaceSizeListeners = new ArrayList<>();
    private Bitmap sourceBitmap;
    private int sourceTexture = OpenGlUtils.NO_TEXTURE;
    private int sourceTextureLocation = -1;
    protected int width;
    protected int height;

    public BaseFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER, null);
    }

    public BaseFilter(String vertexShader, String fragmentShader, PortraitFilter filterConfig) {
        super(vertexShader, fragmentShader);
        this.filterConfig = filterConfig;
    }

    public PortraitFilter getFilterConfig() {
        return filterConfig;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The texture is (re)loaded on the GL thread at the next draw. */
    public void setSourceBitmap(final Bitmap bitmap) {
        sourceBitmap = bitmap;
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                sourceTexture = OpenGlUtils.loadTexture(bitmap, sourceTexture, false);
            }
        });
    }

    public void setOriginalBitmap(Bitmap bitmap) {
        setSourceBitmap(bitmap);
    }

    @Override
    public void onInit() {
        super.onInit();
        sourceTextureLocation = GLES20.glGetUniformLocation(getProgram(), "maskImageTexture");
    }

    /** Sends the filter settings to the shader; subclasses add theirs. */
    public void updateUniforms() {
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        if (sourceTexture != OpenGlUtils.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, sourceTexture);
            GLES20.glUniform1i(sourceTextureLocation, 3);
        }
    }

    /** The listener runs once, on the GL thread after the next draw, with the output size. */
    public void addSurfaceSizeListener(OnSurfaceSizeChangedListener listener) {
        synchronized (surfaceSizeListeners) {
            surfaceSizeListeners.add(listener);
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
        List<OnSurfaceSizeChangedListener> listeners;
        synchronized (surfaceSizeListeners) {
            if (surfaceSizeListeners.isEmpty()) {
                return;
            }
            listeners = new ArrayList<>(surfaceSizeListeners);
            surfaceSizeListeners.clear();
        }
        EGLContext context = ((EGL10) EGLContext.getEGL()).eglGetCurrentContext();
        GL10 gl = context == null ? null : (GL10) context.getGL();
        for (OnSurfaceSizeChangedListener listener : listeners) {
            listener.onSurfaceSizeChanged(gl, getOutputWidth(), getOutputHeight());
        }
    }

    /** Frees the mask texture and the program; call on the GL thread. */
    public void release() {
        if (sourceTexture != OpenGlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{sourceTexture}, 0);
            sourceTexture = OpenGlUtils.NO_TEXTURE;
        }
        destroy();
    }
}
