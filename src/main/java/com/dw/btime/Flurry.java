/*
 * Holds the fixed event names, parameter keys and parameter values used for analytics reporting,
 * plus three static helpers that pass an event to AliAnalytics.logCustomEventWithFlurry. A caller
 * picks an EVENT_ or FLURRY_EVT_ string as the event name. It may also build a Map whose keys are
 * ARG_ constants and whose values are VALUE_ constants or other strings, then calls logEvent.
 * Every helper passes null and 0L as the second and third arguments. Each catches any Error or
 * Exception and prints its stack trace, so a failure while reporting does not reach the caller.
 * The class holds no mutable state; every member is static and every field is a final String.
 */
package com.dw.btime;

import java.util.HashMap;
import java.util.Map;

/**
 * Only static constants and static methods are declared here. Nothing depends on creating an
 * instance, although the implicit public constructor still exists.
 */
public class Flurry {
    /**
     * Keys for the parameter map given to logEvent(String, Map). HashMap lookups are case
     * sensitive, so the lowercase keys (name, page, id) and the capitalised ones (Age,
     * Description, From and the rest) are distinct. A key written as "Type" and one written as
     * "type" would arrive as two separate parameters.
     */
    public static final String ARG_NAME           = "name";
    public static final String ARG_PAGE           = "page";
    public static final String ARG_ID           = "id";
    public static final String ARG_AGE           = "Age";
    public static final String ARG_COMBINATION           = "combination";
    public static final String ARG_DESCRIPTION           = "Description";
    public static final String ARG_FROM           = "From";
    public static final String ARG_AUDIO           = "Audio";
    /**
     * ARG_VIDEO holds the same text as VALUE_VIDEO, and ARG_PHOTO below matches VALUE_PHOTO.
     * String.equals compares content, so anything receiving these strings cannot tell the key from
     * the value.
     */
    public static final String ARG_VIDEO           = "Video";
    public static final String ARG_AVATAR           = "Avatar";
    public static final String ARG_COVER           = "Cover";
    public static final String ARG_FIRST_TIME         = "First_time";
    /**
     * The only key placed in the map built by logEventCommunityVideoPlay, where it is paired with
     * VALUE_VIDEO_PLAY_COMMUNITY.
     */
    public static final String ARG_TYPE         = "Type";
    public static final String ARG_RELATIONSHIP  = "Relationship";
    public static final String ARG_RESULT  = "Result";
    public static final String ARG_SWITCH  = "Switch";
    public static final String ARG_GENDER  = "Gender";
    public static final String ARG_SELF  = "Self";
    public static final String ARG_GUARDIAN  = "Guardian";
    public static final String ARG_LOCATION = "Location";
    public static final String ARG_NICKNAME     = "Nickname";
    public static final String ARG_TO     = "To";
    public static final String ARG_STATUS = "Status";
    public static final String ARG_PHOTO = "Photo";



