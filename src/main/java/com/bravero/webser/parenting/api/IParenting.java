/*
 * Groups the parenting module's fixed codes: each nested final class holds related int, Integer or
 * String constants for one field or choice, such as statuses, sort keys, card types, targeting
 * options and error numbers. The outer class ends with path strings for operator, user, mini
 * program and supplier endpoints. There is no state and no method, so everything is read
 * statically through names like IParenting.CourseStatus.DELETED. A number is only meaningful
 * together with its group, since the same value means different things in different groups; 16,
 * for example, is a card type, an email export type and a task associated type.
 */
package com.bravero.webser.parenting.api;

/**
 * Holds only static members, so nothing here needs an instance; read every constant through the
 * class name.
 */
public class IParenting {

    /**
     * Unlike most groups, this one and SupplierStatus hold boxed Integer objects rather than int,
     * so they fit nullable Integer fields, and comparing them by value to another Integer needs
     * equals. Here TYPE_SELF is 1 and TYPE_OTHER is 0.
     */
    public final static class CooperationType{
        public final static Integer TYPE_SELF=1;
        public final static Integer TYPE_OTHER=0;
    }

    /**
     * Supplier records use the same 0 normal, 1 deleted split as the other delete flags in this
     * class.
     */
    public final static class SupplierStatus{
        public final static Integer STATUS_DELETE=1;
        public final static Integer STATUS_NORMAL=0;
    }

    /**
     * Same values as SupplierStatus, but the deleted code is named DELETE rather than DELETED as
     * in most other groups.
     */
    public final static class ParentingMallCardStatus {
        //已删除
        public static final int DELETE = 1;
        //未删除
        public static final int NORMAL = 0;
    }

    /**
     * NEW is 1, so an int field left at Java's default of 0 reads as OLD.
     */
    public final static class TodayGoodsIsNew{
        public final static int NEW = 1;

        public final static int OLD = 0;
    }

    /**
     * Sort keys run from 1 to 6 in three pairs, each COUNT code followed by its AMOUNT code; for
     * example, SEVEN_DAY_COUNT is 3 and SEVEN_DAY_AMOUNT is 4. No key here is 0.
     */
    public final static class CourseSortSale{
        public final static int YEST_COUNT = 1;

        public final static int YEST_AMOUNT = 2;

        public final static int SEVEN_DAY_COUNT = 3;

        public final static int SEVEN_DAY_AMOUNT = 4;

        public final static int TOTAL_COUNT = 5;

        public final static int TOTAL_AMOUNT = 6;
    }

    /**
     * These keys reuse the numbers of CourseSortSale, so a key only means something together with
     * the group it came from: 2 is CLICK_COUNT here but YEST_AMOUNT there.
     */
    public final static class CourseSortCommon{
        public final static int DISPLAY = 1;

        public final static int CLICK_COUNT = 2;

        public final static int CLICK_RATE = 3;

        public final static int TRY_COUNT = 4;

        public final static int TRY_RATE = 5;
    }

    /**
     * Only one type is defined, and its value 1 equals ParentingCardType.DAILY_NEWS, though the
     * two groups are separate number spaces.
     */
    public final static class OperatorCommentType{
        public final static int DAILY_NEWS = 1;//1.每日一读
    }

    /**
     * SELF is 0, so a course source field left at the int default selects SELF.
     */
    public final static class CourseSourceType{
        public final static int SELF = 0;

        public final static int XIMALAYA = 1;
    }

    /**
     * A default int of 0 selects ZIP; URL needs an explicit 1.
     */
    public final static class CourseChapterUploadType{
        public final static int ZIP = 0;

        public final static int URL = 1;
    }

    /**
     * Names a single code, UPLOAD with value 1; no other value has a constant in this group.
     */
    public final static class CourseChapterUpdateTypeStatus{
        public final static int UPLOAD = 1;
    }

    /**
     * Only two codes are named, SUC at 0 and REFUND at 3; values 1 and 2 have no constant in this
     * group.
     */
    public final static class CourseUserStatus{
        public final static int SUC = 0;

        public final static int REFUND = 3;
    }


    /**
     * Module kinds are numbered 0 to 2, with TEXT first, so an unset int field gives TEXT.
     */
    public final static class CourseDetailModule{
        public final static int TEXT = 0;

        public final static int CHAPTER = 1;

