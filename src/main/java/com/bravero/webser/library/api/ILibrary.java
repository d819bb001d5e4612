/*
 * Gathers the library service's shared codes in one place: bit-flag search types, content-type
 * numbers, status and error codes, request path strings, and small nested groups of related codes.
 * Nothing here runs or holds changing state. Every field is a static final int, long or String set
 * from a literal, so other classes read them as ILibrary.NAME or ILibrary.Nested.NAME. Such fields
 * are compile-time constants that javac copies into each class using them, so a changed value only
 * reaches callers once they are recompiled. Several families reuse the same small integers, so a
 * bare number only has meaning together with the family it came from.
 */
package com.bravero.webser.library.api;

/**
 * Holds only static members, and every nested class is static, so no instance is needed to reach
 * any constant.
 */
public class ILibrary {
    /**
     * Search-type values are single bits (1, 2, 4, 8, 0x10, 0x20), so several can be ORed into one
     * mask and tested with AND. For example, SEARCH_TYPE_ARTICLE | SEARCH_TYPE_VIDEO is 0x09:
     * (0x09 & SEARCH_TYPE_VIDEO) != 0, while (0x09 & SEARCH_TYPE_RECIPE) == 0. A new flag needs a
     * bit not yet taken, such as 0x40.
     */
    public static final int SEARCH_TYPE_ARTICLE  = 0x00000001;
    public static final int SEARCH_TYPE_AUIDO    = 0x00000002;
    public static final int SEARCH_TYPE_RECIPE   = 0x00000004;
    public static final int SEARCH_TYPE_VIDEO    = 0x00000008;
    public static final int SEARCH_TYPE_AUDIOALBUM = 0x00000010;
    public static final int SEARCH_TYPE_FOOD  = 0x00000020;
    /**
     * 1024 is 0x400 and 2048 is 0x800. Both are still single bits, above 0x20, so they can share a
     * mask with the lower search types without overlap. For example, SEARCH_TYPE_TOPIC |
     * SEARCH_TYPE_ARTICLE is 1025, and each part can still be tested on its own.
     */
    public static final int SEARCH_TYPE_TOPIC = 1024;//话题
    public static final int SEARCH_TYPE_FAVNEWS = 2048;//收藏

    /**
     * These are a separate numbering from the bit flags above: consecutive codes 1001 to 1005
     * rather than bits. Masking them gives nothing useful; 1001 & 1002 is 1000, which matches none
     * of them.
     */
    public static final int SEARCH_CONTENT_TYPE_NEWS = 1001;//唯心资讯
    public static final int SEARCH_CONTENT_TYPE_ARTICLE = 1002;//育儿知识
    public static final int SEARCH_CONTENT_TYPE_RECIPE = 1003;//辅食菜谱
    public static final int SEARCH_CONTENT_TYPE_ALBUM= 1004;//专辑
    public static final int SEARCH_CONTENT_TYPE_FOOD= 1005;//食案

    /**
     * Content-type codes are plain numbers, not ordered by declaration. ARTICLE is 0, AUIDO 1,
     * RECIPE 2, VIDEO 3, FILE 4 and AUDIOALBUM 5, although they are declared in a different order.
     * Lookups must therefore go by value, never by position in this list.
     */
    public static final int CONTENT_TYPE_ARTICLE = 0;//文章
    public static final int CONTENT_TYPE_RECIPE = 2;//vika 专业版
    public static final int CONTENT_TYPE_VIDEO = 3;//视频
    public static final int CONTENT_TYPE_AUDIOALBUM = 5;//音频专辑
    public static final int CONTENT_TYPE_WIKI = 6;//知识
    public static final int CONTENT_TYPE_AUIDO = 1;//音频
    public static final int CONTENT_TYPE_SALE = 7;//唯品专辑
    public static final int CONTENT_TYPE_ITEM_TRAIL = 9;//唯品专辑item足迹
    public static final int CONTENT_TYPE_FOOD = 8;//唯品辅食食案
    /**
     * CONTENT_TYPE_AD_BANNER and CONTENT_TYPE_FORUM_TOPIC both equal 100. A switch on content type
     * cannot list both as case labels, because javac rejects duplicate case constants, and an
     * incoming 100 compares equal to either name.
     */
    public static final int CONTENT_TYPE_AD_BANNER = 100;//广告区域
    public static final int CONTENT_TYPE_FORUM_TOPIC = 100;
    public static final int CONTENT_TYPE_SALE_TOPIC = 10;
    public static final int CONTENT_TYPE_SEEDING = 11;
    public static final int CONTENT_TYPE_FORUM_GROUP = 101;
    public static final int CONTENT_TYPE_FILE = 4;//临时文件
    public static final int CONTENT_TYPE_FM = 12;//FM频道
    /**
     * 10000 lies far above the 0–20 range used by most content types, so it cannot meet them.
     * AudioRecommendItem.TOPLIST further down also holds 10000, in a different group.
     */
    public static final int CONTENT_TYPE_FM_NORMAL = 10000;//FM普通专辑
    public static final int CONTENT_TYPE_PLAYLIST = 13;//歌单
    public static final int CONTENT_TYPE_TOPLIST= 14;//自动排行榜
    public static final int CONTENT_TYPE_AUDIOLIKE= 15;//我喜欢的音乐
    /**
     * This is the only negative value in the class. It is a different number from
     * CONTENT_TYPE_AUDIOLIKE (15) just above, so the two cannot stand in for each other in
     * comparisons.
     */
    public static final int CONTENT_TYPE_AUDIOLIKE_ID=-1;//我喜欢的音乐
    public static final int CONTENT_TYPE_RECIPE_PLAN = 16;//辅食推荐方案
    public static final int CONTENT_TYPE_RECIPE_MATERIAL = 17;//推荐食谱
    public static final int CONTENT_TYPE_COURSE = 18;//推荐课程
    public static final int CONTENT_TYPE_COURSE_CHAPTER = 19;//课程单节
    public static final int CONTENT_TYPE_MAIMAI_YP_MODEL = 20;//定制类型
    public static final int CONTENT_TYPE_MULTITYPE_HOTKEY = 200;//搜索通用热词类型
    /**
     * 20000 and 20001 are consecutive and sit well above the other content types, with the largest
     * of those below being 10000.
     */
    public static final int CONTENT_TYPE_EVENT_DETAIL = 20000;//活动详情类型
    public static final int CONTENT_TYPE_H5 = 20001;//活动详情类型

    /**
     * Show-tag codes run 0 to 2. Because NONE is 0, an int field left at Java's default value
     * already reads as CONTENT_SHOWTAG_NONE.
     */
    public static final int CONTENT_SHOWTAG_NONE = 0;
    public static final int CONTENT_SHOWTAG_NEW  = 1;
    public static final int CONTENT_SHOWTAG_HOT  = 2;

