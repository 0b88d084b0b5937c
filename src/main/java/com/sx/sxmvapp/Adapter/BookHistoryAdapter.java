/*
 * Supplies a fixed list of page fragments to a ViewPager, taking each page's title from TITLES by
 * position.
 */
package com.sx.sxmvapp.Adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of BookOrHis: favourites then history. Only the page shown is resumed, so each tab loads
 * its rows when it is selected.
 */
public class BookHistoryAdapter extends FragmentPagerAdapter {
    /**
     * TITLES has two entries, so the fragment list can hold at most two, or getPageTitle reads
     * past the end of the array.
     */
    private static final String[] TITLES = {"收藏", "历史"};
    private final List<Fragment> fragments;

    public BookHistoryAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Returns the caller's fragment instance; FragmentPagerAdapter calls getItem only when the
        // manager has no fragment for that position yet, and keeps created pages alive.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
