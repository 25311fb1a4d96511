package com.altarel.photo.filter.editor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.album.AlbumManager;
import com.altarel.photo.filter.editor.album.MediaItem2;
import com.altarel.photo.filter.editor.launcher.HostDevice;
import com.altarel.photo.filter.editor.launcher.LauncherScreenshot;
import com.altarel.photo.filter.editor.managers.PrefsHelper;
import com.altarel.photo.filter.editor.models.Filters;
import com.altarel.photo.filter.editor.protools.view.CropActivity;
import com.altarel.photo.filter.editor.util.FilterCreater.FilterType;
import com.altarel.photo.filter.editor.util.ToolsUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The way in to the home's tools as a returning user takes it: the home, a row of its list, the
 * gallery the row's entry opens, the gallery's pick of a photo and the crop's save, whose result
 * reaches the home.
 */
public final class GalleryFlow {
    private GalleryFlow() {
    }

    /** Call in a test of a class with @LazyApplication(ON). */
    public static LightxActivity home() {
        HostDevice.install();
        PrefsHelper.putBooleanPref(RuntimeEnvironment.getApplication(), "PREF_ONBORADING_DONE", true);
        // No trending list cached by an earlier start (PrefsHelper keeps one SharedPreferences
        // across the tests' Applications): the home shows the list the app ships.
        PrefsHelper.removeKey("PREFF_TRENDING_TOOLS_V4");
        LightxActivity activity = Robolectric.buildActivity(LightxActivity.class, LauncherScreenshot.launchIntent(""))
                .setup().visible().get();
        EditorHost.settle();
        return activity;
    }