        public final static int WEB = 2;
    }

    /**
     * The YES value is 0 and NOT is 1, so a chapter whose field stays at the int default of 0
     * allows trial listening.
     */
    public final static class CourseChapterAllowTray{
        public final static int YES = 0;//允许试听

        public final static int NOT = 1;//不允许试听
    }


    /**
     * Chapters follow the common 0 normal, 1 deleted layout and add DEPLOYING as 2.
     */
    public final static class CourseChapterStatus{
        public final static int NORMAL = 0;

        public final static int DELETED = 1;

        public final static int DEPLOYING = 2;
    }

    /**
     * Uses the same 0 and 1 as CourseChapterStatus, but 2 here is HIDE, so a 2 read from a course
     * and a 2 read from a chapter name different states.
     */
    public final static class CourseStatus{
        public final static int NORMAL = 0;

        public final static int DELETED = 1;

        public final static int HIDE = 2;
    }

    /**
     * A two-way choice where AND is 0, so a default int value selects AND.
     */
    public final static class TargetMilestoneLogic{
        public final static int AND = 0;
        public final static int OR = 1;
    }
    /**
     * Only two area codes are named, 17 and 18; the group does not start at 0, and no other number
     * has a constant here.
     */
    public final static class TargetArea{
        public final static int NATIONWIDE = 17;

        public final static int INTERNATION = 18;
    }

    /**
     * Codes start at 1, with NO_BLACK as 1 and ONLY_WHITE as 2, so 0 has no constant in this
     * group.
     */
    public final static class TargetBlack{
        public final static int NO_BLACK = 1;

        public final static int ONLY_WHITE = 2;
    }

    /**
     * Five special-day codes numbered 0 to 4, with the solar and lunar birthdays last at 3 and 4.
     */
    public final static class TargetSpecialDay{
        public final static int MONTH = 0;

        public final static int HUNDRED = 1;

        public final static int HALF_YEAR = 2;

        public final static int SOLAR_BIRTHDAY = 3;

        public final static int LUNAR_BIRTHDAY = 4;
    }

    /**
     * Nine relation codes numbered 0 to 8 with no gaps, MOM first at 0 and OTHER last at 8.
     */
    public final static class TargetRelation{
        public final static int MOM = 0;

        public final static int DAD = 1;

        public final static int FEMALE_ELDER = 2;

        public final static int MALE_ELDER = 3;

        public final static int FEMALE_EQUAL = 4;

        public final static int MALE_EQUAL = 5;

        public final static int SISTER = 6;

        public final static int BROTHER = 7;

        public final static int OTHER = 8;
    }

    /**
     * Seasons numbered 0 to 3 in calendar order, starting from SPRING.
     */
    public final static class TargetSeason{
        public final static int SPRING = 0;

        public final static int SUMMER = 1;

        public final static int AUTUMN = 2;

        public final static int WINTER = 3;
    }

    /**
     * A boolean kept as an int, FALSE as 0 and TRUE as 1, so an unset int field reads as FALSE.
     */
    public final static class TargetPremature{
        public final static int FALSE = 0;

        public final static int TRUE = 1;
    }

    /**
     * Unlike the int groups, gender is kept as one-letter strings, so comparisons need equals
     * rather than ==; NORMAL is a third choice beside MALE and FEMALE.
     */
    public final static class TargetGender{
        public final static String MALE = "m";

        public final static String FEMALE = "f";

        public final static String NORMAL = "n";
    }

    /**
     * The plain pair of 0 for normal and 1 for deleted.
     */
    public final static class TargetStatus{
        public final static int NORMAL = 0;

        public final static int DELETED = 1;
    }

    /**
     * Three kinds numbered 0 to 2, with SOLAR_TERMS listed apart from the solar and lunar
     * festivals.
     */
    public final static class FestivalType{
        public final static int SOLAR_FESTIVAL = 0;

        public final static int LUNAR_FESTIVAL = 1;

        public final static int SOLAR_TERMS = 2;
    }

    /**
     * A default int of 0 gives NORMAL; only 1 marks the AD type.
     */
    public final static class AssociationType{
        public final static int NORMAL = 0;

        public final static int AD = 1;
    }

    /**
     * Keeps the 0 normal, 1 deleted layout, but names 2 STOP, while the advice, album, task, news
     * and tip status groups name 2 PAUSE.
     */
    public final static class AssociationStatus{
        public final static int NORMAL = 0;