    public static final int CONTENT_COUNT_TOPLIST  = 10;//排行榜默认数量
    /**
     * Two codes for recommended items. ALBUM is 0, so an int field left at its default reads as
     * ALBUM rather than as "unset".
     */
    public static class RecommendItemType {
        public static final int ALBUM = 0;
        public static final int RECIPE = 1;

    }
    /**
     * Kinds of content data piece. TEXT 0, PICTURE 1 and WEB 2 are the same numbers as
     * COMMENT_PIECE_TYPE_TEXT, COMMENT_PIECE_TYPE_PHOTO and COMMENT_PIEC_TYPE_WEBVIEW further
     * down, although the two groups are declared separately.
     */
    public static class ContentDataType {
        public static final int TEXT = 0;//文本
        public static final int PICTURE = 1;//图片
        public static final int WEB = 2;//web
    }

    /**
     * Kinds of comment update, numbered 0 to 2 in declaration order. Each update carries exactly
     * one of these values, compared by equality.
     */
    public static class CommentUpdateType {
        public static final int REPLY = 0;//评论回复更新
        public static final int LIKE = 1;//评论点赞更新
        public static final int SCORE = 2;//评论热度分更新
    }
    //正常
    public static final int STATUS_NORMAL = 0;
    //正常展示
    public static final int STATUS_VISIBLE = 0;
    //审核中
    public static final int STATUS_AUDIT_WAIT = 1;
    //审核拒绝
    public static final int STATUS_AUDIT_REJECT = 2;


    /**
     * Status codes continue the 0–2 sequence of the fields above with 3, 4 and 5. STATUS_NORMAL
     * and STATUS_VISIBLE are both 0, so a test for one also accepts the other. STATUS_DISABLE (5)
     * is the same number as STATUS_HOST_DELETED declared further down, and STATUS_SENSITIVE (6)
     * extends this list there.
     */
    public static final int STATUS_USER_DELETED = 3;

    public static final int STATUS_AUDIT_DELETED = 4;

    public static final int STATUS_DISABLE = 5;

    /**
     * Read-side request paths, each a literal that starts with "/lib/". Being compile-time
     * constants, they can be used in annotation attributes such as request mappings as well as in
     * ordinary code. A caller's path must match the literal exactly, including its spelling.
     */
    public static final String APIPATH_LIB_ALBUMS_GET_BY_CATAGERY = "/lib/albums/get/by/catagery";
    public static final String APIPATH_LIB_ARTICLES_GET_BY_CATAGERY = "/lib/articles/get/by/catagery";
    public static final String APIPATH_LIB_ARTICLE_GET_BY_ID = "/lib/article/get/by/id";
    public static final String APIPATH_LIB_AUDIO_GET = "/lib/audio/get";//播放专用
    public static final String APIPATH_LIB_AUDIO_GET_BY_ID = "/lib/audio/get/by/id";
    public static final String APIPATH_LIB_AUDIO_LRC_GET_BY_ID = "/lib/audio/lrc/get/by/id";
    public static final String APIPATH_LIB_AUDIO_NEXT_GET = "/lib/audio/next/get";
    public static final String APIPATH_LIB_CATEGERY_ITEMS_GET = "/lib/catagery/items/get";
    public static final String APIPATH_LIB_RECIPES_GET_BY_CATAGERY = "/lib/recipes/get/by/catagery";
    public static final String APIPATH_LIB_RECIPE_GET_BY_ID = "/lib/recipe/get/by/id";//唯品专业版
    public static final String APIPATH_LIB_RECIPE_GET_BY_GID = "/lib/recipe/get/by/gid";//唯品guid查询
    public static final String APIPATH_LIB_WIKI_GET_BY_CATAGERY = "/lib/wiki/get/by/catagery";
    public static final String APIPATH_LIB_WIKI_GET_BY_ID = "/lib/wiki/get/by/id";
    public static final String APIPATH_LIB_ALBUM_GET_BY_ID = "/lib/album/get/by/id";
    public static final String APIPATH_LIB_RECOMMEND_ALBUM_GET_BY_CATAGERY = "/lib/recommend/albums/get/by/catagery";
    public static final String APIPATH_LIB_NOTIFICATION_GET = "/lib/notification/get";

    /**
     * FM, food, playlist, toplist and notification lookups. Each path is distinct, but many differ
     * only in their last segments, for example "/lib/food/get/by/id" and
     * "/lib/food/get/by/category".
     */
    public static final String APIPATH_LIB_FM_GET_BY_ID = "/lib/fm/get/by/id";//FM获取唯品专辑
    public static final String APIPATH_LIB_FOOD_GET_BY_ID = "/lib/food/get/by/id";//获取唯品辅食食案
    public static final String APIPATH_LIB_FOOD_GET_BY_CATEGORY = "/lib/food/get/by/category";//获取分类下的辅食食案
    public static final String APIPATH_LIB_PLAYLIST_GET_BY_ID = "/lib/playlist/get/by/id";//获取歌单
    public static final String APIPATH_LIB_ALBUM_TOPLIST_GET = "/lib/album/toplist/get";//获取专辑排行榜
    public static final String APIPATH_LIB_ALBUM_RECOMMEND_LIST_GET = "/lib/album/recommend/list/get";//获取专辑推荐列表
    public static final String APIPATH_LIB_PLAYLISTS_GET = "/lib/playlists/get";//获取歌单列表
    public static final String APIPATH_LIB_NOTIFICATION_GROUP_GET = "/lib/notification/group/get";//获取新消息列表项
    /**
     * The liked-item paths share the prefix "/lib/liked/". They differ only in the item word
     * (recipe, album, audio, article, food) before "/item/get", one path per kind of likeable
     * item.
     */
    public static final String APIPATH_LIKED_RECIPE_ITEM_GET = "/lib/liked/recipe/item/get";//获取辅食内容喜欢
    public static final String APIPATH_LIKED_ALBUM_ITEM_GET = "/lib/liked/album/item/get";//获取专辑喜欢
    public static final String APIPATH_LIKED_AUDIO_ITEM_GET = "/lib/liked/audio/item/get";//获取音频喜欢
    public static final String APIPATH_LIKED_ARTICLE_ITEM_GET = "/lib/liked/article/item/get";//获取文章喜欢
    public static final String APIPATH_LIKED_FOOD_ITEM_GET= "/lib/liked/food/item/get";//获取食案喜欢

    /**
     * Search entry points: item search, grouped search and hot keys. The grouped variant differs
     * from item search only by the extra "/group" segment.
     */
    public static final String APIPATH_LIB_ITEMS_SEARCH = "/lib/items/search";//item内容搜索
    public static final String APIPATH_LIB_ITEMS_GROUP_SEARCH = "/lib/items/group/search";//类型搜索，出汇总结果
    public static final String APIPATH_LIB_SEARCH_HOT_KEYS = "/lib/search/hot/keys";//获取热词

