package com.dw.btime.view.verticalviewpager;

/**
 * The adapter of VerticalViewPager: pages are made and dropped through the View-container forms
 * of instantiateItem / destroyItem, which the ViewGroup forms call.
 */
public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {
}
