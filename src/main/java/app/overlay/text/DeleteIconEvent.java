/*
 * Ignores down and move events. On release it asks the view to remove whichever sticker is
 * currently selected.
 */
package app.overlay.text;

import android.view.MotionEvent;

/** The delete handle removes the selected sticker when released. */
public class DeleteIconEvent implements IconEvent {
    @Override
    public void onActionDown(StickerView view, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView view, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        view.removeSticker(view.getCurrentSticker());
    }
}
