/*
 * Declares the constant sets an image editor uses to name its filters and tools, its text, shape
 * and background styles, and its text editing modes. The file has no fields, constructors or
 * methods, so the only data a constant carries are its name() string and its ordinal() position,
 * which follows declaration order. Any stored form that uses either one depends on the exact
 * spelling and order below. The seven constants TEXT_STYLE_0 to TEXT_STYLE_6 are the only names
 * that appear in two of these enums. They are still distinct values that share a spelling and
 * nothing else.
 */
package com.altarel.photo.filter.editor.models;

/**
 * Nested enums are implicitly static, so code outside this file reaches them as
 * LayerEnums.FilterType and so on, without creating a LayerEnums instance.
 */
public class LayerEnums {

    /**
     * Lower-case group names such as daily, vintage and bnw sit next to upper-case members. Enum
     * valueOf is case-sensitive, so "DAILY" does not resolve to daily, and a lookup must use the
     * exact spelling. Blank lines have no effect on ordinals, but inserting a constant before
     * PAPER would move PAPER from ordinal 1 to 2 and shift every later constant as well.
     */
    public enum FilterType {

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


        /**
         * One random entry is followed by thirteen textures numbered from 1. Because
         * PAPER_TEXTURE1 comes right after PAPER_RANDOM, subtracting PAPER_RANDOM.ordinal() gives
         * the texture number (PAPER_TEXTURE13 gives 13). This holds only while the run stays
         * unbroken.
         */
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

        /**
         * Unlike PAPER_TEXTURE, VINTAGE and RETRO, this run starts at 0. Here
         * ARTISTIC_MODERN8.ordinal() minus ARTISTIC_MODERN0.ordinal() is 8, the same as the
         * suffix.
         */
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

        /**
         * TRANSFORM comes first, then its three sub-entries, and only after that the options for
         * each. A group name is therefore not always placed directly before its own members.
         */
        TRANSFORM,
        TRANSFORM_CROP,
        TRANSFORM_ROTATE,
        TRANSFORM_FLIP,

        /**
         * The ratio-named crops come in pairs whose numbers swap (2R3 with 3R2, 3R4 with 4R3, 9R16
         * with 16R9). Each pair is two separate constants, so code that handles one orientation
         * does not cover the other.
         */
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

        /**
         * These fourteen suffixes match the COLORMIX_BLEND_ run below, but that run puts OVERLAY
         * first. BLEND_NORMAL is first in this run and COLORMIX_BLEND_NORMAL is second in its own.
         * Converting between the two by suffix string works, but converting by ordinal offset
         * gives the wrong constant.
         */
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

        /**
         * CUTOUT_ names are spread out: this run, the magic, brush and zoom runs, and later
         * CUTOUT_BGCOLOR to CUTOUT_TRANSPARENT after REFINE_POINT. Selecting them needs the
         * prefix, not a range of positions.
         */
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

        /**
         * The BLEND group name is declared well after the BLEND_NORMAL to BLEND_HUE run, so no
         * ordinal range from BLEND covers those constants.
         */
        BLEND,
        BLEND_ADD_IMG,
        BLEND_ADD_CUTOUT,
        BLEND_PRESET,

        /**
         * COLORMIX_ options come first, then the preset-like names from VINTAGE to GRUNGE, then
         * the full set of blend modes under COLORMIX_BLEND_.
         */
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
        /**
         * CUTOUT_BGCOLOR sits in the middle of this stretch, away from the other CUTOUT_
         * constants. Moving it would change the ordinals of everything after it.
         */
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
        /**
         * DOODLE has four sub-groups: SHAPE, STYLE, COLOR and SIZE. Each sub-group name is
         * followed by its members. The numbered ones count from 1: eleven styles, four colors and
         * four sizes. For example, DOODLE_STYLE1 is one position after DOODLE_STYLE.
         */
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

