/*
 * Lets the user confirm or pick a Wi-Fi network and type its password, then hands the SSID,
 * password and device address to the next hardware screen. initUIParams reads the launch extras,
 * and fromType then decides both the title and which activity goToNextStep opens: 0 and 6 lead to
 * the bind flow, other values to network setup. The wifi form and the tip view are switched by
 * initDataV1, by the delayed check and by the "s_message_wifi_change" message. Each of these reads
 * the SSID through BTWifiUtils and strips its quotes with getWifiName. A
 * "s_message_destroy_activity" message closes the screen.
 */
package com.dw.btime.hardware;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.utils.ViewUtils;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.hardware.utils.BTWifiUtils;
import com.dw.btime.hardware.view.HdNetSettingTipView;
import com.dw.btime.util.BTLog;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;

import java.util.HashMap;
import java.util.List;

/**
 * Also acts as the click listener for the wifi name field and the next button, and onClick tells
 * them apart by view id.
 */
public class HdChooseWifiActivity extends BTUrlBaseActivity implements View.OnClickListener{

    private View wifiView;
    private TextView wifiNameView;
    private EditText passwordEdit;
    private ImageView secretVisibleIcon;
    private ImageView clearPwdIcon;
    private TextView nextView;
    private TextView issueView;
    /**
     * Starts false and is flipped at the end of togglePasswordVisible, so it must stay in step
     * with the input type actually set on passwordEdit.
     */
    private boolean passwordVisible;

    private HdNetSettingTipView tipView;

    /**
     * Launch extra "from", 0 when missing. The values 0 and 6 choose the bind title and bind flow;
     * any other value chooses the network title and startActivityFromNet.
     */
    private int fromType;
    /**
     * Not used on this screen; it is passed unchanged to whichever activity goToNextStep opens.
     */
    private String address;

    /**
     * The extra keys "from" and "address" must match the ones read in initUIParams, or the screen
     * falls back to fromType 0 and a null address.
     */
    public static void startActivity(Context context, String address, int from) {
        Intent intent = new Intent(context, HdChooseWifiActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("address", address);
        context.startActivity(intent);
    }

    @Override
    public void initUIParams() {
        super.initUIParams();
        // A missing extra gives 0, so a launch without "from" behaves as the bind flow.
        fromType = getIntent().getIntExtra("from", 0);
        address = getIntent().getStringExtra("address");
    }

    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_wifi_choose;
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        mTitleBar = (TitleBar)findViewById(R.id.title_bar);
        mTitleBar.setBtLineVisible(false);
        mTitleBar.setLeftTool(1);
        initTitle();

        mProgress = findViewById(R.id.progress);
        mProgress.setOnClickListener(this);
        wifiView = findViewById(R.id.wifi_view);
         wifiNameView = (TextView) findViewById(R.id.wifi_name_tv);
        passwordEdit = (EditText) findViewById(R.id.secret_et);
        // Password input types can switch an EditText to a monospace font, so the default typeface
        // is set here and again on each toggle.
        passwordEdit.setTypeface(Typeface.DEFAULT);
        secretVisibleIcon = (ImageView) findViewById(R.id.secret_visible_iv);
        nextView = (TextView) findViewById(R.id.next_tv);
        clearPwdIcon = (ImageView)findViewById(R.id.clear_pwd_iv);
        issueView = (TextView) findViewById(R.id.issue_tv);
        tipView = (HdNetSettingTipView)findViewById(R.id.tip_view);

        // The delayed check posted by checkWifiLater runs 2000 ms after initDataV1 has already
        // picked a view, so it can switch between the wifi view and the tip view a second time.
        checkWifiLater();
        initListeners();
    }

    // Sets the title: bind flow (from 0 or 6) shows the step title, otherwise the network title
    private void initTitle() {
        if (fromType != 0 && fromType != 6) {
            mTitleBar.setTitle(R.string.str_hd_net_title);
        } else {
            String textMsg = getString(R.string.str_hd_bind_title);
            mTitleBar.setTitle(getString(R.string.str_hd_bind_all_title, textMsg, 3));
        }
    }


