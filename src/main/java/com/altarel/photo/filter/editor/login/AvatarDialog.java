/*
 * A bottom sheet that offers three ways to set a profile photo: device storage, the camera, or a
 * FacebookLogin sign-in. A storage or camera tap asks the host activity for the matching
 * permission and then closes the sheet. The FacebookLogin option signs out and replaces any
 * earlier handler, then hands the new one to LoginManager together with the host activity. A Glide
 * request can fetch an image by URL, close the sheet and pass the bitmap to the caller's
 * ImageLoadCallback.
 */
package com.altarel.photo.filter.editor.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.callback.ImageLoadCallback;
import com.bumptech.glide.Glide;
import com.altarel.photo.filter.editor.R;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.util.FontUtils;

/**
 * Registers itself as the click listener for all three option rows, so onClick tells them apart by
 * view id.
 */
public class AvatarDialog extends BottomSheetDialog implements View.OnClickListener {
    /**
     * Set from the constructor's context; the code reads it for fonts, permission requests,
     * loading dialogs and error messages.
     */
    private PhotoEditorBaseActivity host;
    /**
     * The current FacebookLogin handler, or null before the first tap and after a login error.
     */
    private FacebookLogin loginRequest;
    private ImageLoadCallback resultListener;

    /**
     * Window features have to be requested before content is set, so requestWindowFeature runs
     * ahead of setContentView.
     */
    public AvatarDialog(Context context, ImageLoadCallback imageListener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_profile_photo);
        // The cast throws ClassCastException unless the dialog is built from a
        // PhotoEditorBaseActivity.
        host = (PhotoEditorBaseActivity) context;
        resultListener = imageListener;
        // Runs last because bindViews passes host to FontUtils.
        bindViews();
    }
    private void loadImage(String imageUrl) {
        // When the host is no longer active, no request starts and the callback is never called.
        if (host.isActivityActive()) {
            RequestListener<Bitmap> requestListener = new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    host.dismissLoadingDialog();
                    host.showErrorResource(R.string.error_generic);
                    // Returning false lets Glide go on and report the failure to the target as
                    // well.
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    // Returning false lets Glide hand the bitmap on to the SimpleTarget below.
                    return false;
                }
            };
            Glide.with(host).asBitmap().load(imageUrl).listener(requestListener).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    // The sheet closes before the bitmap is handed over; a null resource shows a
                    // generic error.
                    dismiss();
                    if (resource != null) {
                        resultListener.onBitmapLoaded(resource);
                    } else
                        host.showErrorResource(R.string.error_generic);
                }
            });
        }
    }

    private void bindViews() {
        TextView title = findViewById(R.id.dialog_title);
        TextView cameraTextView = findViewById(R.id.camera_label);
        TextView storageTextView = findViewById(R.id.storage_label);
        TextView cancelTextView = findViewById(R.id.cancel_label);
        FontUtils.applyFont(host, FontUtils.Fonts.CUSTOM_FONT_REGULAR, title, cameraTextView, cancelTextView, storageTextView);
        findViewById(R.id.storage_option).setOnClickListener(this);
        findViewById(R.id.camera_option).setOnClickListener(this);
        findViewById(R.id.facebook_option).setOnClickListener(this);
    }

    /**
     * Signs out and drops the handler, so the next tap builds a new one.
     */
    private void handleLoginError(String errorMsg) {
        host.dismissLoadingDialog();
        host.showErrorMessage(errorMsg);
        if (loginRequest != null)
            loginRequest.signOut();
        loginRequest = null;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.storage_option) {
            host.requestStoragePermission();
            dismiss();
        } else if (view.getId() == R.id.camera_option) {
            host.requestCameraPermission();
            dismiss();
        } else if (view.getId() == R.id.facebook_option) {
            // Any earlier handler is signed out before it is replaced, so only the newest handler
            // stays in the field.
            if (loginRequest != null)
                loginRequest.signOut();
            loginRequest = new FacebookLogin();
            loginRequest.setListener(new LoginCallback() {
                @Override
                public void onError(String error) {
                    host.dismissLoadingDialog();
                    handleLoginError(error);
                }

                @Override
                public void onSuccess(String token) {
                    host.showDefaultLoadingDialog(true);
                    Bundle bundle = new Bundle();
                    bundle.putString("fields", "id,picture.type(large)");
                }
            });
            // LoginManager receives the new handler and the host activity.
            LoginManager.getInstance().switchHandler(loginRequest, host);
        }
    }
}
