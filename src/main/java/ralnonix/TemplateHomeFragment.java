/*
 * Browses templates by category. It fetches the category listing, then fills a horizontal tab
 * strip (albumList) and a ViewPager (photosListLager) with one TemplateListFragment per category.
 * The selected category is kept in step from both sides: a tab tap calls selectCategory, which
 * moves the pager, and a page change updates selectedCategory and rebinds the tabs so the
 * highlight follows. An optional "param" argument names the product id of a category to open
 * first. On a failed or empty listing, an error panel offers a retry button that reruns the whole
 * load.
 */
package ralnonix;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.template.models.TemplateCategory;
import com.altarel.photo.filter.editor.template.models.TemplateCategoryList;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.Utils;

import java.util.HashMap;

import app.adapter.ConfigurablePagerAdapter;
import app.adapter.CountedAdapter;
import app.analytics.AnalyticsTracker;
import app.callback.ViewHolderAdapter;
import app.databinding.TemplateBrowseFragmentBinding;
import app.design.TemplateFeeds;

public class TemplateHomeFragment extends ToolFragment implements View.OnClickListener {
    private TemplateBrowseFragmentBinding binding;
    private ConfigurablePagerAdapter pagerAdapter;
    /**
     * Assigned only from a non-empty listing, so the tab and page callbacks, which are set up
     * afterwards, can rely on at least one category.
     */
    private TemplateCategoryList categoryList;
    /**
     * Drives the tab highlight; each tab compares its category id against this one when bound.
     */
    private TemplateCategory selectedCategory;
    private CountedAdapter adapter;
    /**
     * Product id of the category to open first, taken from the "param" argument; -1 means none is
     * pending.
     */
    private int initialCategoryId=-1;
    /**
     * Keeps one list fragment per page index, so the pager gets the same instance back and
     * cancelRefresh can reach the current page.
     */
    private HashMap<Integer, TemplateListFragment> fragmentCache=new HashMap<>();
    /**
     * Hides any earlier error and shows the spinner before the request, so a retry from the error
     * panel starts from a clean screen.
     */
    private void loadCategories() {
        showErrorState(false);
        binding.progressBar.setVisibility(View.VISIBLE);
        TemplateFeeds.loadCategoryListing(new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                if(isReady()){
                    binding.progressBar.setVisibility(View.GONE);
                    final TemplateCategoryList data = (TemplateCategoryList) response;
                    if (data != null &&
                            data.getCount() > 0) {
                        categoryList = data;
                        // Starts on the first category; setupTabs may then move to the requested
                        // one.
                        selectedCategory = categoryList.getCategory(0);
                        setupViewPager();
                    } else {
                        showErrorState(true);
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(isReady()){
                    binding.progressBar.setVisibility(View.GONE);
                    showErrorState(true);
                }
            }
        });
    }

