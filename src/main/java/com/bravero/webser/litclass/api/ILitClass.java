/*
 * Defines the shared codes of the class service as constants, with no state and no logic. Error
 * codes, display defaults and request path strings sit directly on the outer class. Each status,
 * type or role set is a nested static class of int or String constants. The same number is reused
 * across groups with unrelated meanings, so a stored value only makes sense when read against the
 * group it was written with. Where a group starts at 0, an int field that was never set reads as
 * that group's first value.
 */
package com.bravero.webser.litclass.api;

/**
 * Holds only static members, so its constants and nested groups are reached through the class name
 * without creating an instance.
 */
public class ILitClass {
	// 小班函数入口
	public static final int ERR_TEXT_EXCEED_LIMIT = 22000;
	public static final int ERR_PHONE_HAS_INVITED_PARENT = 22001;
	public static final int ERR_PHONE_IS_LITCLASS_CREATOR = 22002;
	public static final int ERR_LITCLASS_TEACHER_NOT_EXISTED = 22003;
	public static final int ERR_LITCLASS_INVITECODE_INVILID = 22004;
	public static final int ERR_INVALID_ACTID= 22005;
	public static final int ERR_TEXT_REQUIRED = 22006;
	public static final int ERR_LITCLASS_RELATION_NOT_EXISTED = 22007;
	public static final int ERR_PHONE_IS_LITCLASS_TEACHER = 22008;
	public static final int ERR_STUDENT_ALREADY_HAS_CLOSE_PARENT = 22009;

	/**
	 * Literal display text; any comparison of a stored name or description against these must
	 * match the exact characters, since String.equals is exact and case-sensitive.
	 */
	public static final String MACHINE_BIND_DEVICE_NAME = "智能考勤机";
	public static final String DEFAULT_UNKNOWN_NAME = "未知用户";
	public static final String DEFAULT_CLASS_DES = "我们是有活力的班级！";
	/**
	 * Three uppercase letters; String.startsWith and equals are case-sensitive, so a lowercase
	 * form of this prefix would not match.
	 */
	public static final String YUNEDU_CARD_MACHINE_NUM_PRE = "QBB";

	public static class TeacherSynchroType {
		/**
		 * Codes start at 1, so an int field left at its default 0 matches none of these four
		 * values and can be told apart from a real type.
		 */
		public static final int add = 1;
		public static final int update = 2;
		public static final int removeSingle = 3;
		public static final int removeAll = 4;
	}
	public static class CardSignDataType {
		/**
		 * Only one data type is defined, and like the other 1-based groups it leaves 0 outside the
		 * set.
		 */
		public static final int photo = 1;
	}

	public static class YunEduRoleID {
		/**
		 * Discrete identifiers compared by equality; nothing in the class defines an order among
		 * them, so superManager having the highest number does not by itself rank it.
		 */
		public static final int agent = 1;
		public static final int manager = 2;
		public static final int teacher = 3;
		public static final int superManager = 4;
	}

	public static class CardMachineVoiceContentRule {
		/**
		 * Unlike most groups these are lowercase snake_case strings rather than ints, so they are
		 * matched as text with equals.
		 */
		public static final String studentName = "student_name";
		public static final String teacherName = "teacher_name";
		public static final String teacherLastName = "teacher_last_name";
		public static final String className = "class_name";
	}

	public static class ArriveAnalysisStatus {
		/**
		 * Three arrival states numbered 1 to 3; here 3 is leave, while in StudentSignStatus 3 is
		 * notAppear and leaveSchool is 2.
		 */
		public static final int in = 1;
		public static final int notArrive = 2;
		public static final int leave = 3;
	}

	public static class YunEduCardSignDirection {
		/**
		 * into is 0, so an unset direction field reads as into.
		 */
		public static final int into = 0;
		public static final int out = 1;
	}

	public static class MachineType {
		public static final int baiZha = 1;
		public static final int yiZha = 2;
	}

	public static class YunEduCardFillType {
		/**
		 * Same numbering as YunEduCardType (teacher 0, student 1), but the two are separate groups
		 * and nothing links them beyond equal values.
		 */
		public static final int teacher = 0;
		public static final int student = 1;
	}

	//卡片语音状态
	public static class YunEduCardMachineVoiceStatus {
		/**
		 * delete here is 1, whereas TeacherStatus, ParentStatus, StudentStatus,
		 * YunEduTeacherStatus and LitClassUidStatus mark deletion with 10, so a deletion check
		 * must use the constant of the matching group.
		 */
		public static final int normal = 0;
		public static final int delete = 1;
	}

