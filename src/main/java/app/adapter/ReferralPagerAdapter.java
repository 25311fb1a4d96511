/*
 * Serves two fragment pages, Refer and Rewards, and keeps a map from position to the fragment in
 * use so setEarnings can reach them. getItem creates and caches a page fragment on first request.
 * instantiateItem overwrites the cache with whatever fragment the FragmentManager hands back, such
 * as one restored after recreation. setEarnings stores the earnings for a Rewards fragment built
 * later and pushes them into any fragment already in the map.
 */
package app.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.altarel.photo.filter.editor.fragments.ReferralFragment;
import com.altarel.photo.filter.editor.fragments.ReferralFragment2;
import com.altarel.photo.filter.editor.models.ReferralEarningsReponseModel;

import java.util.HashMap;

public class ReferralPagerAdapter extends FragmentPagerAdapter {

    private ReferralEarningsReponseModel.ReferralEarnings earnings;

    private String[] titles;
    private HashMap<Integer, Fragment> fragments = new HashMap<>();

    public ReferralPagerAdapter(FragmentManager fm) {
        super(fm);
        titles = new String[]{"Refer", "Rewards"};
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo keeps any index in range; for example, position 3 gives titles[1].
        return titles[position % titles.length];
    }

    @Override
    public Fragment getItem(int position) {

        if (!fragments.containsKey(position)) {
            // Only positions 0 and 1 create fragments; any other position stores nothing and
            // returns null.
            switch (position) {
                case 0:
                    fragments.put(position, new ReferralFragment());
                    break;
                case 1:
                    fragments.put(position, new ReferralFragment2(earnings));
                    break;
            }
        }
        return fragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    public void setEarnings(ReferralEarningsReponseModel.ReferralEarnings earnings) {
        this.earnings = earnings;
        // The casts assume position 1 holds a ReferralFragment2 and position 0 a ReferralFragment,
        // which matches what getItem creates.
        if (fragments.containsKey(1)) {
            ((ReferralFragment2) fragments.get(1)).setEarnings(earnings);
        }
        if (fragments.containsKey(0)) {
            ((ReferralFragment) fragments.get(0)).setEarnings(earnings);
        }
    }
}
