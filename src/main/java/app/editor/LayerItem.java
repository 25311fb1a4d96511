/*
 * Holds one editing layer: a random or restored UUID, a registry of editors and a renderer built
 * from that registry. Both constructors create the registry and then call initialize, which builds
 * the renderer and subscribes one listener to the editors so that any editor change is reported as
 * a change of the layer. toLayerData and applyData map the same ten editors to and from LayerData,
 * and toJson turns that data into JSON through Gson. Methods taking an option id act on the
 * vignette editor's own mask filter for the selective vignette drawer and on the registry's mask
 * editor otherwise.
 */
package app.editor;

import android.graphics.Bitmap;

import androidx.databinding.BaseObservable;
import androidx.databinding.Observable;

import com.google.gson.Gson;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.protools.models.LayerData;
import com.altarel.photo.filter.editor.protools.project.Project;

import java.util.UUID;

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

import org.json.JSONException;
import org.json.JSONObject;

import app.filter.adjust.ForegroundBaseFilter;
import app.filter.adjust.ForegroundMaskAdjustFilter;

public class LayerItem extends BaseObservable {


    public ForegroundBaseFilter renderer;

    public AdjustmentRegistry adjustments;

    private Observable.OnPropertyChangedCallback listener;

    public UUID layerId;


    private LayerItem(Project.MaskType maskType) {
        adjustments = AdjustmentRegistry.create(maskType);
        layerId = UUID.randomUUID();
        initialize();
    }

    /**
     * applyData runs before initialize, so no listener is attached yet and restoring the data
     * fires no change on this layer; the renderer is then built from editors already filled in.
     * UUID.fromString throws IllegalArgumentException if the stored identifier is not a valid
     * UUID.
     */
    private LayerItem(LayerData data) {
        layerId = UUID.fromString(data.getIdentifier());
        adjustments = AdjustmentRegistry.create(data.getMask().getMaskType());
        applyData(data);
        initialize();
    }

    public static LayerItem fromData(LayerData data) {
        return new LayerItem(data);
    }


    public static LayerItem withMask(Project.MaskType maskType) {
        return new LayerItem(maskType);
    }

    public void release() {

    }


