/*
 * Shows template categories as a horizontal title strip above a pager of per-category template
 * lists, along with a cutout preview that opens a cutout flow. onCreateView builds the view once,
 * reads the starting category and page from the arguments, and starts loadCategories. A successful
 * load stores the list and calls setupViewPager, which wires the page listener and the two
 * adapters. The page listener, strip clicks and selectCategory all keep position, selectedCategory
 * and the strip's highlight in step. A failed or empty load shows an error panel whose retry
 * button loads again.
 */
package ralnonix;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.RalnonixViewAllActivity;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.template.models.TemplateCategory;
import com.altarel.photo.filter.editor.template.models.TemplateCategoryList;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.Utils;

import app.action.CutoutLauncher;
import app.adapter.ConfigurablePagerAdapter;
import app.adapter.CountedAdapter;
import app.analytics.AnalyticsTracker;
import app.callback.ActionCallback2;
import app.callback.ViewHolderAdapter;
import app.databinding.TemplateBrowseFragmentBinding;
import app.design.TemplateFeeds;
import app.ui.GenericActionBar;

import java.util.HashMap;

public class RalnonixFragment extends ToolFragment implements View.OnClickListener {
    /**
     * Product id taken from the "param" argument, or -1 when none is pending; it is reset to -1
     * after it is matched so the jump happens only once.
     */
    private int initialCategoryParam = -1;

    private TemplateCategoryList categories;
    private ConfigurablePagerAdapter templatePagerAdapter;
    private CountedAdapter albumAdapter;
    private TemplateBrowseFragmentBinding binding;

    /**
     * Caches one child list fragment per page index, so the pager gets the same instance back each
     * time it asks for that page.
     */
    private HashMap<Integer, TemplateListFragment2> fragmentsByPosition = new HashMap<>();
    private TemplateCategory selectedCategory;
    private ImageView cutoutImage, addCutoutImage;
    private TextView cutoutText;
    private CardView changeCutoutCard;
    /**
     * Cutout path from the "ralnonix_cutout_uri" argument; together with the application's output
     * uri it decides which cutout state updateCutoutViews shows.
     */
    private String cutoutUri = "";
    /**
     * Index of the current page, first read from the "param2" argument and then updated by every
     * page change or category selection.
     */
    private int position = 0;

    /**
     * Runs after each successful category load, so categories is already non-empty here.
     */
    private void setupViewPager() {
        binding.albumList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        binding.photosListLager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps position, selectedCategory and the album list in step with the page index
                // it is given, then logs the category name.
                RalnonixFragment.this.position = position;
                selectedCategory = categories.getCategory(position);
                // Scrolls the title strip so the tab for the new page comes into view.
                binding.albumList.smoothScrollToPosition(position);
                // Rebinding every title makes the highlight follow selectedCategory, because
                // bindViewHolder compares ids.
                albumAdapter.notifyDataSetChanged();
                AnalyticsTracker.getInstance().logItemWithType("ActionTemplateSection", selectedCategory.getGaName(), activity.getString(R.string.ga_ralnonix));

            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        setupAdapters();
    }

