/*
 * Collects the seller module's shared constants: request path strings for seller-side,
 * operator-side and internal endpoints, and int codes for review, settlement, notification,
 * postage and status states. Every member is a static final primitive or string literal, so each
 * is a compile-time constant that the compiler copies into calling classes. A changed value
 * reaches callers only once they are recompiled. Nested static classes group further code sets by
 * topic. Nothing here reads or checks these values; they are plain ints and strings to whoever
 * uses them.
 */
package com.bravero.webser.mall.api.seller;

/**
 * Holds only static members and no instance state, so members are reached as ISeller.NAME or
 * ISeller.Nested.NAME.
 */
public class ISeller {

    /**
     * The qualification-check codes rise with severity: 0 normal, 1 expiring, 2 expired. Of two
     * results, the larger number is the worse one.
     */
    public final static int SELLER_APPLY_CHECK_EXPIRE = 2;//资质过期
    public final static int SELLER_APPLY_CHECK_EXPIREING = 1;//资质即将过期
    public final static int SELLER_APPLY_CHECK_NORMAL = 0;//资质正常

    /**
     * Brand-authorization checks use the same 0/1/2 scale as the qualification check above, so one
     * int reads alike in both sets, though the constants are separate.
     */
    public final static int SELLER_BRAND_CHECK_EXPIRE = 2;//品牌授权资质过期
    public final static int SELLER_BRAND_CHECK_EXPIREING = 1;//品牌授权资质即将过期
    public final static int SELLER_BRAND_CHECK_NORMAL = 0;//品牌授权资质正常

    /**
     * Paths starting with /mall/opt/ are the operator-side endpoints. Each value is a full path
     * with a leading slash and no trailing slash.
     */
    public final static String APIPATH_OPT_SELLER_ITEM_LIST = "/mall/opt/seller/item/list";//查询商品列表
    public final static String APIPATH_OPT_SELLER_ITEM_CHECK_ADD = "/mall/opt/seller/item/check/add";//(运营端)商品审核

    /**
     * The add and update paths differ only in their last segment and share the
     * /mall/opt/seller/brand/info/ prefix with APIPATH_OPT_SELLER_BRAND_INFO_GET further down.
     */
    public static final String APIPATH_OPT_SELLER_BRAND_INFO_ADD = "/mall/opt/seller/brand/info/add";//(运营端)品牌线下申请录入
    public static final String APIPATH_OPT_SELLER_BRAND_INFO_UPDATE = "/mall/opt/seller/brand/info/update";//(运营端)品牌线下申请录入修改

    public final static String APIPATH_OPT_SELLER_ITEM_DETAIL_GET = "/mall/opt/seller/item/detail/get";//查询商品详细信息

    public final static String APIPATH_OPT_SELLER_NOTIF_LIST = "/mall/opt/seller/notif/list";//通知列表
    public final static String APIPATH_OPT_SELLER_NOTIF_SAVE = "/mall/opt/seller/notif/save";//通知保存
    /**
     * This path ends in the single segment getall rather than separate segments, so it has to be
     * copied exactly as written.
     */
    public static final String APIPATH_OPT_SELLER_CATEGORY_GET_ALL = "/mall/opt/seller/category/getall";//运营端查询分类
    /**
     * Two postage pricing modes are defined, 0 per item count and 1 per weight. Any other int
     * matches neither constant.
     */
    public static final int SELLER_POSTFEE_PRICEMODEL_UNIT = 0;//邮费计价模式--按件数
    public static final int SELLER_POSTFEE_PRICEMODEL_WEIGHT = 1;//邮费计价模式--按重量
    public static final int SELLER_PROTOCOL_VALIDITY_DATE = 5;//协议有效期
    /**
     * Only 0 and 1 are defined for the end-time flag, so it behaves as a two-valued switch stored
     * as an int.
     */
    public static final int SELLER_ENDTIME_VALID_NORMAL = 0;//结束时间-正常
    public static final int SELLER_ENDTIME_VALID_FOREVER = 1;//结束时间-长期有效
    /**
     * Seller-side paths start with /seller/ and carry no /mall prefix, unlike the operator and
     * internal groups.
     */
    public static final String APIPATH_SELLER_APPLY_UPDATE = "/seller/apply/update";//商家端资质申请修改
    public static final String APIPATH_SELLER_APPLY_DATA_GET = "/seller/apply/data/get";//商家端资质申请详情查询
    /**
     * The cost-bearer codes are 0, 1 and 2. The postage-bearer pair also uses 1 for the seller but
     * puts the buyer, not the platform, at 0, so a value from one set cannot be read with the
     * other.
     */
    public static final int SELLER_COST_BELONG_QINBAOBAO = 0;//谁付邮费---平台
    public static final int SELLER_COST_BELONG_SELLER = 1;//谁付邮费---合作伙伴
    public static final int SELLER_COST_BELONG_OTHER = 2;//谁付邮费---其他
    /**
     * Its counterpart SELLER_POSTFEE_BELONG_BUYER = 0 is declared much further down, among the
     * internal paths.
     */
    public static final int SELLER_POSTFEE_BELONG_SELLER = 1;//邮费承担方--商家
    /**
     * The operator lookup APIPATH_OPT_SELLER_BRAND_INFO_GET has the same tail
     * /seller/brand/info/get behind a /mall/opt prefix.
     */
    public static final String APIPATH_SELLER_BRAND_INFO_GET = "/seller/brand/info/get";//查询品牌基本信息
    public static final String APIPATH_SELLER_REGISTER_INFO_GET = "/seller/register/info/get";//查询注册信息
    public static final String APIPATH_SELLER_REGISTER_INFO_UPDATE = "/seller/register/info/update";//注册申请更新



