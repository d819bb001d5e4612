/*
 * Base class for the app's activities. It wraps the context with the engine config, and its
 * lifecycle hooks drive app-wide foreground and background work. On resume it reports the resume,
 * restores the IM link, and may start the gesture-password page or an ad-screen page whose intent
 * comes from showStatusDialog. On pause and stop, when AppUtils.isAppResume reports false,
 * releaseDatePicker records the leave time and showDeleteDialog re-arms the ad-screen flags that
 * the next onResume reads, so the order of these hooks matters. The shared state lives in Config
 * flags and in static fields of AdScreenActivity, GesturePWDUnlockActivity and MainTabActivity. It
 * also offers helpers that save photos and videos (downloading them on a worker thread behind a
 * waiting dialog), read results out of engine Messages, and remove one photo item from a timeline
 * or class activity.
 */
package com.dw.btime;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dw.btime.album.AlbumActivity;
import com.dw.btime.bbstory.BBStoryMainActivity;
import com.dw.btime.dto.activity.ActivityItem;
import com.bravero.webser.ad.api.AdOverlay;
import com.bravero.webser.commons.api.CommonRes;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.fragment.BaseFragment;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.CommonMgr;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.DownloadFileThread;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.media.VideoActivity;
import com.dw.btime.media.largeview.BaseLargeViewActivity;
import com.dw.btime.media.largeview.DeleteLargeViewActivity;
import com.dw.btime.media.largeview.EditLargeViewActivity;
import com.dw.btime.media.largeview.IMLargeViewActivity;
import com.dw.btime.media.largeview.LitEditLargeViewActivity;
import com.dw.btime.media.largeview.PickerLargeViewActivity;
import com.dw.btime.media.largeview.ShareLargeViewActivity;
import com.dw.btime.module.uiframe.ActivityStack;
import com.dw.btime.module.uiframe.LifeProcessorActivity;
import com.dw.btime.module.uiframe.dialog.BTWaittingDialog;
import com.dw.btime.musicplayer.bbmusic.BBMusicHelper;
import com.dw.btime.musicplayer.bbmusic.BBState;
import com.dw.btime.permission.PermissionTool;
import com.dw.btime.util.AppUtils;
import com.dw.btime.util.BTActivityUtils;
import com.dw.btime.util.BTDeviceInfoUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTLog;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTVideoUtils;
import com.dw.btime.util.ClipboardUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GesturePWDUtils;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.OverlayHelper;
import com.dw.btime.util.RegexUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.StorageUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.dialog.BTDialog;
import com.sina.weibo.sdk.share.WbShareHandler;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Gives the permission callbacks empty bodies so subclasses override only the ones they need. It
 * passes itself to BTVideoUtils.playVideo as the putCustomExtras hook.
 */
