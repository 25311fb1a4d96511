/*
 * Stand-in for GPUImageRenderer of the customised GPUImage fork (flat package), which no registry
 * serves. It holds the filter, the image, rotation, flips, scale type, the fork's alpha-blend flag
 * and the image scale and translation; on each frame it runs the filter's init, size and uniform
 * code. It draws nothing; while a frame is being drawn, the EGL stand-in's glReadPixels reads it
 * back as the image fitted to the output (readFrame).
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.LinkedList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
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
        EGLContext.setFrameReader(this::readFrame);
        try {
            // GPUImage passes the texture of the loaded image, but none is made here, so the image
            // reaches the output only through readFrame.
            filter.onDraw(OpenGlUtils.NO_TEXTURE, glCubeBuffer, glTextureBuffer);
        } finally {
            EGLContext.setFrameReader(null);
        }
    }

    /** The frame as this host "draws" it: the image fitted into width x height by the scale type. */
    public Bitmap frame(int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (image != null && !image.isRecycled()) {
            float sx = width / (float) image.getWidth();
            float sy = height / (float) image.getHeight();
            float s = scaleType == GPUImage.ScaleType.CENTER_INSIDE ? Math.min(sx, sy) : Math.max(sx, sy);
            float w = image.getWidth() * s;
            float h = image.getHeight() * s;
            new Canvas(result).drawBitmap(image, null, new RectF((width - w) / 2f, (height - h) / 2f, (width + w) / 2f, (height + h) / 2f), new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        return result;
    }

    /**
     * glReadPixels of the frame being drawn: RGBA bytes, rows from the bottom, as GL gives them.
     */
    private void readFrame(int x, int y, int width, int height, Buffer pixels) {
        if (outputWidth <= 0 || outputHeight <= 0) {
            return;
        }
        Bitmap frame = frame(outputWidth, outputHeight);
        ByteBuffer out = ByteBuffer.allocate(width * height * 4);
        for (int row = 0; row < height; row++) {
            int fy = outputHeight - 1 - (y + row);
            for (int col = 0; col < width; col++) {
                int fx = x + col;
                int c = fx >= 0 && fx < frame.getWidth() && fy >= 0 && fy < frame.getHeight() ? frame.getPixel(fx, fy) : 0;
                out.put((byte) (c >> 16)).put((byte) (c >> 8)).put((byte) c).put((byte) (c >>> 24));
            }
        }
        out.flip();
        if (pixels instanceof IntBuffer) {
            ((IntBuffer) pixels).put(out.order(ByteOrder.nativeOrder()).asIntBuffer());
        } else if (pixels instanceof ByteBuffer) {
            ((ByteBuffer) pixels).put(out);
        }
    }

    public void runOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.add(runnable);
        }
    }

    public void setFilter(final GPUImageFilter newFilter) {
        final GPUImageFilter old = filter;
        // The field changes at once here, while GPUImage makes the swap itself inside the queued
        // task.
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
        // No texture is made here. With recycle, a copy is kept and the caller's bitmap is
        // recycled at once, while GPUImage recycles it after loading it on the draw thread.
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
        // Unlike GPUImage, the scale type is not applied to the buffers here, and rotation and
        // flips never reach frame().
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
