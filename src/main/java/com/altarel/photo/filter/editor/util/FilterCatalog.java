/*
 * Builds the option lists for filters, blends, adjustments, text, collage and shape tools from
 * string and drawable resources. Each list builder reads strings through context.getResources(),
 * creates a Filters or InstaModes container with a type, a name string and a ga_ string, fills a
 * new ArrayList in a fixed order and attaches it with setItems or setModes. Nothing is cached: a
 * later call builds new containers and repeats every lookup rather than returning an earlier
 * result. The MultiFilters methods compose several single lists into one named group by calling
 * those builders in sequence. Item order matters, because indexOfFilterType and getShapeMode
 * resolve entries by position or by first match.
 */
package com.altarel.photo.filter.editor.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.models.Filters;
import com.altarel.photo.filter.editor.models.Filters.Filter;
import com.altarel.photo.filter.editor.models.InstaModes;
import com.altarel.photo.filter.editor.models.LayerEnums;
import com.altarel.photo.filter.editor.models.MultiFilters;
import com.altarel.photo.filter.editor.util.FilterCreater.FilterType;

import java.util.ArrayList;

/**
 * The class has no fields and no constructor of its own, and every method is static, so it keeps
 * no state between calls and a caller needs only a Context to build any list. A null Context fails
 * with NullPointerException at the first getResources call in any method that takes one, including
 * getBlendFilters and getShapeMode, which reach it through the methods they call.
 * indexOfFilterType is the only method that takes no Context.
 */
public class FilterCatalog {
    /**
     * Returns the instant list of 18 entries, from INSTA_NORMAL at index 0 to INSTA_LORDKELVIN at
     * index 17. Each entry passes the same filter_ string as both its name and its ga_ string,
     * unlike most other lists here, which pair a string_ resource with a separate ga_ resource.
     * Moving or inserting an entry changes the index of every entry after it, and with it the
     * result of indexOfFilterType for those types.
     */
    public static Filters getInstaFilters(Context context) {
        Resources res = context.getResources();
        // The container uses the four-argument Filters form: the insta type, string_instant as
        // both the name and the ga_ string, and the img_instant drawable. Containers built with
        // only three arguments, such as the one in getLevelFilters, carry no drawable.
        Filters instaFilters = new Filters(FilterType.insta,res.getString(R.string.string_instant),res.getString(R.string.string_instant), R.drawable.img_instant);

        ArrayList<Filter> items = new ArrayList<Filters.Filter>();

        items.add(new Filter(FilterType.INSTA_NORMAL, res.getString(R.string.filter_normal), res.getString(R.string.filter_normal)));
        items.add(new Filter(FilterType.INSTA_AMARO, res.getString(R.string.filter_amaro), res.getString(R.string.filter_amaro)));
        items.add(new Filter(FilterType.INSTA_RISE, res.getString(R.string.filter_rise), res.getString(R.string.filter_rise)));
        items.add(new Filter(FilterType.INSTA_HUDSON, res.getString(R.string.filter_hudson), res.getString(R.string.filter_hudson)));
        items.add(new Filter(FilterType.INSTA_XPROII, res.getString(R.string.filter_xproii), res.getString(R.string.filter_xproii)));
        items.add(new Filter(FilterType.INSTA_SIERRA, res.getString(R.string.filter_sierra), res.getString(R.string.filter_sierra)));
        items.add(new Filter(FilterType.INSTA_LOMO, res.getString(R.string.filter_lomo), res.getString(R.string.filter_lomo)));
        items.add(new Filter(FilterType.INSTA_EARLYBIRD, res.getString(R.string.filter_earlybird), res.getString(R.string.filter_earlybird)));
        items.add(new Filter(FilterType.INSTA_SUTRO, res.getString(R.string.filter_sutro), res.getString(R.string.filter_sutro)));
        items.add(new Filter(FilterType.INSTA_TOASTER, res.getString(R.string.filter_toaster), res.getString(R.string.filter_toaster)));
        items.add(new Filter(FilterType.INSTA_BRANNAN, res.getString(R.string.filter_brannan), res.getString(R.string.filter_brannan)));
        items.add(new Filter(FilterType.INSTA_INKWELL, res.getString(R.string.filter_inkwell), res.getString(R.string.filter_inkwell)));
        items.add(new Filter(FilterType.INSTA_WALDEN, res.getString(R.string.filter_walden), res.getString(R.string.filter_walden)));
        items.add(new Filter(FilterType.INSTA_HEFE, res.getString(R.string.filter_hefe), res.getString(R.string.filter_hefe)));
        items.add(new Filter(FilterType.INSTA_VALENCIA, res.getString(R.string.filter_valencia), res.getString(R.string.filter_valencia)));
        items.add(new Filter(FilterType.INSTA_NASHVILLE, res.getString(R.string.filter_nashville), res.getString(R.string.filter_nashville)));
        items.add(new Filter(FilterType.INSTA_1977, res.getString(R.string.filter_1977), res.getString(R.string.filter_1977)));
        items.add(new Filter(FilterType.INSTA_LORDKELVIN, res.getString(R.string.filter_lordkelvin), res.getString(R.string.filter_lordkelvin)));


        // setItems receives the list in insertion order, so the add calls above fix each entry's
        // index. Reordering them changes what indexOfFilterType returns for every moved type.
        instaFilters.setItems(items);
        return instaFilters;
    }

    /**
     * Composes seven single lists into one MultiFilters named string_instant_filter. Each getter
     * runs in turn and rebuilds its own list from resources, so one call to this method performs
     * all the lookups of the seven builders as well. getInstaFilters is not part of this group, so
     * its 18 entries are reachable only through a separate call.
     */
    public static MultiFilters getInstantFilterGroup(Context context){
        Resources res = context.getResources();
        MultiFilters grouped = new MultiFilters();
        grouped.setName(res.getString(R.string.string_instant_filter));

        ArrayList<Filters> filterList = new ArrayList<Filters>();
        // The add order fixes the group's positions: daily at 0, grunge 1, vintage 2, retro 3,
        // glow 4, drama 5 and bnw 6. Inserting a list in the middle moves every later list up by
        // one position.
        filterList.add(getDailyFilters(context));
        filterList.add(getGrungeFilters(context));
        filterList.add(getVintageFilters(context));
        filterList.add(getRetroFilters(context));
        filterList.add(getGlowFilters(context));
        filterList.add(getDramaFilters(context));
        filterList.add(getBnwFilters(context));


        grouped.setFilters(filterList);
        return grouped;
    }

    /**
     * Vintage entries carry the literal names V01 to V07 instead of string resources, so these
     * names are the same in every locale; only the container name and the ga_ strings come from
     * resources. VINTAGEn sits at index n - 1, so VINTAGE1 is at 0 and VINTAGE7 at 6.
     */
    public static Filters getVintageFilters(Context context) {

        Resources res = context.getResources();
        Filters filters = new Filters(FilterType.vintage, res.getString(R.string.string_filter_vintage), res.getString(R.string.ga_filter_vintage), R.drawable.img_vintage);

        ArrayList<Filter> subItems = new ArrayList<Filters.Filter>();

        // The ga_ string is the resolved ga_filter_vintage text with a digit appended by string
        // concatenation; VINTAGE3, for example, gets that text followed by 3. The resource is read
        // again for each entry, so this list makes seven getString calls for the items on top of
        // the three for the container.
        subItems.add(new Filter(FilterType.VINTAGE1, "V01",  res.getString(R.string.ga_filter_vintage)+"1" ));
        subItems.add(new Filter(FilterType.VINTAGE2, "V02",  res.getString(R.string.ga_filter_vintage)+"2" ));
        subItems.add(new Filter(FilterType.VINTAGE3, "V03",  res.getString(R.string.ga_filter_vintage)+"3" ));
        subItems.add(new Filter(FilterType.VINTAGE4, "V04",  res.getString(R.string.ga_filter_vintage)+"4" ));
        subItems.add(new Filter(FilterType.VINTAGE5, "V05",  res.getString(R.string.ga_filter_vintage)+"5" ));
        subItems.add(new Filter(FilterType.VINTAGE6, "V06",  res.getString(R.string.ga_filter_vintage)+"6" ));
        subItems.add(new Filter(FilterType.VINTAGE7, "V07",  res.getString(R.string.ga_filter_vintage)+"7" ));

        filters.setItems(subItems);
        return filters;
    }

    /**
     * Retro entries use the four-argument Filter form: a literal name such as R01, a
     * thumb_lightleak drawable, then the ga_filter_retro text with a number appended. The list
     * holds nine entries at indexes 0 to 8, and the container carries the img_retro drawable.
     */
    public static Filters getRetroFilters(Context context) {
        Resources res = context.getResources();

        Filters filters = new Filters(FilterType.retro, res.getString(R.string.string_filter_retro), res.getString(R.string.ga_filter_retro), R.drawable.img_retro);

        ArrayList<Filter> subItems = new ArrayList<Filters.Filter>();

        // RETRO1 to RETRO8 take thumb_lightleak_001 to thumb_lightleak_008 in step with their
        // numbers, so for these eight entries the one at index i uses thumbnail i + 1 and the ga_
        // suffix i + 1.
        subItems.add(new Filter(FilterType.RETRO1, "R01", R.drawable.thumb_lightleak_001, res.getString(R.string.ga_filter_retro)+"1" ));
        subItems.add(new Filter(FilterType.RETRO2, "R02", R.drawable.thumb_lightleak_002, res.getString(R.string.ga_filter_retro)+"2" ));
        subItems.add(new Filter(FilterType.RETRO3, "R03", R.drawable.thumb_lightleak_003, res.getString(R.string.ga_filter_retro)+"3" ));
        subItems.add(new Filter(FilterType.RETRO4, "R04", R.drawable.thumb_lightleak_004, res.getString(R.string.ga_filter_retro)+"4" ));
        subItems.add(new Filter(FilterType.RETRO5, "R05", R.drawable.thumb_lightleak_005, res.getString(R.string.ga_filter_retro)+"5" ));
        subItems.add(new Filter(FilterType.RETRO6, "R06", R.drawable.thumb_lightleak_006, res.getString(R.string.ga_filter_retro)+"6" ));
        subItems.add(new Filter(FilterType.RETRO7, "R07", R.drawable.thumb_lightleak_007, res.getString(R.string.ga_filter_retro)+"7" ));
        subItems.add(new Filter(FilterType.RETRO8, "R08", R.drawable.thumb_lightleak_008, res.getString(R.string.ga_filter_retro)+"8" ));
        subItems.add(new Filter(FilterType.RETRO10, "R09", R.drawable.thumb_lightleak_010, res.getString(R.string.ga_filter_retro)+"10" ));

        filters.setItems(subItems);
        return filters;
    }

    /**
     * Glow has three entries, glamour at index 0, hot at 1 and cold at 2. Each pairs its own
     * string_glow_ name with its own ga_glow_ string and has no drawable; only the container
     * carries img_glow.
     */
    public static Filters getGlowFilters(Context context) {
        Resources res = context.getResources();

        Filters filters = new Filters(FilterType.glow, res.getString(R.string.string_filter_glow), res.getString(R.string.ga_filter_glow), R.drawable.img_glow);

        ArrayList<Filter> subItems = new ArrayList<Filters.Filter>();

        subItems.add(new Filter(FilterType.GLOW_GLAMOUR,  res.getString(R.string.string_glow_glamour), res.getString(R.string.ga_glow_glamour)));
        subItems.add(new Filter(FilterType.GLOW_HOT,  res.getString(R.string.string_glow_hot), res.getString(R.string.ga_glow_hot)));
        subItems.add(new Filter(FilterType.GLOW_COLD,  res.getString(R.string.string_glow_cold), res.getString(R.string.ga_glow_cold)));

        filters.setItems(subItems);
        return filters;
    }

    /**
     * The container is typed grunge and named with string_grunge, but its nine items are typed
     * PAPER_TEXTURE1 to PAPER_TEXTURE9. A search for grunge among the items therefore finds
     * nothing, and indexOfFilterType returns 0, the T01 entry.
     */
    public static Filters getGrungeFilters(Context context) {
        Resources res = context.getResources();
        Filters filters = new Filters(FilterType.grunge, res.getString(R.string.string_grunge), res.getString(R.string.ga_filter_grunge), R.drawable.img_grunge);

        ArrayList<Filter> subItems = new ArrayList<Filters.Filter>();

        // Labels run T01 to T09 and drawables thumb_old_001 to thumb_old_009, both in step with
        // the type number. The ga_ string is ga_paper_texture plus the number, not the
        // ga_filter_grunge string used by the container, so PAPER_TEXTURE5 at index 4 gets the
        // ga_paper_texture text followed by 5.
        subItems.add(new Filter(FilterType.PAPER_TEXTURE1, "T01", R.drawable.thumb_old_001, res.getString(R.string.ga_paper_texture)+"1" ));
        subItems.add(new Filter(FilterType.PAPER_TEXTURE2, "T02", R.drawable.thumb_old_002, res.getString(R.string.ga_paper_texture)+"2" ));
        subItems.add(new Filter(FilterType.PAPER_TEXTURE3, "T03", R.drawable.thumb_old_003, res.getString(R.string.ga_paper_texture)+"3" ));
        subItems.add(new Filter(FilterType.PAPER_TEXTURE4, "T04", R.drawable.thumb_old_004, res.getString(R.string.ga_paper_texture)+"4" ));
        subItems.add(new Filter(FilterType.PAPER_TEXTURE5, "T05", R.drawable.thumb_old_005, res.getString(R.string.ga_paper_texture)+"5" ));
        subItems.add(new Filter(FilterType.PAPER_TEXTURE6, "T06", R.drawable.thumb_old_006, res.getString(R.string.ga_paper_texture)+"6" ));
        subItems.add(new Filter(FilterType.PAPER_TEXTURE7, "T07", R.drawable.thumb_old_007, res.getString(R.string.ga_paper_texture)+"7" ));
        subItems.add(new Filter(FilterType.PAPER_TEXTURE8, "T08", R.drawable.thumb_old_008, res.getString(R.string.ga_paper_texture)+"8" ));
        subItems.add(new Filter(FilterType.PAPER_TEXTURE9, "T09", R.drawable.thumb_old_009, res.getString(R.string.ga_paper_texture)+"9" ));

        filters.setItems(subItems);
        return filters;
    }

