/*
 * Base activity for the chat contact screens. onCreate reads the screen mode and share payload
 * from the intent; the rows live in mItems, and hooks such as isContact, searchContact and
 * updateTitle return defaults here. The selection is the union of mSelectedUids and the checked,
 * enabled selectable rows. collectSelected rebuilds it on each call, so the count, the title and
 * the returned uid list agree. Each edit of the search box calls searchContact, and searchItems
 * picks the rows that match mKey. Send in the share dialog shares the payload to a user, room or
 * service and closes the screen with a success result.
 */
package com.dw.btime.im;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.im.api.IMRoomUser;
import com.dw.btime.BTListBaseActivity;
import com.dw.btime.R;
import com.dw.btime.dto.im.IMContactMember;
import com.dw.btime.dto.im.IMContactQin;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.im.structv1.IMUsualContactV1;
import com.dw.btime.im.view.IMContactItem;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.im.view.IMContactItemView;
import com.dw.btime.im.view.IMContactSelectItemView;
import com.dw.btime.im.view.IMContactTitleItem;
import com.dw.btime.im.view.IMRoomItem;
import com.dw.btime.util.BTShareUtils;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.view.BTShareDlg;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * Shared frame of the contact lists (contacts, relatives, groups, fans, share targets, room
 * members): the intent's share data and select mode, the selected uids, the search box and the
 * list adapter. Item types: 1 contact, 7 selectable contact, 5 room; others are headers.
 */
public class ContactBaseListActivity extends BTListBaseActivity {
    protected ContactAdapter mAdapter;
    protected long mUid;
    protected long mRoomId;
    protected long mUpdateTime;
    protected long mNewUpdateTime;
    protected long mGroupUpdateTime;
    protected long mRelativeUpdateTime;
    protected long mCommunityUpdateTime;
    protected int mRequestId;
    protected int mEmptyHeight;
    /**
     * Unlimited unless select mode is on, in which case onCreate sets it to the room's member
     * limit minus the uids already given.
     */
    protected int mMaxContact = Integer.MAX_VALUE;
    protected boolean mSelected;
    protected boolean mFromShare;
    protected boolean mFromUserAdd;
    protected boolean mDataChanged;
    protected boolean mSucceed;
    protected boolean mPause;
    /**
     * Search text matched against nicknames in searchItems; when it is empty, nothing matches.
     */
    protected String mKey;
    protected String mShareTitle;
    protected String mSharePic;
    protected String mShareDes;
    protected String mShareExtInfo;
    protected String mQbb6Url;
    protected String mFlurryType;
    protected int mShareType;
    protected int mShareMediaType;
    /**
     * Uids chosen before this screen opened, loaded from im_cur_uid_list by setCurSelectedToSet;
     * collectSelected adds the rows checked here to them.
     */
    protected HashSet<Long> mSelectedUids = new HashSet<Long>();
    /**
     * Uids passed in im_uid_list as strings; in select mode their count is taken off the room
     * limit.
     */
    protected ArrayList<String> mSelectedUidList;
    protected EditText mSearchEt;
    protected View mSearchEmpty;
    protected Button mTitleRightBtn;

    /** One group of the relatives list: a baby (with its relatives) or a class (with its members). */
    protected static class LocalData {
        /**
         * When true, babyData is set; when false, the group is a class and litClass is set.
         */
        boolean isBaby;
        BabyData babyData;
        LitClass litClass;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The current user's uid, used to sort that user first and to drop them from a room's user
        // list.
        mUid = BTEngine.singleton().getUserMgr().getUID();
        mSelected = intent.getBooleanExtra("im_view_select", false);
        mFromShare = intent.getBooleanExtra("im_share", false);
        mFromUserAdd = intent.getBooleanExtra("from_im_user_add", false);
        mRoomId = intent.getLongExtra("room_id", 0);
        mSelectedUidList = intent.getStringArrayListExtra("im_uid_list");
        mShareTitle = intent.getStringExtra("im_share_title");
        mShareDes = intent.getStringExtra("im_share_des");
        mShareExtInfo = intent.getStringExtra("im_share_ext_info");
        mSharePic = intent.getStringExtra("im_share_picture");
        mQbb6Url = intent.getStringExtra("im_share_qbb6url");
        mShareType = intent.getIntExtra("im_share_type", 0);
        mShareMediaType = intent.getIntExtra("im_share_media_type", 0);
        mFlurryType = intent.getStringExtra("flurry_type");
        // For example, a room limit of 100 with 3 uids in im_uid_list leaves mMaxContact at 97;
        // with no list, the whole limit is available.
        if (mSelected) {
            int inRoom = mSelectedUidList == null ? 0 : mSelectedUidList.size();
            mMaxContact = BTEngine.singleton().getImMgr().getMaxRoomMember() - inRoom;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // True between onPause and onResume.
        mPause = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        mPause = false;
    }

