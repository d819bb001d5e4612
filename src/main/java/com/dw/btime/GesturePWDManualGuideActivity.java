/*
 * Shows a guide screen whose create button opens GesturePWDCreateActivity for a result. The guide
 * passes RESULT_OK back to its own caller and closes only when a password was actually saved
 * there.
 */
package com.dw.btime;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dw.btime.engine.Config;
import com.dw.btime.util.BTViewUtils;

public class GesturePWDManualGuideActivity extends BaseActivity {
    private TextView lockTipView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gesture_pwd_manual_guide);

        TitleBar titleBar = (TitleBar)this.findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_lock_pwd_title);
        // Left tool type 5 is paired with a cancel listener, which finishes without setting a
        // result.
        titleBar.setLeftTool(5);
        titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
            @Override
            public void onCancel(View v) {
                finish();
            }
        });

        Button btCreate = (Button) findViewById(R.id.btn_create);
        btCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GesturePWDManualGuideActivity.this, GesturePWDCreateActivity.class);
                // Request code 60 is what onActivityResult matches to recognise a finished
                // creation.
                startActivityForResult(intent, 60);
            }
        });

        lockTipView = (TextView)findViewById(R.id.tv_set_lock_tip);
        // The extra lock tip is shown only when the app config reports Chinese and is hidden in
        // every other language.
        if(!Config.isChinese()) {
            BTViewUtils.setViewGone(lockTipView);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or backed-out creation comes back without RESULT_OK and leaves the guide
        // open.
        if (resultCode != RESULT_OK){
            return;
        }
        switch (requestCode){
            case 60:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
