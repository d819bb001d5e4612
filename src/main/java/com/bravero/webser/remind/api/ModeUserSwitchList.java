/*
 * Plain holder for an ArrayList of ModeUserSwitch entries, exposed through a getter and setter.
 */
package com.bravero.webser.remind.api;

import java.util.ArrayList;

public class ModeUserSwitchList {
	private ArrayList<ModeUserSwitch> list;

	public void setList(ArrayList<ModeUserSwitch> list) {
		this.list = list;
	}

	public ArrayList<ModeUserSwitch> getList() {
		return list;
	}
}
