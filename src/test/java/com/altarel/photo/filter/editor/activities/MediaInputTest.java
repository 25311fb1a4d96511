/*
 * Drives the image picker that the home's instant filter tile starts, through its album, camera,
 * stock, search and fill pages, and checks the picture each one returns. Most tests build the
 * home, tap the tile, and open GalleryActivity from the intent the home started for a result,
 * stopping the home as a covering activity would. The picker's result intent carries the picture's
 * file path in the param extra. editorGets restarts the home, hands it that result, and waits
 * until the editor holds a bitmap. Permissions are granted in start() and taken back by single
 * tests, and pictures are compared by pixel with the colours the test wrote or the files the
 * server serves.
 */
package com.altarel.photo.filter.editor.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.launcher.HostDevice;
import com.altarel.photo.filter.editor.launcher.LauncherScreenshot;
import com.altarel.photo.filter.editor.managers.PrefsHelper;
import com.altarel.photo.filter.editor.models.Categories;
import com.altarel.photo.filter.editor.util.DrawerMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import server.AppServer;
import server.AppServerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pictures picked for the editor from the home: the picker's album, camera and stock tabs return
 * a file that the editor then opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MediaInputTest {
    /**
     * Replaced in the pattern test by the server atStoreAddress returns, so stop() stops whichever
     * one the field holds.
     */
    private AppServer server;
    private Application app;

    @Before
    public void start() throws IOException {
        HostDevice.install();
        server = AppServerTest.startServer();
        app = RuntimeEnvironment.getApplication();
        PrefsHelper.putBooleanPref(app, "PREF_ONBORADING_DONE", true);
        // Granted before each test; the storage and camera tests call denyPermissions afterwards
        // to take one back for their case.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
    }

    @After
    public void stop() {
        server.stop();
        PrefsHelper.removeKey("PREF_ONBORADING_DONE");
    }

    private static File png(File file, int color) throws IOException {
        // mkdirs creates album folders such as Holiday and Pets. The 300x200 PNG is lossless, so
        // its pixels read back exactly.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void collect(View view, Predicate<View> kind, List<View> found) {
        // A view counts only if it and its ancestors are visible and some part of it lies in the
        // window's visible area, so views scrolled or slid out of view are skipped. The new Rect
        // is only the out parameter that getGlobalVisibleRect fills.
        if (view.isShown() && view.getGlobalVisibleRect(new android.graphics.Rect()) && kind.test(view)) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), kind, found);
        }
    }

    private static View shown(Activity activity, Predicate<View> kind) {
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), kind, found);
        // Returns the first match in pre-order, or null when nothing shown matches, which the
        // waitUntil conditions test for.
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Held across home(), open() and editorGets() so the home's lifecycle can be driven around the
     * picker; home() must run first in any test that uses the other two.
     */
    private ActivityController<LightxActivity> homeScreen;

    /** The home; its instant filter tile asks the picker for a picture. */
    private LightxActivity home() {
        homeScreen = Robolectric.buildActivity(LightxActivity.class, LauncherScreenshot.launchIntent("")).setup().visible();
        EditorHost.settle();
        return homeScreen.get();
    }

    private static Intent pickerFor(LightxActivity home) {
        // Taps the first shown view tagged with the instant filter DrawerItem. It then reads the
        // intent the home started for a result, which editorGets needs later to deliver the
        // picker's answer.
        EditorHost.tap(shown(home, v -> v.getTag() instanceof DrawerMenu.DrawerItem
                && ((DrawerMenu.DrawerItem) v.getTag()).viewId == R.id.drawer_instant_filter));
        Intent picker = GalleryFlow.nextStartedForResult(home);
        assertEquals(GalleryActivity.class.getName(), picker.getComponent().getClassName());
        return picker;
    }

    /** The picker covers the home, which stops until it comes back. */
    private GalleryActivity open(Intent picker) {
        homeScreen.pause().stop();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, picker).setup().visible().get();
        EditorHost.settle();
        return gallery;
    }

    /** The picker's answer goes back to the home, which opens the editor on the picked file. */
    private Bitmap editorGets(LightxActivity home, Intent picker, GalleryActivity gallery) {
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        // The home is started and resumed again before receiveResult. The original picker intent
        // is passed so the result reaches the home under the request it was started with.
        homeScreen.start().resume();
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        // Polls until the editor is the current fragment and the application holds a bitmap, which
        // is then returned for pixel checks.
        EditorHost.waitUntil("the editor opens the picture", () -> home.getCurrentFragment() instanceof EditorFragment
                && PhotoApplication.getInstance2().getCurrentBitmap() != null);
        return PhotoApplication.getInstance2().getCurrentBitmap();
    }

    @Test
    public void albumPickReturnsThatAlbumsPhotoToTheEditor() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File holiday = png(new File(pictures, "Holiday/beach.png"), Color.rgb(230, 180, 40));
        File pets = png(new File(pictures, "Pets/cat.png"), Color.rgb(40, 160, 90));
        // Both files go into the media store so both albums are listed. Only Pets is opened, and
        // it holds just cat.png, so the first image shown in it is that file.
        GalleryFlow.putInMediaStore(pets);
        GalleryFlow.putInMediaStore(holiday);
        LightxActivity home = home();
        Intent picker = pickerFor(home);
        GalleryActivity gallery = open(picker);
        LauncherScreenshot.screenshot(gallery, "MediaInputTest-albums");

        View petsAlbum = shown(gallery, v -> v instanceof TextView && "Pets".contentEquals(((TextView) v).getText()));
        // The album's name is a TextView inside the tappable cell, so its parent is tapped; the
        // photo below is tapped through its parent the same way.
        EditorHost.tap((View) petsAlbum.getParent());
        // the pages slide as the window draws its frames
        for (int i = 0; i < 40; i++) {
            // 40 draws, each followed by 20 ms of looper time, advance the clock by 800 ms in all.
            gallery.getWindow().getDecorView().draw(new android.graphics.Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        View photo = shown(gallery, v -> v.getId() == R.id.image);
        EditorHost.tap((View) photo.getParent());

        assertEquals(pets.getPath(), shadowOf(gallery).getResultIntent().getStringExtra("param"));
        // (150, 100) is the centre of the 300x200 picture, so the editor must show the colour
        // written into cat.png.
        assertEquals(Color.rgb(40, 160, 90), editorGets(home, picker, gallery).getPixel(150, 100));
    }

    @Test
    public void storagePageShowsItsWordsAndItsButtonAsksForAccess() throws Exception {
        // Taking back both storage permissions makes the picker show the access page whose words
        // are checked below.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        GalleryActivity gallery = open(pickerFor(home()));
        LauncherScreenshot.screenshot(gallery, "MediaInputTest-storage-access");
        for (int id : new int[]{R.id.enable_lib_access, R.id.require_storage_access, R.id.btn_enable_lib_access}) {
            TextView words = gallery.findViewById(id);
            assertTrue(words.isShown());
            assertTrue(words.getText().length() > 0);
        }
        // Kept so that assertNotSame can show the tap made a new request, not that an earlier one
        // was read again; the new request's first permission must be WRITE_EXTERNAL_STORAGE.
        ShadowActivity.PermissionsRequest before = shadowOf(gallery).getLastRequestedPermission();

        EditorHost.tap(gallery.findViewById(R.id.btn_enable_lib_access));
        ShadowActivity.PermissionsRequest asked = shadowOf(gallery).getLastRequestedPermission();
        assertNotSame(before, asked);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
    }

    @Test
    public void cameraPhotoOpensInTheEditor() throws Exception {
        LightxActivity home = home();
        Intent picker = pickerFor(home);
        GalleryActivity gallery = open(picker);

        EditorHost.tap(gallery.findViewById(R.id.btnCamera));
        EditorHost.settle();
        Intent camera = shadowOf(gallery).getNextStartedActivity();
        // The tap may start other activities before the camera, so the queue is drained until an
        // ACTION_IMAGE_CAPTURE intent appears or the queue ends with null.
        while (camera != null && !MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction())) {
            camera = shadowOf(gallery).getNextStartedActivity();
        }
        assertNotNull("the camera is asked for a picture", camera);
        // the camera app writes its picture through the uri it was given
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap shot = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.rgb(20, 60, 200));
        try (OutputStream out = gallery.getContentResolver().openOutputStream(output)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result data is null because the picture was already written through EXTRA_OUTPUT, so
        // the picker must read it from that uri.
        shadowOf(gallery).receiveResult(camera, Activity.RESULT_OK, null);

        Bitmap opened = editorGets(home, picker, gallery);
        assertEquals(320, opened.getWidth());
        // A width of 320 and the centre (160, 120) of the 320x240 shot show the editor received
        // the camera's picture.
        assertEquals(Color.rgb(20, 60, 200), opened.getPixel(160, 120));
    }

    @Test
    public void deniedCameraOpensNoCamera() throws Exception {
        // Only the camera permission is taken back, so the tap must ask for it before anything
        // else.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        GalleryActivity gallery = open(pickerFor(home()));

        EditorHost.tap(gallery.findViewById(R.id.btnCamera));
        ShadowActivity.PermissionsRequest asked = shadowOf(gallery).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // the user denies it
        gallery.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        EditorHost.settle();
        // Every activity started after the denial is drained from the queue, and none may be an
        // image capture.
        for (Intent started = shadowOf(gallery).getNextStartedActivity(); started != null; started = shadowOf(gallery).getNextStartedActivity()) {
            assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.getAction());
        }
    }

    @Test
    public void stockPhotoTapDownloadsItForTheEditor() throws Exception {
        LightxActivity home = home();
        Intent picker = pickerFor(home);
        GalleryActivity gallery = open(picker);

        EditorHost.tap(gallery.findViewById(R.id.btnStock));
        // Polls until a view with id imageView is shown; the first in tree order is then tapped
        // through its parent cell.
        EditorHost.waitUntil("the popular photos are listed", () -> shown(gallery, v -> v.getId() == R.id.imageView) != null);
        LauncherScreenshot.screenshot(gallery, "MediaInputTest-stock");
        View first = shown(gallery, v -> v.getId() == R.id.imageView);
        EditorHost.tap((View) first.getParent());
        // The result intent appears only once the picker has saved the downloaded photo, so the
        // test waits for it.
        EditorHost.waitUntil("the photo is downloaded", () -> shadowOf(gallery).getResultIntent() != null);

        // Read from the server's data folder by a path relative to the test's working directory.
        Bitmap served = BitmapFactory.decodeFile("stubs/server/data/files/blue.png");
        Bitmap picked = BitmapFactory.decodeFile(shadowOf(gallery).getResultIntent().getStringExtra("param"));
        assertNotNull(picked);
        // the same colour (within what re-encoding changes)
        int a = served.getPixel(0, 0), b = picked.getPixel(0, 0);
        // The channel differences summed must stay under 8: differences of 2, 3 and 2 (total 7)
        // pass, and 3, 3 and 2 (total 8) fail.
        assertTrue(Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b)) < 8);
        // Only a width above zero is checked, showing that the editor opened the downloaded file.
        assertTrue(editorGets(home, picker, gallery).getWidth() > 0);
    }

    @Test
    public void stockSearchShowsItsEmptyWordsOrItsHitWhichATapReturns() throws Exception {
        // The search screen is built directly rather than from the picker, and it returns its hit
        // as an activity result.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, new Intent(app, SearchActivity.class)).setup().visible().get();
        EditorHost.settle();
        EditText field = search.findViewById(R.id.searchView);
        TextView empty = search.findViewById(R.id.noContentTextView);

        field.setText("zebra");
        // The server has no hit for zebra, so the empty view must show, with some text.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        EditorHost.waitUntil("the empty view shows", empty::isShown);
        assertTrue(empty.getText().length() > 0);

        field.setText("forest");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        EditorHost.waitUntil("the hit is listed", () -> shown(search, v -> v.getId() == R.id.imageView) != null);
        LauncherScreenshot.screenshot(search, "MediaInputTest-search");
        EditorHost.tap((View) shown(search, v -> v.getId() == R.id.imageView).getParent());

        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        Categories.Category hit = (Categories.Category) shadowOf(search).getResultIntent().getSerializableExtra("SEARCH_IMAGE_RESPONSE");
        // The hit comes back as a Categories.Category in the SEARCH_IMAGE_RESPONSE extra, and its
        // getWebformatUrl must point at the server's green.png.
        assertTrue(hit.getWebformatUrl().endsWith("/files/green.png"));
    }

    /** The picker's fill page; its picture's colour comes back as a file. */
    private int fillColour(Predicate<View> swatch, boolean throughTheDialog) throws Exception {
        LightxActivity home = home();
        Intent picker = pickerFor(home);
        GalleryActivity gallery = open(picker);
        // swatch selects the view to tap. throughTheDialog says whether that tap opens a colour
        // dialog, whose tick then confirms the colour.
        EditorHost.tap(gallery.findViewById(R.id.btnFill));
        LauncherScreenshot.screenshot(gallery, "MediaInputTest-fill");

        EditorHost.tap(shown(gallery, swatch));
        EditorHost.settle();
        if (throughTheDialog) {
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertTrue(dialog.findViewById(R.id.huePickerSquare).isShown());
            EditorHost.tap(dialog.findViewById(R.id.imgColorTick));
        }
        EditorHost.waitUntil("the colour is saved", () -> shadowOf(gallery).getResultIntent() != null);

        Bitmap picture = BitmapFactory.decodeFile(shadowOf(gallery).getResultIntent().getStringExtra("param"));
        int colour = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
        // The file's centre colour must equal the editor's pixel at (10, 10), so the picture is
        // expected to be that one colour throughout.
        assertEquals(colour, editorGets(home, picker, gallery).getPixel(10, 10));
        return colour;
    }

    @Test
    public void fillSwatchReturnsAPictureOfItsColour() throws Exception {
        String first = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.fill_color_options)[0];
        // Swatches are tagged with their colour string. OR-ing with 0xFF000000 forces full alpha,
        // so a string such as #80FF0000 (0x80FF0000) is compared as 0xFFFF0000.
        assertEquals(Color.parseColor(first) | 0xFF000000, fillColour(v -> first.equals(v.getTag()), false));
    }

    @Test
    public void fillAddReturnsThePictureOfTheColourPickedInItsDialog() throws Exception {
        // the dialog opens on white
        assertEquals(Color.WHITE, fillColour(v -> "Add".equals(v.getTag()), true));
    }

    // The fill page's pattern tab lists the server's pattern category (Plain Patterns); a tapped pattern comes back as a file.
    @Test
    public void fillPatternTabReturnsThePickedPattern() throws Exception {
        // The returned server is the one the rest of the test uses; storing it in the field makes
        // stop() stop that one.
        server = AppServerTest.atStoreAddress(server);
        GalleryActivity gallery = open(pickerFor(home()));
        EditorHost.tap(gallery.findViewById(R.id.btnFill));
        EditorHost.waitUntil("the pattern tab is listed", () -> shown(gallery, v -> v instanceof TextView && "Plain Patterns".contentEquals(((TextView) v).getText())) != null);
        // The tab's label is a TextView, so its parent is tapped, as with the album cells.
        EditorHost.tap((View) shown(gallery, v -> v instanceof TextView && "Plain Patterns".contentEquals(((TextView) v).getText())).getParent());
        EditorHost.settle();
        LauncherScreenshot.screenshot(gallery, "MediaInputTest-fill-pattern");
        EditorHost.waitUntil("the patterns show", () -> shown(gallery, v -> v.getTag() instanceof com.altarel.photo.filter.editor.view.stickers.Sticker) != null);
        // Pattern tiles carry a Sticker as their tag, and the first shown one is tapped.
        EditorHost.tap(shown(gallery, v -> v.getTag() instanceof com.altarel.photo.filter.editor.view.stickers.Sticker));
        EditorHost.waitUntil("the pattern is saved", () -> shadowOf(gallery).getResultIntent() != null);
        Bitmap picture = BitmapFactory.decodeFile(shadowOf(gallery).getResultIntent().getStringExtra("param"));
        // the first pattern is the server's green tile
        Bitmap tile = BitmapFactory.decodeFile("stubs/server/data/files/green.png");
        // The tile's top-left pixel is compared with the centre of the saved picture.
        int expected = tile.getPixel(0, 0), got = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
        // saved as JPEG: each channel within a few steps
        assertEquals(Color.red(expected), Color.red(got), 4);
        assertEquals(Color.green(expected), Color.green(got), 4);
        assertEquals(Color.blue(expected), Color.blue(got), 4);
    }
}
