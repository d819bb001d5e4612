/*
 * Builds a name search over one contact source and acts on the row the user taps. onCreate creates
 * an empty mItems and its adapter, then loads the chosen source once into mAllItems before setting
 * up the search bar. searchContact copies the entries of mAllItems whose name contains the key
 * into mItems, which backs the adapter. onItemTap then does one of four things with the tapped
 * row: opens the share dialog, returns the uid to the caller, or opens the room chat, the service
 * chat or the user page. Several flags it reads (mSelected, mFromShare, mRoomId, mUid) belong to
 * ContactBaseListActivity.
 */
package com.dw.btime.im;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.R;
import com.dw.btime.dto.im.IMContactCommunity;
import com.dw.btime.dto.im.IMContactQin;
import com.dw.btime.dto.im.IMRoom;
import com.bravero.webser.im.api.IMRoomUser;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ImMgr;
import com.dw.btime.im.structv1.IMUsualContactV1;
import com.dw.btime.im.view.IMContactItem;
import com.dw.btime.im.view.IMRoomItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches one contact list by name. "im_contact_search_type": 1 rooms, 2 baby relatives,
 * 3 community fans, 4 usual contacts, 5 users of room "room_id". A tap shares to the row in share
 * mode, hands the uid back (request 168) when picking, and otherwise opens the chat or the user.
 */
