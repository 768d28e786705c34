/*
 * Gives a ViewPager the fragments of the caller's list in order, with the page count equal to the
 * list's size.
 */
package com.elrovex.choosefiles;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/** MainActivity's pages: 0 the common-use page, 1 the storage page. */
public class AdapterVpMain extends FragmentPagerAdapter {
    private final List<Fragment> mFragments;

    public AdapterVpMain(@NonNull FragmentManager fm, List<Fragment> fragments) {
        // Only the current page reaches resumed, so a page's onResume runs each time it is swiped
        // to.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mFragments = fragments;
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
}