        public final static int DELETED = 1;

        public final static int STOP = 2;
    }

    /**
     * One of five groups, with AlbumStatus, TaskStatus, DailyNewsStatus and TipStatus, that share
     * the same four codes: NORMAL 0, DELETED 1, PAUSE 2 and EXPIRED 3.
     */
    public final static class NutritionAdviceStatus{
        public final static int NORMAL = 0;

        public final static int DELETED = 1;

        public final static int PAUSE = 2;

        public final static int EXPIRED = 3;
    }

    /**
     * Album types run 0 to 2 with NORMAL last at 2, not 0 as in the status groups, so a default
     * int of 0 selects MORING.
     */
    public final static class AlbumType{
        public final static int MORING = 0;

        public final static int NIGHT = 1;

        public final static int NORMAL = 2;
    }

    /**
     * Same four codes as NutritionAdviceStatus.
     */
    public final static class AlbumStatus{
        public final static int NORMAL = 0;

        public final static int DELETED = 1;

        public final static int PAUSE = 2;

        public final static int EXPIRED = 3;
    }

    /**
     * Nine task categories numbered 0 to 8 with no gaps, starting at MOTION.
     */
    public final static class TaskType{
        public final static int MOTION = 0;

        public final static int RELATIONSHIP = 1;

        public final static int STUDY = 2;

        public final static int HABIT = 3;

        public final static int EMOTION = 4;

        public final static int CHARACTER = 5;

        public final static int COGNITIVE = 6;

        public final static int SOCIAL = 7;

        public final static int LANGUAGE = 8;
    }

    /**
     * Same four codes as NutritionAdviceStatus.
     */
    public final static class TaskStatus{
        public final static int NORMAL = 0;

        public final static int DELETED = 1;

        public final static int PAUSE = 2;

        public final static int EXPIRED = 3;
    }

    /**
     * Same four codes as NutritionAdviceStatus.
     */
    public final static class DailyNewsStatus{
        public final static int NORMAL = 0;

        public final static int DELETED = 1;

        public final static int PAUSE = 2;

        public final static int EXPIRED = 3;
    }

    /**
     * Same four codes as NutritionAdviceStatus.
     */
    public final static class TipStatus{
        public final static int NORMAL = 0;

        public final static int DELETED = 1;

        public final static int PAUSE = 2;

        public final static int EXPIRED = 3;
    }

    /**
     * UNREAD is 1 here while ParentingCardType.UNREAD_NEWS is 11; the two groups are separate
     * number spaces and must not be mixed.
     */
    public final static class ParentingNewsListSource{

        public final static int HISTORY = 0;

        public final static int UNREAD = 1;
    }

    /**
     * A default int of 0 means the user has not left the association.
     */
    public static final class ParentingUserAssociationStatus {

        //正常（未退）
        public static final int NORMAL = 0;

        //用户已退出
        public static final int LEAVE = 1;
    }

    /**
     * Emotions run 0 to 2, and 0 means no emotion, which is also what an unset int field yields.
     */
    public static final class ParentingTaskDoneEmotion {

        //无情绪
        public static final int NORMAL = 0;

        //开心
        public static final int HAPPY = 1;

        //兴奋
        public static final int EXCITED = 2;
    }

    /**
     * Same 0/1 split as the other delete flags, with the deleted code named DELETE.
     */
    public static final class ParentingTaskDoneStatus {

        //正常
        public static final int NORMAL = 0;

        //被删除
        public static final int DELETE = 1;
    }

    /**
     * These codes are not contiguous: 0, 1, 5 and 16. RECIPE_PLAN's 16 equals both
     * ParentingCardType.TODAY_GOODS and ParentingEmailExportType.TODAY_GOODS, so a value only
     * means something together with the group it came from.
     */
    public static final class ParentingTaskAssociatedType {

        //文章
        public static final int ARTICLE = 0;

        //音频
        public static final int AUDIO = 1;

        //音频专辑
        public static final int AUDIOALBUM = 5;

        //食谱菜单
        public static final int RECIPE_PLAN = 16;
    }

    public static final class ParentingTaskSource {

        //系统派发
        public static final int SYSTEM = 0;

        //用户定制
        public static final int USER = 1;
    }

