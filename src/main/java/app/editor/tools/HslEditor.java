/*
 * Editor for per-color hue, saturation and luminance adjustments, stored in the model as a
 * two-level float array indexed first by channel and then by color. Slider values in hundredths
 * are divided by 100 on the way in and multiplied back on the way out. getHues, getSaturations and
 * getLuminances return rows 0, 1 and 2, which match the channel indices used for writing.
 */
package app.editor.tools;

import com.altarel.photo.filter.editor.protools.models.Base;
import com.altarel.photo.filter.editor.protools.models.HSL;
import com.altarel.photo.filter.editor.util.FilterCreater.OptionType;

public class HslEditor extends BaseEditor {
    public static final OptionType hslOption = OptionType.HSL;

    private HSL model;

    /**
     * Column index of a color range; RED and any other unlisted option fall to column 0.
     */
    private int getHueIndex(OptionType parameterType) {
        switch (parameterType) {
            case BLUE:
                return 4;
            case GREEN:
                return 3;
            case MAGENTA:
                return 5;
            case ORANGE:
                return 1;
            case YELLOW:
                return 2;
            default:
                return 0;
        }
    }

    public static HslEditor create() {
        HslEditor editor = new HslEditor();
        editor.model = HSL.create();
        return editor;
    }

    /**
     * Row index: hue 0, saturation 1, luminance 2. Any unlisted option is treated as hue.
     */
    private int getChannelIndex(OptionType parameterType) {
        switch (parameterType) {
            case LUMINANCE:
                return 2;
            case SATURATION:
                return 1;
            default:
                return 0;
        }
    }

    public OptionType getOptionType() {
        return hslOption;
    }

    public void reset() {
        this.model.resetArray();
        setDirty(false);
    }

    public float[] getHues() {
        return this.model.getRow0();
    }

    public float[] getLuminances() {
        return this.model.getRow2();
    }

    public float[] getSaturations() {
        return this.model.getRow1();
    }

    public HSL getModel() {
        return this.model;
    }

    public void setModel(Base base) {
        if (base instanceof HSL) {
            this.model = ((HSL) base);
            setDirty(base.isInitialized());
        }
    }

    /**
     * For example, GREEN with SATURATION and 35 stores 0.35 at [1][3].
     */
    public void setValue(OptionType colorType, OptionType channelType, int value) {
        this.model.getArray()[getChannelIndex(channelType)][getHueIndex(colorType)] = (value / 100.0F);
        setDirty(true);
    }

    /**
     * The int cast truncates toward zero, so a stored 0.357 reads back as 35.
     */
    public int getValue(OptionType colorType, OptionType channelType) {
        return (int) (100.0F * this.model.getArray()[getChannelIndex(channelType)][getHueIndex(colorType)]);
    }
}
