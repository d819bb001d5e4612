/*
 * Response pairing a class with a Parent on top of the CommonRes fields. Each field is set on its
 * own and stays null until its setter runs.
 */
package com.bravero.webser.litclass.api;

import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.Parent;
import com.bravero.webser.commons.api.CommonRes;

public class BindParentRes extends CommonRes {
	private LitClass litClass;
	private Parent parent;
	
	public LitClass getLitClass() {
		return litClass;
	}
	public void setLitClass(LitClass litClass) {
		this.litClass = litClass;
	}
	public Parent getParent() {
		return parent;
	}
	public void setParent(Parent parent) {
		this.parent = parent;
	}	
}
