/*
 * Mirrors a Level model into parallel per-channel arrays of input black, input white, gamma,
 * output black and output white, where index 0 is red, 1 green and 2 blue. The plain arrays hold
 * each color channel's own levels. The arrays prefixed alt receive the combined RGB levels, copied
 * into all three slots. setModel reads black, white and gamma from positions 0, 1 and 2 of each of
 * the model's four level lists and always sets the output range to 0 to 1.
 */
package app.editor.tools;

import com.altarel.photo.filter.editor.protools.models.Base;
import com.altarel.photo.filter.editor.protools.models.Level;
import com.altarel.photo.filter.editor.util.FilterCreater.OptionType;

public class LevelEditor extends BaseEditor {
    public static final OptionType levelOption = OptionType.LEVEL;

    protected Level model;

    /**
     * Every channel starts at input black 0, input white 1, gamma 1 and output 0 to 1.
     */
    protected float[] inputBlack = {0.0f, 0.0f, 0.0f};

    protected float[] inputWhite = {1.0f, 1.0f, 1.0f};

    protected float[] gamma = {1.0f, 1.0f, 1.0f};

    protected float[] outputBlack = {0.0f, 0.0f, 0.0f};

    protected float[] outputWhite = {1.0f, 1.0f, 1.0f};

    /**
     * The alt arrays hold the combined RGB levels, written through setAllChannels with rgbChannel
     * true.
     */
    protected float[] altInputBlack = {0.0f, 0.0f, 0.0f};

    protected float[] altInputWhite = {1.0f, 1.0f, 1.0f};

    protected float[] altGamma = {1.0f, 1.0f, 1.0f};

    protected float[] altOutputBlack = {0.0f, 0.0f, 0.0f};

    protected float[] altOutputWhite = {1.0f, 1.0f, 1.0f};


    public static LevelEditor create() {
        LevelEditor editor = new LevelEditor();
        editor.model = Level.create();
        return editor;
    }

    /**
     * rgbChannel chooses the target: true writes slot 0 of the alt arrays and false writes slot 0
     * of the per-channel arrays. The green and blue setters follow the same pattern with slots 1
     * and 2.
     */
    public void setChannelRed(float blackPoint, float whitePoint, float gammaValue, float outputMin, float outputMax, boolean rgbChannel) {
        if (rgbChannel) {
            this.altInputBlack[0] = blackPoint;
            this.altInputWhite[0] = whitePoint;
            this.altGamma[0] = gammaValue;
            this.altOutputBlack[0] = outputMin;
            this.altOutputWhite[0] = outputMax;
        } else {
            this.inputBlack[0] = blackPoint;
            this.inputWhite[0] = whitePoint;
            this.gamma[0] = gammaValue;
            this.outputBlack[0] = outputMin;
            this.outputWhite[0] = outputMax;
        }
    }

    /**
     * A model of any other type is ignored. Each of the four level lists must hold at least three
     * entries, since get(2) is read. Dirty then follows the model's initialized flag.
     */
    public void setModel(Base base) {
        if (base instanceof Level) {
            this.model = ((Level) base);
            if (getModel() != null) {
                float rgbInputBlack = getModel().getRgbLevels().get(0).floatValue();
                float rgbInputWhite = getModel().getRgbLevels().get(1).floatValue();
                float rgbGamma = getModel().getRgbLevels().get(2).floatValue();
                float redInputBlack = getModel().getRedLevels().get(0).floatValue();
                float redInputWhite = getModel().getRedLevels().get(1).floatValue();
                float redGamma = getModel().getRedLevels().get(2).floatValue();
                float greenInputBlack = getModel().getGreenLevels().get(0).floatValue();
                float greenInputWhite = getModel().getGreenLevels().get(1).floatValue();
                float greenGamma = getModel().getGreenLevels().get(2).floatValue();
                float blueInputBlack = getModel().getBlueLevels().get(0).floatValue();
                float blueInputWhite = getModel().getBlueLevels().get(1).floatValue();
                float blueGamma = getModel().getBlueLevels().get(2).floatValue();
                // RGB levels go into the alt arrays before red, green and blue fill their own
                // slots. For RGB levels [0.1, 0.9, 1.2], every alt slot becomes black 0.1, white
                // 0.9, gamma 1.2, output 0 and 1.
                setAllChannels(rgbInputBlack, rgbInputWhite, rgbGamma, 0.0F, 1.0F, true);
                setChannelRed(redInputBlack, redInputWhite, redGamma, 0.0F, 1.0F, false);
                setChannelGreen(greenInputBlack, greenInputWhite, greenGamma, 0.0F, 1.0F, false);
                setChannelBlue(blueInputBlack, blueInputWhite, blueGamma, 0.0F, 1.0F, false);
                setDirty(base.isInitialized());
            }
        }
    }

