/*
 * Serializable wrapper around an ArrayList of ModeUserSwitch. The list is null until setList is
 * called, and getList returns that same list.
 */
package com.bravero.webser.remind.opt;

import java.io.Serializable;
import java.util.ArrayList;

public class ModeUserSwitchList implements Serializable{
	private ArrayList<ModeUserSwitch> list;

	public void setList(ArrayList<ModeUserSwitch> list) {
		this.list = list;
	}

	public ArrayList<ModeUserSwitch> getList() {
		return list;
	}
	
}
