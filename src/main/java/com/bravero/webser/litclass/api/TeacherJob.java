/*
 * Extends LitClassOptionData with a define flag and a supportClassType string, both nullable and
 * stored as given. TeacherSubject declares the same two fields separately.
 */
package com.bravero.webser.litclass.api;

import com.dw.btime.dto.litclass.LitClassOptionData;
import java.io.Serializable;

public class TeacherJob extends LitClassOptionData implements Serializable {
	private Boolean define;
	private String supportClassType;

	public Boolean getDefine() {
		return define;
	}

	public void setDefine(Boolean define) {
		this.define = define;
	}

	public String getSupportClassType() {
		return supportClassType;
	}

	public void setSupportClassType(String supportClassType) {
		this.supportClassType = supportClassType;
	}
}
