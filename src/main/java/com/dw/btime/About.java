/*
 * Shows the installed version name, opens web pages in the Help screen, and checks for an app
 * update on request. Tapping the update row sends a version check through CommonMgr and keeps its
 * request id. The reply comes back on the message registered in onRegisterMessageReceiver and is
 * acted on only when its id matches. It then either marks the app as current or shows an upgrade
 * dialog through a reused UpgradeHelper. A broadcast receiver, live from onCreate until onDestroy,
 * watches for the com.dw.videoclipper package changing, writes its version into Config and updates
 * the new-version icon.
 */
package com.dw.btime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.commons.AppVersionRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.CommonMgr;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.UpdateVersionItem;
import com.dw.btime.util.BCameraConstants;
import com.dw.btime.util.BTDeviceInfoUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.MonitorTextView;

public class About extends BaseActivity {
    /**
     * Id of the latest version-check request, 0 until the update row is tapped; the reply listener
     * compares each reply's requestId with it, so replies to other requests are ignored.
     */
    private long checkRequestId = 0;
    private MonitorTextView updateIconView;
    /**
     * Created along with the first upgrade dialog and reused for later ones; onDestroy releases
     * its UI.
     */
    private UpgradeHelper upgradeHelper;
    private InstallReceiver installReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        // Registered before any view lookup; onDestroy unregisters it through
        // unregisterInstallReceiver.
        registerInstallReceiver();
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_settings_about);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        TextView versionView = (TextView) findViewById(R.id.tv_version);
        Resources res = getResources();
        // The config's version name is prefixed with V and passed as the format argument of the
        // current-version string.
        String form = "V" + BTEngine.singleton().getConfig().getVersionName();
        versionView.setText(res.getString(R.string.str_cur_version, form));
        View updateView = findViewById(R.id.view_update);
        TextView contactView = (TextView) findViewById(R.id.tv_contact);
        contactView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(About.this, Help.class);
                String url = "https://www.babyapp.example/common/staticPage/contactUs";
                intent.putExtra("webview_url", url);
                intent.putExtra("webview_action", 1016);
                startActivity(intent);
            }
        });
        long channel = BTDeviceInfoUtils.getChannel(this);
        // For channel 1009 the update row is hidden, and the contact row is restyled as a
        // standalone row with left and right padding and no vertical padding.
        if (channel == 1009) {
            updateView.setVisibility(View.GONE);
            contactView.setBackgroundResource(R.drawable.btn_settings_alone);
            int hPadding = getResources().getDimensionPixelSize(R.dimen.setting_padding_left);
            int vPadding = 0;
            contactView.setPadding(hPadding, vPadding,
                    getResources().getDimensionPixelSize(R.dimen.setting_padding_right), vPadding);
        }
        TextView textView = (TextView) findViewById(R.id.tv_update);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Flurry.logEvent("Check version");
                // Only the returned id is kept here; the outcome arrives later on the
                // /commons/check/app/update/v2 message handled below.
                checkRequestId = BTEngine.singleton().getCommonMgr()
                        .checkAppVersion("btime.android",
                                BTEngine.singleton().getConfig().getVersionCode(), true);
            }
        });
        updateIconView = (MonitorTextView) findViewById(R.id.iv_update_icon);
        // The starting icon state comes from Utils.hasNewVersion; later version checks and install
        // broadcasts change it.
        if (Utils.hasNewVersion(this)) {
            updateNewVersionIcon(true);
        } else {
            updateNewVersionIcon(false);
        }
        TextView pingResultTv = (TextView) findViewById(R.id.tv_net_check);
        pingResultTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(About.this, PingResultActivity.class);
                startActivity(intent);
            }
        });
        TextView serverTv1 = (TextView)findViewById(R.id.server_tv1);
        serverTv1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(About.this, Help.class);
                String url = "https://www.babyapp.example/common/staticPage/privacyPolicy";
                intent.putExtra("webview_url", url);
                startActivity(intent);
            }
        });
        TextView serverTv3 = (TextView)findViewById(R.id.server_tv3);
        serverTv3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(About.this, Help.class);
                String url = "https://www.babyapp.example/common/staticPage/policy";
                intent.putExtra("webview_url", url);
                startActivity(intent);
            }
        });
    }

    private void updateNewVersionIcon(boolean isNew) {
        // The null guard makes the call do nothing if the icon view is missing; visibility is
        // written only when it would actually change.
        if (updateIconView != null) {
            if (isNew) {
                if (updateIconView.getVisibility() == View.INVISIBLE
                        || updateIconView.getVisibility() == View.GONE) {
                    updateIconView.setVisibility(View.VISIBLE);
                }
            } else {
                if (updateIconView.getVisibility() == View.VISIBLE) {
                    updateIconView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // The upgrade helper's UI is released before super.onDestroy runs, and the install
        // receiver is unregistered after it.
        if (upgradeHelper != null) {
            upgradeHelper.releaseUI();
        }
        super.onDestroy();
        unregisterInstallReceiver();
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/commons/check/app/update/v2", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                // A reply with no requestId reads as 0 and is dropped here, before any other
                // check.
                if (requestId == 0) return;
                String url = bundle.getString("url", "");
                if (requestId == checkRequestId) {
                    // Error code 1008 is handled the same way as a successful reply.
                    if (isMessageOK(msg) || msg.arg1 == 1008) {
                        AppVersionRes res = (AppVersionRes) msg.obj;
                        // No response body, no version code, or a version code equal to the
                        // installed one all mean there is no update: the icon is hidden and an
                        // up-to-date tip is shown.
                        if (res == null || res.getVersionCode() == null ||
                                res.getVersionCode() ==
                                        BTEngine.singleton().getConfig().getVersionCode()) {
                            updateNewVersionIcon(false);
                            CommonUI.showTipInfo(About.this, R.string.str_settings_update_info_2);
                        } else {
                            // An update is offered only if the download URL passes validation
                            // against its signature; otherwise nothing at all is shown. The dialog
                            // gets the url from the message bundle, not from res.getDownloadUrl().
                            if (CommonMgr.isDownLoadUrlVaild(res.getDownloadUrl(), res.getDownloadUrlSign())) {
                                updateNewVersionIcon(true);
                                // The first update builds the helper while showing the dialog;
                                // later checks show the dialog again through the same helper.
                                if (upgradeHelper == null) {
                                    upgradeHelper = CommonUI.showDownloadAPKDlg(About.this, url, res.getDes(),
                                            res.getUpdateTitle(), res.getUpdateButtonText(),
                                            res.getEncryptionCode(), "About", res.getVersion(), res.getLogTrackInfo(), true);
                                } else {
                                    upgradeHelper.showUpgradeDialog(About.this, url, res.getDes(),
                                            res.getUpdateTitle(), res.getUpdateButtonText(),
                                            res.getEncryptionCode(), "About", res.getVersion(), res.getLogTrackInfo(), true);
                                }
                            }
                        }
                    } else {
                        // Any other failure is reported using its error code.
                        CommonUI.showError(About.this, msg.arg1);
                    }
                }
            }
        });
    }

    @Override
    public String getPageName() {
        return "About";
    }

    private void registerInstallReceiver() {
        installReceiver = new InstallReceiver();
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("action_applist_changed");
        registerReceiver(installReceiver, iFilter);
    }

    private void unregisterInstallReceiver() {
        // Setting the field to null makes a second call do nothing instead of unregistering twice.
        if (null != installReceiver) {
            this.unregisterReceiver(installReceiver);
            installReceiver = null;
        }
    }

    public class InstallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("action_applist_changed".equals(action)) {
                String packageName = intent.getStringExtra("package_name");
                // Only broadcasts that name the com.dw.videoclipper package are acted on; other
                // packages and actions are ignored.
                if ("com.dw.videoclipper".equals(packageName)) {
                    int versionCode = BCameraConstants.getBCameraVersionCode(About.this);
                    // A version code of 0 or less is skipped, so nothing is written to Config.
                    if (versionCode > 0) {
                        Config config = BTEngine.singleton().getConfig();
                        config.setVideoVersionCode(versionCode);
                        UpdateVersionItem item = BTEngine.singleton().getConfig().getVideoVersionItem();
                        // The new-version flag is cleared only when the installed version has
                        // reached the stored one. For example, stored 120 and installed 120 clears
                        // it, while installed 119 leaves the item unchanged.
                        if (item != null && item.getLastVersionCode() <= versionCode) {
                            item.setHasNewVersion(false);
                            config.setVideoVersionItem(item);
                            // The icon is recomputed from Utils.hasNewVersion, not simply hidden.
                            if (Utils.hasNewVersion(About.this)) {
                                updateNewVersionIcon(true);
                            } else {
                                updateNewVersionIcon(false);
                            }
                        }
                    }
                }
            }
        }
    }

}
