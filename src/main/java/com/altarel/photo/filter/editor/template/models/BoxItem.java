/*
 * A template box read from JSON, holding its image list, mask, border, SVG, overlay and cutout
 * settings. hasCachedImage checks whether the first image and its cutout cache file exist on disk.
 * scaleImages resizes every image about its centre when the box width changes. Both methods read
 * the current project from the TemplateEditor singleton, so a project must be loaded before they
 * are called. The rest are plain accessors.
 */
package com.altarel.photo.filter.editor.template.models;

import android.graphics.Matrix;
import android.graphics.RectF;

import app.manager.TemplateEditor;

import com.google.gson.annotations.SerializedName;
import com.altarel.photo.filter.editor.template.project.TemplateProject;
import com.altarel.photo.filter.editor.util.Utils;

import java.io.File;
import java.util.List;

public class BoxItem extends BaseModel {

    @SerializedName("bgImageName")
    private String bgImageName;

    @SerializedName("bgImageAspectHW")
    private double bgImageAspectHW;

    /**
     * When the JSON lacks isCutout, the field keeps this false default, because Gson builds the
     * object with its no-arg constructor before filling fields.
     */
    @SerializedName("isCutout")
    private boolean cutout = false;

    @SerializedName("alpha")
    private double alpha;

    @SerializedName("aspectRatio")
    private double aspectRatio;

    @SerializedName("fillFrame")
    private boolean fillFrame;

    @SerializedName("aspectFitMask")
    private boolean aspectFitMask;

    @SerializedName("entityType")
    private int entityType;

    @SerializedName("hideBorder")
    private boolean hideBorder;

    @SerializedName("imgArray")
    private List<Image> images;

    /**
     * The value is stored as an int even though the key reads like a boolean.
     */
    @SerializedName("isImgBehind")
    private int imgBehind;

    @SerializedName("lUnliked")
    private boolean unliked;

    @SerializedName("maintainAspect")
    private int maintainAspect;

    @SerializedName("assetArray")
    private List<String> assets;

    @SerializedName("borderColor")
    private String borderColor;

    @SerializedName("borderColorAltered")
    private String borderColorAltered;

    @SerializedName("borderWidth")
    private double borderWidth;

    @SerializedName("showMaskingOptions")
    private boolean showMaskingOptions = false;

    @SerializedName("maskWidth")
    private double maskWidth;

    @SerializedName("maskCenterX")
    private double maskCenterX;

    @SerializedName("maskCenterY")
    private double maskCenterY;

    @SerializedName("svgName")
    private String svgName;

    @SerializedName("imageUid")
    private int imageUid;

    @SerializedName("svgString")
    private String svgString;

    @SerializedName("svgUrl")
    private String svgUrl;

    @SerializedName("overlayColor")
    private String overlayColor;

    @SerializedName("overlayAlpha")
    private double overlayAlpha;

    @SerializedName("overlayAdd")
    private boolean overlayAdd;

    @SerializedName("isMultiImageAnimation")
    private boolean multiImageAnimation;

    @SerializedName("isReplaced")
    private boolean replaced;

    @SerializedName("status")
    private int status;

    public boolean isAspectFitMask() {
        return aspectFitMask;
    }

    public boolean isCutout() {
        return cutout;
    }

    public boolean isFillFrame() {
        return fillFrame;
    }

    public boolean isHideBorder() {
        return hideBorder;
    }

    /**
     * Only the first image counts. The cache file name is the MD5 hash of the local path followed
     * by the timestamp, placed in the current project's cutout mask directory. The result is true
     * only when the path is non-null and both the image file and the cache file exist. A null path
     * still hashes without error, because string concatenation turns it into "null".
     */
    public boolean hasCachedImage() {
        Image image = null;
        if (getImages() == null || getImages().size() == 0) {
            image = null;
        } else {
            image = getImages().get(0);
        }
        if (image == null) {
            return false;
        }
        File cutoutCachedImage = new File(TemplateProject.getCutoutMaskDir(TemplateEditor.getInstance().getProject().getProjectId()), Utils.md5Hash(image.getLocalPath() + image.getTimestamp()));
        return image.getLocalPath() != null && new File(image.getLocalPath()).exists() && cutoutCachedImage.exists();
    }

