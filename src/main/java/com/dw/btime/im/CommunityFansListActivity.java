/*
 * Shows the user's community fans as a contact list. Each fan can be opened, shared to, or picked
 * for a selection. onCreate fills the list from the IM manager's community cache, or requests it
 * from the server. Replies arrive on "/im/contact/community/get": the handler keeps paging while a
 * page holds 20 or more entries, then rebuilds the list from the cache through refreshFansList.
 * The list, adapter, selection sets, update time and request id are fields inherited from the base
 * activity, so every path that rebuilds mItems must end by notifying or creating the adapter.
 * back() returns the selected uids when anything changed.
 */
package com.dw.btime.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.dto.im.IMContactCommunity;
import com.dw.btime.dto.im.IMContactCommunityListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.im.view.IMContactItem;
import com.dw.btime.util.BTShareUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Custom20PxItem;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.RefreshableView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class CommunityFansListActivity extends ContactBaseListActivity {
    /**
     * Set on back key down and consumed on key up, so back() runs only for a press whose down
     * event this activity received.
     */
    private boolean             backKeyPressed;

    public CommunityFansListActivity(){
        backKeyPressed = false;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The stored update time for type 4 is the starting point passed to incremental
        // requestCommunityFans calls.
        mUpdateTime = BTEngine.singleton().getImMgr().getUpdateTimeByType(4);
        setCurSelectedToSet();
        setContentView(R.layout.im_refresh_list);
        
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_im_contact_community);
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
        // Selection mode gets an inline search bar and a confirm button. Otherwise the list gets a
        // tappable search header instead (see addSearchHeader).
        if (mSelected) {
            initSearchBar();
            mTitleRightBtn = (Button)titleBar.setRightTool(11);
            BTViewUtils.setTitleBarRightBg(mTitleRightBtn);
            titleBar.setOnConfirmListener(new TitleBar.OnConfirmListener() {
                @Override
                public void onConfirm(View v) {
                    confirm();
                }
            });
        }

        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mSearchEmpty = findViewById(R.id.empty_search_result);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mListView = (ListView)findViewById(R.id.list);
        PauseOnScrollListener listener = new PauseOnScrollListener(SimpleImageLoader.with(this), true, this);
        mListView.setOnScrollListener(listener);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mAdapter == null || mListView == null)
                    return;

                // List positions count header views, so the search header shifts every row. With
                // one header, position 1 maps to adapter index 0, and a tap on the header gives -1
                // and is ignored.
                int index = position - mListView.getHeaderViewsCount();
                if (index < 0 || index >= mAdapter.getCount())
                    return;

                BaseItem item = (BaseItem) mAdapter.getItem(index);
                if (item == null)
                    return;

                // Type 1 rows are built when not selecting and type 7 rows when selecting. The
                // spacer row (type 6) falls through and does nothing.
                if (item.itemType == 1) {
                    IMContactItem contactItem = (IMContactItem) item;
                    if (mFromShare) {
                        showShareDlg(contactItem.nickname, 0, contactItem.userId, contactItem.nickname,
                                contactItem.avatar, getDefAvatarWidthGender(contactItem.userId));
                    } else {
                        toUserDetail(contactItem.userId);
                    }
                } else if (item.itemType == 7) {
                    IMContactItem contactItem = (IMContactItem) item;
                    // The limit only blocks adding a new selection. A row that is already selected
                    // can always be toggled off, even at the maximum.
                    if (getSelectedUidSize() >= mMaxContact && !contactItem.selected) {
                        CommonUI.showTipInfo(CommunityFansListActivity.this,
                                R.string.str_im_select_over_tip);
                        return;
                    }
                    mDataChanged = true;
                    contactItem.selected = !contactItem.selected;
                    mAdapter.notifyDataSetChanged();
                    // Only deselection touches the uid set here; selecting just flips the row's
                    // flag. The search text is cleared afterwards.
                    if (!contactItem.selected) {
                        removeContact(contactItem.userId);
                    }
                    updateSelectBar();
                    updateAvatarView();
                    clearSearchContent();
                }
            }
        });

        if (!mSelected) {
            addSearchHeader();
        }

        //加载fans list
        boolean bReqFromServer = false;
        // A non-empty cache is shown at once in the idle state. Otherwise the loading state is set
        // and a full request from time 0 is sent.
        List<IMContactCommunity> communities = BTEngine.singleton().getImMgr().getCommunityCache();
        if (communities != null && !communities.isEmpty()) {
            setState(0, false, false, true);
            refreshFansList(communities);
        } else {
            setState(1, false, true, true);
            mRequestId = BTEngine.singleton().getImMgr().requestCommunityFans(0, true);
            bReqFromServer = true;
        }
        // When the cache was used but mNewUpdateTime is later than the stored time, an incremental
        // request from mUpdateTime is sent as well, while the cached rows stay visible.
        if (!bReqFromServer && mNewUpdateTime > mUpdateTime) {
            setState(1, false, true, true);
            mRequestId = BTEngine.singleton().getImMgr().requestCommunityFans(mUpdateTime, true);
        }
        if (mSelected) {
            updateSelectBar();
            updateAvatarView();
        }

        // The empty view consumes touches, while the search-empty view lets them pass through to
        // the views beneath.
        if (mEmpty != null)
            BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        if (mSearchEmpty != null)
            BTViewUtils.setOnTouchListenerReturnFalse(mSearchEmpty);

        AliAnalytics.logUserMsgV3WithoutBhv(getPageName(), null);
    }

    /**
     * Adds a header row that opens ContactSearchListActivity with search type 3. When selecting or
     * sharing, it is started for result with request code 168, so the chosen contact or the
     * finished share comes back to onActivityResult.
     */
    private void addSearchHeader() {
        LayoutInflater inflater = (LayoutInflater) LayoutInflater.from(this);
        View headerView = inflater.inflate(R.layout.im_search_top_view, null);
        headerView.findViewById(R.id.search_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AliAnalytics.logUserMsgV3(getPageName(), "IM_Search_User", null);
                Intent intent = new Intent(CommunityFansListActivity.this, ContactSearchListActivity.class);
                intent.putExtra("im_contact_search_type", 3);
                if (mFromShare) {
                    intent.putExtra("im_share", true);
                    BTShareUtils.initShareIntent(intent, mShareTitle, mSharePic, mShareDes,
                            mQbb6Url, mShareType, mShareMediaType, mShareExtInfo, mFlurryType);
                }
                intent.putExtra("im_view_select", mSelected);
                if (mSelected || mFromShare) {
                    startActivityForResult(intent, 168);
                } else {
                    startActivity(intent);
                }
            }
        });
        MonitorTextView monitorTextView = (MonitorTextView) headerView.findViewById(R.id.search_icon);
        monitorTextView.setText(R.string.str_search);
        mListView.addHeaderView(headerView);
    }

    /**
     * The uid list is returned only when mDataChanged was set, so closing without toggling
     * anything leaves the caller's result untouched.
     */
    @Override
    protected void back(){
        if(mDataChanged){
            Intent intent = new Intent();
            intent.putStringArrayListExtra("im_uid_list", convertString());
            setResult(RESULT_OK, intent);
        }

        hideSoftKeyBoard(mSearchEt);
        finish();
    }

    /**
     * The back key is consumed on down and acted on in onKeyUp, so the default finish never runs
     * and the result is set first.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyPressed = true;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && backKeyPressed) {
            backKeyPressed = false;
            back();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Sorts the given list in place, newest update time first. A null entry or a null update time
     * counts as 0 and so sinks to the end. For example, times 5, null and 9 become 9, 5, null.
     */
    private void sortCommunitiesByUpdateTime(List<IMContactCommunity> communities) {
        if (communities == null) {
            return;
        }
        Collections.sort(communities, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByUpdateTime((IMContactCommunity) lhs, (IMContactCommunity) rhs);
            }

            public int compareByUpdateTime(IMContactCommunity lhs, IMContactCommunity rhs) {
                long lUpdateTime = 0;
                long rUpdateTime = 0;
                if (lhs != null && lhs.getUpdateTime() != null) {
                    lUpdateTime = lhs.getUpdateTime().getTime();
                }
                if (rhs != null && rhs.getUpdateTime() != null) {
                    rUpdateTime = rhs.getUpdateTime().getTime();
                }
                if (lUpdateTime > rUpdateTime) {
                    return -1;
                } else if (lUpdateTime == rUpdateTime) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
    }

    /**
     * Rebuilds mItems from the given communities. Rows already shown with the same type and userId
     * are reused and updated from the new data. Each match is removed from the old mItems, so one
     * old row can serve only one fan. The passed list itself is reordered by the sort.
     */
    private void refreshFansList(List<IMContactCommunity> communities) {
        sortCommunitiesByUpdateTime(communities);
        IMContactItem contactItem;
        List<Long> curSelectList = null;
        List<Long> selectedList = null;
        if (mSelected) {
            curSelectList = getCurSelectedList();
            selectedList = convertLong(mSelectedUidList);
        }
        int type = 1;
        if (mSelected){
            type = 7;
        }
        List<BaseItem> items = new ArrayList<BaseItem>();
        if (communities != null) {
            for (int i=0; i<communities.size(); i++) {
                IMContactCommunity c = communities.get(i);
                if (c == null) {
                    continue;
                }
                // A missing friend id becomes 0. The current user's own id (mUid) is skipped so
                // the user never appears as their own fan.
                long fansId = c.getFriendId() != null ? c.getFriendId() : 0;
                if (fansId == mUid) { //过滤自己
                    continue;
                }
                contactItem = null;
                if (mItems != null) {
                    for(int j=0; j<mItems.size(); j++){
                        BaseItem baseItem = mItems.get(j);
                        if(baseItem == null){
                            continue;
                        }
                        if(baseItem.itemType == type){
                            IMContactItem item = (IMContactItem) baseItem;
                            if(item.userId == fansId){
                                contactItem = item;
                                contactItem.update(c);
                                mItems.remove(j);
                                break;
                            }
                        }
                    }
                }

                if(contactItem == null){
                    contactItem = new IMContactItem(type, c);
                }
                if (mSelected) {
                    // Uids that came in through mSelectedUidList show as selected with enable set
                    // to false. Other rows take their selected state from the current selection
                    // list.
                    if (containUid(selectedList, contactItem.userId)) {
                        contactItem.selected = true;
                        contactItem.enable = false;
                    } else {
                        contactItem.selected = containUid(curSelectList, contactItem.userId);
                    }
                }

                // last follows the index in the source list, not in items. If the final source
                // entry is null or the user's own id, no row receives last = true.
                if(i==communities.size()-1){
                    contactItem.last = true;
                }else{
                    contactItem.last = false;
                }
                items.add(contactItem);
            }
            // A spacer row is appended only when at least one fan row exists, so an empty result
            // leaves mItems empty and the empty tip is shown.
            if(!items.isEmpty()){
                BaseItem baseItem = new Custom20PxItem(6, false, false);
                items.add(baseItem);
            }
        }
        mItems = items;

        stopFileLoad();
        if(mItems != null && !mItems.isEmpty()){
            setEmptyVisible(false, false, null);
        } else {
            setEmptyVisible(true, false, getResources().getString(R.string.str_empty_community_tip));
        }

        // The adapter is created on the first build and reused afterwards; it reads mItems, so
        // replacing the list needs only a notify.
        if(mAdapter == null){
            mAdapter = new ContactAdapter();
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Handles every community fans response for this screen, whether it is the first load, a
        // pull refresh or a paged follow-up.
        registerMessageReceiver("/im/contact/community/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                boolean getMore = false;
                long updateTime = 0l;
                if (BaseActivity.isMessageOK(msg)) {
                    IMContactCommunityListRes communityListRes = (IMContactCommunityListRes) msg.obj;
                    if (communityListRes != null) {
                        List<IMContactCommunity> communities = communityListRes.getList();
                        if (communities != null) {
                            // A page of 20 or more entries may not be the last, so the next
                            // request starts from the update time in this response. A shorter page
                            // ends the paging.
                            getMore = (communities.size() >= 20) ? true : false;
                        }
                        if (communityListRes.getUpdateTime() != null) {
                            updateTime = communityListRes.getUpdateTime().getTime();
                        }
                    }
                    if (getMore) {
                        setState(1, false, false, false);
                        //获取更多粉丝
                        requestCommunityFansSince(updateTime);
                    } else {
                        // After the last page, the list is taken from the IM manager's cache
                        // rather than from the response, and the stored update time is read again
                        // so the next refresh starts from it.
                        mUpdateTime = BTEngine.singleton().getImMgr().getUpdateTimeByType(4);
                        List<IMContactCommunity> communities =
                                BTEngine.singleton().getImMgr().getCommunityCache();
                        setState(0, false, false, true);
                        refreshFansList(communities);
                    }
                } else {
                    // On failure the view returns to idle. The error empty view appears only when
                    // nothing is already displayed, so cached rows survive a failed refresh.
                    setState(0, false, false, true);
                    if (mItems == null || mItems.isEmpty()) {
                        setEmptyVisible(true, true, null);
                    }
                }
            }
        });

    }

    /**
     * Paged follow-ups pass false as the second argument, whereas the first request and refresh
     * requests pass true.
     */
    private void requestCommunityFansSince(long updateTime) {
        mRequestId = BTEngine.singleton().getImMgr().requestCommunityFans(updateTime, false);
    }

    /**
     * A pull refresh starts only when mState is 0, so a pull during a pending load does not send a
     * second request. It uses state 2 and asks for changes since mUpdateTime.
     */
    @Override
    public void onDoRefresh(RefreshableView view) {
        if (mState == 0) {
            setState(2, false, false, true);
            mRequestId = BTEngine.singleton().getImMgr().requestCommunityFans(mUpdateTime, true);
        }
    }

    /**
     * Only request code 168 from the search screen is handled. When sharing, a successful share
     * from search finishes this screen with RESULT_OK as well.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 168: {
                if (mFromShare) {
                    setResult(RESULT_OK);
                    finish();
                } else if (data != null) {
                    // A uid of 0 or less is ignored. With mMaxContact at 9 and 9 uids chosen, a
                    // new uid is refused with a tip, while an already chosen uid passes, and
                    // adding it to the set changes nothing.
                    long uid = data.getLongExtra("uid", 0);
                    if (uid > 0) {
                        if (mSelectedUids == null) {
                            mSelectedUids = new HashSet<Long>();
                        }
                        if (!mSelectedUids.contains(uid) && getSelectedUidSize() >= mMaxContact) {
                            CommonUI.showTipInfo(CommunityFansListActivity.this, R.string.str_im_select_over_tip);
                            return;
                        }
                        mSelectedUids.add(uid);
                        updateListAfterSelected();
                        updateSelectBar();
                        updateAvatarView();
                    }
                }
                break;
            }
        }
    }

    /**
     * Compares the raw text with the trimmed mKey, so typing "ab " after "ab" runs the search
     * again even though the key stays the same.
     */
    @Override
    protected void searchContact() {
        String searchStr = mSearchEt.getText().toString();
        if (TextUtils.equals(searchStr, mKey)) {
            return;
        }
        try {
            // Moves the cursor to the end of the text; any exception from this is printed and
            // ignored.
            mSearchEt.setSelection(searchStr.length());
        } catch (Exception e) {
            e.printStackTrace();
        }

        mKey = searchStr.trim();
        if(!TextUtils.isEmpty(mKey)){
            // While a key is set, mItems holds the search results from searchFans instead of the
            // full list, so taps and selections act on the filtered rows.
            mItems = searchFans(true);
            if (mItems.isEmpty()) {
                setSearchEmptyVisible(true, getResources().getString(R.string.str_im_search_empty));
            } else {
                setSearchEmptyVisible(false, null);
            }

            if(mAdapter == null){
                mAdapter = new ContactAdapter();
                mListView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
            setState(0, false, false, false);
        }else{
            // Clearing the key rebuilds the full list from the cache, which carries over selection
            // flags through reused rows, and hides the search-empty view.
            refreshFansList(BTEngine.singleton().getImMgr().getCommunityCache());
            setSearchEmptyVisible(false, getResources().getString(R.string.str_im_search_empty));
            setState(0, false, false, true);
        }
    }

    private void setSearchEmptyVisible(boolean visible, String tips){
        BTViewUtils.setEmptyViewVisibleWithoutIcon(mSearchEmpty, this, visible, false, tips);
    }

    @Override
    protected boolean needUpdateUserInfo() {
        return true;
    }

    @Override
    protected boolean isCommunity() {
        return true;
    }

    /**
     * The page name is passed to AliAnalytics when the screen opens and when the search header is
     * tapped.
     */
    @Override
    public String getPageName() {
        return "IM_Community_Fans";
    }
}
