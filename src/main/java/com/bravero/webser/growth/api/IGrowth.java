/*
 * Defines the deleted flag for growth records (0 shown, 1 deleted) and the request paths to get
 * (plain and v1), add, update and delete a growth record.
 */
package com.bravero.webser.growth.api;

public class IGrowth {
	//成长是否已经删除，0为正常显示，1为删除
	public static final int GROWTH_NORMAL = 0;
	public static final int GROWTH_DELETED = 1;
	
	
	public static final String APIPATH_GROWTH_GET = "/growth/get";
	public static final String APIPATH_GROWTH_GET_V1 = "/growth/get/v1";
	public static final String APIPATH_GROWTH_ADD = "/growth/add";
	public static final String APIPATH_GROWTH_UPDATE = "/growth/update";
	public static final String APIPATH_GROWTH_DELETE = "/growth/delete";
}