public class ContactSearchListActivity extends ContactBaseListActivity {
    /**
     * Read once from the intent. A missing extra (default 4) and any value other than 1, 2, 3 or 5
     * both fall into the usual-contact branch of loadAllItems.
     */
    private int mSearchType;
    /**
     * When true, picking a user in the picker branch of onItemTap also requests that mRoomId's
     * host role move to that user.
     */
    private boolean mFromTransfer;
    /**
     * Unfiltered source list, filled only by loadAllItems in onCreate. It is never refreshed, so
     * later cache changes do not show on this screen.
     */
    private final List<BaseItem> mAllItems = new ArrayList<BaseItem>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSearchType = getIntent().getIntExtra("im_contact_search_type", 4);
        mFromTransfer = getIntent().getBooleanExtra("im_from_transfer_room_master", false);
        setContentView(R.layout.im_contact_search_list);
        findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Adapter positions exclude header views; with one header, tapping row 1 gives
                // position 0. Taps outside the adapter's range are ignored.
                position -= mListView.getHeaderViewsCount();
                if (mAdapter != null && position >= 0 && position < mAdapter.getCount()) {
                    onItemTap((BaseItem) mAdapter.getItem(position));
                }
            }
        });
        // mItems starts empty, so the list shows nothing until a non-empty key is searched.
        mItems = new ArrayList<BaseItem>();
        mAdapter = new ContactAdapter();
        mListView.setAdapter(mAdapter);
        loadAllItems();
        initSearchBar();
    }

    private void loadAllItems() {
        ImMgr mgr = BTEngine.singleton().getImMgr();
        if (mSearchType == 1) {
            List<IMRoom> rooms = mgr.getIMRoomCache();
            if (rooms != null) {
                for (IMRoom room : rooms) {
                    if (room != null) {
                        // Rooms skip addContact, so they are not deduplicated; only null entries
                        // are dropped.
                        mAllItems.add(new IMRoomItem(5, room));
                    }
                }
            }
        } else if (mSearchType == 2) {
            List<BabyData> babies = mgr.getIMBabyDatas();
            if (babies != null) {
                for (BabyData baby : babies) {
                    // Qin lists are looked up by BID, so a baby without one is skipped. A relative
                    // listed under several babies is added once, because addContact checks the
                    // uid.
                    if (baby == null || baby.getBID() == null) {
                        continue;
                    }
                    List<IMContactQin> qins = mgr.getQinListByBid(baby.getBID());
                    if (qins != null) {
                        for (IMContactQin qin : qins) {
                            addContact(new IMContactItem(itemType(), qin));
                        }
                    }
                }
            }
        } else if (mSearchType == 3) {
            List<IMContactCommunity> fans = mgr.getCommunityCache();
            if (fans != null) {
                for (IMContactCommunity fan : fans) {
                    addContact(new IMContactItem(itemType(), fan));
                }
            }
        } else if (mSearchType == 5) {
            // The room's users pass through filterRemovedList and then filterOwner. The result is
            // iterated without a null check. These rows always use item type 1, whatever mSelected
            // is.
            List<IMRoomUser> users = filterOwner(filterRemovedList(mgr.getRoomUserList(mRoomId)));
            for (IMRoomUser user : users) {
                addContact(new IMContactItem(1, user));
            }
        } else {
            List<IMUsualContactV1> contacts = mgr.getIMUsualContactCache();
            if (contacts != null) {
                for (IMUsualContactV1 contact : contacts) {
                    addContact(new IMContactItem(itemType(), contact));
                }
            }
        }
    }

    private int itemType() {
        // Type 7 rows are the selectable kind used while picking; otherwise type 1.
        return mSelected ? 7 : 1;
    }

    /** Each uid once; the current user is left out. */
    private void addContact(IMContactItem item) {
        // The first item with a given uid wins. The scan only compares against IMContactItem
        // entries, and it is linear, so loading n contacts costs up to n² comparisons.
        if (item.userId == mUid) {
            return;
        }
        for (BaseItem old : mAllItems) {
            if (old instanceof IMContactItem && ((IMContactItem) old).userId == item.userId) {
                return;
            }
        }
        mAllItems.add(item);
    }

    @Override
    protected void searchContact() {
        // The key is trimmed, so a key of only spaces counts as empty. An empty key clears the
        // results.
        mKey = mSearchEt.getText().toString().trim();
        mItems.clear();
        if (!TextUtils.isEmpty(mKey)) {
            for (BaseItem item : mAllItems) {
                // Any item that is not a room is cast to IMContactItem; loadAllItems adds only
                // these two kinds. The match is a case-sensitive substring: "Ann" matches "Anna"
                // but not "anna".
                String name = item instanceof IMRoomItem ? ((IMRoomItem) item).name : ((IMContactItem) item).nickname;
                if (name != null && name.contains(mKey)) {
                    mItems.add(item);
                }
            }
        }
        if (mSearchEmpty != null) {
            // The empty view shows only when a non-empty key found nothing, not while the key is
            // blank.
            mSearchEmpty.setVisibility(!TextUtils.isEmpty(mKey) && mItems.isEmpty() ? View.VISIBLE : View.GONE);
        }
        mAdapter.notifyDataSetChanged();
        // Only the final item of the new result gets last = true; every other item gets false.
        for (BaseItem item : mItems) {
            if (item instanceof IMContactItem) {
                ((IMContactItem) item).last = item == mItems.get(mItems.size() - 1);
            } else if (item instanceof IMRoomItem) {
                ((IMRoomItem) item).last = item == mItems.get(mItems.size() - 1);
            }
        }
    }

    private void onItemTap(BaseItem item) {
        if (item instanceof IMRoomItem) {
            IMRoomItem room = (IMRoomItem) item;
            // A room with an empty name falls back to the default string for the chat title and
            // for the share dialog's name argument. The dialog's first argument still gets the raw
            // name.
            String name = TextUtils.isEmpty(room.name) ? getString(R.string.str_im_room_name_default) : room.name;
            if (mFromShare) {
                // The second argument is the target kind: 1 for a room, 2 for the service, 0 for a
                // user.
                showShareDlg(room.name, 1, room.roomId, name, room.avatar, 0);
            } else {
                toRoomChat(room.roomId, name);
                // RESULT_OK lets the caller close as well, once the chat is open.
                setResult(RESULT_OK);
                finish();
            }
        } else if (item instanceof IMContactItem) {
            IMContactItem info = (IMContactItem) item;
            if (mFromShare) {
                showShareDlg(info.nickname, info.isService ? 2 : 0, info.userId, info.nickname, info.avatar,
                        getDefAvatarWidthGender(info.userId));
            } else if (mSelected || mSearchType == 5) {
                if (mFromTransfer) {
                    // The transfer request is fired and the activity finishes without waiting for
                    // its reply.
                    BTEngine.singleton().getImMgr().requestHostTransfer(mRoomId, info.userId);
                }
                Intent intent = new Intent();
                intent.putExtra("uid", info.userId);
                intent.putExtra("im_room_user_nickname", info.nickname);
                setResult(RESULT_OK, intent);
                finish();
            } else if (info.isService) {
                toP2pChat(info);
            } else {
                toUserDetail(info);
            }
        }
    }

    @Override
    public String getPageName() {
        return "IM_Contact_Search";
    }
}
