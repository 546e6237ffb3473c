/*
 * Serves the pages of a FragmentPagerAdapter from a growing list, where position i is the fragment
 * at index i, and only the visible page's fragment is resumed.
 */
package com.calrotec.flyingfeet;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adaptador de les pàgines de SwipeActivity: una pàgina per fragment, en l'ordre en què s'afegeixen
 */
public class SwipeAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<Fragment>();

    public SwipeAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
        // Tells the pager that the page count changed; ViewPager throws if the count changes
        // unannounced.
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
