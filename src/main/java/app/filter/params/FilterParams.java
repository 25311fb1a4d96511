/*
 * Holds one integer per photo adjustment, each starting at zero, plus a currentValue that mirrors
 * the option being edited. setOption(option) loads currentValue from that option's field.
 * setOption(option, value) writes both the field and currentValue. getValue reads a field back and
 * falls back to currentValue for options without a field. copy, hasAdjustments and reset work on
 * the option fields, not on currentValue.
 */
package app.filter.params;

import com.altarel.photo.filter.editor.util.FilterCreater;

public class FilterParams {
    public int brightness = 0;
    public int contrast = 0;
    /**
     * Holds the value of the option last selected or set. It is not one of the per-option fields,
     * so copy and reset leave it out.
     */
    private int currentValue = 0;
    public int exposure = 0;
    public int gamma = 0;
    public int green = 0;
    public int hue = 0;
    public int red = 0;
    public int blue = 0;
    public int saturation = 0;
    public int shadow = 0;
    public int highlight = 0;
    public int tint = 0;
    public int warmth = 0;

    public int getCurrentValue() {
        return this.currentValue;
    }

    public void setCurrentValue(int currentValue) {
        this.currentValue = currentValue;
    }

    /**
     * Call this when the user switches option, so that currentValue shows that option's stored
     * value. An option with no matching case leaves currentValue as it was.
     */
    public void setOption(FilterCreater.OptionType option) {
        switch (option) {
            case EXPOSURE:
                this.currentValue = this.exposure;
                return;
            case CONTRAST:
                this.currentValue = this.contrast;
                return;
            case BRIGHTNESS:
                this.currentValue = this.brightness;
                return;
            case GAMMA:
                this.currentValue = this.gamma;
                return;
            case SATURATION:
                this.currentValue = this.saturation;
                return;
            case RED:
                this.currentValue = this.red;
                return;
            case GREEN:
                this.currentValue = this.green;
                return;
            case BLUE:
                this.currentValue = this.blue;
                return;
            case WARMTH:
                this.currentValue = this.warmth;
                return;
            case TINT:
                this.currentValue = this.tint;
                return;
            case HUE:
                this.currentValue = this.hue;
                return;
            case SHADOW:
                this.currentValue = this.shadow;
                return;
            case HIGHLIGHT:
                this.currentValue = this.highlight;
                return;
            default:
                return;
        }
    }

    /** Stores value as the selected option's value; options with no field keep it as currentValue only. */
    public void setOption(FilterCreater.OptionType option, int value) {
        switch (option) {
            case EXPOSURE: exposure = value; break;
            case CONTRAST: contrast = value; break;
            case BRIGHTNESS: brightness = value; break;
            case GAMMA: gamma = value; break;
            case SATURATION: saturation = value; break;
            case RED: red = value; break;
            case GREEN: green = value; break;
            case BLUE: blue = value; break;
            case WARMTH: warmth = value; break;
            case TINT: tint = value; break;
            case HUE: hue = value; break;
            case SHADOW: shadow = value; break;
            case HIGHLIGHT: highlight = value; break;
            default: break;
        }
        currentValue = value;
    }

    /**
     * The new object's currentValue starts at 0, not at this one's value, so a caller that needs
     * it must call setOption on the copy.
     */
    public FilterParams copy() {
        FilterParams params = new FilterParams();
        params.brightness = this.brightness;
        params.contrast = this.contrast;
        params.exposure = this.exposure;
        params.gamma = this.gamma;
        params.hue = this.hue;
        params.saturation = this.saturation;
        params.tint = this.tint;
        params.warmth = this.warmth;
        params.red = this.red;
        params.green = this.green;
        params.blue = this.blue;
        params.shadow = this.shadow;
        params.highlight = this.highlight;
        return params;
    }

    /**
     * For options not listed below, this returns the last value passed to setOption(option,
     * value), since only currentValue holds it.
     */
    public int getValue(FilterCreater.OptionType option) {
        switch (option) {
            case EXPOSURE:
                return this.exposure;
            case CONTRAST:
                return this.contrast;
            case BRIGHTNESS:
                return this.brightness;
            case GAMMA:
                return this.gamma;
            case SATURATION:
                return this.saturation;
            case RED:
                return this.red;
            case GREEN:
                return this.green;
            case BLUE:
                return this.blue;
            case WARMTH:
                return this.warmth;
            case TINT:
                return this.tint;
            case HUE:
                return this.hue;
            case SHADOW:
                return this.shadow;
            case HIGHLIGHT:
                return this.highlight;
            default:
                return getCurrentValue();
        }
    }

    /**
     * Only brightness, contrast, exposure, shadow, gamma, tint, highlight and warmth are checked.
     * A set where only hue, saturation, red, green or blue is non-zero returns false.
     */
    public boolean hasAdjustments() {
        if (this.brightness == 0 && this.contrast == 0 && this.exposure == 0 && this.shadow == 0 && this.gamma == 0 && this.tint == 0 && this.highlight == 0 && this.warmth == 0) {
            return false;
        }
        return true;
    }

    /**
     * currentValue is not cleared here; calling setOption(option) afterwards brings it to 0 for
     * the selected option.
     */
    public void reset() {
        this.exposure = 0;
        this.gamma = 0;
        this.brightness = 0;
        this.contrast = 0;
        this.warmth = 0;
        this.tint = 0;
        this.hue = 0;
        this.saturation = 0;
        this.green = 0;
        this.red = 0;
        this.blue = 0;
        this.shadow = 0;
        this.highlight = 0;
    }
}
