/*
 * Serves fragment pages and their titles from a PageProvider, with the page count held separately.
 * setConfig stores both without notifying the pager, so it belongs before the adapter is attached;
 * setCount changes only the count and calls notifyDataSetChanged. Until a provider is set, the
 * count stays 0, and asking for an item or a title throws IllegalStateException.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class ConfigurablePagerAdapter extends FragmentPagerAdapter {

    private PageProvider provider;

    private int count;


    public ConfigurablePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if(provider != null) {
            return provider.getTitle(position);
        } else {
            throw new IllegalStateException("Please set parameters before set pager.");
        }
    }

    @Override
    public Fragment getItem(int position) {
        if(provider != null) {
            return provider.getItem(position);
        } else {
            throw new IllegalStateException("Please set parameters before set pager.");
        }
    }


    public void setConfig(int count, PageProvider provider) {
        this.count = count;
        this.provider = provider;
    }

    public void setCount(int count) {
        this.count = count;
        notifyDataSetChanged();
    }





    /**
     * Supplies the fragment and the tab title for a page index from 0 to count - 1.
     */
    public interface PageProvider {

        Fragment getItem(int position);

        CharSequence getTitle(int position);
    }

}
