/*
 * Collects the app's shared helpers and constants in one static class. Most helpers read state
 * from the BTEngine singleton, meaning its Config and its baby, class, user and message managers,
 * and keep no data of their own. The largest flow builds reminder alarms: setVaccAlarmIntent
 * gathers birthday, month-age, prenatal-care and vaccine items and expands each into on-day and
 * advance reminders. It then cancels the alarms stored last time, saves the new list in Config and
 * arms it through AlarmManager. Outgoing links pass through addTrackIdToURL, which appends
 * tracking, source, version and environment parameters in that order and keeps any '#' fragment
 * last. Three static fields let only one run of a background job exist at a time: initialized for
 * alarm rebuilds, workerThread for the IM database migration and avatarUploadThread for avatar
 * uploads.
 */
package com.dw.btime.util;
import com.dw.btime.module.qbb_fun.utils.BTUriUtils;
import java.io.Closeable;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.SmileyParser;
import com.dw.btime.core.utils.MD5Digest;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.baby.RelationshipCode;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.engine.QQAccount;
import com.dw.btime.engine.QQAuthInfo;
import com.dw.btime.engine.SinaAccount;
import com.dw.btime.engine.SinaAuthInfo;
import com.dw.btime.engine.WeiXinAccount;
import com.dw.btime.engine.WeiXinAuthInfo;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.ffwrapper.TMediaInfo;
import com.qbb.image.fundamental;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.bravero.webser.baby.api.Relative;
import com.dw.btime.dto.growth.GrowthData;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.pregnant.PregnantWeight;
import com.dw.btime.dto.pregnant.PrenatalCareData;
import com.dw.btime.dto.vaccine.BabyVaccineItem;
import com.dw.btime.dto.vaccine.VaccineInfo;
import com.dw.btime.engine.AlarmItem;
import com.dw.btime.engine.BTExecutorService;
import com.dw.btime.engine.PregnantMgr;
import com.google.gson.Gson;
import java.util.Calendar;
import java.util.Date;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import com.dw.btime.AgencySNS;
import com.dw.btime.AlarmReceiver;
import com.dw.btime.BaseActivity;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.bravero.webser.litclass.api.PraiseData;
import com.dw.btime.dto.litclass.PraiseGroup;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.FirstTimeItem;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import com.dw.btime.AdMonitor;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.dto.remind.ModFlagInfo;
import com.dw.btime.engine.GrowthMgr;
import com.dw.btime.engine.SpMgr;
import com.dw.btime.engine.UpdateVersionItem;
import com.dw.btime.treasury.view.TreasuryAlbumItem;
import com.dw.btime.util.bturl.BTUrl;
import java.text.SimpleDateFormat;
import java.util.Locale;
import android.graphics.Color;
import com.dw.btime.dto.activity.ActivityViewRange;
import com.dw.btime.dto.commons.ClientVideoBitrateData;
import com.bravero.webser.user.api.UserData;
import com.dw.btime.engine.LitClassMgr;
import java.util.Collections;
import java.util.Iterator;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import com.dw.btime.dto.commons.ClientPhotoConfigData;
import com.dw.btime.dto.commons.SubTabInfo;
import com.dw.btime.dto.commons.TabInfoRes;
import com.dw.btime.dto.litclass.Student;
import com.dw.btime.dto.msg.UserMsgGroupInfo;
import com.bravero.webser.remind.api.UserRemindConfig;
import com.dw.btime.engine.BabyMgr;
import com.dw.btime.engine.MsgMgr;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import com.dw.btime.dto.community.Post;
import com.dw.btime.dto.community.PostData;
import com.dw.btime.dto.litclass.HomeWorkSubmitDataItem;
import com.dw.btime.dto.litclass.zhaMachine.CardSignDataItem;
import com.dw.btime.dto.mall.sale.SaleSeckillItem;
import com.dw.btime.engine.AlarmMgr;
import com.dw.btime.engine.dao.ext.IMRecordDao;
import com.dw.btime.engine.dao.ext.IMRecordV1Dao;
import com.dw.btime.engine.dao.ext.IMRoomMsgDao;
import com.dw.btime.engine.dao.ext.IMRoomMsgV1Dao;
import com.dw.btime.engine.dao.ext.IMUserMsgDao;
import com.dw.btime.engine.dao.ext.IMUserMsgV1Dao;
import com.dw.btime.im.struct.IMRecord;
import com.dw.btime.im.struct.IMRoomMessage;
import com.dw.btime.im.struct.IMUserMessage;
import com.dw.btime.im.structv1.IMRecordV1;
import com.dw.btime.im.structv1.IMRoomMessageV1;
import com.dw.btime.im.structv1.IMUserMessageV1;
import com.dw.btime.module.qbb_fun.FileItem;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Comparator;
import org.mozilla.universalchardet.Constants;
import org.mozilla.universalchardet.UniversalDetector;
import android.app.ActivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.widget.TextView;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.engine.UserMgr;
import com.dw.btime.engine.dao.ext.IMServiceMsgDao;
import com.dw.btime.engine.dao.ext.IMServiceMsgV1Dao;
import com.dw.btime.engine.dao.ext.IMUsualContactDao;
import com.dw.btime.engine.dao.ext.IMUsualContactV1Dao;
import com.dw.btime.im.struct.IMServiceMessage;
import com.dw.btime.im.struct.IMUsualContact;
import com.dw.btime.im.structv1.IMServiceMessageV1;
import com.dw.btime.im.structv1.IMUsualContactV1;
import com.dw.btime.module.qbb_fun.utils.DeviceInfoUtils;
import com.dw.btime.view.BTURLSpan;
import com.dw.btime.view.dialog.BTDialog;
import java.io.Serializable;
import java.util.HashMap;
public class Utils {
    public static final boolean DEBUG = false;
    public static final boolean OPEN_LOG_UTILS = false;
    public static final String TAG = "btime";
    /**
     * Set while an alarm rebuild started by setVaccAlarmIntent is running, so a second call
     * returns at once instead of running a parallel rebuild; the background job clears it when it
     * finishes.
     */
    private static boolean initialized = false;
    public static final String FEEDBACK_SEPARATOR = "%";
    /**
     * Message names. sendWifiTo4GAction, send4GToWifiAction and sendUpdateVaccTip post these same
     * strings as literals, so a change here has to be made there as well or listeners keyed on the
     * constant stop receiving them.
     */
    public static final String ACTION_WIFI_CHANGE_4G = "wifi_change_4g";
    public static final String ACTION_4G_CHANGE_WIFI = "4g_change_wifi";
    public static final String ACTION_UPDATE_VACC_TIP = "action_update_vacc_tip";

    public static final int INVALID_REQUEST_ID = 0;
    public static final int INVALID_EXTRA_ID = 0;
    public static final int MAX_AVATAR_WIDTH = 640;
    public static final int MAX_AVATAR_HEIGHT = 640;
    public static final int DEF_AVATAR_RADIUS = 10;
    public static final int AVATAR_JPG_QUALITY = 85;
    public static final int COVER_JPG_QUALITY = 85;

    public static final int MAX_COVER_WIDTH = 1280;
    public static final int MAX_COVER_HEIGHT = 1280;
    public static final int ACTIVYTY_JPG_QUALITY = 85;
    public static final int MAX_IDCARD_WIDTH = 800;
    public static final int MAX_IDCARD_HEIGHT = 800;
    public static final int MAX_SALE_APPLY_WIDTH = 800;
    public static final int MAX_SALE_APPLY_HEIGHT = 800;
    public static final int MAX_PREGNANT_WIDTH = 800;
    public static final int MAX_PREGNANT_HEIGHT = 800;
    public static final int MAX_EVENT_REPORT_WIDTH = 800;
    public static final int MAX_EVENT_REPORT_HEIGHT = 800;
    public static final int MAX_EVENT_IMG_WIDTH = 1280;
    public static final int MAX_EVENT_IMG_HEIGHT = 1280;
    public static final int MAX_FORUM_IMG_WIDTH = 1280;
    public static final int MAX_FORUM_IMG_HEIGHT = 1280;
    public static final int MIN_MAMIYIN_PHOTO_SIZE = 960;
    public static final int MAX_MAMIYIN_PHOTO_SIZE = 1280;
    public static final int MAX_IM_EXIF_THUMB_WIDTH = 320;
    public static final int MAX_IM_EXIF_THUMB_HEIGHT = 320;

    public static final int MAX_COMMUNITY_PHOTO_COUNT = 9;
    public static final int MAX_BABY_DYNAMIC_PHOTO_COUNT = 9;
    public static final int USER_HEAD_RADIUS = 7;

    /**
     * Defaults returned by getMaxVideoWidth, getMaxVideoHeight and getMaxVideoBitrate.
     * findMaxVideoSizeLevel builds its fallback level from the same 960×540 and 1,280,000 values
     * written as literals.
     */
    public static final int DEFAULT_VIDEO_WIDTH = 960;
    public static final int DEFAULT_VIDEO_HEIGHT = 540;
    public static final int DEFAULT_VIDEO_PROFILE = 0;
    public static final int DEFAULT_VIDEO_CRF = 26;
    public static final int DEFAULT_VIDEO_BITRATE = 1280 * 1000;
    /**
     * 2560 × 1000 = 2,560,000, twice the default bitrate above.
     */
    public static final int MAX_VIDEO_RECODE_BITRATE = 2560 * 1000;

    public static final int MAX_IMAGE_WIDTH = 4000;
    /**
     * 3 × 60 × 1000 = 180,000 ms, three minutes. getMaxVideoDuration reads its value from Config
     * rather than from this constant.
     */
    public static final int MAX_VIDEO_DURATION = 3 * 60 * 1000;
    public static final int MAX_VIDEO_BITRATE_SOFT = 3000000;

    /**
     * _MOM through _GRANDPA occupy 0 to 3, the same range that closeRelative and isOlder accept
     * for codes returned by getRelaCode; _OTHER lies well outside that range.
     */
    public static final int _MOM = 0;
    public static final int _DAD = 1;
    public static final int _GRANDMA = 2;
    public static final int _GRANDPA = 3;
    public static final int _OTHER = 1000;

    public static final int SIZE_MALL_SMALL = 10;
    public static final int SIZE_MALL_COMMON = 11;
    public static final int SIZE_MALL_PRICE_UNIT = 15;
    public static final int SIZE_MALL_PRICE_VALUE = 28;

    public static final String SHARE_RECIPE_URL_TEST = "http://test.app.example/recipe/";
    public static final String SHARE_RECIPE_URL_OFFICAL = "http://app.example/recipe/";
    public static final String SHARE_RECIPE_PLAN_URL_TEST = "http://test.app.example/recipe/plan/";
    public static final String SHARE_RECIPE_PLAN_URL_OFFICAL = "http://app.example/recipe/plan/";
    public static final String SHARE_EVENT_POST_URL_TEST = "http://test.app.example/event/post/";
    public static final String SHARE_EVENT_POST_URL_OFFICAL = "http://app.example/event/post/";
    public static final String SHARE_EVENT_TOPIC_URL_TEST = "http://test.app.example/event/topic/";
    public static final String SHARE_EVENT_TOPIC_URL_OFFICAL = "http://app.example/event/topic/";
    public static final String SHARE_NEWS_URL_TEST = "http://test.app.example/article/";
    public static final String SHARE_NEWS_URL_OFFICAL = "http://app.example/article/";
    public static final String SHARE_FOOD_URL_TEST = "http://test.app.example/food/";
    public static final String SHARE_FOOD_URL_OFFICAL = "http://app.example/food/";
    public static final String SHARE_ACT_URL_TEST = "http://test.app.example/post/";
    public static final String SHARE_ACT_URL_OFFICAL = "http://www.app.example/post/";
    public static final String SHARE_ARTICLE_URL_TEST = "http://test.app.example/article/";
    public static final String SHARE_ARTICLE_URL_OFFICAL = "http://app.example/article/";
    public static final String QBB_PRIVACY_POLICY = "https://www.app.example/common/staticPage/privacyPolicy";
    public static final String BBSTORY_UPLOAD_HELP_URL = "https://www.app.example/common/staticPage/uploadPicBbs";
    public static final String BCAMERA_DOWNLOAD_URL = "http://www.app.example/common/staticPage/downloadBaoPai";
    public static final String COMMUNITY_CIVILIZE_RULE = "https://www.app.example/common/staticPage/communityRule";
    public static final String COMMUNITY_EXPERT_APPLY_RULE = "https://www.app.example/common/staticPage/expertRule";
    public static final String MALL_GROBAL_NOTICE_URL = "https://www.app.example/common/staticPage/gmxz";
    public static final String MAMIYIN_GUIDE_URL = "https://www.app.example/common/staticPage/uploadPicInfo";
    public static final String WEIGHT_HEIGHT_H5 = "https://www.app.example/common/staticPage/growthGraphIntro";
    public static final String VIDEO_CLIPPER_DOWNLOAD_URL = "http://www.app.example/apk/app-video-editor.apk";
    public static final String ICON_URL = "https://stlib.app.example/cnt0/icons/msg/group_avatar/app_msg_qq.png";
    public static final String PGNT_WEIGHT_TIP_URL = "qbb6url://openwebview?webinfo=%257B%2522model%2522%253A%2522commonH5%2522%252C%2522id%2522%253A%25222lv2os0%2522%257D";
    public static final String DIAN_PING_URL = "http://m.dianping.com/wed/mobile/baby/index?cityid=*&source=qbb&utm_source=qbb_qz&utm_medium=innter_page&utm_campaign=m";
    public static final String ALIPAY_PACKAGE_NAME = "com.eg.android.AlipayGphone";

    /**
     * Query fragments used when decorating links. addEnv2Url, addSource2Url and addVersionCode2Url
     * write the same text as literals, and getEnvStr returns exactly the three env values listed
     * here.
     */
    public static final String QBB_ENV = "env=";
    public static final String QBB_ENV_PRER = "prer";
    public static final String QBB_ENV_PROD = "prod";
    public static final String QBB_ENV_TEST = "test";
    public static final String QBB_URL_SOURCE = "source=qbb";
    public static final String QBB_URL_VERSION = "versioncode=";

    public static final String DEFAULT_PWD = "12345";
    public static final int GUIDE_PAGE_VERSION = 4;

    /**
     * Bit flags: photo 1, video 2, audio 4. ALL is 1|2|4 = 7, so a combination can be tested with
     * a bitwise AND against a single flag.
     */
    public static final int ACTIVITY_CLASS_PHOTO = 1;
    public static final int ACTIVITY_CLASS_VIDEO = 2;
    public static final int ACTIVITY_CLASS_AUDIO = 4;
    public static final int ACTIVITY_CLASS_ALL = 7;

    /**
     * PUZZLE_FILE_PATH is the same prefix that matchPhoto and matchLitPhoto place before the
     * timestamp when naming the puzzle JPEG they write.
     */
    public static final String SAVED_FILE_PREFIX = "qbb6_";
    public static final String PUZZLE_FILE_PATH = "QBB6MAX_";
    public static final String DOWNLOADS_PATH = "content://downloads/download";

    /**
     * Keys for extras, bundles and messages. They are plain strings matched by value, so renaming
     * one breaks any reader that still uses the old text.
     */
    public static final String KEY_NAME = "name";
    public static final String KEY_OWNER_ID = "owner_id";
    public static final String KEY_BABY_ID = "bid";
    public static final String KEY_FROM = "from";
    public static final String KEY_GROWTH_ID = "gid";
    public static final String KEY_TYPE = "type";
    public static final String KEY_SCOPE = "scope";
    public static final String KEY_START = "start";
    public static final String KEY_END = "end";
    public static final String KEY_HAS_PHOTO = "hasPhoto";
    public static final String KEY_HAS_VIDEO = "hasVideo";
    public static final String KEY_HAS_AUDIO = "hasAudio";
    public static final String KEY_COUNT = "count";
    public static final String KEY_ORDER = "order";
    public static final String KEY_ITEM_ID = "item_id";
    public static final String KEY_IDS = "ids";
    public static final String KEY_CARE_ID = "careid";
    public static final String KEY_ALBUM_ID = "album_id";
    public static final String KEY_COMMENT_ID = "commentid";
    public static final String KEY_COMMENT_TYPE = "comment_type";
    public static final String KEY_ACTI_ID = "actid";
    public static final String KEY_LOCAL_COMMENT_ID = "lcommentid";
    public static final String KEY_LOCAL_CARE_ID = "lcareid";
    public static final String KEY_LOCAL_ACTI_ID = "lactid";

    public static final String KEY_IM_USER_MSG_GET = "im_user_msg_get";
    public static final String KEY_IM_USER_MSG_GET_ASC = "im_user_msg_get_asc";
    public static final String KEY_IM_SERVICE_MSG_GET = "im_service_msg_get";
    public static final String KEY_IM_SERVICE_MSG_GET_ASC = "im_service_msg_get_asc";
    public static final String KEY_IM_ROOM_MSG_GET = "im_room_msg_get";
    public static final String KEY_IM_ROOM_MSG_GET_ASC = "im_room_msg_get_asc";

    public static final String KEY_IM_USER_MSG_SEARCH = "im_user_msg_search";
    public static final String KEY_IM_SERVICE_MSG_SEARCH = "im_service_msg_search";
    public static final String KEY_IM_ROOM_MSG_SEARCH = "im_room_msg_search";

    public static final String KEY_IM_SHOW_FILED_ICON = "im_show_field_icon";

    public static final String KEY_IM_USER_AVATAR = "im_user_avatar";

    public static final String KEY_IM_UPDATE_USER_MSG = "im_update_user_msg";

    public static final String KEY_INVITE_ID = "invite_id";
    public static final String KEY_INVITE_IS_NEW_BABY = "invite_is_new_baby";
    public static final String KEY_UPDATE_INVITE_BAR = "update_invite_bar";
    public static final String KEY_RELATIVE_UID = "relative_uid";

    public static final String KEY_TASK_ID = "task_id";
    public static final String KEY_TASK_WEEK = "task_week";
    public static final String KEY_REFRESH_TEACHER_LIST = "refresh_teacher_list";
    public static final String KEY_REFRESH_VACC_LIST = "refresh_vacc_list";
    public static final String KEY_REFRESH_PGNT_WEIGHT = "refresh_preg_weight";
    public static final String KEY_REFRESH_GROWTH_LIST = "refresh_growth_list";
    public static final String KEY_REFRESH_RELATIVE_LIST = "refresh_relative_list";
    public static final String KEY_REFRESH_PARENT_TASK_LIST = "refresh_parent_task_list";
    public static final String KEY_REFRESH_MSG_GROUP_LIST = "refresh_msg_group_list";

    public static final String KEY_WECHAT_PAY_RESULT = "wechat_pay_result";
    public static final String KEY_PAY_SUCCEED = "pay_succeed";
    public static final String KEY_PGNT_WEIGHT_ID = "wid";

    public static final String KEY_VACC_CALLBACK = "vacc_call_back";

    public static final String KEY_STATUS = "status";
    public static final String KEY_HISTORY_ID = "history_id";
    public static final String KEY_REPLY_NUM = "reply_num";
    public static final String KEY_REQUEST_ID = "requestId";
    public static final String KEY_SECRET = "secret";
    public static final String KEY_REFRESH = "refresh";
    public static final String NEED_REFRESH = "need_refresh";
    public static final String KEY_IS_DETAIL = "isdetail";

    public static final String KEY_EVENT_TOPIC_ID = "event_topic_id";
    public static final String KEY_EVENT_POST_ID = "event_post_id";
    public static final String KEY_LOCAL_EVENT_POST_ID = "local_event_post_id";
    public static final String KEY_EVENT_NOTICE = "event_notice";

    public static final String KEY_COMMUNITY_POST_ID = "community_post_id";
    public static final String KEY_COMMUNITY_REPLY_ID = "community_reply_id";
    public static final String KEY_COMMUNITY_COMMENT_ID = "community_comment_id";
    public static final String KEY_COMMUNITY_COMMENT_LIKE = "community_comment_like";
    public static final String KEY_COMMUNITY_POST_LIKE = "community_post_like";
    public static final String KEY_COMMUNITY_POST_COLLECT = "community_post_collect";
    public static final String KEY_COMMUNITY_LOCAL_POST_ID = "community_local_post_id";
    public static final String KEY_COMMUNITY_NOTICE = "community_notice";

    public static final String KEY_IDEA_ANSWER_ID = "idea_answer_id";
    public static final String KEY_IDEA_ANSWER_QID = "idea_answer_qid";
    public static final String KEY_IDEA_LOCAL_ANSWER_ID = "idea_local_answer_id";

    public static final String KEY_MALL_COMMENT_ID = "mall_comment_id";
    public static final String KEY_MALL_COMMENT_LIKE = "mall_comment_like";

    public static final String KEY_ERROR_INFO = "error_info";
    public static final String KEY_MONTH = "month";
    public static final String KEY_YEAR = "year";
    public static final String KEY_USE_REMOTE_ID = "im_use_remote_id";
    public static final String KEY_SHARE_TO = "share_to";
    public static final String KEY_SHARE_FROM = "share_from";

    public static final String KEY_SNS_TYPE = "sns_type";
    public static final String KEY_CLEAR_CACHE = "clear_cache";
    public static final String KEY_TREASURY_CONTENT_TYPE = "treasury_content_type";
    public static final String KEY_TREASURY_NEED_GET_CONTENT = "treasury_need_get_content";
    public static final String KEY_HOME_WORK_LOCAL_ID = "key_home_work_local_id";
    public static final String KEY_HOME_WORK_ID = "key_home_work_id";
    public static final String KEY_EVALUATION_DETAIL_CLOSE = "evaluation_list_close";

    public static final String KEY_DOWNLOAD_IS_ALBUM = "download_is_album";
    public static final String KEY_DOWNLOAD_STATE = "download_state";
    public static final String KEY_OPER_STATE = "operate_state";
    public static final String KEY_DOWNLOAD_PROGRESS_TOTAL = "download_progress_total";
    public static final String KEY_UPLOAD_PROGRESS = "upload_progress";
    public static final String KEY_UPLOAD_PROGRESS_TOTAL = "upload_progress_total";
    public static final String KEY_UPLOAD_PROGRESS_UPLOADEDSIZE = "upload_progress_uploaded_size";
    public static final String KEY_UPLOAD_PROGRESS_SCALE = "upload_progress_scale";

    public static final String RESET_AUDIO_PLAY_PROGRESS = "key_audio_play_progress";
    public static final String KEY_COMPLETED_CHAPTER_PLAY_STATE = "key_completed_chapter_play_state";
    public static final String KEY_FROM_COMMENT_TAG = "key_from_comment_tag";
    public static final String KEY_MUSIC_NOT_EXIST = "key_music_not_exist";
    public static final String KEY_SHARE_URL = "share_url";
    public static final String KEY_NEED_RESET_GESTUREPWD = "need_reset_gesture_pwd";


    public static final String KEY_LIT_CLASS_ID = "cid";
    public static final String KEY_LIT_STUDENT_ID = "sid";

    public static final String KEY_COURSE_PAY_RESULT = "key_course_pay_result";
    public static final String KEY_PARENTING_HEAD_TIP_STATUS_CHANGED = "parenting_head_tip_changed";
    public static final String KEY_COURSE_PAY_SUCCESS = "key_course_pay_success_ret";
    public static final String KEY_FAVOR_ITEM_ID = "itemid";
    public static final String IM_RED_COUNT_UPDATE = "im_red_count_update";
    public static final String IM_CHAT_RED_COUNT_CLEAR = "im_chat_red_count_clear";
    public static final String IM_LEAVE_ROOM = "im_leave_room";

    public static final String KEY_DYNAMIC_MSG = "key_dynamic_msg";

    public static final String KEY_MSG_IS_REFRESH = "baby_msg_is_refresh";
    /**
     * Must stay equal to the literal name that sendActUpdateAfterBCamera posts to the message
     * looper.
     */
    public static final String KEY_UPDATE_ACTIVITY_AFTER_BCAMERA = "update_activity_after_bcamera";
    public static final String KEY_UPDATE_BABYINFO_TYPE = "update_babyinfo_type";

    public static final String KEY_BABY_PRE_DATE = "key_baby_pre_date";
    public static final String KEY_SLIDE_OUT_FROM_VIDEO = "key_slide_out_from_video";

    public static final String KEY_FROM_BACKGROUND = "from_background";
    public static final String KEY_FROM_BABY_DYNAMIC = "from_baby_dynamic";
    public static final String KEY_CLASS_DYNAMIC_MSG = "key_class_dynamic_msg";

    public static final String KEY_COMPLETED = "onlyCompleted";

    public static final String KEY_VERTIFY_ACTIVITY_TYPE = "key_vertify_activity_type";
    public static final int VERTIFY_ACTIVITY_GESTURE_VERTIFY = 1;
    public static final int VERTIFY_ACTIVITY_REGISTER_NEW = 2;
    public static final int VERTIFY_ACTIVITY_RESET_PWD = 3;
    public static final int VERTIFY_ACTIVITY_LOGIN_EMAIL = 4;
    public static final String KEY_FROM_COURSE_DETAIL = "key_from_course_detail";

    public static final String KEY_UPDATE_OWN_INFO = "key_update_own_info";
    public static final String KEY_COMMUNITY_CID = "community_cid";
    public static final String KEY_DAILY_NEWS_SOURCE = "key_parent_news_source";
    public static final String KEY_COMMUNITY_FROM_WELCOME = "community_from_welcome";
    public static final String KEY_COMMUNITY_FROM_USER_RECOMM = "from_community_user_recomm";
    public static final String KEY_COMMUNITY_LOG_TRACK_INFO = "community_log_track_info";

    public static final String KEY_IM_MESSAGE_NOT_IN_CONTACT = "im_message_not_in_contact";
    public static final String KEY_IM_MESSAGE_STATUS = "im_message_status";
    public static final String KEY_IM_REMOTE_ID = "im_remote_id";
    public static final String KEY_IM_LOCAL_ID = "im_local_id";
    public static final String KEY_IM_USER_P2P = "im_user_p2p";
    public static final String IM_MSG_CLEAR = "im_msg_clear";
    public static final String IM_MSG_ARRIVED = "im_message_arrived";
    public static final String IM_MSG_REVOKE = "im_message_revoke";
    public static final String IM_ROOM_USER_UPDATE = "im_room_user_update";
    public static final String IM_ROOM_INFO_UPDATE = "im_room_info_update";
    public static final String IM_RECORD_UPDATE = "im_record_update";
    public static final String IM_OWN_UPDATE = "im_own_user_update";
    public static final String IM_CONNECT_STATUS_CHANGED = "im_connect_status_changed";
    public static final String IM_JOIN_ROOM_ID_LIST = "im_join_room_id_list";
    public static final String IM_NETWORK_STATUS_CHANGED = "im_network_status_changed";
    public static final String IM_UNREAD_MSG_LIST_ARRIVED = "im_unread_msg_list_arrived";
    public static final String KEY_IM_CHECK_CHATING_MSG = "im_check_chating_msg";

    public static final int CHANNEL_LIANTONG = 1009;

    public static final String MEIZU_M9 = "M9";

    public static boolean isAllowPlayVideoIn4G;
    /**
     * Exact model strings checked by isCantPlayVideo. Matching is whole-string and case-sensitive,
     * so a model reported with any extra suffix is not caught.
     */
    public static final String[] DO_NOY_PLAY_VIDEO_DEVICES = new String[]{"L50t", "C6902", "LT29i", "C6603", "GT-I8552", "vivo Y13L"
            , "GT-S7572", "SCH-I739", "L36h", "SM-G3502C", "GT-S7508", "SCH-I699I", "L35h", "GT-I8262D"
            , "SM-G3509I", "SCH-I829", "SM-G3139D", "M35h", "HUAWEI G750-T01", "SCH-I869", "XM50t", "SCH-I679", "C6802"
            , "SM-G3502I", "1107", "S7562", "SM-G3508J", "SCH-I879", "SM-G3819D"};

    /**
     * 1 × 30 × 60 × 1000 = 1,800,000 ms, half an hour.
     */
    public static final long VISITE_NUM_TIME = 1 * 30 * 60 * 1000;

    public static final long MAX_IMAGE_SIZE = 3000000;
    /**
     * 30 × 24 × 3600 × 1000 = 2,592,000,000 ms. The final 1000L makes the last multiplication
     * long, because that product does not fit in an int.
     */
    public static final long ONE_MONTH = 30 * 24 * 3600 * 1000L;
    /**
     * 86,400,000 ms. scheduleVaccAlarms and setVaccAlarmIntent subtract it to place day-before
     * reminders, and isBabyNdaysOld divides by it to count days.
     */
    public static final long ONE_DAY = 24 * 3600 * 1000L;
    /**
     * 10 × 60 × 1000 = 600,000 ms.
     */
    public static final long TEN_MIN = 10 * 60 * 1000L;

    /**
     * REFRESH_FT_LIST must stay equal to the literal that sendRefreshFtActList posts.
     */
    public static final String REFRESH_TIMELINE = "refresh_timeline_activity";
    public static final String REFRESH_BY_BBSTORY = "refresh_by_bbstory";
    public static final String REFRESH_FT_LIST = "refresh_ft_activity_list";

    /**
     * Non-null while the IM database migration thread started by upgradeDB is alive. upgradeDB
     * returns early in that state, and the thread sets the field back to null when it ends.
     */
    private static Thread workerThread = null;
    /**
     * The same one-at-a-time guard for uploadAvatarAsyn: while it is set, further upload requests
     * are ignored.
     */
    private static Thread avatarUploadThread = null;

    public static final int COUNT_NEED_CHANGE_SIZE = 10;

    /**
     * Gender codes. isMan compares against "m" and isFemale against "f" as literals, so these
     * constants and those methods have to agree.
     */
    public static final String BABYINFO_GENDER_MALE = "m";
    public static final String BABYINFO_GENDER_FEMALE = "f";
    public static final String BABYINFO_GENDER_WEIZHI = "n";

    /**
     * One day in milliseconds, 86,400,000.
     */
    public static final long UPDATE_VERSION = 1 * 24 * 3600 * 1000L;

    public static final long INVALID_ID = 0L;

    public static int LOG_LEVEL = 4351;

