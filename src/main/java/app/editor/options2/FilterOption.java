/*
 * Holds one filter option: its option type, display name, integer value and enabled flag, all
 * public and mutable. The shorter constructors chain to the full one, defaulting value to -1 and
 * enabled to true.
 */
package app.editor.options2;

import com.altarel.photo.filter.editor.util.FilterCreater;

public class FilterOption {
    public int value;
    public String name;
    public FilterCreater.OptionType type;
    public boolean enabled;
    public int getValue(){
        return this.value;
    }

    public String getName(){
        return this.name;
    }

    public FilterCreater.OptionType getType(){
        return this.type;
    }

    public FilterOption(FilterCreater.OptionType type, String name) {
        this(type, name, -1);
    }

    public FilterOption(FilterCreater.OptionType type, String name, int value) {
        this(type, name, value, true);
    }

    public FilterOption(FilterCreater.OptionType type, String name, int value, boolean enabled) {
        this.type = type;
        this.name = name;
        this.value = value;
        this.enabled = enabled;
    }
}
