/*
 * Binds the video trim view: a player, a range seek bar, a thumbnail RecyclerView, a progress
 * indicator, start and end time labels, a timeline view, and cancel, play/pause and save image
 * views. The single inflate method inflates view_video_trim, optionally adds it to a parent, and
 * calls bind. bind resolves thirteen required ids in order and throws naming the first one that is
 * missing, so a binding that is returned has every exposed field non-null. getRoot returns the
 * RelativeLayout root.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.lantania_video.videos.trim.ProgressBarView;
import com.altarel.photo.filter.editor.lantania_video.videos.trim.RangeSeekBar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * All fields are final, so a binding stays tied to the one hierarchy it was built from.
 */
public final class VideoTrimBinding implements ViewBinding
{

    private final RelativeLayout rootView;
    public final ImageView cancelTrimButton;
    public final TextView endTimeText;
    /**
     * ExoPlayer's PlayerView, which bind finds under the id video_loader.
     */
    public final PlayerView playerView;
    public final ImageView playPauseButton;
    public final ProgressBarView progressIndicator;
    public final RangeSeekBar rangeSeekBar;
    public final ImageView saveTrimButton;
    public final TextView startTimeText;
    public final View timeLineView;
    public final RecyclerView thumbsRecycler;

    /**
     * Private; bind passes every view it found, each already checked to be non-null.
     */
    private VideoTrimBinding(RelativeLayout relativelayout, RelativeLayout relativelayout1, RelativeLayout relativelayout2, ImageView imageview, ImageView imageview1, ImageView imageview2, 
            RangeSeekBar rangeseekbar, RecyclerView recyclerview, TextView textview, TextView textview1, TextView textview2, PlayerView playerview, ProgressBarView progressbarview, View view)
    {
        rootView = relativelayout;
        cancelTrimButton = imageview;
        playPauseButton = imageview1;
        saveTrimButton = imageview2;
        rangeSeekBar = rangeseekbar;
        thumbsRecycler = recyclerview;
        endTimeText = textview;
        startTimeText = textview1;
        playerView = playerview;
        progressIndicator = progressbarview;
        timeLineView = view;
    }

    /**
     * The two RelativeLayout containers are checked first, then the buttons, seek bar, thumbnail
     * list, labels, player, indicator and timeline. The casts require these exact view classes in
     * the layout.
     */
    public static VideoTrimBinding bind(View view)
    {
        // id of the view being looked up, reported when it is missing
        int i = R.id.cl_actionBar;
        RelativeLayout actionbarlayout = (RelativeLayout)ViewBindings.findChildViewById(view, R.id.cl_actionBar);
        if(actionbarlayout != null)
        {
            i = R.id.cl_trim;
            RelativeLayout relativelayout = (RelativeLayout)ViewBindings.findChildViewById(view, R.id.cl_trim);
            if(relativelayout != null)
            {
                i = R.id.img_cancel_trim;
                ImageView imageview = (ImageView)ViewBindings.findChildViewById(view, R.id.img_cancel_trim);
                if(imageview != null)
                {
                    i = R.id.img_play_pause;
                    ImageView imageview1 = (ImageView)ViewBindings.findChildViewById(view, R.id.img_play_pause);
                    if(imageview1 != null)
                    {
                        i = R.id.img_save_trim;
                        ImageView imageview2 = (ImageView)ViewBindings.findChildViewById(view, R.id.img_save_trim);
                        if(imageview2 != null)
                        {
                            i = R.id.rangeSeekBar;
                            RangeSeekBar rangeseekbar = (RangeSeekBar)ViewBindings.findChildViewById(view, R.id.rangeSeekBar);
                            if(rangeseekbar != null)
                            {
                                i = R.id.recy_video_thumbs;
                                RecyclerView recyclerview = (RecyclerView)ViewBindings.findChildViewById(view, R.id.recy_video_thumbs);
                                if(recyclerview != null)
                                {
                                    i = R.id.tv_end_time;
                                    TextView textview = (TextView)ViewBindings.findChildViewById(view, R.id.tv_end_time);
                                    if(textview != null)
                                    {
                                        i = R.id.tv_start_time;
                                        TextView textview1 = (TextView)ViewBindings.findChildViewById(view, R.id.tv_start_time);
                                        if(textview1 != null)
                                        {
                                            i = R.id.tv_trim_time;
                                            TextView textview2 = (TextView)ViewBindings.findChildViewById(view, R.id.tv_trim_time);
                                            if(textview2 != null)
                                            {
                                                i = R.id.video_loader;
                                                // Cast to ExoPlayer's PlayerView, so the layout must
                                                // declare that class at video_loader.
                                                PlayerView playerview = (PlayerView)ViewBindings.findChildViewById(view, R.id.video_loader);
                                                if(playerview != null)
                                                {
                                                    i = R.id.videoProgressIndicator;
                                                    ProgressBarView progressbarview = (ProgressBarView)ViewBindings.findChildViewById(view, R.id.videoProgressIndicator);
                                                    if(progressbarview != null)
                                                    {
                                                        i = R.id.video_time_line;
                                                        // Taken as a plain View, so the timeline may be any
                                                        // view class.
                                                        View timelineview = ViewBindings.findChildViewById(view, R.id.video_time_line);
                                                        // Reached only when all thirteen lookups succeed;
                                                        // the root is cast to RelativeLayout in the
                                                        // constructor call.
                                                        if(timelineview != null)
                                                            return new VideoTrimBinding((RelativeLayout)view, actionbarlayout, relativelayout, imageview, imageview1, imageview2, rangeseekbar, recyclerview, textview, textview1, textview2, playerview, progressbarview, timelineview);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // i still holds the failed id. Example: with every id up to tv_trim_time found but
        // video_loader missing, the message carries the resource name of R.id.video_loader.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    /**
     * The only inflate method here. viewgroup may be null only when flag is false, since addView
     * is called on it otherwise.
     */
    public static VideoTrimBinding inflate(LayoutInflater layoutinflater, ViewGroup viewgroup, boolean flag)
    {
        View view = layoutinflater.inflate(R.layout.view_video_trim, viewgroup, false);
        if(flag)
            viewgroup.addView(view);
        return bind(view);
    }

    /**
     * Returns the RelativeLayout root stored at construction.
     */
    @Override
    public RelativeLayout getRoot()
    {
        return rootView;
    }
}
