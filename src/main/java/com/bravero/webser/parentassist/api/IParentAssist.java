/*
 * Holds, as compile-time constants, the request path strings of the parent assistant endpoints and
 * the integer codes they exchange: server result and error codes, task statuses, and small nested
 * classes of status and type values for growth axes, milestones, quizzes, radar charts,
 * interpretations and task items. Nothing here runs; other code reads these fields. Every field is
 * a static final String or int set from a literal, so the compiler copies its value into each
 * class that uses it, and a changed value only reaches classes that are recompiled. Many of the
 * nested status classes pair NORMAL = 0 with a deleted or hidden value of 1.
 */
package com.bravero.webser.parentassist.api;

public class IParentAssist {
    /**
     * 家长助手接口
     */
	public final static String APIPATH_PARENT_TASKID_LIST_GET = "/parent/task/list/get";
	/**
	 * The V1 group further down repeats the list, completed, reset and completed-get paths with
	 * /v1 after /parent, so each versioned path is a distinct string from its unversioned twin.
	 */
	public final static String APIPATH_PARENT_TASK_COMPLETED = "/parent/task/status/completed";
	public final static String APIPATH_PARENT_TASK_RESET = "/parent/task/status/reset";
	public final static String APIPATH_PARENT_TASK_COMPLETED_GET = "/parent/task/completed/get";
	/**
	 * Back-office paths here use the /parent/assist/ prefix, while the entries from the radar
	 * chart list through the task-by-id path use /parent/assistant/. The two prefixes are
	 * different literals and each constant must keep its own.
	 */
	public final static String APIPATH_PARENT_OPT_TASK_GET = "/parent/assist/opt/task/get";
	public final static String APIPATH_PARENT_OPT_TIPS_GET = "/parent/assist/opt/tips/get";
	public final static String APIPATH_PARENT_ASSIST_ITEM_GET = "/parent/assist/item/get";
	public final static String APIPATH_PARENT_ASSIST_OPT_PREVIEW_GET = "/parent/assist/opt/item/preview/get";
	/**
	 * The version tag here sits near the end, after statis/list, whereas the later V1 constants
	 * place it earlier. Copy each literal as written rather than building one from another.
	 */
	public final static String APIPATH_PARENT_OPT_STATIS_LIST_V1_GET = "/parent/assist/opt/statis/list/v1/get";
	public final static String APIPATH_PARENT_ASSISTANT_OPT_RADAR_CHART_LIST_GET = "/parent/assistant/opt/radar/chart/list/get";		// 雷达图（活动）列表获取
	public final static String APIPATH_PARENT_ASSISTANT_OPT_RADAR_CHART_ADD_OR_UPDATE = "/parent/assistant/opt/radar/chart/add/or/update";		// 雷达图（活动）编辑与添加
	public final static String APIPATH_PARENT_ASSISTANT_OPT_RADAR_CHART_STATUS_UPDATE = "/parent/assistant/opt/radar/chart/status/update";		// 雷达图（活动）状态更新
	public final static String APIPATH_PARENT_ASSISTANT_OPT_RADAR_CHART_GET = "/parent/assistant/opt/radar/chart/get";		// 雷达图（活动）获取
	public final static String APIPATH_PARENT_ASSISTANT_OPT_EVALUATION_QUIZ_LIST_GET = "/parent/assistant/opt/evaluation/quiz/list/get";	//生长（版本）问答信息获取
	public final static String APIPATH_PARENT_ASSISTANT_OPT_EVALUATION_QUIZ_LIST_EXPORT = "/parent/assistant/opt/evaluation/quiz/list/export";   //生长（版本）问答信息导出
	public final static String APIPATH_PARENT_ASSISTANT_OPT_EVALUATION_QUIZ_STATUS_UPDATE = "/parent/assistant/opt/evaluation/quiz/status/update";	//生长（版本）问答状态更新
	public final static String APIPATH_PARENT_ASSISTANT_OPT_EVALUATION_QUIZ_ADD_OR_UPDATE = "/parent/assistant/opt/evaluation/quiz/add/or/update";	//生长（版本）问答编辑与添加
	public final static String APIPATH_PARENT_ASSISTANT_OPT_EVALUATION_QUIZ_ASKPOINT_GET = "/parent/assistant/opt/evaluation/quiz/askpoint/get";	//评估问答问题点获取
	public final static String APIPATH_PARENT_ASSISTANT_OPT_EVALUATION_QUIZ_GET = "/parent/assistant/opt/evaluation/quiz/get";	// 获取生长问答详情
	public final static String APIPATH_PARENT_ASSISTANT_EVALUATION_QUIZ_DONE = "/parent/assistant/evaluation/quiz/done";	// 评估完成回答
	public final static String APIPATH_PARENT_ASSISTANT_EVALUATION_QUIZ_LIST_GET = "/parent/assistant/evaluation/quiz/list/get";	// 生长评估信息获取
	public final static String APIPATH_PARENT_ASSISTANT_EVALUATION_QUIZ_DETAIL = "/parent/assistant/evaluation/quiz/detail";	// 获取评估回答
	public final static String APIPATH_PARENT_ASSISTANT_OPT_KEY_POINT_DELETE = "/parent/assistant/opt/key/point/delete";	// 删除关键成长点
	public final static String APIPATH_PARENT_ASSISTANT_OPT_KEY_POINT_EXPORT = "/parent/assistant/opt/key/point/export";	// 导出关键成长点
	public final static String APIPATH_PARENT_ASSISTANT_OPT_KEY_POINT_GET = "/parent/assistant/opt/key/point/get";	// 获取关键成长点
	public final static String APIPATH_PARENT_ASSISTANT_OPT_KEY_POINT_ADD = "/parent/assistant/opt/key/point/add";	// 添加编辑关键成长点
	public final static String APIPATH_PARENT_ASSISTANT_OPT_BASIC_ITEM_DELETE = "/parent/assistant/opt/basic/item/delete";	// 删除基础项
	public final static String APIPATH_PARENT_ASSISTANT_OPT_BASIC_ITEM_EXPORT = "/parent/assistant/opt/basic/item/export";	// 导出基础项
	public final static String APIPATH_PARENT_ASSISTANT_OPT_BASIC_ITEM_ADD = "/parent/assistant/opt/basic/item/add";	// 添加编辑基础项
	public final static String APIPATH_PARENT_ASSISTANT_OPT_BASIC_ITEM_GET = "/parent/assistant/opt/basic/item/get";	// 获取基础项
	public final static String APIPATH_PARENT_ASSISTANT_OPT_CATEGORY_ADD = "/parent/assistant/opt/category/add";	// 添加分类
	public final static String APIPATH_PARENT_ASSISTANT_OPT_CATEGORY_GET = "/parent/assistant/opt/category/get";	// 获取分类
	/**
	 * APIPATH_PARENT_ASSISTANT_OPT_CATEGORY_GET is a prefix of this path
	 * ("/parent/assistant/opt/category/get" plus "/all"), so a startsWith test on the shorter path
	 * would also accept this one. The timeline get and get/all pair below has the same overlap.
	 */
	public final static String APIPATH_PARENT_ASSISTANT_OPT_CATEGORY_GET_ALL = "/parent/assistant/opt/category/get/all";	// 获取所有分类
	public final static String APIPATH_PARENT_ASSISTANT_OPT_TASK_DELETE = "/parent/assistant/opt/task/delete";	// 删除单个备选任务
	public final static String APIPATH_PARENT_ASSISTANT_OPT_TASK_ADD = "/parent/assistant/opt/task/add";	// 添加编辑单个备选任务
	public final static String APIPATH_PARENT_ASSISTANT_OPT_TASK_GET = "/parent/assistant/opt/task/get";	// 获取单个备选任务
	/**
	 * The annotation makes the compiler warn at each use of the constant below; its string value
	 * is unchanged and still resolves.
	 */
	@Deprecated
	public final static String APIPATH_PARENT_ASSISTANT_OPT_TASK_SEND_TO_CLIENT = "/parent/assistant/opt/task/send/to/client";	// 发送任务到客户端
	public final static String APIPATH_PARENT_ASSISTANT_OPT_TIMELINE_DELETE = "/parent/assistant/opt/timeline/delete";	// 删除时间线
	public final static String APIPATH_PARENT_ASSISTANT_OPT_TIMELINE_ADD = "/parent/assistant/opt/timeline/add";	// 添加时间线
	public final static String APIPATH_PARENT_ASSISTANT_OPT_TIMELINE_GET = "/parent/assistant/opt/timeline/get";	// 获取时间线
	public final static String APIPATH_PARENT_ASSISTANT_OPT_TIMELINE_GET_ALL = "/parent/assistant/opt/timeline/get/all";	// 获取所有时间线
	public final static String APIPATH_PARENT_ASSISTANT_OPT_TASK_EXPORT = "/parent/assistant/opt/task/export";	// 导出任务
	public final static String APIPATH_PARENT_ASSISTANT_OPT_MILESTONE_LIST_GET = "/parent/assistant/opt/milestone/list/get";	// 里程碑列表获取
	public final static String APIPATH_PARENT_ASSISTANT_OPT_MILESTONE_STATUS_OPTION_LIST_GET = "/parent/assistant/opt/milestone/status/option/list/get";	// 里程碑完成状态选项列表获取
	public final static String APIPATH_PARENT_ASSISTANT_OPT_MILESTONE_GET = "/parent/assistant/opt/milestone/get";	// 里程碑完成状态选项编辑信息获取
	public final static String APIPATH_PARENT_ASSISTANT_OPT_INTERPRETATION_LIST_GET = "/parent/assistant/opt/interpretation/list/get";	// 成长文章列表获取
	public final static String APIPATH_PARENT_ASSISTANT_OPT_INTERPRETATION_GET = "/parent/assistant/opt/interpretation/get";	// 成长文章编辑信息获取
	/**
	 * Deprecated like the send-to-client path, so uses compile with a warning but the value still
	 * works.
	 */
	@Deprecated
	public final static String APIPATH_PARENT_ASSISTANT_MILESTONE_DONE_LIST_GET = "/parent/assistant/milestone/done/list/get";	// 获取里程碑
	public final static String APIPATH_PARENT_ASSISTANT_OPT_GROWTH_FIELD_LIST_GET = "/parent/assistant/opt/growth/field/list/get";	// 潜能启蒙领域列表信息获取
	public final static String APIPATH_PARENT_ASSISTANT_OPT_GROWTH_AXIS_LIST_GET = "/parent/assistant/opt/growth/axis/list/get";	// 成长轴列表获取
	public final static String APIPATH_PARENT_ASSISTANT_OPT_GROWTH_AXIS_GET = "/parent/assistant/opt/growth/axis/get";	//成长轴获取
	public final static String APIPATH_PARENT_ASSISTANT_OPT_GROWTH_AXIS_ADD_OR_UPDATE = "/parent/assistant/opt/growth/axis/add/or/update";	// 成长轴编辑与添加
	public final static String APIPATH_PARENT_ASSISTANT_OPT_GROWTH_AXIS_STATUS_UPDATE = "/parent/assistant/opt/growth/axis/status/update";	// 成长轴状态更新
	public final static String APIPATH_PARENT_ASSISTANT_OPT_INTERPRETATION_STATIS_EXPORT = "/parent/assistant/opt/interpretation/statis/export";	// 成长解读统计信息导出
	public final static String APIPATH_PARENT_ASSISTANT_OPT_INTERPRETATION_TARGET_UPDATE_STATUS = "/parent/assistant/opt/interpretation/target/update/status";	// 成长解读对象状态变更
	public final static String APIPATH_PARENT_ASSISTANT_OPT_INTERPRETATION_TARGET_UPDATE_BATCH = "/parent/assistant/opt/interpretation/target/update/batch";	// 批量编辑解读目标孕周
	public final static String APIPATH_PARENT_ASSISTANT_OPT_INTERPRETATION_TARGET_ADD_BATCH = "/parent/assistant/opt/interpretation/target/add/batch";	// 批量添加成长解读目标信息
	public final static String APIPATH_PARENT_ASSISTANT_OPT_INTERPRETATION_TARGET_LIST_GET = "/parent/assistant/opt/interpretation/target/list/get";	// 成长解读目标列表分页获取
	public final static String APIPATH_PARENT_ASSISTANT_OPT_INTERPRETATION_UPDATE_STATUS = "/parent/assistant/opt/interpretation/update/status";	// 成长解读文章状态变更
	public final static String APIPATH_PARENT_ASSISTANT_OPT_INTERPRETATION_ADD = "/parent/assistant/opt/interpretation/add";	// 添加成长解读
	public final static String APIPATH_PARENT_ASSISTANT_TASK_ITEM_DONE = "/parent/assistant/task/item/done";	// 任务项客户端完成
	public final static String APIPATH_PARENT_ASSISTANT_MILESTONE_DONE_DATE_SET = "/parent/assistant/milestone/done/date/set"; // 设置里程碑日期
	public final static String APIPATH_PARENT_ASSISTANT_TASK_COMPLETE_LIST_GET = "/parent/assistant/task/complete/list/get"; // 已完成任务列表
	public final static String APIPATH_PARENT_ASSISTANT_TASK_GET_BY_ID = "/parent/assistant/task/get/by/id";	// 通过任务Id获取任务
	
