/*
 * Pairs each fragment page with the title in the same position for the tab strip.
 */
package com.bellavio.auction.ui.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.bellavio.auction.widget.FragAdapter;

import java.util.List;

/**
 * Pages of fragments with their tab titles.
 */
public class ContentPagerAdapter extends FragAdapter {

    private List<String> titles;

    public ContentPagerAdapter(FragmentManager fm, List<String> titles, List<Fragment> fragments) {
        super(fm, fragments);
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are matched to pages by position, so the two lists must be in the same order.
        return titles.get(position);
    }
}
