/*
 * Lets the user pick a recent chat as the target of a pending share, or branch into group,
 * relative, community-fan or search lists that handle the share themselves. onCreate builds the
 * header and fills the list from the IM manager's record list. Tapping a contact row opens the
 * share dialog inherited from the base class, passing a target kind and id. A RESULT_OK from any
 * of these sub-lists marks the share as done, and back() reports mSucceed to the caller under
 * "im_share_success".
 */
package com.dw.btime.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.im.structv1.IMRecordV1;
import com.dw.btime.im.view.IMContactItem;
import com.dw.btime.im.view.IMContactTitleItem;
import com.dw.btime.util.BTShareUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Custom20PxItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShareToListActivity extends ContactBaseListActivity{
    /**
     * Set on a back key-down, so that onKeyUp only handles a back release whose press reached this
     * activity.
     */
    private boolean backKeyPressed = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BTEngine.singleton().getImMgr().requestOwnUser();
        int height = getResources().getDisplayMetrics().heightPixels;
        // Height left for the empty view: screen height minus the contact title, three relation
        // rows, the title bar, the search view with its margin on both sides, the status bar and 4
        // more pixels.
        mEmptyHeight = height - getResources().getDimensionPixelSize(R.dimen.im_contact_title_height)
                - getResources().getDimensionPixelSize(R.dimen.relation_item_height) * 3
                - getResources().getDimensionPixelSize(R.dimen.title_bar_height)
                - getResources().getDimensionPixelSize(R.dimen.common_search_view_sub_height)
                - getResources().getDimensionPixelSize(R.dimen.im_contact_search_margin) * 2
                - ScreenUtils.getStatusBarHeight(this) - 4;
        setContentView(R.layout.list);
        mEmpty = findViewById(R.id.empty);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.select);
        titleBar.setLeftTool(5);
        titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
            @Override
            public void onCancel(View v) {
                back();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });

        mProgress = findViewById(R.id.progress);
        mListView = (ListView)findViewById(R.id.list);
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                if(mAdapter == null || mListView ==null){
                    return ;
                }
                // List positions include the header added by initHeaderView, so they are shifted
                // back to adapter indices; a tap on the header itself becomes negative and is
                // ignored.
                position = position - mListView.getHeaderViewsCount();
                if (position < 0 || position >= mAdapter.getCount()) {
                    return;
                }
                BaseItem item = (BaseItem)mAdapter.getItem(position);
                if (item == null) {
                    return;
                }
                // Only contact rows of type 1 react; title, spacer and placeholder rows fall
                // through.
                switch (item.itemType) {
                case 1:
                    IMContactItem dataItem = (IMContactItem)item;
                    // The second argument picks the target kind: 2 for a service account and 0 for
                    // a one-to-one user, both addressed by userId, and 1 for a room addressed by
                    // roomId. Rooms use shareTitle as the dialog title and pass 0 instead of a
                    // default avatar, while one-to-one users get a gender-based default.
                    if(dataItem.isService){
                        showShareDlg(dataItem.nickname,
                                2, dataItem.userId, dataItem.nickname, dataItem.avatar, R.drawable.ic_im_avatar_service);

                    } else if(dataItem.isP2p){
                        showShareDlg(dataItem.nickname,
                                0, dataItem.userId, dataItem.nickname, dataItem.avatar,
                                getDefAvatarWidthGender(dataItem.userId));
                    } else{
                        showShareDlg(dataItem.shareTitle,
                                1, dataItem.roomId, dataItem.nickname, dataItem.avatar, 0);
                    }
                    break;
                }
            }
        });

        initHeaderView();
        setState(0, false, false, false);
        // Fills the list at once from the records the IM manager already holds, without waiting
        // for a request.
        populateItems(BTEngine.singleton().getImMgr().getRecordList());
        BTEngine.singleton().getImMgr().refreshUpdateTime(mUid);
    }

    @Override
    protected boolean isShareTo() {
        return true;
    }

    @Override
    protected boolean needGetUpdateTime() {
        return true;
    }

    @Override
    protected void back() {
        // Always finishes with RESULT_OK, so the caller learns whether a share happened only from
        // the im_share_success flag.
        Intent intent = new Intent();
        intent.putExtra("im_share_success", mSucceed);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Ignores a back release without a matching press here, and returns true so the base class
        // does not handle the same release again.
        if (keyCode == KeyEvent.KEYCODE_BACK && backKeyPressed) {
            backKeyPressed = false;
            back();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Inflates the header with search, group, relative and community entries and attaches it to
     * the list. It needs mListView assigned, and in onCreate it runs before populateItems sets the
     * adapter.
     */
    private void initHeaderView() {
        View view = LayoutInflater.from(this).inflate(R.layout.im_share_to_head, null);
        View search = view.findViewById(R.id.rl_search);

        View group = view.findViewById(R.id.group_ll);
        View relative = view.findViewById(R.id.relative_ll);
        View community = view.findViewById(R.id.community_ll);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openContactSearch();
            }
        });

        group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGroupList();
            }
        });

        relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRelativeList();
            }
        });

        community.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCommunityFans();
            }
        });
        mListView.addHeaderView(view);
    }

    /**
     * Each sub-list gets the im_share flag, its own update time and the share payload from
     * BTShareUtils.initShareIntent. Its request code, here 159, is one that onActivityResult
     * treats as a finished share.
     */
    private void openGroupList() {
        Intent intent = new Intent(this, GroupChatListActivity.class);
        intent.putExtra("im_share", true);
        intent.putExtra("im_tab_detail_updateTime", mGroupUpdateTime);
        BTShareUtils.initShareIntent(intent, mShareTitle, mSharePic, mShareDes, mQbb6Url, mShareType, mShareMediaType, mShareExtInfo, mFlurryType);
        startActivityForResult(intent, 159);
    }

    private void openRelativeList() {
        Intent intent = new Intent(this, BabyRelativeListActivity.class);
        intent.putExtra("im_tab_detail_updateTime", mRelativeUpdateTime);
        intent.putExtra("im_share", true);
        BTShareUtils.initShareIntent(intent, mShareTitle, mSharePic, mShareDes, mQbb6Url, mShareType, mShareMediaType, mShareExtInfo, mFlurryType);
        startActivityForResult(intent, 155);
    }

    private void openCommunityFans() {
        // When community fans are not available, only a tip is shown and nothing is started.
        if (BTEngine.singleton().getImMgr().isShowCommunityFans()) {
            Intent intent = new Intent(this, CommunityFansListActivity.class);
            intent.putExtra("im_tab_detail_updateTime", mCommunityUpdateTime);
            intent.putExtra("im_share", true);
            BTShareUtils.initShareIntent(intent, mShareTitle, mSharePic, mShareDes, mQbb6Url, mShareType, mShareMediaType, mShareExtInfo, mFlurryType);
            startActivityForResult(intent, 156);
        } else{
            CommonUI.showTipInfo(this, R.string.str_im_contact_community_black_list_tip);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed sub-lists leave this screen open. A RESULT_OK from any of the four
        // share paths (group 159, relative 155, community 156, search 168) means the share was
        // sent there, so this screen closes and reports success.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 159 ||
                requestCode == 155 ||
                requestCode == 156 ||
                requestCode == 168) {
            mSucceed = true;
           back();
        }
    }


    /**
     * Rebuilds mItems from the records: a recent-contacts title, one contact row per record, then
     * a spacer. With no records, it holds the title and a placeholder row of type 3.
     */
    private void populateItems(List<IMRecordV1> items) {
        List<BaseItem> itemList = new ArrayList<BaseItem>();
        if (items != null && !items.isEmpty()) {
            // Sorts the list passed in, in place, newest first.
            sortRecords(items);
            itemList.add(new IMContactTitleItem(2,
                    getResources().getString(R.string.str_im_recent_connect)));
            for (int i = 0; i < items.size(); i++) {
                IMRecordV1 record = items.get(i);
                if (record == null) {
                    continue;
                }
                // Records of type 2 are left out of the list.
                if (record.type == 2) {
                    continue;
                }
                // Reuses a row from the previous mItems when it matches the record, one-to-one
                // rows by userId against toUid and room rows by roomId, and updates it from the
                // record. Removing the row from mItems stops a second record from claiming it.
                IMContactItem contactItem = null;
                if(mItems != null) {
                    for (int j = 0; j < mItems.size(); j++) {
                        BaseItem item = mItems.get(j);
                        if (item != null && item.itemType == 1) {
                            IMContactItem IMContactItem = (IMContactItem) item;
                            if(IMContactItem.isService){
                                if(record.type == 2){
                                    contactItem = IMContactItem;
                                    contactItem.update(this, record);
                                    mItems.remove(j);
                                    break;
                                }
                            } else if(IMContactItem.isP2p){
                                if (IMContactItem.userId == record.toUid) {
                                    contactItem = IMContactItem;
                                    contactItem.update(this, record);
                                    mItems.remove(j);
                                    break;
                                }
                            } else if (IMContactItem.roomId == record.roomId) {
                                contactItem = IMContactItem;
                                contactItem.update(this, record);
                                mItems.remove(j);
                                break;
                            }
                        }
                    }
                }
                if(contactItem == null){
                    contactItem = new IMContactItem(this, 1, record);
                }

                // last marks the row built for the final record in the sorted list.
                if(i == items.size() - 1){
                    contactItem.last = true;
                } else {
                    contactItem.last = false;
                }
                itemList.add(contactItem);
            }

            itemList.add(new Custom20PxItem(6, false, false));
        } else{
            itemList.add(new IMContactTitleItem(2,
                    getResources().getString(R.string.str_im_recent_connect)));
            itemList.add(new BaseItem(3));
        }
        // The old list is replaced only after matching, because matching reads it and shrinks it.
        mItems = itemList;
        stopFileLoad();
        setEmptyVisible(false, false, null);
        // The adapter is created on the first call; later calls reuse it and signal the change.
        if (mAdapter == null) {
            mAdapter = new ContactAdapter();
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void sortRecords(List<IMRecordV1> items) {
        if (items != null && !items.isEmpty()) {
            Collections.sort(items, new Comparator<IMRecordV1>() {
                @Override
                public int compare(IMRecordV1 lhs, IMRecordV1 rhs) {
                    return compareByUpdateTime(lhs, rhs);
                }

                public int compareByUpdateTime(IMRecordV1 lhs, IMRecordV1 rhs) {
                    // Descending by updateTime: times 5, 9 and 7 become 9, 7, 5. Equal times
                    // compare as 0 and keep their order, since Collections.sort is stable.
                    return lhs.updateTime > rhs.updateTime ? -1 :
                            (lhs.updateTime == rhs.updateTime ? 0 : 1);
                }
            });
        }
    }

    private void openContactSearch() {
        AliAnalytics.logUserMsgV3(getPageName(), "IM_Search_User", null);
        Intent searchIntent = new Intent(ShareToListActivity.this, ContactSearchListActivity.class);
        // Search type 4 with request code 168, so a RESULT_OK from the search screen closes this
        // one as a successful share.
        searchIntent.putExtra("im_contact_search_type", 4);
        searchIntent.putExtra("im_share", true);
        BTShareUtils.initShareIntent(searchIntent, mShareTitle, mSharePic, mShareDes, mQbb6Url, mShareType, mShareMediaType, mShareExtInfo, mFlurryType);
        startActivityForResult(searchIntent, 168);
    }

    @Override
    public String getPageName() {
        // Page name passed to the analytics call in openContactSearch.
        return "IM_Share_List";
    }
}
