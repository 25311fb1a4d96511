/*
 * Builds the menu models for the photo editor and holds the enums that name its actions, options,
 * tools and filter types. The builder methods read localized labels, make a fresh list of entries
 * and hang it on a header object: a Filters group for crop and aspect choices, or an InstaModes
 * group for text and shape sub-menus. The Filters builders read resources from the BaseApplication
 * instance, while each InstaModes builder reads them from the Context it is given. The two crop
 * builders reuse buildAspectRatioFilters, taking only its items and discarding its header. Two
 * parse helpers turn stored names back into ActionType and OptionType values.
 */
package com.altarel.photo.filter.editor.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.models.Filters;
import com.altarel.photo.filter.editor.models.InstaModes;
import com.altarel.photo.filter.editor.models.LayerEnums;
import com.altarel.photo.filter.editor.R;

import java.util.ArrayList;

/**
 * Holds only static members and nested enums, so callers use it without an instance. Its nested
 * FilterType is a different type from LayerEnums.FilterType, which the InstaModes builders use;
 * inside this class a bare FilterType always means the nested one.
 */
public class FilterCreater {

    /**
     * Refers to the nested FilterType, not to BlendModes, although BLEND_OVERLAY is spelled the
     * same in both. Being static final, it is set once when the class is initialized.
     */
    public static final FilterType defaultFilter = FilterType.BLEND_OVERLAY;

    /**
     * parseActionType returns these constants by exact name. Renaming a constant therefore breaks
     * parsing of any string saved under the old name.
     */
    public enum ActionType {
        FILTER,
        ADJUSTMENT,
        TRANSFORM,
        ADD_CLIP,
        DELETE_CLIP,
        SPLIT_CLIP,
        ADD_MIXER,
        DELETE_MIXER,
        SPLIT_MIXER,
        TIMERANGE,
        BLEND,
        OPACITY,
        SPEED,
        TRANSITION,
        EFFECTS,
        KEYFRAME,
        MASKS,
        ANIMATIONS,
        BGCOLOR,
        CLIP_BG_COLOR,
        UPDATED_MIXER,
        EFFECTS_SUBTYPE,
        INVERT,
        EFFECTS_MASK,
        GLITCH,
        MASKTYPE,
        AUDIO_SETTINGS,
        TEXT_CHANGE,
        MEDIA,
        REVERSE,
        INDEX,
        MOVE,
        AUDIO_UNLINK,
        MOVE_MIXER,
        MOVE_CLIP,
        FX_SUBTYPE,
        CHROMA,
        MIXER_CLIP,
        RECREATE
    }

    /**
     * Returns null for both null and empty input, because TextUtils.isEmpty is true for both. Any
     * other string goes straight to valueOf.
     */
    public static ActionType parseActionType(String value) {
        if (!TextUtils.isEmpty(value)) {
            // valueOf matches case exactly and throws IllegalArgumentException for an unknown
            // name. For example, "FILTER" yields FILTER, while "filter" or " FILTER" throws,
            // because no trimming or case folding is done.
            return ActionType.valueOf(value);
        }
        return null;
    }

    /**
     * parseOptionType reads these constants by exact name. All nine TOOLS names also appear here
     * with identical spelling, so calling name() on a TOOLS value gives a string that
     * parseOptionType accepts.
     */
    public enum OptionType {
        OPACITY,
        FADE,
        ANIMATION_OVERALL,
        ANIMATION_NONE,
        ANIMATION_OUT,
        ANIMATION_IN,
        ANIMATION_FLICKER,
        ANIMATION_SLIDE_LEFT,
        ANIMATION_SLIDE_BOTTOM,
        ANIMATION_SCALE_DOWN,
        ANIMATION_SCALE_UP,
        ANIMATION_SPIN_CW,
        ANIMATION_SPIN_CCW,
        ANIMATION_SLIDE_RIGHT,
        ANIMATION_SLIDE_UP,
        ANIMATION_PULSE,
        ANIMATION_FLOATING_UD,
        ANIMATION_FLOATING_LR,
        ANIMATION_WIGGLE,
        TRANSFORM,
        TEMPLATE_TEXT,
        TEMPLATE_SHAPE,
        TEMPLATE_ILLUSTRATIONS,
        TEMPLATE_STICKER,
        TEMPLATE_IMAGE_MASK_SVG,
        TEMPLATE_BG_IMAGE,
        TEMPLATE_BG_COLOR,
        TEMPLATE_IMAGE,
        FONT_STORE,
        FONT_SELECTION,
        EXPOSURE,
        CONTRAST,
        BRIGHTNESS,
        SHADOW,
        GAMMA,
        HIGHLIGHT,
        HUE,
        HUE_RED,
        HUE_WHITE,
        SATURATION,
        INTENSITY,
        TEMPERATURE,
        TINT,
        RED,
        GREEN,
        BLUE,
        SVG_STYLE,
        REPLACE,
        COLOR,
        SHAPE,
        TEXT_OUTLINE,
        SHAPE_OUTLINE,
        ADJUST,
        MASK_SVG,
        ENHANCE,
        FILTER,
        EDIT,
        FONT,
        BLUR,
        FONT_SIZE,
        FONT_ALIGN,
        FONT_SPACING,
        FONT_TYPEFACE,
        BORDER_THICKNESS,
        THICKNESS,
        OUTLINE_COLOR,
        OUTLINE_OPACITY,
        NUDGE,
        SCALE,
        ROTATE,
        FLIP,
        WARMTH,
        NONE,
        RESIZE,
        FILTER_NONE,
        FILTER_NATURE,
        FILTER_PEACH,
        FILTER_COLD,
        FILTER_WARM,
        FILTER_AZURE,
        FILTER_SEPIA,
        FILTER_VIVID,
        FILTER_BLEACH,
        FILTER_BNW_NORMAL,
        FILTER_LIGHT,
        FILTER_GLOW,
        FILTER_VINCI,
        FILTER_NOSTALGIA,
        FILTER_CLASSIC,
        FILTER_DREAM,
        FILTER_FAIR,
        FILTER_DARK,
        FILTER_SUNLIT,
        LUMINANCE,
        ORANGE,
        YELLOW,
        MAGENTA,
        HSL,
        BALANCE,
        CURVE,
        LEVEL,
        MIDTONE,
        RGB,
        OUTER,
        INNER,
        RADIUS,
        COLORIFY,
        FOCUS,
        DUO,
        VIGNETTE,
        MASK,
        TEMPLATE,
        PROTOOLS,
        RESET,
        DELETE_LAYER,
        ADD_LAYER,
        INVERT,
        REFINE,
        CUTOUT,
        EDITOR,
        LANTANIA,
        P_BLUR,
        P_BLEND,
        P_REMOVE_BG,
        P_DOUBLE_EXP,
        P_SILLHOUETTE,
        PORTRAIT,
        TRIM_VIDEO,
        UNGROUP,
        LOCK,
        DUPLICATE,
        DELETE,
        DIVIDER_VIEW,
        ADJUSTMENT,
        P_VIDEO_BG,
        BLEND,
        BLEND_ERASER,
        BLEND_CROP,
        BLEND_H_FLIP,
        BLEND_V_FLIP,
        BLEND_DISTORT,
        HIDE_LAYER,
        MERGE_LAYER,
        MOVE_LAYER,
    }

