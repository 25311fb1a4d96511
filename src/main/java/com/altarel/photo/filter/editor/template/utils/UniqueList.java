/*
 * Upper-cases each added string, dropping null, empty and case-insensitive duplicates: adding
 * "red" then "Red" leaves only "RED".
 */
package com.altarel.photo.filter.editor.template.utils;

import android.text.TextUtils;

import java.util.ArrayList;

public class UniqueList extends ArrayList<String> {
    @Override
    public boolean add(String s) {
        // The upper-cased form is checked, since only upper-cased values are stored.
        if (TextUtils.isEmpty(s) || contains(s.toUpperCase())) {
            return false;
        }
        return super.add(s.toUpperCase());
    }
}
