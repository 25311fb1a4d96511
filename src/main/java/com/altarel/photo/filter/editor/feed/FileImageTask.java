/*
 * Resolves a file name to a local path on a worker thread, reusing a stored file when
 * findVideoPath reports one. Otherwise it downloads the URL into the storage location for that
 * name. The path field is written here and read by FileImageDeliver after the post to the main
 * looper.
 */
package com.altarel.photo.filter.editor.feed;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.callback.IndexCallback;
import app.callback.ResponseCallback;

import com.altarel.photo.filter.editor.managers.StoragePaths;

import java.io.File;

class FileImageTask implements Runnable {
    String path;
    final FeedImageLoader loader;
    final String fileName;
    final String url;
    final IndexCallback indexCallback;
    final ResponseCallback responseCallback;

    FileImageTask(FeedImageLoader loader, String fileName, String url, IndexCallback indexCallback, ResponseCallback imageCallback) {
        this.loader = loader;
        this.fileName = fileName;
        this.url = url;
        this.indexCallback = indexCallback;
        this.responseCallback = imageCallback;
    }

    public void run() {
        this.path = StoragePaths.getInstance().findVideoPath(this.fileName);
        if (TextUtils.isEmpty(this.path)) {
            File file = StoragePaths.getInstance().getVideoFile(this.fileName);
            // downloadFile returns null on failure, which FileImageDeliver turns into an error
            // callback.
            this.path = this.loader.downloadFile(this.url, file, this.indexCallback);
        }
        new Handler(Looper.getMainLooper()).post(new FileImageDeliver(this));
    }
}
