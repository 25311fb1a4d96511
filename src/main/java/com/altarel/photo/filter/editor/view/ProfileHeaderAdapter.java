/*
 * Fills the profile header row: user name, avatar and a blurred background made from the avatar.
 * Binding stores the holder and runs loadProfileHeader only on the first bind; that method first
 * shows any cached blur or a white fill, then asks the activity to load the avatar. Once the
 * avatar is ready, it loads the same URL as a bitmap and passes it to setBlurredBitmap. The
 * blurred image is kept on PhotoApplication as the preview bitmap and reused on later loads.
 */
package com.altarel.photo.filter.editor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.EditorBaseActivity;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.login.LoginManager;
import com.altarel.photo.filter.editor.managers.StackBlur;
import com.altarel.photo.filter.editor.models.User;
import com.altarel.photo.filter.editor.util.FontUtils;

public class ProfileHeaderAdapter extends BaseToolView2 {
    private ProfileHeaderViewHolder headerHolder;
    /**
     * Cleared by loadProfileHeader, so later binds only swap the holder; callers refresh by
     * calling loadProfileHeader directly.
     */
    private boolean firstLoad = true;

    public ProfileHeaderAdapter(Context context, ToolFragment toolFragment) {
        super(context, toolFragment);
    }

    @Override
    public View getPopulatedView() {
        return null;
    }


    private void bindHolder(RecyclerView.ViewHolder holder) {
        headerHolder = (ProfileHeaderViewHolder) holder;
        if (firstLoad) {
            loadProfileHeader();
        }
    }

    /**
     * Reads headerHolder when it runs, so a holder bound in the meantime is the one that receives
     * the image.
     */
    private void showCachedBlur() {
        if (PhotoApplication.getInstance2().getPreviewBitmap() != null) {
            headerHolder.headerImage.setImageBitmap(PhotoApplication.getInstance2().getPreviewBitmap());
        } else {
            headerHolder.headerImage.setImageDrawable(new ColorDrawable(Color.WHITE));
        }
    }

    public RecyclerView.ViewHolder createHolder(ViewGroup parent, View.OnClickListener clickListener) {
        View view = inflater.inflate(R.layout.layout_profile_header, parent, false);
        ProfileHeaderViewHolder headerHolder = new ProfileHeaderViewHolder(view);
        // Only the edit-profile text gets the click listener here.
        headerHolder.editProfileText.setOnClickListener(clickListener);
        return headerHolder;
    }

    public void bindView(RecyclerView.ViewHolder holder) {
        bindHolder(holder);
    }

    public void loadProfileHeader() {
        // Without a bound holder there is nothing to fill, and firstLoad stays true so the next
        // bind loads.
        if (headerHolder == null) return;
        firstLoad = false;
        // Passing null shows the cached blur if one exists, otherwise a white background on newer
        // SDKs, before any network load.
        setBlurredBitmap(null);
        User user = LoginManager.getInstance().getUserInfo() != null ? LoginManager.getInstance().getUserInfo().getUser() : null;

        if (user != null) {
            final String thumbnailUrl = user.getThumbnailUrl();
            ((EditorBaseActivity) activity).loadProfileAvatar(headerHolder.profileImage, LoginManager.getInstance().getUserInfo().getUsername(), thumbnailUrl, new RequestListener<Drawable>() {

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    ((EditorBaseActivity) activity).loadImageBitmap(thumbnailUrl, new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> animation) {
                            if (bitmap != null) setBlurredBitmap(bitmap);
                        }
                    });
                    // Returning false lets Glide go on and set the avatar into its target; a
                    // failed load leaves the background as set above.
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }
            });

        }
        if (LoginManager.getInstance().getUserInfo() != null) {

            headerHolder.userNameText.setVisibility(View.VISIBLE);
            // The display name is used when non-empty, otherwise the username; with no user info
            // the name view is INVISIBLE and keeps its space.
            if (!TextUtils.isEmpty(LoginManager.getInstance().getUserInfo().getDisplayName()))
                headerHolder.userNameText.setText(LoginManager.getInstance().getUserInfo().getDisplayName());
            else
                headerHolder.userNameText.setText(LoginManager.getInstance().getUserInfo().getUsername());
        } else {
            headerHolder.userNameText.setVisibility(View.INVISIBLE);
        }
    }

    public void setBlurredBitmap(final Bitmap bitmap) {
        // Once a preview bitmap is cached it is reused, so the passed bitmap is ignored and no
        // blur runs.
        if (PhotoApplication.getInstance2().getPreviewBitmap() != null) {
            showCachedBlur();
            return;

        }

        // Above KitKat the blur runs on a new thread, stores its result, then posts the display
        // step to the main looper, where views may be touched; on KitKat and older the header
        // image is left as it was.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            if (bitmap != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap bg = StackBlur.quickBlur(bitmap);
                        PhotoApplication.getInstance2().setPreviewBitmap(bg);
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showCachedBlur();
                            }
                        });

                    }
                }).start();
            } else {
                // With no source bitmap and no cache, the header falls back to white.
                headerHolder.headerImage.setImageDrawable(new ColorDrawable(Color.WHITE));
            }
        }

    }

    /**
     * Looks up the avatar, header background, edit text and name views once per row and applies
     * the custom fonts.
     */
    public static class ProfileHeaderViewHolder extends RecyclerView.ViewHolder {

        private ImageView profileImage, headerImage;
        private TextView editProfileText;
        private TextView userNameText;

        public ProfileHeaderViewHolder(View itemView) {
            super(itemView);


            profileImage = (ImageView) itemView.findViewById(R.id.profileImage);
            headerImage = (ImageView) itemView.findViewById(R.id.header_imageview);
            editProfileText = (TextView) itemView.findViewById(R.id.tvEditProfile);
            userNameText = (TextView) itemView.findViewById(R.id.tvUserName);

            FontUtils.applyFont(itemView.getContext(), FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, editProfileText);
            FontUtils.applyFontToViews(itemView.getContext(), FontUtils.Fonts.CUSTOM_FONT_REGULAR, userNameText);
        }


    }
}
