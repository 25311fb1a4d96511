/*
 * Builds and drives the editor's layer strip: a vertical RecyclerView of layer thumbnails plus an
 * add button, with popups for per-layer actions, adding and merging. createView must run first,
 * because it creates the views, the placeholder bitmap and the CountedAdapter, which binds rows by
 * calling back into bindViewHolder and createViewHolder here. updateLayerCount and refreshLayers
 * do nothing before createView, and updateAddButton needs its views. Tapping a row selects that
 * layer or opens its menu. Dragging the current row swaps entries of the list from LayerActions
 * live; on release the panel either may record a MOVE_LAYER history entry and calls moveLayer, or
 * offers a merge. The popupWindow field is shared by the layer menu and the merge popup.
 */
package app.filter.ui;

import drawable.LetterDrawable;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.EditorBaseActivity;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.blend.BlendLayerManager;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.managers.PrefsHelper;

import app.action.HistoryEntry;
import app.adapter.CountedAdapter;
import app.callback.ViewHolderAdapter;
import app.layer.Layer;

import java.util.Collections;
import java.util.List;

public class LayerPanel implements View.OnClickListener, ViewHolderAdapter {
    private View rootView;
    private RecyclerView recyclerView;
    private LinearLayout addLayerButton;
    private ImageView addLayerIcon;
    private ImageView proBadge;
    private Bitmap placeholderBitmap;
    /**
     * Holder most recently bound for the current layer; LayerDragCallback lets only this holder be
     * dragged.
     */
    private RecyclerView.ViewHolder draggedHolder = null;
    private EditorBaseActivity activity;
    /**
     * One window serves both the layer menu and the merge popup, so asking for either while it
     * shows only closes it, and each show replaces the dismiss listener.
     */
    private PopupWindow popupWindow;
    private CountedAdapter adapter;
    /**
     * Kept so handleBackPressed can close the add menu; a new one is built on each opening.
     */
    private AddLayerMenu addLayerMenu;
    private LayerActions layerActions;
    /**
     * History snapshot taken at the first swap of a drag and set back to null when the drag ends.
     */
    private HistoryEntry moveAction;

    /**
     * The context must be an EditorBaseActivity; any other context fails the cast.
     */
    public LayerPanel(Context context, LayerActions layerActions) {
        this.activity = (EditorBaseActivity) context;
        this.layerActions = layerActions;
    }

    /**
     * Glide center-crops the bitmap to the view, rounds the corners by cornerRadius pixels and
     * cross-fades it in.
     */
    private void loadThumbnail(ImageView imageView, Bitmap bitmap, int cornerRadius) {
        RequestOptions requestOptions = new RequestOptions()
                .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new com.bumptech.glide.load.MultiTransformation<>(new RoundedCorners(cornerRadius)));