    /**
     * Three baby states numbered 0 to 2; a default int of 0 gives NORMAL.
     */
    public static final class ParentingBabyStatus {

        //正常
        public static final int NORMAL = 0;
        //无预产期也无宝宝出生日期
        public static final int NONE = 1;

        //孕期
        public static final int PREGNANCY = 2;
    }

    public static final class ParentingUnitStatus {

        //正常
        public static final int NORMAL = 0;

        //已删除
        public static final int DELETED = 1;
    }

    /**
     * 邮件导出的类型
     */
    public final static class ParentingEmailExportType {
        /**
         * Equals ParentingCardType.TODAY_GOODS at 16. The course exports use 1000 and 1001
         * instead, which lie above the card type range of 0 to 18 and so match no card type.
         */
        public final static int TODAY_GOODS = 16;

        public final static int COURSE = 1000;

        /**
         * One more than COURSE.
         */
        public final static int COURSE_ORDER = 1001;
    }

    /**
     * 卡片类型
     */
    public static final class ParentingCardType {
        /**
         * Card types run from 0 to 18 with no gaps, 19 in all, so the next free value is 19.
         * COURSE is 13 here, while ParentingEmailExportType.COURSE is 1000.
         */
        public static final int TIPS = 0;
        public static final int DAILY_NEWS = 1;
        public static final int TASK = 2;
        public static final int EVALUATION = 3;
        public static final int NUTRITION_ADVICE = 4;
        public static final int ASSOCIATION = 5;
        public static final int ALBUM = 6;
        public static final int FM = 7;
        public static final int IDEA = 8;
        public static final int AD = 9;
        public static final int EVENT = 10;
        public static final int UNREAD_NEWS = 11;
        public static final int NOTE = 12;
        public static final int COURSE = 13;
        public static final int COURSE_PROCESSING = 14;
        public static final int PREGNANCY_NEWS = 15;
        public static final int TODAY_GOODS = 16;
        public static final int PARENT_READING = 17;
        public static final int CLIENT_INVITE_TIP = 18;
    }

    /**
     * Two tab kinds, NORMAL at 0 and PREGNANCY at 1.
     */
    public static final class ParentingTabType {
        public static final int NORMAL = 0;

        public static final int PREGNANCY = 1;
    }

    /**
     * BORN takes the int default of 0, and the other tool type is 1.
     */
    public static final class ParentingToolType {
        public static final int BORN = 0;

        public static final int PREGNANCY_6_1 = 1;
    }

    /**
     * Same values and names as ParentingCardStatus: NORMAL is 0 and COMPLETED is 1.
     */
    public static final class ParentingDailyNewsCardReadStatus {
        public static final int NORMAL = 0;

        public static final int COMPLETED = 1;
    }

    /**
     * 评估的完成状态
     */
    public static final class ParentingEvaluationStatus {

        //未完成
        public static final int UNCOMPLETED = 0;

        //已完成
        public static final int COMPLETED = 1;
    }

    /**
     * 卡片通用的状态
     */
    public static final class ParentingCardStatus {

        //正常
        public static final int NORMAL = 0;

        //已完成
        public static final int COMPLETED = 1;
    }

    /**
     * 错误码
     */
    public static final class Error {
        //未找到相应的puid
        public static final int CAN_NOT_FIND_PUID=26000;
        //任务未完成
        public static final int TASK_HAS_NOT_BEEN_DONE=26001;
        //任务完成时间过久，无法撤销
        public static final int TASK_DONE_LONG_LONG_AGO=26002;
        //任务无法撤销
        public static final int TASK_CAN_NOT_REVERT=26003;

        /**
         * Inside IParenting, the simple name Error refers to this nested class, not
         * java.lang.Error. TASK_HAS_BEEN_DONE is 26004, the counterpart of TASK_HAS_NOT_BEEN_DONE
         * at 26001.
         */
        public static final int TASK_HAS_BEEN_DONE=26004;

        public static final int PREGNANCY_BABY_NOT_EXIST=26005;

        public static final int BORNED_BABY_NOT_EXIST=26006;

        /**
         * The last code in a consecutive block from 26000 to 26007, so the next unused number is
         * 26008.
         */
        public static final int COURSE_XIMALAYA_ORDER_FAILD=26007;

    }

