/*
 * getPath, getPathFromUri and getFileFromUri all end in getPathFromUriInternal with copying turned
 * on, so a content uri whose DATA column gives no readable file is copied into the cache folder
 * and the copy's path is returned. The private copy helper serves both that cache step and
 * copyFile; it creates missing parent folders and streams in 8 KB chunks. readFileBytes reads a
 * whole file into one array. Failures on the uri path are printed and give null, while the file
 * methods throw IOException to their caller.
 */
package app.auth;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.altarel.photo.filter.editor.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns picked content URIs into files and paths, and reads and copies files.
 */
public class DocumentFileUtils {

    public static byte[] readFileBytes(String path) throws IOException {
        File file = new File(path);
        // The array is sized once from file.length(), cast to int. If the stream ends early, the
        // loop stops and the rest of the array stays zero.
        byte[] bytes = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            // read may return fewer bytes than asked for, so the loop keeps filling from offset
            // read until the array is full or the stream reports end (n < 0).
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        }
        return bytes;
    }

    public static void copyFile(File source, File target) throws IOException {
        try (InputStream in = new FileInputStream(source)) {
            copy(in, target);
        }
    }

    public static String getPath(Context context, Uri uri) {
        return getPathFromUri(context, uri);
    }

    public static String getPathFromUri(Context context, Uri uri) {
        return getPathFromUriInternal(context, uri, true);
    }

    public static File getFileFromUri(Context context, Uri uri) {
        String path = getPathFromUri(context, uri);
        // A null path becomes new File(""), so this method hands back a File object even when no
        // path was found.
        return new File(path == null ? "" : path);
    }

    /**
     * A file URI gives its path, the app's own provider URI or a media URI the file it stands for.
     * Otherwise the content is copied into the cache when copyToCache is set, or the URI itself is
     * returned as text.
     */
    public static String getPathFromUriInternal(Context context, Uri uri, boolean copyToCache) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // The app's own FileProvider uri under its external-path root (xml/file_paths "pictures").
        if (context.getString(R.string.app_fileprovider_auth).equals(uri.getAuthority()) && uri.getPath().startsWith("/pictures/")) {
            // Example: a provider path of /pictures/DCIM/a.jpg maps to the external storage root
            // plus DCIM/a.jpg, because the /pictures/ prefix is stripped.
            return new File(Environment.getExternalStorageDirectory(), uri.getPath().substring("/pictures/".length())).getPath();
        }
        // The MediaStore DATA column is asked for next. Its path is used only when it is non-null
        // and readable; otherwise the code falls through to the copy step.
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                String path = index >= 0 ? cursor.getString(index) : null;
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (Exception e) {
            // Any exception from the query is printed and then treated like a missing path.
            e.printStackTrace();
        }
        // Every public caller in this class passes true, so this branch is reached only through a
        // direct call with copyToCache false.
        if (!copyToCache) {
            return uri.toString();
        }
        String name = uri.getLastPathSegment() == null ? "picked" : new File(uri.getLastPathSegment()).getName();
        // Example: a last segment of "a/b.jpg" gives the name b.jpg, saved as a file named like
        // 1700000000000_b.jpg. The millisecond prefix keeps picks made at different times from
        // overwriting each other.
        File target = new File(context.getCacheDir(), System.currentTimeMillis() + "_" + name);
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                // openInputStream can return null; that case, like an IOException, yields null.
                return null;
            }
            copy(in, target);
            return target.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void copy(InputStream in, File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            // The loop writes each chunk until read returns -1 at the end of the stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
