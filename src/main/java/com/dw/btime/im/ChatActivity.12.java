package com.dw.btime.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.AddPhotoHelper;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.R;
import com.dw.btime.SmileyParser;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.im.IMUserDetail;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTExecutorService;
import com.dw.btime.engine.ImMgr;
import com.dw.btime.im.message.Message;
import com.dw.btime.im.structv1.IMServiceMessageV1;
import com.dw.btime.im.view.IMBaseImageItemView;
import com.dw.btime.im.view.IMBaseShareItemView;
import com.dw.btime.im.view.IMBaseTextItemView;
import com.dw.btime.im.view.IMBaseVideoItemView;
import com.dw.btime.im.view.IMBaseVoiceItemView;
import com.dw.btime.im.view.IMPreSaleItemView;
import com.dw.btime.im.view.IMTipItemView;
import com.dw.btime.im.view.ImAnswerItemView;
import com.dw.btime.im.view.ImMessageItem;
import com.dw.btime.im.view.ImTimeTipItem;
import com.dw.btime.im.view.ImUserItem;
import com.dw.btime.media.AudioPlayer;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTShareUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BTMovementMethod;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.ScrollLayout;
import java.util.ArrayList;

public class ChatActivity extends BTUrlBaseActivity implements AddPhotoHelper.OnHelperResultListener, OnMessageOpListener, AudioPlayer.OnAutoPlayListener, AudioPlayer.OnErrorListener, AudioPlayer.OnStateChangedListener, SensorEventListener, BTMovementMethod.OnBTMovementListener {

    /**
     * One page may hold up to 2000 messages.
     */
    private int pageSize = 2000;
    private View emptyView;
    private AudioManager audioManager;
    private ImageView audioIconView;
    private ImageView modeIconView;
    private TextView tipView;
    private View panelView;
    private ScrollLayout scrollLayout;
    private SmileyParser smileyParser;
    private ChatMessageAdapter chatAdapter;
    private AudioPlayer audioPlayer;
    private int chatType2;
    private int roomType;
    private boolean isStopped = false;
    private boolean firstLoaded = false;
    private boolean needRefresh;
    private Thread workThread = null;

    /**
     * isStopped is set before audio is stopped, so code that checks the flag already treats the
     * screen as stopped.
     */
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

