package app.filters;

import static com.altarel.photo.filter.editor.activities.GalleryFlow.assertColor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.EditorHost;
import com.altarel.photo.filter.editor.activities.GalleryFlow;
import com.altarel.photo.filter.editor.activities.LightxActivity;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.launcher.LauncherScreenshot;
import com.altarel.photo.filter.editor.enums.TouchMode;
import com.altarel.photo.filter.editor.portrait.PortraitCutoutActivity;
import com.altarel.photo.filter.editor.portrait.models.Blur;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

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
        viewAll.performClick();
        EditorHost.settle();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag(PortraitFragment.class.getName()));
        LauncherScreenshot.screenshot(home, "portrait-landing");
        home.findViewById(card).performClick();
        GalleryFlow.pickAndCrop(home, GalleryFlow.photo(tmp.getRoot()));
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag(PortraitEditFragment.class.getName()));
        return home;
    }

    @Test
    public void blurGetsTheSubjectMask() throws Exception {
        LightxActivity home = openTool(R.id.cl_background_blur);
        EditorHost.waitUntil("the mask comes", () -> EditorViewModel.getInstance().getOriginalBitmap() != null);
        LauncherScreenshot.screenshot(home, "portrait-blur");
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

    /**
     * Save writes the picture, at the photo's size, to the public pictures folder. (The share sheet
     * that calls savePicture with the chosen format and size crashes on its own layout for now.)
     */
    @Test
    public void saveWritesThePicture() throws Exception {
        LightxActivity home = openTool(R.id.cl_background_blur);
        EditorHost.waitUntil("the mask comes", () -> EditorViewModel.getInstance().getOriginalBitmap() != null);
        Bitmap photo = PhotoApplication.getInstance2().getCurrentBitmap();
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PhotoFilterEditor");

        PortraitEditFragment editor = (PortraitEditFragment) home.getSupportFragmentManager().findFragmentByTag(PortraitEditFragment.class.getName());
        editor.savePicture(false, photo.getWidth(), photo.getHeight());
        EditorHost.waitUntil("the picture is written", () -> dir.listFiles() != null && dir.listFiles().length > 0
                && BitmapFactory.decodeFile(dir.listFiles()[0].getPath()) != null);

        Bitmap saved = BitmapFactory.decodeFile(dir.listFiles()[0].getPath());
        assertEquals(photo.getWidth(), saved.getWidth());
        assertEquals(photo.getHeight(), saved.getHeight());
        assertColor(GalleryFlow.PERSON, saved.getPixel(saved.getWidth() / 2, saved.getHeight() * 3 / 4));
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

        GalleryFlow.find(home.getWindow().getDecorView(), R.id.btnHomeErase).performClick();
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(PortraitCutoutActivity.class.getName(), intent.getComponent().getClassName());
        PortraitCutoutActivity cutout = Robolectric.buildActivity(PortraitCutoutActivity.class, intent).setup().visible().get();
        EditorHost.waitUntil("the mask editor is ready", () -> ((ViewGroup) cutout.findViewById(R.id.overlap_frame)).getChildCount() > 0);
        GalleryFlow.draw(cutout);
        LauncherScreenshot.screenshot(cutout, "portrait-mask-edit");
        // the eraser of the bar's touch tools
        cutout.getControls().selectTouchMode(TouchMode.MANUAL_ERASE_MODE);
        View canvas = ((ViewGroup) cutout.findViewById(R.id.overlap_frame)).getChildAt(0);
        float w = canvas.getWidth();
        float h = canvas.getHeight();
        EditorHost.stroke(canvas, new float[]{w * 0.3f, h * 0.6f}, new float[]{w * 0.7f, h * 0.6f}, new float[]{w * 0.3f, h * 0.7f}, new float[]{w * 0.7f, h * 0.7f});
        EditorHost.settle();
        cutout.findViewById(R.id.btnTick).performClick();
        EditorHost.waitUntil("the tick returns", cutout::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cutout).getResultCode());

        Bitmap after = EditorViewModel.getInstance().getOriginalBitmap();
        assertNotSame(before, after);
        assertEquals(before.getWidth(), after.getWidth());
        assertTrue(whiteBefore + " -> " + whiteCount(after), whiteCount(after) < whiteBefore);
    }
}
