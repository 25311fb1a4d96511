/*
 * Plays a video from the "video_url_key" intent extra, titled from the "title" extra, in a view
 * sized from the screen dimensions. Playback starts in onCreate. Once the player is prepared, it
 * is muted and looped, and slowed where the platform allows. The video is suspended in onPause and
 * resumed in onResume, which also records this activity's name on the application singleton. Both
 * the close icon and the got-it text finish the activity; attachFragment does nothing here.
 */
package com.altarel.photo.filter.editor.activities;

import android.content.res.Resources;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatDelegate;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.fragments.BaseFragment;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.Utils;

public class VideoPlayerActivity extends PhotoEditorBaseActivity {
    private VideoView videoView = null;
    private String videoUrl;
    private String title;
    private TextView titleView;
    private ImageView closeView;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Reads the system display metrics, so the result is the full display height in pixels rather
     * than the activity window's height.
     */
    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_video_player);
        videoView = (VideoView) findViewById(R.id.videoSurface);

        titleView = (TextView) findViewById(R.id.titleText);
        closeView = (ImageView) findViewById(R.id.closeImg);
        findViewById(R.id.gotItText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        videoUrl = getIntent().getStringExtra("video_url_key");
        title = getIntent().getStringExtra("title");

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        videoView.setVideoPath(videoUrl);
        titleView.setText(title);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {

                // Tutorial videos play muted, looped and at half speed
                try {
                    // PlaybackParams exists only from API 23 (M), so older devices play at normal
                    // speed. Any exception while setting the speed is printed and setup continues.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        PlaybackParams playbackParams = mediaPlayer.getPlaybackParams().setSpeed((float) 0.5);
                        mediaPlayer.setPlaybackParams(playbackParams);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                mediaPlayer.setVolume(0, 0);
                mediaPlayer.setLooping(true);
            }
        });
        // Sizing is posted so it runs once the view is attached and has layout params to change.
        videoView.post(new Runnable() {
            @Override
            public void run() {
                // Width is the screen width minus 40 dp and height is 56% of the screen height.
                // For example, on a 1080 x 2400 px screen where 40 dp is 120 px, the view becomes
                // 960 x 1344 px.
                int V_width = getScreenWidth() - Utils.dpToPixelsApp(40);
                int V_height = (int) (getScreenHeight() * .56f);
                ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
                layoutParams.height = V_height;
                layoutParams.width = V_width;
                videoView.setLayoutParams(layoutParams);


            }
        });
        // start is called right after setVideoPath. VideoView begins playing once preparation
        // completes, and at that point the prepared listener applies its settings.
        videoView.start();
        FontUtils.applyFont(VideoPlayerActivity.this, FontUtils.Fonts.CUSTOM_FONT_REGULAR, (TextView) findViewById(R.id.gotItText));

    }

    @Override
    protected void onPause() {
        // suspend releases the player while the screen is hidden, and resume in onResume reopens
        // it.
        if (videoView != null)
            videoView.suspend();

        super.onPause();
    }

    @Override
    protected void onResume() {
        if (videoView != null)
            videoView.resume();

        // Records this screen on the application singleton each time it comes to the front.
        PhotoApplication.getInstance2().setCurrentActivityName(getLocalClassName());

        super.onResume();
    }


    @Override
    public void attachFragment(BaseFragment FragmentXX) {

    }

}
