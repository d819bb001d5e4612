/*
 * Holds shared constants only: three news status codes and the request paths for the news
 * endpoints.
 */
package com.bravero.webser.news.api;

public class INews {
	/**
	 * Status codes are plain ints rather than an enum, so any int can be stored; only 0, 1 and 2
	 * are named here.
	 */
	public final static int NEWS_STATUS_WAITING_PUBLISH = 0;
	//发布中  发送消息后
	public final static int NEWS_STATUS_PUBLISHING = 1;
	//已发布   
	public final static int NEWS_STATUS_PUBLISHED = 2;
	
	/**
	 * The first three paths share the /opt/news prefix, the other four the /news prefix.
	 */
	public final static String APIPATH_OPT_NEWS_GET_BY_STATUS = "/opt/news/get/by/status";
	public final static String APIPATH_OPT_NEWS_ADD = "/opt/news/add";
	public final static String APIPATH_OPT_NEWS_DELETE_BY_ID = "/opt/news/del/by/id";
	public final static String APIPATH_FAVORITE_ADD = "/news/favorite/add";
	public final static String APIPATH_FAVORITE_DEL = "/news/favorite/del";
	public final static String APIPATH_FAVORITE_GET = "/news/favorite/get";
	public final static String APIPATH_NEWS_GET = "/news/get";
}
