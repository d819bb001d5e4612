/*
 * Collects the community module's constants in one holder: path strings, score and bound values,
 * and nested classes that each group the int or long codes for one kind of field. Nothing here
 * holds state or runs logic. Code that writes and code that reads these values rely on the same
 * numbers, so changing one changes what stored or sent data means to every reader. Several groups
 * reuse the same small numbers with different names, so a code has meaning only together with the
 * group it came from.
 */
package com.dw.btime.dto.community;

/**
 * Acts only as a namespace: every field is public static final, and every nested class is static.
 */
public class ICommunity {
    /**
     * Every path string in this class begins with "/community/"; its segments are fixed text, so
     * any change to a value makes it a different path.
     */
    public static final String APIPATH_COMMUNITY_SEARCH_ITEMS_GET = "/community/search/items/get";
    public static final String APIPATH_COMMUNITY_SEARCH_HOT_KEYS_GET = "/community/search/hot/keys/get";

    public static final String APIPATH_COMMUNITY_USER_POST_GET = "/community/user/post/get";
    public static final String APIPATH_COMMUNITY_USER_TRACK_GET = "/community/user/track/get";
    public static final String APIPATH_COMMUNITY_USER_UPDATING_GET = "/community/user/updating/get";
    public static final String APIPATH_COMMUNITY_COLLECTED_POST_GET = "/community/collected/post/get";
    public static final String APIPATH_COMMUNITY_USER_CONTENT_GET = "/community/user/content/get";
    public static final String APIPATH_COMMUNITY_USER_FOLLOWING_GET = "/community/user/following/get";
    public static final String APIPATH_COMMUNITY_USER_FANS_GET = "/community/user/fans/get";
    public static final String APIPATH_COMMUNITY_POST_LIKE_USER_GET = "/community/post/like/user/get";
    public static final String APIPATH_COMMUNITY_USER_INFO_SIMPLE_GET = "/community/user/info/simple/get";
    /**
     * This path differs from the next constant's value only by the "/v2" suffix, so the two are
     * distinct strings.
     */
    public static final String APIPATH_COMMUNITY_USER_INFO_GET_V2 = "/community/user/info/get/v2";
    public static final String APIPATH_COMMUNITY_USER_INFO_GET = "/community/user/info/get";

    public static final String APIPATH_COMMUNITY_POST_ADD = "/community/post/add";
    public static final String APIPATH_COMMUNITY_POST_DELETE = "/community/post/delete";
    public static final String APIPATH_COMMUNITY_POST_DETAIL_GET = "/community/post/detail/get";
    /**
     * Adds an "internal" segment between "community" and "post"; otherwise it matches the post
     * detail path.
     */
    public static final String APIPATH_COMMUNITY_INTERNAL_POST_DETAIL_GET = "/community/internal/post/detail/get";
    public static final String APIPATH_COMMUNITY_RECOMMEND_USER_GET = "/community/recommend/user/get";

    public static final String APIPATH_COMMUNITY_POST_LIKE = "/community/post/like";
    public static final String APIPATH_COMMUNITY_POST_COLLECT = "/community/post/collect";
    public static final String APIPATH_COMMUNITY_POST_COMPLAIN = "/community/post/complain";
    public static final String APIPATH_COMMUNITY_COMMENT_ADD = "/community/comment/add";
    public static final String APIPATH_COMMUNITY_COMMENT_DELETE = "/community/comment/delete";
    public static final String APIPATH_COMMUNITY_COMMENT_LIKE = "/community/comment/like";
    public static final String APIPATH_COMMUNITY_COMMENT_COMPLAIN = "/community/comment/complain";
    public static final String APIPATH_COMMUNITY_COMMENT_LIST_GET = "/community/comment/list/get";
    public static final String APIPATH_COMMUNITY_COMMENT_DETAIL_GET = "/community/comment/detail/get";
    public static final String APIPATH_COMMUNITY_HOT_COMMENT_LIST_GET = "/community/hot/comment/list/get";

    public static final String APIPATH_COMMUNITY_REPLY_ADD = "/community/reply/add";
    public static final String APIPATH_COMMUNITY_REPLY_DELETE = "/community/reply/delete";
    public static final String APIPATH_COMMUNITY_REPLY_LIST_GET = "/community/reply/list/get";