    /**
     * Operator paths under /parenting/opt/ name a resource and then an action such as
     * add/or/update, list/get, status/update or get. A constant's value is the string itself:
     * renaming a constant leaves the path unchanged, while editing the string changes it.
     */
    public static final String APIPATH_PARENTING_OPT_ALBUM_ADD_OR_UPDATE = "/parenting/opt/album/add/or/update";
    public static final String APIPATH_PARENTING_OPT_ALBUM_LIST_GET = "/parenting/opt/album/list/get";
    public static final String APIPATH_PARENTING_OPT_ALBUM_STATUS_UPDATE = "/parenting/opt/album/status/update";
    public static final String APIPATH_PARENTING_OPT_DAILY_NEWS_ADD_OR_UPDATE = "/parenting/opt/daily/news/add/or/update";
    public static final String APIPATH_PARENTING_OPT_DAILY_NEWS_LIST_GET = "/parenting/opt/daily/news/list/get";
    public static final String APIPATH_PARENTING_OPT_DAILY_NEWS_STATUS_UPDATE = "/parenting/opt/daily/news/status/update";
    public static final String APIPATH_PARENTING_OPT_NUTRITION_ADVICE_ADD_OR_UPDATE = "/parenting/opt/nutrition/advice/add/or/update";
    public static final String APIPATH_PARENTING_OPT_NUTRITION_ADVICE_LIST_GET = "/parenting/opt/nutrition/advice/list/get";
    public static final String APIPATH_PARENTING_OPT_NUTRITION_ADVICE_STATUS_UPDATE = "/parenting/opt/nutrition/advice/status/update";
    public static final String APIPATH_PARENTING_OPT_TASK_ADD_OR_UPDATE = "/parenting/opt/task/add/or/update";
    public static final String APIPATH_PARENTING_OPT_TASK_LIST_GET = "/parenting/opt/task/list/get";
    public static final String APIPATH_PARENTING_OPT_TASK_STATUS_UPDATE = "/parenting/opt/task/status/update";
    public static final String APIPATH_PARENTING_OPT_TIP_ADD_OR_UPDATE = "/parenting/opt/tip/add/or/update";
    public static final String APIPATH_PARENTING_OPT_TIP_LIST_GET = "/parenting/opt/tip/list/get";
    public static final String APIPATH_PARENTING_OPT_TIP_STATUS_UPDATE = "/parenting/opt/tip/status/update";
    public static final String APIPATH_PARENTING_OPT_ASSOCIATION_LIST_GET = "/parenting/opt/association/list/get";
    public static final String APIPATH_PARENTING_OPT_ASSOCIATION_ADD_OR_UPDATE = "/parenting/opt/association/add/or/update";
    public static final String APIPATH_PARENTING_OPT_ASSOCIATION_STATUS_UPDATE = "/parenting/opt/association/status/update";
    public static final String APIPATH_PARENTING_OPT_ALBUM_GET = "/parenting/opt/album/get";
    public static final String APIPATH_PARENTING_OPT_COMMENT_ADD = "/parenting/opt/comment/add";
    /**
     * The constant's name spells COMMRNT, but its string reads comment, so searching by the name's
     * spelling will not find the path text.
     */
    public static final String APIPATH_PARENTING_OPT_COMMRNT_LIST_GET = "/parenting/opt/comment/list/get";
    public static final String APIPATH_PARENTING_OPT_DAILY_NEWS_GET = "/parenting/opt/daily/news/get";
    public static final String APIPATH_PARENTING_OPT_TIP_GET = "/parenting/opt/tip/get";
    public static final String APIPATH_PARENTING_OPT_NUTRITION_ADVICE_GET = "/parenting/opt/nutrition/advice/get";
    public static final String APIPATH_PARENTING_OPT_NUTRITION_ADVICE_ITEM_GET = "/parenting/opt/nutrition/advice/item/get";
    public static final String APIPATH_PARENTING_OPT_ASSOCIATION_GET = "/parenting/opt/association/get";
    public static final String APIPATH_PARENTING_OPT_TASK_GET = "/parenting/opt/task/get";
    public static final String APIPATH_PARENTING_OPT_THIRD_CONTENT_DETAIL_GET = "/parenting/opt/third/content/detail/get";

