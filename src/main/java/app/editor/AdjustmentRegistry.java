/*
 * Keeps one editor per filter option for a layer, keyed by option type in a hash map. The
 * constructor registers ten editors, with the mask editor built for the given mask type. Typed
 * getters cast the entry for a fixed key, and get looks one up by any key. getEnabled and
 * hasActive scan the editors for dirty ones, refreshAll resets them all, and setMask swaps the
 * mask editor in place. The registry moves no change listeners; LayerItem.setMask detaches its
 * listener from the old mask editor and attaches it to the new one.
 */
package app.editor;

import android.util.Log;

import com.altarel.photo.filter.editor.protools.project.Project;
import com.altarel.photo.filter.editor.util.FilterCreater;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.editor.tools.AdjustmentFilter;
import app.editor.tools.BalanceEditor;
import app.editor.tools.BaseEditor;
import app.editor.tools.ColorifyEditor;
import app.editor.tools.CurveEditor;
import app.editor.tools.DuoEditor;
import app.editor.tools.FocusEditor;
import app.editor.tools.HslEditor;
import app.editor.tools.LevelEditor;
import app.editor.tools.MaskFilter2;
import app.editor.tools.VignetteFilter;

public class AdjustmentRegistry {

    /**
     * HashMap keeps no insertion order, so values, getEnabled and hasActive visit editors in an
     * order unrelated to the registration order below.
     */
    private Map<FilterCreater.OptionType, BaseEditor> effects = new HashMap<>();


    private AdjustmentRegistry(Project.MaskType type) {
        effects.put(AdjustmentFilter.OPTION_TYPE, AdjustmentFilter.create());
        effects.put(CurveEditor.curveOption, CurveEditor.create());
        effects.put(LevelEditor.levelOption, LevelEditor.create());
        effects.put(BalanceEditor.balanceOption, BalanceEditor.create());
        effects.put(HslEditor.hslOption, HslEditor.create());
        effects.put(DuoEditor.duoOption, DuoEditor.create());
        effects.put(ColorifyEditor.colorifyOption, ColorifyEditor.create());
        effects.put(VignetteFilter.OPTION_TYPE, VignetteFilter.create());
        effects.put(FocusEditor.focusOption, FocusEditor.create());
        // Only the mask editor depends on the mask type passed in; every other editor is created
        // the same way for all layers.
        effects.put(MaskFilter2.OPTION_TYPE, MaskFilter2.create(type));
    }

    public static AdjustmentRegistry create(Project.MaskType maskType) {
        return new AdjustmentRegistry(maskType);
    }

    /**
     * Returns null for an option type with no registered editor, as HashMap.get does.
     */
    public BaseEditor get(FilterCreater.OptionType optionType) {
        return effects.get(optionType);
    }

    /**
     * This is the map's live values view, so an editor replaced through setMask shows up in later
     * iterations.
     */
    public Collection<BaseEditor> values() {
        return effects.values();
    }

    /**
     * Builds a new list of the editors whose isDirty is true; an empty list means none are dirty.
     */
    public List<BaseEditor> getEnabled() {
        List<BaseEditor> adjustmentModels = new ArrayList<>();
        for (BaseEditor adjustmentModel : effects.values()) {
            if (adjustmentModel.isDirty()) {
                adjustmentModels.add(adjustmentModel);
            }
        }
        return adjustmentModels;
    }

    public BalanceEditor getBalanceAdjust() {
        return (BalanceEditor) effects.get(BalanceEditor.balanceOption);
    }

    public ColorifyEditor getColorifyAdjust() {
        return (ColorifyEditor) effects.get(ColorifyEditor.colorifyOption);
    }

    public CurveEditor getCurveAdjust() {
        return (CurveEditor) effects.get(CurveEditor.curveOption);
    }

    public DuoEditor getDuoAdjust() {
        return (DuoEditor) effects.get(DuoEditor.duoOption);
    }

    public FocusEditor getFocusAdjust() {
        return (FocusEditor) effects.get(FocusEditor.focusOption);
    }

    public HslEditor getHslAdjust() {
        return (HslEditor) effects.get(HslEditor.hslOption);
    }


    public LevelEditor getLevelAdjust() {
        return (LevelEditor) effects.get(LevelEditor.levelOption);
    }


    public AdjustmentFilter getAdjustment() {
        return (AdjustmentFilter) effects.get(AdjustmentFilter.OPTION_TYPE);
    }

    public MaskFilter2 getMaskParams() {
        return (MaskFilter2) effects.get(MaskFilter2.OPTION_TYPE);
    }

    public VignetteFilter getVignetteAdjust() {
        return (VignetteFilter) effects.get(VignetteFilter.OPTION_TYPE);
    }

    /**
     * Three editor kinds need a second check besides isDirty: the adjustment editor counts only if
     * isChanged, the mask editor only if isFlipped and the level editor only if isAutoEnabled. Any
     * other dirty editor counts at once. A dirty editor that fails its second check does not end
     * the scan, so a later editor can still return true.
     */
    public boolean hasActive() {
        for (BaseEditor adjustmentModel : values()) {
            if (adjustmentModel.isDirty()) {
                Log.e("TestAdjustment", "Initialized" + adjustmentModel.getClass().getCanonicalName());
                if (adjustmentModel instanceof AdjustmentFilter) {
                    if (((AdjustmentFilter) adjustmentModel).isChanged()) {
                        return true;
                    }
                } else if (adjustmentModel instanceof MaskFilter2) {
                    if (((MaskFilter2) adjustmentModel).isFlipped()) {
                        return true;
                    }
                } else if (adjustmentModel instanceof LevelEditor) {
                    if (((LevelEditor) adjustmentModel).isAutoEnabled()) {
                        return true;
                    }
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Resets every registered editor, the mask editor included.
     */
    public void refreshAll() {
        for (BaseEditor adjustmentModel : values()) {
            adjustmentModel.reset();
        }
    }

    /**
     * Replaces the entry under the mask option key, so getMaskParams returns the new editor from
     * then on.
     */
    public void setMask(MaskFilter2 maskAdjustment) {
        effects.put(MaskFilter2.OPTION_TYPE, maskAdjustment);
    }

}
