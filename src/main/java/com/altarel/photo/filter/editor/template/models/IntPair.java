/*
 * Mutable pair of public ints with no equals or hashCode, so comparisons use object identity.
 */
package com.altarel.photo.filter.editor.template.models;

public class IntPair {
    public int first;
    public int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    public IntPair() {

    }
}
