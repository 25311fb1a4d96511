/*
 * Builds a three-button transform panel for a layer with horizontal flip, vertical flip and a
 * distort toggle. createTransformView stores the layer, takes each button's label and icon from
 * the distort menu items by position 0, 1 and 2, and sends every click to onClick. The two flips
 * go straight to BlendLayerManager. Distort only changes a local flag, restyles its button and
 * asks the parent panel to toggle background zoom.
 */
package app.filter.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.view.BaseToolView2;

import app.databinding.TransformBlendBinding;
import app.editor.options2.FilterOption;

import com.altarel.photo.filter.editor.blend.BlendLayerManager;
import com.altarel.photo.filter.editor.blend.BlendMenuItems;
import com.altarel.photo.filter.editor.fragments.ToolFragment;

import app.layer.Layer;

import java.util.List;

public class TransformPanel extends BaseToolView2 {
    private TransformBlendBinding binding;
    /**
     * Starts off and flips on each distort tap; it is never reset when the view is rebuilt.
     */
    private boolean distortSelected = false;
    private BaseToolView2 parentPanel;
    private Layer editor;
    private List<FilterOption> items;
    private Context context;

    public TransformPanel(Context act, ToolFragment fragment, BaseToolView2 parent) {
        super(act, fragment);
        this.context = act;
        parentPanel = parent;
        // Loaded once here; createTransformView reads indexes 0 to 2, so the list needs at least
        // three entries.
        items = BlendMenuItems.getDistortMenuItems();
    }

    private void toggleDistort() {
        distortSelected = !distortSelected;
    }

    @Override
    public View getPopulatedView() {
        return null;
    }

    public View createTransformView(Layer host) {
        this.editor = host;
        binding = TransformBlendBinding.inflate(LayoutInflater.from(context));
        binding.imgHFlip.setText(items.get(0).getName());
        binding.imgHFlip.setImageResource(items.get(0).getValue());

        binding.imgVFlip.setText(items.get(1).getName());
        binding.imgVFlip.setImageResource(items.get(1).getValue());

        binding.imgDistort.setText(items.get(2).getName());
        binding.imgDistort.setImageResource(items.get(2).getValue());

        // The panel is the click listener for all three buttons, and onClick tells them apart by
        // view id.
        binding.imgHFlip.setOnClickListener(this);
        binding.imgVFlip.setOnClickListener(this);
        binding.imgDistort.setOnClickListener(this);
        return binding.getRoot();
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other id fall through and do nothing.
        switch (v.getId()) {
            case R.id.img_h_flip:
                BlendLayerManager.getInstance().flipLayerHorizontal(editor);
                break;
            case R.id.img_v_flip:
                BlendLayerManager.getInstance().flipLayerVertical(editor);
                break;
            case R.id.img_distort:
                toggleDistort();
                binding.imgDistort.setSelected(distortSelected);
                // The font flag is the inverse of the selection: the first tap selects the button
                // and passes false, and the second tap deselects it and passes true.
                binding.imgDistort.setFontFamily(!distortSelected);
                // Called on every distort tap in either direction, so the parent's zoom flips each
                // time distortSelected does.
                parentPanel.toggleBgZoom();
                break;
        }
    }

}