	//卡片语音类型
	public static class YunEduCardMachineVoiceType {
		/**
		 * DEFAULT is 0, so an unset voice type reads as DEFAULT rather than EDITABLE.
		 */
		public static final int DEFAULT = 0;
		public static final int EDITABLE = 1;
	}

	//云讯堂机器绑定展示状态
	public static class YunEduMachineBindStatus {
		/**
		 * normal is 0 and bind is 1, so a record whose field was never set reads as normal.
		 */
		public static final int normal = 0;
		public static final int bind = 1;
	}

	//卡片设备的状态
	public static class YunEduCardMachineStatus {
		/**
		 * offline is 1 and normal 0, so a device status left at the int default reads as normal.
		 */
		public static final int normal = 0;
		public static final int offline = 1;
	}

	public static class YunEduCardSignMode {
		/**
		 * user is 0, so an unset sign mode reads as user rather than opt.
		 */
		public static final int user = 0;
		public static final int opt = 1;
	}

	public static class YunEduCardSignType {
		/**
		 * The value is not the count in the name: two maps to 1 and four to 2, so treating the
		 * code as a number of sign points gives 1 and 2, not 2 and 4.
		 */
		public static final int two = 1;
		public static final int four = 2;
	}

	public static class YunEduCardSignPoint {
		/**
		 * Values rise from 1 to 4 in the order listed, with no 0.
		 */
		public static final int mornArrive = 1;
		public static final int mornLeft = 2;
		public static final int noonArrive = 3;
		public static final int noonLeft = 4;
	}

	public static class YunEduCardStatus {
		/**
		 * lose shares the value 1 with YunEduCardOptType.lose, but graduate is 2, which is revert
		 * in YunEduCardOptType; an operation code copied into a card status field would therefore
		 * read as graduate.
		 */
		public static final int normal = 0;
		public static final int lose = 1;
		public static final int graduate = 2;
	}
	public static class YunEduCardType {
		public static final int teacher = 0;
		public static final int student = 1;
	}
	public static class YunEduCardOptType {
		public static final int lose = 1;
		public static final int revert = 2;
	}
	public static class YunEduClassSortType {
		/**
		 * exchange is the only sort type defined.
		 */
		public static final int exchange = 1;
	}

	public static class YunEduParentFrom {
		/**
		 * excel is 0, so a parent record whose source was never set reads as excel.
		 */
		public static final int excel = 0;
		public static final int qbb = 1;
	}

	public static class YunEduParentStatus {
		/**
		 * unactive is 1 here but 2 in YunEduStudentStatus, which gives 1 to graduate instead.
		 */
		public static final int normal = 0;
		public static final int unactive = 1;
	}

	public static class YunEduStudentStatus {
		public static final int normal = 0;

		/**
		 * graduate is 1 here and in YunEduClassStatus, but 2 in YunEduCardStatus and
		 * LitClassStatus.
		 */
		public static final int graduate = 1;

		public static final int unactive = 2;
	}

	public static class YunEduTeacherStatus {
		public static final int normal = 0;
		public static final int unactive = 1;

		/**
		 * delete jumps to 10, leaving 2 to 9 unused in this group.
		 */
		public static final int delete = 10;
	}

	public static class YunEduTeacherLoginRight {
		/**
		 * yes is 0 and no is 1, so an int field left at 0 grants login, and a check such as value
		 * != 0 means no.
		 */
		public static final int yes = 0;
		public static final int no = 1;
	}

	public static class YunEduClassStatus {
		public static final int normal = 0;
		public static final int graduate = 1;
	}

	public static class YunEduUserStatus {
		public static final int normal = 0;
		/**
		 * forbidden is 1 and normal 0, so a user whose status was never set reads as normal.
		 */
		public static final int forbidden = 1;
	}

	public static class YunEduUserRightType{
		/**
		 * guardian is 1; an unset right type reads as normal.
		 */
		public static final int normal = 0;
		public static final int guardian = 1;
	}

	public static class ZhaMachineUpdateMessageType {
		/**
		 * Message kinds numbered 1 to 5; card and updateCards are distinct codes, 1 and 5.
		 */
		public static final int card = 1;
		public static final int voice = 2;
		public static final int unbind = 3;
		public static final int updateVersion = 4;
		public static final int updateCards = 5;
	}

	public static class ERROR {
		/**
		 * Second error range, 25000 to 25003, apart from the 22000 codes above; the next free
		 * value here is 25004.
		 */
		public static final int YUNEDU_CARD_CAN_NOT_BIND = 25000;
		public static final int YUNEDU_PHONE_HAS_USED = 25001;
		public static final int YUNEDU_LIVE_URL_OUT_DATE = 25002;
		public static final int YUNEDU_STUDENT_INVALID_PARAM = 25003;
	}

