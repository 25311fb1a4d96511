/*
 * Displays the media items of one album bucket in a three-column RecyclerView grid, loading
 * thumbnails with Glide and video durations on a background thread. setBucket stores the bucket
 * and, once the view exists, copies the bucket's items into albums and builds or resizes the
 * CountedAdapter through setupGrid. onCreateView replays a stored bucket, so the bucket may be set
 * before or after the view is created. Pending video items submit a DurationLoadTask to a
 * single-thread executor, which writes the result into the item and posts back to the UI thread so
 * the cell is rebound.
 */
package com.altarel.photo.filter.editor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import app.adapter.CountedAdapter;
import app.callback.ViewHolderAdapter;
import app.databinding.AlbumItemBinding;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.album.AlbumManager;
import com.altarel.photo.filter.editor.album.MediaItem2;
import com.altarel.photo.filter.editor.managers.ExecutorFactory;
import duration.DurationExtractor;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.DynamicHeightImageView;

import time.TimeFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Shows a grid of the photos and videos of one album
 */

public class AlbumGridFragment extends ToolFragment {

    /**
     * Set in onCreateView and cleared in onDestroyView; setupGrid needs it to be non-null.
     */
    private AlbumItemBinding binding;
    private AlbumManager.AlbumBucketInfo bucket;
    /**
     * Cleared and refilled in place by setBucket, because the bind callbacks read this list by
     * position and must see the new items.
     */
    private List<MediaItem2> albums;
    /**
     * Not used as the span count, which is fixed at three; it is passed to
     * AlbumManager.getMediaItems along with the bucket.
     */
    private int columns=1;
    /**
     * Created once per view by setupGrid and nulled in onDestroyView; duration callbacks check for
     * null before notifying it.
     */
    private CountedAdapter adapter;

    /**
     * A single worker thread, so duration lookups run one at a time in submission order.
     */
    private ExecutorService executor = ExecutorFactory.newSingleThreadExecutor();


    /**
     * The first call for a view creates the adapter with albums.size() cells and attaches it.
     * Later calls only reset the count and reuse the bind callbacks, which read albums directly.
     * Requires albums and binding to be non-null.
     */
    private void setupGrid(){
        if(adapter==null){
            adapter=new CountedAdapter();
            adapter.setData(albums.size(), new ViewHolderAdapter() {
                @Override
                public int getItemViewType(int i) {
                    return 0;
                }

                @Override
                public RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup, int i) {

                    RecyclerView.ViewHolder viewHolder = new MediaViewHolder(LayoutInflater.from(getActivity())
                            .inflate(R.layout.gallery_item_layout, null, false));
                    return viewHolder;
                }

                @Override
                public void bindViewHolder(final int i, final RecyclerView.ViewHolder viewHolder) {
                    MediaViewHolder mediaViewHolder = (MediaViewHolder) viewHolder;
                    // Position i indexes albums directly, so albums must match the count given to
                    // the adapter.
                    final MediaItem2 item = albums.get(i);
                    // The thumbnail is center-cropped and then rounded by half the horizontal
                    // margin, and both the source and the transformed images are disk-cached.
                    Glide.with(activity)
                            .asDrawable()
                            .load(item.path)
                            .apply(new RequestOptions().transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_half)))))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(mediaViewHolder.thumbnail);


                    // media type 1 is a video
                    if (item.mediaType == 1) {
                        mediaViewHolder.videoIcon.setVisibility(View.VISIBLE);
                        // state: -1 error, 1 pending, 2 completed
                        if (item.state == -1)
                            mediaViewHolder.durationView.setText(getResources().getString(R.string.error));
                        else if (item.state == 1) {
                            // A pending video starts a background lookup. When it finishes, the
                            // cell at the same position is rebound; by then the item's state is 2
                            // or -1, so the branches here show the result. The refresh is skipped
                            // if the activity is unusable or the view was destroyed.
                            loadDuration(item, new OnDurationLoadedListener() {
                                @Override
                                public void onLoaded(MediaItem2 item) {
                                    if (Utils.isActivityUsable(activity) && adapter != null)
                                        adapter.notifyItemChanged(i);
                                }
                            });
                        } else if (item.state == 2) {
                            // dateModified holds the value DurationExtractor produced, which is
                            // formatted here with TimeFormatter.formatMillis.
                            mediaViewHolder.durationView.setVisibility(item.dateModified > 0 ? View.VISIBLE : View.INVISIBLE);
                            mediaViewHolder.durationView.setText(TimeFormatter.formatMillis(item.dateModified));
                        }
                    } else {
                        mediaViewHolder.videoIcon.setVisibility(View.GONE);
                        mediaViewHolder.durationView.setVisibility(View.GONE);
                    }