    /**
     * Course operator paths follow the same pattern, and chapter paths sit one level deeper under
     * /parenting/opt/course/chapter/.
     */
    public static final String APIPATH_PARENTING_OPT_COURSE_LIST_GET = "/parenting/opt/course/list/get";
    public static final String APIPATH_PARENTING_OPT_COURSE_ADD_OR_UPDATE = "/parenting/opt/course/add/or/update";
    public static final String APIPATH_PARENTING_OPT_COURSE_GET = "/parenting/opt/course/get";
    public static final String APIPATH_PARENTING_OPT_COURSE_STATUS_UPDATE = "/parenting/opt/course/status/update";
    public static final String APIPATH_PARENTING_OPT_COURSE_CHAPTER_LIST_GET = "/parenting/opt/course/chapter/list/get";
    public static final String APIPATH_PARENTING_OPT_COURSE_CHAPTER_ADD_OR_UPDATE = "/parenting/opt/course/chapter/add/or/update";
    public static final String APIPATH_PARENTING_OPT_COURSE_CHAPTER_GET = "/parenting/opt/course/chapter/get";
    public static final String APIPATH_PARENTING_OPT_COURSE_CHAPTER_STATUS_UPDATE = "/parenting/opt/course/chapter/status/update";
    public static final String APIPATH_PARENTING_OPT_COURSE_USER_LIST_GET = "/parenting/opt/course/user/list/get";

    /**
     * The path text contains a baby segment and ends in data/list/get, which the constant name
     * does not show.
     */
    public static final String APIPATH_PARENTING_PREGNANT_LIST_DATA_GET = "/parenting/pregnant/baby/data/list/get";
    public static final String APIPATH_PARENTING_PREGNANT_INFO_GET = "/parenting/pregnant/info/get";
    public static final String APIPATH_PARENTING_TASK_LIST_GET = "/parenting/task/list/get";

    /**
     * User-side paths drop the opt segment, so /parenting/course/list/get differs from the
     * operator path /parenting/opt/course/list/get only by that segment.
     */
    public static final String APIPATH_PARENTING_COURSE_LIST_GET = "/parenting/course/list/get";
    public static final String APIPATH_PARENTING_COURSE_DETAIL_GET = "/parenting/course/detail/get";
    public static final String APIPATH_PARENTING_COURSE_CHAPTER_URL_GET = "/parenting/course/chapter/url/get";
    public static final String APIPATH_PARENTING_COURSE_CHAPTER_DETAIL_GET = "/parenting/course/chapter/detail/get";

    public static final String APIPATH_PARENTING_HOME_PAGE_BABY_SELECT = "/parenting/home/page/baby/select";
    public static final String APIPATH_PARENTING_HOME_PAGE_BABY_LIST_GET = "/parenting/home/page/baby/list/get";
    public static final String APIPATH_PARENTING_HOME_PAGE_GET = "/parenting/home/page/get";
    public static final String APIPATH_PARENTING_TIPS_CARD_TOOL_LIST_GET = "/parenting/tips/card/tool/list/get";
    public static final String APIPATH_PARENTING_NEWS_LIST_GET = "/parenting/news/list/get";
    public static final String APIPATH_PARENTING_TAB_GET = "/parenting/tab/get";
    public static final String APIPATH_PARENTING_CARD_ITEM_STATUS_CHANGED = "/parenting/card/item/status/changed";
    public static final String APIPATH_PARENTING_ASSOCIATION_JOIN = "/parenting/association/join";
    public static final String APIPATH_PARENTING_TASK_RESET = "/parenting/task/reset";
    public static final String APIPATH_PARENTING_TASK_UPDATE_DONE_EMOTION = "/parenting/task/update/done/emotion";
    public static final String APIPATH_PARENTING_TASK_DONE = "/parenting/task/done";
    public static final String APIPATH_PARENTING_TASK_GET_BY_ID = "/parenting/task/get/by/id";

    /**
     * Mini program paths add a miniprogram segment right after /parenting.
     */
    public static final String APIPATH_PARENTING_MINIPROGRAM_EVALUATION_QUIZ_LIST_GET = "/parenting/miniprogram/evaluation/quiz/list/get";
    public static final String APIPATH_PARENTING_MINIPROGRAM_EVALUATION_QUIZ_DETAIL = "/parenting/miniprogram/evaluation/quiz/detail";
    public static final String APIPATH_PARENTING_MINIPROGRAM_EVALUATION_QUIZ_DONE = "/parenting/miniprogram/evaluation/quiz/done";