    /**
     * Operator paths live under "/lib/opt/". Segment style varies and must be matched exactly.
     * Category editing ends in the camel-case "addOrUpdate", while banner editing uses
     * "add/or/update" as separate segments.
     */
    public static final String APIPATH_LIB_OPERATOR_CATEGORY_GET_ALL= "/lib/opt/category/getall";//获取分类
    public static final String APIPATH_LIB_OPERATOR_CATEGORY_ADD_OR_UPDATE= "/lib/opt/category/addOrUpdate";//分类添加修改
    public static final String APIPATH_LIB_OPERATOR_CATEGORY_DEL = "/lib/opt/category/del";//分类删除
    public static final String APIPATH_LIB_OPERATOR_CATEGORY_BANNERS_GET = "/lib/opt/category/banners/get";//图片获取
    public static final String APIPATH_LIB_OPERATOR_CATEGORY_BANNER_ADD_OR_UPDATE = "/lib/opt/category/banner/add/or/update";//图片添加修改

    /**
     * Append-data codes start at 1, so an int left at 0 matches neither Association nor Ad.
     */
    public static final class AppendDataType {
        public static final int Association = 1;//相关推荐数据
        public static final int Ad = 2;//评论末尾广告
    }

    /**
     * Internal paths sit under "/lib/internal/". They are kept apart from both the public "/lib/"
     * paths and the operator "/lib/opt/" paths by that extra segment.
     */
    public static final String APIPATH_LIB_INTERNAL_APPEND_DATA_GET = "/lib/internal/append/data/get";//评论，文章，食案，评论末尾附加数据
    public static final String APIPATH_LIB_INTERNAL_HOT_COMMENT_GET = "/lib/internal/hot/comment/get";//热门评论

    /**
     * Caps the number of hot comments returned to the web client at 3. The score constant on the
     * next line is a separate value, 1000.
     */
    public static final int HOT_COMMENT_MAX_NUM_FOR_WEBCLIENT = 3;//web获取最大热评数量
    public static final int HOT_COMMENT_OPT_SCORE = 1000;//运营设置评论获取默认分数
    /**
     * Per-item user actions under "/lib/item/": like, unlike, reporting a missing file, visit and
     * play. Each path's last segment names the action.
     */
    public static final String APIPATH_LIB_ITEM_LIKE = "/lib/item/like";//lib对象喜欢
    public static final String APIPATH_LIB_ITEM_UNLIKE = "/lib/item/unlike";//lib对象取消喜欢
    public static final String APIPATH_LIB_ITEM_REPORT_FILE_NOTEXIT = "/lib/item/report/file/notexit";//上报404文件
    public static final String APIPATH_LIB_ITEM_VISITED = "/lib/item/visited";//用户浏览的lib对象
    public static final String APIPATH_LIB_ITEM_PLAY = "/lib/item/play";//用户播放单个音频

    /**
     * Comment piece types use 0, 1 and 2, the same numbers as ContentDataType TEXT, PICTURE and
     * WEB.
     */
    public static final int COMMENT_PIECE_TYPE_TEXT = 0;//文本
    public static final int COMMENT_PIECE_TYPE_PHOTO = 1;//图片
    public static final int COMMENT_PIEC_TYPE_WEBVIEW = 2;//嵌入的网页
    public static final String APIPATH_OPERATOR_AUDIT_REJECT_COMMENT_GET = "/lib/opt/audit/reject/comment/get";//审核拒绝评论获取


    /**
     * Both suffixes begin with a dot and are upper case, so appending one to a key gives, for
     * example, "x" + CONTENT_TYPE_INNER_SUFFIX = "x.INNER". String.equals is case sensitive, so
     * ".inner" would not match.
     */
    public static final String CONTENT_TYPE_INNER_SUFFIX = ".INNER";
    public static final String CONTENT_TYPE_OUTER_SUFFIX = ".OUTER";

    /**
     * Category app type codes: 0 for app, 1 for web. An int left at its default reads as the app
     * type.
     */
    public static final int LIBRARY_ITEM_CATEGORY_APPTYPE_APP = 0;
    public static final int LIBRARY_ITEM_CATEGORY_APPTYPE_WEB = 1;

    //sprocess status
    public static final int STATUS_CREATED = 1;
    /**
     * These process status codes run 1 to 4 and reuse numbers from the STATUS_ family above.
     * STATUS_CREATED (1) equals STATUS_AUDIT_WAIT, STATUS_DEPLOYING (2) equals
     * STATUS_AUDIT_REJECT, STATUS_DROP (3) equals STATUS_USER_DELETED, and STATUS_DRAFT (4) equals
     * STATUS_AUDIT_DELETED. A stored status is only meaningful alongside the family it was written
     * with.
     */
    public static final int STATUS_DEPLOYING = 2;
    public static final int STATUS_DROP = 3;
    public static final int STATUS_DRAFT = 4;//审核
    /**
     * Hot-key type codes run consecutively from 0 (COMMON) to 5 (FOOD), one per kind of content a
     * hot key belongs to.
     */
    public static final int HOT_KEY_TYPE_COMMON = 0;
    public static final int HOT_KEY_TYPE_FORUM = 1;
    public static final int HOT_KEY_TYPE_ARTICLE = 2;
    public static final int HOT_KEY_TYPE_RECIPE = 3;
    public static final int HOT_KEY_TYPE_SALE = 4;
    public static final int HOT_KEY_TYPE_FOOD = 5;
    /**
     * Operator hot-key paths share the prefix "/lib/opt/search/hot/keys/" and differ only in the
     * final action word: update, add, delete or get.
     */
    public static final String APIPATH_LIB_OPERATOR_SEARCH_HOT_UPDATE = "/lib/opt/search/hot/keys/update";//修改
    public static final String APIPATH_LIB_OPERATOR_SEARCH_HOT_ADD = "/lib/opt/search/hot/keys/add";//添加
    public static final String APIPATH_LIB_OPERATOR_SEARCH_HOT_DELETE= "/lib/opt/search/hot/keys/delete";//删除
    public static final String APIPATH_LIB_OPERATOR_SEARCH_HOT_GET = "/lib/opt/search/hot/keys/get";//获取关键字
    /**
     * 11 lies above every STATUS_ value in this class, which range from 0 to 6, so it never equals
     * any of them.
     */
    public static final int WAITING_SYSTEM_AUDIT = 11;

    /**
     * Hot-key status: 0 normal, 1 deleted. A field left at its default reads as normal.
     */
    public static class HotKeyStatus {
        public static final int HOT_KEY_STATUS_NORMAL = 0;
        public static final int HOT_KEY_STATUS_DELETED = 1;
    }

