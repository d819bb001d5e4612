/*
 * Holds only shared constants, with no state or behaviour, that other code compares against item,
 * model, goods, order, coupon, promotion, comment, cart and provider fields or returns as error
 * codes. Each group is its own code space, and the same number recurs across groups (1 is both
 * GOODS_IN_CART and GOODS_IS_COMMENTD). A value therefore means something only against the field
 * its group belongs to. Provider IDs are also sorted by numeric ranges, and every error code sits
 * in the 14xxx block.
 */
package com.bravero.webser.mall.item.entity;

/**
 * Every member is static final or a nested static class, so callers read values through the class
 * name and need no instance.
 */
public class ISaleEntity {
	/**
	 * The values -1 to 2 here and ITEM_CHECK, ITEM_CHECK_FAIL and ITEM_DRAFT (3, 4, 5) below run
	 * without gaps; ITEM_TOPIC_SPECIAL is also 5, the same as ITEM_DRAFT.
	 */
	public static final int ITEM_UNAVIABLE = -1;
	public static final int ITEM_AVIABLE = 0;
	public static final int ITEM_USER_DELETE = 1;
	public static final int ITEM_DELIST = 2;
	/**
	 * These are strings, not ints, and String.equals is exact and case-sensitive, so the spelling
	 * must stay identical to what is already stored or compared.
	 */
	public static final String ITEM_OPT_LOG_AVIABLE = "AVIABLE";
	public static final String ITEM_OPT_LOG_USER_DELETE = "DELETE";
	public static final String ITEM_OPT_LOG_DELIST = "DELIST";
	public static final String ITEM_OPT_LOG_DRAFT = "DRAFT";
	public static final int ITEM_LIST_NORMAL = 0;
	public static final int ITEM_LIST_RECOMMEND = 1;
	// 商品售卖
	public static final int ITEM_SALE_OK = 0;
	public static final int ITEM_SALE_NOT_START = 1;
	public static final int ITEM_SALE_IS_OVER = 2;
	public static final int ITEM_SALE_EMPTY = 3;
	public static final int ITEM_NOT_START = 9;

	public static final int ITEM_TOPIC_SPECIAL = 5;
	public static final int ITEM_CHECK = 3; //待审核商品，此状态商品只能通过详情进行查看
	public static final int ITEM_CHECK_FAIL = 4; //审核失败商品，此状态商品只能通过详情进行查看

	public static final int ITEM_DRAFT = 5; //草稿箱

	/**
	 * Model codes do not line up with item codes: delist is 1 here but ITEM_DELIST is 2, and
	 * delete is 2 here but ITEM_USER_DELETE is 1, so the two sets cannot be swapped for each
	 * other.
	 */
	public static final int MODEL_UNAVIABLE = -1;
	public static final int MODEL_AVIABLE = 0;
	public static final int MODEL_DELIST = 1;
	public static final int MODEL_DELETE = 2;

	/**
	 * Goods trade progress runs 0 to 4, from waiting to buy through cart and trade to finished or
	 * closed.
	 */
	public static final int GOODS_WAIT_BUY = 0;
	public static final int GOODS_IN_CART = 1;
	public static final int GOODS_IN_TRADE = 2;
	public static final int GOODS_FINISH_TRADE = 3;
	public static final int GOODS_CLOSE_TRADE = 4;
	/**
	 * Comment flags use 0 and 1, and GOODS_COMMENTD_CLOSE shares 9 with GOODS_NOT_SUPPORT, so the
	 * field being tested decides which meaning applies.
	 */
	public static final int GOODS_IS_COMMENTD = 1;
	public static final int GOODS_NOT_COMMENTED = 0;
	public static final int GOODS_COMMENTD_CLOSE = 9;
	public static final int GOODS_NOT_SUPPORT = 9;	// 商品不支持付款
	public static final int ITEM_GLOBAL = 1; // 全球售商品类型
	public static final int EXPRESS_RESULT_OK = 0;
	public static final int EXPRESS_RESULT_FAIL = 1;
	public static final int EXPRESS_RESULT_SEND = 2;
	public static final int EXPRESS_RESULT_ORDER_CANCEL = 3;

