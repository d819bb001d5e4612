/*
 * Shared constants for generic events. Nested classes hold the status, type, error-code,
 * error-text and award-type values. The outer class holds a colon-separated key name and the route
 * strings for the /event/internal/, /event/generic/ and /event/generic/v1/ endpoints. Every value
 * is a compile-time constant and is inlined into callers, so after an edit every module that
 * refers to it must be recompiled.
 */
package com.bravero.webser.event.generic;

import java.io.Serializable;

public class IEventGeneric implements Serializable {

	/**
	 * A limit in hours: 24 hours is one day, or 24 × 3 600 000 = 86 400 000 milliseconds.
	 */
	public static final int MAX_LIMIT_HOURS = 24;
	/**
	 * 活动状态
	 */
	public static class EventStatus {
		/**
		 * Status values run from 0 to 6 with no gaps and are compared as plain ints, so a new
		 * status takes 7 to stay distinct.
		 */
		public static final int Normal = 0;// 正常状态，未参与
		public static final int OldReject = 1;// 老用户 未返利
		public static final int NewReject = 2;// 新用户 未返利
		public static final int OldSuccess = 3;// 老用户 已返利
		public static final int NewWait = 4;// 新用户未返利，但已注册
		public static final int NewSuccess = 5;// 新用户已返利，已注册
		/**
		 * This Shared is status 6, a separate constant from EventExceptionCode.Shared (15104) and
		 * EventExceptionDes.Shared, even though all three share the name.
		 */
		public static final int Shared = 6;// 已分享
	}

	/**
	 * 活动类型
	 */
	public static class EventType {
		/**
		 * Types reuse small numbers, so 1 means JIAQIN here but OldReject in EventStatus; keep the
		 * class qualifier when comparing.
		 */
		public static final int LAXIN = 0;// 拉新
		public static final int JIAQIN = 1;// 加亲
		public static final int WENJUAN = 2;// 问卷
	}

	/**
	 * 活动异常类型
	 */
	public static class EventExceptionCode {
		/**
		 * Codes form one block from 15100 to 15106, far above the status and type values, so a new
		 * code takes 15107.
		 */
		public static final int OutDate = 15100;// 活动失效
		public static final int Joined = 15101;// 已经存在该手机号的活动记录
		public static final int OldJoined = 15102;// 老用户且没有分享
		public static final int NewJoined = 15103;// 新用户且没有注册
		public static final int Shared = 15104;// 新用户已经分享
		/**
		 * EventExceptionDes has no text for 15105 or 15106; only the first five codes have a
		 * matching field name there.
		 */
		public static final int HAVE_NO_LEFT_DRAW_AWARD_CHANCE = 15105;// 当前用户没有奖券
		public static final int HAVE_DRAW_AWARD_REAL = 15106;// 当前用户获取了真实红包（其实已助力他人多次，可获得真实红包）
	}
	/**
	 * 活动异常描述
	 */
	public static class EventExceptionDes {
		/**
		 * Each text pairs with the EventExceptionCode field of the same name, so OutDate here goes
		 * with 15100; only the name links them.
		 */
		public static final String OutDate = "当前活动已经过期！";
		public static final String Joined = "已经存在该手机号的活动记录！";
		public static final String OldJoined = "已经存在该手机号的活动记录，已注册，但未分享！";
		public static final String NewJoined = "已经存在该手机号的活动记录，但未注册！";
		public static final String Shared = "已经存在该手机号的活动记录，已注册，且已分享！";
	}

	/**
	 * 奖品类型
	 */
	public static class EventAwardType {
		/**
		 * Award types are again 0 and 1, numbers that mean other things in EventStatus and
		 * EventType.
		 */
		public static final int Coupon = 0;// 优惠券
		public static final int Baodou = 1;// 宝豆
	}

	/**
	 * Has no leading slash, unlike every route string below.
	 */
	public static final String EVENT_GENERIC_JOIN_ORDER = "event:generic:join:order";// 活动参与排名

	/**
	 * Internal routes come in enroll/status pairs for addqin, sceneaddqin and addacti that differ
	 * only in the last segment.
	 */
	public static final String APIPATH_EVENT_GENERIC_ADDQIN_ENROLL = "/event/internal/addqin/enroll";

	public static final String APIPATH_EVENT_GENERIC_ADDQIN_STATUS_GET = "/event/internal/addqin/status";
	// 领取逻辑进行
	public static final String APIPATH_EVENT_GENERIC_SCENEADDQIN_ENROLL = "/event/internal/sceneaddqin/enroll";

