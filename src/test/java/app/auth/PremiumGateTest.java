package app.auth;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.launcher.HostDevice;
import com.altarel.photo.filter.editor.view.customviews.UiControlTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertEquals;

/** PremiumGate as the tool bar reads it: an app with no purchase marks the magic tools as pro. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PremiumGateTest {

    @Before
    public void startDevice() {
        HostDevice.install();
    }

    @Test
    public void unpaidToolBarMarksTheMagicToolsPro() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        UiControlTools tools = new UiControlTools(activity, Robolectric.buildAttributeSet().build());
        tools.setMode("effect");

        // Buttons carry their index as id: brush, erase, magic brush, magic erase.
        assertEquals(View.GONE, tools.findViewById(0).findViewById(R.id.textPro).getVisibility());
        assertEquals(View.GONE, tools.findViewById(1).findViewById(R.id.textPro).getVisibility());
        assertEquals(View.VISIBLE, tools.findViewById(2).findViewById(R.id.textPro).getVisibility());
        assertEquals(View.VISIBLE, tools.findViewById(3).findViewById(R.id.textPro).getVisibility());
    }
}