    /**
     * Origin of a hot key: 0 operator, 1 ad. The default 0 reads as operator.
     */
    public static class HotKeyFrom {
        public static final int HOT_KEY_FROM_OPT = 0;
        public static final int HOT_KEY_FROM_AD = 1;
    }


    /**
     * Codes start at 1, so an int left at 0 matches none of Fobid, Less or Available.
     */
    public static class EatType {
        public static final int Fobid = 1;
        public static final int Less = 2;
        public static final int Available = 3;
    }

    /**
     * Period codes also start at 1 and run to 3, so 0 matches no period.
     */
    public static class Period {
        public static final int Pregnancy = 1;
        public static final int Confinement = 2;
        public static final int Lactation = 3;
    }

    /**
     * These are bit flags. A value carrying both flags is 0x3, and each flag is tested on its own,
     * for example (status & SENSITIVE) != 0, which is true for both 0x2 and 0x3.
     */
    public static final class OptStatusType {
        public static final int COMPLAINED = 0x1;
        public static final int SENSITIVE = 0x2;
    }

    /**
     * Complaint status codes run 0 to 2. Normal is 0, so an unset int field reads as Normal.
     */
    public static final class ComplainStatus {
        public static final int Normal = 0;//正常
        public static final int Ignored = 1;//忽略
        public static final int CommentDeleted = 2;//用户自删除
    }

    /**
     * Only 0 and 2 are used here. A notification group value of 1 matches neither LIKE nor
     * CONTENT.
     */
    public static final class NotiGroupType {
        public static final int LIKE = 0;//喜欢
        public static final int CONTENT = 2;//系统文章类内容推荐
    }

    /**
     * STATUS_SENSITIVE (6) extends the earlier status list. STATUS_HOST_DELETED (5) is the same
     * number as STATUS_DISABLE, so an equality test on 5 accepts either name.
     */
    public static final int STATUS_SENSITIVE = 6;//敏感
    public static final int STATUS_HOST_DELETED = 5;//医生信息被删除


    /**
     * Error codes fill every value from 12001 to 12031 but are declared out of numeric order. For
     * example, 12004 comes first and 12015 third. javac accepts two int fields with the same
     * value, so before adding a code, check the whole block; the next unused number is 12032.
     */
    public static final int ERR_TEXT_REQUIRED = 12004;
    public static final int ERR_ALREADY_IS_LIKED = 12001;//CC已经喜欢
    public static final int ERR_ARTICLE_NOT_EXISTED = 12015;//该文章或专栏不存在
    public static final int ERR_IS_NOT_LIKED = 12002;//CC已经取消喜欢
    public static final int ERR_ITEM_COMMENT_NOT_EXISTED = 12003;//该文章或专栏评论异常
    public static final int ERR_ITEM_NOT_EXIST = 12005;       //该文章已经被删除
    public static final int ERR_ITEM_COMMENT_NOT_SHOW = 12007;  //该评论已经被删除
    public static final int ERR_USER_IS_BLACKED = 12006;
    public static final int ERR_LIBRARY_COMMENT_ALREADY_LIKED = 12008;
    public static final int ERR_LIBRARY_COMMENT_ALREADY_UNLIKED = 12009;
    public static final int ERR_LIBRARY_REPLY_NOT_EXISTED = 12010;
    public static final int ERR_RECIPE_DATA_NOT_EXISTED = 12011;
    public static final int ERR_RECIPE_DATA_CAEATE_FAILED = 12012;
    public static final int ERR_RECIPE_CREATE_FAILED = 12013;
    public static final int ERR_RECIPE_NOT_EXISTED = 12014;
    public static final int ERR_PLAN_ITEM_COUNT_NOT_SAME= 12016;
    public static final int ERR_PLAN_ITEM_NOT_EXIST = 12017;
    public static final int ERR_PLAN_NOT_EXIST = 12018;
    public static final int ERR_PLAN_ITEM_CREATE_FAILED = 12019;
    public static final int ERR_PLAN_IS_PUBLISHING= 12020;
    public static final int ERR_PLAN_ITEM_COUNT_TOO_LESS_TO_PUBLISH= 12021;
    public static final int ERR_PLAN_PUBLISH_TIME_INVALID= 12022;
    public static final int ERR_PLAN_DELETE_FAILED= 12023;
    public static final int ERR_CONVERT_PLAN_INTO_NEWS_FAILED= 12024;
    public static final int ERR_RECIPE_GROUP_NOT_EXISTS= 12025;
    public static final int ERR_RECIPE_MATERIAL_NOT_EXISTS= 12026;
    public static final int ERR_RECIPE_NUTRIENT_PLAN_NOT_EXISTS= 12027;
    public static final int ERR_RECIPE_NUTRIENT_PLAN_ALREADY_LIKED= 12028;
    public static final int ERR_RECIPE_NUTRIENT_PLAN_ALREADY_DISLIKED= 12029;
    public static final int ERR_RECIPE_GROUP_DUPLICATE_ORDER= 12030;
    public static final int ERR_NEWS_PLAN_TOO_LATE= 12031;

    /**
     * These are declared long, so comparisons and arithmetic with 64-bit ids need no cast.
     * PLAN_ITEM_INIT_ID and VIEWER_MAX_PLAN_ID hold the same number, 1000000, which is 100 times
     * PLAN_INIT_ID.
     */
    public static final long PLAN_INIT_ID = 10000L;
    public static final long PLAN_ITEM_INIT_ID = 1000000L;
    public static final long VIEWER_MAX_PLAN_ID = 1000000L;          //非后台用户属于此处

    /**
     * Album status bits can be combined: both set gives 3. To clear one bit, AND with its
     * complement; for example, 3 & ~ALBUM_STATUS_DISABLED is 1.
     */
    public static final int ALBUM_STATUS_DELETED = 0x1;
    public static final int ALBUM_STATUS_DISABLED = 0x2;

    /**
     * Recipe read paths. The plan and material lookups live under "/lib/recommend/recipe/", while
     * the group, homepage and liked lookups live under "/lib/recipe/". Callers use the literal
     * path, whatever the constant name.
     */
    public static final String APIPATH_LIB_RECOMMEND_RECIPE_GET = "/lib/recommend/recipe/get";
    public static final String APIPATH_LIB_RECIPE_PLAN_GET_BY_ID = "/lib/recommend/recipe/plan/get/by/id";
    public static final String APIPATH_LIB_RECIPE_MATERIAL_GET_BY_ID = "/lib/recommend/recipe/material/get/by/id";
    public static final String APIPATH_LIB_RECIPE_GROUP_GET = "/lib/recipe/group/get";
    public static final String APIPATH_LIB_RECIPE_HOMEPAGE_GET = "/lib/recipe/homepage/get";
    public static final String APIPATH_LIB_RECIPE_PLAN_LIKED_GET = "/lib/recipe/plan/liked/get";

