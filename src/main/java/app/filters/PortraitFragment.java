/*
 * Home screen of the portrait tools, showing one before-and-after preview card per tool in a
 * looping animation. In each card the two images zoom in opposite directions, the second is
 * clipped to a growing or shrinking width, and a separator line tracks the clip edge. A Handler
 * reruns animationRunnable every 20 ms, or after 1 s at one point in the cycle. onPause stops both
 * the animation and the muted looping video in the video-background card, and onResume restarts
 * them. Tapping a card logs its tool, opens the gallery and, once an image uri is saved, attaches
 * PortraitEditFragment for that tool; free users also see how many cutouts they have left.
 */
package app.filters;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import app.analytics.AnalyticsTracker;
import app.callback.ImageLoadCallback;
import app.databinding.PhotoPortraitBinding;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import com.bumptech.glide.request.RequestOptions;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.EditorBaseActivity;
import com.altarel.photo.filter.editor.activities.GalleryActivity;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.fragments.BaseFragment;
import com.altarel.photo.filter.editor.managers.PrefsHelper;
import com.altarel.photo.filter.editor.scalablevideo.ScalableVideoView;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.Utils;

import java.io.IOException;

import ralnonix.TemplatePagerFragment;

/**
 * Handles clicks on all its cards and buttons in one onClick, switching on the view id.
 */
