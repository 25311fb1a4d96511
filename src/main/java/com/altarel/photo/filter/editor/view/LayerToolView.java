/*
 * Runs a layer tool on top of LayerEditView, switching between a shape tab, a sticker/blend tab
 * and mask editing. Two fields drive this: selectedMode picks the tab, and enabled is a
 * mask-editing flag that flips on each onSaveComplete, which onApply also calls. inflateLayout has
 * to run first because it assigns controlButtons, panelContainer, uiControlTools and
 * layerContainer, which the other methods use, and it moves selectedMode to 0. Once enabled has
 * flipped, either showControls slides the control tools in, or clearLayerUi slides them out. In
 * both cases refreshState and updateControls then bring the fragment's header, undo/redo icons,
 * seek bar and buttons in line with that state.
 */
package com.altarel.photo.filter.editor.view;

import com.altarel.photo.filter.editor.util.Utils;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import animation.ViewAnimations;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.LightxActivity;
import com.altarel.photo.filter.editor.enums.TouchMode;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.view.customviews.UiControlButtons;


public class LayerToolView extends LayerEditView
{
    /**
     * Tab selection: 0 is the shape panel and 1 the sticker panel; the constructor's 2 is the only
     * value for which isPanelOpen returns true.
     */
    private int selectedMode;
    /**
     * Flipped by every onSaveComplete and returned by hasChanges; mask mode also needs at least
     * one layer.
     */
    private boolean enabled;

    public LayerToolView(Context context, ToolFragment toolFragment)
    {
        super(context, toolFragment);
        selectedMode = 2;
        enabled = false;
    }

    private void showControls(int currentTab)
    {
        // The control panel slides in first, and then the fragment's header, undo/redo and seek
        // bar are synced to the now-active mask mode.
        ViewAnimations.slideIn(panelContainer);
        uiControlTools.setVisibility(View.VISIBLE);
        ((EditorFragment) fragment).setInvertMaskVisible(isMaskMode());
        refreshState();
        updateControls();
        ((EditorFragment) fragment).setLayerButtonVisible(false);
        ((EditorFragment) fragment).updateEditIcon(true);
    }

    private void updateControls()
    {
        ((EditorFragment) fragment).setInvertMaskVisible(isMaskMode());

        // Picks the seek bar's value source. In mask mode it uses brush radius for
        // MANUAL_ERASE_MODE or MANUAL_SELECT_MODE and edge strength for other modes, and on tab 1
        // outside mask mode it uses blend opacity. For example, tab 0 with MANUAL_SELECT_MODE
        // shows the brush radius, but the container appears only with a layer, mask mode and no
        // zoom.
        if (selectedMode == 1)
        {
            if (isMaskMode())
            {
                ((EditorFragment) fragment).getSeekBar().setProgress(getTouchMode() == TouchMode.MANUAL_ERASE_MODE || getTouchMode() == TouchMode.MANUAL_SELECT_MODE ? getBrushRadiusProgress() : getEdgeStrengthProgress());
                ((EditorFragment) fragment).setSeekbarContainerVisible(getLayerCount() > 0 && isMaskMode() && getTouchMode() != TouchMode.TOUCH_ZOOM);
            }
            else
            {
                ((EditorFragment) fragment).getSeekBar().setProgress(blendMenu.getOpacityProgress());
                ((EditorFragment) fragment).setSeekbarContainerVisible(getLayerCount() > 0);
            }
        }
        else
        {
            ((EditorFragment) fragment).getSeekBar().setProgress(getTouchMode() == TouchMode.MANUAL_ERASE_MODE || getTouchMode() == TouchMode.MANUAL_SELECT_MODE ? getBrushRadiusProgress() : getEdgeStrengthProgress());
            ((EditorFragment) fragment).setSeekbarContainerVisible(getLayerCount() > 0 && isMaskMode() && getTouchMode() != TouchMode.TOUCH_ZOOM);
        }

        ((EditorFragment) fragment).setLayerButtonVisible((getLayerCount() > 0));
        ((EditorFragment) fragment).setGenericButtonVisible(getLayerCount() > 0 && !isMaskMode());
    }

    @Override
    public void onApply()
    {
        super.onApply();
        // Applying counts as a save completion, so each apply flips mask editing.
        onSaveComplete();
    }

