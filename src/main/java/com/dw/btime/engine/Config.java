/*
 * Keeps the app's settings and small caches in one private SharedPreferences file named "setting",
 * which the constructor opens before anything else reads it. The class exposes them as getter and
 * setter pairs. Most getters either read a key on demand or fill an in-memory field the first time
 * and serve that field afterwards; setters update the field and then write back with commit, which
 * is synchronous, or apply, which is asynchronous. Per-baby and per-id values are held as HashMaps
 * in memory and stored as one Gson JSON string per key, so every update re-serializes the whole
 * map. Static members hold storage folder paths built on BaseConfig roots, plus the mutable server
 * hosts and app key; setServerUrl switches those and pushes them to the native engine. The
 * language methods turn a stored mode string into a Locale and apply it to the application's
 * resources.
 */
package com.dw.btime.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import com.dw.btime.community.view.CommunityIds;
import com.dw.btime.dto.baby.RelationshipCode;
import com.dw.btime.dto.commons.ClientVideoBitrateData;
import com.dw.btime.dto.community.HotKey;
import com.dw.btime.dto.file.FarmData;
import com.bravero.webser.file.api.FileType;
import com.dw.btime.dto.library.LibSearchKey;
import com.bravero.webser.remind.api.UnreadRelativeRecommend;
import com.bravero.webser.remind.api.UserRemindConfig;
import com.bravero.webser.user.api.UserData;
import com.bravero.webser.user.api.membership.dto.UserMembershipInfoDTO;
import com.dw.btime.dto.vaccine.VaccineInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import android.text.TextUtils;
import com.dw.btime.util.GsonUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.Date;
import com.bravero.webser.baby.api.BabyData;
import java.lang.reflect.GenericSignatureFormatError;
import android.os.Build;
import com.dw.btime.dto.activity.ActivityViewRange;
import com.dw.btime.util.Utils;
import java.util.Map;
import com.dw.btime.engine.dao.FarmDao;
import com.dw.btime.module.qbb_fun.farm.FarmMgr;
import com.dw.btime.AliAnalytics;
import com.dw.btime.usermsg.InterActionMsgBaseActivity;
import com.dw.btime.util.BTDeviceInfoUtils;
import java.util.concurrent.ConcurrentHashMap;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;
import android.support.annotation.Nullable;
import com.dw.btime.R;
import com.dw.btime.dto.ad.AdBaseItem;
import com.dw.btime.login.model.OfflineKeepUserInfo;
import com.dw.btime.mine.LanguageManager;

/**
 * Config extends BaseConfig, whose SDCARD_DIR, CACHE_DIR and FILES_CACHE_DIR roots the path
 * constants below are built on. The lint hint to use SparseArray is suppressed at class level.
 * Many caches below are HashMaps keyed by Integer or Long ids, and they are converted to and from
 * JSON with Gson TypeToken types.
 */
@SuppressLint("UseSparseArrays")
public class Config extends BaseConfig{
    /**
     * Context passed to the constructor. Later methods use it to read string resources, to get the
     * device channel, and to derive title bar and green color types from the device model.
     */
    private Context context;
    public final static String APP_NAME = "btime.android";
    public final static String APP_PATH = "btime.android";
    /**
     * Assigned once in the static initializer below. The DCIM-based folders come from the public
     * external pictures directory, and the others from BaseConfig roots.
     */
    public static final String CAMERA_DIR;
    public static final String SAVE_DIR;
    public static final String VIDEO_DIR;
    public static final String BBSTORY_VIDEO_DIR;
    public static final String MUSIC_DIR;
    public static final String FONT_DIR;
    public static final String IM_DIR;
    public static final String EXO_BT_CACHE_DIR;
    public static final String EXO_FILE_DIR;
    public final static String KEY_DOWN_HOMEPAGE = "https://xz.familyapp.example";
    public final static String KEY_HOMEPAGE = "https://www.familyapp.example";

    /**
     * Preference key and value strings for the language mode. initLanguage, switchLanguage and
     * getLocaleFromLang compare against the same literals directly. getLocaleFromLang has no
     * branch for lang_zh_hk, so that value falls through to Locale.getDefault().
     */
    public final static String KEY_LANG = "key_lang";
    public final static String KEY_LANG_LAST_USED = "key_lang_last_used";
    public final static String LANG_VALUE_AUTO = "lang_auto";
    public final static String LANG_VALUE_EN = "lang_en";
    public final static String LANG_VALUE_ZH_CN = "lang_zh";
    public final static String LANG_VALUE_ZH_HK = "lang_zh_hk";
    public final static String LANG_VALUE_ZH_TW = "lang_zh_tw";

    /**
     * Reassigned by every constructor call to the app-specific external files directory. If that
     * call throws, for example because getExternalFilesDir returned null, the field keeps its
     * previous value, which is null on the first run. getUploadTmpFileDir does not read this
     * field.
     */
    public static String UPLOAD_TMP_FILE_DIR;
    /**
     * The language mode key currently in effect, such as lang_auto or lang_en. It is static so
     * that isLanguageAuto can check it without an instance. It stays null until initLanguage or
     * switchLanguage assigns it.
     */
    public static String mCurrentLang = null;

    static {
        // Photos and videos share the same familyapp folder under DCIM, so SAVE_DIR and VIDEO_DIR
        // hold equal strings. The bbstory videos get a sibling folder.
        CAMERA_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        SAVE_DIR = new File(CAMERA_DIR, "familyapp").getPath();
        VIDEO_DIR = new File(CAMERA_DIR, "familyapp").getPath();
        BBSTORY_VIDEO_DIR =new File(CAMERA_DIR, "bbstory").getPath();
        // Music, font and IM folders sit under BaseConfig's SDCARD_DIR, and so does the exo_bt
        // cache. EXO_FILE_DIR sits under the app's FILES_CACHE_DIR instead.
        MUSIC_DIR = new File(SDCARD_DIR, "familyapp/music").getPath();
        FONT_DIR = new File(SDCARD_DIR, "familyapp/font").getPath();
        IM_DIR = new File(SDCARD_DIR, "familyapp/im").getPath();
        EXO_BT_CACHE_DIR = new File(SDCARD_DIR, "exo_bt").getPath();
        EXO_FILE_DIR = new File(FILES_CACHE_DIR, "exo").getPath();
    }

    /**
     * Per-module folders for temporary upload copies, all below CACHE_DIR/upload_tmp. They are
     * static finals, fixed when the class loads, and they do not follow UPLOAD_TMP_FILE_DIR.
     */
    public final static String UPLOAD_ACT_DIR = new File(CACHE_DIR, "upload_tmp/act").getPath();
    public final static String UPLOAD_EVENT_DIR = new File(CACHE_DIR, "upload_tmp/event").getPath();
    public final static String UPLOAD_PREGNANT_DIR = new File(CACHE_DIR, "upload_tmp/preg").getPath();
    public final static String UPLOAD_COMMUNITY_DIR = new File(CACHE_DIR, "upload_tmp/community").getPath();
    public final static String UPLOAD_IM_DIR = new File(CACHE_DIR, "upload_tmp/im").getPath();
    public final static String CAPTURE_TEMP_DIR = new File(CACHE_DIR, "capture").getPath();
    public final static String VIDEO_CAPTURE_TEMP_DIR = new File(CACHE_DIR, "capture/video").getPath();
    /**
     * Cache folders below FILES_CACHE_DIR. Some nest two levels: MALL_GOOD_FILES_DIR is
     * FILES_CACHE_DIR/mall/good and LRC_FILES_DIR is FILES_CACHE_DIR/treasury/lrc. Static finals
     * initialize in textual order, so each parent constant must stay above the children that use
     * it, or the child path would be built from null.
     */
    public final static String DELETE_CACHE_DIR = new File(FILES_CACHE_DIR, "delete").getPath();
    public final static String SNS_FILES_DIR = new File(FILES_CACHE_DIR, "sns").getPath();
    public final static String MARKET_FILES_DIR = new File(FILES_CACHE_DIR, "market").getPath();
    public final static String LITVIEWS_FILES_DIR = new File(FILES_CACHE_DIR, "litnews").getPath();
    public final static String FORUM_FILES_DIR = new File(FILES_CACHE_DIR, "forum").getPath();
    public final static String FEEDBACK_FILES_DIR = new File(FILES_CACHE_DIR, "feedback").getPath();
    public final static String MALL_FILES_DIR = new File(FILES_CACHE_DIR, "mall").getPath();
    public final static String MALL_GOOD_FILES_DIR = new File(MALL_FILES_DIR, "good").getPath();
    public final static String MALL_NOTICE_FILES_DIR = new File(MALL_FILES_DIR, "notice").getPath();
    public final static String MALL_TEMPLATE_FILES_DIR = new File(MALL_FILES_DIR, "template").getPath();
    public final static String MALL_DETAIL_FILES_DIR = new File(MALL_FILES_DIR, "detail").getPath();
    public final static String FORUM_PROMOTION_FILES_DIR = new File(FORUM_FILES_DIR, "promotion").getPath();
    public final static String FORUM_CATEGORY_FILES_DIR = new File(FORUM_FILES_DIR, "category").getPath();
    public final static String TREASURY_FILES_DIR = new File(FILES_CACHE_DIR, "treasury").getPath();
    public final static String EVENT_FILES_DIR = new File(FILES_CACHE_DIR, "event").getPath();
    public final static String AD_SCREEN_DIR = new File(FILES_CACHE_DIR, "ad_screen").getPath();
    public final static String PREGNENT_FILES_DIR = new File(FILES_CACHE_DIR, "preg").getPath();
    public final static String AD_BANNER_FILES_DIR = new File(FILES_CACHE_DIR, "adBanner").getPath();
    public final static String COMMUNITY_FILES_DIR = new File(FILES_CACHE_DIR, "community").getPath();
    public final static String LRC_FILES_DIR = new File(TREASURY_FILES_DIR, "lrc").getPath();
    public final static String IM_FILES_DIR = new File(FILES_CACHE_DIR, "im").getPath();
    public final static String USER_MSG_FILES_DIR = new File(FILES_CACHE_DIR, "usermsg").getPath();
    public final static String LIT_CLASS_FILES_DIR = new File(FILES_CACHE_DIR, "lit_class").getPath();
    public final static String BBSTORY_DIR = new File(FILES_CACHE_DIR,"bbstory").getPath();
    public final static String BBSTORY_MUSIC_DIR =new File(BBSTORY_DIR,"music").getPath();
    public final static String BBSTORY_TEMPLATE_DIR =new File(BBSTORY_DIR,"template").getPath();
    public final static String BBSTORY_TEXT_DIR =new File(BBSTORY_DIR,"text").getPath();
    public final static String IDEA_CACHE = new File(FILES_CACHE_DIR, "idea").getPath();
    public final static String COURSE_CACHE = new File(FILES_CACHE_DIR, "course").getPath();
    public final static String BBMUSIC_CACHE = new File(FILES_CACHE_DIR, "bbmusic").getPath();
    public final static String UPGRADE_CACHE = new File(FILES_CACHE_DIR, "upgrade").getPath();
    public final static String SHARE_CACHE = new File(FILES_CACHE_DIR, "share").getPath();

    /**
     * Codes for the user type saved by setConfigUserType. getConfigUserType returns -1 when
     * nothing has been saved, which is none of these three.
     */
    public final static int USER_TYPE_DADDY = 0;
    public final static int USER_TYPE_MOMMY = 1;
    public final static int USER_TYPE_NOT_DADDY_MOMMY = 2;

    /**
     * Size floors of 1024 bytes each, for generic, audio and video files.
     */
    public final static long MIN_FILE_SIZE = 1024;
    public final static long MIN_AUDIO_FILE_SIZE = 1024;
    public final static long MIN_VIDEO_FILE_SIZE = 1024;

    //============= change host begin====================
    public static String HOST_NAME = "http://api.familyapp.example";

    /**
     * Service hosts. Each comes in an https form and an http form; the http form's name carries a
     * trailing 1. The _TEST, _PRER and _DEV groups hold the same services for other server
     * environments. Unlike the path constants, these are mutable statics.
     */
    public static String HOST_NAME_UC = "https://apiuser.familyapp.example";
    public static String HOST_NAME_UC1 = "http://apiuser.familyapp.example";
    public static String HOST_NAME_PARENT = "https://apipt.familyapp.example";
    public static String HOST_NAME_PARENT1 = "http://apipt.familyapp.example";
    public static String HOST_NAME_IM = "https://apiim.familyapp.example";
    public static String HOST_NAME_IM1 = "http://apiim.familyapp.example";
    public static String HOST_NAME_EVENT = "https://apievt.familyapp.example";
    public static String HOST_NAME_EVENT1 = "http://apievt.familyapp.example";
    public static String HOST_NAME_ACTI = "https://apiacti.familyapp.example";
    public static String HOST_NAME_ACTI1 = "http://apiacti.familyapp.example";
    public static String HOST_NAME_LITCLASS = "https://apilitclass.familyapp.example";
    public static String HOST_NAME_LITCLASS1 = "http://apilitclass.familyapp.example";
    public static String HOST_NAME_HARDWARE = "https://apihd.familyapp.example";
    public static String HOST_NAME_HARDWARE1 = "http://apihd.familyapp.example";
    /**
     * Returned by getAppKey and getAppSecret. setServerUrl reassigns APP_KEY for each environment
     * and also hands it to the native engine, so a change here affects every instance.
     */
    public static String APP_KEY = "YOUR_APP_KEY";
    public static String APP_SECRET = "YOUR_APP_SECRET";

    public static String HOST_NAME_MALL = "https://apimall.familyapp.example";
    public static String HOST_NAME_MALL1 = "http://apimall.familyapp.example";

    public static String HOST_NAME_UC_TEST = "https://apiusertest.familyapp.example";
    public static String HOST_NAME_LITCLASS_TEST = "https://apilitclasstest.familyapp.example";
    public static String HOST_NAME_UC_TEST1 = "http://apiusertest.familyapp.example";
    public static String HOST_NAME_LITCLASS1_TEST = "http://apilitclasstest.familyapp.example";
    public static String HOST_NAME_HARDWARE_TEST = "https://apihdtest.familyapp.example";
    public static String HOST_NAME_HARDWARE_TEST1 = "http://apihdtest.familyapp.example";

    public static String HOST_NAME_EVENT_TEST = "https://apievttest.familyapp.example";
    public static String HOST_NAME_EVENT_TEST1 = "http://apievttest.familyapp.example";
    public static String HOST_NAME_IM_TEST = "https://apiimtest.familyapp.example";
    public static String HOST_NAME_IM_TEST1 = "http://apiimtest.familyapp.example";
    public static String HOST_NAME_ACTI_TEST = "https://apiactitest.familyapp.example";
    public static String HOST_NAME_ACTI1_TEST = "http://apiactitest.familyapp.example";
    public static String HOST_NAME_PARENT_TEST = "https://apipttest.familyapp.example";
    public static String HOST_NAME_PARENT_TEST1 = "http://apipttest.familyapp.example";

    public static String HOST_NAME_UC_PRER = "https://apiuserprer.familyapp.example";
    public static String HOST_NAME_UC_PRER1 = "http://apiuserprer.familyapp.example";
    public static String HOST_NAME_LITCLASS_PRER = "https://apilitclassprer.familyapp.example";
    public static String HOST_NAME_LITCLASS1_PRER = "http://apilitclassprer.familyapp.example";
    public static String HOST_NAME_HARDWARE_PRER = "https://apihdprer.familyapp.example";
    public static String HOST_NAME_HARDWARE_PRER1 = "http://apihdprer.familyapp.example";

    public static String HOST_NAME_EVENT_PRER = "https://apievtprer.familyapp.example";
    public static String HOST_NAME_EVENT_PRER1 = "http://apievtprer.familyapp.example";
    public static String HOST_NAME_IM_PRER = "https://apiimprer.familyapp.example";
    public static String HOST_NAME_IM_PRER1 = "http://apiimprer.familyapp.example";
    public static String HOST_NAME_ACTI_PRER = "https://apiactiprer.familyapp.example";
    public static String HOST_NAME_ACTI1_PRER = "http://apiactiprer.familyapp.example";
    public static String HOST_NAME_PARENT_DEV = "https://apiptdev.familyapp.example";
    public static String HOST_NAME_PARENT_DEV1 = "http://apiptdev.familyapp.example";

    public static String HOST_NAME_UC_DEV = "https://apiuserdev.familyapp.example";
    public static String HOST_NAME_UC_DEV1 = "http://apiuserdev.familyapp.example";
    public static String HOST_NAME_HARDWARE_DEV = "https://apihddev.familyapp.example";
    public static String HOST_NAME_HARDWARE_DEV1 = "http://apihddev.familyapp.example";

    public static String HOST_NAME_IM_DEV = "https://apiimdev.familyapp.example";
    public static String HOST_NAME_IM_DEV1 = "http://apiimdev.familyapp.example";
    public static String HOST_NAME_ACTI_DEV = "https://apiactidev.familyapp.example";
    public static String HOST_NAME_ACTI1_DEV = "http://apiactidev.familyapp.example";

    /**
     * Returned by getFileHost. getFileHttpsHost derives the secure form from it by swapping the
     * scheme.
     */
    public static String FILE_HOST = "http://apifile.familyapp.example";

    public static String FILE_HOST_IM = "http://api1file.familyapp.example";

    public static String FILE_HOST_PRER = "http://apifileprer.familyapp.example";
    public static String FILE_HOST_TEST = "http://apifiletest.familyapp.example";//测试环境
    public static String FILE_HOST_TEST_IM = "http://api1filetest.familyapp.example";//测试环境

    /**
     * Log upload hosts. setServerUrl joins one of them with LOGHUB_API and passes the result to
     * AliAnalytics: the test host for types 0, 3 and 4, the official host for type 1, and the PRER
     * host for type 2.
     */
    public static String LOGHUB_HOST_OFFICIAL = "https://apilog.familyapp.example";
    public static String LOGHUB_HOST_PRER = "https://apilogprer.familyapp.example";
    public static String LOGHUB_HOST_TEST = "https://apilogtest.familyapp.example";
    public static String LOGHUB_API = "/logtrack/log/upload/v5";

    //============= change host end====================

    public static Locale APP_DEFAULT_LOCALE;

    private long firstLongSetting;
    private HashMap<Long, Long> firstIdMap;
    private HashMap<Long, Long> secondIdMap;
    private HashMap<Long, Long> thirdIdMap;
    private int firstIntSetting;
    private long secondLongSetting;
    private long thirdLongSetting;
    private boolean firstSwitch;
    private String firstText;
    private String secondText;
    private String thirdText;
    private String fourthText;
    private String fifthText;
    private String sixthText;
    private String seventhText;
    private String eighthText;
    private boolean secondSwitch;
    private boolean thirdSwitch;
    private HashMap<Long, Long> fourthIdMap;
    private HashMap<Long, Long> fifthIdMap;
    private long fourthLongSetting;
    private long lastShowNetWorkTipTime;
    private long fifthLongSetting;
    private HashMap<Long, Integer> idIntMap;
    private HashMap<Long, Long> sixthIdMap;
    private boolean fourthSwitch;
    private HashMap<Integer, Boolean> firstTypeFlagMap;
    private HashMap<Integer, Boolean> secondTypeFlagMap;
    private boolean fifthSwitch;
    private ArrayList<String> mediaGsonList;
    private ArrayList<String> stringList;
    private long[] idArray;
    private String firstLabel;
    private List<ClientVideoBitrateData> videoBitrateDataList;
    private boolean firstFlag;
    private boolean secondFlag;
    private boolean thirdFlag;
    private int secondIntSetting = -1;
    private int thirdIntSetting = -1;
    /**
     * The API host this instance reports. The constructor starts it as HOST_NAME and does not read
     * the saved "host" key back. setHost and setServerUrl replace it. getHost(false), getHttpsHost
     * and the isTestServer family all read it.
     */
    private String cachedText = null;
    /**
     * Session token. The constructor loads it and trims it, and getToken re-reads it from storage
     * whenever it is null or empty.
     */
    private String token = null;
    private UserData userData = null;
    private UserMembershipInfoDTO membershipInfo = null;
    private boolean fourthFlag = true;
    /**
     * Mirrors the needlauncher key. The constructor loads it with a default of true, and only
     * setNeedLauncher changes it.
     */
    private boolean needLauncher = true;
    private boolean fifthFlag = false;
    private boolean sixthFlag = false;
    private boolean seventhFlag = false;
    private boolean eighthFlag = false;
    private boolean ninthFlag = false;
    private boolean tenthFlag = false;
    private boolean eleventhFlag = false;
    private boolean twelfthFlag = false;
    private boolean thirteenthFlag = false;
    private boolean fourteenthFlag = false;
    private boolean fifteenthFlag = false;
    private boolean sixteenthFlag = true;
    /**
     * Lock-screen password, on switch, shown flag and state. All four are loaded in the
     * constructor, and each setter writes its own value back.
     */
    private String lockScreenPwd = "";
    private boolean isLockScreenOn = false;
    private boolean isLockScreenShow = false;
    private int lockScreenState = 0;
    private int fourthIntSetting = 0;
    private ArrayList<FileType> fileTypes = null;
    private ArrayList<FarmData> farmDataList = null;
    private List<VaccineInfo> vaccineInfoList = null;
    private List<LibSearchKey> firstLibSearchKeys = null;
    private List<LibSearchKey> secondLibSearchKeys = null;
    private List<LibSearchKey> thirdLibSearchKeys = null;
    private List<LibSearchKey> fourthLibSearchKeys = null;
    private List<LibSearchKey> fifthLibSearchKeys = null;
    private List<LibSearchKey> sixthLibSearchKeys = null;
    private List<HotKey> hotKeys = null;
    private HashMap<Long, Boolean> firstIdFlagMap = null;
    private long firstEnterAppTime = 0L;
    private ArrayList<InviItem> inviItems = null;
    private ArrayList<AlarmItem> alarmItems = null;
    private ArrayList<FirstTimeItem> firstTimeItemsOne = null;
    private ArrayList<FirstTimeItem> firstTimeItemsTwo = null;
    private ArrayList<FirstTimeItem> firstTimeItemsThree = null;
    private ArrayList<FirstTimeItem> firstTimeItemsFour = null;
    private ArrayList<RelationshipCode> relationshipCodes = null;
    private HashMap<Long, ArrayList<Long>> idListMap = null;
    private HashMap<String, Long> keyIdMap = null;
    private List<Integer> integerList = null;
    private HashMap<Long, CommunityIds> communityIdsMap = null;
    private int firstIntRecord = 0;
    private int secondIntRecord = 0;
    private int thirdIntRecord = 0;
    private int fourthIntRecord = 0;
    private int fifthIntRecord = 0;
    private boolean sixthSwitch = false;
    private int fifthIntSetting = 0;
    private long firstLongRecord = 0L;
    private long secondLongRecord = 0L;
    private long thirdLongRecord = 0L;
    private long fourthLongRecord = 0L;
    private long fifthLongRecord = 0L;
    private long sixthLongRecord = 0L;
    private long seventhLongRecord = 0L;
    private long eighthLongRecord = 0L;
    private long ninthLongRecord = 0L;
    private long tenthLongRecord = 0L;
    private ArrayList<UnreadRelativeRecommend> unreadRelativeRecommends = null;
    private boolean isLogout = false;
    private boolean seventhSwitch = true;
    private boolean eighthSwitch = true;
    private boolean ninthSwitch = true;
    private boolean tenthSwitch = true;
    private Object cachedObject = null;
    private int sixthIntSetting = 0;
    private String secondLabel = null;
    private int seventhIntSetting = 0;
    private String thirdLabel = null;
    private String fourthLabel = null;
    private long sixthLongSetting = 0L;
    private int eighthIntSetting = 0;
    private int ninthIntSetting = 0;
    private boolean eleventhSwitch = false;
    private String fifthLabel = "";
    private UpdateVersionItem updateVersionItem = null;
    private UpdateVersionItem secondUpdateVersionItem = null;
    private String sixthLabel = "";
    private String seventhLabel = "";
    private int tenthIntSetting = 0;
    private SinaAuthInfo sinaAuthInfo = null;
    private QQAuthInfo qqAuthInfo = null;
    private WeiXinAuthInfo weiXinAuthInfo = null;
    private HashMap<Long, Long> seventhIdMap = null;
    private HashMap<Long, Long> eighthIdMap = null;
    private HashMap<Long, Long> ninthIdMap = null;
    private HashMap<Integer, Long> typeIdMap = null;
    private HashMap<Long, Boolean> secondIdFlagMap = null;
    private HashMap<Long, String> firstIdTextMap = null;
    private HashMap<Long, String> secondIdTextMap = null;
    private HashMap<Long, Long> tenthIdMap = null;
    private long firstLongEntry = 0L;
    private long secondLongEntry = 0L;
    private long thirdLongEntry = 0L;
    private long fourthLongEntry = 0L;
    private long fifthLongEntry = 0L;
    private long sixthLongEntry = 0L;
    private long seventhLongEntry = 0L;
    private long eighthLongEntry = 0L;
    private long ninthLongEntry = 0L;
    private long tenthLongEntry = 0L;
    private String eighthLabel = "";
    private SinaAccount sinaAccount = null;
    private QQAccount qqAccount = null;
    private WeiXinAccount weiXinAccount = null;
    private SNSUserDetail snsUserDetail = null;
    private UserRemindConfig userRemindConfig = null;
    private boolean twelfthSwitch = true;
    private long seventhLongSetting = 0L;
    private int firstIntEntry = 0;
    private int secondIntEntry = 0;
    private int thirdIntEntry = 0;
    private int fourthIntEntry = 0;
    private int fifthIntEntry = 0;
    private int sixthIntEntry = 0;
    private int seventhIntEntry = 0;
    private int eighthIntEntry = 0;
    private int ninthIntEntry = 0;
    private int tenthIntEntry = 0;
    private int webViewScaleSize = 1;
    private int webViewZoomSize = 100;
    private boolean needClipAfterInstall = false;
    private long eighthLongSetting = 0L;
    private HashMap<Long, Boolean> thirdIdFlagMap = null;
    private HashMap<Long, Boolean> fourthIdFlagMap = null;
    /**
     * The private "setting" SharedPreferences file. Every persisted value in this class lives
     * here, so key strings must not collide across methods.
     */
    private SharedPreferences preferences;
    /**
     * Set to "zh" by the constructor and changed only by setLanguage. It is separate from
     * mCurrentLang and from the locale that the language methods apply.
     */
    private String currentLang;
    /**
     * Loaded from guide_page_version in the constructor. isGuideUpdated compares it with
     * GUIDE_PAGE_VERSION_INT.
     */
    private int guidePageVersion;

