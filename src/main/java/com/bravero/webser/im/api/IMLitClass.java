/*
 * Pairs one LitClass with the IMContactMember list that belongs to it, so both travel together in
 * one serializable value. IMBabyListRes holds a list of these objects in litClassList.
 */
package com.bravero.webser.im.api;

import com.dw.btime.dto.im.IMContactMember;
import com.dw.btime.dto.litclass.LitClass;

import java.io.Serializable;
import java.util.List;

public class IMLitClass implements Serializable {
	
	private LitClass litClass;
	
	private List<IMContactMember> members;

	public LitClass getLitClass() {
		return litClass;
	}

	public void setLitClass(LitClass litClass) {
		this.litClass = litClass;
	}

	public List<IMContactMember> getMembers() {
		return members;
	}

	public void setMembers(List<IMContactMember> members) {
		this.members = members;
	}

}
