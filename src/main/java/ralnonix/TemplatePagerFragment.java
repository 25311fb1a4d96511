/*
 * Hosts a tabbed pager of tool pages. onCreateView inflates the view once: it reads the arguments
 * to choose local mode and the initial tab, swaps in two tab titles in local mode, and builds the
 * tabs and adapter. Later calls reuse the same view. The adapter's provider creates pages lazily
 * and caches them by position, and selecting a page calls onDataChanged on its cached fragment.
 * onActivityReady installs a SimpleTitleBar into the toolbar once.
 */
package ralnonix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.adapter.ConfigurablePagerAdapter;
import app.databinding.ProjectBinding;

import com.google.android.material.tabs.TabLayout;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.util.FilterCreater.OptionType;

import java.util.HashMap;

public class TemplatePagerFragment extends ToolFragment {
    private ProjectBinding binding;
    private SimpleTitleBar actionBar;
    /**
     * Three titles are resolved from application resources when the fragment is constructed.
     * onCreateView replaces them with two titles in local mode.
     */
    private String[] tabTitles = {BaseApplication.getInstance().getResources().getString(R.string.pro_tools),
            BaseApplication.getInstance().getResources().getString(R.string.string_template),
            BaseApplication.getInstance().getResources().getString(R.string.portrait)};
    private ConfigurablePagerAdapter pagerAdapter;
    /**
     * Holds one fragment per position, so the adapter returns the same instance each time and
     * onPageSelected can reach pages that already exist.
     */
    private HashMap<Integer, ToolFragment> fragmentCache = new HashMap<>();
    private int initialTab = 0;
    private boolean isLocalMode;

    private void setupTabs() {
        binding.toolbar.setContentInsetsAbsolute(0, 0);

        TabLayout tabs = binding.slidingTabs;

        tabs.addTab(tabs.newTab().setText(tabTitles[0]));
        tabs.addTab(tabs.newTab().setText(tabTitles[1]));
        // Local mode gets only two tabs, matching its two-element tabTitles.
        if (!isLocalMode)
            tabs.addTab(tabs.newTab().setText(tabTitles[2]));

        binding.slidingTabs.setupWithViewPager(binding.viewPager);
        setupViewPager();
    }

    private void setupViewPager() {

        // The adapter and page listener are created only once per fragment.
        if (pagerAdapter == null) {

            pagerAdapter = new ConfigurablePagerAdapter(getChildFragmentManager());

            ConfigurablePagerAdapter.PageProvider pageProvider = new ConfigurablePagerAdapter.PageProvider() {
                @Override
                public CharSequence getTitle(int position) {
                    // Indexes tabTitles, so position stays below the count passed to setConfig.
                    return tabTitles[position];
                }

                @Override
                public Fragment getItem(int pos) {
                    if (!fragmentCache.containsKey(pos)) {
                        ToolFragment fragment;
                        // In local mode, position 1 is CloudFoldersFragment and position 0 is a
                        // TEMPLATE ProjectFragment. Otherwise, 0 is PROTOOLS, 1 is TEMPLATE and 2
                        // is PORTRAIT. A position outside 0-2 gets a ProjectFragment with no
                        // option type set.
                        if (isLocalMode && pos == 1) {
                            fragment = new CloudFoldersFragment();
                        } else {
                            ProjectFragment f = new ProjectFragment();
                            fragment = f;
                            switch (pos) {
                                case 1:
                                    f.setOptionType(OptionType.TEMPLATE);
                                    break;
                                case 2:
                                    f.setOptionType(OptionType.PORTRAIT);
                                    break;
                                case 0:
                                    if (isLocalMode) {
                                        f.setOptionType(OptionType.TEMPLATE);
                                    } else {
                                        f.setOptionType(OptionType.PROTOOLS);
                                    }
                                    break;
                            }
                        }
                        fragmentCache.put(pos, fragment);
                    }
                    return fragmentCache.get(pos);
                }
            };

            // The page count follows tabTitles: 3 normally, 2 in local mode.
            pagerAdapter.setConfig(tabTitles.length, pageProvider);

            // ViewPager raises any limit below 1 to 1, so neighbouring pages are still created.
            binding.viewPager.setOffscreenPageLimit(0);
            binding.viewPager.setAdapter(pagerAdapter);
            // initialTab is set in onCreateView before setupTabs runs, so it is already known
            // here.
            binding.viewPager.setCurrentItem(initialTab);

            binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(final int arg0, final float arg1, final int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(final int arg0) {
                }

                @Override
                public void onPageSelected(final int tabIndex) {
                    // Pages not yet created are skipped. The provider will create them fresh when
                    // they are needed.
                    if (fragmentCache.containsKey(tabIndex)) {
                        ToolFragment fragment = fragmentCache.get(tabIndex);
                        fragment.onDataChanged();
                    }
                }
            });
        }
    }

    @Override
    public void onActivityReady() {
        // The bar is created once. Only local mode sets a title; otherwise the layout's own title
        // text remains.
        if (actionBar == null) {
            actionBar = new SimpleTitleBar(activity);

            if (isLocalMode)
                actionBar.setTitle(getString(R.string.string_my_designs));

            setToolbarContent(actionBar);
        }
    }

    @Override
    public void setToolbarContent(LinearLayout headerView) {
        binding.toolbar.removeAllViews();
        binding.toolbar.addView(headerView);
        binding.toolbar.setVisibility(View.VISIBLE);
        // Records the header in the inherited currentLayout field.
        this.currentLayout = headerView;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            binding = ProjectBinding.inflate(inflater);
            rootView = binding.getRoot();

            // The fragment needs arguments: "param" holds the menu id that opened it and "param1"
            // holds the local-mode flag.
            int id = getArguments().getInt("param");
            isLocalMode = getArguments().getBoolean("param1");

            // Outside local mode, one menu id opens the template tab (1) and another opens the
            // portrait tab (2). Every other case starts on tab 0.
            if (id == R.id.drawer_lightx_plus && !isLocalMode) {
                initialTab = 1;
            } else if (id == R.id.portrait_tools_blur && !isLocalMode) {
                initialTab = 2;
            }

            if (isLocalMode) {
                // Replaced before setupTabs, so the tab count, titles and adapter page count
                // agree.
                tabTitles = new String[]{
                        BaseApplication.getInstance().getResources().getString(R.string.string_local),
                        BaseApplication.getInstance().getResources().getString(R.string.string_synced),
                };
            }
            setupTabs();
        } else {
            // rootView is already inflated and attached to its
            // parent. Removing it before returning to avoid
            // "The specified child already has a parent" exception.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }
}
