package com.bellavio.auction.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages of a ViewPager from a list of fragments. State-based, so a new adapter with new fragments
 * shows those rather than the ones the FragmentManager kept.
 */
public class FragAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> list;

    public FragAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
