/*
 * Builds the font store screen: a header with a back button, a horizontal strip of category tabs
 * and a ViewPager holding one FontListFragment per category. createView inflates the views and
 * starts loading the feed. A non-empty response gets the Downloaded album, plus the My Fonts album
 * when a purchase exists, added at the front before the strip and the pager are wired. Tab clicks
 * and page swipes both update selectedFontsList, so the highlighted tab follows the page. The
 * context must be a PhotoEditorBaseActivity, and the pager setup also casts it to
 * TemplateStoreActivity.
 */
package ralnonix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.adapter.ConfigurablePagerAdapter;
import app.adapter.CountedAdapter;
import app.callback.ViewHolderAdapter;
import app.databinding.FontStoreBinding;
import app.design.TemplateFeeds;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.activities.TemplateStoreActivity;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.template.models.FontStoreData;
import com.altarel.photo.filter.editor.template.models.FontsList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FontStoreSheet implements View.OnClickListener{
    private List<FontsList> fontsLists;
    private CountedAdapter tabAdapter;
    private String selectedFontName;
    private FontStoreBinding binding;
    private FontsList selectedFontsList;
    private View rootView;
    private PhotoEditorBaseActivity activity;
    private ConfigurablePagerAdapter pagerAdapter;
    /**
     * Holds one fragment per page index, created on first request. The pager adapter gets the same
     * instance back each time it asks for a page.
     */
    private HashMap<Integer, FontListFragment> fragmentCache = new HashMap<>();

    /**
     * The loading dialog is dismissed after both a success and an error. A null or empty feed
     * leaves the tabs and pager unset.
     */
    private void loadFontStore(){
        activity.showDefaultLoadingDialog(true);
        TemplateFeeds.loadFonts(new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                FontStoreData fontStoreData = (FontStoreData) response;
                if(fontStoreData != null && fontStoreData.body.getFontsList().size() > 0){
                    int configsCount = 0;
                    fontsLists = fontStoreData.body.getFontsList();
                    configsCount = fontsLists.size();
                    addSpecialAlbums(fontsLists, fontStoreData);
                    // With a feed of 5 lists, configsCount is 5. After Downloaded and My Fonts are
                    // added the size is 7, and index 7 − 5 = 2 is the first feed category; without
                    // a purchase it is 6 − 5 = 1.
                    selectedFontsList = fontsLists.get(fontsLists.size() - configsCount);
                    setupViewPager();
                }
                activity.dismissLoadingDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                activity.dismissLoadingDialog();
            }
        });
    }

    /**
     * Page changes update the selection and scroll the tab strip. The binding root is placed
     * inside the drawer container of rootView only if that container exists, and the adapters are
     * set up after that.
     */
    private void setupViewPager(){
        binding.fontList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        binding.fontListPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {
                selectedFontsList = fontsLists.get(i);
                binding.fontList.smoothScrollToPosition(i);
                tabAdapter.notifyDataSetChanged();
            }
        });

        ConstraintLayout animationsLayout = binding.getRoot();
        LinearLayout llDrawerLayout = rootView.findViewById(R.id.llDrawerLayout);
        if (llDrawerLayout != null) {
            llDrawerLayout.addView(animationsLayout);
        }
        setupAdapters();
    }

    /**
     * Both adapters are created only once. On later calls the tab strip's count is reset to the
     * current number of lists.
     */
    private void setupAdapters(){
        if (tabAdapter == null){
            tabAdapter = new CountedAdapter();
            tabAdapter.setData(fontsLists.size(), new ViewHolderAdapter() {
                @Override
                public int getItemViewType(int position) {
                    return 0;
                }

                @Override
                public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
                    ((TextView)holder.itemView.findViewById(R.id.album_title)).setText(fontsLists.get(position).getDisplayName());
                    // A tab is highlighted when its list id equals the id of the selected list.
                    // The special albums get random ids, so they are not confused with one
                    // another.
                    holder.itemView.setSelected(fontsLists.get(position).getId() == selectedFontsList.getId());
                    holder.itemView.setTag(position);
                }

                @Override
                public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                    // The click listener is attached when the holder is created and reads its
                    // position from the tag set in bindViewHolder.
                    RecyclerView.ViewHolder holder =  new RecyclerView.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.album_item_layout,null,false)) {
                    };
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int pos = (int) v.getTag();
                            selectedFontsList = fontsLists.get(pos);
                            binding.fontListPager.setCurrentItem(pos);
                            tabAdapter.notifyDataSetChanged();
                        }
                    });
                    return holder;
                }
            });
            binding.fontList.setAdapter(tabAdapter);
        }else {
            tabAdapter.resetCount(fontsLists.size());
        }

        if (pagerAdapter == null) {
            pagerAdapter = new ConfigurablePagerAdapter(((TemplateStoreActivity)activity).getSupportFragmentManager());
            pagerAdapter.setConfig(fontsLists.size(), new ConfigurablePagerAdapter.PageProvider() {
                @Override
                public CharSequence getTitle(int i) {
                    return fontsLists.get(i).getDisplayName();
                }

                @Override
                public Fragment getItem(int i) {
                    if(!fragmentCache.containsKey(i)) {
                        // selectedFontName marks the font currently in use.
                        FontListFragment fragment = new FontListFragment(activity, fontsLists.get(i), selectedFontName);
                        fragmentCache.put(i, fragment);
                    }
                    return fragmentCache.get(i);
                }
            });
            binding.fontListPager.setAdapter(pagerAdapter);
        }
        // Opens page 1. With My Fonts present that is the Downloaded tab; otherwise it is the
        // first feed category.
        binding.fontListPager.setCurrentItem(1);
    }


    /**
     * The context must be a PhotoEditorBaseActivity. fontName is passed to each page as the font
     * in use. Loading is asynchronous, so the returned view has no tabs until the feed arrives.
     */
    public View createView(Context context, String fontName) {
        activity = (PhotoEditorBaseActivity) context;
        binding = FontStoreBinding.inflate(LayoutInflater.from(activity));
        rootView = LayoutInflater.from(activity).inflate(R.layout.font_store_bottomsheet_layout, null);
        TextView mtvStore = rootView.findViewById(R.id.tvStore);
        mtvStore.setText(activity.getResources().getText(R.string.font_library));
        mtvStore.setTextColor(activity.getResources().getColor(R.color.white));
        ImageView mbtnBack = rootView.findViewById(R.id.btnBack);
        mbtnBack.setImageResource(R.drawable.ic_back_revamp);
        mbtnBack.setOnClickListener(this);
        selectedFontName = fontName;
        loadFontStore();
        return rootView;
    }

    /**
     * Each album is inserted at index 0, so when both are added the order is My Fonts, Downloaded,
     * then the feed. Their pack lists start empty and are filled by the fragment's showFontsList.
     */
    public void addSpecialAlbums(List<FontsList> fontsLists, FontStoreData response){

        //Add downloaded album
        FontsList storeListDownloaded = new FontsList();
        storeListDownloaded.setDisplayName(activity.getResources().getString(R.string.string_downloaded));
        storeListDownloaded.setFontClasses(new ArrayList<>());
        storeListDownloaded.setFontId(java.util.UUID.randomUUID().toString());
        fontsLists.add(0, storeListDownloaded);

        if (PurchaseManager.getInstance().hasPurchased()){
            //Add my fonts
            FontsList storeMyFonts = new FontsList();
            storeMyFonts.setDisplayName(activity.getResources().getString(R.string.string_my_fonts));
            storeMyFonts.setFontClasses(new ArrayList<>());
            storeMyFonts.setFontId(java.util.UUID.randomUUID().toString());
            fontsLists.add(0, storeMyFonts);
        }
    }

    /**
     * The back button hands off to the activity's back handling.
     */
    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btnBack){
            ((TemplateStoreActivity)activity).onBackPressed();
        }
    }
}
