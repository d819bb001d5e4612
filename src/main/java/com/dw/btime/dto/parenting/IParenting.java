/*
 * Holds the fixed codes for the parenting feature. There are request path strings, then nested
 * holder classes that each group the codes for one field, then a block of error numbers. Nothing
 * here has behaviour. The int and String values are compile-time constants, so the compiler copies
 * them into callers, and changing one means recompiling those callers. Codes overlap across
 * holders (0 and 1 recur almost everywhere), so a value only means something together with the
 * holder it was taken from.
 */
package com.dw.btime.dto.parenting;

/**
 * Only static members, so callers always reach it through the class name.
 */
public class IParenting {
    /**
     * Relative request paths, one distinct string per endpoint; all of them begin with /parenting/
     * except the pregnant setting path below.
     */
    public static final String APIPATH_PARENTING_TAB_GET = "/parenting/tab/get";
    public static final String APIPATH_PARENTING_HOME_PAGE_GET = "/parenting/home/page/get";
    public static final String APIPATH_PARENTING_TIPS_CARD_TOOL_LIST_GET = "/parenting/tips/card/tool/list/get";
    public static final String APIPATH_PARENTING_NEWS_LIST_GET = "/parenting/news/list/get";
    public static final String APIPATH_PARENTING_TASK_GET_BY_ID = "/parenting/task/get/by/id";
    public static final String APIPATH_PARENTING_TASK_PRO_GET_BY_ID = "/parenting/task/pro/get/by/id";
    public static final String APIPATH_PARENTING_TASK_PRO_ITEM_LIST_GET = "/parenting/task/pro/item/list/get";
    public static final String APIPATH_PARENTING_TASK_PRO_DONE = "/parenting/task/pro/done";
    public static final String APIPATH_PARENTING_MILESTONE_DONE_DATE_SET = "/parenting/milestone/done/date/set";
    /**
     * Starts with /pregnant/ rather than /parenting/ despite the constant's name, so any rule
     * matching on the /parenting/ prefix will miss this endpoint.
     */
    public static final String APIPATH_PARENTING_PREGNANT_SETTING_BABY_GET = "/pregnant/setting/baby/get";
    public static final String APIPATH_PARENTING_PREGNANT_NEWS_LIST_GET = "/parenting/pregnant/news/list/get";
    public static final String APIPATH_PARENTING_PREGNANT_HOMEPAGE_GET = "/parenting/pregnant/homepage/get";
    /**
     * The path reads baby/data/list while the name says LIST_DATA, so search by the string, not
     * the name, when tracing a route.
     */
    public static final String APIPATH_PARENTING_PREGNANT_LIST_DATA_GET = "/parenting/pregnant/baby/data/list/get";
    /**
     * Repeats pregnant (/parenting/pregnant/pregnant/info/get) and is a different endpoint from
     * the next constant, /parenting/pregnant/info/get; choose by exact string.
     */
    public static final String APIPATH_PARENTING_PREGNANT_PREGNANT_INFO_GET = "/parenting/pregnant/pregnant/info/get";
    public static final String APIPATH_PARENTING_PREGNANT_INFO_GET = "/parenting/pregnant/info/get";
    public static final String APIPATH_PARENTING_ASSOCIATION_JOIN = "/parenting/association/join";
    public static final String APIPATH_PARENTING_EVALUATION_QUIZ_LIST_GET = "/parenting/evaluation/quiz/list/get";
    public static final String APIPATH_PARENTING_EVALUATION_QUIZ_DETAIL = "/parenting/evaluation/quiz/detail";
    public static final String APIPATH_PARENTING_EVALUATION_QUIZ_DONE = "/parenting/evaluation/quiz/done";
    public static final String APIPATH_PARENTING_CARD_ITEM_STATUS_CHANGED = "/parenting/card/item/status/changed";
    public static final String APIPATH_PARENTING_HOME_PAGE_BABY_LIST_GET = "/parenting/home/page/baby/list/get";
    public static final String APIPATH_PARENTING_HOME_PAGE_BABY_SELECT = "/parenting/home/page/baby/select";
    public static final String APIPATH_PARENTING_COURSE_DETAIL_GET = "/parenting/course/detail/get";
    public static final String APIPATH_PARENTING_COURSE_CHAPTER_DETAIL_GET = "/parenting/course/chapter/detail/get";
    /**
     * Same resource as the course detail path above, but addressed by an outcode instead of a
     * course id.
     */
    public static final String APIPATH_PARENTING_COURSE_DETAIL_GET_BY_OUTCODE = "/parenting/course/detail/get/by/outcode";
    public static final String APIPATH_PARENTING_COURSE_CHAPTER_URL_GET = "/parenting/course/chapter/url/get";
    public static final String APIPATH_PARENTING_COURSE_LIST_GET = "/parenting/course/list/get";
    public static final String APIPATH_PARENTING_COURSE_LIST_GET_FOR_USER= "/parenting/course/list/get/for/user";