    public static final String APIPATH_SELLER_CONTACT_GET = "/seller/contact/get";//查询联系人信息
    public static final String APIPATH_SELLER_CONTACT_UPDATE = "/seller/contact/update";//联系人信息更新

    /**
     * These two paths end in mixed-case segments (unReadMsgList, confirmReadMsg), and that case is
     * part of the string.
     */
    public static final String APIPATH_SELLER_MSG_UNREAD_MSG_LIST_GET = "/seller/msg/unReadMsgList";//获取未读消息列表
    public static final String APIPATH_SELLER_MSG_CONFIRM_READ_MSG = "/seller/msg/confirmReadMsg";//确认已读某条消息

    /**
     * The operator and internal item lists below share the tail /seller/item/list but are
     * different strings behind /mall/opt and /mall/internal.
     */
    public static final String APIPATH_SELLER_ITEM_LIST = "/seller/item/list";//查询商品列表
    /**
     * The add, get and del paths share /seller/item/pic/ and differ only in the final verb.
     */
    public static final String APIPATH_SELLER_ITEM_PIC_ADD = "/seller/item/pic/add";//添加商品资质
    public static final String APIPATH_SELLER_ITEM_PIC_GET = "/seller/item/pic/get";//查询商品的资质信息
    public static final String APIPATH_SELLER_ITEM_PIC_DEL = "/seller/item/pic/del";//删除商品资质
    public static final String APIPATH_SELLER_AREA_ITEM_GET = "/seller/area/item/get";//查询可申请的集货仓


    /**
     * The brand-application paths share /seller/brand/apply/. The by-id lookup ends in the fixed
     * segments get/by/id, and the id itself is not part of the constant.
     */
    public static final String APIPATH_SELLER_BRAND_APPLY_ADD = "/seller/brand/apply/add";//商家端品牌申请新增
    public static final String APIPATH_SELLER_BRAND_APPLY_UPDATE = "/seller/brand/apply/update";//商家端品牌申请修改
    public static final String APIPATH_SELLER_BRAND_PASS_LIST_GET = "/seller/brand/pass/list/get";//商家端已经审核通过的品牌列表查询
    public static final String APIPATH_SELLER_BRAND_APPLY_LIST_GET = "/seller/brand/apply/list/get";//商家端品牌申请列表查询
    public static final String APIPATH_SELLER_BRAND_APPLY_GET_BY_ID = "/seller/brand/apply/get/by/id";//商家端品牌申请详情查询
    public static final String APIPATH_SELLER_APPLY_UPLOAD = "/seller/apply/upload";//商家上传资质申请书


    /**
     * This path is marked for internal use, but it sits under the /mall/opt/ prefix like the
     * operator paths.
     */
    public final static String APIPATH_OPT_SELLER_QUANTITY_UPDATE = "/mall/opt/seller/quantity/update";//(内部使用)修改商品数量

    /**
     * The two export paths differ only by the extra get segment before export.
     */
    public final static String APIPATH_OPT_SELLER_SETTLEMENTDETAIL_LIST_EXPORT = "/mall/opt/seller/settlementDetail/list/export";//(运营端)结算明细数据导出
    public final static String APIPATH_OPT_SELLER_SETTLEMENTDETAIL_LIST_GET_EXPORT = "/mall/opt/seller/settlementDetail/list/get/export";//(运营端)结算明细-已申请退货商品列表导出

