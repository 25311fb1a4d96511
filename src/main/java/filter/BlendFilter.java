/*
 * Holds a Blend model for an overlay layer that starts with the screen blend mode, opacity 100 and
 * a white background colour. parseModel replaces the whole model from JSON and then reloads the
 * base and overlay corner transforms from it. String COLOR options set the background colour, and
 * integer options such as opacity go to the parent.
 */
package filter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.altarel.photo.filter.editor.feed.adapter.ArrayAdapterFactory;
import com.altarel.photo.filter.editor.portrait.models.Blend;
import com.altarel.photo.filter.editor.protools.models.Base;
import com.altarel.photo.filter.editor.util.FilterCreater;
import java.lang.reflect.Modifier;

public class BlendFilter extends OverlayFilter {
    private Blend blend;

    public BlendFilter(){

        blend = new Blend();
        blend.setOpacity(100);
        blend.setBlendModeType(FilterCreater.BlendModes.BLEND_SCREEN);
        blend.setBgColor("#FFFFFF");
    }
    @Override
    public Blend getModel() {
        return blend;

    }

    public void setBlend(Base base) {
        // Throws ClassCastException when base is not a Blend.
        blend = (Blend) base;
    }

    @Override
    public FilterCreater.OptionType getOptionType() {
        return FilterCreater.OptionType.P_BLEND;
    }

    @Override
    public void parseModel(String json) {
        Gson mGson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED).registerTypeAdapterFactory(new ArrayAdapterFactory()).create();
        setBlend(mGson.fromJson(json, Blend.class));
        // Must run after setBlend, so that the corners are read from the parsed model and not from
        // the one it replaced.
        loadCorners();
    }

    @Override
    public void reset() {

    }

    @Override
    public void onStringOptionChanged(FilterCreater.OptionType option, String value) {
        super.onStringOptionChanged(option, value);
        switch (option) {
            case COLOR:
                getModel().setBgColor(value);
                break;
        }
    }
}