    /**
     * Category ids: 0 for the root, then 1000000 and 1100000, which are 100000 apart. All three
     * fit comfortably in an int.
     */
    public static final int CATEGORIES_ROOT = 0;
    public static final int CATEGORIES_AUDIO_HOME = 1000000;
    public static final int CATEGORIES_ARTICLE_PARENTING = 1100000;

    /**
     * TRUE is 0 and FALSE is 1, the reverse of the usual numeric reading. Code must compare
     * against these names rather than treat a nonzero value as "liked".
     */
    public static final class LikeStatus {
        public static final int TRUE = 0;
        public static final int FALSE = 1;
    }

    /**
     * Values run 10000 to 10002. TOPLIST shares 10000 with CONTENT_TYPE_FM_NORMAL, so the two are
     * told apart only by the field they are stored in.
     */
    public static final class AudioRecommendItem {
        public static final int TOPLIST = 10000;
        public static final int FM = 10001; //数据库
        public static final int LIKE = 10002; //用户喜欢

    }

    /**
     * Play modes run 0 to 2. RANDOM is 0, so an unset int mode reads as random.
     */
    public static final class AudioPlayMode {
        public static final int RANDOM = 0; //随机模式
        public static final int SEQUENCE = 1; //顺序模式
        public static final int SINGLE = 2; //单曲循环模式

    }

    /**
     * Source tags are matched as exact strings. LIBRARY_SRC_LIKE has a leading underscore
     * ("_like") and the rest do not, so "like" without it would not match.
     */
    public static final String LIBRARY_SRC_IM = "im";
    public static final String LIBRARY_SRC_ASSIST = "assist";
    public static final String LIBRARY_SRC_SEARCH = "search";
    public static final String LIBRARY_SRC_LIB = "lib";
    public static final String LIBRARY_SRC_DAILY_NEWS = "pnews";
    public static final String LIBRARY_SRC_NEWS = "news";
    public static final String LIBRARY_SRC_PGNT = "pgnt";
    public static final String LIBRARY_SRC_UNKNOWN = "unknown";
    public static final String LIBRARY_SRC_NUTRITIONAL_ADVICE = "pnut";
    public static final String LIBRARY_SRC_LIKE = "_like";
    public static final String LIBRARY_SRC_COMMUNITY = "community";
    public static final String LIBRARY_SRC_TASK_ITEM = "ptask";
    public static final String LIBRARY_SRC_MESSAGE = "message";

    /**
     * "recipeP" and "recipeM" mix upper and lower case. String.equals is case sensitive, so
     * "recipep" would not match either.
     */
    public static final String LIBRARY_SRC_AD = "ad";//广告源
    public static final String LIBRARY_SRC_RECIPE_PLAN = "recipeP";//辅食列表过来的内容
    public static final String LIBRARY_SRC_RECIPE_MATERIAL = "recipeM";//营养食谱过来的内容

    /**
     * Plan status codes are numbered 0 to 2 in declaration order. They are codes, not a scale, so
     * compare them by equality with these names.
     */
    public static final class PlanStatus {
        public static final int BEFORE_PUSH = 0;
        public static final int AFTER_PUSH = 1;
        public static final int ON_PUSH = 2;
    }


    /**
     * NORMAL is 0 in both this group and PlanOrderStatus below, and the other value is 1 in each.
     * The groups are separate, so a stored 1 means DROP or TEST only by the field it is in.
     */
    public static final class PlanItemStatus {
        public static final int NORMAL = 0;
        public static final int DROP = 1;
    }

    public static final class PlanOrderStatus {
        public static final int NORMAL = 0;
        public static final int TEST = 1;
    }

    /**
     * Relation codes run consecutively from 0 (MOM) to 8 (OTHER). PlanTargetArea.NATIONWIDE below
     * is 9, the next number, so values from the two groups stay distinct.
     */
    public static final class PlanTargetRelation {
        public static final int MOM = 0;
        public static final int DAD = 1;
        public static final int FEMALE_ELDER = 2;
        public static final int MALE_ELDER = 3;
        public static final int FEMALE_EQUAL = 4;
        public static final int MALE_EQUAL = 5;
        public static final int SISTER = 6;
        public static final int BROTHER = 7;
        public static final int OTHER = 8;
    }

    public static final class PlanTargetArea {
        public static final int NATIONWIDE = 9;
    }

    /**
     * Operator playlist and album paths. Several use camel-case segments such as "addCategory",
     * next to slash-separated ones such as "get/detail", and each must be matched exactly.
     */
    public static final String APIPATH_LIB_OPERATOR_PLAYLIST_GET_BY_ID = "/lib/opt/playlist/get/by/id";
    public static final String APIPATH_LIB_OPERATOR_PLAYLIST_LIST_GET = "/lib/opt/playlist/list/get";
    public static final String APIPATH_LIB_OPERATOR_PLAYLIST_UPDATE = "/lib/opt/playlist/update";
    public static final String APIPATH_LIB_OPERATOR_ALBUM_ADD_CATEGORY = "/lib/opt/album/addCategory";
    public static final String APIPATH_LIB_OPERATOR_ALBUM_DETAIL_GET = "/lib/opt/album/get/detail";
    public static final String APIPATH_LIB_OPERATOR_ALBUM_DELETE = "/lib/opt/album/delete";
    public static final String APIPATH_LIB_OPERATOR_ALBUM_UPDATE = "/lib/opt/album/update";
    public static final String APIPATH_LIB_OPERATOR_ALBUM_GET = "/lib/opt/album/get";
    public static final String APIPATH_LIB_OPERATOR_ALBUM_LIST_GET = "/lib/opt/album/list/get";
    public static final String APIPATH_LIB_OPERATOR_ALBUM_GET_BY_CATEGORYID = "/lib/opt/album/get/by/categoryid";
    public static final String APIPATH_LIB_OPERATOR_ALBUM_EXPORT = "/lib/opt/album/export";

    /**
     * Item ordering and audio operator paths. The audio list path carries a "/v3" suffix, so it is
     * a different string from any path without it.
     */
    public static final String APIPATH_LIB_OPERATOR_ITEMS_UPDATE_ORDER_BY_CATEGORYID = "/lib/opt/items/update/order/by/categoryid";
    public static final String APIPATH_LIB_OPERATOR_AUDIO_GET_NEW = "/lib/opt/audio/get/new";
    public static final String APIPATH_LIB_OPERATOR_AUDIO_GET = "/lib/opt/audio/get";