	// 新双周记升级V1
	public final static String APIPATH_PARENT_V1_ASSIST_OPT_WEEKINFO_DETAIL_LIST_GET = "/parent/assist/v1/opt/weekinfo/detail/list/get";// 双周记升级 双周记编辑列表获取
	/**
	 * The weekinfo detail list, single detail and update paths share the
	 * /parent/assist/v1/opt/weekinfo/ prefix and differ only in their last segments.
	 */
	public final static String APIPATH_PARENT_V1_ASSIST_OPT_WEEKINFO_DETAIL_GET = "/parent/assist/v1/opt/weekinfo/detail/get";// 双周记升级 双周记编辑列表详情获取
	public final static String APIPATH_PARENT_V1_ASSIST_OPT_WEEKINFO_UPDATE = "/parent/assist/v1/opt/weekinfo/update";// 双周记升级 双周记编辑修改
	
	public final static String APIPATH_PARENT_V1_TASKID_LIST_GET = "/parent/v1/task/list/get";//双周记 -> 任务列表
	public final static String APIPATH_PARENT_V1_TASK_COMPLETED = "/parent/v1/task/status/completed";//双周记 -> 任务完成
	public final static String APIPATH_PARENT_V1_TASK_RESET = "/parent/v1/task/status/reset";//双周记 -> 任务重置
	public final static String APIPATH_PARENT_V1_TASK_COMPLETED_GET = "/parent/v1/task/completed/get";//双周记 -> 任务已完成列表
	public final static String APIPATH_PARENT_OPT_TASK_V1_GET = "/parent/assist/opt/task/v1/get";//双周记 -> 后台筛选任务列表获取
	/**
	 * Each get/range path extends its matching get path by one segment:
	 * "/parent/assist/opt/task/v1/get" plus "/range". A prefix match on the shorter path would
	 * also accept the longer one, and the tips pair at 207 and 208 is built the same way.
	 */
	public final static String APIPATH_PARENT_OPT_TASK_V1_GET_RANGE = "/parent/assist/opt/task/v1/get/range";//双周记 -> 后台任务列表获取范围
	public final static String APIPATH_PARENT_OPT_TIPS_V1_GET = "/parent/assist/opt/tips/v1/get";//双周记 -> 后台筛选提醒列表获取
	public final static String APIPATH_PARENT_OPT_TIPS_V1_GET_RANGE = "/parent/assist/opt/tips/v1/get/range";//双周记 -> 后台提醒列表获取范围
	public final static String APIPATH_PARENT_V1_ASSIST_ITEM_GET = "/parent/v1/assist/item/get";//双周记 -> 客户端双周记信息获取
	
