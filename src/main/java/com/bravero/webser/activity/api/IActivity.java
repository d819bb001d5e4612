/*
 * Gathers the activity module's constants: privacy levels, comment and item types, statuses, tip
 * settings, quick-like reactions, scope keys, API paths, error codes and a length limit. It holds
 * no state and has no methods; nested classes group related values. The nested classes are
 * non-static inner classes, but their fields are compile-time constants, which Java allows, so
 * IActivity.ViewRangeStatus.Deleted is read with no instance.
 */
package com.bravero.webser.activity.api;

public class IActivity {
    /**
     * Uses the same 0 and 1 as ACTIVITY_STATUS_NORMAL and ACTIVITY_STATUS_DELETE, but for view
     * ranges.
     */
    public class ViewRangeStatus {
        public static final int Normal = 0;
        public static final int Deleted = 1;
    }

    /**
     * Visibility widens with the number: 0 private, 1 open, 2 also visible to other babies'
     * relatives.
     */
    public static final int PRIVACY_SECRET = 0; //私密
    public static final int PRIVACY_OPEN = 1; //开放
    public static final int PRIVACY_PUBLIC = 2; //公开，不但自己可以看到，其余宝宝的亲友也可以看到

    public static final int COMMENT_TYPE_TEXT = 0; //文本类型
    public static final int COMMENT_TYPE_VOICE = 1; //语音类型

    /**
     * TYPE_FIRSTTIME is 1 here but ITEM_TYPE_FIRSTTIME is 7; the two groups number first-time
     * entries differently and must not be mixed.
     */
    public static final int TYPE_NORMAL = 0; //非特殊
    public static final int TYPE_FIRSTTIME = 1; //第一次

    /**
     * Item types run contiguously from 0 to 7.
     */
    public static final int ITEM_TYPE_PHOTO = 0; //照片
    public static final int ITEM_TYPE_VIDEO = 1; //视频
    public static final int ITEM_TYPE_AUDIO = 2; //语音
    public static final int ITEM_TYPE_GROWTH = 3; //成长
    public static final int ITEM_TYPE_WELCOME = 4; //欢迎
    public static final int ITEM_TYPE_BIRTHDAY = 5; //生日
    public static final int ITEM_TYPE_LOCATION = 6; //所在地
    public static final int ITEM_TYPE_FIRSTTIME = 7; //第一次


    /**
     * Sits far above the 0 to 7 run, so adding item types 8, 9 and onward does not collide with
     * it.
     */
    public static final int ITEM_TYPE_BBSTORY = 1000;


    /**
     * Status codes skip from 2 to 10; a failed content review is 10, not 3.
     */
    public static final int ACTIVITY_STATUS_NORMAL = 0; //正常
    public static final int ACTIVITY_STATUS_DELETE = 1; //删除
    public static final int ACTIVITY_STATUS_INVISIBLE = 2; //设置不可见
    public static final int ACTIVITY_STATUS_CONTENT_TS = 10; //内容审核不通过

    /**
     * 0 means no tip action; 1 and 2 pick closing or jumping to a URL.
     */
    public static final int ACTIVITY_TIP_NONE = 0;
    public static final int ACTIVITY_TIP_CLOSE = 1;    //显示装上的，关闭
    public static final int ACTIVITY_TIP_URL = 2;      //跳转到Url

    //提示的可见范围
    public static final int ACTIVITY_TIP_VISBLE_TO_GUARDIAN = 0;
    public static final int ACTIVITY_TIP_NOT_VISBLE_TO_GUARDIAN = 1;
    public static final int ACTIVITY_TIP_VISBLE_TO_ALL = 2;

    /**
     * Style values are 1, 10 and 11, not a contiguous run.
     */
    public class ActivityTipStyle {
        public static final int ACTIVITY_TIP_STYLE_A = 1;
        public static final int ACTIVITY_TIP_STYLE_C1 = 10;
        public static final int ACTIVITY_TIP_STYLE_C2 = 11;
    }

    public class ActivityTipChannel {
        public static final int Baby = 1;
        public static final int LitClass = 2;
    }

