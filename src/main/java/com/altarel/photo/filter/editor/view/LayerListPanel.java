/*
 * Shows the layers owned by a BlendHost as a vertical list with drag-to-reorder, a new-layer
 * button and a per-layer action popup. createView inflates the panel and gives a CountedAdapter
 * only the layer count; the adapter then calls back into createViewHolder and bindViewHolder here.
 * The host owns the layer list and the current layer. This panel swaps entries in that list in
 * place during a drag, reports the net move once the drag ends, and forwards selection, add, hide,
 * duplicate, delete and edit to the host. Users who have not purchased and already have two or
 * more layers get onBlendReset instead of a new or duplicated layer.
 */
package com.altarel.photo.filter.editor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CountedAdapter;
import app.callback.ViewHolderAdapter;
import drawable.LetterDrawable;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.EditorBaseActivity;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.view.stickers.RoundedCornerSquareImageView;

import java.util.Collections;

public class LayerListPanel implements View.OnClickListener, ViewHolderAdapter {

    /**
     * Caches one row's thumbnail, selection highlight and visibility icon.
     */
    public class LayerViewHolder extends RecyclerView.ViewHolder {

        private RoundedCornerSquareImageView filterImage;
        View backgroundView;
        private ImageView visibilityButton;

        public LayerViewHolder(View view) {
            super(view);
            filterImage = (RoundedCornerSquareImageView) view.findViewById(R.id.imgFilter);
            backgroundView = view.findViewById(R.id.viewBg);
            visibilityButton = (ImageView) view.findViewById(R.id.visibleButton);
        }
    }

    private EditorBaseActivity activity;
    private View rootView;
    private BlendFilterMenu.BlendHost listener;
    private RecyclerView recyclerView;
    private CountedAdapter adapter;
    private PopupWindow popupWindow;
    private ImageView proBadge;
    /**
     * True while the popup is on screen, so tapping the current layer again closes it. The dismiss
     * listener clears it.
     */
    private boolean popupShowing;

    /**
     * Tracks the first source and latest target of one drag gesture, so the host gets a single
     * onLayerMoved per gesture instead of one per adjacent step.
     */
    class LayerDragCallback extends ItemTouchHelper.Callback {
        private int startPosition = -1;
        private int endPosition = -1;

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);

            // Dragging row 0 past rows 1 and 2 fires onMove 0→1 and 1→2, giving start 0 and end 2,
            // which is reported once as 0→2. A drag that ends where it started reports nothing.
            if (startPosition != -1 && endPosition != -1 && startPosition != endPosition)
                onLayerMoved(startPosition, endPosition);