    /**
     * Permission paths sit under /mall/seller/, a third prefix besides /seller/ and /mall/opt/.
     * This admin lookup uses /mall/seller/admin/, and the others use /mall/seller/operator/.
     */
    public final static String APIPATH_SELLER_ADMIN_USER_ROLES_LIST_GET = "/mall/seller/admin/user/roles/list/get";//(运营端)商家后台-根据mallUid查询对应的功能与权限信息
    public final static String APIPATH_SELLER_OPERATOR_ALL_FUNCTIONS_LIST_GET = "/mall/seller/operator/all/functions/list/get";//权限管理-查询所有功能
    public final static String APIPATH_SELLER_OPERATOR_AVAILABLE_USERS_LIST_GET = "/mall/seller/operator/available/users/list/get";//权限管理-查询有效用户列表
    public final static String APIPATH_SELLER_OPERATOR_AVAILABLE_ROLES_LIST_GET = "/mall/seller/operator/available/roles/list/get";//权限管理-查询有效角色列表
    /**
     * User-role and role-function links come in add/delete pairs, while the admin function and
     * role definitions use save/del as their final segments.
     */
    public final static String APIPATH_SELLER_OPERATOR_USER_ROLE_ADD = "/mall/seller/operator/user/role/add";//权限管理-为用户添加角色
    public final static String APIPATH_SELLER_OPERATOR_USER_ROLE_DELETE = "/mall/seller/operator/user/role/delete";//权限管理-删除用户角色配置
    public final static String APIPATH_SELLER_OPERATOR_ROLE_FUNCTION_ADD = "/mall/seller/operator/role/function/add";//权限管理-为角色分配功能
    public final static String APIPATH_SELLER_OPERATOR_ROLE_FUNCTION_DELETE = "/mall/seller/operator/role/function/delete";//权限管理-删除角色功能配置
    public final static String APIPATH_SELLER_OPERATOR_ADMIN_FUNCTION_SAVE = "/mall/seller/operator/admin/function/save";//权限管理-配置功能
    public final static String APIPATH_SELLER_OPERATOR_ADMIN_FUNCTION_DEL = "/mall/seller/operator/admin/function/del";//权限管理-删除功能
    public final static String APIPATH_SELLER_OPERATOR_ADMIN_ROLE_SAVE = "/mall/seller/operator/admin/role/save";//权限管理-配置角色
    public final static String APIPATH_SELLER_OPERATOR_ADMIN_ROLE_DEL = "/mall/seller/operator/admin/role/del";//权限管理-删除角色


    /**
     * Item check codes run from -1 to 6 with no gaps. -1 is the only negative value, so a test
     * such as status >= 0 sets it apart from the rest.
     */
    public final static int SELLER_ITEM_CHECK_STATUS_UNAVIABLE = -1;//储存的check_status信息，无效商品id且无具体错误信息
    public final static int SELLER_ITEM_CHECK_STATUS_SAVE = 0;//储存的check_status信息,已保存并且通过
    public final static int SELLER_ITEM_CHECK_STATUS_CHECK = 1;//储存的check_status信息,提交审核中
    public final static int SELLER_ITEM_CHECK_STATUS_NOPASS = 2;//储存的check_status信息,审核不通过，信息不完全精确
    /**
     * These names are used exactly as declared. The codes 3 and 4 follow review passing, and 5 and
     * 6 follow them.
     */
    public final static int SELLER_ITEM_CHECK_STATUS_PASEE = 3;//储存的check_status信息,可以选品添加到待售域中
    public final static int SELLER_ITEM_CHECK_STATUS_AVIABLE = 4;//储存的check_status信息,在售商品
    public final static int SELLER_ITEM_CHECK_STATUS_DELIST = 5;//储存的check_status信息,商品下架
    public final static int SELLER_ITEM_CHECK_STATUS_USER_DELETE = 6;//储存的check_status信息,用户逻辑删除，可以再添加

    /**
     * The settlement codes are not declared in numeric order: 0 comes after 1 to 3, and 4 is
     * rejection. So past 3 a higher number does not mean further progress.
     */
    public final static int SELLER_SETTLEMENT_STATUS_UNCONFIRM = 1;//运营端-结算状态-待确认
    public final static int SELLER_SETTLEMENT_STATUS_CONFIRM = 2;//运营端-结算状态-确认待结算
    public final static int SELLER_SETTLEMENT_STATUS_PASS = 3;//运营端-结算状态-财务已结算
    public final static int SELLER_SETTLEMENT_STATUS_NOT = 0;//运营端-结算状态-未生成
    public final static int SELLER_SETTLEMENT_STATUS_REJECT = 4;//运营端-结算状态-拒绝结算


