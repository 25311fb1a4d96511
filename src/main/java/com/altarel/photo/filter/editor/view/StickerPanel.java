/*
 * Builds a horizontal strip for the current sticker layer: a header tile and a RecyclerView
 * listing that layer's stickers. A CountedAdapter gets the sticker count and calls back into this
 * class to create and bind holders. Every read goes through host.getCurrentLayer() cast to
 * BitmapWithMetadata holding StickerMetadata, so the current layer must carry sticker metadata.
 * Tapping a list tile writes the new index to the metadata, asks the host to reload the sticker
 * layer and rebinds the list. Tapping the header asks the host to edit or add a layer. buildLayout
 * must run before refresh and before any list click, since it creates the adapter, list and header
 * holder.
 */
package com.altarel.photo.filter.editor.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CountedAdapter;
import app.callback.ViewHolderAdapter;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.EditorBaseActivity;
import com.altarel.photo.filter.editor.models.StickerMetadata;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.stickers.Sticker;
import com.altarel.photo.filter.editor.view.svg.SVGImageView;

public class StickerPanel implements View.OnClickListener, ViewHolderAdapter {

    /**
     * Created in buildLayout; reused by refresh and notified in onClick after a selection changes.
     */
    private CountedAdapter adapter;
    /**
     * Holds the header tile built in buildLayout, not a list item.
     */
    private StickerViewHolder selectedHolder;
    private EditorBaseActivity activity;
    /**
     * Source of the current layer for every bind and click, and the target of layer load and edit
     * requests.
     */
    private BlendFilterMenu.BlendHost host;
    private RecyclerView recyclerView;

    public StickerPanel(Context context, BlendFilterMenu.BlendHost host)
    {
        // The context must be an EditorBaseActivity, or the cast throws.
        this.activity = (EditorBaseActivity) context;
        this.host = host;
    }

    @Override
    public void bindViewHolder(int position, RecyclerView.ViewHolder viewHolder) {
        final StickerViewHolder holder = (StickerViewHolder) viewHolder;
        // Metadata is read again on each bind, so the highlight follows the latest index.
        StickerMetadata metadata = (StickerMetadata) ((BitmapWithMetadata) host.getCurrentLayer()).getMetadata();
        Sticker sticker = (Sticker) metadata.getStickers().getStickers().get(position);
        // List tiles show only an image; the title is used by the header tile.
        holder.titleView.setVisibility(View.GONE);

        Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.ic_placeholder_lightx);
        holder.imageView.setImageDrawable(drawable);

        // Order of sources: a non-empty getThumbUrl() string, then getVariant() unless it is -1, then getSize().
        if (!TextUtils.isEmpty(sticker.getThumbUrl())) {
            holder.imageView.setImageURI(sticker.getThumbUrl());
        } else {
            if (sticker.getVariant() != -1) {
                holder.imageView.setImageResource(sticker.getVariant());
            } else {
                holder.imageView.setImageResource(sticker.getSize());
            }
        }


        // The tile whose position equals the stored index gets the selected background.
        int layoutSelection = metadata.getIndex();
        if (layoutSelection == position) {
            holder.background.setBackgroundResource(R.drawable.background_rounded_sticker_selected);
        } else {
            // Reset explicitly, because a recycled holder may still carry the selected background
            // from another position.
            holder.background.setBackgroundColor(Color.TRANSPARENT);
        }

