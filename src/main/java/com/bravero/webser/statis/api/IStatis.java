/*
 * Shared constants for statistics features: four request path strings and nested holder classes of
 * numeric codes. Nothing here has behaviour; callers compare stored or received numbers against
 * these fields, so changing a value changes what existing data means.
 */
package com.bravero.webser.statis.api;

/**
 * Statis相关接口
 * 
 *
 */
public interface IStatis {

	public static final String APIPATH_OPT_STATIS_ADD_IMEI_INFO_LIST = "/opt/statis/info/add/imei/info/list";
	public static final String APIPATH_OPT_STATIS_GET_IMEI_INFO_LIST = "/opt/statis/info/get/imei/info/list";

	public static final String APIPATH_OPT_STATIS_BI_CONFIG_LIST_GET = "/opt/statis/bi/config/list/get";
	
	public static final String APIPATH_OPT_STATIS_INFO_LIST_GET = "/opt/statis/info/config/list/get";

	/**
	 * The codes skip 1, so a value of 1 matches none of these names.
	 */
	public static class SearchLogType {

		public static final int Library = 0;
		public static final int Sale = 2;
		public static final int Community = 3;
		public static final int Activity = 4;
		public static final int LitClassActivity = 5;
	}
	
	public static class Viscocity {

		public static final int New = 0;
		public static final int HighActive = 1;
		public static final int MidActive = 2;
		public static final int LowActive = 3;
		public static final int HighAlert = 4;
		public static final int MidAlert = 5;
		public static final int LowAlert = 6;
		public static final int Lost = 7;

	}
	
	/**
	 * Hour and Day are 1 and 2 here but 0 and 1 in MarketChannelAnalysisType, so the two sets are
	 * not interchangeable.
	 */
	public static class SystemStatisCacheDataType{
		public static final Integer Hour = 1;
		public static final Integer Day = 2;
	}
	
	public static class MarketChannelAnalysisType{
		public static final Integer Hour = 0;
		public static final Integer Day = 1;
	}
	
	public static class MarketChannelAnalysisSort{
		public static final Integer DESC = 1;
		public static final Integer ASC = 2;
	}
	
	/**
	 * activityTip is a primitive int while AD is an Integer, unlike the other holders, which each
	 * use one type throughout.
	 */
	public static class StatisWhiteUserType{
		//运营活动点提示白名单类型
		public static final int activityTip = 1;
		//广告推荐白名单类型
		public static final Integer AD = 2;
	}
}
