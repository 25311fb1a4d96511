package app.filter2;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.altarel.photo.filter.editor.view.BlendLayer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import app.listeners.OnTaskDoneListener;
import app.model.Quadrilateral;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

/**
 * Filter that draws image layers over its input. Each layer keeps its texture, its outline as four
 * corners in 0..1 image coordinates (bounds) and its blend settings; hidden layers are skipped.
 * Textures are loaded on the GL thread, so a layer joins the list, and its listener hears of it,
 * at the next draw. The mask bitmap is loaded into a texture of its own, as BaseBitmapFilter does.
 * No compositing shader of its own is in the code, so it draws with GPUImageFilter's default program.
 */
public class LayerList extends GPUImageFilter {
    private final ArrayList<Layer> layers = new ArrayList<>();
    private final FloatBuffer textureCoordinates;
    private int maskTexture = OpenGlUtils.NO_TEXTURE;
    private int pendingLoads;
    private int imageWidth;
    private int imageHeight;
    private float aspectRatio;
    private float eraserMode;
    private int eraserModeLocation = -1;
    private int maskTextureUniform = -1;

    public LayerList() {
        super();
        float[] coordinates = TextureRotationUtil.getRotation(Rotation.NORMAL, false, false);
        textureCoordinates = ByteBuffer.allocateDirect(coordinates.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        textureCoordinates.put(coordinates).position(0);
    }

    /** A layer of the list: texture, outline and index in the list. */
    public static class Layer extends BlendLayer {
        public Quadrilateral bounds = new Quadrilateral();
        public int layerIndex = -1;
        private Bitmap source;
        private int texture = OpenGlUtils.NO_TEXTURE;
        private final FloatBuffer vertices = ByteBuffer.allocateDirect(8 * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();

        @Override
        public Bitmap getBitmap() {
            return source;
        }
    }

    /** A layer a caller adds, possibly extended with its own data. */
    public static class Item extends Layer {
    }

    public interface OnLayerAddedListener {
        void onLayerAdded(Layer layer);
    }

    public int size() {
        return layers.size();
    }

    /** The live list: reordering it reorders the drawing after reloadLayers. */
    public ArrayList<Layer> getLayers() {
        return layers;
    }

    public Layer getLayer(int index) {
        return layers.get(index);
    }

    public boolean isLoading() {
        return pendingLoads > 0;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    /** Image height / width, for example 0.75 for 1000x750. */
    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setEraserMode(float eraserMode) {
        this.eraserMode = eraserMode;
        if (eraserModeLocation != -1) {
            setFloat(eraserModeLocation, eraserMode);
        }
    }

    /** The program's mask sampler and eraser flag are named as in the other filters of this package. */
    @Override
    public void onInit() {
        super.onInit();
        maskTextureUniform = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture3");
        eraserModeLocation = GLES20.glGetUniformLocation(getProgram(), "eraserMode");
        GLES20.glUniform1f(eraserModeLocation, eraserMode);
    }

    public void setMaskBitmap(final Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (!bitmap.isRecycled()) {
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
                    maskTexture = OpenGlUtils.loadTexture(bitmap, maskTexture, false);
                }
            }
        });
    }

    /**
     * Adds the bitmap as the item's layer, centred at (x, y) in 0..1 image coordinates and 1 / scale
     * of the image width wide. An item already in the list takes the new bitmap and place.
     */
    public void addLayer(final Bitmap bitmap, final OnLayerAddedListener listener, final Item item,
                         float scale, float x, float y) {
        float width = 1f / scale;
        float ratio = aspectRatio > 0 ? aspectRatio
                : (imageWidth > 0 && imageHeight > 0 ? (float) imageHeight / imageWidth : 1f);
        float height = width * bitmap.getHeight() / bitmap.getWidth() / ratio;
        setCorners(item.bounds, x - width / 2f, y - height / 2f, x + width / 2f, y + height / 2f);
        loadLayer(bitmap, item, listener);
    }

    /**
     * Gives the bitmap to a layer in the place of the given one: the same layer takes the new
     * bitmap, another item becomes a new layer with a copy of the given layer's outline and
     * settings.
     */
    public void replaceLayer(Bitmap bitmap, OnLayerAddedListener listener, Item item, Layer layer) {
        if (item != layer && layer != null) {
            copySettings(layer, item);
        }
        loadLayer(bitmap, item, listener);
    }

