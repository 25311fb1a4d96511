/*
 * Keeps one editable design as a Template model, a list of drawable layers built from its design
 * items, a path-to-bitmap cache, and the canvas size and scale. A project is created from a
 * Design, from a saved project folder's metadata JSON, or from a Template. initLayers, reached
 * through the first updateScale call, then builds a background layer plus one layer per box or
 * canvas item. The add, replace, duplicate and remove methods edit the template's design item list
 * and the layers list together. Image paths must be cached through loadBitmapsAsync before image
 * items are built from them.
 */
package com.altarel.photo.filter.editor.template.project;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;

import app.callback.BitmapMapCallback;
import app.callback.BooleanCallback;
import app.design.CacheFiles;
import app.design.DesignUtilsKt;
import app.auth.DocumentFileUtils;
import app.filter.layers.AnchoredSvgShape;
import app.filter.layers.BackgroundLayer;
import app.filter.layers.BaseLayer;
import app.filter.layers.BaseShapeItem;
import app.filter.layers.BitmapShape;
import app.filter.layers.DesignGroupNode;
import app.filter.layers.FixedRatioShape;
import app.filter.layers.SvgBoxRenderer;
import app.filter.layers.SvgShape;
import app.filter.layers.TextLayer;
import app.filter.layers.TextLayer2;
import app.filter.layers.TextShape;
import app.manager.TemplateEditor;
import settings.Settings;
import app.action.FileUtils;

import com.android.volley.UrlTypes;
import com.google.gson.GsonBuilder;
import com.altarel.photo.filter.editor.feed.adapter.ArrayAdapterFactory;
import com.altarel.photo.filter.editor.managers.StoragePaths;
import com.altarel.photo.filter.editor.models.Design;
import com.altarel.photo.filter.editor.template.models.BGImage;
import com.altarel.photo.filter.editor.template.models.BaseModel;
import com.altarel.photo.filter.editor.template.models.BoxItem;
import com.altarel.photo.filter.editor.template.models.CanvasItem;
import com.altarel.photo.filter.editor.template.models.DesignItem;
import com.altarel.photo.filter.editor.template.models.GlobalCanvas;
import com.altarel.photo.filter.editor.template.models.Image;
import com.altarel.photo.filter.editor.template.models.ImageData;
import com.altarel.photo.filter.editor.template.models.IntPair;
import com.altarel.photo.filter.editor.template.models.ResizeCategory;
import com.altarel.photo.filter.editor.template.models.Shape;
import com.altarel.photo.filter.editor.template.models.ShapeMetadata;
import com.altarel.photo.filter.editor.template.models.Template;
import com.altarel.photo.filter.editor.template.models.TextStyle;
import com.altarel.photo.filter.editor.template.models.TransformedPair;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.Utils;

import ralnonix.AnchoredTemplateLayer;

