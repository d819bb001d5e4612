/*
 * Collects the constants for a question-and-answer feature: request paths, status codes for
 * questions, answers, comments and likes, role and membership codes for active mothers, a few
 * numeric thresholds, and error codes. Each nested class groups one family of int codes. Several
 * families reuse the same numbers with different meanings, so a code can only be read together
 * with the class it came from. Nothing here holds state or logic.
 */
package com.dw.btime.dto.idea;

public interface IIdea {
    /**
     * Paths under /idea/opt and /idea/internal are separate from the user-facing paths for the
     * same resource, for example question/list and opt/question/list.
     */
    String APIPATH_IDEA_QUESTION_LIST = "/idea/question/list";
    String APIPATH_IDEA_USER_QUESTION_LIST_GET = "/idea/my/question/list";
    String APIPATH_IDEA_ANSWER_ADD = "/idea/answer/add";
    String APIPATH_IDEA_COMMENT_ADD = "/idea/comment/add";
    String APIPATH_IDEA_QUESTION_DETAIL_GET = "/idea/question/detail/get";
    String APIPATH_IDEA_PUBLIC_QUESTION_DETAIL_GET = "/idea/public/question/detail/get";
    String APIPATH_IDEA_COMMENT_LIST = "/idea/comment/list";
    /**
     * This path alone starts with /opt/console instead of /idea.
     */
    String APIPATH_OPT_CONSOLE_IDEA_ACTIVE_MOTHER_LIST = "/opt/console/idea/active/mother/list";
    String APIPATH_IDEA_INTERNAL_ACTIVE_MOTHER_ADD = "/idea/internal/active/mother/add";
    String APIPATH_IDEA_ACTIVE_MOTHER_JUDGE = "/idea/active/mother/judge";
    String APIPATH_IDEA_INTERNAL_ACTIVE_MOTHER_RANK_GET = "/idea/internal/active/mother/rank/get";
    String APIPATH_IDEA_INTERNAL_ACTIVE_MOTHER_URL_VERIFY = "/idea/internal/active/mother/url/verify";
    String APIPATH_IDEA_QUESTION_ADD = "/idea/question/add";
    String APIPATH_IDEA_COMMENT_LIKE_UPDATE = "/idea/comment/like/update";
    String APIPATH_IDEA_COMMENT_DELETE = "/idea/comment/delete";
    String APIPATH_IDEA_COMMENT_GET_BY_UID = "/idea/opt/comment/getByUid";
    String APIPATH_IDEA_REPLY_LIST = "/idea/reply/list";
    String APIPATH_IDEA_REPLY_ADD = "/idea/reply/add";
    String APIPATH_IDEA_ANSWER_LIKE_UPDATE = "/idea/answer/like/update";
    String APIPATH_IDEA_ANSWER_DELETE = "/idea/answer/delete";
    String APIPATH_IDEA_REPLY_DELETE = "/idea/reply/delete";
    String APIPATH_IDEA_OPT_REPLY_DELETE = "/idea/opt/reply/delete";
    String APIPATH_IDEA_REPLY_GET_BY_UID = "/idea/opt/reply/getByUid";
    String APIPATH_IDEA_OPT_COMMENT_DELETE = "/idea/opt/comment/delete";
    String APIPATH_IDEA_OPT_QUESTION_LIST = "/idea/opt/question/list";
    String APIPATH_IDEA_OPT_QUESTION_DELETE = "/idea/opt/question/delete";
    String APIPATH_IDEA_OPT_QUESTION_GET_BY_ID = "/idea/opt/question/get/by/id";
    String APIPATH_IDEA_OPT_QUESTION_UPDATE = "/idea/opt/question/update";
    String APIPATH_IDEA_OPT_QUESTION_BATCH_UPDATE = "/idea/opt/question/batch/update";
    String APIPATH_IDEA_SEARCH_SAME_QUESTION_GET = "/idea/search/same/question/get";
    String APIPATH_IDEA_OPT_ANSWER_LIST = "/idea/opt/answer/list";
    String APIPATH_IDEA_OPT_ANSWER_UPDATE = "/idea/opt/answer/update";
    String APIPATH_IDEA_OPT_ANSWER_GET_BY_ID = "/idea/opt/answer/get/by/id";
    String APIPATH_IDEA_OPT_ANSWER_DELETE = "/idea/opt/answer/delete";
    String APIPATH_IDEA_OPT_ANSWER_BATCH_UPDATE = "/idea/opt/answer/batch/update";
    String APIPATH_IDEA_MINIPROGRAM_QUESTION_LIST = "/idea/miniprogram/question/list";
    String APIPATH_IDEA_MINIPROGRAM_QUESTION_DETAIL_GET = "/idea/miniprogram/question/detail/get";
    String APIPATH_IDEA_OPT_BLACK_USER_ADD = "/idea/opt/black/user/add";

    /**
     * 待分配问题的宝宝类型
     */
    final class WaitAllocationQuestionBabyType {
        /**
         * Values start at 1, so a zero here matches neither baby type.
         */
        public static final int PREGNANCY = 1;
        public static final int HAVE_BORN = 2;
    }

    /**
     * 是否是准妈妈通过标识
     */
    final class IsActiveMotherNormal {
        public static final int ABNORMAL = 0;
        public static final int NORMAL = 1;//是
    }

    /**
     * Zero means no and one means yes, the same 0/1 shape as AuditAward and IsActiveMotherNormal.
     */
    final class IsIdeaExpert{
        public static final int IDEA_EXPERT_NO = 0;
        public static final int IDEA_EXPERT_YES = 1;
    }

