/*
 * Builds the option panels for editor tools. Every button and slider is wired to the click and
 * seek-bar listeners given at construction, so those listeners tell controls apart by view id.
 * createViewWithValue picks a panel by OptionType: nudge arrows, a rotate panel whose slider
 * starts at a given value, or an empty View for every other type. createLayerView builds the flip
 * panel from a layer's current flip state. The context is cast, so it must be a
 * PhotoEditorBaseActivity.
 */
package ralnonix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import app.databinding.NudgeLayoutBinding;
import app.databinding.TemplateFlipBinding;
import app.databinding.TemplateSliderRotateBinding;
import app.filter.layers.LayerBase;

import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.util.FilterCreater.OptionType;

public class OptionViewFactory {

    private final PhotoEditorBaseActivity activity;

    private View.OnClickListener clickListener;
    private SeekBar.OnSeekBarChangeListener seekListener;

    public OptionViewFactory(Context context,
                             View.OnClickListener clickListener,
                             SeekBar.OnSeekBarChangeListener seekListener) {
        this.activity = (PhotoEditorBaseActivity) context;
        this.clickListener = clickListener;
        this.seekListener = seekListener;
    }

    /**
     * All four nudge arrows share one click listener.
     */
    private View createNudgeView() {
        NudgeLayoutBinding binding = NudgeLayoutBinding.inflate(LayoutInflater.from(activity));
        binding.imgNudgeBottom.setOnClickListener(clickListener);
        binding.imgNudgeTop.setOnClickListener(clickListener);
        binding.imgNudgeLeft.setOnClickListener(clickListener);
        binding.imgNudgeRight.setOnClickListener(clickListener);
        return binding.getRoot();
    }

    /**
     * The value seeds both the slider progress and its label. The seek listener is attached before
     * setProgress, so it may receive a progress callback for this initial value.
     */
    private View createRotateView(int value) {
        TemplateSliderRotateBinding binding = TemplateSliderRotateBinding.inflate(LayoutInflater.from(activity));

        binding.imgRotateClock.setOnClickListener(clickListener);
        binding.imgRotateCounterClock.setOnClickListener(clickListener);

        binding.twoWaySlider.setOnSeekBarChangeListener(seekListener);
        binding.twoWaySlider.setProgress(value);
        binding.tvProgress.setText(String.valueOf(value));
        return binding.getRoot();
    }

    public View createLayerView(LayerBase layer) {
        TemplateFlipBinding binding = TemplateFlipBinding.inflate(LayoutInflater.from(activity));

        binding.imgHFlip.setOnClickListener(clickListener);
        binding.imgVFlip.setOnClickListener(clickListener);
        // The selected state mirrors the layer's flip flags, so each button shows whether that
        // flip is active.
        binding.imgHFlip.setSelected(layer.isFlippedHorizontal());
        binding.imgVFlip.setSelected(layer.isFlippedVertical());
        return binding.getRoot();
    }

    public View createView(OptionType type) {
        // Uses 0 as the value, so a rotate panel built this way starts at 0.
        return createViewWithValue(type, 0);
    }

    public View createViewWithValue(OptionType type, int value) {

        switch (type) {
            case NUDGE:
                return createNudgeView();

            case ROTATE:
                return createRotateView(value);
            default:
                // Types without a panel get an empty placeholder view instead of null.
                return new View(activity);
        }
    }
}
