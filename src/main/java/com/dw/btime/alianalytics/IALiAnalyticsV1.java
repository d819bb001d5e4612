/*
 * Holds the fixed vocabulary of an analytics layer as public static final fields: page names,
 * parameter keys, event labels, behavior-type names and the values those parameters can take.
 * Almost every field is a String literal, and six are int codes. There are no methods and no
 * mutable state, so there is no call order to follow, and callers read the fields through the
 * class name. Each field is a compile-time constant, so the compiler copies its value into every
 * class that references it, and a changed value only takes effect where those classes are
 * recompiled. Fields are grouped by banner comments and, mostly, by naming prefix rather than by
 * nested types.
 */
package com.dw.btime.alianalytics;

/**
 * Every member is a static final field set from a literal, so the class carries no instance state.
 * Equal literals are interned, so two fields with the same text refer to one String object. Such
 * fields also cannot both appear as case labels in one switch, because the compiler rejects the
 * duplicate label.
 */
public class IALiAnalyticsV1 {

    /******************************************  begin page *************************************************/

    public static final String ALI_PAGE_MAIN_TAB = "Main_Tab";

    /**
     * Page values from here on mostly join capitalised words with underscores, but the field name
     * is not a reliable guide to the exact text. Any code that matches on a page string must use
     * the value as written, including its case.
     */
    public static final String ALI_PAGE_QBB_TIMELINE = "Qbb_Timeline";
    public static final String ALI_PAGE_QBB_FIRSTTIME = "Qbb_FirstTime";
    public static final String ALI_PAGE_QBB_GROWTH = "Qbb_Growth";
    public static final String ALI_PAGE_QBB_VACCIN = "Qbb_Vaccin";
    /**
     * The detail page's value begins with the text of ALI_PAGE_QBB_VACCIN, so a startsWith test on
     * "Qbb_Vaccin" also matches "Qbb_Vaccin_Detail" and the later "Qbb_Vaccin_Add". Use equals
     * when only the base page is meant.
     */
    public static final String ALI_PAGE_QBB_VACCIN_DETAIL = "Qbb_Vaccin_Detail";
    public static final String ALI_PAGE_QBB_CLOUD_ALBUM = "Qbb_Cloud_Album";
    public static final String ALI_PAGE_QBB_ACTIVITY_DETAIL = "Qbb_Activity_Detail";
    /**
     * The field name shortens a word that the value spells out: the value here is
     * "Eva_Milestone_Detail", and ALI_PAGE_EVA_MS_EDIT likewise holds "Eva_Milestone_Edit".
     * Matching on the recorded string therefore needs the full word.
     */
    public static final String ALI_PAGE_EVA_MS_DETAIL = "Eva_Milestone_Detail";
    public static final String ALI_PAGE_EVA_LIST = "Eva_List";
    public static final String ALI_PAGE_EVA_START = "Eva_Start";
    public static final String ALI_PAGE_EVA_MS_EDIT = "Eva_Milestone_Edit";
    /**
     * The field names in this pair mix case (Growth, Vaccine) unlike their neighbours. Java
     * identifiers are case-sensitive, so references must use exactly this spelling, while the
     * values themselves follow the usual capitalised pattern.
     */
    public static final String ALI_PAGE_Growth_BABY_LIST = "Growth_Baby_List";
    public static final String ALI_PAGE_Vaccine_BABY_LIST = "Vaccine_Baby_List";
    public static final String ALI_PAGE_PARENT_EVA_BABY_LIST = "Parent_Eva_Baby_List";

    public static final String ALI_PAGE_COPY_SELECT_RELATIVE = "Copy_Select_Relative";

    /**
     * The plain and the _New register pages are separate fields with distinct values, e.g.
     * "Register_Phone_Complete" against "Register_Phone_Complete_New". Neither value equals the
     * other, though the plain one is a prefix of the _New one.
     */
    public static final String ALI_PAGE_REGISTER_PHONE_COMPLETE = "Register_Phone_Complete";
    public static final String ALI_PAGE_REGISTER_PHONE_COMPLETE_NEW = "Register_Phone_Complete_New";
    public static final String ALI_PAGE_REGISTER_PHONE_INPUT = "Register_Phone_Input";
    public static final String ALI_PAGE_REGISTER_PHONE_INPUT_NEW = "Register_Phone_Input_New";
    public static final String ALI_PAGE_DONT_DISTURB = "Dont_Disturb";
    /**
     * The three find-password values share the "Find_Password" stem, and ALI_PAGE_FIND_PASSWORD is
     * a prefix of the other two. A startsWith test on it therefore matches all three pages, and
     * equals matches only the first.
     */
    public static final String ALI_PAGE_FIND_PASSWORD_SET = "Find_Password_Set";
    public static final String ALI_PAGE_FIND_PASSWORD_CODE_INPUT = "Find_Password_Code_Input";
    public static final String ALI_PAGE_FIND_PASSWORD = "Find_Password";
    public static final String ALI_PAGE_CHANGE_PASSWORD = "Change_Password";
    /**
     * "Login" is also the value of ALI_BHV_TYPE_LOGIN, so both fields are the same interned
     * String. A comparison by value cannot tell which of the two constants produced it, and both
     * cannot be case labels in one switch.
     */
    public static final String ALI_PAGE_LOGIN = "Login";
    /**
     * The email and fast login values extend "Login" with a suffix. A prefix test on
     * ALI_PAGE_LOGIN would count all three login pages together.
     */
    public static final String ALI_PAGE_LOGIN_EMAIL = "Login_Email";
    public static final String ALI_PAGE_LOGIN_FAST = "Login_Fast";

    public static final String ALI_PAGE_UPLOAD_PHOTO = "Upload_Photo";
    /**
     * These two ad page values join their words without an underscore ("AdScreen", "AdPre"),
     * unlike most page values. The AdScreen behavior names further down begin with the same
     * "AdScreen" text followed by an underscore.
     */
    public static final String ALI_PAGE_ADSCREEN = "AdScreen";
    public static final String ALI_PAGE_ADPRE = "AdPre";
    public static final String ALI_PAGE_VIDEO_PLAY = "Video_Play";
    /**
     * The value is "VideoTrim", not text built from the field's CLIP wording, and it has no
     * underscore. Code that looks for this page by string must use "VideoTrim".
     */
    public static final String ALI_PAGE_VIDEO_CLIP = "VideoTrim";
    public static final String ALI_PAGE_VIDEO_SETTING = "Video_Setting";
    public static final String ALI_PAGE_CAMERA = "Camera";
    /**
     * Two related page values, "Activity_Photo_Largeview" and "Album_Photo_Largeview", live in
     * their own fields further down. Each has its own text, and "Photo_Largeview" is a suffix of
     * both but a prefix of neither.
     */
    public static final String ALI_PAGE_PHOTO_LARGE_VIEW = "Photo_Largeview";
    public static final String ALI_PAGE_BABYLIST = "Baby_List";
    /**
     * "Create_Baby" is also held by ALI_BHV_TYPE_CREATE_BABY, so the page name and the behavior
     * name are one interned String and cannot be told apart by value alone.
     */
    public static final String ALI_PAGE_CREATE_BABY = "Create_Baby";
    /**
     * The value adds "Add_Baby_" in front of the gender step. It shares no prefix with
     * ALI_PAGE_CREATE_BABY, so grouping the baby pages by prefix will not join them.
     */
    public static final String ALI_PAGE_ADD_BABY_CHOOSE_GENDER = "Add_Baby_Choose_Gender";

    public static final String ALI_PAGE_SETTING_NEWS_BABYLIST = "Setting_News_Babylist";

    /**
     * "Parent" is a prefix of every Parent_ page value below, e.g.
     * "Parent_Task".startsWith("Parent") is true. Only an equals test singles out this page.
     */
    public static final String ALI_PAGE_PARENT = "Parent";

    /**
     * The Idea pages all begin with "Idea_", and "Idea_Main" is the shortest of them. The hot and
     * newest main pages insert their word before "_Main" rather than after it.
     */
    public static final String ALI_PAGE_IDEA_MAIN = "Idea_Main";
    public static final String ALI_PAGE_IDEA_HOT_MAIN = "Idea_Hot_Main";
    public static final String ALI_PAGE_IDEA_NEWEST_MAIN = "Idea_Newest_Main";
    public static final String ALI_PAGE_IDEA_QUESTION_DETAIL = "Idea_Question_Detail";
    public static final String ALI_PAGE_IDEA_COMMENT_LIST = "Idea_Comment_List";
    public static final String ALI_PAGE_IDEA_ANSWER_DETAIL = "Idea_Answer_Detail";
    /**
     * The word order in the values differs from the field names: ALI_PAGE_IDEA_ANSWER_ADD holds
     * "Idea_Add_Answer" and ALI_PAGE_IDEA_QUESTION_ADD holds "Idea_Add_Question". Callers must use
     * the field rather than rebuild the text from its name.
     */
    public static final String ALI_PAGE_IDEA_ANSWER_ADD = "Idea_Add_Answer";
    public static final String ALI_PAGE_IDEA_QUESTION_ADD = "Idea_Add_Question";
    /**
     * The value "Idea_Answer_Add_Comment" has the word "Answer", which the field name does not
     * contain.
     */
    public static final String ALI_PAGE_IDEA_ADD_COMMENT = "Idea_Answer_Add_Comment";

    /**
     * "Message" is a prefix of every "Message_" page below, so an equals test is needed to isolate
     * the top message page. ALI_PAGE_MSG_NOTIFICATION uses "Msg_" instead and is not matched by
     * that prefix.
     */
    public static final String ALI_PAGE_MESSAGE = "Message";
    public static final String ALI_PAGE_MESSAGE_INTERACTION = "Message_Interaction";
    public static final String ALI_PAGE_MESSAGE_INTERACTION_FOLLOW = "Message_Interaction_Follow";
    public static final String ALI_PAGE_MESSAGE_INTERACTION_LIKE = "Message_Interaction_Like";
    public static final String ALI_PAGE_MESSAGE_SUBSCRIPTION = "Message_Subscription";
    public static final String ALI_PAGE_MESSAGE_ENTERPRISE = "Message_Enterprise";
    /**
     * The activity detail values nest: "Message_Activity" is a prefix of
     * "Message_Activity_Detail", while the Lit and LitClass variants put their word after
     * "Message_" and so do not start with "Message_Activity".
     */
    public static final String ALI_PAGE_MESSAGE_ACTIVITY = "Message_Activity";
    public static final String ALI_PAGE_MESSAGE_ACTIVITY_DETAIL = "Message_Activity_Detail";
    public static final String ALI_PAGE_MESSAGE_LIT_ACTIVITY_DETAIL = "Message_Lit_Activity_Detail";
    public static final String ALI_PAGE_MESSAGE_LITCLASS_ACTIVITY = "Message_LitClass_Activity";
    public static final String ALI_PAGE_MSG_NOTIFICATION = "Msg_Notification";

    /**
     * The IM pages use an upper-case "IM_" prefix in both field and value. ALI_PAGE_ROOM_INPUT at
     * the end of this group is the one value written with "Im_".
     */
    public static final String ALI_PAGE_IM_CONTACT_LIST = "IM_Contact_List";
    public static final String ALI_PAGE_IM_AT_LIST = "IM_At_List";
    public static final String ALI_PAGE_IM_BABY_RELATIVE = "IM_Baby_Relative";
    public static final String ALI_PAGE_IM_CONTACT_SEARCH = "IM_Contact_Search";
    public static final String ALI_PAGE_IM_P2P = "IM_P2P";
    public static final String ALI_PAGE_IM_COMMUNITTY_FANS = "IM_Community_Fans";
    public static final String ALI_PAGE_IM_COMMUNITTY_FANS_SEARCH = "IM_Community_Fans_Search";
    public static final String ALI_PAGE_IM_CREATE_ROOM = "IM_Create_Room";
    public static final String ALI_PAGE_IM_NEW_HOST_LIST = "IM_New_Host_List";
    public static final String ALI_PAGE_IM_ROOM_LIST = "IM_Room_List";
    public static final String ALI_PAGE_IM_ROOM_USER_LIST = "IM_Room_User_List";
    public static final String ALI_PAGE_IM_ROOM_INFO = "IM_Room_Info";
    public static final String ALI_PAGE_IM_ROOM_USER_SEARCH = "IM_Room_User_Search";
    public static final String ALI_PAGE_IM_GROUP_SEARCH = "IM_Group_Search";
    public static final String ALI_PAGE_IM_RELATIVE_SEARCH = "IM_Relative_Search";
    public static final String ALI_PAGE_IM_USER_OPER = "IM_User_Oper";
    public static final String ALI_PAGE_IM_SEARCH = "IM_Search";
    public static final String ALI_PAGE_IM_ROOM = "IM_Room";
    /**
     * The value extends "IM_Create_Room", so a prefix test on ALI_PAGE_IM_CREATE_ROOM also matches
     * this selected-user page.
     */
    public static final String ALI_PAGE_IM_CREATE_ROOM_SELECTED_USER = "IM_Create_Room_Selected_User";
    public static final String ALI_PAGE_IM_MORE_USER_INFO = "IM_More_User_Info";
    public static final String ALI_PAGE_IM_USER_DETAIL = "IM_User_Detail";
    public static final String ALI_PAGE_IM_SHARE_LIST = "IM_Share_List";
    public static final String ALI_PAGE_IM_SERVICE = "IM_Service";
    public static final String ALI_PAGE_IM_COLLECTION_LIST = "IM_Collection_List";
    /**
     * Its value starts with "Im_" rather than "IM_". String comparison is case-sensitive, so
     * "Im_Room_Input".startsWith("IM_") is false and this page falls outside any "IM_" prefix
     * grouping.
     */
    public static final String ALI_PAGE_ROOM_INPUT = "Im_Room_Input";

    /**
     * These two values begin with "Page_", as do ALI_PAGE_QUESTION_LIST, ALI_PAGE_APP_MONITOR and
     * ALI_PAGE_BASE further down. The prefix is part of the stored text and not something added
     * when the value is used.
     */
    public static final String ALI_PAGE_TIMELINE_CELL = "Page_Timeline_Cell";
    public static final String ALI_PAGE_TIMELINE_INVITE = "Page_Timeline_Invite";

