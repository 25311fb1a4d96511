/*
 * Stores editor states as lossless PNG files named by zero-padded index in a folder under the
 * app's primary external files directory, with a second folder for intermediate states.
 * saveUndoState writes at a given index and drops every later state, saveBitmapToCache appends
 * after the existing files, and getPreviousState removes the newest file and decodes the one
 * before it. The loading methods read the index saved in preferences and decode that file on a
 * background BitmapLoadTask, calling back with null when nothing can be loaded. The naming relies
 * on files staying contiguous from 0000, since the next index comes from the folder's file count.
 */
package com.altarel.photo.filter.editor.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import app.callback.BitmapCallback;

import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.application.PhotoApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class UndoCache {
    /**
     * Package-visible because BitmapLoadTask reads it to find saved states.
     */
    static String cacheFolder = "LightxCache";
    private static String intermediateCacheFolder = "LightxIntermediateCache";

    /**
     * Deletes everything inside the folder depth first but leaves the folder itself. It returns
     * false if any delete failed, and true when nothing can be listed.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        boolean b= true;
        File[] files = fileOrDirectory.listFiles();
        if (files != null) {
            for (File child : files) {
                if (child.isDirectory()) {
                    b&=deleteRecursive(child);
                }

                if(!child.delete())
                    b= false;
            }
        }
        return (b);
    }

    public static void deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
            // A media scan of the removed path lets the media store drop any entry it held for
            // that file.
            MediaScannerConnection.scanFile(PhotoApplication.getInstance2(), new String[]{file.toString()}, null, null);
        }
    }

    /**
     * Each call starts a new thread, and clearCache swallows any error.
     */
    public static void clearCacheAsync(final boolean intermediate) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                clearCache(intermediate);
            }
        }).start();
    }

    public static void clearCache(boolean intermediate) {
        try {
            File root = getCacheRoot();

            String lightxCacheFolder = intermediate ? intermediateCacheFolder : cacheFolder;

            File folder = new File(root, lightxCacheFolder);
            if (folder.exists() && folder.isDirectory())
                deleteRecursive(folder);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void loadUndoStateAsync(PhotoEditorBaseActivity activity, Uri outputUri, int position,
                                          BitmapCallback callback) {
        // The dialog shown here is dismissed by BitmapLoadTask when decoding ends; an inactive
        // activity gets a null bitmap at once on the calling thread.
        if (activity.isActivityActive()) {
            activity.showDefaultLoadingDialog(false);
            new Thread(new BitmapLoadTask(position, activity, callback)).start();
        }
        else {
            if (callback != null) {
                callback.onBitmapReady(null);
            }
        }
    }

    /**
     * Returns the file Uri of the state at the saved index, or outputUri unchanged when the index
     * is -1, the folder is missing, the index is not below the file count, or the file does not
     * exist.
     */
    public static Uri getUndoStateUri(Uri outputUri) {
        Uri imageUri = outputUri;

        int positionToLoad = PrefsHelper.getIntPref(BaseApplication.getInstance(), "bundle_current_index_for_undo_states", -1);

        if (positionToLoad > -1) {
            File root = getCacheRoot();

            File folder = new File(root, cacheFolder);
            if (folder.exists()) {
                String[] files = folder.list();

                if (files.length > 0 && positionToLoad < files.length) {
                    String fileName = String.format("%04d", positionToLoad);
                    File fp = new File(folder.getPath() + "/" + fileName);
                    if (fp.exists()) {
                        imageUri = Uri.fromFile(fp);
                    }
                }
            }
        }
        return imageUri;
    }

    public static void loadCurrentUndoState(PhotoEditorBaseActivity activity, BitmapCallback callback) {
        int index = PrefsHelper.getIntPref(activity, "bundle_current_index_for_undo_states", -1);

        // A missing index preference reads as -1 and goes straight to a null callback.
        if (index >= 0) {
            loadUndoStateAsync(activity, null, index, callback);
        }
        else {
            if (callback != null) {
                callback.onBitmapReady(null);
            }
        }
    }

    static File getCacheRoot() {
        // Index 0 is the primary external storage; this app-specific directory needs no storage
        // permission.
        return ContextCompat.getExternalFilesDirs(PhotoApplication.getInstance2(), null)[0];
    }

    /**
     * Returns false only when writing the file fails; a failed delete does not change the result.
     */
    public static boolean saveUndoState(Bitmap bitmap, int position) {
        File root = getCacheRoot();
        String fileName = String.format("%04d", position);
        boolean success = true;

        File lightxDir = new File(root, cacheFolder);
        if (lightxDir.exists()) {
            File folder = lightxDir;
            String[] files = folder.list();
            if (files != null) {
                // Drop every state from this position on, they are replaced by the new one
                for (int i = position; i < files.length; i++) {
                    // With files 0000 to 0004 and position 2, this deletes 0002, 0003 and 0004
                    // before 0002 is written again.
                    String fileToDelete = String.format("%04d", i);
                    deleteFile(folder.getPath() + "/" + fileToDelete);
                }
            }
        }
        File fp = new File(root, cacheFolder + "/" + fileName);
        fp.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(fp)) {
            // PNG ignores the quality argument, so the state is stored losslessly.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        }


        return success;
    }

    public static void saveBitmapToCache(Bitmap bitmap, boolean intermediate) {
        File root = getCacheRoot();
        File lightxDir;
        String lightxCacheFolder = intermediate ? intermediateCacheFolder : cacheFolder;

        String fileName;
        File fp;
        lightxDir = new File(root, lightxCacheFolder);
        if (lightxDir.exists()) {
            File folder = lightxDir;
            String[] files = folder.list();
            if (files != null) {
                // The new name is the current file count, so with three files the bitmap is
                // written as 0003.
                fileName = String.format("%04d", files.length);
            } else {
                fileName = "0000";
            }
            fp = new File(root, lightxCacheFolder + "/" + fileName);
            fp.getParentFile().mkdirs();
        } else {
            fileName = "0000";
            fp = new File(root, lightxCacheFolder + "/" + fileName);
            fp.getParentFile().mkdirs();
        }
        // Write errors are only logged, and the caller gets no signal.
        try (FileOutputStream fos = new FileOutputStream(fp)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the last state by name and decodes the one before it, sized to the current bitmap.
     * With a single state, it is deleted and null is returned. Null is also returned when there is
     * no current bitmap.
     */
    public static Bitmap getPreviousState(Context context, boolean intermediate) {
        File root = getCacheRoot();
        File folder;

        String lightxCacheFolder = intermediate ? intermediateCacheFolder : cacheFolder;

        folder = new File(root, lightxCacheFolder);
        if (folder.exists()) {
            String[] files = folder.list();

            if (files.length > 0) {
                // Sorting by name gives index order because names are zero-padded to four digits,
                // so 0010 sorts after 0009.
                Arrays.sort(files);
                int size = files.length;

                if (size > 0) {
                    deleteFile(folder.getPath() + "/" + files[size - 1]);
                }

                if (size > 1) {
                    String fileName = files[size - 2];
                    Bitmap bitmap = PhotoApplication.getInstance2().getCurrentBitmap();
                    if (bitmap != null) {
                        return BitmapHelper.decodeSampledFile(folder.getPath() + "/" + fileName, bitmap.getWidth(), bitmap.getHeight());
                    }
                }
            }
        }

        return null;
    }
}
