/*
 * Central table of compile-time constants for the community API: numeric codes for statuses,
 * update kinds, error results, data types and categories, each group in its own nested class,
 * followed by the request path strings. Every member is a static final primitive or String
 * initialised with a literal, so Java inlines the values into the code that reads them, and
 * changing one means rebuilding those readers too. Groups reuse the same small integers (1 is LIKE
 * in three groups and AUDIT_WAIT in two), so a raw int only has meaning together with the group it
 * came from. The class holds no state and has no methods.
 */
package com.bravero.webser.community.api;

public class ICommunity {

	/**
	 * Expert ids fall into long ranges: 1 through EXPERT_ADMIN_END (200) for admin, 2000 through
	 * 9999 for default, and 10000 upward for customised. The ranges do not overlap, so an id lands
	 * in at most one of them: 150 is admin, 2500 default, 12000 customised, while 500 lies in
	 * none.
	 */
	public static final long EXPERT_ADMIN = 1L;
	public static final long EXPERT_ADMIN_END = 200L;
	/**
	 * EXPERT_USER_APPLY is 0, below the lowest range bound, so it cannot be mistaken for an id in
	 * any of the ranges.
	 */
	public static final long EXPERT_USER_APPLY = 0L;
	public static final long EXPERT_DEFAULT_START = 2000L;
	public static final long EXPERT_DEFAULT_END = 9999L;
	public static final long EXPERT_CUSTOMED_START = 10000L;

	/**
	 * Score weights: a reply or a comment counts four times as much as a like. Summed with these
	 * weights, 3 likes and 2 comments give 3*1 + 2*4 = 11.
	 */
	public static final int LIKE_SCORE_VALUE = 1;
	public static final int REPLY_SCORE_VALUE = 4;
	public static final int COMMENT_SCORE_VALUE = 4;

	//维护类型
	public static final class CommentUpdateType{
		/**
		 * Comment update kinds use REPLY 0 and LIKE 1, while PostUpdateType below uses REPLY 3 and
		 * LIKE 1, so a code from one group cannot be passed where the other is expected.
		 */
		public static final int REPLY = 0;
		public static final int LIKE = 1;
	}

	/**
	 * Post update kinds run 0 to 3 without gaps; because COMMENT is 0, an int field that was never
	 * assigned reads as COMMENT.
	 */
	public static final class PostUpdateType{
		public static final int COMMENT = 0;
		public static final int LIKE = 1;
		public static final int VISIT = 2;
		public static final int REPLY = 3;
	}

	/**
	 * User update kinds run 0 to 4 without gaps; the order is POST, COLLECT, FOLLOW, FANS, VISIT.
	 */
	public static final class UserUpdateType{
		public static final int POST = 0;
		public static final int COLLECT = 1;
		public static final int FOLLOW = 2;
		public static final int FANS = 3;
		public static final int VISIT = 4;
	}

	/**
	 * Track types start at 1, so 0 matches none of them; NotiGroupType below starts at 0 and
	 * numbers LIKE 0, FOLLOW 1, CONTENT 2, whereas here LIKE is 1 and CONTENT is 2.
	 */
	public static final class UserTrackType{
		public static final int LIKE = 1;
		public static final int CONTENT = 2;
	}

	public static final class NotiGroupType{
		public static final int LIKE = 0;
		public static final int FOLLOW = 1;
		public static final int CONTENT = 2;
	}

	/**
	 * Search types also start at 1, leaving 0 unassigned.
	 */
	public static final class SearchType{
		public static final int USER = 1;
		public static final int POST = 2;
	}

	/**
	 * Change codes 0 to 2 for the Solr user index: ADD, DELETE, UPDATE in that order.
	 */
	public static final class SolrUserUpdateType{
		public static final int ADD = 0;
		public static final int DELETE = 1;
		public static final int UPDATE = 2;
	}

