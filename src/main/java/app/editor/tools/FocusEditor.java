/*
 * Editor for a single focus strength, starting from a default Focus model. setValue stores the
 * strength and sets dirty, and reset sets the strength to 0 and clears dirty.
 */
package app.editor.tools;

import com.altarel.photo.filter.editor.protools.models.Base;
import com.altarel.photo.filter.editor.protools.models.Focus;
import com.altarel.photo.filter.editor.util.FilterCreater.OptionType;

public class FocusEditor extends BaseEditor {
    public static final OptionType focusOption = OptionType.FOCUS;

    private Focus model = new Focus();

    public static FocusEditor create() {
        return new FocusEditor();
    }

    public OptionType getOptionType() {
        return focusOption;
    }

    public void reset() {
        this.model.setStrength(0);
        this.setDirty(false);
    }

    /**
     * The parameter is not read; the same strength comes back for every option.
     */
    public int getValue(OptionType parameterType) {
        return this.model.getStrength();
    }

    public Focus getModel() {
        return this.model;
    }

    /**
     * Only a Focus instance replaces the model, and the dirty flag then follows its initialized
     * state.
     */
    public void setModel(Base base) {
        if (base instanceof Focus) {
            this.model = ((Focus) base);
            setDirty(base.isInitialized());
        }
    }

    public void setValue(int strength) {
        this.model.setStrength(strength);
        setDirty(true);
    }
}
