package com.altarel.photo.filter.editor.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.SettingsActivity;

import java.util.List;

/**
 * Holds the deep link the app was opened with until a screen handles it. A link names its target
 * in the first path segment and may carry a parameter (an entity id, a template id, a tool name)
 * in the second, e.g. .../backdrop/summer or .../template/42.
 */
public class DeeplinkManager {

    /**
     * The targets a link may name: tools (with their drawer id), the template home, and the
     * settings pages (no drawer id).
     */
    public enum MAPPING {
        filter(R.id.drawer_instant_filter),
        artistic(R.id.drawer_instant_artistic),
        selfie(R.id.drawer_instant_selfie),
        transform(R.id.drawer_tools_transform),
        adjustment(R.id.drawer_tools_adjustment),
        focus(R.id.drawer_tools_focus),
        lasso(R.id.drawer_creative_cutout_lasso),
        magiclasso(R.id.drawer_creative_cutout_lasso_magic),
        eraser(R.id.drawer_creative_eraser),
        cutout(R.id.drawer_creative_cutout),
        backdrop(R.id.drawer_social_backdrop),
        shape(R.id.drawer_tools_shape),
        design(R.id.drawer_tools_text_design),
        text(R.id.drawer_tools_text),
        stickers(R.id.drawer_social_stickers),
        frame(R.id.drawer_social_frame),
        collage(R.id.drawer_social_collage),
        brush(R.id.drawer_selective_brush),
        point(R.id.drawer_selective_point),
        splash(R.id.drawer_selective_splash),
        vignette(R.id.drawer_selective_vignette),
        duo(R.id.drawer_selective_duo),
        doodle(R.id.drawer_protools_doodle),
        curve(R.id.drawer_protools_curve),
        level(R.id.drawer_protools_level),
        balance(R.id.drawer_protools_balance),
        lightmix(R.id.drawer_creative_lightmix),
        colormix(R.id.drawer_creative_colormix),
        blend(R.id.drawer_creative_blend),
        refine(R.id.drawer_shape_refine),
        reshape(R.id.drawer_shape_reshape),
        perspective(R.id.drawer_shape_perspective),
        portrait(R.id.drawer_portrait),
        ralnonix(R.id.drawer_ralnonix),
        plus(R.id.drawer_lightx_plus),
        template(R.id.drawer_template),
        videotutorials(-1),
        feedback(-1),
        rate(-1),
        share(-1);

        public final int drawerId;

        MAPPING(int drawerId) {
            this.drawerId = drawerId;
        }

        static MAPPING find(String name) {
            for (MAPPING mapping : values()) {
                if (mapping.name().equalsIgnoreCase(name)) {
                    return mapping;
                }
            }
            return null;
        }
    }

    private static DeeplinkManager instance;
    private Uri deeplink;

    public static synchronized DeeplinkManager getInstance() {
        if (instance == null) {
            instance = new DeeplinkManager();
        }
        return instance;
    }

    /**
     * Keeps the intent's link when it names a known target: its data (a link opened from another
     * app or a reminder), or else the first extra that holds one (a pushed message's payload).
     */
    public void parseIntent(Intent intent) {
        Uri uri = intent == null ? null : intent.getData();
        Bundle extras = intent == null ? null : intent.getExtras();
        if (uri == null && extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String && isValidDeeplink(Uri.parse((String) value))) {
                    return;
                }
            }
        }
        isValidDeeplink(uri);
    }

    /**
     * Whether the link names a known target; a link that does becomes the current one, which the
     * tool and page getters and openDeeplink read (the home's banner and page links).
     */
    public boolean isValidDeeplink(Uri uri) {
        if (mappingOf(uri) == null) {
            return false;
        }
        deeplink = uri;
        return true;
    }

    private static MAPPING mappingOf(Uri uri) {
        if (uri == null) {
            return null;
        }
        List<String> segments = uri.getPathSegments();
        return segments.isEmpty() ? null : MAPPING.find(segments.get(0));
    }

    /**
     * Whether the current link still waits for its screen: a tool (which needs a picked image) or
     * the templates. A page link is opened at once and never waits.
     */
    public boolean hasPendingDeeplink() {
        MAPPING mapping = mappingOf(deeplink);
        return mapping != null && mapping.drawerId != -1;
    }

    public String getDeeplink() {
        return deeplink == null ? null : deeplink.toString();
    }

    /**
     * The drawer id of the link's target (a tool or the template home), or -1.
     */
    public int getTarget(Context context) {
        MAPPING mapping = mappingOf(deeplink);
        return mapping == null ? -1 : mapping.drawerId;
    }

    /**
     * The drawer id of the tool the link opens, or -1 when it opens no tool.
     */
    public int getToolId(Context context) {
        MAPPING mapping = mappingOf(deeplink);
        return mapping == null || mapping == MAPPING.template ? -1 : mapping.drawerId;
    }

    /**
     * The link's parameter: the second path segment, or null.
     */
    public String getEntityId() {
        List<String> segments = deeplink == null ? null : deeplink.getPathSegments();
        return segments == null || segments.size() < 2 ? null : segments.get(1);
    }

    /**
     * Opens the settings page a link names (tutorials, feedback, rating, sharing).
     */
    public void openDeeplink(Activity activity) {
        MAPPING mapping = mappingOf(deeplink);
        if (mapping != null && mapping.drawerId == -1) {
            Intent intent = new Intent(activity, SettingsActivity.class);
            intent.putExtra("bundle_key_deeplink", R.id.SettingsPage);
            intent.putExtra("bundle_key_deeplink_extraparam1", mapping.name());
            activity.startActivity(intent);
            clearDeeplink();
        }
    }

    public void clearDeeplink() {
        deeplink = null;
    }
}
