/*
 * An image view that shows remote SVGs, or hands raster URLs to the activity's loaders, and clips
 * all drawing to rounded corners. An SVG URL is first looked up in ImageCache's memory. A hit goes
 * straight to loadSvg, and a miss queues a CacheableRequest whose onResponse comes back here.
 * Either way, the SVG text is kept in cachedSvg and turned into a Picture asynchronously.
 * onPictureReady keeps only the result for the current svgUrl and posts it to the main thread,
 * where showPicture either sets it as the drawable or passes it to a registered picture listener.
 * setSvgColor and setSvgAlpha decode cachedSvg again, synchronously, with the new tint or alpha.
 */
package com.altarel.photo.filter.editor.view.svg;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.PictureDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.callback.BitmapErrorCallback;

import app.remote.ImageCache;
import app.remote.PayloadCacheEntry;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.managers.BitmapHelper;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.stickers.LightxImageView;

import request.CacheableRequest;
import com.altarel.photo.filter.editor.R;

public class SVGImageView extends LightxImageView implements Response.Listener<Object>,
        Response.ErrorListener, ImageCache.ImageCallback {

    /**
     * Holds the URL as given, before spaces are encoded, and is the key that onPictureReady
     * compares results against.
     */
    private String svgUrl;
    /**
     * tint 0 and alpha 255 are the values passed to decodePicture until setSvgColor or setSvgAlpha
     * change them.
     */
    private int tint = 0;
    private ImageCache.ImageCallback pictureListener;
    private int alpha = 255;
    private int cornerRadius = 0;
    /**
     * The last SVG text that was loaded, kept so that tint and alpha changes can decode it again
     * without a request.
     */
    private String cachedSvg;
    private BitmapErrorCallback errorListener;

    public SVGImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundedCornerView, 0, 0);
            // A missing attribute gives 2px here, while the code-only constructor uses the
            // default_corner_radius dimension.
            cornerRadius = array.getDimensionPixelSize(R.styleable.RoundedCornerView_corner_radius, 2);
        }
    }

    public SVGImageView(Context context) {
        super(context);
        cornerRadius = context.getResources().getDimensionPixelSize(R.dimen.default_corner_radius);
    }

    private void loadSvg(String svg) {
        if (svg == null) {
            // Decodes on the calling thread with the current tint and alpha and shows the result
            // immediately.
            Picture picture = ImageCache.getInstance().decodePicture(cachedSvg, this.tint, this.alpha);
            showPicture(picture);
        } else {
            // Builds the picture off the caller's path; the result arrives in onPictureReady with
            // svgUrl as its key.
            ImageCache.getInstance().loadPictureAsync(svgUrl, svg, this);
        }
    }

    private void showPicture(Picture picture) {
        Paint paint = new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        // The picture is drawn through a software layer on this view and on its parent, using a
        // paint with dithering, bitmap filtering and anti-aliasing.
        setLayerType(LAYER_TYPE_SOFTWARE, paint);
        if (getParent() != null)
            ((View) getParent()).setLayerType(LAYER_TYPE_SOFTWARE, paint);
        // With a listener set, the picture goes to the listener and this view's drawable is left
        // unchanged.
        if (pictureListener == null)
            setImageDrawable(new PictureDrawable(picture));
        else {
            pictureListener.onPictureReady(picture, svgUrl);
        }
    }

    private void setSVGImageUrl(String url) {
        this.svgUrl = url;
        PayloadCacheEntry payload = ImageCache.getInstance().getMemoryEntry(svgUrl);
        if (payload != null) {
            // A memory hit skips the network, and the cached text is kept for later tint and alpha
            // changes.
            loadSvg(cachedSvg = (String) payload.getValue());
        } else {
            // Only the request URL is encoded; svgUrl keeps the raw form so that it matches the
            // key used for callbacks.
            url = url.replace(" ", "%20");
            BaseApplication.getInstance().addToRequestQueue(new CacheableRequest(url, this, this));
        }
    }

    @Override
    public void setImageResource(int resId) {
        // The vector resource is wrapped and mutated, so tinting it gives this view its own
        // drawable state instead of changing the shared one.
        super.setImageDrawable(DrawableCompat.wrap(VectorDrawableCompat.create(BaseApplication.getInstance().getResources(), resId, null)).mutate());
        // Drops the previous SVG text, so a later setSvgColor or setSvgAlpha does not redraw the
        // old image over this resource.
        cachedSvg = null;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Errors are forwarded only when loadAsync or loadWithListener has set a listener;
        // otherwise they are dropped.
        if (errorListener != null) {
            errorListener.onErrorResponse(volleyError);
        }
    }

    @Override
    public void onPictureReady(final Picture picture, final String url) {
        // Drops stale results. For example, if the view switched to URL B while URL A was still
        // loading, A's picture is ignored.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(svgUrl) || !svgUrl.equals(url)) return;
        // The callback may arrive on another thread, and view changes must run on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showPicture(picture);
            }
        });
    }

    public void setImageURI(String uri) {
        // The suffix check is case-sensitive, so "x.PNG" takes the SVG path.
        if (uri.endsWith(".jpg") || uri.endsWith(".jpeg") || uri.endsWith(".png")) {
            super.loadUrlCached(uri);
            return;
        }
        this.setSVGImageUrl(uri);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int count = canvas.save();
        Path path = new Path();
        // Rebuilt on every draw from the current canvas size, so the clip follows size changes.
        path.addRoundRect(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), cornerRadius, cornerRadius, Path.Direction.CW);
        if (!Utils.isApi28OrAbove()) {
            canvas.clipPath(path, Region.Op.REPLACE);
        }
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(count);
    }

    @Override
    public void onResponse(Object response) {
        if (response != null) {
            // Null responses are ignored; a non-null response is treated as SVG text.
            loadSvg(cachedSvg = (String) response);
        }
    }

    public void setSvgAlpha(int alpha) {
        this.alpha = alpha;
        // Redraws from cachedSvg, so it takes effect only after SVG text has loaded.
        loadSvg(null);
    }

    public void setSvgColor(int color) {
        this.tint = color;
        loadSvg(null);
    }

    public void setOnPictureLoaded(ImageCache.ImageCallback callback) {
        pictureListener = callback;
    }

    /**
     * Raster URLs go to the activity, which reports to the listener. The listener is kept only for
     * SVG loads, whose network errors reach it through onErrorResponse.
     */
    public void loadAsync(final String loadUrl, final BitmapErrorCallback listener) {
        if (loadUrl.endsWith(".jpg") || loadUrl.endsWith(".jpeg") || loadUrl.endsWith(".png")) {
            activity.loadStickerFromUrl(loadUrl,listener);
        } else {
            errorListener = listener;
            setSVGImageUrl(loadUrl);
        }
    }

    public void loadWithListener(final String loadUrl, final BitmapErrorCallback listener, final ImageCache.ImageCallback pictureListener) {
        if (loadUrl.endsWith(".jpg") || loadUrl.endsWith(".jpeg") || loadUrl.endsWith(".png")) {
            activity.loadStickerFromUrl(loadUrl,listener);
        } else {
            // The loading dialog is shown for both the remote SVG branch and the local file branch
            // below.
            activity.showDefaultLoadingDialog(true);
            this.pictureListener = pictureListener;
            // The check uses the trimmed URL, but setSVGImageUrl receives the untrimmed one.
            if(loadUrl.trim().startsWith("http")) {
                errorListener = listener;
                setSVGImageUrl(loadUrl);
            } else {
                // Any other value is treated as a local file path and decoded at screen size. The
                // result goes straight to the listener, bypassing pictureListener.
                Bitmap bitmap = BitmapHelper.decodeScreenSized(loadUrl,activity);
                if(bitmap != null) {
                    listener.onBitmapResponse(bitmap);
                } else {
                    listener.onErrorResponse(new VolleyError("File not found exception"));
                }
            }
        }
    }
}
