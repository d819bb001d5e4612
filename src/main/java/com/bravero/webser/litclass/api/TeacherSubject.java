/*
 * Extends LitClassOptionData with the same define flag and supportClassType string as TeacherJob.
 * The two classes share no parent for these fields, so a change to one does not reach the other.
 */
package com.bravero.webser.litclass.api;

import com.dw.btime.dto.litclass.LitClassOptionData;
import java.io.Serializable;

public class TeacherSubject extends LitClassOptionData implements Serializable {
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