    /**
     * Drama has three entries at fixed positions, normal at 0, bright at 1 and dark at 2, each
     * with its own string_drama_ name and ga_drama_ string. The container type drama is also used
     * by the first item of getEffectFilters.
     */
    public static Filters getDramaFilters(Context context) {
        Resources res = context.getResources();

        Filters filters = new Filters(FilterType.drama, res.getString(R.string.string_filter_drama), res.getString(R.string.ga_filter_drama), R.drawable.img_drama);

        ArrayList<Filter> subItems = new ArrayList<Filters.Filter>();

        subItems.add(new Filter(FilterType.DRAMA_NORMAL,  res.getString(R.string.string_drama_normal), res.getString(R.string.ga_drama_normal)));
        subItems.add(new Filter(FilterType.DRAMA_BRIGHT,  res.getString(R.string.string_drama_bright), res.getString(R.string.ga_drama_bright)));
        subItems.add(new Filter(FilterType.DRAMA_DARK,  res.getString(R.string.string_drama_dark), res.getString(R.string.ga_drama_dark)));


        filters.setItems(subItems);
        return filters;
    }

    /**
     * Daily has fourteen entries with no item drawables. The blank lines only group the add calls
     * visually: clarity, darken and light sit at 0 to 2, grunge, xpro, lomo, pluto and mars at 3
     * to 7, and morning, dreamy, memory, postcard, bleach and cold at 8 to 13.
     */
    public static Filters getDailyFilters(Context context) {
        Resources res = context.getResources();

        Filters filters = new Filters(FilterType.daily, res.getString(R.string.string_filter_daily), res.getString(R.string.ga_filter_daily), R.drawable.img_daily);

        ArrayList<Filter> subItems = new ArrayList<Filters.Filter>();
        subItems.add(new Filter(FilterType.DAILY_CLARITY,  res.getString(R.string.string_daily_clarity), res.getString(R.string.ga_daily_clarity)));
        subItems.add(new Filter(FilterType.DAILY_DARKEN,  res.getString(R.string.string_daily_darken), res.getString(R.string.ga_daily_darken)));
        subItems.add(new Filter(FilterType.DAILY_LIGHT,  res.getString(R.string.string_daily_light), res.getString(R.string.ga_daily_light)));

        // DAILY_GRUNGE reuses string_grunge, the same name resource as the container in
        // getGrungeFilters, so both show one text; its ga_ string, ga_daily_grunge, is its own.
        // The same string_grunge also names COLORMIX_GRUNGE in getColorMixPresets.
        subItems.add(new Filter(FilterType.DAILY_GRUNGE,  res.getString(R.string.string_grunge), res.getString(R.string.ga_daily_grunge)));
        subItems.add(new Filter(FilterType.DAILY_XPRO,  res.getString(R.string.string_daily_xpro), res.getString(R.string.ga_daily_xpro)));
        subItems.add(new Filter(FilterType.DAILY_LOMO,  res.getString(R.string.string_daily_lomo), res.getString(R.string.ga_daily_lomo)));
        subItems.add(new Filter(FilterType.DAILY_PLUTO,  res.getString(R.string.string_daily_pluto), res.getString(R.string.ga_daily_pluto)));
        subItems.add(new Filter(FilterType.DAILY_MARS,  res.getString(R.string.string_daily_mars), res.getString(R.string.ga_daily_mars)));

        subItems.add(new Filter(FilterType.DAILY_MORNING,  res.getString(R.string.string_daily_morning), res.getString(R.string.ga_daily_morning)));
        subItems.add(new Filter(FilterType.DAILY_DREAMY,  res.getString(R.string.string_daily_dreamy), res.getString(R.string.ga_daily_dreamy)));
        subItems.add(new Filter(FilterType.DAILY_MEMORY,  res.getString(R.string.string_daily_memory), res.getString(R.string.ga_daily_memory)));
        subItems.add(new Filter(FilterType.DAILY_POSTCARD,  res.getString(R.string.string_daily_postcard), res.getString(R.string.ga_daily_postcard)));
        subItems.add(new Filter(FilterType.DAILY_BLEACH,  res.getString(R.string.string_daily_bleach), res.getString(R.string.ga_daily_bleach)));
        subItems.add(new Filter(FilterType.DAILY_COLD,  res.getString(R.string.string_daily_cold), res.getString(R.string.ga_daily_cold)));


        filters.setItems(subItems);
        return filters;
    }

    /**
     * The bnw list has eight entries, BNW_NORMAL at index 0 through BNW_POP at index 7, with no
     * item drawables. The container's type, name string and ga_ string are reused unchanged by the
     * bnw item at index 1 of getShadesFilters.
     */
    public static Filters getBnwFilters(Context context) {
        Resources res = context.getResources();
        Filters filters = new Filters(FilterType.bnw, res.getString(R.string.string_filter_bnw), res.getString(R.string.ga_filter_bnw), R.drawable.img_bnw);

        ArrayList<Filter> subItems = new ArrayList<Filters.Filter>();

        subItems.add(new Filter(FilterType.BNW_NORMAL,  res.getString(R.string.string_bnw_normal), res.getString(R.string.ga_bnw_normal)));
        subItems.add(new Filter(FilterType.BNW_DRAMA,  res.getString(R.string.string_bnw_clarity), res.getString(R.string.ga_bnw_drama)));
        subItems.add(new Filter(FilterType.BNW_NOIR,  res.getString(R.string.string_bnw_noir), res.getString(R.string.ga_bnw_noir)));
        subItems.add(new Filter(FilterType.BNW_WASH,  res.getString(R.string.string_bnw_wash), res.getString(R.string.ga_bnw_wash)));
        // BNW_VINTAGE borrows string_filter_vintage, the name of the vintage container, so the two
        // share one text; its ga_ string, ga_bnw_vintage, stays separate, and the ga_ string is
        // what distinguishes the two.
        subItems.add(new Filter(FilterType.BNW_VINTAGE,  res.getString(R.string.string_filter_vintage), res.getString(R.string.ga_bnw_vintage)));
        subItems.add(new Filter(FilterType.BNW_VENUS,  res.getString(R.string.string_bnw_venus), res.getString(R.string.ga_bnw_venus)));
        subItems.add(new Filter(FilterType.BNW_MARS,  res.getString(R.string.string_bnw_mars), res.getString(R.string.ga_bnw_mars)));
        subItems.add(new Filter(FilterType.BNW_POP,  res.getString(R.string.string_bnw_pop), res.getString(R.string.ga_bnw_pop)));


        filters.setItems(subItems);
        return filters;
    }

    /**
     * Level channels appear in the order RGB, R, G, B at indexes 0 to 3. The container uses the
     * three-argument Filters form, with no drawable. getCurveFilters builds the same four-channel
     * order, so index 2 holds the _G entry in both lists and an index chosen in one list picks the
     * same channel letter in the other.
     */
    public static Filters getLevelFilters(Context context) {

        Resources res = context.getResources();
        Filters filters = new Filters(FilterType.LEVEL, res.getString(R.string.string_level), res.getString(R.string.ga_level));

        ArrayList<Filter> subItems = new ArrayList<Filters.Filter>();

        subItems.add(new Filter(FilterType.LEVEL_RGB,  res.getString(R.string.string_level_rgb), res.getString(R.string.ga_level_rgb)));
        subItems.add(new Filter(FilterType.LEVEL_R,  res.getString(R.string.string_level_r), res.getString(R.string.ga_level_r)));
        subItems.add(new Filter(FilterType.LEVEL_G,  res.getString(R.string.string_level_g), res.getString(R.string.ga_level_g)));
        subItems.add(new Filter(FilterType.LEVEL_B,  res.getString(R.string.string_level_b), res.getString(R.string.ga_level_b)));

        filters.setItems(subItems);
        return filters;
    }

    /**
     * The selective point list has four entries, each with a selector_ drawable. The same four
     * SELECTIVE_ types open getAdjustmentFilters in the same order, so indexes 0 to 3 hold the
     * same types in both lists, though some names differ: string_selective_brightness here against
     * string_brightness there.
     */
    public static Filters getSelectiveFilters(Context context) {
        Resources res = context.getResources();
        Filters filters = new Filters(FilterType.SELECTIVE, res.getString(R.string.string_selective_point), res.getString(R.string.ga_selective_point));

        ArrayList<Filter> subItems = new ArrayList<Filters.Filter>();

        // These four drawables, selector_brightness, selector_contrast, selector_exposure and
        // selector_saturation, appear at the same indexes 0 to 3 in getAdjustmentFilters, paired
        // there with the same types and the same ga_selective_ strings.
        subItems.add(new Filter(FilterType.SELECTIVE_BRIGHTNESS,  res.getString(R.string.string_selective_brightness), R.drawable.selector_brightness, res.getString(R.string.ga_selective_brightness)));
        subItems.add(new Filter(FilterType.SELECTIVE_CONTRAST,  res.getString(R.string.string_contrast), R.drawable.selector_contrast, res.getString(R.string.ga_selective_contrast)));
        subItems.add(new Filter(FilterType.SELECTIVE_EXPOSURE,  res.getString(R.string.string_selective_exposure), R.drawable.selector_exposure, res.getString(R.string.ga_selective_exposure)));
        subItems.add(new Filter(FilterType.SELECTIVE_SATURATION,  res.getString(R.string.string_selective_saturation), R.drawable.selector_saturation, res.getString(R.string.ga_selective_saturation)));

        filters.setItems(subItems);
        return filters;
    }

    /**
     * The brush container is typed hair, the same type that getSelfieFilters uses for its last
     * item. Its five items overlap getBrushAdjustFilters and it shares that list's string_brush
     * name and ga_brush string, yet BRUSH_LIGHT sits at index 1 here but at 0 there, so a position
     * taken from one list does not carry over to the other.
     */
    public static Filters getBrushFilters(Context context) {
        Resources res = context.getResources();
        Filters filters = new Filters(FilterType.hair, res.getString(R.string.string_brush), res.getString(R.string.ga_brush));

        ArrayList<Filter> subItems = new ArrayList<Filters.Filter>();
        // HAIR_SHADES takes string_shades and ga_shades, the same pair that names the container of
        // getShadesFilters. BRUSH_WARMTH, BRUSH_HUE and BRUSH_RGB sit at indexes 2 to 4 here, the
        // same positions they hold in getBrushAdjustFilters.
        subItems.add(new Filter(FilterType.HAIR_SHADES,  res.getString(R.string.string_shades), res.getString(R.string.ga_shades)));
        subItems.add(new Filter(FilterType.BRUSH_LIGHT,  res.getString(R.string.string_brush_light), res.getString(R.string.ga_brush_light)));
        subItems.add(new Filter(FilterType.BRUSH_WARMTH,  res.getString(R.string.string_brush_warmth), res.getString(R.string.ga_brush_warmth)));
        subItems.add(new Filter(FilterType.BRUSH_HUE,  res.getString(R.string.string_hue), res.getString(R.string.ga_brush_color)));
        subItems.add(new Filter(FilterType.BRUSH_RGB,  res.getString(R.string.string_brush_rgb), res.getString(R.string.ga_brush_rgb)));


        filters.setItems(subItems);
        return filters;
    }

    /**
     * Returns three transform entries, crop at 0, rotate at 1 and flip at 2, each with an
     * ic_transform drawable and its own ga_transform_ string. The container uses the
     * three-argument form with no drawable.
     */
    public static Filters getTransformFilters(Context context, boolean cutout) {
        Resources res = context.getResources();
        Filters filters = new Filters(FilterType.TRANSFORM, res.getString(R.string.string_transform), res.getString(R.string.ga_transform));

        ArrayList<Filter> subItems = new ArrayList<Filters.Filter>();

        subItems.add(new Filter(FilterType.TRANSFORM_CROP,  res.getString(R.string.string_transform_crop), R.drawable.ic_transform_crop, res.getString(R.string.ga_transform_crop)));
        subItems.add(new Filter(FilterType.TRANSFORM_ROTATE,  res.getString(R.string.string_transform_rotate), R.drawable.ic_transform_rotate_left, res.getString(R.string.ga_transform_rotate)));
        subItems.add(new Filter(FilterType.TRANSFORM_FLIP,  res.getString(R.string.string_transform_flip), R.drawable.ic_transform_flip_horizontal, res.getString(R.string.ga_transform_flip)));

        filters.setItems(subItems);
        return filters;
    }
    /**
     * Two vignette entries, outer at index 0 and inner at index 1. Their drawables are
     * selector_lens_blur and selector_shift_blur, and each has its own string_vignette_ name and
     * ga_vignette_ string.
     */
    public static Filters getVignetteFilters(Context context) {
        Resources res = context.getResources();
        Filters filters = new Filters(FilterType.VIGNETTE, res.getString(R.string.string_vignette), res.getString(R.string.ga_vignette));

        ArrayList<Filter> subItems = new ArrayList<Filters.Filter>();

        subItems.add(new Filter(FilterType.VIGNETTE_OUTER,  res.getString(R.string.string_vignette_outer), R.drawable.selector_lens_blur, res.getString(R.string.ga_vignette_outer)));
        subItems.add(new Filter(FilterType.VIGNETTE_INNER,  res.getString(R.string.string_vignette_inner), R.drawable.selector_shift_blur, res.getString(R.string.ga_vignette_inner)));

        filters.setItems(subItems);
        return filters;
    }

    /**
     * The effect container is named with string_cutout_effect and ga_cutout_effect, the same
     * strings as getCutoutEffectFilters, though the two differ in type and in items. Its first
     * item is typed drama, the type of the getDramaFilters container, and uses ga_bnw_drama as its
     * ga_ string; BLUR, SKETCH and EMBOSS follow at 1 to 3.
     */
    public static Filters getEffectFilters(Context context) {
        Resources res = context.getResources();
        Filters filters = new Filters(FilterType.EFFECT, res.getString(R.string.string_cutout_effect), res.getString(R.string.ga_cutout_effect), R.drawable.img_effects);

        ArrayList<Filter> subItems = new ArrayList<Filters.Filter>();

        subItems.add(new Filter(FilterType.drama,  res.getString(R.string.string_filter_drama), res.getString(R.string.ga_bnw_drama)));
        subItems.add(new Filter(FilterType.BLUR,  res.getString(R.string.string_blurr), res.getString(R.string.ga_blurr)));
        subItems.add(new Filter(FilterType.SKETCH,  res.getString(R.string.string_sketch), res.getString(R.string.ga_sketch)));
        subItems.add(new Filter(FilterType.EMBOSS,  res.getString(R.string.string_emboss), res.getString(R.string.ga_emboss)));

        filters.setItems(subItems);
        return filters;
    }