    /**
     * Codes 0 to 4 are contiguous, 9 stands alone, and 11 to 14 form a second block. A range check
     * must cover both blocks rather than assume one span.
     */
    class QuestionStatus {
       public static final int Recommend = 0;
       public static final int AuditWait = 1;
       public static final int NotRecommend = 2;
       public static final int UserDeleted = 3;
       public static final int AuditDeleted = 4;
       public static final int Limited = 9;
       public static final int SYSTEM_AUDIT_WAIT = 11;      //系统待审核
       public static final int DISCARD = 12;          //废弃
       public static final int OPERATOR_CHECK = 13;   //人工拦截
       public static final int SYSTEM_AUDIT_CONETNT = 14;   //系统审核拦截内容
    }

    /**
     * For every value it defines, AnswerStatus shares its numbering with QuestionStatus. It has no
     * 12 or 14, so the question codes DISCARD and SYSTEM_AUDIT_CONETNT have no answer counterpart.
     */
    class AnswerStatus {
        public static final int Recommend = 0;
        public static final int AuditWait = 1;
        public static final int NotRecommend = 2;
        public static final int UserDeleted = 3;
        public static final int AuditDeleted = 4;
        public static final int Limited = 9;
        public static final int SYSTEM_AUDIT_WAIT = 11;      //系统待审核
        public static final int OPERATOR_CHECK = 13;   //人工拦截
    }

    /**
     * INIT is 5 and NORMAL is 0, so the initial state is not the zero default of an int field.
     */
    final class WaitAllocationQuestionStatus {
        public static final int NORMAL = 0;
        public static final int HAS_ANSWERED = 1;//已被回答
        public static final int EXCEED_THIRT_DAYS = 2;//超过三十天
        public static final int INIT = 5;
    }

    public static final int ANSWER_ITEM_TYPE_ANSWER = 1;
    public static final int COMMENT_HOT_LIKE_NUM = 3;
    public static final int COMMENT_NUM_WITH_LIKE_NUM = 1;
    /**
     * 280 days is forty weeks of seven days.
     */
    public static final int PREGNANCY_TOTAL_DAY_NUM = 280;
    public static final int IDEA_COMMENT_NUM_NEED_HOT = 15;

    /**
     * 是否被拉黑
     */
    public static final int AUDIT_BLACK = 1;

    class ContentDataType {
        public static final int TEXT = 0;
        public static final int PICTURE = 1;
        public static final int VIDEO = 2;
    }

    /**
     * Status reuses the numbers of QuestionStatus with other meanings. Here 2 is deletion by an
     * administrator, while in QuestionStatus it is NotRecommend, and 5 has no match there.
     */
    class Status {
        public static final int NORMAL = 0;              //正常
        public static final int AUDIT_WAIT = 1;          //普通待审核
        public static final int DELETE = 2;              //管理员删除
        public static final int USER_DELETE = 3;         //用户删除
        public static final int HOST_DELETED = 5;        //楼主删除
        public static final int LIMITED = 9;             //用户限制
        public static final int SYSTEM_AUDIT_WAIT = 11;  //系统待审核
    }

    /**
     * ANSWER_TOP is 1 and ANSWER_UNTOP is 0, so an unset int field reads as not topped.
     */
    public static final int ANSWER_TOP = 1;
    public static final int ANSWER_UNTOP = 0;

    /**
     * NORMAL (0) is separate from UNLIKE (2), so a like that was withdrawn can be told apart from
     * one that was never made.
     */
    class LikeStatus {
        public static final int NORMAL = 0;   //正常
        public static final int LIKE = 1;     //点赞
        public static final int UNLIKE = 2;   //取消点赞
    }

    /**
     * Zero is the non-member state, so a default int reads as not an active mother.
     * ActiveMotherStatus uses 1 to 3 for membership changes instead.
     */
    class ActiveMotherType {
        public static final int BE_NOT = 0;                      //未成为
        public static final int NORMAL = 1;                      //普通准妈妈
        public static final int EXPERT = 2;                      //专家
    }

    public static final int SCOPE_HOT = 0;      //最热
    public static final int SCOPE_NEW = 1;      //最新

    /**
     * These item type codes start at 0, while ANSWER_ITEM_TYPE_ANSWER uses 1, so the two sets are
     * not interchangeable.
     */
    public static final int IDEA_ITEM_TYPE_ANSERR = 0;
    public static final int IDEA_ITEM_TYPE_QUESTION = 1;

    class AuditAward {
        public static final int NO = 0;
        public static final int YES = 1;
    }

    /**
     * Unlike ActiveMotherType, this class has no zero value, so 0 matches no membership status.
     */
    class ActiveMotherStatus {
        public static final int JOIN = 1;
        public static final int QUIT = 2;
        public static final int DEFRIEND = 3;
    }

    /**
     * Error codes fall in the 16100s and 16200s. REPLY_NOT_EXIST takes 16114, apart from the 16101
     * to 16103 run.
     */
    class Error {
        public static final int QUESTION_NOT_EXIST = 16101;
        public static final int ANSWER_NOT_EXIST = 16102;
        public static final int COMMENT_NOT_EXIST = 16103;
        public static final int ALREADY_ACTIVE_MOTHER = 16200;
        public static final int ACTIVE_MOTHER_URL_EXPIRED = 16201;
        public static final int REPLY_NOT_EXIST = 16114;
    }
}