	public static final int ITEM_MAMIGOU = 0;
	public static final int DIRECTORY_TOP = 0;
	public static final int DIRECTORY_NORMAL = 1;
	public static final int BRAND_SORT_LIST = 1;
	public static final int BRAND_SORT_WEEK_VOLUME = 2;
	public static final int BRAND_SORT_VOLUME = 3;
	public static final int BRAND_AVIABLE = 0;
	public static final int BRAND_UNAVIABLE = -1;

	public static final int COMMENT_DISPLAY = 0; //评论可见
	public static final int COMMENT_HIDDEN = 1; //评论不可见

	public static final int ITEM_RATE_INCLUDED = 0;
	public static final int ITEM_RATE_NOTINCLUDED = 1;

	/**
	 * Single provider IDs; PAPAGOU (5010) falls inside GLOBAL_MIN to GLOBAL_MAX (5000 to 9999) and
	 * NBCUSTOM (10028) inside FLAGSHOP_MIN to FLAGSHOP_MAX (10001 to 20000), while 100 to 104 and
	 * 1000 lie below both ranges.
	 */
	public static final int MALL_SELLER_PROVIDER_QINBAOBAO = 1000;
	public static final int MALL_SELLER_PROVIDER_KADANG = 100;
	public static final int MALL_SELLER_PROVIDER_KUNLUN = 101;
	public static final int MALL_SELLER_PROVIDER_HAITAO = 102;
	public static final int MALL_SELLER_PROVIDER_MAMIGOU = 103;
	public static final int MALL_SELLER_PROVIDER_HUCAI = 104;
	public static final int MALL_SELLER_PROVIDER_PAPAGOU = 5010;
	public static final int MALL_SELLER_PROVIDER_NBCUSTOM = 10028;

	//提供商ID取值limit
	public static final int MALL_SELLER_PROVIDER_FLAGSHOP = 10000;
	public static final int MALL_SELLER_PROVIDER_FLAGSHOP_MAX = 20000;
	public static final int MALL_SELLER_PROVIDER_FLAGSHOP_MIN = 10001;
	public static final int MALL_SELLER_PROVIDER_GLOBAL_MAX = 9999;
	public static final int MALL_SELLER_PROVIDER_GLOBAL_MIN = 5000;

	//全球购提供商ID取值
	public static final int MALL_SELLER_PROVIDER_GLOBAL_ZHELIANG = 5000;
	public static final int MALL_SELLER_PROVIDER_GLOBAL_HAITUN = 5002;
	public static final int MALL_SELLER_PROVIDER_GLOBAL_HAIHANG = 5011;

	public static final int MALL_SELLER_PROVIDER_GLOBAL_NISU = 5013;
	public static final int MALL_SELLER_PROVIDER_GLOBAL_GEGEJIA = 5014;
	public static final int MALL_SELLER_PROVIDER_GLOBAL_HAITUN_HZ = 5018;

	public static final int MALL_SET_TYPE_NORMAL = 1;
	public static final int MALL_SET_TYPE_TOPIC = 9;

	/**
	 * 发货状态
	 */
	public static final int MAMIYING_PRODUCT_UN_SENDED = 0;
	public static final int MAMIYING_PRODUCT_SENDED = 1;

	/* 地址级别 */
	public static final int AREA_LEVEL_PROVINCE = 1;
	public static final int AREA_LEVEL_CITY = 2;
	public static final int AREA_LEVEL_AREA = 3;