    public static final String APIPATH_PARENTING_OPT_COURSE_ORDER_LOG_ADD = "/parenting/opt/course/order/log/add";
    public static final String APIPATH_PARENTING_OPT_COURSE_ORDER_LOG_LIST_GET = "/parenting/opt/course/order/log/list/get";

    /**
     * These two paths differ only by the trailing export segment; the item/list/export and
     * item/statis/export paths below form a separate pair.
     */
    public static final String APIPATH_PARENTING_OPT_ITEM_AGGREGATION_STATIS = "/parenting/opt/item/aggregation/statis";
    public static final String APIPATH_PARENTING_OPT_ITEM_AGGREGATION_STATIS_EXPORT = "/parenting/opt/item/aggregation/statis/export";
    public static final String APIPATH_PARENTING_OPT_ITEM_LIST_EXPORT = "/parenting/opt/item/list/export";
    public static final String APIPATH_PARENTING_OPT_ITEM_STATIS_EXPORT = "/parenting/opt/item/statis/export";

    /**
     * 供应商
     */
    public static final String APIPATH_MALL_INV_SUPPLIER_GET = "/mall/opt/inv/supplier/get";
    /**
     * Supplier paths start with /mall instead of /parenting and use camelCase segments such as
     * addOrUpdate and supplierName, not slash-separated words.
     */
    public static final String APIPATH_MALL_INV_SUPPLIER_ADDORUPDATE = "/mall/opt/inv/supplier/addOrUpdate";
    public static final String APIPATH_MALL_INV_SUPPLIER_UPDATE = "/mall/opt/inv/supplier/update";
    public static final String APIPATH_MALL_INV_SUPPLIER_DELETE = "/mall/opt/inv/supplier/delete";
    public static final String APIPATH_MALL_INV_SUPPLIERNAME_GET = "/mall/opt/inv/supplierName/get";

    /**
     * Several of these repeat the tail of a path shown earlier; for example,
     * /parenting/miniprogram/task/done mirrors /parenting/task/done.
     */
    public static final String APIPATH_PARENTING_MINIPROGRAM_HOME_PAGE_GET = "/parenting/miniprogram/home/page/get";
    public static final String APIPATH_PARENTING_MINIPROGRAM_NEWS_LIST_GET = "/parenting/miniprogram/news/list/get";
    public static final String APIPATH_PARENTING_MINIPROGRAM_CARD_ITEM_STATUS_CHANGED = "/parenting/miniprogram/card/item/status/changed";
    public static final String APIPATH_PARENTING_MINIPROGRAM_TASK_DONE = "/parenting/miniprogram/task/done";
    public static final String APIPATH_PARENTING_MINIPROGRAM_TASK_UPDATE_DONE_EMOTION = "/parenting/miniprogram/task/update/done/emotion";
    public static final String APIPATH_PARENTING_MINIPROGRAM_TASK_RESET = "/parenting/miniprogram/task/reset";
    public static final String APIPATH_PARENTING_MINIPROGRAM_TASK_LIST_GET = "/parenting/miniprogram/task/list/get";
    public static final String APIPATH_PARENTING_MINIPROGRAM_MILESTONE_DONE_DATE_SET = "/parenting/miniprogram/milestone/done/date/set";
    /**
     * Uses a public segment, unlike the miniprogram paths around it.
     */
    public static final String APIPATH_PARENTING_PUBLIC_MILESTONE_DETAIL_GET = "/parenting/public/milestone/detail/get";
    //育儿素材库
    public static final String APIPATH_PARENTING_MINIPROGRAM_LIB_CATEGERY_ITEMS_GET = "/parenting/miniprogram/lib/catagery/items/get";
    /**
     * This constant's name spells CATAGERY, while the one above spells CATEGERY, but both path
     * strings spell catagery.
     */
    public static final String APIPATH_PARENTING_MINIPROGRAM_LIB_ARTICLES_GET_BY_CATAGERY = "/parenting/miniprogram/lib/articles/get/by/catagery";

    /**
     * This string begins with the whole of /parenting/course/list/get and adds /for/user, so one
     * path is a prefix of the other.
     */
    public static final String APIPATH_PARENTING_COURSE_LIST_GET_FOR_USER = "/parenting/course/list/get/for/user";
}
