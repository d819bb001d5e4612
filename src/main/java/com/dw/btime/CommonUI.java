/*
 * Gathers the app's shared screen-to-screen keys, request and result codes, grouped int codes and
 * a set of static UI helpers, so any class can use them without making an instance. Toast helpers
 * hand every Toast to a single main-looper Handler. Plain text toasts share the field toast, and
 * custom-layout toasts share centerToast, so showing a new one first cancels the last one of the
 * same kind. showError turns server or engine error codes into string resources and sends them
 * down the same plain-toast path. The remaining helpers build camera file paths,
 * delete-confirmation texts, baby-age and location labels, and delayed or cancelled loading
 * runnables. The only mutable state is the two toast fields and a lazily cached format string.
 */
package com.dw.btime;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.dw.btime.dto.activity.Activity;
import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.forum.api.ForumUserInfo;
import com.bravero.webser.user.api.UserData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTLocationUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.util.provinces.ProvinceUtils;
import com.dw.btime.view.dialog.BTDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Every member is static, including the nested code classes, so callers reach everything through
 * the class name. The two toast fields and dataFormat are therefore shared by every caller in the
 * process.
 */
public class CommonUI {
    /**
     * EXTRA_ strings are keys for values carried between screens; showFixNameErrorDlg below puts
     * several of them into an Intent this way. Sender and receiver must use the same key text.
     * Only the string value matters, so two constants with equal values address the same slot in
     * one Intent.
     */
    public static final String EXTRA_USER_GENDER = "user_gender";
    public static final String EXTRA_INNER_TITLE = "inner_title";
    public static final String EXTRA_INVITE_AVATAR = "invite_avatar";
    public static final String EXTRA_ACTIVITY_REMOVE = "activity_remove";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_COUNT = "count";
    public static final String EXTRA_DURATION="duration";
    public static final String EXTRA_URI= "uri";
    public static final String EXTRA_RIGHT="right";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_UID = "uid";
    public static final String EXTRA_SUCCESS = "success";
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_OK = "ok";
    public static final String EXTRA_FILE_NAME = "filename";
    /**
     * The value "type" is also the value of EXTRA_PHONEBINDING_FROM_TYPE, so both constants read
     * and write the same extra.
     */
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_FILE_WIDTH = "width";
    public static final String EXTRA_FILE_HEIGHT = "height";
    public static final String EXTRA_FILE_DATE = "filedate";
    public static final String EXTRA_FILE_FIT_TYPE = "fit_type";
    public static final String EXTRA_DISPLAY_WIDTH = "display_width";
    public static final String EXTRA_DISPLAY_HEIGHT = "display_height";
    public static final String EXTRA_STYLE = "style";
    public static final String EXTRA_BACK_TO_BBSTORY = "back_to_bbstory";
    public static final String EXTRA_IS_NEW_YEAR_BBSTORY = "is_new_year_bbstory";
    /**
     * EXTRA_POSTION and EXTRA_POSITION both hold "position", so a value stored under either one is
     * read back under the other.
     */
    public static final String EXTRA_POSTION = "position";
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_IS_LOAD_MORE = "is_load_more";
    public static final String EXTRA_TIMELINE_SHARE_TYPE = "timeline_share_type";
    public static final String EXTRA_CUSTOM_TIME = "custom_time";
    public static final String EXTRA_CAPTURE_TIME = "capture_time";
    public static final String EXTRA_PRAISE_COUNT = "praise_count";
    public static final String EXTRA_ADD_GROWTH = "add_growth";
    /**
     * These keys use mixed-case values such as "commentId"; lookups are case-sensitive, so
     * receivers must use these constants rather than a retyped string.
     */
    public static final String EXTRA_COMMENT_ID = "commentId";
    public static final String EXTRA_REQUEST_ID = "requestId";
    public static final String EXTRA_ITEM_ID = "itemId";
    public static final String EXTRA_SECRET = "secret";
    public static final String EXTRA_ACTI_ID = "actId";
    public static final String EXTRA_ACTION_ID = "action_id";
    public static final String EXTRA_RELATIVE_ID = "relativeId";
    public static final String EXTRA_ASSIST_QUIZ_ANSWER = "parent_assist_quiz_answer";
    public static final String EXTRA_ASSIST_QUIZ_RES = "parent_assist_quiz_res";
    public static final String EXTRA_POST_TAG_ID = "post_tag_id";
    public static final String EXTRA_ADDON_BAR_ID = "extra_addon_bar_id";
    public static final String EXTRA_ADDON_COUPON_DATA = "extra_addon_coupon_data";
    public static final String EXTRA_ADDON_ORDER_LIST = "extra_addon_order_list";
    public static final String EXTRA_GREETING_CARD_ACTID = "greeting_card_actid";
    public static final String EXTRA_GREETING_CARD_SEND_MESSAGE = "greeting_card_send_message";
    public static final String EXTRA_MONTH = "month";
    public static final String EXTRA_YEAR = "year";
    public static final String EXTRA_TIME = "time";
    public static final String EXTRA_IS_CAN_SAVE = "can_save";
    public static final String EXTRA_DYNAMIC_REPLY_NAME = "dynamic_reply_name";
    public static final String EXTRA_DYNAMIC_REPLY_TO = "dynamic_reply_to";
    public static final String EXTRA_DYNAMIC_NEED_REPLY = "dynamic_need_reply";
    public static final String EXTRA_PRE_DATE = "pre_date";
    public static final String EXTRA_WECHAT_PAY_TAG = "wechat_pay_tag";
    public static final String EXTRA_WEIXIN_INVIS = "weixin_invis";

    /**
     * These keys back the user-profile edit flow; their values carry no shared prefix, so only the
     * constant names group them.
     */
    public static final String EXTRA_CLEAR_COUNT = "clear_count";
    public static final String EXTRA_SIGN = "user_sign";
    public static final String EXTRA_UPDATE_TYPE = "user_update_type";
    public static final String EXTRA_EXTRA_USER_BIRTH = "user_birth";

    public static final String EXTRA_SELECT_LOCATION = "select_location";
    public static final String EXTRA_NEED_ALPHA_OUT = "need_alpha_out";
    public static final String EXTRA_CITY = "city";
    public static final String EXTRA_RADIO = "radio";

    /**
     * EXTRA_BABY_BIRTH carries an "extra_" prefix in its value while its neighbours do not; the
     * value is what must match on both sides.
     */
    public static final String EXTRA_BABY_BIRTH = "extra_baby_birth";
    public static final String EXTRA_TOOL_TPYE = "tool_type";
    public static final String EXTRA_SELECT_MODE = "select_mode";
    public static final String EXTRA_DATE_TYPE = "date_type";
    public static final String EXTRA_CURRENT_TIME = "current_time";

    public static final String EXTRA_FORCE_REFRESH = "extra_force_refresh";

    public static final String EXTRA_SELECTED_ITEMS = "selected_items";
    /**
     * EXTRA_SELECTED_ITEM holds "selected_time", the same value as EXTRA_SELECTED_TIME on the next
     * line. One Intent cannot carry both separately; the later put replaces the earlier one.
     */
    public static final String EXTRA_SELECTED_ITEM = "selected_time";
    public static final String EXTRA_SELECTED_TIME = "selected_time";

    /**
     * EXTRA_SELECTED_DATE holds the plural "selected_dates", so it does not clash with
     * EXTRA_SELECTED_TIME or EXTRA_SELECTED_ITEM.
     */
    public static final String EXTRA_SELECTED_DATE_TOKENS = "selected_date_tokens";
    public static final String EXTRA_SELECTED_DATE = "selected_dates";

    public static final String EXTRA_IS_MODIFY_RELATIVE = "is_modify_relative";
    public static final String EXTRA_IS_FROM_EMAIL = "fromemail";
    public static final String EXTRA_IS_FROM_BINDING = "frombanding";
    public static final String EXTRA_IS_SELECTED_FAMILY = "isselectedfamily";
    public static final String EXTRA_SELECTED_FAMILY_BACK = "selected_family_back";
    public static final String EXTRA_IS_REGISTING_BY_SNS = "isregistbysns";
    public static final String EXTRA_IS_FROM_MODIFY = "ismodify";
    public static final String EXTRA_IS_FROM_FORGET_PWD = "isfromforgetcode";
    /**
     * "type" here equals EXTRA_TYPE, so a phone-binding screen and any other reader of EXTRA_TYPE
     * see the same slot.
     */
    public static final String EXTRA_PHONEBINDING_FROM_TYPE = "type";
    public static final String EXTRA_PHONEBINDING_FROM_LOGIN = "fromlogin";
    public static final String EXTRA_PHONEBINDING_FROM_DIALOG = "isfromdialog";
    /**
     * The phone-binding keys use short generic values such as "phone", "code", "avatar" and
     * "gender". They must not be combined in one Intent with other keys of the same text.
     */
    public static final String EXTRA_PHONEBINDING_PHONE = "phone";
    public static final String EXTRA_PHONEBINDING_CODE = "code";
    public static final String EXTRA_PHONEBINDING_REBIND = "rebind";
    public static final String EXTRA_PHONEBINDING_EXISTPWD = "existPwd";
    public static final String EXTRA_PHONEBINDING_AVATAR = "avatar";
    public static final String EXTRA_PHONEBINDING_GENDER = "gender";
    public static final String EXTRA_PHONEBINDING_SCREENNAME = "screenName";
    public static final String EXTRA_PHONEBINDING_NOT_ME = "notme";
    public static final String EXTRA_PHONEBINDING_BACK = "back";
    public static final String EXTRA_IS_NEW_BABY = "is_new_baby";
    public static final String EXTRA_IS_TEMP_ORDER = "is_temp_order";
    public static final String EXTRA_TREASURY_SEARCH_KEY = "treasury_search_key";
    public static final String EXTRA_TREASURY_ITEM_ID = "treasury_item_id";
    public static final String EXTRA_TREASURY_ITEM_LIKED = "treasury_item_liked";
    public static final String EXTRA_TREASURY_ITEM_COMMENT_NUM = "treasury_item_comment_num";
    public static final String EXTRA_TREASURY_ITEM_TITLE = "treasury_item_title";
    public static final String EXTRA_TREASURY_ITEM_DES = "treasury_item_des";
    public static final String EXTRA_TREASURY_ITEM_SHARE_URL = "treasury_item_share_url";
    public static final String EXTRA_TREASURY_ITEM_PICTURE = "treasury_item_picture";
    public static final String EXTRA_TREASURY_ID_SECRET = "treasury_id_secret";
    public static final String EXTRA_TREASURY_ITEM_SECRET = "treasury_item_secret";

    public static final String EXTRA_TREASURY_COMMENT_REPLY_TEXT = "treasury_comment_reply_text";
    public static final String EXTRA_TREASURY_COMMENT_REPLY_TO = "treasury_comment_reply_to";

    public static final String EXTRA_CAN_INVITE = "add_baby_can_invite";
    public static final String EXTRA_IS_ACCEPT_INVITE = "is_accept_invite";
    public static final String EXTRA_IS_ACCEPT_INVITE_TO_PGNT = "is_accept_invite_to_pgnt";

    public static final String EXTRA_HD_UID = "extra_hd_uid";
    public static final String EXTRA_SHARE_URL = "share_url";
    public static final String EXTRA_INDEX_LIST = "index_list";
    public static final String EXTRA_GSON_LIST = "gson_list";
    public static final String EXTRA_LARGE_LIST = "large_list";
    public static final String EXTRA_LARGE_SELECTED_LIST = "large_selected_list";
    /**
     * The key value is "bid"; its counterpart EXTRA_ONLY_ONE_BABY uses "only_one_bid", so the two
     * are distinct slots.
     */
    public static final String EXTRA_BABAY_ID = "bid";
    public static final String EXTRA_ONLY_ONE_BABY = "only_one_bid";
    public static final String EXTRA_MAX_PHOTOS = "max_photos";
    public static final String EXTRA_MIN_PHOTOS = "min_photos";
    public static final String EXTRA_MULTI_SELECT = "multi_sel";
    public static final String EXTRA_ONLY_NUM = "only_num";
    public static final String EXTRA_IS_INVITE_DAD = "is_invite_dad";
    public static final String EXTRA_IS_INVITE_MOM = "is_invite_mom";
    public static final String EXTRA_JUMP_ADD_BABY = "jump_add_baby";
    public static final String EXTRA_JUMP_MAIN_TAB_QBB = "jump_main_tab_qbb";
    public static final String EXTRA_MAIN_TAB_INDEX = "main_tab_index";
    public static final String EXTRA_IS_FROM_REGISTER = "is_from_register";
    public static final String EXTRA_HAVE_NO_BABY = "have_no_baby";
    public static final String EXTRA_BABY_DATA = "baby_data";
    public static final String EXTRA_GROWTH_DATA = "growth_data";
    public static final String EXTRA_GROWTH_DATA_CHANGED = "growth_data_changed";
    public static final String EXTRA_GROWTH_INT_WEIGHT_VALUE = "growth_int_weight_value";
    public static final String EXTRA_GROWTH_INT_HWIDTH_VALUE = "growth_int_hwidth_value";
    public static final String EXTRA_GROWTH_INT_HEIGHT_VALUE = "growth_int_height_value";
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_ALBUM_TYPE = "album_type";
    public static final String EXTRA_SINGLE_PREVIEW = "extra_single_preview";
    public static final String EXTRA_LAST_EDIT_PERSON_INFO = "last_edit_person_info";
    public static final String EXTRA_CUR_TEMPLATE = "current_template_id";
    public static final String EXTRA_FROM_SNS_BIND = "from_sns_bind";
    public static final String EXTRA_LAUNCH_CAMERA = "launch_camera";
    public static final String EXTRA_FROM_ACTIVITY_SHARE = "from_activity_share";
    public static final String EXTRA_FROM_MSG = "frommsg";
    public static final String EXTRA_FROM_FAV_AUDIO = "treasury_album_from_fav_audio";
    public static final String EXTRA_FROM_NOTIFICATION = "fromnotification";
    public static final String EXTRA_FORE_GROUND = "fore_ground";
    public static final String EXTRA_RANGE_ID = "range_id";
    public static final String EXTRA_FROM_SAFE_LOGIN = "from_safe_login";
    public static final String EXTRA_PACKAGE_NAME = "package_name";
    public static final String EXTRA_BORN_FLAG = "born_flag";
    public static final String EXTRA_AUTO_IMPORT = "auto_import";
    public static final String EXTRA_FROM_HD = "from_hd";
    public static final String EXTRA_REGISTERED = "registered";
    public static final String EXTRA_REGISTERED_INFO = "registered_info";
    public static final String EXTRA_SCOPE = "scope";
    public static final String EXTRA_MONTH_LIST = "extra_month_list";
    public static final String EXTRA_FROM_INVITATION = "from_invitation";
    public static final String EXTRA_VIEW_VIDEO_ONLY = "view_video_only";
    public static final String EXTRA_VIEW_ORI_VIDEO = "view_ori_video";
    public static final String EXTRA_VIEW_LOCAL_FILE = "view_local_file";
    public static final String EXTRA_VIDEO_MODE = "video_mode";
    public static final String EXTRA_NEED_THUMB_BAR = "need_thumb_bar";
    public static final String EXTRA_NEED_CAMERA_IMAGE = "need_camera_image";
    public static final String EXTRA_FROM_LOGIN = "from_login";
    public static final String EXTRA_IS_EDITED = "is_edited";
    /**
     * The key text differs from the constant name in its last word ("tip_title"); only the string
     * value is stored in the Intent.
     */
    public static final String EXTRA_NEED_SHOW_QUALITY_CHANGED_DLG_TITLE = "need_show_quality_changed_tip_title";
    public static final String EXTRA_VIDEO_CLIPED = "video_cliped";
    public static final String EXTRA_VIDEO_CLIPED_IDS = "video_cliped_ids";
    public static final String EXTRA_FILE_CLIPS = "extra_file_clips";
    public static final String EXTRA_IS_VIEW_SELECTED = "im_view_select";
    public static final String EXTRA_VIDEO_LEFT_TRIM = "video_left_trim";
    public static final String EXTRA_VIDEO_RIGHT_TRIM = "video_right_trim";
    public static final String EXTRA_SELECTED_QUALITY_TYPE = "selected_quality_type";
    public static final String EXTRA_QUALITY_CHOOICE_SHOW = "quality_chooice_show";
    /**
     * The value "scroll_pos" has no video prefix, so any other key with that text would share the
     * slot.
     */
    public static final String EXTRA_VIDEO_SCROLL_POS = "scroll_pos";