	public static final String APIPATH_EVENT_GENERIC_SCENEADDQIN_STATUS_GET = "/event/internal/sceneaddqin/status";

	public static final String APIPATH_EVENT_GENERIC_AWARD_DRAW = "/event/internal/award/draw";

	public static final String APIPATH_EVENT_GENERIC_AWARDS_LIST_GET = "/event/internal/award/list";

	/**
	 * The v1 laxin routes add info, read status and run the share action under /event/generic/v1/,
	 * not /event/internal/.
	 */
	public static final String APIPATH_EVENT_GENERIC_V1_LAXIN_INFO_ADD = "/event/generic/v1/laxin/info/add";

	public static final String APIPATH_EVENT_GENERIC_V1_LAXIN_STATUS_GET = "/event/generic/v1/laxin/status/get";

	public static final String APIPATH_EVENT_GENERIC_V1_LAXIN_SHARE_TODO = "/event/generic/v1/laxin/share/todo";
	// 取关和再次关注仍旧生成一条关注记录
	public static final String APIPATH_EVENT_GENERIC_V1_SCENEADDQIN_INFO_ADD = "/event/generic/v1/sceneaddqin/info/add";

	public static final String APIPATH_EVENT_GENERIC_V1_SCENEADDQIN_STATUS_GET = "/event/generic/v1/sceneaddqin/status/get";
	/**
	 * 存储信息data到数据库
	 */
	public static final String APIPATH_EVENT_GENERIC_ADD_AWARD_INFO = "/event/generic/add/award/info";
	/**
	 * 更新status_note状态
	 */
	public static final String APIPATH_EVENT_GENERIC_UPDATE_AWARD_INFO = "/event/generic/submit/award/info";
	/**
	 * 存储信息data到数据库（再日志表里，判断是否重复提交）
	 */
	public static final String APIPATH_EVENT_GENERIC_ISSUBMIT_AWARD_INFO = "/event/generic/isSubmit/award/info";
	/**
	 * 完美加亲B活动 给用户添加一次机会
	 */
	public static final String APIPATH_EVENT_GENERIC_MQB_CHANCE_ADD = "/event/generic/mqb/chance/add";
	/**
	 * 完美加亲B活动 获取用户剩余机会
	 */
	public static final String APIPATH_EVENT_GENERIC_MQB_LEFT_CHANCE_GET = "/event/generic/mqb/left/chance/get";
	/**
	 * 【惊喜不断封】-web版：根据手机号、邮箱、身份证号，查询领奖信息
	 */
	public static final String APIPATH_EVENT_GENERIC_POST_GET = "/event/generic/post/get";
	/**
	 * Post add and get-by-uid share the /event/generic/post/ prefix with the lookup route above
	 * and differ only in the final segments.
	 */
	public static final String APIPATH_EVENT_GENERIC_POST_ADD = "/event/generic/post/add";
	public static final String APIPATH_EVENT_GENERIC_POST_GET_BY_UID = "/event/generic/post/get/by/uid";
	/**
	 * 圣诞节活动，根据手机号和Uid获取领取抽奖机会
	 */
	public static final String APIPATH_EVENT_GENERIC_CHRISTMAS_LEFT_CHANCE_GET = "/event/generic/christmas/left/chance/get";

	/**
	 * 圣诞节活动，根据手机号和Uid领取抽奖机会 +1
	 */
	public static final String APIPATH_EVENT_GENERIC_CHRISTMAS_LEFT_CHANCE_ADD = "/event/generic/christmas/left/chance/add";

	/**
	 * 圣诞节活动，根据手机号和Uid领取抽奖机会 -1
	 */
	public static final String APIPATH_EVENT_GENERIC_CHRISTMAS_LEFT_CHANCE_CUT = "/event/generic/christmas/left/chance/cut";

