/*
 * Constants for the invite event: integer codes for settlement status and list status, and the
 * request paths of its endpoints.
 */
package com.bravero.webser.event.invite;

public class IEventInvite {
	
	/**
	 * The settlement codes (0 wait, 1 success) have the same values as the list codes below, so a
	 * stored 1 can be read only by knowing which pair it belongs to.
	 */
	public static final int EVENT_INVITE_SETTLEMENT_WAIT = 0;
	
	public static final int EVENT_INVITE_SETTLEMENT_SUCCESS = 1;
	
	public static final int EVENT_INVITE_LIST_UNSUCCESS = 0;
	
	public static final int EVENT_INVITE_LIST_SUCCESS = 1;
	
	// api path
	public final static String APIPATH_EVENTINVITE_LOGIN = "/eventinvite/login";
	/**
	 * These are compile-time String constants, so classes that use them inline the value. After
	 * changing a path, recompile those classes as well.
	 */
	public final static String APIPATH_EVENTINVITE_BIND_ALIPAY = "/eventinvite/bind/alipay";
	public final static String APIPATH_EVENTINVITE_NEW_FOLLOW = "/eventinvite/new/follow";
	public final static String APIPATH_EVENTINVITE_USER_BASICINFO_GET = "/eventinvite/user/basicinfo/get";
	public final static String APIPATH_EVENTINVITE_INVITE_LIST_GET = "/eventinvite/invite/list/get";
	public final static String APIPATH_EVENTINVITE_INCOME_MONTH_SUMMARY = "/eventinvite/income/month/summary";
	public final static String APIPATH_EVENTINVIT_INVITER_INFO_GET = "/eventinvite/inviter/info/get";

}