    @Override
    public void clearLayerUi()
    {
        // The container is hidden, and the state refreshed, only when the slide-out animation
        // ends, so the fragment updates see the final layout.
        ViewAnimations.slideOutWithListener(panelContainer, false, 0,
                new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        panelContainer.setVisibility(View.GONE);
                        ((EditorFragment) fragment).setInvertMaskVisible(isMaskMode());
                        refreshState();
                        updateControls();
                        ((EditorFragment) fragment).updateEditIcon(false);
                        ((EditorFragment) fragment).setLayerButtonVisible(getLayerCount() > 0);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {
                    }
                });

    }

    @Override
    public boolean isPanelOpen()
    {
        return selectedMode == 2;
    }

    @Override
    public boolean hideDefaultPanel()
    {
        return selectedMode == 1;
    }

    @Override
    public boolean isMaskMode()
    {
        // With zero layers this stays false even when enabled is true.
        return enabled && getLayerCount() > 0;
    }

    @Override
    public boolean isLayerToolActive() { return selectedMode == 0; }

    @Override
    public void onFirstLayerAdded()
    {
        // hideDefaultPanel is true only on tab 1, so the first layer keeps the sticker tab if it
        // is already open and otherwise lands on the shape tab.
        if (hideDefaultPanel())
        {
            showStickerPanel();
            selectedMode = 1;
            controlButtons.setSelectedIndex(1);
        }
        else
        {
            selectedMode = 0;
            controlButtons.setSelectedIndex(0);
            showShapePanel();
        }
    }

    @Override
    public void inflateLayout()
    {
        // The layout is inflated without a parent, so its layout params are set explicitly.
        contentView = inflater.inflate(R.layout.view_sticker_filter_menu, null);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView addLayoutTextView = (TextView) contentView.findViewById(R.id.addLayout);
        addLayoutTextView.setText(getAddLayoutText());
        FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, addLayoutTextView);

        contentView.findViewById(R.id.addLayout).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                editOrAddLayer(false);
            }
        });

        ((EditorFragment) fragment).setGenericButtonVisible(false);
        ((EditorFragment) fragment).setLayerButtonVisible(false);
        ((EditorFragment) fragment).setHeaderVisible(false);
        ((EditorFragment) fragment).setToolbarsEnabled(false);

        controlButtons = (UiControlButtons) contentView.findViewById(R.id.controlButtons);
        // The control tools container and tools come from the hosting activity rather than this
        // layout, so the cast requires that activity type.
        panelContainer = ((LightxActivity) activity).getControlToolsContainer();
        uiControlTools = ((LightxActivity) activity).getControlTools();
        layerContainer = (LinearLayout) contentView.findViewById(R.id.blendOptions);

        // collapse control tools
        panelContainer.setVisibility(View.GONE);
        uiControlTools.setModeOnly("layers");
        uiControlTools.selectTouchMode(getTouchMode());

        ((LinearLayout.LayoutParams) uiControlTools.getLayoutParams()).height = Utils.dpToPixelsApp(135);
        layerContainer.setBackgroundColor(activity.getResources().getColor(R.color.content_background));

        controlButtons.setOnCheckedChangeListener(new UiControlButtons.ButtonCheckListener()
        {
            @Override
            public void onButtonChecked(int id)
            {
                // Tab 0 shows the shape panel with the seek bar hidden. Tab 1 shows the sticker
                // panel and layer list, hides the control tools and shows the seek bar only when a
                // layer exists.
                switch(id)
                {
                    case 0:
                        ((EditorFragment) fragment).setLayerButtonVisible(true);
                        ((EditorFragment) fragment).setSeekbarContainerVisible(false);
                        showShapePanel();
                        break;

                    case 1:
                        showStickerPanel();
                        layerContainer.setVisibility(View.VISIBLE);
                        uiControlTools.setVisibility(View.GONE);
                        ((EditorFragment) fragment).setSeekbarContainerVisible(getLayerCount() > 0);
                        break;

                    default:
                        break;
                }

                // Assigned after the switch, so the show*Panel calls above still see the previous
                // tab; zoom is reset whenever mask mode is off.
                selectedMode = id;
                resetZoom(!isMaskMode());
                updateToolButtons();
                invalidate();
            }
        });

        // The tool always opens on tab 0, replacing the constructor's value.
        selectedMode = 0;
        controlButtons.setSelectedIndex(0);
        uiControlTools.setExpanded(true);
        uiControlTools.rebuild();
        uiControlTools.setListener(this);
        uiControlTools.selectTouchMode(getTouchMode());
        updateControls();
    }

    @Override
    public void onTouchHint()
    {
        super.onTouchHint();
        // A touch hint hides the seek bar during mask editing.
        if (enabled) ((EditorFragment) fragment).setSeekbarContainerVisible(false);
    }

    @Override
    public void onSaveComplete()
    {
        super.onSaveComplete();
        // Toggle enabled
        enabled = !enabled;

        ((EditorFragment) fragment).hideOptionsBar();

        // Blend menu progress stays suppressed for as long as mask editing is on.
        if (blendMenu != null) blendMenu.setSuppressProgress(enabled);

        // If enabled turns true while there are no layers, this takes the clearLayerUi path,
        // because mask mode also needs a layer.
        if (isMaskMode())
        {
            refreshState();
            ViewAnimations.hideLeftPanel(fragment);

            showControls(0);
            ((EditorFragment) fragment).updateInvertMaskIcon(maskVisible, true);
            ((EditorFragment) fragment).getSeekBar().setProgress(getTouchMode() == TouchMode.MANUAL_ERASE_MODE || getTouchMode() == TouchMode.MANUAL_SELECT_MODE ? getBrushRadiusProgress() : getEdgeStrengthProgress());
        }
        else
        {
            clearLayerUi();
        }

        ((EditorFragment) fragment).refreshUi();
    }

    @Override
    public boolean hasChanges()
    {
        return enabled;
    }

    @Override
    public String getScreenName()
    {
        return activity.getResources().getString(R.string.ga_stickers);
    }

    public void refreshState()
    {
        ((EditorFragment) fragment).setHeaderVisible(enabled);
        ((EditorFragment) fragment).setToolbarsEnabled(enabled);

        if (enabled)
        {
            setHeaderEnabled(maskFilter.canUndo());
            setSelectionEnabled(maskFilter.canRedo());
        }

        invalidate();
    }

    public void setSelectionEnabled(final boolean selectionEnabled)
    {
        // Posting to mainHandler makes the fragment update run on that handler's looper thread,
        // whichever thread calls this method.
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                ((EditorFragment) fragment).setRedoState(selectionEnabled);
            }
        });
    }

    public void setHeaderEnabled(final boolean headerEnabled)
    {
        // Same posting pattern as setSelectionEnabled, but for the undo icon.
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                ((EditorFragment) fragment).updateUndoIcon(headerEnabled);
            }
        });
    }
}
