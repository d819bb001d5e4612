/*
 * Groups constants for the common services. Most are request path strings under /commons for
 * client config, feedback, log submission, cities and provinces, short URLs, app resume and pause,
 * user tags, locations and H5 pages. It also holds the values used with the model key of H5 short
 * links, plus nested classes grouping app name identifiers, title bar style codes, life sub-tab
 * codes, H5 parameter keys and error codes. Every member is static and final, and the class holds
 * no state or behavior.
 */
package com.bravero.webser.commons.api;

public class ICommons {

	/**
	 * 获取配置信息API
	 */
	public static final String APIPATH_CONFIG_GET = "/commons/client/config/get";
	/**
	 * Extends the APIPATH_CONFIG_GET string with a /by/user suffix; the two are separate literals
	 * and neither is built from the other.
	 */
	public static final String APIPATH_CONFIG_GET_BY_USER = "/commons/client/config/get/by/user";
	/**
	 * Path for querying video clip hardware codec support, listed with the config paths.
	 */
	public static final String APIPATH_VIDEOCLIP_HWCODEC_SUPPORT = "/commons/videoclip/hwcodec/support";

	/**
	 * 获取版本信息API
	 */
	public static final String APIPATH_CHECK_APPUPDATE = "/commons/app/update";

	/**
	 * 问题反馈API
	 */
	public static final String APIPATH_FEEDBACK = "/commons/feedback";
	/**
	 * 问题反馈带截图
	 */
	public static final String APIPATH_FEEDBACK_WITH_IMAGE = "/commons/feedback/with/image";
	/**
	 * 日志上传API
	 */
	public static final String APIPATH_LOG_EVENT_V1_SUBMIT = "/commons/log/event/v1/submit";
	/**
	 * Same path as APIPATH_LOG_EVENT_V1_SUBMIT without the /v1 segment.
	 */
	public static final String APIPATH_LOG_EVENT_SUBMIT = "/commons/log/event/submit";
	/**
	 *日志上传API 用WEB数据统计
	 */
	public static final String APIPATH_LOG_EVENT_WEB_SUBMIT = "/commons/internal/log/event/web/submit";

	/**
	 * 国内城市查询
	 */
	public static final String APIPATH_CITY_GET = "/commons/city/get";
	
	/**
	 * 国内省份查询
	 */
	public static final String APIPATH_PROVINCE_GET = "/commons/province/get";
	
	/**
	 * 获取短连接API
	 */
	public static final String APIPATH_SHORTURL_GET = "/commons/shortUrl/get";
	
	/**
	 * 获取原始链接API
	 */
	public static final String APIPATH_ORIGINALURL_GET = "/commons/originalUrl/get";
	
	/**
	 * 更新短连接API
	 */
	public static final String APIPATH_ORIGINALURL_UPDATE = "/commons/originalUrl/update";
	
	/**
	 * APP切换前后台
	 */
	public static final String APIPATH_APP_RESUME = "/commons/app/resume";
	/**
	 * Counterpart of APIPATH_APP_RESUME; the Javadoc above covers both the resume and pause paths.
	 */
	public static final String APIPATH_APP_PAUSE = "/commons/app/pause";

	/**
	 * 获取国际化号码列表API
	 */
	public static final String APIPATH_INTLPHONECODE_GET = "/commons/intlphonecode/get";
	
	/**
	 * 获取短链接列表 纯web方式
	 */
	public static final String APIPATH_SHORTURLLISTRES_GET = "/commons/ShortUrlListRes/get";

    /**
     * 获得默认头像列表
     */
    public static final String APIPATH_DEFAULT_AVATARS_GET = "/commons/default/avatars/get";
	/**
	 * 上报文件不存在的错误日志
	 */
	public static final String APIPATH_REPORT_FILE_NOTEXIT = "/commons/report/file/notexit";
	/**
	 * 上报文件校验MD5的错误日志
	 */
	public static final String APIPATH_REPORT_FILE_WRONG_MD5 = "/commons/report/file/wrong/md5";
	/**
	 * 获得推荐分享给我们的链接统计日志
	 */
	public static final String APIPATH_USER_RECOMMEND_US_REPORT = "/commons/user/recommend/us/report";

