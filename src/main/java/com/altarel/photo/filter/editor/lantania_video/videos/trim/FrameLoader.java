/*
 * Builds one timeline thumbnail on a worker thread: it grabs the video frame for an index, scales
 * it into the shared frame cache, and posts a FrameDisplayer so the image is set on the handler's
 * thread. The view's tag is compared with the index before posting, so a recycled row is not given
 * the wrong frame.
 */
package com.altarel.photo.filter.editor.lantania_video.videos.trim;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

import com.altarel.photo.filter.editor.application.PhotoApplication;

class FrameLoader implements Runnable {
    final VideoTrim trim;
    final int index;
    final ImageView view;

    FrameLoader(VideoTrim trim, int index, ImageView view) {
        this.trim = trim;
        this.index = index;
        this.view = view;
    }

    @Override
    public void run() {
        try {
            // frameIntervalMs holds durationMs * 1000 / frameCount, so the product is in
            // microseconds, the unit getFrameAtTime takes; index 3 with 2,000,000 asks for the
            // sync frame nearest 6 s. The outer catch drops exceptions here, including those from
            // a retriever that destroy has released.
            Bitmap bitmap = trim.retriever.getFrameAtTime(index * trim.frameIntervalMs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            try {
                if (index == 0) {
                    // The first frame is also stored full size on the application, as an unscaled
                    // copy.
                    PhotoApplication.getInstance2().setCurrentBitmap2(Bitmap.createBitmap(bitmap));
                }
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, trim.thumbWidth, trim.thumbHeight, false);
                trim.frameBitmaps.put(index, scaled);
                // The full frame is recycled only once the scaled copy is in the cache.
                bitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only show the frame if the view has not been reused for another position
            if ((Integer) view.getTag() == index) {
                // Only the handler's thread touches the view; this worker thread just queues the
                // display.
                trim.handler.post(new FrameDisplayer(this));
            }
        } catch (Exception ignore) {
        }
    }
}
