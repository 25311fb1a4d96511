package app.overlay.text;

import android.graphics.drawable.PictureDrawable;
import android.view.View;

/** A vector (SVG picture) sticker, made from the picture of the SVG view it was picked in. */
public class PictureItem extends BitmapItem {
    public PictureItem(PictureDrawable drawable, View source) {
        super(drawable);
    }
}