	/**
	 * Each value is the literal path text; some begin with /public/ or /internal/, matching the
	 * PUBLIC or INTERNAL in the constant name.
	 */
	public static final String APIPATH_LITCLASS_CLASS_INIT = "/litclass/class/init";
	public static final String APIPATH_PUBLIC_LITCLASS_STUDENT_SIGN = "/public/litclass/student/sign";
	public static final String APIPATH_PUBLIC_LITCLASS_STUDENT_SIGN_INFO_GET_DAY = "/public/litclass/student/sign/info/get/day";
	public static final String APIPATH_PUBLIC_LITCLASS_STUDENT_SIGN_INFO_GET_MONTH = "/public/litclass/student/sign/info/get/month";
	public static final String APIPATH_PUBLIC_LITCLASS_STUDENT_ASK_FOR_LEAVE = "/public/litclass/student/ask/for/leave";
	public static final String APIPATH_LITCLASS_STUDENT_LIST_GET = "/litclass/student/list/get";
	public static final String APIPATH_LITCLASS_TEACHER_SUBJECT_LIST_GET = "/litclass/teacher/subject/list/get";
	public static final String APIPATH_LITCLASS_CLASS_INVITECODE_RESET = "/litclass/class/invite/code/reset";
	public static final String APIPATH_LITCLASS_CLASS_INFO_UPDATE = "/litclass/class/info/update";
	public static final String APIPATH_LITCLASS_CLASS_PARENT_LIST_GET = "/litclass/class/parent/list/get";
	public static final String APIPATH_LITCLASS_TEACHER_JOB_LIST_GET = "/litclass/teacher/job/list/get";
	public static final String APIPATH_LITCLASS_INVITECODE_SEND = "/litclass/invitecode/send";
	public static final String APIPATH_LITCLASS_STUDENT_INFO_UPDATE = "/litclass/student/info/update";
	public static final String APIPATH_LITCLASS_PARENT_INFO_UPDATE = "/litclass/parent/info/update";
	public static final String APIPATH_LITCLASS_TEACHER_INFO_UPDATE = "/litclass/teacher/info/update";
	/**
	 * Constant names say ACTIVITY or ITEM while the paths use the shorter acti segment, so search
	 * by value when tracing a path back to its constant.
	 */
	public static final String APIPATH_LITCLASS_ITEM_LIKE_ADD = "/litclass/acti/item/like/add";
	public static final String APIPATH_LITCLASS_ITEM_LIKE_DEL = "/litclass/acti/item/like/del";
	public static final String APIPATH_LITCLASS_SHARED_ACTIVITY_GET = "/litclass/shared/acti/get";
	public static final String APIPATH_LITCLASS_ACTIVITY_SINGLE_DELETE = "/litclass/acti/single/delete";
	public static final String APIPATH_LITCLASS_ACTIVITY_NEW = "/litclass/acti/new";
	public static final String APIPATH_LITCLASS_ACTIVITY_UPDATE = "/litclass/acti/update";
	public static final String APIPATH_LITCLASS_ACTIVITY_DELETE = "/litclass/acti/delete";
	public static final String APIPATH_LITCLASS_CLASS_GET_BY_CID = "/litclass/class/get/by/cid";
	public static final String APIPATH_LITCLASS_PARENT_ADD_WITH_INVITECODE = "/litclass/parent/add/with/invitecode";
	public static final String APIPATH_LITCLASS_TEACHER_INVITE_TEACHER_INFO_CREATE = "/litclass/teacher/invite/teacher/info/create";
	public static final String APIPATH_INTERNAL_LITCLASS_TEACHER_INVITE_PARENT_INFO_CREATE = "/internal/litclass/teacher/invite/parent/info/create";
	public static final String APIPATH_LITCLASS_ACTIVITY_GET = "/litclass/acti/get";
	public static final String APIPATH_LITCLASS_ACTIVITY_SEARCH_GET = "/litclass/acti/search/get";
	public static final String APIPATH_LITCLASS_INVITE_TEMP_GET = "/litclass/invite/temp/get";
	public static final String APIPATH_LITCLASS_CLASS_PARENT_GET = "/litclass/class/parent/get";
	public static final String APIPATH_LITCLASS_CLASS_TEACHER_GET = "/litclass/class/teacher/get";
	public static final String APIPATH_LITCLASS_ACTIVITY_LIST_GET = "/litclass/acti/list/get";
	public static final String APIPATH_LITCLASS_COMMENT_DELETE = "/litclass/acti/comment/delete";
	public static final String APIPATH_LITCLASS_COMMENT_GET = "/litclass/acti/comment/get";
	public static final String APIPATH_LITCLASS_REPLY_COMMENT_ADD = "/litclass/acti/comment/reply/add";
	public static final String APIPATH_LITCLASS_QUICKLIKE_ADD = "/litclass/acti/quicklike/add";
	public static final String APIPATH_LITCLASS_QUICKLIKE_REMOVE = "/litclass/acti/quicklike/remove";
	public static final String APIPATH_LITCLASS_INVITE_SMS_SEND = "/litclass/invite/sms/send";
	public static final String APIPATH_LITCLASS_STATIS_GET = "/litclass/acti/statis/get";
	public static final String APIPATH_LITCLASS_CLASS_MEMBER_LIST_GET = "/litclass/class/member/list/get";
	public static final String APIPATH_LITCLASS_ALBUM_STATIS_GET = "/litclass/acti/album/statis/get";
	public static final String APIPATH_LITCLASS_HOMEWORK_SUBMIT_TYPE_LIST_GET = "/litclass/homework/submit/type/list/get";
	public static final String APIPATH_LITCLASS_MEMEBER_VISITED = "/litclass/member/visited";
	public static final String APIPATH_LITCLASS_STUDENT_INIT = "/litclass/student/init";
	public static final String APIPATH_INTERNAL_LITCLASS_INFO_GET = "/internal/litclass/info/get";
	public static final String APIPATH_LITCLASS_CLASS_TOP_SET = "/litclass/class/top/set";
	public static final String APIPATH_LITCLASS_STUDENT_INFO_COMPLETE = "/litclass/student/info/complete";
	public static final String APIPATH_LITCLASS_HAS_SHOWN_OVERLAY = "/litclass/has/shown/overlay";
	public static final String APIPATH_LITCLASS_PARENT_CLASS_QUIT = "/litclass/parent/quit";
	public static final String APIPATH_LITCLASS_STUDENT_CLASS_QUIT = "/litclass/student/quit";
	public static final String APIPATH_LITCLASS_TEACHER_CLASS_QUIT = "/litclass/teacher/quit";
	public static final String APIPATH_LITCLASS_STUDENT_CARD_BIND = "/litclass/student/card/bind";
	public static final String APIPATH_LITCLASS_STUDENT_CARD_LOSE = "/litclass/student/card/lose";