    public static final String EXTRA_NEED_MALL_SELECT_DLG = "need_mall_select_dlg";

    public static final String EXTRA_AUDIO_FILE = "extra_audio_file";
    public static final String EXTRA_AUDIO_TIME = "extra_audio_time";
    public static final String EXTRA_LRC_URL = "lrc_url";

    public static final String EXTRA_START_TIME = "extra_start_time";
    public static final String EXTRA_END_TIME = "extra_end_time";

    /**
     * Web and QR-code keys follow; EXTRA_QECODE_RESULT_TYPE and EXTRA_QRCODE_RESULT_URL are
     * distinct values, so they do not collide.
     */
    public static final String EXTRA_WEB_INFO = "web_info";
    public static final String EXTRA_IS_EDIT = "is_edit";
    public static final String EXTRA_QECODE_RESULT_TYPE = "qecode_result_type";
    public static final String EXTRA_WEBVIEW_URL = "webview_url";
    public static final String EXTRA_WEBVIEW_TITLE_TYPE = "webview_title_type";
    public static final String EXTRA_WEBVIEW_ACTION = "webview_action";

    public static final String EXTRA_QRCODE_RESULT_URL = "qrcode_result_url";
    public static final String EXTRA_QRCODE_RESULT_OTHER_URL = "qrcode_result_other_url";
    public static final String EXTRA_QRCODE_ERROR_URL = "qrcode_error_url";
    public static final String EXTRA_QRCODE_RESULT_LOW_VERSION = "qrcode_result_low_version";
    public static final String EXTRA_NOTIFICATION_QBB6URL = "notification_qbb6url";

    public static final String EXTRA_NOT_FROM_LOGIN = "not_from_login";

    public static final String EXTRA_UPLOAD_FLAG = "upload_flag";

    public static final String EXTRA_VIDEO_START_POS = "video_start_pos";
    public static final String EXTRA_VIDEO_END_POS = "video_end_pos";

    /**
     * The IM keys mostly share an "im_" prefix; EXTRA_IM_FROM_LARGE_VIEW ("from_largeView") and
     * EXTRA_IM_FROM_BT_MORE ("from_bt_more") do not.
     */
    public static final String EXTRA_IM_SHARE_SUCCESS = "im_share_success";
    public static final String EXTRA_IM_SHARE = "im_share";
    public static final String EXTRA_IM_UPDATETIME = "im_tab_detail_updateTime";
    public static final String EXTRA_IM_EDIT_TYPE = "im_edit_type";
    public static final String EXTRA_IM_EDIT_NAME = "im_edit_name";
    public static final String EXTRA_IM_SHARE_DES = "im_share_des";
    public static final String EXTRA_IM_SHARE_PIC = "im_share_picture";
    public static final String EXTRA_IM_SHARE_TITLE = "im_share_title";
    public static final String EXTRA_IM_SHARE_QBB6URL = "im_share_qbb6url";
    public static final String EXTRA_IM_SHARE_TYPE = "im_share_type";
    public static final String EXTRA_IM_SHARE_MEDIA_TYPE = "im_share_media_type";
    public static final String EXTRA_IS_LOCAL_VIDEO = "is_local_video";
    public static final String EXTRA_IM_MSG_ID="im_msg_id";
    public static final String EXTRA_IM_MSG_FIRST_ID="im_msg_first_id";
    public static final String EXTRA_IM_SERVICE_TYPE="im_service_type";
    public static final String EXTRA_IM_CHAT_TITLE ="im_chat_title";
    public static final String EXTRA_IM_LEAVE_ROOM="im_leave_room";
    public static final String EXTRA_IM_QIN_NICKNAME="im_qin_nickname";
    public static final String EXTRA_IM_CHAT_TITIL_CHANGED="im_chat_title_changed";
    public static final String EXTRA_IM_SHOW_BABY_BIRTH_CHANGED = "im_show_baby_birth_changed";
    public static final String EXTRA_IM_FROM_SHARE_NEED_REFRESH="im_from_share_need_refresh";
    public static final String EXTRA_IM_FROM_LARGE_VIEW="from_largeView";
    public static final String EXTRA_IM_FROM_CONTACT="im_from_contact";
    public static final String EXTRA_IM_USUAL_CONTACT="im_usual_contact";
    public static final String EXTRA_IM_FROM_BT_MORE="from_bt_more";
    public static final String EXTRA_IM_SELECTED_UID_LIST="im_selected_uid_list";
    public static final String EXTRA_IM_FROM_P2P="im_from_p2p";
    public static final String EXTRA_IM_FROM_QIN="im_from_relative";
    public static final String EXTRA_IM_QIN_RELATIVE="im_qin_relative";
    public static final String EXTRA_IM_FROM_ROOM_MASTER_TRANSFER="im_from_transfer_room_master";
    public static final String EXTRA_IM_CONTACT_SEARCH_TYPE="im_contact_search_type";
    public static final String EXTRA_IM_ROOM_USER_NICKNAME="im_room_user_nickname";
    public static final String EXTRA_IM_ROOM_USER_BABY_BIRTH="im_room_user_baby_birth";
    public static final String EXTRA_IM_AUTO_FINISH = "im_auto_finish";
    public static final String EXTRA_IM_UID_LIST="im_uid_list";
    public static final String EXTRA_HAS_SINGLE_EDIT="has_single_edit";
    public static final String EXTRA_EDIT_SHOW="edit_show";
    public static final String EXTRA_ORDER_ADD_ON="order_add_on";

    /**
     * Story, life-tab and class keys; the lit-class keys share the "lit_class_" or "lit_" prefix
     * in their values.
     */
    public static final String EXTRA_FROM_BBSTORY_MAIN="from_bbstory_main";
    public static final String EXTRA_FROM_CREATE_BABY="from_create_baby";
    public static final String EXTRA_FROM_BBSTORY_CREATE="from_bbstory_create";
    public static final String EXTRA_STORY_TYPE="story_type";
    public static final String EXTRA_LIFE_CID = "life_category_id";
    public static final String EXTRA_LIFE_TYPE = "life_tab_type";
    public static final String EXTRA_LIT_CLASS_ID="lit_class_id";
    public static final String EXTRA_LIT_CLASS_STUDENT_ID="lit_class_student_id";
    public static final String EXTRA_LIT_CLASS_PARENT_ID="lit_class_parent_id";
    public static final String EXTRA_LIT_CLASS_IS_KINDERGARTEN="lit_class_is_kindergarten";
    public static final String EXTRA_LIT_CLASS_TYPE="lit_class_type";
    public static final String EXTRA_LIT_CLASS_TEACHER="lit_class_is_teacher";
    public static final String EXTRA_LIT_CLASS_NAME="lit_class_name";
    public static final String EXTRA_LIT_CLASS_PHONE="lit_class_phone";
    public static final String EXTRA_LIT_AVATAR="lit_avatar";
    public static final String EXTRA_LIT_LOCATION="lit_location";
    public static final String EXTRA_LIT_INFO_UPDATE = "lit_info_update";
    public static final String EXTRA_BABY_SELECTED_IDS="lit_class_baby_select_ids";
    public static final String EXTRA_BABY_SELECTED_DATA="lit_class_baby_select_data";
    public static final String EXTRA_IS_SELECT_ALL = "lit_class_is_select_baby_all";
    public static final String EXTRA_QUIT_OWN = "lit_quit_own";
    public static final String EXTRA_HOMEWORK_SUBMIT_HID = "lit_class_homework_hid";
    public static final String EXTRA_IS_FROM_QBB6URL="is_from_qbb6url";
    public static final String EXTRA_COURSE_ID = "course_id";
    public static final String EXTRA_COURSE_OUT_CODE = "course_out_code";

    public static final String EXTRA_RELATIVE_LIST = "relative_list";
    public static final String EXTRA_IDS = "ids";
    public static final String EXTRA_DATA_UPDATED = "data_updated";
    public static final String EXTRA_PULL_REFRESH= "pull_refresh";
    public static final String EXTRA_IS_CAPTURE = "is_capture";

    /**
     * These values ("start_index", "list_id", "start_id", "random") are short and generic, so the
     * same text used elsewhere would share their slot.
     */
    public static final String EXTRA_PARENT_START_INDEX = "start_index";
    public static final String EXTRA_PARENT_LIST_ID = "list_id";
    public static final String EXTRA_PARENT_START_ID = "start_id";
    public static final String EXTRA_PARENT_RANDOM = "random";
    public static final String EXTRA_PARENT_EVA_ID = "eva_id";
    public static final String EXTRA_PARENT_QUIZ = "quiz";

    public static final String EXTRA_PARENT_TYPE = "parent_tab_type";
    public static final String EXTRA_PARENTING_SOURCE = "parent_source";
    public static final String EXTRA_PARENT_TASK_ID = "task_id";
    public static final String EXTRA_PARENT_TASK_DONE_RES = "parent_task_done_res";
    public static final String EXTRA_PARENT_TASK_IS_TODAY = "task_is_today";
    public static final String EXTRA_PARENT_TASK_COMPLETE_TIME = "task_complete_time";
    public static final String EXTRA_PARENT_TASK_EMOTION = "task_emotion_value";

    public static final String EXTRA_IDEA_AID = "idea_aid";
    public static final String EXTRA_IDEA_QID = "idea_qid";
    public static final String EXTRA_IDEA_FROM_COMMENT = "idea_from_comment";

    /**
     * The INTENT_SCHEME_ constants are plain scheme strings. An incoming scheme matches only on
     * this exact text, and all three are distinct.
     */
    public static final String INTENT_SCHEME_DW = "dwqbb6";
    public static final String INTENT_SCHEME_DW_V2 = "dwqbb6v2";
    public static final String INTENT_SCHEME_DIWANG = "diwandqbb6";

    public static final String EXTRA_FROM_OTHER_RELATIVE = "from_other_relative";
    public static final String EXTRA_FROM_COMMUNITY_CREATE = "from_community_create";
    public static final String EXTRA_TO_STICKER_EDITOR = "to_sticker_editor";

    public static final String EXTRA_FROM_TIMELINE_CAMERA = "from_time_line_camera";
    public static final String EXTRA_FROM_PARENTING = "from_parenting";
    public static final String EXTRA_FROM_PARENT = "from_parent";
    public static final String EXTRA_TO_COPY_RELATIVE_NOT_FROM_DIALOG_CLICK = "to_copy_relative_not_from_dialog_click";
    public static final String EXTRA_REGISTERED_UI_CODE = "register_ui_code";

    /**
     * Pregnancy-record keys; the values start with "pgnt_" or "is_pgnt_", so a search for one
     * prefix will miss some of them.
     */
    public static final String EXTRA_PGNT_IS_CUSTOM = "pgnt_is_custom";
    public static final String EXTRA_PGNT_WEIGHT_ADD="pgnt_weight_add";
    public static final String EXTRA_PGNT_WEIGHT_DELETE="pgnt_weight_delete";
    public static final String EXTRA_PGNT_FROM_TIMELINE="pgnt_from_timeline";
    public static final String EXTRA_PGNT_FROM_MAIN = "is_from_pgnt_main";
    public static final String EXTRA_PGNT_WEIGHT_UPDATE="pgnt_weight_update";
    public static final String EXTRA_PGNT_WEIGHT_CHECK_TO_ADD = "pgnt_weight_check_to_add";
    public static final String EXTRA_PGNT_NEED_DLG = "pgnt_need_dialog";
    public static final String EXTRA_PGNT_NEED_SORT = "pgnt_need_sort";
    public static final String EXTRA_PGNT_SHOW_COVER = "pgnt_show_cover";
    public static final String EXTRA_PGNT_IS_INDEX = "pgnt_is_index";
    public static final String EXTRA_PGNT_LOCAL = "pgnt_data_local";
    public static final String EXTRA_PGNT_IS_BMI = "pgnt_weight_is_BMI";
    public static final String EXTRA_PGNT_INDEX_CUSTOM = "pgnt_index_custom";
    public static final String EXTRA_PGNT_WEIGHT_DATA = "pgnt_weight_data_body";
    public static final String EXTRA_PGNT_WEIGHT_DATA_CHANGED = "pgnt_weight_data_changed";
    public static final String EXTRA_PGNT_IS_ADD = "is_pgnt_add";
    public static final String EXTRA_PGNT_DELETE = "is_pgnt_delete";

    public static final String EXTRA_IMAGES_FROM_WEBVIEW="images_from_webView";

    public static final String EXTRA_TO_OWN_AFTER_ADD_POST = "to_own_after_add_post";
    public static final String EXTRA_IS_MODULE_SKIP = "is_module_skip";
    public static final String EXTRA_IS_FROM_MORE = "fromMore";
    public static final String EXTRA_IS_INTENT_SHARE = "is_intent_share";

    public static final String EXTRA_FLURRY_TYPE = "flurry_type";
    public static final String EXTRA_EDIT_PERSON_INFO_TYPE = "edit_person_info_type";
    public static final String EXTRA_ACCOUNT_EDIT_TYPE = "account_edit_type";
    public static final String EXTRA_VACCINE_IS_CUSTOM = "vaccine_is_custom";
    public static final String EXTRA_VACCINE_ID = "vaccine_id";
    public static final String EXTRA_VACCINE_ISCURRENT = "iscurrent";
    public static final String EXTRA_VACCINE_ISPASSED = "ispassed";
    public static final String EXTRA_VACCINE_CUSTOM_ID = "vaccine_custom_id";
    public static final String EXTRA_VACCINE_IS_CUSTOM_ADD = "vaccine_is_custom_add";
    public static final String EXTRA_VACCINE_IS_ADD = "vaccine_is_add";

    public static final String EXTRA_SELECT_GUARDIAN_ITEM = "select_guardian_item";
    /**
     * EXTRA_RELATIVE_title keeps a lowercase suffix in its constant name; its value
     * "relative_title" is what receivers read.
     */
    public static final String EXTRA_RELATIVE_title = "relative_title";
    public static final String EXTRA_SELECT_CUSTOM_RELATIVE_TITLE = "select_custom_relative_title";
    public static final String EXTRA_SELECT_RELATIVE_CODE = "select_relative_code";
    public static final String EXTRA_RELATIVE_CODE_RSNAME = "relative_code_rsname";
    public static final String EXTRA_INTEL_CODE = "intel_code";

    public static final String EXTRA_IS_EXCLUSION = "is_exclusion";

    public static final String EXTRA_BABYINFO_EDIT_TYPE = "babyinfo_edit_type";
    public static final String EXTRA_SID = "sid";

    /**
     * Media-picker keys; EXTRA_ARRAY_ACTI_ID ("actIds") and EXTRA_ACTI_ID ("actId") differ only by
     * the final letter.
     */
    public static final String EXTRA_MEDIA_PICKER = "media_picker";
    public static final String EXTRA_MEDIA_DELETE = "media_delete";
    public static final String EXTRA_SELECTED_FILE = "selected_file";
    public static final String EXTRA_VIEW_SELECTED_FILE = "view_selected_file";
    public static final String EXTRA_ORI_FILE_NAME = "ori_filename";
    public static final String EXTRA_REMOVED_FILE = "removed_file";
    public static final String EXTRA_MEDIA_TYPE = "media_type";
    public static final String EXTRA_DELETED_ACTI_IDS = "deleted_actIds";
    public static final String EXTRA_UPDATED_ACTI_IDS = "updated_actIds";
    public static final String EXTRA_ARRAY_ACTI_ID = "actIds";
    public static final String EXTRA_ACTI_DELETED = "act_deleted";
    public static final String EXTRA_ACTI_CONTENT = "activity_content";

