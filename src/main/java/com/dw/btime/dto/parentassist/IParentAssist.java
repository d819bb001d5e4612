/*
 * Collects integer codes and request paths for the parent assistant. These cover a
 * task-not-existed result code, task status codes, error codes, and the paths for the
 * completed-task list, single-task lookup and item completion. Each nested class groups the codes
 * for one status, type or flag field and holds only constants, for example
 * IParentAssist.MilestoneStatus.DELETED.
 */
package com.dw.btime.dto.parentassist;

public class IParentAssist {

    /**
     * This code sits just before the error codes below, and together they fill 11001 to 11014 with
     * no gaps or repeats. A new code should take a number that is not yet used in this range.
     */
    public static final int RES_PARENT_TASK_NOT_EXISTED = 11001;
    //Task Status
    public static final int TASK_STATUS_NORMAL = 0;
    public static final int TASK_STATUS_COMPLETED = 1;
    public static final int TASK_STATUS_DROP =2;

    //Error code
    public static final int ERR_ASSISTANT_TIMELINE_NOT_EXISTS = 11002;
    public static final int ERR_ASSISTANT_KEY_POINT_NOT_EXISTS = 11003;
    public static final int ERR_ASSISTANT_BASIC_ITEM_NOT_EXISTS = 11004;
    public static final int ERR_ASSISTANT_DUPLICATE_KEY_POINT_ID = 11005;
    public static final int ERR_ASSISTANT_CATEGORY_NOT_EXISTS = 11006;
    public static final int ERR_ASSISTANT_TASK_ITEM_ADD_FAILED = 11007;
    public static final int ERR_ASSISTANT_TASK_NOT_EXISTS = 11008;
    public static final int ERR_ASSISTANT_TASK_CAN_NOT_WRITE = 11009;
    public static final int ERR_ASSISTANT_TASK_NOT_DONE = 11010;
    public static final int ERR_ASSISTANT_TASK_ALREADY_DONE = 11011;
    public static final int ERR_ASSISTANT_TIMELINE_ALREADY_EXIST = 11012;
    public static final int ERR_ASSISTANT_TASK_ALREADY_EXIST = 11013;

    public static final int ERR_ASSISTANT_TIMELINE_CAN_NOT_WRITE = 11014;

    //no use
    @Deprecated
    public static final String APIPATH_PARENT_ASSISTANT_MILESTONE_DONE_LIST_GET = "/parent/assistant/milestone/done/list/get";

    public static final String APIPATH_PARENT_ASSISTANT_TASK_COMPLETE_LIST_GET = "/parent/assistant/task/complete/list/get";
    public static final String APIPATH_PARENT_ASSISTANT_TASK_GET_BY_ID = "/parent/assistant/task/get/by/id";
    public static final String APIPATH_PARENT_ASSISTANT_TASK_ITEM_DONE = "/parent/assistant/task/item/done";

    //用户测评状态枚举
    public static final class AssistantEvaluationUserStatus {
        //继续上次测评
        public static final int EDITABLE = 0;
        /**
         * Together with EDITABLE, these make three user evaluation states. The codes are plain
         * ints, so nothing here rejects a stored value outside 0 to 2.
         */
        public static final int READONLY = 1;
        public static final int NEW_EVALUATION = 2;
    }

    public static final class AssistantEvaluationBabyAge{
        //正常
        public static final int NORMAL = 0;
        public static final int YOUNG = 1;
        public static final int OLD = 2;
    }

    public static final class AssistantStatisItemType{
        public static final int TASK = 0;
        public static final int KEYPOINT = 1;
    }

    /**
     * This class and the other status classes here use 0 for NORMAL and 1 for the deleted state.
     * ParentAssitantStatus, InterpretationTargetStatus and InterpretationStatus name that state
     * DELETE rather than DELETED, so the constant name has to be checked per class.
     */
    public static final class GrowthAxisStatus{
        public static final int NORMAL = 0;
        public static final int DELETED = 1;
    }

    public static final class GrowthAxisOnlyInPush{
        public static final int NO = 0;
        public static final int YES = 1;
    }

