/*
 * Builds, once per process, a static catalog of editor tools for the navigation drawer. The
 * catalog is a list of titled groups, and each item pairs a view id with title, icon and
 * analytics-label resources. getGroups and findItem share two static lists that stay null until
 * the first of them calls buildGroups. After that, both read the cached lists, so the context
 * passed on later calls is not used. findItem looks through the drawer groups first, then through
 * a separate list of items that can be looked up but are kept out of the groups. Whether some
 * tools are included depends on a device check made only during that single build.
 */
package com.altarel.photo.filter.editor.util;

import android.content.Context;

import com.altarel.photo.filter.editor.R;

import java.util.ArrayList;

/**
 * Holds only static state and static methods, and nothing here creates a DrawerMenu instance.
 */
public class DrawerMenu {
    /**
     * A titled section of the drawer: titleRes is a string resource id, and items keeps the
     * display order in which buildGroups adds them.
     */
    public static class DrawerGroup {
        public int titleRes;
        public ArrayList<DrawerItem> items;
    }

    /**
     * One drawer entry keyed by viewId. Fields a constructor doesn't set keep Java defaults, so
     * iconRes, extraRes and analyticsLabel read as 0 and selectable reads as false when omitted.
     * Every item built in this file uses the four-argument form, which leaves extraRes at 0 and
     * selectable false.
     */
    public static class DrawerItem {
        public int titleRes;
        public int extraRes;
        public int iconRes;
        public int viewId;
        public int analyticsLabel;
        public boolean selectable;

        /**
         * Sets only id and title, so icon, extra and analytics stay 0 and selectable stays false.
         */
        public DrawerItem(int id, int title) {
            viewId = id;
            titleRes = title;
        }

        /**
         * The only constructor that fills extraRes.
         */
        public DrawerItem(int id, int title, int icon, int extra, int analyticsRes) {
            viewId = id;
            iconRes = icon;
            extraRes = extra;
            titleRes = title;
            analyticsLabel = analyticsRes;
        }

        /**
         * The only constructor that sets selectable; icon, extra and analytics stay 0.
         */
        public DrawerItem(int id, int title, boolean selectable) {
            viewId = id;
            titleRes = title;
            this.selectable = selectable;
        }

        public DrawerItem(int id, int title, int icon, int analyticsRes) {
            viewId = id;
            iconRes = icon;
            titleRes = title;
            analyticsLabel = analyticsRes;
        }
    }

    /**
     * Null until the first getGroups or findItem call. After that it is the same list handed to
     * every getGroups caller, and buildGroups is not run again.
     */
    private static ArrayList<DrawerGroup> groups;

    /**
     * Items the drawer doesn't show that the editor still opens by id (magic lasso, animate photo,
     * video editor); findItem finds them here.
     */
    private static ArrayList<DrawerItem> hiddenItems;

    /**
     * Builds the lists on first use, then returns the cached list itself rather than a copy. A
     * caller that adds or removes entries therefore changes what later calls and findItem see.
     */
    public static ArrayList<DrawerGroup> getGroups(Context c) {
        if (groups == null) {
            buildGroups(c);
        }

        return groups;
    }

    /**
     * Linear search that returns the first item whose viewId matches, checking the drawer groups
     * in build order and then hiddenItems. For example, drawer_video_editor is in none of the nine
     * groups, so only the second loop finds it. Returns null for an id in neither list.
     */
    public static DrawerItem findItem(Context c, int viewId) {
        if (groups == null) {
            buildGroups(c);
        }

        for (DrawerGroup group : groups) {
            for (DrawerItem item : group.items) {
                if (item.viewId == viewId)
                    return item;
            }
        }
        // hiddenItems is assigned in the same buildGroups run as groups, so it is non-null
        // whenever the groups check above has passed.
        for (DrawerItem item : hiddenItems) {
            if (item.viewId == viewId)
                return item;
        }

        // An unknown id yields null, so callers must check the result before using it.
        return null;
    }