    public boolean isShowMaskingOptions() {
        return showMaskingOptions;
    }

    /** A fill box with no image of its own is filled with colour. */
    public boolean isColorFill() {
        return images == null || images.isEmpty();
    }

    public void setReplaced(boolean replaced) {
        this.replaced = replaced;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Requires a non-null image list. X, y and width are fractions of the canvas width dim.first.
     * For example, with dim.first 1000, x 0.1, y 0.2, width 0.4 and aspect 2, the input rect is
     * (100,200)-(500,400). Going from old width 0.5 to new width 1.0 gives a ratio of 2, and the
     * output rect is (-100,100)-(700,500). The new width is 0.8, x is -0.1, and y becomes 0.2 plus
     * -0.1 divided by canvasRatio times the template aspect.
     */
    public void scaleImages(double oldWidth, double newWidth, float canvasRatio) {
        for (Image image : getImages()) {
            IntPair dim = TemplateEditor.getInstance().getProject().getCanvasSize();
            Matrix matrix = new Matrix();
            RectF output = new RectF();
            float scaleRatio = (float) (newWidth / oldWidth);
            RectF input = new RectF(
                    image.getXPos() * dim.first, image.getYPos() * dim.first,
                    (image.getXPos() + image.getWidth()) * dim.first,
                    (image.getYPos() + image.getWidth() / image.getAspect()) * dim.first
            );
            // Scaling about the rect's centre keeps each image centred where it was while its size
            // changes.
            matrix.setScale(scaleRatio, scaleRatio, input.centerX(), input.centerY());
            matrix.mapRect(output, input);
            // The vertical shift is taken back into width-fraction units and then rescaled by the
            // canvas and template aspect before being added to y.
            double yOffset = (output.top / (double) dim.first) - image.getYPos();
            image.setWidth(image.getWidth() * newWidth / oldWidth);
            image.setXPos((double) output.left / dim.first);
            image.setYPos(image.getYPos() + yOffset / (canvasRatio * TemplateEditor.getInstance().getProject().getTemplate().getAspect()));
        }
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setAspectFitMask(boolean aspectFitMask) {
        this.aspectFitMask = aspectFitMask;
    }

    public void setAspectRatio(double aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setAssets(List<String> assets) {
        this.assets = assets;
    }

    public void setBorderColor(String borderColor) {
        this.borderColor = borderColor;
    }

    public void setBorderColorAltered(String borderColorAltered) {
        this.borderColorAltered = borderColorAltered;
    }

    public void setBorderWidth(double borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void setCutout(boolean cutout) {
        this.cutout = cutout;
    }

    public void setFillFrame(boolean fillFrame) {
        this.fillFrame = fillFrame;
    }

    public void setHideBorder(boolean hideBorder) {
        this.hideBorder = hideBorder;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }

    public void setMaintainAspect(int maintainAspect) {
        this.maintainAspect = maintainAspect;
    }

    public void setShowMaskingOptions(boolean showMaskingOptions) {
        this.showMaskingOptions = showMaskingOptions;
    }

    public void setSvgString(String svgString) {
        this.svgString = svgString;
    }

    public void setSvgUrl(String svgUrl) {
        this.svgUrl = svgUrl;
    }

    /* Getters */
    public double getAlpha() {
        return alpha;
    }

    public double getAspectRatio() {
        return aspectRatio;
    }

    public List<String> getAssets() {
        return assets;
    }

    public String getBgImageName() {
        return bgImageName;
    }

    public String getBorderColor() {
        return borderColor;
    }

    public String getBorderColorAltered() {
        return borderColorAltered;
    }

    public double getBorderWidth() {
        return borderWidth;
    }

    public int getEntityType() {
        return entityType;
    }

    public List<Image> getImages() {
        return images;
    }

    public int getImgBehind() {
        return imgBehind;
    }

    public int getMaintainAspect() {
        return maintainAspect;
    }

    public double getMaskWidth() {
        return maskWidth;
    }

    public String getSvgString() {
        return svgString;
    }

    public String getSvgUrl() {
        return svgUrl;
    }
}
