/*
 * Base activity that gives editor screens shared UI and media helpers: one reused loading dialog,
 * alert dialogs, Glide image loading, gallery, camera and font pickers, permission requests,
 * sticker loading and a grabCut foreground mask. The loadingDialog field is shared state: the show
 * methods replace it on the main-thread handler, updateProgress writes percentages into it, and
 * dismissLoadingDialog closes it, so feed loaders show it first and then stream progress into it.
 * pickImage and captureImageFrom store mediaCallback before launching, and onActivityResult later
 * sends the returned Uri either to that callback or to the onImageResult hook. Permission outcomes
 * are posted to the event bus rather than returned, both on immediate grant and from
 * onRequestPermissionsResult.
 */
package com.altarel.photo.filter.editor.activities;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.graphics.drawable.VectorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.FileProvider;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.callback.BitmapErrorCallback;
import app.image.callback.BitmapLoadCallback;
import app.callback.ImageLoadCallback;
import app.callback.IndexCallback;
import app.callback.MetadataProcessor;
import app.callback.ResponseCallback;

import com.android.volley.UrlTypes;
import com.android.volley.VolleyError;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.snackbar.Snackbar;
import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.feed.FeedImageLoader;
import com.altarel.photo.filter.editor.fragments.BaseFragment;
import com.altarel.photo.filter.editor.localization.LocalizationActivity;
import com.altarel.photo.filter.editor.managers.BlurTransformation;
import com.altarel.photo.filter.editor.managers.ExecutorFactory;
import com.altarel.photo.filter.editor.managers.MediaImageLoader;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.MessageDialog;
import com.altarel.photo.filter.editor.view.stickers.Sticker;

import app.auth.BooleanHolder;
import app.auth.BooleanValue;
import app.auth.EventBusHelper;

