/*
 * Drives the editor's tools as a user would, through EditorHost: each test opens a new host on a
 * made-up photo, opens a tool by its drawer id, taps and strokes the shown views, then ticks or
 * cancels and checks filter fields, bitmap pixels, the undo state or the activities started. The
 * helpers find shown views by text or by type, scroll RecyclerViews to an item chosen by its tag,
 * and read private fields by reflection. Store, gallery, shape, crop and cutout screens are built
 * by Robolectric from the intent the editor started, and their result is handed back with
 * receiveResult. Tests that start an AppServer or add to PurchaseManager's purchase list undo that
 * in finally.
 */
package com.altarel.photo.filter.editor.view;

import static com.altarel.photo.filter.editor.activities.EditorHost.image;
import static com.altarel.photo.filter.editor.activities.EditorHost.stroke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import app.filter.DistanceFilterGroup;
import app.frame.FramePage;
import app.frame.StickerEditView;
import app.filter2.RotationFilter;
import app.mask.BlendImageView;
import app.mask.LightmixBlendView;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.CrossPromotionActivity;
import com.altarel.photo.filter.editor.activities.CutoutOrOriginalActivity;
import com.altarel.photo.filter.editor.activities.EditorHost;
import com.altarel.photo.filter.editor.activities.GalleryActivity;
import com.altarel.photo.filter.editor.activities.GalleryFlow;
import com.altarel.photo.filter.editor.activities.ProductActivity;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.customfilter.duomaskfilters.DuoMaskAdjustmentFilter;
import com.altarel.photo.filter.editor.customfilter.duomaskfilters.GPUImageBlurRadialFilter;
import com.altarel.photo.filter.editor.customfilter.duomaskfilters.GPUImageDuoMaskFilter;
import com.altarel.photo.filter.editor.customfilter.duomaskfilters.GPUImageDuoRadialFilter;
import com.altarel.photo.filter.editor.launcher.LauncherScreenshot;
import com.altarel.photo.filter.editor.models.Filters;
import com.altarel.photo.filter.editor.protools.view.CropActivity;
import com.altarel.photo.filter.editor.shape.activities.ShapeActivity;
import com.altarel.photo.filter.editor.store.view.HorizontalRecyclerView;
import com.altarel.photo.filter.editor.util.DrawerMenu;
import com.altarel.photo.filter.editor.util.FilterCreater;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import ralnonix.TemplateJobsTest;
import server.AppServer;
import server.AppServerTest;

