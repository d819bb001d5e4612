package com.dw.btime.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.AddPhotoHelper;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.MainTabActivity;
import com.dw.btime.R;
import com.dw.btime.SmileyParser;
import com.dw.btime.core.utils.ClipboardUtils;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.im.IMRoom;
import com.dw.btime.dto.im.IMUser;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.im.structv1.IMUsualContactV1;
import com.dw.btime.im.view.IMAtStyleSpan;
import com.dw.btime.im.view.ImMessageItem;
import com.dw.btime.media.AudioPlayer;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BTMovementMethod;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.MonitorEditText;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.ScrollLayout;
import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends BTUrlBaseActivity implements SensorEventListener,
        AddPhotoHelper.OnHelperResultListener, OnMessageOpListener, AudioPlayer.OnAutoPlayListener, AudioPlayer.OnErrorListener, AudioPlayer.OnStateChangedListener, BTMovementMethod.OnBTMovementListener {
    private PauseRunnable pauseRunnable;
    private long userId;
    private long roomId;
    private long userId2;
    private int lastMsgCount;
    private long targetMsgId;
    private TextView titleView;
    private MonitorTextView handsetTipsView;
    private int unreadCount;
    private String draftText;
    private String draftText2;
    private String unsentText;
    private int pendingMode;
    private boolean fromNotification;
    private int screenHeight;
    private boolean draftChanged;
    private IMUsualContactV1 usualContact;
    private boolean isLoading2;
    private AudioManager audioManager;
    private SensorManager sensorManager;
    private Sensor sensor;
    private PowerManager.WakeLock wakeLock;
    private boolean isAtMode;
    private ChatActivity.HeadsetPlugReceiver headsetPlugReceiver;
    private int pendingCount;
    private IMAtStyleSpan[] atSpans;
    private MonitorTextView titleTextView;
    private MonitorTextView groupSizeView;
    private MonitorTextView countView;
    private ImageView humanServiceIcon;
    private ChatActivity.ChatAdapter adapter;
    private ScrollLayout scrollLayout;
    private SmileyParser smileyParser;
    private View topLayout;
    private GridView smileyGridView;
    private boolean isRecordingAudio;
    private View imImagePicker;
    private ImageView audioIconView;
    private ImageView smileyIconView;
    private MonitorEditText inputEt;
    private View bottomLayout;
    private Button sendButton;
    private long recordDuration;
    private View cancelRecordView;
    private AudioPlayer audioPlayer;
    private int chatType2;
    private int pageSize = 2000;
    private int audioMode = 1;
    private int recordState = 0;
    private boolean finishing = false;
    private boolean isLoading = false;
    private boolean needFlush = false;
    private boolean isPaused = false;
    private Thread playThread = null;
    private boolean backPressed = false;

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
                // A state of 0 means unplugged: output follows the configured handset mode. A
                // state of 1 means plugged: the speakerphone is always turned off. Other values
                // change nothing.
                int state = intent.getIntExtra("state", 0);
                if (state == 0) {
                    if (BTEngine.singleton().getConfig().isHandsetMode()) {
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

    /** Tag attached to the audio player: id of the message being played. */
    static class IdHolder {
        long mid;

        private IdHolder() {}
    }

    /**
     * Runs in order: mark stopped, stop playback, start recording, then pause the music service.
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

    private void updateUnreadTips1() {
        if (titleView == null) {
            return;
        }
        // List positions include header views, so subtracting headSize turns them into mItems
        // indices. Example: with firstIndex 3, headSize 1 and 5 visible children, the indices 2 to
        // 6 count as on screen.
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
        // The tip shows only when some messages are visible but fewer than unreadCount. It is
        // hidden when there are no unread messages, or when every unread message fits on screen.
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


    private boolean isNearBottom() {
        boolean isBottom = false;
        if (mListView != null && adapter != null) {
            // This counts as the bottom when within 5 rows of the last adapter item. Example: last
            // visible 20, 1 header, 24 items gives 20 - 1 + 5 = 24 >= 24, which is true.
            isBottom = mListView.getLastVisiblePosition() - mListView.getHeaderViewsCount() + 5 >= adapter.getCount();
        }
        return isBottom;
    }

    private void updateMoreButton() {
        // In a room (type 1) the icon is hidden once the user is no longer a member. Type 2 also
        // hides it unless getAgentId returns 13000.
        if (chatType2 == 1 && !BTEngine.singleton().getImMgr().isInRoom(roomId)) {
            humanServiceIcon.setVisibility(View.GONE);
        } else {
            humanServiceIcon.setVisibility(View.VISIBLE);
            if (chatType2 == 1) {
                humanServiceIcon.setImageResource(R.drawable.ic_btn_more_normal);
            } else if (chatType2 == 2) {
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
            // A new listener is created on each call, so the 800 ms debounce starts fresh. Clicks
            // are ignored while recordState is not 0.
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
                    if (chatType2 == 1) {
                        // When the keyboard or a panel is open, they are closed first and the next
                        // screen opens after a delay. Otherwise it opens at once.
                        if (isSoftInputShown2() || isInputPanelShown() || isMorePanelShown()) {
                            openEmojiPanel();
                        } else {
                            openRoomInfo();
                        }
                    } else if (chatType2 == 0) {
                        if (isSoftInputShown2() || isInputPanelShown() || isMorePanelShown()) {
                            openMorePanel();
                        } else {
                            shareToSina2();
                        }
                    } else if (chatType2 == 2) {
                        shareByType(pendingMode);
                        if (chatType2 == 2) {
                            BTViewUtils.setViewGone(humanServiceIcon);
                        }
                        scrollToBottom(false);
                    }
                }
            });
        }
    }


    /**
     * The room info opens 230 ms after the keyboard and panels are hidden. Without a handler it
     * opens immediately.
     */
    private void openEmojiPanel() {
        restoreListWeight();
        hideKeyboard(inputEt);
        hideInputPanel();
        hideMorePanel();
        audioMode = 1;
        advanceWebProgress();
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
     * Same sequence as openEmojiPanel, ending in shareToSina2.
     */
    private void openMorePanel() {
        restoreListWeight();
        hideKeyboard(inputEt);
        hideInputPanel();
        hideMorePanel();
        audioMode = 1;
        advanceWebProgress();
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    shareToSina2();
                }
            }, 230);
        } else {
            shareToSina2();
        }
    }

    private void refreshPrivateTitle(String title) {
        if (chatType2 == 0) {
            updateTitleViews(title);
        }
    }

    /**
     * draftText is replaced only by a non-empty room name or user name. Otherwise the previous
     * title is shown again. For users, screenName is preferred over nickname.
     */
    private void loadTitle(int type, long theId) {
        if (type == 1) {
            IMRoom room = BTEngine.singleton().getImMgr().getIMRoom(theId);
            if (room != null) {
                if (!TextUtils.isEmpty(room.getName())) {
                    draftText = TextUtils.isEmpty(room.getName()) ? getResources().getString(R.string.str_im_room_name_default) : room.getName();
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
                    draftText = name;
                }
            }
        }
        updateTitleViews(draftText);
    }

    /**
     * The row is deleted from the database and the chat record updated before the list item is
     * removed.
     */
    private void deleteMessage(long mid) {
        BTEngine.singleton().getImMgr().deleteMsgInDB(mid, chatType2);
        BTEngine.singleton().getImMgr().updateRecordAfterDelete(chatType2, userId, userId2, roomId);
        removeItemByMid(mid);
    }

    private void copyMessage(long mid) {
        ImMessageItem item = findItemByMid(mid);
        if (item == null) {
            return;
        }
        String text = null;
        // Only types 0 and 4 have text. For other types null is passed, and the tip appears only
        // if setText reports success.
        if (item.itemType == 0 ||
                item.itemType == 4) {
            text = item.content;
        }
        if (ClipboardUtils.setText(this, text)) {
            CommonUI.showTipInfo(this, R.string.str_article_copy);
        }
    }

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
            // Remove the item before calling removeTimeHeaderAt, which inspects the shifted list.
            // Only the first item with this mid is removed.
            mItems.remove(i);
            removeTimeHeaderAt(i);
            // Audio playback and local files are released only after the item has left the list.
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

    private boolean isTimeItem(BaseItem item) {
        if (item == null || item.itemType != 9) {
            return false;
        }
        return true;
    }


    /**
     * Counts above 999 use the capped label. A count of 0 shows "back" when opened from a
     * notification, otherwise the plain chat label.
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
     * Back is only marked here, and the screen is finished on the matching key-up.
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
        // A back key-up whose key-down was not seen by this activity falls through to super, so it
        // does not finish this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && backPressed) {
            backPressed = false;
            saveAndFinish();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    private void openMainTab() {
        Intent intent = new Intent(ChatActivity.this, MainTabActivity.class);
        intent.putExtra("im_share", true);
        intent.putExtra("im_from_share_need_refresh", draftChanged);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(intent);
    }

    /**
     * The keyboard is opened 400 ms later, and only in audioMode 1. An empty draft clears the
     * input.
     */
    private void restoreDraft() {
        if (inputEt == null) {
            return;
        }
        if (!TextUtils.isEmpty(draftText2)) {
            inputEt.requestFocus();
            inputEt.setBTText(draftText2);
            inputEt.setSelection(draftText2.length());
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
     * Private chats (type 0) have no room users to refresh.
     */
    private void refreshRoomUsers() {
        if (mItems == null || chatType2 == 0) {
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
     * The contact's nickname is filled only when it is empty, and only while isLoading2 is set.
     * Any non-null user clears the flag, so this runs at most once.
     */
    private void saveNicknameFromUser(IMUser user) {
        if (user == null) {
            return;
        }

        if (isLoading2) {
            if (usualContact != null && TextUtils.isEmpty(usualContact.nickname)
                    && !TextUtils.isEmpty(user.getScreenName())) {
                usualContact.nickname = user.getScreenName();
                BTEngine.singleton().getImMgr().saveIMUsualContact(usualContact);
            }
        }
        isLoading2 = false;
    }

    /**
     * A request that arrives while an earlier one is still running is dropped, not queued.
     * playThread is cleared at the end of the run so the next call can proceed. Failures from
     * AudioManager are only printed.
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
                playThread = null;
            }
        });
        playThread.start();
    }

    /**
     * true selects STREAM_MUSIC and false selects STREAM_VOICE_CALL.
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

    private void showHandsetTips(boolean show, boolean isWebAutoPlay) {
        if (handsetTipsView == null) {
            return;
        }
        if (show) {
            // The fade-in runs only when the tip was not already visible. Repeated shows only
            // refresh the icon, the text and the hide timer.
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
                // For web auto-play the tip is hidden at once, with no fade-out.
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
     * Any pending hide message (what 24) is replaced, so the tip hides 3 s after the most recent
     * show.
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

    public void startAlphaAnimation(View view, boolean isShow) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
        AlphaAnimation hiddenAnimation = new AlphaAnimation(1.0F, 0.0F);
        alphaAnimation.setDuration(500);
        hiddenAnimation.setDuration(500);
        // fillAfter keeps the final alpha after the 500 ms fade. Without it the view would jump
        // back to full opacity.
        alphaAnimation.setFillAfter(true);
        hiddenAnimation.setFillAfter(true);
        if (isShow) {
            view.startAnimation(alphaAnimation);
        } else {
            view.startAnimation(hiddenAnimation);
        }
    }

    /**
     * An empty title returns before the group size and handset icon are updated. The size applies
     * only to rooms, for example "(12)". A size of 0 or an unknown size clears the label.
     */
    private void updateTitleViews(String draftText) {
        if (TextUtils.isEmpty(draftText)) {
            return;
        }
        if (titleTextView != null) {
            titleTextView.setBTText(draftText);
        }
        int size = 0;
        if (chatType2 == 1) {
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
     * The search starts at index findTimes + 1 in mItems and returns the first audio item (type 2
     * or 6) whose audioPlayState is 1. It returns null when the player's tag is missing or is not
     * an IdHolder.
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
     * ACTION_HEADSET_PLUG is a sticky broadcast, so the receiver is called once soon after
     * registering with the current plug state.
     */
    private void registerHeadsetReceiver() {
        headsetPlugReceiver = new ChatActivity.HeadsetPlugReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.HEADSET_PLUG");
        registerReceiver(headsetPlugReceiver, filter);
    }

    /**
     * Returns null, not an empty list, when there are no spans. Repeated uids are kept once, in
     * first-seen order.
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
     * Unlike openEmojiPanel, audioMode is reset only when it is 3.
     */
    private void restoreInputState() {
        restoreListWeight();
        hideKeyboard(inputEt);
        hideInputPanel();
        hideMorePanel();
        if (audioMode == 3) {
            audioMode = 1;
            advanceWebProgress();
        }
    }

    private boolean isWithdrawableType(ImMessageItem item) {
        if (item == null) {
            return false;
        }
        int itemType = item.itemType;
        return itemType == 10 || itemType == 0 || itemType == 1 || itemType == 2 || itemType == 3;
    }

    /**
     * The check compares the device clock with createTime, using a 2 * 60 * 1000 = 120000 ms
     * limit. A createTime in the future gives a negative gap and returns false.
     */
    private boolean isOlderThanTwoMinutes(ImMessageItem item1) {
        if (item1 == null) {
            return false;
        }
        long currentTime = System.currentTimeMillis();
        if (currentTime - item1.createTime > 2 * 60 * 1000) {
            return true;
        }
        return false;
    }


    private void updateMessageContent(long mid, String content) {
        // Empty content leaves the item untouched.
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
                    // This must run before itemType changes, because clearItemData picks its work
                    // from the old type. Only the first item whose mid matches becomes type 20.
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
     * Playback is stopped only if the player's current tag names this mid, so audio from another
     * message keeps playing.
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
     * Only the first file of the message is considered. fileData is built from gsonData when
     * missing and kept on the item. A local file yields its source path. A remote file yields the
     * second entry returned by getFileUrl.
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

    private void clearItemData(ImMessageItem msgItem) {
        if (msgItem == null) {
            return;
        }
        // For audio types, playback is stopped before the file is deleted.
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

}
