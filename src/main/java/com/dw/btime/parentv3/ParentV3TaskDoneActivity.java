/*
 * Shows a full-screen confirmation page after a task is done. open packs the texts, the guide
 * state and the baby id into the intent and starts the page for a result. The overridden
 * BaseActivity hooks read those extras (initIntent), bind the views and click handlers
 * (initViewsV1), and fill in the texts (initDataV1), which reads the fields and views the other
 * two set. With guideState 1, the confirm button closes the page; with 0, it opens the record
 * screen, and the page closes only when that screen returns RESULT_OK.
 */
package com.dw.btime.parentv3;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.AddBabyRecorder;
import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.R;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.view.MonitorTextView;

import java.util.HashMap;

public class ParentV3TaskDoneActivity extends BaseActivity {

    /**
     * Request code for the AddBabyRecorder launch; onActivityResult matches it to decide whether
     * to close.
     */
    private static final int REQUEST_TASK_RECORD = 65281;

    private ImageView closeButton;
    private TextView confirmTitle;
    private MonitorTextView detailText;
    private Button confirmButton;

    private String countStr;
    private String detailStr;
    private String btnTitleStr;
    private String activityStr;
    private int guideState;
    private long babyId;

    public static void open(Activity activity, String countStr, String detailStr, String btnTitleStr, String activityStr, int guideState, long babyId, int requestCode) {
        Intent intent = new Intent(activity, ParentV3TaskDoneActivity.class);
        // These keys must match the ones initIntent reads back.
        intent.putExtra("count_str", countStr);
        intent.putExtra("detail_str", detailStr);
        intent.putExtra("btn_title_str", btnTitleStr);
        intent.putExtra("activity_str", activityStr);
        intent.putExtra("guide_state", guideState);
        intent.putExtra("baby_id", babyId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void initWindow() {
        BTStatusBarUtil.setStatusBarFullScreenV1(this, false);
    }

    @Override
    public void initIntent(Intent intent) {
        countStr = intent.getStringExtra("count_str");
        detailStr = intent.getStringExtra("detail_str");
        btnTitleStr = intent.getStringExtra("btn_title_str");
        activityStr = intent.getStringExtra("activity_str");
        // A missing guide_state defaults to 1, so the confirm button then just closes the page; a
        // missing baby_id becomes 0.
        guideState = intent.getIntExtra("guide_state", 1);
        babyId = intent.getLongExtra("baby_id", 0L);
    }

    @Override
    public void initViewsV1() {
        closeButton = findViewById(R.id.close_btn);
        // The window was made full-screen in initWindow, and this helper adjusts the close
        // button's layout params to that layout.
        BTStatusBarUtil.layoutTitleBarRelativeParams(closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });
        confirmTitle = findViewById(R.id.tv_confirm_title);
        detailText = findViewById(R.id.detail_tv);
        confirmButton = findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClick();
            }
        });
    }

    @Override
    public void initDataV1() {
        // A null or empty string clears the view, overriding any text set in the layout.
        if (!TextUtils.isEmpty(countStr)) {
            confirmTitle.setText(countStr);
        } else {
            confirmTitle.setText("");
        }
        if (!TextUtils.isEmpty(detailStr)) {
            detailText.setText(detailStr);
        } else {
            detailText.setText("");
        }
        if (!TextUtils.isEmpty(btnTitleStr)) {
            confirmButton.setText(btnTitleStr);
        } else {
            confirmButton.setText("");
        }
    }

    private void closePage() {
        finish();
    }

    private void onConfirmClick() {
        // Any guideState other than 0 or 1 leaves the confirm button doing nothing.
        if (guideState == 1) {
            logEvent("Click_Sure", null, null);
            finish();
        } else if (guideState == 0) {
            // The page stays open while the record screen runs; the click is logged after the
            // launch.
            AddBabyRecorder.open(this, babyId, null, activityStr, REQUEST_TASK_RECORD);
            logEvent("Click_Record", null, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful record closes this page; a cancel returns the user here.
        if (resultCode == RESULT_OK && requestCode == REQUEST_TASK_RECORD) {
            finish();
        }
    }

    private void logEvent(String event, String subject, HashMap<String, String> params) {
        // Every event from this page is tagged with the page name "Parent_Task_Pro_Done".
        AliAnalytics.logParentingV3(getPageName(), event, subject, params);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.parentv3_task_done;
    }

    @Override
    public String getPageName() {
        return "Parent_Task_Pro_Done";
    }
}
