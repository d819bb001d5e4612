/*
 * Process-wide engine that loads the native libraries, pushes the app key, secret and host into
 * native code, and builds and owns every feature manager and database helper, handing them out
 * through getters. A caller gets the instance with singleton() and must call init(context) before
 * using any getter or request method. releaseSingletion() tears it down, and the next singleton()
 * call then yields a new engine that has not been initialized. Auth, device-info and remind-config
 * requests all go through the shared CloudCommand and write their results back into Config. Two
 * wipe methods clear cached data: a full one and a narrower one used after a language switch.
 */
package com.dw.btime.engine;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.dw.btime.AdMonitor;
import com.dw.btime.AgencySNS;
import com.dw.btime.AliAnalytics;
import com.dw.btime.MyApplication;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.auth.AuthRes;
import com.dw.btime.dto.auth.IAuth;
import com.bravero.webser.commons.api.CommonRes;
import com.dw.btime.dto.device.DeviceInfo;
import com.dw.btime.dto.file.FarmData;
import com.bravero.webser.file.api.FileType;
import com.bravero.webser.remind.api.UserRemindConfig;
import com.dw.btime.dto.remind.UserRemindConfigRes;
import com.dw.btime.engine.MsgHandlingCenter.MsgHandlingCenter;
import com.dw.btime.engine.dao.AdBannerDao;
import com.dw.btime.engine.dao.BBStoryDataDao;
import com.dw.btime.engine.dao.BBStoryTemplateDao;
import com.dw.btime.engine.dao.CommunityPostTagDao;
import com.dw.btime.engine.dao.CommunityPostTagDetailDao;
import com.dw.btime.engine.dao.DatabaseHelper;
import com.dw.btime.engine.dao.FarmDao;
import com.dw.btime.engine.dao.HistoryDao;
import com.dw.btime.engine.dao.IdeaQuestionDao;
import com.dw.btime.engine.dao.IdeaQuestionDetailDao;
import com.dw.btime.engine.dao.IdeaUserDao;
import com.dw.btime.engine.dao.MallAreaItemDao;
import com.dw.btime.engine.dao.ParentingDailyNewsDao;
import com.dw.btime.engine.dao.RecipeGroupDao;
import com.dw.btime.engine.dao.RefreshTimeDao;
import com.dw.btime.engine.dao.UserMsgGroupDao;
import com.dw.btime.engine.dao.WebViewScrollCacheDao;
import com.dw.btime.engine.dao.ext.DatabaseHelperEx;
import com.dw.btime.module.baopai.BaoPaiModule;
import com.dw.btime.module.baopai.mgr.BPMgr;
import com.dw.btime.module.qbb_fun.QbbFunModule;
import com.dw.btime.module.qbb_fun.farm.FarmDataTransferInterface;
import com.dw.btime.module.qbb_fun.farm.FarmMgr;
import com.dw.btime.module.uiframe.BTListenerMgr;
import com.dw.btime.musicplayer.bbmusic.BBMusicHelper;
import com.dw.btime.permission.PermissionTool;
import com.dw.btime.util.BTDeviceInfoUtils;
import com.dw.btime.util.BTLog;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.ScreenService;
import com.dw.btime.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class BTEngine {

    private Config config;
    private Context context;
    private DatabaseHelper databaseHelper;
    private DatabaseHelperEx databaseHelperEx;
    private UserMgr userMgr;
    private CloudCommand cloudCommand;
    private LitClassMgr litClassMgr;
    private BroadcastMgr broadcastMgr;
    private ImMgr imMgr;
    private ForumMgr forumMgr;
    private ImageLoader imageLoader;
    private BabyMgr babyMgr;
    /**
     * Set true only by a successful auth response through setAuthDone and cleared by
     * resetAuthDone. It is separate from isAuth, which only checks for a stored token.
     */
    private boolean authDone = false;
    /**
     * Holds the value runPostHttps returned for an auth request that has not yet answered; 0 means
     * none is pending. afterResponse puts it back to 0 whatever the result code.
     */
    private int authStatus = 0;
    private MsgMgr msgMgr;
    private ActivityMgr activityMgr;
    private GrowthMgr growthMgr;
    private NotifyMgr notifyMgr;
    private CommonMgr commonMgr;
    private AgencySNS agencySNS;
    private LitNewsMgr litNewsMgr;
    private VaccineMgr vaccineMgr;
    private AdScreenMgr adScreenMgr;
    private AdBannerMgr adBannerMgr;
    private SpMgr spMgr;
    private FirstTimeMgr firstTimeMgr;
    private TreasuryMgr treasuryMgr;
    private ParentAstMgr parentAstMgr;
    private EventMgr eventMgr;
    private MallMgr mallMgr;
    private HdMgr hdMgr;
    private PregnantMgr pregnantMgr;
    private CommunityMgr communityMgr;
    private AlarmMgr alarmMgr;
    private PushMgr pushMgr;
    private AssociationMgr associationMgr;
    private BBStoryMgr bbStoryMgr;
    private BBMusicHelper bbMusicHelper;
    private QRCodeMgr qrCodeMgr;
    private IDeaMgr ideaMgr;

    static {
        // Below API 18, three extra libraries are loaded ahead of the ones that follow; on newer
        // systems they are skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            System.loadLibrary("btplatform");
            System.loadLibrary("image_fundamental");
            System.loadLibrary("tffundamental");
        }
        // System.loadLibrary throws UnsatisfiedLinkError if a library is absent, which fails class
        // initialization and makes every later use of BTEngine fail too.
        System.loadLibrary("btime");
        System.loadLibrary("weibosdkcore");
        QbbFunModule.loadSo();
        BaoPaiModule.loadSo();
        System.loadLibrary("convertnv21");
        System.loadLibrary("fd");
        // Runs only after every library above has loaded, so the native setup it performs can link
        // against them.
        native_init();
    }

    /**
     * Creates the single instance lazily on first call. The instance is not initialized here, so
     * init must still run before any manager is used.
     */
    public static BTEngine singleton() {
        if (instance == null) {
            instance = new BTEngine();
        }
        return instance;
    }

    /**
     * Releases the managers that uninit covers and drops the instance. The next singleton() call
     * returns a new engine whose fields stay null until init runs again.
     */
    public static void releaseSingletion() {
        instance.uninit();
        instance = null;
    }

    /**
     * Builds the engine in a fixed order: Config first, then the database helpers and
     * CloudCommand, then each manager given the same context. Any getter called before this
     * returns null.
     */
    public void init(Context context) throws IllegalArgumentException {
        this.context = context;
        config = new Config(context);
        // Config must already exist, because the three native setters take the key, secret and
        // host (getHost(true)) from it.
        native_setAppKey(config.getAppKey());
        native_setSecret(config.getAppSecret());
        native_setHost(config.getHost(true));
        databaseHelper = new DatabaseHelper(context);
        databaseHelperEx = new DatabaseHelperEx(context);
        // CloudCommand is constructed with null and then initialized with the context. Every
        // request method in this class posts through this one instance.
        cloudCommand = new CloudCommand(null);
        cloudCommand.init(context);
        MsgHandlingCenter.Instance().setContext(context);
        bbMusicHelper = new BBMusicHelper(context);
        broadcastMgr = new BroadcastMgr();
        broadcastMgr.onInitContext(context);
        userMgr = new UserMgr();
        userMgr.init(context);
        babyMgr = new BabyMgr();
        babyMgr.init(context);
        // Only touches BPMgr so that its instance is created with this context; the returned
        // object is not kept.
        BPMgr.getInstance(context);
        imMgr = new ImMgr();
        imMgr.init(context);
        forumMgr = new ForumMgr();
        forumMgr.init(context);
        imageLoader = new ImageLoader();
        msgMgr = new MsgMgr();
        msgMgr.init(context);
        commonMgr = new CommonMgr();
        commonMgr.init(context);
        activityMgr = new ActivityMgr(context);
        activityMgr.init(context);
        growthMgr = new GrowthMgr();
        growthMgr.init(context);
        // NotifyMgr and AgencySNS take the context in their constructors and get no init call;
        // ImageLoader gets neither.
        notifyMgr = new NotifyMgr(context);
        agencySNS = new AgencySNS(context);
        litNewsMgr = new LitNewsMgr();
        litNewsMgr.init(context);
        vaccineMgr = new VaccineMgr();
        vaccineMgr.init(context);
        firstTimeMgr = new FirstTimeMgr(context);
        firstTimeMgr.init(context);
        treasuryMgr = new TreasuryMgr();
        treasuryMgr.init(context);
        parentAstMgr = new ParentAstMgr();
        parentAstMgr.init(context);
        ideaMgr = new IDeaMgr();
        ideaMgr.init(context);
        eventMgr = new EventMgr(context);
        eventMgr.init(context);
        mallMgr = new MallMgr();
        mallMgr.init(context);
        adBannerMgr = new AdBannerMgr();
        adBannerMgr.init(context);
        litClassMgr = new LitClassMgr();
        litClassMgr.init(context);
        pregnantMgr = new PregnantMgr();
        pregnantMgr.init(context);
        communityMgr = new CommunityMgr();
        communityMgr.init(context);
        pushMgr = new PushMgr();
        pushMgr.init(context);
        alarmMgr = new AlarmMgr();
        alarmMgr.onInitContext(context);
        associationMgr = new AssociationMgr();
        associationMgr.init(context);
        bbStoryMgr = new BBStoryMgr();
        bbStoryMgr.init(context);
        spMgr = new SpMgr();
        spMgr.onInitContext(context);
        hdMgr = new HdMgr();
        hdMgr.init(this.context);
        qrCodeMgr = new QRCodeMgr();
        qrCodeMgr.init(context);
        BaoPaiModule.init(this.context);
        // Both services are uninitialized during startup; deleteAllDB calls the same pair.
        AliAnalytics.unInitLogService();
        AdMonitor.unInitMonitorService();

        // The callbacks read Config through singleton(), which works because config was already
        // assigned above.
        FarmMgr.getInstance().checkNeedTransData(new FarmDataTransferInterface() {
            @Override
            public ArrayList<FarmData> getOldFarmDataList() {
                return BTEngine.singleton().getConfig().getOldFarmDataList();
            }

            @Override
            public ArrayList<FileType> getOldFileTypeList() {
                return BTEngine.singleton().getConfig().getFileTypeList();
            }

            @Override
            public void onTransResult(boolean result) {
                // Runs for both true and false results, so old farm rows are removed after any
                // transfer attempt.
                FarmDao.Instance().deleteAll();
            }
        });

        // Created after the farm data check, so it is the last manager built. uninit releases it
        // through releaseClient rather than uninit.
        adScreenMgr = new AdScreenMgr();
        adScreenMgr.init(context);
    }

    private static final native void native_init();

    /**
     * Releases only four managers (user, SNS agency, ad screen and ad banner) and nulls each one;
     * all other managers stay alive. After this, the getters for those four return null.
     */
    public void uninit() {
        userMgr.uninit();
        userMgr = null;
        agencySNS.uninit();
        agencySNS = null;
        adScreenMgr.releaseClient();
        adScreenMgr = null;
        adBannerMgr.uninit();
        adBannerMgr = null;
    }

    public void switchNetworkType() {
    }

    public native final void native_setAppKey(String appKey);
    public native final void native_setSecret(String secret);
    public native final void native_setHost(String host);

    public BBMusicHelper getBbMusicHelper() {
        return bbMusicHelper;
    }

    public SpMgr getSpMgr() {
        return spMgr;
    }

    public LitClassMgr getLitClassMgr() {
        return litClassMgr;
    }

    public BroadcastMgr getBroadcastMgr() {
        return broadcastMgr;
    }

    public DatabaseHelper getDatabaseHelper() {
        return databaseHelper;
    }

    public DatabaseHelperEx getDatabaseHelperEx() {
        return databaseHelperEx;
    }

    public ActivityMgr getActivityMgr() {
        return activityMgr;
    }

    public GrowthMgr getGrowthMgr() {
        return growthMgr;
    }

    public UserMgr getUserMgr() {
        return this.userMgr;
    }

    public BabyMgr getBabyMgr() {
        return babyMgr;
    }

    public ForumMgr getForumMgr() {
        return forumMgr;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public ImMgr getImMgr() {
        return this.imMgr;
    }

    public MsgMgr getMsgMgr() {
        return msgMgr;
    }

    public NotifyMgr getNotifyMgr() {
        return notifyMgr;
    }

    public CommonMgr getCommonMgr() {
        return commonMgr;
    }

    public CloudCommand getCloudCommand() {
        return cloudCommand;
    }

    /**
     * Delegates to UserMgr, so it depends on init having run and on uninit not yet having cleared
     * userMgr.
     */
    public boolean isLogin() {
        return userMgr.isLogin();
    }

    public Config getConfig() {
        return this.config;
    }

    public Context getContext() {
        return this.context;
    }

    public AgencySNS getAgencySNS() {
        return agencySNS;
    }

    public LitNewsMgr getLitNewsMgr() {
        return litNewsMgr;
    }

    public VaccineMgr getVaccineMgr() {
        return vaccineMgr;
    }

    public FirstTimeMgr getFirstTimeMgr() {
        return firstTimeMgr;
    }

    public TreasuryMgr getTreasuryMgr() {
        return treasuryMgr;
    }

    public ParentAstMgr getParentAstMgr() {
        return parentAstMgr;
    }

    public IDeaMgr getIdeaMgr() {
        return ideaMgr;
    }


    public EventMgr getEventMgr() {
        return eventMgr;
    }

    public MallMgr getMallMgr() {
        return mallMgr;
    }

    public HdMgr getHdMgr() {
        return hdMgr;
    }

    public AdScreenMgr getAdScreenMgr() {
        return adScreenMgr;
    }

    public AdBannerMgr getAdBannerMgr() {
        return adBannerMgr;
    }

    public PregnantMgr getPregnantMgr() {
        return pregnantMgr;
    }

    public PushMgr getPushMgr() {
        return pushMgr;
    }

    public CommunityMgr getCommunityMgr() {
        return communityMgr;
    }

    public AlarmMgr getAlarmMgr() {
        return alarmMgr;
    }

    public AssociationMgr getAssociationMgr() {
        return associationMgr;
    }

    /**
     * Creates the shared message looper on first use, bound to the application handler. It is kept
     * in a static field of BTListenerMgr, so every caller gets the same looper.
     */
    public BTMessageLooper getMessageLooper() {
        if (BTListenerMgr.mBTMessageLooper == null) {
            BTListenerMgr.mBTMessageLooper = new BTMessageLooper(MyApplication.mHandler);
        }
        return BTListenerMgr.mBTMessageLooper;
    }

    public BBStoryMgr getBBStoryMgr() {
        return bbStoryMgr;
    }

    public QRCodeMgr getQRCodeMgr() {
        return qrCodeMgr;
    }

    /**
     * The single engine handed out by singleton(). It is null before first use and after
     * releaseSingletion.
     */
    private static BTEngine instance = null;

    /**
     * True whenever Config holds a non-empty token, even if no auth has completed in this process
     * run; doAuth stores the token on success.
     */
    public boolean isAuth() {
        String token = this.getConfig().getToken();
        if (!TextUtils.isEmpty(token)) {
            return true;
        }
        return false;
    }

    public void setAuthDone(boolean done) {
        authDone = done;
    }

    public boolean isAuthDone() {
        return authDone;
    }

    public void resetAuthDone() {
        authDone = false;
    }

    /**
     * Integer codes naming separate search and hint history lists; each value from 0 to 13 is used
     * exactly once.
     */
    public static final class HistoryType {
        public static final int FIRSTTIME = 0;
        public static final int TREASURY_SEARCH = 1;
        public static final int MALL_SEARCH = 2;
        public static final int PARENT_SEARCH = 3;
        public static final int PARENT_SEARCH_HINT = 4;
        public static final int SEARCH_ARTICLE_HINT = 5;
        public static final int SEARCH_RECIPE_HINT = 6;
        public static final int COMMUNITY_SEARCH = 7;
        public static final int SEARCH_FOOD_HINT = 8;
        public static final int ACTIVITY_SEARCH = 9;
        public static final int TREASURY_SEARCH_ARTICLE = 10;
        public static final int TREASURY_SEARCH_RECIPE = 11;
        public static final int TREASURY_SEARCH_FOOD = 12;
        public static final int LIT_ACTIVITY_SEARCH = 13;
    }

    /**
     * Posts device identifiers to /auth and, on success, stores the token, user data and UI
     * switches. The permission check and the identifiers use the stored engine context, while the
     * device-info body and the resume report use the context argument.
     */
    public int doAuth(final Context context) {
        // A nonzero authStatus means an earlier auth request has not yet answered. No second
        // request is sent, and the caller gets the same value back.
        if (authStatus != 0) {
            return authStatus;
        }
        // Without READ_PHONE_STATE no request is made and 0 is returned. authStatus stays 0, so a
        // later call can try again once the permission is granted.
        if (!PermissionTool.checkPermission(this.context, Manifest.permission.READ_PHONE_STATE)) {
            return 0;
        }
        CloudCommand.OnResponseListener onResponseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int type, int code, Object param) {

            }

            @Override
            public void afterResponse(int type, int code, Object data, Bundle args) {
                // On success the token and user are saved. The registration UI value defaults to 0
                // and the privacy-policy switch to IAuth.Privacy_Policy_Type.TEXT when the
                // response leaves them null. The file config, the client config refresh and the
                // resume report run even when res is null.
                if (code == 0) {
                    AuthRes res = (AuthRes) data;
                    if (res != null) {
                        setAuthDone(true);
                        String bttoken = res.getToken();
                        Config cfg = getConfig();
                        cfg.setToken(bttoken);
                        if (res.getUserData() != null) {
                            cfg.setUser(res.getUserData());
                        }
                        cfg.setOSReleaseVersion(Build.VERSION.RELEASE);
                        BTEngine.singleton().getSpMgr().setRegUi(res.getRegUI() == null ? 0 : res.getRegUI());
                        BTEngine.singleton().getSpMgr().setPrivacyPolicySwitch(res.getPrivacyPolicySwitch() == null ? IAuth.Privacy_Policy_Type.TEXT : res.getPrivacyPolicySwitch());
                    }
                    ImageUrlUtil.getFileConfig();
                    //获取client的一些开关信息
                    BTEngine.singleton().getCommonMgr().refreshGetClientConfig();
                    BTEngine.singleton().getCommonMgr().reportAppResume(BTDeviceInfoUtils.getDeviceInfo(context));
                }
                // Reset after every response, success or failure, so the next doAuth call can post
                // again.
                authStatus = 0;
            }
        };
        // Each identifier is added only when it is non-empty, so the server may receive any subset
        // of device, imeiCode and macAddress, or none of them.
        HashMap<String, Object> params = new HashMap<>();
        String androidId = BTDeviceInfoUtils.getUniqueDeviceId(this.context);
        if (!TextUtils.isEmpty(androidId)) {
            params.put("device", androidId);
        }
        String imei = BTDeviceInfoUtils.getIMEI(this.context);
        if (!TextUtils.isEmpty(imei)) {
            params.put("imeiCode", imei);
        }
        String mac = BTDeviceInfoUtils.getMacAddressNew(this.context);
        BTLog.d("BTEngine", "macAddr = " + mac);
        if (!TextUtils.isEmpty(mac)) {
            params.put("macAddress", mac);
        }
        // The result is stored before returning, so any doAuth call made before the response
        // arrives sees a request in flight and returns this value.
        authStatus = cloudCommand.runPostHttps("/auth",
                params, BTDeviceInfoUtils.getDeviceInfo(context), AuthRes.class, onResponseListener);
        return authStatus;
    }

    /**
     * Posts the given DeviceInfo to /device/updateInfo; a null device returns -1 without a
     * request. On code 0, Config records the current OS release and marks device info complete,
     * and this happens in onResponse, not afterResponse.
     */
    public int updateDeviceInfo(DeviceInfo device) {
        if(device == null) {
            return -1;
        }
        CloudCommand.OnResponseListener onResponseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int type, int code, Object param) {
                if (code == 0) {
                    Config cfg = getConfig();
                    cfg.setOSReleaseVersion(Build.VERSION.RELEASE);
                    cfg.setCompleteDeviceInfo(true);
                }
            }

            @Override
            public void afterResponse(int type, int code, Object data, Bundle args) {

            }
        };
        return cloudCommand.runPostHttps("/device/updateInfo", null,
                device, CommonRes.class, onResponseListener);
    }

    /**
     * Posts the remind config with an empty parameter map. afterResponse records success or
     * failure in Config and broadcasts the remind-changed action in both cases, so listeners
     * refresh even when the save failed.
     */
    public int setUserRemindConfig(UserRemindConfig config) {
        CloudCommand.OnResponseListener onResponseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int type, int code, Object data) {

            }

            @Override
            public void afterResponse(int type, int code, Object data, Bundle args) {
                Config cfg = getConfig();
                if (code == 0) {
                    cfg.setUserConfigSetState(true);
                } else {
                    cfg.setUserConfigSetState(false);
                }
                Utils.sendUserRemindChangedAction();
            }
        };

        HashMap<String, Object> params = new HashMap<String, Object>();
        return cloudCommand.runPostHttps("/remind/user/config/set", params,
                config, CommonRes.class, onResponseListener);
    }

    /**
     * Fetches the server remind config unless forceGet is false and the last fetch is at most
     * seven whole days old. In that case -1 is returned and no request is made.
     */
    public int getUserRemindConfig(boolean forceGet) {

        BTEngine engine = BTEngine.singleton();
        Config cfg = engine.getConfig();
        if (!forceGet) {
            long configTime = cfg.getUserConfigTime();
            long nowtime = System.currentTimeMillis();
            // Integer division truncates to whole days. For example, 7 days 23 hours elapsed gives
            // 7, which still counts as cached, while 8 days gives 8 and triggers a fetch. A
            // configTime of 0 yields the whole span since the epoch, which also fetches.
            long intervalday = (nowtime - configTime) / 1000 / 60 / 60 / 24;
            if (intervalday <= 7) {
                return -1;
            }
        }

        CloudCommand.OnResponseListener onResponseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int type, int code, Object data) {

            }

            @Override
            public void afterResponse(int type, int code, Object data, Bundle args) {
                if (code == 0) {
                    BTEngine engine = BTEngine.singleton();
                    Config cfg = engine.getConfig();
                    // The fetch time is stamped on any code 0 response, even one whose config is
                    // then ignored, so the seven-day wait restarts.
                    cfg.setUserConfigGetTime(System.currentTimeMillis());

                    UserRemindConfigRes res = (UserRemindConfigRes) data;
                    if(res != null) {
                        // The config is stored only when the response UID is present and equals
                        // the logged-in user's UID, so a reply for another account is dropped. A
                        // null config in a matching reply is stored as a new empty
                        // UserRemindConfig.
                        if(res.getUID() != null && res.getUID() == engine.getUserMgr().getUID()) {
                            UserRemindConfig config = res.getConfig();
                            if(config == null) {
                                config = new UserRemindConfig();
                            }
                            cfg.setUserRemindConfig(config);
                        }
                    }

                    // Broadcast on any code 0 response, whether or not a config was stored;
                    // non-zero codes send nothing.
                    Utils.sendUserRemindChangedAction();
                }
            }
        };

        return cloudCommand.runGetHttps("/remind/user/config/get", null,
                UserRemindConfigRes.class, onResponseListener, null);
    }

    /**
     * Sets the flag true before starting ScreenService, even if startService then throws; the
     * exception is printed and swallowed. With no context, nothing happens and the flag is left
     * unchanged.
     */
    public void startForegroundService(AtomicBoolean startvalue) {
        if (context != null) {
            if (startvalue != null) {
                startvalue.set(true);
            }
            Intent intent = new Intent(context, ScreenService.class);
            try {
                context.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the flag, but stops ScreenService only when ScreenService.noUpload() returns true, so
     * the service keeps running otherwise. Any exception from stopService is ignored.
     */
    public void stopForegroundService(AtomicBoolean startValue) {
        if (context != null) {
            if (startValue != null) {
                startValue.set(false);
            }
            if (ScreenService.noUpload()) {
                Intent intent = new Intent(context, ScreenService.class);
                try {
                    context.stopService(intent);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Wipes cached data across the managers and DAOs and uninitializes the analytics and ad
     * monitor services. Message groups are trimmed with deleteUnUsedMsgGroups rather than fully
     * deleted.
     */
    public void deleteAllDB() {
        babyMgr.deleteAll();
        imMgr.deleteAll();
        msgMgr.deleteAll();
        litNewsMgr.deleteAll();
        growthMgr.deleteAll();
        vaccineMgr.deleteAll();
        activityMgr.deleteAll();
        treasuryMgr.deleteAll();
        parentAstMgr.deleteAll();
        eventMgr.deleteAll();
        mallMgr.deleteAll();
        commonMgr.deleteAll();
        pregnantMgr.deleteAll();
        communityMgr.deleteAll();
        adScreenMgr.deleteAll();
        adBannerMgr.deleteAll();
        alarmMgr.deleteAll();
        litClassMgr.deleteAll();
        bbStoryMgr.deleteAll();
        spMgr.deleteAll();
        RefreshTimeDao.Instance().deleteAll();
        HistoryDao.Instance().deleteAll();
        MallAreaItemDao.Instance().deleteAll();
        WebViewScrollCacheDao.Instance().deleteAll();
        AdBannerDao.Instance().deleteAll();
        UserMsgGroupDao.Instance().deleteUnUsedMsgGroups();
        RecipeGroupDao.Instance().deleteAll();
        BBStoryTemplateDao.Instance().deleteAll();
        BBStoryDataDao.Instance().deleteAll();
        CommunityPostTagDao.Instance().deleteAll();
        CommunityPostTagDetailDao.Instance().deleteAll();
        AliAnalytics.unInitLogService();
        AdMonitor.unInitMonitorService();

        IdeaQuestionDao.Instance().deleteAll();
        IdeaUserDao.Instance().deleteAll();
        IdeaQuestionDetailDao.Instance().deleteAll();
        ParentingDailyNewsDao.Instance().deleteAll();
    }

    /**
     * A narrower wipe than deleteAllDB. It leaves vaccine, activity, ad screen, ad banner and
     * alarm manager data, plus refresh times, history, web view scroll cache and banner rows, and
     * keeps analytics running. SpMgr is cleared only through deleteAfterLanguageSwitch.
     */
    public void deleteDBAfterLanguageSwitch() {
        babyMgr.deleteAll();
        imMgr.deleteAll();
        msgMgr.deleteAll();
        litNewsMgr.deleteAll();
        growthMgr.deleteAll();
        treasuryMgr.deleteAll();
        parentAstMgr.deleteAll();
        eventMgr.deleteAll();
        mallMgr.deleteAll();
        commonMgr.deleteAll();
        pregnantMgr.deleteAll();
        communityMgr.deleteAll();
        litClassMgr.deleteAll();
        bbStoryMgr.deleteAll();
        spMgr.deleteAfterLanguageSwitch();
        MallAreaItemDao.Instance().deleteAll();
        UserMsgGroupDao.Instance().deleteUnUsedMsgGroups();
        RecipeGroupDao.Instance().deleteAll();
        BBStoryTemplateDao.Instance().deleteAll();
        BBStoryDataDao.Instance().deleteAll();
        CommunityPostTagDao.Instance().deleteAll();
        CommunityPostTagDetailDao.Instance().deleteAll();

        IdeaQuestionDao.Instance().deleteAll();
        IdeaUserDao.Instance().deleteAll();
        IdeaQuestionDetailDao.Instance().deleteAll();
        ParentingDailyNewsDao.Instance().deleteAll();
    }
}
