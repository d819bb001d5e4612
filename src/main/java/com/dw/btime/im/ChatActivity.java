package com.dw.btime.im;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dw.btime.AddPhotoHelper;
import com.dw.btime.AgencySNS;
import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.SmileyParser;
import com.dw.btime.dto.im.IMRoom;
import com.bravero.webser.im.api.IMRoomUser;
import com.dw.btime.dto.im.IMUser;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTExecutorService;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.ImMgr;
import com.dw.btime.im.structv1.IMServiceMessageV1;
import com.dw.btime.im.structv1.IMShareV1;
import com.dw.btime.im.structv1.IMUserMessageV1;
import com.dw.btime.im.structv1.IMUsualContactV1;
import com.dw.btime.im.view.IMAtStyleSpan;
import com.dw.btime.im.view.ImMessageItem;
import com.dw.btime.media.AudioPlayer;
import com.dw.btime.media.AudioRecorder;
import com.dw.btime.media.camera.SimpleCameraActivity;
import com.dw.btime.permission.PermissionObj;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.SoftKeyInputHelper;
import com.dw.btime.util.StorageUtils;
import com.dw.btime.view.BTMovementMethod;
import com.dw.btime.view.ExpressionAdapter;
import com.dw.btime.view.Indicator;
import com.dw.btime.view.MonitorEditText;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.ScrollLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatActivity extends BTUrlBaseActivity
                implements SensorEventListener, AddPhotoHelper.OnHelperResultListener,
                OnMessageOpListener, AudioPlayer.OnAutoPlayListener,
                AudioPlayer.OnErrorListener,
                AudioPlayer.OnStateChangedListener,
                BTMovementMethod.OnBTMovementListener {

    /**
     * Routes audio when a headset is plugged in or out. Only state 0 (out) and 1 (in) are handled;
     * other values are ignored.
     */
    class HeadsetPlugReceiver extends BroadcastReceiver {
        private HeadsetPlugReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && !TextUtils.isEmpty(intent.getAction())
                    && intent.getAction().equals("android.intent.action.HEADSET_PLUG")) {
                // Fetched on first use in case the receiver fires before audioManager is set
                // elsewhere.
                if (audioManager == null) {
                    audioManager = (AudioManager) ChatActivity.this.getSystemService("audio");
                }
                int state = intent.getIntExtra("state", 0);
                if (state == 0) {
                    // headset unplugged
                    if (BTEngine.singleton().getConfig().isHandsetMode()) {
                        setSpeakerOn(false);
                        updateSpeakerTip(false);
                    } else {
                        setSpeakerOn(true);
                        updateSpeakerTip(true);
                    }
                } else if (state == 1) {
                    // headset plugged in
                    setSpeakerOn(false);
                    updateSpeakerTip(false);
                }
            }
        }
    }

    static class LongHolder {
        long value;

        private LongHolder() {}
    }

    class RecordStartTask implements Runnable {
        private RecordStartTask() {}

        /**
         * Playback is stopped before the recorder starts, so the two never run at once; background
         * music is paused only after recording has begun.
         */
        @Override
        public void run() {
            isRecordingAudio = true;
            stopAudio();
            startRecord();
            pauseMusicService();
        }
    }

    public static final int TYPE_QA_OTHER = 24;
    public static final int TYPE_VOICE_ME = 2;
    public static final int TYPE_VOICE_OTHER = 6;

    private MonitorTextView titleTextView;
    private MonitorTextView groupSizeView;
    private ChatAdapter adapter;
    private AudioRecorder audioRecorder;
    private String audioFilePath = null;
    private AudioPlayer audioPlayer;

    private ImageView addIcon;
    private ImageView audioIconView;
    private ImageView expressionIcon;
    private ImageButton actionButton;
    private MonitorEditText inputEditText;
    private Button sendButton;
    private View cancelRecordView;
    private View emptyView;
    private View bottomBarView;
    private View bottomLayout;

    private SmileyParser smileyParser;
    private View inputPanel;
    private View emojiPanel;
    private GridView gridView;
    private ScrollLayout scrollLayout;
    private MonitorTextView countView;
    private ImageView humanServiceIcon;
    private TextView hintView;
    private MonitorTextView handsetTipsView;
    private View inputBtnPanel;
    private int pageSize = 2000;

    private long roomId;
    private long userId;
    private int chatType2;
    private int roomType;
    private long userId2;
    private long targetMsgId;
    private int unreadCount;
    private String draftText, draftText2;
    private boolean draftChanged;

    private boolean hasLoaded;

    private String shareTitle;
    private String sharePicture;
    private String shareDesc;
    private String shareQbbUrl;
    private String flurryType;
    private int shareType;
    private int shareMediaType;
    private IMShareV1.IMShareDataV1 shareData;
    private boolean isListLoaded = false;

    private int lastMsgCount;
    private int selectionIndex;
    private boolean fromNotification;
    private boolean fromRecordList;
    private long firstMsgDate;
    private long lastMsgDate;

    private long recordDuration;
    private int recordState = 0;
    private RecordStartTask recordStartTask;

    private boolean isStopped = false;
    private boolean isAudioMode;

    private boolean finishing = false;
    private boolean isLoading;
    private boolean isAutoScroll = true;
    private boolean isAtMode;
    private boolean isRecordingAudio = false;
    private Thread playThread = null;

    private TextView titleView;
    private TextView hintView2;

    private IMAtStyleSpan[] atSpans;

    private AddPhotoHelper photoHelper;
    private SoftKeyInputHelper softKeyHelper;

    private boolean isKeyboardShown = false;

    private boolean isPermissionPending = false;

    private int audioMode = 1;
    private int audioState;

    private AudioManager audioManager;
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    private PowerManager.WakeLock wakeLock;
    private HeadsetPlugReceiver headsetReceiver;
    private boolean isSensorRegistered = false;

    private List<PermissionObj> permissionList;
    private PermissionObj audioPermission;
    private int pendingMode;

    private IMUsualContactV1 usualContact;
    private boolean isLoading2;

    private int screenHeight;

    private boolean needFetch = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initFromIntent must run first: chat type, ids, title and draft read there are used by
        // updateTitleViews, loadInitialMessages and restoreDraft below.
        Intent it = getIntent();
        initFromIntent(it);
        photoHelper = new AddPhotoHelper();
        photoHelper.initHelper(this, true, this);

        // On API 17 and later the real metrics include the system bars; older versions fall back
        // to the usable display size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            screenHeight = dm.heightPixels;
        } else {
            Point point = ScreenUtils.getDisplaySize(this);
            screenHeight = point.y;
        }

        setContentView(R.layout.activity_im_chat);
        shareToIM();

        softKeyHelper = new SoftKeyInputHelper(this);
        softKeyHelper.attach(false, null);

        titleTextView = (MonitorTextView)findViewById(R.id.tv_title);
        groupSizeView = (MonitorTextView)findViewById(R.id.tv_group_size);
        countView = (MonitorTextView)findViewById(R.id.tv_titlebar_left);
        humanServiceIcon = (ImageView) findViewById(R.id.iv_titlebar_right);

        updateTitleViews(draftText);

        countView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAndFinish();
            }
        });

        // The count label is not updated when the chat was opened from a notification.
        if (!fromNotification) {
            updateCountLabel();
        }

        updateMoreButton();

        initExpressionPanel();
        initSendGrid();
        updateVoiceIcon();
        updateInputViews();
        initInputBar();
        loadInitialMessages();
        restoreDraft();
        registerProximitySensor();
        registerHeadsetReceiver();
        permissionList = new ArrayList<PermissionObj>();
        audioPermission = new PermissionObj(Manifest.permission.RECORD_AUDIO,
                getString(R.string.audio_record_des));
        permissionList.add(audioPermission);
    }


    private void initSendGrid() {
        // Names, icons and the positions in the click switch below must stay in the same order,
        // one entry per position 0 to 4.
        String[] type_name_index = { getResources().getString(R.string.str_im_send_type1),
                getResources().getString(R.string.str_im_send_type2),
                getResources().getString(R.string.str_im_send_type3),
                getResources().getString(R.string.str_im_send_type4),
                getResources().getString(R.string.str_im_send_type5) };

        int[] images = { R.drawable.ic_im_send_type1, R.drawable.ic_im_send_type2,
                R.drawable.ic_im_send_type3, R.drawable.ic_im_send_type4,
                R.drawable.ic_im_send_type5 };
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < type_name_index.length; i++) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("imageItem", images[i]);
            item.put("textItem", type_name_index[i]);
            items.add(item);
        }
        SimpleAdapter durationTypeAdapter = new SimpleAdapter(this, items, R.layout.im_grid_item,
                new String[]{"imageItem", "textItem"},
                new int[]{R.id.image_item, R.id.text_item});

        gridView = (GridView) findViewById(R.id.gv_send);
        gridView.setAdapter(durationTypeAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0: //相机
                        startCamera();
                        break;
                    case 1: //照片
                        if (photoHelper != null) {
                            // Up to 9 photos can be picked.
                            photoHelper.selectPhotoFromGallery(9, true, 0L, false, true);
                        }
                        break;
                    case 2: //云相册
                        long currentBabyId = getLastViewBaby();
                        // The cloud album opens only when a baby is being viewed; id 0 means none,
                        // and the tap does nothing.
                        if (currentBabyId != 0 && photoHelper != null) {
                            photoHelper.setAllMediaType(true);
                            photoHelper.selectPhotoFromCloudAlbum(currentBabyId, 9, false, false, true, true);
                        }
                        break;
                    case 3: //邀请宝宝
                        openInviteBaby();
                        break;
                    case 4: //收藏
                        openCollectionList();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void openInviteBaby() {
        Intent intent;
        intent= new Intent(this, InviteBabyListActivity.class);
        intent.putExtra("uid", userId2);
        intent.putExtra("im_chat_title", draftText);
        intent.putExtra("type", chatType2);
        intent.putExtra("room_id", roomId);
        intent.putExtra("flurry_type", flurryType);
        intent.putExtra("invite_avatar", getInviteAvatar());
        // The result for this request comes back with code 160.
        startActivityForResult(intent, 160);
    }

    /**
     * Returns null for the service chat, for any other chat type, or when the user or room is not
     * cached yet.
     */
    private String getInviteAvatar() {
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        if (chatType2 == 0) {
            IMUser user = imMgr.getIMUserById(userId2);
            if (user != null) {
                return user.getAvatar();
            }
        } else if (chatType2 == 1) {
            IMRoom room = imMgr.getIMRoom(roomId);
            if (room != null) {
                return room.getAvatar();
            }
        }
        return null;
    }

    /**
     * Copies the share fields read from the intent; unset int fields keep their -1 defaults.
     */
    private void buildShareData() {
        shareData = new IMShareV1.IMShareDataV1();
        shareData.shareDescription = shareDesc;
        shareData.shareMediaType = shareMediaType;
        shareData.shareQBBData = shareQbbUrl;
        shareData.shareThumb = sharePicture;
        shareData.shareTitle = shareTitle;
        shareData.shareType = shareType;
    }

    /**
     * Cached messages are shown when present, otherwise a server fetch is started. The service
     * chat (type 2) has no fetch, so an empty cache leaves it empty here.
     */
    private void loadInitialMessages() {
        final ImMgr imMgr = BTEngine.singleton().getImMgr();
        if (hasLoaded) {
            AgencySNS.sendFlurryEvent("Socila Share to social Result", flurryType, "IM", "success");
        }

        if (chatType2 == 1) {
            List roomMsgList = imMgr.getIMRoomMessageList(roomId, 0, 0L);
            if (roomMsgList != null && !roomMsgList.isEmpty()) {
                loadMessages(roomMsgList, null, null, false, true, true);
            } else {
                imMgr.requestRoomMsgList(roomId, 0, false, 0L);
            }

        } else if (chatType2 == 0) {
            ArrayList<IMUserMessageV1> userMsgList = imMgr.getIMUserMessageList(userId,
                    userId2, 0, 0L);
            if (userMsgList != null && !userMsgList.isEmpty()) {
                loadMessages(null, userMsgList, null, false, true, true);
            } else {
                imMgr.requestUserMsgList(userId, userId2, 0, false, 0L);
            }

        } else if (chatType2 == 2) {
            List serviceMessages = imMgr.getIMServiceMessageList(0, 0L);
            if (serviceMessages != null && !serviceMessages.isEmpty()) {
                loadMessages(null, null, serviceMessages, false, true, true);
            }
        }
        // Posted to the list so the unread tips update after the list has been laid out.
        mListView.post(new Runnable() {
            @Override
            public void run() {
                updateUnreadTips();
            }
        });
        // Room chats are keyed by roomId; user and service chats by userId2.
        if (chatType2 == 1) {
            BTEngine.singleton().getImMgr().clearUnreadCount(chatType2, roomId);
        } else if (chatType2 == 0) {
            BTEngine.singleton().getImMgr().clearUnreadCount(chatType2, userId2);
        } else if (chatType2 == 2) {
            imMgr.clearUnreadCount(chatType2, userId2);
            // Two hours in milliseconds: 1000 * 60 * 60 * 2 = 7,200,000.
            final long delayTime = 1000 * 60 * 60 * 2;
            // These ImMgr fields are static, so whatever this screen sets here is shared by every
            // other user of ImMgr until it is overwritten.
            ImMgr.currentServiceType = pendingMode;
            // Any mode other than 1 or 2 clears the order and YouPin state so values left by an
            // earlier service session are not sent.
            if (pendingMode != 1 && pendingMode != 2) {
                imMgr.setNeedSendOrder(false, 0L);
                ImMgr.needSendYouPinMsg = false;
                ImMgr.numId = 0L;
                ImMgr.title = "";
            } else {
                if (pendingMode == 1) {
                    if (imMgr.getAgentId() == 13000L) {
                        // The automatic QA message goes out at most once per two hours, and only
                        // for agent 13000.
                        long lastSendTime = imMgr.getLastSendAutoQaMessageTime();
                        if (System.currentTimeMillis() - lastSendTime >= delayTime) {
                            BTExecutorService.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // The timestamp is stored before sending, so a failed send
                                    // still blocks another try for two hours.
                                    imMgr.setLastSendAutoQaMessageTime(System.currentTimeMillis());
                                    imMgr.sendAutoRootQaMessage(pendingMode);
                                }
                            });
                        }
                    }
                    // firstMsgDate holds the "mall_order_id" extra, not a date.
                    imMgr.setNeedSendOrder(true, firstMsgDate);
                    ImMgr.needSendYouPinMsg = false;
                    ImMgr.numId = 0L;
                    ImMgr.title = "";
                } else {
                    // lastMsgDate holds the "mall_numiid" extra, not a date.
                    ImMgr.numId = lastMsgDate;
                    ImMgr.needSendYouPinMsg = true;
                    ImMgr.title = ImMgr.getShareTitle();
                    imMgr.setNeedSendOrder(false, 0L);
                }
                boolean needRefresh = false;
                // The tip message is added only for an agent id that is positive and not 13000.
                if (imMgr.getAgentId() > 0L && imMgr.getAgentId() != 13000L) {
                    String generalTip = imMgr.getIMServiceTip(pendingMode);
                    if (!TextUtils.isEmpty(generalTip)) {
                        IMServiceMessageV1 msg = imMgr.generateYouPinTipMsg(generalTip);
                        imMgr.updateRecordAfterAdd(msg, null);
                        addServiceMessage(msg);
                        needRefresh = true;
                    }
                }

                if (pendingMode == 2) {
                    addPlaceholderItem();
                    needRefresh = true;
                }

                if (needRefresh) {
                    refreshAdapter();
                    scrollToBottom(false);
                }
            }
        }

    }

    /**
     * Creates the list when the adapter has none yet, so the placeholder can be added before any
     * message loads.
     */
    private void addPlaceholderItem() {
        if (mItems == null) {
            mItems = new ArrayList<>();
        }
        ImMessageItem item = ImMgr.makeImMessageItem(23);
        mItems.add(item);
    }

    /**
     * Reads the unread count and then sets it to 0 in ImMgr, so the value kept in unreadCount is
     * the only remaining copy for this screen. A positive count or a pending at-me flag sets
     * draftChanged.
     */
    private void initFromIntent(Intent it) {
        ImMgr imMgr = BTEngine.singleton().getImMgr();

        userId = BTEngine.singleton().getUserMgr().getUID();

        chatType2 = it.getIntExtra("type", 0);
        if (chatType2 != 2) {
            audioMode = !BTEngine.singleton().getImMgr().isIMAudioState() ? 1 : 0;
        }

        if (it != null) {
            hasLoaded = getIntent().getBooleanExtra("im_share", false);
            shareTitle = getIntent().getStringExtra("im_share_title");
            shareDesc = getIntent().getStringExtra("im_share_des");
            sharePicture = getIntent().getStringExtra("im_share_picture");
            shareQbbUrl = getIntent().getStringExtra("im_share_qbb6url");
            flurryType = getIntent().getStringExtra("flurry_type");
            shareType = getIntent().getIntExtra("im_share_type", -1);
            shareMediaType = getIntent().getIntExtra("im_share_media_type", -1);
            String jsonStr = getIntent().getStringExtra("im_usual_contact");
            if (!TextUtils.isEmpty(jsonStr)) {
                try{
                    usualContact = GsonUtil.createGson().fromJson(jsonStr, IMUsualContactV1.class);
                }catch (Exception e){
                    e.printStackTrace();
                }
            } else {
                usualContact = null;
            }
            // Once true, fromRecordList is never reset here by a later intent without the extra.
            if (!fromRecordList) {
                fromRecordList = getIntent().getBooleanExtra("im_from_contact", false);
            }

            targetMsgId = it.getLongExtra("im_msg_id", 0L);
            draftText = it.getStringExtra("im_chat_title");
            chatType2 = it.getIntExtra("type", 0);
            if (chatType2 == 2) {
                draftText = getResources().getString(R.string.str_im_service);
            }
            pendingMode = it.getIntExtra("im_service_type", 0);
            fromNotification = it.getBooleanExtra("is_from_qbb6url", false);
            firstMsgDate = it.getLongExtra("mall_order_id", 0L);
            lastMsgDate = it.getLongExtra("mall_numiid", 0L);

            roomId = it.getLongExtra("room_id", 0L);
            userId2 = it.getLongExtra("uid", 0L);

            if (chatType2 == 1) {
                draftText2 = imMgr.getDraftContent(chatType2, roomId);
                unreadCount = imMgr.getIMUnReadCount(1, roomId);
                imMgr.setIMUnReadCount(1, roomId, 0);
                if (imMgr.getAtMe(1, roomId)) {
                    draftChanged = true;
                    imMgr.setAtMe(1, roomId, false);
                }
                IMRoom room = imMgr.getIMRoom(roomId);
                if (room != null) {
                    // A room with a null type leaves roomType at its previous value, 0 on a new
                    // activity.
                    if (room.getType() != null) {
                        roomType = room.getType();
                    }
                } else {
                    imMgr.requestIMRoom(roomId, false);
                }
                List<IMRoomUser> imRoomUserList = imMgr.getRoomUserList(roomId);
                if (imRoomUserList == null || imRoomUserList.isEmpty()) {
                    imMgr.requestUserList(roomId);
                }


            } else if (chatType2 == 0) {
                draftText2 = imMgr.getDraftContent(chatType2, userId2);
                unreadCount = imMgr.getIMUnReadCount(0, userId2);
                imMgr.setIMUnReadCount(0, userId2, 0);

                // A contact with a nickname is saved now. Without one, only isLoading2 is set and
                // nothing is saved.
                if (usualContact != null) {
                    if (!TextUtils.isEmpty(usualContact.nickname)) {
                        imMgr.saveIMUsualContact(usualContact);
                    } else {
                        isLoading2 = true;
                    }
                }
                IMUser imUser = imMgr.getIMUserById(userId2);
                if (imUser == null) {
                    imMgr.requestUserById(userId2);
                } else {
                    // The title passed in the intent wins; the cached screen name fills it only
                    // when the title is empty.
                    if (TextUtils.isEmpty(draftText)) {
                        draftText = imUser.getScreenName();
                    }
                    saveNicknameFromUser(imUser);
                }
                if (imMgr.getIMUserById(userId) == null) {
                    imMgr.requestUserById(userId);
                }
            } else if (chatType2 == 2) {
                // the service chat is stored under a fixed id
                draftText2 = imMgr.getDraftContent(chatType2, -9999L);
                if (imMgr.getIMUserById(userId) == null) {
                    imMgr.requestUserById(userId);
                }

                unreadCount = imMgr.getIMUnReadCount(2, -9999L);
                imMgr.setIMUnReadCount(2, -9999L, 0);
            }

            if (this.unreadCount > 0) {
                draftChanged = true;
            }
        }
        AliAnalytics.logUserMsgV3WithoutBhv(getPageName(), null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the photo helper's shared source marker every time the screen comes back.
        AddPhotoHelper.mFrom = -99;
        isAudioMode = false;
        if(!mIsScroll){
            startFileLoad();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Audio is stopped and the keyboard hidden on pause, except in audio states 2 and 3.
        if (audioState != 2 && audioState != 3) {
            isAudioMode = true;
            stopAudio();
            hideKeyboard(inputEditText);
        }
    }

    private void openCollectionList() {
        Intent intent = new Intent(this, CollectionListActivity.class);
        // The result for this request comes back with code 161.
        startActivityForResult(intent, 161);
    }

    private void updateExpressionIcon() {
        ImageView view = expressionIcon;
        if (view == null) {
            return;
        }
        // In mode 3 the button shows the text icon so it can switch back to typing.
        if (audioMode == 3) {
            view.setImageResource(R.drawable.ic_im_text);
        } else {
            view.setImageResource(R.drawable.ic_im_expression);
        }
    }

    /**
     * Needs a valid SD card with enough free space; otherwise the user sees a prompt and the
     * camera is not opened.
     */
    private void startCamera() {
        if (!StorageUtils.isSDCardValid()) {
            CommonUI.showTipInfo(this, getString(R.string.insert_sdcard));
            return;
        }

        if (isLowSDAvailableStore()) {
            showLowSDStorePrompt();
            return;
        }

        // The video folder is created first so the camera has somewhere to write.
        File videoPath = new File(Config.getVideoPath());
        if (!videoPath.exists()) {
            videoPath.mkdirs();
        }

        SimpleCameraActivity.startCameraActivity(this, 212, 1, false, 0, true, false, true);
    }

    private void initExpressionPanel() {
        smileyParser = SmileyParser.getInstance();
        inputPanel = findViewById(R.id.expression_bar);
        final Indicator indicator = (Indicator) findViewById(R.id.exp_indicator);
        // The panel's divider is hidden but still keeps its space.
        ImageView divider = (ImageView) (inputPanel.findViewById(R.id.divider));
        divider.setVisibility(View.INVISIBLE);
        scrollLayout = (ScrollLayout) findViewById(R.id.sv_expression);
        int[] smileyRes = SmileyParser.DEFAULT_SMILEY_RES_IDS_V2;
        // Each page holds up to 31 smileys and the 1.0 forces floating division before rounding
        // up: 62 smileys give 2 pages, 63 give 3.
        int pageCount = (int)Math.ceil(smileyRes.length * 1.0 / 31);
        for (int i = 0; i < pageCount; i++) {
            GridView gridView = (GridView) LayoutInflater.from(this).inflate(R.layout.expression_grid,
                    null);
            gridView.setAdapter(new ExpressionAdapter(this, smileyRes, i));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int arg2, long arg3) {
                    // Smiley taps are dropped unless the text field has focus, so nothing is
                    // inserted while the panel shows without an active input.
                    if (inputEditText == null || !inputEditText.isFocused()) {
                        return;
                    }
                    // pageSize, 2000, is passed through as the limit for smiley insertion.
                    handleSmileyClick(inputEditText, arg0, arg1, arg2, arg3, pageSize);
                }
            });

            scrollLayout.addView(gridView);
        }

        // The scroll layout and the indicator must get the same page count, or the indicator dots
        // stop matching the pages.
        scrollLayout.setPageCount(pageCount);
        final int left = getResources().getDimensionPixelSize(R.dimen.indicator_left_margin);
        indicator.setPageCount(pageCount,
                R.drawable.page_exp_indicator_focused,
                R.drawable.page_exp_indicator_unfocused, left);
        scrollLayout.setPageSelectListener(new ScrollLayout.OnPageSelectedListener() {

            @Override
            public void onPageSelected(int curPage) {
                indicator.setCurrentPage(curPage,
                        R.drawable.page_exp_indicator_focused,
                        R.drawable.page_exp_indicator_unfocused);
            }
        });
    }

    /**
     * Pads the smiley index to three digits: 5 gives "[img005]", 42 gives "[img042]", 123 gives
     * "[img123]". A negative index or one of 1000 or more gives an empty string.
     */
    protected String getImgString(int index) {
        if (index >= 0 && index < 10) {
            return "[img00" + index + "]";
        } else if (index >= 10 && index < 100) {
            return "[img0"  + index + "]";
        } else if (index >= 100 && index < 1000) {
            return "[img"  + index + "]";
        }
        return "";
    }
}