public class BaseActivity extends LifeProcessorActivity implements PermissionTool.PermissionCallbacks,
        BTVideoUtils.OnPlayVideoCustomIntent {
    /**
     * Request code that onActivityResult matches before it reads EXTRA_RESULT from the returned
     * intent.
     */
    public static final int REQUEST_HMS_RESOLVE_ERROR = 0xffba;
    /**
     * Key of the int extra that onActivityResult reads; when the extra is absent the status
     * defaults to 0.
     */
    public static final String EXTRA_RESULT = "intent.extra.RESULT";
    
    protected static final int REQUEST_CODE_REQUEST_ONCREATE_PERMISSION = 0xffdf;

    /**
     * Waiting dialog for the current download. It is set to null after handleDownloadResult hides
     * it or after the user cancels it, so a non-null value means a download dialog is still open.
     */
    private BTWaittingDialog waittingDialog;
    /**
     * Worker of the current download, kept so the dialog's cancel listener can stop it, and
     * cleared in handleDownloadResult. Only one reference is held, so starting a second download
     * replaces the first.
     */
    private DownloadFileThread downloadThread;
    /**
     * Mark on the elapsedRealtime clock for the page-stay timer. It starts at construction and is
     * reset on every onResume through resetBackTime. This clock is monotonic, so changes to the
     * wall clock do not skew getBackDuration.
     */
    private long mBackTime = SystemClock.elapsedRealtime();

    /**
     * Lets Config.wrapContext wrap the base context before the framework attaches it, so whatever
     * the wrapper changes applies to every resource this activity and its subclasses load.
     */
    @Override
    protected void attachBaseContext(Context base) {
        BTEngine engine = BTEngine.singleton();
        Config config = engine.getConfig();
        super.attachBaseContext(config.wrapContext(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    /**
     * Empty override, and the parent's version is not called, so a subclass does window setup only
     * if it overrides this.
     */
    @Override
    public void initWindow(){

    }

    /**
     * Hands each new intent to the share SDK handler, so a share result delivered back to a
     * running activity reaches the engine's share callback. Nothing happens when the engine has no
     * handler.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        WbShareHandler shareHandler = BTEngine.singleton().getAgencySNS().getWbShareHandler();
        if (shareHandler != null) {
            shareHandler.doResultIntent(intent, BTEngine.singleton().getAgencySNS().getWbShareCallback());
        }
    }

    /**
     * Passes the system result to PermissionTool with this activity as receiver; PermissionTool
     * reports back through the three callbacks below.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionTool.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * The three permission callbacks are no-ops here; subclasses override them to act on the
     * request codes they issued.
     */
    @Override
    public void onPermissionsAllGranted(final int requestCode, final List<String> perms) {
    }

    @Override
    public void onPermissionsGranted(final int requestCode, final List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(final int requestCode, final List<String> perms, boolean doNotAskAgain) {
    }

    /**
     * Despite its name, returns true only when this activity's component class is exactly
     * Launcher. onResume uses it to skip reconnecting IM on the launch page. A null component name
     * gives an empty string and therefore false.
     */
    private boolean resetTips(){
        String activityName = "";
        if(getComponentName() != null){
            activityName = getComponentName().getClassName();
        }

        if(!TextUtils.isEmpty(activityName)
                && activityName.equals(Launcher.class.getName())){
            return true;
        }
        return false;
    }

    /**
     * Called from onAttachedToWindow on every API level after the slide helper is added;
     * subclasses may override it to style their own status bar.
     */
    protected void setUpStatusBar(){
        BTStatusBarUtil.setUpStatusBar(this);
    }

    /**
     * Runs once the window is attached, so the slide helper and the status-bar utilities work on
     * an existing window. Below Lollipop the switch from setupSwitchForKit is installed first,
     * then the common styling is applied.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        addSlideHelperIfAllowed();
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP){
            setupStatusBarSwitch();
        }
        setUpStatusBar();
    }

    /**
     * Adds the slide-out helper to every page except the video page and the listed large-view
     * pages. Names are compared exactly, so a subclass of one of these pages still gets the
     * helper, and an unavailable component name adds nothing.
     */
    private void addSlideHelperIfAllowed() {
        String activityName = "";
        if(getComponentName() != null){
            activityName = getComponentName().getClassName();
        }
        if(!TextUtils.isEmpty(activityName)) {
            if (!activityName.equals(VideoActivity.class.getName())
                    && !activityName.equals(BaseLargeViewActivity.class.getName())
                    && !activityName.equals(PickerLargeViewActivity.class.getName())
                    && !activityName.equals(DeleteLargeViewActivity.class.getName())
                    && !activityName.equals(EditLargeViewActivity.class.getName())
                    && !activityName.equals(IMLargeViewActivity.class.getName())
                    && !activityName.equals(LitEditLargeViewActivity.class.getName())
                    && !activityName.equals(ShareLargeViewActivity.class.getName())) {
                SlideOutHelper.addSlideHelper(this);
            }
        }
    }

    private void setupStatusBarSwitch() {
        BTStatusBarUtil.setupSwitchForKit(this);
    }

    /**
     * resetBackTime runs before super.onResume, so the stay timer counts from this resume.
     * mIsAppActive is sampled on both sides of super.onResume, which may update it; only a
     * false-to-true change, meaning the app has just become active, logs the language.
     */
    @Override
    protected void onResume()
    {
        resetBackTime();
        boolean wasActive = this.mIsAppActive;
        super.onResume();
        boolean nowActive = this.mIsAppActive;
        
        if(!wasActive && nowActive){
            AliAnalytics.logLanguage();
        }
        BTLog.d("HashCode", "className = " + getClass().getSimpleName() + ", HashCode = " + hashCode());
        // Marks that a pause report is due and reports the resume with device info;
        // releaseDatePicker sends the matching pause report when the app goes to the background.
        CommonMgr commMgr = BTEngine.singleton().getCommonMgr();
        commMgr.setNeedReportWhenAppPause(true);
        commMgr.reportAppResume(BTDeviceInfoUtils.getDeviceInfo(this));

        // Restores IM only when all four hold: a network is available, a user is logged in, the
        // page is not Launcher, and the link is down. This is the counterpart of the delayed
        // disconnect that onStop schedules.
        if(BTNetWorkUtils.networkIsAvailable(this)
                && BTEngine.singleton().getUserMgr().isLogin()
                && !resetTips()
                    && !BTEngine.singleton().getImMgr().isConnected()){
            BTEngine.singleton().getImMgr().recoverConnect();
        }

        Config cfg = BTEngine.singleton().getConfig();
        String activityName = "";
        if(getComponentName() != null){
            activityName = getComponentName().getClassName();
        }
        // The gesture-lock and ad-screen checks below never run on Launcher or when the component
        // name is unavailable.
        if(!TextUtils.isEmpty(activityName)){
            if(!activityName.equals(Launcher.class.getName())) {
                // When a gesture password is enabled and non-empty, the lock page takes priority
                // over any ad screen. The unlock-shown flag stops it from being launched again on
                // each resume; releaseDatePicker resets that flag when Config says the gesture is
                // needed.
                if (GesturePWDUtils.isGesturePWDOpen() && !TextUtils.isEmpty(GesturePWDUtils.getGesturePWD())) {
                    if (!GesturePWDUtils.isGesturePWDUnlockShow()) {
                        GesturePWDUnlockActivity.GESTURE_PWD_LAUNCHED = true;
                        GesturePWDUtils.setGesturePWDUnlockShow(true);
                        Intent intent = null;
                        // Unlock state 1 opens the unlock page and state 2 opens the verify page.
                        // Any other value starts nothing and leaves ad slot 1001 as it was.
                        if (GesturePWDUtils.getGesturePWDUnlockState() == 1) {
                            intent = new Intent(BaseActivity.this, GesturePWDUnlockActivity.class);
                        } else if (GesturePWDUtils.getGesturePWDUnlockState() == 2) {
                            intent = new Intent(BaseActivity.this, GestureVerifyActivity.class);
                        }
                        if (intent != null) {
                            // CLEAR_TOP brings an existing instance of the lock page forward
                            // instead of stacking another one. Slot 1001 is then disabled, so
                            // showStatusDialog returns null until releaseDatePicker re-arms it.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            cfg.setAdScreenCanLaunch(1001, false);
                        }
                    } else {
                        // The lock was already shown, so this only makes sure the next background
                        // cycle will ask for it again.
                        if (!cfg.isNeedShowGesture())
                            cfg.setNeedShowGesture(true);
                    }
                } else {
                    // fromLauncher is read before showStatusDialog, which resets it on nearly
                    // every path, so the transition choice below still sees its value on entry.
                    boolean fromLauncher = AdScreenActivity.fromLauncher;
                    Intent intent = showStatusDialog();
                    // A non-null intent opens the ad screen. In both branches slot 1001 is
                    // disabled, so later resumes in the same foreground stay return null until
                    // releaseDatePicker enables it again.
                    if (intent != null) {
                        AdScreenActivity.AD_SCREEN_LAUNCHED = true;
                        cfg.setAdScreenCanLaunch(1001, false);
                        startActivity(intent);
                        // Coming from Launcher the enter animation is 0, so the ad screen appears
                        // at once while the current page fades out. Otherwise both fades play.
                        if(fromLauncher){
                            overridePendingTransition(0, R.anim.ad_screen_fadeout);
                        }else{
                            overridePendingTransition(R.anim.ad_screen_fadein, R.anim.ad_screen_fadeout);
                        }
                    }else {
                        cfg.setAdScreenCanLaunch(1001, false);
                    }
                }
            }
        }
        // checkInviteCode returns true only when a code was found on a MainTabActivity that has a
        // forced overlay. In that case notifications are left in place; on every other resume they
        // are cancelled below.
        if(checkInviteCode()){
            return;
        }
        BTEngine.singleton().getNotifyMgr().cancelAll(this);
    }

    /**
     * Reads a code from the clipboard at most once per CommonMgr flag, and only for a logged-in
     * user on an ordinary page: not Launcher or AdScreenActivity, and not while the lock page, the
     * ad screen or an ad overlay is flagged as launched. The flag is cleared before the read, so
     * an empty or failed read is not retried until CommonMgr sets it again. A found code is
     * removed from the clipboard and posted, and the request id is stored in MainTabActivity's
     * static field so that page can match the response. Any exception is swallowed and yields
     * false.
     */
    protected boolean checkInviteCode(){
        try {
            if(BTEngine.singleton().getCommonMgr().isNeedCheckInviteCode() && BTEngine.singleton().isLogin() && this.getClass() != Launcher.class && this.getClass() != AdScreenActivity.class && !GesturePWDUnlockActivity.GESTURE_PWD_LAUNCHED && !AdScreenActivity.AD_SCREEN_LAUNCHED && !OverlayHelper.isHasAdOverlay) {
                BTEngine.singleton().getCommonMgr().setNeedCheckInviteCode(false);
                CharSequence text = ClipboardUtils.getText(this);
                if (text != null) {
                    String code = RegexUtils.getQbbPwd(text.toString());
                    if (!TextUtils.isEmpty(code)) {
                        // On MainTabActivity with a forced overlay, the code is dropped without
                        // being posted. Both other branches clear the clipboard and post the code
                        // in the same way.
                        if (this instanceof MainTabActivity) {
                            if (((MainTabActivity) this).isHasForceOverlay()) {
                                ClipboardUtils.clear(this);
                                return true;
                            }
                            ClipboardUtils.clear(this);
                            MainTabActivity.mGetCodeRequestId = BTEngine.singleton().getCommonMgr().requestPostInvitationCode(code);
                        } else {
                            ClipboardUtils.clear(this);
                            MainTabActivity.mGetCodeRequestId = BTEngine.singleton().getCommonMgr().requestPostInvitationCode(code);
                        }
                    }
                }
            }
        }catch (Exception e){

        }
        return false;
    }

    /**
     * Despite its name, decides whether resume should open the ad screen and builds its intent,
     * returning null when it should not. Every path clears AdScreenActivity.fromLauncher except
     * the one that returns a cached ad found within the interval.
     */
    private Intent showStatusDialog(){
        // The guards run in this order: 4:3 screens, logged-out users, the ad screen itself or
        // Help while the ad web view is open, and then the two Config switches for slot 1001 that
        // onResume and releaseDatePicker toggle.
        if(ScreenUtils.isScreen4To3(this)){
            AdScreenActivity.fromLauncher = false;
            return null;
        }

        if(!BTEngine.singleton().isLogin()){
            AdScreenActivity.fromLauncher = false;
            return null;
        }

        if(getClass().getName().equals(AdScreenActivity.class.getName()) ||
                (getClass().getName().equals(Help.class.getName())
                        && BTEngine.singleton().getAdScreenMgr().isAdWebViewLaunched())){
            AdScreenActivity.fromLauncher = false;
            return null;
        }
        if(!BTEngine.singleton().getConfig().adScreenCanLaunch(1001)){
            BTLog.w("AdScreenActivity", "adScreenCanLaunch false");
            AdScreenActivity.fromLauncher = false;
            return null;
        }
        if(!BTEngine.singleton().getConfig().adScreenLaunchIntent(1001)){
            BTLog.w("AdScreenActivity", "adScreenLaunchIntent false");
            AdScreenActivity.fromLauncher = false;
            return null;
        }
        
        // When AdScreenMgr allows the interval, the age of the last start-page refresh picks the
        // path. Under 20 minutes a cached ad may be shown; otherwise the code either starts a
        // fresh ad flow from Launcher or only refreshes in the background.
        if(BTEngine.singleton().getAdScreenMgr().isStartPageTimeIntervalOk()){
            long lastPageTime = BTEngine.singleton().getAdScreenMgr().getLastRefreshStartPageTime();
            long nowTime = System.currentTimeMillis();
            // 20 * 60 * 1000 = 1,200,000 ms. Example: with a refresh at time t, a resume at t + 15
            // min gives 900,000 < 1,200,000, so the cached branch runs; a resume at t + 25 min
            // gives 1,500,000, so the else branch runs.
            long interval = 20 * 60 * 1000;//20分钟
            if(nowTime - lastPageTime < interval){
                if(BTEngine.singleton().getAdScreenMgr().isStartPageEmpty()){
                    AdScreenActivity.fromLauncher = false;
                    return null;
                }
                AdOverlay adOverlay = null;
                // The launched flag is set by releaseDatePicker and consumed here, so a cached ad
                // is looked up at most once per background cycle. While the flag is false,
                // adOverlay stays null and this branch returns null.
                if(BTEngine.singleton().getConfig().getLaunched()){
                    adOverlay = BTEngine.singleton().getAdScreenMgr().findCanShowStartPage();
                    BTEngine.singleton().getConfig().setLaunched(false);
                }

                // An overlay without an aid counts as no ad.
                if(adOverlay != null && adOverlay.getAid() != null){
                    BTLog.i("AdScreenActivity", "request between 10 min, find available adscreen " + adOverlay.getAid());
                    return AdScreenActivity.buildIntent(this, false, adOverlay.getAid());
                }else{
                    BTLog.i("AdScreenActivity", "request between 10 min, find none adscreen");
                    AdScreenActivity.fromLauncher = false;
                    return null;
                }
            }else{
                // From Launcher, the ad screen is built with true and id 0 and fromLauncher is
                // cleared. After a plain resume, only a background refresh of the start page
                // starts, and slot 1001 is closed.
                if(AdScreenActivity.fromLauncher){
                    AdScreenActivity.fromLauncher = false;
                    BTLog.i("AdScreenActivity", "request 20 min before, from launcher to 1.5 progress");
                    return AdScreenActivity.buildIntent(this, true, 0L);
                }else {
                    // resume only refreshes the start page, no ad screen
                    BTLog.i("AdScreenActivity", "request 10 min before, resume only to request and download, no adscreen");
                    BTEngine.singleton().getAdScreenMgr().refreshStartPage(false);
                    BTEngine.singleton().getConfig().setAdScreenCanLaunch(1001, false);
                    AdScreenActivity.fromLauncher = false;
                    return null;
                }
            }
        }
        // Reached only when AdScreenMgr rejects the refresh interval.
        AdScreenActivity.fromLauncher = false;
        return null;
    }

    /**
     * Despite its name, re-arms the ad-screen slots when the app goes to the background. Slot 1001
     * is enabled only when no ad screen is already up, no gesture password is active, the page is
     * neither AdScreenActivity nor Help, and no ad web view is open. Slots 1002 to 1005 are always
     * enabled.
     */
    private void showDeleteDialog(){
        boolean adScreenLaunched = AdScreenActivity.adScreenLaunched();
        boolean canLaunch = false;
        if(!adScreenLaunched){
            boolean isOpen = false;
            if(GesturePWDUtils.isGesturePWDOpen() && !TextUtils.isEmpty(GesturePWDUtils.getGesturePWD())){
                isOpen = true;
            }
            String activityName = getComponentName().getClassName();
            String asName = AdScreenActivity.class.getName();
            String helpName = Help.class.getName();
            if(!isOpen && !activityName.equals(asName)
                    && !activityName.equals(helpName)
                    && !BTEngine.singleton().getAdScreenMgr().isAdWebViewLaunched()){
                canLaunch = true;
            }
        }
        Config cfg = BTEngine.singleton().getConfig();
        cfg.setAdScreenCanLaunch(1001, canLaunch);
        BTLog.w("AdScreenActivity", "setAdScreenCanLaunch " + canLaunch);
        cfg.setAdScreenCanLaunch(1003, true);
        cfg.setAdScreenCanLaunch(1002, true);
        cfg.setAdScreenCanLaunch(1005, true);
        cfg.setAdScreenCanLaunch(1004, true);
    }
    
    /**
     * The work below runs only when AppUtils.isAppResume reports false. It logs the stay time,
     * runs the background bookkeeping and clears the BTDialog showing flag. Story resources are
     * kept while the top activity is an album, story or AddBabyRecorder page, and released
     * otherwise, including when the stack is empty.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        if(!AppUtils.isAppResume(BaseActivity.this)){
            addBackLog();
            releaseDatePicker();
            BTDialog.setIsShowing(false);
            Activity topActivity = ActivityStack.getTopActivity();
            if(topActivity == null || 
                    (!(topActivity instanceof AlbumActivity)
                  && !(topActivity instanceof BBStoryMainActivity) 
                  && !(topActivity instanceof AddBabyRecorder)) 
                  ){
                BTEngine.singleton().getBBStoryMgr().clearResource();
            }
        }
    }
    
    /**
     * Under the same isAppResume check as onPause, clears fromLauncher and runs releaseDatePicker
     * again, followed by the cleanup steps that belong only to stop.
     */
    @Override
    public void onStop(){
        super.onStop();
        if(!AppUtils.isAppResume(BaseActivity.this)){
            AdScreenActivity.fromLauncher = false;
            releaseDatePicker();

            // 3 * 60 * 1000 = 180,000 ms before the IM link is closed. onResume reconnects
            // whenever it finds the link down.
            long recoveryTime = 3 * 60 * 1000;//延迟3分钟断开im
            BTEngine.singleton().getImMgr().disConnectForDelay(recoveryTime);

            // The chapter cache size is checked only while music playback is in the Stopped state;
            // the general file cache is cleared in every case.
            if(BBMusicHelper.getBBState() == BBState.Stopped){
                BTFileUtils.checkChapterFileCacheSize();
            }

            BTFileUtils.clearFileCache();

            AliAnalytics.logHttpDnsEvent();

            //定时的进行http dns配置调用
            if(BTEngine.singleton().isLogin() &&
                    System.currentTimeMillis() - CommonMgr.mLastRequestNetCheckTime > 6 * 60 * 60 * 1000){
                BTEngine.singleton().getCommonMgr().requestNetCheckHost();
            }
        }
    }

    /**
     * Despite its name, holds the background bookkeeping shared by onPause and onStop. It reports
     * the pause, stamps the leave time, decides whether the gesture lock is due, stores the prompt
     * time, sets the alarm through Utils.setVaccAlarmIntent, and re-arms the flags that onResume
     * and showStatusDialog read.
     */
    private void releaseDatePicker(){
        BTEngine.singleton().getCommonMgr().reportAppPause();
        Config cfg = BTEngine.singleton().getConfig();

        cfg.setLastOpenAppTime(System.currentTimeMillis());
        // When isNeedShowGesture is true, the unlock-shown flag is cleared so the next onResume
        // opens the lock page. When it is false, the flag is set so the lock is skipped.
        if(cfg.isNeedShowGesture()) {
            GesturePWDUtils.setGesturePWDUnlockShow(false);
        }else{
            GesturePWDUtils.setGesturePWDUnlockShow(true);
        }
        cfg.setAddActiPrompt(DateUtils.getCustomTimeInMillis(new Date(), 0,0,0,0));

        Utils.setVaccAlarmIntent(this);

        showDeleteDialog();
        // Re-enables the intent switch and the launched flag that showStatusDialog checks and
        // consumes on the next resume.
        cfg.setAdScreenLaunchIntent(1001, true);
        cfg.setLaunched(true);

        // Asks the message, common and parent-assistant managers to refresh, report and request
        // tab info again once the app returns.
        BTEngine.singleton().getMsgMgr().setNeedRefreshWhenAppResume(true);
        BTEngine.singleton().getCommonMgr().setNeedReportWhenAppResume(true);
        BTEngine.singleton().getCommonMgr().setCanRequestTabInfo(true);
        BTEngine.singleton().getParentAstMgr().setCanRequestTabInfo(true);
    }

    /**
     * Clears the BTDialog showing flag and then calls releaseCache after super.onDestroy, so
     * subclass cleanup runs last.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        BTDialog.setIsShowing(false);
        releaseCache();
    }

    /** Subclasses drop their players, listeners and caches here; called from onDestroy. */
    public void releaseCache() {
    }

    /** Time on this page since it was last resumed or reset. */
    public long getBackDuration() {
        return SystemClock.elapsedRealtime() - mBackTime;
    }

    /**
     * Restarts the stay timer that getBackDuration measures; onResume calls it before
     * super.onResume.
     */
    public void resetBackTime() {
        mBackTime = SystemClock.elapsedRealtime();
    }

    /** Logs the time spent on the page when the app goes to the background; containers hand it to their fragment. */
    public void addBackLog() {
        BaseFragment.logBackEvent(getPageName(), getBackDuration());
    }
    /**
     * 避免工具类、中转页面等扰乱统计
     */
    @Override
    public boolean needPageLog() {
        return !AliAnalytics.isContainerOrTempOrSpecial(this);
    }
    /**
     * Returns mPageStartTime, which is inherited rather than declared here, so resetBackTime does
     * not change it.
     */
    public long getPageCreateTime() {
        return mPageStartTime;
    }

    @Override
    @CallSuper
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == REQUEST_HMS_RESOLVE_ERROR) {
            if(resultCode == Activity.RESULT_OK){//返回执行成功
                // 从Intent获取华为Push通过onActivityResult方法返回的消息码信息
                int status = data.getIntExtra(EXTRA_RESULT, 0);
                if (status == 8) {
                    BTEngine.singleton().getPushMgr().connectHMS();
                }
            }else{
                BTLog.i("BaseActivity", "调用解决方案发生错误");
            }
        }
    }
    /**
     * These two helpers test the engine result code in msg.arg1 through ErrorCode, so msg must not
     * be null.
     */
    public static boolean isMessageOK(Message msg) {
        return ErrorCode.isOK(msg.arg1);
    }
    public static boolean isMessageError(Message msg) {
        return ErrorCode.isError(msg.arg1);
    }

    /**
     * Returning false disables the search request for every subclass.
     */
    @Override
    public boolean onSearchRequested() {
        return false;
    }

    /**
     * Hook that BTVideoUtils calls with the play intent, because playVideo passes this activity as
     * the callback. The base class adds no extras.
     */
    @Override
    public void putCustomExtras(Intent intent) {

    }

    /**
     * Delegates to BTVideoUtils, passing this activity both as context and as the putCustomExtras
     * hook.
     */
    protected void playVideo(long localFileID, long fileID, boolean isLocal, Object obj, boolean hideCtrl,
                             boolean isBbs, boolean isEditable) {
        BTVideoUtils.playVideo(this, localFileID, fileID, isLocal, obj, hideCtrl, isBbs, isEditable, this);
    }

    private void saveVideoFile(String srcPath) {
        BTVideoUtils.saveVideo(this, srcPath);
    }

    /**
     * Runs on the UI thread, posted by the download listener. It clears the thread reference and
     * hides the dialog unless a cancel already set it to null. On rc 0 it saves the downloaded
     * file as a video or a photo; any other rc is shown as an error.
     */
    private void handleDownloadResult(int rc, String destFilePath, boolean isVideo) {
        downloadThread = null;
        try {
            if (waittingDialog != null) {
                waittingDialog.hideWaittingDialog();
                waittingDialog = null;
            }
        } catch (IllegalArgumentException e) {
            // View not attached to window manager
        }
        if (rc == 0) {
            if (isVideo) {
                saveVideoFile(destFilePath);
            } else {
                savePhoto(destFilePath);
            }
        } else {
            CommonUI.showError(this, rc);
        }
    }

    public void saveVideo(boolean isLocal, Object obj) {
        // Free space is measured in MiB as bytes / 1,048,576. At 20 MiB or less the save is
        // refused; for example, 20,971,520 bytes gives exactly 20. Photos use a 10 MiB limit
        // instead.
        long availableStore = StorageUtils.getSDAvailableStore() / (1024 * 1024);
        if (availableStore <= 20L) {
            CommonUI.showTipInfo(this, R.string.str_sdcard_no_space);
            return;
        }
        if (obj == null) {
            return;
        }
        boolean fileExist = false;
        String filePath = null, fileUrl = null;
        // A local item uses its source path and keeps it only if the file exists. A remote item
        // gets a url at index 0 and a cache path at index 1 from ImageUrlUtil, and a cached file
        // there counts as existing.
        if (isLocal) {
            filePath = ((LocalFileData) obj).getSrcFilePath();
            File srcFile = new File(filePath);
            if (srcFile.exists()) {
                fileExist = true;
            } else {
                filePath = null;
            }
        } else {
            String[] result = ImageUrlUtil.getFileUrl((FileData) obj);
            if (result != null) {
                fileUrl = result[0];
                filePath = result[1];
                File srcFile = new File(filePath);
                if (srcFile.exists()) {
                    fileExist = true;
                }
            }
        }
        // Nothing is done without a path, or when the file is missing and there is no url to fetch
        // it from.
        if (filePath == null || (!fileExist && fileUrl == null)) {
            return;
        }
        if (fileExist) {
            saveVideoFile(filePath);
        } else {
            // On mobile data the download waits until the user confirms in the dialog. Path and
            // url are copied into finals so the listener can use them.
            if (BTNetWorkUtils.isMobileNetwork(this)) {
                final String videoUrl = fileUrl;
                final String videoPath = filePath;
                Utils.showDownloadVideoNotInWifiDlg(this, new Utils.OnCheckVideoPlayListener() {

                    @Override
                    public void goPlayVideo() {
                        downloadVideo(videoUrl, videoPath);
                    }
                });
            } else {
                downloadVideo(fileUrl, filePath);
            }
        }
    }

    /**
     * Same flow from a known path and url. An exception while checking the file is logged and the
     * file is treated as missing, and empty strings count as absent.
     */
    public void saveVideo(final String videoPath, final String videoUrl) {
        long availableStore = StorageUtils.getSDAvailableStore() / (1024 * 1024);
        if (availableStore <= 20L) {
            CommonUI.showTipInfo(this, R.string.str_sdcard_no_space);
            return;
        }
        boolean fileExist = false;
        try {
            File srcFile = new File(videoPath);
            fileExist = srcFile.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(videoPath)
                || (!fileExist && TextUtils.isEmpty(videoUrl))) {
            return;
        }
        if (fileExist) {
            saveVideoFile(videoPath);
        } else {
            if (BTNetWorkUtils.isMobileNetwork(this)) {
                Utils.showDownloadVideoNotInWifiDlg(this, new Utils.OnCheckVideoPlayListener() {

                    @Override
                    public void goPlayVideo() {
                        downloadVideo(videoUrl, videoPath);
                    }
                });
            } else {
                downloadVideo(videoUrl, videoPath);
            }
        }
    }

    /**
     * Shows a cancellable waiting dialog and then downloads url to destFilePath on a
     * DownloadFileThread. The result returns through handleDownloadResult with isVideo true.
     * Dialog failures are swallowed, so the download still starts.
     */
    private void downloadVideo(String url, String destFilePath) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(destFilePath)) {
            return;
        }
        try {
            waittingDialog = new BTWaittingDialog(this, true, getResources()
                    .getString(R.string.wait_downloading));
            waittingDialog.setCanceledOnTouchOutside(false);
            waittingDialog.showWaittingDialog();
            waittingDialog
                    .setOnBTCancelListener(new BTWaittingDialog.OnBTCancelListener() {

                        // Cancelling sets the dialog to null first, so handleDownloadResult does
                        // not hide it again, and then stops the thread.
                        @Override
                        public void onCancel() {
                            waittingDialog = null;
                            if (downloadThread != null) {
                                downloadThread.cancel();
                            }
                        }
                    });
        } catch (Exception e) {
        }
        DownloadFileThread.OnDownloadListener downloadListener = new DownloadFileThread.OnDownloadListener() {

            @Override
            public void onProgress(String name, String fullPath, int percent,
                    int total) {

            }

            @Override
            public void onDownload(final int rc, Bitmap bmp, String name,
                    final String destFilePath) {
                // Posts the result to the UI thread because handleDownloadResult hides dialogs and
                // shows UI messages.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleDownloadResult(rc, destFilePath, true);
                    }
                });
            }
        };
        downloadThread = new DownloadFileThread(url, destFilePath, false,
                downloadListener);
        downloadThread.start();
    }

    public void savePhoto(final String srcFilePath) {
        if (TextUtils.isEmpty(srcFilePath)) {
            return;
        }
        String extension = BTFileUtils.getFileType(srcFilePath);
        String destFilePath = Config.SAVE_DIR 
        + File.separator 
        + "qbb6_"
        + System.currentTimeMillis()
        + (extension == null ? "" : extension);
        File destFile = new File(destFilePath);
        File parentFile = destFile.getParentFile();
        if(parentFile != null && !parentFile.exists()){
            parentFile.mkdirs();
        }

        File srcFile = new File(srcFilePath);
        if(BTFileUtils.copyFile(srcFile, destFile)) {
            Uri scanUri = Uri.parse("file://" + destFilePath);
            BTEngine.singleton().getBroadcastMgr().sendSystemMediaScan(scanUri);
            CommonUI.showTipInfo(BaseActivity.this, getString(
                    R.string.str_saved_photo,
                    destFile));
        }
    }

    /**
     * Photo version of saveVideo. It uses a 10 MiB limit, getExistFilePath for local items and the
     * large-image url for remote ones. A missing file is downloaded behind a waiting dialog with
     * isVideo false, without the mobile-data prompt that videos show.
     */
    public void savePhoto(boolean isLocal, Object obj) {
        long availableStore = StorageUtils.getSDAvailableStore() / (1024 * 1024);
        if (availableStore <= 10L) {
            CommonUI.showTipInfo(this, R.string.str_sdcard_no_space);
            return;
        }
        if (obj == null) {
            return;
        }
        String filePath = null;
        String fileUrl = null;
        boolean fileExist = false;
        if (isLocal) {
            filePath = ((LocalFileData) obj).getExistFilePath();
            File srcFile = new File(filePath);
            if (srcFile.exists()) {
                fileExist = true;
            } else {
                filePath = null;
            }
        } else {
            String[] result = ImageUrlUtil.getLargeImageUrl((FileData) obj);
            if (result != null) {
                fileUrl = result[0];
                filePath = result[1];
                File srcFile = new File(filePath);
                if (srcFile.exists()) {
                    fileExist = true;
                }
            }
        }
        if (filePath == null || (!fileExist && fileUrl == null)) {
            return;
        }
        if (fileExist) {
            savePhoto(filePath);
        } else {
            waittingDialog = new BTWaittingDialog(this, true, getResources()
                    .getString(R.string.wait_downloading));
            waittingDialog.showWaittingDialog();
            waittingDialog.setCanceledOnTouchOutside(false);
            waittingDialog.setOnBTCancelListener(new BTWaittingDialog.OnBTCancelListener() {

                @Override
                public void onCancel() {
                    waittingDialog = null;
                    if (downloadThread != null) {
                        downloadThread.cancel();
                    }
                }
            });
            DownloadFileThread.OnDownloadListener downloadListener = new DownloadFileThread.OnDownloadListener() {
                @Override
                public void onProgress(String name, String fullPath,
                        int percent, int total) {

                }

                @Override
                public void onDownload(final int rc, Bitmap bmp, String name,
                        final String destFilePath) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleDownloadResult(rc, destFilePath, false);
                        }
                    });
                }
            };
            downloadThread = new DownloadFileThread(fileUrl, filePath, false,
                    downloadListener);
            downloadThread.start();
        }
    }

    /**
     * Casts msg.obj to CommonRes. A null message, a null obj or an obj of another type yields
     * null. getErrorInfo and getRc follow the same pattern, and getRc returns 0 when it cannot
     * read a result.
     */
    protected String getMsgInfo(Message msg) {
        try {
            if (msg != null) {
                CommonRes res = (CommonRes) msg.obj;
                if (res != null) {
                    return res.getMsgInfo();
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    public String getErrorInfo(Message msg) {
        try {
            if (msg != null) {
                CommonRes res = (CommonRes) msg.obj;
                if (res != null) {
                    return res.getErrorInfo();
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    public int getRc(Message msg) {
        try {
            if (msg != null) {
                CommonRes res = (CommonRes) msg.obj;
                if (res != null) {
                    return res.getRc();
                }
            }
        } catch (Exception e) {

        }
        return 0;
    }

    /**
     * Thin overloads that delegate to BTActivityUtils, for both the class activity type and the
     * timeline activity type.
     */
    public boolean isAllowActivityDel(com.bravero.webser.litclass.api.Activity activity) {
        return BTActivityUtils.isAllowActivityDel(activity);
    }

    public boolean isAllowActivityFavor(com.bravero.webser.litclass.api.Activity activity) {
        return BTActivityUtils.isAllowActivityFavor(activity);
    }
    public boolean isAllowActivityFavor(com.dw.btime.dto.activity.Activity activity) {
        return BTActivityUtils.isAllowActivityFavor(activity);
    }
    public boolean isAllowActivityDel(com.dw.btime.dto.activity.Activity activity) {
        return BTActivityUtils.isAllowActivityDel(activity);
    }

    /**
     * True only when the original file id is set and greater than 0; null data or a null id gives
     * false.
     */
    protected boolean hasOriginalFile(FileData fileData){
        if(fileData != null && fileData.getOrgFid() != null && fileData.getOrgFid() > 0){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Finds timeline activity actId of userKey and removes the first item of type 0 or 1 whose
     * parsed fid equals the fid of fileData. If no items and no description remain, the activity
     * is deleted; otherwise a rebuilt copy is saved through editActivity. Returns true only when
     * an item was removed.
     */
    protected boolean deleteOrUpdatePhotoActivity(FileData fileData, long userKey, long actId, boolean highQualityPhoto) {
        if (fileData == null) {
            return false;
        }
        // A null fid leaves 0, which then matches only an item whose parsed fid is also 0.
        long fid = 0;
        if (fileData.getFid() != null) {
            fid = fileData.getFid();
        }
        com.dw.btime.dto.activity.Activity act = BTEngine.singleton().getActivityMgr().findActivity(userKey, actId);
        if (act != null) {
            List<ActivityItem> items = act.getItemList();
            if (items != null) {
                boolean photoUpdated = false;
                for (int i = 0; i < items.size(); i++) {
                    ActivityItem activityItem = items.get(i);
                    if (activityItem != null && activityItem.getType() != null && (activityItem.getType() == 0 || activityItem.getType() == 1)) {
                        final String data = activityItem.getData();
                        if (!TextUtils.isEmpty(data)) {
                            FileData aFileData = FileDataUtils.createFileData(data);
                            if (aFileData != null && aFileData.getFid() != null) {
                                if (fid == aFileData.getFid()) {
                                    photoUpdated = true;
                                    // Removing at i and then breaking at once keeps the loop index
                                    // valid and drops only the first match.
                                    items.remove(i);
                                    break;
                                }
                            }
                        }
                    }
                }
                if (photoUpdated) {
                    // Year and month come from the activity time, and MONTH is shifted up from its
                    // 0-based value, so a March date gives month 3.
                    Calendar calendar = new GregorianCalendar();
                    calendar.setTime(act.getActiTime());
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH) + 1;
                    if (items.isEmpty() && TextUtils.isEmpty(act.getDes())) {
                        BTEngine.singleton().getActivityMgr().deleteActivity(act, year, month);
                    } else {
                        // editActivity receives the old act and this new object. Fields are copied
                        // one by one, privacy is set to null, and the item list is the list that
                        // had the match removed.
                        com.dw.btime.dto.activity.Activity newActivity = new com.dw.btime.dto.activity.Activity();
                        newActivity.setActid(act.getActid());
                        newActivity.setActiTime(act.getActiTime());
                        newActivity.setBID(act.getBID());
                        newActivity.setCommentList(act.getCommentList());
                        newActivity.setCommentNum(act.getCommentNum());
                        newActivity.setCreateTime(act.getCreateTime());
                        newActivity.setDes(act.getDes());

                        for (int i = 0; i < items.size(); i++) {
                            ActivityItem activityItem = items.get(i);
                            if (activityItem != null) {
                                // Each remaining item gets local 0 while the activity is marked
                                // local 1. A local act keeps its isEdit value; one that is not
                                // local gets 0.
                                activityItem.setLocal(0);
                            }
                        }
                        newActivity.setItemList(items);
                        newActivity.setItemNum(items.size());
                        newActivity.setLocal(1);
                        if (ActivityMgr.isLocal(act)) {
                            newActivity.setIsEdit(act.getIsEdit());
                        } else {
                            newActivity.setIsEdit(0);
                        }
                        newActivity.setOwner(act.getOwner());
                        newActivity.setOwnerName(act.getOwnerName());
                        newActivity.setPrivacy(null);
                        newActivity.setVisible(act.getVisible());
                        newActivity.setSecret(act.getSecret());
                        newActivity.setUpdateTime(act.getUpdateTime());

                        BTEngine.singleton().getActivityMgr().editActivity(act, newActivity, year, month);
                    }
                }
                return photoUpdated;
            }
        }
        return false;
    }

    /**
     * Despite its name, returns true when the list holds exactly one item and its type is 3, 4 or
     * 7. deleteOrUpdatePhotoLitActivity treats such a leftover like an empty list.
     */
    private boolean updateTips(List<com.dw.btime.dto.litclass.ActivityItem> items){
        if(items != null && items.size() == 1){
            com.dw.btime.dto.litclass.ActivityItem item = items.get(0);
            if(item != null && item.getType() != null){
                if(item.getType() == 4 || item.getType() == 7 || item.getType() == 3){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Class-activity version of deleteOrUpdatePhotoActivity, going through LitClassMgr. Here the
     * activity time is read as epoch millis.
     */
    protected boolean deleteOrUpdatePhotoLitActivity(FileData fileData, long userKey, long actId) {
        if (fileData == null) {
            return false;
        }
        long fid = 0;
        if (fileData.getFid() != null) {
            fid = fileData.getFid();
        }
        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
        com.bravero.webser.litclass.api.Activity act = mgr.findActivity(userKey, actId);
        if (act != null) {
            List<com.dw.btime.dto.litclass.ActivityItem> items = act.getItemList();
            if (items != null) {
                boolean photoUpdated = false;
                for (int i = 0; i < items.size(); i++) {
                    com.dw.btime.dto.litclass.ActivityItem activityItem = items.get(i);
                    if (activityItem != null && activityItem.getType() != null && (activityItem.getType() == 0 || activityItem.getType() == 1)) {
                        final String data = activityItem.getData();
                        if (!TextUtils.isEmpty(data)) {
                            FileData aFileData = FileDataUtils.createFileData(data);
                            if (aFileData != null && aFileData.getFid() != null) {
                                if (fid == aFileData.getFid()) {
                                    photoUpdated = true;
                                    items.remove(i);
                                    break;
                                }
                            }
                        }
                    }
                }
                if (photoUpdated) {
                    Calendar calendar = new GregorianCalendar();
                    calendar.setTimeInMillis(act.getActiTime());
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH) + 1;

                    // The activity is kept and edited when it has a description, or when items
                    // remain that are not a lone type 3, 4 or 7 item; otherwise it is deleted.
                    // Example: removing one of two type-0 items keeps it, while removing the photo
                    // beside a lone type 4 item with no description deletes it.
                    if ((!items.isEmpty() && !updateTips(items)) || !TextUtils.isEmpty(act.getDes())) {
                        com.bravero.webser.litclass.api.Activity newActivity = new com.bravero.webser.litclass.api.Activity();
                        newActivity.setActid(act.getActid());
                        newActivity.setActiTime(act.getActiTime());
                        newActivity.setCid(act.getCid());
                        newActivity.setCommentList(act.getCommentList());
                        newActivity.setCommentNum(act.getCommentNum());
                        newActivity.setCreateTime(act.getCreateTime());
                        newActivity.setDes(act.getDes());

                        for (int i = 0; i < items.size(); i++) {
                            com.dw.btime.dto.litclass.ActivityItem activityItem = items.get(i);
                            if (activityItem != null) {
                                activityItem.setLocal(0);
                            }
                        }
                        newActivity.setItemList(items);
                        newActivity.setItemNum(items.size());
                        newActivity.setLocal(1);
                        if (LitClassMgr.isLocal(act)) {
                            newActivity.setIsEdit(act.getIsEdit());
                        } else {
                            newActivity.setIsEdit(0);
                        }
                        newActivity.setOwner(act.getOwner());
                        newActivity.setOwnerName(act.getOwnerName());
                        newActivity.setPrivacy(null);
                        newActivity.setVisible(act.getVisible());
                        newActivity.setSecret(act.getSecret());
                        newActivity.setUpdateTime(act.getUpdateTime());

                        mgr.editActivity(act, newActivity, year, month);
                    } else {
                        mgr.deleteSingleActivity(act, year, month);
                    }
                }
                return photoUpdated;
            }
        }
        return false;
    }

    /**
     * Stops the music service by sending a broadcast through BroadcastMgr, while pauseMusicService
     * calls Utils directly.
     */
    protected void stopMusicService(){
        BTEngine.singleton().getBroadcastMgr().sendStopMusicService();
    }

    public void pauseMusicService(){
        Utils.pauseMusicService();
    }

    /**
     * Wrappers over Utils for the low-storage check and its prompt; the prompt uses this activity
     * as context.
     */
    protected boolean isLowSDAvailableStore(){
        return Utils.isLowSDAvailableStore();
    }
    protected void showLowSDStorePrompt() {
        Utils.showLowSDStorePrompt(this);
    }
}
