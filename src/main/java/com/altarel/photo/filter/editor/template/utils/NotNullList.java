/*
 * A String ArrayList whose add and addAll quietly reject null, returning false instead of storing
 * a null element or failing on a null collection.
 */
package com.altarel.photo.filter.editor.template.utils;

import java.util.ArrayList;
import java.util.Collection;

public class NotNullList extends ArrayList<String> {
    @Override
    public boolean addAll(Collection<? extends String> c) {
        // Null elements inside a non-null collection are still added.
        if (c != null) {
            return super.addAll(c);
        }
        return false;
    }

    @Override
    public boolean add(String s) {
        if (s != null) {
            return super.add(s);
        }
        return false;
    }
}
