/*
 * Shows a translucent card promoting another app. onCreate reads a raw video resource id from the
 * launching intent, inflates the binding and hands the root view to initView. initView sizes the
 * card from the screen height once layout has run, starts a muted, looping, half-speed clip, and
 * fills the title, description and logo for whichever of the two known clips was passed. onClick
 * either closes the screen or opens the promoted app, and falls back to its store page when the
 * app is not installed. rawResId and binding are shared fields, so onCreate must set them before
 * initView runs.
 */
package com.altarel.photo.filter.editor.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.fragments.BaseFragment;
import com.altarel.photo.filter.editor.scalablevideo.ScalableVideoView;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.Utils;

import java.io.IOException;

import app.databinding.VideoItemBinding;

public class CrossPromotionActivity extends EditorBaseActivity implements View.OnClickListener {

    static {
        // Runs once when the class loads, before any instance inflates a layout, so vector
        // drawables referenced from resources can be used on older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Looping background clip; setupBackgroundVideo releases it and looks it up again each time it
     * is called.
     */
    private ScalableVideoView bgVideoView;
    private CardView bgVideoViewContainer;
    private VideoItemBinding binding;
    /**
     * The activity passed to initView; onClick uses it to query installed packages and start
     * intents.
     */
    private Context activity;
    private View rootView;
    private ScalableVideoView videoView = null;
    private FrameLayout cardContainer;
    /**
     * Raw video resource id from the intent extra, or -1 when the extra is absent; it selects both
     * the clip and which app the card promotes.
     */
    private int rawResId;

    /**
     * Uses the system resources, so it reports the display height in pixels, independent of this
     * activity's own configuration.
     */
    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Releases any previous player before finding the views again, so repeated calls do not keep
     * two players alive. Failures are only logged, which leaves the card without video.
     */
    private void setupBackgroundVideo(final View rootView, final int resourceId, final int position) {
        if (bgVideoView != null) {
            try {
                bgVideoView.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        try {
            bgVideoView = rootView.findViewById(R.id.bgVideoView);
            bgVideoViewContainer = rootView.findViewById(R.id.bgVideoViewContainer);
            cardContainer = rootView.findViewById(R.id.cardContainer);
            bgVideoView.setRawData(resourceId);

            bgVideoView.prepare(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    try {
                        // Playback speed can only be set from API 23 (M); on older devices the
                        // clip plays at normal speed.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(0.5f));
                        }
                        // The view is made visible only after the player is prepared and playback
                        // has started.
                        bgVideoView.setLooping(true);
                        mediaPlayer.setVolume(0, 0);
                        bgVideoView.start();
                        bgVideoView.setVisibility(View.VISIBLE);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public View initView(final Context activity, final View mRootView) {
        layoutInflater = LayoutInflater.from(activity);

        // The cast requires the caller to be a PhotoEditorBaseActivity; any other context throws
        // ClassCastException.
        this.activity = (PhotoEditorBaseActivity) activity;

        ImageView imageView = mRootView.findViewById(R.id.imageView);
        bgVideoView = mRootView.findViewById(R.id.bgVideoView);
        bgVideoViewContainer = mRootView.findViewById(R.id.bgVideoViewContainer);
        cardContainer = mRootView.findViewById(R.id.cardContainer);

        // Posting defers the sizing until the image view has been attached and laid out, when the
        // layout params can be replaced.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                // Card is 48% of the screen height with a 480:640 aspect ratio
                double scaleFactor = 0.48;
                // Example: on a 2000 px tall screen the height is 960 and the width is 480 × 960 /
                // 640 = 720, giving a 3:4 portrait card. Both values are truncated to int below.
                float height = (float) ((float) getScreenHeight() * scaleFactor);
                float width = 480.0f * height / 640.0f;
                LinearLayout.LayoutParams cardParams = (LinearLayout.LayoutParams) cardContainer.getLayoutParams();
                cardParams.height = (int) height;
                cardParams.width = (int) width;
                cardContainer.setLayoutParams(cardParams);
                // The video and the image share this one params object, so they always get the
                // same size.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bgVideoView.getLayoutParams();
                layoutParams.height = (int) height;
                layoutParams.width = (int) width;
                bgVideoView.setLayoutParams(layoutParams);
                imageView.setLayoutParams(layoutParams);
                FrameLayout.LayoutParams cardLayoutParams = (FrameLayout.LayoutParams) bgVideoViewContainer.getLayoutParams();
                cardLayoutParams.height = (int) height;
                cardLayoutParams.width = (int) height;
                bgVideoViewContainer.setLayoutParams(layoutParams);
                bgVideoViewContainer.setCardBackgroundColor(Color.TRANSPARENT);
            }
        });

        try {
            // setRawData declares IOException, hence the try; setupBackgroundVideo sets the same
            // data again before it prepares the player.
            bgVideoView.setRawData(rawResId);
            setupBackgroundVideo(mRootView, rawResId, -1);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only the two known clips fill in the texts. Any other id, including -1, keeps the
        // layout's default texts and logo. The free badge is shown only for the second clip.
        if (rawResId == R.raw.storyz_cross) {
            binding.appInfoText.setText(this.activity.getResources().getString(R.string.string_storyz_info_text));
            binding.titleText.setText(this.activity.getResources().getString(R.string.string_storyz));
            ((AppCompatImageView) binding.appImage).setImageResource(R.drawable.ic_storyz_logo);
            binding.freeIcon.setVisibility(View.GONE);
        } else if (rawResId == R.raw.vmx_cross) {
            binding.titleText.setText(this.activity.getResources().getString(R.string.string_vmx));
            binding.appInfoText.setText(this.activity.getResources().getString(R.string.string_vmx_info_text));
            binding.freeIcon.setVisibility(View.VISIBLE);
            ((AppCompatImageView) binding.appImage).setImageResource(R.drawable.ic_vmx_logo);
        }

        FontUtils.applyFont(this.activity, FontUtils.Fonts.CUSTOM_FONT_LIGHT, binding.subtitleText);
        // Both listeners route into onClick, which dispatches on the view id.
        binding.watchTutorialText.setOnClickListener(this);
        binding.closeImage.setOnClickListener(this);

        return mRootView;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.closeImg) {
            onBackPressed();
        } else if (id == R.id.txtWatchTutorial) {
            // Launches the promoted app when its package is installed, otherwise opens its store
            // listing with a VIEW intent. An id that matches neither clip does nothing.
            if (rawResId == R.raw.storyz_cross) {
                if (Utils.isPackageInstalled((EditorBaseActivity) activity, "com.altarel.photo.filter.editor.storyz")) {
                    Intent intent1 = activity.getPackageManager().getLaunchIntentForPackage("com.altarel.photo.filter.editor.storyz");
                    activity.startActivity(intent1);
                } else {
                    Intent storeIntent = new Intent();
                    storeIntent.setAction(Intent.ACTION_VIEW);
                    storeIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.altarel.photo.filter.editor.storyz&referrer=utm_source%3DpartnerApp%26utm_medium%3Dbanner%26utm_campaign%3DPhotoFilterEditorCrossPromotion"));
                    activity.startActivity(storeIntent);
                }
            } else if (rawResId == R.raw.vmx_cross) {
                if (Utils.isPackageInstalled((EditorBaseActivity) activity, "com.example.videoeditor.maker.videomix")) {
                    Intent intent1 = activity.getPackageManager().getLaunchIntentForPackage("com.example.videoeditor.maker.videomix");
                    activity.startActivity(intent1);
                } else {
                    Intent storeIntent = new Intent();
                    storeIntent.setAction(Intent.ACTION_VIEW);
                    storeIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.videoeditor.maker.videomix"));
                    activity.startActivity(storeIntent);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate to apply to the window. Together with the
        // transparent window background, it lets the previous screen show around the card.
        setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        super.onCreate(savedInstanceState);
        binding = VideoItemBinding.inflate(LayoutInflater.from(this));
        rootView = binding.getRoot();
        // -1 when the extra is missing, which matches neither known clip.
        rawResId = getIntent().getIntExtra("video_url_key", -1);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // initView works only on the freshly inflated hierarchy, so it can run before
        // setContentView. Its posted sizing runs later, after attachment.
        initView(this, rootView);
        setContentView(rootView);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (videoView != null) {
            videoView.resume();
        }

        // Records this activity's name in the application singleton before the superclass resume
        // runs.
        PhotoApplication.getInstance2().setCurrentActivityName(getLocalClassName());
        super.onResume();
    }

    @Override
    public void attachFragment(BaseFragment fragment) {

    }
}