    public static final String APIPATH_COMMUNITY_USER_FOLLOW = "/community/user/follow";
    public static final String APIPATH_COMMUNITY_DEFAULT_EXPERT_LIST_GET = "/community/default/expert/list/get";
    public static final String APIPATH_COMMUNITY_USER_BATCH_FOLLOW = "/community/user/batch/follow";
    /**
     * Same text as the batch follow path with "/test" appended, so the two are separate values.
     */
    public static final String APIPATH_COMMUNITY_USER_BATCH_FOLLOW_TEST = "/community/user/batch/follow/test";
    public static final String APIPATH_COMMUNITY_USER_INFO_ITEM_LIST_GET = "/community/user/info/item/list/get";
    public static final String APIPATH_COMMUNITY_CATEGORY_GET = "/community/category/get";
    public static final String APIPATH_COMMUNITY_CATEGORY_POST_GET = "/community/category/post/get";
    public static final String APIPATH_COMMUNITY_POST_TAG_CATEGORY_ITEM_LIST_GET = "/community/post/tag/category/item/list/get";
    public static final String APIPATH_COMMUNITY_POST_TAG_DETAIL_CATEGORY_GET = "/community/post/tag/detail/category/get";

    /**
     * The opt paths share the "/community/opt/" prefix and cover listing, updating and deleting
     * posts and deleting comments and replies.
     */
    public static final String APIPATH_COMMUNITY_OPT_USER_IDENTITY_LIST_GET = "/community/opt/user/identity/list/get";
    public static final String APIPATH_COMMUNITY_OPT_POST_LIST_GET = "/community/opt/post/list/get";
    public static final String APIPATH_COMMUNITY_OPT_POST_DELETE = "/community/opt/post/delete";
    public static final String APIPATH_COMMUNITY_OPT_POST_LIST_UPDATE = "/community/opt/post/list/update";
    public static final String APIPATH_COMMUNITY_OPT_COMMENT_DELETE = "/community/opt/comment/delete";
    public static final String APIPATH_COMMUNITY_OPT_REPLY_DELETE = "/community/opt/reply/delete";

    public static final String APIPATH_COMMUNITY_BRAND_USER_INFO_GET = "/community/brand/user/info/get";
    public static final String APIPATH_COMMUNITY_BRAND_USER_CATEGORY_ITEM_LIST_GET = "/community/brand/user/category/item/list/get";


    /**
     * The path puts "apply" before "expert", the reverse of the constant name, so the string value
     * is what has to match.
     */
    public static final String APIPATH_COMMUNITY_EXPERT_APPLY = "/community/apply/expert";
    public static final String APIPATH_COMMUNITY_NOTIFICATION_GET = "/community/notification/get";
    public static final String APIPATH_COMMUNITY_NOTIFICATION_REMOVE = "/community/notification/remove";
    public static final String APIPATH_COMMUNITY_NOTIFICATION_GROUP_GET = "/community/notification/group/get";
    public static final String APIPATH_COMMUNITY_POST_TAG_DETAIL_GET = "/community/post/tag/detail/get";
    public static final String APIPATH_COMMUNITY_POST_TAG_LIST_GET = "/community/post/tag/list/get";
    public static final String APIPATH_COMMUNITY_POST_TAG_POST_LIST_GET = "/community/post/tag/post/list/get";
    public static final String APIPATH_COMMUNITY_POST_TAG_POST_PREPARED_TAG_LIST_GET = "/community/post/tag/post/prepared/tag/list/get";
    /**
     * The name mentions posts, but the value is "/community/category/list/get", which differs from
     * APIPATH_COMMUNITY_CATEGORY_GET's value.
     */
    public static final String APIPATH_COMMUNITY_CATEGORY_LIST_FOR_POST = "/community/category/list/get";

    /**
     * A comment and a reply each count 4, four times a like's 1. If summed, two likes and one
     * reply give 1 + 1 + 4 = 6.
     */
    public static final int LIKE_SCORE_VALUE = 1;
    public static final int COMMENT_SCORE_VALUE = 4;
    public static final int REPLY_SCORE_VALUE = 4;

    /**
     * These values mark ranges that do not overlap: 1 to 200, the single value 201, 2000 to 9999,
     * and 10000 upward; no constant names anything between 202 and 1999.
     */
    public static final long EXPERT_ADMIN = 1L;
    public static final long EXPERT_ADMIN_END = 200L;
    public static final long EXPERT_BRAND = 201L;
    public static final long EXPERT_DEFAULT_START = 2000L;
    public static final long EXPERT_DEFAULT_END = 9999L;
    public static final long EXPERT_CUSTOMED_START = 10000L;
    /**
     * Zero lies below every range above, so it can't be confused with any of them.
     */
    public static final long EXPERT_USER_APPLY = 0L;