    // Hooks the lists override.
    protected boolean isContact() { return false; }
    protected boolean isGroup() { return false; }
    protected boolean isCommunity() { return false; }
    protected boolean isShareTo() { return false; }
    protected boolean fromDel() { return false; }
    protected boolean needUpdateUserInfo() { return false; }
    protected boolean needGetUpdateTime() { return false; }
    protected void updateTitle(int cnt) { }
    protected void searchContact() { }

    /**
     * onBackPressed and confirm both leave through back, so a subclass that overrides it changes
     * both.
     */
    protected void back() {
        finish();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    protected void toUserDetail(IMContactItem info) {
        if (info != null) {
            toUserDetail(info.userId);
        }
    }

    protected void toUserDetail(long uid) {
        Intent intent = new Intent(this, UserDetailActivity.class);
        intent.putExtra("uid", uid);
        // Opened with request code 1, so its result comes back to onActivityResult.
        startActivityForResult(intent, 1);
    }

    protected void toP2pChat(IMContactItem info) {
        if (info == null) {
            return;
        }
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("uid", info.userId);
        // Type 2 opens a service chat and 0 a personal chat; toRoomChat uses 1.
        intent.putExtra("type", info.isService ? 2 : 0);
        startActivity(intent);
    }

    protected void toRoomChat(long roomId, String title) {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("room_id", roomId);
        intent.putExtra("im_chat_title", title);
        startActivity(intent);
    }

    protected void hideSoftKeyBoard(EditText editText) {
        KeyBoardUtils.hideSoftKeyBoard(this, editText);
    }

    protected BTShareDlg mShareDlg;
    private String mShareAvatar;

    /**
     * Asks with the share dialog (the tapped target, what is shared, a message to send with it); its Send shares
     * to the target (0 user, 1 room, 2 service; title: the chat's title) and closes the list.
     */
    protected void showShareDlg(String name, int sendMode, long id, String title, String avatar, int defAvatar) {
        // The dialog is built once and reused. Its Send listener reads mShareAvatar when tapped,
        // so the avatar from the latest call is the one stored on the contact.
        if (mShareDlg == null) {
            mShareDlg = new BTShareDlg(this, new BTShareDlg.OnSendClickListener() {
                @Override
                public void onSend(int shareType, long shareId, String tag, String extInfo) {
                    IMUsualContactV1 contact = new IMUsualContactV1();
                    contact.uid = shareId;
                    contact.nickname = tag;
                    contact.avatar = mShareAvatar;
                    // The target is recorded as a usual contact, marked as a service only when
                    // shareType is 2.
                    contact.isService = shareType == 2;
                    BTShareUtils.sendIMShare(mShareTitle, mSharePic, mShareDes, mQbb6Url, mShareType, mShareMediaType,
                            shareType, shareId, contact, extInfo);
                    // Success goes back to the caller as im_share_success with RESULT_OK, and then
                    // the list closes.
                    mSucceed = true;
                    Intent result = new Intent();
                    result.putExtra("im_share_success", true);
                    setResult(RESULT_OK, result);
                    finish();
                }
            }, false);
        }
        mShareAvatar = avatar;
        // The dialog shows the description, or the title when the description is empty.
        mShareDlg.showShareDlg(name, TextUtils.isEmpty(mShareDes) ? mShareTitle : mShareDes, mShareExtInfo, avatar, sendMode, id, title, defAvatar);
    }

    protected int getDefAvatarWidthGender(long uid) {
        // Returns the same default avatar for every uid.
        return R.drawable.ic_relative_default_f;
    }

    protected void initSearchBar() {
        mSearchEt = (EditText) findViewById(R.id.search_et);
        mSearchEmpty = findViewById(R.id.empty_search_result);
        if (mSearchEt != null) {
            mSearchEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) { }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit triggers searchContact, including the clear made by
                    // clearSearchContent.
                    searchContact();
                }
            });
        }
    }

    protected void clearSearchContent() {
        // Text is set only when the box holds some, so clearing an empty box starts no extra
        // search.
        if (mSearchEt != null && !TextUtils.isEmpty(mSearchEt.getText())) {
            mSearchEt.setText("");
        }
    }

    protected void confirm() {
        // The change flag is set before leaving, so whatever back does can see that the selection
        // was confirmed.
        mDataChanged = true;
        back();
    }

    protected void updateSelectBar() {
        int count = getSelectedUidSize();
        updateTitle(count);
        if (mTitleRightBtn != null) {
            // The right button is enabled only while at least one uid is selected, counting both
            // remembered uids and checked rows.
            mTitleRightBtn.setEnabled(count > 0);
        }
    }

    protected void updateAvatarView() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /** Marks every row of a uid picked on another screen as selected. */
    protected void updateListAfterSelected() {
        if (mItems != null) {
            for (BaseItem item : mItems) {
                // Rows are only ever checked here; a row whose uid is not in mSelectedUids keeps
                // its current state.
                if (item instanceof IMContactItem && mSelectedUids.contains(((IMContactItem) item).userId)) {
                    ((IMContactItem) item).selected = true;
                }
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /** Takes the current selection from the intent's "im_cur_uid_list". */
    protected void setCurSelectedToSet() {
        // Replaces the set outright; convertLong drops entries that are not numbers, and a missing
        // extra gives an empty set.
        mSelectedUids = new HashSet<Long>(convertLong(getIntent().getStringArrayListExtra("im_cur_uid_list")));
    }

    protected ArrayList<Long> getCurSelectedList() {
        return new ArrayList<Long>(mSelectedUids);
    }

    /** The selected uids: those remembered plus every selectable row still checked. */
    protected int getSelectedUidSize() {
        return collectSelected().size();
    }

    private HashSet<Long> collectSelected() {
        // Starts from a copy, so mSelectedUids is not changed. For example, remembered {5}, a
        // checked enabled row with uid 8 and a checked disabled row with uid 9 give {5, 8}; only
        // type 7 rows count.
        HashSet<Long> all = new HashSet<Long>(mSelectedUids);
        if (mItems != null) {
            for (BaseItem item : mItems) {
                if (item instanceof IMContactItem && item.itemType == 7) {
                    IMContactItem info = (IMContactItem) item;
                    if (info.selected && info.enable) {
                        all.add(info.userId);
                    }
                }
            }
        }
        return all;
    }

    protected void removeContact(long uid) {
        // Removes the uid only from the remembered set; a row with that uid that is still checked
        // keeps counting in collectSelected.
        mSelectedUids.remove(uid);
        mDataChanged = true;
    }

    protected ArrayList<String> convertString() {
        // The full selection, in the same string form as the im_uid_list and im_cur_uid_list
        // extras.
        ArrayList<String> list = new ArrayList<String>();
        for (Long uid : collectSelected()) {
            list.add(String.valueOf(uid));
        }
        return list;
    }

    protected ArrayList<Long> convertLong(List<String> list) {
        ArrayList<Long> result = new ArrayList<Long>();
        if (list != null) {
            for (String s : list) {
                try {
                    // Entries that are not numbers are logged and dropped, and the rest are kept
                    // in order.
                    result.add(Long.parseLong(s));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    protected boolean containUid(List<Long> list, long uid) {
        return list != null && list.contains(uid);
    }

    /** The room's users without the current user (who owns the room when it transfers it). */
    protected List<IMRoomUser> filterOwner(List<IMRoomUser> users) {
        List<IMRoomUser> result = new ArrayList<IMRoomUser>();
        if (users != null) {
            for (IMRoomUser user : users) {
                // Null entries are dropped; users with no uid, and users whose uid differs from
                // mUid, are kept.
                if (user != null && (user.getUserId() == null || user.getUserId() != mUid)) {
                    result.add(user);
                }
            }
        }
        return result;
    }

    /** The room's users still in it (status 0). */
    protected List<IMRoomUser> filterRemovedList(List<IMRoomUser> users) {
        List<IMRoomUser> result = new ArrayList<IMRoomUser>();
        if (users != null) {
            for (IMRoomUser user : users) {
                // A null status counts as still in the room, and null entries are dropped.
                if (user != null && (user.getStatus() == null || user.getStatus() == 0)) {
                    result.add(user);
                }
            }
        }
        return result;
    }

    /** Babies first, then classes, each in the order given. */
    protected List<LocalData> sortBabyAndClass(List<BabyData> babies, List<LitClass> classes) {
        List<LocalData> result = new ArrayList<LocalData>();
        if (babies != null) {
            for (BabyData baby : babies) {
                LocalData data = new LocalData();
                data.isBaby = true;
                data.babyData = baby;
                result.add(data);
            }
        }
        if (classes != null) {
            for (LitClass lit : classes) {
                LocalData data = new LocalData();
                data.litClass = lit;
                result.add(data);
            }
        }
        return result;
    }

    /** The relatives with the current user first, the others by uid. */
    protected List<IMContactQin> sortRelativeList(List<IMContactQin> list) {
        if (list == null) {
            return null;
        }
        // Sorts a copy, leaving the caller's list unchanged; a null list gives null.
        List<IMContactQin> sorted = new ArrayList<IMContactQin>(list);
        Collections.sort(sorted, new Comparator<IMContactQin>() {
            @Override
            public int compare(IMContactQin a, IMContactQin b) {
                return compareUid(a == null ? null : a.getUid(), b == null ? null : b.getUid());
            }
        });
        return sorted;
    }

    protected List<IMContactMember> sortMemberList(List<IMContactMember> list) {
        if (list == null) {
            return null;
        }
        List<IMContactMember> sorted = new ArrayList<IMContactMember>(list);
        Collections.sort(sorted, new Comparator<IMContactMember>() {
            @Override
            public int compare(IMContactMember a, IMContactMember b) {
                return compareUid(a == null ? null : a.getUid(), b == null ? null : b.getUid());
            }
        });
        return sorted;
    }

    private int compareUid(Long a, Long b) {
        // A missing uid counts as 0. The current user comes before everyone else, and the rest
        // follow in ascending uid order: with mUid 7, the uids [3, 7, 1] sort to [7, 1, 3].
        long ua = a == null ? 0 : a;
        long ub = b == null ? 0 : b;
        if (ua == ub) {
            return 0;
        }
        if (ua == mUid) {
            return -1;
        }
        if (ub == mUid) {
            return 1;
        }
        return Long.compare(ua, ub);
    }

    /** The contact rows of the current list whose name holds mKey. */
    protected List<BaseItem> searchRelative(boolean select) {
        return searchItems(select);
    }

    protected List<BaseItem> searchFans(boolean select) {
        return searchItems(select);
    }

    private List<BaseItem> searchItems(boolean select) {
        List<BaseItem> result = new ArrayList<BaseItem>();
        HashSet<Long> seen = new HashSet<Long>();
        // An empty mKey gives no results. Matching is a case-sensitive substring test on the
        // nickname, and a uid already added is skipped, so a user listed in two groups appears
        // once.
        if (mItems != null && !TextUtils.isEmpty(mKey)) {
            for (BaseItem item : mItems) {
                if (item instanceof IMContactItem) {
                    IMContactItem info = (IMContactItem) item;
                    if (info.nickname != null && info.nickname.contains(mKey) && seen.add(info.userId)) {
                        // Matched rows are made visible; rows that do not match keep their visible
                        // flag.
                        info.visible = true;
                        if (select) {
                            // In select mode, a row comes back checked if its uid is already
                            // selected anywhere, and a row that is already checked stays checked.
                            info.selected = collectSelected().contains(info.userId) || info.selected;
                        }
                        result.add(info);
                    }
                }
            }
        }
        return result;
    }

    /** Rows of mItems: contacts (1, 7) and rooms (5) get their views; the other types a blank row. */
    protected class ContactAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems == null || position < 0 || position >= mItems.size() ? null : mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 10;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            // Each itemType from 0 to 9 gets its own recycled views, and types outside that range
            // are clamped: 12 maps to 9 and -1 to 0.
            return item == null ? 0 : Math.max(0, Math.min(9, item.itemType));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            LayoutInflater inflater = LayoutInflater.from(ContactBaseListActivity.this);
            // Selectable contacts (type 7) are tested before other contacts so that they get the
            // select layout.
            if (item instanceof IMContactItem && item.itemType == 7) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.im_contact_select_item_view, parent, false);
                }
                ((IMContactSelectItemView) convertView).setInfo((IMContactItem) item);
            } else if (item instanceof IMContactItem) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.im_contact_item_view, parent, false);
                }
                ((IMContactItemView) convertView).setInfo((IMContactItem) item);
                // The avatar is loaded again each time the row is bound, since the view may be
                // recycled from another row.
                BTImageLoader.loadImage(ContactBaseListActivity.this, ((IMContactItem) item).avatarItem, (IMContactItemView) convertView);
            } else if (item instanceof IMRoomItem) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.im_contact_item_view, parent, false);
                }
                ((IMContactItemView) convertView).setInfo((IMRoomItem) item);
                BTImageLoader.loadImage(ContactBaseListActivity.this, ((IMRoomItem) item).avatarItem, (IMContactItemView) convertView);
            } else if (item instanceof IMContactTitleItem) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.im_contact_title_item, parent, false);
                }
                ((TextView) convertView).setText(((IMContactTitleItem) item).title);
            } else if (convertView == null) {
                // Any other item gets an empty View when none is given, or keeps the recycled view
                // it was handed.
                convertView = new View(ContactBaseListActivity.this);
            }
            return convertView;
        }
    }
}
