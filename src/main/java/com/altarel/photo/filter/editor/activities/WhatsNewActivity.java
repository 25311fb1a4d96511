/*
 * Shows a three-page carousel of feature introductions, each page a muted looping video over a
 * still image with a title and description, laid over a blurred copy of the application's current
 * bitmap. onCreate builds the pager and adapter, starts the blur, and after 200 ms starts the
 * video of page 0. Each page selection stops the active video and prepares the one inside the
 * selected page, which is found through the view the adapter stored on that page's item. The
 * single active video view is paused and resumed with the activity, and a click on a view with id
 * okayGotIt or btnCancel finishes the activity.
 */
package com.altarel.photo.filter.editor.activities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.fragments.BaseFragment;
import com.altarel.photo.filter.editor.managers.StackBlur;
import com.altarel.photo.filter.editor.scalablevideo.ScalableVideoView;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.Utils;

import java.io.IOException;
import java.util.ArrayList;

public class WhatsNewActivity extends PhotoEditorBaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    static {
        // Runs once when the class loads, before any instance exists, so it takes effect for every
        // layout this activity inflates.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private ViewPager viewPager = null;
    private CarouselAdapter adapter = null;
    private ImageView blurView;
    private Bitmap currentBitmap;
    /**
     * The video currently playing. setupVideo stops it before replacing it, and onPause and
     * onResume act only on this one.
     */
    private ScalableVideoView videoView;
    private TextView titleView;

    /**
     * Supplies the pages and keeps each page's inflated view on its item, so the activity can
     * reach that page's video.
     */
    public static class CarouselAdapter extends PagerAdapter {

        private ArrayList<CarouselItem> items;

        private Context context;
        private LayoutInflater inflater;
        private View.OnClickListener clickListener;

        public CarouselAdapter(Context context, View.OnClickListener listener) {

            this.context = context;
            this.clickListener = listener;
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The order here is the page order, so index 0 is the page whose video onCreate
            // starts.
            this.items = new ArrayList<>();
            this.items.add(new CarouselItem( R.raw.coachmark_duotrim, R.drawable.duo_screen, R.string.title_duo, R.string.description_duo));
            this.items.add(new CarouselItem( R.raw.coachmark_adjustmenttrim, R.drawable.adjustment_screen, R.string.title_adjustment, R.string.description_adjustment));
            this.items.add(new CarouselItem( R.raw.coachmark_curvetrim, R.drawable.curve_screen, R.string.title_curve, R.string.description_curve));
        }

        /**
         * Empty hook: selecting a page changes nothing in the adapter.
         */
        public void onItemSelected (int index) {

        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);

        }

        /**
         * Returns the view stored by instantiateItem, or null for a position that has not been
         * instantiated yet.
         */
        public View getItemView (int i) {
            return items.get(i).view;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the pager treat every page as changed on a data-set change and
            // rebuild it instead of reusing it.
            return PagerAdapter.POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = inflater.inflate(R.layout.info_carousel_view_item, container, false);
            final ImageView imageView = view.findViewById(R.id.imageView);
            final ScalableVideoView videoView = view.findViewById(R.id.bgVideoView);
            TextView okayView = view.findViewById(R.id.okayGotIt);
            okayView.setOnClickListener(clickListener);
            
            try {
                // Posting defers sizing until the image view has been laid out, so getWidth and
                // getHeight return measured sizes rather than zero.
                imageView.post(new Runnable() {
                    @Override
                    public void run() {

                        int height = imageView.getHeight();
                        int width = imageView.getWidth();
                        final float heightRatio = 1.33f;

                        // Fits a box with a height-to-width ratio of 1.33 inside the measured
                        // area. For 900 wide by 1330 high, 1330/1.33 = 1000, which is more than
                        // 900, so the size becomes 900 by 1197. For 1200 by 1330, the 1000 fits,
                        // so the width becomes 1000 and the height stays 1330.
                        int newVideoHeight = (int)((float)height /heightRatio);

                        if (newVideoHeight > width) {
                            newVideoHeight = (int)(heightRatio * (float) width);
                        }
                        else {
                            width = newVideoHeight;
                            newVideoHeight = height;
                        }


                        ViewGroup.LayoutParams params = videoView.getLayoutParams();
                        params.height = newVideoHeight;
                        params.width = width;
                        videoView.setLayoutParams(params);
                        // The same params object is given to both views, so the still image and
                        // the video always share one size and overlap exactly.
                        imageView.setLayoutParams(params);
                    }
                });

                final CarouselItem item = items.get(position);
                imageView.setImageResource(item.imageResId);
                // If setRawData throws, the catch below skips the font step for the okay button,
                // but the title and description are still filled in.
                videoView.setRawData(item.rawResId);

                FontUtils.applyFont(context, FontUtils.Fonts.CUSTOM_FONT_REGULAR, okayView);
            } catch (IOException e) {
                e.printStackTrace();
            }

            TextView titleView = view.findViewById(R.id.txtTitle);
            TextView descView = view.findViewById(R.id.txtDesc);

            Resources res = context.getResources();
            titleView.setText(res.getString(items.get(position).titleResId));
            descView.setText(res.getString(items.get(position).descriptionResId));

            FontUtils.applyFont(context, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, titleView);
            FontUtils.applyFont(context, FontUtils.Fonts.CUSTOM_FONT_REGULAR, descView);

            container.addView(view);

            // Overwritten each time the page is rebuilt, so the stored view is the latest one the
            // pager shows for this position.
            items.get(position).view = view;
            return view;
        }

