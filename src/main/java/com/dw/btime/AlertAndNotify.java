/*
 * Builds a notification-settings screen of toggles whose state lives in the engine's Config and in
 * a server-side remind config. onCreate wires the sound, vibrate and do-not-disturb rows, then
 * calls initToggles to bind the message, interaction, tabloid, event and other remind toggles.
 * Turning a remind toggle off or on edits a list of "off" keys through setRemindItemOn, which
 * stores the list locally and sends it to the engine. When the engine reports a fetched remind
 * config, initToggles runs again so the switches reflect the server's list.
 */
package com.dw.btime;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dw.btime.core.BTMessageLooper;
import com.bravero.webser.remind.api.UserRemindConfig;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.util.BTDeviceInfoUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.ToggleButtonH;

import java.util.ArrayList;

/**
 * Keeps the row views for three settings and whether the caller wants a result when the screen
 * closes.
 */
public class AlertAndNotify extends BaseActivity {
    private View youpinView;
    private View interactionView;
    private View babyNoticeView;
    /**
     * Set once in onCreate from the launching intent; both back paths read it to decide whether to
     * return RESULT_OK.
     */
    private boolean fromLitNews;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to false, so callers that omit the extra get no result set.
        fromLitNews = getIntent().getBooleanExtra("is_from_litnews", false);

