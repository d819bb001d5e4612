/*
 * Holds the forum's shared vocabulary as constants: request paths under /forum, numeric error
 * codes, content status codes, string scope selectors for topic and post listings, and numeric
 * type codes for post pieces, reports, banners, searches and operator actions. The class has no
 * state and no methods; it only defines values that other code refers to by name. The int and
 * String constants are compile-time constants, so their values are copied into each class that
 * uses them, and changing one means recompiling those classes. The Integer constants are not
 * compile-time constants, so they cannot be used as switch case labels and should be compared with
 * equals.
 */
package com.dw.btime.dto.forum;

public class IForum {
    /**
     * Every path is absolute and starts with /forum, so it is used as written, with no extra
     * prefix added in front.
     */
    public static final String APIPATH_TOPIC_NEW = "/forum/topic/new";
    public static final String APIPATH_TOPIC_GET = "/forum/topic/get";
    public static final String APIPATH_TOPIC_UPDATE = "/forum/topic/update";
    public static final String APIPATH_TOPIC_DELETE = "/forum/topic/delete";
    public static final String APIPATH_TOPIC_FAVORITE_ADD = "/forum/topic/favorite/add";
    public static final String APIPATH_TOPIC_FAVORITE_REMOVE = "/forum/topic/favorite/remove";
    public static final String APIPATH_TOPIC_RECOMMAND_LIST_GET = "/forum/topic/recommand/list/get";
    public static final String APIPATH_TOPIC_GET_BY_ID = "/forum/topic/get/by/id";
    public static final String APIPATH_TOPIC_VIEWED = "/forum/topic/viewed";
    public static final String APIPATH_POST_NEW = "/forum/post/new";
    public static final String APIPATH_POST_GET = "/forum/post/get";
    public static final String APIPATH_POST_DELETE = "/forum/post/delete";
    public static final String APIPATH_FORUM_ITEMS_SEARCH = "/forum/items/search";
    public static final String APIPATH_REPORT = "/forum/report";
    public static final String APIPATH_USER_INFO_GET = "/forum/user/info/get";

    public static final String APIPATH_GROUP_ADD = "/forum/group/add";
    public static final String APIPATH_GROUP_DELETE = "/forum/group/delete";
    public static final String APIPATH_GROUP_GET = "/forum/group/get";
    public static final String APIPATH_GROUP_LIST_GET = "/forum/group/list/get";
    public static final String APIPATH_GROUP_CREATE = "/forum/group/create";
    public static final String APIPATH_GROUP_TAGS_GET = "/forum/group/tags/get";
    public static final String APIPATH_GROUP_HOST_APPLY = "/forum/group/host/apply";
    public static final String APIPATH_GROUP_DETAIL_GET = "/forum/group/detail/get";

    /**
     * Operator paths all sit under /forum/opt/, but the path text does not always follow the
     * constant name word for word. For example, TOP_REMOVE maps to /forum/opt/put/remove and
     * GROUP_HOST_APPLY_LIST_GET ends in /apply/get, so search by the value when tracing a request.
     */
    public static final String APIPATH_OPERATOR_BLACKLIST_GET = "/forum/opt/blacklist/get";
    public static final String APIPATH_OPERATOR_BLACKLIST_ADD = "/forum/opt/blacklist/add";
    public static final String APIPATH_OPERATOR_BLACKLIST_REMOVE = "/forum/opt/blacklist/remove";
    public static final String APIPATH_OPERATOR_POST_GET = "/forum/opt/post/get";
    public static final String APIPATH_OPERATOR_POST_IGNORE = "/forum/opt/post/ignore";
    public static final String APIPATH_OPERATOR_POST_DEL = "/forum/opt/post/del";
    public static final String APIPATH_OPERATOR_TOPIC_NEW = "/forum/opt/topic/new";
    public static final String APIPATH_OPERATOR_TOPIC_UPDATE = "/forum/opt/topic/update";
    public static final String APIPATH_OPERATOR_TOPIC_DEL = "/forum/opt/topic/del";
    public static final String APIPATH_OPERATOR_TOPIC_IGNORE = "/forum/opt/topic/ignore";
    public static final String APIPATH_OPERATOR_TOPIC_RECOMMEND_ADD = "/forum/opt/topic/recommend/add";
    public static final String APIPATH_OPERATOR_TOPIC_POST_NEW = "/forum/opt/topic/post/new";
    public static final String APIPATH_OPERATOR_TOP_PUT = "/forum/opt/put/top";
    public static final String APIPATH_OPERATOR_TOP_REMOVE = "/forum/opt/put/remove";
    public static final String APIPATH_OPERATOR_GROUPS_GET = "/forum/opt/groups/get";
    public static final String APIPATH_OPERATOR_GROUPS_GET_BY_PAGE = "/forum/opt/groups/get/byPage";
    public static final String APIPATH_OPERATOR_GROUP_UPDATE = "/forum/opt/group/update";
    public static final String APIPATH_OPERATOR_GROUP_RESET = "/forum/opt/group/reset";
    public static final String APIPATH_OPERATOR_GROUP_TAG_GET = "/forum/opt/group/tag/get";
    public static final String APIPATH_OPERATOR_GROUP_TAG_RESET = "/forum/opt/group/tag/reset";
    public static final String APIPATH_OPERATOR_GROUP_HOST_ADD = "/forum/opt/group/host/add";
    public static final String APIPATH_OPERATOR_BANNERS_GET = "/forum/opt/banners/get";
    public static final String APIPATH_OPERATOR_BANNER_ADD = "/forum/opt/banner/add";
    public static final String APIPATH_OPERATOR_BANNER_RESET = "/forum/opt/banner/reset";
    public static final String APIPATH_OPERATOR_SELECTED_ADD = "/forum/opt/selected/add";
    public static final String APIPATH_OPERATOR_SELECTED_REMOVE = "/forum/opt/selected/remove";
    public static final String APIPATH_OPERATOR_GROUP_HOST_IGNORE = "/forum/opt/group/host/ignore";
    public static final String APIPATH_OPERATOR_GROUP_HOST_DELETE = "/forum/opt/group/host/delete";
    public static final String APIPATH_OPERATOR_GROUP_HOST_APPROVE = "/forum/opt/group/host/approve";
    public static final String APIPATH_OPERATOR_SILENCED_ADD = "/forum/opt/silenced/add";
    public static final String APIPATH_OPERATOR_REPORT_NUM_GET = "/forum/opt/report/num/get";
    public static final String APIPATH_OPERATOR_GROUP_HOST_APPLY_LIST_GET = "/forum/opt/group/host/apply/get";

