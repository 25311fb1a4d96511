/*
 * Overlay filter for a RemoveBG model whose adjustment is kept in step with an AdjustmentFilter
 * tracker. Integer previews go to the tracker, and the tracker's model is copied back into the
 * filter's model. parseModel hands the parsed adjustment to the tracker before reloading the
 * corners. Dragging the overlay corners is switched off while the model reports itself locked.
 */
package filter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.altarel.photo.filter.editor.feed.adapter.ArrayAdapterFactory;
import com.altarel.photo.filter.editor.portrait.models.RemoveBG;
import com.altarel.photo.filter.editor.protools.models.Base;
import com.altarel.photo.filter.editor.util.FilterCreater;

import app.editor.tools.AdjustmentFilter;
import java.lang.reflect.Modifier;

public class RemoveBgFilter extends OverlayFilter{


    private RemoveBG rmbg;
    /**
     * Field initialisers run before the constructor body, so the tracker already exists when the
     * first model takes its working adjustment.
     */
    private AdjustmentFilter tracker = new AdjustmentFilter();

    public RemoveBgFilter(){
        rmbg = new RemoveBG();
        rmbg.setAdjustment(tracker.getWorkingAdjustment());
    }

    public AdjustmentFilter getTracker() {
        return tracker;
    }

    @Override
    public RemoveBG getModel() {
        return rmbg;
    }

    public void setRemoveBg(Base base) {
        rmbg = (RemoveBG) base;
    }

    @Override
    public FilterCreater.OptionType getOptionType() {
        return FilterCreater.OptionType.P_REMOVE_BG;
    }
    @Override
    public boolean allowsCornerDrag() {
        return !getModel().isLocked();
    }

    @Override
    public void parseModel(String json) {
        Gson mGson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED).registerTypeAdapterFactory(new ArrayAdapterFactory()).create();
        // This local shadows the field; setRemoveBg stores the parsed object, so later previews
        // write into it.
        RemoveBG rmbg = mGson.fromJson(json, RemoveBG.class);
        setRemoveBg(rmbg);
        tracker.setAdjustment(rmbg.getAdjustment());
        loadCorners();
    }

    @Override
    public void applyCorners() {
        super.applyCorners();
    }


    @Override
    public void onIntOptionPreview(FilterCreater.OptionType option, int selection) {
        super.onIntOptionPreview(option, selection);

        tracker.setOptionValue(option, selection);

        rmbg.setAdjustment(tracker.getModel());

    }

    @Override
    public void loadCorners() {
        super.loadCorners();
    }

    @Override
    public void reset() {

    }
}
