/*
 * Confirmation screen shown after a parenting task is done. It reads the done result from the
 * intent and shows user and baby completion counts, an overlapping row of up to ten completer
 * avatars, and a three-stop mood slider. The slider stores its choice in emotion, and the confirm
 * button logs that value and asks the parent-assist manager to update the task's emotion for the
 * baby. The receiver for the emotion-update message shows any error and then closes the screen.
 * Without a done result in the intent, the activity finishes at once.
 */
package com.dw.btime.parenting;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.parenting.api.ParentingTaskDoneRes;
import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTMessageLooper;
import com.dw.btime.parenting.view.ParentTaskEmotionAvatarItemView;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.view.MonitorTextView;

import java.util.HashMap;
import java.util.List;

public class ParentTaskConfirmActivity extends BaseActivity {

    /**
     * Mood picked on the slider: 0, 1 or 2. It starts at 1, the value of the middle stop.
     */
    private int emotion = 1;
    private ParentingTaskDoneRes doneRes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_task_confirm);
        doneRes = (ParentingTaskDoneRes) getIntent().getSerializableExtra("parent_task_done_res");
        // Every later step reads doneRes, so the activity stops before building views when the
        // extra is missing.
        if (doneRes == null) {
            finish();
            return;
        }
        initViews();
    }

    private void initViews() {
        BTStatusBarUtil.setDefaultFullScreenStatusBarColor(this, 0);

        // Null counts and a null task id fall back to 0, and a zero total hides the count block
        // below.
        long taskId = doneRes.getTaskId() == null ? 0 : doneRes.getTaskId();
        int allDoneCount = doneRes.getAllTaskDoneCount() == null ? 0 : doneRes.getAllTaskDoneCount();
        int userDoneCount = doneRes.getUserDoneCount() == null ? 0 : doneRes.getUserDoneCount();
        int babyDoneCount = doneRes.getBabyDoneCount() == null ? 0 : doneRes.getBabyDoneCount();
        List<String> list = doneRes.getCompletedUserAvtars();
        // Default label used when the baby data has no nickname.
        String babyName = getResources().getString(R.string.str_baby);
        final BabyData babyData = doneRes.getBabyData();
        if (babyData != null && !TextUtils.isEmpty(babyData.getNickName())) {
            babyName = babyData.getNickName();
        }

        MonitorTextView userCount = (MonitorTextView) findViewById(R.id.tv_count_user);
        MonitorTextView babyCount = (MonitorTextView) findViewById(R.id.tv_count_baby);
        userCount.setBTText(getResources().getString(R.string.str_user_done_count, userDoneCount));
        babyCount.setBTText(getResources().getString(R.string.str_baby_done_count, babyName, babyDoneCount));

        final RelativeLayout headLayout = (RelativeLayout)findViewById(R.id.ll_punch_count);
        final View countLayout = findViewById(R.id.rl_punch_count);
        final MonitorTextView punchCount = (MonitorTextView) findViewById(R.id.tv_punch_count);
        // With no completed total, neither the total text nor the avatars are shown.
        if (allDoneCount <= 0) {
            countLayout.setVisibility(View.GONE);
        } else {
            countLayout.setVisibility(View.VISIBLE);
            punchCount.setBTText(getResources().getString(R.string.str_all_task_done_count, allDoneCount));
            if (list != null && !list.isEmpty()) {
                int width = getResources().getDimensionPixelSize(R.dimen.parent_task_emotion_avatar_width);
                int height = getResources().getDimensionPixelSize(R.dimen.parent_task_emotion_avatar_height);

                int itemWidth = getResources().getDimensionPixelSize(R.dimen.parent_task_emotion_width);
                int itemHeight = getResources().getDimensionPixelSize(R.dimen.parent_task_emotion_height);

                // At most ten avatars are drawn, so with 14 entries only the first ten appear.
                int count = Math.min(10, list.size());
                for (int i = 0; i < count; i++) {
                    final String s = list.get(i);
                    // An empty entry adds no view, but its index still advances the offset, so its
                    // slot stays empty.
                    if (TextUtils.isEmpty(s)) {
                        continue;
                    }

                    ParentTaskEmotionAvatarItemView item = new ParentTaskEmotionAvatarItemView(this);
                    item.setInfo(width, height, s);

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
                    // Each avatar starts 0.8 item widths after the previous one, so neighbours
                    // overlap by a fifth. With itemWidth 50 px, the third avatar (i = 2) gets a
                    // left margin of 80.
                    params.setMargins((int) (itemWidth * 0.8 * i), 0, 0, 0);
                    headLayout.addView(item, params);
                }
            }
        }

        final MonitorTextView happyText = (MonitorTextView) findViewById(R.id.tv_progress_happy);
        final SeekBar seekBar = (SeekBar) findViewById(R.id.sb_motion);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the position snaps to a stop: below 25 goes to 0 (emotion 0), 25 to
                // 74 goes to 50 (emotion 1), and 75 or more goes to 100 (emotion 2). For example,
                // 30 becomes 50 and 80 becomes 100.
                int progress = seekBar.getProgress();
                if (progress < 25) {
                    seekBar.setProgress(0);
                    happyText.setVisibility(View.INVISIBLE);
                    seekBar.setThumb(getResources().getDrawable(R.drawable.ic_thumb_emotion_normal));
                    emotion = 0;
                } else if (progress >= 25 && progress < 75) {
                    seekBar.setProgress(50);
                    // The happy label is visible only at the middle stop.
                    happyText.setVisibility(View.VISIBLE);
                    seekBar.setThumb(getResources().getDrawable(R.drawable.ic_thumb_emotion_happy));
                    emotion = 1;
                } else if (progress >= 75) {
                    seekBar.setProgress(100);
                    happyText.setVisibility(View.INVISIBLE);
                    seekBar.setThumb(getResources().getDrawable(R.drawable.ic_thumb_emotion_excited));
                    emotion = 2;
                }
            }
        });

        final long taskIdFinal = taskId;
        Button btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a baby id, no event or request is sent and the screen stays open, since
                // closing happens in the message receiver.
                if (babyData == null || babyData.getBID() == null) {
                    return;
                }
                // emotion is read at click time, so the last snapped slider stop is what gets
                // logged and sent.
                trackEvent("Ensure", null, buildTrackParams(String.valueOf(emotion)));
                BTEngine.singleton().getParentAstMgr().requestTaskEmotionUpdate(babyData.getBID(), taskIdFinal, emotion);
            }
        });
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/parenting/task/update/done/emotion",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        // Network failures are shown from the error code in arg1, and other
                        // failures use the message's error info.
                        if (!isMessageOK(msg)) {
                            if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                                CommonUI.showError(ParentTaskConfirmActivity.this, msg.arg1);
                            } else {
                                CommonUI.showError(ParentTaskConfirmActivity.this, getErrorInfo(msg));
                            }
                        }

                        // Runs on success and failure alike, so the screen closes after any reply
                        // on this path.
                        finish();
                    }
                });
    }

    private void trackEvent(String event, String info, HashMap<String, String> params) {
        AliAnalytics.logParentingV3(getPageName(), event, info, params);
    }

    private HashMap<String, String> buildTrackParams(String value) {
        // Returns a null map for an empty value. emotion is always 0, 1 or 2, so the confirm path
        // always gets a map.
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("State", value);
        // State is always set, and taskId and bid are added only when the done result carries
        // them.
        if (doneRes == null) {
            return map;
        }

        if (doneRes.getTaskId() != null) {
            map.put("taskId", String.valueOf(doneRes.getTaskId()));
        }

        if (doneRes.getBabyData() != null && doneRes.getBabyData().getBID() != null) {
            map.put("bid", String.valueOf(doneRes.getBabyData().getBID()));
        }
        return map;
    }

    @Override
    public String getPageName() {
        // Also used as the page name in every trackEvent call.
        return "Parent_Assist_Emotion_Done";
    }
}