        /**
         * The layout constants run from COLLAGE_TWO to COLLAGE_FIVE_ONE_THREE_ONE.
         * COLLAGE_FIVE_ONE_2_FOUR is declared much later, after SHADOW, so a range between those
         * two ends does not include it.
         */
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
        /**
         * Aspect constants follow their options name. COLLAGE_FB ends the run, and the digit-named
         * ones can only exist because the COLLAGE_ prefix makes each a valid Java identifier.
         */
        COLLAGE_ASPECT_OPTIONS,
        COLLAGE_1_1,
        COLLAGE_5_4,
        COLLAGE_4_3,
        COLLAGE_3_2,
        COLLAGE_7_4,
        COLLAGE_16_9,
        COLLAGE_FB,
        /**
         * The COLLAGE group name and its section names come after the layout and aspect constants
         * they head.
         */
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
        FREESTYLE,
        FREEHAND_IMAGE_OPTIONS,
        ADD_TEXT,
        FONT,
        TRANPARENCY,
        STROKE,
        SHADOW,
        COLLAGE_FIVE_ONE_2_FOUR,
        /**
         * Like daily, insta is a lower-case group name followed by upper-case members. INSTA_1977
         * is legal only because the identifier starts with a letter.
         */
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
        /**
         * SHAPE options are grouped by the menu level named in the middle segment: COLOR, EFFECT,
         * CUSTOM or MENU.
         */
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
        SHAPE_MENU_COLOR,
        SHAPE_MENU_SHADOW,
        SHAPE_MENU_GLOW,
        /**
         * TEXT_STYLE here is its own constant, separate from the numbered TEXT_STYLE_0 to
         * TEXT_STYLE_6 entries declared after TEXT_FONT_SIZE.
         */
        TEXT_STYLE,
        TEXT_FONT,
        TEXT_TRANSPARENCY,
        TEXT_FONT_SPACING,
        TEXT_LINE_SPACING,
        TEXT_GRADIENT,
        TEXT_SOLID,
        TEXT_PATTERN,
        TEXT_FILL,
        TEXT_SHADOW,
        TEXT_SHAPE,
        TEXT_FONT_COLOR,
        TEXT_FONT_STYLE,
        TEXT_FONT_SIZE,

        /**
         * These share names with TextStyleType constants but belong to a different type.
         * Converting by name works only for TEXT_STYLE_0 to TEXT_STYLE_6, since that enum also has
         * TEXT_STYLE_7 and more.
         */
        TEXT_STYLE_0,
        TEXT_STYLE_1,
        TEXT_STYLE_2,
        TEXT_STYLE_3,
        TEXT_STYLE_4,
        TEXT_STYLE_5,
        TEXT_STYLE_6,
        /**
         * DUO_RADIAL, DUO_LINEAR and DUO_MIRROR follow directly, but DUO_RECTANGLE is declared
         * near the end, after TEXT_ALLIGNMENT. A DUO range by position would miss it.
         */
        DUO,

        DUO_RADIAL,
        DUO_LINEAR,
        DUO_MIRROR,

        TEXT_SHAPE_ADD,
        TEXT_SHAPE_EDIT,

        TEXT_SHADOW_COLOR,
        TEXT_SHADOW_EDIT,

        TEXT_OUTLINE,
        TEXT_SPACING,
        TEXT_ALLIGNMENT,
        DUO_RECTANGLE,
        /**
         * TEXT_EDIT is the last constant. Adding new constants after it leaves every existing
         * ordinal unchanged.
         */
        TEXT_EDIT
    }

    /**
     * Three constants with ordinals 0 to 2. They share the BG_STYLE_ prefix with BgStyleType, but
     * no name is in both enums. So passing one of these names to BgStyleType.valueOf throws
     * IllegalArgumentException instead of returning a look-alike.
     */
    public enum BgFILLType {

        BG_STYLE_FILL,
        BG_STYLE_STROKE,
        BG_STYLE_STROKE_FILL
    }

    /**
     * BG_STYLE_NONE is ordinal 0. BG_STYLE_BANNER is ordinal 11, while BG_STYLE_BANNER1 is
     * appended last at ordinal 25 instead of next to it.
     */
    public enum BgStyleType {

