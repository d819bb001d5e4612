/*
 * Supplies one ViewPager page per entry in a list of integer category types. It creates a theme
 * fragment for each recognised type and an empty Fragment for anything else. Pages are tagged by
 * position, so findFragmentBgTag can look up an existing page through the same FragmentManager.
 */
package com.dw.btime.hardware.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;

import com.dw.btime.hardware.fragment.HdThemeTypeFragment;
import com.dw.btime.view.BTFragmentPagerAdapter;

import java.util.List;

public class HdCategoryViewPagerAdapter extends BTFragmentPagerAdapter {
    private List<Integer> categoryTypes;
    private FragmentManager fragmentManager;

    public HdCategoryViewPagerAdapter(FragmentManager fm, List<Integer> categoryTypes) {
        super(fm);
        this.fragmentManager = fm;
        this.categoryTypes = categoryTypes;
    }

    @Override
    public Fragment getItem(int position) {
        if (categoryTypes != null && categoryTypes.size() > position) {
            Integer integerType = categoryTypes.get(position);
            // A null entry is treated as type 0.
            int type = integerType == null ? 0 : integerType.intValue();
            // only known category types get a theme fragment
            if (type == 0 ||
                    type == 1
                    || type == 2
                    || type == 3
                    || type == 99
                    || type == 5
                    || type == 6
                    || type == 7
                    || type == 8) {
                return HdThemeTypeFragment.newInstance(type);
            }
        }
        // Reached for types outside the list above and for positions past the end of the list.
        return new Fragment();
    }

    @Override
    public int getCount() {
        if (categoryTypes != null && categoryTypes.size() > 0) {
            return categoryTypes.size();
        }
        return 0;
    }

    @Override
    public String getFragmentTag(int position) {
        // For example, position 2 gives "HdCategoryViewPagerAdapter_fragment_2"; findFragmentBgTag
        // depends on this exact format.
        return "HdCategoryViewPagerAdapter" + "_fragment_" + position;
    }

    /**
     * Returns null when no fragment has that tag or when the lookup throws.
     */
    public Fragment findFragmentBgTag(int position) {
        try {
            return this.fragmentManager.findFragmentByTag(getFragmentTag(position));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the ViewPager treat every page as removed on
        // notifyDataSetChanged, so all pages are rebuilt when the category list changes.
        return PagerAdapter.POSITION_NONE;
    }
}
