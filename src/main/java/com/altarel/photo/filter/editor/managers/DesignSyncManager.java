/*
 * Prepares a template project for syncing with the server and sends it. Local images are measured,
 * downscaled when large and given thumbnails, then described in an asset-list JSON for a
 * presigned-URL request. Once uploaded assets are known, buildSyncPayload rewrites the project's
 * image paths to their content URLs, bakes each item's input scale into its geometry and
 * serializes the design, which saveDesign posts. uploadFile PUTs one file's bytes to an endpoint.
 * A lazily created singleton carries state between these steps: the project id sent with presigned
 * requests, the upload map and the running byte total.
 */
package com.altarel.photo.filter.editor.managers;

import com.altarel.photo.filter.editor.constants.ServerConfig;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.feed.FeedImageLoader;
import com.altarel.photo.filter.editor.feed.FeedRequestParams;
import com.altarel.photo.filter.editor.login.AvatarUploader;
import com.altarel.photo.filter.editor.login.LoginManager;
import com.altarel.photo.filter.editor.models.Data;
import com.altarel.photo.filter.editor.models.DesignMetadata;
import com.altarel.photo.filter.editor.models.PresignedUrlData;
import com.altarel.photo.filter.editor.models.Properties;
import com.altarel.photo.filter.editor.models.SyncDesignData;
import com.altarel.photo.filter.editor.template.models.DesignItem;
import com.altarel.photo.filter.editor.template.models.GlobalCanvas;
import com.altarel.photo.filter.editor.template.models.Image;
import com.altarel.photo.filter.editor.template.models.ImageData;
import com.altarel.photo.filter.editor.template.models.IntPair;
import com.altarel.photo.filter.editor.template.models.Shape;
import com.altarel.photo.filter.editor.template.models.Template;
import com.altarel.photo.filter.editor.template.project.ProjectManager;
import com.altarel.photo.filter.editor.template.project.TemplateProject;
import app.manager.TemplateEditor;
import network.AuthHeaders;
import app.auth.DocumentFileUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DesignSyncManager {

    /**
     * Sent as the request text by enqueueRequest; requestPresignedUrls sets it, and until then it
     * is empty.
     */
    private String projectId = "";

    /**
     * Shared instance created by getInstance; prepareUploadAssets writes its uploads map directly.
     */
    private static DesignSyncManager instance;

    /**
     * Static byte total for the last prepareUploadAssets call, counting main images and their
     * generated thumbnails.
     */
    private static int totalSize;

    /**
     * Kept from the last prepareUploadAssets call, where it is used to resolve a file Uri to a
     * path for reading EXIF data.
     */
    private Context context;

    /**
     * Upload entries keyed by assetRefId as text, replaced by a fresh map on each
     * prepareUploadAssets call.
     */
    private HashMap<String, UploadItem> uploads;

    /**
     * One file to upload, matched to its asset in the presigned request by its assetRefId.
     */
    public static class UploadItem {

        /**
         * Local path of the file, either the caller's image or a cached JPEG written during
         * preparation.
         */
        private String path = "";

        /**
         * The assetRefId as text: the image index i for a main image, i + 100 for its thumbnail.
         */
        private String id = "";

        /**
         * For a thumbnail, the id of the image it was made from; null for main images.
         */
        private String parentId;

        public String getPath() {
            return path;
        }
    }
    private DesignSyncManager() {
    }

    /**
     * Posts projectJson to createDesign when isNew is true and to updateDesign otherwise; either
     * callback may be null and is then skipped.
     */
    public static void saveDesign(String projectJson, boolean isNew, Response.Listener onSucceed, Response.ErrorListener onError) {

        String URL = ServerConfig.baseUrl() + (isNew==true?"/project/createDesign":"/project/updateDesign");

        FeedRequestParams requestParams = new FeedRequestParams(URL, String.class, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                if (onSucceed != null)
                    onSucceed.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (onError != null)
                    onError.onErrorResponse(error);
            }
        });

        // Switched to POST before queueing; requestText receives the design JSON as its text
        // argument.
        requestParams.setMethod(com.android.volley.Request.Method.POST);
        FeedImageLoader.getInstance().requestText(requestParams, projectJson);
    }

    /**
     * Builds the design JSON that saveDesign posts. Folder ids and asset id are set only for a
     * loaded project: folders come from the template when it has any, else from the signed-in
     * user's default folder, else a list holding one null entry. Metadata is built before
     * properties, and building it rewrites the project's template in place (see buildDataPayload).
     */
    public static String buildSyncPayload(String asset_id, TemplateProject project, HashMap<String, PresignedUrlData.Asset> assets, ImageData imageData, int nbPhotos) {

        SyncDesignData design = new SyncDesignData();

        List<String> folderIds = new ArrayList<>();
        if(project.isLoaded()) {
            if(project.getTemplate().getFolderIds() != null && project.getTemplate().getFolderIds().size() > 0) {
                folderIds = project.getTemplate().getFolderIds();
            } else if (LoginManager.getInstance() != null && LoginManager.getInstance().getDefaultFolderId() != null) {
                folderIds.add(LoginManager.getInstance().getDefaultFolderId());
            }else {
                folderIds.add(null);
            }
            design.setFolderIds(folderIds);
            design.setAssetId(asset_id);
        }
        design.setName(project.getName());

        // The assets map is keyed by local file path, so the project's thumbnail path is looked up
        // to find its uploaded URL; with no match the thumb URL stays unset.
        String thumbId = ProjectManager.getInstance().getFilePath("thumbnail", project.getProjectId());
        if (assets.containsKey(thumbId)) {
            design.setThumbUrl(assets.get(thumbId).getMetadata().getContentUrl());
        }

        design.setMetadata(buildMetadata(project, assets, imageData));
        design.setProperties(buildProperties(project, nbPhotos));
        design.setTemplateType(SyncDesignData.TemplateType.DYNAMIC.getValue());

        String payloadJsonCompact = new GsonBuilder().serializeNulls().create().toJson(design);
        try {
            payloadJsonCompact.getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The returned JSON comes from a Gson with HTML escaping off, so characters such as = and
        // & in URLs stay literal; without serializeNulls on this Gson, null fields are left out.
        return new GsonBuilder().disableHtmlEscaping().create().toJson(design);
    }

    /**
     * Queues a POST with caching off whose text is the shared instance's projectId; classOfT is
     * passed straight through to FeedRequestParams.
     */
    public static void enqueueRequest(String URL,
                                      final Response.Listener<Object> onSucceed,
                                      final Response.ErrorListener onError,
                                      Class<?> classOfT)
    {
        FeedRequestParams requestParams = new FeedRequestParams(URL, classOfT, onSucceed, onError);


        requestParams.setMethod(com.android.volley.Request.Method.POST);
        requestParams.setShouldCache(false);

        FeedImageLoader.getInstance().requestText(requestParams, DesignSyncManager.getInstance().projectId);
    }

    /**
     * Delegates to enqueueRequest unchanged.
     */
    public static void sendRequest(String URL,
                                   final Response.Listener<Object> onSucceed,
                                   final Response.ErrorListener onError,
                                   Class<?> classOfT){

        enqueueRequest(URL, onSucceed, onError, classOfT);
    }

    /**
     * Creates the singleton on the first call and returns that same object afterwards.
     */
    public static DesignSyncManager getInstance() {
        if (instance == null) {
            instance = new DesignSyncManager();
        }
        return instance;
    }

    /**
     * Rewrites the template's design items in place for upload and wraps the template's image data
     * in a Data object. The dimension must be two numbers joined by '-'; with fewer than two parts
     * nothing is changed and null is returned, while a part that is not a number throws
     * NumberFormatException at the end, after the items were already rewritten.
     */
    public static Data buildDataPayload(TemplateProject project, HashMap<String, PresignedUrlData.Asset> assets, ImageData imageData)
    {
        String[] dims = project.getTemplate().getDimension().split("-");

        Data data = null;
        if (dims.length >= 2) {

            List<ImageData> imageDatas = new ArrayList<>();

            // The imageData argument is remapped only when it has a background image: each asset
            // path found in assets becomes its content URL, other paths are kept, and the
            // background image name is swapped the same way.
            if (imageData.getBgImageObj() != null) {

                ArrayList<String> orignialList = new ArrayList<>();

                for (String imgPath : imageData.getAssetArray()) {
                    if (assets.containsKey(imgPath)) {
                        orignialList.add(assets.get(imgPath).getMetadata().getContentUrl());
                    } else {
                        orignialList.add(imgPath);
                    }
                }
                imageData.setAssetArray(orignialList);

                if (assets.containsKey(imageData.getBgImageObj().getImgName()))
                    imageData.getBgImageObj().setImgName(assets.get(imageData.getBgImageObj().getImgName()).getMetadata().getContentUrl());
            }

            // Box and canvas items are handled separately; an item that is neither is left
            // unchanged.
            for (DesignItem item : project.getTemplate().getImageData().getDesignItems()) {

                if (item.isBox()) {
                    if (item.getBox().getAssets() != null && item.getBox().getAssets().size() > 0) {

                        List<String> originalList = new ArrayList<>();
                        for (String imgPath : item.getBox().getAssets()) {
                            PresignedUrlData.Asset asset = assets.get(imgPath);
                            if (asset != null) {
                                originalList.add(asset.metadata.getContentUrl());
                                item.getBox().getImages().get(item.getBox().getAssets().indexOf(imgPath)).setImgName(asset.metadata.getContentUrl());
                            } else if (imgPath.startsWith("http")) {
                                originalList.add(imgPath);
                            } else if (imgPath.contains("http")) {
                                imgPath = imgPath.substring(imgPath.indexOf("http"));
                                try {
                                    originalList.add(URLDecoder.decode(imgPath, "utf-8"));
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                        item.getBox().setAssets(originalList);
                    }

                    if (item.getBox().getImages() != null) {
                        // Image names follow the same rules as the asset paths, except that an
                        // unmatched name without "http" stays as it is instead of being removed.
                        for (Image image : item.getBox().getImages()) {
                            if (assets.containsKey(image.getImgName())) {
                                image.setImgName(assets.get(image.getImgName()).getMetadata().getContentUrl());
                            }else if (image.getImgName().startsWith("http")) {

                            } else if (image.getImgName().contains("http")) {
                                String imag = image.getImgName().substring(image.getImgName().indexOf("http"));
                                try {
                                    image.setImgName(URLDecoder.decode(imag, "utf-8"));
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                            }
                        }

                        // The first image's flip values set the item's flags: -1 marks a flipped
                        // axis, and any other value clears it.
                        if (item.getBox().getImages().size() > 0) {
                            item.setHFlipped(item.getBox().getImages().get(0).getFlipHorizontal() == -1);
                            item.setVFlipped(item.getBox().getImages().get(0).getFlipVertical() == -1);
                        }
                    }

                    // Bake the item's scale into its width and reset the scale to 1
                    double currentScale = item.getWidth();
                    double newScale = currentScale * item.getInputScale();
                    if (TemplateEditor.getInstance() != null) {
                        TemplateEditor.getInstance().getProject();
                    }


                    // Geometry is measured against the open editor's project canvas when there is
                    // one, else against the given project's canvas.
                    IntPair csize = (TemplateEditor.getInstance() != null && TemplateEditor.getInstance().getProject() != null
                            ? TemplateEditor.getInstance().getProject() : project).getCanvasSize();

                    if (csize != null) {
                        //Needed to center the images
                        Matrix matrix = new Matrix();
                        RectF mappedFrame = new RectF();
                        float scale = (float) (newScale / currentScale);
                        // Example: csize.first 1000, x 0.1, y 0.2, width 0.4, aspect 1, inputScale
                        // 1.5 gives the frame (100,200)-(500,600); scaling by 1.5 about its centre
                        // (300,400) gives left 0 and top 100, so x becomes 0, width 0.6, and y
                        // moves by -0.1 divided by the template aspect. Both axes use csize.first,
                        // so y is measured in canvas widths.
                        RectF originalFrame = new RectF(
                                item.getXPos() * csize.first,
                                item.getYPos() * csize.first,
                                (item.getXPos() + item.getWidth()) * csize.first,
                                (item.getYPos() + (item.getWidth() / item.getAspect())) * csize.first);
                        matrix.setScale(scale, scale, originalFrame.centerX(),
                                originalFrame.centerY());
                        matrix.mapRect(mappedFrame, originalFrame);

                        // The width changes only after originalFrame was built from the old width,
                        // and the top offset below needs the old yPos, so these steps cannot be
                        // reordered.
                        item.setWidth(newScale);
                        double top = (((double) mappedFrame.top / csize.first) - item.getYPos());
                        item.setXPos((double) mappedFrame.left / csize.first);
                        item.setYPos(item.getYPos() + (top / (TemplateEditor.getInstance() != null && TemplateEditor.getInstance().getProject() != null
                                ? TemplateEditor.getInstance().getProject() : project).getTemplate().getAspect()));

                        // Box images are rescaled from the old width to the new one before
                        // inputScale returns to 1; with the scale at 1, a second pass maps the
                        // frame onto itself and leaves the geometry unchanged.
                        item.scaleBoxImages(currentScale, newScale, item.getAspect());
                        item.setInputScale(1f);
                    }
                } else if (item.isCanvas()) {

                    // A missing shape list or colour map is replaced by an empty one, so the
                    // checks below and the serialized design find non-null values.
                    if (item.getCanvas().getShapes() == null) {
                        ArrayList<Shape> shapes = new ArrayList<>();
                        item.getCanvas().setShapes(shapes);
                    }

                    if (item.getCanvas().getShapeColors() == null) {
                        List<Image> imagess = new ArrayList<>();
                        Map<String,String> map=new HashMap<>();

                        item.getCanvas().setShapeColors(map);
                    }
                    // Each global canvas has its asset paths mapped to content URLs, with unknown
                    // paths kept; a null asset array becomes an empty list.
                    for(GlobalCanvas canvas: item.getCanvas().getGlobalCanvases()){

                        ArrayList<String> originalList = new ArrayList<>();
                        if(canvas.getAssetArray()!=null){
                            for (String imgPath : canvas.getAssetArray()) {
                                if (assets.containsKey(imgPath)) {
                                    originalList.add(assets.get(imgPath).getMetadata().getContentUrl());
                                } else {
                                    originalList.add(imgPath);
                                }}}
                        canvas.setAssetArray(originalList);
                        // Colour maps come from a shape's metadata: its extra attributes when
                        // isTypeZero is true, else its attributes, and only a non-empty map is
                        // applied. Later sources overwrite earlier ones, first the item's first
                        // shape and then each canvas's first shape object, so with several
                        // canvases the last one that has a map wins.
                        if(item.getCanvas().getShapes()!=null&&item.getCanvas().getShapes().size()>0&&item.getCanvas().getShapes().get(0)!=null){
                            if(item.getCanvas().getShapes().get(0).getMetaData()==null){

                            }else {
                                Map<String, String> mapObj = item.getCanvas().getShapes().get(0).getMetaData().getAttributes();
                                if(item.getCanvas().getShapes().get(0).getMetaData().isTypeZero()){
                                    mapObj=item.getCanvas().getShapes().get(0).getMetaData().getExtraAttributes();
                                }
                                if (mapObj != null && mapObj.size()>0)
                                    item.getCanvas().setShapeColors(mapObj);
                            }
                        }



                        // The first shape object also supplies the item's flip flags, -1 meaning
                        // flipped.
                        if(canvas.getShapeObjects()!=null&&canvas.getShapeObjects().size()>0&&canvas.getShapeObjects().get(0)!=null){
                            if(canvas.getShapeObjects().get(0).getMetaData()==null){

                            }else {
                                Map<String, String> mapObj = canvas.getShapeObjects().get(0).getMetaData().getAttributes();
                                if(canvas.getShapeObjects().get(0).getMetaData().isTypeZero()){
                                    mapObj=canvas.getShapeObjects().get(0).getMetaData().getExtraAttributes();
                                }

                                if (mapObj != null && mapObj.size()> 0.0)
                                    item.getCanvas().setShapeColors(mapObj);

                                if (mapObj != null && mapObj.size()> 0.0)
                                    canvas.setShapeColorDict(mapObj);

                                item.setHFlipped(canvas.getShapeObjects().get(0).getMetaData().getFlipHorizontal() == -1);
                                item.setVFlipped(canvas.getShapeObjects().get(0).getMetaData().getFlipVertical() == -1);
                            }
                        }
                        // The canvas colour dictionary is taken from its first shape object, then
                        // from the first line style's shapes, then from the first word style's
                        // shapes; the last non-empty one wins.
                        if(canvas.getLineStyle()!= null&&canvas.getLineStyle().getLineStyleArray().size()>0&&canvas.getLineStyle().getLineStyleArray().get(0)!=null){
                            if(canvas.getLineStyle().getLineStyleArray().get(0).getShapeObjects()==null){

                            }else {
                                List<Shape> shapeObject = canvas.getLineStyle().getLineStyleArray().get(0).getShapeObjects();
                                if(shapeObject.size()>0){
                                    Map<String,String> mapObj= shapeObject.get(0).getMetaData().getAttributes();
                                    if(shapeObject.get(0).getMetaData().isTypeZero()){
                                        mapObj=shapeObject.get(0).getMetaData().getExtraAttributes();
                                    }
                                    if(mapObj!=null&&mapObj.size()>0){
                                        canvas.setShapeColorDict(mapObj);
                                    }
                                }

                            }
                        }
                        if(canvas.getWordStyle()!= null&&canvas.getWordStyle().getWordStyleArray().size()>0&&canvas.getWordStyle().getWordStyleArray().get(0)!=null){
                            if(canvas.getWordStyle().getWordStyleArray().get(0).getShapeObjects()==null){

                            }else {
                                List<Shape> shapeObject = canvas.getWordStyle().getWordStyleArray().get(0).getShapeObjects();
                                if(shapeObject.size()>0){
                                    Map<String,String> mapObj= shapeObject.get(0).getMetaData().getAttributes();
                                    if(shapeObject.get(0).getMetaData().isTypeZero()){
                                        mapObj=shapeObject.get(0).getMetaData().getExtraAttributes();
                                    }
                                    if(mapObj!=null&&mapObj.size()>0){
                                        canvas.setShapeColorDict(mapObj);
                                    }
                                }
                            }
                        }
                    }

                    // Bake the item's scale into its width and reset the scale to 1
                    double currentScale = item.getWidth();
                    double newScale = currentScale * item.getInputScale();
                    if (TemplateEditor.getInstance() != null) {
                        TemplateEditor.getInstance().getProject();
                    }
                    // The canvas is chosen the same way as for boxes, written out as branches.
                    IntPair csize = null;
                    if (TemplateEditor.getInstance() == null) {
                        csize = project.getCanvasSize();
                    } else {
                        if (TemplateEditor.getInstance().getProject() == null) {
                            csize = project.getCanvasSize();
                        } else {
                            csize = TemplateEditor.getInstance().getProject().getCanvasSize();
                        }
                    }

                    if (csize != null) {
                        //Needed to center the images
                        Matrix matrix = new Matrix();
                        RectF mappedFrame = new RectF();
                        float scale = (float) (newScale / currentScale);

                        RectF originalFrame = new RectF(
                                item.getXPos() * csize.first,
                                item.getYPos() * csize.first,
                                (item.getXPos() + item.getWidth()) * csize.first,
                                (item.getYPos() + (item.getWidth() / item.getAspect())) * csize.first);
                        matrix.setScale(scale, scale, originalFrame.centerX(),
                                originalFrame.centerY());
                        matrix.mapRect(mappedFrame, originalFrame);

                        item.setWidth(newScale);
                        double top = (((double) mappedFrame.top / csize.first) - item.getYPos());
                        item.setXPos((double) mappedFrame.left / csize.first);
                        item.setYPos(item.getYPos() + (top / (TemplateEditor.getInstance() != null && TemplateEditor.getInstance().getProject() != null
                                ? TemplateEditor.getInstance().getProject() : project).getTemplate().getAspect()));
                        // No scaleBoxImages call here; only the position, width and scale are
                        // updated.
                        item.setInputScale(1f);
                    }else{

                    }
                }
            }

            // The list holds the template's own image data, whose items were rewritten above.
            imageDatas.add(project.getTemplate().getImageData());
            // Each dimension part is parsed as a double and truncated, so "1080.6-1920" passes
            // 1920 as the first argument and 1080 as the last.
            data = new Data((int) Double.parseDouble(dims[1]),  imageDatas, (int)Double.parseDouble(dims[0]));

        }

        return data;
    }

    /**
     * Wraps the data payload with the pro flag as 1.0 or 0.0 and a fixed empty string; through
     * buildDataPayload it also mutates the project.
     */
    public static DesignMetadata buildMetadata(TemplateProject project, HashMap<String, PresignedUrlData.Asset> assets, ImageData imageData)
    {
        return new DesignMetadata(
                buildDataPayload(project, assets, imageData),
                project.getTemplate().isPro() ? 1d : 0d,
                "");
    }

    /**
     * Builds the template's properties from its fields; the dimension is split on '-' and its
     * parts are parsed and truncated to int, so it needs at least two numeric parts or it throws.
     */
    public static Properties buildProperties(TemplateProject project, int nbPhotos)
    {
        Template template = project.getTemplate();
        String[] dims = template.getDimension().split("-");

        double width = Double.parseDouble(dims[0]);
        double height = Double.parseDouble(dims[0]);

        return new Properties(
                String.valueOf(template.getAspect()),
                template.getBlendType(),
                template.getDimension(),
                0d,
                template.getFormat(),
                (int) Double.parseDouble(dims[1]),
                template.getImageDisplayNameId(),
                template.getImageFormat(),
                template.getMaintainAspect(),
                template.getOpacity(),
                template.isPro() ? 1d : 0,
                template.getCategoryId(),
                template.getProductImageId(),
                template.getRepeat(),
                template.getSocialPlatformId(),
                (int) Double.parseDouble(dims[0]),
                nbPhotos);
    }

    /**
     * Describes every image to upload as JSON for the presigned-URL request and records each file
     * in uploads. Call it on the shared instance: it resets that instance's uploads and the static
     * byte total, and it may rewrite both the images list and imageData when it replaces large
     * files.
     */
    public String prepareUploadAssets(ImageData imageData, List<String> images, HashMap<String, PresignedUrlData.Asset> assets, Context context) {

        this.context = context;

        JsonObject json = new JsonObject();
        JsonArray assetArray = new JsonArray();

        HashMap<String, Boolean> cache = new HashMap<>();
        instance.uploads = new HashMap<>();

        totalSize = 0;

        // Store payload and file path in cache
        for (int i = 0; i < images.size(); i++) {

            Uri uri = Uri.fromFile(new File(images.get(i)));
            int size = 1;
            byte[] bytes = AvatarUploader.readUriBytes(uri);

            // Images above 2 MB are rotated upright and downscaled before upload
            if (bytes != null && bytes.length > (2 * 1024 * 1024)) {
                String filePathTemp = images.get(i);
                Bitmap originalBitmap = BitmapHelper.decodeScreenSized(images.get(i), context);
                ExifInterface exif = null;
                try {
                    exif = new ExifInterface(DocumentFileUtils.getPathFromUri(this.context, uri));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Orientation is read from the original file; if EXIF cannot be read it defaults
                // to 1, the normal orientation.
                int orientation = exif != null ? exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1) : 1;

                // Only the three rotation tags turn the bitmap; mirrored orientations fall through
                // to 0 degrees.
                int rotationAngle = 0;
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotationAngle = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotationAngle = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotationAngle = 270;
                        break;
                }

                Matrix matrix = new Matrix();
                matrix.postRotate(rotationAngle);

                Bitmap rotatedBitmap = Bitmap.createBitmap(originalBitmap, 0,
                        0, originalBitmap.getWidth(), originalBitmap.getHeight(),
                        matrix, true);

                // The bitmap is passed to resizeToPixels with a budget of 1920*1080 = 2,073,600
                // pixels and saved as a cache JPEG named by index, e.g. two_mb_updated3.jpeg for i
                // = 3.
                Bitmap filtered = BitmapHelper.resizeToPixels(rotatedBitmap, 1920 * 1080);
                uri = BitmapHelper.saveToCacheAsJpeg(context, "two_mb_updated" + i + ".jpeg", filtered, true);
                // Both intermediate bitmaps are recycled once the JPEG has been saved.
                originalBitmap.recycle();
                rotatedBitmap.recycle();
                // The caller's list now points at the smaller file, and its bytes are read again
                // so size reflects what will be uploaded.
                images.set(i, uri.getPath());
                bytes = AvatarUploader.readUriBytes(uri);

                // Box items whose first asset was the original path are pointed at the new file
                // and flagged as replaced with status 0, keeping the design in step with the
                // upload.
                for (DesignItem item : imageData.getDesignItems()) {
                    if (item.isBox() &&
                            item.getBox().getAssets() != null &&
                            item.getBox().getAssets().size() > 0 &&
                            filePathTemp.equals(item.getBox().getAssets().get(0))) {

                        List<String> imagePaths = new ArrayList<>();
                        imagePaths.add(uri.getPath());
                        item.getBox().getImages().get(0).setImgName(uri.getPath());
                        item.getBox().setAssets(imagePaths);

                        item.getBox().setReplaced(true);
                        item.getBox().setStatus(0);
                    }
                }

            }
            // A file that cannot be read counts as 1 byte, so every asset reports a positive size.
            size = (bytes != null) ? bytes.length : 1;

            totalSize += size;

            JsonObject asset = new JsonObject();
            asset.addProperty("size", size);
            asset.addProperty("contentType", "image/jpg");
            // A path containing "thumbnail" is marked THUMB and gets no extra thumbnail; other
            // paths are marked IMG.
            if (uri.getPath().contains("thumbnail"))
                asset.addProperty("assetType", "THUMB");
            else
                asset.addProperty("assetType", "IMG");
            // The reference id is the index i, and the name is prefixed with "out00", so i = 12
            // gives out0012.jpg.
            asset.addProperty("assetRefId", i);
            asset.addProperty("name", "out00" + i + ".jpg");

            assetArray.add(asset);

            cache.put(uri.getPath(), null);

            UploadItem uploadItem = new UploadItem();
            uploadItem.path = uri.getPath();
            uploadItem.id = String.valueOf(i);
            uploadItem.parentId = null;

            instance.uploads.put(uploadItem.id, uploadItem);


            // Each non-thumbnail image also gets a small thumbnail, uploaded as a child asset.
            if (!uri.getPath().contains("thumbnail")) {
                //Thumb
                Bitmap bitmap = BitmapHelper.decodeScreenSized(images.get(i), context);
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();

                int max = 256;

                int widthThumb = max;
                int heightThumb = max;

                // The shorter side is set to 256 and the longer one scaled in integer math to keep
                // the ratio: 1920x1080 gives 455x256 and 1080x1920 gives 256x455; their product is
                // the pixel budget passed to resizeToPixels.
                if (width > height) {
                    heightThumb = max;
                    widthThumb = (max * width) / height;
                } else {
                    heightThumb = (max * height) / width;
                    widthThumb = max;
                }

                Bitmap thumb = BitmapHelper.resizeToPixels(bitmap, widthThumb * heightThumb);
                uri = BitmapHelper.saveToCacheAsJpeg(context, "Thumb_" + i + ".jpeg", thumb, true);
                bitmap.recycle();
                // The thumbnail's bytes are added to totalSize as well.
                size = AvatarUploader.readUriBytes(uri).length;
                totalSize += size;

                asset = new JsonObject();
                asset.addProperty("size", size);
                asset.addProperty("contentType", "image/jpg");
                asset.addProperty("assetType", "ASSET_THUMB");
                // Thumbnail ids are i + 100 with parentAssetRefId i, e.g. image 2 gets thumbnail
                // id 102 pointing at 2; the UploadItem records the same pair as id and parentId.
                asset.addProperty("assetRefId", i + 100);
                asset.addProperty("parentAssetRefId", i);
                asset.addProperty("name", "out00" + i + "-thumb.jpg");

                assetArray.add(asset);

                cache.put(uri.getPath(), null);

                uploadItem = new UploadItem();
                uploadItem.path = uri.getPath();
                uploadItem.id = String.valueOf(i + 100);
                uploadItem.parentId = String.valueOf(i);

                instance.uploads.put(uploadItem.id, uploadItem);
            }
        }

        // Needs a signed-in user, since the system reference key comes from LoginManager's user
        // info.
        json.addProperty("systemRefKey", LoginManager.getInstance().getUserInfo().getSystemRefKey());
        json.add("assets", assetArray);

        return json.toString();
    }

    /**
     * Stores projectId before sending, because enqueueRequest reads it from the shared instance as
     * the request text.
     */
    public void requestPresignedUrls(String projectId, Response.Listener onSucceed, final Response.ErrorListener onError)
    {
        this.projectId = projectId;

        sendRequest(ServerConfig.baseUrl() + "/project/generatePresignedUrls", new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                if (onSucceed != null)
                    onSucceed.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (onError != null)
                    onError.onErrorResponse(error);
            }
        }, PresignedUrlData.class);

    }

    /**
     * Total bytes from the last prepareUploadAssets call, including thumbnails and 1 for each
     * unreadable file.
     */
    public int getTotalSize()
    {
        return totalSize;
    }

    /**
     * Entries from the last prepareUploadAssets call; null before the first one.
     */
    public HashMap<String, UploadItem> getUploads() {
        return uploads;
    }

    /**
     * PUTs one file to the given endpoint with a JPEG content type matching the contentType
     * declared in prepareUploadAssets; either callback may be null.
     */
    public void uploadFile(final Uri uri, String endpoint, final Response.Listener onSucceed, final Response.ErrorListener onError)
    {
        StringRequest request = new StringRequest(
                Request.Method.PUT,
                endpoint,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (onSucceed != null)
                            onSucceed.onResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (onError != null)
                            onError.onErrorResponse(error);
                    }
                }) {
            // Volley asks for the body when the request runs, so the file is read then, not when
            // uploadFile is called.
            @Override
            public byte[] getBody() {
                return AvatarUploader.readUriBytes(uri);
            }

            // Headers start from AuthHeaders and get an extra auth entry from the application.
            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> newHeaders = AuthHeaders.getInstance().getHeaders();
                newHeaders.put("auth",BaseApplication.getInstance().getStringResource(null));
                return newHeaders;
            }

            @Override
            public String getBodyContentType() {
                return "image/jpg";
            }
        };

        // Queued on the application's request queue directly, not through FeedImageLoader like the
        // other requests.
        BaseApplication.getInstance().getRequestQueue().add(request);
    }}
