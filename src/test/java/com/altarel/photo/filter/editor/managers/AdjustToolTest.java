/*
 * Checks that each item in the catalog's brush list gets the expected filter from
 * AdjustTool.createFilter for its type. The HAIR_SHADES item gets a plain GPUImageFilter. The
 * other items get a GlowFilter group whose chain is overlay, white balance, then saturation.
 * Before any filter is built, the test installs a static OpenGL config that hands out a 200x100
 * bitmap as the current picture. After each test, clearConfig resets that config to null.
 */
package com.altarel.photo.filter.editor.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import app.gpu.effect.BitmapOverlayFilter;

import com.altarel.photo.filter.editor.customfilter.GlowFilter;
import com.altarel.photo.filter.editor.models.Filters;
import com.altarel.photo.filter.editor.util.FilterCatalog;
import com.altarel.photo.filter.editor.util.FilterCreater;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;
import jp.co.cyberagent.android.gpuimage.util.IFilterConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdjustToolTest {

    @After
    public void clearConfig() {
        // The OpenGL config is static, so it would otherwise outlive this test. Setting it to null
        // makes the next test in the same run start with no stubbed context or bitmap.
        IFilterConfig.setOpenGlConfig(null);
    }

    /** The brush list's types get their filters as the filter list asks for them (AdjustTool.createFilter). */
    @Test
    public void brushTypesFromTheCatalogGetTheGlowChain() {
        // This is the bitmap the stub config returns from getCurrentBitmap.
        final Bitmap current = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // The stub config reports a 4000x3000 cap (12,000,000 pixels) and a non-release build. It
        // returns the Robolectric application as the context and 0 for every renderer colour
        // index.
        IFilterConfig.setOpenGlConfig(new IFilterConfig.IOpenGlConfig() {
            public int getMaxResolution() { return 4000 * 3000; }
            public int getMaxResolutionWidth() { return 4000; }
            public int getMaxResolutionHeight() { return 3000; }
            public boolean isRelease() { return false; }
            public Context getAppContext() { return RuntimeEnvironment.getApplication(); }
            public float getRendererColor(int index) { return 0f; }
            public Bitmap getCurrentBitmap() { return current; }
        });
        Context context = RuntimeEnvironment.getApplication();

        Filters brushes = FilterCatalog.getBrushFilters(context);
        // There are five items. The count of four glow chains at the end means exactly one item
        // takes the pass-through branch.
        assertEquals(5, brushes.getItems().size());
        int chains = 0;
        for (Filters.Filter item : brushes.getItems()) {
            GPUImageFilter filter = AdjustTool.createFilter(context, item.getFilterType());
            // This branch checks the exact class, so a subclass of GPUImageFilter would fail here
            // rather than pass.
            if (item.getFilterType() == FilterCreater.FilterType.HAIR_SHADES) {
                // Not a brush type: a plain pass-through filter.
                assertSame(GPUImageFilter.class, filter.getClass());
                continue;
            }
            assertTrue(filter instanceof GlowFilter);
            // The cast relies on GlowFilter being a GPUImageFilterGroup. The instanceof check
            // above already ran, so a wrong type fails that assertion before reaching this cast.
            List<GPUImageFilter> chain = ((GPUImageFilterGroup) filter).getFilters();
            // HOT glow: the blurred overlay, then white balance and saturation.
            assertEquals(3, chain.size());
            assertTrue(chain.get(0) instanceof BitmapOverlayFilter);
            assertTrue(chain.get(1) instanceof GPUImageWhiteBalanceFilter);
            assertTrue(chain.get(2) instanceof GPUImageSaturationFilter);
            chains++;
        }
        // Five items minus the one HAIR_SHADES skip leaves four chains. A second pass-through
        // item, or a missing glow, would change this count.
        assertEquals(4, chains);
    }
}