	/**
	 * NORMAL is 0 and codes 1 to 6 cover audit, deletion and sensitive states; the numbering then
	 * jumps to 10 and 11, so 7 to 9 have no constant in this group.
	 */
	public static class Status{
		public static final int NORMAL = 0;
		public static final int AUDIT_WAIT = 1;
		public static final int AUDIT_REJECT = 2;
		public static final int USER_DELETED = 3;
		public static final int AUDIT_DELETED = 4;
		public static final int HOST_DELETED = 5;
		public static final int SENSITIVE = 6;
		public static final int CONTENT_TS = 10;
		public static final int WAITING_SYSTEM_AUDIT = 11;
	}

	/**
	 * Shares AUDIT_WAIT 1 and AUDIT_REJECT 2 with Status, but names its 0 PASS where Status names
	 * it NORMAL.
	 */
	public static final class ExpertApplyStatus{
		public static final int PASS = 0;
		public static final int AUDIT_WAIT = 1;
		public static final int AUDIT_REJECT = 2;
	}

	/**
	 * Error codes occupy one block from 16001 to 16023, with no constant for 16019; a new code
	 * needs a value not already taken in the block so results stay distinct.
	 */
	public static class Error{
		public static final int POST_NOT_EXIST = 16001;
		public static final int ALREADY_FOLLOWED = 16002;
		public static final int ALREADY_UNFOLLOWED = 16003;
		public static final int CANNOT_FOLLOW_SELF = 16004;
		public static final int POST_ALREADY_LIKED = 16005;
		public static final int POST_ALREADY_UNLIKED = 16006;
		public static final int POST_ALREADY_COLLECTED = 16007;
		public static final int POST_ALREADY_UNCOLLECTED = 16008;
		public static final int COMMENT_NOT_EXIST = 16009;
		public static final int COMMENT_ALREADY_LIKED = 16010;
		public static final int COMMENT_ALREADY_UNLIKED = 16011;
		public static final int REPLY_NOT_EXIST = 16012;
		public static final int USER_NOT_EXIST = 16013;
		public static final int EXPERT_NOT_EXIST = 16014;
		public static final int POST_DELETED_BY_USER = 16015;
		public static final int EXPERT_NAME_ALREADY_EXIST = 16016;
		public static final int CONTENT_DIRTY = 16017;
		public static final int USER_TOO_FREQUENT = 16018;
		public static final int USER_ACTION_FOBIDEN = 16020;
		public static final int USER_MUTED = 16021;
		public static final int TOO_LATE_TO_COMMENT = 16022;
		public static final int POST_TAG_NOT_EXIST = 16023;
	}

	/**
	 * Comment and post data types agree on TEXT 0 and PICTURE 1; PostDataType continues with WEB,
	 * TAG, VIDEO and POST_TAG as 2 to 5.
	 */
	public static class CommentDataType{
		public static final int TEXT = 0;
		public static final int PICTURE = 1;
	}

	public static class PostDataType{
		public static final int TEXT = 0;
		public static final int PICTURE = 1;
		public static final int WEB = 2;
		public static final int TAG = 3;
		public static final int VIDEO = 4;
		public static final int POST_TAG = 5;
	}

	/**
	 * Relation codes rise with closeness: 0 not followed, 1 followed, 2 each follows the other.
	 */
	public static class UserRelation{
		public static final int NOT_FOLLOWED = 0;
		public static final int FOLLOWED = 1;
		public static final int FOLLOW_EACH_OTHER = 2;
	}

	/**
	 * User status 0 is normal; 1 and 2 mark silenced and forbidden accounts.
	 */
	public static class UserStatus{
		public static final int NORMAL = 0;
		public static final int SILENCE = 1;
		public static final int FORBID = 2;
	}

	/**
	 * Promotion styles use 300 to 302, well clear of the small integers in the other groups.
	 */
	public static class PromotionStyle{
		public static final int ALPHA = 300;
		public static final int BETA = 301;
		public static final int GAMMA = 302;
	}

	/**
	 * Follow task states: 0 add, 1 delete, 2 run.
	 */
	public static class FollowTodoTaskStatus{
		public static final int ADD = 0;
		public static final int DELETE = 1;
		public static final int RUN = 2;
	}

