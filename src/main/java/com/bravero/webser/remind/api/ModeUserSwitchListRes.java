/*
 * Response adding an ArrayList of ModeUserSwitch entries to the CommonRes fields, stored and
 * returned as given.
 */
package com.bravero.webser.remind.api;

import com.bravero.webser.commons.api.CommonRes;

import java.util.ArrayList;

public class ModeUserSwitchListRes extends CommonRes {

	private ArrayList<ModeUserSwitch> list;

	public void setList(ArrayList<ModeUserSwitch> list) {
		this.list = list;
	}

	public ArrayList<ModeUserSwitch> getList() {
		return list;
	}
}