    /** Adds each bitmap as a full-image layer; the listener hears once, with the last layer. */
    public void addLayers(final List<Bitmap> bitmaps, final OnLayerAddedListener listener) {
        pendingLoads++;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                Layer last = null;
                for (Bitmap bitmap : bitmaps) {
                    Item item = new Item();
                    setCorners(item.bounds, 0f, 0f, 1f, 1f);
                    upload(bitmap, item);
                    last = item;
                }
                pendingLoads--;
                if (listener != null) {
                    listener.onLayerAdded(last);
                }
            }
        });
    }

    /** Removes the layer at once; its texture is freed at the next draw. */
    public void removeLayer(final Layer layer, OnTaskDoneListener listener) {
        boolean removed;
        synchronized (layers) {
            removed = layers.remove(layer);
        }
        if (removed) {
            final int texture = layer.texture;
            layer.texture = OpenGlUtils.NO_TEXTURE;
            runOnDraw(new Runnable() {
                @Override
                public void run() {
                    if (texture != OpenGlUtils.NO_TEXTURE) {
                        GLES20.glDeleteTextures(1, new int[]{texture}, 0);
                    }
                }
            });
            reindex();
        }
        if (listener != null) {
            listener.onTaskDone();
        }
    }

    /** Takes up a changed outline of the layer for the next draw. */
    public void updateLayer(Layer layer) {
        ArrayList<org.opencv.core.Point> corners = layer.bounds.getCorners();
        // Vertex order of the GPUImage cube: bottom left, bottom right, top left, top right.
        int[] order = {2, 3, 0, 1};
        synchronized (layer.vertices) {
            layer.vertices.position(0);
            for (int index : order) {
                org.opencv.core.Point p = corners.get(index);
                layer.vertices.put((float) (p.x * 2 - 1));
                layer.vertices.put((float) (1 - p.y * 2));
            }
            layer.vertices.position(0);
        }
    }

    /** Copies outline and blend settings of the other list's layers onto these, index by index. */
    public void copyLayersFrom(LayerList other) {
        int count = Math.min(layers.size(), other.layers.size());
        for (int i = 0; i < count; i++) {
            Layer layer = layers.get(i);
            copySettings(other.layers.get(i), layer);
            updateLayer(layer);
        }
    }

    /** Numbers the layers in list order again and loads their textures anew at the next draw. */
    public void reloadLayers() {
        reindex();
        for (final Layer layer : snapshot()) {
            updateLayer(layer);
            runOnDraw(new Runnable() {
                @Override
                public void run() {
                    if (layer.source != null && !layer.source.isRecycled()) {
                        layer.texture = OpenGlUtils.loadTexture(layer.source, layer.texture, false);
                    }
                }
            });
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
        if (!isInitialized()) {
            return;
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture);
        GLES20.glUniform1i(maskTextureUniform, 4);
        for (Layer layer : snapshot()) {
            if (layer.isHidden() || layer.texture == OpenGlUtils.NO_TEXTURE) {
                continue;
            }
            synchronized (layer.vertices) {
                layer.vertices.position(0);
                GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0, layer.vertices);
            }
            GLES20.glEnableVertexAttribArray(mGLAttribPosition);
            textureCoordinates.position(0);
            GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureCoordinates);
            GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, layer.texture);
            GLES20.glUniform1i(mGLUniformTexture, 0);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (Layer layer : layers) {
            if (layer.texture != OpenGlUtils.NO_TEXTURE) {
                GLES20.glDeleteTextures(1, new int[]{layer.texture}, 0);
                layer.texture = OpenGlUtils.NO_TEXTURE;
            }
        }
        GLES20.glDeleteTextures(1, new int[]{maskTexture}, 0);
        maskTexture = OpenGlUtils.NO_TEXTURE;
    }

    private void loadLayer(final Bitmap bitmap, final Item item, final OnLayerAddedListener listener) {
        pendingLoads++;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                upload(bitmap, item);
                pendingLoads--;
                if (listener != null) {
                    listener.onLayerAdded(item);
                }
            }
        });
    }

    /** On the GL thread: loads the bitmap into the layer's texture and puts a new layer last. */
    private void upload(Bitmap bitmap, Layer layer) {
        if (bitmap != null && !bitmap.isRecycled()) {
            layer.source = bitmap;
            if (layer.texture != OpenGlUtils.NO_TEXTURE) {
                GLES20.glDeleteTextures(1, new int[]{layer.texture}, 0);
            }
            layer.texture = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE, false);
        }
        synchronized (layers) {
            if (!layers.contains(layer)) {
                layers.add(layer);
                layer.layerIndex = layers.size() - 1;
            }
        }
        updateLayer(layer);
    }

    private void reindex() {
        synchronized (layers) {
            for (int i = 0; i < layers.size(); i++) {
                layers.get(i).layerIndex = i;
            }
        }
    }

    private ArrayList<Layer> snapshot() {
        synchronized (layers) {
            return new ArrayList<>(layers);
        }
    }

    private static void copySettings(Layer from, Layer to) {
        Quadrilateral bounds = new Quadrilateral();
        bounds.deserialize(from.bounds.serialize());
        to.bounds = bounds;
        to.setBlendMode(from.getBlendIndex());
        to.opacity.setValue(from.opacity.getValue());
        to.visibilityToggle = from.visibilityToggle;
    }

    private static void setCorners(Quadrilateral bounds, float left, float top, float right, float bottom) {
        bounds.setTopLeft(new org.opencv.core.Point(left, top));
        bounds.setTopRight(new org.opencv.core.Point(right, top));
        bounds.setBottomLeft(new org.opencv.core.Point(left, bottom));
        bounds.setBottomRight(new org.opencv.core.Point(right, bottom));
    }
}
