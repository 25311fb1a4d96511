/*
 * Stand-in for GPUImageRenderer of the customised GPUImage fork (flat package), which no registry
 * serves. It holds the filter, the image, rotation, flips, scale type, the fork's alpha-blend flag
 * and the image scale and translation; on each frame it runs the filter's init, size and uniform
 * code. It draws nothing.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

public class GPUImageRenderer implements GLSurfaceView.Renderer {
    private static final float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};

    private final LinkedList<Runnable> runOnDraw = new LinkedList<>();
    private final FloatBuffer glCubeBuffer;
    private final FloatBuffer glTextureBuffer;
    private GPUImageFilter filter;
    private Bitmap image;
    private int outputWidth;
    private int outputHeight;
    private Rotation rotation = Rotation.NORMAL;
    private boolean flipHorizontal;
    private boolean flipVertical;
    private GPUImage.ScaleType scaleType = GPUImage.ScaleType.CENTER_CROP;
    private boolean alphaBlendEnabled = true;
    private float scale = 1f;
    private float translateX;
    private float translateY;

    public GPUImageRenderer(GPUImageFilter filter) {
        this.filter = filter;
        glCubeBuffer = ByteBuffer.allocateDirect(CUBE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        glCubeBuffer.put(CUBE).position(0);
        glTextureBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
        setRotation(Rotation.NORMAL, false, false);
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        filter.ifNeedInit();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        outputWidth = width;
        outputHeight = height;
        filter.ifNeedInit();
        filter.onOutputSizeChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        synchronized (runOnDraw) {
            while (!runOnDraw.isEmpty()) {
                runOnDraw.removeFirst().run();
            }
        }
        filter.ifNeedInit();
        filter.onDraw(OpenGlUtils.NO_TEXTURE, glCubeBuffer, glTextureBuffer);
    }

    public void runOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.add(runnable);
        }
    }

    public void setFilter(final GPUImageFilter newFilter) {
        final GPUImageFilter old = filter;
        filter = newFilter;
        runOnDraw(() -> {
            if (old != null && old != newFilter) {
                old.destroy();
            }
            newFilter.ifNeedInit();
            newFilter.onOutputSizeChanged(outputWidth, outputHeight);
        });
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    public void setImageBitmap(Bitmap bitmap, boolean recycle) {
        if (bitmap == null) {
            return;
        }
        image = recycle ? bitmap.copy(Bitmap.Config.ARGB_8888, false) : bitmap;
        if (recycle) {
            bitmap.recycle();
        }
    }

    public Bitmap getImage() {
        return image;
    }

    public void deleteImage() {
        image = null;
    }

    public void setScaleType(GPUImage.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public GPUImage.ScaleType getScaleType() {
        return scaleType;
    }

    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        this.rotation = rotation;
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
        glTextureBuffer.clear();
        glTextureBuffer.put(TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical)).position(0);
    }

    public boolean isFlippedHorizontally() {
        return flipHorizontal;
    }

    public boolean isFlippedVertically() {
        return flipVertical;
    }

    public void setIsAlphaBlendEnabled(boolean enabled) {
        alphaBlendEnabled = enabled;
    }

    public float getXTranslation() {
        return translateX;
    }

    public float getYTranslation() {
        return translateY;
    }

    public void setScaleAndTranslation(float scale, float translateX, float translateY) {
        this.scale = scale;
        this.translateX = translateX;
        this.translateY = translateY;
    }
}
