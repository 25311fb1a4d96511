/*
 * A callback with no arguments, invoked once some task has finished.
 */
package app.listeners;

public interface OnTaskDoneListener {
    void onTaskDone();
}
