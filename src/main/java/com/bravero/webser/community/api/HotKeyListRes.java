/*
 * Response object that carries a list of HotKey entries plus one separate default HotKey, on top
 * of CommonRes; each field is null until its setter runs.
 */
package com.bravero.webser.community.api;

import com.dw.btime.dto.community.HotKey;
import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class HotKeyListRes extends CommonRes{
	private List<HotKey> keyList;
	private HotKey keyDefault;

	public List<HotKey> getKeyList() {
		return keyList;
	}

	public void setKeyList(List<HotKey> keyList) {
		this.keyList = keyList;
	}

	public HotKey getKeyDefault() {
		return keyDefault;
	}

	public void setKeyDefault(HotKey keyDefault) {
		this.keyDefault = keyDefault;
	}
}