    // 服务端返回码
    public final static int RES_PARENT_TASK_NOT_EXISTED = 11001;		// 定期任务不存在
    
    /* 任务状态 */
    public final static int TASK_STATUS_NORMAL = 0;		// 初始状态
    /**
     * Task statuses are single values 0 to 2, and 0 is a real state, so an int field left at its
     * default 0 already reads as the initial status.
     */
    public final static int TASK_STATUS_COMPLETED = 1;	// 已完成状态
    public final static int TASK_STATUS_DROP = 2;		// 废弃
    
	/**
	 * Holds the plain ints 0 and 1, which equal NORMAL and DELETED in the status classes below.
	 * Nothing in the type system stops a constant from one nested class being passed where another
	 * is expected.
	 */
	public final static class AssistantStatisItemType {
		public final static int TASK = 0;
		public final static int KEYPOINT = 1;
	}
	
	public final static class GrowthAxisStatus {
		public final static int NORMAL = 0;		// 正常
		public final static int DELETED = 1;	// 删除（下线）
	}
	
	public final static class GrowthAxisOnlyInPush {
		public final static int NO = 0;		// 在客户端显示
		public final static int YES = 1;	// 只用于推送
	}
	
	public final static class MilestoneOptionType {
		public final static int UNKNOWN = 0;	// 未知
		public final static int NEGATIVE = 1;	// 未完成
		public final static int POSITIVE = 2;	// 已完成
	}
	