	/**
	 * 地理位置收集
	 */
	public static final String APIPATH_AREAITEM_LIST_GET = "/commons/areaitem/list/get";
	/**
	 * This path and the next three have no Javadoc; they cover location upload, WeChat ticket
	 * retrieval, and the config cache clean and config value update.
	 */
	public static final String APIPATH_USER_LOCATION_UPLOAD = "/commons/user/location/upload";
	public static final String APIPATH_WEIXIN_TICKET_GET = "/commons/weixin/ticket/get";
	public static final String APIPATH_CLEAN_CONFIGER_CACHE= "/commons/configer/cache/clean";
	public static final String APIPATH_UPDATE_CONFIGER_VALUE= "/commons/configer/value/update";

	/**
	 * 修改个人tag
	 */
	public static final String APIPATH_USER_TAG_UPDATE = "/commons/user/tag/update";
	/**
	 * Read counterpart of APIPATH_USER_TAG_UPDATE.
	 */
	public static final String APIPATH_USER_TAG_GET = "/commons/user/tag/get";


	/**
	 * The /internal/ segment is only part of the literal path; these constants enforce nothing by
	 * themselves.
	 */
	public static final String APIPATH_INTERNAL_USER_WEIXIN_LOGIN = "/commons/internal/user/weixin/login";
	public static final String APIPATH_INTERNAL_USER_WEIXIN_ADD = "/commons/internal/user/weixin/add";

	/**
	 * Path for the sale area item list, separate from APIPATH_AREAITEM_LIST_GET.
	 */
	public static final String APIPATH_SALE_AREA_ITEM_LIST_GET = "/commons/sale/area/item/list/get";

	/**
	 * 日历节日
	 */
	public static final String APIPATH_CALENDAR_FESTIVAL_ADD = "/commons/calendar/festival/add";

	/**
	 * 获取反馈信息电话和QQ群。
	 **/
	public static final String APIPATH_FEEDBACK_EXTRA_INFO_GET= "/commons/feedback/extra/info/get";

	/**
	 * 直播平台编码
	 */
	public static final String[] LIVE_PLATFORM_CODE = {"10000"};

    /**
     * 生成H5短链接
     */
    public static final String APIPATH_H5PAGE_GENERATE = "/commons/h5Page/save";

    /**
     * 获取H5列表
     */
    public static final String APIPATH_H5PAGE_LIST_GET = "/commons/h5PageList/get";

