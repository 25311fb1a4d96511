/*
 * Keeps a color-balance model and turns slider values for shadow, midtone and highlight tones into
 * control points on that model's per-channel curves. Each set value is stored in the model.
 * updateCurvePoint then rewrites one fixed slot of that channel's point array: slot 1 for shadow,
 * 2 for midtone and 4 for highlight. Finally loadCurves is called again with the whole model.
 * setModel replays all twelve stored cursor values through the same path, so curves built from a
 * loaded model match those built by live edits.
 */
package app.editor.tools;

import android.graphics.PointF;

import com.altarel.photo.filter.editor.protools.models.Balance;
import com.altarel.photo.filter.editor.protools.models.Base;
import com.altarel.photo.filter.editor.util.FilterCreater.OptionType;

import static com.altarel.photo.filter.editor.util.FilterCreater.OptionType.BLUE;
import static com.altarel.photo.filter.editor.util.FilterCreater.OptionType.GREEN;
import static com.altarel.photo.filter.editor.util.FilterCreater.OptionType.HIGHLIGHT;
import static com.altarel.photo.filter.editor.util.FilterCreater.OptionType.MIDTONE;
import static com.altarel.photo.filter.editor.util.FilterCreater.OptionType.RED;
import static com.altarel.photo.filter.editor.util.FilterCreater.OptionType.RGB;
import static com.altarel.photo.filter.editor.util.FilterCreater.OptionType.SHADOW;

public class BalanceEditor extends CurveFilter {
    public static final OptionType balanceOption = OptionType.BALANCE;

    private Balance model;

    /**
     * Scale applied to a cursor value, after it is divided by 100, before it moves the midtone
     * point; the other two strength fields do the same for highlight and shadow.
     */
    private float midtoneStrength = 0.2f;

    private float highlightStrength = 0.2f;

    private float shadowStrength = 0.2f;

    public static BalanceEditor create() {
        return new BalanceEditor();
    }

    private BalanceEditor() {
        initModel();
    }

    /**
     * ensureModel builds a fresh Balance only when the field is null, so curves come from the
     * existing model or from a new default one.
     */
    private void initModel() {
        ensureModel();
        loadCurves(this.model);
    }

    public OptionType getOptionType() {
        return balanceOption;
    }

    /**
     * Dropping the model first makes initModel create a new default Balance instead of reloading
     * the old one; setDirty(false) also marks that new model as not initialized.
     */
    public void reset() {
        this.model = null;
        initModel();
        setDirty(false);
    }

    protected void ensureModel() {
        if (this.model == null)
            this.model = Balance.createBalance();
    }

    public Balance getModel() {
        return this.model;
    }

    public void setModel(Base base) {
        if (base instanceof Base) {
            this.model = ((Balance) base);
            updateCurvePoint(SHADOW, RED, this.model.getCursorValue(SHADOW, RED));
            updateCurvePoint(SHADOW, GREEN, this.model.getCursorValue(SHADOW, GREEN));
            updateCurvePoint(SHADOW, BLUE, this.model.getCursorValue(SHADOW, BLUE));
            updateCurvePoint(SHADOW, RGB, this.model.getCursorValue(SHADOW, RGB));

            updateCurvePoint(MIDTONE, RED, this.model.getCursorValue(MIDTONE, RED));
            updateCurvePoint(MIDTONE, GREEN, this.model.getCursorValue(MIDTONE, GREEN));
            updateCurvePoint(MIDTONE, BLUE, this.model.getCursorValue(MIDTONE, BLUE));
            updateCurvePoint(MIDTONE, RGB, this.model.getCursorValue(MIDTONE, RGB));

            updateCurvePoint(HIGHLIGHT, RED, this.model.getCursorValue(HIGHLIGHT, RED));
            updateCurvePoint(HIGHLIGHT, GREEN, this.model.getCursorValue(HIGHLIGHT, GREEN));
            updateCurvePoint(HIGHLIGHT, BLUE, this.model.getCursorValue(HIGHLIGHT, BLUE));
            updateCurvePoint(HIGHLIGHT, RGB, this.model.getCursorValue(HIGHLIGHT, RGB));

            loadCurves(this.model);
            setDirty(base.isInitialized());
        }
    }

    /**
     * The cursor value is written to the model first and the curve point moved next, so the later
     * loadCurves call sees the updated point. Setting dirty also marks the model initialized.
     */
    public void setValue(OptionType type, OptionType channel, int value) {
        this.model.setCursorValue(type, channel, value);
        updateCurvePoint(type, channel, value);
        loadCurves(this.model);
        setDirty(true);
    }

    /**
     * Maps one cursor value, given in hundredths, to a new point in a fixed slot of the channel's
     * curve array, written into the array returned by getCurvePoints. Tone types other than the
     * three handled leave the array untouched.
     */
    private void updateCurvePoint(OptionType type, OptionType channel, int cursorValue) {
        PointF[] curvePoints = this.model.getCurvePoints(channel);
        PointF point;
        // Dividing by 100F keeps the fraction, so a cursor value of 50 becomes 0.5 rather than 0.
        float value = cursorValue / 100F;
        switch (type) {
            default:
                break;
            case MIDTONE:
                float midtoneOffset;
                // Positive values lift the midtone point above the diagonal. Zero and negative
                // values push it below by the absolute amount, and each branch uses its own sine
                // factor.
                if (value > 0.0F) {
                    midtoneOffset = (float) (midtoneStrength * value * Math.sin(1.0471975511965976D));
                    point = new PointF(this.model.getMidToneValue() - 0.0F, this.model.getMidToneValue() + midtoneOffset);
                } else {
                    float amount = Math.abs(value);
                    float offset = (float) (midtoneStrength * amount * Math.sin(0.7853981633974483D));
                    point = new PointF(this.model.getMidToneValue() + 0.0F, this.model.getMidToneValue() - offset);
                }
                curvePoints[2] = point;
                break;
            case HIGHLIGHT:
                // For a cursor value of 50, value is 0.5 and offset is 0.2 * 0.5 = 0.1, so
                // highlight point h becomes (h, h + 0.1). Negative values shift x to the right
                // instead and keep y.
                if (value > 0.0F) {
                    float offset = highlightStrength * value;
                    point = new PointF(this.model.getHighlightPoint() - 0.0F, this.model.getHighlightPoint() + offset);
                } else {
                    float amount = Math.abs(value);
                    float offset = (float) (highlightStrength * amount * Math.cos(0.7853981633974483D));
                    point = new PointF(this.model.getHighlightPoint() + offset, this.model.getHighlightPoint());
                }
                curvePoints[4] = point;
                break;
            case SHADOW:
                // Positive values pull the shadow point left along x. Zero and negative values
                // lower it along y: -50 gives offset 0.2 * 0.5 = 0.1 and the point (s, s - 0.1).
                if (value > 0.0F) {
                    float offset = (float) (shadowStrength * value * Math.cos(1.0471975511965976D));
                    point = new PointF(this.model.getShadowPoint() - offset, this.model.getShadowPoint() - 0.0F);
                } else {
                    float amount = Math.abs(value);
                    float offset = shadowStrength * amount;
                    point = new PointF(this.model.getShadowPoint() - 0.0F, this.model.getShadowPoint() - offset);
                }
                curvePoints[1] = point;
                break;
        }

    }

}
