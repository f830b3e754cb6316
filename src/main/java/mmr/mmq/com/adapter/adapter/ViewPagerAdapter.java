/*
 * Backs a ViewPager with the given fragments: getItem returns the one at a position, and getCount
 * the list size.
 */
package mmr.mmq.com.adapter.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

import mmr.mmq.com.frags.frags.EventFragment;

/**
 * Pages of a fixed list of fragments, in list order.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    private final ArrayList<EventFragment> mFragments;

    public ViewPagerAdapter(FragmentManager manager, ArrayList<EventFragment> fragments) {
        super(manager);
        // The list is kept by reference, so changing it later needs notifyDataSetChanged on this
        // adapter.
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