    /**
     * Parameter values, normally put into the map under an ARG_ key. Several share their text with
     * constants further down: VALUE_AD and VALUE_SHARE_TYPE_AD are both "ad", VALUE_ARTICLE and
     * VALUE_SHARE_TYPE_ARTICLE are both "article", VALUE_FOOD and VALUE_SHARE_TYPE_FOOD are both
     * "food", and VALUE_RECILE and VALUE_SHARE_TYPE_RECIPE are both "recipe". The reported text
     * alone therefore cannot show which constant a caller used.
     */
    public static final String VALUE_LOGIN  = "login";
    public static final String VALUE_RECORD = "record";
    public static final String VALUE_BUTTON = "button";
    public static final String VALUE_PHONE = "phone";
    /**
     * Same text as ARG_VIDEO; VALUE_PHOTO on the next line likewise equals ARG_PHOTO. Changing one
     * of the pair does not change the other.
     */
    public static final String VALUE_VIDEO = "Video";
    public static final String VALUE_PHOTO = "Photo";
    public static final String VALUE_CAMERA = "camera";
    public static final String VALUE_SUCCESSFUL = "successful";
    public static final String VALUE_SINA_WEIBO = "sina weibo";
    public static final String VALUE_TENXUN_QQ = "tenxun qq";
    public static final String VALUE_BIND = "bind";
    public static final String VALUE_FAIL = "fail";
    public static final String VALUE_AVATAR = "avatar";
    public static final String VALUE_COVER = "cover";
    public static final String VALUE_BABY_LIST_EMPTY = "baby list empty";
    public static final String VALUE_BABY_INFO = "baby info";
    public static final String VALUE_TIMELINE = "timeline";
    public static final String VALUE_BABY_LIST = "baby list";
    public static final String VALUE_NEW = "new";
    public static final String VALUE_PARENTING_EMPTY = "parenting empty";
    public static final String VALUE_MALL = "mall";
    public static final String VALUE_PARENTING_NOT_CR = "parenting not close relative";
    public static final String VALUE_PARENTING_NO_BABY_EVA = "parenting no baby eva";
    public static final String VALUE_PARENTING_NO_BABY_TASK = "parenting no baby task";
    public static final String VALUE_TASK = "task";
    public static final String VALUE_REMIND = "remind";
    public static final String VALUE_ARTICLE = "article";
    public static final String VALUE_BBS = "bbs";
    /**
     * The string, not the constant name, is what reaches the analytics call: VALUE_PARENT sends
     * "yuer" and VALUE_TREASURY sends "library".
     */
    public static final String VALUE_PARENT = "yuer";
    public static final String VALUE_TREASURY = "library";
    /**
     * VALUE_RECILE_PLAN joins its words with an underscore, while most values in this block
     * separate words with spaces. Code that compares against it must use the exact form.
     */
    public static final String VALUE_RECILE = "recipe";
    public static final String VALUE_RECILE_PLAN = "recipe_plan";
    public static final String VALUE_FOOD = "food";
    public static final String VALUE_EVENT_GAME = "event game";
    public static final String VALUE_SYSTEM_TITLE_BAR = "system title bar";
    public static final String VALUE_COMPLETE = "complete";
    public static final String VALUE_UNCOMPLETE = "uncomplete";
    public static final String VALUE_CANCEL = "cancel";
    public static final String VALUE_FOOD_LIST = "food list";
    /**
     * VALUE_EMAIL is capitalised while VALUE_PHONE is lowercase, so any comparison or grouping on
     * these values must respect case.
     */
    public static final String VALUE_EMAIL = "Email";
    public static final String VALUE_TEXT_COMMENT = "text comment";
    public static final String VALUE_EVENT_REGISTER = "event register";
    public static final String VALUE_QINBAOBAO_ACCOUNT = "qinbaobao account";
    public static final String VALUE_SUCCESS = "success";
    public static final String VALUE_HOT = "hot";
    /**
     * The registration-flow values use title case with spaces, unlike the lowercase values above.
     * VALUE_RRGISTER_FINISH carries the text "Register Finish".
     */
    public static final String VALUE_REGISTER_START_NOW = "Start Now";
    public static final String VALUE_REGISTER_START_BY_EMAIL = "Start By Email";
    public static final String VALUE_REGISTER_START_BY_PHONE = "Start By Phone";
    public static final String VALUE_REGISTER_START_BY_QBB6 = "Start By Qbb6";
    public static final String VALUE_VERIFY_SUBMIT = "Verify Submit";
    public static final String VALUE_RRGISTER_FINISH = "Register Finish";
    public static final String VALUE_REGISTER_GUIDE_SHOW = "Guide Show";
    public static final String VALUE_REGISTER_IN_LOGIN = "Open Register In Login";
    public static final String VALUE_NO_LOGIN = "no login";
    /**
     * An EVENT_ name placed among the VALUE_ constants. Like every constant here it is a plain
     * string, and it is treated as an event name or a parameter value only according to which
     * argument of logEvent receives it.
     */
    public static final String EVENT_REQUEST_ADD_ACTIVITY = "Request Add Activity";
    /**
     * Lowercase "audio", whereas ARG_AUDIO is "Audio"; the two are different strings for equals
     * and for map lookups.
     */
    public static final String VALUE_AUDIO = "audio";
    public static final String VALUE_ERROR = "error";
    public static final String VALUE_VERIFY_NEW_USER = "Verify New User";
    public static final String VALUE_VERIFY_OLD_USER = "Verify Old User";
    public static final String VALUE_REGISTER_FROM_LOGIN = "Register From Login";
    public static final String VALUE_GALLERY = "gallery";
    public static final String VALUE_MENU = "menu";
    public static final String VALUE_TIMELINE_YEAR = "timeline year";
    public static final String VALUE_AD = "ad";
    public static final String VALUE_MORE = "more";
    public static final String VALUE_SCHEME = "scheme";
    public static final String VALUE_UPDATE = "update";
    /**
     * The FLURRY_EVT_ constants are event names just like the EVENT_ ones. logEvent does not look
     * at the prefix; it passes whatever string it is given as eventName.
     */
    public static final String FLURRY_EVT_OPEN_TREASURY_SEARCH = "Open Library Search";
    public static final String FLURRY_EVT_OPEN_TREASURY_FAVORITE = "Open Library Favorite";
    public static final String FLURRY_EVT_OPEN_TREASURY = "Open Library";
    public static final String FLURRY_EVT_OPEN_TREASURY_RECIPE = "Open Library Recipe";
    public static final String FLURRY_EVT_OPEN_TREASURY_ARTICLE = "Open Library Article";
    /**
     * The texts sent are "Play Audio Order" and "Play Audio Time". Despite the FLURRY_EVT_OPEN
     * prefix, neither contains the word Open.
     */
    public static final String FLURRY_EVT_OPEN_LIBRARY_PLAY_ORDER = "Play Audio Order";
    public static final String FLURRY_EVT_OPEN_TREASURY_PLAY_TIME = "Play Audio Time";
    /**
     * Lowercase on/off, unlike VALUE_YES and VALUE_NO below, which are all capitals; a consumer
     * matching on these must use the exact case.
     */
    public static final String VALUE_ON = "on";
    public static final String VALUE_OFF = "off";
    public static final String FLURRY_EVT_OPEN_TREASURY_DZDIANPING = "Open Library DZDianPing";
    public static final String FLURRY_EVT_OPEN_TREASURY_TINGTING = "Open Library Tingting";
    public static final String FLURRY_EVT_OPEN_TREASURY_ALBUM_PLAY = "Play Library Album";
    public static final String FLURRY_EVT_OPEN_TREASURY_ALBUM_FAV = "Favorite Library Album";
    public static final String FLURRY_EVT_OPEN_TREASURY_ALBUM_DOWNLOAD = "Download Library Album";
    public static final String FLURRY_EVT_OPEN_TREASURY_AUDIO_DOWNLOAD = "Download Library Audio";
    public static final String FLURRY_EVT_OPEN_PARENT_ASSIST = "Open Parent Assist";

