/*
 * Editor over a Duo model holding a blend mode, a blend strength and two colors stored as strings.
 * Each setter writes into the model and marks the editor dirty, and reset delegates to the model's
 * own reset and clears dirty. Color 1 is stored as the model's end color and color 2 as its start
 * color.
 */
package app.editor.tools;

import android.graphics.Color;

import com.altarel.photo.filter.editor.protools.models.Base;
import com.altarel.photo.filter.editor.protools.models.Duo;
import com.altarel.photo.filter.editor.util.FilterCreater.FilterType;
import com.altarel.photo.filter.editor.util.FilterCreater.OptionType;

public class DuoEditor extends BaseEditor {
    public static final OptionType duoOption = OptionType.DUO;

    private Duo model;

    public static DuoEditor create() {
        DuoEditor editor = new DuoEditor();
        editor.model = Duo.create();
        return editor;
    }

    private DuoEditor() {
    }

    public OptionType getOptionType() {
        return duoOption;
    }

    public void reset() {
        this.model.reset();
        setDirty(false);
    }

    public Duo getModel() {
        return this.model;
    }

    /**
     * A model of any other type is ignored and the current one is kept.
     */
    public void setModel(Base base) {
        if (base instanceof Duo) {
            this.model = ((Duo) base);
            setDirty(base.isInitialized());
        }
    }

    public void setFilterType(FilterType filterType) {
        this.model.setBlendMode(filterType);
        setDirty(true);
    }

    public FilterType getFilterType() {
        return this.model.getBlendMode();
    }

    public void setIntensity(int intensity) {
        this.model.setBlendStrength(intensity);
        setDirty(true);
    }

    public int getIntensity() {
        return this.model.getBlendStrength();
    }

    public void setColor1(String color) {
        this.model.setEndColor(color);
        setDirty(true);
    }

    /**
     * Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
     * IllegalArgumentException on a string it cannot parse, so the stored color must use such a
     * form.
     */
    public int getColor1Value() {
        return Color.parseColor(getColor1());
    }

    public String getColor1() {
        return this.model.getEndColor();
    }

    public void setColor2(String color) {
        this.model.setStartColor(color);
        setDirty(true);
    }

    public int getColor2Value() {
        return Color.parseColor(getColor2());
    }

    public String getColor2() {
        return this.model.getStartColor();
    }
}
