/*
 * Shows an in-app onboarding carousel in a transparent window, in one of two modes: mode 1 uses
 * the primary notification and the full layout, and mode 2 uses the secondary notification and a
 * compact layout with margins sized from the screen. Once the root view has been laid out, a
 * posted runnable builds the carousel adapter to fit the remaining height, wires the ViewPager and
 * page indicator, and starts the first page's video. Each page change updates the texts, retags
 * the get-started button with the selected CarouselItem, and starts or stops the background video.
 * The videoRequest counter throws away downloads that finish after the user has left their page.
 * Tapping get-started hands the tagged item's data back to the host activity as a RESULT_OK
 * result, and the lifecycle callbacks pause, resume and release the current video view.
 */
package com.altarel.photo.filter.editor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.ViewPager;

import app.adapter.InAppCarouselAdapter;
import app.adapter.InAppCarouselAdapter.CarouselItem;
import app.auth.BooleanHolder;
import app.auth.EventBusHelper;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.InAppPopupActivity;
import com.altarel.photo.filter.editor.managers.FileDownloadTask;
import com.altarel.photo.filter.editor.models.InAppNotificationData;
import com.altarel.photo.filter.editor.scalablevideo.ScalableVideoView;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.CirclePageIndicator;
import com.altarel.photo.filter.editor.view.GalleryScrollView;
import com.altarel.photo.filter.editor.youtube.YoutubeActivity;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is both the page listener for the carousel indicator and the click listener for its
 * buttons.
 */
