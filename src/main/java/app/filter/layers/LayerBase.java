package app.filter.layers;

import android.graphics.Bitmap;

import com.altarel.photo.filter.editor.template.models.BGImage;
import com.altarel.photo.filter.editor.template.models.BaseModel;
import com.altarel.photo.filter.editor.template.models.DesignItem;
import com.altarel.photo.filter.editor.template.models.Image;
import com.altarel.photo.filter.editor.template.models.IntPair;
import com.altarel.photo.filter.editor.template.models.NamedKey;
import com.altarel.photo.filter.editor.util.FilterCreater;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A single (non-group) template layer: BaseLayer plus flip state, z-order moves, the filter and
 * adjustment being edited, and the images it draws, loaded once by name.
 */
public abstract class LayerBase extends BaseLayer {
    /** 1 or -1 per axis; group nodes copy their model's flips down to their children. */
    public int flipX = 1;
    public int flipY = 1;
    private FilterCreater.OptionType filterType;
    private FilterCreater.OptionType activeAdjustment;
    private final Map<String, Bitmap> images = new HashMap<>();

    public LayerBase(BaseModel model, IntPair placement) {
        super(model, placement);
    }

    /** The canvas size this layer was placed on. */
    public IntPair getSize() {
        return getPlacement();
    }

    /** The image model drawn by this layer: the model itself, or a box's first image. */
    public Image getImage() {
        if (getModel() instanceof Image) {
            return (Image) getModel();
        }
        if (getModel() instanceof DesignItem && ((DesignItem) getModel()).getBox() != null) {
            List<Image> boxImages = ((DesignItem) getModel()).getBox().getImages();
            return boxImages == null || boxImages.isEmpty() ? null : boxImages.get(0);
        }
        return null;
    }

    public void initImage(BGImage image, BaseModel model) {
        loadImage(image);
    }

    public void loadImage(BGImage image) {
        if (image != null && image.getImgName() != null && !images.containsKey(image.getImgName())) {
            images.put(image.getImgName(), loadBitmap(image.getImgName()));
        }
    }

    public Bitmap getBitmap(String name) {
        return images.get(name);
    }

    public String getImagePath() {
        Image image = getImage();
        return image != null ? image.getImgName() : null;
    }

    /** Called once the project has loaded this layer. */
    public void onLoad() {
    }

    public void collectOptions(List<NamedKey> namedKeys) {
    }

    public void onOptionChanged(NamedKey named) {
    }

    public FilterCreater.OptionType getOptionType() {
        return getDefaultOption();
    }

    public void applyScale(float scaleOriginX, float scaleFactor, float scaleOriginY) {
        applyScale(scaleFactor);
    }

    public void panImage(float dx, float dy) {
        moveBy(dx, dy);
    }

    public void onSelected() {
        setSelected(true);
    }

    public void onDeselected() {
        setSelected(false);
    }

    /** Scaling keeps the width to height ratio unless a subclass lets it change. */
    public boolean keepsAspectRatio() {
        return true;
    }

    public boolean isRotationLocked() {
        return !supportsRotate();
    }

    public boolean isFlippedHorizontal() {
        return getModel() instanceof DesignItem ? ((DesignItem) getModel()).isHFlipped() : flipX < 0;
    }

    public boolean isFlippedVertical() {
        return getModel() instanceof DesignItem ? ((DesignItem) getModel()).isVFlipped() : flipY < 0;
    }

    /** Raises the layer one step in the design's z-order. */
    public void moveUp() {
        if (getModel() instanceof DesignItem) {
            DesignItem item = (DesignItem) getModel();
            item.setZOrder(item.getZOrder() + 1);
        }
    }

    public void moveDown() {
        if (getModel() instanceof DesignItem) {
            DesignItem item = (DesignItem) getModel();
            if (item.getZOrder() > 0) item.setZOrder(item.getZOrder() - 1);
        }
    }

    public FilterCreater.OptionType getFilterType() {
        return filterType;
    }

    public void setFilterType(FilterCreater.OptionType filterType) {
        this.filterType = filterType;
    }

    /** The adjustment (brightness, contrast, ...) the slider edits next. */
    public void setActiveAdjustment(FilterCreater.OptionType adjustment) {
        this.activeAdjustment = adjustment;
    }

    public void setBorder(int border) {
        setStrokeAll(border);
    }

    public void setShadow(int shadow) {
        setShadowAll(shadow);
    }

    public void setBlend(int blend) {
        setBlendAll(blend);
    }
}