        // onClick reads this tag; positions are 0 or more, so they always take the selection
        // branch.
        holder.itemView.setTag(position);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.view_stickers_item, parent, false);
        // One listener serves all tiles; the view tag tells header and items apart.
        v.setOnClickListener(this);
        return new StickerViewHolder(v);
    }

    @Override
    public int getItemViewType(int position) {
        // Every item uses the same layout, so one view type is enough.
        return 0;
    }

    public View buildLayout() {

        //get metadata
        StickerMetadata metadata = (StickerMetadata) ((BitmapWithMetadata) host.getCurrentLayer()).getMetadata();

        LinearLayout mContainer = new LinearLayout(activity);
        LinearLayout.LayoutParams lytParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        mContainer.setLayoutParams(lytParams);
        mContainer.setBackgroundColor(ContextCompat.getColor(activity, R.color.app_default));
        mContainer.setGravity(Gravity.CENTER_VERTICAL);

        // The header uses view_frame_item, a different layout from the list tiles, but is wrapped
        // in the same holder class.
        View v = LayoutInflater.from(activity).inflate(R.layout.view_frame_item, mContainer, false);
        v.setOnClickListener(this);
        selectedHolder = new StickerViewHolder(v);

        // Only a positive getRank() is used as a drawable id, since 0 is never a valid resource;
        // otherwise the store icon is shown.
        if (metadata.getStickers().getRank() > 0) {
            // A positive getRank() is passed to ContextCompat.getDrawable as a drawable resource
            // id.
            selectedHolder.imageView.setImageDrawable(ContextCompat.getDrawable(activity, metadata.getStickers().getRank()));
        } else {
            selectedHolder.imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_action_store));
        }

        selectedHolder.titleView.setText(metadata.getStickers().getDisplayName());
        // -1 routes a click on this tile to editOrAddLayer rather than to a sticker selection.
        selectedHolder.itemView.setTag(-1);

        mContainer.addView(v);

        recyclerView = new RecyclerView(activity);

        int padding = Utils.dpToPixelsWithContext(activity, 1);
        recyclerView.setPadding(padding, padding, padding, padding);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        recyclerView.setLayoutParams(params);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setBackgroundColor(ContextCompat.getColor(activity, R.color.app_default));

        adapter = new CountedAdapter();
        // The item count is the size of the sticker list, with this class passed in as the bind
        // and create callback.
        adapter.setData(metadata.getStickers().getStickers().size(), this);
        recyclerView.setAdapter(adapter);

        mContainer.addView(recyclerView);

        // Brings the stored index into view once the list is built.
        recyclerView.smoothScrollToPosition(metadata.getIndex());

        return mContainer;
    }

    /**
     * buildLayout must run first, since adapter, recyclerView and selectedHolder are set there.
     * The list is reset only when the header title differs from getDisplayName().
     */
    public void refresh()
    {
        //get metadata
        StickerMetadata metadata = (StickerMetadata) ((BitmapWithMetadata) host.getCurrentLayer()).getMetadata();

        // The count is refreshed every time, even when the adapter is not set again.
        adapter.setData(metadata.getStickers().getStickers().size(), this);

        if (!selectedHolder.titleView.getText().equals(metadata.getStickers().getDisplayName())) {
            // Setting the adapter again discards the current holders and binds from scratch; the
            // scroll then brings the stored index into view.
            recyclerView.setAdapter(adapter);
            recyclerView.smoothScrollToPosition(metadata.getIndex());
        }


        if (selectedHolder != null) {
            // The title is updated after the comparison, so the next refresh compares against this
            // name.
            selectedHolder.titleView.setText(metadata.getStickers().getDisplayName());
        }
    }

    @Override
    public void onClick(View v) {
        // Tags are -1 for the header and the adapter position for list tiles.
        Integer idx = (Integer) v.getTag();

        if (idx > -1) {
            StickerMetadata metadata = (StickerMetadata) ((BitmapWithMetadata) host.getCurrentLayer()).getMetadata();

            // Tapping the tile that is already selected does nothing.
            if (metadata != null && metadata.getIndex() != idx) {
                metadata.setIndex(idx);
                ((BitmapWithMetadata) host.getCurrentLayer()).metadata = metadata;
                // The host reloads the layer with the new index before the list is rebound.
                host.loadStickerLayer(metadata);
                // Rebinds every tile, so the highlight moves from the old index to the new one.
                adapter.notifyDataSetChanged();
            }
        } else {
            host.editOrAddLayer(true);
        }
    }

    /**
     * Non-static so the constructor can use the outer activity to apply the font.
     */
    public class StickerViewHolder extends RecyclerView.ViewHolder {

        private SVGImageView imageView;
        private View background;
        private TextView titleView;

        public StickerViewHolder(View v) {
            super(v);

            imageView = (SVGImageView) v.findViewById(R.id.imgFilter);
            background = v.findViewById(R.id.viewBg);
            titleView = (TextView) v.findViewById(R.id.titleFilter);

            // Guards against a layout without a titleFilter view.
            if (titleView != null) {
                FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, titleView);
            }
        }

    }
}
