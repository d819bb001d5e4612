/*
 * Central catalogue of forum constants: route paths for the user side (/forum/...) and for the
 * operator side (/forum/opt/...), along with post status codes, error codes in the 9000s, piece,
 * banner, search, report and operation type codes, and scope strings for topics and posts. Only
 * constants are declared, with no methods or state.
 */
package com.bravero.webser.forum.api;

/**
 * The static final String and int fields are compile-time constants that get copied into the code
 * that uses them, so changing a value requires recompiling every caller. The Integer fields are
 * not compile-time constants and are read at runtime.
 */
public class IForum {

    //  论坛API URL 定义
    public static final String APIPATH_FORUM_NOTIFICATION_GET = "/forum/notification/get";
    /**
     * Counterpart of the notification get route; the two differ only in their last path segment.
     */
    public static final String APIPATH_FORUM_NOTIFICATION_REMOVE = "/forum/notification/remove";
    // 获取用户信息
    public static final String APIPATH_USER_INFO_GET = "/forum/user/info/get";
    // 论坛搜索
    public static final String APIPATH_FORUM_ITEMS_SEARCH = "/forum/items/search";
    //获取标签
    public static final String APIPATH_GROUP_TAGS_GET = "/forum/group/tags/get";
    // 获取小组列表
    public static final String APIPATH_GROUP_LIST_GET = "/forum/group/list/get";
    // 创建一个group
    public static final String APIPATH_GROUP_CREATE = "/forum/group/create";
    // 更改小组信息
    public static final String APIPATH_OPERATOR_GROUP_UPDATE = "/forum/opt/group/update";
    // 获取小组详情
    // 参数必传： groupId
    public static final String APIPATH_GROUP_DETAIL_GET = "/forum/group/detail/get";
    // 加入小组
    // 参数必传：mid, groupId
    public static final String APIPATH_GROUP_ADD = "/forum/group/add";
    // 退出组
    // 参数必传：mid, groupId
    public static final String APIPATH_GROUP_DELETE = "/forum/group/delete";
    // 申请成为组管理员
    public static final String APIPATH_GROUP_HOST_APPLY = "/forum/group/host/apply";

    // 获取小组
    public static final String APIPATH_GROUP_GET = "/forum/group/get";

    // 获取首页运营banner，
    public static final String APIPATH_OPERATOR_BANNERS_GET = "/forum/opt/banners/get";
    // 添加组管理员
    public static final String APIPATH_OPERATOR_GROUP_HOST_ADD = "/forum/opt/group/host/add";
    // 管理员允许申请成为组管理员
    public static final String APIPATH_OPERATOR_GROUP_HOST_APPROVE = "/forum/opt/group/host/approve";
    // 管理员忽略申请成为组管理员
    public static final String APIPATH_OPERATOR_GROUP_HOST_IGNORE = "/forum/opt/group/host/ignore";
    // 管理员取消管理员
    public static final String APIPATH_OPERATOR_GROUP_HOST_DELETE = "/forum/opt/group/host/delete";
    // 获取申请组管理的用户
    public static final String APIPATH_OPERATOR_GROUP_HOST_APPLY_LIST_GET = "/forum/opt/group/host/apply/get";

