/*
 * Builds the curve-adjustment panel. createView inflates the option layout, embeds a CurveView
 * sized from the screen width and the given panel height, loads the editor's current curve model
 * into it and wires five buttons to onClick. Channel buttons switch which spline the view edits,
 * and refresh reapplies that choice after reloading the model. Touch callbacks from the view are
 * forwarded to the shared EditorController in the order touched, changed while dragging, released.
 * createView must run first, since binding and curveView are only set there.
 */
package com.altarel.photo.filter.editor.protools.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import app.lantania.export.EditorController;
import app.databinding.CurveOptionsBinding;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.protools.models.Curve;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.Utils;

public class CurveFragment extends FilterPanel implements View.OnClickListener, CurveView.CurveListener {

    private CurveView curveView;
    /**
     * Id of the highlighted channel button; it starts on the composite RGB button and survives
     * refresh calls.
     */
    private int selectedId = R.id.imgRGB;

    private CurveOptionsBinding binding;

    /**
     * The controller hears of the reset first. The view then rebuilds its default points and
     * pushes them through onCurveChanged. Finally the controller option is reset and RGB is
     * reselected.
     */
    private void resetCurve() {
        EditorController.getInstance().applyOptionPair(FilterCreater.OptionType.CURVE, FilterCreater.OptionType.RESET);
        curveView.reset();
        EditorController.getInstance().resetOption(FilterCreater.OptionType.CURVE);
        selectedId = R.id.imgRGB;
        onChannelSelected(selectedId);
    }

    private void onChannelSelected(int id) {
        switch (id) {
            case R.id.imgRGB:
                curveView.selectChannel(FilterCreater.FilterType.CURVE_RGB);
                break;
            case R.id.imgR:
                curveView.selectChannel(FilterCreater.FilterType.CURVE_R);
                break;
            case R.id.imgB:
                curveView.selectChannel(FilterCreater.FilterType.CURVE_B);
                break;
            case R.id.imgG:
                curveView.selectChannel(FilterCreater.FilterType.CURVE_G);
                break;
            // resetCurve already reselects RGB through a nested call, so id takes that stored
            // value instead of the reset button's id and the reset button never stays marked.
            case R.id.imgReset:
                resetCurve();
                id = selectedId;
                break;
        }
        selectedId = id;
        updateButtonStates();
    }

    /**
     * Marks only the button whose id matches selectedId; the reset button has no selected state.
     */
    private void updateButtonStates() {
        binding.imageRgb.setSelected(selectedId == R.id.imgRGB);
        binding.imageR.setSelected(selectedId == R.id.imgR);
        binding.imageG.setSelected(selectedId == R.id.imgG);
        binding.imageB.setSelected(selectedId == R.id.imgB);
    }

    @Override
    public void onCurveReleased(Curve curve) {
        EditorController.getInstance().notifyOptionChanged(FilterCreater.OptionType.CURVE);
    }

    @Override
    public void onCurveTouched(Curve curve) {
        EditorController.getInstance().beginOption(FilterCreater.OptionType.CURVE);
    }

    @Override
    public void onCurveChanged(Curve curve) {
        EditorController.getInstance().setCurve(curve);
    }

    @Override
    public View createView(PhotoEditorBaseActivity activity, int height) {
        binding = CurveOptionsBinding.inflate(LayoutInflater.from(activity));
        curveView = new CurveView(activity, this);
        // Leaves 32dp of horizontal margin and 68dp of the given panel height outside the drawing
        // area; this must precede setCurve because hit tolerance is derived from the size.
        curveView.setAvailableSize(
                Utils.getScreenWidth(activity) - Utils.dpToPixelsApp(32),
                height - Utils.dpToPixelsApp(68));
        curveView.setCurve (getImageEditor().getCurve().getModel());
        curveView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        curveView.setDrawingEnabled(true);
        binding.curveLayout.addView(curveView);

        binding.imageB.setOnClickListener(this::onClick);
        binding.imageR.setOnClickListener(this::onClick);
        binding.imageG.setOnClickListener(this::onClick);
        binding.imageRgb.setOnClickListener(this::onClick);
        binding.imageReset.setOnClickListener(this::onClick);

        updateButtonStates();
        return binding.getRoot();
    }

    @Override
    public void refresh() {
        // Does nothing before createView; otherwise it reloads the model and reapplies the stored
        // channel so the same spline stays active.
        if (curveView != null) {
            curveView.setCurve(getImageEditor().getCurve().getModel());
            onChannelSelected(selectedId);
        }
    }


    @Override
    public void onClick(View view) {
        onChannelSelected(view.getId());
    }
}
