/*
 * Supplies a ViewPager with one page for each user-info category of a given user. setCategories
 * must be called before pages can exist. It creates a WebFragment for categories of type 6 and a
 * MyCommunityHomeFragment for every other type, and gives each fragment that implements
 * IMyCommunityInitialData its preloaded list data. getCount and getPageTitle read the categories
 * list, while getItem reads the fragments built from it. getItemPosition reports every page as
 * changed.
 */
package com.dw.btime.community.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dw.btime.community.my.IMyCommunityInitialData;
import com.dw.btime.community.my.MyCommunityActivity;
import com.dw.btime.community.my.MyCommunityHomeFragment;
import com.dw.btime.community.posttag.fragment.WebFragment;
import com.bravero.webser.community.api.ItemDataList;
import com.dw.btime.dto.community.UserInfoCategory;
import com.dw.btime.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class MyCommunityFragmentPager extends FragmentPagerAdapter {
    private MyCommunityActivity activity;
    private List<BaseFragment> fragments = new ArrayList<>();
    private long userId;
    private List<UserInfoCategory> categories;

    public MyCommunityFragmentPager(FragmentManager fm, MyCommunityActivity activity, long userId) {
        super(fm);
        this.activity = activity;
        this.userId = userId;
    }

    /**
     * tab is compared with each category's type to mark the page that starts selected; with tab 3,
     * only categories of type 3 get true. A category with a null type is given type -1 and is
     * never marked.
     */
    public void setCategories(int tab, List<UserInfoCategory> categories) {
        this.categories = categories;
        // With a null list, getCount stays 0 and no fragments are made.
        if (this.categories == null) return;
        for (UserInfoCategory userInfoCategory : categories) {
            long cid = userInfoCategory.getCid();
            Integer type = userInfoCategory.getType();
            BaseFragment fragment;
            if (type != null && type == 6) {
                fragment = WebFragment.newInstance(userId, cid);
            } else {
                fragment = MyCommunityHomeFragment.newInstance(
                        "Community_User_Info", userId, cid, type != null ? type : -1);
            }

            ItemDataList itemDataList = userInfoCategory.getItemDataList();
            if (fragment instanceof IMyCommunityInitialData) {
                ((IMyCommunityInitialData) fragment).
                        initCommunityListData(itemDataList,
                                userInfoCategory.getType() == null ? false : userInfoCategory.getType() == tab);
            }
            fragments.add(fragment);
        }
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // A position with no built fragment gets an empty Fragment, so the pager is never handed
        // null.
        if (fragments != null && fragments.size() > position) {
            fragment = fragments.get(position);
        }

        return fragment == null ? new Fragment() : fragment;
    }

    @Override
    public int getCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // An out-of-range position or a category with no name yields an empty title.
        CharSequence title = "";

        if (categories != null && position >= 0 && position < categories.size()) {
            String cName = categories.get(position).getName();
            if (cName == null) {
                title = "";
            } else {
                title = cName;
            }
        }
        return title;
    }

    /**
     * Only home-fragment pages refresh their user info; web pages are skipped.
     */
    public void updateUserInfo() {
        if (fragments == null) return;
        for (BaseFragment baseFragment : fragments) {
            if (baseFragment instanceof MyCommunityHomeFragment) {
                ((MyCommunityHomeFragment) baseFragment).updateUserInfo();
            }
        }
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