	public static final String APIPATH_LITCLASS_CLASS_TYPE_LIST_GET = "/litclass/class/type/list/get";
	/**
	 * The name ends CARD_INFO_GET while the path ends card/infos/get; a request must use the
	 * plural form held in the value.
	 */
	public static final String APIPATH_LITCLASS_STUDENT_CARD_INFO_GET = "/litclass/student/card/infos/get";
	public static final String APIPATH_LITCLASS_PARENT_NEW = "/litclass/parent/new";

	public static final String APIPATH_LITCLASS_ACTIVITY_NOTICE_RECEIVE_LIST_GET = "/litclass/acti/notice/receive/list/get";
	public static final String APIPATH_LITCLASS_ACTIVITY_NOTICE_CONFIRM = "/litclass/acti/notice/confirm";
	public static final String APIPATH_LITCLASS_ACTIVITY_NOTICE_REMIND = "/litclass/acti/notice/remind";

//	作业部分
	public static final String APIPATH_LITCLASS_ACTIVITY_HOMEWORK_CONFIRM_READ = "/litclass/acti/homework/confirm/read";
	/**
	 * These paths nest under /litclass/acti/homework, inside the activity path family rather than
	 * beside it.
	 */
	public static final String APIPATH_LITCLASS_ACTIVITY_HOMEWORK_RECEIVE_LIST_GET = "/litclass/acti/homework/receive/list/get";
	public static final String APIPATH_LITCLASS_ACTIVITY_HOMEWORK_REMARK = "/litclass/acti/homework/remark";
	public static final String APIPATH_LITCLASS_ACTIVITY_HOMEWORK_REMARK_REMOVE = "/litclass/acti/homework/remark/remove";
	public static final String APIPATH_LITCLASS_ACTIVITY_HOMEWORK_REMIND = "/litclass/acti/homework/remind";
	public static final String APIPATH_LITCLASS_ACTIVITY_HOMEWORK_SUBMIT = "/litclass/acti/homework/submit";
	public static final String APIPATH_LITCLASS_ACTIVITY_HOMEWORK_SUBMIT_INFO_GET = "/litclass/acti/homework/submit/info/get";