    /**
     * Used by logEventCommunityVideoPlay. Its text equals VALUE_SHARE_TYPE_COMMUNITY but differs
     * in case from VALUE_SHARE_TO_COMMUNITY, which is "Community".
     */
    public static final String VALUE_VIDEO_PLAY_COMMUNITY = "community";
    /**
     * Upper-case YES and NO, distinct from any lowercase variant under String.equals.
     */
    public static final String VALUE_YES = "YES";
    public static final String VALUE_NO = "NO";

    /**
     * Four lowercase single-word values. Nothing in this class limits callers to them, since
     * logEvent accepts any string as a map value.
     */
    public static final String VALUE_QUICKLIKE_CUTE = "cute";
    public static final String VALUE_QUICKLIKE_EMBARRASS = "embarrass";
    public static final String VALUE_QUICKLIKE_LOVE = "love";
    public static final String VALUE_QUICKLIKE_RISUS = "risus";
    
    //Flurry Event

    public static final String EVENT_LOGIN_WITH_QINBAOBAO_ACCOUNT = "Login with qinbaobao account";

    /**
     * Event names, passed as the first argument of logEvent. The exact text, including case,
     * spaces and spelling, is what is forwarded to AliAnalytics. Renaming a constant therefore
     * leaves the reported name unchanged, while editing its string changes it for every caller at
     * once.
     */
    public static final String EVENT_OPEN_REGISTER_QINBAOBAO_ACCOUNT = "Open register qinbaobao account";

    public static final String EVENT_AUTO_ADSCREEN_QUIT = "adscreeh auto quit";
    public static final String EVENT_CLICK_ADSCREEN_QUIT = "adscreeh click quit";
    public static final String EVENT_CLICK_ADSCREEN_DETAIL = "adscreen click detail";
    public static final String EVENT_OPEN_ADSCREEN = "adscreen open";

    public static final String EVENT_LOGIN_WITH_TENXUN_QQ = "Login with tenxun qq";
    public static final String EVENT_BIND_WITH_TENXUN_QQ = "Bind with tenxun qq";

    public static final String EVENT_LOGIN_WITH_WEIXIN = "Login with weixin";
    public static final String EVENT_BIND_WITH_WEIXIN = "Bind with weixin";

    public static final String EVENT_LOGIN_WITH_SINA_WEIBO = "Login with sina weibo";
    public static final String EVENT_BIND_WITH_SINA_WEIBO = "Bind with sina weibo";

    public static final String EVENT_FORGET_PASSWORD = "Forget password";
    public static final String EVENT_FORGET_PASSWORD_SUCCESSFULLY = "Forget password successfully";

    /**
     * Success events are separate strings from the request events; for example
     * EVENT_FORGET_PASSWORD and EVENT_FORGET_PASSWORD_SUCCESSFULLY are each logged only when
     * passed explicitly.
     */
    public static final String EVENT_LOGIN_SUCCESSFULLY = "Login successfully";
    public static final String EVENT_REGISTER_SUCCESSFULLY = "Register successfully";

    public static final String EVENT_CHECK_ALIPAY_EXIST = "Check Alipay exist";
    public static final String EVENT_MALL_CLICK_MAMIYIN_RECOMMEND = "Click Mamiyin Recommend";
    public static final String EVENT_CHECK_VERSION = "Check version";
    public static final String EVENT_CLEAR_CACHE = "Clear cache";
    public static final String EVENT_LOGOUT = "Logout";