    public static final String EXTRA_CHANGE_TO_BABYLIST = "changetobabylist";
    public static final String EXTRA_CALL_NEXT = "call_next";
    public static final String EXTRA_NEXT_BUTTON = "show_next_btn";

    /**
     * Treasury audio and album keys all share the "treasury_" prefix except EXTRA_INIT_PLAY_MODE,
     * whose value still begins with "treasury_album_".
     */
    public static final String EXTRA_TREASURY_ALBUM_ID = "treasury_album_id";
    public static final String EXTRA_TREASURY_FROM = "treasury_from";
    public static final String EXTRA_TREASURY_AUDIO_IS_SINGLE = "treasury_audio_is_single";
    public static final String EXTRA_TREASURY_AUDIO_ID = "treasury_audio_id";
    public static final String EXTRA_TREASURY_AUDIO_URL = "treasury_audio_url";
    public static final String EXTRA_TREASURY_AUDIO_DURATION = "treasury_audio_duration";
    public static final String EXTRA_TREASURY_AUDIO_TITLE = "treasury_audio_title";
    public static final String EXTRA_TREASURY_AUDIO_PIC = "treasury_audio_pic";
    public static final String EXTRA_TREASURY_AUDIO_IS_FAV = "treasury_audio_is_fav";
    public static final String EXTRA_TREASURY_ALBUM_IS_FAV = "treasury_album_is_fav";
    public static final String EXTRA_TREASURY_AUDIO_LOG_TRACK_INFO = "treasury_audio_log_track_info";
    public static final String EXTRA_TREASURY_FM_ID = "treasury_fm_id";
    public static final String EXTRA_TREASURY_IS_FM = "treasury_is_fm";

    public static final String EXTRA_TREASURY_IS_PLAYLIST = "treasury_is_playlist";
    public static final String EXTRA_TREASURY_CATE_ID = "treasury_cate_id";
    public static final String EXTRA_TREASURY_TAG_ID = "treasury_tag_id";
    public static final String EXTRA_TREASURY_TAG_NAME = "treasury_tag_name";
    public static final String EXTRA_TREASURY_ALBUM_TITLE = "treasury_album_title";
    public static final String EXTRA_TREASURY_ALBUM_PIC = "treasury_album_pic";
    public static final String EXTRA_TREASURY_ALBUM_SOURCE = "treasury_album_source";
    public static final String EXTRA_TREASURY_ALBUM_DES = "treasury_album_des";
    public static final String EXTRA_TREASURY_ALBUM_PLAY_NUM = "treasury_album_play_num";
    public static final String EXTRA_TREASURY_ALBUM_INNERURL = "treasury_album_innerUrl";
    public static final String EXTRA_TREASURY_ALBUM_FAV_COUNT = "treasury_album_fav_count";


    public static final String EXTRA_TREASURY_AUDIO_SOURCE = "treasury_audio_source";
    public static final String EXTRA_TREASURY_MUSIC_PLAY = "treasury_music_play";
    public static final String EXTRA_TREASURY_AUDIO_PAUSE = "treasury_audio_pause";
    public static final String EXTRA_INIT_PLAY_MODE = "treasury_album_play_mode";

    public static final String EXTRA_TREASURY_PAGE_TYPE = "treasury_page_type";
    public static final String EXTRA_CID = "cid";

    public static final String EXTRA_FROM_FORUM_USER = "from_forum_user";
    public static final String EXTRA_IS_BCAMERA = "is_bcamera";


    public static final String EXTRA_CAN_CHANGE_TYPE = "can_change_type";
    public static final String EXTRA_TREASURY_CONTENT_TYPE = "treasury_content_type";

    public static final String EXTRA_EMAILBINDING_EMAIL = "email";
    public static final String EXTRA_EMAILBINDING_FROM_EMAILBINDING = "isFromEmailBinding";

    public static final String EXTRA_FROM_MALL_TAG = "from_mall_tag";
    public static final String EXTRA_FROM_FIRST_TIME = "from_first_time";
    public static final String EXTRA_NEED_CHECK_MAX = "need_check_max";

    /**
     * Mall keys; most share the "mall_" prefix, while EXTRA_MALL_INVOICE_NO below uses the bare
     * value "invoice_no".
     */
    public static final String EXTRA_MALL_ORDER_ID = "mall_order_id";
    public static final String EXTRA_MALL_REBATE = "mall_rebate";
    public static final String EXTRA_MALL_REBATE_LIST = "mall_rebate_item_list";

    public static final String EXTRA_MALL_GOODS_ID = "mall_goods_id";
    public static final String EXTRA_MALL_SETID = "mall_setid";
    public static final String EXTRA_MALL_NUMIID = "mall_numiid";
    public static final String EXTRA_MALL_TRADE_ID = "mall_trade_id";
    public static final String EXTRA_MALL_DID = "mall_did";
    public static final String EXTRA_MALL_TEMPLATE_ID = "mall_template_id";

    public static final String EXTRA_FROM_MALL_SALE_APPLY = "from_mall_sale_apply";
    public static final String EXTRA_FROM_MALL_CARD = "from_mall_card";
    public static final String EXTRA_FROM_MALL_ORDER = "from_mall_order";
    public static final String EXTRA_MALL_PAY_TYPE = "mall_pay_type";
    public static final String EXTRA_MALL_PAY_URL = "mall_pay_url";
    public static final String EXTRA_FROM_TREASURY_ALBUM = "from_treasury_album";
    public static final String EXTRA_FROM_TREASURY_SEARCH = "from_treasury_search";
    public static final String EXTRA_FROM_TREASURY_DOWNLOAD_LIST = "from_treasury_download_list";
    public static final String EXTRA_FROM_COMMUNITY = "from_community";
    public static final String EXTRA_COMMUNITY_CUSTOM_NAME = "community_expert_custom_name";
    public static final String EXTRA_COMMUNITY_EXP_ID = "community_expert_id";

    public static final String EXTRA_COMMUNITY_FROM_POST = "community_from_post";
    public static final String EXTRA_COMMUNITY_FROM_COMMENT = "community_from_comment";
    public static final String EXTRA_COMMUNITY_FROM_REPLY = "community_from_reply";

    public static final String EXTRA_EVENT_REPORT_ID = "event_report_id";
    public static final String EXTRA_FROM_EVENT = "from_event";
    public static final String EXTRA_FROM_EVENT_REPORT = "from_event_report";
    public static final String EXTRA_ALBUM_FILE_DATA = "album_file_data";
    public static final String EXTRA_FROM_ALBUM = "from_album";
    public static final String EXTRA_FROM_CAMERA = "from_camera";
    public static final String EXTRA_FROM_EDIT = "from_edit";

    public static final String EXTRA_MALL_CHECK_ID_LIST = "mall_check_id_list";

    public static final String EXTRA_MALL_BRAND_ID = "mall_brand_id";
    public static final String EXTRA_REMIND = "mall_seckill_remind";
    public static final String EXTRA_SHOULD_SHOW_UNREGISTERED_INFO = "should_show_unregistered_info";

    public static final String EXTRA_MALL_PAY_RESULT = "mall_pay_result";

    public static final String EXTRA_FROM_IM = "from_im";
    public static final String EXTRA_FROM_LOCAL_TIMELINE = "from_local_timeline";

    public static final String EXTRA_IS_FROM_MALL = "is_from_mall";
    public static final String EXTRA_FROM_PERSON_INFO = "from_person_info";
    public static final String EXTRA_MALL_CUSTOM_VIEW_ONLY = "mall_custom_view_only";

    public static final String EXTRA_LIT_FROM_GUIDE = "lit_from_guide";

    public static final String EXTRA_FROM_MALL_SALE_APPLY_FILEDATAS = "mall_sale_apply_filedatas";

    public static final String EXTRA_NEED_UPDATE_AFTER_STATUS_CHANGED = "need_update_after_status_changed";

    public static final String EXTRA_NEED_TO_VACC = "need_to_vacc";
    public static final String EXTRA_FROM_VACC_NOTI = "from_vacc_noti";
    public static final String EXTRA_FROM_VACC_PROMPT = "from_vacc_prompt";

    public static final String EXTRA_IS_SKIP = "is_skip";
    public static final String EXTRA_CANCALLATION_INFO = "cancellation_info";

    public static final String EXTRA_MERGE_BABY_BACK = "merge_baby_back";

    public static final String EXTRA_IS_FROM_LITNEWS = "is_from_litnews";
    public static final String EXTRA_MSG_GROUP_ID = "msg_group_id";
    public static final String EXTRA_MSG_GROUP_TYPE = "msg_group_type";
    public static final String EXTRA_FROM_LIT_CLASS_ADD_TYPE = "from_lit_class_add_type";

    public static final String EXTRA_DEF_AVATAR_URL = "def_avatar_url";

    /**
     * Permission-style boolean keys for a large-view screen, followed by event keys that all start
     * with "event_".
     */
    public static final String EXTRA_ALLOW_DELETE = "allow_delete";
    public static final String EXTRA_ALLOW_DESTROY = "allow_destroy";
    public static final String EXTRA_ALLOW_FAVOR = "allow_favor";
            public static final String EXTRA_IS_FAV = "is_fav";
    public static final String EXTRA_LARGE_VIEW_ENTRANCE = "large_view_entrance";
    public static final String EXTRA_EVENT_TOPIC_ID = "event_topic_id";
    public static final String EXTRA_EVENT_POST_ID = "event_post_id";
    public static final String EXTRA_EVENT_THEME_TYPE = "event_theme_type";
    public static final String EXTRA_EVENT_AD_WATER_LIST = "event_ad_water_list";
    public static final String EXTRA_EVENT_TOPIC_LABEL = "event_topic_label";


    public static final String EXTRA_IS_AGREE_REGISTER_PROFILE = "extra_is_agree_register_profile";
    public static final String EXTRA_COMMUNITY_CATE_ID = "community_category_id";
    public static final String EXTRA_COMMUNITY_CREATE_DATA = "community_create_data";

    public static final String EXTRA_MALL_BUY_TYPE = "mall_buy_type";
    public static final String EXTRA_MALL_PAGE_INDEX = "mall_page_index";

    public static final String EXTRA_MALL_ALLOW_BUY_AGAIN = "mall_allow_buy_again";
    public static final String EXTRA_FROM_DETAIL = "from_treasury_comment_detail";

    public static final String EXTRA_MALL_BUY_IMMEDIATELY = "mall_buy_immediately";
    public static final String EXTRA_MALL_ID_CARD_TYPE = "mall_id_card_type";
    public static final String EXTRA_MALL_ID_CARD_RULE = "mall_id_card_rule";
    public static final String EXTRA_MALL_COUPON_ID = "mall_coupon_id";

    public static final String EXTRA_FT_CHECKED = "extra_ft_checked";
    public static final String EXTRA_CODE_INPUT_FINISH = "extra_code_input_finish";

    public static final String EXTRA_IS_BBSTORY = "is_bbstory";

    /**
     * EXTRA_TREASURY_SRC has the very short value "src"; any other key with that text would
     * overwrite it.
     */
    public static final String EXTRA_VERIFICATION_CODE = "verification_code";
    public static final String EXTRA_BABY_INVITE_CODE = "baby_invite_code";
    public static final String EXTRA_TREASURY_SRC = "src";
    public static final String EXTRA_COMMUNITY_COLLECT_NUM = "community_collect_num";
    public static final String EXTRA_COMMUNITY_FOLLOW_NUM = "community_follow_num";
    public static final String EXTRA_COMMUNITY_FANS_NUM = "community_fans_num";
    public static final String EXTRA_COMMUNITY_REPLY_TIP = "community_reply_tip";
    public static final String EXTRA_COMMUNITY_FROM_FOLLOW = "community_from_follow";
    public static final String EXTRA_COMMUNITY_REPLY_ID = "community_reply_id";
    public static final String EXTRA_COMMUNITY_FROM_OWN = "community_from_own";
    public static final String EXTRA_COMMUNITY_NEED_REPLY_ADD = "community_need_reply_add";
    public static final String EXTRA_COMMUNITY_FROM_SEARCH = "community_from_search";
    public static final String EXTRA_COMMUNITY_SHARE_SUCCESS = "community_share_success";

    public static final String EXTRA_COMMUNITY_POST_TOPIC_TAG = "community_post_topic_tag";
    public static final String EXTRA_CB_FUN = "extra_cbFun";
    public static final String EXTRA_FROM_COUPON = "mall_from_coupon";
    public static final String EXTRA_COMMUNITY_FIX_ACTION = "from_community_fix_action";
    public static final String EXTRA_COMMUNITY_FIX_NAME = "from_community_fix_name";

    public static final String EXTRA_BIRTH_PACKAGE_DATA = "birth_package_data";
    public static final String EXTRA_BIRTH_PACKAGE_ID = "birth_package_id";
    public static final String EXTRA_BIRTH_PACKAGE_IS_CHECK = "birth_package_is_check";
    public static final String EXTRA_BIRTH_PACKAGE_IS_ADD = "birth_package_is_add";
    public static final String EXTRA_BIRTH_PACKAGE_ADD_LIST = "birth_package_add_list";
    public static final String EXTRA_BIRTH_PACKAGE_EDIT_LIST = "birth_package_edit_list";
    /**
     * EXTRA_LOGTRACKINFO uses the mixed-case value "logTrackInfo", while EXTRA_PUSH_LOGTRACKINFO
     * uses lowercase "push_logtrackinfo".
     */
    public static final String EXTRA_LOGTRACKINFO = "logTrackInfo";

    public static final String EXTRA_NEW_BABY_FD="new_baby_fd";
    public static final String EXTRA_NEW_BABY_FD_FIRST_ACT="new_baby_fd_first_activity";
    public static final String EXTRA_OLD_BABY_FD="old_baby_fd";
    public static final String EXTRA_EVALUATION_IS_DONE="evaluation_is_done";
    public static final String EXTRA_EVALUATION_GROUP_ID="evaluation_group_id";
    public static final String EXTRA_PUSH_LOGTRACKINFO="push_logtrackinfo";
    public static final String EXTRA_CHAPTER_ID="chapter_id";
    public static final String EXTRA_CHAPTER_RIGHT_PLAY="chapter_right_play";

    public static final String EXTRA_MALL_INVOICE_NO = "invoice_no";
    public static final String EXTRA_MALL_ORDER_STATUS = "mall_order_status";

    public static final String EXTRA_COMMUNITY_FROM_PGNT = "community_from_pgnt";
    public static final String EXTRA_COMMUNITY_GSON_LIST = "community_gson_list";

    public static final String EXTRA_MALL_LOG_TRACK_INFO = "mall_log_track_info";
    public static final String EXTRA_PUSH_CHANNEL = "push_channel";

    public static final String EXTRA_COPY_RELATIVE_INFOS = "copy_relative_infos";

    public static final String EXTRA_BBSTORY_FROM = "bbstory_from";

    /**
     * Alarm keys; they carry the baby, prompt time, vaccine data and request code of an alarm
     * under separate slots.
     */
    public static final String EXTRA_ALARM_BABY_ID = "alarm_baby_id";
    public static final String EXTRA_ALARM_BABY_NAME = "alarm_baby_name";
    public static final String EXTRA_ALARM_PROMPT_TIME = "alarm_prompt_time";
    public static final String EXTRA_ALARM_VACC_TIME = "alarm_vacc_time";
    public static final String EXTRA_ALARM_VACC_NAME = "alarm_vacc_name";
    public static final String EXTRA_ALARM_TYPE = "alarm_type";
    public static final String EXTRA_ALARM_REQUESTCODE = "alarm_requestcode";

    public static final String EXTRA_FROM_TIMELINE = "from_timeline";
    public static final String EXTRA_FROM_TIMELINE_OR_CLOUDALBUM = "extra_from_timeline_or_cloudalbum";

    public static final String EXTRA_MALL_GOODS_CUSTOM_DATA = "mall_goods_custom_data";
    public static final String EXTRA_FROM_PREPARE_ORDER = "from_prepare_order";
    public static final String EXTRA_PGNT_FROM_CARE = "pgnt_from_care";

