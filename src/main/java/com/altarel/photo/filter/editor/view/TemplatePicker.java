/*
 * Builds a horizontal strip for picking a template and reports each pick to a listener. The list
 * is filled asynchronously from TemplateFeeds and shown through a CountedAdapter. Position 0 is
 * the no-template row, position 1 is a divider, and up to 20 templates follow from position 2. The
 * renderer session passed to createView is checked for the template its current item already uses,
 * so that row starts highlighted. One field holds the highlighted row and is shared by binding,
 * loading and click handling.
 */
package com.altarel.photo.filter.editor.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.template.models.Template;
import com.altarel.photo.filter.editor.template.models.TemplateDataList;
import com.altarel.photo.filter.editor.util.Utils;

import app.adapter.CountedAdapter;
import app.callback.BooleanCallback;
import app.callback.ViewHolderAdapter;
import app.databinding.DividerViewBinding;
import app.databinding.SvgMaskStylesBinding;
import app.databinding.ViewSvgMaskOptionItemBinding;
import app.design.TemplateFeeds;
import app.filter.layers.SvgBoxRenderer;

import java.util.ArrayList;
import java.util.List;

public class TemplatePicker {

    public interface OnTemplateSelectedListener {

        void onTemplateSelected(Template template);
    }

    /**
     * Adapter position of the highlighted row, not a template index; -1 means no row is
     * highlighted and 0 means the no-template row.
     */
    private int selectedIndex = -1;
    private CountedAdapter adapter;
    private SvgBoxRenderer session;
    private OnTemplateSelectedListener listener;
    private PhotoEditorBaseActivity activity;
    private ArrayList<Template> templates;
    private SvgMaskStylesBinding binding;

    public TemplatePicker(PhotoEditorBaseActivity activity) {

        this.activity = activity;
    }

