package duration;

import android.media.MediaMetadataRetriever;

import com.altarel.photo.filter.editor.album.MediaItem2;

/**
 * Reads a media item's length in milliseconds from its file; 0 when it can't be read.
 */
public class DurationExtractor {

    public static long extract(MediaItem2 item) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(item.path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value != null ? Long.parseLong(value) : 0L;
        } catch (Exception e) {
            return 0L;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