    public static final String EXTRA_PARENTING_PUID = "parenting_puid";
    public static final String EXTRA_FROM_ADSCREEN = "from_adScreen";
    public static final String EXTRA_COMMUNITY_REUPLOAD = "community_reupload";

    public static final String EXTRA_LIT_DATA_CHANGED = "lit_data_changed";
    public static final String EXTRA_PGNT_CARE_ID = "pgnt_care_id";
    public static final String EXTRA_LIT_DATA_REMOVED = "lit_data_removed";

    public static final String EXTRA_TREASURY_MAIN_TO_AUDIO = "main_treasury_to_audio";

    public static final String EXTRA_IS_FROM_SECRET_TIP = "is_from_secret_tip";

    public static final String EXTRA_PGNT_CARE_NAME = "pgnt_care_name";

    /**
     * Unlike the ACTION_ values further down, this action string carries a dotted package-style
     * prefix.
     */
    public static final String ACTION_CUSTOM_SEND = "com.dw.btime.SEND";

    public static final String EXTRA_FROM_HOME_WORK = "from_home_work";

    public static final String EXTRA_FROM_NEW_ACT = "from_new_act";
    public static final String EXTRA_IS_FROM_FINISH_REAL_INFO = "from_need_to_finish_rela_info";

    public static final String EXTRA_FROM_NEW_ACTIVITY = "from_new_activity";
    public static final String EXTRA_FROM_HOME_WORK_EDIT = "from_home_work_edit";

    public static final String EXTRA_CREATE_BABY_GENDER = "baby_gender";

    public static final String EXTRA_FROM_PARENT_AST = "from_parent_ast";
    public static final String EXTRA_FROM_TASK_PAGE = "from_parent_task_page";
    public static final String EXTRA_FROM_RELATIVE_ASSIST = "from_relative_assist";
    public static final String EXTRA_FROM_PREGNANT = "from_pregnant";

    public static final String EXTRA_LIT_SCHOOL_NAME = "lit_school_name";
    public static final String EXTRA_MALL_FROM_DRODER_CONFIRM = "mall_from_order_confirm";

    public static final String EXTRA_FROM_LIT_CLASS = "from_lit_class";
    public static final String EXTRA_LIT_UPDATE_TYPE = "lit_update_type";
    public static final String EXTRA_FROM_DETAIL_TYPE = "lit_class_detail_type";

    public static final String EXTRA_ALBUM_REVIEW = "album_review";

    public static final String EXTRA_FT_SELECTED = "extra_ft_selected";

    public static final String EXTRA_SNS_TYPE = "sns_type";

    public static final String EXTRA_FT_ID = "extra_ft_id";
    public static final String EXTRA_FT_NAME = "extra_ft_name";

    public static final String EXTRA_LIT_SELECT_JOB_BACK = "lit_select_job_back";

    public static final String EXTRA_ITEM_ID_LIST = "item_id_list";
    /**
     * EXTRA_TAG_ID has the value "tid"; it is distinct from EXTRA_POST_TAG_ID and
     * EXTRA_TREASURY_TAG_ID.
     */
    public static final String EXTRA_TAG_ID = "tid";
    public static final String EXTRA_FROM_FORCE_BIRTH="is_from_force_birth";

    public static final String EXTRA_FROM_MOMMY_DETAIL = "is_from_mommy_detail";

    public static final String EXTRA_SUBSCRIPTION_AVATAR="sub_scription_avatar";
    public static final String EXTRA_ROOM_ID = "room_id";

    public static final String EXTRA_FROM_NEWS = "from_news";
    public static final String EXTRA_FROM_RED = "from_red_count";
    public static final String EXTRA_FROM_URL = "from_url";

    /**
     * ACTION_ strings are bare names without a package prefix. A receiver matches only when the
     * action text is identical.
     */
    public static final String ACTION_INVITE_FINISH = "invite_finish";
    public static final String ACTION_IS_FONT_CHANGE = "action_is_font_change";
    public static final String ACTION_IS_ACT_TIME_CHANGE = "action_is_act_time_change";

    /**
     * Vaccine alarm actions for 0, 1 and 3 days; each is a separate string, so a receiver must
     * register for each one it handles.
     */
    public static final String ACTION_VACC_ALARM_0DAY = "action_vacc_0_day";
    public static final String ACTION_VACC_ALARM_1DAY = "action_vacc_1_day";
    public static final String ACTION_VACC_ALARM_3DAYS = "action_vacc_3_days";
    public static final String ACTION_APPLIST_CHANGED = "action_applist_changed";

    /**
     * Music-service control actions; the three values are distinct strings with no shared prefix
     * beyond the "_music_service" ending.
     */
    public static final String ACTION_CREATE_MUSIC_SERVICE = "create_music_service";
    public static final String ACTION_STOP_MUSIC_SERVICE = "stop_music_service";
    public static final String ACTION_PAUSE_MUSIC_SERVICE = "pause_music_service";
    public static final String ACTION_NEED_SHOW_GESTUREPWD = "action_need_show_gesture_pwd";
    public static final String ACTION_REFRESH_GOOD_CARD = "refresh_good_card";
    public static final String ACTION_USER_REMIND_CHANGE = "action_user_remind_change";
    public static final String ACTION_AD_SCREEN_LAUNCH_INTENT = "action_ad_screen_launch_intent";
    public static final String ACTION_AD_SCREEN_LAUNCH_INTETN_RETURN = "action_ad_screen_launch_intent_return";
    public static final String ACTION_ALERT_AND_NOTIFY_CHANGED = "action_alert_notify_changed";
    public static final String ACTION_CLOSE_OVERLAY = "action_close_overlay";
    public static final String ACTION_LITCLASS_HOMEWORK_DELETE = "action_homework_delete";
    public static final String ACTION_PGNT_BABY_INFO_CHANGED = "action_pgnt_baby_info_changed";
    public static final String ACTION_PUSH_NEW_UNREAD_COUNT = "action_push_new_unread_count";

    public static final String ACTION_NEED_MALL_CUSTOM_TIP = "action_need_mall_custom_tip";
    public static final String EXTRA_FROM_APPLY_BABY_LIST = "from_apply_baby_list";
    public static final String ACTION_NEED_MALL_CUSTOM_PROMPT = "action_need_mall_custom_prompt";

    public static final String ACTION_NEED_RESET_GESTUREPWD = "action_need_reset_gesture_pwd";
    public static final String ACTION_NOT_NEED_SHOW_GESTUREPWD = "action_not_need_show_gesture_pwd";

    public static final String ACTION_EDIT_FROM_BCAMREA = "edit_from_bcamera";

    /**
     * EXTRA_ACTION_TYPE ("action_type") differs from EXTRA_ACTION_ID ("action_id"), so both can
     * ride in one Intent.
     */
    public static final String EXTRA_ACTION_TYPE = "action_type";

    public static final String EXTRA_IS_LOGOUT = "is_logout";

    /**
     * These two loading strings and the music-bar string carry no EXTRA_ or ACTION_ prefix in
     * their names, but they are still plain string constants.
     */
    public static final String CHAPTER_SHOW_LOADING = "chapter_show_loading";
    public static final String CHAPTER_HIDE_LOADING = "chapter_hide_loading";
    public static final String BB_MUSIC_BAR_HIDE = "bb_music_bar_hide";
    public static final String BABY_INFO_CREATE_BABY_AVATAR = "baby_avatar";

    public static final String EXTRA_PARENTING_EVA_BABY_LIST = "parenting_eva_baby_list";

    public static final String EXTRA_FROM_CHOOSE_AVATAR = "from_choose_avatar";

    public static final String ACTION_TO_REFRESH_ALBUM_FAV = "refresh_album_fav";

    public static final String EXTRA_FROM_MSG_INVITE = "from_msg_invite";

    public static final String EXTRA_FROM_IM_USER_ADD = "from_im_user_add";
    public static final String EXTRA_FROM_IM_USER_VIEW = "from_im_user_view";
    public static final String EXTRA_FROM_IM_USER_DEL  = "from_im_user_del";
    public static final String EXTRA_FROM_IM_USER_OPER = "from_im_user_oper";

    /**
     * The values "isFromValidate" and "isFromVertify" are mixed-case and differ in spelling;
     * lookups must use the constants.
     */
    public static final String EXTRA_PHONEBINDING_FROM_VALIDATE = "isFromValidate";
    public static final String EXTRA_PHONEBINDING_FROM_VERFITY = "isFromVertify";

    /**
     * Edit-mode codes 0 to 5, each distinct. showFixNameErrorDlg sends ACCOUNT_EDIT_SCREEN_NAME
     * under EXTRA_EDIT_PERSON_INFO_TYPE to open the screen-name editor.
     */
    public static class AccountEditType {
        public static final int ACCOUNT_EDIT_SCREEN_NAME = 0;
        public static final int ACCOUNT_EDIT_PHONE       = 1;
        public static final int ACCOUNT_EDIT_EMAIL       = 2;
        public static final int ACCOUNT_CHANGE_PWD       = 3;
        public static final int ACCOUNT_SET_PWD       = 4;
        public static final int INPUT_INVITE       = 5;
    }

    /**
     * Broadcast action strings grouped in one nested class; each value is distinct, so a receiver
     * can tell which count or message list to clear.
     */
    public static class BroadcastAction {
        public static final String ACTION_SUBSCRIPTION_MSG_CLEAN = "action_subscription_msg_clean";
        public static final String ACTION_NEWS_COUNT_CLEAN = "action_news_count_clean";

        public static final String ACTION_COMMUNITY_MSG_LIKE_CLEAN = "action_community_msg_like_clean";
        public static final String ACTION_COMMUNITY_MSG_FOLLOW_CLEAN = "action_community_msg_follow_clean";

        public static final String ACTION_EVENT_UI_CHANGE = "event_ui_change";
        public static final String ACTION_FORUM_MSG_COUNT_CLEAN = "action_forum_msg_count_clean";

        public static final String ACTION_INTERACTION_MSG_CLEAN = "action_interaction_msg_clean";

        public static final String ACTION_BABY_DYNAMIC_MSG_CLEAN = "action_baby_dynamic_msg_clean";

        public static final String ACTION_COMMUNITY_MSG_COUNT_CLEAN = "action_community_msg_count_clean";
        public static final String ACTION_EVENT_MSG_COUNT_CLEAN = "action_event_msg_count_clean";
    }

    /**
     * Int ids 0 to 9 with TYPE_NORMAL as 0; the names are used as they stand.
     */
    public static class GreenColorType{
        public static final int TYPE_NORMAL = 0;
        public static final int TYPE_5EC936 = 1;
        public static final int TYPE_2FD400 = 2;
        public static final int TYPE_61D22F = 3;
        public static final int TYPE_7ACF38 = 4;
        public static final int TYPE_86D444 = 5;
        public static final int TYPE_7ECE58 = 6;
        public static final int TYPE_5CCC30 = 7;
        public static final int TYPE_8FE440 = 8;
        public static final int TYPE_85DB4D = 9;
    }

    /**
     * Same 0 to 9 range as GreenColorType, so an int alone does not say which of the two sets it
     * comes from; the caller must know the set.
     */
    public static class TitlebarColorType{
        public static final int TYPE_NORMAL = 0;
        public static final int TYPE_FFCA39 = 1;
        public static final int TYPE_FFB63A = 2;
        public static final int TYPE_FFB932 = 3;
        public static final int TYPE_FFC849 = 4;
        public static final int TYPE_FFC12E = 5;
        public static final int TYPE_FFD252 = 6;
        public static final int TYPE_FFB51B = 7;
        public static final int TYPE_FBE16B = 8;
        public static final int TYPE_FED23B = 9;
    }

    /**
     * 0.5625 is 9 divided by 16. For example, a width of 1080 times this gives 607.5, which
     * becomes 607 when cast to int.
     */
    public static final float scale_16To9 = 0.5625f;
    /**
     * Distinct profile-field codes from 0 to 5; a switch on them must treat values outside that
     * range itself.
     */
    public static class UpdateType {
        public static final int TYPE_AVATAR = 0;
        public static final int TYPE_NAME      = 1;
        public static final int TYPE_GENDER    = 2;
        public static final int TYPE_BIRTH     = 3;
        public static final int TYPE_LOCAL     = 4;
        public static final int TYPE_SIGN      = 5;
    }

    /**
     * Codes 0 to 4 for the action that was blocked; showFixNameErrorDlg forwards such an int
     * unchanged as fixAction.
     */
    public static class EmptyNameAction {
        public static final int ACTION_NEW_TOPIC = 0;
        public static final int ACTION_COMMENT   = 1;
        public static final int ACTION_REPLY     = 2;
        public static final int ACTION_JOIN      = 3;
        public static final int ACTION_TICKET    = 4;
    }

    /**
     * Three share targets numbered 0, 1 and 2; there is no code for "none" in this group.
     */
    public static class TimeLineShareType {
        public static final int TYPE_ACTIVITY = 0;
        public static final int TYPE_PHOTO = 1;
        public static final int TYPE_VIDEO = 2;
    }

    /**
     * Upper bounds for edit lengths, from 6 up to 2000; the unit is set where each bound is
     * applied to an input.
     */
    public static class MaxEditLength {
        public static final int MAX_ACTI_CONTENT = 1000;
        public static final int MAX_ACTI_COMMENT = 140;
        public static final int MAX_BABY_NAME = 20;
        public static final int MAX_BABY_FIRST = 32;
        public static final int MAX_LOCATION_SEARCH = 20;
        public static final int MAX_CUSTOM_FT = 16;
        public static final int MAX_RELA_NAME = 10;
        public static final int MAX_USER_NAME = 20;
        public static final int MAX_USER_SIGN = 60;
        public static final int MAX_FEEDBACK = 400;
        public static final int MAX_MALL_COMMENT = 800;
        public static final int MAX_MALL_ID_CARD = 18;
        public static final int MAX_RELATION = 6;
        public static final int MAX_MALL_REPORT = 1000;
        public static final int MAX_MALL_RETURN_GOODS_REASON = 200;
        public static final int MAX_MALL_RETURN_GOODS_DES = 200;
        public static final int MAX_RELA_INVITE = 50;
        public static final int MAX_VIEW_RANGE_GROUP = 20;
        public static final int MAX_COMMUNITY_POST = 2000;
        public static final int MAX_COMMUNITY_EXPERT_REAL_NAME = 20;
        public static final int MAX_COMMUNITY_EXPERT_APPLY_DES = 400;
        public static final int MAX_COMMUNITY_COMMENT = 200;
        public static final int MAX_VACC_NAME = 32;
        public static final int MAX_VACC_DES = 400;
        public static final int MAX_LIT_CLASS_NAME = 10;
        public static final int MAX_LIT_CLASS_TEXT = 20;
        public static final int MAX_PGNT_RECORD_MEMBER = 200;
        public static final int MAX_PGNT_RECORD_NAME = 15;
        public static final int MAX_SHARE_DES = 2000;
    }

    /**
     * Three negative long ids, -1000, -1001 and -1002, all distinct from each other.
     */
    public static class ActViewRangeID {
        public static final long PUBLIC = -1000;
        public static final long PRIVATE = -1001;
        public static final long SELECT = -1002;

    }

    /**
     * Two title-bar styles, 0 and 1.
     */
    public static class TitleBarType{
        public static final int YELLOW = 0;
        public static final int WHITE = 1;
    }

    /**
     * Three time sources for an entry, 0 to 2.
     */
    public static class ActTimeType {
        public static final int DATE_CURRENT = 0;
        public static final int DATE_CAPTURE = 1;
        public static final int DATE_CUSTOM = 2;
    }

    /**
     * These codes start at 1, so 0 matches none of the three types.
     */
    public static class LitClassAddType {
        public static final int TYPE_NOTICE = 1;
        public static final int TYPE_PRAISE = 2;
        public static final int TYPE_WORK = 3;
    }

    /**
     * Five vaccine states numbered 0 to 4; unlike most constants here these fields are not
     * declared final.
     */
    public static  class VaccineStatus {
        public static int VACCINE_STATE_NONE = 0;
        public static int VACCINE_STATE_UNCOMPLETEED = 1;
        public static int VACCINE_STATE_COMPLETEED = 2;
        public static int VACCINE_STATE_POSTPONE = 3;
        public static int VACCINE_STATE_CANCEL = 4;
    }

