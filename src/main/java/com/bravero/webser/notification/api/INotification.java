/*
 * Holds only constants for the notification API: action codes for what opening a notification
 * does, client codes for system notifications, notification type codes, read-status values, one
 * error code and request paths. It has no methods and no state, so callers read every value
 * statically and a changed number changes what any stored or sent code means.
 */
package com.bravero.webser.notification.api;

public class INotification {

	/**
	 * Action codes are not contiguous: they run 0 to 4 and then jump to 10, so a check that
	 * accepts only 0 to 4 would reject the last one.
	 */
	public static final int SN_ACTION_NONE = 0;			//没有响应动作
	public static final int SN_ACTION_SHOW_TEXT = 1;	//显示文本
	public static final int SN_ACTION_SHOW_URL_WEBVIEW = 2;	//使用Webview显示指定的Url
	public static final int SN_ACTION_SHOW_URL_BROWSER = 3;	//使用PC浏览器显示指定的URL
	public static final int SN_ACTION_SHOW_URL_QBB6 = 4;	//使用QBB客户端显示指定的URL，通常是调用QBB的API或打开QBB的内部Activity
	public static final int SN_ACTION_SHOW_MODEL = 10;	//案例
	
	//对应NT_SYS 系统消息
	public static final int SN_CLIENT_ALL = 0;		//所有版本
	/**
	 * The specific platforms take 1 to 3; 0, declared just above, stands for every version rather
	 * than for "no client".
	 */
	public static final int SN_CLIENT_IOS = 1;		//iOS版本
	public static final int SN_CLIENT_ANDROID = 2;	//Android版本
	public static final int SN_CLIENT_PC = 3;		//PC版本（Web版本）
	
	//最近的SN_FORUM_USER_LIMIT_DAYS天，有公开内容才能在论坛显示
	public static final int SN_FORUM_USER_LIMIT_DAYS = 20;

	/**
	 * Group codes 1 to 3 are a separate numbering from the NT_ type codes below, so a group value
	 * must never be compared with a type value.
	 */
	public static class NotiGroupType{
		public static final int COMMUNITY = 1;//宝社区
		public static final int LIBRARY = 2;//宝库
		public static final int MAIMAI = 3;//麦麦
	}
	
	/**
	 * Type codes are grouped by thousands: library ones are 5001 to 5004, relative ones 7001 to
	 * 7003 and community ones 9001 to 9006, so integer division by 1000 gives the family, e.g.
	 * 5003 / 1000 = 5.
	 */
	public static final int NT_SYS = 1000;					//系统消息
	public static final int NT_NEW_COMMENT = 3001;			//新评论
	public static final int NT_NEW_ACTIVITY = 3002;			//新案例
	public static final int NT_NEW_QUICKLIKE = 3003;		//新点赞
	public static final int NT_NEW_POST = 4001;
	public static final int NT_NEW_LIB_COMMENT = 5001;		//宝库评论回复
	public static final int NT_LIBRARY_LIKE_COMMENT = 5002;	//宝库评论点赞
	public static final int NT_LIBRARY_REPLY2COMMENT = 5003;//宝库评论对评论回复
	public static final int NT_LIBRARY_REPLY2REPLY = 5004;//宝库回复对回复回复
	public static final int NT_SYS_EVENT = 6000;
	public static final int NT_NEW_RELATIVE_BINDED = 7001;		//有新亲友绑定
	public static final int NT_NEW_RELATIVE_INVITED = 7002;		//有新亲友邀请
	public static final int NT_BABY_INVITATION = 7003;			//亲友孕记录邀请
	public static final int NT_NEW_MALL_LOGISTICS = 8000;	//商城：老板开始发货
	public static final int NT_MAIMAI = 8001;	//麦麦消息

	public static final int NT_COMMUNITY_FOLLOW = 9001;		//宝社区：关注了你
	public static final int NT_COMMUNITY_LIKE_COMMENT = 9002;		//宝社区：赞了你的评论
	public static final int NT_COMMUNITY_LIKE_POST = 9003;		//宝社区：赞了你的文章
	public static final int NT_COMMUNITY_REPLY2COMMENT = 9004;	//宝社区：评论并回复了你
	public static final int NT_COMMUNITY_REPLY2REPLY = 9005;	//宝社区：回复了评论
	public static final int NT_COMMUNITY_COMMENT_POST = 9006;	//宝社区：评论了你的帖子

	public static final int NT_AVOID = 80000000;

	/**
	 * Read state is a two-value flag, 0 for unread and 1 for read.
	 */
	public static final int STATUS_UNREADED = 0;
	public static final int STATUS_READED = 1;
	
	/**
	 * This error code has the same value, 4001, as NT_NEW_POST, so an error code and a type code
	 * must not be stored in the same field.
	 */
	public static final int ERR_SYSTEM_NOTIFICATION_NOT_EXISTED = 4001;
	
	/**
	 * User-side paths start with /notification/, while the operator-side ones below start with
	 * /opt/.
	 */
	public static final String APIPATH_NOTIFICATION_GET = "/notification/get";
	public static final String APIPATH_NOTIFICATION_REMOVE = "/notification/remove";//清理消息
	public static final String APIPATH_NOTIFICATION_SYS_REMOVE = "/notification/sys/remove";//清理系统消息

	public static final String APIPATH_NOTIFICATION_GROUP_GET = "/notification/group/get";//根据消息类型分组取回值
	public static final String APIPATH_OPT_SYSTEM_NOTIFICATION_GET = "/opt/system/notification/get";
	public static final String APIPATH_OPT_SYSTEM_NOTIFICATION_SYS_CREATE = "/opt/system/notification/sys/create";
	public static final String APIPATH_OPT_SYSTEM_NOTIFICATION_SYS_PUBLISH = "/opt/system/notification/sys/publish";
	/**
	 * Unlike the three paths above it, this one sits under /opt/mms rather than
	 * /opt/system/notification.
	 */
	public static final String APIPATH_OPT_MMS_OPT_LOG_LIST_GET = "/opt/mms/log/list/get";
	
}
