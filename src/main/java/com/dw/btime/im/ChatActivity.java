/*
 * Runs one chat screen for three conversation kinds picked by chatType: 0 is a user chat keyed by
 * toUid, 1 is a room keyed by roomId, and 2 is a service chat stored under the fixed id -9999.
 * initFromIntent reads the extras and the per-kind counters from ImMgr, onCreate builds the views,
 * and loadInitialMessages shows cached messages or asks ImMgr for them. Replies and pushes reach
 * the receivers registered in onRegisterMessageReceiver, which rebuild or patch mItems and notify
 * ChatMessageAdapter. Outgoing text, media and shares are built as local messages, shown through
 * addMessageItem and handed to ImMgr.addMsg. The draft and the last read id are written back when
 * the screen closes.
 */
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
import android.text.InputFilter;
import android.widget.AbsListView;
import android.widget.EditText;
import com.dw.btime.Flurry;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.dialog.v2.BTDialogV2;
import com.dw.btime.view.dialog.v2.ListDialogConfig;
import java.lang.reflect.Field;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.im.structv1.IMBaseMsgV1;
import com.dw.btime.im.structv1.IMRoomMessageV1;
import com.dw.btime.im.view.IMBTListView;
import com.dw.btime.im.view.ImTimeTipItem;
import com.dw.btime.util.BTViewUtils;
import java.util.Collections;
import android.media.MediaPlayer;
import android.net.Uri;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.im.message.Message;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.FileDataUtils;
import com.google.gson.Gson;
import java.util.Date;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.im.AIQuestionAnswer;
import com.bravero.webser.im.api.IMRoomUserRes;
import com.dw.btime.dto.im.IMUserDetail;
import com.bravero.webser.im.api.IMUserDetailRes;
import com.dw.btime.engine.MsgHandlingCenter.BaseMsgRunnable;
import com.dw.btime.im.structv1.IMMessageResV1;
import com.dw.btime.view.dialog.BTDialog;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.dw.btime.engine.MsgHandlingCenter.RoomMsgRunnable;
import com.dw.btime.engine.MsgHandlingCenter.ServiceMsgRunnable;
import com.dw.btime.engine.MsgHandlingCenter.UserMsgRunnable;
import com.dw.btime.engine.dao.ext.IMRecordV1Dao;
import com.dw.btime.im.structv1.IMRecordV1;
import android.hardware.SensorEvent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import com.dw.btime.Help;
import com.dw.btime.permission.PermissionTool;
import com.dw.btime.util.BTDeviceInfoUtils;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.util.RegexUtils;
import com.dw.btime.util.bturl.BTUrl;
import android.graphics.drawable.Drawable;
import com.dw.btime.dto.im.IMMessageCollection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import com.dw.btime.community.CommunityUtils;
import com.dw.btime.im.view.IMBaseVoiceItemView;
import com.dw.btime.media.largeview.IMLargeViewActivity;
import com.dw.btime.util.ImageUrlUtil;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import com.dw.btime.MainTabActivity;
import com.dw.btime.core.utils.ClipboardUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.widget.BaseAdapter;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.im.view.IMBaseImageItemView;
import com.dw.btime.im.view.IMBaseShareItemView;
import com.dw.btime.im.view.IMBaseTextItemView;
import com.dw.btime.im.view.IMBaseVideoItemView;
import com.dw.btime.im.view.IMPreSaleItemView;
import com.dw.btime.im.view.IMTipItemView;
import com.dw.btime.im.view.ImAnswerItemView;
import com.dw.btime.im.view.ImUserItem;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTShareUtils;
import com.dw.btime.view.Common;

/**
 * Besides being the chat screen, the activity is the callback target for the proximity sensor,
 * photo and camera picker results, message row taps, audio player state and errors, and link taps
 * inside message text. Each row view gets the activity as its listener in
 * ChatMessageAdapter.getView, so row gestures come back to onContentClick, onAvatarClick, onResend
 * and the related methods below.
 */