    /**
     * Only the check for P_DOUBLE_EXP in getBlendModesForTool changes behaviour in this class.
     * Every other value, and null, gets the full blend list.
     */
    public enum TOOLS {
        EDITOR,
        LANTANIA,
        P_BLUR,
        P_BLEND,
        P_REMOVE_BG,
        P_DOUBLE_EXP,
        P_SILLHOUETTE,
        PORTRAIT,
        P_VIDEO_BG,
    }

    public enum MetadataType {
        SVG,
        PNG,
        CANVAS,
        ILLUSTRATION,
    }

    /**
     * Constants are mixed-case, such as daily and vintage next to DAILY_CLARITY, and valueOf
     * matches them exactly as written. Each constant's ordinal() follows declaration order, so
     * inserting a constant in the middle shifts the ordinal of every constant after it.
     */
    public static enum FilterType {
        BLEND_NORMAL,
        BLEND_MULTIPLY,
        BLEND_SCREEN,
        BLEND_OVERLAY,
        BLEND_SOFTLIGHT,
        BLEND_HARDLIGHT,
        BLEND_DARKEN,
        BLEND_LIGHTEN,
        BLEND_DODGE,
        BLEND_BURN,
        BLEND_EXCLUSION,
        BLEND_LUMINOSITY,
        BLEND_COLOR,
        BLEND_HUE,
        daily,
        PAPER,
        vintage,
        retro,
        glow,
        drama,
        bnw,
        grunge,
        SELFIE_FILTERS,
        DAILY_CLARITY,
        DAILY_DARKEN,
        DAILY_LIGHT,
        DAILY_GRUNGE,
        DAILY_XPRO,
        DAILY_LOMO,
        DAILY_PLUTO,
        DAILY_MARS,
        DAILY_MORNING,
        DAILY_DREAMY,
        DAILY_MEMORY,
        DAILY_POSTCARD,
        DAILY_BLEACH,
        DAILY_COLD,
        SELFIE_VIVID,
        SELFIE_LIGHT,
        SELFIE_GLOW,
        SELFIE_CREMA,
        SELFIE_VINCI,
        SELFIE_NOSTALGIA,
        SELFIE_CLASSIC,
        SELFIE_DREAM,
        SELFIE_FAIR,
        SELFIE_DARK,
        SELFIE_SUNLIT,
        SELFIE_AZURE,
        SELFIE_NATURE,
        SELFIE_PEACH,
        PAPER_RANDOM,
        PAPER_TEXTURE1,
        PAPER_TEXTURE2,
        PAPER_TEXTURE3,
        PAPER_TEXTURE4,
        PAPER_TEXTURE5,
        PAPER_TEXTURE6,
        PAPER_TEXTURE7,
        PAPER_TEXTURE8,
        PAPER_TEXTURE9,
        PAPER_TEXTURE10,
        PAPER_TEXTURE11,
        PAPER_TEXTURE12,
        PAPER_TEXTURE13,
        VINTAGE1,
        VINTAGE2,
        VINTAGE3,
        VINTAGE4,
        VINTAGE5,
        VINTAGE6,
        VINTAGE7,
        RETRO1,
        RETRO2,
        RETRO3,
        RETRO4,
        RETRO5,
        RETRO6,
        RETRO7,
        RETRO8,
        RETRO9,
        RETRO10,
        GLOW_GLAMOUR,
        GLOW_HOT,
        GLOW_COLD,
        DRAMA_NORMAL,
        DRAMA_BRIGHT,
        DRAMA_DARK,
        BNW_NORMAL,
        BNW_DRAMA,
        BNW_NOIR,
        BNW_WASH,
        BNW_VINTAGE,
        BNW_VENUS,
        BNW_MARS,
        BNW_POP,
        ARTISTIC,
        charcoal,
        modern,
        ARTISTIC_CHARCOAL_SHADE1,
        ARTISTIC_CHARCOAL_SHADE2,
        ARTISTIC_CHARCOAL_SHADE3,
        ARTISTIC_PAINT_WATER,
        ARTISTIC_PAINT_OIL,
        ARTISTIC_PAINT_CARTOON,
        ARTISTIC_MODERN0,
        ARTISTIC_MODERN1,
        ARTISTIC_MODERN2,
        ARTISTIC_MODERN3,
        ARTISTIC_MODERN4,
        ARTISTIC_MODERN5,
        ARTISTIC_MODERN6,
        ARTISTIC_MODERN7,
        ARTISTIC_MODERN8,
        ADJUSTMENT,
        ADJUSTMENT_LIGHTING,
        ADJUSTMENT_TONE,
        ADJUSTMENT_WARMTH,
        ADJUSTMENT_TINT,
        ADJUSTMENT_GAMMA,
        ADJUSTMENT_COLOR,
        ADJUSTMENT_RGB,
        ADJUSTMENT_RED,
        ADJUSTMENT_GREEN,
        ADJUSTMENT_BLUE,
        ADJUSTMENT_LIGHTING_EXPOSURE,
        TRANSFORM,
        TRANSFORM_CROP,
        TRANSFORM_ORIGINAL,
        TRANSFORM_ROTATE,
        TRANSFORM_FLIP,
        TRANSFORM_CROP_CUSTOM,
        TRANSFORM_CROP_SQUARE,
        TRANSFORM_CROP_2R3,
        TRANSFORM_CROP_3R2,
        TRANSFORM_CROP_3R4,
        TRANSFORM_CROP_4R3,
        TRANSFORM_CROP_9R16,
        TRANSFORM_CROP_16R9,
        TRANSFORM_ROTATE_LEFT,
        TRANSFORM_ROTATE_RIGHT,
        TRANSFORM_FLIP_HORIZONTAL,
        TRANSFORM_FLIP_VERTICAL,
        TRANSFORM_VIDEO_CROP,
        TRANSFORM_VIDEO_FIT,
        LEVEL,
        LEVEL_RGB,
        LEVEL_R,
        LEVEL_G,
        LEVEL_B,
        CURVE,
        CURVE_RGB,
        CURVE_R,
        CURVE_G,
        CURVE_B,
        BRUSH,
        BRUSH_LIGHT,
        BRUSH_TONE,
        BRUSH_WARMTH,
        BRUSH_HUE,
        BRUSH_RGB,
        HAIR_SHADES,
        CUTOUT,
        CUTOUT_FG,
        CUTOUT_BG,
        CUTOUT_MAGIC_BRUSH,
        CUTOUT_MAGIC_ERASE,
        CUTOUT_BRUSH,
        CUTOUT_ERASE,
        CUTOUT_ZOOM,
        FOCUS,
        FOCUS_NONE,
        FOCUS_CIRCLE,
        FOCUS_RADIAL,
        FOCUS_LINEAR,
        FOCUS_MIRROR,
        VIGNETTE,
        VIGNETTE_OUTER,
        VIGNETTE_INNER,
        selfie,
        smooth,
        sharpen,
        hair,
        spot,
        resize,
        teeth,
        auto,
        RESHAPE,
        RESHAPE_DRAG,
        RESHAPE_PINCH,
        BLEND,
        BLEND_ADD_IMG,
        BLEND_ADD_CUTOUT,
        BLEND_PRESET,
        COLORMIX,
        COLORMIX_COLOR,
        COLORMIX_BLEND,
        COLORMIX_ANGLE,
        COLORMIX_VINTAGE,
        COLORMIX_RETRO,
        COLORMIX_LOVE,
        COLORMIX_CUTE,
        COLORMIX_PRETTY,
        COLORMIX_GRUNGE,
        COLORMIX_DIVIDER,
        COLORMIX_BLEND_OVERLAY,
        COLORMIX_BLEND_NORMAL,
        COLORMIX_BLEND_MULTIPLY,
        COLORMIX_BLEND_SCREEN,
        COLORMIX_BLEND_SOFTLIGHT,
        COLORMIX_BLEND_HARDLIGHT,
        COLORMIX_BLEND_DARKEN,
        COLORMIX_BLEND_LIGHTEN,
        COLORMIX_BLEND_DODGE,
        COLORMIX_BLEND_BURN,
        COLORMIX_BLEND_EXCLUSION,
        COLORMIX_BLEND_LUMINOSITY,
        COLORMIX_BLEND_COLOR,
        COLORMIX_BLEND_HUE,
        COLOR_BALANCE,
        COLOR_BALANCE_SHADOW,
        COLOR_BALANCE_MIDTONE,
        COLOR_BALANCE_HIGHLIGHT,
        REFINE,
        REFINE_SYMMETRIC,
        REFINE_POINT,
        CUTOUT_BGCOLOR,
        CUTOUT_BGIMAGE,
        CUTOUT_EFFECT,
        CUTOUT_FILTER,
        CUTOUT_TRANSPARENT,
        SHADES,
        ADJUST,
        paint,
        EFFECT,
        GRAY,
        COLOR,
        SLATE,
        POSTER,
        WATER,
        OIL,
        TOON,
        BLUR,
        MOTION,
        SKETCH,
        EMBOSS,
        MAGIC_CUTOUT_TRANSPARENT,
        MAGIC_CUTOUT_BG,
        MAGIC_CUTOUT_TEMPLATE,
        MAGIC_BG_COLOR,
        MAGIC_BG_IMAGE,
        MAGIC_BG_STORE,
        DOODLE,
        DOODLE_SHAPE,
        DOODLE_TRIANGLE,
        DOODLE_RECTANGLE,
        DOODLE_CIRCLE,
        DOODLE_HEART,
        DOODLE_STYLE,
        DOODLE_STYLE1,
        DOODLE_STYLE2,
        DOODLE_STYLE3,
        DOODLE_STYLE4,
        DOODLE_STYLE5,
        DOODLE_STYLE6,
        DOODLE_STYLE7,
        DOODLE_STYLE8,
        DOODLE_STYLE9,
        DOODLE_STYLE10,
        DOODLE_STYLE11,
        DOODLE_COLOR,
        DOODLE_COLOR1,
        DOODLE_COLOR2,
        DOODLE_COLOR3,
        DOODLE_COLOR4,
        DOODLE_SIZE,
        DOODLE_SIZE1,
        DOODLE_SIZE2,
        DOODLE_SIZE3,
        DOODLE_SIZE4,
        COLLAGE_LAYOUT_OPTIONS,
        COLLAGE_TWO,
        COLLAGE_THREE_ONE_2_TWO,
        COLLAGE_THREE_VERTICAL,
        COLLAGE_FOUR_ONE_2_THREE,
        COLLAGE_FOUR_EQUAL,
        COLLAGE_FOUR_VERTICAL,
        COLLAGE_FIVE_TWO_2_THREE,
        COLLAGE_SIX,
        COLLAGE_SIX_ONE_2_FIVE,
        COLLAGE_FIVE_ONE_THREE_ONE,
        COLLAGE_ASPECT_OPTIONS,
        COLLAGE_1_1,
        COLLAGE_5_4,
        COLLAGE_4_3,
        COLLAGE_3_2,
        COLLAGE_7_4,
        COLLAGE_16_9,
        COLLAGE_FB,
        COLLAGE,
        COLLAGE_LAYOUT,
        COLLAGE_ASPECT,
        COLLAGE_COLOR,
        COLLAGE_BORDER,
        COLLAGE_ORIENTATION,
        SELECTIVE,
        SELECTIVE_BRIGHTNESS,
        SELECTIVE_CONTRAST,
        SELECTIVE_EXPOSURE,
        SELECTIVE_SATURATION,
        SELECTIVE_HUE,
        TEXT,
        ADD_TEXT,
        FONT,
        TRANPARENCY,
        STROKE,
        SHADOW,
        COLLAGE_FIVE_ONE_2_FOUR,
        insta,
        INSTA_NORMAL,
        INSTA_AMARO,
        INSTA_RISE,
        INSTA_HUDSON,
        INSTA_XPROII,
        INSTA_SIERRA,
        INSTA_LOMO,
        INSTA_EARLYBIRD,
        INSTA_SUTRO,
        INSTA_TOASTER,
        INSTA_BRANNAN,
        INSTA_INKWELL,
        INSTA_WALDEN,
        INSTA_HEFE,
        INSTA_VALENCIA,
        INSTA_NASHVILLE,
        INSTA_1977,
        INSTA_LORDKELVIN,
        SHAPE,
        SHAPE_COLOR_MODE,
        SHAPE_COLOR_STANDARD,
        SHAPE_COLOR_LINEAR,
        SHAPE_COLOR_RADIAL,
        SHAPE_COLOR_NEON,
        SHAPE_EFFECT_MODE,
        SHAPE_EFFECT_BLEND,
        SHAPE_EFFECT_SHADOW,
        SHAPE_EFFECT_GLOW,
        SHAPE_CUSTOM_PIN,
        SHAPE_CUSTOM_ZOOM,
        SHAPE_CUSTOM_UNDO,
        SHAPE_CUSTOM_REDO,
        SHAPE_CUSTOM_CLOSELOOP,
        SHAPE_CUSTOM_OPENLOOP,
        TEXT_STYLE,
        TEXT_FONT,
        TEXT_FONT_SPACING,
        TEXT_LINE_SPACING,
        TEXT_GRADIENT,
        TEXT_SHADOW,
        TEXT_SHAPE,
        TEXT_FONT_COLOR,
        TEXT_OUTLINE,
        TEXT_FILL,
        TEXT_ALLIGNMENT,
        TEXT_SPACING,
        TEXT_FONT_STYLE,
        TEXT_FONT_SIZE,
        TEXT_STYLE_0,
        TEXT_STYLE_1,
        TEXT_STYLE_2,
        TEXT_STYLE_3,
        TEXT_STYLE_4,
        TEXT_STYLE_5,
        TEXT_STYLE_6,
        DUO,
        DUO_RADIAL,
        DUO_LINEAR,
        DUO_MIRROR,
        DUO_RECTANGLE,
        OPACITY,
        /**
         * The aspect ratio constants from here on are the ones buildAspectRatioFilters places in
         * its preset list, along with INSTA, FBCOVER and the other social entries.
         */
        F16x9,
        F4x3,
        F1x1,
        F9x16,
        F3x4,
        F2p35x1,
        F9x19p5,
        F19p5x9,
        FBCOVER,
        F2x3,
        FBAD,
        BLOGPOST,
        INSTA,
        INSTA_STORY,
        FBPROFILE,
        TWITTER,
        YOUTUTBE,
        SNAPCHAT,
        PININTEREST,
        F3x2,
        TRANSFORM_FIT
    }