	//运营
	public static final String APIPATH_OPT_LITCLASS_YUNEDU_ADMIN_ADD = "/litclass/yunedu/admin/add";
	/**
	 * OPT appears only in the constant names; the path text has no such segment and starts with
	 * /litclass/yunedu, like the machine paths further down.
	 */
	public static final String APIPATH_OPT_LITCLASS_YUNEDU_ADMIN_LIST_GET = "/litclass/yunedu/admin/list/get";

	public static final String APIPATH_OPT_LITCLASS_YUNEDU_CLASS_LIST_GET = "/litclass/yunedu/class/list/get";
	public static final String APIPATH_OPT_LITCLASS_YUNEDU_CLASS_SELECT_LIST_GET = "/litclass/yunedu/class/select/list/get";
	public static final String APIPATH_OPT_LITCLASS_YUNEDU_CLASS_ADD = "/litclass/yunedu/class/add";


	public static final String APIPATH_OPT_LITCLASS_YUNEDU_ADMIN_RIGHT_GET = "/litclass/yunedu/admin/right/get";
	public static final String APIPATH_OPT_LITCLASS_YUNEDU_CLASS_MEMBERS_GET = "/litclass/yunedu/class/members/get";

	/**
	 * Student add and delete paths put a class segment before student, for example
	 * /litclass/yunedu/class/student/add, unlike teacher paths such as
	 * /litclass/yunedu/teacher/add.
	 */
	public static final String APIPATH_OPT_LITCLASS_YUNEDU_STUDENT_ADD = "/litclass/yunedu/class/student/add";
	public static final String APIPATH_OPT_LITCLASS_YUNEDU_STUDENTS_ADD = "/litclass/yunedu/class/students/add";
	public static final String APIPATH_OPT_LITCLASS_YUNEDU_STUDENT_DELETE = "/litclass/yunedu/class/student/delete";

	public static final String APIPATH_OPT_LITCLASS_YUNEDU_STUDENTS_LIST_GET = "/litclass/yunedu/class/students/list/get";
	public static final String APIPATH_OPT_LITCLASS_YUNEDU_TEACHER_REMOVE = "/litclass/yunedu/teacher/remove";
	public static final String APIPATH_OPT_LITCLASS_YUNEDU_TEACHER_ADD = "/litclass/yunedu/teacher/add";

	public static final String APIPATH_OPT_LITCLASS_YUNEDU_TEACHER_LIST_GET = "/litclass/yunedu/teacher/list/get";
	public static final String APIPATH_OPT_LITCLASS_YUNEDU_CARD_STATUS_CHANGE = "/litclass/yunedu/card/status/change";
	public static final String APIPATH_OPT_LITCLASS_YUNEDU_CARD_UNBIND = "/litclass/yunedu/class/card/unbind";
	public static final String APIPATH_OPT_LITCLASS_YUNEDU_ATTENDANCE_FILL = "/litclass/yunedu/attendance/fill";

	public static final String APIPATH_OPT_LITCLASS_YUNEDU_STUDENT_ATTENDANCE_ANALYSIS_BY_DAY = "/litclass/yunedu/student/attendance/by/day";
	public static final String APIPATH_OPT_LITCLASS_YUNEDU_STUDENT_CLASS_EXCHANGE = "/litclass/yunedu/student/class/exchange";
	public static final String APIPATH_OPT_LITCLASS_YUNEDU_STUDENT_CARD_BIND = "/litclass/yunedu/student/card/bind";
	public static final String APIPATH_OPT_LITCLASS_YUNEDU_TEACHER_CARD_BIND = "/litclass/yunedu/teacher/card/bind";
	public static final String APIPATH_OPT_LITCLASS_YUNEDU_CLASS_ATTENDANCE_ANALYSIS_BY_DAY = "/litclass/yunedu/class/attendance/by/day";

	public static final String APIPATH_OPT_LITCLASS_YUNEDU_STUDENT_CARDS_LIST_GET = "/litclass/yunedu/student/cards/list/get";
	public static final String APIPATH_OPT_LITCLASS_YUNEDU_TEACHER_CARDS_LIST_GET = "/litclass/yunedu/teacher/cards/list/get";
	public static final String APIPATH_OPT_LITCLASS_YUNEDU_STUDENT_WITHOUT_CARD_LIST = "/litclass/yunedu/student/without/card/list";
	public static final String APIPATH_OPT_LITCLASS_YUNEDU_SINGLE_CLASS_STUDENTS_LIST_GET = "/litclass/yunedu/single/class/students/list/get";
	public static final String APIPATH_OPT_LITCLASS_YUNEDU_CLASS_ATTENDANCE_ANALYSIS_EXPORT = "/litclass/yunedu/class/attendance/analysis/export";
	public static final String APIPATH_OPT_LITCLASS_YUNEDU_MACHINE_CARD_INFO_NOTIFY = "/litclass/yunedu/machine/card/info/notify";
	public static final String APIPATH_OPT_LITCLASS_YUNEDU_MACHINE_VERSION_UPDATE_NOTIFY = "/litclass/yunedu/machine/version/update/notify";