    /**
     * Paint style entries use the plain types SLATE, POSTER, WATER, OIL and TOON at indexes 0 to
     * 4. WATER and OIL share name strings with ARTISTIC_PAINT_WATER and ARTISTIC_PAINT_OIL in
     * getPaintFilters, but they are different types, so a type taken from one list is not found in
     * the other and indexOfFilterType falls back to 0.
     */
    public static Filters getPaintStyleFilters(Context context) {
        Resources res = context.getResources();
        Filters filters = new Filters(FilterType.paint, res.getString(R.string.string_artistic_paint), res.getString(R.string.ga_artistic_paint), R.drawable.img_paint);

        ArrayList<Filter> subItems = new ArrayList<Filters.Filter>();

        subItems.add(new Filter(FilterType.SLATE,  res.getString(R.string.string_slate), res.getString(R.string.ga_slate)));
        subItems.add(new Filter(FilterType.POSTER,  res.getString(R.string.string_poster), res.getString(R.string.ga_poster)));
        subItems.add(new Filter(FilterType.WATER,  res.getString(R.string.string_artistic_water), res.getString(R.string.ga_artistic_water)));
        subItems.add(new Filter(FilterType.OIL,  res.getString(R.string.string_artistic_oil), res.getString(R.string.ga_artistic_oil)));
        subItems.add(new Filter(FilterType.TOON,  res.getString(R.string.string_toon), res.getString(R.string.ga_toon)));


        filters.setItems(subItems);
        return filters;
    }

    /**
     * Shades holds three items: GRAY at 0, bnw at 1 and COLOR at 2. The bnw item uses the same
     * type, name and ga_ string as the getBnwFilters container. COLOR also appears at index 1 of
     * getTextFilters, so its index depends on which list is searched.
     */
    public static Filters getShadesFilters(Context context) {
        Resources res = context.getResources();
        Filters filters = new Filters(FilterType.SHADES, res.getString(R.string.string_shades), res.getString(R.string.ga_shades), R.drawable.img_shades);

        ArrayList<Filter> subItems = new ArrayList<Filters.Filter>();

        subItems.add(new Filter(FilterType.GRAY,  res.getString(R.string.string_gray), res.getString(R.string.ga_gray)));
        subItems.add(new Filter(FilterType.bnw,  res.getString(R.string.string_filter_bnw), res.getString(R.string.ga_filter_bnw)));
        subItems.add(new Filter(FilterType.COLOR,  res.getString(R.string.string_brush_color), res.getString(R.string.ga_color)));

        filters.setItems(subItems);
        return filters;
    }

    /**
     * Groups four lists under string_artistic: brush adjust at position 0, shades at 1, paint
     * style at 2 and effect at 3. getArtisticGroup uses the same name resource for three different
     * lists, so the group name alone does not tell the two groups apart.
     */
    public static MultiFilters getArtisticEffectGroup(Context context){
        Resources res = context.getResources();
        MultiFilters grouped = new MultiFilters();
        grouped.setName(res.getString(R.string.string_artistic));

        ArrayList<Filters> filterList = new ArrayList<Filters>();
        filterList.add(getBrushAdjustFilters(context));
        filterList.add(getShadesFilters(context));
        filterList.add(getPaintStyleFilters(context));
        filterList.add(getEffectFilters(context));

        grouped.setFilters(filterList);
        return grouped;
    }

    /**
     * Five brush adjust entries: light 0, tone 1, warmth 2, hue 3 and rgb 4. The container shares
     * its name string_brush and its ga_brush string with getBrushFilters but is typed ADJUST and
     * carries the img_adjustment drawable.
     */
    public static Filters getBrushAdjustFilters(Context context) {
        Resources res = context.getResources();
        Filters filters = new Filters(FilterType.ADJUST, res.getString(R.string.string_brush), res.getString(R.string.ga_brush), R.drawable.img_adjustment);

        ArrayList<Filter> subItems = new ArrayList<Filters.Filter>();

        subItems.add(new Filter(FilterType.BRUSH_LIGHT,  res.getString(R.string.string_brush_light), res.getString(R.string.ga_brush_light)));
        // BRUSH_TONE appears only in this list; getBrushFilters has HAIR_SHADES at index 0 and
        // BRUSH_LIGHT at index 1, so index 1 names different types in the two lists.
        subItems.add(new Filter(FilterType.BRUSH_TONE,  res.getString(R.string.string_brush_tone), res.getString(R.string.ga_brush_tone)));
        subItems.add(new Filter(FilterType.BRUSH_WARMTH,  res.getString(R.string.string_brush_warmth), res.getString(R.string.ga_brush_warmth)));
        subItems.add(new Filter(FilterType.BRUSH_HUE,  res.getString(R.string.string_hue), res.getString(R.string.ga_brush_color)));
        subItems.add(new Filter(FilterType.BRUSH_RGB,  res.getString(R.string.string_brush_rgb), res.getString(R.string.ga_brush_rgb)));

        filters.setItems(subItems);
        return filters;
    }
    /**
     * The doodle list has twelve entries: DOODLE_STYLE1 to DOODLE_STYLE8 at indexes 0 to 7, then
     * triangle, rectangle, circle and heart at 8 to 11. Every entry uses the four-argument Filter
     * form, and each pairs its own string_doodle_ name with its own ga_doodle_ string.
     */
    public static Filters getDoodleFilters(Context context) {
        Resources res = context.getResources();
        Filters filters = new Filters(FilterCreater.FilterType.DOODLE_STYLE, res.getString(R.string.string_doodle_style), res.getString(R.string.ga_doodle_style));

        ArrayList<Filter> subItems = new ArrayList<Filters.Filter>();

        subItems.add(new Filters.Filter(FilterCreater.FilterType.DOODLE_STYLE1,  res.getString(R.string.string_doodle_style1), 2131231012, res.getString(R.string.ga_doodle_style1)));
        subItems.add(new Filters.Filter(FilterCreater.FilterType.DOODLE_STYLE2,  res.getString(R.string.string_doodle_style2), 2131231013, res.getString(R.string.ga_doodle_style2)));
        subItems.add(new Filters.Filter(FilterCreater.FilterType.DOODLE_STYLE3,  res.getString(R.string.string_doodle_style3), 2131231014, res.getString(R.string.ga_doodle_style3)));
        subItems.add(new Filters.Filter(FilterCreater.FilterType.DOODLE_STYLE4,  res.getString(R.string.string_doodle_style4), 2131231015, res.getString(R.string.ga_doodle_style4)));
        subItems.add(new Filters.Filter(FilterCreater.FilterType.DOODLE_STYLE5,  res.getString(R.string.string_doodle_style5), 2131231016, res.getString(R.string.ga_doodle_style5)));
        subItems.add(new Filters.Filter(FilterCreater.FilterType.DOODLE_STYLE6,  res.getString(R.string.string_doodle_style6), 2131231017, res.getString(R.string.ga_doodle_style6)));
        subItems.add(new Filters.Filter(FilterCreater.FilterType.DOODLE_STYLE7,  res.getString(R.string.string_doodle_style7), 2131231018, res.getString(R.string.ga_doodle_style7)));
        subItems.add(new Filters.Filter(FilterCreater.FilterType.DOODLE_STYLE8,  res.getString(R.string.string_doodle_style8), 2131231019, res.getString(R.string.ga_doodle_style8)));

        subItems.add(new Filters.Filter(FilterCreater.FilterType.DOODLE_TRIANGLE,  res.getString(R.string.string_doodle_triangle), R.drawable.doodle_triangle, res.getString(R.string.ga_doodle_triangle)));
        subItems.add(new Filters.Filter(FilterCreater.FilterType.DOODLE_RECTANGLE,  res.getString(R.string.string_doodle_rectangle), R.drawable.doodle_rhombus, res.getString(R.string.ga_doodle_rectangle)));
        subItems.add(new Filters.Filter(FilterCreater.FilterType.DOODLE_CIRCLE,  res.getString(R.string.string_doodle_circle), R.drawable.doodle_cricle, res.getString(R.string.ga_doodle_circle)));
        subItems.add(new Filters.Filter(FilterCreater.FilterType.DOODLE_HEART,  res.getString(R.string.string_doodle_heart), R.drawable.doodle_heart, res.getString(R.string.ga_doodle_heart)));

        filters.setItems(subItems);
        return filters;
    }

    /**
     * Shape custom entries in order: zoom 0, undo 1, redo 2, close loop 3 and open loop 4. The
     * container has the same type and strings as getShapeColorFilters, so neither the type nor the
     * name tells these two lists apart; only the items do.
     */
    public static Filters getShapeCustomFilters(Context context) {
        Resources res = context.getResources();
        Filters filters = new Filters(FilterCreater.FilterType.SHAPE, res.getString(R.string.string_shape), res.getString(R.string.ga_doodle_shape));

        ArrayList<Filter> subItems = new ArrayList<Filters.Filter>();

        // Zoom passes string_cutout_zoom as both its name and its ga_ string, while undo and redo
        // use separate ga_undo and ga_redo strings.
        subItems.add(new Filters.Filter(FilterCreater.FilterType.SHAPE_CUSTOM_ZOOM,   res.getString(R.string.string_cutout_zoom), R.drawable.ic_action_pan_zoom, res.getString(R.string.string_cutout_zoom)));
        subItems.add(new Filters.Filter(FilterCreater.FilterType.SHAPE_CUSTOM_UNDO,   res.getString(R.string.string_undo), R.drawable.ic_action_normal_undo, res.getString(R.string.ga_undo)));
        subItems.add(new Filters.Filter(FilterCreater.FilterType.SHAPE_CUSTOM_REDO,   res.getString(R.string.string_redo), R.drawable.ic_action_normal_redo, res.getString(R.string.ga_redo)));
        // CLOSELOOP and OPENLOOP share the same name, drawable and ga_ string, color_fill and
        // ic_shape_circle_filled, so only their types and their positions 3 and 4 distinguish
        // them.
        subItems.add(new Filters.Filter(FilterCreater.FilterType.SHAPE_CUSTOM_CLOSELOOP,   res.getString(R.string.color_fill), R.drawable.ic_shape_circle_filled, res.getString(R.string.color_fill)));
        subItems.add(new Filters.Filter(FilterCreater.FilterType.SHAPE_CUSTOM_OPENLOOP,   res.getString(R.string.color_fill), R.drawable.ic_shape_circle_filled, res.getString(R.string.color_fill)));

        filters.setItems(subItems);
        return filters;
    }

    /**
     * Five text styles keyed by LayerEnums.TextCustomStyleType, not by FilterType. The container
     * type TEXT_STYLE is also the first item type in getTextToolFilters. Most of these modes reuse
     * ga_ strings from the doodle and line entries rather than having their own.
     */
    public static InstaModes getTextStyleModes(Context context) {
        Resources res = context.getResources();
        // InstaModes is used instead of Filters; its entries are InstaMode objects attached with
        // setModes rather than setItems. The header reuses ga_doodle_style, the ga_ string of the
        // getDoodleFilters container.
        InstaModes filters = new InstaModes(FilterCreater.FilterType.TEXT_STYLE, res.getString(R.string.string_style), res.getString(R.string.ga_doodle_style));

        ArrayList<InstaModes.InstaMode> subItems = new ArrayList<InstaModes.InstaMode>();

        // Positions are fixed: fixed font 0, fixed width 1, path 2, meme 3 and background shape 4.
        // The fixed font entry takes the plain custom string in its ga_ position, and the fixed
        // width entry uses ic_shape_line with ga_line.
        subItems.add(new InstaModes.InstaMode(LayerEnums.TextCustomStyleType.TEXT_CUSTOM_FIXEDFONT,   res.getString(R.string.text_style_fixed_font), R.drawable.ic_crop_custom, res.getString(R.string.custom)));
        subItems.add(new InstaModes.InstaMode(LayerEnums.TextCustomStyleType.TEXT_CUSTOM_FONT_FIXEDWIDTH,   res.getString(R.string.text_style_fixed_width), R.drawable.ic_shape_line, res.getString(R.string.ga_line)));
        subItems.add(new InstaModes.InstaMode(LayerEnums.TextCustomStyleType.TEXT_CUSTOM_PATH,   res.getString(R.string.text_style_path), R.drawable.ic_shape_triangle_filled, res.getString(R.string.ga_doodle_triangle)));
        subItems.add(new InstaModes.InstaMode(LayerEnums.TextCustomStyleType.TEXT_CUSTOM_MEME,   res.getString(R.string.text_style_meme), R.drawable.ic_shape_circle_filled, res.getString(R.string.ga_doodle_circle)));
        subItems.add(new InstaModes.InstaMode(LayerEnums.TextCustomStyleType.TEXT_CUSTOM_BG_SHAPE,   res.getString(R.string.text_style_bgshape), R.drawable.ic_shape_rectangle, res.getString(R.string.ga_doodle_rectangle)));


        filters.setModes(subItems);
        return filters;
    }

    /**
     * Three background sources: color at 0, image at 1 and store at 2. The container takes
     * MAGIC_CUTOUT_BG with add_background and ga_magic_cutout_add_bg, the same type and strings as
     * the item at index 1 of getCutoutFilters.
     */
    public static Filters getMagicBackgroundFilters(Context context) {
        Resources res = context.getResources();
        Filters filters = new Filters(FilterCreater.FilterType.MAGIC_CUTOUT_BG, res.getString(R.string.add_background), res.getString(R.string.ga_magic_cutout_add_bg));

        ArrayList<Filter> subItems = new ArrayList<Filters.Filter>();

        // Each source has its own ic_magic_bg_ drawable. The color entry uses ga_color, a ga_
        // string shared with several color entries elsewhere in this class, such as COLOR in
        // getShadesFilters.
        subItems.add(new Filters.Filter(FilterCreater.FilterType.MAGIC_BG_COLOR,   res.getString(R.string.string_color), R.drawable.ic_magic_bg_color, res.getString(R.string.ga_color)));
        subItems.add(new Filters.Filter(FilterCreater.FilterType.MAGIC_BG_IMAGE,   res.getString(R.string.string_image), R.drawable.ic_magic_bg_image, res.getString(R.string.ga_image)));
        subItems.add(new Filters.Filter(FilterCreater.FilterType.MAGIC_BG_STORE,   res.getString(R.string.store), R.drawable.ic_magic_bg_store, res.getString(R.string.ga_store)));

        filters.setItems(subItems);
        return filters;
    }

