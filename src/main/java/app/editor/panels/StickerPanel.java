/*
 * Lists stickers in the same layout as the remove-background panel and loads the chosen image into
 * the editor. applySticker sends a network request through the activity with this panel as
 * callback, and onResponse2 commits the pending selection and loads the returned path.
 * loadOverlayBitmap has three branches: restore the base bitmap, take the path of a file-based
 * base, or download the selected sticker. After a download it loads the image and scrolls both
 * lists to the overlay's entry. A header cell in the category list clears the overlay, as in the
 * remove-background panel.
 */
package app.editor.panels;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CountedAdapter;
import app.callback.ResponseCallback;
import app.databinding.PortraitRemoveBgBinding;
import app.filters.EditorViewModel;

import com.android.volley.VolleyError;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.feed.FeedImageLoader;
import com.altarel.photo.filter.editor.portrait.models.Overlay;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.stickers.Sticker;

import java.io.File;

public class StickerPanel extends AdjustmentPanel implements ResponseCallback {
    /**
     * Null until createView inflates it; the recycler and progress getters throw before then.
     */
    private PortraitRemoveBgBinding removeBgBinding;
    private RecyclerView.ViewHolder cellHolder;

    @Override
    protected RecyclerView getOverlayRecyclerView() {
        return removeBgBinding.itemRecycler;
    }

    @Override
    protected RecyclerView getCategoryRecyclerView() {
        return removeBgBinding.titleRecycler;
    }

    @Override
    protected ProgressBar getProgressBar() {
        return removeBgBinding.progressBar;
    }

    @Override
    protected boolean isHeaderPosition(int position) {
        return true;
    }

    @Override
    protected void loadOverlayBitmap() {
        // The flag is cleared before any branch runs, including the download branch, whose result
        // arrives later in a callback.
        needsInitialLoad = false;
        // Default mode puts the base bitmap back directly, without a download.
        if (useDefault) {
            ensureBaseBitmap();
            EditorViewModel.getInstance().replaceImage(baseBitmap);
        }else if (fromFile) {
            Overlay ov = ((Overlay)EditorViewModel.getInstance().getBase());
            // In file mode the base Overlay's path is copied into overlayPath.
            overlayPath = ov.getPath();
            Uri.fromFile(new File((ov.getPath())));
        }else {
            // Downloads the sticker image by url and id; onResponse2 receives the local path when
            // it is ready.
            FeedImageLoader.getInstance().loadFileImage(selectedSticker.getImgUrl(), selectedSticker.getId(), new ResponseCallback() {
                @Override
                public void onResponse2(String path) {
                    // Both indices are taken from the current overlay before loadImage runs, so
                    // the scroll targets refer to that overlay's category and tag.
                    int oldCat = findCategoryIndex(overlay.getCategoryId());
                    int oldOv = findStickerIndex(overlay.getTag());
                    EditorViewModel.getInstance().loadImage(path, overlay.getCategoryId(), overlay.getTag(), false, false);

                    // Scroll both lists to the loaded overlay's entry
                    if (categoryAdapter != null && oldCat > 0) {
                        // The oldCat > 0 check means a match at index 0 never scrolls; for oldCat
                        // 3 the target is position 4.
                        categoryDecoration.setTargetPosition(oldCat + 1);
                        getCategoryRecyclerView().getLayoutManager().startSmoothScroll(categoryDecoration);
                    }

                    if (overlayAdapter != null && oldOv > 0) {
                        // The same rule applies to the sticker list: for oldOv 2 the scroll goes
                        // to position 3, and index 0 is skipped.
                        overlayDecoration.setTargetPosition(oldOv + 1);
                        getOverlayRecyclerView().getLayoutManager().startSmoothScroll(overlayDecoration);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            }, null);
        }
    }

    @Override
    protected void onLoadFinished() {
        super.onLoadFinished();
    }

    /**
     * The pending sticker and tag become the selection only when both a pending sticker and a
     * valid index exist. The adapter is then redrawn so the new choice is highlighted.
     */
    @Override
    public void onResponse2(String s) {
        if (pendingSticker != null && stickerIndex != -1) {
            selectedSticker = pendingSticker;
            overlayTag = pendingTag;
            if (overlayAdapter != null) {
                overlayAdapter.notifyDataSetChanged();
            }
        }

        // TextUtils.isEmpty is true for null as well as "", so a missing path loads nothing.
        if (!TextUtils.isEmpty(s)) {
            EditorViewModel.getInstance().loadImage(s, categoryId, overlayTag, false, false);
        }
    }

    @Override
    public View createView(PhotoEditorBaseActivity activity, int i) {
        this.activity = activity;
        if (removeBgBinding == null) {
            removeBgBinding = PortraitRemoveBgBinding.inflate(LayoutInflater.from(activity));
        }
        overlay = (Overlay) EditorViewModel.getInstance().getBase();
        // The second argument is true when the category list is null or empty.
        setProgressVisible(false,getCategories() == null || getCategories().size() <= 0);
        // The reused root is detached so it can be attached to the new container.
        if (removeBgBinding.getRoot().getParent() != null) {
            ((ViewGroup) removeBgBinding.getRoot().getParent()).removeView(removeBgBinding.getRoot());
        }
        return removeBgBinding.getRoot();
    }

    @Override
    public void refresh() {

        // Does nothing until createView has built the binding; after that the sliders are synced
        // before the overlay is reapplied.
        if (removeBgBinding != null) {
            super.refresh();
            overlay = (Overlay) EditorViewModel.getInstance().getBase();
            applyOverlay(overlay, true);

        }

    }

    @Override
    protected void onCategoryBound(int position) {
        super.onCategoryBound(position);
        // Position 0 uses cellHolder, the most recent holder from createCategoryViewHolder; the
        // tick shows only while useDefault is set.
        if (position == 0) {
            cellHolder.itemView.findViewById(R.id.viewBg_cell).setVisibility(useDefault ? View.VISIBLE : View.GONE);
            cellHolder.itemView.findViewById(R.id.img_tick_cell).setVisibility(useDefault ? View.VISIBLE : View.GONE);
        }

    }

    @Override
    protected RecyclerView.ViewHolder createCategoryViewHolder(int position) {
        cellHolder = new CountedAdapter.CountedViewHolder(LayoutInflater.from(activity).inflate(R.layout.view_remove_bg_transparent_cell,null,false));
        cellHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the selection with NONE_TAG, and makes sure the base bitmap exists before
                // it is saved as the current image.
                selectOverlay(null, categoryId, NONE_TAG, false, true);
                ensureBaseBitmap();
                EditorViewModel.getInstance().setImageWithSave(baseBitmap, null, categoryId, overlayTag, false, true);
            }
        });
        return cellHolder;
    }

    @Override
    public void onUriSaved(Uri url, String tag) {
        // After the superclass handles the saved uri, its file path is loaded with no category or
        // tag and the first flag set to true.
        super.onUriSaved(url, tag);
        EditorViewModel.getInstance().loadImage(url.getPath(),null, null,true,false);

    }

    @Override
    protected void applySticker(Sticker sticker) {
        // A null sticker is ignored. Without a network connection a generic error is shown and no
        // request is made. Otherwise the result comes back to onResponse2, since this panel is
        // passed as the callback.
        if (sticker != null) {
            if (Utils.isNetworkConnected())
                activity.requestFeedItem(this, sticker.getImgUrl(), sticker.getId());
            else
                activity.showGenericError();
        }

    }

    @Override
    protected int getHeaderCount(){return 0;}
    @Override
    protected int getLayoutResId() {
        return 23;
    }

}
