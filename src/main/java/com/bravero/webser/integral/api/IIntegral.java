package com.bravero.webser.integral.api;

/**
 * This class holds only constants. The serial type codes 0 to 3 and the exchange type codes are
 * separate spaces: INTEGRAL_EXCHANGE_COUPON and INTEGRAL_SERIAL_TYPE_OPT are both 1, so compare a
 * code only with constants of its own kind. Renaming a path constant is local, but editing its
 * string changes the address every user of it calls. Internal paths sit under /integral/internal
 * and operator paths under /integral/opt.
 */
public class IIntegral {
    /**
     * 非运营操作日志类型
     */
    public static final int INTEGRAL_SERIAL_TYPE_SIGN = 0;
    
    /**
     * 运营操作日志类型
     */
    public static final int INTEGRAL_SERIAL_TYPE_OPT = 1;
    
    /**
     * 活动非运营类型
     */
    public static final int INTEGRAL_SERIAL_TYPE_EVENT = 2;
    
    /**
     * 活动抽奖类型
     */
    public static final int INTEGRAL_SERIAL_TYPE_EVENT_DRAW_AWARD = 3;
    
    /**
     * 邀请活动
     */
    public static final int INTEGRAL_EVENT_SEND_1000 = 1001;
    
    /**
     * 兑换类型 优惠券 1
     */
    public static final int INTEGRAL_EXCHANGE_COUPON = 1;
    
    /**
     *积分详情 获取用户积分信息 get
     */
    public static final String APIPATH_USER_INTEGRAL_GET = "/integral/internal/user/info/get";
    /**
     *积分详情 获取用户积分流水 get
     */
    public static final String APIPATH_USER_INTEGRAL_SERIAL_GET = "/integral/internal/user/serial/get";
    /**
     *积分详情 非运营积分签到 post
     */
    public static final String APIPATH_USER_SIGN_POST = "/integral/internal/user/sign/post";
    /**
     *兑换明细 获取用户兑换信息列表 get
     */
    public static final String APIPATH_INTEGRAL_EXCHANGE_HISTORY_LIST_GET = "/integral/internal/exchange/history/list/get";
    /**
     *兑换明细 获取用户兑换信息 get
     */
    public static final String APIPATH_INTEGRAL_EXCHANGE_GET = "/integral/internal/exchange/get";
    /**
     *用户兑换 添加用户兑换 post
     */
    public static final String APIPATH_INTEGRAL_EXCHANGE_POST = "/integral/internal/exchange/post";
    /**
     *兑换列表 获取兑换信息列表 get
     */
    public static final String APIPATH_INTEGRAL_EXCHANGE_LIST_GET = "/integral/internal/exchange/list/get";
    /**
     *活动日志列表 获取活动日志信息 get
     */
    public static final String APIPATH_INTEGRAL_EVENT_INFO_GET = "/integral/internal/event/info/get";
    /**
     *活动日志列表 添加活动日志信息 add
     */
    public static final String APIPATH_INTEGRAL_EVENT_INFO_ADD = "/integral/internal/event/info/add";
    /**
     *兑换活动 获取运营兑换活动列表 get
     */
    public static final String APIPATH_OPT_INTEGRAL_EXCHANGE_LIST_GET = "/integral/opt/exchange/list/get";
    /**
     *兑换活动 添加运营兑换活动 add
     */
    public static final String APIPATH_OPT_INTEGRAL_EXCHANGE_ADD = "/integral/opt/exchange/add";
    /**
     *兑换活动 提交运营兑换活动 post
     */
    public static final String APIPATH_OPT_INTEGRAL_EXCHANGE_POST = "/integral/opt/exchange/post";
    /**
     *兑换活动 更新运营兑换中的mid update
     */
    public static final String APIPATH_OPT_INTEGRAL_EXCHANGE_UPDATE_MID = "/integral/opt/exchange/update/mid";
    /**
     *积分详情 获取系统积分信息 get
     */
    public static final String APIPATH_OPT_INTEGRAL_USER_INFO_GET = "/integral/opt/user/info/get";
    /**
     *积分详情 添加系统积分信息 add
     */
    public static final String APIPATH_OPT_INTEGRAL_USER_INFO_ADD = "/integral/opt/user/info/add";
    /**
     *操作日志 获取操作日志信息 get
     */
    public static final String APIPATH_OPT_INTEGRAL_OPERATION_LOG_GET = "/integral/opt/operation/log/get";
    /**
     *积分url 获取活动积分信息 get
     */
    public static final String APIPATH_URL_GET = "/integral/url/info/get";
    /**
     *积分url  web
     */
    public static final String APIPATH_URL_GET_FOR_WEB = "/integral/url/info/get/for/web";
}
