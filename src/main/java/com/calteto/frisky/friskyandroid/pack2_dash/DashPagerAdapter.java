/*
 * Supplies the dashboard ViewPager with its four tab fragments and tracks which of them are
 * currently alive by position, so the activity can reach a page's fragment through
 * getRegisteredFragment.
 */
package com.calteto.frisky.friskyandroid.pack2_dash;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.calteto.frisky.friskyandroid.pack2_dash.recentlyplayed.Fragment4MyFriskyAndRecentlyPlyedScreen;

public class DashPagerAdapter  extends FragmentStatePagerAdapter {
    /**
     * Must match the cases in getItem, where positions 0 to 3 each create one tab fragment and
     * anything else yields null.
     */
    private static int NUM_ITEMS = 4;

    private SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

    public DashPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    // Returns total number of pages
    @Override
    public int getCount() {
        return NUM_ITEMS;
    }

    // Returns the fragment to display for that page
    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return Fragment1Radio.newInstance(0, "Page # 1");
            case 1:
                return Fragment2RecentlyAdded.newInstance(1, "Page # 2");
            case 2:
                return Fragment3TrendingMixes.newInstance(2, "Page # 3");
            case 3:
                return Fragment4MyFriskyAndRecentlyPlyedScreen.newInstance(3, "Page # 4");
            default:
                return null;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Registering here rather than in getItem also catches fragments that the superclass
        // restores from saved state without calling getItem.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed before the superclass drops the page, so getRegisteredFragment returns null for
        // destroyed pages.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    // Returns the page title
    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are zero-based, so the first page is "Page 0".
        return "Page " + position;
    }

    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }
}
