/*
 * Shows the pre-binding tip screen, where the Next button runs a chain of checks before device
 * search starts. For sources 0 and 6 the terms box must be ticked; then location permission,
 * Bluetooth support and Bluetooth being on are checked in that order. Each failed check returns
 * early. The permission and Bluetooth-enable callbacks call onNextClick again, so the chain
 * restarts from the top until every check passes. Once all pass, any existing BLE connection is
 * dropped and HdSearchDeviceActivity opens with the same source. A "s_message_destroy_activity"
 * message closes the screen.
 */
package com.dw.btime.hardware;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Help;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.hardware.ble.BtBluetoothClient;
import com.dw.btime.hardware.ble.HdBleConnectManager;
import com.dw.btime.permission.PermissionObj;
import com.dw.btime.permission.PermissionTool;
import com.dw.btime.view.dialog.BTDialog;

import java.util.ArrayList;
import java.util.List;

public class HdBindTipActivity extends BTUrlBaseActivity {
    private TextView nextButton;
    private View serverView;
    private ImageView serverStateImage;
    private TextView serverTipView;
    private BtBluetoothClient bluetoothClient;
    private int fromSource;
    /**
     * Starts true, so the terms box begins ticked. serverView clicks toggle it, and onNextClick
     * only reads it for sources 0 and 6.
     */
    private boolean serverAgreed = true;
    /**
     * Request code for the system Bluetooth-enable prompt, matched again in onActivityResult.
     */
    public static final int REQUEST_ENABLE_BT = 0;
    /**
     * Holds the location permissions still missing after the latest check. onPermissionsDenied
     * rechecks it to decide whether a rationale dialog is shown.
     */
    private List<PermissionObj> permissionList = new ArrayList<>();
    /**
     * Keeps the rationale dialog to at most one showing per denial round. It is cleared when Next
     * is blocked by permissions and after a second denial.
     */
    private boolean isShowRationales = false;

    /**
     * The source goes in under key "from". initIntent reads it back and falls back to 0 when the
     * extra is absent.
     */
    public static void startActivity(Context context, int from) {
        Intent in = new Intent(context, HdBindTipActivity.class);
        in.putExtra("from", from);
        context.startActivity(in);
    }

    /**
     * Source 1 gives the net title in setupTitle and skips the terms check in onNextClick.
     */
    public static void startActivityFromNet(Context context) {
        startActivity(context, 1);
    }

    @Override
    public void initUIParams() {
        super.initUIParams();
        bluetoothClient = BtBluetoothClient.getInstance();
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        // setupTitle and onNextClick both branch on this value, so it must be stored before the
        // views are set up.
        fromSource = intent.getIntExtra("from", 0);
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setBtLineVisible(false);
        mTitleBar.setLeftTool(1);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                onBackPressed();
            }
        });
        setupTitle();

        nextButton = (TextView) findViewById(R.id.next_tv);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClick();
            }
        });

        serverView = findViewById(R.id.server_view);
        serverStateImage = (ImageView) findViewById(R.id.server_state_iv);
        serverTipView = (TextView) findViewById(R.id.server_tv2);
        serverTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HdBindTipActivity.this, Help.class);
                intent.putExtra("webview_url", "https://static.example/html/app/protocol.html");
                startActivity(intent);
            }
        });

        serverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the agreement and swaps the box image to match the new state.
                serverAgreed = !serverAgreed;
                if (serverAgreed) {
                    serverStateImage.setImageResource(R.drawable.ic_server_raw_square_selected);
                } else {
                    serverStateImage.setImageResource(R.drawable.ic_server_raw_square_unselected);
                }
            }
        });
    }

    private void setupTitle() {
        // Sources 0 and 6 get the bind title string formatted with the plain bind title and the
        // number 1. Every other source gets the net title.
        if (fromSource == 0 || fromSource == 6) {
            String title = getString(R.string.str_hd_bind_title);
            mTitleBar.setTitle(getString(R.string.str_hd_bind_all_title, title, 1));
        } else {
            mTitleBar.setTitle(R.string.str_hd_net_title);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("s_message_destroy_activity", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // finish() runs directly on the main looper. A message delivered on another thread
                // posts finish() through MyApplication.mHandler instead.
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
    }

    /**
     * Re-entrant gate chain that is called again from the permission and Bluetooth callbacks.
     * Because every check is repeated on each call, a later pass only reaches the search screen
     * once all conditions hold.
     */
    private void onNextClick() {
        if(fromSource == 0 || fromSource == 6) {
            if (!serverAgreed) {
                BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_hd_qbb_server_raw3, R.layout.bt_custom_hdialog,
                        false, R.string.str_confirm, 0, null);
                return;
            }
        }

        // A new permission request starts a new round, so the rationale dialog may show again on
        // the next denial.
        if (!checkLocationPermissions()) {
            isShowRationales = false;
            return;
        }

        if(!bluetoothClient.isSupportBluetooth()) {
            CommonUI.showTipInfo(this, R.string.str_hd_need_support_bluetooth);
            return;
        }
        if(!bluetoothClient.isBluetoothEnable()) {
            // The user's answer comes back in onActivityResult with REQUEST_ENABLE_BT, which
            // re-enters this method.
            Intent turnOn = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(turnOn, REQUEST_ENABLE_BT);
            return;
        }
        // The current BLE connection is dropped before a new search. A failure here is only
        // printed, so the search screen still opens.
        try {
            HdBleConnectManager.getsInstance().disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        HdSearchDeviceActivity.startActivity(this, fromSource);
    }

    /**
     * Below API 23 location permissions need no runtime request, so this returns true. On newer
     * systems checkPermissions is given coarse and fine location and its result is kept as the
     * missing set. A null or empty set means nothing is missing. Otherwise both are requested with
     * code 65503 and false is returned, and the outcome arrives in onPermissionsAllGranted or
     * onPermissionsDenied.
     */
    private boolean checkLocationPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionObj location = new PermissionObj(Manifest.permission.ACCESS_COARSE_LOCATION, this.getString(R.string.location_coarse_des));
            PermissionObj location2 = new PermissionObj(Manifest.permission.ACCESS_FINE_LOCATION, this.getString(R.string.location_fine_des));

            permissionList = new ArrayList<>();
            permissionList.add(location);
            permissionList.add(location2);
            permissionList = PermissionTool.checkPermissions(this, permissionList);
            if (permissionList == null || permissionList.isEmpty()) {
                return true;
            } else {
                PermissionTool.requestPermissions(this, 65503, permissionList);
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> perms) {
        super.onPermissionsAllGranted(requestCode, perms);

        // Restarts the chain; the permission check now passes, so the flow moves on to the
        // Bluetooth checks.
        onNextClick();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean shouldNeverAsk) {
        super.onPermissionsDenied(requestCode, perms, shouldNeverAsk);

        // Example: on the first denial the rationale dialog shows and the flag becomes true. On a
        // second denial, or when "never ask" is chosen, no dialog shows and the flag resets.
        if (permissionList != null && !permissionList.isEmpty()) {
            permissionList = PermissionTool.checkPermissions(this, permissionList);
            if (permissionList != null && !shouldNeverAsk && !isShowRationales) {
                PermissionTool.showRationalesDialog(this, requestCode, permissionList, true);
                isShowRationales = true;
            } else {
                isShowRationales = false;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                // The chain only re-runs when the prompt returned OK and the adapter really
                // reports enabled. A cancel leaves the screen waiting for another tap on Next.
                if(resultCode == Activity.RESULT_OK && bluetoothClient.isBluetoothEnable()) {
                    onNextClick();
                }
                break;
        }
    }

    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_bind_tip;
    }
}
