/*
 * Records a voice clip for a baby entry, or in edit mode plays an existing clip (local or
 * downloaded) with a seek bar and lets the user delete or re-record it. initIntent reads the
 * extras, initViewsV1 wires views and the seek bar, and initDataV1 builds the AudioRecorder and
 * starts playback or a download. Recorder callbacks call refreshState, which copies the recorder's
 * state code into state and redraws the controls, and onClick chooses its action from that code.
 * The fields fileName, duration, state and pendingProgress are shared by the callbacks, the click
 * handler and the dialogs. Finishing either returns the clip as a result (edit mode) or hands it
 * to AddBabyRecorder.
 */
package com.dw.btime;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dw.btime.engine.DownloadFileThread;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.media.AudioRecorder;
import com.dw.btime.module.qbb_fun.utils.BTScreenUtils;
import com.dw.btime.permission.PermissionObj;
import com.dw.btime.permission.PermissionTool;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.NewActAudioMask;
import com.dw.btime.view.NewActAudioScrollView;
import com.dw.btime.view.NewActAudioView;
import com.dw.btime.view.dialog.BTDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the record, re-record and finish buttons, and as the scroll
 * listener of the waveform scroll view.
 */
public class NewActAudioActivity extends BaseActivity implements View.OnClickListener,
        NewActAudioScrollView.OnNewActScrollListener {
    private NewActAudioMask audioMask;
    private NewActAudioScrollView scrollView;
    private NewActAudioView audioView;
    private ImageView recordBg;
    private ImageView recordBtn;
    private TextView recordTv;
    private TextView durationTv;
    private TextView reRecordBtn;
    private TextView finishBtn;
    private TitleBar titleBar;
    private AudioRecorder recorder;
    /**
     * Path of the current clip: taken from the intent, replaced by a downloaded path or by the
     * recorder's output path on stop, and set to null after cancel or re-record.
     */
    private String fileName;
    /**
     * Path the editor started with, set only once a playable file exists; compared with fileName
     * to decide whether a result is returned and whether re-record may delete the file.
     */
    private String initialFileName;
    /**
     * Clip length used for the seek bar math and the time labels; zero means unknown, and
     * loadDuration only queries MediaPlayer when it is not positive.
     */
    private long duration;
    // Recorder state: 256 recording, 258 playing, 257/259 a clip ready to play, 260 idle
    private int state = 260;
    private long babyId;
    private boolean editMode;
    private boolean localFile;
    private String audioUrl;
    private List<PermissionObj> permissions;
    private PermissionObj audioPermission;

    private View durationView;
    private View audioBar;
    private TextView curPosTv;
    private SeekBar seekBar;
    private TextView allTv;
    private View controlLayout;
    private View downloadProgress;
    /**
     * Counts play-timer ticks so the seek bar is redrawn only on every 20th tick; reset to zero
     * when playback stops.
     */
    private int timerTick = 0;
    /**
     * Seek bar percentage chosen by the user; updateProgress applies it once in place of the
     * computed value and then sets it back to -1, which means none is pending.
     */
    private int pendingProgress = -1;
    /**
     * True while the thumb is being dragged, so timer ticks do not move the bar under the user's
     * finger.
     */
    private boolean seeking;

    /**
     * Keeps the permission rationale dialog to one showing per request; cleared each time
     * requestRecordPermission asks again.
     */
    private boolean rationaleShown = false;

    /**
     * Opens the recorder for a new clip; only the baby id is passed, so edit mode and local
     * default to false.
     */
    public static void open(Activity activity, long bbid, int requestCode) {
        Intent intent = new Intent(activity, NewActAudioActivity.class);
        intent.putExtra("bid", bbid);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the editor for an existing clip; the caller gets the outcome through onActivityResult
     * with requestCode.
     */
    public static void open(Activity activity, long bbid, boolean editMode, boolean localFile,
                            String filename, String url, int duration, int requestCode) {
        Intent intent = new Intent(activity, NewActAudioActivity.class);
        intent.putExtra("bid", bbid);
        intent.putExtra("edit", editMode);
        intent.putExtra("local", localFile);
        intent.putExtra("filename", filename);
        intent.putExtra("url", url);
        intent.putExtra("duration", duration);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Missing extras fall back to 0, false or null; the int duration widens into the long field.
     */
    @Override
    public void initIntent(Intent intent) {
        babyId = intent.getLongExtra("bid", 0);
        editMode = intent.getBooleanExtra("edit", false);
        localFile = intent.getBooleanExtra("local", false);
        fileName = intent.getStringExtra("filename");
        audioUrl = intent.getStringExtra("url");
        duration = intent.getIntExtra("duration", 0);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.new_act_audio;
    }

    @Override
    public void initViewsV1() {
        // Keeps the screen on while this page is shown so recording or playback is not cut off by
        // the display sleeping.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        controlLayout = findViewById(R.id.layout_audio_control);

        // With a navigation bar, the bottom padding plus the bar height adds up to 84dp.
        if (BTScreenUtils.hasNavigationBar(this)) {
            int paddingBottom = ScreenUtils.dp2px(this, 84) - ScreenUtils.getNavBarHeight(this);
            controlLayout.setPadding(0, 0, 0, paddingBottom);
        }

        durationView = findViewById(R.id.duration_view);
        curPosTv = findViewById(R.id.tv_cur_pos);
        seekBar = findViewById(R.id.seekbar);
        allTv = findViewById(R.id.tv_all);

        audioMask = findViewById(R.id.new_act_audio_mask);
        downloadProgress = findViewById(R.id.audio_download_progress);

        audioBar = findViewById(R.id.new_act_audio_bar);
        scrollView = findViewById(R.id.new_act_scroll_view);
        scrollView.setScrollListener(this);
        audioView = findViewById(R.id.new_act_audio_view);

        durationTv = findViewById(R.id.duration_tv);
        reRecordBtn = findViewById(R.id.re_record_btn);
        finishBtn = findViewById(R.id.finish_btn);
        recordBg = findViewById(R.id.record_bg);
        recordBtn = findViewById(R.id.record_btn);
        recordTv = findViewById(R.id.record_tv);

        // All three buttons are routed through BTViewUtils' internal click listener with 400L into
        // onClick below.
        recordBtn.setOnClickListener(BTViewUtils.createInternalClickListener(this, 400L));
        reRecordBtn.setOnClickListener(BTViewUtils.createInternalClickListener(this, 400L));
        finishBtn.setOnClickListener(BTViewUtils.createInternalClickListener(this, 400L));

        titleBar = findViewById(R.id.title_bar);
        titleBar.setBtLineVisible(false);
        titleBar.setBackgroundColor(Color.TRANSPARENT);
        titleBar.setTitle(R.string.str_new_act_audio_title);
        // Edit mode: back finishes without a result, and the right tool is relabelled as delete,
        // so its save callback opens the delete confirmation; otherwise the left tool cancels
        // through handleCancel.
        if (editMode) {
            titleBar.setLeftTool(1);
            titleBar.setOnBackListener(new TitleBar.OnBackListener() {
                @Override
                public void onBack(View anchor) {
                    exitEditor();
                }
            });
            TextView rightBtn = (TextView) titleBar.setRightTool(6);
            if (rightBtn != null) {
                rightBtn.setTextColor(0xff999999);
                rightBtn.setText(R.string.str_delete);
            }
            titleBar.setOnSaveListener(new TitleBar.OnSaveListener() {
                @Override
                public void onSave(View anchor) {
                    onSaveClick();
                }
            });
        } else {
            TextView leftBtn = (TextView) titleBar.setLeftTool(5);
            if (leftBtn != null) {
                leftBtn.setTextColor(0xff999999);
            }
            titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
                @Override
                public void onCancel(View anchor) {
                    handleCancel();
                }
            });
        }

        // The zero time is set before measuring so the measured width matches the text shown.
        if (durationTv != null) {
            durationTv.setText(Utils.formatAudioTimeMs(0));
        }
        int centerWidth = BTViewUtils.measureTextViewWidth(durationTv);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) durationTv.getLayoutParams();
        if (lp != null) {
            // Centres the label horizontally, e.g. screen 1080 and text 200 give a left margin of
            // 440.
            lp.leftMargin = (ScreenUtils.getScreenWidth(this) - centerWidth) / 2;
            durationTv.setLayoutParams(lp);
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags update the labels; setProgress from updateProgress arrives with
                // fromUser false and is ignored here.
                if (fromUser) {
                    long dur = duration;
                    long pos = 0;
                    if (dur > 0) {
                        // Progress is treated as a percentage of duration, e.g. 25 of 12000 gives
                        // 3000, clamped to 0..duration; only the labels change, the bar is left
                        // alone.
                        pos = (long) progress * dur / 100;
                        if (pos > dur) {
                            pos = dur;
                        }
                        if (pos < 0) {
                            pos = 0;
                        }
                    }
                    updateProgress(pos, dur, false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The thumb drawable is swapped while dragging and restored on release.
                seekBar.setThumb(getResources().getDrawable(R.drawable.ic_cc_video_seek_bar_thumb_portrait));
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekBar.setThumb(getResources().getDrawable(R.drawable.ic_course_audio_play_seekbar_new_thumb));
                // On release, an active playback (state 258) jumps straight to the chosen
                // position; in every case the percentage is kept in pendingProgress so the next
                // timer update does not snap the bar back.
                if (seeking) {
                    int progress = seekBar.getProgress();
                    if (recorder != null &&
                            recorder.getStates() == 258) {
                        // progress times the long duration is computed as long and narrowed to int
                        // for seek, e.g. 40 and 10000 give 4000.
                        int pos = (int) (progress * duration / 100);
                        recorder.seek(pos);
                    }
                    pendingProgress = progress;
                    seeking = false;
                }
            }
        });
    }

    /**
     * Sets the position and total labels, blanking either when its formatted string is empty, and
     * when asked moves the bar to pos*100/duration, e.g. 3000 of 12000 gives 25.
     */
    private void updateProgress(long pos, long duration, boolean updateProgress) {
        String posStr = Utils.getDurationString(pos);
        String allStr = Utils.getDurationString(duration);
        if (curPosTv != null) {
            if (!TextUtils.isEmpty(posStr)) {
                curPosTv.setText(posStr);
            } else {
                curPosTv.setText("");
            }
        }
        if (allTv != null) {
            if (!TextUtils.isEmpty(allStr)) {
                allTv.setText(allStr);
            } else {
                allTv.setText("");
            }
        }
        // A zero duration skips the bar update, which also avoids dividing by zero.
        if (updateProgress && seekBar != null && duration > 0) {
            int progress = (int) (pos * 100 / duration);
            // A pending user choice wins over the computed value once and is then cleared.
            if (pendingProgress >= 0) {
                progress = pendingProgress;
                pendingProgress = -1;
            }
            // Setting the bar only when the value differs avoids redundant redraws.
            if (seekBar.getProgress() != progress) {
                seekBar.setProgress(progress);
            }
        }
    }

    /**
     * Builds the one-entry permission list and the recorder first, since the edit branch plays
     * through the recorder.
     */
    @Override
    public void initDataV1() {
        audioPermission = new PermissionObj(Manifest.permission.RECORD_AUDIO, getString(R.string.audio_record_des));
        permissions = new ArrayList<>();
        permissions.add(audioPermission);
        initRecorder();
        if (editMode) {
            // Edit mode hides the waveform and the big timer and shows the seek bar row instead.
            BTViewUtils.setViewGone(durationTv);
            BTViewUtils.setViewGone(audioBar);
            BTViewUtils.setViewVisible(durationView);
            File file = new File(fileName);
            // State 257 is written to both the recorder and the field directly, without
            // refreshState, so updateControls at the end shows the play controls even before any
            // file is ready.
            recorder.setStates(257);
            state = 257;
            updateProgress(0, duration, true);
            if (file.exists()) {
                // An existing file is measured if needed, remembered as the initial clip and
                // played at once.
                loadDuration();
                initialFileName = fileName;
                recorder.setFileName(fileName);
                recorder.play();
            } else if (TextUtils.isEmpty(audioUrl)) {
                if (localFile) {
                    CommonUI.showError(this, 103);
                } else {
                    CommonUI.showError(this, 100);
                }
            } else {
                // Otherwise the clip is fetched; onDownloadResult starts playback when it arrives.
                showDownloading(true);
                downloadAudio(fileName, audioUrl);
            }
        } else {
            BTViewUtils.setViewVisible(durationTv);
            BTViewUtils.setViewVisible(audioBar);
            BTViewUtils.setViewGone(durationView);
        }
        updateControls();
    }

    /**
     * While downloading, the spinner shows and the record button image is cleared to a transparent
     * ColorDrawable; hiding restores the play icon.
     */
    private void showDownloading(boolean show) {
        if (recordBtn != null) {
            if (show) {
                BTViewUtils.setViewVisible(downloadProgress);
                recordBtn.setImageDrawable(new ColorDrawable(0));
            } else {
                BTViewUtils.setViewGone(downloadProgress);
                recordBtn.setImageResource(R.drawable.ic_new_act_audio_record_play);
            }
        }
    }

    /**
     * Leaving the page stops an active recording; playback is not touched here.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (state == 256) {
            pauseRecording();
        }
    }

    /**
     * Detaches the amplitude callback and releases the recorder, nulling it so the null checks
     * elsewhere skip it, and cancels any running download.
     */
    @Override
    public void releaseCache() {
        if (recorder != null) {
            recorder.setAmplitudeCallback(null);
            recorder.release();
            recorder = null;
        }
        if (scrollView != null) {
            scrollView.setScrollListener(null);
        }
        if (downloadThread != null) {
            downloadThread.cancel();
            downloadThread = null;
        }
    }

    /**
     * 65503 is the request code used in requestRecordPermission; a full grant starts recording.
     */
    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> permissions) {
        super.onPermissionsAllGranted(requestCode, permissions);
        if (requestCode == 65503) {
            startRecording();
        }
    }

    /**
     * After a denial the list is rechecked; a non-null result means permissions are still missing,
     * and the rationale is shown once unless the user denied permanently.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> deniedPermissions, boolean denyForever) {
        super.onPermissionsDenied(requestCode, deniedPermissions, denyForever);
        if (requestCode == 65503) {
            if (permissions != null && !permissions.isEmpty()) {
                permissions = PermissionTool.checkPermissions(this, permissions);
                if (permissions != null && !denyForever && !rationaleShown) {
                    rationaleShown = true;
                    PermissionTool.showRationalesDialog(this, requestCode, permissions, true);
                }
            }
        }
    }

    /**
     * The list is rebuilt with just the audio permission because earlier checks replace it with
     * the result of checkPermissions, which can be null.
     */
    private void requestRecordPermission() {
        if (permissions == null) {
            permissions = new ArrayList<>();
        } else {
            permissions.clear();
        }
        permissions.add(audioPermission);

        // A null result means nothing is missing, so recording starts without a request.
        permissions = PermissionTool.checkPermissions(this, permissions);
        if (permissions == null) {
            startRecording();
        } else {
            rationaleShown = false;
            PermissionTool.requestPermissions(this, 65503, permissions);
        }
    }

    /**
     * Reads the length with a temporary MediaPlayer only when duration is unknown; a null player
     * or an exception leaves duration unchanged, and the player is released right after reading.
     */
    private void loadDuration() {
        if (duration <= 0) {
            try {
                MediaPlayer mediaPlayer = MediaPlayer.create(this, Uri.parse(fileName));
                if(mediaPlayer == null) {
                    return;
                }
                duration = mediaPlayer.getDuration();
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Logs the start click before starting; the new state arrives later through onStartRecode.
     */
    private void startRecording() {
        AliAnalytics.logActivityV3(getPageName(), "Click_Start", null, null);
        if (recorder != null) {
            recorder.startRecoder();
        }
    }

    private void pauseRecording() {
        if (recorder != null) {
            recorder.stopRecoder();
        }
    }

    private void playRecording() {
        if (recorder != null) {
            recorder.play();
        }
    }

    /**
     * Starts playback first, then seeks to the given position.
     */
    private void seekAndPlay(int seek) {
        if (recorder != null) {
            recorder.play();
            recorder.seek(seek);
        }
    }

    private void stopRecording() {
        if (recorder != null) {
            recorder.stop();
        }
    }

    /**
     * While recording, recording is stopped before asking; with a clip on hand the user is asked
     * before discarding; with neither the page just closes.
     */
    private void handleCancel() {
        if (state == 256) {
            pauseRecording();
            showCancelDialog();
        } else if (!TextUtils.isEmpty(fileName)) {
            showCancelDialog();
        } else {
            finish();
        }
    }

    /**
     * Closes without setting a result, so the caller's clip is left unchanged; an active recording
     * is stopped first.
     */
    private void exitEditor() {
        if (state == 256) {
            pauseRecording();
        }
        finish();
    }

    /**
     * The save slot of the title bar carries the delete label in edit mode, so it opens the delete
     * confirmation.
     */
    private void onSaveClick() {
        showDeleteDialog();
    }

    @Override
    public void onBackPressed() {
        if (editMode) {
            exitEditor();
        } else {
            handleCancel();
        }
    }

    /**
     * Confirming stops playback and returns RESULT_OK with delete set to true; removing the clip
     * is left to the caller.
     */
    private void showDeleteDialog() {
        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_delete_new_act_audio_tip,
                R.layout.bt_custom_hdialog, true, R.string.str_confirm, R.string.str_cancel, new BTDialog.OnDlgClickListener() {
            @Override
            public void onPositiveClick() {
                AliAnalytics.logActivityV3(getPageName(), "Click_Delete", null, null);
                if (recorder != null) {
                    recorder.stop();
                }
                Intent intent = new Intent();
                intent.putExtra("delete", true);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onNegativeClick() {

            }
        });
    }

    /**
     * The prompt text depends on whether the baby id is a pregnancy; confirming stops the
     * recorder, deletes its audio, clears the clip fields and closes without a result.
     */
    private void showCancelDialog() {
        BTDialog.showCommonDialog(this, R.string.str_prompt,
                Utils.isPregnancy(babyId) ? R.string.str_pgnt_cancel_acti_prompt : R.string.str_baby_cancel_acti_prompt,
                R.layout.bt_custom_hdialog, true, R.string.str_confirm, R.string.str_cancel,
                new BTDialog.OnDlgClickListener() {

            @Override
            public void onPositiveClick() {
                if (recorder != null) {
                    recorder.stop();
                    recorder.deleteAudio();
                }
                fileName = null;
                duration = 0;
                finish();
            }

            @Override
            public void onNegativeClick() {

            }
        });
    }

    /**
     * Non-null while a download runs; downloadAudio starts no second thread until onDownloadResult
     * clears it.
     */
    private DownloadFileThread downloadThread = null;
    /**
     * The listener is called on the download thread, so the result is posted to the UI thread
     * before touching views; progress reports are ignored.
     */
    private void downloadAudio(String filename, String url) {
        if (downloadThread == null) {
            DownloadFileThread.OnDownloadListener listener = new DownloadFileThread.OnDownloadListener() {
                @Override
                public void onDownload(final int errorCode, Bitmap bitmap, String url, final String filepath) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onDownloadResult(errorCode, filepath);
                        }
                    });
                }

                @Override
                public void onProgress(String filename, String url, int size, int progress) {

                }
            };
            downloadThread = new DownloadFileThread(url, filename, false, listener);
            downloadThread.start();
        }

    }

    /**
     * Hides the spinner and clears the thread reference so a later click can download again.
     */
    private void onDownloadResult(int error, String filepath) {
        showDownloading(false);
        downloadThread = null;
        // A success code with an empty path ends here silently, with nothing to play.
        if (TextUtils.isEmpty(filepath) && error == 0) return;

        if (error == 0) {
            fileName = filepath;
            // The downloaded path also becomes the initial clip, so finishing without changes
            // returns no result.
            initialFileName = fileName;
            loadDuration();
            if (recorder != null) {
                recorder.setFileName(fileName);
                recorder.play();
            }
        } else if (ErrorCode.isError(error)) {
            CommonUI.showError(this, error);
        }
        downloadThread = null;
    }

    /**
     * Every start and stop callback calls refreshState, so the state field always follows the
     * recorder after each transition.
     */
    private void initRecorder() {
        recorder = new AudioRecorder(this, new AudioRecorder.OnAudioRecoderListener() {
            @Override
            public void onStartRecode() {
                refreshState();
                if (audioMask != null) {
                    audioMask.updateRecordStatus(true);
                }
            }

            // The duration argument is not used; the length is taken from the audio view after one
            // final amplitude of 10, and the output path becomes the current clip.
            @Override
            public void onStopRecode(long duration, String path) {
                if (audioMask != null) {
                    audioMask.updateRecordStatus(false);
                }
                if (audioView != null) {
                    NewActAudioActivity.this.duration = audioView.updateAmplitudes(10);
                }
                refreshState();
                fileName = path;
                if (durationTv != null) {
                    durationTv.setText(Utils.formatAudioTimeMs(NewActAudioActivity.this.duration));
                }
            }

            @Override
            public void onVolume(int amplitude) {

            }

            // Resetting timerTick makes the next playback redraw the seek bar on its first tick.
            @Override
            public void onStopPlay() {
                refreshState();
                if (audioView != null) {
                    audioView.startAutoMove();
                }
                timerTick = 0;
            }

            @Override
            public void onStartPlay(long duration) {
                if (audioMask != null) {
                    audioMask.updateRecordStatus(false);
                }
                refreshState();
            }

            // Only state 258 shows elapsed time here.
            @Override
            public void onTimer(long second) {
                if (state == 258) {
                    if (durationTv != null) {
                        durationTv.setText(Utils.formatAudioTimeMs(second));
                    }
                }
            }

            @Override
            public void onProgress(long second) {

            }
        });
        // While the waveform bar is visible, each amplitude is added to the audio view, which
        // returns the elapsed time shown in the big label.
        recorder.setAmplitudeCallback(new AudioRecorder.AmplitudeCallback() {
            @Override
            public void onAmplitudeCallback(int amplitude) {
                if (audioView != null && audioBar.getVisibility() == View.VISIBLE) {
                    int second = audioView.updateAmplitudes(amplitude);
                    if (durationTv != null) {
                        durationTv.setText(Utils.formatAudioTimeMs(second));
                    }
                }            
            }

            // Each play tick reads the recorder's position clamped to duration, then updates
            // whichever of the big label, waveform or seek bar is visible.
            @Override
            public void onPlayTimer() {
                long second = 0;
                if (recorder != null) {
                    second = recorder.getCurrentPosition();
                    if (second > duration) {
                        second = duration;
                    }
                }
                if (durationTv != null && durationTv.getVisibility() == View.VISIBLE) {
                    durationTv.setText(Utils.formatAudioTimeMs(second));
                }
                if (audioView != null && audioBar.getVisibility() == View.VISIBLE) {
                    audioView.startAutoMove();
                }
                if (!seeking && durationView != null && durationView.getVisibility() == View.VISIBLE) {
                    // With timerTick counting 0, 1, 2 and so on, the bar is redrawn on ticks 0,
                    // 20, 40, and the counter does not advance while seeking.
                    if (timerTick % 20 == 0) {
                        updateProgress(second, duration, true);
                    }
                    timerTick++;
                }
            }

            // At the end the label shows the full length, the bar returns to 0 and the waveform
            // scrolls to its end.
            @Override
            public void onCompleted() {
                if (durationTv != null && durationTv.getVisibility() == View.VISIBLE) {
                    durationTv.setText(Utils.formatAudioTimeMs(duration));
                }
                if (durationView != null && durationView.getVisibility() == View.VISIBLE) {
                    updateProgress(0, duration, true);
                }
                if (audioView != null) {
                    audioView.scrollEnd();
                }
            }
        });
        recorder.setTimerInterval(20);
    }

    /**
     * Scrolling the waveform shows the time under the current offset; negative times leave the
     * label as is.
     */
    @Override
    public void onScrolled(int scrollX) {
        if (audioView != null) {
            int time = audioView.getSeekTime(scrollX);
            if (durationTv != null && time >= 0) {
                durationTv.setText(Utils.formatAudioTimeMs(time));
            }
        }
    }

    /**
     * The record button's action depends on the state: 256 stops recording, 257 or 259 plays, 258
     * stops playback, and any other state asks for the microphone and then records.
     */
    @Override
    public void onClick(View v) {
        if (recordBtn == v) {
            if (state == 256) {
                pauseRecording();
            } else if (state == 257 ||
                    state == 259) {
                // Waveform mode plays from the scrolled position when it is past zero, otherwise
                // from the start with the scroll reset.
                if (audioView != null && audioBar.getVisibility() == View.VISIBLE) {
                    int seekTime = audioView.getSeekTime();
                    if (seekTime > 0) {
                        seekAndPlay(seekTime);
                    } else {
                        playRecording();
                        scrollView.reset();
                    }
                }
                if (durationView != null && durationView.getVisibility() == View.VISIBLE) {
                    File f = new File(fileName);
                    if (f.exists()) {
                        long pos = 0;
                        if (duration > 0) {
                            // Seek bar mode starts at the bar's percentage, e.g. 40 of 10000 gives
                            // 4000; pendingProgress keeps the bar there on the first timer update.
                            pendingProgress = seekBar.getProgress();
                            pos = (long) pendingProgress * duration / 100;
                            if (pos > duration) {
                                pos = duration;
                            }
                            if (pos < 0) {
                                pos = 0;
                            }
                        }
                        if (pos > 0) {
                            seekAndPlay((int) pos);
                        } else {
                            playRecording();
                        }
                    } else {
                        // If the file is gone, it is downloaded again instead of played.
                        showDownloading(true);
                        downloadAudio(fileName, audioUrl);
                    }
                }
            } else if (state == 258) {
                stopRecording();
            } else
                requestRecordPermission();
        } else if (reRecordBtn == v) {
            showReRecordDialog();
        } else if (finishBtn == v) {
            finishAndReturn();
            AliAnalytics.logActivityV3(getPageName(), "Click_Complete", null, null);
        }
    }

    /**
     * Confirming stops the recorder; in edit mode the caller's original file is kept on disk when
     * it is still the current clip, while a new recording is deleted, and the delete tool is
     * removed.
     */
    private void showReRecordDialog() {
        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_new_act_re_record_tip,
                R.layout.bt_custom_hdialog, true, R.string.str_ok, R.string.str_cancel, new BTDialog.OnDlgClickListener() {
            @Override
            public void onPositiveClick() {
                if (recorder != null) {
                    recorder.stop();
                    if (editMode) {
                        if (TextUtils.equals(initialFileName, fileName)) {
                            recorder.deleteAudioWithoutDeleteFile();
                        } else {
                            recorder.deleteAudio();
                        }
                        titleBar.setRightTool(-1);
                    } else {
                        recorder.deleteAudio();
                    }
                }
                // The views, state and clip fields are reset and the recording layout replaces the
                // seek bar row, ready for a fresh take.
                scrollView.reset();
                audioView.reset();
                refreshState();
                if (durationTv != null) {
                    durationTv.setText(Utils.formatAudioTimeMs(0));
                }
                fileName = null;
                duration = 0;
                BTViewUtils.setViewVisible(durationTv);
                BTViewUtils.setViewVisible(audioBar);
                BTViewUtils.setViewGone(durationView);
            }

            @Override
            public void onNegativeClick() {

            }
        });
    }

    /**
     * Edit mode returns the clip and its length only when it differs from the initial file;
     * otherwise it closes with no result set.
     */
    private void finishAndReturn() {
        if (editMode) {
            if (recorder != null) {
                recorder.stop();
            }
            if (!TextUtils.equals(fileName, initialFileName)) {
                Intent intent = new Intent();
                intent.putExtra("extra_audio_file", fileName);
                intent.putExtra("extra_audio_time", duration);
                setResult(Activity.RESULT_OK, intent);
            }
            finish();
        } else {
            // A new clip is handed to AddBabyRecorder with action_type 2, and this page closes.
            Intent intent = new Intent(this, AddBabyRecorder.class);
            intent.putExtra("bid", babyId);
            intent.putExtra("action_type", 2);
            intent.putExtra("extra_audio_file", fileName);
            intent.putExtra("extra_audio_time", duration);
            startActivity(intent);
            finish();
        }
    }

    /**
     * The recorder is the source of truth for state; it must not be null when this runs.
     */
    private void refreshState() {
        state = recorder.getStates();
        updateControls();
        updateRecordAnimation();
    }

    /**
     * Recording or playing expands the ring, a ready clip shrinks it, and state 260 leaves the
     * current animation alone.
     */
    private void updateRecordAnimation() {
        if (state == 256 ||
                state == 258) {
            if (recordBg != null) {
                recordBg.clearAnimation();
                Animation animation = AnimationUtils.loadAnimation(this,
                        R.anim.anim_new_act_audio_record_expand);
                recordBg.setAnimation(animation);
            }
        } else if (state == 257 ||
                state == 259) {
            if (recordBg != null) {
                recordBg.clearAnimation();
                Animation animation = AnimationUtils.loadAnimation(this,
                        R.anim.anim_new_act_audio_record_shrink);
                recordBg.setAnimation(animation);
            }
        }
    }

    /**
     * Sets scroll, button visibility, icon and label for each state; only a ready clip (257 or
     * 259) lets the waveform scroll.
     */
    private void updateControls() {
        if (state == 260) {
            scrollView.setCanScroll(false);
            BTViewUtils.setViewGone(recordBg);
            BTViewUtils.setViewGone(reRecordBtn);
            BTViewUtils.setViewGone(finishBtn);
            recordBtn.setImageResource(R.drawable.ic_new_act_audio_start_record);
            recordTv.setText(R.string.str_new_act_audio_start_record);
        } else if (state == 256) {
            scrollView.setCanScroll(false);
            BTViewUtils.setViewVisible(recordBg);
            BTViewUtils.setViewGone(reRecordBtn);
            BTViewUtils.setViewGone(finishBtn);
            recordBtn.setImageResource(R.drawable.ic_new_act_audio_record_stop);
            recordTv.setText(R.string.str_new_act_audio_recording);
        } else if (state == 258) {
            scrollView.setCanScroll(false);
            BTViewUtils.setViewVisible(recordBg);
            BTViewUtils.setViewVisible(reRecordBtn);
            BTViewUtils.setViewVisible(finishBtn);
            recordBtn.setImageResource(R.drawable.ic_new_act_audio_record_pause);
            recordTv.setText(R.string.str_new_act_audio_record_pause);
        } else if (state == 257 ||
                state == 259) {
            scrollView.setCanScroll(true);
            // Only state 257 locks the audio view's scroll range.
            if (state == 257) {
                audioView.lockScrollRange();
            }
            BTViewUtils.setViewGone(recordBg);
            BTViewUtils.setViewVisible(reRecordBtn);
            BTViewUtils.setViewVisible(finishBtn);
            recordBtn.setImageResource(R.drawable.ic_new_act_audio_record_play);
            recordTv.setText(R.string.str_new_act_audio_record_play);
        }
    }

    /**
     * Page name used for the analytics events logged on this page.
     */
    @Override
    public String getPageName() {
        return "Audio_Record";
    }
}