    /**
     * Cutout choices in a fixed order: transparent 0, add background 1 and template 2. Each has
     * its own drawable and its own ga_magic_cutout_ string, and the container uses the
     * three-argument form.
     */
    public static Filters getCutoutFilters(Context context) {
        Resources res = context.getResources();
        Filters filters = new Filters(FilterCreater.FilterType.CUTOUT, res.getString(R.string.string_cutout), res.getString(R.string.ga_cutout));

        ArrayList<Filter> subItems = new ArrayList<Filters.Filter>();

        subItems.add(new Filters.Filter(FilterCreater.FilterType.MAGIC_CUTOUT_TRANSPARENT,   res.getString(R.string.string_cutout_bgtransparent), R.drawable.ic_transparent_magic, res.getString(R.string.ga_magic_cutout_transparent)));
        subItems.add(new Filters.Filter(FilterCreater.FilterType.MAGIC_CUTOUT_BG,   res.getString(R.string.add_background), R.drawable.ic_add_bg_magic, res.getString(R.string.ga_magic_cutout_add_bg)));
        subItems.add(new Filters.Filter(FilterCreater.FilterType.MAGIC_CUTOUT_TEMPLATE,   res.getString(R.string.use_in_template), R.drawable.ic_template_magic, res.getString(R.string.ga_magic_cutout_template)));

        filters.setItems(subItems);
        return filters;
    }

    /**
     * Groups charcoal, paint and modern at positions 0 to 2 under string_artistic, the same name
     * resource as getArtisticEffectGroup. All three lists carry a container drawable: charcoal,
     * paint and modern.
     */
    public static MultiFilters getArtisticGroup(Context context){
        Resources res = context.getResources();
        MultiFilters grouped = new MultiFilters();
        grouped.setName(res.getString(R.string.string_artistic));

        ArrayList<Filters> filterList = new ArrayList<Filters>();
        filterList.add(getCharcoalFilters(context));
        filterList.add(getPaintFilters(context));
        filterList.add(getModernFilters(context));

        grouped.setFilters(filterList);
        return grouped;
    }

    /**
     * Three entries, typed ARTISTIC_PAINT_CARTOON, paint and charcoal. The last two are the types
     * of the getPaintFilters and getCharcoalFilters containers, with the same name and ga_
     * strings, and ARTISTIC_PAINT_CARTOON sits at index 0 here but at index 2 in getPaintFilters.
     */
    public static Filters getCutoutEffectFilters(Context context) {
        Resources res = context.getResources();
        Filters filters = new Filters(FilterCreater.FilterType.CUTOUT_EFFECT, res.getString(R.string.string_cutout_effect), res.getString(R.string.ga_cutout_effect));

        ArrayList<Filter> subItems = new ArrayList<Filters.Filter>();

        subItems.add(new Filters.Filter(FilterCreater.FilterType.ARTISTIC_PAINT_CARTOON,   res.getString(R.string.string_artistic_cartoon), res.getString(R.string.ga_artistic_cartoon)));
        subItems.add(new Filters.Filter(FilterCreater.FilterType.paint,   res.getString(R.string.string_artistic_paint), res.getString(R.string.ga_artistic_paint)));
        subItems.add(new Filters.Filter(FilterCreater.FilterType.charcoal,   res.getString(R.string.string_artistic_charcoal), res.getString(R.string.ga_artistic_charcoal)));

        filters.setItems(subItems);
        return filters;
    }

    /**
     * Three charcoal shades with the literal names S01 to S03 and ga_ strings built by appending 1
     * to 3 to ga_artistic_charcoal_shade. SHADE1 is at index 0, so each shade sits one below its
     * number.
     */
    public static Filters getCharcoalFilters(Context context) {
        Resources res = context.getResources();
        Filters filters = new Filters(FilterCreater.FilterType.charcoal, res.getString(R.string.string_artistic_charcoal), res.getString(R.string.ga_artistic_charcoal), R.drawable.charcoal);

        ArrayList<Filter> subItems = new ArrayList<Filters.Filter>();

        subItems.add(new Filter(FilterCreater.FilterType.ARTISTIC_CHARCOAL_SHADE1, "S01",  res.getString(R.string.ga_artistic_charcoal_shade)+"1" ));
        subItems.add(new Filter(FilterCreater.FilterType.ARTISTIC_CHARCOAL_SHADE2, "S02",  res.getString(R.string.ga_artistic_charcoal_shade)+"2" ));
        subItems.add(new Filter(FilterCreater.FilterType.ARTISTIC_CHARCOAL_SHADE3, "S03",  res.getString(R.string.ga_artistic_charcoal_shade)+"3" ));

        filters.setItems(subItems);
        return filters;
    }

    /**
     * Nine modern entries numbered from zero: ARTISTIC_MODERNn sits at index n, named Mn with two
     * digits, with thumb_modern_artistic_n and the ga_artistic_modern text plus n. MODERN4, for
     * example, is at index 4 with M04 and suffix 4, unlike the vintage list, where VINTAGEn sits
     * at n - 1.
     */
    public static Filters getModernFilters(Context context) {
        Resources res = context.getResources();
        Filters filters = new Filters(FilterCreater.FilterType.modern, res.getString(R.string.string_artistic_modern), res.getString(R.string.ga_artistic_modern), R.drawable.modern);

        ArrayList<Filter> subItems = new ArrayList<Filters.Filter>();
        subItems.add(new Filter(FilterCreater.FilterType.ARTISTIC_MODERN0, "M00" , R.drawable.thumb_modern_artistic_0, res.getString(R.string.ga_artistic_modern)+"0"));
        subItems.add(new Filter(FilterCreater.FilterType.ARTISTIC_MODERN1, "M01" , R.drawable.thumb_modern_artistic_1, res.getString(R.string.ga_artistic_modern)+"1" ));
        subItems.add(new Filter(FilterCreater.FilterType.ARTISTIC_MODERN2, "M02" , R.drawable.thumb_modern_artistic_2, res.getString(R.string.ga_artistic_modern)+"2" ));
        subItems.add(new Filter(FilterCreater.FilterType.ARTISTIC_MODERN3, "M03" , R.drawable.thumb_modern_artistic_3, res.getString(R.string.ga_artistic_modern)+"3" ));
        subItems.add(new Filter(FilterCreater.FilterType.ARTISTIC_MODERN4, "M04" , R.drawable.thumb_modern_artistic_4, res.getString(R.string.ga_artistic_modern)+"4" ));
        subItems.add(new Filter(FilterCreater.FilterType.ARTISTIC_MODERN5, "M05" , R.drawable.thumb_modern_artistic_5, res.getString(R.string.ga_artistic_modern)+"5" ));
        subItems.add(new Filter(FilterCreater.FilterType.ARTISTIC_MODERN6, "M06" , R.drawable.thumb_modern_artistic_6, res.getString(R.string.ga_artistic_modern)+"6" ));
        subItems.add(new Filter(FilterCreater.FilterType.ARTISTIC_MODERN7, "M07" , R.drawable.thumb_modern_artistic_7, res.getString(R.string.ga_artistic_modern)+"7" ));
        subItems.add(new Filter(FilterCreater.FilterType.ARTISTIC_MODERN8, "M08" , R.drawable.thumb_modern_artistic_8, res.getString(R.string.ga_artistic_modern)+"8" ));

        filters.setItems(subItems);
        return filters;
    }

    /**
     * The paint list holds water at 0, oil at 1 and cartoon at 2, each with its own
     * string_artistic_ name and ga_artistic_ string, and the container carries the paint drawable.
     */
    public static Filters getPaintFilters(Context context) {
        Resources res = context.getResources();
        Filters filters = new Filters(FilterCreater.FilterType.paint, res.getString(R.string.string_artistic_paint), res.getString(R.string.ga_artistic_paint), R.drawable.paint);

        ArrayList<Filter> subItems = new ArrayList<Filters.Filter>();
        subItems.add(new Filter(FilterCreater.FilterType.ARTISTIC_PAINT_WATER,  res.getString(R.string.string_artistic_water), res.getString(R.string.ga_artistic_water)));
        subItems.add(new Filter(FilterCreater.FilterType.ARTISTIC_PAINT_OIL,  res.getString(R.string.string_artistic_oil), res.getString(R.string.ga_artistic_oil)));
        subItems.add(new Filter(FilterCreater.FilterType.ARTISTIC_PAINT_CARTOON,  res.getString(R.string.string_artistic_cartoon), res.getString(R.string.ga_artistic_cartoon)));

        filters.setItems(subItems);
        return filters;
    }

    /**
     * Six selfie tools: auto 0, smooth 1, sharpen 2, teeth 3, spot 4 and hair 5, each with an
     * ic_selfie drawable. The hair entry's type is also the container type of getBrushFilters.
     */
    public static Filters getSelfieFilters(Context context) {
        Resources res = context.getResources();
        Filters filters = new Filters(FilterCreater.FilterType.selfie, res.getString(R.string.string_selfie), res.getString(R.string.ga_selfie));

        ArrayList<Filter> subItems = new ArrayList<Filters.Filter>();

        subItems.add(new Filter(FilterCreater.FilterType.auto,  res.getString(R.string.string_auto), R.drawable.ic_selfie_auto_pro, res.getString(R.string.ga_auto)));
        subItems.add(new Filter(FilterCreater.FilterType.smooth,  res.getString(R.string.string_selfie_smooth), R.drawable.ic_selfie_smooth_selected, res.getString(R.string.ga_selfie_smooth)));
        subItems.add(new Filter(FilterCreater.FilterType.sharpen,  res.getString(R.string.string_selfie_sharp), R.drawable.ic_selfie_sharp_selected, res.getString(R.string.ga_selfie_sharp)));
        subItems.add(new Filter(FilterCreater.FilterType.teeth,  res.getString(R.string.string_selfie_teeth), R.drawable.ic_selfie_teeth_selected, res.getString(R.string.ga_selfie_teeth)));
        subItems.add(new Filter(FilterCreater.FilterType.spot,  res.getString(R.string.string_selfie_spot), R.drawable.ic_selfie_spot_selected, res.getString(R.string.ga_selfie_spot)));
        subItems.add(new Filter(FilterCreater.FilterType.hair,  res.getString(R.string.string_selfie_hair), R.drawable.ic_selfie_hair_selected, res.getString(R.string.ga_selfie_hair)));

        filters.setItems(subItems);
        return filters;
    }

    /**
     * Twelve selfie looks, SELFIE_VIVID at 0 through SELFIE_DARK at 11, each pairing its own name
     * with its own ga_ string and no drawable. The container is named with string_filter_auto and
     * takes ga_filter_daily, the ga_ string of the daily container.
     */
    public static Filters getSelfieLookFilters(Context context) {
        Resources res = context.getResources();
        Filters filters = new Filters(FilterCreater.FilterType.SELFIE_FILTERS, res.getString(R.string.string_filter_auto), res.getString(R.string.ga_filter_daily));

        ArrayList<Filter> subItems = new ArrayList<Filters.Filter>();
        subItems.add(new Filter(FilterCreater.FilterType.SELFIE_VIVID,  res.getString(R.string.string_selfie_vivid), res.getString(R.string.ga_selfie_vivid)));
        subItems.add(new Filter(FilterCreater.FilterType.SELFIE_LIGHT,  res.getString(R.string.string_selfie_light), res.getString(R.string.ga_selfie_light)));
        subItems.add(new Filter(FilterCreater.FilterType.SELFIE_GLOW,  res.getString(R.string.string_selfie_glow), res.getString(R.string.ga_selfie_glow)));
        subItems.add(new Filter(FilterCreater.FilterType.SELFIE_CREMA,  res.getString(R.string.string_selfie_crema), res.getString(R.string.ga_selfie_crema)));
        subItems.add(new Filter(FilterCreater.FilterType.SELFIE_NATURE,  res.getString(R.string.string_selfie_nature), res.getString(R.string.ga_selfie_nature)));
        subItems.add(new Filter(FilterCreater.FilterType.SELFIE_PEACH,  res.getString(R.string.string_selfie_peach), res.getString(R.string.ga_selfie_peach)));
        subItems.add(new Filter(FilterCreater.FilterType.SELFIE_SUNLIT,  res.getString(R.string.string_selfie_sunlit), res.getString(R.string.ga_selfie_sunlit)));
        subItems.add(new Filter(FilterCreater.FilterType.SELFIE_AZURE,  res.getString(R.string.string_selfie_azure), res.getString(R.string.ga_selfie_azure)));
        subItems.add(new Filter(FilterCreater.FilterType.SELFIE_VINCI,  res.getString(R.string.string_selfie_vinci), res.getString(R.string.ga_selfie_vinci)));
        subItems.add(new Filter(FilterCreater.FilterType.SELFIE_NOSTALGIA,  res.getString(R.string.string_selfie_nostalgia), res.getString(R.string.ga_selfie_nostalgia)));
        subItems.add(new Filter(FilterCreater.FilterType.SELFIE_CLASSIC,  res.getString(R.string.string_selfie_classic), res.getString(R.string.ga_selfie_classic)));
        subItems.add(new Filter(FilterCreater.FilterType.SELFIE_DARK,  res.getString(R.string.string_selfie_dark), res.getString(R.string.ga_selfie_dark)));

        filters.setItems(subItems);
        return filters;
    }

