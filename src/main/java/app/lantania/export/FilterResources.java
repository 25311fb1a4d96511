/*
 * Holds static helpers for the filter editor. It provides two lazily built texture-coordinate
 * buffers for GPU rendering, lookups from mask types and adjustment option types to their icon and
 * name resources, and a default padding in pixels. Each buffer is built on its first request and
 * the same instance is returned after that, so every caller shares the buffer and its position.
 */
package app.lantania.export;

import android.content.Context;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.protools.project.Project;
import com.altarel.photo.filter.editor.util.FilterCreater;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

public class FilterResources {
    /**
     * Texture coordinates for the normal rotation with no flip, held in a direct buffer for
     * OpenGL.
     */
    private static FloatBuffer normalTextureBuffer;
    /**
     * The same coordinates flipped vertically.
     */
    private static FloatBuffer flippedTextureBuffer;

    public static void init(Context context) {
    }

    public static FloatBuffer getNormalTextureBuffer() {
        if (normalTextureBuffer == null) {
            float[] array = TextureRotationUtil.getRotation(Rotation.NORMAL, false, false);
            // Four bytes per float, so an array of 8 floats takes 32 bytes. A direct buffer in
            // native byte order is the form OpenGL reads client-side data from.
            normalTextureBuffer = ByteBuffer.allocateDirect(array.length * 4)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
            // Rewinds to 0 after the put so a reader starts at the first coordinate.
            normalTextureBuffer.put(array).position(0);
        }
        return normalTextureBuffer;
    }

    public static FloatBuffer getFlippedTextureBuffer() {
        if (flippedTextureBuffer == null) {
            // The last argument of getRotation requests a vertical flip; everything else matches
            // the normal buffer.
            float[] array = TextureRotationUtil.getRotation(Rotation.NORMAL, false, true);
            flippedTextureBuffer = ByteBuffer.allocateDirect(array.length * 4)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
            flippedTextureBuffer.put(array).position(0);
        }
        return flippedTextureBuffer;
    }

    /**
     * Maps each listed mask type to its selector drawable; any type without a case gets the none
     * icon.
     */
    public static int getMaskIconRes(Project.MaskType maskType) {
        switch (maskType) {
            case LENS:
                return R.drawable.selector_mask_lens;
            case POINT:
                return R.drawable.selector_mask_point;
            case LINEAR:
                return R.drawable.selector_mask_linear;
            case RADIAL:
                return R.drawable.selector_mask_radial;
            case MIRROR:
                return R.drawable.selector_mask_mirror;
            case RECTANGLE:
                return R.drawable.selector_mask_rectangle;
            case FOREGROUND:
                return R.drawable.selector_mask_foreground;
            case BACKGROUND:
                return R.drawable.selector_mask_background;
            default:
                return R.drawable.selector_mask_none;
        }
    }

    /**
     * Name resources for the same mask types; types without a case fall back to the fill string.
     */
    public static int getMaskNameRes(Project.MaskType maskType){
        switch (maskType) {
            case LENS:
                return R.string.string_lense;
            case POINT:
                return R.string.string_refine_point;
            case LINEAR:
                return R.string.string_linear;
            case RADIAL:
                return R.string.string_radial;
            case MIRROR:
                return R.string.string_mirror;
            case RECTANGLE:
                return R.string.string_doodle_rectangle;
            case FOREGROUND:
                return R.string.fg_mask;
            case BACKGROUND:
                return R.string.bg_mask;
            default:
                return R.string.string_fill;
        }
    }

    public static int getDefaultPadding(){
        // getDimensionPixelOffset truncates the 23dp value to whole pixels. For example, density 3
        // gives 69, and density 1.5 gives 34.5, which truncates to 34.
        return BaseApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.dimen_23dp);
    }

    /**
     * Label resource for each adjustment option; types without a case get the fill string.
     */
    public static int getOptionNameRes(FilterCreater.OptionType optionType) {
        switch (optionType) {
            case BRIGHTNESS:
                return R.string.string_brightness;
            case CONTRAST:
                return R.string.string_contrast;
            case EXPOSURE:
                return R.string.string_exposure;
            case GAMMA:
                return R.string.string_gamma;
            case SHADOW:
                return R.string.string_shadow;
            case HIGHLIGHT:
                return R.string.string_highlight;
            case WARMTH:
                return R.string.string_adjustment_warmth;
            case TINT:
                return R.string.string_tint;
            case CURVE:
                return R.string.string_curve;
            case LEVEL:
                return R.string.string_level;
            case BALANCE:
                return R.string.string_protools_balance;
            case HSL:
                return R.string.string_hsl;
            case DUO:
                return R.string.string_duo;
            case COLORIFY:
                return R.string.string_gray;
            case VIGNETTE:
                return R.string.string_vignette;
            case FOCUS:
                return R.string.string_defocus;
            case MASK:
                return R.string.string_transform;
            case RESET:
                return R.string.string_reset;
            case DELETE_LAYER:
                return R.string.string_removed;
            case ADD_LAYER:
                return R.string.string_added;
            case INVERT:
                return R.string.string_invert;
            case TRIM_VIDEO:
                return R.string.trim;
            default:
                return R.string.string_fill;
        }
    }

}
