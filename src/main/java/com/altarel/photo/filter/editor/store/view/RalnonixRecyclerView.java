/*
 * Shows a horizontal list of templates whose item layout is chosen per position. setData keeps the
 * template list and gives the adapter a binder and a count. getItemViewType reads that list, the
 * forHome flag and the application's source URI to pick type 3, 4 or 5, and onCreateViewHolder
 * inflates the layout for that type. Binding is left to the binder, which receives the type,
 * position and holder. getOrCreateAdapter must have created the adapter first, or the listener and
 * count are not applied.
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
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.template.models.Template;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.view.svg.SVGImageView;

import java.util.List;

import store.carousel.EmptyViewHolder;
import store.carousel.ImageCardViewHolder;
import store.carousel.ProImageViewHolder;

public class RalnonixRecyclerView extends RecyclerView {
        private Context context;
        private TemplateAdapter adapter;
        private LinearLayoutManager layoutManager;
        /**
         * When true, every position is type 5 and the template list is not read to pick a type.
         */
        private boolean forHome = false;
        /**
         * Read by position in getItemViewType, so whenever forHome is false it must hold at least
         * itemCount entries.
         */
        private List<Template> templates;
        public RalnonixRecyclerView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initLayout(context);
        }

        private void initLayout(Context context) {
            layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            layoutManager.setReverseLayout(false);
            this.context = context;
            setLayoutManager(layoutManager);
        }

        /**
         * Creates the adapter once and returns that same instance afterwards, so only the first
         * itemCount is used here.
         */
        public TemplateAdapter getOrCreateAdapter(Context context, int itemCount) {
            if (adapter == null) {
                adapter = new TemplateAdapter(context,  itemCount);
            }
            return adapter;
        }

        /**
         * The list is stored before setCount notifies, so the type lookups that follow that
         * notification see the new templates. If the adapter does not exist yet, only the list is
         * stored.
         */
        public void setData(List<Template> templateList, int itemCount, ItemBinder listener) {
            this.templates = templateList;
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

        /**
         * Changing the flag does not notify the adapter; holders already created keep their layout
         * until the data is next reported as changed, for example by setCount.
         */
        public void setForHome(boolean forHome) {
            this.forHome = forHome;
        }

        public interface ItemBinder {
            View bindItem(int viewType, int position, ViewHolder holder);
        }

        public class TemplateAdapter extends RecyclerView.Adapter<ViewHolder> {
            private int itemCount = 0;
            private ItemBinder listener;


            public TemplateAdapter(Context context, int cnt) {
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
             * Worked case: with forHome false, a custom template and a non-null source URI give 4,
             * and the same template without a source URI gives 3. With forHome true, every
             * position gives 5 whatever the template.
             */
            @Override
            public int getItemViewType(int position) {
                // 5: home template, 4: customized template, 3: plain template
                return forHome ? 5 :
                        templates.get(position).isCustom() && PhotoApplication.getInstance2().getSourceUri() !=null?
                                4 : 3;
            }


            /**
             * Nothing is bound when no binder has been set.
             */
            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                if (listener == null) {
                    return;
                }
                listener.bindItem(holder.getItemViewType(), position, holder);
            }

            /**
             * Unlike HorizontalRecyclerView, this switch uses the per-position type argument, so
             * one list can mix layouts.
             */
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
                ViewHolder holder = null;
                // 0: sticker card, 1: SVG image, 2: category, 3: template image, 4: customized template image, 5: home template image
                switch (viewType) {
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
                        // A null root with attachToRoot false leaves the view unattached;
                        // RecyclerView adds it to the list itself.
                        View  itemView = LayoutInflater.from(context).inflate(R.layout.ralnonix_image_item_layout, null, false);
                        holder = new ProImageViewHolder(itemView);
                    }
                    break;
                    case 4: {
                        View  itemView = LayoutInflater.from(context).inflate(R.layout.ralnonix_image_customized_layout, null, false);
                        holder = new ImageCardViewHolder(itemView);
                    }
                    break;
                    case 5: {
                        // Home items reuse ProImageViewHolder with their own layout.
                        View  itemView = LayoutInflater.from(context).inflate(R.layout.template_home_image_item_layout, null, false);
                        holder = new ProImageViewHolder(itemView);
                    }
                    break;
                }
                return holder;
            }
        }

}