    /**
     * Closes c and swallows anything thrown, Errors included, so a failing close on a cleanup path
     * such as hasAudioPermission cannot replace the outcome already decided. A null argument does
     * nothing.
     */
    public static void closeSilently(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (Throwable t) {
            // do nothing
        }
    }

    public static String paramURIEncode(String param) {
        return BTUriUtils.paramURIEncode(param);
    }

    /**
     * Thin wrappers so callers of Utils need not import BTUriUtils. The SMS helpers decode their
     * message body through paramURIDecode before using it.
     */
    public static String paramURIDecode(String param) {
        return BTUriUtils.paramURIDecode(param);
    }




    private static boolean sRunning = false;
    private static Thread sThread = null;

    /** 从EXIF值中取出经纬度值*/
    public static float convertRationalLatLonToFloat(String rationalString, String ref) {
        // Turns an EXIF-style rational triple "d/1,m/1,s/100" into decimal degrees as degrees +
        // minutes/60 + seconds/3600, negated for an "S" or "W" reference. Example:
        // "39/1,54/1,3000/100" with "N" gives 39 + 0.9 + 30/3600 ≈ 39.9083. Fewer than three parts
        // or non-numeric text surface as IllegalArgumentException. A zero denominator yields
        // infinity or NaN instead, because double division does not throw.
        try {
            String [] parts = rationalString.split(",");
            String [] pair;
            pair = parts[0].split("/");
            double degrees = Double.parseDouble(pair[0].trim()) / Double.parseDouble(pair[1].trim());
            pair = parts[1].split("/");
            double minutes = Double.parseDouble(pair[0].trim()) / Double.parseDouble(pair[1].trim());
            pair = parts[2].split("/");
            double seconds = Double.parseDouble(pair[0].trim()) /
                    Double.parseDouble(pair[1].trim());
            double result = degrees + (minutes / 60) + (seconds / 3600);
            // ref is compared case-sensitively; any value other than "S" or "W", including lower
            // case, leaves the result positive.
            if ((ref.equals("S") || ref.equals("W"))) {
                return (float) -result;
            }
            return (float) result;
        } catch ( NumberFormatException e1 ) {
            throw new IllegalArgumentException();
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new IllegalArgumentException();
        }
    }

    /** 从EXIF值中取出经纬度值*/
    public static double convertRationalLatLonToDouble(String rationalString, String ref) {
        // Same parsing as the float version but keeps double precision. A float holds about seven
        // significant digits, so at a magnitude near 40 degrees it keeps only about five decimal
        // places.
        try {
            String [] parts = rationalString.split(",");
            String [] pair;
            pair = parts[0].split("/");
            double degrees = Double.parseDouble(pair[0].trim()) / Double.parseDouble(pair[1].trim());
            pair = parts[1].split("/");
            double minutes = Double.parseDouble(pair[0].trim()) / Double.parseDouble(pair[1].trim());
            pair = parts[2].split("/");
            double seconds = Double.parseDouble(pair[0].trim()) /
                    Double.parseDouble(pair[1].trim());
            double result = degrees + (minutes / 60) + (seconds / 3600);
            if ((ref.equals("S") || ref.equals("W"))) {
                return -result;
            }
            return result;
        } catch ( NumberFormatException e1 ) {
            throw new IllegalArgumentException();
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new IllegalArgumentException();
        }
    }


    /**转换为ffmpeg内部的后缀类型*/
    public static String transferExtForFFmpeg(String ext) {
        // Maps MIME-style subtypes to the short extension names ffmpeg uses: "3gpp2" becomes "3g2"
        // and "3gpp" becomes "3gp". Any other value, null included, passes through unchanged.
        if ("3gpp2".equals(ext)) {
            return "3g2";
        } else if ("3gpp".equals(ext)) {
            return "3gp";
        }
        return ext;
    }

    /**
     * Counts text as emoji when it has more than one UTF-16 unit and fewer code points than units,
     * which means it contains at least one surrogate pair. A single U+1F600 has length 2 and one
     * code point, so it counts; "ab" (2 and 2) does not, and a one-char string never does. Symbols
     * inside the Basic Multilingual Plane are not detected by this test.
     */
    public static boolean isEmoji(String content) {
        if (content != null && content.length() > 0) {
            int length = content.length();
            int codePointLength = content.codePointCount(0, length);
            if (length > 1 && length != codePointLength) {
                return true;
            }
        }
        return false;
    }

    /**是否为表情图片*/
    public static boolean isQbbExp(String content) {
        // Delegates to the SmileyParser singleton, which decides whether the exact string is one
        // of the app's expression tokens.
        return SmileyParser.getInstance().isQbbExp(content);
    }