    public static final String EVENT_SELECT_MSG_NOTICE_TAB = "Select Msg Notice Tab";
    public static final String EVENT_SELECT_MSG_CHAT_TAB = "Select Msg Chat Tab";

    public static final String EVENT_OPEN_ACTIVITY_DETAIL = "Open activity detail";
    public static final String EVENT_OPEN_ACTIVITY_SEARCH = "Open Activity Search";

    public static final String EVENT_OPEN_EDIT_ACTIVITY = "Open edit activity";
    public static final String EVENT_MODIFY_THE_NAME = "Modify the name";
    public static final String EVENT_MODIFY_THE_EMAIL = "Modify the email";
    public static final String EVENT_MODIFY_THE_PHONE = "Modify the phone";
    public static final String EVENT_MODIFY_THE_PASSWOARD = "Modify the passwoard";

    public static final String EVENT_ADD_RELATIVE_RECOMMAND = "Add Relative Recommend";
    public static final String EVENT_OPEN_RELATIVE_RECOMMAND = "Open Relative Recommend list";

    /**
     * Two launcher events with different texts, "Launcher By Url" and "Launcher mode". Case is not
     * uniform across this class, so each must be matched exactly.
     */
    public static final String EVENT_LAUNCHER_BY_URL = "Launcher By Url";
    public static final String EVENT_LAUNCHER_MODE = "Launcher mode";

    public static final String EVENT_OPEN_MORE_USER_INFO = "Open More UserInfo";

    public static final String EVENT_OPEN_MORE_COLLECT = "Open More Collect";
    /**
     * The sent text can differ from the constant name. EVENT_OPEN_MORE_FAV_GOOD sends "Open More
     * Favorite", EVENT_OPEN_MORE_FEEDBACK sends "Open Feedback" without "More", and
     * EVENT_OPEN_MORE_ADD_BABY below sends "Open More Add".
     */
    public static final String EVENT_OPEN_MORE_FAV_GOOD  = "Open More Favorite";
    public static final String EVENT_OPEN_MORE_DOWNLOAD  = "Open More Download";
    public static final String EVENT_OPEN_MORE_FEEDBACK = "Open Feedback";
    public static final String EVENT_OPEN_MORE_SETTING  = "Open More Setting";
    public static final String EVENT_OPEN_MORE_MAMIYIN  = "Open More Mamiyin";
    public static final String EVENT_OPEN_MORE_COUPON = "Open More Coupon";
    public static final String EVENT_OPEN_MORE_ORDER = "Open More Order";
    public static final String EVENT_OPEN_MORE_ADD_BABY = "Open More Add";

    public static final String EVENT_LAUNCHER_WITH_LOGIN = "Launcher with login";
    public static final String EVENT_LAUNCHER_WITH_VALIDATE = "Launcher with validate";

    public static final String EVENT_SET_COVER = "Set cover";
    public static final String EVENT_SET_AVATAR = "Set avatar";

    public static final String EVENT_APP_UPDATE = "App Update";

    public static final String EVENT_CREATE_ACTIVITY = "Create activity";
    public static final String EVENT_DELETE_ACTIVITY = "Delete activity";

    /**
     * Request and result are separate strings, for example EVENT_UPDATE_BABY_INFO and
     * EVENT_UPDATE_BABY_INFO_SUCCESSFULLY. Logging one through logEvent never logs the other.
     */
    public static final String EVENT_ADD_BABY = "Add baby";
    public static final String EVENT_DELETE_BABY = "Delete baby";
    public static final String EVENT_UPDATE_BABY_INFO = "Update baby info";
    public static final String EVENT_UPDATE_BABY_INFO_SUCCESSFULLY = "Update baby info successfully";
    public static final String EVENT_CREATE_BABY = "Create baby";
    public static final String EVENT_CREATE_BABY_SUCCESSFULLY = "Create baby successfully";

    public static final String EVENT_OPEN_ADD_BABY = "Open Add baby";
    /**
     * The text sent is "Open Gallery Page", not a phrase containing album.
     */
    public static final String EVENT_OPEN_BABY_ALBUM = "Open Gallery Page";

    /**
     * Whatever the constant name suggests, the text sent for this event is "Open Home".
     */
    public static final String EVENT_CLICK_TO_ADD_ACTIVITY = "Open Home";

    /**
     * Six variants that differ only by their last word; each string is a separate event name.
     */
    public static final String EVENT_ADD_ACTIVITY_BY_TEXT = "Add Activity By Text";
    public static final String EVENT_ADD_ACTIVITY_BY_CAMERA = "Add Activity By Camera";
    public static final String EVENT_ADD_ACTIVITY_BY_AUDIO = "Add Activity By Audio";
    public static final String EVENT_ADD_ACTIVITY_BY_VIDEO = "Add Activity By Video";
    public static final String EVENT_ADD_ACTIVITY_BY_GROWTH = "Add Activity By Growth";
    public static final String EVENT_ADD_ACTIVITY_BY_FIRST_TIME = "Add Activity By First Time";