/**
 * The editor's tools that the tools sheet opens on a shared image, each taking its controls as a
 * user does, then tick or cancel. GL draws nothing here: GL tools are read from their filter's
 * values, bitmap tools from pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditorToolsTest {
    /**
     * Opaque grey with equal red, green and blue; most photos are filled with it, so a pixel that
     * differs from GRAY counts as drawn by a tool, and reddish finds none in it.
     */
    private static final int GRAY = 0xFF808080;

    /** Shown views under the root whose text is this. */
    private static List<View> withText(View root, String text) {
        // Depth-first over the tree: a view matches when it is a TextView whose text has the same
        // characters (contentEquals also takes spanned text) and isShown is true; the children of
        // a matching group are still searched.
        List<View> found = new ArrayList<>();
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(withText(((ViewGroup) root).getChildAt(i), text));
            }
        }
        return found;
    }

    private static View shownText(EditorHost host, String text) {
        List<View> found = withText(host.activity.getWindow().getDecorView(), text);
        // Exactly one match is required, so a label shown twice fails here instead of tapping an
        // arbitrary one.
        assertEquals("one shown \"" + text + "\"", 1, found.size());
        return found.get(0);
    }

    private static float value(Object filter, Class<?> type, String field, int index) throws Exception {
        // getDeclaredField looks only at the given class, so type must be the class that declares
        // the field, not a subclass; the field must hold a float[] and index must lie inside it.
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        return ((float[]) f.get(filter))[index];
    }

    /**
     * Both strokes start at the slider's middle, its neutral point, and end at 90% and 20% of its
     * width. The filter is read once and used for both checks, so the tool must keep one filter
     * object while the choice changes; values[1] is brightness and values[2] contrast, as the
     * messages name them.
     */
    @Test
    public void adjustChoicesEachMoveTheirOwnValue() throws Exception {
        EditorHost host = EditorHost.open(image(200, 200, GRAY));
        host.openTool(R.id.drawer_tools_adjustment);
        host.drawFrame();
        // The screenshot is taken after drawFrame, so the saved image holds a drawn frame of the
        // open tool.
        LauncherScreenshot.screenshot(host.activity, "tool-adjust");
        View tick = host.shownView(R.id.btnTick);
        View cancel = host.shownView(R.id.btnCancel);
        // The gap between the two buttons' left edges must exceed one tick width, so the two don't
        // overlap on the bar.
        assertTrue("tick and cancel apart", Math.abs(tick.getX() - cancel.getX()) > tick.getWidth());

        // The two-way slider belongs to the fragment and is taken before the choice, so the same
        // view is stroked for both choices.
        View slider = host.fragment.getTwoWaySlider();
        RadioButton contrast = (RadioButton) shownText(host, "Contrast");
        EditorHost.tap(contrast);
        // settle lets the choice take effect before the slider is stroked.
        EditorHost.settle();
        stroke(slider, new float[]{slider.getWidth() / 2f, slider.getHeight() / 2f},
                new float[]{slider.getWidth() * 0.9f, slider.getHeight() / 2f});
        DuoMaskAdjustmentFilter filter = (DuoMaskAdjustmentFilter) host.gpu().getFilter();
        assertTrue("contrast raised", value(filter, DuoMaskAdjustmentFilter.class, "values", 2) > 1.3f);
        // Delta 0: brightness must stay exactly 0 after a contrast stroke.
        assertEquals("brightness kept", 0f, value(filter, DuoMaskAdjustmentFilter.class, "values", 1), 0f);

        EditorHost.tap(shownText(host, "Brightness"));
        EditorHost.settle();
        stroke(slider, new float[]{slider.getWidth() / 2f, slider.getHeight() / 2f},
                new float[]{slider.getWidth() * 0.2f, slider.getHeight() / 2f});
        assertTrue("brightness lowered", value(filter, DuoMaskAdjustmentFilter.class, "values", 1) < -0.1f);
        assertTrue("contrast kept", value(filter, DuoMaskAdjustmentFilter.class, "values", 2) > 1.3f);
    }

    @Test
    public void adjustTickSavesTheAdjustment() throws Exception {
        EditorHost host = EditorHost.open(image(200, 200, GRAY));
        host.openTool(R.id.drawer_tools_adjustment);
        View slider = host.fragment.getTwoWaySlider();
        EditorHost.tap(shownText(host, "Contrast"));
        EditorHost.settle();
        stroke(slider, new float[]{slider.getWidth() / 2f, slider.getHeight() / 2f},
                new float[]{slider.getWidth() * 0.9f, slider.getHeight() / 2f});
        tick(host);
        // The tick's result is the filter GPUImageView keeps in its private saveFilter field; the
        // check is on its type and its contrast value.
        Object saved = field(host.gpu(), jp.co.cyberagent.android.gpuimage.GPUImageView.class, "saveFilter");
        assertTrue("the saved filter is the adjustment", saved instanceof DuoMaskAdjustmentFilter);
        assertTrue("contrast saved", value(saved, DuoMaskAdjustmentFilter.class, "values", 2) > 1.3f);
    }

    /** A coach mark that has come up over the window is sent away with the back key, as a user does. */
    private static void closeCoachMark(EditorHost host) {
        View decor = host.activity.getWindow().getDecorView();
        // Does nothing when no TapTargetView is shown. The back key goes as a down and up pair to
        // the decor view, and the settles before and after let the coach mark finish appearing and
        // then leave.
        if (shownOfType(decor, com.getkeepsafe.taptargetview.TapTargetView.class) != null) {
            EditorHost.settle();
            for (int action : new int[]{android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP}) {
                decor.dispatchKeyEvent(new android.view.KeyEvent(action, android.view.KeyEvent.KEYCODE_BACK));
            }
            EditorHost.settle();
            assertEquals("the coach mark is gone", null, shownOfType(decor, com.getkeepsafe.taptargetview.TapTargetView.class));
        }
    }

    /** Taps the bar's shown tick, past a coach mark that has come up in the meantime, and waits until the tool is applied. */
    private static void tick(EditorHost host) {
        closeCoachMark(host);
        EditorHost.tap(host.shownView(R.id.btnTick));
        // Applying may finish after the tap returns, so the helper polls until the fragment
        // reports no open tool.
        EditorHost.waitUntil("the tool is applied", () -> host.fragment.getOpenBaseToolView() == null);
    }

    /** Taps the bar's shown get plus: the pro page opens and the tool stays open. */
    private static void getPlus(EditorHost host) {
        EditorHost.tap(host.shownView(R.id.getPlus));
        // getNextStartedActivity takes the intent off Robolectric's queue, so each getPlus call
        // needs its own start of the pro page; the deeplink extra defaults to 0 when absent, which
        // fails the check.
        Intent pro = Shadows.shadowOf(host.activity).getNextStartedActivity();
        assertEquals(R.id.ProPage, pro.getIntExtra("bundle_key_deeplink", 0));
        assertNotNull("the tool stays open", host.fragment.getOpenBaseToolView());
    }

    /** The red output of the filter's tone lookup for red input v. */
    private static int lookupRed(Object filter, int v) {
        // Reads row 0, column v of the filter's second-input bitmap; v must lie within its width.
        return Color.red(((GPUImageTwoInputFilter) filter).getBitmap().getPixel(v, 0));
    }

    @Test
    public void colourBalanceSliderMovesTheCurveAndTheTickStoresAnUndoState() throws Exception {
        EditorHost host = EditorHost.open(image(200, 200, GRAY));
        host.openTool(R.id.drawer_protools_balance);
        GPUImageDuoMaskFilter filter = (GPUImageDuoMaskFilter) host.gpu().getFilter();
        // Input 51 of 0..255 is a dark tone, the range the assertion message names.
        int before = lookupRed(filter, 51);
        View slider = host.shownView(R.id.twoColorSlider);
        stroke(slider, new float[]{slider.getWidth() / 2f, slider.getHeight() / 2f},
                new float[]{slider.getWidth() * 0.95f, slider.getHeight() / 2f});
        // A margin of 5 over the old output keeps a rounding-size change from passing.
        assertTrue("shadows pushed to red", lookupRed(filter, 51) > before + 5);
        // Moving the slider alone stores no undo state; only the tick does.
        assertFalse(host.fragment.canUndo());
        tick(host);
        assertTrue("an undo state is stored", host.fragment.canUndo());
    }

    @Test
    public void curveStrokeChangesTheCurveAndTheTickStoresAnUndoState() throws Exception {
        EditorHost host = EditorHost.open(image(200, 200, GRAY));
        host.openTool(R.id.drawer_protools_curve);
        GPUImageDuoMaskFilter filter = (GPUImageDuoMaskFilter) host.gpu().getFilter();
        // Input 128, the middle of 0..255, is where the stroke below lifts the curve.
        int before = lookupRed(filter, 128);
        // The curve editor is the first child of the options container; its size must be non-zero
        // before a stroke in its own coordinates can land on it.
        View curve = host.fragment.getOptionsContainer().getChildAt(0);
        assertTrue("the curve editor is laid out", curve.getWidth() > 0 && curve.getHeight() > 0);
        float w = curve.getWidth();
        float h = curve.getHeight();
        // The stroke goes from the editor's centre straight up to a quarter of its height; view y
        // grows downwards, so this raises the curve's middle point.
        stroke(curve, new float[]{w / 2, h / 2}, new float[]{w / 2, h / 4});
        assertTrue("mid tones raised", lookupRed(filter, 128) > before + 5);
        tick(host);
        assertTrue("an undo state is stored", host.fragment.canUndo());
    }

    @Test
    public void levelsMarkerMovesTheLevelsAndTheTickStoresAnUndoState() throws Exception {
        EditorHost host = EditorHost.open(image(200, 200, GRAY));
        host.openTool(R.id.drawer_protools_level);
        EditorHost.tap(host.shownView(R.id.imgRed_level));
        View histogram = host.shownView(R.id.histogramView_level);
        float w = histogram.getWidth();
        float h = histogram.getHeight();
        // Starting 2 px inside the right edge catches the white-point marker, which is dragged
        // left to 60% of the width; with red chosen above, levelMax[0], the red white point, must
        // fall below 0.8.
        stroke(histogram, new float[]{w - 2, h / 2}, new float[]{w * 0.6f, h / 2});
        float white = value(host.gpu().getFilter(), GPUImageDuoMaskFilter.class, "levelMax", 0);
        assertTrue("red white point moved in to " + white, white < 0.8f);
        tick(host);
        assertTrue("an undo state is stored", host.fragment.canUndo());
    }

    @Test
    public void levelsTickWithNoMarkerMovedStoresAnUndoState() throws Exception {
        EditorHost host = EditorHost.open(image(200, 200, GRAY));
        host.openTool(R.id.drawer_protools_level);
        tick(host);
        assertTrue("an undo state is stored", host.fragment.canUndo());
    }

    /** The shown item of the list whose tag is what the test asks for, scrolling the list to each position in turn. */
    private static View listItem(RecyclerView list, java.util.function.Predicate<View> wanted) {
        // Each position is scrolled to and settled so the layout manager attaches its views; every
        // attached child is tested, not just the one at that position. getAdapter must be
        // non-null, and with no match after the last position an AssertionError is thrown.
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            EditorHost.settle();
            for (int i = 0; i < list.getChildCount(); i++) {
                if (wanted.test(list.getChildAt(i))) {
                    // The list scrolled on until the item lies wholly in it.
                    int found = list.getChildAdapterPosition(list.getChildAt(i));
                    // The match is scrolled to once more by adapter position and fetched again
                    // from the layout manager, since the scroll can rebind or move the child first
                    // found.
                    list.scrollToPosition(found);
                    EditorHost.settle();
                    return list.getLayoutManager().findViewByPosition(found);
                }
            }
        }
        throw new AssertionError("no such item in the list");
    }

    /** The artistic list's paint item: the group (no position) or the effect at this position in it. */
    private static java.util.function.Predicate<View> paint(Integer position) {
        // Both the group entry and its effects carry a Filters tag of type paint; they differ in
        // the adapter_position tag, which getTag returns as null where it is unset, and
        // Objects.equals(null, null) is true, so paint(null) matches entries without that tag, the
        // group.
        return v -> v.getTag() instanceof Filters && ((Filters) v.getTag()).getFilterType() == FilterCreater.FilterType.paint
                && java.util.Objects.equals(position, v.getTag(R.id.adapter_position));
    }

    @Test
    public void artisticPickChangesTheFilterAndTheListStays() throws Exception {
        EditorHost host = EditorHost.open(image(200, 200, GRAY));
        host.openTool(R.id.drawer_instant_artistic);
        RecyclerView list = (RecyclerView) host.shownView(R.id.tools);
        // Group first, then its effect at position 0; each tap needs its own listItem search,
        // since a view found earlier may no longer be attached.
        EditorHost.tap(listItem(list, paint(null)));
        EditorHost.settle();
        EditorHost.tap(listItem(list, paint(0)));
        // The filter may change after the tap returns, so the test polls for a DistanceFilterGroup
        // on the GPU view.
        EditorHost.waitUntil("the water paint is shown", () -> host.gpu().getFilter() instanceof DistanceFilterGroup);
        assertTrue("the list stays", list.isShown() && list.getChildCount() > 0);
        tick(host);
        assertTrue("an undo state is stored", host.fragment.canUndo());
    }

    @Test
    public void artisticOilPaintIsWhatTheTickSaves() throws Exception {
        EditorHost host = EditorHost.open(image(200, 200, GRAY));
        host.openTool(R.id.drawer_instant_artistic);
        RecyclerView list = (RecyclerView) host.shownView(R.id.tools);
        EditorHost.tap(listItem(list, paint(null)));
        EditorHost.settle();
        EditorHost.tap(listItem(list, paint(1)));
        // The Kuwahara filter is the oil paint at position 1 in the group.
        EditorHost.waitUntil("the oil paint is shown", () -> host.gpu().getFilter() instanceof jp.co.cyberagent.android.gpuimage.GPUImageKuwaharaFilter);
        tick(host);
        // GL draws nothing here: the saved result is the save filter's.
        assertTrue("the oil paint is saved", field(host.gpu(), jp.co.cyberagent.android.gpuimage.GPUImageView.class, "saveFilter")
                instanceof jp.co.cyberagent.android.gpuimage.GPUImageKuwaharaFilter);
    }

    @Test
    public void secondTapOnTheChosenArtisticEffectShowsItsPanelInTheBottomPanel() throws Exception {
        EditorHost host = EditorHost.open(image(200, 200, GRAY));
        host.openTool(R.id.drawer_instant_artistic);
        RecyclerView list = (RecyclerView) host.shownView(R.id.tools);
        EditorHost.tap(listItem(list, paint(null)));
        java.util.function.Predicate<View> water = paint(0);
        EditorHost.tap(listItem(list, water));
        EditorHost.waitUntil("the water paint is shown", () -> host.gpu().getFilter() instanceof DistanceFilterGroup);
        // A second tap on the effect already chosen; the panel it opens goes into the fragment's
        // panel container, which must itself sit in the bottom panel.
        EditorHost.tap(listItem(list, water));
        ViewGroup panel = host.fragment.getPanelContainer();
        assertEquals("the effect's panel", 1, panel.getChildCount());
        assertTrue("shown in the bottom panel", panel.getChildAt(0).isShown() && panel.getParent() == host.fragment.getBottomPanel());
    }

    @Test
    public void hiddenDrawerItemsOpenTheirTools() throws Exception {
        EditorHost host = EditorHost.open(image(200, 200, GRAY));
        // openTool returns the tool view it opened; cancelling closes it before the drawer items
        // below are tried.
        assertTrue(host.openTool(R.id.drawer_creative_cutout_lasso_magic) instanceof CutoutToolView);
        host.fragment.onCancelClicked();
        EditorHost.settle();
        // Each of these items must start CrossPromotionActivity; getNextStartedActivity takes one
        // intent off the queue per pass.
        for (int id : new int[]{R.id.drawer_video_editor, R.id.drawer_animate_photo}) {
            host.activity.applyEditorAdjustment(DrawerMenu.findItem(host.activity, id));
            EditorHost.settle();
            Intent started = Shadows.shadowOf(host.activity).getNextStartedActivity();
            assertEquals(CrossPromotionActivity.class.getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void textToolListsThisMachinesFontsAndDrawsItsText() throws Exception {
        EditorHost host = EditorHost.open(image(200, 200, GRAY));
        host.openTool(R.id.drawer_tools_text);
        host.drawFrame();
        LauncherScreenshot.screenshot(host.activity, "tool-text");
        // mapSystemFonts only has to return non-null; the fonts shown in the tool are counted
        // below from their "Aa" previews.
        assertNotNull("fonts are listed", app.editor.ui.FontManager.mapSystemFonts());
        TextToolView text = (TextToolView) host.fragment.getOpenBaseToolView();
        Bitmap first = text.getCombinedBitmap();
        // Another font from the list: the drawn text changes.
        List<View> fonts = withText(host.activity.getWindow().getDecorView(), "Aa");
        assertTrue("several fonts shown", fonts.size() > 2);
        // The third preview's grandparent is tapped, taking it as the clickable row that holds the
        // preview.
        EditorHost.tap((View) fonts.get(2).getParent().getParent());
        EditorHost.settle();
        // first was taken before the font change; sameAs compares the two bitmaps pixel by pixel.
        assertFalse("the text is drawn in the picked font", first.sameAs(text.getCombinedBitmap()));
        tick(host);
        // host.shown() is the bitmap shown after the tick; any non-grey pixel counts as drawn
        // text.
        Bitmap result = host.shown();
        boolean drawn = false;
        // The scan stops at the first pixel that differs from the grey photo.
        for (int y = 0; y < result.getHeight() && !drawn; y++) {
            for (int x = 0; x < result.getWidth() && !drawn; x++) {
                drawn = result.getPixel(x, y) != GRAY;
            }
        }
        assertTrue("the text is drawn on the image", drawn);
    }

    /** The shown view with this text, or its nearest clickable parent. */
    private static View clickable(View view) {
        // Walks up while the view has no click listener; the given view must have a clicking
        // ancestor within the view tree.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Pixels whose red is well above their green (the gray photo has none). */
    private static int reddish(Bitmap bitmap) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // A pixel counts when red exceeds green by more than 40: 255 against 0 for pure
                // red counts, 128 against 128 for GRAY doesn't.
                n += Color.red(bitmap.getPixel(x, y)) > Color.green(bitmap.getPixel(x, y)) + 40 ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void textColourShowsInTheDrawnText() throws Exception {
        EditorHost host = EditorHost.open(image(200, 200, GRAY));
        host.openTool(R.id.drawer_tools_text);
        // clickable lifts the tap from the label to the row that handles it.
        EditorHost.tap(clickable(shownText(host, "Fill color")));
        EditorHost.settle();
        // The colour list: the custom colour button, a separator, then the colours (white, black, red #E53935, ...).
        EditorHost.tap(listItem(shownOfType(host.fragment.getOptionLayout(), RecyclerView.class), v -> Integer.valueOf(4).equals(v.getTag())));
        EditorHost.settle();
        tick(host);
        // More than 100 reddish pixels over the ticked photo means the text was drawn in the
        // colour picked by tag 4.
        assertTrue("the text is drawn in red", reddish(host.shown()) > 100);
    }

    @Test
    public void textColourHexTypedOverTheHashIsTakenAsAColour() throws Exception {
        EditorHost host = EditorHost.open(image(200, 200, GRAY));
        host.openTool(R.id.drawer_tools_text);
        EditorHost.tap(clickable(shownText(host, "Fill color")));
        EditorHost.settle();
        // The custom colour button opens the colour dialog with its hex field.
        EditorHost.tap(listItem(shownOfType(host.fragment.getOptionLayout(), RecyclerView.class), v -> Integer.valueOf(0).equals(v.getTag())));
        android.widget.EditText hex = (android.widget.EditText) host.shownView(R.id.edtNew);
        hex.getText().replace(0, hex.length(), "#FFFFFF");
        // A digit typed over the leading '#'.
        hex.getText().replace(0, 1, "E");
        // settle runs pending work before the field's text is read.
        EditorHost.settle();
        // After the replace the text is "EFFFFFF"; the expected "#EFFFFF" requires the field to
        // put '#' back in front and keep six hex digits, the trailing F dropping off.
        assertEquals("#EFFFFF", hex.getText().toString());
    }

    /** The view's top in its window. */
    private static int top(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }

    @Test
    public void textBoxAndPhotoShowAboveTheTextPanelsAndTheBoxTakesTypedWordsThatLandWhereShown() throws Exception {
        EditorHost host = EditorHost.open(image(300, 200, GRAY));
        host.openTool(R.id.drawer_tools_text);
        // A 300 x 200 photo, wider than tall; panels is the top of the option layout in window
        // coordinates, and both the photo view's bottom and the text box's lowest corner must be
        // at or above it.
        int panels = top(host.fragment.getOptionLayout());
        assertTrue("the photo shows above the panels", top(host.gpu()) + host.gpu().getHeight() <= panels);
        app.overlay.text.StickerView canvas = shownOfType(host.activity.getWindow().getDecorView(), app.overlay.text.StickerView.class);
        app.overlay.text.CanvasItem2 box = canvas.getCurrentSticker();
        float[] corners = new float[8];
        // computeBounds fills the four corners as x, y pairs in the sticker's own space and
        // mapPoints carries them through its matrix into canvas coordinates; indices 5 and 7 are
        // the y of the third and fourth corners, whose larger is taken as the box's bottom.
        box.computeBounds(corners);
        box.mapPoints(corners, corners);
        assertTrue("the text box shows above the panels", top(canvas) + Math.max(corners[5], corners[7]) <= panels);
        // Edit opens the text entry; its Next puts the typed words in the box.
        EditorHost.tap(clickable(shownText(host, "Edit")));
        // The Edit tap opens the text entry as a dialog, which ShadowDialog returns as the latest
        // shown.
        android.app.Dialog entry = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) entry.findViewById(R.id.txtSub)).setText("Hello");
        EditorHost.tap(entry.findViewById(R.id.btnNext));
        assertEquals("Hello", box.getText());
        // The (unturned) box as shown over the photo, in the photo's pixels: the tick draws the words inside it.
        box.computeBounds(corners);
        // The box's bounds are mapped again after the words change it.
        box.mapPoints(corners, corners);
        int[] canvasAt = new int[2];
        int[] photoAt = new int[2];
        canvas.getLocationInWindow(canvasAt);
        host.gpu().getLocationInWindow(photoAt);
        // dx and dy move a point from canvas coordinates into the photo view's coordinates.
        float dx = canvasAt[0] - photoAt[0];
        float dy = canvasAt[1] - photoAt[1];
        // Bitmap pixels per view pixel, taking the 300 px photo to fill the view's width; for
        // instance, with the photo view 720 px wide, scale is 300/720 ≈ 0.417 and a corner 360 px
        // in maps to pixel 150.
        float scale = 300f / host.gpu().getWidth();
        // Corners 0,1 and 6,7 are taken as top-left and bottom-right, which holds while the box is
        // unturned; the far edge is rounded up so truncation can't shrink the rect below the drawn
        // words.
        android.graphics.Rect shown = new android.graphics.Rect((int) ((corners[0] + dx) * scale), (int) ((corners[1] + dy) * scale),
                (int) Math.ceil((corners[6] + dx) * scale), (int) Math.ceil((corners[7] + dy) * scale));
        tick(host);
        assertEquals("the options go with the tool", 0, host.fragment.getOptionLayout().getChildCount());
        Bitmap result = host.shown();
        android.graphics.Rect drawn = new android.graphics.Rect();
        // Rect.union on an empty rect sets it to the added pixel, so drawn ends as the bounds of
        // every non-grey pixel.
        for (int y = 0; y < result.getHeight(); y++) {
            for (int x = 0; x < result.getWidth(); x++) {
                if (result.getPixel(x, y) != GRAY) {
                    drawn.union(x, y, x + 1, y + 1);
                }
            }
        }
        assertTrue("the words " + drawn + " land in the box shown at " + shown, !drawn.isEmpty() && shown.contains(drawn));
    }

    // After the layer bar's Edit, the shadow slider still shown moves the shadow's opacity, not the text's.
    @Test
    public void textShadowSliderShownAfterEditMovesTheShadow() throws Exception {
        EditorHost host = EditorHost.open(image(200, 200, GRAY));
        host.openTool(R.id.drawer_tools_text);
        app.overlay.text.StickerView canvas = shownOfType(host.activity.getWindow().getDecorView(), app.overlay.text.StickerView.class);
        app.overlay.text.TextSticker box = (app.overlay.text.TextSticker) canvas.getCurrentSticker();
        RecyclerView bar = (RecyclerView) host.shownView(R.id.tabLayoutShape);
        String shadowWord = host.activity.getString(R.string.shadow);
        // The layer bar's Shadow tab is chosen first; Edit then opens the text entry, and its Next
        // is pressed without typing, leaving the shadow slider in the option layout.
        EditorHost.tap(clickable(listItem(bar, v -> !withText(v, shadowWord).isEmpty())));
        EditorHost.tap(clickable(listItem(bar, v -> !withText(v, "Edit").isEmpty())));
        EditorHost.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btnNext));
        float opacity = box.getOpacity();
        float shadow = box.getShadowOpacity();
        // The first shown SeekBar under the option layout is taken as the shadow slider.
        android.widget.SeekBar slider = shownOfType(host.fragment.getOptionLayout(), android.widget.SeekBar.class);
        stroke(slider, new float[]{slider.getWidth() / 2f, slider.getHeight() / 2f}, new float[]{slider.getWidth() * 0.1f, slider.getHeight() / 2f});
        // Delta 0: the text's opacity must not change at all, while the shadow's only has to
        // differ.
        assertEquals("the text's opacity stays", opacity, box.getOpacity(), 0f);
        assertTrue("the shadow's opacity moves", box.getShadowOpacity() != shadow);
    }

    // The text box's delete icon, tapped after a tap on the box, deletes the box.
    @Test
    public void textDeleteIconTappedAfterTheBoxDeletesIt() throws Exception {
        EditorHost host = EditorHost.open(image(200, 200, GRAY));
        host.openTool(R.id.drawer_tools_text);
        app.overlay.text.StickerView canvas = shownOfType(host.activity.getWindow().getDecorView(), app.overlay.text.StickerView.class);
        float[] corners = new float[8];
        // getMappedBounds gives the box's four corners in the canvas's coordinates; they are read
        // once and reused for both taps.
        canvas.getMappedBounds(canvas.getCurrentSticker(), corners);
        // A one-point stroke is a tap, here on the midpoint of corners 0 and 3, the box's centre.
        stroke(canvas, new float[]{(corners[0] + corners[6]) / 2f, (corners[1] + corners[7]) / 2f});
        // A frame is drawn between the taps, so the selected box is drawn with its icons before
        // the corner tap.
        host.drawFrame();
        // The delete icon sits on the box's first corner.
        stroke(canvas, new float[]{corners[0], corners[1]});
        assertEquals("the box is deleted", 0, canvas.getStickerCount());
    }

    @Test
    public void collageCellsLieBelowItsMenu() throws Exception {
        EditorHost host = EditorHost.open(image(200, 200, GRAY));
        host.openTool(R.id.drawer_social_collage);
        View cells = shownOfType(host.activity.getWindow().getDecorView(), com.altarel.photo.filter.editor.view.collageview.CollageDrawingView.class);
        ViewGroup menu = host.fragment.getContainer();
        // The menu's bottom edge, in window coordinates, must not pass the top of the collage
        // cells.
        assertTrue("the cells show below the menu", top(menu) + menu.getHeight() <= top(cells));
        EditorHost.tap(host.shownView(R.id.imgExport));
        assertTrue("the header's export, beside the menu, opens the share sheet", org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof ShareBottomSheet);
        EditorHost.tap(host.shownView(R.id.btnCancel));
        assertEquals("the menu goes with the tool", 0, menu.getChildCount());
    }

    @Test
    public void homeBarAtFirstOpenOpensTheGallery() throws Exception {
        EditorHost host = EditorHost.open(image(200, 200, GRAY));
        // With nothing edited yet, btnOpen on the home bar starts GalleryActivity.
        EditorHost.tap(host.shownView(R.id.btnOpen));
        assertEquals(GalleryActivity.class.getName(), Shadows.shadowOf(host.activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelLeavesTheImageAsItWas() throws Exception {
        EditorHost host = EditorHost.open(image(200, 200, GRAY));
        // A GL tool: a moved value leaves the chain as the bar's cancel closes the tool.
        host.openTool(R.id.drawer_tools_adjustment);
        // A stroke right from the slider's middle; the tool is asserted to have put a
        // DuoMaskAdjustmentFilter on the GPU view before cancel.
        View slider = host.fragment.getTwoWaySlider();
        stroke(slider, new float[]{slider.getWidth() / 2f, slider.getHeight() / 2f}, new float[]{slider.getWidth() * 0.9f, slider.getHeight() / 2f});
        assertTrue(host.gpu().getFilter() instanceof DuoMaskAdjustmentFilter);
        EditorHost.tap(host.shownView(R.id.btnCancel));
        EditorHost.waitUntil("the tool closes", () -> host.fragment.getOpenBaseToolView() == null);
        assertFalse("the adjustment is gone", host.gpu().getFilter() instanceof DuoMaskAdjustmentFilter);
        // The home bar's btnOpen must lie above the photo view in the window once the tool closes.
        assertTrue("the home's bar is back at the top, away from the tool row", top(host.shownView(R.id.btnOpen)) < top(host.gpu()));
        // A bitmap tool: the text is not drawn on the image.
        host.openTool(R.id.drawer_tools_text);
        EditorHost.tap(host.shownView(R.id.btnCancel));
        EditorHost.waitUntil("the tool closes", () -> host.fragment.getOpenBaseToolView() == null);
        // A new grey 200 x 200 image is compared pixel for pixel with the application's current
        // bitmap.
        assertTrue("the image is as it was", image(200, 200, GRAY).sameAs(PhotoApplication.getInstance2().getCurrentBitmap()));
        // Neither cancel stores an undo state.
        assertFalse("no undo state", host.fragment.canUndo());
    }

    @Test
    public void aPhoneListingOnlyArm64OpensTheDesignTool() throws Exception {
        EditorHost host = EditorHost.open(image(200, 200, GRAY));
        // Set after the host opens and before the tool, so the tool's ABI check sees arm64-v8a
        // alone; Robolectric resets ShadowBuild between tests.
        org.robolectric.shadows.ShadowBuild.setSupportedAbis(new String[]{"arm64-v8a"});
        assertTrue(host.openTool(R.id.drawer_tools_text_design) instanceof LayerView);
    }

    @Test
    public void shapeFromTheShapeScreenBecomesALayerThatTheTickApplies() throws Exception {
        EditorHost host = EditorHost.open(image(200, 200, GRAY));
        LayerView shapes = (LayerView) host.openTool(R.id.drawer_tools_shape);
        // The tool opens the shape screen: a shape from its list, then its tick.
        Intent shapeIntent = Shadows.shadowOf(host.activity).getNextStartedActivity();
        // The shape screen is built from the exact intent the shape tool started, so it gets the
        // same extras.
        ShapeActivity screen = Robolectric.buildActivity(ShapeActivity.class, shapeIntent).setup().visible().get();
        EditorHost.settle();
        android.widget.GridView list = shownOfType(screen.getWindow().getDecorView(), android.widget.GridView.class);
        // (After the line and curve entries, the first drawn shape.)
        EditorHost.tap(list.getChildAt(2));
        LauncherScreenshot.screenshot(screen, "shape-edit");
        // btnNext finishes the screen with its result; the test waits for isFinishing before
        // reading it.
        EditorHost.tap(screen.findViewById(R.id.btnNext));
        EditorHost.waitUntil("the shape is returned", screen::isFinishing);
        // receiveResult hands the shape screen's result code and intent to the editor, which is
        // how the shape reaches the layer tool.
        Shadows.shadowOf(host.activity).receiveResult(shapeIntent, Shadows.shadowOf(screen).getResultCode(), Shadows.shadowOf(screen).getResultIntent());
        // The layer is added after the result arrives, hence the poll for a count of 1.
        EditorHost.waitUntil("the shape is a layer", () -> shapes.getLayerCount() == 1);
        host.drawFrame();
        LauncherScreenshot.screenshot(host.activity, "tool-shape-layer");
        // GL draws nothing here: the shape is read from the shown chain, the layer stack.
        app.filter2.LayerList chain = (app.filter2.LayerList) host.gpu().getFilter();
        // One shape gives one entry in the LayerList set as the GPU view's filter.
        assertEquals(1, chain.size());
        tick(host);
        assertTrue("an undo state is stored", host.fragment.canUndo());
    }

    /** In the line screen, on the editor's picture, a drag that starts above the image and comes onto it adds a point; the one dragged before stays. */
    @Test
    public void lineDragFromAboveTheImageAddsAPoint() throws Exception {
        EditorHost host = EditorHost.open(image(200, 100, GRAY));
        host.openTool(R.id.drawer_tools_shape);
        Intent shapeIntent = Shadows.shadowOf(host.activity).getNextStartedActivity();
        ShapeActivity screen = Robolectric.buildActivity(ShapeActivity.class, shapeIntent).setup().visible().get();
        EditorHost.settle();
        EditorHost.tap(shownOfType(screen.getWindow().getDecorView(), android.widget.GridView.class).getChildAt(0));
        ShapeDrawView line = shownOfType(screen.getWindow().getDecorView(), ShapeDrawView.class);
        // the image lies across the middle, w / 2 high
        float w = line.getWidth();
        // With a 200 x 100 photo fitted to the width w, it spans y - w/4 to y + w/4 about the
        // middle line y.
        float y = line.getHeight() / 2f;
        // a tap puts the first point, a drag held longer than a tap the second
        stroke(line, new float[]{w / 4, y});
        // The first point is set by the tap at w/4 above; this gesture starts at y - w/8, inside
        // the photo, and moves to (3w/4, y).
        long down = android.os.SystemClock.uptimeMillis();
        line.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, w / 2, y - w / 8, 0));
        line.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_MOVE, w * 3 / 4, y, 0));
        // drawn while held: the line over the picture and the magnifier
        line.draw(new Canvas(Bitmap.createBitmap((int) w, line.getHeight(), Bitmap.Config.ARGB_8888)));
        // All three events carry the time down, so the hold longer than a tap comes from this real
        // 250 ms pause between the move and the up.
        Thread.sleep(250);
        line.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_UP, w * 3 / 4, y, 0));
        // The tap and the held drag give two points; the second's x is kept for the last check.
        assertEquals(2, line.getCustomDrawPoints().size());
        double secondX = line.getCustomDrawPoints().get(1).x;

        // This drag starts 20 px above the photo's top edge, y - w/4, and ends inside at y + w/8;
        // it must add a third point and leave the second where it was, within 0.01.
        stroke(line, new float[]{w / 2, y - w / 4 - 20}, new float[]{w / 2, y + w / 8});
        assertEquals(3, line.getCustomDrawPoints().size());
        assertEquals(secondX, line.getCustomDrawPoints().get(1).x, 0.01);
    }

    /** Red left half, blue right half. */
    private static Bitmap halves(int w, int h) {
        Bitmap photo = image(w, h, Color.RED);
        EditorHost.fill(photo, w / 2, 0, w, h, Color.BLUE);
        return photo;
    }

    private static View itemWithType(RecyclerView list, FilterCreater.FilterType type) {
        // Items are matched by their Filters.Filter tag's type, not by position.
        return listItem(list, v -> v.getTag() instanceof Filters.Filter && ((Filters.Filter) v.getTag()).getFilterType() == type);
    }

    @Test
    public void transformFlipFlipsAndCropIsTheFreeCrop() throws Exception {
        EditorHost host = EditorHost.open(halves(200, 200));
        host.openTool(R.id.drawer_tools_transform);
        RecyclerView list = (RecyclerView) host.shownView(R.id.transform_tools);
        // Free crop is chosen before the flip; the tick then returns the whole flipped 200 x 200
        // picture.
        EditorHost.tap(itemWithType(list, FilterCreater.FilterType.TRANSFORM_CROP));
        EditorHost.tap(itemWithType(list, FilterCreater.FilterType.TRANSFORM_FLIP));
        EditorHost.settle();
        tick(host);
        Bitmap result = PhotoApplication.getInstance2().getCurrentBitmap();
        assertEquals("the free crop keeps the whole image", 200, result.getWidth());
        assertEquals(200, result.getHeight());
        // After a left-right flip the blue right half is on the left: x 10 is blue and x 190 red.
        assertEquals("flipped", Color.BLUE, result.getPixel(10, 100));
        assertEquals(Color.RED, result.getPixel(190, 100));
    }

    /** A quarter turn after a flip keeps the flip in the shown picture, which is what the tick crops. */
    @Test
    public void transformTurnAfterAFlipShowsWhatTheTickCrops() throws Exception {
        Bitmap photo = halves(200, 150);
        // A green band over the top 20 rows makes the top edge recognisable after the turn.
        EditorHost.fill(photo, 0, 0, 200, 20, Color.GREEN);
        EditorHost host = EditorHost.open(photo);
        host.openTool(R.id.drawer_tools_transform);
        RecyclerView list = (RecyclerView) host.shownView(R.id.transform_tools);
        EditorHost.tap(itemWithType(list, FilterCreater.FilterType.TRANSFORM_FLIP));
        EditorHost.tap(itemWithType(list, FilterCreater.FilterType.TRANSFORM_ROTATE));
        // A copy of the shown bitmap, taken before the tick replaces what is shown.
        Bitmap shown = host.shown().copy(Bitmap.Config.ARGB_8888, false);
        // The screen's frame places the crop box, which the tick then crops by.
        host.drawFrame();
        tick(host);
        Bitmap result = PhotoApplication.getInstance2().getCurrentBitmap();
        assertEquals(shown.getWidth(), result.getWidth());
        // The result must match the shown picture in width and at two points near its top corners,
        // 5 px in from each side.
        assertEquals(shown.getPixel(5, 5), result.getPixel(5, 5));
        assertEquals(shown.getPixel(shown.getWidth() - 5, 5), result.getPixel(result.getWidth() - 5, 5));
    }

    @Test
    public void cropScreenCropsToTheChosenFormat() throws Exception {
        Bitmap photo = halves(200, 150);
        EditorHost host = EditorHost.open(photo);
        // Starts the crop screen on the current bitmap; openCrop checks that the started intent
        // names CropActivity and builds it.
        host.activity.launchCropOrVideoCrop(null, null, PhotoApplication.getInstance2().getCurrentBitmap(), null, 0);
        CropActivity crop = openCrop(Shadows.shadowOf(host.activity).getNextStartedActivity());
        RecyclerView list = crop.findViewById(R.id.recy_crop_export);
        EditorHost.tap(itemWithType(list, FilterCreater.FilterType.F3x2));
        EditorHost.settle();
        LauncherScreenshot.screenshot(crop, "crop-3x2");
        EditorHost.tap(crop.findViewById(R.id.img_save_crop_export));
        EditorHost.waitUntil("the crop is saved", crop::isFinishing);
        Bitmap result = PhotoApplication.getInstance2().getCurrentBitmap2();
        // Width over height must be 1.5 within 0.02; for instance a 200 x 133 cut from the 200 x
        // 150 picture gives 1.504.
        assertEquals("3:2 from " + result.getWidth() + "x" + result.getHeight(), 1.5, (double) result.getWidth() / result.getHeight(), 0.02);
    }

    /** Reset takes back a quarter turn, so a format chosen then is cut from the unturned picture as shown. */
    @Test
    public void cropResetAfterATurnCropsTheChosenFormatOfTheUnturnedPicture() throws Exception {
        EditorHost host = EditorHost.open(halves(200, 150));
        host.activity.launchCropOrVideoCrop(null, null, PhotoApplication.getInstance2().getCurrentBitmap(), null, 0);
        CropActivity crop = openCrop(Shadows.shadowOf(host.activity).getNextStartedActivity());
        RecyclerView list = crop.findViewById(R.id.recy_crop_export);
        EditorHost.tap(itemWithType(list, FilterCreater.FilterType.TRANSFORM_ROTATE));
        // GalleryFlow.draw after each change lets the screen place its crop box again before the
        // next tap.
        GalleryFlow.draw(crop);
        EditorHost.tap(crop.findViewById(R.id.img_reset_crop_export));
        GalleryFlow.draw(crop);
        EditorHost.tap(itemWithType(list, FilterCreater.FilterType.F3x2));
        GalleryFlow.draw(crop);
        EditorHost.tap(crop.findViewById(R.id.img_save_crop_export));
        EditorHost.waitUntil("the crop is saved", crop::isFinishing);
        Bitmap result = PhotoApplication.getInstance2().getCurrentBitmap2();
        assertEquals("3:2 from " + result.getWidth() + "x" + result.getHeight(), 1.5, (double) result.getWidth() / result.getHeight(), 0.02);
        // x 2 at half height lies in the red half of the unturned picture.
        assertEquals(Color.RED, result.getPixel(2, result.getHeight() / 2));
    }

    private static CropActivity openCrop(Intent intent) {
        assertEquals(CropActivity.class.getName(), intent.getComponent().getClassName());
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().visible().get();
        EditorHost.settle();
        // The screen's first frame (Robolectric draws none by itself) places the crop box.
        View decor = crop.getWindow().getDecorView();
        // The decor is drawn onto a throwaway bitmap of its own size; the bitmap itself is never
        // read.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        return crop;
    }

    /** The picker (for a tool that crops first) took a picked file to the crop screen; its answer goes back to the picker. */
    private static CropActivity cropOpenedBy(GalleryActivity picker) {
        // A one-element array lets the lambda store the intent it polls for, since a lambda can't
        // assign a local.
        Intent[] started = new Intent[1];
        EditorHost.waitUntil("the crop screen opens", () -> {
            started[0] = Shadows.shadowOf(picker).getNextStartedActivity();
            // Polling continues past intents with no component, such as implicit ones; each poll
            // takes one intent off the queue.
            return started[0] != null && started[0].getComponent() != null;
        });
        return openCrop(started[0]);
    }

    @Test
    public void cropBeforeAToolReturnsTheCropAndCancelLeavesThePicker() throws Exception {
        EditorHost host = EditorHost.open(image(200, 200, GRAY));
        // The picked photo is a 200 x 150 red and blue PNG in a temp file, deleted when the JVM
        // exits.
        File picked = File.createTempFile("picked", ".png");
        picked.deleteOnExit();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picked)) {
            halves(200, 150).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker is opened for P_BLUR, so a picked file goes to the crop screen before the
        // tool.
        host.activity.startGalleryActivity(null, GalleryActivity.PAGE.GALLERY, FilterCreater.TOOLS.P_BLUR, FilterCreater.TOOLS.EDITOR);
        // pickInStartedGallery returns the picker activity the editor started, after the file is
        // picked in it.
        GalleryActivity picker = GalleryFlow.pickInStartedGallery(host.activity, picked);

        CropActivity crop = cropOpenedBy(picker);
        EditorHost.tap(crop.findViewById(R.id.img_cancel_crop_export));
        // The crop screen's cancel result goes back to the picker through the intent it was
        // started with.
        Shadows.shadowOf(picker).receiveResult(crop.getIntent(), Shadows.shadowOf(crop).getResultCode(), Shadows.shadowOf(crop).getResultIntent());
        EditorHost.settle();
        assertFalse("cancel leaves the picker open", picker.isFinishing());

        // The same file picked again from the still-open picker starts a new crop screen.
        GalleryFlow.pickInGallery(picker, picked);
        crop = cropOpenedBy(picker);
        EditorHost.tap(itemWithType((RecyclerView) crop.findViewById(R.id.recy_crop_export), FilterCreater.FilterType.F3x2));
        EditorHost.settle();
        EditorHost.tap(crop.findViewById(R.id.img_save_crop_export));
        EditorHost.waitUntil("the crop is saved", crop::isFinishing);
        Shadows.shadowOf(picker).receiveResult(crop.getIntent(), Shadows.shadowOf(crop).getResultCode(), Shadows.shadowOf(crop).getResultIntent());
        EditorHost.settle();
        assertTrue("the picker returns to the tool", picker.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, Shadows.shadowOf(picker).getResultCode());
        // The picker returns RESULT_OK with the picked file's path in its "param" extra; the
        // cropped pixels reach the tool through the application's current bitmap.
        assertEquals(picked.getPath(), Shadows.shadowOf(picker).getResultIntent().getStringExtra("param"));
        Bitmap result = PhotoApplication.getInstance2().getCurrentBitmap();
        assertEquals("the tool gets the 3:2 crop of " + result.getWidth() + "x" + result.getHeight(), 1.5, (double) result.getWidth() / result.getHeight(), 0.02);
        // x 2 at half height is in the red half, so the crop kept the left side of the picture.
        assertEquals(Color.RED, result.getPixel(2, result.getHeight() / 2));
    }

    private static <T> T shownOfType(View root, Class<T> type) {
        // A shown match returns itself without searching its children; otherwise children are
        // searched in order, depth-first, and the first shown match wins, or null. A hidden
        // match's children are still searched.
        if (type.isInstance(root) && root.isShown()) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = shownOfType(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void colourSplashStrokeMarksTheMask() throws Exception {
        EditorHost host = EditorHost.open(halves(200, 200));
        host.openTool(R.id.drawer_selective_splash);
        ColorSplashView splash = shownOfType(host.activity.getWindow().getDecorView(), ColorSplashView.class);
        assertNotNull("the splash view is shown", splash);
        int vw = splash.getWidth();
        int vh = splash.getHeight();
        assertTrue("the splash view is laid out", vw > 0 && vh > 0);
        // Photo pixels per view pixel when the 200 x 200 photo is fitted and centred, so the photo
        // covers 200/scale view pixels each way. For a 720 x 1000 view: scale = max(0.278, 0.2) =
        // 0.278, the photo spans 720 px, left = 360 - 360 = 0 and top = 500 - 360 = 140.
        float scale = Math.max(200f / vw, 200f / vh);
        float left = vw / 2 - 100 / scale;
        float top = vh / 2 - 100 / scale;
        // The stroke runs from photo x 20 to 80 along photo row 100, all on the red left half.
        stroke(splash, new float[]{left + 20 / scale, top + 100 / scale}, new float[]{left + 80 / scale, top + 100 / scale});
        // The stroke on the red half marks that colour's region (on the tool's worker), not the blue half.
        org.opencv.core.Mat mask = redHalfMarked(splash);
        // Columns 110 to 200 over all rows are the blue half with a 10 px margin; fewer than 500
        // of those 18000 pixels may be marked.
        assertTrue("the blue half is not", org.opencv.core.Core.countNonZero(mask.submat(0, 200, 110, 200)) < 500);
    }

    /** Waits until the view's mask marks the red left half of a 200 x 200 photo, and returns the mask. */
    static org.opencv.core.Mat redHalfMarked(CutoutTouchView view) throws Exception {
        // mask is a private field of CutoutTouchView read by reflection on each poll, since the
        // mark is made on the tool's worker and may not exist yet.
        Field maskField = CutoutTouchView.class.getDeclaredField("mask");
        maskField.setAccessible(true);
        EditorHost.waitUntil("the red half is marked", () -> {
            try {
                org.opencv.core.Mat marked = (org.opencv.core.Mat) maskField.get(view);
                // Rows 0 to 200, columns 0 to 100 are the red half, 20000 pixels; more than 15000
                // marked is over 75% of it.
                return marked != null && !marked.empty() && org.opencv.core.Core.countNonZero(marked.submat(0, 200, 0, 100)) > 15000;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // The field is read once more after the wait, returning the mask it holds then.
        return (org.opencv.core.Mat) maskField.get(view);
    }

    /** Pixels of the bitmap that are not wholly transparent. */
    private static int drawn(Bitmap bitmap) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Only alpha 0 counts as undrawn, so even a faint stroke edge counts.
                n += Color.alpha(bitmap.getPixel(x, y)) != 0 ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void doodleStrokeUndoneByTheBarLeavesTheDoodleLayerEmpty() throws Exception {
        EditorHost host = EditorHost.open(image(200, 200, GRAY));
        host.openTool(R.id.drawer_protools_doodle);
        AddDoodleView doodle = shownOfType(host.activity.getWindow().getDecorView(), AddDoodleView.class);
        float w = doodle.getWidth();
        float h = doodle.getHeight();
        // A stroke across the middle from 30% to 70% of the width; a frame is drawn before the
        // doodle bitmap is read.
        stroke(doodle, new float[]{w * 0.3f, h / 2}, new float[]{w * 0.7f, h / 2});
        host.drawFrame();
        assertTrue("the stroke is drawn on the doodle layer", drawn(doodle.getDoodleBitmap()) > 0);
        EditorHost.tap(host.shownView(R.id.btnUndo));
        host.drawFrame();
        // After the bar's undo and another frame, every pixel of the doodle layer must be
        // transparent again.
        assertEquals("the undone stroke is gone", 0, drawn(doodle.getDoodleBitmap()));
    }

    @Test
    public void freestyleCollageOfTwoGalleryPhotosIsAppliedByTheTick() throws Exception {
        EditorHost host = EditorHost.open(halves(200, 200));
        host.openTool(R.id.drawer_social_freehand);
        host.drawFrame();
        app.overlay.text.StickerView canvas = shownOfType(host.activity.getWindow().getDecorView(), app.overlay.text.StickerView.class);
        // The tool starts with one sticker, the opened photo; the loop's n is the count expected
        // after each added picture.
        EditorHost.waitUntil("the photo is on the canvas", () -> canvas.getStickerCount() == 1);
        // Add image from the freestyle row, twice: a tap in the gallery picks a photo.
        for (int n = 2; n <= 3; n++) {
            File picked = File.createTempFile("picked", ".png");
            picked.deleteOnExit();
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(picked)) {
                // The first added photo is green, the second blue, both 100 x 100.
                image(100, 100, n == 2 ? Color.GREEN : Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            EditorHost.tap(shownText(host, host.activity.getString(R.string.string_blend_add_img)));
            GalleryFlow.pickInStartedGallery(host.activity, picked);
            // The count is read right after the pick, so pickInStartedGallery must return only
            // once the sticker is added.
            assertEquals("the picked photo is on the canvas", n, canvas.getStickerCount());
        }
        host.drawFrame();
        LauncherScreenshot.screenshot(host.activity, "tool-freestyle");
        // Adding photos stores no undo state before the tick.
        assertFalse(host.fragment.canUndo());
        tick(host);
        assertTrue("an undo state is stored", host.fragment.canUndo());
    }

    // A tap on the freestyle collage's photo opens that photo's options, its shapes first.
    @Test
    public void freestylePhotoTappedOpensItsShapeOptions() throws Exception {
        EditorHost host = EditorHost.open(image(200, 200, GRAY));
        host.openTool(R.id.drawer_social_freehand);
        host.drawFrame();
        app.overlay.text.StickerView canvas = shownOfType(host.activity.getWindow().getDecorView(), app.overlay.text.StickerView.class);
        EditorHost.waitUntil("the photo is on the canvas", () -> canvas.getStickerCount() == 1);
        // A one-point stroke at the canvas centre taps the photo, the canvas's only sticker.
        stroke(canvas, new float[]{canvas.getWidth() / 2f, canvas.getHeight() / 2f});
        // isSelected on changeShape marks the shape option as the one opened first.
        assertTrue("the shape option is chosen", host.shownView(R.id.changeShape).isSelected());
    }

    @Test
    public void focusOffersAnUnpaidUserGetPlus() throws Exception {
        EditorHost host = EditorHost.open(image(200, 200, GRAY));
        host.openTool(R.id.drawer_tools_focus);
        // The focus overlay is attached after the tool opens, hence the poll.
        EditorHost.waitUntil("the focus overlay is attached", () -> host.fragment.getOpenBaseToolView().getOverlappingView().isShown());
        host.drawFrame();
        LauncherScreenshot.screenshot(host.activity, "tool-focus");
        // Before any drag, the bar of an unpaid user already offers get plus.
        getPlus(host);
        // After a drag on the photo: get plus alone still, and nothing is stored.
        View overlay = host.fragment.getOpenBaseToolView().getOverlappingView();
        stroke(overlay, new float[]{overlay.getWidth() / 2f, overlay.getHeight() / 2f}, new float[]{overlay.getWidth() / 2f + 40, overlay.getHeight() / 2f + 20});
        assertFalse("no tick", SelfieToolsTest.shown(host.activity.getWindow().getDecorView(), R.id.btnTick));
        // getPlus is checked again after the drag: the tick must still be hidden for an unpaid
        // user, and the pro page opens again.
        getPlus(host);
        assertFalse("nothing is stored", host.fragment.canUndo());
    }

    /** A paid user (this test's own purchase): after a drag on the photo the focus bar shows the tick again, and it stores the result. */
    @Test
    public void focusDragLeavesAPaidUserTheTickThatStoresTheResult() throws Exception {
        EditorHost host = EditorHost.open(image(200, 200, GRAY));
        // The purchase list comes from PurchaseManager.getInstance(), so the added "focus"
        // purchase is removed in finally for the tests that follow.
        List<String> purchases = com.altarel.photo.filter.editor.billing.PurchaseManager.getInstance().getVerifiedPurchases();
        purchases.add("focus");
        try {
            host.openTool(R.id.drawer_tools_focus);
            View overlay = host.fragment.getOpenBaseToolView().getOverlappingView();
            EditorHost.waitUntil("the focus overlay is attached", overlay::isShown);
            host.shownView(R.id.btnTick);
            EditorHost.tap(clickable(shownText(host, host.activity.getString(R.string.string_focus_circle))));
            host.drawFrame();
            float cx = overlay.getWidth() / 2f;
            float cy = overlay.getHeight() / 2f;
            // The same 40 by 20 drag as in the unpaid case; here the tick is expected back and
            // stores the result.
            stroke(overlay, new float[]{cx, cy}, new float[]{cx + 40, cy + 20});
            host.drawFrame();
            LauncherScreenshot.screenshot(host.activity, "tool-focus-paid-after-drag");
            tick(host);
            assertTrue("an undo state is stored", host.fragment.canUndo());
        } finally {
            purchases.remove("focus");
        }
    }

    @Test
    public void focusShapeRowShapesTheBlurAndTheEraserTakesItsTools() throws Exception {
        EditorHost host = EditorHost.open(image(200, 200, GRAY));
        host.openTool(R.id.drawer_tools_focus);
        EditorHost.waitUntil("the focus overlay is attached", () -> host.fragment.getOpenBaseToolView().getOverlappingView().isShown());
        // The shape row: the focus circle puts the blur round a circle.
        EditorHost.tap(clickable(shownText(host, host.activity.getString(R.string.string_focus_circle))));
        // The filter is read once; both its blurType and, after the eraser tap, its eraserMode are
        // read from that object.
        Object blur = host.gpu().getFilter();
        assertEquals(GPUImageBlurRadialFilter.BlurType.CIRCLE, field(blur, GPUImageBlurRadialFilter.class, "blurType"));
        // The eraser: the blur takes the eraser's mask, and the eraser's tools show in place of the shape row.
        EditorHost.tap(host.shownView(R.id.btnEraser));
        // eraserMode is read as a boxed Float and must be exactly 1 with the eraser on.
        assertEquals(1f, (Float) field(blur, GPUImageBlurRadialFilter.class, "eraserMode"), 0f);
        shownText(host, host.activity.getString(R.string.tool_smarterase));
        // withText returns shown views only, so an empty list means the circle label is hidden or
        // gone.
        assertTrue("no shape row", withText(host.activity.getWindow().getDecorView(), host.activity.getString(R.string.string_focus_circle)).isEmpty());
        // Leaving the eraser: its tools slide away, the shape row is back and the eraser stays at hand.
        EditorHost.tap(host.shownView(R.id.btnEraser));
        // A second eraser tap leaves eraser mode; the control tools container is polled until
        // hidden, as it slides away.
        EditorHost.waitUntil("the eraser's tools slide away", () -> !host.activity.getControlToolsContainer().isShown());
        shownText(host, host.activity.getString(R.string.string_focus_circle));
        host.shownView(R.id.btnEraser);
        // After a cancel the selective brush opens with its tool row, as it does as the first tool.
        EditorHost.tap(host.shownView(R.id.btnCancel));
        // The selective brush is opened right after the focus tool's cancel, on the same host.
        host.openTool(R.id.drawer_selective_brush);
        EditorHost.tap(shownText(host, host.activity.getString(R.string.string_cutout_brush)));
        // Its cancel leaves no tool row on the home.
        EditorHost.tap(host.shownView(R.id.btnCancel));
        EditorHost.waitUntil("the brush closes", () -> host.fragment.getOpenBaseToolView() == null);
        // A height of 0 for the control tools means no tool row is left on the home after the
        // brush's cancel.
        assertEquals("no tool row on the home", 0, host.activity.getControlTools().getHeight());
    }

    /** The point tool opens with its brightness at the slider's middle, so the picture is not brightened before a move. */
    @Test
    public void selectivePointOpensWithNeutralBrightness() throws Exception {
        EditorHost host = EditorHost.open(image(200, 200, GRAY));
        host.openTool(R.id.drawer_selective_point);
        // brightness is a boxed Float field of SelectiveAdjustFilter read by reflection; exactly 0
        // is the slider's middle.
        assertEquals(0f, (Float) field(host.gpu().getFilter(), app.filter2.SelectiveAdjustFilter.class, "brightness"), 0f);
    }

    @Test
    public void duoMaskTabShowsItsShapes() throws Exception {
        EditorHost host = EditorHost.open(image(200, 200, GRAY));
        host.openTool(R.id.drawer_selective_duo);
        // The Mask tab's shape row: linear lays the duo along a line.
        EditorHost.tap(clickable(shownText(host, host.activity.getString(R.string.string_linear))));
        assertEquals(GPUImageDuoRadialFilter.DuoType.LINEAR, field(host.gpu().getFilter(), GPUImageDuoRadialFilter.class, "duoType"));
    }

    @Test
    public void duoEraserStrokeIsUndoneByTheBarsUndoAndRedoneByItsRedo() throws Exception {
        EditorHost host = EditorHost.open(image(200, 200, GRAY));
        host.openTool(R.id.drawer_selective_duo);
        // Eraser mode is turned on before the overlay is looked up and stroked.
        EditorHost.tap(host.shownView(R.id.btnEraser));
        com.altarel.photo.filter.editor.view.duo.DuoOverlayView overlay = shownOfType(host.activity.getWindow().getDecorView(), com.altarel.photo.filter.editor.view.duo.DuoOverlayView.class);
        // An eraser stroke 120 px long across the overlay's centre, from 60 px left of it to 60 px
        // right.
        stroke(overlay, new float[]{overlay.getWidth() / 2f - 60, overlay.getHeight() / 2f}, new float[]{overlay.getWidth() / 2f + 60, overlay.getHeight() / 2f});
        // field uses overlay.getClass(), so maskBitmap must be declared on the overlay's runtime
        // class itself. A red of 0 at the centre is erased, 255 kept.
        assertEquals("the stroke erases the mask", 0, Color.red(centre((Bitmap) field(overlay, overlay.getClass(), "maskBitmap"))));
        EditorHost.tap(host.shownView(R.id.btnUndo));
        assertEquals("the bar's undo brings the mask back", 255, Color.red(centre((Bitmap) field(overlay, overlay.getClass(), "maskBitmap"))));
        EditorHost.tap(host.shownView(R.id.btnRedo));
        assertEquals("the bar's redo erases it again", 0, Color.red(centre((Bitmap) field(overlay, overlay.getClass(), "maskBitmap"))));
    }

    /** Adds an image to the blend tool as a user does: a tap in the gallery picks a file, which goes through the cutout screen. */
    private static void addPickedImage(EditorHost host, BlendToolView blend) throws Exception {
        // The layer count before the add is the baseline the final wait counts up from.
        int before = blend.layerManager.getLayerCount();
        File picked = File.createTempFile("picked", ".png");
        picked.deleteOnExit();
        // The added picture reuses the red and blue halves at 200 x 200.
        Bitmap second = halves(200, 200);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picked)) {
            second.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The layer panel's coach mark comes up over the tool a moment after it opens.
        EditorHost.settle();
        // Two settles give the delayed coach mark time to appear, so closeCoachMark finds and
        // dismisses it before addImage is tapped.
        EditorHost.settle();
        closeCoachMark(host);
        EditorHost.tap(host.shownView(R.id.addImage));
        GalleryFlow.pickInStartedGallery(host.activity, picked);
        // After the gallery pick the editor starts the cutout screen; its intent is taken off the
        // queue to build that screen.
        Intent cutoutIntent = Shadows.shadowOf(host.activity).getNextStartedActivity();
        CutoutOrOriginalActivity cutout = Robolectric.buildActivity(CutoutOrOriginalActivity.class, cutoutIntent).setup().visible().get();
        EditorHost.settle();
        EditorHost.tap(cutout.findViewById(R.id.subtitleText));
        EditorHost.waitUntil("the cutout screen closes", cutout::isFinishing);
        // The cutout screen's result code and intent go back to the editor, which adds the picture
        // as a layer.
        Shadows.shadowOf(host.activity).receiveResult(cutoutIntent, Shadows.shadowOf(cutout).getResultCode(), Shadows.shadowOf(cutout).getResultIntent());
        EditorHost.waitUntil("the picked image is a layer", () -> blend.layerManager.getLayerCount() == before + 1);
    }

    @Test
    public void blendAddsAPickedImageAsALayerAndApplies() throws Exception {
        EditorHost host = EditorHost.open(image(200, 200, GRAY));
        BlendToolView blend = (BlendToolView) host.openTool(R.id.drawer_creative_blend);
        int before = blend.layerManager.getLayerCount();

        addPickedImage(host, blend);

        // Blend: the mode list, then another mode for the new layer.
        EditorHost.tap(clickable(shownText(host, host.activity.getString(R.string.string_blend))));
        EditorHost.settle();
        // The mode list is the first shown RecyclerView under the activity's blend option
        // container.
        RecyclerView modes = shownOfType(host.activity.getBlendOptionContainer(), RecyclerView.class);
        FilterCreater.FilterType mode = blend.layerManager.getCurrentLayer().getFilterType();
        // mode is the current layer's type before the change; any list item with a different type
        // will do, and the first found is tapped.
        EditorHost.tap(listItem(modes, v -> v.getTag() instanceof Filters.Filter && ((Filters.Filter) v.getTag()).getFilterType() != mode));
        EditorHost.settle();
        assertTrue("the layer's mode changed", blend.layerManager.getCurrentLayer().getFilterType() != mode);
        tick(host);
        assertTrue("an undo state is stored", host.fragment.canUndo());
    }

    @Test
    public void blendOpacityMovesTheLayersOpacityDeleteRemovesItUndoBringsItBackAndTheTickApplies() throws Exception {
        EditorHost host = EditorHost.open(image(200, 200, GRAY));
        BlendToolView blend = (BlendToolView) host.openTool(R.id.drawer_creative_blend);
        addPickedImage(host, blend);
        int layers = blend.layerManager.getLayerCount();
        EditorHost.tap(clickable(shownText(host, host.activity.getString(R.string.string_blend))));
        EditorHost.settle();
        android.widget.SeekBar opacity = host.fragment.getSeekBar();
        stroke(opacity, new float[]{opacity.getWidth() - 2, opacity.getHeight() / 2f}, new float[]{opacity.getWidth() * 0.3f, opacity.getHeight() / 2f});
        assertTrue("the layer's opacity lowered", blend.layerManager.getCurrentLayer().getOpacity() < 50);

        // The option bar's tick, then Delete from the options list.
        EditorHost.tap(host.shownView(R.id.btnDoubleTick));
        EditorHost.settle();
        String delete = host.activity.getString(R.string.delete);
        EditorHost.tap(clickable(listItem((RecyclerView) host.shownView(R.id.optionList), v -> !withText(v, delete).isEmpty())));
        EditorHost.settle();
        // Delete removes exactly one layer from the count taken after the add.
        assertEquals("deleted", layers - 1, blend.layerManager.getLayerCount());
        // The tool bar's undo, enabled, brings the deleted layer back.
        View undo = host.shownView(R.id.btnUndo);
        // The bar's undo must be enabled after the delete, not merely shown.
        assertTrue("undo enabled", undo.isEnabled());
        EditorHost.tap(undo);
        // Undo restores the layer after the tap returns, hence the poll for the earlier count.
        EditorHost.waitUntil("the layer is back", () -> blend.layerManager.getLayerCount() == layers);
        tick(host);
        assertTrue("an undo state is stored", host.fragment.canUndo());
    }

    // The store tools: light mix, backdrops, stickers and frames start the store screen

    /** Picks the first item of the store screen (ProductActivity) that the editor started, as a user taps it, and hands its answer back to the editor. */
    private static void pickFromStore(EditorHost host) {
        Intent store = Shadows.shadowOf(host.activity).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), store.getComponent().getClassName());
        ProductActivity page = Robolectric.buildActivity(ProductActivity.class, store).setup().visible().get();
        // TemplateJobsTest.await waits until find returns a HorizontalRecyclerView under the decor
        // with at least one child, the loaded pack list.
        HorizontalRecyclerView pack = TemplateJobsTest.await(() -> TemplateJobsTest.find(page.getWindow().getDecorView(), HorizontalRecyclerView.class, list -> list.getChildCount() > 0));
        EditorHost.tap(pack.getChildAt(0));
        EditorHost.waitUntil("the store returns the pick", page::isFinishing);
        // The store's result is handed to the editor with the same intent object it was started
        // with.
        Shadows.shadowOf(host.activity).receiveResult(store, Shadows.shadowOf(page).getResultCode(), Shadows.shadowOf(page).getResultIntent());
    }

    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        // Like value, reads a private field by its declaring class only; the result is the raw
        // object, boxed for primitive fields.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Opens light mix from the tools sheet and picks the store's first effect (Light Leaks: orange glow, blue glow). */
    private static LightmixBlendView openLightMix(EditorHost host) throws Exception {
        // The drawer item starts the store; the tool opens only after its pick returns, which the
        // wait below covers.
        host.activity.applyEditorAdjustment(DrawerMenu.findItem(host.activity, R.id.drawer_creative_lightmix));
        EditorHost.settle();
        pickFromStore(host);
        EditorHost.settle();
        // The tool counts as open once its view is a LightmixBlendView and the GPU filter is a
        // RotationFilter that holds its effect bitmap.
        EditorHost.waitUntil("the light mix tool opens with its effect", () -> host.fragment.getOpenBaseToolView() instanceof LightmixBlendView
                && host.gpu().getFilter() instanceof RotationFilter && ((RotationFilter) host.gpu().getFilter()).getBitmap() != null);
        return (LightmixBlendView) host.fragment.getOpenBaseToolView();
    }

    // Light mix

    private static int centre(Bitmap bitmap) {
        // Pixel at half width and half height, rounding down for odd sizes.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void lightMixEffectFromTheStoreIsBrushedBlendedAndApplied() throws Exception {
        // The store content comes from a local AppServer set as the store address; it is stopped
        // in finally even when an assertion fails.
        AppServer server = AppServerTest.atStoreAddress(AppServerTest.startServer());
        try {
            EditorHost host = EditorHost.open(image(200, 200, GRAY));
            // photo is the bitmap before the tool; after cancel the current bitmap must equal it
            // pixel for pixel.
            Bitmap photo = PhotoApplication.getInstance2().getCurrentBitmap();
            openLightMix(host);
            // onCancelClicked cancels through the fragment directly rather than through the bar's
            // button.
            host.fragment.onCancelClicked();
            EditorHost.settle();
            assertEquals("cancel closes the tool", null, host.fragment.getOpenBaseToolView());
            assertTrue("cancel leaves the image", photo.sameAs(PhotoApplication.getInstance2().getCurrentBitmap()));
            assertFalse(host.fragment.canUndo());

            // Light mix is opened again from the store for the rest of the test.
            openLightMix(host);
            host.drawFrame();
            LauncherScreenshot.screenshot(host.activity, "tool-lightmix");
            int orange = centre(((RotationFilter) host.gpu().getFilter()).getBitmap());
            assertTrue("the orange glow is blended in", Color.red(orange) > Color.blue(orange) + 100);
            // The effects row (the tab the tool opens on): the pack's second effect.
            EditorHost.tap(listItem(shownOfType(host.fragment.getToolContainer(), RecyclerView.class), v -> Integer.valueOf(1).equals(v.getTag())));
            // The effect row item with tag 1 is the pack's second effect; its bitmap centre must
            // turn blue above 150.
            EditorHost.waitUntil("the blue glow comes", () -> Color.blue(centre(((RotationFilter) host.gpu().getFilter()).getBitmap())) > 150);

            // Brush: its erase tool, a stroke across the middle takes the effect off there.
            EditorHost.tap(clickable(shownText(host, host.activity.getString(R.string.string_brush))));
            EditorHost.tap(clickable(shownText(host, host.activity.getString(R.string.string_cutout_erase))));
            EditorHost.settle();
            BlendImageView brush = shownOfType(host.activity.getWindow().getDecorView(), BlendImageView.class);
            // An erase stroke from 20% to 80% of the brush view's width at half height, over the
            // centre where the mask is then read.
            stroke(brush, new float[]{brush.getWidth() * 0.2f, brush.getHeight() / 2f}, new float[]{brush.getWidth() * 0.8f, brush.getHeight() / 2f});
            // The bar's undo puts the effect back there, its redo takes it off again.
            EditorHost.tap(host.shownView(R.id.btnUndo));
            // maskBitmap is declared on BaseBitmapFilter; a red of 255 at the centre means the
            // effect is back there.
            assertEquals(255, Color.red(centre((Bitmap) field(host.gpu().getFilter(), app.filter2.BaseBitmapFilter.class, "maskBitmap"))));
            EditorHost.tap(host.shownView(R.id.btnRedo));
            assertEquals("the bar's redo takes it off again", 0, Color.red(centre((Bitmap) field(host.gpu().getFilter(), app.filter2.BaseBitmapFilter.class, "maskBitmap"))));

            // Blend: the opacity slider down, and the overlay mode.
            EditorHost.tap(clickable(shownText(host, host.activity.getString(R.string.string_blend))));
            EditorHost.settle();
            android.widget.SeekBar opacity = host.fragment.getSeekBar();
            stroke(opacity, new float[]{opacity.getWidth() - 2, opacity.getHeight() / 2f}, new float[]{opacity.getWidth() * 0.3f, opacity.getHeight() / 2f});
            // The overlay mode is found by its Filters.Filter tag type in the tool container's
            // list.
            EditorHost.tap(listItem(shownOfType(host.fragment.getToolContainer(), RecyclerView.class),
                    v -> v.getTag() instanceof Filters.Filter && ((Filters.Filter) v.getTag()).getFilterType() == FilterCreater.FilterType.BLEND_OVERLAY));

            tick(host);
            assertTrue("an undo state is stored", host.fragment.canUndo());
            // GL draws nothing here: the result is the saved blend's filter and values.
            RotationFilter saved = (RotationFilter) field(host.gpu(), jp.co.cyberagent.android.gpuimage.GPUImageView.class, "saveFilter");
            // The class must equal OverlayBlendFilter exactly, not a subclass.
            assertEquals("the overlay mode", app.gpu.blend.OverlayBlendFilter.class, saved.getClass());
            int blue = centre(saved.getBitmap());
            assertTrue("the blue glow", Color.blue(blue) > Color.red(blue) + 100);
            // opacity is declared on RotationFilter and read boxed; it must be below 0.5 after the
            // stroke to 30%.
            assertTrue("the lowered opacity", (Float) field(saved, RotationFilter.class, "opacity") < 0.5f);
            Bitmap mask = (Bitmap) field(saved, app.filter2.BaseBitmapFilter.class, "maskBitmap");
            assertEquals("erased along the stroke", 0, Color.red(centre(mask)));
            // Pixel (2, 2) lies near the corner, away from the stroke across the middle band, so
            // its mask must be untouched.
            assertEquals("kept elsewhere", 255, Color.red(mask.getPixel(2, 2)));
        } finally {
            server.stop();
        }
    }

    // Backdrops

    /** Backdrop from the tools sheet, then the store's first backdrop: the tool opens holding it. */
    private static BackdropEditView placeBackdrop(EditorHost host) {
        // The backdrop tool starts the store from its drawer item; the wait below covers the tool
        // opening with the pick.
        host.activity.applyEditorAdjustment(DrawerMenu.findItem(host.activity, R.id.drawer_social_backdrop));
        EditorHost.settle();
        pickFromStore(host);
        // Loaded once the GPU filter is a MaskInvertFilter whose backdrop bitmap is not 0, fully
        // transparent black, at (5, 5).
        EditorHost.waitUntil("the picked backdrop is loaded", () -> host.gpu().getFilter() instanceof app.filter2.MaskInvertFilter
                && ((app.filter2.MaskInvertFilter) host.gpu().getFilter()).getBitmap().getPixel(5, 5) != 0);
        return (BackdropEditView) host.fragment.getOpenBaseToolView();
    }

    /** A magic brush stroke through these points of the 100x100 image, which the tool shows 720x720 in its middle. */
    private static void brush(BackdropEditView tool, float... xy) {
        // scale maps the 100 px image onto the view's width and top centres the square vertically.
        // With a 720 x 1280 view, scale is 7.2, top is 280, and point (6, 2) lands at (43.2,
        // 294.4).
        float scale = tool.getWidth() / 100f, top = (tool.getHeight() - tool.getWidth()) / 2f;
        // xy holds x, y pairs; an odd trailing value is ignored.
        float[][] points = new float[xy.length / 2][];
        for (int i = 0; i < points.length; i++) {
            points[i] = new float[]{xy[2 * i] * scale, top + xy[2 * i + 1] * scale};
        }
        stroke(tool, points);
    }

    /** The save filter's output at x, y as its shader gives it: the image where the mask is white, the backdrop where it is black. */
    private static int backdropOutput(Bitmap image, app.filter2.MaskInvertFilter filter, int x, int y) throws Exception {
        Bitmap mask = (Bitmap) field(filter, app.filter2.BaseBitmapFilter.class, "maskBitmap");
        int back = filter.getBitmap().getPixel(x, y);
        // w is the image's weight: the mask's red as 0..1 plus the backdrop's transparency, capped
        // at 1. Under an opaque backdrop, mask red 0 gives w = 0 and the backdrop shows, 255 gives
        // w = 1 and the image shows; a transparent backdrop pixel shows the image whatever the
        // mask.
        float w = Math.min(1f, Color.red(mask.getPixel(x, y)) / 255f + 1f - Color.alpha(back) / 255f);
        int base = image.getPixel(x, y);
        // Each channel is mixed linearly and rounded; the result is always opaque, since Color.rgb
        // sets alpha to 255.
        return Color.rgb(Math.round(Color.red(base) * w + Color.red(back) * (1 - w)),
                Math.round(Color.green(base) * w + Color.green(back) * (1 - w)), Math.round(Color.blue(base) * w + Color.blue(back) * (1 - w)));
    }

    @Test
    public void backdropPickedInTheStoreGoesBehindTheSubjectAndTheTickAppliesIt() throws Exception {
        AppServer appServer = AppServerTest.atStoreAddress(AppServerTest.startServer());
        // The purchase list is fetched before the try so finally can remove "backdrop" from it.
        List<String> purchases = com.altarel.photo.filter.editor.billing.PurchaseManager.getInstance().getVerifiedPurchases();
        try {
            Bitmap photo = image(100, 100, Color.YELLOW);
            // A yellow background with a red square subject from (30, 30) to (70, 70).
            EditorHost.fill(photo, 30, 30, 70, 70, Color.RED);
            EditorHost host = EditorHost.open(photo);

            // Once brushed, an unpaid user's bar offers get plus in place of the tick.
            brush(placeBackdrop(host), 6, 2, 6, 98);
            getPlus(host);
            // Cancel here must leave the current bitmap equal to the opened photo, with no undo
            // state.
            EditorHost.tap(host.shownView(R.id.btnCancel));
            assertTrue("cancel leaves the image", PhotoApplication.getInstance2().getCurrentBitmap().sameAs(photo));
            assertFalse(host.fragment.canUndo());

            // A paid user: the magic brush over the background, around the subject (left, right, top, bottom).
            purchases.add("backdrop");
            // placeBackdrop runs again from the drawer, so the store is opened and its first
            // backdrop loaded a second time.
            BackdropEditView tool = placeBackdrop(host);
            // Four closed strokes trace bands around the square: x 6 to 20 and 80 to 94 top to
            // bottom, then y 6 to 20 and 80 to 94 between x 20 and 80, their points all clear of
            // the subject at 30 to 70.
            brush(tool, 6, 2, 6, 98, 20, 98, 20, 2);
            brush(tool, 80, 2, 80, 98, 94, 98, 94, 2);
            brush(tool, 20, 6, 80, 6, 80, 20, 20, 20);
            brush(tool, 20, 80, 80, 80, 80, 94, 20, 94);
            host.drawFrame();
            LauncherScreenshot.screenshot(host.activity, "tool-backdrop");
            tick(host);
            assertTrue("an undo state is stored", host.fragment.canUndo());
            // GL draws nothing here: the applied result is the save filter's, read from its images.
            app.filter2.MaskInvertFilter applied = (app.filter2.MaskInvertFilter) field(host.gpu(), jp.co.cyberagent.android.gpuimage.GPUImageView.class, "saveFilter");
            // The background points sit in the yellow area outside the square; each must come out
            // as the backdrop's GRAY.
            for (int[] p : new int[][]{{3, 3}, {50, 12}, {12, 50}, {88, 88}, {50, 88}}) {
                // The store's first backdrop is the server's grey wall (stubs/server/data/files/grey.png).
                assertEquals("the backdrop where the background was", GRAY, backdropOutput(photo, applied, p[0], p[1]));
            }
            // (50, 50) is the square's centre, while (31, 31) and (68, 68) lie just inside two of
            // its corners; each must keep the subject's red.
            for (int[] p : new int[][]{{50, 50}, {31, 31}, {68, 68}}) {
                assertEquals("the subject kept", Color.RED, backdropOutput(photo, applied, p[0], p[1]));
            }
        } finally {
            purchases.remove("backdrop");
            appServer.stop();
        }
    }

    // Stickers

    @Test
    public void stickerFromTheStoreBecomesALayerThatMovesFadesAndTheTickApplies() throws Exception {
        AppServer server = AppServerTest.atStoreAddress(AppServerTest.startServer());
        try {
            EditorHost host = EditorHost.open(image(200, 200, GRAY));
            // before is the bitmap at the start; cancel must leave a current bitmap equal to it
            // pixel for pixel.
            Bitmap before = PhotoApplication.getInstance2().getCurrentBitmap();
            // Cancel after a pick leaves the image as it was.
            LayerToolView stickers = (LayerToolView) host.openTool(R.id.drawer_social_stickers);
            // The sticker tool opens first and then starts the store; the pick comes back as a new
            // layer.
            pickFromStore(host);
            EditorHost.waitUntil("the sticker is a layer", () -> stickers.getLayerCount() == 1);
            host.fragment.onCancelClicked();
            EditorHost.waitUntil("the tool is left", () -> host.fragment.getOpenBaseToolView() == null);
            assertTrue("the image is as it was", before.sameAs(PhotoApplication.getInstance2().getCurrentBitmap()));
            assertFalse(host.fragment.canUndo());

            // The store's first sticker (a blue square) becomes a layer over the photo.
            LayerToolView tool = (LayerToolView) host.openTool(R.id.drawer_social_stickers);
            pickFromStore(host);
            EditorHost.waitUntil("the sticker is a layer", () -> tool.getLayerCount() == 1);
            // The GPU view's filter is the layer stack; layer 0 is the picked sticker.
            app.filter2.LayerList chain = (app.filter2.LayerList) host.gpu().getFilter();
            app.filter2.LayerList.Layer layer = chain.getLayer(0);
            // Pixel (4, 4), near the sticker's corner, must be strongly blue: blue over red by
            // more than 100.
            int sticker = layer.getBitmap().getPixel(4, 4);
            assertTrue("the layer holds the blue sticker", Color.blue(sticker) > Color.red(sticker) + 100);
            // A drag from the sticker moves it.
            double left = layer.bounds.getTopLeft().x;
            // At w360dp and xhdpi (2 px per dp) the screen is 720 px wide, so if the tool spans
            // it, the 72 px drag is a tenth of its width; bounds are compared as fractions,
            // expecting x to grow by 0.1 within 0.02.
            float cx = tool.getWidth() / 2f;
            float cy = tool.getHeight() / 2f;
            stroke(tool, new float[]{cx, cy}, new float[]{cx + 72, cy});
            assertEquals("moved right by a tenth of the view", 0.1, layer.bounds.getTopLeft().x - left, 0.02);
            // Blend: its opacity slider lowers the layer's opacity.
            EditorHost.tap(clickable(shownText(host, host.activity.getString(R.string.string_blend))));
            EditorHost.settle();
            android.widget.SeekBar opacity = host.fragment.getSeekBar();
            stroke(opacity, new float[]{opacity.getWidth() - 2, opacity.getHeight() / 2f}, new float[]{opacity.getWidth() * 0.3f, opacity.getHeight() / 2f});
            // The layer's opacity is an object read through getValue; below 0.5 after the stroke
            // to 30%.
            assertTrue("the layer's opacity lowered", layer.opacity.getValue() < 0.5f);
            host.drawFrame();
            LauncherScreenshot.screenshot(host.activity, "tool-sticker-layer");
            tick(host);
            assertTrue("an undo state is stored", host.fragment.canUndo());
        } finally {
            server.stop();
        }
    }

    @Test
    public void stickerLayersBlendModeStaysWhenItsBlendPanelOpensAgain() throws Exception {
        AppServer server = AppServerTest.atStoreAddress(AppServerTest.startServer());
        try {
            EditorHost host = EditorHost.open(image(200, 200, GRAY));
            LayerToolView tool = (LayerToolView) host.openTool(R.id.drawer_social_stickers);
            pickFromStore(host);
            EditorHost.waitUntil("the sticker is a layer", () -> tool.getLayerCount() == 1);
            String blend = host.activity.getString(R.string.string_blend);
            EditorHost.tap(clickable(shownText(host, blend)));
            // The blend list: normal, screen, multiply, ...
            EditorHost.tap(listItem(shownOfType(host.shownView(R.id.blendOptions), RecyclerView.class), v -> Integer.valueOf(1).equals(v.getTag())));
            // The blend list item with tag 1 is screen; the layer's blend index must become 1.
            assertEquals("screen", 1, tool.getCurrentLayer().getBlendIndex());
            // Switching to the stickers tab and back reopens the blend panel, which must show the
            // layer's own mode rather than reset it.
            EditorHost.tap(clickable(shownText(host, host.activity.getString(R.string.f2_stickers))));
            EditorHost.tap(clickable(shownText(host, blend)));
            assertEquals("the layer keeps screen", 1, tool.getCurrentLayer().getBlendIndex());
        } finally {
            server.stop();
        }
    }

    // Frames

    @Test
    public void framePickedInTheStoreHoldsThePhotoInItsSlotAndTheTickApplies() throws Exception {
        AppServer server = AppServerTest.atStoreAddress(AppServerTest.startServer());
        try {
            EditorHost host = EditorHost.open(image(200, 200, GRAY));
            // photo is the bitmap object before the first frame is placed; the cancel pass
            // compares by reference.
            Bitmap photo = PhotoApplication.getInstance2().getCurrentBitmap();
            View decor = host.activity.getWindow().getDecorView();
            // Two passes through the drawer and store: the first cancels the placed frame, the
            // second keeps it open for the rest of the test.
            for (boolean cancel : new boolean[]{true, false}) {
                host.activity.applyEditorAdjustment(DrawerMenu.findItem(host.activity, R.id.drawer_social_frame));
                EditorHost.settle();
                pickFromStore(host);
                EditorHost.waitUntil("the frame is placed", () -> host.fragment.getOpenBaseToolView() instanceof FramePage
                        && shownOfType(decor, StickerEditView.class) != null);
                if (cancel) {
                    host.fragment.onCancelClicked();
                    EditorHost.settle();
                    // Reference equality: the current bitmap and the shown bitmap must both still
                    // be the very same photo object, not a copy.
                    assertTrue("cancel leaves the image", photo == PhotoApplication.getInstance2().getCurrentBitmap() && host.shown() == photo);
                }
            }
            // The frame's own list: the second frame (a wider border) in place of the first.
            StickerEditView first = shownOfType(decor, StickerEditView.class);
            EditorHost.tap(listItem(shownOfType(host.fragment.getToolContainer(), RecyclerView.class), v -> Integer.valueOf(1).equals(v.getTag())));
            // A new StickerEditView instance shows the frame was replaced; the poll compares
            // identity with the first one.
            EditorHost.waitUntil("the second frame is placed", () -> shownOfType(decor, StickerEditView.class) != first);
            host.drawFrame();
            LauncherScreenshot.screenshot(host.activity, "tool-frame");
            tick(host);
            Bitmap framed = PhotoApplication.getInstance2().getCurrentBitmap();
            assertTrue("an undo state is stored", host.fragment.canUndo());
            // The 400 px frame with its 100 px border, the photo in its slot.
            assertEquals(400, framed.getWidth());
            // x 70 lies within the 100 px border on the left, at half height.
            assertEquals("the frame's border", 0xFFE68C1E, framed.getPixel(70, 200));
            // (200, 200), the middle of the 400 px frame, shows the photo's grey.
            assertEquals("the photo in the slot", GRAY, framed.getPixel(200, 200));
        } finally {
            server.stop();
        }
    }
}