    /**
     * Codes run from 1 to 8, but no constant uses 4, and AD_FLOW is 5.
     */
    public static class CellItemType {
        public static final int POST = 1;
        public static final int ADBANNER = 2;
        public static final int RECOMMEND_USERS = 3;
        public static final int AD_FLOW = 5;
        public static final int POST_TAG = 6;
        public static final int QUESTION = 7;
        public static final int ANSWER = 8;
    }

    /**
     * Codes run from 0 to 8 with no gaps; TEXT is 0, so a zero-valued int reads as TEXT.
     */
    public static class PostDataType {
        public static final int TEXT = 0;
        public static final int PICTURE = 1;
        public static final int WEB = 2;
        public static final int TAG = 3;
        public static final int VIDEO = 4;
        /**
         * POST_TAG is 5 here, but 6 in CellItemType and 1 in PostTagCategory, so the same name
         * means different numbers in different groups.
         */
        public static final int POST_TAG = 5;
        /**
         * The three FORCE_ codes (6, 7, 8) are separate from VIDEO (4) and PICTURE (1), so a check
         * on one doesn't match the others.
         */
        public static final int FORCE_VIDEO = 6;
        public static final int FORCE_BANNER_VIDEO = 7;
        public static final int FORCE_BANNER_PICTURE = 8;
    }

    /**
     * TEXT 0 and PICTURE 1 have the same numbers as the first two PostDataType codes.
     */
    public static class CommentDataType {
        public static final int TEXT = 0;
        public static final int PICTURE = 1;
    }

    /**
     * Codes 0 to 6 run in sequence and then jump to 10 and 11; no constant in this group takes 7,
     * 8 or 9.
     */
    public static class Status {
        public static final int NORMAL = 0;
        public static final int AUDIT_WAIT = 1;
        public static final int AUDIT_REJECT = 2;
        public static final int USER_DELETED = 3;
        /**
         * USER_DELETED 3, AUDIT_DELETED 4 and HOST_DELETED 5 are separate codes, so a test that
         * covers every deleted state needs all three.
         */
        public static final int AUDIT_DELETED = 4;
        public static final int HOST_DELETED = 5;
        public static final int SENSITIVE = 6;
        /** 内容疑似软文   */
        public static final int CONTENT_TS = 10;
        /** 代审中（推荐内容、没被驳回但是还没审核时状态）   */
        public static final int WAITING_SYSTEM_AUDIT = 11;
    }

    /**
     * Levels 0 to 2; each constant's number matches the digit in its name.
     */
    public static class WeMediaLevel {
        public static final int LEVEL0 = 0;
        public static final int LEVEL1 = 1;
        public static final int LEVEL2 = 2;
    }

    /**
     * Codes lie between 16001 and 16024, and the declaration order is not the numeric order. No
     * constant here takes 16019.
     */
    public static class Error {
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
        public static final int TOO_LATE_TO_COMMENT = 16022;
        public static final int POST_TAG_NOT_EXIST = 16023;
        /** 内部推荐时获取帖子错误  */
        public static final int RECOMMEND_CATEGORY_POST_GET_FAILED = 16024;
        /**
         * Declared last but valued 16021, between USER_ACTION_FOBIDEN (16020) and
         * TOO_LATE_TO_COMMENT (16022).
         */
        public static final int USER_MUTED = 16021;
    }

    /**
     * NORMAL is 0, so a zero-valued int reads as NORMAL, and SILENCE and FORBID are the two
     * non-zero states.
     */
    public static class UserStatus {
        public static final int NORMAL = 0;
        public static final int SILENCE = 1;
        public static final int FORBID = 2;
    }

    /**
     * NOT_FOLLOWED is 0. FOLLOW_EACH_OTHER has its own code, 2, rather than a combination of other
     * values.
     */
    public static class UserRelation {
        public static final int NOT_FOLLOWED = 0;
        public static final int FOLLOWED = 1;
        public static final int FOLLOW_EACH_OTHER = 2;
    }

    /**
     * The values 300 to 302 sit far above the small codes of the other groups.
     */
    public static class PromotionStyle {
        public static final int ALPHA = 300;
        public static final int BETA = 301;
        public static final int GAMMA = 302;
    }

    /**
     * ADD 0, DELETE 1 and RUN 2; ADD and DELETE have the same numbers as in SolrUserUpdateType.
     */
    public static class FollowTodoTaskStatus {
        public static final int ADD = 0;
        public static final int DELETE = 1;
        public static final int RUN = 2;
    }

