/*
 * Shows recommended users three per row in a list and follows the ones the user selects before
 * entering the community. The users constructor groups the users into row items in mItems and a
 * flat UserItems list, inflates the layout and binds the adapter. Both lists hold the same
 * CommunityUserItem objects, so a selection toggled through onSelectUser on a row cell is what the
 * enter button later reads. Pressing enter notifies the listener, logs each selected user and asks
 * the community manager to follow the selected uids; the close button only notifies the listener.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.dto.community.User;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BTListBaseView;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.MonitorTextView;

import java.util.ArrayList;
import java.util.List;

public class CommunityRecommUserListView extends BTListBaseView implements CommunityRecommThreeItemView.OnSelectUserListener {



    /**
     * Every user in input order, sharing its objects with the rows in mItems; it stays null when
     * the view is built without a user list.
     */
    private List<CommunityUserItem> UserItems;

    private OnEnterCommunityListener listener;

    private MonitorTextView enterButton;

    private ImageView closeButton;

    public CommunityRecommUserListView(Context context) {
        super(context);
    }

    public CommunityRecommUserListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommunityRecommUserListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only this constructor fills the lists and inflates the layout, and the users are grouped
     * before the adapter is set because getCount reads mItems.
     */
    public CommunityRecommUserListView(Context context, List<User> users, OnEnterCommunityListener listener) {
        super(context);
        populateUsers(users);
        this.listener = listener;
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.community_recomm_user_list, this, true);

        mListView = (ListView) layout.findViewById(R.id.lv_users);
        closeButton = (ImageView) layout.findViewById(R.id.img_dlg_close);

        UserListAdapter recommAdapter = new UserListAdapter();
        mListView.setAdapter(recommAdapter);
        mListView.setOnScrollListener(new PauseOnScrollListener(
                SimpleImageLoader.with(this), true, this));

        enterButton = (MonitorTextView) layout.findViewById(R.id.mtv_enter_community);
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told before the selected uids are collected, so it runs no
                // matter how many users are selected.
                if(listener != null) {
                    listener.onEnterCommunity(CommunityRecommUserListView.this);
                }

                ArrayList<Long> recommUids = new ArrayList<>();
                if (UserItems != null) {
                    for (CommunityUserItem item : UserItems) {
                        if (item != null) {
                            if (item.isSelected) {
                                recommUids.add(item.uid);
                                logUserTrack(item.logTrackInfo);
                            }
                        }
                    }
                }

                // The visit flag is cleared only when at least one user is selected, while the
                // follow request is sent even with an empty list.
                if(!recommUids.isEmpty()) {
                    BTEngine.singleton().getCommunityMgr().isVisitNumZero = false;
                }

                BTEngine.singleton().getCommunityMgr().requestUsersFollow(recommUids, true, true);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onCloseClick();
                }
            }
        });
    }

    private void logUserTrack(String logTrackInfo) {
        // Only the event name and track info vary here; the topic id and urt go to the analytics
        // call as null.
        logCommunityEvent(null, null, "Community_View_User", logTrackInfo);
    }

    private void logCommunityEvent(String topicId, String urt,
                    String eventName, String logTrackInfo) {
        AliAnalytics.logCommunityV3("Community_Batch_Follow_List_Overlay", eventName, logTrackInfo,
                AliAnalytics.getLogExtInfo(topicId, urt, null, null, null, null,
                                null, null));
    }



    public interface OnEnterCommunityListener {
        void onCloseClick();
        void onEnterCommunity(View view);
    }

    // groups the users into rows of three
    private void populateUsers(List<User> users) {
        if (users != null) {
            UserItems = new ArrayList<>(users.size());
            mItems = new ArrayList<>();
            CommunityRecommThreeItem threeItem = null;
            int three = 0;
            // Row ids count down from -10000, one per row, and each row's key is built from its
            // id. For seven users: rows -10000, -10001 and -10002, the last holding only item1,
            // with item2 and item3 left null.
            int threeId = -10000;
            for (User recomm : users) {
                CommunityUserItem recommItem = new CommunityUserItem(0, recomm, "", false);
                UserItems.add(recommItem);

                if (three % 3 == 0) {
                    threeItem = new CommunityRecommThreeItem(0);
                    threeItem.threeId = threeId;
                    threeItem.key = BaseItem.createKey(threeItem.threeId);
                    mItems.add(threeItem);
                    // Each user item takes its row's key, the same key that getView later gives to
                    // the row's file items.
                    recommItem.key = threeItem.key;
                    threeItem.item1 = recommItem;
                    threeId--;
                } else if (three % 3 == 1) {
                    if (threeItem != null) {
                        recommItem.key = threeItem.key;
                        threeItem.item2 = recommItem;
                    }
                } else if (three % 3 == 2) {
                    if (threeItem != null) {
                        recommItem.key = threeItem.key;
                        threeItem.item3 = recommItem;
                    }
                }
                three++;
            }
        }
    }

    @Override
    public String getBTCacheDirName() {
        return Config.getCommunityCachePath();
    }


    @Override
    public int getBTItemMoreType() {
        return 0;
    }

    @Override
    public void onBTMore() {

    }

    @Override
    public void onSelectUser(View view) {
        if (view != null && view.getTag() != null && view.getTag() instanceof CommunityUserItem) {
            CommunityUserItem data = (CommunityUserItem) view.getTag();
            data.isSelected = !data.isSelected;
        }
    }

    public class UserListAdapter extends BaseAdapter {

        protected UserListAdapter() {
        }

        @Override
        public int getCount() {
            // Counts rows, not users: seven users give three rows.
            if (mItems != null) {
                return mItems.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // A position past the end returns null instead of throwing.
            if (mItems != null && mItems.size() > position) {
                return mItems.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (mItems == null) return null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.community_recomm_user_row_item, parent, false);
            }
            // The row layout's root must be a CommunityRecommThreeItemView; recycled rows get the
            // selection listener set again on each bind.
            CommunityRecommThreeItemView threeItemView = (CommunityRecommThreeItemView) convertView;
            threeItemView.setOnSelectUserListener(CommunityRecommUserListView.this);
            CommunityRecommThreeItem item = (CommunityRecommThreeItem) mItems.get(position);

            // A null row hides all three cells but keeps their space.
            if (item == null) {
                threeItemView.item1.setVisibility(View.INVISIBLE);
                threeItemView.item2.setVisibility(View.INVISIBLE);
                threeItemView.item3.setVisibility(View.INVISIBLE);
                return threeItemView;
            }

            // In the first row, empty slots collapse with GONE; later rows use INVISIBLE, so their
            // empty slots keep their space.
            if (position == 0) {
                threeItemView.item1.setVisibility(item.item1 == null? View.GONE: View.VISIBLE);
                threeItemView.item2.setVisibility(item.item2 == null? View.GONE: View.VISIBLE);
                threeItemView.item3.setVisibility(item.item3 == null? View.GONE: View.VISIBLE);
                UserItems.size();

            } else {
                threeItemView.item1.setVisibility(item.item1 == null ? View.INVISIBLE : View.VISIBLE);
                threeItemView.item2.setVisibility(item.item2 == null ? View.INVISIBLE : View.VISIBLE);
                threeItemView.item3.setVisibility(item.item3 == null ? View.INVISIBLE : View.VISIBLE);
            }
            threeItemView.setInfo(item);
            // Each file item gets the row key, its index within the row's files, fit type 2 and
            // the avatar display size. Its slot is cleared with a null avatar before the whole
            // list goes to the loader with the row view as the target.
            List<FileItem> files = item.getAllFileList();
            if (files != null) {
                for (int i = 0; i < files.size(); i++) {
                    FileItem fileItem = files.get(i);
                    if (fileItem != null) {
                        fileItem.key = item.key;
                        fileItem.isAvatar = false;
                        fileItem.index = i;
                        fileItem.fitType = 2;
                        fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.grid_avatar_width);
                        fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.grid_avatar_height);
                    }
                    threeItemView.setAvatar(null, i);
                }
            }
            BTImageLoader.loadImages(mActivity, files, threeItemView);
            return convertView;
        }
    }

}