    /**
     * Each nested holder below is final and holds only constants, so it just names one code set.
     */
    public static final class PtTaskGroupType {
        public static final int PUSH = 0; //运营手动推送的任务
        public static final int NORMAL = 1; //普通任务
    }
    public static final class PtTaskAuthorization {
        public static final int VISITOR = 0; //用户可以点击查看任务
        public static final int OPERATE = 1; //用户可以点击执行和查看任务
    }
    public static final class PtTaskVersion {
        public static final int OLD = 0; //系统默认的老任务数据
        public static final int NEW = 1; //手动配置的新任务数据
    }
    /**
     * Three states, where PAUSE (2) is distinct from DELETED (1); a test for a usable group must
     * compare with NORMAL, because != DELETED would let paused groups through.
     */
    public static final class PtTaskGroupStatus {
        public static final int NORMAL = 0; //可用
        public static final int DELETED = 1; //删除
        public static final int PAUSE = 2; //暂停使用
    }
    /**
     * Only two states here, unlike the group status with its extra PAUSE.
     */
    public static final class PtTaskCategoryStatus {
        public static final int NORMAL = 0; //可用
        public static final int DELETED = 1; //删除
    }

    /**
     * Boxed Long codes in which 0 means exposed and 1 means not, the reverse of a true/false
     * reading. Long.equals only matches another Long, so an Integer 0 is not equal to
     * HAS_EXPOSURE.
     */
    public static final class ParentingCourseHasExposure {
        public static final Long HAS_EXPOSURE = 0L;
        public static final Long NOT_EXPOSURE = 1L;

    }

    /**
     * Integer objects rather than int, so they are not compile-time constants and cannot be switch
     * labels. Compare them with equals or after unboxing, because == on Integer compares
     * references outside the small cached range.
     */
    public static final class CooperationType {
        public static final Integer TYPE_OTHER = 0;
        public static final Integer TYPE_SELF = 1;
    }

    /**
     * Also boxed Integer, so the same comparison rules as CooperationType apply.
     */
    public static final class SupplierStatus {
        public static final Integer STATUS_NORMAL = 0;
        public static final Integer STATUS_DELETE = 1;
    }

    /**
     * The deleted state is named DELETE here, not DELETED as in most other status holders.
     */
    public static final class ParentingMallCardStatus {
        public static final int NORMAL = 0;

        public static final int DELETE = 1;


    }

    public static final class TodayGoodsIsNew {
        public static final int OLD = 0;

        public static final int NEW = 1;


    }

    /**
     * Sort keys start at 1, so 0 is not a valid choice. Count and amount alternate across three
     * windows, for example 3 is seven-day count and 4 is seven-day amount.
     */
    public static final class CourseSortSale {
        public static final int YEST_COUNT = 1;
        public static final int YEST_AMOUNT = 2;
        public static final int SEVEN_DAY_COUNT = 3;
        public static final int SEVEN_DAY_AMOUNT = 4;
        public static final int TOTAL_COUNT = 5;
        public static final int TOTAL_AMOUNT = 6;
    }

    /**
     * Also numbered from 1, and it reuses 1 to 5 from CourseSortSale, so a sort value must be read
     * with the holder it came from.
     */
    public static final class CourseSortCommon {
        public static final int DISPLAY = 1;
        public static final int CLICK_COUNT = 2;
        public static final int CLICK_RATE = 3;
        public static final int TRY_COUNT = 4;
        public static final int TRY_RATE = 5;
    }


    /**
     * Only one comment type, DAILY_NEWS with value 1, is declared.
     */
    public static final class OperatorCommentType {
        public static final int DAILY_NEWS = 1;
    }

