package app.overlay.text;

import android.view.MotionEvent;

/** What a StickerIcon does when it is touched. */
public interface IconEvent {
    void onActionDown(StickerView view, MotionEvent event);

    void onActionMove(StickerView view, MotionEvent event);

    void onActionUp(StickerView view, MotionEvent event);
}
