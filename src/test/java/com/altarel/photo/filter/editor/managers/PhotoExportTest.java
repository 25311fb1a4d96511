/*
 * Exercises export on a 1600x1200 photo whose left half is red and right half is blue, from two
 * places. One is the editor's share sheet. The other is the resize screen that the effect editor's
 * export opens with the picture stored on the application. Output is read back from the public
 * Pictures/PhotoFilterEditor folder, or through the share URI. Width and height are compared
 * against the free 1280 px cap, and pixels either side of the midline show the picture was not
 * cropped or swapped. Permission is granted or denied through Robolectric's shadow, and drawnAt
 * renders the whole window to read colours as they appear on screen.
 */
package com.altarel.photo.filter.editor.managers;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.altarel.photo.filter.editor.activities.LightxFragmentActivity;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.launcher.HostDevice;
import com.altarel.photo.filter.editor.launcher.LauncherScreenshot;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.EditorHost;
import com.altarel.photo.filter.editor.view.customviews.LockedSeekBar;

import java.io.File;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Photo export from the editor: the export button opens the share sheet, which saves or shares
 * the picture at the chosen size and format (free users up to 1280 px, the premium dialog past it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PhotoExportTest {

    /** A 1600x1200 photo, left half red and right half blue, open in the editor's adjust tool. */
    private static EditorHost editor() throws Exception {
        // Scaled to 1280 wide, the red/blue boundary moves from x=800 to x=640.
        Bitmap photo = EditorHost.image(1600, 1200, Color.RED);
        EditorHost.fill(photo, 800, 0, 1600, 1200, Color.BLUE);
        EditorHost host = EditorHost.open(photo);
        host.openTool(R.id.drawer_tools_adjustment);
        return host;
    }

    private static Dialog shareSheet(EditorHost host) {
        EditorHost.tap(host.shownView(R.id.imgExport));
        // Assumes the export tap has just shown the share sheet as the latest dialog.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        return sheet;
    }

    private static boolean showsText(View view, String text) {
        // contentEquals compares characters, so spanned or styled text matches too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (showsText(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static File[] saved() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PhotoFilterEditor");
        // Files whose names start with QR_ are not counted as saved pictures.
        File[] files = dir.listFiles((d, name) -> !name.startsWith("QR_"));
        // listFiles gives null when the folder does not exist yet, so the count starts at zero.
        return files == null ? new File[0] : files;
    }

    private static void grantStorage(boolean granted) {
        Application app = RuntimeEnvironment.getApplication();
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    @Test
    public void savesAPngAtTheFreeSizeWithThePhotosPixels() throws Exception {
        EditorHost host = editor();
        Dialog sheet = shareSheet(host);
        // The free cap is 1280 px: 1280/1600 = 0.8, and 1200 × 0.8 = 960.
        assertEquals("(1280 x 960)", ((TextView) sheet.findViewById(R.id.tvResolution)).getText().toString());
        EditorHost.tap(sheet.findViewById(R.id.btnRadioPNG));
        grantStorage(true);
        int before = saved().length;

        EditorHost.tap(sheet.findViewById(R.id.action_save));
        // The file can appear before its bytes are complete, so the decode below waits separately.
        EditorHost.waitUntil("the picture is saved", () -> saved().length > before);

        File file = newest();
        EditorHost.waitUntil("the file is written", () -> BitmapFactory.decodeFile(file.getPath()) != null);
        assertTrue(file.getName().endsWith(".png"));
        Bitmap picture = BitmapFactory.decodeFile(file.getPath());
        assertEquals(1280, picture.getWidth());
        assertEquals(960, picture.getHeight());
        // x=100 is left of the 640 boundary and x=1180 is right of it.
        assertEquals(Color.RED, picture.getPixel(100, 480));
        assertEquals(Color.BLUE, picture.getPixel(1180, 480));
    }

    @Test
    public void sizePastTheFreeCapShowsThePremiumDialogAndKeepsTheCap() throws Exception {
        EditorHost host = editor();
        Dialog sheet = shareSheet(host);
        LockedSeekBar bar = sheet.findViewById(R.id.resolutionSeekBar);

        // Drags the thumb from the middle to 2 px short of the right end, past the free cap.
        EditorHost.stroke(bar, new float[]{bar.getWidth() / 2f, bar.getHeight() / 2f}, new float[]{bar.getWidth() - 2, bar.getHeight() / 2f});

        Dialog premium = ShadowDialog.getLatestDialog();
        assertTrue(premium instanceof AlertDialog && premium.isShowing());
        assertTrue(showsText(premium.getWindow().getDecorView(), host.activity.getString(R.string.want_better_resolution)));
        // The label still shows the capped size after the premium dialog appears.
        assertEquals("(1280 x 960)", ((TextView) sheet.findViewById(R.id.tvResolution)).getText().toString());
    }

    @Test
    public void shareSendsAJpegThroughTheChooserAsAFileProviderUri() throws Exception {
        EditorHost host = editor();
        Dialog sheet = shareSheet(host);
        EditorHost.tap(sheet.findViewById(R.id.btnRadioJPG));
        grantStorage(true);

        EditorHost.tap(sheet.findViewById(R.id.action_share));
        // peek leaves the intent in place for the getNextStartedActivity read below.
        EditorHost.waitUntil("the chooser starts", () -> shadowOf(host.activity).peekNextStartedActivity() != null);

        Intent chooser = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The authority is the package name plus ".fileprovider".
        assertEquals(host.activity.getPackageName() + ".fileprovider", uri.getAuthority());
        // Opening the URI through the content resolver checks that the provider actually serves
        // the shared JPEG at the capped size.
        try (InputStream in = host.activity.getContentResolver().openInputStream(uri)) {
            Bitmap shared = BitmapFactory.decodeStream(in);
            assertEquals(1280, shared.getWidth());
            assertEquals(960, shared.getHeight());
        }
    }

    @Test
    public void refusedStorageShowsTheDialogAndWritesNothing() throws Exception {
        EditorHost host = editor();
        Dialog sheet = shareSheet(host);
        grantStorage(false);
        int before = saved().length;

        EditorHost.tap(sheet.findViewById(R.id.action_save));
        // Robolectric records the permission request but never answers it, so the denial is
        // delivered here by hand. Request code 102 is expected to be the one the save uses.
        host.activity.onRequestPermissionsResult(102, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        EditorHost.settle();

        Dialog refused = ShadowDialog.getLatestDialog();
        // The newest dialog must be a different one from the sheet.
        assertTrue(refused != sheet && refused.isShowing());
        // No file is written when the permission is refused.
        assertEquals(before, saved().length);
    }

    /** The resize screen, as the effect editor's export opens it on its picture: 1600x1200, left half red, right half blue. */
    private static LightxFragmentActivity resizeScreen() {
        HostDevice.install();
        Application app = RuntimeEnvironment.getApplication();
        PrefsHelper.putBooleanPref(app, "PREF_ONBORADING_DONE", true);
        Bitmap photo = EditorHost.image(1600, 1200, Color.RED);
        EditorHost.fill(photo, 800, 0, 1600, 1200, Color.BLUE);
        // as the effect editor's export hands its picture over
        PhotoApplication.getInstance2().setWorkingBitmap(photo);
        // The R.id.Export value in this extra opens the screen on its export panel.
        Intent export = new Intent(app, LightxFragmentActivity.class).putExtra("bundle_key_deeplink", R.id.Export);
        LightxFragmentActivity screen = Robolectric.buildActivity(LightxFragmentActivity.class, export).setup().visible().get();
        EditorHost.settle();
        // this short screen's panel is swiped up to its format row
        View panel = screen.findViewById(R.id.scrollVIew);
        // Swipes from 4 px above the panel's bottom to 4 px below its top.
        EditorHost.stroke(panel, new float[]{panel.getWidth() / 2f, panel.getHeight() - 4}, new float[]{panel.getWidth() / 2f, 4});
        return screen;
    }

    @Test
    public void resizeScreenSavesAtTheFreeSize() throws Exception {
        LightxFragmentActivity screen = resizeScreen();
        LauncherScreenshot.screenshot(screen, "PhotoExportTest-resize");
        View preview = screen.findViewById(R.id.gpuimage_export);
        // A quarter and three quarters across the preview fall on opposite sides of the red/blue
        // boundary.
        assertEquals(Color.RED, drawnAt(screen, preview, 0.25f));
        assertEquals(Color.BLUE, drawnAt(screen, preview, 0.75f));

        assertEquals("1280", ((TextView) screen.findViewById(R.id.et_width_export)).getText().toString());
        int height = Integer.parseInt(((TextView) screen.findViewById(R.id.et_height_export)).getText().toString());
        // A delta of 1 lets the height field round either way from 960.
        assertEquals(960, height, 1);
        assertTrue(((RecyclerView) screen.findViewById(R.id.recy_export)).getAdapter().getItemCount() > 2);
        // The pro mark is visible on this screen.
        assertTrue(screen.findViewById(R.id.img_pro_export).isShown());

        EditorHost.tap(screen.findViewById(R.id.tv_png_export_container));
        grantStorage(true);
        int before = saved().length;
        EditorHost.tap(screen.findViewById(R.id.tv_save_export));
        EditorHost.waitUntil("the picture is saved", () -> saved().length > before
                && BitmapFactory.decodeFile(newest().getPath()) != null);
        Bitmap picture = BitmapFactory.decodeFile(newest().getPath());
        assertEquals(1280, picture.getWidth());
        // The saved height must match whatever the height field showed.
        assertEquals(height, picture.getHeight());
        // x=1200 lies right of the 640 boundary, so it reads blue.
        assertEquals(Color.BLUE, picture.getPixel(1200, 480));
    }

    @Test
    public void resizeScreenFormatChoiceShowsItsMark() throws Exception {
        LightxFragmentActivity screen = resizeScreen();
        View png = screen.findViewById(R.id.img_png_export);
        View jpeg = screen.findViewById(R.id.img_jpeg_export);

        EditorHost.tap(screen.findViewById(R.id.tv_jpeg_export_container));
        LauncherScreenshot.screenshot(screen, "PhotoExportTest-resize-jpeg");
        assertTrue(marked(screen, jpeg));
        assertFalse(marked(screen, png));

        EditorHost.tap(screen.findViewById(R.id.tv_png_export_container));
        assertTrue(marked(screen, png));
        assertFalse(marked(screen, jpeg));
    }

    /** The mark's centre, as the window draws it, is filled with the chosen mark's orange. */
    private static boolean marked(android.app.Activity screen, View mark) {
        // Exact colour equality, so an unselected or tinted mark does not match.
        return drawnAt(screen, mark, 0.5f) == 0xFFE08A2E;
    }

    /** The colour the window draws on the view's middle line, at that fraction of its width. */
    private static int drawnAt(android.app.Activity screen, View view, float across) {
        View decor = screen.getWindow().getDecorView();
        // Draws the whole window into a bitmap the size of the decor view.
        Bitmap frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(frame));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // getLocationInWindow gives the view's top-left in the same coordinates as the decor
        // bitmap. For a view at (40, 300) that is 200x100, across = 0.25 reads the pixel at (90,
        // 350).
        return frame.getPixel(at[0] + (int) (view.getWidth() * across), at[1] + view.getHeight() / 2);
    }

    private static File newest() {
        File newest = null;
        for (File file : saved()) {
            // With >=, a tie on modification time goes to the file listed later. When nothing is
            // saved, the result is null.
            if (newest == null || file.lastModified() >= newest.lastModified()) newest = file;
        }
        return newest;
    }
}
