/*
 * Common ERP response: a code string that starts at "0" for success, an optional message and a raw
 * data string. The ERROR_ constants hold message texts and the RES_ constants hold codes, paired
 * by name suffix, for example RES_ORDER_NOT_EXIST "1002" with ERROR_ORDER_NOT_EXIST. That pairing
 * exists only in the names, so a failure needs both setCode and setMessage called with matching
 * values.
 */
package com.bravero.webser.mall.api.erp;

import java.io.Serializable;

/**
 * 通用返回
 */
public class ErpCommonRes implements Serializable {
	private static final long serialVersionUID = -3361623195680212988L;
	
	/**
	 * Text form only; success itself is signalled by the code "0", and no RES_ constant stands for
	 * it.
	 */
	public static final String OK = "ok";
	public static final String ERROR_INVALID_PARAM = "参数错误，签名错误";
	public static final String ERROR_ORDER_NOT_EXIST = "订单不存在";
	public static final String ERROR_NO_RIGHT = "没有权限";
	public static final String ERROR_NOT_ALLOW = "操作受限";
	public static final String ERROR_ALREADY_SHIIPED = "订单已发货";
	public static final String ERROR_ITEM_NOT_EXIST = "商品不存在";	
	public static final String ERROR_LOGISTICS_NOT_EXIST = "物流公司不存在";
	public static final String ERROR_ITEM_CANT_UPDATE = "商品库存暂时无法更新";
	public static final String ERROR_ITEM_NOT_BELONG = "商品不属于这个商家";
	
	
	public static final String RES_INVALID_PARAM = "1001";
	public static final String RES_ORDER_NOT_EXIST = "1002";
	public static final String RES_NO_RIGHT = "1003";
	public static final String RES_NOT_ALLOW = "1004";
	public static final String RES_ALREADY_SHIIPED = "1005";
	public static final String RES_ITEM_NOT_EXIST = "1006";
	public static final String RES_LOGISTICS_NOT_EXIST = "1007";
	public static final String RES_ITEM_CANT_UPDATE = "1008";
	public static final String RES_ITEM_NOT_BELONG = "1009";
	
	/**
	 * 业务处理状态码
	 * 0 成功
	 */
	private String code = "0";
	
	/**
	 * 错误说明
	 */
	private String message;
	
	/**
	 * 返回报文串
	 */
	private String data;

	/**
	 * Returns "0" unless setCode was called, so an untouched response reads as success.
	 */
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
