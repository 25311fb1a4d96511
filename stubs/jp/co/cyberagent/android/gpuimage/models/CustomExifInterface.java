/*
 * Stand-in for models.CustomExifInterface of the customised GPUImage fork, which no registry
 * serves: the exif tags of a source image, kept to be written into the saved picture.
 */
package jp.co.cyberagent.android.gpuimage.models;

import androidx.exifinterface.media.ExifInterface;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class CustomExifInterface {
    private final ExifInterface exifInterface;
    private boolean orientationCleared;

    public CustomExifInterface(ExifInterface exifInterface) {
        this.exifInterface = exifInterface;
    }

    public ExifInterface getExifInterface() {
        return exifInterface;
    }

    /** The saved picture is already upright, so its orientation tag is written as normal. */
    public void clearOrientation() {
        orientationCleared = true;
    }

    /** Copies every TAG_* value the source holds, except those that describe the old image size or thumbnail. */
    public void copyTo(ExifInterface target) {
        for (Field field : ExifInterface.class.getFields()) {
            if (!Modifier.isStatic(field.getModifiers()) || !field.getName().startsWith("TAG_")
                    || field.getType() != String.class || field.getName().matches(".*(WIDTH|LENGTH|DIMENSION|THUMBNAIL|OFFSET).*")) {
                continue;
            }
            try {
                String tag = (String) field.get(null);
                String value = exifInterface.getAttribute(tag);
                if (value != null) {
                    target.setAttribute(tag, value);
                }
            } catch (IllegalAccessException | RuntimeException ignored) {
            }
        }
        if (orientationCleared) {
            target.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
        }
    }
}