    public static final String ALI_PAGE_ACTIVITY_SEARCH = "Activity_Search";
    public static final String ALI_PAGE_ACT_LOCATION_TAB = "Act_Location_Tab";
    public static final String ALI_PAGE_RELATIVE_INFO = "Relative_Info";
    /**
     * "Edit_RelationShip" and "Finish_RelationShip" spell the word with a capital S inside it. A
     * case-sensitive match on "Relationship" will not find these two values.
     */
    public static final String ALI_PAGE_EDIT_RELATIONSHIP = "Edit_RelationShip";
    public static final String ALI_PAGE_FINISH_RELATIONSHIP = "Finish_RelationShip";
    public static final String ALI_PAGE_INVITE_CODE = "Invite_Code";
    public static final String ALI_PAGE_FAVORITE_ALBUM = "Favorite_Album";
    public static final String ALI_PAGE_SELECT_ACT_PRIVACY = "Select_Act_Privacy";
    public static final String ALI_PAGE_SELECT_ACT_TIME = "Select_Act_Time";
    /**
     * The news values nest: "News_List" stands alone, while "News_Collection_List" and
     * "News_Collection_Search" share the "News_Collection_" stem, and "News_Item_Detail" has a
     * stem of its own.
     */
    public static final String ALI_PAGE_NEWS_LIST = "News_List";
    public static final String ALI_PAGE_NEWS_COLLECTION_LIST = "News_Collection_List";
    public static final String ALI_PAGE_NEWS_COLLECTION_SEARCH = "News_Collection_Search";
    public static final String ALI_PAGE_NEWS_ITEM_DETAIL = "News_Item_Detail";
    public static final String ALI_PAGE_COLLECTION_ITEM = "Collection_Item";
    /**
     * The parenting task values do not share one prefix: two begin "Parent_Task_Pro_" and the item
     * list begins "Parenting_Task_Pro_". A prefix test on either stem matches only part of this
     * trio.
     */
    public static final String ALI_PAGE_PARENTING_TASK_PRO_DONE = "Parent_Task_Pro_Done";
    public static final String ALI_PAGE_PARENTING_TASK_PRO_DETAIL = "Parent_Task_Pro_Detail";
    public static final String ALI_PAGE_PARENTING_TASK_PRO_ITEM_LIST = "Parenting_Task_Pro_Item_List";
    public static final String ALI_PAGE_PARENT_BABY_LIST = "Parent_Baby_List";
    public static final String ALI_PAGE_PARENT_BABY_SETTING = "Parent_Baby_Setting";
    public static final String ALI_PAGE_PARENT_GROUP = "Parent_Group";
    public static final String ALI_PAGE_PARENT_COMPLETE_TASK_LIST = "Parent_Complete_Task_List";
    public static final String ALI_PAGE_PARENT_ACTIVITY_DONE = "Parent_Activity_Done";
    /**
     * Several fields whose names lack the word hold values that contain "Parent_Assist_", for
     * example this one ("Parent_Assist_Task_Preview"), ALI_PAGE_PARENT_DAILY_NEWS_HISTORY and
     * ALI_PAGE_PARENT_MORE_TOOL. Grouping by value prefix therefore puts them with the Assist
     * pages.
     */
    public static final String ALI_PAGE_PARENT_TASK_PREVIEW = "Parent_Assist_Task_Preview";
    public static final String ALI_PAGE_PARENT_TASK_DONE = "Parent_Task_Done";
    public static final String ALI_PAGE_PARENT_TASK = "Parent_Task";
    /**
     * "Parent_Assist" is a prefix of every "Parent_Assist_" value in this class, including those
     * whose field names do not mention Assist.
     */
    public static final String ALI_PAGE_PARENT_ASSIST = "Parent_Assist";
    public static final String ALI_PAGE_PARENT_ASSIST_COMPLETE_TASK_LIST = "Parent_Assist_Complete_Task_List";
    public static final String ALI_PAGE_PARENT_ASSIST_EMOTION_DONE = "Parent_Assist_Emotion_Done";
    public static final String ALI_PAGE_PARENT_ASSIST_EVALUATION = "Parent_Assist_Evaluation";
    public static final String ALI_PAGE_PARENT_ASSIST_EVALUATION_DONE = "Parent_Assist_Evaluation_Done";
    public static final String ALI_PAGE_PARENT_ASSIST_TASK_DETAIL = "Parent_Assist_Task_Detail";
    public static final String ALI_PAGE_PARENT_DAILY_NEWS_HISTORY = "Parent_Assist_Daily_News_History";
    public static final String ALI_PAGE_PARENT_DEMO_PLAY = "Parent_Demo_Play";
    public static final String ALI_PAGE_PARENT_MORE_TOOL = "Parent_Assist_More_Tool";
    public static final String ALI_PAGE_BABY_BEAN = "Baby_Bean";
    public static final String ALI_PAGE_GUARDIAN_LIST = "Guardian_List";
    public static final String ALI_PAGE_SYSTEM_MESSAGE = "System_Message";
    /**
     * The text "Pregnant" is also held by ALI_VALUE_TYPE_PREGNANT and ALI_VALUE_TYPE_TAB_PGNT. All
     * three fields are the same interned String, so a value on its own does not say which one was
     * meant.
     */
    public static final String ALI_PAGE_PREGNANT = "Pregnant";
    public static final String ALI_PAGE_PREGNANT_INDEX_ADD = "Pregnant_Index_Add";
    public static final String ALI_PAGE_PREGNANT_CUSTOM_INSPECTION = "Pregnant_Custom_Inspection";
    public static final String ALI_PAGE_PREGNANT_INSPECTION_RECORD = "Pregnant_Inspection_Record";
    public static final String ALI_PAGE_PREGNANT_PROJECT_ADD = "Pregnant_Project_Add";
    public static final String ALI_PAGE_PREGNANT_WEIGHT = "Pregnant_Weight";
    public static final String ALI_PAGE_CAL_DUEDATE = "Cal_DueDate";
    /**
     * The overlay value extends the list value with "_Overlay", so the list page's string is a
     * prefix of the overlay page's string.
     */
    public static final String ALI_PAGE_COMMUNITY_BATCH_FOLLOW_LIST = "Community_Batch_Follow_List";
    public static final String ALI_PAGE_COMMUNITY_BATCH_FOLLOW_LIST_OVERLAY = "Community_Batch_Follow_List_Overlay";
    public static final String ALI_PAGE_COMMUNITY_ADD_COMMENT = "Community_Add_Comment";
    public static final String ALI_PAGE_COMMUNITY_ADD_POST = "Community_Add_Post";
    public static final String ALI_PAGE_COMMUNITY_ADD_POST_CONFIRM = "Community_Add_Post_Confirm";
    public static final String ALI_PAGE_COMMUNITY_ADD_REPLY = "Community_Add_Reply";
    public static final String ALI_PAGE_COMMUNITY_APPLY_FOR_HOT = "Community_Apply_For_Hot";
    public static final String ALI_PAGE_COMMUNITY_CHOOSE_EXPERT = "Community_Choose_Expert";
    public static final String ALI_PAGE_COMMUNITY_COLLECTION_LIST = "Community_Collection_List";
    public static final String ALI_PAGE_COMMUNITY_COMMENT_DETAIL = "Community_Comment_Detail";
    public static final String ALI_PAGE_COMMUNITY_FANS_LIST = "Community_Fans_List";
    public static final String ALI_PAGE_COMMUNITY_FOLLOW = "Community_Follow";
    public static final String ALI_PAGE_COMMUNITY_FOLLOWD_USER_LIST = "Community_Followed_User_List";
    public static final String ALI_PAGE_COMMUNITY_FOLLOWED_LIST = "Community_Followed_List";
    public static final String ALI_PAGE_COMMUNITY_FOOT_PRINT = "Community_Foot_Print";
    public static final String ALI_PAGE_COMMUNITY_FRESH_POST_LIST = "Community_Fresh_Post_List";
    public static final String ALI_PAGE_COMMUNITY_HOT_COMMENT_LIST = "Community_Hot_Comment_List";
    public static final String ALI_PAGE_COMMUNITY_LIKE_USER_LIST = "Community_Like_User_List";
    /**
     * All Community_ page values start with the text of ALI_PAGE_COMMUNITY ("Community_"). That
     * field's trailing underscore keeps the tab value "Community" from matching such a prefix
     * test.
     */
    public static final String ALI_PAGE_COMMUNITY_MAIN = "Community_Main";
    public static final String ALI_PAGE_COMMUNITY_POST_DETAIL = "Community_Post_Detail";
    public static final String ALI_PAGE_COMMUNITY_SEARCH = "Community_Search";
    public static final String ALI_PAGE_COMMUNITY_SEARCH_USER_LIST = "Community_Search_User_List";
    public static final String ALI_PAGE_COMMUNITY_SEARCH_USER_RESULT = "Community_Search_User_Result";
    public static final String ALI_PAGE_COMMUNITY_TAG_DETAIL = "Community_Tag_Detail";
    public static final String ALI_PAGE_COMMUNITY_TAG_MORE = "Community_Tag_More";
    public static final String ALI_PAGE_COMMUNITY_TRACK_LIST = "Community_Track_List";
    public static final String ALI_PAGE_COMMUNITY_USER_INFO = "Community_User_Info";
    public static final String ALI_PAGE_COMMUNITY_USER_LIKE_LIST = "Community_User_Like_List";
    /**
     * The Treasury comment and reply pages use their own "Treasury_" prefix, separate from the
     * Community_Add_Comment and Community_Add_Reply values above.
     */
    public static final String ALI_PAGE_TREASURY_ADD_COMMENT = "Treasury_Add_Comment";
    public static final String ALI_PAGE_TREASURY_ADD_REPLY = "Treasury_Add_Reply";
    public static final String ALI_PAGE_CLASS_CREATE = "Class_Create";
    /**
     * The Event_ values mix topic, post, own and report pages under one "Event_" prefix.
     * ALI_EVENT_LABEL_EVENTV3 ("EventV3") has no underscore and is not matched by it.
     */
    public static final String ALI_PAGE_EVENT_TOPIC_LIST = "Event_Topic_List";
    public static final String ALI_PAGE_EVENT_TOPIC_EXPLAIN = "Event_Topic_Explain";
    public static final String ALI_PAGE_EVENT_POST_LIST = "Event_Post_List";
    public static final String ALI_PAGE_EVENT_POST_DETAIL = "Event_Post_Detail";
    public static final String ALI_PAGE_EVENT_POST_ADD = "Event_Post_Add";
    public static final String ALI_PAGE_EVENT_OWN_LIST = "Event_Own_List";
    public static final String ALI_PAGE_EVENT_REPORT_ADD = "Event_Report_Add";
    public static final String ALI_PAGE_EVENT_REPORT_LIST = "Event_Report_List";
    public static final String ALI_PAGE_TEACHER_INFO = "Teacher_Info";
    /**
     * The value is "ActivityCreateLine", which shares no words with the field name. This page can
     * only be recognised by that exact string.
     */
    public static final String ALI_PAGE_TIME_LINE_LOCAL = "ActivityCreateLine";
    /**
     * The Bbstory values share "Bbstory_", and the two NewYear pages further share
     * "Bbstory_NewYear_". The theme preview and theme store pages share "Bbstory_Theme_".
     */
    public static final String ALI_PAGE_BBSTORY_MAIN = "Bbstory_Main";
    public static final String ALI_PAGE_BBSTORY_NEWYEAR_CONFIRM = "Bbstory_NewYear_Confirm";
    public static final String ALI_PAGE_BBSTORY_NEWYEAR_MAKE = "Bbstory_NewYear_Make";
    public static final String ALI_PAGE_BBSTORY_THEME_PREVIEW = "Bbstory_Theme_Preview";
    public static final String ALI_PAGE_BBSTORY_THEME_STORE = "Bbstory_Theme_Store";
    public static final String ALI_PAGE_QR_SCAN = "QR_Scan";
    public static final String ALI_PAGE_PASTER_BOARD_BIND = "Paster_Board_Bind";
    public static final String ALI_PAGE_EDIT_ACCOUNT_INFO = "Edit_Account_Info";
    public static final String ALI_PAGE_PRIVACY_MAIN = "Privacy_Main";

    /******************************************  page end *************************************************/

    /******************************************  参数key *************************************************/

    public static final String ALI_PARAM_SNS_TYPE = "Sns_Type";
    /**
     * Parameter keys differ in case style: "ftid" and "bid" are all lower case, while "Sns_Type"
     * and most others are capitalised. Keys are case-sensitive strings, so "Bid" would be a
     * different key from this one.
     */
    public static final String ALI_PARAM_FTID = "ftid";
    public static final String ALI_PARAM_BID = "bid";
    /**
     * Several count keys squeeze a word into a short form ("Use_Pnum", "Upload_Photonum",
     * "Detect_Photonum"). The exact text is what must be matched, not a guess from the field name.
     */
    public static final String ALI_PARAM_USE_PHOTO_NUM = "Use_Pnum";
    public static final String ALI_PARAM_ADD_NUM = "Addnum";
    public static final String ALI_PARAM_UPLOAD_PHOTO_NUM = "Upload_Photonum";
    public static final String ALI_PARAM_DETECT_PHOTO_NUM = "Detect_Photonum";
    public static final String ALI_PARAM_RED_COUNT = "Red_Count";
    public static final String ALI_PARAM_FLOW_DAY = "Flow_Day";

    /**
     * "givenTime" is written in camel case, unlike its capitalised neighbours.
     */
    public static final String ALI_PARAM_GIVEN_TIME = "givenTime";
    /**
     * "Request" is also the value of ALI_BHV_TYPE_REQUEST, so this key and that behavior name are
     * one interned String.
     */
    public static final String ALI_PARAM_APP_FLOW_REQ = "Request";
    public static final String ALI_PARAM_APP_FLOW_RES = "Response";

    public static final String ALI_PARAM_PUSH_TYPE = "Push_Type";
    public static final String ALI_PARAM_BUFFER_PERCENTAGE = "Buffer_Percentage";
    public static final String ALI_PARAM_EDIT_PHOTO_NUM = "Editor_Pnum";
    public static final String ALI_PARAM_FINISH_NUM = "Finishnum";

    /**
     * "Duration" and "long" are separate keys. "long" is plain text here and has no tie to the
     * Java primitive type.
     */
    public static final String ALI_PARAM_DURATION = "Duration";
    public static final String ALI_PARAM_LONG = "long";
    public static final String ALI_PARAM_NETWORK_REQUEST_TYPE = "Network_Request_Type";
    public static final String ALI_PARAM_TIMING = "timing";
    public static final String ALI_PARAM_NETWORK_REQUEST_SUB_TYPE = "Network_Request_SubType";
    public static final String ALI_PARAM_SERIAL_NUM = "Serial_Num";

    /**
     * The two keys here are written in camel case, "isHttpDNS" and "fileMd5".
     * ALI_PARAM_HTTPDNS_REQUEST_TYPE below ("httpDNSRequestType") and ALI_PARAM_SERVER_MD5
     * ("serverMd5") follow the same style.
     */
    public static final String ALI_PARAM_IS_HTTPDNS = "isHttpDNS";
    public static final String ALI_PARAM_FILE_MD5 = "fileMd5";

    public static final String ALI_PARAM_CARD_TYPE = "CardType";

    public static final String ALI_PARAM_TOTAL_NUM = "Totalnum";