        BG_STYLE_NONE,
        BG_STYLE_RECTANGLE,
        BG_STYLE_RECTANGLE_SEGMENTS,
        BG_STYLE_PARALLELOGRAM,
        BG_STYLE_RHOMBUS,
        BG_STYLE_CIRCLE,
        BG_STYLE_DUO_CIRCLE,
        BG_STYLE_HEXAGON,
        BG_STYLE_DUO_HEXAGON,
        BG_STYLE_STAMP,
        BG_STYLE_DUO_STAMP,
        BG_STYLE_BANNER,
        BG_STYLE_LINE,
        BG_STYLE_RECTANGLE_FILL,
        BG_STYLE_RECTANGLE_LINE,
        BG_STYLE_MULTISIDE,
        BG_STYLE_HEART,
        BG_STYLE_STRETCHED_CIRCLE,
        BG_STYLE_LINE_TOP,
        BG_STYLE_LINE_BOTTOM,
        BG_STYLE_LINE_PERPENDICULAR,
        BG_STYLE_LINE_PERPENDICULAR_RIGHT,
        BG_STYLE_SVG_PATH,
        BG_STYLE_RECTANGLE_ROUNDED,
        BG_STYLE_OCTAGON,
        BG_STYLE_BANNER1
    }

    /**
     * Four alignments with ordinals 0 to 3, in the order left, centre, right, fit.
     */
    public enum FontAlignmentType {

        FONT_ALIGNMENT_LEFT,
        FONT_ALIGNMENT_CENTRE,
        FONT_ALIGNMENT_RIGHT,
        FONT_ALIGNMENT_FIT
    }

    /**
     * BRUSH_NORMAL here is a different constant from FilterType.BRUSH, and there is no shared name
     * with FilterType.
     */
    public enum ShapeBrushStyleType {

        BRUSH_NORMAL,
        BRUSH_COLOR_GRADIENT,
        BRUSH_COLOR_RADIAL_GRADIENT,
        BRUSH_NEON
    }

    /**
     * Numbers are zero-padded to three digits, so SHAPE_STYLE_nnn has ordinal nnn minus one. For
     * example, SHAPE_STYLE_042 is ordinal 41 and SHAPE_STYLE_176 is ordinal 175. A name built from
     * a number must be padded, because "SHAPE_STYLE_42" is not a constant.
     */
    public enum ShapeStyleType {