	/**
	 * Types 1 to 3 choose how a promotion discounts; the STATUS values below are a separate field,
	 * where -1 marks deletion.
	 */
	public static final int MALL_SET_PROMOTION_DISCOUNT = 1; //直接折扣
	public static final int MALL_SET_PROMOTION_REBATE = 2; //满减
	public static final int MALL_SET_PROMOTION_REBATE_N = 3; //满n件减
	public static final int MALL_SET_PROMOTION_STATUS_DELETE = -1;  // 删除
	public static final int MALL_SET_PROMOTION_STATUS_NORMAL = 0;   // 新设
	public static final int MALL_SET_PROMOTION_STATUS_START = 1;    // 进行中
	public static final int MALL_SET_PROMOTION_STATUS_OVERDUE = 2;  // 过期

	/**
	 * Coupon deletion is 3 here, whereas promotion status uses -1 for deletion.
	 */
	public static final int COUPON_STATUS_NORMAL = 0; //可用
	public static final int COUPON_STATUS_USED = 1; //已用
	public static final int COUPON_STATUS_OVERDUE = 2; //过期
	public static final int COUPON_STATUS_DELETE = 3; //删除

	//商品标签
	public static final int ITEM_TAG_DETAIL = 0;
	public static final int ITEM_TAG_TITLE = 1;
	public static final int ITEM_TAG_SUBTITLE = 2;

	/**
	 * Codes 0 to 8 are consecutive, with 0 as the default colour.
	 */
	public static final int ITEM_TAG_COLOR_CODE_0 = 0; //默认
	public static final int ITEM_TAG_COLOR_CODE_1 = 1; //浅红
	public static final int ITEM_TAG_COLOR_CODE_2 = 2; //白色
	public static final int ITEM_TAG_COLOR_CODE_3 = 3; //深黄
	public static final int ITEM_TAG_COLOR_CODE_4 = 4; //浅蓝
	public static final int ITEM_TAG_COLOR_CODE_5 = 5; //浅绿
	public static final int ITEM_TAG_COLOR_CODE_6 = 6; //灰色
	public static final int ITEM_TAG_COLOR_CODE_7 = 7; //深蓝
	public static final int ITEM_TAG_COLOR_CODE_8 = 8; //黑色

	public static final int SALE_TYPE_SECKILL = 0;
	public static final int SALE_TYPE_TOPIC = 1;

	public static final int SALE_SECKILL_STATUS_NORMAL = 0; //未完成
	public static final int SALE_SECKILL_STATUS_END    = 1; //完成

	public static final int SALE_APPLY_ITEM_STATUS_NORMAL = 0; //报名商品可选择
	public static final int SALE_APPLY_ITEML_STATUS_END   = 1; //报名商品不可选择

	public static final int SALE_APPLY_SKU_STATUS_SELECT   = 0; //sku可选
	public static final int SALE_APPLY_SKU_STATUS_UNSELECT = 1; //sku不可选

	public static final int SALE_CAT_ITEM_NORMAL = 0; //销售分类商品
	public static final int SALE_CAT_ITEM_TOPIC  = 1; //销售分类专题商品
	public static final int SALE_CAT_ITEM_RECOMMEND = 2; //销售分类商家推荐商品
	public static final int SALE_CAT_ITEM_TAG = 3; //销售分类标签商品

	/* 商品跳转类型(VK) */
	public static final int SALE_ITEM_CUSTOM_TYPE_NORMAL = 0;//普通约定
	public static final int SALE_ITEM_CUSTOM_TYPE_MAMIYIN = 1;//妈咪印
	public static final int SALE_ITEM_CUSTOM_TYPE_SALE = 2;//销售
	public static final int SALE_ITEM_CUSTOM_TYPE_TRIAL = 3; //试用
	public static final int SALE_ITEM_CUSTOM_TYPE_KNOWLEDGE = 4;//知识
	public static final int SALE_ITEM_CUSTOM_TYPE_BOOKS = 8; //好书
	public static final int SALE_ITEM_CUSTOM_TYPE_VIRTUALITEM = 5;//虚拟商品
	public static final int SALE_ITEM_CUSTOM_TYPE_YOUPIN = 9; //品牌优品