    public static final String EVENT_ADD_COMMENT = "Add comment";
    public static final String EVENT_REFRESH_COMMENT = "Refresh comment";
    public static final String EVENT_ADD_QUICK_LIKE = "Add quick like";

    /**
     * Timeline events in title-and-lowercase mix; "TimeLine" here is written with a capital L, so
     * it must match that exactly.
     */
    public static final String EVENT_LOAD_MORE_WITH_TIMELINE_MONTH = "Load more with TimeLine month";
    public static final String EVENT_REFRESH_TIMELINE_MONTH = "Refresh TimeLine month";
    public static final String EVENT_REFRESH_TIMELINE = "Refresh TimeLine";
    public static final String EVENT_OPEN_TIMELINE_YEAR = "Open TimeLine year";
    public static final String EVENT_OPEN_TIMELINE_MONTH = "Open TimeLine month";

    public static final String EVENT_SELECT_PARENT_ASSIST_ITEM = "Select Parent Assist Item";
    public static final String EVENT_SELECT_PARENT_ASSIST_TASK = "Select Parent Assist Task";
    public static final String EVENT_SELECT_PARENT_ASSIST_RECIPE = "Select Parent Assist Recipe";
    public static final String EVENT_SELECT_PARENT_ASSIST_AUDIO = "Select Parent Assist Audio";
    public static final String EVENT_SELECT_PARENT_ASSIST_ARTICLE = "Select Parent Assist Article";
    public static final String EVENT_SELECT_PARENT_ASSIST_BBS = "Select Parent Assist Bbs";
    public static final String EVENT_SELECT_PARENT_ASSIST_MALL = "Select Parent Assist Mall";

    public static final String EVENT_CLICK_FOOD_ITEM = "Click Food Item";

    public static final String EVENT_OPEN_INVITE = "Open Invite";

    public static final String EVENT_OPEN_INTEGRAL = "Open Integral";

    public static final String EVENT_OPEN_GROWTH = "Open Growth";

    public static final String EVENT_OPEN_BBS = "open bbs";

    public static final String EVENT_CLICK_CREATE_ROOM = "Click Create Room";
    public static final String EVENT_CLICK_VIEW_SELECTED_USER = "Click View Selected User";
    public static final String EVENT_CLICK_IM_PLUS = "Click IM Plus";
    public static final String EVENT_CLICK_IM_CONTACT = "Click IM Contact";
    public static final String EVENT_CLICK_EXPRESSION = "Click Expression";
    public static final String EVENT_CLICK_ACTION_PHOTO = "Click Action Photo";
    public static final String EVENT_CLICK_ACTION_VIDEO = "Click Action Video";
    public static final String EVENT_CLICK_PGNT_FOOD = "Click Pgnt Food";

    public static final String EVENT_OPEN_BABY_INFO = "Open Baby Info";

    public static final String EVENT_CLICK_CONTACT_RELATIVE = "Click Contact Relative";
    public static final String EVENT_CLICK_CONTACT_USER = "Click Contact User";
    public static final String EVENT_CLICK_CONTACT_ROOM = "Click Contact Room";
    public static final String EVENT_CLICK_CONTACT_COMMUNITY = "Click Contact Community";

    public static final String EVENT_ERROR_NEED_SIGN_IN = "Error Need Sign in";

    /**
     * The text contains a hyphen, "Client-Server", and is forwarded exactly as written.
     */
    public static final String EVENT_API_CLIENT_SERVER_STATE = "API Client-Server state";

    public static final String EVENT_OPEN_MESSAGE = "Open Message";

    public static final String EVENT_OPEN_RELATIONSHIP_LIST = "Open relationship list";
    public static final String EVENT_REFRESH_RELATIONSHIP_LIST = "Refresh relationship list";

    public static final String EVENT_OPEN_RELATIONSHIP_INFO  = "Open Relationship info";
    public static final String EVENT_UPDATE_RELATIONSHIP_INFO = "Update Relationship info";
    public static final String EVENT_UPDATE_RELATIONSHIP_INFO_SUCCESSFULLY= "Update Relationship info successfully";

    public static final String EVENT_OPEN_ACCEPT_INVITE = "Open Accept Invite";

    public static final String EVENT_OPEN_ACCOUNT_INFO  = "Open Account Info";

    /**
     * A parameter value declared among the event names; its position in the class has no effect on
     * how it is used.
     */
    public static final String VALUE_PRENATAL             = "prenatal";