        SHAPE_STYLE_001,
        SHAPE_STYLE_002,
        SHAPE_STYLE_003,
        SHAPE_STYLE_004,
        SHAPE_STYLE_005,
        SHAPE_STYLE_006,
        SHAPE_STYLE_007,
        SHAPE_STYLE_008,
        SHAPE_STYLE_009,
        SHAPE_STYLE_010,
        SHAPE_STYLE_011,
        SHAPE_STYLE_012,
        SHAPE_STYLE_013,
        SHAPE_STYLE_014,
        SHAPE_STYLE_015,
        SHAPE_STYLE_016,
        SHAPE_STYLE_017,
        SHAPE_STYLE_018,
        SHAPE_STYLE_019,
        SHAPE_STYLE_020,
        SHAPE_STYLE_021,
        SHAPE_STYLE_022,
        SHAPE_STYLE_023,
        SHAPE_STYLE_024,
        SHAPE_STYLE_025,
        SHAPE_STYLE_026,
        SHAPE_STYLE_027,
        SHAPE_STYLE_028,
        SHAPE_STYLE_029,
        SHAPE_STYLE_030,
        SHAPE_STYLE_031,
        SHAPE_STYLE_032,
        SHAPE_STYLE_033,
        SHAPE_STYLE_034,
        SHAPE_STYLE_035,
        SHAPE_STYLE_036,
        SHAPE_STYLE_037,
        SHAPE_STYLE_038,
        SHAPE_STYLE_039,
        SHAPE_STYLE_040,
        SHAPE_STYLE_041,
        SHAPE_STYLE_042,
        SHAPE_STYLE_043,
        SHAPE_STYLE_044,
        SHAPE_STYLE_045,
        SHAPE_STYLE_046,
        SHAPE_STYLE_047,
        SHAPE_STYLE_048,
        SHAPE_STYLE_049,
        SHAPE_STYLE_050,
        SHAPE_STYLE_051,
        SHAPE_STYLE_052,
        SHAPE_STYLE_053,
        SHAPE_STYLE_054,
        SHAPE_STYLE_055,
        SHAPE_STYLE_056,
        SHAPE_STYLE_057,
        SHAPE_STYLE_058,
        SHAPE_STYLE_059,
        SHAPE_STYLE_060,
        SHAPE_STYLE_061,
        SHAPE_STYLE_062,
        SHAPE_STYLE_063,
        SHAPE_STYLE_064,
        SHAPE_STYLE_065,
        SHAPE_STYLE_066,
        SHAPE_STYLE_067,
        SHAPE_STYLE_068,
        SHAPE_STYLE_069,
        SHAPE_STYLE_070,
        SHAPE_STYLE_071,
        SHAPE_STYLE_072,
        SHAPE_STYLE_073,
        SHAPE_STYLE_074,
        SHAPE_STYLE_075,
        SHAPE_STYLE_076,
        SHAPE_STYLE_077,
        SHAPE_STYLE_078,
        SHAPE_STYLE_079,
        SHAPE_STYLE_080,
        SHAPE_STYLE_081,
        SHAPE_STYLE_082,
        SHAPE_STYLE_083,
        SHAPE_STYLE_084,
        SHAPE_STYLE_085,
        SHAPE_STYLE_086,
        SHAPE_STYLE_087,
        SHAPE_STYLE_088,
        SHAPE_STYLE_089,
        SHAPE_STYLE_090,
        SHAPE_STYLE_091,
        SHAPE_STYLE_092,
        SHAPE_STYLE_093,
        SHAPE_STYLE_094,
        SHAPE_STYLE_095,
        SHAPE_STYLE_096,
        SHAPE_STYLE_097,
        SHAPE_STYLE_098,
        SHAPE_STYLE_099,
        SHAPE_STYLE_100,
        SHAPE_STYLE_101,
        SHAPE_STYLE_102,
        SHAPE_STYLE_103,
        SHAPE_STYLE_104,
        SHAPE_STYLE_105,
        SHAPE_STYLE_106,
        SHAPE_STYLE_107,
        SHAPE_STYLE_108,
        SHAPE_STYLE_109,
        SHAPE_STYLE_110,
        SHAPE_STYLE_111,
        SHAPE_STYLE_112,
        SHAPE_STYLE_113,
        SHAPE_STYLE_114,
        SHAPE_STYLE_115,
        SHAPE_STYLE_116,
        SHAPE_STYLE_117,
        SHAPE_STYLE_118,
        SHAPE_STYLE_119,
        SHAPE_STYLE_120,
        SHAPE_STYLE_121,
        SHAPE_STYLE_122,
        SHAPE_STYLE_123,
        SHAPE_STYLE_124,
        SHAPE_STYLE_125,
        SHAPE_STYLE_126,
        SHAPE_STYLE_127,
        SHAPE_STYLE_128,
        SHAPE_STYLE_129,
        SHAPE_STYLE_130,
        SHAPE_STYLE_131,
        SHAPE_STYLE_132,
        SHAPE_STYLE_133,
        SHAPE_STYLE_134,
        SHAPE_STYLE_135,
        SHAPE_STYLE_136,
        SHAPE_STYLE_137,
        SHAPE_STYLE_138,
        SHAPE_STYLE_139,
        SHAPE_STYLE_140,
        SHAPE_STYLE_141,
        SHAPE_STYLE_142,
        SHAPE_STYLE_143,
        SHAPE_STYLE_144,
        SHAPE_STYLE_145,
        SHAPE_STYLE_146,
        SHAPE_STYLE_147,
        SHAPE_STYLE_148,
        SHAPE_STYLE_149,
        SHAPE_STYLE_150,
        SHAPE_STYLE_151,
        SHAPE_STYLE_152,
        SHAPE_STYLE_153,
        SHAPE_STYLE_154,
        SHAPE_STYLE_155,
        SHAPE_STYLE_156,
        SHAPE_STYLE_157,
        SHAPE_STYLE_158,
        SHAPE_STYLE_159,
        SHAPE_STYLE_160,
        SHAPE_STYLE_161,
        SHAPE_STYLE_162,
        SHAPE_STYLE_163,
        SHAPE_STYLE_164,
        SHAPE_STYLE_165,
        SHAPE_STYLE_166,
        SHAPE_STYLE_167,
        SHAPE_STYLE_168,
        SHAPE_STYLE_169,
        SHAPE_STYLE_170,
        SHAPE_STYLE_171,
        SHAPE_STYLE_172,
        SHAPE_STYLE_173,
        SHAPE_STYLE_174,
        SHAPE_STYLE_175,
        SHAPE_STYLE_176,
        /**
         * The two custom styles follow the numbered run at ordinals 176 and 177. Appending further
         * numbered styles after them would break the nnn minus one rule.
         */
        SHAPE_STYLE_CUSTOM_LINE,
        SHAPE_STYLE_CUSTOM_SPLINE
    }

