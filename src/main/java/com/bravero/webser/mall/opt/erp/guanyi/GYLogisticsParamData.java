/*
 * Extends GYParamData with one more string, platform_code, whose snake_case name carries into its
 * accessors.
 */
package com.bravero.webser.mall.opt.erp.guanyi;

public class GYLogisticsParamData extends GYParamData{
	/**平台类型*/
	String platform_code;

	public String getPlatform_code() {
		return platform_code;
	}

	public void setPlatform_code(String platform_code) {
		this.platform_code = platform_code;
	}
	
}