    /**
     * Web-view action codes between 1000 and 1018; each value is distinct, so a switch can use
     * them directly.
     */
    public static class WebViewAction {
        public static final int ACTION_HELP_CENTER = 1000;
        public static final int ACTION_GROWTH_HELP = 1001;
        public static final int ACTION_NOTIFICATIN = 1002;
        public static final int ACTION_FORUM = 1004;
        public static final int ACTION_EVENT_DETAIL = 1005;
        public static final int ACTION_EVENT_ORG = 1006;
        public static final int ACTION_BACKUP = 1007;
        public static final int ACTION_NEWS = 1008;
        public static final int ACTION_DIAN_PING = 1009;
        public static final int ACTION_BABY_BEAN = 1010;
        public static final int ACTION_APPLY_SALE = 1011;
        public static final int ACTION_WEB_INFO = 1012;
        public static final int ACTION_COMMUNITY_EXPERT = 1013;
        public static final int ACTION_FOOD = 1014;
        public static final int ACTION_MALL_GUIDE = 1015;
        public static final int ACTION_CONTACT_US = 1016;
        public static final int ACTION_OPEN_WEB_VIEW = 1017;
        public static final int ACTION_PRIVACY_POLICY = 1018;


    }

    /**
     * The two _ADD codes are the base codes plus 10: MUST 0 becomes 10 and SELECT 1 becomes 11.
     */
    public static class VaccineType {
        public static final int VACCINE_TYPE_MUST = 0;
        public static final int VACCINE_TYPE_SELECT = 1;
        public static final int VACCINE_TYPE_MUST_ADD = 10;
        public static final int VACCINE_TYPE_SELECT_ADD = 11;
    }

    /**
     * Request codes for results handed back from other screens. A result handler compares the
     * returned code against these; showFixNameErrorDlg starts its screen with
     * REQUEST_CODE_TO_NAME_FIXED.
     */
    public static final int REQUEST_CODE_TO_ADD_RELATIVE = 20;
    public static final int REQUEST_NEW_ACTI = 21;
    public static final int REQUEST_OTHER_RELATIVE = 22;
    public static final int REQUEST_EDITBABYINFO = 23;
    public static final int REQUEST_CODE_SETTING = 24;
    public static final int REQUEST_CODE_ADD_BABY = 25;
    public static final int REQUEST_CODE_MSG = 26;
    public static final int REQUEST_CODE_REGISTER = 27;
    public static final int REQUEST_CODE_EDIT_ACCOUNT = 28;
    public static final int REQUEST_CODE_COMMENTACTIVITY = 29;
    public static final int REQUEST_CODE_GROWTH = 30;
    public static final int REQUEST_CODE_ADD_GROWTH = 31;
    public static final int REQUEST_CODE_UPDATE_GROWTH = 32;
    public static final int REQUEST_CODE_TO_RELATIVE_LIST = 33;
    public static final int REQUEST_CODE_VACCINE_CELL = 34;
    public static final int REQUEST_CODE_VACCINE = 35;
    public static final int REQUEST_CODE_TIMELINECELL = 36;
    public static final int REQUEST_CODE_TIMELINESTATIS = 37;
    public static final int REQUEST_CODE_UPLOAD_RECODER = 38;
    public static final int REQUEST_CODE_SEND_INVITE = 39;
    public static final int REQUEST_CODE_LARGE_VIEW = 40;
    public static final int REQUEST_CODE_FT_INPUT = 41;
    public static final int REQUEST_CODE_FT_VIEW = 42;
    public static final int REQUEST_CODE_PERSON_INFO = 43;
    public static final int REQUEST_CODE_PERSON_INFO_INPUT = 44;
    public static final int REQUEST_CODE_CHOOSE_PROVINCE = 45;
    public static final int REQUEST_CODE_TO_RELATIVE_INFO = 46;
    public static final int REQUEST_CODE_TO_RELATIVE_CODE_LIST = 47;
    public static final int REQUEST_CODE_TO_RELATIVE_INFO_INPUT = 48;
    public static final int REQUEST_CODE_TO_PERACCOUNTINFO = 49;
    public static final int REQUEST_CODE_TO_GUARDIAN_LIST = 50;
    public static final int REQUEST_CODE_TO_GESTURE_PWD_CREATE = 60;
    public static final int REQUEST_CODE_TO_GESTURE_PWD_MANUAL_GUIDE = 61;
    public static final int REQUEST_CODE_TO_GESTURE_PWD_SETTING = 62;
    public static final int REQUEST_CODE_TO_GESTURE_VERIFY = 63;
    public static final int REQUEST_CODE_TO_BABY_INFO_EDIT = 64;
    public static final int REQUEST_CODE_ALBUM = 65;
    public static final int REQUEST_CODE_FORUM_TOPIC_DETAIL = 66;
    public static final int REQUEST_CODE_FORUM_CREATE_TOPIC = 67;
    public static final int REQUEST_CODE_FORUM_EDIT_TOPIC = 68;
    public static final int REQUEST_CODE_FORUM_TOPIC_LIST = 69;
    public static final int REQUEST_CODE_SELECT_BABY = 70;
    public static final int REQUEST_CODE_FORUM_MSG = 71;
    public static final int REQUEST_CODE_TO_FORUM = 72;
    public static final int REQUEST_CODE_TO_NEWS = 73;
    public static final int REQUEST_CODE_TO_BABY_APPLY_LIST = 74;
    public static final int REQUEST_CODE_TO_ATTENT_REQUEST = 75;
    public static final int REQUEST_CODE_TO_TREASURY_WEB = 76;
    public static final int REQUEST_CODE_TO_TREASURY_TAG_LIST = 77;
    public static final int REQUEST_CODE_TO_TREASURY_ALBUM = 78;
    public static final int REQUEST_CODE_TO_TREASURY_AUDIO_PLAY = 79;
    public static final int REQUEST_CODE_TO_PARENT_ASSIST = 80;
    public static final int REQUEST_CODE_TO_PARENT_AST_TASK = 81;
    public static final int REQUEST_CODE_TO_HELP = 82;
    public static final int REQUEST_CODE_RELATION_ASSIST = 83;
    public static final int REQUEST_CODE_ADD_RELATIVE_AST = 84;
    public static final int REQUEST_CODE_TO_TIMELINE = 85;
    public static final int REQUEST_CODE_TO_ABOUT = 86;
    public static final int REQUEST_CODE_TO_TREASURY_ADD_COMMENT = 87;
    public static final int REQUEST_CODE_TO_TREASURY_COMMENT_LIST = 88;
    public static final int REQUEST_CODE_TO_TREASURY_COMMENT_MSG = 89;
    public static final int REQUEST_CODE_TO_SELECT_ACT_TIME = 90;
    public static final int REQUEST_CODE_TO_SELECT_ACT_PRIVACY = 91;
    public static final int REQUEST_CODE_TO_EDIT_FAMILY = 92;
    public static final int REQUEST_CODE_TO_SEARCH_LOCATION = 93;
    public static final int REQUEST_CODE_TO_SELECT_LOCATION = 94;
    public static final int REQUEST_CODE_TO_EVENT_REG_CREATE = 95;
    public static final int REQUEST_CODE_TO_EVENT_GAME_CREATE= 96;
    public static final int REQUEST_CODE_TO_EVENT_POST_LIST = 97;
    public static final int REQUEST_CODE_TO_FORUM_GROUP_SEARCH = 98;
    public static final int REQUEST_CODE_TO_FORUM_ALL_GROUP = 99;
    public static final int REQUEST_CODE_TO_GET_COUPON = 100;
    public static final int REQUEST_CODE_TO_ORDER_DETAIL = 101;
    public static final int REQUEST_CODE_TO_ADDRESS_LIST = 102;
    public static final int REQUEST_CODE_TO_CREATE_ADDRESS = 103;
    public static final int REQUEST_CODE_TO_MALL_CUSTOMIZE = 104;
    public static final int REQUEST_CODE_TO_MALL_DETAIL = 105;
    public static final int REQUEST_CODE_TO_MALL_PAY = 106;
    public static final int REQUEST_CODE_TO_FORUM_GROUP_DETAIL = 107;
    public static final int REQUEST_CODE_TO_FORUM_HELP_TOPIC = 108;
    public static final int REQUEST_CODE_TO_RETURN_GOOD = 109;
    public static final int REQUEST_CODE_TO_SELECT_COUPON = 110;
    public static final int REQUEST_CODE_TO_SELECT_MANUAL_LOCATION = 111;
    public static final int REQUEST_CODE_TO_REGISTER_NEW = 112;
    /**
     * 114 is listed before 113; the order of declaration has no effect, only the values.
     */
    public static final int REQUEST_CODE_TO_ALREADYVERTIFY = 114;
    public static final int REQUEST_CODE_TO_VALIDATE_CODE = 113;
    public static final int REQUEST_CODE_TO_REGISTER_FINISH = 115;
    public static final int REQUEST_CODE_TO_EMAIL_BINDING = 116;
    public static final int REQUEST_CODE_TO_ADDRELATIVESHIP = 117;
    public static final int REQUEST_CODE_TO_SELECT_PRIVACY = 118;
    public static final int REQUEST_CODE_TO_RELATIVE_SELECTED = 119;
    public static final int REQUEST_CODE_TO_MERGE_BABY_TO_TIMELINE = 120;
    public static final int REQUEST_CODE_TO_ALERT_NOTIFY = 121;
    public static final int REQUEST_CODE_TO_STORY = 123;
    public static final int REQUEST_CODE_TO_DOWNLIST = 124;
    public static final int REQUEST_CODE_TO_FAV = 125;
    public static final int REQUEST_CODE_TO_ID_CARD = 126;
    public static final int REQUEST_CODE_TO_LOCAL_TIMELINE = 127;
    public static final int REQUEST_CODE_TO_PREPARE_ORDER = 128;
    public static final int REQUEST_CODE_TO_PGNT_INFO = 129;
    public static final int REQUEST_CODE_TO_PGNT_ADD_CHECK = 130;
    public static final int REQUEST_CODE_TO_PGNT_CUSTOM = 131;
    public static final int REQUEST_CODE_TO_CREATE_BABY = 132;
    public static final int REQUEST_CODE_TO_PGNT_CARE = 133;
    public static final int REQUEST_CODE_TO_REG_MULT = 134;
    public static final int REQUEST_CODE_TO_VIDEO_PLAY = 135;
    public static final int REQUEST_CODE_TO_ORIGINAL_FILE = 136;
    public static final int REQUEST_CODE_TO_ENTER_LOGI = 137;
    public static final int REQUEST_CODE_TO_EDIT_APPLY_RETURN = 138;
    public static final int REQUEST_CODE_TO_CREATE_TRIAL_REPORT = 139;
    public static final int REQUEST_CODE_TO_SALE_APPLY = 140;
    public static final int REQUEST_CODE_TO_FILE_CHOOSE = 141;
    public static final int REQUEST_CODE_TO_COMMUNITY_CREATE = 142;
    public static final int REQUEST_CODE_TO_EXPORT_SELECT = 143;
    public static final int REQUEST_CODE_TO_EXPORT_CUSTOM = 144;
    public static final int REUQEST_CODE_TO_COMMUNITY_MSG = 145;
    public static final int REQUEST_CODE_TO_COMMUNITY_POST_LIST = 146;
    public static final int REQUEST_CODE_TO_COMMUNITY_USER_LIST = 147;
    public static final int REQUEST_CODE_TO_COMMUNITY_FAILED_LIST = 148;
    public static final int REQUEST_CODE_TO_NAME_FIXED = 149;
    public static final int REUQEST_CODE_TO_MALL_MSG = 150;
    public static final int REUQEST_CODE_TO_CAL_DUE_DATE = 151;
    public static final int REQUEST_CODE_TO_COMMENT_ACTIVITY = 152;
    public static final int REQUEST_CODE_TO_IM_ROOMINFO = 153;
    public static final int REQUEST_CODE_TO_IM_PERSONINFO = 154;
    public static final int REQUEST_CODE_TO_IM_RELATIVE = 155;
    public static final int REQUEST_CODE_TO_IM_COMMUNITY = 156;
    public static final int REQUEST_CODE_TO_IM_CHAT = 157;
    public static final int REQUEST_CODE_TO_IM_EDIT = 158;
    public static final int REQUEST_CODE_TO_IM_GROUP = 159;
    public static final int REQUEST_CODE_TO_IM_BABY_INVITE = 160;
    public static final int REQUEST_CODE_TO_IM_COLLECTION = 161;
    public static final int REQUEST_CODE_TO_RELA_NICK_INPUT = 163;
    public static final int REQUEST_CODE_TO_CREATE_RANGE = 164;
    public static final int REQUEST_CODE_TO_VALIDATE_PWD = 165;
    /**
     * This code is 165, the same as REQUEST_CODE_TO_VALIDATE_PWD above, so a handler cannot tell
     * the two results apart by the code alone.
     */
    public static final int REQUEST_CODE_TO_IM_SHARE_RESULT = 165;
    public static final int REQUEST_CODE_SNS_NOT_BIND = 166;
    public static final int REQUEST_CODE_TO_SELECT_AT_PEOPLE = 167;
    public static final int REQUEST_CODE_TO_SEARCH_LIST = 168;
    public static final int REQUEST_CODE_TO_AREA = 169;
    public static final int REQUEST_CODE_TO_LOGIN_EMAIL= 170;
    public static final int REQUEST_CODE_TO_SEARCH_AREA = 171;
    public static final int REQUEST_CODE_TO_LIT_CLASS_SELECT_TYPE = 172;
    public static final int REQUEST_CODE_TO_LIT_CLASS_ADD_TYPE = 173;
    public static final int REQUEST_CODE_TO_LIT_CLASS_TEACHER_INFO = 174;
    public static final int REQUEST_CODE_TO_LIT_CLASS_INVITE_RESULT = 175;
    public static final int REQUEST_CODE_TO_LIT_CLASS_INFO = 176;
    public static final int REQUEST_CODE_TO_LIT_CLASS_COMPLETE_SHIP = 177;
    public static final int REQUEST_CODE_TO_LIT_CLASS_DYNAMIC = 178;
    public static final int REQUEST_CODE_TO_CREATE_LIT_CLASS = 179;
    public static final int REQUEST_CODE_TO_MEMBER_LIST = 180;
    public static final int REQUEST_CODE_TO_SELECT_BABY = 181;
    public static final int REQUEST_CODE_TO_NOTICE_LIST = 182;
    public static final int REQUEST_CODE_TO_SUB_SCRIPTION_LIST =183;
    public static final int REQUEST_CODE_TO_WORK_TYPE_SUBMIT =184;
    public static final int REQUEST_NEW_SUBMIT = 185;
    public static final int REQUEST_CODE_TO_SHARE_BABYLIST = 186;
    public static final int REQUEST_CODE_SHARE_TO_TIMELNE = 187;
    public static final int REQUEST_CODE_TO_EDIT_MILE_STONE = 188;
    public static final int REQUEST_CODE_TO_SCAN_QR_CODE = 189;
    public static final int REQUEST_CODE_TO_PGNT_WEIGHT = 190;
    public static final int REQUEST_CODE_TO_EDIT_PGNT_WEIGHT = 191;
    /**
     * The codes jump from 191 to 200 here. The value 201 below is also used by
     * SELECT_FILE_FROM_GALLERY.
     */
    public static final int REQUEST_CODE_TO_COMMUNITY_SHARE_RESULT = 200;
    public static final int REQUEST_CODE_TO_AGREE_REGISTER_PROFILE_RESULT = 201;
    public static final int REQUEST_CODE_TO_NEW_TOPIC = 202;
    public static final int SDK_INT_GINGERBREAD = 10;

