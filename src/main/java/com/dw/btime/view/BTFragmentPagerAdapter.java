/*
 * Adds, reattaches and detaches the pager's fragments inside one FragmentTransaction.
 * instantiateItem and destroyItem open it on demand and finishUpdate commits it, so a page change
 * is applied at once. A fragment found again by its tag is attached rather than created, and
 * setPrimaryItem keeps the menu and user-visible hint on for the current page only.
 */
package com.dw.btime.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * A pager of fragments that stay in the FragmentManager (detached when off screen) under the tag
 * getFragmentTag gives for their position, so a page finds its fragment again by that tag.
 */
public abstract class BTFragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    /**
     * Null until instantiateItem or destroyItem needs it, and null again once finishUpdate has
     * committed it.
     */
    private FragmentTransaction curTransaction;
    private Fragment currentPrimaryItem;

    public BTFragmentPagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    public String getFragmentTag(int position) {
        return getClass().getName() + ":" + position;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        String tag = getFragmentTag(position);
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            curTransaction.attach(fragment);
        } else {
            // getItem is asked only when the manager holds no fragment under the tag.
            fragment = getItem(position);
            curTransaction.add(container.getId(), fragment, tag);
        }
        if (fragment != currentPrimaryItem) {
            // A new or reattached page starts hidden; setPrimaryItem shows it when it becomes
            // current.
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        // Detach drops the view but keeps the fragment in the manager, so instantiateItem can find
        // it by tag later.
        curTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                currentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (curTransaction != null) {
            // Commits synchronously, so the fragments' views exist when the pager matches them,
            // and does not throw if the host has already saved its state.
            curTransaction.commitNowAllowingStateLoss();
            curTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