    public static final String EVENT_OPEN_TAB_MSG  = "Open Tab Msg";
    public static final String EVENT_OPEN_TAB_LIFE = "Open Tab Life";
    public static final String EVENT_OPEN_TAB_PREGNANT = "Open Tab Pregnant";
    public static final String EVENT_OPEN_TAB_PARENT = "Open Tab Parent";
    public static final String EVENT_OPEN_TAB_TIMELINE = "Open Tab Timeline";
    public static final String EVENT_OPEN_TAB_BABYLIST = "Open Tab Babylist";
    public static final String EVENT_OPEN_TAB_MALL = "Open Tab Mall";
    public static final String EVENT_OPEN_TAB_MORE = "Open Tab More";

    public static final String EVENT_OPEN_VACCINE = "Open Vaccine";
    public static final String EVENT_VACCINE_ITEM_ADD = "Vaccine Item Add";
    public static final String EVENT_VACCINE_ITEM_DELETE = "Vaccine Item Delete";
    public static final String EVENT_VACCINE_TODAY_TASK = "Vaccine POP Today task";
    public static final String EVENT_VACCINE_TIME_CHANGE = "Vaccine Item Time Change";

    /**
     * Uses underscores and mixed case instead of spaces, so it is a different string from any
     * spaced form such as "Open Msg activity detail".
     */
    public static final String EVENT_OPEN_MSG_ACTIVITY_DETAIL  = "Open_Msg_activity_detail";

    public static final String EVENT_SHARE_TO_SOCIAL = "Socila Share to social";

    /**
     * The result event's text is the share event's text followed by " Result", so the two stay
     * distinct names for each share.
     */
    public static final String EVENT_SHARE_TO_SOCIAL_RESULT = "Socila Share to social Result";

    public static final String EVENT_BABY_ALBUM_IMPORT_RESULT = "Baby Album Import Result";

    public static final String EVENT_AUTH_FROM_SNS_RESULT = "Auth From SNS Result";

    public static final String EVENT_CTEATE_BABY_IMPORT_GUIDE = "Create Baby Import";

    public static final String EVENT_BABY_ALBUM_IMPORT = "Baby Album Import";
    /**
     * Written with an underscore, "Location_Search", unlike most event names in this class.
     */
    public static final String EVENT_LOCATION_SEARCH = "Location_Search";

    public static final String EVENT_OPEN_LIT_NEWS = "Open Lit News";
    public static final String EVENT_OPEN_LIT_NEWS_LIST = "Open Lit News List";
    public static final String EVENT_OPEN_LIT_NEWS_DETAILS = "Open Lit News Details";

    public static final String EVENT_INVITE_BY_URL = "Invite By Url";

    /**
     * Invite values are lowercase. Most join words with underscores, but
     * VALUE_INVITE_SELECT_RELATIVE and VALUE_INVITE_ACT_VISIBILITY run their words together with
     * no separator.
     */
    public static final String VALUE_INVITE  = "invite";
    public static final String VALUE_INVITE_TIP_BABA  = "tip_baba";
    public static final String VALUE_INVITE_TIP_MAMA  = "tip_mama";
    public static final String VALUE_INVITE_TIP_NOR  = "tip_nor";
    public static final String VALUE_INVITE_RELATIONSHIP_BABA  = "relationship_baba";
    public static final String VALUE_INVITE_RELATIONSHIP_MAMA= "relationship_mama";
    public static final String VALUE_INVITE_RELATIONSHIP_RIGHT = "relationship_right";
    public static final String VALUE_INVITE_RELATIONSHIP_RECOMMEND= "relationship_recommend";
    public static final String VALUE_INVITE_CREATE_BABY = "create_baby";
    public static final String VALUE_INVITE_SELECT_RELATIVE = "selectrelative";
    public static final String VALUE_INVITE_ACT_VISIBILITY  = "actvisibility";

    /**
     * A bare upper-case event name with no spaces.
     */
    public static final String EVENT_WIFI  = "WIFI";

    /**
     * Three event names sharing the prefix "Msg_Acti_" with underscores.
     */
    public static final String EVENT_MSG_ACTI_LIKE = "Msg_Acti_Like";
    public static final String EVENT_MSG_ACTI_COMMENT = "Msg_Acti_Comment";
    public static final String EVENT_MSG_ACTI_SHARE = "Msg_Acti_Share";

    public static final String EVENT_ABOUT = "About";
    public static final String EVENT_HELP_CENTER = "Help Center";

    public static final String EVENT_CLICK_MALL_SEARCH = "Click Mall Search";
    public static final String EVENT_CLICK_MALL_SEARCH_HOT_KEY = "Click Mall Search Hot Key";
    public static final String EVENT_CLICK_PARENT_SEARCH_HOT_KEY = "Click Parent Search Hot Key";

