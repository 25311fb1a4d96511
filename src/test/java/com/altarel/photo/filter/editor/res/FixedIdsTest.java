/*
 * Builds a plain activity under the app theme and checks, in one Robolectric test, that resource
 * ids the app code holds as fixed integers resolve to the type the code uses them as. Icon ids
 * come from FilterCatalog's doodle and text lists, and the delete label comes from a shown
 * ResetDeletePopup. The remaining ids are checked through Resources.getResourceTypeName, which
 * throws Resources.NotFoundException for an id with no resource.
 */
package com.altarel.photo.filter.editor.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.models.Filters;
import com.altarel.photo.filter.editor.protools.view.ResetDeletePopup;
import com.altarel.photo.filter.editor.util.FilterCatalog;
import com.altarel.photo.filter.editor.util.FilterCreater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The literal resource ids in the code (kept by res/values/public.xml) name resources of the right type. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FixedIdsTest {

    @Test
    public void literalIdsResolveToResourcesOfTheirType() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The theme is set before any drawable below is loaded through this activity.
        activity.setTheme(R.style.AppTheme);
        Resources res = activity.getResources();

        // FilterCatalog's doodle styles (the first eight) and its colour icon, as the tool lists carry them.
        Filters doodles = FilterCatalog.getDoodleFilters(activity);
        // get(i) throws if the doodle list holds fewer than eight items, so that count is part of
        // what the test requires.
        for (int i = 0; i < 8; i++) {
            // getIndex is taken as a resource id here, not as a list position.
            int icon = doodles.getItems().get(i).getIndex();
            assertEquals("drawable", res.getResourceTypeName(icon));
            assertNotNull(ContextCompat.getDrawable(activity, icon));
        }
        // The COLOR entry is found by its type rather than by a fixed position; both calls to
        // getTextFilters must give the list in the same order.
        Filters.Filter colour = FilterCatalog.getTextFilters(activity).getItems().get(
                FilterCatalog.indexOfFilterType(FilterCatalog.getTextFilters(activity), FilterCreater.FilterType.COLOR));
        assertEquals("drawable", res.getResourceTypeName(colour.getIndex()));
        assertNotNull(ContextCompat.getDrawable(activity, colour.getIndex()));

        // ResetDeletePopup sets its delete icon by literal id.
        FrameLayout anchor = new FrameLayout(activity);
        // Setting the anchor as content attaches it to the window the popup is shown against.
        activity.setContentView(anchor);
        new ResetDeletePopup().showPopup(anchor, false, null);
        // Robolectric's application shadow records the most recently shown PopupWindow.
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        TextView delete = popup.getContentView().findViewById(R.id.tv_delete_pro);
        assertEquals(View.VISIBLE, delete.getVisibility());
        // Index 0 of getCompoundDrawables is the left drawable.
        assertNotNull(delete.getCompoundDrawables()[0]);

        // The id and string holders, the video card layout and the store margin.
        assertEquals("id", res.getResourceTypeName(app.res.views.ViewIds.containerId));
        assertEquals("id", res.getResourceTypeName(resource.ids.ViewIds.firstViewId));
        assertEquals("id", res.getResourceTypeName(resource.ids.ViewIds.secondViewId));
        assertEquals("id", res.getResourceTypeName(resource.ids.ViewIds.thirdViewId));
        for (int id : new int[]{app.res.ids.ResourceIds.buttonId, app.res.ids.ResourceIds.labelId,
                app.res.ids.ResourceIds.messageId, app.res.ids.ResourceIds.titleId}) {
            assertEquals("string", res.getResourceTypeName(id));
            assertNotNull(res.getString(id));
        }
        assertEquals("layout", res.getResourceTypeName(2131558503));
        assertEquals("dimen", res.getResourceTypeName(2131165693));
        // The return value is dropped; the call passes only if the dimension resolves.
        res.getDimensionPixelSize(2131165693);
    }
}
