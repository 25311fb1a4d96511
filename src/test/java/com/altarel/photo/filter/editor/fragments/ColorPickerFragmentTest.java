/*
 * Checks what ColorPickerFragment returns when it finishes with a colour whose image is already
 * cached. It is attached to a gallery opened on its upload page, and it finishes with RESULT_OK
 * and the cached file's path in the "param" extra. The cache file is the one StoragePaths gives
 * for the colors type, named by the colour's int written in decimal. The test creates that file if
 * it is absent.
 */
package com.altarel.photo.filter.editor.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

import com.android.volley.UrlTypes;
import com.altarel.photo.filter.editor.activities.EditorHost;
import com.altarel.photo.filter.editor.activities.GalleryActivity;
import com.altarel.photo.filter.editor.launcher.HostDevice;
import com.altarel.photo.filter.editor.managers.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;

/** The fill colours' grid: a chosen colour comes back as its cached image. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ColorPickerFragmentTest {

    @Test
    public void aCachedColourReturnsItsImageWithoutArguments() throws Exception {
        HostDevice.install();
        // The gallery, opened on its upload page, hosts the picker.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class).putExtra("param", GalleryActivity.PAGE.UPLOAD);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().visible().get();
        ColorPickerFragment picker = new ColorPickerFragment();
        gallery.attachFragment(picker);
        EditorHost.settle();
        // Color.RED + "" is the colour's signed int in decimal, "-65536", and that string names
        // the cache file.
        File cached = StoragePaths.getInstance().getFileForType(UrlTypes.TYPE.colors, Color.RED + "");
        // The file either exists or is created as an empty file, so the picker finds a cached
        // image for red.
        assertTrue(cached.exists() || cached.createNewFile());

        picker.finishWithColor(Color.RED);
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertEquals(cached.getAbsolutePath(), shadowOf(gallery).getResultIntent().getStringExtra("param"));
    }
}
