package com.dw.btime.bpgnt.view;

import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * PgntFragmentPagerAdapter is a PagerAdapter that adds and removes its fragments in a single transaction per update.
 * It reuses the fragment returned by getItem unless that one is missing or already added.
 */
public abstract class PgntFragmentPagerAdapter extends PagerAdapter {
    
    private final FragmentManager fragmentManager;
    /**
     * Collects every add and remove between startUpdate and finishUpdate, so they are committed
     * together.
     */
    private FragmentTransaction curTransaction = null;
    private Fragment currentPrimaryItem = null;

    public PgntFragmentPagerAdapter(@NonNull FragmentManager fm) {
        fragmentManager = fm;
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    public abstract Fragment getItem(int position);
    
    /**
     * Create a new Fragment, used when getItem returns none or one that is already added.
     */
    protected abstract Fragment newItem(int position);

    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        // Fragments are added into the container by its id, so a container without an id cannot
        // host them.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this
                    + " requires a view id");
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }

        Fragment fragment = getItem(position);

        //use a new fragment if none exists or it is already added.
        if (fragment == null || fragment.isAdded()) {
            fragment = newItem(position);
        }

        // A fragment instance can be added only once. This is why an already-added fragment from
        // getItem was replaced above.
        curTransaction.add(container.getId(), fragment);

        // Pages other than the current primary start with the menu and the user-visible hint off.
        if (fragment != currentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        // The fragment is removed, not detached, and the adapter saves no state for it.
        curTransaction.remove((Fragment) object);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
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
    public void finishUpdate(@NonNull ViewGroup container) {
        if (curTransaction != null) {
            // Committing synchronously makes fragment views exist before the pager matches them in
            // isViewFromObject. Allowing state loss avoids the exception thrown after state has
            // been saved.
            curTransaction.commitNowAllowingStateLoss();
            curTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    /**
     * No state is saved and restoreState does nothing, so pages are rebuilt from getItem/newItem.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }
}
