package com.dw.btime.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.os.PowerManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.AddPhotoHelper;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.R;
import com.dw.btime.SmileyParser;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.im.view.ImMessageItem;
import com.dw.btime.media.AudioPlayer;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BTMovementMethod;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.MonitorEditText;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.ScrollLayout;
import com.dw.btime.view.dialog.v2.BTDialogV2;
import com.dw.btime.view.dialog.v2.ListDialogConfig;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class ChatActivity extends BTUrlBaseActivity implements SensorEventListener,
        AddPhotoHelper.OnHelperResultListener,
        OnMessageOpListener,
        AudioPlayer.OnAutoPlayListener,
        AudioPlayer.OnErrorListener,
        AudioPlayer.OnStateChangedListener,
        BTMovementMethod.OnBTMovementListener {

    private boolean hasLoaded, isAudioMode;
    private long roomId, userId2;
    private String extraText;
    private String draftText;
    private int shareType;
    private int shareMediaType;
    private int chatType2;
    private int pageSize = 2000;
    private AudioManager audioManager;
    private PowerManager.WakeLock wakeLock;

    private HeadsetPlugReceiver headsetReceiver;

    private TextView titleView, hintView;
    private View bottomLayout, inputPanel, emptyView;
    private ImageView audioIconView;
    private ScrollLayout scrollLayout;
    private GridView gridView;
    private SmileyParser smileyParser;
    private MonitorTextView countView;
    private MonitorEditText inputEditText;
    private boolean fromNotification;

    private void handleSmileyClick(EditText content, AdapterView<?> adapterView, View v, int position,
                                   long id, int contentTextLength) {
        if (content == null) {
            return;
        }
        int lScreen = scrollLayout.getCurScreen();
        String oldMessage;
        if (SmileyParser.isDelete(position, lScreen, scrollLayout.getPageCount())) {
            oldMessage = content.getText().toString();
            if (TextUtils.isEmpty(oldMessage)) {
                return;
            }
            int aImgLen = getImgString(0).length();
            int cursor = content.getSelectionStart();
            // Nothing sits before a caret at 0, so the delete key does nothing there.
            if (cursor == 0) {
                return;
            }
            position = cursor;

            if (cursor == 1) {
                // With the cursor after the first character, only that character can go, so the
                // string is rebuilt without touching the Editable.
                oldMessage = oldMessage.substring(cursor, oldMessage.length());
                position = cursor - 1;
            } else if (cursor > 1 && cursor < aImgLen) {
                // Utils.checkExpression gives the length of the expression that ends at the
                // cursor. Zero or less means the cursor follows plain text, so only one character
                // is removed.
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
                // The aImgLen characters before the cursor are removed together only if they start
                // with "[img" and end with "]". Anything else falls through to the expression
                // check below.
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
            int cursor = content.getSelectionStart();
            int lIndex = getSmileyIndex(lScreen, position);
            CharSequence addText = smileyParser.getText(lIndex);
            String insertText = addText.toString();
            String oldText = content.getText().toString();
            Map<String, String> logMap = new HashMap<String, String>();
            logMap.put("Result", insertText);
            Flurry.logEvent("Click Expression", logMap);
            int addTextLength = TextUtils.isEmpty(insertText) ? 0 : insertText
                    .length();
            // Reaching the limit is refused as well as passing it. With contentTextLength 140 and
            // the cursor at 130, a 10-character token is rejected.
            if (cursor + addTextLength >= contentTextLength) {
                CommonUI.showTipInfo(this,
                        R.string.str_comment_text_count_limit);
                return;
            }

            // A negative cursor (no selection) or a cursor at the end appends the token. Otherwise
            // it is spliced in at the cursor.
            if (cursor >= 0 && cursor != oldText.length()) {
                oldMessage = oldText.substring(0, cursor) + insertText
                        + oldText.substring(cursor, oldText.length());
            } else {
                oldMessage = oldText + insertText;
            }

            if (TextUtils.isEmpty(oldMessage)) {
                return;
            }
            // The caret goes directly after the inserted token. With the cursor at 5 and a
            // 6-character token, it lands at 11.
            position = cursor + insertText.length();
        }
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
                        // A caret beyond the filter's maximum means the result would be cut. The
                        // edit is dropped and the box keeps its current text.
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
        // The whole text is parsed again so every smiley token becomes a span. An empty result
        // clears the box.
        CharSequence spacialText = smileyParser.addSmileySpans(this, oldMessage, false);
        if (spacialText == null || TextUtils.isEmpty(spacialText.toString())) {
            content.setText("");
        } else {
            try {
                content.setText(spacialText);
                content.requestFocus();
                // The caret is set after the text is replaced. A negative position falls back to
                // the start.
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
     * Returns true only when the first row after the headers is at the top of the list and the
     * first item is not itemType 8.
     */
    private boolean unregisterShareReceiver() {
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

    private boolean setupPayAlertDialog(long lastMsgId) {
        if (mListView == null) {
            return false;
        }
        if (mItems == null || mItems.isEmpty()) {
            return false;
        }
        // Visible items span indices from firstIndex - headerCount up to, but excluding, that plus
        // count. With firstIndex 3, one header and 5 children, indices 2 through 6 are checked.
        int firstIndex = mListView.getFirstVisiblePosition();
        int count = mListView.getChildCount();
        int headerCount = mListView.getHeaderViewsCount();
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item == null) {
                continue;
            }
            // Only message items are compared, and a match counts only if its mid equals
            // lastMsgId.
            if (isMessageItem(item) && i >= firstIndex - headerCount &&
                    i < firstIndex - headerCount + count &&
                    ((ImMessageItem)item).mid == lastMsgId) {
                return true;
            }
        }
        return false;
    }

    private void showMessageOpDialog(final long mid,
                                     final long userId, final long roomId) {
        final ImMessageItem item = findItemByMid(mid);
        if (item == null) {
            return;
        }
        boolean fakeMsg;

        String[] items;
        final int[] types;
        final boolean own;
        final boolean video;
        // Lists for chatType2 2 carry no favorite code 16. In both branches itemType 4 or 0 gets
        // copy, and itemType 7 or 3 gets save video.
        if (chatType2 == 2) {
            fakeMsg = item.fakeMsg;
            if (item.itemType == 4
                    || item.itemType == 0) {
                own = true;
                video = false;
                items = getResources().getStringArray(R.array.im_chat_oper_list1_service);
                // Each types array runs parallel to its string array, with the same length and
                // order and one code per label. The handler below acts on 12 (copy), 5 (save
                // video), 16 (favorite), 14 (revoke) and 4 (delete).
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

        // Labels are matched by their text, so filtering works only if the array entries equal
        // these strings exactly.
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

        // For status 2, revoke is hidden when the message is not simple, is older than two
        // minutes, or is fake. Otherwise the full list is shown. Any other status removes both
        // favorite and revoke.
        if (item.status == 2) {
            if (hasRevoke && (!isSimpleMessage(item) || isOlderThanTwoMinutes(item) || fakeMsg)) {
                // The arrays are one shorter because the label was found. If it appeared twice,
                // the last slot would stay empty.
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

        // When no filter applied, the dialog shows the full lists unchanged.
        if (showItems == null) {
            showItems = items;
            showTypes = types;
        }

        BTDialogV2.showListDialogV2(this,
                new ListDialogConfig.Builder()
                        .withCanCancel(true)
                        .withTitle(getString(R.string.str_prompt))
                        .withTypes(showTypes)
                        .withValues(showItems)
                        .build(),
                new BTDialogV2.OnDlgListItemClickListenerV2() {
                    @Override
                    public void onListItemClickWithType(int i) {
                        // Actions dispatch on the type code rather than the row position, so
                        // removed rows never shift what a tap does.
                        if (chatType2 == 2) {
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
                            // The chat kind sent with the request maps chatType2 1 to 2 and
                            // chatType2 0 to 1. Service chats (chatType2 2) send 3 with revoke.
                            int type = 0;
                            if (chatType2 == 1) {
                                type = 2;
                            } else if (chatType2 == 0) {
                                type = 1;
                            }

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

    private void saveVideoFromItem(ImMessageItem item) {
        if (item == null) {
            return;
        }
        if (item.fileItemList == null || item.fileItemList.isEmpty()) {
            return;
        }
        // Only the first file of the message is saved.
        FileItem fileItem = item.fileItemList.get(0);
        if (fileItem == null) {
            return;
        }
        saveVideo(fileItem.local, fileItem.fileData);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent, which initFromIntent has
        // already read.
        setIntent(intent);
        initFromIntent(intent);
        updateTitleViews(draftText);
        updateMoreButton();
        // The count label is refreshed only before the first load, and not when the activity was
        // opened from a notification.
        if (!hasLoaded && !fromNotification) {
            updateCountLabel();
        }
        updateVoiceIcon();
        updateInputViews();
        // Messages are reloaded for the new intent's chat before the draft is restored on top.
        loadMessages(null, null, null, false, true, false);
        hideAudioStopDialog();
        restoreDraft();
    }

    private void registerShareReceiver() {
        if (titleView == null) {
            return;
        }

        if (titleView.getVisibility() == View.VISIBLE) {
            long userId = 0;
            // The id passed for last-read lookup depends on the chat kind: -9999 for chatType2 2,
            // roomId for 1, userId2 for 0. Any other value queries with 0.
            if (chatType2 == 2) {
                userId = -9999;
            } else if (chatType2 == 1) {
                userId = roomId;
            } else if (chatType2 == 0) {
                userId = userId2;
            }
            long msgId = BTEngine.singleton().getImMgr().getLastReadMsgId(chatType2, userId);
            // The title view is hidden once the last-read message is on screen or the list has
            // reached its top.
            if (setupPayAlertDialog(msgId) || unregisterShareReceiver()) {
                setViewVisible(titleView, false);
            }
        }
    }

    private void shareToSina2() {
        Intent intent = new Intent(this, UserOperActivity.class);
        intent.putExtra("uid", userId2);
        intent.putExtra("type", chatType2);
        startActivity(intent);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // This runs on every scroll callback, so the title check repeats while the list moves.
        registerShareReceiver();
    }

    static class IdHolder {
        long mid;

        private IdHolder() {
        }
    }

    class PauseRunnable implements Runnable {
        private PauseRunnable() {
        }

        @Override
        public void run() {
            // The flag is set first. Playback then stops before recording begins, and the music
            // service is paused last.
            isStopped = true;
            stopAudio();
            startRecording();
            pauseMusicService();
        }
    }

    class HeadsetPlugReceiver extends BroadcastReceiver {
        private HeadsetPlugReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null
                    || TextUtils.isEmpty(intent.getAction())) {
                return;
            }
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                if (audioManager == null) {
                    // The audio manager is fetched lazily, because the broadcast can arrive before
                    // it has been set.
                    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                }
                // For ACTION_HEADSET_PLUG, state 0 means unplugged and 1 means plugged. Other
                // values change nothing.
                int state = intent.getIntExtra("state", 0);
                switch (state) {
                    case 0:
                        //拔出耳机
                        if (BTEngine.singleton().getConfig().isHandsetMode()) {
                            setSpeakerphone(false);
                            setAudioStream(false);
                        } else {
                            setSpeakerphone(true);
                            setAudioStream(true);
                        }
                        break;
                    case 1:
                        //插入耳机
                        setSpeakerphone(false);
                        setAudioStream(false);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