    /**光标前是否存前6位{xxx},前5位{xxx},前4位{xx},前3位{x},前2位{表情}返回需要删除的个数及类型*/
    public static int checkExpression(int cursorPosition, String content) {
        // Tries the 6, 5, 4, 3 and finally 2 characters before the cursor, longest first, and
        // returns the first length that isQbbExp accepts, so a longer token wins over a shorter
        // one it ends with. When the cursor is closer to the start than the window, substring
        // throws and that length is skipped. Only the 2-character window also accepts a
        // surrogate-pair emoji. Returns 0 for empty content or when nothing matches.
        if (TextUtils.isEmpty(content)) return 0;
        try {
            int preIndex = 6;
            String oldChar = content.substring(cursorPosition - preIndex, cursorPosition);
            if (isQbbExp(oldChar)) return preIndex;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            int preIndex = 5;
            String oldChar = content.substring(cursorPosition - preIndex, cursorPosition);
            if (isQbbExp(oldChar)) return preIndex;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            int preIndex = 4;
            String oldChar = content.substring(cursorPosition - preIndex, cursorPosition);
            if (isQbbExp(oldChar)) return preIndex;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            int preIndex = 3;
            String oldChar = content.substring(cursorPosition - preIndex, cursorPosition);
            if (isQbbExp(oldChar)) return preIndex;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            int preIndex = 2;
            String oldChar = content.substring(cursorPosition - preIndex, cursorPosition);
            if (isQbbExp(oldChar) || isEmoji(oldChar)) return preIndex;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**输入超出时处理最后的显示内容*/
    public static CharSequence afterBeyondMaxCharSequence(int start, int maxNum, CharSequence content) {
        // Trims pasted or typed text so the result fits maxNum. tempStart = start − length +
        // maxNum is how much of the head can stay. Example: length 10, maxNum 8, start 5 gives
        // tempStart 3, and the result is content[0,3) + content[5,10), 8 chars. When tempStart is
        // negative the head is dropped and the tail is shortened at its end by that amount: start
        // 1 gives tempStart −1 and content[1,9). Building with SpannableStringBuilder keeps spans
        // of the kept parts.
        if (TextUtils.isEmpty(content)) return "";
        CharSequence before = "";
        CharSequence after = "";
        int tempStart = start - content.length() + maxNum;
        int beforeNum = 0;
        int afterPos = 0;
        if (tempStart < 0) {
            afterPos = tempStart;
        } else {
            beforeNum = tempStart;
        }
        try {
            before = content.subSequence(0, beforeNum); //截取前面部分
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            after = content.subSequence(start, content.length() + afterPos); //截取后面部分
        } catch (Exception e) {
            e.printStackTrace();
        }
        SpannableStringBuilder result = new SpannableStringBuilder(before);
        result.append(after);
        // If both slices failed or came out empty, fall back to the first maxNum characters of the
        // input.
        if (result.length() == 0) {
            return content.subSequence(0, maxNum).toString();
        }
        return result;
    }

    /**
     * String twin of afterBeyondMaxCharSequence with the same arithmetic and fallback, but spans
     * are not kept; see that method for a traced example.
     */
    public static String afterBeyondMaxText(int start, int maxNum, String content) {
        if (TextUtils.isEmpty(content)) return "";
        String before = "";
        String after = "";
        int tempStart = start - content.length() + maxNum;
        int beforeNum = 0;
        int afterPos = 0;
        if (tempStart < 0) {
            afterPos = tempStart;
        } else {
            beforeNum = tempStart;
        }
        try {
            before = content.substring(0, beforeNum); //截取前面部分
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            after = content.substring(start, content.length() + afterPos); //截取后面部分
        } catch (Exception e) {
            e.printStackTrace();
        }
        String result = (before + after);
        if (TextUtils.isEmpty(result)) {
            return content.subSequence(0, maxNum).toString();
        }
        return result;
    }

    /**
     * Asks the native image library for the file's format, which it reads from the file itself
     * rather than from the extension, and accepts only BMP, GIF, JPEG and PNG. Any other format
     * code, an empty path or an exception from the probe gives false.
     */
    public static boolean isSupportedImageFormat(String filePath) {
        if (TextUtils.isEmpty(filePath)) return false;
        try {
            int format = fundamental.getimagefomat(filePath);
            if (format == fundamental.T_BMP || format == fundamental.T_GIF
                    || format == fundamental.T_JPEG || format == fundamental.T_PNG) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /** 返回当前系统的SDK版本 */
    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static TMediaInfo getMediaInfo(String filePath) {
        return ImageLoaderUtil.getMediaInfo(filePath);
    }

    /**
     * Also appends the probed media info to the upload log for this file, but only when the probe
     * returned something.
     */
    public static TMediaInfo getMediaInfo(String filePath, LocalFileData fileData) {
        TMediaInfo mediaInfo = ImageLoaderUtil.getMediaInfo(filePath, fileData);
        if (mediaInfo != null) {
            BBActivityUploadLog.append(fileData, mediaInfo);
        }
        return mediaInfo;
    }

    /**
     * A forward search probes from start + 1, capped at total, and keeps the probe's result only
     * when it is not beyond start. A backward search probes from start − 1, floored at 0, and
     * keeps the result only when it is not before start. Every other case returns start unchanged.
     */
    public static int getKeyFrame(String file, int start, int total, boolean forward) {
        int pos = 0;
        if (forward) {
            pos = start + 1;
            if (pos > total) pos = total;
            pos = TMediaInfo.getKeyFramePos(file, pos, forward);
            if (pos <= start) return pos;
        } else {
            pos = start - 1;
            if (pos < 0) pos = 0;
            pos = TMediaInfo.getKeyFramePos(file, pos, forward);
            if (pos >= start) return pos;
        }
        return start;
    }

    /**
     * True only for a single character that is not an ASCII letter or digit and not in the CJK
     * range U+4E00–U+9FA5. matches() requires the whole string to match one such character, so ","
     * is true, "a" is false and ",," is false.
     */
    public static boolean isPunctuation(String word) {
        if(word != null && !word.equals("")) {
            return word.matches("(?i)[^a-zA-Z0-9\u4E00-\u9FA5]");
        }
        return false;
    }

    /**根据title得到关系*/
    @Deprecated
    public static int getRelationshipByTitle(String title) {
        // Linear search of Config's relationship codes for an exact title match. Returns that
        // code's id, or −1 for an empty title, a missing list or no match.
        if(title != null && !title.equals("")) {
            List<RelationshipCode> relationshipCodeList = BTEngine.singleton().getConfig().getRelationshipList(true);
            if(relationshipCodeList == null) {
                return -1;
            }

            for (int i = 0; i < relationshipCodeList.size(); i++) {
                RelationshipCode relationshipCode = relationshipCodeList.get(i);
                if (relationshipCode != null && relationshipCode.getId() != null) {
                    if (title.equals(relationshipCode.getTitle())) {
                        return relationshipCode.getId();
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Same title search as getRelationshipByTitle, but it also accepts codes with a null id,
     * because only the title is compared.
     */
    public static boolean containsTitleInList(String title) {
        if (TextUtils.isEmpty(title)) return false;
        List<RelationshipCode> relationshipCodeList = BTEngine.singleton().getConfig().getRelationshipList(true);
        if (relationshipCodeList == null) return false;
        for (int i = 0; i < relationshipCodeList.size(); i++) {
            RelationshipCode relationshipCode = relationshipCodeList.get(i);
            if (relationshipCode != null) {
                if (title.equals(relationshipCode.getTitle())) return true;
            }
        }
        return false;
    }

    /**根据relationshipId得到性别*/
    public static String getGenderByRelationship(int relationshipId) {
        // Returns the gender string of the first code whose id equals relationshipId, or null when
        // Config has no list or nothing matches.
        List<RelationshipCode> relationshipCodeList = BTEngine.singleton().getConfig().getRelationshipList(true);
        if(relationshipCodeList == null) {
            return null;
        }

        for (int i = 0; i < relationshipCodeList.size(); i++) {
            RelationshipCode relationshipCode = relationshipCodeList.get(i);
            if (relationshipCode != null) {
                if (relationshipId == relationshipCode.getId()) {
                    return relationshipCode.getGender();
                }
            }
        }
        return null;
    }

    /**
     * An empty lan returns Config's list object itself. Otherwise a new list keeps only codes
     * whose lang, lower-cased, equals lan exactly, so lan must already be lower case to match
     * anything. Null when Config has no list.
     */
    public static List<RelationshipCode> getRelationshipListByLan(String lan) {
        List<RelationshipCode> relationshipCodeList = BTEngine.singleton().getConfig().getRelationshipList(true);
        List<RelationshipCode> retList = null;
        if (TextUtils.isEmpty(lan)) {
            return relationshipCodeList;
        }

        if(relationshipCodeList !=null) {
            retList = new ArrayList<>();
            for (int i = 0; i < relationshipCodeList.size(); i++) {
                RelationshipCode relationshipCode = relationshipCodeList.get(i);
                if (relationshipCode != null && relationshipCode.getLang() != null ) {
                    if (lan.equals(relationshipCode.getLang().toLowerCase())) {
                        retList.add(relationshipCode);
                    }
                }
            }
        }
        return retList;
    }

    /**根据relative得到title*/
    public static String getTitleByRelationship(int relationship) {
        // Reverse of getRelationshipByTitle: maps an id to its title, or null when the list is
        // missing or the id is unknown.
        List<RelationshipCode> relationshipCodeList = BTEngine.singleton().getConfig().getRelationshipList(true);
        if(relationshipCodeList == null) {
            return null;
        }

        for (int i = 0; i < relationshipCodeList.size(); i++) {
            RelationshipCode relationshipCode = relationshipCodeList.get(i);
            if (relationshipCode != null && relationshipCode.getId() != null) {
                if (relationship == relationshipCode.getId()) {
                    return relationshipCode.getTitle();
                }
            }
        }
        return null;
    }

    /**
     * 将int类型的日期返回分割成年月日
     */
    public static int[] getDateSegment(int date) {
        // Splits a packed integer date into {year, month, day} by its size: below 10000 it is a
        // bare year, below 1000000 it is yyyyMM, otherwise yyyyMMdd. The month comes back
        // zero-based (value − 1) to match java.util.Calendar, and the day is 0 when absent.
        // Examples: 2015 → {2015, 0, 0}; 201503 → {2015, 2, 0}; 20150317 → {2015, 2, 17}.
        int[] dateSeg = new int[3];
        if(date < 10000) {
            dateSeg[0] = date;
            dateSeg[1] = 0;
            dateSeg[2] = 0;
        } else if(date < 1000000) {
            dateSeg[0] = date / 100;
            dateSeg[1] = date - dateSeg[0] * 100 - 1;
            dateSeg[2] = 0;
        } else {
            dateSeg[0] = date / 10000;
            dateSeg[1] = (date - dateSeg[0] * 10000) / 100 - 1;
            dateSeg[2] = date - date / 100 * 100;
        }
        return dateSeg;
    }

    /**
     * Below Android 6.0 (API 23) tries the MIME-type SMS intent first and falls back to the smsto:
     * URI if no activity handles it; from 6.0 on it uses the URI form directly.
     */
    public static void sendSms(Context context, String body) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            sendSmsWithType(context, body);
        } else {
            sendSmsWithUri(context, body);
        }
    }

    /**
     * The body arrives URI-encoded and is decoded before use; a blank body before or after
     * decoding sends nothing. The ad-screen and gesture flags are written to Config before the SMS
     * app is opened. On ActivityNotFoundException the smsto: URI form is tried instead.
     */
    private static void sendSmsWithType(Context context, String body) {
        if(body == null || TextUtils.isEmpty(body.trim())) return;
        try {
            String decodeBodyStr = paramURIDecode(body);
            if(decodeBodyStr == null || TextUtils.isEmpty(decodeBodyStr.trim())) return;
            setNeedAdScreenLaunch(true);
            setNeedShowGesture(false);
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SENDTO);
            sendIntent.putExtra("sms_body", decodeBodyStr);
            sendIntent.setType("vnd.android-dir/mms-sms");
            context.startActivity(sendIntent);
        } catch (ActivityNotFoundException e) {
            sendSmsWithUri(context, body);
        }
    }

    /**
     * Same decoding and flag handling as sendSmsWithType, but the intent is addressed with an
     * empty smsto: URI. If no SMS app exists, a tip is shown instead of an exception reaching the
     * caller.
     */
    private static void sendSmsWithUri(Context context, String body) {
        if(body == null || TextUtils.isEmpty(body.trim())) return;
        try {
            String decodeBodyStr = paramURIDecode(body);
            if(decodeBodyStr == null || TextUtils.isEmpty(decodeBodyStr.trim())) return;
            setNeedAdScreenLaunch(true);
            setNeedShowGesture(false);
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SENDTO);
            sendIntent.putExtra("sms_body", decodeBodyStr);
            sendIntent.setData(Uri.parse("smsto:"));
            context.startActivity(sendIntent);
        } catch (ActivityNotFoundException e) {
            CommonUI.showTipInfo(context, R.string.err_can_not_launcher_sms);
        }
    }

    /**
     * Builds an unused file path inside uploadTempDir, creating the directory if missing. The base
     * name is the MD5 of path, or the file name when the digest is unavailable. The text before
     * its last dot becomes the stem, and a counter from 0 is appended until no such file exists:
     * stem_0, stem_1 and so on, followed by BTFileUtils.getFileType(path). Returns null when the
     * base name is empty or has no dot.
     */
    public static String getUploadTempPath(String path, String uploadTempDir) {
        File uploadTempDirFile = new File(uploadTempDir);
        if (!uploadTempDirFile.exists()) {
            uploadTempDirFile.mkdirs();
        }
        String result;
        String md5Str = null;
        try {
            MD5Digest md5Digest = new MD5Digest();
            md5Str = md5Digest.md5crypt(path);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        if (md5Str != null) {
            result = md5Str;
        } else {
            result = BTFileUtils.getFileNameByPath(path);
        }
        if (!TextUtils.isEmpty(result)) {
            int dotIndex = result.lastIndexOf(".");
            if (dotIndex == -1) return null; //没有后缀
            int i = 0;
            String tempPath = uploadTempDir + File.separator + result.substring(0, dotIndex) + "_" + i + BTFileUtils.getFileType(path);
            File tempFile = new File(tempPath);
            while (tempFile.exists()) {
                i++;
                tempPath = uploadTempDir + File.separator + result.substring(0, dotIndex) + "_" + i + BTFileUtils.getFileType(path);
                tempFile = new File(tempPath);
            }
            return tempPath;
        }
        return null;
    }

    /**
     * Enqueues urlStr with the system DownloadManager into the public Downloads folder and returns
     * the download id. Returns −1 when the URL is empty, external storage is unusable, or any
     * setup step throws. The saved name is the URL's file name with ".apk" appended when missing,
     * and any existing file with that name is deleted before enqueueing.
     */
    @SuppressLint("NewApi")
    @TargetApi(9)
    public static long downloadFile(Context context, String urlStr, String title) {
        if(urlStr == null || urlStr.equals("")) {
            return -1;
        }
        boolean isSDCardValid = StorageUtils.isSDCardValid();
        if(!isSDCardValid) {
            CommonUI.showTipInfo(context, R.string.str_sdcard_not_use);
            return -1;
        }
        long id = -1;
        try {
            DownloadManager dm = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(urlStr);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            if(TextUtils.isEmpty(title)) {
                request.setTitle(BTFileUtils.getFileNameByPath(urlStr));
            } else {
                request.setTitle(title);
            }
            // Both mobile and Wi-Fi networks are allowed, roaming is not, and the download stays
            // visible in the notification area and in the system Downloads list.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            request.setAllowedOverRoaming(false);
            request.setShowRunningNotification(true);
            request.setVisibleInDownloadsUi(true);
            File publicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if(publicDirectory != null && !publicDirectory.exists()) {
                publicDirectory.mkdirs();
            }
            String name = BTFileUtils.getFileNameByPath(urlStr);
            if(!TextUtils.isEmpty(name) && !name.endsWith(".apk")) {
                name += ".apk";
            }
            File destinationFile = new File(publicDirectory, name);
            if(destinationFile.exists()) {
                destinationFile.delete();
            }
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,name);
            id = dm.enqueue(request);
        } catch (IllegalArgumentException e) {
        } catch (NoClassDefFoundError e) {
        } catch (SecurityException e) {
            Log.e("btime", "unauthorized destination code");
        } catch (Exception e) {
        }
        return id;
    }

    /**
     * 获取重定向的url
     */
    public static String getRedirectUrl(String urlStr) {
        // Follows Location headers one hop at a time for at most five hops, so a redirect loop
        // cannot run forever. If the first hop has no redirect, urlStr itself is returned; later
        // hops stop when the header is missing or repeats the previous URL. Example: A→B→C with C
        // not redirecting gives B after the first pass and C after the second, and the third pass
        // finds no header and returns C. Each hop is a blocking HTTP GET, so this has to run off
        // Android's main thread.
        if(TextUtils.isEmpty(urlStr)) return null;
        String url = null;
        //检测循环5次跳转的地址
        int count = 5;
        String tempUrl = null;
        for (int i = 0; i < count; i++) {
            tempUrl = getRedirect(TextUtils.isEmpty(url) ? urlStr : url);
            if(TextUtils.isEmpty(url)) {
                if(TextUtils.isEmpty(tempUrl)) {
                    url = urlStr;
                    break;
                } else {
                    url = tempUrl;
                }
            } else {
                //跳转地址为空或与上次相同时结束
                if(TextUtils.isEmpty(tempUrl) || url.equals(tempUrl)) {
                    break;
                } else {
                    url = tempUrl;
                }
            }
        }
        return url;
    }

    /**
     * 得到某个页面的重定向url
     */
    public static String getRedirect(String url) {
        // Sends one GET with automatic redirects turned off so the 3xx response and its Location
        // header remain visible, then returns that header's value. Any failure, such as a bad URL,
        // an I/O error or the 3-second connect timeout, yields null, which getRedirectUrl treats
        // as the end of the chain. The connection is disconnected in finally on every path.
        String redirectUrl = null;
        HttpURLConnection conn = null;
        try {
            URL serverUrl= new URL(url);
            conn =
                    (HttpURLConnection) serverUrl.openConnection();
            conn.setInstanceFollowRedirects(false);
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(3000);
            conn.connect();
            redirectUrl = conn.getHeaderField("location");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return redirectUrl;
    }

    /**
     * lan only gates the empty-input case. When lan is set, the titles of every non-null code in
     * Config's list are returned in list order, which is the kind of list getIndexOfRelative
     * searches. Null for an empty lan or a missing list.
     */
    public static List<String> getRelationshipsByLan(String lan) {
        if(lan == null || lan.equals("")) {
            return null;
        }

        List<String> titles = null;
        List<RelationshipCode> relationshipCodeList = BTEngine.singleton().getConfig().getRelationshipList(true);
        if(relationshipCodeList == null) {
            return titles;
        }
        titles = new ArrayList<String>();
        for(int i = 0; i < relationshipCodeList.size(); i++) {
            RelationshipCode relationshipCode = relationshipCodeList.get(i);
            if(relationshipCode != null) {
                titles.add(relationshipCode.getTitle());
            }
        }
        return titles;
    }

    /**
     * Maps the relationship id to its title through getTitleByRelationship and returns that
     * title's position in relatives. The loop does not stop at the first hit, so with duplicate
     * titles the last position wins. Returns −1 for a non-positive id, a null list or no match.
     */
    public static int getIndexOfRelative(List<String> relatives, int currentRelative) {
        int index = -1;
        if(currentRelative <= 0) {
            return index;
        }
        if(relatives == null) {
            return index;
        }
        String currentRel = getTitleByRelationship(currentRelative);
        for(int i = 0; i < relatives.size(); i++) {
            if(currentRel != null && currentRel.equals(relatives.get(i))) {
                index = i;
            }
        }
        return index;
    }

    /**
     * The first alternative \s* already covers tab, CR and LF, so every run of whitespace is
     * removed, spaces included: "a b\n c" becomes "abc". Null or empty input returns an empty
     * string, never null.
     */
    public static String replaceBlank(String str) {
        String stripped = "";
        if (!TextUtils.isEmpty(str)) {
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            stripped = m.replaceAll("");
        }
        return stripped;
    }

    /**
     * 获取腾讯当前相关Token状态
     * @return  1:未授权
     *          2:已授权有效
     *          3:已授权无效
     */
    public static int getTencentState() {
        // Return codes follow SnsState: 1 when there is no stored token, 2 while authTime +
        // expires seconds × 1000 lies in the future, and 3 otherwise. A missing or non-numeric
        // expires leaves the expiry at 0, so such a token counts as expired (3), not unbound.
        // Example: authTime 1,000,000 ms and expires "7200" give an expiry of 8,200,000 ms.
        int state = 0;
        QQAuthInfo qqAuthInfo = BTEngine.singleton().getConfig().getQQAuthInfo();
        if(qqAuthInfo == null || TextUtils.isEmpty(qqAuthInfo.getToken())) {
            state = 1;
        } else {
            long expires = 0;
            if (!TextUtils.isEmpty(qqAuthInfo.getExpires())) {
                try {
                    // expires is a lifetime in seconds, hence × 1000 before it is added to the
                    // millisecond authTime.
                    expires = qqAuthInfo.getAuthTime() + Long.parseLong(qqAuthInfo.getExpires()) * 1000;
                } catch (NumberFormatException e) {
                }
            }
            long currentTime = System.currentTimeMillis();
            if (expires > currentTime) {
                state = 2;
            } else {
                state = 3;
            }
        }
        return state;
    }

    /**
     * Same rules and SnsState codes as getTencentState, applied to the other stored account's auth
     * info.
     */
    public static int getWeiXinState() {
        int state = 0;
        WeiXinAuthInfo wechatAuthInfo = BTEngine.singleton().getConfig().getWeiXinAuthInfo();
        if (wechatAuthInfo == null || TextUtils.isEmpty(wechatAuthInfo.getToken())) {
            state = 1;
        } else {
            long expires = 0;
            if (!TextUtils.isEmpty(wechatAuthInfo.getExpires())) {
                try {
                    expires = wechatAuthInfo.getAuthTime() + Long.parseLong(wechatAuthInfo.getExpires()) * 1000;
                } catch (NumberFormatException e) {
                }
            }
            long currentTime = System.currentTimeMillis();
            if (expires > currentTime) {
                state = 2;
            } else {
                state = 3;
            }
        }
        return state;
    }

    /**
     * 获取新浪当前相关Token状态
     * @return  1:未授权
     *          2:已授权有效
     *          3:已授权无效
     */
    public static int getSinaState() {
        // Differs from the other two state checks in two ways: a blank expires counts as unbound
        // (1), and expires is read as an absolute time in milliseconds rather than a lifetime
        // added to authTime. A non-numeric value still ends as 3.
        int state = 0;
        SinaAuthInfo sinaAuthInfo = BTEngine.singleton().getConfig().getSinaAuthInfo();
        if(sinaAuthInfo == null || TextUtils.isEmpty(sinaAuthInfo.getToken())
                || TextUtils.isEmpty(sinaAuthInfo.getExpires())) {
            state = 1;
        } else {
            long expires = 0;
            if (!TextUtils.isEmpty(sinaAuthInfo.getExpires())) {
                try {
                    // Compared directly with System.currentTimeMillis, with no authTime offset.
                    expires = Long.parseLong(sinaAuthInfo.getExpires());
                } catch (NumberFormatException e) {
                }
            }
            long currentTime = System.currentTimeMillis();
            if (expires > currentTime) {
                state = 2;
            } else {
                state = 3;
            }
        }
        return state;
    }

    /**
     * 判断是否已绑定新浪账户
     */
    public static boolean isSinaBinded() {
        // Bound means a stored account with a non-empty union id. Whether the token is still valid
        // is a separate question, answered by getSinaState.
        SinaAccount sinaAccount = BTEngine.singleton().getConfig().getSinaAccount();
        if (sinaAccount == null || TextUtils.isEmpty(sinaAccount.getUnionId())) {
            return false;
        }
        return true;
    }

    /**
     * 判断是否已绑定腾讯账户
     */
    public static boolean isTencentBinded() {
        // Bound means a stored account with a non-empty open id; token validity is checked
        // separately by getTencentState.
        QQAccount qqAccount = BTEngine.singleton().getConfig().getQQAccount();
        if (qqAccount == null || TextUtils.isEmpty(qqAccount.getOpenId())) {
            return false;
        }
        return true;
    }

    /**
     * 判断是否已绑定微信账户
     */
    public static boolean isWeiXinBinded() {
        // Bound means a stored account with a non-empty unionid; token validity is checked
        // separately by getWeiXinState.
        WeiXinAccount wechatAccount = BTEngine.singleton().getConfig().getWechatAccount();
        if (wechatAccount == null || TextUtils.isEmpty(wechatAccount.getUnionid())) {
            return false;
        }
        return true;
    }

    /**
     * 获取宝宝头像地址
     */
    public static String getAvatarPath(BabyData babyData, int minWidth, int minHeight) {
        // The avatar string is turned into a FileData by FileDataUtils. ImageUrlUtil then returns
        // a URL array for an image fitted into minWidth×minHeight, and this method returns its
        // second entry. Each failed step returns null: no baby, an empty avatar, data that does
        // not convert, or fewer than two URLs.
        if (babyData == null) return null;
        String path = babyData.getAvatar();

        if (TextUtils.isEmpty(path)) return null;
        FileData fileData = FileDataUtils.createFileData(path);
        if (null == fileData) return null;
        String[] url = ImageUrlUtil.getFitInImageUrl(fileData, minWidth, minHeight, true, true);
        if (url != null && url.length > 1) {
            return url[1];
        }
        return null;
    }



    /**
     * 获取班级头像地址
     */
    public static String getAvatarPath(LitClass litClass, int width, int height) {
        // Same pipeline as the baby overload, starting from the class's avatar string.
        if (litClass == null) {
            return null;
        }
        String avatar = litClass.getAvatar();
        if (TextUtils.isEmpty(avatar)) {
            return null;
        }
        FileData fileData = FileDataUtils.createFileData(avatar);
        if (fileData == null) {
            return null;
        }
        String[] urls = ImageUrlUtil.getFitInImageUrl(fileData, width, height, true, true);
        if (urls != null && urls.length > 1) {
            return urls[1];
        }
        return null;
    }

    /**
     * 获取班级头像地址
     */
    public static String getAvatarPath(long classId, int width, int height) {
        // Looks the class up in LitClassMgr first; an unknown id returns null, just as an empty
        // avatar does.
        LitClass litClass = BTEngine.singleton().getLitClassMgr().getLitClass(classId);
        if (litClass == null) {
            return null;
        }
        String avatar = litClass.getAvatar();
        if (TextUtils.isEmpty(avatar)) {
            return null;
        }
        FileData fileData = FileDataUtils.createFileData(avatar);
        if (fileData == null) {
            return null;
        }
        String[] urls = ImageUrlUtil.getFitInImageUrl(fileData, width, height, true, true);
        if (urls != null && urls.length > 1) {
            return urls[1];
        }
        return null;
    }

    /**
     * Returns the GrowthData parsed with Gson from the first item of type 3, or null when the
     * activity or such an item is missing. Only that first item is read, and a Gson parse
     * exception is not caught here.
     */
    public static GrowthData isSt(Activity act) {
        GrowthData result = null;
        if(act == null) return null;
        List<ActivityItem> items = act.getItemList();
        if (items != null) {
            Gson gson = GsonUtil.createGson();
            ActivityItem item;
            for (int i = 0; i < items.size(); i++) {
                item = items.get(i);
                if (item != null) {
                    if (item.getType() == 3) {
                        result = gson.fromJson(item.getData(), GrowthData.class);
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same scan for the first item of type 8, parsed as PregnantWeight.
     */
    public static PregnantWeight isPregSt(Activity activity) {
        PregnantWeight pregnantWeight = null;
        if (activity == null) return pregnantWeight;
        List<ActivityItem> items = activity.getItemList();
        if (items != null) {
            Gson gson = GsonUtil.createGson();
            ActivityItem item;
            for (int i = 0; i < items.size(); i++) {
                item = items.get(i);
                if (item != null) {
                    if (item.getType() == 8) {
                        pregnantWeight = gson.fromJson(item.getData(), PregnantWeight.class);
                        break;
                    }
                }
            }
        }
        return pregnantWeight;
    }


    /**
     * Broadcasts the launcher's legacy install-shortcut action for an icon labelled with the
     * resourceId string. The launch intent targets context's own class, so the shortcut reopens
     * whichever component called this method. "duplicate" set to false asks the launcher not to
     * add a second copy.
     */
    public static void createShortCut(Context context, int icon, int resourceId) {
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra("duplicate", false);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getResources().getString(resourceId));
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(
                context.getApplicationContext(), icon);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        Intent launchIntent = new Intent(context.getApplicationContext(), context.getClass());
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
        context.sendBroadcast(shortcut);
    }

    /**
     * Shortens owners longer than five characters to their first five plus "...": "abcdefg"
     * becomes "abcde...". Null or empty input gives an empty string.
     */
    public static String mergeOwner(String owner) {
        String ret = "";
        if(!TextUtils.isEmpty(owner)){
            if(owner.length() > 5){
                ret = owner.substring(0, 5) + "...";
            }else{
                ret = owner;
            }
        }
        return ret;
    }

    /**
     * A missing relative or a missing right both fall back to 2, the same default getBabyRight
     * uses. Elsewhere in this class, 1 is the value that grants full control.
     */
    public static int getRelativeRight(Relative relative) {
        return relative == null ? 2 : (relative.getRight() != null ? relative.getRight() : 2);
    }

    /**
     * 获取宝宝的权限
     */
    public static int getBabyRight(BabyData bd) {
        return bd == null ? 2 : (bd.getRight() != null ? bd.getRight() : 2);
    }

    /**
     * 获取班级的权限
     */
    public static int getLitClassRight(long classId) {
        // Classes default to 3 rather than 2 when absent. isLitActiEditable lets rights 1 and 2
        // edit, so an unknown class never qualifies through its right.
        return getLitClassRight(BTEngine.singleton().getLitClassMgr().getLitClass(classId));
    }

    /**
     * 获取班级的权限
     */
    public static int getLitClassRight(LitClass litClass) {
        return litClass == null ? 3
                : (litClass.getRight() != null ? litClass.getRight()
                : 3);
    }

    /**
     * 获取班级跟宝宝的关系
     */
    public static int getLitClassShip(long classId) {
        // A missing class or relation gives 2.
        return getLitClassShip(BTEngine.singleton().getLitClassMgr().getLitClass(classId));
    }

    /**
     * 获取班级跟宝宝的关系
     */
    public static int getLitClassShip(LitClass litClass) {
        return litClass == null ? 2
                : (litClass.getRelShipWithClass() != null ? litClass.getRelShipWithClass()
                : 2);
    }

    /**
     * 获取班级和宝宝的关系
     */
    public static int getLitClassStuShip(LitClass litClass) {
        // 0 when the class has no student entry or the student has no relationship.
        if (litClass != null && litClass.getStudent() != null &&
                litClass.getStudent().getRelationship() != null) {
            return litClass.getStudent().getRelationship();
        } else {
            return 0;
        }
    }

    /**
     * 维系的班级是否存在该宝宝
     */
    public static boolean hasLitClassStu(LitClass litClass) {
        return (litClass != null && litClass.getStudent() != null);
    }

    /**
     * 班级是否需要展示浮层
     */
    public static boolean needShowOverlay(LitClass litClass) {
        // A Boolean that is null counts as false.
        return litClass != null
                && litClass.getNeedShowOverlay() != null
                && litClass.getNeedShowOverlay();
    }

    /**
     * 获取亲友团跟宝宝的关系
     */
    public static int getRelativeship(BabyData baby) {
        return baby != null ? (baby.getRelationship() != null ? baby.getRelationship() : 0) : 0;
    }

    /**
     * 是否为近亲：权限为1，或关系码在0到3之间
     */
    public static boolean closeRelative(BabyData baby) {
        // Full right (1) alone is enough. Otherwise the baby's relationship id is mapped through
        // getRelaCode and codes 0 to 3 qualify; an id unknown to Config maps to −1 and does not.
        boolean isMy = false;
        if (baby != null) {
            int right = getBabyRight(baby);
            if (right == 1) {
                isMy = true;
            } else {
                Integer relationship = baby.getRelationship();
                if (relationship != null) {
                    int ret = getRelaCode(relationship);
                    if (ret >= 0 && ret <= 3) {
                        isMy = true;
                    }
                }
            }
        }
        return isMy;
    }

    /**
     * 关系码在0到3之间即为近亲
     */
    public static boolean closeRelative(int rela) {
        // Same 0-to-3 code range as the BabyData overload, without the right check.
        int ret = getRelaCode(rela);
        if (ret >= 0 && ret <= 3) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 关系码为0到3时视为长辈
     */
    public static boolean isOlder(int rela) {
        // Tests the same 0-to-3 code range as closeRelative(int); getDefBid uses it to rank
        // babies.
        boolean isMy = false;
        int ret = getRelaCode(rela);
        if (ret == 3 || ret == 2 || ret == 1 || ret == 0) {
            isMy = true;
        }
        return isMy;
    }

    /**
     * Translates a relationship id into its code field through Config's relationship list. Returns
     * −1 when the list is missing, the id is unknown or the code is null. Codes 0 and 1 are what
     * hasMomOrDad, getBabyParents, isMommy and isDaddy look for.
     */
    public static int getRelaCode(int rela) {
        int ret = -1;
        List<RelationshipCode> relaList = BTEngine.singleton().getConfig().getRelationshipList(true);
        if (relaList != null) {
            for (int i = 0; i < relaList.size(); i++) {
                RelationshipCode rc = relaList.get(i);
                if (rc != null && rc.getId() != null && rela == rc.getId() && rc.getCode() != null) {
                    ret = rc.getCode();
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Produces birthday reminders only for born babies whose birthday in the current year falls
     * between today and 60 days ahead. birthTs is the birth month and day moved to the current
     * year at midnight, and a birthday already past this year is skipped rather than moved to next
     * year. Each qualifying baby yields two items: type 1 at birthTs, and type 2 at the time
     * LunarSolarUtils derives from the birth date. Example: a birthday 45 days ahead is kept; one
     * 92 days ahead is skipped.
     */
    private static List<AlarmItem> getBirthdayAlarms(List<BabyData> babyDatas) {
        List<AlarmItem> alarms = null;
        BabyData bd;
        Date birthday;
        Date curDate = null;
        int curYear, birthMonth, birthDay;
        long birthTs, todayTs;
        boolean isMy = false;
        Calendar calendar = Calendar.getInstance();
        if (babyDatas != null) {
            for (int i = 0; i < babyDatas.size(); i++) {
                bd = babyDatas.get(i);
                // Pregnancy records and babies without a birthday produce no birthday reminders.
                if (bd == null || Utils.isPregnancy(bd)) {
                    continue;
                }
                birthday = bd.getBirthday();
                if (birthday == null) {
                    continue;
                }
                curDate = new Date();
                calendar.setTime(curDate);
                curYear = calendar.get(Calendar.YEAR);
                // One Calendar is reused: month and day are read from the birthday, then year,
                // month and day are overwritten with the current year and those values, and the
                // time fields are zeroed. Calendar is lenient, so a leap-day birthday rolls to the
                // first day of March in a non-leap year.
                calendar.setTime(birthday);
                birthMonth = calendar.get(Calendar.MONTH);
                birthDay = calendar.get(Calendar.DATE);
                calendar.set(Calendar.YEAR, curYear);
                calendar.set(Calendar.MONTH, birthMonth);
                calendar.set(Calendar.DAY_OF_MONTH, birthDay);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                birthTs = calendar.getTimeInMillis();
                todayTs = DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);

                // Integer division counts whole days, so a gap of 60.9 days passes the 60-day
                // limit. Births whose date BTDateUtils.isDueDate reports as a due date are skipped
                // too.
                if (BTDateUtils.isDueDate(birthday)
                        || birthTs < todayTs || (birthTs - todayTs) / 1000 / 60 / 60 / 24 > 60) {
                    continue;
                }
                // isBabyClose is stored on both alarms; setVaccAlarmIntent adds the 1- and 3-day
                // advance reminders for these types only when it is true.
                if (Utils.getBabyRight(bd) == 1) {
                    isMy = true;
                } else if (bd.getRelationship() != null) {
                    int ret = getRelaCode(bd.getRelationship());
                    if (ret >= 0 && ret <= 3) {
                        isMy = true;
                    } else {
                        isMy = false;
                    }
                } else {
                    isMy = false;
                }
                if (alarms == null) {
                    alarms = new ArrayList<AlarmItem>();
                }
                AlarmItem bItem = new AlarmItem();
                bItem.babyName = bd.getNickName();
                bItem.bid = bd.getBID();
                bItem.time = birthTs;
                bItem.isBabyClose = isMy;
                bItem.type = 1;
                // intentType is the creation time in milliseconds. scheduleVaccAlarms puts it into
                // the Intent's type, which is one of the fields PendingIntent matching compares.
                bItem.intentType = System.currentTimeMillis();
                alarms.add(bItem);
                AlarmItem bItemNl = new AlarmItem();
                bItemNl.babyName = bd.getNickName();
                bItemNl.bid = bd.getBID();
                bItemNl.time = LunarSolarUtils.getTimeFromLunar(birthday);
                bItemNl.isBabyClose = isMy;
                bItemNl.type = 2;
                bItemNl.intentType = System.currentTimeMillis();
                alarms.add(bItemNl);
            }
        }
        return alarms;
    }

    /**
     * For every born baby, adds a type 4 item 30 days (2,592,000,000 ms) after the midnight of
     * birth and a type 3 item 99 days (8,553,600,000 ms) after it, so day 100 when the birth day
     * counts as day 1. Past dates are not filtered here; setVaccAlarmIntent drops items dated
     * before today.
     */
    private static List<AlarmItem> getMonthAgeAlarms(List<BabyData> babyDatas) {
        List<AlarmItem> alarms = null;
        BabyData bd;
        long birthTs;
        boolean isMy = false;
        if (babyDatas != null) {
            for (int i = 0; i < babyDatas.size(); i++) {
                bd = babyDatas.get(i);
                if (bd == null || Utils.isPregnancy(bd)) {
                    continue;
                }
                birthTs = DateUtils.getCustomTimeInMillis(bd.getBirthday(), 0, 0, 0, 0);
                if (Utils.getBabyRight(bd) == 1) {
                    isMy = true;
                } else if (bd.getRelationship() != null) {
                    int ret = getRelaCode(bd.getRelationship());
                    if (ret >= 0 && ret <= 3) {
                        isMy = true;
                    } else {
                        isMy = false;
                    }
                } else {
                    isMy = false;
                }

                if (alarms == null) {
                    alarms = new ArrayList<AlarmItem>();
                }
                //month age
                AlarmItem monthAge = new AlarmItem();
                monthAge.babyName = bd.getNickName();
                monthAge.isBabyClose = isMy;
                monthAge.bid = bd.getBID() == null ? 0 : bd.getBID();
                monthAge.time = 2592000000L + birthTs;
                monthAge.type = 4;
                monthAge.intentType = System.currentTimeMillis();
                alarms.add(monthAge);
                //100 days
                AlarmItem ageTen = new AlarmItem();
                ageTen.babyName = bd.getNickName();
                ageTen.isBabyClose = isMy;
                ageTen.bid = bd.getBID();
                ageTen.time = birthTs + 8553600000L;
                ageTen.type = 3;
                ageTen.intentType = System.currentTimeMillis();
                alarms.add(ageTen);
            }
        }
        return alarms;
    }

    /**
     * Only pregnancy records created by the current user produce reminders. Each prenatal care
     * whose exam date, cut to midnight, is today or later becomes a type 5 item, with the care
     * name carried in vaccName and the exam time in both time and oriTime.
     */
    private static List<AlarmItem> getPrenatalCareAlarms(List<BabyData> babyDatas) {
        List<AlarmItem> alarms = null;
        BabyData bd;
        if (babyDatas != null) {
            PregnantMgr pregnantMgr = BTEngine.singleton().getPregnantMgr();
            for (int i = 0; i < babyDatas.size(); i++) {
                bd = babyDatas.get(i);
                if (!Utils.isPregnancy(bd) || !Utils.isBabyCreator(bd)) {
                    continue;
                }
                List<PrenatalCareData> cares = pregnantMgr.getCareDataList(bd.getBID());
                if (cares != null) {
                    PrenatalCareData care;
                    for (int j = 0; j < cares.size(); j++) {
                        care = cares.get(j);
                        // Comparing at midnight keeps an exam later today in the list.
                        if (care == null || DateUtils.getCustomTimeInMillis(care.getExamDate(), 0, 0, 0, 0) < DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0)) {
                            continue;
                        }
                        if (alarms == null) {
                            alarms = new ArrayList<AlarmItem>();
                        }
                        AlarmItem ageTen = new AlarmItem();
                        ageTen.babyName = bd.getNickName();
                        ageTen.bid = bd.getBID() == null ? 0 : bd.getBID();
                        ageTen.vaccName = care.getName();
                        ageTen.time = care.getExamDate() == null ? System.currentTimeMillis() : care.getExamDate().getTime();
                        ageTen.oriTime = care.getExamDate() == null ? System.currentTimeMillis() : care.getExamDate().getTime();
                        ageTen.type = 5;
                        ageTen.intentType = System.currentTimeMillis();
                        alarms.add(ageTen);
                    }
                }
            }
        }
        return alarms;
    }

    /**
     * Builds type 0 items for born babies on which the user holds full right (1): each uncompleted
     * vaccine entry with a date becomes an alarm. The vaccine name comes from Config's vaccine
     * list by id, with the entry's own JSON as fallback. babyDatas must be non-null;
     * setVaccAlarmIntent checks that before calling.
     */
    private static List<AlarmItem> getVaccineAlarms(List<BabyData> babyDatas) {
        Gson gson = GsonUtil.createGson();
        List<AlarmItem> alarms = null;
        BabyData bd;
        for (int i = 0; i < babyDatas.size(); i++) {
            bd = babyDatas.get(i);
            if (bd == null || isPregnancy(bd)) {
                continue;
            }
            if (Utils.getBabyRight(bd) != 1) {
                continue;
            }
            List<BabyVaccineItem> items = BTEngine.singleton().getVaccineMgr().getVaccineListByBid(bd.getBID());
            if (items == null) {
                continue;
            }
            VaccineInfo vaccineInfo;
            BabyVaccineItem item;
            // Reset for each baby, so names are never merged across babies.
            long lastVaccTime = 0;
            for (int j = 0; j < items.size(); j++) {
                item = items.get(j);
                if (item != null
                        && item.getStatus() != null
                        && item.getStatus() == CommonUI.VaccineStatus.VACCINE_STATE_UNCOMPLETEED
                        && item.getVaccDate() != null) {
                    vaccineInfo = null;
                    if (item.getVaccId() != null) {
                        vaccineInfo = getVaccineInfoById(item.getVaccId());
                    }
                    if (vaccineInfo == null && !TextUtils.isEmpty(item.getVaccInfo())) {
                        try {
                            vaccineInfo = gson.fromJson(item.getVaccInfo(),
                                    VaccineInfo.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (vaccineInfo != null) {
                        long curVaccTime;
                        if (lastVaccTime == 0) {
                            curVaccTime = DateUtils
                                    .getCustomTimeInMillis(item.getVaccDate(), 0, 0, 0, 0);
                        } else {
                            curVaccTime = DateUtils
                                    .getCustomTimeInMillis(item.getVaccDate(), 0, 0, 0, 0);
                            // same day as the previous alarm: merge the vaccine names
                            if (lastVaccTime == curVaccTime) {
                                String vaccName = vaccineInfo.getName();
                                // Only the most recently added alarm is checked, so entries for
                                // one day merge only when they are adjacent in the list, and a
                                // name equal to the stored one is not appended again. Example: "A"
                                // then "B" on the same day leave one alarm named "A,B".
                                if (!TextUtils.isEmpty(vaccName) && alarms.size() > 0
                                        && alarms.get(alarms.size() - 1) != null) {
                                    String orgVaccName = alarms.get(alarms.size() - 1).vaccName;
                                    if (!vaccName.equals(orgVaccName)) {
                                        alarms.get(alarms.size() - 1).vaccName = orgVaccName + "," +
                                                vaccName;
                                    }
                                }
                                continue;
                            }
                        }
                        AlarmItem vItem = new AlarmItem();
                        vItem.babyName = bd.getNickName();
                        vItem.bid = bd.getBID() == null ? 0 : bd.getBID();
                        vItem.vaccName = vaccineInfo.getName();
                        vItem.time = item.getVaccDate() == null ?
                                System.currentTimeMillis() : item.getVaccDate().getTime();
                        vItem.oriTime = item.getVaccDate() == null ?
                                System.currentTimeMillis() : item.getVaccDate().getTime();
                        vItem.type = 0;
                        vItem.intentType = System.currentTimeMillis();
                        if (alarms == null) {
                            alarms = new ArrayList<AlarmItem>();
                        }
                        alarms.add(vItem);
                        lastVaccTime = curVaccTime;
                    }
                }
            }
        }
        return alarms;
    }

    /**
     * Rebuilds every reminder alarm in the background. The static initialized flag allows one
     * rebuild at a time: later calls return until the job ends and clears it. All source items are
     * collected first, then each is expanded into concrete alarms whose requestCode is their index
     * in temp, which keeps every PendingIntent distinct.
     */
    public static void setVaccAlarmIntent(final Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        // The work runs on the shared executor, so the caller returns at once.
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                List<BabyData> babyDatas = BTEngine.singleton().getBabyMgr().getBabyList();
                ArrayList<AlarmItem> temp = new ArrayList<AlarmItem>();
                if (babyDatas != null) {
                    List<AlarmItem> alarmItems = new ArrayList<AlarmItem>();
                    //birthday
                    List<AlarmItem> birthAlarms = getBirthdayAlarms(babyDatas);
                    if (birthAlarms != null) {
                        alarmItems.addAll(birthAlarms);
                    }
                    //month and age
                    List<AlarmItem> monthAges = getMonthAgeAlarms(babyDatas);
                    if (monthAges != null) {
                        alarmItems.addAll(monthAges);
                    }
                    List<AlarmItem> careAlarms = getPrenatalCareAlarms(babyDatas);
                    if (careAlarms != null) {
                        alarmItems.addAll(careAlarms);
                    }
                    //vaccine
                    if (!isNotifyClosed("1")) {
                        List<AlarmItem> vAlarms = getVaccineAlarms(babyDatas);
                        if (vAlarms != null) {
                            alarmItems.addAll(vAlarms);
                        }
                    }

                    if (alarmItems.size() > 0) {
                        // curDate is today's midnight, so an event earlier today still counts as
                        // upcoming.
                        long curDate = DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
                        AlarmItem alarmItem;
                        for (int i = 0; i < alarmItems.size(); i++) {
                            alarmItem = alarmItems.get(i);
                            if (alarmItem != null) {
                                // Vaccine items expand into up to four alarms. Days 0 and 0.5 both
                                // keep the event time; scheduleVaccAlarms fires day 0 at 18:00 and
                                // the others at 07:00. Then come 1 day and 3 days before. The
                                // 3-day alarm sits inside the 1-day check, and each advance alarm
                                // is added only if its time is not before today. Example: a
                                // vaccine 2 days ahead gets the 0, 0.5 and 1-day alarms but no
                                // 3-day one.
                                if (alarmItem.type == 0) {
                                    if (alarmItem.time >= curDate) {
                                        AlarmItem alarmItemTemp = new AlarmItem();
                                        alarmItemTemp.days = 0f;
                                        alarmItemTemp.babyName = alarmItem.babyName;
                                        alarmItemTemp.bid = alarmItem.bid;
                                        alarmItemTemp.oriTime = alarmItem.oriTime;
                                        alarmItemTemp.time = alarmItem.time;
                                        alarmItemTemp.vaccName = alarmItem.vaccName;
                                        // requestCode is read before add, so it equals this
                                        // alarm's index in temp.
                                        alarmItemTemp.requestCode = temp.size();
                                        alarmItemTemp.type = alarmItem.type;
                                        alarmItemTemp.intentType = alarmItem.intentType;
                                        temp.add(alarmItemTemp);

                                        AlarmItem halfDayItemTemp = new AlarmItem();
                                        halfDayItemTemp.days = 0.5f;
                                        halfDayItemTemp.babyName = alarmItem.babyName;
                                        halfDayItemTemp.bid = alarmItem.bid;
                                        halfDayItemTemp.oriTime = alarmItem.oriTime;
                                        halfDayItemTemp.time = alarmItem.time;
                                        halfDayItemTemp.vaccName = alarmItem.vaccName;
                                        halfDayItemTemp.requestCode = temp.size();
                                        halfDayItemTemp.type = alarmItem.type;
                                        halfDayItemTemp.intentType = alarmItem.intentType;
                                        temp.add(halfDayItemTemp);

                                        if (alarmItem.time - ONE_DAY >= curDate) {
                                            AlarmItem oneDayItemTemp = new AlarmItem();
                                            oneDayItemTemp.days = 1f;
                                            oneDayItemTemp.babyName = alarmItem.babyName;
                                            oneDayItemTemp.bid = alarmItem.bid;
                                            oneDayItemTemp.oriTime = alarmItem.oriTime;
                                            oneDayItemTemp.time = alarmItem.time - ONE_DAY;
                                            oneDayItemTemp.vaccName = alarmItem.vaccName;
                                            oneDayItemTemp.requestCode = temp.size();
                                            oneDayItemTemp.type = alarmItem.type;
                                            oneDayItemTemp.intentType = alarmItem.intentType;
                                            temp.add(oneDayItemTemp);

                                            if (alarmItem.time - 259200000L >= curDate) {
                                                AlarmItem threeDayItemTemp = new AlarmItem();
                                                threeDayItemTemp.days = 3f;
                                                threeDayItemTemp.babyName = alarmItem.babyName;
                                                threeDayItemTemp.bid = alarmItem.bid;
                                                threeDayItemTemp.oriTime = alarmItem.oriTime;
                                                threeDayItemTemp.time = alarmItem.time - 259200000L;
                                                threeDayItemTemp.vaccName = alarmItem.vaccName;
                                                threeDayItemTemp.requestCode = temp.size();
                                                threeDayItemTemp.type = alarmItem.type;
                                                threeDayItemTemp.intentType = alarmItem.intentType;
                                                temp.add(threeDayItemTemp);
                                            }

                                        }
                                    }
                                } else if (alarmItem.type == 1 || alarmItem.type == 2
                                        || alarmItem.type == 4 || alarmItem.type == 3) {
                                    // Birthday, lunar birthday, 100-day and 30-day items always
                                    // get the on-day alarm. The 1- and 3-day advance alarms are
                                    // added only for close relatives (isBabyClose), and each is
                                    // checked separately against today. These types carry no
                                    // oriTime or vaccName.
                                    if (alarmItem.time >= curDate) {
                                        AlarmItem alarmItemTemp = new AlarmItem();
                                        alarmItemTemp.days = 0f;
                                        alarmItemTemp.babyName = alarmItem.babyName;
                                        alarmItemTemp.bid = alarmItem.bid;
                                        alarmItemTemp.time = alarmItem.time;
                                        alarmItemTemp.requestCode = temp.size();
                                        alarmItemTemp.type = alarmItem.type;
                                        alarmItemTemp.intentType = alarmItem.intentType;
                                        temp.add(alarmItemTemp);

                                        if (alarmItem.isBabyClose) {
                                            // 1 day before
                                            if (alarmItem.time
                                                    - ONE_DAY >= curDate) {
                                                AlarmItem oneDayItemTemp = new AlarmItem();
                                                oneDayItemTemp.days = 1f;
                                                oneDayItemTemp.babyName = alarmItem.babyName;
                                                oneDayItemTemp.bid = alarmItem.bid;
                                                oneDayItemTemp.time = alarmItem.time
                                                        - ONE_DAY;
                                                oneDayItemTemp.requestCode = temp.size();
                                                oneDayItemTemp.type = alarmItem.type;
                                                oneDayItemTemp.intentType = alarmItem.intentType;
                                                temp.add(oneDayItemTemp);
                                            }
                                            // 3 days before
                                            if (alarmItem.time
                                                    - 259200000L >= curDate) {
                                                AlarmItem threeDayItemTemp = new AlarmItem();
                                                threeDayItemTemp.days = 3f;
                                                threeDayItemTemp.babyName = alarmItem.babyName;
                                                threeDayItemTemp.bid = alarmItem.bid;
                                                threeDayItemTemp.time = alarmItem.time
                                                        - 259200000L;
                                                threeDayItemTemp.requestCode = temp.size();
                                                threeDayItemTemp.type = alarmItem.type;
                                                threeDayItemTemp.intentType = alarmItem.intentType;
                                                temp.add(threeDayItemTemp);
                                            }
                                        }
                                    }
                                } else if (alarmItem.type == 5) {
                                    // Prenatal care gets the on-day alarm and, when it is not
                                    // before today, one for the day before; there is no 3-day
                                    // reminder.
                                    if (alarmItem.time >= curDate) {
                                        AlarmItem alarmItemTemp = new AlarmItem();
                                        alarmItemTemp.days = 0f;
                                        alarmItemTemp.babyName = alarmItem.babyName;
                                        alarmItemTemp.bid = alarmItem.bid;
                                        alarmItemTemp.oriTime = alarmItem.oriTime;
                                        alarmItemTemp.time = alarmItem.time;
                                        alarmItemTemp.vaccName = alarmItem.vaccName;
                                        alarmItemTemp.requestCode = temp.size();
                                        alarmItemTemp.type = alarmItem.type;
                                        alarmItemTemp.intentType = alarmItem.intentType;
                                        temp.add(alarmItemTemp);

                                        if (alarmItem.time - ONE_DAY >= curDate) {
                                            AlarmItem oneDayItemTemp = new AlarmItem();
                                            oneDayItemTemp.days = 1f;
                                            oneDayItemTemp.babyName = alarmItem.babyName;
                                            oneDayItemTemp.bid = alarmItem.bid;
                                            oneDayItemTemp.oriTime = alarmItem.oriTime;
                                            oneDayItemTemp.time = alarmItem.time - ONE_DAY;
                                            oneDayItemTemp.vaccName = alarmItem.vaccName;
                                            oneDayItemTemp.requestCode = temp.size();
                                            oneDayItemTemp.type = alarmItem.type;
                                            oneDayItemTemp.intentType = alarmItem.intentType;
                                            temp.add(oneDayItemTemp);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // cancelAllVaccAlarms rebuilds PendingIntents from the list stored last time and
                // then clears it, so it has to run before the new list is saved, or the new alarms
                // would be wiped instead of the old ones.
                Utils.cancelAllVaccAlarms(context);
                //配置文件保存
                BTEngine.singleton().getConfig().addAlarmItems(temp);
                try {
                    // A scheduling failure is only logged; the new list stays stored in Config.
                    scheduleVaccAlarms(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                initialized = false;
            }
        });
    }

   



    /**
     * Searches the pregnancy first-time table first when showPregDefault is set, and the normal
     * table first otherwise, then the other table, accepting only a positive resId. With no match,
     * both branches fall back to the same default drawable.
     */
    public static int getFtResId(long ftId, final boolean showPregDefault) {
        int resId = 0;
        Config config = BTEngine.singleton().getConfig();
        if (showPregDefault) {
            resId = findFirstTimeResId(config.getPregFTItems(), ftId);
            if (resId <= 0) {
                resId = findFirstTimeResId(config.getFTItems(), ftId);
            }
        } else {
            resId = findFirstTimeResId(config.getFTItems(), ftId);
            if (resId <= 0) {
                resId = findFirstTimeResId(config.getPregFTItems(), ftId);        
            }
        }
        if (resId <= 0) {
            if (!showPregDefault) {
                resId = R.drawable.ic_ft_default;
            } else {
                resId = R.drawable.ic_ft_default;
            }
        }
        return resId;
    }

    /**
     * Same search over the large-icon tables, with the large default drawable as fallback.
     */
    public static int getFtResIdBig(long ftId, final boolean showPregDefault) {
        int resId = 0;
        Config config = BTEngine.singleton().getConfig();
        if (showPregDefault) {
            resId = findFirstTimeResId(config.getPregFTItemsBig(), ftId);
            if (resId <= 0) {
                resId = findFirstTimeResId(config.getFTItemsBig(), ftId);
            }
        } else {
            resId = findFirstTimeResId(config.getFTItemsBig(), ftId);
            if (resId <= 0) {
                resId = findFirstTimeResId(config.getPregFTItemsBig(), ftId);        
            }
        }
        if (resId <= 0) {
            if (!showPregDefault) {
                resId = R.drawable.ic_ft_default_big;
            } else {
                resId = R.drawable.ic_ft_default_big;
            }
        }
        return resId;
    }
    
    /**
     * Returns the first item with this ftId; 0 means not found, and callers treat any value of 0
     * or less as a miss.
     */
    private static int findFirstTimeResId(List<FirstTimeItem> items, long ftId) {
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                FirstTimeItem item = items.get(i);
                if (item != null && item.ftId == ftId) {
                    return item.resId;
                }
            }
        }
        return 0;
    }

    /**
     * Arms one AlarmManager broadcast per stored item. Each PendingIntent is keyed by the item's
     * requestCode and an Intent whose type is the item's intentType. Extras do not take part in
     * PendingIntent matching, so cancelAllVaccAlarms only has to rebuild those parts to find it
     * again.
     */
    private static void scheduleVaccAlarms(Context context) {
        ArrayList<AlarmItem> items = BTEngine.singleton().getConfig().getAlarmItems();
        if(items != null){
            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            for (int i = 0; i < items.size(); i++) {

                Intent intent = new Intent(context, AlarmReceiver.class);
                intent.setType(String.valueOf(items.get(i).intentType));
                intent.putExtra("alarm_baby_name", items.get(i).babyName);
                intent.putExtra("alarm_baby_id", items.get(i).bid);
                intent.putExtra("alarm_vacc_name", items.get(i).vaccName);                    
                intent.putExtra("alarm_vacc_time", items.get(i).oriTime);
                intent.putExtra("alarm_prompt_time", items.get(i).days);
                intent.putExtra("alarm_requestcode", items.get(i).requestCode);
                intent.putExtra("alarm_type", items.get(i).type);
                // With flags 0, an existing PendingIntent with the same requestCode and matching
                // Intent is returned as it is, and the extras it already holds are not replaced.
                PendingIntent pi = PendingIntent.getBroadcast(context, items.get(i).requestCode, intent, 0);

                // trigger hour depends on the alarm type and on whether it fires on the day itself
                long it = 0;
                // Resulting hours: vaccine on-day 18:00 and vaccine advance reminders 07:00;
                // birthday, lunar birthday, 100-day and 30-day at 07:00; prenatal on-day 08:00 and
                // day-before 18:00. Any other type leaves the time at 0, which the future-time
                // check below skips.
                if(items.get(i).type == 0){
                    if(items.get(i).days == 0f){
                        it = DateUtils.getCustomTimeInMillis(new Date(items.get(i).time), 18, 0, 0, 0);
                    }
                    else{
                        it = DateUtils.getCustomTimeInMillis(new Date(items.get(i).time), 7, 0, 0, 0);
                    }
                }else if(items.get(i).type == 1){
                    it = DateUtils.getCustomTimeInMillis(new Date(items.get(i).time), 7, 0, 0, 0);
                }else if(items.get(i).type == 2){
                    it = DateUtils.getCustomTimeInMillis(new Date(items.get(i).time), 7, 0, 0, 0);
                }else if(items.get(i).type == 3){
                    it = DateUtils.getCustomTimeInMillis(new Date(items.get(i).time), 7, 0, 0, 0);
                }else if(items.get(i).type == 4){
                    it = DateUtils.getCustomTimeInMillis(new Date(items.get(i).time), 7, 0, 0, 0);
                }
                else if(items.get(i).type == 5){
                    if(items.get(i).days == 0f){
                        it = DateUtils.getCustomTimeInMillis(new Date(items.get(i).time), 8, 0, 0, 0);
                    }
                    else{
                        it = DateUtils.getCustomTimeInMillis(new Date(items.get(i).time), 18, 0, 0, 0);
                    }
                }

                // Only future trigger times are set. From KitKat (API 19) plain set() may be
                // delayed and batched, so setExact is used to keep the chosen hour.
                if(it > System.currentTimeMillis()){				
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        mgr.set(AlarmManager.RTC_WAKEUP, it, pi);
                    }else {
                        mgr.setExact(AlarmManager.RTC_WAKEUP, it, pi);
                    }
                }
            }
        }
    }

    /**
     * Cancels whatever scheduleVaccAlarms armed from the stored list, then clears that list. The
     * rebuilt Intent must match on component, type (intentType) and requestCode; the alarm_type
     * extra can be left out because extras do not affect matching. A failure on a single item is
     * swallowed or logged, so one bad entry does not stop the rest.
     */
    public static void cancelAllVaccAlarms(Context context) {
        ArrayList<AlarmItem> items = BTEngine.singleton().getConfig().getAlarmItems();
        if (items != null) {
            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            for (int i = 0; i < items.size(); i++) {
                PendingIntent pi = null;
                Intent intent = new Intent(context, AlarmReceiver.class);       
                intent.setType(String.valueOf(items.get(i).intentType));
                intent.putExtra("alarm_baby_name", items.get(i).babyName);
                intent.putExtra("alarm_baby_id", items.get(i).bid);
                intent.putExtra("alarm_vacc_name", items.get(i).vaccName);                    
                intent.putExtra("alarm_vacc_time", items.get(i).oriTime);
                intent.putExtra("alarm_prompt_time", items.get(i).days);
                intent.putExtra("alarm_requestcode", items.get(i).requestCode);

                try {
                    pi = PendingIntent.getBroadcast(context, items.get(i).requestCode, intent, 0);
                }catch (Exception e) { 
                }catch(NoSuchMethodError e){
                }
                if (pi != null) {
                    try {
                        mgr.cancel(pi);
                    } catch (Exception e) {
                        BTLog.e("btime", "AlarmManager update was not canceled. " + e.toString());
                    }
                }
            }

        }
        BTEngine.singleton().getConfig().clearAlarmItems();
    }


    /**
     * Linear search of Config's vaccine list by id; null when the list is missing or no entry
     * matches.
     */
    public static VaccineInfo getVaccineInfoById(int vacId){
        VaccineInfo vi = null;
        List<VaccineInfo> vis = BTEngine.singleton().getConfig().getVaccineList();
        if(vis != null){
            for (int j = 0; j < vis.size(); j++) {
                vi = vis.get(j);
                if(vi != null && vi.getId() != null && vi.getId().intValue() == vacId){
                    return vi;
                }
            }
        }
        return null;
    }

    /**
     * Counts items of the given type. Null items and null types are ignored, and a null list
     * counts as 0.
     */
    public static int getActiItemCount(List<ActivityItem> items, int type) {
        int count = 0;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                ActivityItem item = items.get(i);
                if (item != null && item.getType() != null &&
                        item.getType() == type) {
                    count++;
                }
            }
        }
        return count;
    }
    
    /**
     * Same count for class-activity items.
     */
    public static int getlitActiItemCount(List<com.dw.btime.dto.litclass.ActivityItem> items, int type) {
        int count = 0;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                com.dw.btime.dto.litclass.ActivityItem item = items.get(i);
                if (item != null && item.getType() != null &&
                        item.getType() == type) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Sharing is allowed whenever the class is known and records any relation to it, whatever that
     * value is.
     */
    public static boolean allowShare(long classId) {
    	LitClass litClass = BTEngine.singleton().getLitClassMgr().getLitClass(classId);
    	return litClass != null && litClass.getRelShipWithClass() != null;
    }

    /**
     * Builds a praise caption from the class activity's type-3 item. Its JSON is parsed into
     * PraiseData, whose groupJson is parsed again into a list of PraiseGroup. Non-empty group
     * names are joined with "、" after the title resource string, so groups "A" and "B" give the
     * title + "A、B". Returns null when there is no such item, a parse fails, or no group has a
     * name.
     */
    public static String getLitPraiseContent(Context context,
                                             com.bravero.webser.litclass.api.Activity
                                                     act) {
        if (act == null)
            return null;
        com.dw.btime.dto.litclass.ActivityItem item =
                getLitActiItem(act.getItemList(), 3);
        if (item == null)
            return null;
        List<PraiseGroup> timeGroups = null;
        String json = item.getData();
        if (json != null) {
            PraiseData data = null;
            try {
                data = GsonUtil.createGson().fromJson(json,
                        PraiseData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (data != null) {
                String groupJson = data.getGroupJson();
                if (!TextUtils.isEmpty(groupJson)) {
                    Type listType = new TypeToken<List<PraiseGroup>>() {
                    }.getType();
                    try {
                        timeGroups = GsonUtil.createGson().fromJson(groupJson,
                                listType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (timeGroups != null) {
            StringBuilder groupName = new StringBuilder();
            for (PraiseGroup group : timeGroups) {
                if (group == null || TextUtils.isEmpty(group.getName()))
                    continue;
                if (groupName.length() > 0) {
                    groupName.append("、");
                }
                groupName.append(group.getName());
            }
            if (!TextUtils.isEmpty(groupName)) {
                return context.getResources().getString(R.string
                        .str_lit_class_praise_baby_title) + groupName.toString();
            }
        }
        return null;
    }

    /**
     * Removes only the first item of the type and returns at once, so the index shift caused by
     * remove never affects the loop.
     */
    public static void removeActiItem(List<ActivityItem> items, int type) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                ActivityItem item = items.get(i);
                if (item != null && item.getType() != null &&
                        item.getType() == type) {
                    items.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * First item of the given type, or null.
     */
    public static ActivityItem getActiItem(List<ActivityItem> items, int type) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                ActivityItem item = items.get(i);
                if (item != null && item.getType() != null &&
                        item.getType() == type) {
                    return item;
                }
            }
        }
        return null;
    }

    public static com.dw.btime.dto.litclass.ActivityItem getLitActiItem(List<com.dw.btime.dto.litclass.ActivityItem> items, int type) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                com.dw.btime.dto.litclass.ActivityItem item = items.get(i);
                if (item != null && item.getType() != null &&
                        item.getType() == type) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Compares the unboxed item id with itemId; items with a null id are skipped.
     */
    public static com.dw.btime.dto.litclass.ActivityItem getLitActiItem(List<com.dw.btime.dto.litclass.ActivityItem> items, long itemId) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                com.dw.btime.dto.litclass.ActivityItem item = items.get(i);
                if (item != null && item.getItemid() != null &&
                        item.getItemid() == itemId) {
                    return item;
                }
            }
        }
        return null;
    }

    public static ActivityItem getActiItem(List<ActivityItem> items, long itemId) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                ActivityItem item = items.get(i);
                if (item != null && item.getItemid() != null &&
                        item.getItemid() == itemId) {
                    return item;
                }
            }
        }
        return null;
    }
    
    /**
     * Returns null rather than an empty list when nothing matches, so callers have to check.
     */
    public static List<ActivityItem> getActiItems(List<ActivityItem> items, int type) {
        List<ActivityItem> activityItems = null;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                ActivityItem item = items.get(i);
                if (item != null && item.getType() != null &&
                        item.getType() == type) {
                    if (activityItems == null) {
                        activityItems = new ArrayList<ActivityItem>();
                    }
                    activityItems.add(item);
                }
            }
        }
        return activityItems;
    }
    
    public static List<com.dw.btime.dto.litclass.ActivityItem> getLitActiItems(List<com.dw.btime.dto.litclass.ActivityItem> items, int type) {
        List<com.dw.btime.dto.litclass.ActivityItem> activityItems = null;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                com.dw.btime.dto.litclass.ActivityItem item = items.get(i);
                if (item != null && item.getType() != null &&
                        item.getType() == type) {
                    if (activityItems == null) {
                        activityItems = new ArrayList<com.dw.btime.dto.litclass.ActivityItem>();
                    }
                    activityItems.add(item);
                }
            }
        }
        return activityItems;
    }

    /**
     * add=true keeps the two add-on vaccine types, MUST_ADD and SELECT_ADD; add=false keeps MUST
     * and SELECT. Entries with a null type are dropped. Returns a new, possibly empty list, or
     * null when vaccs is null.
     */
    public static List<VaccineInfo> getVaccineByType(boolean add, List<VaccineInfo> vaccs) {
        List<VaccineInfo> infos = null;
        VaccineInfo info = null;
        if(vaccs != null){
            infos = new ArrayList<VaccineInfo>();
            for(int i=0;i<vaccs.size();i++){
                info = vaccs.get(i);
                if(info != null && info.getType() != null){
                    if(add){
                        if(info.getType() == CommonUI.VaccineType.VACCINE_TYPE_MUST_ADD ||
                                info.getType() == CommonUI.VaccineType.VACCINE_TYPE_SELECT_ADD){
                            infos.add(info);
                        }
                    }else{
                        //non-additional
                        if(info.getType() == CommonUI.VaccineType.VACCINE_TYPE_MUST ||
                                info.getType() == CommonUI.VaccineType.VACCINE_TYPE_SELECT){
                            infos.add(info);
                        }
                    }
                }
            }
        }

        return infos;
    }

    /**
     * Returns 0 for no task, 1 when the baby has neither weight nor height, −1 when the baby was
     * registered today, or the number of whole days since the first growth record once that
     * exceeds 30. It applies only to babies with full right (1) for which BTDateUtils.isDueDate is
     * false, and stays at 0 for 30 days after the growth time Config holds for the baby. Example:
     * a first record 45 days before today gives 45.
     */
    public static int hasGrowthTask(BabyData baby) {
        if (baby != null && getBabyRight(baby) == 1) {
            if (BTDateUtils.isDueDate(baby.getBirthday())) {
                return 0;
            }
            // 30 days
            if (System.currentTimeMillis() - BTEngine.singleton().getConfig().getGrowthTimeByBID(baby.getBID()) < 2592000000L){
                return 0;
            }
            // A registration time at or before now on today's date returns −1 before any
            // measurement is looked at.
            if (baby.getRegTime() != null && System.currentTimeMillis() >= baby.getRegTime().getTime()
                    && DateUtils.isTheSameDay(baby.getRegTime().getTime(), System.currentTimeMillis())) {
                return -1;
            }
            if ((baby.getWeight() != null && baby.getWeight() != 0)
                    || (baby.getHeight() != null && baby.getHeight() != 0)){
                List<GrowthData> datas = BTEngine.singleton().getGrowthMgr().getGrowthList(baby.getBID(), false);
                if (datas != null && !datas.isEmpty()) {
                    GrowthData firstGrowth = datas.get(0);
                    if (firstGrowth.getRecordTime() != null) {
                        long firstRecordTime = DateUtils.getCustomTimeInMillis(firstGrowth.getRecordTime(), 0, 0, 0, 0);
                        long now = DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
                        // Only a first record more than 30 days old yields a day count; 30 days or
                        // fewer gives 0.
                        if (now - firstRecordTime > 2592000000L) {
                            long time = now - firstRecordTime;
                            time /= 1000;
                            time /= 60;
                            time /= 60;
                            time /= 24;
                            return (int)time;
                        }
                    }
                    return 0;
                } else {
                    return 0;
                }
            } else {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Prefers the server-provided share URL. Otherwise builds one from the activity id encoded by
     * ShortUrlUtil.convertLongTo62, prefixed with the secret when there is one, on the test or
     * production host as Config reports.
     */
    public static String getActiUrl(Activity dynamic) {
        if (dynamic == null)
            return null;
        String url;
        if (!TextUtils.isEmpty(dynamic.getShareUrl())) {
            url = dynamic.getShareUrl();
        } else if (TextUtils.isEmpty(dynamic.getSecret())) {
            if (BTEngine.singleton().getConfig().isTestServer()) {
                url = "http://test.photoshare.example/post/" + ShortUrlUtil.convertLongTo62(dynamic.getActid());
            }else{
                url = "http://www.photoshare.example/post/" + ShortUrlUtil.convertLongTo62(dynamic.getActid());
            }
        } else {
            if (BTEngine.singleton().getConfig().isTestServer()) {
                url = "http://test.photoshare.example/post/" + dynamic.getSecret() +
                        ShortUrlUtil.convertLongTo62(dynamic.getActid());
            } else {
                url = "http://www.photoshare.example/post/" + dynamic.getSecret() +
                        ShortUrlUtil.convertLongTo62(dynamic.getActid());
            }
        }
        return url;
    }


    /**
     * Class-activity twin of getActiUrl with the same preference order and host choice.
     */
    public static String getLitActiUrl(com.bravero.webser.litclass.api.Activity dynamic) {
        if (dynamic == null)
            return null;
        String url;
        if (!TextUtils.isEmpty(dynamic.getShareUrl())) {
            url = dynamic.getShareUrl();
        } else if (TextUtils.isEmpty(dynamic.getSecret())) {
            if (BTEngine.singleton().getConfig().isTestServer()) {
                url = "http://test.photoshare.example/post/" + ShortUrlUtil.convertLongTo62(dynamic.getActid());
            }else{
                url = "http://www.photoshare.example/post/" + ShortUrlUtil.convertLongTo62(dynamic.getActid());
            }
        } else {
            if (BTEngine.singleton().getConfig().isTestServer()) {
                url = "http://test.photoshare.example/post/" + dynamic.getSecret() +
                        ShortUrlUtil.convertLongTo62(dynamic.getActid());
            } else {
                url = "http://www.photoshare.example/post/" + dynamic.getSecret() +
                        ShortUrlUtil.convertLongTo62(dynamic.getActid());
            }
        }
        return url;
    }

    /**
     * Parses a JSON array of names with Gson; empty input gives null, and a parse exception is not
     * caught here.
     */
    public static List<String> getReplyNameList(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        Type listType = new TypeToken<ArrayList<String>>() {}.getType();
        List<String> result = GsonUtil.createGson().fromJson(jsonStr, listType);
        return result;
    }

    /**
     * Same parsing for a JSON array of user ids.
     */
    public static List<Long> getReplyToList(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        Type listType = new TypeToken<ArrayList<Long>>() {}.getType();
        List<Long> result = GsonUtil.createGson().fromJson(jsonStr, listType);
        return result;
    }

    /**
     * Walks reply-to ids and names in parallel by index, skipping ids of 0 or less and any id with
     * no name at that index. The current user's id is shown with the "me" string instead of a
     * name. Results are comma-joined and the trailing comma is removed. Example: ids [5, 9], names
     * ["n5", "n9"] and current uid 9 give "n5,<me>". Null when either list is missing or empty.
     */
    public static String getReplyNameString(Context context, String replyName,
                                            String replyTo) {
        long uid = BTEngine.singleton().getUserMgr().getUID();
        List<String> names = Utils.getReplyNameList(replyName);
        List<Long> ids = Utils.getReplyToList(replyTo);
        if (names == null || names.isEmpty() || ids == null || ids.isEmpty()) {
            return null;
        }
        String nameString = null;
        for (int j = 0; j < ids.size(); j++) {
            long id = ids.get(j);
            if (id > 0) {
                if (id == uid) {
                    if (TextUtils.isEmpty(nameString)) {
                        nameString = context.getResources().getString(R.string.me) + ",";
                    } else {
                        nameString += context.getResources().getString(R.string.me) + ",";
                    }
                } else if (j < names.size()) {
                    String name = names.get(j);
                    if (!TextUtils.isEmpty(name)) {
                        if (TextUtils.isEmpty(nameString)) {
                            nameString = name + ",";
                        } else {
                            nameString += name + ",";
                        }
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(nameString) && nameString.endsWith(",")) {
            nameString = nameString.substring(0, nameString.length() - 1);
        }
        return nameString;
    }

    /**
     * pregDays comes from BTDateUtils.calculateDay; a value outside 1 to 294 (42 weeks) shows the
     * due-time string. Otherwise it is split into weeks and leftover days: 5 uses the days-only
     * format, 14 gives 2 weeks, and 100 gives 14 weeks and 2 days.
     */
    public static String getPregTimeString(final Context context,
                                           long dueDate, Date date) {
        int pregDays = BTDateUtils.calculateDay(dueDate, date);
        String time;
        if (pregDays <= 0 || pregDays > 294) {
            time = context.getString(R.string.str_baby_due_time);
        } else {
            int pregWeeks = pregDays / 7;
            int morenDays = pregDays % 7;
            if (pregWeeks == 0) {
                time = context.getResources().getString(R.string.str_pgnt_format9, morenDays);
            } else {
                if (morenDays == 0) {
                    time = context.getResources().getString(R.string.str_pgnt_format6, pregWeeks);
                } else {
                    time = context.getResources().getString(R.string.str_pgnt_format5, pregWeeks, morenDays);
                }
            }
        }
        return time;
    }
    
    /**
     * Prefetches the activity's photos (type 0) at 580×580 and builds the puzzle image when the
     * last photo's request completes. currentCount numbers photos from 1, and the callback whose
     * number equals imageCount calls matchPhoto on success or on error. The loop walks the first
     * imageCount positions of the item list.
     */
    public static void downloadImage(final BaseActivity activity, final Activity activityData, final
    AgencySNS.onPuzzleImageListener listener) {
        if (activityData == null) {
            return;
        }
        List<ActivityItem> items = activityData.getItemList();
        final int imageCount = Utils.getActiItemCount(items, 0);
        int currentCount = 0;
        ActivityItem item;
        for (int i = 0; i < imageCount; i++) {
            item = items.get(i);
            if (item != null && item.getType() != null && item.getType() == 0) {
                currentCount++;
                if (!TextUtils.isEmpty(item.getData())) {
                    final FileData fileData = FileDataUtils.createFileData(item.getData());
                    if (fileData != null) {
                        String url = null;
                        String thumb = null;
                        int size = 580;
                        // urls[0] is passed to the loader as the URL and urls[1] as its key; a
                        // photo with an empty key is not requested.
                        String[] urls = ImageUrlUtil.getFitinImageUrl(fileData, size, size, true);
                        if (urls != null) {
                            url = urls[0];
                            thumb = urls[1];
                            if (!TextUtils.isEmpty(thumb)) {
                                // Captured as final so each callback knows its own 1-based photo
                                // number.
                                final int index = currentCount;
                                // once the last image has finished (loaded or failed), match the photos
                                BTImageLoader.downloadImage(SimpleImageLoader.with(activity), url, thumb, 1, size, size,
                                        new ITarget() {
                                    @Override
                                    public void loadResult(Object o, int requestTag) {
                                        onBitmapLoaded((Bitmap) o, requestTag);
                                    }

                                    @Override
                                    public void loadError(Drawable drawable, int requestTag) {
                                        if (index == imageCount) {
                                            Utils.matchPhoto(activityData, imageCount, listener);
                                        }
                                    }

                                    public void onBitmapLoaded(Bitmap bitmap, int requestTag) {
                                        if (index == imageCount) {
                                            Utils.matchPhoto(activityData, imageCount, listener);
                                        }
                                    }

                                    @Override
                                    public void loadPlaceholder(Drawable drawable, int requestTag) {
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }
    }





    /**
     * Class-activity twin of downloadImage: the callback for the last counted photo, on success or
     * error, starts matchLitPhoto.
     */
    public static void downloadLitImage(final BaseActivity activity, final com.bravero.webser.litclass.api.Activity litActivity, final AgencySNS.onPuzzleImageListener listener) {
        if (litActivity == null) return;
        int width = 580;
        int height = 580;
        final List<com.dw.btime.dto.litclass.ActivityItem> items = litActivity.getItemList();
        final int itemCount = getlitActiItemCount(items, 0);
        int imageCount = 0;
        for (int i = 0; i < itemCount; ++i) {
            com.dw.btime.dto.litclass.ActivityItem item = items.get(i);
            if (item == null || item.getType() == null)
                continue;
            if (item.getType() != 0)
                continue;

            ++imageCount;
            if (TextUtils.isEmpty(item.getData()))
                continue;
            FileData fileData = FileDataUtils.createFileData(item.getData());
            if (fileData == null)
                continue;

            long fid = 0;
            if (fileData.getFid() != null)
                fid = fileData.getFid();

            String[] urls = ImageUrlUtil.getFitinImageUrl(fileData, width, height, true);
            String url = null;
            String key = null;
            if (urls != null) {
                url = urls[0];
                key = urls[1];
            }

            if (TextUtils.isEmpty(key))
                continue;
            final int position = imageCount;
            BTImageLoader.downloadImage(SimpleImageLoader.with(activity), url, key, 1, width, height, new ITarget() {
                @Override
                public void loadResult(Object key, int requestKey) {
                    checkMatch((Bitmap) key, requestKey);
                }
                @Override
                public void loadPlaceholder(Drawable key, int requestKey) {
                }
                @Override
                public void loadError(Drawable key, int requestKey) {
                    if (position == itemCount) {
                        matchLitPhoto(litActivity, itemCount, listener);
                    }
                }

                public void checkMatch(Bitmap bitmap, int requestKey) {
                    if (position == itemCount) {
                        matchLitPhoto(litActivity, itemCount, listener);
                    }
                }
            });
        }
    }

    /**
     * Runs PuzzleUtils.puzzleRow on a new named thread and writes a JPEG into the SNS folder,
     * named with the puzzle prefix and the current time. Up to five items use 580 as the size
     * argument; more items use 520. An OutOfMemoryException leaves the bitmap null, but the
     * listener is still called with the path, and it runs on this background thread.
     */
    public static void matchLitPhoto(final com.bravero.webser.litclass.api.Activity activity, final int itemCount, final AgencySNS.onPuzzleImageListener photoListener) {
        new Thread("matchPhoto") {
            public void run() {
                Bitmap puzzleBmp = null;
                String puzzlePath = Config.getSnsFilePath() + File.separator + "QBB6MAX_" + System.currentTimeMillis() + ".jpg";
                try {
                    if (itemCount <= 5) {
                        puzzleBmp = PuzzleUtils.puzzleRow(activity, 580, 8, puzzlePath, true);
                    } else {
                        puzzleBmp = PuzzleUtils.puzzleRow(activity, 520, 8, puzzlePath, true);
                    }
                } catch (OutOfMemoryException e) {
                    e.printStackTrace();
                }
                if (photoListener != null) {
                    photoListener.onPuzzle(puzzlePath, puzzleBmp);
                }
            }
        }.start();
    }

    /**
     * Same puzzle job for a baby activity, with the same size rule and listener behaviour as
     * matchLitPhoto.
     */
    public static void matchPhoto(final Activity activity, final int itemCount, final AgencySNS.onPuzzleImageListener photoListener) {
        new Thread("matchPhoto") {
            public void run() {
                Bitmap puzzleBmp = null;
                String puzzlePath = Config.getSnsFilePath() + File.separator + "QBB6MAX_" + System.currentTimeMillis() + ".jpg";
                try {
                    if (itemCount <= 5) {
                        puzzleBmp = PuzzleUtils.puzzleRow(activity, 580, 8, puzzlePath, true);
                    } else {
                        puzzleBmp = PuzzleUtils.puzzleRow(activity, 520, 8, puzzlePath, true);
                    }
                } catch (OutOfMemoryException e) {
                    e.printStackTrace();
                }
                if (photoListener != null) {
                    photoListener.onPuzzle(puzzlePath, puzzleBmp);
                }
            }
        }.start();
    }

    // Levenshtein distance between two strings
    private static int editDistance(String a, String b) {
        // Dynamic-programming table: d[i][j] is the cost of turning the first i chars of a into
        // the first j chars of b, with row and column 0 seeded as 0..n. Each cell takes the
        // smallest of delete, insert and substitute (0 when the chars match) through clamp.
        // Example: "kitten" against "sitting" gives 3. An empty side returns the other side's
        // length, and if anything throws the method answers 0.
        int[][] d = null;
        int len_a = 0;
        int len_b = 0;
        try {
            if (!TextUtils.isEmpty(a))
                len_a = a.length();
            if (!TextUtils.isEmpty(b))
                len_b = b.length();

            if (len_a == 0) return len_b;
            if (len_b == 0) return len_a;

            d = new int[len_a + 1][len_b + 1];
            // d[i][0] = i++ stores i and then increments it, filling column 0 with 0..len_a; the
            // next line fills row 0 the same way.
            for(int i = 0 ; i <= len_a ; d[i][0] = i++);
            for(int j = 0 ; j <= len_b ; d[0][j] = j++);
            for (int i = 1; i <= len_a; i++) {
                char c1 = a.charAt(i - 1);
                for (int j = 1; j <= len_b; j++) {
                    char c2 = b.charAt(j - 1);
                    int cell;
                    if (c1 == c2) {
                        cell = 0;
                    } else {
                        cell = 1;
                    }
                    d[i][j] = clamp(d[i-1][j] + 1,
                            d[i][j-1] + 1,
                            d[i-1][j-1] + cell);
                }
            }
        } catch(Exception e) {

        }
        if (d != null && d[len_a] != null)
            return d[len_a][len_b];
        else return 0;
    }

    /**
     * 1 − distance ÷ longer length: "kitten" and "sitting" give 1 − 3/7 ≈ 0.571, and identical
     * strings give 1. Either string empty or null gives 0.
     */
    public static float getSimilarRatioOfString(String s1, String s2) {
        int maxLength = 0;
        if (TextUtils.isEmpty(s1) || TextUtils.isEmpty(s2)) {
            return 0.0f;
        }

        maxLength = Math.max(s1.length(), s2.length());
        int distance = editDistance(s1, s2);

        float similarRatio = 1.0f - (float)distance / (float)maxLength;
        return similarRatio;
    }

    /**
     * Any '?' counts as a query marker; callers pass only the part before '#'.
     */
    private static boolean hasQueryParam(String short_url) {
        if(TextUtils.isEmpty(short_url))
            return false;

        if (short_url.contains("?")) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * 给链接上加上trackid字段
     */
    public static String addTrackIdToURL(Context context, String shortUrl) {
        // Decorates an outgoing link. For links containing the app's own domain string
        // (case-insensitive), trackid=<current uid> is appended when absent, keeping any '#'
        // fragment last, and trackinfo is then added by addTrackInfo2Url. Other links go to
        // AdMonitor.getRealUrl and are replaced by its answer when non-empty. Every result then
        // passes through addSource2Url, addVersionCode2Url and addEnv2Url, which only touch the
        // app's own links. Example: "p?a=1#top" with uid 42 becomes "p?a=1&trackid=42#top". Null
        // or empty input ends as "".
        if(!TextUtils.isEmpty(shortUrl)) {
            if (shortUrl.toLowerCase().contains("qbb6.com")) {
                if (!shortUrl.toLowerCase().contains("trackid=")) {
                    long uid = BTEngine.singleton().getUserMgr().getUID();
                    //有些链接跳转的时候可能加上“#”
                    String target = "";
                    String fragment = "";
                    int index = shortUrl.indexOf("#");
                    if (index >= 0) {
                        target = shortUrl.substring(0, index);
                        fragment = shortUrl.substring(index, shortUrl.length());
                    } else {
                        target = shortUrl;
                    }
                    StringBuilder sb = new StringBuilder()
                            .append(target);
                    // Testing only the part before '#' decides between '?' and '&', so a '?'
                    // inside the fragment is not taken for a query.
                    if (hasQueryParam(target)) {
                        sb.append("&");
                    } else {
                        sb.append("?");
                    }

                    shortUrl = addTrackInfo2Url(sb.append("trackid=")
                            .append(uid)
                            .append(fragment)
                            .toString());
                }
            } else {
                String realUrl = null;
                try {
                    realUrl = AdMonitor.getRealUrl(context, shortUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(realUrl)) {
                    shortUrl = realUrl;
                }
            }
        } else {
            shortUrl = "";
        }

        shortUrl = addSource2Url(shortUrl);
        shortUrl = addVersionCode2Url(shortUrl);
        shortUrl = addEnv2Url(shortUrl);
        return shortUrl;
    }

    /**
     * Appends trackinfo=<value from UserMgr> before any fragment unless the URL already has one.
     * When UserMgr has no track info the URL is returned unchanged. The value is appended as it
     * is, without URL encoding.
     */
    private static String addTrackInfo2Url(String shortUrl) {
        if(!TextUtils.isEmpty(shortUrl)) {
            if (!shortUrl.toLowerCase().contains("trackinfo=")) {
                String trackInfo = BTEngine.singleton().getUserMgr().getTrackInfo();
                //如果没有trackinfo，则不添加此字段
                if(!TextUtils.isEmpty(trackInfo)) {
                    //有些链接跳转的时候可能加上“#”
                    String target = "";
                    String fragment = "";
                    int index = shortUrl.indexOf("#");
                    if(index >= 0) {
                        target = shortUrl.substring(0, index);
                        fragment = shortUrl.substring(index, shortUrl.length());
                    } else {
                        target = shortUrl;
                    }

                    StringBuilder sb = new StringBuilder()
                            .append(target);
                    if(hasQueryParam(target)) {
                        sb.append("&");
                    } else {
                        sb.append("?");
                    }

                    shortUrl = sb.append("trackinfo=")
                            .append(trackInfo)
                            .append(fragment)
                            .toString();
                }
            }
        }

        return shortUrl;
    }

    /**
     * Only URLs that BTUrl.parser accepts get "&src=<src>" appended, always with '&' and always at
     * the very end. An empty src or a URL the parser rejects is returned unchanged.
     */
    public static String addSource2QbbUrl(String url, String src) {
        if (TextUtils.isEmpty(src))
            return url;

        BTUrl btUrl = BTUrl.parser(url);
        if (btUrl == null) return url;

        StringBuilder sb = new StringBuilder()
                .append(url)
                .append("&")
                .append("src=")
                .append(src);
        return sb.toString();
    }

    /**
     * Adds source=qbb to the app's own links once, choosing '?' or '&' by whether the part before
     * any fragment already has a query. Example: "p#x" becomes "p?source=qbb#x". Links to other
     * hosts pass through, and null or empty input becomes "".
     */
    public static String addSource2Url(String shortUrl) {
        if(!TextUtils.isEmpty(shortUrl)) {
            if (shortUrl.toLowerCase().contains("qbb6.com")) {

                if(!shortUrl.toLowerCase().contains("source=qbb")) {
                    //有些链接跳转的时候可能加上“#”
                    String target = "";
                    String fragment = "";
                    int index = shortUrl.indexOf("#");
                    if(index >= 0) {
                        target = shortUrl.substring(0, index);
                        fragment = shortUrl.substring(index, shortUrl.length());
                    } else {
                        target = shortUrl;
                    }

                    StringBuilder sb = new StringBuilder()
                            .append(target);
                    if(hasQueryParam(target)) {
                        sb.append("&");
                    } else {
                        sb.append("?");
                    }

                    shortUrl = sb.append("source=qbb")
                            .append(fragment)
                            .toString();
                }
            }
        } else {
            shortUrl = "";
        }

        return shortUrl;
    }

    /**
     * Same insertion rule, with versioncode set to the installed app's version code from Config.
     */
    public static String addVersionCode2Url(String shortUrl) {
        if(!TextUtils.isEmpty(shortUrl)) {
            if (shortUrl.toLowerCase().contains("qbb6.com")) {
                if(!shortUrl.toLowerCase().contains("versioncode=")) {
                    //有些链接跳转的时候可能加上“#”
                    String target = "";
                    String fragment = "";
                    int index = shortUrl.indexOf("#");
                    if(index >= 0) {
                        target = shortUrl.substring(0, index);
                        fragment = shortUrl.substring(index, shortUrl.length());
                    } else {
                        target = shortUrl;
                    }

                    StringBuilder sb = new StringBuilder()
                            .append(target);
                    if(hasQueryParam(target)) {
                        sb.append("&");
                    } else {
                        sb.append("?");
                    }

                    shortUrl = sb.append("versioncode=")
                            .append(BTEngine.singleton().getConfig().getVersionCode())
                            .append(fragment)
                            .toString();
                }
            }
        } else {
            shortUrl = "";
        }
        return shortUrl;
    }


    /**
     * Test, dev and custom-IP servers all report "test"; only a prerelease server gives "prer",
     * and everything else gives "prod".
     */
    public static String getEnvStr() {
        String current_env = null;
        Config config = BTEngine.singleton().getConfig();
        if (config.isTestServer() || config.isDevServer() || config.isTestCustomIp()) {
            current_env = "test";
        } else if (config.isPrerServer()) {
            current_env = "prer";
        } else {
            current_env = "prod";
        }

        return current_env;
    }

    /**
     * Same insertion rule, with env set to getEnvStr().
     */
    public static String addEnv2Url(String shortUrl) {
        if(!TextUtils.isEmpty(shortUrl)) {
            if (shortUrl.toLowerCase().contains("qbb6.com")) {
                if(!shortUrl.toLowerCase().contains("env=")) {
                    //有些链接跳转的时候可能加上“#”
                    String target = "";
                    String fragment = "";
                    int index = shortUrl.indexOf("#");
                    if(index >= 0) {
                        target = shortUrl.substring(0, index);
                        fragment = shortUrl.substring(index, shortUrl.length());
                    } else {
                        target = shortUrl;
                    }

                    StringBuilder sb = new StringBuilder()
                            .append(target);
                    if(hasQueryParam(target)) {
                        sb.append("&");
                    } else {
                        sb.append("?");
                    }


                    shortUrl = sb.append("env=")
                            .append(getEnvStr())
                            .append(fragment)
                            .toString();
                }
            }
        } else {
            shortUrl = "";
        }
        return shortUrl;
    }


    /**
     * Weight text from GrowthMgr.weight2String, followed by the record date in the user's date
     * format when present. A null item gives "", and a null weight is shown as 0.
     */
    public static String getPreGrowthDes(Context context, PregnantWeight item){
        if(item != null){
            int w = 0;
            if (item.getWeight() != null)
                w = item.getWeight();
            String wStr = GrowthMgr.weight2String(w);
            String growthStr = context.getResources().getString(R.string.str_share_preg_weight, wStr);

            SimpleDateFormat format = new SimpleDateFormat(CommonUI.getDataFormat(context), Locale.getDefault());
            String time = null;
            if (item.getRecordTime() != null)
                time = format.format(item.getRecordTime());
            if(!TextUtils.isEmpty(time)) {
                String dateStr = context.getResources().getString(R.string.growth_description_str_date, time);
                growthStr = growthStr + dateStr;
            }
            return growthStr;
        }else{
            return "";
        }
    }

    /**
     * Starts with a title that includes the baby's nickname when the baby is found. Height, weight
     * and head are then added, each preceded by the comma string and only when positive, and the
     * text ends with the record date in the user's format. The record time has to be non-null,
     * since SimpleDateFormat.format does not accept null.
     */
    public static String getGrowthDes(Context context, GrowthData item) {
        if (item != null) {
            int h = 0;
            int w = 0;
            int hw = 0;
            if (item.getHeight() != null)
                h = item.getHeight();
            if (item.getWeight() != null)
                w = item.getWeight();
            if (item.getHead() != null)
                hw = item.getHead();
            BabyData babyData = null;
            if (item.getBid() != null) {
                babyData = BTEngine.singleton().getBabyMgr().getBaby(item.getBid());
            }
            StringBuilder builder = new StringBuilder();
            if (babyData != null && !TextUtils.isEmpty(babyData.getNickName())) {
                String name = babyData.getNickName();
                builder.append(context.getResources().getString(R.string.growth_description_str_title_with_name, name));
            } else {
                builder.append(context.getResources().getString(R.string.growth_description_str_title));
            }
            if(h > 0) {
                builder.append(context.getResources().getString(R.string.growth_comma));
                String hStr = GrowthMgr.height2String(h);
                builder.append(context.getResources().getString(R.string.growth_description_str_h, hStr));
            }
            if(w > 0) {
                builder.append(context.getResources().getString(R.string.growth_comma));
                String wStr = GrowthMgr.weight2String(w);
                builder.append(context.getResources().getString(R.string.growth_description_str_w, wStr));
            }
            if(hw > 0) {
                builder.append(context.getResources().getString(R.string.growth_comma));
                String hwStr = GrowthMgr.height2String(hw);
                builder.append(context.getResources().getString(R.string.growth_description_str_hw, hwStr));
            }

            SimpleDateFormat format = new SimpleDateFormat(CommonUI.getDataFormat(context), Locale.getDefault());
            String time = format.format(item.getRecordTime());
            if(!TextUtils.isEmpty(time)) {
                builder.append(context.getResources().getString(R.string.growth_description_str_date, time));
            }

            return builder.toString();
        } else {
            return "";
        }
    }

    /**
     * True when Config's update info names a version code above the installed one, either for this
     * app or, only when it is installed, for the separate video clipper package.
     */
    public static boolean hasNewVersion(Context context) {
        boolean hasBtimeApkUpgrade = false;
        boolean hasVideoApkUpgrade = false;
        Config config = BTEngine.singleton().getConfig();
        UpdateVersionItem updateVersionItem = config.getUpdateVersionItem();
        if (updateVersionItem != null) {
            int lastVersionCode = updateVersionItem.getLastVersionCode();
            int versionCode = config.getVersionCode();
            if (lastVersionCode > versionCode) {
                hasBtimeApkUpgrade = true;
            }
        }

        if (AppUtils.checkApkExist(context, "com.dw.videoclipper")) {
            updateVersionItem = config.getVideoVersionItem();
            if (updateVersionItem != null) {
                int lastVersionCode = updateVersionItem.getLastVersionCode();
                int versionCode = config.getVideoVersionCode();
                if (lastVersionCode > versionCode) {
                    hasVideoApkUpgrade = true;
                }
            }
        }

        return hasBtimeApkUpgrade || hasVideoApkUpgrade;
    }

    /**
     * Both stamps must be positive and the cloud stamp newer, so a local stamp of 0 gives false.
     * isBabyListUpdated and isSaleUpdated apply the same rule to their own stamps.
     */
    public static boolean isEventUpdated() {
        Config config = BTEngine.singleton().getConfig();
        long cloudTime = config.getEventCloudTime();
        if (cloudTime > 0) {
            long localeTime = config.getEventLocalTime();
            if (localeTime > 0 && cloudTime > localeTime) {
                return true;
            }
        }
        return false;
    }

    public static boolean isBabyListUpdated() {
        Config config = BTEngine.singleton().getConfig();
        long cloudTime = config.getBabyUpdateCloudTime();
        if (cloudTime > 0) {
            long localeTime = config.getBabyUpdateLocalTime();
            if (localeTime > 0 && cloudTime > localeTime) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSaleUpdated() {
        Config config = BTEngine.singleton().getConfig();
        long cloudTime = config.getSaleCloudTime();
        if (cloudTime > 0) {
            long localeTime = config.getSaleLocalTime();
            if (localeTime > 0 && cloudTime > localeTime) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike the Config-based checks, a local stamp of 0 still counts as updated whenever the
     * cloud stamp is positive.
     */
    public static boolean isMineRecommGiftUpdated() {
        SpMgr spMgr = BTEngine.singleton().getSpMgr();
        long localeTime = spMgr.getMineRecommGiftLocaleTime();
        long cloudTime = spMgr.getMineRecommGiftCloudTime();
        return cloudTime > 0 && cloudTime > localeTime;
    }

    /**
     * The flag variants skip the local > 0 test, so a local stamp of 0 with a positive cloud stamp
     * reads as updated; the community, parenting and parenting-baby flag checks below behave the
     * same.
     */
    public static boolean isEventFlagUpdated() {
        Config config = BTEngine.singleton().getConfig();
        long cloudTime = config.getEventFlagCloudTime();
        if (cloudTime > 0) {
            long localeTime = config.getEventFlagLocalTime();
            if (cloudTime > localeTime) {
                return true;
            }
        }
        return false;
    }

    public static boolean isCommunityFlagUpdated() {
        Config config = BTEngine.singleton().getConfig();
        long cloudTime = config.getCommunityFlagCloudTime();
        if (cloudTime > 0) {
            long localeTime = config.getCommunityFlagLocalTime();
            if (cloudTime > localeTime) {
                return true;
            }
        }
        return false;
    }

    public static boolean isParentingFlagUpdated() {
        Config config = BTEngine.singleton().getConfig();
        long cloudTime = config.getParentingFlagCloudTime();
        if (cloudTime > 0) {
            long localeTime = config.getParentingFlagLocalTime();
            if (cloudTime > localeTime) {
                return true;
            }
        }
        return false;
    }

    public static boolean isParentingBabyFlagUpdated() {
        Config config = BTEngine.singleton().getConfig();
        long cloudTime = config.getParentingBabyFlagCloudTime();
        if (cloudTime > 0) {
            long localeTime = config.getParentingBabyFlagLocalTime();
            if (cloudTime > localeTime) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requires both a newer community flag stamp and the module switch "comm.new.post" reporting
     * flagNew as true.
     */
    public static boolean isCommunityNewFlagUpdate() {
        boolean commNewPostFlag = false;
        ModFlagInfo modFlagInfo = BtimeSwitcher.parseModFlag("comm.new.post");
        if (modFlagInfo != null && modFlagInfo.getFlagNew() != null)
            commNewPostFlag = modFlagInfo.getFlagNew();
        return isCommunityFlagUpdated() && commNewPostFlag;
    }

    public static boolean hasMamiGouOrderToDo() {
        Config config = BTEngine.singleton().getConfig();
        int unreadMallCount = config.getUnreadMallCount();
        if (unreadMallCount > 0)
            return true;
        return false;
    }

    public static boolean hasNewGoodsInCard() {
        Config config = BTEngine.singleton().getConfig();
        return config.hasNewInGoodCard();
    }

    /**
     * Whole weeks since birth, truncated toward zero: 20 days gives 2. 604800 is 7 × 24 × 3600
     * seconds. A future birth gives 0 or a negative number, and null gives 0.
     */
    public static long getWeekFromBirth(Date birth) {
        if (birth == null) {
            return 0;
        }
        Date now = new Date();
        long from = now.getTime() - birth.getTime();
        // 604800 seconds per week
        long week = from / 1000 / 604800L;
        return (int)week;
    }

    /**
     * Finds the relative's relationship code in Config and tests its gender with isMan(String);
     * false when the code is unknown.
     */
    public static boolean isMan(Relative r) {
        if (r == null || r.getRelationship() == null)
            return false;
        int type = r.getRelationship();
        List<RelationshipCode> list = BTEngine.singleton().getConfig().getRelationshipList(true);
        if (list != null){
            for (int i = 0; i < list.size(); i++) {
                RelationshipCode relationshipCode = list.get(i);
                if (relationshipCode != null && relationshipCode.getId() != null
                        && relationshipCode.getId() == type
                        && isMan(relationshipCode.getGender())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Exact, case-sensitive comparison with "m"; null or empty is false.
     */
    public static boolean isMan(String gender){
        if (TextUtils.isEmpty(gender)){
            return false;
        }
        if (gender.equals("m")){
            return true;
        }
        return false;
    }

    public static boolean isFemale(String gender){
        if (TextUtils.isEmpty(gender)){
            return false;
        }
        if (gender.equals("f")){
            return true;
        }
        return false;
    }



    /**
     * True if any item's albId equals albumId.
     */
    public static boolean containAudioInAlbum(List<TreasuryAlbumItem> items, int albumId) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                TreasuryAlbumItem item = items.get(i);
                if (item != null) {
                    if (item.albId == albumId) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The quoted 'qbb6' is a literal in SimpleDateFormat, so the name is "qbb6_" followed by date
     * and time to the second. Two captures in the same second get the same name.
     */
    public static String createCaptureVideoName(long time) {
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("'qbb6'_yyyyMMdd_HHmmss", Locale.getDefault());
        return format.format(date);
    }

    /**
     * Collects the first URL from getFitinImageUrl at 0×0 for every item of type 0 or 1 that has
     * data and converts to a FileData; null when none qualifies.
     */
    public static ArrayList<String> getActPhotoUrl(Activity activity) {
        ArrayList<String> photoUrls = null;
        if (activity == null) return null;

        List<ActivityItem> items = activity.getItemList();
        if (items != null) {
            for (int j = 0; j < items.size(); j++) {
                ActivityItem item = items.get(j);
                if (item.getType() == null)
                    continue;

                int elementType = item.getType();
                if (!(elementType == 0 || elementType == 1))
                    continue;

                String data = item.getData();
                if (TextUtils.isEmpty(data))
                    continue;

                FileData fileData = FileDataUtils.createFileData(data);
                if (fileData == null) continue;

                String[] urls = ImageUrlUtil.getFitinImageUrl(fileData, 0, 0, true);
                String url = null;
                if (urls != null) {
                    url = urls[0];
                }

                if (!TextUtils.isEmpty(url)) {
                    if (photoUrls == null) {
                        photoUrls = new ArrayList<String>();
                    }
                    photoUrls.add(url);
                }
            }
        }
        return photoUrls;
    }

    /**
     * Class-activity twin of getActPhotoUrl with the same type filter.
     */
    public static ArrayList<String> getLitActPhotoUrl(com.bravero.webser.litclass.api.Activity activity) {
        ArrayList<String> photoUrls = null;
        if (activity == null) return null;

        List<com.dw.btime.dto.litclass.ActivityItem> items = activity.getItemList();
        if (items != null) {
            for (int j = 0; j < items.size(); j++) {
                com.dw.btime.dto.litclass.ActivityItem item = items.get(j);
                if (item.getType() == null)
                    continue;

                int elementType = item.getType();
                if (!(elementType == 0 || elementType == 1))
                    continue;

                String data = item.getData();
                if (TextUtils.isEmpty(data))
                    continue;

                FileData fileData = FileDataUtils.createFileData(data);
                if (fileData == null) continue;

                String[] urls = ImageUrlUtil.getFitinImageUrl(fileData, 0, 0, true);
                String url = null;
                if (urls != null) {
                    url = urls[0];
                }

                if (!TextUtils.isEmpty(url)) {
                    if (photoUrls == null) {
                        photoUrls = new ArrayList<String>();
                    }
                    photoUrls.add(url);
                }
            }
        }
        return photoUrls;
    }



    //如果viewRange不是my，获取uidList的id, 如果图标是my，获取id为-1001， 如果找不到合适的id，返回-1002
    public static long getActViewRangeId(ArrayList<Long> uidList, long activityId) {
        // No uids gives −1000. A saved range matches only when its uid list has the same size and
        // the same members. Both lists are sorted in place before the equality test, so uidList
        // and the range's list come back sorted.
        if (uidList == null || uidList.isEmpty()){
            return -1000;
        }

        long myUID = BTEngine.singleton().getUserMgr().getUID();
        // Unboxing compares the single entry with the current uid by value.
        if (uidList.size() == 1  && uidList.get(0) != null && uidList.get(0) == myUID) {
            return -1001;
        }

        List<ActivityViewRange> viewRanges = BTEngine.singleton().getActivityMgr().getActivityViewRanges(myUID, activityId);
        if (viewRanges == null || viewRanges.isEmpty()){
            return -1002;
        }
        for (ActivityViewRange avr : viewRanges) {
            if (avr == null || avr.getId() == null)
                continue;
            ArrayList<Long> tmpIds = (ArrayList<Long>) avr.getUidList();
            if (tmpIds == null || tmpIds.isEmpty())
                continue;
            if (uidList.size() != tmpIds.size())
                continue;
            // Sorting makes the test order-independent: [5, 3] matches a saved [3, 5].
            Collections.sort(uidList);
            Collections.sort(tmpIds);
            if (uidList.equals(tmpIds)) {
                return avr.getId();
            }
        }
        return -1002;
    }

    /**
     * Parses a JSON array of uids with fromJson. An empty string gives −1000, and JSON that fails
     * to parse reaches the list overload as null, which also gives −1000.
     */
    public static long getActViewRangeId(String str, long activityId) {
        if (!TextUtils.isEmpty(str)) {
            ArrayList<Long> list = fromJson(str);
            return getActViewRangeId(list, activityId);
        }
        return -1000;
    }

    /**
     * True when any relative's code is 0 or 1, the two codes isMommy and isDaddy test.
     */
    public static boolean hasMomOrDad(long bid){
        List<Relative> list =  BTEngine.singleton().getBabyMgr().getRelativeList(bid);
        if (list != null){
            for (int i = 0; i < list.size(); i ++){
                Relative rel = list.get(i);
                if (rel != null && rel.getRelationship() != null){
                    int relCode = getRelaCode(rel.getRelationship());
                    if (relCode == 1 || relCode == 0){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * UIDs of relatives whose code is 0 or 1, in list order; null when none qualifies.
     */
    public static ArrayList<Long> getBabyParents(long bid){
        List<Relative> list =  BTEngine.singleton().getBabyMgr().getRelativeList(bid);
        ArrayList<Long> parents = null;
        if (list != null){
            for (int i = 0; i < list.size(); i ++){
                Relative rel = list.get(i);
                if (rel != null && rel.getRelationship() != null && rel.getUID() != null){
                    int relCode = getRelaCode(rel.getRelationship());
                    if (relCode == 1 || relCode == 0){
                        if (parents == null) {
                            parents = new ArrayList<>();
                        }
                        parents.add(rel.getUID());
                    }
                }
            }
        }
        return parents;
    }

    /**
     * Turns a range id from getActViewRangeId back into a JSON uid list. −1000 gives "[]" and
     * −1001 gives the current uid alone. For a saved range, its non-null uids are copied and uid
     * is appended if missing; when uid is not positive the copy is skipped, so the result is "[]".
     * Null when the range is not found or has no list.
     */
    public static String getActVisibleByRangeId(long viewRangeId, long activityId, long uid) {
        // can not find suitable view range, set to empty
        if (viewRangeId == -1000) {
            ArrayList<Long> uidList = new ArrayList<Long>(0);
            return Utils.toJson(uidList);
        }
        // view range is only me, set to my uid
        if(viewRangeId == -1001) {
            ArrayList<Long> uidList = new ArrayList<Long>(1);
            uidList.add(BTEngine.singleton().getUserMgr().getUID());
            return Utils.toJson(uidList);
        }

        ActivityViewRange avr = BTEngine.singleton().getActivityMgr().getActivityViewRange(BTEngine.singleton().getUserMgr().getUID(), activityId, viewRangeId);
        if (avr != null) {
            ArrayList<Long> uidList = (ArrayList<Long>) avr.getUidList();
            if (uidList != null) {
                boolean isInList = false;
                ArrayList<Long> list = new ArrayList<Long>();
                if (uid > 0) {
                    Iterator<Long> uidIter = uidList.iterator();
                    while (uidIter != null && uidIter.hasNext()) {
                        Long tmpLong = uidIter.next();
                        if (tmpLong == null)
                            continue;
                        // tmpLong is unboxed because uid is a primitive long, so values are
                        // compared, not references.
                        if (tmpLong == uid) {
                            isInList = true;
                        }
                        list.add(tmpLong);
                    }
                    if (!isInList) {
                        list.add(uid);
                    }
                }

                return Utils.toJson(list);

            }
        }
        return null;
    }

    /**
     * String form of getActVisibleByRangeId with two differences: −1000 gives null, and the saved
     * range's uids are always copied, with uid appended only when positive and absent. Example:
     * range [3, 5] and uid 7 give ["3", "5", "7"].
     */
    public static ArrayList<String> getActVisibleStringListByRangeId(long viewRangeId, long activityId, long uid) {
        // can not find suitable view range, set to empty
        if (viewRangeId == -1000) {
            return null;
        }
        // view range is only me, set to my uid
        if(viewRangeId == -1001) {
            ArrayList<String> uidList = new ArrayList<String>(1);
            uidList.add((String.valueOf(BTEngine.singleton().getUserMgr().getUID())));
            return uidList;
        }

        ActivityViewRange avr = BTEngine.singleton().getActivityMgr().getActivityViewRange(BTEngine.singleton().getUserMgr().getUID(), activityId, viewRangeId);
        if (avr != null) {
            ArrayList<Long> uidList = (ArrayList<Long>) avr.getUidList();
            if (uidList != null) {
                boolean isInList = false;
                ArrayList<String> list = null;
                Iterator<Long> uidIter = uidList.iterator();
                while (uidIter != null && uidIter.hasNext()) {
                    Long tmpLong = uidIter.next();
                    if (tmpLong == null)
                        continue;
                    if (tmpLong == uid && uid > 0) {
                        isInList = true;
                    }
                    if (list == null) {
                        list = new ArrayList<String>();
                    }
                    list.add(String.valueOf(tmpLong));
                }
                if (!isInList && uid > 0) {
                    if (list == null) {
                        list = new ArrayList<String>();
                    }
                    list.add(String.valueOf(uid));
                }
                return list;
            }
        }
        return null;
    }

    /**
     * Parse errors are logged and give null. Null input goes straight to Gson, which returns null
     * for it.
     */
    public static ArrayList<Long> fromJson(String json) {
        ArrayList<Long> list = null;
        Gson gson = GsonUtil.createGson();
        Type listType = new TypeToken<ArrayList<Long>>() {
        }.getType();
        try {
            list = gson.fromJson(json, listType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Null for a null list, "[]" for an empty one.
     */
    public static String toJson(ArrayList<Long> uidList) {
        String str = null;

        try {
            if (uidList != null) {
                Gson gson = GsonUtil.createGson();
                str = gson.toJson(uidList);
            }
        } catch (Exception e) {
        }
        return str;
    }

    /**
     * Picks a recode level for a width×height video. The video and each level are both turned
     * landscape, long side first. If the video's aspect ratio is at least the level's, long sides
     * are compared; otherwise short sides. The first level the video reaches is returned, and
     * failing that the last level. Example: 1920×1080 against a 1280×720 level has equal ratios
     * and 1920 ≥ 1280, so that level is chosen. Without levels or with a non-positive size, the
     * 960×540, 1,280,000 default is returned.
     */
    public static ClientVideoBitrateData findMaxVideoSizeLevel(List<ClientVideoBitrateData> recodeLevel, int width, int height) {
        ClientVideoBitrateData defaultBitrateData = new ClientVideoBitrateData();
        defaultBitrateData.setWidth(960);
        defaultBitrateData.setHeight(540);
        defaultBitrateData.setVideoBitrate(1280000);

        if (recodeLevel != null && !recodeLevel.isEmpty() && width > 0 && height > 0) {
            for (int i = 0; i < recodeLevel.size(); i++) {
                ClientVideoBitrateData levelData = recodeLevel.get(i);
                if (levelData != null && levelData.getWidth() != null && levelData.getHeight() != null) {
                    int lWidth = Math.max(width, height);
                    int lHeight = Math.min(width, height);
                    int lLevelWidth = levelData.getWidth();
                    int lLevelHeight = levelData.getHeight();
                    if (lLevelWidth < lLevelHeight) {
                        int tmp = lLevelWidth;
                        lLevelWidth = lLevelHeight;
                        lLevelHeight = tmp;
                    }
                    // Example ratios: a 1920×1080 video gives 1.78 and a 1024×768 level gives
                    // 1.33, so for that level the long sides are compared.
                    float wR = lWidth * 1.0f / (float) lHeight;
                    float lR = lLevelWidth * 1.0f / (float) lLevelHeight;
                    if (wR >= lR) {
                        if (lWidth >= lLevelWidth) {
                            return levelData;
                        }else if (i == recodeLevel.size() - 1) {
                            return levelData;
                        }

                    }else{
                        if (lHeight >= lLevelHeight) {
                            return levelData;
                        }else if (i == recodeLevel.size() - 1) {
                            return levelData;
                        }
                    }
                }
            }
        }
        return defaultBitrateData;
    }

    // 列在 ffc40_devices 中的机型使用另一套背景
    public static boolean needAdjustToFfc40(String model) {
        // Exact match of the model against a string-array resource; a resource error is logged and
        // gives false.
        if (!TextUtils.isEmpty(model)) {
            try {
                return containsString(BTEngine.singleton().getContext().getResources().getStringArray(R.array.ffc40_devices), model);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Whole-string, case-sensitive lookup in DO_NOY_PLAY_VIDEO_DEVICES.
     */
    public static boolean isCantPlayVideo(String model){
        if (!TextUtils.isEmpty(model)) {
            for (int i = 0; i < DO_NOY_PLAY_VIDEO_DEVICES.length; i++) {
                if (model.equals(DO_NOY_PLAY_VIDEO_DEVICES[i]))
                    return true;
            }

        }
        return false;
    }

    /**
     * Checks nine string-array resources in a fixed order and returns the 1-based position of the
     * first one that contains oem. Returns 0 when none does or a resource lookup throws. Later
     * checks are guarded by result < 0, so a model listed in two arrays gets the earlier number.
     */
    public static int getGreenColorByModel(Context context, String oem){
        int result = -1;
        if (!TextUtils.isEmpty(oem)) {
            try {
                if (containsString(context.getResources().getStringArray(R.array.green_color_5ec936), oem)) {
                    result = 1;
                }
                if (result < 0 && containsString(context.getResources().getStringArray(R.array.green_color_2fd400), oem)) {
                    result = 2;
                }
                if (result < 0 && containsString(context.getResources().getStringArray(R.array.green_color_61d22f), oem)) {
                    result = 3;
                }
                if (result < 0 && containsString(context.getResources().getStringArray(R.array.green_color_7acf38), oem)) {
                    result = 4;
                }
                if (result < 0 && containsString(context.getResources().getStringArray(R.array.green_color_86d444), oem)) {
                    result = 5;
                }
                if (result < 0 && containsString(context.getResources().getStringArray(R.array.green_color_7ece58), oem)) {
                    result = 6;
                }
                if (result < 0 && containsString(context.getResources().getStringArray(R.array.green_color_5ccc30), oem)) {
                    result = 7;
                }
                if (result < 0 && containsString(context.getResources().getStringArray(R.array.green_color_8fe440), oem)) {
                    result = 8;
                }
                if (result < 0 && containsString(context.getResources().getStringArray(R.array.green_color_85db4d), oem)) {
                    result = 9;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if (result < 0){
            result  = 0;
        }
        return result;
    }

    /**
     * Same first-match scan, but the values run 8, 9, 7, 6, 5, 4, 3, 2, 1 in check order; each
     * value is a case in getTitlebarColor.
     */
    public static int getTitlebarTypeByModel(Context context, String oem){
        int result = -1;
        if (!TextUtils.isEmpty(oem)) {
            try {
                if (containsString(context.getResources().getStringArray(R.array.title_bar_fbe16b), oem)) {
                    result = 8;
                }
                if (result < 0 && containsString(context.getResources().getStringArray(R.array.title_bar_fed23b), oem)) {
                    result = 9;
                }
                if (result < 0 && containsString(context.getResources().getStringArray(R.array.title_bar_ffb51b), oem)) {
                    result = 7;
                }
                if (result < 0 && containsString(context.getResources().getStringArray(R.array.title_bar_ffd252), oem)) {
                    result = 6;
                }
                if (result < 0 && containsString(context.getResources().getStringArray(R.array.title_bar_ffc12e), oem)) {
                    result = 5;
                }
                if (result < 0 && containsString(context.getResources().getStringArray(R.array.title_bar_ffc849), oem)) {
                    result = 4;
                }
                if (result < 0 && containsString(context.getResources().getStringArray(R.array.title_bar_ffb932), oem)) {
                    result = 3;
                }
                if (result < 0 && containsString(context.getResources().getStringArray(R.array.title_bar_ffb63a), oem)) {
                    result = 2;
                }
                if (result < 0 && containsString(context.getResources().getStringArray(R.array.title_bar_ffca39), oem)) {
                    result = 1;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if (result < 0){
            result  = 0;
        }
        return result;
    }

    /**
     * Exact, case-sensitive membership test; a null list or empty target is false.
     */
    private static boolean containsString(String[] list, String target){
        if (list != null && !TextUtils.isEmpty(target)){
            for (String s : list){
                if (target.equals(s)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Type 0 uses the title bar colour resource. Types 1 to 9 use fixed hex colours, each falling
     * back to that resource if parsing throws. Any other type returns −1.
     */
    public static int getTitlebarColor(Context context, int titlebarType) {
        int titlebarColor = -1;

        switch (titlebarType) {
            case 0: {
                try {
                    titlebarColor = context.getResources().getColor(R.color.title_bar_bg);
                }catch (Exception e){
                    e.printStackTrace();
                    titlebarColor = context.getResources().getColor(R.color.title_bar_bg);
                }
                break;
            }
            case 1: {
                try {
                    titlebarColor = Color.parseColor("#ffca39");
                }catch (Exception e){
                    e.printStackTrace();
                    titlebarColor = context.getResources().getColor(R.color.title_bar_bg);
                }
                break;
            }
            case 2: {
                try {
                    titlebarColor = Color.parseColor("#ffb63a");
                }catch (Exception e){
                    e.printStackTrace();
                    titlebarColor = context.getResources().getColor(R.color.title_bar_bg);
                }

                break;
            }
            case 3: {
                try {
                    titlebarColor = Color.parseColor("#ffb932");
                }catch (Exception e){
                    e.printStackTrace();
                    titlebarColor = context.getResources().getColor(R.color.title_bar_bg);
                }
                break;
            }
            case 4: {
                try {
                    titlebarColor = Color.parseColor("#ffc849");
                }catch (Exception e){
                    e.printStackTrace();
                    titlebarColor = context.getResources().getColor(R.color.title_bar_bg);
                }
                break;
            }
            case 5: {
                try {
                    titlebarColor = Color.parseColor("#ffc12e");
                }catch (Exception e){
                    e.printStackTrace();
                    titlebarColor = context.getResources().getColor(R.color.title_bar_bg);
                }
                break;
            }
            case 6: {
                try {
                    titlebarColor = Color.parseColor("#ffd252");
                }catch (Exception e){
                    e.printStackTrace();
                    titlebarColor = context.getResources().getColor(R.color.title_bar_bg);
                }
                break;
            }
            case 7: {
                try {
                    titlebarColor = Color.parseColor("#ffb51b");
                }catch (Exception e){
                    e.printStackTrace();
                    titlebarColor = context.getResources().getColor(R.color.title_bar_bg);
                }
                break;
            }
            case 8: {
                try {
                    titlebarColor = Color.parseColor("#fbe16b");
                }catch (Exception e){
                    e.printStackTrace();
                    titlebarColor = context.getResources().getColor(R.color.title_bar_bg);
                }
                break;
            }
            case 9: {
                try {
                    titlebarColor = Color.parseColor("#fed23b");
                }catch (Exception e){
                    e.printStackTrace();
                    titlebarColor = context.getResources().getColor(R.color.title_bar_bg);
                }
                break;
            }
            default: {
                // unknown type keeps -1
                break;
            }
        }

        return titlebarColor;
    }

    // returns {module, event tid, event secret}; empty strings where absent
    public static String[] parseModuleUrl(String url) {
        // The module is the text before '?' with the module scheme prefix removed. Only for the
        // yuer.event module are parameters read, and they are taken by position: the first has
        // "evttid=" stripped and the second "evtsecret=". An exception keeps the slots already
        // filled and leaves the rest empty.
        String[] result = {"", "", ""};
        if (TextUtils.isEmpty(url)) {
            return result;
        }
        String[] parts = null;
        try {
            parts = url.split("[?]");
        } catch (Exception e) {
        }
        if (parts != null) {
            try {
                String module = "";
                if (parts.length > 0) {
                    module = parts[0].replace("qbbmode://", "");
                    result[0] = module;
                }
                if (!TextUtils.isEmpty(module) && "yuer.event".equals(module) && parts.length >= 1) {
                    String[] params = parts[1].split("&");
                    if (params.length > 0) {
                        result[1] = params[0].replace("evttid=", "");
                    }
                    if (params.length >= 1) {
                        result[2] = params[1].replace("evtsecret=", "");
                    }
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
     */
    public static void showDial(Context con ,String mPhone){
        try{
            Intent myIntentDial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mPhone));
            myIntentDial.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            con.startActivity(myIntentDial);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /***
     * 判断当前活动是否可以分享
     * @param data
     * @return true:可以分享  false：不可以分享
     */
    public static boolean isActiShareable(com.dw.btime.dto.activity.Activity data){
        // An activity whose local flag is positive, or that contains any item of type 4, cannot be
        // shared.
        boolean shareable;
        if (null == data){
            return false;
        }

        boolean isLocal = data.getLocal() != null && data.getLocal() > 0;
        boolean hasVideo = false;
        List<ActivityItem> itemList = data.getItemList();
        if (null != itemList){
            for (int i = 0; i < itemList.size(); i++){
                ActivityItem item = itemList.get(i);
                if (null != item){
                    if (item.getType() == 4){
                        hasVideo = true;
                        break;
                    }
                }
            }
        }
        shareable = (!hasVideo && !isLocal);
        return shareable;
    }

    /**
     * Local activities are always editable. Otherwise, if the activity has any type 4 or type 3
     * items (counted here as photoCount and videoCount), only its owner may edit. Without such
     * items the user needs class right 1 or 2 or ownership, plus no type 5 item, plus either API
     * 10 or above or a last item that is not type 1.
     */
    public static boolean isLitActiEditable(long classId, long litActiId){
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        com.bravero.webser.litclass.api.Activity activity = litClassMgr.findActivity(classId, litActiId);
        boolean editable = false;
        if (activity != null) {
            final boolean isLocal = activity.getLocal() != null && (activity.getLocal() > 0);
            if (isLocal){
                editable = true;
                return editable;
            }
            // type of the last non-null item
            int lastType = -1;
            boolean hasVideo = false;
            List<com.dw.btime.dto.litclass.ActivityItem> itemList = activity.getItemList();
            if (null != itemList) {
                for (int i = 0; i < itemList.size(); i++){
                    com.dw.btime.dto.litclass.ActivityItem item = itemList.get(i);
                    if (item == null){
                        continue;
                    }
                    int type = 0;
                    if (item.getType() != null){
                        type = item.getType();
                    }
                    if (item.getType() == 5){
                        hasVideo = true;
                    }
                    lastType = type;
                }
            }

            int photoCount = getlitActiItemCount(itemList, 4);
            int videoCount = getlitActiItemCount(itemList, 3);
            int right = getLitClassRight(litClassMgr.getLitClass(classId));
            boolean isCreator;
            if (activity.getOwner() != null && activity.getOwner() == BTEngine.singleton().getUserMgr().getUID()){
                isCreator = true;
            }else{
                isCreator = false;
            }
            if (photoCount > 0 || videoCount > 0) {
                return isCreator;
            }else{
                if (right == 1 || right == 2
                        || isCreator){
                    // GINGERBREAD_MR1 is API 10; below it, a last item of type 1 blocks editing.
                    if (!hasVideo && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1 || lastType != 1)) {
                        editable = true;
                    }
                }
            }
        }
        return editable;
    }

    /**
     * Local activities are always editable. Otherwise the user must hold baby right 1 or own the
     * activity, with no type 4 item and either API 10+ or a last item that is not type 1. A last
     * item of type 3 must parse to a GrowthData with an id, and a last item of type 8 to a
     * PregnantWeight with a wid. heightStr and weightStr keep the data of the last item of each of
     * those types.
     */
    public static boolean isActiEditable(com.dw.btime.dto.activity.Activity data){
        boolean editable = false;
        if (data != null) {
            final boolean isLocal = data.getLocal() != null && (data.getLocal() > 0);
            if (isLocal){
                editable = true;
                return editable;
            }
            // type of the last non-null item
            int lastType = -1;
            boolean hasVideo = false;
            String heightStr = "";
            String weightStr = "";
            List<ActivityItem> itemList = data.getItemList();
            if (null != itemList){
                for (int i = 0; i < itemList.size(); i ++){
                    ActivityItem item = itemList.get(i);
                    if (item == null){
                        continue;
                    }
                    int type = 0;
                    if (item.getType() != null){
                        type = item.getType();
                    }
                    if (item.getType() == 4){
                        hasVideo = true;
                    }else if (type == 3) {
                        heightStr = item.getData();
                    }else if (type == 8) {
                        weightStr = item.getData();
                    }
                    lastType = type;
                }
            }
            long babyId;
            if (data.getBID() != null){
                babyId = data.getBID();
            }else{
                babyId = 0;
            }
            int right = getBabyRight(BTEngine.singleton().getBabyMgr().getBaby(babyId));
            boolean isCreator;
            if (data.getOwner() != null && data.getOwner() == BTEngine.singleton().getUserMgr().getUID()){
                isCreator = true;
            }else{
                isCreator = false;
            }
            GrowthData height = null;
            if (!TextUtils.isEmpty(heightStr)){
                try{
                    Gson gson = GsonUtil.createGson();
                    height = gson.fromJson(heightStr, GrowthData.class);
                }catch (Exception e){
                }
            }
            PregnantWeight weight = null;
            if (!TextUtils.isEmpty(weightStr)){
                try{
                    Gson gson = GsonUtil.createGson();
                    weight = gson.fromJson(weightStr, PregnantWeight.class);
                }catch (Exception e){
                }
            }

            if (right == 1 || isCreator){
                if (!hasVideo && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1 || lastType != 1)) {
                    if ((lastType != 3 || (height != null && height.getId() != null))
                            && (lastType != 8 || (weight != null && weight.getWid() != null))) {
                        editable = true;
                    }
                }
            }
        }
        return editable;
    }

    public static int getMaxVideoDuration(){
        return BTEngine.singleton().getConfig().getMaxVideoDuration();
    }

    public static int getMaxVideoBitrateSoft(){
        return BTEngine.singleton().getConfig().getMaxVideoBitrateSoft();

    }
    public static int getVideoCRF(){
        return BTEngine.singleton().getConfig().getVideoCRF();
    }

    public static int getMaxVideoRecodeBitrate() {
        return BTEngine.singleton().getConfig().getMaxVideoRecodeBitrate();
    }

    // 外部视频剪辑的输出上限
    public static int getMaxVideoWidth() {
        return DEFAULT_VIDEO_WIDTH;
    }

    public static int getMaxVideoHeight() {
        return DEFAULT_VIDEO_HEIGHT;
    }

    public static int getMaxVideoBitrate() {
        return DEFAULT_VIDEO_BITRATE;
    }

    /**
     * Hardware clipping is reported as supported unless Config forces software-only decoding.
     */
    public static boolean getVideoClipHWSupport() {
        return !BTEngine.singleton().getConfig().isSWDecoderOnly();
    }

    public static long getMaxPhotoSize(){
        return BTEngine.singleton().getConfig().getMaxPhotoSize();
    }

    public static int getMaxPhotoWidth(){
        return BTEngine.singleton().getConfig().getMaxPhotoWidth();
    }

    public static void setNeedShowGesture(boolean needShowGesture) {
        BTEngine.singleton().getConfig().setNeedShowGesture(needShowGesture);
    }

    /**
     * Only stores the flag through setNeedShowGesture; no Intent is sent.
     */
    public static void sendGestureBroadcast(Context context, boolean needShowGesture) {
        setNeedShowGesture(needShowGesture);
    }

    public static void sendAdScreenBroadcast(Context context, boolean needAdScreenLaunch) {
        setNeedAdScreenLaunch(needAdScreenLaunch);
    }

    /**
     * Writes the same value to all five ad-screen launch keys, 1001 to 1005, so they always agree.
     */
    public static void setNeedAdScreenLaunch(boolean needAdScreenLaunch) {
        Config config = BTEngine.singleton().getConfig();
        if (needAdScreenLaunch) {
            config.setAdScreenLaunchIntent(1001, true);
            config.setAdScreenLaunchIntent(1004, true);
            config.setAdScreenLaunchIntent(1002, true);
            config.setAdScreenLaunchIntent(1005, true);
            config.setAdScreenLaunchIntent(1003, true);
        }else{
            config.setAdScreenLaunchIntent(1001, false);
            config.setAdScreenLaunchIntent(1003, false);
            config.setAdScreenLaunchIntent(1004, false);
            config.setAdScreenLaunchIntent(1002, false);
            config.setAdScreenLaunchIntent(1005, false);
        }
    }

    /**
     * Bound means the user data carries a non-empty phone.
     */
    public static boolean isPhoneBinded(){
        boolean isPhoneBind  = false;
        UserData userData = BTEngine.singleton().getUserMgr().getUserData();
        if (userData != null) {
            if (!TextUtils.isEmpty(userData.getPhone())) {
                isPhoneBind = true;
            }
        }
        return isPhoneBind;
    }

    public static boolean isActivityCreator(com.dw.btime.dto.activity.Activity activity){
        long uid = BTEngine.singleton().getUserMgr().getUID();
        return activity != null && activity.getOwner() != null && activity.getOwner() == uid;
    }


    private static boolean workerRunning = false;

    /**
     * True when key appears in the remind config's switched-off list; no config or no list means
     * nothing is switched off. key must be non-null.
     */
    public static boolean isNotifyClosed(String key) {
        UserRemindConfig config = BTEngine.singleton().getConfig().getUserRemindConfig();
        if (config == null || config.getOffItems() == null) {
            return false;
        }
        ArrayList<String> offItems = config.getOffItems();
        for (int i = 0; i < offItems.size(); i++) {
            if (key.equals(offItems.get(i)))
                return true;
        }
        return false;
    }

    /**
     * 双方同时在同一个租里，并且双方都具有全部权限，并且其中有一个是创建者
     */
    public static boolean hasBothAllRightAndCreator(long babyidA, long babyidB) {
        // Both ids must resolve to babies that carry the same non-null relationship id. Both must
        // give the user right 1, and at least one must have been created by the user.
        BabyMgr bm = BTEngine.singleton().getBabyMgr();
        BabyData babyA = bm.getBaby(babyidA);
        BabyData babyB = bm.getBaby(babyidB);
        if (babyA != null && babyB != null) {
            int relativeA;
            if(babyA.getRelationship() != null) {
                relativeA = babyA.getRelationship();
            } else {
                relativeA = -1;
            }

            int relativeB;
            if(babyB.getRelationship() != null) {
                relativeB = babyB.getRelationship();
            } else {
                relativeB = -1;
            }

            if(relativeA == -1 || relativeB == -1) {
                return false;
            }
            //在同一个租里
            if(relativeA != relativeB) {
                return false;
            }
            //都具有完全权限
            if(getBabyRight(babyA) != 1 || getBabyRight(babyB) != 1) {
                return false;
            }
            //有创建者存在
            if(!isBabyCreator(babyidA) && !isBabyCreator(babyidB)) {
                return false;
            }
            return true;
        }
        return false;
    }


    //检查此宝宝是否是此用户创建的
    public static boolean isBabyCreator(long babyIdentifier) {
        // Looks the baby up and compares its creator with the current uid by value; an unknown id
        // gives false.
        BabyMgr bm = BTEngine.singleton().getBabyMgr();
        long uid = BTEngine.singleton().getUserMgr().getUID();
        BabyData baby = bm.getBaby(babyIdentifier);
        return baby != null
                && baby.getCreator() != null
                && baby.getCreator() == uid;

    }

    //检查此宝宝是否是此用户创建的
    public static boolean isBabyCreator(BabyData baby) {
        long uid = BTEngine.singleton().getUserMgr().getUID();
        return baby != null
                && baby.getCreator() != null
                && baby.getCreator() == uid;

    }

    //检查此宝宝是否具有全部权限
    public static boolean isBabyAllRight(BabyData baby){
        int right = getBabyRight(baby);
        return right == 1;
    }

    //检查此宝宝是否超过指定天数
    public static boolean isBabyNdaysOld(int days, BabyData baby) {
        // Both times are at midnight, so the difference is whole days. Example: born 10 days ago
        // gives (10 days + 1 ms) ÷ 1 day = 10, which passes for any days value up to 10.
        if (baby != null && baby.getBirthday() != null) {
            long birthday = BTDateUtils.getCustomTimeInMillis(baby.getBirthday(), 0, 0, 0, 0);
            long now = BTDateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
            if (((now - birthday + 1)/ ONE_DAY) >= days) {
                return true;
            }
        }
        return false;
    }

    //是否存在商城Tab
    public static boolean hasMallTab() {
        // Looks for any sub-tab of type 0 in the life tab data held by the common manager.
        TabInfoRes tabInfoRes = BTEngine.singleton().getCommonMgr().getLifeTabInfoRes();
        if (tabInfoRes != null) {
            List<SubTabInfo> infoList = tabInfoRes.getList();
            if (infoList != null) {
                for (SubTabInfo info : infoList) {
                    if (info != null && info.getType() != null && info.getType() == 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The baby's relationship id, 0 when unknown, mapped through getRelaCode. isMommy expects 0
     * and isDaddy expects 1.
     */
    public static int getParentCode(long bid) {
        BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(bid);
        int role = getRelativeship(baby);
        return getRelaCode(role);
    }

    public static boolean isParentInvite(long bid) {
        return isDaddy(bid) || isMommy(bid);
    }

    public static boolean isDaddy(long bid) {
        return getParentCode(bid) == 1;
    }

    public static boolean isMommy(long bid) {
        return getParentCode(bid) == 0;
    }

    /**
     * True when the user holds right 1 on at least one baby that is not a pregnancy record.
     */
    public static boolean isAdimin() {
        BabyMgr bm = BTEngine.singleton().getBabyMgr();
        List<BabyData> babyList = bm.getBabyList();
        if (babyList != null && babyList.size() > 0) {
            for (BabyData baby : babyList) {
                int right = Utils.getBabyRight(baby);
                if (right == 1 && !Utils.isPregnancy(baby))
                    return true;
            }
        }

        return false;
    }

    /**
     * Compares minutes since midnight, using only the hour and minute of the stored times. A
     * same-day window (end > start) includes both ends; a window that crosses midnight matches
     * strictly after start or strictly before end. Example 22:00–08:00: start 1320, end 480; 23:30
     * = 1410 is inside, 07:00 = 420 is inside, 12:00 = 720 is outside. Equal start and end never
     * match, and the result is always false when the feature is off.
     */
    public static boolean isDuringNoDisturbPeriod() {
        Config config = BTEngine.singleton().getConfig();
        boolean isNDOn = config.isNotifyNoDisturbOn();
        Calendar tCalendar = Calendar.getInstance();

        long startTimePos = config.getNotifyStartTime();
        // A non-positive stored start falls back to 22:00.
        if (startTimePos <= 0) {
            tCalendar.setTimeInMillis(System.currentTimeMillis());
            tCalendar.set(Calendar.HOUR_OF_DAY, 22);
            tCalendar.set(Calendar.MINUTE, 0);
        } else {
            tCalendar.setTimeInMillis(startTimePos);
        }
        int startTime = tCalendar.get(Calendar.HOUR_OF_DAY) * 60 + tCalendar.get(Calendar.MINUTE);

        tCalendar.setTimeInMillis(System.currentTimeMillis());
        int duringTime = tCalendar.get(Calendar.HOUR_OF_DAY) * 60 + tCalendar.get(Calendar.MINUTE);

        long endTimePos = config.getNotifyEndTime();
        if (endTimePos <= 0) {
            // The default end is built on tomorrow's date, but only its hour and minute (08:00)
            // are read.
            tCalendar.setTimeInMillis(System.currentTimeMillis()
                    + ONE_DAY);
            tCalendar.set(Calendar.HOUR_OF_DAY, 8);
            tCalendar.set(Calendar.MINUTE, 0);
        } else {
            tCalendar.setTimeInMillis(endTimePos);
        }
        int endTime = tCalendar.get(Calendar.HOUR_OF_DAY) * 60 + tCalendar.get(Calendar.MINUTE);

        if (isNDOn) {
            if (endTime > startTime) {
                return startTime <= duringTime && endTime >= duringTime;
            } else {
                return endTime < startTime && (duringTime < endTime || duringTime > startTime);
            }
        } else {
            return false;
        }
    }

    /**
     * msgGrpId alone, or msgGrpId_wxOpenId when an open id is given: 12 and "x" give "12_x".
     */
    public static String createNewskey(long msgGrpId, String wxOpenId) {
        if (TextUtils.isEmpty(wxOpenId))
            return String.valueOf(msgGrpId);

        return msgGrpId + "_" + wxOpenId;
    }

    /**
     * belong value 2 marks this class kind; a missing class or belong gives false.
     */
    public static boolean isYunEduClass(LitClass litClas) {
        if (litClas != null && litClas.getBelong() != null) {
            return litClas.getBelong() == 2;
        }
        return false;
    }

    public static boolean isYunEduClass(long classId) {
        LitClass cls = BTEngine.singleton().getLitClassMgr().getLitClass(classId);
        return isYunEduClass(cls);
    }

    public static boolean isCompletedStuInfo(Student student) {
        if (student != null && student.getHasComplemented() != null) {
            return student.getHasComplemented();
        }
        return false;
    }

    /**
     * True only when SpMgr holds more than one photo config entry.
     */
    public static boolean canPhotoQualityShow() {
        SpMgr sp = BTEngine.singleton().getSpMgr();
        List<ClientPhotoConfigData> list = null;
        if (sp != null) {
            list = sp.getPhotoConfigDatas();
        }
        if (list != null && list.size() > 1) {
            return true;
        }
        return false;
    }

    public static int getDefaultPhotoQualityType() {
        SpMgr sp = BTEngine.singleton().getSpMgr();
        List<ClientPhotoConfigData> list = null;
        if (sp != null) {
            list = sp.getPhotoConfigDatas();
        }
        return getDefaultPhotoQualityType(list);
    }

    /**
     * Type of the first entry flagged defaultChoice, or −1 when none is.
     */
    public static int getDefaultPhotoQualityType(List<ClientPhotoConfigData> list) {
        if (list != null && !list.isEmpty()) {
            for (ClientPhotoConfigData data : list) {
                if (data != null && data.getType() != null
                        && data.getDefaultChoice() != null
                        && data.getDefaultChoice()) {
                    return data.getType();
                }
            }
        }
        return -1;
    }

    public static boolean hasPhotoQualityType(int type) {
        SpMgr sp = BTEngine.singleton().getSpMgr();
        List<ClientPhotoConfigData> list = null;
        if (sp != null) {
            list = sp.getPhotoConfigDatas();
        }
        return hasPhotoQualityType(list, type);
    }

    public static boolean hasPhotoQualityType(List<ClientPhotoConfigData> list, int type) {
        if (list != null && !list.isEmpty()) {
            for (ClientPhotoConfigData data : list) {
                if (data != null && data.getType() != null
                        && data.getType() == type) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Title of the entry with the requested type. If no entry has that type, the default entry's
     * title is used. Returns "" when the list is empty or the default is also missing.
     */
    public static String getPhotoQualityTitle(int type) {
        SpMgr sp = BTEngine.singleton().getSpMgr();
        List<ClientPhotoConfigData> list = null;
        if (sp != null) {
            list = sp.getPhotoConfigDatas();
        }
        if (list != null && !list.isEmpty()) {
            if (hasPhotoQualityType(list, type)) {
                for (ClientPhotoConfigData data : list) {
                    if (data != null && data.getType() != null
                            && data.getType() == type) {
                        return data.getTitle();
                    }
                }
            } else {
                int defType = getDefaultPhotoQualityType(list);
                for (ClientPhotoConfigData data : list) {
                    if (data != null && data.getType() != null
                            && data.getType() == defType) {
                        return data.getTitle();
                    }
                }
            }
        }
        return "";
    }

    /**
     * 0 means no size for the type; getMaxPhotoSize(int) then falls back to Config's value.
     */
    private static long getPhotoSizeByType(int type) {
        SpMgr sp = BTEngine.singleton().getSpMgr();
        List<ClientPhotoConfigData> list = null;
        if (sp != null) {
            list = sp.getPhotoConfigDatas();
        }
        if (list != null && !list.isEmpty()) {
            for (ClientPhotoConfigData data : list) {
                if (data != null && data.getType() != null
                        && data.getType() == type) {
                    long size = 0;
                    if (data.getPhotoSize() != null) {
                        size = data.getPhotoSize();
                    }
                    return size;
                }
            }
        }
        return 0;
    }

    private static int getPhotoWidthByType(int type) {
        SpMgr sp = BTEngine.singleton().getSpMgr();
        List<ClientPhotoConfigData> list = null;
        if (sp != null) {
            list = sp.getPhotoConfigDatas();
        }
        if (list != null && !list.isEmpty()) {
            for (ClientPhotoConfigData data : list) {
                if (data != null && data.getType() != null
                        && data.getType() == type) {
                    int size = 0;
                    if (data.getPhotoWidth() != null) {
                        size = data.getPhotoWidth();
                    }
                    return size;
                }
            }
        }
        return 0;
    }

    /**
     * Per-type size first, then Config's general maximum when the type gives 0 or less.
     */
    public static long getMaxPhotoSize(int type) {
        long size = getPhotoSizeByType(type);
        if (size <= 0) {
            size = BTEngine.singleton().getConfig().getMaxPhotoSize();
        }
        return size;
    }

    /**
     * Same fallback for width.
     */
    public static int getMaxPhotoWidth(int type) {
        int width = getPhotoWidthByType(type);
        if (width <= 0) {
            width = BTEngine.singleton().getConfig().getMaxPhotoWidth();
        }
        return width;
    }

    /**
     * 当前宝宝是否怀孕状态
     */
    public static boolean isPregnancy(long babyIdentifier) {
        // babyType 1 marks a pregnancy record. An unknown baby or missing type counts as 0, which
        // is neither pregnant nor born (isBorned checks for 2).
        BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(babyIdentifier);
        int babyType = 0;
        if (baby != null && baby.getBabyType() != null) {
            babyType = baby.getBabyType();
        }
        return babyType == 1;
    }

    /**
     * 当前宝宝是否怀孕状态
     */
    public static boolean isPregnancy(BabyData baby) {
        int babyType = 0;
        if (baby != null && baby.getBabyType() != null) {
            babyType = baby.getBabyType();
        }
        return babyType == 1;
    }


    /**
     * 当前宝宝是否出生状态
     */
    public static boolean isBorned(long babyIdentifier) {
        BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(babyIdentifier);
        int babyType = 0;
        if (baby != null && baby.getBabyType() != null) {
            babyType = baby.getBabyType();
        }
        return babyType == 2;
    }

    /**
     * 当前宝宝是否出生状态
     */
    public static boolean isBorned(BabyData baby) {
        int babyType = 0;
        if (baby != null && baby.getBabyType() != null) {
            babyType = baby.getBabyType();
        }
        return babyType == 2;
    }

    /**
     * True only for a non-empty string that yields no ids: "[]" gives true, "[1]" gives false, and
     * malformed JSON gives true. An empty or null string gives false.
     */
    public static boolean isEmptyList(String artilceIdString) {
        boolean ret = false;
        if (!TextUtils.isEmpty(artilceIdString)) {
            Gson gson = GsonUtil.createGson();
            ArrayList<Long> ids = null;
            try {
                ids = gson.fromJson(artilceIdString, new TypeToken<ArrayList<Long>>() {
                }.getType());
            } catch (Exception e) {
            }
            if (ids == null || ids.isEmpty()) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Sum of unread messages, news and IM unread counts.
     */
    public static int getMsgCount() {
        MsgMgr mMgr = BTEngine.singleton().getMsgMgr();
        return mMgr.getUnReadCountInAll() + mMgr.getNewsCount() + getIMMsgCount();
    }

    /**
     * The news count is added only when MsgMgr has the user message group (5, 3002).
     */
    public static int getMsgCountWithCheck() {
        MsgMgr mMgr = BTEngine.singleton().getMsgMgr();
        UserMsgGroupInfo systemMessage = mMgr.getUserMsgGroup(5, 3002L);
        int count = mMgr.getUnReadCountInAll() + getIMMsgCount();
        if (systemMessage != null) {
            count += mMgr.getNewsCount();
        }

        return count;
    }

    public static int getNomalMsgCount() {
        MsgMgr mMgr = BTEngine.singleton().getMsgMgr();
        return mMgr.getUnReadCountInAll();
    }

    public static int getIMMsgCount() {
        return BTEngine.singleton().getImMgr().getIMUnReadCount();
    }

    /**
     * ASCII letters and digits only. Empty input is rejected before the regex, because its * would
     * otherwise accept it.
     */
    public static boolean isLetterOrDigital(String password) {
        if(TextUtils.isEmpty(password)) {
            return false;
        }

        return password.matches("[0-9a-zA-Z]*");
    }

    /**
     * Decorates the URL with addTrackIdToURL before handing it to whatever handles ACTION_VIEW;
     * REORDER_TO_FRONT brings an existing instance forward. If nothing handles the URL,
     * startActivity throws ActivityNotFoundException to the caller.
     */
    public static void openBrowser(Context context, String url) {
        String addr = addTrackIdToURL(context, url);
        Uri contentUrl = Uri.parse(addr);
        Intent it = new Intent(Intent.ACTION_VIEW, contentUrl);
        it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(it);
    }

    /**
     * Tests microphone access by recording for real. It recreates a scratch file, opens
     * AudioRecord at 8000 Hz, mono, 16-bit with the minimum buffer, starts recording and reads one
     * buffer. A read returning ERROR_INVALID_OPERATION, or anything thrown, means no usable
     * microphone: resources are released, the file is deleted and false is returned.
     */
    public static boolean hasAudioPermission() {
        File file = new File(Config.SDCARD_DIR + "/test.pcm");
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        int bufferSize = 0;
        short[] buffer;
        DataOutputStream dos = null;
        AudioRecord mRecord = null;
        try {
            dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            int frequency = 8000;
            int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
            int EncodingBitRate = AudioFormat.ENCODING_PCM_16BIT;
            bufferSize = AudioRecord.getMinBufferSize(frequency, channelConfiguration, EncodingBitRate);
            mRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency,
                    channelConfiguration, EncodingBitRate, bufferSize);
            buffer = new short[bufferSize];
            mRecord.startRecording();
            int result = mRecord.read(buffer, 0, bufferSize);
            // AudioRecord.read returns ERROR_INVALID_OPERATION when the recorder is not properly
            // initialised, which is treated here as no permission.
            if (AudioRecord.ERROR_INVALID_OPERATION == result) {
                closeSilently(dos);
                file.delete();
                mRecord.release();
                mRecord = null;
                return false;
            }
            mRecord.stop();
            mRecord.release();
            mRecord = null;
            dos.close();
            if (file.exists()) {
                file.delete();
            }
        } catch (Throwable t) {
            BTLog.e("AudioRecord", "Recording Failed");
            closeSilently(dos);
            file.delete();
            if (mRecord != null) {
                mRecord.release();
                mRecord = null;
            }
            return false;
        }
        return true;
    }

    /**
     * Takes {w, h}. Either side under 10 gives 1280, and a ratio below 2.5 also gives 1280. For
     * long images the result is sqrt(3145728 × ratio), the long side of a rectangle with that area
     * and ratio, capped at 16000 and at the image's own long side. Example: 1000×4000 has ratio 4,
     * and sqrt(12582912) ≈ 3547. Null gives 0.
     */
    public static float calculateMinWidth(int[] size) {
        if(size == null) {
            return 0;
        }
        if(size[0] < 10 || size[1] < 10) {
            return 1280;
        }
        float radio = Math.max(size[0], size[1]) / (float) Math.min(size[0], size[1]);
        if(radio >= 2.5) {
            return (float) Math.min(Math.max(size[0], size[1]),
                    Math.min(Math.sqrt(3145728 / radio) * radio, 16000.0));
        } else {
            return 1280;
        }
    }

    /**
     * Scales the width to keep the aspect ratio: targetHeight × w ÷ h, so {400, 300} at height 150
     * gives 200. The division is in float, so h = 0 yields Infinity or NaN rather than an
     * exception; the catch covers an array shorter than two.
     */
    public static float getWidth(int[] fileSize, float targetHeight) {
        if(fileSize == null) {
            return 0;
        }
        float need;
        try {
            need = (targetHeight * fileSize[0] / fileSize[1]);
        } catch (Exception e) {
            e.printStackTrace();
            need = 0;
        }
        return need;
    }

    /**
     * Mirror of getWidth: targetWidth × h ÷ w, so {400, 300} at width 200 gives 150.
     */
    public static float getHeight(int[] fileSize, float targetWidth) {
        if(fileSize == null) {
            return 0;
        }
        float need;
        try {
            need = (targetWidth * fileSize[1] / fileSize[0]);
        } catch (Exception e) {
            e.printStackTrace();
            need = 0;
        }
        return need;
    }

    /**
     * Largest ratio BTBitmapUtils.getRadio reports over the listed files. Each file's size is read
     * through FileDataUtils, and an empty list gives 0.
     */
    public static float getMaxRadio(ArrayList<String> picList){
        float maxRadio = 0f;
        if(picList != null && !picList.isEmpty()) {
            for (String pic : picList) {
                if(TextUtils.isEmpty(pic)) {
                    continue;
                }
                int[] size = FileDataUtils.getFileSize(pic);
                float radio = BTBitmapUtils.getRadio(size);
                if(radio > maxRadio) {
                    maxRadio = radio;
                }
            }
        }
        return maxRadio;
    }

    /**
     * type 为 1 或生日晚于当前日期时，返回预产期文字
     */
    public static String getBabyAge(Context ctx, Date birthdayDate, Date todayDate, int type) {
        // Otherwise counts years, months and days between the two midnights, borrowing as in
        // manual subtraction. When days go negative, a month is borrowed and days are recounted
        // from the birth day-of-month to the end of the month before today's month. Example: born
        // on day 20, today on day 10 two months later with a 28-day month in between gives days 10
        // − 20 < 0, months 2 − 1 = 1, days 28 − 20 + 10 = 18.
        String ret = "";
        if (birthdayDate == null || todayDate == null)
            return ret;

        if (type == 1 || birthdayDate.getTime() > todayDate.getTime()) {
            return BTDateUtils.getDueDateString(ctx, birthdayDate, todayDate, false, false);
        } else {
            long birthday = DateUtils.getCustomTimeInMillis(birthdayDate, 0, 0, 0, 0);
            Calendar b_c = Calendar.getInstance();
            b_c.setTimeInMillis(birthday);

            long now = DateUtils.getCustomTimeInMillis(todayDate, 0, 0, 0, 0);
            Calendar n_c = Calendar.getInstance();
            n_c.setTimeInMillis(now);

            int day = n_c.get(Calendar.DAY_OF_MONTH) - b_c.get(Calendar.DAY_OF_MONTH);
            int m_ys = n_c.get(Calendar.MONTH) - b_c.get(Calendar.MONTH);
            int y_ys = n_c.get(Calendar.YEAR) - b_c.get(Calendar.YEAR);
            if (day < 0) {
                m_ys = m_ys - 1;
                n_c.add(Calendar.MONTH, -1);
                if (n_c.getActualMaximum(Calendar.DAY_OF_MONTH) > b_c.get(Calendar.DAY_OF_MONTH)) {
                    day = (n_c.getActualMaximum(Calendar.DAY_OF_MONTH) - b_c.get(Calendar.DAY_OF_MONTH))
                            + n_c.get(Calendar.DAY_OF_MONTH);
                } else {
                    day = n_c.get(Calendar.DAY_OF_MONTH);
                }
            }
            // A negative month difference borrows a year: −9 months become 3, and the year count
            // drops by one.
            if (m_ys < 0) {
                m_ys = 12 + m_ys;
                m_ys = m_ys % 12;
                y_ys = y_ys - 1;
            }
            // Two or more years pick format 4 or 3 depending on months ≥ 6; one year shows years
            // and months; under a year shows months, or days + 1 when under a month.
            if (y_ys > 1) {
                if (m_ys >= 6) {
                    ret = ctx.getResources().getString(R.string.str_forum_topic_detail_baby_age_4,
                            y_ys);
                } else {
                    ret = ctx.getResources().getString(R.string.str_forum_topic_detail_baby_age_3,
                            y_ys);
                }
            } else {
                if (y_ys > 0) {
                    if (m_ys > 0) {
                        ret = ctx.getResources().getString(
                                R.string.str_forum_topic_detail_baby_age_month, y_ys, m_ys);
                    } else {
                        ret = ctx.getResources().getString(
                                R.string.str_forum_topic_detail_baby_age_3, y_ys);
                    }
                } else {
                    if (m_ys > 0) {
                        ret = ctx.getResources().getString(R.string.str_forum_topic_detail_baby_age_2,
                                m_ys);
                    } else {
                        ret = ctx.getResources().getString(R.string.str_forum_topic_detail_baby_age_1,
                                (day + 1));
                    }
                }
            }
        }
        return ret;
    }

    /**
     * type 为 1 或生日晚于当前时间时，返回社区推荐用户的日期文字
     */
    public static String getCommunityBabyAge(Context ctx, Date infantbirthday, int type) {
        // Same arithmetic as getBabyAge, with today taken from the clock; the pregnancy branch
        // uses the community date string instead.
        String detail = "";
        if (infantbirthday == null)
            return detail;
        if (type == 1 || infantbirthday.getTime() > System.currentTimeMillis()) {
            return BTDateUtils.getCommunityRecommUserDateString(ctx, infantbirthday, null, false, false);
        } else {
            long birthday = DateUtils.getCustomTimeInMillis(infantbirthday, 0, 0, 0, 0);
            Calendar b_c = Calendar.getInstance();
            b_c.setTimeInMillis(birthday);

            long nowTimeMillis = DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
            Calendar n_c = Calendar.getInstance();
            n_c.setTimeInMillis(nowTimeMillis);

            int day = n_c.get(Calendar.DAY_OF_MONTH) - b_c.get(Calendar.DAY_OF_MONTH);
            int m_ys = n_c.get(Calendar.MONTH) - b_c.get(Calendar.MONTH);
            int y_ys = n_c.get(Calendar.YEAR) - b_c.get(Calendar.YEAR);
            if (day < 0) {
                m_ys = m_ys - 1;
                n_c.add(Calendar.MONTH, -1);
                if (n_c.getActualMaximum(Calendar.DAY_OF_MONTH) > b_c.get(Calendar.DAY_OF_MONTH)) {
                    day = (n_c.getActualMaximum(Calendar.DAY_OF_MONTH) - b_c.get(Calendar.DAY_OF_MONTH))
                            + n_c.get(Calendar.DAY_OF_MONTH);
                } else {
                    day = n_c.get(Calendar.DAY_OF_MONTH);
                }
            }
            if (m_ys < 0) {
                m_ys = 12 + m_ys;
                m_ys = m_ys % 12;
                y_ys = y_ys - 1;
            }
            if (y_ys > 1) {
                if (m_ys >= 6) {
                    detail = ctx.getResources().getString(R.string.str_forum_topic_detail_baby_age_4,
                            y_ys);
                } else {
                    detail = ctx.getResources().getString(R.string.str_forum_topic_detail_baby_age_3,
                            y_ys);
                }
            } else {
                if (y_ys > 0) {
                    if (m_ys > 0) {
                        detail = ctx.getResources().getString(
                                R.string.str_forum_topic_detail_baby_age_month, y_ys, m_ys);
                    } else {
                        detail = ctx.getResources().getString(
                                R.string.str_forum_topic_detail_baby_age_3, y_ys);
                    }
                } else {
                    if (m_ys > 0) {
                        detail = ctx.getResources().getString(R.string.str_forum_topic_detail_baby_age_2,
                                m_ys);
                    } else {
                        detail = ctx.getResources().getString(R.string.str_forum_topic_detail_baby_age_1,
                                (day + 1));
                    }
                }
            }
        }
        return detail;
    }


	/**
	 * Same age arithmetic against today. The only difference is output: exactly one year plus
	 * months joins the year string and a separate month string instead of using the combined
	 * format.
	 */
	public static String getBabyAge(Context context, Date d, int dueType) {
		if (d == null) {
			return "";
		}
        String resultString = "";
		if (dueType == 1 || d.getTime() > System.currentTimeMillis()) {
			resultString = BTDateUtils.getDueDateString(context, d, 
					null, false, false);
		} else {
			long l = DateUtils.getCustomTimeInMillis(d, 0, 0, 0, 0);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(l);
	    	l = DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
	    	Calendar curCalendar = Calendar.getInstance();
	    	curCalendar.setTimeInMillis(l);
	    	int day = curCalendar.get(Calendar.DAY_OF_MONTH) - calendar.get(Calendar.DAY_OF_MONTH);
	    	int month = curCalendar.get(Calendar.MONTH) - calendar.get(Calendar.MONTH);
	    	int year = curCalendar.get(Calendar.YEAR) - calendar.get(Calendar.YEAR);
	    	if(day < 0) {
	    		month -= 1;
	    		curCalendar.add(Calendar.MONTH, -1);
	    		if(curCalendar.getActualMaximum(calendar.DAY_OF_MONTH) > calendar.get(calendar.DAY_OF_MONTH)) {
	    			day = curCalendar.getActualMaximum(calendar.DAY_OF_MONTH) - calendar.get(calendar.DAY_OF_MONTH) + curCalendar.get(Calendar.DAY_OF_MONTH);
	    		} else {
	    			day = curCalendar.get(Calendar.DAY_OF_MONTH); 
	    		}
	    	}
	    	if (month < 0) {
	    		// (month + 12) % 12 is the same correction the other age methods make in two
	    		// steps.
	    		month = (month + 12)%12;
	    		year --;
	    	}
	    	if (year > 1) {
	    		if (month >= 6) {
			    	resultString = context.getResources().getString(R.string.str_forum_topic_detail_baby_age_4, year);
			    } else {
			    	resultString = context.getResources().getString(R.string.str_forum_topic_detail_baby_age_3, year);
			    }
	    	} else if (year > 0){
	    		if (month > 0) {
	    			resultString = context.getResources().getString(R.string.str_forum_topic_detail_baby_age_3, year);
			    	resultString += context.getResources().getString(R.string.str_forum_topic_chat_baby_age_2, month);
	    		} else {
	    			resultString = context.getResources().getString(R.string.str_forum_topic_detail_baby_age_3, year);
	    		}
	    	} else {
	    		if (month > 0) {
	    			resultString = context.getResources().getString(R.string.str_forum_topic_detail_baby_age_2, month);
		    	} else {
		    		resultString = context.getResources().getString(R.string.str_forum_topic_detail_baby_age_1, day+1);
		    	}
	    	}
		}
		return resultString;
	}

	/**
	 * Missing user data, a missing name or a whitespace-only name all count as empty.
	 */
	public static boolean isEmptyUserName() {
		UserData userData = BTEngine.singleton().getUserMgr().getMyUserData();
		if (userData == null || userData.getScreenName() == null || TextUtils.isEmpty(userData.getScreenName().trim())) {
			return true;
		}
		return false;
	}
	
	/**
	 * Keeps only type 0 items in their original order. Always returns a new list, which is empty
	 * when nothing qualifies.
	 */
	public static List<ActivityItem> filterItem(List<ActivityItem> list){
		List<ActivityItem> result = new ArrayList<ActivityItem>();
		if(list == null || list.isEmpty()){
			return result;
		}
		for(ActivityItem item: list){
			if(item == null 
					|| item.getType() == null
					|| item.getType().intValue() != 0){
				continue;
			}
			result.add(item);
		}
		return result;
	}
	
	public static List<com.dw.btime.dto.litclass.ActivityItem> filterLitItem(List<com.dw.btime.dto.litclass.ActivityItem> list){
		List<com.dw.btime.dto.litclass.ActivityItem> result = new ArrayList<com.dw.btime.dto.litclass.ActivityItem>();
		if(list == null || list.isEmpty()){
			return result;
		}
		for(com.dw.btime.dto.litclass.ActivityItem item: list){
			if(item == null 
					|| item.getType() == null
					|| item.getType().intValue() != 0){
				continue;
			}
			result.add(item);
		}
		return result;
	}
	
	/**
	 * Unlike the neighbouring filters, this one keeps type 1.
	 */
	public static List<CardSignDataItem> filterSignDataItem(List<CardSignDataItem> list){
		List<CardSignDataItem> result = new ArrayList<CardSignDataItem>();
		if(list == null || list.isEmpty()){
			return result;
		}
		for(CardSignDataItem item: list){
			if(item == null 
					|| item.getType() == null
					|| item.getType().intValue() != 1){
				continue;
			}
			result.add(item);
		}
		return result;
	}
	
	public static List<com.dw.btime.dto.litclass.ActivityItem> filterLitClassItem(List<com.dw.btime.dto.litclass.ActivityItem> list){
		List<com.dw.btime.dto.litclass.ActivityItem> result = new ArrayList<com.dw.btime.dto.litclass.ActivityItem>();
		if(list == null || list.isEmpty()){
			return result;
		}
		for(com.dw.btime.dto.litclass.ActivityItem item: list){
			if(item == null 
					|| item.getType() == null
					|| item.getType().intValue() != 0){
				continue;
			}
			result.add(item);
		}
		return result;
	}
	
	public static List<HomeWorkSubmitDataItem> filterWorkItem(List<HomeWorkSubmitDataItem> list){
		List<HomeWorkSubmitDataItem> result = new ArrayList<HomeWorkSubmitDataItem>();
		if(list == null || list.isEmpty()){
			return result;
		}
		for(HomeWorkSubmitDataItem item: list){
			if(item == null 
					|| item.getType() == null
					|| item.getType().intValue() != 0){
				continue;
			}
			result.add(item);
		}
		return result;
	}

	/**
	 * Post data parts of type 1 or 4 count as photos.
	 */
	public static boolean isPostWithPhoto(Post post) {
		if (post == null) {
			return false;
		}
		List<PostData> dataList = post.getPostDataList();
		boolean isWithPhoto = false;
		if (dataList != null && !dataList.isEmpty()) {
			for (PostData data : dataList) {
				if (data == null || data.getType() == null) {
					continue;
				}

				if (data.getType() == 1 || data.getType() == 4) {
					isWithPhoto = true;
					break;
				}
			}
		}

		return isWithPhoto;
	}

	/**
	 * Fills the extras under fixed keys. "radio" is computed now from imageUrls through
	 * getMaxRadio, which reads each file's size.
	 */
	public static void putIntentExtra(Intent gotoIntent, ArrayList<String> items, int i,
			ArrayList<String> gsonDatas, ArrayList<String> imageUrls, ArrayList<Integer> makeWidths, ArrayList<Integer> makeHeights, ArrayList<Integer> fitTypes) {
        if (gotoIntent == null) {
            return;
        }

        gotoIntent.putExtra("can_save", true);
        gotoIntent.putExtra("filename", items);
        gotoIntent.putExtra("position", i);
        gotoIntent.putExtra("gson_list", gsonDatas);
        gotoIntent.putExtra("radio", getMaxRadio(imageUrls));
        gotoIntent.putExtra("width", makeWidths);
        gotoIntent.putExtra("height", makeHeights);
        gotoIntent.putExtra("fit_type", fitTypes);
	}

	/**
	 * Compares only hour and minute in the default time zone and ignores the date, so 09:30 on two
	 * different days counts as equal.
	 */
	public static boolean isTopicDateEqual(Date postDate, long timeStamp) {
		if (postDate == null) {
			return false;
		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(postDate);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);

		calendar.setTime(new Date(timeStamp));
		int hour2 = calendar.get(Calendar.HOUR_OF_DAY);
		int min2 = calendar.get(Calendar.MINUTE);
		if (hour == hour2 && min == min2) {
			return true;
		}

		return false;
	}
	
	/**
	 * For each item with status 1, sets a mall reminder when withRemind is true, and otherwise
	 * cancels the reminder keyed by the start time's notification id and schItemId. Items with
	 * other statuses are left alone.
	 */
	public static void checkAlarm(List<SaleSeckillItem> list){
		if(list == null){
			return;
		}
		for(SaleSeckillItem seckillItem: list){
			if(seckillItem == null){
				continue;
			}
			int status = seckillItem.getStatus() != null ? seckillItem.getStatus() : 0;
			if(status != 1){
				continue;
			}
			
			boolean withRemind = false;
			if(seckillItem.getWithRemind() != null){
				withRemind = seckillItem.getWithRemind();
			}
			long schItemId = 0;
			if(seckillItem.getSchItemId() != null){
				schItemId = seckillItem.getSchItemId();
			}
			if(withRemind){
				BTEngine.singleton().getAlarmMgr().setMallAlarmNotice(seckillItem.getUrl(), seckillItem.getStartTime(), 
						seckillItem.getTitle(), schItemId);
			}else{
				int id = AlarmMgr.getNotificationId(seckillItem.getStartTime());
				BTEngine.singleton().getAlarmMgr().cancelMallAlarmNotice(id, schItemId);
			}
		}
	}

	public static String generateCodeQbb6Url(String bid, long code) {
		return "qbb6url://module?module=baby&sub_module=inputCode&code=" + code + bid;
	}

	/**
	 * Values are concatenated without URL encoding, so secret must already be safe to place in a
	 * query; the generators below follow the same rule.
	 */
	public static String generateActivityDetailQbb6Url(long bid, long actId, String aSecret) {
		return "qbb6url://module?module=activity&sub_module=detail&bid=" + bid + "&actId=" +
				actId + "&secret=" + aSecret;
	}

	/**
	 * signIn picks the notice_detail sub-module instead of detail.
	 */
	public static String generateLitActivityDetailQbb6Url(long cid, long actId, String aSecret, boolean signIn) {
		return "qbb6url://module?module=litclass_activity&sub_module=" +
				(signIn ? "notice_detail" : "detail") + "&cid=" + cid + "&actId=" +
				actId + "&secret=" + aSecret;
	}

	public static String generateEventTicketQbb6Url(long tid, String secret) {
		return "qbb6url://module?module=event&sub_module=ownPost&tid=" + tid + "&secret=" + secret;
	}

	public static String generateEventTopicQbb6Url(long tid, String secret) {
		return "qbb6url://module?module=event&tid=" + tid + "&secret=" + secret;
	}

	public static String generateArticleQbb6Url(long aid, String secret) {
		return "qbb6url://module?module=news&articleid=" + aid + "&secret=" + secret;
	}

	public static String generateRecpieQbb6Url(long rid, String secret) {
		return "qbb6url://module?module=recipe&recipeid=" + rid + "&secret=" + secret;
	}

	public static String generateFoodQbb6Url(long fid, String secret) {
		return "qbb6url://module?module=food&foodid=" + fid + "&secret=" + secret;
	}

	public static String generateMallDetailQbb6Url(long id, int custom, int style) {
        return "qbb6url://module?module=mall&sub_module=detail&numIId=" + id + "&custom=" +
                custom + "&style=" + style;
    }

    public static String generateCommunityPostDetailQbb6Url(long id) {
        return "qbb6url://module?module=community&sub_module=postDetail&pid=" + id;
    }

    /**
     * Only the title is URL-encoded, as UTF-8.
     */
    public static String generateMallDirectionQbb6Url(long id, String title) {
        String encodeTitle = "";
        try {
            encodeTitle = URLEncoder.encode(title, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "qbb6url://module?module=mall&sub_module=saleDirectory&did=" + id + "&title=" + encodeTitle;
    }

    /**
     * Config's value, or the default string resource when it is empty.
     */
    public static String getFeebbackExtraQQ(Context context) {
		String qq = BTEngine.singleton().getConfig().getFeedbackExtraQQ();
		if (TextUtils.isEmpty(qq)) {
			qq = context.getResources().getString(R.string.str_feedback_default_qq);
		}
		return qq;
	}

	public static String getFeebbackExtraPhone(Context context) {
		String phone = BTEngine.singleton().getConfig().getFeedbackExtraPhone();
		if (TextUtils.isEmpty(phone)) {
			phone = context.getResources().getString(R.string.str_feedback_default_phone);
		}
		return phone;
	}

	/**
	 * Feeds the file to the universalchardet detector 4 KB at a time until it is confident or the
	 * file ends, then reads its guess. UTF-8 is returned when detection is inconclusive (null) or
	 * the file cannot be read. The stream is closed in finally.
	 */
	public static String getEncodingFormat(final String file) {
		FileInputStream inputStream = null;
	    byte[] buf = new byte[4096];
	    UniversalDetector detector = null;
	    String encodingCharset = Constants.CHARSET_UTF_8;
	    try {
	        inputStream = new FileInputStream(file);
	        detector = new UniversalDetector(null);
	        int nread;
	        // Reading stops once the detector reports done, so large files need not be read in
	        // full.
	        while ((nread = inputStream.read(buf)) > 0 && !detector.isDone()) {
	            detector.handleData(buf, 0, nread);
	        }
	        detector.dataEnd();
	        encodingCharset = detector.getDetectedCharset();

	        detector.reset();
	    } catch (Exception e) {
	    	encodingCharset = Constants.CHARSET_UTF_8;
	    	e.printStackTrace();
	    } finally{
	    	try {
	    		if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	    if (encodingCharset == null) {
	    	encodingCharset = Constants.CHARSET_UTF_8;
	    }
	    return encodingCharset;
	}

	/**
	 * Chooses the default baby by priority: highest positive babyOrder first, then babies the user
	 * created, then those with right 1, then those whose relationship is in the older group, then
	 * the rest. Each stage moves matches out of the list getBabyList returned, removing entries
	 * from it as a side effect. Only the BID of the first entry is returned, 0 if there is none.
	 */
	public static long getDefBid() {
		List<BabyData> babyDataList = BTEngine.singleton().getBabyMgr().getBabyList();
		if (babyDataList == null) {
			return 0;
		}

		List<BabyData> list = new ArrayList<BabyData>();
        List<BabyData> orderList = new ArrayList<BabyData>();
        // Walking backwards lets remove(index) run inside the loop without shifting positions
        // still to be visited.
        for (int index = babyDataList.size()-1; index >= 0; index--) {
            BabyData data = babyDataList.get(index);
            if (data == null || data.getBabyOrder() == null || data.getBabyOrder() <= 0) {
                continue;
            }

            orderList.add(data);
            babyDataList.remove(index);
        }
		if (orderList.size() > 1) {
            // Orders by babyOrder descending: orders 1, 3, 2 become 3, 2, 1.
            Collections.sort(orderList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareBabyOrder((BabyData)o1, (BabyData)o2);
                }

                public int compareBabyOrder(BabyData data1, BabyData data2) {
                    int order1 = data1.getBabyOrder() != null ? data1.getBabyOrder() : -1;
                    int order2 = data2.getBabyOrder() != null ? data2.getBabyOrder() : -1;
                    if (order1 > order2) {
                        return -1;
                    } else if (order1 == order2) {
                        return 0;
                    }

                    return 1;
                }
            });
        }

        if (!orderList.isEmpty()) {
            list.addAll(orderList);
        }

        int startIndex = orderList.size();
		// Every stage inserts at the same startIndex while walking backwards, so its matches keep
		// their original relative order after the earlier stages.
		for (int index = babyDataList.size()-1; index >= 0; index--) {
			BabyData data = babyDataList.get(index);
			if (data == null || data.getCreator() == null ||
					data.getCreator().longValue() != BTEngine.singleton().getUserMgr().getUID()) {
				continue;
			}

			list.add(startIndex, data);
			babyDataList.remove(index);
		}

		startIndex = list.size();
		for (int index = babyDataList.size()-1; index >= 0; index--) {
			BabyData data = babyDataList.get(index);
			if (data == null || data.getRight() == null ||
					data.getRight() != 1) {
				continue;
			}

			list.add(startIndex, data);
			babyDataList.remove(index);
		}

		startIndex = list.size();
		for (int index = babyDataList.size()-1; index >= 0; index--) {
			BabyData data = babyDataList.get(index);
			if (data == null || data.getRelationship() == null ||
					!isOlder(data.getRelationship())) {
				continue;
			}

			list.add(startIndex, data);
			babyDataList.remove(index);
		}
		//未识别的关系放在最后
		startIndex = list.size();
		for (int index = babyDataList.size()-1; index >= 0; index--) {
			BabyData data = babyDataList.get(index);
			if (data != null) {
				list.add(startIndex, data);
				babyDataList.remove(index);
			}
		}
		if (!list.isEmpty()) {
			BabyData data = list.get(0);
			if (data != null && data.getBID() != null) {
				return data.getBID();
			}
		}
		return 0;
	}

	public static String getPicture(List<String> imageUrls) {
		if(imageUrls == null || imageUrls.isEmpty()){
			return null;
		}
		return imageUrls.get(0);
	}

	/**
	 * False only when s equals the item's gsonData, or its url when gsonData is empty; true
	 * otherwise, including for null input.
	 */
	public static boolean fileItemUpdate(String s , FileItem f) {
		if (TextUtils.isEmpty(s) || f == null) {
			return true;
		}
		if (!TextUtils.isEmpty(f.gsonData)) {
			if (TextUtils.equals(s ,f.gsonData)) {
				return false;
			}
		} else {
			if (!TextUtils.isEmpty(f.url)) {
				if (TextUtils.equals(s, f.url)) {
					return false;
				}
			}
		}
		return true;
	}
	/**
	 * Migrates the five old IM tables to their V1 forms on a max-priority background thread, one
	 * run at a time. The && chain stops at the first failed step. The upgrade is marked done in
	 * Config only when every step succeeds, so a failed run is repeated by the next call.
	 * workerThread is cleared at the end even after a failure.
	 */
	public static void upgradeDB() {
		if (workerThread != null)
			return;
		workerThread = new Thread("upgradeThread") {
			@Override
			public void run() {
				setPriority(Thread.MAX_PRIORITY);
				boolean isSuccessful = true;
				long time = System.currentTimeMillis();
				// each step runs only if the previous ones succeeded
				isSuccessful = isSuccessful && upgradeIMRecordDb();
				isSuccessful = isSuccessful && upgradeIMRoomMsgDb();
				isSuccessful = isSuccessful && upgradeIMUserMsgDb();
				isSuccessful = isSuccessful && migrateServiceMessages();
				isSuccessful = isSuccessful && migrateUsualContacts();
				if(isSuccessful)
					BTEngine.singleton().getConfig().setIMDBUpgrade(true);
				workerThread = null;
			}
		};
		workerThread.start();
	}

	/**
	 * An empty or missing old table is dropped and counts as success. Otherwise every non-null
	 * record is copied into an IMRecordV1, and the old table is dropped only if the insert reports
	 * at least one row, so the old data stays when the insert fails.
	 */
	private static boolean upgradeIMRecordDb() {
		List<IMRecord> imRecordList = IMRecordDao.Instance().queryAll();
		if(imRecordList == null || imRecordList.isEmpty()) {
			IMRecordDao.Instance().deleteAll();
			IMRecordDao.Instance().dropTable();
			return true;
		}
		List<IMRecordV1> imRecordV1List = new ArrayList<IMRecordV1>();
		for(IMRecord record : imRecordList) {
			if(record == null)
				continue;
			IMRecordV1 recordV1 = new IMRecordV1();
			recordV1.avatar = record.avatar;
			recordV1.contentType = record.contentType;
			recordV1.des = record.des;
			recordV1.disturb = record.disturb;
			recordV1.fromUid = record.fromUid;
			recordV1.msgId = record.msgId;
			recordV1.read = record.read;
			recordV1.roomId = record.roomId;
			recordV1.size = record.size;
			recordV1.status = record.status;
			// any status other than 3 is migrated as 2
			if(recordV1.status != 3)
				recordV1.status = 2;
			recordV1.title = record.title;
			recordV1.toUid = record.toUid;
			recordV1.type = record.type;
			recordV1.updateTime = record.updateTime;
			imRecordV1List.add(recordV1);
		}
		// insertList returns the row count; 0 is treated as failure, which keeps the old table for
		// a later attempt.
		int count = IMRecordV1Dao.Instance().insertList(imRecordV1List);
		if(count > 0) {
			IMRecordDao.Instance().deleteAll();
			IMRecordDao.Instance().dropTable();
		}
		return count>0?true:false;
	}

	/**
	 * Same copy-then-drop pattern for room messages; the old status value is written as
	 * sendStatus.
	 */
	private static boolean upgradeIMRoomMsgDb() {
		List<IMRoomMessage> roomMessageList= IMRoomMsgDao.Instance().queryAll();
		if(roomMessageList == null || roomMessageList.isEmpty()) {
			IMRoomMsgDao.Instance().deleteAll();
			IMRoomMsgDao.Instance().dropTable();
			return true;
		}
		List<IMRoomMessageV1> roomMessageV1List= new ArrayList<IMRoomMessageV1>();
		for(IMRoomMessage message : roomMessageList) {
			if(message == null)
				continue;
			IMRoomMessageV1 messageV1 = new IMRoomMessageV1();
			messageV1.setLocal(message.getLocal());
			messageV1.setMsgId(message.getMsgId());
			messageV1.setRoomId(message.getRoomId());
			messageV1.setContent(message.getContent());
			messageV1.setAudioPlayState(message.getAudioPlayState());
			messageV1.setConvertType(message.getConvertType());
			messageV1.setCreateDate(message.getCreateDate());
			messageV1.setFromUid(message.getFromUid());
			messageV1.setLocalId(message.getLocalId());
			messageV1.setSend(message.getSend());
			messageV1.setSendStatus(message.getStatus());
			messageV1.setTimeStatus(message.getTimeStatus());
			messageV1.setType(message.getType());
			messageV1.setUpdateState(message.getUpdateState());
			roomMessageV1List.add(messageV1);
		}
		int count= IMRoomMsgV1Dao.Instance().insertList(roomMessageV1List);
		if(count > 0) {
			IMRoomMsgDao.Instance().deleteAll();
			IMRoomMsgDao.Instance().dropTable();
		}
		return count>0?true:false;
	}

	/**
	 * Same copy-then-drop pattern for user messages, again mapping status to sendStatus.
	 */
	private static boolean upgradeIMUserMsgDb() {
		List<IMUserMessage> userMessageList= IMUserMsgDao.Instance().queryAll();
		if(userMessageList == null || userMessageList.isEmpty()) {
			IMUserMsgDao.Instance().deleteAll();
			IMUserMsgDao.Instance().dropTable();
			return true;
		}
		List<IMUserMessageV1> userMessageV1List= new ArrayList<IMUserMessageV1>();
		for(IMUserMessage message: userMessageList) {
			if(message == null)
				continue;
			IMUserMessageV1 messageV1 = new IMUserMessageV1();
			messageV1.setLocal(message.getLocal());
			messageV1.setToUid(message.getToUid());
			messageV1.setUpdateState(message.getUpdateState());
			messageV1.setType(message.getType());
			messageV1.setMsgId(message.getMsgId());
			messageV1.setContent(message.getContent());
			messageV1.setAudioPlayState(message.getAudioPlayState());
			messageV1.setConvertType(message.getConvertType());
			messageV1.setCreateDate(message.getCreateDate());
			messageV1.setFromUid(message.getFromUid());
			messageV1.setLocalId(message.getLocalId());
			messageV1.setSend(message.getSend());
			messageV1.setTimeStatus(message.getTimeStatus());
			messageV1.setSendStatus(message.getStatus());
			userMessageV1List.add(messageV1);
		}
		int count= IMUserMsgV1Dao.Instance().insertList(userMessageV1List);
		if(count > 0) {
			IMUserMsgDao.Instance().deleteAll();
			IMUserMsgDao.Instance().dropTable();
		}
		return count>0?true:false;
	}



    /**
     * Same pattern for service messages, also carrying direction and service type.
     */
    private static boolean migrateServiceMessages() {
        List<IMServiceMessage> oldMessages = IMServiceMsgDao.Instance().queryAll();
        if (oldMessages == null || oldMessages.isEmpty()) {
            IMServiceMsgDao.Instance().deleteAll();
            IMServiceMsgDao.Instance().dropTable();
            return true;
        }
        List<IMServiceMessageV1> newMessages = new ArrayList<IMServiceMessageV1>();
        IMServiceMessageV1 newMessage;
        for (IMServiceMessage oldMessage : oldMessages) {
            if (oldMessage == null) {
                continue;
            }
            newMessage = new IMServiceMessageV1();
            newMessage.setLocal(oldMessage.getLocal());
            newMessage.setToUid(oldMessage.getToUid());
            newMessage.setUpdateState(oldMessage.getUpdateState());
            newMessage.setType(oldMessage.getType());
            newMessage.setMsgId(oldMessage.getMsgId());
            newMessage.setContent(oldMessage.getContent());
            newMessage.setAudioPlayState(oldMessage.getAudioPlayState());
            newMessage.setConvertType(oldMessage.getConvertType());
            newMessage.setCreateDate(oldMessage.getCreateDate());
            newMessage.setFromUid(oldMessage.getFromUid());
            newMessage.setLocalId(oldMessage.getLocalId());
            newMessage.setSend(oldMessage.getSend());
            newMessage.setTimeStatus(oldMessage.getTimeStatus());
            newMessage.setSendStatus(oldMessage.getStatus());
            newMessage.setDirection(oldMessage.getDirection());
            newMessage.setServiceType(oldMessage.getServiceType());
            newMessages.add(newMessage);
        }
        int result = IMServiceMsgV1Dao.Instance().insertList(newMessages);
        if (result > 0) {
            IMServiceMsgDao.Instance().deleteAll();
            IMServiceMsgDao.Instance().dropTable();
        }
        return result > 0;
    }

    /**
     * Same pattern for usual contacts, copying the plain fields one by one.
     */
    private static boolean migrateUsualContacts() {
        List<IMUsualContact> oldContacts = IMUsualContactDao.Instance().queryAll();
        if (oldContacts == null || oldContacts.isEmpty()) {
            IMUsualContactDao.Instance().deleteAll();
            IMUsualContactDao.Instance().dropTable();
            return true;
        }
        List<IMUsualContactV1> newContacts = new ArrayList<IMUsualContactV1>();
        IMUsualContactV1 newContact;
        for (IMUsualContact oldContact : oldContacts) {
            if (oldContact == null) {
                continue;
            }
            newContact = new IMUsualContactV1();
            newContact.uid = oldContact.uid;
            newContact.addTime = oldContact.addTime;
            newContact.avatar = oldContact.avatar;
            newContact.isService = oldContact.isService;
            newContact.nickname = oldContact.nickname;
            newContact.relative = oldContact.relative;
            newContact.updateTime = oldContact.updateTime;
            newContacts.add(newContact);
        }
        int result = IMUsualContactV1Dao.Instance().insertList(newContacts);
        if (result > 0) {
            IMUsualContactDao.Instance().deleteAll();
            IMUsualContactDao.Instance().dropTable();
        }
        return result > 0;
    }

    /**
     * Finds this process's entry by pid in the running-process list; null when the list is
     * unavailable or an error occurs.
     */
    public static String getProcessName(Context context) {
        try {
            ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
            List<ActivityManager.RunningAppProcessInfo> runningProcList = am.getRunningAppProcesses();
            if (runningProcList == null) {
                return null;
            }
            for (ActivityManager.RunningAppProcessInfo runningProcInfo : runningProcList) {
                if (runningProcInfo.pid == android.os.Process.myPid()) {
                    return runningProcInfo.processName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True when babyId is in the remind config's off-babies list; each Long is unboxed for the
     * comparison.
     */
    public static boolean isBabyDisturb(long babyId) {
        UserRemindConfig userRemindConfig = BTEngine.singleton().getConfig().getUserRemindConfig();
        if (userRemindConfig != null) {
            ArrayList<Long> dndBids = userRemindConfig.getOffBabies();
            if(dndBids == null) {
                return false;
            }

            for(Long bid: dndBids){
                if(bid != null && bid == babyId){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same test against the off-classes list.
     */
    public static boolean isClassDisturb(long classId) {
        UserRemindConfig userRemindConfig = BTEngine.singleton().getConfig().getUserRemindConfig();
        if (userRemindConfig != null) {
            ArrayList<Long> dndBids = userRemindConfig.getOffLitClasses();
            if(dndBids == null) {
                return false;
            }

            for(Long bid: dndBids){
                if(bid != null && bid == classId){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Posts an empty message under a fixed name for listeners on BTEngine's message looper.
     */
    public static void sendUserRemindChangedAction() {
        Message msg = Message.obtain();
        BTEngine.singleton().getMessageLooper().sendMessage("action_user_remind_change", msg);
    }

    public static void sendFontChange() {
        Message msg = Message.obtain();
        BTEngine.singleton().getMessageLooper().sendMessage("action_is_font_change", msg);
    }

    /**
     * Uploads the image at path on a background thread. Does nothing for an empty path, a missing
     * file, or while a previous upload thread is still set. On success the returned FileData is
     * serialised with Gson and saved as the user's avatar through updateProFile. The local file is
     * deleted whether or not the upload succeeded.
     */
    public static void uploadAvatarAsyn(final String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File f = new File(path);
        if(!f.exists()){
            return;
        }
        if (avatarUploadThread != null) {
            return;
        }
        avatarUploadThread = new Thread("uploadAvatarThread") {
            @Override
            public void run() {
                BTEngine.singleton().getUserMgr().uploadHead(path, new UserMgr.FileUploadListener() {
                    @Override
                    public void onFileUpload(int errCode, int error, FileData fileData) {
                        if (ErrorCode.isOK(errCode) &&
                                fileData != null) {
                            String avatarString = GsonUtil.createGson().toJson(fileData);
                            UserData ud = new UserData();
                            ud.setUID(BTEngine.singleton().getUserMgr().getUID());
                            ud.setAvatar(avatarString);
                            BTEngine.singleton().getUserMgr().updateProFile(ud, false, 0);
                        }
                        BTFileUtils.deleteFile(path);
                    }
                });
                // Cleared as soon as uploadHead returns.
                avatarUploadThread = null;
            }
        };
        avatarUploadThread.start();
    }

    /**
     * Returns the value of the first query pair that contains name anywhere, with "name=" removed:
     * "?a=1&b=2" with "b" gives "2". Null when there is no '?' or nothing after it, and "" when no
     * pair matches. Matching is by containment, so a name that appears inside another pair selects
     * that pair.
     */
    public static String getValueByName(String urlString, String name) {
        if (TextUtils.isEmpty(urlString) || TextUtils.isEmpty(name)) {
            return null;
        }
        String ret = "";
        int index = urlString.indexOf("?");
        if (index < 0) {
            return null;
        }
        String parameters = urlString.substring(index + 1);
        if (TextUtils.isEmpty(parameters)) {
            return null;
        }
        String[] array = parameters.split("&");
        if (array.length > 0) {
            for (String s : array) {
                if (TextUtils.isEmpty(s)) {
                    continue;
                }
                if (s.contains(name)) {
                    ret = s.replace(name + "=", "");
                    break;
                }
            }
        }
        return ret;
    }

    public static boolean hasBaby() {
        List<BabyData> babys = BTEngine.singleton().getBabyMgr().getBabyList();
        return babys != null && !babys.isEmpty();
    }

    public static boolean isOperator() {
        return false;
    }

    public static void setOperator(boolean flag) {
        BTEngine.singleton().getConfig().setOperator(flag);
    }

    /**
     * null when the pinyin conversion throws.
     */
    public static String getPinyin(Context context, String text) {
        String p = null;
        try {
            p = BTPinyinUtils.getInstance(context).getPinyin(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return p;
    }

    /**
     * {start, end} from BTPinyinUtils' match of keyword against text, or {−1, −1} when there is no
     * match or an error.
     */
    public static int[] getHanyuIndexFromPinyin(Context context,
                                                String text, String keyword) {
        int[] index = {-1, -1};
        BTPinyinUtils.MatchedResult result = null;
        try {
            result = BTPinyinUtils.getInstance(context).getMatchedResult(text, keyword);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result != null) {
            index[0] = result.start;
            index[1] = result.end;
        }
        return index;
    }

    /**
     * One entry per line of the message; null for empty input.
     */
    public static String[] splitCouponErrorInfo(String errorInfo) {
        if (TextUtils.isEmpty(errorInfo)) {
            return null;
        }
        String[] info = null;
        try {
            info = errorInfo.split("\n");
        } catch (Exception e) {
        }
        return info;
    }

    /**
     * Opens the dialer like showDial, but without FLAG_ACTIVITY_NEW_TASK, and logs any exception.
     */
    public static void call(Context context, String phoneNum) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The positive answer runs the callback and records in CommonMgr that playback on a mobile
     * network is allowed; cancel does nothing.
     */
    public static void showPlayVideoNotInWifiDlg(android.app.Activity activity,
                                                 final OnCheckVideoPlayListener videoListener) {
        BTDialog.showCommonDialog(activity, R.string.str_flow_prompt,
                R.string.str_play_video_in_not_wifi_tip,
                R.layout.bt_custom_hdialog, true,
                R.string.str_continue_play, R.string.str_cancel,
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        if (videoListener != null) {
                            videoListener.goPlayVideo();
                        }
                        BTEngine.singleton().getCommonMgr().setAllowPlayVideoIn4G(true);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Continue only runs the callback; unlike the play dialog, it stores no permission.
     */
    public static void showDownloadVideoNotInWifiDlg(BaseActivity activity,
                                                     final OnCheckVideoPlayListener videoListener) {
        BTDialog.showCommonDialog(activity, R.string.str_flow_prompt,
                R.string.str_download_video_in_not_wifi_tip,
                R.layout.bt_custom_hdialog, true,
                R.string.str_continue, R.string.str_cancel,
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        if (videoListener != null) {
                            videoListener.goPlayVideo();
                        }
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }


    /**
     * Callback run when the user agrees to continue on a mobile network.
     */
    public interface OnCheckVideoPlayListener {
        void goPlayVideo();
    }

    public static void pauseMusicService() {
        BTEngine.singleton().getBroadcastMgr().sendPauseMusicService();
    }


    /**
     * True when the available amount from StorageUtils, divided by 1024 × 1024, is 50 or less.
     */
    public static boolean isLowSDAvailableStore() {
        return (StorageUtils.getSDAvailableStore() / (1024 * 1024)) <= 50;
    }

    public static void showLowSDStorePrompt(Context context) {
        BTDialog.showCommonDialog(context, R.string.str_prompt,
                R.string.str_timeline_sdcard_no_space, R.layout.bt_custom_hdialog, true,
                R.string.growth_input_tip2_nid, 0, null);
    }

    /**
     * A missing duration counts as 0; anything under 5000 shows the too-short tip and returns
     * true.
     */
    public static boolean isVideoDurationShort(android.app.Activity activity, FileData data) {
        long v = 0;
        if (data != null && data.getDuration() != null) {
            v = data.getDuration();
        }

        if (v < 5000) {
            CommonUI.showTipInfo(activity, R.string.str_bcamera_video_short_prompt);
            return true;
        }
        return false;
    }

    /**
     * Parses guide_overlay_index from the switcher's app info; a missing or non-numeric value
     * gives 0.
     */
    public static int getOverlayIndex() {
        int overlayIndex = 0;
        HashMap<String, String> appInfo = BtimeSwitcher.getAppInfo();
        if (appInfo != null && appInfo.containsKey("guide_overlay_index")) {
            String sidx = appInfo.get("guide_overlay_index");
            try {
                overlayIndex = Integer.valueOf(sidx);
            } catch (Exception ignore) {
            }
        }
        return overlayIndex;
    }

    /**
     * Carries the two ids in the message's data bundle under "id" and "actId".
     */
    public static void sendActUpdateAfterBCamera(long id, long actId) {
        Message msg = Message.obtain();
        Bundle bundle = msg.getData();
        bundle.putLong("id", id);
        bundle.putLong("actId", actId);
        BTEngine.singleton().getMessageLooper().sendMessage("update_activity_after_bcamera", msg);
    }
    /**
     * First item of the given content type, or null.
     */
    public static HomeWorkSubmitDataItem getHomeworkSubmitDataItem(List<HomeWorkSubmitDataItem> list, int contentType) {
        if (list != null) {
            for (int i = 0; i < list.size(); ++i) {
                HomeWorkSubmitDataItem item = list.get(i);
                if (item != null && item.getType() != null && item.getType() == contentType)
                    return item;
            }
        }
        return null;
    }

    public static int getHomeworkSubmitItemCount(List<HomeWorkSubmitDataItem> list, int contentType) {
        int count = 0;
        if (list != null) {
            for (int i = 0; i < list.size(); ++i) {
                HomeWorkSubmitDataItem item = list.get(i);
                if (item != null && item.getType() != null && item.getType() == contentType)
                    count++;
            }
        }
        return count;
    }


    /**
     * Inserts a space after the 4th, 8th and 12th characters: "1234567890123456" becomes "1234
     * 5678 9012 3456". Characters beyond 16 follow with no further spaces.
     */
    public static String formatCard(String number) {
        if (TextUtils.isEmpty(number)) return number;
        try {
            char[] cs = number.toCharArray();
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < cs.length; i++) {
                builder.append(cs[i]);
                if (i == 3 || i == 7 || i == 11) {
                    builder.append(" ");
                }
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return number;
    }

    /**
     * Compares the main Looper with the current thread's Looper, which is null on threads that
     * never prepared one.
     */
    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public static class ErrorTpye {
        public static final int ERROR_VIDEO_LOG = 302;
        public static final int ERROR_LOG = 301;
        public static final int ERROR_MD5 = 20098;
        public static final int ERROR_CRASH = 20010;
        public static final int ERROR_NETWORK_PING_LOG=20099;
        public static final int ERROR_NETWORK_TRACERT_LOG=20100;
        public static final int ERROR_UPLOAD_LOG=20002;
    }

    public static final class NotificationType {
        public static final int NOTI_ACT_FAIL = 1000;
        public static final int NOTI_GROW_ACT = 1001;
    }

    public static void sendTcpLogToServer(final String logPath, final String zipPath, final String type) {

    }

    public static void reportToBugly(final String msg){

    }

    /**
     * Plain holder; the constructor does not set wechatTag, so it stays 0 until assigned.
     */
    public static class WechatExtData {
        public int what;
        public long tid;
        public long oid;
        public String url;
        public long wechatTag;
        public String logTrackInfo;

        public WechatExtData(int what, long tid, long oid, String url, String logTrackInfo) {
            this.what = what;
            this.tid = tid;
            this.oid = oid;
            this.url = url;
            this.logTrackInfo = logTrackInfo;
        }
    }

    /**
     * Values match the type field set on AlarmItem by the alarm builders and the hour table in
     * scheduleVaccAlarms.
     */
    public static class AlarmType {
        public static final int VACCINE = 0;
        public static final int BIRTHDAY = 1;
        public static final int LUNAR_BIRTHDAY = 2;
        public static final int HUNDRED_DAY = 3;
        public static final int THIRTY_DAY = 4;
        public static final int PRENATAL_CARE = 5;
        public static final int MALL_NOTICE = 6;
    }

    /**
     * Return codes of getTencentState, getWeiXinState and getSinaState.
     */
    public static class SnsState {
        public static final int UNBIND = 1;
        public static final int BINDED = 2;
        public static final int OVER = 3;
    }

    /**
     * Picks one of three drawables by device maker: the first group of makers checked gets variant
     * 1, the second group variant 2, and all others the base image.
     */
    public static int getParentingEvaluationBg() {
        int resId = R.drawable.bg_parent_evaluation;
        if (DeviceInfoUtils.isHuawei() || DeviceInfoUtils.isVivo()) {
            resId = R.drawable.bg_parent_evaluation1;
        } else if (DeviceInfoUtils.isSamsung() || DeviceInfoUtils.isOppo() || DeviceInfoUtils.isMeizu()) {
            resId = R.drawable.bg_parent_evaluation2;
        }
        return resId;
    }

    /**
     * Same maker split as getParentingEvaluationBg.
     */
    public static int getParentingHeadBg() {
        int resId = R.drawable.parenting_cover;
        if (DeviceInfoUtils.isHuawei() || DeviceInfoUtils.isVivo()) {
            resId = R.drawable.parenting_cover1;
        } else if (DeviceInfoUtils.isSamsung() || DeviceInfoUtils.isOppo() || DeviceInfoUtils.isMeizu()) {
            resId = R.drawable.parenting_cover2;
        }
        return resId;
    }


    /**
     * Same maker split as getParentingEvaluationBg.
     */
    public static int getEvaluationListBg() {
        int resId = R.drawable.bg_evaluation_list_top;
        if (DeviceInfoUtils.isHuawei() || DeviceInfoUtils.isVivo()) {
            resId = R.drawable.bg_evaluation_list_top1;
        } else if (DeviceInfoUtils.isSamsung() || DeviceInfoUtils.isOppo() || DeviceInfoUtils.isMeizu()) {
            resId = R.drawable.bg_evaluation_list_top2;
        }
        return resId;
    }
    public static void showMusicBarLoading() {
        Message msg = Message.obtain();
        BTEngine.singleton().getMessageLooper().sendMessage("chapter_show_loading", msg);
    }

    public static void hideMusicBarLoading() {
        Message msg = Message.obtain();
        BTEngine.singleton().getMessageLooper().sendMessage("chapter_hide_loading", msg);
    }

    public static void backHome(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(intent);
    }

    /**
     * Quality type 3 is the one getQualityLogType maps to "1".
     */
    public static boolean isOriQualityType(final int original) {
        return 3 == original;
    }

    public static void sendRefreshFtActList() {
        Message msg = Message.obtain();
        BTEngine.singleton().getMessageLooper().sendMessage("refresh_ft_activity_list", msg);
    }

    public static void sendWifiTo4GAction() {
        Message msg = Message.obtain();
        BTEngine.singleton().getMessageLooper().sendMessage("wifi_change_4g", msg);
    }

    public static void send4GToWifiAction() {
        Message msg = Message.obtain();
        BTEngine.singleton().getMessageLooper().sendMessage("4g_change_wifi", msg);
    }

    /**
     * Seconds to mm:ss with two-digit fields: 5 gives "00:05" and 75 gives "01:15".
     */
    public static String formatAudioTime(long seconds) {
        String minute = null;
        String second = null;
        if (seconds < 10) {
            minute = "00";
            second = "0" + seconds;
        } else if (seconds >= 10 && seconds < 60) {
            minute = "00";
            second = seconds + "";
        } else if (seconds >= 60) {
            long minuteInt = seconds / 60;
            long secondInt = seconds % 60;
            if (minuteInt < 10) {
                minute = "0" + minuteInt;
            } else if (minuteInt >= 10 && minuteInt < 60) {
                minute = minuteInt + "";
            }

            if (secondInt < 10) {
                second = "0" + secondInt;
            } else if (secondInt >= 10 && secondInt < 60) {
                second = secondInt + "";
            }
        }

        return minute + ":" + second;
    }


    /**
     * Adds hundredths of a second: 75230 ms is 75 s and 23 hundredths, giving "01:15.23"; zero or
     * negative gives "00:00.00".
     */
    public static String formatAudioTimeMs(long milliseconds){
        if(milliseconds <= 0){
            return "00:00.00";
        }
        long seconds = milliseconds / 1000;
        long ms = (milliseconds % 1000) / 10;
        String msString = null;
        if(ms < 10){
            msString = "0"+ ms;
        }else{
            msString = String.valueOf(ms);
        }

        return formatAudioTime(seconds)+"."+msString;
    }

    /**
     * Rounds milliseconds to the nearest second (+500 before dividing), then shows hh:mm:ss only
     * when there is at least one hour: 3,725,400 gives "01:02:05", and 59,600 rounds to 60 s,
     * giving "01:00". Negative input gives "".
     */
    public static String getDurationString(long duration) {
        String result = "";
        if (duration >= 0) {
            duration = (duration + 500)/1000;
            long hour = duration / 3600;
            long minute = (duration % 3600) / 60;
            long second = duration % 60;

            result = hour > 0 ?
                    String.format(Locale.getDefault(),"%02d:%02d:%02d", hour, minute, second):
                    String.format(Locale.getDefault(),"%02d:%02d", minute, second);
        }
        return result;
    }

    public static void sendUpdateVaccTip() {
        Message msg = Message.obtain();
        BTEngine.singleton().getMessageLooper().sendMessage("action_update_vacc_tip", msg);
    }


    /**
     * Copies the text into a SpannableString, swaps each URLSpan for a BTURLSpan with the same
     * range and URL in the given colour, and sets the copy back on the view.
     */
    public static void replaceWithBTURLSpan(TextView view, int color) {
        if (view != null && view.getText() != null) {
            Spannable spannable = new SpannableString(view.getText());
            URLSpan[] urlSpans = spannable.getSpans(0, spannable.length(), URLSpan.class);
            if (urlSpans != null && urlSpans.length > 0) {
                // getSpans returns an array snapshot, so removing and adding spans inside this
                // loop does not disturb the iteration.
                for (URLSpan u : urlSpans) {
                    if (u != null) {
                        try {
                            int start = spannable.getSpanStart(u);
                            int end = spannable.getSpanEnd(u);
                            spannable.removeSpan(u);
                            BTURLSpan btUrlSpan = new BTURLSpan(u.getURL(), color);
                            spannable.setSpan(btUrlSpan, start, end, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            view.setText(spannable);
        }
    }

    /**
     * Plain serializable latitude/longitude holder; the fixed serialVersionUID keeps serialized
     * forms readable across builds.
     */
    public static class LatLong implements Serializable {
        private static final long serialVersionUID = 1L;
        public double latitude;
        public double longitude;

        public LatLong() {

        }
        public LatLong(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

    }

    public static class RecommandType {
        public static final int TYPE_SMS = 1001;
        public static final int TYPE_QQ = 105;
        public static final int TYPE_QQZONE = 104;
        public static final int TYPE_WCHAT_TIMELINE = 103;
        public static final int TYPE_WCHAT = 102;
        public static final int TYPE_TENCENT = 101;
        public static final int TYPE_SINA = 100;
        public static final int TYPE_NONE = 0;
    }

    // Caps the value by the first limit, then by the second.
    private static int clamp(int x, int firstLimit, int secondLimit) {
        // The net effect is the smallest of the three values; editDistance relies on this to pick
        // the cheapest edit.
        if (x >= firstLimit) {
            x = firstLimit;
        }
        return x >= secondLimit ? secondLimit : x;
    }

    public static String generateEventMainQbb6Url() {
        return "qbb6url://module?module=event";

    }

    /**
     * Maps quality types to log codes: 3 becomes "1", 1 becomes "3", 2 stays "2", and anything
     * else becomes "0".
     */
    public static String getQualityLogType(final int quality) {
        if (quality == 3) {
            return "1";
        } else if (quality == 1) {
            return "3";
        } else if (quality == 2) {
            return "2";
        }
        return "0";
    }

    public static boolean isRegionFileOpen() {
        return BtimeSwitcher.isRegionFileOpen();
    }

    public static boolean isMallSaleOpen(String mod) {
        return BtimeSwitcher.isMallSaleOpen(mod);
    }

    public static boolean isTheSameDay(long t1, long t2) {
        return DateUtils.isTheSameDay(t1, t2);
    }

    public static void setEmptyViewVisible(android.view.View emptyView, Context context, boolean visible, boolean netError) {
        BTViewUtils.setEmptyViewVisible(emptyView, context, visible, netError);
    }
}
