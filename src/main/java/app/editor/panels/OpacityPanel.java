/*
 * Shows an opacity slider and a color swatch palette for a base image cast to Silhoutte. Touch
 * start and stop on the slider bracket the edit with beginOption and finishOption for OPACITY, and
 * each progress change sends the value and updates the label. Palette picks are forwarded to the
 * view model as color text or color. refresh reads opacity and color back from the base.
 * createView must run first, because it creates both the binding and the palette that refresh
 * uses.
 */
package app.editor.panels;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import app.databinding.PortraitSilhouetteBinding;
import app.design.ColorUtils;
import app.filters.EditorViewModel;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.LightxActivity;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.portrait.models.Silhoutte;
import com.altarel.photo.filter.editor.template.models.NamedKey;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.view.ColorSwatchPanel;

public class OpacityPanel extends ToolPanel {
    /**
     * Set in createView; both setupColorPalette and onReset cast it to LightxActivity, so the
     * panel needs that activity type.
     */
    protected PhotoEditorBaseActivity activity;
    private PortraitSilhouetteBinding binding;
    private ColorSwatchPanel colorPalette;

    /**
     * Needs binding and colorPalette to exist already. The palette gets the activity's frame
     * container, which is the same container onReset clears.
     */
    private void setupColorPalette(PhotoEditorBaseActivity activity) {
        colorPalette.setHasExtraItems(false);
        colorPalette.setInitialColor(activity.getResources().getColor(R.color.white));
        colorPalette.setContainer(((LightxActivity) activity).getFrameLayoutContainer());
        binding.colorLayout.addView(colorPalette.createDefaultView(new ColorSwatchPanel.ColorSelectionListener() {
            @Override
            public void onColorSet(NamedKey namedKey) {
                // onColorSet and onOptionSelected both pass namedKey.value, but to different
                // setters (setColorText versus setColor).
                EditorViewModel.getInstance().setColorText(namedKey.value);
            }

            @Override
            public void onOptionSelected(NamedKey namedKey) {
                    EditorViewModel.getInstance().setColor(namedKey.value);
            }
        }, activity.getResources().getColor(R.color.white)));
    }

    @Override
    public View createView(PhotoEditorBaseActivity activity2, int i) {
        this.activity = activity2;
        binding = PortraitSilhouetteBinding.inflate(LayoutInflater.from(this.activity));
        binding.layoutIntensity.tvTitle.setText(activity2.getResources().getString(R.string.string_opacity));
        colorPalette = new ColorSwatchPanel(activity2);
        // onProgressChanged ignores fromUser, so when refresh changes the progress it also sends
        // setOptionValue for OPACITY.
        binding.layoutIntensity.singleSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                EditorViewModel.getInstance().setOptionValue(FilterCreater.OptionType.OPACITY,progress);
                ((TextView) ((View ) seekBar.getParent()).findViewById(R.id.tvProgress)).setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                EditorViewModel.getInstance().beginOption(FilterCreater.OptionType.OPACITY);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                EditorViewModel.getInstance().finishOption(FilterCreater.OptionType.OPACITY);
            }
        });
        binding.layoutIntensity.colorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The palette must be set up before refresh, because refresh calls setInitialColor and
        // refreshSelection on it.
        setupColorPalette(activity2);
        refresh();
        return binding.getRoot();
    }


    /**
     * Empties and hides the activity's frame container, removing whatever the palette placed
     * there.
     */
    @Override
    public void onReset() {
        ((LightxActivity) this.activity).getFrameLayoutContainer().removeAllViews();
        ((LightxActivity) this.activity).getFrameLayoutContainer().setVisibility(View.GONE);

    }

    @Override
    public void refresh() {
        // Throws ClassCastException if the base is not a Silhoutte.
        Silhoutte  overlay = (Silhoutte) EditorViewModel.getInstance().getBase();
        int intensity = overlay.getOpacity();
        binding.layoutIntensity.singleSlider.setProgress(intensity);
        binding.layoutIntensity.tvProgress.setText(String.valueOf(intensity));
        // The stored color string is parsed to an int. refreshSelection and notifyDataSetChanged
        // then redraw the swatch list so its highlight follows the stored color.
        int parseColorString = ColorUtils.parseColorString(overlay.getColor());
        colorPalette.setInitialColor(parseColorString);
        colorPalette.refreshSelection();
        colorPalette.getAdapter().notifyDataSetChanged();
    }
}
