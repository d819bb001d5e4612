package com.dw.btime.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.AddPhotoHelper;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Help;
import com.dw.btime.R;
import com.dw.btime.SmileyParser;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.im.structv1.IMShareV1;
import com.dw.btime.im.view.IMAtStyleSpan;
import com.dw.btime.media.AudioPlayer;
import com.dw.btime.media.AudioRecorder;
import com.dw.btime.permission.PermissionObj;
import com.dw.btime.permission.PermissionTool;
import com.dw.btime.util.BTDeviceInfoUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.util.RegexUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.BTMovementMethod;
import com.dw.btime.view.MonitorEditText;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.ScrollLayout;

import java.io.File;
import java.util.List;

public class ChatActivity extends BTUrlBaseActivity
        implements SensorEventListener, AddPhotoHelper.OnHelperResultListener,
        OnMessageOpListener, AudioPlayer.OnAutoPlayListener,
        AudioPlayer.OnErrorListener, AudioPlayer.OnStateChangedListener, BTMovementMethod.OnBTMovementListener {

    static class IdHolder {
        long mid;

        private IdHolder() {
        }
    }

    private PauseRunnable pauseRunnable;
    private long roomId;
    private long userId;
    private int roomType;
    private long targetMsgId;
    private TextView titleView;
    private MonitorTextView handsetTipsView;
    private int unreadCount;
    private String draftText;
    private String draftExtra;
    private boolean isAudioMode;
    private String shareTitle;
    private String sharePicture;
    private String shareDesc;
    private String shareQbbUrl;
    private String flurryType;
    private int shareType;
    private int shareMediaType;
    private IMShareV1.IMShareDataV1 shareData;
    private List<PermissionObj> permissionList;
    private long firstMsgDate;
    private long lastMsgDate;
    private AudioManager audioManager;
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    private PowerManager.WakeLock wakeLock;
    private int audioState;
    private IMAtStyleSpan[] atSpans;
    private ChatAdapter adapter;
    private ScrollLayout scrollLayout;
    private SmileyParser smileyParser;
    private View emptyView;
    private GridView gridView;
    private boolean isGridReady;
    private View bottomLayout;
    private ImageView audioIconView;
    private ImageView addIcon;
    private ImageView expressionIcon;
    private TextView hintView;
    private MonitorEditText inputEditText;
    private View sendBarView;
    private AudioRecorder audioRecorder;
    private Button sendButton;
    private long recordDuration;
    private View cancelRecordView;
    private AudioPlayer audioPlayer;
    private int chatType2;
    private int extraState;
    /**
     * Maximum number of characters allowed in the input field.
     */
    private int pageSize = 2000;
    private String audioFilePath = null;
    // audioMode 0:audio 1:text 2:extra 3:expression
    private int audioMode = 1;
    private int recordState = 0;
    private boolean isStopped = false;
    private boolean finishing = false;
    private boolean isLoading = false;
    private boolean isAtMode = false;
    private boolean isPermissionPending = false;

    private void initBottomBar() {
        bottomLayout = findViewById(R.id.bottom_bar);
        expressionIcon = (ImageView) bottomLayout.findViewById(R.id.expression_iv);
        // Toggles the expression panel. Clicks are ignored while a toggle is running (isLoading)
        // or a recording is in progress.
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
                            if (isMorePanelShown() || isSoftInputShown2()) {
                                shareToCommunity();
                                hideMorePanel();
                            }
                            showInputPanel();
                            restoreListWeight();
                            audioMode = 3;
                        } else {
                            if (isSoftInputHeightChanged()) {
                                shareToCommunity();
                            }
                            hideInputPanel();
                            hideMorePanel();
                            showKeyboard(inputEditText);
                            restoreListWeight();
                            audioMode = 1;
                        }
                        refreshSendState(false);
                        advanceWebProgress();
                        isLoading = false;
                    }
                }, 400));

        hintView = (TextView) bottomLayout.findViewById(R.id.send);
        hintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = inputEditText.getText().toString();
                // Whitespace-only input is not sent; otherwise the untrimmed text is what gets
                // passed on.
                if (TextUtils.isEmpty(content.trim())) {
                    return;
                }
                buildShareImagePath(content);
                scheduleChatCheck();
                if (inputEditText != null) {
                    inputEditText.setText("");
                }
            }
        });

        audioIconView = (ImageView) bottomLayout.findViewById(R.id.iv_voice);
        // The voice toggle is blocked while recording. The chosen mode is stored in the IM manager
        // as well as applied to the views.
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

        // Toggles the extra panel. Entering it always restores the text input views, so leaving
        // voice mode this way also swaps the record button out.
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

                        if (audioMode != 2) {
                            if (isInputPanelShown() || isSoftInputShown2()) {
                                shareToCommunity();
                            }
                            hideInputPanel();
                            showMorePanel();
                            restoreListWeight();
                            audioMode = 2;
                        } else {
                            if ((isMorePanelShown() || isInputPanelShown()) && isSoftInputHeightChanged()) {
                                shareToCommunity();
                            }
                            refreshSendState(false);
                            hideMorePanel();
                            hideInputPanel();
                            showKeyboard(inputEditText);
                            restoreListWeight();
                            audioMode = 1;
                        }
                        advanceWebProgress();
                        updateVoiceIcon();
                        isLoading = false;
                    }
                }, 400));
        inputEditText = (MonitorEditText) bottomLayout.findViewById(R.id.content_et);
        inputEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // If an edit begins strictly inside a mention span, the span is removed, so the
            // mention becomes plain text instead of a broken mention. Only the first matching span
            // is handled.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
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
                // Empty or whitespace-only input hides the send button, shows the add button and
                // forgets the cached mention spans.
                if (s == null || s.length() == 0
                        || TextUtils.isEmpty(s.toString().trim())) {
                    setSendVisible(false);
                    setAddVisible(true);
                    if (atSpans != null) {
                        atSpans = null;
                    }
                } else {
                    // The send button is shown only in text or expression mode. In voice or extra
                    // mode the bottom bar keeps its current buttons.
                    if (audioMode == 1 || audioMode == 3) {
                        setAddVisible(false);
                        setSendVisible(true);
                    }
                    // Input is capped at pageSize characters. The overflow is cut relative to the
                    // cursor position and the cursor is moved to the end of the kept text.
                    if (s.length() > pageSize) {
                        int cursorPos = inputEditText.getSelectionStart();
                        String showText = Utils.afterBeyondMaxText(cursorPos, pageSize, s.toString());
                        inputEditText.setBTText(showText);
                        inputEditText.setSelection(showText.length());
                        CommonUI.showTipInfo(ChatActivity.this, R.string.str_comment_text_count_limit);
                    }
                    // Mention spans and the member picker are handled only when chatType2 is 1.
                    if (chatType2 != 1) {
                        return;
                    }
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
                    if (!isAtMode) {
                        // Only the text up to the cursor is checked, so typing "@" in the middle
                        // of existing text also counts.
                        String temp = text.substring(0, inputEditText.getSelectionStart());
                        if (!TextUtils.isEmpty(temp) && temp.endsWith("@")) {
                            shouldToAtActivity = true;
                            if (!text.equals("@")) {
                                int index = text.lastIndexOf("@");
                                // An "@" directly after a letter or digit does not open the
                                // picker. For example, "abc@" does not open it, but "hi @" or a
                                // lone "@" does.
                                int frontIndex = index - 1;
                                if (frontIndex >= 0) {
                                    String frontStr = text.substring(frontIndex, index);
                                    if (!TextUtils.isEmpty(frontStr)
                                            && RegexUtils.LETTER_NUMBER.matcher(frontStr).matches()) {
                                        shouldToAtActivity = false;
                                    }
                                }
                            }
                            if (shouldToAtActivity) {
                                Intent intent = new Intent(ChatActivity.this, SelectUserActivity.class);
                                intent.putExtra("room_id", roomId);
                                // Request code 167 identifies the member picker result.
                                startActivityForResult(intent, 167);
                            }
                        }
                    }
                }
                // Clears the flag set by the delete key, so only the edit produced by that key
                // press is kept from opening the picker.
                isAtMode = false;
            }
        });

        inputEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        // Any delete on non-empty text sets isAtMode. This stops the removal from
                        // leaving an "@" before the cursor that would reopen the picker.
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
                                        // Backspacing right after a mention deletes everything but
                                        // its first character. Returning false then lets the
                                        // EditText run its normal delete on that last character.
                                        // For example, "@Tom" with the cursor at 4 becomes "@" and
                                        // then disappears.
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
        // Returns false so the EditText still receives the touch and places its cursor. This
        // handler only switches the bottom bar back to text mode.
        inputEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        if (v.getId() == R.id.content_et) {
                            if ((isInputPanelShown() || isMorePanelShown()) && isSoftInputHeightChanged()) {
                                shareToCommunity();
                            }
                            refreshSendState(false);
                            showKeyboard(inputEditText);
                            hideMorePanel();
                            hideInputPanel();
                            restoreListWeight();
                            audioMode = 1;
                            advanceWebProgress();
                        }
                        break;
                }
                return false;
            }
        });

        sendButton = (Button) findViewById(R.id.btn_audio_record);
        sendButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                int x = (int) event.getX();
                int y = (int) event.getY();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // A non-null list means some permissions are still missing. Those are
                        // requested with code 65503 and this press does not start recording.
                        permissionList = PermissionTool.checkPermissions(ChatActivity.this,
                                permissionList);
                        if (permissionList != null) {
                            isPermissionPending = false;
                            PermissionTool.requestPermissions(ChatActivity.this,
                                    65503,
                                    permissionList);
                            return false;
                        }
                        // Ignores a second ACTION_DOWN while the recorder is already running.
                        if (isRecordingState()) {
                            return false;
                        }
                        finishing = false;
                        scheduleRecordStart();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Sliding outside the button toggles between state 1 (release to send) and
                        // state 2 (release to cancel). This only applies once recording has begun.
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
                    case MotionEvent.ACTION_CANCEL:
                        // On this device an ACTION_CANCEL is handled like a release, so the clip
                        // can still be sent. On all other devices a cancel always discards the
                        // recording.
                        if (BTDeviceInfoUtils.isXiaomi9()) {
                            finishRecording();
                            return true;
                        }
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
                // Consumes the touch stream so this view keeps receiving ACTION_MOVE and ACTION_UP
                // for the same press.
                return true;
            }
        });

        // When chatType2 is 2 the voice toggle is hidden, so audio mode cannot be entered from the
        // bar.
        if (chatType2 == 2) {
            BTViewUtils.setViewGone(audioIconView);
        }

        sendBarView = findViewById(R.id.im_send_bar);
    }

    /**
     * Ends a press on the record button. If the delayed start has not run yet (isStopped false),
     * it only cancels the pending start and drops any file. Otherwise it stops the recorder, then
     * sends the clip or discards it.
     */
    private void finishRecording() {
        if (!finishing) {
            if (isStopped) {
                stopRecording();
                // State 1 means the finger was released inside the button area. State 2 means it
                // was released outside, so the clip is discarded.
                if (recordState == 1) {
                    // A clip is sent only if the timer and the file's own decoded length both
                    // reach 1000 ms. For example, a 900 ms press, or a file MediaPlayer cannot
                    // open, shows the too-short hint.
                    if (recordDuration >= 1000 && isAudioDurationValid()) {
                        setRecordState(0);
                        addMediaMsg(audioFilePath, 0, 0);
                        scheduleChatCheck();
                        setRecordState(0);
                    } else {
                        // too short: show the hint for a second, then reset
                        setRecordState(3);
                        // State 3 also disables the button, so a new press cannot start during
                        // this one-second window.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setRecordState(0);
                            }
                        }, 1000);
                        deleteAudioFile();
                    }
                } else {
                    setRecordState(0);
                    deleteAudioFile();
                }
                // Resets the shared recording flags for every stop path, so the next ACTION_DOWN
                // starts clean.
                recordDuration = 0;
                isStopped = false;
            } else {
                cancelRecordStart();
                setRecordState(0);
                deleteAudioFile();
            }
        }
    }

    /**
     * Returns false when MediaPlayer.create gives null or throws, because the duration stays 0 in
     * that case.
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
     * Compares the stored soft keyboard height with the default dimension. A difference means a
     * real height has been measured for this device.
     */
    private boolean isSoftInputHeightChanged() {
        return getResources().getDimensionPixelSize(R.dimen.im_default_soft_key_board_height) !=
                BTEngine.singleton().getImMgr().getSoftInputHeight(ChatActivity.this);
    }

    private void registerProximitySensor() {
        sensorManager = (SensorManager) this.getApplication().getSystemService(
                Context.SENSOR_SERVICE);
        proximitySensor = sensorManager
                .getDefaultSensor(Sensor.TYPE_PROXIMITY);
        sensorManager.registerListener(this,
                proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * A wired headset overrides the proximity logic entirely. Without a proximity sensor, nothing
     * is switched.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (null != audioManager && audioManager.isWiredHeadsetOn()) {
            return;
        }
        if (proximitySensor == null) {
            return;
        }
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            // A reading at or above the sensor's maximum range is treated as "far". Anything below
            // it means the phone is held near the face.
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
                // Near the face with speaker mode configured, output moves to the earpiece and the
                // clip replays, so the listener hears it from there. In handset mode routing is
                // already the earpiece, and only audioState records it.
                if (!BTEngine.singleton().getConfig().isHandsetMode()) {
                    setSpeakerphone(false);
                    setAudioStream(false);
                    audioState = 2;
                    audioPlayer.replay();
                } else {
                    audioState = 3;
                }
                // The proximity wake lock turns the screen off while the phone is against the ear.
                acquireWakeLock();
                showHandsetTips(false, true);
            }
        } else {
            // When nothing is playing, audioState just mirrors the handset-mode setting and the
            // screen lock is dropped.
            if (BTEngine.singleton().getConfig().isHandsetMode()) {
                audioState = 1;
            } else {
                audioState = 0;
            }
            releaseWakeLock();
        }
    }


    /**
     * Reuses an existing lock, so repeated "near" readings acquire the same WakeLock object more
     * than once.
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
            // Turning off reference counting lets this single release() free the lock however many
            // times acquireWakeLock ran. Nulling it makes the next acquire create a fresh lock.
            wakeLock.setReferenceCounted(false);
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * A link that parses as a BTUrl is handled in-app, and any other URL opens in the Help web
     * view. With an empty url the link text itself is handled according to its type.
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
     * Recording starts 100 ms after the press, not at once. A tap released within 100 ms is
     * handled by cancelRecordStart, and the recorder is never opened.
     */
    private void scheduleRecordStart() {
        if (mHandler != null) {
            if (pauseRunnable == null) {
                pauseRunnable = new PauseRunnable();
            }
            // The same PauseRunnable instance is reused, so removeCallbacks in cancelRecordStart
            // can find and drop the pending start.
            mHandler.postDelayed(pauseRunnable, 100);
        }
    }

    /**
     * Drops a start that has not run yet. If the recorder is already running, it also stops it.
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
     * Clears the path after deleting, so calling this again is a no-op.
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
     * Runs once the 100 ms delay has passed. Setting isStopped to true is what the touch handlers
     * read as "recording has begun". Other playback is stopped before the recorder opens.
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

    /**
     * Does nothing when the state is unchanged, so repeated ACTION_MOVE events do not reload the
     * same text and background. Only state 3 disables the button, and only state 0 enables it
     * again.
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
                // The pressed background from state 1 is kept here; only the label and the overlay
                // change.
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
     * For states 1 to 3 exactly one overlay is visible (recording, cancel or too short); state 0
     * hides all three.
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
     * Horizontal bounds are the exact button width, but vertically there is 100 px of slack on
     * each side. For example, with a 120 px tall button, y from -100 to 220 still counts as
     * inside.
     */
    private boolean isOutsideRecordArea(int x, int y) {
        if (x > sendButton.getWidth() || x < 0) {
            return true;
        }
        return !(y >= -100 && y <= sendButton.getHeight() + 100);
    }


    private void updateVoiceIcon() {
        if (audioMode == 0) {
            audioIconView.setImageResource(R.drawable.ic_im_text);
        } else {
            audioIconView.setImageResource(R.drawable.ic_im_voice);
        }
    }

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
     * Voice mode always shows the add button. Otherwise the send button appears only for non-blank
     * text.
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
     * The keyboard is shown in a posted runnable, after requestFocus has been applied to the
     * field.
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
     * Headset state 0 is unplugged: routing follows the handset-mode setting. State 1 is plugged
     * in: the speakerphone is always turned off.
     */
    class HeadsetPlugReceiver extends BroadcastReceiver {

        private HeadsetPlugReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && !TextUtils.isEmpty(intent.getAction()) &&
                    intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                if (audioManager == null) {
                    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                }
                int state = intent.getIntExtra("state", 0);
                switch (state) {
                    case 0:
                        if (BTEngine.singleton().getConfig().isHandsetMode()) {
                            setSpeakerphone(false);
                            setAudioStream(false);
                        } else {
                            setSpeakerphone(true);
                            setAudioStream(true);
                        }
                        break;
                    case 1:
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
