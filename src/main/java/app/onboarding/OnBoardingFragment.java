/*
 * Hosts the onboarding pager. After the root view is laid out, it measures the space left above
 * the bottom panel, builds the adapter with that height and wires the page indicator so page
 * changes come back here. Selecting a page moves playback to that page's video, updates the
 * caption, and shows either the next arrow or a finish button on the last page. Finishing either
 * goes back or, on first launch, starts login or the pro page. It then waits for a sticky
 * FlagConfig event, received between onStart and onStop, to mark onboarding done and open Home.
 */
package app.onboarding;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.EditorBaseActivity;
import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.fragments.HomeFragment2;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.login.LoginManager;
import com.altarel.photo.filter.editor.managers.PrefsHelper;
import com.altarel.photo.filter.editor.models.UserInfo;
import com.altarel.photo.filter.editor.scalablevideo.ScalableVideoView;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.CirclePageIndicator;
import com.altarel.photo.filter.editor.view.EmailUpdateDialog;
import com.altarel.photo.filter.editor.view.GalleryScrollView;
import com.altarel.photo.filter.editor.youtube.YoutubeActivity;

import java.util.ArrayList;

import app.auth.EventBusHelper;
import app.auth.FlagConfig;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OnBoardingFragment extends ToolFragment
        implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager          viewPager         = null;
    private CirclePageIndicator pageIndicator     = null;
    private OnBoardingAdapter     adapter            = null;

    private ImageView          nextIcon;
    private TextView           actionButton;
    private ScalableVideoView videoView;
    private TextView onboardText;

    private ArrayList<OnBoardingAdapter.Slide> slides;

    private int pagerHeight;

    /**
     * Estimates the height left under a 2:3 image box that spans the screen width less 16dp per
     * side, floored at 0. For example, a 1080 x 2000 screen with 48 px padding gives an image of
     * 984 * 1.5 = 1476 and a result of 524.
     */
    private int getPagerHeight() {
        int maxHeightSpace = Utils.getScreenHeight(activity);
        int imageHeight = (int) ((Utils.getScreenWidth(activity) - Utils.dpToPixelsApp(16) * 2) * 1.5);
        int result = maxHeightSpace - imageHeight;
        return result > 0 ? result : 0;
    }

    private boolean              firstLaunch       = false;

    /**
     * Set by completeOnboarding and cleared by the first loginChanged call after it, so only one
     * FlagConfig event finishes onboarding.
     */
    private boolean              completionRequested = false;

    /**
     * onCreateView reads the "param" flag into firstLaunch.
     */
    public static Bundle createArguments(boolean isFirstLaunch, boolean isFirstLaunchWithSettings) {
        Bundle args = new Bundle();
        args.putBoolean("param", isFirstLaunch);
        args.putBoolean("param1", isFirstLaunchWithSettings);
        return args;
    }

    /**
     * Only a first launch goes through the completion flow; in any other case the screen is left
     * through the activity's back handling.
     */
    private void onFinishOnboarding() {
        if (firstLaunch) {
            completeOnboarding();
        } else {
            activity.onBackPressed();
        }
    }

    private void completeOnboarding() {
        completionRequested = true;
        // With login enabled, a loaded user posts FlagConfig(true); otherwise a user without a
        // purchase is sent to the pro page first.
        if (Constants.launchLoginAfterOnboarding) {
            activity.requireLogin(new LoginManager.LoginCallback() {
                @Override
                public void onUserLoaded(UserInfo userInfo) {
                    FlagConfig config = new FlagConfig(true);
                    EventBusHelper.getInstance().postSticky(config);
                }

            }, Constants.LoginIntentType.FIRST_LAUNCH);
        } else {
            if (!PurchaseManager.getInstance().hasPurchased()) {
                activity.openProPage(Constants.LoginIntentType.FIRST_LAUNCH.name());
            }
        }
        // The FlagConfig(false) posted one second later lets loginChanged run even when no login
        // callback arrives, such as when login after onboarding is turned off.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                FlagConfig config = new FlagConfig(false);
                EventBusHelper.getInstance().postSticky(config);
            }
        }, 1000);
    }

    private void loadVideo(View view, OnBoardingAdapter.Slide slide) {
        // The view is null when the pager has not created that page yet, and then nothing changes.
        if (view == null) return;
        // Releases and hides the previous page's player so only one video plays at a time.
        if (videoView != null) {
            try {
                videoView.release();
                videoView.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            videoView = view.findViewById(R.id.bgVideoView);
            videoView.setRawData(slide.videoRes);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    try {
                        // Playback speed can only be set from Android M on, so older versions play
                        // at normal speed; any failure here still lets the video start below.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                            mp.setPlaybackParams(mp.getPlaybackParams().setSpeed(0.5f));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // The video view is made visible only once prepared, so the page shows its
                        // image until playback can start.
                        videoView.setLooping(true);
                        videoView.start();
                        videoView.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDataReady() {

    }

    @Override
    public void onDataCleared() {

    }

    @Override
    public void onPageSelected(int position) {

        // Page views come from the adapter's instantiateItem, so a page the pager has not created
        // yet gets no video.
        loadVideo(adapter.getSlideView(position), adapter.getSlide(position));

        if (slides != null) {
            onboardText.setText(slides.get(position).textRes);
        }

        // On the last page, the button reads "get started" on first launch and "close" otherwise.
        if (position == adapter.getCount() - 1) {
            if (firstLaunch) {
                actionButton.setText(activity.getResources().getText(R.string.get_started));
            } else {
                actionButton.setText(activity.getResources().getText(R.string.close));
            }


            Utils.setVisibilityAnimated(actionButton, View.VISIBLE);
            Utils.setVisibilityAnimated(nextIcon, View.GONE);

        } else {
            Utils.setVisibilityAnimated(actionButton, View.GONE);
            Utils.setVisibilityAnimated(nextIcon, View.VISIBLE);

        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_next:
            case R.id.tv_get_started:
                // Both the arrow and the button advance one page, and on the last page they finish
                // onboarding instead.
                if (viewPager.getCurrentItem() == adapter.getCount() - 1) {
                    onFinishOnboarding();
                } else {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }

                break;

            case R.id.txtWatchTutorial:
                // When the YouTube app is installed, the current slide's videoUrl is passed to the
                // in-app player. Otherwise it is appended to a watch URL and opened in a custom
                // tab titled with the slide's caption.
                OnBoardingAdapter.Slide slide = adapter.getSlide(viewPager.getCurrentItem());
                if (Utils.isYoutubeInstalled(activity)) {
                    Intent intent = new Intent(activity, YoutubeActivity.class);
                    intent.putExtra("video_url_key", slide.videoUrl);
                    activity.startActivity(intent);
                } else {
                    activity.openInCustomTab("https://www.youtube.com/watch?v=" + slide.videoUrl,
                            activity.getResources().getString(slide.textRes));
                }
                break;

        }
    }

    @Override
    public void goBack() {
        GalleryScrollView.getInstance(activity).release();
    }

    @Override
    public String getScreenName2() {
        return "OnBoardingScreen";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The root view is kept across view recreation, so it is built only the first time and
        // reattached after that.
        if (rootView == null) {

            int minHeight = activity.getResources().getDimensionPixelSize(R.dimen.dimen_228dp);
            // Picks the smaller layout when the estimated free height is under 228dp.
            if (getPagerHeight() >= minHeight) {
                rootView = inflater.inflate(R.layout.layout_onboard, null);
            } else {
                rootView = inflater.inflate(R.layout.layout_onboard_small, null);
            }

            // Posting waits for the first layout so rootView.getHeight() is measured; the pager,
            // indicator and adapter exist only after this runs.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams bottomLayoutParams = rootView.findViewById(R.id.cl_bottom_layout).getLayoutParams();
                    int bottomPanelHeight = bottomLayoutParams.height;
                    int paddingNormal = activity.getResources().getDimensionPixelSize(R.dimen.dimen_16dp);
                    // Pager height is the root height minus the bottom panel and 16dp above and
                    // below; this becomes the adapter's maxHeight. For example, with a 2000 px
                    // root, a 400 px panel and 48 px padding, the result is 1504.
                    pagerHeight = rootView.getHeight() - (bottomPanelHeight + paddingNormal * 2);
                    adapter = new OnBoardingAdapter(activity, pagerHeight);
                    viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
                    pageIndicator = (CirclePageIndicator) rootView.findViewById(R.id.pagerIndicator);
                    slides = adapter.getSlides();
                    viewPager.setAdapter(adapter);
                    pageIndicator.setupWithViewPager(viewPager);
                    // Page changes reach this fragment's onPageSelected through the indicator.
                    pageIndicator.setOnPageChangeListener(OnBoardingFragment.this);

                    // load the first slide's video after a short delay
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadVideo(adapter.getSlideView(0), adapter.getSlide(0));
                        }
                    }, 200);
                }
            });

            Bundle argument = getArguments();
            if (argument != null) {
                firstLaunch = argument.getBoolean("param", false);
            }

            onboardText = rootView.findViewById(R.id.onboard_text);
            // slides is set only inside the posted runnable, so this only applies if that has
            // already run.
            if (slides != null) {
                onboardText.setText(slides.get(0).textRes);
            }
            nextIcon = rootView.findViewById(R.id.ic_next);
            actionButton = rootView.findViewById(R.id.tv_get_started);

            nextIcon.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.GONE);
            nextIcon.setOnClickListener(this);
            actionButton.setOnClickListener(this);

            // The adapter null check covers the case where the posted layout work has not run
            // within 200 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null)
                        loadVideo(adapter.getSlideView(0), adapter.getSlide(0));
                }
            }, 200);

        } else {
            // A view can have only one parent, so the kept root is detached from its old container
            // before it is returned.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        // Only an EditorBaseActivity host gets its left drawer opened with animation and its right
        // drawer opened.
        if (activity instanceof EditorBaseActivity) {
            activity.openLeftDrawerAnimated();
            activity.openRightDrawer();
        }

        Window window = activity.getWindow();
        // From Lollipop on, the status and navigation bars are drawn in the app background color
        // instead of translucent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.app_background));
            window.setNavigationBarColor(getResources().getColor(R.color.app_background));
        }


        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Playback follows the fragment lifecycle: the current page's video is paused here and
        // resumed in onResume.
        if (videoView != null) {
            try {
                videoView.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null) {
            try {
                videoView.resume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered from onStart to onStop; a sticky FlagConfig posted while the fragment is
        // stopped is still delivered on the next start.
        EventBusHelper.getInstance().registerSafely(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBusHelper.getInstance().unregisterSafely(this);
    }

    /**
     * Runs for a FlagConfig, true or false, from the login callback or the delayed post, once
     * this screen has started completing onboarding: it marks onboarding done and opens Home.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void loginChanged(FlagConfig payload) {
        // Ignores flags unless completion was requested here, including sticky ones redelivered on
        // registration.
        if (!completionRequested) return;
        completionRequested = false;
        EventBusHelper.getInstance().unregister(payload);
        // The done flag is stored before Home opens, under this exact key.
        PrefsHelper.putBooleanPref(activity, "PREF_ONBORADING_DONE", true);
        // open Home after onboarding
        activity.onFragmentEvent(new HomeFragment2(), HomeFragment2.class.getName(), true);
        // For a logged-in, mobile-only account with an empty email and no purchase flow in
        // progress, this records the session counter and shows an email update dialog that cannot
        // be cancelled.
        if (LoginManager.getInstance().isLoggedIn() && LoginManager.getInstance().getUserInfo().getUser() != null
                && LoginManager.getInstance().getUserInfo().getUser().isMobileOnlyAccount()) {
            String email = LoginManager.getInstance().getUserInfo().getUser().getEmail();
            if ((email == null || email.equalsIgnoreCase("")) && !LoginManager.getInstance().isStartPurchaseIntent()) {
                PrefsHelper.putIntPref(getActivity(), "PREFF_SESSION_COUNTER_LAST_EMAIL_SHOW", BaseApplication.sessionCount - 1);
                Dialog emailDialog = new EmailUpdateDialog(getActivity());
                emailDialog.setCancelable(false);
                emailDialog.show();
            }
        }
    }
}
