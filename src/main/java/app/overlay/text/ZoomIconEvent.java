package app.overlay.text;

import android.view.MotionEvent;

/** Dragging the zoom handle scales and rotates the selected sticker about its centre. */
public class ZoomIconEvent implements IconEvent {
    @Override
    public void onActionDown(StickerView view, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView view, MotionEvent event) {
        view.scaleCurrentSticker(event);
    }

    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        if (view.getCurrentSticker() != null) {
            view.getCurrentSticker().finishZoom();
        }
    }
}