        com.bumptech.glide.Glide.with(activity).load(bitmap).apply(requestOptions).transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).into(imageView);
    }

    /**
     * Blank square bitmap, the pixel size of 56 dp, drawn behind each thumbnail while Glide loads
     * it.
     */
    private void createPlaceholderBitmap() {
        int size = activity.getResources().getDimensionPixelSize(R.dimen.dimen_56dp);
        placeholderBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
    }

    /**
     * Purchasers may hold up to 4 layers and get an error message at 4 or more; other users may
     * hold 2 and trigger onLayerLimitReached at 2 or more. With 3 layers, a purchaser sees the
     * menu while a free user hits the limit.
     */
    private void showAddLayerMenu(View view) {
        int layerCount = layerActions.getLayerList().size();

        if (PurchaseManager.getInstance().hasPurchased() && layerCount >= 4) {
            activity.showErrorMessage(activity.getString(R.string.error_max_layer_reached) + " " + activity.getString(R.string.discard_layer));
        } else if (!PurchaseManager.getInstance().hasPurchased() && layerCount >= 2) {
            layerActions.onLayerLimitReached();
        } else {
            // A fresh menu for each opening, remembered for handleBackPressed.
            addLayerMenu = new AddLayerMenu();
            addLayerMenu.show(view, layerActions);
        }
    }

    /**
     * moveAction is the entry captured before the first swap of this drag. History is pushed only
     * if its state string differs from the current one. moveLayer runs either way.
     */
    private void finishMove(int from, int to) {
        // Snapshot taken after all swaps of the drag. A row dragged down and then back again
        // leaves the value text equal to the pre-drag one, so nothing is recorded.
        HistoryEntry current = BlendLayerManager.getInstance().createOptionAction(FilterCreater.OptionType.MOVE_LAYER);
        if (moveAction != null && !moveAction.getValue().toString().equals(current.getValue().toString())) {
            BlendLayerManager.getInstance().recordAction(moveAction);
            BlendLayerManager.getInstance().endOption(FilterCreater.OptionType.MOVE_LAYER);
        }
        // Runs even when no history entry is written, passing the drag's first and last positions;
        // the list itself was already reordered by swapLayers.
        layerActions.moveLayer(from, to);
    }

    private void showAddLayerCoachMark(View view) {
        // Nothing is shown once the activity is no longer active.
        if (!activity.isActivityActive()) return;

        Drawable icon = ContextCompat.getDrawable(activity, R.drawable.ic_add_plus_hometool);
        // If this IllegalArgumentException is thrown while building or showing the target, no
        // coach mark appears and the panel carries on.
        try {
            com.getkeepsafe.taptargetview.TapTarget targetDescription = com.getkeepsafe.taptargetview.TapTarget.forView(view, activity.getString(R.string.tap_to_add_another_image))
                    .outerCircleColor(R.color.colorAccent)
                    .outerCircleAlpha(0.85f)
                    .targetCircleColor(R.color.pure_white)
                    .titleTextSize(24)
                    .descriptionTextSize(16)
                    .titleTextColor(R.color.pure_white)
                    .descriptionTextColor(R.color.pure_white)
                    .titleTypeface(FontUtils.getBoldFont())
                    .descriptionTypeface(FontUtils.getRegularFont())
                    .dimColor(R.color.content_background)
                    .drawShadow(true)
                    .cancelable(true)
                    .tintTarget(true)
                    .transparentTarget(false)
                    .icon(icon)
                    .targetRadius(28);

            // When the listener's onTargetClick() fires, the add-layer menu opens on the add button.
            com.getkeepsafe.taptargetview.TapTargetView.showFor(activity, targetDescription, new com.getkeepsafe.taptargetview.TapTargetView.Listener() {
                @Override
                public void onTargetClick(com.getkeepsafe.taptargetview.TapTargetView c) {
                    super.onTargetClick(c);
                    // Opens the menu on the add button, going through the same layer limits as a
                    // normal tap.
                    showAddLayerMenu(addLayerButton);
                }
            });
        } catch (IllegalArgumentException e) {
            // ignore
        }
    }

    /**
     * from is the merge candidate and to is the dragged row, since clearView passes overPosition
     * and then selectedPosition; both go unchanged to mergeLayers.
     */
    private void showMergePopup(final int from, final int to) {
        // A second request while either popup shows only closes it.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return;
        }
        // Does nothing unless the blend manager exists and reports merging as available.
        if (BlendLayerManager.getInstance() == null || !BlendLayerManager.getInstance().isMergeAvailable()) return;

        View targetView = recyclerView.getChildAt(from);
        if (popupWindow == null) popupWindow = new PopupWindow(activity);

        // Rebinds every row when the popup closes; skipped if the adapter is missing or the
        // activity is no longer alive.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (adapter != null && Utils.isActivityAlive(LayerPanel.this.activity)) {
                    adapter.notifyDataSetChanged();
                }
            }
        });

        View popupView = LayoutInflater.from(activity).inflate(R.layout.popup_window_view_merge, null, false);
        ViewGroup mergeContainer = (ViewGroup) popupView.findViewById(R.id.mergeContainer);

        ImageView icon = (ImageView) mergeContainer.findViewById(R.id.imgEdit);
        TextView label = (TextView) mergeContainer.findViewById(R.id.edit);

        label.setText(activity.getResources().getString(R.string.string_merge));
        icon.setImageResource(R.drawable.ic_merge);

        // Merging goes through LayerActions; this handler does not dismiss the popup itself.
        mergeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layerActions.mergeLayers(from, to);
            }
        });

        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(popupView);
        popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.flag_transparent));
        popupWindow.setWidth((int) activity.getResources().getDimension(R.dimen.dimen_180dp));

        // Shifted right by the dimen_42 size and up by the row's height, so the popup sits level
        // with the row instead of below it.
        popupWindow.showAsDropDown(
                targetView,
                ((int) activity.getResources().getDimension(R.dimen.dimen_42)) * 1,
                -1 * targetView.getHeight(),
                Gravity.CENTER
        );
    }

    /**
     * Has three states. A purchaser at 4 or more layers sees the disabled icon and no badge. A
     * free user at 2 or more gets the pro badge with the icon left as it was. Everyone else sees
     * the normal icon and no badge; a free user going from 1 to 2 layers keeps the icon and gains
     * the badge.
     */
    public void updateAddButton() {
        int layerCount = layerActions.getLayerList().size();
        addLayerIcon.setPadding(0, 0, 0, 0);
        addLayerIcon.setBackgroundColor(Color.TRANSPARENT);

        if (PurchaseManager.getInstance().hasPurchased() && layerCount >= 4) {
            addLayerIcon.setImageResource(R.drawable.img_add_layer_disable);
            proBadge.setVisibility(View.GONE);
        } else if (!PurchaseManager.getInstance().hasPurchased() && layerCount >= 2) {
            proBadge.setVisibility(View.VISIBLE);
        } else {
            addLayerIcon.setImageResource(R.drawable.img_add_layer_pro);
            proBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindViewHolder(int adapterPosition, RecyclerView.ViewHolder holder) {
        LayerViewHolder layerViewHolder = (LayerViewHolder) holder;

        // Positions beyond the list are left untouched, so an adapter count that runs ahead of the
        // list causes no exception here.
        if (adapterPosition < layerActions.getLayerList().size()) {
            Layer layer = layerActions.getLayerList().get(adapterPosition);

            if (layer.getBitmap() != null) {
                // The placeholder background shows until Glide finishes; the corner radius is the
                // 7 dp dimension in pixels.
                layerViewHolder.thumbnail.setBackground(new BitmapDrawable(getPlaceholderBitmap()));
                loadThumbnail(
                        layerViewHolder.thumbnail,
                        layer.getBitmap(),
                        activity.getResources().getDimensionPixelSize(R.dimen.dimen_7dp)
                );
            } else {
                // Layers without a bitmap show a round letter drawable, 56 by 56, in the app
                // default colour.
                LetterDrawable drawable = LetterDrawable.builder().beginConfig().width(56).height(56).endConfig().round().build("T", activity.getResources().getColor(R.color.app_default));
                layerViewHolder.thumbnail.setImageDrawable(drawable);
            }

            // Identity comparison: only the very object returned by getCurrentLayer is
            // highlighted, and its holder becomes the only draggable one.
            if (layerActions.getCurrentLayer() == layer) {
                this.draggedHolder = holder;
                layerViewHolder.background.setVisibility(View.VISIBLE);
            } else {
                layerViewHolder.background.setVisibility(View.GONE);
            }

            if (layer.isHidden()) {
                layerViewHolder.visibilityIcon.setVisibility(View.VISIBLE);
            } else {
                layerViewHolder.visibilityIcon.setVisibility(View.GONE);
            }

            // Row position for onClick; the add button carries no tag, which is how onClick tells
            // the two apart.
            layerViewHolder.itemView.setTag(Integer.valueOf(adapterPosition));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses one layout.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.view_item_layer, parent, false);
        // Rows share this panel's onClick, which routes them by their tag.
        itemView.setOnClickListener(this);
        return new LayerViewHolder(itemView);
    }

    public void showAddLayerCoachMarkOnce() {
        // The stored count is bumped to 1 before the coach mark is posted, so it is offered at
        // most once while the preference keeps its value, even if that one showing fails.
        int count = PrefsHelper.getIntPref(activity, "PREFF_ADD_LAYER_COACHMARK_COUNT", 0);
        if (count == 0) {
            PrefsHelper.putIntPref(activity, "PREFF_ADD_LAYER_COACHMARK_COUNT", ++count);
            // Posted 250 ms later on the add button, so it runs on the UI thread after createView
            // has returned the view.
            addLayerButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showAddLayerCoachMark(addLayerButton);
                }
            }, 250);
        }
    }

    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        // Row views carry an Integer tag; a view without one is the add button.
        if (view.getTag() != null) {
            Integer position = (Integer) view.getTag();

            // Tapping another layer selects it and rebinds all rows to move the highlight; tapping
            // the layer that is already current opens its action menu. With layers A and B and B
            // current, tapping A selects position 0.
            if (layerActions.getCurrentLayer() != layerActions.getLayerList().get(position)) {
                layerActions.selectLayer(position);
                refreshLayers();
            } else {
                showLayerMenu(view);
            }
        } else {
            showAddLayerMenu(view);
        }
    }

    public Bitmap getPlaceholderBitmap() {
        return placeholderBitmap;
    }

    public View createView() {
        // Inflated without a parent; the caller attaches the returned view.
        rootView = LayoutInflater.from(activity).inflate(R.layout.layer_list, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

        addLayerButton = (LinearLayout) rootView.findViewById(R.id.btn_new_layer);
        addLayerIcon = (ImageView) rootView.findViewById(R.id.btn_new_layer_inner);
        proBadge = (ImageView) rootView.findViewById(R.id.textPro);
        proBadge.setVisibility(View.GONE);

        addLayerButton.setOnClickListener(this);

        // The placeholder must exist before the adapter binds rows that use it, and
        // updateAddButton needs the views found above.
        createPlaceholderBitmap();
        updateAddButton();

        adapter = new CountedAdapter();
        // The adapter knows only a count; rows are filled by calling back into bindViewHolder.
        adapter.setData(layerActions.getLayerList().size(), this);

        LayerDragCallback callback = new LayerDragCallback();
        // Drag handling comes from LayerDragCallback, which lets only the current layer's row
        // move.
        new ItemTouchHelper(callback).attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);

        showAddLayerCoachMarkOnce();
        return rootView;
    }

    public boolean handleBackPressed() {
        // Returns true when the press closed a popup, checking the shared layer or merge popup
        // first and then the add menu; false leaves back handling to the caller.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return true;
        }
        if (addLayerMenu != null && addLayerMenu.isShowing()) {
            addLayerMenu.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Call after layers are added or removed so the adapter's count follows the list; does nothing
     * before createView.
     */
    public void updateLayerCount() {
        if (adapter != null) {
            adapter.resetCount(layerActions.getLayerList().size());
        }
    }

    /**
     * Rebinds every row without changing the count.
     */
    public void refreshLayers() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Called for each step of a drag. Entries move by adjacent swaps, so those in between shift by
     * one, matching notifyItemMoved: moving A, B, C from 0 to 2 gives B, A, C and then B, C, A.
     */
    public boolean swapLayers(int fromPosition, int toPosition) {
        // Only the first swap of a drag takes the snapshot; clearView sets it back to null.
        if (moveAction == null) {
            moveAction = BlendLayerManager.getInstance().createOptionAction(FilterCreater.OptionType.MOVE_LAYER);
        }

        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(layerActions.getLayerList(), i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(layerActions.getLayerList(), i, i - 1);
            }
        }

        adapter.notifyItemMoved(fromPosition, toPosition);
        // Always true, so the item touch helper treats every move as done.
        return true;
    }

    /**
     * Requires a current layer, because its hidden flag is read below. Opening while the shared
     * popup shows only closes it.
     */
    public void showLayerMenu(View anchorView) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return;
        }
        if (popupWindow == null) {
            popupWindow = new PopupWindow(activity);
        }

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow.dismiss();
            }
        });

        View popupView = LayoutInflater.from(activity).inflate(R.layout.popup_window_view, null, false);

        ViewGroup editContainer = (ConstraintLayout) popupView.findViewById(R.id.editContainer);
        ViewGroup hideContainer = (ConstraintLayout) popupView.findViewById(R.id.hideContainer);
        ViewGroup duplicateContainer = (ConstraintLayout) popupView.findViewById(R.id.duplicateContainer);
        ViewGroup deleteContainer = (ConstraintLayout) popupView.findViewById(R.id.deleteContainer);

        // Every row layout reuses the same ids, so each lookup is made inside its own container;
        // the editView child is the tap area of a row.
        View editHighlight = editContainer.findViewById(R.id.editView);
        View hideHighlight = hideContainer.findViewById(R.id.editView);
        View duplicateHighlight = duplicateContainer.findViewById(R.id.editView);
        View deleteHighlight = deleteContainer.findViewById(R.id.editView);

        ImageView editIcon = (ImageView) editContainer.findViewById(R.id.imgEdit);
        ImageView hideIcon = (ImageView) hideContainer.findViewById(R.id.imgEdit);
        ImageView duplicateIcon = (ImageView) duplicateContainer.findViewById(R.id.imgEdit);
        ImageView deleteIcon = (ImageView) deleteContainer.findViewById(R.id.imgEdit);

        TextView editLabel = (TextView) editContainer.findViewById(R.id.edit);
        TextView hideLabel = (TextView) hideContainer.findViewById(R.id.edit);
        TextView duplicateLabel = (TextView) duplicateContainer.findViewById(R.id.edit);
        TextView deleteLabel = (TextView) deleteContainer.findViewById(R.id.edit);

        int hideIconRes = R.drawable.ic_layer_hide;
        // A hidden current layer shows the unhide icon and, below, the show label instead.
        if (layerActions.getCurrentLayer().isHidden()) {
            hideIconRes = R.drawable.ic_layer_unhide;
        }
        hideIcon.setImageResource(hideIconRes);

        duplicateIcon.setImageResource(R.drawable.ic_layer_duplicate);
        deleteIcon.setImageResource(R.drawable.ic_layer_delete);
        editIcon.setImageResource(R.drawable.ic_layer_edit);

        editLabel.setText(activity.getResources().getString(R.string.string_edit));
        hideLabel.setText(activity.getResources().getString(R.string.hide));
        duplicateLabel.setText(activity.getResources().getString(R.string.duplicate));
        deleteLabel.setText(activity.getResources().getString(R.string.delete));

        if (layerActions.getCurrentLayer().isHidden()) {
            hideLabel.setText(R.string.show);
        }

        // The edit container stays visible, but its highlight, icon and label are hidden below, so
        // its tap handler cannot be reached.
        editContainer.setVisibility(View.VISIBLE);
        hideHighlight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layerActions.toggleLayerVisibility();
                popupWindow.dismiss();
            }
        });

        deleteHighlight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layerActions.deleteLayer();
                popupWindow.dismiss();
            }
        });

        editHighlight.setVisibility(View.GONE);
        editIcon.setVisibility(View.GONE);
        editLabel.setVisibility(View.GONE);

        editHighlight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        duplicateHighlight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int layerCount = layerActions.getLayerList().size();
                // Free users may duplicate only while fewer than 2 layers exist; with 2 or more,
                // the limit callback runs instead.
                if (PurchaseManager.getInstance().hasPurchased() || layerCount < 2) {
                    layerActions.duplicateLayer();
                } else {
                    layerActions.onLayerLimitReached();
                }
                popupWindow.dismiss();
            }
        });

        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(popupView);
        popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.flag_transparent));
        popupWindow.setWidth((int) activity.getResources().getDimension(R.dimen.dimen_180dp));

        // Same placement as the merge popup: offset right by the dimen_42 size and up by the
        // anchor row's height.
        popupWindow.showAsDropDown(
                anchorView,
                ((int) activity.getResources().getDimension(R.dimen.dimen_42)) * 1,
                -1 * anchorView.getHeight(),
                Gravity.CENTER
        );
    }

    /**
     * Tracks one drag gesture in four positions, each -1 when unset. clearView resets all of them,
     * and moveAction, so every drag starts fresh.
     */
    class LayerDragCallback extends ItemTouchHelper.Callback {
        /**
         * Adapter position of the dragged row at its first swap.
         */
        private int startPosition = -1;
        /**
         * Target of the latest swap, so the row's final position once the drag ends.
         */
        private int targetPosition = -1;
        /**
         * Row that the dragged one covers closely enough to merge with; selectedPosition below is
         * the dragged row's position at that check.
         */
        private int overPosition = -1;
        private int selectedPosition = -1;

        @Override
        public float getMoveThreshold(RecyclerView.ViewHolder viewHolder) {
            // Zero makes the helper look for drop targets as soon as the row moves at all.
            return 0.0f;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // drag up and down, no swipe
            return isDragAllowed(viewHolder) ? ItemTouchHelper.Callback.makeMovementFlags(3, 0) : 0;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            int fromPos = source.getAdapterPosition();
            int toPos = target.getAdapterPosition();

            if (startPosition == -1) {
                startPosition = fromPos;
            }

            targetPosition = toPos;
            // A swap just happened, so any merge candidate found earlier no longer applies.
            overPosition = -1;
            selectedPosition = -1;

            // List entries are swapped right away; history and moveLayer wait until release.
            return swapLayers(fromPos, toPos);
        }

        @Override
        public RecyclerView.ViewHolder chooseDropTarget(RecyclerView.ViewHolder selectedHolder, List<RecyclerView.ViewHolder> candidates, int dx, int dy) {
            // The dy argument is the dragged view's current top and dx its left, in RecyclerView
            // coordinates.
            RecyclerView.ViewHolder bestCandidate = super.chooseDropTarget(selectedHolder, candidates, dx, dy);
            selectedPosition = selectedHolder.getAdapterPosition();
            overPosition = -1;

            // No swap target: look for an item the dragged one covers closely enough to merge with
            if (bestCandidate == null) {
                // Despite its name, this is the dragged view's current bottom edge.
                int center = selectedHolder.itemView.getHeight() + dy;
                // Distance from the row's resting top: negative when moved up, positive when moved
                // down.
                int offsetY = dy - selectedHolder.itemView.getTop();
                int count = candidates.size();
                // A candidate edge must lie within 40 percent of the row height of the matching
                // dragged edge; for a 100 px row that is 40 px.
                float threshold = 0.4f * selectedHolder.itemView.getHeight();

                for (int i = 0; i < count; i++) {
                    RecyclerView.ViewHolder candidate = candidates.get(i);

                    // Moving up: a row above whose top is near the dragged top. Take row height
                    // 100, resting top 300 and current top 215: a row with top 200 is 15 px off
                    // and becomes the merge target.
                    if (offsetY < 0 && Math.abs(candidate.itemView.getTop() - dy) < threshold &&
                            candidate.itemView.getTop() < selectedHolder.itemView.getTop()) {
                        overPosition = candidate.getAdapterPosition();
                    }

                    // Moving down: a row below whose bottom is near the dragged bottom. When
                    // several rows qualify, the last candidate in the list wins.
                    if (offsetY > 0 && Math.abs(candidate.itemView.getBottom() - center) < threshold &&
                            candidate.itemView.getBottom() > selectedHolder.itemView.getBottom()) {
                        overPosition = candidate.getAdapterPosition();
                    }
                }
            }

            return bestCandidate;
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // A merge target shows the merge popup; any reorder made earlier in the drag is still
            // applied. With no real move (start unset or equal to target), the view is only
            // cleared and no history is written.
            if (selectedPosition != -1 && overPosition != -1) {
                if (startPosition != -1 && targetPosition != -1 && startPosition != targetPosition) {
                    finishMove(startPosition, targetPosition);
                }
                showMergePopup(overPosition, selectedPosition);
            } else if (startPosition == -1 || targetPosition == -1 || startPosition == targetPosition) {
                // Nothing moved, so only the default reset of the row's drawing runs.
                super.clearView(recyclerView, viewHolder);
            } else {
                super.clearView(recyclerView, viewHolder);
                finishMove(startPosition, targetPosition);
            }

            // Reset for the next drag, including the panel's history snapshot.
            targetPosition = -1;
            startPosition = -1;
            overPosition = -1;
            selectedPosition = -1;
            moveAction = null;
        }

        public boolean hasMergeTarget() {
            // True only after chooseDropTarget found a candidate and no swap has happened since.
            return overPosition > -1 && selectedPosition > -1;
        }

        public boolean isDragAllowed(RecyclerView.ViewHolder viewHolder) {
            // Identity check against the holder bound for the current layer.
            return viewHolder == draggedHolder;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int actionState) {
        }
    }

    /**
     * Holds the three views bindViewHolder sets for a row: the thumbnail, the current-layer
     * highlight, and the marker shown when the layer is hidden.
     */
    public class LayerViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private View background;
        private ImageView visibilityIcon;

        public LayerViewHolder(View itemView) {
            super(itemView);

            thumbnail = (ImageView) itemView.findViewById(R.id.imgFilter);
            background = itemView.findViewById(R.id.viewBg);
            visibilityIcon = (ImageView) itemView.findViewById(R.id.visibleButton);
        }
    }
}