	/**
	 * Reserved category ids are longs and are not declared in numeric order: FOLLOW 1, HOT 2,
	 * POST_TAG 3, SAME_AGE 100, SAME_LOCATION 101, OTHER 2000, PREGNANT 2009.
	 */
	public static class ReservedCategory{
		public static final long SAME_AGE = 100L;
		public static final long SAME_LOCATION = 101L;
		public static final long FOLLOW = 1L;
		public static final long POST_TAG = 3L;
		public static final long HOT = 2L;
		public static final long PREGNANT = 2009L;
		public static final long OTHER = 2000L;
	}
	
	/**
	 * Cell item types run 1 to 6 without gaps; POST_TAG is 6 here but 5 in PostDataType, so the
	 * two codes are not interchangeable.
	 */
	public static class CellItemType{
		public static final int POST = 1;
		public static final int ADBANNER =2;
		public static final int RECOMMEND_USERS=3;
		public static final int FRESH_POSTS=4;
		public static final int AD_FLOW=5;
		public static final int POST_TAG = 6;
	}

	/**
	 * Recommendation states skip 3: EXPIRED is 4.
	 */
	public static final class PregnantPostStatus{
		public static final int TO_RECOMMEND = 0;
		public static final int RECOMMENDED = 1;
		public static final int CANCEL_RECOMMEND = 2;
		public static final int EXPIRED = 4;
	}

	/**
	 * Auto comment states run 0 to 3, while AutoPostStatus below runs 1 to 4 for the same four
	 * stages, so paused is 2 for comments and 3 for posts.
	 */
	public static final class AutoCommentStatus{
		public static final int PREPARE = 0;
		public static final int DOING = 1;
		public static final int PAUSE = 2;
		public static final int FINISH = 3;
	}

	public static final class UserInternalType{
		public static final int AD = 0;
	}

	/**
	 * Community and library sources use 1 to 4, each comment code followed by its reply code. From
	 * news to material, the reply code is the comment code plus 10 (NEWS 31 to 41, MATERIAL 36 to
	 * 46); IDEA does not follow that rule and uses 51 and 52.
	 */
	public static final class CheckCommentSource{
		public static final int COMMUNITY_COMMENT = 1;
		public static final int COMMUNITY_REPLY = 2;
		public static final int LIBRARY_COMMENT = 3;
		public static final int LIBRARY_REPLY = 4;
		public static final int KNOWLEDGE_COMMENT = 32;
		public static final int KNOWLEDGE_REPLY = 42;
		public static final int FOOD_COMMENT = 33;
		public static final int FOOD_REPLY = 43;
		public static final int RECIPE_COMMENT = 34;
		public static final int RECIPE_REPLY = 44;
		public static final int RECIPE_PLAN_COMMENT = 35;
		public static final int RECIPE_PLAN_REPLY = 45;
		public static final int NEWS_COMMENT = 31;
		public static final int NEWS_REPLY = 41;
		public static final int MATERIAL_COMMENT = 36;
		public static final int MATERIAL_REPLY = 46;
		public static final int IDEA_COMMENT = 51;
		public static final int IDEA_REPLY = 52;

	}

	public static final class AutoPostStatus{
		public static final int AUTO_POST_READY = 1;
		public static final int AUTO_POST_START = 2;
		public static final int AUTO_POST_PAUSE = 3;
		public static final int AUTO_POST_FINISH = 4;
	}

	/**
	 * HOT is 0 and NOT is 1, the reverse of PostTagTop, where NOT is 0 and TOP is 1, so reading
	 * the raw int as a flag gives opposite meanings in the two groups.
	 */
	public static final class PostHot{
		public static final int HOT = 0;
		public static final int NOT = 1;
	}

	public static final class PostTagStatus{
		public static final int NORMAL = 0;
		public static final int STOP = 1;
		public static final int EXPIRE = 2;
	}
	
	public static final class PostTagTop{
		public static final int NOT = 0;
		//置顶
		public static final int TOP = 1;
	}
	