	public final static class MilestoneStatus {
		public final static int NORMAL = 0;		// 客户端可见
		public final static int DELETED = 1;	// 客户端不可见
	}
	
	/**
	 * Here the permissive value is 0 and the restrictive one 1, so an int left at 0 means
	 * editable, not read-only.
	 */
	public final static class MilestoneCompletedTimeEditable {
		public final static int EDITABLE = 0;		// 已经完成后允许用户编辑完成状态
		public final static int READONLY = 1;		// 已经完成后 完成状态不允许编辑（默认为这个值）
	}
	
	public final static class MilestoneOptionStatus {
		public final static int NORMAL = 0;		// 客户端可见
		public final static int DELETED = 1;	// 客户端不可见
	}
	
	/**
	 * UNSET is 2 rather than 0, so a zero-initialised int reads as NORMAL, not as unset.
	 */
	public final static class MilestoneDateType {
		public final static int NORMAL = 0;		// 正常
		public final static int UNKNOWN = 1;	// 状态不确定
		public final static int UNSET = 2;	// 初始化（默认值）
	}

	/**
	 * Reversed from the usual flag sense: 0 means the date is set and 1 that it is not, so value
	 * == UNSET (1) tests for the unset case.
	 */
	public final static class MilestoneDoneDateSetted {
		public final static int SETTED = 0;		// 已经设置过了
		public final static int UNSET = 1;		// 还没有设置
	}
	
