/*
 * Copies, downloads and reads template and font files kept in a cache folder under the
 * StoragePaths images directory, and decodes cached images into Bitmaps. templateFile and fontFile
 * turn a source path, URL or font name into its cache File by URL-encoding it as the file name,
 * creating the folder on demand, and every copy, download and read goes through them. The batch
 * download and async bitmap methods run on the ExecutorFactory executor and post their result to
 * the main looper. downloadFile skips any file already present, so these methods never refresh an
 * entry once it exists.
 */
package app.design;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.callback.BooleanCallback;
import app.callback.BitmapMapCallback;

import com.android.volley.UrlTypes;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.managers.ExecutorFactory;
import com.altarel.photo.filter.editor.managers.StoragePaths;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import app.auth.DocumentFileUtils;

/**
 * Local file cache under the StoragePaths images folder: templates in "/template", fonts in
 * "/template/font".
 */
public class CacheFiles {
    /**
     * Copies a local file into the template cache under the name templateFile gives it; an empty
     * path or a missing file does nothing.
     */
    public static void copyToCache(String srcPath) throws IOException {
        if (!TextUtils.isEmpty(srcPath) && new File(srcPath).exists()) {
            FileChannel src = new FileInputStream(srcPath).getChannel();
            FileChannel dst = null;
            File destFile = templateFile(srcPath);
            // templateFile returns a path under the images directory unchanged, so this
            // case-insensitive check keeps a file from being opened for writing onto itself, which
            // would truncate it before the transfer.
            if (!destFile.getPath().equalsIgnoreCase(srcPath)) {
                dst = new FileOutputStream(destFile).getChannel();
                if (dst != null && src != null) {
                    // Copies from position 0 for src.size() bytes in one call.
                    dst.transferFrom(src, 0, src.size());
                }
            }
            if (src != null) {
                src.close();
            }
            if (dst != null) {
                dst.close();
            }
        }
    }

    /**
     * Works like copyToCache, except that the destination is fontFile(name), so the name argument,
     * not the source path, decides the cache entry.
     */
    public static void copyFontToCache(String srcPath, String name) throws IOException {

        if (!TextUtils.isEmpty(srcPath) && new File(srcPath).exists()) {
            FileChannel src = new FileInputStream(srcPath).getChannel();
            FileChannel dst = null;
            File destFile = fontFile(name);
            if (!destFile.getPath().equalsIgnoreCase(srcPath)) {
                dst = new FileOutputStream(destFile).getChannel();
                if (dst != null && src != null) {
                    dst.transferFrom(src, 0, src.size());
                }
            }
            if (src != null) {
                src.close();
            }
            if (dst != null) {
                dst.close();
            }
        }

    }


    /**
     * Downloads or copies only the templates, with no font list.
     */
    public static void downloadAll(final List<String> urls, final BooleanCallback callback) {
        downloadAllWithFonts(urls, null, callback);
    }

    /**
     * In the background, each entry of urls that starts with "http" is downloaded and any other
     * entry is copied as a local path, both into templateFile(entry); then each font URL is
     * downloaded into fontFile. The callback then runs on the main thread.
     */
    public static void downloadAllWithFonts(final List<String> urls, final List<String> fontUrls, final BooleanCallback callback) {
        ExecutorFactory.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < urls.size(); i++) {
                    File loadedFile = templateFile(urls.get(i));
                    if (urls.get(i).startsWith("http")) {
                        CacheFiles.downloadFile(urls.get(i), loadedFile);
                    } else {
                        try {
                            DocumentFileUtils.copyFile(new File(urls.get(i)),
                                    loadedFile);
                        } catch (IOException e) {
                            // A failed local copy is only printed and does not change the reported
                            // result.
                            e.printStackTrace();
                        }
                    }

                }

                boolean isFontDownloadSucceed = true;

                if(fontUrls != null) {
                    for (int i = 0; i < fontUrls.size(); i++) {

                        // parsing file name from the url
                        String[] parts = fontUrls.get(i).split("/");
                        String lastPart = parts[parts.length - 1];
                        // For example, "…/fonts/Roboto.ttf" gives the last part "Roboto.ttf", and
                        // dropping 4 characters leaves "Roboto". A last part shorter than 4
                        // characters throws StringIndexOutOfBoundsException.
                        String fontName = lastPart.substring(0, lastPart.length() - 4);
                        File loadedFile = fontFile(fontName);

                        boolean isSucceed = downloadFile(fontUrls.get(i), loadedFile);
                        // Any single failed font turns the flag false, and it stays false.
                        if (isSucceed == false)
                            isFontDownloadSucceed = false;
                    }
                }

