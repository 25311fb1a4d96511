/*
 * Runs a layer tool that switches between a layer panel and an eraser mask mode. The single flag
 * eraserEnabled drives isMaskMode and hasChanges. onSaveComplete, which onApply also calls, flips
 * that flag, then either activates the eraser UI or slides the panel out through clearLayerUi.
 * inflateLayout builds the menu, wires the add-layer button, and takes the shared control tools
 * from the activity. updateMenuState recomputes the edit, layer and export buttons from the layer
 * count, the mode and the touch mode after each change. Button updates from the post methods are
 * deferred to mainHandler.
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
import com.altarel.photo.filter.editor.enums.LayerType;
import com.altarel.photo.filter.editor.enums.TouchMode;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.view.customviews.UiControlButtons;

public class LayerView extends LayerEditView {

    /**
     * 1 makes isPanelOpen true and 0 makes hideDefaultPanel true. This class only ever assigns 1.
     */
    private int editMode = 1;
    /**
     * Mask-mode flag that onSaveComplete toggles. It is also reported as hasChanges.
     */
    private boolean eraserEnabled = false;
    
    public LayerView(Context activity, ToolFragment fragment) {
        super(activity, fragment);
    }

    private void activateEraser (int index)
    {
        setEraserMode( isMaskMode());
        ViewAnimations.slideIn(panelContainer);
        uiControlTools.setVisibility(View.VISIBLE);
        ((EditorFragment)fragment).updateEraserIcon(isMaskMode(), true);
        setEraserMode( isMaskMode());
        updateMenuState();
        ((EditorFragment)fragment).setApplyEnabled( false );
        ((EditorFragment)fragment).setBusy(true);
    }
    
    /**
     * Example: with two layers in mask mode and touch mode TOUCH_ZOOM, the layer button shows but
     * the export button stays hidden.
     */
    private void updateMenuState() {
        ((EditorFragment)fragment).updateEditIcon( isMaskMode() );
        ((EditorFragment)fragment).setLayerButtonVisible( getLayerCount() > 0 );
        ((EditorFragment)fragment).setExportButtonVisible( getLayerCount() > 0 && isMaskMode()
                && getTouchMode() != TouchMode.TOUCH_ZOOM);
    }

    @Override
    public void onApply() {
        super.onApply();
        onSaveComplete();
    }

    @Override
    public void clearLayerUi() {
        // The state updates wait for onAnimationEnd, so they happen only after the panel has slid
        // out.
        ViewAnimations.slideOutWithListener( panelContainer, false, 0, new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {}
            
            @Override
            public void onAnimationRepeat(Animation animation) {}
            
            @Override
            public void onAnimationEnd(Animation animation) {
                panelContainer.setVisibility(View.GONE);
                ((EditorFragment)fragment).setEraserButtonVisible(isMaskMode());
                setEraserMode(isMaskMode());
                updateMenuState();
                ((EditorFragment)fragment).setBusy( false );
                if ( getLayerCount() > 0 ) {
                    // Restores the blend menu selection from the current layer alpha, cast to int.
                    blendMenu.selectBlendMode((int) blendMenu.getLayerAlpha());
                }
                ((EditorFragment)fragment).setExportButtonVisible( getLayerCount() > 0);
                // Apply is enabled only while at least one layer exists.
                if(getLayerCount() == 0) {
                    ((EditorFragment)fragment).setApplyEnabled(false);
                } else {
                    ((EditorFragment)fragment).setApplyEnabled(true);
                }

            }
        });
    }

    @Override
    public boolean isPanelOpen() {
        return (editMode == 1);
    }
    
    @Override
    public boolean hideDefaultPanel() {
        return (editMode == 0);
    }
    
    @Override
    public boolean isMaskMode() {
        return (eraserEnabled);
    }

    @Override
    public boolean isLayerToolActive() {
        return false;
    }
    
    @Override
    public void onFirstLayerAdded()
    {
        showStickerPanel();
        updateMenuState();
    }

    @Override
    public void inflateLayout()
    {
        contentView = inflater.inflate( R.layout.view_layer_filter_menu, null);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView addLayout = (TextView)contentView.findViewById( R.id.addLayout );
        addLayout.setText(getAddLayoutText());
        FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, addLayout);
        contentView.findViewById( R.id.addLayout ).setOnClickListener( new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                editOrAddLayer(false);
            }
        });

        ((EditorFragment)fragment).setMultiLayerVisible(false);
        ((EditorFragment)fragment).setFragmentLocked(false);
        ((EditorFragment)fragment).setEraserButtonVisible(false);
        controlButtons = (UiControlButtons) contentView.findViewById(R.id.controlButtons);
        contentView.findViewById(R.id.controlTools).setVisibility(View.GONE);
        layerContainer = (LinearLayout) contentView.findViewById(R.id.blendOptions);
        // The panel container and control tools belong to the activity and are shared, so the
        // activity must be a LightxActivity.
        panelContainer = ((LightxActivity)activity).getControlToolsContainer();
        uiControlTools = ((LightxActivity)activity).getControlTools();
        layerContainer.setBackgroundColor( activity.getResources().getColor( R.color.content_background ) );
        ((LinearLayout.LayoutParams) uiControlTools.getLayoutParams()).height = Utils.dpToPixelsApp(95);
        // The tool opens with the panel active and control tab 1 selected.
        editMode = 1;
        controlButtons.setSelectedIndex(1);
        uiControlTools.setModeOnly("layers");
        uiControlTools.setExpanded(true);
        uiControlTools.rebuild();
        uiControlTools.setListener(this);
        uiControlTools.selectTouchMode(getTouchMode());
        layerContainer.setVisibility( View.VISIBLE );
        // The control tools stay hidden until eraser mode slides them in.
        uiControlTools.setVisibility( View.GONE);
        showStickerPanel();
        updateMenuState();
        updateToolButtons();
        ((EditorFragment)fragment).setApplyEnabled(false);
    }

    @Override
    public void onTouchHint() {
        super.onTouchHint();
        if(eraserEnabled)
            ((EditorFragment)fragment).setExportButtonVisible(false);
    }

    @Override
    public String getScreenName() {
        if ( layerType == com.altarel.photo.filter.editor.enums.LayerType.SHAPE )
            return activity.getResources().getString(R.string.ga_doodle_shape);
        return activity.getResources().getString(R.string.ga_design);
    }

    public void postCompareEnabled(final boolean enabled) {
        // Posted to mainHandler so the fragment's compare controls change on the handler's thread.
        mainHandler.post( new Runnable() {
            public void run() {
                ((EditorFragment)fragment).setCompareControlsVisible( enabled );
            }} );
    }

    public void postEraserVisible( final boolean visible ) {
        mainHandler.post( new Runnable() {
            public void run() {
                ((EditorFragment)fragment).setEraserButtonVisible( visible );
            }
        });
    }

    @Override
    public void onSaveComplete() {
        super.onSaveComplete();
        eraserEnabled = !eraserEnabled;
        if ( blendMenu != null ) {
            blendMenu.setSuppressProgress( eraserEnabled );
        }
        ((EditorFragment)fragment).refreshToolbars();
        if ( isMaskMode() ) {
            // turning on
            ViewAnimations.hideLeftPanel(fragment);
            activateEraser(0);
            ((EditorFragment)fragment).updateInvertMaskIcon(maskVisible, true );
            ((EditorFragment)fragment).getSeekBar().setProgress(
                    (getTouchMode()== TouchMode.MANUAL_ERASE_MODE || getTouchMode() == TouchMode.MANUAL_SELECT_MODE)
                            ? getBrushRadiusProgress(): getEdgeStrengthProgress());
        } else {
            // turning off
            clearLayerUi();
        }
        ((EditorFragment)fragment).refreshToolbars();
    }
    
    @Override
    public boolean hasChanges() {
        return( eraserEnabled );
    }
    
    public void setEraserMode ( final boolean enabled )
    {
        ((EditorFragment)fragment).setFragmentLocked(enabled);
        ((EditorFragment)fragment).setEraserButtonVisible(enabled);
        if ( enabled ) {
            postEraserVisible(maskFilter.canUndo());
            postCompareEnabled(maskFilter.canRedo());
        }
        invalidate();
    }
}