    //  运营发topic
    public static final String APIPATH_OPERATOR_TOPIC_NEW = "/forum/opt/topic/new";
    //  运营更新topic
    public static final String APIPATH_OPERATOR_TOPIC_UPDATE = "/forum/opt/topic/update";
    //  获取post
    public static final String APIPATH_OPERATOR_POST_GET = "/forum/opt/post/get";
    //  忽略topic
    public static final String APIPATH_OPERATOR_TOPIC_IGNORE = "/forum/opt/topic/ignore";
    //  忽略post
    public static final String APIPATH_OPERATOR_POST_IGNORE = "/forum/opt/post/ignore";
    // 删除topic
    public static final String APIPATH_OPERATOR_TOPIC_DEL = "/forum/opt/topic/del";
    // 删除post
    public static final String APIPATH_OPERATOR_POST_DEL = "/forum/opt/post/del";
    // 将topic放置到顶部/或者某一个组的top
    public static final String APIPATH_OPERATOR_TOP_PUT = "/forum/opt/put/top";
    // 将topic从顶部去掉/或者某一个组的top
    public static final String APIPATH_OPERATOR_TOP_REMOVE = "/forum/opt/put/remove";
    // 获取待举报的topic或者是post
    public static final String APIPATH_OPERATOR_REPORT_NUM_GET = "/forum/opt/report/num/get";
    // 禁言
    public static final String APIPATH_OPERATOR_SILENCED_ADD = "/forum/opt/silenced/add";
    // 关进黑屋
    public static final String APIPATH_OPERATOR_BLACKLIST_ADD = "/forum/opt/blacklist/add";
    // 解除黑屋
    public static final String APIPATH_OPERATOR_BLACKLIST_REMOVE = "/forum/opt/blacklist/remove";
    // 获取群列表
    public static final String APIPATH_OPERATOR_GROUPS_GET = "/forum/opt/groups/get";
    /**
     * Same base path as APIPATH_OPERATOR_GROUPS_GET with /byPage appended, which gives a separate
     * route for paged group listing.
     */
    public static final String APIPATH_OPERATOR_GROUPS_GET_BY_PAGE = "/forum/opt/groups/get/byPage";
    /**
     * Read route for the operator blacklist, paired with the blacklist add and remove routes
     * above.
     */
    public static final String APIPATH_OPERATOR_BLACKLIST_GET = "/forum/opt/blacklist/get";
    // 推荐
    public static final String APIPATH_OPERATOR_TOPIC_RECOMMEND_ADD = "/forum/opt/topic/recommend/add";
    // 新加banner
    public static final String APIPATH_OPERATOR_BANNER_ADD = "/forum/opt/banner/add";
    // 重置banner
    public static final String APIPATH_OPERATOR_BANNER_RESET = "/forum/opt/banner/reset";
    // 更新小组信息
    public static final String APIPATH_OPERATOR_GROUP_RESET = "/forum/opt/group/reset";
    // add selected 列表
    public static final String APIPATH_OPERATOR_SELECTED_ADD = "/forum/opt/selected/add";
    // remove selected 列表
    public static final String APIPATH_OPERATOR_SELECTED_REMOVE = "/forum/opt/selected/remove";
    //  运营的话贴
    public static final String APIPATH_OPERATOR_TOPIC_POST_NEW = "/forum/opt/topic/post/new";
    //  获取小组tags
    public static final String APIPATH_OPERATOR_GROUP_TAG_GET = "/forum/opt/group/tag/get";
    //  重置小组tag
    public static final String APIPATH_OPERATOR_GROUP_TAG_RESET = "/forum/opt/group/tag/reset";

    //  更新主题的分享数量，点赞数量等
    public static final String APIPATH_TOPIC_UPDATE = "/forum/topic/update";
    //  获取主题列表
    public static final String APIPATH_TOPIC_GET = "/forum/topic/get";
    //  根据id获取主题
    public static final String APIPATH_TOPIC_GET_BY_ID = "/forum/topic/get/by/id";
    //  点赞或者收藏
    public static final String APIPATH_TOPIC_RECEIVED_UPDATE = "/forum/topic/received/update";
    //  主题被浏览
    public static final String APIPATH_TOPIC_VIEWED = "/forum/topic/viewed";
    //  收藏
    public static final String APIPATH_TOPIC_FAVORITE_ADD = "/forum/topic/favorite/add";
    //  取消收藏
    public static final String APIPATH_TOPIC_FAVORITE_REMOVE = "/forum/topic/favorite/remove";
    //  发话题
    public static final String APIPATH_TOPIC_NEW = "/forum/topic/new";
    //  删除话题
    public static final String APIPATH_TOPIC_DELETE = "/forum/topic/delete";
    // 删除回复
    public static final String APIPATH_POST_DELETE = "/forum/post/delete";
    // 获取回复
    public static final String APIPATH_POST_GET = "/forum/post/get";
    // 回复
    public static final String APIPATH_POST_NEW = "/forum/post/new";
    //  搜索求助话题
    public static final String APIPATH_FORUM_HELP_TOPICS_SEARCH = "/forum/topic/help/search";
    //  推荐topic列表
    public static final String APIPATH_TOPIC_RECOMMAND_LIST_GET = "/forum/topic/recommand/list/get";
    //  更新用户认证头像
    public static final String APIPATH_OPT_USER_CERT_INFO_UPDATE = "/forum/opt/user/cert/info/update";
    //  获取topic列表
    public static final String APIPATH_OPT_TOPIC_GET = "/forum/opt/topic/get";
    //  更新topic的状态
    public static final String APIPATH_OPT_TOPIC_STATUS_UPDATE = "/forum/opt/topic/status/update";
    //  获取post列表
    public static final String APIPATH_OPT_POST_GET = "/forum/opt/post/get";
    //  更新post的状态
    public static final String APIPATH_OPT_POST_STATUS_UPDATE = "/forum/opt/post/status/update";
    //  usercount
    public static final String APIPATH_OPT_USER_STATIS_GET = "/forum/opt/user/statis/get";
    // 期数列表
    public static final String APIPATH_OPT_SERIAL_LIST_GET = "/forum/opt/serials/get";
    //  用户举报
    public static final String APIPATH_REPORT = "/forum/report";



