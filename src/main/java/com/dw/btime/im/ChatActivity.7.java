package com.dw.btime.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.AddPhotoHelper;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.R;
import com.dw.btime.SmileyParser;
import com.bravero.webser.im.api.IMRoomUser;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTExecutorService;
import com.dw.btime.engine.ImMgr;
import com.dw.btime.engine.MsgHandlingCenter.RoomMsgRunnable;
import com.dw.btime.engine.MsgHandlingCenter.ServiceMsgRunnable;
import com.dw.btime.engine.MsgHandlingCenter.UserMsgRunnable;
import com.dw.btime.engine.dao.ext.IMRecordV1Dao;
import com.dw.btime.im.structv1.IMRecordV1;
import com.dw.btime.im.view.IMAtStyleSpan;
import com.dw.btime.im.view.ImMessageItem;
import com.dw.btime.media.AudioPlayer;
import com.dw.btime.view.BTMovementMethod;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.MonitorEditText;
import com.dw.btime.view.ScrollLayout;

public class ChatActivity extends BTUrlBaseActivity implements SensorEventListener,
        AddPhotoHelper.OnHelperResultListener, OnMessageOpListener, AudioPlayer.OnAutoPlayListener,
        AudioPlayer.OnErrorListener, AudioPlayer.OnStateChangedListener, BTMovementMethod.OnBTMovementListener {
    private static final int REQUEST_CODE_ROOM_INFO = 153;

    private static final int REQUEST_CODE_USER_DETAIL = 154;

    private static final int RECORD_IDLE_STATE = 0;

    private static final int AUDIO_MODE = 1;

    private int pageSize = 2000;

    private int audioMode = AUDIO_MODE;
    private int recordState = RECORD_IDLE_STATE;

    private TextView titleView;
    private MonitorEditText inputEditText;
    private TextView hintView;
    private TextView tipView;
    private ImageView audioIconView;
    private View inputPanel, cancelRecordView;
    private View bottomLayout;
    private SmileyParser smileyParser;

    private boolean showIm;
    private long userId;
    private long userId2;
    private long roomId;
    private long targetMsgId;
    private ScrollLayout scrollLayout;
    private int chatType2;

    private int lastMsgCount;
    private ChatMessageAdapter adapter;
    private boolean draftChanged;
    private boolean fromRecordList;
    private boolean autoPlay = false;

    private IMAtStyleSpan[] atSpans;
    private boolean isStopped = false;
    private boolean finishing = false;

    private PauseRunnable pauseRunnable;

    static class IdHolder {
        long mid;

        private IdHolder() {}
    }

    class PauseRunnable implements Runnable {

        private PauseRunnable() {}

        @Override
        public void run() {
            isStopped = true;
            stopAudio();
            startRecording();
            pauseMusicService();
        }

    }

    class HeadsetPlugReceiver extends BroadcastReceiver {
        private HeadsetPlugReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            // The "state" extra of ACTION_HEADSET_PLUG is 0 when the headset is unplugged and 1
            // when it is plugged in; any other value leaves audio routing untouched. audioManager
            // is looked up lazily because the broadcast can arrive while the field is still null.
            if (intent!=null && !TextUtils.isEmpty(intent.getAction()) && intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                if (null == audioManager) {
                    audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                }
                int state = intent.getIntExtra("state", 0);
                // When unplugged, routing follows the stored handset-mode setting: handset mode
                // keeps the speaker off, and otherwise sound goes to the speaker. When plugged in,
                // the speaker is always off so audio stays in the headset.
                if (state == 0) {
                    if (BTEngine.singleton().getConfig().isHandsetMode()) {
                        setSpeakerphone(false);
                        setAudioStream(false);
                    }else{
                        setSpeakerphone(true);
                        setAudioStream(true);
                    }
                }else if (state==1){
                    setSpeakerphone(false);
                    setAudioStream(false);
                }
            }
        }
    }

    private void shareByType(final int type){
        // Runs on the background executor so the ImMgr checks and the send stay off the UI thread.
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                final ImMgr mgr = BTEngine.singleton().getImMgr();
                // The human-service message is considered only when the agent id is not positive
                // or equals 13000L, and the agent id is reset to 0 before the check.
                if(mgr.getAgentId() <= 0 || mgr.getAgentId() == 13000L) {
                    mgr.updateAgentId(0);
                    // type 2 checks the YouPin message, every other type checks the order
                    if(type == 2 ? !mgr.checkIfNeedSendYouPinMsg(toResultStatusFromType(2)) : !mgr.checkIfNeedSendOrder()) {
                        mgr.sendQAHumanServiceMessage(type);
                    }
                }
            }
        });
    }

    private void refreshRoomUser(IMRoomUser roomUser) {
        if (roomUser == null || mItems == null) {
            return;
        }
        // Room-user data is not applied when chatType2 is 0. That is the same case openUserDetail
        // marks as im_from_p2p.
        if (chatType2 == 0) {
            return;
        }
        // A null user id falls back to 0, so it then matches only items whose uid is 0.
        long uid = 0;
        if (roomUser.getUserId() != null) {
            uid = roomUser.getUserId();
        }
        boolean update = false;
        // Every item from this user is updated, not just the first one. The adapter is refreshed
        // only if at least one item matched.
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem baseItem = mItems.get(i);
            if (baseItem == null || !isMessageItem(baseItem)) {
                continue;
            }
            ImMessageItem msgItem = (ImMessageItem) baseItem;
            if (msgItem.uid == uid) {
                msgItem.updateRoomUser(roomUser);
                update = true;
            }
        }
        if (update) {
            refreshAdapter();
        }
    }

    private ImMessageItem findItemByLocalId(int id) {
        if (mItems == null) {
            return null;
        }
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem baseItem = mItems.get(i);
            if (baseItem == null || !isMessageItem(baseItem)) {
                continue;
            }
            ImMessageItem item = (ImMessageItem) baseItem;
            // Items with status 2 are skipped, so a local id is never resolved to such an item.
            // Otherwise the first match is returned.
            if (item.status == 2) {
                continue;
            }
            if (item.localId == id) {
                return item;
            }
        }
        return null;
    }

    private ImMessageItem findItemByMid(long mid) {
        if (mItems == null) {
            return null;
        }
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem baseItem = mItems.get(i);
            if (baseItem == null || !isMessageItem(baseItem)) {
                continue;
            }
            ImMessageItem item = (ImMessageItem) baseItem;
            if (item.mid == mid) {
                return item;
            }
        }
        return null;
    }

    private void updateProgress(long msgId, int prg) {
        if (mItems == null) {
            return;
        }
        boolean update = false;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem baseItem = mItems.get(i);
            // Only item types 0, 1, 2, 3 and 10 are cast to ImMessageItem here. A new message item
            // type must be added to this list or it will be ignored.
            if (baseItem == null || (baseItem.itemType != 1
                    && baseItem.itemType != 3
                    && baseItem.itemType != 2
                    && baseItem.itemType != 10 && baseItem.itemType != 0)) {
                continue;
            }
            ImMessageItem msgItem = (ImMessageItem) baseItem;
            // Stops at the first item with this mid. A later item with the same mid keeps its old
            // progress.
            if (msgItem.mid == msgId) {
                msgItem.progress = prg;
                update = true;
                break;
            }
        }
        if (update) {
            refreshAdapter();
        }
    }

    private void updateMsgStatus(long msgId, int msgStatus) {
        if (mItems == null) {
            return;
        }
        boolean update = false;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem baseItem = mItems.get(i);
            if (baseItem == null || (baseItem.itemType != 1
                    && baseItem.itemType != 3
                    && baseItem.itemType != 2
                    && baseItem.itemType != 10 && baseItem.itemType != 0)) {
                continue;
            }
            ImMessageItem msgItem = (ImMessageItem) baseItem;
            if (msgItem.mid == msgId) {
                // Reloads the stored message from the store matching its convertType. Any other
                // convertType value gets only the new status.
                if (msgItem.convertType == 1) {
                    msgItem.update(BTEngine.singleton().getImMgr().getRoomMsgById(msgId));
                }
                else if (msgItem.convertType == 0) {
                    msgItem.update(BTEngine.singleton().getImMgr().getUserMsgById(msgId));
                }
                else if (msgItem.convertType == 2) {
                    msgItem.update(BTEngine.singleton().getImMgr().getServiceMsgById(msgId));
                }
                // The status is set after the reload, so the value passed in is what ends up on
                // the item.
                msgItem.status = msgStatus;
                update = true;
                break;
            }
        }
        if (update) {
            refreshAdapter();
        }
    }

    /**
     * saveDraft must run before the result check because it is what sets draftChanged. When the
     * screen was opened from the record list, the main tab is opened instead of returning a
     * result.
     */
    private void saveAndFinish() {
        hideKeyboard(inputEditText);
        saveDraft();
        saveAtSpans();
        if (fromRecordList) {
            openMainTab();
        } else if (draftChanged) {
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * At spans are stored only when chatType2 is 1. An empty array is stored as null, which clears
     * earlier spans.
     */
    private void saveAtSpans() {
        if (chatType2 != 1) {
            return;
        }
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        if (atSpans != null && atSpans.length > 0) {
            imMgr.setAtSpans(chatType2, roomId, atSpans);
        } else {
            imMgr.setAtSpans(chatType2, roomId, null);
        }
    }

    /**
     * The draft is keyed by chatType2 plus an id: roomId for 1, userId2 for 0, and the fixed
     * -9999L for 2. A draft is written only when it differs from the stored one. The record is
     * fetched or generated only when the new draft is non-empty, so clearing a draft never touches
     * the record.
     */
    private void saveDraft() {
        if (inputEditText == null || inputEditText.getText() == null) {
            return;
        }
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        String draft = inputEditText.getText().toString();
        // Whitespace-only input is saved as an empty draft.
        if (TextUtils.isEmpty(draft) || TextUtils.isEmpty(draft.trim())) {
            draft = "";
        }
        IMRecordV1 record = null;
        if (chatType2 == 1) {
            String oldDraft = imMgr.getDraftContent(chatType2, roomId);
            if (TextUtils.isEmpty(oldDraft)) {
                if (!TextUtils.isEmpty(draft)) {
                    imMgr.setDraft(chatType2, roomId, draft);
                    draftChanged = true;
                    record = imMgr.getRecordByRoomId(roomId);
                    if (record == null) {
                        record = RoomMsgRunnable.generateIMRecord(this, imMgr.getIMRoom(roomId));
                    }
                }
            } else {
                if (!oldDraft.equals(draft)) {
                    imMgr.setDraft(chatType2, roomId, draft);
                    draftChanged = true;
                    if (!TextUtils.isEmpty(draft)) {
                        record = imMgr.getRecordByRoomId(roomId);
                        if (record == null) {
                            record = RoomMsgRunnable.generateIMRecord(this, imMgr.getIMRoom(roomId));
                        }
                    }
                }
            }
        } else if (chatType2 == 0) {
            String oldDraft = imMgr.getDraftContent(chatType2, userId2);
            if (TextUtils.isEmpty(oldDraft)) {
                if (!TextUtils.isEmpty(draft)) {
                    imMgr.setDraft(chatType2, userId2, draft);
                    draftChanged = true;
                    record = imMgr.getRecordByUid(userId2);
                    if (record == null) {
                        record = UserMsgRunnable.generateIMRecord(this, imMgr.getIMUserById(userId2));
                    }
                }
            } else {
                if (!oldDraft.equals(draft)) {
                    imMgr.setDraft(chatType2, userId2, draft);
                    draftChanged = true;
                    if (!TextUtils.isEmpty(draft)) {
                        record = imMgr.getRecordByUid(userId2);
                        if (record == null) {
                            record = UserMsgRunnable.generateIMRecord(this, imMgr.getIMUserById(userId2));
                        }
                    }
                }
            }
        } else if (chatType2 == 2) {
            String oldDraft = imMgr.getDraftContent(chatType2, -9999L);
            if (TextUtils.isEmpty(oldDraft)) {
                if (!TextUtils.isEmpty(draft)) {
                    imMgr.setDraft(chatType2, -9999L, draft);
                    draftChanged = true;
                    record = imMgr.getServiceRecord();
                    if (record == null) {
                        record = ServiceMsgRunnable.generateIMRecord(this);
                    }
                }
            } else {
                if (!oldDraft.equals(draft)) {
                    imMgr.setDraft(chatType2, -9999L, draft);
                    draftChanged = true;
                    if (!TextUtils.isEmpty(draft)) {
                        record = imMgr.getServiceRecord();
                        if (record == null) {
                            record = ServiceMsgRunnable.generateIMRecord(this);
                        }
                    }
                }
            }
        }
        // Bumps updateTime on the record, then updates the database row and inserts it if no row
        // was updated. The cache follows the same update-or-add pattern. A record-status
        // notification is posted only when the screen came from the record list.
        if (record != null) {
            record.updateTime = System.currentTimeMillis();
            if (IMRecordV1Dao.Instance().update(record) <= 0) {
                IMRecordV1Dao.Instance().insert(record);
            }
            boolean succ = imMgr.updateRecordCache(record);
            if (!succ) {
                imMgr.addRecord2Cache(record);
            }
            if (fromRecordList) {
                imMgr.postRecordStatusNotification(false);
            }
        }
    }

    private void openRoomInfo() {
        Intent intent = new Intent(this, RoomInfoActivity.class);
        intent.putExtra("room_id", roomId);
        startActivityForResult(intent, REQUEST_CODE_ROOM_INFO);
    }

    private void openUserDetail(long userId) {
        Intent intent = new Intent(this, UserDetailActivity.class);
        intent.putExtra("uid", userId);
        intent.putExtra("room_id", roomId);
        // im_from_p2p is true only for chatType2 0.
        if (chatType2 == 0)
            intent.putExtra("im_from_p2p", true);
        else
            intent.putExtra("im_from_p2p", false);
        startActivityForResult(intent, REQUEST_CODE_USER_DETAIL);
    }

    /**
     * Hiding means GONE, not INVISIBLE, so an INVISIBLE view also becomes GONE. Visibility is set
     * only when it actually changes.
     */
    private void setViewVisible(View view, boolean visible) {
        if (view == null) {
            return;
        }
        int oldVisibility = view.getVisibility();
        if (visible) {
            if (oldVisibility != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            if (oldVisibility != View.GONE) {
                view.setVisibility(View.GONE);
            }
        }
    }

    private void hideInputPanel() {
        if (inputPanel == null) {
            return;
        }
        // isShown also requires every ancestor to be visible, so a VISIBLE panel under a hidden
        // parent is left as it is.
        if (inputPanel.isShown()) {
            inputPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the measured keyboard height, falling back to the height stored in ImMgr. The keyboard
     * counts as shown only when the height is strictly greater than the default dimension, while
     * the panels add top padding at greater-or-equal.
     */
    private boolean isSoftInputShown() {
        int height = getSoftInputHeight2();
        if (height <= 0) {
            height = BTEngine.singleton().getImMgr().getSoftInputHeight(this);
        }

        return height > getResources().getDimensionPixelSize(R.dimen.im_default_soft_key_board_height);
    }

    /**
     * Sizes the panel to the keyboard height so it takes the keyboard's place without moving the
     * layout. The keyboard is hidden before the panel becomes visible. The cast requires the
     * panel's parent to be a FrameLayout.
     */
    private void showInputPanel() {
        if (inputPanel == null) {
            return;
        }
        int height = getSoftInputHeight2();
        if (height <= 0) {
            height = BTEngine.singleton().getImMgr().getSoftInputHeight(this);
        }
        hideKeyboard(inputEditText);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) inputPanel.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        // Top padding is added only when the height reaches the default keyboard dimension. A
        // smaller fallback height gets no padding.
        if (height >= getResources().getDimensionPixelSize(R.dimen.im_default_soft_key_board_height)) {
            int padding = getResources().getDimensionPixelSize(R.dimen.im_soft_input_padding);
            inputPanel.setPadding(0, padding, 0, 0);
        } else {
            inputPanel.setPadding(0, 0, 0, 0);
        }
        inputPanel.setLayoutParams(params);
        inputPanel.setVisibility(View.VISIBLE);
    }

    private boolean isMorePanelShown() {
        if (bottomLayout != null && bottomLayout.isShown()) {
            return true;
        }

        return false;
    }

    private boolean isInputPanelShown() {
        if (inputPanel != null && inputPanel.isShown()) {
            return true;
        }

        return false;
    }

    private void hideMorePanel() {
        if (bottomLayout == null) {
            return;
        }
        if (bottomLayout.isShown()) {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same sizing and padding rules as showInputPanel, applied to bottomLayout.
     */
    private void showMorePanel() {
        if (bottomLayout == null) {
            return;
        }
        int height = getSoftInputHeight2();
        if (height <= 0) {
            height = BTEngine.singleton().getImMgr().getSoftInputHeight(this);
        }
        hideKeyboard(inputEditText);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bottomLayout.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        if (height >= getResources().getDimensionPixelSize(R.dimen.im_default_soft_key_board_height)) {
            int padding = getResources().getDimensionPixelSize(R.dimen.im_soft_input_padding);
            bottomLayout.setPadding(0, padding, 0, 0);
        } else {
            bottomLayout.setPadding(0, 0, 0, 0);
        }
        bottomLayout.setLayoutParams(params);
        bottomLayout.setVisibility(View.VISIBLE);
    }


}