        public static class CarouselItem {

            public CarouselItem (int rawResId, int imageResId, int titleResId, int descriptionResId) {
                this.rawResId = rawResId;
                this.imageResId = imageResId;
                this.titleResId = titleResId;
                this.descriptionResId = descriptionResId;
            }

            int rawResId;
            int imageResId;
            int titleResId;
            int descriptionResId;
            View view;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Pages are keyed by their own root view, which is the object instantiateItem returns.
            return view == object;
        }
    }

    private void setBlurredBackground() {

        // Blurs only when a bitmap exists and the device runs a version above KitKat. Otherwise
        // the background is the plain content color.
        if (currentBitmap != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // The blur runs off the main thread, and the result is posted to the main
                    // looper because views may only be changed there.
                    final Bitmap blurredBitmap = StackBlur.quickBlur(currentBitmap);

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A null blur result falls back to the same plain color as the
                            // no-bitmap branch.
                            if (blurredBitmap != null) {
                                if (blurView != null) {
                                    blurView.setImageBitmap(blurredBitmap);
                                }
                            }
                            else {
                                if (blurView != null) {
                                    blurView.setImageDrawable(new ColorDrawable(ContextCompat.getColor(WhatsNewActivity.this, R.color.content_background)));
                                };
                            }
                        }
                    });
                }
            }).start();

        }
        else {
            if (blurView != null) {
                blurView.setImageDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.content_background)));
            };
        }
    }

    /**
     * Switches playback to the video inside the given page view, stopping the previous one first.
     * Any failure is printed and leaves the page without playback.
     */
    private void setupVideo (final View view) {

        if (videoView != null) {
            try {
                videoView.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            videoView = view.findViewById(R.id.bgVideoView);
            // Preparation completes asynchronously. Only once it is prepared is the video slowed,
            // looped, muted, started and made visible.
            videoView.prepare(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    try {
                        // Playback speed can only be set through playback params on API 23 and
                        // above. Older devices play at normal speed.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            final float playbackSpeed = 0.5f;
                            mp.setPlaybackParams(mp.getPlaybackParams().setSpeed(playbackSpeed));
                        }
                        videoView.setLooping(true);
                        mp.setVolume(0, 0);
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.whats_new_view);

        blurView = findViewById(R.id.blurView);

        viewPager = findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(this);

        this.adapter = new CarouselAdapter(this, this);
        viewPager.setAdapter(adapter);

        viewPager.setClipToPadding(false);
        // Padding of 2×margin on each side with clipToPadding off lets the neighbouring pages show
        // at the edges. With 25 dp that gives 50 dp of padding and a 25 dp gap between pages.
        int margin = Utils.dpToPixelsApp(25);
        viewPager.setPadding(2*margin, 0, 2*margin, 0);
        viewPager.setPageMargin(margin);
        // This bitmap is captured once here. setBlurredBackground reads it, and its background
        // thread reads the field.
        currentBitmap = BaseApplication.getInstance().getCurrentBitmap();
        setBlurredBackground();


        titleView = findViewById(R.id.title);
        FontUtils.applyFont(WhatsNewActivity.this, FontUtils.Fonts.CUSTOM_FONT_REGULAR, titleView);

        // The handler is bound to the main thread's looper. The delay lets the pager lay out and
        // instantiate page 0 before its view is looked up.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setupVideo(adapter.getItemView(0));
            }
        }, 200);
    }

    @Override
    public void attachFragment(BaseFragment fragment) { }

    /**
     * Scroll progress is ignored. Video switching happens only on onPageSelected.
     */
    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    /**
     * ViewPager does not report its initial page through this callback, which is why onCreate
     * starts page 0's video separately.
     */
    @Override
    public void onPageSelected(int i) {
        adapter.onItemSelected(i);
        final View newView = adapter.getItemView(i);
        setupVideo(newView);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onClick(View view) {
        // Both ids lead to the same result: the activity closes.
        switch (view.getId()) {
            case R.id.btnCancel:
                finish();
                break;
            case R.id.okayGotIt:
                finish();
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the active page's video is paused; the other pages are not playing.
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the video that was active when the activity paused, if one had been set up.
        if (videoView != null) {
            videoView.resume();
        }
    }
}
