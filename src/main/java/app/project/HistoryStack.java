/*
 * Keeps undo and redo history as two in-memory lists whose index 0 is the newest entry, mirrored
 * by two directories of JSON files named 0, 1, 2 and so on. Pushes change a list at once and queue
 * the matching file work on a single-thread executor, so writes happen in call order. Undo and
 * redo pop the list head and, unless it already carries data, wait for queued writes and then read
 * the newest file of that stack. The directories start null and must be set, as
 * FileHistoryStack.loadStacks does, before any push or pop.
 */
package app.project;

import android.text.TextUtils;

import com.altarel.photo.filter.editor.managers.ExecutorFactory;

import app.action.FileUtils;
import app.action.HistoryEntry;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import app.auth.DocumentFileUtils;

import org.json.JSONObject;

public class HistoryStack {
    protected File redoDirectory;
    protected List<HistoryEntry> redoStates;
    /**
     * Single thread, so queued saves run one at a time in submission order; loadState relies on
     * this to wait for them.
     */
    private ExecutorService executor;
    protected File undoDirectory;
    protected List<HistoryEntry> undoStates;

    /**
     * Deletes only the entries directly inside the directory; a non-directory argument is ignored.
     */
    private void clearDirectory(File file) {
        if (file.isDirectory()) {
            for (File delete : file.listFiles()) {
                delete.delete();
            }
        }
    }

    private void initStacks() {
        executor = ExecutorFactory.newSingleThreadExecutor();
        undoStates = new ArrayList<>();
        redoStates = new ArrayList<>();
    }

    /**
     * File names are counts: with files 0, 1 and 2 present, the next write goes to 3 and the
     * newest is 2, which holds only while files are added and removed at the high end.
     */
    private void saveState(final HistoryEntry entry, final boolean redo, final boolean clearRedoStates) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // When clearing, the redo flag is ignored: redo files are wiped and the entry
                // always goes to the undo directory.
                if (clearRedoStates) {
                    clearDirectory(HistoryStack.this.getRedoDirectory());
                    FileUtils.writeJson(entry.toJson(), HistoryStack.this.getUndoDirectory() + "/" + HistoryStack.this.getUndoDirectory().listFiles().length);
                    return;
                }
                // The newest file of the opposite stack is dropped, the entry is written to the target stack.
                String str;
                // Example: undo holds files 0, 1 and 2 and redo is pushed, so undo/2 is deleted
                // and the entry is written to redo under the current redo file count.
                if (redo) {
                    str = HistoryStack.this.getUndoDirectory() + "/" + (HistoryStack.this.getUndoDirectory().listFiles().length - 1);
                } else {
                    str = HistoryStack.this.getRedoDirectory() + "/" + (HistoryStack.this.getRedoDirectory().listFiles().length - 1);
                }
                File file = new File(str);
                if (file.exists()) {
                    file.delete();
                }
                JSONObject json = entry.toJson();
                if (redo) {
                    FileUtils.writeJson(json, HistoryStack.this.getRedoDirectory() + "/" + HistoryStack.this.getRedoDirectory().listFiles().length);
                    return;
                }
                FileUtils.writeJson(json, HistoryStack.this.getUndoDirectory() + "/" + HistoryStack.this.getUndoDirectory().listFiles().length);
            }
        });
    }

    public HistoryStack() {
        initStacks();
    }

    public void push(HistoryEntry entry, boolean redo) {
        if (redo) {
            redoStates.add(0, entry);
        } else {
            undoStates.add(0, entry);
        }
        saveState(entry, redo, false);
    }

    /**
     * For a fresh action: redo history is dropped here in memory and on disk by the queued task.
     */
    public void pushAndClearRedo(HistoryEntry entry) {
        redoStates.clear();
        undoStates.add(0, entry);
        saveState(entry, true, true);
    }

    public File getRedoDirectory() {
        return redoDirectory;
    }

    public File getUndoDirectory() {
        return undoDirectory;
    }

    public boolean hasRedo() {
        return !redoStates.isEmpty();
    }

    public boolean hasUndo() {
        return !undoStates.isEmpty();
    }

    /**
     * An entry whose entity type is non-empty already holds its data and is returned without
     * touching disk. Otherwise it is filled from the newest file of the chosen stack; null comes
     * back when that file is missing or anything throws.
     */
    public HistoryEntry loadState(HistoryEntry entry, boolean undo) {
        try {
            if (!TextUtils.isEmpty(entry.getEntityType())) {
                return entry;
            }
            // Wait until every queued disk write has finished before reading.
            executor.submit(new Runnable() {
                @Override
                public void run() {
                }
            }).get();
            String str;
            if (undo) {
                str = getUndoDirectory() + "/" + (getUndoDirectory().listFiles().length - 1);
            } else {
                str = getRedoDirectory() + "/" + (getRedoDirectory().listFiles().length - 1);
            }
            File file = new File(str);
            if (file.exists()) {
                entry.fromJson(
                        new JSONObject(new String(DocumentFileUtils.readFileBytes(file.getAbsolutePath()), Charset.defaultCharset())));
                return entry;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public HistoryEntry redo() {
        if (hasRedo()) {
            return loadState(redoStates.remove(0), false);
        }
        return null;
    }

    public HistoryEntry undo() {
        if (hasUndo()) {
            return loadState(undoStates.remove(0), true);
        }
        return null;
    }
}
