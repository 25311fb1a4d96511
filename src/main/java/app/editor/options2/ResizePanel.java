/*
 * Shows a two-row horizontal picker of resize presets: the top row lists the categories, which are
 * loaded once in the constructor, and the bottom row lists the sizes in the selected category.
 * show() copies the template and picks the category at the template's category index. It then
 * picks the first size whose aspect ratio and custom flag match the template, builds or refreshes
 * both lists, and animates the inflated layout into the container. Tapping a size stores it in
 * selectedItem and starts an asynchronous TemplateEditor resize behind a loading dialog; a custom
 * size first opens a dialog asking for width and height. Both adapters' click handlers read and
 * write the shared selectedCategory and selectedItem fields.
 */
package app.editor.options2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import animation.ViewAnimations;
import app.adapter.CountedAdapter;
import app.callback.BooleanCallback;
import app.callback.ViewHolderAdapter;
import app.databinding.FillTitleItemLayoutBinding;
import app.databinding.ResizeItemBinding;
import app.databinding.ResizeOptionsBinding;
import app.manager.TemplateEditor;
import app.resize.ResizeDialogFragment;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.template.models.ResizeCategory;
import com.altarel.photo.filter.editor.template.models.Template;
import com.altarel.photo.filter.editor.template.view.TemplateActivity;

import java.io.Serializable;
import java.util.ArrayList;

public class ResizePanel {

    /**
     * Both adapters stay null until the first refreshPanels call builds them, and that null check
     * is how refreshPanels tells a first build from a refresh.
     */
    private CountedAdapter itemAdapter, categoryAdapter;
    /**
     * The same category objects live for the whole panel, so edits made to them persist across
     * show calls: the first entry of category 0 gets the latest size, and custom items keep their
     * entered width and height.
     */
    private ArrayList<ResizeCategory> categories;
    private PhotoEditorBaseActivity activity;
    /**
     * Set by show from the template's category index and by taps in the category row; the size row
     * always binds from this category's metadata.
     */
    private ResizeCategory selectedCategory;
    /**
     * Compared by socialId for highlighting and scrolling; null when no preset in the category
     * matched the template.
     */
    private ResizeCategory.ResizeItem selectedItem;
    /**
     * The copy taken in show, which is what resizeTemplateAsync receives.
     */
    private Template template;
    private ViewGroup container;
    private ResizeOptionsBinding binding;

    /**
     * The layout is inflated here once and not attached; show adds it to the container and hide
     * removes it.
     */
    public ResizePanel(PhotoEditorBaseActivity activity, ViewGroup container) {
        this.activity = activity;
        categories = OptionFactory.loadResizeCategories();
        this.container = container;
        binding = ResizeOptionsBinding.inflate(LayoutInflater.from(activity));
    }

    /**
     * Scrolls the size row to the index of the item whose socialId equals selectedItem's, or to 0
     * when nothing is selected or nothing matches; for example, a match at index 3 scrolls to 3.
     * Nothing happens while selectedCategory is null.
     */
    private void scrollToSelectedItem() {
        if (selectedCategory != null) {
            ArrayList<ResizeCategory.ResizeItem> items = selectedCategory.getMetaData();
            int latestSelectedIndex = 0;
            if (selectedItem != null) {
                for (int i = 0; i < items.size(); ++i) {
                    if (items.get(i).getSocialId() == selectedItem.getSocialId()) {
                        latestSelectedIndex = i;
                        break;
                    }
                }
            }
            binding.resizeSubCategories.smoothScrollToPosition(latestSelectedIndex);
        }
    }

    /**
     * Later calls keep the existing adapters and only update them. resetCount reads
     * selectedCategory's metadata, so this relies on show having set selectedCategory first.
     */
    private void refreshPanels(TextView selectedLabel) {
        if (categoryAdapter == null) {
            setupCategoryList();
        } else {
            categoryAdapter.notifyDataSetChanged();
        }
        if (itemAdapter == null) {
            setupItemList(selectedLabel);
        } else {
            itemAdapter.resetCount(selectedCategory.getMetaData().size());
        }
        scrollToSelectedItem();
    }