    /**
     * Eleven adjustments: the four SELECTIVE_ tools at 0 to 3 in the same order as
     * getSelectiveFilters, then SELECTIVE_HUE at 4, warmth at 5, tint at 6, gamma at 7, and red,
     * green and blue at 8 to 10. Each entry has a selector_ drawable.
     */
    public static Filters getAdjustmentFilters(Context context) {
        Resources res = context.getResources();
        Filters filters = new Filters(FilterCreater.FilterType.ADJUSTMENT, res.getString(R.string.string_adjustment), res.getString(R.string.ga_adjustment));

        ArrayList<Filter> subItems = new ArrayList<Filters.Filter>();

        // Brightness, exposure and saturation get the short names string_brightness,
        // string_exposure and string_saturation here, while getSelectiveFilters uses the
        // string_selective_ variants; contrast uses string_contrast in both lists.
        subItems.add(new Filter(FilterCreater.FilterType.SELECTIVE_BRIGHTNESS,  res.getString(R.string.string_brightness), R.drawable.selector_brightness, res.getString(R.string.ga_selective_brightness)));
        subItems.add(new Filter(FilterCreater.FilterType.SELECTIVE_CONTRAST,  res.getString(R.string.string_contrast), R.drawable.selector_contrast, res.getString(R.string.ga_selective_contrast)));
        subItems.add(new Filter(FilterCreater.FilterType.SELECTIVE_EXPOSURE,  res.getString(R.string.string_exposure), R.drawable.selector_exposure, res.getString(R.string.ga_selective_exposure)));
        subItems.add(new Filter(FilterCreater.FilterType.SELECTIVE_SATURATION,  res.getString(R.string.string_saturation), R.drawable.selector_saturation, res.getString(R.string.ga_selective_saturation)));
        // SELECTIVE_HUE borrows ga_blend_hue, the ga_ string of BLEND_HUE, and string_hue, the
        // name used by BRUSH_HUE, so neither string is unique to this entry.
        subItems.add(new Filter(FilterCreater.FilterType.SELECTIVE_HUE,  res.getString(R.string.string_hue), R.drawable.selector_hue, res.getString(R.string.ga_blend_hue)));
        subItems.add(new Filter(FilterCreater.FilterType.ADJUSTMENT_WARMTH,  res.getString(R.string.string_adjustment_warmth), R.drawable.selector_warmth, res.getString(R.string.ga_adjustment_warmth)));
        // From tint onward the name string also fills the ga_ position, as in getInstaFilters, so
        // tint, gamma, red, green and blue have no separate ga_ resource.
        subItems.add(new Filter(FilterCreater.FilterType.ADJUSTMENT_TINT,  res.getString(R.string.string_tint), R.drawable.selector_tint, res.getString(R.string.string_tint)));
        subItems.add(new Filter(FilterCreater.FilterType.ADJUSTMENT_GAMMA,  res.getString(R.string.string_gamma), R.drawable.selector_gaama, res.getString(R.string.string_gamma)));
        subItems.add(new Filter(FilterCreater.FilterType.ADJUSTMENT_RED,  res.getString(R.string.string_red), R.drawable.selector_color_red_adjustment, res.getString(R.string.string_red)));
        subItems.add(new Filter(FilterCreater.FilterType.ADJUSTMENT_GREEN,  res.getString(R.string.string_green), R.drawable.selector_color_green_adjustment, res.getString(R.string.string_green)));
        subItems.add(new Filter(FilterCreater.FilterType.ADJUSTMENT_BLUE,  res.getString(R.string.string_blue), R.drawable.selector_color_blue_adjustment, res.getString(R.string.string_blue)));

        filters.setItems(subItems);
        return filters;
    }

    /**
     * Three colormix controls: color 0, blend 1 and angle 2. getColorMixPresets builds a container
     * with the same COLORMIX type and the same strings but different items, so the container alone
     * does not tell the two lists apart.
     */
    public static Filters getColorMixOptions(Context context){
        Resources res = context.getResources();
        Filters filters = new Filters(FilterCreater.FilterType.COLORMIX, res.getString(R.string.string_colormix), res.getString(R.string.ga_colormix));

        ArrayList<Filter> subItems = new ArrayList<Filters.Filter>();

        // COLORMIX_COLOR takes string_brush_color, the same name resource as COLOR in
        // getShadesFilters and BLEND_COLOR in getBlendFilterList.
        subItems.add(new Filter(FilterCreater.FilterType.COLORMIX_COLOR,  res.getString(R.string.string_brush_color), res.getString(R.string.ga_colormix_color)));
        subItems.add(new Filter(FilterCreater.FilterType.COLORMIX_BLEND,  res.getString(R.string.string_colormix_blend), res.getString(R.string.ga_colormix_blend)));
        subItems.add(new Filter(FilterCreater.FilterType.COLORMIX_ANGLE,  res.getString(R.string.string_colormix_angle), res.getString(R.string.ga_colormix_angle)));
        filters.setItems(subItems);
        return filters;
    }

    /**
     * The first two items are typed COLORMIX and COLORMIX_DIVIDER, with the same name and ga_
     * string; the six color presets follow at indexes 2 to 7. Preset k, counted from 0, is at
     * index k + 2, so COLORMIX_LOVE, the third preset, is at 4.
     */
    public static Filters getColorMixPresets(Context context){
        Resources res = context.getResources();
        Filters filters = new Filters(FilterCreater.FilterType.COLORMIX, res.getString(R.string.string_colormix), res.getString(R.string.ga_colormix));

        ArrayList<Filter> subItems = new ArrayList<Filters.Filter>();

        // This first item shares the COLORMIX type with its own container, so indexOfFilterType
        // returns 0 for COLORMIX on this list as a real match.
        subItems.add(new Filter(FilterCreater.FilterType.COLORMIX, res.getString(R.string.string_brush_color), 2131231662, res.getString(R.string.ga_colormix_color)));
        subItems.add(new Filter(FilterCreater.FilterType.COLORMIX_DIVIDER, res.getString(R.string.string_brush_color), 2131231662, res.getString(R.string.ga_colormix_color)));

        // Preset entries use a five-argument Filter form: the type, the name, -1, a packed color
        // and the ga_ string. Color.argb(255, 193, 255, 232) packs alpha 255 with red 193, green
        // 255 and blue 232 into one int; all six presets use alpha 255, so each color is fully
        // opaque.
        subItems.add(new Filter(FilterCreater.FilterType.COLORMIX_VINTAGE,  res.getString(R.string.string_filter_vintage), -1, Color.argb(255, 193, 255, 232), res.getString(R.string.ga_colormix_vintage)));
        subItems.add(new Filter(FilterCreater.FilterType.COLORMIX_RETRO,  res.getString(R.string.string_colormix_retro), -1, Color.argb(255, 224, 106, 78), res.getString(R.string.ga_colormix_retro)));
        subItems.add(new Filter(FilterCreater.FilterType.COLORMIX_LOVE,  res.getString(R.string.string_colormix_love), -1, Color.argb(255, 255, 222, 196), res.getString(R.string.ga_colormix_love)));
        subItems.add(new Filter(FilterCreater.FilterType.COLORMIX_CUTE,  res.getString(R.string.string_colormix_cute), -1, Color.argb(255, 134, 182, 201), res.getString(R.string.ga_colormix_cute)));
        subItems.add(new Filter(FilterCreater.FilterType.COLORMIX_PRETTY,  res.getString(R.string.string_colormix_pretty), -1, Color.argb(255, 227, 115, 140), res.getString(R.string.ga_colormix_pretty)));
        // COLORMIX_GRUNGE reuses string_grunge for its name, the same text as the grunge
        // container; its color is red 21, green 48 and blue 75 at full alpha.
        subItems.add(new Filter(FilterCreater.FilterType.COLORMIX_GRUNGE,  res.getString(R.string.string_grunge), -1, Color.argb(255, 21, 48, 75), res.getString(R.string.ga_colormix_grunge)));

        filters.setItems(subItems);
        return filters;
    }


    /**
     * Four curve channels, RGB, R, G and B at indexes 0 to 3, with no drawable on the container or
     * its items; the order matches getLevelFilters.
     */
    public static Filters getCurveFilters(Context context) {
        Resources res = context.getResources();
        Filters filters = new Filters(FilterCreater.FilterType.CURVE, res.getString(R.string.string_curve), res.getString(R.string.ga_curve));

        ArrayList<Filter> subItems = new ArrayList<Filters.Filter>();

        subItems.add(new Filter(FilterCreater.FilterType.CURVE_RGB,  res.getString(R.string.string_curve_rgb), res.getString(R.string.ga_curve_rgb)));
        subItems.add(new Filter(FilterCreater.FilterType.CURVE_R,  res.getString(R.string.string_curve_r), res.getString(R.string.ga_curve_r)));
        subItems.add(new Filter(FilterCreater.FilterType.CURVE_G,  res.getString(R.string.string_curve_g), res.getString(R.string.ga_curve_g)));
        subItems.add(new Filter(FilterCreater.FilterType.CURVE_B,  res.getString(R.string.string_curve_b), res.getString(R.string.ga_curve_b)));

        filters.setItems(subItems);
        return filters;
    }

    /**
     * Returns the full blend list including BLEND_NORMAL, fourteen entries; it is
     * getBlendFilterList with doCopy false, so both calls give lists with identical positions.
     */
    public static Filters getBlendFilters(Context context) {
        return getBlendFilterList(context, false);
    }

    /**
     * With doCopy false the list holds fourteen entries, BLEND_NORMAL at 0 and BLEND_HUE at 13.
     * With doCopy true BLEND_NORMAL is left out and every other entry moves down one, so
     * BLEND_SCREEN moves from 1 to 0 and the list has thirteen entries.
     */
    public static Filters getBlendFilterList(Context context, boolean doCopy) {
        Resources res = context.getResources();
        Filters filters = new Filters(FilterCreater.FilterType.BLEND, res.getString(R.string.string_blend), res.getString(R.string.ga_blend));

        ArrayList<Filter> subItems = new ArrayList<Filters.Filter>();

        // Only this first entry depends on doCopy. On the doCopy list a lookup for BLEND_NORMAL
        // finds nothing and indexOfFilterType returns 0, which on that list is BLEND_SCREEN.
        if(!doCopy)
            subItems.add(new Filter(FilterCreater.FilterType.BLEND_NORMAL,  res.getString(R.string.string_blend_normal), R.drawable.thumb_blend_normal, res.getString(R.string.ga_blend_normal)));

        subItems.add(new Filter(FilterCreater.FilterType.BLEND_SCREEN,  res.getString(R.string.string_blend_screen), R.drawable.thumb_blend_screen, res.getString(R.string.ga_blend_screen)));
        subItems.add(new Filter(FilterCreater.FilterType.BLEND_MULTIPLY,  res.getString(R.string.string_blend_multiply), R.drawable.thumb_blend_multiply, res.getString(R.string.ga_blend_multiply)));
        subItems.add(new Filter(FilterCreater.FilterType.BLEND_OVERLAY,  res.getString(R.string.string_blend_overlay), R.drawable.thumb_blend_overlay, res.getString(R.string.ga_blend_overlay)));
        subItems.add(new Filter(FilterCreater.FilterType.BLEND_SOFTLIGHT,  res.getString(R.string.string_blend_softlight), R.drawable.thumb_blend_softlight, res.getString(R.string.ga_blend_softlight)));
        subItems.add(new Filter(FilterCreater.FilterType.BLEND_HARDLIGHT,  res.getString(R.string.string_blend_hardlight), R.drawable.thumb_blend_hardlight, res.getString(R.string.ga_blend_hardlight)));
        subItems.add(new Filter(FilterCreater.FilterType.BLEND_DARKEN,  res.getString(R.string.string_blend_darken), R.drawable.thumb_blend_darken, res.getString(R.string.ga_blend_darken)));
        subItems.add(new Filter(FilterCreater.FilterType.BLEND_LIGHTEN,  res.getString(R.string.string_blend_lighten), R.drawable.thumb_blend_lighten, res.getString(R.string.ga_blend_lighten)));
        // Dodge through hue pass thumb_blend_normal, so six entries share the drawable of the
        // normal entry and only their types, names and ga_ strings differ.
        subItems.add(new Filter(FilterCreater.FilterType.BLEND_DODGE,  res.getString(R.string.string_blend_dodge), R.drawable.thumb_blend_normal, res.getString(R.string.ga_blend_dodge)));
        subItems.add(new Filter(FilterCreater.FilterType.BLEND_BURN,  res.getString(R.string.string_blend_burn), R.drawable.thumb_blend_normal, res.getString(R.string.ga_blend_burn)));
        subItems.add(new Filter(FilterCreater.FilterType.BLEND_EXCLUSION,  res.getString(R.string.string_blend_exclusion), R.drawable.thumb_blend_normal, res.getString(R.string.ga_blend_exclusion)));
        subItems.add(new Filter(FilterCreater.FilterType.BLEND_LUMINOSITY,  res.getString(R.string.string_blend_luminosity), R.drawable.thumb_blend_normal, res.getString(R.string.ga_blend_luminosity)));
        subItems.add(new Filter(FilterCreater.FilterType.BLEND_COLOR,  res.getString(R.string.string_brush_color), R.drawable.thumb_blend_normal, res.getString(R.string.ga_blend_color)));
        subItems.add(new Filter(FilterCreater.FilterType.BLEND_HUE,  res.getString(R.string.string_blend_hue), R.drawable.thumb_blend_normal, res.getString(R.string.ga_blend_hue)));

        filters.setItems(subItems);
        return filters;
    }

    /**
     * Eight basic blend modes. Multiply comes before screen here, the reverse of
     * getBlendFilterList, so BLEND_SCREEN is at index 2 here and at 1 there. Positions are not
     * shared between the two lists, though both containers use the BLEND type and the same
     * strings.
     */
    public static Filters getBasicBlendFilters(Context context) {
        Resources res = context.getResources();
        Filters filters = new Filters(FilterCreater.FilterType.BLEND, res.getString(R.string.string_blend), res.getString(R.string.ga_blend));

        ArrayList<Filter> subItems = new ArrayList<Filters.Filter>();

        subItems.add(new Filter(FilterCreater.FilterType.BLEND_NORMAL,  res.getString(R.string.string_blend_normal), R.drawable.thumb_blend_normal, res.getString(R.string.ga_blend_normal)));
        subItems.add(new Filter(FilterCreater.FilterType.BLEND_MULTIPLY,  res.getString(R.string.string_blend_multiply), R.drawable.thumb_blend_multiply, res.getString(R.string.ga_blend_multiply)));
        subItems.add(new Filter(FilterCreater.FilterType.BLEND_SCREEN,  res.getString(R.string.string_blend_screen), R.drawable.thumb_blend_screen, res.getString(R.string.ga_blend_screen)));
        subItems.add(new Filter(FilterCreater.FilterType.BLEND_OVERLAY,  res.getString(R.string.string_blend_overlay), R.drawable.thumb_blend_overlay, res.getString(R.string.ga_blend_overlay)));
        subItems.add(new Filter(FilterCreater.FilterType.BLEND_SOFTLIGHT,  res.getString(R.string.string_blend_softlight), R.drawable.thumb_blend_softlight, res.getString(R.string.ga_blend_softlight)));
        subItems.add(new Filter(FilterCreater.FilterType.BLEND_HARDLIGHT,  res.getString(R.string.string_blend_hardlight), R.drawable.thumb_blend_hardlight, res.getString(R.string.ga_blend_hardlight)));
        subItems.add(new Filter(FilterCreater.FilterType.BLEND_DARKEN,  res.getString(R.string.string_blend_darken), R.drawable.thumb_blend_darken, res.getString(R.string.ga_blend_darken)));
        subItems.add(new Filter(FilterCreater.FilterType.BLEND_LIGHTEN,  res.getString(R.string.string_blend_lighten), R.drawable.thumb_blend_lighten, res.getString(R.string.ga_blend_lighten)));

        filters.setItems(subItems);
        return filters;
    }

