/*
 * Shows the template project's layers as a horizontal strip of thumbnails, with a seek bar that
 * moves the selected layer through the stacking order. show fills a sorted local copy of the
 * layers, builds the recycler and listeners on first use, and slides the container in. close
 * removes the content, slides the container out and flushes the project. The local items list and
 * selectedPosition are shared by the adapter binding, the row click handlers and the seek bar
 * listener. Reordering is written to the project's own layer list and announced through
 * TemplateEditor.notifyChanged.
 */
package app.editor.options2;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CountedAdapter;
import app.callback.ViewHolderAdapter;
import app.databinding.LayerOptionItemBinding;
import app.databinding.TemplateLayerOptionLayoutBinding;
import app.filter.layers.BaseLayer;
import com.bumptech.glide.Glide;
import app.manager.TemplateEditor;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.template.models.DesignItem;
import com.altarel.photo.filter.editor.template.view.TemplateActivity;

import animation.ViewAnimations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FilterOrderPanel {

    private PhotoEditorBaseActivity activity;
    private TemplateLayerOptionLayoutBinding binding;
    private boolean showing;
    private ViewGroup container;
    private List<BaseLayer> items;
    private CountedAdapter adapter;
    /**
     * Index into the local items list, not into the project's layer list; reset to 0 on every
     * refresh.
     */
    private int selectedPosition = 0;

    public FilterOrderPanel(PhotoEditorBaseActivity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
        binding = TemplateLayerOptionLayoutBinding.inflate(LayoutInflater.from(this.activity));
    }

    /**
     * A null bitmap clears the image directly, so a recycled row does not keep another layer's
     * thumbnail; otherwise Glide applies center crop and then rounded corners, with half the
     * horizontal margin as radius.
     */
    private void loadThumbnail(ImageView thumbnail, Bitmap bitmap) {
        if (bitmap != null) {
            Glide.with(this.activity).load(bitmap)
                    .apply(new RequestOptions()
                            .transform(new com.bumptech.glide.load.MultiTransformation<>(new CenterCrop(), new RoundedCorners(activity.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_half))))).into(thumbnail);
        } else {
            thumbnail.setImageBitmap(null);
        }
    }

    private void refreshItems() {

        this.selectedPosition = 0;
        this.items = new ArrayList<>();
        this.items.addAll(TemplateEditor.getInstance().getProject().getLayers());

        // Orders layers by design index; any pair involving an editable layer compares as equal,
        // so only design-backed layers, whose models are cast to DesignItem, are ranked against
        // each other.
        Collections.sort(this.items, new Comparator<BaseLayer>() {
            @Override
            public int compare(BaseLayer o1, BaseLayer o2) {
                if (o1.supportsEdit() || o2.supportsEdit()) {
                    return 0;
                }

                DesignItem di1 = (DesignItem) o1.getModel();
                DesignItem di2 = (DesignItem) o2.getModel();
                return di1.getIndex() - di2.getIndex();
            }
        });
        // Drops the first editable layer from the panel's copy only; the break ends the loop right
        // after removal, so the for-each iterator is not advanced over the modified list.
        for (BaseLayer layer : items) {
            if (layer.supportsEdit()) {
                this.items.remove(layer);
                break;
            }
        }

        // Seek positions run from 0 to size - 1; for example, four listed layers give a range of 0
        // to 3.
        this.binding.layerSeekBar.setMax(this.items.size() - 1);
        // Seek progress is z-order minus one, clamped at 0: a layer with z-order 3 shows 2, and
        // one with z-order 0 gives -1, shown as 0.
        int zOrder = ((DesignItem) this.items.get(this.selectedPosition).getModel()).getZOrder() - 1;
        int i = zOrder;

        i = i >= 0 ? i : 0;
        this.binding.layerSeekBar.setProgress(i);
        this.binding.layerProgressText.setText(String.valueOf(i));
        // The recycler and its listeners are built once; later refreshes only update the count and
        // scroll back to the first item.
        if (this.adapter == null) {
            setupRecycler();
        } else {
            this.adapter.refreshCount(this.items.size());
            this.binding.layerOptionList.smoothScrollToPosition(this.selectedPosition);
        }
    }

    private void setupRecycler() {
        LinearLayoutManager llm = new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false);
        this.binding.layerOptionList.setLayoutManager(llm);
        this.adapter = new CountedAdapter();
        this.adapter.setData(this.items.size(), new ViewHolderAdapter() {

            @Override
            public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                return new ItemHolder(LayerOptionItemBinding.inflate(LayoutInflater.from(activity)));
            }

            @Override
            public void bindViewHolder(final int position, RecyclerView.ViewHolder holder) {
                ItemHolder itemHolder = (ItemHolder) holder;
                // Rows bind by position into the local items list, and the position is stored as a
                // tag on the row and on the eye icon so the click handlers can look the layer up.
                final BaseLayer layer = items.get(position);
                Bitmap bitmap = layer.getBitmap();

                loadThumbnail(itemHolder.binding.layerImage, bitmap);

                itemHolder.binding.selectionView.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
                itemHolder.itemView.setSelected(position == selectedPosition);
                itemHolder.itemView.setTag(position);

                itemHolder.binding.layerShowHide.setTag(position);
                // The eye icon's drawable and activated state follow isMovable, so every rebind
                // reflects the layer's current value.
                itemHolder.binding.layerShowHide.setImageResource(layer.isMovable() ? R.drawable.ic_feather_eye_off_grey : R.drawable.ic_feather_eye_off);
                itemHolder.binding.layerShowHide.setSelected(position == selectedPosition);
                itemHolder.binding.layerShowHide.setActivated(!layer.isMovable());
            }

            @Override
            public int getItemViewType(int position) {
                return 0;
            }
        });

        this.binding.layerOptionList.setAdapter(this.adapter);

        this.binding.layerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean changed) {
                binding.layerProgressText.setText(String.valueOf(progress));
                // Only user drags reorder layers; setProgress calls from refreshItems and the row
                // click handler arrive with changed false and just update the label.
                if (changed) {
                    BaseLayer selectedLayer = items.get(selectedPosition);
                    List<BaseLayer> layers = TemplateEditor.getInstance().getProject().getLayers();
                    // The layer is removed and then inserted at progress + 1, which keeps the
                    // z-order-minus-one mapping: dragging to 2 puts the layer at index 3, and the
                    // loop below gives it z-order 3.
                    layers.remove(selectedLayer);
                    layers.add(progress + 1, selectedLayer);

                    // Design-backed layers get their list index as z-order; editable layers are
                    // skipped.
                    for (int i = 0; i < layers.size(); i++) {
                        BaseLayer l = layers.get(i);
                        if (!l.supportsEdit()) {
                            DesignItem di = (DesignItem) l.getModel();
                            di.setZOrder(i);
                        }
                    }
                    Collections.sort(layers, new Comparator<BaseLayer>() {
                        @Override
                        public int compare(BaseLayer o1, BaseLayer o2) {
                            if (o1.supportsEdit() || o2.supportsEdit()) {
                                return 0;
                            }
                            DesignItem di1 = (DesignItem) o1.getModel();
                            DesignItem di2 = (DesignItem) o2.getModel();
                            return di1.getZOrder() - di2.getZOrder();
                        }
                    });
                    TemplateEditor.getInstance().notifyChanged();
                }
            }
        });

        this.binding.drawerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    private class ItemHolder extends RecyclerView.ViewHolder {
        LayerOptionItemBinding binding;

        public ItemHolder(LayerOptionItemBinding itemBinding) {
            super(itemBinding.getRoot());

            this.binding = itemBinding;

            itemBinding.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selecting a row rebinds every row to move the highlight, then points the
                    // seek bar at the layer's z-order minus one; that call does not come from the
                    // user, so nothing is reordered.
                    int i = (Integer) v.getTag();
                    selectedPosition = i;
                    adapter.notifyDataSetChanged();
                    FilterOrderPanel.this.binding.layerSeekBar.setProgress(((DesignItem) items.get(selectedPosition).getModel()).getZOrder() - 1);
                }
            });

            itemBinding.layerShowHide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int i = (Integer) v.getTag();
                    // Commits the tapped row's layer, which need not be the selected one, then
                    // rebinds all rows to refresh the eye icons.
                    TemplateEditor.getInstance().commitItem(items.get(i));
                    adapter.notifyDataSetChanged();
                }
            });

        }
    }

    public void close() {
        // The panel's views are detached before the slide, so the container animates out empty
        // over 300 ms and then becomes GONE; 192 px is the distance only if its height reads 0.
        this.container.removeAllViews();
        ViewAnimations.slideOutWithDuration(this.container, 192, false, 300);
        TemplateEditor.getInstance().flushProject();
        TemplateEditor.getInstance().clearSelection();
        ((TemplateActivity) this.activity).setToolbarHeight(0);
    }

    /**
     * Makes a movable selected layer the editor's selected item, selecting its child at (0, 0)
     * first; showing is cleared whether or not the panel was open.
     */
    public void applyChanges() {
        if (isShowing()) {
            BaseLayer selectedLayer = items.get(selectedPosition);
            if (selectedLayer.isMovable()) {
                selectedLayer.selectChildAt(0f, 0f);
                TemplateEditor.getInstance().setSelectedItem(selectedLayer);
            }
        }
        this.showing = false;
    }

    public boolean isShowing() {
        return this.showing;
    }

    public void show() {
        // showing is set before refreshItems, and the layout is attached before the container
        // slides in; the slide uses 192 px if the container has no height yet.
        this.showing = true;
        this.refreshItems();
        this.container.addView(this.binding.getRoot());
        ViewAnimations.slideInWithDuration(this.container, 192, false, 300);
        TemplateEditor.getInstance().getSelectedItem().addOnPropertyChangedCallback(new androidx.databinding.Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(androidx.databinding.Observable observable, int i) {
            }
        });
    }
}