    /**
     * The headset "state" extra is 0 when unplugged and 1 when plugged. Any other value changes
     * nothing.
     */
    class HeadsetPlugReceiver extends BroadcastReceiver {
        private HeadsetPlugReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = null;
            if(intent != null && !TextUtils.isEmpty(intent.getAction())){
                action = intent.getAction();
                if(action.equals(Intent.ACTION_HEADSET_PLUG)){
                    // The audio manager is fetched lazily in case the broadcast arrives before it
                    // was set.
                    if(audioManager == null ){
                        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
                    }
                    int state = intent.getIntExtra("state", 0);
                    // When unplugged, the speaker and stream follow the handset-mode setting.
                    if(state == 0){
                        if(BTEngine.singleton().getConfig().isHandsetMode()){
                            setSpeakerphone(false);
                            setAudioStream(false);
                        }else{
                            setSpeakerphone(true);
                            setAudioStream(true);
                        }
                    }else if(state == 1){
                        setSpeakerphone(false);
                        setAudioStream(false);
                    }

                }
            }
        }

    }


    class ChatMessageAdapter extends BaseAdapter {
        private Context context;

        ChatMessageAdapter(Context c) {
            context = c;
        }

        @Override
        public int getViewTypeCount() {
            // The view type is the item's own itemType, so every itemType shown here must stay
            // between 0 and 24. A value of 25 or more breaks the adapter's view recycling, so
            // raise this count when adding a type.
            return 25;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            return item.itemType;
        }

        @Override
        public int getCount() {
            return (mItems == null ? 0 : mItems.size());
        }

        @Override
        public Object getItem(int i) {
            // Any index out of range, or a missing list, gives null rather than an exception.
            if (mItems == null || i < 0 || i >= mItems.size()) {
                return null;
            }
            return mItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so nothing may rely on row ids.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            BaseItem object = (BaseItem) getItem(i);
            if (object == null) return null;
            // A layout is inflated only when no recycled view is passed in. A recycled view is
            // reused as it is, so each itemType must always map to the same layout class that the
            // switch below casts to.
            if (view == null) {
                //text item
                if (object.itemType == 4 || object.itemType == 16) {
                    view = LayoutInflater.from(context).inflate(R.layout.im_chat_item_text, viewGroup, false);

                } else if (object.itemType == 24) {
                    view = LayoutInflater.from(context).inflate(R.layout.im_chat_answer_item, viewGroup, false);

                } else if (object.itemType == 5) {
                    view = LayoutInflater.from(context).inflate(R.layout.im_chat_item_image, viewGroup, false);

                }  else if (object.itemType == 6) {
                    view = LayoutInflater.from(context).inflate(R.layout.im_chat_item_voice, viewGroup, false);

                } else if (object.itemType == 7) {
                    view = LayoutInflater.from(context).inflate(R.layout.im_chat_item_video, viewGroup, false);

                } else if (object.itemType == 0) {
                    view = LayoutInflater.from(context).inflate(R.layout.im_chat_item_text_to, viewGroup, false);

                } else if (object.itemType == 1) {
                    view = LayoutInflater.from(context).inflate(R.layout.im_chat_item_image_to, viewGroup, false);

                } else if (object.itemType == 2) {
                    view = LayoutInflater.from(context).inflate(R.layout.im_chat_item_voice_to, viewGroup, false);

                } else if (object.itemType == 3) {
                    view = LayoutInflater.from(context).inflate(R.layout.im_chat_item_video_to, viewGroup, false);

                } else if (object.itemType == 8) {
                    // Only the load-more row stores a holder tag. Case 8 below reads that tag
                    // back.
                    view = LayoutInflater.from(context).inflate(R.layout.list_more, viewGroup, false);
                    Common.MoreItemHolder holder = new Common.MoreItemHolder();
                    holder.progressBar = view.findViewById(R.id.more_item_progress);
                    holder.loading = view.findViewById(R.id.more_item_loading);
                    holder.more = view.findViewById(R.id.more_item_tv);
                    view.setTag(holder);
                } else if (object.itemType == 9
                        || object.itemType == 12
                        || object.itemType == 13
                        || object.itemType == 14
                        || object.itemType == 15
                        || object.itemType == 19
                        || object.itemType == 18
                        || object.itemType == 20
                        || object.itemType == 21
                        || object.itemType == 22) {
                    //time item
                    view = LayoutInflater.from(context).inflate(R.layout.im_chat_item_tip_time, viewGroup, false);
                } else if (object.itemType == 10) {
                    view = LayoutInflater.from(context).inflate(R.layout.im_share_to_item_view, viewGroup, false);
                } else if (object.itemType == 11) {
                    view = LayoutInflater.from(context).inflate(R.layout.im_share_com_item_view, viewGroup, false);
                } else if (object.itemType == 17) {
                    view = LayoutInflater.from(context).inflate(R.layout.im_lastest_item, viewGroup, false);
                } else if (object.itemType == 23) {
                    view = LayoutInflater.from(context).inflate(R.layout.im_pre_sale_item_view, viewGroup, false);
                }

            }
            // An itemType with no layout branch and no recycled view ends here with a null row.
            if (view == null) return null;
            BTMovementMethod move = BTMovementMethod.getInstance();
            switch (object.itemType) {
                case 0:
                case 4:{
                    IMBaseTextItemView textItemView = (IMBaseTextItemView) view;
                    ImMessageItem imItem = (ImMessageItem) object;
                    // The birth field is hidden only in chat type 1 with room type 1. This call
                    // never sets it back to shown.
                    if (chatType2 == 1 && roomType == 1) {
                        textItemView.setNeedHideBirth(true);
                    }
                    textItemView.setInfo(imItem);
                    move.addOnBTMovementListener(ChatActivity.this);
                    textItemView.setListener(ChatActivity.this);
                    FileItem fileItem = null;
                    if (imItem.userItem != null) {
                        fileItem = imItem.userItem.avatarItem;
                    }
                    // The gender default is set first, and the loader then tries the real avatar.
                    // When there is no avatar file item, only the default, or nothing, is shown.
                    Bitmap defaultBitmap = getAvatarBitmap(imItem.userItem);
                    if (fileItem != null) {
                        fileItem.isAvatar = true;
                    }
                    textItemView.setAvatar(defaultBitmap);
                    BTImageLoader.loadImage(ChatActivity.this, fileItem, textItemView);
                    break;
                }
                case 24:
                    ImMessageItem imMessageItem = (ImMessageItem) object;
                    if (chatType2 == 1 && roomType == 1) {
                        ((ImAnswerItemView)view).setNeedHideBirth(true);
                    }
                    move.addOnBTMovementListener(ChatActivity.this);
                    ImAnswerItemView answerItemView = (ImAnswerItemView) view;
                    answerItemView.setInfo(imMessageItem, move);
                    answerItemView.setListener(ChatActivity.this);
                    FileItem fileItem1 = null;
                    if (imMessageItem.userItem != null) {
                        fileItem1 = imMessageItem.userItem.avatarItem;
                    }
                    Bitmap defaultBitmap1 = getAvatarBitmap(imMessageItem.userItem);
                    if (fileItem1 != null) {
                        fileItem1.isAvatar = true;
                    }
                    answerItemView.setAvatar(defaultBitmap1);
                    BTImageLoader.loadImage(ChatActivity.this, fileItem1, answerItemView);
                    break;
                case 1:
                case 5:{
                    ImMessageItem imItem = (ImMessageItem) object;
                    if (chatType2 == 1 && roomType == 1) {
                        ((IMBaseImageItemView)view).setNeedHideBirth(true);
                    }
                    IMBaseImageItemView imageItemView = (IMBaseImageItemView) view;
                    imageItemView.setInfo(imItem);
                    imageItemView.setListener(ChatActivity.this);
                    FileItem fileItem = null;
                    FileItem imageFileItem = null;
                    if (imItem.userItem != null) {
                        fileItem = imItem.userItem.avatarItem;
                    }
                    Bitmap defaultBitmap = getAvatarBitmap(imItem.userItem);
                    if (fileItem != null) {
                        fileItem.isAvatar = true;
                    }
                    imageItemView.setAvatar(defaultBitmap);
                    BTImageLoader.loadImage(ChatActivity.this, fileItem, imageItemView.getAvatar());
                    // Only the first file of the message is shown, and its index is forced to 0.
                    if (imItem.fileItemList != null && !imItem.fileItemList.isEmpty()) {
                        imageFileItem = imItem.fileItemList.get(0);
                        if (imageFileItem != null) {
                            imageFileItem.index = 0;
                        }
                    }
                    // The thumbnail is cleared before loading so a recycled row does not keep
                    // showing the previous message's image while the new one loads.
                    imageItemView.setThumb(null);
                    BTImageLoader.loadImage(ChatActivity.this, imageFileItem, imageItemView.getThumb());
                    break;
                }
                case 2:
                case 6: {
                    ImMessageItem imItem = (ImMessageItem) object;
                    if (chatType2 == 1 && roomType == 1) {
                        ((IMBaseVoiceItemView)view).setNeedHideBirth(true);
                    }
                    IMBaseVoiceItemView voiceItemView = (IMBaseVoiceItemView) view;
                    voiceItemView.setInfo(imItem);
                    int state = 0;
                    // The audio player's tag names the message now playing. Only the row whose mid
                    // matches it shows the player's live state; every other voice row is drawn as
                    // state 0.
                    IdHolder idHolder = (IdHolder) audioPlayer.getTag();
                    if (idHolder != null && idHolder.mid == imItem.mid) {
                        state = audioPlayer.getPlayState();
                        voiceItemView.stateChanged(state, imItem.itemType, imItem.audioPlayState);
                    } else {
                        voiceItemView.stateChanged(0, imItem.itemType, imItem.audioPlayState);
                    }
                    voiceItemView.setListener(ChatActivity.this);
                    FileItem fileItem = null;
                    if (imItem.userItem != null) {
                        fileItem = imItem.userItem.avatarItem;
                    }
                    Bitmap defaultBitmap = getAvatarBitmap(imItem.userItem);
                    if (fileItem != null) {
                        fileItem.isAvatar = true;
                    }
                    voiceItemView.setAvatar(defaultBitmap);
                    BTImageLoader.loadImage(ChatActivity.this, fileItem, voiceItemView.getAvatar());
                    break;
                }
                case 3:
                case 7:{
                    ImMessageItem imItem = (ImMessageItem) object;
                    if (chatType2 == 1 && roomType == 1) {
                        ((IMBaseVideoItemView)view).setNeedHideBirth(true);
                    }
                    IMBaseVideoItemView videoItemView = (IMBaseVideoItemView) view;
                    videoItemView.setInfo(imItem);
                    videoItemView.setListener(ChatActivity.this);
                    FileItem fileItem = null;
                    FileItem videoFileItem = null;
                    if (imItem.userItem != null) {
                        fileItem = imItem.userItem.avatarItem;
                    }
                    Bitmap defaultBitmap = getAvatarBitmap(imItem.userItem);
                    if (fileItem != null) {
                        fileItem.isAvatar = true;
                    }
                    videoItemView.setAvatar(defaultBitmap);
                    BTImageLoader.loadImage(ChatActivity.this, fileItem, videoItemView.getAvatar());
                    if (imItem.fileItemList != null && !imItem.fileItemList.isEmpty()) {
                        videoFileItem = imItem.fileItemList.get(0);
                        if (videoFileItem != null) {
                            videoFileItem.index = 0;
                        }
                    }
                    // The thumbnail is cleared first so a recycled row drops the previous video's
                    // frame.
                    videoItemView.setThumb(null);
                    BTImageLoader.loadImage(ChatActivity.this, videoFileItem, videoItemView.getThumb());
                    break;
                }
                case 8: {
                    Common.MoreItemHolder holder = (Common.MoreItemHolder) view.getTag();
                    if (holder != null) {
                        // The load-more row always shows the progress bar and hides the other two
                        // views.
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.more.setVisibility(View.GONE);
                        holder.loading.setVisibility(View.GONE);
                    }
                    break;
                }
                case 9: {
                    ImTimeTipItem timeTipItem = (ImTimeTipItem) object;
                    IMTipItemView view1 = (IMTipItemView) view;
                    view1.setInfo(timeTipItem);
                    break;
                }
                case 10:
                case 11: {
                    ImMessageItem imItem = (ImMessageItem) object;
                    if (chatType2 == 1 && roomType == 1) {
                        ((IMBaseShareItemView)view).setNeedHideBirth(true);
                    }
                    IMBaseShareItemView shareItemView = (IMBaseShareItemView) view;
                    shareItemView.setInfo(imItem);
                    shareItemView.setListener(ChatActivity.this);
                    FileItem fileItem = null;
                    FileItem shareFileItem = null;
                    if (imItem.userItem != null) {
                        fileItem = imItem.userItem.avatarItem;
                    }
                    Bitmap defaultBitmap = getAvatarBitmap(imItem.userItem);
                    if (fileItem != null) {
                        // Share rows size the avatar explicitly from dimension resources before
                        // loading. The other message rows leave the file item's size as it is.
                        fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.im_chat_avatar_width);
                        fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.im_chat_avatar_height);
                        fileItem.isAvatar = true;
                    }
                    shareItemView.setAvatar(defaultBitmap);
                    BTImageLoader.loadImage(ChatActivity.this, fileItem, shareItemView.getAvatar());
                    if (imItem.fileItemList != null && !imItem.fileItemList.isEmpty()) {
                        shareFileItem = imItem.fileItemList.get(0);
                        if (shareFileItem != null) {
                            shareFileItem.index = 0;
                            shareFileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.im_share_thumb_width);
                            shareFileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.im_share_thumb_height);
                        }
                    }
                    // The thumbnail is cleared with this item's share data before the load, so a
                    // recycled row shows this message's placeholder.
                    shareItemView.setThumb(null, imItem.shareData);
                    BTImageLoader.loadImage(ChatActivity.this, shareFileItem, shareItemView.getThumb());
                    break;
                }
                case 12:
                case 13:
                case 14:
                case 15:
                case 18:
                case 19:
                case 20:
                case 22:
                    ImMessageItem serviceItem = (ImMessageItem) object;
                    ((IMTipItemView) view).setInfo(serviceItem);
                    break;
                case 16:{
                    ImMessageItem imItem = (ImMessageItem) object;
                    if (chatType2 == 1 && roomType == 1) {
                        ((IMBaseTextItemView)view).setNeedHideBirth(true);
                    }
                    IMBaseTextItemView textItemView = (IMBaseTextItemView) view;
                    textItemView.setInfo(imItem);
                    move.addOnBTMovementListener(ChatActivity.this);
                    // This runs after setInfo so the fixed placeholder text replaces whatever
                    // setInfo put in the content.
                    textItemView.setContent(getResources().getString(R.string.str_im_unident_message_content));
                    textItemView.setListener(ChatActivity.this);
                    FileItem fileItem = null;
                    if (imItem.userItem != null) {
                        fileItem = imItem.userItem.avatarItem;
                    }
                    if (fileItem != null) {
                        fileItem.isAvatar = true;
                    }
                    // Type 16 sets no gender-based default avatar, unlike the other message rows.
                    textItemView.setAvatar(null);
                    BTImageLoader.loadImage(ChatActivity.this, fileItem, textItemView);
                    break;
                }
                case 21:{
                    ImMessageItem imItem = (ImMessageItem) object;
                    IMTipItemView view1 = (IMTipItemView) view;
                    view1.setInfo(imItem);
                    // This runs after setInfo so the fixed placeholder text wins over the
                    // message's own content.
                    view1.setContent(getResources().getString(R.string.str_im_unident_message_content));
                    break;
                }
                case 23: {
                    ImMessageItem imItem = (ImMessageItem) object;
                    IMPreSaleItemView shareItemView = (IMPreSaleItemView) view;
                    // The listener is set before setInfo on the pre-sale row.
                    shareItemView.setListener(ChatActivity.this);
                    shareItemView.setInfo(imItem);
                    FileItem shareFileItem = null;
                    if (imItem.fileItemList != null && !imItem.fileItemList.isEmpty()) {
                        shareFileItem = imItem.fileItemList.get(0);
                        if (shareFileItem != null) {
                            shareFileItem.index = 0;
                            // The pre-sale thumbnail is sized from its own dimension resources
                            // before loading.
                            shareFileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.im_pre_sale_thumb_width);
                            shareFileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.im_pre_sale_thumb_height);
                        }
                    }
                    shareItemView.setThumb(null);
                    BTImageLoader.loadImage(ChatActivity.this, shareFileItem, shareItemView.getThumb());
                    break;
                }
                default:
                    break;
            }
            return view;
        }

        @Nullable
        private Bitmap getAvatarBitmap(ImUserItem user) {
            Bitmap defaultBitmap = null;
            if (user != null) {
                IMUserDetail userInfo = BTEngine.singleton().getImMgr().getIMUserDetail(user.uid);
                if (userInfo != null && Utils.isMan(userInfo.getGender())) {
                    defaultBitmap = BitmapFactory.decodeResource(ChatActivity.this.getResources(), R.drawable.ic_relative_default_m);
                }
            }
            return defaultBitmap;
        }
    }

    /**
     * This is the tag kept on the audio player. mid identifies the message being played.
     */
    static class IdHolder {
        long mid;

        private IdHolder() {}
    }


    /**
     * This returns the first row of itemType 23, or null when the list is missing or holds none.
     */
    private ImMessageItem findPreSaleItem() {
        if (mItems != null) {
            BaseItem item;
            for (int i = 0; i < mItems.size(); i++) {
                item = mItems.get(i);
                if (item != null && item.itemType == 23) {
                    return (ImMessageItem) item;
                }
            }
        }
        return null;
    }

    /**
     * This removes only the first itemType 23 row. Any later ones stay.
     */
    private void removePreSaleItem() {
        if (mItems != null) {
            BaseItem item;
            for (int i = 0; i < mItems.size(); i++) {
                item = mItems.get(i);
                if (item != null && item.itemType == 23) {
                    mItems.remove(i);
                    return;
                }
            }
        }
    }

    private int pendingMode;
    private String pendingText;
    @Override
    public void onSendLink() {
        final ImMgr imMgr = BTEngine.singleton().getImMgr();
        ImMessageItem imMessageItem = findPreSaleItem();
        if (imMessageItem != null) {
            removePreSaleItem();
            refreshAdapter();
            // With an agent id below zero or equal to 13000, an automatic QA message using
            // pendingMode is sent on the executor instead of the share item.
            if (imMgr.getAgentId() < 0 || imMgr.getAgentId() == 13000L) {
                BTExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        imMgr.sendAutoRootQaMessage(pendingMode);
                    }
                });
            } else {
                // One id is used as both localId and mid, so the pending row can be matched to its
                // send result later.
                int id = toResultStatusFromType(2);

                imMessageItem.localId = id;
                imMessageItem.mid = id;
                boolean isShouldCmd = false;
                // With no network or no IM connection, the item is marked status 3 and sent as
                // failed. checkIfNeedSendYouPinMsg only runs when status is 1.
                if (!BTNetWorkUtils.networkIsAvailable(this) || !imMgr.isConnected()) {
                    imMessageItem.status = 3;
                } else {
                    imMessageItem.status = 1;
                    isShouldCmd = true;
                }
                sendShareItem(imMessageItem);
                if (isShouldCmd) {
                    imMgr.checkIfNeedSendYouPinMsg(id);
                }
            }
        }

    }

    /**
     * Items with no share data are ignored. numId takes the latest message date before the service
     * message is built.
     */
    private void sendShareItem(ImMessageItem item) {
        if (item == null || item.shareData == null) {
            return;
        }
        item.shareData.numId = lastMsgDate;
        final ImMgr imMgr = BTEngine.singleton().getImMgr();
        IMServiceMessageV1 msg = BTShareUtils.sendServiceShareMsg(item);
        // A failed item's message is registered in the failed list before its row is added.
        if (item.status == 3) {
            imMgr.addFailedLocalId2List(msg);
        }
        addMessageItem(msg, 7);
    }

    private boolean draftChanged;

    /**
     * The text appears at once as a fake message with send status 2 and local 0. It is then stored
     * through addServiceMsgOnly.
     */
    private void sendServiceText(String content) {
        IMServiceMessageV1 msg = createServiceMessage(content, Message.MessageType.MT_TEXT.getNumber());
        msg.setFakeMsg(true);
        msg.setSendStatus(2);
        msg.setLocal(0);
        addMessageItem(msg, 1);
        BTEngine.singleton().getImMgr().addServiceMsgOnly(msg);
    }


    /**
     * This gives one * 31 + two. For example, 2 and 5 give 67. Large values wrap around as int
     * overflow.
     */
    private int combineHash(int one, int two) {
        return one * 31 + two;
    }

    private long lastMsgDate;

    /**
     * Message type 2 maps to item type 3, 1 maps to 2, and 3 maps to 6. Any other value, including
     * 0 and negatives, maps to 1.
     */
    private int toItemType(int messageType) {
        if (messageType == 2) {
            return 3;
        } else if (messageType == 1) {
            return 2;
        } else if (messageType == 3) {
            return 6;
        }
        return 1;
    }

    @Override
    public String getPageName() {
        // chatType2 of 1 names the room page and 0 the P2P page. Every other value is reported as
        // the service page.
        if (chatType2 == 1) {
            return "IM_Room";
        } else if (chatType2 == 0) {
            return "IM_P2P";
        }
        return "IM_Service";
    }

    @Override
    public int getBTItemMoreType() {
        // This must match the itemType the adapter inflates as list_more, so the load-more row
        // gets its holder.
        return 8;
    }

    @Override
    public boolean isUpLoadMore() {
        return true;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onEditPhoto(String filePath, String thumbFilePath) {

    }

    @Override
    public void onEditVideo(String videoPath, int width, int height, long duration, int orientation, String thumbFilePath) {

    }

    @Override
    public void onPosition(int pos) {

    }

    @Override
    public void onSelectCloudVideo(String filePath) {

    }
    @Override
    public void onSelectPhoto(String filePath, long duration, boolean fromEdit) {

    }

    @Override
    public void onSelectVideoList(ArrayList<String> list, long[] durationList, int[] widthList, int[] heightList, long[] sizeList) {

    }
}
