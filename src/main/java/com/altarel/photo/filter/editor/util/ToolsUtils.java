/*
 * Builds the editor and portrait tool lists for drawer menus from a JSON tool catalogue. loadTools
 * reads the cached JSON from preferences, or the bundled raw resource when nothing is cached. It
 * parses the JSON with Gson into Items, and applyItems turns the "editor" and "portrait"
 * categories into DrawerItem lists by mapping each numeric item id. When the cache is missing or
 * more than a day old, a server copy is requested, but the response is only written to
 * preferences, so it takes effect on the next loadTools call. The singleton keeps the categories
 * and both lists as shared state, so the list getters return null and getLastCategoryIndex cannot
 * run until loadTools has parsed a catalogue.
 */
package com.altarel.photo.filter.editor.util;

import com.altarel.photo.filter.editor.constants.ServerConfig;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.feed.FeedImageLoader;
import com.altarel.photo.filter.editor.feed.FeedRequestParams;
import com.altarel.photo.filter.editor.managers.PrefsHelper;
import com.altarel.photo.filter.editor.models.Base;

import app.net.url.AppUrlBuilder;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ToolsUtils {

    /**
     * Created on the first getInstance call; every later call returns this same object, so the
     * parsed lists are shared app-wide.
     */
    private static ToolsUtils instance;
    /**
     * Categories from the last non-null parse, in JSON order; findCategoryIndex and
     * getLastCategoryIndex read this list.
     */
    private ArrayList<Category2> categories;

    /**
     * Editor entries in the order their ids appear in the "editor" category, with ids that
     * createEditorTool does not map left out.
     */
    private List<DrawerMenu.DrawerItem> editorTools;
    private List<DrawerMenu.DrawerItem> portraitTools;

    private ToolsUtils() {
    }

    /**
     * Rebuilds both lists from scratch on each call, so a missing category yields an empty list
     * rather than the previous one. A null items argument leaves all state unchanged.
     */
    private void applyItems(Items items) {
        if (items != null) {
            editorTools = new ArrayList<DrawerMenu.DrawerItem>();
            categories = items.getBody().getTools();
            int index = findCategoryIndex("editor");
            if (index != -1) {
                for (Item item : categories.get(index).getData()) {
                    // Unmapped ids come back as null and are dropped, e.g. editor ids [1, 2, 3]
                    // give two entries, because id 2 has no case.
                    DrawerMenu.DrawerItem tmpTool = ToolsUtils.this.createEditorTool(item);
                    if (tmpTool != null) {
                        editorTools.add(tmpTool);
                    }
                }
            }

            portraitTools = new ArrayList<DrawerMenu.DrawerItem>();
            index = ToolsUtils.this.findCategoryIndex("portrait");
            if (index != -1) {
                Category2 category2 = categories.get(index);
                for (Item item : category2.getData()) {
                    // Only the numeric id drives the portrait entry; the item name from the JSON
                    // is not used here.
                    DrawerMenu.DrawerItem tmpTool = ToolsUtils.this.createPortraitTool(item.itemId);
                    if (tmpTool != null) {
                        portraitTools.add(tmpTool);
                    }
                }
            }
        }
    }

    /**
     * Maps a catalogue id to a DrawerItem built from a view id, a label string, an icon drawable
     * and a second string resource. Ids 1 and 3 to 34 have cases; any other id, including 2,
     * returns null and is skipped by applyItems.
     */
    private DrawerMenu.DrawerItem createEditorTool(Item item) {
        switch (item.itemId) {
            case 1:
                return new DrawerMenu.DrawerItem(R.id.drawer_instant_filter, R.string.string_instant_filter,
                        R.drawable.filters_hometool, R.string.ga_instant_filter);
            case 3:
                return new DrawerMenu.DrawerItem(R.id.drawer_instant_artistic, R.string.string_instant_artistic,
                        R.drawable.artistic_hometool, R.string.ga_instant_artistic);

            case 4:

                return new DrawerMenu.DrawerItem(R.id.drawer_instant_selfie, R.string.string_instant_selfie,
                        R.drawable.selfie_hometool, R.string.ga_selfie);

            case 5:

                return new DrawerMenu.DrawerItem(R.id.drawer_tools_transform, R.string.string_transform,
                        R.drawable.transform_hometool, R.string.ga_transform);

            case 6:
                return new DrawerMenu.DrawerItem(R.id.drawer_tools_adjustment,
                        R.string.string_tools_adjustment, R.drawable.adjustment_hometool,
                        R.string.ga_adjustment);

            case 7:
                return new DrawerMenu.DrawerItem(R.id.drawer_tools_focus, R.string.string_tools_focus,
                        R.drawable.focus_hometool, R.string.ga_focus);


            case 8:
                return new DrawerMenu.DrawerItem(R.id.drawer_creative_cutout_lasso,
                        R.string.string_creative_cutout_lasso, R.drawable.cutout_lasso_hometool,
                        R.string.ga_creative_cutout_lasso);

            case 9:
                return new DrawerMenu.DrawerItem(R.id.drawer_creative_eraser,
                        R.string.string_creative_eraser, R.drawable.eraser_hometool,
                        R.string.ga_creative_eraser);

            case 10:
                return new DrawerMenu.DrawerItem(R.id.drawer_creative_cutout,
                        R.string.string_creative_cutout, R.drawable.cutout_hometool,
                        R.string.ga_creative_cutout);

            case 11:
                return new DrawerMenu.DrawerItem(R.id.drawer_social_backdrop,
                        R.string.string_social_backdrop, R.drawable.backdrop_hometool,
                        R.string.ga_backdrop);

            case 12:
                return new DrawerMenu.DrawerItem(R.id.drawer_tools_shape, R.string.string_shape,
                        R.drawable.shape_hometool, R.string.ga_doodle_shape);

            case 13:
                return new DrawerMenu.DrawerItem(R.id.drawer_tools_text_design, R.string.string_design,
                        R.drawable.ic_design_icon, R.string.ga_design);

            case 14:

                return new DrawerMenu.DrawerItem(R.id.drawer_tools_text, R.string.string_tools_text,
                        R.drawable.text_hometool, R.string.ga_tools_text);

            case 15:
                return new DrawerMenu.DrawerItem(R.id.drawer_social_stickers, R.string.string_social_stickers,
                        R.drawable.sticker_hometool, R.string.ga_stickers);


            case 16:
                return new DrawerMenu.DrawerItem(R.id.drawer_selective_brush, R.string.string_selective_brush,
                        R.drawable.brush_hometool, R.string.ga_selective_brush);

            case 17:
                return new DrawerMenu.DrawerItem(R.id.drawer_protools_doodle,
                        R.string.string_protools_doodle, R.drawable.doodle_hometool,
                        R.string.ga_doodle);

            case 18:
                return new DrawerMenu.DrawerItem(R.id.drawer_social_frame, R.string.string_social_frames,
                        R.drawable.frame_hometool, R.string.ga_frames);

            case 19:
                return new DrawerMenu.DrawerItem(R.id.drawer_creative_lightmix,
                        R.string.string_creative_lightmix, R.drawable.effects_hometool,
                        R.string.ga_effects);

            case 20:
                return new DrawerMenu.DrawerItem(R.id.drawer_creative_colormix,
                        R.string.string_creative_colormix, R.drawable.colormix_hometool,
                        R.string.ga_colormix);

            case 21:
                return new DrawerMenu.DrawerItem(R.id.drawer_creative_blend, R.string.string_creative_blend,
                        R.drawable.blend_hometool, R.string.ga_blend);

            case 22:
                return new DrawerMenu.DrawerItem(R.id.drawer_selective_point, R.string.string_selective_point,
                        R.drawable.point_hometool, R.string.ga_refine_point);

            case 23:
                return new DrawerMenu.DrawerItem(R.id.drawer_selective_splash,
                        R.string.string_selective_splash, R.drawable.mask_hometool,
                        R.string.ga_selective_splash);

            case 24:
                return new DrawerMenu.DrawerItem(R.id.drawer_selective_vignette, R.string.string_vignette,
                        R.drawable.vignette_hometool, R.string.ga_vignette);


            case 25:
                return new DrawerMenu.DrawerItem(R.id.drawer_selective_duo, R.string.string_duo,
                        R.drawable.duo_hometool, R.string.ga_duo);

            case 26:
                return new DrawerMenu.DrawerItem(R.id.drawer_shape_refine, R.string.string_shape_refine,
                        R.drawable.refine_hometool, R.string.ga_refine);

            case 27:
                return new DrawerMenu.DrawerItem(R.id.drawer_shape_reshape, R.string.string_shape_reshape,
                        R.drawable.reshape_hometool, R.string.ga_shape_reshape);

            case 28:
                return new DrawerMenu.DrawerItem(R.id.drawer_shape_perspective,
                        R.string.string_shape_perspective, R.drawable.perspective_hometool,
                        R.string.ga_shape_perspective);

            case 29:
                return new DrawerMenu.DrawerItem(R.id.drawer_protools_curve, R.string.string_protools_curve,
                        R.drawable.curve_hometool, R.string.ga_curve);

            case 30:
               return new DrawerMenu.DrawerItem(R.id.drawer_protools_level,
                        R.string.string_protools_level, R.drawable.levels_hometool,
                        R.string.ga_level);

            case 31:
                return new DrawerMenu.DrawerItem(R.id.drawer_protools_balance,
                        R.string.string_protools_balance, R.drawable.balance_hometool,
                        R.string.ga_protools_balance);

            case 32:
                return new DrawerMenu.DrawerItem(R.id.drawer_creative_cutout_lasso_magic,
                        R.string.string_creative_cutout_lasso_magic,
                        R.drawable.magic_cutout_hometool, R.string.ga_tools_magic_cutout);
            // Ids 33 and 34 produce the "edit" and "more" entries with plus and more-option icons
            // rather than a single editing tool.
            case 33:
                return new DrawerMenu.DrawerItem(R.id.trending_tools_new, R.string.string_edit, R.drawable.ic_add_plus_hometool, R.string.ga_string_edit);
            case 34:
                return new DrawerMenu.DrawerItem(R.id.trending_tools_more, R.string.string_more, R.drawable.ic_more_option_hometool, R.string.ga_string_more);
        }
        return null;
    }

    /**
     * Portrait entries use the five-argument DrawerItem constructor, which takes an original and
     * an updated thumbnail. Id 6 passes a raw resource in the second thumbnail slot. Ids outside 1
     * to 6 return null.
     */
    private DrawerMenu.DrawerItem createPortraitTool(int id) {
        switch (id) {

            case 1: {
                return new DrawerMenu.DrawerItem(R.id.portrait_tools_remove_bg, R.string.photo_background,
                        R.drawable.change_bg_orig_img, R.drawable.change_bg_updated_thumb,
                        R.string.ga_change_background);
            }
            case 2: {
                return new DrawerMenu.DrawerItem(R.id.portrait_tools_blend, R.string.string_blend,
                        R.drawable.blend_orig_thumb, R.drawable.blend_updated_thumb,
                        R.string.ga_blend);
            }

            case 3: {
                return new DrawerMenu.DrawerItem(R.id.portrait_tools_double_exposure, R.string.double_exposure,
                        R.drawable.double_exposure_orig_thumb,
                        R.drawable.double_exposure_updated_thumb, R.string.ga_double_exposure);
            }

            case 4: {
                return new DrawerMenu.DrawerItem(R.id.portrait_tools_blur, R.string.background_blur,
                        R.drawable.background_blur_orig_image, R.drawable.background_blur_updated_thumb,
                        R.string.ga_background_blur);
            }
            case 5: {
                return new DrawerMenu.DrawerItem(R.id.portrait_tools_silhouette, R.string.silhouette,
                        R.drawable.silhouette_orig_thumb,
                        R.drawable.silhouette_updated_thumb, R.string.ga_silhouette);
            }

            case 6: {
                return new DrawerMenu.DrawerItem(R.id.portrait_tools_video_bg, R.string.video_background,
                        R.drawable.video_background,
                        R.raw.video_background, R.string.ga_video_background);
            }
        }
        return null;
    }

    public static ToolsUtils getInstance() {
        if (instance == null) {
            instance = new ToolsUtils();
        }
        return instance;
    }

    /**
     * Linear scan that returns the first category whose type equals the given string, or -1 when
     * the list is null or nothing matches.
     */
    private int indexOfCategory(ArrayList<Category2> categories, String type) {
        if (categories != null) {
            for (int index = 0; index < categories.size(); index++) {
                Category2 category2 = categories.get(index);
                if (category2.getType().equals(type)) {
                    return index;
                }
            }
        }
        return -1;
    }


    private void loadTrendingTools() {
        try {
            // The cached catalogue is the raw JSON text last stored by a successful fetch.
            String savedTools = PrefsHelper.getStringPref(PhotoApplication.getInstance(), "PREFF_TRENDING_TOOLS_V4");

            boolean shouldFetchData = false;

            // With no cache, the bundled catalogue is used and a fetch is always scheduled, so the
            // server copy replaces it on a later load.
            if (TextUtils.isEmpty(savedTools)) {
                InputStream toolsStream = PhotoApplication.getInstance().getResources()
                        .openRawResource(R.raw.trending_tools);
                savedTools = Utils.readStreamToString(toolsStream);
                shouldFetchData = true;
            } else {
                // The default of 0 makes a missing timestamp count as stale, so any current time
                // triggers a refresh.
                long lastTime = PrefsHelper.getLongPref(PhotoApplication.getInstance(),
                        "PREFF_TRENDING_TOOLS_TIMESTAMP", 0L);
                // Refresh the cached list once a day
                if (System.currentTimeMillis() > lastTime + 1 * 24 * 60 * 60 * 1000) {
                    // The window is 24 × 60 × 60 × 1000 = 86,400,000 ms. If the last save was at
                    // T, a fetch runs once the current time passes T + 86,400,000.
                    shouldFetchData = true;
                }

            }

            Gson gson = new Gson();
            // Malformed JSON throws here and jumps to the catch, which also skips the fetch, so a
            // corrupt cache is not refreshed by this call.
            Items items = gson.fromJson(savedTools, Items.class);

            // The lists are applied from the local copy before any network work, so callers get
            // the cached or bundled tools straight away.
            applyItems(items);

            if (shouldFetchData) {
                fetchTrendingTools();
            }
        } catch (Exception e) {
            // Every exception from reading, parsing or applying ends here and is only printed. The
            // lists keep whatever state applyItems had reached.
            e.printStackTrace();
        }
    }


    /**
     * Requests the catalogue as a String from the base server URL with the app parameters
     * appended. The listeners below run asynchronously after the request completes.
     */
    private void fetchTrendingTools() {

        FeedRequestParams request = new FeedRequestParams<>(
                AppUrlBuilder.appendAppParams(ServerConfig.baseUrl() + "/andor-feeds-7.0/tools/trending_tools"),
                String.class, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                if (response != null) {
                    Gson gson = new Gson();
                    Items data;
                    try {
                        // The response text is parsed only to validate it; a parse failure returns
                        // before anything is stored.
                        data = gson.fromJson(response.toString(),
                                Items.class);
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                        return;
                    }
                    // Only status code 2000 is accepted. The unparsed response text is saved so
                    // the next loadTrendingTools can parse it, and the timestamp restarts the
                    // one-day window. The in-memory lists are not rebuilt here.
                    if (data != null && data.getStatusCode() == 2000) {
                        PrefsHelper.putStringPref(
                                PhotoApplication.getInstance(),
                                "PREFF_TRENDING_TOOLS_V4",
                                response.toString());
                        PrefsHelper.putLongPref(
                                PhotoApplication.getInstance(),
                                "PREFF_TRENDING_TOOLS_TIMESTAMP",
                                System.currentTimeMillis());
                    }
                }

            }

        }, new Response.ErrorListener() {
            // Failures are ignored and the timestamp is left unchanged, so the next load tries the
            // fetch again.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // The request is queued through the feed loader, and this method returns before any
        // response arrives.
        FeedImageLoader.getInstance().requestFeed(request);
    }

    /**
     * Maps a portrait tool name straight to a createPortraitTool id, without consulting the loaded
     * catalogue. An empty name or any unknown name gives 1. "bgblur" falls through to "blur" and
     * gives 4, "removebg" falls through to the default and gives 1, and only the two silhouette
     * spellings break out with the initial 5, e.g. "silhoutte" returns the silhouette entry.
     */
    public DrawerMenu.DrawerItem getToolByName(String name) {
        String toolName = name;
        int featureIndex = 5;

        if (TextUtils.isEmpty(toolName)) {
            featureIndex = 1; // factory default. remove background
        } else {

            switch (toolName) {
                case "bgblur":

                case "blur":
                    featureIndex = 4;
                    break;

                case "blend":
                    featureIndex = 2;
                    break;

                case "de":
                    featureIndex = 3;
                    break;

                case "silhoutte":

                case "silhouette":
                    break;

                case "removebg":

                default:
                    featureIndex = 1;
                    break;
            }
        }

        return createPortraitTool(featureIndex);
    }

    /**
     * Null until loadTools has parsed a catalogue, and replaced with a new list object on each
     * later parse.
     */
    public List<DrawerMenu.DrawerItem> getPortraitTools() {
        return portraitTools;
    }

    /**
     * Needs categories to be set by a successful parse first; an empty category list gives -1.
     */
    public int getLastCategoryIndex() {
        return categories.size() - 1;
    }


    public List<DrawerMenu.DrawerItem> getEditorTools() {
        return editorTools;
    }

    /**
     * Looks up a category by its JSON "type" value in the last parsed catalogue, returning -1 when
     * absent or before any parse.
     */
    public int findCategoryIndex(String type) {
        return indexOfCategory(categories, type);
    }

    /**
     * Parses and applies the local catalogue synchronously, and may start a background refresh
     * whose result is used on the following call.
     */
    public void loadTools() {
        loadTrendingTools();
    }

    /**
     * Gson target for one catalogue category: its "type" string is matched by indexOfCategory, and
     * its "data" array holds the tool items.
     */
    public class Category2 {
        @SerializedName("type")
        public String type;

        @SerializedName("data")
        public ArrayList<Item> data;

        public ArrayList<Item> getData() {
            return data;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * Top-level Gson target; the status code checked after a fetch comes from Base, and the
     * catalogue sits under "body".
     */
    public class Items extends Base {

        @SerializedName("body")
        public Body body;

        public Body getBody() {
            return body;
        }
    }

    /**
     * One catalogue entry. Its item_id selects the drawer entry in createEditorTool or
     * createPortraitTool.
     */
    public class Item {

        @SerializedName("item_id")
        public int itemId;

        @SerializedName("item_name")
        public String itemName;
    }

    /**
     * Holds the "tools" array of categories that applyItems stores as the current catalogue.
     */
    public class Body {

        @SerializedName("tools")
        public ArrayList<Category2> tools;

        public ArrayList<Category2> getTools() {
            return tools;
        }
    }
}
