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
import com.dw.btime.dto.file.FileType;
import com.dw.btime.dto.library.LibSearchKey;
import com.dw.btime.dto.remind.UnreadRelativeRecommend;
import com.dw.btime.dto.remind.UserRemindConfig;
import com.dw.btime.dto.user.UserData;
import com.dw.btime.dto.user.membership.dto.UserMembershipInfoDTO;
import com.dw.btime.dto.vaccine.VaccineInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The many HashMap<Long, …> and HashMap<Integer, …> fields below would otherwise raise the lint
 * suggestion to use sparse arrays, so that check is silenced for the whole class.
 */
@SuppressLint("UseSparseArrays")
public class Config extends BaseConfig{
    /**
     * The Context is kept for the lifetime of this object, so an Activity passed here stays
     * reachable as long as the Config does.
     */
    private Context context;
    public final static String APP_NAME = "btime.android";
    public final static String APP_PATH = "btime.android";
    /**
     * These nine finals are left blank and assigned once in the static block below. Each must be
     * assigned exactly once there, or compilation fails.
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
     * The stored language values are app-specific tokens such as "lang_zh_hk", not locale tags
     * like "zh-HK".
     */
    public final static String KEY_LANG = "key_lang";
    public final static String KEY_LANG_LAST_USED = "key_lang_last_used";
    public final static String LANG_VALUE_AUTO = "lang_auto";
    public final static String LANG_VALUE_EN = "lang_en";
    public final static String LANG_VALUE_ZH_CN = "lang_zh";
    public final static String LANG_VALUE_ZH_HK = "lang_zh_hk";
    public final static String LANG_VALUE_ZH_TW = "lang_zh_tw";

    public static String UPLOAD_TMP_FILE_DIR;
    /**
     * The static mCurrentLang is separate from the instance field currentLang, and setting one
     * does not change the other.
     */
    public static String mCurrentLang = null;

    static {
        // This is resolved when the class loads, not per instance, so the DCIM location is fixed
        // for the life of the process.
        CAMERA_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        // SAVE_DIR and VIDEO_DIR resolve to the same folder, DCIM/familyapp, so photos and videos
        // saved through them share one directory.
        SAVE_DIR = new File(CAMERA_DIR, "familyapp").getPath();
        VIDEO_DIR = new File(CAMERA_DIR, "familyapp").getPath();
        BBSTORY_VIDEO_DIR =new File(CAMERA_DIR, "bbstory").getPath();
        MUSIC_DIR = new File(SDCARD_DIR, "familyapp/music").getPath();
        FONT_DIR = new File(SDCARD_DIR, "familyapp/font").getPath();
        IM_DIR = new File(SDCARD_DIR, "familyapp/im").getPath();
        EXO_BT_CACHE_DIR = new File(SDCARD_DIR, "exo_bt").getPath();
        EXO_FILE_DIR = new File(FILES_CACHE_DIR, "exo").getPath();
    }

    public final static String UPLOAD_ACT_DIR = new File(CACHE_DIR, "upload_tmp/act").getPath();
    public final static String UPLOAD_EVENT_DIR = new File(CACHE_DIR, "upload_tmp/event").getPath();
    public final static String UPLOAD_PREGNANT_DIR = new File(CACHE_DIR, "upload_tmp/preg").getPath();
    public final static String UPLOAD_COMMUNITY_DIR = new File(CACHE_DIR, "upload_tmp/community").getPath();
    public final static String UPLOAD_IM_DIR = new File(CACHE_DIR, "upload_tmp/im").getPath();
    public final static String CAPTURE_TEMP_DIR = new File(CACHE_DIR, "capture").getPath();
    public final static String VIDEO_CAPTURE_TEMP_DIR = new File(CACHE_DIR, "capture/video").getPath();
    public final static String DELETE_CACHE_DIR = new File(FILES_CACHE_DIR, "delete").getPath();
    public final static String SNS_FILES_DIR = new File(FILES_CACHE_DIR, "sns").getPath();
    public final static String MARKET_FILES_DIR = new File(FILES_CACHE_DIR, "market").getPath();
    public final static String LITVIEWS_FILES_DIR = new File(FILES_CACHE_DIR, "litnews").getPath();
    public final static String FORUM_FILES_DIR = new File(FILES_CACHE_DIR, "forum").getPath();
    public final static String FEEDBACK_FILES_DIR = new File(FILES_CACHE_DIR, "feedback").getPath();
    public final static String MALL_FILES_DIR = new File(FILES_CACHE_DIR, "mall").getPath();
    /**
     * Paths built from another constant must stay below it. Java rejects a simple-name read of a
     * static final before its declaration, so moving MALL_FILES_DIR under this line breaks the
     * build. The same applies to the FORUM_, LRC_ and BBSTORY_ children.
     */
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
     * This is one of three user types, numbered 0 to 2.
     */
    public final static int USER_TYPE_DADDY = 0;
    public final static int USER_TYPE_MOMMY = 1;
    public final static int USER_TYPE_NOT_DADDY_MOMMY = 2;

