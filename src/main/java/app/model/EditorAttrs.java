/*
 * Holds nine fixed groups of integer constants, one public static array per group, for other code
 * to read by group. The class has no methods or state beyond these arrays, which are built once
 * when the class loads.
 */
package app.model;

public final class EditorAttrs {
    /**
     * Three entries. In this group and every other group here, the values run in ascending order.
     */
    public final static int[] cornerAttrs = new int[]{
            2130968697,
            2130968698,
            2130968699,
    };
    public final static int[] borderAttrs = new int[]{
            2130968806,
            2130968807,
            2130968808,
            2130968809,
    };
    /**
     * A single-element array, so code that reads it by index can use only position 0.
     */
    public final static int[] iconAttrs = new int[]{
            2130969106,
    };
    /**
     * Ten entries, the largest group apart from the padding one.
     */
    public final static int[] textAttrs = new int[]{
            2130968775,
            2130969077,
            2130969081,
            2130969082,
            2130969188,
            2130969291,
            2130969292,
            2130969293,
            2130969575,
            2130969594,
    };
    /**
     * Twenty-five entries, the longest group in the class.
     */
    public final static int[] paddingAttrs = new int[]{
            2130968654,
            2130968655,
            2130968656,
            2130968657,
            2130968659,
            2130968660,
            2130968661,
            2130968662,
            2130968663,
            2130968876,
            2130968890,
            2130968969,
            2130968989,
            2130969223,
            2130969224,
            2130969229,
            2130969230,
            2130969284,
            2130969369,
            2130969453,
            2130969546,
            2130969547,
            2130969548,
            2130969549,
            2130969550,
    };
    public final static int[] shadowAttrs = new int[]{
            2130968778,
            2130968780,
            2130968784,
            2130968928,
            2130969087,
            2130969088,
            2130969524,
            2130969526,
            2130969528,
            2130969534,
            2130969536,
            2130969539,
            2130969540,
            2130969584,
            2130969585,
            2130969586,
    };
    public final static int[] gradientAttrs = new int[]{
            2130968891,
            2130968892,
            2130969222,
            2130969228,
            2130969541,
            2130969542,
    };
    /**
     * Two entries each, here and in the overlay group below.
     */
    public final static int[] ratioAttrs = new int[]{
            2130968873,
            2130969372,
    };
    public final static int[] overlayAttrs = new int[]{
            2130968936,
            2130969233,
    };

}