    /**
     * The recipient type picks everyone (0) or a chosen set (1). No recipient list is kept in this
     * class.
     */
    public final static int SELLER_NOTIF_TYPE_ALL = 0;//商家群发信息收件人类型：商家全体
    public final static int SELLER_NOTIF_TYPE_FIX = 1;//商家群发信息收件人类型：指定商家
    /**
     * Read flags for a notification record: 0 unread, 1 read. No other value is defined.
     */
    public final static int SELLER_NOTIF_RECORD_UNREAD = 0;
    public final static int SELLER_NOTIF_RECORD_READ = 1;
    /**
     * Send states go up by one at each step: 0 draft, 1 waiting, 2 sent.
     */
    public final static int SELLER_NOTIF_STATUS_SAVE = 0;//存储为草稿
    public final static int SELLER_NOTIF_STATUS_WAITSEND = 1;//待发送
    public final static int SELLER_NOTIF_STATUS_SEND = 2;//已发送
    /**
     * The quality-check types are numbered 1 to 4. 0 is left undefined, so an unset int field of 0
     * matches no type.
     */
    public static final int SELLER_QUALITY_CHECK_TYPE_INFO = 1;
    public static final int SELLER_QUALITY_CHECK_TYPE_ORG = 2;
    public static final int SELLER_QUALITY_CHECK_TYPE_BRAND_AUTH = 3;
    public static final int SELLER_QUALITY_CHECK_TYPE_BRAND_REPORT = 4;
    /**
     * The notify flag is 0 before sending and 1 after.
     */
    public static final int SELLER_QUALITY_CHECK_NOTIFY_UNSEND = 0;
    public static final int SELLER_QUALITY_CHECK_NOTIFY_SEND = 1;
    /**
     * The five schedule paths share /seller/schedule/. Four continue with /apply/, but the limit
     * path is /seller/schedule/limit/get, without that segment.
     */
    public static final String APIPATH_SELLER_SCHEDULE_APPALY_LIST = "/seller/schedule/apply/list";
    public static final String APIPATH_SELLER_SCHEDULE_APPALY_STATUS = "/seller/schedule/apply/status";
    public static final String APIPATH_SELLER_SCHEDULE_APPALY_ADD = "/seller/schedule/apply/add";
    public static final String APIPATH_SELLER_SCHEDULE_APPALY_LIMIT_GET = "/seller/schedule/limit/get";
    public static final String APIPATH_SELLER_SCHEDULE_APPALY_ITEM_GET = "/seller/schedule/apply/item/get";
    public static final String APIPATH_OPT_SELLER_BRAND_INFO_GET = "/mall/opt/seller/brand/info/get";//运营端--查询品牌基本信息
    public static final String APIPATH_OPT_SELLER_AREA_ITEM_GET = "/mall/opt/seller/area/item/get";
    /**
     * The not-settlement list and export paths share /mall/opt/seller/not/settlement/item/ and
     * differ only in the last segment.
     */
    public static final String APIPATH_OPT_SELLER_NOT_SETTLEMENT_ITEM_LIST = "/mall/opt/seller/not/settlement/item/list";
    public static final String APIPATH_OPT_SELLER_NOT_SETTLEMENT_ITEM_EXPORT = "/mall/opt/seller/not/settlement/item/export";
    /**
     * The constant name ends in DEL, but the path's final segment is delete.
     */
    public final static String APIPATH_INTERNAL_SELLER_ITEM_DEL = "/mall/internal/seller/item/delete";//(内部使用)订单集货后，删除商品
    /**
     * This path also uses the /mall/opt/ prefix, although its comment calls it internal.
     */
    public static final String APIPATH_MALL_OPT_SELLER_APPLY_UPDATE = "/mall/opt/seller/apply/update";//(内部使用)运营端更新合作伙伴信息
    public final static String APIPATH_MALL_OPT_SELLER_APPLY_DATA_GET_BY_ID = "/mall/opt/seller/apply/data/get/by/id";//根据id查询合作伙伴信息
    public final static String APIPATH_MALL_OPT_SELLER_APPLY_LIST_GET = "/mall/opt/seller/apply/list/get";//查询合作伙伴列表
    public final static String APIPATH_MALL_OPT_SELLER_BRAND_APPLY_UPDATE = "/mall/opt/seller/brand/apply/update";//运营端品牌审核状态更新
    /**
     * These three paths are /mall/opt/seller/brand/ followed by list, info or update. The data
     * part of the names does not appear in the strings.
     */
    public final static String APIPATH_MALL_OPT_SELLER_BRAND_DATA_LIST = "/mall/opt/seller/brand/list";//运营端品牌列表查询
    public static final String APIPATH_MALL_OPT_SELLER_BRAND_DATA_INFO = "/mall/opt/seller/brand/info";//运营端品牌详情查询
    public static final String APIPATH_MALL_OPT_SELLER_BRAND_DATA_UPDATE = "/mall/opt/seller/brand/update";//运营端品牌审核完成修改
    /**
     * The record paths end in the joined lowercase segments getrecord and addrecord.
     */
    public static final String APIPATH_MALL_OPT_FINANCE_PRICE_GET_RECORD = "/mall/opt/finance/price/getrecord";//查询改价记录
    public static final String APIPATH_MALL_OPT_FINANCE_PRICE_ADD_RECORD = "/mall/opt/finance/price/addrecord";//添加改价记录
    /**
     * The list, update, edit and by-uid paths use the segment applys, while the add path uses
     * apply.
     */
    public static final String APIPATH_OPT_BUYER_APPLYS_GET = "/mall/opt/buyer/applys/get";//查询福利申请列表
    public static final String APIPATH_OPT_BUYER_APPLYS_UPDATE = "/mall/opt/buyer/applys/update";//更新福利申请
    public static final String APIPATH_OPT_BUYER_APPLYS_EDIT = "/mall/opt/buyer/applys/edit";//编辑福利申请
    public static final String APIPATH_OPT_BUYER_APPLYS_GET_BY_UID = "/mall/opt/buyer/applys/get/by/uid";//根据用户id查询福利申请
    public static final String APIPATH_OPT_BUYER_APPLY_ADD = "/mall/opt/buyer/apply/add";//新增福利申请
    /**
     * Status and source codes overlap: 0 is both UNCONFIRM and INNER, and 1 both PASS and OUTTER.
     * So an int's meaning depends on which field it came from.
     */
    public static final int SELLER_BUYER_APPLY_UNCONFIRM = 0;//福利申请状态-待确认
    public static final int SELLER_BUYER_APPLY_PASS = 1;//福利申请状态-通过
    public static final int SELLER_BUYER_APPLY_REJECT = 2;//福利申请状态-拒绝
    public static final int SELLER_BUYER_APPLY_BE_CHOOSEN = 3;//福利申请状态-已选中
    public static final int SELLER_BUYER_APPLY_SUCCESS = 4;//福利申请状态-成功
    public static final int SELLER_BUYER_APPLY_OVERDUE = 5;//福利申请状态-过期
    public static final int SELLER_BUYER_APPLY_INNER = 0;//福利申请来源-内部
    public static final int SELLER_BUYER_APPLY_OUTTER = 1;//福利申请来源-外部
    /**
     * The single-record pay path and the merged-record pay path differ only by the combine
     * segment.
     */
    public static final String APIPATH_OPT_SELLER_SETTLEMENT_LIST = "/mall/opt/seller/settlement/list";//运营端-结算列表查询
    public static final String APIPATH_OPT_SELLER_SETTLEMENT_CONFIRM = "/mall/opt/seller/settlement/confirm";//运营端-结算列表商家确认
    public static final String APIPATH_OPT_SELLER_SETTLEMENT_COMBINE_PAY = "/mall/opt/seller/settlement/combine/pay";//运营端-合并结算列表商家确认已到账
    public static final String APIPATH_OPT_SELLER_SETTLEMENT_PAY = "/mall/opt/seller/settlement/pay";//运营端-结算列表商家确认已到账
    public static final String APIPATH_OPT_SELLER_SETTLEMENT_FAIL = "/mall/opt/seller/settlement/fail";//运营端-结算列表商家确认未到账
    /**
     * The internal notification list, detail, count and status-update paths share
     * /mall/internal/seller/notif/.
     */
    public final static String APIPATH_INTERNAL_SELLER_NOTIF_LIST = "/mall/internal/seller/notif/list"; //（小程序）消息列表
    public final static String APIPATH_INTERNAL_SELLER_NOTIF_GET = "/mall/internal/seller/notif/get"; //（小程序）消息详情
    public final static String APIPATH_INTERNAL_SELLER_NOTIF_COUNT = "/mall/internal/seller/notif/count"; //（小程序）未读消息数量
    public final static String APIPATH_INTERNAL_SELLER_NOTIF_STATUS_UPDATE = "/mall/internal/seller/notif/status/update"; //（小程序）更新消息状态(已读)
    /**
     * The combine and combine/list paths share a stem with
     * APIPATH_OPT_SELLER_SETTLEMENT_COMBINE_PAY above.
     */
    public static final String APIPATH_OPT_SELLER_SETTLEMENT_COMBINE = "/mall/opt/seller/settlement/combine";//运营端-商家结算记录合并
    public static final String APIPATH_OPT_SELLER_SETTLEMENT_COMBINE_LIST = "/mall/opt/seller/settlement/combine/list";//运营端查询商家结算合并列表（包含退货单与非退货单）
    public static final String APIPATH_OPT_SELLER_SETTLEMENT_LIST_EXPORT = "/mall/opt/seller/settlement/list/export";//运营端商家结算列表数据导出
    /**
     * The ERP export sits under /mall/opt/erpinfo/, outside the /mall/opt/seller/ tree.
     */
    public static final String APIPATH_OPT_ERP_EXPORT = "/mall/opt/erpinfo/export";//运营端商家erp列表数据导出
    /**
     * The pre-settlement list, add and confirm paths share /mall/opt/seller/revise/.
     */
    public final static String APIPATH_OPT_SELLER_REVISE_LIST_GET = "/mall/opt/seller/revise/list/get";//（运营端）预结算列表
    public final static String APIPATH_OPT_SELLER_REVISE_ADD = "/mall/opt/seller/revise/add";//（运营端）新增预结算
    public final static String APIPATH_OPT_SELLER_REVISE_CONFIRM = "/mall/opt/seller/revise/confirm";//（运营端）审核预结算
    /**
     * Check codes: -1 reject, 0 unconfirmed, 1 confirmed, 2 to modify. Reject is the only negative
     * value, so status >= 0 leaves out rejections.
     */
    public static final int SELLER_CHECK_STATUS_UNCONFIRM = 0;
    public static final int SELLER_CHECK_STATUS_CONFIRM = 1;
    public static final int SELLER_CHECK_STATUS_TOMODIFY = 2;
    public static final int SELLER_CHECK_STATUS_REJECT = -1;
    public final static String APIPATH_OPT_SELLER_SETTLEMENT_MODIFY = "/mall/opt/seller/settlement/modify";//（运营端）结算金额调整

