/*
 * Gson-mapped overlay settings built on PortraitMask: parent and child ids, opacity, an overlay
 * image uri and transform string, a blend mode, and gallery and transparent-mode flags. Each
 * @SerializedName key matches its field name. The blend mode is held twice, as the string
 * blendMode and the enum blendModeType, and setBlendModeType updates both together. Five more
 * fields also hold sticker data under other names and are read back through the getters at the end
 * of the class.
 */
package com.altarel.photo.filter.editor.portrait.models;

import com.google.gson.annotations.SerializedName;
import com.altarel.photo.filter.editor.util.FilterCreater;

public class Overlay extends PortraitMask {

    @SerializedName("childId")
    private String childId;
    @SerializedName("parentId")
    private String parentId;
    @SerializedName("isGallery")
    private boolean isGallery;
    @SerializedName("opacity")
    private int opacity;
    @SerializedName("overlayImageUri")
    private String overlayImageUri;
    @SerializedName("overlayTransform")
    private String overlayTransform;
    @SerializedName("blendMode")
    private String blendMode;
    @SerializedName("isTransparentMode")
    private boolean isTransparentMode;
    @SerializedName("isPro")
    private boolean isPro;
    @SerializedName("blendName")
    private String blendName;
    @SerializedName("opacityName")
    private String opacityName;
    @SerializedName("filterId")
    private String filterId;
    @SerializedName("isNew")
    private boolean isNew;

    /**
     * Defaults to BLEND_NORMAL. Gson writes fields directly, so reading JSON that has only
     * blendMode leaves this enum unchanged; setBlendModeType is what keeps the two in step.
     */
    private FilterCreater.BlendModes blendModeType = FilterCreater.BlendModes.BLEND_NORMAL;

    public String getChildId() {
        return childId;
    }

    public int getOpacity() {
        return opacity;
    }

    public String getOverlayImageUri() {
        return overlayImageUri;
    }

    public String getOverlayTransform() {
        return overlayTransform;
    }

    public String getParentId() {
        return parentId;
    }

    public FilterCreater.BlendModes getBlendModeType() {
        return blendModeType;
    }

    public boolean isGallery() {
        return isGallery;
    }

    public boolean isTransparentMode() {
        return isTransparentMode;
    }

    public void setBlendModeType(FilterCreater.BlendModes blendModeType) {
        // name() returns the constant's identifier, so BLEND_NORMAL is stored as the string
        // "BLEND_NORMAL". A null argument throws NullPointerException here, before either field
        // changes.
        this.blendMode = blendModeType.name();
        this.blendModeType = blendModeType;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public void setGallery(boolean gallery) {
        isGallery = gallery;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public void setOverlayImageUri(String overlayImageUri) {
        this.overlayImageUri = overlayImageUri;
    }

    public void setOverlayTransform(String overlayTransform) {
        this.overlayTransform = overlayTransform;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setTransparentMode(boolean transparentMode) {
        isTransparentMode = transparentMode;
    }

    public void setPro(boolean pro) {
        isPro = pro;
    }

    public void setBlendName(String blendName) {
        this.blendName = blendName;
    }

    public void setOpacityName(String opacityName) {
        this.opacityName = opacityName;
    }

    public void setFilterId(String filterId) {
        this.filterId = filterId;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    // The overlay panels hand the sticker's url, category id, tag and source flags to
    // OverlayFilter.applyStyle, which keeps them in these fields; the getters below read them back.
    public String getPath() {
        return blendName;
    }

    public String getCategoryId() {
        return opacityName;
    }

    public String getTag() {
        return filterId;
    }

    public boolean isFromFile() {
        return isPro;
    }

    public boolean isUseDefault() {
        return isNew;
    }
}