    /**
     * SELF is 0, and the only other declared source is 1.
     */
    public static final class CourseSourceType {
        public static final int SELF = 0;
        public static final int XIMALAYA = 1;

    }


    public static final class CourseChapterUploadType {
        public static final int ZIP = 0;//上传zip
        public static final int URL = 1;//上传url
    }

    /**
     * A separate code space from CourseChapterUploadType: its single value is 1, while ZIP there
     * is 0.
     */
    public static final class CourseChapterUpdateTypeStatus {
        public static final int UPLOAD = 1;//上传zip
    }

    /**
     * Only 0 and 3 are named; 1 and 2 have no constant here, so code that receives them finds no
     * named meaning.
     */
    public static final class CourseUserStatus {
        public static final int SUC = 0;//成功
        public static final int REFUND = 3;//已退款

    }

    public static final class CourseDetailModule {
        public static final int TEXT = 0;//文字模块
        public static final int CHAPTER = 1;//章节模块
        public static final int WEB = 2;//webview
    }

    /**
     * 0 means a trial listen is allowed and 1 means it is not, so the value cannot be read as a
     * boolean.
     */
    public static final class CourseChapterAllowTray {
        public static final int YES = 0;//可以试听
        public static final int NOT = 1;//不可以试听
    }

    /**
     * DEPLOYING (2) is a third state beside normal and deleted, so a filter on NORMAL also leaves
     * out chapters still deploying.
     */
    public static final class CourseChapterStatus {
        public static final int NORMAL = 0;
        public static final int DELETED = 1;
        public static final int DEPLOYING = 2;//部署
    }

    /**
     * HIDE (2) is kept apart from DELETED (1), so a hidden course is still not a deleted one.
     */
    public static final class CourseStatus {
        public static final int NORMAL = 0;
        public static final int DELETED = 1;
        public static final int HIDE = 2;
    }

    /**
     * How several milestone conditions combine: 0 requires all of them and 1 requires any one.
     */
    public static final class TargetMilestoneLogic {
        public static final int AND = 0;
        public static final int OR = 1;
    }

    /**
     * Fixed codes 17 and 18 rather than a run from 0; store and compare these exact numbers.
     */
    public static final class TargetArea {
        public static final int NATIONWIDE = 17; // "全国";17
        public static final int INTERNATION = 18;//"国际";18
    }

    /**
     * Only 1 and 2 are declared, so 0 is not a valid value here.
     */
    public static final class TargetBlack {
        public static final int NO_BLACK = 1;
        public static final int ONLY_WHITE = 2;
    }

    /**
     * Solar and lunar birthdays are separate codes, 3 and 4.
     */
    public static final class TargetSpecialDay {
        public static final int MONTH = 0;
        public static final int HUNDRED = 1;
        public static final int HALF_YEAR = 2;
        public static final int SOLAR_BIRTHDAY = 3;
        public static final int LUNAR_BIRTHDAY = 4;
    }

    /**
     * Nine explicit codes from 0 to 8, with OTHER last as the catch-all.
     */
    public static final class TargetRelation {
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

    public static final class TargetSeason {
        public static final int SPRING = 0;
        public static final int SUMMER = 1;
        public static final int AUTUMN = 2;
        public static final int WINTER = 3;
    }

    /**
     * A flag kept as int, 0 for false and 1 for true, rather than as boolean.
     */
    public static final class TargetPremature {
        public static final int FALSE = 0;
        public static final int TRUE = 1;
    }
    /**
     * Single-letter String codes; compare them with equals, because a string built at runtime is a
     * different object from these literals.
     */
    public static final class TargetGender {