    /**
     * Each key's text matches its constant name, including the uppercase ID; Java string
     * comparison is case-sensitive, so id would not match ID.
     */
    public class ActivityTipConfigKey {
        public static final String title = "title";
        public static final String startTime = "startTime";
        public static final String endTime = "endTime";
        public static final String pic = "pic";
        public static final String url = "url";
        public static final String btnDes = "btnDes";
        public static final String ID = "ID";
    }

    /**
     * Values are listed out of numeric order: 75 is listed after 80, so read priority by number,
     * not by position.
     */
    public class ActivityTipPriority {
        public static final int ACTIVITY_TIP_INVITE_RELATION = 40; //邀请帖
        public static final int ACTIVITY_TIP_WHOLE_STATION_RECOMMEND = 45; //全站推荐
        public static final int ACTIVITY_TIP_QUICK = 50; //快速入口
        public static final int ACTIVITY_TIP_SPECIAL_DAY_REMIND_NOT_TODAY = 60; //特殊日提醒 非当天
        public static final int ACTIVITY_TIP_VACCINATION_REMIND_NOT_TODAY = 70; //疫苗提醒 非当天
        public static final int ACTIVITY_TIP_VACCINATION_REMIND_TODAY = 80; //疫苗提醒 当天
        public static final int ACTIVITY_TIP_HUNDRED_GROW_MV = 75; //百天成长记
        public static final int ACTIVITY_TIP_SPECIAL_GROW_MV = 85;
        public static final int ACTIVITY_TIP_SPECIAL_DAY_REMIND_TODAY = 90; //特殊日提醒 当天
        public static final int ACTIVITY_TIP_CUSTOM_MV = 9999; //定制成长记
    }

    /**
     * 1 allows closing and 0 forbids it, the reverse of the order listed.
     */
    public class ActivityTipAllowClose {
        public static final int ACTIVITY_TIP_ALLOW_CLOSE = 1;           //允许关闭
        public static final int ACTIVITY_TIP_NOT_ALLOW_CLOSE = 0;       //不允许关闭
    }

    /**
     * 0 means no reaction; the five reactions take 1 to 5.
     */
    public static final int QUICKLIKE_ITEM_NONE = 0;
    public static final int QUICKLIKE_ITEM_CUTE = 1; //萌
    public static final int QUICKLIKE_ITEM_LOVE = 2; //爱你
    public static final int QUICKLIKE_ITEM_EMBARRASS = 3; //尴尬
    public static final int QUICKLIKE_ITEM_RISUS = 4; //偷笑
    public static final int QUICKLIKE_ITEM_AMAZING = 5; //惊喜

    public static final String SCOPE_BABY = "baby";
    public static final String SCOPE_FIRSTTIME = "firsttime";
    public static final String SCOPE_BABYUPDATETIME = "babyUpdateTime";
    public static final String SCOPE_BABY_LIKED = "babyLiked";


    /**
     * Every activity API path starts with /acti/; the two delete constants are spelled APIAPTH_,
     * so a search for APIPATH_ misses them.
     */
    public static final String APIPATH_NEW = "/acti/new";
    public static final String APIPATH_GET = "/acti/get";
    public static final String APIPATH_UPDATE = "/acti/update";
    public static final String APIAPTH_DELETE = "/acti/del";
    public static final String APIPATH_ITEM_LIKE_ADD = "/acti/item/like/add";
    public static final String APIPATH_ITEM_LIKE_DEL = "/acti/item/like/del";
    public static final String APIPATH_COMMENT_ADD = "/acti/comment/add";
    public static final String APIPATH_REPLY_COMMENT_ADD = "/acti/comment/reply/add";
    public static final String APIPATH_VOICE_COMMENT_ADD = "/acti/comment/voice/add";
    public static final String APIPATH_COMMENT_DELETE = "/acti/comment/delete";
    public static final String APIPATH_COMMENT_GET = "/acti/comment/get";
    public static final String APIPATH_QUICKLIKE_ADD = "/acti/quicklike/add";
    public static final String APIPATH_QUICKLIKE_REMOVE = "/acti/quicklike/remove";
    public static final String APIPATH_ACTI_INFO_GET = "/acti/info/get";
    public static final String APIPATH_SHARED_ACTI_INFO_GET = "/acti/info/get/shared";    //用于来自分享的用户
    public static final String APIPATH_ACTIVITY_GET_BY_UPDATE_TIME = "/acti/get/by/update/time";    //某个时间点之后
    public static final String APIPATH_ACTIVITY_GET_WITH_STATIS = "/acti/get/with/statis"; //增量带统计的获取
    public static final String APIPATH_ACTIVITY_GET_BY_INVITATION = "/acti/get/by/invitation";
    public static final String APIPATH_ACTIVITY_GET_APPEND_DATA = "/acti/get/append/data";

