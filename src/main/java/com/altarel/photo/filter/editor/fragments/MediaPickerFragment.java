/*
 * Hosts the media picker: a horizontal strip of album names above a ViewPager that holds one
 * AlbumGridFragment per album bucket, with a bottom bar for a permission or empty-media view.
 * onCreateView reads the tool arguments, picks the media filter and then either requests storage
 * permission or loads albums. loadAlbums queries AlbumManager, selects the first bucket and builds
 * or resizes both adapters through showAlbums. The strip and the pager share selectedBucket and
 * are kept in step. Permission changes are picked up both in onResume and from an EventBus event
 * received while the fragment is started.
 */
package com.altarel.photo.filter.editor.fragments;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.adapter.ConfigurablePagerAdapter;
import app.adapter.CountedAdapter;
import app.auth.BooleanHolder;
import app.auth.EventBusHelper;
import app.callback.ViewHolderAdapter;
import app.databinding.GalleryFragmentBinding;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.album.AlbumManager;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.EmptyStateView;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lets the user pick media from the albums on the device
 */

public class MediaPickerFragment extends ToolFragment implements View.OnClickListener {

    private GalleryFragmentBinding binding;
    /**
     * Set when the user taps retry on the permission view. If the next permission event reports
     * denial, the app settings screen is opened once and the flag is cleared.
     */
    private boolean awaitingSettings=false;
    private boolean actionBarCenter=false;
    /**
     * The last storage permission state seen. onResume reloads, or shows the permission view, only
     * when the current state differs from it.
     */
    private boolean hadPermission =false;
    /**
     * Also selects the loadMedia mode in loadAlbums: 2 when set, 0 otherwise.
     */
    private boolean pickMultiple;

    private FilterCreater.TOOLS tool=FilterCreater.TOOLS.EDITOR,toolArg=FilterCreater.TOOLS.EDITOR;
    /**
     * Passed to getBuckets, to the all-bucket item check, and to each page as its columns value.
     */
    private int mediaFilter=1;

    private EmptyStateView permissionView;
    private CountedAdapter albumAdapter;
    private AlbumManager.AlbumBucketInfo selectedBucket;
    private ConfigurablePagerAdapter pagerAdapter;
    /**
     * Pages are keyed by position, so the pager gets the same AlbumGridFragment each time it asks
     * for a position; the cache is cleared in onDestroy.
     */
    private HashMap<Integer,AlbumGridFragment> fragmentCache=new HashMap<>();
    private List<AlbumManager.AlbumBucketInfo> buckets;

