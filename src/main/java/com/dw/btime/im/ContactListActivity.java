/*
 * Shows the instant-messaging contact screen: a header row with search and three entry buttons,
 * then the cached usual contacts as list items. loadContactItems builds mItems as a count title,
 * one contact item per cached contact with the final one flagged last, and a spacer; with no
 * contacts it builds the title and a type-3 item instead. A tap on a contact opens a chat or a
 * user page, and a long press offers deletion, which edits mItems in place and refreshes the
 * adapter. Scroll callbacks work out the scroll direction from the first visible row and report
 * newly shown contact rows to analytics.
 */
package com.dw.btime.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.im.structv1.IMUsualContactV1;
import com.dw.btime.im.view.IMContactItem;
import com.dw.btime.im.view.IMContactTitleItem;
import com.dw.btime.util.BTShareUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Custom20PxItem;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.dialog.BTDialog;

import java.util.ArrayList;
import java.util.List;

public class ContactListActivity extends ContactBaseListActivity {
    /**
     * Number shown in the usual-contact title; set from the cache size on load and lowered by one,
     * not below zero, on each delete.
     */
    private int usualContactCount;
    /**
     * True until the first scroll callback that has visible rows, which then reports every visible
     * row at once.
     */
    private boolean firstScroll = true;
    /**
     * Position and bottom bound of the previous scroll callback, compared with the current ones to
     * tell which rows have just appeared.
     */
    private int lastFirstVisible = 0;
    private int lastLastVisible = 0;
    /**
     * Top pixel of the first visible child at the previous callback; used for direction while the
     * first visible position is unchanged.
     */
    private int lastTopOffset = 0;
    private boolean scrollingUp = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Height left for the empty view: screen height minus title, head, title bar, search view,
        // two search margins, the status bar and 2 more pixels, so it fills the area under the
        // header.
        BTEngine.singleton().getImMgr().requestOwnUser();
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int titleH = getResources().getDimensionPixelSize(R.dimen.im_contact_title_height);
        int headH = getResources().getDimensionPixelSize(R.dimen.im_contact_head_height);
        int barHeight = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        int searchHeight = getResources().getDimensionPixelSize(R.dimen.common_search_view_sub_height);
        int margin = getResources().getDimensionPixelSize(R.dimen.im_contact_search_margin);
        mEmptyHeight = screenHeight - titleH- headH - barHeight - searchHeight - margin * 2 - ScreenUtils.getStatusBarHeight(this) - 2;
        // The views looked up below come from this layout, so it must be set before any
        // findViewById call.
        setContentView(R.layout.im_refresh_list);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_im_contact_title);
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                back();
            }
        });
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mListView = (ListView) findViewById(R.id.list);
        // Image loading is handed this listener so it can pause while the list flings; the
        // activity is passed as the delegate and so still gets onScroll.
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (mAdapter == null || mListView == null) {
                    return;
                }
                // ListView positions include the header views, so they are shifted to adapter
                // indexes; with the one search header, list position 3 is adapter index 2.
                position -= mListView.getHeaderViewsCount();
                if (position < 0 || position >= mAdapter.getCount()) {
                    return;
                }
                BaseItem item = (BaseItem) mAdapter.getItem(position);
                if (item == null) {
                    return;
                }
                // Only type-1 items are contacts; titles, spacers and placeholder rows ignore
                // taps.
                if (item.itemType == 1) {
                    IMContactItem userItem = (IMContactItem) item;
                    // Service accounts go straight to a one-to-one chat, other users to their
                    // detail page.
                    if (userItem.isService) {
                        toP2pChat(userItem);
                    } else {
                        toUserDetail(userItem);
                    }
                    Flurry.logEvent("Click Contact User");
                    logContactTrack(false, userItem.logTrackInfo);
                }
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                if (mAdapter == null || mListView == null) {
                    return false;
                }
                position -= mListView.getHeaderViewsCount();
                if (position < 0 || position >= mAdapter.getCount()) {
                    return false;
                }
                BaseItem item = (BaseItem) mAdapter.getItem(position);
                if (item == null) {
                    return false;
                }
                if (item.itemType == 1) {
                    IMContactItem userItem = (IMContactItem) item;
                    // Returning true consumes the long press so no click follows it; other row
                    // types return false.
                    showDeleteUsualContactDialog(userItem.userId);
                    return true;
                }
                return false;
            }
        });
        // The header is added before the adapter is set in loadContactItems.
        addSearchHeader();
        setState(0, false, false, false);
        loadContactItems();
        // Run after the list is filled from the cache.
        BTEngine.singleton().getImMgr().refreshUpdateTime(mUid);
    }

    private void showDeleteUsualContactDialog(final long userId) {
        String[] items = new String[2];
        items[0] = getString(R.string.str_im_delete);
        items[1] = getString(R.string.str_cancel);
        BTDialog.showListDialog(this, R.string.str_im_delete_usual_contact, items, true, new BTDialog.OnDlgListItemClickListener() {
            @Override
            public void onListItemClick(int index) {
                if (index == 0) {
                    deleteUsualContact(userId);
                }
            }
        });
    }

    private void deleteUsualContact(long userId) {
        // The title count is lowered even when no matching item is found in mItems.
        usualContactCount--;
        if (usualContactCount < 0) {
            usualContactCount = 0;
        }
        // The engine deletes the contact; the code below only keeps the displayed list in step
        // with it.
        BTEngine.singleton().getImMgr().deleteIMUsualContact(userId);
        if (mItems != null) {
            boolean last = false;
            // Only the first item with a matching userId is removed, and its last flag is kept so
            // it can move to the new final contact.
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 1) {
                    IMContactItem imItem = (IMContactItem) item;
                    if (imItem.userId == userId) {
                        last = imItem.last;
                        mItems.remove(i);
                        break;
                    }
                }
            }
            // With no contact rows left the list is rebuilt as a zero-count title and a type-3
            // item, which also drops the trailing spacer.
            if(!hasContactItems()){//内存数据删除后，不存在常用联系人了
                List<BaseItem> items = new ArrayList<>();
                items.add(new IMContactTitleItem(2,
                        getResources().getString(R.string.str_im_usual_contact_format, 0)));
                items.add(new BaseItem(3));
                mItems = items;
            }else{
                // Searched from the end, so the last type-2 title is the one updated with the new
                // count.
                for (int i = mItems.size() - 1; i >= 0; i--) {
                    BaseItem item = mItems.get(i);
                    if (item != null && item.itemType == 2) {
                        IMContactTitleItem titleItem = (IMContactTitleItem) item;
                        titleItem.update(getResources().getString(R.string.str_im_usual_contact_format, usualContactCount));
                        break;
                    }
                }
                // If the removed row was the final contact, the new final contact item takes over
                // the last flag.
                if (last) {
                    for (int i = mItems.size() - 1; i >= 0; i--) {
                        BaseItem item = mItems.get(i);
                        if (item != null && item.itemType == 1) {
                            IMContactItem usualItem = (IMContactItem) item;
                            usualItem.last = true;
                            break;
                        }
                    }
                }
            }
        }
        // The adapter reads mItems, so it must be told after any change, including the case where
        // mItems was replaced.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * True when at least one type-1 contact item is present; false for a null or empty list.
     */
    private boolean hasContactItems(){
        if (mItems!=null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds the single header row above the list; each of its four views opens a different
     * screen.
     */
    private void addSearchHeader() {
        View view = LayoutInflater.from(this).inflate(R.layout.contact_list_head, null);
        View search = view.findViewById(R.id.rl_search);
        TextView group = (TextView) view.findViewById(R.id.group);
        TextView relative = (TextView) view.findViewById(R.id.relative);
        TextView community = (TextView) view.findViewById(R.id.community);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openContactSearch();
            }
        });
        group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGroupChatList();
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
                openCommunityFansList();
            }
        });
        mListView.addHeaderView(view);
    }

    private void openContactSearch() {
        AliAnalytics.logUserMsgV3(getPageName(), "IM_Search_User", null);
        Intent intent = new Intent(ContactListActivity.this, ContactSearchListActivity.class);
        intent.putExtra("im_contact_search_type", 4);
        // For sharing, the share data is copied into the search intent so the search screen can
        // complete the share.
        if (mFromShare) {
            intent.putExtra("im_share", true);
            BTShareUtils.initShareIntent(intent, mShareTitle, mSharePic,
                    mShareDes, mQbb6Url, mShareType, mShareMediaType, mShareExtInfo, mFlurryType);
        }
        intent.putExtra("im_view_select", mSelected);
        // A result is asked for only when picking or sharing, because only then does the search
        // screen have something to return.
        if (mSelected || mFromShare) {
            startActivityForResult(intent, 168);
        } else {
            startActivity(intent);
        }
    }

    private void openGroupChatList() {
        Intent intent = new Intent(ContactListActivity.this, GroupChatListActivity.class);
        intent.putExtra("im_tab_detail_updateTime", mGroupUpdateTime);
        // Request codes 159, 155 and 156 from these three openers are the ones onActivityResult
        // checks.
        startActivityForResult(intent, 159);
        Flurry.logEvent("Click Contact Room");
    }

    private void openRelativeList() {
        Intent intent =new Intent(ContactListActivity.this, BabyRelativeListActivity.class);
        intent.putExtra("im_tab_detail_updateTime", mRelativeUpdateTime);
        startActivityForResult(intent, 155);
        Flurry.logEvent("Click Contact Relative");
    }

    private void openCommunityFansList() {
        // When community fans are not to be shown, a tip is displayed and no screen opens.
        if (!BTEngine.singleton().getImMgr().isShowCommunityFans()){
            CommonUI.showTipInfo(this, R.string.str_im_contact_community_black_list_tip);
            return;
        }
        Intent intent =new Intent(ContactListActivity.this, CommunityFansListActivity.class);
        intent.putExtra("im_tab_detail_updateTime", mCommunityUpdateTime);
        startActivityForResult(intent, 156);
        Flurry.logEvent("Click Contact Community");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result from the group, relative or community screen closes this one as well; other
        // request codes and canceled results leave it open.
        if (resultCode == RESULT_OK) {
            if (requestCode == 159 ||
                    requestCode == 155 ||
                    requestCode == 156) {
                finish();
            }
        }
    }

    @Override
    protected void back() {
        finish();
    }

    @Override
    protected boolean isContact() {
        return true;
    }

    /**
     * Rebuilds mItems from the engine's usual-contact cache each time it runs, reusing items that
     * are already shown.
     */
    private void loadContactItems() {
        List<IMUsualContactV1> imUsualContactV1s = BTEngine.singleton().getImMgr().getIMUsualContactCache();
        List<BaseItem> items = new ArrayList<>();
        // A null or empty cache counts as having no usual contacts.
        if (imUsualContactV1s!=null && !imUsualContactV1s.isEmpty()) {//用户有常联系人
            // The count is the cache size, null entries included.
            usualContactCount = imUsualContactV1s.size();
            items.add(new IMContactTitleItem(2,
                    getResources().getString(R.string.str_im_usual_contact_format, usualContactCount)));
            for (int i = 0; i < imUsualContactV1s.size(); i++) {
                IMUsualContactV1 imUsualContactV1 = imUsualContactV1s.get(i);
                if (imUsualContactV1 == null) {
                    continue;
                }
                IMContactItem usualItem = null;
                // An existing item with the same uid is updated and reused, then removed from the
                // old list so a repeated uid further on gets a new item instead of matching it
                // again.
                if (mItems != null) {
                    for (int j = 0; j < mItems.size(); j++) {
                        BaseItem item = mItems.get(j);
                        if (item != null && item.itemType == 1) {
                            IMContactItem imItem = (IMContactItem) item;
                            if (imItem.userId == imUsualContactV1.uid) {
                                imItem.update(imUsualContactV1);
                                usualItem = imItem;
                                mItems.remove(j);
                                break;
                            }
                        }
                    }
                }
                if (usualItem == null) {
                    usualItem = new IMContactItem(1, imUsualContactV1);
                }
                // Only the item built for the final cache entry is marked last; each other item is
                // reset, since a reused item may have been last before.
                if (i == imUsualContactV1s.size() - 1) {
                    usualItem.last = true;
                } else {
                    usualItem.last = false;
                }
                items.add(usualItem);
            }
            // The spacer is added only after a non-empty contact list.
            items.add(new Custom20PxItem(6, false, false));
        }else {//没有常联系人
            usualContactCount=0;
            items.add(new IMContactTitleItem(2,
                    getResources().getString(R.string.str_im_usual_contact_format, usualContactCount)));
            items.add(new BaseItem(3));
        }
        // The new list replaces mItems after the loop, because the loop reads and removes from the
        // old list.
        mItems = items;
        stopFileLoad();
        setEmptyVisible(false, false, null);
        // The adapter is created once and then only notified, so the list keeps its scroll
        // position on later loads.
        if (mAdapter == null) {
            mAdapter = new ContactAdapter();
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getPageName() {
        return "IM_Contact_List";
    }

    @Override
    protected boolean needGetUpdateTime() {
        return true;
    }

    @Override
    protected boolean needUpdateUserInfo() {
        return true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        reportScrolledItems(view, firstVisibleItem, visibleItemCount);
    }

    /**
     * Works out which adapter position has just come into view and reports it; upward scrolls
     * report the new top row, downward scrolls the new bottom row.
     */
    private void reportScrolledItems(AbsListView view, int firstVisibleItem, int visibleItemCount) {
        if (firstScroll) {
            // A callback with no visible rows returns at once, leaving firstScroll and the
            // last-seen positions unchanged.
            if (visibleItemCount <= 0) {
                return;
            }

            firstScroll = false;
            int headerCount = getHeaderCount();
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                // Positions below the header count are header rows and go to onScrollEnd instead
                // of being reported.
                if (i < headerCount) {
                    onScrollEnd();
                } else {
                    reportItemExposure(i - headerCount);
                }
            }
        } else {
            View firstChild = view.getChildAt(0);
            int topOffset = 0;
            if (firstChild  == null) {
                topOffset = 0;
            } else {
                topOffset = firstChild.getTop();
            }

            // With the same first row, direction comes from its top edge: a top going from -20 to
            // -10 means the content moved down, so scrollingUp is set; equal tops keep the
            // previous direction.
            if (firstVisibleItem == lastFirstVisible) {
                if (topOffset > lastTopOffset) {
                    scrollingUp = true;
                } else if (topOffset < lastTopOffset) {
                    scrollingUp = false;
                }
            } else if (firstVisibleItem < lastFirstVisible) {
                scrollingUp = true;
            } else {
                scrollingUp = false;
            }

            int headerCount = getHeaderCount();
            if (scrollingUp) {
                // Upward, a report is made only when the first visible position changed, so small
                // moves within one row report nothing.
                if (firstVisibleItem != lastFirstVisible) {
                    if (firstVisibleItem < headerCount) {
                        onScrollEnd();
                    } else {
                        reportItemExposure(firstVisibleItem - headerCount);
                    }
                }
            } else {
                // Downward, the bottom row index is the first position plus the visible count
                // minus one minus headers; with first 4 and 6 visible, index 9 is reported unless
                // the previous bottom bound was already 10.
                if (firstVisibleItem + visibleItemCount != lastLastVisible) {
                    reportItemExposure(firstVisibleItem + visibleItemCount - headerCount - 1);
                }
            }
            // Updated only on this branch, so the first callback leaves it at its initial 0.
            lastTopOffset = topOffset;
        }

        // Saved on every callback that has visible rows, including the first.
        lastFirstVisible = firstVisibleItem;
        lastLastVisible = firstVisibleItem + visibleItemCount;
    }

    /**
     * Returns 0, so list positions reach reportItemExposure unchanged and no position counts as a
     * header row.
     */
    private int getHeaderCount() {
        int headerCount = 0;
        return headerCount;
    }

    private void onScrollEnd() {
    }

    /**
     * Out-of-range positions, null items and non-contact rows are ignored; only type-1 contact
     * items are logged.
     */
    private void reportItemExposure(int position) {
        if (mItems == null || position < 0 || position >= mItems.size()) {
            return;
        }
        BaseItem item = mItems.get(position);
        if (item == null) {
            return;
        }

        if (item.itemType == 1) {
            IMContactItem userItem = (IMContactItem) item;
            logContactTrack(true, userItem.logTrackInfo);
        }
    }

    /**
     * The same tracking event carries "View" for exposure and "Click" for taps, with the item's
     * track info attached.
     */
    private void logContactTrack(boolean view, String info) {
        AliAnalytics.logUserMsgV3(getPageName(), view ? "View" : "Click", info);
    }
}
