package app.action;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes project files (JSON, thumbnails) and deletes them. Failures are printed, not thrown.
 */
public class FileUtils {

    /**
     * Writes json.toString() to path, so a JSONObject, JSONArray or String all fit.
     */
    public static void writeJson(Object json, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(String.valueOf(json).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A path ending in .png is written as PNG, anything else as JPEG.
     */
    public static void saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        boolean png = path.toLowerCase().endsWith(".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, png ? 100 : 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void delete(String path) {
        deleteDirectory(path);
    }

    public static void deletePath(String path) {
        deleteDirectory(path);
    }

    public static void deleteFile(String path) {
        deleteDirectory(path);
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static void deleteDirectory(String path) {
        deleteRecursive(new File(path));
    }

    private static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }
}