    //  post status
    public static final int STATUS_NORMAL = 0;//正常的
    /**
     * Post status values run from 0 to 5 and then jump to 10, so a range check such as status <= 5
     * would leave out STATUS_CONTENT_TS.
     */
    public static final int STATUS_AUDIT_WAIT = 1;//等待审核
    public static final int STATUS_AUDIT_REJECT = 2;//审核拒绝
    public static final int STATUS_USER_DELETED = 3;//用户删除状态
    /**
     * Although its comment reads much like that of STATUS_AUDIT_REJECT, this is a separate value,
     * 4 rather than 2, so compare against the exact constant.
     */
    public static final int STATUS_AUDIT_DELETED = 4;// 审核不通过
    public static final int STATUS_HOST_DELETED = 5;// hostDeleted
    /**
     * 10 leaves the values 6 to 9 free between the host-deleted and content states.
     */
    public static final int STATUS_CONTENT_TS= 10;// 提审打回


    //  错误码定义
    public static final int ERR_TOPIC_NOT_EXISTED = 9001;//贴子不存在
    /**
     * Codes 9001 to 9010 cover topics, posts, favourites and user restrictions; the group codes
     * follow from 9020 on.
     */
    public static final int ERR_POST_NOT_EXISTED = 9002; //回复不存在
    public static final int ERR_REPLY_IS_NOT_EMPTY = 9003; //回复不能空
    public static final int ERR_ALREADY_IS_FAVORITE = 9004; //已经收藏啦
    public static final int ERR_USER_IS_BLACKED = 9005;//用户被关进小黑屋啦。
    public static final int ERR_TOPIC_CANNOT_DELETE = 9006; //主题不能删除
    public static final int ERR_TOPIC_IS_SELECTED = 9007; //主题是加精状态
    public static final int ERR_TOPIC_IS_TOPED = 9008; //主题是置顶状态
    public static final int ERR_GROUP_HAS_ADDED = 9009; //小组加入过了
    public static final int ERR_USER_IS_SILENCED = 9010; //用户被禁言了
    /**
     * Source order is not numeric here, since 9022 is declared before 9020 and 9021, so search by
     * value before adding a code to avoid a duplicate.
     */
    public static final int ERR_GROUP_HAS_OVERFLOW = 9022; //小组超额了
    public static final int ERR_GROUP_NOT_EXISTED = 9020; //小组不存在
    public static final int ERR_GROUP_STATUS_ERROR = 9021; //小组状态错误，不能更新
    /**
     * The three group audit states use 9025 to 9027, which leaves 9023 and 9024 free between them
     * and the earlier group codes.
     */
    public static final int ERR_GROUP_IS_AUDIT_WAIT = 9025; //小组审核ing
    public static final int ERR_GROUP_IS_AUDIT_REJECT = 9026; //小组审核reject
    public static final int ERR_GROUP_IS_AUDIT_DELETED = 9027; //小组审核删除
    /**
     * 9011 to 9019, 9023, 9024, 9028 and 9029 are unused in this class.
     */
    public static final int ERR_IDENTIFICATION_FAILED = 9030; // 认证错了

