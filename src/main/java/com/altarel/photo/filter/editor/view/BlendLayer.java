package com.altarel.photo.filter.editor.view;

import android.graphics.Bitmap;

/**
 * Blend settings of one layer of the layer editor: blend mode index, opacity and the hidden flag
 * (visibilityToggle, which the layer list shows as a marker). The layer gives its own bitmap.
 */
public abstract class BlendLayer {
    public final Opacity opacity = new Opacity();
    public boolean visibilityToggle;
    private int blendIndex;

    public abstract Bitmap getBitmap();

    public int getBlendIndex() {
        return blendIndex;
    }

    public void setBlendMode(int blendIndex) {
        this.blendIndex = blendIndex;
    }

    public boolean isHidden() {
        return visibilityToggle;
    }

    /** The hide entry of the layer list: shows a hidden layer, hides a shown one. */
    public void toggleHidden() {
        visibilityToggle = !visibilityToggle;
    }

    /** Opacity 0..1 that the blend menu's slider sets; a layer starts fully opaque. */
    public static class Opacity {
        private float value = 1f;

        public float getValue() {
            return value;
        }

        public void setValue(float value) {
            this.value = value;
        }
    }
}
