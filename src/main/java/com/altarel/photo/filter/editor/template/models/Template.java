/*
 * Template model read from JSON whose design is a nested JSON string in imageJson, parsed lazily
 * into an ImageData by getImageData or into a CanvasItem by getCanvasItem. The first successful
 * parse by either getter also runs collectUsedStrings, which gathers color strings from the parsed
 * tree into usedStrings, so getUsedStrings stays null until then unless setUsedStrings was called.
 * collectImageUrls and getMissingFontNames walk the same trees to list asset names and fonts
 * FontUtils cannot load. The aspect ratio is derived from dimension once and cached in ratio, and
 * copy and updateImageJson turn the parsed data back into JSON text.
 */
package com.altarel.photo.filter.editor.template.models;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.altarel.photo.filter.editor.feed.adapter.ArrayAdapterFactory;
import com.altarel.photo.filter.editor.template.utils.NotNullList;
import com.altarel.photo.filter.editor.template.utils.UniqueList;
import com.altarel.photo.filter.editor.util.FontUtils;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.google.gson.annotations.SerializedName;

public class Template extends BaseModel {
    @SerializedName("templateTypeByFeature")
    private String templateTypeByFeature;
    @SerializedName("templateThumbFgUrl")
    private String templateThumbFgUrl;
    @SerializedName("templateThumbBgUrl")
    private String templateThumbBgUrl;
    @SerializedName("coordinate")
    private String coordinate;
    @SerializedName("blendType")
    private int blendType;
    @SerializedName("categoryIndex")
    private int categoryIndex;
    @SerializedName("folderIds")
    private List<String> folderIds;
    @SerializedName("opacity")
    private String opacity;
    @SerializedName("maintainAspect")
    private int maintainAspect;
    @SerializedName("format")
    private int format;
    @SerializedName("repeat")
    private int repeat;
    @SerializedName("thumbUrl")
    private String thumbUrl;
    @SerializedName("imgUrl")
    private String imgUrl;
    @SerializedName("pro")
    private int pro;
    @SerializedName("dimension")
    private String dimension;
    @SerializedName("imageJson")
    private String imageJson;
    @SerializedName("aspect")
    private String aspect;
    @SerializedName("categoryId")
    private int categoryId = -1;
    @SerializedName("contentUrl")
    private String contentUrl;
    @SerializedName("isCustom")
    private boolean custom;
    @SerializedName("productImageId")
    private int productImageId;
    @SerializedName("socialPlatformId")
    private int socialPlatformId = 0;
    @SerializedName("imageFormat")
    private int imageFormat;
    @SerializedName("imageDisplayNameId")
    private int imageDisplayNameId;
    /**
     * Cached parse of imageJson; null until getImageData succeeds or setImageData is called, and
     * setImageJson does not clear it.
     */
    private ImageData mImageData;
    /**
     * -1 marks the aspect as not yet computed; getAspect replaces it with the value derived from
     * dimension.
     */
    private float ratio = -1;
    /**
     * Cached parse of the same imageJson read as a CanvasItem instead of an ImageData.
     */
    private CanvasItem mCanvasItem;
    /**
     * Distinct color strings gathered by collectUsedStrings; copy() hands the same list to the new
     * template.
     */
    private List<String> usedStrings;