	public static final int SALE_ITEM_CUSTOM_TYPE_DISMISS = 10000;
	public static final int SALE_TOPIC_TYPE_ALL = 0;//.所有
	public static final int SALE_TOPIC_TYPE_SINGLE = 1;//.单品
	public static final int SALE_TOPIC_TYPE_MULTIPLE = 2;//.组合



	/* 销售报名申请单品 */

	public static final int SCHEDULE_APPLY_TYPE_SINGLE = 1; // 普通单品
    /* 销售报名申请专题 */
    public static final int SCHEDULE_APPLY_TYPE_SPECIAL_TOPIC = 2; //特色专题
	public static final int SALE_TOPIC_CATEGORY_BABY = 0;//.宝贝
	public static final int SALE_TOPIC_CATEGORY_ADULT = 1;//.妈妈
	public static final int SALE_TOPIC_DISPLAY_TYPE_NORMAL = 0;//.直接展示sku
	public static final int SALE_TOPIC_DISPLAY_TYPE_PREFIX = 1;//.文字+商品方式展示
	public static final int SALE_TOPIC_DISPLAY_TYPE_PREFIX_COUNT = 2;//.第一张文字+商品,第二张文字+商品,以空格隔开
	public static final int SALE_TOPIC_RECOMMEND_TYPE = 1;//是否专题推荐

    /**1,2,3,4列模板类型常量**/
    public static final int SALE_ITEM_1_COLUMN = 1;
    public static final int SALE_ITEM_2_COLUMN = 2;
    public static final int SALE_ITEM_3_COLUMN = 3;
    public static final int SALE_ITEM_4_COLUMN = 4;
    public static final int SALE_ITEM_SLIDE    = 0;

    public static final int NAV_BRAND = 1;     //分类品牌

	/* 错误码 */
	public static final int ERR_GOODS_IS_NOT_EXIT = 14001;
	public static final int ERR_ORDER_IS_NOT_EXIT = 14002;
	public static final int ERR_TRADE_IS_NOT_EXIT = 14003;
	public static final int ERR_TRADE_NOT_HAS_ORDERS = 14004;
	public static final int ERR_ADRESS_IS_NOT_EXIT  = 14005;
	public static final int ERR_PLACE_ORDER_ERROR = 14006;
	public static final int ERR_ORDER_HAS_PAY = 14007;
	public static final int ERR_ORDER_TRACK_ERROR = 14008;
	public static final int ERR_ORDER_CONFIRM_ERROR = 14009;
	public static final int ERR_ITEM_DETAIL_IS_NOT_EXIT = 14010; //商品详情不存在
	public static final int ERR_ADRESS_LIST_HAS_FULL = 14011; // 地址数量已满
	public static final int ERR_ORDER_PLACE_ERROR = 14012; // 下单失败
	public static final int ERR_INVALID_GOODS = 14013; // 失效的商品
	public static final int ERR_REJECT_EXPIRE = 14014; // 退款失效
	public static final int ERR_INVALID_ITEM = 14015; // 失效的商品
	public static final int ERR_SECKILL_IS_NOT_START = 14016; // 秒杀未开始
	public static final int ERR_SECKILL_IS_END = 14017; // 秒杀结束
	public static final int ERR_ORDER_CANNOT_DELETED = 14018; // 订单无法删除
	public static final int ERR_OEDER_SEND_GOODS_IN_OPERATE = 14019; // 订单发货中
	public static final int ERR_COUPON_HAS_USED = 14020; //优惠已使用
	public static final int ERR_COUPON_IS_NOT_OWNED = 14021; //优惠不存在
	public static final int ERR_COUPON_MODEL_HAS_ADDED = 14022; // 优惠券已领取
	public static final int ERR_COUPON_MODEL_ADD_ERROR = 14023; // 优惠券领取失败
	public static final int ERR_COUPON_MODEL_IS_LACK = 14024; // 优惠券已领取完
	public static final int ERR_COUPON_MODEL_NOT_EXIT = 14025; // 优惠券已不存在
	public static final int ERR_COUPON_MODEL_HAS_OVERDUE = 14026; // 优惠券已过期
	public static final int ERR_COUPON_MODEL_IS_EARLY = 14027; // 优惠券尚未生效
	public static final int ERR_COUPON_MODEL_NOT_ALLOWED = 14028; // 优惠券不可用

