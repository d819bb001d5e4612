/*
 * Constants for the market event: registration codes, codes for the type of user, and the request
 * paths of its endpoints.
 */
package com.bravero.webser.event.market;

public class IEventMarket {
	
	public static final int UNREGISTERED = 0;
	
	public static final int REGISTERED = 1;
	
	//新老用户
	public static final int USER_TYPE_NEW = 0;
	/**
	 * The user type codes 0 and 1 have the same values as UNREGISTERED and REGISTERED, so only the
	 * field that holds a value tells the two sets apart.
	 */
	public static final int USER_TYPE_OLD = 1;
	
	// api path
	public final static String APIPATH_EVENT_MARKET_INVITER_ADD = "/event/market/inviter/add";
	
	/**
	 * These paths use the /event/market prefix, not the /eventinvite prefix used in IEventInvite.
	 */
	public final static String APIPATH_EVENT_MARKET_TARGET_USER_JUDGE = "/event/market/target/user/judge";
	
	public final static String APIPATH_EVENT_MARKET_FOLLOWER_ADD = "/event/market/follower/add";

	public final static String APIPATH_EVENT_MARKET_FOLLOW_LIST_GET = "/event/market/follow/list/get";
	
	public final static String APIPATH_EVENT_MARKET_USER_INFO_GET = "/event/market/user/info/get";
	
	
	
	public final static String APIPATH_EVENT_MARKET_INVITE_TOPLIST_GET = "/event/market/invite/toplist/get";
	

}
