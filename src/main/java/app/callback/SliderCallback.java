/*
 * Slider events keyed by Enums.SliderType. A drag carries both the raw progress and the mapped
 * value, a value change carries only progress, and a release carries only the mapped value.
 */
package app.callback;

import com.altarel.photo.filter.editor.feed.Enums;

public interface SliderCallback {
    void onSliderDragged(Enums.SliderType sliderType, int progress, int mapped);

    void onSliderValueChanged(Enums.SliderType sliderType, int progress);

    void onSliderReleased(Enums.SliderType sliderType, int mapped);
}
