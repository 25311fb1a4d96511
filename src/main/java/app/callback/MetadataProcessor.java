/*
 * Abstract base whose subclasses process a Bitmap with Metadata and take metadata updates. The
 * public field is shared and is not set here.
 */
package app.callback;

import android.graphics.Bitmap;

import com.altarel.photo.filter.editor.models.Metadata;

abstract public class MetadataProcessor {
    public Metadata metadata;

    public abstract void process(Bitmap bitmap, Metadata metadata);

    public abstract void updateMetadata(Metadata metadata);
}
