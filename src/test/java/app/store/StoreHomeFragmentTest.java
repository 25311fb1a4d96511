package app.store;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.LightxFragmentActivity;
import com.altarel.photo.filter.editor.fragments.ProductStoreFragment;
import com.altarel.photo.filter.editor.launcher.HostDevice;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StoreHomeFragmentTest {

    /** TabLayout calls the store's onTabSelected: the "mine" tab shows the user's packs. */
    @Test
    public void selectingTheMineTabShowsTheProductStore() {
        HostDevice.install();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LightxFragmentActivity.class)
                .putExtra("bundle_key_deeplink", R.id.Store);
        LightxFragmentActivity activity = Robolectric.buildActivity(LightxFragmentActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);

        tabs.getTabAt(1).getCustomView().performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentLayout) instanceof ProductStoreFragment);
    }
}