	/**
	 * Picks one of two orderings; no constant is defined for any value other than 0 or 1.
	 */
	public final static class MilestoneDoneSortBy {
		public final static int COMPLETEDTIME = 0;		// 按照完成时间排列 
		public final static int DATESETTED = 1;			// 按照日期设置状态排列
	}
	
	public final static class MilestoneOptionIsExpiredDefault {
		public final static int NO = 0;		//未超出3个月
		public final static int YES = 1;		//超出3个月
	}
		
	public final static class EvaluationQuizStatus {
		public final static int NORMAL = 0;		// 客户端可见
		public final static int DELETED = 1;	// 客户端不可见
	}
	
	public final static class EvaluationQuizExpressionStatus {
		public final static int NORMAL = 0;		// 状态正常
		public final static int DELETED = 1;	// 已下线
	}
	
	public final static class RadarChartStatus {
		public final static int NORMAL = 0;		// 状态正常
		public final static int DELETED = 1;	// 已下线
	}
	
	public final static class GrowthFieldStatus {
		public final static int NORMAL = 0;		// 客户端可见
		public final static int DELETED = 1;	// 客户端不可见
	}
	
	public final static class FieldAxisRelationStatus {
		public final static int NORMAL = 0;		// 原始状态（未被编辑过）
		public final static int DELETED = 1;	// 被编辑过（之前关联过，后来编辑后取消关联）
	}
	
	
	public final static int ASSIST_QUIZ_MAX_SCORE = 5; // 评估问题满分
	