        public static final String MALE = "m";
        public static final String FEMALE = "f";
        public static final String NORMAL = "n";
    }
    public static final class TargetStatus {
        public static final int NORMAL = 0;
        public static final int DELETED = 1;
    }
    public static final class FestivalType {
        public static final int SOLAR_FESTIVAL = 0;
        public static final int LUNAR_FESTIVAL = 1;
        public static final int SOLAR_TERMS = 2;
    }
    /**
     * 0 for a normal association and 1 for an ad one.
     */
    public static final class AssociationType {
        public static final int NORMAL = 0;
        public static final int AD = 1;
    }
    /**
     * STOP (2) is a third state beside NORMAL and DELETED.
     */
    public static final class AssociationStatus {
        public static final int NORMAL = 0;
        public static final int DELETED = 1;
        public static final int STOP = 2;
    }
    /**
     * The pattern NORMAL 0, DELETED 1, PAUSE 2, EXPIRED 3 repeats in AlbumStatus, TaskStatus,
     * DailyNewsStatus and TipStatus. They are separate classes, so editing one leaves the others
     * unchanged.
     */
    public static final class NutritionAdviceStatus {
        public static final int NORMAL = 0;
        public static final int DELETED = 1;
        public static final int PAUSE = 2;
        public static final int EXPIRED = 3;
    }
    /**
     * NORMAL (2) is the plain album type, after the two time-of-day types.
     */
    public static final class AlbumType {
        public static final int MORING = 0;
        public static final int NIGHT = 1;
        public static final int NORMAL = 2;
    }
    public static final class AlbumStatus {
        public static final int NORMAL = 0;
        public static final int DELETED = 1;
        public static final int PAUSE = 2;
        public static final int EXPIRED = 3;
    }
    /**
     * Nine task categories numbered 0 to 8.
     */
    public static final class TaskType {
        public static final int MOTION = 0; // 运动
        public static final int RELATIONSHIP = 1; // 关系
        public static final int STUDY = 2; // 学习
        public static final int HABIT = 3; // 习惯
        public static final int EMOTION = 4; // 情绪
        public static final int CHARACTER = 5; // 性格
        public static final int COGNITIVE = 6; // 认知
        public static final int SOCIAL = 7; // 社交
        public static final int LANGUAGE = 8; // 语言
    }
    public static final class TaskStatus {
        public static final int NORMAL = 0;
        public static final int DELETED = 1;
        public static final int PAUSE = 2;
        public static final int EXPIRED = 3;
    }
    public static final class DailyNewsStatus {
        public static final int NORMAL = 0;
        public static final int DELETED = 1;
        public static final int PAUSE = 2;
        public static final int EXPIRED = 3;
    }
    public static final class TipStatus {
        public static final int NORMAL = 0;
        public static final int DELETED = 1;
        public static final int PAUSE = 2;
        public static final int EXPIRED = 3;
    }
    /**
     * Picks which list a news request draws from: 0 for history, 1 for unread.
     */
    public static final class ParentingNewsListSource {
        public static final int HISTORY = 0;
        public static final int UNREAD = 1;
    }
    public static final class ParentingUserAssociationStatus {
        public static final int NORMAL = 0;
        public static final int LEAVE = 1;
    }
    public static final class ParentingTaskDoneEmotion {
        public static final int NORMAL = 0;
        public static final int HAPPY = 1;
        public static final int EXCITED = 2;
    }
    public static final class ParentingTaskDoneStatus {
        public static final int NORMAL = 0;
        public static final int DELETE = 1;
    }
    /**
     * Sparse and out of order: 0, 1, 16, then 5. Values 2 to 4 and 6 to 15 are unnamed, so never
     * infer a type from its position.
     */
    public static final class ParentingTaskAssociatedType {
        public static final int ARTICLE = 0;
        public static final int AUDIO = 1;
        public static final int RECIPE_PLAN = 16;
        public static final int AUDIOALBUM = 5;
    }
    public static final class ParentingTaskSource {
        public static final int SYSTEM = 0;
        public static final int USER = 1;
    }
    /**
     * NONE (1) and PREGNANCY (2) both differ from NORMAL, so check for NORMAL before treating the
     * baby as a born child that exists.
     */
    public static final class ParentingBabyStatus {
        public static final int NORMAL = 0;
        public static final int NONE = 1; //小孩不存在
        public static final int PREGNANCY = 2; //小孩是胎宝宝状态
    }
    public static final class ParentingUnitStatus {
        public static final int NORMAL = 0;
        public static final int DELETED = 1;
    }
    /**
     * TODAY_GOODS shares 16 with ParentingCardType.TODAY_GOODS, while the two course exports sit
     * at 1000 and 1001, far from the card codes.
     */
    public static final class ParentingEmailExportType {
        public static final int TODAY_GOODS = 16;
        public static final int COURSE = 1000; //课程任务
        public static final int COURSE_ORDER = 1001; //课程任务
    }
    /**
     * Explicit, sparse codes: 2, 15, 19 to 23 and 29 to 34 are unused, and CARE (25) is declared
     * before PREG_TIPS (24). Always take a value from its constant, never from its order.
     */
    public static final class ParentingCardType {
        public static final int TIPS = 0; // 提示和工具卡片
        public static final int DAILY_NEWS = 1; //每日要闻卡片
        public static final int EVALUATION = 3; // 测评卡片
        public static final int NUTRITION_ADVICE = 4; // 营养建议卡片
        public static final int ASSOCIATION = 5; // 圈子卡片
        public static final int ALBUM = 6; // 首页抽取的专辑卡片
        public static final int SELECTED_ALBUM = 7; // 精选专辑卡片
        public static final int IDEA = 8; // 有趣的灵魂、育儿好主意卡片
        public static final int AD = 9; // 运营图片卡片
        public static final int EVENT = 10; // 语境卡片
        public static final int UNREAD_NEWS = 11; // 未读要闻卡片
        public static final int NOTE = 12; // 成长记卡片
        public static final int COURSE = 13; //待解锁课程
        public static final int COURSE_PROCESSING = 14; //推荐课程
        public static final int TODAY_GOODS= 16; //今日推荐
        public static final int PARENT_READING = 17;
        public static final int CLIENT_INVITE_TIP= 18;

