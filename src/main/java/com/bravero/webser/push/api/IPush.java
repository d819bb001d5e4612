package com.bravero.webser.push.api;

/**
 * The SENDER_* values are not declared in numeric order: XIAOMI 4 comes before GETUI 3, and
 * HUAWEI_HMS 6 before HUAWEI 5. The number alone identifies a sender, so a new one needs an unused
 * value.
 */
public class IPush {
	// 苹果推送，打开
	public static final String APIPATH_APNS_ON = "/apns/on";
	// 苹果推送，关闭
	public static final String APIPATH_APNS_OFF = "/apns/off";
	// 个推安卓推送，打开
	public static final String APIPATH_PUSH_ON_GETUI = "/push/on/getui";
	// 安卓推送，关闭
	public static final String APIPATH_PUSH_OFF = "/push/off";
	// 华为安卓推送，打开
	public static final String APIPATH_PUSH_ON_HUAWEI = "/push/on/huawei";
	// 小米安卓推送，打开
	public static final String APIPATH_PUSH_ON_XIAOMI = "/push/on/xiaomi";
	
	// 发送标识-苹果apns推送
	public static final int SENDER_APNS = 0;
	// 发送标识-自建bccs推送
	public static final int SENDER_BCCS = 1;
	// 发送标识-腾讯信鸽推送
	public static final int SENDER_XINGE = 2;
	//小米安卓推送
	public static final int SENDER_XIAOMI = 4;
	//个推推送
	public static final int SENDER_GETUI = 3;
	//华为推送hms
	public static final int SENDER_HUAWEI_HMS = 6;
	// 发送标识-华为安卓推送
	public static final int SENDER_HUAWEI = 5;
	// push_type 系统通知
	public static final int PUSH_TYPE_SYSNOTI = 10000;
	// push_type 新消息类型
	public static final int PUSH_TYPE_MSG = 10001;
	// push_type 阅读发现类型
	public static final int PUSH_TYPE_NEWS = 10002;
	// push_type 兔妈圈类型
	public static final int PUSH_TYPE_FORUM = 10003;
	// push_type 百科类型
	public static final int PUSH_TYPE_LIBRARY = 10004;
	// push_type 通用社区类型
	public static final int PUSH_TYPE_COMMUNITY = 10005;
	// push_type 宝宝脉脉类型 
	public static final int PUSH_TYPE_MAIMAI = 10006;
	// push_type IM类型 
	public static final int PUSH_TYPE_IM = 10007;
	
	// push_action 无操作
	public static final int PUSH_ACTION_NONE = 0;
	// push_action 聊天消息
	public static final int PUSH_ACTION_MSG = 1;
	// push_action 阅读发现
	public static final int PUSH_ACTION_NEWS = 2;
	// push_action 兔妈圈
	public static final int PUSH_ACTION_FORUM = 3;
	// push_action im聊天
	public static final int PUSH_ACTION_IM = 4;

	// 推送优先级
    public static class Priority {
        /**
         * A lower number means a more urgent push: INSTANT 0, NORMAL 1, LOW 2.
         */
        public static final int INSTANT = 0;  //即时
        public static final int NORMAL = 1;   //普通
        public static final int LOW = 2;      //低级
    }



    //华为HMS消息类型
    public static class HWHMSMessageType {
		/**
		 * 通知消息
		 */
		public static final int TC = 1;
		/**
		 * TZL is 3, and this class defines no message type with value 2.
		 */
		public static final int TZL = 3;
	}
	
	/**
	 * 通知栏消息的点击行为
	 */
	public static class HWHMSActionType {
		
		/**
		 * 自定义行为
		 */
		public static final int SeifDef = 1;
		
		/**
		 * 打开URI，如浏览器
		 */
		public static final int OpenUrl = 2;
		
		/**
		 * 点击打开APP页面
		 */
		public static final int OpenApp = 3;
		
	}
	
}
