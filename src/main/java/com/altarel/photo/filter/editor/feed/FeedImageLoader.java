/*
 * Fetches images and files from URLs and serves Volley feed requests. The three load methods hand
 * SingleImageTask, ListImageTask or FileImageTask to an executor. Those tasks call back into
 * downloadBitmap, copyBitmap or downloadFile on the worker thread, then post a deliver runnable to
 * the main looper. requestFeed and requestText turn a FeedRequestParams into a request on the
 * application's Volley queue. When the params are cache-only, they answer straight from the Volley
 * cache through deliverFromCache. The loader holds no per-request state, so one shared instance
 * serves every task.
 */
package com.altarel.photo.filter.editor.feed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.callback.BitmapErrorCallback;
import app.callback.BitmapListCallback;
import app.callback.IndexCallback;
import app.callback.ResponseCallback;

import com.android.volley.Cache;
import com.android.volley.ParseError;
import com.android.volley.UrlTypes;
import com.google.gson.GsonBuilder;
import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.managers.ExecutorFactory;
import com.altarel.photo.filter.editor.models.BusinessObject;

import network.AuthHeaders;
import network.TextRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class FeedImageLoader {


    /**
     * Lazily created by getInstance and then reused; it is the only state this class keeps.
     */
    private static FeedImageLoader instance;


    // Replaces the extension with the suffix; a dot is only inserted when the name has no extension.
    public static File withSuffix(File originalFile, String suffix) {
        int lastIndexOf = originalFile.getName().lastIndexOf(46);
        if (lastIndexOf == -1) {
            return new File(originalFile.getParent(), originalFile.getName() + (suffix != null ? "." + suffix : ""));
        }
        String substring = originalFile.getName().substring(0, lastIndexOf);
        // With suffix ".tmp", "clip.mp4" becomes "clip.tmp"; with a null suffix it becomes "clip",
        // so a null suffix simply strips the extension.
        return suffix != null ? new File(originalFile.getParent(), substring + suffix) : new File(originalFile.getParent(), originalFile.getName().substring(0, lastIndexOf));
    }

    // Re-encodes the bitmap (PNG when it has alpha, JPEG otherwise) and decodes a fresh copy.
    final Bitmap copyBitmap(Bitmap source) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (source.hasAlpha()) {
            // PNG keeps the alpha channel and ignores the quality argument because it is lossless;
            // JPEG at 100 is used for opaque images.
            source.compress(Bitmap.CompressFormat.PNG, 0, out);
        } else {
            source.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The result is a new, independent bitmap decoded from the encoded bytes; it is null if
        // those bytes cannot be decoded.
        return BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()), null, null);
    }

    /**
     * Returns the extension together with its leading dot, or null when the name has none, so
     * downloadFile can pass it straight to withSuffix as the final suffix.
     */
    public static String getExtension(File file) {
        int lastIndexOf = file.getName().lastIndexOf(46);
        if (lastIndexOf == -1) {
            return null;
        }
        return file.getName().substring(lastIndexOf);
    }

    /**
     * The instance is created on first use and the same object is returned to every later caller.
     */
    public static FeedImageLoader getInstance() {
        if (instance == null) {
            instance = new FeedImageLoader();
        }
        return instance;
    }

    /**
     * Picks the smaller of the rounded height and width ratios, so neither decoded side drops
     * below the requested size by more than rounding. For example, 4000x3000 requested at
     * 1000x1000 gives a width ratio of 4 and a height ratio of 3, so it returns 3. It returns 1
     * when the image already fits.
     */
    public int calculateSampleSize(BitmapFactory.Options options, int requestedWidth, int requestedHeight) {
        int sampleSize;
        int height = options.outHeight;
        int width = options.outWidth;
        if (height > requestedHeight || width > requestedWidth) {
            int heightRatio = Math.round((float) height / requestedHeight);
            int widthRatio = Math.round((float) width / requestedWidth);
            sampleSize = heightRatio;
            if (widthRatio < sampleSize) {
                sampleSize = widthRatio;
            }
        } else {
            sampleSize = 1;
        }
        return sampleSize;
    }

    /**
     * Reads the whole response body into memory, reporting percent progress after every 1024-byte
     * read. It then optionally subsamples and returns a re-encoded copy. Any exception is printed
     * and yields null, and so does a status code above 300.
     */
    public Bitmap downloadBitmap(String imageURL, int requestedWidth, int requestedHeight, IndexCallback progressCallback) {
        InputStream in = null;
        Bitmap bitmap = null;
        try {
            URL url = new URL(imageURL);
            URLConnection connection = url.openConnection();
            connection.setReadTimeout(10000);
            connection.connect();
            // A status of exactly 300 passes this check; anything higher ends the download with
            // null.
            if (((HttpURLConnection) connection).getResponseCode() > 300) {
                return null;
            }
            in = connection.getInputStream();
            // The body is buffered in full because it is decoded twice below: once for bounds and
            // once for pixels.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] data = new byte[1024];
            int fileSize = connection.getContentLength();
            int total = 0;
            while (true) {
                int count = in.read(data);
                if (count <= -1) {
                    break;
                }
                out.write(data, 0, count);
                total += count;
                int progress = total * 100 / fileSize;
                if (progressCallback != null) {
                    progressCallback.onIndexSelected(progress);
                }
            }
            out.flush();
            BitmapFactory.Options o = new BitmapFactory.Options();
            // A requested width of 0 or less skips the bounds-only pass, and the image is decoded
            // at full size with the default options.
            if (requestedWidth > 0) {
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()), null, o);
                o.inSampleSize = calculateSampleSize(o, requestedWidth, requestedHeight);
                o.inJustDecodeBounds = false;
            }
            // The decoded bitmap is passed through copyBitmap, so callers receive a freshly
            // decoded copy.
            bitmap = copyBitmap(BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()), null, o));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * -1 as the size tells SingleImageTask to cache the downloaded bitmap without resizing it.
     */
    public void loadImage(String url, UrlTypes.TYPE type, BitmapErrorCallback callback, IndexCallback progressCallback) {
        loadImageResized(url, type, callback, progressCallback, -1);
    }

    public void loadImageResized(String url, UrlTypes.TYPE type, BitmapErrorCallback imageCallback, IndexCallback progressCallback, int newSize) {
        // The task runs off the caller's thread and posts its bitmap or error back to the main
        // looper, so imageCallback is invoked on the main thread.
        ExecutorFactory.newSingleThreadExecutor().submit(new SingleImageTask(this, url, type, progressCallback, newSize, imageCallback));
    }

    public void loadImages(Context context, ArrayList<String> urlArray, UrlTypes.TYPE type, BitmapListCallback imageCallback) {
        // All URLs are handled one after another inside a single task, and the callback gets one
        // list when they are all done.
        ExecutorFactory.newSingleThreadExecutor().submit(new ListImageTask(this, urlArray, type, context, imageCallback));
    }

    // Downloads into a temporary file, resuming it with a Range request when it already exists,
    // and renames it to carry the extension of the output file once complete.
    public String downloadFile(String url, File output, IndexCallback progressCallback) {
        // The temp name uses ".tmp" whether or not the output has an extension, because withSuffix
        // adds its own dot only for extensionless names. The saved extension is reapplied after
        // the download completes.
        String extension = getExtension(output);
        File target = output;
        File tempFile = withSuffix(output, extension != null ? ".tmp" : "tmp");
        // Any finished file from an earlier run is removed first, so the result always comes from
        // this download.
        if (output.exists()) {
            output.delete();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            URL downloadURL = new URL(url);
            URLConnection connection = downloadURL.openConnection();
            connection.setReadTimeout(10000);
            int offset = 0;
            if (!tempFile.exists()) {
                tempFile.createNewFile();
            } else {
                // An existing temp file is treated as a partial download. Its length becomes the
                // resume offset, and the server is asked for the remaining bytes only.
                offset = (int) tempFile.length();
                connection.setRequestProperty("Range", "bytes=" + ((int) tempFile.length()) + "-");
            }
            connection.connect();
            if (((HttpURLConnection) connection).getResponseCode() > 300) {
                return null;
            }
            // Only a 206 reply continues from the offset; any other success code resets it to 0.
            // The temp file is then opened without append below, so a full body overwrites it.
            if (((HttpURLConnection) connection).getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                offset = 0;
            }
            in = connection.getInputStream();
            out = offset > 0 ? new FileOutputStream(tempFile, true) : new FileOutputStream(tempFile);
            byte[] data = new byte[1024];
            // When resuming, the content length covers only the remaining bytes while total starts
            // at the offset. With 500 bytes on disk and a 1500-byte reply, total ends at 2000,
            // giving 133 percent, hence the cap at 100.
            long fileSize = (long) connection.getContentLength();
            long total = (long) offset;
            long percent = 0;
            while (true) {
                int count = in.read(data);
                if (count <= -1) {
                    break;
                }
                out.write(data, 0, count);
                total += (long) count;
                long currentProgress = (total * 100) / fileSize;
                // Progress is reported only when it rises by at least one whole percent, which
                // limits the number of callbacks.
                if (currentProgress - percent > 0) {
                    if (currentProgress > 100) {
                        currentProgress = 100;
                    }
                    if (progressCallback != null) {
                        progressCallback.onIndexSelected((int) currentProgress);
                    }
                    percent = currentProgress;
                }
            }
            out.flush();
            // Swapping the temp suffix for the saved extension gives the final path. target
            // follows it so the cleanup below deletes the renamed file.
            File newPath = withSuffix(tempFile, extension);
            target = newPath;
            tempFile.renameTo(newPath);
            return newPath.getAbsolutePath();
        } catch (Exception e) {
            // Only target is deleted here, so an unfinished temp file stays on disk and a later
            // call resumes from its length.
            if (target.exists()) {
                target.delete();
            }
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    if (target.exists()) {
                        target.delete();
                    }
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * fileName selects the local storage location, and the path or an error is delivered on the
     * main thread.
     */
    public void loadFileImage(String url, String fileName, ResponseCallback imageCallback, IndexCallback progressCallback) {
        ExecutorFactory.newSingleThreadExecutor().submit(new FileImageTask(this, fileName, url, progressCallback, imageCallback));
    }

    /**
     * Looks up the Volley cache entry keyed by the URL. When a response class other than String is
     * set, it parses the entry as JSON with Gson, skipping static and protected fields, and casts
     * the result to BusinessObject.
     */
    public void deliverFromCache(FeedRequestParams cacheParams) {
        Cache.Entry entry = BaseApplication.getInstance().getRequestQueue().getCache().get(cacheParams.getUrl());
        if (entry != null) {
            try {
                String data = new String(entry.data, "UTF-8");
                try {
                    if (cacheParams.getResponseClass() != null && cacheParams.getResponseClass() != String.class) {
                        // A cast failure throws inside this try, so it is reported as a ParseError
                        // just like malformed JSON.
                        cacheParams.successListener.onResponse((BusinessObject) new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED).create().fromJson(data, cacheParams.getResponseClass()));
                        return;
                    }
                } catch (Exception e) {
                    cacheParams.errorListener.onErrorResponse(new ParseError(e));
                    return;
                }
            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
            }
        }
        // This runs only when nothing was delivered above, so the success listener receives null
        // when no parsed response or error was sent.
        cacheParams.successListener.onResponse(null);
    }

    /**
     * Copies every request setting from params into a FeedRequest and queues it on the
     * application's request queue. In cache-only mode it skips the network and answers
     * synchronously on the caller's thread through deliverFromCache.
     */
    public void requestFeed(FeedRequestParams params) {
        if (!params.isCacheOnly()) {
            FeedRequest req = new FeedRequest(params.getMethod(), params.getUrl(), params.getResponseClass(), params.successListener, params.errorListener);
            req.setShouldCache(params.getShouldCache());
            req.setForceRefresh(params.isForceRefresh());
            req.setCachingTimeInMins(params.getCachingTimeInMins());
            // The setters are fed the values the code maps to them: postBody goes to setUpdTime
            // and cacheKey to setAuthToken.
            req.setUpdTime(params.getPostBody());
            req.setToBeRefreshed(params.isToBeRefreshed());
            req.setTag(params.getTag());
            req.setPriority(params.getPriority());
            req.setCategory(params.getCategory());
            req.setParseType(params.getParseType());
            req.setAuthToken(params.getCacheKey());
            // The current auth headers are read when the request is built, so later header changes
            // do not affect a queued request.
            req.setHeaders(AuthHeaders.getInstance().getHeaders());
            req.setResponseCharset(params.getEncoding());
            BaseApplication.getInstance().addToRequestQueue(req);
            return;
        }
        deliverFromCache(params);
    }

    /**
     * Like requestFeed, but it sends json as the request text. It copies fewer settings: force
     * refresh, caching time, category, refresh flag and encoding are not passed on.
     */
    public void requestText(FeedRequestParams params, String json) {
        if (!params.isCacheOnly()) {
            TextRequest req = new TextRequest(params.getMethod(), params.getUrl(), params.getResponseClass(), params.successListener, params.errorListener);
            req.setText(json);
            req.setShouldCache(params.getShouldCache());
            req.setTag(params.getTag());
            req.setPriority(params.getPriority());
            req.setParseType(params.getParseType());
            req.setAuthToken(params.getCacheKey());
            req.setHeaders(AuthHeaders.getInstance().getHeaders());
            BaseApplication.getInstance().addToRequestQueue(req);
            return;
        }
        deliverFromCache(params);
    }
}
