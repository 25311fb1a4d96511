/*
 * Rebuilds a ProjectCache for a project by pointing it at the project's two undo/redo directories
 * and adding one blank HistoryEntry per existing file.
 */
package app.project2;

import app.action.HistoryEntry;

import com.altarel.photo.filter.editor.protools.project.Project;

import java.io.File;

public class ProjectCacheRestorer extends ProjectCache {

  public ProjectCacheRestorer() {
    super();
  }

  public void restoreCache(Project project) {
    primaryDir = project.getUndoRedoDir(true);
    secondaryDir = project.getUndoRedoDir(false);

    File[] files = primaryDir.listFiles();
    if(files != null) {
      int count = files.length;
      for(int i=0; i<count; i++) {
        // Placeholders only; loadItem reads each one's data from its numbered file when it is
        // popped.
        this.primaryItems.add(new HistoryEntry());
      }
    }

    files = secondaryDir.listFiles();
    if(files != null) {
      int count = files.length;
      for(int i=0; i<count; i++) {
        this.secondaryItems.add(new HistoryEntry());
      }
    }
  }

}
