/*
 * Downloads on AsyncTask's background thread and reports on the main thread through Callback. The
 * cache file is named after the URL-encoded URL, so each URL maps to one file. Bytes go to a
 * ".part" file that is renamed once the copy ends. Any exception yields null, which becomes
 * onError.
 */
package com.altarel.photo.filter.editor.managers;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Fetches a file into the cache folder (once; a cached copy is reused) and hands it over opened.
 */
public class FileDownloadTask extends AsyncTask<String, Void, FileInputStream> {

    public interface Callback {
        void onSuccess(FileInputStream stream);

        void onError();
    }

    private final Context context;
    private final Callback callback;

    public FileDownloadTask(Context context, Callback callback) {
        // The task keeps the application context, so it does not hold an activity during the
        // download.
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    @Override
    protected FileInputStream doInBackground(String... urls) {
        // Only urls[0] is read. Encoding turns slashes and colons into %2F and %3A, which gives
        // one flat file name.
        File file = new File(context.getCacheDir(), URLEncoder.encode(urls[0]));
        try {
            // An existing file is taken as complete and opened without any network access.
            if (!file.exists()) {
                File part = new File(file.getPath() + ".part");
                HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    connection.disconnect();
                }
                part.renameTo(file);
            }
            return new FileInputStream(file);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(FileInputStream stream) {
        if (stream != null) {
            // The opened stream passes to the receiver, which has to close it.
            callback.onSuccess(stream);
        } else {
            callback.onError();
        }
    }
}
