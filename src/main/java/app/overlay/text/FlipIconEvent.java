package app.overlay.text;

import android.view.MotionEvent;

/** The move-shape handle toggles moving the content inside the selected sticker's frame. */
public class FlipIconEvent implements IconEvent {
    @Override
    public void onActionDown(StickerView view, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView view, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        view.toggleFlip();
    }
}