    //  banner内容类型
    public static final int CONTENT_TYPE_BANNER = 30000;
    //  post内容
    public static final int POST_PIECE_TYPE_TEXT = 0;
    /**
     * Piece types are 0, 1 and 2; the webview constant below is spelled POST_PIEC_TYPE_WEBVIEW,
     * and references must use that spelling.
     */
    public static final int POST_PIECE_TYPE_PHOTO = 1;
    public static final int POST_PIEC_TYPE_WEBVIEW = 2;
    //  wall paper banner 类型
    public static final int BANNER_TYPE_LARGE = 0;
    /**
     * Banner sizes reuse 0, 1 and 2, the same numbers as the piece types, so a bare int cannot
     * tell the two families apart; the field that holds it decides its meaning.
     */
    public static final int BANNER_TYPE_MIDDLE = 1;
    public static final int BANNER_TYPE_SMALL = 2;
    //  topic查询所有小组
    public static final int GROUP_TOPIC_ALL = 0;
    // operator scope
    // 待审核
    public static final String TOPIC_SCOPE_AUDIT_WAIT = "audit_wait";
    //  审核拒绝的topic
    public static final String TOPIC_SCOPE_AUDIT_REJECT = "audit_reject";
    //  精品
    public static final String TOPIC_SCOPE_SELECTED = "selected";
    //  最新
    public static final String TOPIC_SCOPE_LATEST = "latest";
    //  被举报
    public static final String TOPIC_SCOPE_REPORT = "report";
    //  可以调档的topic
    public static final String TOPIC_SCOPE_OPT_MOVE = "move";
    //  所有的topic scope
    public static final String TOPIC_SCOPE_ALL = "optbypage";
    //  用户所有的topic scope
    public static final String TOPIC_SCOPE_USERALL = "user_all";
    //  运营最新的topic
    public static final String TOPIC_SCOPE_OPT_LATEST = "latest_opt";
    //  topic scope
    public static final String TOPIC_SCOPE_FAVORITE = "favorite";
    /**
     * Scope strings are matched by value; TOPIC_SCOPE_ALL above carries "optbypage", not "all", so
     * clients must send that exact text.
     */
    public static final String TOPIC_SCOPE_WITHOUT_POST = "without_post";
    /**
     * The name reads LATEST_REPLAY while the value sent is "latest_reply".
     */
    public static final String TOPIC_SCOPE_LATEST_REPLAY = "latest_reply";
    public static final String TOPIC_SCOPE_RECOMMAND = "recommand";
    public static final String TOPIC_SCOPE_OWNED = "owned";
    public static final String TOPIC_SCOPE_REPLY = "reply";
    /**
     * Scope values here are lowercase with underscores, so a comparison with equals is
     * case-sensitive and "Hot" would not match.
     */
    public static final String TOPIC_SCOPE_HOT = "hot";//热门话题
    public static final String TOPIC_SCOPE_NEED_HELP = "need_help";
    public static final String TOPIC_SCOPE_SAME_AGE = "same_age";
    /**
     * These scopes take only a string; any age or city to compare against has to come from
     * elsewhere in the request.
     */
    public static final String TOPIC_SCOPE_SAME_CITY = "same_city";

    // post scope
    // 楼主
    public static final String POST_SCOPE_LANDLORD = "landlord";
    /**
     * Post scopes form a second string family that overlaps the topic scopes.
     */
    public static final String POST_SCOPE_PHOTO = "photo";
    /**
     * "latest" equals TOPIC_SCOPE_LATEST exactly, so the string alone does not show whether a
     * topic or a post scope was meant.
     */
    public static final String POST_SCOPE_LATEST= "latest";
    /**
     * "all" is the post-wide scope; the topic-wide scope uses "optbypage" instead.
     */
    public static final String POST_SCOPE_ALL= "all";

    //  report 发起类型提交
    public static final Integer REPORT_TYPE_USER = 0;
    /**
     * Report types are boxed Integers, so compare them with equals. == only works here because 0
     * to 3 fall in the Integer cache used by autoboxing, and it fails for instances that are not
     * cached.
     */
    public static final Integer REPORT_TYPE_TOPIC = 1;
    public static final Integer REPORT_TYPE_POST = 2;
    /**
     * Four report targets in all, 0 to 3, one each for a user, a topic, a post and a group.
     */
    public static final Integer REPORT_TYPE_GROUP = 3;

    // 运营banner
    public static final Integer FORUM_BANNER_NOACTION = 0; // 无跳转
    /**
     * Banner actions run from 0 to 4 and then jump to FORUM_BANNER_MODEL at 10, leaving 5 to 9
     * free.
     */
    public static final Integer FORUM_BANNER_WEBVIEW = 1; // webview
    public static final Integer FORUM_BANNER_BROWSER = 2; // 浏览器
    public static final Integer FORUM_BANNER_TOPIC = 3; // 话题
    public static final Integer FORUM_BANNER_APPSTORE = 4; // app商店
    /**
     * Like the others, this is a boxed Integer, so comparing it with == against a computed Integer
     * depends on the Integer cache, which covers 10.
     */
    public static final Integer FORUM_BANNER_MODEL = 10; // 模块

    // 论坛搜索
    public static final Integer FORUM_SEARCH_TYPE_TOPIC = 1; //搜主题
    /**
     * The search types start at 1, so 0 matches neither topic nor group.
     */
    public static final Integer FORUM_SEARCH_TYPE_GROUP = 2; //搜小组

    // 论坛运营操作对象类型
    public static final Integer FORUM_OPT_USER_ADD_BLACK = 1; // 拉黑用户
    /**
     * Operation object types are 1 to 3 and are boxed, so use equals when comparing them, as with
     * the report types.
     */
    public static final Integer FORUM_OPT_TOPIC_DELETE = 2; // 删除话题
    /**
     * Removing a post is code 3, which is separate from REPORT_TYPE_POST (2) even though both
     * concern posts.
     */
    public static final Integer FORUM_OPT_POST_DELETE = 3; // 删除回复


}