    /**
     * H5页面用短链接
     **/
    public static final String APIPATH_WEBURL_MODEL_KEY = "model";
    /**
     * The model values from here on go with the APIPATH_WEBURL_MODEL_KEY key, whose value is
     * model; each is matched as an exact, case-sensitive string.
     */
    public static final String APIPATH_WEBURL_MODEL_OPT_H5 = "commonH5";
    //用于各种页面用H5活动、生日提醒、积分兑换
    public static final String APIPATH_WEBURL_MODEL_EVENT = "event";
    public static final String APIPATH_WEBURL_MODEL_MEMBERSHIP_CENTER = "membership_center";
    public static final String APIPATH_WEBURL_MODEL_BAODOU = "baodou";
    public static final String APIPATH_WEBURL_MODEL_EVENT_DETAIL = "event_detail";
    public static final String APIPATH_WEBURL_MODEL_ACTIVITY_LIVE = "activity_live";
    public static final String APIPATH_WEBURL_MODEL_MALL_RECOMMEND_BIRTHDAY = "mall_recommend_birthday";
    public static final String APIPATH_WEBURL_MODEL_MALL_COUPON_DETAIL = "mall_coupon_detail";
    /**
     * Unlike most model values, this and the next use camelCase after mall_, so mall_saleTopic is
     * not the same string as a snake_case form such as mall_sale_topic.
     */
    public static final String APIPATH_WEBURL_MODEL_MALL_SALE_TOPIC = "mall_saleTopic";
    public static final String APIPATH_WEBURL_MODEL_MALL_SALE_GUIDE = "mall_saleItemGuide";
    public static final String APIPATH_WEBURL_MODEL_MALL_RECOMMEND_REPURCHASE = "mall_recommend_repurchase";
    public static final String APIPATH_WEBURL_MODEL_MALL_RECOMMEND_EXPIRECOUPON = "mall_recommend_expirecoupon";
    /**
     * H5_page, commonH5 and eventH5 differ in both spelling and case, and each is a separate model
     * value.
     */
    public static final String APIPATH_WEBURL_MODEL_EVENT_H5_PAGE = "H5_page";
    public static final String APIPATH_WEBURL_MODEL_MALL_IM_BAICHUAN = "mall_im_baichuan";
    public static final String APIPATH_WEBURL_MODEL_EVENT_H5 = "eventH5";
    public static final String APIPATH_WEBURL_MODEL_YUNEDU_LIVE = "yunedu_live";

    /**
     * 上报iMessage表情
     */
    public static final String APIPATH_IMESSAGE_EMOJI_REPORT = "/commons/imessage/emoji/report";

    /**
     * The only path constant here that starts with /web instead of /commons.
     */
    public static final String APIPATH_WEBURL_INFO_GET = "/web/url/info/get";

    /**
     * 各种AppName
     */
    public static class AppName {
        //安卓Qbb6
        public static final String ANDROID = "btime.android";
        //ios Qbb6
        public static final String IOS = "qbb6.iphone";
        //安卓儿科
        public static final String KM = "btime.android.km";
        //pcQbb6
        public static final String PC = "qbb6.pctools";
        //Tv儿科
        public static final String TV = "btime.android.tv";

        /**
         * KM and TV both begin with the ANDROID string btime.android, so a startsWith test on
         * ANDROID would also match them; compare whole strings to tell the apps apart.
         */
        public static final String WEAPP = "btime.weapp";

        public static final String PAWEAPP = "btime.miniprogram";
    }

    /**
     * 标题栏样式
     */
    public static class TitleBarStyle {
        //默认
        public static final int Normal = 0;
        //全透明标题栏
        public static final int White = 1;
    }

    /**
     * Bare int codes 0, 1 and 2 rather than an enum, so any other int passes the type check
     * unchanged.
     */
    public static final class LIFE_SUBTAB_TYPE {
        public static final int MAIMAI = 0;
        public static final int COMMUNITY = 1;
        public static final int COMMUNITY_FOLLOW = 2;
    }

    /**
     * H5自动上传需要参数Key
     */
    public static class H5paramsTagsKey {
        //纯数字UID
        public static final String BID = "bid";
        //昵称
        public static final String SCREENNAME = "screenname";
        //UID校验串
        public static final String UIDSERECT = "uidsecret";
        //Token
        public static final String TOEKN = "token";
        //触发位置埋点
        public static final String TRACKID = "trackid";
        //位置埋点信息
        public static final String TRACKINFO = "trackinfo";
        //纯数字UID
        public static final String QBBUID = "qbbUID";
        //积分相关
        public static final String INTEGRAL = "integral";
    }

    /**
     * Bare int codes: 23000 when the application's status refuses deletion and 23001 when the
     * application is not the latest version; no message text is attached here.
     */
    public static class Error {
        //应用不是最新版 不能删除
        public static final int APPLICATION_NOT_LATEST_NOT_CAN_DELETE = 23001;
        //应用状态不允许删除
        public static final int APPLICATION_STATUS_NOT_CAN_DELETE = 23000;
    }

}