    /**
     * Verification-message purposes; -1 marks an invalid purpose and 0 to 5 are the valid ones.
     */
    public static final int SEND_MSG_TYPE_INVALID  = -1;
    public static final int SEND_MSG_TYPE_LOGIN  = 0;
    public static final int SEND_MSG_TYPE_REGISTER_NEW = 1;
    public static final int SEND_MSG_TYPE_VALIDATE  = 2;
    public static final int SEND_MSG_TYPE_MULT_REGISTER  = 3;
    public static final int SEND_MSG_TYPE_CANCELLATION  = 4;
    public static final int SEND_MSG_TYPE_CODE_INPUT  = 5;


    /**
     * Load states: 0 marks a finished load, and 1, 2 and 3 mark a first load, a refresh and a load
     * of more items.
     */
    public static final int GET_FINISH = 0;
    public static final int GET_FOR_FIRST = 1;
    public static final int GET_FOR_REFRESH = 2;
    public static final int GET_FOR_MORE = 3;

    /**
     * 0xFF is 255 and 0xABC is 2748; both differ from the platform's RESULT_OK (-1) and
     * RESULT_CANCELED (0).
     */
    public static final int RESULT_STICKER_OK = 0xFF;
    public static final int RESULT_FINISH = 0xABC;

    /**
     * A prefix string; callers append their own suffix to it.
     */
    public static final String PAGER_ITEM_TAG_HEAD = "pager_item_";

    /**
     * Media request codes 201 to 213, declared out of numeric order; within this group each value
     * is distinct, but 201 equals REQUEST_CODE_TO_AGREE_REGISTER_PROFILE_RESULT.
     */
    public static final int SELECT_FILE_FROM_GALLERY = 201;
    public static final int SELECT_PHOTO_FROM_CLOUD_ALBUM = 207;
    public static final int SELECT_VIDEO_FROM_CLOUD_ALBUM = 208;
    public static final int SELECT_MEDIA_FROM_CAPTURE = 212;
    public static final int EDIT_PHOTO_FROM_BCAMERA = 210;
    public static final int EDIT_VIDEO_FROM_BCAMERA = 211;
    public static final int VIDEO_CLIP = 204;
    public static final int SELECT_FILES_TO_STICKER_EDITOR = 213;

    /**
     * Two text sizes, 16 and 14; their unit is decided where they are applied.
     */
    public static final int VACCINE_CODE_NORMAL_SIZE = 16;
    public static final int VACCINE_CODE_HINT_SIZE = 14;

    /**
     * 221 and 220 sit just above the media codes and below the 223 to 227 block that follows.
     */
    public static final int REQUEST_CODE_BACK_TO_BBSTORY_EDIT = 221;

    public static final int REQUEST_CODE_TO_BBSTORY_EDIT = 220;

    /**
     * Request codes 223 to 227; 222 is not used by any constant in this class.
     */
    public static final int REQUEST_CODE_TO_COPY_RELATIVE = 223;
    public static final int REQUEST_CODE_TO_CHANGE_MODEL = 224;
    public static final int REQUEST_CODE_TO_PARENT_TOOLS = 225;
    public static final int REQUEST_CODE_TO_CREATE_BABY_IN_PARENT = 226;
    public static final int REQUEST_CODE_TO_FT_LIST = 227;




    /**
     * A single threshold of 100; its unit depends on where it is compared.
     */
    public static final int KEYBOARD_HEIGHT  = 100;

    /**
     * Per-feature photo limits, from 3 for feedback up to 12 here.
     */
    public static final int MAX_PHOTO_PREGNENT_CHECK  = 12;

    public static final int MAX_PHOTO_USER_REPORT  = 9;
    public static final int MAX_PHOTO_EVENT_REPORT  = 8;
    public static final int MAX_PHOTO_FEEDBACK = 3;
    public static final int MAX_PHOTO_MALL_COMMENT = 4;
    public static final int MAX_PHOTO_IM_SEND = 9;


    /**
     * List page size and upload or import limits. MAX_IMPORT_PHOTOS at 99 is larger than the mall
     * limit of 60.
     */
    public static final int MAX_SINGLE_LIST_COUNT = 20;

    public static final int MAX_VIDEO_NUM = 9;

    public static final int MAX_UPLOAD_TRY_COUNT = 20;
    public static final int MAX_PHOTOS_PER_ACTIVITY = 20;
    public static final int MAX_IMPORT_PHOTOS = 99;
    public static final int MAX_IMPORT_PHOTOS_MALL = 60;

    /**
     * The two results of checkPlurals: 0 for every count other than one, and 1 for exactly one.
     */
    public static final int PLURALS_OTHER = 0;
    public static final int PLURALS_ONE = 1;


    /**
     * Stays null until the first getDataFormat call, then holds that string for the life of the
     * process.
     */
    private static String dataFormat = null;
    /**
     * Loads R.string.data_format_1 once and caches it. Later calls ignore their context and return
     * the cached text, so a language change after the first call does not change the result. The
     * first call must pass a usable context.
     */
    public static String getDataFormat(
            Context context){
        if(dataFormat == null){
            dataFormat = context.getString(R.string.data_format_1);
        }
        return dataFormat;
    }

    private static Toast toast = null;

    /**
     * The overloads that take no duration show a long toast; the showFastTipInfo overloads below
     * show a short one. Every one of them ends in postToast or postToastRes.
     */
    public static void showTipInfo(Context mContext, String tipInfo) {
        showTipInfo(mContext, tipInfo, Toast.LENGTH_LONG);
    }

    public static void showTipInfo(Context mContext, @StringRes int resId) {
        showTipInfo(mContext, resId, Toast.LENGTH_LONG);
    }

    /**
     * Short-duration forms of showTipInfo; they share the same toast slot, so a fast tip replaces
     * a long tip that is still showing.
     */
    public static void showFastTipInfo(Context mContext, String tipInfo) {
        showTipInfo(mContext, tipInfo, Toast.LENGTH_SHORT);
    }

    public static void showFastTipInfo(Context mContext, @StringRes int resId) {
        showTipInfo(mContext, resId, Toast.LENGTH_SHORT);
    }

    /**
     * A text message goes straight to postToast. The resource overload below goes to postToastRes,
     * which looks up the text before posting.
     */
    public static void showTipInfo(Context mContext, String tipInfo, int duration) {
        postToast(mContext, tipInfo, duration);
    }

    public static void showTipInfo(Context mContext, @StringRes int resId, int duration) {
        postToastRes(mContext, resId, duration);
    }