    /**
     * Three color balance ranges: shadow at 0, midtone at 1 and highlight at 2, with no drawables.
     * The container is named with string_protools_balance and ga_protools_balance.
     */
    public static Filters getColorBalanceFilters(Context context) {
        Resources res = context.getResources();
        Filters filters = new Filters(FilterCreater.FilterType.COLOR_BALANCE, res.getString(R.string.string_protools_balance), res.getString(R.string.ga_protools_balance));

        ArrayList<Filter> subItems = new ArrayList<Filters.Filter>();

        subItems.add(new Filter(FilterCreater.FilterType.COLOR_BALANCE_SHADOW,  res.getString(R.string.string_color_balance_shadow), res.getString(R.string.ga_color_balance_shadow)));
        subItems.add(new Filter(FilterCreater.FilterType.COLOR_BALANCE_MIDTONE,  res.getString(R.string.string_color_balance_midtone), res.getString(R.string.ga_color_balance_midtone)));
        subItems.add(new Filter(FilterCreater.FilterType.COLOR_BALANCE_HIGHLIGHT,  res.getString(R.string.string_color_balance_highlight), res.getString(R.string.ga_color_balance_highlight)));

        filters.setItems(subItems);
        return filters;
    }

    /**
     * Fourteen colormix blend modes. The container uses the BLEND type and the strings of
     * getBlendFilterList, but the items are COLORMIX_BLEND_ types, so a lookup for any BLEND_ type
     * finds nothing here and returns 0.
     */
    public static Filters getColorMixBlendFilters(Context context) {
        Resources res = context.getResources();
        Filters filters = new Filters(FilterCreater.FilterType.BLEND, res.getString(R.string.string_blend), res.getString(R.string.ga_blend));

        ArrayList<Filter> subItems = new ArrayList<Filters.Filter>();

        // COLORMIX_BLEND_OVERLAY, not NORMAL, is at index 0, so an unmatched lookup lands on
        // overlay. NORMAL is at 1, MULTIPLY at 2 and SCREEN at 3, and softlight through hue follow
        // at 4 to 13 in the same relative order as getBlendFilterList.
        subItems.add(new Filter(FilterCreater.FilterType.COLORMIX_BLEND_OVERLAY,  res.getString(R.string.string_blend_overlay), res.getString(R.string.ga_blend_overlay)));
        subItems.add(new Filter(FilterCreater.FilterType.COLORMIX_BLEND_NORMAL,  res.getString(R.string.string_blend_normal), res.getString(R.string.ga_blend_normal)));
        subItems.add(new Filter(FilterCreater.FilterType.COLORMIX_BLEND_MULTIPLY,  res.getString(R.string.string_blend_multiply), res.getString(R.string.ga_blend_multiply)));
        subItems.add(new Filter(FilterCreater.FilterType.COLORMIX_BLEND_SCREEN,  res.getString(R.string.string_blend_screen), res.getString(R.string.ga_blend_screen)));

        subItems.add(new Filter(FilterCreater.FilterType.COLORMIX_BLEND_SOFTLIGHT,  res.getString(R.string.string_blend_softlight), res.getString(R.string.ga_blend_softlight)));
        subItems.add(new Filter(FilterCreater.FilterType.COLORMIX_BLEND_HARDLIGHT,  res.getString(R.string.string_blend_hardlight), res.getString(R.string.ga_blend_hardlight)));
        subItems.add(new Filter(FilterCreater.FilterType.COLORMIX_BLEND_DARKEN,  res.getString(R.string.string_blend_darken), res.getString(R.string.ga_blend_darken)));
        subItems.add(new Filter(FilterCreater.FilterType.COLORMIX_BLEND_LIGHTEN,  res.getString(R.string.string_blend_lighten), res.getString(R.string.ga_blend_lighten)));

        subItems.add(new Filter(FilterCreater.FilterType.COLORMIX_BLEND_DODGE,  res.getString(R.string.string_blend_dodge), res.getString(R.string.ga_blend_dodge)));
        subItems.add(new Filter(FilterCreater.FilterType.COLORMIX_BLEND_BURN,  res.getString(R.string.string_blend_burn), res.getString(R.string.ga_blend_burn)));
        subItems.add(new Filter(FilterCreater.FilterType.COLORMIX_BLEND_EXCLUSION,  res.getString(R.string.string_blend_exclusion), res.getString(R.string.ga_blend_exclusion)));
        subItems.add(new Filter(FilterCreater.FilterType.COLORMIX_BLEND_LUMINOSITY,  res.getString(R.string.string_blend_luminosity), res.getString(R.string.ga_blend_luminosity)));

        subItems.add(new Filter(FilterCreater.FilterType.COLORMIX_BLEND_COLOR,  res.getString(R.string.string_brush_color), res.getString(R.string.ga_blend_color)));
        subItems.add(new Filter(FilterCreater.FilterType.COLORMIX_BLEND_HUE,  res.getString(R.string.string_blend_hue), res.getString(R.string.ga_blend_hue)));

        filters.setItems(subItems);
        return filters;
    }

    /**
     * Eight text tools at fixed positions: style 0, color 1, gradient 2, shape 3, font 4, shadow
     * 5, font spacing 6 and line spacing 7. The container is typed SHAPE but named
     * string_tools_text, so its type matches the shape lists while its strings match
     * getTextFilters.
     */
    public static Filters getTextToolFilters(Context context) {
        Resources res = context.getResources();
        Filters filters = new Filters(FilterCreater.FilterType.SHAPE, res.getString(R.string.string_tools_text), res.getString(R.string.ga_tools_text));

        ArrayList<Filter> subItems = new ArrayList<Filters.Filter>();
        // TEXT_STYLE and TEXT_FONT_COLOR both take ga_color, and the entries share
        // ic_symmetric_refine_default or ic_pinch_reshape_default, so neither the drawable nor the
        // ga_ string identifies an entry; the type does.
        subItems.add(new Filters.Filter(FilterCreater.FilterType.TEXT_STYLE,  res.getString(R.string.string_style), R.drawable.ic_symmetric_refine_default, res.getString(R.string.ga_color)));
        subItems.add(new Filters.Filter(FilterCreater.FilterType.TEXT_FONT_COLOR,  res.getString(R.string.string_brush_color), R.drawable.ic_symmetric_refine_default, res.getString(R.string.ga_color)));
        subItems.add(new Filters.Filter(FilterCreater.FilterType.TEXT_GRADIENT,  res.getString(R.string.string_gradient), R.drawable.ic_pinch_reshape_default, res.getString(R.string.ga_gradient)));
        subItems.add(new Filters.Filter(FilterCreater.FilterType.TEXT_SHAPE,  res.getString(R.string.string_shape), R.drawable.ic_pinch_reshape_default, res.getString(R.string.ga_doodle_shape)));
        // Font, font spacing and line spacing all take ga_tools_text, the container's own ga_
        // string, so the ga_ string alone does not tell these three apart.
        subItems.add(new Filters.Filter(FilterCreater.FilterType.TEXT_FONT,  res.getString(R.string.string_font), R.drawable.ic_symmetric_refine_default, res.getString(R.string.ga_tools_text)));
        subItems.add(new Filters.Filter(FilterCreater.FilterType.TEXT_SHADOW,  res.getString(R.string.string_shadow), R.drawable.ic_symmetric_refine_default, res.getString(R.string.ga_shadow)));
        subItems.add(new Filters.Filter(FilterCreater.FilterType.TEXT_FONT_SPACING,  res.getString(R.string.string_font_spacing), R.drawable.ic_symmetric_refine_default, res.getString(R.string.ga_tools_text)));
        subItems.add(new Filters.Filter(FilterCreater.FilterType.TEXT_LINE_SPACING,  res.getString(R.string.string_line_spacing), R.drawable.ic_symmetric_refine_default, res.getString(R.string.ga_tools_text)));

        filters.setItems(subItems);
        return filters;
    }

    /**
     * Six text actions: add 0, color 1, font 2, opacity 3, stroke 4 and shadow 5, each with its
     * own drawable. The container is typed TEXT but has the same strings as getTextToolFilters.
     */
    public static Filters getTextFilters(Context context) {
        Resources res = context.getResources();
        Filters filters = new Filters(FilterCreater.FilterType.TEXT, res.getString(R.string.string_tools_text), res.getString(R.string.ga_tools_text));

        ArrayList<Filter> subItems = new ArrayList<Filters.Filter>();
        subItems.add(new Filters.Filter(FilterCreater.FilterType.ADD_TEXT,   res.getString(R.string.string_add), R.drawable.ic_action_add, res.getString(R.string.ga_add)));
        subItems.add(new Filters.Filter(FilterCreater.FilterType.COLOR,   res.getString(R.string.string_brush_color), 2131231662, res.getString(R.string.ga_color)));
        subItems.add(new Filters.Filter(FilterCreater.FilterType.FONT,   res.getString(R.string.string_font), R.drawable.ic_font, res.getString(R.string.ga_font)));
        subItems.add(new Filters.Filter(FilterCreater.FilterType.TRANPARENCY,   res.getString(R.string.string_opacity), R.drawable.ic_action_transparent, res.getString(R.string.ga_opacity)));
        subItems.add(new Filters.Filter(FilterCreater.FilterType.STROKE,   "", R.drawable.ic_text_stroke, res.getString(R.string.ga_stroke)));
        subItems.add(new Filters.Filter(FilterCreater.FilterType.SHADOW,   res.getString(R.string.string_shadow), R.drawable.ic_text_shadow, res.getString(R.string.ga_shadow)));

        filters.setItems(subItems);
        return filters;
    }

    /**
     * Four collage options: layout 0, aspect 1, color 2 and border 3. Layout and aspect share
     * ic_bg_color and color and border share ic_bg_image, so the drawable does not tell the
     * entries apart.
     */
    public static Filters getCollageOptionFilters(Context context) {
        Resources res = context.getResources();
        Filters filters = new Filters(FilterCreater.FilterType.COLLAGE, res.getString(R.string.string_collage_options), res.getString(R.string.ga_collage_options));

        ArrayList<Filter> subItems = new ArrayList<Filters.Filter>();
        subItems.add(new Filters.Filter(FilterCreater.FilterType.COLLAGE_LAYOUT, res.getString(R.string.string_collage_options_layout), R.drawable.ic_bg_color, res.getString(R.string.ga_collage_options_layout)));
        subItems.add(new Filters.Filter(FilterCreater.FilterType.COLLAGE_ASPECT, res.getString(R.string.string_collage_options_aspect), R.drawable.ic_bg_color, res.getString(R.string.ga_collage_options_aspect)));
        subItems.add(new Filters.Filter(FilterCreater.FilterType.COLLAGE_COLOR, res.getString(R.string.string_brush_color), R.drawable.ic_bg_image, res.getString(R.string.ga_collage_options_color)));
        subItems.add(new Filters.Filter(FilterCreater.FilterType.COLLAGE_BORDER, res.getString(R.string.string_collage_options_border), R.drawable.ic_bg_image, res.getString(R.string.ga_collage_options_border)));

        filters.setItems(subItems);
        return filters;
    }

    /**
     * Ten layouts with selector_ic_collage_style_1 to selector_ic_collage_style_10 in order, so
     * the entry at index i uses style i + 1; COLLAGE_FOUR_EQUAL, for example, is at index 4 with
     * style_5.
     */
    public static Filters getCollageLayoutFilters(Context context) {
        Resources res = context.getResources();
        Filters filters = new Filters(FilterCreater.FilterType.COLLAGE_LAYOUT_OPTIONS, res.getString(R.string.string_collage), res.getString(R.string.ga_collage));

        ArrayList<Filter> subItems = new ArrayList<Filters.Filter>();
        subItems.add(new Filters.Filter(FilterCreater.FilterType.COLLAGE_TWO, res.getString(R.string.string_collage_two), R.drawable.selector_ic_collage_style_1, res.getString(R.string.ga_collage_two)));
        subItems.add(new Filters.Filter(FilterCreater.FilterType.COLLAGE_THREE_ONE_2_TWO, res.getString(R.string.string_collage_three_one_2_two), R.drawable.selector_ic_collage_style_2, res.getString(R.string.ga_collage_three_one_2_two)));
        subItems.add(new Filters.Filter(FilterCreater.FilterType.COLLAGE_THREE_VERTICAL, res.getString(R.string.string_collage_three_vertical), R.drawable.selector_ic_collage_style_3, res.getString(R.string.ga_collage_three_vertical)));
        subItems.add(new Filters.Filter(FilterCreater.FilterType.COLLAGE_FOUR_ONE_2_THREE, res.getString(R.string.string_collage_four_one_2_three), R.drawable.selector_ic_collage_style_4, res.getString(R.string.ga_collage_four_one_2_three)));
        subItems.add(new Filters.Filter(FilterCreater.FilterType.COLLAGE_FOUR_EQUAL, res.getString(R.string.string_collage_four_equal), R.drawable.selector_ic_collage_style_5, res.getString(R.string.ga_collage_four_equal)));
        subItems.add(new Filters.Filter(FilterCreater.FilterType.COLLAGE_FIVE_ONE_2_FOUR, res.getString(R.string.string_collage_five_one_2_four), R.drawable.selector_ic_collage_style_6, res.getString(R.string.ga_collage_five_one_2_four)));
        subItems.add(new Filters.Filter(FilterCreater.FilterType.COLLAGE_FIVE_TWO_2_THREE, res.getString(R.string.string_collage_five_two_2_three), R.drawable.selector_ic_collage_style_7, res.getString(R.string.ga_collage_five_two_2_three)));
        subItems.add(new Filters.Filter(FilterCreater.FilterType.COLLAGE_SIX, res.getString(R.string.string_collage_six), R.drawable.selector_ic_collage_style_8, res.getString(R.string.ga_collage_six)));
        subItems.add(new Filters.Filter(FilterCreater.FilterType.COLLAGE_SIX_ONE_2_FIVE, res.getString(R.string.string_collage_six_one_2_five), R.drawable.selector_ic_collage_style_9, res.getString(R.string.ga_collage_six_one_2_five)));
        subItems.add(new Filters.Filter(FilterCreater.FilterType.COLLAGE_FIVE_ONE_THREE_ONE, res.getString(R.string.string_collage_five_one_three_one), R.drawable.selector_ic_collage_style_10, res.getString(R.string.ga_collage_five_one_three_one)));

        filters.setItems(subItems);
        return filters;
    }

