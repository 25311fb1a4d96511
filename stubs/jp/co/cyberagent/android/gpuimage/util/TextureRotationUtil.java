/*
 * Stand-in for util.TextureRotationUtil of the customised GPUImage fork, which no registry serves:
 * the texture coordinates of a quad for a rotation and flips.
 */
package jp.co.cyberagent.android.gpuimage.util;

import jp.co.cyberagent.android.gpuimage.Rotation;

public class TextureRotationUtil {
    private static final float[] TEXTURE_NO_ROTATION = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private TextureRotationUtil() {
    }

    /** Corner order bottom-left, bottom-right, top-left, top-right; each step turns the quad by 90 degrees. */
    public static float[] getRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        int[] order;
        switch (rotation) {
            case ROTATION_90: order = new int[]{1, 3, 0, 2}; break;
            case ROTATION_180: order = new int[]{3, 2, 1, 0}; break;
            case ROTATION_270: order = new int[]{2, 0, 3, 1}; break;
            default: order = new int[]{0, 1, 2, 3}; break;
        }
        float[] coords = new float[8];
        for (int i = 0; i < 4; i++) {
            float x = TEXTURE_NO_ROTATION[order[i] * 2];
            float y = TEXTURE_NO_ROTATION[order[i] * 2 + 1];
            coords[i * 2] = flipHorizontal ? 1f - x : x;
            coords[i * 2 + 1] = flipVertical ? 1f - y : y;
        }
        return coords;
    }
}