    /**
     * These names are mixed case, such as Span_Foreground, so valueOf needs that exact case, and
     * name() returns it unchanged.
     */
    public enum SpanStyleType {

        Span_Foreground,
        Span_Background,
        Span_TextSizeFactor,
        Span_TextFontFamily,
        Span_TextFontStyle,
        Span_Background_Shape
    }

    /**
     * The blank lines between constants have no effect. This enum runs from
     * TEXT_CUSTOM_POSTER_STYLE at ordinal 0 to TEXT_CUSTOM_CURVE_PATH at ordinal 15.
     */
    public enum TextCustomStyleType {

        TEXT_CUSTOM_POSTER_STYLE,

        TEXT_CUSTOM_SEGMENT_LABEL,

        TEXT_CUSTOM_RECT_LABEL,

        TEXT_CUSTOM_CIRCLE_LABEL,

        TEXT_CUSTOM_FONT_FIXEDWIDTH,

        TEXT_CUSTOM_BG_SHAPE,

        TEXT_CUSTOM_LINE_RECTBORDER,

        TEXT_CUSTOM_RECT_BANNER,

        TEXT_CUSTOM_COMBINED_BOX,

        TEXT_CUSTOM_FIXEDFONT,

        TEXT_CUSTOM_MEME,

        // text along a path
        TEXT_CUSTOM_PATH,
        TEXT_CUSTOM_CIRCULAR_PATH,
        TEXT_CUSTOM_ARC_PATH,
        TEXT_CUSTOM_LINE_PATH,
        TEXT_CUSTOM_CURVE_PATH
    }

    /**
     * This enum has TEXT_STYLE_7, which FilterType lacks. Its shape and path groups are separated
     * only by blank lines, so their order alone sets their ordinals.
     */
    public enum TextStyleType {

        TEXT_STYLE_0,
        TEXT_STYLE_1,
        TEXT_STYLE_2,
        TEXT_STYLE_3,
        TEXT_STYLE_4,
        TEXT_STYLE_5,
        TEXT_STYLE_6,
        TEXT_STYLE_7,
        TEXT_STYLE_FIXEDWIDTH,

        TEXT_SHAPE_CIRCLE,
        TEXT_SHAPE_DUO_CIRCLE,
        TEXT_SHAPE_HEXAGON,
        TEXT_SHAPE_DUO_HEXAGON,
        TEXT_SHAPE_STAMP,
        TEXT_SHAPE_DUO_STAMP,
        TEXT_SHAPE_STYLE_LINE_DIVIDER,
        TEXT_SHAPE_STYLE_RECTANGLE_LINE_MIX,
        TEXT_SHAPE_STYLE_BANNER_LINE_MIX,

        TEXT_STYLE_PATH_CIRCLE,
        TEXT_STYLE_PATH_SEMICIRCLE,
        TEXT_STYLE_PATH_ARC,
        TEXT_STYLE_PATH_SPLINE,
        TEXT_STYLE_PATH_LINE,
        /**
         * The comma after the last constant is legal Java. With no enum body following it, no
         * semicolon is needed.
         */
        TEXT_STYLE_PATH_CURVE,
    }

    /**
     * Eight editing modes with ordinals 0 to 7. TEXT_SHADOW_MODE is last, so appending new modes
     * after it keeps the existing ordinals stable.
     */
    public enum TextTransformMode {

        TEXT_RESIZE_MODE,
        TEXT_PERSPECTIVE_MODE,
        TEXT_ZOOM_MODE,

        TEXT_WORD_EDIT_MODE,
        TEXT_LINE_EDIT_MODE,
        TEXT_GRADIENT_MODE,
        TEXT_EDIT_MODE,
        TEXT_SHADOW_MODE
    }
}