public class InAppOnboardFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager viewPager = null;
    private CirclePageIndicator pageIndicator = null;
    private InAppCarouselAdapter onboardAdapter = null;
    private ArrayList<CarouselItem> onboardItems;
    private ImageView nextButton;
    private TextView getStartedButton;
    private TextView titleText;
    private TextView subtitleText;
    /**
     * Picks the notification and layout: 1 means the primary notification and the full layout, 2
     * means the secondary notification and the compact layout, and any other value leaves the
     * fragment with no view. It is read only when the root view is first built, so setMode must be
     * called before the first onCreateView.
     */
    private int mode = 1;
    private InAppNotificationData notificationData = null;
    private ImageView backgroundImage;
    private TextView headerText;
    private ImageView cancelButton;
    private ScalableVideoView videoView;
    /**
     * Height left for the carousel pages after taking off the bottom bar and two 16dp paddings; it
     * only has a value once the posted layout runnable has run.
     */
    private int contentHeight;
    /**
     * Shown while a page's video downloads and prepares; hidden when playback starts or when
     * another page is selected.
     */
    private ProgressBar progressBar;
    // Incremented on each page change so a late download only plays on the page still selected.
    private int videoRequest;


    /**
     * Estimates the screen height left below an image that is as wide as the screen minus 16dp on
     * each side, at a 2:3 width-to-height ratio, and clamps the result at zero. Example at
     * 1080x2340 px with 16dp = 48 px: (1080 - 96) * 1.5 = 1476, leaving 2340 - 1476 = 864.
     */
    private int computeMaxHeight() {
        int initialImageHeight = (int) ((Utils.getScreenWidth(activity) - Utils.dpToPixelsApp(16) * 2) * 1.5);
        int remainingHeight = Utils.getScreenHeight(activity) - initialImageHeight;
        return remainingHeight > 0 ? remainingHeight : 0;
    }

    /**
     * Stops the current video, shows the page's thumbnail in imgMain, then downloads the item's
     * video in the background and plays it looped in that page's bgVideoView. The videoView field
     * is repointed to the new page's view, so the pause, resume and release callbacks act on the
     * latest page.
     */
    private void playVideo(final View view, CarouselItem item) {
        if (view == null)
            return;

        progressBar.setVisibility(View.VISIBLE);
        if (videoView != null) {
            try {
                videoView.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Captures this call's token; each later async step compares it with the field and gives
        // up if a newer page change has moved it on. Example: a page-1 video starts with token 3,
        // the user swipes to an image page (token 4), and when page 1's download ends, 3 != 4, so
        // the stream is closed and nothing plays.
        final int request = ++videoRequest;
        String url = "";
        try {
            videoView = view.findViewById(R.id.bgVideoView);
            final AppCompatImageView mainImage = view.findViewById(R.id.imgMain);
            mainImage.setVisibility(View.VISIBLE);

            // The thumbnail covers the page while the video loads, and Glide cross-fades it in.
            com.bumptech.glide.Glide.with(activity).load(item.getThumbnailUrl())
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                    .into(mainImage);

            // The item's image URL is the video source that FileDownloadTask fetches; it reports
            // back either with a FileInputStream or through onError.
            url = item.getImageUrl();
            FileDownloadTask downloadTask = new FileDownloadTask(activity, new FileDownloadTask.Callback() {

                @Override
                public void onSuccess(FileInputStream fileDescriptor) {
                    // Set the data source of the media player
                    if (fileDescriptor != null) {
                        try {
                            // For a stale result the stream is still closed, and the current
                            // page's player is left alone.
                            if (request != videoRequest) {
                                fileDescriptor.close();
                                return;
                            }
                            // The descriptor is handed to the video view before the stream is
                            // closed; preparation then runs asynchronously and does its own stale
                            // check.
                            videoView.setDataSource(fileDescriptor.getFD());
                            fileDescriptor.close();
                            videoView.prepare(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    // A second check is needed because the page can change between
                                    // the download finishing and preparation completing.
                                    if (request != videoRequest) return;
                                    try {
                                        // Playback speed is set to normal only on API 23 and
                                        // later, where PlaybackParams exists; if this fails, the
                                        // error is logged and playback still starts.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            mp.setPlaybackParams(mp.getPlaybackParams().setSpeed(1.f));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        // set looping
                                        videoView.setLooping(true);
                                        videoView.start();
                                        videoView.setVisibility(View.VISIBLE);
                                        progressBar.setVisibility(View.GONE);
                                        // The thumbnail stays above the running video for another
                                        // 500 ms before it is hidden.
                                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                mainImage.setVisibility(View.GONE);
                                            }
                                        }, 500);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (IOException | IllegalStateException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A null stream is only logged; the progress bar stays visible until
                        // another page is selected.
                        Log.e(getClass().getSimpleName() + ".MediaPlayer", "fileDescriptor is not valid");
                    }
                }

                @Override
                public void onError() {
                    // A download failure is also only logged; it is not retried, and the thumbnail
                    // stays on screen.
                    Log.e(getClass().getSimpleName() + ".MediaPlayer", "Can't play audio file");
                }
            });
            downloadTask.execute(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onPageScrollStateChanged(int pageIndex) {
    }

    /**
     * Releases the GalleryScrollView instance that getInstance returns for this activity when
     * navigating back.
     */
    @Override
    public void goBack() {
        GalleryScrollView.getInstance(activity).release();
    }

    @Override
    public void onPageScrolled(int pageIndex, float pageOffset, int pageHeight) {
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Called through the page indicator when the user moves to another page; page 0 at startup is
     * handled in the layout runnable instead.
     */
    @Override
    public void onPageSelected(int pageIndex) {
        // Clears any spinner left from the previous page's download before deciding what to play.
        progressBar.setVisibility(View.GONE);
        if (onboardItems.get(pageIndex).type.equals("video")) {
            playVideo(onboardAdapter.getViewAt(pageIndex), onboardAdapter.getItem(pageIndex));
        } else {
            // For a non-video page, bumping the token cancels the effect of any download or
            // prepare still running, and the previous video is stopped.
            videoRequest++;
            if (videoView != null) {
                try {
                    videoView.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The tag carries the selected CarouselItem, which the get-started click reads later.
        getStartedButton.setTag(onboardItems.get(pageIndex));
        if (onboardItems != null) {
            // The title, subtitle and button label come from the item's altUrl, previewUrl and
            // link fields, in that order.
            titleText.setText(onboardItems.get(pageIndex).getAltUrl());
            subtitleText.setText(onboardItems.get(pageIndex).getPreviewUrl());
            getStartedButton.setText(onboardItems.get(pageIndex).getLink());
        }
        // The next arrow is kept hidden on every page.
        Utils.setVisibilityAnimated(nextButton, View.GONE);
    }

    /**
     * Handles clicks from the cancel button, the next arrow, the get-started button and the
     * watch-tutorial view.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                activity.onBackPressed();
                break;

            case R.id.ic_next:
            case R.id.tv_get_started:

                // Nothing happens until a CarouselItem has been tagged on the button.
                if (getStartedButton.getTag() instanceof CarouselItem) {
                    CarouselItem inAppData = (CarouselItem) getStartedButton.getTag();
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // The item's linkUrl goes in the "param2" extra and its buttonText becomes the
                    // intent's data URI; the host activity returns both to its caller with
                    // RESULT_OK and finishes.
                    intent.putExtra("param2", inAppData.linkUrl);
                    intent.setData(Uri.parse(inAppData.buttonText));
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
                break;
            case R.id.txtWatchTutorial:
                CarouselItem currentItem = onboardAdapter.getItem(viewPager.getCurrentItem());
                // The item's subtitle serves as the video key. Without the YouTube app, a
                // youtube.com watch URL built from that key is handed to openInCustomTab instead.
                if (Utils.isYoutubeInstalled(activity)) {
                    Intent intent = new Intent(activity, YoutubeActivity.class);
                    intent.putExtra("video_url_key", currentItem.getSubtitle());
                    activity.startActivity(intent);
                } else {
                    activity.openInCustomTab("https://www.youtube.com/watch?v=" + currentItem.getSubtitle(), currentItem.getAltUrl());
                }
                break;
        }
    }

    /**
     * On a second call it returns the cached root view after detaching it from its old parent;
     * otherwise it builds the view according to mode. It returns null when mode 1 has no primary
     * notifications, or when mode is neither 1 nor 2.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Window window = activity.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setBackgroundResource(android.R.color.transparent);

        if (rootView == null) {
            // In the compact layout the margins are a fraction of the screen size: 1/12 when the
            // estimated free height reaches the dimen_196dp resource, otherwise a thinner 1/18.
            // Example at 1080x2340 with 864 px free and that resource at 588 px: 864 >= 588, so
            // the margins are 2340/12 = 195 px top and bottom and 1080/12 = 90 px left and right.
            if (mode == 2) {
                notificationData = ((InAppPopupActivity) activity).getSecondaryNotification();
                rootView = inflater.inflate(R.layout.inapp_onboard_small, null);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rootView.findViewById(R.id.parent_container).getLayoutParams();
                int minContentHeight = activity.getResources().getDimensionPixelSize(R.dimen.dimen_196dp);
                int viewHeightMultiplier = computeMaxHeight() >= minContentHeight ? 12 : 18;
                int verticalMargin = Utils.getScreenHeight(activity) / viewHeightMultiplier;
                int horizontalMargin = Utils.getScreenWidth(activity) / viewHeightMultiplier;
                layoutParams.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
            } else if (mode == 1) {
                notificationData = ((InAppPopupActivity) activity).getPrimaryNotification();
                // A primary notification with no entries leaves rootView null, so the fragment
                // shows nothing.
                if (notificationData != null && notificationData.hasNotifications()) {
                    rootView = inflater.inflate(R.layout.inapp_onboard, null, false);
                }
            }

            if (rootView != null) {
                rootView.findViewById(R.id.viewPager).setVisibility(View.VISIBLE);
            }

            if (rootView != null) {
                // Setup that needs measured sizes is posted so that rootView.getHeight() is read
                // after the view has been attached and laid out. The code below the post runs
                // first, and on first creation onboardItems is still null while it runs.
                progressBar = rootView.findViewById(R.id.progressBar);

                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        int bottomLayoutHeight = rootView.findViewById(R.id.cl_bottom_layout).getLayoutParams().height;
                        // Example: a 2000 px root, a 400 px bottom bar and 16dp = 48 px give 2000
                        // - (400 + 96) = 1504 px for the pages.
                        contentHeight = rootView.getHeight() - (bottomLayoutHeight + (activity.getResources().getDimensionPixelSize(R.dimen.dimen_16dp) * 2));
                        onboardAdapter = new InAppCarouselAdapter(activity, contentHeight);

                        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
                        pageIndicator = (CirclePageIndicator) rootView.findViewById(R.id.pagerIndicator);

                        onboardItems = onboardAdapter.getItems();

                        viewPager.setAdapter(onboardAdapter);
                        pageIndicator.setupWithViewPager(viewPager);
                        // Page changes reach the fragment through the indicator, not directly from
                        // the ViewPager.
                        pageIndicator.setOnPageChangeListener(InAppOnboardFragment.this);

                        // The indicator dots are hidden when the notification reports no entries.
                        pageIndicator.setVisibility(notificationData.getNotificationCount() > 0 ? View.VISIBLE : View.GONE);

                        // The first page never triggers a page-change callback, so its video (as
                        // onPageSelected starts it, for a video item only) and button tag are set here.
                        if (onboardAdapter != null && onboardAdapter.getCount() > 0) {
                            if ("video".equals(onboardItems.get(0).type))
                                playVideo(onboardAdapter.getViewAt(0), onboardAdapter.getItem(0));
                            getStartedButton.setTag(onboardItems.get(0));
                        }
                    }
                });


                Bundle args = getArguments();
                if (args != null) args.getBoolean("param", false);

                // These views are looked up here, synchronously, so they are already bound when
                // the posted runnable uses getStartedButton.
                titleText = (TextView) rootView.findViewById(R.id.onboard_text);
                subtitleText = (TextView) rootView.findViewById(R.id.onboard_subText);
                nextButton = (ImageView) rootView.findViewById(R.id.ic_next);
                backgroundImage = (ImageView) rootView.findViewById(R.id.bgImage);
                getStartedButton = (TextView) rootView.findViewById(R.id.tv_get_started);
                cancelButton = (ImageView) rootView.findViewById(R.id.btnCancel);
                headerText = rootView.findViewById(R.id.headerText);

                nextButton.setVisibility(View.GONE);
                getStartedButton.setVisibility(View.VISIBLE);
                getStartedButton.setOnClickListener(this);
                cancelButton.setOnClickListener(this);
                // Skipped on first creation, because the adapter's items are only fetched inside
                // the posted runnable.
                if (onboardItems != null) {
                    titleText.setText(onboardItems.get(0).getAltUrl());
                    getStartedButton.setTag(onboardItems.get(0));
                }

                // In mode 1 the first group's background image is loaded; in mode 2 the image is
                // cleared and a plain colour is used instead.
                if (notificationData != null) {
                    if (mode == 1) {
                        com.bumptech.glide.Glide.with(activity).load(notificationData.getNotificationBody().getItems().get(0).backgroundImage)
                                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).into(backgroundImage);
                    } else if (mode == 2) {
                        backgroundImage.setImageBitmap(null);
                        backgroundImage.setBackgroundColor(activity.getResources().getColor(R.color.color_bg_selected));
                    }
                    // The texts come from the first entry of the first notification group, and
                    // only when that group has entries; otherwise the views keep whatever was set
                    // earlier.
                    if (notificationData != null && notificationData.hasNotifications() && notificationData.getNotificationBody().getItems().get(0).items != null && notificationData.getNotificationBody().getItems().get(0).items.size() > 0) {
                        titleText.setText(notificationData.getNotificationBody().getItems().get(0).items.get(0).title);
                        subtitleText.setText(notificationData.getNotificationBody().getItems().get(0).items.get(0).text);
                        headerText.setText(notificationData.getNotificationBody().getItems().get(0).getHeaderText());
                        getStartedButton.setText(notificationData.getNotificationBody().getItems().get(0).items.get(0).deeplinkMessage);
                        titleText.setText(notificationData.getNotificationBody().getItems().get(0).getItems().get(0).title);
                    }
                }
            }

        } else {
            // A view can have only one parent, so the cached root is detached before the container
            // adds it again.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player of the most recently played page; onDetach releases it again, and
        // any exception is only logged.
        if (videoView != null) {
            try {
                videoView.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (videoView != null) {
            try {
                videoView.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pauses the current video while the fragment is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            try {
                videoView.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Restarts the last assigned video view when the fragment comes back to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null) {
            try {
                videoView.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Event subscriptions are active only between onStart and onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBusHelper.getInstance().registerSafely(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBusHelper.getInstance().unregisterSafely(this);
    }

    /**
     * Receives BooleanHolder events on the main thread while the fragment is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void storagePermissionChanged(BooleanHolder param) {
        refreshPermissions();
    }

    public void refreshPermissions() {

    }

    @Override
    public String getScreenName2() {
        return "InAppScreen";
    }
}