	/**
	 * The values are distinct powers of two, so OR-ing them never collides: POSTFEED | TAGLIST
	 * gives 6, which equals no single constant.
	 */
	public static final class PostTagPosition{
		//普通位置
		public static final int NORMAL = 1;
		//文章流推荐
		public static final int POSTFEED = 2;
		//标签列表推荐
		public static final int TAGLIST = 4;
	}
	
	/**
	 * Attachment kinds run 0 to 3; TEXT_AND_PICTURE is its own code, 3, not built from other
	 * values.
	 */
	public static final class PostTagAttachItemType{
		//文字
		public static final int TEXT = 0;
		//banner图片
		public static final int BANNER = 1;
		//视频
		public static final int VEDIO = 2;
		//图文 文字和图片
		public static final int TEXT_AND_PICTURE = 3;
	}

	/**
	 * NONE 0 means no tag image is set and HOT 1 means one is set, as the comments note; this HOT
	 * is unrelated to PostHot.HOT, which is 0.
	 */
	public static final class PostTagThumbType{
		//不设置标签图片
		public static final int NONE = 0;
		//设置标签图片
		public static final int HOT = 1;
	}
	
	/**
	 * Request paths start here. Paths containing /community/opt/ form one group and the rest
	 * another, but a constant's name does not always show its group: this one has no OPT in its
	 * name yet its value is under /community/opt/, so group paths by value.
	 */
	public final static String APIPATH_COMMUNITY_POST_GET = "/community/opt/post/get";
	public final static String APIPATH_COMMUNITY_POST_ADD = "/community/post/add";
	public final static String APIPATH_COMMUNITY_POST_DELETE = "/community/post/delete";
	public final static String APIPATH_COMMUNITY_POST_DETAIL_GET = "/community/post/detail/get";
	public final static String APIPATH_COMMUNITY_COMMENT_ADD = "/community/comment/add";
	public final static String APIPATH_COMMUNITY_COMMENT_DELETE = "/community/comment/delete";
	public final static String APIPATH_COMMUNITY_COMMENT_DETAIL_GET = "/community/comment/detail/get";
	public final static String APIPATH_COMMUNITY_POST_LIKE = "/community/post/like";
	public final static String APIPATH_COMMUNITY_POST_COLLECT = "/community/post/collect";
	public final static String APIPATH_COMMUNITY_NOTIFICATION_GET = "/community/notification/get";
	public final static String APIPATH_COMMUNITY_NOTIFICATION_REMOVE = "/community/notification/remove";
	public final static String APIPATH_COMMUNITY_NOTIFICATION_GROUP_GET = "/community/notification/group/get";
	public final static String APIPATH_COMMUNITY_USER_FOLLOW = "/community/user/follow";
	public final static String APIPATH_COMMUNITY_USER_INFO_GET = "/community/user/info/get";
	public final static String APIPATH_COMMUNITY_USER_FOLLOWING_GET = "/community/user/following/get";
	public final static String APIPATH_COMMUNITY_USER_FANS_GET = "/community/user/fans/get";
	public final static String APIPATH_COMMUNITY_RECOMMEND_USER_GET = "/community/recommend/user/get";
	public final static String APIPATH_COMMUNITY_COMMENT_LIKE = "/community/comment/like";
	public final static String APIPATH_COMMUNITY_REPLY_ADD = "/community/reply/add";
	public final static String APIPATH_COMMUNITY_REPLY_DELETE = "/community/reply/delete";
	public final static String APIPATH_COMMUNITY_REPLY_LIST_GET = "/community/reply/list/get";
	public final static String APIPATH_COMMUNITY_COMMENT_LIST_GET = "/community/comment/list/get";
	public final static String APIPATH_COMMUNITY_USER_POST_GET = "/community/user/post/get";
	public final static String APIPATH_COMMUNITY_COLLECTED_POST_GET = "/community/collected/post/get";
	public final static String APIPATH_COMMUNITY_USER_BATCH_FOLLOW = "/community/user/batch/follow";
	public final static String APIPATH_COMMUNITY_SEARCH_HOT_KEYS_GET = "/community/search/hot/keys/get";
	public final static String APIPATH_COMMUNITY_SEARCH_ITEMS_GET = "/community/search/items/get";
	public final static String APIPATH_COMMUNITY_CATEGORY_GET = "/community/category/get";
	public final static String APIPATH_COMMUNITY_CATEGORY_LIST_FOR_POST = "/community/category/list/get";
	public final static String APIPATH_COMMUNITY_CATEGORY_POST_GET = "/community/category/post/get";
	public final static String APIPATH_COMMUNITY_USER_TRACK_GET = "/community/user/track/get";
	/**
	 * Any use of this deprecated constant produces a compiler deprecation warning; the path beside
	 * it differs only by a trailing /withid.
	 */
	@Deprecated
	public final static String APIPATH_COMMUNITY_FRESH_POST_GET = "/community/fresh/post/get";
	public final static String APIPATH_COMMUNITY_FRESH_POST_GET_WITH_ID = "/community/fresh/post/get/withid";
	public final static String APIPATH_COMMUNITY_POST_LIKE_USER_GET = "/community/post/like/user/get";
	public final static String APIPATH_COMMUNITY_POST_COMPLAIN = "/community/post/complain";
	public final static String APIPATH_COMMUNITY_COMMENT_COMPLAIN = "/community/comment/complain";
	public final static String APIPATH_COMMUNITY_HOT_COMMENT_LIST_GET = "/community/hot/comment/list/get";
	public final static String APIPATH_COMMUNITY_OPT_RECOMMEND_USER_UID_GET = "/community/opt/recommmend/user/uid/get";
	public final static String APIPATH_COMMUNITY_OPT_RECOMMEND_USER_UID_ADD = "/community/opt/recommmend/user/uid/add";
	public final static String APIPATH_COMMUNITY_OPT_RECOMMEND_USER_UID_DELETE = "/community/opt/recommmend/user/uid/delete";
	public final static String APIPATH_COMMUNITY_OPT_BLACK_USERS_GET = "/community/opt/black/users/get";
	public final static String APIPATH_COMMUNITY_OPT_BLACK_USER = "/community/opt/black/user";
	public final static String APIPATH_COMMUNITY_OPT_BLACK_USER_ADD = "/community/opt/black/user/add";
	/**
	 * Several delete constants end their path in /del although the name says DELETE (here, the
	 * white-user delete path and the audit-key delete path); the string value is what matters.
	 */
	public final static String APIPATH_COMMUNITY_OPT_BLACK_USER_DELETE = "/community/opt/black/user/del";
	public final static String APIPATH_COMMUNITY_OPT_WHITE_USERS_GET = "/community/opt/white/users/get";
	public final static String APIPATH_COMMUNITY_OPT_WHITE_USER_ADD = "/community/opt/white/user/add";
	public final static String APIPATH_COMMUNITY_OPT_WHITE_USER_DELETE = "/community/opt/white/user/del";
	public final static String APIPATH_COMMUNITY_DEFAULT_EXPERT_LIST_GET = "/community/default/expert/list/get";
	public final static String APIPATH_COMMUNITY_OPT_CATEGORY_LIST_GET = "/community/opt/category/list/get";
	public final static String APIPATH_COMMUNITY_OPT_EXPERT_LIST_GET = "/community/opt/expert/list/get";
	public final static String APIPATH_COMMUNITY_OPT_EXPERT_DELETE = "/community/opt/expert/delete";
	public final static String APIPATH_COMMUNITY_OPT_EXPERT_UPDATE = "/community/opt/expert/update";
	public final static String APIPATH_COMMUNITY_OPT_EXPERT_USER_LIST_GET = "/community/opt/expert/user/list/get";
	public final static String APIPATH_COMMUNITY_OPT_EXPERT_USER_UPDATE = "/community/opt/expert/user/update";
	public final static String APIPATH_COMMUNITY_OPT_EXPERT_USER_CANCEL = "/community/opt/expert/user/cancel";
	public final static String APIPATH_COMMUNITY_EXPERT_APPLY = "/community/apply/expert";
	public final static String APIPATH_COMMUNITY_OPT_EXPERT_APPLY_PASS = "/community/opt/expert/apply/pass";
	public final static String APIPATH_COMMUNITY_OPT_EXPERT_APPLY_INFO_GET = "/community/opt/expert/apply/info/get";
	public final static String APIPATH_COMMUNITY_OPT_EXPERT_APPLY_REJECT = "/community/opt/expert/apply/reject";
	public final static String APIPATH_COMMUNITY_OPT_EXPERT_REJECT_REASON_GET = "/community/opt/expert/reject/reason/get";
	public final static String APIPATH_COMMUNITY_OPT_EXPERT_REJECT_REASON_UPDATE = "/community/opt/expert/reject/reason/update";
	public final static String APIPATH_COMMUNITY_OPT_POST_LIST_GET = "/community/opt/post/list/get";
	public final static String APIPATH_COMMUNITY_OPT_POST_LIST_UPDATE = "/community/opt/post/list/update";
	public final static String APIPATH_COMMUNITY_OPT_REPLY_DELETE = "/community/opt/reply/delete";
	public final static String APIPATH_COMMUNITY_OPT_POST_DELETE = "/community/opt/post/delete";
	public final static String APIPATH_COMMUNITY_OPT_POST_HOT_SET = "/community/opt/post/hot/set";
	public final static String APIPATH_COMMUNITY_OPT_HOTKEY_LIST_GET = "/community/opt/hotkey/list/get";
	public final static String APIPATH_COMMUNITY_OPT_HOTKEY_ADD = "/community/opt/hotkey/add";
	public final static String APIPATH_COMMUNITY_OPT_HOTKEY_DEL = "/community/opt/hotkey/del";
	/**
	 * Path segments mix styles: editLogs here, and addOrUpdate, getById, getUserAddFansLog,
	 * addFans and getUserNameByUid further down, are camelCase, while most paths use separate
	 * lowercase segments. URL paths are case-sensitive, so the exact form matters.
	 */
	public final static String APIPATH_COMMUNITY_OPT_POSTEDITLOGS_GET = "/community/opt/post/editLogs/get";
	public final static String APIPATH_COMMUNITY_OPT_POST_UPDATE = "/community/opt/post/update";
	public final static String APIPATH_COMMUNITY_OPT_POST_GET_BY_ID = "/community/opt/post/get/by/id";
	public final static String APIPATH_COMMUNITY_OPT_COMPLAIN_POST_GET = "/community/opt/complain/post/get";
	public final static String APIPATH_COMMUNITY_OPT_COMPLAIN_COMMENT_GET = "/community/opt/complain/comment/get";
	public final static String APIPATH_COMMUNITY_OPT_COMPLAIN_COMMENT_IGNORE = "/community/opt/complain/comment/ignore";
	public final static String APIPATH_COMMUNITY_OPT_COMPLAIN_POST_IGNORE= "/community/opt/complain/post/ignore";
	public final static String APIPATH_COMMUNITY_OPT_COMMENT_DELETE = "/community/opt/comment/delete";
	public final static String APIPATH_COMMUNITY_OPT_COMMENT_DEAL = "/community/opt/comment/deal";
	/**
	 * Exactly the batch follow path with /test appended.
	 */
	public final static String APIPATH_COMMUNITY_USER_BATCH_FOLLOW_TEST = "/community/user/batch/follow/test";
	public final static String APIPATH_COMMUNITY_OPT_MUTE_USER_ADD = "/community/opt/mute/user/add";
	public final static String APIPATH_COMMUNITY_OPT_MUTE_USER_DELETE = "/community/opt/mute/user/delete";
	public final static String APIPATH_COMMUNITY_OPT_MUTE_USER_GET = "/community/opt/mute/user/get";
	public final static String APIPATH_COMMUNITY_OPT_CHECK_COMMENT_GET = "/community/opt/check/comment/get";

