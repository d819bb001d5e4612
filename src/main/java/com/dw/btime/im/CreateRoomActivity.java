/*
 * Lists the usual contacts, leaving out the service and the current user, as checkable rows,
 * capped at mMaxContact new picks. Uids already in the room start checked and disabled. confirm
 * sends only the newly picked uids: it asks ImMgr to add them to mRoomId, or to create a room from
 * the preset and picked uids together. The replies come back through the "/im/room/create" and
 * "/im/room/user/join" receivers. Each receiver closes the wait dialog that confirm opened, then
 * opens the new chat, finishes, or shows the error.
 */
package com.dw.btime.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.bravero.webser.im.api.IMRoomRes;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.im.IMRoom;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.im.structv1.IMUsualContactV1;
import com.dw.btime.im.view.IMContactItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks usual contacts for a new group chat, or ("room_id" set) adds them to that room. The uids
 * in "im_selected_uid_list" are already in and stay checked; confirm creates the room and opens
 * its chat, or joins the picked users.
 */
public class CreateRoomActivity extends ContactBaseListActivity {
    private ArrayList<Long> mPresetUids;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result is used with size() right away, so convertLong must give a non-null list even
        // when the extra is absent.
        mPresetUids = convertLong(getIntent().getStringArrayListExtra("im_selected_uid_list"));
        // Room capacity minus the members already in: a maximum of 50 with 3 presets leaves 47
        // picks. With presets at or over the maximum the cap is 0 or less, so no unchecked row can
        // be picked.
        mMaxContact = BTEngine.singleton().getImMgr().getMaxRoomMember() - mPresetUids.size();
        setContentView(R.layout.im_refresh_list);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        // A positive mRoomId means add-user mode. It decides both the title and which request
        // confirm sends.
        titleBar.setTitle(mRoomId > 0 ? R.string.str_im_add_room_user : R.string.str_im_create_room);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                back();
            }
        });
        mTitleRightBtn = (Button) titleBar.setRightTool(11);
        BTViewUtils.setTitleBarRightBg(mTitleRightBtn);
        titleBar.setOnConfirmListener(new TitleBar.OnConfirmListener() {
            @Override
            public void onConfirm(View v) {
                confirm();
            }
        });
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                position -= mListView.getHeaderViewsCount();
                if (mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
                    return;
                }
                BaseItem item = (BaseItem) mAdapter.getItem(position);
                // Preset rows are disabled, so taps on them do nothing.
                if (item instanceof IMContactItem && ((IMContactItem) item).enable) {
                    IMContactItem info = (IMContactItem) item;
                    // Only checking a row is capped; unchecking is always allowed.
                    if (!info.selected && getSelectedUidSize() >= mMaxContact) {
                        CommonUI.showTipInfo(CreateRoomActivity.this, R.string.str_im_select_over_tip);
                        return;
                    }
                    // Only unchecking calls removeContact. updateSelectBar then redraws the
                    // selection bar from the new state.
                    info.selected = !info.selected;
                    if (!info.selected) {
                        removeContact(info.userId);
                    }
                    updateSelectBar();
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        List<BaseItem> items = new ArrayList<BaseItem>();
        List<IMUsualContactV1> contacts = BTEngine.singleton().getImMgr().getIMUsualContactCache();
        if (contacts != null) {
            for (IMUsualContactV1 contact : contacts) {
                // Null entries, the service contact and the current user are never offered.
                if (contact == null || contact.isService || contact.uid == mUid) {
                    continue;
                }
                IMContactItem item = new IMContactItem(7, contact);
                if (containUid(mPresetUids, contact.uid)) {
                    // Presets start checked and cannot be unchecked, because disabled rows ignore
                    // taps.
                    item.selected = true;
                    item.enable = false;
                }
                items.add(item);
            }
        }
        mItems = items;
        // The empty view shows when no contact can be offered at all.
        setEmptyVisible(items.isEmpty(), false, null);
        mAdapter = new ContactAdapter();
        mListView.setAdapter(mAdapter);
        // Run once after the list is built, so the bar shows the preset selection from the start.
        updateSelectBar();
    }

    /** The uids picked here, without those already in the room. */
    private ArrayList<Long> pickedUids() {
        ArrayList<Long> uids = new ArrayList<Long>();
        for (String s : convertString()) {
            // convertString yields uid strings. parseLong throws NumberFormatException on any
            // entry that is not a number.
            long uid = Long.parseLong(s);
            // Presets are dropped so they are never sent again as new members.
            if (!containUid(mPresetUids, uid)) {
                uids.add(uid);
            }
        }
        return uids;
    }

    @Override
    protected void confirm() {
        ArrayList<Long> uids = pickedUids();
        // With nothing newly picked, confirm does nothing and opens no wait dialog.
        if (uids.isEmpty()) {
            return;
        }
        showBTWaittingDialog();
        // Join sends only the new uids, while create sends presets first and then new picks:
        // presets [1, 2] with pick [5] create a room with [1, 2, 5].
        if (mRoomId > 0) {
            BTEngine.singleton().getImMgr().requestRoomUserJoin(mRoomId, uids);
        } else {
            ArrayList<Long> all = new ArrayList<Long>(mPresetUids);
            all.addAll(uids);
            BTEngine.singleton().getImMgr().requestRoomCreate(all);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/im/room/create", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                // A room counts only when the message is OK, obj is an IMRoomRes and the room has
                // an id. Anything else shows the error code from arg1.
                IMRoom room = BaseActivity.isMessageOK(msg) && msg.obj instanceof IMRoomRes ? ((IMRoomRes) msg.obj).getRoom() : null;
                if (room == null || room.getRoomId() == null) {
                    CommonUI.showError(CreateRoomActivity.this, msg.arg1);
                    return;
                }
                Intent intent = new Intent(CreateRoomActivity.this, ChatActivity.class);
                // Type 1 opens ChatActivity as a room chat. finish() then keeps this picker off
                // the back stack.
                intent.putExtra("type", 1);
                intent.putExtra("room_id", room.getRoomId());
                intent.putExtra("im_chat_title", room.getName());
                startActivity(intent);
                finish();
            }
        });
        registerMessageReceiver("/im/room/user/join", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    // A successful join just finishes, without setting a result.
                    finish();
                } else {
                    CommonUI.showError(CreateRoomActivity.this, msg.arg1);
                }
            }
        });
    }

    @Override
    public String getPageName() {
        return "IM_Create_Room";
    }
}