    /**
     * All three minimums are 1024 bytes, or 1 KiB.
     */
    public final static long MIN_FILE_SIZE = 1024;
    public final static long MIN_AUDIO_FILE_SIZE = 1024;
    public final static long MIN_VIDEO_FILE_SIZE = 1024;

    //============= change host begin====================
    public static String HOST_NAME = "http://api.familyapp.example";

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
     * The file hosts have http forms only, unlike the API pairs above.
     */
    public static String FILE_HOST = "http://apifile.familyapp.example";

    public static String FILE_HOST_IM = "http://api1file.familyapp.example";

    public static String FILE_HOST_PRER = "http://apifileprer.familyapp.example";
    public static String FILE_HOST_TEST = "http://apifiletest.familyapp.example";//测试环境
    public static String FILE_HOST_TEST_IM = "http://api1filetest.familyapp.example";//测试环境

    public static String LOGHUB_HOST_OFFICIAL = "https://apilog.familyapp.example";
    public static String LOGHUB_HOST_PRER = "https://apilogprer.familyapp.example";
    public static String LOGHUB_HOST_TEST = "https://apilogtest.familyapp.example";
    /**
     * This path starts with "/", so the LOGHUB_HOST_ strings above carry no trailing slash. A
     * slash added to a host would produce "//".
     */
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
    /**
     * These two start at -1, unlike the other int settings, which start at 0.
     */
    private int secondIntSetting = -1;
    private int thirdIntSetting = -1;
    private String cachedText = null;
    private String token = null;
    private UserData userData = null;
    private UserMembershipInfoDTO membershipInfo = null;
    /**
     * Unlike most flags here, fourthFlag and needLauncher start as true.
     */
    private boolean fourthFlag = true;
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
    /**
     * The web view starts at scale 1 and zoom 100 until the setters below change it.
     */
    private int webViewScaleSize = 1;
    private int webViewZoomSize = 100;
    private boolean needClipAfterInstall = false;
    private long eighthLongSetting = 0L;
    private HashMap<Long, Boolean> thirdIdFlagMap = null;
    private HashMap<Long, Boolean> fourthIdFlagMap = null;
    private SharedPreferences preferences;
    private String currentLang;
    private int guidePageVersion;

