package com.altarel.photo.filter.editor.view;

import static com.altarel.photo.filter.editor.activities.EditorHost.fill;
import static com.altarel.photo.filter.editor.activities.EditorHost.image;
import static com.altarel.photo.filter.editor.activities.EditorHost.stroke;
import static com.altarel.photo.filter.editor.activities.EditorHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.CutoutActivity;
import com.altarel.photo.filter.editor.activities.VideoPlayerActivity;
import com.altarel.photo.filter.editor.activities.CutoutOrOriginalActivity;
import com.altarel.photo.filter.editor.activities.EditorHost;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.launcher.LauncherScreenshot;
import com.altarel.photo.filter.editor.managers.PrefsHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/**
 * The editor's mask tools on com.lightx.jni: the selective brush (BrushFilterView, a BaseBrushView
 * on EdgePreservingMaskFilter), the lasso cutout (CutoutView on MaskEditorView2, whose grab-cut
 * is EdgePreservingGrabCutPointFilter), the creative cutout (CreativeCutoutView on CreativeFilterView) and the
 * magic lasso (MagicCutoutView, whose Person and Object ask for the foreground mask).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MaskToolsTest {
    private static final int GRAY = 0xFF808080;

    private MaskEditorView2 canvas;
    private float originX;
    private float originY;
    private float viewPerPixel;

    /** The view point of a point of the 200 x 200 photo, which the view fits and centres. */
    private float[] at(float x, float y) {
        return new float[]{originX + x * viewPerPixel, originY + y * viewPerPixel};
    }

    /** Waits for the strokes queued on the view's single grab-cut worker. */
    private void finishQueuedWork() throws Exception {
        canvas.executor.submit(() -> { }).get();
        EditorHost.settle();
    }

    @Test
    public void brushStrokeMarksTheMaskUnderTheStrokeOnly() throws Exception {
        EditorHost host = EditorHost.open(image(200, 200, GRAY));
        BrushFilterView brush = (BrushFilterView) host.openTool(R.id.drawer_selective_brush);
        // The brush of the control row (its first tool in the brush's "effect" mode).
        EditorHost.tap(host.activity.getControlTools().findViewById(0));
        int vw = brush.getWidth();
        int vh = brush.getHeight();
        assertTrue("the brush view is laid out", vw > 0 && vh > 0);
        float scale = Math.max(200f / vw, 200f / vh);
        float left = vw / 2 - 100 / scale;
        float top = vh / 2 - 100 / scale;
        stroke(brush, new float[]{left + 40 / scale, top + 100 / scale}, new float[]{left + 160 / scale, top + 100 / scale});

        // The mask the tool shows its effect through; the brush is a disc of radius 10 image px.
        Bitmap mask = brush.displayBitmap;
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                int value = Color.red(mask.getPixel(x, y));
                double distance = Math.hypot(Math.max(0, Math.max(40 - x, x - 160)), y - 100);
                if (distance <= 8) {
                    assertEquals("marked at " + x + "," + y, 255, value);
                } else if (distance >= 12) {
                    assertEquals("unmarked at " + x + "," + y, 0, value);
                }
            }
        }
        // The brush opens again after another tool of the shared tool row (colour splash) was cancelled.
        EditorHost.tap(host.shownView(R.id.btnCancel));
        host.openTool(R.id.drawer_selective_splash);
        EditorHost.tap(host.shownView(R.id.btnCancel));
        EditorHost.waitUntil("the splash closes", () -> host.fragment.getOpenBaseToolView() == null);
        assertTrue(host.openTool(R.id.drawer_selective_brush) instanceof BrushFilterView);
    }

    @Test
    public void eraserStrokeLightsTheBarsUndoAndUndoLightsItsRedo() throws Exception {
        EditorHost host = EditorHost.open(image(200, 200, GRAY));
        View eraser = host.openTool(R.id.drawer_creative_eraser).getOverlappingView();
        stroke(eraser, new float[]{eraser.getWidth() / 2f - 60, eraser.getHeight() / 2f}, new float[]{eraser.getWidth() / 2f + 60, eraser.getHeight() / 2f});
        assertEquals("undo enabled", R.drawable.ic_undo, icon(host, R.id.undoLayout));
        assertEquals("redo disabled", R.drawable.ic_redo_disabled, icon(host, R.id.redoLayout));
        EditorHost.tap(host.shownView(R.id.undoLayout));
        assertEquals("undo disabled", R.drawable.ic_undo_disabled, icon(host, R.id.undoLayout));
        assertEquals("redo enabled", R.drawable.ic_redo, icon(host, R.id.redoLayout));
    }

    /** A red square on noisy blue, cut out with the lasso tool's strokes and its two Nexts. */
    private EditorHost cutTheSquareOut() throws Exception {
        Bitmap photo = image(200, 200, 0);
        Random random = new Random(3);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                int n = random.nextInt(17) - 8;
                photo.setPixel(x, y, Color.rgb(60 + n, 120 + n, 190 + n));
            }
        }
        fill(photo, 70, 70, 130, 130, Color.rgb(220, 40, 30));
        EditorHost host = EditorHost.open(photo);
        CutoutView cutout = (CutoutView) host.openTool(R.id.drawer_creative_cutout_lasso);
        canvas = (MaskEditorView2) cutout.getOverlappingView();
        assertTrue("the cutout canvas is laid out", canvas.getWidth() > 0 && canvas.getHeight() > 0);
        fitImageTo(canvas);

        // A loose lasso round the square; the first Next takes it as the area to cut from.
        stroke(canvas, at(35, 35), at(165, 35), at(165, 165), at(35, 165), at(35, 40));
        host.drawFrame();
        EditorHost.tap(host.shownView(R.id.btnNext));
        finishQueuedWork();

        // Next shows the lasso's tools. Smart erase: a stroke round the square inside the lasso takes the background away.
        View tools = canvas.getPopulatedView().findViewById(R.id.controlTools);
        assertTrue("the lasso marks the background", Color.red(canvas.overlayBitmap.getPixel(61, 100)) > 128);
        EditorHost.tap(tools.findViewById(1));
        stroke(canvas, at(50, 50), at(150, 50), at(150, 150), at(50, 150), at(50, 55));
        finishQueuedWork();
        assertTrue("smart erase takes it away", Color.red(canvas.overlayBitmap.getPixel(61, 100)) < 128);
        // The bar's undo brings the background back and redo takes it away again, the square kept;
        // each shows enabled when it can act.
        assertEquals("undo enabled", R.drawable.ic_undo, icon(host, R.id.undoLayout));
        assertEquals("redo disabled", R.drawable.ic_redo_disabled, icon(host, R.id.redoLayout));
        EditorHost.tap(host.shownView(R.id.undoLayout));
        finishQueuedWork();
        assertTrue("undo brings it back", Color.red(canvas.overlayBitmap.getPixel(61, 100)) > 128);
        assertEquals("redo enabled", R.drawable.ic_redo, icon(host, R.id.redoLayout));
        EditorHost.tap(host.shownView(R.id.redoLayout));
        finishQueuedWork();
        assertTrue("redo takes it away again", Color.red(canvas.overlayBitmap.getPixel(61, 100)) < 128);
        assertTrue("the square stays", Color.red(canvas.overlayBitmap.getPixel(100, 100)) > 128);
        // Smart select: a stroke inside the square.
        EditorHost.tap(tools.findViewById(0));
        stroke(canvas, at(85, 100), at(115, 100));
        finishQueuedWork();

        EditorHost.tap(host.shownView(R.id.btnNext));
        waitUntil("the cutout is made", () -> PhotoApplication.getInstance2().getWorkingBitmap() != null);
        return host;
    }

    /** The 200 px image as the view fits it, centred: at(x, y) then gives the view's point. */
    private void fitImageTo(View view) {
        viewPerPixel = Math.min(view.getWidth(), view.getHeight()) / 200f;
        originX = view.getWidth() / 2 - 100 * viewPerPixel;
        originY = view.getHeight() / 2 - 100 * viewPerPixel;
    }

    /** The screen the editor started next, past a tool's coachmark clip (played on a tool's first two visits). */
    private static Intent nextPastCoachmark(EditorHost host) {
        Intent next;
        do {
            next = Shadows.shadowOf(host.activity).getNextStartedActivity();
        } while (next != null && VideoPlayerActivity.class.getName().equals(next.getComponent().getClassName()));
        return next;
    }

    /** The drawable the bar's undo or redo shows. */
    private static int icon(EditorHost host, int id) {
        ImageView image = host.shownView(id).findViewById(R.id.toolImage);
        return Shadows.shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void foregroundAndBackgroundStrokesCutTheSquareOut() throws Exception {
        cutTheSquareOut();
        Bitmap cut = PhotoApplication.getInstance2().getWorkingBitmap();
        for (int[] p : new int[][]{{100, 100}, {76, 76}, {124, 124}, {76, 124}}) {
            assertTrue("square kept at " + p[0] + "," + p[1], Color.alpha(cut.getPixel(p[0], p[1])) > 200);
        }
        // Background inside the lasso, off the strokes, and outside the lasso.
        for (int[] p : new int[][]{{61, 100}, {100, 139}, {40, 100}, {100, 160}, {10, 10}, {190, 100}}) {
            assertTrue("background cut away at " + p[0] + "," + p[1], Color.alpha(cut.getPixel(p[0], p[1])) < 50);
        }
    }

    @Test
    public void nextRightAfterAStrokeCutsWithThatStroke() throws Exception {
        Bitmap photo = image(200, 200, Color.rgb(60, 120, 190));
        fill(photo, 70, 70, 130, 130, Color.rgb(220, 40, 30));
        EditorHost host = EditorHost.open(photo);
        CutoutView cutout = (CutoutView) host.openTool(R.id.drawer_creative_cutout_lasso);
        canvas = (MaskEditorView2) cutout.getOverlappingView();
        fitImageTo(canvas);
        stroke(canvas, at(35, 35), at(165, 35), at(165, 165), at(35, 165), at(35, 40));
        host.drawFrame();
        EditorHost.tap(host.shownView(R.id.btnNext));
        finishQueuedWork();

        // The worker is still busy (as with a slow phone) when a smart erase stroke and Next come.
        java.util.concurrent.CountDownLatch busy = new java.util.concurrent.CountDownLatch(1);
        canvas.executor.submit(() -> { busy.await(); return null; });
        View tools = canvas.getPopulatedView().findViewById(R.id.controlTools);
        EditorHost.tap(tools.findViewById(1));
        stroke(canvas, at(50, 50), at(150, 50), at(150, 150), at(50, 150), at(50, 55));
        EditorHost.tap(host.shownView(R.id.btnNext));
        for (int i = 0; i < 100 && PhotoApplication.getInstance2().getWorkingBitmap() == null; i++) {
            EditorHost.settle();
            Thread.sleep(20);
        }
        busy.countDown();
        waitUntil("the cutout is made", () -> PhotoApplication.getInstance2().getWorkingBitmap() != null);
        Bitmap cut = PhotoApplication.getInstance2().getWorkingBitmap();
        assertTrue("the stroke's background is cut away", Color.alpha(cut.getPixel(61, 100)) < 50);
        assertTrue("the square kept", Color.alpha(cut.getPixel(100, 100)) > 200);
    }

    @Test
    public void lassoCutKeepsTheWidthEachLassoWasDrawnWith() throws Exception {
        EditorHost host = EditorHost.open(image(200, 200, GRAY));
        CutoutView cutout = (CutoutView) host.openTool(R.id.drawer_creative_cutout_lasso);
        canvas = (MaskEditorView2) cutout.getOverlappingView();
        fitImageTo(canvas);
        // A lasso on the left at the starting width, then the slider thinned and a lasso on the right.
        stroke(canvas, at(20, 60), at(80, 60), at(80, 140), at(20, 140), at(20, 65));
        android.widget.SeekBar width = host.fragment.getSeekBar();
        stroke(width, new float[]{width.getWidth() * 0.6f, width.getHeight() / 2f}, new float[]{width.getWidth() * 0.1f, width.getHeight() / 2f});
        stroke(canvas, at(120, 60), at(180, 60), at(180, 140), at(120, 140), at(120, 65));
        host.drawFrame();
        EditorHost.tap(host.shownView(R.id.btnNext));
        finishQueuedWork();
        // Each outline is cut as wide as it was drawn: the first reaches 5 px past its top edge, the second does not.
        assertTrue("the first lasso keeps its width", Color.red(canvas.overlayBitmap.getPixel(50, 55)) > 128);
        assertTrue("the second lasso keeps its width", Color.red(canvas.overlayBitmap.getPixel(150, 55)) < 128);
    }

    @Test
    public void cutoutNextPutsAColourBehindTheSubject() throws Exception {
        EditorHost host = cutTheSquareOut();
        Intent next = nextPastCoachmark(host);
        assertEquals(CutoutActivity.class.getName(), next.getComponent().getClassName());
        CutoutActivity cutout = Robolectric.buildActivity(CutoutActivity.class, next).setup().visible().get();
        EditorHost.settle();
        LauncherScreenshot.screenshot(cutout, "cutout-step");
        View window = cutout.getWindow().getDecorView();
        // Next: from the cutout step to the background step; there Add background, its colour, and
        // in the colour panel the green swatch (#43A047, fifth after white, black, red, orange, yellow) and the tick.
        EditorHost.tap(cutout.findViewById(R.id.btnNext));
        EditorHost.tap(window.findViewWithTag(FilterCreater.FilterType.MAGIC_CUTOUT_BG));
        EditorHost.tap(window.findViewWithTag(FilterCreater.FilterType.MAGIC_BG_COLOR));
        EditorHost.tap(((View) cutout.findViewById(R.id.colorScrollerContainer)).findViewWithTag(5));
        LauncherScreenshot.screenshot(cutout, "cutout-background");
        EditorHost.tap(cutout.findViewById(R.id.imgColorTick));
        // Export (in the image area, where ExportManager looks it up) offers the share sheet.
        EditorHost.tap(cutout.findViewById(R.id.imgExport));
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue("the share sheet shows", sheet instanceof com.altarel.photo.filter.editor.view.ShareBottomSheet && sheet.isShowing());
        sheet.dismiss();
        // Next again saves: the result goes back to the editor.
        EditorHost.tap(cutout.findViewById(R.id.btnNext));
        waitUntil("the result is saved", cutout::isFinishing);
        assertEquals("saved", android.app.Activity.RESULT_OK, Shadows.shadowOf(cutout).getResultCode());
        Bitmap result = PhotoApplication.getInstance2().getCurrentBitmap();
        int behind = result.getPixel(2, 2);
        assertTrue("the green behind: " + Integer.toHexString(behind), Math.abs(Color.red(behind) - 0x43) <= 2
                && Math.abs(Color.green(behind) - 0xA0) <= 2 && Math.abs(Color.blue(behind) - 0x47) <= 2);
        int subject = 0;
        int background = 0;
        for (int y = 0; y < result.getHeight(); y++) {
            for (int x = 0; x < result.getWidth(); x++) {
                int p = result.getPixel(x, y);
                subject += p == Color.rgb(220, 40, 30) ? 1 : 0;
                background += Color.blue(p) > 150 ? 1 : 0;
            }
        }
        // The 60 px square, drawn at the cut image's size, in front of the colour; none of the cut-away blue.
        assertTrue("the subject in front: " + subject, subject > 2500);
        assertTrue("no cut-away background: " + background, background < 200);
        assertTrue("the whole image area is saved: " + result.getWidth() + "x" + result.getHeight(), result.getHeight() > 400);
    }

    @Test
    public void creativeCutoutRowComesUpAfterTheFirstStrokeAndUndoTakesASmartEraseBack() throws Exception {
        Bitmap photo = image(200, 200, Color.rgb(60, 120, 190));
        fill(photo, 70, 70, 130, 130, Color.rgb(220, 40, 30));
        EditorHost host = EditorHost.open(photo);
        CreativeCutoutView tool = (CreativeCutoutView) host.openTool(R.id.drawer_creative_cutout);
        CreativeFilterView view = (CreativeFilterView) tool.getOverlappingView();
        fitImageTo(view);
        // The first stroke (smart select) marks the square and brings up the tool row.
        stroke(view, at(85, 100), at(115, 100));
        waitUntil("the square is marked", () -> Color.red(view.previewBitmap.getPixel(100, 100)) > 128);
        // Smart erase in the row: a stroke across the square takes it away; the bar's undo brings it back.
        View smartErase = tool.getPopulatedView().findViewById(R.id.controlTools).findViewById(1);
        waitUntil("the tool row comes up", smartErase::isShown);
        EditorHost.tap(smartErase);
        stroke(view, at(60, 100), at(140, 100));
        waitUntil("smart erase takes the square away", () -> Color.red(view.previewBitmap.getPixel(100, 100)) < 128);
        EditorHost.tap(host.shownView(R.id.undoLayout));
        waitUntil("undo brings it back", () -> Color.red(view.previewBitmap.getPixel(100, 100)) > 128);
    }

    @Test
    public void magicLassoPersonKeepsTheSubjectAndNextGoesToTheCutoutScreen() throws Exception {
        // A red subject on a plain light background.
        Bitmap photo = image(200, 200, Color.rgb(235, 235, 225));
        fill(photo, 70, 60, 130, 140, Color.rgb(200, 40, 30));
        EditorHost host = EditorHost.open(photo);
        CutoutToolView tool = (CutoutToolView) host.openTool(R.id.drawer_creative_cutout_lasso_magic);
        MagicCutoutView lasso = (MagicCutoutView) tool.getOverlappingView();
        host.drawFrame();
        LauncherScreenshot.screenshot(host.activity, "magic-lasso");
        // Person and Object lie whole in the 135dp the tool gives its menu.
        for (int id : new int[]{R.id.person, R.id.object}) {
            View button = host.shownView(id);
            android.graphics.Rect shown = new android.graphics.Rect();
            assertTrue("shown whole", button.getGlobalVisibleRect(shown) && shown.width() == button.getWidth() && shown.height() == button.getHeight());
        }
        EditorHost.tap(host.shownView(R.id.person));
        waitUntil("the subject's mask is applied", () -> lasso.canUndo());
        assertFalse("the loading dialog is closed", ShadowDialog.getLatestDialog().isShowing());
        EditorHost.settle();
        assertEquals("nothing to redo", R.drawable.ic_redo_disabled, icon(host, R.id.redoLayout));
        Bitmap mask = lasso.displayBitmap;
        assertTrue("the subject is kept", Color.red(mask.getPixel(100, 100)) > 128);
        for (int[] p : new int[][]{{5, 5}, {194, 5}, {5, 194}, {194, 194}, {40, 100}, {160, 100}}) {
            assertTrue("the background is not at " + p[0] + "," + p[1], Color.red(mask.getPixel(p[0], p[1])) < 128);
        }

        EditorHost.tap(host.shownView(R.id.btnNext));
        Intent[] next = new Intent[1];
        waitUntil("the cut goes on to the cutout screen", () -> (next[0] = nextPastCoachmark(host)) != null);
        assertEquals(CutoutActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue("the cut is handed on", PhotoApplication.getInstance2().getWorkingBitmap() != null);
    }

    @Test
    public void removeBackgroundGetsTheAutomaticMaskAndCountsTheQuota() throws Exception {
        Bitmap photo = image(200, 200, 0);
        Random random = new Random(5);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                int n = random.nextInt(17) - 8;
                photo.setPixel(x, y, Color.rgb(60 + n, 120 + n, 190 + n));
            }
        }
        fill(photo, 60, 50, 140, 150, Color.rgb(220, 40, 30));
        EditorHost host = EditorHost.open(image(200, 200, GRAY));
        File file = File.createTempFile("layer", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        int used = PrefsHelper.getDailyCount(host.activity, "PREFERENCE_BLEND_IMAGE_CUTOUT_USED");
        // As the blend tool asks for a picked image's cutout.
        host.activity.startCutoutActivity(null, file.getPath(), false, null, false, true);
        Intent next = Shadows.shadowOf(host.activity).getNextStartedActivity();
        CutoutOrOriginalActivity screen = Robolectric.buildActivity(CutoutOrOriginalActivity.class, next).setup().visible().get();
        EditorHost.settle();
        View swipe = screen.findViewById(R.id.start);
        assertTrue("the swipe switch is laid out", swipe.getWidth() > swipe.getHeight());
        // Swiping the switch on asks for the automatic mask.
        stroke(swipe, new float[]{swipe.getHeight() / 2f, swipe.getHeight() / 2f}, new float[]{swipe.getWidth() - 2, swipe.getHeight() / 2f});
        waitUntil("the automatic mask comes", () -> {
            try {
                return maskOf(screen) != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        LauncherScreenshot.screenshot(screen, "remove-background");
        Bitmap mask = maskOf(screen);
        assertTrue("the subject is kept", Color.red(mask.getPixel(mask.getWidth() / 2, mask.getHeight() / 2)) > 128);
        assertTrue("the background is not", Color.red(mask.getPixel(10, 10)) < 128);
        // The mask's brush (the close icon's eraser mode): two strokes light the bar's undo and leave
        // its redo greyed, and undo lights redo.
        Object binding = fieldOf(screen, "binding");
        EditorHost.tap((View) binding.getClass().getField("closeIcon").get(binding));
        View brush = (View) fieldOf(screen, "cutoutView");
        stroke(brush, new float[]{brush.getWidth() * 0.1f, brush.getHeight() * 0.1f}, new float[]{brush.getWidth() * 0.3f, brush.getHeight() * 0.1f});
        stroke(brush, new float[]{brush.getWidth() * 0.1f, brush.getHeight() * 0.2f}, new float[]{brush.getWidth() * 0.3f, brush.getHeight() * 0.2f});
        EditorHost.settle();
        View undo = screen.findViewById(R.id.btnUndo);
        View redo = screen.findViewById(R.id.btnRedo);
        assertTrue("undo lit", undo.isEnabled());
        assertFalse("nothing to redo", redo.isEnabled());
        EditorHost.tap(undo);
        EditorHost.settle();
        assertTrue("redo lit after undo", redo.isEnabled());

        // Save: the inverted mask goes back for the blend layer, and the day's quota counts it.
        EditorHost.tap(screen.findViewById(R.id.subtitleText));
        waitUntil("the screen closes", screen::isFinishing);
        Bitmap processed = PhotoApplication.getInstance2().getProcessedBitmap();
        assertTrue("inverted: subject dark", Color.red(processed.getPixel(processed.getWidth() / 2, processed.getHeight() / 2)) < 128);
        assertEquals(used + 1, PrefsHelper.getDailyCount(host.activity, "PREFERENCE_BLEND_IMAGE_CUTOUT_USED"));
    }

    private static Object fieldOf(CutoutOrOriginalActivity screen, String name) throws Exception {
        java.lang.reflect.Field field = CutoutOrOriginalActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(screen);
    }

    /** The cutout view's mask once the automatic mask has been set (the view is shown fully again), else null. */
    private static Bitmap maskOf(CutoutOrOriginalActivity screen) throws Exception {
        java.lang.reflect.Field field = CutoutOrOriginalActivity.class.getDeclaredField("cutoutView");
        field.setAccessible(true);
        MagicCutoutView2 view = (MagicCutoutView2) field.get(screen);
        return view != null && view.getAlpha() == 1f ? view.getMaskBitmap() : null;
    }
}
