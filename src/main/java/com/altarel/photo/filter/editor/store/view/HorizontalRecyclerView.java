/*
 * Shows a horizontal, non-reversed list whose item views are all of one kind, chosen by the view
 * type passed to setData. The owner first calls getOrCreateAdapter and installs that adapter.
 * setData then gives the adapter a binder and an item count, while setCount and refresh only
 * notify an adapter that already exists. When RecyclerView asks for holders, ItemAdapter builds
 * one for the list-wide type, and on each bind it passes the holder and position to the binder,
 * which fills the item view.
 */
package com.altarel.photo.filter.editor.store.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.view.svg.SVGImageView;

import store.carousel.EmptyViewHolder;
import store.carousel.ImageCardViewHolder;
import store.carousel.ProImageViewHolder;

public class HorizontalRecyclerView extends RecyclerView {
        private Context context;
        private ItemAdapter adapter;
        private LinearLayoutManager layoutManager;
        private int viewType;



        public HorizontalRecyclerView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initLayout(context);
        }

        private void initLayout(Context context) {
            // Horizontal orientation with reverseLayout false puts position 0 at the start edge;
            // the context is kept because ItemAdapter builds its item views from it.
            layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            layoutManager.setReverseLayout(false);
            this.context = context;
            setLayoutManager(layoutManager);
        }

        /**
         * Creates the adapter once and returns that same instance on later calls, so the itemCount
         * argument only counts on the first call; the caller still has to pass the result to
         * setAdapter.
         */
        public ItemAdapter getOrCreateAdapter(Context context, int itemCount) {
            if (adapter == null) {
                adapter = new ItemAdapter(context,  itemCount);
            }
            return adapter;
        }

        /**
         * Rebinds every visible item without changing the count, for when data the binder reads
         * has changed, such as purchase state.
         */
        public void refresh(){
            RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = this.adapter;
            if(adapter!=null){
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * If getOrCreateAdapter has not run yet, the listener is dropped and setCount does
         * nothing, so the adapter must exist before this call. The view type is stored on the view
         * rather than the adapter, and is read whenever new holders are created.
         */
        public void setData(int viewType, int itemCount, ItemBinder listener) {
            this.viewType = viewType;
            if (adapter != null) {
                adapter.setListener(listener);
            }
            setCount(itemCount);
        }

        public void setCount(int itemCount) {
            if (adapter != null) {
                adapter.setItemCount(itemCount);
                adapter.notifyDataSetChanged();
            }
        }

        public interface ItemBinder {
            View bindView(int viewType, int position, ViewHolder holder);
        }

        public class ItemAdapter extends RecyclerView.Adapter<ViewHolder> {
            private int itemCount = 0;
            private ItemBinder listener;


            public ItemAdapter(Context context, int cnt) {
                itemCount = cnt;
            }

            public void setItemCount(int cnt) {
                itemCount = cnt;
            }

            public void setListener(ItemBinder listener) {
                this.listener = listener;
            }

            @Override
            public int getItemCount() {
                return itemCount;
            }

            /**
             * Every position reports type 0, so RecyclerView keeps one shared pool of holders; the
             * real kind of holder comes from the outer view's viewType instead.
             */
            @Override
            public int getItemViewType(int position) {
                return 0;
            }


            /**
             * With no binder the holder stays as created, with nothing bound to it.
             */
            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                if (listener == null) {
                    return;
                }
                listener.bindView(holder.getItemViewType(), position, holder);
            }

            /**
             * Switches on the outer view's viewType rather than the viewType argument, so every
             * item in one list gets the same holder kind; for example setData(0, ...) makes each
             * item a StickerCardAdapter card wrapped in a StickerCardViewHolder.
             */
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
                ViewHolder holder = null;
                // 0: sticker card, 1: SVG image, 2: category, 3: template image, 4: customized template image
                switch (HorizontalRecyclerView.this.viewType) {
                    case 0:{
                        holder = new StickerCardAdapter.StickerCardViewHolder(new StickerCardAdapter(context));
                    }
                    break;
                    case 1: {
                        ImageView iv = new SVGImageView(context);
                        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        holder = new EmptyViewHolder(iv);
                    }
                    break;
                    case 2: {
                        View  itemView = LayoutInflater.from(context).inflate(R.layout.view_layout_category, null);
                        FontUtils.applyFontToViews(context, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD,  itemView);
                        return new ViewHolder(itemView){
                        };
                    }
                    case 3: {
                        View  itemView = LayoutInflater.from(context).inflate(R.layout.ralnonix_image_item_layout, null);
                        holder = new ProImageViewHolder(itemView);
                    }
                    break;
                    case 4: {
                        View  itemView = LayoutInflater.from(context).inflate(R.layout.ralnonix_image_customized_layout, null);
                        holder = new ImageCardViewHolder(itemView);
                    }
                }
                return holder;
            }
        }

}
