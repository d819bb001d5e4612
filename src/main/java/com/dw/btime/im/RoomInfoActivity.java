/*
 * Shows and edits the settings of one IM room, named by the "room_id" extra. The screen covers the
 * member grid, room name, the user's own nickname, do-not-disturb, saving the room, the
 * baby-birthday display, searching and clearing history, leaving, and transferring the host role.
 * Room data is read from BTEngine's ImMgr at creation and cached in fields, and registered
 * broadcasts and edit-screen results refresh those fields and views. Toggles send their requests
 * to ImMgr at once, while leaving waits for the server reply before finishing. On back,
 * finishWithResult compares the current state with the state at creation to decide whether to
 * return RESULT_OK with title data.
 */
package com.dw.btime.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.im.IMRoom;
import com.bravero.webser.im.api.IMRoomUser;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ImMgr;
import com.dw.btime.im.view.IMRoomUserGridView;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.ToggleButtonH;
import com.dw.btime.view.dialog.BTDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the member grid's listener, so add, delete and thumbnail taps on the grid arrive
 * in onAdd, onDel and onThumbClick.
 */
public class RoomInfoActivity extends BaseActivity implements IMRoomUserGridView.OnThumbClickListener{
    private long roomId;
    /**
     * Stays 0 when the room has no type; type 1 hides the exit, birthday and host-transfer rows
     * and removes the grid's add and delete.
     */
    private int roomType = 0;
    private IMRoom room;
    private long currentUid;
    /**
     * Drives the title text and whether the "all members" row shows; it is refreshed from ImMgr on
     * room-info broadcasts.
     */
    private int memberCount;
    /**
     * Compared with currentUid to decide delete rights, host transfer and, in host-only rooms, add
     * rights.
     */
    private long creatorId;
    private String roomName;
    private String nickname;

    private IMRoomUserGridView userGridView;
    private TitleBar titleBar;
    private List<IMRoomUser> roomUsers;
    private MonitorTextView roomNameView;
    private MonitorTextView nicknameView;
    private View rootView;
    private TextView allMembersView;
    private ImageView allUserDivider;
    private ToggleButtonH msgQuietToggle;
    private ToggleButtonH saveRoomToggle;

    /**
     * Set on key down and required on key up, so a back key-up whose key-down was not seen here
     * falls through to the default handling.
     */
    private boolean backKeyPressed = false;
    /**
     * While true, toasts and error messages from the leave reply are not shown.
     */
    private boolean paused;
    /**
     * Birthday-display setting as read in initViews; finishWithResult compares the current setting
     * against it.
     */
    private int showBabyBirth;
    /**
     * Set by refreshRoomInfo and by name or nickname edits, and never cleared while the screen
     * lives.
     */
    private boolean infoChanged;
    public static final int EDIT_NICKNAME = 0;
    public static final int EDIT_ROOMNAME = 1;