    public static final String ALI_PARAM_ITEM_TYPE = "Item_Type";
    /**
     * The edit keys share their text with value fields further down: "Adjust" equals
     * ALI_VALUE_ADJUST, "Cut_rotate" equals ALI_VALUE_CUT_ROTATE, and "Sprout" equals
     * ALI_VALUE_CUTE. The same string may therefore appear both as a key and as a value.
     */
    public static final String ALI_PARAM_ADJUST = "Adjust";
    public static final String ALI_PARAM_CUT_ROTATE = "Cut_rotate";
    /**
     * The field name says CUTE but the value is "Sprout". ALI_VALUE_CUTE holds the same "Sprout",
     * so both fields point to one interned String.
     */
    public static final String ALI_PARAM_CUTE = "Sprout";
    public static final String ALI_PARAM_RC = "Rc";
    public static final String ALI_PARAM_TOKEN = "Token";
    /**
     * The row and column keys are the single letters "X" and "Y". ALI_PARAM_ROWNUM further down is
     * a separate key, "rowNum", so the two row fields cannot be swapped.
     */
    public static final String ALI_PARAM_ROW_NUM = "X";
    public static final String ALI_PARAM_COLUMN_NUM = "Y";
    public static final String ALI_PARAM_URL = "Url";
    public static final String ALI_PARAM_AUDIO_ID = "audioId";
    public static final String ALI_PARAM_IMAGE_LEVEL = "ImageLevel";
    public static final String ALI_PARAM_KEY_WORDS = "Key_Words";
    /**
     * "Search_Mode" is a key, and four search-mode strings appear in the value block further down.
     * None of them equals the key itself.
     */
    public static final String ALI_PARAM_SEARCH_MODE = "Search_Mode";
    public static final String ALI_PARAM_INDEX = "Index";
    public static final String ALI_PARAM_RETURN_URL = "Return_Url";
    public static final String ALI_PARAM_MALL_PAY_TYPE = "Mall_PayType";
    /**
     * "Down" is capitalised, while ALI_VALUE_DOWN is "down" and ALI_VALUE_NETWORK_REQUEST_DOWNLOAD
     * is "Download". All three are distinct strings: "Down".equals("down") is false.
     */
    public static final String ALI_PARAM_DOWN = "Down";
    /**
     * "Type" is a generic key. Many other keys end in "_Type", but none of them equals "Type"
     * itself, so each must be referenced through its own field.
     */
    public static final String ALI_PARAM_TYPE = "Type";
    public static final String ALI_PARAM_HTTPDNS_REQUEST_TYPE = "httpDNSRequestType";
    public static final String ALI_PARAM_SERVER = "Server";
    public static final String ALI_PARAM_EVA_ID = "EvaId";
    /**
     * "Page_Id" and "Page_Type" start with "Page_" like several page values, such as
     * "Page_Timeline_Cell". A prefix test on "Page_" therefore catches both these keys and those
     * page names.
     */
    public static final String ALI_PARAM_PAGE_ID = "Page_Id";
    public static final String ALI_PARAM_PAGE_TYPE = "Page_Type";
    public static final String ALI_PARAM_ACTION_TYPE = "Action_Type";
    public static final String ALI_PARAM_ACTIVITY_ID = "ActivityId";
    /**
     * These ID keys are camel case ("taskId", "tipId", "templateId"), while ALI_PARAM_CARD_ID uses
     * "Card_Id" and ALI_PARAM_ACTIVITY_ID uses "ActivityId". Each key must be matched in its own
     * style.
     */
    public static final String ALI_PARAM_TASK_ID = "taskId";
    public static final String ALI_PARAM_TIP_ID = "tipId";
    public static final String ALI_PARAM_TEMPLATE_ID = "templateId";
    public static final String ALI_PARAM_CARD_ID = "Card_Id";
    public static final String ALI_PARAM_COUNT = "count";
    /**
     * "isall" is all lower case with no separator, unlike "isHttpDNS" above.
     */
    public static final String ALI_PARAM_IS_ALL = "isall";
    public static final String ALI_PARAM_INFO = "Info";
    public static final String ALI_PARAM_ERROR = "error";
    public static final String ALI_PARAM_FROM = "from";
    public static final String ALI_PARAM_FROM_TYPE = "fromType";
    public static final String ALI_PARAM_TO_URL = "toUrl";
    public static final String ALI_PARAM_ACT_NUM = "act_num";
    public static final String ALI_PARAM_SERVER_MD5 = "serverMd5";
    public static final String ALI_PARAM_STEP = "Step";
    public static final String ALI_PARAM_START = "Start";
    public static final String ALI_PARAM_STATE = "State";
    public static final String ALI_PARAM_OVERLAY_ADDQIN = "Overlay_addQin";

    /**
     * "rowNum" is a distinct key from "X" (ALI_PARAM_ROW_NUM), though both field names speak of a
     * row number.
     */
    public static final String ALI_PARAM_ROWNUM = "rowNum";
    public static final String ALI_PARAM_TAG_ID = "tagId";
    public static final String ALI_PARAM_SID = "sid";

    /**
     * The ALI_PARAMS_ prefix (with an S) is used only by this pair, so a search for "ALI_PARAM_"
     * as a whole word in field names does not find them.
     */
    public static final String ALI_PARAMS_HDUID = "hdUid";
    /**
     * ALI_PARAMS_TIME and ALI_VALUE_TIME a few lines down both hold "time", so they are the same
     * interned String. ALI_PARAM_TIMING ("timing") is a different key.
     */
    public static final String ALI_PARAMS_TIME = "time";
    /**
     * These three use an ALI_SERVER_PARAM_ prefix and camel-case values ("itemId", "itemType",
     * "commentId"). They are separate keys from the capitalised "Item_Type" of
     * ALI_PARAM_ITEM_TYPE.
     */
    public static final String ALI_SERVER_PARAM_ITEMID = "itemId";
    public static final String ALI_SERVER_PARAM_ITEMTYPE = "itemType";
    public static final String ALI_SERVER_PARAM_COMMENTID = "commentId";
    public static final String ALI_VALUE_TIME = "time";
    /**
     * The two keys here join their words without underscores ("LogExtInfo", "LogTrackInfo").
     */
    public static final String ALI_PARAM_LOG_EXT = "LogExtInfo";
    public static final String ALI_PARAM_LOG_TRACK_INFO = "LogTrackInfo";

    public static final String ALI_PARAM_STATUS = "status";
    public static final String ALI_PARAM_NUM_ID = "numIId";
    /**
     * "tobidlist" is entirely lower case with no separators, so it must be matched exactly as
     * written.
     */
    public static final String ALI_PARAM_TO_BID_LIST = "tobidlist";

    /**
     * The three "Rn_" keys share that prefix, and no other field in this class starts with it.
     */
    public static final String ALI_PARAM_RN_PAGENAME = "Rn_PageName";
    public static final String ALI_PARAM_RN_RID = "Rn_Rid";
    public static final String ALI_PARAM_RN_VERSION = "Rn_Version";
    /**
     * Two mall keys have the same text as page fields further down: "Mall_Area" equals
     * ALI_PAGE_MALL_AREA and "Mall_Directory" equals ALI_PAGE_MALL_DIRECTORY. A key and a page
     * name can therefore be the same interned String.
     */
    public static final String ALI_PARAM_MALL_AREA = "Mall_Area";
    public static final String ALI_PARAM_MALL_CATEGORY = "Mall_Category";
    public static final String ALI_PARAM_MALL_DIRECTORY = "Mall_Directory";
    public static final String ALI_PARAM_MALL_DETAIL = "Mall_Detail";
    /**
     * This "all" value sits with the keys, and its companions ALI_VALUE_FLOW_MOBILE_TYPE
     * ("mobile") and ALI_VALUE_FLOW_WIFI_TYPE ("wifi") come much later. All three are distinct
     * lower-case strings.
     */
    public static final String ALI_VALUE_FLOW_ALL_TYPE = "all";

    public static final String ALI_PARAM_CLASS_ID = "Class_Id";

    /**
     * Page names start again here, inside the block under the parameter-key banner. The banners
     * are only comments and do not affect the values. The value ends in a lower-case "news", so it
     * differs from any "Qbb_Preg_News".
     */
    public static final String ALI_PAGE_PREGNANT_NEWS = "Qbb_Preg_news";


    public static final String ALI_PAGE_PARENTING_LIBRARY = "Parenting_Library";

    public static final String ALI_PAGE_PREGNANT_BABY_INFO = "Qbb_PregBaby_Info";
    /**
     * "Pregnant_Diary" is also the value of ALI_VALUE_TYPE_PREGNANT_DIARY, so the page name and
     * that type value are one interned String.
     */
    public static final String ALI_PAGE_PREGNANT_DIARY = "Pregnant_Diary";

    /**
     * The main pager values for article, audio and, further down, recipe all use the pattern
     * "Lib_<Kind>_Main_Pager". Each is a full value and not a prefix.
     */
    public static final String ALI_PAGE_ARTICLE_MAIN_PAGER = "Lib_Article_Main_Pager";
    public static final String ALI_PAGE_AUDIO_MAIN_PAGER = "Lib_Audio_Main_Pager";

    public static final String ALI_PAGE_PREGNANT_INVITE = "Pregnant_Invite";
    /**
     * These four values end in an underscore, and each is a prefix of the longer Lib_ values of
     * its kind. For example, "Lib_Album_Detail".startsWith("Lib_Album_") is true, and if text is
     * appended to one of these fields the underscore keeps it apart from the stem.
     */
    public static final String ALI_PAGE_LIB_ALBUM = "Lib_Album_";
    public static final String ALI_PAGE_LIB_AUDIO = "Lib_Audio_";
    public static final String ALI_PAGE_LIB_ARTICLE = "Lib_Article_";
    public static final String ALI_PAGE_LIB_RECIPE = "Lib_Recipe_";
    /**
     * "Lib_Food_Main" and the other Lib_Food_ values do not start with any of the four
     * underscore-ended stems above, so a prefix test on those stems leaves food pages out.
     */
    public static final String ALI_PAGE_LIB_FOOD_MAIN = "Lib_Food_Main";
    public static final String ALI_PAGE_LIB_SEARCH = "Lib_Search";
    public static final String ALI_PAGE_LIB_FOOD_LIST = "Lib_Food_List";
    public static final String ALI_PAGE_LIB_SEARCH_MORE = "Lib_Search_More";
    public static final String ALI_PAGE_LIB_ALBUM_COLLECTION_LIST = "Lib_Album_Collection_List";
    public static final String ALI_PAGE_LIB_AUDIO_COLLECTION = "Lib_Audio_Collection";
    public static final String ALI_PAGE_LIB_NEWS_SEARCH_LIST = "Lib_News_Search_List";
    public static final String ALI_PAGE_LIB_FAVNEWS_SEARCH_LIST = "Lib_FavNews_Search_List";

    /**
     * The three recipe values all start with "Lib_Recipe_", the text of ALI_PAGE_LIB_RECIPE, so
     * they fall under that stem too.
     */
    public static final String ALI_PAGE_RECIPE_MAIN = "Lib_Recipe_Main";
    public static final String ALI_PAGE_RECIPE_GROUP = "Lib_Recipe_Group";
    public static final String ALI_PAGE_RECIPE_MAIN_PAGER = "Lib_Recipe_Main_Pager";

    public static final String ALI_PAGE_QBB_VACCIN_ADD = "Qbb_Vaccin_Add";

    /**
     * The field is named MALL but its value is "Mall_Category_", ending in an underscore. A prefix
     * test on it does not match other mall pages: "Mall_Main".startsWith("Mall_Category_") is
     * false.
     */
    public static final String ALI_PAGE_MALL = "Mall_Category_";

    public static final String ALI_PAGE_LIB_RECIPE_COLLECTION_LIST = "Lib_Recipe_Collection_List";
    public static final String ALI_PAGE_LIB_FOOD_COLLECTION_LIST = "Lib_Food_Collection_List";

    public static final String ALI_PAGE_LIB_IDEA_SEARCH_LIST = "Lib_Idea_Search_List";

    public static final String ALI_PAGE_LIB_POST_SEARCH_LIST = "Lib_Post_Search_List";
    public static final String ALI_PAGE_LIB_PTPOINT_SEARCH_LIST = "Lib_PtPoint_Search_List";

    public static final String ALI_PAGE_LIB_RECIPE_COLLECTION_PLAN = "Lib_Recipe_Collection_Plan";

    /**
     * These parenting type values fall into two families, "Overlay_" and "Empty_". "Dialog_Task"
     * belongs to neither, so a prefix test on either family leaves it out.
     */
    public static final String ALI_VALUE_TYPE_PARENTING_DIALOG_TASK = "Dialog_Task";
    public static final String ALI_VALUE_TYPE_PARENTING_OVERLAY_SET = "Overlay_Set";
    public static final String ALI_VALUE_TYPE_PARENTING_OVERLAY_UPGRADE = "Overlay_Upgrade";
    public static final String ALI_VALUE_TYPE_PARENTING_OVERLAY_ADD = "Overlay_Add";
    public static final String ALI_VALUE_TYPE_PARENTING_OVERLAY_NOTE = "Overlay_Note";
    public static final String ALI_VALUE_TYPE_PARENTING_EMPTY_NO_BABY = "Empty_Nobaby";
    public static final String ALI_VALUE_TYPE_PARENTING_EMPTY_PREGNANT = "Empty_Pregnant";
    public static final String ALI_VALUE_TYPE_PARENTING_EMPTY_YOUNG = "Empty_Young";
    public static final String ALI_VALUE_TYPE_PARENTING_EMPTY_OLD = "Empty_Old";
    /**
     * This is a page name placed among type values. Its value "Parent_Category" also starts with
     * "Parent", so it matches a prefix test on ALI_PAGE_PARENT.
     */
    public static final String ALI_PAGE_PARENT_CATGORY = "Parent_Category";

    public static final String ALI_PAGE_MALL_MAMIYIN = "Mall_MamiYin";
    public static final String ALI_PAGE_MALL_MAMIYIN_DETAIL = "Mall_MamiYin_Detail";
    /**
     * "Mall_Prepare" is a prefix of "Mall_Prepare_Order" (ALI_PAGE_MALL_PARPARE_ORDER), so only
     * equals separates these two pages.
     */
    public static final String ALI_PAGE_MALL_PREPARE = "Mall_Prepare";
    public static final String ALI_PAGE_MALL_ORDER_CONFIRM = "Mall_Order_Confirm";
    public static final String ALI_PAGE_MALL_ITEM_DETAIL = "Mall_Item_Detail";
    public static final String ALI_PAGE_MALL_ADDRESS_LIST = "Mall_Address_List";
    public static final String ALI_PAGE_MALL_EDIT_ADDRESS = "Mall_Edit_Address";
    public static final String ALI_PAGE_MALL_ADD_ADDRESS = "Mall_Add_Address";
    /**
     * "Mall_Main" is one of many "Mall_" page values. "Mall_MamiYin" is a prefix of its detail and
     * make-album values.
     */
    public static final String ALI_PAGE_MALL_MAIN = "Mall_Main";
    public static final String ALI_PAGE_MALL_SELECT_COUPON = "Mall_Select_Coupon";
    public static final String ALI_PAGE_MALL_CART = "Mall_Cart";
    public static final String ALI_PAGE_MALL_FULL_REBATE = "Mall_Full_Rebate";
    public static final String ALI_PAGE_MALL_ORDER_DETAIL = "Mall_Order_Detail";
    public static final String ALI_PAGE_MALL_ADD_ON = "Mall_Add_On";
    public static final String ALI_PAGE_MALL_PRODUCT_COMMENT_LIST= "Mall_Product_Comment_List";

