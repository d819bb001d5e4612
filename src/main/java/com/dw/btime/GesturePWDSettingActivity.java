/*
 * Settings screen for the gesture lock. A toggle reads and writes the open state through
 * GesturePWDUtils. A "reset" row, shown only while the lock is open, launches
 * GesturePWDCreateActivity to draw a new pattern. The two dividers around the row always copy its
 * visibility. Leaving by the title-bar back or the hardware back key finishes with RESULT_OK.
 */
package com.dw.btime;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.util.GesturePWDUtils;
import com.dw.btime.view.ToggleButtonH;

public class GesturePWDSettingActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gesture_pwd_setting);

        TitleBar titleBar = (TitleBar)this.findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.str_gesture_lock_setting_title));
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        final TextView resetView = (TextView) findViewById(R.id.tv_reset);
        resetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GesturePWDSettingActivity.this, GesturePWDCreateActivity.class);
                // Started without a result, so this screen does not learn whether a new pattern
                // was saved.
                startActivity(intent);
            }
        });
        ToggleButtonH toggleButton = (ToggleButtonH) findViewById(R.id.cb_lock);
        // The toggle and the reset row are both set up from the stored open state, so they agree
        // when the screen opens.
        toggleButton.setChecked(GesturePWDUtils.isGesturePWDOpen());
        final View topDividerView = findViewById(R.id.iv_reset_top_divider);
        final View bottomDividerView = findViewById(R.id.iv_reset_bottom_divider);
        if (GesturePWDUtils.isGesturePWDOpen()) {
            resetView.setVisibility(View.VISIBLE);
        } else {
            resetView.setVisibility(View.GONE);
        }
        // The dividers copy the row's visibility rather than the flag, so they cannot disagree
        // with the row.
        topDividerView.setVisibility(resetView.getVisibility());
        bottomDividerView.setVisibility(resetView.getVisibility());
        toggleButton.setListener(new ToggleButtonH.OnToggleChangeListener() {
            @Override
            public void onToggle(boolean value) {
                // Each toggle saves the new open state at once and also sets the unlock-show flag,
                // whichever way the toggle moves.
                GesturePWDUtils.setGesturePWDOpen(value);
                GesturePWDUtils.setGesturePWDUnlockShow(true);
                if (!value) {
                    resetView.setVisibility(View.GONE);
                } else {
                    resetView.setVisibility(View.VISIBLE);
                }
                topDividerView.setVisibility(resetView.getVisibility());
                bottomDividerView.setVisibility(resetView.getVisibility());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Handles back on key-up. It sets RESULT_OK and finishes, then returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
        }
        return false;
    }
}