    /**
     * Also wires the singleDrawer view to cancel editing, which casts the activity to
     * TemplateActivity; the panel therefore only works inside that activity.
     */
    private void setupCategoryList() {
        binding.singleDrawer.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((TemplateActivity) activity).cancelEditing();
                    }
                }
        );
        binding.resizeCategories.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        categoryAdapter = new CountedAdapter();
        // The count is taken from categories.size() once here; later refreshes only rebind and do
        // not change the count.
        categoryAdapter.setData(categories.size(), new ViewHolderAdapter<ItemHolder>() {
            @Override
            public ItemHolder createViewHolder(ViewGroup parent, int viewType) {
                FillTitleItemLayoutBinding titleItemLayoutBinding = FillTitleItemLayoutBinding.inflate(
                        LayoutInflater.from(activity), parent, false);
                return new ItemHolder<>(titleItemLayoutBinding, titleItemLayoutBinding.getRoot());
            }

            @Override
            public void bindViewHolder(final int position, ItemHolder itemHolder) {
                FillTitleItemLayoutBinding titleItemLayoutBinding =
                        (FillTitleItemLayoutBinding) itemHolder.content;
                titleItemLayoutBinding.albumTitle.setText(categories.get(position).getHeader());
                itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A category tap switches the category, resizes the size row to the new
                        // item count, centres the tapped category and rebinds the row so the
                        // highlight moves. itemAdapter is already built by the time a tap can
                        // happen, because refreshPanels creates both lists together.
                        selectedCategory = categories.get(position);
                        itemAdapter.refreshCount(selectedCategory.getMetaData().size());
                        binding.resizeCategories.smoothScrollToPosition(position);
                        categoryAdapter.notifyDataSetChanged();

                        // Same lookup as scrollToSelectedItem: the size row scrolls to the
                        // selected item's index in the new category, or to 0 if that item is not
                        // in it.
                        ArrayList<ResizeCategory.ResizeItem> items = selectedCategory.getMetaData();
                        int latestSelectedIndex = 0;
                        if (selectedItem != null) {
                            for (int i = 0; i < items.size(); ++i) {
                                if (items.get(i).getSocialId() == selectedItem.getSocialId()) {
                                    latestSelectedIndex = i;
                                    break;
                                }
                            }
                        }
                        binding.resizeSubCategories.smoothScrollToPosition(latestSelectedIndex);
                    }
                });
                // The highlight compares headers ignoring case, so categories whose headers differ
                // only in letter case would all highlight together.
                itemHolder.itemView.setSelected(selectedCategory == null ? false :
                        selectedCategory.getHeader().equalsIgnoreCase(categories.get(position).getHeader()));
            }

            // Every category cell uses the same layout, so there is one view type.
            @Override
            public int getItemViewType(int i) {
                return 0;
            }
        });

        binding.resizeCategories.setAdapter(categoryAdapter);
    }


    /**
     * Tries every i from 1 up to the larger argument and keeps the last common divisor. For
     * example, 1080 and 1920 give 120, which reduces to 9:16. When both arguments are 0 the loop
     * does not run and the result is 1.
     */
    private int gcd(int n1, int n2) {
        int gcd = 1;
        for (int i = 1; i <= n1 || i <= n2; i++) {
            if (n1 % i == 0 && n2 % i == 0) {
                gcd = i;
            }
        }
        return gcd;
    }

    /**
     * Maps an item's icon key to its drawable selector, and any unrecognised key gets the square
     * selector. A switch on a null String throws, which is why the caller checks for null before
     * calling.
     */
    private int getSelectorRes(String iconKey) {
        switch (iconKey) {
            case "portrait_selector":
                return R.drawable.portrait_selector;
            case "landscape_selector":
                return R.drawable.landscape_selector;
            case "instagram_selector":
                return R.drawable.instagram_selector;
            case "phone_selector":
                return R.drawable.phone_selector;
            case "facebook_selector":
                return R.drawable.facebook_selector;
            case "twitter_selector":
                return R.drawable.twitter_selector;
            case "youtube_selector":
                return R.drawable.youtube_selector;
            case "pinterest_selector":
                return R.drawable.pinterest_selector;
            case "whatsapp_selector":
                return R.drawable.whatsapp_selector;
            case "a5_selector":
                return R.drawable.a5_selector;
            case "a4_selector":
                return R.drawable.a4_selector;
            case "letter_selector":
                return R.drawable.letter_selector;
            case "a3_selector":
                return R.drawable.a3_selector;
            case "wide_screen_selector":
                return R.drawable.wide_screen_selector;
            case "card_selector":
                return R.drawable.card_selector;
            case "poster_selector":
                return R.drawable.poster_selector;
            case "slider_selector":
                return R.drawable.slider_selector;
            default:
                return R.drawable.square_selector;
        }
    }

    private void setupItemList(TextView selectedLabel) {
        // getDimension returns pixels for the current screen density, and this one value sets the
        // longer side of every size preview.
        final int itemSize = (int) activity.getResources().getDimension(R.dimen.dimen_72dp);
        binding.resizeSubCategories.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        itemAdapter = new CountedAdapter();
        // The count is 0 when there is no category yet; refreshPanels and the category taps set
        // the real count later.
        itemAdapter.setData(selectedCategory != null ? selectedCategory.getMetaData().size() : 0, new ViewHolderAdapter<ItemHolder>() {
            @Override
            public ItemHolder createViewHolder(ViewGroup parent, int viewType) {
                ResizeItemBinding resizeItemBinding = ResizeItemBinding.inflate(LayoutInflater.from(activity),
                        parent, false);
                return new ItemHolder<>(resizeItemBinding, resizeItemBinding.getRoot());
            }

            @Override
            public void bindViewHolder(final int position, ItemHolder itemHolder) {

                // position indexes the current category's metadata, so the adapter count must stay
                // in step through resetCount and refreshCount whenever selectedCategory changes.
                final ResizeCategory.ResizeItem item = selectedCategory.getMetaData().get(position);
                final ResizeItemBinding resizeItemBinding = (ResizeItemBinding) itemHolder.content;
                final RelativeLayout.LayoutParams imageParams = (
                        RelativeLayout.LayoutParams) resizeItemBinding.containerLayout.getLayoutParams();
                // In landscape the preview width is fixed at itemSize and the height is scaled by
                // height/width, inside a square parent. For example, with itemSize 200 a 1920x1080
                // item gives 200*1080/1920 = 112.
                if (item.getWidth() > item.getHeight()) {
                    imageParams.width = itemSize;
                    imageParams.height = (int) (imageParams.width * ((float) item.getHeight() / item.getWidth()));
                    ((RelativeLayout) resizeItemBinding.containerLayout.getParent()).getLayoutParams().width = itemSize;
                    ((RelativeLayout) resizeItemBinding.containerLayout.getParent()).getLayoutParams().height = itemSize;
                } else {
                    // Portrait and square items fix the height instead, and the parent's width
                    // follows the scaled width; for example, 1080x1920 with itemSize 200 gives a
                    // width of 112.
                    imageParams.height = itemSize;
                    imageParams.width = (int) (imageParams.height * ((float) item.getWidth() / item.getHeight()));
                    ((RelativeLayout) resizeItemBinding.containerLayout.getParent()).getLayoutParams().height = itemSize;
                    ((RelativeLayout) resizeItemBinding.containerLayout.getParent()).getLayoutParams().width = (int) (
                            itemSize * ((float) item.getWidth() / item.getHeight()));
                }

                // Custom items ignore the scaling above and always show a square with their ratio
                // text and the custom caption instead of an icon.
                if (item.isCustom()) {
                    imageParams.width = imageParams.height = itemSize;
                    ((RelativeLayout) resizeItemBinding.containerLayout.getParent()).getLayoutParams().width = itemSize;
                    ((RelativeLayout) resizeItemBinding.containerLayout.getParent()).getLayoutParams().height = itemSize;

                    resizeItemBinding.ratioTitle.setText(
                            item.getTitle()
                    );
                    resizeItemBinding.ratioTitle.setVisibility(View.VISIBLE);
                    resizeItemBinding.iconResize.setVisibility(View.GONE);

                    resizeItemBinding.title.setVisibility(View.VISIBLE);
                    resizeItemBinding.title.setText(activity.getString(R.string.custom));
                } else {
                    resizeItemBinding.ratioTitle.setText(
                            item.getTitle()
                    );
                    // Presets hide both texts, and the icon is shown only when the item has an
                    // icon key.
                    resizeItemBinding.ratioTitle.setVisibility(View.GONE);
                    resizeItemBinding.title.setVisibility(View.GONE);
                    if (item.getIcon() != null) {
                        int bgRes = getSelectorRes(item.getIcon());
                        resizeItemBinding.iconResize.setBackgroundResource(bgRes);
                        resizeItemBinding.iconResize.setVisibility(View.VISIBLE);
                    }
                }
                // The highlight matches by socialId, so a different object with the same socialId
                // also shows as selected.
                itemHolder.itemView.setSelected(selectedItem != null && (selectedItem.getSocialId() == item.getSocialId()));
                itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The item is looked up again at tap time from whatever category is
                        // current, not from the bound item.
                        if (selectedCategory.getMetaData().get(position).isCustom()) {

                            selectedLabel.setVisibility(View.GONE);
                            ResizeDialogFragment resizeDialogFragment = new ResizeDialogFragment();
                            Bundle bundle = new Bundle();
                            // The dialog receives the item under "param1" as a Serializable, so
                            // the cast needs ResizeItem to implement Serializable.
                            bundle.putSerializable("param1", (Serializable) selectedCategory.getMetaData().get(position));

                            resizeDialogFragment.setArguments(bundle);
                            resizeDialogFragment.setListener(new ResizeDialogFragment.ResizeListener() {
                                @Override
                                public void onSizeChanged(int width, int height) {
                                    // The entered size is written back onto the shared item, so
                                    // the item then shows that size and reopening the dialog
                                    // passes it in again.
                                    selectedCategory.getMetaData().get(position).setWidth(width);
                                    selectedCategory.getMetaData().get(position).setHeight(height);
                                    int proratio = gcd(width, height);

                                    // The custom item then becomes the selection, the row rebinds
                                    // to move the highlight, and a loading dialog covers the
                                    // asynchronous resize.
                                    selectedItem = selectedCategory.getMetaData().get(position);
                                    itemAdapter.notifyDataSetChanged();
                                    activity.showDefaultLoadingDialog(true);
                                    // The resize gets the category's position in the list, found
                                    // with indexOf, along with the panel's template copy and the
                                    // chosen item.
                                    TemplateEditor.getInstance().resizeTemplateAsync(categories.indexOf(selectedCategory), template, selectedItem, new BooleanCallback() {
                                        @Override
                                        public void onResult(boolean isSuccess) {
                                            // The loading dialog is dismissed whether or not the
                                            // resize succeeded.
                                            activity.dismissLoadingDialog();
                                        }
                                    });
                                }
                            });
                            resizeDialogFragment.show(activity.getSupportFragmentManager(), "TemplateCustomResizeDialogFragment");
                        } else {
                            // This is an identity check, so tapping the item that is already
                            // selected starts no new resize.
                            if (selectedItem != selectedCategory.getMetaData().get(position)) {
                                selectedItem = selectedCategory.getMetaData().get(position);
                                selectedLabel.setVisibility(View.VISIBLE);
                                selectedLabel.setText(item.getTitle());
                                int proratio = gcd(selectedItem.getWidth(), selectedItem.getHeight());

                                // Only the width and height are copied into the first entry of the
                                // first category here; its title is left as it is.
                                categories.get(0).getMetaData().get(0).setHeight(selectedItem.getHeight());
                                categories.get(0).getMetaData().get(0).setWidth(selectedItem.getWidth());

                                itemAdapter.notifyDataSetChanged();
                                activity.showDefaultLoadingDialog(true);
                                TemplateEditor.getInstance().resizeTemplateAsync(categories.indexOf(selectedCategory), template, selectedItem, new BooleanCallback() {
                                    @Override
                                    public void onResult(boolean isSuccess) {
                                        activity.dismissLoadingDialog();
                                    }
                                });
                            }
                        }
                    }
                });
            }

            @Override
            public int getItemViewType(int i) {
                return 0;
            }
        });
        binding.resizeSubCategories.setAdapter(itemAdapter);
    }

    /**
     * The views are removed before the slide-out animation starts on the container.
     */
    public void hide() {
        container.removeAllViews();
        ViewAnimations.slideOutWithDuration(container, 192, false, 300);
    }

    /**
     * The template's category index must be a valid position in categories. The aspect is read
     * from the passed template before it is copied.
     */
    public void show(Template template, TextView selectedLabel) {
        float aspect = template.getAspect();
        this.template = template.copy();
        selectedCategory = categories.get(template.getCategoryIndex());
        // Reset before matching so a selection from an earlier show does not carry over.
        selectedItem = null;
        for (ResizeCategory.ResizeItem resizeItem : selectedCategory.getMetaData()) {
            // Aspect ratios must be exactly equal as floats and the custom flags must agree; the
            // first match wins.
            if (resizeItem.getAspectRatio() == aspect && resizeItem.isCustom() == template.isCustom()) {
                selectedItem = resizeItem;
                break;
            }
        }
        if (selectedItem != null) {
            // Mirror the selected size into the first entry of the first category
            int proratio = gcd(selectedItem.getWidth(), selectedItem.getHeight());
            categories.get(0).getMetaData().get(0).setHeight(selectedItem.getHeight());
            categories.get(0).getMetaData().get(0).setWidth(selectedItem.getWidth());
            // The title is the reduced ratio; for example, 1080x1920 with a gcd of 120 becomes
            // "9:16".
            categories.get(0).getMetaData().get(0).setTitle(selectedItem.getWidth() / proratio + ":" + selectedItem.getHeight() / proratio);
        }

        refreshPanels(selectedLabel);

        // The root can still be attached from an earlier show, and Android's addView throws if a
        // child already has a parent, so its old parent is emptied first.
        if (binding.getRoot().getParent() != null) {
            ((ViewGroup) binding.getRoot().getParent()).removeAllViews();
        }
        container.addView(binding.getRoot());
        ViewAnimations.slideInWithDuration(container, 192, false, 300);
    }

    /**
     * Keeps the inflated binding in content so bindViewHolder can cast it back to its binding
     * type.
     */
    private class ItemHolder<T> extends RecyclerView.ViewHolder {

        T content;

        public ItemHolder(T content, View itemView) {
            super(itemView);
            this.content = content;
        }
    }
}
