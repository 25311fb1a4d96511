/*
 * Keeps undo and redo stacks of HistoryEntry in memory, newest at index 0, and mirrors them as
 * numbered JSON files in two per-project directories. initStorage must run first: it sets both
 * directories and fills each stack with one empty placeholder per file found. File names run from
 * 0 to n-1, so the next free name equals the directory's file count. File writes go through a
 * single-thread executor, so they happen in submission order, while pops read files synchronously
 * on the caller's thread.
 */
package app.action;

import android.text.TextUtils;

import com.altarel.photo.filter.editor.managers.ExecutorFactory;
import com.altarel.photo.filter.editor.template.project.TemplateProject;

import app.auth.DocumentFileUtils;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class HistoryManager {

    private ExecutorService executor;
    private List<HistoryEntry> undoList;
    private List<HistoryEntry> redoList;

    private File redoDir;
    private File undoDir;

    public HistoryManager () {
        init();
    }

    /**
     * Removes only direct children; the isDirectory check keeps listFiles from returning null
     * here.
     */
    private void deleteDirContents (File dir) {
        if (dir.isDirectory()) {
            for (File child : dir.listFiles()) {
                child.delete();
            }
        }
    }

    private void init () {
        executor = ExecutorFactory.newSingleThreadExecutor();

        undoList = new ArrayList<>();
        redoList = new ArrayList<>();
    }

    /**
     * There are three cases. postUndo (a new action) clears the redo files and appends to undo.
     * runAction deletes the highest-numbered undo file and appends to redo. Otherwise the highest
     * redo file is deleted and the entry is appended to undo.
     */
    private void writeEntryFile (final HistoryEntry entry, final boolean runAction, final boolean postUndo) {


        executor.submit(new Runnable() {
            @Override
            public void run() {

                if (postUndo) {
                    deleteDirContents(getRedoDir());
                    FileUtils.writeJson(entry.toJson(), getUndoDir() + "/" + getUndoDir().listFiles().length);
                } else {
                    File file;
                    if (runAction) {
                        // Example: with undo files 0, 1 and 2 the count is 3, so file 2 (the
                        // newest) is deleted.
                        file = new File (getUndoDir() + "/" + (getUndoDir().listFiles().length - 1));
                    } else {
                        file = new File (getRedoDir() + "/" + (getRedoDir().listFiles().length -1));
                    }

                    if (file.exists()) {
                        file.delete();
                    }

                    if (runAction) {
                        FileUtils.writeJson(entry.toJson(), getRedoDir() + "/" + getRedoDir().listFiles().length);
                    } else {
                        FileUtils.writeJson(entry.toJson(), getUndoDir() + "/" + getUndoDir().listFiles().length);
                    }
                }

            }
        });

    }

    /**
     * Moves an entry between stacks. With redo true, the entry goes on the redo stack and its file
     * moves from the undo directory to the redo directory. The list change is immediate, while the
     * file work is queued.
     */
    public void addEntry (HistoryEntry entry, boolean redo) {
        if (redo) {
            redoList.add(0, entry);
        } else {
            undoList.add(0, entry);
        }

        writeEntryFile(entry, redo, false);
    }

    /**
     * Empties only the in-memory stacks; the files in both directories stay.
     */
    public void clear() {
        if (redoList != null) {
            redoList.clear();
        }

        if (undoList != null) {
            undoList.clear();
        }
    }

    /**
     * A new action discards redo history, in memory at once and on disk through the executor.
     */
    public void pushUndo(HistoryEntry element) {
        redoList.clear();
        undoList.add(0, element);

        writeEntryFile(element, true, true);
    }

    public File getRedoDir() {
        return redoDir;
    }

    public File getUndoDir() {
        return undoDir;
    }

    public boolean hasRedo() {
        return redoList.size() > 0;
    }

    public boolean hasUndo() {
        return undoList.size() > 0;
    }

    /**
     * Placeholders have no entity type, which tells loadEntry to read the file on pop. The
     * directories are null until this runs, so file writes before it fail.
     */
    public void initStorage(TemplateProject project) {

        undoDir = project.getHistoryDir(true);
        redoDir = project.getHistoryDir(false);

        File [] undoElements = undoDir.listFiles();
        if (undoElements != null) {
            for (File file : undoElements){
                undoList.add(new HistoryEntry());
            }
        }

        File [] redoElements = redoDir.listFiles();
        if (redoElements != null) {
            for (File file : redoElements){
                redoList.add(new HistoryEntry());
            }
        }
    }

    /**
     * Only placeholders are read, from the file numbered by the stack size after the entry was
     * removed, so the stack must match the files. Returns null if the file is missing or unreadable.
     */
    public HistoryEntry loadEntry (HistoryEntry entry, boolean undo) {
        try {

            // An entry that already has an entity type is returned as it is, without reading a
            // file.
            if (TextUtils.isEmpty(entry.getEntityType())) {

                File file;

                if (undo) {
                    // After remove(0), the stack size equals the popped entry's file number. For
                    // example, three undo entries leave size 2 after a pop, so file 2 is read.
                    file = new File (getUndoDir() + "/" + undoList.size());
                } else {
                    file = new File (getRedoDir() + "/" + redoList.size());
                }

                if (file.exists()) {

                    byte [] data = DocumentFileUtils.readFileBytes(file.getAbsolutePath());

                    String jsonConvert = new String(data, Charset.defaultCharset());
                    entry.fromJson(new JSONObject(jsonConvert));
                } else {
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return entry;
    }

    /**
     * The entry is removed from the stack even when its file can't be loaded and null is returned.
     */
    public HistoryEntry popRedo() {

        if (hasRedo()) {
            return loadEntry(redoList.remove(0), false);
        }

        return null;
    }

    public HistoryEntry popUndo() {

        if (hasUndo()) {
            return loadEntry(undoList.remove(0), true);
        }

        return null;
    }
}