    /**
     * Forum error codes use 9001–9010, 9020–9022, 9025–9027 and 9030, and the gaps between them
     * are unassigned in this class. Check any new code against every value here so that it does
     * not clash.
     */
    public static final int ERR_TOPIC_NOT_EXISTED = 9001;
    public static final int ERR_POST_NOT_EXISTED = 9002;
    public static final int ERR_REPLY_IS_NOT_EMPTY = 9003;
    public static final int ERR_ALREADY_IS_FAVORITE = 9004;
    public static final int ERR_USER_IS_BLACKED = 9005;
    public static final int ERR_TOPIC_CANNOT_DELETE = 9006;
    public static final int ERR_TOPIC_IS_SELECTED = 9007;
    public static final int ERR_TOPIC_IS_TOPED = 9008;
    public static final int ERR_GROUP_HAS_ADDED = 9009;
    public static final int ERR_USER_IS_SILENCED = 9010;
    public static final int ERR_IDENTIFICATION_FAILED = 9030;

    public static final int ERR_GROUP_NOT_EXISTED = 9020;
    public static final int ERR_GROUP_STATUS_ERROR = 9021;

    public static final int ERR_GROUP_HAS_OVERFLOW = 9022;

    public static final int ERR_GROUP_IS_AUDIT_WAIT = 9025;
    public static final int ERR_GROUP_IS_AUDIT_REJECT = 9026;
    public static final int ERR_GROUP_IS_AUDIT_DELETED = 9027;

    /**
     * Status 0 is the only normal state, 1 and 2 are the audit states, and 3, 4, 5 and 10 are
     * separate deleted states. A test for deleted content therefore has to list all four values; a
     * single value will not do, and a range from 3 upward would also take in 6–9, which mean
     * nothing here.
     */
    public static final int STATUS_NORMAL = 0;
    public static final int STATUS_AUDIT_WAIT = 1;
    public static final int STATUS_AUDIT_REJECT = 2;
    public static final int STATUS_USER_DELETED = 3;
    public static final int STATUS_AUDIT_DELETED = 4; //审核中删除
    public static final int STATUS_HOST_DELETED = 5; //帖主删除
    public static final int STATUS_CONTENT_TS = 10;//内容包含非法字符/广告等被删除

    /**
     * Zero here is the same number as STATUS_NORMAL, POST_PIECE_TYPE_TEXT and the other zero
     * codes, so the field a value is read from decides which constant it stands for.
     */
    public static final int GROUP_TOPIC_ALL = 0;

    /**
     * Scope values are plain strings, so each one, the recommand spelling included, must be sent
     * exactly as written here.
     */
    public static final String TOPIC_SCOPE_REPORT = "report";
    public static final String TOPIC_SCOPE_SELECTED = "selected";
    public static final String TOPIC_SCOPE_RECOMMAND = "recommand";
    public static final String TOPIC_SCOPE_WITHOUT_POST = "without_post";
    //帖子的范围
    public static final String POST_SCOPE_PHOTO = "photo";
    public static final String POST_SCOPE_LATEST = "latest";
    public static final String POST_SCOPE_ALL = "all";
    public static final String POST_SCOPE_LANDLORD = "landlord";
    public static final String TOPIC_SCOPE_HOT = "hot";
    /**
     * TOPIC_SCOPE_LATEST holds the same text, latest, as POST_SCOPE_LATEST, so the value alone
     * does not tell a topic scope from a post scope.
     */
    public static final String TOPIC_SCOPE_LATEST = "latest";
    public static final String TOPIC_SCOPE_LATEST_REPLAY = "latest_reply";