    public OptionType getOptionType() {
        return levelOption;
    }

    public boolean isDirty() {
        return super.isDirty();
    }

    /**
     * Clearing dirty also sets the model's initialized flag to false through setDirty. setModel
     * then reloads the arrays from the same model and, with the flag false, leaves the editor not
     * dirty.
     */
    public void reset() {
        setDirty(false);
        model.setInitialized(false);
        setModel(model);
    }

    /**
     * These getters hand out the editor's own arrays, so a caller that writes into one changes the
     * editor's state directly.
     */
    public float[] getAltGamma() {
        return this.altGamma;
    }

    public float[] getAltOutputWhite() {
        return this.altOutputWhite;
    }

    public float[] getAltInputWhite() {
        return this.altInputWhite;
    }

    public float[] getAltInputBlack() {
        return this.altInputBlack;
    }

    public float[] getAltOutputBlack() {
        return this.altOutputBlack;
    }

    public float[] getGamma() {
        return this.gamma;
    }

    public float[] getOutputWhite() {
        return this.outputWhite;
    }

    public float[] getInputWhite() {
        return this.inputWhite;
    }

    public float[] getInputBlack() {
        return this.inputBlack;
    }

    public float[] getOutputBlack() {
        return this.outputBlack;
    }

    public Level getModel() {
        return this.model;
    }

    public boolean isAutoEnabled() {
        return this.model.hasAnyCustomLevels();
    }

    public void setChannelBlue(float blackPoint, float whitePoint, float gammaValue, float outputMin, float outputMax, boolean rgbChannel) {
        if (rgbChannel) {
            this.altInputBlack[2] = blackPoint;
            this.altInputWhite[2] = whitePoint;
            this.altGamma[2] = gammaValue;
            this.altOutputBlack[2] = outputMin;
            this.altOutputWhite[2] = outputMax;
        } else {
            this.inputBlack[2] = blackPoint;
            this.inputWhite[2] = whitePoint;
            this.gamma[2] = gammaValue;
            this.outputBlack[2] = outputMin;
            this.outputWhite[2] = outputMax;
        }
    }

    public void setChannelGreen(float blackPoint, float whitePoint, float gammaValue, float outputMin, float outputMax, boolean rgbChannel) {
        if (rgbChannel) {
            this.altInputBlack[1] = blackPoint;
            this.altInputWhite[1] = whitePoint;
            this.altGamma[1] = gammaValue;
            this.altOutputBlack[1] = outputMin;
            this.altOutputWhite[1] = outputMax;
        } else {
            this.inputBlack[1] = blackPoint;
            this.inputWhite[1] = whitePoint;
            this.gamma[1] = gammaValue;
            this.outputBlack[1] = outputMin;
            this.outputWhite[1] = outputMax;
        }
    }

    /**
     * Marks the incoming level initialized before adopting it, so setModel ends with the editor
     * dirty.
     */
    public void applyLevel(Level level) {
        level.setInitialized(true);
        setModel(level);
    }

    /**
     * Writes the same five values to the red, green and blue slots of whichever array set
     * rgbChannel selects.
     */
    public void setAllChannels(float blackPoint, float whitePoint, float gammaValue, float outputMin, float outputMax, boolean rgbChannel) {
        setChannelRed(blackPoint, whitePoint, gammaValue, outputMin, outputMax, rgbChannel);
        setChannelGreen(blackPoint, whitePoint, gammaValue, outputMin, outputMax, rgbChannel);
        setChannelBlue(blackPoint, whitePoint, gammaValue, outputMin, outputMax, rgbChannel);
    }
}