    public static final String ALI_PAGE_MALL_ADD_COUPON = "Mall_Add_Coupon";

    public static final String ALI_PAGE_MALL_PAY_RESULT = "Mall_Pay_Result";

    public static final String ALI_PAGE_MALL_COMMENT = "Mall_Comment";
    public static final String ALI_PAGE_MALL_ID_CARD = "Mall_ID_Card";
    public static final String ALI_PAGE_MALL_FAV_GOODS = "Mall_Fav_Goods";
    public static final String ALI_PAGE_MALL_SEARCH = "Mall_Search";
    public static final String ALI_PAGE_MALL_COUPON = "Mall_Coupon";
    public static final String ALI_PAGE_MALL_MAMIYIN_MAKE_ALBUM = "Mall_MamiYin_Make_Album";
    public static final String ALI_PAGE_MALL_SELECT_GOODS_FOR_COMMENT = "Mall_Select_Goods_For_Comment";
    public static final String ALI_PAGE_MALL_NORMAL_DETAIL = "Mall_Normal_Detail";
    /**
     * The values "Mall_Directory" and "Mall_Area" are also held by ALI_PARAM_MALL_DIRECTORY and
     * ALI_PARAM_MALL_AREA. Because of that, these page fields and those key fields cannot share
     * one switch.
     */
    public static final String ALI_PAGE_MALL_DIRECTORY = "Mall_Directory";
    public static final String ALI_PAGE_MALL_AREA = "Mall_Area";
    public static final String ALI_PAGE_MALL_SEC_KILL = "Mall_Sec_Kill";
    public static final String ALI_PAGE_MALL_PARPARE_ORDER = "Mall_Prepare_Order";
    public static final String ALI_PAGE_MALL_MY_ORDER = "Mall_My_Order";
    public static final String ALI_PAGE_MALL_LOGISTICS = "Mall_Logistics";
    public static final String ALI_PAGE_MALL_LOGISTICS_DETAIL = "Mall_Logistics_Detail";
    public static final String ALI_PAGE_MALL_AFTER_SALE_APPLY = "Mall_After_Sale_Apply";
    public static final String ALI_PAGE_MALL_AFTER_SALE_DETAIL = "Mall_After_Sale_Detail";
    public static final String ALI_PAGE_MALL_MY_REMIND = "Mall_My_Remind";

    //CHILD PACKAGE
    public static final String ALI_PAGE_CHILD_PACKAGE_LIST = "Child_Package_List";
    /**
     * The child-package values share "Child_Package_", while the course values use "Course_" and
     * one "My_Course_" value. "Course_Audio_List" and "Course_Audio_Play" share "Course_Audio_".
     */
    public static final String ALI_PAGE_CHILD_PACKAGE_POSTS = "Child_Package_Posts";
    public static final String ALI_PAGE_MY_COURSE_LIST = "My_Course_List";
    public static final String ALI_PAGE_COURSE_LIST = "Course_List";
    public static final String ALI_PAGE_COURSE_TEXT_CONTENT = "Course_Text_Content";
    public static final String ALI_PAGE_COURSE_DETAIL = "Course_Detail";
    public static final String ALI_PAGE_COURSE_AUDIO_LIST = "Course_Audio_List";
    public static final String ALI_PAGE_COURSE_AUDIO_PLAY = "Course_Audio_Play";

    public static final String ALI_PAGE_AUDIO_RECORD = "Audio_Record";
    public static final String ALI_PAGE_ADD_GROWTH = "Add_Growth";

    /********************* AI **************************/
    public static final String ALI_PAGE_AI_PLAYER = "AI_PLAYER";
    /**
     * Most AI page values are upper case with underscores, e.g. "AI_DEVICE_MANAGE".
     * ALI_PAGE_AI_AUDIO_LIST ("AI_AudioList") and a few later ones mix case, so a case-sensitive
     * match must use each value exactly.
     */
    public static final String ALI_PAGE_AI_DEVICE_MANAGE = "AI_DEVICE_MANAGE";
    public static final String ALI_PAGE_AI_SETTING = "AI_SETTING";
    /**
     * The value "AI_BIND_DEVICE" is longer than the field name suggests, and it is a prefix of
     * ALI_PAGE_AI_BIND_DEVICE_FAIL ("AI_BIND_DEVICE_FAIL").
     */
    public static final String ALI_PAGE_AI_BIND = "AI_BIND_DEVICE";
    public static final String ALI_PAGE_AI_AUDIO_LIST = "AI_AudioList";


    public static final String ALI_PAGE_MORE = "More";

    public static final String ALI_PAGE_ACCOUNT_INFO = "Account_Info";

    public static final String ALI_PAGE_H5 = "H5";

    /**
     * "Page_AppMonitor" is a page value and differs from the event label
     * ALI_EVENT_LABEL_APP_MONITOR ("AppMonitor"). The two never compare equal.
     */
    public static final String ALI_PAGE_APP_MONITOR = "Page_AppMonitor";

    /**
     * "Life" is also the value of ALI_VALUE_TYPE_TAB_LIFE, so this page and that tab value are one
     * interned String.
     */
    public static final String ALI_PAGE_LIFE = "Life";

    public static final String ALI_PAGE_TRANSFER_MANAGER_LIST = "Transfer_Manager_List";

    /**
     * The trailing underscore makes this a stem for the Community_ page values above.
     * "Community_Main".startsWith("Community_") is true, while the tab value "Community" does not
     * start with it.
     */
    public static final String ALI_PAGE_COMMUNITY = "Community_";
    public static final String ALI_PAGE_BP_PHOTO_EDIT = "BP_Photo_Edit";
    /**
     * "Sticker_Store" is also held by ALI_VALUE_STICKER_STORE, so the page name and that editing
     * value are the same String.
     */
    public static final String ALI_PAGE_BP_STICKER_STORE = "Sticker_Store";

    public static final String ALI_PAGE_STICKER_EDITOR = "Sticker_Editor";

    public static final String ALI_PAGE_LIB_MAIN = "Lib_Main";


    /**
     * This behavior value is lower case with underscores ("web_url_load"), unlike the capitalised
     * behavior names in the main block.
     */
    public static final String ALI_BHV_TYPE_WEB_URL_LOAD = "web_url_load";


    /**
     * The event labels use several styles, e.g. "Custom_Event" with an underscore, "PageEvent" and
     * "AppMonitor" without one, and "Httpdns2_Get" as written. Each label must be matched exactly.
     */
    public static final String ALI_EVENT_LABEL_CUSTOM_EVENT = "Custom_Event";
    public static final String ALI_EVENT_LABEL_PAGEEVENT = "PageEvent";
    public static final String ALI_EVENT_LABEL_APP_MONITOR = "AppMonitor";
    public static final String ALI_EVENT_LABEL_HTTPDNS_EVENT = "Httpdns2_Get";

    /**
     * These two event types start with "Click_" like many ALI_BHV_TYPE_ values, but they are
     * separate fields and none of the behavior fields holds either string.
     */
    public static final String ALI_EVENT_TYPE_CLICK_LOGISTICS = "Click_Logistics";
    public static final String ALI_EVENT_TYPE_CLICK_SERVICE = "Click_Service";


    /**
     * The V3 labels mostly capitalise their first word, but ALI_EVENT_LABEL_ADVERTISEMENTV3
     * ("advertisementV3") and ALI_EVENT_LABEL_SHOPPING_V3 ("shoppingV3") start in lower case. A
     * case-sensitive match has to follow each value.
     */
    public static final String ALI_EVENT_LABEL_ACTIVITYV3 = "ActivityV3";
    public static final String ALI_EVENT_LABEL_LIFEV3 = "LifeV3";
    public static final String ALI_EVENT_LABEL_TIMELINEV3 = "TimelineV3";
    public static final String ALI_EVENT_LABEL_EVENTV3 = "EventV3";
    public static final String ALI_EVENT_LABEL_ADVERTISEMENTV3 = "advertisementV3";
    public static final String ALI_EVENT_LABEL_BBSTORYV3 = "BbstoryV3";
    public static final String ALI_EVENT_LABEL_PARENTINGV3 = "ParentingV3";
    /**
     * A parameter key ("growth_first") and a label with a shorter field prefix (ALI_EVENT_AIV3)
     * sit among the event labels. The grouping does not change what they hold.
     */
    public static final String ALI_PARAM_GROWTH_FIRST = "growth_first";
    public static final String ALI_EVENT_AIV3 = "AIV3";

    public static final String ALI_EVENT_LABEL_LITCLASSV3 = "LitClassV3";
    public static final String ALI_EVENT_LABEL_WEB = "Web";
    public static final String ALI_EVENT_LABEL_MESSAGEV3 = "MessageV3";
    public static final String ALI_EVENT_LABEL_PUSHV3 = "PushV3";
    public static final String ALI_EVENT_LABEL_LOGINV3 = "LoginV3";
    /**
     * "Mine" is also the value of ALI_VALUE_TYPE_TAB_MINE, so this event label and that tab value
     * are one interned String.
     */
    public static final String ALI_EVENT_LABEL_Mine = "Mine";
    public static final String ALI_EVENT_LABEL_MAINTABV3 = "MainTabV3";
    public static final String ALI_EVENT_LABEL_SHOPPING_V3 = "shoppingV3";
    public static final String ALI_EVENT_LABEL_COMMUNITYV3 = "CommunityV3";
    public static final String ALI_PAGE_ACT_VIEW_RANGE_ADD = "Act_View_Range_Add"; // 批量活动 添加群
    public static final String ALI_PAGE_ACT_VIEW_RANGE_EDIT = "Act_View_Range_Edit";//批量活动 编辑群

    /**
     * Each large-view variant has its own prefix, "Activity_" or "Album_", in front of
     * "Photo_Largeview". Both end with the text of ALI_PAGE_PHOTO_LARGE_VIEW.
     */
    public static final String ALI_PAGE_PHOTO_LARGE_VIEW_SHARE = "Activity_Photo_Largeview";
    public static final String ALI_PAGE_PHOTO_LARGE_VIEW_EDIT = "Album_Photo_Largeview";
    /**
     * "Qbb_Relative_List" is a prefix of "Qbb_Relative_List_Choose", so only equals tells the
     * chooser page apart.
     */
    public static final String ALI_PAGE_QBB_RELATIVE_LIST = "Qbb_Relative_List";
    public static final String ALI_PAGE_QBB_RELATIVE_LIST_CHOOSE = "Qbb_Relative_List_Choose";

    public static final String ALI_PAGE_LITCLASS_NOTICE_LIST = "LitClass_Notice_List";

    /**
     * Little-class values use two prefixes, "LitClass_" and "Lit_" (the homework and notice detail
     * pages). A prefix test on "LitClass_" misses those two pages, though all of them start with
     * "Lit".
     */
    public static final String ALI_PAGE_LIT_ACTIVITY_DETAIL = "LitClass_Activity_Detail";
    public static final String ALI_PAGE_LIT_ADD_RECORD = "LitClass_Add_Record";
    public static final String ALI_PAGE_LIT_HOMEWORK_DETAIL = "Lit_Homework_Detail";
    public static final String ALI_PAGE_LIT_NOTICE_DETAIL = "Lit_Notice_Detail";
    public static final String ALI_PAGE_LITCLASS_INFO = "LitClass_Info";
    public static final String ALI_PAGE_LITCLASS_TIMELINE = "LitClass_TimeLine";
    public static final String ALI_PAGE_LITCLASS_BIND_CARD = "LitClass_Bind_Card";
    public static final String ALI_PAGE_LITCLASS_CHECKIN = "LitClass_Checkin";
    /**
     * The value "FirstTimeData_List" is not built from the field's FT wording.
     */
    public static final String ALI_PAGE_FT_LIST = "FirstTimeData_List";

    public static final String ALI_PAGE_BASE = "Page_Base";

    public static final String ALI_PAGE_ORIGIN = "Origin";
    /**
     * "Pregnant_Parenting" is also held by ALI_VALUE_TYPE_TAB_PGNT_PARENTING, so this page and
     * that tab value are the same interned String.
     */
    public static final String ALI_PAGE_PGNT_PARENT = "Pregnant_Parenting";

    /**
     * "Qbb_Add_Record" is a prefix of "Qbb_Add_Record_Share". The behavior value "Add_Record" is a
     * suffix of it, not a prefix.
     */
    public static final String ALI_PAGE_QBB_ADD_RECORD = "Qbb_Add_Record";
    public static final String ALI_PAGE_QBB_ADD_RECORD_SHARE = "Qbb_Add_Record_Share";
    /**
     * More AI pages follow the upper-case pattern, while ALI_PAGE_AI_SLEEP_STORY,
     * ALI_PAGE_AI_THEME_TYPE_MAIN and ALI_PAGE_AI_DAILY_LISTEN hold mixed-case values. "AI_SLEEP"
     * is a prefix of neither "AI_SleepStory" nor any other value here except itself.
     */
    public static final String ALI_PAGE_AI_INPUT_WIFI = "AI_INPUT_WIFI";
    public static final String ALI_PAGE_AI_HABIT = "AI_HABIT";
    public static final String ALI_PAGE_AI_ENGLISH = "AI_ENGLISH";
    public static final String ALI_PAGE_AI_SINOLOGY = "AI_SINOLOGY";
    public static final String ALI_PAGE_AI_NIGHT_LIGHT = "AI_NIGHT_LIGHT";
    public static final String ALI_PAGE_AI_SLEEP = "AI_SLEEP";
    public static final String ALI_PAGE_AI_CHILD_LOCK = "AI_CHILD_LOCK";
    public static final String ALI_PAGE_AI_SLEEP_STORY = "AI_SleepStory";
    /**
     * "AI_THEME_LIST" and "AI_THEME_DETAIL" share "AI_THEME_", but "AI_ThemeType_Main" does not
     * match that stem because of its case.
     */
    public static final String ALI_PAGE_AI_THEME_LIST = "AI_THEME_LIST";
    public static final String ALI_PAGE_AI_THEME_DETAIL = "AI_THEME_DETAIL";
    public static final String ALI_PAGE_AI_THEME_TYPE_MAIN = "AI_ThemeType_Main";
    public static final String ALI_PAGE_AI_RELATE_BABY = "AI_RELATE_BABY";
    public static final String ALI_PAGE_AI_SEARCH_DEVICE_FAIL = "AI_SEARCH_DEVICE_FAIL";
    public static final String ALI_PAGE_AI_CHOOSE_DEVICE = "AI_CHOOSE_DEVICE";
    public static final String ALI_PAGE_AI_BIND_DEVICE_FAIL = "AI_BIND_DEVICE_FAIL";
    public static final String ALI_PAGE_AI_STORY = "AI_STORY";
    public static final String ALI_PAGE_AI_MAIN = "AI_MAIN";
    public static final String ALI_PAGE_AI_DAILY_LISTEN = "AI_TingTingList";
    public static final String ALI_PAGE_AI_CHILD_SONG = "AI_CHILD_SONG";


