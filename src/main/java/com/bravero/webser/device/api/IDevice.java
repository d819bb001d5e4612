/*
 * Device constants: usage-state codes 0, 1 and 2, two request path strings that start with a
 * slash, and two fixed 32-character hex identifier strings.
 */
package com.bravero.webser.device.api;

public class IDevice {
	public static final int DEVICE_USAGE_NEW = 0;
	public static final int DEVICE_USAGE_SIGNED = 1;
	public static final int DEVICE_USAGE_UNSIGNED = 2;
	public static final  String APIPATH_GETINFO =  "/device/info/get" ;
	public static final  String APIPATH_UPDATEINFO =  "/device/updateInfo" ;
	
	public static final  String IOS7_OLD_MAC_UUID = "0f607264fc6318a92b9e13c65db7cd3c";
	
	public static final String WEIXIN_MINIPROGRAM_UUID = "f34f3a471c3840c1b464ed6529057e01";
	
}
