/*
 * Gathers the constants that the mall operations workbench shares: request paths under /mall/opt,
 * plus int codes for topic kind, staff position, topic edit or review step, and item source. Every
 * member is a public static final String or int. Because they are compile-time constants, Java
 * copies their values into the classes that read them, so a changed value takes effect there only
 * after those classes are recompiled. The topic step codes trace a review flow: draft (0), send to
 * pm (1), pm reject (2) or pass (4), transfer (5), shelf review (6), preview (7), publish (8) and
 * preview reject (9), with -1 for delete.
 */
package com.bravero.webser.mall.opt.workbench;

/**
 * Holds only static constants, grouped under the // headings: paths, topic types (single 0,
 * collection 1), positions, topic edit types, and item types 0 and 1, where 1 is for merchant
 * items. Position codes run from 1 to 4, with two names bound to each of 1 and 2. Design and
 * leader are both 1, and member and buyer are both 2, so a position value alone does not tell
 * which of the two names was meant.
 */
public class IWorkBench {

    //接口地址
    /**更新BANNER图文  */
    public static final String APIPATH_MALL_OPT_BANNER_ADD  = "/mall/opt/topic/banner/add";
    /**获取主题-群及组内成员 */
    public static final String APIPATH_MALL_OPT_GROUP_LIST  = "/mall/opt/group/list";
    /**保存主题-群接口 */
    public static final String APIPATH_MALL_OPT_GROUP_ADD   = "/mall/opt/group/add";
    /**获取商户列表 */
    public static final String APIPATH_MALL_OPT_USER_LIST   = "/mall/opt/topic/user/list";
    /**新建专题 */
    public static final String APIPATH_MALL_OPT_TOPIC_PRE_ADD  = "/mall/opt/topic/pre/add";
    /**获取预览信息 */
    public static final String APIPATH_MALL_OPT_TOPIC_PREVIEW   = "/mall/opt/topic/preview";
    /**onebox点击预览*/
    public static final String APIPATH_MALL_OPT_BANNER_REFLUSH  = "/mall/opt/banner/reflush";
    /**新建专题获取商品列表 */
    public static final String APIPATH_MALL_OPT_ITEM_SEARCH_LIST    = "/mall/opt/item/search/list";
    /**查询权限信息 */
    public static final String APIPATH_MALL_OPT_WORK_ADDTION        = "/mall/opt/workgroup/addtion";
    /**获取工作组列表 */
    public static final String APIPATH_MALL_OPT_WORK_GROUP          = "/mall/opt/workgroup/list";
    /**组内人员操作 */
    public static final String APIPATH_MALL_OPT_WORK_OPERATION      = "/mall/opt/workgroup/operation";
    /**工作台初次审核审核通过和不通过接口 */
    public static final String APIPATH_MALL_OPT_TOPIC_PM_CHECK      = "/mall/opt/topic/first/check";
    /**工作台上架专题审核专题通过和不通过接口 */
    public static final String APIPATH_MALL_OPT_TOPIC_PUTAWAY_CHECK = "/mall/opt/topic/putaway/check";
    /**工作台-专题点击拖动状态修改状态接口 */
    public static final String APIPATH_MALL_OPT_TOPIC_OPERATION     = "/mall/opt/topic/pre/operation";
    /**工作台-专题点击发布状态接口 */
    public static final String APIPATH_MALL_OPT_TOPIC_LIST          = "/mall/opt/topic/pre/list";
    /**工作台-查询组内不同角色对应人*/
    public static final String APIPATH_MALL_OPT_POSITIONOPERATOR_LIST   = "/mall/opt/positionOperator/list";
    /**获取专题信息*/
    public static final String APIPATH_MALL_OPT_TOPICPRE_DETAIL      = "/mall/opt/topicPre/detail";
    /**保存、编辑时调用此接口 */
    public static final String APIPATH_MALL_OPT_TOPICPRE_ADD    = "/mall/opt/topicPre/add";
    /**删除专题*/
    public static final String APIPATH_MALL_OPT_TOPICPRE_DEL    = "/mall/opt/topicPre/del";
    /**专题列表接口  */
    public static final String APIPATH_MALL_OPT_TOPICPRE_LIST   = "/mall/opt/topicPre/list";

    //工作台专题类型
    /**单品专题 */
    public static final int WORKBENCH_TOPIC_TYPE_SINGLE     = 0;
    /**集合专题 */
    public static final int WORKBENCH_TOPIC_TYPE_MULTIPLE   = 1;
    //权限
    /**决策层 */
    public static final int WORKBENCH_POSITION_DESIGN   = 1;
    /**部门领导 */
    public static final int WORKBENCH_POSITION_LEADER   = 1;
    /**组员设计、采购 */
    public static final int WORKBENCH_POSITION_MEMBER   = 2;
    /**组长 */
    public static final int WORKBENCH_POSITION_BUYER    = 2;
    /**上架组 */
    public static final int WORKBENCH_POSITION_PUTAWAY  = 3;
    /**pm组 */
    public static final int WORKBENCH_POSITION_PM       = 4;
    //工作台专题编辑type
    /**保存 */
    public static final int WORKBENCH_TOPIC_DRAFT           = 0;
    /**发给pm*/
    public static final int WORKBENCH_TOPIC_FIRST_CHECK     = 1;
    /**pm审核-不通过 */
    public static final int WORKBENCH_TOPIC_FIRST_CHECK_NOPASS  = 2;
    /**pm审核-通过 */
    public static final int WORKBENCH_TOPIC_FIRST_CHECK_PASS    = 4;
    /**转移*/
    public static final int WORKBENCH_TOPIC_BANNER_UPDATE   = 5;
    /**上架审核*/
    public static final int WORKBENCH_TOPIC_PUTAWAY_CHECK   = 6;
    /**运营执行预览 */
    public static final int WORKBENCH_TOPIC_PREVIEW         = 7;
    /**专题发布 */
    public static final int WORKBENCH_TOPIC_PUBLISH         = 8;
    /**预览不通过 */
    public static final int WORKBENCH_TOPIC_PREVIEW_NO_PASS = 9;
    /**删除 */
    public static final int WORKBENCH_TOPIC_DELETE          = -1;

    //商品类型
    /**工作台商品类型-亲宝宝 */
    public static final int WORKBENCH_ITEM_TYPE_QINBAOBAO = 0;
    /**工作台商品类型-商家 */
    public static final int WORKBENCH_ITEM_TYPE_SELLER    = 1;
}
