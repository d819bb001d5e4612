/*
 * Integer codes that name external SDK and platform setups, such as push, payment, mini-program,
 * public-account, identity and cloud services. They are held as public static final int constants,
 * with no methods or state. The codes fall into number ranges: 100 to 104, 1000 to 1006, 2001 to
 * 2006, 3001 to 3003, 5000 to 5018, 6001, 7001, and 10000 to 10006. Every value is distinct, so a
 * code maps back to exactly one constant.
 */
package com.bravero.webser.config.api;

public class IConfig {
	/**
	 * These are compile-time constants, so their values are copied into any class that reads them;
	 * changing one requires recompiling every user.
	 */
	public static final int OPEN_SDK_BAIDU_YUN = 100;			//百度云推送
	public static final int OPEN_SDK_XINGE_YUN = 101;			//信鸽云推送
	public static final int OPEN_SDK_GETUI_YUN = 102;			//个推云推送
	public static final int OPEN_SDK_XIAOMI_SEND = 103;  //小米推送
	public static final int OPEN_SDK_HUAWEI_SEND = 104;//华为推送
	
	public static final int OPEN_SDK_WXPAY_API = 1001;//微信支付API
	public static final int OPEN_SDK_WXPAY_MP_API = 1002;//公众号微信支付API
	public static final int OPEN_SDK_WXPAY_MP_BAOPAI_API = 1003;
	
	public static final int OPEN_SDK_WEAPP_API = 1004;//微信小程序
    public static final int OPEN_SDK_MINIPROGRAM_API = 1005;//小程序
    public static final int OPEN_SDK_ZHAWEAPP_API = 1006;
	/**
	 * This constant is declared after 1006 but numbered 1000, so source order here is not numeric
	 * order; look codes up by value, not by position.
	 */
	public static final int OPEN_SDK_ALIPAY_API = 1000;//支付宝
	
	public static final int OPEN_SDK_ZHELIANG_API = 5000;
	public static final int OPEN_SDK_HAITUN_API = 5002;
	public static final int OPEN_SDK_HAITUN_HZ_API = 5018;
	public static final int OPEN_SDK_PAPAGOU_API = 5010;
	public static final int OPEN_SDK_OULETONG_API = 5011;
	public static final int OPEN_SDK_YUOU_API = 5012;
	public static final int OPEN_SDK_NISU_API = 5013;
	public static final int OPEN_SDK_GEGEJIA_API = 5014;
	public static final int OPEN_SDK_KADANG_API = 10000;
	public static final int OPEN_SDK_XIMALAYA = 10005;	//喜马拉雅
	
	public static final int OPEN_SDK_YS_VIDEO = 7001;
	
	public static final int OPEN_SDK_IDCARD_VERIFY_API = 6001;//身份证识别
	
	public static final int OPEN_SDK_CQTJ = 2001;//CQTJ微信公众账号
	public static final int OPEN_SDK_CQTJ_ANDROID = 2005;// CQTJ ANDROID PACKAGE NAME
	public static final int OPEN_SDK_SHYC = 2002;  //SHYC微信公众账号
	public static final int OPEN_SDK_LY = 2004;    //LY微信公众号
	public static final int OPEN_SDK_WXPYQ = 2003; //微信朋友圈公众账号
	public static final int OPEN_SDK_TBS_ANDROID = 2006;
	
	public static final int OPEN_SDK_DH3T_PRODUCT = 3001;
	public static final int OPEN_SDK_DH3T_MARKET = 3002;
	public static final int OPEN_SDK_DH3T_MARKET2 = 3003;

	public static final int OPEN_SDK_ALIYUN_ONS = 10002; // 阿里云消息队列ONS
	public static final int OPEN_SDK_ALI_BAICHUAN_IM = 10003; // 阿里云百川IM
	public static final int OPEN_SDK_ALI_STS = 10004; // 阿里云STS相关配置
	
	public static final int OPEN_SDK_PG = 10006;
}
