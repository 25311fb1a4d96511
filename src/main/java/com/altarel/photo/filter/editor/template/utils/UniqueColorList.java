/*
 * A NamedKey list whose add skips any item already present by NamedKey.equals, returning false for
 * the duplicate.
 */
package com.altarel.photo.filter.editor.template.utils;

import com.altarel.photo.filter.editor.template.models.NamedKey;

import java.util.ArrayList;

public class UniqueColorList extends ArrayList<NamedKey> {
    @Override
    public boolean add(NamedKey namedKey) {
        // A linear scan, so each add costs time proportional to the list size.
        if (!contains(namedKey)) {
            return super.add(namedKey);
        }
        return false;
    }
}