    /**
     * LIKE is 0 here but 1 in UserTrackType, while CONTENT is 2 in both, so values from the two
     * groups can't be swapped.
     */
    public static final class NotiGroupType {
        public static final int LIKE = 0;
        public static final int FOLLOW = 1;
        public static final int CONTENT = 2;
    }

    public static final class UserTrackType {
        public static final int LIKE = 1;
        public static final int CONTENT = 2;
    }

    /**
     * These are long values 1 and 2, while UserInfoCategoryType uses int values with POST 0 and
     * ANSWER 2.
     */
    public static class UserInfoCategory {
        public static final long POST = 1;
        public static final long ANSWER = 2;
    }

    /**
     * Declared out of numeric order (HOT 2 comes after POST_TAG 3). The values fall in three
     * clusters, 1 to 3, 100 to 101 and 2000 to 2009, with no constant between 2002 and 2008.
     */
    public static class ReservedCategory {
        public static final long FOLLOW = 1;
        public static final long POST_TAG = 3;
        public static final long HOT = 2;
        public static final long SAME_AGE = 100;
        public static final long SAME_LOCATION = 101;
        public static final long OTHER = 2000;
        public static final long PARENTING = 2001;
        public static final long PREGNANT = 2009;

    }

    /**
     * For the news, knowledge, food, recipe, recipe plan and material pairs, the reply code is the
     * comment code plus 10: for example NEWS_COMMENT 31 pairs with NEWS_REPLY 41, and
     * MATERIAL_COMMENT 36 with MATERIAL_REPLY 46.
     */
    public static final class CheckCommentSource {
        public static final int COMMUNITY_COMMENT = 1;
        public static final int COMMUNITY_REPLY = 2;
        public static final int LIBRARY_COMMENT = 3;
        public static final int LIBRARY_REPLY = 4;
        public static final int RECIPE_COMMENT = 34;
        public static final int RECIPE_PLAN_COMMENT = 35;
        public static final int MATERIAL_COMMENT = 36;
        public static final int NEWS_COMMENT = 31;
        public static final int NEWS_REPLY = 41;
        public static final int FOOD_COMMENT = 33;
        public static final int FOOD_REPLY = 43;
        public static final int RECIPE_REPLY = 44;
        public static final int RECIPE_PLAN_REPLY = 45;
        public static final int KNOWLEDGE_COMMENT = 32;
        public static final int KNOWLEDGE_REPLY = 42;
        public static final int MATERIAL_REPLY = 46;
        /**
         * The idea pair uses 51 and 52, a reply code one above the comment code, like the
         * community pair (1, 2) and the library pair (3, 4), not the plus-ten pattern.
         */
        public static final int IDEA_COMMENT = 51;//灵感详情评论
        public static final int IDEA_REPLY = 52;//灵感详情评论回复
    }

    /**
     * PASS is 0, so a zero-valued int reads as passed. AUDIT_WAIT 1 and AUDIT_REJECT 2 have the
     * same numbers as in Status.
     */
    public static final class ExpertApplyStatus {
        public static final int PASS = 0;
        public static final int AUDIT_WAIT = 1;
        public static final int AUDIT_REJECT = 2;
    }

    /**
     * Starts at 1, so zero matches neither USER nor POST.
     */
    public static final class SearchType {
        public static final int USER = 1;
        public static final int POST = 2;
    }

    /**
     * Codes 0 to 4. VISIT is 4 here but 2 in PostUpdateType.
     */
    public static final class UserUpdateType {
        public static final int POST = 0;
        public static final int COLLECT = 1;
        public static final int FOLLOW = 2;
        public static final int FANS = 3;
        public static final int VISIT = 4;
    }

    /**
     * LIKE is 1 here, as in UserUpdateType and CommentUpdateType, but REPLY is 3 here and 0 in
     * CommentUpdateType.
     */
    public static final class PostUpdateType {
        public static final int COMMENT = 0;
        public static final int LIKE = 1;
        public static final int VISIT = 2;
        public static final int REPLY = 3;
    }

    public static final class CommentUpdateType {
        public static final int REPLY = 0;
        public static final int LIKE = 1;
    }

    /**
     * ADD 0, DELETE 1 and UPDATE 2 run in sequence from zero.
     */
    public static final class SolrUserUpdateType {
        public static final int ADD = 0;
        public static final int DELETE = 1;
        public static final int UPDATE = 2;
    }