    /**
     * Only the editors present in the registry at this point get the listener. A mask editor put
     * in later through setMask gets the listener there.
     */
    public void initialize() {
        renderer = ForegroundBaseFilter.create(adjustments);
        // Any change in one of the adjustments is reported as a change of this layer
        listener = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                notifyChange();
            }
        };
        for (BaseEditor adjustmentModel : adjustments.values()) {
            adjustmentModel.addOnPropertyChangedCallback(listener);
        }
    }

    /**
     * For example RADIAL or LINEAR gives true, while NONE, FOREGROUND and BACKGROUND give false.
     */
    public static boolean isShapeMask(Project.MaskType maskType) {
        return maskType != Project.MaskType.NONE &&
                maskType != Project.MaskType.FOREGROUND &&
                maskType != Project.MaskType.BACKGROUND;
    }

    /**
     * Returns whether the chosen mask is inverted: the vignette's own mask filter for the
     * selective vignette drawer, the layer's mask editor for any other id.
     */
    public boolean isEnabled(int id) {
        if (id != R.id.drawer_selective_vignette) {
            return adjustments.getMaskParams().isInverted();
        } else {
            return adjustments.getVignetteAdjust().getMaskFilter().isInverted();
        }

    }

    /**
     * Decides by the mask editor's mask type. With LENS or NONE only a dirty duo or HSL editor
     * counts; with FOREGROUND or BACKGROUND the registry's hasActive decides; the five shape types
     * always count. Any other mask type reaches the final false.
     */
    public boolean hasEffect() {
        switch (adjustments.getMaskParams().getMaskType()) {
            case LENS:
            case NONE:
                return adjustments.getDuoAdjust().isDirty() ||
                        adjustments.getHslAdjust().isDirty();
            case BACKGROUND:
            case FOREGROUND:
                return adjustments.hasActive();

            case POINT:
            case LINEAR:
            case RADIAL:
            case MIRROR:
            case RECTANGLE:
                return true;
        }
        return false;
    }


    public void render() {
        renderer.applyConfig(adjustments);
    }

    public void refresh() {
        renderer.onOutputSize(adjustments);
    }

    /**
     * Editors are reset before the renderer is refreshed, so the refresh sees the reset values.
     */
    public void reset() {
        adjustments.refreshAll();
        refresh();
    }


    /**
     * A null editor falls back to refresh, which passes only the registry to the renderer.
     */
    public void setTool(BaseEditor baseEditor) {
        if (baseEditor != null) {
            renderer.onInputSize(adjustments, baseEditor);
        } else {
            refresh();
        }
    }


    /**
     * Each part of the data goes to the same editor that toLayerData reads it from, so a saved
     * layer restores unchanged. For example, curve goes to the curve editor, which getCurve
     * returns.
     */
    public void applyData(LayerData otherItem) {
        adjustments.getMaskParams().setMask(otherItem.getMask());
        adjustments.getAdjustment().setAdjustment(otherItem.getAdjustment());
        adjustments.getCurveAdjust().setModel(otherItem.getCurve());
        adjustments.getLevelAdjust().setModel(otherItem.getLevel());
        adjustments.getBalanceAdjust().setModel(otherItem.getBalance());
        adjustments.getDuoAdjust().setModel(otherItem.getDuo());
        adjustments.getHslAdjust().setModel(otherItem.getHsl());
        adjustments.getColorifyAdjust().setModel(otherItem.getColorify());
        adjustments.getVignetteAdjust().setVignette(otherItem.getVignette());
        adjustments.getFocusAdjust().setModel(otherItem.getFocus());
    }

    /**
     * The listener comes off the current mask editor before it is replaced, so changes to the
     * discarded editor no longer notify this layer; the new editor then gets the same listener.
     */
    public void setMask(MaskFilter2 maskAdjust) {
        adjustments.getMaskParams().removeOnPropertyChangedCallback(listener);
        adjustments.setMask(maskAdjust);
        maskAdjust.addOnPropertyChangedCallback(listener);
    }

    /**
     * Only a renderer of type ForegroundMaskAdjustFilter takes a mask bitmap; for any other
     * renderer the bitmap is ignored.
     */
    public void setBitmap(Bitmap bitmap) {
        if (renderer instanceof ForegroundMaskAdjustFilter) {
            ((ForegroundMaskAdjustFilter) renderer).setMaskBitmap(bitmap);
        }
    }


    public boolean isBackground() {
        return adjustments.getMaskParams().getMaskType() == Project.MaskType.BACKGROUND;
    }

    public boolean isNone() {
        return adjustments.getMaskParams().getMaskType() == Project.MaskType.NONE;
    }

    public boolean isMask() {
        return adjustments.getMaskParams().getMaskType() == Project.MaskType.FOREGROUND ||
                adjustments.getMaskParams().getMaskType() == Project.MaskType.BACKGROUND;
    }

    /**
     * For the selective vignette drawer the vignette editor gets the new mask filter and the
     * layer's mask editor stays; for colorify the colorify editor is marked dirty before the mask
     * is replaced; any other id only replaces the mask through setMask, which also moves the
     * listener.
     */
    public void setParams(int id, MaskFilter2 parseFromData) {
        if (id == R.id.drawer_selective_vignette) {
            getVignette().setMaskFilter(parseFromData);
        } else {
            if (id == R.id.drawer_tools_colorify) {
                getColorify().setDirty(true);
                setMask(parseFromData);
            } else {
                setMask(parseFromData);
            }
        }
    }

    public void reapply() {
        renderer.onInputSize(adjustments, adjustments.getMaskParams());
    }

    /**
     * The layer data goes through a Gson string and is parsed back into a JSONObject; if that
     * parse throws, the stack trace is printed and null is returned.
     */
    public JSONObject toJson() {
        try {
            LayerData layerData = toLayerData();
            String x = new Gson().toJson(layerData);
            return new JSONObject(x);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public BalanceEditor getBalance() {
        return adjustments.getBalanceAdjust();
    }

    public ColorifyEditor getColorify() {
        return adjustments.getColorifyAdjust();
    }

    public CurveEditor getCurve() {
        return adjustments.getCurveAdjust();
    }

    public DuoEditor getDuo() {
        return adjustments.getDuoAdjust();
    }

    public FocusEditor getFocus() {
        return adjustments.getFocusAdjust();
    }

    public HslEditor getHsl() {
        return adjustments.getHslAdjust();
    }

    public LevelEditor getLevel() {
        return adjustments.getLevelAdjust();
    }

    public AdjustmentFilter getAdjustment() {
        return adjustments.getAdjustment();
    }

    public VignetteFilter getVignette() {
        return adjustments.getVignetteAdjust();
    }

    public MaskFilter2 getMaskParams() {
        return adjustments.getMaskParams();
    }


    /**
     * Reads each part from the same editor that applyData writes it to and adds the layer id as
     * text, so fromData on the result restores the same identifier.
     */
    public LayerData toLayerData() {
        LayerData layerData = new LayerData();
        layerData.setMask(getMaskParams().getModel());
        layerData.setAdjustment(getAdjustment().getModel());
        layerData.setCurve(getCurve().getModel());
        layerData.setLevel(getLevel().getModel());
        layerData.setBalance(getBalance().getModel());
        layerData.setDuo(getDuo().getModel());
        layerData.setHsl(getHsl().getModel());
        layerData.setColorify(getColorify().getModel());
        layerData.setVignette(getVignette().getModel());
        layerData.setFocus(getFocus().getModel());
        layerData.setIdentifier(layerId.toString());
        return layerData;
    }

    public void setViewport(int w, int h) {
        renderer.setViewportSize(w, h);
    }

    /**
     * Flips the inverted flag of the mask chosen as in isEnabled, then passes the registry to the
     * renderer's onOutputSize. Calling it twice with the same id leaves the flag as it was.
     */
    public void toggle(int optionId) {
        if (optionId != R.id.drawer_selective_vignette) {
            adjustments.getMaskParams().setInverted(!adjustments.getMaskParams().isInverted());
        } else {
            adjustments.getVignetteAdjust().getMaskFilter().setInverted(!adjustments.getVignetteAdjust().getMaskFilter().isInverted());
        }
        renderer.onOutputSize(adjustments);
    }


}
