/*
 * Shows two horizontal lists, a category strip and the overlays of the current category, and
 * applies the chosen overlay image to the editor. A fetch started by setProgressVisible returns to
 * onResponse or onErrorResponse; on the first successful response the selection is restored from
 * the Overlay base held by EditorViewModel, then both lists are built. selectOverlay is the
 * central switch: the gallery tag decodes a picked file, the none tag shows a checkerboard base,
 * and any other tag downloads a sticker whose bitmap arrives in onBitmapResponse. useLastBitmap,
 * shared across these paths, chooses between replacing the current image and saving a new one.
 */
package app.editor.panels;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CountedAdapter;
import app.auth.LongCacheKey;
import app.callback.BitmapErrorCallback;
import app.callback.ImageLoadCallback;
import app.callback.ViewHolderAdapter;
import app.filters.CenterSmoothScroller;
import app.filters.EditorViewModel;
import app.filters.PortraitEditFragment;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.remote.StoreRequests;

import com.android.volley.Response;
import com.android.volley.UrlTypes;
import com.android.volley.VolleyError;
import com.bumptech.glide.request.RequestOptions;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.EditorBaseActivity;
import com.altarel.photo.filter.editor.activities.GalleryActivity;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.feed.FeedImageLoader;
import com.altarel.photo.filter.editor.managers.BitmapHelper;
import com.altarel.photo.filter.editor.managers.ExecutorFactory;
import com.altarel.photo.filter.editor.portrait.models.Overlay;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.stickers.Sticker;
import com.altarel.photo.filter.editor.view.stickers.Stickers;
import com.altarel.photo.filter.editor.view.stickers.StickersList;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public abstract class OverlayPanel extends ToolPanel implements Response.Listener<Object>, Response.ErrorListener,
        ImageLoadCallback, BitmapErrorCallback {

    /**
     * Tags are compared case-insensitively against overlayTag and item view tags. The none tag
     * means no overlay and shows the checkerboard base; the gallery tag marks the first overlay
     * row and a user-picked file.
     */
    protected static String NONE_TAG = "-2";
    protected static String GALLERY_TAG = "-1";

    /**
     * Host activity used for inflating rows, dialogs and loads; it must be set before any list is
     * built or thumbnail loaded.
     */
    protected PhotoEditorBaseActivity activity;

    protected abstract RecyclerView getOverlayRecyclerView();

    protected abstract ProgressBar getProgressBar();

    protected abstract int getLayoutResId();

    /**
     * Replaced wholesale by a non-empty response list; category rows sit after getHeaderCount()
     * header rows.
     */
    protected ArrayList<Stickers> categories = new ArrayList<>();

    protected CountedAdapter overlayAdapter;

    protected CountedAdapter categoryAdapter;
    protected String categoryId;

    /**
     * categoryIndex holds the last findCategoryIndex result (-1 when missing); stickerIndex is the
     * pending sticker's index, and while it is -1 onBitmapResponse does not promote the pending
     * sticker.
     */
    protected int categoryIndex = 0;
    protected int stickerIndex = -1;

    protected boolean fromFile;
    protected String pendingTag;
    protected Sticker selectedSticker;

    /**
     * A sticker whose download has started but not finished; it becomes selectedSticker only when
     * its bitmap arrives, so a failed download keeps the previous selection.
     */
    protected Sticker pendingSticker;
    protected boolean useDefault = false;
    protected Stickers currentStickers;

    /**
     * True only for a response that arrives while nothing is selected and the base is not from a
     * file or the default; loadOverlayBitmap clears it.
     */
    protected boolean needsInitialLoad = false;
    protected String overlayPath;
    protected String overlayTag;
    protected Overlay overlay;
    /**
     * Checkerboard image shown when no overlay is chosen; built lazily by ensureBaseBitmap.
     */
    protected Bitmap baseBitmap;
    /**
     * When true, the next loaded bitmap replaces the current image instead of being saved as a new
     * one; each load path clears it afterward.
     */
    protected boolean useLastBitmap;

    /**
     * Scrollers that centre each list on a restored selection after the initial load.
     */
    protected CenterSmoothScroller categoryDecoration;
    protected CenterSmoothScroller overlayDecoration;

    /**
     * The first call builds the adapter; later calls only resize it to the gallery tile plus the
     * current stickers, and leave the count unchanged while currentStickers is null.
     */
    private void setupOverlayList() {
        if (overlayAdapter == null) {
            overlayDecoration = new CenterSmoothScroller(activity);
            overlayAdapter = new CountedAdapter();
            overlayAdapter.setData(getOverlayItemCount(), new ViewHolderAdapter() {
                @Override
                public void bindViewHolder(int pos, RecyclerView.ViewHolder holder) {
                    // Row 0 is the gallery tile. It shows a thumbnail of the picked file only when
                    // the gallery tag is selected and a path is known. Binding it in that state
                    // also updates the fragment's move mode, which requires the current fragment
                    // to be a PortraitEditFragment.
                    if (pos == 0) {
                        boolean isSelected = (overlayTag != null && overlayTag.equalsIgnoreCase(GALLERY_TAG));
                        final ImageView galleryImage = (ImageView) holder.itemView.findViewById(R.id.img_gallery);
                        if (isSelected && overlayPath != null) {
                            galleryImage.setVisibility(View.VISIBLE);
                            loadThumbnail(overlayPath, galleryImage,
                                    activity.getResources().getDimensionPixelSize(R.dimen.dimen_8dp));
                            ((PortraitEditFragment) activity.getCurrentFragment()).setMoveMode(
                                    ((PortraitEditFragment) activity.getCurrentFragment()).hasEdits());
                            ((PortraitEditFragment) activity.getCurrentFragment()).setPortraitCutoutUsed(true);

                        } else {
                            galleryImage.setVisibility(View.GONE);
                        }
                        holder.itemView.findViewById(R.id.view_gallery_bg).setVisibility(
                                isSelected ? View.VISIBLE : View.GONE);
                        holder.itemView.findViewById(R.id.img_add_replace_overlay).setSelected(isSelected);
                        holder.itemView.findViewById(R.id.tv_gallery_overlay).setSelected(isSelected);
                        // This equals GALLERY_TAG, which the click handler reads back.
                        holder.itemView.setTag("-1");
                    } else {
                        ArrayList<Sticker> stickers = currentStickers.getStickers();
                        // Sticker rows are shifted by the gallery tile; for example, row 3 binds
                        // sticker 2.
                        int index = pos - 1;
                        Sticker sticker = stickers.get(index);
                        final ImageView thumbView = holder.itemView.findViewById(R.id.img_overlay_thumb);

                        // Fall back to the variant or size source when there is no thumbnail url.
                        if (!TextUtils.isEmpty(sticker.getThumbUrl()))
                            loadThumbnail(sticker.getThumbUrl(), thumbView,
                                    activity.getResources().getDimensionPixelSize(R.dimen.dimen_8dp));
                        else if (sticker.getVariant() != -1)
                            loadThumbnail(sticker.getVariant(), thumbView,
                                    activity.getResources().getDimensionPixelSize(R.dimen.dimen_8dp));
                        else
                            loadThumbnail(sticker.getSize(), thumbView,
                                    activity.getResources().getDimensionPixelSize(R.dimen.dimen_8dp));

                        // A row is selected when its sticker name matches overlayTag, ignoring
                        // case.
                        boolean isSelected = currentStickers.getStickers().get(index).getName().equalsIgnoreCase(overlayTag);
                        holder.itemView.findViewById(R.id.view_bg_overlay).setVisibility(
                                isSelected ? View.VISIBLE : View.GONE);
                        holder.itemView.findViewById(R.id.img_tick_overlay).setVisibility(
                                isSelected ? View.VISIBLE : View.GONE);
                        holder.itemView.setTag(currentStickers.getStickers().get(index).getName());
                    }
                }

                @Override
                public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                    RecyclerView.ViewHolder holder;
                    // View type 0 occurs only at position 0, the gallery tile, per
                    // getItemViewType.
                    if (viewType == 0) {
                        CountedAdapter.CountedViewHolder viewHolder =
                                new CountedAdapter.CountedViewHolder(LayoutInflater.from(activity).inflate(
                                R.layout.view_overlay_gallery, null, false));
                        holder = viewHolder;
                    } else {
                        CountedAdapter.CountedViewHolder viewHolder =
                                new CountedAdapter.CountedViewHolder(LayoutInflater.from(activity).inflate(
                                R.layout.view_overlay_thumb, null, false));
                        holder = viewHolder;
                    }
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tags are set during binding: the gallery tag for row 0, otherwise
                            // the sticker's name.
                            String tag = (String) view.getTag();
                            if (tag.equalsIgnoreCase(GALLERY_TAG)) {
                                openGallery(activity);
                                // Toggles the editor option value: null or 1 becomes null, and any
                                // other value becomes 1, so 0 becomes 1.
                                Integer value = EditorViewModel.getInstance().getOptionValue().get();
                                if (value == null || value == 1) {
                                    EditorViewModel.getInstance().getOptionValue().set(null);
                                } else {
                                    EditorViewModel.getInstance().getOptionValue().set(1);
                                }
                            } else {
                                // A sticker tap keeps the current category and passes no path, so
                                // overlayPath becomes null, and fromFile and useDefault are
                                // cleared.
                                selectOverlay(null, categoryId, tag, false, false);
                                ((PortraitEditFragment) activity.getCurrentFragment()).setMoveMode(
                                        ((PortraitEditFragment) activity.getCurrentFragment()).hasEdits());
                                ((PortraitEditFragment) activity.getCurrentFragment()).setPortraitCutoutUsed(true);
                            }
                        }
                    });
                    return holder;
                }

                @Override
                public int getItemViewType(int position) {
                    if (position == 0) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
            // Both lists scroll horizontally and are not reversed.
            getOverlayRecyclerView().setLayoutManager(
                    new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
            getOverlayRecyclerView().setAdapter(overlayAdapter);
        } else if (currentStickers != null) {
            overlayAdapter.resetCount(1 + currentStickers.getStickers().size());
        }
    }

    /**
     * The gallery page's target tool is chosen by the concrete subclass, checked in order; any
     * other subclass gets EDITOR.
     */
    private void openGallery(PhotoEditorBaseActivity activity) {
        ((EditorBaseActivity) activity).startGalleryActivity(this, GalleryActivity.PAGE.GALLERY,
                FilterCreater.TOOLS.EDITOR, this instanceof BlendPanel ? FilterCreater.TOOLS.P_BLEND :
                        this instanceof StickerPanel ? FilterCreater.TOOLS.P_VIDEO_BG :
                        this instanceof RemoveBgPanel ? FilterCreater.TOOLS.P_REMOVE_BG :
                        this instanceof DoubleExposurePanel ? FilterCreater.TOOLS.P_DOUBLE_EXP :
                                FilterCreater.TOOLS.EDITOR);
    }

    /**
     * Header hooks default to no headers and no arrows. Subclasses that add header rows must also
     * supply their holders through createCategoryViewHolder, which by default returns null.
     */
    protected boolean isHeaderPosition(int position) {
        return false;
    }

    protected int getHeaderCount() {
        return 0;
    }

    protected void onCategoryBound(int pos) {

    }

    protected RecyclerView.ViewHolder createCategoryViewHolder(int viewType) {
        return null;
    }

    /**
     * Builds the category adapter once and resizes it on later calls. It always ends by setting up
     * the overlay list, so one call refreshes both strips.
     */
    private void setupCategoryList() {
        if (categoryAdapter == null) {
            categoryDecoration = new CenterSmoothScroller(activity);
            categoryAdapter = new CountedAdapter();
            categoryAdapter.setData(getCategoryItemCount(), new ViewHolderAdapter() {
                @Override
                public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
                    // Header rows come first; for example, with one header, position 3 binds
                    // categories[2]. Positions below the header count go to onCategoryBound
                    // instead.
                    int pos = position - getHeaderCount();
                    if (position >= getHeaderCount()) {
                        TextView countryTitle = holder.itemView.findViewById(R.id.albumTitle);
                        ImageView arrowImage = holder.itemView.findViewById(R.id.albumImg);
                        arrowImage.setVisibility(isHeaderPosition(position) ? View.VISIBLE : View.GONE);

                        if (countryTitle != null) {
                            countryTitle.setText(categories.get(pos).getDisplayName());
                            // The row matching categoryId is selected and drawn in the semibold
                            // font; the others use the regular font.
                            holder.itemView.setSelected(categories.get(pos).getId().equalsIgnoreCase(categoryId));

                            if (holder.itemView.isSelected()) {
                                FontUtils.applyFontToViews(activity,
                                        FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, countryTitle);
                            } else {
                                FontUtils.applyFontToViews(activity,
                                        FontUtils.Fonts.CUSTOM_FONT_REGULAR, countryTitle);
                            }
                        }
                        // The category id is stored as the tag so the click handler can pass it to
                        // selectOverlay.
                        holder.itemView.setTag(categories.get(pos).getId());
                    } else onCategoryBound(position);
                }

                @Override
                public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, final int viewType) {
                    RecyclerView.ViewHolder holder;

                    // getItemViewType gives header positions their own index and every category
                    // row the header count. So with no headers all rows use the title layout; with
                    // two headers, types 0 and 1 come from createCategoryViewHolder and type 2 is
                    // the title.
                    if (getHeaderCount() == viewType) {
                        CountedAdapter.CountedViewHolder view =
                                new CountedAdapter.CountedViewHolder(LayoutInflater.from(activity).inflate(
                                        R.layout.view_de_overlay_title, null, false));
                        holder = view;
                        view.itemView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                String tag = (String) v.getTag();

                                // Switching category keeps the current overlay path, tag and file
                                // or default flags.
                                if (categoryId != tag) {
                                    selectOverlay(overlayPath, tag, overlayTag, fromFile, useDefault);
                                }
                            }
                        });
                    } else holder = createCategoryViewHolder(viewType);

                    return holder;
                }

                @Override
                public int getItemViewType(int position) {
                    // Returns the position for header rows and the header count for every category
                    // row.
                    return getHeaderCount() > position ? position : getHeaderCount();
                }

            });
            getCategoryRecyclerView().setLayoutManager(
                    new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
            getCategoryRecyclerView().setAdapter(categoryAdapter);
        } else {
            categoryAdapter.resetCount(getCategoryItemCount());
        }
        setupOverlayList();
    }

    protected abstract RecyclerView getCategoryRecyclerView();

    @Override
    public void onBitmapResponse(final Bitmap bitmap) {
        // Receives the sticker download started by applySticker. A pending sticker is promoted,
        // and its tag made current, only when the bitmap arrived and stickerIndex is set. The flag
        // is cleared even when the bitmap is null.
        activity.dismissLoadingDialog();
        if (bitmap != null) {
            if (pendingSticker != null && stickerIndex != -1) {
                selectedSticker = pendingSticker;
                overlayTag = pendingTag;
                if (overlayAdapter != null) {
                    overlayAdapter.notifyDataSetChanged();
                }
            }
            if (useLastBitmap) {
                EditorViewModel.getInstance().replaceImage(bitmap);
            } else {
                if (selectedSticker != null) {
                    EditorViewModel.getInstance().setImageWithSave(bitmap,
                            selectedSticker.getImgUrl(), categoryId, selectedSticker.getName(),
                            false, false);
                }
            }
        }
        useLastBitmap = false;
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        getProgressBar().setVisibility(View.GONE);
        setupCategoryList();
        resetOverlay();
        onLoadFinished();
    }

    @Override
    public void onResponse(Object response) {
        getProgressBar().setVisibility(View.GONE);
        if (response != null && response instanceof StickersList) {
            if (((StickersList) response).getStickers() != null && ((StickersList) response).getStickers().size() > 0) {
                categories = ((StickersList) response).getStickers();
                needsInitialLoad =
                        !fromFile && !useDefault &&
                                currentStickers == null;
                if (needsInitialLoad) {
                    // The editor base must be an Overlay here. Its file and default flags are
                    // copied before the branch below uses them.
                    Overlay overlay = (Overlay) EditorViewModel.getInstance().getBase();
                    this.fromFile = overlay.isFromFile();
                    useDefault = overlay.isUseDefault();

                    // File-based and default overlays both use the first category; the tag becomes
                    // the gallery tag or the none tag.
                    if (this.fromFile || useDefault) {
                        currentStickers = categories.get(0);
                        categoryId = currentStickers.getId();
                        overlayTag = this.fromFile ? GALLERY_TAG : (useDefault ? NONE_TAG : null);
                        if (this.fromFile) {
                            // When the saved file no longer exists, falls back to the first
                            // sticker of the first category, clears the blend name and selects
                            // that sticker.
                            File f = new File(overlay.getPath());
                            if (!f.exists()) {
                                selectedSticker = currentStickers.getStickers().get(0);
                                categoryId = currentStickers.getId();
                                overlayTag = selectedSticker.getName();
                                overlay.setBlendName(null);
                                selectOverlay(null, categoryId, overlayTag, false, false);
                            }
                        }
                    } else {
                        // Restores the saved category and sticker, falling back to index 0 when a
                        // value is empty or not found; for example, an unknown category id
                        // restores the first sticker of the first category.
                        int catIndex = 0;
                        if (!TextUtils.isEmpty(overlay.getCategoryId())) {
                            catIndex = findCategoryIndex(overlay.getCategoryId());
                        }
                        if (catIndex == -1) catIndex = 0;
                        currentStickers = categories.get(catIndex);
                        int overlayIndex = 0;
                        if (!TextUtils.isEmpty(overlay.getTag())) {
                            overlayIndex = findStickerIndex(overlay.getTag());
                        }
                        if (overlayIndex == -1) overlayIndex = 0;
                        selectedSticker = currentStickers.getStickers().get(
                                overlayIndex);
                        categoryId = currentStickers.getId();
                        overlayTag = selectedSticker.getName();
                    }
                }
            }
        }

        // The lists are built only after the selection is restored, so the first binding already
        // shows it.
        setupCategoryList();

        if (needsInitialLoad) {
            loadOverlayBitmap();
        }
        onLoadFinished();
    }

    protected void onLoadFinished() {
        // Can be overridden by subclasses.
    }

    /**
     * Counts header rows plus categories, or only the headers when categories is null.
     */
    private int getCategoryItemCount() {
        return this.categories != null ? this.categories.size() + getHeaderCount() :
                getHeaderCount();
    }

    /**
     * Adds one for the gallery tile, so an empty category still shows one row.
     */
    private int getOverlayItemCount() {
        return currentStickers != null ? currentStickers.getStickers().size() + 1 : 1;
    }

    /**
     * Tries three decodes in turn: the URI's path, the whole URI string, then a URI-based decode.
     * It runs on the calling thread, and the flag is cleared only when a decode succeeds.
     */
    private void loadBitmapFromUri(Uri uri) {
        Bitmap bitmap = BitmapHelper.decodeScreenSized(uri.getPath(), activity);
        if (bitmap == null) {
            bitmap = BitmapHelper.decodeScreenSized(uri.toString(), activity);
        }
        if (bitmap == null) {
            bitmap = BitmapHelper.decodeUri(uri, activity);
        }
        if (bitmap != null) {
            if (useLastBitmap) {
                EditorViewModel.getInstance().replaceImage(bitmap);
            } else {
                EditorViewModel.getInstance().setImageWithSave(bitmap, uri.getPath(), categoryId,
                        GALLERY_TAG,
                        true, false);
            }
            useLastBitmap = false;
        }
    }

    /**
     * Clears the initial-load flag first, then loads in one of three ways: the default
     * checkerboard, the saved file, or the selected sticker's remote image.
     */
    protected void loadOverlayBitmap() {
        needsInitialLoad = false;
        if (useDefault) {
            ensureBaseBitmap();
            EditorViewModel.getInstance().replaceImage(baseBitmap);
        } else if (fromFile) {
            // The file is decoded on a new single-thread executor because get() blocks until Glide
            // finishes. A fresh time-based signature keeps a cached copy of the same path from
            // being reused. Failures are only printed, and the image is set on the UI thread.
            ExecutorFactory.newSingleThreadExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    Overlay overlay = (Overlay) EditorViewModel.getInstance().getBase();
                    Uri uri = Uri.fromFile(new File(overlay.getPath()));
                    if (uri != null) {
                        Future<Bitmap> imgFuture =
                                ((RequestBuilder) Glide.with(BaseApplication.getInstance()).asBitmap().signature(
                                        new LongCacheKey(System.currentTimeMillis()))).load(uri)
                                        .apply(new RequestOptions())
                                        .submit();
                        try {
                            final Bitmap bitmap = imgFuture.get();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    EditorViewModel.getInstance().replaceImage(bitmap);
                                }
                            });

                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            // This branch requires selectedSticker to be non-null.
            FeedImageLoader.getInstance().loadImage(selectedSticker.getImgUrl(), UrlTypes.TYPE.frame,
                    new BitmapErrorCallback() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            resetOverlay();
                        }

                        @Override
                        public void onBitmapResponse(final Bitmap bitmap) {
                            // When the stored category id is found, the image is replaced;
                            // otherwise it is set with the selected sticker's URL and tags. The
                            // lists scroll only for indices above 0, to index + 1; for example,
                            // sticker index 4 targets row 5, the row after the gallery tile.
                            int currentCateoryIndex = findCategoryIndex(overlay.getCategoryId());
                            int currentStickerIndex = findStickerIndex(overlay.getTag());
                            if (currentCateoryIndex >= 0) {
                                EditorViewModel.getInstance().replaceImage(bitmap);
                            } else {
                                EditorViewModel.getInstance().setImage(bitmap, selectedSticker.getImgUrl(),
                                        categoryId, overlayTag, false, false, false);
                            }
                            if (categoryAdapter != null && currentCateoryIndex > 0) {
                                categoryDecoration.setTargetPosition(currentCateoryIndex + 1);
                                ((LinearLayoutManager) getCategoryRecyclerView().getLayoutManager()).startSmoothScroll(categoryDecoration);
                            }
                            if (overlayAdapter != null && currentStickerIndex > 0) {
                                overlayDecoration.setTargetPosition(currentStickerIndex + 1);
                                ((LinearLayoutManager) getOverlayRecyclerView().getLayoutManager()).startSmoothScroll(overlayDecoration);
                            }

                        }
                    }, null);
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // A loaded bitmap ends the replace-in-place mode.
        useLastBitmap = false;
    }

    /**
     * Falls back to no overlay: shows a scaled checkerboard, clears the sticker and redraws both
     * lists.
     */
    protected void resetOverlay() {
        overlayTag = NONE_TAG;
        useDefault = true;
        ensureBaseBitmap();
        EditorViewModel.getInstance().setImageScaled(baseBitmap);
        selectedSticker = null;
        if (categoryAdapter != null) {
            categoryAdapter.notifyDataSetChanged();
        }
        if (overlayAdapter != null) {
            overlayAdapter.notifyDataSetChanged();
        }
    }

    protected void applyOverlay(Overlay overlay, boolean useLastBitmap) {
        // The flag is set before selecting so the resulting load replaces the current image
        // instead of saving a new one.
        this.useLastBitmap = useLastBitmap;
        selectOverlay(overlay.getPath(), overlay.getCategoryId(), overlay.getTag(), overlay.isFromFile(),
                overlay.isUseDefault());
    }

    /**
     * A category change resizes the overlay list only when the id is found, which requires the
     * overlay adapter to exist; when it is not found, currentStickers keeps the previous category.
     */
    protected void selectOverlay(String path, String catId, String tag, boolean fromFile, boolean useDefault) {
        if (categoryId != catId) {
            categoryId = catId;
            categoryIndex = findCategoryIndex(categoryId);
            if (categoryIndex != -1) {
                currentStickers = categories.get(categoryIndex);
                overlayAdapter.resetCount(1 + currentStickers.getStickers().size());
            }
            if (categoryAdapter != null) {
                categoryAdapter.notifyDataSetChanged();
            }
        }

        // A gallery tag without a path returns early, before the path, flags and list are updated.
        if (GALLERY_TAG.equalsIgnoreCase(tag)) {
            if (path == null) {
                return;
            }
            overlayTag = tag;
            loadBitmapFromUri(Uri.parse(path));
            selectedSticker = null;
            pendingSticker = null;
        } else if (NONE_TAG.equalsIgnoreCase(tag)) {
            overlayTag = tag;
            ensureBaseBitmap();
            EditorViewModel.getInstance().replaceImage(baseBitmap);
            selectedSticker = null;
            pendingSticker = null;


        } else {
            // A sticker tag is ignored when null or already current. The download starts only when
            // the sticker exists and differs from the selected one, and selection waits for
            // onBitmapResponse.
            if (tag != null && !tag.equalsIgnoreCase(overlayTag)) {
                pendingTag = tag;
                stickerIndex = findStickerIndex(pendingTag);
                if (stickerIndex >= 0 && currentStickers.getStickers().get(stickerIndex) != selectedSticker) {
                    pendingSticker = currentStickers.getStickers().get(stickerIndex);
                    applySticker(pendingSticker);
                }
            }
        }
        // Recorded for every branch except the early gallery return.
        overlayPath = path;
        this.fromFile = fromFile;
        this.useDefault = useDefault;
        if (overlayAdapter != null) {
            overlayAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onPathSaved(String path) {
        useLastBitmap = false;
    }

    @Override
    public void onUriSaved(Uri path, String tag) {
        // A saved gallery result is selected as a file overlay in the current category.
        if (path == null) {
            return;
        }
        selectOverlay(path.getPath(), categoryId, GALLERY_TAG, true, false);
    }


    /**
     * Accepts any source Glide can load, such as a URL, a path or an integer source. It
     * centre-crops, then rounds the corners by size pixels, and caches both original and
     * transformed data on disk.
     */
    public <T> void loadThumbnail(T path, final ImageView view, int size) {
        Glide.with(activity).asBitmap().load(path).apply(new RequestOptions()
                .transform(new MultiTransformation<>(new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                        new com.bumptech.glide.load.resource.bitmap.RoundedCorners(size)))).
                diskCacheStrategy(DiskCacheStrategy.ALL).into(view);
    }


    /**
     * Without a network connection, shows an error instead; otherwise the result comes back to
     * this panel's bitmap and error callbacks.
     */
    protected void applySticker(Sticker sticker) {
        if (sticker != null) {
            if (Utils.isNetworkConnected()) {
                activity.loadStickerFromUrl(sticker.getImgUrl(), this);
            } else activity.showGenericError();
        }
    }

    protected void ensureBaseBitmap() {
        if (baseBitmap == null || baseBitmap.isRecycled()) {
            EditorViewModel editor = EditorViewModel.getInstance();
            // Half the project size; for example, a 1080x1920 project gives a 540x960 checkerboard
            // over the current bitmap.
            baseBitmap = BitmapHelper.createCheckerboard(
                    PhotoApplication.getInstance2().getCurrentBitmap(),
                    editor.getProject().getWidth() / 2,
                    editor.getProject().getHeight() / 2);
        }
    }

    protected void showProgress(boolean refresh) {
        setProgressVisible(refresh, true);
    }

    /**
     * Besides toggling the bar, every call starts a category fetch for this panel's layout, with
     * this panel as both listeners; refresh is passed through unchanged.
     */
    protected void setProgressVisible(boolean refresh, boolean progressVisible) {
        int visible = progressVisible ? View.VISIBLE : View.GONE;
        getProgressBar().setVisibility(visible);
        int layout = getLayoutResId();
        StoreRequests.fetchCategoryProductDetails(layout, 0, this, this, refresh);
    }

    public ArrayList<Stickers> getCategories() {
        return categories;
    }

    /**
     * Case-insensitive linear search by sticker name; returns -1 when there is no current category
     * or no match.
     */
    protected int findStickerIndex(String name) {
        if (currentStickers != null) {
            for (int index = 0; index < currentStickers.getStickers().size(); index++) {
                Sticker sticker = currentStickers.getStickers().get(index);
                if (sticker.getName().equalsIgnoreCase(name)) return index;
            }
        }

        return -1;
    }

    /**
     * Case-insensitive linear search by category id; returns -1 when categories is null or nothing
     * matches.
     */
    protected int findCategoryIndex(String id) {
        if (categories != null) {
            for (int index = 0; index < categories.size(); index++) {
                if (categories.get(index).getId().equalsIgnoreCase(id)) return index;
            }
        }

        return -1;
    }
}
