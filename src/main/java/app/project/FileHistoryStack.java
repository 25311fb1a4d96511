/*
 * Points the stacks at the project's undo and redo directories and adds one placeholder entry per
 * file found there, so hasUndo and hasRedo match the disk.
 */
package app.project;

import app.action.HistoryEntry;

import java.io.File;

public class FileHistoryStack extends HistoryStack {
    public void loadStacks(Project2 project) {
        this.undoDirectory = project.getHistoryDirectory(true);
        this.redoDirectory = project.getHistoryDirectory(false);
        // listFiles returns null when the directory can't be read, and the stack then stays empty.
        File[] files = this.undoDirectory.listFiles();
        if (files != null) {
            for (File ignored : files) {
                this.undoStates.add(new HistoryEntry());
            }
        }
        File[] files2 = this.redoDirectory.listFiles();
        if (files2 != null) {
            for (File ignored : files2) {
                this.redoStates.add(new HistoryEntry());
            }
        }
    }
}
