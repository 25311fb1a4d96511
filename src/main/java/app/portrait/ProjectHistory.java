/*
 * Rebuilds undo and redo history for a project from its undo and redo directories, adding one
 * empty HistoryEntry per file found in each.
 */
package app.portrait;

import app.action.HistoryEntry;
import app.project2.ProjectCache;

import java.io.File;

public class ProjectHistory extends ProjectCache {
    public void loadHistory(Project2 project) {
        primaryDir = project.getUndoRedoDir(true);
        secondaryDir = project.getUndoRedoDir(false);
        File[] files = primaryDir.listFiles();
        // listFiles gives null when the directory can't be listed, which leaves that list
        // unchanged.
        if(files != null) {
            for (File file : files) {
                primaryItems.add(new HistoryEntry());
            }
        }
        files = secondaryDir.listFiles();
        if(files != null) {
            for (File file : files) {
                secondaryItems.add(new HistoryEntry());
            }
        }
    }
}