    public static final String ALI_PAGE_PRIVACY_POLICY = "Privacy_Policy";
    /**
     * The value starts with "Page_" even though it is a question list, so it groups with the other
     * "Page_" values under a prefix test.
     */
    public static final String ALI_PAGE_QUESTION_LIST = "Page_Question_List";
    public static final String ALI_PAGE_LIB_ALBUM_LIST = "Lib_Album_List";
    public static final String ALI_PAGE_LIB_ARTICLE_LIST = "Lib_Article_List";
    public static final String ALI_PAGE_LIB_ALBUM_SEARCH_LIST = "Lib_Album_Search_List";
    public static final String ALI_PAGE_LIB_ARTICLE_DETAIL = "Lib_Article_Detail";
    public static final String ALI_PAGE_LIB_ARTICLE_COLLECTION_LIST = "Lib_Article_Collection_List";
    public static final String ALI_PAGE_LIB_ARTICLE_COMMENT_LIST = "Lib_Article_Comment_List";
    public static final String ALI_PAGE_LIB_ARTICLE_SEARCH_LIST = "Lib_Article_Search_List";
    public static final String ALI_PAGE_LIB_AUDIO_DETAIL = "Lib_Audio_Detail";
    public static final String ALI_PAGE_LIB_FM_PLAYER = "Lib_FM_Player";
    public static final String ALI_PAGE_LIB_ALBUM_DETAIL = "Lib_Album_Detail";
    public static final String ALI_PAGE_LIB_ALBUM_PLAYLIST = "Lib_Album_Playlist";
    public static final String ALI_PAGE_LIB_TOP_ALBUM_LIST = "Lib_Top_Album_List";
    public static final String ALI_PAGE_LIB_COLLECTION_MAIN = "Lib_Collection_Main";
    /**
     * The value spells "DownLoad" with a capital L. A case-sensitive search for "Download" will
     * not find this page.
     */
    public static final String ALI_PAGE_LIB_AUDIO_DOWNLOAD_LIST = "Lib_Audio_DownLoad_List";
    public static final String ALI_PAGE_LIB_RECIPE_LIST = "Lib_Recipe_List";
    public static final String ALI_PAGE_LIB_RECIPE_DETAIL = "Lib_Recipe_Detail";
    public static final String ALI_PAGE_LIB_RECIPE_COMMENT_LIST = "Lib_Recipe_Comment_List";
    public static final String ALI_PAGE_LIB_RECIPE_SEARCH_LIST = "Lib_Recipe_Search_List";
    public static final String ALI_PAGE_LIB_RECIPE_MATERIAL_DETAIL = "Lib_Recipe_Material_Detail";
    public static final String ALI_PAGE_LIB_RECIPE_PLAN_DETAIL = "Lib_Recipe_Plan_Detail";
    public static final String ALI_PAGE_LIB_FOOD_COMMENT_LIST = "Lib_Food_Comment_List";
    public static final String ALI_PAGE_LIB_FOOD_SEARCH_LIST = "Lib_Food_Search_List";
    public static final String ALI_PAGE_LIB_FOOD_DETAIL = "Lib_Food_Detail";
    public static final String ALI_PAGE_LIB_COMMENT_DETAIL = "Lib_Comment_Detail";
    public static final String ALI_PAGE_LIB_OPER_COMMENT_LIST = "Lib_Oper_Comment_List";
    public static final String ALI_PAGE_LIB_HOT_COMMENT_LIST = "Lib_Hot_Comment_List";

    public static final String ALI_PAGE_SEND_INVITE = "Send_Invite";

    /**
     * The SNS page values use an upper-case "SNS_" prefix, while the share-type values further
     * down use "Sns_Type_". "SNS_Code_Input".startsWith("Sns_") is false.
     */
    public static final String ALI_PAGE_SNS_REGISTER_COMPLETE = "SNS_Register_Complete";
    public static final String ALI_PAGE_SNS_CODE_INPUT = "SNS_Code_Input";
    public static final String ALI_PAGE_SNS_PASSWORD_INPUT = "SNS_Password_Input";
    public static final String ALI_PAGE_SNS_PHONE_BIND = "SNS_Phone_Bind";

    /**
     * "local_gallery" is all lower case, unlike the other page values.
     */
    public static final String ALI_PAGE_LOCAL_GALLERY = "local_gallery";

    /**
     * "FeedBack" differs from ALI_VALUE_TYPE_FEEDBACK ("feed_back") in case and in the underscore.
     * The two never compare equal.
     */
    public static final String ALI_PAGE_FEEDBACK = "FeedBack";
    /**
     * The page value "Setting_Language" differs from ALI_VALUE_SETTING_SET_LANGUAGE
     * ("Set_Language") further down.
     */
    public static final String ALI_PAGE_SETTING_LANGUAGE = "Setting_Language";
    public static final String ALI_PAGE_PREGNANT_INSPECTION_ADD = "Pregnant_Inspection_Add";
    public static final String ALI_PAGE_QBB_BABY_INFO_EDIT = "Qbb_Baby_Info_Edit";
    public static final String ALI_PAGE_QBB_BABY_INFO = "Qbb_Baby_Info";
    /**
     * "Person_Info" is a prefix of "Person_Info_Input", so equals is needed to tell the two pages
     * apart.
     */
    public static final String ALI_PAGE_PERSON_INFO = "Person_Info";
    public static final String ALI_PAGE_CODE_INPUT = "Code_Input";
    public static final String ALI_PAGE_PERSON_INFO_INPUT = "Person_Info_Input";
    public static final String ALI_PAGE_ABOUT = "About";
    public static final String ALI_PAGE_SETTINGS = "Settings";
    public static final String ALI_PAGE_CHOOSE_AREA = "Choose_Area";

    /*********************** 事件参数value ****************************/

    public static final String ALI_VALUE_TYPE_RES = "result";
    public static final String ALI_VALUE_TYPE_ACTIVITY = "Activity";
    public static final String ALI_VALUE_TYPE_COUPON = "coupon";
    public static final String ALI_VALUE_TYPE_LITCLASS_ZONE = "LitClassZone";
    public static final String ALI_VALUE_TYPE_FEEDBACK = "feed_back";

    /**
     * The four search-mode values are distinct capitalised strings, and three of them end in
     * "_Key".
     */
    public static final String ALI_VALUE_SEARCH_MODE_HOT_KEY = "Hot_Key";
    public static final String ALI_VALUE_SEARCH_MODE_LATEST_KEY = "Latest_Key";
    public static final String ALI_VALUE_SEARCH_MODE_INPUT = "Input";
    public static final String ALI_VALUE_SEARCH_MODE_DEFAULT_KEY = "Default_Key";
    /**
     * Create and resume are the strings "1" and "0", not ints. They must be compared with equals,
     * e.g. "1".equals(String.valueOf(1)) is true, while comparing with the int 1 does not compile.
     */
    public static final String ALI_VALUE_APP_CREATE = "1";
    public static final String ALI_VALUE_APP_RESUME = "0";
    public static final String ALI_VALUE_UP = "up";
    public static final String ALI_VALUE_DOWN = "down";
    public static final String ALI_VALUE_NORMAL_PLAY = "Normal_Play";
    public static final String ALI_VALUE_SAVING_PLAY = "Saving_Play";

    public static final String ALI_VALUE_BEAN = "bean";
    /**
     * The pay results are the strings "0", "1" and "2". The same texts are also held by many
     * unrelated fields, such as ALI_VALUE_APP_CREATE and ALI_VALUE_OTHER, so a bare "1" carries no
     * meaning without its key.
     */
    public static final String ALI_VALUE_PAY_FAILED = "0";
    public static final String ALI_VALUE_PAY_SUCCESS = "1";
    public static final String ALI_VALUE_PAY_CANCEL = "2";


    /******************************************  参数Value *************************************************/
    public static final String ALI_VALUE_STICKER = "Sticker";
    public static final String ALI_VALUE_CUTE = "Sprout";
    public static final String ALI_VALUE_FILTER = "Filter";
    public static final String ALI_VALUE_FRISO = "Friso";
    public static final String ALI_VALUE_CUT_ROTATE = "Cut_rotate";
    public static final String ALI_VALUE_ADJUST = "Adjust";
    public static final String ALI_VALUE_STICKER_STORE = "Sticker_Store";
    /**
     * "light" is the one lower-case value in this editing group.
     */
    public static final String ALI_VALUE_LIGHT = "light";

    /**
     * "Photo", "Video" and "Audio" are also held by the ALI_VALUE_ITEM_TYPE_ADD_RECORD_ fields of
     * the same words, so these are the same interned Strings.
     */
    public static final String ALI_VALUE_PHOTO = "Photo";
    public static final String ALI_VALUE_VIDEO = "Video";
    public static final String ALI_VALUE_AUDIO = "Audio";


    /**
     * Online and local are "1" and "0" as strings, the same texts as the create/resume and status
     * values.
     */
    public static final String ALI_VALUE_SRC_ONLINE = "1";
    public static final String ALI_VALUE_SRC_LOCAL = "0";
    public static final String ALI_VALUE_IDEA_TAB_HOT = "Idea_Tab_Hot";
    public static final String ALI_VALUE_IDEA_TAB_NEW = "Idea_Tab_New";
    /**
     * "timeline" here is lower case, while ALI_VALUE_TYPE_TIMELINE is "TimeLine". The two differ
     * under equals but match under equalsIgnoreCase.
     */
    public static final String ALI_VALUE_COMMUNITY = "community";
    public static final String ALI_VALUE_TIMELINE = "timeline";
    /**
     * The edit values extend the plain ones, so "community" is a prefix of "community_edit", and
     * likewise for timeline.
     */
    public static final String ALI_VALUE_COMMUNITY_EDIT = "community_edit";
    public static final String ALI_VALUE_TIMELINE_EDIT = "timeline_edit";
    /**
     * Original photo and thumb are "1" and "0" as strings, separate from the text-valued photo
     * errors below.
     */
    public static final String ALI_VALUE_ERROR_ORIGINAL_PHOTO = "1";
    public static final String ALI_VALUE_ERROR_THUMB = "0";

    /**
     * The error values are lower-case snake case and must be matched exactly as written, letter
     * for letter.
     */
    public static final String ALI_VALUE_ERROR_NO_PHOTO = "no_image";
    public static final String ALI_VALUE_ERROR_PHOTO_CONVERT_FAILED = "image_convert_failed";
    public static final String ALI_VALUE_ERROR_PHOTO_ORIGINAL_CONVERT_FAILED = "original_image_convert_failed";
    public static final String ALI_VALUE_ERROR_NO_ORIGINAL_PHOTO = "no_origninal_image";
    public static final String ALI_VALUE_ERROR_VIDEO_TRANSCODE_FAILED = "trancoder_failed";
    public static final String ALI_VALUE_ERROR_VIDEO_COPY_FAILED = "copymp4_failed";
    public static final String ALI_VALUE_ERROR_NO_VIDEO = "no_video";



    /**
     * "tip" is a lower-case type value, unlike the capitalised "ActivityTip" item type further
     * down.
     */
    public static final String ALI_VALUE_TYPE_TIP = "tip";

    public static final String ALI_VALUE_OPEN = "open";
    public static final String ALI_VALUE_CLOSE = "close";
    /**
     * "others" is also the value of ALI_VALUE_TYPE_INVITE_OTHERS. ALI_VALUE_OTHER holds "2", so
     * the singular and plural fields never compare equal.
     */
    public static final String ALI_VALUE_OTHERS = "others";
    public static final String ALI_VALUE_OTHER = "2";

    /**
     * The five QuickLike values share "QuickLike_", so a single prefix test covers all of them.
     */
    public static final String ALI_VALUE_QUICKLIKE_CUTE = "QuickLike_Cute";
    public static final String ALI_VALUE_QUICKLIKE_LOVE = "QuickLike_Love";
    public static final String ALI_VALUE_QUICKLIKE_RISUS = "QuickLike_Risus";
    public static final String ALI_VALUE_QUICKLIKE_EMBARRASSE = "QuickLike_Embarrass";
    public static final String ALI_VALUE_QUICKLIKE_VIEW = "QuickLike_View";

    /**
     * Most setting values start with "Setting_". ALI_VALUE_SETTING_SET_LANGUAGE ("Set_Language")
     * and the two language codes do not, so a prefix test on "Setting_" leaves those three out.
     */
    public static final String ALI_VALUE_SETTING_PRIVACY = "Setting_Privacy";
    public static final String ALI_VALUE_SETTING_NEW_MESSAGE = "Setting_New_Message";
    public static final String ALI_VALUE_SETTING_HELP = "Setting_Help";
    public static final String ALI_VALUE_SETTING_ABOUT_US = "Setting_About_Us";
    public static final String ALI_VALUE_SETTING_EARPHONE = "Setting_Earphone";
    public static final String ALI_VALUE_SETTING_WIFI_UPLOAD = "Setting_Wifi_Upload";
    public static final String ALI_VALUE_SETTING_LARGE_FONT = "Setting_Large_Font";
    public static final String ALI_VALUE_SETTING_CLEAR_CACHE = "Setting_Clear_Cache";
    public static final String ALI_VALUE_SETTING_LOGOUT = "Setting_Logout";
    public static final String ALI_VALUE_SETTING_SET_LANGUAGE = "Set_Language";
    public static final String ALI_VALUE_SETTING_VIDEO_CONFIG = "Setting_Video_Config";
    public static final String ALI_VALUE_SETTING_ACCOUNT_INFO = "Setting_Account_Info";
    public static final String ALI_VALUE_SETTING_SHARE = "Setting_Share";
    /**
     * The language values are the two-letter codes "zh" and "en", in lower case.
     */
    public static final String ALI_VALUE_SETTING_LANGUAGE_CHINESE = "zh";
    public static final String ALI_VALUE_SETTING_LANGUAGE_ENGLISH = "en";

    public static final String ALI_VALUE_ORDER = "Order";
    /**
     * The direct values extend the plain ones: "timeline_direct" starts with "timeline", and
     * "community_direct" with "community".
     */
    public static final String ALI_VALUE_TIMELINE_DIRECT = "timeline_direct";
    public static final String ALI_VALUE_COMMUNITY_DIRECT = "community_direct";

    public static final String ALI_VALUE_CART = "Cart";


    /******************************************  事件key *****************************************/

    public static final String ALI_BHV_TYPE = "Bhv_Type";
    /**
     * "Add_Record" is a suffix of the page value "Qbb_Add_Record" but differs from it under
     * equals.
     */
    public static final String ALI_BHV_TYPE_ADD_RECORD = "Add_Record";
    public static final String ALI_BHV_TYPE_IM_SEARCH_USER = "IM_Search_User";
    public static final String ALI_BHV_TYPE_IM_SERVICE_MSG_COUNT = "IM_Service_Msg";
    public static final String ALI_BHV_TYPE_COMPLAIN = "Complain";
    public static final String ALI_BHV_TYPE_SEND_SMS = "Send_Sms";
    public static final String ALI_BHV_TYPE_UPDATE_APP_SUCCESS = "UpdateApp_Success";
    public static final String ALI_BHV_TYPE_UPDATE_APP_FAIL = "UpdateApp_Fail";
    public static final String ALI_BHV_TYPE_COMMUNIT_VIEW_USER = "Community_View_User";

