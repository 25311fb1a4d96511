package app.filters;

import static com.altarel.photo.filter.editor.activities.GalleryFlow.assertColor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.EditorHost;
import com.altarel.photo.filter.editor.activities.GalleryFlow;
import com.altarel.photo.filter.editor.activities.LightxActivity;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.launcher.LauncherScreenshot;
import com.altarel.photo.filter.editor.portrait.PortraitCutoutActivity;
import com.altarel.photo.filter.editor.portrait.models.Blur;
import com.altarel.photo.filter.editor.view.BottomTextImagePointButton;

import app.portrait.ProjectListManager;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** The portrait tools, from the home's portrait row through the landing, the gallery and the crop. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PortraitEditTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The home's portrait row's "view all" opens the landing, whose card opens the tool on the photo. */
    private LightxActivity openTool(int card) throws Exception {
        LightxActivity home = GalleryFlow.home();
        View viewAll = GalleryFlow.homeRow(home, "portrait", R.id.tv_view_all);
        if (!viewAll.isShown()) {
            viewAll = GalleryFlow.homeRow(home, "portrait", R.id.img_see_all);
        }
        dragDownIntoList(home, viewAll);
        EditorHost.tap(viewAll);
        EditorHost.settle();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag(PortraitFragment.class.getName()));
        LauncherScreenshot.screenshot(home, "portrait-landing");
        View cardView = home.findViewById(card);
        dragIntoWindow(cardView);
        EditorHost.tap(cardView);
        GalleryFlow.pickAndCrop(home, GalleryFlow.photo(tmp.getRoot()));
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag(PortraitEditFragment.class.getName()));
        return home;
    }

    /** A finger drags the landing's page up, holding before each lift, until the view lies in the page. */
    private static void dragIntoWindow(View view) {
        View page = (View) view.getParent();
        while (!(page instanceof ScrollView)) {
            page = (View) page.getParent();
        }
        int[] at = new int[2];
        int[] pageAt = new int[2];
        page.getLocationInWindow(pageAt);
        float x = page.getWidth() / 2f;
        for (int i = 0; i < 5; i++) {
            view.getLocationInWindow(at);
            if (at[1] + view.getHeight() <= pageAt[1] + page.getHeight()) {
                return;
            }
            dragAndHold(page, new float[]{x, page.getHeight() * 0.9f}, new float[]{x, page.getHeight() * 0.1f});
        }
    }

    /** A finger drags the home's list down, holding before each lift, until the view's top lies in the list. */
    private static void dragDownIntoList(LightxActivity home, View view) {
        View list = GalleryFlow.homeList(home);
        int slop = android.view.ViewConfiguration.get(home).getScaledTouchSlop();
        int[] at = new int[2];
        int[] listAt = new int[2];
        float x = list.getWidth() / 2f;
        float y = list.getHeight() * 0.1f;
        for (int i = 0; i < 3; i++) {
            view.getLocationInWindow(at);
            list.getLocationInWindow(listAt);
            int hidden = listAt[1] - at[1];
            if (hidden <= 0) {
                return;
            }
            dragAndHold(list, new float[]{x, y}, new float[]{x, y + hidden + slop + 4});
        }
    }

    /** A finger drags from one point to the other and holds still there before it lifts, so the list doesn't fling on. */
    private static void dragAndHold(View view, float[] from, float[] to) {
        float[][] drag = new float[30][];
        drag[0] = from;
        Arrays.fill(drag, 1, drag.length, to);
        EditorHost.stroke(view, drag);
    }

    @Test
    public void blurGetsTheSubjectMask() throws Exception {
        LightxActivity home = openTool(R.id.cl_background_blur);
        EditorHost.waitUntil("the mask comes", () -> EditorViewModel.getInstance().getOriginalBitmap() != null);
        LauncherScreenshot.screenshot(home, "portrait-blur");
        // the preview lies whole and centred in the room above the tool's panel
        View preview = home.findViewById(R.id.gpuimage);
        View room = (View) preview.getParent();
        assertTrue("the preview is " + preview.getWidth() + "x" + preview.getHeight() + " px at " + preview.getLeft() + " in " + room.getWidth() + "x" + room.getHeight(),
                preview.getHeight() > 0 && preview.getTop() >= 0 && preview.getBottom() <= room.getHeight()
                        && Math.abs(preview.getLeft() + preview.getRight() - room.getWidth()) <= 1);
        Bitmap mask = EditorViewModel.getInstance().getOriginalBitmap();
        Bitmap photo = PhotoApplication.getInstance2().getCurrentBitmap();
        assertEquals(photo.getWidth(), mask.getWidth());
        assertEquals(photo.getHeight(), mask.getHeight());
        // white on the person, black on the background around
        assertColor(Color.WHITE, mask.getPixel(mask.getWidth() / 2, mask.getHeight() * 2 / 3));
        assertColor(Color.BLACK, mask.getPixel(10, 10));
        assertColor(Color.BLACK, mask.getPixel(mask.getWidth() - 10, mask.getHeight() / 2));
    }

    /** The blur slider dragged to its end keeps that value after the release. */
    @Test
    public void blurSliderKeepsItsValue() throws Exception {
        LightxActivity home = openTool(R.id.cl_background_blur);
        EditorHost.waitUntil("the mask comes", () -> EditorViewModel.getInstance().getOriginalBitmap() != null);
        View slider = GalleryFlow.find(home.findViewById(R.id.layoutIntensity), R.id.seekBar);
        EditorHost.stroke(slider, new float[]{2, slider.getHeight() / 2f}, new float[]{slider.getWidth() - 2, slider.getHeight() / 2f});
        EditorHost.settle();
        Blur blur = (Blur) EditorViewModel.getInstance().getBase();
        assertEquals(100, blur.getIntensity());
        assertEquals("100", ((TextView) GalleryFlow.find(home.findViewById(R.id.layoutIntensity), R.id.tvProgress)).getText().toString());
    }

    /** Save opens the share sheet, whose save writes the picture, at the photo's size, to the public pictures folder. */
    @Test
    public void saveWritesThePicture() throws Exception {
        LightxActivity home = openTool(R.id.cl_background_blur);
        EditorHost.waitUntil("the mask comes", () -> EditorViewModel.getInstance().getOriginalBitmap() != null);
        Bitmap photo = PhotoApplication.getInstance2().getCurrentBitmap();
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PhotoFilterEditor");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        EditorHost.tap(GalleryFlow.find(home.getWindow().getDecorView(), R.id.img_save));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue("the share sheet is shown", sheet != null && sheet.isShowing());
        EditorHost.tap(sheet.findViewById(R.id.action_save));
        // the save writes on a worker thread: the picture is read once it decodes whole
        Bitmap[] written = new Bitmap[1];
        EditorHost.waitUntil("the picture is written", () -> {
            File[] files = dir.listFiles();
            written[0] = files != null && files.length > 0 ? BitmapFactory.decodeFile(files[0].getPath()) : null;
            return written[0] != null && written[0].getHeight() == photo.getHeight();
        });

        Bitmap saved = written[0];
        assertEquals(photo.getWidth(), saved.getWidth());
        assertEquals(photo.getHeight(), saved.getHeight());
        assertColor(GalleryFlow.PERSON, saved.getPixel(saved.getWidth() / 2, saved.getHeight() * 3 / 4));
    }

    /** Back asks first: Cancel stays in the tool with nothing saved, Save draft then saves the project's picture and leaves. */
    @Test
    public void backSavesTheProjectOnlyWhenSaveDraftIsChosen() throws Exception {
        LightxActivity home = openTool(R.id.cl_background_blur);
        EditorHost.waitUntil("the mask comes", () -> EditorViewModel.getInstance().getOriginalBitmap() != null);
        File thumbnail = new File(app.portrait.ProjectListManager.getInstance().getFilePath("thumbnail", EditorViewModel.getInstance().getProject().getId()));
        EditorHost.tap(GalleryFlow.find(home.getWindow().getDecorView(), R.id.btnBack));
        EditorHost.tap(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE));
        GalleryFlow.draw(home);
        // a save, once started on a frame, writes on the project list's own thread: it is given a second
        Thread.sleep(1000);
        assertTrue("nothing is saved while the user stays", !thumbnail.exists());

        EditorHost.tap(GalleryFlow.find(home.getWindow().getDecorView(), R.id.btnBack));
        EditorHost.tap(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEUTRAL));
        EditorHost.waitUntil("the tool is left", () -> home.getSupportFragmentManager().findFragmentByTag(PortraitEditFragment.class.getName()) == null);
        assertTrue(thumbnail.exists());
    }

    /** The touch tool button of the bar that carries this title. */
    private static View toolButton(Activity activity, String title) {
        View found = findTitled(activity.getWindow().getDecorView(), title);
        assertNotNull("the bar offers " + title, found);
        return found;
    }

    private static View findTitled(View view, String title) {
        if (view instanceof BottomTextImagePointButton
                && title.contentEquals(((TextView) view.findViewById(R.id.title)).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findTitled(((ViewGroup) view).getChildAt(i), title);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static int whiteCount(Bitmap mask) {
        int count = 0;
        for (int y = 0; y < mask.getHeight(); y += 2) {
            for (int x = 0; x < mask.getWidth(); x += 2) {
                if (Color.red(mask.getPixel(x, y)) > 128) count++;
            }
        }
        return count;
    }

    /** In the mask editor a stroke over the subject takes it out of the mask, and the tick hands the mask back. */
    @Test
    public void maskEditStrokeRefinesTheMaskAndTheTickReturnsIt() throws Exception {
        LightxActivity home = openTool(R.id.cl_background_blur);
        EditorHost.waitUntil("the mask comes", () -> EditorViewModel.getInstance().getOriginalBitmap() != null);
        Bitmap before = EditorViewModel.getInstance().getOriginalBitmap();
        int whiteBefore = whiteCount(before);

        EditorHost.tap(GalleryFlow.find(home.getWindow().getDecorView(), R.id.btnHomeErase));
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(PortraitCutoutActivity.class.getName(), intent.getComponent().getClassName());
        PortraitCutoutActivity cutout = Robolectric.buildActivity(PortraitCutoutActivity.class, intent).setup().visible().get();
        EditorHost.waitUntil("the mask editor is ready", () -> ((ViewGroup) cutout.findViewById(R.id.overlap_frame)).getChildCount() > 0);
        GalleryFlow.draw(cutout);
        LauncherScreenshot.screenshot(cutout, "portrait-mask-edit");
        // the eraser of the bar's touch tools, brought into the window where the row is cut off
        View eraser = toolButton(cutout, cutout.getString(R.string.string_cutout_erase));
        View row = (View) eraser.getParent().getParent();
        float y = row.getHeight() / 2f;
        dragAndHold(row, new float[]{row.getWidth() * 3 / 4f, y}, new float[]{row.getWidth() / 4f, y});
        EditorHost.tap(eraser.findViewById(R.id.title));
        assertTrue(toolButton(cutout, cutout.getString(R.string.string_cutout_erase)).isSelected());
        View canvas = ((ViewGroup) cutout.findViewById(R.id.overlap_frame)).getChildAt(0);
        Bitmap editing = ((app.editor.panels.PortraitMaskView) cutout.getToolView()).getMaskBitmap();
        int loaded = whiteCount(editing);
        View undo = cutout.findViewById(R.id.btnUndo);
        View redo = cutout.findViewById(R.id.btnRedo);
        assertFalse("nothing to undo on opening", undo.isEnabled());
        float w = canvas.getWidth();
        float h = canvas.getHeight();
        EditorHost.stroke(canvas, new float[]{w * 0.3f, h * 0.6f}, new float[]{w * 0.7f, h * 0.6f}, new float[]{w * 0.3f, h * 0.7f}, new float[]{w * 0.7f, h * 0.7f});
        EditorHost.settle();
        int stroked = whiteCount(editing);
        assertTrue("undo lit after the stroke", undo.isEnabled());
        assertFalse("nothing to redo after the stroke", redo.isEnabled());
        // Undo takes the stroke back, and redo brings it back again.
        EditorHost.tap(undo);
        EditorHost.settle();
        assertEquals("undone", loaded, whiteCount(editing));
        assertFalse(undo.isEnabled());
        assertTrue("redo lit after undo", redo.isEnabled());
        EditorHost.tap(redo);
        EditorHost.settle();
        assertEquals("redone", stroked, whiteCount(editing));
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());
        EditorHost.tap(cutout.findViewById(R.id.btnTick));
        EditorHost.waitUntil("the tick returns", cutout::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cutout).getResultCode());

        Bitmap after = EditorViewModel.getInstance().getOriginalBitmap();
        assertNotSame(before, after);
        assertEquals(before.getWidth(), after.getWidth());
        assertTrue(whiteBefore + " -> " + whiteCount(after), whiteCount(after) < whiteBefore);
    }

    /** Two fingers on the view spread from 200 px apart to 400 px about its centre, then lift. */
    private static void pinchOut(View view) {
        long down = android.os.SystemClock.uptimeMillis();
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new MotionEvent.PointerCoords();
            at[i].y = cy;
        }
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, cx - 100, cy, 0));
        for (int half = 100; half <= 200; half += 20) {
            at[0].x = cx - half;
            at[1].x = cx + half;
            int action = half == 100 ? MotionEvent.ACTION_POINTER_DOWN | second : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), MotionEvent.ACTION_POINTER_UP | second, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0].x, cy, 0));
        EditorHost.settle();
    }

    /** Back, then Discard: the tool closes. */
    private static void leaveWithDiscard(LightxActivity home) throws Exception {
        EditorHost.tap(GalleryFlow.find(home.getWindow().getDecorView(), R.id.btnBack));
        EditorHost.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        EditorHost.waitUntil("the tool is left", () -> home.getSupportFragmentManager().findFragmentByTag(PortraitEditFragment.class.getName()) == null);
    }

    /** How far a 40 px drag across the blend's picture moves its overlay, in the overlay's units. */
    private static double dragOverlay(View tool) {
        filter.OverlayFilter overlay = (filter.OverlayFilter) EditorViewModel.getInstance().getCurrentFilter();
        double before = overlay.getTransform().getTopLeft().x;
        float x = tool.getWidth() / 2f;
        float y = tool.getHeight() / 2f;
        EditorHost.stroke(tool, new float[]{x, y}, new float[]{x + 40, y});
        return overlay.getTransform().getTopLeft().x - before;
    }

    /** Blend: a pinch zoom in the overlay eraser, left by the tick, leaves a later drag of the overlay as long as one before it. */
    @Test
    public void overlayDragAfterAZoomedEraserMovesAsFarAsBefore() throws Exception {
        LightxActivity home = openTool(R.id.cl_blend);
        EditorHost.waitUntil("the mask comes", () -> EditorViewModel.getInstance().getOriginalBitmap() != null);
        PortraitEditFragment fragment = (PortraitEditFragment) home.getSupportFragmentManager().findFragmentByTag(PortraitEditFragment.class.getName());
        app.editor.panels.MagicBrushView tool = (app.editor.panels.MagicBrushView) fragment.getPortraitTool();
        double before = dragOverlay(tool);
        assertTrue("the drag moves the overlay", Math.abs(before) > 0);

        EditorHost.tap(GalleryFlow.find(home.getWindow().getDecorView(), R.id.btnHomeErase));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        EditorHost.tap(popup.findViewById(R.id.tv_overlay_eraser));
        assertTrue("the overlay eraser is on", tool.isEraserMode());
        pinchOut(tool);
        EditorHost.tap(GalleryFlow.find(home.getWindow().getDecorView(), R.id.tickDone));
        assertFalse("the tick leaves the eraser", tool.isEraserMode());

        assertEquals(before, dragOverlay(tool), Math.abs(before) * 0.01);
    }

    /** Back, then Discard: the brush view of the tool left no longer follows the editor's colour picker, so it takes no touch. */
    @Test
    public void brushViewOfTheToolLeftNoLongerFollowsTheColourPicker() throws Exception {
        LightxActivity home = openTool(R.id.cl_background_blur);
        EditorHost.waitUntil("the mask comes", () -> EditorViewModel.getInstance().getOriginalBitmap() != null);
        PortraitEditFragment fragment = (PortraitEditFragment) home.getSupportFragmentManager().findFragmentByTag(PortraitEditFragment.class.getName());
        View tool = fragment.getPortraitTool();
        leaveWithDiscard(home);
        assertFalse("the brush view is gone from the screen", tool.isAttachedToWindow());

        EditorViewModel.getInstance().setColorPickerEnabled(true);
        EditorHost.settle();
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, tool.getWidth() / 2f, tool.getHeight() / 2f, 0);
        assertFalse("the gone brush view takes the touch as a colour pick", tool.dispatchTouchEvent(down));
    }

    /** Video background: the player view restarts its video when the editor asks (option -1) while shown, and no longer once Back, then Discard, has left the tool. */
    @Test
    public void videoPlayerOfTheToolLeftNoLongerRestartsItsVideo() throws Exception {
        LightxActivity home = openTool(R.id.cl_video_background);
        EditorHost.waitUntil("the mask comes", () -> EditorViewModel.getInstance().getOriginalBitmap() != null);
        PortraitEditFragment fragment = (PortraitEditFragment) home.getSupportFragmentManager().findFragmentByTag(PortraitEditFragment.class.getName());
        View tool = fragment.getPortraitTool();
        EditorViewModel editor = EditorViewModel.getInstance();
        // a restart begins by clearing the reload flag
        editor.getReloadFlag().set(true);
        editor.getOptionValue().set(-1);
        EditorHost.settle();
        assertFalse("the shown player restarts", editor.getReloadFlag().get());

        leaveWithDiscard(home);
        assertFalse("the player view is gone from the screen", tool.isAttachedToWindow());
        editor.getReloadFlag().set(true);
        editor.getOptionValue().set(0);
        editor.getOptionValue().set(-1);
        EditorHost.settle();
        assertTrue("the gone player starts no video", editor.getReloadFlag().get());
    }

    /** Back, then Discard: the tool left no longer resets the editor's edits when the project is marked dirty. */
    @Test
    public void toolLeftNoLongerResetsTheEditsWhenTheProjectTurnsDirty() throws Exception {
        LightxActivity home = openTool(R.id.cl_background_blur);
        EditorHost.waitUntil("the mask comes", () -> EditorViewModel.getInstance().getOriginalBitmap() != null);
        leaveWithDiscard(home);

        EditorViewModel editor = EditorViewModel.getInstance();
        int updates = editor.getUpdateCounter().get();
        // a reset to the original bumps the update counter
        editor.getDirtyFlag().set(false);
        editor.getDirtyFlag().set(true);
        EditorHost.settle();
        assertEquals("the gone tool resets the edits", updates, editor.getUpdateCounter().get());
    }

    /** Back, then "Save draft" on a new project: the projects list holds it once the tool closes. */
    @Test
    public void saveDraftListsTheProject() throws Exception {
        LightxActivity home = openTool(R.id.cl_background_blur);
        EditorHost.waitUntil("the mask comes", () -> EditorViewModel.getInstance().getOriginalBitmap() != null);
        String id = EditorViewModel.getInstance().getProject().getId();
        EditorHost.tap(GalleryFlow.find(home.getWindow().getDecorView(), R.id.btnBack));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditorHost.tap(dialog.getButton(DialogInterface.BUTTON_NEUTRAL));
        EditorHost.waitUntil("the tool closes", () -> home.getSupportFragmentManager().findFragmentByTag(PortraitEditFragment.class.getName()) == null);
        assertTrue(new ProjectListManager().findIndex(id) != -1);
    }
}
