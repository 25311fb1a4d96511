/*
 * Checks the blur helper on Robolectric bitmaps: quickBlur must shrink a 100x100 image, half black
 * and half white, to 20x20 and soften the edge between the halves, and stackBlur must return null
 * for a radius below one.
 */
package com.altarel.photo.filter.editor.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // PhotoApplication is still pending

public class StackBlurTest {

    @Test
    public void quickBlurDownscalesAndSpreadsAnEdge() {
        Bitmap src = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 100; x++) {
                // Columns 0 to 49 are black and 50 to 99 are white, so the one sharp edge sits at
                // the centre.
                src.setPixel(x, y, x < 50 ? Color.BLACK : Color.WHITE);
            }
        }
        Bitmap out = StackBlur.quickBlur(src);
        assertEquals(20, out.getWidth());
        assertEquals(20, out.getHeight());
        // At a fifth of the size, column 10 covers about source column 50, right on the edge, so a
        // red value strictly between 20 and 235 shows that both sides mixed there.
        int mid = Color.red(out.getPixel(10, 10));
        assertTrue("edge is blurred: " + mid, mid > 20 && mid < 235);
        assertTrue(Color.red(out.getPixel(0, 10)) < Color.red(out.getPixel(19, 10)));
    }

    @Test
    public void radiusBelowOneGivesNoBitmap() {
        assertNull(StackBlur.stackBlur(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), 1f, 0.5f));
    }
}
