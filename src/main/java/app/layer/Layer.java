package app.layer;

import android.graphics.Bitmap;
import android.net.Uri;

import app.filter.params.FilterParams;
import app.model.Quadrilateral;

import com.altarel.photo.filter.editor.blend.BlendMaskEditor;
import com.altarel.photo.filter.editor.enums.TouchMode;

import com.altarel.photo.filter.editor.protools.models.Crop;
import com.altarel.photo.filter.editor.protools.view.CropView;
import com.altarel.photo.filter.editor.util.FilterCreater;

import java.util.UUID;

import org.opencv.core.Point;

/**
 * One layer of a blend project: the source image (and, for a blend layer, the overlay image), the
 * edited bitmap saved to filePath, the blend filter, crop, opacity, visibility and its placement
 * on the canvas as a quadrilateral in canvas pixels.
 */
public class Layer {
    private UUID layerId;
    private Uri sourceUri;
    private Uri overlayUri;
    private Bitmap sourceBitmap;
    private Bitmap overlayBitmap;
    private Bitmap bitmap;
    private String filePath;
    private FilterCreater.FilterType filterType;
    private Crop crop;
    private float opacity = 1f;
    private boolean hidden;
    private boolean locked;
    private Quadrilateral quad = new Quadrilateral();
    private int imageWidth;
    private int imageHeight;
    private BlendMaskEditor eraser;
    private Bitmap mask;
    private Bitmap unerasedBitmap;
    private Bitmap croppedBitmap;
    private final Settings settings = new Settings();

    public Layer(Uri uri, Bitmap bitmap) {
        this(UUID.randomUUID(), uri, bitmap);
    }

    public Layer(Uri uri, Bitmap bitmap, Uri overlayUri, Bitmap overlayBitmap) {
        this(uri, bitmap);
        this.overlayUri = overlayUri;
        this.overlayBitmap = overlayBitmap;
    }

    private Layer(UUID layerId, Uri uri, Bitmap bitmap) {
        this.layerId = layerId;
        this.sourceUri = uri;
        this.sourceBitmap = bitmap;
        this.bitmap = bitmap;
        if (bitmap != null) {
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
        }
    }

    /** A layer as the data describes it; edited is the saved edit of source, or null for none. */
    public static Layer fromData(LayerData2 data, Bitmap source, Bitmap edited) {
        UUID id = data.getLayerId() != null ? UUID.fromString(data.getLayerId()) : UUID.randomUUID();
        Layer layer = new Layer(id, data.getUri(), source);
        layer.overlayUri = data.getOverlayUri();
        layer.applyData(data);
        if (edited != null) {
            layer.bitmap = edited;
        }
        return layer;
    }

    /** A layer as the data describes it, showing source, with the given overlay image uri. */
    public static Layer fromData(LayerData2 data, Bitmap source, Uri overlayUri) {
        Layer layer = fromData(data, source, (Bitmap) null);
        layer.overlayUri = overlayUri;
        return layer;
    }

    /** Readies a copy of another layer: an id of its own, and the shown image made from the source. */
    public void prepare() {
        layerId = UUID.randomUUID();
        refresh();
    }

    /** Takes every stored value from the data; the id stays. */
    public void applyData(LayerData2 data) {
        filePath = data.getFilePath();
        filterType = data.getFilterType();
        crop = data.getCrop();
        opacity = data.getOpacity();
        hidden = data.isHidden();
        locked = data.isLocked();
        if (data.getQuad() != null) {
            quad.deserialize(data.getQuad());
        }
    }

    public LayerData2 toData() {
        LayerData2 data = new LayerData2();
        data.setLayerId(layerId.toString());
        data.setUri(sourceUri);
        data.setOverlayUri(overlayUri);
        data.setFilePath(filePath);
        data.setFilterType(filterType);
        data.setCrop(crop);
        data.setOpacity(opacity);
        data.setHidden(hidden);
        data.setLocked(locked);
        data.setQuad(quad.serialize());
        return data;
    }

    /**
     * Places the image centred on the canvas, fitted inside it and then scaled by scale. For
     * example a 1000x500 image on a 500x500 canvas at scale 1 spans 500x250.
     */
    public void setTransform(int canvasWidth, int canvasHeight, int imageWidth, int imageHeight, float scale) {
        float fit = Math.min(canvasWidth / (float) imageWidth, canvasHeight / (float) imageHeight) * scale;
        double halfWidth = imageWidth * fit / 2.0;
        double halfHeight = imageHeight * fit / 2.0;
        double cx = canvasWidth / 2.0;
        double cy = canvasHeight / 2.0;
        quad.setTopLeft(new Point(cx - halfWidth, cy - halfHeight));
        quad.setTopRight(new Point(cx + halfWidth, cy - halfHeight));
        quad.setBottomRight(new Point(cx + halfWidth, cy + halfHeight));
        quad.setBottomLeft(new Point(cx - halfWidth, cy + halfHeight));
    }

    public UUID getLayerId() {
        return layerId;
    }

    public Uri getUri() {
        return sourceUri;
    }

    public Uri getSourceUri() {
        return sourceUri;
    }

    public void setSourceUri(Uri sourceUri) {
        this.sourceUri = sourceUri;
    }

    public Uri getOverlayUri() {
        return overlayUri;
    }

    public Bitmap getOverlayBitmap() {
        return overlayBitmap;
    }

