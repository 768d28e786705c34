/*
 * Feeds a ViewPager from two parallel lists: the fragment at position i shows under the title at
 * position i.
 */
package com.elrovex.choosefiles;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/** The common-use page's tabs (all, WeChat, QQ) with their titles. */
public class AdapterVpComUse extends FragmentPagerAdapter {
    private final List<Fragment> mFragments;
    /**
     * Must be at least as long as mFragments, because getPageTitle indexes it with every position
     * up to getCount() - 1.
     */
    private final List<String> mTitles;

    public AdapterVpComUse(@NonNull FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        // Only the visible page is resumed; the others stay started, so onResume work runs when a
        // tab becomes current.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mFragments = fragments;
        mTitles = titles;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