    /**
     * Starts the network load first, then reuses the binding and adapter if an earlier call
     * created them; the list may still be empty when the view is returned, and the load's response
     * later refreshes the count.
     */
    public View createView(SvgBoxRenderer session,OnTemplateSelectedListener listener) {
        this.listener = listener;
        this.session = session;
        loadTemplates();


        if (binding == null) {
            binding = SvgMaskStylesBinding.inflate(LayoutInflater.from(activity));
        }
        binding.recycleOptions.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));

        if (adapter == null) {
            adapter = new CountedAdapter();
        }
        binding.recycleOptions.setAdapter(adapter);

        // More than two rows means at least one template is loaded, so the current item's template
        // can be looked up.
        if (getItemCount() > 2) {
            updateSelectedIndex();
        }

        adapter.setData(getItemCount(), new ViewHolderAdapter() {

            @Override
            public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
                if (holder instanceof TemplateViewHolder) {
                    final TemplateViewHolder templateHolder = (TemplateViewHolder) holder;
                    templateHolder.binding.none.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                    // Position 0 shows only the none label; every other template row shows the
                    // image of the template at position - 2, so position 3 shows templates.get(1).
                    if(position==0){
                        templateHolder.binding.imgFilter.setVisibility(View.INVISIBLE);
                        templateHolder.binding.none.setVisibility(View.VISIBLE);
                    }
                    else{
                        templateHolder.binding.imgFilter.setVisibility(View.VISIBLE);
                        templateHolder.binding.none.setVisibility(View.GONE);
                        templateHolder.binding.imgFilter.setImageURI(templates.get(position-2).getImgUrl());
                    }

                    // Highlighted rows get the blue background, and the none row is also marked
                    // selected; all others get grey, so rebinding a row after the selection
                    // changes redraws it correctly.
                    if (selectedIndex == position) {
                        templateHolder.binding.viewBg.setBackgroundResource(R.drawable.rounded_lightx_blue_drawable_8dp);
                        if (selectedIndex == 0 && selectedIndex == position) {
                            templateHolder.binding.none.setSelected(true);
                        }
                    }
                    else{
                        templateHolder.binding.viewBg.setBackgroundResource(R.drawable.rounded_lightx_grey_drawable_8dp);
                    }

                    // The tag stores the template index, so row 0 carries -2 and the click handler
                    // maps that back to position 0.
                    templateHolder.itemView.setTag((position - 2));

                }

            }

            @Override
            public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewCode) {
                // Only viewCode 1, which getItemViewType gives to position 1, becomes the divider;
                // every other position is a template row.
                if (viewCode == 1) {
                    return new AddTemplateHolder(DividerViewBinding.inflate(LayoutInflater.from(activity)));

                }
                return new TemplateViewHolder(ViewSvgMaskOptionItemBinding.inflate(LayoutInflater.from(activity)));
            }

            @Override
            public int getItemViewType(int count) {
                if (count == 1) {
                    return 1;
                } else {
                    return 2;
                }
            }
        });
        return binding.getRoot();
    }

    // Position 0 is the "none" option and position 1 a divider; templates start at position 2.
    private int getItemCount() {
        // Null templates count as -1, so the total is 1, only the none row; otherwise the list is
        // capped at 20, so 35 templates give 22 rows and an empty list gives 2.
        int count = (templates == null) ? -1 : Math.min(templates.size(), 20);
        return 2 + count;
    }

    /**
     * Compares each template's thumb URL, ignoring case, with the template key of the session's
     * current item. The loop does not stop early, so the last match wins; with no item or no match
     * the index stays -1.
     */
    private void updateSelectedIndex() {
        if (templates != null) {
            selectedIndex = -1;
            int index = 0;
            for (Template temp : templates) {
                if (session.getItem() != null && session.getItem().getTemplateInfo() !=null && temp.getThumbUrl().equalsIgnoreCase(session.getItem().getTemplateInfo().getTemplateKey())) {
                    selectedIndex = index + 2;
                }
                index++;
            }
        }
    }

    private void notifySelected(Template template) {
        if (listener != null) {
            listener.onTemplateSelected(template);
        }
    }

    /**
     * Fetches the same feed as loadTemplates but only reports success or failure to the callback
     * and leaves the list unchanged; when offline it shows the generic error and the callback is
     * not called.
     */
    public void syncTemplates(final BooleanCallback callback) {
        if (Utils.isNetworkConnected()) {
            activity.showDefaultLoadingDialog(true);
            TemplateFeeds.loadProduct(221, 0, new Response.Listener<Object>() {
                @Override
                public void onResponse(Object response) {
                    activity.dismissLoadingDialog();
                    callback.onResult(true);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    activity.dismissLoadingDialog();
                    callback.onResult(false);
                }
            }, false, 101);
        } else {
            activity.showGenericError();
        }
    }

    public void loadTemplates() {
        if (Utils.isNetworkConnected()) {
            activity.showDefaultLoadingDialog(true);
            TemplateFeeds.loadProduct(221, 0, new Response.Listener<Object>() {
                @Override
                public void onResponse(Object response) {
                    // The response is cast to TemplateDataList, and its templates replace the
                    // current ones in the same list object.
                    List<Template> list = ((TemplateDataList) response).getTemplates();
                    if (templates == null) {
                        templates = new ArrayList<>();
                    }
                    templates.clear();
                    templates.addAll(list);
                    updateSelectedIndex();
                    // When the current item uses none of the loaded templates, the none row
                    // becomes the highlighted one.
                    if (selectedIndex == -1) {
                        selectedIndex = 0;
                    }
                    // The adapter is refreshed only if createView has already created it.
                    if (adapter != null) {
                        adapter.refreshCount(getItemCount());
                    }
                    activity.dismissLoadingDialog();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    activity.dismissLoadingDialog();
                }
            }, false, 101);
        } else {
            activity.showGenericError();
        }
    }

    /**
     * Holds the divider at position 1, with a wrapped width and a height from the dimen_60dp
     * resource; it has no click handling.
     */
    private class AddTemplateHolder extends RecyclerView.ViewHolder {

        public AddTemplateHolder(DividerViewBinding binding) {
            super(binding.getRoot());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) activity.getResources().getDimensionPixelSize(R.dimen.dimen_60dp));
            binding.getRoot().setLayoutParams(params);
        }
    }

    private class TemplateViewHolder extends RecyclerView.ViewHolder {

        ViewSvgMaskOptionItemBinding binding;

        public TemplateViewHolder(ViewSvgMaskOptionItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Rebuilds the row position from the template index in the tag; tapping the
                    // row that is already highlighted does nothing.
                    int index = (int) view.getTag();
                    if (selectedIndex == (index + 2)) {
                        return;
                    }
                    int item = selectedIndex;
                    selectedIndex = (index + 2);

                    // Both the old and the new rows are rebound, so only the new one shows the
                    // highlight.
                    adapter.notifyItemChanged(item);
                    adapter.notifyItemChanged(selectedIndex);

                    // Position 0 reports a null template; any other row reports the template at
                    // that index.
                    if (selectedIndex == 0) {
                        notifySelected(null);
                    } else {
                        notifySelected(templates.get(index));
                    }
                }
            });
        }
    }

}
