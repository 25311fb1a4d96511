// Stands in for thoughtbot expandablerecyclerview's OnGroupClickListener (see ExpandableGroup).
package com.thoughtbot.expandablerecyclerview.listeners;

public interface OnGroupClickListener {
    boolean onGroupClick(int flatPos);
}