	/**
	 * Auto post and auto comment paths; constants named APIPATH_OPT_ without COMMUNITY still
	 * resolve under /community/opt/.
	 */
	public final static String APIPATH_OPT_AUTO_POST_LIST = "/community/opt/auto/post/list";
	public final static String APIPATH_OPT_AUTO_POST_STATUS_CHANGE = "/community/opt/auto/post/status/change";
	public final static String APIPATH_OPT_AUTO_POST_ADD_UPDATE = "/community/opt/auto/post/addOrUpdate";
	public final static String APIPATH_OPT_AUTO_POST_DETAIL = "/community/opt/auto/post/getById";
	public final static String APIPATH_COMMUNITY_OPT_AUTO_COMMENT_LIST_GET = "/community/opt/auto/comment/list/get";
	public final static String APIPATH_COMMUNITY_OPT_AUTO_COMMENT_ADD_UPDATE = "/community/opt/auto/comment/add/or/update";
	public final static String APIPATH_COMMUNITY_OPT_AUTO_COMMENT_STATUS_UPDATE = "/community/opt/auto/comment/status/update";

	public final static String APIPATH_OPT_GET_ADD_FANS_LOG = "/community/opt/getUserAddFansLog";
	public final static String APIPATH_OPT_ADD_FANS = "/community/opt/addFans";