    public static final class MilestoneOptionType{
        public static final int UNKNOWN = 0;
        public static final int NEGATIVE = 1;
        public static final int POSITIVE = 2;
    }

    public static final class MilestoneStatus{
        public static final int NORMAL = 0;
        public static final int DELETED = 1;
    }

    public static final class MilestoneCompletedTimeEditable{
        public static final int EDITABLE = 0;
        public static final int READONLY = 1;
    }

    public static final class MilestoneOptionStatus {
        public static final int NORMAL = 0;
        public static final int DELETED = 1;
    }

    /**
     * UNSET is 2 here but 1 in MilestoneDoneDateSetted. Code that handles both fields must use
     * each class's own constant and must not reuse the other class's number.
     */
    public static final class MilestoneDateType {
        public static final int NORMAL = 0;
        public static final int UNKNOWN = 1;
        public static final int UNSET = 2;
    }

    public static final class MilestoneDoneDateSetted {
        public static final int SETTED = 0;
        public static final int UNSET = 1;
    }

    public static final class MilestoneDoneSortBy {
        public static final int COMPLETEDTIME = 0;
        public static final int DATESETTED = 1;
    }

    /**
     * This class and GrowthAxisOnlyInPush use 0 for no and 1 for yes. MilestoneDoneDateSetted
     * instead puts SETTED at 0 and UNSET at 1. The meaning of 0 therefore depends on which class
     * the field uses.
     */
    public static final class MilestoneOptionIsExpiredDefault {
        public static final int NO= 0;
        public static final int YES= 1;
    }

    public static final class GrowthFieldStatus {
        public static final int NORMAL = 0;
        public static final int DELETED = 1;
    }

    public static final class FieldAxisRelationStatus {
        public static final int NORMAL = 0;
        public static final int DELETED = 1;
    }

    public static final class RadarChartStatus {
        public static final int NORMAL = 0;
        public static final int DELETED = 1;
    }

    public static final class EvaluationQuizStatus {
        public static final int NORMAL = 0;
        public static final int DELETED = 1;
    }

    public static final class EvaluationQuizExpressionStatus {
        public static final int NORMAL = 0;
        public static final int DELETED = 1;
    }

    public static final class ParentingMilestoneBabyListStatus {
        public static final int NORMAL = 0;
        //无宝宝
        public static final int NO_BABY = 1;
        //无创建者身份宝宝
        public static final int NO_CR_BABY = 2;
    }

    /**
     * HIGH has the lower code, so sorting levels in ascending numeric order puts HIGH before LOW.
     */
    public static final class InterpretationLevel {
        public static final int HIGH = 0;
        public static final int LOW = 1;
    }

    public static final class ParentAssitantStatus {
        public static final int NORMAL = 0;
        public static final int DELETE = 1;
    }
    public static final class AssitantTimelineType {
        public static final int EDITABLE = 0;
        public static final int NON_EDITABLE = 1;
    }

    /**
     * DONE is 0 here, while TASK_STATUS_COMPLETED is 1. These client codes and the task status
     * codes are therefore different sets and must not be swapped for each other.
     */
    public static final class AssistantTaskItemDoneStatusForClient {
        public static final int DONE = 0;
        public static final int RESET = 1;
    }

    public static final class AssistantTaskItemEditableForClient {
        public static final int EDITABLE = 0;
        public static final int NON_EDITABLE = 1;
    }

    public static final int ASSIST_QUIZ_MAX_SCORE = 5;


    public static final class InterpretationTargetStatus {
        public static final int NORMAL = 0;
        public static final int DELETE = 1;
    }

    public static final class InterpretationStatus {
        public static final int NORMAL = 0;
        public static final int DELETE = 1;
    }

    /**
     * These are the same codes that are listed in the comment on AssistantInterpretation's
     * associationType field.
     */
    public static final class InterpretationAssociationType {
        public static final int ARTICLE = 0;
        public static final int AUDIO = 1;
        public static final int TASK = 2;
        public static final int COURSE = 3;
        public static final int MALLITEM = 4;
    }

}