    /**
     * A parameter key ("Cid") placed in the behavior block. Its placement does not change its use
     * as a plain string.
     */
    public static final String ALI_PARAM_CATEGORY_ID = "Cid";


    public static final String ALI_BHV_TYPE_VIEW_UPDATE = "View_Update";

    public static final String ALI_BHV_TYPE_ENTER_COMMUNITY = "Enter_Community";

    public static final String ALI_BHV_TYPE_CLICK_INVOICE = "Click_Invoice";
    public static final String ALI_BHV_TYPE_CLICK_LOCATION = "Click_Location";

    /**
     * Many behavior values share "Click_". A prefix test on it catches this whole family, but not
     * "ClickRecord", "ClickCapture" or "ClickNext", which have no underscore.
     */
    public static final String ALI_BHV_TYPE_CLICK_ALL = "Click_All";

    public static final String ALI_BHV_TYPE_CLICK_ADD = "Click_Add";
    public static final String ALI_BHV_TYPE_CLICK_CALE = "Click_Cale";
    public static final String ALI_BHV_TYPE_CLICK_NOTICE = "Click_Notice";
    public static final String ALI_BHV_TYPE_CLICK_LOCK = "Click_Lock";
    public static final String ALI_BHV_TYPE_CLICK_SYNC = "Click_Sync";
    public static final String ALI_BHV_TYPE_CLICK_TEXT = "Click_Text";
    public static final String ALI_BHV_TYPE_CLICK_ALBUM = "Click_Album";
    public static final String ALI_BHV_TYPE_CLICK_VIDEO = "Click_Video";
    public static final String ALI_BHV_TYPE_CLICK_AUDIO = "Click_Audio";
    public static final String ALI_BHV_TYPE_CLICK_UPLOAD = "Click_Upload";
    public static final String ALI_BHV_TYPE_CLICK_PHOTO_VIDEO = "Click_Photo_Video";
    public static final String ALI_BHV_TYPE_CLICK_LIST = "Click_List";
    public static final String ALI_BHV_TYPE_CLICK_VIP_BAR = "Click_Vipbar";
    public static final String ALI_BHV_TYPE_CLICK_PASTE = "Click_Paste";
    public static final String ALI_BHV_TYPE_CLICK_BUY = "Click_Buy";
    public static final String ALI_BHV_TYPE_CLICK_LINK = "Click_Link";
    public static final String ALI_BHV_TYPE_CLICK_OK = "Click_OK";
    public static final String ALI_BHV_TYPE_CLICK_MEMBER = "Click_Member";

    public static final String ALI_BHV_TYPE_CLICK_ENTER = "Click_Enter";
    public static final String ALI_BHV_TYPE_CLICK_SET = "Click_Set";

    public static final String ALI_BHV_TYPE_INSTANT_MAKE_ORDER = "Instant_Make_Order";

    public static final String ALI_BHV_TYPE_CLICK_PIC_EDIT = "Click_PicEdit";
    public static final String ALI_BHV_TYPE_CLICK_SWITCH = "Click_Switch";


    public static final String ALI_BHV_TYPE_ADD_CART = "Add_Cart";
    public static final String ALI_BHV_TYPE_PAY = "Pay";

    /**
     * The field name says APP_FLOW but the value is "App_Network_Traffic". Matching must use the
     * value.
     */
    public static final String ALI_BHV_TYPE_APP_FLOW = "App_Network_Traffic";
    public static final String ALI_BHV_TYPE_AUDIO_PLAY = "Play_Audio_Add_Up";

    /**
     * These four values share a "BTAnalitics_" prefix that no other behavior value uses. The
     * jsbundle value mixes case after that prefix.
     */
    public static final String ALI_BHV_TYPE_VIDEO_PLAY = "BTAnalitics_Video_Play";
    public static final String ALI_BHV_TYPE_VIDEO_STREAM_FAILED = "BTAnalitics_Video_Stream_Failed";
    public static final String ALI_BHV_TYPE_VIDEO_STREAM_DOWNLOAD = "BTAnalitics_Video_Stream_Download";
    public static final String ALI_BHV_TYPE_JSBUNDLE_USEINFO= "BTAnalitics_BHV_Type_jsbundle_useInfo";


    /**
     * "Click_Next" differs from ALI_BHV_TYPE_ClickNext ("ClickNext") and ALI_BHV_TYPE_NEXT
     * ("Next"). All three are distinct strings.
     */
    public static final String ALI_BHV_TYPE_CLICK_NEXT = "Click_Next";
    public static final String ALI_BHV_TYPE_SWITCH_MODULE = "Switch_Module";
    public static final String ALI_BHV_TYPE_CLICK_BEFORE = "Click_Before";
    public static final String ALI_BHV_TYPE_CLICK_FORGET = "Click_Forget";
    public static final String ALI_BHV_TYPE_GO_MAILBOX = "Go_Mailbox";

    public static final String ALI_BHV_TYPE_PERIOD_RECORD = "PeriodRecord";
    public static final String ALI_BHV_TYPE_CLICK_GATHER = "Click_Gather";
    public static final String ALI_BHV_TYPE_SWITCH_MEALS = "Switch_Meals";

    /**
     * "Click_FirstTime" differs from ALI_BHV_TYPE_CLICK_FT ("Click_First_Time"), so the two never
     * compare equal despite the similar field names.
     */
    public static final String ALI_BHV_TYPE_CLICK_FIRST_TIME = "Click_FirstTime";

    public static final String ALI_BHV_TYPE_CLICK_POSTURE = "Click_Posture";
    public static final String ALI_BHV_TYPE_CLICK_WEIGHT = "Click_Weight";
    public static final String ALI_BHV_TYPE_VIEW_VIP_BAR = "View_Vipbar";


    public static final String ALI_BHV_TYPE_BIND_CARD = "Bind_Card";

    /**
     * The two convert values are lower case ("upload_photo_convert", "upload_video_convert") and
     * share "upload_".
     */
    public static final String ALI_BHV_TYPE_UPLOAD_PHOTO_CONVERT = "upload_photo_convert";
    public static final String ALI_BHV_TYPE_UPLOAD_VIDEO_CONVERT = "upload_video_convert";


    public static final String ALI_BHV_TYPE_CLICK_CHECK = "Click_Check";
    public static final String ALI_BHV_TYPE_CLICK_VACCINE = "Click_Vaccine";
    public static final String ALI_BHV_TYPE_MAKE = "Make";
    public static final String ALI_BHV_TYPE_ENSURE = "Ensure";
    public static final String ALI_BHV_TYPE_CLICK_AUTO = "Click_Auto";

    /**
     * "pageView" is camel case, unlike the other behavior values.
     */
    public static final String ALI_BHV_TYPE_PAGE_VIEW = "pageView";


    /**
     * The three file-upload values share "File_Upload_", so one prefix test covers start, success
     * and error.
     */
    public static final String ALI_BHV_TYPE_FILE_UPLOAD_SUCCESS = "File_Upload_Success";
    public static final String ALI_BHV_TYPE_FILE_UPLOAD_ERROR = "File_Upload_Error";
    public static final String ALI_BHV_TYPE_FILE_UPLOAD_START = "File_Upload_Start";

    /**
     * The app-alive fields hold four different texts: "App_Alive", "Alive_Time", "Killed" and
     * "Alive". "Alive" is not a prefix of "App_Alive".
     */
    public static final String ALI_BHV_TYPE_APP_ALIVE = "App_Alive";
    public static final String ALI_BHV_TYPE_APP_ALIVE_TIME = "Alive_Time";
    public static final String ALI_BHV_TYPE_APP_ALIVE_KILLED_VALUE = "Killed";
    public static final String ALI_BHV_TYPE_APP_ALIVE_ALIVE_VALUE = "Alive";
    public static final String ALI_BHV_TYPE_PLAY_AUDIO_ERROR = "play_audio_error";
    public static final String ALI_BHV_TYPE_PLAY_VIDEO_ERROR = "play_video_error";
    /**
     * A value field placed in the behavior block. "Set_Cover" does not equal any behavior value in
     * this class.
     */
    public static final String ALI_VALUE_SET_COVER = "Set_Cover";
    public static final String ALI_BHV_TYPE_APPLICATION_TO_LAUNCHER_TIMER = "application_to_launcher_timer";

    public static final String ALI_BHV_TYPE_GOODS_LIKE = "Goods_Like";


    public static final String ALI_BHV_TYPE_CLOSE_REMIND = "Close_Remind";

    public static final String ALI_BHV_TYPE_GET_COUPON = "Get_Coupon";


    /**
     * The two count fields use an ALI_CUSTOM_ prefix and camel-case values ("requestCount",
     * "getCount").
     */
    public static final String ALI_CUSTOM_HTTPDNS_REQUEST_COUNT = "requestCount";
    public static final String ALI_CUSTOM_HTTPDNS_GET_COUNT = "getCount";
    /**
     * The AdScreen behavior values all start with "AdScreen_", the page value "AdScreen" followed
     * by an underscore. So the page value is a prefix of each of them, but equals keeps them
     * apart.
     */
    public static final String ALI_BHV_TYPE_ADSCREEN_TIMEOUT_LOCAL = "AdScreen_Timeout_Local";
    public static final String ALI_BHV_TYPE_ADSCREEN_DOWNLOAD_FAILED = "AdScreen_Download_Failed";
    public static final String ALI_BHV_TYPE_ADSCREEN_SHOW = "AdScreen_Show";
    /**
     * These two field names mix case (Fail, Success), while their values follow the
     * "AdScreen_Show_" pattern, as does ALI_BHV_TYPE_ADSCREEN_SHOW_TIMEOUT. "AdScreen_Show" is a
     * prefix of all three.
     */
    public static final String ALI_BHV_TYPE_ADSCREEN_SHOW_Fail = "AdScreen_Show_Fail";
    public static final String ALI_BHV_TYPE_ADSCREEN_SHOW_Success = "AdScreen_Show_Success";
    public static final String ALI_BHV_TYPE_CLOSE_AD = "Close_Ad";
    public static final String ALI_BHV_TYPE_CONFIRM_AD = "Confirm_Ad";
    public static final String ALI_BHV_TYPE_CLICK_BACK = "Click_Back";
    public static final String ALI_BHV_TYPE_DELETE = "Delete";
    public static final String ALI_BHV_TYPE_REMIND = "Remind";
    public static final String ALI_BHV_TYPE_CLOSE_COMMUNITY_RECOMMEND_USER = "Close_Community_Recommend_User";
    public static final String ALI_BHV_TYPE_COMMUNITY_RECOMMEND_USER_ENTER = "Community_Recommend_User_Enter";
    public static final String ALI_BHV_TYPE_PRINTING = "Printing";
    public static final String ALI_BHV_TYPE_CHOOSE_AVATAR_ALBUM = "Choose_Avatar_Album";
    public static final String ALI_BHV_TYPE_CHOOSE_AVATAR_CAMERA = "Choose_Avatar_Camera";
    public static final String ALI_BHV_TYPE_CHOOSE_AVATAR_GALLERY = "Choose_Avatar_Gallery";
    public static final String ALI_BHV_TYPE_AVATAR_LARGEVIEW = "Avatar_Largeview";
    public static final String ALI_BHV_TYPE_CHECK_LANGUAGE = "Check_Language";

    public static final String ALI_BHV_TYPE_REPLY = "Reply";

    /**
     * This pair are ints, unlike almost every other field. 1007 and 1008 are distinct, so the two
     * platform fields never compare equal.
     */
    public static final int ALI_CUSTOM_NETWORK_ERROR_CODE_ANDROID = 1007;
    public static final int ALI_CUSTOM_NETWORK_ERROR_CODE_IOS = 1008;
    /**
     * The two companion keys are lower-case snake case ("other_info", "error_url").
     */
    public static final String ALI_CUSTOM_NETWORK_ERROR_OTHER_INFO = "other_info";
    public static final String ALI_CUSTOM_NETWORK_ERROR_URL = "error_url";

    public static final String ALI_BHV_TYPE_ADSCREEN_SHOW_TIMEOUT = "AdScreen_Show_Timeout";
    public static final String ALI_BHV_TYPE_APP_FOREGROUND = "App_Foreground";
    public static final String ALI_BHV_TYPE_APP_BACKGROUND = "App_Background";
    public static final String ALI_BHV_TYPE_SD_CARD_INFO = "sd_card_check_info";