    /**
     * Creates each adapter on the first call. On later calls only the strip's item count is reset,
     * and the starting selection is applied again.
     */
    private void setupAdapters() {

        if (albumAdapter == null) {
            albumAdapter = new CountedAdapter();
            albumAdapter.setData(categories.getCount(), new ViewHolderAdapter() {
                @Override
                public void bindViewHolder(int position, RecyclerView.ViewHolder viewHolder) {
                    TextView title = ((TextView) viewHolder.itemView.findViewById(R.id.album_title));
                    title.setText(categories.getCategory(position).getDisplayName());
                    // Marks a title as selected by comparing category ids, not positions.
                    viewHolder.itemView.setSelected(categories.getCategory(position).getId() == selectedCategory.getId());
                    // Stores the index on the view so the shared click listener knows which
                    // category was tapped.
                    viewHolder.itemView.setTag(position);
                    if (viewHolder.itemView.isSelected())
                        FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, title);
                    else
                        FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, title);
                }

                @Override
                public int getItemViewType(int position) {
                    return 0;
                }

                @Override
                public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                    // Inflated without a parent; the RecyclerView attaches the view itself.
                    RecyclerView.ViewHolder h = new RecyclerView.ViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.album_item_layout, null, false)) {
                    };
                    h.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position = (int) v.getTag();
                            selectCategory(position);
                        }
                    });
                    return h;
                }
            });
            binding.albumList.setAdapter(albumAdapter);
        }
        else
        {
            albumAdapter.resetCount(categories.getCount());
        }
        if (templatePagerAdapter == null) {
            templatePagerAdapter = new ConfigurablePagerAdapter(getChildFragmentManager());
            templatePagerAdapter.setConfig(categories.getCount(), new ConfigurablePagerAdapter.PageProvider() {
                @Override
                public CharSequence getTitle(int position) {
                    return categories.getCategory(position).getDisplayName();
                }

                @Override
                public Fragment getItem(int position) {
                    if (!fragmentsByPosition.containsKey(position)) {
                        TemplateListFragment2 fragment = new TemplateListFragment2();
                        getArguments().putInt("param4", 103);
                        getArguments().putInt("param2", RalnonixFragment.this.position);
                        getArguments().putString("ralnonix_cutout_uri", PhotoApplication.getInstance2().getOutputUri() != null ? PhotoApplication.getInstance2().getOutputUri().getPath() : "");
                        fragment.setArguments(getArguments());
                        fragment.setCategory(categories.getCategory(position));
                        fragmentsByPosition.put(position, fragment);
                    }
                    else{
                        // For a cached child, only "param2" is refreshed, so it sees the page
                        // index current at the time of the request.
                        fragmentsByPosition.get(position).getArguments().putInt("param2",RalnonixFragment.this.position);
                    }
                    return fragmentsByPosition.get(position);
                }
            });
            binding.photosListLager.setAdapter(templatePagerAdapter);
        }
        // select the category requested through the "param" argument, once
        if (categories != null) {
            // Looks for a category whose product id matches the requested one and, on the first
            // match, jumps to it.
            for (int i = 0; i < categories.getCount(); i++) {
                if (categories.getCategory(i).getProductId() == initialCategoryParam) {
                    selectCategory(i);
                    initialCategoryParam = -1;
                    break;
                }
            }
        }
        // Applies the stored page index only when it is a valid index. For example, with 5
        // categories an index of 4 is selected and 5 is skipped. After a param match, position
        // already equals the matched index, so this selects the same page again.
        if (position != -1 && position <= categories.getCount()-1) {
            selectCategory(position);
        }
    }

    /**
     * Other code reads position, so it is updated here as well as the pager page and the strip
     * highlight.
     */
    private void selectCategory(int i) {
        selectedCategory = categories.getCategory(i);
        // Changing the page can also fire onPageSelected, which sets the same state again.
        binding.photosListLager.setCurrentItem(i);
        albumAdapter.notifyDataSetChanged();
        position = i;
    }

    private void loadCategories() {
        // Hides any earlier error panel before a retry starts.
        showLoadingOrError(false);
        binding.progressBar.setVisibility(View.VISIBLE);
        TemplateFeeds.loadCategoryProductList(new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // When isReady() is false the response is dropped and the progress bar stays
                // visible. The error listener below does the same.
                if (RalnonixFragment.this.isReady()) {
                    binding.progressBar.setVisibility(View.GONE);
                    TemplateCategoryList cl = (TemplateCategoryList) response;
                    // A null or empty list counts as an error, so the pager is never set up with
                    // zero categories.
                    if (cl != null && cl.getCount() > 0) {
                        categories = cl;
                        // Starts with the first category selected; setupAdapters may then move the
                        // selection to the requested one.
                        selectedCategory = categories.getCategory(0);
                        setupViewPager();
                    } else
                        showLoadingOrError(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (RalnonixFragment.this.isReady()) {
                    binding.progressBar.setVisibility(View.GONE);
                    showLoadingOrError(true);
                }
            }
        });
    }

    /**
     * Picks between a general error and a no-connection message from the network state at the time
     * of the call. With false it only hides the panel.
     */
    protected void showLoadingOrError(boolean isError) {
        if (isError) {
            if (Utils.isNetworkConnected()) {
                binding.tvErrorHeader.setText(activity.getResources().getString(R.string.string_error));
                binding.tvErrorMessage.setText(activity.getResources().getString(R.string.something_went_wrong_please_try_again));
                binding.imgErrorIcon.setImageResource(R.drawable.ic_error);
            } else {
                binding.tvErrorHeader.setText(activity.getResources().getString(R.string.string_internet_issue));
                binding.tvErrorMessage.setText(activity.getResources().getString(R.string.no_connection_found));
                binding.imgErrorIcon.setImageResource(R.drawable.ic_no_internet);
            }
            // The retry button comes back to onClick, which calls loadCategories.
            binding.btnAction.setOnClickListener(this);
        }
        binding.noContentContainer.setVisibility(isError ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        // This listener is shared by the action bar, the error panel's retry button and the cutout
        // area.
        switch (view.getId()) {
            case R.id.btnBack:
                activity.onBackPressed();
                break;
            case R.id.btnAction:
                loadCategories();
                break;
            case R.id.changeCutoutLayout:
                // Once the cutout flow reports completion, the view-all screen is opened and the
                // preview is refreshed.
                CutoutLauncher.getInstance().launch(activity, new ActionCallback2() {
                    @Override
                    public void onComplete() {
                        openViewAllActivity();
                        updateCutoutViews();
                    }
                });

                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is built only once and kept for later calls. Arguments are read and
        // categories loaded only on that first call.
        if (rootView == null) {
            binding = TemplateBrowseFragmentBinding.inflate(inflater);
            rootView = binding.getRoot();
            if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("param"))) {
                // The string is parsed as an int and later compared with category product ids.
                this.initialCategoryParam = Integer.parseInt(getArguments().getString("param"));
            }
            if (getArguments() != null) {
                this.position = getArguments().getInt("param2");

            }

            Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
            toolbar.setContentInsetsAbsolute(0, 0);
            toolbar.setVisibility(View.VISIBLE);
            GenericActionBar actionBar = new GenericActionBar(activity, activity.getResources().getString(R.string.string_template), this);
            actionBar.setBtnAlbumVisibility(false);
            View v = actionBar.findViewById(R.id.genricActionBar);
            v.setBackgroundResource(R.color.black);
            toolbar.addView(actionBar);
            cutoutUri = getArguments().getString("ralnonix_cutout_uri", "");
            addCutoutImage = (ImageView) rootView.findViewById(R.id.imgAdd);
            cutoutText = (TextView) rootView.findViewById(R.id.textCutout);
            changeCutoutCard = (CardView) rootView.findViewById(R.id.changeCutoutCard);
            cutoutImage = (ImageView) rootView.findViewById(R.id.imgView);
            loadCategories();

        } else if (((ViewGroup) rootView.getParent()) != null) ((ViewGroup) rootView.getParent()).removeView(rootView);

        // Runs on every call, first or not, so the preview shows the application's current bitmap.
        cutoutImage.setImageBitmap(PhotoApplication.getInstance2().getCurrentBitmap2());

        rootView.findViewById(R.id.changeCutoutLayout).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.changeCutoutLayout).setOnClickListener(this);
        updateCutoutViews();
        activity.setCurrentFragment(this);
        return rootView;
    }

    /**
     * Passes the current page index as "param2" and the output uri's path as "cutoutUri".
     * SINGLE_TOP reuses an instance of that activity that is already on top instead of stacking a
     * new one.
     */
    private void openViewAllActivity() {
        String outputUri = PhotoApplication.getInstance2().getOutputUri().getPath();
        Intent intent = new Intent(activity, RalnonixViewAllActivity.class);
        intent.putExtra("param2",position);
        intent.putExtra("cutoutUri", android.text.TextUtils.isEmpty(outputUri) ? "" : outputUri);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the cutout area on return, because the cutout flow may have changed the
        // application's bitmaps.
        updateCutoutViews();
    }

    /**
     * Shows the "add" state when there is no working bitmap, or when there is neither a stored
     * cutout path nor an output uri. Otherwise it shows the current bitmap in the card with the
     * "new cutout" text.
     */
    public void updateCutoutViews() {

        if ((android.text.TextUtils.isEmpty(cutoutUri) && PhotoApplication.getInstance2().getOutputUri() == null) || PhotoApplication.getInstance2().getWorkingBitmap() == null) {
            addCutoutImage.setVisibility(View.VISIBLE);
            changeCutoutCard.setVisibility(View.GONE);
            cutoutText.setText(activity.getResources().getString(R.string.text_your_cutout));
        } else {
            cutoutImage.setImageBitmap(PhotoApplication.getInstance2().getCurrentBitmap2());
            addCutoutImage.setVisibility(View.GONE);
            changeCutoutCard.setVisibility(View.VISIBLE);
            cutoutText.setText(activity.getResources().getString(R.string.text_new_cutout));
        }
    }

    /**
     * Fixed name reported for this screen.
     */
    @Override
    public String getScreenName2() {
        return "RalnonixViewAllScreen";
    }
}