    /**
     * The four codes run from 0 to 3, while AutoPostStatus runs from 1 to 4, so values from one
     * group can't be used in the other.
     */
    public static final class AutoCommentStatus {
        public static final int PREPARE = 0;
        public static final int DOING = 1;
        public static final int PAUSE = 2;
        public static final int FINISH = 3;
    }

    /**
     * No constant takes 3; EXPIRED jumps to 4.
     */
    public static final class PregnantPostStatus {
        public static final int TO_RECOMMEND = 0;
        public static final int RECOMMENDED = 1;
        public static final int CANCEL_RECOMMEND = 2;
        public static final int EXPIRED = 4;
    }

    /**
     * AD, valued 0, is the only code in this group.
     */
    public static final class UserInternalType {
        public static final int AD = 0;
    }

    /**
     * Starts at 1, so zero matches no state in this group.
     */
    public static final class AutoPostStatus {
        public static final int AUTO_POST_READY = 1;
        public static final int AUTO_POST_START = 2;
        public static final int AUTO_POST_PAUSE = 3;
        public static final int AUTO_POST_FINISH = 4;
    }

    /**
     * HOT is 0 and NOT is 1, so a zero-valued int reads as hot; PostTagTop does the opposite, with
     * NOT at 0.
     */
    public static final class PostHot {
        public static final int HOT = 0;
        public static final int NOT = 1;
    }

    /**
     * Codes 0 to 2, with 0 as the normal state.
     */
    public static final class PostTagStatus {
        //正常使用
        public static final int NORMAL = 0;
        // 停用
        public static final int STOP = 1;
        // 过期
        public static final int EXPIRE = 2;
    }

    /**
     * NOT is 0, so only the value 1 marks a pinned tag.
     */
    public static final class PostTagTop {
        //非置顶
        public static final int NOT = 0;
        //置顶
        public static final int TOP = 1;
    }

    /**
     * The values 1, 2 and 4 are distinct powers of two, so each uses its own bit; a bitwise OR
     * such as 1 | 4 = 5 still shows which ones were set.
     */
    public static final class PostTagPosition {
        //正常标签
        public static final int NORMAL = 1;
        //feed广场标签
        public static final int POSTFEED = 2;
        //话题标签
        public static final int TAGLIST = 4;
    }

    /**
     * Codes run from 0 to 4 with no gaps; VEDIO is 2.
     */
    public static final class PostTagAttachItemType {
        //文字类型
        public static final int TEXT = 0;
        //banner类型
        public static final int BANNER = 1;
        //视频类型
        public static final int VEDIO = 2;
        //图文卡片类型
        public static final int TEXT_AND_PICTURE = 3;
        //用户类型
        public static final int USER = 4;
    }

    /**
     * NONE is 0, so a zero-valued int means no thumbnail style.
     */
    public static final class PostTagThumbType {
        /**
         *  没有缩略图
         */
        public static final int NONE = 0;
        /**
         *缩略图样式：左侧显示HOT图标
         */
        public static final int HOT = 1;
    }

    /**
     * NORMAL 0 and DELETE 1.
     */
    public static final class PostMarkStatus {
        public static final int NORMAL = 0;
        public static final int DELETE = 1;
    }

    /**
     * Shares 0, 1, 2, 4 and 6 with UserInfoCategoryType, but 3 is USER here and HOME there, and 5
     * is TRIAL here and ARTICLE there.
     */
    public static final class PostTagCategory {
        public static final int POST = 0;
        public static final int POST_TAG = 1;
        public static final int ANSWER = 2;
        public static final int USER = 3;
        public static final int EVENT = 4;
        public static final int TRIAL = 5;
        public static final int H5 = 6;
    }

    /**
     * HOME takes 3, the value that PostTagCategory gives to USER.
     */
    public static final class UserInfoCategoryType {
        public static final int POST = 0;
        public static final int POST_TAG = 1;
        public static final int ANSWER = 2;
        public static final int HOME = 3;
        public static final int EVENT = 4;
        public static final int ARTICLE = 5;
        public static final int H5 = 6;
    }

    /**
     * Keeps UserInfoCategoryType's numbers for the names it shares, but has no 3 and no 6.
     */
    public static final class UserInfoCateforyHomeType {
        public static final int POST = 0;
        public static final int POST_TAG = 1;
        public static final int ANSWER = 2;
        public static final int EVENT = 4;
        public static final int ARTICLE = 5;
    }
}
