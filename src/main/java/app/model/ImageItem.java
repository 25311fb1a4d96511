/*
 * Carries one image entry's URI, crop offsets, start and end positions, sort order and selection
 * flag.
 */
package app.model;

import android.net.Uri;

public class ImageItem {


    public int sortIndex;

    public int cropX = 0;
    public int cropY = 0;
    public int start;
    public int end;
    public boolean selected;

    private Uri uri;

    /**
     * Returns an empty string instead of failing when no URI is set.
     */
    public String getPath2() {
        return uri != null ? getUri().getPath() : "";
    }

    public String getEncodedPath() {
        return uri.getEncodedPath();
    }

    /**
     * For example, start 10 and end 25 give 15.
     */
    public int getLength() {
        return end - start;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