    /**
     * The value is "Chose", which differs from the field name's CHOOSE. Matching must use "Chose".
     */
    public static final String ALI_BHV_TYPE_CHOOSE = "Chose";
    /**
     * "Request" is a prefix of both "Request_Success" and "Request_Fail", and equals
     * ALI_PARAM_APP_FLOW_REQ, so only equals separates these values.
     */
    public static final String ALI_BHV_TYPE_REQUEST_SUCCESS = "Request_Success";
    public static final String ALI_BHV_TYPE_REQUEST_FAIL = "Request_Fail";
    public static final String ALI_BHV_TYPE_REQUEST = "Request";
    public static final String ALI_BHV_TYPE_BACK = "Back";
    /**
     * "Login" is shared with ALI_PAGE_LOGIN. The _API values after it add a suffix, so "Login_API"
     * starts with "Login".
     */
    public static final String ALI_BHV_TYPE_LOGIN = "Login";
    public static final String ALI_BHV_TYPE_LOGIN_API = "Login_API";
    public static final String ALI_BHV_TYPE_REGISTER_API = "Register_API";
    public static final String ALI_BHV_TYPE_ACT_NEW_API = "Activity_New_API";
    public static final String ALI_BHV_TYPE_ACT_UPDATE_API = "Activity_Update_API";
    public static final String ALI_BHV_TYPE_BABY_NEW_API = "Baby_New_API";
    public static final String ALI_BHV_TYPE_GO_LOGIN = "Go_Login";
    /**
     * The register value is shortened to "Go_Reg", and "Go_Reg" is a prefix of "Go_Reg_Direct".
     */
    public static final String ALI_BHV_TYPE_GO_REGISTER = "Go_Reg";
    public static final String ALI_BHV_TYPE_GO_REGISTER_DIRECT = "Go_Reg_Direct";
    /**
     * "Forget_password" keeps a lower-case p, and it differs from ALI_BHV_TYPE_CLICK_FORGET
     * ("Click_Forget").
     */
    public static final String ALI_BHV_TYPE_FORGET_PWD = "Forget_password";
    /**
     * "Follow" is also the value of ALI_VALUE_TYPE_TAB_COMMUNITY_FOLLOW, so this behavior name and
     * that tab value are one interned String.
     */
    public static final String ALI_BHV_TYPE_FOLLOW = "Follow";
    public static final String ALI_BHV_TYPE_CLICK_QUIZ = "Click_Quiz";
    public static final String ALI_BHV_TYPE_CLICK_CANCEL = "Click_Cancel";
    /**
     * "Set_Avatar" is also held by ALI_VALUE_SET_AVATAR, so the two fields are the same String.
     */
    public static final String ALI_BHV_TYPE_SET_AVATAR = "Set_Avatar";
    public static final String ALI_BHV_TYPE_SET_INFO = "Set_Info";
    public static final String ALI_BHV_TYPE_CLICK_EDIT = "Click_Edit";
    public static final String ALI_BHV_TYPE_CLICK_SELF = "Click_Self";
    public static final String ALI_BHV_TYPE_CLICK_QUESTIONS = "Click_Questions";
    public static final String ALI_BHV_TYPE_CLICK_FANS = "Click_Fans";
    public static final String ALI_BHV_TYPE_CLICK_FOLLOWS = "Click_Follows";
    public static final String ALI_BHV_TYPE_CLICK_COLLECTS = "Click_Collects";
    public static final String ALI_BHV_TYPE_LOGIN_ENTER = "Login_Enter";
    public static final String ALI_BHV_TYPE_VIEW_BUBBLE = "View_Bubble";
    public static final String ALI_BHV_TYPE_VIEW_LINK = "View_Link";
    public static final String ALI_BHV_TYPE_REACH_BOTTOM = "Reach_Bottom";
    public static final String ALI_BHV_TYPE_CLICK_WEIXIN = "Click_Weixin";
    public static final String ALI_BHV_TYPE_REGISTER_ENTER = "Register_Enter";
    public static final String ALI_BHV_TYPE_REVOKE = "Revoke";
    public static final String ALI_BHV_TYPE_JUMP = "Jump";
    public static final String ALI_BHV_TYPE_CREATE_BABY = "Create_Baby";
    public static final String ALI_BHV_TYPE_CREATE_CLASS = "Create_Class";
    public static final String ALI_BHV_TYPE_SWITCH_BABY = "Switch_Baby";
    public static final String ALI_BHV_TYPE_SWITCH_GROUP = "Switch_Group";
    public static final String ALI_BHV_TYPE_SWITCH_KB = "Switch_Kb";
    public static final String ALI_BHV_TYPE_CLICK_BIND = "Click_Bind";
    public static final String ALI_BHV_TYPE_CLICK_JOIN = "Click_Join";
    public static final String ALI_BHV_TYPE_CLICK_QUIT = "Click_Quit";
    /**
     * "Click_Spread" and "Spread" are distinct, and "Spread" is a suffix of the first rather than
     * a prefix.
     */
    public static final String ALI_BHV_TYPE_CLICK_SPREAD = "Click_Spread";
    public static final String ALI_BHV_TYPE_SPREAD = "Spread";
    public static final String ALI_BHV_TYPE_CREATE_ACTI = "Create_Acti";
    public static final String ALI_BHV_TYPE_CLICK_TAG = "Click_Tag";
    public static final String ALI_BHV_TYPE_CLICK_CODE = "Click_Code";
    public static final String ALI_BHV_TYPE_CLICK_THEME = "Click_Theme";
    public static final String ALI_BHV_TYPE_CLICK_LOSS = "Click_Loss";
    public static final String ALI_BHV_TYPE_CLICK_HOMEWORK = "Click_Homework";
    public static final String ALI_BHV_TYPE_USE_ITEM = "Use_Item";
    public static final String ALI_BHV_TYPE_CLICK_EXPERIENCE = "Click_Experience";

    /**
     * The three manual-play values share "Manual_Play_", while the plain play values below use
     * "Play_" and are not matched by that stem.
     */
    public static final String ALI_BHV_TYPE_MANUAL_PLAY_ALBUM = "Manual_Play_Album";
    public static final String ALI_BHV_TYPE_MANUAL_PLAY_AUDIO = "Manual_Play_Audio";
    public static final String ALI_BHV_TYPE_MANUAL_PLAY_VIDEO = "Manual_Play_Video";

    public static final String ALI_BHV_TYPE_NEXT_AUDIO = "Next_Audio";
    public static final String ALI_BHV_TYPE_NEXT_VIDEO = "Next_Video";
    public static final String ALI_BHV_TYPE_RANDOM_PLAY = "Random_Play";
    public static final String ALI_BHV_TYPE_PLAY_AUDIO = "Play_Audio";
    public static final String ALI_BHV_TYPE_PLAY_VIDEO = "Play_Video";
    public static final String ALI_BHV_TYPE_AUDIO_PUSH = "Audio_Push";

    public static final String ALI_BHV_TYPE_SLIDE = "Slide";
    public static final String ALI_BHV_TYPE_SWITCH = "Switch";
    public static final String ALI_BHV_TYPE_DRAG = "Drag";
    public static final String ALI_BHV_TYPE_EDITOR = "Editor";
    public static final String ALI_BHV_TYPE_SAVE = "Save";
    public static final String ALI_BHV_TYPE_LIKE = "Like";
    public static final String ALI_BHV_TYPE_SHARE = "Share";
    public static final String ALI_BHV_TYPE_COMMENT = "Comment";
    public static final String ALI_BHV_TYPE_VIEW_IMAGE = "View_Image";
    public static final String ALI_BHV_TYPE_OPPOSE = "Oppose";
    public static final String ALI_BHV_TYPE_COLLECT = "Collect";
    public static final String ALI_BHV_TYPE_SYNC = "Sync";
    /**
     * "ClickRecord" has no underscore and differs from ALI_BHV_TYPE_CLICK_RECORD ("Click_Record"),
     * so the two are separate behavior names.
     */
    public static final String ALI_BHV_TYPE_ClickRecord = "ClickRecord";
    /**
     * "play_audio_download" is lower case and differs from "Play_Audio" under equals.
     */
    public static final String ALI_BHV_TYPE_PLAY_AUDIO_DOWNLOAD = "play_audio_download";

    public static final String ALI_BHV_TYPE_ADD = "Add";
    public static final String ALI_BHV_TYPE_ADD_ANSWER = "Add_Answer";
    public static final String ALI_BHV_TYPE_ADD_PHOTO = "Add_Photo";
    public static final String ALI_BHV_TYPE_ADD_POST = "Add_Post";
    /**
     * "Bind" is also held by ALI_VALUE_BIND, and it is a prefix of "Bind_Card" but not of
     * "Click_Bind".
     */
    public static final String ALI_BHV_TYPE_BIND = "Bind";
    public static final String ALI_BHV_TYPE_RELIEVE = "Relieve";
    public static final String ALI_BHV_TYPE_CANCEL = "Cancel";
    public static final String ALI_BHV_TYPE_CANCEL_UPDATE = "Cancel_Update";
    public static final String ALI_BHV_TYPE_CLICK = "Click";
    public static final String ALI_BHV_TYPE_CLICK_AGREE = "Click_Agree";
    /**
     * The field name mixes case (Click) while its value "Click_Disagree" follows the usual
     * pattern.
     */
    public static final String ALI_BHV_TYPE_Click_DISAGREE = "Click_Disagree";
    public static final String ALI_BHV_TYPE_CLICK_ANSWER = "Click_Answer";
    public static final String ALI_BHV_TYPE_CLICK_AVATAR = "Click_Avatar";
    /**
     * The field name says BABY_INFO but the value is "Click_Info", which is a prefix of
     * "Click_Info..." texts and differs from "Click_Class_Info".
     */
    public static final String ALI_BHV_TYPE_CLICK_BABY_INFO = "Click_Info";
    public static final String ALI_BHV_TYPE_CLICK_CLASS_INFO = "Click_Class_Info";
    public static final String ALI_BHV_TYPE_CLICK_COMMUNITY = "Click_Community";
    public static final String ALI_BHV_TYPE_CLICK_COMPLETE = "Click_Complete";
    public static final String ALI_BHV_TYPE_CLICK_DELETE = "Click_Delete";
    public static final String ALI_BHV_TYPE_CLICK_EXPERT = "Click_Expert";
    public static final String ALI_BHV_TYPE_CLICK_EXPLAIN = "Click_Explain";
    /**
     * "Click_First_Time" differs from "Click_FirstTime" (ALI_BHV_TYPE_CLICK_FIRST_TIME) by one
     * underscore, so the two fields never compare equal.
     */
    public static final String ALI_BHV_TYPE_CLICK_FT = "Click_First_Time";
    public static final String ALI_BHV_TYPE_CLICK_GROWTH = "Click_Growth";
    public static final String ALI_BHV_TYPE_CLICK_HOME = "Click_Home";
    /**
     * The field name says MINE but the value is "Click_My".
     */
    public static final String ALI_BHV_TYPE_CLICK_MINE = "Click_My";
    public static final String ALI_BHV_TYPE_CLICK_MORE = "Click_More";
    public static final String ALI_BHV_TYPE_CLICK_OBTAIN = "Click_Obtain";
    public static final String ALI_BHV_TYPE_CLICK_PRIVACY = "Click_Privacy";
    public static final String ALI_BHV_TYPE_CLICK_RECORD = "Click_Record";
    public static final String ALI_BHV_TYPE_CLICK_RECORD_TIME = "Click_Record_Time";
    public static final String ALI_BHV_TYPE_CLICK_RELATIVE = "Click_Relative";
    public static final String ALI_BHV_TYPE_CLICK_RETURN = "Click_Return";
    public static final String ALI_BHV_TYPE_CLICK_SECRET = "Click_Secret";
    public static final String ALI_BHV_TYPE_CLICK_START = "Click_Start";
    public static final String ALI_BHV_TYPE_CLICK_SURE = "Click_Sure";
    public static final String ALI_BHV_TYPE_CLICK_TAB = "Click_Tab";
    public static final String ALI_BHV_TYPE_CLICK_TODAY = "Click_Today";
    public static final String ALI_BHV_TYPE_CLICK_UPDATE_NOW = "Click_Update_Now";
    public static final String ALI_BHV_TYPE_Click_AIPLAY = "Click_AIPlay";
    /**
     * "ClickCapture" and "ClickNext" have no underscore after "Click", so a prefix test on
     * "Click_" does not match them.
     */
    public static final String ALI_BHV_TYPE_ClickCapture = "ClickCapture";
    public static final String ALI_BHV_TYPE_ClickNext = "ClickNext";
    public static final String ALI_BHV_TYPE_COMPLETE = "Complete";
    public static final String ALI_BHV_TYPE_DETECT_COUNT = "Detect_Count";
    public static final String ALI_BHV_TYPE_DOWNLOAD_FAIL = "Download_Fail";
    public static final String ALI_BHV_TYPE_DOWNLOAD_PHOTO = "Download_Photo";
    public static final String ALI_BHV_TYPE_DOWNLOAD_PIC = "Download_Pic";
    public static final String ALI_BHV_TYPE_DOWNLOAD_START = "Download_Start";
    public static final String ALI_BHV_TYPE_DOWNLOAD_SUCCESS = "Download_Success";
    public static final String ALI_BHV_TYPE_DOWNLOAD_VIDEO = "Download_Video";
    public static final String ALI_BHV_TYPE_ENTER = "Enter";
    public static final String ALI_BHV_TYPE_GUIDE_ENTER_QBB = "Guide_Enter_Qbb";
    public static final String ALI_BHV_TYPE_GUIDE_PAGE_READ = "Guide_Page_Read";
    public static final String ALI_BHV_TYPE_GUIDE_VIEW = "Guide_View";
    /**
     * "Make_sure" keeps a lower-case s and differs from "Sure", "Click_Sure" and "Make".
     */
    public static final String ALI_BHV_TYPE_MAKE_SURE = "Make_sure";
    public static final String ALI_BHV_TYPE_NEXT = "Next";
    public static final String ALI_BHV_TYPE_OPEN_CART = "Open_Cart";
    public static final String ALI_BHV_TYPE_OPEN_EVENT_EXPLAIN = "Open_Event_Explain";
    public static final String ALI_BHV_TYPE_OPEN_HOME = "Open_Home";
    public static final String ALI_BHV_TYPE_OPEN_INVITE = "Open_Invite";
    public static final String ALI_BHV_TYPE_OPEN_LIKE = "Open_Like";
    public static final String ALI_BHV_TYPE_OPEN_MAKE_ORDER = "Open_Make_Order";
    public static final String ALI_BHV_TYPE_OPEN_PREPARE_ORDER = "Open_Prepare_Order";
    public static final String ALI_BHV_TYPE_OPEN_REMIND = "Open_Remind";
    public static final String ALI_BHV_TYPE_OPEN_SEARCH = "Open_Search";
    /**
     * "Page_Close", "Page_Open" and "Page_Read" start with "Page_", the same text as several page
     * values and keys. Under a bare prefix test they group with those fields.
     */
    public static final String ALI_BHV_TYPE_PAGE_CLOSE = "Page_Close";
    public static final String ALI_BHV_TYPE_PAGE_OPEN = "Page_Open";
    public static final String ALI_BHV_TYPE_PAGE_READ = "Page_Read";
    public static final String ALI_BHV_TYPE_POST_VIEW = "PostView";
    public static final String ALI_BHV_TYPE_PROBLEM = "Problem";
    public static final String ALI_BHV_TYPE_REACH = "Reach";
    public static final String ALI_BHV_TYPE_SCAN_QR = "Scan_QR";
    public static final String ALI_BHV_TYPE_SEARCH = "Search";
    public static final String ALI_BHV_TYPE_SETUP = "Setup";
    public static final String ALI_BHV_TYPE_SURE = "Sure";
    public static final String ALI_BHV_TYPE_VIEW = "View";
    public static final String ALI_BHV_TYPE_VIEW_PIC_EDIT = "View_PicEdit";
    public static final String ALI_BHV_TYPE_View_SYNC = "View_Sync";


    /******************************************  参数Value *************************************************/

    public static final String ALI_VALUE_INVITE_CODE_INVALID = "0";
    public static final String ALI_VALUE_INVITE_BABY_ADDED = "1";
    public static final String ALI_VALUE_INVITE_BABY_NEED_COMPLTE = "2";
    public static final String ALI_VALUE_INVITE_PREG_BABY_ADDED = "3";
    public static final String ALI_VALUE_INVITE_PREG_BABY_NEED_COMPLTE = "4";

    /**
     * The tip IDs are distinct strings, each made of a letter and two digits, and they compare as
     * text. So "L02".equals("L2") is false.
     */
    public static final String ALI_VALUE_TIP_ID_HELP = "L02";
    public static final String ALI_VALUE_TIP_ID_VACCINE = "L03";
    public static final String ALI_VALUE_TIP_ID_SPECAIL_DAY = "L04";
    public static final String ALI_VALUE_TIP_ID_INVITE = "L05";
    public static final String ALI_VALUE_TIP_ID_BORN = "L06";
    public static final String ALI_VALUE_TIP_ID_FD_OLD_TIP = "L07";
    /**
     * "Pregnant" appears a third time here, shared with ALI_PAGE_PREGNANT and
     * ALI_VALUE_TYPE_TAB_PGNT.
     */
    public static final String ALI_VALUE_TYPE_PREGNANT = "Pregnant";
    /**
     * Four of these item values ("Photo", "Video", "Audio" and, further down, "Weight" in its own
     * field) repeat text held by other value fields. The record-type fields are therefore not the
     * only source of those strings.
     */
    public static final String ALI_VALUE_ITEM_TYPE_ADD_RECORD_PHOTO = "Photo";
    public static final String ALI_VALUE_ITEM_TYPE_ADD_RECORD_VIDEO = "Video";
    public static final String ALI_VALUE_ITEM_TYPE_ADD_RECORD_TEXT = "Text";
    public static final String ALI_VALUE_ITEM_TYPE_ADD_RECORD_AUDIO = "Audio";
    public static final String ALI_VALUE_ITEM_TYPE_ADD_RECORD_PRAISE = "Praise";
    public static final String ALI_VALUE_ITEM_TYPE_ADD_RECORD_FT = "FirstTime";
    public static final String ALI_VALUE_ITEM_TYPE_ADD_RECORD_NOTICE = "Notice";
    public static final String ALI_VALUE_ITEM_TYPE_ADD_RECORD_BS = "BabyStory";
    public static final String ALI_VALUE_ITEM_TYPE_ADD_RECORD_GROWTH = "Growth";
    public static final String ALI_VALUE_ITEM_TYPE_ADD_RECORD_HOMEWORK = "Homework";
    /**
     * "ActivityTip" is capitalised with no underscore, unlike the lower-case "tip" type value.
     */
    public static final String ALI_VALUE_ITEM_TYPE_ACTIVITY_TIP = "ActivityTip";
    public static final String ALI_VALUE_BABY_INFO = "Baby_Info";
    public static final String ALI_VALUE_ITEM_TYPE_SHOOT = "Shoot";
    public static final String ALI_VALUE_PUSH_GETUI = "Getui";
    public static final String ALI_VALUE_PUSH_HUAWEI = "Huawei";
    public static final String ALI_VALUE_PUSH_XIAOMI = "Xiaomi";

