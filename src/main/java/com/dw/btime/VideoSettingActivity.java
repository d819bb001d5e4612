/*
 * Shows two video switches, software decoder only and video saving play. Each starts from the
 * engine's shared Config and writes back to it on every toggle, so there is no separate save step
 * when leaving.
 */
package com.dw.btime;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.view.ToggleButtonH;

public class VideoSettingActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Final so the toggle listeners can capture it; the same Config object supplies the
        // starting states and receives every change.
        final Config config = BTEngine.singleton().getConfig();
        setContentView(R.layout.video_setting);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_video_setting);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });
        ToggleButtonH tgSWDecoder = (ToggleButtonH) findViewById(R.id.tg_sw_decoder);
        tgSWDecoder.setChecked(config.isSWDecoderOnly());
        tgSWDecoder.setListener(new ToggleButtonH.OnToggleChangeListener() {
            @Override
            public void onToggle(boolean on) {
                config.setSWDecoderOnly(on);
            }

        });
        ToggleButtonH tgSavePlay = (ToggleButtonH) findViewById(R.id.tg_save_play);
        tgSavePlay.setChecked(config.isVideoSavingPlay());
        tgSavePlay.setListener(new ToggleButtonH.OnToggleChangeListener() {
            @Override
            public void onToggle(boolean on) {
                config.setVideoSavingPlay(on);
            }

        });
        View ivLine = findViewById(R.id.iv_line);
        View llSaving = findViewById(R.id.view_saving);
        // On API 20 (KITKAT_WATCH) and below, the saving row is hidden and the iv_line view is
        // shown in its place; newer versions show the row and hide the line.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            llSaving.setVisibility(View.GONE);
            ivLine.setVisibility(View.VISIBLE);
        } else {
            llSaving.setVisibility(View.VISIBLE);
            ivLine.setVisibility(View.GONE);
        }
    }

    /**
     * This override and onDestroy only call through to the superclass.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getPageName() {
        // A fixed page name reported for this screen.
        return "Video_Setting";
    }
}