    /**
     * Built at class load on the main Looper, so the toast helpers may be called from any thread.
     * Each Toast is then created, cancelled and shown on the main thread in the order the calls
     * were posted.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Defers the work to the main thread. Cancelling the previous toast before making the new one
     * keeps at most one plain toast on screen. NotFoundException is logged and any other exception
     * is printed, so a failed toast never reaches the caller.
     */
    private static void postToast(final Context context, final String msg, final int duration){
        mainHandler.post(new Runnable(){
            public void run(){
                try {
                    if (toast != null){
                        toast.cancel();
                    }
                    // The application context is passed to the Toast, so the toast does not hold
                    // on to the context the caller passed in.
                    toast = Toast.makeText(context.getApplicationContext(), msg, duration);
                    toast.show();
                } catch (Resources.NotFoundException e) {
                    Log.e("com.dw.btime", "Can't find resource");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Unlike postToast, this resolves the string resource on the caller's thread before posting,
     * so the runnable only shows text that is already known.
     */
    private static void postToastRes(final Context context, @StringRes final int rid, final int duration){
        // Starts as an empty string; if the id is missing, the log line is written and a toast
        // with empty text is still posted.
        String str = "";
        try {
            str = context.getResources().getString(rid);
        } catch (Resources.NotFoundException e) {
            Log.e("com.dw.btime", "Can't find resource");
        }

        // str is reassigned above, so a final copy is needed for the anonymous Runnable to capture
        // it.
        final String msg = str;
        mainHandler.post(new Runnable(){
            public void run(){
                try {
                    if (toast != null){
                        toast.cancel();
                    }
                    toast = Toast.makeText(context.getApplicationContext(), msg, duration);
                    toast.show();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Shared by showCenterToast, showHdCenterToast, showHdErrorToast, showCustomThemeMessage,
     * showCouponMessage and showSecKillToast. Showing any of them cancels whichever of these is
     * up, but leaves the plain toast field alone, so a plain toast and a custom one can be visible
     * together.
     */
    private static Toast centerToast = null;
    /**
     * Long-duration form; it goes through the duration overload and then on to the full-position
     * form.
     */
    public static void showCustomThemeMessage(
            Context context,
            @StringRes int resId) {
        showCustomThemeMessage(context, resId, Toast.LENGTH_LONG);
    }

    /**
     * Text form of the same long-duration entry point.
     */
    public static void showCustomThemeMessage(Context context, CharSequence text) {
        showCustomThemeMessage(context, text, Toast.LENGTH_LONG);
    }

    public static void showCustomThemeMessage(
            Context context,
            @StringRes int resId,
            int duration) {
        // getText keeps styled spans, unlike getString. It runs on the caller's thread, so an
        // unknown id throws NotFoundException to the caller instead of being caught inside the
        // runnable.
        CharSequence text = context.getResources().getText(resId);
        showCustomThemeMessage(context, text, duration);
    }

    public static void showCustomThemeMessage(
            Context context,
            CharSequence text,
            int duration) {
        // Converts 55 dp into pixels for the vertical offset. At a density of 2.0 that gives 110;
        // at 2.625 it gives 144.375, which the cast cuts to 144.
        int y = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 55,context.getResources().getDisplayMetrics());
        // Passes the literal 55 as the gravity, 0 as the x offset and the converted pixel value as
        // the y offset.
        showCustomThemeMessage(context, text, duration, 55, 0, y);
    }

    /**
     * The string id is resolved inside the runnable, so a missing resource is swallowed by the
     * catch and no toast appears. The Toast from makeText only serves as a carrier; its view is
     * replaced by center_toast, and the text goes into that layout's message view.
     */
    public static void showCenterToast(
            final Context context,
            final int resId){
        mainHandler.post(new Runnable(){
            public void run(){
                try {
                    if (centerToast != null){
                        centerToast.cancel();
                    }
                    String text = context.getResources().getString(resId);
                    centerToast = Toast.makeText(
                            context.getApplicationContext(),
                            text, Toast.LENGTH_SHORT);
                    // This inflater comes from the application context, while the other custom
                    // toasts inflate with the caller's context.
                    LayoutInflater inflater =
                            (LayoutInflater)context.getApplicationContext().getSystemService(
                                    Context.LAYOUT_INFLATER_SERVICE);
                    // Inflating with a null parent means the layout's root is not given layout
                    // params from a parent.
                    View v = inflater.inflate(R.layout.center_toast, null);
                    final TextView tv = (TextView) v.findViewById(
                            R.id.message);
                    // Empty text leaves whatever text the layout itself defines in the message
                    // view.
                    if(!TextUtils.isEmpty(text)){
                        tv.setText(text);
                    }
                    centerToast.setView(v);
                    // Centres the toast on screen with no offset.
                    centerToast.setGravity(Gravity.CENTER, 0, 0);
                    centerToast.show();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Same flow as showCenterToast, but it inflates hd_center_toast through the caller's context
     * and gives the view a click listener.
     */
    public static void showHdCenterToast(
            final Context context,
            final int resId){
        mainHandler.post(new Runnable(){
            public void run(){
                try {
                    if (centerToast != null){
                        centerToast.cancel();
                    }
                    String text = context.getResources().getString(resId);
                    centerToast = Toast.makeText(
                            context.getApplicationContext(),
                            text, Toast.LENGTH_SHORT);
                    LayoutInflater inflater =
                            (LayoutInflater)context.getSystemService(
                                    Context.LAYOUT_INFLATER_SERVICE);
                    View v = inflater.inflate(R.layout.hd_center_toast, null);
                    // swallow clicks on the toast view
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    final TextView tv = (TextView) v.findViewById(
                            R.id.message);
                    if(!TextUtils.isEmpty(text)){
                        tv.setText(text);
                    }
                    centerToast.setView(v);
                    centerToast.setGravity(Gravity.CENTER, 0, 0);
                    centerToast.show();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Builds a full-screen toast. The root view is sized to the whole screen and consumes clicks.
     * The window flags are then replaced through reflection before show(). Any failure, including
     * a lookup of private fields that fails, is swallowed and the toast is not shown.
     */
    public static void showHdErrorToast(
            final Context context,
            @StringRes final int resId){
        mainHandler.post(new Runnable(){
            public void run(){
                try {
                    if (centerToast != null){
                        centerToast.cancel();
                    }
                    String text = context.getResources().getString(resId);
                    centerToast = Toast.makeText(
                            context.getApplicationContext(),
                            text, Toast.LENGTH_SHORT);
                    LayoutInflater inflater =
                            (LayoutInflater)context.getSystemService(
                                    Context.LAYOUT_INFLATER_SERVICE);
                    View v = inflater.inflate(R.layout.toast_hd_custom_error, null);
                    // Screen size in pixels from ScreenUtils; it becomes both the width and the
                    // height of the root view.
                    int widths = ScreenUtils.getScreenWidth(context.getApplicationContext());
                    int heights = ScreenUtils.getScreenHeight(context.getApplicationContext());
                    final TextView tv = (TextView) v.findViewById(
                            R.id.message);
                    View rootView = v.findViewById(R.id.root_view);
                    ViewGroup.LayoutParams p = rootView.getLayoutParams();
                    // If the inflated root has no layout params, new ones of full-screen size are
                    // made; either way they are applied on the next line.
                    if (p != null) {
                        p.width = widths;
                        p.height = heights;
                    } else
                        p = new ViewGroup.LayoutParams(widths, heights);
                    rootView.setLayoutParams(p);
                    // An empty listener on the full-screen root makes it take any click that lands
                    // on the toast.
                    rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    if(!TextUtils.isEmpty(text)){
                        tv.setText(text);
                    }
                    centerToast.setView(v);
                    centerToast.setDuration(Toast.LENGTH_SHORT);
                    centerToast.setGravity(Gravity.CENTER, 0, 0);
                    // adjust the window flags of the toast through its private fields
                    Object mTN = getPrivateField(centerToast, "mTN");
                    // If the toast class has no declared field mTN, getPrivateField throws, the
                    // catch below runs and show() is skipped. The null check only guards a field
                    // whose value is null.
                    if (mTN != null) {
                        Object mParams = getPrivateField(mTN, "mParams");
                        // The instanceof check keeps the cast from failing when mParams has some
                        // other type.
                        if (mParams != null && (mParams instanceof WindowManager.LayoutParams)) {
                            WindowManager.LayoutParams params = (WindowManager.LayoutParams) mParams;
                            // The assignment replaces every existing flag with just these two,
                            // rather than adding them to the flags already set.
                            params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                        }
                    }
                    centerToast.show();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * getDeclaredField searches only the fields declared by the object's runtime class, not
     * inherited ones, and throws NoSuchFieldException when the name is absent. setAccessible lifts
     * the Java access check so a private value can be read.
     */
    private static Object getPrivateField(Object object, String fieldName) throws NoSuchFieldException, IllegalAccessException {
        Field field = object.getClass().getDeclaredField(fieldName);
        if (field != null) {
            field.setAccessible(true);
            return field.get(object);
        }
        return null;
    }

    /**
     * Every showCustomThemeMessage overload ends here. Unlike the other custom toasts, the text is
     * set without an emptiness check, and the caller picks the gravity and both offsets. A missing
     * resource is logged; any other exception is dropped.
     */
    public static void showCustomThemeMessage(
            final Context context,
            final CharSequence text,
            final int duration,
            final int gravity,
            final int xOffset,
            final int yOffset){
        mainHandler.post(new Runnable(){
            public void run(){
                try {
                    if (centerToast != null){
                        centerToast.cancel();
                    }
                    centerToast = Toast.makeText(
                            context.getApplicationContext(),
                            text, duration);
                    LayoutInflater inflater =
                            (LayoutInflater)context.getSystemService(
                                    Context.LAYOUT_INFLATER_SERVICE);
                    View v = inflater.inflate(R.layout.custom_theme_toast, null);
                    final TextView tv = (TextView) v.findViewById(
                            R.id.message);
                    tv.setText(text);
                    centerToast.setView(v);
                    // Gravity and offsets come straight from the caller; the two-argument forms
                    // pass 55, 0 and the 55 dp value in pixels.
                    centerToast.setGravity(gravity, xOffset, yOffset);
                    centerToast.show();
                } catch (Resources.NotFoundException e) {
                    Log.e("com.dw.btime", "Can't find resource");
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Two-line toast with a title and a message, shown short and centred. An empty title or
     * message leaves the layout's own text in that view.
     */
    public static void showCouponMessage(
            final Context context,
            final CharSequence title,
            final CharSequence msg){
        mainHandler.post(new Runnable(){
            public void run(){
                try {
                    if (centerToast != null){
                        centerToast.cancel();
                    }
                    centerToast = Toast.makeText(
                            context.getApplicationContext(),
                            msg, Toast.LENGTH_SHORT);
                    LayoutInflater inflater =
                            (LayoutInflater)context.getSystemService(
                                    Context.LAYOUT_INFLATER_SERVICE);
                    View v = inflater.inflate(R.layout.coupon_remind_toast, null);
                    final TextView t_tv = (TextView) v.findViewById(
                            R.id.tv_coupon_toast_title);
                    if(!TextUtils.isEmpty(title)) {
                        t_tv.setText(title);
                    }
                    final TextView tv = (TextView) v.findViewById(
                            R.id.tv_coupon_toast_msg);
                    if(!TextUtils.isEmpty(msg)){
                        tv.setText(msg);
                    }
                    centerToast.setView(v);
                    centerToast.setGravity(Gravity.CENTER, 0, 0);
                    centerToast.show();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * The string is looked up inside the runnable, so a missing id is logged and nothing is shown.
     * No gravity is set, so the toast appears at the platform's default position, and it stays up
     * for the long duration.
     */
    public static void showSecKillToast(
            final Context context,
            @StringRes final int resId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (centerToast != null) {
                        centerToast.cancel();
                    }
                    centerToast = Toast.makeText(
                            context.getApplicationContext(),
                            context.getResources().getString(resId),
                            Toast.LENGTH_LONG);
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
                    View v = inflater.inflate(R.layout.mall_seckill_toast, null);
                    final TextView msg = (TextView) v.findViewById(R.id.msg);
                    // setText with the id looks up the same resource again, this time for the
                    // custom layout's msg view.
                    msg.setText(resId);
                    centerToast.setView(v);
                    centerToast.show();
                } catch (Resources.NotFoundException e) {
                    Log.e("com.dw.btime", "Can't find resource");
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * 显示错误信息
     * @param context
     * @param error 错误信息
     */
    public static void showError(Context context, String error) {
        // A null or empty message shows nothing.
        if (TextUtils.isEmpty(error)) {
            return;
        }
        // Uses postToast, so this error replaces any tip shown through showTipInfo and is replaced
        // by the next one.
        postToast(context, error, Toast.LENGTH_LONG);
    }

    /**
     * 显示错误信息
     * @param context
     * @param err 错误码
     */
    public static void showError(Context context, int err) {
        // Defaults to the long duration.
        showError(context, err, Toast.LENGTH_LONG);
    }

    /**
     * 显示错误信息
     * @param context
     * @param err 错误码
     * @param duration 显示时长，如Toast.LENGTH_LONG
     */
    public static void showError(Context context, int err, int duration) {
        // Stays null for any code not listed below, and the empty check at the end then shows
        // nothing. For example, an err of 0 produces no toast.
        String msg = null;
        switch(err) {
            // Each case picks one string resource. Codes that share a message repeat the same
            // lookup instead of falling through, except 200, which falls into 201.
            case 103:
                msg = context.getResources().getString(R.string.err_audio_file_no_exist);
                break;
            case 108:
                msg = context.getResources().getString(R.string.err_activity_creating);
                break;

            //网络错误
            case 200:
            // 200, 201, 202 and 1004 all end with err_network; for example, an err of 1004 shows
            // the same text as 201.
            case 201:
                msg = context.getResources().getString(R.string.err_network);
                break;
            case 202:
                msg = context.getResources().getString(R.string.err_network);
                break;
            case 1004:
                msg = context.getResources().getString(R.string.err_network);
                break;

            //用户错误
            case 2001:
                msg = context.getResources().getString(R.string.err_user_invalid_username);
                break;
            case 2002:
                msg = context.getResources().getString(R.string.err_user_invalid_password);
                break;
            case 2003:
                msg = context.getResources().getString(R.string.err_user_user_existed);
                break;
            case 2004:
                msg = context.getResources().getString(R.string.err_user_invalid_email);
                break;
            case 2005:
                msg = context.getResources().getString(R.string.err_user_invalid_phonenumber);
                break;
            case 2006:
                msg = context.getResources().getString(R.string.err_user_invalid_account_pwd);
                break;
            case 2007:
                msg = context.getResources().getString(R.string.err_user_username_existed);
                break;
            case 2008:
                msg = context.getResources().getString(R.string.err_user_username_illicit);
                break;
            case 2009:
                msg = context.getResources().getString(R.string.err_user_email_existed);
                break;
            // 2011 shows the same message as 2006.
            case 2011:
                msg = context.getResources().getString(R.string.err_user_invalid_account_pwd);
                break;
            case 2012:
                msg = context.getResources().getString(R.string.err_user_phonenumber_existed);
                break;
            case 2017:
                msg = context.getResources().getString(R.string.err_user_bind_exist);
                break;
            case 2018:
                msg = context.getResources().getString(R.string.err_user_hasbinded_exist);
                break;
            case 2019:
                msg = context.getResources().getString(R.string.err_user_has_onlyone_account);
                break;
            case 2020:
                msg = context.getResources().getString(R.string.err_user_not_current_user);
                break;

            //活动错误
            case 3002:
                msg = context.getResources().getString(R.string.err_activity_operation_by_owner);
                break;
            case 3003:
                msg = context.getResources().getString(R.string.err_activity_invalid_actid);
                break;

            //亲友关系
            case 7001:
                msg = context.getResources().getString(R.string.err_baby_relative_existed);
                break;
            case 7002:
                msg = context.getResources().getString(R.string.err_baby_relative_not_existed);
                break;
            case 7003:
                msg = context.getResources().getString(R.string.err_baby_relative_binded);
                break;
            case 7005:
                msg = context.getResources().getString(R.string.err_baby_invalid_secret);
                break;
            case 7006:
                msg = context.getResources().getString(R.string.err_invite_code_invalid);
                break;

            case 9003:
                msg = context.getResources().getString(R.string.str_forum_topic_tip);
                break;
            case 9004:
                msg = context.getResources().getString(R.string.err_already_faved);
                break;
            case 9005:
                msg = context.getResources().getString(R.string.str_forum_user_blacked);
                break;
            case 9007:
                msg = context.getResources().getString(R.string.str_forum_is_selected);
                break;
            case 9010:
                msg = context.getResources().getString(R.string.str_forum_user_silenced);
                break;
            case 14007:
                msg = context.getResources().getString(R.string.error_mall_coupon_has_used);
                break;
            case 14011:
                msg = context.getResources().getString(R.string.str_mall_address_list_is_full);
                break;
            // 14020 shows the same message as 14007.
            case 14020:
                msg = context.getResources().getString(R.string.error_mall_coupon_has_used);
                break;
            case 14022:
                msg = context.getResources().getString(R.string.error_mall_coupon_has_added);
                break;
            case 14023:
                msg = context.getResources().getString(R.string.error_mall_coupon_added_error);
                break;
            case 14024:
                msg = context.getResources().getString(R.string.error_mall_coupon_is_lack);
                break;
            case 14025:
                msg = context.getResources().getString(R.string.error_mall_coupon_not_exist);
                break;
            case 14026:
                msg = context.getResources().getString(R.string.str_mall_coupon_has_overdue);
                break;
            case 14050:
                msg = context.getResources().getString(R.string.error_mall_logistice_not_exist);
                break;
            case 15005:
                msg = context.getResources().getString(R.string.str_event_post_can_not_delete_tip);
                break;
            case 15006:
                msg = context.getResources().getString(R.string.str_event_topic_is_closed_tip);
                break;
            default:
                break;
        }
        // Only a resolved, non-empty message is posted, with the duration the caller gave.
        if (!TextUtils.isEmpty(msg)) {
            postToast(context, msg, duration);
        }
    }

    /**
     * Creates Config.CAMERA_DIR if needed and returns an absolute path of the form IMG_ plus a
     * yyyyMMdd_HHmmssSSS timestamp plus .jpg. The mkdirs result is not checked, so the path can
     * point into a folder that was not created. No file is created, only the name.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getPhotoFileNameForCameraCapture() {
        String fileName = null;
        File dir = new File(Config.CAMERA_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        Date date = new Date(System.currentTimeMillis());
        // A new formatter on each call, so no SimpleDateFormat instance is shared between threads.
        // The millisecond field makes two calls in the same second still differ.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
        fileName = dir.getAbsolutePath() + "/IMG_" + dateFormat.format(date) + ".jpg";
        return fileName;
    }

    /**
     * Returns null when external storage is not mounted or when the temp folder cannot be created.
     * Otherwise it returns VID_ plus a yyyyMMdd_HHmmss timestamp plus .mp4 inside
     * Config.VIDEO_CAPTURE_TEMP_DIR.
     */
    public static String getVideoFileNameForCameraCapture() {
        String fileName = null;
        // The mounted state is compared without regard to case.
        if (!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return fileName;
        }
        fileName = "VID_";
        File dir = new File(Config.VIDEO_CAPTURE_TEMP_DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            Log.d("CameraSample", "failed to create directory");
            return null;
        }
        // Seconds are the finest unit here, so two calls within one second return the same path.
        // The formatter uses the default locale.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String mediaFile = dir.getPath() + File.separator + fileName + timeStamp + ".mp4";
        return mediaFile;
    }

    /**
     * Must run on the main thread. It passes every argument to a new UpgradeHelper's
     * showUpgradeDialog and returns the helper that method gives back, so the caller can keep hold
     * of it.
     */
    @MainThread
    public static UpgradeHelper showDownloadAPKDlg(final Context context,
                                final String title,
                                final String releaseNote,
                                final String fileURL,
                                final String fileName,
                                final String fileSize,
                                final String fileDate,
                                final String fileHash,
                                final String fileSignature,
                                final boolean remind) {
        return new UpgradeHelper().showUpgradeDialog(context, title, releaseNote, fileURL, fileName, fileSize, fileDate,
                fileHash, fileSignature, remind);
    }

    /**
     * Shows the offline prompt at most once per setting of the flag. The flag is cleared before
     * the dialog is built, so a second call returns at once even if the first dialog is still
     * open.
     */
    public static void showOffLinePrompt(final Context context) {
        Config cfg = BTEngine.singleton().getConfig();
        if (cfg.isNeedOffLinePrompt()) {
            cfg.setNeedOffLinePrompt(false);
            // -1 is passed for the negative button text and null for the listener, leaving the
            // dialog with only the OK button.
            BTDialog.showCommonDialog(context, R.string.str_prompt, R.string.str_off_line_prompt,
                    R.layout.bt_custom_hdialog, true, R.string.str_ok, -1, null);
        }
    }

    /**
     * Chooses a message resource from the activity's ownership and the baby's relative count,
     * chooses a media-type word from type, and formats the first with the second. Type 0, 1 or 2
     * is required; any other value leaves typeRid at -1, and resolving it throws
     * Resources.NotFoundException.
     */
    public static String getDeleteActPrompt(Context context, BabyData baby, long actID, int type) {
        String str = null;
        int descRid = -1;
        // A null baby means baby id 0 is used for the activity lookup.
        long babyID = 0;
        if (baby != null) {
            babyID = baby.getBID();
        }
        Activity activity = BTEngine.singleton().getActivityMgr().findActivity(babyID, actID);
        if (activity != null) {
            long owner = 0;
            // A null owner counts as 0, which matches the current user only if the UID is also 0.
            if (activity.getOwner() != null) {
                owner = activity.getOwner();
            }
            boolean isOwner = false;
            if (owner == BTEngine.singleton().getUserMgr().getUID()) {
                isOwner = true;
            }
            if (isOwner) {
                boolean needShare = false;
                // More than one relative selects str_act_delete_2. A null baby or a null or small
                // count selects str_act_delete_3; for example, a count of 1 gives delete_3.
                if (baby != null && baby.getRelativesNum() != null && baby.getRelativesNum() > 1) {
                    needShare = true;
                }
                if (needShare) {
                    descRid = R.string.str_act_delete_2;
                } else {
                    descRid = R.string.str_act_delete_3;
                }
            } else {
                // Any owner other than the current user selects str_act_delete_1.
                descRid = R.string.str_act_delete_1;
            }
        }
        // descRid is still -1 only when the activity was not found, and then str_act_delete_4 is
        // used.
        if (descRid < 0) {
            descRid = R.string.str_act_delete_4;
        }

        int typeRid = -1;
        if (type == 0) {
            typeRid = R.string.str_media_record;
        } else if (type == 1) {
            typeRid = R.string.str_media_reomve_photo;
        } else if (type == 2) {
            typeRid = R.string.str_media_reomve_video;
        }
        String typeStr = context.getResources().getString(typeRid);
        // The chosen description resource is formatted with the media-type word as its argument.
        str = context.getString(descRid, typeStr);
        return str;
    }

    /**
     * Same decision as the overload above, but the baby is looked up from the baby manager by id,
     * and only when the current user owns the activity. A missing baby falls to str_act_delete_3.
     */
    public static String getDeleteActPrompt(Context context, long babyId, long actID, int type) {
        String str = null;
        int descRid = -1;
        Activity activity = BTEngine.singleton().getActivityMgr().findActivity(babyId, actID);
        if (activity != null) {
            long owner = 0;
            if (activity.getOwner() != null) {
                owner = activity.getOwner();
            }
            boolean isOwner = false;
            if (owner == BTEngine.singleton().getUserMgr().getUID()) {
                isOwner = true;
            }
            if (isOwner) {
                boolean needShare = false;
                BabyData babyData = BTEngine.singleton().getBabyMgr().getBaby(babyId);
                if (babyData != null && babyData.getRelativesNum() != null && babyData.getRelativesNum() > 1) {
                    needShare = true;
                }
                if (needShare) {
                    descRid = R.string.str_act_delete_2;
                } else {
                    descRid = R.string.str_act_delete_3;
                }
            } else {
                descRid = R.string.str_act_delete_1;
            }
        }
        if (descRid < 0) {
            descRid = R.string.str_act_delete_4;
        }

        int typeRid = -1;
        if (type == 0) {
            typeRid = R.string.str_media_record;
        } else if (type == 1) {
            typeRid = R.string.str_media_reomve_photo;
        } else if (type == 2) {
            typeRid = R.string.str_media_reomve_video;
        }
        String typeStr = context.getResources().getString(typeRid);
        str = context.getString(descRid, typeStr);
        return str;
    }

    /**
     * Looks up the class activity with actID first and litId second, then uses the activity-based
     * overload. A failed lookup yields null, which that overload answers with str_act_delete_4.
     */
    public static String getDeleteLitActPrompt(Context context, long actID, long litId, int type) {
        com.bravero.webser.litclass.api.Activity activity = BTEngine.singleton().getLitClassMgr().findActivity(actID, litId);
        return getDeleteLitActPrompt(context, activity, type);
    }

    /**
     * Class activities have no relative-count check: the owner always gets str_act_delete_3,
     * anyone else gets str_act_delete_1, and a null activity gets str_act_delete_4. The type must
     * be 0, 1 or 2, as in getDeleteActPrompt.
     */
    public static String getDeleteLitActPrompt(Context context, com.bravero.webser.litclass.api.Activity activity, int type) {
        String str = null;
        int descRid = -1;
        if (activity != null) {
            long owner = 0;
            if (activity.getOwner() != null) {
                owner = activity.getOwner();
            }
            boolean isOwner = false;
            if (owner == BTEngine.singleton().getUserMgr().getUID()) {
                isOwner = true;
            }
            if (isOwner) {
               descRid = R.string.str_act_delete_3;
            } else {
                descRid = R.string.str_act_delete_1;
            }
        }
        if (descRid < 0) {
            descRid = R.string.str_act_delete_4;
        }

        int typeRid = -1;
        if (type == 0) {
            typeRid = R.string.str_media_record;
        } else if (type == 1) {
            typeRid = R.string.str_media_reomve_photo;
        } else if (type == 2) {
            typeRid = R.string.str_media_reomve_video;
        }
        String typeStr = context.getResources().getString(typeRid);
        str = context.getString(descRid, typeStr);
        return str;
    }

    /**
     * Joins the baby age and, when asked, the location with one literal space. If the age is
     * empty, the location alone is returned; if both are empty, the result is "". A null info
     * returns "" at once.
     */
    public static String getBirthAndLoc(Context context, ForumUserInfo info, boolean showLocation) {
        if (info == null) {
            return "";
        }
        // normalDue is false, so a birthday in the future is shown through
        // BTDateUtils.getDueDateString instead of the fixed due-time text.
        String birth = getBabyAge(context, info.getBabyBirthday(), false);
        if (showLocation) {
            String loc = getLocation(context, info);
            if (TextUtils.isEmpty(birth)) {
                if (!TextUtils.isEmpty(loc)) {
                    birth = loc;
                }
            } else {
                if (!TextUtils.isEmpty(loc)) {
                    birth += " ";
                    birth += loc;
                }
            }
        }
        return birth;
    }

    /**
     * Returns "" for a null birth. A future birth returns due-date text. Otherwise it counts full
     * years, months and days between the two dates at zero time of day, borrowing days from the
     * previous month and months from the year. From the result it picks one of four age strings.
     */
    public static String getBabyAge(Context context, Date birth, boolean normalDue) {
        if (birth == null) {
            return "";
        }
        Date now = new Date();
        // Only a birth time strictly later than now takes this branch; a birth earlier today still
        // counts as past.
        if (birth.getTime() > now.getTime()) {
            if (normalDue) {
                return context.getResources().getString(R.string.str_baby_due_time);
            } else {
                return BTDateUtils.getDueDateString(context, birth, null, false, false);
            }
        }

        // Both dates go through DateUtils.getCustomTimeInMillis with zero for the time fields, so
        // the time of day does not change the day difference.
        long millsBirth = DateUtils.getCustomTimeInMillis(birth, 0, 0, 0, 0);
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(millsBirth);

        long millsNow = DateUtils.getCustomTimeInMillis(now, 0, 0, 0, 0);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(millsNow);

        // Calendar.MONTH counts from zero, but only differences are taken, so that offset cancels
        // out.
        int days = c2.get(Calendar.DAY_OF_MONTH) - c1.get(Calendar.DAY_OF_MONTH);
        int months = c2.get(Calendar.MONTH) - c1.get(Calendar.MONTH);
        int years = c2.get(Calendar.YEAR) - c1.get(Calendar.YEAR);
        // Borrows a month when the day-of-month went negative. Example: birth day 20, today day 10
        // with a 28-day previous month. Days starts at -10, months drops by one, and days becomes
        // 28 - 20 + 10 = 18.
        if (days < 0) {
            --months;
            c2.add(Calendar.MONTH, -1);
            // If the previous month is no longer than the birth day-of-month, days becomes today's
            // day-of-month. Example: birth day 31, today day 15 after a 30-day month gives 15
            // days.
            if (c2.getActualMaximum(Calendar.DATE) > c1.get(Calendar.DAY_OF_MONTH)) {
                days = c2.getActualMaximum(Calendar.DATE) - c1.get(Calendar.DAY_OF_MONTH) + c2.get(Calendar.DAY_OF_MONTH);
            } else {
                days = c2.get(Calendar.DAY_OF_MONTH);
            }
        }

        // Borrows a year when the month difference is negative. Example: a raw month difference of
        // -6 becomes 6 and years drops by one.
        if (months < 0) {
            months += 12;
            months = months % 12;
            --years;
        }

        String age = "";
        // Once a full year has passed, only years are shown. Six or more extra months select
        // str_forum_topic_detail_baby_age_4, otherwise age_3. For example, 1 year and 6 months
        // passes 1 to age_4.
        if (years > 0) {
            if (months >= 6) {
                age = context.getResources().getString(R.string.str_forum_topic_detail_baby_age_4, years);
            } else {
                age = context.getResources().getString(R.string.str_forum_topic_detail_baby_age_3, years);
            }
        } else if (months > 0) {
            age = context.getResources().getString(R.string.str_forum_topic_detail_baby_age_2, months);
        } else {
            // Under one month the day count is shown plus one, so a baby born today shows 1.
            age = context.getResources().getString(R.string.str_forum_topic_detail_baby_age_1, days + 1);
        }

        return age;
    }

    /**
     * A non-empty free-text location is returned unchanged. Otherwise the numeric province and
     * city are looked up in the provinces.xml asset and turned into a label. Returns "" for null
     * info, for no usable ids, or when the lookup gives nothing.
     */
    public static String getLocation(Context context, ForumUserInfo info) {
        String loc = "";
        if (info == null) {
            return loc;
        }
        if (!TextUtils.isEmpty(info.getLocation())) {
            return info.getLocation();
        }
        int prov = -1;
        int city = -1;
        if (!TextUtils.isEmpty(info.getProvince())) {
            // A non-numeric province or city string throws NumberFormatException, which the
            // IOException catch below does not handle, so it reaches the caller.
            prov = Integer.valueOf(info.getProvince());
        }
        if (!TextUtils.isEmpty(info.getCity())) {
            city = Integer.valueOf(info.getCity());
        }
        // At least one id must be zero or more; with both at -1 no asset is opened and "" is
        // returned.
        if (prov >= 0 || city >= 0) {
            String[] objs = null;
            try {
                objs = ProvinceUtils.getProvinceStringById(context.getResources().getAssets().open(
                        "provinces.xml"), prov, city);
                if (objs != null) {
                    // For province ids 11, 12, 31 and 50, only the first entry is used, even when
                    // a second one exists.
                    if (prov == 11 || prov == 12 || prov == 31 || prov == 50) {
                        if (objs.length > 0) {
                            loc = objs[0];
                        }
                    }
                    // Province 400 uses the first entry when the city is 16 or 1000, and the
                    // second entry for any other city, as long as that entry is present and
                    // non-empty.
                    if (TextUtils.isEmpty(loc) && prov == 400) {
                        if (city == 16 || city == 1000) {
                            if (objs.length > 0 && !TextUtils.isEmpty(objs[0])) {
                                loc = objs[0];
                            }
                        } else {
                            if (objs.length > 1 && !TextUtils.isEmpty(objs[1])) {
                                loc = objs[1];
                            }
                        }
                    }
                    // Fallback when nothing was chosen yet. With a city other than 1000 and at
                    // least two entries, both non-empty entries are joined with a space, or
                    // whichever one is non-empty is used. A single-entry result stays empty in
                    // that case, and city 1000 uses the first entry alone.
                    if (TextUtils.isEmpty(loc)) {
                        if (city != 1000) {
                            if (objs.length > 1) {
                                if (!TextUtils.isEmpty(objs[0]) && !TextUtils.isEmpty(objs[1])) {
                                    loc = objs[0] + " " + objs[1];
                                } else if (!TextUtils.isEmpty(objs[0])) {
                                    loc = objs[0];
                                } else if (!TextUtils.isEmpty(objs[1])) {
                                    loc = objs[1];
                                }
                            }
                        } else {
                            if (objs.length > 0 && !TextUtils.isEmpty(objs[0])) {
                                loc = objs[0];
                            }
                        }
                    }

                    if (!TextUtils.isEmpty(loc)) {
                        // Removes every occurrence of the str_other text. replaceAll treats that
                        // text as a regular expression, so any special regex characters in it are
                        // interpreted, not matched literally.
                        loc = loc.replaceAll(context.getResources().getString(R.string.str_other), "");
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return loc;
    }

    /**
     * A null baby type counts as 0 when the age is computed through Utils.getBabyAge. The
     * separator comes from the str_event_space resource, not a literal space as in the
     * ForumUserInfo overload.
     */
    public static String getBirthAndLoc(Context context, UserData userData, boolean showLocation) {
        if (userData == null) {
            return "";
        }

        int babyType = 0;
        if (userData.getBabyType() != null) {
            babyType = userData.getBabyType();
        }
        String birth = Utils.getBabyAge(context, userData.getBabyBirthday(), babyType);
        if (showLocation) {
            String loc = getLocation(context, userData);
            if (TextUtils.isEmpty(birth)) {
                if (!TextUtils.isEmpty(loc)) {
                    birth = loc;
                }
            } else {
                if (!TextUtils.isEmpty(loc)) {
                    birth += context.getResources().getString(R.string.str_event_space);
                    birth += loc;
                }
            }
        }
        return birth;
    }

    /**
     * Age comes from the birth, type and reference date passed in; userData is used only for the
     * location, and getLocation returns "" for a null userData.
     */
    public static String getBirthAndLoc(Context context, UserData userData, Date birth, int babyType, Date cur, boolean showLocation) {
        String str = Utils.getBabyAge(context, birth, cur, babyType);
        if (showLocation) {
            String loc = getLocation(context, userData);
            if (TextUtils.isEmpty(str)) {
                if (!TextUtils.isEmpty(loc)) {
                    str = loc;
                }
            } else {
                if (!TextUtils.isEmpty(loc)) {
                    str += context.getResources().getString(R.string.str_event_space);
                    str += loc;
                }
            }
        }
        return str;
    }

    /**
     * Same decision as the ForumUserInfo overload, except that a free-text location is passed
     * through BTLocationUtils.transLocation before it is returned. Integer.valueOf can throw
     * NumberFormatException here too.
     */
    public static String getLocation(Context context, UserData userData) {
        String loc = "";
        if (userData == null) {
            return loc;
        }
        if (!TextUtils.isEmpty(userData.getLocation())) {
            return BTLocationUtils.transLocation(userData.getLocation(), context);
        }
        int prov = -1;
        int city = -1;
        if (!TextUtils.isEmpty(userData.getProvince())) {
            prov = Integer.valueOf(userData.getProvince());
        }
        if (!TextUtils.isEmpty(userData.getCity())) {
            city = Integer.valueOf(userData.getCity());
        }
        if (prov >= 0 || city >= 0) {
            String[] objs = null;
            try {
                objs = ProvinceUtils.getProvinceStringById(context.getResources().getAssets().open(
                        "provinces.xml"), prov, city);
                if (objs != null) {
                    if (prov == 11 || prov == 12 || prov == 31 || prov == 50) {
                        if (objs.length > 0) {
                            loc = objs[0];
                        }
                    }
                    if (TextUtils.isEmpty(loc) && prov == 400) {
                        if (city == 16 || city == 1000) {
                            if (objs.length > 0 && !TextUtils.isEmpty(objs[0])) {
                                loc = objs[0];
                            }
                        } else {
                            if (objs.length > 1 && !TextUtils.isEmpty(objs[1])) {
                                loc = objs[1];
                            }
                        }
                    }
                    if (TextUtils.isEmpty(loc)) {
                        if (city != 1000) {
                            if (objs.length > 1) {
                                if (!TextUtils.isEmpty(objs[0]) && !TextUtils.isEmpty(objs[1])) {
                                    loc = objs[0] + " " + objs[1];
                                } else if (!TextUtils.isEmpty(objs[0])) {
                                    loc = objs[0];
                                } else if (!TextUtils.isEmpty(objs[1])) {
                                    loc = objs[1];
                                }
                            }
                        } else {
                            if (objs.length > 0 && !TextUtils.isEmpty(objs[0])) {
                                loc = objs[0];
                            }
                        }
                    }

                    if (!TextUtils.isEmpty(loc)) {
                        loc = loc.replaceAll(context.getResources().getString(R.string.str_other), "");
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return loc;
    }

    /**
     * Asks the user to set a screen name. The positive button opens PersonInfoInput for the
     * screen-name field with the current name filled in, and carries fixAction and id in the
     * Intent. context must be an android.app.Activity, because it is cast to start the screen for
     * a result with REQUEST_CODE_TO_NAME_FIXED.
     */
    public static void showFixNameErrorDlg(final Context context, final int fixAction, final long id) {
        BTDialog.showCommonDialog(context, R.string.str_prompt, R.string.str_community_your_name_empty,
                R.layout.bt_custom_hdialog, true, R.string.str_community_go_fix, R.string.str_cancel,
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {

                            UserData userData = BTEngine.singleton().getUserMgr().getMyUserData();
                            String loc = "";
                            if (userData != null) {

                                // Without user data, an empty string is sent as the last value.
                                loc = userData.getScreenName();
                            }
                            Intent intent = new Intent(context, PersonInfoInput.class);
                            intent.putExtra(CommonUI.EXTRA_EDIT_PERSON_INFO_TYPE, AccountEditType.ACCOUNT_EDIT_SCREEN_NAME);
                            intent.putExtra(CommonUI.EXTRA_LAST_EDIT_PERSON_INFO, loc);
                            intent.putExtra(EXTRA_COMMUNITY_FIX_ACTION, fixAction);
                            intent.putExtra(EXTRA_ID, id);
                            intent.putExtra(EXTRA_COMMUNITY_FIX_NAME, true);
                            ((android.app.Activity) context).startActivityForResult(intent, REQUEST_CODE_TO_NAME_FIXED);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Runs runnable on MyApplication.mHandler once duration has passed, counting startTime as
     * already spent. Example: startTime 300 and duration 800 delay it by 500; startTime 900 posts
     * it at once. With no handler, the runnable never runs.
     */
    public static void delayLoading(Runnable runnable, int startTime, int duration) {
        if (MyApplication.mHandler != null) {
            if (startTime < duration) {
                MyApplication.mHandler.postDelayed(runnable, duration - startTime);
            } else {
                MyApplication.mHandler.post(runnable);
            }
        }
    }

    /**
     * Uses a fixed duration of 800.
     */
    public static void delayLoading(Runnable runnable, int startTime) {
        delayLoading(runnable, startTime, 800);
    }

    /**
     * Removes a pending delayLoading runnable. It does nothing for a null runnable or a missing
     * handler, and it cannot stop a runnable that has already started.
     */
    public static void cleanLoading(Runnable runnable) {
        if (MyApplication.mHandler != null && runnable != null) {
            MyApplication.mHandler.removeCallbacks(runnable);
        }
    }

    /**
     * Exactly 1 returns PLURALS_ONE; 0, negative numbers and any other count return PLURALS_OTHER.
     */
    public static int checkPlurals(int count) {
        if (count != 1) {
            return PLURALS_OTHER;
        } else {
            return PLURALS_ONE;
        }
    }

    /**
     * The cast keeps only the low 32 bits. For example, 4294967297L casts to 1 and returns
     * PLURALS_ONE, while 1L also returns PLURALS_ONE.
     */
    public static int checkPlurals(long count) {
        if ((int)count != 1) {
            return PLURALS_OTHER;
        } else {
            return PLURALS_ONE;
        }
    }

    /**
     * True for every type from 2 through 5 and for 6, so the range 2 to 6 is accepted; 0, 1, 7 and
     * any other value return false.
     */
    public static boolean isSupportGroupType(int type) {
        return type == 2
                || type == 4
                || type == 5
                || type == 3
                || type == 6;
    }

    /**
     * Share targets numbered 0 to 11, each distinct, with -1 for no target.
     */
    public static final class ShareType {
        public static final int SHARE_NONE = -1;
        public static final int SHARE_WCHAR = 0;
        public static final int SHARE_WCHAR_TIMELINE = 1;
        public static final int SHARE_QQ = 2;
        public static final int SHARE_QQ_ZONE = 3;
        public static final int SHARE_SINA = 4;
        public static final int SHARE_TENCENT = 5;
        public static final int SHARE_SMS = 6;
        public static final int SHARE_COPY = 7;
        public static final int SHARE_REPORT = 8;
        public static final int SHARE_COMMUNITY = 9;
        public static final int SHARE_IM = 10;
        public static final int SHARE_QBB_TIMELINE = 11;
    }
}
