/*
 * Keeps two stacks of history entries, primary and secondary, in memory and mirrors them as
 * numbered JSON files in two directories. push and pushLatest update the lists at once and queue
 * the file work on a single-thread executor, so writes happen in call order, off the caller's
 * thread. popPrimary and popSecondary remove the head entry, and loadItem fills it from the file
 * whose number equals the list's new size. Both directories must be set before any push, as
 * ProjectCacheRestorer.restoreCache does.
 */
package app.project2;

import android.text.TextUtils;

import app.action.FileUtils;
import app.action.HistoryEntry;
import app.auth.DocumentFileUtils;

import com.altarel.photo.filter.editor.managers.ExecutorFactory;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class ProjectCache {
  private ExecutorService executor;
  /**
   * Index 0 is the newest entry and matches the highest-numbered file in the corresponding
   * directory.
   */
  protected List<HistoryEntry> primaryItems, secondaryItems;
  protected File primaryDir, secondaryDir;

  public ProjectCache() {
    init();
  }

  private void deleteFiles(File dir) {
    if (dir.isDirectory()) {
      // Only direct children are deleted; a path that is not a directory is left alone.
      File[] children = dir.listFiles();
      for (File file : children) {
        file.delete();
      }
    }
  }

  private void init() {
    executor = ExecutorFactory.newSingleThreadExecutor();
    this.primaryItems = new ArrayList<>();
    this.secondaryItems = new ArrayList<>();
  }

  private void writeItem(final HistoryEntry entry, final boolean shouldWritePrimary,
                         final boolean reset) {
    executor.submit(new Runnable() {

      @Override
      public void run() {
        // pushLatest path: all secondary files are cleared and the entry is written under the next
        // free number in the primary directory, e.g. files 0, 1, 2 give a new file 3.
        if (reset) {
          deleteFiles(ProjectCache.this.getSecondaryDir());
          FileUtils
                  .writeJson(entry.toJson(),
                          ProjectCache.this.getPrimaryDir() + "/" + ProjectCache.this.getPrimaryDir().listFiles().length);
        } else {
          // With the flag true, the highest-numbered primary file is removed and the entry goes to
          // the secondary directory under the next number; with it false, the two directories swap
          // roles.
          String fileName =
                  shouldWritePrimary ? ProjectCache.this.getPrimaryDir() + "/" + (ProjectCache.this.getPrimaryDir()
                          .listFiles().length - 1) : ProjectCache.this.getSecondaryDir() + "/" + (ProjectCache.this.getSecondaryDir()
                          .listFiles().length - 1);
          File file = new File(fileName);
          if (file.exists()) {
            file.delete();
          }

          JSONObject json = entry.toJson();
          fileName = shouldWritePrimary ? ProjectCache.this.getSecondaryDir() + "/" + ProjectCache.this.getSecondaryDir().listFiles().length
                  : ProjectCache.this.getPrimaryDir() + "/" + (ProjectCache.this.getPrimaryDir()
                           .listFiles().length);
          FileUtils
                  .writeJson(json, fileName);
        }
      }
    });
  }

  public void push(HistoryEntry entry, boolean toSecondary) {
    if(toSecondary) {
      // The flag passed on is toSecondary, so pushing to the secondary list writes a secondary
      // file and drops the last primary file.
      this.secondaryItems.add(0, entry);
    } else {
      this.primaryItems.add(0, entry);
    }
    writeItem(entry, toSecondary, false);
  }

  public void pushLatest(HistoryEntry entry) {
    // Every secondary entry is discarded: in memory here, and on disk when the executor runs the
    // write.
    this.secondaryItems.clear();
    this.primaryItems.add(0, entry);
    writeItem(entry, true, true);
  }


  public File getSecondaryDir() {
    return secondaryDir;
  }

  public File getPrimaryDir() {
    return primaryDir;
  }

  public boolean hasSecondary() {
    return (secondaryItems.size() > 0);

  }

  public boolean hasPrimary() {
    return (primaryItems.size() > 0);
  }

  /**
   * An entry with a non-empty entity type is returned as is; otherwise the file numbered by the
   * chosen list's size after the entry was removed is read into it. Returns null when that file is
   * missing or cannot be read or parsed.
   */
  public HistoryEntry loadItem(HistoryEntry entry, boolean fromPrimary) {
    try {
      if (!TextUtils.isEmpty(entry.getEntityType())) {
        return entry;
      }

      String fileName =
              fromPrimary ? getPrimaryDir() + "/" + primaryItems.size() : getSecondaryDir() + "/" + secondaryItems.size();
      File file = new File(fileName);
      if (file.exists()) {
        String fileData =
                new String(DocumentFileUtils.readFileBytes(file.getAbsolutePath()),
                        Charset.defaultCharset());
        JSONObject json = new JSONObject(fileData);
        entry.fromJson(json);
        return entry;
      }
    }catch (Exception e){
      e.printStackTrace();
    }

    return null;
  }

  public HistoryEntry popSecondary() {
    // Returns null without touching any file when the list is empty.
    return hasSecondary() ? loadItem(secondaryItems.remove(0), false) : null;
  }

  public HistoryEntry popPrimary() {
    return hasPrimary() ? loadItem(primaryItems.remove(0), true) : null;
  }

}