    /**
     * Every share-type value is the key ALI_PARAM_SNS_TYPE plus an underscore and a suffix. For
     * example, "Sns_Type" + "_" + "Email" gives "Sns_Type_Email", so each value also starts with
     * that key's text.
     */
    public static final String ALI_VALUE_SNS_TYPE_EMAIL = "Sns_Type_Email";
    public static final String ALI_VALUE_SNS_TYPE_PHONE = "Sns_Type_Phone";
    public static final String ALI_VALUE_SNS_TYPE_WEIBO = "Sns_Type_Weibo";
    public static final String ALI_VALUE_SNS_TYPE_WECHAT = "Sns_Type_Wechat";
    public static final String ALI_VALUE_SNS_TYPE_QQ = "Sns_Type_QQ";
    public static final String ALI_VALUE_SNS_TYPE_QQ_ZONE = "Sns_Type_QQ_Zone";
    public static final String ALI_VALUE_SNS_TYPE_WECHAT_QUAN = "Sns_Type_Wechat_Quan";
    public static final String ALI_VALUE_SNS_TYPE_IM = "Sns_Type_IM";
    public static final String ALI_VALUE_SNS_TYPE_SMS = "Sns_Type_Sms";
    public static final String ALI_VALUE_SNS_TYPE_TIMELINE = "Sns_Type_Timeline";
    public static final String ALI_VALUE_SNS_TYPE_COMMUNITY = "Sns_Type_Community";
    public static final String ALI_VALUE_SNS_TYPE_CODE = "Sns_Type_Code";

    /**
     * The flow-type values "mobile" and "wifi" are lower case, matching ALI_VALUE_FLOW_ALL_TYPE
     * ("all").
     */
    public static final String ALI_VALUE_FLOW_MOBILE_TYPE = "mobile";
    public static final String ALI_VALUE_FLOW_WIFI_TYPE = "wifi";
    /**
     * "Download" and "Upload" are capitalised, and "Download" differs from the key "Down" and from
     * the value "down".
     */
    public static final String ALI_VALUE_NETWORK_REQUEST_DOWNLOAD = "Download";
    public static final String ALI_VALUE_NETWORK_REQUEST_UPLOAD = "Upload";
    public static final String ALI_VALUE_TYPE_TIMELINE_INVITE_OVERLAY = "timeline_invite_overlay";
    public static final String ALI_VALUE_TYPE_TAB_PGNT_PARENTING = "Pregnant_Parenting";
    public static final String ALI_VALUE_PREGNANT_COMMUNITY_MORE = "Pregnant_Community_More";
    /**
     * The status values are "1" and "0", while ALI_VALUE_OPEN and ALI_VALUE_CLOSE hold "open" and
     * "close". The two pairs never compare equal.
     */
    public static final String ALI_VALUE_STATUS_OPEN = "1";
    public static final String ALI_VALUE_STATUS_CLOSE = "0";
    public static final String ALI_VALUE_TYPE_EAT = "eat";
    public static final String ALI_VALUE_TYPE_EVA = "evaluation";
    /**
     * These four fields lack the ALI_ prefix used everywhere else, so a name search on
     * "ALI_VALUE_" does not find them. Their values start with "Pregnant_".
     */
    public static final String VALUE_TYPE_PGNT_NAV_RECORD = "Pregnant_Record";
    public static final String VALUE_TYPE_PGNT_NAV_TOOL = "Pregnant_Tool_List";
    public static final String VALUE_TYPE_PGNT_NAV_ALBUM = "Pregnant_Album";
    public static final String VALUE_TYPE_PGNT_NAV_FOOD = "Pregnant_Food";
    /**
     * The relationship values share the lower-case prefix "relationship_".
     */
    public static final String ALI_VALUE_TYPE_RELATIVE_RIGHT = "relationship_right";
    public static final String ALI_VALUE_TYPE_RELATIVE_RECOMMEND = "relationship_recommend";
    public static final String ALI_VALUE_TYPE_RELATIVE_MAMA = "relationship_mama";
    public static final String ALI_VALUE_TYPE_RELATIVE_BABA = "relationship_baba";

    public static final String ALI_VALUE_TYPE_PREGNANT_DIARY = "Pregnant_Diary";
    public static final String ALI_VALUE_THEME = "theme";
    public static final String ALI_VALUE_TASK = "task";
    /**
     * "Try_Again" and "Bind_Again" share the "_Again" suffix, and "Bind_Again" starts with "Bind",
     * the text of ALI_VALUE_BIND.
     */
    public static final String ALI_VALUE_TRY_AGAIN = "Try_Again";
    public static final String ALI_VALUE_BIND_AGAIN = "Bind_Again";
    public static final String ALI_VALUE_BIND = "Bind";
    /**
     * Yes and no are "1" and "0" as strings, like the status and online values.
     */
    public static final String ALI_VALUE_STATE_YES = "1";
    public static final String ALI_VALUE_STATE_NO = "0";
    public static final String ALI_VALUE_SET_AVATAR = "Set_Avatar";

    public static final String ALI_VALUE_TYPE_GOODS = "goods";

    public static final String ALI_VALUE_TYPE_MAMIYIN = "mamiyin";

    public static final String ALI_VALUE_ITEM_TYPE_PHOTO_VIDEO = "Photo_Video";

    /**
     * The photo quality values are not in declaration order: origin "1", super HD "2", other "0",
     * HD "3". Sorting by string gives "0", "1", "2", "3", so the sort order says nothing about the
     * order of declaration.
     */
    public static final String ALI_VALUE_PHOTO_ORIGIN = "1";
    public static final String ALI_VALUE_PHOTO_SUPER_HD = "2";
    public static final String ALI_VALUE_PHOTO_OTHER = "0";
    public static final String ALI_VALUE_PHOTO_HD = "3";


    /**
     * Relate and from-pregnant both hold "1", and the not-pregnant value holds "0". The same text
     * serves several unrelated fields.
     */
    public static final String ALI_VALUE_RELATE_BABY = "1";
    public static final String ALI_VALUE_FROM_PGNT = "1";
    public static final String ALI_VALUE_FROM_NOT_PGNT = "0";

    public static final String ALI_VALUE_ITEM_TYPE_WEIGHT = "Weight";

    /**
     * The three ad-screen states are the strings "1", "2" and "3", so they compare by equals and
     * not as numbers.
     */
    public static final String ALI_VALUE_ADSCREEN_STATE_REAL_TIME = "1"; //实时从缓存中拉取广告屏
    public static final String ALI_VALUE_ADSCREEN_STATE_FAIL_TO_LOCAL = "2"; //从网络拉取广告屏 但是失败 转为使用本地图片
    public static final String ALI_VALUE_ADSCREEN_TIMEOUT_TO_LOCAL = "3";// 缓存超时，直接使用本地图片


    /**
     * The upload values are capitalised words ("Convert", "Split", "BlockEnd", "BlockUpload",
     * "GetFid"). Two of them share "Block", and "API" is all capitals.
     */
    public static final String ALI_VALUE_NETWORK_REQUEST_API = "API";
    public static final String ALI_VALUE_UPLOAD_CONVERT = "Convert";
    public static final String ALI_VALUE_UPLOAD_SPLIT = "Split";
    public static final String ALI_VALUE_UPLOAD_BLOCKEND = "BlockEnd";
    public static final String ALI_VALUE_UPLOAD_BLOCKUPLOAD = "BlockUpload";
    public static final String ALI_VALUE_UPLOAD_GETFID = "GetFid";

    /**
     * The three values share "bbstory_from_". The field name says QBBURL while the value ends
     * "qbbUrl".
     */
    public static final String ALI_VALUE_BBSTORY_FROM_LOCAL = "bbstory_from_local";
    public static final String ALI_VALUE_BBSTORY_FROM_TIP = "bbstory_from_tip";
    public static final String ALI_VALUE_BBSTORY_FROM_QBBURL = "bbstory_from_qbbUrl";

    /**
     * "fdnew" is a prefix of "fdnew_event", so only equals separates them, while "fdold_tip"
     * shares only "fd".
     */
    public static final String ALI_VALUE_FD_NEW = "fdnew";
    public static final String ALI_VALUE_FD_NEW_EVENT = "fdnew_event";
    public static final String ALI_VALUE_FD_OLD_TIP = "fdold_tip";

    public static final String ALI_VALUE_TYPE_USER_INFO = "user_info";
    public static final String ALI_VALUE_TYPE_SETTING = "setting";
    public static final String ALI_VALUE_TYPE_SET_MANAGER_DLG = "Set_Manager_Dlg";

    /**
     * These mine-entry values are lower-case snake case. "twice_remind_dialog" is the only one of
     * them that does not start with "my_", "vip_" or "collection".
     */
    public static final String ALI_VALUE_TYPE_COLLECTION = "collection";
    public static final String ALI_VALUE_TYPE_MY_RECOMMEND = "my_recommend";
    public static final String ALI_VALUE_TYPE_MY_BEAN = "my_bean";
    public static final String ALI_VALUE_TYPE_MY_ORDER = "my_order";
    public static final String ALI_VALUE_TYPE_VIP_CENTER = "vip_center";
    public static final String ALI_VALUE_TYPE_MY_LESSON = "my_lesson";
    public static final String ALI_VALUE_TYPE_TWICE_REMIND = "twice_remind_dialog";

    /**
     * Several tab values repeat text held by other fields: "Mine" (ALI_EVENT_LABEL_Mine), "Life"
     * (ALI_PAGE_LIFE), "Follow" (ALI_BHV_TYPE_FOLLOW) and "Pregnant". Each shared pair is one
     * interned String.
     */
    public static final String ALI_VALUE_TYPE_TAB_MINE = "Mine";
    public static final String ALI_VALUE_TYPE_TAB_LIFE = "Life";
    public static final String ALI_VALUE_TYPE_TAB_MALL = "Mall";
    public static final String ALI_VALUE_TYPE_TAB_COMMUNITY = "Community";
    public static final String ALI_VALUE_TYPE_TAB_COMMUNITY_FOLLOW = "Follow";
    public static final String ALI_VALUE_TYPE_TAB_PARENTING = "Parenting";
    public static final String ALI_VALUE_TYPE_TAB_MSG = "Msg";
    public static final String ALI_VALUE_TYPE_TAB_MAIMAI = "Maimai";
    public static final String ALI_VALUE_TYPE_TAB_PGNT = "Pregnant";
    public static final String ALI_VALUE_TYPE_TAB_QBB = "Qbb";

    public static final String ALI_VALUE_ALARM = "alarm";

    /**
     * The item types differ in style: "Community_Post" uses an underscore, while the library types
     * join their words ("LibArticle"). The lower-case "article" below is a separate value.
     */
    public static final String ALI_VALUE_ITEM_TYPE_COMMUNITY_POST = "Community_Post";
    public static final String ALI_VALUE_ITEM_TYPE_LIBRARY_ARTICLE = "LibArticle";
    public static final String ALI_VALUE_ITEM_TYPE_LIBRARY_AUDIO = "LibAudio";
    public static final String ALI_VALUE_ITEM_TYPE_LIBRARY_RECIPE = "LibRecipe";
    public static final String ALI_VALUE_ITEM_TYPE_LIBRARY_FOOD = "LibFood";

    public static final String ALI_VALUE_TYPE_ARTICLE = "article";
    public static final String ALI_VALUE_TYPE_RECIPE = "recipe";
    public static final String ALI_VALUE_TYPE_ALBUM = "album";
    public static final String ALI_VALUE_TYPE_NEWS = "news";
    public static final String ALI_VALUE_TYPE_CHAT = "chat";
    /**
     * "TimeLine" has a capital L and differs from ALI_VALUE_TIMELINE ("timeline") under equals.
     */
    public static final String ALI_VALUE_TYPE_TIMELINE = "TimeLine";
    public static final String ALI_VALUE_TYPE_COPY_RELATIVE = "type_copy_relative";

    public static final String ALI_VALUE_TYPE_ADD_BABY = "add_baby";

    /**
     * These three ints are the powers of two 1, 2 and 4, so each sets its own bit and they can be
     * combined with bitwise OR. For example, HAS_RED_POINT | HAS_TEXT gives 5, and (5 & HAS_IMAGE)
     * is 0.
     */
    public static final int ALI_VALUE_COMMUNITY_HAS_RED_POINT = 1;
    public static final int ALI_VALUE_COMMUNITY_HAS_IMAGE = 2;
    public static final int ALI_VALUE_COMMUNITY_HAS_TEXT = 4;


    /**
     * Stored as an int, unlike the string tip IDs such as "L02", so it never equals them under
     * equals. Being negative, it differs from every zero or positive int.
     */
    public static final int ALI_VALUE_TYPE_INVITE_UPLOAD_TIP_ID = -65535;

    /**
     * The invite types are lower-case words plus the camel-case "uploadTip". "others" is shared
     * with ALI_VALUE_OTHERS.
     */
    public static final String ALI_VALUE_TYPE_INVITE_RELATIVE = "relative";
    public static final String ALI_VALUE_TYPE_INVITE_PARENTS = "parents";
    public static final String ALI_VALUE_TYPE_INVITE_OTHERS = "others";
    public static final String ALI_VALUE_TYPE_INVITE_TEACHER = "teacher";
    public static final String ALI_VALUE_TYPE_INVITE_UPLOAD = "uploadTip";


    /**
     * "Fid" is a separate key from "ftid" (ALI_PARAM_FTID), and the upload value "GetFid" ends
     * with it.
     */
    public static final String ALI_PARAM_FID = "Fid";

    /**
     * "Assistant_Task" is capitalised with an underscore, unlike the lower-case "task" value
     * above.
     */
    public static final String ALI_VALUE_ITEM_TYPE_ASSISTANT_TASK = "Assistant_Task";

}