                // Copied into a final local so the inner Runnable can capture it. The value
                // reflects only the font downloads and is true when fontUrls is null.
                final  boolean isDownloadSucceed = isFontDownloadSucceed;


                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(isDownloadSucceed);
                    }
                });

            }
        });

    }

    /**
     * Returns true at once for an existing file without looking at its contents. The whole
     * response is buffered in memory before the output file is opened, so a failed read creates no
     * file.
     */
    public static boolean downloadFile(String url, File loadedFile) {
        if (loadedFile.exists())
            return true;

        URL localURL = null;
        DataOutputStream ostream = null;
        try {

            localURL = new URL(url);
            // Read in the bytes
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataInputStream stream = new DataInputStream(localURL.openStream());
            try {
                // The stream is read in 8192-byte chunks until read returns -1.
                byte[] chunk = new byte[8192];
                int read;
                while ((read = stream.read(chunk)) != -1) {
                    buffer.write(chunk, 0, read);
                }
            } finally {
                stream.close();
            }
            byte[] imageData = buffer.toByteArray();

            ostream = new DataOutputStream(new FileOutputStream(loadedFile));
            ostream.write(imageData);
            ostream.flush();
            ostream.close();
            return true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the output stream when an exception skipped the close in the try block.
            if (ostream != null) {
                try {
                    ostream.close();
                } catch (IOException e) {

                    e.printStackTrace();
                }
            }

        }

        // Reached after any IOException, including a MalformedURLException from a bad url.
        return false;

    }

    /**
     * Loads synchronously through Glide with a 720 by 720 target size, and blocks on future.get()
     * until the load finishes. A signature built from the current time gives every call a distinct
     * cache key, so Glide does not serve a result cached by an earlier call.
     */
    public static Bitmap loadBitmap(String url) {
        Bitmap bitmap = null;
        if (url != null) {
            Future<Bitmap> future = com.bumptech.glide.Glide.with(BaseApplication.getInstance())
                    .asBitmap()
                    .load(url)
                    .signature(new com.bumptech.glide.signature.ObjectKey(Calendar.getInstance().getTime()))
                    .override(720, 720)
                    .submit();
            try {
                bitmap = future.get();
                // Fall back to decoding the file directly when the loader gives nothing
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeFile(url);
                }
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                // Returning from finally means any non-null url yields either the loaded bitmap or
                // the image_asset_deafult_thumb drawable, never null, and exceptions are consumed.
                // Only a null url returns null.
                if (bitmap != null) {
                    return bitmap;
                }

                return BitmapFactory.decodeResource(BaseApplication.getInstance().getResources(),
                        R.drawable.image_asset_deafult_thumb);
            }
        }
        return bitmap;
    }

    public static File templateFile(String urlString) {

        if (urlString.startsWith(StoragePaths.getInstance().getImagesDir())) {
            return new File(urlString);
        }

        String fileName;
        fileName = URLEncoder.encode(urlString);
        File tempFile;
        String parentDir = StoragePaths.getInstance().getImagesDir() + "/template";
        File temp = new File(parentDir);
        if (!temp.exists()) {
            temp.mkdirs();
        }
        tempFile = new File(temp, fileName);
        return tempFile;

    }

    /**
     * Unlike templateFile, a name is always encoded into images/template/font, even if it is
     * already a path.
     */
    public static File fontFile(String fontName){
        String fileName;
        fileName = URLEncoder.encode(fontName);
        File tempFile;
        String parentDir = StoragePaths.getInstance().getImagesDir() + "/template/font";
        File temp = new File(parentDir);
        if (!temp.exists()) {
            temp.mkdirs();
        }
        tempFile = new File(temp, fileName);
        return tempFile;

    }

    /**
     * Runs on the caller's thread and decodes each image through loadBitmap. The cached template
     * file is used first. Otherwise an http url falls back to StoragePaths.getFileForType and any
     * other url to its raw path. The map is keyed by the original url, so a duplicate url
     * overwrites its earlier entry.
     */
    public static Map<String, Bitmap> loadBitmaps(List<String> urls) {
        Map<String, Bitmap> map = new HashMap<>();
        for (int i = 0; i < urls.size(); i++) {
            File loadedFile = templateFile(urls.get(i));
            if (!loadedFile.exists()) {
                if(urls.get(i).startsWith("http")) {
                    loadedFile = StoragePaths.getInstance().getFileForType(UrlTypes.TYPE.teplateAssets, urls.get(i));
                } else {
                    loadedFile = new File(urls.get(i));
                }
            }
            Bitmap bitmap = CacheFiles.loadBitmap(loadedFile.getAbsolutePath());
            map.put(urls.get(i), bitmap);
        }
        return map;
    }

    /**
     * Runs loadBitmaps on the executor and hands the map to the callback on the main thread.
     */
    public static void loadBitmapsAsync(final List<String> urls, final BitmapMapCallback callback) {
        ExecutorFactory.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                final Map<String, Bitmap> map = CacheFiles.loadBitmaps(urls);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onBitmapsLoaded(map);
                    }
                });
            }
        });
    }

    /**
     * Reads the cached copy that templateFile maps filePath to, not filePath itself.
     */
    public static String readTextFile(String filePath) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(new File(templateFile(filePath).getPath())));
            String line;
            String newLine = System.getProperty("line.separator");

            while ((line = br.readLine()) != null) {
                stringBuilder.append(line);
                stringBuilder.append(newLine);
            }
            if (stringBuilder.length() > 0) {
                // Each line gets a separator appended, and the last character is removed. On
                // Android the separator is "\n", so the trailing newline is removed. A missing
                // file returns "", and an I/O error mid-read returns the text read so far.
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            }
            br.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }
}
