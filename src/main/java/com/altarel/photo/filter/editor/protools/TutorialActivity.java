/*
 * Shows a swipeable set of tutorial or what's-new pages, each with a title, an optional image and
 * a looping video, built from the InfoVideos passed in the intent. onCreate turns the intent
 * extras into a TutorialPagerAdapter and pads the ViewPager so neighbouring pages show. After a
 * short delay it either starts the first page's video or jumps to the requested page. Each page
 * selection calls prepareVideo, which releases the previous player and prepares the new page's;
 * bgVideo is the one shared handle that onPause and onResume act on.
 */
package com.altarel.photo.filter.editor.protools;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.fragments.BaseFragment;
import com.altarel.photo.filter.editor.scalablevideo.ScalableVideoView;
import com.altarel.photo.filter.editor.util.Utils;

import java.io.IOException;
import java.util.ArrayList;

public class TutorialActivity extends PhotoEditorBaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager viewPager = null;
    private TutorialPagerAdapter pagerAdapter = null;

    private ScalableVideoView bgVideo;
    private ArrayList<InfoVideos.InfoVideo> videos;
    private int startPage = 0;
    private boolean isWhatsNew = false, upgradeButtonVisible = false;
    private TextView titleView;

    static {
        // Runs once when the class loads and lets AppCompat use vector drawables referenced from
        // resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private void prepareVideo(View view, final int curVideoId, final int position) {
        // Releases the previous page's player before bgVideo is pointed at the new view; a failure
        // is only logged, so the page switch goes on.
        if (bgVideo != null) {
            try {
                bgVideo.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            bgVideo = view.findViewById(R.id.bgVideoView);
            // Playback starts only once the player reports it is prepared, not when the listener
            // is set.
            bgVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    try {
                        // PlaybackParams needs API 23 or later, so older devices play at normal
                        // speed; at 0.50f a 10-second clip takes 20 seconds.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            PlaybackParams myPlayBackParams = mp.getPlaybackParams();
                            myPlayBackParams = myPlayBackParams.setSpeed(0.50f);
                            mp.setPlaybackParams(myPlayBackParams);
                        }

                        bgVideo.setLooping(true);
                        // Muted, and shown only once playback has started.
                        mp.setVolume(0.0f, 0.0f);
                        bgVideo.start();
                        bgVideo.setVisibility(View.VISIBLE);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });


        } catch (Exception e2) {
            e2.printStackTrace();
        }

    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        pagerAdapter.setCurrentPosition(i);

        // Every selected page gets its own video prepared, which releases the one playing before.
        prepareVideo(pagerAdapter.getItemView(i), pagerAdapter.getRawData(i), i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_video_view);

        isWhatsNew = getIntent().getBooleanExtra("IS_WHATS_NEW", false);
        upgradeButtonVisible = getIntent().getBooleanExtra("UPGRADE_BUTTON_VISIBLE", false);

        InfoVideos listInfoVideos = (InfoVideos) getIntent().getSerializableExtra("INFO_VIDEOS");
        if(listInfoVideos != null) {
            // If the extra is missing, videos stays null and the adapter has no pages.
            videos = (ArrayList<InfoVideos.InfoVideo>) listInfoVideos.getVideos();
        }

        viewPager = findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(this);
        pagerAdapter = new TutorialPagerAdapter(this, this, videos, upgradeButtonVisible);
        viewPager.setAdapter(pagerAdapter);

        final ImageView blurView = findViewById(R.id.blurView);

        startPage = getIntent().getIntExtra("param", 0);
        viewPager.setClipToPadding(false);
        // Left padding is 12+12 = 24 dp and right padding 12x2 = 24 dp, with a 12 dp gap between
        // pages; clipToPadding(false) keeps the neighbours drawn in the padding.
        int width = Utils.dpToPixelsApp(12);
        int gap = Utils.dpToPixelsApp(12);

        viewPager.setPadding(width + gap, 0, width * 2, 0);
        viewPager.setPageMargin(gap);


        titleView=findViewById(R.id.title);
        titleView.setText(isWhatsNew ? getString(R.string.whats_new) : getString(R.string.tutorials));
        // INVISIBLE hides the title but keeps its space.
        titleView.setVisibility(upgradeButtonVisible ? View.INVISIBLE : View.VISIBLE);
        findViewById(R.id.btnCancel).setOnClickListener(this);


        // Runs 200 ms after onCreate; getItemView has a view only once instantiateItem has run for
        // that page.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pagerAdapter.getCount() == 0)
                    return;
                // Page 0 is started directly, because setCurrentItem to the page already shown
                // does not fire onPageSelected; any other page is reached through onPageSelected.
                if (startPage == 0)
                    prepareVideo(pagerAdapter.getItemView(startPage), pagerAdapter.getRawData(startPage), startPage);
                else viewPager.setCurrentItem(startPage);
            }
        }, 200);


    }

    @Override
    public void attachFragment(BaseFragment fragment) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the page currently holding bgVideo is paused and later resumed.
        if (bgVideo != null)
            bgVideo.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bgVideo != null)
            bgVideo.resume();
    }


    /**
     * Builds one PageItem per video at construction; the list never changes afterwards.
     */
    public static class TutorialPagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;
        private Context context;
        private ArrayList<PageItem> items;


        public TutorialPagerAdapter(Context context, View.OnClickListener listener, ArrayList<InfoVideos.InfoVideo> videos, boolean upgradeButtonVisible) {
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
            this.items = new ArrayList<>();
            if (videos != null && videos.size() > 0) {
                for (int i = 0; i < videos.size(); i++) {
                    InfoVideos.InfoVideo infoVideo = videos.get(i);
                    // The video's tag becomes rawData, getEnd becomes imageRes and getStart
                    // becomes titleRes, matching the PageItem constructor's order.
                    items.add(new PageItem(infoVideo.getTag(), infoVideo.getEnd(), infoVideo.getStart()));
                }
            }

        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // instantiateItem returns the page view as its key, so the key can be removed
            // directly.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public int getRawData(int pos) {
            PageItem item = items.get(pos);
            return item.rawData;

        }

        /**
         * Returns null until instantiateItem has run for that position.
         */
        public View getItemView(int pos) {
            PageItem item = items.get(pos);
            return item.view;

        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager recreate every page on notifyDataSetChanged rather
            // than keep existing ones.
            return POSITION_NONE;
        }

        public void setCurrentPosition(int position) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = inflater.inflate(R.layout.tutorial_view_item, container, false);

            PageItem item = items.get(position);

            final ImageView imageView = view.findViewById(R.id.imageView);
            final ScalableVideoView videoView = view.findViewById(R.id.bgVideoView);
            ((TextView) view.findViewById(R.id.txtTitle)).setText(context.getResources().getString(item.titleRes));
            try {


                // Deferred with post so the image view's width and height are read after layout
                // rather than before it.
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        int videoViewHeight = imageView.getHeight();
                        int videoViewWidth = imageView.getWidth();
                        // Fits a 3:4 box of height = width x 1.33 inside the image view: for
                        // 600x1000, 1000/1.33 = 751 > 600, so the height becomes 798; for
                        // 900x1000, the width becomes 751.
                        if ((int) (videoViewHeight / 1.33f) > videoViewWidth) {
                            videoViewHeight = (int) (videoViewWidth * 1.33f);
                        } else {
                            videoViewWidth = (int) (videoViewHeight / 1.33f);
                        }

                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoView.getLayoutParams();
                        params.height = videoViewHeight;
                        params.width = videoViewWidth;
                        videoView.setLayoutParams(params);

                        // Both views share the same params object, so they get the same size.
                        imageView.setLayoutParams(params);
                    }
                });


                // -1 marks a page that has no image; the view stays INVISIBLE so it still holds
                // its space.
                if (item.imageRes != -1) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(item.imageRes);
                } else {
                    imageView.setVisibility(View.INVISIBLE);
                }
                // If setRawData throws IOException, it is only logged, and the page is still
                // added.
                videoView.setRawData(item.rawData);
            } catch (IOException e) {
                e.printStackTrace();
            }

            container.addView(view);
            item.view = view;
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches because instantiateItem returns the page view itself as the key.
            return view == object;
        }


        public static class PageItem {
            /**
             * The arguments run rawData, imageRes, titleRes, which differs from the order in which
             * the fields are assigned.
             */
            public PageItem(int rawData, int imageRes, int titleRes) {


                this.titleRes = titleRes;
                this.rawData = rawData;
                this.imageRes = imageRes;
            }

            View view;
            int rawData, imageRes, titleRes;


        }


    }


}