    /**
     * 家长助手修改（增加一些基础数据接口）
     */
    public final static int ERR_ASSISTANT_TIMELINE_NOT_EXISTS = 11002;      //关联时间线不存在
    /**
     * Error codes continue the 11001 value of RES_PARENT_TASK_NOT_EXISTED and run without gaps to
     * 11014, so a new code would take 11015 to stay unique.
     */
    public final static int ERR_ASSISTANT_KEY_POINT_NOT_EXISTS = 11003;     //关联系统关键成长点不存在
    public final static int ERR_ASSISTANT_BASIC_ITEM_NOT_EXISTS = 11004;    //关联系统基础项不存在
    public final static int ERR_ASSISTANT_DUPLICATE_KEY_POINT_ID = 11005;	// 孕周内关键点不可重复
    public final static int ERR_ASSISTANT_CATEGORY_NOT_EXISTS = 11006;
    public final static int ERR_ASSISTANT_TASK_ITEM_ADD_FAILED = 11007;
    /**
     * Distinct from RES_PARENT_TASK_NOT_EXISTED (11001) although both describe a missing task, so
     * a comparison against one code will not match the other.
     */
    public final static int ERR_ASSISTANT_TASK_NOT_EXISTS = 11008;
    public final static int ERR_ASSISTANT_TASK_CAN_NOT_WRITE = 11009;
    public final static int ERR_ASSISTANT_TASK_NOT_DONE = 11010;			// 用户的任务没有完成
    public final static int ERR_ASSISTANT_TASK_ALREADY_DONE = 11011;		// 这个任务已经完成了，不要重复完成
    public final static int ERR_ASSISTANT_TIMELINE_ALREADY_EXIST = 11012;   // 时间线已存在
    public final static int ERR_ASSISTANT_TASK_ALREADY_EXIST = 11013;
    public final static int ERR_ASSISTANT_TIMELINE_CAN_NOT_WRITE = 11014;

    /**
     * 家长助手时间线类型
     */
    public final static class AssitantTimelineType {
        /**
         * EDITABLE is 0, so an int left at its default describes an editable timeline.
         */
        public final static int EDITABLE = 0;       //可编辑时间线
        public final static int NON_EDITABLE = 1;      //不可编辑时间线
    }

    /**
     * 家长助手状态
     */
    public final static class ParentAssitantStatus {
        public final static int NORMAL = 0;         //正常
        public final static int DELETE = 1;             //删除
    }

    /**家长助手关键成长点
     * 家长助手自定义成长重点或症状
     */
    public final static class AssistantTaskItemEditableForClient {
        /**
         * As with the timeline type, 0 is the editable value and 1 the locked one.
         */
        public final static int EDITABLE = 0;       //可编辑
        public final static int NON_EDITABLE = 1;      //不可编辑
    }

    /**家长助手关键成长点
     * 客户端完成 or 重置 任务项状态
     */
    public final static class AssistantTaskItemDoneStatusForClient {
        /**
         * DONE is 0 and RESET 1, so the zero value of an int asks for completion, not reset.
         */
        public final static int DONE = 0;       //完成
        public final static int RESET = 1;      //重置
    }
    
    /** 
     * 家长助手重大成长里程
     * 接口 /parent/assistant/task/get/by/id 
     */
	public final static class ParentingMilestoneBabyListStatus {
		public final static int NORMAL = 0; 	// 加载baby成功
		public final static int NO_BABY = 1; 	// 家长未建立baby
		public final static int NO_CR_BABY = 2; // 家长有已出生baby
	}
    
    
	/**
	 * HIGH is 0 and LOW 1, so sorting ascending by this value puts high importance first.
	 */
	public final static class InterpretationLevel {
		public final static int HIGH = 0;       //高重要度
		public final static int LOW = 1;        //低重要度
	}
	
	public final static class InterpretationStatus {
		public final static int NORMAL = 0;     //正常
		public final static int DELETE = 1;     //删除
	}
	
	public final static class InterpretationTargetStatus {
		public final static int NORMAL = 0;     //正常
		public final static int DELETE = 1;     //删除
	}
	
	/**
	 * Five kinds numbered 0 to 4 with no gaps; a new kind would take 5.
	 */
	public final static class InterpretationAssociationType {
		public final static int ARTICLE = 0;     //文章
		public final static int AUDIO = 1;      //音频
        public final static int TASK = 2;       //任务
        public final static int COURSE = 3;     //课程
        public final static int MALLITEM = 4;	//商品
	}

}