	// 商品发现
	public static final int ERR_ITEM_IS_LIKED = 14101; //点赞过该商品

	public static final int ERR_GOODS_IS_COMMENTED = 14102; // 商品已经评价
	public static final int ERR_CART_GOODS_OVER = 14103; // 购物车商品超出上限

	//全场满减
	public static final int ERR_FULL_REBATE_NOT_ALLOWED = 14040;//全场满减条件未达到
	//海淘订单身份验证
	public static final int ERR_IDCARD_NOT_EXIT=14060;//身份证不存在
	public static final int ERR_IDCARD_IS_ERROR=14061;//身份证错误


	/*** 订单 购物车 ***/
	// 谁创建的订单，0：系统，1：APP，2：微信，3：网页
	public static final int ORDER_SOURCE_SYSTEM = 0; //系统
	public static final int ORDER_SOURCE_APP = 1; //APP
	public static final int ORDER_SOURCE_WECHAT = 2; // 微信
	public static final int ORDER_SOURCE_WEB = 3; // 网页

	/**
	 * Checked is 0 and unchecked is 1, the reverse of a usual boolean-style flag.
	 */
	public static final int MY_CART_CHECKED = 0; //选中状态
	public static final int MY_CART_UNCHECKED = 1; //未选中状态
	/* 商品发货的快递公司状态 */
	public static final int ERR_LOGISTICS_CODE_NOT_EXIT = 14050;

	/**系统快递*/

	public static final int POSTFEE_TEMPLATE_SHIP_SUPPORT = 0;          //快递支持
	public static final int POSTFEE_TEMPLATE_SHIP_UNSUPPORT = 1;        //快递不支持

	public static final int POSTFEE_TEMPLATE_TYPE_SELLER = 0;          //卖家快递模板
	public static final int POSTFEE_TEMPLATE_TYPE_BUYER = 1;	       //买家快递模板

	/**
	 * Nested static holder for post content kinds 0 to 4, read as ISaleEntity.PostDataType.TEXT
	 * and so on.
	 */
	public static class PostDataType{
		public static final int TEXT = 0;	//文本
		public static final int PICTURE = 1; //图片
		public static final int WEB =2; //外部链接
		public static final int TAG =3; //商品标签
		public static final int VIDEO =4; //视频

	}

	/**
	 * Crazy-sale types start at 2, and 1 is not used in this group.
	 */
	public static final int ITEM_NORMAL = 0; // 部分商家特卖商品类型
	public static final int ITEM_CRAZY_SALE = 2; // 疯狂抢购商品类型
	public static final int ITEM_CRAZY_SALE_HOT = 3; // 疯狂抢购热销商品
	public static final int ITEM_CRAZY_SALE_LAST = 4; // 疯狂抢购最后疯抢

	public static final int ITEM_IMG_THUMBS = 0;
	public static final int ITEM_IMG_DETAIL = 1;
	public static final int ITEM_IMG_SPEC_THUMB = 2;

	public static final int GOODS_NO_QUANTITY = 100;
	/**身份验证状态枚举*/
	public static final int MALL_IDCARD_NONE = 0;
	public static final int MALL_IDCARD_NUMBER = 1;
	public static final int MALL_IDCARD_NUMBER_PHOTO = 2;

	public static final int CONTENT_TYPE_TEMPLATE = 10000; // 后台模板专栏类型
}
