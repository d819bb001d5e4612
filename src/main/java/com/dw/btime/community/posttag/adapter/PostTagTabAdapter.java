/*
 * Pager adapter that turns each PostTagCategory into a tab page, picking the fragment class from
 * the category's type. Created fragments are cached under a "cid_position" key, so asking again
 * for the same page returns the same instance. setTid should be called before pages are created,
 * since the topic id is passed into each fragment's newInstance when it is built. setCategories
 * copies the list, and getCount and getPageTitle read that copy.
 */
package com.dw.btime.community.posttag.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dw.btime.community.posttag.fragment.EventFragment;
import com.dw.btime.community.posttag.fragment.PostTagTopicFragment;
import com.dw.btime.community.posttag.fragment.TagTopicIdeaFragment;
import com.dw.btime.community.posttag.fragment.TagTopicRelatedFragment;
import com.dw.btime.community.posttag.fragment.TagTopicTalentFragment;
import com.dw.btime.community.posttag.fragment.TrialFragment;
import com.dw.btime.community.posttag.fragment.WebFragment;
import com.dw.btime.dto.commons.cell.MItemData;
import com.bravero.webser.community.api.ItemDataList;
import com.dw.btime.dto.community.PostTagCategory;
import com.dw.btime.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PostTagTabAdapter extends FragmentPagerAdapter {
    /**
     * Holds a copy of the caller's list; clearing it first means a null argument leaves no tabs.
     */
    private List<PostTagCategory> categories = new ArrayList();
    /**
     * Fragments keyed by category id and position; setCategories does not clear it.
     */
    private HashMap<String, BaseFragment> fragmentCache = new HashMap<>();
    private long tid;

    public PostTagTabAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setCategories(List<PostTagCategory> list){
        categories.clear();
        if (list != null) {
            categories.addAll(list);
        }

    }
    public void setTid(long tid) {
        this.tid = tid;
    }
    @Override
    public Fragment getItem(int position) {
        if (categories == null || position < 0 || position >= categories.size()) {
            return new Fragment();
        }
        PostTagCategory category = categories.get(position);
        if (category.getCid() == null || category.getType() == null) {
            return new Fragment();
        }
        int type = category.getType();
        ItemDataList listData = category.getItemDataList();
        Long cid = category.getCid();
        // The key joins the category id and the position, e.g. cid 12 at position 3 gives "12_3",
        // so a different category at the same position builds a new fragment.
        String fragmentTag = cid+"_"+position;
        BaseFragment ret = null;
        if (fragmentCache == null) {
            return new Fragment();
        }
        ret = fragmentCache.get(fragmentTag);
        if (ret != null) {
            return ret;
        }
        // Types 0 to 6 each select a fragment class; every one receives the topic id, category id
        // and position.
        if (type == 0) {
            ret = PostTagTopicFragment.newInstance(tid, cid, position);
        }else if (type == 1) {
            ret = TagTopicRelatedFragment.newInstance(tid, cid, position);
        }else if (type == 2) {
            ret = TagTopicIdeaFragment.newInstance(tid, cid, position);
        }else if (type == 3) {
            ret = TagTopicTalentFragment.newInstance(tid, cid, position);
        }else if (type == 4) {
            ret = EventFragment.newInstance(tid, cid, position);
        }else if (type == 5) {
            ret = TrialFragment.newInstance(tid, cid, position);
        }else if (type == 6) {
            String url = null;
            if (listData != null) {
                List<MItemData> datas = listData.getList();
                if (datas != null && !datas.isEmpty()) {
                    MItemData data = datas.get(0);
                    if (data != null && data.getType() != null && data.getType() == 11) {
                        url = data.getData();
                    }
                }
            }
            ret = WebFragment.newInstance(tid, cid, url, position);
        }else {
            return new BaseFragment();
        }
        if (fragmentCache != null) {
            fragmentCache.put(fragmentTag, ret);
        }
        return ret;
    }

    @Override
    public int getCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (categories != null &&  position >=0 && position < categories.size()) {
            PostTagCategory category = categories.get(position);
            if (category != null) {
                return category.getName();
            }
        }
        return "";
    }
}