	/**
	 * 领取红包活动erweima活动码
	 */
	public static final String APIPATH_EVENT_GENERIC_ADDACTI_ENROLL = "/event/internal/addacti/enroll";
	public static final String APIPATH_EVENT_GENERIC_ADDACTI_STATUS_GET = "/event/internal/addacti/status";
	/**
	 * The weixin userinfo add/get pair uses /event/generic/ even though it sits among
	 * /event/internal/ constants.
	 */
	public static final String APIPATH_EVENT_GENERIC_WEIXIN_USER_ADD = "/event/generic/weixin/userinfo/add";
	public static final String APIPATH_EVENT_GENERIC_WEIXIN_USER_GET = "/event/generic/weixin/userinfo/get";
	/**
	 * Confirm, draw and list each repeat the /event/internal/award/ prefix in their own literal,
	 * so moving that prefix means editing all three.
	 */
	public static final String APIPATH_EVENT_GENERIC_AWARD_CONFIRM = "/event/internal/award/confirm";
	/**
	 * 寒冬有“树”招募宝宝接口获取所有宝宝
	 */
	public static final String APIPATH_EVENT_GENERIC_SPRING_FESTIVAL_BABY_INFO_GET = "/event/generic/tree/baby/info/get";
	/**
	 * 获取所有宝宝的评论和赞
	 */
	public static final String APIPATH_EVENT_GENERIC_SPRING_FESTIVAL_COMMENT_ALL_GET = "/event/generic/tree/baby/comments/get";
	/**
	 * 插入对萌宝的评论
	 */
	public static final String APIPATH_EVENT_GENERIC_SPRING_FESTIVAL_COMMENT_ADD = "/event/generic/tree/baby/comment/insert";
	/**
	 * 获取萌宝奖品信息
	 */
	public static final String APIPATH_EVENT_GENERIC_SPRING_FESTIVAL_AWARDS_GET = "/event/generic/tree/baby/awards/get";
	/**
	 * 萌宝提交抽奖结果
	 */
	public static final String APIPATH_EVENT_GENERIC_SPRING_FESTIVAL_AWARDS_RESULT_ADD = "/event/generic/tree/baby/submit/award/info";
	/**
	 * 抽奖插入记录
	 */
	public static final String APIPATH_EVENT_GENERIC_SPRING_FESTIVAL_DRAW_AWARD = "/event/generic/tree/user/award/insert";
	/**
	 * 新建Topic
	 */
	public static final String APIPATH_EVENT_GENERIC_TOPIC_ADD = "/event/generic/topic/add";
	/**
	 * 修改Topic
	 */
	public static final String APIPATH_EVENT_GENERIC_TOPIC_UPDATE = "/event/generic/topic/update";
	/**
	 * 站外分享添加/更新侠义Topic,
	 */
	public static final String APIPATH_EVENT_GENERIC_TOPIC_ADD_OR_UPDATE = "/event/generic/topic/addOrUpdate";
	/**
	 * 根据eventId和uid获取信息
	 */
	public static final String APIPATH_EVENT_GENERIC_TOPIC_GET_BY_EVENTID = "/event/generic/topic/get/eventId";
	/**
	 * 根据eventId和uid获取信息
	 */
	public static final String APIPATH_EVENT_GENERIC_TOPIC_GET_BY_USER = "/event/generic/topic/get/user";

	/**
	 * 邀请有礼获取排名信息
	 */
	public static final String APIPATH_EVENT_GENERIC_INVITEAWARD_RANK_GET = "/event/generic/inviteaward/rank/get";

	/**
	 * The inviteaward routes all begin with /event/generic/inviteaward/ and end in their action,
	 * such as inviter/add or follow/list/get.
	 */
	public static final String APIPATH_EVENT_GENERIC_INVITEAWARD_INVITER_ADD = "/event/generic/inviteaward/inviter/add";

	public static final String APIPATH_EVENT_GENERIC_INVITEAWARD_FOLLOW_LIST_GET = "/event/generic/inviteaward/follow/list/get";

	public static final String APIPATH_EVENT_GENERIC_INVITEAWARD_MAINTAIN_INFO_GET = "/event/generic/inviteaward/maintain/info/get";
	/**
	 * 获取当前用户参与活动的报名信息和领券信息
	 * 
	 */
	public static final String APIPATH_EVENT_GENERIC_JOIN_ORDER_GET = "/event/generic/join/order/get";
	/**
	 * 获取活动配置信息
	 */
	public static final String APIPATH_EVENT_GENERIC_EVENTCONFIG_GET_BY_EVENTCODE = "/event/generic/eventconfig/get/by/eventCode";
	/**
	 * 当前用户是否领取过当前绑定手机号的奖励
	 */
	public static final String APIPATH_EVENT_INTERNAL_AWARD_NEWUSER_PHONE_ISGET = "/event/internal/award/new/user/phone/isget";
	/**
	 * 当前用户领取过红包新增纪录
	 */
	public static final String APIPATH_EVENT_INTERNAL_AWARD_NEWUSER_PHONE_INSERT = "/event/internal/award/new/user/phone/insert";
}
