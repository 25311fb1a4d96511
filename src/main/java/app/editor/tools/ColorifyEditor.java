/*
 * Editor for a single colorify strength. setValue stores the strength and marks the editor dirty,
 * and reset returns the strength to 0 and clears dirty. setModel adopts only a Colorify instance
 * and takes the dirty state from the model's initialized flag.
 */
package app.editor.tools;

import com.altarel.photo.filter.editor.protools.models.Base;
import com.altarel.photo.filter.editor.protools.models.Colorify;
import com.altarel.photo.filter.editor.util.FilterCreater.OptionType;

public class ColorifyEditor extends BaseEditor {
    public static final OptionType colorifyOption = OptionType.COLORIFY;

    private Colorify model = new Colorify();

    public static ColorifyEditor create() {
        return new ColorifyEditor();
    }

    public OptionType getOptionType() {
        return colorifyOption;
    }

    public void reset() {
        this.model.setStrength(0);
        setDirty(false);
    }

    /**
     * The parameter is ignored; the one strength is returned for any option.
     */
    public int getValue(OptionType parameterType) {
        return this.model.getStrength();
    }

    public Colorify getModel() {
        return this.model;
    }

    public void setModel(Base base) {
        if (base instanceof Colorify) {
            this.model = ((Colorify) base);
            setDirty(base.isInitialized());
        }
    }

    public void setValue(int strength) {
        this.model.setStrength(strength);
        setDirty(true);
    }
}
