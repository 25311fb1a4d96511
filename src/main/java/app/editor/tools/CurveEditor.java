/*
 * Editor that holds one Curve model and loads its curves through CurveFilter whenever the model is
 * applied or replaced. setCurve marks the incoming curve initialized before adopting it, so the
 * editor ends dirty. setModel keeps whatever dirty state the model already carries and ignores
 * anything that is not a Curve.
 */
package app.editor.tools;

import com.altarel.photo.filter.editor.protools.models.Base;
import com.altarel.photo.filter.editor.protools.models.Curve;
import com.altarel.photo.filter.editor.util.FilterCreater.OptionType;

public class CurveEditor extends CurveFilter {
    public static final OptionType curveOption = OptionType.CURVE;

    private Curve curveModel;

    public static CurveEditor create() {
        CurveEditor editor = new CurveEditor();
        editor.curveModel = Curve.create();
        return editor;
    }

    private CurveEditor() {
        applyModel();
    }


    public OptionType getOptionType() {
        return curveOption;
    }

    /**
     * Reloads curves from the current model rather than creating a new one, then clears dirty.
     */
    public void reset() {
        applyModel();
        setDirty(false);
    }

    protected void applyModel() {
        loadCurves(this.curveModel);
    }

    public Curve getModel() {
        return this.curveModel;
    }

    public void setCurve(Curve curve) {
        curve.setInitialized(true);
        setModel(curve);
    }

    public void setModel(Base base) {
        if (base instanceof Curve) {
            this.curveModel = ((Curve) base);
            loadCurves(this.curveModel);
            setDirty(base.isInitialized());
        }
    }
}
