/*
 * Drives the photo effect editor end to end under Robolectric, with native graphics on a 360x640
 * dp screen. Each test opens the home activity, taps the editor's banner, picks and crops a
 * generated photo through GalleryFlow, and then works on the LantaNiaFragment that results. The
 * editor's state is read from the EditorController singleton, which holds the layers, the selected
 * layer's adjustment and the project. The on-screen checks go through the tools' row, the layer
 * list and the undo, redo and save buttons. Photos are written into a TemporaryFolder, which JUnit
 * gives fresh to each test.
 */
package com.altarel.photo.filter.editor.protools;

import static com.altarel.photo.filter.editor.activities.GalleryFlow.assertColor;
import static com.altarel.photo.filter.editor.activities.GalleryFlow.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.lantania.export.EditorController;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.EditorHost;
import com.altarel.photo.filter.editor.activities.GalleryFlow;
import com.altarel.photo.filter.editor.activities.LightxActivity;
import com.altarel.photo.filter.editor.activities.LightxFragmentActivity;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.launcher.LauncherScreenshot;
import com.altarel.photo.filter.editor.protools.project.Project;
import com.altarel.photo.filter.editor.protools.view.LayerListController;
import com.altarel.photo.filter.editor.util.FilterCreater;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/** The video effect editor on a photo, from the home's entry through the gallery and the crop. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EffectEditorTest {

    /**
     * Holds the photos that the tests write before opening the editor.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private LightxActivity openEditorOnAPhoto() throws Exception {
        return openEditorOn(GalleryFlow.photo(tmp.getRoot()));
    }

    private LightxActivity openEditorOn(File photo) throws Exception {
        LightxActivity home = GalleryFlow.home();
        // The banner is looked up under the row keyed "lantania"; the assertion stops the test
        // before a tap on null.
        View banner = GalleryFlow.homeRow(home, "lantania", R.id.img_lantaNia_banner);
        assertNotNull("the home shows the video editor's entry", banner);
        EditorHost.tap(banner);
        // Only after the picked photo has gone through the crop step does the home host the
        // editor's fragment.
        GalleryFlow.pickAndCrop(home, photo);
        assertTrue(home.getCurrentFragment() instanceof LantaNiaFragment);
        return home;
    }

    private static int brightness() {
        // Reads brightness straight from the selected layer's adjustment in the session, so the
        // checks do not rest on what the slider draws.
        return EditorController.getInstance().getSelectedLayer().getAdjustment().getOptionValue(FilterCreater.OptionType.BRIGHTNESS);
    }

    /** The shown title of a tool in the tools' row. */
    private static View toolTitle(LightxActivity home, String title) {
        // Only the children the RecyclerView has attached are searched, so a title scrolled out of
        // the row is not found and the AssertionError is thrown; the Curve test swipes the row
        // first for that reason.
        RecyclerView tools = home.findViewById(R.id.toolsList);
        for (int i = 0; i < tools.getChildCount(); i++) {
            TextView view = tools.getChildAt(i).findViewById(R.id.album_title);
            if (title.contentEquals(view.getText())) {
                return view;
            }
        }
        throw new AssertionError("the tools' row shows " + title);
    }

    /** The title that carries the selected mark. */
    private static String selectedTool(LightxActivity home) {
        // Returns the title of the first attached row whose selected mark is shown, or null when
        // no attached row shows it.
        RecyclerView tools = home.findViewById(R.id.toolsList);
        for (int i = 0; i < tools.getChildCount(); i++) {
            if (tools.getChildAt(i).findViewById(R.id.selectedmark).isShown()) {
                return ((TextView) tools.getChildAt(i).findViewById(R.id.album_title)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void layersAndToolsShowTheSliderSetsItsValueAndUndoRedoStep() throws Exception {
        // a landscape photo, 600x400
        File photo = new File(tmp.getRoot(), "landscape.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 600x400 image filled with the background colour, wider than it is tall.
            EditorHost.image(600, 400, GalleryFlow.BACKGROUND).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LightxActivity home = openEditorOn(photo);
        EditorController session = EditorController.getInstance();
        LauncherScreenshot.screenshot(home, "effect-editor");

        // the preview lies whole in the room above the tools' row
        View preview = home.findViewById(R.id.gpuimage);
        // The preview's left, top, right and bottom are relative to this parent, so comparing them
        // with the parent's width and height shows it is not cut off on any side.
        View room = (View) preview.getParent();
        assertTrue("the preview is " + preview.getWidth() + "x" + preview.getHeight() + " px in " + room.getWidth() + "x" + room.getHeight(),
                preview.getHeight() > 0 && preview.getLeft() >= 0 && preview.getTop() >= 0
                        && preview.getRight() <= room.getWidth() && preview.getBottom() <= room.getHeight());

        RecyclerView layers = (RecyclerView) find(home.findViewById(R.id.layerLayout), R.id.recyclerView);
        assertTrue(session.getLayers().size() > 0);
        // The adapter must list exactly one row per layer in the session.
        assertEquals(session.getLayers().size(), layers.getAdapter().getItemCount());
        View layerName = layers.getChildAt(0).findViewById(R.id.tv_mask_type);
        assertTrue("the first layer's name is shown", layerName.isShown() && layerName.getWidth() > 0 && layerName.getHeight() > 0);
        RecyclerView tools = home.findViewById(R.id.toolsList);
        // Ten tools are counted through the adapter, not through the attached children, so tools
        // scrolled out of view still count.
        assertEquals(10, tools.getAdapter().getItemCount());

        // the light tool opens first: its brightness slider dragged to the right end
        View slider = find(home.findViewById(R.id.layoutBrightness), R.id.twoWaySlider);
        // A freshly opened photo starts with brightness 0, which sits at the slider's centre.
        assertEquals(0, brightness());
        // The drag starts at the middle and ends one pixel short of the right edge, which must set
        // the top value, 100.
        EditorHost.stroke(slider, new float[]{slider.getWidth() / 2f, slider.getHeight() / 2f},
                new float[]{slider.getWidth() - 1, slider.getHeight() / 2f});
        assertEquals(100, brightness());
        // The value is polled with waitUntil rather than checked at once, so undo and redo may
        // apply it after the tap returns.
        EditorHost.tap(home.findViewById(R.id.btnHomeUndo));
        EditorHost.waitUntil("undo", () -> brightness() == 0);
        EditorHost.tap(home.findViewById(R.id.btnHomeRedo));
        EditorHost.waitUntil("redo", () -> brightness() == 100);
    }

    /** Curve's title opens its panel, and Light's title, shown beside it, brings the light sliders back. */
    @Test
    public void curveThenBackToLightByTheirTitles() throws Exception {
        LightxActivity home = openEditorOnAPhoto();
        assertTrue(home.findViewById(R.id.layoutBrightness).isShown());

        EditorHost.tap(toolTitle(home, "Curve"));
        EditorHost.settle();
        assertTrue(home.findViewById(R.id.llCurve).isShown());
        // The light panel is taken out of the hierarchy, not only hidden, so findViewById returns
        // null for it.
        assertEquals(null, home.findViewById(R.id.layoutBrightness));
        assertEquals("Curve", selectedTool(home));

        // the row centred Curve: a swipe to the right brings Light in
        RecyclerView tools = home.findViewById(R.id.toolsList);
        float y = tools.getHeight() / 2f;
        // A drag from a quarter to three quarters of the width scrolls the row so that Light's
        // title is attached again and toolTitle can find it.
        EditorHost.stroke(tools, new float[]{tools.getWidth() / 4f, y}, new float[]{tools.getWidth() * 3 / 4f, y});
        EditorHost.tap(toolTitle(home, "Light"));
        EditorHost.settle();
        assertEquals("Light", selectedTool(home));
        assertTrue(home.findViewById(R.id.layoutBrightness).isShown());
    }

    /** A layer list that its controller builds a second time lists the layers as the first did. */
    @Test
    public void layerListBuiltAgainListsTheLayers() throws Exception {
        LightxActivity home = openEditorOnAPhoto();
        // createView runs twice on the same controller, and only the second view is attached, so
        // this checks that a rebuilt view still fills its list.
        LayerListController controller = new LayerListController(home);
        controller.createView();
        View again = controller.createView();
        android.view.ViewGroup layerLayout = home.findViewById(R.id.layerLayout);
        // The old layer view is removed first so that only the rebuilt list is in the layout.
        layerLayout.removeAllViews();
        layerLayout.addView(again);
        RecyclerView layers = (RecyclerView) find(again, R.id.recyclerView);
        // The rows appear after the view is attached, so the test polls until there is one child
        // per layer in the session.
        EditorHost.waitUntil("the layers are listed", () -> layers.getChildCount() == EditorController.getInstance().getLayers().size());
        View layerName = layers.getChildAt(0).findViewById(R.id.tv_mask_type);
        assertTrue("the first layer's name is shown", layerName.isShown() && layerName.getHeight() > 0);
    }

    @Test
    public void saveHandsTheExportScreenThePictureOfTheProject() throws Exception {
        LightxActivity home = openEditorOnAPhoto();

        EditorHost.tap(home.findViewById(R.id.img_save));
        // Robolectric records started activities instead of launching them; the test waits until
        // one has been recorded.
        EditorHost.waitUntil("the export screen opens", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent export = shadowOf(home).getNextStartedActivity();
        assertEquals(LightxFragmentActivity.class.getName(), export.getComponent().getClassName());
        // The export screen is chosen by the Export id in the deeplink extra; 0 comes back when
        // the extra is missing, which fails the check.
        assertEquals(R.id.Export, export.getIntExtra("bundle_key_deeplink", 0));
        // The application holds the picture that is handed over, and it must have the project's
        // size.
        Bitmap picture = PhotoApplication.getInstance2().getWorkingBitmap();
        Project project = EditorController.getInstance().getProject();
        assertEquals(project.getWidth(), picture.getWidth());
        assertEquals(project.getHeight(), picture.getHeight());
        // the person in the middle, the background at the side
        assertColor(GalleryFlow.PERSON, picture.getPixel(picture.getWidth() / 2, picture.getHeight() * 3 / 4));
        assertColor(GalleryFlow.BACKGROUND, picture.getPixel(10, 10));
    }
}
