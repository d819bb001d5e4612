/*
 * Pages over a growing list of AnswerRequestItems, one AnswerDetailContentFragment per entry.
 * addItems appends only the unread tail of the caller's list. getItem reuses a softly cached
 * fragment for the same answer id or creates a new one. getItemPosition returns POSITION_NONE,
 * which makes the ViewPager ask for every page again after notifyDataSetChanged.
 */
package com.dw.btime.goodidea.answer;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.LongSparseArray;
import android.view.ViewGroup;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class AnswerDetailContentPageAdapter extends FragmentStatePagerAdapter {
    private List<AnswerRequestItem> requestItems;
    /**
     * The number of source-list entries already read, nulls included, so it can be larger than
     * requestItems.size().
     */
    private int readCount;
    private AnswerDetailContentFragment.OnDetailGetListener detailListener;

    public void setListener(AnswerDetailContentFragment.OnDetailGetListener detailListener) {
        this.detailListener = detailListener;
    }

    public AnswerDetailContentPageAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * items is read as the full list. Only the entries past those already read are appended, so
     * passing a longer list again adds just the new tail. Null entries are skipped.
     */
    public void addItems(List<AnswerRequestItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        if (requestItems == null) {
            requestItems = new ArrayList<>();
        }
        for (int i = readCount; i < items.size(); i++) {
            AnswerRequestItem item = items.get(i);
            if (item != null) {
                requestItems.add(item);
            }
        }
        // For example, a first call with 3 entries, one of them null, stores 2 and sets this to 3;
        // a second call with 5 entries adds only indices 3 and 4; a shorter list later adds
        // nothing and does not lower it.
        readCount = Math.max(readCount, items.size());
    }

    /**
     * Keyed by answer id; soft references let the garbage collector reclaim fragments, after which
     * getItem builds a new one.
     */
    private LongSparseArray<SoftReference<AnswerDetailContentFragment>> fragmentCache = new LongSparseArray<>();

    @Override
    public void finishUpdate(ViewGroup container) {
        // A NullPointerException from the superclass is printed and swallowed, so finishing the
        // page update does not crash the pager.
        try {
            super.finishUpdate(container);
        } catch (final NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Fragment getItem(int position) {
        if (requestItems == null || position < 0 || position >= requestItems.size()) {
            return null;
        }
        AnswerRequestItem requestItem = requestItems.get(position);
        if (requestItem == null) {
            return null;
        }

        AnswerDetailContentFragment fragment = null;
        if (fragmentCache != null) {
            SoftReference<AnswerDetailContentFragment> fragmentRef = fragmentCache.get(requestItem.aid);
            // A cached fragment that is still alive is refreshed with refreshIfNeed and returned
            // instead of a new instance.
            if (fragmentRef != null && fragmentRef.get() != null) {
                fragment = fragmentRef.get();
                fragment.refreshIfNeed();
            }
        }
        if (fragment == null) {
            fragment = AnswerDetailContentFragment.newInstance(requestItem.qid, requestItem.aid,
                    requestItem.isDeleted, requestItem.scrollToComment, position, detailListener);
            // Cleared after the first creation, so a fragment rebuilt later for this answer opens
            // without jumping to the comments.
            requestItem.scrollToComment = false;
            if (fragmentCache == null) {
                fragmentCache = new LongSparseArray<>();
            }
            fragmentCache.put(requestItem.aid, new SoftReference<>(fragment));
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return requestItems != null ? requestItems.size() : 0;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
