/*
 * Shows the EditorController's layers as a vertical list and turns taps and drags into layer
 * commands. Tapping an unselected row selects that layer. Tapping the selected row opens a
 * reset/delete popup whose buttons come back to this same onClick, and the add button opens the
 * layer options dialog. Long-press drags reorder the controller's list step by step as rows pass
 * each other, and the whole move is reported to the controller once, when the row is dropped.
 * createView must run before any click or drag, since it creates the adapter and list those
 * handlers use.
 */
package com.altarel.photo.filter.editor.protools.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CountedAdapter;
import app.callback.ViewHolderAdapter;
import app.lantania.export.EditorController;
import app.lantania.export.FilterResources;
import app.editor.LayerItem;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.EditorBaseActivity;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.protools.project.Project;

import java.util.Collections;

public class LayerListController implements View.OnClickListener, ViewHolderAdapter {

    private EditorBaseActivity activity;
    private CountedAdapter layerAdapter;
    private EditorController editorController;
    private LayerOptionsDialog optionsDialog;
    private RecyclerView recyclerView;

    public LayerListController(Context context) {
        this.activity = (EditorBaseActivity) context;
        editorController = EditorController.getInstance();
    }


    /**
     * Opening is skipped while a dialog from this instance is still showing. The dialog is flagged
     * pro once the list has seven or more rows.
     */
    private void showOptionsDialog() {
        if (optionsDialog != null && optionsDialog.isShowing()) {
            return;
        }
        boolean showPro = layerAdapter.getCount() > 6;
        optionsDialog = new LayerOptionsDialog(activity, showPro);
        optionsDialog.show();
    }

    /**
     * Reports a finished drag as one move from the first to the last position of the gesture.
     */
    private void moveLayer(int from, int to) {
        EditorController.getInstance().onSurfaceResized(from, to);
    }

    @Override
    public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
        LayerViewHolder viewHolder = (LayerViewHolder) holder;

