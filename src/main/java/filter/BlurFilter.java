/*
 * Keeps a Blur model whose intensity starts at 50, and uses the dirty flag to track whether the
 * blur differs from its neutral state. setBlurAmount marks it dirty, reset sets the intensity to 0
 * and clears the flag, and a parsed model counts as dirty only if it reports being initialized.
 * Only the BLUR integer option is handled.
 */
package filter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.altarel.photo.filter.editor.feed.adapter.ArrayAdapterFactory;
import com.altarel.photo.filter.editor.portrait.models.Blur;
import com.altarel.photo.filter.editor.protools.models.Base;
import com.altarel.photo.filter.editor.util.FilterCreater;
import java.lang.reflect.Modifier;

public class BlurFilter extends PortraitFilter {

    private Blur blur;
    public static final FilterCreater.OptionType optionType = FilterCreater.OptionType.P_BLUR;

    public BlurFilter(){
        blur = new Blur();
        blur.setIntensity(50);
    }
    @Override
    public FilterCreater.OptionType getOptionType() {
        return optionType;
    }

    @Override
    public void reset() {
        blur.setIntensity(0);
        setDirty(false);
    }

    @Override
    public void parseModel(String json) {
        Gson mGson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED).registerTypeAdapterFactory(new ArrayAdapterFactory()).create();
        setBlur(mGson.fromJson(json, Blur.class));
        loadCorners();
    }

    @Override
    public void onIntOptionChanged(FilterCreater.OptionType option, int value) {
        switch (option) {
            case BLUR:
                setBlurAmount(value);
                break;
        }
    }

    @Override
    public Blur getModel() {
        return blur;
    }

    public void setBlur(Base base) {
        // Anything that is not a Blur is ignored, including the null Gson returns for empty JSON,
        // and the current model and dirty flag stay as they were.
        if(base instanceof Blur) {
            blur = (Blur) base;
            setDirty(base.isInitialized());
        }
    }
    public void setBlurAmount(int progress) {
        blur.setIntensity(progress);
        setDirty(true);
    }
}