    private void setupViewPager() {
        binding.albumList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        binding.photosListLager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps selectedCategory matched to the visible page, whether the user swiped or
                // selectCategory moved the pager.
                selectedCategory = categoryList.getCategory(position);
                binding.albumList.smoothScrollToPosition(position);
                // Rebinding every tab recomputes which one is selected and whether it gets the
                // semibold or the regular font.
                adapter.notifyDataSetChanged();
                AnalyticsTracker.getInstance().logItemWithType("ActionTemplateSection", selectedCategory.getDisplayName(), activity.getString(R.string.ga_template));
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
            }
        });
        setupTabs();
    }

    private void setupTabs() {
        // The tab adapter is built once; later listings only change its item count.
        if (adapter == null) {
            adapter = new CountedAdapter();
            adapter.setData(categoryList.getCount(), new ViewHolderAdapter() {
                @Override
                public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                    RecyclerView.ViewHolder viewHolder=new RecyclerView.ViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.album_item_layout, null, false)) {
                    };
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The tag holds the position written in bindViewHolder, so a recycled
                            // view reports its current position.
                            int position=(int)view.getTag();
                            selectCategory(position);
                        }
                    });
                    return viewHolder;
                }

                @Override
                public void bindViewHolder(final int position, RecyclerView.ViewHolder holder) {
                    TextView textView=holder.itemView.findViewById(R.id.album_title);
                    textView.setText(categoryList.getCategory(position).getDisplayName());
                    holder.itemView.setSelected(categoryList.getCategory(position).getId()==selectedCategory.getId());
                    holder.itemView.setTag(position);
                    if(holder.itemView.isSelected()){
                        FontUtils.applyFontToViews(activity,FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD,textView);
                    }else{
                        FontUtils.applyFontToViews(activity,FontUtils.Fonts.CUSTOM_FONT_REGULAR,textView);
                    }
                }

                @Override
                public int getItemViewType(int position) {
                    return 0;
                }
            });
            binding.albumList.setAdapter(adapter);
        } else {
            adapter.resetCount(categoryList.getCount());
        }
        // The pager adapter and its page provider are created once per fragment instance.
        if (pagerAdapter == null) {
            pagerAdapter = new ConfigurablePagerAdapter(getChildFragmentManager());
            pagerAdapter.setConfig(categoryList.getCount(), new ConfigurablePagerAdapter.PageProvider() {
                @Override
                public CharSequence getTitle(int index) {
                    return categoryList.getCategory(index).getDisplayName();
                }

                @Override
                public Fragment getItem(int index) {
                    // A page fragment is created on first request and then reused from the cache,
                    // so each one receives its category and index only once.
                    if(!fragmentCache.containsKey(index)){
                        final TemplateListFragment fragment = new TemplateListFragment<>();
                        // Each list fragment receives this fragment's arguments, so "param4"
                        // reaches it as the placement id.
                        fragment.setArguments(getArguments());
                        fragment.setCategory(categoryList.getCategory(index));
                        fragment.setCategoryIndex(index);
                        fragmentCache.put(index,fragment);
                    }
                    return fragmentCache.get(index);
                }
            });
            binding.photosListLager.setAdapter(pagerAdapter);
        }
        // Jump to the category requested through the arguments, once
        if(this.categoryList!=null){
            // Example: a "param" of 12 and a category at index 3 with product id 12 selects index
            // 3. The id then resets to -1, so later passes through setupTabs do not jump again;
            // with no match, the first category stays selected.
            for (int index=0;index<categoryList.getCount();index++){
                if(categoryList.getCategory(index).getProductId()==initialCategoryId){
                    selectCategory(index);
                    initialCategoryId=-1;
                    break;
                }
            }
        }
    }

    /**
     * Used by tab taps and by the initial jump. When the page actually changes, moving the pager
     * also fires onPageSelected, which sets selectedCategory to the same value.
     */
    private void selectCategory(int position){
        selectedCategory = categoryList.getCategory(position);
        binding.photosListLager.setCurrentItem(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void cancelRefresh() {
        super.cancelRefresh();
        if (!isDetached()&& binding != null) {
            // Only the page on screen is asked to cancel; the cache holds no fragment for it if
            // the pager never requested that page.
            int index=binding.photosListLager.getCurrentItem();
            if(index>=0 ){
                final TemplateListFragment fragment= fragmentCache.get(index);
                if(fragment != null){
                    fragment.cancelRefresh();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // btnAction is the retry button wired in showErrorState.
        if (view.getId() == R.id.btnAction) {
            loadCategories();
        }
    }

    @Override
    public String getScreenName2() {
        return "HomeTemplateScreen";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView outlives the view hierarchy, so the binding, argument parsing and category load
        // run only on first creation. A reused root is detached from its old parent before being
        // returned, since a view that still has a parent cannot be added again.
        if (rootView == null) {
            binding = TemplateBrowseFragmentBinding.inflate(inflater);
            rootView = binding.getRoot();
            // A non-numeric "param" makes parseInt throw NumberFormatException.
            if(getArguments()!=null && !TextUtils.isEmpty(getArguments().getString("param")))
            {
                initialCategoryId=Integer.parseInt(getArguments().getString("param"));
            }
            loadCategories();
        } else if (((ViewGroup) rootView.getParent()) != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    protected void showErrorState(boolean visible) {
        if (visible) {
            // The message depends on connectivity at the moment the error is shown: no connection
            // gets the internet-issue text and icon, otherwise a generic error is shown.
            if (Utils.isNetworkConnected()) {
                binding.tvErrorHeader.setText(activity.getResources().getString(R.string.string_error));
                binding.tvErrorMessage.setText(activity.getResources().getString(R.string.something_went_wrong_please_try_again));
                binding.imgErrorIcon.setImageResource(R.drawable.ic_error);
            } else {
                binding.tvErrorHeader.setText(activity.getResources().getString(R.string.string_internet_issue));
                binding.tvErrorMessage.setText(activity.getResources().getString(R.string.no_connection_found));
                binding.imgErrorIcon.setImageResource(R.drawable.ic_no_internet);
            }
            // The retry listener is attached only when the panel is shown; hiding the panel just
            // changes its visibility.
            binding.btnAction.setOnClickListener(this);
        }
        binding.noContentContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
