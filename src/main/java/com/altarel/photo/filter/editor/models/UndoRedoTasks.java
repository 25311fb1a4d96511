/*
 * Keeps two lists of shape snapshots for undo and redo. Callers get the live lists and push or pop
 * Task entries on them directly. Each Task owns its own Shape, built from the source shape when
 * the Task is created.
 */
package com.altarel.photo.filter.editor.models;

import java.io.Serializable;
import java.util.ArrayList;

public class UndoRedoTasks implements Serializable {

    private static final long serialVersionUID = 1L;
    private ArrayList<Task> undoTasks = new ArrayList<>();
    private ArrayList<Task> redoTasks = new ArrayList<>();

    public ArrayList<Task> getRedoTasks() {
        return redoTasks;
    }

    public ArrayList<Task> getUndoTasks() {
        return undoTasks;
    }

    public static class Task implements Serializable {
        private static final long serialVersionUID = 1L;
        public Shape shape;


        /**
         * Makes a fresh Shape with srcShape's width and height, then fills it through copyFrom.
         * The task therefore holds its own Shape object rather than the srcShape reference.
         */
        public Task(Shape srcShape) {
            shape = new Shape(srcShape.getWidth(), srcShape.getHeight());
            shape.copyFrom(srcShape);
        }
    }
}