    /**
     * Created on the main thread; only used to delay hiding the waiting dialog after clearing
     * messages.
     */
    private Handler handler = new Handler();
    private View transferHostView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_room_info);

        currentUid = BTEngine.singleton().getUserMgr().getUID();
        roomId = getIntent().getLongExtra("room_id", 0);

        // If ImMgr has no room for this id, the screen closes at once and none of the views are
        // set up.
        room = BTEngine.singleton().getImMgr().getIMRoom(roomId);
        if(room == null) {
            finish();
            return;
        }
        // The room's boxed values may be null, in which case the fields keep their defaults of 0.
        if(room.getType() != null) {
            roomType = room.getType();
        }
        if(room.getSize() != null) {
            memberCount = room.getSize();
        }
        if(room.getCreatedBy() != null) {
            creatorId = room.getCreatedBy();
        }

        // May be null; initPhotoZone then hides the grid.
        roomUsers = BTEngine.singleton().getImMgr().getRoomUserList(roomId);

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finishWithResult();
            }
        });
        // Runs after memberCount is set, so the title shows the real count.
        updateTitle();

        initPhotoZone();

        initViews();

        AliAnalytics.logUserMsgV3WithoutBhv(getPageName(), null);
    }

    private void openUserDetail(long uid){
        Intent intent = new Intent(this, UserDetailActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("room_id", roomId);
        intent.putExtra("im_from_p2p", false);
        // Request code 154 is not among the codes handled in onActivityResult.
        startActivityForResult(intent, 154);
    }

    /**
     * Reads the birthday setting again from ImMgr. For example, if it was 0 at creation and the
     * toggle set it to 1, a result is returned. When neither that setting nor infoChanged has
     * changed, no result is set before finishing.
     */
    private void finishWithResult() {
        boolean bShowBirthChanged = false;
        int newShowBabyBirth = BTEngine.singleton().getImMgr().getImRoomShowBabyBirth(roomId);
        if(showBabyBirth != newShowBabyBirth){
            bShowBirthChanged = true;
        }

        if(bShowBirthChanged || infoChanged) {
            Intent data = new Intent();
            // An empty room name is replaced by the default room-name string so the caller always
            // receives a title.
            data.putExtra("im_chat_title", TextUtils.isEmpty(roomName) ?
                    getResources().getString(R.string.str_im_room_name_default) : roomName);
            data.putExtra("im_chat_title_changed", infoChanged);
            data.putExtra("im_show_baby_birth_changed", bShowBirthChanged);
            setResult(Activity.RESULT_OK, data);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key-down so the base class does not finish the screen; the work
        // happens on key-up.
        if(keyCode == KeyEvent.KEYCODE_BACK ) {
            backKeyPressed = true;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if( keyCode == KeyEvent.KEYCODE_BACK && backKeyPressed) {
            backKeyPressed = false;

            finishWithResult();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    private void updateTitle() {
        if(titleBar == null)
            return;

        // Formats the title string with the member count, so a room of 5 shows that number.
        String title = getResources().getString(R.string.str_room_info_title, memberCount);
        titleBar.setTitle(title);
    }

    private void initPhotoZone() {
        userGridView = (IMRoomUserGridView) findViewById(R.id.photo_zone);
        // The grid is capped at 40 thumbnails; rooms with more members reach the full list through
        // the "all members" row.
        userGridView.setMaxPhotoCount(40);
        if(roomType == 1) {
            userGridView.setNeedDel(false);
            userGridView.setNeedAdd(false);
        }else {
            // Only the creator may delete. Add is open to all unless ImMgr reports host-only mode
            // 1, in which case only the creator may add. For example, in host-only mode a
            // non-creator gets neither button.
            userGridView.setNeedDel(creatorId == currentUid);
            if(BTEngine.singleton().getImMgr().getRoomHostOnly() == 1){
                userGridView.setNeedAdd(creatorId == currentUid);
            }else {
                userGridView.setNeedAdd(true);
            }
        }
        userGridView.setVisibility(View.VISIBLE);
        userGridView.setListener(this);
        if(roomUsers != null && !roomUsers.isEmpty()) {
            userGridView.setVisibility(View.VISIBLE);
            userGridView.updateList(roomUsers, creatorId);
        }else {
            userGridView.setVisibility(View.GONE);
        }
    }

    private void requestRootFocus() {
        if(rootView == null)
            return;
        rootView.requestFocus();
    }

    private void initViews() {
        rootView = findViewById(R.id.root);
        roomNameView = (MonitorTextView) findViewById(R.id.tv_room_name);
        nicknameView = (MonitorTextView) findViewById(R.id.tv_nickname);

        roomName = room.getName();
        // An empty name shows the default string, while a 25-character name shows only its first
        // 20 characters.
        if(TextUtils.isEmpty(roomName)){
            roomNameView.setText(getString(R.string.str_im_room_name_default));
        }else {
            if(!TextUtils.isEmpty(roomName)){
                //截取20字
                String name = roomName.substring(0, Math.min(roomName.length(), 20));
                roomNameView.setBTTextSmall(name);
            }
        }

        // The nickname is this user's entry in the room; if there is none, nickname stays null and
        // the view keeps its layout text.
        IMRoomUser roomUser = BTEngine.singleton().getImMgr().getRoomUser(roomId,currentUid);
        if(roomUser != null){
            nickname = roomUser.getNickname();
        }
        if(!TextUtils.isEmpty(nickname)) {
            nicknameView.setText(nickname);
        }

        // Both edit rows use request code 158, and onActivityResult tells them apart by the
        // "im_edit_type" the input screen returns.
        findViewById(R.id.ll_room_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(RoomInfoActivity.this, RoomInfoInputActivity.class);
                intent.putExtra("im_edit_type", EDIT_ROOMNAME);
                intent.putExtra("im_edit_name", roomName);
                intent.putExtra("room_id", roomId);
                startActivityForResult(intent, 158);
            }
        });

        findViewById(R.id.ll_nickname).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RoomInfoActivity.this, RoomInfoInputActivity.class);
                intent.putExtra("im_edit_type", EDIT_NICKNAME);
                intent.putExtra("im_edit_name", nickname);
                intent.putExtra("room_id", roomId);
                startActivityForResult(intent, 158);
            }
        });

        View exit = findViewById(R.id.ll_exit);
        TextView exitTextView = (TextView) findViewById(R.id.tv_exit);
        exitTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming shows the waiting dialog and sends the leave request. The
                // "/im/room/user/leave" listener hides the dialog and finishes on success.
                BTDialog.showCommonDialog(RoomInfoActivity.this,
                        R.string.str_prompt,
                        R.string.str_im_user_leave_room_tip,
                        R.layout.bt_custom_hdialog,
                        true,
                        R.string.str_confirm,
                        R.string.str_cancel,
                        new BTDialog.OnDlgClickListener() {
                            @Override
                            public void onPositiveClick() {
                                showBTWaittingDialog();
                                BTEngine.singleton().getImMgr().requestLeaveRoom(roomId);
                            }

                            @Override
                            public void onNegativeClick() {

                            }
                        });
            }
        });

        TextView searchContent = (TextView) findViewById(R.id.tv_find_content);
        searchContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearchMessages();
            }
        });

        TextView clearRecord = (TextView) findViewById(R.id.tv_clear_record);
        clearRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearRecordDialog();
            }
        });

        transferHostView = findViewById(R.id.view_transfer_host);
        TextView transferHostTv = (TextView) findViewById(R.id.tv_transfer_host);
        transferHostTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTransferHost();
            }
        });

        allUserDivider = (ImageView) findViewById(R.id.div_all_user_iv);
        allMembersView = (TextView) findViewById(R.id.tv_all_members);
        allMembersView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RoomInfoActivity.this, SelectedContactActivity.class);
                intent.putExtra("room_id", roomId);
                intent.putExtra("from_im_user_view", true);
                startActivity(intent);
            }
        });
        // Must run after allUserDivider and allMembersView are looked up above, because it sets
        // their visibility.
        updateAllMembersVisibility();

        msgQuietToggle = (ToggleButtonH) findViewById(R.id.tg_msg_quiet);
        // Each flip sends 1 or 0 to the server at once; if the request fails, the
        // "/im/message/room/disturb" listener resets the toggle from ImMgr.
        msgQuietToggle.setListener(new ToggleButtonH.OnToggleChangeListener() {
            @Override
            public void onToggle(boolean on) {
                //免打扰状态，1打开，0关闭
                BTEngine.singleton().getImMgr().requestDisturbRoom(roomId,on ? 1 : 0);
            }
        });
        // The initial state is the stored do-not-disturb value for type 1 and this room, where 1
        // means on.
        boolean bQuiet = BTEngine.singleton().getImMgr().getIMDisturb(1, roomId) == 1;
        msgQuietToggle.setChecked(bQuiet);

        saveRoomToggle = (ToggleButtonH) findViewById(R.id.tg_save_room);
        // Turning the toggle on calls requestSaveRoom, and turning it off calls requestDeleteRoom
        // for this room.
        saveRoomToggle.setListener(new ToggleButtonH.OnToggleChangeListener() {
            @Override
            public void onToggle(boolean on) {
                ImMgr mgr = BTEngine.singleton().getImMgr();
                if(on){
                    mgr.requestSaveRoom(roomId);
                }else {
                    mgr.requestDeleteRoom(roomId);
                }
            }
        });
        boolean bSaveRoom = (BTEngine.singleton().getImMgr().getRoomSave(roomId) == 1);
        saveRoomToggle.setChecked(bSaveRoom);

        View showBabyBirthLayout = findViewById(R.id.rl_show_baby_birth);
        // In type 1 rooms the three rows are hidden outright; otherwise
        // updateTransferHostVisibility decides the host row by creator.
        if(roomType == 1){
            showBabyBirthLayout.setVisibility(View.GONE);
            transferHostView.setVisibility(View.GONE);
            exit.setVisibility(View.GONE);
        }else {
            showBabyBirthLayout.setVisibility(View.VISIBLE);
            exit.setVisibility(View.VISIBLE);
            updateTransferHostVisibility();
        }
        ToggleButtonH showBabyToggle = (ToggleButtonH) findViewById(R.id.tg_show_baby_birth);
        // Writes 1 or 0 through ImMgr at once; the change is only reported to the caller when the
        // screen closes.
        showBabyToggle.setListener(new ToggleButtonH.OnToggleChangeListener() {
            @Override
            public void onToggle(boolean on) {
                ImMgr imMgr = BTEngine.singleton().getImMgr();
                if(on){
                    imMgr.setImRoomShowBabyBirth(roomId, 1);
                }else {
                    imMgr.setImRoomShowBabyBirth(roomId, 0);
                }
            }
        });
        // The snapshot is taken here, after the listener is attached, and is the value
        // finishWithResult compares against.
        showBabyBirth = BTEngine.singleton().getImMgr().getImRoomShowBabyBirth(roomId);
        showBabyToggle.setChecked(showBabyBirth == 1);
    }

    private void openSearchMessages(){
        Intent intent = new Intent(this, SearchMsgListActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("room_id", roomId);
        startActivity(intent);
    }

    private void showClearRecordDialog(){
        BTDialog.showListDialog(this, R.string.str_operation, getResources().getStringArray(R.array.im_clear_msg_list), true,
                new BTDialog.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int which) {
                        // Only the first list entry clears history; any other choice just closes
                        // the dialog.
                        if(which == 0){
                            clearMessages();
                        }
                    }
                });
    }

    /**
     * The clear call runs on the UI thread, and the waiting dialog is kept for at least 1500 ms.
     * If clearing takes 400 ms, the dialog hides 1100 ms later; if it takes 2000 ms, it hides
     * immediately.
     */
    private void clearMessages(){
        final long start = System.currentTimeMillis();
        showBTWaittingDialog();
        BTEngine.singleton().getImMgr().clearIMRoomMessageList(roomId);
        long dur = System.currentTimeMillis() - start;
        if(dur < 1500){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideBTWaittingDialog();
                }
            }, 1500 - dur);
        }else{
            hideBTWaittingDialog();
        }
    }

    private void updateAllMembersVisibility(){
        // The row appears only above 20 members: 21 shows it and 20 hides it.
        if(memberCount > 20){
            allUserDivider.setVisibility(View.VISIBLE);
            allMembersView.setVisibility(View.VISIBLE);
        }else {
            allUserDivider.setVisibility(View.GONE);
            allMembersView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null when no member list is loaded, so onAdd then sends no list. Null entries,
     * entries without an id and entries with status 1 are skipped, and ids are returned as
     * strings.
     */
    private ArrayList<String> collectUserIds() {
        if(roomUsers == null)
            return null;
        ArrayList<String> userIds = new ArrayList<>();
        for(IMRoomUser roomUser : roomUsers) {
            if(roomUser == null)
                continue;
            if(roomUser.getUserId() == null)
                continue;

            if(roomUser.getStatus() != null && roomUser.getStatus() == 1)
                continue;

            userIds.add(String.valueOf(roomUser.getUserId()));
        }

        return userIds;
    }

    private void refreshRoomUsers() {
        // Delete rights are recomputed because creatorId may have changed in refreshRoomInfo, for
        // example after a host transfer.
        userGridView.setNeedDel(roomType == 1 ? false : (creatorId == currentUid));
        roomUsers = BTEngine.singleton().getImMgr().getRoomUserList(roomId);
        // A null or empty list leaves the grid's current visibility as it is; an empty list only
        // passes through updateList.
        if(roomUsers != null) {
            if(!roomUsers.isEmpty()) {
                userGridView.setVisibility(View.VISIBLE);
            }
            userGridView.updateList(roomUsers, creatorId);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("im_update_user_msg",new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Broadcasts may arrive off the UI thread, so view work is posted to it and
                // skipped once the screen is finishing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!isFinishing()){
                            if(userGridView != null) {
                                // Uses getRefreshRoomUserList here, unlike the getRoomUserList
                                // call in refreshRoomUsers.
                                roomUsers = BTEngine.singleton().getImMgr().getRefreshRoomUserList(roomId);
                                if(roomUsers != null) {
                                    if(!roomUsers.isEmpty()) {
                                        userGridView.setVisibility(View.VISIBLE);
                                    }
                                    userGridView.updateList(roomUsers, creatorId);
                                }
                            }
                        }
                    }
                });
            }
        });

        registerMessageReceiver("im_room_info_update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // refreshRoomInfo runs first because it updates creatorId and memberCount,
                        // which the following calls read.
                        refreshRoomInfo();
                        refreshRoomUsers();
                        updateTransferHostVisibility();
                        updateTitle();
                        requestRootFocus();
                    }
                });
            }
        });

        registerMessageReceiver("/im/message/room/disturb", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Only a failed request resets the toggle, to the value still stored in ImMgr,
                // undoing the flip the user made.
                if(!isMessageOK(msg)){
                    boolean bQuiet = BTEngine.singleton().getImMgr().getIMDisturb(1, roomId)
                            == 1;
                    msgQuietToggle.setChecked(bQuiet);
                }
            }
        });

        registerMessageReceiver("/im/room/user/leave", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                // On success the caller gets "im_leave_room" with RESULT_OK before finishing. On
                // failure, a network error is shown by its code and any other error by its server
                // text.
                if(isMessageOK(msg)){
                    if(!paused)
                        CommonUI.showTipInfo(RoomInfoActivity.this, R.string.str_im_user_leave_room_success);
                    Intent intent = new Intent();
                    intent.putExtra("im_leave_room", true);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }else{
                    if(!paused) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(RoomInfoActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(RoomInfoActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    private void refreshRoomInfo() {
        // If the room is gone, the old fields are kept but infoChanged is still set and the views
        // are refreshed.
        room = BTEngine.singleton().getImMgr().getIMRoom(roomId);
        if(room != null) {
            roomName = room.getName();
            if(room.getSize() != null) {
                memberCount = room.getSize();
            }
            if(room.getCreatedBy() != null) {
                creatorId = room.getCreatedBy();
            }
        }
        // An empty name leaves the current text in place rather than showing the default.
        if(!TextUtils.isEmpty(roomName)){
            //截取20字
            String name = roomName.substring(0, Math.min(roomName.length(), 20));
            roomNameView.setBTTextSmall(name);
        }
        updateAllMembersVisibility();
        infoChanged = true;
    }

    @Override
    public void onAdd() {
        Intent intent = new Intent(this, CreateRoomActivity.class);
        // The current members' ids are passed as "im_selected_uid_list"; add mode is flagged with
        // "from_im_user_add".
        ArrayList<String> userIds = collectUserIds();
        if(userIds != null){
            intent.putStringArrayListExtra("im_selected_uid_list", userIds);
        }
        intent.putExtra("from_im_user_add", true);
        intent.putExtra("room_id", roomId);
        startActivity(intent);
    }

    @Override
    public void onThumbClick(long uid) {
        openUserDetail(uid);
    }

    @Override
    public void onDel() {
        // Opens the contact list in delete mode for this room; the grid itself is not changed
        // here.
        Intent intent = new Intent(this, SelectedContactActivity.class);
        intent.putExtra("room_id", roomId);
        intent.putExtra("from_im_user_del", true);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(handler != null){
            // Drops a pending hide of the waiting dialog so it does not run after the screen is
            // destroyed.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results from the edit screen (code 158) with data are handled;
        // everything else is ignored.
        if(resultCode != Activity.RESULT_OK) {
            return;
        }

        if(requestCode == 158) {
            if(data == null)
                return;
            int editType = data.getIntExtra("im_edit_type", -1);
            String name = data.getStringExtra("im_edit_name");
            if (editType == EDIT_NICKNAME) {
                // A nickname is shown in full, unlike the room name, and the member list is then
                // reloaded from ImMgr.
                nickname = name;
                infoChanged = true;
                if(nicknameView != null) {
                    nicknameView.setBTTextSmall(name);
                }
                refreshRoomUsers();
            }else if(editType == EDIT_ROOMNAME) {
                roomName = name;
                infoChanged = true;
                // An empty new room name is stored but leaves the shown text unchanged; a long one
                // is cut to 20 characters.
                if(roomNameView != null && !TextUtils.isEmpty(roomName)) {
                    String shortRoomName = roomName.substring(0, Math.min(roomName.length(), 20));
                    roomNameView.setBTTextSmall(shortRoomName);
                }
            }
        }
    }

    private void openTransferHost(){
        // Opens the user picker in host-transfer mode for this room; the new creator arrives later
        // through the room-info broadcast.
        Intent intent = new Intent(this, SelectUserActivity.class);
        intent.putExtra("room_id", roomId);
        intent.putExtra("im_from_transfer_room_master", true);
        startActivity(intent);
    }

    private void updateTransferHostVisibility(){
        // Only the creator sees the host transfer entry, and never in type 1 rooms.
        if(roomType != 1 && creatorId == currentUid){
            transferHostView.setVisibility(View.VISIBLE);
        }else {
            transferHostView.setVisibility(View.GONE);
        }
    }

    @Override
    public String getPageName() {
        // This page name is also used for the analytics event logged in onCreate.
        return "IM_Room_Info";
    }
}
