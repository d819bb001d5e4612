/*
 * Provides a keyword search over the messages of a single IM conversation, which can be a
 * one-to-one user chat, a group room or the service chat. The intent's "type", "uid" and "room_id"
 * extras select the conversation, and onCreate resolves its title or room avatar through the IM
 * manager. performSearch sends an asynchronous request for the chosen type. One of the three
 * receivers registered in onRegisterMessageReceiver then passes the reply to showResults, which
 * keeps only text messages, stores them in mItems and refreshes ResultAdapter. The fields keyword,
 * searchFailed and mItems are shared by search, reply handling and row drawing, and tapping a row
 * opens ChatActivity at that message's id.
 */
package com.dw.btime.im;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTListBaseActivity;
import com.dw.btime.BaseActivity;
import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.dto.im.IMRoom;
import com.dw.btime.dto.im.IMUser;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.im.structv1.IMMessageResV1;
import com.dw.btime.im.structv1.IMRoomMessageV1;
import com.dw.btime.im.structv1.IMServiceMessageV1;
import com.dw.btime.im.structv1.IMUserMessageV1;
import com.dw.btime.im.view.ImMessageItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.MonitorTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Depends on the base list activity's mListView, mItems, mProgress, mEmpty and setState, all of
 * which it fills or drives from the search flow.
 */
