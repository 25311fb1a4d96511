/*
 * Overlays the GPU-rendered image with an editable mask shape and keeps the layer list in step
 * with the EditorController singleton. Three property callbacks drive it: the render counter
 * redraws this view and the GPUImageView, the layer counter rebuilds the layer list, and the
 * selected option swaps the shape overlay for the selected MaskFilter2. setGPUImageView and
 * setLayerLayout must be called before those fields change, because the callbacks use both without
 * null checks. Callbacks are registered in the constructor and on attach, and removed on detach.
 */
package com.altarel.photo.filter.editor.protools.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.databinding.Observable;

import app.lantania.export.EditorController;
import app.lantania.export.ResultListener;
import app.editor.tools.MaskFilter2;
import app.filter.adjust.LayerChainFilter;

import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.view.BaseToolView2;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class FilterEditorView extends BaseToolView2 implements ResultListener {

    private GPUImageView gpuImageView;
    private MaskView shapeView;
    private LinearLayout layerLayout;
    private EditorController editorController;
    /**
     * Tool id passed to selectOption in onResult; it is -1 until setSelectedTool is called.
     */
    private int selectedTool = -1;

    private LayerListController layerView;

    private Observable.OnPropertyChangedCallback renderCallback;
    private Observable.OnPropertyChangedCallback layerCallback;
    private Observable.OnPropertyChangedCallback optionCallback;

    public FilterEditorView(Context context, ToolFragment toolFragment) {
        super(context, toolFragment);
        bindObservers();
    }


    private ViewGroup getLayerLayout() {
        return layerLayout;
    }

    private void bindObservers() {
        editorController = EditorController.getInstance();
        renderCallback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                invalidate();
                gpuImageView.requestRender();
            }
        };
        layerCallback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                refreshLayers();
            }
        };
        optionCallback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                // The selected option is cast to MaskFilter2; a null value only removes the
                // current shape.
                MaskFilter2 maskFilter = (MaskFilter2) editorController.getSelectedOptionField().get();
                showShapeFor(maskFilter);
            }
        };
        addObservers();
    }

    private void addObservers() {
        editorController.getRenderCounterField().addOnPropertyChangedCallback(renderCallback);
        editorController.getLayerCounterField().addOnPropertyChangedCallback(layerCallback);
        editorController.getSelectedOptionField().addOnPropertyChangedCallback(optionCallback);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        addObservers();
    }

    @Override
    protected void onDetachedFromWindow() {
        editorController.getRenderCounterField().removeOnPropertyChangedCallback(renderCallback);
        editorController.getLayerCounterField().removeOnPropertyChangedCallback(layerCallback);
        editorController.getSelectedOptionField().removeOnPropertyChangedCallback(optionCallback);
        super.onDetachedFromWindow();
    }

    /**
     * Builds a new LayerListController and view on every call instead of updating the old one, and
     * replaces the container's content with it.
     */
    private void refreshLayers() {
        layerView = new LayerListController(activity);
        getLayerLayout().removeAllViews();
        getLayerLayout().addView(layerView.createView());
    }


    private void removeShapeView() {
        if (shapeView != null) {
            this.removeView(shapeView);
            shapeView = null;
        }
    }

    @Override
    public void onReset2() {
        super.onReset2();
        if (EditorController.getInstance().isVisible()) {
            EditorController.getInstance().toggleVisibility();
        }
    }

    /**
     * The renderer comes from the controller, so applyFilter and onToolOpened both put the
     * controller's shared filter chain on the GPU view.
     */
    public LayerChainFilter getFilter() {
        return editorController.getRenderer();
    }

    @Override
    public void onToolOpened() {
        gpuImageView.setFilter(getFilter());
    }

    /**
     * Posted to the view's queue so the overlay changes on the UI thread. The old shape is always
     * removed first. For a non-null filter, style and opacity are taken from the project's extra
     * and selected indices. Press and release on the shape bracket a MASK option edit, and the
     * shape is sized to the project image before being added full-size over it.
     */
    public void showShapeFor(final MaskFilter2 f) {
        post(new Runnable() {
            public void run() {
                removeShapeView();
                if (f != null) {
                    f.setStyle(editorController.getProject().getExtraIndex());
                    f.setOpacity(editorController.getProject().getSelectedIndex());
                    shapeView = new MaskView(activity, f, FilterEditorView.this);
                    shapeView.setShapeTouchListener(new MaskView.ShapeTouchListener() {
                        @Override
                        public void onTouchDown() {
                            EditorController.getInstance().beginOption(FilterCreater.OptionType.MASK);
                        }

                        @Override
                        public void onTouchUp() {
                            EditorController.getInstance().notifyOptionChanged(FilterCreater.OptionType.MASK);
                        }
                    });
                    shapeView.setImageSize(editorController.getProject().getWidth(),
                            editorController.getProject().getHeight());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    shapeView.setLayoutParams(params);
                    FilterEditorView.this.addView(shapeView);
                    // The layer list and image are refreshed after the shape is added so both
                    // reflect the newly selected mask.
                    refreshLayers();
                    gpuImageView.requestRender();
                }
            }
        });
    }

    /**
     * Setting the container fills it with the layer list right away.
     */
    public void setLayerLayout(LinearLayout layerLayout) {
        this.layerLayout = layerLayout;
        refreshLayers();
    }

    @Override
    public void setGPUImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }

    public void setSelectedTool(int id) {
        selectedTool = id;
    }

    @Override
    public View getOverlappingView() {
        return this;
    }

    @Override
    public View getPopulatedView() {
        return null;
    }

    public void applyFilter() {
        gpuImageView.setFilter(getFilter());
    }

    /**
     * Takes a finished mask filter, selects it as the option for the tool set by setSelectedTool,
     * then notifies the controller's observers.
     */
    @Override
    public void onResult(MaskFilter2 maskFilter) {
        EditorController.getInstance().selectOption(selectedTool, maskFilter);
        editorController.notifyChanged();
    }
}
