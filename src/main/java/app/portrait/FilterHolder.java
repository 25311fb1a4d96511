/*
 * Maps a tool option to one concrete portrait filter, optionally seeded from saved settings, and
 * later turns that filter into a GPU editor object or a JSON snapshot of its model. The filter is
 * chosen once, at construction, and the other methods only read it. createEditor picks the editor
 * from the filter's own option type, so each cast there matches the class the constructors pick
 * for that option.
 */
package app.portrait;

import com.google.gson.Gson;
import com.altarel.photo.filter.editor.util.FilterCreater;

import filter.BlendFilter;
import filter.BlurFilter;
import filter.DoubleExposureFilter;
import filter.PortraitFilter;
import filter.RemoveBgFilter;
import filter.SilhouetteFilter;
import filter.VideoBgFilter;

import photo.filter.gpu.BaseFilter;
import photo.filter.gpu.BlendEditor;
import photo.filter.gpu.BlurEditor;
import photo.filter.gpu.MaskColorFilter;
import photo.filter.gpu.OverlayFilterRenderer;
import photo.filter.gpu.PerspectiveBlendFilter;
import photo.filter.gpu.RemoveBgEditor;

import org.json.JSONException;
import org.json.JSONObject;

public class FilterHolder extends androidx.databinding.BaseObservable {
    /**
     * Stays null when the option matches none of the switch cases, so a holder must only be built
     * for the six options listed.
     */
    protected PortraitFilter filter;

    public static FilterHolder create(FilterCreater.TOOLS option) {
        return new FilterHolder(option);
    }

    public FilterHolder(FilterCreater.TOOLS option) {
        switch (option) {
            case P_BLUR:
                filter = new BlurFilter();
                break;
            case P_BLEND:
                filter = new BlendFilter();
                break;
            case P_DOUBLE_EXP:
                filter = new DoubleExposureFilter();
                break;
            case P_REMOVE_BG:
                filter = new RemoveBgFilter();
                break;
            case P_VIDEO_BG:
                filter = new VideoBgFilter();
                break;
            case P_SILLHOUETTE:
                filter = new SilhouetteFilter();
                break;
        }
    }

    public static FilterHolder createFromSettings(FilterCreater.TOOLS option, String settings) {
        return new FilterHolder(option, settings);
    }

    public FilterHolder(FilterCreater.TOOLS option, String settings) {
        switch (option) {
            case P_BLUR:
                filter = new BlurFilter();
                break;
            case P_BLEND:
                filter = new BlendFilter();
                break;
            case P_DOUBLE_EXP:
                filter = new DoubleExposureFilter();
                break;
            case P_REMOVE_BG:
                filter = new RemoveBgFilter();
                break;
            case P_VIDEO_BG:
                filter = new VideoBgFilter();
                break;
            case P_SILLHOUETTE:
                filter = new SilhouetteFilter();
                break;
        }
        // Guards parseModel for options the switch does not cover; the settings string is handed
        // to the filter unchanged.
        if(filter != null)
            filter.parseModel(settings);
    }

    public JSONObject toJsonObject() {
        try {
            // Gson writes the model to a JSON string, which is parsed again into an org.json
            // object so it can be nested in the project metadata; a parse failure is logged and
            // yields null.
            Gson gson = new Gson();
            String content = gson.toJson(filter.getModel());
            return new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public BaseFilter createEditor() {
        // Each case casts filter to the class the constructors create for that same option, e.g.
        // P_BLUR pairs BlurFilter with BlurEditor.
        switch (filter.getOptionType()) {
            case P_BLUR:
                return new BlurEditor((BlurFilter) filter);
            case P_BLEND:
                return new BlendEditor((BlendFilter) filter);
            case P_SILLHOUETTE:
                return new MaskColorFilter((SilhouetteFilter) filter);
            case P_REMOVE_BG:
                return new RemoveBgEditor((RemoveBgFilter) filter);
            case P_DOUBLE_EXP:
                return new PerspectiveBlendFilter((DoubleExposureFilter) filter);
            case P_VIDEO_BG:
                return new OverlayFilterRenderer((VideoBgFilter) filter);
        }
        // Reached for option types without a case, so the caller still gets a plain BaseFilter
        // renderer.
        return new BaseFilter();
    }

    public PortraitFilter getFilter() {
        return filter;
    }
}