import com.bumptech.glide.Glide;
import imaging.SvgDrawableTransition;
import com.altarel.photo.filter.editor.R;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public abstract class PhotoEditorBaseActivity extends LocalizationActivity {

    static {
        // Runs once when the class loads, before any subclass instance exists, so every screen can
        // inflate vector resources through AppCompat.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    protected MetadataProcessor photoListener;
    /**
     * Set by pickImage and captureImageFrom; while it is non-null, onActivityResult hands picked
     * or captured images to it instead of to onImageResult.
     */
    protected ImageLoadCallback mediaCallback;
    protected BaseFragment fragment;
    /**
     * showSnackbar does nothing while this is null.
     */
    protected CoordinatorLayout coordinatorLayout;
    /**
     * The single loading dialog shared by the show, update and dismiss methods; each show replaces
     * it, so at most one is referenced at a time.
     */
    protected MessageDialog loadingDialog;
    /**
     * Bound to the main looper so dialog work posted from background threads runs on the UI
     * thread; ThumbnailFallbackListener also posts its retries here.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Both progress hooks only forward to updateProgress; they are kept separate so frame loads
     * and typed feed loads have their own entry points.
     */
    private void onFrameProgress(int progress) {
        updateProgress(progress);
    }

    private void onTypeProgress(int progress) {
        updateProgress(progress);
    }

    /**
     * Shows a non-cancelable progress dialog, then forwards each progress index from the loader
     * into that dialog.
     */
    public void requestFeedItem(ResponseCallback callback, String id, String fileName) {
        showLoadingDialogWithMessage(true, false, getResources().getString(R.string.loading_feed));
        FeedImageLoader.getInstance().loadFileImage(id, fileName, new ResponseCallback() {
            @Override
            public void onResponse2(String filePath) {
                // The path goes to the caller before the dialog is dismissed, so the caller's
                // handling runs while the dialog is still up.
                callback.onResponse2(filePath);
                dismissLoadingDialog();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // On error only the dialog closes; the caller's callback gets no call.
                dismissLoadingDialog();
            }
        }, new IndexCallback() {
            @Override
            public void onIndexSelected(int index) {
                updateProgress(index);
            }
        });
    }

    public void showLoadingDialog(Boolean cancelable, String msg) {
        showLoadingDialogWithMessage(false, cancelable, msg);
    }

    /**
     * Uses the plain loading layout, without a progress bar.
     */
    public void showDefaultLoadingDialog(boolean cancelable) {
        showLoadingDialogWithMessage(false, cancelable, getString(R.string.loading));
    }

    /**
     * Never shows the cancel button and passes no cancel action.
     */
    public void showLoadingDialogWithListener(boolean withProgress, boolean cancelable, String message, final DialogInterface.OnDismissListener onDismissListener) {
        showLoadingDialogWithAction(withProgress, cancelable, message, onDismissListener, false, null);
    }

    /**
     * Checks that the activity is usable, then builds and shows the dialog on the main handler;
     * the progress layout can show a cancel button, the plain layout cannot. Any exception while
     * building or showing is swallowed, which leaves no dialog on screen.
     */
    public void showLoadingDialogWithAction(final boolean withProgress, final boolean cancelable, final String message, final DialogInterface.OnDismissListener onDismissListener, final boolean showCancel, final View.OnClickListener cancelListener) {
        if (isActivityActive()) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Closes a dialog that is still showing before replacing the field;
                        // otherwise it would stay on screen with no reference left for
                        // dismissLoadingDialog to close.
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        if (withProgress) {
                            loadingDialog = new MessageDialog(PhotoEditorBaseActivity.this, message, R.layout.progress_dialog, R.id.dialog_message);
                            // The cancel row and its button are both hidden unless showCancel is
                            // true.
                            loadingDialog.findViewById(R.id.cancel_container).setVisibility(showCancel ? View.VISIBLE : View.GONE);
                            loadingDialog.findViewById(R.id.cancel_button).setVisibility(showCancel ? View.VISIBLE : View.GONE);
                            // A transparent window background lets only the layout's own content
                            // show.
                            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            loadingDialog.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Closes the dialog first and then calls cancelListener; a
                                    // null listener only closes it.
                                    loadingDialog.dismiss();
                                    if (cancelListener != null) {
                                        cancelListener.onClick(view);
                                    }
                                }
                            });
                        } else {
                            loadingDialog = new MessageDialog(PhotoEditorBaseActivity.this, message, R.layout.loading_dialog, R.id.dialog_message);
                        }
                        // Controls whether the back key or an outside touch can close the dialog.
                        loadingDialog.setCancelable(cancelable);
                        if (onDismissListener != null) {
                            loadingDialog.setOnDismissListener(onDismissListener);
                        }
                        // Checked again because the Runnable runs later, and the activity may have
                        // finished since the first check.
                        if (isActivityActive()) {
                            if (!loadingDialog.isShowing()) {
                                loadingDialog.show();
                            }
                        }
                    } catch (Exception exception) {
                    }
                }
            });
        }
    }

    /**
     * Progress layout with an empty message; the feed loaders below use it.
     */
    public void showEmptyLoadingDialog(boolean cancelable) {
        showLoadingDialogWithMessage(true, cancelable, "");
    }

    /**
     * Shows no cancel button and sets no dismiss listener.
     */
    public void showLoadingDialogWithMessage(boolean hasProgress, boolean cancellable, String message) {
        showLoadingDialogWithListener(hasProgress, cancellable, message, null);
    }

    public void showSnackbar(String message) {
        if (this.coordinatorLayout != null) {
            Utils.showSnackbarMultiline(Snackbar.make(this.coordinatorLayout, message, Snackbar.LENGTH_SHORT));
        }
    }

    public void showGenericError() {
        showErrorMessage(getResources().getString(R.string.generic_error));
    }

    public void showErrorResource(int errorMessage) {
        showErrorMessage(getResources().getString(errorMessage));
    }

    /**
     * A null or empty message shows nothing; the OK button only closes the dialog.
     */
    public void showErrorMessage(String message) {
        if (isActivityActive()) {
            if (!TextUtils.isEmpty(message)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialog_theme);
                builder.setMessage(message);
                builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                builder.create().show();
            }
        }
    }

    /**
     * Non-cancelable, so the user must choose: Settings opens this app's details page with request
     * code 104 and NO_HISTORY, and Cancel calls the onSettingsReturned hook.
     */
    public void showPermissionDeniedDialog(String message) {
        if (isActivityActive()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialog_theme);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, 104);
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    onSettingsReturned();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Empty here; subclasses override it to react when the user declines to open Settings.
     */
    protected void onSettingsReturned() {
    }

    /**
     * Posts to the UI thread and changes only a dialog that is showing; both views are
     * null-checked because the plain loading layout may lack them. Example: 42 sets the bar to 42
     * and the label to "42 %".
     */
    public void updateProgress(final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    ProgressBar progressBar = loadingDialog.findViewById(R.id.progress_bar);
                    TextView textProgress = loadingDialog.findViewById(R.id.text_progress);

                    if (progressBar != null) {
                        progressBar.setProgress(progress);
                    }
                    if (textProgress != null) {
                        textProgress.setText(progress + " %");
                    }
                }
            }
        });
    }

    /**
     * The negative button text is always the "cancel" string; either listener may be null, and the
     * button then just closes the dialog.
     */
    public void showConfirmDialog(String message, String positiveButtonText, final DialogInterface.OnClickListener positiveButtonListener, final DialogInterface.OnClickListener negativeButtonListener) {
        if (isActivityActive()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialog_theme);
            builder.setMessage(message);
            builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (positiveButtonListener != null) {
                        positiveButtonListener.onClick(dialogInterface, i);
                    }
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (negativeButtonListener != null) {
                        negativeButtonListener.onClick(dialogInterface, i);
                    }
                }
            });
            builder.create().show();
        }
    }

    /**
     * Informational dialog with one Close button that does nothing beyond closing it.
     */
    public void showMessageDialog(String message) {
        if (isActivityActive()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialog_theme);
            builder.setMessage(message);
            builder.setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            builder.create().show();
        }
    }

    /**
     * Shrinks large bitmaps to about 40000 pixels before blurring, keeping the aspect ratio.
     * Example: 1000×800 gives area 20, scale about 4.47, so 223×178 is blurred; a bitmap of 40000
     * pixels or fewer is blurred at its own size.
     */
    public void displayBitmap(ImageView imageView, Bitmap bitmap) {
        if (isActivityActive()) {
            float area = bitmap.getWidth() * bitmap.getHeight() / 40000f;
            double scaleFactor = Math.sqrt(area);
            if (scaleFactor > 1) {
                int scaledWidth = (int) (bitmap.getWidth() / scaleFactor);
                int scaledHeight = (int) (bitmap.getHeight() / scaleFactor);
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
                Glide.with(this).load(scaledBitmap).apply(new RequestOptions().transform(new BlurTransformation(this))).into(imageView);
            } else {
                Glide.with(this).load(bitmap).apply(new RequestOptions().transform(new BlurTransformation(this))).into(imageView);
            }
        }
    }

    /**
     * The listener retries with the "/original/" URL when a "/thumbnail/" URL fails.
     */
    public void loadImage(ImageView imageView, String imageUrl) {
        loadImageWithListener(imageView, imageUrl, new ThumbnailFallbackListener(this, imageUrl, imageView));
    }

    /**
     * As loadImage, but keeps both the source and the decoded image in Glide's disk cache.
     */
    public void loadImageCached(ImageView imageView, String imageUrl) {
        // Unlike loadImageWithListener, URLs ending in .svg are not sent to loadSvg here.
        if (!isActivityActive() || TextUtils.isEmpty(imageUrl)) {
            return;
        }
        Glide.with(this).load(imageUrl).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(imageView);
    }

    /**
     * Does nothing for an inactive activity or a null or empty URL. URLs ending in ".svg" go to
     * loadSvg, so the given listener is never attached for them; other images cross-fade in.
     */
    public void loadImageWithListener(ImageView imageView, String imageUrl, RequestListener<Drawable> listener) {
        if (!isActivityActive() || TextUtils.isEmpty(imageUrl)) {
            return;
        }
        if (imageUrl.endsWith(".svg")) {
            loadSvg(imageView, imageUrl);
            return;
        }
        Glide.with(this).load(imageUrl).listener(listener).transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).into(imageView);
    }

    /**
     * Same gating and .svg routing as loadImageWithListener; the corner radius comes from the
     * corner_radius dimension, and SVGs get no rounding.
     */
    public void loadRoundedImage(ImageView imageView, String imageUrl) {
        if (isActivityActive() && !TextUtils.isEmpty(imageUrl)) {
            if (imageUrl.endsWith(".svg")) {
                loadSvg(imageView, imageUrl);
                return;
            }

            Glide.with(this).load(imageUrl).apply(new RequestOptions().transform(new RoundedCorners(getResources().getDimensionPixelSize(R.dimen.corner_radius)))).transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).into(imageView);
        }
    }

    public void loadSvg(ImageView imageView, String imageUrl) {
        if (isActivityActive()) {
            // Decodes as a PictureDrawable, with SvgDrawableTransition as the request listener;
            // the URL string is parsed into a Uri first.
            Glide.with(this).as(PictureDrawable.class).listener(new SvgDrawableTransition()).load(Uri.parse(imageUrl)).into(imageView);
        }
    }

    public void loadResourceImage(ImageView imageView, int resourceId) {
        if (isActivityActive()) {
            Glide.with(this).load(resourceId).into(imageView);
        }
    }

    /**
     * Select an image from the gallery.
     */
    public void pickImage(ImageLoadCallback callback) {
        try {
            // Stored before launch so onActivityResult for 1001 can route the result; an
            // exception, for example when no gallery app can handle the intent, is only printed.
            this.mediaCallback = callback;
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, 1001);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Open Camera to take a new image and save it in local storage
     */
    public void captureImage(ImageLoadCallback callback) {
        captureImageFrom(callback, null);
    }

    /**
     * Open Camera to take a new image and save it in local storage
     */
    public void captureImageFrom(ImageLoadCallback callback, BaseFragment fragment) {
        // Writes into a PhotoFilterEditor folder under public Pictures, in a file named "QR_" plus
        // a yyyyMMdd_HHmmss timestamp and ".png", and shares it with the camera app through the
        // FileProvider authority of BaseApplication.
        this.mediaCallback = callback;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timeStamp = dateFormat.format(new Date());
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PhotoFilterEditor");
        // The result of mkdirs is ignored; it returns false when the folder already exists.
        storageDir.mkdirs();
        File cameraFile = new File(storageDir, "QR_" + timeStamp + ".png");
        Uri fileUri = FileProvider.getUriForFile(this, BaseApplication.getInstance().getFileProviderAuthority(), cameraFile);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // On KitKat and older, the grant flags on the intent do not cover a Uri passed only as an
        // extra, so every app that can handle the capture is granted access explicitly.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
        // Saved before launch because the camera result usually carries no Uri; onActivityResult
        // for 1002 reads it back from here.
        MediaImageLoader.getInstance().setUri(fileUri);
        // With a fragment, the fragment starts the request, so the result reaches the fragment's
        // onActivityResult.
        if (fragment == null) {
            startActivityForResult(intent, 1002);
        } else {
            fragment.startActivityForResult(intent, 1002);
        }
    }

    /**
     * Shows a cancelable progress dialog; the loader's progress goes to it through
     * onFrameProgress, and the result or error goes to callback.
     */
    public void loadStickerFromUrl(String url, final BitmapErrorCallback callback) {
        showEmptyLoadingDialog(true);
        FeedImageLoader.getInstance().loadImage(url, UrlTypes.TYPE.frame, callback, new IndexCallback() {
            @Override
            public void onIndexSelected(int index) {
                onFrameProgress(index);
            }
        });
    }

    /**
     * Same as loadStickerFromUrl, but the caller chooses the URL type.
     */
    public void loadFeedImage(String url, UrlTypes.TYPE type, final BitmapErrorCallback callback) {
        showEmptyLoadingDialog(true);
        FeedImageLoader.getInstance().loadImage(url, type, callback, new IndexCallback() {
            @Override
            public void onIndexSelected(int index) {
                onTypeProgress(index);
            }
        });
    }

    /**
     * Passes maxWidth to the resizing loader; progress goes straight to updateProgress.
     */
    public void loadFeedImageWithIndex(String url, UrlTypes.TYPE type, final BitmapErrorCallback callback, int maxWidth) {
        showEmptyLoadingDialog(true);
        FeedImageLoader.getInstance().loadImageResized(url, type, callback, new IndexCallback() {
            @Override
            public void onIndexSelected(int index) {
                updateProgress(index);
            }
        }, maxWidth);
    }

    /**
     * Each concrete screen must implement this.
     */
    public abstract void attachFragment(BaseFragment fragment);

    /**
     * This method and the ones below without bodies are hooks that do nothing here; subclasses
     * override the ones they need.
     */
    public void onFragmentEvent(BaseFragment fragment, String message, boolean isReload) {
    }

    public BaseFragment getCurrentFragment() {
        return fragment;
    }

    public String getClassName() {
        return getClass().getName();
    }

    public void onPickedImage(ImageLoadCallback callback, String mediaType) {
    }

    public void openSearch(ImageLoadCallback callback) {
    }

    public void openStore(ImageLoadCallback callback) {
    }

    public void onResumeEditor() {
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Posted to the same handler as the show methods, so a dismiss issued after a show runs after
     * that dialog is created. The field keeps the closed dialog.
     */
    public void dismissLoadingDialog() {
        if (isActivityActive()) {
            this.handler.post(new Runnable() {
                public void run() {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Every dialog and Glide call in this class is gated on this check.
     */
    public boolean isActivityActive() {
        return Utils.isActivityUsable(this);
    }

    /**
     * Returns false when no dialog has been created yet.
     */
    public boolean isLoadingDialogShowing() {
        if (loadingDialog != null) {
            return loadingDialog.isShowing();
        }
        return false;
    }

    public boolean hasPermission(String permission) {
        return androidx.core.content.PermissionChecker.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1001) {
            Uri imageUri = null;
            String mediaType = null;
            // A cancelled pick or a missing Intent leaves both the Uri and the type null, and they
            // are still delivered.
            if (resultCode == Activity.RESULT_OK && data != null) {
                imageUri = data.getData();
                mediaType = data.getType();
            }
            if (this.mediaCallback != null) {  // In case Media Source controls this event
                this.mediaCallback.onUriSaved(imageUri, mediaType);
            } else {  // In case Activity controls this event
                onImageResult(imageUri, mediaType);
            }
        } else if (requestCode == 1002) {
            // A cancelled capture passes a null Uri. Up to KITKAT the Uri comes from saving the
            // "data" extra bitmap when one is returned; otherwise the Uri stored before launch is used.
            Uri imageUri = null;
            if (resultCode == Activity.RESULT_OK) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    if (data != null && data.getExtras() != null && data.getExtras().get("data") != null) {
                        Bitmap originBitmap = (Bitmap) data.getExtras().get("data");
                        imageUri = Utils.saveBitmapToGallery(this, originBitmap);
                    } else {
                        imageUri = MediaImageLoader.getInstance().getUri();
                    }
                } else {
                    imageUri = MediaImageLoader.getInstance().getUri();
                }
            }
            // Fixed for every camera result, including a cancelled one whose Uri is null.
            String mediaType = "image/jpeg";
            if (this.mediaCallback != null) {  // In case Media Source controls this event
                this.mediaCallback.onUriSaved(imageUri, mediaType);
            } else {  // In case Activity controls this event
                onImageResult(imageUri, mediaType);
            }
        }
    }

    public void onImageResult(Uri imageUri, String mediaType) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 101: {
                if (androidx.core.content.PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    EventBusHelper.getInstance().post(new BooleanValue(true));
                } else {  // Permission was denied or request was cancelled, show dialog
                    EventBusHelper.getInstance().post(new BooleanValue(false));
                    showPermissionDeniedDialog(getString(R.string.permission_rationale));
                }
                break;
            }

            case 102: {
                if (androidx.core.content.PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    EventBusHelper.getInstance().post(new BooleanHolder(true));
                } else {
                    EventBusHelper.getInstance().post(new BooleanHolder(false));
                }
                break;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * The result comes back with request code 1020.
     */
    public void pickFont(){
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("font/ttf");
        startActivityForResult(intent, 1020);
    }

    public void openInCustomTab(String url, String title){

    }

    /**
     * Calls the parent class's onBackPressed, which skips any onBackPressed override in
     * subclasses.
     */
    public void callSuperBackPressed() {
        super.onBackPressed();
    }

    /**
     * If the permission is already granted, true is posted at once with no prompt; otherwise the
     * answer arrives later through onRequestPermissionsResult case 101.
     */
    public void requestCameraPermission() {
        if (hasPermission(Manifest.permission.CAMERA)) {
            EventBusHelper.getInstance().post(new BooleanValue(true));
        } else {
            androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 101);
        }
    }

    /**
     * Same flow as requestCameraPermission, with BooleanHolder events and request code 102.
     */
    public void requestStoragePermission() {
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            EventBusHelper.getInstance().post(new BooleanHolder(true));
        } else {
            androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
        }
    }

    /**
     * Picks the sticker source. A non-empty imgUrl not starting with "http" (which also covers
     * https) is read as a file path; an empty imgUrl means the value from getSize is used as a
     * drawable resource id.
     */
    public void loadSticker(Sticker contentItem, final BitmapErrorCallback errorListener) {
        if (!TextUtils.isEmpty(contentItem.getImgUrl())) {
            if (!contentItem.getImgUrl().startsWith("http")) {
                // Decoded on the calling thread with no dialog; if decoding fails, the listener
                // gets null.
                Bitmap thumb = BitmapFactory.decodeFile(contentItem.getImgUrl());
                errorListener.onBitmapResponse(thumb);
            } else {
                // Only this path shows a loading dialog and loads asynchronously.
                loadStickerFromUrl(contentItem.getImgUrl(), errorListener);
            }
        } else  {
            Drawable thumb = androidx.core.content.ContextCompat.getDrawable(PhotoEditorBaseActivity.this, contentItem.getSize());
            Bitmap bitmap = null;
            // Other drawable types are cast to VectorDrawable on API 21 and later; below 21 the
            // listener gets null for them.
            if (thumb instanceof VectorDrawableCompat || thumb instanceof BitmapDrawable) {
                bitmap = BitmapFactory.decodeResource(getResources(), contentItem.getSize());
            } else if (Build.VERSION.SDK_INT >= 21) {
                bitmap = Utils.vectorToBitmap((VectorDrawable) thumb);
            }
            errorListener.onBitmapResponse(bitmap);
        }
    }

    /**
     * Finds the subject of image for a tool's foreground mask mode and hands callback a mask of
     * it, white on black at the image's size. OpenCV's grabCut runs off the main thread on a copy
     * at most 512 px across, with the central area as probable subject and the border as
     * background. A loading dialog shows meanwhile; the callback closes it.
     */
    public void requestForegroundBitmap(final Bitmap image, final BitmapLoadCallback callback, boolean cancelable) {
        // The dialog and onStarted both happen on the calling thread before the background work
        // begins.
        showDefaultLoadingDialog(cancelable);
        callback.onStarted();
        ExecutorFactory.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    Mat rgba = new Mat();
                    org.opencv.android.Utils.bitmapToMat(image, rgba);
                    // Scales the longest side down to 512 and never up. Example: 2048×1536 gives
                    // 0.25, so 512×384; 300×200 stays at scale 1.
                    double scale = Math.min(1.0, 512.0 / Math.max(rgba.cols(), rgba.rows()));
                    Mat rgb = new Mat();
                    // The max with 1 keeps very thin images valid: for 4000×3, 3×0.128 rounds to 0
                    // and becomes 1.
                    Imgproc.resize(rgba, rgb, new Size(Math.max(1, Math.round(rgba.cols() * scale)),
                            Math.max(1, Math.round(rgba.rows() * scale))), 0, 0, Imgproc.INTER_AREA);
                    // grabCut needs 3-channel 8-bit input, so the alpha channel is dropped.
                    Imgproc.cvtColor(rgb, rgb, Imgproc.COLOR_RGBA2RGB);
                    Mat labels = new Mat();
                    // Marks the central 80% as possibly subject, and everything outside it as
                    // definite background. Example: 512×384 gives x 51, y 38, width 409, height
                    // 307.
                    Rect centre = new Rect(rgb.cols() / 10, rgb.rows() / 10, rgb.cols() * 8 / 10, rgb.rows() * 8 / 10);
                    // Five iterations, starting from the rectangle; the two empty Mats receive the
                    // background and foreground models.
                    Imgproc.grabCut(rgb, labels, centre, new Mat(), new Mat(), 5, Imgproc.GC_INIT_WITH_RECT);
                    Mat subject = new Mat();
                    Mat probable = new Mat();
                    // Each compare writes 255 where the label matches and 0 elsewhere, so after
                    // the OR both definite and probable foreground are 255.
                    Core.compare(labels, new Scalar(Imgproc.GC_FGD), subject, Core.CMP_EQ);
                    Core.compare(labels, new Scalar(Imgproc.GC_PR_FGD), probable, Core.CMP_EQ);
                    Core.bitwise_or(subject, probable, subject);
                    Mat mask = new Mat();
                    // Scales back to the source size; linear interpolation leaves grey values
                    // along the subject's edges.
                    Imgproc.resize(subject, mask, new Size(image.getWidth(), image.getHeight()), 0, 0, Imgproc.INTER_LINEAR);
                    final Bitmap maskBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
                    org.opencv.android.Utils.matToBitmap(mask, maskBitmap);
                    // Frees native OpenCV memory now instead of waiting for garbage collection.
                    rgba.release();
                    rgb.release();
                    labels.release();
                    subject.release();
                    probable.release();
                    mask.release();
                    // The mask and any error are delivered on the main thread.
                    handler.post(new Runnable() {
                        public void run() {
                            callback.onLoaded(maskBitmap);
                        }
                    });
                } catch (final RuntimeException e) {
                    handler.post(new Runnable() {
                        public void run() {
                            callback.onError(e.getMessage());
                        }
                    });
                }
            }
        });
    }
}
