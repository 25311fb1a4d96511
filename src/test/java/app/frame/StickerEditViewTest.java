package app.frame;

import static com.altarel.photo.filter.editor.activities.EditorHost.fill;
import static com.altarel.photo.filter.editor.activities.EditorHost.image;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.altarel.photo.filter.editor.activities.EditorHost;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.view.stickers.Sticker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/** A photo frame with its slots found by MaskGenerationFilter, on the editor as FramePage builds it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StickerEditViewTest {

    @Test
    public void frameWithTwoHolesGetsTwoSlotsAndThePhotoFillsTheFirst() throws Exception {
        StickerEditView frameView = redPhotoInTwoHoleFrame();
        assertTrue("the frame view is laid out", frameView.getWidth() > 0 && frameView.getHeight() > 0);

        Bitmap framed = frameView.getProcessedBitmap();
        assertEquals(Color.RED, framed.getPixel(55, 100));
        assertEquals(Color.WHITE, framed.getPixel(100, 100));
        assertEquals(Color.WHITE, framed.getPixel(10, 10));
        // The second hole is a slot of its own, still waiting for a photo.
        assertEquals(0, Color.alpha(framed.getPixel(145, 100)));
    }

    /** Saving the frame a second time, as a save and then a share do, gives the same picture. */
    @Test
    public void secondSaveOfTheFrameGivesTheSamePicture() throws Exception {
        StickerEditView frameView = redPhotoInTwoHoleFrame();
        frameView.getProcessedBitmap();
        Bitmap again = frameView.getProcessedBitmap();
        assertEquals(Color.RED, again.getPixel(55, 100));
        assertEquals(Color.WHITE, again.getPixel(100, 100));
    }

    /** A red photo in the editor, framed by a white frame with two transparent holes side by side and no slot rectangles given. */
    private static StickerEditView redPhotoInTwoHoleFrame() throws Exception {
        EditorHost host = EditorHost.open(image(100, 100, Color.RED));
        Bitmap frame = image(200, 200, Color.WHITE);
        fill(frame, 20, 20, 90, 180, Color.TRANSPARENT);
        fill(frame, 110, 20, 180, 180, Color.TRANSPARENT);

        // As FramePage.applyBitmap joins it: the editor's photo first, then the frame and its sticker.
        StickerEditView frameView = new StickerEditView(host.activity, null);
        frameView.setFirstBitmap(PhotoApplication.getInstance2().getCurrentBitmap());
        frameView.setSticker(frame, new Sticker(1, "frame", 0));
        host.fragment.addEditView(frameView);
        EditorHost.settle();
        return frameView;
    }
}
