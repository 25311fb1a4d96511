package com.altarel.photo.filter.editor.protools.models;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The levels a new Level seeds are the unchanged pattern that hasAnyCustomLevels looks for. */
public class LevelTest {

    @Test
    public void anUntouchedLevelHasNoCustomLevels() {
        assertFalse(Level.create().hasAnyCustomLevels());
    }
}