        // The adapter's count is set only when the list is built or after a delete, so it can
        // exceed the current layer count; such rows are left unbound and untagged.
        if (editorController.getLayers().size() <= position) {
            return;
        }
        LayerItem item = editorController.getLayers().get(position);
        viewHolder.thumbnail.setImageResource(FilterResources.getMaskIconRes(item.getMaskParams().getMaskType()));
        // The pro badge is hidden for no-mask and lens layers and for anyone who has purchased;
        // every other mask type shows it.
        viewHolder.proBadge.setVisibility((item.getMaskParams().getMaskType() == Project.MaskType.NONE || item.getMaskParams().getMaskType() == Project.MaskType.LENS || PurchaseManager.getInstance().hasPurchased()) ? View.GONE : View.VISIBLE);
        viewHolder.maskTypeText.setText(FilterResources.getMaskNameRes(item.getMaskParams().getMaskType()));
        // The selected layer is matched by identity and gets the selected background.
        if (editorController.getSelectedLayer() == item) {

            viewHolder.thumbnail.setSelected(true);
            viewHolder.background.setBackground(ContextCompat.getDrawable(activity, R.drawable.layer_thumb_bg_selected_lantania));
        } else {
            viewHolder.thumbnail.setSelected(true);
            viewHolder.background.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_layer_item_pro));
        }
        viewHolder.alphaView.setVisibility(View.GONE);
        // onClick takes a tagged row as a bound layer row and finds its layer by the row's adapter
        // position, which a drag keeps up to date.
        viewHolder.itemView.setTag(position);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.pro_view_item_layer, parent, false);
        view.setOnClickListener(this);
        return new LayerViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Inflates a fresh list on each call. The adapter is kept if it already exists, but its count
     * is reset to the current number of layers. Long-press reordering is attached through
     * LayerDragCallback.
     */
    public View createView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.pro_layer_list, null);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        if (layerAdapter == null) {

            layerAdapter = new CountedAdapter();
        }
        ((ImageView) view.findViewById(R.id.btn_new_layer)).setOnClickListener(this);
        layerAdapter.setData(editorController.getLayers().size(), this);
        LayerDragCallback callback = new LayerDragCallback();
        new ItemTouchHelper(callback).attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(layerAdapter);
        return view;
    }

    /**
     * Moves one item by adjacent swaps in the list from getLayers, shifting the rows in between.
     * Moving 0 to 3 in [A, B, C, D] swaps (0,1), (1,2) and (2,3), giving [B, C, D, A]. Always
     * returns true, so ItemTouchHelper accepts every step.
     */
    public boolean moveItem(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(editorController.getLayers(), i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(editorController.getLayers(), i, i - 1);
            }
        }
        layerAdapter.notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_new_layer:

                editorController.getLayers().size();
                showOptionsDialog();
                break;
            case R.id.layerContainer:
                // A null tag means the row was never bound, as when bindViewHolder returned early
                // for an out-of-range position.
                if (view.getTag() != null) {

                    // A view with no adapter position, such as one being removed, is ignored.
                    int position = recyclerView.getChildAdapterPosition(view);
                    if (position == RecyclerView.NO_POSITION)
                        return;
                    if (editorController.getSelectedLayer() != editorController.getLayers().get(position)) {
                        int previousSelection = editorController.getLayers().indexOf(editorController.getSelectedLayer());
                        LayerItem item = editorController.getLayers().get(position);
                        editorController.selectLayer(item);
                        // Both the old and the new row are redrawn so only the new one shows the
                        // selected background.
                        layerAdapter.notifyItemChanged(previousSelection);
                        layerAdapter.notifyItemChanged(position);

                        // Foreground and background masks wait for the cutout. While
                        // getCutoutReadyFlag().get() is false, a loading dialog is shown.
                        if (item != null && item.getMaskParams() != null && (item.getMaskParams().getMaskType() == Project.MaskType.FOREGROUND || item.getMaskParams().getMaskType() == Project.MaskType.BACKGROUND) && !EditorController.getInstance().getCutoutReadyFlag().get()) {
                            activity.showDefaultLoadingDialog(false);
                        }

                    } else {
                        // Tapping the already selected layer opens the popup; its second argument
                        // is true for none or mask layers, and its buttons report back here as
                        // tv_reset_pro and tv_delete_pro.
                        new ResetDeletePopup().showPopup(view, editorController.getSelectedLayer().isNone() || editorController.getSelectedLayer().isMask(), this);
                    }
                }
                break;
            case R.id.tv_reset_pro:
                editorController.resetAll();
                break;
            case R.id.tv_delete_pro:
                // After deletion the adapter count is reset to the new layer count.
                EditorController.getInstance().deleteLayer(editorController.getSelectedLayer());
                layerAdapter.refreshCount(editorController.getLayers().size());

                break;
        }
    }

    public class LayerViewHolder extends RecyclerView.ViewHolder {
        private TextView maskTypeText;
        ImageView thumbnail, proBadge;
        View background;
        View alphaView;

        public LayerViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.imgFilter);
            proBadge = itemView.findViewById(R.id.proBadge);
            maskTypeText = itemView.findViewById(R.id.tv_mask_type);
            background = itemView.findViewById(R.id.viewBg);
            alphaView = itemView.findViewById(R.id.viewAlpha);
        }
    }

    /**
     * Tracks one drag gesture: dragFrom keeps the first source position and dragTo follows each
     * step. Dragging row 1 down past two rows calls onMove(1,2), then onMove(2,3), leaving
     * dragFrom 1 and dragTo 3.
     */
    class LayerDragCallback extends ItemTouchHelper.Callback {

        private int dragFrom = -1, dragTo = -1;


        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }


        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Rows move only up and down, with no swipe directions, so onSwiped is never needed.
            return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {

            final int fromPos = source.getAdapterPosition();
            final int toPos = target.getAdapterPosition();
            if (dragFrom == -1) {
                dragFrom = fromPos;
            }
            dragTo = toPos;
            return moveItem(fromPos, toPos);
        }


        /**
         * On drop the controller gets one moveLayer call for the net move, and only if the row
         * ended somewhere else; both fields are then cleared for the next gesture.
         */
        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            if ((dragFrom != -1) && (dragTo != -1) && (dragFrom != dragTo)) {
                moveLayer(dragFrom, dragTo);
            }

            dragTo = -1;
            dragFrom = -1;
        }
    }
}