	/**
	 * Paired set and get paths for the same default selected number.
	 */
	public final static String APIPATH_COMMUNITY_OPT_SET_DEFAULT_SELECTED_NUM = "/community/opt/set/default/selected/num";
	public final static String APIPATH_COMMUNITY_OPT_GET_DEFAULT_SELECTED_NUM = "/community/opt/get/default/selected/num";

	/**
	 * Post tag paths under /community/opt/.
	 */
	public final static String APIPATH_COMMUNITY_OPT_POST_TAG_LIST_GET = "/community/opt/post/tag/list/get";
	public final static String APIPATH_COMMUNITY_OPT_POST_TAG_GET = "/community/opt/post/tag/get";
	public final static String APIPATH_COMMUNITY_OPT_POST_TAG_NUMBER_UPDATE = "/community/opt/post/tag/number/update";
	public final static String APIPATH_COMMUNITY_OPT_POST_TAG_ADD_OR_UPDATE = "/community/opt/post/tag/add/or/update";
	public final static String APIPATH_COMMUNITY_OPT_POST_TAG_STATUS_UPDATE = "/community/opt/post/tag/status/update";
	public final static String APIPATH_COMMUNITY_OPT_POST_TAG_RECOMMEND = "/community/opt/post/tag/recommend";
	public final static String APIPATH_COMMUNITY_OPT_POST_TAG_TOP = "/community/opt/post/tag/top";
	
	/**
	 * Post tag paths without /opt/, except POST_TAG_POST_TOP at the end of this block, whose value
	 * is under /community/opt/.
	 */
	public final static String APIPATH_COMMUNITY_POST_TAG_LIST_GET = "/community/post/tag/list/get";
	public final static String APIPATH_COMMUNITY_POST_TAG_DETAIL_GET = "/community/post/tag/detail/get";
	public final static String APIPATH_COMMUNITY_POST_TAG_POST_LIST_GET = "/community/post/tag/post/list/get";
	public final static String APIPATH_COMMUNITY_OPT_POST_TAG_POST_TOP = "/community/opt/post/tag/post/top";


	public final static String APIPATH_OPT_GET_USERNAME_BY_UID = "/community/opt/getUserNameByUid";

	/**
	 * Add, get and delete paths for audit keys; the delete path ends in /del.
	 */
	public final static String APIPATH_COMMUNITY_OPT_AUDIT_KEY_ADD = "/community/opt/audit/key/add";
	public final static String APIPATH_COMMUNITY_OPT_AUDIT_KEY_GET = "/community/opt/audit/key/get";
	public final static String APIPATH_COMMUNITY_OPT_AUDIT_KEY_DELETE = "/community/opt/audit/key/del";

}