    /**
     * Order matters in this constructor: the preferences must be opened before any read below.
     * setLockScreenShow(false) runs last, so each new instance starts with the shown flag cleared
     * both in memory and in storage, whatever an earlier run saved. isLogout and isLockScreenOn
     * default to true when nothing is stored.
     */
    public Config(Context context) {
        this.context = context;
        try {
            // getExternalFilesDir can return null when external storage is unavailable. The
            // resulting exception is caught here, so construction continues with
            // UPLOAD_TMP_FILE_DIR unchanged.
            UPLOAD_TMP_FILE_DIR = context.getExternalFilesDir("").getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // starts out with the default API host
        cachedText = Config.HOST_NAME;
        // A stored token is stripped of surrounding whitespace. A missing token stays null and
        // skips the trim.
        token = preferences.getString("token", null);
        if (token != null) {
            token = token.trim();
        }
        needLauncher = preferences.getBoolean("needlauncher", true);
        isLogout = preferences.getBoolean("islogout", true);
        // Always "zh" at start. The saved language mode is applied separately by initLanguage, not
        // here.
        currentLang = "zh";
        guidePageVersion= preferences.getInt("guide_page_version",0);

        // 0 when the first-entry time was never saved. setFirstEnterAppTime writes it later.
        firstEnterAppTime = preferences.getLong("first_enter_app_time", 0);

        lockScreenPwd = preferences.getString("lock_screen_pwd", "");
        isLockScreenOn = preferences.getBoolean("is_lock_screen_on", true);
        isLockScreenShow = preferences.getBoolean(
                "is_lock_screen_show", false);
        lockScreenState = preferences.getInt("lock_screen_state", 0);

        // Writes false with apply and clears the field, so a shown flag saved by an earlier run is
        // not carried into this one.
        setLockScreenShow(false);
    }

    /**
     * Counter stored under key_ali_log_num. This class only reads and removes it; 0 means no value
     * is stored.
     */
    public long getAliLogNum() {
        return preferences.getLong("key_ali_log_num", 0);
    }

    /**
     * Deleting the key makes getAliLogNum return its default of 0 again.
     */
    public void resetAliLogNum() {
        preferences.edit().remove("key_ali_log_num").apply();
    }

    /**
     * Memory only and never written to preferences, so it is 0 for each new instance.
     */
    public long getLastShowNetWorkTipTime() {
        return lastShowNetWorkTipTime;
    }

    public void setLastShowNetWorkTipTime(long lastShowNetWorkTipTime) {
        this.lastShowNetWorkTipTime = lastShowNetWorkTipTime;
    }

    /**
     * Memory-only flag that starts false with every new instance.
     */
    public boolean needClipAfterInstall() {
        return needClipAfterInstall;
    }

    public void setNeedClipAfterInstall(boolean needClipAfterInstall) {
        this.needClipAfterInstall = needClipAfterInstall;
    }

    /**
     * Memory-only web view settings that start at 100 for zoom and 1 for scale. They are not
     * saved, so a restart resets them.
     */
    public void setWebViewZoomSize(int webViewZoomSize) {
        this.webViewZoomSize = webViewZoomSize;
    }

    public int getWebViewZoomSize() {
        return webViewZoomSize;
    }

    public void setWebViewScaleSize(int webViewScaleSize) {
        this.webViewScaleSize = webViewScaleSize;
    }

    public int getWebViewScaleSize() {
        return webViewScaleSize;
    }

    /**
     * Keeps the caller's list reference itself, so later changes the caller makes to the list show
     * through getMediaGsonList. The list is not persisted.
     */
    public void setMediaGsonList(ArrayList<String> gsonList) {
        mediaGsonList = gsonList;
    }

    /**
     * Fixed static page addresses. The msgSetting variant ends with device= and expects a device
     * model appended by the caller.
     */
    public static final String URL_CONTACT_US = "https://www.familyapp.example/common/staticPage/contactUs";
    public static final String URL_GROWTH_HELPER = "http://www.familyapp.example/common/staticPage/growth";
    public static final String URL_MSG_NOTIFICATION_SET_HOME="https://www.familyapp.example/common/staticPage/msgSetting";
    public static final String URL_MSG_NOTIFICATION_SET_WITH_MODEL="https://www.familyapp.example/common/staticPage/msgSetting?device=";
    public static final String URL_POLICY="https://www.familyapp.example/common/staticPage/policy";
    public static final String URL_HELP  = "https://www.familyapp.example/common/staticPage/help";
    public static final String URL_UPLOAD_FAIL_SUGGESTION  ="familyappurl://openwebview?webinfo=%257B%2522model%2522%253A%2522commonH5%2522%252C%2522id%2522%253A%2522bn61Lirs%2522%257D";

    /**
     * The font file name fields are static and are not assigned anywhere in this class. The
     * matching download URLs are fixed constants.
     */
    public static String font_file_name;
    public final static String FONT_FILE_DOWNLOAD_URL = "http://stlib.familyapp.example/cnt0/font/FZYYS.ttf";
    public static String font_file_2_name;
    public final static String FONT_FILE_2_DOWNLOAD_URL = "http://stlib.familyapp.example/cnt0/font/FZYanSJW_Zhong.ttf";



    /**
     * SharedPreferences key names. All of them go into the same "setting" file, so each string
     * must be unique among every key this class reads or writes.
     */
    private static final String KEY_LAST_BB_GALLERY_CLEAN_TIME = "bbstory_clean_time";

    private static final String KEY_MALL_MAIN = "mall_main_url";
    private static final String KEY_NEED_LRC_TIP = "lrc_prompt";
    private static final String KEY_MALL_MAIN_SEARCH = "mall_main_search_support";
    private static final String KEYIMDBUPG = "im_db_upgrade";
    public static final String KEY_LAST_COMMENT_DRAFT_BOX_ACT_ID = "last_comment_draft_box_id";
    public static final String KEY_LAST_COMMENT_DRAFT_BOX_CONTENT = "last_comment_draft_box_content";
    public static final String KEY_FEEDBACK_EXTRA_QQ = "feedback_extra_qq";
    public static final String KEY_FEEDBACK_EXTRA_PHONE = "feedback_extra_phone";

    public static final String KEY_LAST_VIEW_BEANS_TIME = "last_view_bean_time";

    public static final String KEY_INVITE_TEMP_SMS = "invite_temp_sms";
    public static final String KEY_INVITE_TEMP_WCHAT = "invite_temp_wchat";
    public static final String KEY_INVITE_TEMP_QQ = "invite_temp_qq";

    private static final String KEY_LAST_SELECT_PAY_TYPE = "last_select_pay_type";

    private static final String KEY_ACT_SHOW_DAYS = "config_act_show_days";

    /**
     * Holds the environment code that setServerUrl writes through setIsTestCustom: 1, 2, 3 or 4.
     * Only 4, the custom host, makes isTestCustomIp return true.
     */
    private static final  String KEYTESTCUSIP = "is_test_custom_ip";
    private static final  String KEYTESTCUSHOST = "custom_host";
    /**
     * Default that getCustomHost returns when no custom host was saved.
     */
    public static final  String CUSTOMHOST = "http://apitest.example";

    /**
     * Memory-only maps keyed by ad screen id. They are created on first set and dropped by
     * clearAdScreenLocalData.
     */
    private HashMap<Integer, Boolean> adScreenCanLaunch;
    private HashMap<Integer, Boolean> adScreenLaunchIntent;
    private boolean actShowDays;

    /**
     * Backs setLaunched and getLaunched. It is memory only and starts false.
     */
    private boolean isDebugMode;

    private static final String KEY_MAX_PHOTO_WIDTH = "config_max_photo_width";
    private static final String KEY_MAX_PHOTO_SIZE = "config_max_photo_size";

    private static final String KEY_HTTP_CONNECTION = "config_http_connection";
    private static final String KEY_MAX_VIDEO_DURATION = "config_max_video_duration";
    private static final String KEY_MAX_VIDEO_BITRATE_SOFT = "config_max_video_bitrate_soft";
    private static final String KEY_MAX_VIDEO_RECODE_BITRATE = "config_max_video_recode_bitrate";
    private static final String KEY_VIDEO_CRF = "config_video_crf";
    private static final String KEY_VIDEO_ENCODE_PROFILE = "config_video_profile";

    private static final String KEY_LAST_FEEDBACK_CONTACT = "last_feedback_contact";
    private static final String KEY_ACTIVITY_CHANGED = "activity_changed";
    private static final String KEY_MODULE_SWITCH = "module_switch";
    private static final String KEY_MODULE_FLAG = "module_flag";
    private static final String KEY_LOCAL_TIME_IS_TRUE = "local_time_is_correct";
    private static final String KEY_NEED_SHOW_ADJUST_TIME = "need_adjust_date_time";

    private boolean activityChanged = false;

    private static final String KEY_DEVICE_UUID = "device_uuid";
    private static final String KEY_OS_RELEASE_VERSION = "os_release_version";

    private static final String KEY_COMPLETE_DEVICE_INFO = "complete_device_info";
    private static final String KEY_LAST_QUIT_TIME = "last_quit_time";

    private static final String KEY_LAST_REG_TIME = "last_reg_time";
    private static final String KEY_LAST_CREATE_BID = "last_create_bid";

    private static final String KEY_LOGIN_TYPE = "login_type";
    private static final String KEY_VACC_0_DAYS_PROMPT = "vacc_0_days_prompt";
    private static final String KEY_ACCDIALOG = "needshowAccdialog";

    private static final String KEY_LAST_OPEN_APP_TIME = "last_open_app_time";

    private static final String KEY_LAST_VIEW_BABY = "last_view_baby";
    private static final String KEY_LAST_VIEW_LITCLASS = "last_view_lit_class";
    private static final String KEY_RELADIALOG = "needshowreladialog";
    private static final String KEY_REFRESH_VACC_TIME = "refresh_vacc_time";
    private static final String KEY_TAKE_PHOTO_TIME = "take_photo_time";
    private static final String KEY_UPLOAD_PHOTO_TIME = "upload_photo_time";
    private static final String KEY_ADD_ACT_PROMPT = "add_activity_prompt";
    
    public static final String KEY_VERSION_CODE = "key_version_code";

    private static final String KEY_USER_CONFIG_GET_TIME = "user_config_get_time";

    private String lastPost;

    private String serAppInfo;

    private boolean isMsgNotifyShown;

    private boolean isCommunityTipShown;

    private long pendingDataTime = 0;
    private String activityTextHistory;
    private String forumTextHistory;

    private String feedbackContact;

    private int versionCode = 0;
    private String versionName = null;
    private String videoVersionName = null;
    private String moduleSwitch;
    private String moduleFlag;
    private ArrayList<String> mediaGsonCache;
    private long[] mediaDateTokens;
    private String osReleaseVersion = null;
    private boolean isPendingDataReady = false;
    private long lastRegTime = 0;
    private long createBid = 0;
    private String invisOwnNames = "";
    private String invisIds = "";
    private String siteUrl = "";

    /**
     * Stores the caller's list reference, not a copy. It is memory only and is lost with the
     * instance.
     */
    public void setSelectedFileList(ArrayList<String> list) {
        mediaGsonCache = list;
    }

    public ArrayList<String > getSelectedList() {
        return mediaGsonCache;
    }

    /**
     * Memory-only array reference returned as is by getMediaDateTokens.
     */
    public void setMediaDateToken(long[] array) {
        mediaDateTokens = array;
    }

    public long[] getMediaDateTokens() {
        return mediaDateTokens;
    }

    public ArrayList<String> getMediaGsonList() {
        return mediaGsonList;
    }

    /**
     * Stored as an int. isMallOpen counts only the value 1 as open, and a missing key also counts
     * as open because the default is 1.
     */
    public void setMallOpen(int open) {
        preferences.edit().putInt("mall_open", open).commit();
    }

    public boolean isMallOpen() {
        return preferences.getInt("mall_open", 1) == 1;
    }

    /**
     * In-memory copy of the mall URL. Null or empty input removes the stored key and clears this
     * field, so a later getMallMainUrl returns "".
     */
    private String mallMainUrl;
    public void setMallMainUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            mallMainUrl = url;
            preferences.edit().putString(KEY_MALL_MAIN, url).commit();
        } else {
            mallMainUrl = null;
            preferences.edit().remove(KEY_MALL_MAIN).commit();
        }
    }

    public String getMallMainUrl() {
        // Re-reads storage whenever the field is null or empty. It returns "" rather than null
        // when nothing is stored, so callers should test for emptiness rather than null.
        if (TextUtils.isEmpty(mallMainUrl)) {
            mallMainUrl = preferences.getString(KEY_MALL_MAIN, "");
        }
        return mallMainUrl;
    }

    public void setMallSearchSupport(boolean search, boolean remove) {
        // remove takes precedence. When it is true the key is deleted, and isMallSearchSupport
        // falls back to its default of true whatever search says.
        if (remove) {
            preferences.edit().remove(KEY_MALL_MAIN_SEARCH).commit();
        } else {
            preferences.edit().putBoolean(KEY_MALL_MAIN_SEARCH, search).commit();
        }
    }

    public boolean isNeedLrcTip() {
        // Defaults to true, so the lyric tip counts as needed until something stores false.
        return preferences.getBoolean(KEY_NEED_LRC_TIP, true);
    }

    public void setNeedLrcTip(boolean need) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_NEED_LRC_TIP, need);
        editor.commit();
    }

    public boolean isMallSearchSupport() {
        return preferences.getBoolean(KEY_MALL_MAIN_SEARCH, true);
    }

    public void setIMDBUpgrade(boolean upgrade) {
        // isIMDBUpgrade defaults to true, so an upgrade counts as pending until false is saved.
        preferences.edit().putBoolean(KEYIMDBUPG, upgrade).commit();
    }

    public boolean isIMDBUpgrade() {
        return preferences.getBoolean(KEYIMDBUPG, true);
    }

    public long getLastCommentActIdFromDraftBox() {
        // 0 when no draft has been saved.
        return preferences.getLong(
                KEY_LAST_COMMENT_DRAFT_BOX_ACT_ID,
                0);
    }

    public void saveLastCommentActIdToDraftBox(long id) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(KEY_LAST_COMMENT_DRAFT_BOX_ACT_ID, id);
        editor.commit();
    }

    public void setFeedbackExtraQQ(String qq) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_FEEDBACK_EXTRA_QQ, qq);
        editor.commit();
    }

    /**
     * Returns "" rather than null when no QQ contact was saved; getFeedbackExtraPhone behaves the
     * same way.
     */
    public String getFeedbackExtraQQ() {
        return preferences.getString(
                KEY_FEEDBACK_EXTRA_QQ,
                "");

    }

    public void setFeedbackExtraPhone(String phone) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_FEEDBACK_EXTRA_PHONE, phone);
        editor.commit();
    }

    public String getFeedbackExtraPhone() {
        return preferences.getString(
                KEY_FEEDBACK_EXTRA_PHONE,
                "");

    }

    /**
     * 0 when the user has never picked a pay type.
     */
    public int getLastSelectPayType() {
        return preferences.getInt(
                KEY_LAST_SELECT_PAY_TYPE,
                0);
    }

    public void setLastSelectPayType(int payType) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_LAST_SELECT_PAY_TYPE, payType);
        editor.commit();
    }

    /**
     * Memory only. The field is declared below the accessors and starts at 0 for each instance.
     */
    public long getCauseGcTime() {
        return causeGcTime;
    }

    public void setCauseGcTime(long time) {
        this.causeGcTime = time;
    }

    private long causeGcTime = 0;

    public String getLastCommentContentFromDraftBox() {
        // Returns null, not "", when no draft content is stored.
        return preferences.getString(KEY_LAST_COMMENT_DRAFT_BOX_CONTENT, null);
    }

    public void saveLastCommentContentToDraftBox(String content) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_LAST_COMMENT_DRAFT_BOX_CONTENT, content);
        editor.commit();
    }

    public void setLastViewBeanTime(long time) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(KEY_LAST_VIEW_BEANS_TIME, time);
        editor.commit();
    }

    public long getLastViewBeanTime() {
        // 0 until setLastViewBeanTime has stored a time.
        return preferences.getLong(KEY_LAST_VIEW_BEANS_TIME, 0);
    }

    /**
     * Invite templates are kept under one key per channel (SMS, WeChat, QQ). Each getter returns
     * null when its template was never saved.
     */
    public void setSmsInviteTemp(String template) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_INVITE_TEMP_SMS, template);
        editor.commit();
    }

    public String getSmsInviteTemp() {
        return preferences.getString(KEY_INVITE_TEMP_SMS, null);
    }

    public void setWchatInviteTemp(String template) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_INVITE_TEMP_WCHAT, template);
        editor.commit();
    }

    public long getUserConfigTime() {
        // 0 means the user config has never been fetched.
        return preferences.getLong(KEY_USER_CONFIG_GET_TIME, 0);
    }

    public void setUserConfigGetTime(long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(KEY_USER_CONFIG_GET_TIME, value);
        editor.commit();
    }

    public String getWchatInviteTemp() {
        return preferences.getString(KEY_INVITE_TEMP_WCHAT, null);
    }

    public void setQQInviteTemp(String template) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_INVITE_TEMP_QQ, template);
        editor.commit();
    }

    public String getQQInviteTemp() {
        return preferences.getString(KEY_INVITE_TEMP_QQ, null);
    }

    public boolean isActShowDays() {
        // Reads storage only while the field is false. Once it is true it stays true in memory and
        // later calls skip storage, while a stored false is re-read on every call. Only
        // setIsActShowDays can turn the field back to false.
        if(!actShowDays) {
            actShowDays = preferences.getBoolean(KEY_ACT_SHOW_DAYS, false);
        }
        return actShowDays;
    }

    public void setIsActShowDays(boolean show) {
        actShowDays = show;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_ACT_SHOW_DAYS, actShowDays);
        editor.commit();
    }

    public boolean isTestCustomIp() {
        // Example: setServerUrl(3, url) stores 4, so this returns true. Types 0 and 4 store 2,
        // type 1 stores 1 and type 2 stores 3, and all of those give false. A missing value reads
        // as 0 and also gives false.
        int bIsCustom = preferences.getInt(KEYTESTCUSIP, 0);
        if (bIsCustom == 4) {
            return true;
        } else {
            return false;
        }
    }

    public void setIsTestCustom(int b) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEYTESTCUSIP, b);
        editor.commit();
    }

    public void setCustomHost(String host) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEYTESTCUSHOST, host);
        editor.commit();
    }

    public String getCustomHost() {
        // Falls back to CUSTOMHOST when setCustomHost was never called.
        return preferences.getString(KEYTESTCUSHOST, CUSTOMHOST);
    }

    public boolean adScreenLaunchIntent(int screenId) {
        // Returns false when the map was never created or has no entry for the screen id.
        // setAdScreenLaunchIntent creates the map on first use.
        if(adScreenLaunchIntent != null && adScreenLaunchIntent.containsKey(screenId))
            return adScreenLaunchIntent.get(screenId);
        else return false;
    }

    public void setAdScreenLaunchIntent(int screenId, boolean intent) {
        if(adScreenLaunchIntent == null)
            adScreenLaunchIntent = new HashMap<Integer, Boolean>();
        // Removing before putting gives the same result as a plain put; the map keeps one value
        // per screen id.
        adScreenLaunchIntent.remove(screenId);
        adScreenLaunchIntent.put(screenId, intent);
    }

    public boolean adScreenCanLaunch(int screenId) {
        // Unknown screens default to true here, the opposite of adScreenLaunchIntent's default.
        if(adScreenCanLaunch != null && adScreenCanLaunch.containsKey(screenId))
            return adScreenCanLaunch.get(screenId);
        else return true;
    }

    public void setAdScreenCanLaunch(int screenId, boolean canLaunch) {
        if(adScreenCanLaunch == null)
            adScreenCanLaunch = new HashMap<Integer, Boolean>();
        adScreenCanLaunch.remove(screenId);
        adScreenCanLaunch.put(screenId, canLaunch);
    }

    public void clearAdScreenLocalData() {
        // Both maps end up null, so afterwards adScreenCanLaunch answers true and
        // adScreenLaunchIntent answers false for every screen, until a setter recreates them.
        if(adScreenCanLaunch != null) {
            adScreenCanLaunch.clone();
            adScreenCanLaunch = null;
        }
        if(adScreenLaunchIntent != null) {
            adScreenLaunchIntent.clone();
            adScreenLaunchIntent = null;
        }
    }

    public void setLaunched(boolean boo) {
        // Stored in the memory-only isDebugMode field and never written to storage.
        isDebugMode = boo;
    }

    public boolean getLaunched() {
        return isDebugMode;
    }

    public int getMaxVideoBitrateSoft() {
        // A field value of 0 or below means "not loaded": the stored value is read, with 3000000
        // as the default, and any positive value is then served from memory. Example: with nothing
        // stored the first call returns 3000000; after setMaxVideoBitrateSoft(2000000), calls
        // return 2000000 without reading storage.
        if(maxVideoBitrateSoft <= 0)
            maxVideoBitrateSoft = preferences.getInt(KEY_MAX_VIDEO_BITRATE_SOFT, 3000000);
        return maxVideoBitrateSoft;
    }

    public void setMaxVideoBitrateSoft(int bitrate) {
        // The field is updated at once and the write goes through apply, so getters in this
        // instance see the new value immediately even before the write reaches disk.
        maxVideoBitrateSoft = bitrate;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_MAX_VIDEO_BITRATE_SOFT, maxVideoBitrateSoft);
        editor.apply();
    }

    public int getMaxVideoRecodeBitrate() {
        // Same load rule as the soft bitrate: a field value of 0 or below triggers a read, and the
        // default is 2560000.
        if(maxVideoRecodeBitrate <= 0)
            maxVideoRecodeBitrate = preferences.getInt(KEY_MAX_VIDEO_RECODE_BITRATE, 2560000);
        return maxVideoRecodeBitrate;
    }

    private int maxVideoRecodeBitrate;
    public int getVideoCRF() {
        // Cached in remindCountH with the same rule that a value of 0 or below means not loaded.
        // The default CRF is 26.
        if(remindCountH <= 0)
            remindCountH = preferences.getInt(KEY_VIDEO_CRF, 26);
        return remindCountH;
    }
    private int remindCountH;

    public void setVideoCRF(int crf) {
        remindCountH = crf;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_VIDEO_CRF, remindCountH);
        editor.apply();
    }
    private int remindCountI;
    /**
     * Saves the profile level under config_video_profile with commit and keeps a copy in
     * remindCountI.
     */
    public void setVideoProfile(int level) {
        remindCountI = level;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_VIDEO_ENCODE_PROFILE, remindCountI);
        editor.commit();
    }

    public int getHttpConnection() {
        // The default is 0, and only a positive field is served from memory, so while the value
        // stays 0 every call reads storage again.
        if(httpConnection <= 0)
            httpConnection = preferences.getInt(KEY_HTTP_CONNECTION, 0);
        return httpConnection;
    }
    private int httpConnection;

    public void setHttpConnection(int con) {
        httpConnection = con;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_HTTP_CONNECTION, httpConnection);
        editor.apply();
    }

    public void setMaxVideoRecodeBitrate(int bitrate) {
        maxVideoRecodeBitrate = bitrate;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_MAX_VIDEO_RECODE_BITRATE, maxVideoRecodeBitrate);
        editor.commit();
    }

    public int getMaxVideoDuration() {
        // Defaults to 180000 when nothing is stored. A positive value is cached after the first
        // read.
        if(maxVideoDuration <= 0)
            maxVideoDuration = preferences.getInt(KEY_MAX_VIDEO_DURATION, 180000);
        return maxVideoDuration;
    }
    private int maxVideoDuration;

    public void setMaxVideoDuration(int duration) {
        maxVideoDuration = duration;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_MAX_VIDEO_DURATION, maxVideoDuration);
        editor.apply();
    }
    private int maxVideoBitrateSoft;
    private long lastRemindTime;

    public long getMaxPhotoSize() {
        // Cached in the lastRemindTime field. A value of 0 or below reloads from storage, with a
        // default of 3000000.
        if(lastRemindTime <= 0)
            lastRemindTime = preferences.getLong(KEY_MAX_PHOTO_SIZE, 3000000);
        return lastRemindTime;
    }

    public void setMaxPhotoSize(long size) {
        lastRemindTime = size;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(KEY_MAX_PHOTO_SIZE, lastRemindTime);
        editor.apply();
    }

    public int getMaxPhotoWidth() {
        // A field value of 0 or below reloads from storage, with a default width of 4000.
        if(maxPhotoWidth <= 0)
            maxPhotoWidth = preferences.getInt(KEY_MAX_PHOTO_WIDTH, 4000);
        return maxPhotoWidth;
    }

    public void setMaxPhotoWidth(int width) {
        maxPhotoWidth = width;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_MAX_PHOTO_WIDTH, maxPhotoWidth);
        editor.commit();
    }
    private int maxPhotoWidth;

    /**
     * Backs isNeedShowGesture and setNeedShowGesture. It is memory only and starts true.
     */
    private boolean isRemindEnabled = true;

    public boolean isNeedShowGesture() {
        return isRemindEnabled;
    }

    public void setNeedShowGesture(boolean isNeed) {
        isRemindEnabled = isNeed;
    }

    public String getLastPost() {
        // Re-reads storage whenever the field is null or empty, and returns null when nothing is
        // stored.
        if (TextUtils.isEmpty(lastPost)) {
            lastPost = preferences.getString("forum_last_post_content", null);
        }
        return lastPost;
    }

    public void  setLastPost(String str) {
        lastPost = str;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("forum_last_post_content", lastPost);
        editor.commit();
    }

    public String getSerAppInfo() {
        if (TextUtils.isEmpty(serAppInfo)) {
            serAppInfo = preferences.getString("ser_appinfo", null);
        }
        return serAppInfo;
    }

    public void  setSerAppInfo(String str) {
        // Null or empty input deletes the key instead of storing an empty string.
        serAppInfo = str;
        SharedPreferences.Editor editor = preferences.edit();
        if (!TextUtils.isEmpty(serAppInfo)) {
            editor.putString("ser_appinfo", serAppInfo);
        } else {
            editor.remove("ser_appinfo");
        }
        editor.commit();
    }

    public String getActivityTextHistory() {
        // Reloads from storage while the field is empty. A stored empty string therefore keeps
        // being re-read and comes back as "".
        if(TextUtils.isEmpty(activityTextHistory)) {
            activityTextHistory = preferences.getString("activity_text_history", null);
        }
        return activityTextHistory;
    }

    public void setActivityTextHistory(String activityTextHistory) {
        this.activityTextHistory = activityTextHistory;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("activity_text_history", this.activityTextHistory);
        editor.commit();
    }

    public String getForumTextHistory() {
        if(TextUtils.isEmpty(forumTextHistory)) {
            forumTextHistory = preferences.getString("forum_text_history", null);
        }
        return forumTextHistory;
    }

    public void setForumTextHistory(String forumTextHistory) {
        this.forumTextHistory = forumTextHistory;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("forum_text_history", this.forumTextHistory);
        editor.commit();
    }

    public String getFeedbackContact() {
        // Returns null when no contact was saved. A non-empty value is served from memory
        // afterwards.
        if(TextUtils.isEmpty(feedbackContact)) {
            feedbackContact = preferences.getString(KEY_LAST_FEEDBACK_CONTACT, null);
        }
        return feedbackContact;
    }

    public void setFeedbackContact(String contact) {
        feedbackContact = contact;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_LAST_FEEDBACK_CONTACT, feedbackContact);
        editor.commit();
    }

    public String getInvisIds() {
        // Memory-only strings; like invisOwnNames and siteUrl, they start empty for each instance.
        return invisIds;
    }

    public void setInvisIds(String ids) {
        invisIds = ids;
    }

    /**
     * Returns siteUrl, which setQbb6Url sets in memory only.
     */
    public String getQbb6Url() {
        return siteUrl;
    }

    public void setQbb6Url(String url) {
        siteUrl = url;
    }

    public String getInvisOwnNames() {
        return invisOwnNames;
    }

    public void setInvisOwnNames(String names) {
        invisOwnNames = names;
    }

    public String getVersionName() {
        // Version name and video version name are memory only and stay null until set.
        return versionName;
    }

    public void setVersionName(String name) {
        versionName = name;
    }

    public String getVideoVersionName() {
        return videoVersionName;
    }

    public void setVideoVersionName(String name) {
        videoVersionName = name;
    }

    public int getVersionCode() {
        // Reloads key_version_code while the field is 0 or below. setVersionCode writes the same
        // key through its literal string, so the two must stay in sync.
        if (versionCode <= 0) {
            versionCode = preferences.getInt(KEY_VERSION_CODE, 0);
        }
        return versionCode;
    }

    private long takePhotoTime = 0;
    private long uploadPhotoTime = 0;

    public long getTakePhotoTime() {
        // Every call reads storage. The field just mirrors the last value read or written.
        takePhotoTime = preferences.getLong(KEY_TAKE_PHOTO_TIME, 0);
        return takePhotoTime;
    }

    public void setTakePhotoTime(long time) {
        takePhotoTime = time;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(KEY_TAKE_PHOTO_TIME, takePhotoTime);
        editor.commit();
    }

    public long getUploadPhotoTime() {
        uploadPhotoTime = preferences.getLong(KEY_UPLOAD_PHOTO_TIME, 0);
        return uploadPhotoTime;
    }

    public void setUploadPhotoTime(long time) {
        uploadPhotoTime = time;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(KEY_UPLOAD_PHOTO_TIME, uploadPhotoTime);
        editor.commit();
    }

    public long getAddActiPrompt() {
        // When nothing is stored, the default is the current time, so a first call returns "now"
        // rather than 0. Each call reads storage again, so that default changes from call to call
        // until a value is saved.
        addActiPrompt = preferences.getLong(KEY_ADD_ACT_PROMPT, System.currentTimeMillis());
        return addActiPrompt;
    }

    public void setAddActiPrompt(long prompt) {
        addActiPrompt = prompt;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(KEY_ADD_ACT_PROMPT, addActiPrompt);
        editor.apply();
    }

    public void setLastBBStoryCleanTime(long time) {
        // Written with apply, so a read made straight afterwards in another process might still
        // see the old value.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(KEY_LAST_BB_GALLERY_CLEAN_TIME, time);
        editor.apply();
    }

    public long getLastBBStoryCleanTime() {
        return preferences.getLong(KEY_LAST_BB_GALLERY_CLEAN_TIME, 0);
    }

    private long addActiPrompt = 0;

    public boolean isActivityChanged() {
        // Returns memory only. The constructor does not load activity_changed, so this starts
        // false for each instance even though setActiChanged saves the value.
        return activityChanged;
    }

    public void setActiChanged(boolean changed) {
        activityChanged = changed;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_ACTIVITY_CHANGED, activityChanged);
        editor.commit();
    }

    public boolean isLocalTimeCorrect() {
        // Defaults to true when nothing is stored. The isMsgNotifyShown field only mirrors the
        // last value read or written here.
        isMsgNotifyShown = preferences.getBoolean(KEY_LOCAL_TIME_IS_TRUE, true);
        return isMsgNotifyShown;
    }

    public void setLocalTimeCorrect(boolean corrent) {
        isMsgNotifyShown = corrent;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_LOCAL_TIME_IS_TRUE, isMsgNotifyShown);
        editor.commit();
    }

    public boolean isNeedShowAdjustTime() {
        // Defaults to false. The isCommunityTipShown field just mirrors the stored flag.
        isCommunityTipShown = preferences.getBoolean(KEY_NEED_SHOW_ADJUST_TIME, false);
        return isCommunityTipShown;
    }

    public void setNeedShowAdjustTime(boolean needShow) {
        isCommunityTipShown = needShow;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_NEED_SHOW_ADJUST_TIME, isCommunityTipShown);
        editor.commit();
    }

    public long getRefreshVaccTime() {
        // Cached in lastEventId once positive, with the current time as the default. Example: with
        // nothing stored, the first call returns the current time and keeps it, so later calls
        // return that same instant until setRefreshVaccTime changes it.
        if (lastEventId <= 0) {
            lastEventId = preferences.getLong(KEY_REFRESH_VACC_TIME, System.currentTimeMillis());
        }
        return lastEventId;
    }

    public void setRefreshVaccTime(long time) {
        lastEventId = time;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(KEY_REFRESH_VACC_TIME, lastEventId);
        editor.commit();
    }

    public String getModuleSwitch() {
        // Reloads while the field is empty. It returns null when nothing is stored.
        if (TextUtils.isEmpty(moduleSwitch)) {
            moduleSwitch = preferences.getString(KEY_MODULE_SWITCH, null);
        }
        return moduleSwitch;
    }

    public void  setModuleSwitch(String str) {
        // Empty or null input removes the key, keeping storage free of empty strings.
        moduleSwitch = str;
        SharedPreferences.Editor editor = preferences.edit();
        if (!TextUtils.isEmpty(moduleSwitch)) {
            editor.putString(KEY_MODULE_SWITCH, moduleSwitch);
        } else {
            editor.remove(KEY_MODULE_SWITCH);
        }
        editor.commit();
    }

    public String getModuleFlag() {
        // Same lazy rule as getModuleSwitch, but for module_flag.
        if (TextUtils.isEmpty(moduleFlag)) {
            moduleFlag = preferences.getString(KEY_MODULE_FLAG, null);
        }
        return moduleFlag;
    }

    public void  setModuleFlag(String str) {
        // Removes the key on empty input and otherwise stores the flag string.
        moduleFlag = str;
        SharedPreferences.Editor editor = preferences.edit();
        if (!TextUtils.isEmpty(moduleFlag)) {
            editor.putString(KEY_MODULE_FLAG, moduleFlag);
        } else {
            editor.remove(KEY_MODULE_FLAG);
        }
        editor.commit();
    }

    public String getDeviceUuid() {
        // Returns "" when no id is stored, and keeps re-reading while the value is empty.
        if (TextUtils.isEmpty(deviceUuid))
            deviceUuid = preferences.getString(KEY_DEVICE_UUID, "");
        return deviceUuid;
    }

    public void setDeviceUuid(String uuid) {
        // Stores whatever is given, including an empty string, with no removal branch.
        deviceUuid = uuid;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_DEVICE_UUID, deviceUuid);
        editor.commit();
    }

    private long lastEventId = 0;
    private String deviceUuid = "";

    public String getOSReleaseVersion() {
        // Re-reads while empty, and returns "" when nothing is saved.
        if (TextUtils.isEmpty(osReleaseVersion))
            osReleaseVersion = preferences.getString(KEY_OS_RELEASE_VERSION, "");
        return osReleaseVersion;
    }

    public void setOSReleaseVersion(String version) {
        osReleaseVersion = version;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_OS_RELEASE_VERSION, version);
        editor.commit();
    }

    public boolean isCompleteDeviceInfo() {
        // Defaults to false until setCompleteDeviceInfo(true) is stored.
        return preferences.getBoolean(KEY_COMPLETE_DEVICE_INFO, false);
    }

    public void setCompleteDeviceInfo(boolean complete) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_COMPLETE_DEVICE_INFO, complete);
        editor.commit();
    }

    public long getLastQuitTime() {
        // Cached in lastCourseId once positive. A stored 0 means every call reads storage again.
        if(lastCourseId <= 0)
            lastCourseId = preferences.getLong(KEY_LAST_QUIT_TIME, 0);
        return lastCourseId;
    }

    public void setLastQuitTime(long time) {
        lastCourseId = time;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(KEY_LAST_QUIT_TIME, time);
        editor.commit();
    }
    private long lastCourseId = 0;

    public long getLastRegTime() {
        // Always reads storage. The field is overwritten but never served from memory.
        lastRegTime = preferences.getLong(KEY_LAST_REG_TIME, 0);
        return lastRegTime;
    }

    public void setLastRegTime(long time) {
        lastRegTime = time;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(KEY_LAST_REG_TIME, lastRegTime);
        editor.commit();
    }

    public long getCreateBid() {
        // Every call reads storage, and 0 means no baby id was saved.
        createBid = preferences.getLong(KEY_LAST_CREATE_BID, 0);
        return createBid;
    }

    public void setCreateBid(long bid) {
        createBid = bid;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(KEY_LAST_CREATE_BID, createBid);
        editor.commit();
    }

    public long getLastOpenAppTime() {
        // The current time is the default when nothing is stored, so a first-ever call returns
        // now. Each call re-reads storage.
        lastOpenAppTime = preferences.getLong(KEY_LAST_OPEN_APP_TIME, System.currentTimeMillis());
        return lastOpenAppTime;
    }

    public void setLastOpenAppTime(long time) {
        lastOpenAppTime = time;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(KEY_LAST_OPEN_APP_TIME, lastOpenAppTime);
        editor.apply();
    }

    private long lastOpenAppTime = 0;

    public long getVacc0DaysPrompt() {
        // Reads storage every time into lastBabyId. 0 means no prompt value was saved.
        lastBabyId = preferences.getLong(KEY_VACC_0_DAYS_PROMPT, 0);
        return lastBabyId;
    }

    public void setVacc0DaysPrompt(long bid) {
        SharedPreferences.Editor editor = preferences.edit();
        lastBabyId = bid;
        editor.putLong(KEY_VACC_0_DAYS_PROMPT, lastBabyId);
        editor.commit();
    }
    private long lastBabyId  = 0;

    public long getShowAccountDlg() {
        // Reads storage every time into pendingDataTime, with a default of 0.
        pendingDataTime = preferences.getLong(KEY_ACCDIALOG, 0);
        return pendingDataTime;
    }

    public void setShowAccountDlg(long time) {
        SharedPreferences.Editor editor = preferences.edit();
        pendingDataTime = time;
        editor.putLong(KEY_ACCDIALOG, pendingDataTime);
        editor.commit();
    }

    public long getLastViewBaby() {
        // Cached in lastUserId once positive. 0 means no baby was viewed yet, and it keeps every
        // call reading storage.
        if(lastUserId <= 0)
            lastUserId = preferences.getLong(KEY_LAST_VIEW_BABY, 0);
        return lastUserId;
    }

    public void setLastViewBaby(long bid) {
        lastUserId = bid;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(KEY_LAST_VIEW_BABY, lastUserId);
        editor.commit();
    }
    private long lastUserId = 0;

    public long getLastViewLitClass() {
        // Cached in lastFamilyId once positive. It is read from last_view_lit_class.
        if(lastFamilyId <= 0)
            lastFamilyId = preferences.getLong(KEY_LAST_VIEW_LITCLASS, 0);
        return lastFamilyId;
    }

    public void setLastViewLitClass(long gid) {
        lastFamilyId = gid;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(KEY_LAST_VIEW_LITCLASS, lastFamilyId);
        editor.commit();
    }
    private long lastFamilyId = 0;

    public int getLoginType() {
        // Always re-read, with a default of 0.
        loginType = preferences.getInt(KEY_LOGIN_TYPE, 0);
        return loginType;
    }

    public void setLoginType(int type) {
        loginType = type;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_LOGIN_TYPE, loginType);
        editor.commit();
    }
    private int loginType = 0;

    public boolean isShowRelaDlg() {
        // Defaults to true, so the dialog counts as needed until false is stored.
        isPendingDataReady = preferences.getBoolean(KEY_RELADIALOG, true);
        return isPendingDataReady;
    }

    public void setShowRelaDlg(boolean is) {
        isPendingDataReady = is;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_RELADIALOG, isPendingDataReady);
        editor.commit();
    }


    /**
     * Mostly memory caches for the accessors that follow. The accessor, not the field name, tells
     * what each holds: launchCount backs the unread news count, downloadRetryCount the unread mall
     * count and pendingTaskCount the unread coupon count.
     */
    private boolean dirty;
    private int     launchCount = 0;
    private int     downloadRetryCount = 0;
    private int     pendingTaskCount = 0;
    private boolean hasNewInGoodCard = false;
    private int     mallCartCount = 0;
    private long    babyUpdateCloudTime = 0;
    private long    babyUpdateLocalTime = 0;
    private long    eventCloudTime = 0;
    private long    eventLocalTime = 0;
    private long    lastLikeId = 0;
    private long    lastFollowId = 0;
    private long    eventFlagCloudTime = 0;
    private long    eventFlagLocalTime = 0;
    private long    communityFlagCloudTime = 0;
    private long    communityFlagLocalTime = 0;
    private long    lastLoginUserId;
    private long    lastRefreshTime;

    private ArrayList<UnreadRelativeRecommend> unreadRecommends = null;

    private boolean isFirstLaunch;
    private boolean isGuideEnabled = true;
    private boolean isTipEnabled = true;
    private boolean isAnimationEnabled = true;
    private boolean isSoundEnabled = true;
    private Object pendingDataObject = null;
    private int     pendingDataState = 0;
    private UpdateVersionItem updateVersionCurrent = null;
    private UpdateVersionItem updateVersionLatest = null;

    private HashMap<Integer, Long> babyTypeMap = null;

    /**
     * Writes with apply under the same literal key that getVersionCode reads through
     * KEY_VERSION_CODE.
     */
    public void setVersionCode(int code) {
        versionCode = code;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("key_version_code", code);
        editor.apply();
    }

    public boolean isUpgrade() {
        // A missing key counts as an upgrade, so the first launch is treated as one.
        return preferences.getBoolean("key_is_upgrade", true);//default is upgrade
    }

    public void setIsUpgrade(boolean isupgrade) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("key_is_upgrade", isupgrade);
        editor.commit();
    }

    public boolean isPhotoVideoOverlayShown() {
        // Defaults to false until setPhotoVideoOverlayShown writes true.
        return preferences.getBoolean("guide_photo_video_need_show", false);
    }

    public void setPhotoVideoOverlayShown(boolean shown) {
        preferences.edit().putBoolean("guide_photo_video_need_show", shown).apply();
    }

    public int getShowPgntDatePickTipCount() {
        // A counter with a default of 0; the caller does the incrementing.
        return preferences.getInt("pgnt_date_pick_tip", 0);
    }

    public void setShowPgntDatePickTipCount(int cnt) {
        preferences.edit().putInt("pgnt_date_pick_tip", cnt).apply();
    }

    public void setShowPgntDatePickShowTime(Date dt) {
        // A null date is ignored, which leaves the previously saved time in place.
        if (dt == null) return;
        preferences.edit().putLong("pgnt_date_pick_tip_last_show_time", dt.getTime()).apply();
    }

    public long getShowPgntDatePickShowTime() {
        return preferences.getLong("pgnt_date_pick_tip_last_show_time", 0);
    }

    public int getVideoVersionCode() {
        // Backed by the memory-only pendingDataState field, which starts at 0.
        return pendingDataState;
    }

    public void setVideoVersionCode(int version) {
        pendingDataState = version;
    }

    public Object getSelObject() {
        // Holds any object for hand-off between callers. It is memory only, and it is not cleared
        // after a read.
        return pendingDataObject;
    }

    public void setSelObject(Object obj) {
        this.pendingDataObject = obj;
    }

    public boolean isNofiMsgOn() {
        // Reads storage only while the field is true. Once a false is read or set, the field stays
        // false in memory until setNofiMsgOn(true). The default is on.
        if (isGuideEnabled)
            isGuideEnabled = preferences.getBoolean("notification_msg", true);//默认为开:
        return isGuideEnabled;
    }

    public void setNofiMsgOn(boolean guide) {
        this.isGuideEnabled = guide;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("notification_msg", isGuideEnabled);
        editor.commit();
    }

    public boolean isNotifyAudioOn() {
        // Same read-while-true rule as isNofiMsgOn, for notification sound, with a default of on.
        if(isTipEnabled)
            isTipEnabled = preferences.getBoolean("notification_audio", true);//默认为开:
        return isTipEnabled;
    }

    public void setNotifyAudioOn(boolean tip) {
        this.isTipEnabled = tip;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("notification_audio", isTipEnabled);
        editor.commit();
    }

    public boolean isNotifyVibrateOn() {
        // Same read-while-true rule, for vibration. A stored false is read once and then kept in
        // memory.
        if (isAnimationEnabled)
            isAnimationEnabled = preferences.getBoolean("notification_vibrate", true);//默认为开:
        return isAnimationEnabled;
    }

    public void setNotifyVibrateOn(boolean animation) {
        this.isAnimationEnabled = animation;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("notification_vibrate", isAnimationEnabled);
        editor.commit();
    }

    public long getNotifyStartTime() {
        // Cached in lastLoginUserId once positive. A start time of 0 makes every call read
        // storage.
        if (lastLoginUserId <= 0)
            lastLoginUserId = preferences.getLong("notification_start_time", 0);
        return lastLoginUserId;
    }

    public void setNotifyStartTime(long sttime) {
        this.lastLoginUserId = sttime;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("notification_start_time", lastLoginUserId);
        editor.commit();
    }

    public long getNotifyEndTime() {
        // Cached in lastRefreshTime once positive, with a default of 0.
        if (lastRefreshTime <= 0)
        lastRefreshTime = preferences.getLong("notification_end_time", 0);
        return lastRefreshTime;
    }

    public void setNotifyEndTime(long endtime) {
        this.lastRefreshTime = endtime;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("notification_end_time", lastRefreshTime);
        editor.commit();
    }

    public boolean isNotifyNoDisturbOn() {
        // Read-while-true rule, with a default of on. Turning it off through the setter sticks in
        // memory for the rest of the instance.
        if(isSoundEnabled)
        isSoundEnabled = preferences.getBoolean("notification_no_disturb", true);//默认为开:
        return isSoundEnabled;
    }

    public void setNotifyNoDisturbOn(boolean disturb) {
        this.isSoundEnabled = disturb;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("notification_no_disturb", isSoundEnabled);
        editor.commit();
    }

    public boolean isLogout() {
        // Loaded in the constructor, where it defaults to true when nothing is stored.
        return isLogout;
    }

    public void setLogout(boolean logout) {
        this.isLogout = logout;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("islogout", isLogout);
        editor.commit();
    }

    public int getUnreadRelativeCount(long id) {
        // Scans the list set by setUnreadRelativeCount for the first entry whose boxed bid equals
        // id, and returns that entry's count. It returns 0 when the list is null or empty, or when
        // no entry matches.
        if (unreadRecommends != null && unreadRecommends.size() > 0) {
            for (int i = 0; i < unreadRecommends.size(); i++) {
                UnreadRelativeRecommend urr = unreadRecommends.get(i);
                if (urr != null && urr.getBid() != null && urr.getBid() == id)
                    return urr.getNum();
            }
        }
        return 0;
    }

    public void setUnreadRelativeCount(ArrayList<UnreadRelativeRecommend> unreadRecommends) {
        this.unreadRecommends = unreadRecommends;
    }

    public void resetUnreadRelativeCount(long id) {
        // Sets num to 0 on every matching entry, not just the first. The change is made in memory
        // only.
        if (unreadRecommends!= null && unreadRecommends.size() > 0) {
            for (int i = 0; i < unreadRecommends.size(); i++) {
                UnreadRelativeRecommend urr = unreadRecommends.get(i);
                if (urr != null && urr.getBid() != null && urr.getBid() == id)
                    urr.setNum(0);
            }
        }
    }

    public boolean hasNewInGoodCard() {
        return hasNewInGoodCard;
    }

    public void setHasNewInGoodCard(boolean hasNewInGoodCard) {
        this.hasNewInGoodCard = hasNewInGoodCard;
    }

    public boolean needMallCustomPrompt() {
        // Every call reads storage, with a default of true. The field isFirstLaunch just mirrors
        // the flag.
        isFirstLaunch = preferences.getBoolean("need_mall_custom_prompt", true);
        return isFirstLaunch;
    }

    public void setNeedMallCustomPrompt(boolean firstLaunch) {
        this.isFirstLaunch = firstLaunch;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("need_mall_custom_prompt", isFirstLaunch);
        editor.commit();
    }
    
    public int getUnreadMallCouponCount() {
        // Unread counts, like the cart count below, are memory only and start at 0.
        return pendingTaskCount;
    }

    public void setUnreadMallCouponCount(int count) {
        pendingTaskCount = count;
    }

    public int getUnreadMallCount() {
        return downloadRetryCount;
    }

    public void setUnreadMallCount(int count) {
        downloadRetryCount = count;
    }
    
    public int getMallCartCount() {
        return mallCartCount;
    }

    public void setMallCartCount(int count) {
        this.mallCartCount = count;
    }

    public int getUnreadNewsCount() {
        return launchCount;
    }

    public void setUnreadNewsCount(int count) {
        launchCount = count;
    }

    public long getEventLocalTime() {
        // A default of -1 marks "never saved", so callers can tell it apart from a saved 0.
        eventLocalTime = preferences.getLong("event_local_time", -1L);
        return eventLocalTime;
    }

    public void setEventLocalTime(long time) {
        this.eventLocalTime = time;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("event_local_time", this.eventLocalTime);
        editor.commit();
    }

    public int getMallAreaItemCount() {
        return preferences.getInt("mall_area_item_count", 0);
    }

    public void setMallAreaItemCount(int cnt) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("mall_area_item_count", cnt);
        editor.commit();
    }

    public long getEventCloudTime() {
        // Cloud times are memory only, while the matching local times are saved. After a restart,
        // getEventCloudTime is 0 while getEventLocalTime returns the last saved value or -1.
        return eventCloudTime;
    }

    public void setEventCloudTime(long eventTime) {
        this.eventCloudTime = eventTime;
    }

    public long getBabyUpdateCloudTime() {
        return babyUpdateCloudTime;
    }

    public void setBabyUpdateCloudTime(long babyUpdateCloudTime) {
        this.babyUpdateCloudTime = babyUpdateCloudTime;
    }

    public long getBabyUpdateLocalTime() {
        // Read fresh every call, with a default of -1 when nothing is stored.
        babyUpdateLocalTime = preferences.getLong("baby_update_local_time", -1L);
        return babyUpdateLocalTime;
    }

    public void setBabyUpdateLocalTime(long babyUpdateLocalTime) {
        this.babyUpdateLocalTime = babyUpdateLocalTime;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("baby_update_local_time", this.babyUpdateLocalTime);
        editor.commit();
    }

    public long getSaleCloudTime() {
        // Backed by the memory-only lastLikeId field.
        return lastLikeId;
    }

    public void setSaleCloudTime(long saleCloudTime) {
        this.lastLikeId = saleCloudTime;
    }

    public long getSaleLocalTime() {
        // Stored under sale_local_time and cached in lastFollowId, with a default of -1.
        lastFollowId = preferences.getLong("sale_local_time", -1L);
        return lastFollowId;
    }

    public void setSaleLocalTime(long saleLocalTime) {
        this.lastFollowId = saleLocalTime;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("sale_local_time", this.lastFollowId);
        editor.commit();
    }

    public long getEventFlagLocalTime() {
        // Saved local flag time, with a default of -1.
        eventFlagLocalTime = preferences.getLong("event_flag_local_time", -1L);
        return eventFlagLocalTime;
    }

    public void setEventFlagLocalTime(long eventFlagLocalTime) {
        this.eventFlagLocalTime = eventFlagLocalTime;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("event_flag_local_time", this.eventFlagLocalTime);
        editor.commit();
    }

    public long getEventFlagCloudTime() {
        return eventFlagCloudTime;
    }

    public void setEventFlagCloudTime(long time) {
        this.eventFlagCloudTime = time;
    }

    public long getCommunityFlagCloudTime() {
        return communityFlagCloudTime;
    }

    public void setCommunityFlagCloudTime(long communityFlagCloudTime) {
        this.communityFlagCloudTime = communityFlagCloudTime;
    }

    public long getCommunityFlagLocalTime() {
        // Read from storage every call, with a default of -1.
        communityFlagLocalTime = preferences.getLong("community_flag_local_time", -1L);
        return communityFlagLocalTime;
    }

    public void setCommunityFlagLocalTime(long communityFlagLocalTime) {
        this.communityFlagLocalTime = communityFlagLocalTime;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("community_flag_local_time", this.communityFlagLocalTime);
        editor.commit();
    }

    public long getParentingFlagCloudTime() {
        // Parenting flag times, both the cloud one and the local one, are saved with a default of
        // -1. Unlike the event and community cloud times, they survive restarts.
        return preferences.getLong("parenting_flag_cloud_time", -1L);
    }

    public void setParentingFlagCloudTime(long parentingFlagCloudTime) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("parenting_flag_cloud_time", parentingFlagCloudTime);
        editor.commit();
    }

    public long getParentingFlagLocalTime() {
        return preferences.getLong("parenting_flag_local_time", -1L);
    }

    public void setParentingFlagLocalTime(long time) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("parenting_flag_local_time", time);
        editor.commit();
    }

    public long getParentingBabyFlagCloudTime() {
        return preferences.getLong("parenting_baby_flag_cloud_time", -1L);
    }

    public void setParentingBabyFlagCloudTime(long time) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("parenting_baby_flag_cloud_time", time);
        editor.commit();
    }

    public long getParentingBabyFlagLocalTime() {
        return preferences.getLong("parenting_baby_flag_local_time", -1L);
    }

    public void setParentingBabyFlagLocalTime(long time) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("parenting_baby_flag_local_time", time);
        editor.commit();
    }

    public long getAdScreenLocalTime() {
        // Ad screen and ad banner local times default to 0, not -1.
        return preferences.getLong("ad_screen_local_time", 0L);
    }

    public void setAdScreenLocalTime(long time) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("ad_screen_local_time", time);
        editor.commit();
    }

    public long getAdBannerLocalTime() {
        return preferences.getLong("ad_banner_local_time", 0L);
    }

    public void setAdBannerLocalTime(long time) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("ad_banner_local_time", time);
        editor.commit();
    }

    public String getLanguage() {
        // Returns the instance field, which is "zh" unless setLanguage changed it. It is not the
        // saved language mode.
        return currentLang;
    }

    public void setLanguage(String lang) {
        this.currentLang = lang;
    }

    public UpdateVersionItem getUpdateVersionItem() {
        // Never returns null. It tries the cached object first, then the JSON stored under
        // update_version, and otherwise creates a new empty item, which is also cached. A parse
        // failure leaves the field null, and a fresh item replaces it, so bad JSON looks the same
        // as no stored item.
        if (updateVersionCurrent != null) {
            return updateVersionCurrent;
        }
        String text = preferences.getString("update_version", null);
        if (text != null && text.length() > 0) {
            Gson gson = GsonUtil.createGson();
            try {
                updateVersionCurrent = gson.fromJson(text, UpdateVersionItem.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (updateVersionCurrent == null) {
                updateVersionCurrent = new UpdateVersionItem();
            }
            return updateVersionCurrent;
        }
        updateVersionCurrent = new UpdateVersionItem();
        return updateVersionCurrent;
    }

    public void setUpdateVersionItem(UpdateVersionItem item) {
        // A null item is ignored; clearing goes through removeUpdateVersionItem instead.
        if(item == null) return;
        this.updateVersionCurrent = item;
        final Gson gson = GsonUtil.createGson();
        String text = gson.toJson(updateVersionCurrent);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("update_version", text);
        editor.commit();
    }

    public void removeUpdateVersionItem() {
        // Nulls the cache so the next getUpdateVersionItem reads storage, finds nothing, and
        // returns a new empty item.
        updateVersionCurrent = null;
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("update_version");
        editor.apply();
    }

    public UpdateVersionItem getVideoVersionItem() {
        // Same load order as getUpdateVersionItem, but for the video_version key. It never returns
        // null either.
        if (updateVersionLatest != null) {
            return updateVersionLatest;
        }
        String text = preferences.getString("video_version", null);
        if (text != null && text.length() > 0) {
            Gson gson = GsonUtil.createGson();
            try {
                updateVersionLatest = gson.fromJson(text, UpdateVersionItem.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (updateVersionLatest == null) {
                updateVersionLatest = new UpdateVersionItem();
            }
            return updateVersionLatest;
        }
        updateVersionLatest = new UpdateVersionItem();
        return updateVersionLatest;
    }

    public void setVideoVersionItem(UpdateVersionItem item) {
        if(item == null) return;
        this.updateVersionLatest = item;
        final Gson gson = GsonUtil.createGson();
        String text = gson.toJson(updateVersionLatest);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("video_version", text);
        editor.commit();
    }

    public QQAccount getQQAccount() {
        // Returns null when nothing is stored or parsing fails. setQQAccount(null) stores "",
        // which counts as nothing stored here.
        if (qqAccount != null) {
            return qqAccount;
        }
        String text = preferences.getString("sns_qq_account", null);
        if (TextUtils.isEmpty(text)) {
            return qqAccount;
        }
        Gson gson = GsonUtil.createGson();
        try {
            qqAccount = gson.fromJson(text, QQAccount.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return qqAccount;
    }

    public void setQQAccount(QQAccount qqAccount) {
        // A null account is written as an empty string, not removed, so the key stays present with
        // no content.
        this.qqAccount = qqAccount;
        String text = "";
        if(qqAccount != null) {
            final Gson gson = GsonUtil.createGson();
            text = gson.toJson(qqAccount);
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("sns_qq_account", text);
        editor.commit();
    }

    public WeiXinAccount getWechatAccount() {
        // Same cached-then-parse pattern as getQQAccount, for the WeChat account.
        if (weiXinAccount != null) {
            return weiXinAccount;
        }
        String text = preferences.getString("sns_wechat_account", null);
        if (TextUtils.isEmpty(text)) {
            return weiXinAccount;
        }
        Gson gson = GsonUtil.createGson();
        try {
            weiXinAccount = gson.fromJson(text, WeiXinAccount.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return weiXinAccount;
    }

    public void setWechatAccount(WeiXinAccount weiXinAccount) {
        this.weiXinAccount = weiXinAccount;
        String text = "";
        if(weiXinAccount != null) {
            final Gson gson = GsonUtil.createGson();
            text = gson.toJson(weiXinAccount);
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("sns_wechat_account", text);
        editor.commit();
    }

    public SNSUserDetail getSNSUserInfo() {
        // Cached after the first successful parse. It returns null when the stored string is
        // empty.
        if (snsUserDetail != null) {
            return snsUserDetail;
        }
        String text = preferences.getString("sns_user_info", null);
        if (TextUtils.isEmpty(text)) {
            return snsUserDetail;
        }
        Gson gson = GsonUtil.createGson();
        try {
            snsUserDetail = gson.fromJson(text, SNSUserDetail.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return snsUserDetail;
    }

    public void setSNSUserInfo(SNSUserDetail snsAuthInfo) {
        this.snsUserDetail = snsAuthInfo;
        String text = "";
        if(snsAuthInfo != null) {
            final Gson gson = GsonUtil.createGson();
            text = gson.toJson(snsAuthInfo);
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("sns_user_info", text);
        editor.commit();
    }

    public SinaAccount getSinaAccount() {
        // Null unless a Sina account was saved and parses correctly.
        if (sinaAccount != null) {
            return sinaAccount;
        }
        String text = preferences.getString("sns_sina_account", null);
        if (TextUtils.isEmpty(text)) {
            return sinaAccount;
        }
        Gson gson = GsonUtil.createGson();
        try {
            sinaAccount = gson.fromJson(text, SinaAccount.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sinaAccount;
    }

    public void setSinaAccount(SinaAccount sinaAccount) {
        this.sinaAccount = sinaAccount;
        String text = "";
        if(sinaAccount != null){
            final Gson gson = GsonUtil.createGson();
            text = gson.toJson(sinaAccount);
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("sns_sina_account", text);
        editor.commit();
    }

    public QQAuthInfo getQQAuthInfo() {
        // Cached auth info is returned first. Otherwise it is parsed from qq_info, and the result
        // is null when that key is absent.
        if (qqAuthInfo != null) {
            return qqAuthInfo;
        }
        String text = preferences.getString("qq_info", null);
        if (TextUtils.isEmpty(text)) {
            return qqAuthInfo;
        }
        Gson gson = GsonUtil.createGson();
        try {
            qqAuthInfo = gson.fromJson(text, QQAuthInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return qqAuthInfo;
    }

    public void setQQAuthInfo(QQAuthInfo qqAuthInfo) {
        // Unlike the account setters, a null value removes the key instead of writing an empty
        // string.
        this.qqAuthInfo = qqAuthInfo;
        String text = "";
        if(qqAuthInfo != null) {
            final Gson gson = GsonUtil.createGson();
            text = gson.toJson(qqAuthInfo);
        }
        SharedPreferences.Editor editor = preferences.edit();
        if (!TextUtils.isEmpty(text)) {
            editor.putString("qq_info", text);
        } else {
            editor.remove("qq_info");
        }
        editor.commit();
    }

    public WeiXinAuthInfo getWeiXinAuthInfo() {
        // Same cached-then-parse pattern for WeChat auth info under weixin_info.
        if (weiXinAuthInfo != null) {
            return weiXinAuthInfo;
        }
        String text = preferences.getString("weixin_info", null);
        if (TextUtils.isEmpty(text)) {
            return weiXinAuthInfo;
        }
        Gson gson = GsonUtil.createGson();
        try {
            weiXinAuthInfo = gson.fromJson(text, WeiXinAuthInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return weiXinAuthInfo;
    }

    public void setWeiXinAuthInfo(WeiXinAuthInfo weiXinAuthInfo) {
        // Null auth info removes weixin_info. Otherwise the JSON replaces it.
        this.weiXinAuthInfo = weiXinAuthInfo;
        String text = "";
        if(weiXinAuthInfo != null) {
            final Gson gson = GsonUtil.createGson();
            text = gson.toJson(weiXinAuthInfo);
        }
        SharedPreferences.Editor editor = preferences.edit();
        if (!TextUtils.isEmpty(text)) {
            editor.putString("weixin_info", text);
        } else {
            editor.remove("weixin_info");
        }
        editor.commit();
    }

    public SinaAuthInfo getSinaAuthInfo() {
        // Null when no Sina auth info is stored.
        if (sinaAuthInfo != null) {
            return sinaAuthInfo;
        }
        String text = preferences.getString("sina_info", null);
        if (TextUtils.isEmpty(text)) {
            return sinaAuthInfo;
        }
        Gson gson = GsonUtil.createGson();
        try {
            sinaAuthInfo = gson.fromJson(text, SinaAuthInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sinaAuthInfo;
    }

    public void setSinaAuthInfo(SinaAuthInfo sinaAuthInfo) {
        // Removes sina_info for null input. Otherwise the JSON is stored.
        this.sinaAuthInfo = sinaAuthInfo;
        String text = "";
        if(sinaAuthInfo != null) {
            final Gson gson = GsonUtil.createGson();
            text = gson.toJson(sinaAuthInfo);
        }
        SharedPreferences.Editor editor = preferences.edit();
        if (!TextUtils.isEmpty(text)) {
            editor.putString("sina_info", text);
        } else {
            editor.remove("sina_info");
        }
        editor.commit();
    }
    
    public long getTreasuryTagTimeByType(int bid) {
        // On the first call, parses last_get_treasury_tag_time into babyTypeMap, a
        // HashMap<Integer, Long>. Gson writes map keys as JSON strings, and the TypeToken type
        // turns them back into Integer keys so containsKey(bid) matches. The result is 0 when
        // nothing is stored or the id is missing. With no stored text the map stays null, so each
        // call reads storage again.
        long time = 0;
        if (babyTypeMap == null) {
            String text = preferences.getString("last_get_treasury_tag_time", null);
            if (!TextUtils.isEmpty(text)) {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<HashMap<Integer, Long>>() {}.getType();
                try {
                    babyTypeMap = gson.fromJson(text, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (babyTypeMap != null && babyTypeMap.containsKey(bid)) {
                    time = babyTypeMap.get(bid);
                }
            }
        } else {
            if (babyTypeMap.containsKey(bid)) {
                time = babyTypeMap.get(bid);
            }
        }
        return time;
    }
    
    public void updateTreasuryTagTimeByType(int bid, long time) {
        // Loads the stored map first when it is not yet in memory, so existing entries survive. It
        // then puts the new time and writes the whole map back as JSON, one key for all ids.
        final Type type = new TypeToken<HashMap<Integer, Long>>() {}.getType();
        if (babyTypeMap == null) {
            String text = preferences.getString("last_get_treasury_tag_time", null);
            if (!TextUtils.isEmpty(text)) {
                Gson gson = GsonUtil.createGson();
                try {
                    babyTypeMap = gson.fromJson(text, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (babyTypeMap != null) {
                    babyTypeMap.put(bid, time);
                }
            } else {
                babyTypeMap = new HashMap<Integer, Long>();
                babyTypeMap.put(bid, time);
            }
        } else {
            babyTypeMap.put(bid, time);
        }

        String text = "";
        try {
            final Gson gson = GsonUtil.createGson();
            text = gson.toJson(babyTypeMap, type);
        }catch (Exception e){
            e.printStackTrace();
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("last_get_treasury_tag_time",text);
        editor.commit();
    }


    private boolean cacheReady = false;
    private boolean flag;

    private HashMap<Long, Boolean> babyVisibleMap = null;
    private HashMap<Long, Long> babyGenderMap = null;
    private HashMap<Long, Long> babyStatusMap = null;
    private HashMap<Long, Boolean> actPrivacyPrompts = null;
    private HashMap<Long, String> babyNameMap = null;
    private HashMap<Long, String> babyAvatarMap = null;
    private HashMap<Long, Long> childIdMap;
    private HashMap<Long, Long> lastUpdatePgntWeightTimes;

    public synchronized boolean isNeedShowCoverTip(long bid) {
        // Synchronized lazy load of need_show_cover_tip into babyVisibleMap. The answer defaults
        // to true both for a baby with no entry and when nothing is stored.
        if(babyVisibleMap == null) {
            String op = preferences.getString("need_show_cover_tip", null);
            if (!TextUtils.isEmpty(op)) {
                Gson gson = GsonUtil.createGson();
                Type typeOfObjectsMap = new TypeToken < HashMap < Long, Boolean >>() {
                }.getType();
                try {
                    babyVisibleMap = gson.fromJson(op, typeOfObjectsMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (babyVisibleMap == null) {
                    return true;
                } else if (babyVisibleMap.containsKey(bid)) {
                    return babyVisibleMap.get(bid);
                }
            }
        } else {
            if (babyVisibleMap.containsKey(bid))
                return babyVisibleMap.get(bid);
        }
        return true;
    }

    public void updateCoverTip(long bid, boolean isNeed) {
        // Follows the same load, put and write cycle as updateTreasuryTagTimeByType, for the
        // cover-tip flags keyed by baby id.
        Type typeOfObjectsMap = new TypeToken < HashMap < Long, Boolean >>(){}.getType();
        if(babyVisibleMap == null) {
            String op = preferences.getString("need_show_cover_tip", null);
            if (!TextUtils.isEmpty(op)) {
                Gson gson = GsonUtil.createGson();
                try {
                    babyVisibleMap = gson.fromJson(op, typeOfObjectsMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (babyVisibleMap != null) {
                    babyVisibleMap.put(bid, isNeed);
                }
            } else {
                babyVisibleMap = new HashMap<Long, Boolean>();
                babyVisibleMap.put(bid, isNeed);
            }
        } else {
            babyVisibleMap.put(bid, isNeed);
        }
        String writeStr = "";
        try {
            writeStr = GsonUtil.createGson().toJson(babyVisibleMap, typeOfObjectsMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("need_show_cover_tip", writeStr);
        editor.commit();
    }

    public void removeCoverTip( List<BabyData> l) {
        // Works only on the map already loaded in memory. If it was never loaded, nothing happens
        // and the stored entries stay. Storage is rewritten only when at least one listed baby had
        // an entry.
        synchronized (this) {
            if (l != null && babyVisibleMap != null) {
                boolean update = false;
                for (int i = 0; i < l.size(); ++i) {
                    BabyData babyData = l.get(i);
                    long bId = babyData.getBID();
                    if (babyVisibleMap.containsKey(bId)) {
                        babyVisibleMap.remove(bId);
                        update = true;
                    }
                }
                if (update) {
                    Type typeOfObjectsMap = new TypeToken<HashMap<Long, Boolean>>() {
                    }.getType();
                    String writeStr = "";
                    try {
                        writeStr = GsonUtil.createGson().toJson(babyVisibleMap, typeOfObjectsMap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("need_show_cover_tip", writeStr);
                    editor.commit();
                }
            }
        }
    }

    public long getGrowthTimeByBID(long bid) {
        // Lazy load of growth_time_by_baby into babyStatusMap. Parse errors are swallowed, and the
        // result is 0 for unknown babies.
        if(babyStatusMap == null) {
            String op = preferences.getString("growth_time_by_baby", null);
            if (!TextUtils.isEmpty(op)) {
                Gson gson = GsonUtil.createGson();
                Type typeOfObjectsMap = new TypeToken<HashMap<Long, Long>>() {
                }.getType();
                try {
                    babyStatusMap = gson.fromJson(op, typeOfObjectsMap);
                } catch (Exception e) {
                }
                if (babyStatusMap == null) {
                    return 0;
                } else if (babyStatusMap.containsKey(bid)) {
                    return babyStatusMap.get(bid);
                }
            }
        } else {
            if (babyStatusMap.containsKey(bid))
                return babyStatusMap.get(bid);
        }
        return 0;
    }

    public void updateGrowthTimeByBID(long bid, long growthtime) {
        // Loads the stored map before putting when needed, so other babies' times are kept in the
        // rewritten JSON.
        if(babyStatusMap == null) {
            String op = preferences.getString("growth_time_by_baby", null);
            if (!TextUtils.isEmpty(op)) {
                Gson gson = GsonUtil.createGson();
                Type typeOfObjectsMap = new TypeToken<HashMap<Long, Long>>(){}.getType();
                try {
                    babyStatusMap = gson.fromJson(op, typeOfObjectsMap);
                } catch (Exception e) {
                }
                if (babyStatusMap != null) {
                    babyStatusMap.put(bid, growthtime);
                }
            } else {
                babyStatusMap = new HashMap<Long, Long>();
                babyStatusMap.put(bid, growthtime);
            }
        } else {
            babyStatusMap.put(bid, growthtime);
        }
        String writeStr = "";
        try {
            Type typeOfObjectsMap = new TypeToken<HashMap<Long, Long>>(){}.getType();
            writeStr = GsonUtil.createGson().toJson(babyStatusMap, typeOfObjectsMap);
        } catch (Exception e) {
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("growth_time_by_baby", writeStr);
        editor.commit();
    }

    public void removeGrowthTimeByBID( List<BabyData> l) {
        // Returns early when the map was never loaded, leaving stored entries untouched.
        if(l == null || babyStatusMap == null) {
            return;
        }
        boolean update = false;
        for(int i = 0; i < l.size(); ++i) {
            BabyData babyData = l.get(i);
            long bId = babyData.getBID();
            if(babyStatusMap.containsKey(bId)) {
                babyStatusMap.remove(bId);
                update = true;
            }
        }
        if(update) {
            String writeStr = "";
            try {
                Type typeOfObjectsMap = new TypeToken<HashMap<Long, Long>>(){}.getType();
                writeStr = GsonUtil.createGson().toJson(babyStatusMap, typeOfObjectsMap);
            } catch (Exception e) {
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("growth_time_by_baby", writeStr);
            editor.commit();
        }
    }

    public boolean isActPrivacyPrompted(long bid) {
        // Defaults to false when there is no entry. Once parsed, the map is reused on later calls.
        boolean isPrompt = false;
        if (actPrivacyPrompts == null) {
            String s = preferences.getString("act_privacy_prompt", null);
            if (!TextUtils.isEmpty(s)) {
                Gson gson = GsonUtil.createGson();
                Type map = new TypeToken<HashMap<Long, Boolean>>(){}.getType();
                try {
                    actPrivacyPrompts = gson.fromJson(s, map);
                } catch (Exception e) {
                }
            }
        }
        if (actPrivacyPrompts != null) {
            if (actPrivacyPrompts.containsKey(bid))
                isPrompt = actPrivacyPrompts.get(bid);
        }
        return isPrompt;
    }

    public void updateActPrivacyByBID(long bid, boolean prompted) {
        // Loads before updating, so the rewritten actPrivacyPrompts map still holds every other
        // baby's flag.
        if (actPrivacyPrompts == null) {
            String s = preferences.getString("act_privacy_prompt", null);
            if (!TextUtils.isEmpty(s)) {
                Gson gson = GsonUtil.createGson();
                Type map = new TypeToken<HashMap<Long, Boolean>>() {
                }.getType();
                try {
                    actPrivacyPrompts = gson.fromJson(s, map);
                } catch (Exception e) {
                }
                if(actPrivacyPrompts != null) {
                    actPrivacyPrompts.put(bid, prompted);
                }
            } else {
                actPrivacyPrompts = new HashMap<Long, Boolean>();
                actPrivacyPrompts.put(bid, prompted);
            }

        }else{
            actPrivacyPrompts.put(bid, prompted);
        }
        String output = "";
        try {
            Type map = new TypeToken<HashMap<Long, Long>>() {
            }.getType();
            output = GsonUtil.createGson().toJson(actPrivacyPrompts, map);
        } catch (Exception e) {
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("act_privacy_prompt", output);
        editor.commit();
    }

    public void removeActPrivacyByBID(List<BabyData> l) {
        // Returns at once when the map has not been loaded. Otherwise it drops each listed baby's
        // entry and writes back only on change.
        if (l == null || actPrivacyPrompts == null) {
            return;
        }
        boolean isRemoved = false;
        for (int i = 0; i < l.size(); ++i) {
            BabyData babyData = l.get(i);
            long bId = babyData.getBID();
            if (actPrivacyPrompts.containsKey(bId)) {
                actPrivacyPrompts.remove(bId);
                isRemoved = true;
            }
        }
        if (isRemoved) {
            String writeStr = "";
            try {
                Type map = new TypeToken<HashMap<Long, Long>>() {
                }.getType();
                writeStr = GsonUtil.createGson().toJson(actPrivacyPrompts, map);
            } catch (Exception e) {
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("act_privacy_prompt", writeStr);
            editor.commit();
        }
    }

    public long getVaccTimeByBID(long bid) {
        // Lazy load of refresh_vacc_time_by_baby into babyGenderMap. It returns 0 when the baby
        // has no entry.
        if(babyGenderMap == null) {
            String op = preferences.getString("refresh_vacc_time_by_baby", null);
            if (!TextUtils.isEmpty(op)) {
                Gson gson = GsonUtil.createGson();
                Type typeOfObjectsMap = new TypeToken<HashMap<Long, Long>>() {
                }.getType();
                try {
                    babyGenderMap = gson.fromJson(op, typeOfObjectsMap);
                } catch (Exception e) {
                }
                if (babyGenderMap == null) {
                    return 0;
                } else if (babyGenderMap.containsKey(bid)) {
                    return babyGenderMap.get(bid);
                }
            }
        } else {
            if (babyGenderMap.containsKey(bid))
                return babyGenderMap.get(bid);
        }
        return 0;
    }
    public synchronized void updateVaccTimeByBID(long bid, long updateTime) {
        // Synchronized load, put and write cycle. The whole map is rewritten under one key.
        if(babyGenderMap == null) {
            String op = preferences.getString("refresh_vacc_time_by_baby", null);
            if (!TextUtils.isEmpty(op)) {
                Gson gson = GsonUtil.createGson();
                Type typeOfObjectsMap = new TypeToken<HashMap<Long, Long>>(){}.getType();
                try {
                    babyGenderMap = gson.fromJson(op, typeOfObjectsMap);
                } catch (Exception e) {
                }
                if(babyGenderMap != null) {
                    babyGenderMap.put(bid, updateTime);
                }
            } else {
                babyGenderMap = new HashMap<Long, Long>();
                babyGenderMap.put(bid, updateTime);
            }
        } else {
            babyGenderMap.put(bid, updateTime);
        }
        String writeStr = "";
        try {
            Type typeOfObjectsMap = new TypeToken<HashMap<Long, Long>>(){}.getType();
            writeStr = GsonUtil.createGson().toJson(babyGenderMap, typeOfObjectsMap);
        } catch (Exception e) {
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("refresh_vacc_time_by_baby", writeStr);
        editor.commit();

    }
    public void removeVaccTimeByBID( List<BabyData> l) {
        // Works only on the loaded map. Storage is rewritten only when an entry was removed.
        if(l == null || babyGenderMap == null) {
            return;
        }
        boolean update = false;
        for(int i = 0; i < l.size(); ++i) {
            BabyData babyData = l.get(i);
            long bId = babyData.getBID();
            if(babyGenderMap.containsKey(bId)) {
                babyGenderMap.remove(bId);
                update = true;
            }
        }
        if(update) {
            String writeStr = "";
            try {
                Type typeOfObjectsMap = new TypeToken<HashMap<Long, Long>>(){}.getType();
                writeStr = GsonUtil.createGson().toJson(babyGenderMap, typeOfObjectsMap);
            } catch (Exception e) {
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("refresh_vacc_time_by_baby", writeStr);
            editor.commit();
        }
    }

    public void removeVaccTimeKey() {
        // Empties the loaded map but keeps it non-null, so later reads answer from memory and find
        // nothing. The stored key is deleted as well.
        if(babyGenderMap != null) {
            babyGenderMap.clear();
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("refresh_vacc_time_by_baby");
        editor.commit();
    }

    public String getInviteWchatContentByBid(long bid) {
        // Lazy load of invite_content_wchat into babyNameMap. It returns "" rather than null for
        // unknown babies.
        if(babyNameMap == null) {
            String op = preferences.getString("invite_content_wchat", null);
            if (!TextUtils.isEmpty(op)) {
                Gson gson = GsonUtil.createGson();
                Type typeOfObjectsMap = new TypeToken<HashMap<Long, String>>(){}.getType();
                try {
                    babyNameMap = gson.fromJson(op, typeOfObjectsMap);
                } catch (Exception e) {
                }
                if (babyNameMap == null) {
                    return "";
                } else if (babyNameMap.containsKey(bid)) {
                    return babyNameMap.get(bid);
                }
            }
        } else {
            if (babyNameMap.containsKey(bid))
                return babyNameMap.get(bid);
        }
        return "";
    }

    public void updateInviteWchatContentByBid(long bid, String content) {
        // Load, put and write cycle for the per-baby WeChat invite text.
        if(babyNameMap == null) {
            String op = preferences.getString("invite_content_wchat", null);
            if (!TextUtils.isEmpty(op)) {
                Gson gson = GsonUtil.createGson();
                Type typeOfObjectsMap = new TypeToken<HashMap<Long, String>>(){}.getType();
                try {
                    babyNameMap = gson.fromJson(op, typeOfObjectsMap);
                } catch (Exception e) {
                }
                if(babyNameMap != null) {
                    babyNameMap.put(bid, content);
                }
            } else {
                babyNameMap = new HashMap<Long, String>();
                babyNameMap.put(bid, content);
            }
        } else {
            babyNameMap.put(bid, content);
        }
        String writeStr = "";
        try {
            Type typeOfObjectsMap = new TypeToken<HashMap<Long, String>>(){}.getType();
            writeStr = GsonUtil.createGson().toJson(babyNameMap, typeOfObjectsMap);
        } catch (Exception e) {
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("invite_content_wchat", writeStr);
        editor.commit();
    }

    public void removeInviteWchatContentByBid( List<BabyData> l) {
        // Ignored if the map was never loaded. Otherwise the listed babies' texts are dropped and
        // storage is rewritten on change.
        if(l == null || babyNameMap == null) {
            return;
        }
        boolean update = false;
        for(int i = 0; i < l.size(); ++i) {
            BabyData babyData = l.get(i);
            long bId = babyData.getBID();
            if(babyNameMap.containsKey(bId)) {
                babyNameMap.remove(bId);
                update = true;
            }
        }
        if(update) {
            String writeStr = "";
            try {
                Type typeOfObjectsMap = new TypeToken<HashMap<Long, String>>(){}.getType();
                writeStr = GsonUtil.createGson().toJson(babyNameMap, typeOfObjectsMap);
            } catch (Exception e) {
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("invite_content_wchat", writeStr);
            editor.commit();
        }
    }

    public String getInviteSmsContentByBid(long bid) {
        // Lazy load of invite_content_sms into babyAvatarMap, with a default of "".
        if(babyAvatarMap == null) {
            String op = preferences.getString("invite_content_sms", null);
            if (!TextUtils.isEmpty(op)) {
                Gson gson = GsonUtil.createGson();
                Type typeOfObjectsMap = new TypeToken<HashMap<Long, String>>(){}.getType();
                try {
                    babyAvatarMap = gson.fromJson(op, typeOfObjectsMap);
                } catch (Exception e) {
                }
                if (babyAvatarMap == null) {
                    return "";
                } else if (babyAvatarMap.containsKey(bid)) {
                    return babyAvatarMap.get(bid);
                }
            }
        } else {
            if (babyAvatarMap.containsKey(bid))
                return babyAvatarMap.get(bid);
        }
        return "";
    }

    public void updateInviteSmsContentByBid(long bid, String content) {
        // Load, put and write cycle for the per-baby SMS invite text.
        if(babyAvatarMap == null) {
            String op = preferences.getString("invite_content_sms", null);
            if (!TextUtils.isEmpty(op)) {
                Gson gson = GsonUtil.createGson();
                Type typeOfObjectsMap = new TypeToken<HashMap<Long, String>>(){}.getType();
                try {
                    babyAvatarMap = gson.fromJson(op, typeOfObjectsMap);
                } catch (Exception e) {
                }
                if(babyAvatarMap != null) {
                    babyAvatarMap.put(bid, content);
                }
            } else {
                babyAvatarMap = new HashMap<Long, String>();
                babyAvatarMap.put(bid, content);
            }
        } else {
            babyAvatarMap.put(bid, content);
        }
        String writeStr = "";
        try {
            Type typeOfObjectsMap = new TypeToken<HashMap<Long, String>>(){}.getType();
            writeStr = GsonUtil.createGson().toJson(babyAvatarMap, typeOfObjectsMap);
        } catch (Exception e) {
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("invite_content_sms", writeStr);
        editor.commit();
    }

    public void removeInviteSmsContentByBid( List<BabyData> l) {
        // Removes only from the loaded map, and writes only when something changed.
        if(l == null || babyAvatarMap == null) {
            return;
        }
        boolean update = false;
        for(int i = 0; i < l.size(); ++i) {
            BabyData babyData = l.get(i);
            long bId = babyData.getBID();
            if(babyAvatarMap.containsKey(bId)) {
                babyAvatarMap.remove(bId);
                update = true;
            }
        }
        if(update) {
            String writeStr = "";
            try {
                Type typeOfObjectsMap = new TypeToken<HashMap<Long, String>>(){}.getType();
                writeStr = GsonUtil.createGson().toJson(babyAvatarMap, typeOfObjectsMap);
            } catch (Exception e) {
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("invite_content_sms", writeStr);
            editor.commit();
        }
    }

    public long getLastPushOtherTimeByBID(long bid) {
        // Lazy load of activity_push_other_time into childIdMap. It returns 0 for unknown babies.
        if (childIdMap == null) {
            String op = preferences.getString("activity_push_other_time", null);
            if (!TextUtils.isEmpty(op)) {
                Gson gson = GsonUtil.createGson();
                Type typeOfObjectsMap = new TypeToken<HashMap<Long, Long>>() {
                }.getType();
                try {
                    childIdMap = gson.fromJson(op, typeOfObjectsMap);
                } catch (Exception e) {
                }
                if (childIdMap == null) {
                    return 0;
                } else if (childIdMap.containsKey(bid)) {
                    return childIdMap.get(bid);
                }
            }
        } else {
            if (childIdMap.containsKey(bid))
                return childIdMap.get(bid);
        }
        return 0;
    }

    public void updateLastPushOtherTime(long bid, long pushTime) {
        // Same cycle as the other per-baby maps. The remove before the put does not change the
        // result of the put.
        if (childIdMap == null) {
            String op = preferences.getString("activity_push_other_time", null);
            if (!TextUtils.isEmpty(op)) {
                Gson gson = GsonUtil.createGson();
                Type typeOfObjectsMap = new TypeToken<HashMap<Long, Long>>() {
                }.getType();
                try {
                    childIdMap = gson.fromJson(op, typeOfObjectsMap);
                } catch (Exception e) {
                }
                if (childIdMap != null) {
                    childIdMap.remove(bid);
                    childIdMap.put(bid, pushTime);
                }
            } else {
                childIdMap = new HashMap<Long, Long>();
                childIdMap.put(bid, pushTime);
            }
        } else {
            childIdMap.remove(bid);
            childIdMap.put(bid, pushTime);
        }
        String writeStr = "";
        try {
            Type typeOfObjectsMap = new TypeToken<HashMap<Long, Long>>() {
            }.getType();
            writeStr = GsonUtil.createGson().toJson(childIdMap, typeOfObjectsMap);
        } catch (Exception e) {
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("activity_push_other_time", writeStr);
        editor.commit();
    }

    public  void removeLastPushOtherTimeByBID(List<BabyData> l) {
        // Synchronized removal from the loaded map only, with a write-back when an entry was
        // removed.
        synchronized (this) {
            if (l == null || childIdMap == null) {
                return;
            }
            boolean update = false;
            for (int i = 0; i < l.size(); ++i) {
                BabyData babyData = l.get(i);
                long bId = babyData.getBID();
                if (childIdMap.containsKey(bId)) {
                    childIdMap.remove(bId);
                    update = true;
                }
            }
            if (update) {
                String writeStr = "";
                try {
                    Type typeOfObjectsMap = new TypeToken<HashMap<Long, Long>>() {
                    }.getType();
                    writeStr = GsonUtil.createGson().toJson(childIdMap, typeOfObjectsMap);
                } catch (Exception e) {
                }
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("activity_push_other_time", writeStr);
                editor.commit();
            }
        }
    }

    public long getLastUpdatePgntWeightTimeByBID(long bid) {
        // Lazy load of last_update_pgnt_weight_time. It returns 0 when nothing is recorded.
        if (lastUpdatePgntWeightTimes == null) {
            String op = preferences.getString("last_update_pgnt_weight_time", null);
            if (!TextUtils.isEmpty(op)) {
                Gson gson = GsonUtil.createGson();
                Type typeOfObjectsMap = new TypeToken<HashMap<Long, Long>>() {
                }.getType();
                try {
                    lastUpdatePgntWeightTimes = gson.fromJson(op, typeOfObjectsMap);
                } catch (Exception e) {
                }
                if (lastUpdatePgntWeightTimes == null) {
                    return 0;
                } else if (lastUpdatePgntWeightTimes.containsKey(bid)) {
                    return lastUpdatePgntWeightTimes.get(bid);
                }
            }
        } else {
            if (lastUpdatePgntWeightTimes.containsKey(bid))
                return lastUpdatePgntWeightTimes.get(bid);
        }
        return 0;
    }

    public void updateLastUpdatePgntWeightTime(long bid, long time) {
        // Loads the stored map if needed, replaces this baby's time, and writes the whole map
        // back.
        if (lastUpdatePgntWeightTimes == null) {
            String op = preferences.getString("last_update_pgnt_weight_time", null);
            if (!TextUtils.isEmpty(op)) {
                Gson gson = GsonUtil.createGson();
                Type typeOfObjectsMap = new TypeToken<HashMap<Long, Long>>() {
                }.getType();
                try {
                    lastUpdatePgntWeightTimes = gson.fromJson(op, typeOfObjectsMap);
                } catch (Exception e) {
                }
                if (lastUpdatePgntWeightTimes != null) {
                    lastUpdatePgntWeightTimes.remove(bid);
                    lastUpdatePgntWeightTimes.put(bid, time);
                }
            } else {
                lastUpdatePgntWeightTimes = new HashMap<Long, Long>();
                lastUpdatePgntWeightTimes.put(bid, time);
            }
        } else {
            lastUpdatePgntWeightTimes.remove(bid);
            lastUpdatePgntWeightTimes.put(bid, time);
        }
        String writeStr = "";
        try {
            Type typeOfObjectsMap = new TypeToken<HashMap<Long, Long>>() {
            }.getType();
            writeStr = GsonUtil.createGson().toJson(lastUpdatePgntWeightTimes, typeOfObjectsMap);
        } catch (Exception e) {
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("last_update_pgnt_weight_time", writeStr);
        editor.commit();
    }


    /**
     * lockScreenErrorCount mirrors the stored try count, and firstTimeItemsA through D cache the
     * four first-time item lists returned below.
     */
    private int lockScreenErrorCount = 0;
    private ArrayList<FirstTimeItem> firstTimeItemsA = null;
    private ArrayList<FirstTimeItem> firstTimeItemsB = null;
    private ArrayList<FirstTimeItem> firstTimeItemsC = null;
    private ArrayList<FirstTimeItem> firstTimeItemsD = null;
    private List<Integer> hiddenCategoryIds = null;

    private HashMap<Long, Long> babyBirthdayMap = null;

    private int ccdVersion;
    private HashMap<Long, Long> growthTimeMap;

    public void removeLastUpdatePgntWeightTimeByBID(List<BabyData> babyData) {
        // Synchronized removal from the loaded map. If the map was never loaded, stored entries
        // stay.
        synchronized (this) {
            if(babyData == null || lastUpdatePgntWeightTimes == null)
                return;
            boolean hasDel = false;
            for(int i = 0; i < babyData.size(); i++) {
                long bid = babyData.get(i).getBID();
                if(lastUpdatePgntWeightTimes.containsKey(bid)) {
                    lastUpdatePgntWeightTimes.remove(bid);
                    hasDel = true;
                }
            }
            if(hasDel) {
                String s = "";
                try {
                    Type fsonMapType = new TypeToken<HashMap<Long, Long>>() {}.getType();
                    s = GsonUtil.createGson().toJson(lastUpdatePgntWeightTimes, fsonMapType);
                } catch (Exception e) {

                }
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("last_update_pgnt_weight_time", s);
                editor.commit();
            }
        }
    }

    public void clearUpdatePgntWeightTime() {
        // Nulls the map so the next read goes back to storage, then deletes the key, leaving both
        // layers empty. resetPgntWeightTime, by contrast, deletes only the key, so a loaded map
        // keeps its entries and the next update writes them back.
        if(lastUpdatePgntWeightTimes != null) {
            lastUpdatePgntWeightTimes.clear();
            lastUpdatePgntWeightTimes = null;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("last_update_pgnt_weight_time");
        editor.commit();
    }

    public long getLastUpdateGrowthTimeByBID(long bid) {
        // Lazy load of last_update_growth_time into growthTimeMap. It returns 0 for unknown
        // babies.
        long time = 0;
        if(growthTimeMap == null) {
            String s = preferences.getString("last_update_growth_time", null);
            if (!TextUtils.isEmpty(s)) {
                Gson gson = GsonUtil.createGson();
                Type fsonMapType = new TypeToken<HashMap<Long, Long>>(){}.getType();
                try {
                    growthTimeMap = gson.fromJson(s, fsonMapType);
                }catch (Exception e) {
                }
                if(growthTimeMap != null && growthTimeMap.containsKey(bid)) {
                    time = growthTimeMap.get(bid);
                }
            }
        }else {
            if(growthTimeMap.containsKey(bid))
                time = growthTimeMap.get(bid);
        }
        return time;
    }

    public void updateLastUpdateGrowthTime(long bid, long lastUpdateTime) {
        // Load, put and write cycle for per-baby growth times.
        if(growthTimeMap == null) {
            String s = preferences.getString("last_update_growth_time", null);
            if (!TextUtils.isEmpty(s)) {
                Gson gson = GsonUtil.createGson();
                Type fsonMapType = new TypeToken<HashMap<Long, Long>>(){}.getType();
                try {
                    growthTimeMap = gson.fromJson(s, fsonMapType);
                }catch (Exception e) {
                }
                if(growthTimeMap != null) {
                    growthTimeMap.remove(bid);
                    growthTimeMap.put(bid, lastUpdateTime);
                }
            }else {
                growthTimeMap = new HashMap<>();
                growthTimeMap.put(bid, lastUpdateTime);
            }
        }
        else {
            growthTimeMap.remove(bid);
            growthTimeMap.put(bid, lastUpdateTime);
        }
        String s = "";
        try {
            Type fsonMapType = new TypeToken<HashMap<Long, Long>>(){}.getType();
            s = GsonUtil.createGson().toJson(growthTimeMap, fsonMapType);
        } catch (Exception e) {

        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("last_update_growth_time", s);
        editor.commit();
    }

    public void removeLastUpdateGrowthTimeByBID(List<BabyData> babyData) {
        // Synchronized removal, acting only when growthTimeMap is already loaded.
        synchronized (this) {
            if(babyData == null || growthTimeMap == null)
                return;
            boolean hasDel = false;
            for(int i = 0; i < babyData.size(); i++) {
                long bid = babyData.get(i).getBID();
                if(growthTimeMap.containsKey(bid)) {
                    growthTimeMap.remove(bid);
                    hasDel = true;
                }
            }
            if(hasDel) {
                String s = "";
                try {
                    Type fsonMapType = new TypeToken<HashMap<Long, Long>>() {}.getType();
                    s = GsonUtil.createGson().toJson(growthTimeMap, fsonMapType);
                } catch (Exception e) {

                }
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("last_update_growth_time", s);
                editor.commit();
            }
        }
    }

    public void clearUpdateGrowthTime() {
        // Clears and nulls the map and deletes the key, so the next getter call starts from
        // nothing.
        if(growthTimeMap != null) {
            growthTimeMap.clear();
            growthTimeMap = null;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("last_update_growth_time");
        editor.commit();
    }

    public synchronized long getVisiteTimeByBID(long bid) {
        // Synchronized lazy load of update_visite_time into babyBirthdayMap. It returns 0 when
        // there is no entry.
        long time = 0;
        if(babyBirthdayMap == null) {
            String s = preferences.getString("update_visite_time", null);
            if (!TextUtils.isEmpty(s)) {
                Gson gson = GsonUtil.createGson();
                Type fsonMapType = new TypeToken<HashMap<Long, Long>>(){}.getType();
                try {
                    babyBirthdayMap = gson.fromJson(s, fsonMapType);
                }catch (Exception e) {
                }
                if(babyBirthdayMap != null && babyBirthdayMap.containsKey(bid)) {
                    time = babyBirthdayMap.get(bid);
                }
            }
        }else {
            if(babyBirthdayMap.containsKey(bid))
                time = babyBirthdayMap.get(bid);
        }
        return time;
    }

    public synchronized void updateVisiteTimeByBID(long bid, long visiteTime) {
        // Synchronized load, put and write cycle, so it cannot interleave with getVisiteTimeByBID
        // on the same instance.
        if(babyBirthdayMap == null) {
            String s = preferences.getString("update_visite_time", null);
            if (!TextUtils.isEmpty(s)) {
                Gson gson = GsonUtil.createGson();
                Type fsonMapType = new TypeToken<HashMap<Long, Long>>(){}.getType();
                try {
                    babyBirthdayMap = gson.fromJson(s, fsonMapType);
                }catch (Exception e) {
                }
                if(babyBirthdayMap != null) {
                    babyBirthdayMap.put(bid, visiteTime);
                }
            }else {
                babyBirthdayMap = new HashMap<>();
                babyBirthdayMap.put(bid, visiteTime);
            }
        }
        else {
            babyBirthdayMap.put(bid, visiteTime);
        }
        String s = "";
        try {
            Type fsonMapType = new TypeToken<HashMap<Long, Long>>(){}.getType();
            s = GsonUtil.createGson().toJson(babyBirthdayMap, fsonMapType);
        } catch (Exception e) {

        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("update_visite_time", s);
        editor.commit();
    }

    public void removeVisiteTimeByBID(List<BabyData> babyData) {
        // Removes the listed babies from the loaded map only. Storage is rewritten when anything
        // changed.
        synchronized (this) {
            if(babyData == null || babyBirthdayMap == null)
                return;
            boolean hasDel = false;
            for(int i =0; i < babyData.size(); i++) {
                long bid = babyData.get(i).getBID();
                if(babyBirthdayMap.containsKey(bid)) {
                    babyBirthdayMap.remove(bid);
                    hasDel = true;
                }
            }
            if(hasDel) {
                String s = "";
                try {
                    Type fsonMapType = new TypeToken<HashMap<Long, Long>>() {
                    }.getType();
                    s = GsonUtil.createGson().toJson(babyBirthdayMap, fsonMapType);
                } catch (Exception e) {

                }
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("update_visite_time", s);
                editor.commit();
            }
        }
    }

    public List<Integer> getForumRemovedBanners() {
        // Never returns null. It gives the cached list, or the parsed stored list, or a new empty
        // list when nothing is stored or parsing fails.
        if (hiddenCategoryIds != null) {
            return hiddenCategoryIds;
        }
        String json = preferences.getString("forum_removed_banners", null);
        if(TextUtils.isEmpty(json)) {
            hiddenCategoryIds = new ArrayList<>();
            return hiddenCategoryIds;
        }
        Gson gson = GsonUtil.createGson();
        Type fsonListType = new TypeToken<List<Integer>>() {}.getType();
        try {
            hiddenCategoryIds = gson.fromJson(json,fsonListType);
        }catch(Exception ex) {
            ex.printStackTrace();
        }
        if(hiddenCategoryIds == null) {
            hiddenCategoryIds = new ArrayList<Integer>();
        }
        return hiddenCategoryIds;
    }

    public void addRemovedForumBanner(int cid) {
        // Only entries already in memory are kept. Calling getForumRemovedBanners first loads the
        // stored list; otherwise a fresh list is started and the stored JSON is replaced by it. A
        // duplicate id returns without writing.
        if (hiddenCategoryIds == null) {
            hiddenCategoryIds = new ArrayList<Integer>();
        }
        if (!hiddenCategoryIds.contains(cid)) {
            hiddenCategoryIds.add(cid);
        }else {
            return;
        }
        String result = "";
        try {
            Type fsonListType = new TypeToken<List<Integer>>() {}.getType();
            result = GsonUtil.createGson().toJson(hiddenCategoryIds, fsonListType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(!TextUtils.isEmpty(result)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("forum_removed_banners", result);
            editor.commit();
        }
    }

    public ArrayList<FirstTimeItem> getFTItems() {
        // Never returns null. It gives the cached list, else the list parsed from first_time_list,
        // else a new empty list.
        if(firstTimeItemsA != null)
            return firstTimeItemsA;
        String s = preferences.getString("first_time_list", null);
        if(TextUtils.isEmpty(s)) {
            firstTimeItemsA = new ArrayList<FirstTimeItem>();
            return firstTimeItemsA;
        }
        Gson gson = GsonUtil.createGson();
        Type fsonObjectsType = new TypeToken<ArrayList<FirstTimeItem>>(){}.getType();
        try {
            firstTimeItemsA = gson.fromJson(s, fsonObjectsType);
        }catch (Exception e) {
            e.printStackTrace();
        }
        if (firstTimeItemsA == null) {
            firstTimeItemsA = new ArrayList<FirstTimeItem>();
        }
        return firstTimeItemsA;
    }

    public void addFTItems(ArrayList<FirstTimeItem> items) {
        // Null or empty input returns without changes. Otherwise the previously cached list is
        // emptied and replaced by the caller's list. The new list is stored only when
        // serialization yields text, and NoSuchMethodError is caught around the whole step.
        try {
            if (items == null || items.size() <= 0) {
                return;
            }
            if (firstTimeItemsA != null) {
                firstTimeItemsA.clear();
                firstTimeItemsA = null;
            }
            firstTimeItemsA = items;
            String s = null;
            try {
                Type fsonObjectsType = new TypeToken<ArrayList<FirstTimeItem>>() {
                }.getType();
                s = GsonUtil.createGson().toJson(firstTimeItemsA, fsonObjectsType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(s)) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("first_time_list", s);
                editor.commit();
            }
        }catch(NoSuchMethodError e) {
            e.printStackTrace();
        }
    }

    public ArrayList<FirstTimeItem> getPregFTItems() {
        // Pregnancy variant of getFTItems, stored under preg_first_time_list. It never returns
        // null.
        if(firstTimeItemsB != null)
            return firstTimeItemsB;
        String s = preferences.getString("preg_first_time_list", null);
        if(TextUtils.isEmpty(s)) {
            firstTimeItemsB = new ArrayList<FirstTimeItem>();
            return firstTimeItemsB;
        }
        Gson gson = GsonUtil.createGson();
        Type fsonObjectsType = new TypeToken<ArrayList<FirstTimeItem>>(){}.getType();
        try {
            firstTimeItemsB = gson.fromJson(s, fsonObjectsType);
        }catch (Exception e) {
            e.printStackTrace();
        }
        if (firstTimeItemsB == null) {
            firstTimeItemsB = new ArrayList<FirstTimeItem>();
        }
        return firstTimeItemsB;
    }

    public void addPregFTItems(ArrayList<FirstTimeItem> items) {
        // Same replace-and-store rule as addFTItems, for the pregnancy list.
        try {
            if (items == null || items.size() <= 0) {
                return;
            }
            if (firstTimeItemsB != null) {
                firstTimeItemsB.clear();
                firstTimeItemsB = null;
            }
            firstTimeItemsB = items;
            String s = null;
            try {
                Type fsonObjectsType = new TypeToken<ArrayList<FirstTimeItem>>() {
                }.getType();
                s = GsonUtil.createGson().toJson(firstTimeItemsB, fsonObjectsType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(s)) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("preg_first_time_list", s);
                editor.commit();
            }
        }catch(NoSuchMethodError e) {
            e.printStackTrace();
        }
    }

    public ArrayList<FirstTimeItem> getFTItemsBig() {
        // Large-size variant, stored under first_time_list_big. It returns an empty list when
        // nothing is stored.
        if(firstTimeItemsC != null)
            return firstTimeItemsC;
        String s = preferences.getString("first_time_list_big", null);
        if(TextUtils.isEmpty(s)) {
            firstTimeItemsC = new ArrayList<FirstTimeItem>();
            return firstTimeItemsC;
        }
        Gson gson = GsonUtil.createGson();
        Type fsonObjectsType = new TypeToken<ArrayList<FirstTimeItem>>(){}.getType();
        try {
            firstTimeItemsC = gson.fromJson(s, fsonObjectsType);
        }catch (Exception e) {
            e.printStackTrace();
        }
        if (firstTimeItemsC == null) {
            firstTimeItemsC = new ArrayList<FirstTimeItem>();
        }
        return firstTimeItemsC;
    }

    public void addFTItemsBig(ArrayList<FirstTimeItem> items) {
        // Replaces and stores the big list. NoSuchMethodError is swallowed without printing.
        try {
            if (items == null || items.size() <= 0) {
                return;
            }
            if (firstTimeItemsC != null) {
                firstTimeItemsC.clear();
                firstTimeItemsC = null;
            }
            firstTimeItemsC = items;
            String s = null;
            try {
                Type fsonObjectsType = new TypeToken<ArrayList<FirstTimeItem>>() {
                }.getType();
                s = GsonUtil.createGson().toJson(firstTimeItemsC, fsonObjectsType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(s)) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("first_time_list_big", s);
                editor.commit();
            }
        }catch(NoSuchMethodError e) {

        }

    }

    public ArrayList<FirstTimeItem> getPregFTItemsBig() {
        // Pregnancy large-size list. It never returns null.
        if(firstTimeItemsD != null)
            return firstTimeItemsD;
        String s = preferences.getString("preg_first_time_list_big", null);
        if(TextUtils.isEmpty(s)) {
            firstTimeItemsD = new ArrayList<FirstTimeItem>();
            return firstTimeItemsD;
        }
        Gson gson = GsonUtil.createGson();
        Type fsonObjectsType = new TypeToken<ArrayList<FirstTimeItem>>(){}.getType();
        try {
            firstTimeItemsD = gson.fromJson(s, fsonObjectsType);
        }catch (Exception e) {
            e.printStackTrace();
        }
        if (firstTimeItemsD == null) {
            firstTimeItemsD = new ArrayList<FirstTimeItem>();
        }
        return firstTimeItemsD;
    }

    public void addPregFTItemsBig(ArrayList<FirstTimeItem> items) {
        // Same replace-and-store cycle for preg_first_time_list_big.
        try {
            if (items == null || items.size() <= 0) {
                return;
            }
            if (firstTimeItemsD != null) {
                firstTimeItemsD.clear();
                firstTimeItemsD = null;
            }
            firstTimeItemsD = items;
            String s = null;
            try {
                Type fsonObjectsType = new TypeToken<ArrayList<FirstTimeItem>>() {
                }.getType();
                s = GsonUtil.createGson().toJson(firstTimeItemsD, fsonObjectsType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(s)) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("preg_first_time_list_big", s);
                editor.commit();
            }
        }catch(NoSuchMethodError e) {

        }
    }

    public ArrayList<AlarmItem> getAlarmItems() {
        // Never returns null. Besides exceptions, it catches GenericSignatureFormatError,
        // IncompatibleClassChangeError and NoSuchFieldError, which can arise while Gson reflects
        // on the generic list type. Any of them leaves an empty list in place of the stored one.
        if(alarmItems != null)
            return alarmItems;
        try {
            String s = preferences.getString("alarm_intent", null);
            if(s != null && s.length() > 0) {
                Gson gson = GsonUtil.createGson();
                Type fsonObjectsType = new TypeToken<ArrayList<AlarmItem>>(){}.getType();
                try {
                    alarmItems = gson.fromJson(s, fsonObjectsType);
                }catch (Exception e) {
                    e.printStackTrace();
                }catch (NoSuchFieldError e) {
                    e.printStackTrace();
                }
            }else {
                alarmItems = new ArrayList<AlarmItem>();
                return alarmItems;
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            alarmItems = null;
        }catch (GenericSignatureFormatError e) {
            e.printStackTrace();
            alarmItems = null;
        }catch(IncompatibleClassChangeError e) {
            e.printStackTrace();
            alarmItems = null;
        }
        if(alarmItems == null) {
            alarmItems = new ArrayList<AlarmItem>();
        }
        return alarmItems;
    }

    public void addAlarmItems(ArrayList<AlarmItem> items) {
        // Ignores null or empty input. Otherwise it swaps the cached list for the caller's and
        // stores it when the JSON is non-empty.
        if(items == null || items.size() <= 0) {
            return;
        }
        if(alarmItems != null) {
            alarmItems.clear();
            alarmItems = null;
        }
        alarmItems = items;
        String s = null;
        try {
            Type fsonObjectsType = new TypeToken<ArrayList<AlarmItem>>(){}.getType();
            s = GsonUtil.createGson().toJson(alarmItems, fsonObjectsType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(!TextUtils.isEmpty(s)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("alarm_intent", s);
            editor.commit();
        }
    }

    public void clearAlarmItems() {
        // Empties the cached list in place and stores the serialized empty list instead of
        // removing the key.
        if(alarmItems != null)
            alarmItems.clear();
        String s = "";
        try {
            Type fsonObjectsType = new TypeToken<ArrayList<AlarmItem>>(){}.getType();
            s = GsonUtil.createGson().toJson(alarmItems, fsonObjectsType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("alarm_intent", s);
        editor.commit();
    }

    public ArrayList<InviItem> getInviItems() {
        // A list loaded from storage has every item's failed flag reset to false, so failures
        // never survive a reload. It returns an empty list, never null.
        if(inviItems != null)
            return inviItems;
        String s = preferences.getString("invite", null);
        if(s != null && s.length() > 0) {
            Gson gson = GsonUtil.createGson();
            Type fsonObjectsType = new TypeToken<ArrayList<InviItem>>(){}.getType();
            try {
                inviItems = gson.fromJson(s, fsonObjectsType);
            }catch (Exception e) {
                e.printStackTrace();
            }

            if(inviItems == null) {
                inviItems = new ArrayList<InviItem>();
            }else {
                for(int i = 0; i < inviItems.size(); i++) {
                    inviItems.get(i).setFailed(false);
                }
            }
            return inviItems;
        }else {
            inviItems = new ArrayList<InviItem>();
            return inviItems;
        }
    }

    public void addInvis(ArrayList<InviItem> items) {
        // Merges by inviteIds. Example: the cache holds an item with ids "a", and the input holds
        // items with "a" and "b". Item "a" keeps its place with failed cleared, "b" is appended,
        // and the merged list is written back.
        if(items == null || items.size() <= 0) {
            return;
        }
        // Called for its side effect: it makes sure inviItems is loaded and non-null before the
        // loop reads it.
        getInviItems();
        for(int i = 0; i < items.size(); i++) {
            InviItem needItem = items.get(i);
            if(needItem != null) {
                boolean isFind = false;
                for(int n = 0; n < inviItems.size(); n++) {
                    InviItem inviItem = inviItems.get(n);
                    if(inviItem != null && needItem.getInviteIds().equals(inviItem.getInviteIds())) {
                        isFind = true;
                        inviItem.setFailed(false);
                        break;
                    }
                }
                if(isFind == false) {
                    inviItems.add(needItem);
                }
            }
        }
        String s = "";
        try {
            Type fsonObjectsType = new TypeToken<ArrayList<InviItem>>(){}.getType();
            s = GsonUtil.createGson().toJson(inviItems, fsonObjectsType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("invite", s);
        editor.commit();
    }

    public String getPersonFromInvis(String inviteId) {
        // Matches on invitationId, not inviteIds. There is no break, so when several items match,
        // the last one's person wins. Null or empty input, or no match, gives null.
        String person = null;
        if(inviteId == null || inviteId.equals("")) {
            return person;
        }
        getInviItems();
        for(int i = 0; i < inviItems.size(); i++) {
            InviItem inviItem = inviItems.get(i);
            if(inviItem != null && inviteId.equals(inviItem.getInvitationId())) {
                person = inviItem.getPerson();
            }
        }
        return person;
    }

    public void removeInvis(String inviteIds) {
        // Removes only the first item whose inviteIds match. Storage is rewritten only when one
        // was found.
        if(inviteIds == null || inviteIds.equals(""))
            return;
        getInviItems();
        boolean hasDel = false;
        for(int i = 0; i < inviItems.size(); i++) {
            InviItem inviItem = inviItems.get(i);
            if(inviItem != null) {
                if(inviteIds.equals(inviItem.getInviteIds())) {
                    inviItems.remove(inviItem);
                    hasDel = true;
                    break;
                }
            }
        }
        if(hasDel) {
            String s = "";
            try {
                Type fsonObjectsType = new TypeToken<ArrayList<InviItem>>(){}.getType();
                s = GsonUtil.createGson().toJson(inviItems, fsonObjectsType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("invite", s);
            editor.commit();
        }
    }

    public void addInvisFailed(String inviteIds) {
        // Marks only the in-memory item. The flag reaches storage only if addInvis or removeInvis
        // later rewrites the list, and getInviItems clears it on the next load from storage.
        if(inviteIds == null || inviteIds.equals(""))
            return;
        getInviItems();
        for(int i = 0; i < inviItems.size(); i++) {
            InviItem inviItem = inviItems.get(i);
            if(inviItem != null) {
                if(inviteIds.equals(inviItem.getInviteIds())) {
                    inviItem.setFailed(true);
                    break;
                }
            }
        }
    }

    public String getLockScreenPwd() {
        // Returns the constructor-loaded value, or the last one set; "" when none was saved.
        return lockScreenPwd;
    }

    public void setLockScreenPwd(String lockScreenPwd) {
        this.lockScreenPwd = lockScreenPwd;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("lock_screen_pwd", this.lockScreenPwd);
        editor.commit();
    }

    public boolean isLockScreenOn() {
        return isLockScreenOn;
    }

    public void setLockScreenOn(boolean lockScreenOn) {
        // Uses apply, so the in-memory switch changes at once and the disk write follows.
        isLockScreenOn = lockScreenOn;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("is_lock_screen_on", isLockScreenOn);
        editor.apply();
    }

    public boolean isLockScreenShow() {
        return isLockScreenShow;
    }

    public void setLockScreenShow(boolean lockScreenShow) {
        // Also called from the constructor with false, which resets the flag on every new
        // instance.
        isLockScreenShow = lockScreenShow;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("is_lock_screen_show", isLockScreenShow);
        editor.apply();
    }

    public int getLockScreenState() {
        return lockScreenState;
    }

    public void setLockScreenState(int lockScreenState) {
        this.lockScreenState = lockScreenState;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("lock_screen_state", this.lockScreenState);
        editor.apply();
    }

    public int getLockScreenTryCount() {
        // Always reads storage, so a count set by another instance of the class is seen too.
        lockScreenErrorCount = preferences.getInt("lock_screen_try_count", 0);
        return lockScreenErrorCount;
    }

    public void setLockScreenTryCount(int lockScreenTryCount) {
        this.lockScreenErrorCount = lockScreenTryCount;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("lock_screen_try_count", this.lockScreenErrorCount);
        editor.apply();
    }

    public int getCcdVersion() {
        // Reads ccd_version every call, with a default of 0.
        ccdVersion = preferences.getInt("ccd_version", 0);
        return ccdVersion;
    }

    public void setCcdVersion(int version) {
        ccdVersion = version;
        SharedPreferences.Editor edt = preferences.edit();
        edt.putInt("ccd_version", ccdVersion);
        edt.commit();
    }



    /**
     * More memory caches whose names do not match their use: lastVersionCode holds the title bar
     * type, isNetworkAvailable holds the upload-over-WLAN flag, and isAutoPlayEnabled holds the
     * token-invalid flag. Go by the accessor.
     */
    private long updateVideoTime;
    private HashMap<Long, Long> longMap;
    private boolean isNetworkAvailable;
    private boolean isNotificationEnabled;
    private int lastVersionCode = -1;
    private int greenColorType = -1;
    private UserData user = null;
    private boolean firstStart = true;
    private boolean isCrashReportEnabled = false;
    private boolean actHasFileNotExist = false;
    private boolean eventHasFileNotExist = false;
    private boolean isAutoPlayEnabled = false;
    private boolean isHdEnabled = false;
    private boolean isTutorialShown = false;
    private boolean isUpdateChecked = false;
    private boolean handsetMode = false;
    private boolean hasAdjustLargeFont = false;
    private boolean isShareEnabled = true;
    // baby id -> uids allowed to see the activities
    private HashMap<Long, ArrayList<Long>> activityVisibleMap = null;
    private int comeCacheTime = 0;
    private int comeTimes = 0;

	public static String getUploadTmpFileDir() {
	    // Returns CACHE_DIR from BaseConfig, not UPLOAD_TMP_FILE_DIR set in the constructor.
	    return CACHE_DIR;
    }

	public String getFileHost() {
		// Always the static FILE_HOST. No environment switch changes it.
		return FILE_HOST;
	}

    public int getGuidePageVersion() {
        // The value loaded by the constructor, or the last one set through setGuidePageVersion.
        return guidePageVersion;
    }

    public void setGuidePageVersion(int version) {
        this.guidePageVersion = version;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("guide_page_version", this.guidePageVersion);
        editor.commit();
    }

    public long getLastGetTreasuryBannerTime() {
        // 0 means the treasury banner was never fetched.
        return preferences.getLong("last_get_treasury_banner_time", 0L);
    }

    public void setLastGetTreasuryBannerTime(long time) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("last_get_treasury_banner_time", time);
        editor.commit();
    }

    public long getFirstEnterAppTime() {
        // Loaded once by the constructor. The setter updates both the field and storage.
        return firstEnterAppTime;
    }

    public void setFirstEnterAppTime(long time) {
        firstEnterAppTime = time;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("first_enter_app_time", firstEnterAppTime);
        editor.apply();
    }

    public long getLastPushRecTime() {
        // 0 until the first push record time is saved.
        return preferences.getLong("last_push_rec_time", 0L);
    }

    public void setLastPushRecTime(long time) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("last_push_rec_time", time);
        editor.commit();
    }

    public long getLastVerifyTime() {
        return preferences.getLong("last_verify_invite", 0L);
    }

    public void setLastVerifyTime(long time) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("last_verify_invite", time);
        editor.commit();
    }

    public long getUpdateVideoTime() {
        updateVideoTime = preferences.getLong("update_video_time", 0);
        return updateVideoTime;
    }

    public void setUpdateVideoTime(long ti_time) {
        SharedPreferences.Editor editor = preferences.edit();
        updateVideoTime = ti_time;
        editor.putLong("update_video_time", updateVideoTime);
        editor.commit();
    }

    public long getLastSyncGetuiTokenTime() {
        // Each push vendor keeps its own last token sync time under a separate key, and 0 means
        // never synced.
        return preferences.getLong("sync_getui_token_time", 0L);
    }

    public void setLastSyncGetuiTokenTime(long time) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("sync_getui_token_time", time);
        editor.commit();
    }

    public long getLastSyncXiaomiTokenTime() {
        return preferences.getLong("sync_xiaomi_token_time", 0L);
    }

    public void setLastSyncXiaomiTokenTime(long time) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("sync_xiaomi_token_time", time);
        editor.commit();
    }

    public long getLastSyncHuaweiTokenTime() {
        return preferences.getLong("sync_huawei_token_time", 0L);
    }

    public void setLastSyncHuaweiTokenTime(long time) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("sync_huawei_token_time", time);
        editor.commit();
    }

    public boolean getUserConfigSetState() {
        // Defaults to true when nothing is stored.
        return preferences.getBoolean("user_config_set_state", true);
    }

    public void setUserConfigSetState(boolean state) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("user_config_set_state", state);
        editor.commit();
    }

    // Uploads the locally stored visible lists as activity view ranges, off the main thread
    public void createActivityViewRangeIfNeed() {
        // Reads the stored JSON directly rather than activityVisibleMap, so only values already
        // saved to preferences are used. The stored list is left as it is afterwards.
        new Thread() {
            @Override
            public void run() {
                String json = preferences.getString("activity_visible_list", "");
                HashMap<Long, ArrayList<Long>> visibleMap = null;
                if (!TextUtils.isEmpty(json)) {
                    Gson gson = GsonUtil.createGson();
                    try {
                        visibleMap = gson.fromJson(json, new TypeToken<HashMap<Long, ArrayList<Long>>>() {}.getType());
                    } catch (Exception e) {
                        e.printStackTrace();
                        visibleMap = null;
                    }
                }
                if (visibleMap != null) {
                    for (Map.Entry<Long, ArrayList<Long>> entry : visibleMap.entrySet()) {
                        if (entry == null) {
                            continue;
                        }
                        Long bid = entry.getKey();
                        ArrayList<Long> uidList = entry.getValue();
                        // An entry is skipped unless its baby id is positive and it has a list.
                        // Each range gets the current user id from UserMgr and a name from the
                        // string resource, and is sent through requestAddActivityViewRange with
                        // true.
                        if (bid != null && bid > 0L && uidList != null) {
                            ActivityViewRange range = new ActivityViewRange();
                            range.setUid(BTEngine.singleton().getUserMgr().getUID());
                            range.setBid(bid);
                            range.setUidList(uidList);
                            range.setName(context.getString(com.dw.btime.R.string.str_add_new_privacy_family));
                            BTEngine.singleton().getActivityMgr().requestAddActivityViewRange(range, true);
                        }
                    }
                }
            }
        }.start();
    }

    public void resetGrowthTime() {
        // Deletes only the stored key. A growthTimeMap already loaded keeps its entries, and the
        // next update writes them back.
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("last_update_growth_time");
        editor.commit();
    }

    public void resetPgntWeightTime() {
        // Deletes only last_update_pgnt_weight_time in storage. clearUpdatePgntWeightTime also
        // drops the loaded map.
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("last_update_pgnt_weight_time");
        editor.commit();
    }

    public int getTitlebarType() {
        // lastVersionCode holds the title bar type, and -1 means not yet known. Storage is read
        // once. If the value is still -1, Utils derives a type from Build.MODEL and saves it with
        // apply, so the model lookup runs at most once unless the key is removed.
        if (lastVersionCode < 0) {
            lastVersionCode = preferences.getInt("title_bar_type", -1);
            if (lastVersionCode < 0) {
                lastVersionCode = Utils.getTitlebarTypeByModel(context, Build.MODEL);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("title_bar_type", lastVersionCode);
                editor.apply();
            }
        }
        return lastVersionCode;
    }

    public void setTitlebarType(int titlebarType) {
        // Overrides both the cached and the stored type, bypassing the model-based default.
        lastVersionCode = titlebarType;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("title_bar_type", lastVersionCode);
        editor.apply();
    }

    /**
     * While the field is negative, the stored type is read. If none is stored, the type is derived
     * from Build.MODEL and stored. After that the field is returned as is.
     */
    public int getGreenColorType() {
        if (greenColorType < 0) {
            greenColorType = preferences.getInt("green_color_type", -1);
            if (greenColorType < 0) {
                greenColorType = Utils.getGreenColorByModel(context, Build.MODEL);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("green_color_type", greenColorType);
                editor.commit();
            }
        }
        return greenColorType;
    }

    public void setGreenColorType(int greenColorType) {
        this.greenColorType = greenColorType;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("green_color_type", greenColorType);
        editor.commit();
    }

    public boolean lastIsVisitor() {
        // Loads the saved user on the first call and decodes the phone with PwdMaker, the reverse
        // of setUser's encoding. The result is true when the account type is null or greater than
        // 0; type 0 or below, or no saved user, gives false. Example: accountType 1 returns true,
        // accountType 0 returns false.
        if (preferences != null) {
            if (user == null) {
                String usert = preferences.getString("user_data", null);
                if (!TextUtils.isEmpty(usert)) {
                    Gson gson = GsonUtil.createGson();
                    try {
                        user = gson.fromJson(usert, UserData.class);
                        if (!TextUtils.isEmpty(user.getPhone()))
                            user.setPhone(PwdMaker.decodePhone(user.getPhone()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (user != null && (user.getAccountType() == null || (user.getAccountType() != null && user.getAccountType() > 0)))
                return true;
        }
        return false;
    }

    public String getAppKey() {
		return APP_KEY;
	}

	public final String getAppSecret() {
		return APP_SECRET;
	}

	public boolean isUploadInWifi() {
        // Every call reads storage, with a default of false. The isNetworkAvailable field only
        // mirrors the flag.
        isNetworkAvailable = preferences.getBoolean("uploadbywlan", false);
        return isNetworkAvailable;
    }
    public void setIsUploadInWifi(boolean is) {
        SharedPreferences.Editor editor = preferences.edit();
        isNetworkAvailable = is;
        editor.putBoolean("uploadbywlan", isNetworkAvailable);
        editor.commit();
    }
    public boolean isSWDecoderOnly() {
        // Defaults to true, so software decoding is on until false is saved.
        isNotificationEnabled = preferences.getBoolean("sw_decoder_only", true);
        return isNotificationEnabled;
    }
    public void setSWDecoderOnly(boolean only) {
        SharedPreferences.Editor editor = preferences.edit();
        isNotificationEnabled = only;
        editor.putBoolean("sw_decoder_only", isNotificationEnabled);
        editor.commit();
    }

    public boolean isVideoSavingPlay() {
        // Defaults to true when nothing is stored.
        return preferences.getBoolean("video_saving_play", true);
    }

    public void setVideoSavingPlay(boolean play) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("video_saving_play", play);
        editor.commit();
    }

    public boolean isPromptInVideoError() {
        // Stored under prompt_in_video_error and mirrored in the dirty field, with a default of
        // true.
        dirty = preferences.getBoolean("prompt_in_video_error", true);
        return dirty;
    }

    public void setPromptInVideoError(boolean dirty) {
        SharedPreferences.Editor editor = preferences.edit();
        this.dirty = dirty;
        editor.putBoolean("prompt_in_video_error", this.dirty);
        editor.commit();
    }

	public boolean IsFirstStart() {
		// Reads storage each call, with a default of true, until setFirstStart(false) is saved.
		firstStart = preferences.getBoolean("firststart", true);
		return firstStart;
	}
    public void setFirstStart(boolean isfirststart) {
        SharedPreferences.Editor editor = preferences.edit();
        firstStart = isfirststart;
        editor.putBoolean("firststart", firstStart);
        editor.commit();
    }
	public boolean needRefreshConfig() {
        // Same read-while-true rule as the notification switches. Once false, the field stays
        // false until setNeedRefreshConfig(true).
        if(isShareEnabled) {//优化避免执行耗时操作
            isShareEnabled = preferences.getBoolean("refresh_config", true);
        }
        return isShareEnabled;
	}
	public void setNeedRefreshConfig(boolean isCfg) {
        isShareEnabled = isCfg;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("refresh_config", isShareEnabled);
        editor.apply();
	}
    public boolean isNeedLauncher() {
        // Served from memory after the constructor loaded it. The setter writes with apply.
        return needLauncher;
    }
    public void setNeedLauncher(boolean isNeed) {
        needLauncher = isNeed;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("needlauncher", needLauncher);
        editor.apply();
    }
    public int getComeCacheTime() {
        // Always reads storage, with a default of 0.
        comeCacheTime = preferences.getInt("is_cache_come_time", 0);
        return comeCacheTime;
    }
    public void setComeCacheTime(int comeCacheTime) {
        this.comeCacheTime = comeCacheTime;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("is_cache_come_time", this.comeCacheTime);
        editor.commit();
    }
    public int getComeTimes() {
        // Reloads only while the count is 0 or below, so a positive count is served from memory.
        if(comeTimes <= 0) {//优化避免执行耗时操作
            comeTimes = preferences.getInt("come_time", 0);
        }
        return comeTimes;
    }
    public void setComeTimes(int comeTimes) {
        SharedPreferences.Editor editor = preferences.edit();
        this.comeTimes = comeTimes;
        editor.putInt("come_time", this.comeTimes);
        editor.commit();
    }
    public boolean isRelativeListEntered() {
        // Reads storage only while false. Once true, it stays true in memory until the setter
        // changes it.
        if(!cacheReady) {//优化避免执行耗时操作
            cacheReady = preferences.getBoolean("has_relative_list_entered", false);
        }
        return cacheReady;
    }
    public void setRelativeListEntered(boolean enter) {
        cacheReady = enter;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("has_relative_list_entered", cacheReady);
        editor.commit();
    }
    public boolean isLikeBarClicked() {
        // Reads storage every call, with a default of false.
        isHdEnabled = preferences.getBoolean("like_bar_clicked", false);
        return isHdEnabled;
    }
    public void setIsLikeBarClicked(boolean clicked) {
        isHdEnabled = clicked;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("like_bar_clicked", isHdEnabled);
        editor.commit();
    }
    public boolean isActHasFileNotExist() {
        // The file-missing flags for activities and events are memory only and start false.
        return actHasFileNotExist;
    }
    public void setActHasFileNotExist(boolean actHasFileNotExist) {
        this.actHasFileNotExist = actHasFileNotExist;
    }
    public boolean isEventHasFileNotExist() {
        return eventHasFileNotExist;
    }

    public void setEventHasFileNotExist(boolean eventHasFileNotExist) {
        this.eventHasFileNotExist = eventHasFileNotExist;
    }
    public boolean isTokenInvalid() {
        // Backed by the memory-only isAutoPlayEnabled field, which starts false each instance.
        return isAutoPlayEnabled;
    }
    public void setTokenInvalid(boolean tokenInvalid) {
        isAutoPlayEnabled = tokenInvalid;
    }
    public boolean isLargeFont() {
        // Reads storage only while false. A true value then stays in memory.
        if(!isUpdateChecked) {//优化避免执行耗时操作
            isUpdateChecked = preferences.getBoolean("is_large_font", false);
        }
        return isUpdateChecked;
    }

    public void setIsLargeFont(boolean isLargeFont) {
        // Marks the font size as user-adjusted first, setting has_adjust_font to true even when
        // large font is being turned off. initLanguage calls this with false for English, so that
        // path sets the adjusted flag too.
        setHasAdjustLargeFont(true);
        isUpdateChecked = isLargeFont;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("is_large_font", isUpdateChecked);
        editor.apply();
    }
    public boolean isHandsetMode() {
        // Read-while-false rule, with a default of false.
        if(!handsetMode) {//优化避免执行耗时操作
            handsetMode = preferences.getBoolean("is_handset_mode", false);
        }
        return handsetMode;
    }

    public void setIsHandsetMode(boolean isHandsetMode) {
        handsetMode = isHandsetMode;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("is_handset_mode", handsetMode);
        editor.commit();
    }
    public boolean hasAdjustLargeFont() {
        // Read-while-false rule. After setIsLargeFont has been called it is true and is served
        // from memory.
        if(!hasAdjustLargeFont) {//优化避免执行耗时操作
            hasAdjustLargeFont = preferences.getBoolean("has_adjust_font", false);
        }
        return hasAdjustLargeFont;
    }
    public void setHasAdjustLargeFont(boolean clicked) {
        hasAdjustLargeFont = clicked;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("has_adjust_font", hasAdjustLargeFont);
        editor.commit();
    }
    public boolean isNeedShowInviteOverlay() {
        // Read-while-false rule, with a default of false.
        if(!isTutorialShown) {//优化避免执行耗时操作
            isTutorialShown = preferences.getBoolean("need_show_invite_overlay", false);
        }
        return isTutorialShown;
    }
    public void setNeedShowInviteOverlay(boolean tutorialShown) {
        isTutorialShown = tutorialShown;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("need_show_invite_overlay", isTutorialShown);
        editor.commit();
    }
    public boolean isNeedOffLinePrompt() {
        // Reads storage on every call, with a default of true. The setter is synchronized.
        isCrashReportEnabled = preferences.getBoolean("need_off_line_prompt", true);
        return isCrashReportEnabled;
    }

    public synchronized void setNeedOffLinePrompt(boolean needOffLinePrompt) {
        isCrashReportEnabled = needOffLinePrompt;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("need_off_line_prompt", isCrashReportEnabled);
        editor.commit();
    }

    public boolean isTestServer() {
        // Compares cachedText, the host from setHost or setServerUrl, with two fixed strings, one
        // per scheme. Only an exact match counts, so a trailing slash or any other host gives
        // false. The other three checks work the same way with their own hosts.
        return (cachedText.equals("http://apitest.service.example") || cachedText.equals("https://apitest.service.example"));
    }

    public boolean isDevServer() {
        return (cachedText.equals("http://apidev.service.example") || cachedText.equals("https://apidev.service.example"));
    }

    public boolean isPrerServer() {
        return (cachedText.equals("http://apiprer.service.example") || cachedText.equals("https://apiprer.service.example"));
    }

    public boolean isOfficialServer() {
        return (cachedText.equals("http://api.service.example") || cachedText.equals("https://api.service.example"));
    }

	public String getHost(boolean real) {
		// true returns the static HOST_NAME shared by all instances. false returns this instance's
		// cachedText, which differs only if setHost was given some other value.
		if(real) {
		    return HOST_NAME;
		} else {
            return cachedText;
		}
	}

    public String getFileHttpsHost() {
        return getFileHost().replace("http", "https");
    }

    public String getHttpsHost() {
        String host = "";
        if(!TextUtils.isEmpty(cachedText)) {
            host = cachedText;
        } else {
            host = HOST_NAME;
        }
        host = host.replace("http://", "https://");
        return host;
    }

    public void setHost(String host) {
        // Saves the host with apply. The constructor does not read this key back; it starts
        // cachedText from HOST_NAME.
        this.cachedText = host;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("host", this.cachedText);
        editor.apply();
    }

    public String getToken() {
		// Reloads the stored token whenever the field is null or empty. The constructor already
		// trimmed the stored value, but a reload here does not trim it.
		if (TextUtils.isEmpty(token)) {
			token = preferences.getString("token", null);
		}
		return token;
	}
	public void setToken(String token) {
		// Null or empty input removes the stored token, so later getToken calls return null.
		this.token = token;
		SharedPreferences.Editor editor = preferences.edit();
		if(!TextUtils.isEmpty(token)) {
			editor.putString("token", this.token);
		}
		else {
			editor.remove("token");
		}
		editor.commit();
	}
	public UserData getUser() {
		// Cached user first. Otherwise the stored JSON is parsed and its phone decoded. An empty
		// stored value returns null, and a parse failure also leaves the result null.
		if(user!=null){
			return user;
		}else{
			String usert=preferences.getString("user_data", "");
			if(usert.length()<=0){
				return null;
			}else{
				Gson gson = GsonUtil.createGson();
				try {
					user=gson.fromJson(usert, UserData.class);
					if (!TextUtils.isEmpty(user.getPhone())) {
						user.setPhone(PwdMaker.decodePhone(user.getPhone()));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return user;
			}
		}
	}

	public void setUser(UserData u) {
		 // The caller's object is mutated briefly: its phone is encoded before serialization and
		 // restored after, so memory holds the plain phone while storage holds the encoded one. A
		 // null user stores "". Saved offline-keep data is cleared only when a real user is set.
		 user = u;
		 String usert="";
		 String phone="";
		 if(u!=null){
			 phone=u.getPhone();
		 }
		 if(u!=null){
			 if(!TextUtils.isEmpty(phone)){
				 //加密手机号，然后存到Preference
				 u.setPhone(PwdMaker.encodePhone(phone));
			 }
			 Gson gson = GsonUtil.createGson();
			 usert = gson.toJson(u);
			 //将原先phone重新设置回去，保证内存中的user对象是正确状态
			 u.setPhone(phone);
		 }
			 
		 SharedPreferences.Editor editor = preferences.edit();
		 editor.putString("user_data", usert);
		 editor.commit();
		 if (user != null) {
             clearOfflineKeepingUserData();
         }
	}

	public void setUserMemberShipInfoDTo(UserMembershipInfoDTO u) {
		// A null value writes "", which getUserMemberShipInfoDTo treats as nothing stored. The
		// in-memory field is cleared too.
		membershipInfo = u;
			 String usert="";
			 if(u!=null){
				 Gson gson = GsonUtil.createGson();
				 usert = gson.toJson(u);
			 }
			 SharedPreferences.Editor editor = preferences.edit();
			 editor.putString("user_membership_info", usert);
			 editor.commit();
	 }

	public UserMembershipInfoDTO getUserMemberShipInfoDTo() {
		// Cached first, then parsed. An empty stored string gives null.
		if(membershipInfo!=null){
			return membershipInfo;
		}else{
			String usert=preferences.getString("user_membership_info", "");
			if(usert.length()<=0){
				return null;
			}else{
				Gson gson = GsonUtil.createGson();
				try {
					membershipInfo=gson.fromJson(usert, UserMembershipInfoDTO.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return membershipInfo;
			}
		}
	}

    public synchronized ArrayList<Long> getActVisibleList(long bid) {
        // Synchronized lazy load of activity_visible_list. The returned list is the map's own
        // object, so a caller that changes it changes the cache, though not storage until a setter
        // writes. Null when the baby has no entry.
        if (activityVisibleMap == null) {
            String json = preferences.getString("activity_visible_list", "");
            if (!TextUtils.isEmpty(json)) {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<HashMap<Long, ArrayList<Long>>>() {}.getType();
                try {
                    activityVisibleMap = gson.fromJson(json, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (activityVisibleMap != null && activityVisibleMap.containsKey(bid)) {
            return activityVisibleMap.get(bid);
        }
        return null;
    }

    public void setActVisibleList(long bid, ArrayList<Long> list) {
        // Loads the stored map before updating, when it is not in memory. The explicit
        // Long.valueOf boxing makes remove find the Long key; the put then replaces the baby's uid
        // list and the whole map is rewritten.
        Type type = new TypeToken<HashMap<Long, ArrayList<Long>>>() {}.getType();
        if (activityVisibleMap == null) {
            String json = preferences.getString("activity_visible_list", null);
            if (!TextUtils.isEmpty(json)) {
                Gson gson = GsonUtil.createGson();
                try {
                    activityVisibleMap = gson.fromJson(json, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (activityVisibleMap != null) {
                    if (activityVisibleMap.containsKey(bid)) {
                        activityVisibleMap.remove(Long.valueOf(bid));
                    }
                    activityVisibleMap.put(bid, list);
                }
            } else {
                activityVisibleMap = new HashMap<>();
                activityVisibleMap.put(bid, list);
            }
        } else {
            if (activityVisibleMap.containsKey(bid)) {
                activityVisibleMap.remove(Long.valueOf(bid));
            }
            activityVisibleMap.put(bid, list);
        }
        String json = "";
        try {
            json = GsonUtil.createGson().toJson(activityVisibleMap, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("activity_visible_list", json);
        editor.commit();
    }

    public void removeActVisibleByBID(List<BabyData> babies) {
        // Unlike most per-baby removal methods here, this one loads the stored map first when
        // needed, so removal also works before any getter call. It writes only when an entry
        // changed.
        synchronized (this) {
            if (babies == null) {
                return;
            }
            if (activityVisibleMap == null) {
                String json = preferences.getString("activity_visible_list", "");
                if (!TextUtils.isEmpty(json)) {
                    Gson gson = GsonUtil.createGson();
                    Type type = new TypeToken<HashMap<Long, ArrayList<Long>>>() {}.getType();
                    try {
                        activityVisibleMap = gson.fromJson(json, type);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (activityVisibleMap == null) {
                return;
            }
            boolean changed = false;
            for (int index = 0; index < babies.size(); index++) {
                long bid = babies.get(index).getBID();
                if (activityVisibleMap.containsKey(bid)) {
                    activityVisibleMap.remove(Long.valueOf(bid));
                    changed = true;
                }
            }
            if (changed) {
                String json = "";
                try {
                    Type type = new TypeToken<HashMap<Long, ArrayList<Long>>>() {}.getType();
                    json = GsonUtil.createGson().toJson(activityVisibleMap, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("activity_visible_list", json);
                editor.commit();
            }
        }
    }

    public synchronized void removeActVisibleByBID(long bid) {
        // Single-baby variant with the same load-if-needed step. It is synchronized on the
        // instance like the list version.
        if (activityVisibleMap == null) {
            String json = preferences.getString("activity_visible_list", "");
            if (!TextUtils.isEmpty(json)) {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<HashMap<Long, ArrayList<Long>>>() {}.getType();
                try {
                    activityVisibleMap = gson.fromJson(json, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (activityVisibleMap == null) {
            return;
        }
        boolean changed = false;
        if (activityVisibleMap.containsKey(bid)) {
            activityVisibleMap.remove(Long.valueOf(bid));
            changed = true;
        }
        if (changed) {
            String json = "";
            try {
                Type type = new TypeToken<HashMap<Long, ArrayList<Long>>>() {}.getType();
                json = GsonUtil.createGson().toJson(activityVisibleMap, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("activity_visible_list", json);
            editor.commit();
        }
    }


    private ArrayList<FileType> fileTypeList = null;
    private List<VaccineInfo> vaccineInfos = null;
    private List<LibSearchKey> searchHotKeys = null;
    private List<LibSearchKey> forumSearchHotKeys = null;
    private List<LibSearchKey> articleSearchHotKeys = null;
    private List<LibSearchKey> recipeSearchHotKeys = null;
    private List<LibSearchKey> saleSearchHotKeys = null;
    private List<LibSearchKey> foodSearchHotKeys = null;
    private List<HotKey> communitySearchHotKeys = null;
    public synchronized  ArrayList<RelationshipCode> getRelationshipList(boolean isRefresh){
        // Synchronized. It returns the cache when present. With nothing stored, a client config
        // refresh is triggered when isRefresh is true, and null is returned in both cases. A parse
        // failure also gives null, and the next call reads storage again.
        if (relationshipCodes != null)
            return relationshipCodes;
        String json = preferences.getString("relationshipList", "");
        if(TextUtils.isEmpty(json)){
            if(isRefresh){
                BTEngine.singleton().getCommonMgr().refreshGetClientConfig();
            }
            return null;
        }
        Gson gson = GsonUtil.createGson();
        Type type = new TypeToken<ArrayList<RelationshipCode>>(){}.getType();
        try {
            relationshipCodes = gson.fromJson(json, type);
        }catch (Exception e){
            e.printStackTrace();
        }
        return relationshipCodes;
    }

    public synchronized void setRelationshipList(ArrayList<RelationshipCode> relationshipList){
        // A null list or failed serialization removes the stored key. The write uses apply, and
        // the cache takes the new list at once.
        this.relationshipCodes = relationshipList;
        String json = "";
        try {
            if (relationshipCodes != null) {
                Type type = new TypeToken<ArrayList<RelationshipCode>>() {
                }.getType();
                Gson gson = GsonUtil.createGson();
                json = gson.toJson(relationshipCodes, type);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        SharedPreferences.Editor settingsEditor = preferences.edit();
        if (!TextUtils.isEmpty(json)) {
            settingsEditor.putString("relationshipList", json);
        } else {
            settingsEditor.remove("relationshipList");
        }
        settingsEditor.apply();
    }

    public ArrayList<FileType> getFileTypeList(){
        // Null when nothing is stored. A parsed list is cached for later calls.
        if(fileTypeList!=null)
            return fileTypeList;
        String json = preferences.getString("fileTypeList", "");
        if(json.length() <= 0)
            return null;
        Gson gson = GsonUtil.createGson();
        Type type = new TypeToken<ArrayList<FileType>>(){}.getType();
        try {
            fileTypeList = gson.fromJson(json, type);
        }catch (Exception e){
            e.printStackTrace();
        }
        return fileTypeList;
    }

    public int getFileTypeByExt(String ext){
        // Delegates to the FarmMgr singleton; this class keeps no file type state for it.
        FarmMgr farmMgr = FarmMgr.getInstance();
        return farmMgr.getFileTypeByExt(ext);
    }

    public List<LibSearchKey> getSearchHotKeys(){
        // The cache is used only when it is non-empty, so an empty cached list makes the method
        // parse storage again. It returns null when nothing is stored.
        if (searchHotKeys != null && !searchHotKeys.isEmpty())
            return searchHotKeys;
        String json = preferences.getString("search_hot_keys", "");
        if(json.length() <= 0)
            return null;
        Gson gson = GsonUtil.createGson();
        Type type = new TypeToken<List<LibSearchKey>>(){}.getType();
        try {
            searchHotKeys = gson.fromJson(json, type);
        }catch (Exception e){
            e.printStackTrace();
        }
        return searchHotKeys;
    }

    public void setSearchHotKeys(List<LibSearchKey> keys){
        // A null list removes search_hot_keys. Otherwise the JSON replaces it, with commit.
        searchHotKeys = keys;
        String json = "";
        try {
            if (searchHotKeys != null) {
                Type type = new TypeToken<List<LibSearchKey>>() {
                }.getType();
                Gson gson = GsonUtil.createGson();
                json = gson.toJson(keys, type);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        SharedPreferences.Editor settingsEditor = preferences.edit();
        if(!TextUtils.isEmpty(json)) {
            settingsEditor.putString("search_hot_keys", json);
        }else{
            settingsEditor.remove("search_hot_keys");
        }
        settingsEditor.commit();
    }

    public List<LibSearchKey> getForumSearchHotKeys(){
        // Same rule as getSearchHotKeys, for the forum list: an empty cache forces a reload.
        if (forumSearchHotKeys != null && !forumSearchHotKeys.isEmpty())
            return forumSearchHotKeys;
        String json = preferences.getString("search_forum_hot_keys", "");
        if(json.length() <= 0)
            return null;
        Gson gson = GsonUtil.createGson();
        Type type = new TypeToken<List<LibSearchKey>>(){}.getType();
        try {
            forumSearchHotKeys = gson.fromJson(json, type);
        }catch (Exception e){
            e.printStackTrace();
        }
        return forumSearchHotKeys;
    }

    public void setForumSearchHotKeys(List<LibSearchKey> keys){
        // Null removes the stored forum keys. The cache takes the list either way.
        forumSearchHotKeys = keys;
        String json = "";
        try {
            if (forumSearchHotKeys != null) {
                Type type = new TypeToken<List<LibSearchKey>>() {
                }.getType();
                Gson gson = GsonUtil.createGson();
                json = gson.toJson(keys, type);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        SharedPreferences.Editor settingsEditor = preferences.edit();
        if (!TextUtils.isEmpty(json)) {
            settingsEditor.putString("search_forum_hot_keys", json);
        } else {
            settingsEditor.remove("search_forum_hot_keys");
        }
        settingsEditor.commit();
    }

    public List<LibSearchKey> getArticleSearchHotKeys(){
        // Reloads when the cache is null or empty. It returns null with nothing stored.
        if (articleSearchHotKeys != null && !articleSearchHotKeys.isEmpty())
            return articleSearchHotKeys;
        String json = preferences.getString("search_article_hot_keys", "");
        if(json.length() <= 0)
            return null;
        Gson gson = GsonUtil.createGson();
        Type type = new TypeToken<List<LibSearchKey>>(){}.getType();
        try {
            articleSearchHotKeys = gson.fromJson(json, type);
        }catch (Exception e){
            e.printStackTrace();
        }
        return articleSearchHotKeys;
    }

    public void setArticleSearchHotKeys(List<LibSearchKey> keys){
        // Removes search_article_hot_keys for null. Otherwise the JSON is stored.
        articleSearchHotKeys = keys;
        String json = "";
        try {
            if (keys != null) {
                Type type = new TypeToken<List<LibSearchKey>>() {
                }.getType();
                Gson gson = GsonUtil.createGson();
                json = gson.toJson(keys, type);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        SharedPreferences.Editor settingsEditor = preferences.edit();
        if (!TextUtils.isEmpty(json)) {
            settingsEditor.putString("search_article_hot_keys", json);
        } else {
            settingsEditor.remove("search_article_hot_keys");
        }
        settingsEditor.commit();
    }

    public List<LibSearchKey> getFoodSearchHotKeys() {
        // Food keys follow the same reload-when-empty rule.
        if (foodSearchHotKeys != null && !foodSearchHotKeys.isEmpty())
            return foodSearchHotKeys;
        String json = preferences.getString("search_food_hot_keys", "");
        if(json.length() <= 0)
            return null;
        Gson gson = GsonUtil.createGson();
        Type type = new TypeToken<List<LibSearchKey>>() {
        }.getType();
        try {
            foodSearchHotKeys = gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return foodSearchHotKeys;
    }

    public void setFoodSearchHotKeys(List<LibSearchKey> keys) {
        // Null removes search_food_hot_keys. Otherwise the new JSON is committed.
        foodSearchHotKeys = keys;
        String json = "";
        try {
            if (foodSearchHotKeys != null) {
                Type type = new TypeToken<List<LibSearchKey>>() {
                }.getType();
                Gson gson = GsonUtil.createGson();
                json = gson.toJson(keys, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor settingsEditor = preferences.edit();
        if (!TextUtils.isEmpty(json)) {
            settingsEditor.putString("search_food_hot_keys", json);
        } else {
            settingsEditor.remove("search_food_hot_keys");
        }
        settingsEditor.commit();
    }

    public List<HotKey> getCommunitySearchHotKeys() {
        // Community keys are HotKey objects, not LibSearchKey, and follow the same cache rule.
        if (communitySearchHotKeys != null && !communitySearchHotKeys.isEmpty())
            return communitySearchHotKeys;
        String json = preferences.getString("search_community_hot_keys", "");
        if(json.length() <= 0)
            return null;
        Gson gson = GsonUtil.createGson();
        Type type = new TypeToken<List<HotKey>>() {
        }.getType();
        try {
            communitySearchHotKeys = gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return communitySearchHotKeys;
    }

    public void setCommunitySearchHotKeys(List<HotKey> communitySearchHotKeys) {
        // Null removes the stored community keys. The field is updated first in every case.
        this.communitySearchHotKeys = communitySearchHotKeys;
        String json = "";
        try {
            if (communitySearchHotKeys != null) {
                Type type = new TypeToken<List<HotKey>>() {
                }.getType();
                Gson gson = GsonUtil.createGson();
                json= gson.toJson(communitySearchHotKeys, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor settingsEditor = preferences.edit();
        if (!TextUtils.isEmpty(json)) {
            settingsEditor.putString("search_community_hot_keys", json);
        } else {
            settingsEditor.remove("search_community_hot_keys");
        }
        settingsEditor.commit();
    }

    public List<LibSearchKey> getRecipeSearchHotKeys() {
        // Recipe keys, with the same reload-when-empty rule and null when nothing is stored.
        if (recipeSearchHotKeys != null && !recipeSearchHotKeys.isEmpty())
            return recipeSearchHotKeys;
        String json = preferences.getString("search_recipe_hot_keys", "");
        if(json.length() <= 0)
            return null;
        Gson gson = GsonUtil.createGson();
        Type type = new TypeToken<List<LibSearchKey>>() {
        }.getType();
        try {
            recipeSearchHotKeys = gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return recipeSearchHotKeys;
    }

    public void setRecipeSearchHotKeys(List<LibSearchKey> keys) {
        // Null removes the stored recipe keys.
        recipeSearchHotKeys = keys;
        String json = "";
        try {
            if (recipeSearchHotKeys != null) {
                Type type = new TypeToken<List<LibSearchKey>>() {
                }.getType();
                Gson gson = GsonUtil.createGson();
                json = gson.toJson(keys, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor settingsEditor = preferences.edit();
        if (!TextUtils.isEmpty(json)) {
            settingsEditor.putString("search_recipe_hot_keys", json);
        } else {
            settingsEditor.remove("search_recipe_hot_keys");
        }
        settingsEditor.commit();
    }

    public List<LibSearchKey> getSaleSearchHotKeys() {
        // Sale keys, with the same cache rule as the other search key getters.
        if (saleSearchHotKeys != null && !saleSearchHotKeys.isEmpty())
            return saleSearchHotKeys;
        String json = preferences.getString("search_sale_hot_keys", "");
        if(json.length() <= 0)
            return null;
        Gson gson = GsonUtil.createGson();
        Type type = new TypeToken<List<LibSearchKey>>() {
        }.getType();
        try {
            saleSearchHotKeys = gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return saleSearchHotKeys;
    }

    public void setSaleSearchHotKeys(List<LibSearchKey> keys) {
        // Unlike the other search key setters, this one never removes the key. It writes whenever
        // serialization yields a non-empty string.
        saleSearchHotKeys = keys;
        String json = "";
        try {
            Type type = new TypeToken<List<LibSearchKey>>() {
            }.getType();
            Gson gson = GsonUtil.createGson();
            json = gson.toJson(keys, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(json)) {
            SharedPreferences.Editor settingsEditor = preferences.edit();
            settingsEditor.putString("search_sale_hot_keys", json);
            settingsEditor.commit();
        }
    }

    public synchronized List<VaccineInfo> getVaccineList(){
        // Synchronized. It returns the cache, else parses vaccineDataList, and gives null when
        // nothing is stored.
        if(vaccineInfos!=null)
            return vaccineInfos;
        String json = preferences.getString("vaccineDataList", "");
        if(json.length() <= 0)
            return null;
        Gson gson = GsonUtil.createGson();
        Type type = new TypeToken<List<VaccineInfo>>(){}.getType();
        try {
            vaccineInfos = gson.fromJson(json, type);
        }catch (Exception e){
            e.printStackTrace();
        }
        return vaccineInfos;
    }

    public synchronized void setVaccineList(List<VaccineInfo> vacs){
        // Null or empty lists are ignored, so the stored vaccine list can only be replaced, never
        // cleared, here. It writes with apply.
        if (vacs != null && !vacs.isEmpty()) {
            vaccineInfos = vacs;
            String json = "";
            try {
                Type type = new TypeToken<List<VaccineInfo>>() {}.getType();
                Gson gson = GsonUtil.createGson();
                json = gson.toJson(vacs, type);
            }catch (Exception e){
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(json)) {
                SharedPreferences.Editor settingsEditor = preferences.edit();
                settingsEditor.putString("vaccineDataList", json);
                settingsEditor.apply();
            }
        }
    }

    public ArrayList<FarmData> getOldFarmDataList(){
        // Loads from FarmDao on the first call and caches the result. If the query returns null,
        // the next call queries again.
        if(farmDataList==null){
            FarmDao farmDao = FarmDao.Instance();
            farmDataList = farmDao.queryList();
        }
        return farmDataList;
    }

    public void setFarmDataList(ArrayList<FarmData> farmDataList){
        // Delegates to FarmMgr. The farmDataList cache here is not touched, so getOldFarmDataList
        // keeps returning what it loaded earlier.
        FarmMgr farmMgr = FarmMgr.getInstance();
        farmMgr.setFarmDataList(farmDataList);
    }

    public void clearFarmDb(){
        // Delegates the farm database clear to FarmMgr.
        FarmMgr farmMgr = FarmMgr.getInstance();
        farmMgr.clearFarmDb();
    }

    public static String getCaptureTempPath(){
        // Static accessors that return the fixed folder constants above. They create no
        // directories.
        return CAPTURE_TEMP_DIR;
    }
    public static String getUploadActPath(){
        return UPLOAD_ACT_DIR;
    }

    public static String getUploadEventPath(){
        return UPLOAD_EVENT_DIR;
    }

    public static String getUploadPregnantPath(){
        return UPLOAD_PREGNANT_DIR;
    }

    public static String getUploadCommunityPath(){
        return UPLOAD_COMMUNITY_DIR;
    }

    public static String getUploadImPath(){
        return UPLOAD_IM_DIR;
    }

    public static String getMusicPath(){
        return MUSIC_DIR;
    }

    public static String getFontPath(){
        return FONT_DIR;
    }

    public static String getSnsFilePath(){
        return SNS_FILES_DIR;
    }

    public static String getDeleteFilePath(){
        return DELETE_CACHE_DIR;
    }

    public static String getMarketAppCachePath(){
        return MARKET_FILES_DIR;
    }

    public static String getLitNewsCachePath(){
        return LITVIEWS_FILES_DIR;
    }

    public static String getFeedbackCachePath() {
        return FEEDBACK_FILES_DIR;
    }

    public static String getForumCategoryCachePath(){
        return FORUM_CATEGORY_FILES_DIR;
    }

    public static String getAdBannerCachePath(){
        return AD_BANNER_FILES_DIR;
    }

    public static String getTreasuryCachePath(){
        return TREASURY_FILES_DIR;
    }

    public static String getForumPromotionCachePath(){
        return FORUM_PROMOTION_FILES_DIR;
    }

    public static String getMallGoodCachePath(){
        return MALL_GOOD_FILES_DIR;
    }

    public static String getCommunityCachePath(){
        return COMMUNITY_FILES_DIR;
    }

    public static String getLrcCachePath(){
        return LRC_FILES_DIR;
    }

    public static String getIMCachePath(){
        return IM_FILES_DIR;
    }

    public static String getIMPath(){
        return IM_DIR;
    }

    public static String getMallNoticeCachePath(){
        return MALL_NOTICE_FILES_DIR;
    }

    public static String getMallTemplateCachePath(){
        return MALL_TEMPLATE_FILES_DIR;
    }

    public static String getMallDetailCachePath(){
        return MALL_DETAIL_FILES_DIR;
    }

    public static String getVideoPath(){
        return VIDEO_DIR;
    }

    public static String getBBStoryVideoPath(){
        return BBSTORY_VIDEO_DIR;
    }

    public static String getEventCachePath(){
        return EVENT_FILES_DIR;
    }

    public static String getPregnentCachePath(){
        return PREGNENT_FILES_DIR;
    }

    public static String getBBStoryCachePath(){return BBSTORY_DIR;}

    public static String getBBStoryMusicCachePath(){return BBSTORY_MUSIC_DIR;}

    public static String getBBStoryTemplateCachePath(){return BBSTORY_TEMPLATE_DIR;}

    public static String getBBStoryTextCachePath(){return BBSTORY_TEXT_DIR;}

    public static String getIdeaCachePath() {
        return IDEA_CACHE;
    }
    public static String getCourseCachePath() {
        return COURSE_CACHE;
    }

    public boolean getNeedClearCache() {
        // Defaults to true, so a cache clear counts as needed until false is saved.
        return preferences.getBoolean("clear_cache", true);
    }

    public void setNeedClearCache(boolean needClearCache) {
        SharedPreferences.Editor settingsEditor = preferences.edit();
        settingsEditor.putBoolean("clear_cache", needClearCache);
        settingsEditor.commit();
    }

    public void setGetuiClientId(String clientId){
        // Returns without doing anything if preferences is null. An empty id removes the key;
        // Xiaomi and Huawei ids follow the same rule.
        if (preferences == null)
            return;
        SharedPreferences.Editor settingsEditor = preferences.edit();
        if(!TextUtils.isEmpty(clientId)) {
            settingsEditor.putString("getui_client_id", clientId);
        }else{
            settingsEditor.remove("getui_client_id");
        }
        settingsEditor.commit();
    }

    public String getGetuiClientId(){
        // Null when no preferences exist or no id is stored.
        if (preferences == null)
            return null;
        return preferences.getString("getui_client_id", null);
    }

    public void setXiaomiClientId(String clientId){
        if (preferences == null)
            return;
        SharedPreferences.Editor settingsEditor = preferences.edit();
        if(!TextUtils.isEmpty(clientId)) {
            settingsEditor.putString("xiaomi_client_id", clientId);
        }else{
            settingsEditor.remove("xiaomi_client_id");
        }
        settingsEditor.commit();
    }

    public String getXiaomiClientId(){
        if (preferences == null)
            return null;
        return preferences.getString("xiaomi_client_id", null);
    }

    public void setHuaweiClientId(String clientId){
        if (preferences == null)
            return;
        SharedPreferences.Editor settingsEditor = preferences.edit();
        if (!TextUtils.isEmpty(clientId)) {
            settingsEditor.putString("huawei_client_id", clientId);
        } else {
            settingsEditor.remove("huawei_client_id");
        }
        settingsEditor.commit();
    }

    public String getHuaweiClientId(){
        if (preferences == null)
            return null;
        return preferences.getString("huawei_client_id", null);
    }


    /**
     * Caches for the methods below: babyCountMap holds change-model times per baby, the three
     * seckill maps hold per-id dates and hours, and cachedFlagMap holds message group times per
     * user id.
     */
    private HashMap<Long, Long> babyCountMap = null;
    private long lastCheckAvatarTime = 0;
    private HashMap<Long, Long> secKillTopicDates;
    private HashMap<Long, Long> lastTipTimeMap;
    private HashMap<Long, Integer> dailyCountMap;
    private HashMap<Long, Long> cachedFlagMap;
	//------------------------------------------------------------------------------
	private static final String USER_REMIND_CONFIG = "user_remind_config" ;

    public UserRemindConfig getUserRemindConfig() {
    	// Cached config first, then parsed from storage. It returns null when the key is empty or
    	// absent.
    	if(userRemindConfig!=null){
    		return userRemindConfig ;
    	}
		String value = preferences.getString(USER_REMIND_CONFIG, "");
		if (TextUtils.isEmpty(value))
			return null;
		Gson gson = GsonUtil.createGson();
		try {
			userRemindConfig = gson.fromJson(value, UserRemindConfig.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userRemindConfig ;
	}

    public void  setUserRemindConfig(UserRemindConfig userRemindConfig){
    	// A null config removes the key. The field takes the value either way.
    	this.userRemindConfig = userRemindConfig ;
    	String value = null;
    	if(userRemindConfig!=null){
			Gson gson = GsonUtil.createGson();
			value = gson.toJson(userRemindConfig) ;
    	}
		SharedPreferences.Editor editor = preferences.edit();
		if(TextUtils.isEmpty(value)){
			editor.remove(USER_REMIND_CONFIG) ;
		}else{
			editor.putString(USER_REMIND_CONFIG, value);
		}
		editor.commit() ;
    }

    //新手引导是否要更新
    private static final int GUIDE_PAGE_VERSION_INT = 4;
    public boolean isGuideUpdated(int width, int height) {
        // Screens both under 480 wide and under 800 high never get the guide; 480 by 700 passes on
        // to the version test because the width is not under 480. Otherwise the result is true
        // while the saved guide version is below 4: saved 3 gives true, saved 4 gives false.
        if (width < 480 && height < 800) {
            return false;
        }

        return GUIDE_PAGE_VERSION_INT > getGuidePageVersion();
    }

    public void setServerUrl(int type, String url) {
        // Type codes: 0 test, 1 official, 2 PRER, 3 custom url, 4 dev. HOST_NAME and APP_KEY are
        // statics, so the switch affects every instance and getHost(true). Any other type value
        // leaves them unchanged but still re-saves and pushes the current ones.
        if (type == 0) {
            // 测试环境
            HOST_NAME = "http://apitest.appserver.example";
            APP_KEY = "YOUR_TEST_APP_KEY";
            setIsTestCustom(2);
            AliAnalytics.setLogHubUrl(LOGHUB_HOST_TEST + LOGHUB_API, true);
        } else if (type == 1) {
            // 正式环境
            HOST_NAME = "http://api.appserver.example";
            APP_KEY = "YOUR_APP_KEY";
            setIsTestCustom(1);
            AliAnalytics.setLogHubUrl(LOGHUB_HOST_OFFICIAL + LOGHUB_API, false);
        } else if (type == 2) {
            //正式预览
            HOST_NAME = "http://apiprer.appserver.example";
            APP_KEY = "YOUR_APP_KEY";
            setIsTestCustom(3);
            AliAnalytics.setLogHubUrl(LOGHUB_HOST_PRER + LOGHUB_API, false);
        } else if (type == 3) {
            // 自定义
            HOST_NAME = url;
            APP_KEY = "YOUR_TEST_APP_KEY";
            setIsTestCustom(4);
            AliAnalytics.setLogHubUrl(LOGHUB_HOST_TEST + LOGHUB_API, true);
        }else if(type == 4){
            //构建环境
            HOST_NAME = "http://apidev.appserver.example";
            APP_KEY = "YOUR_TEST_APP_KEY";
            setIsTestCustom(2);
            AliAnalytics.setLogHubUrl(LOGHUB_HOST_TEST + LOGHUB_API, true);
        }
        // Order matters: the statics are set first, then this instance's host is copied and saved,
        // and only then does the native engine receive the matching key and host.
        cachedText = new String(HOST_NAME);
        setHost(cachedText);

        BTEngine.singleton().native_setAppKey(APP_KEY);
        BTEngine.singleton().native_setHost(HOST_NAME);
    }

    public long getRepeatedMommyDaddyTime(String identity) {
        // Loads the stored map once. With nothing stored, an empty map is cached so later calls
        // skip storage, and 0 is returned. Unknown identities also give 0.
        if (keyIdMap == null) {
            keyIdMap = loadRepeatedMommyDaddyTimes();
            if (keyIdMap == null) {
                keyIdMap = new HashMap<String, Long>();
                return 0;
            }
        }
        if (keyIdMap.get(identity) != null) {
            return keyIdMap.get(identity);
        }
        return 0;
    }

    public void setRepeatedMommyDaddyTime(long time, String identity) {
        // If getRepeatedMommyDaddyTime has not loaded the stored map yet, a fresh map is started
        // here, and saving it replaces whatever was stored.
        if (keyIdMap == null) {
            keyIdMap = new HashMap<String, Long>();
        }
        keyIdMap.put(identity, time);
        saveRepeatedMommyDaddyTimes(keyIdMap);
    }

    private void saveRepeatedMommyDaddyTimes(HashMap<String, Long> map) {
        // Skips the write when the map is null or serialization gives an empty string.
        if (map != null) {
            String str = "";
            try {
                Type type = new TypeToken<HashMap<String, Long>>() {}
                        .getType();
                Gson gson = GsonUtil.createGson();
                str = gson.toJson(map, type);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(str)) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("repeat_mommy_daddy", str);
                editor.commit();
            }
        }
    }

    private HashMap<String, Long> loadRepeatedMommyDaddyTimes() {
        // Returns null both for nothing stored and for a parse failure.
        String str = preferences.getString("repeat_mommy_daddy", "");
        if (TextUtils.isEmpty(str)) return null;
        HashMap<String, Long> map = null;
        try {
            Type type = new TypeToken<HashMap<String, Long>>() {}
                    .getType();
            Gson gson = GsonUtil.createGson();
            map = gson.fromJson(str, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    public void setConfigUserType(int userType) {
        // getConfigUserType returns -1 until this has stored a type.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("user_type", userType);
        editor.commit();
    }

    public int getConfigUserType() {
        return preferences.getInt("user_type", -1);
    }

    public void setConfigUserComeInTime(int time) {
        // The lit news come-in time defaults to 0 in its getter.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("lit_news_comein_time", time);
        editor.commit();
    }

    public int getConfiguserComeInTime() {
        return preferences.getInt("lit_news_comein_time", 0);
    }

    public void setConfigNewsDialogShow(boolean isShow) {
        // The dialog flag defaults to false when it was never saved.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("lit_news_dialog_show", isShow);
        editor.commit();
    }

    public boolean getConfigNewsDialogShow() {
        return preferences.getBoolean("lit_news_dialog_show", false);
    }

    public void setConfigPhoneBindShow(boolean isShow) {
        // Defaults to false, meaning the phone binding prompt has not yet been shown.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("user_phone_bind_showed", isShow);
        editor.commit();
    }

    public boolean isConfigPhoneBindShow() {
        return preferences.getBoolean("user_phone_bind_showed", false);
    }

    public void setConfigEventRedTime(int time) {
        // Defaults to 0 in getConfigEventRedTime.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("event_red_poi_time", time);
        editor.commit();
    }

    public int getConfigEventRedTime() {
        return preferences.getInt("event_red_poi_time", 0);
    }

    public String getRepeatedBabysNeed2Merge() {
        // The raw stored string, or null. No parsing is done here.
        return preferences.getString("repeated_baby_id_need_to_merge", null);
    }

    public void setRepeatedBabysNeed2Merge(String str) {
        // Empty input removes the key.
        SharedPreferences.Editor editor = preferences.edit();
        if (!TextUtils.isEmpty(str)) {
            editor.putString("repeated_baby_id_need_to_merge", str);
        } else {
            editor.remove("repeated_baby_id_need_to_merge");
        }
        editor.commit();
    }

    public List<String> getRepeatedBabysNot2Merge() {
        // Parses a JSON string list. It gives null when nothing is stored or parsing fails.
        String str = preferences.getString("repeated_baby_id_not_merge", "");
        if (TextUtils.isEmpty(str)) return null;
        List<String> list = null;
        try {
            Type type = new TypeToken<List<String>>() {}.getType();
            Gson gson = GsonUtil.createGson();
            list = gson.fromJson(str, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public void setRepeatedBabysNot2Merge(List<String> list) {
        // A null list or failed serialization removes the key.
        String str = "";
        if (list != null) {
            try {
                Type type = new TypeToken<List<String>>() {}.getType();
                Gson gson = GsonUtil.createGson();
                str = gson.toJson(list, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        SharedPreferences.Editor editor = preferences.edit();
        if (!TextUtils.isEmpty(str)) {
            editor.putString("repeated_baby_id_not_merge", str);
        } else {
            editor.remove("repeated_baby_id_not_merge");
        }
        editor.commit();
    }

    /*************************************************************
     * 换模版时间
     *************************************************************/

    public long getChangeModelTime(long bid) {
        // Lazy load of pgnt_change_model_time into babyCountMap. It returns 0 for an unknown baby
        // or when nothing is stored.
        if (babyCountMap == null) {
            String json = preferences.getString("pgnt_change_model_time", null);
            if (!TextUtils.isEmpty(json)) {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<HashMap<Long, Long>>() {}.getType();
                try {
                    babyCountMap = gson.fromJson(json, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (babyCountMap != null && babyCountMap.containsKey(bid)) {
                    return babyCountMap.get(bid);
                }
            }
        } else {
            if (babyCountMap.containsKey(bid)) {
                return babyCountMap.get(bid);
            }
        }
        return 0;
    }

    public void removeChangeModelTimeByBID(List<BabyData> babyList) {
        // Works only on the loaded map. The early returns leave storage untouched when the list or
        // the map is null.
        if (babyList == null) return;
        if (babyCountMap == null) return;
        boolean isChange = false;
        for (int i = 0; i < babyList.size(); i++) {
            long bid = babyList.get(i).getBID();
            if (babyCountMap.containsKey(bid)) {
                babyCountMap.remove(bid);
                isChange = true;
            }
        }
        if (isChange) {
            String json = "";
            try {
                Type type = new TypeToken<HashMap<Long, Long>>() {}.getType();
                Gson gson = GsonUtil.createGson();
                json = gson.toJson(babyCountMap, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("pgnt_change_model_time", json);
            editor.commit();
        }
    }

    public void updateChangeModelTimeByBID(long bid, long time) {
        // Loads the stored map if needed, puts the baby's time, and rewrites the whole map.
        if (babyCountMap == null) {
            String json = preferences.getString("pgnt_change_model_time", null);
            if (!TextUtils.isEmpty(json)) {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<HashMap<Long, Long>>() {}.getType();
                try {
                    babyCountMap = gson.fromJson(json, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (babyCountMap != null) {
                    babyCountMap.put(bid, time);
                }
            } else {
                babyCountMap = new HashMap<Long, Long>();
                babyCountMap.put(bid, time);
            }
        } else {
            babyCountMap.put(bid, time);
        }

        String json = "";
        try {
            Type type = new TypeToken<HashMap<Long, Long>>() {}.getType();
            Gson gson = GsonUtil.createGson();
            json = gson.toJson(babyCountMap, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("pgnt_change_model_time", json);
        editor.commit();
    }

    public void setCommunityIds(long bid, CommunityIds ids) {
        // A null ids argument is ignored. Otherwise the stored map is always re-read, replacing
        // any in-memory copy, then this baby's ids are added and the map written back. When the
        // stored string is empty or fails to parse, a new map is started.
        if (ids == null) {
            return;
        }
        Gson gson = GsonUtil.createGson();
        SharedPreferences.Editor editor = preferences.edit();
        try {
            Type type = new TypeToken<HashMap<Long, CommunityIds>>() {}.getType();
            communityIdsMap = gson.fromJson(preferences.getString("community_start_id", ""), type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (communityIdsMap == null) {
            communityIdsMap = new HashMap<Long, CommunityIds>();
        }
        communityIdsMap.put(bid, ids);
        editor.putString("community_start_id", gson.toJson(communityIdsMap));
        editor.commit();
    }

    public void removeCommunityIds() {
        // Deletes the stored key only. A map already loaded into communityIdsMap stays and keeps
        // answering getCommunityIds until setCommunityIds reloads it.
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("community_start_id");
        editor.commit();
    }

    public CommunityIds getCommunityIds(long bId) {
        // Parses the stored map on first use. It returns null when the baby has no entry or the
        // map could not be loaded.
        if (communityIdsMap == null) {
            Gson gson = GsonUtil.createGson();
            try {
                Type type = new TypeToken<HashMap<Long, CommunityIds>>() {}.getType();
                communityIdsMap = gson.fromJson(preferences.getString("community_start_id", ""), type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (communityIdsMap != null) {
            return communityIdsMap.get(bId);
        }
        return null;
    }

    public int getChannel() {
        // Computed by BTDeviceInfoUtils from the context on every call; nothing is cached here.
        return BTDeviceInfoUtils.getChannel(context);
    }

    public void setMsgContentLastViewId(long lastViewId) {
        // Positive ids are saved. 0 or a negative id removes the key, so the getter then returns
        // 0.
        if (lastViewId > 0) {
            preferences.edit().putLong("msg_content_last_view_id", lastViewId).commit();
        } else {
            preferences.edit().remove("msg_content_last_view_id").commit();
        }
    }

    public long getMsgContentLastViewId() {
        return preferences.getLong("msg_content_last_view_id", 0);
    }
    public void setMsgFollowLastViewId(long lastViewId) {
        // Same rule for the follow id: a value of 0 or below deletes the stored key.
        if (lastViewId > 0) {
            preferences.edit().putLong("msg_follow_last_view_id", lastViewId).commit();
        } else {
            preferences.edit().remove("msg_follow_last_view_id").commit();
        }
    }

    public long getMsgFollowLastViewId() {
        return preferences.getLong("msg_follow_last_view_id", 0);
    }

    public void setMsgLikeLastViewId(long lastViewId) {
        // Same rule for the like id.
        if (lastViewId > 0) {
            preferences.edit().putLong("msg_like_last_view_id", lastViewId).commit();
        } else {
            preferences.edit().remove("msg_like_last_view_id").commit();
        }
    }

    public long getMsgLikeLastViewId() {
        return preferences.getLong("msg_like_last_view_id", 0);
    }

    public void setMsgFollowLikeItem(InterActionMsgBaseActivity.FollowLikeItem followLikeItem) {
        // A null item removes the stored JSON. Otherwise the item is serialized and committed.
        if (followLikeItem != null) {
            Gson gson = GsonUtil.createGson();
            preferences.edit().putString("msg_follow_like_item", gson.toJson(followLikeItem)).commit();
        } else {
            preferences.edit().remove("msg_follow_like_item").commit();
        }
    }

    public InterActionMsgBaseActivity.FollowLikeItem getMsgFollowLikeItem() {
        // Parses a new object on each call. It returns null when nothing is stored or parsing
        // fails.
        String str = preferences.getString("msg_follow_like_item", "");
        if (!TextUtils.isEmpty(str)) {
            Gson gson = GsonUtil.createGson();
            try {
                return gson.fromJson(str, InterActionMsgBaseActivity.FollowLikeItem.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void setCommunityCommentDelete(boolean isDelete) {
        // Defaults to false in isCommunityCommentDelete.
        preferences.edit().putBoolean("community_comment_delete", isDelete).commit();
    }

    public boolean isCommunityCommentDelete() {
        return preferences.getBoolean("community_comment_delete", false);
    }

    public void setMallSecKillTopicDate(long bid, long time){
        // Only entries already in memory are kept. If getMallSecKillTopicDate has not loaded the
        // stored map, a fresh map is started and the stored JSON is replaced by it.
        if(secKillTopicDates == null){
            secKillTopicDates = new HashMap<Long, Long>();
        }
        secKillTopicDates.put(bid, time);

        Gson gson = GsonUtil.createGson();
        preferences.edit().putString("mall_seckill_topic_date", gson.toJson(secKillTopicDates)).commit();
    }

    public long getMallSecKillTopicDate(long bid){
        // Loads the stored map on first use. It returns 0 for unknown ids.
        if(secKillTopicDates == null){
            String json = preferences.getString("mall_seckill_topic_date","");
            if(!TextUtils.isEmpty(json)){
                Gson gson = GsonUtil.createGson();
                try{
                    secKillTopicDates = gson.fromJson(json, new TypeToken<HashMap<Long, Long>>(){}.getType());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        if(secKillTopicDates != null && secKillTopicDates.containsKey(bid)){
            return secKillTopicDates.get(bid);
        }
        return 0;
    }

    public void setMallSecKillLocalTopicDate(long bid, long time){
        // Same in-memory-only start as setMallSecKillTopicDate. The write is wrapped in a catch.
        if(lastTipTimeMap == null){
            lastTipTimeMap = new HashMap<Long, Long>();
        }
        lastTipTimeMap.put(bid, time);
        Gson gson = GsonUtil.createGson();
        try{
            preferences.edit().putString("mall_seckill_local_date", gson.toJson(lastTipTimeMap)).commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public long getMallSecKillLocalTopicDate(long bid){
        // Loads mall_seckill_local_date on first use, with a default of 0.
        if(lastTipTimeMap == null){
            String json = preferences.getString("mall_seckill_local_date","");
            if(!TextUtils.isEmpty(json)){
                Gson gson = GsonUtil.createGson();
                try{
                    lastTipTimeMap = gson.fromJson(json, new TypeToken<HashMap<Long, Long>>(){}.getType());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        if(lastTipTimeMap != null && lastTipTimeMap.containsKey(bid)){
            return lastTipTimeMap.get(bid);
        }
        return 0;
    }

    public void setMallSecKillHours(long bid, int hours){
        // Starts a new map when none is loaded, then stores all hours as JSON.
        if(dailyCountMap == null){
            dailyCountMap = new HashMap<Long, Integer>();
        }

        dailyCountMap.put(bid, hours);

        Gson gson = GsonUtil.createGson();
        preferences.edit().putString("mall_seckill_hours", gson.toJson(dailyCountMap)).commit();
    }

    public int getMallSecKillHours(long bid){
        // Per-id hours, with 0 when the id is missing or nothing is stored.
        if(dailyCountMap == null){
            String json = preferences.getString("mall_seckill_hours", "");
            if(!TextUtils.isEmpty(json)){
                Gson gson = GsonUtil.createGson();
                try{
                    dailyCountMap = gson.fromJson(json, new TypeToken<HashMap<Long, Integer>>(){}.getType());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        if(dailyCountMap != null && dailyCountMap.containsKey(bid)){
            return dailyCountMap.get(bid);
        }

        return 0;
    }

    public void removeMallSecKillTopicDate(){
        // Clears and nulls the cache and deletes the key, so later getters read nothing. The two
        // removal methods below do the same for their maps.
        if(secKillTopicDates != null){
            secKillTopicDates.clear();
            secKillTopicDates = null;
        }
        preferences.edit().remove("mall_seckill_topic_date").commit();
    }

    public void removeMallSecKillLocalTopicDate(){
        if(lastTipTimeMap != null){
            lastTipTimeMap.clear();
            lastTipTimeMap = null;
        }
        preferences.edit().remove("mall_seckill_local_date").commit();
    }

    public void removeMallSecKillHours(){
        if(dailyCountMap != null){
            dailyCountMap.clear();
            dailyCountMap = null;
        }
        preferences.edit().remove("mall_seckill_hours").commit();
    }
    public long getMsgGroupUpdateTime(){
        // The map is keyed by the current user's uid from UserMgr, so each account keeps its own
        // time. It returns 0 when that user has none.
        long uid = BTEngine.singleton().getUserMgr().getUID();
        if(cachedFlagMap == null) {
            String json = null;
            try{
                json = preferences.getString("msg_group_update_time", null);
            }catch (Exception e){
                e.printStackTrace();
            }

            if(!TextUtils.isEmpty(json)){
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<HashMap<Long, Long>>(){}.getType();
                try{
                    cachedFlagMap = gson.fromJson(json, type);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        if(cachedFlagMap != null && cachedFlagMap.containsKey(uid)){
           return cachedFlagMap.get(uid);
        }
        return 0;
    }

    public void setMsgGroupUpdateTime(long pts){
        // Loads the stored map if needed so other users' times are kept, then stores pts for the
        // current uid.
        if(cachedFlagMap == null){
            String json = null;
            try{
                json = preferences.getString("msg_group_update_time", null);
            }catch (Exception e){
                e.printStackTrace();
            }

            if(!TextUtils.isEmpty(json)){
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<HashMap<Long, Long>>(){}.getType();
                try{
                    cachedFlagMap = gson.fromJson(json, type);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        if(cachedFlagMap == null){
            cachedFlagMap = new HashMap<>();
        }
        cachedFlagMap.put(BTEngine.singleton().getUserMgr().getUID(), pts);
        String json = "";
        try {
            Type type = new TypeToken<HashMap<Long, Long>>() {}.getType();
            json = GsonUtil.createGson().toJson(cachedFlagMap, type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("msg_group_update_time", json);
        editor.commit();
    }

    public synchronized void updateMsgGroupUnreadCount(ConcurrentHashMap<String, Integer> groupUnreadCountMap){
        // Synchronized with initMsgGroupUnreadCount. A null map writes nothing.
        if(groupUnreadCountMap != null){
            String json = null;
            try{
                json = GsonUtil.createGson().toJson(groupUnreadCountMap);
            }catch (Exception e){
                e.printStackTrace();
            }
            preferences.edit().putString("msg_group_unread_count", json).commit();
        }
    }

    public synchronized ConcurrentHashMap<String, Integer> initMsgGroupUnreadCount(){
        // Returns a new ConcurrentHashMap parsed from storage, or null when nothing is stored or
        // parsing fails.
        String json = preferences.getString("msg_group_unread_count", null);
        if(!TextUtils.isEmpty(json)){
            Type type = new TypeToken<ConcurrentHashMap<String, Integer>>(){}.getType();
            try{
                return GsonUtil.createGson().fromJson(json, type);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }

    public long getLastCheckAvatarTime() {
        // Reloads while the time is 0 or below. A positive time is served from memory.
        if(lastCheckAvatarTime <= 0) {
            lastCheckAvatarTime = preferences.getLong("last_check_avatar_time", 0);
        }
        return lastCheckAvatarTime;
    }

    public void setLastCheckAvatarTime(long time) {
        lastCheckAvatarTime = time;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("last_check_avatar_time", lastCheckAvatarTime);
        editor.commit();
    }



    private HashMap<Long, Boolean> babyDynamicNeedRefresh = null;
    private HashMap<Long, Boolean> classDynamicNeedRefresh = null;

    public void setBabyDynamicHistoryId(HashMap<String, Long> ids) {
        // No in-memory cache. Each call serializes the whole map and commits it.
        String idsListText = null;
        try {
            Gson gson = GsonUtil.createGson();
            idsListText = gson.toJson(ids);
        } catch (Exception e) { e.printStackTrace(); }
        SharedPreferences.Editor sp = preferences.edit();
        sp.putString("baby_dynamic_history_id", idsListText);
        sp.commit();
    }

    public HashMap<String, Long> getBabyDynamicHistoryId() {
        // Parses a new map on each call. It returns null when nothing is stored.
        String idsListText = preferences.getString("baby_dynamic_history_id", null);
        if (!TextUtils.isEmpty(idsListText)) {
            Gson gson = GsonUtil.createGson();
            Type type = new TypeToken<HashMap<String, Long>>() {}.getType();
            HashMap<String, Long> historyIds = null;
            try{
                historyIds = gson.fromJson(idsListText, type);
            } catch (Exception e) { e.printStackTrace(); }
            return historyIds;
        }
        return null;
    }

    public void setBabyDynamicNeedRefresh(long bid, boolean needRefresh) {
        // If the stored JSON cannot be parsed, a new map is started instead of skipping the put,
        // so the entry is always recorded.
        if (babyDynamicNeedRefresh == null) {
            String strBid = preferences.getString("dynamic_refresh_baby", null);
            if (!TextUtils.isEmpty(strBid)) {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<HashMap<Long, Boolean>>() {}.getType();
                try {
                    babyDynamicNeedRefresh = gson.fromJson(strBid, type);
                }catch (Exception ex) {
                }
                if (babyDynamicNeedRefresh == null) {
                    babyDynamicNeedRefresh = new HashMap<>();
                }
                babyDynamicNeedRefresh.put(bid, needRefresh);
            }else {
                babyDynamicNeedRefresh = new HashMap<>();
                babyDynamicNeedRefresh.put(bid, needRefresh);
            }
        }else {
            babyDynamicNeedRefresh.put(bid, needRefresh);
        }
        String content = "";
        try {
            Gson gson = GsonUtil.createGson();
            Type type = new TypeToken<HashMap<Long, Boolean>>() {}.getType();
            content = gson.toJson(babyDynamicNeedRefresh, type);
        }catch (Exception e){
        }
        SharedPreferences.Editor sp = preferences.edit();
        sp.putString("dynamic_refresh_baby", content);
        sp.commit();
    }

    public boolean needBabyDynamicNeedRefresh(long bid) {
        // Defaults to false when the baby has no entry or nothing is stored.
        if (babyDynamicNeedRefresh == null) {
            String strBid = preferences.getString("dynamic_refresh_baby", null);
            if (!TextUtils.isEmpty(strBid)) {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<HashMap<Long, Boolean>>() {}.getType();
                try {
                    babyDynamicNeedRefresh = gson.fromJson(strBid, type);
                }catch (Exception ex) {
                }
            }
        }
        if (babyDynamicNeedRefresh != null && babyDynamicNeedRefresh.containsKey(bid)){
            return babyDynamicNeedRefresh.get(bid);
        }
        return false;
    }

    public void setClassDynamicNeedRefresh(long bid, boolean needRefresh) {
        // Same as setBabyDynamicNeedRefresh, for classes, under dynamic_refresh_class.
        if (classDynamicNeedRefresh == null) {
            String strBid = preferences.getString("dynamic_refresh_class", null);
            if (!TextUtils.isEmpty(strBid)) {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<HashMap<Long, Boolean>>() {}.getType();
                try {
                    classDynamicNeedRefresh = gson.fromJson(strBid, type);
                }catch (Exception ex) {
                }
                if (classDynamicNeedRefresh == null) {
                    classDynamicNeedRefresh = new HashMap<>();
                }
                classDynamicNeedRefresh.put(bid, needRefresh);
            }else {
                classDynamicNeedRefresh = new HashMap<>();
                classDynamicNeedRefresh.put(bid, needRefresh);
            }
        }else {
            classDynamicNeedRefresh.put(bid, needRefresh);
        }
        String content = "";
        try {
            Gson gson = GsonUtil.createGson();
            Type type = new TypeToken<HashMap<Long, Boolean>>() {}.getType();
            content = gson.toJson(classDynamicNeedRefresh, type);
        }catch (Exception e){
        }
        SharedPreferences.Editor sp = preferences.edit();
        sp.putString("dynamic_refresh_class", content);
        sp.commit();
    }

    public boolean needClassDynamicNeedRefresh(long bid) {
        // Defaults to false when the class has no entry.
        if (classDynamicNeedRefresh == null) {
            String strBid = preferences.getString("dynamic_refresh_class", null);
            if (!TextUtils.isEmpty(strBid)) {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<HashMap<Long, Boolean>>() {}.getType();
                try {
                    classDynamicNeedRefresh = gson.fromJson(strBid, type);
                }catch (Exception ex) {
                }
            }
        }
        if (classDynamicNeedRefresh != null && classDynamicNeedRefresh.containsKey(bid)){
            return classDynamicNeedRefresh.get(bid);
        }
        return false;
    }

    public void setOperator(boolean isOperator) {
        // isOperator defaults to false.
        preferences.edit().putBoolean("is_operator", isOperator).commit();
    }

    public boolean isOperator() {
        return preferences.getBoolean("is_operator", false);
    }

    final private static String AD_BANNER_BLACK_LIST = "ad_black_list_new";
    /**
     * Null or empty maps return early, so an empty map cannot clear storage;
     * removeAdBannerBlackList does that.
     */
    public void setAdBannerBlackList(HashMap<Long, Long> blacklist) {
        //    key: pid, value: 加入黑名单的时间
        if(blacklist == null || blacklist.isEmpty()) return;
        SharedPreferences.Editor sp = preferences.edit();
        try {
            Gson gson = GsonUtil.createGson();
            if(blacklist.isEmpty()) {
                sp.remove(AD_BANNER_BLACK_LIST);
            }else {
                sp.putString(AD_BANNER_BLACK_LIST, gson.toJson(blacklist));
            }
            sp.apply();
        } catch (Exception e) { e.printStackTrace(); }
    }

    private static final String AD_BLACK_AID_LIST = "ad_black_aid_list";
    /**
     * 保存计划类型为 1 的广告 aid 黑名单
     */

    private void saveAdBlackAidList(ArrayList<Long> ad) {
        // An empty list returns without writing, so an existing stored list is never replaced by
        // an empty one here.
        if(ad == null || ad.isEmpty()) return;
        SharedPreferences.Editor sp = preferences.edit();
        try {
            Gson gson = GsonUtil.createGson();
            sp.putString(AD_BLACK_AID_LIST, gson.toJson(ad));
            sp.apply();
        } catch (Exception e) { e.printStackTrace(); }
    }

    public void removeAdBannerBlackList() {
        // Clears both blacklists: the banner map keyed by pid and the aid list.
        preferences.edit().remove(AD_BANNER_BLACK_LIST).apply();
        preferences.edit().remove(AD_BLACK_AID_LIST).apply();
    }

    public HashMap<Long, Long> getAdBannerBlackMap() {
        // Returns a new map on each call. It is empty when nothing is stored.
        HashMap<Long, Long> blackMap = new HashMap<>();
        String value = preferences.getString(AD_BANNER_BLACK_LIST, null);
        if(!TextUtils.isEmpty(value)) {
            try {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<HashMap<Long, Long>>() {}.getType();
                blackMap = gson.fromJson(value, type);
            } catch (Exception e) { e.printStackTrace(); }
        }
        return blackMap;
    }

    private ArrayList<Long> loadAdBlackAidList() {
        // Returns a new list on each call. It is empty when nothing is stored.
        ArrayList<Long> blackList = new ArrayList<>();
        String value = preferences.getString(AD_BLACK_AID_LIST, null);
        if(!TextUtils.isEmpty(value)) {
            try {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<ArrayList<Long>>() {}.getType();
                blackList = gson.fromJson(value, type);
            } catch (Exception e) { e.printStackTrace(); }
        }
        return blackList;
    }

    public void addAdToBlackList(AdBaseItem adItem) {
        // Plan type 1 ads go into the aid list, once each. Other ads put their pid in the banner
        // map with the current time, overwriting an earlier time for the same pid.
        if (adItem == null) return;
        if (isPlanTypeOneAd(adItem)) {
            if(adItem.getAid() != null) {
                ArrayList<Long> ads = loadAdBlackAidList();
                if(!ads.contains(adItem.getAid())) {
                    ads.add(adItem.getAid());
                    saveAdBlackAidList(ads);
                }
            }
        }else {
            if (adItem.getPid() != null) {
                long pid = adItem.getPid();
                HashMap<Long, Long> blackList = getAdBannerBlackMap();
                blackList.put(pid, System.currentTimeMillis());
                setAdBannerBlackList(blackList);
            }
        }
    }

    public void addAdToBlackList(int templateType, long bannerId, long aid) {
        // Template type 1 goes to the aid list. Any other type records bannerId with the current
        // time in the banner map.
        final int TYPE_BANNER_AD = 1;
        if (templateType == TYPE_BANNER_AD) {
            ArrayList<Long> ads = loadAdBlackAidList();
            if (!ads.contains(aid)) {
                ads.add(aid);
                saveAdBlackAidList(ads);
            }
        } else {
            HashMap<Long, Long> blackList = getAdBannerBlackMap();
            blackList.put(bannerId, System.currentTimeMillis());
            setAdBannerBlackList(blackList);
        }
    }

    private boolean isPlanTypeOneAd(AdBaseItem adItem) {
        // getPlanType is boxed, so it is null-checked before the comparison with 1.
        if(adItem != null ) {
            return adItem.getPlanType() != null && adItem.getPlanType() == 1;
        }else {
            return false;
        }
    }

    // 判断广告是否在黑名单中
    public boolean isInAdBlackList(HashMap<Long, Long> blackListInMem, AdBaseItem adItem) {
        // Plan type 1 ads are checked by aid, others by pid. A non-null blackListInMem is used
        // instead of reading storage, which saves a parse per ad when a list of ads is checked.
        // Example: the map holds pid 7 and an ad of plan type 2 with pid 7 gives true.
        if (adItem == null) return false;
        if (isPlanTypeOneAd(adItem)) {
            if(adItem.getAid() != null) return loadAdBlackAidList().contains(adItem.getAid());
        }else {
            if(adItem.getPid() != null) {
                HashMap<Long, Long> banners = blackListInMem == null? getAdBannerBlackMap(): blackListInMem;
                return banners.containsKey(adItem.getPid());
            }
        }
        return false;
    }

    public boolean isInAdBlackList(HashMap<Long, Long> blackListInMem, Long bannerId, Long adId, int templateType) {
        // Template type 1 checks adId against the stored aid list. Other types check bannerId in
        // the given map, or in storage when that map is null.
        if (templateType == 1) {
            if (adId != null) return loadAdBlackAidList().contains(adId);
        }else {
            if (bannerId != null) {
                HashMap<Long, Long> banners = blackListInMem == null? getAdBannerBlackMap(): blackListInMem;
                return banners.containsKey(bannerId);
            }
        }
        return false;
    }

    final private static String LAST_PING_TIME = "last_ping_time";
    public void setLastPingTime(long time) {
        // Stores the ping time; getLastPingTime returns 0 when none was saved.
        preferences.edit().putLong(LAST_PING_TIME, time).commit();
    }

    public long getLastPingTime() {
        long time = preferences.getLong(LAST_PING_TIME, 0);
        return time;
    }

    private String cachedVersionName;
    public String getClassName() {
        return "Btime.class";
    }

    public String getClassPath() {
        return "be1254op855";
    }

    //判断设备是否是新设备
    public boolean isNewDevice(){
        // Returns false for every device. No check is made.
        return false;
    }

    private final static String WEBVIEW_USER_AGENT = "webview_user_agent";
    public void setUserAgent(String userAgent) {
        // Updates the cache at once and saves with apply.
        this.cachedVersionName = userAgent;
        preferences.edit().putString(WEBVIEW_USER_AGENT, userAgent).apply();
    }

    public String getUserAgent() {
        // Reloads while the cache is empty. It returns null when no user agent is stored.
        if(TextUtils.isEmpty(cachedVersionName))
            cachedVersionName = preferences.getString(WEBVIEW_USER_AGENT, null);
        return cachedVersionName;
    }

    public void setBBStoryAdjustOverlayFirst(boolean adjustOverlay) {
        // Defaults to true until false is saved.
        preferences.edit().putBoolean("bbstory_adjust_overlay", adjustOverlay).apply();
    }

    public boolean isBBstoryAdjustOverlayFirst() {
        return preferences.getBoolean("bbstory_adjust_overlay", true);
    }

    public void setParentingCount(int count) {
        // Delegates to the engine's SpMgr; this class keeps no copy.
        BTEngine.singleton().getSpMgr().setParentingUnReadCount(count);
    }

    public int getParentingCount() {
       return BTEngine.singleton().getSpMgr().getParentingUnReadCount();
    }

    public void setOfflineKeepingUserData(UserData userData, String avatarLocal) {
        // Copies selected user fields into an OfflineKeepUserInfo, with the phone encoded by
        // PwdMaker and a uid of 0 when the user has none. A null user stores "", which the getter
        // reads as nothing saved.
        String offlineKeep = "";
        if (null != userData) {
            OfflineKeepUserInfo offlineKeepUserInfo = new OfflineKeepUserInfo();
            offlineKeepUserInfo.setAreaCode(userData.getAreaCode());
            offlineKeepUserInfo.setPhone(PwdMaker.encodePhone(userData.getPhone()));
            offlineKeepUserInfo.setAvatar(userData.getAvatar());
            offlineKeepUserInfo.setAvatarLocal(avatarLocal);
            offlineKeepUserInfo.setUid(null == userData.getUID() ? 0 : userData.getUID());
            offlineKeepUserInfo.setGender(userData.getGender());
            Gson gson = GsonUtil.createGson();
            offlineKeep = gson.toJson(offlineKeepUserInfo);
        }
        SharedPreferences.Editor sp = preferences.edit();
        sp.putString("offline_keeping_phone", offlineKeep);
        sp.apply();
    }

    @Nullable
    public OfflineKeepUserInfo getOfflineKeepingUserData() {
        // Returns null for an empty store. The phone is decoded after parsing, and a parse or
        // decode failure is caught and printed.
        String phone = preferences.getString("offline_keeping_phone", "");
        if (phone.length() <= 0) {
            return null;
        }
        Gson gson = GsonUtil.createGson();
        OfflineKeepUserInfo offlineKeepUserInfo = null;
        try {
            offlineKeepUserInfo = gson.fromJson(phone, OfflineKeepUserInfo.class);
            if (!TextUtils.isEmpty(offlineKeepUserInfo.getPhone())) {
                offlineKeepUserInfo.setPhone(PwdMaker.decodePhone(offlineKeepUserInfo.getPhone()));
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return offlineKeepUserInfo;
    }

    public void clearOfflineKeepingUserData() {
        // Removes the offline-keep entry with apply. setUser calls this whenever a real user is
        // saved.
        SharedPreferences.Editor sp = preferences.edit();
        sp.remove("offline_keeping_phone");
        sp.apply();
    }

    private final static String KEY_VIDEO_CONFIG = "key_video_config";
    private List<ClientVideoBitrateData> clientVideoBitrates;
    public void setVideoBitrateList(List<ClientVideoBitrateData> list) {
        // The cache takes the list at once, and the JSON is saved with apply.
        this.clientVideoBitrates = list;
        SharedPreferences.Editor sp = preferences.edit();
        Gson gson = GsonUtil.createGson();
        String listText = gson.toJson(list);
        sp.putString(KEY_VIDEO_CONFIG, listText);
        sp.apply();
    }

    public List<ClientVideoBitrateData> getVideoBitrateList() {
        // Cached list first. Otherwise it is parsed from storage, and null is returned when
        // nothing is stored or parsing fails.
        if (clientVideoBitrates != null) {
            return clientVideoBitrates;
        }
        String strValues = preferences.getString(KEY_VIDEO_CONFIG,"");
        if (!TextUtils.isEmpty(strValues)) {
            try{
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<List<ClientVideoBitrateData>>() {}.getType();
                clientVideoBitrates = gson.fromJson(strValues, type);
                return clientVideoBitrates;
            } catch (Exception e) {
            }
        }
        return null;
    }

    public static void updateCacheAfterSystemLangChange() {
        // 清除 - 育儿顶部tab, 我的-动态-组件, 首页-顶部tab等可生成一个国际化数据的缓存
        BTEngine.singleton().getParentAstMgr().clearParentingTabInfoRes();
        BTEngine.singleton().getCommonMgr().clearTabInfoRes();
        BTEngine.singleton().getSpMgr().clearMineButtonGroupList();

        BTEngine.singleton().getCommonMgr().refreshGetClientConfig();
    }

    /**
     * 切换语言后，清除与语言相关的缓存数据
     */
    public static void updateCacheAfterLangChange() {
        // Works on the engine's Config instance, not on any caller's instance. Passing null or 0
        // to these setters removes or resets their stored keys: setMallMainUrl(null) deletes
        // mall_main_url, and setMsgContentLastViewId(0) deletes its id.
        Config config = BTEngine.singleton().getConfig();
        config.setUserMemberShipInfoDTo(null);
        config.removeCommunityIds();
        config.setMsgContentLastViewId(0);
        config.setMsgFollowLastViewId(0);
        config.setMsgLikeLastViewId(0);
        config.setRelationshipList(null);
        config.setSearchHotKeys(null);
        config.setForumSearchHotKeys(null);
        config.setArticleSearchHotKeys(null);
        config.setCommunitySearchHotKeys(null);
        config.setFoodSearchHotKeys(null);
        config.setRecipeSearchHotKeys(null);
        config.setParentingCount(0);

        config.setMallMainUrl(null);
        config.clearUpdateGrowthTime();
        config.clearUpdatePgntWeightTime();
        config.setMallSearchSupport(true, true);
        config.removeMallSecKillHours();
        config.removeMallSecKillLocalTopicDate();
        config.removeMallSecKillTopicDate();
        config.setLastCheckAvatarTime(0);
        // Stores 0 for the current user rather than removing the whole message group map.
        config.setMsgGroupUpdateTime(0);
        // 切换语言后，需要删除之前生成的可以国际化的数据
        BTEngine.singleton().getTreasuryMgr().clearTempSp();
        // Clears other managers' cached data, and deletes language-dependent database rows last.
        BTEngine.singleton().getIdeaMgr().clearAll();
        BTEngine.singleton().getTreasuryMgr().clearCache();
        // 清除数据库表中数据
        BTEngine.singleton().deleteDBAfterLanguageSwitch();
    }

    public void initLanguage(Context context, String key) {

        // Needs both preferences and a context. Otherwise nothing changes, including mCurrentLang.
        if (preferences == null || context == null) {
            return;
        }
        boolean islangChanged = false;
        Locale locale = getLocaleFromLang(key);
        mCurrentLang = key;
        APP_DEFAULT_LOCALE = locale;
        //如果语言是英文，默认取消大字体设置
        if (Locale.ENGLISH.getLanguage().equals(APP_DEFAULT_LOCALE.getLanguage())) {
            setIsLargeFont(false);
        }

        SharedPreferences.Editor spe = preferences.edit();
        // In auto mode, the system language is compared with the one saved on the previous auto
        // run. Only a non-empty earlier value that differs counts as a change. The current system
        // language is then saved so the same change is not detected twice.
        if ("lang_auto".equals(key)) {
            //保证系统语言改变只更新一次
            String languageStr = Resources.getSystem().getConfiguration().locale.getLanguage();
            String lastLang = preferences.getString("key_lang_last_used", null);
            if (!TextUtils.isEmpty(lastLang) && !languageStr.equals(lastLang)) {
                islangChanged = true;
            }
            spe.putString("key_lang_last_used", languageStr);
        }
        spe.putString("key_lang", key);
        spe.apply();

        // The locale is applied after preferences are saved. The system-change cache clear runs
        // only after the new configuration is in place.
        updateConfiguration(context, locale);

        if (islangChanged) {
            updateCacheAfterSystemLangChange();
        }
    }

    public static Locale getLocaleFromLang(String key) {
        // Maps mode strings to locales: lang_en gives US, lang_zh gives simplified Chinese and
        // lang_zh_tw gives traditional Chinese. In auto mode the system language decides:
        // traditional or simplified Chinese map to themselves, other English or Chinese fall to
        // Locale.getDefault(), and anything else becomes US. Unknown keys also get
        // Locale.getDefault(), so the result is never null.
        Locale locale = null;
        if ("lang_en".equals(key)) {
            locale = Locale.US;
        } else if ("lang_zh".equals(key)) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if ("lang_zh_tw".equals(key)) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else if ("lang_auto".equals(key)) {
            if (LanguageManager.isSystemTraditionalChinese()) {
                locale = Locale.TRADITIONAL_CHINESE;
            } else if (LanguageManager.isSystemSimpleChinese()) {
                locale = Locale.SIMPLIFIED_CHINESE;
            } else if (LanguageManager.isSystemEnglish() || LanguageManager.isSystemChinese()) {
                locale = null;
            } else {
                locale = Locale.US;
            }
        }
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return locale;
    }
    public void initLanguage(Context context) {
        // Restores the saved mode, defaulting to lang_auto, and writes it back so the key always
        // exists afterwards.
        if (preferences == null || context == null) {
            return;
        }
        mCurrentLang = preferences.getString("key_lang", null);
        boolean islangChanged = false;
        if (TextUtils.isEmpty(mCurrentLang)) {
            mCurrentLang = "lang_auto";
        }
        SharedPreferences.Editor spe = preferences.edit();
        spe.putString("key_lang", mCurrentLang);

        APP_DEFAULT_LOCALE = getLocaleFromLang(mCurrentLang);

        //如果语言是英文，默认取消大字体设置
        if (Locale.ENGLISH.getLanguage().equals(APP_DEFAULT_LOCALE.getLanguage())) {
            setIsLargeFont(false);
        }
        if (mCurrentLang.equals("lang_auto")) {
            //保证系统语言改变只更新一次
            String languageStr = Resources.getSystem().getConfiguration().locale.getLanguage();
            String lastLang = preferences.getString("key_lang_last_used", null);
            // Unlike the keyed overload, a missing last-used language also counts as a change, so
            // the very first auto run clears the language caches once.
            if (!TextUtils.isEmpty(lastLang)) {
                if (!languageStr.equals(lastLang)) {
                    islangChanged = true;
                }
            } else {
                islangChanged = true;
            }
            spe.putString("key_lang_last_used", languageStr);
        }
        spe.apply();

        updateConfiguration(context, APP_DEFAULT_LOCALE);

        // 系统语言变化时清除相关缓存
        if (islangChanged) {
            updateCacheAfterSystemLangChange();
        }
    }

    public void switchLanguage(Context context, String key, Runnable runnable) {
        // A repeat of the same explicit mode returns early. Auto mode is always processed, because
        // the system language may have changed.
        if (mCurrentLang != null && !mCurrentLang.equals("lang_auto") && mCurrentLang.equals(key)) {
            return;
        }
        String lang = null;
        if ("lang_auto".equals(key)) {
            lang = "lang_auto";
        } else if ("lang_zh".equals(key)) {
            lang = "lang_zh";
        } else if ("lang_zh_tw".equals(key)) {
            lang = "lang_zh_tw";
        } else if ("lang_en".equals(key)) {
            lang = "lang_en";
        }
        // Any unrecognized key, including lang_zh_hk, is stored as lang_auto.
        if (lang == null) {
            lang = "lang_auto";
        }

        SharedPreferences.Editor spe = preferences.edit();
        spe.putString("key_lang", lang);
        mCurrentLang = lang;
        if (mCurrentLang.equals("lang_auto")) {
            String languageStr = Resources.getSystem().getConfiguration().locale.getLanguage();
            spe.putString("key_lang_last_used", languageStr);
        }
        spe.apply();

        Locale locale = APP_DEFAULT_LOCALE = getLocaleFromLang(mCurrentLang);

        //如果语言是英文，默认取消大字体设置
        if (Locale.ENGLISH.getLanguage().equals(APP_DEFAULT_LOCALE.getLanguage())) {
            // Large font is turned off only when it is on, so setIsLargeFont, which also marks the
            // font as user-adjusted, is not called needlessly.
            if (isLargeFont()) {
                setIsLargeFont(false);
            }
        }
        // The caches are not cleared here. The runnable runs on the caller's thread right after
        // the new configuration is applied.
        updateConfiguration(context, locale);
        if (runnable != null) {
            runnable.run();
        }
    }

    public void switchLanguage(Context context, String key) {
        switchLanguage(context, key, null);
    }

    public Locale getAppLocale() {
        return APP_DEFAULT_LOCALE;
    }

    public void updateConfiguration(Context context, Locale locale) {
        // A null context or locale does nothing. The application context's resources are changed,
        // so the locale applies app-wide.
        if (context == null || locale == null) {
            return;
        }
        Resources resources = context.getApplicationContext().getResources();
        Configuration configuration = resources.getConfiguration();
        if (configuration == null) {
            configuration = new Configuration();
        }
        // From API 24 the locale list and its default are set as well, so LocaleList-based lookups
        // follow. Older versions set the locale field, plus setLocale from API 17.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(locale);
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
        } else {
            configuration.locale = locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                configuration.setLocale(locale);
            }
        }
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public Context wrapContext(Context context) {
        // Needs APP_DEFAULT_LOCALE set by initLanguage or switchLanguage first. From API 24 it
        // returns a configuration context carrying that locale; on older versions the context
        // comes back unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Resources resources = context.getResources();
            Locale locale = APP_DEFAULT_LOCALE;
            Configuration configuration = resources.getConfiguration();
            configuration.setLocale(locale);
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
            return context.createConfigurationContext(configuration);
        } else {
            return context;
        }
    }

    /**
     * 获取url中语言参数
     * @return 例： zh-CN  en-US
     */
    public static String getLangUrlParam() {
        // Null before any language method has run. Example: simplified Chinese gives zh-CN and
        // Locale.US gives en-US, while a default locale without a country gives a trailing dash,
        // such as "en-".
        Locale locale = APP_DEFAULT_LOCALE;
        if (locale == null) {
            return null;
        }
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    public static boolean isLanguageAuto() {
        // Compares the static mCurrentLang, so it is false until a language method has set the
        // mode.
        return TextUtils.equals("lang_auto", mCurrentLang);
    }

    // 返回当前保存的语言模式
    public String getLastLanguageMode() {
        // Reads the saved mode directly. It can differ from mCurrentLang before initLanguage runs,
        // and it is null when nothing is saved.
        String langMode = null;
        if (preferences != null) {
            langMode = preferences.getString("key_lang", null);
        }
        return langMode;
    }

    public static boolean isEnglish() {
        // Requires APP_DEFAULT_LOCALE to be set; isChinese below has the same precondition.
        return Locale.ENGLISH.getLanguage().equals(APP_DEFAULT_LOCALE.getLanguage());
    }

    public static boolean isChinese() {
        return Locale.CHINESE.getLanguage().equals(APP_DEFAULT_LOCALE.getLanguage());
    }

    public static String getLanguageModeStr(Context context) {
        // An empty string for a null context. Auto mode shows its own label; any explicit mode
        // shows the current-language string resource.
        if(context == null) {
            return "";
        }
        if(isLanguageAuto()) {
            return context.getString(R.string.str_mine_lang_mode_auto);
        }
        final int curLangId = R.string.str_mine_current_lang;
        return context.getString(curLangId);
    }

    /** An invitation being sent: the invitees' ids, the invitation, who was invited, and whether sending failed. */
    public static class InviItem {
        /**
         * Matched by addInvis, removeInvis and addInvisFailed. getPersonFromInvis matches
         * invitationId instead.
         */
        private String inviteIds;
        private String invitationId;
        private String person;
        /**
         * Reset to false whenever getInviItems loads the items from storage.
         */
        private boolean failed;

        public String getInviteIds() {
            return inviteIds;
        }

        public String getInvitationId() {
            return invitationId;
        }

        public String getPerson() {
            return person;
        }

        public void setFailed(boolean failed) {
            this.failed = failed;
        }
    }

    /** The shop's sale notice (stored as JSON), null when there is none. */
    public com.bravero.webser.remind.api.SaleTip getMallSaleTip() {
        // Parses a new object on each call. It returns null when absent or when the stored JSON
        // cannot be parsed.
        String json = preferences.getString("mall_sale_tip", null);
        if (json == null) {
            return null;
        }
        try {
            return GsonUtil.createGson().fromJson(json, com.bravero.webser.remind.api.SaleTip.class);
        } catch (Exception e) {
            return null;
        }
    }

    public void setMallSaleTip(com.bravero.webser.remind.api.SaleTip tip) {
        // A null tip passes null to putString, which removes the key.
        preferences.edit().putString("mall_sale_tip", tip == null ? null : GsonUtil.createGson().toJson(tip)).apply();
    }

    /** The id of the sale notice the user closed. */
    public int getMallSaleTipId() {
        // 0 means no notice was closed.
        return preferences.getInt("mall_sale_tip_id", 0);
    }

    public void setMallSaleTipId(int id) {
        preferences.edit().putInt("mall_sale_tip_id", id).apply();
    }

    public int getUnreadMamiGouCouponCount() {
        // Stored with apply, and 0 when never set.
        return preferences.getInt("unread_mamigou_coupon", 0);
    }

    public void setUnreadMamiGouCouponCount(int count) {
        preferences.edit().putInt("unread_mamigou_coupon", count).apply();
    }
}