import java.io.File;
import java.lang.reflect.Modifier;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class TemplateProject {

    /**
     * Model being edited; its design item list is kept in step with the layers list by every add,
     * replace and remove method.
     */
    private Template template;
    /**
     * Snapshot filled by copyTemplate or setTemplateCopy and handed out by getTemplateCopy.
     */
    private Template templateCopy;
    /**
     * Stays null until initLayers, restoreFromLayers or addLayer sets it; when initLayers builds
     * it, index 0 holds the background layer.
     */
    private List<BaseLayer> layers;
    /**
     * Ratio of the current view width to canvasSize width, set by updateScale; findLayerAt divides
     * touch points by it and drawLayers scales the canvas by it.
     */
    private float scale = 1.0F;
    /**
     * Size given to initLayers or restoreFromLayers; layers are placed against it, and scale is
     * measured relative to its width.
     */
    private IntPair canvasSize;
    private String name;
    private String projectId;
    /**
     * Set to true only by loadFromDesign or setLoaded.
     */
    private boolean loaded;

    private ResizeCategory.ResizeItem resizeItem;
    /**
     * Highest entity id handed out so far; assignZIndex pre-increments it, so starting from -1 the
     * first id is 0.
     */
    private int maxZIndex = -1;
    /**
     * Maps an image path to its decoded bitmap. The template constructor and loadBitmaps create
     * it; the private no-argument constructor leaves it null.
     */
    private Map<String, Bitmap> bitmaps;

    /**
     * Used by fromDesign and fromSummary; the load method that follows fills the fields, and
     * bitmaps stays null until loadBitmaps runs.
     */
    private TemplateProject() {
    }

    /**
     * loaded and projectId are set before the conversion, so they hold even if toTemplate throws;
     * in that case template, name and resizeItem stay unset and the exception is only printed.
     */
    private void loadFromDesign(Design design) {
        loaded = true;
        projectId = design.getAssetId();
        try {
            final Template t = DesignUtilsKt.toTemplate(design);
            template = t;
            name = design.getName();
            updateResizeItem();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback target for addImage once loadBitmapsAsync finishes; when loaded is false the
     * callback is never called. The bitmap is looked up by paths.get(0), which may be the renamed
     * cutout file rather than path, while the item itself is built from path.
     */
    private void addLoadedImage(
            final ArrayList<String> paths,
            final String path,
            final boolean isCutout,
            final long timestamp,
            LayerCallback cb,
            final boolean loaded
    ) {
        if (loaded) {
            final Bitmap bmp = getBitmap(paths.get(0));
            if (null != bmp) {
                // Create a new Image.
                float aspect = (float) bmp.getWidth() / (float) bmp.getHeight();
                final DesignItem item = this.createImageItem(
                        path,
                        FilterCreater.OptionType.TEMPLATE_IMAGE,
                        null,
                        aspect,
                        bmp.getWidth(),
                        isCutout,
                        timestamp,
                        false
                );
                // Marks the box as a cutout and turns on the aspect-fit mask, on top of the
                // defaults createImageItem sets for an item with no element.
                item.getBox().setCutout(isCutout);
                item.getBox().setAspectFitMask(true);
                item.getBox().setSvgUrl("default_svg_stroke");
                item.getBox().setMaintainAspect(0);
                item.setUserAdded(true);
                // addLayer resets the z-order and index that createImageItem gave the item to the
                // current layer count.
                BaseLayer newLayer = this.addLayer(item);

                cb.onResult(newLayer);

            } else {
                cb.onResult(null);
            }
        }
    }

    /**
     * Reads the bytes of the "metadata" file in the project folder, parses them into a JSONObject,
     * and hands its text to Gson, which skips static and protected fields. When the file is
     * missing, template stays null and resizeItem is never set.
     */
    private void loadFromProjectId(final String projectId) {
        this.projectId = projectId;
        try {
            File metadataFile = new File(getProjectDir(this.projectId) + "/metadata");
            if (metadataFile.exists()) {
                byte[] read = DocumentFileUtils.readFileBytes(metadataFile.getAbsolutePath());
                String jsonStr = new String(read, Charset.defaultCharset());
                JSONObject json = new JSONObject(jsonStr);
                template = new GsonBuilder()
                        .excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED)
                        .registerTypeAdapterFactory(new ArrayAdapterFactory())
                        .create()
                        .fromJson(json.toString(), Template.class);
                // Takes the display name from the summary whose id matches, ignoring case; if
                // several match, the last one wins.
                for (ProjectSummary.Summary args : ProjectManager.getInstance().getItems()) {
                    if (args.getProjectId().equalsIgnoreCase(projectId)) {
                        this.name = args.getDisplayName();
                    }
                }
                updateResizeItem();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds an empty project and fills it from the design; on conversion failure the template
     * stays null.
     */
    public static TemplateProject fromDesign(Design design) {
        TemplateProject x = new TemplateProject();
        x.loadFromDesign(design);
        return x;
    }

    /**
     * Only the summary's id is used; the name is looked up again from ProjectManager's item list.
     */
    public static TemplateProject fromSummary(ProjectSummary.Summary summary) {
        TemplateProject x = new TemplateProject();
        x.loadFromProjectId(summary.getProjectId());
        return x;
    }

    /**
     * mkdir creates only the last path level, so the project root must already exist. An existing
     * folder instead gets its modified time touched, rounded down to whole seconds, e.g. 12345 ms
     * becomes 12000.
     */
    private void ensureDirectory() {
        File directory = new File(getProjectDir(this.projectId));
        if (!directory.exists()) {
            directory.mkdir();
        } else {
            directory.setLastModified(System.currentTimeMillis() / 1000L * 1000L);
        }

    }


    /**
     * Layout is <root>/<projectId>/cutoutmask; mask files inside are named by an md5 hash of the
     * image path, with or without a timestamp added.
     */
    public static String getCutoutMaskDir(String projectId) {
        return getProjectRootDir() + File.separator + projectId + File.separator + "cutoutmask";
    }

    /**
     * Layout is <root>/<projectId>/imagecutout; cutout images inside are named by an md5 hash of
     * the path, or of the path plus a timestamp.
     */
    public static String getImageCutoutDir(String projectId) {
        return getProjectRootDir() + File.separator + projectId + File.separator + "imagecutout";
    }

    public static String getProjectDir(String projectId) {
        return getProjectRootDir() + File.separator + projectId;
    }

    /**
     * Root of every project folder, taken from StoragePaths for the project type.
     */
    public static String getProjectRootDir() {
        return StoragePaths.getInstance().getTypeDir(UrlTypes.TYPE.project);
    }


    /**
     * Builds a box holding a single image for url. When element has an image, the new image is
     * centered in the old box's frame at the old image's width, and it takes the old mask and
     * border unless aspectFit is set. Otherwise the image is placed at half width, x 0.25,
     * centered vertically. For a cutout, a file named md5(url + timestamp) in the cutout folder is
     * preferred if it exists.
     */
    private BoxItem createBoxItem(final String url, final FilterCreater.OptionType type, SvgBoxRenderer element, double aspect, int w, boolean isCutout, long timestamp, boolean aspectFit) {
        BoxItem box = new BoxItem();

        ArrayList<Image> imageArray = new ArrayList<>();
        ArrayList<String> assets = new ArrayList<>();
        box.setAlpha(1.0F);

        Image image = new Image();
        image.setAspectWH(aspect);
        // A cutout keeps its timestamp so the timestamped cutout and mask file names can be
        // rebuilt later; localPath always keeps the original url.
        if (isCutout) {

            image.setTimestamp(timestamp);
            File imageFile = new File(getImageCutoutDir(TemplateEditor.getInstance().getProject().getProjectId()), Utils.md5Hash(url + timestamp));
            if (imageFile.exists()) {
                image.setImgName(imageFile.getPath());
                assets.add(imageFile.getPath());
            } else {
                image.setImgName(url);
                assets.add(url);
            }
            image.setLocalPath(url);
        } else {
            image.setImgName(url);
            assets.add(url);
            image.setLocalPath(url);
        }

        image.setImageType(0);

        IntPair size = getCanvasSize();
        // The replace branch runs only when the old box has at least one image to copy size and
        // settings from.
        if (element != null && element.getModel().getBox().getImages() != null && element.getModel().getBox().getImages().size() > 0) {


            Image image1 = element.getModel().getBox().getImages().get(0);
            IntPair pair = new IntPair();
            pair.first = (int) (element.getModel().getWidth() * size.first);
            pair.second = (int) ((double) (pair.first) / element.getModel().getAspect());
            element.getModel().getWidth();
            float bX = element.getModel().getXPos();
            float bY = element.getModel().getYPos();
            double bAspect = element.getModel().getAspect();
            float bH = (float) (element.getModel().getWidth() / bAspect);
            // Horizontal center of the old item, in the same normalized units as its x and width.
            float centerW = bX + element.getModel().getWidth() / 2.0F;

            Settings padding = image1.createSettings();
            float wi = image1.getWidth();
            image.setWidth((double) wi);
            float wi1 = wi / 2.0F;
            // Height of the new image from the old image's width and the new aspect, e.g. width
            // 0.4 with aspect 2 gives 0.2, so y = bY + bH/2 - 0.1.
            float hi = (float) ((double) wi / aspect);
            float xPos = centerW - wi1;
            image.setXPos(xPos);
            float yPos = bY + bH / 2.0F - hi / 2.0F;
            image.setYPos(yPos);
            // Settings come from the old image, but scale is reset to 1 so any zoom applied to the
            // old picture is dropped.
            padding.scale = 1.0F;

            image.setSettings(padding);

            float alpha = (float) element.getModel().getBox().getAlpha();
            box.setAlpha(alpha);
            // Without aspectFit, the new box inherits the old box's svg mask, border and
            // aspect-fit flag, so the frame looks unchanged.
            if (!aspectFit) {
                box.setSvgString(element.getModel().getBox().getSvgString());
                box.setSvgUrl(element.getModel().getBox().getSvgUrl());
                box.setBorderWidth(element.getModel().getBox().getBorderWidth());
                box.setBorderColor(element.getModel().getBox().getBorderColor());
                box.setAspectFitMask(element.getModel().getBox().isAspectFitMask());

            }

            // With aspectFit, the mask is reset to "default_svg_stroke" with aspect-fit masking,
            // whatever the old box used.
            if (aspectFit) {
                box.setAspectFitMask(true);
                box.setSvgUrl("default_svg_stroke");
                box.setMaintainAspect(0);
            } else {
                box.setMaintainAspect(element.getModel().getBox().getMaintainAspect());
            }

            // A nonzero timestamp marks the old image as a cutout; its image file and its mask
            // file are passed to deleteOnExit.
            if (image1.getTimestamp() != 0) {

                File oldFile = new File(image1.getImgName());
                File maskFile = new File(getCutoutMaskDir(TemplateEditor.getInstance().getProject().getProjectId()), Utils.md5Hash(image1.getLocalPath()));

                oldFile.deleteOnExit();
                maskFile.deleteOnExit();

            }
        } else {
            // Default placement: width 0.5 with x 0.25, vertically centered, e.g. aspect 2 gives y
            // = 0.5 - 0.5/2/2 = 0.375.
            image.setWidth(0.5D);
            image.setXPos(0.25D);
            image.setYPos(0.5D - 0.5D / aspect / 2.0D);
            box.setBorderColor("#000000");
        }
        imageArray.add(image);

        // When replacing without aspectFit, the old box's aspect ratio is kept; otherwise the
        // ratio is height over width of the new image, e.g. aspect 1.5 gives about 0.667.
        if (element != null && !aspectFit) {
            box.setAspectRatio(element.getModel().getBox().getAspectRatio());
        } else {
            box.setAspectRatio(1.0D / aspect);
            box.setMaintainAspect(aspectFit ? 1 : 0);
        }

        box.setImages(imageArray);
        box.setAssets(assets);
        return box;
    }

    /**
     * Returns null when the cache was never created, when src is null, or when src has not been
     * loaded.
     */
    public Bitmap getBitmap(String src) {
        if (null != this.bitmaps && null != src) {
            return this.bitmaps.get(src);
        } else {
            return null;
        }
    }

    /**
     * Index stored as a canvas item's type; TEMPLATE_IMAGE and any other type not listed map to 0.
     */
    public int getOptionTypeIndex(FilterCreater.OptionType type) {
        switch (type) {
            case TEMPLATE_SHAPE:
                return 1;
            case TEMPLATE_STICKER:
                return 2;
            case TEMPLATE_ILLUSTRATIONS:
                return 3;
            default:
                return 0;
        }
    }

    /**
     * Entity id and z-order both get the next counter value, e.g. maxZIndex 4 gives 5 to both.
     * Index is only filled when it is still 0.
     */
    private void assignZIndex(DesignItem item) {
        item.setEntityId(++this.maxZIndex);
        item.setZOrder(this.maxZIndex);
        if (item.getIndex() == 0) {
            item.setIndex(this.maxZIndex);
        }

    }

    /**
     * Builds a canvas item from a whole template and fills in missing color dictionaries with
     * identity maps (each color maps to itself), so later recoloring has a key for every color.
     * The item is centered at half width, and the vertical offset is divided by the project
     * aspect, e.g. item aspect 1 and project aspect 1 give y = 0.25. No z index is assigned here;
     * addTemplateLayer does that.
     */
    public DesignItem createTemplateItem(Template template) {
        DesignItem item = new DesignItem();
        CanvasItem canvasItem = template.getCanvasItem();
        // Runs only when the canvas has no shape color map yet; an existing map is left as is.
        if (canvasItem.getShapeColors() == null) {
            Map<String, String> map = new HashMap<>();
            for (Shape shape : canvasItem.getShapes()) {
                map.put(shape.getMetaData().getColor(), shape.getMetaData().getColor());
            }
            canvasItem.setShapeColors(map);
        }
        if (canvasItem.getGlobalCanvases() != null) {
            for (GlobalCanvas globalCanvasItem : canvasItem.getGlobalCanvases()) {
                Map<String, String> shapeColorDict = new HashMap<>();
                if (globalCanvasItem.getShapeObjects() != null) {
                    for (Shape shape : globalCanvasItem.getShapeObjects()) {
                        shapeColorDict.put(shape.getMetaData().getColor(), shape.getMetaData().getColor());
                    }
                    globalCanvasItem.setShapeColorDict(shapeColorDict);
                }
                // Line-style shapes and font colors replace the dictionaries built from the shape
                // objects above.
                if (globalCanvasItem.getLineStyle() != null && globalCanvasItem.getLineStyle().getLineStyleArray().size() > 0) {
                    List<TextStyle> triplets = globalCanvasItem.getLineStyle().getLineStyleArray();
                    Map<String, String> shapeColors = new HashMap<>();
                    Map<String, String> textColors = new HashMap<>();
                    for (TextStyle triplet : triplets) {
                        for (Shape shape : triplet.getShapeObjects()) {
                            shapeColors.put(shape.getMetaData().getColor(), shape.getMetaData().getColor());
                        }
                        textColors.put(triplet.getFontColor(), triplet.getFontColor());
                    }
                    globalCanvasItem.setShapeColorDict(shapeColors);
                    globalCanvasItem.setTextColorDict(textColors);
                }
                // Runs after the line-style block, so when both styles are present, the word-style
                // colors are the ones kept.
                if (globalCanvasItem.getWordStyle() != null && globalCanvasItem.getWordStyle().getWordStyleArray().size() > 0) {
                    List<TextStyle> triplets = globalCanvasItem.getWordStyle().getWordStyleArray();
                    Map<String, String> shapeColors = new HashMap<>();
                    Map<String, String> textColors = new HashMap<>();
                    for (TextStyle triplet : triplets) {
                        for (Shape shape : triplet.getShapeObjects()) {
                            shapeColors.put(shape.getMetaData().getColor(), shape.getMetaData().getColor());
                        }
                        textColors.put(triplet.getFontColor(), triplet.getFontColor());
                    }
                    globalCanvasItem.setShapeColorDict(shapeColors);
                    globalCanvasItem.setTextColorDict(textColors);
                }
            }
        }
        item.setCanvas(canvasItem);
        item.setWidth(0.5D);
        item.setItemType(1);
        item.setXPos(0.5D - item.getWidth() / 2.0F);
        item.setYPos(0.5D - item.getWidth() / item.getAspect() / 2.0F / this.getAspectRatio());
        item.setPro(template.isPro() ? 1 : 0);
        return item;
    }

    /**
     * Wraps one shape from the template into a new canvas item, centers it like
     * createTemplateItem, and gives it the next entity id through assignZIndex.
     */
    public DesignItem createItemForType(Template template, FilterCreater.OptionType type) {
        DesignItem item = new DesignItem();
        CanvasItem canvasItem = this.createCanvasItem(template, type);
        IntPair size = this.getCanvasSize();
        // A zero canvas width defaults to half the canvas pixel width, e.g. 1080 gives 540; this
        // is skipped when initLayers has not set the size yet.
        if (canvasItem.getCanvasWidth() == 0.0D && null != size) {
            canvasItem.setCanvasWidth(0.5D * (double) size.first);
        }

        item.setCanvas(canvasItem);
        item.setWidth(0.5D);
        item.setItemType(1);
        item.setXPos(0.5D - item.getWidth() / 2.0F);
        item.setYPos(0.5D - item.getWidth() / item.getAspect() / 2.0F / this.getAspectRatio());
        item.setPro(template.isPro() ? 1 : 0);
        this.assignZIndex(item);
        return item;
    }

    /**
     * Sorts the design items by ascending z-order, then renumbers them from 1. The post-increment
     * runs before setZOrder, so z-orders 7, 2, 9 become 2, 7, 9 and then 1, 2, 3. The layers list
     * itself is not reordered.
     */
    public void sortLayerItems() {
        if (template.getImageData() != null && template.getImageData().getDesignItems() != null) {
            Collections.sort(template.getImageData().getDesignItems(), new Comparator<DesignItem>() {
                @Override
                public int compare(DesignItem first, DesignItem second) {
                    return first.getZOrder() - second.getZOrder();
                }
            });
            int x = 0;
            while (x < template.getImageData().getDesignItems().size()) {
                DesignItem item = this.template.getImageData().getDesignItems().get(x++);
                item.setZOrder(x);
            }
        }

    }

    /**
     * With element, the item keeps the old item's ids, z-order, width, x and rotation, so it replaces
     * that item in place. Without it, the item is centered at half width, with a fresh entity id
     * and an index equal to the layer count.
     */
    public DesignItem createImageItem(String path, FilterCreater.OptionType type, SvgBoxRenderer element, double aspect, int w, boolean isCutout, long timestamp, boolean aspectFit) {
        DesignItem item = new DesignItem();
        BoxItem box = this.createBoxItem(path, type, element, aspect, w, isCutout, timestamp, aspectFit);
        // A fresh image shows masking options; a replacement keeps whatever the old box had.
        box.setShowMaskingOptions(element == null ? true : element.getModel().getBox().isShowMaskingOptions());
        item.setBox(box);
        if (null != element) {
            DesignItem boxItem = element.getModel();
            item.setIndex(boxItem.getIndex());
            item.setEntityId(boxItem.getEntityId());
            item.setZOrder(boxItem.getZOrder());
            item.setItemType(boxItem.getItemType());
            item.setWidth(boxItem.getWidth());
            item.setAspect(aspect);
            item.setXPos(boxItem.getXPos());
            // Keeps the vertical center of the old item: new y = old y + old height/2 - new
            // height/2. E.g. old width 0.5 and aspect 1 (height 0.5), new aspect 2 (height 0.25)
            // gives old y + 0.125.
            item.setYPos(boxItem.getYPos() - item.getWidth() / item.getAspect() / 2.0F + boxItem.getWidth() / boxItem.getAspect() / 2.0F);
            item.setAngle(boxItem.getRotation());
            item.getBox().setMaintainAspect(0);
            item.getBox().setAspectRatio(1.0D / aspect);
        } else {
            item.setWidth(0.5D);
            item.setItemType(0);
            item.setXPos(0.5D / 2.0D);
            item.setYPos(0.5D - 0.5D / aspect / 2.0D);
            // The index that assignZIndex may set here is overwritten two lines below by the layer
            // count.
            this.assignZIndex(item);
            item.setAspect(aspect);
            item.setIndex(this.getLayers() == null ? 0 : this.getLayers().size());
            item.getBox().setSvgString(null);
            item.getBox().setSvgUrl("default_svg_stroke");
            item.getBox().setFillFrame(false);
            item.getBox().setMaintainAspect(0);
        }

        return item;
    }

    /**
     * Builds a canvas item holding one global canvas with one shape, named by the template's image
     * URL and using the template's parsed aspect (the global canvas takes its inverse).
     * Illustrations read their SVG text from the cached file and get metadata type 3. Stickers get
     * type 1. Any other type keeps the metadata's default type.
     */
    private CanvasItem createCanvasItem(Template template, FilterCreater.OptionType type) {
        CanvasItem canvasItem = new CanvasItem();
        canvasItem.setAspect(template.parseAspect());
        canvasItem.setItemType(this.getOptionTypeIndex(type));
        GlobalCanvas globalCanvasItem = new GlobalCanvas();
        globalCanvasItem.setCanvasType(0);
        globalCanvasItem.setItemType(0);
        globalCanvasItem.setAspect(1.0F / template.parseAspect());
        canvasItem.setAlpha(1.0D);
        globalCanvasItem.setBgShapeAlpha(1.0D);
        Shape shape = new Shape();
        shape.setAngle(0.0F);
        shape.setAnchorPoint(8);
        shape.setAspect(template.parseAspect());
        ShapeMetadata metadata = new ShapeMetadata();
        metadata.setAlpha(1.0D);
        metadata.setName(template.getImgUrl());
        metadata.setSvgMaintainAspect(true);
        if (type == FilterCreater.OptionType.TEMPLATE_ILLUSTRATIONS) {
            metadata.setSvgString(CacheFiles.readTextFile(template.getImgUrl()));
            metadata.setType(this.getMetadataTypeIndex(FilterCreater.MetadataType.ILLUSTRATION));
            // Collects every distinct six-hex-digit color after a '#' into an identity map; a
            // color that appears twice in the SVG gives one entry.
            Pattern pattern = Pattern.compile("#[0-9A-Fa-f]{6}");
            Matcher matcher = pattern.matcher(metadata.getSvgString());
            Map<String, String> colors = new HashMap<>();
            while (matcher.find()) {
                colors.put(matcher.group(0), matcher.group(0));
            }
            metadata.setAttributes(colors);
        } else if (type == FilterCreater.OptionType.TEMPLATE_STICKER) {
            metadata.setType(this.getMetadataTypeIndex(FilterCreater.MetadataType.PNG));
        }

        shape.setMetaData(metadata);
        globalCanvasItem.addShape(shape);
        canvasItem.addGlobalCanvas(globalCanvasItem);
        return canvasItem;
    }

    /**
     * Integer codes stored in shape metadata; createShapeLayer and createStickerShapeLayer branch
     * on codes 1 and 2.
     */
    public int getMetadataTypeIndex(FilterCreater.MetadataType type) {
        switch (type) {
            case PNG:
                return 1;
            case CANVAS:
                return 2;
            case ILLUSTRATION:
                return 3;
            default:
                return 0;
        }
    }

    /**
     * Sorts the design items first, then reads the dimension string as "width-height", e.g.
     * "1080-1920" gives 1080 by 1920, with decimals cut off. With fewer than two parts or a zero
     * height, the item stays 1 by 1. Text that is not numeric makes Double.parseDouble throw.
     */
    private void updateResizeItem() {
        sortLayerItems();
        resizeItem = new ResizeCategory.ResizeItem(1, 1);
        String[] sizes = template.getDimension().split("-");
        if (sizes.length > 1 && sizes.length > 1) {
            if (Double.parseDouble(sizes[1]) != 0.0D) {
                resizeItem.setWidth((int) Double.parseDouble(sizes[0]));
                resizeItem.setHeight((int) Double.parseDouble(sizes[1]));
                resizeItem.setWSize((int) Double.parseDouble(sizes[0]));
                resizeItem.setHSize((int) Double.parseDouble(sizes[1]));
            }
        }
    }

    /**
     * Goes through the private template constructor, which gives the project a new id and the name
     * "Untitled".
     */
    public static TemplateProject fromTemplate(Template template) {
        return new TemplateProject(template);
    }

    /**
     * Metadata types 1 and 2 (PNG and CANVAS in getMetadataTypeIndex) become
     * AnchoredTemplateLayer, and every other type becomes AnchoredSvgShape. A null shape gives a
     * FixedRatioShape built with that null shape.
     */
    public static BaseShapeItem createShapeLayer(Shape shape, TransformedPair triplet, int count) {
        if (shape != null) {
            if (shape.getMetaData().getType() != 1 && shape.getMetaData().getType() != 2) {
                return new AnchoredSvgShape(shape, triplet, count);
            } else {
                return new AnchoredTemplateLayer(shape, triplet, count);
            }
        } else {
            return new FixedRatioShape(shape, triplet);
        }
    }

    /**
     * Same dispatch as createShapeLayer, but builds the sticker classes: BitmapShape for types 1
     * and 2, SvgShape otherwise.
     */
    public static BaseShapeItem createStickerShapeLayer(Shape shape, TransformedPair triplet, int count) {
        if (shape != null) {
            if (shape.getMetaData().getType() != 1 && shape.getMetaData().getType() != 2) {
                return new SvgShape(shape, triplet, count);
            } else {
                return new BitmapShape(shape, triplet, count);
            }
        } else {
            return new FixedRatioShape(shape, triplet);
        }
    }

    /**
     * Canvas type two gives TextLayer and type three gives TextLayer2; any other type returns
     * null, which callers must handle.
     */
    public static TextShape createCanvasLayer(GlobalCanvas globalCanvas, TransformedPair triplet) {
        if (globalCanvas.isCanvasTypeTwo()) {
            return new TextLayer(globalCanvas, triplet);
        } else {
            return globalCanvas.isCanvasTypeThree() ? new TextLayer2(globalCanvas, triplet) : null;
        }
    }

    public ResizeCategory.ResizeItem getResizeItem() {
        return this.resizeItem;
    }

    public IntPair getCanvasSize() {
        return this.canvasSize;
    }

    public float getScale() {
        return this.scale;
    }

    public Template getTemplateCopy() {
        return this.templateCopy;
    }

    public String getName() {
        return this.name;
    }

    public List<BaseLayer> getLayers() {
        return this.layers;
    }

    /**
     * Scans in list order, so the bottom-most match wins; it must be drawable, have a DesignItem
     * model and hold at least one image in its box.
     */
    public BaseLayer findFirstImageLayer() {
        if (null != this.layers) {
            Iterator<BaseLayer> iter = this.layers.iterator();

            while (iter.hasNext()) {
                BaseLayer layer = iter.next();
                if (layer.isDrawable() && layer.getModel() instanceof DesignItem && ((DesignItem) layer.getModel()).getBox().getImages().size() > 0) {
                    return layer;
                }
            }
        }

        return null;
    }

    /**
     * Returns the bottom-most drawable DesignItem layer whose box is marked as a cutout.
     */
    public BaseLayer findFirstFlaggedLayer() {
        if (null != this.layers) {
            Iterator<BaseLayer> iter = this.layers.iterator();

            while (iter.hasNext()) {
                BaseLayer layer = iter.next();
                if (layer.isDrawable() && layer.getModel() instanceof DesignItem && ((DesignItem) layer.getModel()).getBox().isCutout()) {
                    return layer;
                }
            }
        }

        return null;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public String getProjectId() {
        return projectId;
    }

    /**
     * Returns the project's undo or redo folder, creating it when missing.
     */
    public File getHistoryDir(boolean undo) {
        // Runs first so the project folder exists, because the mkdir below creates only the undo
        // or redo level.
        ensureDirectory();
        String dir = getProjectDir(this.projectId);
        File file = new File(dir + "/" + (undo ? "undo" : "redo"));
        if (!file.exists()) {
            file.mkdir();
        }
        return file;
    }

    public Template getTemplate() {
        return template;
    }

    /**
     * Template aspect, used as a divisor when centering new items vertically and when fitting the
     * background.
     */
    public float getAspectRatio() {
        return template.getAspect();
    }

    /**
     * The first call builds the layers at this size and leaves scale unchanged. Later calls set
     * scale to the new width over the original width, e.g. 540 over 1080 gives 0.5; the height is
     * ignored.
     */
    public void updateScale(IntPair size) {
        if (null == this.layers) {
            initLayers(size);
        } else {
            this.scale = size.first / (float) this.canvasSize.first;
        }
    }

    /**
     * Requests every image URL of the template; the callback replaces the whole cache with the
     * returned map, so the map created here is dropped once loading finishes.
     */
    public void loadBitmaps(BooleanCallback loadCallback) {
        if (null == this.bitmaps) {
            this.bitmaps = new ConcurrentHashMap<>();
        }
        CacheFiles.loadBitmapsAsync(getTemplate().collectImageUrls(), new BitmapMapCallback() {
            @Override
            public void onBitmapsLoaded(Map<String, Bitmap> map) {
                bitmaps = map;
                if (null != loadCallback) {
                    loadCallback.onResult(true);
                }

            }
        });
    }

    /**
     * Calls resetMatrix on every layer so each one recomputes its transform.
     */
    public void refreshLayers() {
        if (null != this.layers) {
            Iterator<BaseLayer> iter = this.layers.iterator();

            while (iter.hasNext()) {
                BaseLayer layer = iter.next();
                layer.resetMatrix();
            }
        }
    }

    /**
     * Loads the picture, then sizes the background to cover the canvas. For a 1000x500 image
     * (aspect 2) on a template aspect of 1: 1 is greater than 0.5, so width = 2, x = -0.5, y = 0.
     * For 500x1000 (aspect 0.5): width 1, height 2, y = 0.5 - 2/2 = -0.5. The callback gets the
     * new background layer, or null when no bitmap was read.
     */
    public void addBackgroundImage(final String path, final LayerCallback callback) {

        final TemplateProject self = this;
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);

        this.loadBitmapsAsync(paths, new BooleanCallback() {
            @Override
            public void onResult(boolean b) {
                if (b) {
                    final Bitmap bmp = self.getBitmap(path);
                    if (null != bmp) {
                        float aspect = (float) bmp.getWidth() / (float) bmp.getHeight();


                        final BGImage bgImage = self.getTemplate().getImageData().getBgImageObj();
                        final double parentAspectRatio = self.getTemplate().getAspect();
                        // An existing background object is reused, so its other settings are kept
                        // and only the image and geometry change.
                        final BGImage background = (null == bgImage) ? new BGImage() : bgImage;
                        background.setImgName(path);
                        final double bgAspect = aspect;
                        background.setAspectWH(bgAspect);
                        final double coverAspect = 1.0F / aspect;

                        if (parentAspectRatio > coverAspect) {
                            background.setWidth(bgAspect * parentAspectRatio);
                        } else {
                            background.setWidth(1.0D);
                        }
                        final double cWidth = background.getWidth();
                        final double cHeight = cWidth / background.getAspectWH();

                        background.setXPos(parentAspectRatio > coverAspect ? ((0.5d - cWidth / 2d)) : 0);
                        background.setYPos(parentAspectRatio > coverAspect ? 0 : ((0.5d - cHeight / (parentAspectRatio * 2d))));


                        self.getTemplate().getImageData().setBgImageObj(background);

                        // When no asset list exists, the single-path list becomes the asset list
                        // itself.
                        if (self.getTemplate().getImageData().getAssetArray() != null) {
                            self.getTemplate().getImageData().getAssetArray().add(path);
                        } else {
                            self.getTemplate().getImageData().setAssetArray(paths);
                        }
                        callback.onResult(self.replaceBackgroundLayer());
                    } else {
                        callback.onResult(null);
                    }
                }
            }
        });


    }

    /**
     * Only paths that are not cached, or whose cached bitmap was recycled, are requested; the
     * results are merged into the cache and the callback always receives true. The cache must
     * already exist (template constructor or loadBitmaps), since it is read before any null check.
     */
    public void loadBitmapsAsync(ArrayList<String> paths, BooleanCallback cb) {
        TemplateProject self = this;
        List<String> missing = new ArrayList<>();
        if (null != paths) {
            for (String path : paths) {
                final Bitmap bmp = self.bitmaps.get(path);
                if (null == bmp || bmp.isRecycled()) {
                    missing.add(path);
                }
            }
        }

        CacheFiles.loadBitmapsAsync(missing, new BitmapMapCallback() {
            @Override
            public void onBitmapsLoaded(Map<String, Bitmap> map) {
                self.bitmaps.putAll(map);
                if (null != cb) {
                    cb.onResult(true);
                }
            }
        });
    }

    /**
     * Swaps a canvas layer for a new item of the given type. The new item takes the old item's
     * ids, z-order, position, rotation and settings, and its canvas takes the old canvas's
     * settings. The new layer goes where the old layer was, or, when element is null or not
     * listed, at size-1, which is just before the last layer.
     */
    public BaseLayer replaceLayerWithTemplate(Template parent, DesignGroupNode element, FilterCreater.OptionType type) {
        DesignItem item = this.createItemForType(parent, type);
        if (element != null) {
            // The old item is removed from the template so that the list holds only the
            // replacement after the add below.
            DesignItem oldItem = element.getModel();
            this.getTemplate().getImageData().getDesignItems().remove(oldItem);
            item.setEntityId(oldItem.getEntityId());
            item.setIndex(oldItem.getIndex());
            item.setZOrder(oldItem.getZOrder());
            item.setXPos(oldItem.getXPos());
            item.setYPos(oldItem.getYPos());
            item.setAngle(oldItem.getRotation());
            Settings padding = oldItem.createSettings();
            item.setSettings(padding);
            BaseModel canvas = oldItem.getCanvas();
            CanvasItem canvasItem = item.getCanvas();
            Settings canvasPadding = canvas.createSettings();
            canvasItem.setSettings(canvasPadding);
            item.setCanvas(canvasItem);
        }

        this.getTemplate().getImageData().getDesignItems().add(item);
        IntPair size = this.getCanvasSize();

        // The index is read before removal; inserting at it afterwards puts the new layer in the
        // old slot.
        int idx = this.getLayers().indexOf(element);
        if (element != null) {
            this.getLayers().remove(element);
        }

        if (idx == -1) {
            idx = this.getLayers().size() - 1;
        }

        DesignGroupNode newLayer = new DesignGroupNode(item, size);
        this.getLayers().add(idx, newLayer);
        newLayer.selectChildAt(0.0F, 0.0F);
        return newLayer;
    }

    /**
     * Appends an illustration item on top, with z-order and index equal to the layer count.
     */
    public BaseLayer addIllustration(Template template) {
        return this.addLayer(this.createItemForType(template, FilterCreater.OptionType.TEMPLATE_ILLUSTRATIONS));
    }

    /**
     * The timestamp makes new cutout and mask names unique as md5(path + timestamp). An existing
     * untimestamped mask is renamed to that name. With withAi and an existing untimestamped
     * cutout, the cutout is renamed and loaded instead of path. In the callback, the old images'
     * timestamped files go to deleteOnExit and the old item is replaced. The new layer takes the
     * old slot, or size-1, and z-orders are renumbered.
     */
    public void replaceImage(final String path, final SvgBoxRenderer element, LayerCallback callback, final boolean withAi, boolean aspectFit) {
        ArrayList<String> paths = new ArrayList<>();
        final long timestamp = Calendar.getInstance().getTimeInMillis();


        File tempCutOut = new File(getImageCutoutDir(TemplateEditor.getInstance().getProject().getProjectId()), Utils.md5Hash(path));
        File file = new File(getImageCutoutDir(TemplateEditor.getInstance().getProject().getProjectId()), Utils.md5Hash(path + timestamp));
        File maskFile = new File(getCutoutMaskDir(TemplateEditor.getInstance().getProject().getProjectId()), Utils.md5Hash(path));

        if (maskFile.exists()) {
            maskFile.renameTo(new File(getCutoutMaskDir(TemplateEditor.getInstance().getProject().getProjectId()), Utils.md5Hash(path + timestamp)));
        }

        if (withAi && tempCutOut.exists()) {
            tempCutOut.renameTo(file);
            paths.add(file.getPath());
        } else {
            paths.add(path);
        }
        this.loadBitmapsAsync(paths, new BooleanCallback() {
            @Override
            public void onResult(boolean loaded) {
                Bitmap bmp = getBitmap(paths.get(0));
                if (null != bmp) {
                    // Create a new Image.
                    float aspect = (float) bmp.getWidth() / (float) bmp.getHeight();

                    final DesignItem item = createImageItem(path, FilterCreater.OptionType.TEMPLATE_IMAGE, element, aspect, bmp.getWidth(), withAi, timestamp, aspectFit);


                    if (element != null) {
                        for (Image image : element.getModel().getBox().getImages()) {

                            File oldFile = new File(TemplateProject.getImageCutoutDir(TemplateEditor.getInstance().getProject().getProjectId()), Utils.md5Hash(image.getLocalPath() + image.getTimestamp()));
                            File maskFile = new File(TemplateProject.getCutoutMaskDir(TemplateEditor.getInstance().getProject().getProjectId()), Utils.md5Hash(image.getLocalPath() + image.getTimestamp()));

                            oldFile.deleteOnExit();
                            maskFile.deleteOnExit();

                        }

                        getTemplate().getImageData().getDesignItems().remove(element.getModel());

                    }

                    // Read before the old layer is removed, so the insert below lands in the old
                    // position.
                    int idx = getLayers().indexOf(element);
                    final DesignItem box = item;

                    box.getBox().setCutout(withAi);


                    TemplateProject.this.getTemplate().getImageData().getDesignItems().add(item);
                    TemplateProject.this.getLayers().remove(element);

                    if (box.getBox() != null) {
                        // Appends the path actually loaded to the asset list that createBoxItem
                        // has already filled.
                        box.getBox().getAssets().add(paths.get(0));
                    }

                    if (idx == -1) {
                        idx = getLayers().size() - 1;
                    }
                    SvgBoxRenderer newLayer = new SvgBoxRenderer(item, getCanvasSize());
                    getLayers().add(idx, newLayer);

                    // Renumbers the design items' z-orders from 1 after the remove and add.
                    sortLayerItems();

                    callback.onResult(newLayer);
                } else {
                    callback.onResult(null);
                }
            }
        });
    }

    /**
     * Uses the same renaming as replaceImage, then hands off to addLoadedImage once the bitmap is
     * cached.
     */
    public void addImage(final String path, final LayerCallback callback, final boolean withAi) {

        ArrayList<String> paths = new ArrayList<>();
        long timestamp = Calendar.getInstance().getTimeInMillis();

        File tempCutOut = new File(getImageCutoutDir(TemplateEditor.getInstance().getProject().getProjectId()), Utils.md5Hash(path));
        File file = new File(getImageCutoutDir(TemplateEditor.getInstance().getProject().getProjectId()), Utils.md5Hash(path + timestamp));
        File maskFile = new File(getCutoutMaskDir(TemplateEditor.getInstance().getProject().getProjectId()), Utils.md5Hash(path));
        if (maskFile.exists()) {
            maskFile.renameTo(new File(getCutoutMaskDir(TemplateEditor.getInstance().getProject().getProjectId()), Utils.md5Hash(path + timestamp)));
        }

        if (withAi && tempCutOut.exists()) {
            tempCutOut.renameTo(file);
            paths.add(file.getPath());
            // The untimestamped cutout file has just been renamed, so its cached bitmap is dropped
            // under the old path.
            if (withAi && bitmaps.containsKey(tempCutOut.getPath())) {
                bitmaps.remove(tempCutOut.getPath());
            }
        } else {
            paths.add(path);
        }

        this.loadBitmapsAsync(paths,
                (success) -> {
                    addLoadedImage(
                            paths,
                            path,
                            withAi,
                            timestamp,
                            callback,
                            success
                    );
                }
        );

    }

    /**
     * Replaces a canvas layer with a whole template. The new item takes the old item's ids,
     * z-order, position, rotation, width and settings, and goes into the old layer's slot or
     * size-1. Removing a null element leaves the list unchanged.
     */
    public BaseLayer replaceTemplateLayer(Template parent, DesignGroupNode element) {
        DesignItem item = this.createTemplateItem(parent);
        if (element != null) {
            DesignItem oldItem = element.getModel();
            this.getTemplate().getImageData().getDesignItems().remove(oldItem);
            item.setEntityId(oldItem.getEntityId());
            item.setIndex(oldItem.getIndex());
            item.setZOrder(oldItem.getZOrder());
            item.setXPos(oldItem.getXPos());
            item.setYPos(oldItem.getYPos());
            item.setAngle(oldItem.getRotation());
            item.setWidth(oldItem.getWidth());
            Settings padding = oldItem.createSettings();
            item.setSettings(padding);
        }

        // Copies text in order between the non-type-zero canvases. With old texts "A" and "B" and
        // three text canvases in the new item, the third keeps its own text.
        if (element != null && element.isGroup()) {
            // Carry the texts of the old group over to the new one.
            List<String> texts = new ArrayList<>();
            List<GlobalCanvas> canvasList = element.getModel().getCanvas().getGlobalCanvases();
            for (GlobalCanvas item2 : canvasList) {
                if (!item2.isCanvasTypeZero()) {
                    String text = item2.getTrimmedText();
                    texts.add(text);
                }
            }

            int index = 0;
            List<GlobalCanvas> canvasList2 = item.getCanvas().getGlobalCanvases();
            for (GlobalCanvas item2 : canvasList2) {
                if (!item2.isCanvasTypeZero()) {
                    if (texts.size() > index) {
                        item2.setTextToRender(texts.get(index));
                    }
                    index++;
                }
            }
        }

        this.getTemplate().getImageData().getDesignItems().add(item);
        IntPair size = this.getCanvasSize();
        int idx = this.getLayers().indexOf(element);
        this.getLayers().remove(element);
        if (idx == -1) {
            idx = this.getLayers().size() - 1;
        }

        DesignGroupNode newLayer = new DesignGroupNode(item, size);
        this.getLayers().add(idx, newLayer);
        newLayer.selectChildAt(0.0F, 0.0F);
        return newLayer;
    }

    /**
     * Z-order and index are the layer count before the add, background included, e.g. background
     * plus two items gives 3. The layer is appended on top and its child at (0,0) is selected.
     * Canvas items become DesignGroupNode and all other items become SvgBoxRenderer.
     */
    public BaseLayer addLayer(DesignItem item) {
        item.setZOrder(null != this.layers ? this.layers.size() : 0);
        item.setIndex(null != this.layers ? this.layers.size() : 0);
        IntPair size = this.getCanvasSize();
        this.getTemplate().getImageData().getDesignItems().add(item);

        BaseLayer newLayer = null;

        if (item.isCanvas()) {
            newLayer = new DesignGroupNode(item, size);
        } else {
            newLayer = new SvgBoxRenderer(item, size);
        }

        if (this.getLayers() == null) {
            this.layers = new ArrayList<>();
        }

        this.getLayers().add(newLayer);
        newLayer.selectChildAt(0.0F, 0.0F);
        return newLayer;
    }

    /**
     * Calls recycleBitmap on each layer; layers may need their bitmaps again before drawing
     * afterwards.
     */
    public void commitLayers() {
        if (null != this.layers) {
            Iterator<BaseLayer> iter = this.layers.iterator();

            while (iter.hasNext()) {
                BaseLayer layer = iter.next();
                layer.recycleBitmap();
            }
        }

    }

    /**
     * Builds the sticker whatever the load result was, and sets its canvas assets to the one-entry
     * image URL list.
     */
    public void addSticker(Template template, LayerCallback c) {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(template.getImgUrl());
        this.loadBitmapsAsync(paths,
                (success) -> {
                    DesignItem newDesignItem = createItemForType(template, FilterCreater.OptionType.TEMPLATE_STICKER);
                    newDesignItem.setUserAdded(true);
                    if (newDesignItem.getCanvas() != null) {
                        newDesignItem.getCanvas().setAssets(paths);
                    }

                    BaseLayer newLayer = addLayer(newDesignItem);

                    c.onResult(newLayer);
                }

        );
    }

    /**
     * Makes sure the project folder exists, then writes the template's JSON to the path
     * ProjectManager gives for "metadata"; errors are only printed.
     */
    public void saveMetadata() {
        ensureDirectory();
        try {
            JSONObject json = new JSONObject(this.template.toJson());
            FileUtils.writeJson(
                    json,
                    ProjectManager.getInstance()
                            .getFilePath("metadata",
                                    this.projectId
                            )
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * assignZIndex gives a fresh entity id; addLayer then sets z-order and index to the layer
     * count.
     */
    public BaseLayer addTemplateLayer(Template template) {
        DesignItem item = this.createTemplateItem(template);
        assignZIndex(item);
        return this.addLayer(item);
    }

    /**
     * Turns a view point into canvas units by dividing by scale. If the current layer x still
     * contains the point and choosing a child there changes the selection, x is kept. Otherwise
     * layers are scanned from the top, and the first hit below x is taken, so repeated taps cycle
     * downward through overlaps. E.g. with [bg, A, B, C], x = B and the point inside A and C, A is
     * returned. With x null, the top-most hit wins.
     */
    public BaseLayer findLayerAt(final BaseLayer x, float mouseX, float mouseY, boolean flag) {
        mouseX /= this.scale;
        mouseY /= this.scale;
        if (x != null && x.supportsFlip() && x.isMovable() && x.containsPoint(mouseX, mouseY)) {
            BaseLayer previousChild = x.getSelectedChild();
            x.selectChildAt(mouseX, mouseY);
            if (previousChild != x.getSelectedChild()) {
                return x;
            }
        }

        BaseLayer result = null;
        int index0;
        if (x != null) {
            index0 = this.layers.indexOf(x);
        } else {
            index0 = this.layers.size();
        }

        int index = this.layers.size() - 1;
        int adjustedIndex = index0;

        // adjustedIndex tracks the highest hit index, starting at x's index; when nothing is hit
        // it stays at x's index and x is returned again.
        for (; index >= 0; --index) {
            BaseLayer layer = this.layers.get(index);
            if (layer.isMovable() && (flag && layer.isDrawable() || !flag) && layer.containsPoint(mouseX, mouseY)) {
                adjustedIndex = Math.max(adjustedIndex, index);
                if (index < index0) {
                    result = layer;
                    break;
                }
            }
        }

        // When there is no result, or the result supports editing, the top-most hit containing the
        // point is preferred.
        if ((result == null || result.supportsEdit()) && adjustedIndex < this.layers.size()) {
            BaseLayer layer = this.layers.get(adjustedIndex);
            if (result == null || layer.containsPoint(mouseX, mouseY)) {
                result = layer;
            }
        }

        if (result != null) {
            result.selectChildAt(mouseX, mouseY);
        }

        return result;
    }

    /**
     * The copy gets a new project id and the name "Untitled"; layers and bitmaps are not carried
     * over.
     */
    public TemplateProject copy() {
        return fromTemplate(this.getTemplate().copy());
    }

    public void setTemplateCopy(Template template) {
        this.templateCopy = template;
    }

    public void copyTemplate() {
        this.templateCopy = this.template.copy();
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Once the size is known, the canvas is scaled about the origin. Movable, unflipped layers are
     * drawn in list order, so later layers end up on top. The editor's hover item is then drawn
     * again above all of them.
     */
    public void drawLayers(Canvas canvas) {
        if (null != this.canvasSize) {
            canvas.scale(this.scale, this.scale, 0.0F, 0.0F);
        }

        if (null != this.layers) {
            Iterator<BaseLayer> iterator = this.layers.iterator();

            while (iterator.hasNext()) {
                BaseLayer layer = iterator.next();
                if (layer.isMovable() && !layer.isFlipped()) {
                    layer.draw(canvas);
                }
            }

            BaseLayer highlight = (BaseLayer) TemplateEditor.getInstance().getHoverItem().get();
            if (highlight != null && highlight.isMovable()) {
                highlight.draw(canvas);
            }
        }

    }

    /**
     * Before the copy, colors from each first shape's metadata are written into the original
     * item's canvas map and its global canvas dictionaries; the extra attributes are used when the
     * metadata is type zero, and empty maps are ignored. The flip flags are set from the shape
     * metadata. The model must be a DesignItem. The copy goes on top with z-order and index equal
     * to the layer count.
     */
    public BaseLayer duplicateLayer(BaseLayer x) {
        DesignItem originalItem = (DesignItem) x.getModel();
        if (originalItem.getCanvas() != null) {
            List<GlobalCanvas> globalCanvasItems = originalItem.getCanvas().getGlobalCanvases();
            for (GlobalCanvas globalCanvasItem : globalCanvasItems) {
                if (originalItem.getCanvas().getShapes() != null && originalItem.getCanvas().getShapes().size() > 0 && originalItem.getCanvas().getShapes().get(0) != null && originalItem.getCanvas().getShapes().get(0).getMetaData() != null) {
                    Map<String, String> shapeColors = originalItem.getCanvas().getShapes().get(0).getMetaData().getAttributes();
                    if (originalItem.getCanvas().getShapes().get(0).getMetaData().isTypeZero()) {
                        shapeColors = originalItem.getCanvas().getShapes().get(0).getMetaData().getExtraAttributes();
                    }
                    if (shapeColors != null && shapeColors.size() > 0) {
                        originalItem.getCanvas().setShapeColors(shapeColors);
                    }
                }

                if (globalCanvasItem.getShapeObjects() != null && globalCanvasItem.getShapeObjects().size() > 0 && globalCanvasItem.getShapeObjects().get(0) != null && globalCanvasItem.getShapeObjects().get(0).getMetaData() != null) {
                    Map<String, String> shapeColors = globalCanvasItem.getShapeObjects().get(0).getMetaData().getAttributes();
                    if (globalCanvasItem.getShapeObjects().get(0).getMetaData().isTypeZero()) {
                        shapeColors = globalCanvasItem.getShapeObjects().get(0).getMetaData().getExtraAttributes();
                    }
                    if (shapeColors != null && shapeColors.size() > 0) {
                        originalItem.getCanvas().setShapeColors(shapeColors);
                    }
                    if (shapeColors != null && shapeColors.size() > 0) {
                        globalCanvasItem.setShapeColorDict(shapeColors);
                    }

                    // A metadata flip value of -1 marks that axis as flipped.
                    originalItem.setHFlipped(globalCanvasItem.getShapeObjects().get(0).getMetaData().getFlipHorizontal() == -1);
                    originalItem.setVFlipped(globalCanvasItem.getShapeObjects().get(0).getMetaData().getFlipVertical() == -1);

                }

                // Line-style and word-style shapes then replace the dictionary, so the last
                // non-empty map wins.
                if (globalCanvasItem.getLineStyle() != null && globalCanvasItem.getLineStyle().getLineStyleArray().size() > 0) {
                    List<TextStyle> textStyleItems = globalCanvasItem.getLineStyle().getLineStyleArray();
                    if (textStyleItems.get(0) != null && textStyleItems.get(0).getShapeObjects() != null) {
                        List<Shape> shapeObjects = textStyleItems.get(0).getShapeObjects();
                        if (shapeObjects.size() > 0) {
                            Map<String, String> shapeColors = shapeObjects.get(0).getMetaData().getAttributes();
                            if (shapeObjects.get(0).getMetaData().isTypeZero()) {
                                shapeColors = shapeObjects.get(0).getMetaData().getExtraAttributes();
                            }
                            if (shapeColors != null && shapeColors.size() > 0) {
                                globalCanvasItem.setShapeColorDict(shapeColors);
                            }

                        }
                    }

                }

                if (globalCanvasItem.getWordStyle() != null && globalCanvasItem.getWordStyle().getWordStyleArray().size() > 0) {
                    List<TextStyle> textStyleItems = globalCanvasItem.getWordStyle().getWordStyleArray();
                    if (textStyleItems.get(0) != null && textStyleItems.get(0).getShapeObjects() != null) {
                        List<Shape> shapeObjects = textStyleItems.get(0).getShapeObjects();
                        if (shapeObjects.size() > 0) {
                            Map<String, String> shapeColors = shapeObjects.get(0).getMetaData().getAttributes();
                            if (shapeObjects.get(0).getMetaData().isTypeZero()) {
                                shapeColors = shapeObjects.get(0).getMetaData().getExtraAttributes();
                            }
                            if (shapeColors != null && shapeColors.size() > 0) {
                                globalCanvasItem.setShapeColorDict(shapeColors);
                            }

                        }
                    }

                }
            }
        }

        DesignItem item = originalItem.deepCopy();
        item.setZOrder(getLayers().size());
        item.setIndex(getLayers().size());
        IntPair size = this.getCanvasSize();
        this.getTemplate().getImageData().getDesignItems().add(item);


        BaseLayer newLayer = null;

        // Chooses by isBox, so any item that is not a box becomes a DesignGroupNode.
        if (originalItem.isBox()) {
            newLayer = new SvgBoxRenderer(item, size);
        } else {
            newLayer = new DesignGroupNode(item, size);

        }

        this.getLayers().add(newLayer);

        if (null == newLayer.getSelectedChild()) {
            newLayer.selectChildAt(0.0F, 0.0F);
        }
        return newLayer;
    }

    /**
     * Builds the background from the current image object and canvas size. A non-empty altered
     * color wins over the base color, and a missing '#' is added, e.g. "ff0000" becomes "#ff0000".
     * The new layer replaces the last layer that supports editing, in the same slot.
     */
    public BackgroundLayer replaceBackgroundLayer() {
        BackgroundLayer layer = new BackgroundLayer(this.getTemplate().getImageData().getBgImageObj(), this.canvasSize);
        try {
            String c = template.getImageData().getBgColor();
            if (!TextUtils.isEmpty(template.getImageData().getBgColorAltered())) {
                c = template.getImageData().getBgColorAltered();
            }

            if (!TextUtils.isEmpty(c)) {
                if (!c.startsWith("#")) {
                    c = "#" + c;
                }

                layer.setColor(c);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        int index = -1;
        if (null != this.layers) {
            Iterator<BaseLayer> iter = this.layers.iterator();

            while (iter.hasNext()) {
                BaseLayer x = iter.next();
                if (x.supportsEdit()) {
                    index = this.layers.indexOf(x);
                }
            }

            this.layers.set(index, layer);
        }

        return layer;

    }

    /**
     * Starts a new layer list with the background first, then one layer per box or canvas item in
     * design item order; items that are neither get no layer. maxZIndex is raised to the highest
     * entity id found, e.g. ids 3, 7, 5 leave 7, so the next assignZIndex gives 8.
     */
    public void initLayers(IntPair size) {
        this.canvasSize = size;
        this.layers = new ArrayList<BaseLayer>();
        ImageData imageData = this.template.getImageData();


        BackgroundLayer layer = new BackgroundLayer(imageData.getBgImageObj(), size);

        try {
            String c = template.getImageData().getBgColor();
            if (!TextUtils.isEmpty(template.getImageData().getBgColorAltered())) {
                c = template.getImageData().getBgColorAltered();
            }

            if (!TextUtils.isEmpty(c)) {
                if (!c.startsWith("#")) {
                    c = "#" + c;
                }
                layer.setColor(c);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.layers.add(layer);


        if (null != imageData.getDesignItems()) {
            Iterator<DesignItem> iter = imageData.getDesignItems().iterator();

            while (iter.hasNext()) {
                DesignItem item = iter.next();
                this.maxZIndex = this.maxZIndex > item.getEntityId() ? this.maxZIndex : item.getEntityId();
                if (item.isBox()) {

                    SvgBoxRenderer renderer = new SvgBoxRenderer(item, size);
                    this.layers.add(renderer);
                } else {
                    if (item.isCanvas()) {
                        DesignGroupNode node = new DesignGroupNode(item, size);
                        this.layers.add(node);
                    }
                }
            }
        }
    }

    /**
     * Builds a separate layer list for the given template without touching this project's layers
     * or template. Missing bitmaps are loaded with CacheFiles.loadBitmaps and merged into the
     * cache, so the cache must exist. The template's items are sorted and renumbered from 1 like
     * sortLayerItems, and background and item layers are built as in initLayers. restoreFromLayers
     * can install the result.
     */
    public List<BaseLayer> buildLayers(IntPair p, Template nodes) {
        List<String> sources = nodes.collectImageUrls();
        List<String> missing = new ArrayList<>();

        if (null != sources) {

            for (String path : sources) {
                final Bitmap bmp = this.bitmaps.get(path);
                if (null == bmp || bmp.isRecycled()) {
                    missing.add(path);
                }
            }
        }

        Map<String, Bitmap> loaded = CacheFiles.loadBitmaps(missing);
        this.bitmaps.putAll(loaded);

        Collections.sort(nodes.getImageData().getDesignItems(), new Comparator<DesignItem>() {
            @Override
            public int compare(DesignItem x, DesignItem y) {
                return x.getZOrder() - y.getZOrder();
            }
        });

        for (int i = 0; i < nodes.getImageData().getDesignItems().size(); i++) {
            DesignItem item = nodes.getImageData().getDesignItems().get(i);
            item.setZOrder(i + 1);
        }

        List<BaseLayer> list = new ArrayList<BaseLayer>();
        ImageData imageData = nodes.getImageData();


        BackgroundLayer layer = new BackgroundLayer(imageData.getBgImageObj(), p);

        try {
            String c = nodes.getImageData().getBgColor();
            if (!TextUtils.isEmpty(nodes.getImageData().getBgColorAltered())) {
                c = nodes.getImageData().getBgColorAltered();
            }

            if (!TextUtils.isEmpty(c)) {
                if (!c.startsWith("#")) {
                    c = "#" + c;
                }
                layer.setColor(c);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        list.add(layer);


        Iterator<DesignItem> iter = imageData.getDesignItems().iterator();

        while (iter.hasNext()) {
            DesignItem item = iter.next();
            if (item.isBox()) {

                SvgBoxRenderer renderer = new SvgBoxRenderer(item, p);
                list.add(renderer);
            } else {
                if (item.isCanvas()) {
                    DesignGroupNode node = new DesignGroupNode(item, p);
                    list.add(node);
                }
            }
        }
        return list;
    }

    /**
     * Installs a template, size and layer list together and calls setPlacement on each layer for
     * the new size; scale and maxZIndex are left as they were.
     */
    public void restoreFromLayers(IntPair p, Template nodes, List<BaseLayer> n) {
        this.template = nodes;
        this.canvasSize = p;
        this.layers = n;
        Iterator<BaseLayer> x = n.iterator();
        while (x.hasNext()) {
            BaseLayer k = x.next();
            k.setPlacement(canvasSize);
        }

    }

    /**
     * Removes the layer and its model. Each layer that does not support editing then gets its list
     * position as z-order, and the list is sorted by z-order. Collections.sort is stable, and the
     * comparator treats any pair with an editable layer as equal.
     */
    public void removeLayer(BaseLayer x) {
        if (this.layers.contains(x)) {
            this.layers.remove(x);
        }

        final BaseModel model = x.getModel();
        if (model instanceof DesignItem) {
            if (x.isDrawable()) {
                DesignItem item = (DesignItem) model;
                for (Image m : item.getBox().getImages()) {
                    if (TextUtils.isEmpty(m.getLocalPath())) {
                        File oldFile = new File(TemplateProject.getImageCutoutDir(TemplateEditor.getInstance().getProject().getProjectId()), Utils.md5Hash(m.getLocalPath() + m.getTimestamp()));
                        File f = new File(TemplateProject.getImageCutoutDir(TemplateEditor.getInstance().getProject().getProjectId()), Utils.md5Hash(m.getLocalPath() + m.getTimestamp()));

                        oldFile.deleteOnExit();
                        f.deleteOnExit();

                    }

                }
            }
            this.template.getImageData().getDesignItems().remove(model);
        }

        int idx = 0;
        for (idx = 0; idx < layers.size(); idx++) {
            BaseLayer i = layers.get(idx);
            if (!i.supportsEdit()) {
                final DesignItem item = (DesignItem) i.getModel();
                item.setZOrder(idx);
            }
        }
        Collections.sort(layers, new Comparator<BaseLayer>() {

            @Override
            public int compare(BaseLayer b1, BaseLayer b2) {
                if (!b1.supportsEdit() && !b2.supportsEdit()) {
                    return ((DesignItem) b1.getModel()).getZOrder() - ((DesignItem) b2.getModel()).getZOrder();
                }
                return 0;
            }
        });


    }

    /**
     * Gives the project a new cache, a new id and the name "Untitled", and renumbers item indexes
     * 0 to n-1 in list order. updateResizeItem then sorts the items by z-order, so indexes reflect
     * the order before the sort.
     */
    private TemplateProject(Template template) {
        bitmaps = new ConcurrentHashMap<>();
        projectId = ProjectManager.generateProjectId();
        name = "Untitled";
        this.template = template;
        if (template.getImageData().getDesignItems() != null) {
            for (int i = 0; i < template.getImageData().getDesignItems().size(); i++) {
                template.getImageData().getDesignItems().get(i).setIndex(i);
            }
        }
        updateResizeItem();
    }


    /**
     * Receives the new layer, or null when the needed bitmap could not be found in the cache.
     */
    public interface LayerCallback {

        public void onResult(BaseLayer item);

    }
}