    /**
     * Seven aspect choices from COLLAGE_1_1 at 0 to COLLAGE_FB at 6, all with selector_filter, so
     * only the type, the name and the ga_ string differ between entries.
     */
    public static Filters getCollageAspectFilters(Context context) {
        Resources res = context.getResources();
        Filters filters = new Filters(FilterCreater.FilterType.COLLAGE_ASPECT_OPTIONS, res.getString(R.string.string_collage_aspect), res.getString(R.string.ga_collage_aspect));

        ArrayList<Filter> subItems = new ArrayList<Filters.Filter>();
        subItems.add(new Filters.Filter(FilterCreater.FilterType.COLLAGE_1_1, res.getString(R.string.string_collage_aspect_1_1), R.drawable.selector_filter, res.getString(R.string.ga_collage_aspect_1_1)));
        subItems.add(new Filters.Filter(FilterCreater.FilterType.COLLAGE_5_4, res.getString(R.string.string_collage_aspect_5_4), R.drawable.selector_filter, res.getString(R.string.ga_collage_aspect_5_4)));
        subItems.add(new Filters.Filter(FilterCreater.FilterType.COLLAGE_4_3, res.getString(R.string.string_collage_aspect_4_3), R.drawable.selector_filter, res.getString(R.string.ga_collage_aspect_4_3)));
        subItems.add(new Filters.Filter(FilterCreater.FilterType.COLLAGE_3_2, res.getString(R.string.string_collage_aspect_3_2), R.drawable.selector_filter, res.getString(R.string.ga_collage_aspect_3_2)));
        subItems.add(new Filters.Filter(FilterCreater.FilterType.COLLAGE_7_4, res.getString(R.string.string_collage_aspect_7_4), R.drawable.selector_filter, res.getString(R.string.ga_collage_aspect_7_4)));
        subItems.add(new Filters.Filter(FilterCreater.FilterType.COLLAGE_16_9, res.getString(R.string.string_collage_aspect_16_9), R.drawable.selector_filter, res.getString(R.string.ga_collage_aspect_16_9)));
        subItems.add(new Filters.Filter(FilterCreater.FilterType.COLLAGE_FB, res.getString(R.string.string_collage_aspect_FB), R.drawable.selector_filter, res.getString(R.string.ga_collage_aspect_fb)));

        filters.setItems(subItems);
        return filters;
    }

    /**
     * Four shape color styles: standard 0, neon 1, linear 2 and radial 3. Standard is named with
     * string_solid and uses ga_color, while the other three have their own ga_ strings.
     */
    public static Filters getShapeColorFilters(Context context) {
        Resources res = context.getResources();
        Filters filters = new Filters(FilterCreater.FilterType.SHAPE, res.getString(R.string.string_shape), res.getString(R.string.ga_doodle_shape));

        ArrayList<Filter> subItems = new ArrayList<Filters.Filter>();

        subItems.add(new Filters.Filter(FilterCreater.FilterType.SHAPE_COLOR_STANDARD,  res.getString(R.string.string_solid), R.drawable.ic_symmetric_refine_default, res.getString(R.string.ga_color)));
        subItems.add(new Filters.Filter(FilterCreater.FilterType.SHAPE_COLOR_NEON,  res.getString(R.string.string_neon), R.drawable.ic_symmetric_refine_default, res.getString(R.string.ga_neon)));
        subItems.add(new Filters.Filter(FilterCreater.FilterType.SHAPE_COLOR_LINEAR,  res.getString(R.string.string_linear), R.drawable.ic_pinch_reshape_default, res.getString(R.string.ga_linear)));
        subItems.add(new Filters.Filter(FilterCreater.FilterType.SHAPE_COLOR_RADIAL,  res.getString(R.string.string_radial), R.drawable.ic_pinch_reshape_default, res.getString(R.string.ga_radial)));

        filters.setItems(subItems);
        return filters;
    }

    // The flag leaves out one banner and the decal shapes.
    public static InstaModes getBackgroundShapeModes(Context context, boolean skipExtras) {
        // The full list has 56 modes: 1 none entry, 21 solid, 8 banner, 3 bubble, 11 outline, 4
        // decal and 8 stamp entries. With skipExtras true it has 51, because one banner and the
        // four decals are left out. Every mode after the first skipped banner moves down by one
        // position, and every stamp moves down by five. Any index kept from one variant is wrong
        // in the other. Except for the first entry, every mode is typed only as BG_STYLE_FILL or
        // BG_STYLE_STROKE. The type therefore does not identify a mode: a search by type would
        // stop at the first fill or stroke entry. Only position and drawable tell the entries
        // apart. The container type is LayerEnums.FilterType.SHAPE, not the
        // FilterCreater.FilterType.SHAPE used by getShapeModes.
        Resources res = context.getResources();
        InstaModes modes = new InstaModes(LayerEnums.FilterType.SHAPE, res.getString(R.string.string_shape), res.getString(R.string.ga_doodle_shape));

        ArrayList<InstaModes.InstaMode> subItems = new ArrayList<InstaModes.InstaMode>();

        // The none entry is the only one keyed by LayerEnums.BgStyleType, and it sits at index 0
        // in both variants. It passes string_none in the fourth slot, where every later entry
        // passes an empty string.
        InstaModes.InstaMode.VectorType solid = InstaModes.InstaMode.VectorType.Solid;
        subItems.add(new InstaModes.InstaMode(LayerEnums.BgStyleType.BG_STYLE_NONE, res.getString(R.string.string_none), R.drawable.ic_svg_none, res.getString(R.string.string_none), solid));

        LayerEnums.BgFILLType fill = LayerEnums.BgFILLType.BG_STYLE_FILL;
        // FIT_TYPE is chosen per entry and does not follow the fit or not_fit part of the drawable
        // names; svg_banner_not_fit_f_065, for example, is passed fit. Code that needs the fit
        // kind should read it from the mode, not from the resource name.
        InstaModes.InstaMode.FIT_TYPE fit = InstaModes.InstaMode.FIT_TYPE.FIT;
        InstaModes.InstaMode.FIT_TYPE notFit = InstaModes.InstaMode.FIT_TYPE.NOT_FIT;
        // Solid fills occupy indexes 1 to 21 in both variants, since no solid entry depends on
        // skipExtras. Names repeat: string_doodle_circle labels ten of the 21, string_hexagon
        // five, and rectangle and octagon three each, so the name does not identify a mode either.
        subItems.add(new InstaModes.InstaMode(fill, res.getString(R.string.string_doodle_rectangle), R.drawable.ic_svg_solid_001, "", solid, fit));
        subItems.add(new InstaModes.InstaMode(fill, res.getString(R.string.string_doodle_circle), R.drawable.svg_solid_002, "", solid, fit));
        subItems.add(new InstaModes.InstaMode(fill, res.getString(R.string.string_hexagon), R.drawable.svg_solid_003, "", solid, notFit));
        subItems.add(new InstaModes.InstaMode(fill, res.getString(R.string.string_octagon), R.drawable.svg_solid_004, "", solid, notFit));
        subItems.add(new InstaModes.InstaMode(fill, res.getString(R.string.string_doodle_circle), R.drawable.svg_solid_005, "", solid, fit));
        subItems.add(new InstaModes.InstaMode(fill, res.getString(R.string.string_doodle_circle), R.drawable.svg_solid_006, "", solid, fit));
        subItems.add(new InstaModes.InstaMode(fill, res.getString(R.string.string_doodle_circle), R.drawable.svg_solid_007, "", solid, notFit));
        subItems.add(new InstaModes.InstaMode(fill, res.getString(R.string.string_hexagon), R.drawable.svg_solid_008, "", solid, notFit));
        subItems.add(new InstaModes.InstaMode(fill, res.getString(R.string.string_doodle_rectangle), R.drawable.svg_solid_009, "", solid, notFit));
        subItems.add(new InstaModes.InstaMode(fill, res.getString(R.string.string_doodle_circle), R.drawable.svg_solid_010, "", solid, notFit));
        subItems.add(new InstaModes.InstaMode(fill, res.getString(R.string.string_hexagon), R.drawable.svg_solid_011, "", solid, fit));
        subItems.add(new InstaModes.InstaMode(fill, res.getString(R.string.string_octagon), R.drawable.svg_solid_012, "", solid, notFit));
        subItems.add(new InstaModes.InstaMode(fill, res.getString(R.string.string_doodle_circle), R.drawable.svg_solid_013, "", solid, notFit));
        subItems.add(new InstaModes.InstaMode(fill, res.getString(R.string.string_doodle_circle), R.drawable.svg_solid_014, "", solid, notFit));
        subItems.add(new InstaModes.InstaMode(fill, res.getString(R.string.string_doodle_circle), R.drawable.svg_solid_015, "", solid, notFit));
        subItems.add(new InstaModes.InstaMode(fill, res.getString(R.string.string_hexagon), R.drawable.svg_solid_017, "", solid, notFit));
        subItems.add(new InstaModes.InstaMode(fill, res.getString(R.string.string_doodle_rectangle), R.drawable.svg_solid_018, "", solid, notFit));
        subItems.add(new InstaModes.InstaMode(fill, res.getString(R.string.string_doodle_circle), R.drawable.svg_solid_019, "", solid, notFit));
        subItems.add(new InstaModes.InstaMode(fill, res.getString(R.string.string_hexagon), R.drawable.svg_solid_020, "", solid, notFit));
        subItems.add(new InstaModes.InstaMode(fill, res.getString(R.string.string_octagon), R.drawable.svg_solid_021, "", solid, notFit));
        subItems.add(new InstaModes.InstaMode(fill, res.getString(R.string.string_doodle_circle), R.drawable.svg_solid_022, "", solid, notFit));

        InstaModes.InstaMode.VectorType banners = InstaModes.InstaMode.VectorType.Banners;
        // Banners start at index 22. In the full list they run from 22 to 29; with skipExtras the
        // f_063 entry is left out, f_064 moves from 26 to 25, and the banners end at 28.
        subItems.add(new InstaModes.InstaMode(fill, res.getString(R.string.string_doodle_rectangle), R.drawable.svg_banner_fit_f_060, "", banners, notFit));
        subItems.add(new InstaModes.InstaMode(fill, res.getString(R.string.string_doodle_circle), R.drawable.svg_banner_fit_f_061, "", banners, notFit));
        subItems.add(new InstaModes.InstaMode(fill, res.getString(R.string.string_hexagon), R.drawable.svg_banner_fit_f_062, "", banners, notFit));
        if (!skipExtras) {
            subItems.add(new InstaModes.InstaMode(fill, res.getString(R.string.string_octagon), R.drawable.svg_banner_fit_f_063, "", banners, notFit));
        }
        subItems.add(new InstaModes.InstaMode(fill, res.getString(R.string.string_doodle_circle), R.drawable.svg_banner_fit_f_064, "", banners, notFit));
        subItems.add(new InstaModes.InstaMode(fill, res.getString(R.string.string_doodle_circle), R.drawable.svg_banner_not_fit_f_065, "", banners, fit));
        subItems.add(new InstaModes.InstaMode(fill, res.getString(R.string.string_doodle_circle), R.drawable.svg_banner_not_fit_f_066, "", banners, fit));
        subItems.add(new InstaModes.InstaMode(fill, res.getString(R.string.string_hexagon), R.drawable.svg_banner_not_fit_f_067, "", banners, fit));

        InstaModes.InstaMode.VectorType bubble = InstaModes.InstaMode.VectorType.Bubble;
        // Bubbles follow the banners: 30 to 32 in the full list, 29 to 31 with skipExtras, all
        // fill with notFit.
        subItems.add(new InstaModes.InstaMode(fill, res.getString(R.string.string_hexagon), R.drawable.svg_bubble_fit_f_051, "", bubble, notFit));
        subItems.add(new InstaModes.InstaMode(fill, res.getString(R.string.string_octagon), R.drawable.svg_bubble_fit_f_052, "", bubble, notFit));
        subItems.add(new InstaModes.InstaMode(fill, res.getString(R.string.string_doodle_circle), R.drawable.svg_bubble_fit_f_053, "", bubble, notFit));

        LayerEnums.BgFILLType stroke = LayerEnums.BgFILLType.BG_STYLE_STROKE;
        InstaModes.InstaMode.VectorType outline = InstaModes.InstaMode.VectorType.Outline;
        // Outlines are the first stroke entries: 33 to 43 in the full list, 32 to 42 with
        // skipExtras. Their order follows the arguments, not the drawable numbers: 201, 208, 202,
        // 204 and so on.
        subItems.add(new InstaModes.InstaMode(stroke, res.getString(R.string.string_doodle_circle), R.drawable.svg_outline_not_fit_201, "", outline, fit));
        subItems.add(new InstaModes.InstaMode(stroke, res.getString(R.string.string_octagon), R.drawable.svg_outline_fit_208, "", outline, notFit));
        subItems.add(new InstaModes.InstaMode(stroke, res.getString(R.string.string_doodle_rectangle), R.drawable.svg_outline_fit_202, "", outline, notFit));
        subItems.add(new InstaModes.InstaMode(stroke, res.getString(R.string.string_doodle_circle), R.drawable.svg_outline_fit_204, "", outline, notFit));
        subItems.add(new InstaModes.InstaMode(stroke, res.getString(R.string.string_hexagon), R.drawable.svg_outline_fit_207, "", outline, notFit));
        subItems.add(new InstaModes.InstaMode(stroke, res.getString(R.string.string_doodle_circle), R.drawable.svg_outline_fit_209, "", outline, notFit));
        subItems.add(new InstaModes.InstaMode(stroke, res.getString(R.string.string_doodle_circle), R.drawable.svg_outline_fit_210, "", outline, notFit));
        subItems.add(new InstaModes.InstaMode(stroke, res.getString(R.string.string_hexagon), R.drawable.svg_outline_not_fit_203, "", outline, fit));
        subItems.add(new InstaModes.InstaMode(stroke, res.getString(R.string.string_doodle_circle), R.drawable.svg_outline_not_fit_205, "", outline, fit));
        subItems.add(new InstaModes.InstaMode(stroke, res.getString(R.string.string_hexagon), R.drawable.svg_outline_not_fit_206, "", outline, fit));
        subItems.add(new InstaModes.InstaMode(stroke, res.getString(R.string.string_doodle_circle), R.drawable.svg_outline_not_fit_2011, "", outline, fit));
        // The four decal entries fill indexes 44 to 47 and exist only in the full list. Two are
        // stroke and two are fill, yet all four carry the Outline vector type.
        if (!skipExtras) {
            subItems.add(new InstaModes.InstaMode(stroke, res.getString(R.string.string_doodle_circle), R.drawable.svg_decals_not_fit_073, "", outline, fit));
            subItems.add(new InstaModes.InstaMode(stroke, res.getString(R.string.string_doodle_circle), R.drawable.svg_decals_not_fit_080, "", outline, fit));
            subItems.add(new InstaModes.InstaMode(fill, res.getString(R.string.string_doodle_circle), R.drawable.svg_decals_tb_f_081, "", outline, fit));
            subItems.add(new InstaModes.InstaMode(fill, res.getString(R.string.string_hexagon), R.drawable.svg_decals_tb_f_082, "", outline, fit));
        }

        InstaModes.InstaMode.VectorType stamps = InstaModes.InstaMode.VectorType.Stamps;
        // Stamps close the list: 48 to 55 in the full list, 43 to 50 with skipExtras.
        // svg_stamp_fit_f_043, the first stamp, is therefore at 48 or 43 depending on the flag.
        subItems.add(new InstaModes.InstaMode(fill, res.getString(R.string.string_doodle_circle), R.drawable.svg_stamp_fit_f_043, "", stamps, notFit));
        subItems.add(new InstaModes.InstaMode(fill, res.getString(R.string.string_hexagon), R.drawable.svg_stamp_fit_f_044, "", stamps, notFit));
        subItems.add(new InstaModes.InstaMode(fill, res.getString(R.string.string_octagon), R.drawable.svg_stamp_fit_f_046, "", stamps, notFit));
        subItems.add(new InstaModes.InstaMode(fill, res.getString(R.string.string_doodle_circle), R.drawable.svg_stamp_fit_f_047, "", stamps, notFit));
        subItems.add(new InstaModes.InstaMode(fill, res.getString(R.string.string_doodle_circle), R.drawable.svg_stamp_fit_f_048, "", stamps, notFit));
        subItems.add(new InstaModes.InstaMode(fill, res.getString(R.string.string_doodle_circle), R.drawable.svg_stamp_fit_f_049, "", stamps, notFit));
        subItems.add(new InstaModes.InstaMode(fill, res.getString(R.string.string_hexagon), R.drawable.svg_stamp_fit_f_050, "", stamps, notFit));
        // The last stamp is the only stroke entry in the stamp group; the other seven are fill.
        subItems.add(new InstaModes.InstaMode(stroke, res.getString(R.string.string_doodle_rectangle), R.drawable.svg_stamp_fit_045, "", stamps, notFit));

        modes.setModes(subItems);
        return modes;
    }