    public static final String APIPATH_LIB_OPERATOR_AUDIO_GET_BY_ID = "/lib/opt/audio/get/by/id";
    public static final String APIPATH_LIB_OPERATOR_AUDIO_LIST_GET_V3 = "/lib/opt/audio/list/get/v3";
    public static final String APIPATH_LIB_OPERATOR_AUDIO_UPDATE = "/lib/opt/audio/update";
    public static final String APIPATH_LIB_OPERATOR_AUDIO_DELETE = "/lib/opt/audio/delete";
    public static final String APIPATH_LIB_OPERATOR_AUDIO_EXPORT= "/lib/opt/audio/export";
    /**
     * Food operator paths follow the same add-category, edit, get and lookup pattern as the
     * article and wiki groups further down, under "/lib/opt/food/".
     */
    public static final String APIPATH_LIB_OPERATOR_FOOD_ADD_CATEGORY = "/lib/opt/food/addCategory";
    public static final String APIPATH_LIB_OPERATOR_FOOD_EDIT = "/lib/opt/food/edit";//编辑辅食食案，包括add
    public static final String APIPATH_LIB_OPERATOR_FOOD_GET= "/lib/opt/food/get";
    public static final String APIPATH_LIB_OPERATOR_FOOD_GET_BY_ID= "/lib/opt/food/get/by/id";
    public static final String APIPATH_LIB_OPERATOR_FOOD_GET_BY_CATEGORYID= "/lib/opt/food/get/by/categoryid";

    /**
     * Comment moderation paths under "/lib/opt/comment/" and "/lib/opt/report/". These are
     * distinct from the "/lib/opt/library/comment/" family further down.
     */
    public static final String APIPATH_LIB_OPERATOR_COMMENT_DEL = "/lib/opt/comment/del";
    public static final String APIPATH_LIB_OPERATOR_COMMENT_IGNORE = "/lib/opt/comment/ignore";
    public static final String APIPATH_LIB_OPERATOR_REPORT_COMMENT_GET= "/lib/opt/report/comment/get";

    /**
     * FM operator paths and two item-level ones. The comment path ends in camel-case "getAll",
     * which must be matched including case.
     */
    public static final String APIPATH_LIB_OPERATOR_FM_GET_BY_ID= "/lib/opt/fm/get/by/id";
    public static final String APIPATH_LIB_OPERATOR_FM_UPDATE= "/lib/opt/fm/update";
    public static final String APIPATH_LIB_OPERATOR_FM_LIST_GET= "/lib/opt/fm/list/get";
    public static final String APIPATH_LIB_OPERATOR_ITEM_KEY_UPDATE= "/lib/opt/item/key/update";
    public static final String APIPATH_LIB_OPERATOR_ITEM_COMMENT_GETALL = "/lib/opt/item/comment/getAll";

    public static final String APIPATH_LIB_OPERATOR_FOOD_ADD_EMPTY = "/lib/opt/food/addEmpty";
    /**
     * Article operator paths under "/lib/opt/articles/" (plural, for category lookups) and
     * "/lib/opt/article/" (singular, for the rest). The extra "s" keeps them distinct.
     */
    public static final String APIPATH_LIB_OPERATOR_ARTICLES_GET_BY_CATEGORYID= "/lib/opt/articles/get/by/categoryid";

    public static final String APIPATH_LIB_OPERATOR_ARTICLE_GET = "/lib/opt/article/get";
    public static final String APIPATH_LIB_OPERATOR_ARTICLE_GET_BY_ID = "/lib/opt/article/get/by/id";
    public static final String APIPATH_LIB_OPERATOR_ARTICLE_CHANGE_STATUS = "/lib/opt/article/change/status";
    public static final String APIPATH_LIB_OPERATOR_ARTICLE_ADD_EMPTY= "/lib/opt/article/addEmpty";
    public static final String APIPATH_LIB_OPERATOR_ARTICLE_EDIT = "/lib/opt/article/edit";
    public static final String APIPATH_LIB_OPERATOR_ARTICLE_ADD_CATEGORY = "/lib/opt/article/addCategory";
    /**
     * Comment and reply management under "/lib/opt/library/". This family sits next to the shorter
     * "/lib/opt/comment/" paths, and both are in use as separate strings.
     */
    public static final String APIPATH_LIB_OPT_LIBRARY_COMMENT_LIST_GET = "/lib/opt/library/comment/list/get";
    public static final String APIPATH_LIB_OPT_LIBRARY_COMMENT_AND_REPLY_LIST_GET = "/lib/opt/library/comment/and/reply/list/get";
    public static final String APIPATH_LIB_OPT_LIBRARY_REPLY_LIST_GET_BY_CID = "/lib/opt/library/reply/list/get/by/cid";
    public static final String APIPATH_LIB_OPT_LIBRARY_COMMENT_COMPLAIN_IGNORE = "/lib/opt/library/comment/complain/ignore";
    public static final String APIPATH_LIB_OPT_LIBRARY_COMMENT_SET_HOT = "/lib/opt/library/comment/set/hot";
    public static final String APIPATH_LIB_OPT_LIBRARY_REPLY_DELETE = "/lib/opt/library/reply/delete";
    public static final String APIPATH_LIB_OPT_LIBRARY_COMMENT_AND_REPLY_DELETE = "/lib/opt/library/comment/and/reply/delete";
    public static final String APIPATH_LIB_OPT_LIBRARY_COMMENT_DELETE = "/lib/opt/library/comment/delete";
    public static final String APIPATH_LIB_OPT_BLACK_USER_ADD = "/lib/opt/black/user/add";
    public static final String APIPATH_LIB_OPERATOR_WIKI_ADD_EMPTY = "/lib/opt/wiki/addEmpty";
    public static final String APIPATH_LIB_OPERATOR_WIKI_ADD_CATEGORY = "/lib/opt/wiki/addCategory";
    public static final String APIPATH_LIB_OPERATOR_WIKI_EDIT = "/lib/opt/wiki/edit";
    public static final String APIPATH_LIB_OPERATOR_WIKI_GET = "/lib/opt/wiki/get";
    public static final String APIPATH_LIB_OPERATOR_WIKI_GET_BY_ID = "/lib/opt/wiki/get/by/id";

