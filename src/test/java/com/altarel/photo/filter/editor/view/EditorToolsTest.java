package com.altarel.photo.filter.editor.view;

import static com.altarel.photo.filter.editor.activities.EditorHost.image;
import static com.altarel.photo.filter.editor.activities.EditorHost.stroke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.EditorHost;
import com.altarel.photo.filter.editor.customfilter.duomaskfilters.DuoMaskAdjustmentFilter;
import com.altarel.photo.filter.editor.launcher.LauncherScreenshot;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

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
    private static final int GRAY = 0xFF808080;

    /** Shown views under the root whose text is this. */
    private static List<View> withText(View root, String text) {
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
        assertEquals("one shown \"" + text + "\"", 1, found.size());
        return found.get(0);
    }

    private static float value(Object filter, Class<?> type, String field, int index) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        return ((float[]) f.get(filter))[index];
    }

    @Test
    public void adjustChoicesEachMoveTheirOwnValue() throws Exception {
        EditorHost host = EditorHost.open(image(200, 200, GRAY));
        host.openTool(R.id.drawer_tools_adjustment);
        host.drawFrame();
        LauncherScreenshot.screenshot(host.activity, "tool-adjust");
        View tick = host.shownView(R.id.btnTick);
        View cancel = host.shownView(R.id.btnCancel);
        assertTrue("tick and cancel apart", Math.abs(tick.getX() - cancel.getX()) > tick.getWidth());

        View slider = host.fragment.getTwoWaySlider();
        RadioButton contrast = (RadioButton) shownText(host, "Contrast");
        contrast.performClick();
        EditorHost.settle();
        stroke(slider, new float[]{slider.getWidth() / 2f, slider.getHeight() / 2f},
                new float[]{slider.getWidth() * 0.9f, slider.getHeight() / 2f});
        DuoMaskAdjustmentFilter filter = (DuoMaskAdjustmentFilter) host.gpu().getFilter();
        assertTrue("contrast raised", value(filter, DuoMaskAdjustmentFilter.class, "values", 2) > 1.3f);
        assertEquals("brightness kept", 0f, value(filter, DuoMaskAdjustmentFilter.class, "values", 1), 0f);

        shownText(host, "Brightness").performClick();
        EditorHost.settle();
        stroke(slider, new float[]{slider.getWidth() / 2f, slider.getHeight() / 2f},
                new float[]{slider.getWidth() * 0.2f, slider.getHeight() / 2f});
        assertTrue("brightness lowered", value(filter, DuoMaskAdjustmentFilter.class, "values", 1) < -0.1f);
        assertTrue("contrast kept", value(filter, DuoMaskAdjustmentFilter.class, "values", 2) > 1.3f);
    }
}
