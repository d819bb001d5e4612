/*
 * Shows the user's IM contacts grouped under each baby and each little class: every group is a
 * header row followed by that group's member rows. onCreate builds the rows at once from data
 * already cached in ImMgr. If nothing is cached, it asks for the list instead, and the
 * "/im/baby/list" message handler rebuilds the rows when the answer arrives. In selection mode
 * (mSelected), member rows are type 7 and tapping them toggles a selected-uid set. Otherwise they
 * are type 1 and open a user detail page or, when sharing, a share dialog. buildItemList reuses
 * matching items from the previous mItems, so a header's expanded state survives a rebuild. back()
 * hands the changed selection back to the caller.
 */
package com.dw.btime.im;

import android.app.Activity;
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
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.im.IMContactMember;
import com.dw.btime.dto.im.IMContactQin;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ImMgr;
import com.dw.btime.im.view.IMBabyItem;
import com.dw.btime.im.view.IMContactItem;
import com.dw.btime.litclass.view.LitClassItem;
import com.dw.btime.util.BTShareUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Custom20PxItem;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.RefreshableView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class BabyRelativeListActivity extends ContactBaseListActivity {
    /**
     * Set in onKeyDown and cleared in onKeyUp, so back() runs only for a back press whose down
     * event was also delivered to this activity.
     */
    private boolean backKeyPressed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        // Last stored update time for this list. It is sent with requestBabyRelativeList and
        // compared with mNewUpdateTime further down to decide whether cached rows need a
        // background refresh.
        mUpdateTime = imMgr.getUpdateTimeByType(3);
        setCurSelectedToSet();
        setContentView(R.layout.im_refresh_list);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_im_contact_relative);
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
        // Selection mode gets a confirm button and an in-page search bar. The list-header search
        // entry is added only outside this mode (see addSearchHeader below).
        if (mSelected) {
            mTitleRightBtn = (Button) titleBar.setRightTool(11);
            BTViewUtils.setTitleBarRightBg(mTitleRightBtn);
            titleBar.setOnConfirmListener(new TitleBar.OnConfirmListener() {
                @Override
                public void onConfirm(View v) {
                    confirm();
                }
            });
            initSearchBar();
        }

        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mSearchEmpty = findViewById(R.id.empty_search_result);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(new PauseOnScrollListener(
                SimpleImageLoader.with(this),
                true, this));
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (mAdapter == null || mListView == null) return;
                // The adapter does not count header views, so they are subtracted first. With the
                // search header present, a click at index 1 maps to adapter item 0, and a click on
                // the header itself gives -1 and is ignored.
                int position = i - mListView.getHeaderViewsCount();
                if (position >= 0 && position < mAdapter.getCount()) {
                    BaseItem item = (BaseItem) mAdapter.getItem(position);
                    if (item == null) return;
                    // Types 4 and 8 are baby and class headers: tapping one flips its expanded
                    // flag and shows or hides the member rows that share its bid or cid.
                    if (item.itemType == 4) {
                        IMBabyItem info = (IMBabyItem)item;
                        info.expanded = !info.expanded;
                        // Passing 0 as the cid means only the bid can match inside
                        // setItemsVisible.
                        setItemsVisible(info.bid, 0, info.expanded);
                    } else if (item.itemType == 8) {
                        LitClassItem info = (LitClassItem)item;
                        info.expanded = !info.expanded;
                        setItemsVisible(0, info.cid, info.expanded);
                    } else if (item.itemType == 1) {
                        IMContactItem info = (IMContactItem)item;
                        // In share mode a tap opens the share dialog for that user instead of the
                        // detail page.
                        if (mFromShare) {
                            showShareDlg(info.nickname, 0, info.userId,
                                    info.nickname, info.avatar, getDefAvatarWidthGender(info.userId));
                        } else {
                            toUserDetail(info);
                        }
                    } else if (item.itemType == 7) {
                        IMContactItem info = (IMContactItem)item;
                        // The limit is checked only when the tap would add a user; deselecting is
                        // always allowed. With mMaxContact 5 and five users already selected,
                        // tapping an unselected row shows the tip and changes nothing.
                        if (!info.selected && getSelectedUidSize() >= mMaxContact) {
                            CommonUI.showTipInfo(BabyRelativeListActivity.this, R.string.str_im_select_over_tip);
                            return;
                        }
                        mDataChanged = true;
                        // Every row carrying this uid is flipped, because one user can appear
                        // under several babies or classes. The tapped info is one of those rows,
                        // so afterwards info.selected holds the new state.
                        toggleContactSelected(info.userId);
                        mAdapter.notifyDataSetChanged();
                        // Only a tap that cleared the selection also calls removeContact for that
                        // uid.
                        if (!info.selected) {
                            removeContact(info.userId);
                        }
                        updateSelectBar();
                        updateAvatarView();
                        clearSearchContent();
                    }
                }
            }
        });
        if (!mSelected) {
            addSearchHeader();
        }

        int state;
        // If either cached list has entries, the rows are built immediately. Otherwise the list
        // starts in state 1, and the "/im/baby/list" response registered below fills it.
        List<BabyData> babyList = imMgr.getIMBabyDatas();
        List<LitClass> litList = imMgr.getIMLitClassList();
        if ((babyList != null && !babyList.isEmpty()) ||
                (litList != null && !litList.isEmpty())) {
            state = 0;
            setState(state, false, false, false);
            buildItemList(babyList, litList);
        } else {
            state = 1;
            setState(state, false, true, false);
            imMgr.requestBabyRelativeList(mUid, mUpdateTime);
        }
        // Cached rows are shown first, and a fresh request is sent only when a newer update time
        // is known. Its response rebuilds the list through the same message handler.
        if (state == 0 && mNewUpdateTime > mUpdateTime) {
            imMgr.requestBabyRelativeList(mUid, mUpdateTime);
        }
        // The select bar and avatar strip are brought in line with any selection that was present
        // when the page opened.
        if (mSelected) {
            updateSelectBar();
            updateAvatarView();
        }
        // A listener that returns true consumes touches on the empty views instead of letting them
        // reach the views underneath.
        if (mEmpty != null) {
            BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        }
        if (mSearchEmpty != null) {
            BTViewUtils.setOnTouchListenerReturnTrue(mSearchEmpty);
        }
        AliAnalytics.logUserMsgV3WithoutBhv(getPageName(), null);
    }

    @Override
    protected void toUserDetail(IMContactItem info) {
        if (info == null) return;
        Intent intent = new Intent(this, UserDetailActivity.class);
        intent.putExtra("uid", info.userId);
        intent.putExtra("im_from_p2p", true);
        intent.putExtra("im_from_contact", true);
        intent.putExtra("im_from_relative", true);
        intent.putExtra("im_qin_nickname", info.nickname);
        ImMgr mgr = BTEngine.singleton().getImMgr();
        String babyName = null;
        BabyData baby = mgr.getIMBabyDataByBid(info.bid);
        if (baby != null) {
            babyName = baby.getNickName();
        }
        // Starts empty so that, when no baby or class name is found, the description or title
        // alone becomes the relation text.
        String relative = "";
        if (!TextUtils.isEmpty(babyName)) {
            relative = babyName;
        } else if (info.cid > 0) {
            LitClass litClass = BTEngine.singleton().getLitClassMgr().getLitClass(info.cid);
            if (litClass != null) {
                relative = litClass.getName();
            }
        }
        if (!TextUtils.isEmpty(info.description)) {
            relative = relative + info.description;
        } else if (!TextUtils.isEmpty(info.title)) {
            relative = relative + info.title;
        } else {
            // without a relation description the name alone is not passed on
            relative = "";
        }
        if (!TextUtils.isEmpty(relative)) {
            intent.putExtra("im_qin_relative", relative);
        }
        startActivity(intent);
    }

    /**
     * Matches only type 7 rows, which are the rows used in selection mode, and flips selected on
     * each one whose uid equals the argument.
     */
    private void toggleContactSelected(long uid) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item == null) continue;
                if (item.itemType == 7) {
                    IMContactItem info = (IMContactItem)item;
                    if (info.userId == uid) {
                        info.selected = !info.selected;
                    }
                }
            }
        }
    }

    /**
     * Acts on member rows of the type used in the current mode (7 when selecting, 1 otherwise).
     * The > 0 guards stop a zero argument from matching rows whose own id is zero. For example,
     * setItemsVisible(12, 0, false) hides exactly the rows with bid 12, whatever their cid.
     */
    private void setItemsVisible(long bid, long cid, boolean b) {
        if (mItems == null || mItems.isEmpty()) return;
        int type = 1;
        if (mSelected) {
            type = 7;
        }
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item == null) continue;
            if (item.itemType == type) {
                IMContactItem info = (IMContactItem)item;
                if ((bid > 0 && info.bid == bid) || (cid > 0 && info.cid == cid)) {
                    info.visible = b;
                }
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void back() {
        // A result is set only when the selection changed. Otherwise the caller receives Android's
        // default result, RESULT_CANCELED, and no uid list.
        if (mDataChanged) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("im_uid_list", convertString());
            setResult(Activity.RESULT_OK, intent);
        }
        hideSoftKeyBoard(mSearchEt);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is swallowed on the way down, and back() runs on the matching key-up so the
        // result can be set before finishing.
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
     * Rebuilds mItems from the two data lists, in the order returned by sortBabyAndClass. Each
     * non-empty group becomes a header row followed by its sorted members, with a type 6 spacer
     * between groups and a closing spacer at the end. For example, one baby with two relatives
     * gives: header, two member rows, closing spacer. An earlier row with the same bid, cid or uid
     * is taken out of the old mItems and updated in place rather than recreated.
     */
    private void buildItemList(List<BabyData> babyList, List<LitClass> litList) {
        ArrayList<Long> curSelected = null;
        if (mSelected) {
            // In selection mode, two sets are read before building: the current picks, which stay
            // toggleable, and mSelectedUidList, whose users are fixed as selected.
            curSelected = getCurSelectedList();
        }
        ArrayList<Long> selectedUids = null;
        if (mSelected) {
            selectedUids = convertLong(mSelectedUidList);
        }
        int contactType = 1;
        if (mSelected) {
            contactType = 7;
        }
        List<BaseItem> items = new ArrayList<>();
        // New lists are handed to sortBabyAndClass, so the ImMgr lists themselves are not
        // reordered or resized by it. A null input becomes an empty list.
        List<BabyData> list = babyList != null ? new ArrayList<BabyData>(babyList) : new ArrayList<BabyData>();
        List<LitClass> litClasses = litList != null ? new ArrayList<LitClass>(litList) : new ArrayList<LitClass>();
        List<LocalData> local = sortBabyAndClass(list, litClasses);
        if (local != null && !local.isEmpty()) {
            for (int l = 0; l < local.size(); l++) {
                LocalData data = local.get(l);
                if (data == null) continue;
                //baby
                if (data.isBaby) {
                    BabyData babyData = data.babyData;
                    if (babyData == null) continue;
                    long bid = 0;
                    if (babyData.getBID() != null) {
                        bid = babyData.getBID();
                    }
                    ImMgr mgr = BTEngine.singleton().getImMgr();
                    List<IMContactQin> qinList = mgr.getQinListByBid(bid);
                    // A baby with no relatives produces no header. If it is the final group, a
                    // spacer is still added in place of the separator it would otherwise have had.
                    if (qinList == null || qinList.isEmpty()) {
                        if (l == local.size() - 1) {
                            items.add(new Custom20PxItem(6, false, true));
                        }
                        continue;
                    }

                    List<IMContactQin> qins = sortRelativeList(qinList);
                    IMBabyItem babyItem = null;
                    if (mItems != null) {
                        for (int i = 0; i < mItems.size(); i++) {
                            BaseItem item = mItems.get(i);
                            if (item != null && item.itemType == 4) {
                                IMBabyItem tmp = (IMBabyItem) item;
                                if (tmp.bid == bid) {
                                    babyItem = tmp;
                                    babyItem.update(babyData);
                                    // The matched old header is removed from mItems, so no later
                                    // lookup can find it twice. Because it is reused, its expanded
                                    // flag keeps the user's last choice; only brand-new headers
                                    // start expanded.
                                    mItems.remove(i);
                                    break;
                                }
                            }
                        }
                    }
                    if (babyItem == null) {
                        babyItem = new IMBabyItem(4, babyData);
                        babyItem.expanded = true;
                    }
                    // This counts every entry in the sorted list, including a null or the current
                    // user's own entry that the loop below skips.
                    babyItem.relativeNum = qins.size();
                    items.add(babyItem);

                    for (int i = 0; i < qins.size(); i++) {
                        IMContactQin qin = qins.get(i);
                        if (qin == null) continue;
                        long uid = 0;
                        if (qin.getUid() != null) {
                            uid = qin.getUid();
                        }
                        // The signed-in user is never listed under their own baby.
                        if (uid == mUid) continue;

                        IMContactItem contactItem = null;
                        if (mItems != null) {
                            for (int j = 0; j < mItems.size(); j++) {
                                BaseItem item = mItems.get(j);
                                if (item != null && item.itemType == contactType) {
                                    IMContactItem tmp = (IMContactItem) item;
                                    if (tmp.userId == uid) {
                                        contactItem = tmp;
                                        contactItem.update(qin);
                                        mItems.remove(j);
                                        break;
                                    }
                                }
                            }
                        }
                        if (contactItem == null) {
                            contactItem = new IMContactItem(contactType, qin);
                        }
                        // Users in mSelectedUidList are shown selected but disabled, so they
                        // cannot be unselected here. Every other row takes its selected state from
                        // the current picks.
                        if (mSelected) {
                            if (containUid(selectedUids, contactItem.userId)) {
                                contactItem.selected = true;
                                contactItem.enable = false;
                            } else {
                                contactItem.selected = containUid(curSelected, contactItem.userId);
                            }
                        }
                        // A member row is visible only while its header is expanded, so a
                        // collapsed group stays collapsed after a rebuild.
                        contactItem.visible = babyItem.expanded;
                        contactItem.relative = true;
                        // last marks the final position of the sorted list. If that entry was
                        // skipped above, no row in the group gets last set to true.
                        contactItem.last = i == qins.size() - 1;
                        items.add(contactItem);
                    }

                    // Separators go between groups only; the closing spacer with the other flag
                    // value is added once after the loop.
                    if (l != local.size() - 1) {
                        items.add(new Custom20PxItem(6, false, true));
                    }
                } else {
                    // Same steps as the baby branch, but for a little class: header type 8 keyed
                    // by cid, and member rows built from IMContactMember.
                    LitClass lit = data.litClass;
                    if (lit == null) continue;
                    long cid = 0;
                    if (lit.getCid() != null) {
                        cid = lit.getCid();
                    }
                    List<IMContactMember> memberList =
                            BTEngine.singleton().getImMgr().getMemberListByCid(cid);
                    if (memberList == null || memberList.isEmpty()) {
                        if (l == local.size() - 1) {
                            items.add(new Custom20PxItem(6, false, true));
                        }
                        continue;
                    }

                    List<IMContactMember> members = sortMemberList(memberList);
                    LitClassItem litItem = null;
                    if (mItems != null) {
                        for (int i = 0; i < mItems.size(); i++) {
                            BaseItem item = mItems.get(i);
                            if (item != null && item.itemType == 8) {
                                LitClassItem tmp = (LitClassItem) item;
                                if (tmp.cid == cid) {
                                    litItem = tmp;
                                    litItem.update(lit);
                                    mItems.remove(i);
                                    break;
                                }
                            }
                        }
                    }
                    if (litItem == null) {
                        litItem = new LitClassItem(8, lit);
                        litItem.expanded = true;
                    }
                    litItem.memberNum = members.size();
                    items.add(litItem);

                    for (int i = 0; i < members.size(); i++) {
                        IMContactMember member = members.get(i);
                        if (member == null) continue;
                        long uid = 0;
                        if (member.getUid() != null) {
                            uid = member.getUid();
                        }
                        if (uid == mUid) continue;

                        IMContactItem contactItem = null;
                        if (mItems != null) {
                            for (int j = 0; j < mItems.size(); j++) {
                                BaseItem item = mItems.get(j);
                                if (item != null && item.itemType == contactType) {
                                    IMContactItem tmp = (IMContactItem) item;
                                    if (tmp.userId == uid) {
                                        contactItem = tmp;
                                        contactItem.update(member);
                                        mItems.remove(j);
                                        break;
                                    }
                                }
                            }
                        }
                        if (contactItem == null) {
                            contactItem = new IMContactItem(contactType, member);
                        }
                        if (mSelected) {
                            if (containUid(selectedUids, contactItem.userId)) {
                                contactItem.selected = true;
                                contactItem.enable = false;
                            } else {
                                contactItem.selected = containUid(curSelected, contactItem.userId);
                            }
                        }
                        contactItem.visible = litItem.expanded;
                        contactItem.relative = true;
                        contactItem.last = i == members.size() - 1;
                        items.add(contactItem);
                    }

                    // Separators go only between groups; the last group gets the closing spacer
                    // added after the loop instead.
                    if (l != local.size() - 1) {
                        items.add(new Custom20PxItem(6, false, true));
                    }
                }
            }
        }
        if(!items.isEmpty()) {
            items.add(new Custom20PxItem(6, false, false));
        }
        // Old items that found no match in the new data are dropped here along with the old list.
        mItems = items;
        stopFileLoad();
        // A list made only of spacers counts as empty, so the relative-empty message shows in that
        // case too.
        if (isListEmpty()) {
            String str = getResources().getString(R.string.str_im_relative_empty);
            setEmptyVisible(true, false, str);
        } else {
            setEmptyVisible(false, false, null);
        }
        if (mAdapter == null) {
            mAdapter = new ContactAdapter();
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true for null, for an empty list, or for a list whose only entries are nulls or type
     * 6 spacers. For example, [spacer, spacer] is empty, while [spacer, header] is not.
     */
    private boolean isListEmpty() {
        if (mItems == null || mItems.isEmpty()) return true;
        boolean empty = true;
        for (BaseItem item : mItems) {
            if (item != null && item.itemType != 6) {
                empty = false;
                break;
            }
        }
        return empty;
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Any reply ends the loading state. On success the rows are rebuilt from ImMgr's cached
        // lists. On failure the error empty view appears only if there are no rows to keep
        // showing.
        registerMessageReceiver("/im/baby/list", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setState(0, false, false, false);
                if (BaseActivity.isMessageOK(msg)) {
                    ImMgr mgr = BTEngine.singleton().getImMgr();
                    List<BabyData> babyList = mgr.getIMBabyDatas();
                    List<LitClass> litList = mgr.getIMLitClassList();
                    buildItemList(babyList, litList);
                } else {
                    if (mItems == null || mItems.isEmpty()) {
                        setEmptyVisible(true, true, null);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) return;
        // Request code 168 is the contact search started from this page. In share mode, a
        // successful search means the share is done, so this page closes with OK as well.
        if (requestCode == 168) {
            if (mFromShare) {
                setResult(Activity.RESULT_OK);
                finish();
            } else if (data != null) {
                long uid = data.getLongExtra("uid", 0);
                // A missing or non-positive uid is ignored. A uid already in the set skips the
                // limit check, and adding it again leaves the set unchanged.
                if (uid <= 0) return;
                if (mSelectedUids == null) {
                    mSelectedUids = new HashSet<Long>();
                }
                if (!mSelectedUids.contains(uid) && getSelectedUidSize() >= mMaxContact) {
                    CommonUI.showTipInfo(BabyRelativeListActivity.this, R.string.str_im_select_over_tip);
                    return;
                }
                mSelectedUids.add(uid);
                updateListAfterSelected();
                updateSelectBar();
                updateAvatarView();
            }
        }
    }

    /**
     * The search header opens the contact search with search type 2. It waits for a result only in
     * selection or share mode, and that result is handled in onActivityResult under code 168.
     */
    private void addSearchHeader() {
        View topView = LayoutInflater.from(BabyRelativeListActivity.this).inflate(
                R.layout.im_search_top_view, mListView, false);
        topView.findViewById(R.id.search_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AliAnalytics.logUserMsgV3(getPageName(), "IM_Search_User", null);
                Intent intent = new Intent(BabyRelativeListActivity.this, ContactSearchListActivity.class);
                if (mFromShare) {
                    intent.putExtra("im_share", true);
                    BTShareUtils.initShareIntent(intent, mShareTitle, mSharePic, mShareDes, mQbb6Url, mShareType, mShareMediaType, mShareExtInfo, mFlurryType);
                }
                intent.putExtra("im_view_select", mSelected);
                intent.putExtra("im_contact_search_type", 2);
                if (mSelected || mFromShare) {
                    BabyRelativeListActivity.this.startActivityForResult(intent, 168);
                } else {
                    BabyRelativeListActivity.this.startActivity(intent);
                }
            }
        });
        MonitorTextView textView = (MonitorTextView) topView.findViewById(R.id.search_icon);
        textView.setText(R.string.str_search);
        mListView.addHeaderView(topView);
    }

    @Override
    protected void searchContact() {
        String str = mSearchEt.getText().toString();
        // The raw text is compared with mKey, which is stored trimmed. So after "ab", typing "ab "
        // passes this check and runs the search again with the same key.
        if (TextUtils.equals(str, mKey)) return;
        try {
            // Keeps the cursor at the end of the text; any exception from setSelection is printed
            // and otherwise ignored.
            mSearchEt.setSelection(str.length());
        }catch (Exception e) {
            e.printStackTrace();
        }
        mKey = str.trim();
        // A non-empty key replaces mItems with the search results. Clearing the key rebuilds the
        // full grouped list from ImMgr's cached data.
        if (!TextUtils.isEmpty(mKey)) {
            mItems = searchRelative(true);
            if (mItems.isEmpty()) {
                String empty = getResources().getString(R.string.str_im_search_empty);
                setSearchEmptyState(true, empty);
            } else {
               setSearchEmptyState(false, null);
            }
            if (mAdapter == null) {
                mAdapter = new ContactAdapter();
                mListView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        } else {
            ImMgr mgr = BTEngine.singleton().getImMgr();
            buildItemList(mgr.getIMBabyDatas(), mgr.getIMLitClassList());
        }
    }

    /**
     * Shows or hides the search-empty view with the given text and no icon.
     */
    private void setSearchEmptyState(boolean show, String text) {
        BTViewUtils.setEmptyViewVisibleWithoutIcon(mSearchEmpty, BabyRelativeListActivity.this,
                show, false, text);
    }

    @Override
    public String getPageName() {
        // This name tags the analytics events logged in onCreate and by the search header click.
        return "IM_Baby_Relative";
    }

    @Override
    protected boolean needUpdateUserInfo() {
        return true;
    }
}