    //运营端资讯计划
    public static final String APIPATH_LIB_OPT_NEWS_PLAN_GET = "/lib/opt/library/news/plan/get";
    /**
     * News plan operator paths mostly use "/lib/opt/library/news/plan/". The publish and item
     * export paths instead use "/lib/opt/news/plan/", without the "library" segment.
     */
    public static final String APIPATH_LIB_OPT_NEWS_PLAN_ITEM_GET = "/lib/opt/library/news/plan/item/get";
    public static final String APIPATH_LIB_OPT_NEWS_PLAN_DELETE = "/lib/opt/library/news/plan/delete";
    public static final String APIPATH_LIB_OPT_NEWS_PLAN_UPDATE = "/lib/opt/library/news/plan/update";
    public static final String APIPATH_LIB_OPT_NEWS_PLAN_PUBLISH = "/lib/opt/news/plan/publish";//讯餐计划发布
    public static final String APIPATH_LIB_OPT_NEWS_PLAN_UPDATE_STATUS = "/lib/opt/library/news/plan/update/status";
    public static final String APIPATH_LIB_OPT_NEWS_PLAN_ITEM_UPDATE = "/lib/opt/library/news/plan/item/update";
    public static final String APIPATH_LIB_OPT_NEWS_PLAN_ITEM_UPDATE_STATUS = "/lib/opt/library/news/plan/item/update/status";
    public static final String APIPATH_LIB_OPERATOR_NEWS_PLAN_ITEM_EXPORT = "/lib/opt/news/plan/item/export";

    //搜索运营
    public static final String APIPATH_LIB_OPT_LIBRARY_SEARCH_CONTENT_GET= "/lib/opt/library/search/content/get";
    /**
     * Search content paths. The last lookup, APIPATH_LIB_LIBRARY_SEARCH_CONTENT_GET, has no
     * "/opt/" segment, unlike its operator neighbours.
     */
    public static final String APIPATH_LIB_OPT_LIBRARY_SEARCH_CONTENT_UPDATE = "/lib/opt/library/search/content/update";
    public static final String APIPATH_LIB_OPT_LIBRARY_SEARCH_CONTENT_ADD = "/lib/opt/library/search/content/add";
    public static final String APIPATH_LIB_LIBRARY_SEARCH_CONTENT_GET= "/lib/library/search/content/get";
    public static final String APIPATH_LIB_OPT_LIBRARY_ITEM_MODE_GET = "/lib/opt/library/item/mode/get";

    //推荐
    public static final String APIPATH_LIB_OPERATOR_RECOMMENDITEM_ADD_OR_UPDATE= "/lib/opt/recommenditem/add/or/update";
    /**
     * Recommend-item operator paths share "/lib/opt/recommenditem/", all in lower case.
     */
    public static final String APIPATH_LIB_OPERATOR_RECOMMENDITEM_GET_BY_ID= "/lib/opt/recommenditem/get/by/id";
    public static final String APIPATH_LIB_OPERATOR_RECOMMENDITEM_LIST_GET= "/lib/opt/recommenditem/list/get";

    //评论回复
    public static final String APIPATH_LIB_OPT_LIBRARY_REPLY_ADD = "/lib/opt/library/reply/add";

    /**
     * Cache-clearing operator paths. The second is the first path with "/all" appended.
     */
    public static final String APIPATH_LIB_OPERATOR_CLEAN_CACHED_PAGE = "/lib/opt/clean/cached/page";
    public static final String APIPATH_LIB_OPERATOR_CLEAN_CACHED_PAGE_ALL = "/lib/opt/clean/cached/page/all";

    //内容中心新接口
    public static final String APIPATH_LIBRARY_COMMENT_COMPLAIN = "/library/comment/complain";//举报评论
    /**
     * Comment and reply endpoints here start with "/library/" rather than "/lib/", a separate root
     * from every other path in the class.
     */
    public static final String APIPATH_LIBRARY_COMMENT_GET_BY_ID = "/library/comment/get/by/id";//用评论id获取评论
    public static final String APIPATH_LIBRARY_COMMENT_ADD = "/library/comment/add";//添加评论
    public static final String APIPATH_LIBRARY_COMMENT_DELETE = "/library/comment/delete";//删除评论
    public static final String APIPATH_LIBRARY_COMMENT_LIKE = "/library/comment/like";//喜欢评论
    public static final String APIPATH_LIBRARY_COMMENT_LIST_GET = "/library/comment/list/get";//获取评论列表
    public static final String APIPATH_LIBRARY_REPLY_DELETE = "/library/reply/delete";//删除回复
    public static final String APIPATH_LIBRARY_REPLY_LIST_GET = "/library/reply/list/get";//获取回复列表
    public static final String APIPATH_LIBRARY_COMMENT_CONTENT = "/library/comment/content/get";//媒体服务获取所有评论内容接口
    public static final String APIPATH_LIBRARY_HOT_COMMENT_LIST_GET = "/library/hot/comment/list/get";//获取热门评论接口
    public static final String APIPATH_LIBRARY_REPLY_ADD = "/library/reply/add";//添加回复

    public static final String APIPATH_LIB_OPERATOR_RECIPE_GET_BY_ID = "/lib/opt/recipe/get/by/id";//辅食食谱获取
    public static final String APIPATH_LIB_OPERATOR_RECIPE_GET_BY_CATEGORYID = "/lib/opt/recipe/get/by/categoryid";//辅食食谱获取
    public static final String APIPATH_LIB_OPERATOR_RECIPE_EDIT = "/lib/opt/recipe/edit";//辅食食谱编辑
    public static final String APIPATH_LIB_OPERATOR_RECIPE_ADD_CATEGORY = "/lib/opt/recipe/addCategory";//添加类目
    @Deprecated
    public static final String APIPATH_LIB_OPERATOR_RECIPE_GET = "/lib/opt/recipe/get";
    /**
     * Recipe data operator paths, one each for get, add, del and edit under
     * "/lib/opt/recipe/data/".
     */
    public static final String APIPATH_LIB_OPERATOR_RECIPE_DATA_GET = "/lib/opt/recipe/data/get";
    public static final String APIPATH_LIB_OPERATOR_RECIPE_DATA_ADD = "/lib/opt/recipe/data/add";
    public static final String APIPATH_LIB_OPERATOR_RECIPE_DATA_DEL = "/lib/opt/recipe/data/del";
    public static final String APIPATH_LIB_OPERATOR_RECIPE_DATA_EDIT = "/lib/opt/recipe/data/edit";
    /**
     * The internal and operator recommended-recipe list paths differ only by the "/internal/"
     * versus "/opt/" segment.
     */
    public static final String APIPATH_LIB_INTERNAL_RECIPE_RECO_LIST_GET = "/lib/internal/recipe/reco/list/get";//获取推荐食谱
    public static final String APIPATH_LIB_OPERATOR_RECIPE_RECO_LIST_GET = "/lib/opt/recipe/reco/list/get";//获取推荐食谱
    public static final String APIPATH_LIB_OPERATOR_RECIPE_RECO_LIST_UPDATE = "/lib/opt/recipe/reco/list/update";//更新推荐食谱

