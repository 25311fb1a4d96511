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
import com.altarel.photo.filter.editor.util.FilterCreater;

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

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private LightxActivity openEditorOnAPhoto() throws Exception {
        LightxActivity home = GalleryFlow.home();
        View banner = GalleryFlow.homeRow(home, "lantania", R.id.img_lantaNia_banner);
        assertNotNull("the home shows the video editor's entry", banner);
        banner.performClick();
        GalleryFlow.pickAndCrop(home, GalleryFlow.photo(tmp.getRoot()));
        assertTrue(home.getCurrentFragment() instanceof LantaNiaFragment);
        return home;
    }

    private static int brightness() {
        return EditorController.getInstance().getSelectedLayer().getLayerSize().getOptionValue(FilterCreater.OptionType.BRIGHTNESS);
    }

    @Test
    public void layersAndToolsShowTheSliderSetsItsValueUndoRedoStepAndTheTutorialOpens() throws Exception {
        LightxActivity home = openEditorOnAPhoto();
        EditorController session = EditorController.getInstance();
        LauncherScreenshot.screenshot(home, "effect-editor");

        RecyclerView layers = (RecyclerView) find(home.findViewById(R.id.layerLayout), R.id.recyclerView);
        assertTrue(session.getLayers().size() > 0);
        assertEquals(session.getLayers().size(), layers.getAdapter().getItemCount());
        assertTrue(layers.getChildAt(0).isShown());
        RecyclerView tools = home.findViewById(R.id.toolsList);
        assertEquals(10, tools.getAdapter().getItemCount());
        assertTrue(tools.getChildAt(0).isShown());

        // the light tool opens first: its brightness slider dragged to the right end
        View slider = find(home.findViewById(R.id.layoutBrightness), R.id.twoWaySlider);
        assertEquals(0, brightness());
        EditorHost.stroke(slider, new float[]{slider.getWidth() / 2f, slider.getHeight() / 2f},
                new float[]{slider.getWidth() - 1, slider.getHeight() / 2f});
        assertEquals(100, brightness());
        home.findViewById(R.id.btnHomeUndo).performClick();
        EditorHost.waitUntil("undo", () -> brightness() == 0);
        home.findViewById(R.id.btnHomeRedo).performClick();
        EditorHost.waitUntil("redo", () -> brightness() == 100);

        home.findViewById(R.id.img_tutorial).performClick();
        assertEquals(TutorialActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void saveHandsTheExportScreenThePictureOfTheProject() throws Exception {
        LightxActivity home = openEditorOnAPhoto();

        home.findViewById(R.id.img_save).performClick();
        EditorHost.waitUntil("the export screen opens", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent export = shadowOf(home).getNextStartedActivity();
        assertEquals(LightxFragmentActivity.class.getName(), export.getComponent().getClassName());
        assertEquals(R.id.Export, export.getIntExtra("bundle_key_deeplink", 0));
        Bitmap picture = PhotoApplication.getInstance2().getWorkingBitmap();
        Project project = EditorController.getInstance().getProject();
        assertEquals(project.getWidth(), picture.getWidth());
        assertEquals(project.getHeight(), picture.getHeight());
        // the person in the middle, the background at the side
        assertColor(GalleryFlow.PERSON, picture.getPixel(picture.getWidth() / 2, picture.getHeight() * 3 / 4));
        assertColor(GalleryFlow.BACKGROUND, picture.getPixel(10, 10));
    }
}
