/*
 * Stand-in for GPUImageView of the customised GPUImage fork (flat package), which no registry
 * serves. A FrameLayout that holds the GPUImage, the filter, the ratio, the image scale and
 * translation, the fork's save filter and its zoom and complete-view switches. It renders no
 * filter: it shows the held image as it is, fitted to the view, and capture() and saveToPictures()
 * give the held image without the filter's effect.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.models.CustomExifInterface;

public class GPUImageView extends FrameLayout {
    public interface OnPictureSavedListener {
        void onPictureSaveStarted();

        void onPictureSaved(Uri uri);
    }

    private GPUImage gpuImage;
    private GPUImageFilter filter;
    private GPUImageFilter saveFilter;
    private float ratio;
    private boolean completeView;
    private boolean zoomEnabled;

    public GPUImageView(Context context) {
        super(context);
        gpuImage = new GPUImage(context);
        setWillNotDraw(false);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gpuImage = new GPUImage(context);
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap image = gpuImage.getCurrentBitmap();
        if (image == null || image.isRecycled() || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = Math.min(getWidth() / (float) image.getWidth(), getHeight() / (float) image.getHeight());
        float left = (getWidth() - image.getWidth() * scale) / 2f;
        float top = (getHeight() - image.getHeight() * scale) / 2f;
        canvas.drawBitmap(image, null, new RectF(left, top, left + image.getWidth() * scale, top + image.getHeight() * scale), null);
    }

    /** As GLSurfaceView does, the renderer's output takes the view's size, and a frame follows. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        gpuImage.getRenderer().onSurfaceChanged(null, w, h);
        requestRender();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio == 0f) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (width / ratio < height) {
            height = Math.round(width / ratio);
        } else {
            width = Math.round(height * ratio);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    /** The view's shape follows the image; the editor sets it right after loading an image, which stays shown. */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    public void setScaleType(GPUImage.ScaleType scaleType) {
        gpuImage.setScaleType(scaleType);
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
        gpuImage.setFilter(filter);
        requestRender();
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    /** The fork's filter for saving, kept apart from the one on screen. */
    public void updateSaveFilter(GPUImageFilter filter) {
        saveFilter = filter;
    }

    public void setImage(Bitmap bitmap) {
        gpuImage.setImage(bitmap);
        invalidate();
    }

    public void setImage(Uri uri, GPUImage.OnImageLoadedListener listener) {
        gpuImage.setImage(uri, listener);
    }

    /** The fork's image swap: a new bitmap under the same filter, scale and translation. */
    public void resetImage(Bitmap bitmap) {
        gpuImage.setImage(bitmap);
        requestRender();
    }

    public void clearImage() {
        gpuImage.deleteImage();
        requestRender();
    }

    public int getImageWidth() {
        Bitmap image = gpuImage.getCurrentBitmap();
        return image == null ? 0 : image.getWidth();
    }

    public int getImageHeight() {
        Bitmap image = gpuImage.getCurrentBitmap();
        return image == null ? 0 : image.getHeight();
    }

    public void setImageScaleAndTranslation(float scale, float translateX, float translateY) {
        gpuImage.getRenderer().setScaleAndTranslation(scale, translateX, translateY);
        requestRender();
    }

    public void enableCompleteView(boolean enable) {
        completeView = enable;
        requestRender();
    }

    public void enableZoom(boolean enable) {
        zoomEnabled = enable;
    }

    public void refreshLayout() {
        requestLayout();
        requestRender();
    }

    public void setIsAlphaBlendEnabledAndRender(boolean enabled) {
        gpuImage.getRenderer().setIsAlphaBlendEnabled(enabled);
        requestRender();
    }

    public void requestRender() {
        gpuImage.requestRender();
        invalidate();
    }

    public Bitmap capture() throws InterruptedException {
        return gpuImage.getBitmapWithFilterApplied();
    }

    public Bitmap getBitmapWithFilterApplied() {
        return gpuImage.getBitmapWithFilterApplied();
    }

    /** Writes the held image (through the save filter when one is set) to file at width x height. */
    public void saveToPictures(File file, CustomExifInterface exif, OnPictureSavedListener listener,
                               boolean png, int width, int height) {
        if (listener != null) {
            listener.onPictureSaveStarted();
        }
        Uri saved = null;
        Bitmap image = gpuImage.getCurrentBitmap();
        if (image != null) {
            GPUImageRenderer renderer = new GPUImageRenderer(saveFilter != null ? saveFilter : gpuImage.getFilter());
            renderer.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
            PixelBuffer buffer = new PixelBuffer(width > 0 ? width : image.getWidth(), height > 0 ? height : image.getHeight());
            buffer.setRenderer(renderer);
            renderer.setImageBitmap(image, false);
            Bitmap result = buffer.getBitmap();
            buffer.destroy();
            try (FileOutputStream out = new FileOutputStream(file)) {
                result.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
                saved = Uri.fromFile(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (saved != null && !png) {
                OpenGlUtils.writeExifInterfaceTo(file, exif);
            }
        }
        if (listener != null) {
            listener.onPictureSaved(saved);
        }
    }
}
