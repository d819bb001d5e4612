package com.dw.btime.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.net.Uri;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.AddPhotoHelper;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Help;
import com.dw.btime.R;
import com.dw.btime.SmileyParser;
import com.dw.btime.community.CommunityUtils;
import com.dw.btime.dto.file.FileData;
import com.bravero.webser.im.api.IMRoomUser;
import com.dw.btime.dto.im.IMUser;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ImMgr;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.im.message.Message;
import com.dw.btime.im.structv1.IMBaseMsgV1;
import com.dw.btime.im.structv1.IMRoomMessageV1;
import com.dw.btime.im.structv1.IMServiceMessageV1;
import com.dw.btime.im.structv1.IMShareV1;
import com.dw.btime.im.structv1.IMUserMessageV1;
import com.dw.btime.im.structv1.IMUsualContactV1;
import com.dw.btime.im.view.IMAtStyleSpan;
import com.dw.btime.im.view.IMBaseVoiceItemView;
import com.dw.btime.im.view.ImMessageItem;
import com.dw.btime.media.AudioPlayer;
import com.dw.btime.media.largeview.IMLargeViewActivity;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.Utils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.BTMovementMethod;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.MonitorEditText;
import com.dw.btime.view.ScrollLayout;
import com.dw.btime.view.dialog.BTDialog;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天界面.
 */