    /** The edited image, or the source while there is no edit. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getSourceBitmap() {
        return sourceBitmap;
    }

    public Bitmap getPreviewBitmap() {
        return bitmap;
    }

    /** Drops the edit, going back to the source image. */
    public void reload() {
        bitmap = sourceBitmap;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public FilterCreater.FilterType getFilterType() {
        return filterType;
    }

    public void setFilterType(FilterCreater.FilterType filterType) {
        this.filterType = filterType;
    }

    public Crop getCrop() {
        return crop;
    }

    public void applyCrop(Crop crop) {
        this.crop = crop;
    }

    /**
     * Takes a new crop and places the cropped image centred on a canvas of the given size, fitted
     * inside it; commit then shows the cropped image.
     */
    public void applyCrop(Crop crop, int canvasWidth, int canvasHeight) {
        this.crop = crop;
        croppedBitmap = CropView.cropBitmap(sourceBitmap, crop);
        if (croppedBitmap != null) {
            setTransform(canvasWidth, canvasHeight, croppedBitmap.getWidth(), croppedBitmap.getHeight(), 1f);
        }
    }

    /** Shows the image cut by the last applyCrop. */
    public void commit() {
        if (croppedBitmap != null) {
            bitmap = croppedBitmap;
            croppedBitmap = null;
        }
    }

    /**
     * Makes the shown image again from the source: cut by the crop, if any, then erased by the
     * eraser mask while the mask fits it.
     */
    public void refresh() {
        Bitmap cropped = crop != null && sourceBitmap != null ? CropView.cropBitmap(sourceBitmap, crop) : null;
        bitmap = cropped != null ? cropped : sourceBitmap;
        if (eraser != null && mask != null && bitmap != null
                && bitmap.getWidth() == mask.getWidth() && bitmap.getHeight() == mask.getHeight()) {
            unerasedBitmap = bitmap;
            flush();
        }
    }

    /**
     * Scales the source down, keeping its aspect, when it is larger than width x height, and makes
     * the shown image again from it.
     */
    public void resize(int width, int height) {
        if (sourceBitmap == null || width <= 0 || height <= 0) {
            return;
        }
        float scale = Math.min(width / (float) sourceBitmap.getWidth(), height / (float) sourceBitmap.getHeight());
        if (scale < 1f) {
            sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, Math.max(1, Math.round(sourceBitmap.getWidth() * scale)),
                    Math.max(1, Math.round(sourceBitmap.getHeight() * scale)), true);
            refresh();
        }
    }

    /** The adjustment values of the layer; the same object as getSettings().getValues(). */
    public FilterParams getOptions() {
        return settings.getValues();
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void hide() {
        hidden = true;
    }

    public void setVisible(boolean visible) {
        hidden = !visible;
    }

    public boolean isLocked() {
        return locked;
    }

    public Quadrilateral getQuad() {
        return quad;
    }

    public void setQuadrilateral(Quadrilateral quad) {
        this.quad = quad;
    }

    /** Mirrors the placement left to right. */
    public void flipHorizontal() {
        Point topLeft = quad.getTopLeft();
        Point bottomLeft = quad.getBottomLeft();
        quad.setTopLeft(quad.getTopRight());
        quad.setBottomLeft(quad.getBottomRight());
        quad.setTopRight(topLeft);
        quad.setBottomRight(bottomLeft);
    }

    /** Mirrors the placement top to bottom. */
    public void flipVertical() {
        Point topLeft = quad.getTopLeft();
        Point topRight = quad.getTopRight();
        quad.setTopLeft(quad.getBottomLeft());
        quad.setTopRight(quad.getBottomRight());
        quad.setBottomLeft(topLeft);
        quad.setBottomRight(topRight);
    }

    public void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    /** The adjustment values of the layer. */
    public static class Settings {
        private final FilterParams values = new FilterParams();

        public FilterParams getValues() {
            return values;
        }
    }

    public Settings getSettings() {
        return settings;
    }

    /**
     * Starts the eraser on the layer image; the mask (255 keeps a pixel, 0 erases it) is kept
     * across calls, so erasing again continues on the earlier mask.
     */
    public void prepareEraser() {
        if (eraser == null) {
            eraser = new BlendMaskEditor();
            unerasedBitmap = bitmap;
        }
        eraser.setup(unerasedBitmap, mask);
        mask = eraser.getOutputBitmap();
    }

    public BlendMaskEditor getEraser() {
        return eraser;
    }

    /** The eraser mask, or null while the layer was never erased. */
    public Bitmap getMask() {
        return mask;
    }

    /** A touch of the eraser at x, y in mask pixels. */
    public void applyTouch(TouchMode mode, float x, float y) {
        eraser.applyTouch(mode, x, y);
    }

    /**
     * Makes the layer image the image from before erasing with each pixel's alpha scaled by the
     * mask value, so the erased parts become transparent.
     */
    public void flush() {
        if (eraser == null || mask == null) {
            return;
        }
        int w = unerasedBitmap.getWidth();
        int h = unerasedBitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] maskPixels = new int[w * h];
        Bitmap result = unerasedBitmap.copy(Bitmap.Config.ARGB_8888, true);
        result.getPixels(pixels, 0, w, 0, 0, w, h);
        mask.getPixels(maskPixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int alpha = (pixels[i] >>> 24) * (maskPixels[i] & 0xff) / 255;
            pixels[i] = (alpha << 24) | (pixels[i] & 0xffffff);
        }
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        bitmap = result;
    }
}