    /**
     * The operator detail paths and the internal pair declared further down share the tail
     * /seller/settlement/detail/... and differ only in /mall/opt versus /mall/internal.
     */
    public final static String APIPATH_OPT_SELLER_SETTLEMENT_DETAIL_INCOME = "/mall/opt/seller/settlement/detail/income/get";//结算明细-原始收益查询
    public final static String APIPATH_OPT_SELLER_SETTLEMENT_DETAIL_AFTERSALE = "/mall/opt/seller/settlement/detail/afterSale/get";//结算明细-已申请售后查询
    /**
     * The value matches APIPATH_INTERNAL_SELLER_SETTLEMENT_ORDERREVISE_LIST except for the
     * /mall/opt prefix.
     */
    public final static String APIPATH_OPT_SELLER_SETTLEMENT_ORDERREVISE_LIST = "/mall/opt/seller/settlement/had/orderRevise/list";//（运营端）已经预结算的订单列表

    /**
     * This path has no settlement segment, unlike APIPATH_INTERNAL_SELLER_SETTLEMENT_REJECT_GET,
     * which ends in /seller/settlement/rejectGoods/get.
     */
    public final static String APIPATH_INTERNAL_SELLER_REJECT_GOODS_GET = "/mall/internal/seller/rejectGoods/get";
    /**
     * This pairs with SELLER_POSTFEE_BELONG_SELLER = 1 declared near the top. 0 here is the buyer,
     * not the platform as in the cost-bearer set.
     */
    public static final int SELLER_POSTFEE_BELONG_BUYER = 0;//邮费承担方--买家
    public static final String APIPATH_OPT_SELLER_MATCHER_GET = "/mall/opt/seller/matcher/get";//运营端-品牌匹配
    /**
     * The order-list and count paths share /mall/internal/seller/logistic/exception/.
     */
    public static final String APIPATH_INTERNAL_SELLER_LOGISTIC_EXCEPTION_ORDERS_GET = "/mall/internal/seller/logistic/exception/orderList/get";//物流异常订单查询
    public static final String APIPATH_INTERNAL_SELLER_LOGISTIC_EXCEPTION_COUNT_GET = "/mall/internal/seller/logistic/exception/count/get";//物流异常订单数量查询
    public static final String APIPATH_INTERNAL_SELLER_ORDERS_GET = "/mall/internal/seller/orderList/get";//小程序查询订单列表
    public static final String APIPATH_INTERNAL_SELLER_ERPINFO_ADD = "/mall/internal/seller/erpinfo/add";//erp信息新增
    public static final String APIPATH_INTERNAL_SELLER_ERPINFO_GET = "/mall/internal/seller/erpinfo/get";//erp信息查询
    /**
     * The constant name has no OPT part, but the path is /mall/opt/seller/get, under the operator
     * prefix.
     */
    public static final String APIPATH_SELLER_GET = "/mall/opt/seller/get";//查询合作伙伴基本信息
    public final static String APIPATH_INTERNAL_SELLER_CANCEL_APPLY = "/mall/internal/seller/order/cancel";//订单取消审核状态修改
    /**
     * The add and confirm paths share /mall/internal/seller/exchange/logistics/.
     */
    public final static String APIPATH_INTERNAL_SELLER_EXCHANGE_LOGISTICS_ADD = "/mall/internal/seller/exchange/logistics/add";//物流信息提交
    public final static String APIPATH_INTERNAL_SELLER_EXCHANGE_LOGISTICS_CONFIRM = "/mall/internal/seller/exchange/logistics/confirm";//物流信息确认收货与订单完成