public class ChatActivity extends BTUrlBaseActivity implements SensorEventListener, AddPhotoHelper.OnHelperResultListener,
        OnMessageOpListener, AudioPlayer.OnAutoPlayListener, AudioPlayer.OnErrorListener, AudioPlayer.OnStateChangedListener,
        BTMovementMethod.OnBTMovementListener {
    private long roomId;
    private long userId2;
    private IMUsualContactV1 usualContact;
    private MonitorEditText inputEditText;
    private int chatType2;
    private ChatMessageAdapter adapter;
    private long ownerId;
    private boolean isAutoScroll = true;

    private int screenHeight;
    private View emptyView;
    private View inputPanel;
    private ScrollLayout scrollLayout;
    private SmileyParser smileyParser;

    private Button sendButton;
    private GridView gridView;
    private ImageView addIcon;
    private ImageView smileyIcon;
    private AudioManager audioManager;

    private View cancelRecordView;
    private int recordState = RECORD_STATE_NONE;
    private static final int RECORD_STATE_NONE = 0;

    private static final String ACTION_HEADSET_PLUG = "android.intent.action.HEADSET_PLUG";

    private TextView hintView2;
    private PauseRunnable pauseRunnable;
    private TextView titleView;

    private IMShareV1.IMShareDataV1 shareData;
    private String sharePicture;
    private int shareType;

    private boolean autoPlay;
    private int audioMode = 1;
    private AudioPlayer audioPlayer;

    private final static int AUDIO_STATE_RELEASE = 0;
    private final static int AUDIO_STATE_HANDSET = 1;
    private final static int AUDIO_STATE_RECEIVER = 2;
    private final static int AUDIO_STATE_PLAY_RELEASE = 3;
    private int audioState;

    private String draftText2;
    private String draftText;
    private boolean fromRecordList;

    private boolean draftChanged;

    private int pageSize2;
    private int timeInterval = 2000;

    private Thread playThread = null;

    private IMAtStyleSpan[] atSpans;

    @Override
    public void onCaptureVideo(String file, Uri contentUri, int width, int height, long size, int rotate, int left, int top, int right, int bottom, int resultCode, int canIgnore) {
        // An empty file path is ignored, and the input UI stays as it is.
        if(TextUtils.isEmpty(file)) {
            return;
        }

        // Panels and the keyboard are closed and audioMode is set back to 1 before the message is
        // added. The title view is hidden last.
        hideInputPanel();
        hideMorePanel();
        hideKeyboard(inputEditText);
        restoreListWeight();
        audioMode = 1;
        advanceWebProgress();
        addMediaMsg(file, width, height);
        scheduleChatCheck();
        setViewVisible(titleView, false);
    }

    private void addMediaMsg(String image, int width, int height) {
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        IMBaseMsgV1 msg = null;
        int mType = BTFileUtils.getMediaType(image);
        // Chat type 1 is a room, 0 a user chat and 2 a service chat. Any other value leaves msg
        // null, and null is still passed on.
        if (chatType2 == 1) {
            msg = createRoomMediaMessage(image, mType, width, height);
        } else if (chatType2 == 0) {
            msg = createUserMediaMessage(image, mType, width, height);
        } else if (chatType2 == 2) {
            msg = createServiceMediaMessage(image, mType, width, height);
        }
        addMessageItem(msg, toItemType(mType));
        imMgr.addMsg(msg, usualContact);
    }

    /**
     * The string is sent as an MT_TEXT message and shown as item type 1 in every chat type.
     */
    private void buildShareImagePath(String image) {
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        if(this.chatType2 == 1) {
            IMRoomMessageV1 msg = addRoomMessage(image, Message.MessageType.MT_TEXT.getNumber());
            addMessageItem(msg, 1);
            imMgr.addMsg(msg, usualContact);
        } else if(this.chatType2 == 0) {
            IMUserMessageV1 msg = createUserMessage(image, Message.MessageType.MT_TEXT.getNumber());
            addMessageItem(msg, 1);
            imMgr.addMsg(msg, usualContact);
        } else if(this.chatType2 == 2) {
            IMServiceMessageV1 msg = createServiceMessage(image, Message.MessageType.MT_TEXT.getNumber());
            addMessageItem(msg, 1);
            imMgr.addMsg(msg, usualContact);
        }
        setViewVisible(titleView, false);
    }

    @Override
    public void onAvatarClick(long uid) {
        // Taps are ignored while a recording is in progress.
        if (recordState != RECORD_STATE_NONE) {
            return;
        }
        // 服务号不展示主页
        if (chatType2 == 2 && uid != BTEngine.singleton().getUserMgr().getUID()) {
            return;
        }
        openUserDetail(uid);
    }

    @Override
    public void onAvatarLongClick(long uid) {
        // In a user chat, a long press appends the screen name as plain text. In a room chat it
        // inserts an @ mention with a span instead. Long presses on your own avatar are ignored.
        if (chatType2 == 0) {
            if (recordState != RECORD_STATE_NONE) {
                return;
            }
            if (uid == BTEngine.singleton().getUserMgr().getUID()) {
                return;
            }
            IMUser user = BTEngine.singleton().getImMgr().getIMUserById(uid);
            if (user != null) {
                String title = user.getScreenName();
                if (!TextUtils.isEmpty(title)) {
                    if (inputEditText != null) {
                        String text = "";
                        if (inputEditText.getText() != null) {
                            text = inputEditText.getText().toString();
                        }
                        text += title;
                        inputEditText.setBTText(text);
                        inputEditText.requestFocus();
                        // If the cursor cannot be moved to the end, the error is only logged.
                        try {
                            inputEditText.setSelection(text.length());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // In voice input mode (0), the mode is switched back and the new state is
                        // stored. Otherwise the keyboard is shown.
                        if (audioMode == 0) {
                            toggleVoiceMode();
                            BTEngine.singleton().getImMgr().setIMAudioState(audioMode == 0);
                            updateVoiceIcon();
                        } else {
                            showKeyboard(inputEditText);
                        }
                    }
                }
            }
        } else if (chatType2 == 1) {
            if (recordState != RECORD_STATE_NONE) {
                return;
            }
            if (uid == BTEngine.singleton().getUserMgr().getUID()) {
                return;
            }
            IMRoomUser userInRoom = BTEngine.singleton().getImMgr().getRoomUser(roomId, uid);
            if (userInRoom != null) {
                insertAtMention(userInRoom.getNickname(), uid, true);
            }
        }
    }

    private void insertAtMention(String nickName, long uId, boolean add) {
        if (TextUtils.isEmpty(nickName)) {
            return;
        }
        if (inputEditText == null) {
            return;
        }
        Editable s = inputEditText.getText();
        if (null == s) {
            return;
        }

        int currPos = 0;
        currPos = inputEditText.getSelectionStart();
        StringBuilder strForNickName = new StringBuilder();
        strForNickName.append(getResources().getString(R.string.aite));
        strForNickName.append(nickName);
        strForNickName.append(" ");
        if (add) {
            s.insert(currPos, strForNickName);
        } else {
            // The char just before the cursor is replaced by the mention, and currPos moves back
            // one so the span starts where that char was. At position 0 nothing is inserted, but
            // the text is still rebuilt with a span at 0.
            if (currPos > 0) {
                //去除@键
                s.replace((currPos - 1), currPos, strForNickName);
                currPos = currPos - 1;
            }
        }
        // The mention span starts at currPos and covers the whole inserted mention text, that is
        // the aite string plus the nickname plus a trailing space. If that text is five chars long
        // and currPos is 4, the span covers [4, 9).
        SpannableStringBuilder spannableString = buildAtSpan(currPos, strForNickName.toString(), inputEditText.getText().toString(), uId);
        if (spannableString != null) {
            inputEditText.setBTText(spannableString);
            inputEditText.requestFocus();
            try {
                inputEditText.setSelection(inputEditText.length());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (audioMode == 0) {
                toggleVoiceMode();
                BTEngine.singleton().getImMgr().setIMAudioState(audioMode == 0);
                updateVoiceIcon();
            } else {
                showKeyboard(inputEditText);
            }
        }
    }

    private SpannableStringBuilder buildAtSpan(int posStart, String nickName, String text, long uid) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        SpannableStringBuilder spannableString = null;
        // A trailing "@" is dropped before the spans are applied, so the returned text can be one
        // char shorter than the editor text.
        if (text.length() > 0 && text.endsWith("@")) {
            text = text.substring(0, text.length() - 1);
        }
        spannableString = shareToWechatByScene(text);
        if (spannableString == null) {
            return spannableString;
        }
        if (!TextUtils.isEmpty(nickName)) {
            IMAtStyleSpan atStyleSpan = new IMAtStyleSpan(uid, posStart, posStart + nickName.length());
            // An exclusive-exclusive span does not grow when text is typed at either edge, so text
            // added next to a mention stays outside it.
            spannableString.setSpan(atStyleSpan, posStart, posStart + nickName.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }


    private SpannableStringBuilder shareToWechatByScene(String contactText) {
        if (TextUtils.isEmpty(contactText)) {
            return null;
        }
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        spannableString.append(contactText);
        // Mention spans already in the editor are copied onto the rebuilt text at their current
        // start and end, as new span objects with the same uid. This keeps earlier mentions
        // highlighted after setBTText replaces the content.
        if(null != atSpans && atSpans.length > 0) {
            for (IMAtStyleSpan span : atSpans) {
                Editable appendText = inputEditText.getEditableText();
                if (span != null && appendText != null) {
                    int start2 = appendText.getSpanStart(span);
                    int end2 = appendText.getSpanEnd(span);
                    IMAtStyleSpan newAtstylespan = new IMAtStyleSpan(span.getUid(), start2, end2);
                    spannableString.setSpan(newAtstylespan, start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                }
            }
        }
        return spannableString;
    }

    private void restoreAtSpans() {
        // Only room chats restore mention spans, and only when a draft exists.
        if (chatType2 == 1) {
            if (!TextUtils.isEmpty(draftText2)) {
                  atSpans = BTEngine.singleton().getImMgr().getAtSpans(chatType2, roomId);
                  if(null != atSpans && atSpans.length > 0){
                      SpannableStringBuilder ssb = new SpannableStringBuilder();
                      ssb.append(draftText2);
                      for(IMAtStyleSpan at : atSpans){
                          if(null != at) {
                              try {
                                  // A saved span whose range does not fit the draft text makes
                                  // setSpan throw. It is skipped here so the other mentions still
                                  // get restored.
                                  ssb.setSpan(at, at.getStart(), at.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                              }catch(Exception e) {
                                  e.printStackTrace();
                              }

                          }
                      }
                      inputEditText.setBTText(ssb);
                      inputEditText.requestFocus();
                      inputEditText.setSelection(inputEditText.length());
                  }
            }
        }
    }

    private void shareToQQByScene(String path) {
        List<FileItem> fileItemList = collectFileItems();
        if (fileItemList == null || fileItemList.isEmpty()) {
            return;
        }

        // If no file key matches path, the large view opens at the first file.
        int position = 0;
        for (int i = 0; i < fileItemList.size(); i++) {
            FileItem fitem = fileItemList.get(i);
            if (fitem == null || TextUtils.isEmpty(fitem.key) ||
                    !TextUtils.equals(path, fitem.key)) {
                continue;
            }
            position = i;
            break;
        }
        List<FileItem> fileItems = fileItemList;
        openLargeView(CommunityUtils.getFiles(fileItems), position, CommunityUtils.getGsonList(fileItems),
                CommunityUtils.getRadioFiles(fileItems), CommunityUtils.getWidths(fileItems),
                CommunityUtils.getHeights(fileItems), CommunityUtils.getFitType(fileItems));

    }

    private List<FileItem> collectFileItems() {
        List<FileItem> fileItemList = new ArrayList<FileItem>();
        if (mItems != null) {
            for (int index = 0; index < mItems.size(); index++) {
                BaseItem baseItem = mItems.get(index);
                if (baseItem == null) {
                    continue;
                }
                // Only these item types carry media files. Files are collected in list order, so
                // the position index matches the order shown in the large view.
                if (baseItem.itemType == 1
                        || baseItem.itemType == 5
                        || baseItem.itemType == 3
                        || baseItem.itemType == 7) {
                    ImMessageItem imMessageItem = (ImMessageItem) baseItem;
                    if (imMessageItem.fileItemList != null) {
                        fileItemList.addAll(imMessageItem.fileItemList);
                    }
                }
            }
        }
        return fileItemList;
    }

    private void openLargeView(ArrayList<String> files, int index, ArrayList<String> gsons,
                               ArrayList<String> radioFiles, ArrayList<Integer> widths,
                               ArrayList<Integer> heights, ArrayList<Integer> fitTypes) {
        Intent intent = new Intent(this, IMLargeViewActivity.class);
        Utils.putIntentExtra(intent, files, index, gsons, radioFiles, widths, heights, fitTypes);
        // The first and last message ids go with the file list, together with the chat type, room
        // and user ids.
        intent.putExtra("im_msg_first_id", getFirstMsgId());
        final long lastMid = getLastMsgId();
        intent.putExtra("im_msg_id", lastMid);
        intent.putExtra("room_id", roomId);
        intent.putExtra("type", chatType2);
        intent.putExtra("uid", userId2);
        startActivity(intent);
    }

    @Override
    public void onContentClick(int type, long mid, String path, boolean isResend) {
        if (recordState != RECORD_STATE_NONE) {
            return;
        }
        ImMessageItem item = null;
        // A resend tap has no usable mid, so the item is found through findPreSaleItem instead.
        if(isResend) {
            item = findPreSaleItem();
        } else {
            item = findItemByMid(mid);
        }
        if (item == null) {
            return;
        }
        // Type 2 opens the large view, 6 plays video, 3 plays audio and 7 opens a share. Other
        // types do nothing.
        if (type == 2) {
            shareToQQByScene(item.key);
        } else if (type == 6) {
            playVideoItem(item);
        } else if (type == 3) {
            BTEngine.singleton().getImMgr().updateAudioPlayState(item.mid, item.convertType);
            // Routing order: handset mode always uses the earpiece. Otherwise a wired headset
            // turns the speaker off, and with neither the speaker is used.
            if (BTEngine.singleton().getConfig().isHandsetMode()) {
                setSpeakerphone(false);
                setAudioStream(false);
            } else {
                if (audioManager != null && audioManager.isWiredHeadsetOn()) {
                    setSpeakerphone(false);
                    setAudioStream(false);
                } else {
                    setSpeakerphone(true);
                    setAudioStream(true);
                }
            }
            playAudioItem(item, false);
        } else if (type == 7) {
            openShare(item);
        }
    }

    private void openShare(ImMessageItem item) {
        if (item == null) {
            return;
        }
        if (item.shareData == null || TextUtils.isEmpty(item.shareData.shareQBBData)) {
            return;
        }
        BTUrl url = BTUrl.parser(item.shareData.shareQBBData);
        int titleType = 0;
        if (item.shareData.shareType == 3
                || item.shareData.shareType == 5) {
            titleType = 1;
        }
        // When the share data does not parse as a BTUrl, the raw string is opened in the Help web
        // view. Share types 3 and 5 use title type 1 there.
        if (url != null) {
            loadBTUrl(url, null, titleType, getPageName());
        } else {
            Intent intent = new Intent(this, Help.class);
            intent.putExtra("webview_url", item.shareData.shareQBBData);
            intent.putExtra("webview_title_type", titleType);
            startActivity(intent);
        }
    }

    private void playAudio(long mid, String filePath, String url, boolean useEarphone) {
        IdHolder curTag = null;
        try {
            curTag = (IdHolder) audioPlayer.getTag();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (curTag != null) {
            // Tapping the message that is already playing only stops it. A tap on any other
            // message stops the current clip and starts the new one.
            if (curTag.mid == mid && audioPlayer.isPlaying()) {
                stopAudio();
                return;
            }
        }

        // Playback stops before the null check. So tapping an audio item whose file cannot be
        // resolved still ends whatever was playing.
        stopAudio();
        if (filePath == null) {
            return;
        }
        IdHolder tag = new IdHolder();
        tag.mid = mid;
        audioPlayer.setAutoPlay(autoPlay);
        audioPlayer.startPlay(filePath, url, tag);
        // playAudioItem passes its autoplay flag as useEarphone. Because of that, the handset tip
        // shows only when playback starts from a tap, not during an auto-play chain.
        if (BTEngine.singleton().getConfig().isHandsetMode() && !useEarphone) {
            showHandsetTips(true, false);
        }
    }

    private void stopAudio() {
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.stopPlay(true);
        }
    }

    private void playAudioItem(ImMessageItem item, boolean autoplay) {
        if (item == null || item.fileItemList == null || item.fileItemList.isEmpty()) {
            return;
        }
        FileItem fileItem = item.fileItemList.get(0);
        if (fileItem == null) {
            return;
        }

        // A play state of 1 means this clip should continue the auto-play chain. The state is
        // cleared right after it is read, so it takes effect once.
        if (item.audioPlayState == 1) {
            autoPlay = true;
        } else {
            autoPlay = false;
        }
        item.audioPlayState = 0;
        // FileData is built lazily from the gson data and cached on the item, so later taps reuse
        // it. Local items get LocalFileData, remote items get FileData.
        if (fileItem.fileData == null) {
            if (fileItem.local) {
                fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
            } else {
                fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
            }
        }
        if (fileItem.fileData == null) {
            return;
        }

        String filePath = null;
        String url = null;
        if (fileItem.local) {
            if (fileItem.fileData instanceof LocalFileData) {
                filePath = ((LocalFileData) fileItem.fileData).getSrcFilePath();
            }
        } else {
            if (fileItem.fileData instanceof FileData) {
                // getFileUrl returns the url at index 0 and the local path at index 1.
                String[] paths = ImageUrlUtil.getFileUrl((FileData)fileItem.fileData);
                if (paths != null) {
                    url = paths[0];
                    filePath = paths[1];
                }
            }
        }
        playAudio(item.mid, filePath, url, autoplay);
    }

    private void playVideoItem(ImMessageItem item) {
        if (item == null || item.fileItemList == null || item.fileItemList.isEmpty()) {
            return;
        }
        FileItem fileItem = item.fileItemList.get(0);
        if (fileItem == null) {
            return;
        }
        if (fileItem.fileData == null) {
            if (fileItem.local) {
                fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
            } else {
                fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
            }
        }
        if (fileItem.fileData == null) {
            return;
        }

        playVideo2(fileItem.local, fileItem.fileData, false);
    }

    private void playVideo2(boolean local, Object fileData, boolean autoplay) {
        playVideo(0, 0, local, fileData, autoplay, false, false);
    }

    @Override
    public void putCustomExtras(Intent intent) {
        intent.putExtra("from_im", true);
    }

    @Override
    public void onResend(int mid, boolean isUnknown) {
        if (isUnknown) {
            showResendDialog();
        } else {
            final ImMessageItem item = findItemByLocalId(mid);
            if (item == null) {
                return;
            }
            final ImMgr imMgr = BTEngine.singleton().getImMgr();
            IMBaseMsgV1 msg = null;
            if (chatType2 == 1) {
                msg = imMgr.getRoomMsgById(mid);
            } else if (chatType2 == 0) {
                msg = imMgr.getUserMsgById(mid);
            } else if (chatType2 == 2) {
                msg = imMgr.getServiceMsgById(mid);
            }
            showReuploadDialog(msg, item.itemType);
        }
    }

    private void showResendDialog() {
        BTDialog.showCommonDialog(this,
                R.string.str_prompt, R.string.str_resend_msg_title,
                R.layout.bt_custom_hdialog, true,
                R.string.str_confirm, R.string.str_cancel,
                new BTDialog.OnDlgClickListener() {
            @Override
            public void onPositiveClick() {
                onSendLink();
            }

            @Override
            public void onNegativeClick() {

            }
        });
    }

    private void showReuploadDialog(final IMBaseMsgV1 msg, int type) {
        // No dialog is shown when the message cannot be found.
        if (msg == null) {
            return;
        }
        final ImMgr imMgr = BTEngine.singleton().getImMgr();
        BTDialog.showCommonDialog(this,
                R.string.str_prompt, R.string.str_resend_msg_title,
                R.layout.bt_custom_hdialog, true,
                R.string.str_confirm, R.string.str_cancel,
                new BTDialog.OnDlgClickListener() {
            @Override
            public void onPositiveClick() {
                // Fake service messages are resent through resendYouPinMsg. All other messages are
                // re-uploaded.
                if (msg instanceof IMServiceMessageV1) {
                    IMServiceMessageV1 serviceMsg = (IMServiceMessageV1)msg;
                    if (serviceMsg.isFakeMsg()) {
                        imMgr.resendYouPinMsg(serviceMsg);
                    } else {
                        imMgr.reUploadMsg(msg);
                    }
                } else {
                    imMgr.reUploadMsg(msg);
                }
            }

            @Override
            public void onNegativeClick() {

            }
        });
    }

    /**
     * This is set as the audio player's tag, so callbacks can tell which message is playing by its
     * mid.
     */
    static class IdHolder {
        long mid;

        private IdHolder() {}
    }


    @Override
    public void onError(int error) {
        CommonUI.showError(this, error);
    }

    @Override
    public void onStateChanged(int state, boolean preparing) {
        IdHolder curTag = null;
        // If the tag is not an IdHolder, the cast fails and curTag stays null, so no row is
        // updated.
        try {
            curTag = (IdHolder) audioPlayer.getTag();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (curTag != null) {
            if (preparing) {
                updateVoiceState(curTag, state);
            }
        }

        // The wake lock is released and audioState reset only when playback reaches state 0 and no
        // auto-play chain is going on. While chaining, the lock is kept between clips.
        if ((audioState == AUDIO_STATE_PLAY_RELEASE ||
                audioState == AUDIO_STATE_RECEIVER) &&
                state == 0 && !autoPlay) {
            releaseWakeLock();
            if (BTEngine.singleton().getConfig().isHandsetMode()) {
                audioState = AUDIO_STATE_HANDSET;
            } else {
                audioState = AUDIO_STATE_RELEASE;
            }
        }
    }


    @Override
    public void onAutoPlayNext() {
        if (mItems == null || audioPlayer == null) {
            return;
        }

        IdHolder curTag = null;
        try {
            curTag = (IdHolder) audioPlayer.getTag();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(curTag == null) {
            return;
        }
        updateVoiceState(curTag, 0);

        int pos = -1;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item == null) {
                continue;
            }
            if ((item.itemType == 2 || item.itemType == 6)) {
                ImMessageItem messageItem = (ImMessageItem) item;
                if(messageItem.mid == curTag.mid) {
                    pos = i;
                    break;
                }
            }
        }
        if (pos == -1) {
            return;
        }
        // After a clip ends, the next audio item after pos is played with autoplay set. If there
        // is none, autoPlay is cleared so onStateChanged can release the wake lock.
        if (autoPlay) {
            ImMessageItem next = findNextAudioItem(pos);
            if (next != null) {
                BTEngine.singleton().getImMgr().updateAudioPlayState(next.mid, next.convertType);
                playAudioItem(next, true);
            } else {
                autoPlay = false;
                stopAudio();
            }
        }
    }

    private void updateVoiceState(IdHolder curTag, int state) {
        if (mItems == null) {
            return;
        }
        ImMessageItem audioItem = null;
        int pos = -1;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item == null) {
                continue;
            }
            // audioItem keeps the last voice item scanned. It is only used when pos was found, and
            // then it is the matching item.
            if ((item.itemType == 2 || item.itemType == 6)) {
                audioItem = (ImMessageItem) item;
                if (audioItem.mid == curTag.mid) {
                    pos = i;
                    break;
                }
            }
        }
        if (pos == -1) {
            return;
        }

        // The list's child index is the item index minus the first visible position plus the
        // header count. With one header, first visible position 3 and the item at index 5, the
        // view is child 3. Rows outside the visible range are skipped.
        int headerCount = mListView.getHeaderViewsCount();
        int first = mListView.getFirstVisiblePosition();
        int count = mListView.getChildCount();
        if (pos >= (first - headerCount) &&
                pos < (first - headerCount + count)) {
            IMBaseVoiceItemView ev = (IMBaseVoiceItemView) mListView.getChildAt(
                    pos - first + headerCount);
            if (ev != null) {
                ev.stateChanged(state, audioItem.itemType, audioItem.audioPlayState);
            }
        }
    }

    @Override
    public void onContentLongClick(long msgId, long localId) {
        if (recordState != RECORD_STATE_NONE) {
            return;
        }
        // A room chat passes the room id and 0, a user chat passes the local id and peer id, and a
        // service chat passes the local id and 0.
        if (chatType2 == 1) {
            showMessageOpDialog(msgId, roomId, 0);
        } else if (chatType2 == 0) {
            showMessageOpDialog(msgId, localId, userId2);
        } else if (chatType2 == 2) {
            showMessageOpDialog(msgId, localId, 0);
        }
    }

    /**
     * Playback is stopped before recording starts, so the clip is not picked up by the recording.
     */
    class PauseRunnable implements Runnable {
        private PauseRunnable() {}

        @Override
        public void run() {
            isStopped = true;
            stopAudio();
            startRecording();

            //try to stop play music
            pauseMusicService();
        }
    }

    class HeadsetPlugReceiver extends BroadcastReceiver{
        private HeadsetPlugReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null || TextUtils.isEmpty(intent.getAction())) {
                return;
            }
            if(intent.getAction().equals(ACTION_HEADSET_PLUG)) {
                if(audioManager == null) {
                    // The audio manager is fetched lazily, since the receiver can fire before it
                    // was set.
                    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                }
                // ACTION_HEADSET_PLUG reports 0 for unplugged and 1 for plugged. A missing extra
                // is treated as unplugged.
                int state = intent.getIntExtra("state", 0);
                if(state == 0) {
                    // On unplug, the output returns to the handset or speaker, depending on the
                    // handset-mode setting.
                    if(BTEngine.singleton().getConfig().isHandsetMode()) {
                        setSpeakerphone(false);
                        setAudioStream(false);
                    } else {
                        setSpeakerphone(true);
                        setAudioStream(true);
                    }
                } else if(state == 1) {
                    // 仅仅切换至耳机模式，不插入耳机时手动再切回至听筒模式
                    setSpeakerphone(false);
                    setAudioStream(false);
                }
            }
        }
    }
}
