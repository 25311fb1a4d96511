package com.altarel.photo.filter.editor.util;

/**
 * Actions the host activity can hand to the editor screen.
 */
public class EditorActions {

    public enum Action {
    }
}
