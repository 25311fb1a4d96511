/*
 * Pairs a Bitmap with its Metadata as one LayerList item; both fields are public and default to
 * null until assigned.
 */
package com.altarel.photo.filter.editor.view;

import android.graphics.Bitmap;

import com.altarel.photo.filter.editor.models.Metadata;

import app.filter2.LayerList;

public class BitmapWithMetadata extends LayerList.Item {

    public Metadata metadata;
    public Bitmap bitmap;

    public Metadata getMetadata() {
        return metadata;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