	public static final String APIPATH_OPT_LITCLASS_YUNEDU_TEACHER_ATTENDANCE_ANALYSIS_BY_DAY ="/litclass/yunedu/teacher/attendance/by/day";
	//学校
	public static final String APIPATH_OPT_LITCLASS_YUNEDU_SCHOOL_GET = "/litclass/yunedu/school/get";
	public static final String APIPATH_OPT_LITCLASS_YUNEDU_SCHOOL_EDIT = "/litclass/yunedu/school/edit";
	public static final String APIPATH_OPT_LITCLASS_YUNEDU_CARD_SETTINGS_GET = "/litclass/yunedu/card/settings/get";
	public static final String APIPATH_OPT_LITCLASS_YUNEDU_CARD_SETTINGS_CHANGE = "/litclass/yunedu/card/settings/change";
	public static final String APIPATH_OPT_LITCLASS_YUNEDU_TEACHER_SELECT_LIST_GET = "/litclass/yunedu/teacher/select/list/get";

	/**
	 * Machine paths without OPT in the name share the /litclass/yunedu/machine prefix with the OPT
	 * voice and device list paths around them, so the name prefix does not separate them by path.
	 */
	public static final String APIPATH_LITCLASS_YUNEDU_MACHINE_SCHOOL_INFO_GET = "/litclass/yunedu/machine/school/info/get";
	public static final String APIPATH_LITCLASS_YUNEDU_MACHINE_USERINFO_GET = "/litclass/yunedu/machine/userinfo/get";
	public static final String APIPATH_LITCLASS_YUNEDU_MACHINE_AUTH = "/litclass/yunedu/machine/auth";
	public static final String APIPATH_LITCLASS_YUNEDU_MACHINE_DEVICE_INFO_REPORT = "/litclass/yunedu/machine/device/info/report";
	public static final String APIPATH_LITCLASS_YUNEDU_MACHINE_CARD_IMPORT = "/litclass/yunedu/machine/card/import";
	public static final String APIPATH_LITCLASS_YUNEDU_MACHINE_CARDS_LIST_GET = "/litclass/yunedu/machine/cards/list/get";
	public static final String APIPATH_OPT_LITCLASS_YUNEDU_MACHINE_VOICES_LIST_GET = "/litclass/yunedu/machine/voices/list/get";
	public static final String APIPATH_OPT_LITCLASS_YUNEDU_MACHINE_VOICE_DELETE = "/litclass/yunedu/machine/voice/delete";
	public static final String APIPATH_OPT_LITCLASS_YUNEDU_MACHINE_VOICE_ADD = "/litclass/yunedu/machine/voice/add";
	public static final String APIPATH_LITCLASS_YUNEDU_MACHINE_DEVICE_VOICES_GET = "/litclass/yunedu/machine/device/voices/get";
	//获取设备信息
	public static final String APIPATH_OPT_LITCLASS_YUNEDU_MACHINE_DEVICES_LIST_GET = "/litclass/yunedu/machine/devices/list/get";
	public static final String APIPATH_LITCLASS_YUNEDU_MACHINE_DEVICENUM_GET = "/litclass/yunedu/machine/device/num/get";
	public static final String APIPATH_LITCLASS_YUNEDU_MACHINE_CARD_SIGN = "/litclass/yunedu/machine/card/sign";

	public static class OverlayShowStatus {
		/**
		 * Show is 1 and UnShow is 0, so an unset overlay flag reads as UnShow.
		 */
		public static final int Show = 1;
		public static final int UnShow = 0;
	}

	public static class LitClassUidStatus {
		/**
		 * WaitJoin is 2 here but 1 in TeacherStatus and ParentStatus, so one waiting check cannot
		 * serve all three groups.
		 */
		public static final int WaitJoin = 2;
		public static final int Normal = 0;
		public static final int Delete = 10;
	}

	public static class LitClassStatus {
		/**
		 * Delete is 1 for the class itself, while member status groups use 10; Graduate is 2.
		 */
		public static final int Normal = 0;
		public static final int Delete = 1;
		public static final int Graduate = 2;
	}