    /**
     * These sit under /mall/internal/erpinfo/, not /mall/internal/seller/. The constant ending
     * APPLAY maps to the save segment.
     */
    public static final String APIPATH_INTERNAL_ERPINFO_LIST = "/mall/internal/erpinfo/list";//erp信息列表查询
    public static final String APIPATH_INTERNAL_ERPINFO_APPLAY = "/mall/internal/erpinfo/save";//erp接入申请


    /**
     * The internal settlement paths mirror the operator ones under
     * /mall/internal/seller/settlement/ and add the add, rejectGoods and item count/list
     * endpoints.
     */
    public static final String APIPATH_INTERNAL_SELLER_SETTLEMENT_LIST = "/mall/internal/seller/settlement/list";//运营端-结算列表查询
    public static final String APIPATH_INTERNAL_SELLER_SETTLEMENT_ADD = "/mall/internal/seller/settlement/add";//运营端-结算列表新增
    public static final String APIPATH_INTERNAL_SELLER_SETTLEMENT_CONFIRM = "/mall/internal/seller/settlement/confirm";//运营端-结算列表商家确认状态更新
    public static final String APIPATH_INTERNAL_SELLER_SETTLEMENT_REJECT_GET = "/mall/internal/seller/settlement/rejectGoods/get";//商家拒收列表
    public static final String APIPATH_INTERNAL_SELLER_SETTLEMENT_ITEM_COUNT = "/mall/internal/seller/settlement/item/count";//结算明细项目统计
    public static final String APIPATH_INTERNAL_SELLER_SETTLEMENT_ITEM_LIST = "/mall/internal/seller/settlement/item/list";//运营端商家结算明细列表查询
    public static final String APIPATH_INTERNAL_SELLER_INCOME_GET = "/mall/internal/seller/income/get";//查询原始收益列表