    /**
     * Groups appear in the order they are added here: instant, tools, creative, social, collage,
     * mixing, selective, shape, then pro tools, nine in all.
     */
    private static void buildGroups(Context c) {
        // Both lists are replaced rather than cleared, so a list a caller got earlier from
        // getGroups would keep its old contents.
        groups = new ArrayList<>();
        hiddenItems = new ArrayList<>();
        DrawerGroup group;

        // Each section gets a fresh DrawerGroup. Reusing one object would make every entry of
        // groups point at the same group and the same items list.
        group = new DrawerGroup();
        group.titleRes = R.string.string_instant;
        group.items = new ArrayList<>();
        group.items.add(
                new DrawerItem(
                        R.id.drawer_instant_filter,
                        R.string.string_instant_filter,
                        R.drawable.filters_hometool,
                        R.string.ga_instant_filter
                )
        );
        group.items.add(
                new DrawerItem(
                        R.id.drawer_instant_artistic,
                        R.string.string_instant_artistic,
                        R.drawable.artistic_hometool,
                        R.string.ga_instant_artistic
                )
        );
        group.items.add(
                new DrawerItem(
                        R.id.drawer_instant_selfie,
                        R.string.string_instant_selfie,
                        R.drawable.selfie_hometool,
                        R.string.ga_selfie
                )
        );
        groups.add(group);

        group = new DrawerGroup();
        group.titleRes = R.string.string_tools;
        group.items = new ArrayList<>();
        group.items.add(
                new DrawerItem(
                        R.id.drawer_tools_transform,
                        R.string.string_transform,
                        R.drawable.transform_hometool,
                        R.string.ga_transform
                )
        );
        group.items.add(
                new DrawerItem(
                        R.id.drawer_tools_adjustment,
                        R.string.string_tools_adjustment,
                        R.drawable.adjustment_hometool,
                        R.string.ga_adjustment
                )
        );
        group.items.add(
                new DrawerItem(
                        R.id.drawer_tools_focus,
                        R.string.string_tools_focus,
                        R.drawable.focus_hometool,
                        R.string.ga_focus
                )
        );
        groups.add(group);

        group = new DrawerGroup();
        group.titleRes = R.string.string_creative;
        group.items = new ArrayList<>();
        // Created but not shown in the drawer
        DrawerItem item = new DrawerItem(
                R.id.drawer_creative_cutout_lasso_magic,
                R.string.string_creative_cutout_lasso_magic,
                R.drawable.magic_cutout_hometool,
                R.string.ga_tools_magic_cutout
        );
        // Goes only into hiddenItems, so findItem still resolves
        // drawer_creative_cutout_lasso_magic while the creative group shows just its three other
        // items.
        hiddenItems.add(item);

        group.items.add(
                new DrawerItem(
                        R.id.drawer_creative_cutout_lasso,
                        R.string.string_creative_cutout_lasso,
                        R.drawable.cutout_lasso_hometool,
                        R.string.ga_creative_cutout
                )
        );
        group.items.add(
                new DrawerItem(
                        R.id.drawer_creative_eraser,
                        R.string.string_creative_eraser,
                        R.drawable.eraser_hometool,
                        R.string.ga_creative_eraser
                )
        );
        group.items.add(
                new DrawerItem(
                        R.id.drawer_creative_cutout,
                        R.string.string_creative_cutout,
                        R.drawable.cutout_hometool,
                        R.string.ga_object
                )
        );
        groups.add(group);

        group = new DrawerGroup();
        group.titleRes = R.string.string_social;
        group.items = new ArrayList<>();
        group.items.add(
                new DrawerItem(
                        R.id.drawer_social_backdrop,
                        R.string.string_social_backdrop,
                        R.drawable.backdrop_hometool,
                        R.string.ga_backdrop
                )
        );

        // Evaluated once, at build time. When the check passes, the social group holds seven
        // items, with shape and design placed between backdrop and text; otherwise it holds five.
        // The result stays fixed for as long as the cached lists are kept.
        if (Utils.isDeviceSupported(c)) {
            group.items.add(
                    new DrawerItem(
                            R.id.drawer_tools_shape,
                            R.string.string_shape,
                            R.drawable.shape_hometool,
                            R.string.ga_doodle_shape
                    )
            );
            group.items.add(
                    new DrawerItem(
                            R.id.drawer_tools_text_design,
                            R.string.string_design,
                            R.drawable.ic_design_icon,
                            R.string.ga_design
                    )
            );
        }

        group.items.add(
                new DrawerItem(
                        R.id.drawer_tools_text,
                        R.string.string_tools_text,
                        R.drawable.text_hometool,
                        R.string.ga_tools_text
                )
        );
        group.items.add(
                new DrawerItem(
                        R.id.drawer_social_stickers,
                        R.string.string_social_stickers,
                        R.drawable.sticker_hometool,
                        R.string.ga_stickers
                )
        );
        group.items.add(
                new DrawerItem(
                        R.id.drawer_protools_doodle,
                        R.string.string_protools_doodle,
                        R.drawable.doodle_hometool,
                        R.string.ga_doodle
                )
        );

        groups.add(group);

        group = new DrawerGroup();
        group.titleRes = R.string.string_collage;
        group.items = new ArrayList<>();
        group.items.add(
                new DrawerItem(
                        R.id.drawer_social_freehand,
                        R.string.string_freehand_collage,
                        R.drawable.freehand_hometool,
                        R.string.ga_freestyle
                )
        );
        group.items.add(
                new DrawerItem(
                        R.id.drawer_social_collage,
                        R.string.string_social_grid,
                        R.drawable.collage_hometool,
                        R.string.ga_collage
                )
        );
        group.items.add(
                new DrawerItem(
                        R.id.drawer_social_frame,
                        R.string.string_social_frames,
                        R.drawable.frame_hometool,
                        R.string.ga_frames
                )
        );
        groups.add(group);

        group = new DrawerGroup();
        group.titleRes = R.string.string_mixing;
        group.items = new ArrayList<>();
        group.items.add(
                new DrawerItem(
                        R.id.drawer_creative_lightmix,
                        R.string.string_creative_lightmix,
                        R.drawable.effects_hometool,
                        R.string.ga_effects
                )
        );
        group.items.add(
                new DrawerItem(
                        R.id.drawer_creative_colormix,
                        R.string.string_creative_colormix,
                        R.drawable.colormix_hometool,
                        R.string.ga_colormix
                )
        );
        group.items.add(
                new DrawerItem(
                        R.id.drawer_creative_blend,
                        R.string.string_creative_blend,
                        R.drawable.blend_hometool,
                        R.string.ga_blend
                )
        );
        groups.add(group);

        group = new DrawerGroup();
        group.titleRes = R.string.string_selective;
        group.items = new ArrayList<>();
        group.items.add(
                new DrawerItem(
                        R.id.drawer_selective_point,
                        R.string.string_selective_point,
                        R.drawable.point_hometool,
                        R.string.ga_refine_point
                )
        );
        group.items.add(
                new DrawerItem(
                        R.id.drawer_selective_brush,
                        R.string.string_selective_brush,
                        R.drawable.brush_hometool,
                        R.string.ga_brush
                )
        );
        group.items.add(
                new DrawerItem(
                        R.id.drawer_selective_splash,
                        R.string.string_selective_splash,
                        R.drawable.mask_hometool,
                        R.string.ga_selective_splash
                )
        );
        group.items.add(
                new DrawerItem(
                        R.id.drawer_selective_vignette,
                        R.string.string_vignette,
                        R.drawable.vignette_hometool,
                        R.string.ga_vignette
                )
        );
        group.items.add(
                new DrawerItem(
                        R.id.drawer_selective_duo,
                        R.string.string_duo,
                        R.drawable.duo_hometool,
                        R.string.ga_duo
                )
        );
        groups.add(group);

        group = new DrawerGroup();
        // This section's title uses the same string resource as the shape tool item in the social
        // group.
        group.titleRes = R.string.string_shape;
        group.items = new ArrayList<>();
        group.items.add(
                new DrawerItem(
                        R.id.drawer_shape_refine,
                        R.string.string_shape_refine,
                        R.drawable.refine_hometool,
                        R.string.ga_refine
                )
        );
        group.items.add(
                new DrawerItem(
                        R.id.drawer_shape_reshape,
                        R.string.string_shape_reshape,
                        R.drawable.reshape_hometool,
                        R.string.ga_shape_reshape
                )
        );
        group.items.add(
                new DrawerItem(
                        R.id.drawer_shape_perspective,
                        R.string.string_shape_perspective,
                        R.drawable.perspective_hometool,
                        R.string.ga_shape_perspective
                )
        );
        groups.add(group);

        group = new DrawerGroup();
        group.titleRes = R.string.string_protools;
        group.items = new ArrayList<>();
        group.items.add(
                new DrawerItem(
                        R.id.drawer_protools_curve,
                        R.string.string_protools_curve,
                        R.drawable.curve_hometool,
                        R.string.ga_curve
                )
        );
        group.items.add(
                new DrawerItem(
                        R.id.drawer_protools_level,
                        R.string.string_protools_level,
                        R.drawable.levels_hometool,
                        R.string.ga_level
                )
        );
        group.items.add(
                new DrawerItem(
                        R.id.drawer_protools_balance,
                        R.string.string_protools_balance,
                        R.drawable.balance_hometool,
                        R.string.ga_protools_balance
                )
        );
        groups.add(group);

        // Built but neither its items nor the group itself are shown in the drawer
        group = new DrawerGroup();
        // This group is only a local object: it is never added to groups, so it is dropped when
        // the method returns.
        group.titleRes = R.string.signup_gender_others;
        group.items = new ArrayList<>();
        // Neither item is added to the group; findItem finds them among the hidden items.
        item = new DrawerItem(
                R.id.drawer_animate_photo,
                R.string.string_animate_photo,
                R.drawable.ic_animate_photo_hometool,
                R.string.ga_animate_photo
        );
        // Animate photo and video editor join the magic lasso in hiddenItems, giving that list
        // three items in insertion order.
        hiddenItems.add(item);
        item = new DrawerItem(
                R.id.drawer_video_editor,
                R.string.string_video_editor,
                R.drawable.ic_video_editor_hometool,
                R.string.ga_video_editor
        );
        hiddenItems.add(item);
    }
}
