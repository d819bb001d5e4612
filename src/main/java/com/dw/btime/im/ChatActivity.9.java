package com.dw.btime.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.AddPhotoHelper;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.SmileyParser;
import com.dw.btime.dto.im.IMMessageCollection;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.ImMgr;
import com.dw.btime.im.message.Message;
import com.dw.btime.im.structv1.IMBaseMsgV1;
import com.dw.btime.im.structv1.IMRoomMessageV1;
import com.dw.btime.im.structv1.IMServiceMessageV1;
import com.dw.btime.im.structv1.IMShareV1;
import com.dw.btime.im.structv1.IMUserMessageV1;
import com.dw.btime.im.structv1.IMUsualContactV1;
import com.dw.btime.im.view.ImMessageItem;
import com.dw.btime.im.view.ImTimeTipItem;
import com.dw.btime.media.AudioPlayer;
import com.dw.btime.media.AudioRecorder;
import com.dw.btime.permission.PermissionObj;
import com.dw.btime.permission.PermissionTool;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.BTMovementMethod;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.ScrollLayout;
import com.dw.btime.view.dialog.BTDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends BTUrlBaseActivity implements SensorEventListener,
        AddPhotoHelper.OnHelperResultListener,
        OnMessageOpListener,
        AudioPlayer.OnAutoPlayListener,
        AudioPlayer.OnErrorListener,
        AudioPlayer.OnStateChangedListener,
        BTMovementMethod.OnBTMovementListener {
    private int countOffset;
    private long userId;
    private long roomId;
    private long userId2;
    private int requestId;
    private TextView titleView;
    private String shareTitle;
    private String sharePicture;
    private String shareDesc;
    private String shareQbbUrl;
    private int shareType;
    private int shareMediaType;
    private IMShareV1.IMShareDataV1 shareData;
    private List<PermissionObj> permissionList;
    private AddPhotoHelper photoHelper;
    private boolean fromNotification;
    private long firstMsgDate;
    private long lastMsgDate;
    private boolean isListLoaded;
    private IMUsualContactV1 usualContact;
    private AudioManager audioManager;
    private ChatMessageAdapter adapter;
    private ScrollLayout scrollLayout;
    private SmileyParser smileyParser;
    private View emptyView;
    private GridView gridView;
    private boolean isAudioMode;
    private View inputPanel;
    private ImageView audioIconView;
    private TextView hintView;
    private ImageButton actionButton;
    private AudioRecorder audioRecorder;
    private Button sendButton;
    private long recordDuration;
    private View cancelRecordView;
    private View recordingView;
    private View shortTipView;
    private TextView recordingHintView;
    private AudioPlayer audioPlayer;
    private int chatType;
    private int roomType;
    private int pageSize = 2000;
    private String audioFilePath = null;
    private int recordState = 0;
    private boolean finishing = false;
    private boolean isLoading = false;
    private boolean isRecording = false;
    private boolean isPermissionPending = false;

    private class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The AudioManager is fetched lazily here because this broadcast can arrive before
            // initAudioRecorder has set it.
            if (intent != null && !TextUtils.isEmpty(intent.getAction()) && intent.getAction().equals(
                    Intent.ACTION_HEADSET_PLUG)) {
                if (audioManager == null) {
                    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                }
                int state = intent.getIntExtra("state", 0);
                // 有线耳机状态：0-拔出；1-插入；
                if (state == 0) {
                    boolean isHandsetMode = BTEngine.singleton().getConfig().isHandsetMode();
                    if (isHandsetMode) {
                        setSpeakerphone(false);
                        setAudioStream(false);
                    } else {
                        setSpeakerphone(true);
                        setAudioStream(true);
                    }
                } else if (state == 1) {
                    setSpeakerphone(false);
                    setAudioStream(false);
                }
            }
        }
    }

    private static class IdHolder {
        long mid;
    }

    private class PauseRunnable implements Runnable {

        @Override
        public void run() {
            isStopped = true;
            stopAudio();
            startRecording();
            pauseMusicService();
        }
    }

    private void addRoomMessage(IMRoomMessageV1 msg) {
        if (msg != null) {
            // Messages whose item type is -1 are dropped without touching the list.
            int type = getMsgItemType(msg);
            if (type == -1) return;
            // Duplicate ids update the existing item in place and return, so a repeated message
            // never adds a second row or a second time tip.
            ImMessageItem msgItem = findItemByMid(msg.getMsgId());
            if (msgItem != null) {
                msgItem.update(msg);
                return;
            }
            if (mItems == null) {
                mItems = new ArrayList<BaseItem>();
            }
            // A time tip is added just before its message when timeStatus is 1; both go at the end
            // of the list.
            if (msg.getTimeStatus() == 1) {
                ImTimeTipItem item = new ImTimeTipItem(this, 9, msg.getCreateDate());
                mItems.add(item);
            }
            msgItem = new ImMessageItem(type, msg);
            mItems.add(msgItem);
        }
    }

    private void addUserMessage(IMUserMessageV1 msg) {
        if (msg != null) {
            int type = getMsgItemType(msg);
            if (type == -1) return;
            ImMessageItem msgItem = findItemByMid(msg.getMsgId());
            if (msgItem != null) {
                msgItem.update(msg);
                return;
            }
            if (mItems == null) {
                mItems = new ArrayList<BaseItem>();
            }
            if (msg.getTimeStatus() == 1) {
                ImTimeTipItem item = new ImTimeTipItem(this, 9, msg.getCreateDate());
                mItems.add(item);
            }
            msgItem = new ImMessageItem(type, msg);
            mItems.add(msgItem);
        }
    }

    private void addServiceMessage(IMServiceMessageV1 msg) {
        if (msg != null) {
            int type = getMsgItemType(msg);
            if (type == -1) return;
            ImMessageItem msgItem = findItemByMid(msg.getMsgId());
            if (msgItem != null) {
                msgItem.update(msg);
                return;
            }
            if (mItems == null) {
                mItems = new ArrayList<BaseItem>();
            }
            if (msg.getTimeStatus() == 1) {
                ImTimeTipItem item = new ImTimeTipItem(this, 9, msg.getCreateDate());
                mItems.add(item);
            }
            msgItem = new ImMessageItem(type, msg);
            mItems.add(msgItem);
        }
    }

    private void refreshAdapter() {
        // The first call creates and binds the adapter; later calls only notify it, so mItems must
        // be set before the first call.
        if (adapter == null) {
            adapter = new ChatMessageAdapter(this);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void startRecording() {
        if (audioRecorder != null) {
            audioRecorder.startRecoder();
        }
    }

    private void stopRecording() {
        if (audioRecorder != null) {
            // Both calls are made, stopRecoder first and then stop; a null recorder makes this a
            // no-op.
            audioRecorder.stopRecoder();
            audioRecorder.stop();
        }
    }

    private boolean isRecordingState() {
        if (audioRecorder != null) {
            // Only recorder state 256 counts as recording; every other state, and a null recorder,
            // return false.
            if (audioRecorder.getStates() == 256) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public void onHandleMsg(android.os.Message msg) {
        super.onHandleMsg(msg);
        if (msg != null) {
            switch (msg.what) {
                case 23:
                    if (msg.arg1 > 0) {
                        // arg1 is the remaining time in milliseconds; integer division truncates
                        // to whole seconds, so 7700 shows as 7 and 999 as 0.
                        recordingHintView.setText(getResources().getString(R.string.str_im_audio_count_down, msg.arg1 / 1000));
                    }
                    break;
                case 24:
                    showHandsetTips(false, false);
                    break;
            }
        }
    }

    private void initAudioRecorder() {
        audioRecorder = new AudioRecorder(this, new AudioRecorder.OnAudioRecoderListener() {
            @Override
            public void onStartRecode() {
                setRecordState(1);
                isRecording = true;
            }

            @Override
            public void onStopRecode(long length2, String path) {
                if (TextUtils.isEmpty(path)) {
                    return;
                }
                File file = new File(path);
                // The dialog shows only when the file is empty and the delete succeeds; in that
                // case the path is not kept and nothing is sent.
                if (file.length() <= 0 && file.delete()) {
                    BTDialog.showCommonDialog(ChatActivity.this, R.string.str_prompt, R.string.error_msg_audio_not_exist,
                            R.layout.bt_custom_hdialog, false, R.string.str_ok, 0, null);
                    return;
                }

                audioFilePath = path;
                // Only a stop in record state 1 or 2 can auto-send; in any other state the file
                // path is stored and nothing is sent here.
                if (recordState == 1 || recordState == 2) {
                    // the recording ran past the maximum length, so it is sent right away
                    if (length2 > 60000L) {
                        recordDuration = length2;
                        // The finishing flag and state 0 are set before addMediaMsg, so the
                        // message goes out with recordState already reset.
                        finishing = true;
                        setRecordState(0);
                        addMediaMsg(audioFilePath, 0, 0);
                        scheduleChatCheck();
                        sendButton.setBackgroundResource(R.drawable.bg_im_audio_record_nor);
                    }
                }
                isRecording = false;
                if (recordingHintView != null) {
                    recordingHintView.setText(getResources().getString(R.string.str_im_audio_recording));
                }
            }

            @Override
            public void onTimer(long length2) {
                recordDuration = length2;
                // The countdown runs only in the last ten seconds before the limit. Example:
                // length2 = 52300 gives arg1 = 7700, shown as 7 by message 23. The int cast cannot
                // overflow because arg1 is below 10000.
                if (length2 > 50000L && length2 < 60000L && isRecording) {
                    if (mHandler != null) {
                        android.os.Message msg = android.os.Message.obtain();
                        msg.what = 23;
                        msg.arg1 = (int) (60000L - length2);
                        mHandler.sendMessage(msg);
                    }
                }
            }

            @Override
            public void onProgress(long progress) {

            }

            @Override
            public void onStartPlay(long audioLen) {

            }

            @Override
            public void onStopPlay() {

            }

            @Override
            public void onVolume(int volume) {
                setVolumeLevel(volume);
            }
        });

        audioRecorder.setFileName(audioFilePath);
        // This 60000 ms limit must match the 50000/60000 thresholds in onTimer and onStopRecode;
        // change them together or the countdown and auto-send drift apart.
        audioRecorder.setMaxDuration(60000);

        recordingView = findViewById(R.id.view_audio_recording);
        recordingHintView = (TextView) findViewById(R.id.recording_tv);
        cancelRecordView = findViewById(R.id.view_audio_cancel);
        shortTipView = findViewById(R.id.view_audio_short);
        actionButton = (ImageButton) findViewById(R.id.im_recording_ib);
        audioPlayer = new AudioPlayer();
        audioPlayer.setOnErrorListener(this);
        audioPlayer.setOnStateChangedListener(this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioPlayer.setOnAutoPlayListener(this);
    }

    private void setVolumeLevel(int level) {
        if (actionButton != null) {
            // The level is clamped to 1..13, so 0 becomes 1 and 20 becomes 13; a level of 0 is
            // never set on the drawable.
            level = level == 0 ? 1 : level;
            level = level > 13 ? 13 : level;
            Drawable drawable = actionButton.getDrawable();
            if (drawable != null) {
                drawable.setLevel(level);
            }
        }
    }

    private void setRecordingVisible(boolean visibility) {
        if (recordingView != null) {
            if (visibility) {
                recordingView.setVisibility(View.VISIBLE);
            } else {
                recordingView.setVisibility(View.GONE);
            }
        }
    }

    private void setCancelVisible(boolean visibility) {
        if (cancelRecordView != null) {
            if (visibility) {
                cancelRecordView.setVisibility(View.VISIBLE);
            } else {
                cancelRecordView.setVisibility(View.GONE);
            }
        }
    }

    private void setShortVisible(boolean visibility) {
        if (shortTipView != null) {
            if (visibility) {
                shortTipView.setVisibility(View.VISIBLE);
            } else {
                shortTipView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public String getBTCacheDirName() {
        return Config.getIMCachePath();
    }

    @Override
    public void onBTMore() {
        // Loads messages newer than the last loaded id in ascending order; chatType 0 is a user
        // chat, 1 a room, 2 the service chat.
        setState(3, false, false, false);
        long msgId = getLastMsgId();
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        if (chatType == 1) {
            requestId = imMgr.requestRoomMsgListAsc(roomId, msgId, false);
        } else if (chatType == 0) {
            requestId = imMgr.requestUserMsgListAsc(userId, userId2, msgId, false);
        } else if (chatType == 2) {
            requestId = imMgr.requestServiceMsgListAsc(msgId, false);
        }
    }

    @Override
    public void onBTUpMore() {
        setState(3, false, false, false);
        int cnt = 0;
        if (mItems != null) {
            // The page request offset is the count of visible message items plus countOffset, so
            // tips and other non-message rows do not shift the offset.
            cnt = countVisibleItems(mItems) + countOffset;
        }
        // Loads older history before the first loaded id.
        long msgId = getFirstMsgId();
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        if (chatType == 1) {
            requestId = imMgr.requestRoomMsgList(roomId, cnt, false, msgId);
        } else if (chatType == 0) {
            requestId = imMgr.requestUserMsgList(userId, userId2, cnt, false, msgId);
        } else {
            requestId = imMgr.requestServiceMsgList(cnt, false, msgId);
        }
    }

    /**
     * Counts items that are not null and not of type 8, 9 or 17. Type 9 is the time tip, so tips
     * never count as messages. Example: five items with one tip and one null give 3.
     */
    private int countVisibleItems(List<BaseItem> items) {
        int cnt = 0;
        if (items != null && !items.isEmpty()) {
            cnt = items.size();
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item == null
                        || item.itemType == 8
                        || item.itemType == 9
                        || item.itemType == 17) {
                    cnt--;
                }
            }
        }
        return cnt;
    }

    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> list) {
        super.onPermissionsAllGranted(requestCode, list);
        if (requestCode == 65503) {
            CommonUI.showTipInfo(this, getString(R.string.already_get_permission));
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list, boolean alwaysDenied) {
        super.onPermissionsDenied(requestCode, list, alwaysDenied);
        if (requestCode == 65503) {
            if (permissionList != null && !permissionList.isEmpty()) {
                // The list is re-checked so that the rationale names only permissions that are
                // still missing.
                permissionList = PermissionTool.checkPermissions(this, permissionList);
                // The rationale dialog is shown at most once while a prompt is pending, and never
                // after an "always denied" answer.
                if (permissionList != null && !alwaysDenied && !isPermissionPending) {
                    isPermissionPending = true;
                    PermissionTool.showRationalesDialog(this, requestCode, permissionList, true);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored completely, so photoHelper also sees only
        // RESULT_OK results.
        if (resultCode != RESULT_OK) {
            return;
        }
        // photoHelper gets every OK result before the switch, whatever the request code.
        if (photoHelper != null) {
            photoHelper.onResult(requestCode, resultCode, data);
        }
        switch (requestCode) {
            case 153:
                if (data != null) {
                    boolean leave = data.getBooleanExtra("im_leave_room", false);
                    // Leaving the room passes the flag back to the caller and closes this screen;
                    // title and avatar changes are then not applied.
                    if (leave) {
                        Intent intent = new Intent();
                        intent.putExtra("im_leave_room", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        boolean changed = data.getBooleanExtra("im_chat_title_changed", false);
                        boolean resetAvatarChanged = data.getBooleanExtra("im_show_baby_birth_changed", false);
                        if (changed) {
                            String title = data.getStringExtra("im_chat_title");
                            updateTitleViews(title);
                        }
                        if (resetAvatarChanged) {
                            refreshAdapter();
                        }
                    }
                }
                break;
            case 160:
                if (data != null) {
                    shareTitle = data.getStringExtra("im_share_title");
                    shareDesc = data.getStringExtra("im_share_des");
                    sharePicture = data.getStringExtra("im_share_picture");
                    shareQbbUrl = data.getStringExtra("im_share_qbb6url");
                    shareType = data.getIntExtra("im_share_type", -1);
                    shareMediaType = data.getIntExtra("im_share_media_type", -1);
                    createShareData();
                    if (shareData != null) {
                        if (mItems == null) {
                            mItems = new ArrayList<BaseItem>();
                        }
                        if (chatType == 0) {
                            // The share data is stored as Gson JSON in a link message, shown as
                            // item type 10, with a time tip first when timeStatus is 1.
                            IMUserMessageV1 item = createUserMessage(GsonUtil.createGson().toJson(shareData), Message.MessageType.MT_LINK.getNumber());
                            if (item.getTimeStatus() == 1) {
                                ImTimeTipItem tip = new ImTimeTipItem(this, 9, item.getCreateDate());
                                mItems.add(tip);
                            }
                            mItems.add(new ImMessageItem(10, item));
                            addLocalMessage(item);
                        } else if (chatType == 1) {
                            IMRoomMessageV1 item = createRoomMessage(GsonUtil.createGson().toJson(shareData), Message.MessageType.MT_LINK.getNumber());
                            if (item.getTimeStatus() == 1) {
                                ImTimeTipItem tip = new ImTimeTipItem(this, 9, item.getCreateDate());
                                mItems.add(tip);
                            }
                            mItems.add(new ImMessageItem(10, item));
                            addLocalMessage(item);
                        } else if (chatType == 2) {
                            IMServiceMessageV1 item = createServiceMessage(GsonUtil.createGson().toJson(shareData), Message.MessageType.MT_LINK.getNumber());
                            if (item.getTimeStatus() == 1) {
                                ImTimeTipItem tip = new ImTimeTipItem(this, 9, item.getCreateDate());
                                mItems.add(tip);
                            }
                            mItems.add(new ImMessageItem(10, item));
                            addLocalMessage(item);
                        }
                        refreshAdapter();
                        scrollToBottom(true);
                        setViewVisible(titleView, false);
                    }
                }
                break;
            case 161:
                if (data != null) {
                    // A missing id defaults to 0; a null collection from that lookup is ignored by
                    // addCollectionMessage.
                    long id = data.getLongExtra("id", 0);
                    IMMessageCollection collection = BTEngine.singleton().getImMgr().getCollectionById(id);
                    addCollectionMessage(collection);
                }
                break;
            case 167:
                if (data != null) {
                    long userId = data.getLongExtra("uid", 0);
                    String nickName = data.getStringExtra("im_room_user_nickname");
                    insertAtMention(nickName, userId, false);
                }
                break;
            case 212:
                if (data != null) {
                    String path = data.getStringExtra("filename");
                    Uri uri = (Uri) data.getParcelableExtra("uri");
                    int width = data.getIntExtra("width", 0);
                    int height = data.getIntExtra("height", 0);
                    long fileDate = data.getLongExtra("filedate", -1);
                    int duration = data.getIntExtra("duration", 0);
                    // The capture date is clamped to a fixed upper bound before it reaches
                    // onCaptureVideo; any later value is replaced by that bound.
                    if (fileDate > 2555978400700L)
                        fileDate = 2555978400700L;
                    String tempFileName = null;
                    if (path != null) {
                        File file = new File(path);
                        // Files under 1024 bytes, or missing, are rejected with a "too short" tip,
                        // but onCaptureVideo is still called, with a null file name.
                        if (file.exists() && file.length() >= 1024) {
                            tempFileName = path;
                        } else {
                            CommonUI.showTipInfo(this, R.string.video_time_too_short);
                        }
                    }
                    onCaptureVideo(tempFileName, uri, width, height, fileDate, 0, 0, duration, 1, -1, -1, 0);
                }
                break;
        }
    }


    /**
     * The collection must be non-null; only addCollectionMessage calls this, after its null check.
     */
    private IMUserMessageV1 createUserCollectionMessage(IMMessageCollection collection) {
        long time = System.currentTimeMillis();
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        IMUserMessageV1 item = new IMUserMessageV1();
        item.setContent(collection.getContent());
        item.setLocal(1);
        item.setToUid(userId2);
        item.setCreateDate(time);
        item.setSend(0);
        item.setFromUid(userId);
        item.setSendStatus(0);
        // A null collection type is treated as 1, text. Types 6, 2, 3, 1 and 7 map to video,
        // image, voice, text and link; any other value leaves the message type unset.
        int type = collection.getType() != null ? collection.getType() : 1;
        if (type == 6) {
            item.setType(Message.MessageType.MT_VIDEO.getNumber());
        } else if (type == 2) {
            item.setType(Message.MessageType.MT_IMAGE.getNumber());
        } else if (type == 3) {
            item.setType(Message.MessageType.MT_VOICE.getNumber());
        } else if (type == 1) {
            item.setType(Message.MessageType.MT_TEXT.getNumber());
        } else if (type == 7) {
            item.setType(Message.MessageType.MT_LINK.getNumber());
        }
        // The local id is derived from the convert type, so it must be set after the type. The
        // msgId reuses it so findItemByMid can find the message before a server id exists.
        item.setLocalId(createLocalId(item.getConvertType()));
        item.setMsgId(item.getLocalId());
        // The time status is computed against the same timestamp as createDate, which decides
        // whether a time tip is shown.
        int timeStatus = imMgr.getUserMsgTimeStatus(userId, userId2, time);
        item.setTimeStatus(timeStatus);
        return item;
    }

    private IMServiceMessageV1 createServiceCollectionMessage(IMMessageCollection collection) {
        long time = System.currentTimeMillis();
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        IMServiceMessageV1 item = new IMServiceMessageV1();
        item.setContent(collection.getContent());
        item.setLocal(1);
        item.setCreateDate(time);
        item.setSend(0);
        item.setFromUid(userId);
        item.setSendStatus(0);
        item.setDirection(1);
        // Service messages are always marked direction 1; service type 2 is kept only when the
        // current service type is 2, otherwise 1 is used.
        item.setServiceType(ImMgr.currentServiceType == 2 ? 2 : 1);
        int type = collection.getType() != null ? collection.getType() : 1;
        if (type == 6) {
            item.setType(Message.MessageType.MT_VIDEO.getNumber());
        } else if (type == 2) {
            item.setType(Message.MessageType.MT_IMAGE.getNumber());
        } else if (type == 3) {
            item.setType(Message.MessageType.MT_VOICE.getNumber());
        } else if (type == 1) {
            item.setType(Message.MessageType.MT_TEXT.getNumber());
        } else if (type == 7) {
            item.setType(Message.MessageType.MT_LINK.getNumber());
        }
        item.setLocalId(createLocalId(item.getConvertType()));
        item.setMsgId(item.getLocalId());
        int timeStatus = imMgr.getServiceMsgTimeStatus(time);
        item.setTimeStatus(timeStatus);
        return item;
    }

    private IMRoomMessageV1 createRoomCollectionMessage(IMMessageCollection collection) {
        long time = System.currentTimeMillis();
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        IMRoomMessageV1 item = new IMRoomMessageV1();
        item.setContent(collection.getContent());
        item.setLocal(1);
        item.setRoomId(roomId);
        item.setCreateDate(time);
        item.setSend(0);
        item.setFromUid(userId);
        item.setSendStatus(0);
        int type = collection.getType() != null ? collection.getType() : 1;
        if (type == 6) {
            item.setType(Message.MessageType.MT_VIDEO.getNumber());
        } else if (type == 2) {
            item.setType(Message.MessageType.MT_IMAGE.getNumber());
        } else if (type == 3) {
            item.setType(Message.MessageType.MT_VOICE.getNumber());
        } else if (type == 1) {
            item.setType(Message.MessageType.MT_TEXT.getNumber());
        } else if (type == 7) {
            item.setType(Message.MessageType.MT_LINK.getNumber());
        }
        item.setLocalId(createLocalId(item.getConvertType()));
        item.setMsgId(item.getLocalId());
        int timeStatus = imMgr.getRoomMsgTimeStatus(roomId, time);
        item.setTimeStatus(timeStatus);
        return item;
    }

    private void addCollectionMessage(IMMessageCollection collection) {
        if (collection == null) {
            return;
        }
        int type = collection.getType() != null ? collection.getType() : 1;
        IMBaseMsgV1 item = null;
        if (chatType == 0) {
            item = createUserCollectionMessage(collection);
        } else if (chatType == 1) {
            item = createRoomCollectionMessage(collection);
        } else if (chatType == 2) {
            item = createServiceCollectionMessage(collection);
        }
        if (item == null) {
            return;
        }
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        // The item is shown in the list before ImMgr stores it; an unknown chatType returns
        // earlier with nothing added.
        addMessageItem(item, type);
        imMgr.addMsg(item, usualContact);
        setViewVisible(titleView, false);
    }
}
