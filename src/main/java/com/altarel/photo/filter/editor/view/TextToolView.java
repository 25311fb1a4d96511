/*
 * Text tool that places a sticker overlay over the GPU image view and flattens it into the photo
 * on request. getOverlappingView lazily creates the overlay sized to the GPU view, and
 * getPopulatedView builds its option panel into the fragment's option layout. getCombinedBitmap
 * draws the current bitmap and the overlay, scaled up to bitmap size, into a new bitmap.
 * setResultListener hands that merged bitmap to its callback synchronously.
 */
package com.altarel.photo.filter.editor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.callback.BitmapCallback;
import app.overlay.text.StickerView;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.tutorials.TutorialsManager;
import com.altarel.photo.filter.editor.util.Utils;

public class TextToolView extends BaseToolView2 {

    private StickerView textOverlay;

    public TextToolView(Context context, ToolFragment fragment) {
        super(context, fragment);
    }

    /**
     * Locks the overlay and scales it by bitmap width over view width, so text placed at screen
     * size lands in place on the full image. It draws the bitmap, then the overlay, into a new
     * bitmap of the same size and config, then resets the scale to 1. A 3000 px wide bitmap shown
     * in a 1000 px view gives scale 3. The overlay stays locked afterwards.
     */
    @Override
    public Bitmap getCombinedBitmap() {
        textOverlay.setLocked(true);

        Bitmap bitmap = application.getCurrentBitmap();

        int gpuWidth = PhotoApplication.getInstance2().getGpuImageView().getWidth();
        int height = bitmap.getHeight();

        int bitmapWidth = bitmap.getWidth();

        textOverlay.setScale((float) bitmapWidth / (float) gpuWidth);
        textOverlay.invalidate();

        Bitmap newBitmap = Bitmap.createBitmap(bitmapWidth, height, Utils.getBitmapConfig(bitmap));

        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(bitmap, new Matrix(), null);
        textOverlay.draw(canvas);

        textOverlay.setScale(1.f);
        textOverlay.invalidate();

        return newBitmap;
    }

    @Override
    public View getOverlappingView() {
        // An existing overlay is reused but resized to the GPU view's current size.
        if (textOverlay != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(PhotoApplication.getInstance2().getGpuImageView().getWidth(), PhotoApplication.getInstance2().getGpuImageView().getHeight());
            textOverlay.setLayoutParams(params);
            return textOverlay;
        }

        textOverlay = new StickerView(activity);
        textOverlay.setOptionLayout(fragment.getOptionLayout());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(PhotoApplication.getInstance2().getGpuImageView().getWidth(), PhotoApplication.getInstance2().getGpuImageView().getHeight());
        textOverlay.setLayoutParams(params);
        return textOverlay;
    }


    @Override
    public View getPopulatedView() {


        fragment.getOptionLayout().removeAllViews();
        fragment.getOptionLayout().setBackgroundColor(activity.getResources().getColor(R.color.black_alpha_50));
        fragment.getOptionLayout().setVisibility(View.VISIBLE);

        if (textOverlay == null) {
            this.getOverlappingView();
        }

        // The option panel is built into the fragment's option layout; the view returned is only a
        // zero-width, 170dp-tall spacer in the app's default colour.
        contentView = textOverlay.createOptionView(fragment.getOptionLayout(), true);
        textOverlay.releaseOptionView();

        View invisibleView = new View(activity);
        Toolbar.LayoutParams param = new Toolbar.LayoutParams(0, getResources().getDimensionPixelSize(R.dimen.dimen_170dp));
        invisibleView.setBackgroundColor(ContextCompat.getColor(activity, R.color.app_default));
        invisibleView.setLayoutParams(param);
        return invisibleView;
    }

    @Override
    public void setResultListener(BitmapCallback callback) {
        if (callback != null) {
            callback.onBitmapReady(getCombinedBitmap());
        }
    }

    @Override
    public String getScreenName() {
        return activity.getResources().getString(R.string.ga_tools_text);
    }

    @Override
    public boolean canRedo() {
        return true;
    }

    /**
     * Needs the overlay to exist, so getOverlappingView or getPopulatedView must have run first.
     */
    public void setLocked(boolean locked) {
        textOverlay.setLocked(locked);
    }

    @Override
    public void onRestore() {
        super.onRestore();
        TutorialsManager.getInstance().openTutorial(activity, TutorialsManager.Type.TEXT);
    }
}
