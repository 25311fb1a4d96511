/*
 * Drives the text screen over a gray 400 x 300 current image, and also the text package's box
 * editor, which the tests build directly. The screen tests pass a Metadata in the "param" extra;
 * one reads back the Metadata returned after Next, and one only checks that shadow mode draws
 * without throwing. The box tests drag a corner and watch text drawing with native graphics.
 */
package com.altarel.photo.filter.editor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.ViewGroup;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.launcher.HostDevice;
import com.altarel.photo.filter.editor.models.LayerEnums;
import com.altarel.photo.filter.editor.models.Metadata;
import com.altarel.photo.filter.editor.view.EditTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/** The text screen over the current image. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EditTextActivityTest {

    @Before
    public void startDevice() {
        HostDevice.install();
        // Sets the image the screen shows its text over, before any screen is built.
        PhotoApplication.getInstance().setCurrentBitmap(EditorHost.image(400, 300, Color.GRAY));
    }

    private static EditTextActivity open(Metadata metadata) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditTextActivity.class).putExtra("param", metadata);
        EditTextActivity activity = Robolectric.buildActivity(EditTextActivity.class, intent).setup().visible().get();
        // Runs pending main-looper work, so layout and setup finish before the test touches views.
        EditorHost.settle();
        return activity;
    }

    @Test
    public void nextKeepsTheTextColourAndTheLineLimit() {
        Metadata given = new Metadata();
        given.color = Color.RED;
        EditTextActivity activity = open(given);
        EditorHost.tap(activity.findViewById(R.id.btnNext));

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Metadata result = (Metadata) shadowOf(activity).getResultIntent().getSerializableExtra("param");
        assertEquals(Color.RED, result.color);
        assertEquals(-1, result.maxLines);
    }

    @Test
    public void shadowModeDrawsItsHandles() {
        EditTextActivity activity = open(new Metadata());
        EditTextView view = (EditTextView) ((ViewGroup) activity.findViewById(R.id.overlap_view)).getChildAt(0);
        view.setTransformMode(LayerEnums.TextTransformMode.TEXT_SHADOW_MODE);
        // There is no assertion, so the test passes if drawing in shadow mode does not throw. The
        // bitmap takes the view's laid-out size, since createBitmap rejects a zero width or
        // height.
        view.draw(new Canvas(EditorHost.image(view.getWidth(), view.getHeight(), Color.BLACK)));
    }

    /** The text package's box editor (no screen builds it yet) over a 400 x 300 image, its default text laid out in resize mode. */
    private static com.altarel.photo.filter.editor.text.EditTextView textBox() {
        com.altarel.photo.filter.editor.text.EditTextView view = new com.altarel.photo.filter.editor.text.EditTextView(
                RuntimeEnvironment.getApplication(), EditorHost.image(400, 300, Color.GRAY));
        // Gives the view its size; without a layout it is 0 x 0.
        view.layout(0, 0, 400, 300);
        // Called only to lay out the default text; the returned bitmap is not used.
        view.getTextBitmap();
        return view;
    }

    /**
     * Native graphics mode makes Paint measure and Canvas draw for real, so the text box gets a
     * real size.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textBoxCornerDragResizesTheBox() {
        com.altarel.photo.filter.editor.text.EditTextView view = textBox();
        // A copy keeps the bounds from before the drag, whatever the drag does to the text info's
        // own rectangle.
        Rect box = new Rect(view.getTextInfo().bounds);
        // The stroke goes 40 px right and 40 px down from the corner, in ten moves of 4 px. For
        // example, a box spanning x 100 to 200 has its centre at 150; with the left edge kept and
        // the right at 240, the centre is 170, which is 20 more, matched within 1 px.
        EditorHost.stroke(view, new float[]{box.right, box.bottom}, new float[]{box.right + 40, box.bottom + 40});

        // Dragging the bottom-right corner keeps the top-left one, so the centre goes half the way;
        // a moved box would go the whole way.
        assertEquals(box.centerX() + 20, view.getTextInfo().bounds.centerX(), 1);
        assertEquals(box.centerY() + 20, view.getTextInfo().bounds.centerY(), 1);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textBoxShadowIsBlurred() {
        com.altarel.photo.filter.editor.text.EditTextView view = textBox();
        view.getShadowInfo();
        // A one-element array, because the anonymous Canvas below may only capture effectively
        // final locals yet must update the value.
        final float[] blur = {0};
        view.draw(new Canvas(EditorHost.image(400, 300, Color.BLACK)) {
            @Override
            public void drawTextRun(char[] text, int index, int count, int contextIndex, int contextCount,
                                    float x, float y, boolean isRtl, Paint paint) {
                // getShadowLayerRadius is 0 for a paint without a shadow layer, so the largest
                // radius seen shows whether any run was blurred; the call to super still draws it.
                blur[0] = Math.max(blur[0], paint.getShadowLayerRadius());
                super.drawTextRun(text, index, count, contextIndex, contextCount, x, y, isRtl, paint);
            }

            // Text can reach the canvas through either overload, so both record the radius.
            @Override
            public void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd,
                                    float x, float y, boolean isRtl, Paint paint) {
                blur[0] = Math.max(blur[0], paint.getShadowLayerRadius());
                super.drawTextRun(text, start, end, contextStart, contextEnd, x, y, isRtl, paint);
            }
        });

        // The default shadow's blur is half a handle: drawn with none, the shadow is gone.
        assertTrue(blur[0] > 0);
    }
}
