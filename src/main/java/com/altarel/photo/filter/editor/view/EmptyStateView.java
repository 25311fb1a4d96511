/*
 * Builds the placeholder views shown when a screen has nothing to display: an empty sticker
 * collection, a generic error, no network, no recent photos or videos, missing storage access and
 * no downloads. Each getter inflates a fresh layout with no parent and fills in its texts, so the
 * caller owns the returned view and must attach it. Every button that gets a click handler routes
 * it to the one RetryListener given at construction. When that listener is null, the clicks do
 * nothing.
 */
package com.altarel.photo.filter.editor.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.altarel.photo.filter.editor.R;

public class EmptyStateView extends BaseToolView2 {

    /**
     * Shared by every button handler below. It may be null, and each handler checks for that
     * before calling retry().
     */
    private RetryListener retryListener;


    public EmptyStateView(Context context, RetryListener retryListener) {
        super(context, null);
        this.retryListener = retryListener;
    }

    public View getCollectionView() {
        // The same view ids are reused across layouts with different texts: enable_lib_access
        // holds the title and require_storage_access the subtitle.
        View view = inflater.inflate(R.layout.layout_collection, null);
        TextView enabled = view.findViewById(R.id.enable_lib_access);
        enabled.setText(R.string.no_sticker_in_your_collection);
        TextView subText = view.findViewById(R.id.require_storage_access);
        subText.setText(R.string.add_some_stickers_creative_tools);
        return view;
    }

    public View getGenericErrorView() {
        View view = inflater.inflate(R.layout.layout_error_screen, null);
        TextView title = view.findViewById(R.id.require_storage_access);
        TextView retry = view.findViewById(R.id.btn_enable_lib_access);
        // Only the title is replaced, so the rest of the error layout keeps its own text.
        title.setText(activity.getResources().getString(R.string.no_content));
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryListener != null) retryListener.retry();
            }
        });
        return view;
    }

    public View getNetworkErrorView() {
        // No texts are changed here; only the button is wired to retry().
        View view = inflater.inflate(R.layout.layout_no_internet_screen, null);
        View descSub = view.findViewById(R.id.btn_enable_lib_access);
        descSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryListener != null) retryListener.retry();
            }
        });
        return view;
    }


    /**
     * Reuses the library-access layout for an empty gallery. A true isVideo swaps in the video
     * icon and video texts; false keeps the layout's icon and sets the photo texts.
     */
    public View getVideoOrPhotoEmptyView(boolean isVideo) {
        View view = inflater.inflate(R.layout.layout_enable_library_acces, null);
        TextView descSub = view.findViewById(R.id.btn_enable_lib_access);
        if (isVideo) {
            AppCompatImageView imageView = view.findViewById(R.id.icon);
            imageView.setImageResource(R.drawable.ic_no_video_available);
        }

        TextView description = view.findViewById(R.id.enable_lib_access);
        description.setText(isVideo ? R.string.no_video_available : R.string.no_photo_available);

        TextView descriptionSub = view.findViewById(R.id.require_storage_access);
        descriptionSub.setText(isVideo ? R.string.no_recent_videos : R.string.no_recent_photos);

        // The action button is hidden, so this view has no click path to the listener.
        descSub.setVisibility(View.GONE);
        return view;
    }

    public View getStoragePermissionView() {
        // Same layout as the empty gallery view, but it keeps its default texts and a visible
        // button that calls retry().
        View view = inflater.inflate(R.layout.layout_enable_library_acces, null);
        TextView descSub = view.findViewById(R.id.btn_enable_lib_access);
        descSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryListener != null) retryListener.retry();
            }
        });
        return view;
    }

    public View getNoDownloadView() {
        View view = inflater.inflate(R.layout.layout_enable_library_acces, null);
        TextView descSub = view.findViewById(R.id.btn_enable_lib_access);
        TextView description = view.findViewById(R.id.enable_lib_access);
        description.setText(R.string.no_download);
        TextView descriptionSub = view.findViewById(R.id.require_storage_access);
        descriptionSub.setText(R.string.download_assets_from_store);
        // The button is relabelled for the store, yet its click still goes through retry(), so the
        // listener decides what that means here.
        descSub.setText(R.string.go_to_store);
        descSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryListener != null) retryListener.retry();
            }
        });
        return view;
    }


    @Override
    public View getPopulatedView() {
        // Returns the no-connection layout with no click handling attached.
        return inflater.inflate(R.layout.layout_no_connection, null);
    }

    /**
     * Callback for the action buttons in the error, network, storage and download views.
     */
    public interface RetryListener {
        void retry();
    }
}
