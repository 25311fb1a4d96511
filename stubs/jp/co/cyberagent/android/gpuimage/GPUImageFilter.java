/*
 * Stand-in for GPUImageFilter of the customised GPUImage fork (flat package), which no registry
 * serves. It keeps the shaders, the program handles, the output size and the queue of uniform
 * updates that subclasses hand it, and runs their init and uniform code. Its GLES20 calls draw
 * nothing on a JVM host.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;
import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.LinkedList;

/**
 * Keeps the shaders, program handles and a queue of uniform writes, as GPUImage's filter does. Its
 * onDraw, however, only runs that queue and the onDrawArraysPre hook, so a subclass's output is
 * never rendered.
 */
public class GPUImageFilter implements Cloneable {
    public static final String NO_FILTER_VERTEX_SHADER = "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main()\n{\n    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n}";
    public static final String NO_FILTER_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main()\n{\n    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}";

    private final LinkedList<Runnable> mRunOnDraw = new LinkedList<>();
    private final String mVertexShader;
    private final String mFragmentShader;
    protected int mGLProgId;
    protected int mGLAttribPosition;
    protected int mGLUniformTexture;
    protected int mGLAttribTextureCoordinate;
    protected int mOutputWidth;
    protected int mOutputHeight;
    protected boolean mIsInitialized;

    public GPUImageFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        mVertexShader = vertexShader;
        mFragmentShader = fragmentShader;
    }

    public final void init() {
        onInit();
        mIsInitialized = true;
        onInitialized();
    }

    public void onInit() {
        mGLProgId = OpenGlUtils.loadProgram(mVertexShader, mFragmentShader);
        mGLAttribPosition = GLES20.glGetAttribLocation(mGLProgId, "position");
        mGLUniformTexture = GLES20.glGetUniformLocation(mGLProgId, "inputImageTexture");
        mGLAttribTextureCoordinate = GLES20.glGetAttribLocation(mGLProgId, "inputTextureCoordinate");
        mIsInitialized = true;
    }

    public void onInitialized() {
    }

    public void ifNeedInit() {
        if (!mIsInitialized) {
            init();
        }
    }

    public final void destroy() {
        mIsInitialized = false;
        GLES20.glDeleteProgram(mGLProgId);
        onDestroy();
    }

    public void onDestroy() {
    }

    public void onOutputSizeChanged(int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
    }

    /** Runs the queued uniform updates and the filter's draw hooks; nothing reaches a screen. */
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(mGLProgId);
        runPendingOnDrawTasks();
        if (!mIsInitialized) {
            return;
        }
        // GPUImage's filter binds textureId and enables the attributes from cubeBuffer and
        // textureBuffer before this hook, then calls glDrawArrays after it; this stub ignores all
        // three arguments.
        onDrawArraysPre();
    }

    protected void onDrawArraysPre() {
    }

    protected void runPendingOnDrawTasks() {
        synchronized (mRunOnDraw) {
            while (!mRunOnDraw.isEmpty()) {
                mRunOnDraw.removeFirst().run();
            }
        }
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    public int getOutputWidth() {
        return mOutputWidth;
    }

    public int getOutputHeight() {
        return mOutputHeight;
    }

    public int getProgram() {
        return mGLProgId;
    }

    public void setInteger(final int location, final int intValue) {
        runOnDraw(() -> {
            ifNeedInit();
            GLES20.glUniform1i(location, intValue);
        });
    }

    public void setFloat(final int location, final float floatValue) {
        runOnDraw(() -> {
            ifNeedInit();
            GLES20.glUniform1f(location, floatValue);
        });
    }

    public void setFloatVec2(final int location, final float[] arrayValue) {
        runOnDraw(() -> {
            ifNeedInit();
            GLES20.glUniform2fv(location, 1, FloatBuffer.wrap(arrayValue));
        });
    }

    public void setFloatVec3(final int location, final float[] arrayValue) {
        runOnDraw(() -> {
            ifNeedInit();
            GLES20.glUniform3fv(location, 1, FloatBuffer.wrap(arrayValue));
        });
    }

    public void setFloatVec4(final int location, final float[] arrayValue) {
        runOnDraw(() -> {
            ifNeedInit();
            GLES20.glUniform4fv(location, 1, FloatBuffer.wrap(arrayValue));
        });
    }

    public void setFloatArray(final int location, final float[] arrayValue) {
        runOnDraw(() -> {
            ifNeedInit();
            GLES20.glUniform1fv(location, arrayValue.length, FloatBuffer.wrap(arrayValue));
        });
    }

    public void setPoint(final int location, final PointF point) {
        runOnDraw(() -> {
            ifNeedInit();
            GLES20.glUniform2fv(location, 1, new float[]{point.x, point.y}, 0);
        });
    }

    public void setUniformMatrix4f(final int location, final float[] matrix) {
        runOnDraw(() -> {
            ifNeedInit();
            GLES20.glUniformMatrix4fv(location, 1, false, matrix, 0);
        });
    }

    public void runOnDraw(final Runnable runnable) {
        synchronized (mRunOnDraw) {
            mRunOnDraw.addLast(runnable);
        }
    }

    /** The fork's filters are cloneable; callers keep a copy of a filter they keep changing. */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