public class ChatActivity extends BTUrlBaseActivity
                implements SensorEventListener, AddPhotoHelper.OnHelperResultListener,
                OnMessageOpListener, AudioPlayer.OnAutoPlayListener,
                AudioPlayer.OnErrorListener,
                AudioPlayer.OnStateChangedListener,
                BTMovementMethod.OnBTMovementListener {

    /**
     * Switches audio routing when a wired headset is plugged or unplugged. Only
     * ACTION_HEADSET_PLUG is handled, and a null intent or an empty action is dropped. The audio
     * manager is fetched on first use because the receiver can fire before initAudioRecorder has
     * stored it.
     */
    class HeadsetPlugReceiver extends BroadcastReceiver {
        private HeadsetPlugReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                return;
            }
            if (intent.getAction().equals(AudioManager.ACTION_HEADSET_PLUG)) {
                if (audioManager == null) {
                    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                }
                // The platform reports 0 for unplugged and 1 for plugged. Any other value leaves
                // the routing untouched.
                int state = intent.getIntExtra("state", 0);
                // When unplugged, the handset-mode setting decides the route: handset mode goes to
                // the earpiece with the voice-call stream, and any other mode goes to the speaker
                // with the music stream.
                if (state == 0) {
                    if (BTEngine.singleton().getConfig().isHandsetMode()) {
                        setSpeakerphone(false);
                        setAudioStream(false);
                    } else {
                        setSpeakerphone(true);
                        setAudioStream(true);
                    }
                } else if (state == 1) {
                    // With a headset plugged in, the speakerphone is turned off and the voice-call
                    // stream is used, so the sound goes to the headset.
                    setSpeakerphone(false);
                    setAudioStream(false);
                }
            }
        }
    }

    /**
     * Holds a single long value. No code in this class reads or writes it.
     */
    static class LongHolder {
        long value;

        private LongHolder() {}
    }

    /**
     * Starts a voice recording. The flag is set first, any clip that is playing is stopped so the
     * player and the recorder never run together, and music from the music service is paused last.
     */
    class RecordStartTask implements Runnable {
        private RecordStartTask() {}

        @Override
        public void run() {
            isRecordingAudio = true;
            stopAudio();
            startRecording();
            pauseMusicService();
        }
    }

    /**
     * Item type the adapter inflates as im_chat_answer_item. getMsgItemType assigns it to messages
     * with a non-zero send value and type 22.
     */
    public static final int TYPE_QA_OTHER = 24;
    /**
     * Item type of a voice row for a message with send 0. Every locally built message uses send 0,
     * so this is the type of the user's own voice rows.
     */
    public static final int TYPE_VOICE_ME = 2;
    /**
     * Item type of a voice row for a message with a non-zero send value. The adapter inflates
     * im_chat_item_voice for it and treats it as voice alongside 2.
     */
    public static final int TYPE_VOICE_OTHER = 6;

    private MonitorTextView titleTextView;
    private MonitorTextView groupSizeView;
    private ChatMessageAdapter adapter;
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
    /**
     * Used as the input length cap: afterTextChanged trims any text longer than 2000 characters,
     * and handleSmileyClick refuses an insert that would reach 2000.
     */
    private int pageSize = 2000;

    /**
     * Id of the room. It is read only when chatType is 1, and it is also passed to several ImMgr
     * calls for other kinds, where it holds whatever the intent carried (0 by default).
     */
    private long roomId;
    /**
     * Uid of the signed-in account, taken from the user manager. Every locally built message uses
     * it as the sender.
     */
    private long userId;
    /**
     * Conversation kind: 0 user, 1 room, 2 service. Almost every branch in the class switches on
     * it, and any other value makes most of them do nothing.
     */
    private int chatType;
    private int roomType;
    /**
     * Uid of the other person in a user chat, read from the "uid" extra. For chatType 2 the
     * service keys use -9999 instead.
     */
    private long toUid;
    /**
     * Message id to jump to, read from "im_msg_id". scrollToTarget selects it after a full load,
     * and it also gates scheduleChatCheck and loadHistoryMessages.
     */
    private long targetMsgId;
    /**
     * Unread count captured in initFromIntent just before ImMgr's counter is reset to zero. It
     * drives the unread tip in updateUnreadTips and the jump logic of the tip click.
     */
    private int unreadCount;
    /**
     * chatTitle is the text shown in the title bar and is replaced only by non-empty names.
     * draftText is the stored draft read at open time, which restoreDraft puts back into the
     * input.
     */
    private String chatTitle, draftText;
    /**
     * Set whenever something the caller's list shows has changed: a draft write, an unread count
     * above zero, or a consumed at-me flag. saveAndFinish turns it into RESULT_OK, and openMainTab
     * sends it as the refresh extra.
     */
    private boolean draftChanged;

    /**
     * True when the screen was opened with the "im_share" extra. It logs a share event, stops the
     * receivers from updating the count label and title, and changes which paths scheduleChatCheck
     * and loadHistoryMessages take.
     */
    private boolean hasLoaded;

    private String shareTitle;
    private String sharePicture;
    private String shareDesc;
    private String shareQbbUrl;
    private String flurryType;
    private int shareType;
    private int shareMediaType;
    private IMShareV1.IMShareDataV1 shareData;
    /**
     * Set when the unread tip jumps to the first unread message. prependMessages then adds one
     * trailing load-more row, because the newer messages below the loaded page are not shown yet,
     * and it clears the flag once the row is added.
     */
    private boolean isListLoaded = false;

    /**
     * Id of the last paging request, returned by the ImMgr request in onBTMore or onBTUpMore. A
     * reply whose "requestId" equals it is treated as a page. Every other reply replaces the list,
     * and 0 never counts as a match.
     */
    private int lastMsgCount;
    private int selectionIndex;
    /**
     * fromNotification is read from "is_from_qbb6url". When set, the count label shows a back text
     * instead of a count, and the receivers leave the label and the title alone.
     */
    private boolean fromNotification;
    /**
     * Read from "im_from_contact". Once true it stays true across new intents, and it makes
     * saveAndFinish return to the main tab and saveDraft post a record notification.
     */
    private boolean fromRecordList;
    /**
     * Read from the "mall_order_id" extra and passed to ImMgr.setNeedSendOrder when the service
     * chat opens with pendingMode 1.
     */
    private long firstMsgDate;
    /**
     * Read from the "mall_numiid" extra. It becomes ImMgr.numId for pendingMode 2 and is copied
     * into the share data sent by sendShareItem.
     */
    private long lastMsgDate;

    /**
     * Length of the current recording in milliseconds, updated by the recorder timer.
     * finishRecording requires at least 1000 before it sends.
     */
    private long recordDuration;
    /**
     * Recording UI state: 0 idle, 1 recording, 2 finger moved outside the button (release
     * cancels), 3 too-short hint. Avatar, content and panel taps are ignored while it is not 0.
     */
    private int recordState = 0;
    private RecordStartTask recordStartTask;

    /**
     * Set by PauseRunnable when the delayed recording start has actually run. finishRecording and
     * ACTION_CANCEL use it to tell a real recording apart from a press released within the 100 ms
     * delay.
     */
    private boolean isStopped = false;
    /**
     * Set in onPause unless audio is routed to the earpiece, and cleared in onResume. While it is
     * set, the receivers skip read-state resets, reloads, tips and scheduleChatCheck.
     */
    private boolean isAudioMode;

    /**
     * Set when the recorder reaches its limit and the clip has already been sent. The ACTION_UP or
     * ACTION_CANCEL that follows must then do nothing, or the clip would be sent or deleted a
     * second time.
     */
    private boolean finishing = false;
    /**
     * Re-entry guard for the expression and add panel toggles. Each handler returns at once if it
     * is set and clears it when done.
     */
    private boolean isLoading;
    /**
     * While false, addMessageItem drops local items and the arrival receiver appends nothing. It
     * is cleared when the unread tip loads an older window, and set again when an ascending page
     * returns fewer than 20 messages.
     */
    private boolean isAutoScroll = true;
    /**
     * Set by the delete key when the input is not empty, so the text change that follows does not
     * reopen the member picker. afterTextChanged clears it at its end.
     */
    private boolean isAtMode;
    /**
     * Set when recording starts and on each touch down on the list, cleared on touch up. While
     * set, move events on the list keep collapsing the keyboard and the panels.
     */
    private boolean isRecordingAudio = false;
    /**
     * Non-null while a background thread is changing the audio route. setSpeakerphone drops any
     * call made while one is running.
     */
    private Thread playThread = null;

    private TextView titleView;
    private TextView hintView2;

    /**
     * Mention spans in the input, refreshed after each edit in room chats. They are saved with the
     * draft, turned into at-uids for room text messages, and restored from ImMgr by
     * restoreAtSpans.
     */
    private IMAtStyleSpan[] atSpans;

    private AddPhotoHelper photoHelper;
    private SoftKeyInputHelper softKeyHelper;

    private boolean isKeyboardShown = false;

    /**
     * Keeps the permission rationale dialog to one showing until the next touch on the record
     * button clears it.
     */
    private boolean isPermissionPending = false;

    /**
     * Input mode of the bottom bar: 0 voice (the record button replaces the text field), 1
     * keyboard text, 2 add panel open, 3 expression panel open. For chats other than 2 the
     * starting value comes from the stored audio state in initFromIntent.
     */
    private int audioMode = 1;
    /**
     * Audio route state set from the proximity sensor, with the meanings of the AUDIO_STATE_*
     * constants. onPause keeps playback going for 2 and 3, and onStateChanged resets 2 and 3 once
     * a clip ends.
     */
    private int audioState;

    private AudioManager audioManager;
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    private PowerManager.WakeLock wakeLock;
    private HeadsetPlugReceiver headsetReceiver;
    private boolean isSensorRegistered = false;

    /**
     * Permissions the record button needs. ACTION_DOWN replaces it with the result of
     * PermissionTool.checkPermissions and treats a non-null result as permissions still missing.
     */
    private List<PermissionObj> permissionList;
    private PermissionObj audioPermission;
    /**
     * Service entry mode read from "im_service_type". Values 1 and 2 select the order and share
     * flows in loadInitialMessages and are passed to the QA and human-service requests.
     */
    private int pendingMode;

    /**
     * Contact parsed from the "im_usual_contact" JSON extra. Every ImMgr.addMsg call passes it
     * along with the message.
     */
    private IMUsualContactV1 usualContact;
    /**
     * Set when the contact from the intent has no nickname. saveNicknameFromUser then fills the
     * nickname from the first IMUser it is given.
     */
    private boolean nicknamePending;

    /**
     * Full display height in pixels. measureSoftInputHeight subtracts the visible frame bottom
     * from it to get the keyboard height.
     */
    private int screenHeight;

    private boolean needFetch = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters here: initFromIntent sets chatType, audioMode and the draft that the
        // later steps read; setContentView must come before any findViewById; and
        // loadInitialMessages needs mListView from initViews.
        super.onCreate(savedInstanceState);

        Intent it = getIntent();
        initFromIntent(it);
        photoHelper = new AddPhotoHelper();
        photoHelper.initHelper(this, true, this);

        // From API 17 the real metrics include the system bars, so the height matches the full
        // screen that getWindowVisibleDisplayFrame is measured against. Older versions fall back
        // to ScreenUtils.getDisplaySize.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            screenHeight = dm.heightPixels;
        } else {
            Point point = ScreenUtils.getDisplaySize(this);
            screenHeight = point.y;
        }

        setContentView(R.layout.activity_im_chat);
        initViews();

        softKeyHelper = new SoftKeyInputHelper(this);
        softKeyHelper.attach(false, null);

        titleTextView = (MonitorTextView)findViewById(R.id.tv_title);
        groupSizeView = (MonitorTextView)findViewById(R.id.tv_group_size);
        countView = (MonitorTextView)findViewById(R.id.tv_titlebar_left);
        humanServiceIcon = (ImageView) findViewById(R.id.iv_titlebar_right);

        // The title can still be empty here for a user who is not cached yet. updateTitleViews
        // ignores empty text, and the /im/user/get/by/id receiver sets the name later.
        updateTitleViews(chatTitle);

        countView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAndFinish();
            }
        });

        // When opened from a notification link the label keeps its layout text, and later arrivals
        // leave it alone as well.
        if (!fromNotification) {
            updateCountLabel();
        }

        updateMoreButton();

        initExpressionPanel();
        initSendGrid();
        updateVoiceIcon();
        updateInputViews();
        initAudioRecorder();
        // Messages are loaded before the draft is restored, then the proximity sensor and the
        // headset receiver are registered so voice playback can be re-routed from the first clip
        // on.
        loadInitialMessages();
        restoreDraft();
        registerProximitySensor();
        registerHeadsetReceiver();
        // The record button checks this list on every ACTION_DOWN. It holds only RECORD_AUDIO,
        // with a rationale string shown when the request is refused.
        permissionList = new ArrayList<PermissionObj>();
        audioPermission = new PermissionObj(Manifest.permission.RECORD_AUDIO,
                getString(R.string.audio_record_des));
        permissionList.add(audioPermission);
    }


    /**
     * Builds the five-cell add grid from two arrays that must stay the same length and in the same
     * order, because the click switch below picks the action by position only.
     */
    private void initSendGrid() {
        String[] type_name_index = { getResources().getString(R.string.str_im_send_type1),
                getResources().getString(R.string.str_im_send_type2),
                getResources().getString(R.string.str_im_send_type3),
                getResources().getString(R.string.str_im_send_type4),
                getResources().getString(R.string.str_im_send_type5) };

        int[] images = { R.drawable.ic_im_send_type1, R.drawable.ic_im_send_type2,
                R.drawable.ic_im_send_type3, R.drawable.ic_im_send_type4,
                R.drawable.ic_im_send_type5 };
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        // Each map becomes one grid cell. The keys "imageItem" and "textItem" must match the
        // from-array handed to SimpleAdapter.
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
                            photoHelper.selectPhotoFromGallery(9, true, 0L, false, true);
                        }
                        break;
                    case 2: //云相册
                        // The cloud album needs the last viewed baby. An id of 0 means there is
                        // none, and the tap then does nothing.
                        long currentBabyId = getLastViewBaby();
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

    /**
     * Opens the invite list with this chat's identity and avatar. A RESULT_OK comes back under
     * request code 160, where onActivityResult turns the returned share fields into a link
     * message.
     */
    private void openInviteBaby() {
        Intent intent;
        intent= new Intent(this, InviteBabyListActivity.class);
        intent.putExtra("uid", toUid);
        intent.putExtra("im_chat_title", chatTitle);
        intent.putExtra("type", chatType);
        intent.putExtra("room_id", roomId);
        intent.putExtra("flurry_type", flurryType);
        intent.putExtra("invite_avatar", getInviteAvatar());
        startActivityForResult(intent, 160);
    }

    /**
     * Returns the cached avatar of the other user (chatType 0) or of the room (chatType 1). A
     * service chat, or an entry not yet cached, gives null.
     */
    private String getInviteAvatar() {
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        if (chatType == 0) {
            IMUser user = imMgr.getIMUserById(toUid);
            if (user != null) {
                return user.getAvatar();
            }
        } else if (chatType == 1) {
            IMRoom room = imMgr.getIMRoom(roomId);
            if (room != null) {
                return room.getAvatar();
            }
        }
        return null;
    }

    /**
     * Copies the share fields last read from an intent into a new IMShareDataV1. onActivityResult
     * serialises it with Gson as the content of a link message.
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
     * Fills the list when the screen opens. Room and user chats show the cached first page, or ask
     * the server when the cache is empty, and the reply lands in the im_*_msg_get receivers.
     * Service chats use only the cache. The unread counter is then cleared, and service chats set
     * up the order and share state for pendingMode.
     */
    private void loadInitialMessages() {
        final ImMgr imMgr = BTEngine.singleton().getImMgr();
        // A screen opened for sharing logs the share result event before anything is shown.
        if (hasLoaded) {
            AgencySNS.sendFlurryEvent("Socila Share to social Result", flurryType, "IM", "success");
        }

        if (chatType == 1) {
            // The cached list is newest first. loadMessages reverses it in place, so this list
            // object is reordered by the call.
            List roomMsgList = imMgr.getIMRoomMessageList(roomId, 0, 0L);
            if (roomMsgList != null && !roomMsgList.isEmpty()) {
                // needReverse is true and ischangeAccount is true, so a full page gets a load-more
                // row on top only and none at the bottom.
                loadMessages(roomMsgList, null, null, false, true, true);
            } else {
                imMgr.requestRoomMsgList(roomId, 0, false, 0L);
            }

        } else if (chatType == 0) {
            ArrayList<IMUserMessageV1> userMsgList = imMgr.getIMUserMessageList(userId,
                    toUid, 0, 0L);
            if (userMsgList != null && !userMsgList.isEmpty()) {
                loadMessages(null, userMsgList, null, false, true, true);
            } else {
                imMgr.requestUserMsgList(userId, toUid, 0, false, 0L);
            }

        } else if (chatType == 2) {
            List serviceMessages = imMgr.getIMServiceMessageList(0, 0L);
            if (serviceMessages != null && !serviceMessages.isEmpty()) {
                loadMessages(null, null, serviceMessages, false, true, true);
            }
        }
        // Posted so the tip counts visible rows after the list has laid out. Called directly,
        // getChildCount would still report the layout from before the load.
        mListView.post(new Runnable() {
            @Override
            public void run() {
                updateUnreadTips();
            }
        });
        // Room chats are keyed by roomId; user and service chats by toUid.
        if (chatType == 1) {
            BTEngine.singleton().getImMgr().clearUnreadCount(chatType, roomId);
        } else if (chatType == 0) {
            BTEngine.singleton().getImMgr().clearUnreadCount(chatType, toUid);
        } else if (chatType == 2) {
            // The service unread counter is cleared under toUid here, while initFromIntent reads
            // and resets it under -9999.
            imMgr.clearUnreadCount(chatType, toUid);
            // Two hours in milliseconds: 1000 * 60 * 60 * 2 = 7,200,000.
            final long delayTime = 1000 * 60 * 60 * 2;
            // Static state shared with the message builders: createServiceMessage and the related
            // builders send serviceType 2 only when this value is 2.
            ImMgr.currentServiceType = pendingMode;
            // Modes other than 1 and 2 clear all order and share state left in ImMgr's statics by
            // an earlier service session.
            if (pendingMode != 1 && pendingMode != 2) {
                imMgr.setNeedSendOrder(false, 0L);
                ImMgr.needSendYouPinMsg = false;
                ImMgr.numId = 0L;
                ImMgr.title = "";
            } else {
                if (pendingMode == 1) {
                    // The auto QA message goes out only for agent id 13000, and at most once every
                    // two hours. Example: a last send 90 minutes ago gives 5,400,000 ms, which is
                    // below 7,200,000, so nothing is sent; after 121 minutes it is sent again.
                    if (imMgr.getAgentId() == 13000L) {
                        // The timestamp is written on the executor thread just before the send, so
                        // two quick openings can both pass this check before either has written
                        // it.
                        long lastSendTime = imMgr.getLastSendAutoQaMessageTime();
                        if (System.currentTimeMillis() - lastSendTime >= delayTime) {
                            BTExecutorService.execute(new Runnable() {
                                @Override
                                public void run() {
                                    imMgr.setLastSendAutoQaMessageTime(System.currentTimeMillis());
                                    imMgr.sendAutoRootQaMessage(pendingMode);
                                }
                            });
                        }
                    }
                    // Mode 1 marks the order in firstMsgDate to be sent and clears the share
                    // state, so the two service flows never stay armed at the same time.
                    imMgr.setNeedSendOrder(true, firstMsgDate);
                    ImMgr.needSendYouPinMsg = false;
                    ImMgr.numId = 0L;
                    ImMgr.title = "";
                } else {
                    // Mode 2 arms the share flow instead: numId takes lastMsgDate, the title comes
                    // from ImMgr.getShareTitle, and the order flag is cleared.
                    ImMgr.numId = lastMsgDate;
                    ImMgr.needSendYouPinMsg = true;
                    ImMgr.title = ImMgr.getShareTitle();
                    imMgr.setNeedSendOrder(false, 0L);
                }
                boolean needRefresh = false;
                // The tip applies only when a real agent is assigned, meaning an id above zero
                // other than 13000. updateRecordAfterAdd runs before the item is added so the
                // record list shows the tip too.
                if (imMgr.getAgentId() > 0L && imMgr.getAgentId() != 13000L) {
                    String generalTip = imMgr.getIMServiceTip(pendingMode);
                    if (!TextUtils.isEmpty(generalTip)) {
                        IMServiceMessageV1 msg = imMgr.generateYouPinTipMsg(generalTip);
                        imMgr.updateRecordAfterAdd(msg, null);
                        addServiceMessage(msg);
                        needRefresh = true;
                    }
                }

                // Mode 2 appends the pre-sale card of type 23, which the adapter draws with
                // IMPreSaleItemView. onSendLink and onResend look this card up later.
                if (pendingMode == 2) {
                    addPlaceholderItem();
                    needRefresh = true;
                }

                // One refresh covers both the tip and the card. The jump uses setSelection
                // directly because nothing needs to wait for the next layout pass here.
                if (needRefresh) {
                    refreshAdapter();
                    scrollToBottom(false);
                }
            }
        }

    }

    /**
     * Appends the pre-sale card made by ImMgr.makeImMessageItem(23) without refreshing. The caller
     * refreshes, and a tap on a type 23 row opens the card's share url.
     */
    private void addPlaceholderItem() {
        if (mItems == null) {
            mItems = new ArrayList<>();
        }
        ImMessageItem item = ImMgr.makeImMessageItem(23);
        mItems.add(item);
    }

    private void initFromIntent(Intent it) {
        ImMgr imMgr = BTEngine.singleton().getImMgr();

        userId = BTEngine.singleton().getUserMgr().getUID();

        // chatType is read here and again below. The early read lets the non-service kinds restore
        // voice or text mode from the persisted audio state before the extras block runs.
        chatType = it.getIntExtra("type", 0);
        if (chatType != 2) {
            // A stored audio state of true starts the bar in voice mode (0), otherwise in keyboard
            // mode (1). Service chats keep the field's current value.
            audioMode = !BTEngine.singleton().getImMgr().isIMAudioState() ? 1 : 0;
        }

        if (it != null) {
            // onNewIntent calls setIntent before calling this method, so getIntent() and the
            // parameter are the same intent in both paths.
            hasLoaded = getIntent().getBooleanExtra("im_share", false);
            shareTitle = getIntent().getStringExtra("im_share_title");
            shareDesc = getIntent().getStringExtra("im_share_des");
            sharePicture = getIntent().getStringExtra("im_share_picture");
            shareQbbUrl = getIntent().getStringExtra("im_share_qbb6url");
            flurryType = getIntent().getStringExtra("flurry_type");
            shareType = getIntent().getIntExtra("im_share_type", -1);
            shareMediaType = getIntent().getIntExtra("im_share_media_type", -1);
            // A contact arrives only as JSON. A parse failure is logged and leaves the previous
            // value in place, while a missing or empty extra clears the field.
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
            // Once the screen is known to come from the contact list the flag stays set, even if a
            // later intent omits the extra.
            if (!fromRecordList) {
                fromRecordList = getIntent().getBooleanExtra("im_from_contact", false);
            }

            // targetMsgId, the title, the service mode and the mall ids are re-read on every
            // intent, so a new intent fully replaces them.
            targetMsgId = it.getLongExtra("im_msg_id", 0L);
            chatTitle = it.getStringExtra("im_chat_title");
            chatType = it.getIntExtra("type", 0);
            // A service chat always shows the service title string, whatever title the intent
            // carried.
            if (chatType == 2) {
                chatTitle = getResources().getString(R.string.str_im_service);
            }
            pendingMode = it.getIntExtra("im_service_type", 0);
            fromNotification = it.getBooleanExtra("is_from_qbb6url", false);
            firstMsgDate = it.getLongExtra("mall_order_id", 0L);
            lastMsgDate = it.getLongExtra("mall_numiid", 0L);

            roomId = it.getLongExtra("room_id", 0L);
            toUid = it.getLongExtra("uid", 0L);

            // For rooms, the draft and the unread count are read before the counter is zeroed, so
            // unreadCount keeps the value for the tip. A pending at-me flag is consumed and marks
            // draftChanged so the caller's list refreshes.
            if (chatType == 1) {
                draftText = imMgr.getDraftContent(chatType, roomId);
                unreadCount = imMgr.getIMUnReadCount(1, roomId);
                imMgr.setIMUnReadCount(1, roomId, 0);
                if (imMgr.getAtMe(1, roomId)) {
                    draftChanged = true;
                    imMgr.setAtMe(1, roomId, false);
                }
                // A cached room gives the type used to hide baby birth info. A missing room is
                // requested, and the /im/room/get/by/id receiver reloads the title.
                IMRoom room = imMgr.getIMRoom(roomId);
                if (room != null) {
                    if (room.getType() != null) {
                        roomType = room.getType();
                    }
                } else {
                    imMgr.requestIMRoom(roomId, false);
                }
                // An empty member list is requested so avatars and nicknames can be filled. The
                // /im/room/user/get receiver then refreshes every row.
                List<IMRoomUser> imRoomUserList = imMgr.getRoomUserList(roomId);
                if (imRoomUserList == null || imRoomUserList.isEmpty()) {
                    imMgr.requestUserList(roomId);
                }


            } else if (chatType == 0) {
                // A user chat reads its draft and unread count under toUid, then resets the
                // counter in the same way as rooms.
                draftText = imMgr.getDraftContent(chatType, toUid);
                unreadCount = imMgr.getIMUnReadCount(0, toUid);
                imMgr.setIMUnReadCount(0, toUid, 0);

                // A contact with a nickname is saved now. Without one, only nicknamePending is set and
                // nothing is saved.
                if (usualContact != null) {
                    if (!TextUtils.isEmpty(usualContact.nickname)) {
                        imMgr.saveIMUsualContact(usualContact);
                    } else {
                        nicknamePending = true;
                    }
                }
                // An uncached partner is requested, and /im/user/get/by/id later sets the title
                // and the pending nickname. A cached one gives the title at once, but only when
                // the intent carried none.
                IMUser imUser = imMgr.getIMUserById(toUid);
                if (imUser == null) {
                    imMgr.requestUserById(toUid);
                } else {
                    if (TextUtils.isEmpty(chatTitle)) {
                        chatTitle = imUser.getScreenName();
                    }
                    saveNicknameFromUser(imUser);
                }
                // The signed-in user's own profile is fetched too when missing, since the user's
                // own rows need its avatar and name.
                if (imMgr.getIMUserById(userId) == null) {
                    imMgr.requestUserById(userId);
                }
            } else if (chatType == 2) {
                // the service chat is stored under a fixed id
                draftText = imMgr.getDraftContent(chatType, -9999L);
                if (imMgr.getIMUserById(userId) == null) {
                    imMgr.requestUserById(userId);
                }

                // Service counters live under the fixed id -9999, so the count read here is the
                // one the unread tip reports.
                unreadCount = imMgr.getIMUnReadCount(2, -9999L);
                imMgr.setIMUnReadCount(2, -9999L, 0);
            }

            // Any unread message means the caller's list shows a badge that is now stale, so the
            // screen reports a change on exit.
            if (this.unreadCount > 0) {
                draftChanged = true;
            }
        }
        // Logs a page view under the name from getPageName, which depends on chatType set above.
        AliAnalytics.logUserMsgV3WithoutBhv(getPageName(), null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the photo helper's shared source marker on every resume.
        AddPhotoHelper.mFrom = -99;
        // Clearing the flag lets the receivers update read state and the list again after a pause.
        isAudioMode = false;
        // File loading resumes only while the list is not scrolling.
        if(!mIsScroll){
            startFileLoad();
        }
    }

    /**
     * Stops playback on pause unless the audio is on the earpiece (audioState 2 or 3). Those
     * states are set while the proximity sensor reports near, when the screen-off wake lock can
     * pause the activity, and stopping there would cut the clip a listener is holding to their
     * ear.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (audioState != 2 && audioState != 3) {
            isAudioMode = true;
            stopAudio();
            hideKeyboard(inputEditText);
        }
    }

    private void openCollectionList() {
        Intent intent = new Intent(this, CollectionListActivity.class);
        startActivityForResult(intent, 161);
    }

    /**
     * The expression button shows a keyboard glyph while the expression panel is open (audioMode
     * 3) and the expression glyph otherwise, so the same tap toggles between the two.
     */
    private void updateExpressionIcon() {
        ImageView view = expressionIcon;
        if (view == null) {
            return;
        }
        if (audioMode == 3) {
            view.setImageResource(R.drawable.ic_im_text);
        } else {
            view.setImageResource(R.drawable.ic_im_expression);
        }
    }

    /**
     * Opens the camera under request code 212 once storage is usable. A missing card or low free
     * space only shows a prompt, and the video folder is created first so the capture has
     * somewhere to be written.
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

        File videoPath = new File(Config.getVideoPath());
        if (!videoPath.exists()) {
            videoPath.mkdirs();
        }

        SimpleCameraActivity.startCameraActivity(this, 212, 1, false, 0, true, false, true);
    }

    /**
     * Builds one grid page for every 31 smileys, so the page count is the ceiling of the count
     * over 31. Example: 100 smileys give ceil(3.23) = 4 pages. Each page forwards taps to
     * handleSmileyClick, and the indicator follows the page shown.
     */
    private void initExpressionPanel() {
        smileyParser = SmileyParser.getInstance();
        inputPanel = findViewById(R.id.expression_bar);
        final Indicator indicator = (Indicator) findViewById(R.id.exp_indicator);
        ImageView divider = (ImageView) (inputPanel.findViewById(R.id.divider));
        divider.setVisibility(View.INVISIBLE);
        scrollLayout = (ScrollLayout) findViewById(R.id.sv_expression);
        int[] smileyRes = SmileyParser.DEFAULT_SMILEY_RES_IDS_V2;
        int pageCount = (int)Math.ceil(smileyRes.length * 1.0 / 31);
        for (int i = 0; i < pageCount; i++) {
            GridView gridView = (GridView) LayoutInflater.from(this).inflate(R.layout.expression_grid,
                    null);
            gridView.setAdapter(new ExpressionAdapter(this, smileyRes, i));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int arg2, long arg3) {
                    // Taps are ignored unless the input has focus, so a smiley never lands in a
                    // field the user is not typing in.
                    if (inputEditText == null || !inputEditText.isFocused()) {
                        return;
                    }
                    handleSmileyClick(inputEditText, arg0, arg1, arg2, arg3, pageSize);
                }
            });

            scrollLayout.addView(gridView);
        }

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
     * Builds the text token of a smiley index, zero-padded to three digits: 7 gives "[img007]", 42
     * gives "[img042]", 123 gives "[img123]". Indexes outside 0..999 give an empty string. Every
     * token is eight characters long, which handleSmileyClick relies on.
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
    private String extraText;

    /**
     * Handles one tap on the smiley grid. The delete cell removes the token or character before
     * the cursor, and any other cell inserts its token at the cursor. The result is re-rendered
     * with smiley spans and the cursor put back. contentTextLength is the cap, 2000 from pageSize.
     */
    private void handleSmileyClick(EditText content, AdapterView<?> adapterView, View v, int position,
                                   long id, int contentTextLength) {
        if (content == null) {
            return;
        }
        // The current page is needed both to spot the delete cell and to turn a cell position into
        // a smiley index with combineHash.
        int lScreen = scrollLayout.getCurScreen();
        String oldMessage;
        if (SmileyParser.isDelete(position, lScreen, scrollLayout.getPageCount())) {
            oldMessage = content.getText().toString();
            if (TextUtils.isEmpty(oldMessage)) {
                return;
            }
            // getImgString(0) is "[img000]", so every token is eight characters long.
            int aImgLen = getImgString(0).length();
            int cursor = content.getSelectionStart();
            // A cursor at 0 has nothing before it to delete.
            if (cursor == 0) {
                return;
            }
            position = cursor;

            // With the cursor at 1 only the first character can go, and the text is rebuilt from
            // index 1 onward.
            if (cursor == 1) {
                oldMessage = oldMessage.substring(cursor, oldMessage.length());
                position = cursor - 1;
            } else if (cursor > 1 && cursor < aImgLen) {
                // Fewer than eight characters before the cursor cannot hold a whole image token,
                // so Utils.checkExpression is asked for the length of any other expression ending
                // at the cursor. A result of 0 falls back to deleting one character.
                int lDelIndex = Utils.checkExpression(cursor, oldMessage);
                if (lDelIndex > 0) {
                    oldMessage = content.getEditableText()
                            .delete(cursor - lDelIndex, cursor).toString();
                    position = cursor - lDelIndex;
                } else {
                    oldMessage = content.getEditableText()
                            .delete(cursor - 1, cursor).toString();
                    position = cursor - 1;
                }
            } else if (cursor >= aImgLen) {
                // Checks whether the last eight characters before the cursor form an image token.
                // Example: in "hi[img012]" with the cursor at 10, substring(2, 10) is "[img012]",
                // so the whole token is deleted and the cursor goes to 2.
                String str = oldMessage.substring(cursor - aImgLen, cursor);
                if (!TextUtils.isEmpty(str)
                        && str.startsWith("[img")
                        && str.endsWith("]")) {
                    oldMessage = content.getEditableText()
                            .delete(cursor - aImgLen, cursor).toString();
                    position = cursor - aImgLen;
                } else {
                    int lDelIndex = Utils.checkExpression(cursor, oldMessage);
                    if (lDelIndex > 0) {
                        oldMessage = content.getEditableText()
                                .delete(cursor - lDelIndex, cursor).toString();
                        position = cursor - lDelIndex;
                    } else {
                        oldMessage = content.getEditableText()
                                .delete(cursor - 1, cursor).toString();
                        position = cursor - 1;
                    }
                }
            }
        } else {
            // A cursor of -1, which getSelectionStart gives when there is no selection, makes the
            // new token go at the end of the text.
            int cursor = content.getSelectionStart();
            // Maps page and cell to a smiley index at 31 per page. Example: page 1, cell 5 gives
            // 36.
            int lIndex = combineHash(lScreen, position);
            CharSequence addText = smileyParser.getText(lIndex);
            String insertText = addText.toString();
            String oldText = content.getText().toString();
            Map<String, String> logMap = new HashMap<String, String>();
            logMap.put("Result", insertText);
            Flurry.logEvent("Click Expression", logMap);
            int addTextLength = TextUtils.isEmpty(insertText) ? 0 : insertText
                    .length();
            // The insert is refused once the cursor plus the token length reaches the cap.
            // Example: cursor 1995 with an eight-character token gives 2003 >= 2000, so a tip is
            // shown instead.
            if (cursor + addTextLength >= contentTextLength) {
                CommonUI.showTipInfo(this,
                        R.string.str_comment_text_count_limit);
                return;
            }

            if (cursor >= 0 && cursor != oldText.length()) {
                oldMessage = oldText.substring(0, cursor) + insertText
                        + oldText.substring(cursor, oldText.length());
            } else {
                oldMessage = oldText + insertText;
            }

            if (TextUtils.isEmpty(oldMessage)) {
                return;
            }
            position = cursor + insertText.length();
        }
        // Also honours any LengthFilter on the field. The first LengthFilter found decides: if the
        // new cursor would pass its maximum, nothing is written. A failed reflective read stops
        // the check and lets the edit through.
        InputFilter[] filters = content.getFilters();
        if (filters != null) {
            for (InputFilter filter : filters) {
                if (filter instanceof InputFilter.LengthFilter) {
                    InputFilter.LengthFilter lengthFilter = (InputFilter.LengthFilter) filter;
                    Class<? extends InputFilter.LengthFilter> filterClass = lengthFilter.getClass();
                    try {
                        // the max length is only reachable through the private field
                        Field field = filterClass.getDeclaredField("mMax");
                        field.setAccessible(true);
                        int maxLength = field.getInt(lengthFilter);
                        if (position > maxLength) {
                            return;
                        }
                        break;
                    } catch (NoSuchFieldException e) {
                        break;
                    } catch (IllegalAccessException e) {
                        break;
                    } catch (IllegalArgumentException e) {
                        break;
                    }
                }
            }
        }
        // The text is rebuilt with image spans. An empty result clears the field, and a negative
        // cursor is placed at 0. Errors from setSelection are swallowed so a bad index never
        // crashes the tap.
        CharSequence spacialText = smileyParser.addSmileySpans(this, oldMessage, false);
        if (spacialText == null || TextUtils.isEmpty(spacialText.toString())) {
            content.setText("");
        } else {
            try {
                content.setText(spacialText);
                content.requestFocus();
                if (position >= 0) {
                    content.setSelection(position);
                } else {
                    content.setSelection(0);
                }
            } catch (Exception e) {
            }
        }
    }


    /**
     * True when the first visible row is the first item and that item is not a load-more row (type
     * 8). hideUnreadTipWhenRead uses it to treat the top of the history as fully read.
     */
    private boolean isListAtTop() {
        if (mListView == null || mItems == null || mItems.isEmpty()) {
            return false;
        }
        if (mListView.getFirstVisiblePosition() - mListView.getHeaderViewsCount() == 0) {
            BaseItem top = mItems.get(0);
            if (top != null && top.itemType != 8) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks for a message row with the given mid inside the visible window. List positions are
     * shifted by the header count to get mItems indexes. Example: first visible 5, one header, 4
     * children cover indexes 4 to 7.
     */
    private boolean isMessageOnScreen(long lastMsgId) {
        if (mListView == null) {
            return false;
        }
        if (mItems == null || mItems.isEmpty()) {
            return false;
        }
        int firstIndex = mListView.getFirstVisiblePosition();
        int count = mListView.getChildCount();
        int headerCount = mListView.getHeaderViewsCount();
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item == null) {
                continue;
            }
            if (isMessageItem(item) && i >= firstIndex - headerCount &&
                    i < firstIndex - headerCount + count &&
                    ((ImMessageItem)item).mid == lastMsgId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the long-press menu from a string array and a parallel array of action codes: 12
     * copy, 16 favorite, 14 revoke, 4 delete, 5 save video. It removes entries that do not apply,
     * then shows the list and dispatches on the code of the entry picked.
     */
    private void showMessageOpDialog(final long mid,
                                     final long userId, final long roomId) {
        // The menu is built only for a row still in the list, so a row removed in the meantime
        // shows nothing.
        final ImMessageItem item = findItemByMid(mid);
        if (item == null) {
            return;
        }
        boolean fakeMsg;

        String[] items;
        final int[] types;
        final boolean own;
        final boolean video;
        // Lists for chatType 2 carry no favorite code 16. In both branches itemType 4 or 0 gets
        // copy, and itemType 7 or 3 gets save video.
        if (chatType == 2) {
            fakeMsg = item.fakeMsg;
            if (item.itemType == 4
                    || item.itemType == 0) {
                own = true;
                video = false;
                items = getResources().getStringArray(R.array.im_chat_oper_list1_service);
                types = new int[]{12, 14, 4, 1};
            } else if (item.itemType == 7
                    || item.itemType == 3) {
                own = false;
                video = true;
                items = getResources().getStringArray(R.array.im_chat_oper_list3_service);
                types = new int[]{5, 14, 4, 1};
            } else {
                own = false;
                video = false;
                items = getResources().getStringArray(R.array.im_chat_oper_list2_service);
                types = new int[]{14, 4, 1};
            }
        } else {
            fakeMsg = false;
            if (item.itemType == 4
                    || item.itemType == 0) {
                own = true;
                video = false;
                items = getResources().getStringArray(R.array.im_chat_oper_list1);
                types = new int[]{12, 16, 14, 4, 1};
            } else if (item.itemType == 7
                    || item.itemType == 3) {
                own = false;
                video = true;
                items = getResources().getStringArray(R.array.im_chat_oper_list3);
                types = new int[]{5, 16, 14, 4, 1};
            } else {
                own = false;
                video = false;
                items = getResources().getStringArray(R.array.im_chat_oper_list2);
                types = new int[]{16, 14, 4, 1};
            }
        }
        String[] showItems = null;
        int[] showTypes = null;

        // Favorite and revoke entries are found by comparing with the localized strings, so the
        // filtering only works while the string arrays contain exactly these resource texts.
        String favorite = getResources().getString(R.string.add_to_favorite);
        boolean hasFavorite = false;
        for (int i = 0; i < items.length; i++) {
            if (favorite.equals(items[i])) {
                hasFavorite = true;
                break;
            }
        }

        String revoke = getResources().getString(R.string.str_revoke);
        boolean hasRevoke = false;
        for (int i = 0; i < items.length; i++) {
            if (revoke.equals(items[i])) {
                hasRevoke = true;
                break;
            }
        }

        // For a sent message (status 2), revoke is hidden when the type cannot be revoked, when
        // the message is older than two minutes, or when it is a fake service message. Example: a
        // text sent three minutes ago loses revoke, and its array shrinks by one while the code
        // array shrinks in step.
        if (item.status == 2) {
            if (hasRevoke && (!isWithdrawableType(item) || isOlderThanTwoMinutes(item) || fakeMsg)) {
                showItems = new String[items.length - 1];
                showTypes = new int[types.length - 1];
                int showIndex = 0;
                for (int j = 0; j < items.length; j++) {
                    if (!TextUtils.isEmpty(items[j]) && !TextUtils.equals(items[j], revoke)) {
                        showItems[showIndex] = items[j];
                        showTypes[showIndex] = types[j];
                        showIndex++;
                    }
                }
            }
        } else {
            // For any other status both favorite and revoke are removed, first favorite and then
            // revoke from what remains, so unsent or failed messages can only be copied, saved or
            // deleted.
            String[] oldItems = null;
            int[] oldTypes = null;
            if (hasFavorite) {
                oldItems = new String[items.length - 1];
                oldTypes = new int[types.length - 1];
                int showIndex = 0;
                for (int j = 0; j < items.length; j++) {
                    if (!TextUtils.isEmpty(items[j]) && !TextUtils.equals(items[j], favorite)) {
                        oldItems[showIndex] = items[j];
                        oldTypes[showIndex] = types[j];
                        showIndex++;
                    }
                }
            }

            if (hasRevoke) {
                if (oldItems != null) {
                    showItems = new String[oldItems.length - 1];
                    showTypes = new int[oldTypes.length - 1];
                    int showIndex = 0;
                    for (int j = 0; j < oldItems.length; j++) {
                        if (!TextUtils.isEmpty(oldItems[j]) && !TextUtils.equals(oldItems[j], revoke)) {
                            showItems[showIndex] = oldItems[j];
                            showTypes[showIndex] = oldTypes[j];
                            showIndex++;
                        }
                    }
                } else {
                    showItems = new String[items.length - 1];
                    showTypes = new int[items.length - 1];
                    int showIndex = 0;
                    for (int j = 0; j < items.length; j++) {
                        if (!TextUtils.isEmpty(items[j]) && !TextUtils.equals(items[j], revoke)) {
                            showItems[showIndex] = items[j];
                            showTypes[showIndex] = types[j];
                            showIndex++;
                        }
                    }
                }
            }
        }

        // When no filter applied, for example a sent message still inside its two-minute window,
        // the full arrays are shown.
        if (showItems == null) {
            showItems = items;
            showTypes = types;
        }

        // The dialog returns the action code of the chosen entry, not its index, so the removals
        // above cannot shift the codes.
        BTDialogV2.showListDialogV2(this,
                new ListDialogConfig.Builder()
                        .withCanCancel(true)
                        .withTitle(getString(R.string.str_prompt))
                        .withTypes(showTypes)
                        .withValues(showItems)
                        .build(),
                new BTDialogV2.OnDlgListItemClickListenerV2() {
                    // Service chats send kind 3 with revoke and offer no favorite. Other chats map
                    // the chat kind to a request kind before calling ImMgr. Revoke and favorite
                    // show a waiting dialog that the matching reply receiver hides.
                    @Override
                    public void onListItemClickWithType(int i) {
                        if (chatType == 2) {
                            if (own) {
                                if (12 == i) {
                                    copyMessage(mid);
                                } else if (4 == i) {
                                    deleteMessage(mid);
                                } else if (14 == i) {
                                    showBTWaittingDialog();
                                    BTEngine.singleton().getImMgr().requestRevokeMsg(mid, 3, userId, roomId);
                                }
                            } else if (video) {
                                if (5 == i) {
                                    saveVideoFromItem(item);
                                } else if (4 == i) {
                                    deleteMessage(mid);
                                } else if (14 == i) {
                                    showBTWaittingDialog();
                                    BTEngine.singleton().getImMgr().requestRevokeMsg(mid, 3, userId, roomId);
                                }
                            } else {
                                if (4 == i) {
                                    deleteMessage(mid);
                                } else if (14 == i) {
                                    showBTWaittingDialog();
                                    BTEngine.singleton().getImMgr().requestRevokeMsg(mid, 3, userId, roomId);
                                }
                            }
                        } else {
                            // The chat kind sent with the request maps chatType 1 to 2 and
                            // chatType 0 to 1. Service chats (chatType 2) send 3 with revoke.
                            int type = 0;
                            if (chatType == 1) {
                                type = 2;
                            } else if (chatType == 0) {
                                type = 1;
                            }

                            // The same code dispatch as the service branch, with favorite added,
                            // and with the converted kind sent to the collection and revoke
                            // requests.
                            if (own) {
                                if (12 == i) {
                                    copyMessage(mid);
                                } else if (16 == i) {
                                    showBTWaittingDialog();
                                    BTEngine.singleton().getImMgr().requestCollectionAdd(mid, type, userId);
                                } else if (4 == i) {
                                    deleteMessage(mid);
                                } else if (14 == i) {
                                    showBTWaittingDialog();
                                    BTEngine.singleton().getImMgr().requestRevokeMsg(mid, type, userId, roomId);
                                }
                            } else if (video) {
                                if (5 == i) {
                                    saveVideoFromItem(item);
                                } else if (16 == i) {
                                    showBTWaittingDialog();
                                    BTEngine.singleton().getImMgr().requestCollectionAdd(mid, type, userId);
                                } else if (4 == i) {
                                    deleteMessage(mid);
                                } else if (i == 14) {
                                    showBTWaittingDialog();
                                    BTEngine.singleton().getImMgr().requestRevokeMsg(mid, type, userId, roomId);
                                }
                            } else {
                                if (16 == i) {
                                    showBTWaittingDialog();
                                    BTEngine.singleton().getImMgr().requestCollectionAdd(mid, type, userId);
                                } else if (4 == i) {
                                    deleteMessage(mid);
                                } else if (i == 14) {
                                    showBTWaittingDialog();
                                    BTEngine.singleton().getImMgr().requestRevokeMsg(mid, type, userId, roomId);
                                }
                            }
                        }
                    }

                });
    }

    /**
     * Saves the first file of a video row. Rows without files or with a null first entry are
     * ignored, and the file's local flag decides how saveVideo reads the file data.
     */
    private void saveVideoFromItem(ImMessageItem item) {
        if (item == null) {
            return;
        }
        if (item.fileItemList == null || item.fileItemList.isEmpty()) {
            return;
        }
        FileItem fileItem = item.fileItemList.get(0);
        if (fileItem == null) {
            return;
        }
        saveVideo(fileItem.local, fileItem.fileData);
    }

    /**
     * Reuses the screen for another conversation: setIntent comes first so initFromIntent reads
     * the new extras. Title, buttons, input mode, list, record view and draft are then refreshed.
     * The views and receivers made in onCreate stay as they are.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        initFromIntent(intent);
        updateTitleViews(chatTitle);
        updateMoreButton();
        // Same rule as onCreate for the count label, with share openings skipped as well.
        if (!hasLoaded && !fromNotification) {
            updateCountLabel();
        }
        updateVoiceIcon();
        updateInputViews();
        loadInitialMessages();
        resetRecordView();
        restoreDraft();
    }

    /**
     * Hides the unread tip once the user has scrolled far enough: either the last read message is
     * visible, or the list is at its top. It runs on every scroll event.
     */
    private void hideUnreadTipWhenRead() {
        if (titleView == null) {
            return;
        }

        if (titleView.getVisibility() == View.VISIBLE) {
            long userId = 0;
            // The id passed for last-read lookup depends on the chat kind: -9999 for chatType 2,
            // roomId for 1, toUid for 0. Any other value queries with 0.
            if (chatType == 2) {
                userId = -9999;
            } else if (chatType == 1) {
                userId = roomId;
            } else if (chatType == 0) {
                userId = toUid;
            }
            // The last read id is looked up fresh on each call, so reads recorded by the arrival
            // receiver are taken into account at once.
            long msgId = BTEngine.singleton().getImMgr().getLastReadMsgId(chatType, userId);
            if (isMessageOnScreen(msgId) || isListAtTop()) {
                setViewVisible(titleView, false);
            }
        }
    }

    /**
     * Opens the options screen for the other user, passing the uid and the chat kind.
     */
    private void toUserOper() {
        Intent intent = new Intent(this, UserOperActivity.class);
        intent.putExtra("uid", toUid);
        intent.putExtra("type", chatType);
        startActivity(intent);
    }

    /**
     * The base class handles paging and image pausing first, and this call then re-checks the
     * unread tip.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        hideUnreadTipWhenRead();
    }

    /**
     * Tag attached to the audio player to name the message whose clip is playing. playAudio,
     * onStateChanged and onAutoPlayNext compare its mid with the row mids.
     */
    static class IdHolder {
        long mid;

        private IdHolder() {
        }
    }

    /**
     * Runs 100 ms after the record button goes down. It marks the recording as started, stops
     * playback, starts the recorder and pauses music. A release within the 100 ms removes it in
     * cancelRecordStart, so quick taps never record.
     */
    class PauseRunnable implements Runnable {
        private PauseRunnable() {
        }

        @Override
        public void run() {
            isStopped = true;
            stopAudio();
            startRecording();
            pauseMusicService();
        }
    }
    private long lastRecordTime;
    private View moreMenu;
    private int listState;
    private int intervalMillis = 2000;
    private String cachedText = null;
    private boolean isPending = false;
    /**
     * Wires the title bar, the unread tip, the bottom bar and the message list. The list gets
     * image-pausing scroll handling, tap-to-collapse, taps on pre-sale cards and a transparent
     * footer.
     */
    private void initViews() {
        bottomBarView = findViewById(R.id.title_bar);
        // onDown returns true so the detector keeps receiving the rest of the gesture through the
        // touch listener. Without it the second tap of a double tap would never reach onDoubleTap.
        final GestureDetector gestureDetector = new GestureDetector(ChatActivity.this, new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onDoubleTap(final MotionEvent e) {
                BTViewUtils.moveListViewToTop(mListView);
                return true;
            }
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
        });
        //title滑动到顶部
        bottomBarView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        handsetTipsView = (MonitorTextView)findViewById(R.id.tv_handset_tips);
        titleView = (TextView)findViewById(R.id.tv_unread_count);
        // Tapping the tip jumps to the first unread message. More than 20 unread reloads the list
        // from the last read id onward. Otherwise a marker row is placed after the last read
        // message already on screen.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setViewVisible(titleView, false);
                // Over 20 unread, the unread part may not be loaded, so an ascending window is
                // loaded from the last read id. isAutoScroll is cleared so live arrivals are not
                // appended below it, and isListLoaded asks the next older page to add a bottom
                // load-more row.
                if (unreadCount > 20) {
                    isAutoScroll = false;
                    isListLoaded = true;
                    if (chatType == 1) {
                        List<IMRoomMessageV1> msgList;
                        long lastReadMsgId = BTEngine.singleton().getImMgr().getLastReadMsgId(1, roomId);
                        msgList = BTEngine.singleton().getImMgr().getIMRoomMessageListAsc(roomId, lastReadMsgId);
                        if (msgList != null && !msgList.isEmpty()) {
                            // countOffset records the unread messages not in this window. Example:
                            // 35 unread and 20 returned gives 15, which onBTUpMore adds to its
                            // skip count.
                            countOffset = unreadCount - msgList.size() > 0 ? (unreadCount - msgList.size()) : 0;
                            loadMessages(msgList, null, null, true, false, false);
                        }
                    } else if (chatType == 0) {
                        List<IMUserMessageV1> msgList;
                        long lastReadMsgId = BTEngine.singleton().getImMgr().getLastReadMsgId(0, toUid);
                        msgList = BTEngine.singleton().getImMgr().getIMUserMessageListAsc(userId, toUid, lastReadMsgId);
                        if (msgList != null && !msgList.isEmpty()) {
                            countOffset = unreadCount - msgList.size() > 0 ? (unreadCount - msgList.size()) : 0;
                            loadMessages(null, msgList, null, true, false, false);
                        }
                    } else if (chatType == 2) {
                        List<IMServiceMessageV1> msgList;
                        long lastReadMsgId = BTEngine.singleton().getImMgr().getLastReadMsgId(2, -9999L);
                        msgList = BTEngine.singleton().getImMgr().getIMServiceMessageListAsc(lastReadMsgId);
                        if (msgList != null && !msgList.isEmpty()) {
                            countOffset = unreadCount - msgList.size() > 0 ? (unreadCount - msgList.size()) : 0;
                            loadMessages(null, null, msgList, true, false, false);
                        }
                    }
                } else {
                    long lastReadMsgId = 0;
                    if (chatType == 1) {
                        lastReadMsgId = BTEngine.singleton().getImMgr().getLastReadMsgId(1, roomId);
                    } else if (chatType == 0) {
                        lastReadMsgId = BTEngine.singleton().getImMgr().getLastReadMsgId(0, toUid);
                    } else if (chatType == 2) {
                        lastReadMsgId = BTEngine.singleton().getImMgr().getLastReadMsgId(2, -9999L);
                    }
                    // With 20 or fewer unread, the whole unread part is already loaded. A last
                    // read id not in the list puts the marker at index 1 and scrolls to the top;
                    // otherwise the marker goes right after the last read message, which is then
                    // selected.
                    int pos = indexOfMessage(lastReadMsgId);
                    if (pos == -1) {
                        addUnreadTipItem(1);
                        scrollToPosition(0, false);
                    } else {
                        addUnreadTipItem(pos + 1);
                        scrollToPosition(pos, true);
                    }
                }
            }
        });
        initBottomBar();
        mListView = (IMBTListView) findViewById(R.id.im_list);
        // Pauses image loading while the list flings and forwards scroll events to this activity.
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        // Any touch on the list closes the keyboard and the panels. The listener returns false so
        // the list still scrolls and handles taps.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    isRecordingAudio = true;
                    restoreInputState();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    if (isRecordingAudio) {
                        restoreInputState();
                    }
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    isRecordingAudio = false;
                }
                return false;
            }
        });
        // Only pre-sale cards (type 23) react to a row tap, by opening their share url. Other rows
        // handle taps inside their own views.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter == null) {
                    return;
                }
                if (position >= 0 && position < adapter.getCount()){
                    BaseItem baseItem = (BaseItem)adapter.getItem(position);
                    if (baseItem != null && baseItem.itemType == 23){
                        ImMessageItem msgItem = (ImMessageItem) baseItem;
                        if (msgItem.shareData != null) {
                            onQbb6Click(msgItem.shareData.shareQBBData);
                        }
                    }
                }
            }
        });
        // The footer is added after the list is found, so the last message is never hidden behind
        // the bottom bar.
        addFooterSpacer();
    }
    /**
     * Inserts an unread marker row (type 17) before the given index. Valid indexes run from 0 to
     * the list size, so size appends. Anything else is ignored.
     */
    private void addUnreadTipItem(int unreadmsgcount) {
        if (mItems == null) {
            return;
        }
        if (unreadmsgcount < 0 || unreadmsgcount > mItems.size()) {
            return;
        }
        mItems.add(unreadmsgcount, new BaseItem(17));
        refreshAdapter();
    }

    /**
     * Pins the list at its current pixel height with weight 0 while the keyboard is up. Swapping
     * the keyboard for a panel of the same height then does not make the list jump.
     * restoreListWeight gives the weight back afterwards.
     */
    private void fixListHeight() {

        if (mListView == null || !isSoftInputShown()) {
            return;
        }
        try {
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) mListView.getLayoutParams();
            llp.height = mListView.getHeight();
            llp.weight = 0;
            mListView.setLayoutParams(llp);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void restoreListWeight() {
        if (mListView != null && inputEditText != null) {
            // The weight is restored 200 ms later so the keyboard or the panel has finished
            // changing height first. Errors from an unexpected layout type are only logged.
            inputEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) mListView.getLayoutParams();
                        llp.weight = 1.0F;
                        mListView.requestLayout();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, 200);
        }
    }

    /**
     * Reports the keyboard as shown only when a fresh measurement gives a positive height. Unlike
     * isSoftInputShown, it never falls back to a stored height.
     */
    private boolean isMeasuredSoftInputShown() {
        return measureSoftInputHeight() > 0;
    }
    /**
     * Keyboard height is the full screen height minus the bottom of the visible window frame, less
     * the navigation bar from API 20. Example: screen 2340, visible bottom 1400, navigation 120
     * gives 820. A positive height is stored through ImMgr, which returns the value to use.
     */
    private int measureSoftInputHeight() {
        Rect r = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        int softInputHeight = screenHeight - r.bottom;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            // When SDK Level >= 20 (Android L), the softInputHeight will contain the height of softButtonsBar (if has)
            softInputHeight = softInputHeight - getNavigationBarHeight();
        }
        if (softInputHeight > 0) {
            return BTEngine.singleton().getImMgr().setSoftInputHeight(softInputHeight, this);
        }
        return softInputHeight;
    }
    /**
     * Navigation bar height as real height minus usable height. Example: 2340 - 2220 = 120, and 0
     * when the usable height is not smaller.
     */
    private int getNavigationBarHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        if (screenHeight > usableHeight) {
            return screenHeight - usableHeight;
        } else {
            return 0;
        }
    }
    /**
     * Adds a transparent, full-width footer whose height comes from im_chat_footview_height. It
     * only adds space below the last message.
     */
    private void addFooterSpacer() {
        ImageView spaceView = new ImageView(this);
        spaceView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        spaceView.setScaleType(ImageView.ScaleType.FIT_XY);
        spaceView.setBackgroundColor(Color.TRANSPARENT);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.im_chat_footview_height));
        spaceView.setLayoutParams(params);

        mListView.addFooterView(spaceView);
    }

    /**
     * Maps a message to an adapter item type. send 0, which is what every local message uses,
     * picks the first table and any other send value picks the second. Several type codes map the
     * same way in both. Every path assigns a type, so -1 is not returned.
     */
    private int getMsgItemType(IMBaseMsgV1 msg) {
        int itemType = -1;
        // Text, image, voice, video and link messages with send 0 get item types 0, 1, 2, 3 and
        // 10, so the adapter picks the layouts for that side.
        if (msg.getSend() == 0) {
            switch (msg.getType()) {
                case 1:
                    itemType = 0;
                    break;
                case 2:
                    itemType = 1;
                    break;
                case 3:
                    itemType = 2;
                    break;
                case 4:
                    itemType = 13;
                    break;
                case 6:
                    itemType = 3;
                    break;
                case 7:
                    itemType = 10;
                    break;
                case 8:
                    itemType = 12;
                    break;
                case 9:
                    itemType = 14;
                    break;
                case -10000:
                    itemType = 22;
                    break;
                case 12:
                    itemType = 15;
                    break;
                case 25:
                    itemType = 19;
                    break;
                // Type 15 becomes a revoke tip (20) when its content is empty or contains the
                // revoke text, and an unknown-content row (16) otherwise.
                case 15:
                    if (TextUtils.isEmpty(msg.getContent())
                            || msg.getContent().contains(getResources().getString(R.string.str_revoke_chinese))) {
                        itemType = 20;
                    } else {
                        itemType = 16;
                    }
                    break;
                case 16:
                    itemType = 18;
                    break;
                case 17:
                    itemType = 19;
                    break;
                case 18:
                    itemType = 13;
                    break;
                // Unlisted types become a tip with unknown-content text (21) when postProc is 1,
                // and an unknown text row (16) otherwise. Type 22 reaches this branch in this
                // table.
                default:
                    if (msg.getPostProc() == 1) {
                        itemType = 21;
                    } else {
                        itemType = 16;
                    }
            }
        } else {
            // The same mapping with non-zero send gives 4, 5, 6 and 7 for text, image, voice and
            // video.
            switch (msg.getType()) {
                case 1:
                    itemType = 4;
                    break;
                case 2:
                    itemType = 5;
                    break;
                case 3:
                    itemType = 6;
                    break;
                case 4:
                    itemType = 13;
                    break;
                case 6:
                    itemType = 7;
                    break;
                // Shares from the other side show as share cards (11) only when ImMgr supports
                // their data. Otherwise they show as unknown-content rows.
                case 7:
                    if (ImMgr.isSupportedShareData(msg)) {
                        itemType = 11;
                    } else {
                        itemType = 16;
                    }
                    break;
                case 8:
                    itemType = 12;
                    break;
                case 9:
                    itemType = 14;
                    break;
                case -10000:
                    itemType = 22;
                    break;
                case 12:
                    itemType = 15;
                    break;
                // Type 22 becomes an answer row (24) only in this table.
                case 22:
                    itemType = 24;
                    break;
                case 25:
                    itemType = 19;
                    break;
                case 15:
                    if (TextUtils.isEmpty(msg.getContent())
                            || msg.getContent().contains(getResources().getString(R.string.str_revoke_chinese))) {
                        itemType = 20;
                    } else {
                        itemType = 16;
                    }
                    break;
                case 16:
                    itemType = 18;
                    break;
                case 17:
                    itemType = 19;
                    break;
                case 18:
                    itemType = 13;
                    break;
                default:
                    if (msg.getPostProc() == 1) {
                        itemType = 21;
                    } else {
                        itemType = 16;
                    }
            }
        }
        return itemType;
    }

    /**
     * 通过消息列表构造Item
     */
    private void loadMessages(List<IMRoomMessageV1> roomMessages, List<IMUserMessageV1> userMessages, List<IMServiceMessageV1> serviceMessages, boolean upDirection, boolean needReverse, boolean ischangeAccount) {
        // Replaces the whole list with one page. needReverse reverses the caller's list in place,
        // which turns a newest-first cache into top-to-bottom order. upDirection puts an unread
        // marker on top. A full page of 20 or more gets a load-more row on top, and also at the
        // bottom unless upDirection or ischangeAccount is set.
        List<BaseItem> list = new ArrayList<>();
        if (chatType == 1) {
            if (roomMessages != null) {
                // hasMore is taken from the raw page size before any message is skipped, so a page
                // of exactly 20 still counts as full.
                boolean hasMore = roomMessages.size() >= 20;
                if (needReverse) {
                    Collections.reverse(roomMessages);
                }
                for (int i = 0; i < roomMessages.size(); ++i) {
                    IMRoomMessageV1 msg = roomMessages.get(i);
                    if (msg != null) {
                        int itemType = getMsgItemType(msg);
                        if (itemType != -1) {
                            // A time tip goes right above the message that starts a new time
                            // section.
                            if (msg.getTimeStatus() == 1) {
                                list.add(new ImTimeTipItem(this, 9, msg.getCreateDate()));
                            }
                            ImMessageItem item = new ImMessageItem(itemType, msg);
                            list.add(item);
                        }
                    }
                }
                // Markers are inserted at index 0 in this order, so with both set the list reads
                // [load-more, unread marker, messages...].
                if (upDirection) {
                    list.add(0, new BaseItem(17));
                }
                if (hasMore) {
                    list.add(0, new BaseItem(8));
                    // The bottom load-more row lets onBTMore ask for newer messages. Callers that
                    // load the latest page pass ischangeAccount true to leave it out.
                    if (!upDirection && !ischangeAccount) {
                        list.add(new BaseItem(8));
                    }
                }
            }
        } else if (chatType == 0) {
            if (userMessages != null) {
                boolean hasMore = userMessages.size() >= 20;
                if (needReverse) {
                    Collections.reverse(userMessages);
                }
                for (int i = 0; i < userMessages.size(); ++i) {
                    IMUserMessageV1 msg = userMessages.get(i);
                    if (msg != null) {
                        int itemType = getMsgItemType(msg);
                        if (itemType != -1) {
                            if (msg.getTimeStatus() == 1) {
                                list.add(new ImTimeTipItem(this, 9, msg.getCreateDate()));
                            }
                            ImMessageItem item = new ImMessageItem(itemType, msg);
                            list.add(item);
                        }
                    }
                }
                if (upDirection) {
                    list.add(0, new BaseItem(17));
                }
                if (hasMore) {
                    list.add(0, new BaseItem(8));
                    if (!upDirection && !ischangeAccount) {
                        list.add(new BaseItem(8));
                    }
                }
            }
        } else if (chatType == 2) {
            if (serviceMessages != null) {
                boolean hasMore = serviceMessages.size() >= 20;
                if (needReverse) {
                    Collections.reverse(serviceMessages);
                }
                for (int i = 0; i < serviceMessages.size(); ++i) {
                    IMServiceMessageV1 msg = serviceMessages.get(i);
                    if (msg != null) {
                        int itemType = getMsgItemType(msg);
                        if (itemType != -1) {
                            if (msg.getTimeStatus() == 1) {
                                list.add(new ImTimeTipItem(this, 9, msg.getCreateDate()));
                            }
                            ImMessageItem item = new ImMessageItem(itemType, msg);
                            list.add(item);
                        }
                    }
                }
                if (upDirection) {
                    list.add(0, new BaseItem(17));
                }
                if (hasMore) {
                    list.add(0, new BaseItem(8));
                    if (!upDirection && !ischangeAccount) {
                        list.add(new BaseItem(8));
                    }
                }
            }
        }
        // The old list is dropped, including any local rows not yet in the cache.
        mItems = list;
        // Stops the file loading started by onResume, so thumbnails are requested again for the
        // new rows.
        stopFileLoad();
        if (adapter == null) {
            adapter = new ChatMessageAdapter(this);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // Upward loads keep the marker in view at the top, and all other loads show the newest
        // row.
        if (upDirection) {
            scrollToPosition(0, true);
        } else {
            scrollToBottom(false);
        }
        // Runs after the scroll above, so a requested target message wins. With no target it
        // returns at once.
        scrollToTarget();
    }
    /**
     * Selects the last adapter position without smooth scrolling when animate is false, and posts
     * the selection when it is true.
     */
    private void scrollToBottom(boolean animate) {
        if (adapter == null) {
            return;
        }
        scrollToPosition(adapter.getCount() - 1, animate);
    }
    /**
     * Hands a message to ImMgr 500 ms after its row was added, then schedules the chat check. Used
     * for share messages whose row the caller has already shown.
     */
    private void addLocalMessage(final IMBaseMsgV1 msg) {
        if (msg == null) {
            return;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BTEngine.singleton().getImMgr().addMsg(msg, usualContact);
                scheduleChatCheck();
            }
        }, 500);
    }
    /**
     * Item types that stand for messages: the text, image, voice, video, share, answer and
     * message-based tip rows. It excludes 8 (load more), 9 (time), 17 (unread marker), 19, 21 and
     * 23. Callers cast to ImMessageItem only after this check passes.
     */
    private boolean isMessageItem(BaseItem item) {
        return item.itemType == 1 ||
                item.itemType == 5 ||
                item.itemType == 0 ||
                item.itemType == 4 ||
                item.itemType == 2 ||
                item.itemType == 6 ||
                item.itemType == 3 ||
                item.itemType == 7 ||
                item.itemType == 10 ||
                item.itemType == 11 ||
                item.itemType == 16 ||
                item.itemType == 13 ||
                item.itemType == 12 ||
                item.itemType == 14 ||
                item.itemType == 15 ||
                item.itemType == 18 ||
                item.itemType == 20 ||
                item.itemType == 22 ||
                item.itemType == 24;
    }
    /**
     * Selects the row of targetMsgId after a full load. If no row matches, position stays 0 and
     * the list goes to its top.
     */
    private void scrollToTarget() {
        if (targetMsgId <= 0) {
            return;
        }
        if (mItems == null || mItems.isEmpty()) {
            return;
        }
        int position = 0;
        for (int i = 0; i < mItems.size(); ++i) {
            BaseItem item = mItems.get(i);
            if (item == null) {
                continue;
            }
            if (!isMessageItem(item)) {
                continue;
            }
            ImMessageItem messageItem = (ImMessageItem) item;
            if (messageItem.mid == targetMsgId) {
                position = i;
                break;
            }
        }

        if (position >= 0 && mListView != null) {
            mListView.setSelection(position);
        }
    }
    // Inserts older messages at the top of the list and keeps the view on the previous first message
    private void prependMessages(List<IMRoomMessageV1> roomMessages, List<IMUserMessageV1> userMessages, List<IMServiceMessageV1> serviceMessages) {
        // The count of messages received, not of rows added, is what the final setSelection uses.
        int msgCount = 0;
        if (mItems == null) {
            mItems = new ArrayList<BaseItem>();
        } else if (mItems.size() > 0) {
            // Only the first load-more row from the top is removed. A bottom one added by an
            // earlier load stays.
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 8) {
                    mItems.remove(i);
                    break;
                }
            }
        }
        boolean hasMore = false;
        if (chatType == 1) {
            if (roomMessages != null) {
                hasMore = roomMessages.size() >= 20;
                msgCount = roomMessages.size();
                for (int i = 0; i < roomMessages.size(); i++) {
                    IMRoomMessageV1 msg = roomMessages.get(i);
                    if (msg != null) {
                        int itemType = getMsgItemType(msg);
                        if (itemType != -1) {
                            ImMessageItem item = new ImMessageItem(itemType, msg);
                            // Each message is inserted at index 0, so a newest-first page ends up
                            // with its oldest message on top. Its time tip is inserted after it
                            // and so ends up above it.
                            mItems.add(0, item);
                            if (msg.getTimeStatus() == 1) {
                                ImTimeTipItem tipItem = new ImTimeTipItem(this, 9, msg.getCreateDate());
                                mItems.add(0, tipItem);
                            }
                        }
                    }
                }
                // A full page puts the load-more row back on top for the next older page.
                if (hasMore) {
                    mItems.add(0, new BaseItem(8));
                }
                // After a jump to the first unread, the first older page also adds one bottom
                // load-more row so newer messages can be fetched. The flag is cleared so this
                // happens only once.
                if (!hasLoadMoreItem() && isListLoaded) {
                    isListLoaded = false;
                    mItems.add(new BaseItem(8));
                }
            }
        } else if (chatType == 0) {
            if (userMessages != null) {
                hasMore = userMessages.size() >= 20;
                msgCount = userMessages.size();
                for (int i = 0; i < userMessages.size(); i++) {
                    IMUserMessageV1 msg = userMessages.get(i);
                    if (msg != null) {
                        int itemType = getMsgItemType(msg);
                        if (itemType != -1) {
                            ImMessageItem item = new ImMessageItem(itemType, msg);
                            mItems.add(0, item);
                            if (msg.getTimeStatus() == 1) {
                                ImTimeTipItem tipItem = new ImTimeTipItem(this, 9, msg.getCreateDate());
                                mItems.add(0, tipItem);
                            }
                        }
                    }
                }
                if (hasMore) {
                    mItems.add(0, new BaseItem(8));
                }
                if (!hasLoadMoreItem() && isListLoaded) {
                    isListLoaded = false;
                    mItems.add(new BaseItem(8));
                }
            }
        } else if (chatType == 2) {
            if (serviceMessages != null) {
                hasMore = serviceMessages.size() >= 20;
                msgCount = serviceMessages.size();
                for (int i = 0; i < serviceMessages.size(); i++) {
                    IMServiceMessageV1 msg = serviceMessages.get(i);
                    if (msg != null) {
                        int itemType = getMsgItemType(msg);
                        if (itemType != -1) {
                            ImMessageItem item = new ImMessageItem(itemType, msg);
                            mItems.add(0, item);
                            if (msg.getTimeStatus() == 1) {
                                ImTimeTipItem tipItem = new ImTimeTipItem(this, 9, msg.getCreateDate());
                                mItems.add(0, tipItem);
                            }
                        }
                    }
                }
                if (hasMore) {
                    mItems.add(0, new BaseItem(8));
                }
                if (!hasLoadMoreItem() && isListLoaded) {
                    isListLoaded = false;
                    mItems.add(new BaseItem(8));
                }
            }
        }

        stopFileLoad();
        if (adapter == null) {
            adapter = new ChatMessageAdapter(this);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        if (mListView != null) {
            // Selecting index msgCount, the number of messages received, keeps the rows that were
            // on top before in roughly the same place.
            mListView.setSelection(msgCount);
        }
    }

    /**
     * Appends a page of newer messages at the bottom for ascending replies to onBTMore. The last
     * load-more row is removed first, and a full page puts one back. No scrolling is done, so the
     * reader's position stays.
     */
    private void loadMessages(List<IMRoomMessageV1> roomMessages,
                              List<IMUserMessageV1> userMessages,
                              List<IMServiceMessageV1> serviceMessages) {

        if (mItems == null) {
            mItems = new ArrayList<BaseItem>();
        } else {
            if (mItems.size() > 0) {
                // The search runs from the end so the bottom load-more row is the one removed.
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
        // chatType picks which list is read: 1 for room, 0 for user and 2 for service messages.
        // The other two lists are ignored, and a null list for the chosen kind leaves the items as
        // they are, apart from the removed marker.
        if (chatType == 1) {
            if (roomMessages != null) {
                // countOffset is lowered by the number of messages in this page and held at zero, so
                // it never goes negative however many pages arrive.
                countOffset -= roomMessages.size();
                if (countOffset < 0) {
                    countOffset = 0;
                }
                // A short page means the newest messages are now shown. isAutoScroll is set again
                // so live arrivals and local sends appear at the bottom.
                hasMore = roomMessages.size() >= 20;
                for (int i = 0; i < roomMessages.size(); ++i) {
                    IMRoomMessageV1 imRoomMessage = roomMessages.get(i);
                    if (imRoomMessage != null) {
                        int itemType = getMsgItemType((IMBaseMsgV1) imRoomMessage);
                        if (itemType != -1) {
                            ImMessageItem item =
                                    new ImMessageItem(itemType, imRoomMessage);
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
        } else if (chatType == 0) {
            if (userMessages != null) {
                countOffset -= userMessages.size();
                if (countOffset < 0) {
                    countOffset = 0;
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
        } else if (chatType == 2) {
            if (serviceMessages != null) {
                countOffset -= serviceMessages.size();
                if (countOffset < 0) {
                    countOffset = 0;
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

        stopFileLoad();
        if (adapter == null) {
            adapter = new ChatMessageAdapter(this);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only the last row is checked. A load-more row anywhere else does not count.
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

    /**
     * Releases helpers, receivers and the recorder, clears the share statics, and records the last
     * message of this conversation as read.
     */
    @Override
    public void onDestroy() {
        if (photoHelper != null) {
            photoHelper.unInitHelper();
        }
        if (softKeyHelper != null) {
            softKeyHelper.detach();
            softKeyHelper = null;
        }
        hideKeyboard(inputEditText);
        stopAudio();
        // The receiver and the sensor listener are registered in onCreate and must be removed
        // here, or the platform keeps delivering to a destroyed activity.
        if (headsetPlugReceiver != null) {
            unregisterReceiver(headsetPlugReceiver);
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
        // The adapter is detached from the list so the list stops asking it for rows after
        // teardown.
        if (mListView != null) {
            mListView.setAdapter(null);
            adapter = null;
        }
        if (audioRecorder != null) {
            audioRecorder.release();
            audioRecorder = null;
        }
        isLoading = false;

        // The share data in ImMgr's static is cleared as well, so the next screen does not pick up
        // this chat's share.
        shareData = null;
        ImMgr.shareDataV1 = null;

        // The last message id of the open conversation is stored as read, keyed by the same kind
        // number as chatType.
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        long lastId;
        if (chatType == 1) {
            lastId = BTEngine.singleton().getImMgr()
                    .getLastMsgIdByRoomId(roomId);
            imMgr.setLastReadMsgId(1, roomId, lastId);
        } else if (chatType == 0) {
            // User chats are looked up by both user ids but stored under toUid alone.
            lastId = BTEngine.singleton().getImMgr()
                    .getLastMsgIdByToUid(userId, toUid);
            imMgr.setLastReadMsgId(0, toUid, lastId);
        } else if (chatType == 2) {
            lastId = BTEngine.singleton().getImMgr().getLastMsgIdByService();
            imMgr.setLastReadMsgId(2, -9999L, lastId);
        }
    }

    /**
     * Selects a row if the position is inside the adapter, and ignores it otherwise. With getFocus
     * the selection is posted so it runs after the pending layout pass, when the new rows are
     * measured.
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
     * Returns the index of the first message row with the given mid, or -1. Unlike findItemByMid
     * it checks the class rather than the item type.
     */
    private int indexOfMessage(long mid) {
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

    /**
     * Local ids come from ImMgr per conversion type, so ids of different kinds are allocated
     * separately.
     */
    private int newLocalId(int type) {
        return BTEngine.singleton().getImMgr()
                .generateLocalId(type);
    }

    /**
     * Builds an unsent local room message of the given type with the given content. msgId starts
     * equal to the local id and is replaced by the server id when im_message_status reports
     * success. Text messages carry the uids of the mention spans.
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
        // The conversion type is read after setType, since the local id allocator depends on it.
        imRoomMessage.setLocalId(newLocalId(imRoomMessage.getConvertType()));
        imRoomMessage.setMsgId(imRoomMessage.getLocalId());
        // Asks ImMgr whether this message starts a new time section. A status of 1 makes
        // addMessageItem add a time tip above it.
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
     * Builds a local, unsent message to toUid with the given text and type.
     */
    private IMUserMessageV1 createUserMessage(String text, int messageType) {
        // The time is read once so the create date and the time-section check use the same value.
        long currentTime = System.currentTimeMillis();

        ImMgr imMgr = BTEngine.singleton().getImMgr();

        IMUserMessageV1 im = new IMUserMessageV1();
        im.setContent(text);
        im.setLocal(1);
        im.setToUid(toUid);
        im.setCreateDate(currentTime);
        im.setSend(0);
        im.setFromUid(userId);
        im.setSendStatus(0);
        im.setType(messageType);
        im.setLocalId(newLocalId(im.getConvertType()));
        im.setMsgId(im.getLocalId());
        im.setTimeStatus(imMgr.getUserMsgTimeStatus(
                userId, toUid, currentTime));
        return im;
    }

    /**
     * Builds an unsent local service message. Direction 1 and a serviceType of 2 or 1, taken from
     * ImMgr.currentServiceType, select how the service side routes it.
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
        im.setLocalId(newLocalId(im.getConvertType()));
        im.setMsgId(im.getLocalId());
        im.setDirection(1);
        im.setServiceType(ImMgr.currentServiceType == 2 ? 2 : 1);
        im.setTimeStatus(imMgr.getServiceMsgTimeStatus(currentTime));
        return im;
    }

    /**
     * Builds a room message for a cloud photo id. FileDataUtils decides whether the id refers to a
     * video (type 6) or an image (type 2). An empty id gives null and the caller skips it.
     */
    private IMRoomMessageV1 buildRoomFileMessage(String filePath) {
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
        imRoomMessage.setType(fileData != null && fileData.getFileType() != null
                && FileDataUtils.isVideo(fileData.getFileType()) ? 6 : 2);
        imRoomMessage.setLocalId(newLocalId(imRoomMessage.getConvertType()));
        imRoomMessage.setMsgId(imRoomMessage.getLocalId());
        imRoomMessage.setTimeStatus(imMgr.getRoomMsgTimeStatus(roomId, currentTime));
        return imRoomMessage;
    }

    /**
     * The user-chat version of buildRoomFileMessage: same content and type choice, addressed to
     * toUid.
     */
    private IMUserMessageV1 buildUserFileMessage(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        long currentTime = System.currentTimeMillis();
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        IMUserMessageV1 im = new IMUserMessageV1();
        im.setContent(filePath);
        im.setLocal(1);
        im.setToUid(toUid);
        im.setCreateDate(currentTime);
        im.setSend(0);
        im.setFromUid(userId);
        im.setSendStatus(0);
        FileData fileData = FileDataUtils.createFileData(filePath);
        im.setType(fileData != null && fileData.getFileType() != null
                && FileDataUtils.isVideo(fileData.getFileType()) ? 6 : 2);
        im.setLocalId(newLocalId(im.getConvertType()));
        im.setMsgId(im.getLocalId());
        im.setTimeStatus(imMgr.getUserMsgTimeStatus(
                userId, toUid, currentTime));

        return im;
    }

    /**
     * The service-chat version of buildRoomFileMessage: it adds direction 1 and the service type,
     * with the same video or image choice.
     */
    private IMServiceMessageV1 needsShareImageDownload(String filePath) {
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
        im.setType(fileData != null && fileData.getFileType() != null
                && FileDataUtils.isVideo(fileData.getFileType()) ? 6 : 2);
        im.setLocalId(newLocalId(im.getConvertType()));
        im.setMsgId(im.getLocalId());
        im.setTimeStatus(imMgr.getServiceMsgTimeStatus(currentTime));
        return im;
    }

    /**
     * Builds a room media message whose content is the JSON of a LocalFileData. type 3 is video,
     * with the caller's size and videoMode 4; type 1 is image, with the size read from the file;
     * type 2 is voice, with the duration read from the current recording. Any other type leaves
     * the message type unset.
     */
    private IMRoomMessageV1 createRoomMediaMessage(String filePath, int type, int width, int height) {
        long currentTime = System.currentTimeMillis();
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        IMRoomMessageV1 im = new IMRoomMessageV1();
        Gson gson = GsonUtil.createGson();
        LocalFileData fileData = new LocalFileData();
        // The file type comes from the extension, and the upload copy gets a temp path under the
        // IM upload folder while the source path is kept for local playback.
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
            // getImageSize returns width at index 0 and height at index 1.
            int ret[] = BTBitmapUtils.getImageSize(filePath, true);
            fileData.setWidth(ret[0]);
            fileData.setHeight(ret[1]);
        } else if (type == 2) {
            // the duration is taken from the recorded audio file
            MediaPlayer mediaPlayer = MediaPlayer.create(this, Uri.parse(audioFilePath));
            // The duration stays 0 when MediaPlayer.create returns null, and the player is
            // released right after its duration is read.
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
        // Only these three media types get a message type, which must be set before the local id
        // is allocated from the conversion type.
        if (type == 3) {
            im.setType(Message.MessageType.MT_VIDEO.getNumber());
        } else if (type == 1) {
            im.setType(Message.MessageType.MT_IMAGE.getNumber());
        } else if (type == 2) {
            im.setType(Message.MessageType.MT_VOICE.getNumber());
        }
        im.setLocalId(newLocalId(im.getConvertType()));
        im.setMsgId(im.getLocalId());
        return im;
    }

    /**
     * Same steps as the room variant, addressed to toUid instead of a room.
     */
    private IMUserMessageV1 createUserMediaMessage(String filePath, int type, int width, int height) {
        // The user-chat copy of createRoomMediaMessage: the same fields and type rules, with the
        // time section looked up for this pair of users.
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
            int duration = 0;
            if (mediaPlayer != null) {
                duration = mediaPlayer.getDuration();
                mediaPlayer.release();
            }
            fileData.setDuration(duration);
        }
        im.setContent(gson.toJson(fileData));
        im.setLocal(1);
        im.setToUid(toUid);
        im.setCreateDate(currentTime);
        im.setSend(0);
        im.setFromUid(userId);
        im.setSendStatus(0);
        im.setTimeStatus(imMgr.getUserMsgTimeStatus(userId, toUid, currentTime));
        if (type == 3) {
            im.setType(Message.MessageType.MT_VIDEO.getNumber());
        } else if (type == 1) {
            im.setType(Message.MessageType.MT_IMAGE.getNumber());
        } else if (type == 2) {
            im.setType(Message.MessageType.MT_VOICE.getNumber());
        }
        im.setLocalId(newLocalId(im.getConvertType()));
        im.setMsgId(im.getLocalId());
        return im;
    }

    /**
     * The service-chat copy of createRoomMediaMessage, with direction 1 and the service type
     * added.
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
        im.setLocalId(newLocalId(im.getConvertType()));
        im.setMsgId(im.getLocalId());
        return im;
    }

    /**
     * Returns the mid of the last message row, or 0 when there is none. onBTMore uses it as the
     * anchor for newer messages.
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
     * Returns the mid of the first message row, or 0. onBTUpMore uses it as the anchor for older
     * messages, and openLargeView passes it along.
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
    private PauseRunnable pauseRunnable;

    /**
     * Appends a row for a message the user just sent and scrolls to it. The type argument is a
     * message type code, which is mapped to a view type. The message still goes to ImMgr even when
     * isAutoScroll is false and this method does nothing.
     */
    private void addMessageItem(IMBaseMsgV1 baseMsg, int type) {
        if (isAutoScroll) {
            if (mItems == null) {
                mItems = new ArrayList<>();
            }
            // Message type codes become own-side view types: 1 gives 0 (text), 2 gives 1 (image),
            // 3 gives 2 (voice), 6 gives 3 (video), 7 gives 10 (share). Any other code keeps 1.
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
            // The time tip goes before the message row, as in the other loaders.
            if (baseMsg.getTimeStatus() == 1) {
                BaseItem item = new ImTimeTipItem(this, 9, baseMsg.getCreateDate());
                mItems.add(item);
            }
            ImMessageItem item = null;
            // chatType picks the message class the cast expects: 1 room, 0 user, 2 service.
            // Passing a message of another class throws ClassCastException.
            if (chatType == 1) {
                item = new ImMessageItem(viewType, (IMRoomMessageV1) baseMsg);
            } else if (chatType == 0) {
                item = new ImMessageItem(viewType, (IMUserMessageV1) baseMsg);
            }else if(chatType == 2){
                item = new ImMessageItem(viewType, (IMServiceMessageV1) baseMsg);
            }
            mItems.add(item);
            refreshAdapter();
            selectLastRow(true);
        }
    }

    private void selectLastRow(boolean isForce){
        if(mListView != null && adapter != null) {
            if(isForce){
                // The forced call starts a smooth scroll, and setSelection then jumps to the last
                // row at once in either case.
                mListView.smoothScrollToPosition(adapter.getCount() - 1);
            }
            mListView.setSelection(adapter.getCount() - 1);
        }
    }

    @Override
    public void onSelectCloudPhotos(List<String> cloudIds, ArrayList<String> cloudIdStrings) {
        if(cloudIds == null || cloudIds.isEmpty())
            return;
        hideInputPanel();
        hideMorePanel();

        hideKeyboard(inputEditText);

        restoreListWeight();
        audioMode = 1;

        updateExpressionIcon();
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        // Empty ids and ids that give no message are skipped. A row is added only for image (2) or
        // video (6) results, but every built message is handed to ImMgr.
        for(String cloudId : cloudIds){
            if(TextUtils.isEmpty(cloudId))
                continue;
            if (chatType == 1) {
                IMRoomMessageV1 msg = buildRoomFileMessage(cloudId);
                if(msg == null)
                    continue;
                if (msg.getType() == 2) {
                    addMessageItem(msg, 2);
                } else if (msg.getType() == 6) {
                    addMessageItem(msg, 6);
                }
                imMgr.addMsg(msg, usualContact);
            } else if (chatType == 0) {
                IMUserMessageV1 msg = buildUserFileMessage(cloudId);
                if(msg == null)
                    continue;
                if (msg.getType() == 2) {
                    addMessageItem(msg, 2);
                } else if (msg.getType() == 6) {
                    addMessageItem(msg, 6);
                }
                imMgr.addMsg(msg, usualContact);
            }else if(chatType == 2){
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

        updateExpressionIcon();

        for (int i = 0; i < paths.size(); i++){
            String path = paths.get(i);
            if(TextUtils.isEmpty(path))
                continue;
            int width = 0;
            int height = 0;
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
     * After 500 ms posts im_check_chating_msg, whose receiver may reload the list. Nothing is
     * posted while the screen is paused. It also posts only when there is a target message or a
     * share opening.
     */
    private void scheduleChatCheck(){
        if (isAudioMode) {
            return;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Together with the check in loadHistoryMessages, a reload happens only for a
                // target without a share, or for a share without a target. Example: a share
                // opening with no target id reloads the latest page.
                if(targetMsgId != 0 || hasLoaded){
                    android.os.Message msg = android.os.Message.obtain();
                    BTEngine.singleton().getMessageLooper().sendMessage("im_check_chating_msg", msg);
                }
            }
        }, 500);
    }

    /**
     * Shows the latest cached page with a bottom load-more row (ischangeAccount false), or
     * requests it when the cache is empty.
     */
    private void loadHistoryMessages(){
        if(targetMsgId == 0 || !hasLoaded){
            ImMgr imMgr = BTEngine.singleton().getImMgr();
            if (chatType == 1) {
                List<IMRoomMessageV1> list = imMgr.getIMRoomMessageList(roomId, 0, 0);
                if(list != null && !list.isEmpty()){
                    loadMessages(list, null, null, false, true, false);
                }else {
                    imMgr.requestRoomMsgList(roomId, 0, false, 0);
                }
            } else if (chatType == 0) {
                List<IMUserMessageV1> list = imMgr.getIMUserMessageList(userId, toUid, 0, 0);
                if(list != null && !list.isEmpty()){
                    loadMessages(null, list, null, false, true, false);
                }else {
                    imMgr.requestUserMsgList(userId, toUid, 0, false, 0);
                }
            } else if(chatType == 2){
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
     * Updates the avatar of every row from this user, and refreshes once if any row changed. A
     * roomUserTime of 0 leaves the room user date alone.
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
        if (changed) {
            refreshAdapter();
        }
    }

    // 更新房间的时间盘
    private void updateRoomUserTime(long uid, Date timePan, Integer role) {
        // Updates the baby birth date and role shown on every row from this user. Nothing happens
        // unless both values are present.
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
     * For each uid, updates every message row from that user with the current room member data.
     * The receiver calling this does not switch threads, so the refresh is posted with
     * runOnUiThread.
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
                        ImMessageItem mItem = (ImMessageItem) item;
                        if (mItem.uid == uid) {
                            IMRoomUser roomUser = imMgr.getRoomUser(roomId, uid);
                            mItem.updateRoomUser(roomUser);
                            changed = true;
                        }
                    }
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

    /**
     * Looks up the room member once and applies it to every row from that user. A member not in
     * the cache leaves the rows unchanged.
     */
    private void refreshRoomUser(long uid) {
        if (mItems != null) {
            ImMgr imMgr = BTEngine.singleton().getImMgr();
            IMRoomUser roomUser = imMgr.getRoomUser(roomId, uid);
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

    @Override
    public void onRegisterMessageReceiver() {
        // Agent status changed: when a real agent (id above 0 and not 13000) has a tip for the
        // current mode, the tip is added as a service message and shown at the bottom.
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
        // The human session ended, so the service chat shows the human-service button again.
        registerMessageReceiver("human_service_end_session", new BTMessageLooper.OnMessageListener(){
            @Override
            public void onMessage(android.os.Message msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (chatType == 2){
                            BTViewUtils.setViewVisible(humanServiceIcon);
                        }
                    }
                });
            }
        });
        // A request for human service: arg1 is the mode passed to requestHumanService. The request
        // is skipped while paused, and the button is hidden in service chats either way.
        registerMessageReceiver("human_message_send_action", new BTMessageLooper.OnMessageListener(){
            @Override
            public void onMessage(android.os.Message msg) {
                if (!isAudioMode) {
                    // The value is sent as the mode argument of requestHumanService, where 2 picks
                    // the share check.
                    int otherView = msg.arg1;
                    requestHumanService(otherView);
                }
                if (chatType == 2){
                    BTViewUtils.setViewGone(humanServiceIcon);
                    scrollToBottom(false);
                }

            }
        });
        // A chosen AI answer is first shown as a local fake text of its question content, then
        // sent to the server on the executor thread.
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
        // Room info changed: the title is reloaded unless the screen came from a share or a
        // notification.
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
        // A member changed. Only updates for this room are applied, using the uid from the data
        // bundle.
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
        // A list of member uids for a room. Rows are refreshed only for this room and only for a
        // non-empty list.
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
        // A user profile changed. obj carries the uid, and the bundle carries the avatar, the
        // title and the baby birth time. The title applies only in user chats, through
        // refreshPrivateTitle.
        registerMessageReceiver("im_update_user_msg", new BTMessageLooper.OnMessageListener(){
            @Override
            public void onMessage(android.os.Message msg) {
                 if(msg.obj != null) {
                    final long userId = (long) msg.obj;
                    final String avatarUrl = msg.getData().getString("im_user_avatar", null);
                    final String title =  msg.getData().getString("im_chat_title", null);
                    // The birth time is passed to updateUserAvatar as its roomUserTime, so 0
                    // leaves the room user date unchanged.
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
        // Posted by scheduleChatCheck. The reload is skipped while the screen is paused.
        registerMessageReceiver("im_check_chating_msg", new BTMessageLooper.OnMessageListener(){
            @Override
            public void onMessage(android.os.Message msg) {
                if (!isAudioMode) {
                    loadHistoryMessages();

                }
            }
        });

        // A batch of messages arrived while unread. arg1 gives the kind. Only messages of this
        // conversation are used: rows already shown get their type and content refreshed, and new
        // ones are appended.
        registerMessageReceiver("im_unread_msg_list_arrived", new BTMessageLooper.OnMessageListener(){
            @Override
            public void onMessage(android.os.Message msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (msg.arg1 == 1) {
                            List<IMRoomMessageV1> list = (List<IMRoomMessageV1>) msg.obj;
                            if (list != null && !list.isEmpty() && chatType == 1) {
                                // The bottom check runs before anything is added, so the list
                                // follows new rows only if the reader was already near the end.
                                boolean bottom = isNearBottom();
                                for(IMRoomMessageV1 message : list) {
                                    if (message == null) {
                                        continue;
                                    }
                                    // Messages from other rooms are skipped.
                                    if (message.getRoomId() != roomId) {
                                        continue;
                                    }
                                    ImMessageItem item = findItemByMid(message.getMsgId());
                                    if (item == null) {
                                        addRoomMessage(message);
                                    } else {
                                        // An existing row can change kind, for example when a
                                        // message in the batch is now a revoke tip, so its item
                                        // type is recomputed from the new data.
                                        item.itemType = getMsgItemType(message);
                                        item.content = message.getContent();
                                    }
                                }
                                refreshAdapter();
                                if (bottom) {
                                    selectLastRow(false);
                                }
                            }
                        } else if (msg.arg1 == 0) {
                            List<IMUserMessageV1> list = (List<IMUserMessageV1>) msg.obj;
                            if (list != null && !list.isEmpty() && chatType == 0) {
                                boolean bottom = isNearBottom();
                                for(IMUserMessageV1 message : list) {
                                    if (message == null) {
                                        continue;
                                    }
                                    // In user chats only messages sent by the partner are kept.
                                    // The user's own messages are already shown from local sends.
                                    if (message.getFromUid() != toUid) {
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
                                    selectLastRow(false);
                                }
                            }
                        } else if (msg.arg1 == 2) {
                            List<IMServiceMessageV1> list = (List<IMServiceMessageV1>) msg.obj;
                            if (list != null && !list.isEmpty() && chatType == 2) {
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
                                    selectLastRow(false);
                                }
                            }
                        }
                    }
                });
            }
        });

        // A single message arrived. The first phase runs on the calling thread and resets the
        // unread and read state for this conversation unless paused. The second phase, on the UI
        // thread, appends the row, then updates the count label for other conversations and the
        // title for room tips.
        registerMessageReceiver("im_message_arrived", new BTMessageLooper.OnMessageListener(){
            @Override
            public void onMessage(android.os.Message msg) {
                // updateCount stays true for messages of other conversations, whose unread badges
                // the back label counts.
                boolean updateCount = true;
                boolean updateTitle = false;
                if (msg.arg1 == 1) {
                    IMRoomMessageV1 message = (IMRoomMessageV1) msg.obj;
                    if (message == null || message.getRoomId() != roomId) {
                        updateCount = true;
                        updateTitle = false;
                    } else {
                        // Room tip messages, as judged by BaseMsgRunnable.isTips, can change the
                        // room, so they reload the title.
                        boolean showTip = BaseMsgRunnable.isTips(message.getType());
                        // The read state is not reset while paused, so messages that arrive in the
                        // background still count as unread.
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
                    if (message == null || message.getFromUid() != toUid) {
                        updateCount = true;
                        updateTitle = false;
                    } else {
                        if (!isAudioMode) {
                            BTEngine.singleton().getImMgr().setIMUnReadCount(0, toUid, 0);
                            BTEngine.singleton().getImMgr().setLastReadMsgId(0, toUid, message.getMsgId());
                        }
                        updateCount = false;
                        updateTitle = false;
                    }
                } else if (msg.arg1 == 2) {
                    IMServiceMessageV1 message = (IMServiceMessageV1) msg.obj;
                    if (message == null || chatType != 2) {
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
                // With live appends off, the read state above is still updated, but no row is
                // added and no label changes.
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
                                    selectLastRow(false);
                                }
                                // A room message can come with a change in membership, so the more
                                // button is re-evaluated.
                                updateMoreButton();
                            }
                        } else if (msg.arg1 == 0) {
                            IMUserMessageV1 message = (IMUserMessageV1) msg.obj;
                            if (message != null && message.getFromUid() == toUid) {
                                boolean bottom = isNearBottom();
                                addUserMessage(message);
                                refreshAdapter();
                                if (bottom) {
                                    selectLastRow(false);
                                }
                            }
                        } else if (msg.arg1 == 2) {
                            IMServiceMessageV1 message = (IMServiceMessageV1) msg.obj;
                            if (message != null && chatType == 2) {
                                boolean bottom = isNearBottom();
                                addServiceMessage(message);
                                refreshAdapter();
                                if (bottom) {
                                    selectLastRow(false);
                                }
                            }
                        }


                        // Share and notification openings keep their label and title as they are.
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

        // A message was revoked. The first phase resets the unread counters for this conversation.
        // The UI phase turns the row into a revoke tip, and messages of other conversations update
        // the count label instead.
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
                    if (message == null || message.getFromUid() != toUid) {
                        refresh = true;
                    } else {
                        // Update count
                        if (!isAudioMode) {
                            BTEngine.singleton().getImMgr().setIMUnReadCount(0, toUid, 0);
                        }
                        refresh = false;
                    }
                } else if (msg.arg1 == 2) {
                    IMServiceMessageV1 message = (IMServiceMessageV1) msg.obj;
                    if (message == null || chatType != 2) {
                        refresh = true;
                    } else {
                        // Update count
                        if (!isAudioMode) {
                            BTEngine.singleton().getImMgr().setIMUnReadCount(2, -9999L, 0);
                        }
                        refresh = false;
                    }
                }
                // refresh is true only for messages outside this conversation.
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
                            if (message != null && chatType == 2) {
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

        // Another screen cleared a conversation's badge. The counters are zeroed here only when it
        // is this conversation, but the label is recounted in every case unless the screen came
        // from a share or a notification.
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
                    if (toUid == id) {
                        BTEngine.singleton().getImMgr().setIMUnReadCount(0, toUid, 0);
                    }
                } else if (msg.arg1 == 2) {
                    if (chatType == 2) {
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

        // Upload progress for the message in "id", applied to its row by updateProgress.
        registerMessageReceiver("IM.MSG.UPLOAD.PROGRESS", new BTMessageLooper.OnMessageListener(){
            @Override
            public void onMessage(android.os.Message msg) {

                Bundle data = msg.getData();
                final int progress = data.getInt("upload_progress", 0);
                final long id = data.getLong("id", 0);
                updateProgress(id, progress);
            }
        });
        // Upload status change. Only status 0 and 3 are applied here. Successful sends are
        // reported through im_message_status.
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
        // The partner is not a contact. The row found by its remote id gets the reported status,
        // and the local id becomes its mid again, so a later resend finds it through
        // findItemByLocalId.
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
                            // The row's mid changes to the local id, so later lookups by the
                            // remote id no longer find it.
                            item.mid = localId;
                            item.localId = localId;
                            item.isInFailedList = false;
                            refreshAdapter();
                        }
                    }
                });
            }
        });
        // A send finished. The row is found by remote or local id. Success (status 2), or the
        // show-failed-icon flag, adopts the remote id and leaves the failed list. Any other status
        // marks the row as failed.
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
                        // Lookups by local id skip rows already at status 2, so a reused local id
                        // cannot match a confirmed message.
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
        // Reply to the favorite request. The waiting dialog is hidden in every case, and the tip
        // or error is shown only while the screen is in the foreground.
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
        // Reply to a room page request. Replies meant for the large view are ignored. A reply to
        // the last paging request is prepended as older history, and any other reply replaces the
        // whole list.
        registerMessageReceiver("im_room_msg_get", new BTMessageLooper.OnMessageListener(){
            @Override
            public void onMessage(android.os.Message msg) {
                // Clears the loading state of the load-more row before the reply is handled.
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
                    // On failure an empty list shows the empty view. A failed paging reply calls
                    // prependMessages with no messages, which removes the top load-more row.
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
        // Reply to an ascending room request. A paging reply is appended at the bottom by the
        // three-argument loadMessages. Any other reply replaces the list without reversing, since
        // ascending lists are already oldest first.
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
                            loadMessages(roomMsgList, null, null);
                        } else {
                            loadMessages(roomMsgList, null, null, false, false, false);
                        }
                    }
                } else {
                    if (mItems == null || mItems.isEmpty()) {
                        setEmptyVisible(false, false, null);
                    } else {
                        if (loadHistory) {
                            loadMessages(null, null, null);
                        }
                    }
                }
            }
        });

        // The user-chat counterpart of im_room_msg_get, with the same rules for paging, full loads
        // and failures.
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
        // The user-chat counterpart of im_room_msg_get_asc. A failed paging reply removes the
        // bottom load-more row.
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
                            loadMessages(null, userMsgList, null);
                        } else {
                            loadMessages(null, userMsgList, null, false, false, false);
                        }
                    }
                } else {
                    if (mItems == null || mItems.isEmpty()) {
                        setEmptyVisible(false, false, null);
                    } else {
                        if (loadHistory) {
                            loadMessages(null, null, null);
                        }
                    }
                }
            }
        });
        // The service counterpart of im_room_msg_get.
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
        // The service counterpart of im_room_msg_get_asc.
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
                            loadMessages(null, null, serviceMsgList);
                        } else {
                            loadMessages(null, null, serviceMsgList, false, false, false);
                        }
                    }
                } else {
                    if (mItems == null || mItems.isEmpty()) {
                        setEmptyVisible(false, false, null);
                    } else {
                        if (loadHistory) {
                            loadMessages(null, null, null);
                        }
                    }
                }
            }
        });

        // The conversation was cleared. Loading with every list null leaves mItems as a new empty
        // list.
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

        // A member's nickname changed. The room user from the reply is applied to that member's
        // rows.
        registerMessageReceiver("/im/room/user/nickname/update", new BTMessageLooper.OnMessageListener(){
            @Override
            public void onMessage(android.os.Message msg) {
                if (isMessageOK(msg)) {
                    IMRoomUserRes roomUserRes = (IMRoomUserRes) msg.obj;
                    if (roomUserRes != null) {
                        refreshRoomUser(roomUserRes.getRoomUser());
                    }
                }
            }
        });

        // Room details arrived: the title is reloaded and the more button re-checked, since room
        // membership may have changed.
        registerMessageReceiver("/im/room/get/by/id", new BTMessageLooper.OnMessageListener(){
            @Override
            public void onMessage(android.os.Message msg) {
                if (isMessageOK(msg)) {
                    loadTitle(1, roomId);
                    updateMoreButton();
                }
            }
        });

        // User details arrived. The room type is refreshed from the cache, the partner title is
        // reloaded, and the baby birth date and type are applied to that user's rows when the
        // reply carries a uid.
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
                    loadTitle(0, toUid);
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

        // The member list arrived: the more button is re-checked and every row takes its member
        // data from the cache.
        registerMessageReceiver("/im/room/user/get", new BTMessageLooper.OnMessageListener(){
            @Override
            public void onMessage(android.os.Message msg) {
                if (isMessageOK(msg)) {
                    updateMoreButton();
                    refreshRoomUsers();
                }
            }
        });
        // Partner profile arrived. A non-empty screen name becomes the title and fills a pending
        // contact nickname.
        registerMessageReceiver("/im/user/get/by/id", new BTMessageLooper.OnMessageListener(){
            @Override
            public void onMessage(android.os.Message msg) {
                if (isMessageOK(msg)) {
                    IMUser imUser = BTEngine.singleton().getImMgr().getIMUserById(toUid);
                    if (imUser != null && !TextUtils.isEmpty(imUser.getScreenName())) {
                        refreshPrivateTitle(imUser.getScreenName());
                        saveNicknameFromUser(imUser);
                    }
                }
            }
        });

        // Revoke reply. The waiting dialog always closes, and a failure shows a one-button dialog.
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
    /**
     * Request code of the room info screen, handled as case 153 in onActivityResult.
     */
    private static final int REQUEST_CODE_ROOM_INFO = 153;

    /**
     * Request code of the user detail screen. onActivityResult has no case for it.
     */
    private static final int REQUEST_CODE_USER_DETAIL = 154;

    private static final int RECORD_IDLE_STATE = 0;

    private static final int AUDIO_MODE = 1;
    private TextView tipView;

    private boolean showIm;
    /**
     * When true, playback continues with the next voice row still marked unplayed after the
     * current clip ends. playAudioItem sets it from the item's audioPlayState.
     */
    private boolean autoPlay = false;

    /**
     * Runs on the executor thread. It does nothing while a real agent is assigned (id above 0 and
     * not 13000). Otherwise it resets the agent id and sends the human-service message, but only
     * when the share check (type 2) or the order check (other types) returns false.
     */
    private void requestHumanService(final int type){
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                final ImMgr mgr = BTEngine.singleton().getImMgr();
                if(mgr.getAgentId() <= 0 || mgr.getAgentId() == 13000L) {
                    mgr.updateAgentId(0);
                    // type 2 checks the YouPin message, every other type checks the order
                    if(type == 2 ? !mgr.checkIfNeedSendYouPinMsg(newLocalId(2)) : !mgr.checkIfNeedSendOrder()) {
                        mgr.sendQAHumanServiceMessage(type);
                    }
                }
            }
        });
    }

    /**
     * Applies updated member data to every row from that member. A member with no user id matches
     * rows with uid 0.
     */
    private void refreshRoomUser(IMRoomUser roomUser) {
        if (roomUser == null || mItems == null) {
            return;
        }
        // Room-user data is not applied when chatType is 0. That is the same case openUserDetail
        // marks as im_from_p2p.
        if (chatType == 0) {
            return;
        }
        long uid = 0;
        if (roomUser.getUserId() != null) {
            uid = roomUser.getUserId();
        }
        boolean update = false;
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

    /**
     * Finds an unconfirmed row by its local id. Rows at status 2 are skipped because their mid has
     * already been replaced by the server id.
     */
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
            if (item.status == 2) {
                continue;
            }
            if (item.localId == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the first message row whose mid matches. Rows of non-message types are never
     * returned.
     */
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

    /**
     * Sets the upload progress on the first row with this mid. Only own-side text, image, voice,
     * video and share rows (0, 1, 2, 3, 10) are searched, since only those come from local sends.
     */
    private void updateProgress(long msgId, int prg) {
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
                msgItem.progress = prg;
                update = true;
                break;
            }
        }
        if (update) {
            refreshAdapter();
        }
    }

    /**
     * Reloads the row from ImMgr before setting its status, so the content written during the
     * upload, such as a remote file, replaces the local one. convertType 1 reads a room message, 0
     * a user message, 2 a service message.
     */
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
                if (msgItem.convertType == 1) {
                    msgItem.update(BTEngine.singleton().getImMgr().getRoomMsgById(msgId));
                }
                else if (msgItem.convertType == 0) {
                    msgItem.update(BTEngine.singleton().getImMgr().getUserMsgById(msgId));
                }
                else if (msgItem.convertType == 2) {
                    msgItem.update(BTEngine.singleton().getImMgr().getServiceMsgById(msgId));
                }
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
     * Leaves the chat. The keyboard is hidden first, then the draft and mention spans are saved
     * before finish, so the conversation list can show the draft.
     */
    private void saveAndFinish() {
        hideKeyboard(inputEditText);
        saveDraft();
        saveAtSpans();
        // An opening from the contact list goes back to the main tab instead of returning a
        // result. Otherwise RESULT_OK tells the caller that something it shows changed.
        if (fromRecordList) {
            openMainTab();
        } else if (draftChanged) {
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * At spans are stored only when chatType is 1. An empty array is stored as null, which clears
     * earlier spans.
     */
    private void saveAtSpans() {
        if (chatType != 1) {
            return;
        }
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        if (atSpans != null && atSpans.length > 0) {
            imMgr.setAtSpans(chatType, roomId, atSpans);
        } else {
            imMgr.setAtSpans(chatType, roomId, null);
        }
    }

    /**
     * The draft is keyed by chatType plus an id: roomId for 1, toUid for 0, and the fixed
     * -9999L for 2. A draft is written only when it differs from the stored one. The record is
     * fetched or generated only when the new draft is non-empty, so clearing a draft never touches
     * the record.
     */
    private void saveDraft() {
        // A missing field or missing text keeps the stored draft as it is.
        if (inputEditText == null || inputEditText.getText() == null) {
            return;
        }
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        String draft = inputEditText.getText().toString();
        // Text made only of whitespace is stored as an empty draft.
        if (TextUtils.isEmpty(draft) || TextUtils.isEmpty(draft.trim())) {
            draft = "";
        }
        IMRecordV1 record = null;
        if (chatType == 1) {
            String oldDraft = imMgr.getDraftContent(chatType, roomId);
            if (TextUtils.isEmpty(oldDraft)) {
                if (!TextUtils.isEmpty(draft)) {
                    imMgr.setDraft(chatType, roomId, draft);
                    draftChanged = true;
                    record = imMgr.getRecordByRoomId(roomId);
                    if (record == null) {
                        record = RoomMsgRunnable.generateIMRecord(this, imMgr.getIMRoom(roomId));
                    }
                }
            } else {
                if (!oldDraft.equals(draft)) {
                    imMgr.setDraft(chatType, roomId, draft);
                    draftChanged = true;
                    if (!TextUtils.isEmpty(draft)) {
                        record = imMgr.getRecordByRoomId(roomId);
                        if (record == null) {
                            record = RoomMsgRunnable.generateIMRecord(this, imMgr.getIMRoom(roomId));
                        }
                    }
                }
            }
        } else if (chatType == 0) {
            String oldDraft = imMgr.getDraftContent(chatType, toUid);
            if (TextUtils.isEmpty(oldDraft)) {
                if (!TextUtils.isEmpty(draft)) {
                    imMgr.setDraft(chatType, toUid, draft);
                    draftChanged = true;
                    record = imMgr.getRecordByUid(toUid);
                    if (record == null) {
                        record = UserMsgRunnable.generateIMRecord(this, imMgr.getIMUserById(toUid));
                    }
                }
            } else {
                if (!oldDraft.equals(draft)) {
                    imMgr.setDraft(chatType, toUid, draft);
                    draftChanged = true;
                    if (!TextUtils.isEmpty(draft)) {
                        record = imMgr.getRecordByUid(toUid);
                        if (record == null) {
                            record = UserMsgRunnable.generateIMRecord(this, imMgr.getIMUserById(toUid));
                        }
                    }
                }
            }
        } else if (chatType == 2) {
            String oldDraft = imMgr.getDraftContent(chatType, -9999L);
            if (TextUtils.isEmpty(oldDraft)) {
                if (!TextUtils.isEmpty(draft)) {
                    imMgr.setDraft(chatType, -9999L, draft);
                    draftChanged = true;
                    record = imMgr.getServiceRecord();
                    if (record == null) {
                        record = ServiceMsgRunnable.generateIMRecord(this);
                    }
                }
            } else {
                if (!oldDraft.equals(draft)) {
                    imMgr.setDraft(chatType, -9999L, draft);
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
        // The record gets a fresh time so the conversation moves up in the list. An update that
        // touches no row falls back to an insert, and the cache is updated or, failing that,
        // extended.
        if (record != null) {
            record.updateTime = System.currentTimeMillis();
            if (IMRecordV1Dao.Instance().update(record) <= 0) {
                IMRecordV1Dao.Instance().insert(record);
            }
            boolean succ = imMgr.updateRecordCache(record);
            if (!succ) {
                imMgr.addRecord2Cache(record);
            }
            // A screen opened from the contact list tells the record list to redraw, since no
            // activity result will reach it.
            if (fromRecordList) {
                imMgr.postRecordStatusNotification(false);
            }
        }
    }

    /**
     * Opens room info under request code 153. The result can report that the user left the room, a
     * new title, or a changed setting for showing baby birth.
     */
    private void openRoomInfo() {
        Intent intent = new Intent(this, RoomInfoActivity.class);
        intent.putExtra("room_id", roomId);
        startActivityForResult(intent, REQUEST_CODE_ROOM_INFO);
    }

    private void openUserDetail(long userId) {
        Intent intent = new Intent(this, UserDetailActivity.class);
        intent.putExtra("uid", userId);
        intent.putExtra("room_id", roomId);
        // im_from_p2p is true only for chatType 0.
        if (chatType == 0)
            intent.putExtra("im_from_p2p", true);
        else
            intent.putExtra("im_from_p2p", false);
        startActivityForResult(intent, REQUEST_CODE_USER_DETAIL);
    }

    /**
     * Toggles only between VISIBLE and GONE, and skips the call when the view is already in that
     * state.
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

    /**
     * Hides the expression panel if it is showing. A panel that was never laid out is left alone.
     */
    private void hideInputPanel() {
        if (inputPanel == null) {
            return;
        }
        if (inputPanel.isShown()) {
            inputPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Uses a fresh measurement when the keyboard is up, and otherwise the last height stored in
     * ImMgr. It counts as shown only when that height is larger than the default keyboard
     * dimension.
     */
    private boolean isSoftInputShown() {
        int height = measureSoftInputHeight();
        if (height <= 0) {
            height = BTEngine.singleton().getImMgr().getSoftInputHeight(this);
        }

        return height > getResources().getDimensionPixelSize(R.dimen.im_default_soft_key_board_height);
    }

    /**
     * Opens the expression panel at the keyboard height, so switching from the keyboard does not
     * move the list. The height is measured now or taken from storage, and the keyboard is hidden
     * before the panel appears.
     */
    private void showInputPanel() {
        if (inputPanel == null) {
            return;
        }
        int height = measureSoftInputHeight();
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
        // A panel at least as tall as the default keyboard gets top padding, and a shorter one
        // gets none.
        if (height >= getResources().getDimensionPixelSize(R.dimen.im_default_soft_key_board_height)) {
            int padding = getResources().getDimensionPixelSize(R.dimen.im_soft_input_padding);
            inputPanel.setPadding(0, padding, 0, 0);
        } else {
            inputPanel.setPadding(0, 0, 0, 0);
        }
        inputPanel.setLayoutParams(params);
        inputPanel.setVisibility(View.VISIBLE);
    }

    /**
     * True while the add panel (sendBarView) is on screen.
     */
    private boolean isMorePanelShown() {
        if (sendBarView != null && sendBarView.isShown()) {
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
        if (sendBarView == null) {
            return;
        }
        if (sendBarView.isShown()) {
            sendBarView.setVisibility(View.GONE);
        }
    }

    /**
     * Same sizing and padding rules as showInputPanel, applied to the add panel (sendBarView).
     */
    private void showMorePanel() {
        if (sendBarView == null) {
            return;
        }
        int height = measureSoftInputHeight();
        if (height <= 0) {
            height = BTEngine.singleton().getImMgr().getSoftInputHeight(this);
        }
        hideKeyboard(inputEditText);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) sendBarView.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        if (height >= getResources().getDimensionPixelSize(R.dimen.im_default_soft_key_board_height)) {
            int padding = getResources().getDimensionPixelSize(R.dimen.im_soft_input_padding);
            sendBarView.setPadding(0, padding, 0, 0);
        } else {
            sendBarView.setPadding(0, 0, 0, 0);
        }
        sendBarView.setLayoutParams(params);
        sendBarView.setVisibility(View.VISIBLE);
    }
    private String draftExtra;
    private boolean isGridReady;
    private View sendBarView;
    private int extraState;

    /**
     * Finds and wires the bottom bar: expression toggle, send, voice toggle, add toggle, text
     * watcher, delete key handling, touch on the text field, and the press-to-record button.
     */
    private void initBottomBar() {
        bottomLayout = findViewById(R.id.bottom_bar);
        expressionIcon = (ImageView) bottomLayout.findViewById(R.id.expression_iv);
        // Toggles between the expression panel (audioMode 3) and the keyboard (1). The list height
        // is pinned around the swap so the list does not jump. Taps are dropped while a toggle
        // runs or a recording is active.
        expressionIcon.setOnClickListener(BTViewUtils.createInternalClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isLoading || recordState != 0) {
                            return;
                        }
                        isLoading = true;
                        if (audioMode != 3) {
                            inputEditText.requestFocus();
                            // The list is pinned only when something of keyboard height is
                            // showing, since otherwise there is no height to keep.
                            if (isMorePanelShown() || isMeasuredSoftInputShown()) {
                                fixListHeight();
                                hideMorePanel();
                            }
                            showInputPanel();
                            restoreListWeight();
                            audioMode = 3;
                        } else {
                            // Going back to the keyboard pins the list only when a measured
                            // keyboard height differs from the default, since the panel was sized
                            // to that height.
                            if (isSoftInputHeightChanged()) {
                                fixListHeight();
                            }
                            hideInputPanel();
                            hideMorePanel();
                            showKeyboard(inputEditText);
                            restoreListWeight();
                            audioMode = 1;
                        }
                        // After the switch, send or add is shown depending on whether the text has
                        // content.
                        refreshSendState(false);
                        updateExpressionIcon();
                        isLoading = false;
                    }
                }, 400));

        // This view is the send button. Blank text is not sent. After sending, the field is
        // cleared, which makes the watcher show the add button again.
        hintView = (TextView) bottomLayout.findViewById(R.id.send);
        hintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = inputEditText.getText().toString();
                if (TextUtils.isEmpty(content.trim())) {
                    return;
                }
                // Sends the typed text as a text message of the current kind and adds its row.
                buildShareImagePath(content);
                scheduleChatCheck();
                if (inputEditText != null) {
                    inputEditText.setText("");
                }
            }
        });

        // Switches between voice and keyboard input, and stores the result so the next chat opens
        // in the same mode. Ignored while recording.
        audioIconView = (ImageView) bottomLayout.findViewById(R.id.iv_voice);
        audioIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recordState != 0) {
                    return;
                }
                toggleVoiceMode();
                BTEngine.singleton().getImMgr().setIMAudioState(audioMode == 0);
                updateVoiceIcon();
            }
        });

        addIcon = (ImageView) bottomLayout.findViewById(R.id.add_iv);

        // Toggles the add panel (audioMode 2) against the keyboard. Either way the text field and
        // the expression button come back and the record button goes away.
        addIcon.setOnClickListener(BTViewUtils.createInternalClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isLoading || recordState != 0) {
                            return;
                        }
                        isLoading = true;

                        setViewVisible(expressionIcon, true);
                        setViewVisible(inputEditText, true);
                        setViewVisible(sendButton, false);

                        // Opening the add panel pins the list while the keyboard or the expression
                        // panel is showing, then swaps them.
                        if (audioMode != 2) {
                            if (isInputPanelShown() || isMeasuredSoftInputShown()) {
                                fixListHeight();
                            }
                            hideInputPanel();
                            showMorePanel();
                            restoreListWeight();
                            audioMode = 2;
                        } else {
                            // Closing it pins the list only when a panel is showing and the stored
                            // keyboard height differs from the default.
                            if ((isMorePanelShown() || isInputPanelShown()) && isSoftInputHeightChanged()) {
                                fixListHeight();
                            }
                            refreshSendState(false);
                            hideMorePanel();
                            hideInputPanel();
                            showKeyboard(inputEditText);
                            restoreListWeight();
                            audioMode = 1;
                        }
                        updateExpressionIcon();
                        updateVoiceIcon();
                        isLoading = false;
                    }
                }, 400));
        inputEditText = (MonitorEditText) bottomLayout.findViewById(R.id.content_et);
        // Second reference to the same field, used by restoreDraft and the input-closing helpers.
        inputEt = inputEditText;
        inputEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // An edit that starts strictly inside a mention span removes that span, so a
                // changed name no longer counts as a mention. Example: a span over 3..8 is removed
                // by an edit at 5 and kept by an edit at 3 or 8. At most one span is removed per
                // edit.
                if (atSpans != null && atSpans.length > 0) {
                    for (final IMAtStyleSpan span : atSpans) {
                        Editable editable = inputEditText.getEditableText();
                        if (editable != null && span != null) {
                            int spanStart = editable.getSpanStart(span);
                            int spanEnd = editable.getSpanEnd(span);
                            if (start > spanStart && start < spanEnd &&
                                    inputEditText.getText() != null) {
                                inputEditText.getText().removeSpan(span);
                                return;
                            }
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty or blank text shows the add button and drops all mention spans.
                if (s == null || s.length() == 0
                        || TextUtils.isEmpty(s.toString().trim())) {
                    setSendVisible(false);
                    setAddVisible(true);
                    if (atSpans != null) {
                        atSpans = null;
                    }
                } else {
                    // The send button replaces the add button only in keyboard or expression mode.
                    // With the add panel open the bar is left as it is.
                    if (audioMode == 1 || audioMode == 3) {
                        setAddVisible(false);
                        setSendVisible(true);
                    }
                    // Text over 2000 characters is cut by Utils.afterBeyondMaxText around the
                    // cursor, written back, and a limit tip is shown.
                    if (s.length() > pageSize) {
                        int cursorPos = inputEditText.getSelectionStart();
                        String showText = Utils.afterBeyondMaxText(cursorPos, pageSize, s.toString());
                        inputEditText.setBTText(showText);
                        inputEditText.setSelection(showText.length());
                        CommonUI.showTipInfo(ChatActivity.this, R.string.str_comment_text_count_limit);
                    }
                    // Mention spans and the member picker are handled only when chatType is 1.
                    if (chatType != 1) {
                        return;
                    }
                    // The spans are collected again after every edit, so atSpans always matches
                    // what is in the field.
                    if (inputEditText.getText() != null) {
                        try {
                            atSpans = inputEditText.getText().getSpans(0, inputEditText.length(), IMAtStyleSpan.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    String text = s.toString();
                    if (TextUtils.isEmpty(text)) {
                        return;
                    }
                    // open the member picker when "@" is typed and not right after a letter or digit
                    boolean shouldToAtActivity = false;
                    // The picker is skipped right after a delete key press, so deleting text back
                    // to an earlier "@" does not reopen it.
                    if (!isAtMode) {
                        // Only text before the cursor is checked, so the "@" must be the character
                        // just typed.
                        String temp = text.substring(0, inputEditText.getSelectionStart());
                        if (!TextUtils.isEmpty(temp) && temp.endsWith("@")) {
                            shouldToAtActivity = true;
                            // The "@" is looked up with lastIndexOf over the whole text. A letter
                            // or digit before it, as in "name@", means it is part of a word, and
                            // the picker stays closed.
                            if (!text.equals("@")) {
                                int index = text.lastIndexOf("@");
                                int frontIndex = index - 1;
                                if (frontIndex >= 0) {
                                    String frontStr = text.substring(frontIndex, index);
                                    if (!TextUtils.isEmpty(frontStr)
                                            && RegexUtils.LETTER_NUMBER.matcher(frontStr).matches()) {
                                        shouldToAtActivity = false;
                                    }
                                }
                            }
                            // The picker returns under request code 167, and insertAtMention then
                            // replaces the typed "@" with the chosen name.
                            if (shouldToAtActivity) {
                                Intent intent = new Intent(ChatActivity.this, SelectUserActivity.class);
                                intent.putExtra("room_id", roomId);
                                startActivityForResult(intent, 167);
                            }
                        }
                    }
                }
                // Cleared after every edit so the delete key's effect lasts for one text change
                // only.
                isAtMode = false;
            }
        });

        inputEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        // Delete with the cursor at the end of a mention removes everything after
                        // its first character, and the key event then deletes that first character
                        // too, so the whole mention goes in one press. Example: "@Amy " over 0..5
                        // with the cursor at 5 keeps "@", which the key then removes.
                        case KeyEvent.KEYCODE_DEL:
                            if (inputEditText.getText() != null && inputEditText.getText().length() > 0) {
                                isAtMode = true;
                            }
                            int pos = inputEditText.getSelectionStart();
                            if (atSpans != null && atSpans.length > 0) {
                                for (final IMAtStyleSpan span : atSpans) {
                                    Editable editable = inputEditText.getEditableText();
                                    if (editable != null && span != null) {
                                        int spanStart = editable.getSpanStart(span);
                                        int spanEnd = editable.getSpanEnd(span);
                                        if (pos == spanEnd) {
                                            editable.delete(spanStart + 1, spanEnd);
                                            return false;
                                        }
                                    }
                                }

                            }
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }
        });
        // Touching the text field always switches to keyboard mode, closing both panels. The
        // listener returns false so the field still places the cursor.
        inputEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        if (v.getId() == R.id.content_et) {
                            if ((isInputPanelShown() || isMorePanelShown()) && isSoftInputHeightChanged()) {
                                fixListHeight();
                            }
                            refreshSendState(false);
                            showKeyboard(inputEditText);
                            hideMorePanel();
                            hideInputPanel();
                            restoreListWeight();
                            audioMode = 1;
                            updateExpressionIcon();
                        }
                        break;
                }
                return false;
            }
        });

        sendButton = (Button) findViewById(R.id.btn_audio_record);
        // Press-to-record. DOWN checks the permission and starts the recorder after 100 ms. MOVE
        // switches between recording and cancel as the finger leaves the button area or comes
        // back. UP sends or discards, and CANCEL discards.
        sendButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                int x = (int) event.getX();
                int y = (int) event.getY();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Missing permissions are requested and the press ends there. The flag is
                        // cleared so the rationale dialog can be shown again for this request.
                        permissionList = PermissionTool.checkPermissions(ChatActivity.this,
                                permissionList);
                        if (permissionList != null) {
                            isPermissionPending = false;
                            PermissionTool.requestPermissions(ChatActivity.this,
                                    65503,
                                    permissionList);
                            return false;
                        }
                        // A second press while the recorder is running is ignored.
                        if (isRecordingState()) {
                            return false;
                        }
                        // Cleared so a new press can be finished. It is set only when the recorder
                        // sends at its time limit.
                        finishing = false;
                        scheduleRecordStart();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Cancel tracking starts only once the recording has actually begun
                        // (isStopped) and the state is recording or cancel.
                        if (isStopped && (recordState == 1 || recordState == 2)) {
                            if (isOutsideRecordArea(x, y)) {
                                setRecordState(2);
                            } else {
                                setRecordState(1);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        finishRecording();
                        break;
                    // On the device model this helper checks, a cancel is treated like a release
                    // and the clip can still be sent. Elsewhere a cancel discards the recording,
                    // or the pending start.
                    case MotionEvent.ACTION_CANCEL:
                        if (BTDeviceInfoUtils.isXiaomi9()) {
                            finishRecording();
                            return true;
                        }
                        // After an auto-send at the limit nothing is left to discard.
                        if (!finishing) {
                            if (isStopped) {
                                stopRecording();
                                setRecordState(0);
                                deleteAudioFile();
                                recordDuration = 0;
                                isStopped = false;
                            } else {
                                cancelRecordStart();
                                setRecordState(0);
                                deleteAudioFile();
                            }
                        }
                        break;
                }
                return true;
            }
        });

        // When chatType is 2 the voice toggle is hidden, so audio mode cannot be entered from the
        // bar.
        if (chatType == 2) {
            BTViewUtils.setViewGone(audioIconView);
        }

        // The add panel, shown and hidden by showMorePanel and hideMorePanel.
        sendBarView = findViewById(R.id.im_send_bar);
    }

    /**
     * Ends a press on the record button. After a real start it stops the recorder and sends the
     * clip only if the state is recording and the clip lasts at least one second, both by the
     * timer and by the file. A shorter clip shows the too-short hint for a second and is deleted.
     * A release in the cancel area, or before the start ran, discards the clip.
     */
    private void finishRecording() {
        if (!finishing) {
            if (isStopped) {
                stopRecording();
                if (recordState == 1) {
                    // Both checks must pass: recordDuration from the timer and the file duration
                    // from MediaPlayer. Example: 800 ms fails, and the hint is shown.
                    if (recordDuration >= 1000 && isAudioDurationValid()) {
                        setRecordState(0);
                        addMediaMsg(audioFilePath, 0, 0);
                        scheduleChatCheck();
                        setRecordState(0);
                    } else {
                        // too short: show the hint for a second, then reset
                        setRecordState(3);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setRecordState(0);
                            }
                        }, 1000);
                        deleteAudioFile();
                    }
                } else {
                    // State 2 (finger outside) discards the clip, and the button returns to idle.
                    setRecordState(0);
                    deleteAudioFile();
                }
                recordDuration = 0;
                isStopped = false;
            } else {
                // A release within 100 ms of pressing removes the pending start, so nothing was
                // recorded.
                cancelRecordStart();
                setRecordState(0);
                deleteAudioFile();
            }
        }
    }

    /**
     * Measures the saved file with MediaPlayer and accepts 1000 ms or more. A file MediaPlayer
     * cannot open, or an exception, counts as invalid.
     */
    private boolean isAudioDurationValid() {
        boolean isValid = false;
        int duration = 0;
        MediaPlayer mp = null;
        try {
            mp = MediaPlayer.create(this, Uri.parse(audioFilePath));
            if (mp != null) {
                duration = mp.getDuration();
                mp.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (duration >= 1000) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * True once the stored keyboard height differs from the default dimension, meaning a real
     * keyboard has been measured. The panel toggles then pin the list before swapping.
     */
    private boolean isSoftInputHeightChanged() {
        return getResources().getDimensionPixelSize(R.dimen.im_default_soft_key_board_height) !=
                BTEngine.singleton().getImMgr().getSoftInputHeight(ChatActivity.this);
    }

    /**
     * Listens to the proximity sensor at normal rate. onDestroy unregisters this activity as a
     * listener.
     */
    private void registerProximitySensor() {
        sensorManager = (SensorManager) this.getApplication().getSystemService(
                Context.SENSOR_SERVICE);
        proximitySensor = sensorManager
                .getDefaultSensor(Sensor.TYPE_PROXIMITY);
        sensorManager.registerListener(this,
                proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (null != audioManager && audioManager.isWiredHeadsetOn()) {
            return;
        }
        if (proximitySensor == null) {
            return;
        }
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            // A reading at or beyond the sensor's maximum range counts as far from the ear.
            if (event.values[0] >= proximitySensor
                    .getMaximumRange()) {
                if (!BTEngine.singleton().getConfig().isHandsetMode()) {
                    setSpeakerphone(true);
                    setAudioStream(true);
                    audioState = 0;
                } else {
                    audioState = 1;
                }
                releaseWakeLock();
                showHandsetTips(true, false);
            } else {
                // Near the ear, outside handset mode, playback moves to the earpiece with the
                // voice-call stream and starts the clip again from the beginning, so the part
                // already played on the speaker is heard again. In handset mode the route is
                // already the earpiece.
                if (!BTEngine.singleton().getConfig().isHandsetMode()) {
                    setSpeakerphone(false);
                    setAudioStream(false);
                    audioState = 2;
                    audioPlayer.replay();
                } else {
                    audioState = 3;
                }
                // The proximity wake lock turns the screen off while the phone is at the ear, so
                // cheek touches do not reach the screen.
                acquireWakeLock();
                showHandsetTips(false, true);
            }
        } else {
            // When nothing is playing, audioState just follows the handset setting and the screen
            // is released.
            if (BTEngine.singleton().getConfig().isHandsetMode()) {
                audioState = 1;
            } else {
                audioState = 0;
            }
            releaseWakeLock();
        }
    }


    /**
     * Creates the proximity screen-off lock on first use and acquires it on every near reading.
     */
    private void acquireWakeLock() {
        PowerManager powerManager = (PowerManager) getSystemService(
                Context.POWER_SERVICE);
        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
                    "ChatActivity");
        }
        wakeLock.acquire();
    }

    private void releaseWakeLock() {
        if (wakeLock != null) {
            // Turning reference counting off makes a single release clear all acquires made by
            // repeated near readings.
            wakeLock.setReferenceCounted(false);
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Handles links inside message text. An app url goes to loadBTUrl. Any other non-empty url
     * opens in the web help screen. An empty url hands the raw content and link type to
     * IMUtils.operLink.
     */
    @Override
    public void onLinkClicked(String content, BTMovementMethod.LinkType linkType, String url) {
        if (!TextUtils.isEmpty(url)) {
            BTUrl bturl = BTUrl.parser(url);
            if (bturl != null) {
                loadBTUrl(bturl, null, 0, getPageName());
            } else {
                Intent intent = new Intent(this, Help.class);
                intent.putExtra("webview_url", url);
                intent.putExtra("webview_title_type", 0);
                startActivity(intent);
            }
        } else {
            IMUtils.operLink(this, content, linkType);
        }
    }

    /**
     * Reuses one PauseRunnable so cancelRecordStart can remove exactly the pending start.
     */
    private void scheduleRecordStart() {
        if (mHandler != null) {
            if (pauseRunnable == null) {
                pauseRunnable = new PauseRunnable();
            }
            mHandler.postDelayed(pauseRunnable, 100);
        }
    }

    /**
     * Removes the pending start and clears isStopped. A recorder already running is stopped as
     * well.
     */
    private void cancelRecordStart() {
        if (mHandler != null) {
            mHandler.removeCallbacks(pauseRunnable);
            isStopped = false;
            if (isRecordingState()) {
                stopRecording();
            }
        }
    }

    /**
     * Deletes the current recording file and clears the path, so a later send cannot pick up a
     * discarded clip.
     */
    private void deleteAudioFile() {
        if (!TextUtils.isEmpty(audioFilePath)) {
            File file = new File(audioFilePath);
            if (file.exists()) {
                file.delete();
            }
            audioFilePath = null;
        }
    }

    /**
     * Updates the button text, background and overlay for a new recording state. Setting the same
     * state twice does nothing. State 3 disables the button until the state returns to 0.
     */
    private void setRecordState(int state) {
        if (recordState != state) {
            recordState = state;
            switch (state) {
                case 0:
                    sendButton.setEnabled(true);
                    sendButton
                            .setText(getResources().getString(R.string.str_im_audio_speak));
                    sendButton
                            .setBackgroundResource(R.drawable.bg_im_audio_record);
                    setRecordViewState(0);
                    break;
                case 1:
                    sendButton.setText(getResources().getString(
                            R.string.str_im_audio_speak_end));
                    sendButton
                            .setBackgroundResource(R.drawable.bg_im_audio_record_pre);
                    setRecordViewState(1);
                    break;
                case 2:
                    sendButton
                            .setText(getResources().getString(R.string.str_im_audio_cancel));
                    setRecordViewState(2);
                    break;
                case 3:
                    sendButton.setEnabled(false);
                    sendButton
                            .setText(getResources().getString(R.string.str_im_audio_speak));
                    sendButton
                            .setBackgroundResource(R.drawable.bg_im_audio_record);
                    setRecordViewState(3);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Hides every recording overlay without touching recordState.
     */
    private void resetRecordView() {
        setRecordViewState(0);
    }

    /**
     * Shows at most one overlay: 1 recording, 2 cancel, 3 too short. 0 hides all three.
     */
    private void setRecordViewState(int state) {
        switch (state) {
            case 0:
                setCancelVisible(false);
                setRecordingVisible(false);
                setShortVisible(false);
                break;
            case 1:
                setCancelVisible(false);
                setRecordingVisible(true);
                setShortVisible(false);
                break;
            case 2:
                setCancelVisible(true);
                setRecordingVisible(false);
                setShortVisible(false);
                break;
            case 3:
                setCancelVisible(false);
                setRecordingVisible(false);
                setShortVisible(true);
                break;
            default:
                break;
        }
    }

    /**
     * The finger is outside when it leaves the button horizontally, or goes more than 100 px above
     * or below it. Example: for a 120 px tall button, y from -100 to 220 is inside and -150 is
     * outside.
     */
    private boolean isOutsideRecordArea(int x, int y) {
        if (x > sendButton.getWidth() || x < 0) {
            return true;
        }
        return !(y >= -100 && y <= sendButton.getHeight() + 100);
    }


    /**
     * Voice mode shows the keyboard glyph, meaning a tap returns to text. Other modes show the
     * voice glyph.
     */
    private void updateVoiceIcon() {
        if (audioMode == 0) {
            audioIconView.setImageResource(R.drawable.ic_im_text);
        } else {
            audioIconView.setImageResource(R.drawable.ic_im_voice);
        }
    }

    /**
     * Shows either the text field with the expression button or the record button, then closes
     * both panels.
     */
    private void updateInputViews() {
        if (audioMode == 0) {
            setViewVisible(expressionIcon, false);
            setViewVisible(inputEditText, false);
            setViewVisible(sendButton, true);
        } else {
            setViewVisible(expressionIcon, true);
            setViewVisible(inputEditText, true);
            setViewVisible(sendButton, false);
        }
        hideInputPanel();
        hideMorePanel();
    }

    /**
     * Voice mode always shows the add button. Otherwise blank text shows add and any other text
     * shows send.
     */
    private void refreshSendState(boolean isVoiceMode) {
        if (inputEditText == null) {
            return;
        }
        if (isVoiceMode) {
            setSendVisible(false);
            setAddVisible(true);
            return;
        }
        String text = inputEditText.getText().toString();
        if (TextUtils.isEmpty(text.trim())) {
            setSendVisible(false);
            setAddVisible(true);
        } else {
            setSendVisible(true);
            setAddVisible(false);
        }
    }

    /**
     * Switches into voice mode (0) from any text mode, closing panels and keyboard. From voice
     * mode it returns to keyboard mode (1) and shows the keyboard.
     */
    private void toggleVoiceMode() {
        if (audioMode != 0) {
            setViewVisible(expressionIcon, false);
            setViewVisible(inputEditText, false);
            setViewVisible(sendButton, true);
            refreshSendState(true);
            hideInputPanel();
            hideMorePanel();
            hideKeyboard(inputEditText);
            restoreListWeight();
            audioMode = 0;
        } else {
            // The two visibility calls here are replaced right after by refreshSendState(false),
            // which decides from the text.
            setSendVisible(true);
            setAddVisible(false);
            setViewVisible(expressionIcon, true);
            setViewVisible(inputEditText, true);
            setViewVisible(sendButton, false);
            refreshSendState(false);
            showKeyboard(inputEditText);
            restoreListWeight();
            audioMode = 1;
        }
    }

    /**
     * hintView is the send button of the bar, shown in place of the add button.
     */
    private void setSendVisible(boolean isVisible) {
        if (isVisible) {
            BTViewUtils.setViewVisible(hintView);
        } else {
            BTViewUtils.setViewGone(hintView);
        }
    }

    private void setAddVisible(boolean isVisible) {
        if (isVisible) {
            BTViewUtils.setViewVisible(addIcon);
        } else {
            BTViewUtils.setViewGone(addIcon);
        }
    }

    private void hideKeyboard(EditText editText) {
        KeyBoardUtils.hideSoftKeyBoard(this, editText);
    }

    /**
     * The keyboard request is posted so it runs after the field has taken focus.
     */
    private void showKeyboard(final EditText editText) {
        if (editText != null) {
            editText.requestFocus();
            editText.post(new Runnable() {
                @Override
                public void run() {
                    KeyBoardUtils.showSoftKeyBoard(editText);
                }
            });
        }
    }
    /**
     * Unread messages left out of the window loaded by the unread tip. onBTUpMore adds it to the
     * skip count, and every ascending page lowers it.
     */
    private int countOffset;
    /**
     * Id returned by the last page request, copied into lastMsgCount so the reply can be matched.
     */
    private int requestId;
    private View recordingView;
    private View shortTipView;
    private TextView recordingHintView;
    /**
     * True between the recorder's start and stop callbacks. The countdown message is sent only
     * while it is set.
     */
    private boolean isRecording = false;

    /**
     * Adds or updates the row of one room message. A row with the same mid is updated in place. A
     * new one is appended after its time tip, if it needs one. No refresh is done, so callers
     * refresh once per batch.
     */
    private void addRoomMessage(IMRoomMessageV1 msg) {
        if (msg != null) {
            int type = getMsgItemType(msg);
            if (type == -1) return;
            // Deduplicating by mid keeps a message that arrives both in a batch and as a single
            // push from showing twice.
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

    /**
     * The user-chat counterpart of addRoomMessage, with the same dedupe and time tip rules.
     */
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

    /**
     * The service counterpart of addRoomMessage.
     */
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

    /**
     * Creates and attaches the adapter on first use, otherwise notifies it. Every list change in
     * the class goes through here or through the same two steps.
     */
    private void refreshAdapter() {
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
            audioRecorder.stopRecoder();
            audioRecorder.stop();
        }
    }

    /**
     * Reports recording when the recorder's state code is 256, and false when there is no
     * recorder.
     */
    private boolean isRecordingState() {
        if (audioRecorder != null) {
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
                // Message 23 comes from the recorder timer. arg1 is the remaining milliseconds,
                // shown in whole seconds. Example: 7700 shows 7.
                case 23:
                    if (msg.arg1 > 0) {
                        recordingHintView.setText(getResources().getString(R.string.str_im_audio_count_down, msg.arg1 / 1000));
                    }
                    break;
                // Message 24 is sent by hideHandsetTipsDely after three seconds and hides the
                // route tip.
                case 24:
                    showHandsetTips(false, false);
                    break;
            }
        }
    }

    /**
     * Creates the recorder with a 60 second limit and a listener that drives the record state,
     * auto-sends at the limit and shows the countdown. It also finds the recording overlays and
     * creates the player, with this activity as its error, state and auto-play listener.
     */
    private void initAudioRecorder() {
        audioRecorder = new AudioRecorder(this, new AudioRecorder.OnAudioRecoderListener() {
            @Override
            public void onStartRecode() {
                // The recorder calls back once it really starts, which moves the button into the
                // recording state.
                setRecordState(1);
                isRecording = true;
            }

            @Override
            public void onStopRecode(long recordLength, String path) {
                // Nothing is done without a path. An empty file is deleted and reported in a
                // dialog, and the dialog appears only if the delete succeeded.
                if (TextUtils.isEmpty(path)) {
                    return;
                }
                File file = new File(path);
                if (file.length() <= 0 && file.delete()) {
                    BTDialog.showCommonDialog(ChatActivity.this, R.string.str_prompt, R.string.error_msg_audio_not_exist,
                            R.layout.bt_custom_hdialog, false, R.string.str_ok, 0, null);
                    return;
                }

                // The path is kept so finishRecording and addMediaMsg send the file just written.
                audioFilePath = path;
                if (recordState == 1 || recordState == 2) {
                    // the recording ran past the maximum length, so it is sent right away
                    if (recordLength > 60000L) {
                        recordDuration = recordLength;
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
            public void onTimer(long recordLength) {
                // The timer keeps recordDuration current for finishRecording.
                recordDuration = recordLength;
                // The countdown runs only in the last ten seconds before the limit. Example:
                // recordLength = 52300 gives arg1 = 7700, shown as 7 by message 23. The int cast cannot
                // overflow because arg1 is below 10000.
                if (recordLength > 50000L && recordLength < 60000L && isRecording) {
                    if (mHandler != null) {
                        android.os.Message msg = android.os.Message.obtain();
                        msg.what = 23;
                        msg.arg1 = (int) (60000L - recordLength);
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
                // The volume level picks the frame of the recording animation.
                setVolumeLevel(volume);
            }
        });

        audioRecorder.setFileName(audioFilePath);
        // 60,000 ms gives a 60 second limit, which matches the auto-send check in onStopRecode.
        audioRecorder.setMaxDuration(60000);

        recordingView = findViewById(R.id.view_audio_recording);
        recordingHintView = (TextView) findViewById(R.id.recording_tv);
        cancelRecordView = findViewById(R.id.view_audio_cancel);
        shortTipView = findViewById(R.id.view_audio_short);
        actionButton = (ImageButton) findViewById(R.id.im_recording_ib);
        // The player reports errors, state changes and the end of each clip back to this activity.
        audioPlayer = new AudioPlayer();
        audioPlayer.setOnErrorListener(this);
        audioPlayer.setOnStateChangedListener(this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioPlayer.setOnAutoPlayListener(this);
    }

    /**
     * Clamps the volume to levels 1 to 13 of the record button's drawable. Example: 0 becomes 1
     * and 20 becomes 13.
     */
    private void setVolumeLevel(int level) {
        if (actionButton != null) {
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

    /**
     * Cached IM images live in the IM cache folder.
     */
    @Override
    public String getBTCacheDirName() {
        return Config.getIMCachePath();
    }

    /**
     * Loads newer messages after the last row, in ascending order. The request id is kept so the
     * reply is appended instead of replacing the list.
     */
    @Override
    public void onBTMore() {
        setState(3, false, false, false);
        long msgId = getLastMsgId();
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        if (chatType == 1) {
            requestId = imMgr.requestRoomMsgListAsc(roomId, msgId, false);
        } else if (chatType == 0) {
            requestId = imMgr.requestUserMsgListAsc(userId, toUid, msgId, false);
        } else if (chatType == 2) {
            requestId = imMgr.requestServiceMsgListAsc(msgId, false);
        }
        lastMsgCount = requestId;
    }

    /**
     * Loads older messages before the first row. The skip count is the number of message rows
     * shown plus countOffset. Example: 45 rows with 2 load-more rows and 3 time tips give 40, and
     * an offset of 15 makes 55.
     */
    @Override
    public void onBTUpMore() {
        setState(3, false, false, false);
        int cnt = 0;
        if (mItems != null) {
            cnt = countVisibleItems(mItems) + countOffset;
        }
        long msgId = getFirstMsgId();
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        if (chatType == 1) {
            requestId = imMgr.requestRoomMsgList(roomId, cnt, false, msgId);
        } else if (chatType == 0) {
            requestId = imMgr.requestUserMsgList(userId, toUid, cnt, false, msgId);
        } else {
            requestId = imMgr.requestServiceMsgList(cnt, false, msgId);
        }
        lastMsgCount = requestId;
    }

    /**
     * Counts rows that are messages by removing nulls, load-more rows (8), time tips (9) and
     * unread markers (17) from the size.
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

    /**
     * Only the record permission request (65503) gets the granted tip.
     */
    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> list) {
        super.onPermissionsAllGranted(requestCode, list);
        if (requestCode == 65503) {
            CommonUI.showTipInfo(this, getString(R.string.already_get_permission));
        }
    }

    /**
     * After a refusal, the rationale dialog is shown once, and not when the user chose never to be
     * asked again.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> list, boolean alwaysDenied) {
        super.onPermissionsDenied(requestCode, list, alwaysDenied);
        if (requestCode == 65503) {
            if (permissionList != null && !permissionList.isEmpty()) {
                permissionList = PermissionTool.checkPermissions(this, permissionList);
                if (permissionList != null && !alwaysDenied && !isPermissionPending) {
                    isPermissionPending = true;
                    PermissionTool.showRationalesDialog(this, requestCode, permissionList, true);
                }
            }
        }
    }

    /**
     * Handles results of the screens opened from this chat. Only RESULT_OK is processed, and the
     * photo helper sees every result before the switch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (photoHelper != null) {
            photoHelper.onResult(requestCode, resultCode, data);
        }
        switch (requestCode) {
            // Room info result: leaving the room closes this chat with a result for the list.
            // Otherwise a changed title is shown, and a changed birth-display setting redraws the
            // rows.
            case 153:
                if (data != null) {
                    boolean leave = data.getBooleanExtra("im_leave_room", false);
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
            // Invite result: the returned share fields become a link message, which is shown as a
            // share row (type 10) at once and handed to ImMgr 500 ms later through
            // addLocalMessage.
            case 160:
                if (data != null) {
                    shareTitle = data.getStringExtra("im_share_title");
                    shareDesc = data.getStringExtra("im_share_des");
                    sharePicture = data.getStringExtra("im_share_picture");
                    shareQbbUrl = data.getStringExtra("im_share_qbb6url");
                    shareType = data.getIntExtra("im_share_type", -1);
                    shareMediaType = data.getIntExtra("im_share_media_type", -1);
                    buildShareData();
                    if (shareData != null) {
                        if (mItems == null) {
                            mItems = new ArrayList<BaseItem>();
                        }
                        if (chatType == 0) {
                            IMUserMessageV1 item = createUserMessage(GsonUtil.createGson().toJson(shareData), Message.MessageType.MT_LINK.getNumber());
                            if (item.getTimeStatus() == 1) {
                                ImTimeTipItem tip = new ImTimeTipItem(this, 9, item.getCreateDate());
                                mItems.add(tip);
                            }
                            // The row is added directly instead of through addMessageItem, so it
                            // appears even while live appends are off.
                            mItems.add(new ImMessageItem(10, item));
                            addLocalMessage(item);
                        } else if (chatType == 1) {
                            IMRoomMessageV1 item = downloadImageThenShare(GsonUtil.createGson().toJson(shareData), Message.MessageType.MT_LINK.getNumber());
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
            // Favorites result: the chosen collection entry is sent again as a new message of this
            // chat.
            case 161:
                if (data != null) {
                    long id = data.getLongExtra("id", 0);
                    IMMessageCollection collection = BTEngine.singleton().getImMgr().getCollectionById(id);
                    addCollectionMessage(collection);
                }
                break;
            // Member picker result: the chosen member's nickname replaces the "@" the user typed.
            case 167:
                if (data != null) {
                    long userId = data.getLongExtra("uid", 0);
                    String nickName = data.getStringExtra("im_room_user_nickname");
                    insertAtMention(nickName, userId, false);
                }
                break;
            // Camera result: the capture date is clamped to a fixed upper bound, and a file under
            // 1024 bytes shows the too-short tip. Either way onCaptureVideo is called, and it does
            // nothing for a null file name.
            case 212:
                if (data != null) {
                    String path = data.getStringExtra("filename");
                    Uri uri = (Uri) data.getParcelableExtra("uri");
                    int width = data.getIntExtra("width", 0);
                    int height = data.getIntExtra("height", 0);
                    long fileDate = data.getLongExtra("filedate", -1);
                    int duration = data.getIntExtra("duration", 0);
                    if (fileDate > 2555978400700L)
                        fileDate = 2555978400700L;
                    String tempFileName = null;
                    if (path != null) {
                        File file = new File(path);
                        if (file.exists() && file.length() >= 1024) {
                            tempFileName = path;
                        } else {
                            CommonUI.showTipInfo(this, R.string.video_time_too_short);
                        }
                    }
                    // The capture date goes into the size parameter of onCaptureVideo, which does
                    // not read it.
                    onCaptureVideo(tempFileName, uri, width, height, fileDate, 0, 0, duration, 1, -1, -1, 0);
                }
                break;
        }
    }


    /**
     * Turns a saved favorite into a new unsent user message with the same content. Favorite types
     * map as 6 video, 2 image, 3 voice, 1 text, 7 link. A null type counts as text, and any other
     * type leaves the message type unset.
     */
    private IMUserMessageV1 createUserCollectionMessage(IMMessageCollection collection) {
        long time = System.currentTimeMillis();
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        IMUserMessageV1 item = new IMUserMessageV1();
        item.setContent(collection.getContent());
        item.setLocal(1);
        item.setToUid(toUid);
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
        item.setLocalId(newLocalId(item.getConvertType()));
        item.setMsgId(item.getLocalId());
        int timeStatus = imMgr.getUserMsgTimeStatus(userId, toUid, time);
        item.setTimeStatus(timeStatus);
        return item;
    }

    /**
     * The service counterpart of createUserCollectionMessage, with direction 1 and the service
     * type added.
     */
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
        item.setLocalId(newLocalId(item.getConvertType()));
        item.setMsgId(item.getLocalId());
        int timeStatus = imMgr.getServiceMsgTimeStatus(time);
        item.setTimeStatus(timeStatus);
        return item;
    }

    /**
     * The room counterpart of createUserCollectionMessage.
     */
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
        item.setLocalId(newLocalId(item.getConvertType()));
        item.setMsgId(item.getLocalId());
        int timeStatus = imMgr.getRoomMsgTimeStatus(roomId, time);
        item.setTimeStatus(timeStatus);
        return item;
    }

    /**
     * Sends a favorite into this chat. The raw favorite type is passed to addMessageItem, whose
     * type table uses the same numbers, so the row type matches. Unlike share messages, ImMgr
     * receives the message at once.
     */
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
        addMessageItem(item, type);
        imMgr.addMsg(item, usualContact);
        setViewVisible(titleView, false);
    }
    private long ownerId;
    private ImageView smileyIcon;
    private static final int RECORD_STATE_NONE = 0;

    /**
     * Same text as AudioManager.ACTION_HEADSET_PLUG, which the receiver compares against.
     */
    private static final String ACTION_HEADSET_PLUG = "android.intent.action.HEADSET_PLUG";

    /**
     * Values of audioState: 0 speaker released, 1 handset setting with no proximity change, 2
     * earpiece switched by proximity, 3 handset setting while near.
     */
    private final static int AUDIO_STATE_RELEASE = 0;
    private final static int AUDIO_STATE_HANDSET = 1;
    private final static int AUDIO_STATE_RECEIVER = 2;
    private final static int AUDIO_STATE_PLAY_RELEASE = 3;

    private int pageSize2;
    private int timeInterval = 2000;

    /**
     * Sends a captured video or photo as a media message after closing the input UI. Only the
     * file, width and height are used.
     */
    @Override
    public void onCaptureVideo(String file, Uri contentUri, int width, int height, long size, int rotate, int left, int top, int right, int bottom, int resultCode, int canIgnore) {
        if(TextUtils.isEmpty(file)) {
            return;
        }

        hideInputPanel();
        hideMorePanel();
        hideKeyboard(inputEditText);
        restoreListWeight();
        audioMode = 1;
        updateExpressionIcon();
        addMediaMsg(file, width, height);
        scheduleChatCheck();
        setViewVisible(titleView, false);
    }

    /**
     * Sends one media file. The media type from the file picks how the message is built, and
     * toItemType turns it into the type code addMessageItem expects. Example: an image gives media
     * type 1, then 2, then view type 1.
     */
    private void addMediaMsg(String image, int width, int height) {
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        IMBaseMsgV1 msg = null;
        int mType = BTFileUtils.getMediaType(image);
        if (chatType == 1) {
            msg = createRoomMediaMessage(image, mType, width, height);
        } else if (chatType == 0) {
            msg = createUserMediaMessage(image, mType, width, height);
        } else if (chatType == 2) {
            msg = createServiceMediaMessage(image, mType, width, height);
        }
        addMessageItem(msg, toItemType(mType));
        imMgr.addMsg(msg, usualContact);
    }

    /**
     * Sends plain text as a text message of the current kind. Room text also carries the mention
     * uids.
     */
    private void buildShareImagePath(String image) {
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        if(this.chatType == 1) {
            IMRoomMessageV1 msg = downloadImageThenShare(image, Message.MessageType.MT_TEXT.getNumber());
            addMessageItem(msg, 1);
            imMgr.addMsg(msg, usualContact);
        } else if(this.chatType == 0) {
            IMUserMessageV1 msg = createUserMessage(image, Message.MessageType.MT_TEXT.getNumber());
            addMessageItem(msg, 1);
            imMgr.addMsg(msg, usualContact);
        } else if(this.chatType == 2) {
            IMServiceMessageV1 msg = createServiceMessage(image, Message.MessageType.MT_TEXT.getNumber());
            addMessageItem(msg, 1);
            imMgr.addMsg(msg, usualContact);
        }
        setViewVisible(titleView, false);
    }

    /**
     * An avatar tap opens that user's profile. Taps are ignored while recording, and in service
     * chats only the user's own avatar opens.
     */
    @Override
    public void onAvatarClick(long uid) {
        if (recordState != RECORD_STATE_NONE) {
            return;
        }
        // 服务号不展示主页
        if (chatType == 2 && uid != BTEngine.singleton().getUserMgr().getUID()) {
            return;
        }
        openUserDetail(uid);
    }

    /**
     * Long press on an avatar. In user chats it appends the partner's screen name to the input. In
     * room chats it inserts a mention of that member. The user's own avatar and taps while
     * recording are ignored.
     */
    @Override
    public void onAvatarLongClick(long uid) {
        if (chatType == 0) {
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
                        // The name is appended at the end and the cursor put after it. Voice mode
                        // is switched back to text so the result can be seen.
                        text += title;
                        inputEditText.setBTText(text);
                        inputEditText.requestFocus();
                        try {
                            inputEditText.setSelection(text.length());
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
            }
        } else if (chatType == 1) {
            if (recordState != RECORD_STATE_NONE) {
                return;
            }
            if (uid == BTEngine.singleton().getUserMgr().getUID()) {
                return;
            }
            // Only members in the cached member list can be mentioned.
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
        // The mention text is the R.string.aite prefix, the nickname and a trailing space. The
        // space makes the span end before the next typed character.
        StringBuilder strForNickName = new StringBuilder();
        strForNickName.append(getResources().getString(R.string.aite));
        strForNickName.append(nickName);
        strForNickName.append(" ");
        if (add) {
            s.insert(currPos, strForNickName);
        } else {
            // Example: "hi @" with the cursor at 4 and nickname Amy replaces index 3, so the span
            // starts at 3.
            if (currPos > 0) {
                //去除@键
                s.replace((currPos - 1), currPos, strForNickName);
                currPos = currPos - 1;
            }
        }
        // The rebuilt text keeps the spans already in the field and adds the new one. A null
        // result, for an empty text, leaves the field unchanged.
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

    /**
     * Copies the text with its existing mention spans and adds a span for the new mention from
     * posStart over the mention's length. A trailing "@" is dropped first. Empty text gives null.
     */
    private SpannableStringBuilder buildAtSpan(int posStart, String nickName, String text, long uid) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        SpannableStringBuilder spannableString = null;
        if (text.length() > 0 && text.endsWith("@")) {
            text = text.substring(0, text.length() - 1);
        }
        spannableString = shareToWechatByScene(text);
        if (spannableString == null) {
            return spannableString;
        }
        if (!TextUtils.isEmpty(nickName)) {
            IMAtStyleSpan atStyleSpan = new IMAtStyleSpan(uid, posStart, posStart + nickName.length());
            spannableString.setSpan(atStyleSpan, posStart, posStart + nickName.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }


    /**
     * Copies the text and re-creates each stored mention span at its current position in the
     * field, so the spans stay on the same characters after setBTText.
     */
    private SpannableStringBuilder shareToWechatByScene(String contactText) {
        if (TextUtils.isEmpty(contactText)) {
            return null;
        }
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        spannableString.append(contactText);
        if(null != atSpans && atSpans.length > 0) {
            for (IMAtStyleSpan span : atSpans) {
                Editable appendText = inputEditText.getEditableText();
                if (span != null && appendText != null) {
                    int spanStart = appendText.getSpanStart(span);
                    int spanEnd = appendText.getSpanEnd(span);
                    IMAtStyleSpan newAtstylespan = new IMAtStyleSpan(span.getUid(), spanStart, spanEnd);
                    spannableString.setSpan(newAtstylespan, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                }
            }
        }
        return spannableString;
    }

    /**
     * Puts stored mention spans back on a room draft, at their saved start and end. A span whose
     * range no longer fits is logged and skipped. Chat kinds other than rooms, and empty drafts,
     * are left alone.
     */
    private void restoreAtSpans() {
        if (chatType == 1) {
            if (!TextUtils.isEmpty(draftText)) {
                  atSpans = BTEngine.singleton().getImMgr().getAtSpans(chatType, roomId);
                  if(null != atSpans && atSpans.length > 0){
                      SpannableStringBuilder ssb = new SpannableStringBuilder();
                      ssb.append(draftText);
                      for(IMAtStyleSpan at : atSpans){
                          if(null != at) {
                              try {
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

    /**
     * Opens the media viewer on every image and video row of the chat, starting at the file whose
     * key equals path. With no match it starts at the first file.
     */
    private void shareToQQByScene(String path) {
        List<FileItem> fileItemList = collectFileItems();
        if (fileItemList == null || fileItemList.isEmpty()) {
            return;
        }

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

    /**
     * Collects the files of image and video rows from both sides (types 1, 5, 3, 7) in list order,
     * which is the order the viewer pages through.
     */
    private List<FileItem> collectFileItems() {
        List<FileItem> fileItemList = new ArrayList<FileItem>();
        if (mItems != null) {
            for (int index = 0; index < mItems.size(); index++) {
                BaseItem baseItem = mItems.get(index);
                if (baseItem == null) {
                    continue;
                }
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

    /**
     * The first and last message ids and the chat identity are passed so the viewer can request
     * more media. Its replies carry from_largeView and are ignored by the page receivers here.
     */
    private void openLargeView(ArrayList<String> files, int index, ArrayList<String> gsons,
                               ArrayList<String> radioFiles, ArrayList<Integer> widths,
                               ArrayList<Integer> heights, ArrayList<Integer> fitTypes) {
        Intent intent = new Intent(this, IMLargeViewActivity.class);
        Utils.putIntentExtra(intent, files, index, gsons, radioFiles, widths, heights, fitTypes);
        intent.putExtra("im_msg_first_id", getFirstMsgId());
        final long lastMid = getLastMsgId();
        intent.putExtra("im_msg_id", lastMid);
        intent.putExtra("room_id", roomId);
        intent.putExtra("type", chatType);
        intent.putExtra("uid", toUid);
        startActivity(intent);
    }

    /**
     * Handles a tap on a message body. Ignored while recording. A resend tap targets the pre-sale
     * card. Type 2 opens the media viewer, 6 plays the video, 3 plays the voice clip with routing
     * chosen first, and 7 opens the share link.
     */
    @Override
    public void onContentClick(int type, long mid, String path, boolean isResend) {
        if (recordState != RECORD_STATE_NONE) {
            return;
        }
        ImMessageItem item = null;
        if(isResend) {
            item = findPreSaleItem();
        } else {
            item = findItemByMid(mid);
        }
        if (item == null) {
            return;
        }
        if (type == 2) {
            shareToQQByScene(item.key);
        } else if (type == 6) {
            playVideoItem(item);
        } else if (type == 3) {
            // The play state is recorded in ImMgr before playback, and playAudioItem then reads
            // the item's own audioPlayState to decide on auto-play.
            BTEngine.singleton().getImMgr().updateAudioPlayState(item.mid, item.convertType);
            // Handset mode, or a wired headset, uses the earpiece and the voice-call stream.
            // Otherwise the speaker and the music stream are used.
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

    /**
     * Opens the link of a share row. App urls go through loadBTUrl, others through the web help
     * screen. Share types 3 and 5 use title type 1. A row with no link does nothing.
     */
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
        if (url != null) {
            loadBTUrl(url, null, titleType, getPageName());
        } else {
            Intent intent = new Intent(this, Help.class);
            intent.putExtra("webview_url", item.shareData.shareQBBData);
            intent.putExtra("webview_title_type", titleType);
            startActivity(intent);
        }
    }

    /**
     * Plays a clip or toggles it off. Tapping the message that is playing stops it. Otherwise the
     * current clip stops and the new one starts with a tag naming its mid. The handset tip appears
     * in handset mode unless useEarphone is set, and playAudioItem passes its autoplay flag there.
     */
    private void playAudio(long mid, String filePath, String url, boolean useEarphone) {
        IdHolder curTag = null;
        try {
            curTag = (IdHolder) audioPlayer.getTag();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (curTag != null) {
            if (curTag.mid == mid && audioPlayer.isPlaying()) {
                stopAudio();
                return;
            }
        }

        // Without a local path nothing plays, even when a url is known.
        stopAudio();
        if (filePath == null) {
            return;
        }
        IdHolder tag = new IdHolder();
        tag.mid = mid;
        audioPlayer.setAutoPlay(autoPlay);
        audioPlayer.startPlay(filePath, url, tag);
        if (BTEngine.singleton().getConfig().isHandsetMode() && !useEarphone) {
            showHandsetTips(true, false);
        }
    }

    private void stopAudio() {
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.stopPlay(true);
        }
    }

    /**
     * Resolves a voice row's file and plays it. A row still marked unplayed (state 1) turns on
     * auto-play of the following clips, and its mark is cleared before playback. Local files play
     * from their source path, and remote ones from the url and cache path.
     */
    private void playAudioItem(ImMessageItem item, boolean autoplay) {
        if (item == null || item.fileItemList == null || item.fileItemList.isEmpty()) {
            return;
        }
        FileItem fileItem = item.fileItemList.get(0);
        if (fileItem == null) {
            return;
        }

        if (item.audioPlayState == 1) {
            autoPlay = true;
        } else {
            autoPlay = false;
        }
        item.audioPlayState = 0;
        // The file data is parsed from its JSON on first use and kept on the item. A local item is
        // parsed as LocalFileData.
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
                // getFileUrl gives the remote url at index 0 and the local cache path at index 1.
                String[] paths = ImageUrlUtil.getFileUrl((FileData)fileItem.fileData);
                if (paths != null) {
                    url = paths[0];
                    filePath = paths[1];
                }
            }
        }
        playAudio(item.mid, filePath, url, autoplay);
    }

    /**
     * Plays the first file of a video row, parsing its file data on first use. Rows without files
     * or data are ignored.
     */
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

    /**
     * Every screen this activity opens through the base class gets the from_im extra.
     */
    @Override
    public void putCustomExtras(Intent intent) {
        intent.putExtra("from_im", true);
    }

    /**
     * Resend tap. An unknown item means the pre-sale card and asks to send it again through
     * onSendLink. Any other id is a local id: the message is loaded from ImMgr by kind and a
     * re-upload is offered.
     */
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
            if (chatType == 1) {
                msg = imMgr.getRoomMsgById(mid);
            } else if (chatType == 0) {
                msg = imMgr.getUserMsgById(mid);
            } else if (chatType == 2) {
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

    /**
     * Confirms and re-sends a failed message. Fake service messages go through resendYouPinMsg,
     * and all others are uploaded again with reUploadMsg. A null message shows nothing.
     */
    private void showReuploadDialog(final IMBaseMsgV1 msg, int type) {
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
     * Player errors are shown with the shared error text for the code.
     */
    @Override
    public void onError(int error) {
        CommonUI.showError(this, error);
    }

    /**
     * Forwards player state to the visible voice row of the current clip, but only for the calls
     * flagged as preparing. When a clip ends (state 0) after an earpiece switch, and auto-play is
     * off, the wake lock is released and audioState returns to its resting value.
     */
    @Override
    public void onStateChanged(int state, boolean preparing) {
        IdHolder curTag = null;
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


    /**
     * Called when a clip ends. The finished row returns to idle. With auto-play on, the next later
     * voice row still marked unplayed is marked in ImMgr and played. When none is left, auto-play
     * turns off.
     */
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

        // Only voice rows (2 and 6) are searched, and the current index is where findNextAudioItem
        // starts.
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

    /**
     * Pushes a play state to the row view of the tagged clip, but only if that row is on screen.
     * Its child index is the item index minus the first visible position plus the header count.
     * Example: first visible 10, one header, index 12 gives child 3.
     */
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

    /**
     * Long press on a message body opens the action menu. Ignored while recording. The ids passed
     * depend on the chat kind and are forwarded to the revoke and favorite requests as given.
     */
    @Override
    public void onContentLongClick(long msgId, long localId) {
        if (recordState != RECORD_STATE_NONE) {
            return;
        }
        if (chatType == 1) {
            showMessageOpDialog(msgId, roomId, 0);
        } else if (chatType == 0) {
            showMessageOpDialog(msgId, localId, toUid);
        } else if (chatType == 2) {
            showMessageOpDialog(msgId, localId, 0);
        }
    }
    private String unsentText;
    private Sensor sensor;
    private ChatActivity.HeadsetPlugReceiver headsetPlugReceiver;
    private int pendingCount;
    private View topLayout;
    private GridView smileyGridView;
    private View imImagePicker;
    private ImageView smileyIconView;
    private MonitorEditText inputEt;
    private boolean needFlush = false;
    private boolean isPaused = false;
    private boolean backPressed = false;

    /**
     * Shows the unread tip when some message rows are on screen but fewer than the unread count,
     * since the unread part then runs above the view. Example: 30 unread with 8 rows visible shows
     * the tip with 30, and 5 unread with 8 visible hides it.
     */
    private void updateUnreadTips() {
        if (titleView == null) {
            return;
        }
        int firstIndex = mListView.getFirstVisiblePosition();
        int visibleSize = mListView.getChildCount();
        int headSize = mListView.getHeaderViewsCount();

        int itemCount = 0;
        if (mItems != null && !mItems.isEmpty()) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item == null) {
                    continue;
                }
                if (isMessageItem(item)) {
                    if (i >= (firstIndex - headSize) && i < (firstIndex - headSize + visibleSize)) {
                        itemCount++;
                    }
                }
            }
        }
        if (unreadCount > 0) {
            if ((itemCount > 0 && itemCount < unreadCount)) {
                setViewVisible(titleView, true);
                titleView.setText(getResources().getString(R.string.str_im_unread_count_tips, String.valueOf(unreadCount)));
            } else {
                setViewVisible(titleView, false);
            }
        } else {
            setViewVisible(titleView, false);
        }
    }


    /**
     * True when the last visible row is within five rows of the end: last visible minus headers
     * plus 5 must reach the count. Example: 50 rows with last visible 46 gives 51 >= 50, and 44
     * gives 49, which is false.
     */
    private boolean isNearBottom() {
        boolean isBottom = false;
        if (mListView != null && adapter != null) {
            isBottom = mListView.getLastVisiblePosition() - mListView.getHeaderViewsCount() + 5 >= adapter.getCount();
        }
        return isBottom;
    }

    /**
     * Sets up the title bar's right button. It is hidden in rooms the user has left. In service
     * chats it is the human-service button, shown only while agent id 13000 is assigned. Elsewhere
     * it is the more button.
     */
    private void updateMoreButton() {
        if (chatType == 1 && !BTEngine.singleton().getImMgr().isInRoom(roomId)) {
            humanServiceIcon.setVisibility(View.GONE);
        } else {
            humanServiceIcon.setVisibility(View.VISIBLE);
            if (chatType == 1) {
                humanServiceIcon.setImageResource(R.drawable.ic_btn_more_normal);
            } else if (chatType == 2) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) humanServiceIcon.getLayoutParams();
                layoutParams.setMargins(0, 0, ScreenUtils.dp2px(this, 4.0F), 0);
                humanServiceIcon.setLayoutParams(layoutParams);
                humanServiceIcon.setImageResource(R.drawable.ic_im_personal_service);
                if (BTEngine.singleton().getImMgr().getAgentId() != 13000L) {
                    BTViewUtils.setViewGone(humanServiceIcon);
                }
            } else {
                humanServiceIcon.setImageResource(R.drawable.ic_btn_more_normal);
            }
            // Taps are debounced at 800 ms and ignored while recording. With the keyboard or a
            // panel open, rooms and user chats first close them and open the target screen 230 ms
            // later.
            humanServiceIcon.setOnClickListener(new View.OnClickListener() {
                private long lastClickTime = 0;

                @Override
                public void onClick(View v) {
                    if (recordState != 0) {
                        return;
                    }
                    final long time = SystemClock.elapsedRealtime();
                    if (time - lastClickTime < 800) {
                        return;
                    }
                    lastClickTime = time;
                    if (chatType == 1) {
                        if (isMeasuredSoftInputShown() || isInputPanelShown() || isMorePanelShown()) {
                            openEmojiPanel();
                        } else {
                            openRoomInfo();
                        }
                    } else if (chatType == 0) {
                        if (isMeasuredSoftInputShown() || isInputPanelShown() || isMorePanelShown()) {
                            openMorePanel();
                        } else {
                            toUserOper();
                        }
                    } else if (chatType == 2) {
                        // In service chats a tap asks for a human agent for the current mode,
                        // hides the button and shows the newest message.
                        requestHumanService(pendingMode);
                        if (chatType == 2) {
                            BTViewUtils.setViewGone(humanServiceIcon);
                        }
                        scrollToBottom(false);
                    }
                }
            });
        }
    }


    /**
     * Closes the keyboard and both panels and returns to keyboard mode, then opens room info after
     * 230 ms so the keyboard is gone before the new screen starts.
     */
    private void openEmojiPanel() {
        restoreListWeight();
        hideKeyboard(inputEt);
        hideInputPanel();
        hideMorePanel();
        audioMode = 1;
        updateExpressionIcon();
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openRoomInfo();
                }
            }, 230);
        } else {
            openRoomInfo();
        }
    }

    /**
     * Same sequence as openEmojiPanel, ending in toUserOper.
     */
    private void openMorePanel() {
        restoreListWeight();
        hideKeyboard(inputEt);
        hideInputPanel();
        hideMorePanel();
        audioMode = 1;
        updateExpressionIcon();
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toUserOper();
                }
            }, 230);
        } else {
            toUserOper();
        }
    }

    /**
     * Titles from user profile updates apply only to user chats.
     */
    private void refreshPrivateTitle(String title) {
        if (chatType == 0) {
            updateTitleViews(title);
        }
    }

    /**
     * chatTitle is replaced only by a non-empty room name or user name. Otherwise the previous
     * title is shown again. For users, screenName is preferred over nickname.
     */
    private void loadTitle(int type, long theId) {
        if (type == 1) {
            IMRoom room = BTEngine.singleton().getImMgr().getIMRoom(theId);
            if (room != null) {
                if (!TextUtils.isEmpty(room.getName())) {
                    // The inner check already excludes an empty name, so the default room name is
                    // never chosen here.
                    chatTitle = TextUtils.isEmpty(room.getName()) ? getResources().getString(R.string.str_im_room_name_default) : room.getName();
                }
            }
        } else if (type == 0) {
            IMUser user = BTEngine.singleton().getImMgr().getIMUserById(theId);
            if (user != null) {
                String name = null;
                if (!TextUtils.isEmpty(user.getScreenName())) {
                    name = user.getScreenName();
                } else if (!TextUtils.isEmpty(user.getNickname())) {
                    name = user.getNickname();
                }
                if (!TextUtils.isEmpty(name)) {
                    chatTitle = name;
                }
            }
        }
        updateTitleViews(chatTitle);
    }

    /**
     * Deletes the message from the database, lets ImMgr refresh the conversation record, then
     * removes the row and any file it owned.
     */
    private void deleteMessage(long mid) {
        BTEngine.singleton().getImMgr().deleteMsgInDB(mid, chatType);
        BTEngine.singleton().getImMgr().updateRecordAfterDelete(chatType, userId, toUid, roomId);
        removeItemByMid(mid);
    }

    /**
     * Copies the content of a text row (types 0 or 4) to the clipboard. Other rows pass null. The
     * tip appears only if the clipboard write reports success.
     */
    private void copyMessage(long mid) {
        ImMessageItem item = findItemByMid(mid);
        if (item == null) {
            return;
        }
        String text = null;
        if (item.itemType == 0 ||
                item.itemType == 4) {
            text = item.content;
        }
        if (ClipboardUtils.setText(this, text)) {
            CommonUI.showTipInfo(this, R.string.str_article_copy);
        }
    }

    /**
     * Removes the first row with this mid, then a time tip left with no message under it, stops
     * its clip and deletes its file. The adapter is refreshed only when a row was removed.
     */
    private void removeItemByMid(long mid) {
        if (mItems == null || mItems.isEmpty()) {
            return;
        }
        boolean bChanged = false;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item == null || !isMessageItem(item)) {
                continue;
            }
            ImMessageItem msgItem = (ImMessageItem) item;
            if (msgItem.mid != mid) {
                continue;
            }
            mItems.remove(i);
            removeTimeHeaderAt(i);
            clearItemData(msgItem);
            bChanged = true;
            break;
        }
        if (bChanged) {
            refreshAdapter();
        }
    }

    // Drops the time header left without a message after a removal at pos.
    private void removeTimeHeaderAt(int pos) {
        // Example: in [tip, A, tip, B], removing A at 1 leaves a tip at 1 with another tip at 0,
        // so index 0 goes. Removing the last row makes pos equal the size, and a tip just before
        // it goes.
        if (pos >= 0 && pos < mItems.size() && isTimeItem(mItems.get(pos))) {
            if (pos - 1 >= 0 && pos - 1 < mItems.size() && isTimeItem(mItems.get(pos - 1))) {
                mItems.remove(pos - 1);
            }
        } else if (pos == mItems.size()) {
            if (pos - 1 >= 0 && pos - 1 < mItems.size() && isTimeItem(mItems.get(pos - 1))) {
                mItems.remove(pos - 1);
            }
        }
    }

    /**
     * A time tip is any non-null row of type 9.
     */
    private boolean isTimeItem(BaseItem item) {
        if (item == null || item.itemType != 9) {
            return false;
        }
        return true;
    }


    /**
     * The back label shows the total unread count from Utils.getMsgCount: above 999 it shows the
     * max string, from 1 it shows the count, and at 0 it shows plain back or chat text.
     */
    private void updateCountLabel() {
        if (countView != null) {
            int count = Utils.getMsgCount();
            if (count > 999) {
                countView.setBTText(getResources().getString(R.string.str_chat_count_max));
            } else if (count > 0) {
                countView.setBTText(getResources().getString(R.string.str_chat_count, count));
            } else {
                if (fromNotification) {
                    countView.setBTText(getResources().getString(R.string.str_title_bar_lbtn_back));
                } else {
                    countView.setBTText(getResources().getString(R.string.str_chat));
                }
            }
        }
    }

    /**
     * Back is finished on key up only if its key down reached this activity, so a back press that
     * started in another window does not close the chat.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && backPressed) {
            backPressed = false;
            saveAndFinish();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Returns to the existing main tab, clearing the screens above it, with flags telling it the
     * chat came from a share and whether its list needs a refresh.
     */
    private void openMainTab() {
        Intent intent = new Intent(ChatActivity.this, MainTabActivity.class);
        intent.putExtra("im_share", true);
        intent.putExtra("im_from_share_need_refresh", draftChanged);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Puts the stored draft into the field with the cursor at its end. In keyboard mode the
     * keyboard opens after 400 ms, once the layout has settled. Mention spans are restored after
     * the text. An empty draft clears the field, which matters when a new intent reuses the
     * screen.
     */
    private void restoreDraft() {
        if (inputEt == null) {
            return;
        }
        if (!TextUtils.isEmpty(draftText)) {
            inputEt.requestFocus();
            inputEt.setBTText(draftText);
            inputEt.setSelection(draftText.length());
            if (audioMode == 1) {
                inputEt.postDelayed(new Runnable() {
                    public void run() {
                        showKeyboard(inputEt);
                    }
                }, 400);
            }

            restoreAtSpans();
        } else {
            inputEt.setBTText("");
        }
    }

    /**
     * Re-applies cached member data to every message row, using each row's own room id. User chats
     * are skipped since they have no members.
     */
    private void refreshRoomUsers() {
        if (mItems == null || chatType == 0) {
            return;
        }
        boolean refresh = false;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item == null) {
                continue;
            }
            if (isMessageItem(item)) {
                ImMessageItem msgItem = (ImMessageItem) item;
                msgItem.updateRoomUser(BTEngine.singleton().getImMgr().
                        getRoomUser(msgItem.roomId, msgItem.uid));
                refresh = true;
            }
        }
        if (refresh) {
            refreshAdapter();
        }
    }

    /**
     * The contact's nickname is filled only when it is empty, and only while nicknamePending is set.
     * Any non-null user clears the flag, so this runs at most once.
     */
    private void saveNicknameFromUser(IMUser user) {
        if (user == null) {
            return;
        }

        if (nicknamePending) {
            if (usualContact != null && TextUtils.isEmpty(usualContact.nickname)
                    && !TextUtils.isEmpty(user.getScreenName())) {
                usualContact.nickname = user.getScreenName();
                BTEngine.singleton().getImMgr().saveIMUsualContact(usualContact);
            }
        }
        nicknamePending = false;
    }

    /**
     * Switches between speaker and earpiece on a background thread. A call made while another
     * switch is running is dropped. Earpiece routing turns the speaker off and uses communication
     * mode, and speaker routing uses normal mode.
     */
    private void setSpeakerphone(boolean isOn) {
        if (playThread != null) {
            return;
        }
        playThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (audioManager == null) {
                    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                }
                try {
                    if (isOn) {
                        audioManager.setSpeakerphoneOn(true);
                        audioManager.setMode(AudioManager.MODE_NORMAL);
                    } else {
                        audioManager.setSpeakerphoneOn(false);
                        audioManager.setRouting(AudioManager.MODE_NORMAL, AudioManager.ROUTE_EARPIECE, AudioManager.ROUTE_ALL);
                        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Clearing the field lets the next switch start. It is cleared even after an
                // exception.
                playThread = null;
            }
        });
        playThread.start();
    }

    /**
     * true selects the music stream, used with the speaker, and false the voice-call stream, used
     * with the earpiece.
     */
    private void setAudioStream(boolean handset) {
        if (audioPlayer == null) {
            return;
        }
        if (handset) {
            audioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } else {
            audioPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        }
    }

    /**
     * Shows or hides the route tip. Showing fades it in once, updates its icon and text from the
     * handset setting, and restarts the three-second auto-hide. Hiding fades it out, or drops it
     * at once when isWebAutoPlay is set.
     */
    private void showHandsetTips(boolean show, boolean isWebAutoPlay) {
        if (handsetTipsView == null) {
            return;
        }
        if (show) {
            if (handsetTipsView.getVisibility() != View.VISIBLE) {
                handsetTipsView.setVisibility(View.VISIBLE);
                startAlphaAnimation(handsetTipsView, true);
            }
            if (BTEngine.singleton().getConfig().isHandsetMode()) {
                handsetTipsView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_im_handset_mode, 0, 0, 0);
                handsetTipsView.setBTText(getResources().getString(R.string.str_im_chat_handset_tips));
            } else {
                handsetTipsView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_im_speaker_mode, 0, 0, 0);
                handsetTipsView.setBTText(getResources().getString(R.string.str_im_chat_speakerphone_tips));
            }
            hideHandsetTipsDely();
        } else {
            if (handsetTipsView.getVisibility() == View.VISIBLE) {
                if (!isWebAutoPlay) {
                    startAlphaAnimation(handsetTipsView, false);
                } else {
                    handsetTipsView.clearAnimation();
                }
                handsetTipsView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Restarts the three-second timer by removing any pending hide message before sending a new
     * one.
     */
    public void hideHandsetTipsDely() {
        if (mHandler != null) {
            android.os.Message msg = android.os.Message.obtain();
            msg.what = 24;
            if (mHandler.hasMessages(24)) {
                mHandler.removeMessages(24);
            }
            mHandler.sendMessageDelayed(msg, 3000);
        }
    }

    /**
     * Fades the view in or out over 500 ms and keeps the final alpha after the animation ends.
     */
    public void startAlphaAnimation(View view, boolean isShow) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
        AlphaAnimation hiddenAnimation = new AlphaAnimation(1.0F, 0.0F);
        alphaAnimation.setDuration(500);
        hiddenAnimation.setDuration(500);
        alphaAnimation.setFillAfter(true);
        hiddenAnimation.setFillAfter(true);
        if (isShow) {
            view.startAnimation(alphaAnimation);
        } else {
            view.startAnimation(hiddenAnimation);
        }
    }

    /**
     * Shows the title, and for rooms the member count as "(n)" when known. In handset mode an
     * earpiece icon is added next to it. An empty title changes nothing.
     */
    private void updateTitleViews(String chatTitle) {
        if (TextUtils.isEmpty(chatTitle)) {
            return;
        }
        if (titleTextView != null) {
            titleTextView.setBTText(chatTitle);
        }
        int size = 0;
        if (chatType == 1) {
            IMRoom room = BTEngine.singleton().getImMgr().getIMRoom(roomId);
            if (room != null && room.getSize() != null) {
                size = room.getSize();
            }
        }

        if (groupSizeView != null) {
            if (size > 0) {
                groupSizeView.setBTText("(" + size + ")");
            } else {
                groupSizeView.setBTText("");
            }
            if (BTEngine.singleton().getConfig().isHandsetMode()) {
                groupSizeView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.im_chat_titlebar_drawable_padding));
                groupSizeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_im_chat_title_handset, 0);
            } else {
                groupSizeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

    /**
     * The argument is the index of the current clip. Returns the first later voice row still
     * marked unplayed, or null when there is none or nothing is tagged as playing.
     */
    private ImMessageItem findNextAudioItem(int findTimes) {
        if (mItems == null || mItems.isEmpty()) {
            return null;
        }
        ChatActivity.IdHolder h = null;
        try {
            h = (ChatActivity.IdHolder) audioPlayer.getTag();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (h == null) {
            return null;
        }
        for (int i = findTimes + 1; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item == null) {
                continue;
            }
            if (item.itemType == 2 || item.itemType == 6) {
                ImMessageItem audioItem = (ImMessageItem) item;
                if (audioItem.audioPlayState == 1) {
                    return audioItem;
                }
            }
        }
        return null;
    }

    /**
     * Listens for headset plug changes. onDestroy unregisters the receiver stored here.
     */
    private void registerHeadsetReceiver() {
        headsetPlugReceiver = new ChatActivity.HeadsetPlugReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.HEADSET_PLUG");
        registerReceiver(headsetPlugReceiver, filter);
    }

    /**
     * Lists the mentioned uids without duplicates, in span order. Example: spans for 5, 7, 5 give
     * [5, 7]. Returns null when there are no spans.
     */
    private List<Long> getAtUids() {
        List<Long> list = null;
        if (atSpans != null && atSpans.length > 0) {
            list = new ArrayList<>();
            for (IMAtStyleSpan span : atSpans) {
                if (span != null && !list.contains(span.getUid())) {
                    list.add(span.getUid());
                }
            }
        }
        return list;
    }

    /**
     * Closes the keyboard and both panels. Expression mode falls back to keyboard mode so the
     * expression icon resets. Voice and add modes keep their value.
     */
    private void restoreInputState() {
        restoreListWeight();
        hideKeyboard(inputEt);
        hideInputPanel();
        hideMorePanel();
        if (audioMode == 3) {
            audioMode = 1;
            updateExpressionIcon();
        }
    }

    /**
     * Rows that can be revoked: own-side share, text, image, voice and video (10, 0, 1, 2, 3).
     */
    private boolean isWithdrawableType(ImMessageItem item) {
        if (item == null) {
            return false;
        }
        int itemType = item.itemType;
        return itemType == 10 || itemType == 0 || itemType == 1 || itemType == 2 || itemType == 3;
    }

    /**
     * True when the message is more than two minutes (120,000 ms) old. Example: created 130 s ago
     * gives true, 110 s gives false.
     */
    private boolean isOlderThanTwoMinutes(ImMessageItem item) {
        if (item == null) {
            return false;
        }
        long currentTime = System.currentTimeMillis();
        if (currentTime - item.createTime > 2 * 60 * 1000) {
            return true;
        }
        return false;
    }


    /**
     * Turns a revoked message into a revoke tip: its clip is stopped, its file deleted, then the
     * type becomes 20 with the new content. Empty content is ignored, and only the first matching
     * row changes.
     */
    private void updateMessageContent(long mid, String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        boolean bChanged = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item == null) {
                    continue;
                }
                if (isMessageItem2(item)) {
                    ImMessageItem msgItem = (ImMessageItem) item;
                    if (msgItem.mid != mid) {
                        continue;
                    }
                    clearItemData(msgItem);
                    msgItem.itemType = 20;
                    msgItem.content = content;
                    bChanged = true;
                    break;
                }
            }
        }
        if (bChanged) {
            refreshAdapter();
        }
    }

    /**
     * Content rows a revoke can replace: images, videos, voice, shares, text and answers from both
     * sides.
     */
    private boolean isMessageItem2(BaseItem item) {
        if (item == null) {
            return false;
        }
        return item.itemType == 1
                || item.itemType == 5
                || item.itemType == 3
                || item.itemType == 7
                || item.itemType == 2
                || item.itemType == 6
                || item.itemType == 10
                || item.itemType == 11
                || item.itemType == 0
                || item.itemType == 4
                || item.itemType == 24;
    }

    /**
     * Stops playback only when the playing clip belongs to this message.
     */
    private void stopAudioIfPlaying(long mid) {
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            ChatActivity.IdHolder h = null;
            try {
                h = (ChatActivity.IdHolder) audioPlayer.getTag();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (h != null && h.mid == mid) {
                stopAudio();
            }
        }
    }

    /**
     * Deletes the file of a row's first file item: the source file for local items, and the cached
     * copy for remote ones.
     */
    private void deleteLocalFile(ImMessageItem msgItem) {
        if (msgItem == null || msgItem.fileItemList == null
                || msgItem.fileItemList.isEmpty()) {
            return;
        }
        FileItem fileItem = msgItem.fileItemList.get(0);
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
        String filePath = null;
        if (fileItem.local) {
            if (fileItem.fileData instanceof LocalFileData) {
                LocalFileData fileData = (LocalFileData) fileItem.fileData;
                filePath = fileData.getSrcFilePath();
            }
        } else {
            if (fileItem.fileData instanceof FileData) {
                FileData fileData = (FileData) fileItem.fileData;
                String[] list = ImageUrlUtil.getFileUrl(fileData);
                if (list != null) {
                    filePath = list[1];
                }
            }
        }

        BTFileUtils.deleteFile(filePath);
    }

    /**
     * Voice rows also stop their clip if it is playing. Image and video rows only delete their
     * file.
     */
    private void clearItemData(ImMessageItem msgItem) {
        if (msgItem == null) {
            return;
        }
        if (msgItem.itemType == 6 ||
                msgItem.itemType == 2) {
            stopAudioIfPlaying(msgItem.mid);
            deleteLocalFile(msgItem);
        } else if (msgItem.itemType == 7
                || msgItem.itemType == 3
                || msgItem.itemType == 5
                || msgItem.itemType == 1) {
            deleteLocalFile(msgItem);
        }
    }
    private ImageView modeIconView;
    private View panelView;
    private ChatMessageAdapter chatAdapter;
    private boolean firstLoaded = false;
    private boolean needRefresh;
    private Thread workThread = null;


    /**
     * Draws mItems. The view type is the item type, so recycled views always match the layout of
     * their row.
     */
    class ChatMessageAdapter extends BaseAdapter {
        private Context context;

        ChatMessageAdapter(Context c) {
            context = c;
        }

        /**
         * Item types run from 0 to 24, so 25 view types cover every type in use.
         */
        @Override
        public int getViewTypeCount() {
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
            if (mItems == null || i < 0 || i >= mItems.size()) {
                return null;
            }
            return mItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Inflates a layout for the row's type when no recycled view is given, then binds the
         * item. A row with no data, or a type with no layout, returns null.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            BaseItem object = (BaseItem) getItem(i);
            if (object == null) return null;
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
                    // The load-more row keeps a holder so its progress view and texts are found
                    // once.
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
            // BTMovementMethod is shared, and text rows register this activity as its link
            // listener so link taps reach onLinkClicked.
            if (view == null) return null;
            BTMovementMethod move = BTMovementMethod.getInstance();
            switch (object.itemType) {
                case 0:
                case 4:{
                    IMBaseTextItemView textItemView = (IMBaseTextItemView) view;
                    ImMessageItem imItem = (ImMessageItem) object;
                    // Rooms of type 1 hide baby birth info on every row.
                    if (chatType == 1 && roomType == 1) {
                        textItemView.setNeedHideBirth(true);
                    }
                    textItemView.setInfo(imItem);
                    move.addOnBTMovementListener(ChatActivity.this);
                    textItemView.setListener(ChatActivity.this);
                    FileItem fileItem = null;
                    if (imItem.userItem != null) {
                        fileItem = imItem.userItem.avatarItem;
                    }
                    // The default avatar is the male bitmap when the profile says so, otherwise
                    // null, and it is shown until the real avatar loads.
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
                    if (chatType == 1 && roomType == 1) {
                        ((ImAnswerItemView)view).setNeedHideBirth(true);
                    }
                    move.addOnBTMovementListener(ChatActivity.this);
                    ImAnswerItemView answerItemView = (ImAnswerItemView) view;
                    answerItemView.setInfo(imMessageItem, move);
                    answerItemView.setListener(ChatActivity.this);
                    FileItem avatarFileItem = null;
                    if (imMessageItem.userItem != null) {
                        avatarFileItem = imMessageItem.userItem.avatarItem;
                    }
                    Bitmap defaultAvatar = getAvatarBitmap(imMessageItem.userItem);
                    if (avatarFileItem != null) {
                        avatarFileItem.isAvatar = true;
                    }
                    answerItemView.setAvatar(defaultAvatar);
                    BTImageLoader.loadImage(ChatActivity.this, avatarFileItem, answerItemView);
                    break;
                case 1:
                case 5:{
                    ImMessageItem imItem = (ImMessageItem) object;
                    if (chatType == 1 && roomType == 1) {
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
                    if (imItem.fileItemList != null && !imItem.fileItemList.isEmpty()) {
                        imageFileItem = imItem.fileItemList.get(0);
                        if (imageFileItem != null) {
                            imageFileItem.index = 0;
                        }
                    }
                    // The thumbnail is cleared before loading so a recycled view never shows the
                    // previous row's image.
                    imageItemView.setThumb(null);
                    BTImageLoader.loadImage(ChatActivity.this, imageFileItem, imageItemView.getThumb());
                    break;
                }
                case 2:
                case 6: {
                    ImMessageItem imItem = (ImMessageItem) object;
                    if (chatType == 1 && roomType == 1) {
                        ((IMBaseVoiceItemView)view).setNeedHideBirth(true);
                    }
                    IMBaseVoiceItemView voiceItemView = (IMBaseVoiceItemView) view;
                    voiceItemView.setInfo(imItem);
                    int state = 0;
                    // The current play state is shown only on the row whose mid matches the
                    // player's tag. Other voice rows show idle.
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
                    if (chatType == 1 && roomType == 1) {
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
                    videoItemView.setThumb(null);
                    BTImageLoader.loadImage(ChatActivity.this, videoFileItem, videoItemView.getThumb());
                    break;
                }
                // The load-more row always shows its spinner, as the next page is requested as
                // soon as it is reached.
                case 8: {
                    Common.MoreItemHolder holder = (Common.MoreItemHolder) view.getTag();
                    if (holder != null) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.more.setVisibility(View.GONE);
                        holder.loading.setVisibility(View.GONE);
                    }
                    break;
                }
                case 9: {
                    ImTimeTipItem timeTipItem = (ImTimeTipItem) object;
                    IMTipItemView tipItemView = (IMTipItemView) view;
                    tipItemView.setInfo(timeTipItem);
                    break;
                }
                case 10:
                case 11: {
                    ImMessageItem imItem = (ImMessageItem) object;
                    if (chatType == 1 && roomType == 1) {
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
                        // Share rows set their avatar and thumbnail display size before loading,
                        // so the loader scales to these dimensions.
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
                    // Tip-style message rows show their message text in the tip view.
                    ImMessageItem serviceItem = (ImMessageItem) object;
                    ((IMTipItemView) view).setInfo(serviceItem);
                    break;
                case 16:{
                    ImMessageItem imItem = (ImMessageItem) object;
                    if (chatType == 1 && roomType == 1) {
                        ((IMBaseTextItemView)view).setNeedHideBirth(true);
                    }
                    IMBaseTextItemView textItemView = (IMBaseTextItemView) view;
                    textItemView.setInfo(imItem);
                    move.addOnBTMovementListener(ChatActivity.this);
                    // Unknown messages show fixed unknown-content text instead of their content,
                    // with no default avatar.
                    textItemView.setContent(getResources().getString(R.string.str_im_unident_message_content));
                    textItemView.setListener(ChatActivity.this);
                    FileItem fileItem = null;
                    if (imItem.userItem != null) {
                        fileItem = imItem.userItem.avatarItem;
                    }
                    if (fileItem != null) {
                        fileItem.isAvatar = true;
                    }
                    textItemView.setAvatar(null);
                    BTImageLoader.loadImage(ChatActivity.this, fileItem, textItemView);
                    break;
                }
                // Tip rows for unknown types show the unknown-content text in the tip view.
                case 21:{
                    ImMessageItem imItem = (ImMessageItem) object;
                    IMTipItemView tipItemView = (IMTipItemView) view;
                    tipItemView.setInfo(imItem);
                    tipItemView.setContent(getResources().getString(R.string.str_im_unident_message_content));
                    break;
                }
                // The pre-sale card gets this activity as listener, so its send and resend taps
                // reach onSendLink and onContentClick.
                case 23: {
                    ImMessageItem imItem = (ImMessageItem) object;
                    IMPreSaleItemView shareItemView = (IMPreSaleItemView) view;
                    shareItemView.setListener(ChatActivity.this);
                    shareItemView.setInfo(imItem);
                    FileItem shareFileItem = null;
                    if (imItem.fileItemList != null && !imItem.fileItemList.isEmpty()) {
                        shareFileItem = imItem.fileItemList.get(0);
                        if (shareFileItem != null) {
                            shareFileItem.index = 0;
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

        /**
         * Decodes the male default avatar when the cached profile of the row's user says male, and
         * returns null otherwise. The bitmap is decoded again on every bind.
         */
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
     * Returns the first pre-sale card (type 23), or null.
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
     * Removes the first pre-sale card without refreshing.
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
    private String pendingText;
    /**
     * Sends the pre-sale card. Without a real agent (id below 0 or equal to 13000) the card is
     * dropped and the auto QA message is sent instead. Otherwise the card gets a new local id,
     * goes out as a share message, and the share check is run once the network is up.
     */
    @Override
    public void onSendLink() {
        final ImMgr imMgr = BTEngine.singleton().getImMgr();
        ImMessageItem imMessageItem = findPreSaleItem();
        if (imMessageItem != null) {
            removePreSaleItem();
            refreshAdapter();
            if (imMgr.getAgentId() < 0 || imMgr.getAgentId() == 13000L) {
                BTExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        imMgr.sendAutoRootQaMessage(pendingMode);
                    }
                });
            } else {
                int id = newLocalId(2);

                imMessageItem.localId = id;
                imMessageItem.mid = id;
                boolean isShouldCmd = false;
                // Offline, or with the IM link down, the card is marked failed (status 3) and
                // ImMgr is not asked to send it.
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
     * Turns the card into a service share message with numId from lastMsgDate. A failed card is
     * added to ImMgr's failed list. The row is added as a message of type 7, which becomes share
     * view type 10.
     */
    private void sendShareItem(ImMessageItem item) {
        if (item == null || item.shareData == null) {
            return;
        }
        item.shareData.numId = lastMsgDate;
        final ImMgr imMgr = BTEngine.singleton().getImMgr();
        IMServiceMessageV1 msg = BTShareUtils.sendServiceShareMsg(item);
        if (item.status == 3) {
            imMgr.addFailedLocalId2List(msg);
        }
        addMessageItem(msg, 7);
    }

    /**
     * Shows text as a fake service message already marked sent (status 2, local 0) and stores it
     * in ImMgr without sending it.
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
     * Turns a smiley page and cell into an index at 31 cells per page, the same page size
     * initExpressionPanel uses. Example: page 2, cell 4 gives 66.
     */
    private int combineHash(int one, int two) {
        return one * 31 + two;
    }

    /**
     * Maps the media type from BTFileUtils to the type code addMessageItem takes: 1 image gives 2,
     * 2 voice gives 3, 3 video gives 6, and anything else gives 1 (text).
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
        // chatType of 1 names the room page and 0 the P2P page. Every other value is reported as
        // the service page.
        if (chatType == 1) {
            return "IM_Room";
        } else if (chatType == 0) {
            return "IM_P2P";
        }
        return "IM_Service";
    }

    /**
     * Tells the base class which row type is the load-more row, so its paging triggers on type 8.
     */
    @Override
    public int getBTItemMoreType() {
        return 8;
    }

    /**
     * Lets the base class page upward, calling onBTUpMore when the top load-more row is reached.
     */
    @Override
    public boolean isUpLoadMore() {
        return true;
    }

    /**
     * Accuracy changes of the proximity sensor are not needed.
     */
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
