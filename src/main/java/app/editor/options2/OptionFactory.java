/*
 * Builds the ordered lists of FilterOption entries that the template editor offers for a selected
 * layer and for a chosen option, plus the list of resize categories. getTemplateOptions picks a
 * per-kind builder from the layer's option type, and most builders end by appending
 * getLayerActions, so their lists close with a divider, lock, duplicate and delete. getEditOptions
 * gives the second-level entries for an option already chosen, such as FONT or TRANSFORM. Labels
 * are localized strings read from the application instance, so the application must exist before
 * any method is called. Nothing is shared between calls: every method is static and builds a fresh
 * list.
 */
package app.editor.options2;

import android.content.Context;

import app.filter.layers.BaseLayer;
import app.filter.layers.SvgBoxRenderer;
import com.google.gson.Gson;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.template.models.ResizeCategory;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Each builder pairs an OptionType with a resource label and, in most entries, a drawable; the
 * order of the add calls is the order the entries are returned in.
 */
public class OptionFactory {


    /**
     * Returns null for any option type outside the switch, such as FONT or MASK_SVG, so callers
     * must check the result; a null type throws NullPointerException from the enum switch. For
     * example, TEMPLATE_IMAGE on a layer that is not drawable gives Replace, Cutout, Opacity,
     * Adjustment, Filter and Transform, followed by the layer actions.
     */
    public static List<FilterOption> getTemplateOptions(FilterCreater.OptionType type, BaseLayer layer) {
        switch (type) {
            case TEMPLATE_IMAGE_MASK_SVG:
            case TEMPLATE_IMAGE:
                // The cast below relies on every drawable layer being an SvgBoxRenderer; a
                // drawable layer of another class would throw ClassCastException.
                if (layer.isDrawable()) {
                    SvgBoxRenderer box = (SvgBoxRenderer) layer;
                    // Items of type 3 get the fill options instead of the photo options
                    if (box.getItem().getBox().getEntityType() == 3) {
                        return getFillOptions(layer, box.getItem().getBox().isColorFill());
                    } else {
                        // The box's cutout flag becomes isRefine, so a box that is already a
                        // cutout shows Refine in place of Cutout; its masking flag decides whether
                        // the mask entry appears.
                        return getImageOptions(layer, box.getItem().getBox().isShowMaskingOptions(), box.getItem().getBox().isCutout());
                    }
                }
                // Non-drawable layers have no box to query, so they get the image list with no
                // mask entry and with Cutout.
                return getImageOptions(layer, false, false);
            case TEMPLATE_BG_COLOR:
            case TEMPLATE_BG_IMAGE:
                // Both background kinds share one builder; only TEMPLATE_BG_IMAGE passes true and
                // gets the image tools, while TEMPLATE_BG_COLOR gets the colour fill.
                return getBackgroundOptions((type == FilterCreater.OptionType.TEMPLATE_BG_IMAGE));

            case TEMPLATE_STICKER:
                return getStickerOptions(layer);
            case TEMPLATE_ILLUSTRATIONS:
                return getIllustrationOptions(layer);
            case TEMPLATE_SHAPE:
                return getShapeOptions(layer);
            case TEMPLATE_TEXT:
                return getTextOptions(layer);
        }

        return null;
    }

