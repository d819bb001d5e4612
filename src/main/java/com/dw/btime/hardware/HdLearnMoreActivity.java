/*
 * Shows a static learn-more screen whose title bar left item closes it and whose connect button
 * opens HdBindTipActivity through its startActivityFromNet entry.
 */
package com.dw.btime.hardware;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.R;
import com.dw.btime.TitleBarV1;
import com.dw.btime.view.MonitorTextView;

public class HdLearnMoreActivity extends BTUrlBaseActivity {

    /**
     * Starts the screen with a plain intent carrying no extras, so the screen needs no input from
     * its caller.
     */
    public static void start(Context context){
        Intent intent = new Intent(context, HdLearnMoreActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_learn_more;
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        TitleBarV1 titleBar = (TitleBarV1)findViewById(R.id.title_bar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
        MonitorTextView connectView = (MonitorTextView)findViewById(R.id.tv_connect_net);
        connectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HdBindTipActivity.startActivityFromNet(HdLearnMoreActivity.this);
            }
        });
    }
}