    public Config(Context context) {
        this.context = context;
        try {
            // getExternalFilesDir returns null when shared storage is unavailable, and the
            // resulting NullPointerException is caught here. UPLOAD_TMP_FILE_DIR is static, so
            // each new Config overwrites it. After a failure it keeps whatever an earlier instance
            // set, which is null on first construction.
            UPLOAD_TMP_FILE_DIR = context.getExternalFilesDir("").getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // All persisted values in this class come from the private "setting" preferences file.
        // Renaming it orphans the existing data.
        preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // starts out with the default API host
        cachedText = Config.HOST_NAME;
        // The token is trimmed so that stray whitespace in the stored value never reaches a
        // request. A missing key stays null rather than becoming "".
        token = preferences.getString("token", null);
        if (token != null) {
            token = token.trim();
        }
        needLauncher = preferences.getBoolean("needlauncher", true);
        // A missing "islogout" key reads as true, so an install that never stored it starts out
        // logged out.
        isLogout = preferences.getBoolean("islogout", true);
        currentLang = "zh";
        // This reads 0 when no guide page version has been stored.
        guidePageVersion= preferences.getInt("guide_page_version",0);

        // This is 0 when the time was never stored, so check for 0 before using it as a timestamp.
        firstEnterAppTime = preferences.getLong("first_enter_app_time", 0);

        lockScreenPwd = preferences.getString("lock_screen_pwd", "");
        // When the key is absent, the lock screen counts as on, while the password default two
        // lines up is the empty string. A fresh install therefore reads as "on" with an empty
        // password.
        isLockScreenOn = preferences.getBoolean("is_lock_screen_on", true);
        isLockScreenShow = preferences.getBoolean(
                "is_lock_screen_show", false);
        lockScreenState = preferences.getInt("lock_screen_state", 0);

        // This runs after the stored "is_lock_screen_show" value is read, so that setter, not the
        // persisted flag, decides the starting show state of each new Config.
        setLockScreenShow(false);
    }

    /**
     * This reads 0 when the key was never stored or after resetAliLogNum.
     */
    public long getAliLogNum() {
        return preferences.getLong("key_ali_log_num", 0);
    }

    /**
     * Removing the key makes getAliLogNum return its default 0. apply() updates the in-memory
     * preferences at once and writes to disk asynchronously.
     */
    public void resetAliLogNum() {
        preferences.edit().remove("key_ali_log_num").apply();
    }

    /**
     * This is kept only in memory and never written to preferences. It is 0 again for every new
     * Config.
     */
    public long getLastShowNetWorkTipTime() {
        return lastShowNetWorkTipTime;
    }

    public void setLastShowNetWorkTipTime(long lastShowNetWorkTipTime) {
        this.lastShowNetWorkTipTime = lastShowNetWorkTipTime;
    }

    /**
     * This is held in memory only, so it is lost when Config is rebuilt.
     */
    public boolean needClipAfterInstall() {
        return needClipAfterInstall;
    }

    public void setNeedClipAfterInstall(boolean needClipAfterInstall) {
        this.needClipAfterInstall = needClipAfterInstall;
    }

    /**
     * There is no range check. The default is 100.
     */
    public void setWebViewZoomSize(int webViewZoomSize) {
        this.webViewZoomSize = webViewZoomSize;
    }

    public int getWebViewZoomSize() {
        return webViewZoomSize;
    }

    /**
     * There is no range check. The default is 1.
     */
    public void setWebViewScaleSize(int webViewScaleSize) {
        this.webViewScaleSize = webViewScaleSize;
    }

    public int getWebViewScaleSize() {
        return webViewScaleSize;
    }

    /**
     * The list is stored as passed, not copied, so later changes the caller makes to it show
     * through here.
     */
    public void setMediaGsonList(ArrayList<String> gsonList) {
        mediaGsonList = gsonList;
    }

    public static final String URL_CONTACT_US = "https://www.familyapp.example/common/staticPage/contactUs";
    public static final String URL_GROWTH_HELPER = "http://www.familyapp.example/common/staticPage/growth";
    public static final String URL_MSG_NOTIFICATION_SET_HOME="https://www.familyapp.example/common/staticPage/msgSetting";
    /**
     * This ends in an empty "device=" parameter. Whatever is appended lands directly in the query
     * string, so it must already be URL-encoded.
     */
    public static final String URL_MSG_NOTIFICATION_SET_WITH_MODEL="https://www.familyapp.example/common/staticPage/msgSetting?device=";
    public static final String URL_POLICY="https://www.familyapp.example/common/staticPage/policy";
    public static final String URL_HELP  = "https://www.familyapp.example/common/staticPage/help";
    /**
     * The query is percent-encoded twice, since %25 is an escaped '%'. The value must be decoded
     * twice before the braces and quotes appear.
     */
    public static final String URL_UPLOAD_FAIL_SUGGESTION  ="familyappurl://openwebview?webinfo=%257B%2522model%2522%253A%2522commonH5%2522%252C%2522id%2522%253A%2522bn61Lirs%2522%257D";

    /**
     * This is null until assigned, and the same holds for font_file_2_name.
     */
    public static String font_file_name;
    public final static String FONT_FILE_DOWNLOAD_URL = "http://stlib.familyapp.example/cnt0/font/FZYYS.ttf";
    public static String font_file_2_name;
    public final static String FONT_FILE_2_DOWNLOAD_URL = "http://stlib.familyapp.example/cnt0/font/FZYanSJW_Zhong.ttf";

}
