/*
 * Pairs a Vignette model with a MaskFilter2 of mask type VIGNETTE and keeps the vignette's mask
 * linked to that filter's Mask. setMaskFilter pushes the filter's mask into the vignette, while
 * setVignette pulls the vignette's mask into the existing filter. Every option reads and writes
 * the one intensity value.
 */
package app.editor.tools;

import android.graphics.PointF;

import com.altarel.photo.filter.editor.protools.models.Base;
import com.altarel.photo.filter.editor.protools.models.Vignette;
import com.altarel.photo.filter.editor.protools.project.Project;
import com.altarel.photo.filter.editor.util.FilterCreater.OptionType;

public class VignetteFilter extends BaseEditor {

    public static final OptionType OPTION_TYPE = OptionType.VIGNETTE;
    private Vignette vignette;
    private MaskFilter2 maskFilter;

    public static VignetteFilter create() {
        return new VignetteFilter();
    }

    private VignetteFilter() {
        // The mask filter is built first so its Mask can be attached to the new Vignette.
        maskFilter = MaskFilter2.create(Project.MaskType.VIGNETTE);
        vignette = new Vignette();
        getModel().setMask(maskFilter.getModel());
    }

    @Override
    public OptionType getOptionType() {
        return OPTION_TYPE;
    }

    public OptionType getVignetteType() {
        return getModel().getSelectedIndex();
    }

    public void setVignetteType(OptionType vignetteType) {
        getModel().setSelectedIndex(vignetteType);
    }

    /**
     * Reads the mask's exclude fall-off factor through MaskFilter2.getSoftness.
     */
    public float getMaskOpacity() {
        return maskFilter.getSoftness();
    }

    public float getMaskSpread() {
        return maskFilter.getSpread();
    }

    public float getMaskHeight() {
        return maskFilter.getHeight();
    }

    public PointF getMaskCenter() {
        return maskFilter.getCenter();
    }

    public MaskFilter2 getMaskFilter() {
        return maskFilter;
    }

    /**
     * The option argument is ignored; intensity is returned for any option.
     */
    public int getOptionValue(OptionType option) {
        return getModel().getIntensity();
    }

    /**
     * Writes intensity whatever the option.
     */
    private void applyValue(OptionType option, int value) {
        getModel().setIntensity(value);
    }

    @Override
    public Vignette getModel() {
        return vignette;
    }

    public void setMaskFilter(MaskFilter2 maskFilter) {
        this.maskFilter = maskFilter;
        getModel().setMask(this.maskFilter.getModel());
        setDirty(true);
    }

    public void setVignette(Base model) {
        if (model instanceof Vignette) {
            vignette = (Vignette) model;
            // MaskFilter2.setMask ignores anything that is not a Mask, so a null mask leaves the
            // old one in place.
            maskFilter.setMask(getModel().getMask());
            setDirty(model.isInitialized());
        }
    }

    public void setOptionValue(OptionType option, int value) {
        applyValue(option, value);
        setDirty(true);
    }

    @Override
    public void reset() {
        // Resets the Vignette in place and clears the dirty flag; the mask filter is left as it
        // is.
        getModel().reset();
        setDirty(false);
    }

    public float getAmount() {
        // The cast avoids integer division, so intensity 75 gives 0.75.
        return (float) getModel().getIntensity() / 100;
    }

    public float isOuter() {
        // Returns a float flag: 1.0 when the selected index is OUTER, otherwise 0.0.
        return (getModel().getSelectedIndex() == OptionType.OUTER) ? 1.0f : 0.0f;
    }
}
