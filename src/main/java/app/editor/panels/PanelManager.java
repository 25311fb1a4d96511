/*
 * Holds one tool panel for the editor activity and forwards reset, refresh and index calls to it.
 * Blend-specific calls reach the panel only when it is a BlendPanel. The first getPanelView call
 * for a listed tool creates the panel, which is then kept, so later calls ignore the tool
 * argument. Every call still asks the kept panel for a view, passing the index set through
 * setPanelIndex.
 */
package app.editor.panels;

import android.content.Context;
import android.view.View;

import app.databinding.BlendEraserOptionBinding;

import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.view.customviews.UiControlTools;

public class PanelManager {

	private final PhotoEditorBaseActivity activity;

	private ToolPanel currentPanel;
	private int currentIndex = 0;

	/**
	 * The context must be a PhotoEditorBaseActivity, or the cast throws.
	 */
	public PanelManager(Context context) {
		this.activity = (PhotoEditorBaseActivity)context;
	}

	public View getCurrentPortraitView() {
		if (currentPanel instanceof AdjustmentPanel) {
			// Only an AdjustmentPanel supplies a view here; any other panel, or none, gives null.
			return ((AdjustmentPanel) currentPanel).createAdjustmentView();
		}
		return null;
	}


	public ToolPanel getCurrentPanel() {
		return currentPanel;
	}

	public BlendEraserOptionBinding getBlendDialog(UiControlTools.OnTouchModeListener listener) {
		if(currentPanel != null && currentPanel instanceof BlendPanel) {
			return ((BlendPanel)currentPanel).getBlendDialog(listener);
		}
		return null;
	}

	public View getPanelView(FilterCreater.TOOLS tool) {
		if(currentPanel == null) {
			switch(tool) {
				case P_BLUR:
					currentPanel = new BlurPanel();
					break;
				case P_SILLHOUETTE:
					currentPanel = new OpacityPanel();
					break;
				case P_REMOVE_BG:
					currentPanel = new RemoveBgPanel();
					break;
				case P_VIDEO_BG:
					currentPanel = new StickerPanel();
					break;
				case P_BLEND:
					currentPanel = new BlendPanel();
					break;
				case P_DOUBLE_EXP:
					currentPanel = new DoubleExposurePanel();
					break;
				// Unlisted tools get an empty placeholder view and leave currentPanel null, so a
				// later call can still create a panel.
				default:
					return new View(activity);
			}
		}
		return currentPanel.createView(activity, currentIndex);
	}

	public void closePanel() {
		// Expects a panel to exist; with none, this throws NullPointerException.
		currentPanel.onReset();
	}

	public void refreshPanel() {
		if(currentPanel != null) {
			currentPanel.refresh();
		}
	}

	public void setPanelIndex(int position) {
		currentIndex = position;
	}

	public void setBlendPanelVisible(boolean visible) {
		if(currentPanel instanceof BlendPanel) {
			((BlendPanel)currentPanel).setBlendPanelVisible(visible);
		}
	}

	public void showBlendCover(boolean show) {
		if(currentPanel != null && currentPanel instanceof  BlendPanel) {
			((BlendPanel)currentPanel).showBlendCover(show);
		}
	}
}
