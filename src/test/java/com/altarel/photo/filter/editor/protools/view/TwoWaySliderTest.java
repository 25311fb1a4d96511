/*
 * Checks how TwoWaySlider maps a signed value onto a SeekBar of 0 to 200 centred at 100.
 * setProgress takes the signed value and stores it shifted up by 100, and both listeners hear the
 * signed value again. The SliderCallback hears only user moves, tagged TWOWAY along with the
 * position given to setPosition, while the SeekBar listener hears every change.
 */
package com.altarel.photo.filter.editor.protools.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.KeyEvent;
import android.widget.SeekBar;

import app.callback.SliderCallback;

import com.altarel.photo.filter.editor.feed.Enums;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TwoWaySliderTest {

    @Test
    public void valuesMapAroundTheCentreBothWays() {
        TwoWaySlider slider = new TwoWaySlider(RuntimeEnvironment.getApplication());
        List<String> calls = new ArrayList<>();
        int[] seen = new int[1];
        slider.setOnProgressUpdateListener(new SliderCallback() {
            @Override
            public void onSliderDragged(Enums.SliderType type, int position, int value) {
                calls.add(type + " " + position + " " + value);
            }

            @Override
            public void onSliderValueChanged(Enums.SliderType type, int position) {
            }

            @Override
            public void onSliderReleased(Enums.SliderType type, int position) {
            }
        });
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seen[0] = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The position 7 comes back as the second field of each drag report.
        slider.setPosition(7);

        assertEquals(200, slider.getMax());
        assertEquals(100, slider.getProgress());
        slider.setProgress(-30);
        // -30 is stored as 100 - 30 = 70, while the SeekBar listener is told -30.
        assertEquals(70, slider.getProgress());
        assertEquals(-30, seen[0]);
        // A programmatic change is not a drag.
        assertEquals(0, calls.size());

        // A key step is a user move on the bar.
        slider.setKeyProgressIncrement(10);
        // With an increment of 10, one right key moves the stored 70 to 80, which both listeners
        // receive as 80 - 100 = -20.
        slider.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(80, slider.getProgress());
        assertEquals("[TWOWAY 7 -20]", calls.toString());
        assertEquals(-20, seen[0]);
    }
}