        public static final int CARE = 25; // 养育艺术
        public static final int PREG_TIPS = 24; // 孕育早知道

        public static final int FM = 26; // FM
        public static final int POST = 27; // 广场宣传位
        public static final int BORN_TIP = 28; // 萌芽知识
        public static final int PARENTING_TASK_PRO = 35; // 育儿任务列表卡片
    }
    public static final class PtTaskExpireStatus {
        public static final int NORMAL = 0;
        public static final int EXPIRE = 1;
    }

    public static final class ParentingTabType {
        public static final int NORMAL = 0;
        public static final int PREGNANCY = 1;
    }

    public static final class ParentingToolType {
        public static final int BORN = 0;
        public static final int PREGNANCY_6_1 = 1;
    }

    public static final class PtTaskDoneShareStatus {
        public static final int DEFAULT = 0;
        public static final int SHARE = 1;
    }

    /**
     * This and the next two holders share the same 0 uncompleted, 1 completed pattern.
     */
    public static final class ParentingDailyNewsCardReadStatus {
        public static final int NORMAL = 0;
        public static final int COMPLETED = 1;
    }

    public static final class ParentingEvaluationStatus {
        public static final int UNCOMPLETED = 0;
        public static final int COMPLETED = 1;
    }

    public static final class ParentingTaskProCompleteStatus {
        public static final int UNCOMPLETED = 0;
        public static final int COMPLETED = 1;
    }

    public static final class ParentingTaskDoneIndicatorButtonSkip {
        public static final int ACTIVITY = 0; // 跳转到其他页面
        public static final int ORIGIN = 1; // 跳转到来源页，已完成则关闭页面
    }

    /**
     * Matches the 0/1 meaning written on ParentingBaseCard.status.
     */
    public static final class ParentingCardStatus {
        public static final int NORMAL = 0;
        public static final int COMPLETED = 1; // 测评任务
    }

    /**
     * Error numbers run from 26000 to 26008 with no gaps or repeats, so a new code must avoid all
     * of these values.
     */
    public static final class Error {
        public final static int CAN_NOT_FIND_PUID = 26000; //找不到需要的设备号

        /**
         * 26001 to 26004 cover undoing or repeating a task completion: undo before doing, undo too
         * late, undo after visibility changed, and doing it twice.
         */
        public final static int TASK_HAS_NOT_BEEN_DONE = 26001; //任务未执行，不能取消执行任务
        public final static int TASK_DONE_LONG_LONG_AGO = 26002; //任务执行已过期，不能取消执行
        public final static int TASK_CAN_NOT_REVERT = 26003; //任务无法恢复到未执行状态（公开状态已变）
        public final static int TASK_HAS_BEEN_DONE = 26004; //任务已执行，不能重复执行

        public final static int PREGNANCY_BABY_NOT_EXIST = 26005; //胎宝宝不存在
        public final static int BORNED_BABY_NOT_EXIST = 26006;  //育儿宝宝不存在
        public static final int COURSE_XIMALAYA_ORDER_FAILD = 26007; //喜马拉雅课程下单失败
        public static final int PARENTING_VIDEO_ADD_FAIL = 26008; //添加视频失败
    }
}