    /**
     * The area, prop and brand-match lookups share /mall/internal/seller/ and each ends in its own
     * segment.
     */
    public static final String APIPATH_INTERNAL_SELLER_AREAITEM_LIST = "/mall/internal/seller/areaItem/list";//查询集货仓国家
    public static final String APIPATH_INTERNAL_SELLER_PROP_LIST = "/mall/internal/seller/prop/list";//查询商品对应属性
    public static final String APIPATH_INTERNAL_SELLER_ITEM_BRAND_MATE = "/mall/internal/seller/item/brand/mate";//商品品牌匹配
    public static final String APIPATH_INTERNAL_SELLER_ITEM_ADD = "/mall/internal/seller/item/add";//商品新增
    public static final String APIPATH_INTERNAL_SELLER_ITEM_LIST = "/mall/internal/seller/item/list";//查询商品列表
    public static final String APIPATH_INTERNAL_SELLER_ITEM_LOG_LIST = "/mall/internal/seller/item/log/list";//商品日志查询
    public static final String APIPATH_INTERNAL_SELLER_ITEM_DETAIL_GET = "/mall/internal/seller/item/detail/get";//查询商品详细信息
    public static final String APIPATH_INTERNAL_SELLER_LOGISTICS_LIST = "/mall/internal/seller/logistics/list";//查询物流公司
    public static final String APIPATH_INTERNAL_SELLER_AFTERSALE_REASON_LIST = "/mall/internal/seller/afterSale/reason/list";//查询退货原因信息
    /**
     * The add and update logistics paths differ only in the final segment.
     */
    public static final String APIPATH_INTERNAL_SELLER_ORDER_LOGISTICS_ADD = "/mall/internal/seller/order/logistics/add";//集货订单录入物流信息
    public static final String APIPATH_INTERNAL_SELLER_ORDER_LOGISTICS_UPDATE = "/mall/internal/seller/order/logistics/update";//集货订单物流信息更新
    public static final String APIPATH_INTERNAL_SELLER_ORDER_REMARK_LIST = "/mall/internal/seller/order/remark/list";//查询后台订单备注信息
    public static final String APIPATH_INTERNAL_SELLER_ORDER_REMARK_ADD = "/mall/internal/seller/order/remark/add";//增加后台订单备注
    /**
     * The after-sale log paths differ in number: the get path uses optlogs and the add path uses
     * optlog.
     */
    public static final String APIPATH_INTERNAL_SELLER_AFTERSALE_OPTLOGS_GET = "/mall/internal/seller/afterSale/optlogs/get";//查询售后操作记录
    public static final String APIPATH_INTERNAL_SELLER_AFTERSALE_OPTLOG_ADD = "/mall/internal/seller/afterSale/optlog/add";//新增售后操作
    public static final String APIPATH_INTERNAL_SELLER_SUBMIT_APPROVAL = "/mall/internal/seller/submit/approval";//（小程序）提交审核申请

    /**
     * need/orderRevise lists orders still awaiting pre-settlement, and had/orderRevise lists those
     * already done. The two paths differ in that one segment.
     */
    public static final String APIPATH_INTERNAL_SELLER_SETTLEMENT_NEED_ORDERREVISE_LIST = "/mall/internal/seller/settlement/need/orderRevise/list";//需要预结算的订单(分页)
    public static final String APIPATH_INTERNAL_SELLER_SETTLEMENT_ORDERREVISE_LIST = "/mall/internal/seller/settlement/had/orderRevise/list";//已经预结算的订单列表

    public static final String APIPATH_INTERNAL_SELLER_SETTLEMENT_DETAIL_INCOME = "/mall/internal/seller/settlement/detail/income/get";//结算明细-原始收益查询
    public static final String APIPATH_INTERNAL_SELLER_SETTLEMENT_DETAIL_AFTERSALE = "/mall/internal/seller/settlement/detail/afterSale/get";//结算明细-已申请售后查询
    public final static String APIPATH_INTERNAL_SELLER_REVISE_LIST_GET = "/mall/internal/seller/revise/list/get";//（内部使用）预结算列表
    /**
     * The constant is named CONFIRM, but the path ends in /protocol/update.
     */
    public static final String APIPATH_INTERNAL_PROTOCOL_CONFIRM = "/mall/internal/seller/protocol/update";//商家端同意协议