    /**
     * Holds 8 of the 14 BLEND_* names in FilterType, spelled the same way, so name() of a
     * BlendModes value also works with FilterType.valueOf. The reverse fails for BLEND_DODGE,
     * BLEND_BURN, BLEND_EXCLUSION, BLEND_LUMINOSITY, BLEND_COLOR and BLEND_HUE.
     */
    public enum BlendModes {
        /**
         * Each constant resolves its label once, when the enum class is first initialized. Any
         * first touch of BlendModes, including getAllBlendModes, therefore runs all eight resource
         * lookups through BaseApplication. The labels then stay in the language that was active at
         * that moment.
         */
        BLEND_NORMAL(BaseApplication.getInstance().getResources().getString(R.string.blend_normal)),
        BLEND_SCREEN(BaseApplication.getInstance().getResources().getString(R.string.blend_screen)),
        BLEND_MULTIPLY(BaseApplication.getInstance().getResources().getString(R.string.blend_multiply)),
        BLEND_OVERLAY(BaseApplication.getInstance().getResources().getString(R.string.blend_overlay)),
        BLEND_SOFTLIGHT(BaseApplication.getInstance().getResources().getString(R.string.blend_softlight)),
        BLEND_HARDLIGHT(BaseApplication.getInstance().getResources().getString(R.string.blend_hardlight)),
        BLEND_LIGHTEN(BaseApplication.getInstance().getResources().getString(R.string.blend_lighten)),
        BLEND_DARKEN(BaseApplication.getInstance().getResources().getString(R.string.blend_darken));

