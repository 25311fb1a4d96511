/*
 * Robolectric tests that drive the editor's selfie tools through EditorHost. Each test opens an
 * editor on a bitmap it draws itself, taps a tool in the selfie list, and feeds it taps or
 * strokes. It then checks pixels, selection masks, the shown filter chain, or which bar buttons
 * and pages appear. openSelfieTool and pickSelfieTool find a tool by the Filters.Filter tag on its
 * list cell and return the tool's laid-out view, so tests can turn image coordinates into touch
 * positions. tickTwice adds a purchase for the length of its two ticks and removes it in a finally
 * block, so a failing check does not leave the user paid for later tests.
 */
package com.altarel.photo.filter.editor.view;

import static com.altarel.photo.filter.editor.activities.EditorHost.fill;
import static com.altarel.photo.filter.editor.activities.EditorHost.image;
import static com.altarel.photo.filter.editor.activities.EditorHost.stroke;
import static com.altarel.photo.filter.editor.activities.EditorHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.filter2.PassthroughFilter;
import app.editor.smooth.SmartSelectView;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.EditorHost;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.launcher.LauncherScreenshot;
import com.altarel.photo.filter.editor.models.Filters;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.view.selfieviews.HealingView;

import java.util.Random;

import androidx.recyclerview.widget.RecyclerView;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The selfie page's tools (SelfieFilterView) on the editor's image, each opened by a tap in the
 * selfie list: smoothing (SelfieSmoothView on SmoothAndSharpFilter) and the spot fill
 * (HealingView on SpotFillFilter).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SelfieToolsTest {
    /**
     * Opaque mid gray, the background of every photo here; the spot fill checks compare exact
     * pixels against it, so it must match what image(...) paints.
     */
    private static final int GRAY = 0xFF808080;

    /** Opens the selfie tools from the tools sheet and taps the tool of this type in the selfie list. */
    private static View openSelfieTool(EditorHost host, FilterCreater.FilterType type) {
        // The tools sheet entry must be opened first, because pickSelfieTool reads the selfie view
        // from the fragment's open tool.
        host.openTool(R.id.drawer_instant_selfie);
        return pickSelfieTool(host, type);
    }

    /** Taps the tool of this type in the shown selfie list. */
    private static View pickSelfieTool(EditorHost host, FilterCreater.FilterType type) {
        // The cast assumes the open tool is the selfie page; called with any other tool open, it
        // throws ClassCastException before any tap.
        SelfieFilterView selfie = (SelfieFilterView) host.fragment.getOpenBaseToolView();
        RecyclerView list = (RecyclerView) host.shownView(R.id.selfie_options_recy);
        View item = null;
        // the list is wider than the screen: a swipe to the left brings its last tools in
        for (int swipes = 0; swipes < 2 && item == null; swipes++) {
            // Drags from 90% to 10% of the list's width along its middle, which scrolls the list
            // toward its end.
            if (swipes > 0) stroke(list, new float[]{list.getWidth() * 0.9f, list.getHeight() / 2f}, new float[]{list.getWidth() * 0.1f, list.getHeight() / 2f});
            for (int i = 0; i < list.getChildCount() && item == null; i++) {
                Object tag = list.getChildAt(i).getTag();
                // The ternary also writes null on a miss, but the loop ends as soon as item is
                // set, so an earlier match is never overwritten.
                item = tag instanceof Filters.Filter && ((Filters.Filter) tag).getFilterType() == type ? list.getChildAt(i) : null;
            }
        }
        // Fails the test when the tool is still missing after one swipe, for example when the list
        // needs a longer scroll.
        assertNotNull(type + " is in the selfie list", item);
        EditorHost.tap(item);
        // After the tap, the tool's own view is the selfie view's first child; the size check
        // matters because callers derive touch coordinates from its width and height.
        View tool = selfie.getChildAt(0);
        assertTrue(type + " tool is laid out", tool.getWidth() > 0 && tool.getHeight() > 0);
        return tool;
    }

    /** A paid user (this test's own purchase): the selfie tool's tick keeps its result; the editor's own bar comes back and its tick applies the selfie tools. */
    private static void tickTwice(EditorHost host) throws Exception {
        // The purchase string is added to the list the manager returns and removed in finally, so
        // the paid state lasts only for these two ticks.
        java.util.List<String> purchases = PurchaseManager.getInstance().getVerifiedPurchases();
        purchases.add("selfie");
        try {
            // The first tick closes the tool itself and returns to the selfie list, where the
            // editor's bar shows a tick because the user is paid.
            EditorHost.tap(host.shownView(R.id.btnTick));
            assertTrue("the selfie list is back", host.shownView(R.id.selfie_options_recy).isShown());
            // A frame is drawn before the screenshot so that it shows the bar after the tick, not
            // before it.
            host.drawFrame();
            LauncherScreenshot.screenshot(host.activity, "tool-selfie-after-tick");
            // The second tick applies the selfie page as a whole; closing the open tool view and
            // storing an undo state are both checked, in that order.
            EditorHost.tap(host.shownView(R.id.btnTick));
            waitUntil("the selfie tool is applied", () -> host.fragment.getOpenBaseToolView() == null);
            assertTrue("an undo state is stored", host.fragment.canUndo());
        } finally {
            purchases.remove("selfie");
        }
    }

    /** Whether a view with this id is shown under the root. */
    static boolean shown(View root, int id) {
        // Recursive depth-first search; it is true only for a view that has the id and whose whole
        // ancestor chain is visible, because isShown checks ancestors too. The loop stops at the
        // first hit, and a non-group root skips the loop through the instanceof test before any
        // cast.
        boolean found = root.getId() == id && root.isShown();
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount() && !found; i++) {
            found = shown(((ViewGroup) root).getChildAt(i), id);
        }
        return found;
    }

    @Test
    public void smoothingLowersTheNoiseOfTheImage() throws Exception {
        // The photo is gray noise: each pixel gets equal r, g and b, so the green channel alone
        // measures it.
        Bitmap noisy = image(200, 200, GRAY);
        // A fixed seed makes the noise, and so the before and after figures, the same on every
        // run.
        Random random = new Random(7);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                // A Gaussian sample with deviation 20 around 128, clamped to 0..255. For example,
                // a sample of 1.5 gives 128 + 30 = 158, and a sample of -7 gives 128 - 140, which
                // is clamped to 0.
                int v = Math.max(0, Math.min(255, 128 + (int) Math.round(random.nextGaussian() * 20)));
                noisy.setPixel(x, y, Color.rgb(v, v, v));
            }
        }
        EditorHost host = EditorHost.open(noisy);
        openSelfieTool(host, FilterCreater.FilterType.smooth);
        // The wait ends once the shown filter is a PassthroughFilter, the point at which the
        // smoothed bitmap has been handed to the view.
        waitUntil("the smoothed image is shown", () -> host.gpu().getFilter() instanceof PassthroughFilter);

        // The cast treats the shown filter as a two-input filter, whose second-input bitmap holds
        // the smoothed result that is measured next.
        Bitmap smoothed = ((GPUImageTwoInputFilter) host.gpu().getFilter()).getBitmap();
        assertEquals(200, smoothed.getWidth());
        double[] before = meanAndDeviation(noisy);
        double[] after = meanAndDeviation(smoothed);
        // Smoothing may move the mean by at most 6 levels, but it must at least halve the
        // deviation. With a deviation of about 20 before, the result must be under about 10.
        assertEquals(before[0], after[0], 6);
        assertTrue("deviation " + after[1] + " against " + before[1], after[1] < before[1] / 2);

        // Unpaid, the tool's tick brings back the editor's bar with get plus alone, which opens the pro page.
        EditorHost.tap(host.shownView(R.id.btnTick));
        // The whole window is searched, not just the bar, so a tick anywhere on screen fails the
        // check.
        assertFalse("no tick beside get plus", shown(host.activity.getWindow().getDecorView(), R.id.btnTick));
        EditorHost.tap(host.shownView(R.id.getPlus));
        // The pro page is reached through the deeplink extra of the next started activity, and
        // that extra must carry the ProPage id.
        assertEquals(R.id.ProPage, org.robolectric.Shadows.shadowOf(host.activity).getNextStartedActivity().getIntExtra("bundle_key_deeplink", 0));
        // Leaving through get plus must not store an undo state, which the paid path below asserts
        // does happen.
        assertFalse("nothing is stored", host.fragment.canUndo());
        // Smoothing again, paid: the editor's tick shows and applies it.
        pickSelfieTool(host, FilterCreater.FilterType.smooth);
        tickTwice(host);
    }

    /** Mean and standard deviation of the green channel, 10 px in from the edges. */
    private static double[] meanAndDeviation(Bitmap bitmap) {
        double sum = 0;
        double squares = 0;
        int n = 0;
        for (int y = 10; y < bitmap.getHeight() - 10; y++) {
            for (int x = 10; x < bitmap.getWidth() - 10; x++) {
                int v = Color.green(bitmap.getPixel(x, y));
                sum += v;
                // v is at most 255, so v * v is at most 65025 and the int product cannot overflow.
                squares += v * v;
                n++;
            }
        }
        double mean = sum / n;
        return new double[]{mean, Math.sqrt(squares / n - mean * mean)};
    }

    @Test
    public void selfieListTitlesLieApartAndWhole() throws Exception {
        // Checks every pair of neighbouring cells in the selfie list, which must not overlap and
        // must not be cut short.
        EditorHost host = EditorHost.open(image(200, 200, GRAY));
        host.openTool(R.id.drawer_instant_selfie);
        RecyclerView list = (RecyclerView) host.shownView(R.id.selfie_options_recy);
        int[] left = new int[2];
        int[] right = new int[2];
        // The loop starts at 1 and compares each cell with the one before it; a list with fewer
        // than two cells checks nothing.
        for (int i = 1; i < list.getChildCount(); i++) {
            TextView a = list.getChildAt(i - 1).findViewById(R.id.toolTitle);
            TextView b = list.getChildAt(i).findViewById(R.id.toolTitle);
            // Window coordinates put both titles in one frame, since each TextView sits inside its
            // own cell.
            a.getLocationInWindow(left);
            b.getLocationInWindow(right);
            // The right edge of the left title must lie strictly before the left edge of the right
            // one; touching edges fail.
            assertTrue(a.getText() + " lies apart from " + b.getText(), left[0] + a.getWidth() < right[0]);
            // The title shows whole when its text needs no more lines than it may draw.
            assertTrue(a.getText() + " shows whole", a.getLineCount() <= a.getMaxLines());
        }
    }

    @Test
    public void spotFillCopiesThePatchUnderTheSourceCircleOntoTheTarget() throws Exception {
        // A gray photo with a red square that covers image point (50, 50), which the spot fill
        // later copies from.
        Bitmap photo = image(200, 200, GRAY);
        fill(photo, 30, 30, 70, 70, Color.RED);
        EditorHost host = EditorHost.open(photo);
        HealingView healing = (HealingView) openSelfieTool(host, FilterCreater.FilterType.spot);
        int vw = healing.getWidth();
        int vh = healing.getHeight();
        // Image pixels per view pixel, assuming the photo is fitted and centred. For a 360 × 500
        // view, max(200/360, 200/500) is about 0.556, so the 200 px image spans 360 view px, and
        // left = 180 − 100/0.556 = 0.
        float scale = Math.max(200f / vw, 200f / vh);
        int cx = vw / 2;
        int cy = vh / 2;
        // left and top are the view coordinates of the image's top-left corner, so view = left +
        // image / scale.
        float left = cx - 100 / scale;
        float top = cy - 100 / scale;
        // The source circle starts in the middle, the target 3 radii right and down of it.
        float radius = (float) Math.sqrt((double) vw * vh / 90000d) * 8;
        // The target centre (three radii right of and below the view centre) is turned back into
        // image pixels, where the result is read.
        int tx = Math.round((cx + 3 * radius - left) * scale);
        int ty = Math.round((cy + 3 * radius - top) * scale);
        // The radius in image pixels, used to probe just outside the filled circle.
        int half = (int) (radius * scale);

        // Drags the source circle from the view centre onto image point (50, 50) inside the red
        // square, so the patch to be copied is red.
        stroke(healing, new float[]{cx, cy}, new float[]{left + 50 / scale, top + 50 / scale});
        EditorHost.tap(host.shownView(R.id.tv_apply_spot));
        // Polls the shown bitmap until the target pixel is no longer gray, which means the copy
        // has been drawn.
        waitUntil("the patch is filled in", () -> host.shown().getPixel(tx, ty) != GRAY);

        Bitmap healed = host.shown();
        // The target centre is now red, and the source spot at (50, 50) is still red, so the
        // pixels were copied and not moved.
        assertEquals(Color.RED, healed.getPixel(tx, ty));
        assertEquals(Color.RED, healed.getPixel(50, 50));
        // Points two pixels beyond the radius, to the right and above, stay gray, so only the
        // circle is filled.
        assertEquals(GRAY, healed.getPixel(tx + half + 2, ty));
        assertEquals(GRAY, healed.getPixel(tx, ty - half - 2));
        assertEquals(GRAY, healed.getPixel(150, 150));

        tickTwice(host);
        // After both ticks, the application's current bitmap keeps the red patch, so the fill
        // survives being applied.
        assertEquals(Color.RED, PhotoApplication.getInstance2().getCurrentBitmap().getPixel(tx, ty));
    }

    @Test
    public void afterSpotThenHairTheEditorsBarOffersGetPlusAndTheHairRowGoes() throws Exception {
        Bitmap photo = image(200, 200, GRAY);
        fill(photo, 30, 30, 70, 70, Color.RED);
        EditorHost host = EditorHost.open(photo);
        HealingView healing = (HealingView) openSelfieTool(host, FilterCreater.FilterType.spot);
        float cx = healing.getWidth() / 2f;
        float cy = healing.getHeight() / 2f;
        // Moves the source circle 100 view pixels up and to the left before the fill is applied.
        stroke(healing, new float[]{cx, cy}, new float[]{cx - 100, cy - 100});
        EditorHost.tap(host.shownView(R.id.tv_apply_spot));
        // The spot tool's tick returns to the selfie list, where the hair tool can be picked
        // without reopening the tools sheet.
        EditorHost.tap(host.shownView(R.id.btnTick));
        SmartSelectView select = (SmartSelectView) pickSelfieTool(host, FilterCreater.FilterType.hair);
        // A short horizontal stroke left of centre gives the hair tool a selection, so its tick
        // has something to keep.
        stroke(select, new float[]{cx - 100, cy}, new float[]{cx - 40, cy});
        EditorHost.tap(host.shownView(R.id.btnTick));
        host.drawFrame();
        LauncherScreenshot.screenshot(host.activity, "tool-selfie-after-spot-and-hair");
        // Unpaid: get plus alone, as the purchase check gives; the hair tool's row has gone with it.
        host.shownView(R.id.getPlus);
        View window = host.activity.getWindow().getDecorView();
        // Neither the single tick nor the double tick may be shown anywhere in the window next to
        // get plus.
        assertFalse("no tick", shown(window, R.id.btnTick) || shown(window, R.id.btnDoubleTick));
        assertFalse("the hair tool's row is gone", host.activity.getControlTools().isShown());
    }

    /** The auto tool's looks list, when the tool builds its panel a second time, shows its looks again. */
    @Test
    public void autoLooksListBuiltAgainShowsTheLooks() throws Exception {
        EditorHost host = EditorHost.open(image(200, 200, GRAY));
        host.openTool(R.id.drawer_instant_selfie);
        SelfieFilterView selfie = (SelfieFilterView) host.fragment.getOpenBaseToolView();
        // auto is the list's first tool; its own view is empty, as its looks go to the bottom panel
        EditorHost.tap(((RecyclerView) host.shownView(R.id.selfie_options_recy)).getChildAt(0));
        FilterToolView auto = (FilterToolView) selfie.getChildAt(0);
        View panel = auto.getPopulatedView();
        // The bottom container is emptied and the populated panel added back, so the panel is laid
        // out a second time.
        host.fragment.getBottomContainer().removeAllViews();
        host.fragment.getBottomContainer().addView(panel);
        RecyclerView looks = panel.findViewById(R.id.tools);
        // The looks list must be visible again with at least one cell laid out, not left empty.
        waitUntil("the looks are shown", () -> looks.isShown() && looks.getChildCount() > 0);
    }

    @Test
    public void smartSelectStrokeThatTurnsIntoAPinchIsNotAppliedWithTheNextStroke() throws Exception {
        Bitmap photo = image(200, 200, Color.RED);
        // The right half of the photo is blue, and the stroke-and-pinch below starts on it.
        fill(photo, 100, 0, 200, 200, Color.BLUE);
        EditorHost host = EditorHost.open(photo);
        SmartSelectView select = (SmartSelectView) openSelfieTool(host, FilterCreater.FilterType.hair);
        // The same fit-centre mapping as in the spot test: view = left + image / scale.
        float scale = Math.max(200f / select.getWidth(), 200f / select.getHeight());
        float left = select.getWidth() / 2 - 100 / scale;
        float top = select.getHeight() / 2 - 100 / scale;
        // A stroke begun on the blue half: a second finger lands to pinch, and both lift.
        long down = android.os.SystemClock.uptimeMillis();
        // Finger one goes down at image (120, 100) on the blue half, then slides to image (180,
        // 100).
        float[][] finger = {{left + 120 / scale, top + 100 / scale}, {left + 180 / scale, top + 100 / scale}};
        select.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, finger[0][0], finger[0][1], 0));
        // Ten moves in equal steps; at s = 5, x sits halfway between the two points.
        for (int s = 1; s <= 10; s++) {
            select.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_MOVE, finger[0][0] + (finger[1][0] - finger[0][0]) * s / 10, finger[0][1], 0));
        }
        android.view.MotionEvent.PointerProperties[] ids = new android.view.MotionEvent.PointerProperties[2];
        android.view.MotionEvent.PointerCoords[] at = new android.view.MotionEvent.PointerCoords[2];
        // Two pointers, ids 0 and 1, both at the end x; the second is 60 view px lower, so the
        // pair is a pinch.
        for (int i = 0; i < 2; i++) {
            ids[i] = new android.view.MotionEvent.PointerProperties();
            ids[i].id = i;
            ids[i].toolType = android.view.MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new android.view.MotionEvent.PointerCoords();
            at[i].x = finger[1][0];
            at[i].y = finger[1][1] + i * 60;
        }
        // Puts pointer index 1 into the action's index bits, so POINTER_DOWN and POINTER_UP below
        // refer to the second finger.
        int second = 1 << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // Uses obtain's full form: 2 pointers, then zero meta and button states, x and y precision
        // 1, and zero device id, edge flags, source and flags.
        select.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_POINTER_DOWN | second, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        select.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_POINTER_UP | second, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        // The first finger lifts last, which ends the gesture that began on blue.
        select.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_UP, finger[1][0], finger[1][1], 0));
        EditorHost.settle();
        // Then a stroke on the red half marks the red half alone.
        stroke(select, new float[]{left + 20 / scale, top + 100 / scale}, new float[]{left + 80 / scale, top + 100 / scale});
        org.opencv.core.Mat mask = EditorToolsTest.redHalfMarked(select);
        // Checks columns 110..199, the blue half with a 10 px margin from the boundary at x = 100.
        // Fewer than 500 of its 90 × 200 = 18000 pixels may be marked.
        assertTrue("the blue half is not", org.opencv.core.Core.countNonZero(mask.submat(0, 200, 110, 200)) < 500);
    }

    @Test
    public void smartSelectStrokeMarksTheStrokedColourAndTheEditorsBarOffersGetPlus() throws Exception {
        Bitmap photo = image(200, 200, Color.RED);
        fill(photo, 100, 0, 200, 200, Color.BLUE);
        EditorHost host = EditorHost.open(photo);
        SmartSelectView select = (SmartSelectView) openSelfieTool(host, FilterCreater.FilterType.hair);
        int vw = select.getWidth();
        int vh = select.getHeight();
        float scale = Math.max(200f / vw, 200f / vh);
        float left = vw / 2 - 100 / scale;
        float top = vh / 2 - 100 / scale;
        stroke(select, new float[]{left + 20 / scale, top + 100 / scale}, new float[]{left + 80 / scale, top + 100 / scale});
        org.opencv.core.Mat mask = EditorToolsTest.redHalfMarked(select);
        assertTrue("the blue half is not", org.opencv.core.Core.countNonZero(mask.submat(0, 200, 110, 200)) < 500);
        // GL draws nothing here: the colour shows through the selection in the shown chain.
        java.util.List<jp.co.cyberagent.android.gpuimage.GPUImageFilter> chain =
                ((jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup) host.gpu().getFilter()).getFilters();
        // The last filter of the shown group must be the background mask filter, which is checked
        // instead of drawn pixels.
        assertTrue(chain.get(chain.size() - 1) instanceof app.filter2.BackgroundMaskFilter);

        // After smart select's tick an unpaid user meets get plus on the editor's bar, which opens the pro page.
        EditorHost.tap(host.shownView(R.id.btnTick));
        EditorHost.tap(host.shownView(R.id.getPlus));
        android.content.Intent pro = org.robolectric.Shadows.shadowOf(host.activity).getNextStartedActivity();
        assertEquals(R.id.ProPage, pro.getIntExtra("bundle_key_deeplink", 0));
        // After the pro page starts, the selfie page stays the fragment's open tool.
        assertTrue("the tool stays open", host.fragment.getOpenBaseToolView() instanceof SelfieFilterView);
    }
}