    /**
     * Material and plan operator paths. The plan status and plan recipe updates both sit under
     * "/lib/opt/recipe/plan/".
     */
    public static final String APIPATH_LIB_OPERATOR_RECIPE_MATERIAL_GET = "/lib/opt/recipe/material/get";//推荐食谱get接口
    public static final String APIPATH_LIB_OPERATOR_RECIPE_MATERIAL_ADD = "/lib/opt/recipe/material/add";//推荐食谱添加接口
    public static final String APIPATH_LIB_OPERATOR_RECIPE_MATERIAL_DEL = "/lib/opt/recipe/material/del";//推荐食谱删除接口
    public static final String APIPATH_LIB_OPERATOR_RECIPE_PLAN_GET = "/lib/opt/recipe/plan/get";//辅食计划get接口
    public static final String APIPATH_LIB_OPERATOR_RECIPE_PLAN_GET_BY_ID = "/lib/opt/recipe/plan/get/by/id";//辅食计划根据id获取接口
    public static final String APIPATH_LIB_OPERATOR_RECIPE_PLAN_ADD = "/lib/opt/recipe/plan/add";//辅食计划添加接口
    public static final String APIPATH_LIB_OPERATOR_RECIPE_PLAN_UPDATE_STATUS= "/lib/opt/recipe/plan/update/status";//推荐
    public static final String APIPATH_LIB_OPERATOR_RECIPE_PLAN_RECCIPE_UPDATE = "/lib/opt/recipe/plan/recipe/update";//推荐
    /**
     * Recipe group operator paths share "/lib/opt/recipe/group/". The delete path ends in "del",
     * not "delete".
     */
    public static final String APIPATH_LIB_OPERATOR_RECIPE_GROUP_GET = "/lib/opt/recipe/group/get";//cms营养食谱管理获取接口
    public static final String APIPATH_LIB_OPERATOR_RECIPE_GROUP_ALL_GET = "/lib/opt/recipe/group/all/get";//cms营养食谱管理一级类目获取接口
    public static final String APIPATH_LIB_OPERATOR_RECIPE_GROUP_ADD = "/lib/opt/recipe/group/add";//cms营养食谱管理类目添加接口
    public static final String APIPATH_LIB_OPERATOR_RECIPE_GROUP_DELETE= "/lib/opt/recipe/group/del";//cms营养食谱管理类目删除接口
    public static final String APIPATH_LIB_OPERATOR_RECIPE_GROUP_MATERIAL_TYPE_GET= "/lib/opt/recipe/group/material/type/get";//通过group获取营养信息
    public static final String APIPATH_LIB_OPERATOR_RECIPE_NUTRIENT_ELEMENT_GET = "/lib/opt/recipe/nutrient/element/get";//通过营养食谱id获取营养元素接口
    /**
     * Internal recipe lookups. The plan and nutrient-element paths end in "/get/by/id" even where
     * the constant name says PID or MID, and requests must use the literal path.
     */
    public static final String APIPATH_LIB_INTERNAL_RECIPE_MATERIAL_GET_BY_PID = "/lib/internal/recipe/material/get/by/pid";//获取营养食谱接口
    public static final String APIPATH_LIB_INTERNAL_RECIPE_PLAN_GET_BY_PID = "/lib/internal/recipe/plan/get/by/id";//获取辅食计划接口
    public static final String APIPATH_LIB_INTERNAL_RECIPE_NUTRIENT_ELEMENT_GET_BY_MID = "/lib/internal/recipe/nutrient/element/get/by/id";//获取营养元素接口
    public static final String APIPATH_LIB_INTERNAL_RECIPE_PLAN_LIKE = "/lib/internal/recipe/plan/like";//喜欢辅食食谱接口
    public static final String APIPATH_LIB_INTERNAL_RECIPE_PLAN_LIKE_STATUS_GET = "/lib/internal/recipe/plan/like/status/get";//获取用户喜欢辅食食谱接口

    /**
     * From OTHER on, each position is a distinct power of two (1, 2, 4, 8, 16), so positions can
     * be ORed; for example, PREGNANT | ASSIST is 6. COMMON is 0, so an AND test never detects it;
     * it is the value with no bits set.
     */
    public static class ArticlePosition {
        public static final int COMMON = 0;//普通位置
        public static final int OTHER = 1;//其他位置
        public static final int PREGNANT = 2;//辅食方案圈养的文章
        public static final int ASSIST = 4;//育儿知识圈养的文章
        public static final int PLANITEM = 8;//辅食方案列表圈养的文章
        public static final int DAILYNEWS = 16;//讯餐老园圈养的文章
    }

    /**
     * These codes (0, 1, 4, 5) are not separate bits: PREGNANT (5) equals GROUP | ASSIST. They
     * only work as whole values. ASSIST is 4 here as in ArticlePosition, but PREGNANT is 5 here
     * and 2 there.
     */
    public static class RecipeFromType {
        public static final int PLAN = 0;////辅食方案列表圈养的推荐辅食食谱
        public static final int GROUP = 1;//分组属性圈养的推荐辅食食谱
        public static final int ASSIST = 4;//育儿知识圈养的推荐辅食食谱
        public static final int PREGNANT = 5;//孕期育儿圈养的推荐辅食食谱
    }

    /**
     * PREGNANT 2 and ASSIST 4 match the same-named ArticlePosition values.
     */
    public static class AudioFromType {
        public static final int PREGNANT = 2;//孕期圈养的专辑,音频
        public static final int ASSIST = 4;//育儿知识圈养的专辑,音频
    }

    /**
     * NutrientFromType PREGNANT is 2, like ArticlePosition and AudioFromType, and PLAN is 0, like
     * RecipeFromType.
     */
    public static class NutrientFromType {
        public static final int PLAN = 0;//辅食方案列表圈养的营养元素
        public static final int PREGNANT = 2;//孕期圈养的营养元素
    }

    /**
     * Meal codes run 0 to 3 in declaration order, with BREAKFAST as the default 0.
     */
    public static class RecipeMealType {
        public static final int BREAKFAST = 0;//早餐
        public static final int LUNCH = 1;//午餐
        public static final int DINNER = 2;//晚餐
        public static final int TEATIME = 3;//下午茶
    }

    /**
     * Age unit codes: MONTH 0 and DAY 1. A field left at its default is read as months.
     */
    public static class RecipeBabyAgeUnitType {
        public static final int MONTH = 0;//月
        public static final int DAY = 1;//日
    }

    /**
     * TEXT 0 and PICTURE 1 are the same numbers as ContentDataType TEXT and PICTURE.
     */
    public static class RecipeMaterialData {
        public static final int TEXT = 0;//文本
        public static final int PICTURE = 1;//图片
    }

    /**
     * Recipe group types run 0 to 2. STATE is 0, so a group left at the default int is read as a
     * state group.
     */
    public static class RecipeGroupType {
        public static final int STATE = 0;//状态属性
        public static final int FUNCTION = 1;//功能属性
        public static final int MATERIAL = 2;//营养属性
    }
}