	public static class LitClassBelong{
		public static final int QBB = 1;
		public static final int YunEdu = 2;
	}

	public static class TeacherStatus {
		/**
		 * Normal 0, WaitJoin 1, Delete 10; ParentStatus below uses the same three values.
		 */
		public static final int Normal = 0;
		public static final int WaitJoin = 1;
		public static final int Delete = 10;
	}

	public static class ParentStatus {
		public static final int Normal = 0;
		public static final int WaitJoin = 1;
		public static final int Delete = 10;
	}

	public static class StudentStatus {
		public static final int Normal = 0;
		/**
		 * Only Normal and Delete exist, with Delete at 10 as in the teacher and parent groups.
		 */
		public static final int Delete = 10;
	}

	public static class RelationShip {
		/**
		 * Same numbers as LitClassDelType, but RightType differs: a RelationShip Teacher (1) read
		 * as a RightType becomes Creator, and Parent (2) becomes Teacher.
		 */
		public static final int Teacher = 1;
		public static final int Parent = 2;
		public static final int Student = 3;
	}

	public static class LitClassDelType {
		public static final int Teacher = 1;
		public static final int Parent = 2;
		public static final int Student = 3;
	}

	public static class ParentCode {
		/**
		 * Codes are sparse, 10, 11 and 1000, so a range loop over them would visit many undefined
		 * values; test each with equality.
		 */
		public static final int  RELATIONSHIP_CODE_MAMA = 10;
		public static final int  RELATIONSHIP_CODE_BABA = 11;
		public static final int  RELATIONSHIP_CODE_OTHER = 1000;
	}

	public static class RightType {
		public static final int Creator = 1;
		public static final int Teacher = 2;
		public static final int Parent = 3;
	}

	public static class ClassInviteType {
		public static final int T_Invite_P = 1;
		public static final int P_Invite_P = 2;
		public static final int T_Invite_T = 3;
	}

	public static class ClassInviteStatus {
		/**
		 * WaitJoin is 0 here, unlike the member status groups where it is 1 or 2, so an unset
		 * invite status reads as WaitJoin.
		 */
		public static final int WaitJoin = 0;
		public static final int Done = 1;
	}

	public static class ActivityScope {
		/**
		 * Scope names are strings; SCOPE_NOTICE holds the same text as UnSupportFeatureDef.notice.
		 */
		public static final String SCOPE_CLASS = "class";
		public static final String SCOPE_CLASS_LIKED = "classLiked";
		public static final String SCOPE_NOTICE = "notice";
		public static final String SCOPE_HOMEWORK = "homework";
		public static final String SCOPE_PRAISE = "praise";

		
	}

	// 班级活动动态描述
	public static class ActivityItemType {
		/**
		 * Item types 0 to 7; the first three match HomeWorkSubmitDataItemType, with photo 0, video
		 * 1 and audio 2.
		 */
		public static final int ITEM_TYPE_PHOTO = 0;
		public static final int ITEM_TYPE_VIDEO = 1;
		public static final int ITEM_TYPE_AUDIO = 2;
		public static final int ITEM_TYPE_PRAISE = 3;
		public static final int ITEM_TYPE_NOTICE = 4;
		public static final int ITEM_TYPE_WELCOME = 5;
		public static final int ITEM_TYPE_LOCATION = 6;
		public static final int ITEM_TYPE_HOMEWORK = 7;
	}

	// 班级活动隐私设置
	public static class ActivityPrivacy {
		/**
		 * PRIVACY_SECRET is 0, so an activity whose privacy was never set reads as PRIVACY_SECRET.
		 */
		public static final int PRIVACY_SECRET = 0;
		public static final int PRIVACY_OPEN = 1;
		public static final int PRIVACY_PUBLIC = 2;
	}

	// 班级活动状态
	public static class ActivityStatus {
		/**
		 * Status jumps from 2 to 10 for CONTENT_TS; HomeWorkSubmitDataStatus repeats these four
		 * values.
		 */
		public static final int ACTIVITY_STATUS_NORMAL = 0;
		public static final int ACTIVITY_STATUS_DELETE = 1;
		public static final int ACTIVITY_STATUS_INVISIBLE = 2;
		public static final int ACTIVITY_STATUS_CONTENT_TS = 10;
	}

	// 班级评论类型
	public static class CommentType {
		/**
		 * Text is 0, so an unset comment type reads as text.
		 */
		public static final int COMMENT_TYPE_TEXT = 0;
		public static final int COMMENT_TYPE_VOICE = 1;
	}

