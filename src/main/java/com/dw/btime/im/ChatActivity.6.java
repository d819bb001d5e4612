package com.dw.btime.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.AddPhotoHelper;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.SmileyParser;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.im.AIQuestionAnswer;
import com.dw.btime.dto.im.IMRoom;
import com.bravero.webser.im.api.IMRoomUserRes;
import com.dw.btime.dto.im.IMUser;
import com.dw.btime.dto.im.IMUserDetail;
import com.bravero.webser.im.api.IMUserDetailRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTExecutorService;
import com.dw.btime.engine.ImMgr;
import com.dw.btime.engine.MsgHandlingCenter.BaseMsgRunnable;
import com.dw.btime.im.structv1.IMMessageResV1;
import com.dw.btime.im.structv1.IMRoomMessageV1;
import com.dw.btime.im.structv1.IMServiceMessageV1;
import com.dw.btime.im.structv1.IMUserMessageV1;
import com.dw.btime.im.view.ImMessageItem;
import com.dw.btime.media.AudioPlayer;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.BTMovementMethod;
import com.dw.btime.view.ScrollLayout;
import com.dw.btime.view.dialog.BTDialog;
import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends BTUrlBaseActivity implements SensorEventListener,
        AddPhotoHelper.OnHelperResultListener, OnMessageOpListener,
        AudioPlayer.OnAutoPlayListener, AudioPlayer.OnErrorListener, AudioPlayer.OnStateChangedListener
        , BTMovementMethod.OnBTMovementListener {

    static class IdHolder {
        long mid;

        private IdHolder() {}
    }
    class PauseRunnable implements Runnable {
        private PauseRunnable() {}

        @Override
        public void run(){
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
            if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
                if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                    if (audioManager == null) {
                        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    }
                    int state = intent.getIntExtra("state", 0);
                    if (state == 0) {
                        if (!BTEngine.singleton().getConfig().isHandsetMode()){
                            setSpeakerphone(true);
                            setAudioStream(true);
                        }else{
                            setSpeakerphone(false);
                            setAudioStream(false);
                        }

                    } else if (state == 1) {
                            setSpeakerphone(false);
                            setAudioStream(false);
                    }
                }
            }
        }
    }
    private int chatType;
    private long roomId;
    private long userId2;
    private int pageSize = 2000;

    private int lastMsgCount;
    private boolean hasLoaded;
    private boolean isLoading = false;
    private boolean isAutoScroll = true;

    private ScrollLayout scrollLayout;
    private String draftText;
    private int pendingMode;

    private boolean fromNotification;

    private AudioManager audioManager;
    private PowerManager.WakeLock wakeLock;
    private int audioState;
    private ImageView humanServiceIcon;
    
    private int chatType2;
    private boolean isLoading2;
    private int roomType;
    private ChatMessageAdapter adapter;
    private SmileyParser smileyParser;
    private boolean isAudioMode;
    private ImageView audioIconView;
    private TextView hintView;
    private TextView hintView2;

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("update_agent_status_action", new BTMessageLooper.OnMessageListener(){
            @Override
            public void onMessage(android.os.Message msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImMgr imMgr = BTEngine.singleton().getImMgr();
                        if (imMgr.getAgentId() > 0 && imMgr.getAgentId() != 13000L) {
                            String tip = imMgr.getIMServiceTip(pendingMode);
                            if (!TextUtils.isEmpty(tip)) {
                                IMServiceMessageV1 message = imMgr.generateYouPinTipMsg(tip);
                                imMgr.updateRecordAfterAdd(message, null);
                                addServiceMessage(message);
                                refreshAdapter();
                                scrollToBottom(false);
                            }
                        }
                    }
                });
            }
        });
        registerMessageReceiver("human_service_end_session", new BTMessageLooper.OnMessageListener(){
            @Override
            public void onMessage(android.os.Message msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (chatType2 == 2){
                            BTViewUtils.setViewVisible(humanServiceIcon);
                        }
                    }
                });
            }
        });
        registerMessageReceiver("human_message_send_action", new BTMessageLooper.OnMessageListener(){
            @Override
            public void onMessage(android.os.Message msg) {
                if (!isAudioMode) {
                    int otherView = msg.arg1;
                    shareByType(otherView);
                }
                if (chatType2 == 2){
                    BTViewUtils.setViewGone(humanServiceIcon);
                    scrollToBottom(false);
                }

            }
        });
        registerMessageReceiver("ai_message_send_action", new BTMessageLooper.OnMessageListener(){
            @Override
            public void onMessage(android.os.Message msg) {
                if (!isAudioMode) {
                    final AIQuestionAnswer answer = (AIQuestionAnswer) msg.obj;
                    if (answer != null) {
                        sendServiceText(answer.getQa_content());
                    }
                    BTExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            BTEngine.singleton().getImMgr().sendQAAIServiceMessage(answer, pendingMode);
                        }
                    });
                }
            }
        });
        registerMessageReceiver("im_room_info_update", new BTMessageLooper.OnMessageListener(){
            @Override
            public void onMessage(android.os.Message msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!hasLoaded && !fromNotification) {
                            loadTitle(1, roomId);
                        }
                    }
                });
            }
        });
        registerMessageReceiver("im_room_user_update", new BTMessageLooper.OnMessageListener(){
            @Override
            public void onMessage(android.os.Message msg) {
                Bundle data = msg.getData();
                long id = data.getLong("id", 0);
                long uid = data.getLong("uid", 0);
                if (id == roomId) {
                    refreshRoomUser(uid);
                }
            }
        });
        registerMessageReceiver("im_join_room_id_list", new BTMessageLooper.OnMessageListener(){
            @Override
            public void onMessage(android.os.Message msg) {
                Bundle data = msg.getData();
                long id = data.getLong("id", 0);
                List<Long> list = (List<Long>) msg.obj;
                if (id == roomId) {
                    if (list != null && !list.isEmpty()) {
                        refreshRoomUsers(list);
                    }
                }
            }
        });
        registerMessageReceiver("im_update_user_msg", new BTMessageLooper.OnMessageListener(){
            @Override
            public void onMessage(android.os.Message msg) {
                 if(msg.obj != null) {
                    final long userId = (long) msg.obj;
                    final String avatarUrl = msg.getData().getString("im_user_avatar", null);
                    final String title =  msg.getData().getString("im_chat_title", null);
                    final long babyBirth = msg.getData().getLong("im_room_user_baby_birth");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (title != null) {
                                refreshPrivateTitle(title);
                            }
                            updateUserAvatar(userId, avatarUrl, babyBirth);
                        }
                    });
                }
            }
        });
        registerMessageReceiver("im_check_chating_msg", new BTMessageLooper.OnMessageListener(){
            @Override
            public void onMessage(android.os.Message msg) {
                if (isAudioMode) {
                    loadHistoryMessages();

                }
            }
        });

        registerMessageReceiver("im_unread_msg_list_arrived", new BTMessageLooper.OnMessageListener(){
            @Override
            public void onMessage(android.os.Message msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (msg.arg1 == 1) {
                            List<IMRoomMessageV1> list = (List<IMRoomMessageV1>) msg.obj;
                            if (list != null && !list.isEmpty() && chatType2 == 1) {
                                boolean bottom = isNearBottom();
                                for(IMRoomMessageV1 message : list) {
                                    if (message == null) {
                                        continue;
                                    }
                                    if (message.getRoomId() != roomId) {
                                        continue;
                                    }
                                    ImMessageItem item = findItemByMid(message.getMsgId());
                                    if (item == null) {
                                        addRoomMessage(message);
                                    } else {
                                        item.itemType = getMsgItemType(message);
                                        item.content = message.getContent();
                                    }
                                }
                                refreshAdapter();
                                if (bottom) {
                                    scrollToBottom2(false);
                                }
                            }
                        } else if (msg.arg1 == 0) {
                            List<IMUserMessageV1> list = (List<IMUserMessageV1>) msg.obj;
                            if (list != null && !list.isEmpty() && chatType2 == 0) {
                                boolean bottom = isNearBottom();
                                for(IMUserMessageV1 message : list) {
                                    if (message == null) {
                                        continue;
                                    }
                                    if (message.getFromUid() != userId2) {
                                        continue;
                                    }
                                    ImMessageItem item = findItemByMid(message.getMsgId());
                                    if (item == null) {
                                        addUserMessage(message);
                                    } else {
                                        item.itemType = getMsgItemType(message);
                                        item.content = message.getContent();
                                    }
                                }
                                refreshAdapter();
                                if (bottom) {
                                    scrollToBottom2(false);
                                }
                            }
                        } else if (msg.arg1 == 2) {
                            List<IMServiceMessageV1> list = (List<IMServiceMessageV1>) msg.obj;
                            if (list != null && !list.isEmpty() && chatType2 == 2) {
                                boolean bottom = isNearBottom();
                                for(IMServiceMessageV1 message : list) {
                                    if (message == null) {
                                        continue;
                                    }
                                    ImMessageItem item = findItemByMid(message.getMsgId());
                                    if (item == null) {
                                        addServiceMessage(message);
                                    } else {
                                        item.itemType = getMsgItemType(message);
                                        item.content = message.getContent();
                                    }
                                }
                                refreshAdapter();
                                if (bottom) {
                                    scrollToBottom2(false);
                                }
                            }
                        }
                    }
                });
            }
        });

        registerMessageReceiver("im_message_arrived", new BTMessageLooper.OnMessageListener(){
            @Override
            public void onMessage(android.os.Message msg) {
                boolean updateCount = true;
                boolean updateTitle = false;
                if (msg.arg1 == 1) {
                    IMRoomMessageV1 message = (IMRoomMessageV1) msg.obj;
                    if (message == null || message.getRoomId() != roomId) {
                        updateCount = true;
                        updateTitle = false;
                    } else {
                        boolean showTip = BaseMsgRunnable.isTips(message.getType());
                        if (!isAudioMode) {
                            BTEngine.singleton().getImMgr().setIMUnReadCount(1, roomId, 0);
                            BTEngine.singleton().getImMgr().setAtMe(1, roomId, false);
                            BTEngine.singleton().getImMgr().setLastReadMsgId(1, roomId, message.getMsgId());
                        }
                        updateCount = false;
                        updateTitle = showTip;
                    }
                } else if (msg.arg1 == 0) {
                    IMUserMessageV1 message = (IMUserMessageV1) msg.obj;
                    if (message == null || message.getFromUid() != userId2) {
                        updateCount = true;
                        updateTitle = false;
                    } else {
                        if (!isAudioMode) {
                            BTEngine.singleton().getImMgr().setIMUnReadCount(0, userId2, 0);
                            BTEngine.singleton().getImMgr().setLastReadMsgId(0, userId2, message.getMsgId());
                        }
                        updateCount = false;
                        updateTitle = false;
                    }
                } else if (msg.arg1 == 2) {
                    IMServiceMessageV1 message = (IMServiceMessageV1) msg.obj;
                    if (message == null || chatType2 != 2) {
                        updateCount = true;
                        updateTitle = false;
                    } else {
                        if (!isAudioMode) {
                            BTEngine.singleton().getImMgr().setIMUnReadCount(2, -9999L, 0);
                            BTEngine.singleton().getImMgr().setLastReadMsgId(2, -9999L, message.getMsgId());
                        }
                        updateCount = false;
                        updateTitle = false;
                    }
                }
                if (!isAutoScroll) {
                    return;
                }
                final boolean fUpdateCount = updateCount;
                final boolean fUpdateTitle = updateTitle;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (msg.arg1 == 1) {
                            IMRoomMessageV1 message = (IMRoomMessageV1) msg.obj;
                            if (message != null && message.getRoomId() == roomId) {
                                boolean bottom = isNearBottom();
                                addRoomMessage(message);
                                refreshAdapter();
                                if (bottom) {
                                    scrollToBottom2(false);
                                }
                                updateMoreButton();
                            }
                        } else if (msg.arg1 == 0) {
                            IMUserMessageV1 message = (IMUserMessageV1) msg.obj;
                            if (message != null && message.getFromUid() == userId2) {
                                boolean bottom = isNearBottom();
                                addUserMessage(message);
                                refreshAdapter();
                                if (bottom) {
                                    scrollToBottom2(false);
                                }
                            }
                        } else if (msg.arg1 == 2) {
                            IMServiceMessageV1 message = (IMServiceMessageV1) msg.obj;
                            if (message != null && chatType2 == 2) {
                                boolean bottom = isNearBottom();
                                addServiceMessage(message);
                                refreshAdapter();
                                if (bottom) {
                                    scrollToBottom2(false);
                                }
                            }
                        }


                        if (hasLoaded || fromNotification) {
                            return;
                        }
                        if (fUpdateCount) {
                            updateCountLabel();
                        }
                        if (fUpdateTitle) {
                            loadTitle(msg.arg1, roomId);
                        }
                    }
                });
            }
        });

        registerMessageReceiver("im_message_revoke", new BTMessageLooper.OnMessageListener(){
            @Override
            public void onMessage(android.os.Message msg) {
                boolean refresh = true;
                if (msg.arg1 == 1) {
                    IMRoomMessageV1 message = (IMRoomMessageV1) msg.obj;
                    if (message == null || message.getRoomId() != roomId) {
                        refresh = true;
                    } else {
                        // Update count
                        if (!isAudioMode) {
                            BTEngine.singleton().getImMgr().setIMUnReadCount(1, roomId, 0);
                            BTEngine.singleton().getImMgr().setAtMe(1, roomId, false);
                        }
                        refresh = false;
                    }
                } else if (msg.arg1 == 0) {
                    IMUserMessageV1 message = (IMUserMessageV1) msg.obj;
                    if (message == null || message.getFromUid() != userId2) {
                        refresh = true;
                    } else {
                        // Update count
                        if (!isAudioMode) {
                            BTEngine.singleton().getImMgr().setIMUnReadCount(0, userId2, 0);
                        }
                        refresh = false;
                    }
                } else if (msg.arg1 == 2) {
                    IMServiceMessageV1 message = (IMServiceMessageV1) msg.obj;
                    if (message == null || chatType2 != 2) {
                        refresh = true;
                    } else {
                        // Update count
                        if (!isAudioMode) {
                            BTEngine.singleton().getImMgr().setIMUnReadCount(2, -9999L, 0);
                        }
                        refresh = false;
                    }
                }
                final boolean fRefresh = refresh;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (msg.arg1 == 1) {
                            IMRoomMessageV1 message = (IMRoomMessageV1) msg.obj;
                            if (message != null && message.getRoomId() == roomId) {
                                updateMessageContent(message.getMsgId(), message.getContent());
                            }
                        } else if (msg.arg1 == 0) {
                            IMUserMessageV1 message = (IMUserMessageV1) msg.obj;
                            if (message != null) {
                                updateMessageContent(message.getMsgId(), message.getContent());
                            }
                        } else if (msg.arg1 == 2) {
                            IMServiceMessageV1 message = (IMServiceMessageV1) msg.obj;
                            if (message != null && chatType2 == 2) {
                                updateMessageContent(message.getMsgId(), message.getContent());
                            }
                        }

                        if (fRefresh) {
                            updateCountLabel();
                        }
                    }
                });
            }
        });

        registerMessageReceiver("im_chat_red_count_clear", new BTMessageLooper.OnMessageListener(){
            @Override
            public void onMessage(android.os.Message msg) {
                if (msg.arg1 == 1) {
                    long id = (long) msg.obj;
                    if (id == roomId) {
                        BTEngine.singleton().getImMgr().setIMUnReadCount(1, roomId, 0);
                        BTEngine.singleton().getImMgr().setAtMe(1, roomId, false);
                    }
                } else if (msg.arg1 == 0) {
                    long id = (long) msg.obj;
                    if (userId2 == id) {
                        BTEngine.singleton().getImMgr().setIMUnReadCount(0, userId2, 0);
                    }
                } else if (msg.arg1 == 2) {
                    if (chatType2 == 2) {
                        BTEngine.singleton().getImMgr().setIMUnReadCount(2, -9999L, 0);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (hasLoaded || fromNotification) {
                            return;
                        }
                        updateCountLabel();
                    }
                });
            }
        });

        registerMessageReceiver("IM.MSG.UPLOAD.PROGRESS", new BTMessageLooper.OnMessageListener(){
            @Override
            public void onMessage(android.os.Message msg) {

                Bundle data = msg.getData();
                final int progress = data.getInt("upload_progress", 0);
                final long id = data.getLong("id", 0);
                updateProgress(id, progress);
            }
        });
        registerMessageReceiver("IM.MSG.UPLOAD", new BTMessageLooper.OnMessageListener(){
            @Override
            public void onMessage(android.os.Message msg) {
                Bundle data = msg.getData();
                final int status = data.getInt("status", 0);
                final long id = data.getLong("id", 0);
                if (status == 0) {
                    updateMsgStatus(id, 0);
                } else if (status == 3) {
                    updateMsgStatus(id, 3);
                }
            }
        });
        registerMessageReceiver("im_message_not_in_contact", new BTMessageLooper.OnMessageListener(){
            @Override
            public void onMessage(android.os.Message msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bundle data = msg.getData();
                        int status = data.getInt("status", 0);
                        int localId = data.getInt("im_local_id", 0);
                        long remoteId = data.getLong("im_remote_id", 0);
                        ImMessageItem item = findItemByMid(remoteId);
                        if (item != null) {
                            item.status = status;
                            item.mid = localId;
                            item.localId = localId;
                            item.isInFailedList = false;
                            refreshAdapter();
                        }
                    }
                });
            }
        });
        registerMessageReceiver("im_message_status", new BTMessageLooper.OnMessageListener(){
            @Override
            public void onMessage(android.os.Message msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bundle data = msg.getData();
                        int status = data.getInt("status", 0);
                        int localId = data.getInt("im_local_id", 0);
                        long remoteId = data.getLong("im_remote_id", 0);
                        boolean useRemoteId = data.getBoolean("im_use_remote_id", false);
                        boolean showFieldIcon = data.getBoolean("im_show_field_icon", false);
                        ImMessageItem item;
                        if (useRemoteId) {
                            item = findItemByMid(remoteId);
                        } else {
                            item = findItemByLocalId(localId);
                        }
                        if (item != null) {
                            item.status = status;
                            if (status == 2 || showFieldIcon) {
                                item.mid = remoteId;
                                item.isInFailedList = false;
                            } else {
                                item.isInFailedList = true;
                            }
                            refreshAdapter();
                        }
                    }
                });
            }
        });
        registerMessageReceiver("/im/message/collect/add", new BTMessageLooper.OnMessageListener(){
            @Override
            public void onMessage(android.os.Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    if (!isAudioMode) {
                        CommonUI.showTipInfo(ChatActivity.this,
                                ChatActivity.this.getResources().getString(R.string.favorite_add));
                    }
                } else {
                    if (!isAudioMode) {
                        CommonUI.showError(ChatActivity.this, msg.arg1);
                    }
                }
            }
        });
        registerMessageReceiver("im_room_msg_get", new BTMessageLooper.OnMessageListener(){
            @Override
            public void onMessage(android.os.Message msg) {
                setState(0, false, false, false);
                Bundle data = msg.getData();
                boolean fromLargeView = data.getBoolean("from_largeView", false);
                if (fromLargeView) return;
                int requestId = data.getInt("requestId", 0);
                // the reply belongs to the pending history request
                boolean loadHistory = lastMsgCount != 0 && lastMsgCount == requestId;
                if (isMessageOK(msg)) {
                    IMMessageResV1 msgRes = (IMMessageResV1) msg.obj;
                    if (msgRes != null) {
                        List<IMRoomMessageV1> roomMsgList = msgRes.getRoomMsgList();
                        if (loadHistory) {
                            prependMessages(roomMsgList, null, null);
                        } else {
                            loadMessages(roomMsgList, null, null, false, true, false);
                        }
                    }
                } else {
                    if (mItems == null || mItems.isEmpty()) {
                        setEmptyVisible(false, false, null);
                    } else {
                        if (loadHistory) {
                            prependMessages(null, null, null);
                        }
                    }
                }
            }
        });
        registerMessageReceiver("im_room_msg_get_asc", new BTMessageLooper.OnMessageListener(){
            @Override
            public void onMessage(android.os.Message msg) {
                setState(0, false, false, false);
                Bundle data = msg.getData();
                boolean fromLargeView = data.getBoolean("from_largeView", false);
                if (fromLargeView) return;
                int requestId = data.getInt("requestId", 0);
                boolean loadHistory = lastMsgCount != 0 && lastMsgCount == requestId;
                if (isMessageOK(msg)) {
                    IMMessageResV1 msgRes = (IMMessageResV1) msg.obj;
                    if (msgRes != null) {
                        List<IMRoomMessageV1> roomMsgList = msgRes.getRoomMsgList();
                        if (loadHistory) {
                            appendMessages(roomMsgList, null, null);
                        } else {
                            loadMessages(roomMsgList, null, null, false, false, false);
                        }
                    }
                } else {
                    if (mItems == null || mItems.isEmpty()) {
                        setEmptyVisible(false, false, null);
                    } else {
                        if (loadHistory) {
                            appendMessages(null, null, null);
                        }
                    }
                }
            }
        });

        registerMessageReceiver("im_user_msg_get", new BTMessageLooper.OnMessageListener(){
            @Override
            public void onMessage(android.os.Message msg) {
                setState(0, false, false, false);
                Bundle data = msg.getData();
                boolean fromLargeView = data.getBoolean("from_largeView", false);
                if (fromLargeView) return;
                int requestId = data.getInt("requestId", 0);
                boolean loadHistory = lastMsgCount != 0 && lastMsgCount == requestId;
                if (isMessageOK(msg)) {
                    IMMessageResV1 msgRes = (IMMessageResV1) msg.obj;
                    if (msgRes != null) {
                        ArrayList<IMUserMessageV1> userMsgList = msgRes.getUserMsgList();
                        if (loadHistory) {
                            prependMessages(null, userMsgList, null);
                        } else {
                            loadMessages(null, userMsgList, null, false, true, false);
                        }
                    }
                } else {
                    if (mItems == null || mItems.isEmpty()) {
                        setEmptyVisible(false, false, null);
                    } else {
                        if (loadHistory) {
                            prependMessages(null, null, null);
                        }
                    }
                }
            }
        });
        registerMessageReceiver("im_user_msg_get_asc", new BTMessageLooper.OnMessageListener(){
            @Override
            public void onMessage(android.os.Message msg) {
                setState(0, false, false, false);
                Bundle data = msg.getData();
                boolean fromLargeView = data.getBoolean("from_largeView", false);
                if (fromLargeView) return;
                int requestId = data.getInt("requestId", 0);
                boolean loadHistory = lastMsgCount != 0 && lastMsgCount == requestId;
                if (isMessageOK(msg)) {
                    IMMessageResV1 msgRes = (IMMessageResV1) msg.obj;
                    if (msgRes != null) {
                        ArrayList<IMUserMessageV1> userMsgList = msgRes.getUserMsgList();
                        if (loadHistory) {
                            appendMessages(null, userMsgList, null);
                        } else {
                            loadMessages(null, userMsgList, null, false, false, false);
                        }
                    }
                } else {
                    if (mItems == null || mItems.isEmpty()) {
                        setEmptyVisible(false, false, null);
                    } else {
                        if (loadHistory) {
                            appendMessages(null, null, null);
                        }
                    }
                }
            }
        });
        registerMessageReceiver("im_service_msg_get", new BTMessageLooper.OnMessageListener(){
            @Override
            public void onMessage(android.os.Message msg) {
                setState(0, false, false, false);
                Bundle data = msg.getData();
                boolean fromLargeView = data.getBoolean("from_largeView", false);
                if (fromLargeView) return;
                int requestId = data.getInt("requestId", 0);
                boolean loadHistory = lastMsgCount != 0 && lastMsgCount == requestId;
                if (isMessageOK(msg)) {
                    IMMessageResV1 msgRes = (IMMessageResV1) msg.obj;
                    if (msgRes != null) {
                        ArrayList<IMServiceMessageV1> serviceMsgList = msgRes.getServiceMsgList();
                        if (loadHistory) {
                            prependMessages(null, null, serviceMsgList);
                        } else {
                            loadMessages(null, null, serviceMsgList, false, true, false);
                        }
                    }
                } else {
                    if (mItems == null || mItems.isEmpty()) {
                        setEmptyVisible(false, false, null);
                    } else {
                        if (loadHistory) {
                            prependMessages(null, null, null);
                        }
                    }
                }
            }
        });
        registerMessageReceiver("im_service_msg_get_asc", new BTMessageLooper.OnMessageListener(){
            @Override
            public void onMessage(android.os.Message msg) {
                setState(0, false, false, false);
                Bundle data = msg.getData();
                boolean fromLargeView = data.getBoolean("from_largeView", false);
                if (fromLargeView) return;
                int requestId = data.getInt("requestId", 0);
                boolean loadHistory = lastMsgCount != 0 && lastMsgCount == requestId;
                if (isMessageOK(msg)) {
                    IMMessageResV1 msgRes = (IMMessageResV1) msg.obj;
                    if (msgRes != null) {
                        ArrayList<IMServiceMessageV1> serviceMsgList = msgRes.getServiceMsgList();
                        if (loadHistory) {
                            appendMessages(null, null, serviceMsgList);
                        } else {
                            loadMessages(null, null, serviceMsgList, false, false, false);
                        }
                    }
                } else {
                    if (mItems == null || mItems.isEmpty()) {
                        setEmptyVisible(false, false, null);
                    } else {
                        if (loadHistory) {
                            appendMessages(null, null, null);
                        }
                    }
                }
            }
        });

        registerMessageReceiver("im_msg_clear", new BTMessageLooper.OnMessageListener(){
            @Override
            public void onMessage(android.os.Message msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadMessages(null, null, null, false, true, false);
                    }
                });
            }
        });

        registerMessageReceiver("/im/room/user/nickname/update", new BTMessageLooper.OnMessageListener(){
            @Override
            public void onMessage(android.os.Message msg) {
                if (isMessageOK(msg)) {
                    IMRoomUserRes roomUserRes = (IMRoomUserRes) msg.obj;
                    if (roomUserRes != null) {
                        refreshRoomUserNickname(roomUserRes.getRoomUser());
                    }
                }
            }
        });

        registerMessageReceiver("/im/room/get/by/id", new BTMessageLooper.OnMessageListener(){
            @Override
            public void onMessage(android.os.Message msg) {
                if (isMessageOK(msg)) {
                    loadTitle(1, roomId);
                }
            }
        });

        registerMessageReceiver("/im/user/detail/get/by/id", new BTMessageLooper.OnMessageListener(){
            @Override
            public void onMessage(android.os.Message msg) {
                if (isMessageOK(msg)) {
                    IMRoom room = BTEngine.singleton().getImMgr().getIMRoom(roomId);
                    if (room != null) {
                        if (room.getType() != null) {
                            roomType = room.getType();
                        }
                    }
                    loadTitle(0, userId2);
                    IMUserDetailRes userDetailRes = (IMUserDetailRes) msg.obj;
                    if (userDetailRes != null) {
                        IMUserDetail userDetail = userDetailRes.getUserDetail();
                        if (userDetail != null) {
                            if (userDetail.getUid() != null) {
                                updateRoomUserTime(userDetail.getUid(), userDetail.getBabyBirth(), userDetail.getBabyType());
                            }
                        }
                    }
                }
            }
        });

        registerMessageReceiver("/im/room/user/get", new BTMessageLooper.OnMessageListener(){
            @Override
            public void onMessage(android.os.Message msg) {
                if (isMessageOK(msg)) {
                    updateMoreButton();
                    refreshAllRoomUsers();
                }
            }
        });
        registerMessageReceiver("/im/user/get/by/id", new BTMessageLooper.OnMessageListener(){
            @Override
            public void onMessage(android.os.Message msg) {
                if (isMessageOK(msg)) {
                    IMUser imUser = BTEngine.singleton().getImMgr().getIMUserById(userId2);
                    if (imUser != null && !TextUtils.isEmpty(imUser.getScreenName())) {
                        refreshPrivateTitle(imUser.getScreenName());
                        saveNicknameFromUser(imUser);
                    }
                }
            }
        });

        registerMessageReceiver("/im/message/revoke", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(android.os.Message msg) {
                hideBTWaittingDialog();
                if (!isMessageOK(msg)) {
                    BTDialog.showCommonDialog(ChatActivity.this, R.string.str_prompt,
                            R.string.str_im_revoke_msg_failed, R.layout.bt_custom_hdialog, true,
                            R.string.str_ok, 0, new BTDialog.OnDlgClickListener() {
                                @Override
                                public void onPositiveClick() {

                                }

                                @Override
                                public void onNegativeClick() {

                                }
                            });
                }
            }
        });
    }


}
