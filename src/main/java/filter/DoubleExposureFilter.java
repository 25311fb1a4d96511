/*
 * Overlay filter backed by a DoubleExposure model that starts at full opacity with the lighten
 * blend mode. parseModel replaces the model from JSON and then reloads both corner transforms from
 * it, so the on-screen quads follow the saved state. Opacity and transform gestures are handled by
 * OverlayFilter.
 */
package filter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.altarel.photo.filter.editor.feed.adapter.ArrayAdapterFactory;
import com.altarel.photo.filter.editor.portrait.models.DoubleExposure;
import com.altarel.photo.filter.editor.protools.models.Base;
import com.altarel.photo.filter.editor.util.FilterCreater;
import java.lang.reflect.Modifier;

public class DoubleExposureFilter extends OverlayFilter {
    private DoubleExposure doubleExposure;

    public DoubleExposureFilter(){

        doubleExposure = new DoubleExposure();
        doubleExposure.setOpacity(100);
        doubleExposure.setBlendModeType(FilterCreater.BlendModes.BLEND_LIGHTEN);
    }
    @Override
    public DoubleExposure getModel() {
        return doubleExposure;

    }

    public void setDoubleExposure(Base base) {
        // Throws ClassCastException when base is not a DoubleExposure.
        doubleExposure = (DoubleExposure) base;
    }

    @Override
    public FilterCreater.OptionType getOptionType() {
        return FilterCreater.OptionType.P_DOUBLE_EXP;
    }

    @Override
    public void parseModel(String json) {
        Gson mGson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED).registerTypeAdapterFactory(new ArrayAdapterFactory()).create();
        setDoubleExposure(mGson.fromJson(json, DoubleExposure.class));
        loadCorners();
    }

    @Override
    public void reset() {

    }

}
