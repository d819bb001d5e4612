/*
 * Shows three reminder switches (vaccine, growth and activity) and keeps them in
 * UserRemindConfig's off-items list as the codes "1", "2" and "3". onCreate reads that list to set
 * the switches. Each switch listener fetches the current config again, adds its code when turned
 * off or removes it when turned on, then writes the config to both Config and BTEngine. The growth
 * and activity listeners also send the "action_alert_notify_changed" broadcast after saving.
 */
package com.dw.btime;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravero.webser.remind.api.UserRemindConfig;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.view.ToggleButtonH;

import java.util.ArrayList;

public class SettingParentingActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parenting);

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_alert_parenting);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });
        // Each reminder starts on and is turned off only if its code appears in the stored off
        // list.
        boolean vaccineOn = true;
        boolean growthOn = true;
        boolean activityOn = true;
        final Config config = BTEngine.singleton().getConfig();
        UserRemindConfig userRemindConfig = config.getUserRemindConfig();
        if(userRemindConfig != null && userRemindConfig.getOffItems() != null) {
            ArrayList<String> offTypes = userRemindConfig.getOffItems();
            for(String t : offTypes) {
                // The code-to-switch mapping used here matches the codes that the listeners below
                // add and remove.
                if("3".equals(t))
                    activityOn = false;
                else if("1".equals(t))
                    vaccineOn = false;
                else if("2".equals(t))
                    growthOn = false;
            }
        }

        View vaccineView = findViewById(R.id.vaccine);
        vaccineView.setBackgroundResource(R.drawable.btn_settings_alone);
        TextView titleView = (TextView)vaccineView.findViewById(R.id.sic_content_title);
        titleView.setText(R.string.str_alert_vaccine);
        ToggleButtonH vaccineBtn = (ToggleButtonH) findViewById(R.id.tg_btn);
        vaccineBtn.setChecked(vaccineOn);
        vaccineBtn.setListener(new ToggleButtonH.OnToggleChangeListener() {
            @Override
            public void onToggle(boolean isOn) {
                // Fetched again on each toggle instead of captured, so it sees changes made by the
                // other switches.
                UserRemindConfig userRemindConfig = config.getUserRemindConfig();
                // Turning off creates the config and its list when missing and appends the code
                // without checking whether it is already present.
                if(!isOn) {
                    if (userRemindConfig == null) {
                        userRemindConfig = new UserRemindConfig();
                    }
                    ArrayList<String> offItems = userRemindConfig.getOffItems();
                    if(offItems == null) {
                        offItems = new ArrayList<String>();
                        userRemindConfig.setOffItems(offItems);
                    }
                    offItems.add("1");
                } else if(userRemindConfig != null && userRemindConfig.getOffItems() != null) {
                    ArrayList<String> types = userRemindConfig.getOffItems();
                    for(int idx=0; idx<types.size(); ++idx) {
                        if( "1".equals(types.get(idx)))
                        {
                            types.remove(idx);
                            break;
                        }
                    }
                }
                // Saved after both branches, to the Config store and to the engine.
                config.setUserRemindConfig(userRemindConfig);
                BTEngine.singleton().setUserRemindConfig(userRemindConfig);
            }
        });

        View growthView = findViewById(R.id.growth);
        growthView.setBackgroundResource(R.drawable.btn_settings_alone);
        titleView = (TextView)growthView.findViewById(R.id.sic_content_title);
        titleView.setText(R.string.str_alert_growth);
        ToggleButtonH growthBtn = (ToggleButtonH) growthView.findViewById(R.id.tg_btn);
        growthBtn.setChecked(growthOn);
        growthBtn.setListener(new ToggleButtonH.OnToggleChangeListener() {
            @Override
            public void onToggle(boolean isOn) {
                UserRemindConfig userRemindConfig = config.getUserRemindConfig();
                if(!isOn) {
                    if (userRemindConfig == null) {
                        userRemindConfig = new UserRemindConfig();
                    }
                    ArrayList<String> offItems = userRemindConfig.getOffItems();
                    if(offItems == null) {
                        offItems = new ArrayList<String>();
                        userRemindConfig.setOffItems(offItems);
                    }
                    offItems.add("2");
                } else if(userRemindConfig != null && userRemindConfig.getOffItems() != null) {
                    ArrayList<String> offItems = userRemindConfig.getOffItems();
                    // The size is read once, which is safe because the loop breaks right after the
                    // only removal.
                    for(int i = 0, size = offItems.size(); i < size; i++) {
                        if("2".equals(offItems.get(i))) {
                            offItems.remove(i);
                            break;
                        }
                    }
                }
                config.setUserRemindConfig(userRemindConfig);
                BTEngine.singleton().setUserRemindConfig(userRemindConfig);
                // Tells listeners elsewhere in the app that the reminder settings changed.
                sendBroadcast(new Intent("action_alert_notify_changed"));
            }
        });

        View activityView = findViewById(R.id.activity);
        activityView.setBackgroundResource(R.drawable.btn_settings_alone);
        titleView = (TextView)activityView.findViewById(R.id.sic_content_title);
        titleView.setText(R.string.str_alert_activity);
        ToggleButtonH activityBtn = (ToggleButtonH) activityView.findViewById(R.id.tg_btn);
        activityBtn.setChecked(activityOn);
        // Same add and remove logic as the growth switch, using code "3".
        activityBtn.setListener(new ToggleButtonH.OnToggleChangeListener() {
            @Override
            public void onToggle(boolean isOn) {
                UserRemindConfig userRemindConfig = config.getUserRemindConfig();
                if(!isOn) {
                    if (userRemindConfig == null) {
                        userRemindConfig = new UserRemindConfig();
                    }
                    ArrayList<String> offItems = userRemindConfig.getOffItems();
                    if(offItems == null) {
                        offItems = new ArrayList<String>();
                        userRemindConfig.setOffItems(offItems);
                    }
                    offItems.add("3");
                } else if(userRemindConfig != null && userRemindConfig.getOffItems() != null) {
                    ArrayList<String> offItems = userRemindConfig.getOffItems();
                    for(int i = 0, size = offItems.size(); i < size; i++) {
                        if("3".equals(offItems.get(i))) {
                            offItems.remove(i);
                            break;
                        }
                    }
                }
                config.setUserRemindConfig(userRemindConfig);
                BTEngine.singleton().setUserRemindConfig(userRemindConfig);
                sendBroadcast(new Intent("action_alert_notify_changed"));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRegisterMessageReceiver() {
    }
}
