package app.renderer;

import app.gpu.effect.BitmapOverlayFilter;
import app.layer.Layer;
import app.project.Project2;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

/**
 * Renders a blend project: the project image (getImage) and over it each visible layer, from the
 * bottom of the layer list up, at the layer's opacity. While a layer is selected the others are
 * drawn at half their opacity, so the selected one stands out.
 */
public class MaskFilterRenderer extends GPUImageFilterGroup {
    private final Project2 project;
    private final BitmapOverlayFilter image = new BitmapOverlayFilter();
    private int selectedLayer = -1;

    public MaskFilterRenderer(Project2 project) {
        this.project = project;
        image.setOpacity(1f);
        addFilter(image);
        updateUniforms();
    }

    public BitmapOverlayFilter getImage() {
        return image;
    }

    /** Renders the project image alone, without the layers. */
    public GPUImageFilter getBaseFilter() {
        return image;
    }

    /** index in the layer list, or -1 for none. */
    public void setSelectedLayer(int index) {
        selectedLayer = index;
        updateUniforms();
    }

    /**
     * Brings the layer filters in line with the project's layers and their settings, on the draw
     * thread before the next frame.
     */
    public void updateUniforms() {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                syncLayers();
            }
        });
    }

    private void syncLayers() {
        List<Layer> layers = project.getLayers().getItems();
        while (getFilters().size() > layers.size() + 1) {
            getFilters().remove(getFilters().size() - 1).destroy();
        }
        for (int i = 0; i < layers.size(); i++) {
            if (getFilters().size() <= i + 1) {
                BitmapOverlayFilter added = new BitmapOverlayFilter();
                if (isInitialized()) {
                    added.ifNeedInit();
                    added.onOutputSizeChanged(getOutputWidth(), getOutputHeight());
                }
                addFilter(added);
            }
            Layer layer = layers.get(i);
            BitmapOverlayFilter filter = (BitmapOverlayFilter) getFilters().get(i + 1);
            if (filter.getBitmap() != layer.getBitmap()) {
                filter.setBitmap(layer.getBitmap());
            }
            float opacity = layer.isHidden() ? 0f : layer.getOpacity();
            filter.setOpacity(selectedLayer >= 0 && selectedLayer != i ? opacity / 2f : opacity);
        }
        updateMergedFilters();
    }
}
