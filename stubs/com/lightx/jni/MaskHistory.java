/*
 * Part of the stand-ins for the maker's native mask filters (com.lightx.jni), which no registry
 * serves: the undo and redo steps of a mask, kept as copies of the mask.
 */
package com.lightx.jni;

import org.opencv.core.Mat;

import java.util.ArrayDeque;
import java.util.Deque;

final class MaskHistory {
    private final Deque<Mat> undo = new ArrayDeque<>();
    private final Deque<Mat> redo = new ArrayDeque<>();

    /** Records the state before an edit; a new edit drops the redo steps. */
    void push(Mat before) {
        undo.push(before.clone());
        release(redo);
    }

    boolean canUndo() {
        return !undo.isEmpty();
    }

    boolean canRedo() {
        return !redo.isEmpty();
    }

    /** Returns the state to go back to and keeps current for redo. */
    Mat undo(Mat current) {
        redo.push(current.clone());
        return undo.pop();
    }

    Mat redo(Mat current) {
        undo.push(current.clone());
        return redo.pop();
    }

    /** States held, counting the current one. */
    int size() {
        return undo.size() + 1;
    }

    void clear() {
        release(undo);
        release(redo);
    }

    private static void release(Deque<Mat> steps) {
        while (!steps.isEmpty()) {
            steps.pop().release();
        }
    }
}
