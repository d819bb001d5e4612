/*
 * Constant holder for the remind service's API paths, the names of its remind categories and the
 * codes for the kinds of mode update. It has no behaviour or state; every member is a static final
 * constant.
 */
package com.bravero.webser.remind.api;

public class IRemind {

	/**
	 * Each path begins with "/remind"; the operations paths carry "/remind/opt" after it. A typo
	 * in one of these strings sends the request to a different endpoint, so keep the text exact.
	 */
	public static final String APIPATH_USER_CONFIG_SET = "/remind/user/config/set";
	public static final String APIPATH_USER_CONFIG_GET = "/remind/user/config/get";
	public static final String APIPATH_UNREAD_COUNT_GET = "/remind/unread_count/get";
	public static final String APIPATH_UNREAD_COUNT_RESET = "/remind/unread_count/reset";
	public static final String APIPATH_OPT_MODE_FLAG_ADD = "/remind/opt/user/mode/modFlag/add";
	public static final String APIPATH_OPT_AD_MODE_FLAG_GETLIST = "/remind/opt/user/ad/mode/modFlag/getList";
	public static final String APIPATH_OPT_MODE_FLAG_GETLIST = "/remind/opt/user/mode/modFlag/getList";
	public static final String APIPATH_OPT_USER_MODE_SWITCH_SET = "/remind/opt/user/mode/switch/set";
	public static final String APIPATH_OPT_REFRESH_MODE_UPDATE = "/remind/opt/user/mode/refresh/update";
	public static final String APIPATH_OPERATE_REMINDREFRESLOG_LIST_GET = "/remind/opt/remindrefreshlog/list/get";

	/**
	 * Twelve of these sixteen strings equal a RemindRes property name, such as "relativeRecom" and
	 * relativeRecom. The exceptions are "all", "idea" and "sale" (RemindRes has saleTip), which
	 * have no counter field of the same name.
	 */
	public static final String TYPE_ALL = "all";
	public static final String TYPE_NEWS = "news";
	public static final String TYPE_IDEA = "idea";
	public static final String TYPE_NOTIFICATION = "notification";
	public static final String TYPE_FORUM = "forum";
	public static final String TYPE_MESSAGE = "message";
	public static final String TYPE_MALL = "mall";
	public static final String TYPE_COMMUNITY = "community";
	public static final String TYPE_EVENT = "event";
	public static final String TYPE_LIBRARY = "library";
	public static final String TYPE_RELATIVE_RECOMMEND = "relativeRecom";
	public static final String TYPE_COUPON = "coupon";
	public static final String TYPE_SALE = "sale";
	public static final String TYPE_MAIMAI = "maimai";
	public static final String TYPE_IM = "im";
	public static final String TYPE_PARENTING = "parenting";
	
	/**
	 * These are boxed Integer constants, not int. Compare them with equals(); == gives the right
	 * answer for 0, 1 and 2 only because Java caches small Integer values.
	 */
	public static final class ModeUpdateType {
		public static final Integer TYPE_OPT = 0;
		public static final Integer TYPE_MALL = 1;
		public static final Integer TYPE_AD = 2;
	}
}