    public static final String APIPATH_ACTIVITY_VIEW_RANGE_ADD = "/acti/view/range/add";
    public static final String APIPATH_ACTIVITY_VIEW_RANGE_DELETE = "/acti/view/range/delete";
    public static final String APIPATH_ACTIVITY_VIEW_RANGE_UPDATE = "/acti/view/range/update";
    public static final String APIPATH_ACTIVITY_VIEW_RANGE_GET = "/acti/view/range/get";
    public static final String APIPATH_ACTIVITY_SEARCH_GET = "/acti/search/get";

    /**
     * These paths and ActivityGreentingCardRes spell greenting the same way; use that spelling
     * when referring to them.
     */
    public static final String APIPATH_ACTIVITY_GREENTING_CARD_GET = "/acti/greenting/card/get";
    public static final String APIPATH_ACTIVITY_GREENTING_CARD_MESSAGE_SEND = "/acti/greenting/card/message/send";


    public static final String APIPATH_STATIS_GET = "/acti/statis/get"; //活动的计数，兼容旧的接口【增量】，历史记录全量
    public static final String APIPATH_ALBUM_STATIS_GET = "/acti/album/statis/get";

    public static final String APIPATH_TIP_CLOSE = "/acti/tip/close"; //用户关闭TIP
    public static final String APIPATH_TIP_SKIP = "/acti/tip/skip"; //用户跳转TIP

    /**
     * The opt paths sit under /acti/opt/, but APIAPTH_DELETE_SINGLE placed among them resolves to
     * /acti/del/single.
     */
    public static final String APIPATH_OPT_GET_DELETED_ITEMS_BY_ACTID= "/acti/opt/get/deleted/items/by/actid";
    public static final String APIPATH_OPT_GET_DELETED_ACTIVITIES_BY_BID = "/acti/opt/get/deleted/activities/by/bid";
    public static final String APIPATH_OPT_UNDO_DELETE_ACT_ITEMS = "/acti/opt/undo/delete/act/items";
    public static final String APIAPTH_DELETE_SINGLE = "/acti/del/single";
    public static final String APIPATH_OPT_UNDO_DELETE_ACTIVITY = "/acti/opt/undo/delete/activity"; //恢复删除的活动
    public static final String APIPATH_OPT_INVALIDATE_ACTIVITY_TIPS = "/acti/opt/invalidate/activity/tips"; //跳过活动提示
    public static final String APIPATH_OPT_ACTIVITY_GET = "/acti/opt/get";


    /**
     * Error codes run contiguously from 3001 to 3011.
     */
    public static final int ERR_NEED_TITLE = 3001;
    public static final int ERR_MUST_OPERATED_BY_OWNER = 3002;
    public static final int ERR_INVALID_ACTID = 3003;
    public static final int ERR_NEED_ACTID = 3004;
    public static final int ERR_NO_ACTIVITY_ITEMS = 3005;
    public static final int ERR_NEED_FILE_ID = 3006;
    public static final int ERR_TEXT_REQUIRED = 3007;
    public static final int ERR_TEXT_EXCEED_LIMIT = 3008;
    public static final int ERR_VIEW_RANGE_NAME_ALREADY_EXIST = 3009;
    public static final int ERR_VIEW_RANGE_NOT_EXIST = 3010;
    public static final int ERR_NO_RIGHT_EDIT_ACTIVITY = 3011;



    /**
     * Limit for an activity description; no check in this class applies it.
     */
    public static final int MAX_ACTIVITY_DES_LENGTH = 1800;

}