    /**
     * Finds the mode for a shape style by building the whole list from getShapeModes and scanning
     * it in order, returning the first match. Because the list is rebuilt on each call, one lookup
     * creates 178 InstaMode objects and makes over 350 getString calls; a caller looking up many
     * styles can call getShapeModes once and search that result itself.
     */
    public static InstaModes.InstaMode getShapeMode(Context context, LayerEnums.ShapeStyleType styleType) {
        for (InstaModes.InstaMode mode : getShapeModes(context).getModes()) {
            // equals is called on styleType, so styleType must not be null: the list is never
            // empty, so a null argument always throws. A mode whose getMode returns a value of
            // another enum never matches.
            if (styleType.equals(mode.getMode())) {
                return mode;
            }
        }
        // No mode matched, so the caller receives null and has to check for it before using the
        // result.
        return null;
    }

    /**
     * Builds 178 shape modes: the custom line and spline entries at 0 and 1, then SHAPE_STYLE_001
     * to SHAPE_STYLE_176 at indexes 2 to 177, so SHAPE_STYLE_n sits at index n + 1.
     * SHAPE_STYLE_030, for example, is at 31.
     */
    public static InstaModes getShapeModes(Context context) {
        Resources res = context.getResources();
        // The container type here is FilterCreater.FilterType.SHAPE with string_shape and
        // ga_doodle_shape, the same as getShapeColorFilters and getShapeCustomFilters, but this
        // method returns InstaModes rather than Filters.
        InstaModes filters = new InstaModes(FilterCreater.FilterType.SHAPE, res.getString(R.string.string_shape), res.getString(R.string.ga_doodle_shape));

        ArrayList<InstaModes.InstaMode> subItems = new ArrayList<InstaModes.InstaMode>();

        // The two custom entries are the only ones with their own name and ga_ strings; every
        // numbered style shares string_shape and ga_doodle_shape, so only the mode value and the
        // drawable tell those apart.
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_CUSTOM_LINE,  res.getString(R.string.string_line), R.drawable.ic_custom_line, res.getString(R.string.ga_line), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_CUSTOM_SPLINE,  res.getString(R.string.string_curve), R.drawable.ic_spline, res.getString(R.string.ga_curve), true));

        // The last constructor argument is false for SHAPE_STYLE_001 to SHAPE_STYLE_064, 64
        // entries, and true for the two custom entries and for SHAPE_STYLE_065 to SHAPE_STYLE_176,
        // so 114 modes pass true.
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_001,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_001, res.getString(R.string.ga_doodle_shape), false));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_002,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_002, res.getString(R.string.ga_doodle_shape), false));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_003,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_003, res.getString(R.string.ga_doodle_shape), false));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_004,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_004, res.getString(R.string.ga_doodle_shape), false));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_005,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_005, res.getString(R.string.ga_doodle_shape), false));

        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_006,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_006, res.getString(R.string.ga_doodle_shape), false));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_007,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_007, res.getString(R.string.ga_doodle_shape), false));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_008,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_008, res.getString(R.string.ga_doodle_shape), false));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_009,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_009, res.getString(R.string.ga_doodle_shape), false));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_010,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_010, res.getString(R.string.ga_doodle_shape), false));

        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_011,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_011, res.getString(R.string.ga_doodle_shape), false));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_012,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_012, res.getString(R.string.ga_doodle_shape), false));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_013,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_013, res.getString(R.string.ga_doodle_shape), false));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_014,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_014, res.getString(R.string.ga_doodle_shape), false));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_015,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_015, res.getString(R.string.ga_doodle_shape), false));

        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_016,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_016, res.getString(R.string.ga_doodle_shape), false));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_017,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_017, res.getString(R.string.ga_doodle_shape), false));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_018,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_018, res.getString(R.string.ga_doodle_shape), false));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_019,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_019, res.getString(R.string.ga_doodle_shape), false));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_020,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_020, res.getString(R.string.ga_doodle_shape), false));


        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_021,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_021, res.getString(R.string.ga_doodle_shape), false));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_022,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_022, res.getString(R.string.ga_doodle_shape), false));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_023,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_023, res.getString(R.string.ga_doodle_shape), false));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_024,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_024, res.getString(R.string.ga_doodle_shape), false));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_025,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_025, res.getString(R.string.ga_doodle_shape), false));

        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_026,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_026, res.getString(R.string.ga_doodle_shape), false));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_027,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_027, res.getString(R.string.ga_doodle_shape), false));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_028,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_028, res.getString(R.string.ga_doodle_shape), false));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_029,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_029, res.getString(R.string.ga_doodle_shape), false));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_030,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_030, res.getString(R.string.ga_doodle_shape), false));

        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_031,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_031, res.getString(R.string.ga_doodle_shape), false));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_032,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_032, res.getString(R.string.ga_doodle_shape), false));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_033,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_033, res.getString(R.string.ga_doodle_shape), false));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_034,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_034, res.getString(R.string.ga_doodle_shape), false));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_035,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_035, res.getString(R.string.ga_doodle_shape), false));

        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_036,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_036, res.getString(R.string.ga_doodle_shape), false));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_037,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_037, res.getString(R.string.ga_doodle_shape), false));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_038,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_038, res.getString(R.string.ga_doodle_shape), false));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_039,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_039, res.getString(R.string.ga_doodle_shape), false));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_040,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_040, res.getString(R.string.ga_doodle_shape), false));


        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_041,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_041, res.getString(R.string.ga_doodle_shape), false));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_042,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_042, res.getString(R.string.ga_doodle_shape), false));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_043,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_043, res.getString(R.string.ga_doodle_shape), false));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_044,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_044, res.getString(R.string.ga_doodle_shape), false));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_045,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_045, res.getString(R.string.ga_doodle_shape), false));

        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_046,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_046, res.getString(R.string.ga_doodle_shape), false));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_047,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_047, res.getString(R.string.ga_doodle_shape), false));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_048,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_048, res.getString(R.string.ga_doodle_shape), false));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_049,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_049, res.getString(R.string.ga_doodle_shape), false));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_050,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_050, res.getString(R.string.ga_doodle_shape), false));

        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_051,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_051, res.getString(R.string.ga_doodle_shape), false));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_052,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_052, res.getString(R.string.ga_doodle_shape), false));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_053,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_053, res.getString(R.string.ga_doodle_shape), false));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_054,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_054, res.getString(R.string.ga_doodle_shape), false));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_055,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_055, res.getString(R.string.ga_doodle_shape), false));

        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_056,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_056, res.getString(R.string.ga_doodle_shape), false));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_057,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_057, res.getString(R.string.ga_doodle_shape), false));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_058,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_058, res.getString(R.string.ga_doodle_shape), false));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_059,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_059, res.getString(R.string.ga_doodle_shape), false));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_060,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_060, res.getString(R.string.ga_doodle_shape), false));

        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_061,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_061, res.getString(R.string.ga_doodle_shape), false));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_062,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_062, res.getString(R.string.ga_doodle_shape), false));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_063,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_063, res.getString(R.string.ga_doodle_shape), false));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_064,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_064, res.getString(R.string.ga_doodle_shape), false));
        // SHAPE_STYLE_065, at index 66, is the first numbered style that passes true; every entry
        // from here to the end does the same.
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_065,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_065, res.getString(R.string.ga_doodle_shape), true));

        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_066,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_066, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_067,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_067, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_068,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_068, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_069,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_069, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_070,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_070, res.getString(R.string.ga_doodle_shape), true));

        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_071,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_071, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_072,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_072, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_073,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_073, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_074,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_074, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_075,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_075, res.getString(R.string.ga_doodle_shape), true));

        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_076,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_076, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_077,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_077, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_078,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_078, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_079,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_079, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_080,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_080, res.getString(R.string.ga_doodle_shape), true));

        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_081,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_081, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_082,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_082, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_083,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_083, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_084,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_084, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_085,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_085, res.getString(R.string.ga_doodle_shape), true));

        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_086,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_086, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_087,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_087, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_088,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_088, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_089,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_089, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_090,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_090, res.getString(R.string.ga_doodle_shape), true));

        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_091,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_091, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_092,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_092, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_093,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_093, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_094,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_094, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_095,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_095, res.getString(R.string.ga_doodle_shape), true));

        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_096,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_096, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_097,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_097, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_098,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_098, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_099,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_099, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_100,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_100, res.getString(R.string.ga_doodle_shape), true));

        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_101,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_101, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_102,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_102, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_103,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_103, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_104,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_104, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_105,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_105, res.getString(R.string.ga_doodle_shape), true));

        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_106,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_106, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_107,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_107, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_108,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_108, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_109,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_109, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_110,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_110, res.getString(R.string.ga_doodle_shape), true));

        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_111,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_111, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_112,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_112, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_113,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_113, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_114,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_114, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_115,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_115, res.getString(R.string.ga_doodle_shape), true));

        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_116,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_116, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_117,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_117, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_118,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_118, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_119,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_119, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_120,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_120, res.getString(R.string.ga_doodle_shape), true));


        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_121,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_121, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_122,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_122, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_123,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_123, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_124,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_124, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_125,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_125, res.getString(R.string.ga_doodle_shape), true));

        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_126,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_126, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_127,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_127, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_128,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_128, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_129,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_129, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_130,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_130, res.getString(R.string.ga_doodle_shape), true));

        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_131,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_131, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_132,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_132, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_133,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_133, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_134,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_134, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_135,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_135, res.getString(R.string.ga_doodle_shape), true));

        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_136,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_136, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_137,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_137, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_138,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_138, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_139,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_139, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_140,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_140, res.getString(R.string.ga_doodle_shape), true));

        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_141,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_141, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_142,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_142, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_143,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_143, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_144,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_144, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_145,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_145, res.getString(R.string.ga_doodle_shape), true));

        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_146,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_146, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_147,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_147, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_148,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_148, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_149,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_149, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_150,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_150, res.getString(R.string.ga_doodle_shape), true));


        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_151,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_151, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_152,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_152, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_153,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_153, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_154,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_154, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_155,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_155, res.getString(R.string.ga_doodle_shape), true));

        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_156,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_156, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_157,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_157, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_158,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_158, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_159,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_159, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_160,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_160, res.getString(R.string.ga_doodle_shape), true));

        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_161,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_161, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_162,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_162, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_163,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_163, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_164,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_164, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_165,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_165, res.getString(R.string.ga_doodle_shape), true));

        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_166,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_166, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_167,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_167, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_168,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_168, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_169,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_169, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_170,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_170, res.getString(R.string.ga_doodle_shape), true));

        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_171,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_171, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_172,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_172, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_173,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_173, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_174,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_174, res.getString(R.string.ga_doodle_shape), true));
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_175,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_175, res.getString(R.string.ga_doodle_shape), true));

        // SHAPE_STYLE_176 is the last mode, at index 177; a style appended after it takes index
        // 178 and leaves every earlier index unchanged, while an insertion higher up shifts all
        // later ones.
        subItems.add(new InstaModes.InstaMode(LayerEnums.ShapeStyleType.SHAPE_STYLE_176,  res.getString(R.string.string_shape), R.drawable.ic_shape_style_176, res.getString(R.string.ga_doodle_shape), true));

        filters.setModes(subItems);
        return filters;
    }

    /**
     * Returns the position of the first item whose type equals filterType. It also returns 0 for a
     * null container, a null item list, an empty list, or a type that is not in the list. That is
     * the same value as a real match at index 0, so the result cannot tell "first item" from "not
     * found". In most lists here, index 0 is the plain or default entry, such as INSTA_NORMAL,
     * BLEND_NORMAL, LEVEL_RGB or CURVE_RGB. An unknown type therefore lands on that entry.
     * filterType is the FilterCreater.FilterType imported at the top, not LayerEnums.FilterType.
     */
    public static int indexOfFilterType(Filters container, FilterType filterType) {

        if (container == null || container.getItems() == null)
            return 0;

        // The loop bound is read from getItems() on each pass, and equals is called on filterType,
        // so a null filterType throws NullPointerException as soon as the list has an item; on an
        // empty list the loop does not run and 0 is returned without any comparison.
        for (int index = 0; index < container.getItems().size(); index++) {
            // The first equal type wins. BRUSH_LIGHT gives 1 on the getBrushFilters list but 0 on
            // the getBrushAdjustFilters list, because the same type sits at different positions
            // there, so an index is only meaningful together with the list it came from.
            if (filterType.equals(container.getItems().get(index).getFilterType()))
                return index;
        }

        return 0;
    }
}
