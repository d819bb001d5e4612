package com.dw.btime.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.AddPhotoHelper;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.ImMgr;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.im.message.Message;
import com.dw.btime.im.structv1.IMBaseMsgV1;
import com.dw.btime.im.structv1.IMRoomMessageV1;
import com.dw.btime.im.structv1.IMServiceMessageV1;
import com.dw.btime.im.structv1.IMShareV1;
import com.dw.btime.im.structv1.IMUserMessageV1;
import com.dw.btime.im.view.IMAtStyleSpan;
import com.dw.btime.im.view.ImMessageItem;
import com.dw.btime.im.view.ImTimeTipItem;
import com.dw.btime.media.AudioPlayer;
import com.dw.btime.media.AudioRecorder;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.SoftKeyInputHelper;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BTMovementMethod;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.MonitorEditText;
import com.dw.btime.view.ScrollLayout;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends BTUrlBaseActivity
        implements SensorEventListener, AddPhotoHelper.OnHelperResultListener,
        OnMessageOpListener, AudioPlayer.OnAutoPlayListener,
        AudioPlayer.OnErrorListener,
        AudioPlayer.OnStateChangedListener,
        BTMovementMethod.OnBTMovementListener {

    static class IdHolder {
        long mid;

        private IdHolder() {}
    }

    private long userId;
    private long roomId;
    private long userId2;
    private int chatType;
    private int chatType2;
    private ScrollLayout scrollLayout;
    private MonitorEditText inputEditText;

    private AddPhotoHelper photoHelper;
    private SoftKeyInputHelper softKeyHelper;

    private TextView hintView2;
    private IMShareV1.IMShareDataV1 shareData;

    private HeadsetPlugReceiver headsetReceiver;
    private SensorManager sensorManager;
    private ChatMessageAdapter adapter;
    private int pageSize = 2000;
    private String audioFilePath = null;
    private AudioRecorder audioRecorder;
    private ImageView audioIconView;
    private AudioPlayer audioPlayer;
    private boolean draftChanged;
    private boolean isLoading = false;
    private boolean isAutoScroll = true;
    private IMAtStyleSpan[] atSpans;
    private GridView gridView;
    private boolean isAtMode = false;

    class HeadsetPlugReceiver extends BroadcastReceiver {

        private HeadsetPlugReceiver() {}

        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
                if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                    if (audioManager == null) {
                        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    }
                    // The headset-plug broadcast reports 0 for unplugged and 1 for plugged; any
                    // other state changes nothing.
                    int mState = intent.getIntExtra("state", 0);
                    // With the headset removed, routing follows the stored handset-mode setting.
                    // Handset mode keeps the speakerphone off; otherwise output goes to the
                    // speaker.
                    if (mState == 0) {
                        if (BTEngine.singleton().getConfig().isHandsetMode()) {
                            setSpeakerphone(false);
                            setAudioStream(false);
                        } else {
                            setSpeakerphone(true);
                            setAudioStream(true);
                        }
                    } else if (mState == 1) {
                        setSpeakerphone(false);
                        setAudioStream(false);
                    }
                }
            }
        }
    }

    private void loadMessages(List<IMRoomMessageV1> roomMessages,
                              List<IMUserMessageV1> userMessages,
                              List<IMServiceMessageV1> serviceMessages) {

        // Before a new page is appended, the type 8 load-more item is taken out. The search runs
        // from the end and stops at the first match, so at most one marker is removed per call.
        if (mItems == null) {
            mItems = new ArrayList<BaseItem>();
        } else {
            if (mItems.size() > 0) {
                for (int i = mItems.size() - 1; i >= 0; i--) {
                    BaseItem item = mItems.get(i);
                    if (item != null && item.itemType == 8) {
                        mItems.remove(i);
                        break;
                    }
                }
            }
        }
        boolean hasMore = false;
        // chatType2 picks which list is read: 1 for room, 0 for user and 2 for service messages.
        // The other two lists are ignored, and a null list for the chosen kind leaves the items as
        // they are, apart from the removed marker.
        if (chatType2 == 1) {
            if (roomMessages != null) {
                // chatType is lowered by the number of messages in this page and held at zero, so
                // it never goes negative however many pages arrive.
                chatType -= roomMessages.size();
                if (chatType < 0) {
                    chatType = 0;
                }
                // A page of 20 or more messages means older ones may remain, so a type 8 load-more
                // item is appended after it; a shorter page ends paging and turns auto-scroll back
                // on.
                hasMore = roomMessages.size() >= 20;
                for (int i = 0; i < roomMessages.size(); ++i) {
                    IMRoomMessageV1 imRoomMessage = roomMessages.get(i);
                    if (imRoomMessage != null) {
                        int itemType = getMsgItemType((IMBaseMsgV1) imRoomMessage);
                        // Null entries and messages whose item type resolves to -1 are left out of
                        // the list.
                        if (itemType != -1) {
                            ImMessageItem item =
                                    new ImMessageItem(itemType, imRoomMessage);
                            // A time status of 1 places a type 9 time tip directly ahead of its
                            // message, carrying that message's creation date.
                            if (imRoomMessage.getTimeStatus() == 1) {
                                ImTimeTipItem imTimeTipItem =
                                        new ImTimeTipItem(this, 9,
                                                imRoomMessage.getCreateDate());
                                mItems.add(imTimeTipItem);
                            }
                            mItems.add(item);
                        }
                    }
                }
                if (hasMore) {
                    mItems.add(new BaseItem(8));
                }else {
                    isAutoScroll = true;
                }
            }
        } else if (chatType2 == 0) {
            if (userMessages != null) {
                chatType -= userMessages.size();
                if (chatType < 0) {
                    chatType = 0;
                }
                hasMore = userMessages.size() >= 20;
                for (int i = 0; i < userMessages.size(); ++i) {
                    IMUserMessageV1 imUserMessage = userMessages.get(i);
                    if (imUserMessage != null) {
                        int itemType = getMsgItemType((IMBaseMsgV1) imUserMessage);
                        if (itemType != -1) {
                            ImMessageItem item =
                                    new ImMessageItem(itemType, imUserMessage);
                            if (imUserMessage.getTimeStatus() == 1) {
                                ImTimeTipItem imTimeTipItem =
                                        new ImTimeTipItem(this, 9,
                                                imUserMessage.getCreateDate());
                                mItems.add(imTimeTipItem);
                            }
                            mItems.add(item);
                        }
                    }
                }
                if (hasMore) {
                    mItems.add(new BaseItem(8));
                }else {
                    isAutoScroll = true;
                }
            }
        } else if (chatType2 == 2) {
            if (serviceMessages != null) {
                chatType -= serviceMessages.size();
                if (chatType < 0) {
                    chatType = 0;
                }
                hasMore = serviceMessages.size() >= 20;
                for (int i = 0; i < serviceMessages.size(); ++i) {
                    IMServiceMessageV1 imServiceMessage = serviceMessages.get(i);
                    if (imServiceMessage != null) {
                        int itemType = getMsgItemType((IMBaseMsgV1) imServiceMessage);
                        if (itemType != -1) {
                            ImMessageItem item =
                                    new ImMessageItem(itemType, imServiceMessage);
                            if (imServiceMessage.getTimeStatus() == 1) {
                                ImTimeTipItem imTimeTipItem =
                                        new ImTimeTipItem(this, 9,
                                                imServiceMessage.getCreateDate());
                                mItems.add(imTimeTipItem);
                            }
                            mItems.add(item);
                        }
                    }
                }
                if (hasMore) {
                    mItems.add(new BaseItem(8));
                }else {
                    isAutoScroll = true;
                }
            }
        }

        // The adapter is created and attached on the first load only; later loads refresh it over
        // the same mItems.
        stopFileLoad();
        if (adapter == null) {
            adapter = new ChatMessageAdapter(this);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * True only when the last item is the type 8 load-more marker, which loadMessages appends at
     * the end.
     */
    private boolean hasLoadMoreItem() {
        if (mItems != null && !mItems.isEmpty()) {
            BaseItem item = mItems.get(mItems.size() - 1);
            if (item != null
                    && item.itemType == 8) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        if (photoHelper != null) {
            photoHelper.unInitHelper();
        }
        if (softKeyHelper != null) {
            softKeyHelper.detach();
            softKeyHelper = null;
        }
        // Keyboard, playback, the headset receiver and the sensor listener are released before
        // super.onDestroy(). Views, adapters and the recorder are cleared afterwards.
        hideKeyboard(inputEditText);
        stopAudio();
        if (headsetReceiver != null) {
            unregisterReceiver(headsetReceiver);
        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        super.onDestroy();
        BTMovementMethod.getInstance().removeOnBTMovementListener(this);
        if (atSpans != null) {
            atSpans = null;
        }
        if (gridView != null) {
            gridView.setAdapter(null);
            gridView = null;
        }
        if (mListView != null) {
            mListView.setAdapter(null);
            adapter = null;
        }
        if (audioRecorder != null) {
            audioRecorder.release();
            audioRecorder = null;
        }
        isLoading = false;

        // Share data is cleared both here and in the static ImMgr.shareDataV1. The static field
        // outlives this activity, so it would otherwise still be set when the next chat screen
        // opens.
        shareData = null;
        ImMgr.shareDataV1 = null;

        // The last message id of the open conversation is stored as read, keyed by the same kind
        // number as chatType2.
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        long lastId;
        if (chatType2 == 1) {
            lastId = BTEngine.singleton().getImMgr()
                    .getLastMsgIdByRoomId(roomId);
            imMgr.setLastReadMsgId(1, roomId, lastId);
        } else if (chatType2 == 0) {
            // User chats are looked up by both user ids but stored under userId2 alone.
            lastId = BTEngine.singleton().getImMgr()
                    .getLastMsgIdByToUid(userId, userId2);
            imMgr.setLastReadMsgId(0, userId2, lastId);
        } else if (chatType2 == 2) {
            lastId = BTEngine.singleton().getImMgr().getLastMsgIdByService();
            // Service chats are stored under the fixed id -9999.
            imMgr.setLastReadMsgId(2, -9999L, lastId);
        }
    }

    /**
     * Positions outside the adapter's range are ignored. With getFocus the selection is posted, so
     * it runs after work already queued on the list; otherwise it is applied at once.
     */
    private void scrollToPosition(final int position, boolean getFocus) {
        if (mListView == null || adapter == null) {
            return;
        }
        if (position >= 0 && position < adapter.getCount()) {
            if (getFocus) {
                mListView.post(new Runnable() {
                    @Override
                    public void run() {
                        mListView.setSelection(position);
                    }
                });
            } else {
                mListView.setSelection(position);
            }
        }
    }

    /**
     * Returns the index in mItems of the message item with the given mid, or -1 when there is
     * none. Time tips and load-more items never match.
     */
    private int setupSkuView(long mid) {
        if (mItems != null && !mItems.isEmpty()) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item instanceof ImMessageItem && ((ImMessageItem) item).mid == mid) {
                    return i;
                }
            }
        }
        return -1;
    }

    private int toResultStatusFromType(int type) {
        return BTEngine.singleton().getImMgr()
                .generateLocalId(type);
    }

    /**
     * Builds a local, unsent room message whose type is the send argument. Text messages also
     * carry the uids of any at-mentions, and only when that list is non-empty.
     */
    private IMRoomMessageV1 downloadImageThenShare(String strShareData, int send) {
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        long currentTime = System.currentTimeMillis();
        IMRoomMessageV1 imRoomMessage = new IMRoomMessageV1();
        imRoomMessage.setContent(strShareData);
        imRoomMessage.setLocal(1);
        imRoomMessage.setRoomId(roomId);
        imRoomMessage.setCreateDate(currentTime);
        imRoomMessage.setSend(0);
        imRoomMessage.setFromUid(userId);
        imRoomMessage.setSendStatus(0);

        imRoomMessage.setType(send);
        // The local id is generated from getConvertType(), so the type is set before it. msgId
        // starts equal to the local id.
        imRoomMessage.setLocalId(toResultStatusFromType(imRoomMessage.getConvertType()));
        imRoomMessage.setMsgId(imRoomMessage.getLocalId());
        // A time status of 1 makes loadMessages put a time tip ahead of this message.
        imRoomMessage.setTimeStatus(imMgr.getRoomMsgTimeStatus(roomId, currentTime));
        if (send == Message.MessageType.MT_TEXT.getNumber()) {
            List<Long> atUids = getAtUids();
            if (atUids != null && !atUids.isEmpty()) {
                imRoomMessage.setAtUids(atUids);
            }
        }
        return imRoomMessage;
    }

    /**
     * Builds a local, unsent message to userId2 with the given text and type.
     */
    private IMUserMessageV1 createUserMessage(String text, int messageType) {
        long currentTime = System.currentTimeMillis();

        ImMgr imMgr = BTEngine.singleton().getImMgr();

        IMUserMessageV1 im = new IMUserMessageV1();
        im.setContent(text);
        im.setLocal(1);
        im.setToUid(userId2);
        im.setCreateDate(currentTime);
        im.setSend(0);
        im.setFromUid(userId);
        im.setSendStatus(0);
        im.setType(messageType);
        im.setLocalId(toResultStatusFromType(im.getConvertType()));
        im.setMsgId(im.getLocalId());
        im.setTimeStatus(imMgr.getUserMsgTimeStatus(
                userId, userId2, currentTime));
        return im;
    }

    /**
     * Builds a local, unsent service message. It has no recipient id; direction and service type
     * are set instead.
     */
    private IMServiceMessageV1 createServiceMessage(String text, int messageType) {
        long currentTime = System.currentTimeMillis();

        ImMgr imMgr = BTEngine.singleton().getImMgr();

        IMServiceMessageV1 im = new IMServiceMessageV1();
        im.setContent(text);
        im.setLocal(1);
        im.setCreateDate(currentTime);
        im.setSend(0);
        im.setFromUid(userId);
        im.setSendStatus(0);
        im.setType(messageType);
        im.setLocalId(toResultStatusFromType(im.getConvertType()));
        im.setMsgId(im.getLocalId());
        im.setDirection(1);
        // Service type is 2 only when ImMgr.currentServiceType is 2; every other value yields 1.
        im.setServiceType(ImMgr.currentServiceType == 2 ? 2 : 1);
        im.setTimeStatus(imMgr.getServiceMsgTimeStatus(currentTime));
        return im;
    }

    private IMRoomMessageV1 toPayResultCode(String filePath) {
        // A null or empty path gives null and no message.
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        long currentTime = System.currentTimeMillis();
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        IMRoomMessageV1 imRoomMessage = new IMRoomMessageV1();
        imRoomMessage.setContent(filePath);
        imRoomMessage.setLocal(1);
        imRoomMessage.setRoomId(roomId);
        imRoomMessage.setCreateDate(currentTime);
        imRoomMessage.setSend(0);
        imRoomMessage.setFromUid(userId);
        imRoomMessage.setSendStatus(0);
        FileData fileData = FileDataUtils.createFileData(filePath);
        // Files that FileDataUtils reports as video become type 6. Anything else becomes type 2,
        // including a path for which no file data could be created.
        imRoomMessage.setType(fileData != null && fileData.getFileType() != null
                && FileDataUtils.isVideo(fileData.getFileType()) ? 6 : 2);
        imRoomMessage.setLocalId(toResultStatusFromType(imRoomMessage.getConvertType()));
        imRoomMessage.setMsgId(imRoomMessage.getLocalId());
        imRoomMessage.setTimeStatus(imMgr.getRoomMsgTimeStatus(roomId, currentTime));
        return imRoomMessage;
    }

    private IMUserMessageV1 toPayResultStatus(String filePath) {
        // A null or empty path gives null and no message.
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        long currentTime = System.currentTimeMillis();
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        IMUserMessageV1 im = new IMUserMessageV1();
        im.setContent(filePath);
        im.setLocal(1);
        im.setToUid(userId2);
        im.setCreateDate(currentTime);
        im.setSend(0);
        im.setFromUid(userId);
        im.setSendStatus(0);
        FileData fileData = FileDataUtils.createFileData(filePath);
        // Video files become type 6; everything else, including paths with no file data, becomes
        // type 2.
        im.setType(fileData != null && fileData.getFileType() != null
                && FileDataUtils.isVideo(fileData.getFileType()) ? 6 : 2);
        im.setLocalId(toResultStatusFromType(im.getConvertType()));
        im.setMsgId(im.getLocalId());
        im.setTimeStatus(imMgr.getUserMsgTimeStatus(
                userId, userId2, currentTime));

        return im;
    }

    private IMServiceMessageV1 needsShareImageDownload(String filePath) {
        // A null or empty path gives null and no message.
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        long currentTime = System.currentTimeMillis();
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        IMServiceMessageV1 im = new IMServiceMessageV1();
        im.setContent(filePath);
        im.setLocal(1);
        im.setCreateDate(currentTime);
        im.setSend(0);
        im.setFromUid(userId);
        im.setSendStatus(0);
        im.setDirection(1);
        im.setServiceType(ImMgr.currentServiceType == 2 ? 2 : 1);
        FileData fileData = FileDataUtils.createFileData(filePath);
        // Video files become type 6; everything else, including paths with no file data, becomes
        // type 2.
        im.setType(fileData != null && fileData.getFileType() != null
                && FileDataUtils.isVideo(fileData.getFileType()) ? 6 : 2);
        im.setLocalId(toResultStatusFromType(im.getConvertType()));
        im.setMsgId(im.getLocalId());
        im.setTimeStatus(imMgr.getServiceMsgTimeStatus(currentTime));
        return im;
    }

    /**
     * type selects the media kind: 3 for video, 1 for image and 2 for voice. Video keeps the given
     * width and height, while an image is measured from the file itself.
     */
    private IMRoomMessageV1 createRoomMediaMessage(String filePath, int type, int width, int height) {
        long currentTime = System.currentTimeMillis();
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        IMRoomMessageV1 im = new IMRoomMessageV1();
        Gson gson = GsonUtil.createGson();
        LocalFileData fileData = new LocalFileData();
        fileData.setFileType(BTEngine.singleton().getConfig()
                .getFileTypeByExt(BTFileUtils.getFileType(filePath)));
        // The message content is the file description serialised as JSON. It holds both the upload
        // temp path and the source path.
        fileData.setFilePath(Utils.getUploadTempPath(filePath, Config.getUploadImPath()));
        fileData.setSrcFilePath(filePath);
        fileData.setFarm("im.file");
        if (type == 3) {
            fileData.setWidth(width);
            fileData.setHeight(height);
            fileData.setVideoMode(4);
        } else if (type == 1) {
            int ret[] = BTBitmapUtils.getImageSize(filePath, true);
            fileData.setWidth(ret[0]);
            fileData.setHeight(ret[1]);
        } else if (type == 2) {
            // the duration is taken from the recorded audio file
            MediaPlayer mediaPlayer = MediaPlayer.create(this, Uri.parse(audioFilePath));
            // MediaPlayer.create returns null when the file cannot be opened, and the duration
            // then stays 0. The player is released at once because it is only used to read the
            // length.
            int duration = 0;
            if (mediaPlayer != null) {
                duration = mediaPlayer.getDuration();
                mediaPlayer.release();
            }
            fileData.setDuration(duration);
        }
        im.setContent(gson.toJson(fileData));
        im.setLocal(1);
        im.setRoomId(roomId);
        im.setCreateDate(currentTime);
        im.setSend(0);
        im.setFromUid(userId);
        im.setSendStatus(0);
        im.setTimeStatus(imMgr.getRoomMsgTimeStatus(roomId, currentTime));
        if (type == 3) {
            im.setType(Message.MessageType.MT_VIDEO.getNumber());
        } else if (type == 1) {
            im.setType(Message.MessageType.MT_IMAGE.getNumber());
        } else if (type == 2) {
            im.setType(Message.MessageType.MT_VOICE.getNumber());
        }
        im.setLocalId(toResultStatusFromType(im.getConvertType()));
        im.setMsgId(im.getLocalId());
        return im;
    }

    /**
     * Same steps as the room variant, addressed to userId2 instead of a room.
     */
    private IMUserMessageV1 createUserMediaMessage(String filePath, int type, int width, int height) {
        long currentTime = System.currentTimeMillis();
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        IMUserMessageV1 im = new IMUserMessageV1();
        Gson gson = GsonUtil.createGson();
        LocalFileData fileData = new LocalFileData();
        fileData.setFileType(BTEngine.singleton().getConfig()
                .getFileTypeByExt(BTFileUtils.getFileType(filePath)));
        fileData.setFilePath(Utils.getUploadTempPath(filePath, Config.getUploadImPath()));
        fileData.setSrcFilePath(filePath);
        fileData.setFarm("im.file");
        if (type == 3) {
            fileData.setWidth(width);
            fileData.setHeight(height);
            fileData.setVideoMode(4);
        } else if (type == 1) {
            int ret[] = BTBitmapUtils.getImageSize(filePath, true);
            fileData.setWidth(ret[0]);
            fileData.setHeight(ret[1]);
        } else if (type == 2) {
            // the duration is taken from the recorded audio file
            MediaPlayer mediaPlayer = MediaPlayer.create(this, Uri.parse(audioFilePath));
            // A null player leaves the duration at 0. The player is released right after the
            // length is read.
            int duration = 0;
            if (mediaPlayer != null) {
                duration = mediaPlayer.getDuration();
                mediaPlayer.release();
            }
            fileData.setDuration(duration);
        }
        im.setContent(gson.toJson(fileData));
        im.setLocal(1);
        im.setToUid(userId2);
        im.setCreateDate(currentTime);
        im.setSend(0);
        im.setFromUid(userId);
        im.setSendStatus(0);
        im.setTimeStatus(imMgr.getUserMsgTimeStatus(userId, userId2, currentTime));
        if (type == 3) {
            im.setType(Message.MessageType.MT_VIDEO.getNumber());
        } else if (type == 1) {
            im.setType(Message.MessageType.MT_IMAGE.getNumber());
        } else if (type == 2) {
            im.setType(Message.MessageType.MT_VOICE.getNumber());
        }
        im.setLocalId(toResultStatusFromType(im.getConvertType()));
        im.setMsgId(im.getLocalId());
        return im;
    }

    /**
     * Same steps as the room variant, with direction 1 and a service type in place of a room id.
     */
    private IMServiceMessageV1 createServiceMediaMessage(String filePath, int type, int width, int height) {
        long currentTime = System.currentTimeMillis();
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        IMServiceMessageV1 im = new IMServiceMessageV1();
        Gson gson = GsonUtil.createGson();
        LocalFileData fileData = new LocalFileData();
        fileData.setFileType(BTEngine.singleton().getConfig()
                .getFileTypeByExt(BTFileUtils.getFileType(filePath)));
        fileData.setFilePath(Utils.getUploadTempPath(filePath, Config.getUploadImPath()));
        fileData.setSrcFilePath(filePath);
        fileData.setFarm("im.file");
        if (type == 3) {
            fileData.setWidth(width);
            fileData.setHeight(height);
            fileData.setVideoMode(4);
        } else if (type == 1) {
            int ret[] = BTBitmapUtils.getImageSize(filePath, true);
            fileData.setWidth(ret[0]);
            fileData.setHeight(ret[1]);
        } else if (type == 2) {
            // the duration is taken from the recorded audio file
            MediaPlayer mediaPlayer = MediaPlayer.create(this, Uri.parse(audioFilePath));
            // A null player leaves the duration at 0. The player is released right after the
            // length is read.
            int duration = 0;
            if (mediaPlayer != null) {
                duration = mediaPlayer.getDuration();
                mediaPlayer.release();
            }
            fileData.setDuration(duration);
        }
        im.setContent(gson.toJson(fileData));
        im.setLocal(1);
        im.setCreateDate(currentTime);
        im.setSend(0);
        im.setFromUid(userId);
        im.setSendStatus(0);
        im.setDirection(1);
        im.setServiceType(ImMgr.currentServiceType == 2 ? 2 : 1);
        im.setTimeStatus(imMgr.getServiceMsgTimeStatus(currentTime));
        if (type == 3) {
            im.setType(Message.MessageType.MT_VIDEO.getNumber());
        } else if (type == 1) {
            im.setType(Message.MessageType.MT_IMAGE.getNumber());
        } else if (type == 2) {
            im.setType(Message.MessageType.MT_VOICE.getNumber());
        }
        im.setLocalId(toResultStatusFromType(im.getConvertType()));
        im.setMsgId(im.getLocalId());
        return im;
    }

    /**
     * Scans from the end, past time tips and load-more items, to the newest message id. Returns 0
     * when the list holds no message item.
     */
    private long getLastMsgId() {
        long mid = 0;
        if (mItems != null && !mItems.isEmpty()) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item instanceof ImMessageItem) {
                    mid = ((ImMessageItem) item).mid;
                    break;
                }
            }
        }
        return mid;
    }

    /**
     * Scans from the start to the oldest loaded message id. Returns 0 when the list holds no
     * message item.
     */
    private long getFirstMsgId() {
        long mid = 0;
        if (mItems != null && !mItems.isEmpty()) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item instanceof ImMessageItem) {
                    mid = ((ImMessageItem) item).mid;
                    break;
                }
            }
        }
        return mid;
    }

}
