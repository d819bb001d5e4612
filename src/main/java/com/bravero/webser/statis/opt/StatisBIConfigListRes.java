/*
 * Response object adding a single list of StatisBIConfig entries to CommonRes, stored and returned
 * as given.
 */
package com.bravero.webser.statis.opt;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class StatisBIConfigListRes extends CommonRes {
	private List<StatisBIConfig> configs;

	public List<StatisBIConfig> getConfigs() {
		return configs;
	}

	public void setConfigs(List<StatisBIConfig> configs) {
		this.configs = configs;
	}

}