    public static final String EVENT_CLICK_MALL_SHARE_BUTTON = "Click Mall Share Button";
    public static final String EVENT_SELECT_MALL_SHARE_TYPE = "Select Mall Share Type";

    public static final String EVENT_CAPTURE_SWITCH_TO_PHOTO = "capture switch to photo";
    public static final String EVENT_CAPTURE_SWITCH_TO_VIDEO = "capture switch to video";
    public static final String EVENT_PHOTO_SELECT_DONE  = "Photo select Done";
    public static final String EVENT_CLIP_VIDEO_SUCCESSFUL = "Clip Video Successful";

    public static final String EVENT_GESTURE_PWD = "GesturePWD";

    public static final String EVENT_VIDEO_UPLOAD_START = "Video Uploader Start";
    public static final String EVENT_VIDEO_UPLOAD_END = "Video Uploader End";
    
    public static final String EVENT_FILE_UPLOAD_FAIL = "Error File Upload Fail";

    /**
     * Share-target values mix case styles: "Community" and "IM" start with capitals, sina, qqzone
     * and qq are lowercase, and the two WeChat values use camel case.
     */
    public static final String VALUE_SHARE_TO_COMMUNITY = "Community";
    public static final String VALUE_SHARE_TO_IM = "IM";
    public static final String VALUE_SHARE_TO_SINA = "sina";
    public static final String VALUE_SHARE_TO_QQZONE = "qqzone";
    public static final String VALUE_SHARE_TO_QQ = "qq";
    public static final String VALUE_SHARE_TO_WCHAT_TIMELINE = "WeChatTimeline";
    public static final String VALUE_SHARE_TO_WCHAT_SESSION = "WeChatSession";

    public static final String EVENT_CLICK_TITLE_TO_TOP = "Click title to top";

    public static final String EVENT_PLAY_VIDEO_IN_STREAM = "play video in stream";

    /**
     * Lowercase "wechat", a different string from the WeChatTimeline and WeChatSession share
     * values above.
     */
    public static final String VALUE_WECHAT  = "wechat";

    public static final String EVENT_EVENT_VANVASS = "Event Vanvass";

    public static final String EVENT_EVENT_SHARE_CLICK = "Event Share Click";
    public static final String EVENT_EVENT_JOIN = "Event Join";
    public static final String EVENT_EVENT_CANCEL_JOIN = "Event Cancel Join";
    public static final String EVENT_EVENT_VIEW_PHOTO = "Event View Photo";
    public static final String EVENT_EVENT_PLAY_AUDIO = "Event Play Audio";
    public static final String EVENT_EVENT_PLAY_VIDEO = "Event Play Video";
    public static final String EVENT_EVENT_CHANGE_SCOPE = "Event Change Scope";

    /**
     * This value ends with a space, "Click Media Ori ". String equality counts that space, so it
     * does not equal "Click Media Ori", and the download and rollback names below are not this
     * string plus a suffix.
     */
    public static final String EVENT_CILICK_MEDIA_ORI = "Click Media Ori ";
    public static final String EVENT_CILICK_MEDIA_ORI_DOWNLOAD = "Click Media Ori Download";
    public static final String EVENT_CILICK_MEDIA_ORI_ROLLBACK = "Click Media Ori Rollback";

    public static final String EVENT_CILICK_MEDIA_EDIT = "Click Media Edit";

    public static final String EVENT_OPEN_EVENT_POST_LIST = "Open Event Post List";

    public static final String EVENT_OPEN_EVENT_QBB_URL = "Open Event Qbb6 Url";

    public static final String EVENT_OPEN_EVENT = "Open Event";

    public static final String EVENT_OPEN_EVENT_H5 = "Open Event H5";

    public static final String EVENT_SELECT_VIDEO = "Select Video";

    public static final String EVENT_OPEN_FIRST_TIME = "Open First Time";
    public static final String EVENT_OPEN_LIBRARY_CATEGORY = "Open Library Category";
    public static final String EVENT_OPEN_LIBRARY_CATEGORY_3RD = "Open Library Category 3rd";
    public static final String EVENT_OPEN_LIB_FOOD = "Open Library Food";

    public static final String VALUE_APP = "app";

    public static final String EVENT_CLICK_MALL_AREA_SHOP_ITEM = "click mall area shop item";
    public static final String EVENT_CLICK_MALL_BRAND_SHOP_ITEM = "click mall brand shop item";

    public static final String EVENT_OPEN_LIB_MORE = "Oepn_Libarticle_More";
    public static final String EVENT_OPEN_LIB_SHARE = "Oepn_Libarticle_Share";
    public static final String EVENT_OPEN_LIB_VIEW_COMMENT = "Open_Libarticle_View_Comment";
    public static final String EVENT_OPEN_LIB_WRITE_COMMENT = "Open_Libarticle_Write_Comment";
    /**
     * The text sent is "Share_Libarticle", without the "Open" that the other names in this group
     * carry.
     */
    public static final String EVENT_OPEN_SHARE = "Share_Libarticle";

