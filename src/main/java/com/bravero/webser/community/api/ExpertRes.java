/*
 * Response object that adds one Expert to the inherited CommonRes fields; expert is null until
 * set.
 */
package com.bravero.webser.community.api;

import com.dw.btime.dto.community.Expert;
import com.bravero.webser.commons.api.CommonRes;

public class ExpertRes extends CommonRes{
	private Expert expert;

	public Expert getExpert() {
		return expert;
	}

	public void setExpert(Expert expert) {
		this.expert = expert;
	}
}
