/*
 * Holds the integer codes and request path strings for the promotion operation API, grouped into
 * nested classes that hold only constants. The codes are plain ints rather than enums, so nothing
 * here stops a field from holding a value outside the listed ones.
 */
package com.bravero.webser.promotion;

public class IPromotion {
	//推广位置状态
	public static final class PromotionSpaceStatus {
		/**
		 * Space status and item detail status use the same numbers for normal (0) and deleted (1),
		 * so 1 means deleted in both groups.
		 */
		public static final int NORMAL = 0;
		public static final int DELETED = 1;
	}
	//推广位置
	public static final class PromotionSpace {
		public static final int SCREEN_SPREAD = 1001;
		public static final int ACTIVITY_TIP = 2001;
		public static final int PREGNANT_KNOWLEDGE = 3001;
		public static final int COMMUNITY_FEEDS4 = 4001;
		public static final int NEWS_LASTITEM = 5001;
		public static final int MESSAGE_QBB = 5101;
	}
	//推广项对象类型
	public static final class PromotionItemType {
		public static final int MALL_ITEM = 7;
	}
	//推广项详情状态
	public static final class PromotionItemDetailStatus {
		/**
		 * Adds 2 for hidden to the shared 0/1 pair, so a detail can be taken off display without
		 * being deleted; code that treats any nonzero status as deleted would also drop hidden
		 * details.
		 */
		public static final int NORMAL = 0;
		public static final int DELETED = 1;	//删除
		public static final int HIDE = 2;		//下架
	}
	//推广项状态
	public static final class PromotionItemStatus {
		/**
		 * This is a two-valued recommend flag, not a lifecycle state; its 0 and 1 have the same
		 * numbers as NORMAL and DELETED, so always read a stored value together with its group.
		 */
		public static final int NOT_RECOMMEND = 0;
		public static final int RECOMMEND = 1;
	}
	
	//查询推广空间
	public static final String APIPATH_PROMOTION_OPT_SPACE_LIST_GET = "/promotion/opt/space/list/get";
	//查询推广项
	public static final String APIPATH_PROMOTION_OPT_ITEM_LIST_GET = "/promotion/opt/item/list/get";
	//添加推广项
	public static final String APIPATH_PROMOTION_OPT_ITEM_ADD = "/promotion/opt/item/add";
	//获取推广项详情
	public static final String APIPATH_PROMOTION_OPT_ITEM_DETAIL_LIST_GET = "/promotion/opt/item/detail/list/get";
	//更新推广项详情
	public static final String APIPATH_PROMOTION_OPT_ITEM_DETAIL_ADD_OR_UPDATE = "/promotion/opt/item/detail/add/or/update";
	//更新推广项详情状态
	public static final String APIPATH_PROMOTION_OPT_ITEM_DETAIL_STATUS_UPDATE = "/promotion/opt/item/detail/status/update";
	//更新推广项状态
	public static final String APIPATH_PROMOTION_OPT_ITEM_STATUS_UPDATE = "/promotion/opt/item/status/update";
	//添加或修改筛选分类
	public static final String APIPATH_PROMOTION_OPT_FILTER_MALL_CATEGORY_ADD = "/promotion/opt/filter/mall/category/add";
	//获取筛选分类列表
	public static final String APIPATH_PROMOTION_OPT_FILTER_MALL_CATEGORY_LIST_GET = "/promotion/opt/filter/mall/category/list/get";

}