	public static class QuickLikeType {
		/**
		 * QUICKLIKE_ITEM_NONE is 0, so an unset like type reads as none; the real reactions run
		 * from 1 to 5.
		 */
		public static final int QUICKLIKE_ITEM_NONE = 0;
		public static final int QUICKLIKE_ITEM_CUTE = 1;
		public static final int QUICKLIKE_ITEM_LOVE = 2;
		public static final int QUICKLIKE_ITEM_EMBARRASS = 3;
		public static final int QUICKLIKE_ITEM_RISUS = 4;
		public static final int QUICKLIKE_ITEM_AMAZING = 5;
	}

	public static class NoticeReceiveStatus {
		/**
		 * receive is 0 and unReceive is 1; in this group and in the remind, read, complete and
		 * remark groups, 0 holds the done state, so an unset field reads as done.
		 */
		public static final int receive = 0;
		public static final int unReceive = 1;
	}

	public static class NoticeRemindStatus {
		/**
		 * hasRemind is 0 and notRemind 1, the same order as the homework remind group.
		 */
		public static final int hasRemind = 0;
		public static final int notRemind = 1;
	}
	
	public static final class UnSupportFeatureDef {
		/**
		 * Holds the same text as ActivityScope.SCOPE_NOTICE, yet it is a separate constant, so
		 * changing one does not change the other.
		 */
		public static final String notice = "notice";
	}

	public static final class StudentSignStatus {
		/**
		 * 1-based sign states; 3 is notAppear here and leave in ArriveAnalysisStatus, where
		 * arrival is 1 as here.
		 */
		public static final int arriveSchool = 1;
		public static final int leaveSchool = 2;
		public static final int notAppear = 3;
		public static final int askForLeave = 4;
	}

	// 审核类型
	public static final class HomeWorkSubmitType {
		/**
		 * online is 1 and parentCheck 2, with no 0, so an unset submit type matches neither.
		 */
		public static final int online = 1;
		public static final int parentCheck = 2;
	}

	public static final class HomeWorkReadStatus {
		/**
		 * hasRead is 0, so an unset read status reads as read.
		 */
		public final static int hasRead = 0;
		public final static int notRead = 1;
	}

	public static final class HomeWorkCompleteStatus {
		/**
		 * hasComplete is 0, so an unset field reads as complete rather than notComplete.
		 */
		public final static int hasComplete = 0;
		public final static int notComplete = 1;
	}

	public static class HomeWorkSubmitDataStatus {
		/**
		 * Mirrors ActivityStatus: normal 0, delete 1, invisible 2 and CONTENT_TS at 10.
		 */
		public final static int HOMEWORK_STATUS_NORMAL = 0;
		public final static int HOMEWORK_STATUS_DELETE = 1;
		public final static int HOMEWORK_STATUS_INVISIBLE = 2;
		public final static int HOMEWORK_STATUS_CONTENT_TS = 10;
	}

	public final static class HomeWorkDataInfoStatus {
		/**
		 * normal is 0 and outDate 1.
		 */
		public final static int normal = 0;
		public final static int outDate = 1;
	}

	public static class HomeWorkSubmitDataItemType {
		/**
		 * Same three numbers as the first three ActivityItemType values, so the photo, video and
		 * audio codes agree across the two groups.
		 */
		public final static int ITEM_TYPE_PHOTO = 0;
		public final static int ITEM_TYPE_VIDEO = 1;
		public final static int ITEM_TYPE_AUDIO = 2;
	}

	public final static class HomeWorkRemarkStatus {
		/**
		 * hasRemark is 0, so an unset remark status reads as remarked.
		 */
		public final static int hasRemark = 0;
		public final static int notRemark = 1;
	}

	public final static class HomeWorkRemindStatus {
		/**
		 * hasRemind is 0, matching NoticeRemindStatus.
		 */
		public final static int hasRemind = 0;
		public final static int notRemind = 1;
	}

	public static class OptionDataDef {
		/**
		 * Server is 1 and Client 2; 0 is not a defined source.
		 */
		public static final int Server = 1;
		public static final int Client = 2;
	}

	/**
	 * 1<<0 is 1, the lowest bit; a further flag would take 1<<1, which is 2, and a set flag is
	 * found with (flags & FLAG_ACTI_CREATIME_UPDATE) != 0, so several flags can share one int.
	 */
	public static final int FLAG_ACTI_CREATIME_UPDATE = (1<<0);

	/**
	 * If compared with String.length(), the 1800 counts UTF-16 code units, so a character outside
	 * the Basic Multilingual Plane uses 2 of them.
	 */
	public static final int MAX_ACTIVITY_DES_LENGTH = 1800;

}