    // Shows the progress for two seconds, then the wifi view or the tip view
    private void checkWifiLater() {
        BTViewUtils.setViewVisible(mProgress);
        // The runnable is posted on the progress view, so it runs on the main thread. Each Try
        // Again tap posts one more check, so several can be pending at once, and the last one to
        // run decides the view.
        mProgress.postDelayed(new Runnable() {
            @Override
            public void run() {
                BTViewUtils.setViewGone(mProgress);
                if (BTWifiUtils.isWifiAlive(HdChooseWifiActivity.this)) {
                    showWifiView();
                } else {
                    showTipView();
                }
            }
        }, 2000L);
    }

    // Sets up the listeners of the views
    private void initListeners() {
        // Try Again does not switch views at once; it starts another two-second delayed check.
        tipView.setOnTryAgainClickListener(new HdNetSettingTipView.OnTryAgainClickListener() {
            @Override
            public void onTryAgainClick(View view) {
                checkWifiLater();
            }
        });
        wifiNameView.setOnClickListener(this);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View view) {
                HdChooseWifiActivity.this.onBackPressed();
            }
        });
        nextView.setOnClickListener(this);
        secretVisibleIcon.setOnClickListener(ViewUtils.createInternalClickListener(this, 200));

        // Puts the cursor at the start of the password field and gives it focus when the screen
        // opens.
        passwordEdit.setSelection(0);
        passwordEdit.requestFocus();
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Also runs when the clear icon sets the text to null, which empties the field and
                // hides the icon again.
                String pwd = editable.toString();
                if (pwd.length() > 0) {
                    BTViewUtils.setViewVisible(clearPwdIcon);
                } else {
                    BTViewUtils.setViewInVisible(clearPwdIcon);
                }
            }
        });
        clearPwdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passwordEdit.setText(null);
            }
        });
    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        // The shown name can be null, which leaves the field empty. goToNextStep then does
        // nothing, because the trimmed SSID is empty.
        wifiNameView.setText(getWifiName(getSSID()));
        if (!BTWifiUtils.isWifiAlive(this)){
            showTipView();
        } else {
            showWifiView();
        }
    }

    /**
     * The raw value can be wrapped in quotes or be the platform's "<unknown ssid>" placeholder, so
     * callers pass it through getWifiName before showing it.
     */
    public String getSSID() {
        String ssid = BTWifiUtils.getWifiSSID(this);
        BTLog.d("BluetoothDevice", ssid) ;
        return ssid;
    }

    public void showWifiView() {
        BTViewUtils.setViewGone(tipView);
        BTViewUtils.setViewVisible(wifiView);
    }

    public void showTipView() {
        BTViewUtils.setViewVisible(tipView);
        BTViewUtils.setViewGone(wifiView);
    }

    // Strips the surrounding quotes from the SSID; null for an empty or unknown SSID
    private String getWifiName(String ssid) {
        String wifiName = null;
        // Example: the raw value "\"HomeNet\"" has length 9, so start 1 and end 8 give HomeNet. An
        // unquoted HomeNet is returned unchanged.
        if (!TextUtils.isEmpty(ssid) && !TextUtils.equals("<unknown ssid>", ssid)) {
            int start = 0;
            int end = ssid.length();
            if (ssid.startsWith("\"")) {
                start = 1;
            }
            if (ssid.endsWith("\"")) {
                end -= 1;
            }
            // This fails only for a one-character SSID that is a single quote mark: start 1 and
            // end 0, so null is returned.
            if (start >= 0 && end >= 0 && end >= start) {
                wifiName = ssid.substring(start, end);
            }
        }
        return wifiName;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.wifi_name_tv:
                // On Android M and above the wifi list opens only when location is on. Otherwise
                // only a tip asking the user to turn on location is shown.
                if (!BTWifiUtils.isGpsOpen(HdChooseWifiActivity.this) && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    CommonUI.showTipInfo(HdChooseWifiActivity.this, "请打开位置信息(GPS)");
                } else {
                    // Passes the name shown now, which may be empty when no SSID could be read.
                    HdWifiListActivity.startActivity(HdChooseWifiActivity.this, wifiNameView.getText().toString());
                }
                break;
            case R.id.secret_visible_iv:
                togglePasswordVisible();
                break;
            case R.id.next_tv:
                goToNextStep();
                // The click is logged even when goToNextStep returned early because the SSID was
                // empty.
                HashMap<String, String> properties = new HashMap<String, String>();
                properties.put("Type", "Next");
                AliAnalytics.logAiV3(getPageName(), "Click", null, properties);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("s_message_destroy_activity",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        // finish must run on the main thread. A message delivered on any other
                        // thread is posted to the application handler instead.
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            finish();
                        } else {
                            MyApplication.mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            });
                        }
                    }
                });
        registerMessageReceiver("s_message_wifi_change",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        // When the network type is 1, the shown name is read again and the
                        // password is cleared, so a password typed for the earlier name is not
                        // sent with the new one. Any other type shows the tip view.
                        int networkType = BTNetWorkUtils.getNetworkType(HdChooseWifiActivity.this);
                        if (networkType == 1) {
                            String wifiMsg = wifiNameView.getText().toString();
                            String wifiSSID = getWifiName(getSSID());
                            wifiNameView.setText(wifiSSID);
                            passwordEdit.setText(null);
                            showWifiView();
                        } else {
                            showTipView();
                        }
                    }
                });
    }

    // Toggles the password between hidden and visible
    private void togglePasswordVisible() {
        if (passwordVisible) {
            // The branch sets the opposite state: visible text goes back to a masked password with
            // the hidden icon, and hidden text becomes a visible password with the visible icon.
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordEdit.setTypeface(Typeface.DEFAULT);
            secretVisibleIcon.setImageResource(R.drawable.ic_hd_wifi_password_gone);
        } else {
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            passwordEdit.setTypeface(Typeface.DEFAULT);
            secretVisibleIcon.setImageResource(R.drawable.ic_hd_wifi_password_visible);
        }
        passwordVisible = !passwordVisible;
        // Changing the input type can move the cursor, so it is put back at the end of the text.
        passwordEdit.setSelection(passwordEdit.getText().length());
    }

    // Goes on to binding or network setup with the entered SSID and password
    private void goToNextStep() {
        // The SSID is trimmed; the password is passed on as entered, since it may begin or end
        // with a space. An empty SSID stops here, but an empty password is passed on.
        String ssid = wifiNameView.getText().toString().trim();
        String pwd = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(ssid)) {
            return;
        }
        // Example: from 2 goes to network setup. From 0 or 6 opens the relate-baby screen when a
        // matching baby exists, and otherwise goes straight to binding with 0L and the same
        // fromType.
        if (fromType != 0 && fromType != 6) {
            HdBindDeviceActivity.startActivityFromNet(HdChooseWifiActivity.this, address, ssid, pwd);
        } else {
            if (isHasCloseBaby()) {
                HdRelateBabyActivity.startActivityFromBind(HdChooseWifiActivity.this, address, ssid, pwd, fromType);
            } else {
                HdBindDeviceActivity.startActivityFromBind(HdChooseWifiActivity.this, address, ssid, pwd, 0L,fromType);
            }
        }
    }

    /**
     * Returns true at the first non-null baby that Utils.closeRelative accepts and
     * Utils.isPregnancy rejects. A null or empty baby list gives false.
     */
    public boolean isHasCloseBaby() {
        List<BabyData> babyList = BTEngine.singleton().getBabyMgr().getBabyList();
        if (babyList == null || babyList.size() == 0) {
            return false;
        }
        for (int i = 0; i < babyList.size(); i++) {
            BabyData babyData = babyList.get(i);
            if (babyData != null && Utils.closeRelative(babyData) && !Utils.isPregnancy(babyData)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result changes the form: its "ssid" extra has its quotes stripped and
        // is shown, and the password is cleared.
        if (resultCode == RESULT_OK) {
            String ssid  = data.getStringExtra("ssid");
            wifiNameView.setText(getWifiName(ssid));
            passwordEdit.setText(null);
        }
    }

    @Override
    public String getPageName() {
        return "AI_INPUT_WIFI";
    }

    /**
     * Handles only NETWORK_STATE_CHANGED_ACTION. DISCONNECTED shows the tip view and CONNECTING
     * changes nothing. CONNECTED reloads the SSID, clears the password and shows the wifi form, as
     * the wifi-change message does.
     */
    public class WifiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)){
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                    showTipView();
                } else if (networkInfo.getState().equals(NetworkInfo.State.CONNECTING)) {

                } else if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                    String wifiMsg = wifiNameView.getText().toString();
                    String wifiSSID = getWifiName(getSSID());
                    wifiNameView.setText(wifiSSID);
                    passwordEdit.setText(null);
                    showWifiView();
                }
            }
        }
    }

}
