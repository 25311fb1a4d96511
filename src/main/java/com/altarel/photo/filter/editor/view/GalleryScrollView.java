/*
 * Implements a horizontal strip of up to 100 device images, together with camera, album, search,
 * pattern, colour fill and tutorial buttons. One static instance is reused while the activity
 * stays the same. The view also acts as the RecyclerView's item factory and as the image-load
 * callback. An image reaches the editor by a thumbnail click, a picker URI through onUriSaved, or
 * a bitmap through onBitmapLoaded. A non-null listener receives it first; otherwise it is routed
 * by activity type to LightxActivity's tool fragment or to CutoutActivity.
 */
package com.altarel.photo.filter.editor.view;

import app.adapter.CountedAdapter;
import app.callback.ImageLoadCallback;
import app.callback.ProgressCallback;
import app.callback.ViewHolderAdapter;
import app.auth.BooleanValue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.CutoutActivity;
import com.altarel.photo.filter.editor.activities.EditorBaseActivity;
import com.altarel.photo.filter.editor.activities.GalleryActivity;
import com.altarel.photo.filter.editor.activities.LightxActivity;
import com.altarel.photo.filter.editor.activities.LightxFragmentActivity;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.managers.EmptyHelper;
import com.altarel.photo.filter.editor.managers.MediaImageLoader;
import com.altarel.photo.filter.editor.managers.PrefsHelper;
import com.altarel.photo.filter.editor.util.FontUtils;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.models.CustomExifInterface;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GalleryScrollView extends LinearLayout implements ViewHolderAdapter, ImageLoadCallback, View.OnClickListener {

    /**
     * Holds the reused view; release and reset clear it so the next getInstance builds a fresh
     * one.
     */
    private static GalleryScrollView instance ;
    private CountedAdapter adapter;
    /**
     * Filled by loadGallery; the adapter's item count is fixed from it at that moment.
     */
    private List<Uri> uris;
    private ImageLoadCallback listener;
    private PhotoEditorBaseActivity activity;
    private View rootView;
    private View constraintLayout;
    private LayoutInflater inflater;
    private RecyclerView recyclerView;
    private TextView messageView;

    public GalleryScrollView(Context context) {
        this(context, null);
    }

    public GalleryScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GalleryScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.activity = (PhotoEditorBaseActivity) context;
        inflater = LayoutInflater.from(activity);
        // inflate with a root attaches the layout to this view and returns that root, so rootView
        // is this view itself.
        rootView = inflater.inflate(R.layout.gallery_hor_scroll, this);
        this.constraintLayout = rootView.findViewById(R.id.constraintLayout);
        TextView tvCamera = (TextView) rootView.findViewById(R.id.tvCamera);
        TextView tvAlbum = (TextView) rootView.findViewById(R.id.tvAlbum);
        TextView tvSearch = (TextView) rootView.findViewById(R.id.tvSearch);
        TextView tvPattern = (TextView) rootView.findViewById(R.id.tvPattern);
        TextView tvVideo = (TextView) rootView.findViewById(R.id.tutorialView);
        TextView tvFill = (TextView) rootView.findViewById(R.id.tvFill);

        tvVideo.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_tutorials_video ,0 ,0 );

        FontUtils.applyFont(this.activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR,tvCamera,tvAlbum,tvSearch,tvPattern,tvVideo,tvFill);

        tvCamera.setOnClickListener(this);
        tvAlbum.setOnClickListener(this);
        tvPattern.setOnClickListener(this);
        tvSearch.setOnClickListener(this);
        tvVideo.setOnClickListener(this);
        tvFill.setOnClickListener(this);

        rootView.findViewById(R.id.imgCamera).setOnClickListener(this);
        rootView.findViewById(R.id.imgSearch).setOnClickListener(this);
        rootView.findViewById(R.id.imgPattern).setOnClickListener(this);
        rootView.findViewById(R.id.imgAlbum).setOnClickListener(this);
        rootView.findViewById(R.id.imgFill).setOnClickListener(this);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        messageView = (TextView) rootView.findViewById(R.id.tvMessage);

        FontUtils.applyFont(this.activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR,messageView);
    }

    /**
     * Builds a new view when none exists or when the cached one belongs to another activity. For
     * example, a cached view for activity A is replaced on a call from activity B.
     */
    public static GalleryScrollView getInstance(Context context) {
        if(instance == null || (context != instance.activity)){
                instance = new GalleryScrollView(context);
        }
        return instance;
    }

    /**
     * The mimeType is passed only to a non-null listener; the activity branches use just the URI.
     */
    private void onImageSelected(Uri uri, String mimeType) {

        if (messageView != null) {
            messageView.setVisibility(View.GONE);
        }

        // A null URI, such as a click on a view with no tag, is ignored apart from hiding the
        // message.
        if (uri != null) {
            if (listener != null) {
                listener.onUriSaved(uri, mimeType);
            }else if(activity instanceof LightxActivity) {
                ((LightxActivity) activity).getToolFragment().onUriSelected(uri);
                if(PhotoApplication.isLegacyMode) {
                    // Defaults to -1 when the preference is absent.
                    int count = PrefsHelper.getIntPref(activity, "PREFF_SESSION_COUNTER_LAST_PRO_SHOWN", -1);
                    // The notification is skipped when the session gap is a multiple of 3 and
                    // nothing was purchased. With sessionCount 7 and a stored 4 the gap is 3, so
                    // it shows only after a purchase; a stored 5 gives 2, so it shows.
                    if ((BaseApplication.sessionCount - count) % 3 != 0 || PurchaseManager.getInstance().hasPurchased()) {
                        ((LightxActivity) activity).showInAppNotificationIfAny();
                    }
                }
                // EXIF is read from the selected URI and stored application-wide next to the
                // image.
                CustomExifInterface exifInterface = new CustomExifInterface(OpenGlUtils.getExifInterface(activity,uri));
                PhotoApplication.getInstance2().setExifInterface(exifInterface);
            }else if(activity instanceof CutoutActivity){
                ((CutoutActivity) activity).onImageUriSelected(uri);
            }
        }
    }

    /**
     * Caps the strip at 100 items: 250 URIs give 100, 40 give 40, and null gives 0.
     */
    private int getCount() {
        return uris == null ?
                0 : uris.size() < 100 ? uris.size() : 100;
    }

    /**
     * Lists the URIs on the calling thread, then passes this view to the adapter for view creation
     * and binding.
     */
    private void loadGallery(){
        uris = MediaImageLoader.getInstance().listImageUris(activity);
        adapter = new CountedAdapter();
        adapter.setData(getCount(), this);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void bindViewHolder(int pos, RecyclerView.ViewHolder holder) {
        // Guards positions past the current list, since the adapter count was fixed when the
        // gallery loaded.
        if (uris == null || uris.size() <= pos) {
            return;
        }
        Uri uri = uris.get(pos);
        // Glide loads only while the activity is active, but the URI tag below is set either way,
        // so a click still resolves the image.
        if (activity.isActivityActive()) {
            Glide.with(activity == null ?
                    PhotoApplication.getInstance2().getAppContext() :
                    activity)
                    .load(new File(uri.getPath()))
                    .placeholder(R.drawable.ic_placeholder_lightx)
                    .error(R.drawable
                            .ic_placeholder_lightx)
                    .into(((MediaImageLoader.ImageViewHolder)holder).imageView);
        }
        ((MediaImageLoader.ImageViewHolder)holder).imageView.setTag(R.id.tagImageUri, uri);
    }

    /**
     * A bitmap with no URI behind it, such as a colour fill.
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        if (listener != null) {
            listener.onBitmapLoaded(bitmap);
        }else if(bitmap != null && activity instanceof LightxActivity){
            PhotoApplication.getInstance2().setTempBitmap(bitmap);
            // Clears EXIF stored by an earlier URI selection, since this bitmap brings none.
            PhotoApplication.getInstance2().setExifInterface(null);
           ((LightxActivity) activity).getToolFragment().onBitmapUpdated(bitmap, false);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Every thumbnail is a square ImageView with the gallery_scroll_height dimension as both
     * sides.
     */
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        final ImageView imageView = new ImageView(
                activity == null ?
                        PhotoApplication.getInstance2().getAppContext() :
                        activity
        );
        ViewGroup.MarginLayoutParams params = new RecyclerView
                .LayoutParams(activity.getResources().getDimensionPixelOffset(R.dimen
                .gallery_scroll_height), activity.getResources().getDimensionPixelOffset(R.dimen
                .gallery_scroll_height));
        int spacing = activity.getResources().getDimensionPixelOffset(R.dimen
                .corner_radius_2dp);
        params.leftMargin = spacing;
        // Only the left margin separates items, so neighbours are one spacing apart.
        params.rightMargin = 0;
        params.topMargin = spacing;
        params.bottomMargin = spacing;
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Thumbnails have no view id, so their clicks reach onClick's default branch.
        imageView.setOnClickListener(this);
        return new MediaImageLoader.ImageViewHolder(imageView);
    }

    @Override
    public void onPathSaved(String path) {
    }

    /**
     * Opens the store (the store buttons, and a pending deeplink once its image is applied); what the
     * store hands back comes to this view as a loaded image.
     */
    public void openStore() {
        activity.openStore(this);
    }

    /**
     * Drops the static reference and the held activity; this view must not be used afterwards,
     * since most methods dereference activity.
     */
    public void release() {

        EmptyHelper.doNothing();

        instance = null;
        rootView = null;
        uris = null;
        activity = null;
    }

    public void selectImage() {
        activity.pickImage(this);
    }

    /**
     * Called by EventBus on the main thread. When the permission was granted, it starts camera
     * capture with this view as the callback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void cameraPermisisonChanged(BooleanValue permission) {
        if (permission.getValue())
            activity.captureImage(this);
    }

    /**
     * Every colour change builds a new full-resolution bitmap filled with that colour and routes
     * it like any loaded image.
     */
    public void showColorPicker(){
        new ColorFillDialog(activity, new ProgressCallback() {
            @Override
            public void onColorChanged(int value) {
                Bitmap bitmap = Bitmap.createBitmap(
                        PhotoApplication.getInstance2().getMaxResolutionHeight(),PhotoApplication.getInstance2().getMaxResolutionWidth(), Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(value);
                onBitmapLoaded(bitmap);
            }
        }).show();
    }

    public void showPatternPicker(String defaultPage){
        activity.onPickedImage(this, defaultPage);
    }

    public void showSearch(){
        activity.openSearch(this);
    }

    /**
     * The gallery is loaded on the first call only.
     */
    public View getPopulatedView() {
        if(adapter == null){
            loadGallery();
        }
        // The root is detached from any earlier parent so the caller can add it to a new
        // container; Android rejects adding a view that already has a parent.
        if(rootView != null && rootView.getParent() != null){
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    public void hideAdView() {
        if(findViewById(R.id.llAdView) != null) {
            findViewById(R.id.llAdView).setVisibility(View.GONE);
        }
    }

    /**
     * Unlike release, this keeps activity and adapter and clears only the static instance and
     * rootView.
     */
    public void reset() {
        instance= null;
        rootView = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Each image and text pair shares one action.
            case R.id.imgCamera:
            case R.id.tvCamera:
                // Only requests permission; capture starts later in cameraPermisisonChanged once
                // the grant arrives.
                activity.requestCameraPermission();
                break;
            case R.id.imgSearch:
            case R.id.tvSearch:
                showSearch();
                break;
            case R.id.imgFill:
            case R.id.tvFill:
                showColorPicker();
                break;
            case R.id.imgPattern:
            case R.id.tvPattern:
                showPatternPicker("");
                break;
            case R.id.imgAlbum:
            case R.id.tvAlbum:
                ((EditorBaseActivity)activity).openGallery(this, GalleryActivity.PAGE.GALLERY);
                break;
            // Opens the tutorial page in LightxFragmentActivity with an action bar titled from
            // R.string.video_tutorials.
            case R.id.tutorialView:
                String title = activity.getString(R.string.video_tutorials);
                Intent in = new Intent(activity, LightxFragmentActivity.class);
                in.putExtra("bundle_key_deeplink", R.id.TutorialPage);
                in.putExtra("bundle_show_actionbar", true);
                in.putExtra("bundle_actionbar_title", title);
                activity.startActivity(in);
                break;
            default:
                // Thumbnail clicks land here; their tagged URI is passed on as "image/jpeg"
                // whatever the file's real type.
                onImageSelected((Uri) v.getTag(R.id.tagImageUri), "image/jpeg");
        }
    }

    /**
     * URIs returned by the pickers take the same route as thumbnail clicks and keep their reported
     * mime type.
     */
    @Override
    public void onUriSaved(Uri uri, String mimeType) {
        onImageSelected(uri, mimeType);
    }
}
