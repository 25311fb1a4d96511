/*
 * Checks the filter chains BnwFilter builds for its DRAMA and NORMAL modes. The test installs a
 * global OpenGL config whose current bitmap is 1000 x 500 before it builds the chains. The config
 * is cleared after each test so it cannot leak into other tests.
 */
package com.altarel.photo.filter.editor.customfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import app.filter2.SmoothingFilter;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.util.IFilterConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BnwFilterTest {

    @After
    public void clearConfig() {
        // The config is static. Setting it to null resets it for the next test.
        IFilterConfig.setOpenGlConfig(null);
    }

    @Test
    public void dramaChainDesaturatesThenSmooths() {
        final Bitmap current = Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888);
        IFilterConfig.setOpenGlConfig(new IFilterConfig.IOpenGlConfig() {
            // The limits agree with each other: 4000 x 3000 = 12,000,000 pixels.
            public int getMaxResolution() { return 4000 * 3000; }
            public int getMaxResolutionWidth() { return 4000; }
            public int getMaxResolutionHeight() { return 3000; }
            public boolean isRelease() { return false; }
            public Context getAppContext() { return RuntimeEnvironment.getApplication(); }
            public float getRendererColor(int index) { return 0f; }
            public Bitmap getCurrentBitmap() { return current; }
        });

        List<GPUImageFilter> chain = new BnwFilter(BnwFilter.Mode.DRAMA).getFilters();

        // DRAMA builds two filters, saturation first and smoothing after it. NORMAL builds a
        // single filter.
        assertEquals(2, chain.size());
        assertTrue(chain.get(0) instanceof GPUImageSaturationFilter);
        assertTrue(chain.get(1) instanceof SmoothingFilter);
        assertEquals(1, new BnwFilter(BnwFilter.Mode.NORMAL).getFilters().size());
    }
}
