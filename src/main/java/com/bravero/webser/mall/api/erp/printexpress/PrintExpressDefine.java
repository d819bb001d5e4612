/*
 * Constants for the print-express responses: numeric result codes RES_* running from 0 to 9,
 * MESSAGE_* strings that pair with those codes by name, and the trade status codes in OrderStatus.
 * The class holds only static finals and keeps no state.
 */
package com.bravero.webser.mall.api.erp.printexpress;

public class PrintExpressDefine {
	/**
	 * RES_OK is 0, and each other code is a distinct value from 1 through 9, so any nonzero code
	 * is one of the named cases.
	 */
	public static final int RES_OK = 0;
	public static final int RES_INVALID_PARAM = 1;
	public static final int RES_KEY_NOT_EXIST = 2;
	public static final int RES_ORDER_NOT_EXIST = 3;
	public static final int RES_NOT_HAVE_AUTHORITY = 4;
	public static final int RES_COMPANY_NOT_EXIST = 5;
	public static final int RES_CANT_ADD_LOGISTICS = 6;
	public static final int RES_ADD_LOGISTICS_FAIL = 7;
	public static final int RES_SIGN_ERROR = 8;
	public static final int RES_OVER_TIME = 9;
	
	public static final String MESSAGE_OK="无错误信息";
	public static final String MESSAGE_INVALID_PARAM="参数错误！";
	public static final String MESSAGE_KEY_NOT_EXIST="商家不存在！";
	public static final String MESSAGE_ORDER_NOT_EXIST="订单不存在！";
	public static final String MESSAGE_NOT_HAVE_AUTHORITY="订单不属于该商家 ！";
	/**
	 * This message pairs with RES_COMPANY_NOT_EXIST even though the two names are spelled
	 * differently.
	 */
	public static final String MESSAGE_CONNPANY_NOT_EXIST="暂时不支持该物流!";
	public static final String MESSAGE_CANT_ADD_LOGISTICS="订单不是待发货状态，不能发货!";
	public static final String MESSAGE_ADD_LOGISTICS_FAIL="发货失败！";
	public static final String MESSAGE_SIGN_ERROR="签名错误！";
	public static final String MESSAGE_OVERTIME="时间戳超时或者错误";
	/**
	 * No RES_ constant shares this name, and the text differs from MESSAGE_OK.
	 */
	public static final String MESSAGE_ADD_LOGISTICS_SUCCESS = "发货成功";
	
	//交易状态 0:全部 1: 等待卖家发货  2: 等待卖家确认收货 3: 交易成功 4: 取消关闭
	public  static final class OrderStatus {
		/**
		 * ALL has the same value, 0, as RES_OK, but the two belong to separate code sets and
		 * should not be compared with each other.
		 */
		public  static final int ALL = 0;
		public  static final int WAIT_SELLER_SEND_GOODS = 1;
		public  static final int WAIT__CONFIRM_GOODS = 2;
		public  static final int FINISHED = 3;
		public  static final int CANCEL_CLOSE = 4;
	}
}
