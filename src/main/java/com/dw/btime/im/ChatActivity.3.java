package com.dw.btime.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.AddPhotoHelper;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.R;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ImMgr;
import com.dw.btime.im.structv1.IMBaseMsgV1;
import com.dw.btime.im.structv1.IMRoomMessageV1;
import com.dw.btime.im.structv1.IMServiceMessageV1;
import com.dw.btime.im.structv1.IMUserMessageV1;
import com.dw.btime.im.structv1.IMUsualContactV1;
import com.dw.btime.im.view.IMBTListView;
import com.dw.btime.im.view.ImMessageItem;
import com.dw.btime.im.view.ImTimeTipItem;
import com.dw.btime.media.AudioPlayer;
import com.dw.btime.media.AudioRecorder;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.BTMovementMethod;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.MonitorEditText;
import com.dw.btime.view.MonitorTextView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatActivity extends BTUrlBaseActivity implements AddPhotoHelper.OnHelperResultListener, SensorEventListener, OnMessageOpListener, AudioPlayer.OnAutoPlayListener, AudioPlayer.OnErrorListener, AudioPlayer.OnStateChangedListener, BTMovementMethod.OnBTMovementListener {
    private int chatType;
    private long userId;
    private long userId2;
    private long roomId;
    private long targetMsgId;
    private IMUsualContactV1 usualContact;
    private int unreadCount;
    private String extraText;
    private TextView titleView;
    private MonitorTextView handsetTipsView;
    private boolean isListLoaded;
    private ChatMessageAdapter adapter;
    private int screenHeight;
    private View bottomBarView;
    private View inputPanel;
    private ImageView audioIconView;
    private TextView hintView;
    private MonitorEditText inputEditText;
    private ImageButton actionButton;
    private AudioRecorder audioRecorder;
    private Button sendButton;
    private long lastRecordTime;
    private View cancelRecordView;
    private View emojiPanel;
    private TextView hintView2;
    private View moreMenu;
    private int chatType2;
    private int listState;
    private int intervalMillis = 2000;
    private String cachedText = null;
    private boolean isPending = false;
    private boolean isAutoScroll = true;
    private boolean isRecordingAudio = false;
    class HeadsetPlugReceiver extends BroadcastReceiver {
        private HeadsetPlugReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || TextUtils.isEmpty(intent.getAction()) ||
                    !intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                return;
            }
            if (audioManager == null){
                audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            }
            int state = intent.getIntExtra("state", 0);
            if(state == 0){
                if(BTEngine.singleton().getConfig().isHandsetMode()) {
                    setSpeakerphone(false);
                    setAudioStream(false);
                }else {
                    setSpeakerphone(true);
                    setAudioStream(true);
                }
            }else if(state == 1){
                setSpeakerphone(false);
                setAudioStream(false);
            }
        }
    }
    private void initViews() {
        bottomBarView = findViewById(R.id.title_bar);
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
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setViewVisible(titleView, false);
                if (unreadCount > 20) {
                    isAutoScroll = false;
                    isListLoaded = true;
                    if (chatType2 == 1) {
                        List<IMRoomMessageV1> msgList;
                        long lastReadMsgId = BTEngine.singleton().getImMgr().getLastReadMsgId(1, roomId);
                        msgList = BTEngine.singleton().getImMgr().getIMRoomMessageListAsc(roomId, lastReadMsgId);
                        if (msgList != null && !msgList.isEmpty()) {
                            chatType = unreadCount - msgList.size() > 0 ? (unreadCount - msgList.size()) : 0;
                            loadMessages(msgList, null, null, true, false, false);
                        }
                    } else if (chatType2 == 0) {
                        List<IMUserMessageV1> msgList;
                        long lastReadMsgId = BTEngine.singleton().getImMgr().getLastReadMsgId(0, userId2);
                        msgList = BTEngine.singleton().getImMgr().getIMUserMessageListAsc(userId, userId2, lastReadMsgId);
                        if (msgList != null && !msgList.isEmpty()) {
                            chatType = unreadCount - msgList.size() > 0 ? (unreadCount - msgList.size()) : 0;
                            loadMessages(null, msgList, null, true, false, false);
                        }
                    } else if (chatType2 == 2) {
                        List<IMServiceMessageV1> msgList;
                        long lastReadMsgId = BTEngine.singleton().getImMgr().getLastReadMsgId(2, -9999L);
                        msgList = BTEngine.singleton().getImMgr().getIMServiceMessageListAsc(lastReadMsgId);
                        if (msgList != null && !msgList.isEmpty()) {
                            chatType = unreadCount - msgList.size() > 0 ? (unreadCount - msgList.size()) : 0;
                            loadMessages(null, null, msgList, true, false, false);
                        }
                    }
                } else {
                    long lastReadMsgId = 0;
                    if (chatType2 == 1) {
                        lastReadMsgId = BTEngine.singleton().getImMgr().getLastReadMsgId(1, roomId);
                    } else if (chatType2 == 0) {
                        lastReadMsgId = BTEngine.singleton().getImMgr().getLastReadMsgId(0, userId2);
                    } else if (chatType2 == 2) {
                        lastReadMsgId = BTEngine.singleton().getImMgr().getLastReadMsgId(2, -9999L);
                    }
                    int pos = setupSkuView(lastReadMsgId);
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
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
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
        addFooterSpacer();
    }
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

    private boolean isSoftInputShown2() {
        return getSoftInputHeight2() > 0;
    }
    private int getSoftInputHeight2() {
        Rect r = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        int softInputHeight = screenHeight - r.bottom;
        if (Build.VERSION.SDK_INT >= 20) {
            // When SDK Level >= 20 (Android L), the softInputHeight will contain the height of softButtonsBar (if has)
            softInputHeight = softInputHeight - getNavigationBarHeight();
        }
        if (softInputHeight > 0) {
            return BTEngine.singleton().getImMgr().setSoftInputHeight(softInputHeight, this);
        }
        return softInputHeight;
    }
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
    private void addFooterSpacer() {
        ImageView spaceView = new ImageView(this);
        spaceView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        spaceView.setScaleType(ImageView.ScaleType.FIT_XY);
        spaceView.setBackgroundColor(Color.TRANSPARENT);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.im_chat_footview_height));
        spaceView.setLayoutParams(params);

        mListView.addFooterView(spaceView);
    }

    private int getMsgItemType(IMBaseMsgV1 msg) {
        int itemType = -1;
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
        } else {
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
    private void loadMessages(List<IMRoomMessageV1> msgList1, List<IMUserMessageV1> msgList2, List<IMServiceMessageV1> msgList3, boolean upDirection, boolean needReverse, boolean ischangeAccount) {
        List<BaseItem> list = new ArrayList<>();
        if (chatType2 == 1) {
            if (msgList1 != null) {
                boolean hasMore = msgList1.size() >= 20;
                if (needReverse) {
                    Collections.reverse(msgList1);
                }
                for (int i = 0; i < msgList1.size(); ++i) {
                    IMRoomMessageV1 msg = msgList1.get(i);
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
        } else if (chatType2 == 0) {
            if (msgList2 != null) {
                boolean hasMore = msgList2.size() >= 20;
                if (needReverse) {
                    Collections.reverse(msgList2);
                }
                for (int i = 0; i < msgList2.size(); ++i) {
                    IMUserMessageV1 msg = msgList2.get(i);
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
        } else if (chatType2 == 2) {
            if (msgList3 != null) {
                boolean hasMore = msgList3.size() >= 20;
                if (needReverse) {
                    Collections.reverse(msgList3);
                }
                for (int i = 0; i < msgList3.size(); ++i) {
                    IMServiceMessageV1 msg = msgList3.get(i);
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
        mItems = list;
        stopFileLoad();
        if (adapter == null) {
            adapter = new ChatMessageAdapter(this);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        if (upDirection) {
            scrollToPosition(0, true);
        } else {
            scrollToBottom(false);
        }
        scrollToTarget();
    }
    private void scrollToBottom(boolean animate) {
        if (adapter == null) {
            return;
        }
        scrollToPosition(adapter.getCount() - 1, animate);
    }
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
    private void prependMessages(List<IMRoomMessageV1> msgList1, List<IMUserMessageV1> msgList2, List<IMServiceMessageV1> msgList3) {
        int msgCount = 0;
        if (mItems == null) {
            mItems = new ArrayList<BaseItem>();
        } else if (mItems.size() > 0) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 8) {
                    mItems.remove(i);
                    break;
                }
            }
        }
        boolean hasMore = false;
        if (chatType2 == 1) {
            if (msgList1 != null) {
                hasMore = msgList1.size() >= 20;
                msgCount = msgList1.size();
                for (int i = 0; i < msgList1.size(); i++) {
                    IMRoomMessageV1 msg = msgList1.get(i);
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
        } else if (chatType2 == 0) {
            if (msgList2 != null) {
                hasMore = msgList2.size() >= 20;
                msgCount = msgList2.size();
                for (int i = 0; i < msgList2.size(); i++) {
                    IMUserMessageV1 msg = msgList2.get(i);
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
        } else if (chatType2 == 2) {
            if (msgList3 != null) {
                hasMore = msgList3.size() >= 20;
                msgCount = msgList3.size();
                for (int i = 0; i < msgList3.size(); i++) {
                    IMServiceMessageV1 msg = msgList3.get(i);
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
            mListView.setSelection(msgCount);
        }
    }
}
