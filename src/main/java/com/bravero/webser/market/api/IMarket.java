/*
 * Shared constants for the market module: request paths, OS and category codes, codes for IDFA
 * sources and channels, status flags, and ad type and channel numbers. Nested static classes group
 * constants that belong to one source or ad platform. Numbers are not unique across groups. For
 * example, 2015 is both IDFA_CHANNEL_WAPS and IDFA_CHANNEL_BAIDUAD.IOS, and 2016 is both
 * IDFA_CHANNEL_ZHT and MARKET_AD_TYPE_CHANNEL.TOUTIAO_A. So a bare number only has meaning once
 * the group is known.
 */
package com.bravero.webser.market.api;

public class IMarket {
	/**
	 * Path strings are compared exactly as written. Note that APIPATH_APP_ADD ends in Add with a
	 * capital A, while the other paths are all lower case.
	 */
	public final static String APIPATH_APP_ADD = "/market/app/Add";
	public final static String APIPATH_APP_REMOVE = "/market/app/remove";
	public final static String APIPATH_APP_UPDATE = "/market/app/update";
	public final static String APIPATH_APP_LIST = "/market/app/list";
	public final static String APIPATH_OPT_APP_LIST = "/market/opt/app/list";
	public final static String APIPATH_OPT_QBB_DOWNLOAD_LIST = "/market/opt/qbb/download/list";

    public final static String APIPATH_OPT_MARKET_BAIDUAD_DEVICE_RECEIVE = "/market/opt/baiduad/device/receive";

    public final static String APIPATH_INTERNAL_MARKET_AD_TRANSFORM_ADD = "/market/internal/market/ad/transform/add";
	
	/**
	 * Client OS codes start at 0 and run without gaps to 4. They differ from MARKET_AD_OS_TYPE:
	 * Android is 0 here but 2 there.
	 */
	public final static int CLIENT_OS_ANDROID = 0;
	public final static int CLIENT_OS_IPHONE = 1;
	public final static int CLIENT_OS_WEIXIN = 2;
	public final static int CLIENT_OS_OTHERS = 3;
    public final static int CLIENT_OS_PCTOOL = 4;
	
	public final static int APP_CATEGORY_APPLICATION = 0;
	public final static int APP_CATEGORY_GAME = 1;


    /**
     * These source codes, 0 to 6, say where an IDFA came from. They are separate from the
     * four-digit channel numbers below.
     */
    public final static int IDFA_FROM_QBB = 0;
    public final static int IDFA_FROM_QIANKA = 1;
    public final static int IDFA_FROM_JRTOUTIAO = 2;
    public final static int IDFA_FROM_GDT = 3;
    public final static int IDFA_FROM_ATM = 4;
    public final static int IDFA_FROM_WAPS = 5;
    public final static int IDFA_FROM_ZHT = 6;

    /**
     * Declared as boxed Integer. Values like 2013 are outside the Integer cache range of -128 to
     * 127, so compare them with equals, not ==.
     */
    public static final Integer IDFA_CHANNEL_QIANKA = 2013;
    public static final Integer IDFA_CHANNEL_ATM = 2014;
    public static final Integer IDFA_CHANNEL_WAPS = 2015;
    public static final Integer IDFA_CHANNEL_ZHT = 2016;

    /**
     * GDT channel numbers mix the 2010–2012 range and the 3012–3013 range, so a range check cannot
     * tell GDT channels apart from the other groups.
     */
    public static class IDFA_CHANNEL_GDT {

        public static final int CQTJ_ANDROID = 2010;
        public static final int WXPYQ = 2011; //微信朋友圈
        public static final int CQTJ_TBS = 2012;
        public static final int SHYC = 3012;
        public static final int LY = 3013;
    }

    public static class IDFA_CHANNEL_BAIDUAD {
        public static final int IOS = 2015;
    }

    /**
     * Boxed Integer flags, 0 or 1. Because the type is boxed, equals is needed when comparing
     * against values from storage.
     */
    public final static Integer IDFA_CHANNEL_STATUS_UNFINISHED = 0;
    public final static Integer IDFA_CHANNEL_STATUS_FINISHED = 1;

    public static class IMEI_CHANNEL_XIAOMI {
        public static final String convType = "APP_ACTIVE";
        public static final String customerId = "YOUR_XIAOMI_CUSTOMER_ID";
        public static final int channel = 1015;
    }

    /**
     * Primitive ints, unlike the boxed channel status flags above, so these compare safely with
     * ==.
     */
    public final static int DEVICE_IP_STATUS_UNACTIVE = 0;
    public final static int DEVICE_IP_STATUS_ACTIVE = 1;

    public static class GDT_APPID_TYPE {
        public static final String ANDROID = "YOUR_GDT_ANDROID_APP_ID";
        public static final String IOS = "YOUR_GDT_IOS_APP_ID";
    }

    public static class ADVER_ACCOUNT {
        public final static String CQTJ = "YOUR_CQTJ_ACCOUNT_ID";
        public final static String TBS = "YOUR_TBS_ACCOUNT_ID";
        public final static String WXPYQ = "YOUR_WXPYQ_ACCOUNT_ID";
        public final static String LY = "YOUR_LY_ACCOUNT_ID";
        public final static String SHYC = "YOUR_SHYC_ACCOUNT_ID";
    }

    /**
     * Shares its member names with MARKET_AD_TYPE_CHANNEL. For example, TOUTIAO_B is 1003 here and
     * 2020 there. Only the shared names link the two classes.
     */
    public static class MARKET_AD_TYPE {
        public final static int WEIBO = 1002;
        public final static int TOUTIAO_A = 1001;
        public final static int TOUTIAO_B = 1003;
        public final static int TOUTIAO_C = 1004;
    }

    public static class MARKET_AD_TYPE_CHANNEL {
        public final static int WEIBO = 2018;
        public final static int TOUTIAO_A = 2016;
        public final static int TOUTIAO_B = 2020;
        public final static int TOUTIAO_C = 2021;
    }

    /**
     * Starts at 1, not 0. iOS is 1, which matches CLIENT_OS_IPHONE, but Android is 2 here against
     * 0 in the client codes.
     */
    public static class MARKET_AD_OS_TYPE {
        public final static int ios = 1;
        public final static int android = 2;
        public final static int wp = 3;
        public final static int others = 4;
    }
}