    /**
     * The range codes start at 1, so 0 matches no range.
     */
    public static final class SellerMsgPeriodType {//商家推送发送范围
        public static final int AllUser = 1;
        public static final int OldUser = 2;
        public static final int NewUser = 3;
    }
    /**
     * Only 1 and 2 are defined. 0 matches no push type.
     */
    public static final class SellerMsgType {//商家推送类型
        public static final int Normal = 1;
        public static final int Agreement = 2;
    }

    /**
     * The inside/outside codes start at 1, so 0 means neither.
     */
    public static final class SellerCompanyType {//商家内外部类型
        public static final int INSIDE = 1;
        public static final int OUTSIDE = 2;
    }

    /**
     * The brand levels run 0 to 4 with no gaps.
     */
    public static final class BrandLevel {//品牌等级
        public static final int INTERNATIONAL_FAMOUS = 0;
        public static final int DOMESTIC_FAMOUS = 1;
        public static final int INTERNET_FAMOUS = 2;
        public static final int INTERNET_NORMAL = 3;
        public static final int SINGLE = 4;//单一品牌
    }
    /**
     * The agent types run 0 to 3 with no gaps.
     */
    public static final class AgentType {
        public static final int DIRECT_SUPPLY = 0;//直供
        public static final int FIRST_CLASS_SUPPLY = 1;//一级代理
        public static final int SECOND_CLASS_SUPPLY = 2;//二级代理
        public static final int CROSS_BORDER_2B = 3;//跨境2B
    }

    /**
     * Holds numeric error codes rather than exceptions. The two codes are consecutive, 18000 and
     * 18001.
     */
    public static final class Error {

        public static final int ADD_SELLER_REG_INFO_FAILED = 18000;//注册失败

        public static final int ADD_BRAND_INFO_FAILED = 18001;//品牌申请失败
    }
    /**
     * These seller states (0, 1, 2) use different numbers from the SelleryApplyStatus states
     * SELLER_CLEANING = 8 and SELLER_BLOCKED = 9, so the two sets are not interchangeable.
     */
    public static final class SellerStatus{
        public static final int NORMAL = 0;//正常
        public static final int CLEANING = 1;//保温中
        public static final int BLOCKED = 2;//封禁
    }

    /**
     * 4 is not used here. AUDIT_SUPERVISOR = 5 has the same value as in SelleryApplyStatus.
     */
    public static final class BrandApplyStatus{
        public static final int PASS = 0;//运营通过
        public static final int AUDIT_WAIT = 1;//等待审核
        public static final int AUDIT_MORE_INFO = 2;//待补充资料
        public static final int AUDIT_REJECT = 3;//审核失败
        public static final int AUDIT_SUPERVISOR = 5;//主管审核中
    }

    /**
     * The application states use 0 to 5, 7, 8, 9 and 41 to 45. 6 is not defined.
     */
    public static final class SelleryApplyStatus{
        public static final int PASS = 0;//通过, 运营BD审核
        public static final int AUDIT_WAIT = 1;//等待审核, 运营提交初审, 需要运营初审合作伙伴申请
        public static final int AUDIT_MORE_INFO = 2;//待补充资料(重新编辑)
        public static final int AUDIT_REJECT = 3;//审核失败
        public static final int LACK_INFO = 4;//待补充资料, 运营初审拒绝给予资料提交权限(详细分类见下配置)
        /**
         * Each sub-reason is 40 plus its index (P1 = 41 up to P5 = 45). An equality check against
         * LACK_INFO (4) alone does not match them.
         */
        public static final int LACK_INFO_P1 = 41;//待补充资料, 请提交独立域名的主页面或独立域名下的单品页面截图(带选品的单品)
        public static final int LACK_INFO_P2 = 42;//待补充资料, 请提交微信选品的截图
        public static final int LACK_INFO_P3 = 43;//待补充资料, 请提交微博选品的截图
        public static final int LACK_INFO_P4 = 44;//待补充资料, 请提交其他信息方便我们人工判断
        public static final int LACK_INFO_P5 = 45;//待补充资料, 请联系BD提供导览管理员账号/密码
        /**
         * The last four codes are declared out of numeric order as 8, 9, 7, 5.
         */
        public static final int SELLER_CLEANING = 8; //保温中
        public static final int SELLER_BLOCKED = 9;//运营已封禁
        public static final int MSG_LOST = 7;//运营处理新申请的合作伙伴信息消息已过期, 操作无效!
        public static final int AUDIT_SUPERVISOR = 5;//主管审核中
    }
}
