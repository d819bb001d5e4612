package com.dw.btime.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.AddPhotoHelper;
import com.dw.btime.BTUrlBaseActivity;
import com.bravero.webser.im.api.IMRoomUser;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ImMgr;
import com.dw.btime.im.structv1.IMBaseMsgV1;
import com.dw.btime.im.structv1.IMRoomMessageV1;
import com.dw.btime.im.structv1.IMServiceMessageV1;
import com.dw.btime.im.structv1.IMUserMessageV1;
import com.dw.btime.im.structv1.IMUsualContactV1;
import com.dw.btime.im.view.ImMessageItem;
import com.dw.btime.im.view.ImTimeTipItem;
import com.dw.btime.media.AudioPlayer;
import com.dw.btime.view.BTMovementMethod;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.MonitorEditText;
import com.dw.btime.view.ScrollLayout;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatActivity extends BTUrlBaseActivity implements SensorEventListener, AddPhotoHelper.OnHelperResultListener
        , OnMessageOpListener, AudioPlayer.OnAutoPlayListener, AudioPlayer.OnErrorListener
        , AudioPlayer.OnStateChangedListener, BTMovementMethod.OnBTMovementListener {
    private int roomType;
    private PauseRunnable pauseRunnable;
    private long userId;
    private long roomId;
    private long userId2;
    private long targetMsgId;

    private TextView titleView;

    private boolean hasLoaded;

    private IMUsualContactV1 usualContact;

    private ChatMessageAdapter adapter;

    private ScrollLayout scrollLayout;

    private View inputPanel;

    private boolean isAudioMode;

    private ImageView audioIconView;

    private MonitorEditText inputEditText;

    private Button sendButton;

    private View cancelRecordView;

    private TextView hintView2;

    private int chatType2;
    private int chatType;

    /**
     * 20 * 100 = 2000.
     */
    private int pageSize = 20 * 100;

    private int audioMode = 1;

    private boolean isLoading = false;

    private boolean isAutoScroll = true;

    /**
     * Reacts to ACTION_HEADSET_PLUG broadcasts by rerouting audio output; audioManager is fetched
     * lazily because the broadcast can arrive before anything else has set it.
     */
    class HeadsetPlugReceiver extends BroadcastReceiver {

        private HeadsetPlugReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
                if(intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)){
                    if(audioManager == null){
                        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    }
                    // The "state" extra is 0 when the headset is unplugged and 1 when plugged; a
                    // missing extra defaults to 0 and is treated as unplugged.
                    int state = intent.getIntExtra("state", 0);
                    // On unplug, routing follows the user's handset-mode setting: earpiece when it
                    // is on, speaker otherwise.
                    if(state == 0){
                        if(BTEngine.singleton().getConfig().isHandsetMode()){
                            setSpeakerphone(false);
                            setAudioStream(false);
                        } else {
                            setSpeakerphone(true);
                            setAudioStream(true);
                        }
                    } else if(state == 1){
                        setSpeakerphone(false);
                        setAudioStream(false);
                    }
                }
            }
        }
    }

    /**
     * Mutable holder so a message id can be filled in from inside another scope.
     */
    static class IdHolder {
        long mid;

        private IdHolder() {}
    }

    /**
     * Appends a message to the list only while auto-scroll is on; otherwise the call does nothing.
     */
    private void addMessageItem(IMBaseMsgV1 baseMsg, int type) {
        if (isAutoScroll) {
            if (mItems == null) {
                mItems = new ArrayList<>();
            }
            // Maps message type to view type: 1→0, 2→1, 3→2, 6→3, 7→10; any other type keeps the
            // default of 1.
            int viewType = 1;
            switch (type) {
                case 1: {
                    viewType = 0;
                }
                break;
                case 2: {
                    viewType = 1;
                }
                break;
                case 3: {
                    viewType = 2;
                }
                break;
                case 6: {
                    viewType = 3;
                }
                break;
                case 7: {
                    viewType = 10;
                }
                break;
            }
            // A time status of 1 puts a time tip row (view type 9) directly before the message.
            if (baseMsg.getTimeStatus() == 1) {
                BaseItem item = new ImTimeTipItem(this, 9, baseMsg.getCreateDate());
                mItems.add(item);
            }
            ImMessageItem item = null;
            // chatType2 picks the message class the cast expects: 1 room, 0 user, 2 service.
            // Passing a message of another class throws ClassCastException.
            if (chatType2 == 1) {
                item = new ImMessageItem(viewType, (IMRoomMessageV1) baseMsg);
            } else if (chatType2 == 0) {
                item = new ImMessageItem(viewType, (IMUserMessageV1) baseMsg);
            }else if(chatType2 == 2){
                item = new ImMessageItem(viewType, (IMServiceMessageV1) baseMsg);
            }
            mItems.add(item);
            refreshAdapter();
            scrollToBottom2(true);
        }
    }

    /**
     * When forced, starts a smooth scroll, then always jumps to the last row with setSelection.
     */
    private void scrollToBottom2(boolean isForce){
        if(mListView != null && adapter != null) {
            if(isForce){
                mListView.smoothScrollToPosition(adapter.getCount() - 1);
            }
            mListView.setSelection(adapter.getCount() - 1);
        }
    }

    @Override
    public void onSelectCloudPhotos(List<String> cloudIds, ArrayList<String> cloudIdStrings) {
        // A null or empty selection returns before any panel or mode state is touched.
        if(cloudIds == null || cloudIds.isEmpty())
            return;
        hideInputPanel();
        hideMorePanel();

        hideKeyboard(inputEditText);

        restoreListWeight();
        audioMode = 1;

        advanceWebProgress();
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        // Empty ids are skipped, and so is any id whose message builder returns null.
        for(String cloudId : cloudIds){
            if(TextUtils.isEmpty(cloudId))
                continue;
            if (chatType2 == 1) {
                IMRoomMessageV1 msg = toPayResultCode(cloudId);
                if(msg == null)
                    continue;
                // Only types 2 and 6 are shown in the list right away, but every non-null message
                // is still handed to addMsg.
                if (msg.getType() == 2) {
                    addMessageItem(msg, 2);
                } else if (msg.getType() == 6) {
                    addMessageItem(msg, 6);
                }
                imMgr.addMsg(msg, usualContact);
            } else if (chatType2 == 0) {
                IMUserMessageV1 msg = toPayResultStatus(cloudId);
                if(msg == null)
                    continue;
                if (msg.getType() == 2) {
                    addMessageItem(msg, 2);
                } else if (msg.getType() == 6) {
                    addMessageItem(msg, 6);
                }
                imMgr.addMsg(msg, usualContact);
            }else if(chatType2 == 2){
                IMServiceMessageV1 msg = needsShareImageDownload(cloudId);
                if(msg == null)
                    continue;
                if (msg.getType() == 2) {
                    addMessageItem(msg, 2);
                } else if (msg.getType() == 6) {
                    addMessageItem(msg, 6);
                }
                imMgr.addMsg(msg, usualContact);
            }
        }
        // Runs once after the whole batch, not once per photo.
        scheduleChatCheck();
        setViewVisible(titleView, false);
    }

    @Override
    public void onSelectPhotoList(ArrayList<String> paths, long[] cloudIds, int[] widths, int[] heights,
                                  boolean isOriginal, int flag) {
        if(paths == null || paths.isEmpty())
            return;
        hideInputPanel();
        hideMorePanel();

        hideKeyboard(inputEditText);

        restoreListWeight();
        audioMode = 1;

        advanceWebProgress();

        // paths, widths and heights are matched by index i.
        for (int i = 0; i < paths.size(); i++){
            String path = paths.get(i);
            if(TextUtils.isEmpty(path))
                continue;
            int width = 0;
            int height = 0;
            // If widths or heights is null or shorter than paths, the exception is caught and the
            // photo is sent with size 0 x 0.
            try {
                width = widths[i];
                height = heights[i];
            } catch (Exception e) {
                e.printStackTrace();
            }
            addMediaMsg(path, width, height);
        }
        scheduleChatCheck();
        setViewVisible(titleView, false);
    }

    /**
     * Skipped in audio mode. Otherwise asks the engine looper to run "im_check_chating_msg" after
     * 500 ms.
     */
    private void scheduleChatCheck(){
        if (isAudioMode) {
            return;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // targetMsgId and hasLoaded are read when the runnable runs, not when it is
                // posted.
                if(targetMsgId != 0 || hasLoaded){
                    android.os.Message msg = android.os.Message.obtain();
                    BTEngine.singleton().getMessageLooper().sendMessage("im_check_chating_msg", msg);
                }
            }
        }, 500);
    }

    private void loadHistoryMessages(){
        // Runs when no target message is set or nothing has been loaded yet.
        if(targetMsgId == 0 || !hasLoaded){
            ImMgr imMgr = BTEngine.singleton().getImMgr();
            if (chatType2 == 1) {
                List<IMRoomMessageV1> list = imMgr.getIMRoomMessageList(roomId, 0, 0);
                // Cached messages are shown when present. An empty or null cache falls back to
                // requesting the list through ImMgr.
                if(list != null && !list.isEmpty()){
                    loadMessages(list, null, null, false, true, false);
                }else {
                    imMgr.requestRoomMsgList(roomId, 0, false, 0);
                }
            } else if (chatType2 == 0) {
                List<IMUserMessageV1> list = imMgr.getIMUserMessageList(userId, userId2, 0, 0);
                if(list != null && !list.isEmpty()){
                    loadMessages(null, list, null, false, true, false);
                }else {
                    imMgr.requestUserMsgList(userId, userId2, 0, false, 0);
                }
            } else if(chatType2 == 2){
                List<IMServiceMessageV1> list = imMgr.getIMServiceMessageList(0, 0);
                if(list != null && !list.isEmpty()){
                    loadMessages(null, null, list, false, true, false);
                }else {
                    imMgr.requestServiceMsgList(0, false, 0);
                }
            }
        }
    }

    /**
     * roomUserTime is epoch milliseconds; 0 means the avatar is updated but the room-user time is
     * left unchanged.
     */
    private void updateUserAvatar(final long uid, final String avatar, final long roomUserTime) {
        boolean changed = false;
        if (mItems != null) {
            BaseItem item;
            for (int i = 0; i < mItems.size(); i++) {
                item = mItems.get(i);
                if (item != null && isMessageItem(item)) {
                    if (item instanceof ImMessageItem) {
                        ImMessageItem imItem = (ImMessageItem) item;
                        if (imItem.userItem != null && imItem.userItem.uid == uid) {
                            imItem.updateAvatar(avatar);
                            if (roomUserTime != 0) {
                                imItem.updateRoomUser(new Date(roomUserTime));
                            }
                            changed = true;
                        }
                    }
                }
            }
        }
        // The adapter is refreshed only when some row matched uid.
        if (changed) {
            refreshAdapter();
        }
    }

    // 更新房间的时间盘
    private void updateRoomUserTime(long uid, Date timePan, Integer role) {
        // Does nothing unless both the time and the role are given.
        if (timePan != null && role != null) {
            boolean changed = false;
            if (mItems != null) {
                BaseItem item;
                for (int i = 0; i < mItems.size(); i++) {
                    item = mItems.get(i);
                    if (item != null && isMessageItem(item)) {
                        if (item instanceof ImMessageItem) {
                            ImMessageItem imItem = (ImMessageItem) item;
                            if (imItem.userItem != null && imItem.userItem.uid == uid) {
                                imItem.updateRoomUser(timePan, role.intValue());
                                changed = true;
                            }
                        }
                    }
                }
            }
            if (changed) {
                refreshAdapter();
            }
        }
    }

    /**
     * uids must not be null. Each uid is compared with every row, so the cost is uids × rows.
     */
    private void refreshRoomUsers(List<Long> uids) {
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        boolean changed = false;
        for (int i = 0; i < uids.size(); i++) {
            long uid = uids.get(i);
            if (mItems != null) {
                BaseItem item;
                for (int j = 0; j < mItems.size(); j++) {
                    item = mItems.get(j);
                    if (item != null && isMessageItem(item)) {
                        // The cast relies on isMessageItem only accepting ImMessageItem rows.
                        ImMessageItem mItem = (ImMessageItem) item;
                        if (mItem.uid == uid) {
                            // Looked up once for each matching row; whatever getRoomUser returns,
                            // null included, is applied.
                            IMRoomUser roomUser = imMgr.getRoomUser(roomId, uid);
                            mItem.updateRoomUser(roomUser);
                            changed = true;
                        }
                    }
                }
            }
        }
        // The adapter refresh is posted to the UI thread, so this method can be called from other
        // threads.
        if (changed) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshAdapter();
                }
            });
        }
    }

    private void refreshRoomUser(long uid) {
        if (mItems != null) {
            ImMgr imMgr = BTEngine.singleton().getImMgr();
            IMRoomUser roomUser = imMgr.getRoomUser(roomId, uid);
            // Rows are left untouched when the room has no record for this uid.
            if (roomUser != null) {
                boolean changed = false;
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem item = mItems.get(i);
                    if (item != null && isMessageItem(item)) {
                        ImMessageItem mItem = (ImMessageItem) item;
                        if (mItem.uid == uid) {
                            mItem.updateRoomUser(roomUser);
                            changed = true;
                        }
                    }
                }
                if (changed) {
                    this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshAdapter();
                        }
                    });
                }
            }
        }
    }

}