        /**
         * Holds the localized label. The built-in name() still returns the constant identifier, so
         * getName() and name() give different strings for the same constant.
         */
        private String name;

        private BlendModes(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Builds a new list on every call, so a caller may change its copy without affecting any other
     * caller. The list holds all eight modes in declaration order.
     */
    public static ArrayList<BlendModes> getAllBlendModes() {
        ArrayList<BlendModes> modes = new ArrayList<>();
        modes.add(BlendModes.BLEND_NORMAL);
        modes.add(BlendModes.BLEND_SCREEN);
        modes.add(BlendModes.BLEND_MULTIPLY);
        modes.add(BlendModes.BLEND_OVERLAY);
        modes.add(BlendModes.BLEND_SOFTLIGHT);
        modes.add(BlendModes.BLEND_HARDLIGHT);
        modes.add(BlendModes.BLEND_LIGHTEN);
        modes.add(BlendModes.BLEND_DARKEN);
        return modes;
    }

    /**
     * The tool is compared with ==, so a null tool does not throw; it falls to the full list. For
     * example, P_DOUBLE_EXP yields [LIGHTEN, SCREEN, OVERLAY, DARKEN] (4 entries), while P_BLEND
     * or null yields the same 8 entries, in the same order, as getAllBlendModes.
     */
    public static ArrayList<BlendModes> getBlendModesForTool(TOOLS tool) {
        ArrayList<BlendModes> modes = new ArrayList<>();
        if (tool == TOOLS.P_DOUBLE_EXP) {
            modes.add(BlendModes.BLEND_LIGHTEN);
            modes.add(BlendModes.BLEND_SCREEN);
            modes.add(BlendModes.BLEND_OVERLAY);
            modes.add(BlendModes.BLEND_DARKEN);
        } else {
            // This branch repeats the order of getAllBlendModes. If that order changes, change
            // both places so the menus stay consistent.
            modes.add(BlendModes.BLEND_NORMAL);
            modes.add(BlendModes.BLEND_SCREEN);
            modes.add(BlendModes.BLEND_MULTIPLY);
            modes.add(BlendModes.BLEND_OVERLAY);
            modes.add(BlendModes.BLEND_SOFTLIGHT);
            modes.add(BlendModes.BLEND_HARDLIGHT);
            modes.add(BlendModes.BLEND_LIGHTEN);
            modes.add(BlendModes.BLEND_DARKEN);
        }
        return modes;
    }

    /**
     * Creates and returns the crop filter group: rotate and flip (unless
     * isVideo is set), custom crop and the fixed aspect ratio presets.
     */
    public static Filters buildTransformFilters(boolean isVideo) {
        // Reads resources from the application instance rather than from a passed Context, so the
        // labels follow the application's configuration.
        Resources res = BaseApplication.getInstance().getResources();
        // The group header uses the crop label both as its name and as its description.
        Filters filters = new Filters(FilterType.TRANSFORM_CROP, res.getString(R.string.crop), res.getString(R.string.crop));
        ArrayList<Filters.Filter> list = new ArrayList();
        // isVideo only controls these three entries. The presets added below are always the full
        // photo set, because buildAspectRatioFilters is called with false.
        if (!isVideo) {
            list.add(new Filters.Filter(FilterType.TRANSFORM_ROTATE, res.getString(R.string.rotate), R.drawable.rotate, res.getString(R.string.rotate)));
            list.add(new Filters.Filter(FilterType.TRANSFORM_FLIP_HORIZONTAL, res.getString(R.string.flip_horizontal), R.drawable.flip_horizontal,
                    res.getString(R.string.flip_horizontal)));
            list.add(new Filters.Filter(FilterType.TRANSFORM_FLIP_VERTICAL, res.getString(R.string.flip_vertical), R.drawable.flip_vertical, res.getString(R.string.flip_vertical)));
        }
        // Custom crop always follows rotate and flip, so its position depends on isVideo: it is
        // the first entry when isVideo is set and the fourth otherwise.
        list.add(new Filters.Filter(FilterType.TRANSFORM_CROP_CUSTOM, res.getString(R.string.custom), res.getString(R.string.custom)));
        // Only the items of the returned group are kept; its own TRANSFORM_CROP header is
        // discarded. For example, isVideo false gives 3 + 1 + 18 = 22 entries, and isVideo true
        // gives 1 + 18 = 19.
        list.addAll(FilterCreater.buildAspectRatioFilters(false).getItems());
        // Replaces the group's items with the assembled list. Nothing is added to the list after
        // this point, so the list is complete when the group is returned.
        filters.setItems(list);
        return filters;
    }

    /**
     * Uses the caller's Context for resources, unlike the Filters builders. The header is
     * TEXT_FILL, with the text options label as both name and description.
     */
    public static InstaModes buildTextFillModes(Context context) {
        Resources res = context.getResources();
        InstaModes suboptions = new InstaModes(LayerEnums.FilterType.TEXT_FILL, res.getString(R.string.text_options), res.getString(R.string.text_options));
        ArrayList<InstaModes.InstaMode> list = new ArrayList();
        // Both entries share the sub_option drawable and use their own label as the description.
        // Solid comes first and gradient second.
        list.add(new InstaModes.InstaMode(LayerEnums.FilterType.TEXT_SOLID, res.getString(R.string.solid), R.drawable.sub_option, res.getString(R.string.solid)));
        list.add(new InstaModes.InstaMode(LayerEnums.FilterType.TEXT_GRADIENT, res.getString(R.string.gradient), R.drawable.sub_option,
                res.getString(R.string.gradient)));
        suboptions.setModes(list);
        return suboptions;
    }

    /**
     * Creates and returns the fixed aspect ratio crop presets; the 3:2, 2:3
     * and social media sizes are left out when isVideo is set.
     */
    public static Filters buildAspectRatioFilters(boolean isVideo) {
        // Entries are added in a fixed order, and the isVideo blocks only drop entries. The
        // surviving entries keep their relative order.
        Resources res = BaseApplication.getInstance().getResources();
        Filters filters = new Filters(FilterType.TRANSFORM_CROP, res.getString(R.string.crop), res.getString(R.string.crop));
        ArrayList<Filters.Filter> list = new ArrayList();
        // 1:1 is always the first preset, whatever isVideo is.
        list.add(new Filters.Filter(FilterType.F1x1, res.getString(R.string.ratio1x1), ""));

        // Besides 3:2 and 2:3, the second guarded block below also drops 2.35:1 for video, along
        // with the social sizes.
        if (!isVideo) {
            list.add(new Filters.Filter(FilterType.F3x2, res.getString(R.string.ratio3x2), ""));
            list.add(new Filters.Filter(FilterType.F2x3, res.getString(R.string.ratio2x3), ""));
        }
        // These four, together with 1:1, are the only presets kept for video. For example, isVideo
        // true gives [1x1, 3x4, 4x3, 16x9, 9x16] (5 items), and isVideo false gives 7 + 11 = 18
        // items.
        list.add(new Filters.Filter(FilterType.F3x4, res.getString(R.string.ratio3x4), ""));
        list.add(new Filters.Filter(FilterType.F4x3, res.getString(R.string.ratio4x3), ""));
        list.add(new Filters.Filter(FilterType.F16x9, res.getString(R.string.ratio16x9), ""));
        list.add(new Filters.Filter(FilterType.F9x16, res.getString(R.string.ratio9x16), ""));

        // The eleven entries added in this block appear only when isVideo is false. Their
        // FilterType constants, YOUTUTBE and PININTEREST included, are used exactly as spelled in
        // the enum.
        if (!isVideo) {
            list.add(new Filters.Filter(FilterType.F2p35x1, res.getString(R.string.ratio2p35x1), ""));
            list.add(new Filters.Filter(FilterType.INSTA, res.getString(R.string.instagram), ""));
            list.add(new Filters.Filter(FilterType.INSTA_STORY, res.getString(R.string.instagram_story), ""));
            list.add(new Filters.Filter(FilterType.FBCOVER, res.getString(R.string.facebook_cover), ""));
            list.add(new Filters.Filter(FilterType.FBPROFILE, res.getString(R.string.facebook_profile), ""));
            list.add(new Filters.Filter(FilterType.TWITTER, res.getString(R.string.twitter), ""));
            list.add(new Filters.Filter(FilterType.YOUTUTBE, res.getString(R.string.youtube), ""));
            list.add(new Filters.Filter(FilterType.SNAPCHAT, res.getString(R.string.snapchat), ""));
            list.add(new Filters.Filter(FilterType.PININTEREST, res.getString(R.string.pinterest), ""));
            list.add(new Filters.Filter(FilterType.BLOGPOST, res.getString(R.string.blog_post), ""));
            list.add(new Filters.Filter(FilterType.FBAD, res.getString(R.string.facebook_ad), ""));
        }
        // The header uses TRANSFORM_CROP, like buildTransformFilters. The callers in this class
        // take only the items, so the header matters only to outside callers.
        filters.setItems(list);
        return filters;
    }

    /**
     * The header is typed SHAPE, but the three entries carry text types from
     * LayerEnums.FilterType: TEXT_SHAPE, TEXT_TRANSPARENCY and TEXT_OUTLINE. Code acting on a
     * selection sees those text values.
     */
    public static InstaModes buildShapeModes(Context context) {
        Resources res = context.getResources();
        InstaModes items = new InstaModes(LayerEnums.FilterType.SHAPE, res.getString(R.string.shape),
                res.getString(R.string.shape));
        ArrayList<InstaModes.InstaMode> list = new ArrayList();
        // The entry label reads shape_style, and its description reuses text_shape_description,
        // the same string buildTextEditModes uses for its text shape entry.
        list.add(new InstaModes.InstaMode(LayerEnums.FilterType.TEXT_SHAPE, res.getString(R.string.shape_style), R.drawable.shape,
                res.getString(R.string.text_shape_description)));
        list.add(new InstaModes.InstaMode(LayerEnums.FilterType.TEXT_TRANSPARENCY, res.getString(R.string.transparency), R.drawable.fill,
                res.getString(R.string.transparency_description)));
        list.add(new InstaModes.InstaMode(LayerEnums.FilterType.TEXT_OUTLINE, res.getString(R.string.shape_outline), R.drawable.outline, res.getString(R.string.outline)));
        items.setModes(list);
        return items;
    }

    /**
     * Works like parseActionType: it returns null for null or empty input, and valueOf throws
     * IllegalArgumentException for a name that does not match an OptionType constant exactly.
     */
    public static OptionType parseOptionType(String type) {
        if (!TextUtils.isEmpty(type)) {
            return OptionType.valueOf(type);
        }
        return null;
    }

    /**
     * The header reuses the TEXT_FILL type and text options label from buildTextFillModes. The
     * header is the same, so only the two entries, color and edit, tell this menu apart from the
     * fill menu.
     */
    public static InstaModes buildTextShadowModes(Context context) {
        Resources res = context.getResources();
        InstaModes suboptions = new InstaModes(LayerEnums.FilterType.TEXT_FILL, res.getString(R.string.text_options), res.getString(R.string.text_options));
        ArrayList<InstaModes.InstaMode> list = new ArrayList();
        // Both entries use the sub_option drawable and their own label as the description. Color
        // comes first and edit second.
        list.add(new InstaModes.InstaMode(LayerEnums.FilterType.TEXT_SHADOW_COLOR, res.getString(R.string.color), R.drawable.sub_option, res.getString(R.string.color)));
        list.add(new InstaModes.InstaMode(LayerEnums.FilterType.TEXT_SHADOW_EDIT, res.getString(R.string.edit), R.drawable.sub_option,
                res.getString(R.string.edit)));
        suboptions.setModes(list);
        return suboptions;
    }

    /**
     * The header is TEXT_SHAPE, unlike the fill and shadow menus. Its two entries, add and edit,
     * follow the same pattern as the shadow menu.
     */
    public static InstaModes buildTextShapeModes(Context context) {
        Resources res = context.getResources();
        InstaModes suboptions = new InstaModes(LayerEnums.FilterType.TEXT_SHAPE, res.getString(R.string.text_options), res.getString(R.string.text_options));
        ArrayList<InstaModes.InstaMode> list = new ArrayList();
        list.add(new InstaModes.InstaMode(LayerEnums.FilterType.TEXT_SHAPE_ADD, res.getString(R.string.add), R.drawable.sub_option, res.getString(R.string.add)));
        list.add(new InstaModes.InstaMode(LayerEnums.FilterType.TEXT_SHAPE_EDIT, res.getString(R.string.edit), R.drawable.sub_option,
                res.getString(R.string.edit)));
        suboptions.setModes(list);
        return suboptions;
    }

    /**
     * The three entries are fill color, shadow and glow, in that order. Their drawables, font,
     * fill and shape, are reused from the text menus rather than drawables of their own.
     */
    public static InstaModes buildShapeMenuModes(Context context) {
        Resources res = context.getResources();
        InstaModes items = new InstaModes(LayerEnums.FilterType.SHAPE, res.getString(R.string.shape),
                res.getString(R.string.shape));
        ArrayList<InstaModes.InstaMode> list = new ArrayList();
        list.add(new InstaModes.InstaMode(LayerEnums.FilterType.SHAPE_MENU_COLOR, res.getString(R.string.fill_color), R.drawable.font,
                res.getString(R.string.fill_color)));
        list.add(new InstaModes.InstaMode(LayerEnums.FilterType.SHAPE_MENU_SHADOW, res.getString(R.string.shadow), R.drawable.fill,
                res.getString(R.string.shadow)));
        list.add(new InstaModes.InstaMode(LayerEnums.FilterType.SHAPE_MENU_GLOW, res.getString(R.string.glow), R.drawable.shape,
                res.getString(R.string.glow)));
        items.setModes(list);
        return items;
    }

    /**
     * This is the largest text menu, with eight entries under a SHAPE header: edit, font, fill,
     * shape, shadow, outline, spacing and alignment. buildTextFontModes and buildTextFullModes
     * each build a subset of it, with a different mix.
     */
    public static InstaModes buildTextEditModes(Context context) {
        Resources res = context.getResources();
        InstaModes items = new InstaModes(LayerEnums.FilterType.SHAPE, res.getString(R.string.shape),
                res.getString(R.string.shape));
        ArrayList<InstaModes.InstaMode> list = new ArrayList();
        // The edit and font entries both use the shape label as their description, not a
        // text-specific string.
        list.add(new InstaModes.InstaMode(LayerEnums.FilterType.TEXT_EDIT, res.getString(R.string.edit), R.drawable.edit, res.getString(R.string.shape)));
        list.add(new InstaModes.InstaMode(LayerEnums.FilterType.TEXT_FONT, res.getString(R.string.font), R.drawable.font,
                res.getString(R.string.shape)));
        list.add(new InstaModes.InstaMode(LayerEnums.FilterType.TEXT_FILL, res.getString(R.string.fill_color), R.drawable.fill,
                res.getString(R.string.color)));
        list.add(new InstaModes.InstaMode(LayerEnums.FilterType.TEXT_SHAPE, res.getString(R.string.text_shape), R.drawable.shape,
                res.getString(R.string.text_shape_description)));
        list.add(new InstaModes.InstaMode(LayerEnums.FilterType.TEXT_SHADOW, res.getString(R.string.shadow), R.drawable.shadow,
                res.getString(R.string.shadow_description)));
        list.add(new InstaModes.InstaMode(LayerEnums.FilterType.TEXT_OUTLINE, res.getString(R.string.outline), R.drawable.outline,
                res.getString(R.string.outline)));
        list.add(new InstaModes.InstaMode(LayerEnums.FilterType.TEXT_SPACING, res.getString(R.string.spacing), R.drawable.spacing,
                res.getString(R.string.spacing)));
        list.add(new InstaModes.InstaMode(LayerEnums.FilterType.TEXT_ALLIGNMENT, res.getString(R.string.alignment), R.drawable.alignment,
                res.getString(R.string.alignment)));
        items.setModes(list);
        return items;
    }

    /**
     * This is buildTextEditModes without edit, spacing and alignment. It leaves five entries in
     * the same relative order: font, fill, shape, shadow and outline.
     */
    public static InstaModes buildTextFontModes(Context context) {
        Resources res = context.getResources();
        InstaModes items = new InstaModes(LayerEnums.FilterType.SHAPE, res.getString(R.string.shape),
                res.getString(R.string.shape));
        ArrayList<InstaModes.InstaMode> list = new ArrayList();
        // Each entry is built exactly as in buildTextEditModes, so a change to one of these
        // entries must be made in both builders to keep them alike.
        list.add(new InstaModes.InstaMode(LayerEnums.FilterType.TEXT_FONT, res.getString(R.string.font), R.drawable.font,
                res.getString(R.string.shape)));
        list.add(new InstaModes.InstaMode(LayerEnums.FilterType.TEXT_FILL, res.getString(R.string.fill_color), R.drawable.fill,
                res.getString(R.string.color)));
        list.add(new InstaModes.InstaMode(LayerEnums.FilterType.TEXT_SHAPE, res.getString(R.string.text_shape), R.drawable.shape,
                res.getString(R.string.text_shape_description)));
        list.add(new InstaModes.InstaMode(LayerEnums.FilterType.TEXT_SHADOW, res.getString(R.string.shadow), R.drawable.shadow,
                res.getString(R.string.shadow_description)));
        list.add(new InstaModes.InstaMode(LayerEnums.FilterType.TEXT_OUTLINE, res.getString(R.string.outline), R.drawable.outline,
                res.getString(R.string.outline)));
        items.setModes(list);
        return items;
    }

    /**
     * It has six entries. Compared with buildTextEditModes, it adds transparency, drops shape,
     * spacing and alignment, and puts outline before shadow.
     */
    public static InstaModes buildTextFullModes(Context context) {
        Resources res = context.getResources();
        InstaModes items = new InstaModes(LayerEnums.FilterType.SHAPE, res.getString(R.string.shape),
                res.getString(R.string.shape));
        ArrayList<InstaModes.InstaMode> list = new ArrayList();
        list.add(new InstaModes.InstaMode(LayerEnums.FilterType.TEXT_EDIT, res.getString(R.string.edit), R.drawable.edit, res.getString(R.string.shape)));
        list.add(new InstaModes.InstaMode(LayerEnums.FilterType.TEXT_FONT, res.getString(R.string.font), R.drawable.font,
                res.getString(R.string.shape)));
        list.add(new InstaModes.InstaMode(LayerEnums.FilterType.TEXT_FILL, res.getString(R.string.fill_color), R.drawable.fill,
                res.getString(R.string.color)));
        // The transparency entry reuses the fill drawable, as it does in buildShapeModes.
        list.add(new InstaModes.InstaMode(LayerEnums.FilterType.TEXT_TRANSPARENCY, res.getString(R.string.transparency), R.drawable.fill,
                res.getString(R.string.transparency_description)));
        list.add(new InstaModes.InstaMode(LayerEnums.FilterType.TEXT_OUTLINE, res.getString(R.string.outline), R.drawable.outline,
                res.getString(R.string.outline)));
        list.add(new InstaModes.InstaMode(LayerEnums.FilterType.TEXT_SHADOW, res.getString(R.string.shadow), R.drawable.shadow,
                res.getString(R.string.shadow_description)));
        items.setModes(list);
        return items;
    }

    /**
     * The header is TEXT_STYLE. Its entries carry LayerEnums.TextCustomStyleType values rather
     * than LayerEnums.FilterType, so a selection must be read as that type.
     */
    public static InstaModes buildTextCustomStyleModes(Context context) {
        Resources res = context.getResources();
        InstaModes items = new InstaModes(LayerEnums.FilterType.TEXT_STYLE, res.getString(R.string.text_style),
                res.getString(R.string.text_style));
        ArrayList<InstaModes.InstaMode> list = new ArrayList();
        // The fixed font entry uses the generic custom string as its description, while the other
        // entries have a description string of their own.
        list.add(new InstaModes.InstaMode(LayerEnums.TextCustomStyleType.TEXT_CUSTOM_FIXEDFONT, res.getString(R.string.fixed_font), R.drawable.fixed_font,
                res.getString(R.string.custom)));
        list.add(new InstaModes.InstaMode(LayerEnums.TextCustomStyleType.TEXT_CUSTOM_FONT_FIXEDWIDTH, res.getString(R.string.fixed_width), R.drawable.fixed_width,
                res.getString(R.string.fixed_width_description)));
        list.add(new InstaModes.InstaMode(LayerEnums.TextCustomStyleType.TEXT_CUSTOM_PATH, res.getString(R.string.path), R.drawable.path,
                res.getString(R.string.path_description)));
        list.add(new InstaModes.InstaMode(LayerEnums.TextCustomStyleType.TEXT_CUSTOM_ARC_PATH, res.getString(R.string.arc_path), R.drawable.arc_path,
                res.getString(R.string.arc_path_description)));
        // The circular, line and curve path entries all share the curved_path drawable and
        // curved_path_description. Only their labels and type values set them apart.
        list.add(new InstaModes.InstaMode(LayerEnums.TextCustomStyleType.TEXT_CUSTOM_CIRCULAR_PATH, res.getString(R.string.circular_path), R.drawable.curved_path,
                res.getString(R.string.curved_path_description)));
        list.add(new InstaModes.InstaMode(LayerEnums.TextCustomStyleType.TEXT_CUSTOM_LINE_PATH, res.getString(R.string.line_path), R.drawable.curved_path,
                res.getString(R.string.curved_path_description)));
        list.add(new InstaModes.InstaMode(LayerEnums.TextCustomStyleType.TEXT_CUSTOM_CURVE_PATH, res.getString(R.string.curve_path), R.drawable.curved_path,
                res.getString(R.string.curved_path_description)));
        items.setModes(list);
        return items;
    }

    /**
     * Builds the video crop group without a parameter. It always uses the video preset subset,
     * unlike buildTransformFilters, which always uses the photo set.
     */
    public static Filters buildVideoCropFilters() {
        Resources res = BaseApplication.getInstance().getResources();
        // The header is typed TRANSFORM_VIDEO_CROP and has its own description string, unlike the
        // TRANSFORM_CROP header with the crop label in the photo builders.
        Filters filters = new Filters(FilterType.TRANSFORM_VIDEO_CROP, res.getString(R.string.crop),
                res.getString(R.string.video_crop_description));
        ArrayList<Filters.Filter> list = new ArrayList();
        // Fit is the only entry with a drawable, and it always comes first.
        list.add(new Filters.Filter(FilterType.TRANSFORM_VIDEO_FIT, res.getString(R.string.fit), R.drawable.fit, res.getString(R.string.fit)));
        // buildAspectRatioFilters(true) contributes five presets, so the group holds six items:
        // [fit, 1x1, 3x4, 4x3, 16x9, 9x16].
        list.addAll(FilterCreater.buildAspectRatioFilters(true).getItems());
        filters.setItems(list);
        return filters;
    }
}
