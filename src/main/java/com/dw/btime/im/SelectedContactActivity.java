/*
 * Shows contacts and room members in one of three modes chosen by intent flags. In delete mode
 * (fromDelete), members are selectable type-7 rows, leaving out status-1 members and the current
 * user, and the selected ones are kicked. In view mode (fromView), all members appear as type-1
 * rows that open user details, and the right button opens room creation prefilled with the member
 * ids. Otherwise the selected contacts are shown as type-7 rows, followed by room members when
 * mFromUserAdd is set, and back() returns the changed selection. onCreate picks the title and
 * buttons, setContactItems builds mItems and the adapter, and the kick and join messages finish
 * the screen on success.
 */
package com.dw.btime.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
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
import com.bravero.webser.im.api.IMRoomUser;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.im.view.IMContactItem;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.RefreshableView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SelectedContactActivity extends ContactBaseListActivity {
    /**
     * Comes from setRightTool(11) and may be null. Every use checks for null first.
     */
    private Button rightButton;
    private TitleBar titleBar;
    /**
     * Loaded only in the user-add, delete or view modes. In the plain selection mode it stays
     * null.
     */
    private List<IMRoomUser> roomUsers;
    /**
     * Set on back key down so that onKeyUp acts only on a back press that began while this
     * activity was showing.
     */
    private boolean backKeyDown = false;
    private boolean fromDelete;
    private boolean fromView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromDelete = getIntent().getBooleanExtra("from_im_user_del", false);
        fromView = getIntent().getBooleanExtra("from_im_user_view", false);
        // Only the plain selection mode calls setCurSelectedToSet before the manager's selected
        // contact list is read.
        if(!fromDelete && !fromView)
            setCurSelectedToSet();
        List<IMContactItem> contactList = BTEngine.singleton().getImMgr().getSelectedContactList();
        setContentView(R.layout.im_refresh_list);

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        // By default the title counts the selected contacts. In view mode the count is replaced by
        // the number of room members.
        int cnt = (contactList == null || contactList.isEmpty()) ? 0 : contactList.size();
        if(mFromUserAdd || fromDelete || fromView) {
            roomUsers = BTEngine.singleton().getImMgr().getRoomUserList(mRoomId);
            if(fromView)
                cnt = roomUsers == null ? 0 : roomUsers.size();
        }
        String title;
        if(fromDelete)
            title = getResources().getString(R.string.str_im_delete_room_user);
        else if(fromView)
            title = getResources().getString(R.string.str_im_all_member);
        else
            title = getResources().getString(R.string.str_im_selected_contact, cnt);
        titleBar.setTitle(title);
        rightButton = (Button) titleBar.setRightTool(11);
        if(fromDelete) {
            if(rightButton != null)
                rightButton.setText(R.string.str_im_delete);
        }else if(fromView) {
            // In view mode, once the member count reaches getMaxRoomMember, the right tool is
            // replaced through setRightTool(0) instead of being labelled as add.
            if(cnt >= BTEngine.singleton().getImMgr().getMaxRoomMember())
                titleBar.setRightTool(0);
            else {
                if (rightButton != null)
                    rightButton.setText(R.string.str_im_add);
            }
        }
        // Only the delete and view modes get a left back tool here.
        if(fromDelete || fromView) {
            titleBar.setLeftTool(1);
            titleBar.setOnBackListener(new TitleBar.OnBackListener() {
                @Override
                public void onBack(View v) {
                    finish();
                }
            });
        }
        // The confirm action depends on the mode: kick the selected users, open room creation, or
        // return the selection.
        titleBar.setOnConfirmListener(new TitleBar.OnConfirmListener(){
            @Override
            public void onConfirm(View v) {
                if(fromDelete) {
                    kickSelectedUsers();
                } else if(fromView) {
                    openCreateRoom();
                }else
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
        mEmpty = findViewById(R.id.empty);
        mUpdateBar = (RefreshableView)findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mAdapter == null || mListView == null) {
                    return;
                }
                // Header views are subtracted so that position indexes the adapter. Out-of-range
                // taps return.
                position -= mListView.getHeaderViewsCount();
                if (position < 0 || position >= mAdapter.getCount()) {
                    return;
                }
                BaseItem baseItem = (BaseItem)mAdapter.getItem(position);
                if (baseItem == null) {
                    return;
                }
                // Outside view mode, only type-7 rows toggle selection. In view mode, only type-1
                // rows open details.
                if(!fromView && baseItem.itemType == 7) {
                    IMContactItem item = (IMContactItem)baseItem;
                    // Marks the selection as edited, so that back() returns the uid list to the
                    // caller.
                    mDataChanged = true;
                    toggleSelected(item.userId);
                    mAdapter.notifyDataSetChanged();
                    // The selection is read after toggleSelected has flipped it, so a row that has
                    // just been deselected is passed to removeContact.
                    if(!item.selected)
                        removeContact(item.userId);
                    updateSelectBar();
                }else if(fromView && baseItem.itemType == 1) {
                    IMContactItem item = (IMContactItem) baseItem;
                    toUserDetail(item.userId);
                }
            }
        });
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this),
                true, this));
        mListView.setVerticalScrollBarEnabled(false);

        setState(0, false, false, false);
        // The delete and view modes ignore the selected contact list and show only room members.
        if(fromDelete || fromView)
            setContactItems(null, roomUsers);
        else
            setContactItems(contactList, roomUsers);
        updateSelectBar();
        AliAnalytics.logUserMsgV3WithoutBhv(getPageName(), null);
    }

    /**
     * Returns the uid list from convertString and the changed flag only in the plain selection
     * mode, and only after an edit. In every case the screen finishes.
     */
    @Override
    protected void back() {
        if(mDataChanged && !fromDelete && !fromView) {
            Intent intent = new Intent();
            ArrayList<String> strList = convertString();
            intent.putStringArrayListExtra("im_uid_list", strList);
            intent.putExtra("data_updated", mDataChanged);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Opens the member's detail screen for this room (im_from_p2p false) with request code 154.
     */
    @Override
    protected void toUserDetail(long uid) {
        Intent intent = new Intent(this, UserDetailActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("im_from_p2p", false);
        intent.putExtra("room_id", mRoomId);
        startActivityForResult(intent, 154);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyDown = true;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK && backKeyDown) {
            backKeyDown = false;
            back();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Returns null when no room users were loaded. Otherwise it returns the ids of the non-null
     * users as strings, skipping any user whose id is null.
     */
    private ArrayList<String> collectUserIds() {
        if(roomUsers != null) {
            ArrayList<String> ids = new ArrayList<>();
            for(IMRoomUser user : roomUsers) {
                if(user == null || user.getUserId() == null)
                    continue;
                ids.add(String.valueOf(user.getUserId()));
            }
            return ids;
        }
        return null;
    }

    /**
     * Starts room creation in add mode with the current member ids and this room id. This screen
     * stays open; a successful join message finishes it.
     */
    private void openCreateRoom() {
        Intent intent = new Intent(this, CreateRoomActivity.class);
        ArrayList<String> strList = collectUserIds();
        if(strList != null)
            intent.putStringArrayListExtra("im_selected_uid_list", strList);
        intent.putExtra("from_im_user_add", true);
        intent.putExtra("room_id", mRoomId);
        startActivity(intent);
    }

    /**
     * An empty selection shows the kick tip and sends nothing. Otherwise the non-null uids are
     * copied into a list, the waiting dialog is shown, and the kick request is sent. The
     * "/im/room/user/kick" listener handles the result.
     */
    private void kickSelectedUsers() {
        if(mSelectedUids == null || getSelectedUidSize() == 0){
            CommonUI.showTipInfo(this, R.string.str_im_kick_tip);
            return;
        }
        Iterator<Long> iterator = mSelectedUids.iterator();
        if(!iterator.hasNext())
            return;
        List<Long> users = new ArrayList<Long>();
        while(iterator.hasNext())
        {
            Long uid = iterator.next();
            if(uid == null)
                continue;
            users.add(uid);
        }
        showBTWaittingDialog();
        BTEngine.singleton().getImMgr().kickUsersFromRoom(mRoomId, users);
    }

    @Override
    protected boolean fromDel() {
        return fromDelete;
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Success closes the screen. A failure is reported only while the activity is not paused:
        // network errors are shown by their code in arg1, and any other error by the text from
        // getErrorInfo.
        registerMessageReceiver("/im/room/user/kick", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if(BaseActivity.isMessageOK(msg)) {
                    finish();
                }else if(!mPause) {
                    if(BTNetWorkUtils.isNetworkError(msg.arg1))
                        CommonUI.showError(SelectedContactActivity.this, msg.arg1);
                    else
                        CommonUI.showError(SelectedContactActivity.this, getErrorInfo(msg));
                }
            }
        });
        // Any successful join message finishes this screen, for example after members are added
        // through openCreateRoom.
        registerMessageReceiver("/im/room/user/join", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if(BaseActivity.isMessageOK(msg)) {
                    finish();
                }
            }
        });
    }

    @Override
    protected void updateTitle(int cnt) {
        if(fromDelete){
            if(rightButton != null){
                if(cnt > 0) {
                    rightButton.setText(getResources().getString(R.string.str_im_delete_format, cnt));
                    rightButton.setEnabled(true);
                    rightButton.setTextColor(getResources().getColor(R.color.textcolor_title_bar_yellow));
                }
                else {
                    rightButton.setText(getResources().getString(R.string.str_im_delete));
                    rightButton.setEnabled(false);
                    rightButton.setTextColor(getResources().getColor(R.color.textcolor_title_bar_yellow_dis));
                }
            }
        }else if(!fromView){
            if(rightButton != null)
                titleBar.setTitle(getResources().getString(R.string.str_im_selected_contact, cnt));
        }
    }

    /**
     * Flips selected on every type-7 item with this uid. Type-1 rows are never toggled.
     */
    private void toggleSelected(long uid) {
        if(mItems != null) {
            for (int i = 0; i < mItems.size(); ++i) {
                BaseItem item = mItems.get(i);
                if(item != null && item.itemType == 7) {
                    IMContactItem user = (IMContactItem)item;
                    long userId = user.userId;
                    if(userId == uid)
                        user.selected = !user.selected;
                }
            }
        }
    }

    /**
     * Contacts come first and then room members. Delete mode makes members selectable type-7 rows
     * that start unselected, leaving out status-1 members and the current user (mUid). The other
     * modes add every non-null member as a selected type-1 row. The adapter is attached even when
     * the list is empty.
     */
    private void setContactItems(List<IMContactItem> contactList, List<IMRoomUser> roomUsers) {
        List<BaseItem> items = new ArrayList<BaseItem>();

        if(contactList != null) {
            // Reverses the passed list in place, so the caller's list object is reordered as well.
            Collections.reverse(contactList);
            for(int i = 0; i < contactList.size(); ++i) {
                IMContactItem user = contactList.get(i);
                if(user == null)
                    continue;
                // A contact row is marked last only when no room members follow and it sits at the
                // final index.
                if((roomUsers == null || roomUsers.isEmpty())
                        && i == contactList.size() - 1)
                    user.last = true;
                else
                    user.last = false;
                user.relative = false;
            }

            items.addAll(contactList);
        }
        if (roomUsers != null) {
            for (int i = 0; i < roomUsers.size(); i++) {
                IMRoomUser user = roomUsers.get(i);
                // A member whose id is null keeps uid 0, so it is never matched as the current
                // user and skipped.
                long uid = 0;
                if (user == null)
                    continue;
                // when deleting, skip users whose status is 1
                if(fromDelete && user.getStatus() != null && user.getStatus().intValue() == 1)
                    continue;
                if(user.getUserId() != null)
                    uid = user.getUserId();
                if(fromDelete && uid == mUid)
                    continue;
                IMContactItem item = new IMContactItem(fromDelete ? 7 : 1, user);
                item.selected = !fromDelete;
                // last follows the index in roomUsers, not in the rows actually added. If the
                // final member is skipped, for example the current user in delete mode, no member
                // row is marked last.
                if (i == roomUsers.size() - 1)
                    item.last = true;
                else
                    item.last = false;
                items.add(item);
            }
        }
        mItems = items;

        stopFileLoad();
        if (mItems == null || mItems.isEmpty()) {
            // Unlike the select-user screen, the empty view here is shown without any text.
            setEmptyVisible(true, false, null);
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

    @Override
    public String getPageName() {
        // Both delete mode and plain selection mode log under the create-room page name. Only view
        // mode logs as the member list.
        return fromView ? "IM_Room_User_List" : "IM_Create_Room_Selected_User";
    }
}
