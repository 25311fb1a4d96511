/*
 * Keeps a Silhoutte model that starts with black colour at opacity 80 and the dirty flag cleared,
 * and reset returns it to that state. The OPACITY integer option and the COLOR string option write
 * straight into the model, each after the empty base handler. parseModel replaces the model from
 * JSON and reloads the corner transform.
 */
package filter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.altarel.photo.filter.editor.feed.adapter.ArrayAdapterFactory;
import com.altarel.photo.filter.editor.portrait.models.Silhoutte;
import com.altarel.photo.filter.editor.protools.models.Base;
import com.altarel.photo.filter.editor.util.FilterCreater;
import java.lang.reflect.Modifier;

public class SilhouetteFilter extends PortraitFilter {

    private Silhoutte sil;

    public SilhouetteFilter(){
        sil = new Silhoutte();
        // reset writes into sil, so it must come after sil is created; a new filter therefore
        // starts clean and not dirty.
        reset();
    }
    @Override
    public FilterCreater.OptionType getOptionType() {
        return FilterCreater.OptionType.P_SILLHOUETTE;
    }

    @Override
    public void reset() {
        sil.setColor("#000000");
        sil.setOpacity(80);
        setDirty(false);
    }

    @Override
    public void parseModel(String json) {
        Gson mGson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED).registerTypeAdapterFactory(new ArrayAdapterFactory()).create();
        setSilhouette(mGson.fromJson(json, Silhoutte.class));
        loadCorners();
    }

    @Override
    public void onIntOptionChanged(FilterCreater.OptionType option, int value) {

        super.onIntOptionChanged(option, value);
        switch (option) {
            case OPACITY:
                getModel().setOpacity(value);
                break;
        }
    }
    @Override
    public void onStringOptionChanged(FilterCreater.OptionType option, String value) {
        super.onStringOptionChanged(option, value);
        switch (option) {
            case COLOR:
                getModel().setColor(value);
                break;
        }
    }

    @Override
    public Silhoutte getModel() {
        return sil;
    }

    public void setSilhouette(Base base) {
        // Throws ClassCastException when base is not a Silhoutte.
        sil = (Silhoutte) base;
    }
}