            // Reset so the next gesture starts fresh.
            startPosition = -1;
            endPosition = -1;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Only vertical drags are allowed. The swipe flags are 0, so onSwiped below has
            // nothing to handle.
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                    0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                              RecyclerView.ViewHolder target) {
            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();

            // Only the first onMove of a gesture sets the start; every later step just moves the
            // end.
            if (startPosition == -1) {
                startPosition = fromPosition;
            }
            endPosition = toPosition;

            return moveLayer(fromPosition, toPosition);
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }

        @Override
        public boolean isLongPressDragEnabled() {
            // A long press on a row starts the drag.
            return true;
        }
    }

    private void onLayerMoved(int fromPosition, int toPosition) {
        listener.onLayerMoved(fromPosition, toPosition);
    }

    public LayerListPanel(Context context, BlendFilterMenu.BlendHost listener) {
        this.activity = (EditorBaseActivity) context;
        this.listener = listener;
    }

    public View createView() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.layer_list, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        LinearLayout newLayerButton = (LinearLayout) rootView.findViewById(R.id.btn_new_layer);
        proBadge = (ImageView) rootView.findViewById(R.id.textPro);
        proBadge.setVisibility(View.GONE);
        newLayerButton.setOnClickListener(this);
        // The badge uses the same rule as the add and duplicate actions: no purchase and at least
        // two layers.
        int currentLayerListSize = listener.getLayerList().size();

        if (!PurchaseManager.getInstance().hasPurchased() && currentLayerListSize >= 2) {
            proBadge.setVisibility(View.VISIBLE);
        } else {
            proBadge.setVisibility(View.GONE);
        }

        adapter = new CountedAdapter();
        // The adapter receives only a count. Each row is built and bound by position through this
        // panel's ViewHolderAdapter methods.
        adapter.setData(listener.getLayerList().size(), this);
        LayerDragCallback itemTouchHelperCallback = new LayerDragCallback();
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Bubbles the entry one adjacent swap at a time, so the items in between shift by one. For
     * example, moving 1 to 3 in [A,B,C,D] swaps (1,2) then (2,3), giving [A,C,D,B]. Returning true
     * accepts every step for ItemTouchHelper.
     */
    public boolean moveLayer(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(listener.getLayerList(), i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(listener.getLayerList(), i, i - 1);
            }
        }

        // Only signals the move for animation; moved rows are not rebound, so their tags keep old
        // positions.
        adapter.notifyItemMoved(fromPosition, toPosition);

        return true;
    }

    public void showPopupMenu(View anchor) {
        // A call while the popup is showing acts as a toggle and only closes it.
        if (popupWindow != null && popupShowing) {
            popupWindow.dismiss();
            popupShowing = false;
            return;
        }

        // The PopupWindow is reused across calls, but its content view is inflated anew each time.
        if (popupWindow == null)
            popupWindow = new PopupWindow(activity);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                LayerListPanel.this.popupShowing = false;
            }
        });
        View popupView = LayoutInflater.from(activity).inflate(R.layout.popup_window_view, null, false);

        // The four action rows share one row layout, so each row's icon, label and click target
        // are found by the same ids inside its own container.
        ConstraintLayout editLayout = popupView.findViewById(R.id.editContainer);
        ConstraintLayout hideLayout = popupView.findViewById(R.id.hideContainer);
        ConstraintLayout duplicateLayout = popupView.findViewById(R.id.duplicateContainer);
        ConstraintLayout deleteLayout = popupView.findViewById(R.id.deleteContainer);

        View editView = editLayout.findViewById(R.id.editView);
        View hideView = hideLayout.findViewById(R.id.editView);
        View duplicateView = duplicateLayout.findViewById(R.id.editView);
        View deleteView = deleteLayout.findViewById(R.id.editView);

        ImageView ivEdit = editLayout.findViewById(R.id.imgEdit);
        ImageView ivHide = hideLayout.findViewById(R.id.imgEdit);
        ImageView ivDuplicate = duplicateLayout.findViewById(R.id.imgEdit);
        ImageView ivDelete = deleteLayout.findViewById(R.id.imgEdit);

        TextView tvEdit = editLayout.findViewById(R.id.edit);
        TextView tvHide = hideLayout.findViewById(R.id.edit);
        TextView tvDuplicate = duplicateLayout.findViewById(R.id.edit);
        TextView tvDelete = deleteLayout.findViewById(R.id.edit);

        // For a hidden current layer, the hide row shows the unhide icon and the "show" label.
        if (listener.getCurrentLayer().isHidden()) {
            ivHide.setImageResource(R.drawable.ic_layer_unhide);
        } else {
            ivHide.setImageResource(R.drawable.ic_layer_hide);
        }
        ivDuplicate.setImageResource(R.drawable.ic_layer_duplicate);
        ivDelete.setImageResource(R.drawable.ic_layer_delete);
        ivEdit.setImageResource(R.drawable.ic_layer_edit);

        tvEdit.setText(activity.getResources().getString(R.string.string_edit));
        tvHide.setText(activity.getResources().getString(R.string.hide));
        tvDuplicate.setText(activity.getResources().getString(R.string.duplicate));
        tvDelete.setText(activity.getResources().getString(R.string.delete));
        if (listener.getCurrentLayer().isHidden()) {
            tvHide.setText(R.string.show);
        }
        // The edit row is hidden when the host is a LayerToolView.
        if (listener instanceof LayerToolView)
            editLayout.setVisibility(View.GONE);
        else
            editLayout.setVisibility(View.VISIBLE);

        hideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onBlendHide();
                popupWindow.dismiss();
            }
        });

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.deleteCurrentLayer();
                popupWindow.dismiss();
            }
        });

        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                // Hosts other than LayerToolView are cast to LayerEditView, so any other host type
                // must be one.
                if (listener instanceof LayerToolView)
                    listener.editOrAddLayer(true);
                else
                    ((LayerEditView)listener).openLayerEditor(true);
            }
        });

        duplicateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Duplicating is gated by the same purchase and count rule as adding a layer.
                int currentLayerListSize = listener.getLayerList().size();
                if (!PurchaseManager.getInstance().hasPurchased() && currentLayerListSize >= 2) {
                    listener.onBlendReset();
                } else {
                    listener.duplicateCurrentLayer();
                }
                popupWindow.dismiss();
            }
        });

        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(popupView);
        popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.flag_transparent));
        popupWindow.setWidth((int) activity.getResources().getDimension(R.dimen.dimen_180dp));
        // A y offset of minus the anchor's height lines the popup's top up with the anchor's top,
        // and the x offset shifts it 50dp sideways.
        popupWindow.showAsDropDown(anchor, 1 * (((int) activity.getResources().getDimension(R.dimen.dimen_50dp))),
                -1 * anchor.getHeight(), Gravity.CENTER);
        popupShowing = true;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void bindViewHolder(int position, RecyclerView.ViewHolder holder1) {
        LayerViewHolder holder = (LayerViewHolder) holder1;
        // The host's list is expected to hold BlendLayer entries.
        BlendLayer blendLayer = (BlendLayer) listener.getLayerList().get(position);
        if (blendLayer.getBitmap() != null) {
            Bitmap copyBitmap = blendLayer.getBitmap();
            holder.filterImage.setImageBitmap(copyBitmap);
        } else {
            // A layer with no bitmap gets a 56×56 rounded letter tile in the app's default color.
            LetterDrawable drawable = LetterDrawable.builder()
                    .rect()
                    .width(56)
                    .height(56)
                    .round()
                    .bold()
                    .build("T", activity.getResources().getColor(R.color.app_default));
            holder.filterImage.setImageDrawable(drawable);

        }
        // Identity comparison: only the host's current layer object gets the highlight.
        if (listener.getCurrentLayer() == blendLayer) {
            holder.backgroundView.setVisibility(View.VISIBLE);
        } else {
            holder.backgroundView.setVisibility(View.GONE);
        }
        if (blendLayer.visibilityToggle) {
            holder.visibilityButton.setVisibility(View.VISIBLE);
        } else {
            holder.visibilityButton.setVisibility(View.GONE);
        }
        // The tag is what tells a row apart from the untagged new-layer button in onClick.
        holder.itemView.setTag(position);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup, int i) {
        View layerView = LayoutInflater.from(activity).inflate(R.layout.view_item_layer, viewGroup, false);
        layerView.setOnClickListener(this);
        return new LayerListPanel.LayerViewHolder(layerView);
    }

    @Override
    public void onClick(View view) {
        if (view.getTag() != null) {
            // The adapter position is re-read instead of using the tag, because the tag can be
            // stale after drags. NO_POSITION means the row has no adapter position yet, and the
            // tap is ignored.
            int currentPosition = recyclerView.getChildAdapterPosition(view);
            if (currentPosition == RecyclerView.NO_POSITION)
                return;
            // Tapping another layer selects it and rebinds all rows to move the highlight. Tapping
            // the current layer opens its action popup instead.
            if (listener.getCurrentLayer() != listener.getLayerList().get(currentPosition)) {
                listener.selectLayer(currentPosition);
                adapter.notifyDataSetChanged();
            } else {
                showPopupMenu(view);
            }
        } else {
            // An untagged view is the new-layer button.
            int currentLayerListSize = listener.getLayerList().size();
            if (!PurchaseManager.getInstance().hasPurchased() && currentLayerListSize >= 2) {
                listener.onBlendReset();
            } else {
                listener.editOrAddLayer(false);
            }
        }
    }
}