    /**
     * Parses the raw JSON resource as an array of ResizeCategory with Gson and copies it, in
     * order, into a new list. Any exception, such as an unreadable resource or malformed JSON, is
     * printed and swallowed, so the caller always gets a list, possibly empty, and never null. If
     * Gson yields a null array, the loop throws, which is caught the same way and leaves the list
     * empty.
     */
    public static ArrayList<ResizeCategory> loadResizeCategories() {
        ArrayList<ResizeCategory> list = new ArrayList<>();
        try {
            // Resources come from PhotoApplication.getInstance2() here, unlike the other builders,
            // which use BaseApplication.getInstance().
            String jsonStr = Utils.readStreamToString(PhotoApplication.getInstance2().getResources().openRawResource(R.raw.resize_options1));
            ResizeCategory[] sizes = new Gson().fromJson(jsonStr, ResizeCategory[].class);
            for (ResizeCategory category : sizes) {
                list.add(category);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }


    /**
     * Unlike getTemplateOptions, an unmatched type yields an empty list rather than null. The
     * layer is dereferenced only in the MASK_SVG and TRANSFORM cases, so other types never read
     * it. These entries use the two-argument constructor, so none has an icon except the
     * ADJUSTMENT sliders.
     */
    public static List<FilterOption> getEditOptions(BaseLayer layer, FilterCreater.OptionType type) {
        Context context = BaseApplication.getInstance();
        List<FilterOption> mOpts = new ArrayList<>();
        switch (type) {
            case FONT:
                mOpts.add(new FilterOption(FilterCreater.OptionType.FONT_TYPEFACE, context.getResources().getString(R.string.string_font)));
                mOpts.add(new FilterOption(FilterCreater.OptionType.FONT_SIZE, context.getResources().getString(R.string.string_size)));
                mOpts.add(new FilterOption(FilterCreater.OptionType.FONT_ALIGN, context.getResources().getString(R.string.string_align)));
                mOpts.add(new FilterOption(FilterCreater.OptionType.FONT_SPACING, context.getResources().getString(R.string.string_spacing)));
                break;
            // TEXT_OUTLINE and SHAPE_OUTLINE build the same three entries: thickness, colour and
            // opacity.
            case TEXT_OUTLINE:
                mOpts.add(new FilterOption(FilterCreater.OptionType.THICKNESS, context.getResources().getString(R.string.string_thickness)));
                mOpts.add(new FilterOption(FilterCreater.OptionType.OUTLINE_COLOR, context.getResources().getString(R.string.string_brush_color)));
                mOpts.add(new FilterOption(FilterCreater.OptionType.OUTLINE_OPACITY, context.getResources().getString(R.string.string_opacity)));
                break;
            case SHAPE_OUTLINE:
                mOpts.add(new FilterOption(FilterCreater.OptionType.THICKNESS, context.getResources().getString(R.string.string_thickness)));
                mOpts.add(new FilterOption(FilterCreater.OptionType.OUTLINE_COLOR, context.getResources().getString(R.string.string_brush_color)));
                mOpts.add(new FilterOption(FilterCreater.OptionType.OUTLINE_OPACITY, context.getResources().getString(R.string.string_opacity)));
                break;

            // Style is added only for a drawable box whose entity type is not 3. A type-3 box, or
            // a layer that is not drawable, gets just Border and Color; any other drawable box
            // gets Style, Border and Color.
            case MASK_SVG:
                if (layer.isDrawable()) {
                    SvgBoxRenderer box = (SvgBoxRenderer) layer;
                    if (box.getItem().getBox().getEntityType() != 3) {
                        mOpts.add(new FilterOption(FilterCreater.OptionType.SVG_STYLE, context.getResources().getString(R.string.string_style)));
                    }
                }
                mOpts.add(new FilterOption(FilterCreater.OptionType.BORDER_THICKNESS, context.getResources().getString(R.string.string_collage_options_border)));
                mOpts.add(new FilterOption(FilterCreater.OptionType.COLOR, context.getResources().getString(R.string.string_brush_color)));
                break;
            case TRANSFORM:
                mOpts.add(new FilterOption(FilterCreater.OptionType.NUDGE, context.getResources().getString(R.string.string_nudge)));
                mOpts.add(new FilterOption(FilterCreater.OptionType.SCALE, context.getResources().getString(R.string.string_scale)));
                mOpts.add(new FilterOption(FilterCreater.OptionType.ROTATE, context.getResources().getString(R.string.string_transform_rotate)));
                // Groups get only Nudge, Scale and Rotate; every other layer gets Flip as a fourth
                // entry.
                if (!layer.isGroup())
                    mOpts.add(new FilterOption(FilterCreater.OptionType.FLIP, context.getResources().getString(R.string.string_transform_flip)));
                break;

            // The eight adjustment entries are the only edit options built with icons.
            case ADJUSTMENT:
                mOpts.add(new FilterOption(FilterCreater.OptionType.BRIGHTNESS, context.getResources().getString(R.string.string_brightness), R.drawable.ic_brightness_template));
                mOpts.add(new FilterOption(FilterCreater.OptionType.CONTRAST, context.getResources().getString(R.string.string_contrast), R.drawable.ic_contrast_template));
                mOpts.add(new FilterOption(FilterCreater.OptionType.EXPOSURE, context.getResources().getString(R.string.string_exposure), R.drawable.ic_exposure_template));
                mOpts.add(new FilterOption(FilterCreater.OptionType.SHADOW, context.getResources().getString(R.string.string_shadow), R.drawable.ic_shadow_template));
                mOpts.add(new FilterOption(FilterCreater.OptionType.GAMMA, context.getResources().getString(R.string.string_gamma), R.drawable.ic_gama_template));
                mOpts.add(new FilterOption(FilterCreater.OptionType.HIGHLIGHT, context.getResources().getString(R.string.string_highlight), R.drawable.ic_highlight_template));
                mOpts.add(new FilterOption(FilterCreater.OptionType.WARMTH, context.getResources().getString(R.string.string_adjustment_warmth), R.drawable.ic_warmth_template));
                mOpts.add(new FilterOption(FilterCreater.OptionType.TINT, context.getResources().getString(R.string.string_tint), R.drawable.ic_tint_template));
                break;
        }

        return mOpts;
    }

    /**
     * Falls back to the ga_template string for every type not listed, including both background
     * types and TEMPLATE_IMAGE_MASK_SVG, so this always returns some label.
     */
    public static String getCategoryTitle(FilterCreater.OptionType type) {
        Context context = BaseApplication.getInstance();
        int resId = R.string.ga_template;

        switch (type) {
            case TEMPLATE_IMAGE:
                resId = R.string.photo;
                break;
            case TEMPLATE_TEXT:
                resId = R.string.string_tools_text;
                break;
            case TEMPLATE_SHAPE:
                resId = R.string.string_shape;
                break;
            case TEMPLATE_ILLUSTRATIONS:
                resId = R.string.string_illustrations;
                break;
            case TEMPLATE_STICKER:
                resId = R.string.string_social_stickers;
                break;

        }

        return context.getResources().getString(resId);
    }

    /**
     * The list opens with a DIVIDER_VIEW entry that has an empty label and an icon value of -1.
     * Ungroup is offered only when supportsRotate() is true, so the result has five entries
     * (divider, Ungroup, Lock, Duplicate, Delete) or four without Ungroup. Divider, Ungroup and
     * Lock pass an explicit false as the last argument; Duplicate and Delete use the
     * three-argument constructor.
     */
    public static List<FilterOption> getLayerActions(BaseLayer layer) {

        Context context = BaseApplication.getInstance();
        List<FilterOption> mOpts = new ArrayList<>();

        mOpts.add(new FilterOption(FilterCreater.OptionType.DIVIDER_VIEW, "", -1, false));
        if (layer.supportsRotate()) {
            mOpts.add(new FilterOption(FilterCreater.OptionType.UNGROUP, context.getResources().getString(R.string.ungroup), R.drawable.ic_template_ungroup, false));
        }
        mOpts.add(new FilterOption(FilterCreater.OptionType.LOCK, context.getResources().getString(R.string.lock), R.drawable.selector_ic_template_lock, false));
        mOpts.add(new FilterOption(FilterCreater.OptionType.DUPLICATE, context.getResources().getString(R.string.duplicate), R.drawable.ic_template_duplicate));
        mOpts.add(new FilterOption(FilterCreater.OptionType.DELETE, context.getResources().getString(R.string.delete), R.drawable.ic_template_delete));

        return mOpts;
    }

    /**
     * Sticker layers get Replace, Opacity and Transform, then the layer actions; there is no
     * colour entry.
     */
    public static List<FilterOption> getStickerOptions(BaseLayer layer) {
        Context context = BaseApplication.getInstance();
        List<FilterOption> mOpts = new ArrayList<>();
        mOpts.add(new FilterOption(FilterCreater.OptionType.REPLACE, context.getResources().getString(R.string.string_replace), R.drawable.ic_template_replace, false));
        mOpts.add(new FilterOption(FilterCreater.OptionType.OPACITY, context.getResources().getString(R.string.string_opacity), R.drawable.ic_template_opacity));
        mOpts.add(new FilterOption(FilterCreater.OptionType.TRANSFORM, context.getResources().getString(R.string.string_transform), R.drawable.selector_ic_template_adjust));

        mOpts.addAll(getLayerActions(layer));
        return mOpts;
    }

    /**
     * The one builder that appends no layer actions, so background entries never show lock,
     * duplicate or delete. An image background yields four entries (Replace, Blur, Adjustment,
     * Filter) and a colour background yields two (Replace, Color).
     */
    public static List<FilterOption> getBackgroundOptions(boolean isImage) {
        Context context = BaseApplication.getInstance();
        List<FilterOption> mOpts = new ArrayList<>();
        mOpts.add(new FilterOption(FilterCreater.OptionType.REPLACE, context.getResources().getString(R.string.string_replace), R.drawable.ic_template_replace, false));
        if (isImage) {
            mOpts.add(new FilterOption(FilterCreater.OptionType.BLUR, context.getResources().getString(R.string.string_blurr), R.drawable.ic_template_blur));
            mOpts.add(new FilterOption(FilterCreater.OptionType.ADJUSTMENT, context.getResources().getString(R.string.string_adjustment), R.drawable.ic_template_enhance));
            mOpts.add(new FilterOption(FilterCreater.OptionType.FILTER, context.getResources().getString(R.string.string_instant_filter), R.drawable.ic_template_filter));
        } else {
            mOpts.add(new FilterOption(FilterCreater.OptionType.COLOR, context.getResources().getString(R.string.color_fill), R.drawable.ic_template_color));
        }

        return mOpts;

    }


    /**
     * Text layers get the longest fixed list: seven entries before the layer actions. FONT and
     * TEXT_OUTLINE here open the sub-lists built by getEditOptions.
     */
    public static List<FilterOption> getTextOptions(BaseLayer layer) {
        Context context = BaseApplication.getInstance();
        List<FilterOption> mOpts = new ArrayList<>();

        mOpts.add(new FilterOption(FilterCreater.OptionType.REPLACE, context.getResources().getString(R.string.string_replace), R.drawable.ic_template_replace, false));
        mOpts.add(new FilterOption(FilterCreater.OptionType.EDIT, context.getResources().getString(R.string.string_edit), R.drawable.ic_template_edit, false));
        mOpts.add(new FilterOption(FilterCreater.OptionType.FONT, context.getResources().getString(R.string.string_font), R.drawable.ic_template_font));
        mOpts.add(new FilterOption(FilterCreater.OptionType.COLOR, context.getResources().getString(R.string.string_brush_color), R.drawable.ic_template_color));
        mOpts.add(new FilterOption(FilterCreater.OptionType.TEXT_OUTLINE, context.getResources().getString(R.string.string_outline), R.drawable.ic_template_outline));
        mOpts.add(new FilterOption(FilterCreater.OptionType.OPACITY, context.getResources().getString(R.string.string_opacity), R.drawable.ic_template_opacity));
        mOpts.add(new FilterOption(FilterCreater.OptionType.TRANSFORM, context.getResources().getString(R.string.string_transform), R.drawable.selector_ic_template_adjust));

        mOpts.addAll(getLayerActions(layer));
        return mOpts;
    }

    /**
     * Shape layers get Replace, Color and Opacity, then one outline entry, Transform and the layer
     * actions.
     */
    public static List<FilterOption> getShapeOptions(BaseLayer layer) {
        Context context = BaseApplication.getInstance();
        List<FilterOption> mOpts = new ArrayList<>();
        mOpts.add(new FilterOption(FilterCreater.OptionType.REPLACE, context.getResources().getString(R.string.string_replace), R.drawable.ic_template_replace, false));

        mOpts.add(new FilterOption(FilterCreater.OptionType.COLOR, context.getResources().getString(R.string.string_brush_color), R.drawable.ic_template_color));
        mOpts.add(new FilterOption(FilterCreater.OptionType.OPACITY, context.getResources().getString(R.string.string_opacity), R.drawable.ic_template_opacity));
        // Both branches show the same outline label and icon; a visible layer maps to
        // SHAPE_OUTLINE, which opens the three-entry sub-list in getEditOptions, while any other
        // layer maps directly to THICKNESS.
        if (layer.isVisible())
            mOpts.add(new FilterOption(FilterCreater.OptionType.SHAPE_OUTLINE, context.getResources().getString(R.string.string_outline), R.drawable.ic_template_outline_shape));
        else
            mOpts.add(new FilterOption(FilterCreater.OptionType.THICKNESS, context.getResources().getString(R.string.string_outline), R.drawable.ic_template_outline_shape));


        mOpts.add(new FilterOption(FilterCreater.OptionType.TRANSFORM, context.getResources().getString(R.string.string_transform), R.drawable.selector_ic_template_adjust));
        mOpts.addAll(getLayerActions(layer));
        return mOpts;
    }

    /**
     * showMask adds MASK_SVG between Opacity and Adjustment. isRefine swaps Cutout for Refine, so
     * exactly one of the two always appears second, right after Replace.
     */
    public static List<FilterOption> getImageOptions(BaseLayer layer, boolean showMask, boolean isRefine) {
        Context context = BaseApplication.getInstance();
        List<FilterOption> mOpts = new ArrayList<>();

        mOpts.add(new FilterOption(FilterCreater.OptionType.REPLACE, context.getResources().getString(R.string.string_replace), R.drawable.ic_template_replace, false));

        // Replace, Refine and Cutout pass false as the last argument, like the other entries built
        // with the four-argument constructor.
        if (isRefine) {
            mOpts.add(new FilterOption(FilterCreater.OptionType.REFINE, context.getResources().getString(R.string.string_refine), R.drawable.ic_template_refine, false));
        } else {
            mOpts.add(new FilterOption(FilterCreater.OptionType.CUTOUT, context.getResources().getString(R.string.string_cutout), R.drawable.ic_template_cutout, false));
        }

        mOpts.add(new FilterOption(FilterCreater.OptionType.OPACITY, context.getResources().getString(R.string.string_opacity), R.drawable.ic_template_opacity));
        // With the mask shown, the list before the layer actions is Replace, Cutout or Refine,
        // Opacity, Mask, Adjustment, Filter, Transform.
        if (showMask)
            mOpts.add(new FilterOption(FilterCreater.OptionType.MASK_SVG, context.getResources().getString(R.string.string_focus_mask), R.drawable.ic_template_text_svg_mask));
        mOpts.add(new FilterOption(FilterCreater.OptionType.ADJUSTMENT, context.getResources().getString(R.string.string_tools_adjustment), R.drawable.ic_template_enhance));
        mOpts.add(new FilterOption(FilterCreater.OptionType.FILTER, context.getResources().getString(R.string.string_instant_filter), R.drawable.ic_template_filter));
        mOpts.add(new FilterOption(FilterCreater.OptionType.TRANSFORM, context.getResources().getString(R.string.string_transform), R.drawable.selector_ic_template_adjust));
        mOpts.addAll(getLayerActions(layer));
        return mOpts;
    }

    /**
     * Fill boxes get no Replace entry and start with Opacity. A colour fill shows COLOR labeled as
     * fill; any other fill shows MASK_SVG in its place, so the list always has three entries
     * before the layer actions.
     */
    public static List<FilterOption> getFillOptions(BaseLayer layer, boolean isColorFill) {
        Context context = BaseApplication.getInstance();
        List<FilterOption> mOpts = new ArrayList<>();
        mOpts.add(new FilterOption(FilterCreater.OptionType.OPACITY, context.getResources().getString(R.string.string_opacity), R.drawable.ic_template_opacity));
        if (isColorFill)
            mOpts.add(new FilterOption(FilterCreater.OptionType.COLOR, context.getResources().getString(R.string.string_fill), R.drawable.ic_template_color));

        else
            mOpts.add(new FilterOption(FilterCreater.OptionType.MASK_SVG, context.getResources().getString(R.string.string_focus_mask), R.drawable.ic_template_text_svg_mask));
        mOpts.add(new FilterOption(FilterCreater.OptionType.TRANSFORM, context.getResources().getString(R.string.string_transform), R.drawable.selector_ic_template_adjust));
        mOpts.addAll(getLayerActions(layer));
        return mOpts;
    }

    /**
     * Illustration layers get Replace, Color, Opacity and Transform, the same as shapes without
     * the outline entry.
     */
    public static List<FilterOption> getIllustrationOptions(BaseLayer layer) {
        Context context = BaseApplication.getInstance();
        List<FilterOption> mOpts = new ArrayList<>();

        mOpts.add(new FilterOption(FilterCreater.OptionType.REPLACE, context.getResources().getString(R.string.string_replace), R.drawable.ic_template_replace, false));
        mOpts.add(new FilterOption(FilterCreater.OptionType.COLOR, context.getResources().getString(R.string.string_brush_color), R.drawable.ic_template_color));
        mOpts.add(new FilterOption(FilterCreater.OptionType.OPACITY, context.getResources().getString(R.string.string_opacity), R.drawable.ic_template_opacity));
        mOpts.add(new FilterOption(FilterCreater.OptionType.TRANSFORM, context.getResources().getString(R.string.string_transform), R.drawable.selector_ic_template_adjust));

        mOpts.addAll(getLayerActions(layer));

        return mOpts;
    }

    /**
     * Preset filters independent of any layer: NONE comes first, followed by nine named filters,
     * all built without icons. The labels come from resources and may not match the enum names, as
     * with FILTER_WARM, whose label is string_light.
     */
    public static List<FilterOption> getFilterOptions() {
        Context context = BaseApplication.getInstance();
        List<FilterOption> mOpts = new ArrayList<>();
        mOpts.add(new FilterOption(FilterCreater.OptionType.NONE, context.getResources().getString(R.string.string_none)));
        mOpts.add(new FilterOption(FilterCreater.OptionType.FILTER_VIVID, context.getResources().getString(R.string.string_selfie_vivid)));
        mOpts.add(new FilterOption(FilterCreater.OptionType.FILTER_SEPIA, context.getResources().getString(R.string.string_sepia)));
        mOpts.add(new FilterOption(FilterCreater.OptionType.FILTER_WARM, context.getResources().getString(R.string.string_light)));
        mOpts.add(new FilterOption(FilterCreater.OptionType.FILTER_BLEACH, context.getResources().getString(R.string.string_daily_bleach)));
        mOpts.add(new FilterOption(FilterCreater.OptionType.FILTER_CLASSIC, context.getResources().getString(R.string.string_selfie_classic)));
        mOpts.add(new FilterOption(FilterCreater.OptionType.FILTER_DARK, context.getResources().getString(R.string.string_selfie_dark)));
        mOpts.add(new FilterOption(FilterCreater.OptionType.FILTER_AZURE, context.getResources().getString(R.string.string_selfie_azure)));
        mOpts.add(new FilterOption(FilterCreater.OptionType.FILTER_NATURE, context.getResources().getString(R.string.string_selfie_nature)));
        mOpts.add(new FilterOption(FilterCreater.OptionType.FILTER_PEACH, context.getResources().getString(R.string.string_selfie_peach)));
        return mOpts;
    }
}