    /**
     * Rebuilds usedStrings from a new list on each call by walking mImageData's design items, so
     * it must run after mImageData is set; any exception here reaches the caller's catch and
     * leaves usedStrings partly filled.
     */
    private void collectUsedStrings() {
        usedStrings = new UniqueList();
        // The background color goes in first with no duplicate check, since the list was just
        // created and is empty.
        if (!TextUtils.isEmpty(getImageData().getBgColor())) {
            usedStrings.add(getImageData().getBgColor());
        }
        for (DesignItem item : mImageData.getDesignItems()) {
            if (item.isBox()) {
                BoxItem box = item.getBox();
                String hex = box.getBorderColor();
                // A non-empty altered border color replaces the original, so each box records at
                // most one of the two.
                if (!TextUtils.isEmpty(box.getBorderColorAltered())) {
                    hex = box.getBorderColorAltered();
                }
                if (!TextUtils.isEmpty(hex) && !usedStrings.contains(hex)) {
                    usedStrings.add(hex);
                }
            } else if (item.isCanvas()) {
                if (item.getCanvas().getShapes() != null)
                    for (Shape shape : item.getCanvas().getShapes()) {
                        String hex = shape.getMetaData().getColor();
                        if (!TextUtils.isEmpty(hex) && !usedStrings.contains(hex)) {
                            usedStrings.add(hex);
                        }
                    }

                // When the canvas has a shapeColors map, its values are added with only a
                // duplicate check, and the continue skips this item's global canvases, so their
                // shape and line-style colors are not collected.
                Map<String, String> shapeColorMap = item.getCanvas().getShapeColors();
                if (shapeColorMap != null) {
                    for (String s : item.getCanvas().getShapeColors().keySet()) {
                        if (!usedStrings.contains(shapeColorMap.get(s))) {
                            usedStrings.add(shapeColorMap.get(s));
                        }
                    }
                    continue;
                }

                for (GlobalCanvas canvas : item.getCanvas().getGlobalCanvases()) {
                    if (canvas.getShapeObjects() != null)
                        for (Shape shape : canvas.getShapeObjects()) {
                            String hex = shape.getMetaData().getColor();
                            if (!TextUtils.isEmpty(hex) && !usedStrings.contains(hex)) {
                                usedStrings.add(hex);
                            }
                        }

                    if (canvas.isCanvasTypeTwo()) {
                        LineStyle lineStyle = canvas.getLineStyle();

                        for (TextStyle style : lineStyle.getLineStyleArray()) {
                            String hex = style.getFontColor();
                            if (!TextUtils.isEmpty(hex) && !usedStrings.contains(hex)) {
                                usedStrings.add(hex);
                            }
                            for (Shape shape : style.getShapeObjects()) {
                                hex = shape.getMetaData().getColor();
                                if (!TextUtils.isEmpty(hex) && !usedStrings.contains(hex)) {
                                    usedStrings.add(hex);
                                }
                            }
                            // With repeatType 0 only the first TextStyle of the line style is
                            // read; any other repeat type walks the whole style array.
                            if (lineStyle.getRepeatType() == 0) {
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds, once each, the font family of every type-two (line style) or type-three (word style)
     * canvas whose font name FontUtils.loadFontFromAsset returns null for, with each space turned
     * into an underscore: family "Big Title" adds "Big_Title". A null canvasList adds nothing and
     * other canvas types are skipped.
     */
    private void addMissingFontNames(List<String> missingFontNames, List<GlobalCanvas> canvasList) {
        if (canvasList != null) {
            for (GlobalCanvas canvas : canvasList) {
                if (canvas.isCanvasTypeTwo()) {
                    LineStyle lineStyle = canvas.getLineStyle();
                    if (FontUtils.loadFontFromAsset(lineStyle.getFontName()) == null) {
                        String fontFamily = lineStyle.getFontFamilyName();
                        fontFamily = fontFamily.replaceAll(" ", "_");
                        if (!missingFontNames.contains(fontFamily)) {
                            missingFontNames.add(fontFamily);
                        }
                    }
                } else if (canvas.isCanvasTypeThree()) {
                    WordStyle wordStyle = canvas.getWordStyle();

                    if (FontUtils.loadFontFromAsset(wordStyle.getFontName()) == null) {
                        String fontFamily = wordStyle.getFontFamilyName();
                        fontFamily = fontFamily.replaceAll(" ", "_");
                        if (!missingFontNames.contains(fontFamily)) {
                            missingFontNames.add(fontFamily);
                        }
                    }
                }
            }
        }
    }

    public int getFormat() {
        return format;
    }


    /**
     * Parses imageJson on the first call where it is non-empty, using Gson that skips static and
     * protected fields and registers ArrayAdapterFactory. A failed parse only prints the stack
     * trace and leaves mImageData null, so the next call tries again; with empty imageJson it
     * returns whatever setImageData stored.
     */
    public ImageData getImageData() {
        if (!TextUtils.isEmpty(imageJson)) {
            if (mImageData == null) {
                try {
                    mImageData = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED)
                            .registerTypeAdapterFactory(new ArrayAdapterFactory())
                            .create()
                            .fromJson(imageJson, ImageData.class);
                    // Runs after mImageData is assigned because collectUsedStrings reads the
                    // parsed tree; if it throws, mImageData stays set and later calls do not
                    // rebuild usedStrings.
                    collectUsedStrings();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return mImageData;
    }

    public int getImageDisplayNameId() {
        return imageDisplayNameId;
    }

    public int getImageFormat() {
        return imageFormat;
    }

    public String getImageJson() {
        return imageJson;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getMaintainAspect() {
        return maintainAspect;
    }

    public String getOpacity() {
        return opacity;
    }

    public int getPro() {
        return pro;
    }

    public int getProductImageId() {
        return productImageId;
    }

    /**
     * Does not trigger a parse; returns null until getImageData or getCanvasItem has parsed
     * successfully or setUsedStrings was called.
     */
    public List<String> getUsedStrings() {
        return usedStrings;
    }

    public int getRepeat() {
        return repeat;
    }

    public int getSocialPlatformId() {
        return socialPlatformId;
    }

    public String getTemplateThumbBgUrl() {
        return templateThumbBgUrl;
    }

    public String getTemplateThumbFgUrl() {
        return templateThumbFgUrl;
    }

    public String getTemplateTypeByFeature() {
        return templateTypeByFeature;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public boolean isCustom() {
        return custom;
    }

    /**
     * True only when templateTypeByFeature is exactly "1" and a background thumb URL is present;
     * templateTypeByFeature must be non-null, since equals is called on it.
     */
    public boolean isBackgroundTemplate() {
        return getTemplateTypeByFeature().equals("1") && !TextUtils.isEmpty(getTemplateThumbBgUrl());
    }

    /**
     * Only the value 1 counts as pro; 0, 2 or any other value returns false.
     */
    public boolean isPro() {
        return pro == 1;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setBlendType(int blendType) {
        this.blendType = blendType;
    }

    public void setAspect(String aspect) {
        this.aspect = aspect;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryIndex(int categoryIndex) {
        this.categoryIndex = categoryIndex;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    /**
     * Divides the second part of dimension by the first, split on "-", and caches it in ratio:
     * "1080-1920" gives 1920 / 1080 ≈ 1.778. Empty dimension, a single part or a second part of 0
     * give 1; a first part of 0 gives infinity from double division, and non-numeric parts throw
     * NumberFormatException. Once ratio is not -1 it is returned as is, so setDimension alone does
     * not change the result, while setRatio(-1) forces a recompute.
     */
    @Override
    public float getAspect() {
        if (ratio == -1) {
            if (!TextUtils.isEmpty(dimension)) {
                String[] dims = dimension.split("-");
                if (dims.length > 1 && Double.parseDouble(dims[1]) != 0) {
                    ratio = (float) (Double.parseDouble(dims[1]) / (Double.parseDouble(dims[0])));
                } else {
                    ratio = 1f;
                }
            } else {
                ratio = 1f;
            }

        }
        return ratio;
    }

    public void setDimension(String dimension) {
        this.dimension = dimension;
    }

    public void setFolderIds(List<String> folderIds) {
        this.folderIds = folderIds;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public void setImageData(ImageData imageData) {
        mImageData = imageData;
    }

    /**
     * Compares dimension, the aspect from getAspect and the raw imageJson text, so calling it may
     * compute and cache ratio; the same design written as differently formatted JSON is unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof Template))
            return false;
        Template template = (Template) o;
        return Objects.equals(getDimension(), template.getDimension())
                && Objects.equals(getAspect(), template.getAspect())
                && Objects.equals(getImageJson(), template.getImageJson());
    }

    public void setImageDisplayNameId(int imageDisplayNameId) {
        this.imageDisplayNameId = imageDisplayNameId;
    }

    public void setImageFormat(int imageFormat) {
        this.imageFormat = imageFormat;
    }

    public void setImageJson(String imageJson) {
        this.imageJson = imageJson;
    }

    @Override
    public int hashCode() {
        return Objects.hash(getDimension(), getAspect(), getImageJson());
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setMaintainAspect(int maintainAspect) {
        this.maintainAspect = maintainAspect;
    }

    public void setOpacity(String opacity) {
        this.opacity = opacity;
    }

    public void setPro(int pro) {
        this.pro = pro;
    }

    public void setProductImageId(int productImageId) {
        this.productImageId = productImageId;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    public void setUsedStrings(List<String> usedStrings) {
        this.usedStrings = usedStrings;
    }

    /**
     * Builds a new Template from a subset of fields and an imageJson made by serializing
     * getImageData() with a default Gson, so the copy parses its own ImageData. Fields not set
     * here, such as imgUrl, aspect, templateTypeByFeature, folderIds and socialPlatformId, keep
     * their defaults, and ratio starts at -1 so it is recomputed from the copied dimension.
     * usedStrings is shared by reference until the copy's first parse replaces it.
     */
    public Template copy() {
        Template template = new Template();
        template.setDimension(getDimension());
        template.setMaintainAspect(getMaintainAspect());
        template.setThumbUrl(getThumbUrl());
        template.setOpacity(getOpacity());
        template.setRepeat(getRepeat());
        template.setUsedStrings(getUsedStrings());
        template.setPro(getPro());
        template.setFormat(getFormat());
        template.setBlendType(getBlendType());
        template.setProductImageId(getProductImageId());
        template.setCategoryIndex(getCategoryIndex());
        template.setCustom(isCustom());
        template.setCategoryId(getCategoryId());
        ImageData mImageData = getImageData();
        Gson gson = new Gson();
        String json = gson.toJson(mImageData);
        template.setImageJson(json);
        return template;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    /**
     * Lists names in a fixed order: the top-level asset array, the background image name, then per
     * design item either a box's assets followed by its image names, or each global canvas's asset
     * array followed by the canvas's own assets. When the design item list is null, imageJson is
     * read as a CanvasItem and walked the same way; a failed or empty ImageData parse returns a
     * new empty ArrayList.
     */
    public List<String> collectImageUrls() {
        ImageData imageData = getImageData();
        List<String> imageList = new NotNullList();
        if (imageData == null) {
            return new ArrayList<>();
        } else {
            if (imageData.getAssetArray() != null) {
                imageList.addAll(imageData.getAssetArray());
            }
            List<DesignItem> designItems = imageData.getDesignItems();
            if (imageData.getBgImageObj() != null) {
                imageList.add(imageData.getBgImageObj().getImgName());
            }
            if (designItems != null) {
                for (DesignItem item : designItems) {
                    if (item.isBox()) {
                        BoxItem item1 = item.getBox();
                        if (item1.getAssets() != null) {
                            imageList.addAll(item1.getAssets());
                        }
                        if (item1.getImages() != null) {
                            for (Image image : item1.getImages()) {
                                imageList.add(image.getImgName());
                            }
                        }
                    } else if (item.isCanvas()) {
                        List<GlobalCanvas> canvasList = item.getCanvas().getGlobalCanvases();
                        if (canvasList != null) {
                            for (GlobalCanvas canvas : canvasList) {
                                if (canvas.getAssetArray() != null) {
                                    imageList.addAll(canvas.getAssetArray());
                                }
                            }
                        }
                        imageList.addAll(item.getCanvas().getAssets());
                    }
                }
            } else {
                // getCanvasItem parses imageJson a second time in the CanvasItem shape, and its
                // first parse also reruns collectUsedStrings.
                CanvasItem canvasItem = getCanvasItem();
                if (canvasItem != null) {
                    List<GlobalCanvas> canvasList = canvasItem.getGlobalCanvases();
                    if (canvasList != null) {
                        for (GlobalCanvas canvas : canvasList) {
                            if (canvas.getAssetArray() != null) {
                                imageList.addAll(canvas.getAssetArray());
                            }
                        }
                    }

                    imageList.addAll(canvasItem.getAssets());
                }
            }
            return imageList;
        }
    }

    public void setSocialPlatformId(int socialPlatformId) {
        this.socialPlatformId = socialPlatformId;
    }

    public int getBlendType() {
        return blendType;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    /**
     * Reads aspect rather than dimension and divides the first part by the second, the reverse
     * order of getAspect: "4-5" gives 0.8. Empty aspect, one part or a zero second part give 1,
     * and nothing is cached, so each call parses again.
     */
    public float parseAspect() {
        if (!TextUtils.isEmpty(aspect)) {
            String[] dims = aspect.split("-");
            if (dims.length > 1 && Double.parseDouble(dims[1]) != 0) {
                return (float) (Double.parseDouble(dims[0]) / (Double.parseDouble(dims[1])));
            }
        }
        return 1f;
    }

    /**
     * Writes the current ImageData back to imageJson so edits made to the parsed object are kept
     * in the stored json. It writes as copy() does, so an unchanged template equals its copy.
     */
    public void updateImageJson() {
        imageJson = new GsonBuilder().setLenient().create().toJson(getImageData());
    }

    /**
     * Lazy counterpart of getImageData for the CanvasItem shape, with the same Gson settings,
     * caching and failure handling; its first successful parse rebuilds usedStrings, which reads
     * ImageData and so may parse imageJson into mImageData as well.
     */
    public CanvasItem getCanvasItem() {
        if (!TextUtils.isEmpty(imageJson)) {
            if (mCanvasItem == null) {
                try {
                    mCanvasItem = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED)
                            .registerTypeAdapterFactory(new ArrayAdapterFactory())
                            .create()
                            .fromJson(imageJson, CanvasItem.class);
                    collectUsedStrings();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return mCanvasItem;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getCategoryIndex() {
        return categoryIndex;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getCoordinate() {
        return coordinate;
    }

    public String getDimension() {
        return dimension;
    }

    public List<String> getFolderIds() {
        return folderIds;
    }

    /**
     * Gathers missing font families first from the canvases of every canvas design item in
     * ImageData, then from the canvases of imageJson read as a CanvasItem; a family found in both
     * places is listed once, and the list is empty when neither parse yields canvases.
     */
    public List<String> getMissingFontNames() {
        ImageData imageData = getImageData();
        List<String> missingFontNames = new NotNullList();
        List<DesignItem> designItems;

        if (imageData == null) {
            designItems = new ArrayList<>();
        } else {
            designItems = imageData.getDesignItems();
        }

        if (designItems != null) {
            for (DesignItem item : designItems) {
                if (item.isCanvas()) {
                    addMissingFontNames(missingFontNames, item.getCanvas().getGlobalCanvases());
                }
            }
        }

        if (getCanvasItem() != null) {
            addMissingFontNames(missingFontNames, getCanvasItem().getGlobalCanvases());
        }

        return missingFontNames;
    }
}