    /**
     * Reloads media and then takes the bucket list. get(0) requires at least one bucket; an empty
     * list throws IndexOutOfBoundsException.
     */
    private void loadAlbums(){
        AlbumManager.getInstance().loadMedia(activity,pickMultiple?2:0,0);
        buckets= AlbumManager.getInstance().getBuckets(mediaFilter);
        selectedBucket=buckets.get(0);
        showAlbums();
        //show the albums once more shortly afterwards
        new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The delayed second call goes through the resize branches, growing the
                        // strip and the pager from their initial single entry to buckets.size().
                        // It is skipped if the activity is no longer usable.
                        if(Utils.isActivityUsable(activity))
                            showAlbums();
                    }
                },
                100L);
    }

    private void showAlbums(){
        if(albumAdapter==null){
            albumAdapter=new CountedAdapter();
            // The first build creates at most one album cell; later calls take the else branch and
            // set the full count. For example, five buckets give one cell now and five after the
            // delayed call.
            albumAdapter.setData(Math.min(1,buckets.size()), new ViewHolderAdapter() {
                @Override
                public int getItemViewType(int i) {
                    return 0;
                }

                @Override
                public RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup, int i) {

                    RecyclerView.ViewHolder viewHolder = new CountedAdapter.CountedViewHolder(LayoutInflater.from(getActivity())
                            .inflate(R.layout.album_item_layout, null, false));

                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // The tag set in bindViewHolder gives the tapped album's index. Moving
                            // the pager there and rebinding every cell updates the highlight.
                            int pos = (int) v.getTag();
                            selectedBucket = buckets.get(pos);
                            binding.pager.setCurrentItem(pos);
                            albumAdapter.notifyDataSetChanged();
                        }

                    });
                    return viewHolder;
                }

                @Override
                public void bindViewHolder(final int i, final RecyclerView.ViewHolder viewHolder) {
                    // Skips positions beyond the current bucket list.
                    if(i>=buckets.size())
                        return;

                    TextView title=viewHolder.itemView.findViewById(R.id.album_title);
                    title.setText(buckets.get(i).getDisplayName());
                    // Selection is decided by comparing bucket ids; the selected title is drawn
                    // semibold and the others regular.
                    viewHolder.itemView.setSelected(buckets.get(i).getBucketId() == selectedBucket.getBucketId());
                    viewHolder.itemView.setTag(i);
                    if (viewHolder.itemView.isSelected())
                        FontUtils.applyFontToViews(activity,FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD,title);
                    else
                        FontUtils.applyFontToViews(activity,FontUtils.Fonts.CUSTOM_FONT_REGULAR,title);
                }
            });
            binding.galleryList.setAdapter(albumAdapter);
        }
        else{
            albumAdapter.resetCount(buckets.size());
        }

        //show permission views when no media was found
        if(AlbumManager.getInstance().getMediaItems(AlbumManager.getInstance().createAllBucket(),mediaFilter).size()==0){
            // When the all-bucket holds no items for this filter, the bottom bar shows the
            // permission or empty view and the album strip is emptied; the pager is left as it is.
            showPermissionView(true);
            albumAdapter.resetCount(0);
        }
        else{
            //load pages
            if(pagerAdapter==null){
                pagerAdapter=new ConfigurablePagerAdapter(getChildFragmentManager());
                // Like the album strip, the pager starts with at most one page and is grown to
                // buckets.size() on the next showAlbums call.
                pagerAdapter.setConfig(Math.min(1,buckets.size()), new ConfigurablePagerAdapter.PageProvider() {
                    @Override
                    public Fragment getItem(int pos) {
                        // Each position's fragment is created only once; a position beyond the
                        // bucket list gets a fragment with no bucket.
                        if(!fragmentCache.containsKey(pos)){
                            AlbumGridFragment fragment=new AlbumGridFragment();
                            if(pos < buckets.size()){
                                fragment.setBucket(buckets.get(pos));
                                fragment.setColumns(mediaFilter);
                            }
                            fragmentCache.put(pos,fragment);
                        }
                        return fragmentCache.get(pos);
                    }

                    @Override
                    public CharSequence getTitle(int pos) {
                        return buckets.get(pos).getDisplayName();
                    }

                });
                binding.pager.setAdapter(pagerAdapter);
            }
            else{
                pagerAdapter.setCount(buckets.size());
            }


        }
    }

    /**
     * Clears the bottom bar and then adds exactly one view, with the bar hidden when show is
     * false. If storage permission is granted, the added view is the empty-media view for the
     * current pick mode; otherwise it is the permission request view.
     */
    private void showPermissionView(boolean show){
        binding.bottomBar.removeAllViews();
        binding.bottomBar.setVisibility(show?View.VISIBLE:View.GONE);
        // Created lazily and reused. Its retry sets awaitingSettings, so a later denial event
        // opens the app settings.
        if(permissionView==null)
            permissionView=new EmptyStateView(getActivity(), new EmptyStateView.RetryListener() {
                @Override
                public void retry() {
                    awaitingSettings=true;
                    activity.requestStoragePermission();
                }
            });

        binding.bottomBar.addView(activity.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)?permissionView.getVideoOrPhotoEmptyView(pickMultiple):permissionView.getStoragePermissionView());

    }

    @Override
    public String getScreenName2() {
        return activity.getString(R.string.ga_gallery_album_screen);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both ids close the picker through the activity's back handling.
            case R.id.actionBarBack:
            case R.id.actionBarCancel:
                    getActivity().onBackPressed();
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read on every call, before the view-reuse check, and a missing tool falls
        // back to EDITOR.
        if (getArguments() != null) {
            toolArg = (FilterCreater.TOOLS) getArguments().getSerializable("param2");
            tool = (FilterCreater.TOOLS) getArguments().getSerializable("param3");
            tool = (FilterCreater.TOOLS) getArguments().getSerializable("param3");
            actionBarCenter=getArguments().getBoolean("isActionBarCenter",false);

            //default
            if(toolArg ==null)
                toolArg = FilterCreater.TOOLS.EDITOR;
            if (tool==null)
                tool= FilterCreater.TOOLS.EDITOR;

        }

        if (rootView == null) {
            binding = GalleryFragmentBinding.inflate(inflater);
            binding.setEnabled(actionBarCenter);
            rootView = binding.getRoot();

            binding.leftIcon.setOnClickListener(this);
            binding.rightIcon.setOnClickListener(this);

            // Only the blend, double-exposure and background tools change the title here; other
            // tools leave it unchanged.
            switch (tool){
                case P_BLEND:
                case P_DOUBLE_EXP:
                    binding.rightTitle.setText(getString(R.string.select_an_overlay));
                    break;

                case P_REMOVE_BG:
                case P_VIDEO_BG:
                    binding.rightTitle.setText(getString(R.string.select_a_background));
                    break;

            }

            // Filter 2 when picking multiple, 0 for LANTANIA, otherwise 1. pickMultiple must be
            // set before the view is created.
            if(pickMultiple)
                mediaFilter=2;
            else //LANTANIA
            if (toolArg == FilterCreater.TOOLS.LANTANIA) {
                mediaFilter=0;
                binding.rightTitle.setText(getString(R.string.select_a_media));
            }

            binding.galleryList.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false));


            // Records the state before deciding, so onResume reacts only to a later change.
            hadPermission= activity.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (!activity.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                activity.requestStoragePermission();
                showPermissionView(true);
            } else {
                showPermissionView(false);
                loadAlbums();
            }

            // Swiping the pager updates selectedBucket and scrolls the strip to the matching
            // album, mirroring the strip's click handler.
            binding.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    selectedBucket=buckets.get(position);
                    binding.galleryList.smoothScrollToPosition(position);
                    albumAdapter.notifyDataSetChanged();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

        } else {
            // On reuse, the kept view is detached from its old parent before it is returned.
            if (rootView.getParent() != null)
                ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cached pages are dropped only here, not in onDestroyView.
        fragmentCache.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Catches permission changes made while the fragment was away, for example in system
        // settings. A grant hides the permission view and loads albums; a revoke shows the
        // permission view. For example, if hadPermission is false and newState is true, albums
        // load once and hadPermission becomes true.
        boolean newState= activity.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(newState!=hadPermission){
            if(!newState)
                showPermissionView(true);
            else{
                showPermissionView(false);
                loadAlbums();
            }
        }
        hadPermission=newState;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so storagePermissionChanged is not delivered
        // while the fragment is stopped.
        EventBusHelper.getInstance().registerSafely(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBusHelper.getInstance().unregisterSafely(this);
    }

    public void setPickMultiple(boolean pickMultiple) {
        this.pickMultiple = pickMultiple;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void storagePermissionChanged(BooleanHolder event){
        // Updated first, so a later onResume does not treat this change as new and load the albums
        // a second time.
        hadPermission=activity.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A true value loads albums. A false value after a retry opens this app's details screen
        // in system settings, kept out of history, using request code 104.
        if (event.getValue()) {
            loadAlbums();
        } else if (awaitingSettings) {
            awaitingSettings =false;
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            intent.setData(uri);
            startActivityForResult(intent, 104);
        }
        // Whatever the event, the bar ends up showing the permission view only if storage
        // permission is still missing.
        showPermissionView(!activity.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

}
