/*
 * Shows a fixed alarm tip page for one device. Leaving it by back asks HdMgr for that device's
 * story info.
 */
package com.dw.btime.hardware;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.HdMgr;

public class HdAlarmTipActivity extends BTUrlBaseActivity {
    private HdMgr mHdMgr;
    private long mHdUid;

    public static void startActivity(Context context, long uid) {
        Intent intent = new Intent(context, HdAlarmTipActivity.class);
        intent.putExtra("hdUid", uid);
        context.startActivity(intent);
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        mHdMgr = BTEngine.singleton().getHdMgr();
        // -1 when the caller passes no uid; that value is still sent on back.
        mHdUid = intent.getLongExtra("hdUid", -1);
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setLeftTool(1);
        mTitleBar.setTitle(R.string.str_hd_alarm_title);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void initDataV1() {
        super.initDataV1();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sent after the base back handling has run, on each back press.
        mHdMgr.sendGetAisStoryInfo(mHdUid);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_alarm_tip;
    }
}
