/*
 * Collects constants shared by the pregnancy features: request path strings for client and
 * operator endpoints, integer codes for post status, flags, week bounds of the three pregnancy
 * phases, a week window, a report piece type and two area codes. It holds no state, and every
 * member is static final. The String and int members are compile-time constants that Java copies
 * into each class that reads them, so a changed value only takes effect in classes recompiled
 * against it.
 */
package com.bravero.webser.pregnant.api;

/**
 * 系统IPregnant类
 */
public class IPregnant {
    public static final String APIPATH_PREGNANT_INFO_GET_BY_INVITATION = "/pregnant/info/get/by/invitation";

    public static final String APIPATH_PREGNANTE_CAREINDEXS_GET = "/pregnant/care/indexs/get";//获取检查指标列表
    
    public static final String APIPATH_PREGNANTE_CAREITEMS_GET = "/pregnant/care/items/get";

    public static final String APIPATH_PREGNANT_INFO_GET ="/pregnant/info/get";//获取孕期基础信息

    public static final String APIPATH_GET_BABY_PREGNANTE_LIST_DATA ="/pregnant/baby/data/list/get";//获取宝宝孕期基础提醒数据列表
    
    public static final String APIPATH_UPDATE_BABY_PREGNANTE_DATA = "/pregnant/baby/data/update";//更新宝宝孕期基础提醒数据
    
    public static final String APIPATH_BABY_PREGNANTE_ITEM_ADD ="/pregnant/baby/item/add"; //添加宝宝自定义孕期项目
    
    public static final String APIPATH_DELETE_BABY_PREGNANTE_DATA ="/pregnant/baby/data/delete";//删除宝宝孕期基础提醒数据
    
    public static final String APIPATH_PREGNANT_OPT_INFO_LIST = "/pregnant/opt/info/list"; //操作者获取默认孕期信息
    
    public static final String APIPATH_PREGNANT_OPT_INFO_ADD = "/pregnant/opt/info/add"; //添加新的孕期信息
    
    public static final String APIPATH_PREGNANT_OPT_CARE_ITEM_UPDATE = "/pregnant/opt/care/item/update"; //修改或新增默认关怀项目
    
    public static final String APIPATH_PREGNANT_OPT_CARE_INDEX_UPDATE = "/pregnant/opt/care/index/update"; //修改或新增默认关怀指标
    
    public static final String APIPATH_PREGNANT_OPT_CARE_LIB_UPDATE = "/pregnant/opt/careItemLib/update"; //修改或新增默认Lib
    
    public static final String APIPATH_PREGNANT_OPT_PREGNANT_INFO = "/pregnant/opt/info/pregnant";//获取孕期信息
    
    /**
     * The post operation paths sit under /pregnant/post/ rather than /pregnant/opt/, so rely on
     * each string value, not on the OPT in the constant name.
     */
    public static final String APIPATH_PREGNANT_OPT_POST_STATUS_UPDATE = "/pregnant/post/status/update";//孕期话题推荐设置
    
    public static final String APIPATH_PREGNANT_OPT_POST_EXPTIME_UPDATE = "/pregnant/post/exptime/update";//孕期话题展示时间修改
    
    public static final String APIPATH_PREGNANT_OPT_POST_LIST_STATUS_UPDATE = "/pregnant/post/list/status/update";//孕期话题批量推荐设置

    public static final String APIPATH_PREGNANT_OPT_POST_LIST_GET = "/pregnant/post/list/get";//孕期话题列表获取
    
    public static final String APIPATH_PREGNANT_OPT_POST_INFO_UPDATE = "/pregnant/post/info/update";//孕期话题展示信息修改
    
    public static final String APIPATH_PREGNANT_OPT_POST_EXPORT_SEND_MAIL = "/pregnant/post/export/send/mail";//孕期话题导出并发送到邮箱

    public static final String APIPATH_PREGNANT_OPT_STATIS_INFO_GET = "/pregnant/opt/statis/info/get";//获取帖子统计信息

    
    /**
     * The four status codes 0 to 3 are distinct, so one status value maps to exactly one of them.
     */
    public static final int PREGNANT_POST_STATUS_NEW = 0;//未编辑过的帖子
    
    public static final int PREGNANT_POST_STATUS_RECOMMEND = 1;//被推荐
    
    public static final int PREGNANT_POST_STATUS_CANCEL = 2;//取消，不再进行运营
    
    public static final int PREGNANT_POST_STATUS_EXP = 3;//帖子过期
    
    public static final int PREGNANT_POST_TOP = 1;//是否置顶，是
    
    public static final int PREGNANT_POST_SEQUENCE = 0;//序列号，固定为0

    /**
     * Read as inclusive bounds, the three phase ranges meet without gaps or overlap: week 13 is
     * early, 14 and 27 are middle, 28 is late, and together they cover weeks 0 to 41.
     */
    public static final int PREGNANT_POST_WEEK_EARLY_START = 0;//孕期 孕早期 开始周
    
    public static final int PREGNANT_POST_WEEK_EARLY_END = 13;//孕期 孕早期 结束周
    
    public static final int PREGNANT_POST_WEEK_MIDDLE_START = 14;//孕期 孕中期 开始周
    
    public static final int PREGNANT_POST_WEEK_MIDDLE_END = 27;//孕期 孕中期 结束周
    
    public static final int PREGNANT_POST_WEEK_OLDER_START = 28;//孕期 孕晚期 开始周
    
    public static final int PREGNANT_POST_WEEK_OLDER_END = 41;//孕期 孕晚期 结束周

    /**
     * For a current week of 13 the window is 11 to 15, which spans both the early and the middle
     * phase bounds above.
     */
    public static final int EXPORT_WEEK_RANGE = 2;//推荐孕期周的范围，当前孕期周+-2
    
    public static final int REPORT_PIECE_TYPE_PHOTO = 0;//报告单类型,图片
    
    public static final int AREA_NATIONWIDE = 15;//全国
    
    public static final int AREA_OVERSEAS = 16;//海外

}
