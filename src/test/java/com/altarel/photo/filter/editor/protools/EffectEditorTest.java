package com.altarel.photo.filter.editor.protools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.EditorHost;
import com.altarel.photo.filter.editor.activities.GalleryActivity;
import com.altarel.photo.filter.editor.activities.LightxActivity;
import com.altarel.photo.filter.editor.launcher.HostDevice;
import com.altarel.photo.filter.editor.launcher.LauncherScreenshot;
import com.altarel.photo.filter.editor.managers.PrefsHelper;
import com.altarel.photo.filter.editor.activities.LightxFragmentActivity;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.protools.project.Project;
import com.altarel.photo.filter.editor.util.FilterCreater;
import app.editor.LayerItem;
import app.lantania.export.EditorController;
import com.altarel.photo.filter.editor.models.Filters;
import com.altarel.photo.filter.editor.util.FilterCreater.FilterType;
import com.altarel.photo.filter.editor.protools.view.CropActivity;
import com.altarel.photo.filter.editor.util.ToolsUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/** The video effect editor, from the home's entry through the gallery and the crop. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EffectEditorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A 400x600 photo: a blue background with a light "person" in the middle. */
    private File photo() throws Exception {
        Bitmap photo = EditorHost.image(400, 600, Color.rgb(30, 60, 160));
        EditorHost.fill(photo, 140, 120, 260, 600, Color.rgb(230, 190, 160));
        File file = tmp.newFile("person.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static LightxActivity home() {
        HostDevice.install();
        PrefsHelper.putBooleanPref(RuntimeEnvironment.getApplication(), "PREF_ONBORADING_DONE", true);
        LightxActivity activity = Robolectric.buildActivity(LightxActivity.class, LauncherScreenshot.launchIntent(""))
                .setup().visible().get();
        EditorHost.settle();
        return activity;
    }

    /** Draws the window once, as the screen does on its next frame; Robolectric draws nothing by itself. */
    static void draw(Activity activity) {
        EditorHost.settle();
        View decor = activity.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        EditorHost.settle();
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

    private static View find(View view, int id) {
        if (view.getId() == id) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Scrolls the home's list to the trending category's row and finds the view in it. */
    static View homeRow(LightxActivity home, String category, int id) {
        RecyclerView list = findList(home.getWindow().getDecorView());
        list.scrollToPosition(ToolsUtils.getInstance().findCategoryIndex(category));
        EditorHost.settle();
        return find(list, id);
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

    /** The user's way in: the home's video editor banner, the gallery's pick, the crop's save. */
    private LightxActivity openEditorOnAPhoto() throws Exception {
        LightxActivity home = home();
        View banner = homeRow(home, "lantania", R.id.img_lantaNia_banner);
        assertNotNull("the home shows the video editor's entry", banner);
        banner.performClick();
        Intent galleryIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(GalleryActivity.class.getName(), galleryIntent.getComponent().getClassName());

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, galleryIntent).setup().get();
        gallery.onMessageShown(photo().getPath(), "person.png", 0);
        EditorHost.waitUntil("the crop opens", () -> shadowOf(gallery).peekNextStartedActivity() != null);
        Intent cropIntent = shadowOf(gallery).getNextStartedActivityForResult().intent;
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropIntent).setup().visible().get();
        draw(crop);
        // the "custom" ratio: a free crop over the whole picture
        findTagged(crop.getWindow().getDecorView(), FilterType.TRANSFORM_CROP_CUSTOM).performClick();
        draw(crop);
        crop.findViewById(R.id.img_save_crop_export).performClick();
        EditorHost.waitUntil("the crop returns", crop::isFinishing);
        shadowOf(gallery).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        EditorHost.settle();
        assertTrue("the gallery returns", gallery.isFinishing());
        shadowOf(home).receiveResult(galleryIntent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        EditorHost.settle();
        assertTrue(home.getCurrentFragment() instanceof LantaNiaFragment);
        return home;
    }

    static void assertColor(int expected, int actual) {
        assertTrue(Integer.toHexString(expected) + " ~ " + Integer.toHexString(actual),
                Math.abs(Color.red(expected) - Color.red(actual)) < 8 && Math.abs(Color.green(expected) - Color.green(actual)) < 8
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 8 && Color.alpha(actual) == 255);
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
        assertNotNull(picture);
        Project project = EditorController.getInstance().getProject();
        assertEquals(project.getWidth(), picture.getWidth());
        assertEquals(project.getHeight(), picture.getHeight());
        // the person in the middle, the background at the side
        assertColor(Color.rgb(230, 190, 160), picture.getPixel(picture.getWidth() / 2, picture.getHeight() * 3 / 4));
        assertColor(Color.rgb(30, 60, 160), picture.getPixel(10, 10));
    }
}