                    // The click listener reads this position tag to find the item.
                    viewHolder.itemView.setTag(i);
                }
            });
            binding.photosList.setAdapter(adapter);
        }
        else{
            adapter.resetCount(albums.size());
        }
    }

    /**
     * Passes the path twice, plus the media type, to the host activity; a null item is ignored.
     */
    private void openMedia(MediaItem2 item){
        if(item!=null)
            activity.onMessageShown(item.path, item.path, item.mediaType);
    }

    /**
     * Queues the lookup on the single-thread executor; the listener is called later on the UI
     * thread.
     */
    public void loadDuration(MediaItem2 path, OnDurationLoadedListener listener) {
        executor.submit(new DurationLoadTask(this,path,listener));
    }

    /**
     * Without a view yet, only the bucket is stored. For example, if it is set before display,
     * rootView is null and nothing loads until onCreateView calls back here.
     */
    public void setBucket(AlbumManager.AlbumBucketInfo bucket) {
        this.bucket = bucket;
        if(rootView!=null){
            List<MediaItem2> list= AlbumManager.getInstance().getMediaItems(bucket,columns);
            if(albums==null)
                albums=new ArrayList<>();
            albums.clear();
            albums.addAll(list);
            setupGrid();
        }
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and reused; on reuse it is detached from its previous parent so
        // it can be added again.
        if (rootView == null) {
            binding = AlbumItemBinding.inflate(inflater);
            rootView = binding.getRoot();
            binding.photosList.setLayoutManager(new GridLayoutManager(getActivity(),3));

            if (bucket!=null)
                setBucket(bucket);
        } else {
            if (rootView.getParent() != null)
                ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the adapter nulled, pending duration callbacks skip notifyItemChanged. With
        // rootView nulled, the next onCreateView inflates afresh and re-applies the bucket.
        binding.photosList.setAdapter(null);
        adapter=null;
        binding=null;
        rootView=null;
    }

    private class MediaViewHolder extends RecyclerView.ViewHolder {
        private DynamicHeightImageView thumbnail;
        private TextView durationView;
        private ImageView videoIcon;

        public MediaViewHolder(View view) {
            super(view);
            thumbnail = (DynamicHeightImageView) view.findViewById(R.id.image);
            durationView = (TextView) view.findViewById(R.id.durationTextView);
            videoIcon = (ImageView) view.findViewById(R.id.imgVideo);

            view.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    // Reads the position set in bindViewHolder. An item whose checked flag is
                    // false is not opened; the video_max_res_message error is shown instead.
                    int pos=(int) v.getTag();

                    boolean valid=albums.get(pos).checked;
                    if(valid)
                        openMedia(albums.get(pos));
                    else
                        activity.showErrorMessage(getString(R.string.video_max_res_message));

                }

            });
        }

    }

    interface OnDurationLoadedListener {
        void onLoaded(MediaItem2 item);
    }

    /**
     * Runs on the executor thread. It stores the extracted value in item.dateModified, sets state
     * to 2 when that value is positive and to -1 otherwise, then posts DurationReadyRunnable to
     * the UI thread.
     */
    class DurationLoadTask implements Runnable {

        final MediaItem2 item;
        final OnDurationLoadedListener listener;
        final AlbumGridFragment fragment;

        DurationLoadTask(AlbumGridFragment fragment,MediaItem2 item, OnDurationLoadedListener listener) {
            this.fragment=fragment;
            this.item = item;
            this.listener = listener;
        }

        @Override
        public void run() {
            item.dateModified = DurationExtractor.extract(item);
            item.state = item.dateModified > 0 ? 2 : -1;
            fragment.activity.runOnUiThread(new DurationReadyRunnable(this));
        }

        /**
         * Hands the finished item to the listener on the UI thread, but only while the activity is
         * still usable.
         */
        class DurationReadyRunnable implements Runnable {
            final DurationLoadTask task;

            DurationReadyRunnable(DurationLoadTask task) {
                this.task = task;
            }

            @Override
            public final void run() {
                if (Utils.isActivityUsable(task.fragment.activity)) {
                    if (task.listener != null)
                        task.listener.onLoaded(task.item);
                }
            }
        }

    }


}