public class SearchMsgListActivity extends BTListBaseActivity {
    private TextView searchView;
    private EditText keyEditText;
    private ImageView cleanView;
    private ResultAdapter resultAdapter;
    /**
     * 0 selects a user chat (targetUid), 1 a room (roomId) and 2 the service chat; every branch in
     * this class tests these three values.
     */
    private int searchType = 0;
    private long roomId;
    private long currentUid;
    private long targetUid;
    private String chatTitle;
    /**
     * Last submitted trimmed keyword; performSearch uses it to skip repeats and getView uses it to
     * find the text to highlight.
     */
    private String keyword;
    private String roomAvatar;
    private String roomName;
    /**
     * Set by a receiver when a search reply is not OK, so the same keyword may be submitted again.
     */
    private boolean searchFailed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras default to 0, so an intent with no "type" is treated as a user chat.
        searchType = getIntent().getIntExtra("type", 0);
        targetUid = getIntent().getLongExtra("uid", 0L);
        roomId = getIntent().getLongExtra("room_id", 0L);
        // The signed-in user's id, which the user-chat search request needs alongside targetUid.
        currentUid = BTEngine.singleton().getUserMgr().getUID();
        // If the manager returns no room or user, roomName, roomAvatar and chatTitle stay null; a
        // room row click then falls back to the default room name.
        if (searchType == 1) {
            IMRoom groupInfo = BTEngine.singleton().getImMgr().getIMRoom(roomId);
            if (groupInfo != null) {
                roomAvatar = groupInfo.getAvatar();
                roomName = groupInfo.getName();
            }
        } else if (searchType == 0) {
            IMUser userInfo = BTEngine.singleton().getImMgr().getIMUserById(targetUid);
            if (userInfo != null) {
                chatTitle = TextUtils.isEmpty(userInfo.getNickname()) ? userInfo.getScreenName() : userInfo.getNickname();
            }
        } else if (searchType == 2) {
            chatTitle = getResources().getString(R.string.str_im_service);
        }
        setContentView(R.layout.im_search_list);
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        setEmptyVisible(false, false, null);
        cleanView = (ImageView) findViewById(R.id.btn_clean);
        cleanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keyEditText != null) {
                    keyEditText.setText("");
                }
            }
        });
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching or dragging the list hides the keyboard, and returning false lets the
                // list still scroll and receive clicks.
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_MOVE) {
                    hideKeyboard(keyEditText);
                }
                return false;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (resultAdapter == null || mListView == null) {
                    return;
                }
                // Header rows shift adapter positions, so they are subtracted; with one header,
                // position 1 maps to mItems index 0.
                int index = position - mListView.getHeaderViewsCount();
                if (index >= 0 && index < resultAdapter.getCount()) {
                    ImMessageItem item = (ImMessageItem) resultAdapter.getItem(index);
                    if (item != null) {
                        if (searchType == 1) {
                            // item.mid goes with the room id so the chat screen can open at the
                            // matched message.
                            openRoomChat(roomId, TextUtils.isEmpty(roomName) ? getResources().getString(R.string.str_im_room_name_default) : roomName, item.mid);
                        } else if (searchType == 0 || searchType == 2) {
                            // User and service chats both open by targetUid, and openUserChat
                            // forwards searchType so the chat knows which of the two it is.
                            openUserChat(targetUid, chatTitle, item.mid);
                        }
                    }
                }
            }
        });
        searchView = (TextView) findViewById(R.id.search_tv);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performSearch();
            }
        });
        ImageView back = (ImageView) findViewById(R.id.back_iv);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        keyEditText = (EditText) findViewById(R.id.key_et);
        keyEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs a search; returning true consumes it, and
                // other actions keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });
        keyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clean button is shown only while the field has text.
                updateCleanVisibility(!TextUtils.isEmpty(s));
            }
        });
        keyEditText.requestFocus();
        // State 0 is the idle state that each reply handler also returns to; performSearch
        // switches to state 1 while a request is pending.
        setState(0, false, false, false);
        AliAnalytics.logUserMsgV3WithoutBhv(getPageName(), null);
    }

    @Override
    public void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results from child screens are ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // 153 is the request code openRoomChat uses; if the room chat reports the user left
            // the room, this search screen closes too, since its room no longer applies.
            case 153:
                if (data != null) {
                    boolean isLeaveRoom = data.getBooleanExtra("im_leave_room", false);
                    if (isLeaveRoom) {
                        finish();
                    }
                }
                break;
        }
    }

    private void openRoomChat(long roomId, String roomName, long targetMsgId) {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("room_id", roomId);
        intent.putExtra("im_msg_id", targetMsgId);
        intent.putExtra("im_chat_title", roomName);
        intent.putExtra("type", 1);
        // Only room chats are started for a result, which lets the leave-room flag come back to
        // onActivityResult; user chats use plain startActivity.
        startActivityForResult(intent, 153);
    }

    private void openUserChat(long uid, String chatTitle, long targetMsgId) {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("im_msg_id", targetMsgId);
        intent.putExtra("im_chat_title", chatTitle);
        intent.putExtra("type", searchType);
        startActivity(intent);
    }

    private void performSearch() {
        // Trimming means an all-whitespace entry becomes empty and nothing is sent.
        String word = keyEditText.getText().toString().trim();
        if (TextUtils.isEmpty(word)) {
            return;
        }
        // A word equal to the last searched keyword is ignored, unless that earlier search failed.
        if (TextUtils.equals(word, keyword) && !searchFailed) {
            return;
        }
        // Cleared before each request; only a failed reply sets it again.
        searchFailed = false;
        try {
            // Places the cursor at the trimmed word's length, which is the end of the text when
            // there are no trailing spaces.
            keyEditText.setSelection(word.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
        keyword = word;
        // Enters the pending state; one of the receivers resets it to 0 when the reply arrives.
        setState(1, false, false, false);
        if (searchType == 0) {
            // The request only starts the search; results come back as "im_user_msg_search",
            // "im_room_msg_search" or "im_service_msg_search" messages.
            BTEngine.singleton().getImMgr().requestUserMsgSearch(currentUid, targetUid, keyword);
        } else if (searchType == 1) {
            BTEngine.singleton().getImMgr().requestRoomMsgSearch(roomId, keyword);
        } else if (searchType == 2) {
            BTEngine.singleton().getImMgr().requestServiceMsgSearch(keyword);
        }
        hideKeyboard(keyEditText);
        if (mListView != null) {
            // Scrolls back to the top so the new results are seen from their first row.
            mListView.setSelection(0);
        }
    }

    private void goBack() {
        hideKeyboard(keyEditText);
        finish();
    }

    private void hideKeyboard(EditText editText) {
        KeyBoardUtils.hideSoftKeyBoard(this, editText);
    }

    /**
     * Changes visibility only when it actually differs: hidden or gone becomes visible with
     * content, and visible becomes GONE without it.
     */
    private void updateCleanVisibility(boolean hasContent) {
        if (cleanView != null) {
            int visibility = cleanView.getVisibility();
            if (hasContent) {
                if (visibility == View.INVISIBLE ||
                        visibility == View.GONE) {
                    cleanView.setVisibility(View.VISIBLE);
                }
            } else {
                if (visibility == View.VISIBLE) {
                    cleanView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public String getBTCacheDirName() {
        return Config.getIMCachePath();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // All three receivers share one shape; each passes only its own list to showResults, which
        // reads the list that matches searchType.
        registerMessageReceiver("im_room_msg_search", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setState(0, false, false, false);
                // A successful reply with a null result object only resets the state and leaves
                // the shown list unchanged.
                if (BaseActivity.isMessageOK(msg)) {
                    IMMessageResV1 messageResV1 = (IMMessageResV1) msg.obj;
                    if (messageResV1 != null) {
                        showResults(messageResV1.getRoomMsgList(), null, null);
                    }
                } else {
                    // On failure the previous results stay on screen; if there are none, the empty
                    // view is hidden instead of showing "no results".
                    searchFailed = true;
                    if (mItems == null || mItems.isEmpty()) {
                        setEmptyVisible(false, false, null);
                    }
                }
            }
        });
        registerMessageReceiver("im_user_msg_search", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setState(0, false, false, false);
                if (BaseActivity.isMessageOK(msg)) {
                    IMMessageResV1 messageResV1 = (IMMessageResV1) msg.obj;
                    if (messageResV1 != null) {
                        showResults(null, messageResV1.getUserMsgList(), null);
                    }
                } else {
                    searchFailed = true;
                    if (mItems == null || mItems.isEmpty()) {
                        setEmptyVisible(false, false, null);
                    }
                }
            }
        });
        registerMessageReceiver("im_service_msg_search", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setState(0, false, false, false);
                if (BaseActivity.isMessageOK(msg)) {
                    IMMessageResV1 messageResV1 = (IMMessageResV1) msg.obj;
                    if (messageResV1 != null) {
                        showResults(null, null, messageResV1.getServiceMsgList());
                    }
                } else {
                    searchFailed = true;
                    if (mItems == null || mItems.isEmpty()) {
                        setEmptyVisible(false, false, null);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading is restarted when the screen returns, unless the list is in the middle of a
        // scroll.
        if (!mIsScroll) {
            startFileLoad();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mListView != null) {
            // Detaches the adapter when the screen is destroyed, so the list stops asking it for
            // views.
            mListView.setAdapter(null);
        }
    }

    /**
     * Builds rows only from the list that matches searchType, skips null entries, and keeps only
     * messages whose type equals MT_TEXT.
     */
    private void showResults(List<IMRoomMessageV1> roomDatas, List<IMUserMessageV1> userDatas, List<IMServiceMessageV1> serviceDatas) {
        List<BaseItem> list = new ArrayList<>();
        if (searchType == 1) {
            if (roomDatas != null) {
                for (int i = 0; i < roomDatas.size(); i++) {
                    IMRoomMessageV1 roomMessageV1 = roomDatas.get(i);
                    if (roomMessageV1 != null) {
                        // Images and other non-text messages are dropped, so fewer rows than reply
                        // entries may appear.
                        if (roomMessageV1.getType() == com.dw.btime.im.message.Message.MessageType.MT_TEXT.getNumber()) {
                            ImMessageItem item = new ImMessageItem(0, roomMessageV1);
                            // The last flag starts from the index in the unfiltered reply list;
                            // the final kept row is flagged after filtering.
                            if (i != roomDatas.size() - 1) {
                                item.last = false;
                            } else {
                                item.last = true;
                            }
                            // Only room rows get the room avatar; user and service rows leave the
                            // avatar to the item's user data.
                            item.setAvatar(roomAvatar);
                            list.add(item);
                        }
                    }
                }
            }
        } else if (searchType == 0) {
            if (userDatas != null) {
                for (int i = 0; i < userDatas.size(); i++) {
                    IMUserMessageV1 userMessageV1 = userDatas.get(i);
                    if (userMessageV1 != null) {
                        if (userMessageV1.getType() == com.dw.btime.im.message.Message.MessageType.MT_TEXT.getNumber()) {
                            ImMessageItem item = new ImMessageItem(0, userMessageV1);
                            if (i != userDatas.size() - 1) {
                                item.last = false;
                            } else {
                                item.last = true;
                            }
                            list.add(item);
                        }
                    }
                }
            }
        } else if (searchType == 2) {
            if (serviceDatas != null) {
                for (int i = 0; i < serviceDatas.size(); i++) {
                    IMServiceMessageV1 serviceMessageV1 = serviceDatas.get(i);
                    if (serviceMessageV1 != null) {
                        if (serviceMessageV1.getType() == com.dw.btime.im.message.Message.MessageType.MT_TEXT.getNumber()) {
                            ImMessageItem item = new ImMessageItem(0, serviceMessageV1);
                            if (i != serviceDatas.size() - 1) {
                                item.last = false;
                            } else {
                                item.last = true;
                            }
                            list.add(item);
                        }
                    }
                }
            }
        }
        // Example: a reply of [text, image] gives the text row last=false at index 0, drops the
        // image, and this line then marks the text row last.
        if (!list.isEmpty()) {
            ((ImMessageItem) list.get(list.size() - 1)).last = true;
        }
        // The whole result list replaces mItems, so results from an earlier search are not kept.
        mItems = list;
        if (mItems.isEmpty()) {
            // An empty filtered result shows the search-empty text and image rather than a blank
            // list.
            BTViewUtils.setEmptyViewVisibleV2(mEmpty, this, true,
                    false, getResources().getString(R.string.str_community_search_empty), R.drawable.ic_search_empty_top_img);
        } else {
            setEmptyVisible(false, false, null);
        }
        stopFileLoad();
        // The adapter is created and attached on the first result; later results only notify it,
        // because it reads mItems directly.
        if (resultAdapter == null) {
            resultAdapter = new ResultAdapter();
            mListView.setAdapter(resultAdapter);
        } else {
            resultAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getBTItemMoreType() {
        return 0;
    }

    @Override
    public String getPageName() {
        return "IM_Search";
    }

    @Override
    public void onBTMore() {

    }

    /**
     * Reads the activity's mItems on every call, so replacing mItems and calling
     * notifyDataSetChanged is enough to refresh it.
     */
    class ResultAdapter extends BaseAdapter {
        private ResultAdapter() {}

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions and a null list return null, and getView then returns null
            // for that row.
            if (mItems == null || position < 0 || position >= mItems.size()) {
                return null;
            }
            return mItems.get(position);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; clicks locate their item through the position, not the id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem baseItem = (BaseItem) getItem(position);
            if (baseItem == null) {
                return null;
            }
            View view = convertView;
            // A holder is built only when a new row is inflated and is stored as its tag, so
            // recycled rows reuse the found views.
            if (view == null) {
                view = LayoutInflater.from(SearchMsgListActivity.this).inflate(R.layout.im_search_item_view, parent, false);
                MessageViewHolder holder = new MessageViewHolder();
                holder.textView = (MonitorTextView) view.findViewById(R.id.text_tv);
                holder.nameView = (MonitorTextView) view.findViewById(R.id.name_tv);
                holder.timeView = (TextView) view.findViewById(R.id.time_tv);
                holder.avatarView = (ImageView) view.findViewById(R.id.avatar_iv);
                holder.lineView = (ImageView) view.findViewById(R.id.line);
                view.setTag(holder);
            }
            ImMessageItem item = (ImMessageItem) baseItem;
            MessageViewHolder holder = (MessageViewHolder) view.getTag();
            if (holder != null) {
                // A row with convertType 2 and send 1 is drawn as the service side, with the
                // service name and bundled icon instead of user data.
                if (item.convertType == 2 && item.send == 1) {
                    holder.nameView.setText(getResources().getString(R.string.str_im_service));
                    SimpleImageLoader.with(SearchMsgListActivity.this).load(R.drawable.ic_im_avatar_service).into(holder.avatarView);
                } else {
                    // A flat grey placeholder is set first, so a recycled row does not keep the
                    // previous row's avatar while the new one loads.
                    holder.avatarView.setImageDrawable(new ColorDrawable(0xffeeeeee));
                    if (item.userItem != null) {
                        if (!TextUtils.isEmpty(item.userItem.nickName)) {
                            holder.nameView.setBTTextSmall(item.userItem.nickName);
                        } else {
                            holder.nameView.setText("");
                        }
                        if (item.userItem.avatarItem != null) {
                            // The avatar's display size is set to the list head dimensions before
                            // loading, so the loader knows the target size.
                            item.userItem.avatarItem.displayWidth = getResources().
                                    getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_width);
                            item.userItem.avatarItem.displayHeight = getResources().
                                    getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_height);
                        }
                        BTImageLoader.loadImage(SearchMsgListActivity.this, item.userItem.avatarItem, holder.avatarView);
                    } else {
                        BTImageLoader.loadImage(SearchMsgListActivity.this, null, holder.avatarView);
                    }
                }
                // createTime is passed to Date, which reads it as milliseconds since the epoch.
                CharSequence timeSpan = Common.getTimeSpan(SearchMsgListActivity.this, new Date(item.createTime));
                if (!TextUtils.isEmpty(timeSpan)) {
                    holder.timeView.setText(timeSpan);
                } else {
                    holder.timeView.setText("");
                }
                String content = item.content;
                if (!TextUtils.isEmpty(content)) {
                    // Only the first occurrence is coloured, and the match is case-sensitive; for
                    // content "abcab" and keyword "ab", only characters 0 to 2 get the span.
                    int start = content.indexOf(keyword);
                    if (start >= 0) {
                        int len = keyword.length();
                        SpannableString spannableString = new SpannableString(content);
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xffffa811);
                        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour to exactly the matched
                        // characters.
                        spannableString.setSpan(colorSpan, start, start + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.textView.setBTText(spannableString);
                    } else {
                        holder.textView.setBTText(content);
                    }
                } else {
                    holder.textView.setText("");
                }
                // The last row's divider runs full width; every other divider is indented by the
                // title margin.
                if (item.last) {
                    holder.lineView.setPadding(0, 0, 0, 0);
                } else {
                    holder.lineView.setPadding(getResources().getDimensionPixelSize(R.dimen.im_user_community_title_margin_left), 0, 0, 0);
                }
            }
            return view;
        }
    }

    /**
     * Holds one row's views so getView does not search the row layout again on reuse.
     */
    static class MessageViewHolder {
        public MonitorTextView textView;
        public MonitorTextView nameView;
        public TextView timeView;
        public ImageView avatarView;
        public ImageView lineView;
    }
}