    public static final String VALUE_DROP = "drop";

    public static final String EVENT_SELECT_COMMUNITY_CATEGORY = "Select Community Category";
    public static final String EVENT_PGNT_CLICK_RECIPE = "Pgnt Click Recipe";
    public static final String EVENT_PGNT_CLICK_RECIPE_PLAN= "Pgnt Click Recipe Plan";
    public static final String EVENT_PGNT_CLICK_AUDIO = "Pgnt Click Audio";
    public static final String EVENT_PGNT_CLICK_ARTICLE = "Pgnt Click Article";
    public static final String EVENT_PGNT_CLICK_BBS = "Pgnt Click Bbs";
    public static final String EVENT_PGNT_CLICK_MALL = "Pgnt Click Mall";
    public static final String EVENT_PGNT_CLICK_REMIND = "Pgnt Click Remind";

    public static final String EVENT_PGNT_CLICK_NAV_BAR= "Pgnt Click Nav Bar";

    public static final String EVENT_PGNT_CLICK_AD = "Pgnt Click AD";

    /**
     * Share-type values, all lowercase; the multi-word ones below use underscores, as in
     * "event_topic" and "mall_item".
     */
    public static final String VALUE_SHARE_TYPE_COMMUNITY = "community" ;
    public static final String VALUE_SHARE_TYPE_RECIPE = "recipe" ;
    public static final String VALUE_SHARE_TYPE_ARTICLE = "article" ;
    public static final String VALUE_SHARE_TYPE_NEWS = "news" ;
    public static final String VALUE_SHARE_TYPE_FOOD = "food" ;
    public static final String VALUE_SHARE_TYPE_ACTIVITY = "activity" ;
    public static final String VALUE_SHARE_TYPE_H5 = "h5" ;
    public static final String VALUE_SHARE_TYPE_AD = "ad" ;

    public static final String VALUE_SHARE_TYPE_EVENT_TOPIC = "event_topic" ;
    public static final String VALUE_SHARE_TYPE_EVENT_POST = "event_post" ;

    public static final String VALUE_SHARE_TYPE_MALL_ITEM = "mall_item" ;

    public static final String VALUE_SHARE_TYPE_MALL_AREA = "mall_area" ;
    public static final String VALUE_SHARE_TYPE_MALL_DIRECTORY = "mall_directory" ;


    /**
     * A single event name; any percentage would have to travel in the parameter map, because no
     * helper here takes a number.
     */
    public static final String EVENT_REGISTER_PERCENTAGE = "Register Percentage";

    public static final String VALUE_SHARE_TYPE_ZC = "zhongcao";

    /**
     * Reports an event with no parameters by passing null for the map. Catching Error as well as
     * Exception means that even a class-loading error raised by the analytics call, such as
     * NoClassDefFoundError, is printed and dropped. Callers can therefore log from any code path
     * without their own try block. Nothing is returned, so a caller cannot learn whether the event
     * was accepted.
     */
    public static void logEvent(String eventName) {
        try {
            AliAnalytics.logCustomEventWithFlurry(eventName, null, 0L, null);
        } catch (Error e) {
            // printStackTrace writes to standard error, and the method then returns normally, as
            // if the call had succeeded.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes params through as given; this method neither copies nor checks the map. A null map is
     * forwarded exactly as the single-argument overload forwards it. For example,
     * logEvent(EVENT_SELECT_MALL_SHARE_TYPE, map) with ARG_TYPE mapped to
     * VALUE_SHARE_TYPE_MALL_ITEM forwards the name "Select Mall Share Type" with the parameters
     * {"Type": "mall_item"}.
     */
    public static void logEvent(String eventName, Map<String, String> params) {
        try {
            AliAnalytics.logCustomEventWithFlurry(eventName, null, 0L, params);
        } catch (Error e) {
            // Failures are handled the same way as in the no-parameter overload: the trace is
            // printed and the call returns normally.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new one-entry HashMap on each call, so no map is shared between calls. Every call
     * forwards the event "play video in stream" with the parameters {"Type": "community"}. The map
     * is built inside the try block, so a failure there is also caught and printed.
     */
    public static void logEventCommunityVideoPlay() {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put(ARG_TYPE, VALUE_VIDEO_PLAY_COMMUNITY);
            // Calls the analytics method directly instead of going through logEvent(String, Map).
            // The arguments are exactly those that overload would pass (name, null, 0L, params),
            // so both routes forward the same call.
            AliAnalytics.logCustomEventWithFlurry(EVENT_PLAY_VIDEO_IN_STREAM, null, 0L, params);
        } catch (Error e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