    /** A 400x600 photo: a blue background with a light "person" in the middle, down to the bottom. */
    public static File photo(File dir) throws IOException {
        Bitmap photo = EditorHost.image(400, 600, BACKGROUND);
        EditorHost.fill(photo, 140, 120, 260, 600, PERSON);
        File file = new File(dir, "person.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    public static final int BACKGROUND = Color.rgb(30, 60, 160);
    public static final int PERSON = Color.rgb(230, 190, 160);

    /**
     * Scrolls the home's list (its Edit tab's) to the trending category's row and finds the view in
     * it, as the user sees it: shown, with a size.
     */
    public static View homeRow(LightxActivity home, String category, int id) {
        View[] found = new View[1];
        EditorHost.waitUntil("the home shows its " + category + " row", () -> {
            RecyclerView list = findList(home.getCurrentFragment().getView());
            list.scrollToPosition(ToolsUtils.getInstance().findCategoryIndex(category));
            EditorHost.settle();
            found[0] = find(list, id);
            return found[0] != null && found[0].isShown();
        });
        assertTrue("the " + category + " row's view has a size", found[0].getWidth() > 0 && found[0].getHeight() > 0);
        return found[0];
    }

    /** The home's list (its Edit tab's), whose rows span its width. */
    public static RecyclerView homeList(LightxActivity home) {
        return findList(home.getCurrentFragment().getView());
    }

    /**
     * The entry was clicked and started the gallery: a tap on the photo in the gallery's grid picks
     * it, the crop saves it whole (its "custom" ratio), and both results reach the home.
     */
    public static void pickAndCrop(LightxActivity home, File photo) {
        GalleryActivity gallery = pickInStartedGallery(home, photo);
        EditorHost.waitUntil("the crop opens", () -> shadowOf(gallery).peekNextStartedActivityForResult() != null);
        Intent cropIntent = shadowOf(gallery).getNextStartedActivityForResult().intent;
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropIntent).setup().visible().get();
        saveWholeCrop(crop, FilterType.TRANSFORM_CROP_CUSTOM);
        shadowOf(gallery).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        EditorHost.settle();
        assertTrue("the gallery returns", gallery.isFinishing());
        shadowOf(home).receiveResult(gallery.getIntent(), shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        EditorHost.settle();
    }

    /**
     * The activity the opener started next for a result, past the in-app message page that a launch
     * of the home may put in front once the server's messages arrive (a user closes it and goes on).
     */
    public static Intent nextStartedForResult(Activity opener) {
        org.robolectric.shadows.ShadowActivity.IntentForResult next;
        do {
            next = shadowOf(opener).getNextStartedActivityForResult();
        } while (next != null && InAppPopupActivity.class.getName().equals(next.intent.getComponent().getClassName()));
        assertNotNull("the opener started an activity", next);
        return next.intent;
    }

    /**
     * The opener started the gallery: the gallery starts from that intent, with storage access,
     * listing the file, and a tap on the file's cell picks it. A gallery that answers at once hands
     * its answer to the opener; one that goes on to its next screen (crop, trim) is returned as it
     * is, for that screen's answer.
     */
    public static GalleryActivity pickInStartedGallery(Activity opener, File file) {
        Intent galleryIntent = nextStartedForResult(opener);
        assertEquals(GalleryActivity.class.getName(), galleryIntent.getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        putInMediaStore(file);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, galleryIntent).setup().visible().get();
        pickInGallery(gallery, file);
        if (gallery.isFinishing()) {
            shadowOf(opener).receiveResult(galleryIntent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
            EditorHost.settle();
        }
        return gallery;
    }

    /**
     * In a started gallery on its album page: taps the grid's cell of the file, as the user picks
     * it. The gallery lists what the phone's media store held when it started (putInMediaStore) and
     * needs storage access to list it.
     */
    public static void pickInGallery(GalleryActivity gallery, File file) {
        int[] index = {-1};
        RecyclerView[] grid = new RecyclerView[1];
        EditorHost.waitUntil("the gallery's grid lists " + file.getName(), () -> {
            draw(gallery);
            grid[0] = (RecyclerView) findShown(gallery.getWindow().getDecorView(), R.id.photosList);
            if (grid[0] == null || grid[0].getAdapter() == null) return false;
            // the "All" album's items, in the order of the grid's cells (its filter: photos, all media or videos)
            for (int filter : new int[]{1, 0, 2}) {
                List<MediaItem2> items = AlbumManager.getInstance().getMediaItems(AlbumManager.getInstance().createAllBucket(), filter);
                if (items.size() != grid[0].getAdapter().getItemCount()) continue;
                for (int i = 0; i < items.size(); i++) {
                    if (file.getPath().equals(items.get(i).path)) index[0] = i;
                }
            }
            return index[0] >= 0;
        });
        grid[0].scrollToPosition(index[0]);
        draw(gallery);
        View cell = null;
        for (int i = 0; i < grid[0].getChildCount(); i++) {
            if (Integer.valueOf(index[0]).equals(grid[0].getChildAt(i).getTag())) cell = grid[0].getChildAt(i);
        }
        assertNotNull("the grid shows the cell of " + file.getName(), cell);
        EditorHost.tap(cell);
    }

    private static final List<File> mediaFiles = new ArrayList<>();
    private static Application mediaOwner;

    /**
     * The phone's media store lists the file, as its scanner does once a file is written: a photo
     * (or, by its name, a video) in the album named by its folder, newer than those listed before.
     */
    public static void putInMediaStore(File file) {
        if (mediaOwner != RuntimeEnvironment.getApplication()) {
            mediaOwner = RuntimeEnvironment.getApplication();
            mediaFiles.clear();
        }
        mediaFiles.add(file);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, Robolectric.setupContentProvider(MediaFiles.class));
    }

    /** The device's media store, listing the files put in it. */
    public static class MediaFiles extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                    MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.DISPLAY_NAME,
                    MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME});
            boolean videos = uri.getPath().contains("/video/");
            for (int i = mediaFiles.size() - 1; i >= 0; i--) {
                File file = mediaFiles.get(i);
                if (file.getName().endsWith(".mp4") != videos) continue;
                File folder = file.getParentFile();
                cursor.addRow(new Object[]{i + 1, file.getPath(), 1000 + i, 1000 + i, file.getName(),
                        String.valueOf(folder.getPath().hashCode()), folder.getName()});
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** In a crop screen: a free ratio over the whole picture (custom, or the video's fit), then save. */
    public static void saveWholeCrop(Activity crop, FilterType freeRatio) {
        draw(crop);
        findTagged(crop.getWindow().getDecorView(), freeRatio).performClick();
        draw(crop);
        crop.findViewById(R.id.img_save_crop_export).performClick();
        EditorHost.waitUntil("the crop returns", crop::isFinishing);
    }

    /** Draws the window once, as the screen does on its next frame; Robolectric draws nothing by itself. */
    public static void draw(Activity activity) {
        EditorHost.settle();
        View decor = activity.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        EditorHost.settle();
    }

    public static View find(View view, int id) {
        if (view.getId() == id) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View findShown(View view, int id) {
        if (view.getId() == id && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findShown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View findTagged(View view, FilterType type) {
        if (view.getTag() instanceof Filters.Filter && ((Filters.Filter) view.getTag()).getFilterType() == type) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findTagged(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getLayoutManager() instanceof LinearLayoutManager
                && ((LinearLayoutManager) ((RecyclerView) view).getLayoutManager()).getOrientation() == RecyclerView.VERTICAL) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Each channel within 8 of the expected colour, opaque. */
    public static void assertColor(int expected, int actual) {
        assertTrue(Integer.toHexString(expected) + " ~ " + Integer.toHexString(actual),
                Math.abs(Color.red(expected) - Color.red(actual)) < 8 && Math.abs(Color.green(expected) - Color.green(actual)) < 8
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 8 && Color.alpha(actual) == 255);
    }
}