        setContentView(R.layout.alert_notify);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_settings_notification1);
        titleBar.setLeftTool(1);
        // Mirrors onBackPressed so the title-bar back button and the hardware back key close the
        // screen the same way.
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                if (fromLitNews) {
                    AlertAndNotify.this.setResult(RESULT_OK);
                }
                AlertAndNotify.this.finish();
            }
        });
        final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
        // Double-tapping the title scrolls the settings list back to the top.
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                if (scrollView != null) {
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                }
            }
        });

        // Sound and vibrate are plain local flags in Config, unlike the remind toggles, which go
        // through the off-items list.
        final Config cfg = BTEngine.singleton().getConfig();
        boolean audioOn = cfg.isNotifyAudioOn();
        boolean vibrateOn = cfg.isNotifyVibrateOn();
        // Binds the toggles from whatever remind config is cached now; a later server response
        // rebinds them.
        initToggles();

        View audioView = findViewById(R.id.sound);
        TextView tv = (TextView) audioView.findViewById(R.id.sic_content_title);
        tv.setText(R.string.str_alert_audio);
        ToggleButtonH tbh = (ToggleButtonH) audioView.findViewById(R.id.tg_btn);
        tbh.setChecked(audioOn);
        // Each listener writes straight to Config, so a change takes effect without a save step.
        tbh.setListener(new ToggleButtonH.OnToggleChangeListener() {
            @Override
            public void onToggle(boolean on) {
                cfg.setNotifyAudioOn(on);
            }
        });

        View vibrateView = findViewById(R.id.vibrate);
        tv = (TextView) vibrateView.findViewById(R.id.sic_content_title);
        tv.setText(R.string.str_alert_vibrate);
        tbh = (ToggleButtonH) vibrateView.findViewById(R.id.tg_btn);
        tbh.setChecked(vibrateOn);
        tbh.setListener(new ToggleButtonH.OnToggleChangeListener() {
            @Override
            public void onToggle(boolean on) {
                cfg.setNotifyVibrateOn(on);
            }
        });

        View disturbView = findViewById(R.id.disturb);
        disturbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AlertAndNotify.this, NoDisturbActivity.class);
                startActivity(intent);
            }
        });

        // Requests a fresh remind config only when Config says one was set; the reply arrives
        // through the message receiver registered in onRegisterMessageReceiver.
        if (cfg.getUserConfigSetState()) {
            BTEngine.singleton().getUserRemindConfig(true);
        }

        View audioTip = findViewById(R.id.sound_tip);
        ImageView lineTop = (ImageView) findViewById(R.id.disturb_top_line);
        ImageView lineBottom = (ImageView) findViewById(R.id.disturb_bottom_line);
        TextView tipView = (TextView) findViewById(R.id.disturb_tip);
        // When the push manager's model check is true, the sound, vibrate and do-not-disturb rows,
        // their tip and divider lines are all hidden; otherwise they are shown.
        if(BTEngine.singleton().getPushMgr().isXiaomiModel()){
            lineTop.setVisibility(View.INVISIBLE);
            lineBottom.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
            disturbView.setVisibility(View.GONE);
            vibrateView.setVisibility(View.GONE);
            audioView.setVisibility(View.GONE);
            audioTip.setVisibility(View.GONE);
        }else{
            lineTop.setVisibility(View.VISIBLE);
            lineBottom.setVisibility(View.VISIBLE);
            tipView.setVisibility(View.VISIBLE);
            disturbView.setVisibility(View.VISIBLE);
            vibrateView.setVisibility(View.VISIBLE);
            audioView.setVisibility(View.VISIBLE);
            audioTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Can run more than once, so each call re-reads the cached config, re-checks every switch and
     * sets a new listener on it.
     */
    private void initToggles() {
        final Config cfg = BTEngine.singleton().getConfig();
        boolean msgOn = cfg.isNofiMsgOn();
        // Every remind toggle starts on; only a key present in the off-items list turns its switch
        // off.
        boolean tabloidOn = true;
        boolean eventOn = true;
        boolean interactionOn = true;
        boolean youpinOn = true;
        ToggleButtonH tbh;
        UserRemindConfig config = cfg.getUserRemindConfig();
        // Example: off items ["0", "9"] leave the tabloid and interaction switches off and the
        // event and other switches on; unknown keys change nothing.
        if (config != null && config.getOffItems() != null) {
            ArrayList<String> configs = config.getOffItems();
            for(int i = 0; i < configs.size(); i++){
                String item = (String)configs.get(i);
                if("0".equals(item)){
                    tabloidOn = false;
                }else if("6".equals(item)){
                    eventOn = false;
                }else if("5".equals(item) || "8".equals(item)){
                    //这两项不对应任何开关，忽略

                }else if("9".equals(item)){   //"9"互动消息
                    interactionOn = false;
                }else if("10".equals(item)){
                    youpinOn = false;
                }
            }
        }

        View msgView = findViewById(R.id.news);
        TextView tv = (TextView) msgView.findViewById(R.id.sic_content_title);
        tv.setText(R.string.str_alert_message);
        tbh = (ToggleButtonH) msgView.findViewById(R.id.tg_btn);
        tbh.setChecked(msgOn);
        // The message toggle is kept apart from the off-items list: it is stored as a Config flag
        // and starts or stops the push service.
        tbh.setListener(new ToggleButtonH.OnToggleChangeListener() {
            @Override
            public void onToggle(boolean on) {
                cfg.setNofiMsgOn(on);
                // Turning it on opens the push service with the given flags; turning it off closes
                // the cloud push service.
                if (on) {
                    BTEngine.singleton().getPushMgr().openPushService(false, true);
                } else {
                    BTEngine.singleton().getPushMgr().closeCloudPushService();
                }
                // Broadcasts the change after both the flag and the push service are updated.
                Utils.sendUserRemindChangedAction();
            }
        });

        interactionView = findViewById(R.id.interaction);
        tv = (TextView) interactionView.findViewById(R.id.sic_content_title);
        tv.setText(R.string.str_interaction_msg_title);
        tbh = (ToggleButtonH) interactionView.findViewById(R.id.tg_btn);
        tbh.setChecked(interactionOn);
        // Each remaining toggle passes its own fixed key to setRemindItemOn, matching the key that
        // turns it off in the loop above.
        tbh.setListener(new ToggleButtonH.OnToggleChangeListener() {
            @Override
            public void onToggle(boolean on) {
                setRemindItemOn(on, "9");
            }
        });

        youpinView = findViewById(R.id.youpin);
        tv = (TextView) youpinView.findViewById(R.id.sic_content_title);
        tv.setText(R.string.str_notice_you_pin);
        tbh = (ToggleButtonH) youpinView.findViewById(R.id.tg_btn);
        tbh.setChecked(youpinOn);
        tbh.setListener(new ToggleButtonH.OnToggleChangeListener() {
            @Override
            public void onToggle(boolean on) {
                setRemindItemOn(on, "10");
            }
        });

        View tabloidView = findViewById(R.id.tabloid);
        tv = (TextView) tabloidView.findViewById(R.id.sic_content_title);
        tv.setText(R.string.str_title_bar_title_news);
        tbh = (ToggleButtonH) tabloidView.findViewById(R.id.tg_btn);
        tbh.setChecked(tabloidOn);
        tbh.setListener(new ToggleButtonH.OnToggleChangeListener() {
            @Override
            public void onToggle(boolean on) {
                setRemindItemOn(on, "0");
            }
        });

        // Opens a separate screen rather than toggling in place.
        babyNoticeView = findViewById(R.id.tv_baby_notice);
        babyNoticeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AlertAndNotify.this, SettingBabyNewsActivity.class);
                startActivity(intent);
            }
        });

        View eventView = findViewById(R.id.event);
        tv = (TextView) eventView.findViewById(R.id.sic_content_title);
        tv.setText(R.string.str_setting_event_topic_title);
        tbh = (ToggleButtonH) eventView.findViewById(R.id.tg_btn);
        tbh.setChecked(eventOn);
        tbh.setListener(new ToggleButtonH.OnToggleChangeListener() {

            @Override
            public void onToggle(boolean on) {
                setRemindItemOn(on, "6");
            }
        });

        // Opens the in-app web page describing device notification settings, titled with type 1.
        findViewById(R.id.view_device_noti).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AlertAndNotify.this, Help.class);
                String device = BTDeviceInfoUtils.getDeviceParam(AlertAndNotify.this);
                String url = "https://www.parenting.example/common/staticPage/msgSetting";
                // The device query parameter is appended only when a device string is available,
                // so the plain page is used otherwise.
                if (!TextUtils.isEmpty(device)) {
                    url += "?device=" + device;
                }
                intent.putExtra("webview_url", url);
                intent.putExtra("webview_title_type", 1);
                startActivity(intent);
            }
        });
        TextView tvTip = (TextView) findViewById(R.id.tv_device_tip);
        // Fills the device name into the tip string's format placeholder.
        tvTip.setText(getResources().getString(R.string.str_alert_device_tip, BTDeviceInfoUtils.getDeviceStr(this)));

    }

    /**
     * Turning a key off adds it to the off-items list; turning it on removes it; either way the
     * whole config is saved locally and sent to the engine.
     */
    private void setRemindItemOn(boolean on, String key) {
        Config cfg = BTEngine.singleton().getConfig();
        UserRemindConfig config = cfg.getUserRemindConfig();
        // Creates the config and its list on demand so a first "off" always has somewhere to go.
        if (!on) {
            if (config == null) {
                config = new UserRemindConfig();
            }
            ArrayList<String> items = config.getOffItems();
            if (items == null) {
                items = new ArrayList<>();
                config.setOffItems(items);
            }
            // Appends without checking whether the key is already listed.
            items.add(key);
        } else {
            // With no config or list there is nothing to remove, and the config passed on below
            // stays as it was, possibly null.
            if (config != null && config.getOffItems() != null) {
                ArrayList<String> items = config.getOffItems();
                // Stops after the first match, so only one occurrence of the key is removed.
                for (int i=0; i<items.size(); i++) {
                    if (key.equals(items.get(i))) {
                        items.remove(i);
                        break;
                    }
                }
            }
        }
        // Updates the local cache first so initToggles sees the change if it rebinds before the
        // engine call returns.
        cfg.setUserRemindConfig(config);

        // Hands the same config object to the engine.
        BTEngine.singleton().setUserRemindConfig(config);
    }

    /**
     * Returns RESULT_OK only for the caller that set the extra; others get the default result.
     */
    @Override
    public void onBackPressed() {
        if (fromLitNews) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Rebinds every toggle once the remind config fetch succeeds; failed messages leave the
        // current switches as they are.
        registerMessageReceiver("/remind/user/config/get", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message message) {
                if (BaseActivity.isMessageOK(message)) {
                    initToggles();
                }
            }
        });
    }

    @Override
    public String getPageName() {
        // Fixed page name used as this screen's identifier.
        return "Msg_Notification";
    }

}
