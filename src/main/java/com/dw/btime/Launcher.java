/*
 * Launch screen that picks where the app goes on start. onCreate notes the start time, stores a
 * WebView user agent if none is saved, and reads an incoming URI or the weixin_invis extra to set
 * fromScheme. It then posts a permission check. Once every listed permission is granted,
 * prepareLaunch runs auth or a version check, may request a privacy policy check, creates cache
 * directories and sets ad-screen flags. waitAndNavigate then keeps the screen up for at least
 * MSG_DELAY ms before calling proceedIfReady. navigateToTarget opens the main tab, account info,
 * cancellation status or login, then finishes with a fade; the flags policyDialogShown and
 * navigating hold back the timed navigation while the policy dialog is up.
 */
package com.dw.btime;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dw.btime.cancellation.CancellationStatusActivity;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.commons.PrivacypolicyData;
import com.dw.btime.dto.commons.PrivacypolicyDataRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BabyMgr;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.UpdateVersionItem;
import com.dw.btime.engine.handler.BTHandler;
import com.dw.btime.engine.handler.BTMessage;
import com.dw.btime.engine.handler.HandlerCallback;
import com.dw.btime.login.LoginActivity;
import com.dw.btime.permission.PermissionObj;
import com.dw.btime.permission.PermissionTool;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.BtimeSwitcher;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.WebViewEx;
import com.dw.btime.view.dialog.BTPrivatePolicyDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Launcher extends BaseActivity {
    /**
     * What code of the delayed message that waitAndNavigate sends; the handler turns it into a
     * proceedIfReady call.
     */
    public static final int LAUNCHER_FINISH = 0x100;
    /**
     * Minimum time in milliseconds the launcher stays visible, counted from the startTime field
     * set in onCreate.
     */
    public static final int MSG_DELAY = 1000;
    /**
     * Static, so the value outlives this activity within the process; requestPrivacyPolicyCheck
     * sets it false when it sends a request, so later launches skip the check while it stays
     * false.
     */
    public static boolean isFromKillProcess = true;
    /**
     * Second trigger for the privacy policy check besides BtimeSwitcher; it is also cleared once a
     * request goes out.
     */
    public static boolean isFromUpgradeNeedRequest;
    /**
     * Wall-clock start, compared with System.currentTimeMillis in waitAndNavigate.
     */
    private long startTime;
    /**
     * True when the launch carries a usable data URI or the weixin_invis extra; it decides the
     * task-root check, intent flags, the from_url extra and the analytics From value.
     */
    private boolean fromScheme = false;
    private boolean isLogout = false;
    private int screenWidth;
    private int screenHeight;
    /**
     * 0 means no request is pending; the receivers drop any reply whose requestId does not match.
     */
    private int babyListRequestId = 0;
    private int privacyRequestId = 0;
    private BTPrivatePolicyDialog policyDialog;
    /**
     * Never reset once true, so after the dialog has appeared proceedIfReady never navigates; only
     * the dialog's agree button does.
     */
    private boolean policyDialogShown = false;
    /**
     * Permissions still missing; PermissionTool.checkPermissions returns null when none remain,
     * which is the signal to go on.
     */
    List<PermissionObj> permissions = new ArrayList<>();
    /**
     * Lets the rationale dialog appear at most once for this activity instance.
     */
    private boolean permissionRationaleShown = false;
    /**
     * Set by proceedIfReady before it navigates; showPrivacyPolicy checks it so a late policy
     * reply shows no dialog over a navigation already under way.
     */
    private boolean navigating = false;
    private BTHandler handler = new BTHandler(this, new HandlerCallback() {

        @Override
        public boolean handleCallback(BTMessage msg) {
            // Other message codes are ignored but still reported as handled.
            if (msg.what == LAUNCHER_FINISH) {
                proceedIfReady();
            }
            return true;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Monotonic reading used only for the first-start timing event; it shadows the field,
        // which is set from the wall clock just below.
        long startTime = SystemClock.elapsedRealtime();
        super.onCreate(savedInstanceState);
        this.startTime = System.currentTimeMillis();
        screenWidth = ScreenUtils.getScreenWidth(this);
        screenHeight = ScreenUtils.getScreenHeight(this);
        // A throwaway WebView is built only to read its default user agent and is destroyed at
        // once; if this throws, the stored agent stays empty and the same attempt repeats on the
        // next launch.
        if (TextUtils.isEmpty(BTEngine.singleton().getConfig().getUserAgent())) {
            try {
                WebViewEx wv = new WebViewEx(getApplicationContext());
                String ua = wv.getSettings().getUserAgentString();
                wv.destroy();
                BTEngine.singleton().getConfig().setUserAgent(ua);
            } catch (Exception e) {

            } catch (Error e) {

            }
        }
        BTEngine btEngine = BTEngine.singleton();
        Intent intent = getIntent();
        if (intent != null) {
            isLogout = intent.getBooleanExtra("is_logout", false);
            Uri uri = intent.getData();
            if (uri != null) {
                fromScheme = true;
                // This scheme only marks the launch as a scheme launch.
                if ("diwandqbb6".equals(uri.getScheme())) {
                    // Only marks the launch as coming from a scheme
                } else if ("dwqbb6".equals(uri.getScheme())) {
                    try {
                        String tmpUrl = uri.toString();
                        String url = tmpUrl.substring("dwqbb6://".length(), tmpUrl.toString().length()).trim();
                        BTUrl actUrl = BTUrl.parser(url);
                        if (actUrl != null) {
                            String fromType = null;
                            if (actUrl.mParams != null) {
                                fromType = actUrl.mParams.get("fromType");
                            }
                            HashMap<String, String> args = new HashMap<String, String>(2);
                            args.put("fromType", fromType);
                            args.put("toUrl", url);
                            AliAnalytics.logEventV3(getPageName(), "App_Foreground", null, args);
                            actUrl.startIntent(this, null, getPageName(), null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ("dwqbb6v2".equals(uri.getScheme())) {
                    try {
                        String tmpUrl = uri.toString();
                        String url = tmpUrl.replace("dwqbb6v2", "qbb6url");
                        BTUrl actUrl = BTUrl.parser(url);
                        if (actUrl != null) {
                            String fromType = null;
                            if (actUrl.mParams != null) {
                                fromType = actUrl.mParams.get("fromType");
                            }
                            HashMap<String, String> args = new HashMap<String, String>(2);
                            args.put("fromType", fromType);
                            args.put("toUrl", url);
                            AliAnalytics.logEventV3(getPageName(), "App_Foreground", null, args);
                            // Invite links open at once; any other link is stored in Config, where
                            // navigateToTarget reads it back to check the bid of a timeline link.
                            if (actUrl.isInvite()) {
                                actUrl.startIntent(this, null, getPageName(), null);
                            } else {
                                BTEngine.singleton().getConfig().setQbb6Url(url);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // For any other scheme, the text after the first colon is stored as invisIds,
                    // e.g. "abc:123:456" gives "123"; a URI with no colon does not count as a
                    // scheme launch.
                    String url = uri.toString();
                    String[] divs = url.split(":");
                    if (divs.length > 1) {
                        String invisIds = divs[1];
                        btEngine.getConfig().setInvisIds(invisIds);
                    } else {
                        fromScheme = false;
                    }
                }
            }
            // When this extra is present it overwrites any invisIds taken from the URI and marks
            // the launch as a scheme launch.
            String invisIds = intent.getStringExtra("weixin_invis");
            if (!TextUtils.isEmpty(invisIds)) {
                fromScheme = true;
                btEngine.getConfig().setInvisIds(invisIds);
            }
        }

        // Finish when started into an existing task, unless opened from a scheme or after logout
        if (!fromScheme && !isLogout && !isTaskRoot()) {
            finish();
            return;
        }
        // The guide layout is inflated only when Config asks for it, and prepareLaunch clears that
        // flag later; the touch listener returns true, so touches on the root view are consumed.
        if (btEngine.getConfig().isNeedLauncher()) {
            setContentView(R.layout.launcher_guide);
            BTViewUtils.setOnTouchListenerReturnTrue(findViewById(R.id.root_view));
        }
        // Deferred through the handler; the list is rebuilt from the full set each time, so a
        // re-run never starts from a narrowed list.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (permissions == null) {
                    permissions = new ArrayList<>();
                } else {
                    permissions.clear();
                }
                permissions.add(new PermissionObj(Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.write_storage_des)));
                // READ_EXTERNAL_STORAGE is only added on API 16 and up.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    permissions.add(new PermissionObj(Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.read_storage_des)));
                }
                permissions.add(new PermissionObj(Manifest.permission.READ_PHONE_STATE, getString(R.string.phone_state_des)));
                // Replaces the list with only the ungranted entries; null means all are granted
                // and the launch goes on.
                permissions = PermissionTool.checkPermissions(Launcher.this, permissions);
                if (permissions == null) {
                    prepareLaunch();
                } else {
                    // 65503 is the same request code that onActivityResult checks.
                    PermissionTool.requestPermissions(Launcher.this, 65503, permissions);
                }
            }
        });
        // The static flag limits this timing report to the first launcher in the process; e.g.
        // resume time 300 plus an application onCreate span of 1200 - 1000 gives a Duration of
        // 500.
        if (MyApplication.isFirstStart) {
            MyApplication.isFirstStart = false;
            PerformanceVariable.launch_resume_time = SystemClock.elapsedRealtime() - startTime;
            HashMap<String, String> params = new HashMap<String, String>(1);
            params.put("Type", "1");
            AliAnalytics.logPageEvent("Origin", "App_Foreground", null, params);
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("Duration", String.valueOf(PerformanceVariable.launch_resume_time + PerformanceVariable.application_onCreate_end_time -
                    PerformanceVariable.application_onCreate_start_time));
            AliAnalytics.logEventV3("Origin", "application_to_launcher_timer", null, data);
        }

    }

    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> permissions) {
        super.onPermissionsAllGranted(requestCode, permissions);
        prepareLaunch();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> permissions, boolean isAllDenied) {
        super.onPermissionsDenied(requestCode, permissions, isAllDenied);
        // With nothing pending there is nothing to re-check, so the launcher closes.
        if (this.permissions == null || this.permissions.isEmpty()) {
            finishLauncher();
            return;
        }
        // Narrows the list to what is still missing.
        this.permissions = PermissionTool.checkPermissions(Launcher.this, this.permissions);

        // When some permissions are still missing, isAllDenied is false and no rationale has
        // appeared yet, the rationale dialog gets one chance; every other case closes the
        // launcher.
        if (this.permissions != null && !isAllDenied && !permissionRationaleShown) {
            //has permissions open rationale
            PermissionTool.showRationalesDialog(this, requestCode, this.permissions, true);
            permissionRationaleShown = true;
            return;
        }
        permissionRationaleShown = true;
        finishLauncher();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rebuilds the full list with empty descriptions only to re-check the grants; if any is
        // still missing the activity finishes without asking again.
        if (requestCode == 65503) {
            if (permissions == null) {
                permissions = new ArrayList<>();
            } else {
                permissions.clear();
            }
            permissions.add(new PermissionObj(Manifest.permission.WRITE_EXTERNAL_STORAGE, ""));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                permissions.add(new PermissionObj(Manifest.permission.READ_EXTERNAL_STORAGE, ""));
            }
            permissions.add(new PermissionObj(Manifest.permission.READ_PHONE_STATE, ""));
            permissions = PermissionTool.checkPermissions(Launcher.this, permissions);
            if (permissions == null) {
                prepareLaunch();
            } else {
                finish();
            }
        }
    }

    private void finishLauncher() {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs another policy page view when the user comes back while the dialog is still open.
        if (policyDialog != null && policyDialog.isShowing()) {
            AliAnalytics.logTimeLineV3("Privacy_Policy", "pageView", null, null);
        }
    }

    /**
     * Reached only once all permissions are granted, from the posted check,
     * onPermissionsAllGranted or onActivityResult.
     */
    private void prepareLaunch() {
        BTEngine btEngine = BTEngine.singleton();
        // Without auth, doAuth starts. Otherwise a version check runs when the stored update time
        // is at least 86,400,000 ms (one day) old; if not, only whether the stored last version is
        // newer is logged, e.g. last 120 against current 118 gives Update=0.
        if (!btEngine.isAuth()) {
            btEngine.doAuth(this);
        } else {
            if ((System.currentTimeMillis() - btEngine.getConfig()
                    .getUpdateVersionItem().getUpdateTime()) >= 86400000L) {
                btEngine.getCommonMgr().checkAppVersion("btime.android", BTEngine.singleton()
                        .getConfig().getVersionCode(), false);
            } else {
                UpdateVersionItem upgradeItem = btEngine.getConfig().getUpdateVersionItem();
                if (upgradeItem != null) {
                    int lastVersion = upgradeItem.getLastVersionCode();
                    int versionCode = BTEngine.singleton().getConfig().getVersionCode();
                    int isUpdated = lastVersion > versionCode ? 0 : 1;
                    HashMap<String, String> params = new HashMap<>();
                    params.put("Update", "" + isUpdated);
                    AliAnalytics.logEventV3("Custom_Event", "Origin", "App_Foreground", null, params);
                }
            }
        }
        // The steps from here run whether or not auth was needed.
        requestPrivacyPolicyCheck();
        createCacheDirs();
        Config config = BTEngine.singleton().getConfig();
        config.setAddActiPrompt(DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0));
        // Logged-in launches mark the config as launched and enable the ad-screen launch flags for
        // each listed id.
        if (BTEngine.singleton().isLogin()) {
            AdScreenActivity.fromLauncher = true;
            config.setAdScreenLaunchIntent(1001, true);
            config.setLaunched(true);
            config.setAdScreenCanLaunch(1001, true);
            config.setAdScreenCanLaunch(1004, true);
            config.setAdScreenCanLaunch(1003, true);
            config.setAdScreenCanLaunch(1002, true);
            config.setAdScreenCanLaunch(1005, true);
        }
        // The first-entry time is written once; later launches keep the earlier value.
        if (config.getFirstEnterAppTime() <= 0) {
            config.setFirstEnterAppTime(System.currentTimeMillis());
        }

        // Both branches navigate the same way; the guide branch also clears isNeedLauncher, so the
        // guide layout is skipped next time. Passing !isLogout means a launch after logout gets no
        // delay.
        if (!btEngine.getConfig().isNeedLauncher()) {
            waitAndNavigate(!isLogout);
        } else {
            waitAndNavigate(!isLogout);
            BTEngine.singleton().getConfig().setNeedLauncher(false);
        }
    }

    /**
     * E.g. onCreate at 1000 and now 1300: 300 ms have passed, so LAUNCHER_FINISH is sent after
     * 1000 - 300 = 700 ms. If 1000 ms have passed, navigate is false or the handler is null after
     * onDestroy, proceedIfReady runs at once.
     */
    private void waitAndNavigate(boolean navigate) {
        long endTime = System.currentTimeMillis();
        if ((endTime - startTime < MSG_DELAY) && (handler != null) && navigate) {
            handler.sendEmptyMessageDelayed(LAUNCHER_FINISH, MSG_DELAY - (endTime - startTime));
        } else {
            proceedIfReady();
        }
    }

    /**
     * Creates each cache directory that does not exist yet; mkdirs results are not checked, so a
     * failed directory does not stop the launch.
     */
    private void createCacheDirs() {
        // mkdirs makes .nomedia a directory under CACHE_DIR, along with any missing parents.
        File dirFile1 = new File(Config.CACHE_DIR + "/.nomedia");
        if (!dirFile1.exists()) {
            dirFile1.mkdirs();
        }
        File dirFile2 = new File(Config.getFilesCachePath());
        if (!dirFile2.exists()) {
            dirFile2.mkdirs();
        }
        File dirFile3 = new File(Config.getCaptureTempPath());
        if (!dirFile3.exists()) {
            dirFile3.mkdirs();
        }
        File dirFile4 = new File(Config.getUploadActPath());
        if (!dirFile4.exists()) {
            dirFile4.mkdirs();
        }
        File dirFile = new File(Config.getUploadEventPath());
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File dirFile5 = new File(Config.getUploadPregnantPath());
        if (!dirFile5.exists()) {
            dirFile5.mkdirs();
        }
        File dirFile6 = new File(Config.getFontPath());
        if (!dirFile6.exists()) {
            dirFile6.mkdirs();
        }
        File dirFile7 = new File(Config.getIMCachePath());
        if (!dirFile7.exists()) {
            dirFile7.mkdirs();
        }
        File dirFile8 = new File(Config.getSnsFilePath());
        if (!dirFile8.exists()) {
            dirFile8.mkdirs();
        }
        File dirFile9 = new File(Config.getDeleteFilePath());
        if (!dirFile9.exists()) {
            dirFile9.mkdirs();
        }
        File dirFile10 = new File(Config.getPregnentCachePath());
        if (!dirFile10.exists()) {
            dirFile10.mkdirs();
        }
        File dirFile11 = new File(Config.getMarketAppCachePath());
        if (!dirFile11.exists()) {
            dirFile11.mkdirs();
        }
        File dirFile12 = new File(Config.getLitNewsCachePath());
        if (!dirFile12.exists()) {
            dirFile12.mkdirs();
        }
        File dirFile13 = new File(Config.getFeedbackCachePath());
        if (!dirFile13.exists()) {
            dirFile13.mkdirs();
        }
        File dirFile14 = new File(Config.getVideoPath());
        if (!dirFile14.exists()) {
            dirFile14.mkdirs();
        }

        File dirFile15 = new File(Config.getForumCategoryCachePath());
        if (!dirFile15.exists()) {
            dirFile15.mkdirs();
        }
        File dirFile16 = new File(Config.getForumPromotionCachePath());
        if (!dirFile16.exists()) {
            dirFile16.mkdirs();
        }
        File dirFile17 = new File(Config.getMallGoodCachePath());
        if (!dirFile17.exists()) {
            dirFile17.mkdirs();
        }
        File dirFile18 = new File(Config.getMallNoticeCachePath());
        if (!dirFile18.exists()) {
            dirFile18.mkdirs();
        }
        File dirFile19 = new File(Config.getMallTemplateCachePath());
        if (!dirFile19.exists()) {
            dirFile19.mkdirs();
        }
        File dirFile20 = new File(Config.getAdBannerCachePath());
        if (!dirFile20.exists()) {
            dirFile20.mkdirs();
        }
        File dirFile21 = new File(Config.getTreasuryCachePath());
        if (!dirFile21.exists()) {
            dirFile21.mkdirs();
        }
        File dirFile22 = new File(Config.getLrcCachePath());
        if (!dirFile22.exists()) {
            dirFile22.mkdirs();
        }
        File dirFile23 = new File(Config.SAVE_DIR);
        if (!dirFile23.exists()) {
            dirFile23.mkdirs();
        }
        File dirFile24 = new File(Config.getEventCachePath());
        if (!dirFile24.exists()) {
            dirFile24.mkdirs();
        }
        File dirFile25 = new File(Config.AD_SCREEN_DIR);
        if (!dirFile25.exists()) {
            dirFile25.mkdirs();
        }
        File dirFile26 = new File(Config.getBBStoryCachePath());
        if (!dirFile26.exists()) {
            dirFile26.mkdirs();
        }
        File dirFile33 = new File(Config.getBBStoryMusicCachePath());
        if (!dirFile33.exists()) {
            dirFile33.mkdirs();
        }
        File dirFile34 = new File(Config.getBBStoryTemplateCachePath());
        if (!dirFile34.exists()) {
            dirFile34.mkdirs();
        }
        File dirFile35 = new File(Config.getBBStoryVideoPath());
        if (!dirFile35.exists()) {
            dirFile35.mkdirs();
        }
        File dirFile36 = new File(Config.getBBStoryTextCachePath());
        if (!dirFile36.exists()) {
            dirFile36.mkdirs();
        }
    }

    /**
     * overridePendingTransition comes after finish so the fade animations apply to this exit.
     */
    private void finishWithFade() {
        finish();
        overridePendingTransition(R.anim.ad_screen_fadein, R.anim.launcher_fade_out);
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Accepts only the reply to the refresh that navigateToTarget started, then navigates
        // again with reqInfo false so the bid check is not repeated.
        registerMessageReceiver("/baby/and/litclass/list/get", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message message) {
                Bundle b = message.getData();
                int requestId = 0;
                if (b != null) {
                    requestId = b.getInt("requestId", 0);
                }

                if (babyListRequestId == 0 || babyListRequestId != requestId) {
                    return;
                }
                hideBTWaittingDialog();
                navigateToTarget(false);
            }
        });
        // Shows a tip whenever this message arrives while the launcher is registered.
        registerMessageReceiver("ssl_error_cause_local_time_wrong_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                CommonUI.showTipInfo(Launcher.this, R.string.str_ssl_error_cause_local_time_wrong);
            }
        });
        // The id is cleared before the result is checked, so onDestroy will not cancel a finished
        // request; a failed or empty reply shows no dialog and leaves policyDialogShown false, so
        // the timed navigation still happens.
        registerMessageReceiver("/commons/privacypolicy/check", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = 0;
                Bundle b = msg.getData();
                if (b != null) {
                    requestId = b.getInt("requestId", 0);
                }
                if (privacyRequestId == 0 || privacyRequestId != requestId) {
                    return;
                }
                privacyRequestId = 0;
                if (!isMessageOK(msg)) {
                    return;
                }
                PrivacypolicyDataRes res = (PrivacypolicyDataRes) msg.obj;
                if (res == null || res.getData() == null) {
                    return;
                }
                PrivacypolicyData data = res.getData();
                showPrivacyPolicy(data);
            }
        });
    }

    /**
     * Every checked field must be present, including a non-null first URL; otherwise no dialog
     * appears and the launch goes on as usual.
     */
    private void showPrivacyPolicy(PrivacypolicyData data) {
        if (navigating) {
            return;
        }
        if (data == null) {
            return;
        }
        if (data.getPid() == null) {
            return;
        }
        if (TextUtils.isEmpty(data.getTitle())) {
            return;
        }
        if (TextUtils.isEmpty(data.getContent())) {
            return;
        }
        if (TextUtils.isEmpty(data.getQuitBtnTitle())) {
            return;
        }
        if (TextUtils.isEmpty(data.getConfirmBtnTitle())) {
            return;
        }
        if (data.getUrls() == null || data.getUrls().isEmpty()) {
            return;
        }
        if (data.getUrls().get(0) == null) {
            return;
        }
        // Set before show so the pending LAUNCHER_FINISH, when it fires, stops in proceedIfReady.
        policyDialogShown = true;
        policyDialog = new BTPrivatePolicyDialog(this, data);
        policyDialog.setOnPolicyDialogClickListener(new BTPrivatePolicyDialog.OnPolicyDialogClickListener() {
            @Override
            public void onClickNoAgree() {
                // Declining finishes the activity and then kills the whole process.
                policyDialog.dismiss();
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }

            @Override
            public void onClickAgree(long pid) {
                // Agreeing confirms the policy by its pid and navigates directly, since
                // proceedIfReady would return early now that policyDialogShown is true.
                BTEngine.singleton().getCommonMgr().confirmPrivacyPolicy(pid);
                policyDialog.dismiss();
                navigateToTarget(true);
            }
        });
        policyDialog.show();
    }

    private void requestPrivacyPolicyCheck() {
        // All three checks must pass: a trigger flag, a logged-in user, and isFromKillProcess
        // still true.
        if (!BtimeSwitcher.isNeedRequestPolicyUpgrade() && !isFromUpgradeNeedRequest) {
            return;
        }
        if (!BTEngine.singleton().getUserMgr().isLogin()) {
            return;
        }
        if (!isFromKillProcess) {
            return;
        }
        // Both flags are cleared before the request, so a later launcher instance in this process
        // skips the check.
        isFromKillProcess = false;
        isFromUpgradeNeedRequest = false;
        privacyRequestId = BTEngine.singleton().getCommonMgr().requestCheckPrivacyPolicy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing pending messages keeps a delayed LAUNCHER_FINISH from navigating after
        // destruction; setting the handler to null makes any later waitAndNavigate call proceed at
        // once.
        if (handler != null) {
            handler.removeMessages(LAUNCHER_FINISH);
            handler.removeCallbacksAndMessages();
            handler = null;
        }
        // Non-zero only while the policy reply has not arrived, so only an open request is
        // cancelled.
        if (privacyRequestId != 0) {
            BTEngine.singleton().getCommonMgr().cancelRequest(privacyRequestId);
        }
    }

    /**
     * Entry point for the timed navigation; it does nothing while the policy dialog is involved or
     * once navigation has started.
     */
    private void proceedIfReady() {
        if (policyDialogShown) {
            return;
        }
        if (navigating) {
            return;
        }
        navigating = true;
        navigateToTarget(true);
    }
    /**
     * Fully logged-in, non-visitor users who are not being cancelled go to MainTabActivity; the
     * rest go to account info, cancellation status or login. reqInfo allows one baby-list refresh
     * before the main tab opens.
     */
    private void navigateToTarget(boolean reqInfo) {
        Map<String, String> params = new HashMap<String, String>();
        if (fromScheme) {
            params.put("From", "scheme");
        } else {
            params.put("From", "app");
        }

        BTEngine btEngine = BTEngine.singleton();
        boolean isVisitor = btEngine.getConfig().lastIsVisitor();
        boolean isGuideUpdated = btEngine.getConfig().isGuideUpdated(screenWidth, screenHeight);
        boolean isLogin = btEngine.isLogin();
        boolean isCancel = BTEngine.singleton().getUserMgr().isCancellationing();

        if (isLogin && !isVisitor && !isCancel) {
            // For scheme launches, a stored timeline link whose bid is unknown to BabyMgr triggers
            // a refresh and a waiting dialog; the baby-list receiver later calls back with reqInfo
            // false.
            if (reqInfo && fromScheme) {
                String bind = BTEngine.singleton().getConfig().getQbb6Url();
                long bid = 0;
                if (!TextUtils.isEmpty(bind)) {
                    BTUrl btUrl = BTUrl.parser(bind);
                    if (btUrl != null && btUrl.is2Timeline()) {
                        try {
                            // A missing or non-numeric bid makes Long.valueOf throw, leaving bid
                            // at 0, so navigation goes on without a refresh.
                            bid = Long.valueOf(btUrl.mParams.get("bid"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (bid > 0) {
                    BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
                    if (babyMgr.getBaby(bid) == null) {
                        babyListRequestId = babyMgr.refreshBabyAndLitClassList();
                        showBTWaittingDialog(false);
                        return;
                    }
                }
            }
            // Maps the stored login type to an analytics label; any other value leaves Type unset.
            int loginType = BTEngine.singleton().getConfig().getLoginType();
            if (loginType == 0) {
                params.put("Type", "qinbaobao account");
            } else if (loginType == 1) {
                params.put("Type", "sina weibo");
            } else if (loginType == 2) {
                params.put("Type", "tenxun qq");
            } else if (loginType == 4) {
                params.put("Type", "wechat");
            }
            Intent intent = new Intent(this, MainTabActivity.class);
            intent.putExtra("from_url", fromScheme);
            // CLEAR_TOP brings back an existing main tab; scheme launches also add NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (fromScheme) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A logged-in visitor whose guide is not updated for this screen size goes to account
            // info; everyone else reaches the cancellation or login branch.
            if ((isVisitor && isLogin && !isGuideUpdated)) {
                Intent intent = new Intent(this, PerAccountInfo.class);
                startActivity(intent);
            } else {
                params.put("Type", "no login");
                if (isCancel) {
                    CancellationStatusActivity.open(this, BTEngine.singleton().getSpMgr().getCancellationDate());
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("is_logout", isLogout);
                    intent.putExtra("from_url", fromScheme);
                    if (fromScheme) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    }
                    startActivity(intent);
                }
            }
        }
        // Every path that gets here logs and finishes; the early return for the baby refresh skips
        // both, keeping the launcher on screen until the reply arrives.
        Flurry.logEvent("Launcher mode", params);
        finishWithFade();
    }
}
