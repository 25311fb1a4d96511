/*
 * Creates the settings panel for the tool picked in the drawer and keeps the last one created so
 * it can be refreshed later. createToolView maps a drawer item id to a new FilterPanel, builds its
 * view with the stored tool index and returns it; unknown ids give an empty View.
 * updateCurrentTool asks the current panel to reload its values.
 */
package com.altarel.photo.filter.editor.protools.view;

import android.content.Context;
import android.view.View;

import app.lantania.export.EditorController;
import app.editor.LayerItem;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;

public class ProToolsPanel {

    private int toolIndex = 0;
    private final PhotoEditorBaseActivity activity;
    private FilterPanel currentTool;

    /**
     * The context must be a PhotoEditorBaseActivity, or the cast throws.
     */
    public ProToolsPanel(Context activity) {
        this.activity = (PhotoEditorBaseActivity) activity;
    }

    public FilterPanel getCurrentTool() {
        return currentTool;
    }

    public View createToolView(LayerItem layerItem, int resource) {

        // For a layer with nothing applied, clears its mask and the selected option before any
        // panel is built.
        if (layerItem.isNone()) {
            layerItem.getMaskParams().setMask(null);
            EditorController.getInstance().getSelectedOptionField().set(null);
        }
        // Each call creates a new panel and replaces the previous reference.
        switch (resource) {
            case R.id.drawer_tools_color:
                currentTool = new WarmthTintPanel();
                break;
            case R.id.drawer_tools_hsl:
                currentTool = new HslToolView();
                break;
            case R.id.drawer_tools_light:
                currentTool = new AdjustmentsFragment();
                break;
            case R.id.drawer_tools_focus:
                currentTool = new IntensityToolView();
                break;
            case R.id.drawer_tools_colorify:
                currentTool = new ColorifyPanel();
                break;

            //protools
            case R.id.drawer_protools_balance:
                currentTool = new ColorBalancePanel();
                break;
            case R.id.drawer_protools_level:
                currentTool = new LevelsFragment();
                break;
            case R.id.drawer_protools_curve:
                currentTool = new CurveFragment();
                break;
            case R.id.drawer_selective_duo:
                currentTool = new DuotoneToolPanel();
                break;
            case R.id.drawer_selective_vignette:
                currentTool = new SelectiveVignettePanel();
                break;
            default:
                // An unknown id returns a blank view and leaves currentTool unchanged, so
                // updateCurrentTool still refreshes the earlier panel.
                return new View(activity);

        }
        // Uses the index from setToolIndex, or 0 if it was never set.
        return currentTool.createView(activity, toolIndex);
    }

    public void updateCurrentTool() {
        // Does nothing until a panel has been created.
        if (currentTool != null)
            currentTool.refresh();
    }

    public void setToolIndex(int toolIndex) {
        this.toolIndex = toolIndex;
    }
}