public class PortraitFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Created once in onCreateView and null before that, which onPause and onResume check for.
     */
    private PhotoPortraitBinding binding;
    private Handler handler; // To manage animations
    private boolean movingForward = true; // Track zooming direction
    private float progress = 0f; // Progress of the animation
    /**
     * One frame of the loop. The backward pass raises progress from 0 to 1 with a quartic ease-in,
     * and the forward pass lowers it from 1 to 0. Both easings give scale 1 at progress 0 and
     * scale 0 at progress 1, so the sweep turns around without a jump.
     */
    private Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            // Apply easing effect
            float easeProgress = movingForward ? easeOutCubic(progress) : easeInQuart(progress);
            // Scale 1 shows only the first image of each pair, and scale 0 shows the second image
            // in full.
            float scale = 1f - easeProgress; // Inverse scaling for "zoom-in" and "zoom-out" effect

            // Apply scaling to edges
            applyZoomToPreviews(scale);

            // Update progress
            if (movingForward) {
                // Each frame moves progress by 0.01, so one pass takes about 100 frames.
                progress -= 0.01f; // Adjust speed
                // Progress starts at 0 while moving forward, so the very first frame lands here
                // and turns to the backward pass; the loop therefore opens by sweeping progress up
                // from 0.
                if (progress < 0f) {
                    progress = 0f;
                    movingForward = false;
                }
            } else {
                progress += 0.01f;
                // Clamped to 1 before the direction flips, so both easings only ever see values
                // from 0 to 1.
                if (progress > 1f) {
                    progress = 1f;
                    movingForward = true;
                }
            }

            // Schedule the next frame
            scheduleAnimation((movingForward && progress >= 0.99f && progress < 1f));
        }
    };

    // Easing functions
    private float easeInQuart(float x) {
        // At x = 0.5 this gives 0.0625, so the scale stays near 1 early in the backward pass.
        return x * x * x * x; // Slow start
    }

    private float easeOutCubic(float x) {
        float inverse = x - 1f;
        // Equals 1 - (1 - x)^4; x = 0.5 gives 0.9375, and so a scale of 0.0625.
        return inverse * inverse * inverse * (1f - x) + 1f; // Slow end
    }

    /**
     * One scale value drives all six pairs, so every card moves in step.
     */
    private void applyZoomToPreviews(float scale) {
        applyPairTransform(scale, binding.changeBgFirstImg, binding.changeBgSecondImg, binding.separatorViewChangeBg);
        applyPairTransform(scale, binding.blendFirstImg, binding.blendSecondImg, binding.separatorViewBlend);
        applyPairTransform(scale, binding.backgroundBlurFirstImg, binding.backgroundBlurSecondImg, binding.separatorViewBlur);
        applyPairTransform(scale, binding.silhouetteFirstImg, binding.silhouetteSecondImg, binding.separatorViewSil);
        applyPairTransform(scale, binding.doubleExposureFirstImg, binding.doubleExposureSecondImg, binding.separatorViewDe);
        applyPairTransform(scale, binding.videoBackgroundFirstImg, binding.videoBackgroundSecondImg, binding.separatorViewVideoBackground);
    }


    /**
     * At scale 1 the second view is clipped to 1 px and zoomed 8%, and the separator sits just
     * left of x 0. At scale 0 the second view is shown whole at normal size, the first is zoomed
     * 8%, and the separator sits at the second's width plus 1dp.
     */
    private void applyPairTransform(float scale, View first, View second, View separator) {
        float zoomFactor = 0.08f; // 8% zoom
        // Apply zoom effect (scaling)
        second.setScaleX(1.0f + (zoomFactor * scale));
        second.setScaleY(1.0f + (zoomFactor * scale));
        first.setScaleX(1.0f + (zoomFactor * (1.0f - scale)));
        first.setScaleY(1.0f + (zoomFactor * (1.0f - scale)));

        // Apply squeeze effect via translation
        float firstWidth = second.getWidth();
        // The 1dp is added to the width, so at scale 0 the separator sits just past the second
        // view's right edge.
        int dimen = activity.getResources().getDimensionPixelSize(R.dimen.dimen_1dp);
        firstWidth = firstWidth + dimen;
        float translation;

        // Keeps the left part of the second view: width 200 at scale 0.25 keeps 150 px. Math.max
        // keeps at least 1 px when the scale reaches 1.
        second.setClipBounds(new Rect(
                0,
                0,
                Math.max(1, (int) (second.getWidth() *(1.0f - scale))), // Width reduces as scale moves toward 1
                second.getHeight()
        ));
        // Pulls the separator left by part of the width the zoom adds: a third of it for the video
        // view, half for images. With width 200 and scale 0.5 the zoom adds 8 px, so images give
        // (200 + 1dp) * 0.5 - 4 and the video gives (200 + 1dp) * 0.5 - 2.67.
        if (second instanceof ScalableVideoView) {
            translation = firstWidth * (1.0f - scale) - ((second.getWidth() * (zoomFactor * scale)) / 3);
        } else {
            translation = firstWidth * (1.0f - scale) - ((second.getWidth() * (zoomFactor * scale)) / 2);
        }
        separator.setX((int) (translation));
    }

    /**
     * boolDelay stretches the gap to the next frame to 1 s. Nothing is posted while handler is
     * null, which is only the case before onCreateView creates it.
     */
    private void scheduleAnimation(boolean boolDelay) {
        // Control the frame rate by delaying the next update
        if (handler != null) {
            handler.postDelayed(animationRunnable, boolDelay ? 1000 : 20); // ~50 FPS
        }
    }

    /**
     * width is the content width. The change-background and video-background cards get half of it
     * and the other four cards two fifths, each minus 4dp, and the two-fifths cards are 1.75 times
     * as tall as they are wide. If width is 1000 and 4dp is 10 px, that gives 490 and 390, with
     * the narrow cards 682 tall.
     */
    private void setupViewSizes(int width) {
        int familiarImageWidth = (width / 2) - activity.getResources().getDimensionPixelSize(R.dimen.dimen_4dp);
        int rectImageWidth = (width * 2 / 5) - activity.getResources().getDimensionPixelSize(R.dimen.dimen_4dp);
        ViewGroup.LayoutParams layoutParams = binding.clChangeBg.getLayoutParams();
        layoutParams.width = familiarImageWidth;
        binding.clChangeBg.setLayoutParams(layoutParams);

        layoutParams = binding.clBlend.getLayoutParams();
        layoutParams.width = rectImageWidth;
        layoutParams.height = (int) (rectImageWidth * 1.75f);
        binding.clBlend.setLayoutParams(layoutParams);

        layoutParams = binding.clDoubleExposure.getLayoutParams();
        layoutParams.width = rectImageWidth;
        layoutParams.height = (int) (rectImageWidth * 1.75f);
        binding.clDoubleExposure.setLayoutParams(layoutParams);

        layoutParams = binding.clBackgroundBlur.getLayoutParams();
        layoutParams.width = rectImageWidth;
        layoutParams.height = (int) (rectImageWidth * 1.75f);
        binding.clBackgroundBlur.setLayoutParams(layoutParams);

        layoutParams = binding.clSilhouette.getLayoutParams();
        layoutParams.width = rectImageWidth;
        layoutParams.height = (int) (rectImageWidth * 1.75f);
        binding.clSilhouette.setLayoutParams(layoutParams);

        layoutParams = binding.clVideoBackground.getLayoutParams();
        layoutParams.width = familiarImageWidth;
        binding.clVideoBackground.setLayoutParams(layoutParams);
    }

    /**
     * Loads a drawable resource cropped to fill the ImageView, cross-fading it in.
     */
    private void loadThumbnail(int imageResource, ImageView imageView) {
        Glide.with(activity).load(imageResource).centerCrop()
                .apply(new RequestOptions().transform(new com.bumptech.glide.load.MultiTransformation<>(new com.bumptech.glide.load.resource.bitmap.CenterCrop())))
                .transition(DrawableTransitionOptions.withCrossFade()).into(imageView);
    }

    /**
     * The video-background pair is not loaded here; its second view plays a raw video that
     * onResume sets up.
     */
    private void loadThumbnails() {
        loadThumbnail(R.drawable.change_bg_orig_img, binding.changeBgFirstImg);
        loadThumbnail(R.drawable.change_bg_updated_thumb, binding.changeBgSecondImg);
        loadThumbnail(R.drawable.blend_orig_thumb, binding.blendFirstImg);
        loadThumbnail(R.drawable.blend_updated_thumb, binding.blendSecondImg);
        loadThumbnail(R.drawable.double_exposure_orig_thumb, binding.doubleExposureFirstImg);
        loadThumbnail(R.drawable.double_exposure_updated_thumb, binding.doubleExposureSecondImg);
        loadThumbnail(R.drawable.background_blur_orig_image, binding.backgroundBlurFirstImg);
        loadThumbnail(R.drawable.background_blur_updated_thumb, binding.backgroundBlurSecondImg);
        loadThumbnail(R.drawable.silhouette_orig_thumb, binding.silhouetteFirstImg);
        loadThumbnail(R.drawable.silhouette_updated_thumb, binding.silhouetteSecondImg);
    }

    /**
     * Maps each card id to its tool; any other id falls back to EDITOR.
     */
    private FilterCreater.TOOLS getTool(int id) {
        switch (id) {
            case R.id.cl_background_blur:
                return FilterCreater.TOOLS.P_BLUR;
            case R.id.cl_blend:
                return FilterCreater.TOOLS.P_BLEND;
            case R.id.cl_change_bg:
                return FilterCreater.TOOLS.P_REMOVE_BG;
            case R.id.cl_double_exposure:
                return FilterCreater.TOOLS.P_DOUBLE_EXP;
            case R.id.cl_silhouette:
                return FilterCreater.TOOLS.P_SILLHOUETTE;
            case R.id.cl_video_background:
                return FilterCreater.TOOLS.P_VIDEO_BG;
            default:
                return FilterCreater.TOOLS.EDITOR;
        }
    }

    /**
     * Constants.versionCode acts here as the free limit. The stored count is capped at it, so the
     * number left never goes below zero: with a limit of 3 and 5 used, 0 left is shown. Purchasers
     * get the banner hidden and no click listener is set on it.
     */
    private void updateCutoutCounter() {
        if (!PurchaseManager.getInstance().hasPurchased()) {
            binding.clGetMore.setVisibility(View.VISIBLE);
            int cutoutCounter = PrefsHelper.getDailyCount(activity, "PREFERENCE_PORTRAIT_CUTOUT_USED_NEW");
            if (cutoutCounter > Constants.versionCode) cutoutCounter = Constants.versionCode;
            // The same number chooses the plural form and fills the text.
            binding.tvCutoutLeft.setText(getResources().getQuantityString(R.plurals.cutout_left, Constants.versionCode - cutoutCounter, Constants.versionCode - cutoutCounter));
            binding.tvFreePlan.setText(getString(R.string.free_plan) + " " + getString(R.string.cutout_per_week, String.valueOf(Constants.versionCode)));
            binding.clGetMore.setOnClickListener(this);
        } else {
            binding.clGetMore.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is built only once. On later calls the cached rootView is returned and none of
        // this setup runs again, including the handler, the listeners and the first animation
        // frame.
        if (rootView == null) {
            binding = PhotoPortraitBinding.inflate(LayoutInflater.from(activity));
            rootView = binding.getRoot();
            // Bound to the looper of the thread running onCreateView; until it exists
            // scheduleAnimation posts nothing.
            handler = new Handler();
            updateCutoutCounter();
            setupViewSizes(Utils.getScreenWidth(activity) - activity.getResources().getDimensionPixelSize(R.dimen.dimen_32dp));
            loadThumbnails();
            // Starts the loop. onResume removes any pending frame before scheduling again, so only
            // one chain of frames runs.
            scheduleAnimation(false);
            // The separators become visible after 250 ms, by which time several 20 ms frames have
            // already set their positions.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    binding.separatorViewChangeBg.setVisibility(View.VISIBLE);
                    binding.separatorViewDe.setVisibility(View.VISIBLE);
                    binding.separatorViewSil.setVisibility(View.VISIBLE);
                    binding.separatorViewBlur.setVisibility(View.VISIBLE);
                    binding.separatorViewBlend.setVisibility(View.VISIBLE);
                    binding.separatorViewVideoBackground.setVisibility(View.VISIBLE);
                }
            }, 250);
            final Window window = activity.getWindow();
            // setStatusBarColor exists from API 21 on, and it takes effect only with system-bar
            // drawing on and translucent status off, hence the two flag changes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(R.color.app_background));
            }
            binding.imgBackPortrait.setOnClickListener(this);
            binding.clChangeBg.setOnClickListener(this);
            binding.imgProjectsPortrait.setOnClickListener(this);
            binding.clBlend.setOnClickListener(this);
            binding.clDoubleExposure.setOnClickListener(this);
            binding.clBackgroundBlur.setOnClickListener(this);
            binding.clSilhouette.setOnClickListener(this);
            binding.clVideoBackground.setOnClickListener(this);
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            // Stops the frame chain so no frames run while paused; onResume starts it again.
            handler.removeCallbacks(animationRunnable);
        }
        if (binding != null) {
            binding.videoBackgroundSecondImg.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on each resume, so the count picks up uses recorded while this screen was
        // hidden, such as the one added when PortraitCutoutFragment starts an export.
        updateCutoutCounter();
        if (handler != null) {
            // onCreateView has already scheduled a frame, so removing first keeps a single chain
            // going.
            handler.removeCallbacks(animationRunnable);
            scheduleAnimation(false);
        }
        if (binding != null) {
            try {
                // The video source is set and prepared again on every resume. Errors are only
                // printed, and the view then stays as it was without playback.
                binding.videoBackgroundSecondImg.setRawData(R.raw.video_background);
                binding.videoBackgroundSecondImg.prepare(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(final MediaPlayer mp) {
                        try {
                            binding.videoBackgroundSecondImg.setLooping(true);
                            // Muted on the MediaPlayer itself; the view is made visible only after
                            // playback has started.
                            mp.setVolume(0, 0);
                            binding.videoBackgroundSecondImg.start();
                            binding.videoBackgroundSecondImg.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public String getScreenName2() {
        return "PortraitViewAllScreen";
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // This id is only wired for users who have not purchased; see updateCutoutCounter.
            case R.id.cl_get_more:
                ((EditorBaseActivity) activity).startPurchaseIntent(Constants.PurchaseIntentType.PORTRAIT_GET_MORE);
                break;
            case R.id.img_back_portrait:
                activity.onBackPressed();
                break;
            case R.id.cl_change_bg:
            case R.id.cl_background_blur:
            case R.id.cl_silhouette:
            case R.id.cl_blend:
            case R.id.cl_double_exposure:
            case R.id.cl_video_background:
                // Declared final so the gallery callback below can still read the tool when the
                // gallery returns.
                final FilterCreater.TOOLS tool = getTool(view.getId());
                AnalyticsTracker.getInstance().logItemWithType(activity.getResources().getString(R.string.ga_action_portrait), PortraitEditFragment.getToolAnalyticsName(tool), activity.getResources().getString(R.string.ga_portrait));
                ((EditorBaseActivity) activity).openGalleryWithTool(new ImageLoadCallback() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                    }

                    @Override
                    public void onUriSaved(Uri uri, String path) {
                        // With a null uri nothing is opened, and the user stays on this screen.
                        if (uri != null) {
                            PortraitEditFragment filter = new PortraitEditFragment();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("FILTER_ID", tool);
                            // PortraitEditFragment receives the chosen tool and a PORTRAIT_CUTOUT_USED
                            // flag.
                            bundle.putSerializable("PORTRAIT_CUTOUT_USED", true);
                            filter.setArguments(bundle);
                            activity.attachFragment(filter);
                        }
                    }

                    @Override
                    public void onPathSaved(String path) {
                    }
                }, GalleryActivity.PAGE.GALLERY, getTool(view.getId()));
                break;
            case R.id.img_projects_portrait:
                // Opens the template pager with R.id.portrait_tools_blur and false as its two
                // arguments.
                TemplatePagerFragment templatePagerFragment = new TemplatePagerFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("param", R.id.portrait_tools_blur);
                bundle.putBoolean("param1", false);
                templatePagerFragment.setArguments(bundle);
                activity.attachFragment(templatePagerFragment);
                break;
        }
    }

    @Override
    public void goBack() {
        super.goBack();
    }
}
