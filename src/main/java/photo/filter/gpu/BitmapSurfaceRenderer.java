/*
 * Draws a bitmap and a SurfaceTexture source through an OverlayFilterRenderer built from the
 * editor's current filter. setSource and setSurfaceTexture store the surface, and setSource also
 * stores the output size and the application's current bitmap. setup must come after them: it
 * builds the renderer with that size, uploads the bitmap as a texture and draws once. drawFrame
 * repeats that draw with the stored ids, and getOutputTexture hands out the renderer's result.
 */
package photo.filter.gpu;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.altarel.photo.filter.editor.application.PhotoApplication;

import app.filters.EditorViewModel;
import app.filter.adjust.LayerChainFilter;
import filter.VideoBgFilter;
import render.BaseRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

public class BitmapSurfaceRenderer extends BaseRenderer {

    private final FloatBuffer cubeBuffer;
    private final FloatBuffer textureBuffer;
    protected final FloatBuffer flippedTextureBuffer;

    private SurfaceTexture surfaceTexture;
    private Bitmap bitmap;
    private int width, height;
    private int textureId = -1;

    private OverlayFilterRenderer filter;

    public BitmapSurfaceRenderer(){

        // GL vertex attribute pointers read from direct buffers in native byte order. Each float
        // takes four bytes, and position(0) rewinds the buffer so readers start at the first
        // coordinate.
        cubeBuffer = ByteBuffer.allocateDirect(LayerChainFilter.CUBE.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        cubeBuffer.put(LayerChainFilter.CUBE).position(0);

        float [] texture = TextureRotationUtil.getRotation(Rotation.NORMAL, false, false);
        textureBuffer = ByteBuffer.allocateDirect(texture.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        textureBuffer.put(texture).position(0);


        // Holds the same coordinates as textureBuffer but flipped vertically, which the third
        // getRotation flag selects.
        float [] flipTexture = TextureRotationUtil.getRotation(Rotation.NORMAL, false, true);
        flippedTextureBuffer = ByteBuffer.allocateDirect(flipTexture.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        flippedTextureBuffer.put(flipTexture).position(0);
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public void drawFrame() {
        // setup must have run first, since filter is null and textureId is -1 until then.
        filter.draw(textureId, surfaceTexture, getTextureId(0));
    }

    @Override
    public void release() {

    }

    @Override
    public int getOutputTexture(int textureId) {
        return filter.getOutputTexture();
    }

    @Override
    public void setup() {
        // Throws ClassCastException if the editor's current filter is not a VideoBgFilter.
        VideoBgFilter overlay = (VideoBgFilter) EditorViewModel.getInstance().getCurrentFilter();

        filter = new OverlayFilterRenderer(
                overlay);
        filter.prepare();
        // Uses whatever size setSource last stored; both values are zero if it was never called.
        filter.onOutputSizeChanged(width, height);
        filter.configure();
        // Unit 0 is made active so the bitmap is bound there, and the -1 id asks for a new
        // texture.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        textureId = OpenGlUtils.loadTexture(bitmap, -1, false);
        filter.setOriginalBitmap(EditorViewModel.getInstance().getOriginalBitmap());
        filter.init();
        filter.updateUniforms();
        filter.draw(textureId, surfaceTexture, getTextureId(0));
    }

    /** The decoder's SurfaceTexture, made around getTextureId(0), is the one the filter draws the video from. */
    @Override
    public void setSurfaceTexture(SurfaceTexture surfaceTexture, int index) {
        super.setSurfaceTexture(surfaceTexture, index);
        this.surfaceTexture = surfaceTexture;
    }

    public void setSource(SurfaceTexture surfaceTexture, int width, int height) {
        this.surfaceTexture = surfaceTexture;
        this.width = width;
        this.height = height;
        // The bitmap is captured here, so setup later uploads this one rather than whatever is
        // current at that time.
        bitmap = PhotoApplication.getInstance2().getCurrentBitmap();
    }
}
