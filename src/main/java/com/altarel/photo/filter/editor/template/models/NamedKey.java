/*
 * Holds a name and a value plus extra flags; equality uses name, value and flag, while enabled and
 * rank never affect equals or hashCode.
 */
package com.altarel.photo.filter.editor.template.models;

import java.util.Objects;

public class NamedKey {
    public String name;
    public String value;
    public boolean enabled = false;
    public boolean flag;
    public int rank;

    public NamedKey(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public NamedKey(String name, String value, boolean enabled) {
        this.name = name;
        this.value = value;
        this.enabled = enabled;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof NamedKey))
            return false;
        NamedKey namedKey = (NamedKey) o;
        // Two keys that differ only in flag are unequal but hash the same, because hashCode below
        // uses name and value only; equal keys still always get equal hashes.
        return Objects.equals(name, namedKey.name)
                && Objects.equals(value, namedKey.value)
                && Objects.equals(flag, namedKey.flag);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, value);
    }
}