    public static final String TOPIC_SCOPE_NEED_HELP = "need_help";
    public static final String TOPIC_SCOPE_FAVORITE = "favorite";
    public static final String TOPIC_SCOPE_REPLY = "reply";
    public static final String TOPIC_SCOPE_SAME_CITY = "same_city";
    public static final String TOPIC_SCOPE_SAME_AGE = "same_age";
    public static final String TOPIC_SCOPE_OWNED = "owned";
    public static final String TOPIC_SCOPE_USERALL = "user_all";

    /**
     * The value is optbypage, not all; the text all belongs to POST_SCOPE_ALL.
     */
    public static final String TOPIC_SCOPE_ALL = "optbypage";
    public static final String TOPIC_SCOPE_AUDIT_WAIT = "audit_wait";
    public static final String TOPIC_SCOPE_AUDIT_REJECT = "audit_reject";
    public static final String TOPIC_SCOPE_OPT_LATEST = "latest_opt";
    public static final String TOPIC_SCOPE_OPT_MOVE = "move";

    /**
     * Piece type codes run from 0 to 2. The webview constant is spelled POST_PIEC_TYPE_WEBVIEW, so
     * search for that exact name.
     */
    public static final int POST_PIECE_TYPE_TEXT = 0;
    public static final int POST_PIECE_TYPE_PHOTO = 1;
    public static final int POST_PIEC_TYPE_WEBVIEW = 2;
    /**
     * Report target codes 0–3 are boxed Integer values, like the banner action, search and
     * operator codes below. Compare them with equals, because == on Integer objects compares
     * references.
     */
    public static final Integer REPORT_TYPE_USER = 0;
    public static final Integer REPORT_TYPE_TOPIC = 1;
    public static final Integer REPORT_TYPE_POST = 2;
    public static final Integer REPORT_TYPE_GROUP = 3;

    /**
     * CONTENT_TYPE_BANNER is a plain int, while the banner action codes after it are Integer. The
     * action codes run from 0 to 4 and then jump to 10.
     */
    public static final int CONTENT_TYPE_BANNER = 30000;
    public static final Integer FORUM_BANNER_NOACTION = 0;    //无动作
    public static final Integer FORUM_BANNER_WEBVIEW = 1;    //打开专门webview
    public static final Integer FORUM_BANNER_BROWSER = 2;    //使用默认浏览器打开
    public static final Integer FORUM_BANNER_TOPIC = 3;    //进入帖子详情页
    public static final Integer FORUM_BANNER_APPSTORE = 4;//打开应用商店
    public static final Integer FORUM_BANNER_MODEL = 10;//模块类特殊类型

    //banner的图片大小类型
    public static final int BANNER_TYPE_LARGE = 0;
    public static final int BANNER_TYPE_MIDDLE = 1;
    public static final int BANNER_TYPE_SMALL = 2;

    /**
     * Search type codes start at 1, so unlike the report and banner action codes, no search type
     * constant has the value 0.
     */
    public static final Integer FORUM_SEARCH_TYPE_TOPIC = 1;
    public static final Integer FORUM_SEARCH_TYPE_GROUP = 2;

    /**
     * Operator action codes also start at 1 and run from 1 to 3.
     */
    public static final Integer FORUM_OPT_USER_ADD_BLACK = 1;
    public static final Integer FORUM_OPT_TOPIC_DELETE = 2;
    public static final Integer FORUM_OPT_POST_DELETE = 3;

    /**
     * These paths mix operator endpoints under /forum/opt/ with user endpoints such as
     * notification, help search and topic received. The prefix in the value, not the place in the
     * class, shows which group a path belongs to.
     */
    public static final String APIPATH_OPT_SERIAL_LIST_GET = "/forum/opt/serials/get";
    public static final String APIPATH_OPT_POST_STATUS_UPDATE = "/forum/opt/post/status/update";
    public static final String APIPATH_OPT_POST_GET = "/forum/opt/post/get";
    public static final String APIPATH_OPT_TOPIC_GET = "/forum/opt/topic/get";
    public static final String APIPATH_OPT_TOPIC_STATUS_UPDATE = "/forum/opt/topic/status/update";
    public static final String APIPATH_OPT_USER_STATIS_GET = "/forum/opt/user/statis/get";
    public static final String APIPATH_FORUM_NOTIFICATION_REMOVE = "/forum/notification/remove";
    public static final String APIPATH_FORUM_NOTIFICATION_GET = "/forum/notification/get";
    public static final String APIPATH_OPT_USER_CERT_INFO_UPDATE = "/forum/opt/user/cert/info/update";
    public static final String APIPATH_FORUM_HELP_TOPICS_SEARCH = "/forum/topic/help/search";
    public static final String APIPATH_TOPIC_RECEIVED_UPDATE = "/forum/topic/received/update";
}
