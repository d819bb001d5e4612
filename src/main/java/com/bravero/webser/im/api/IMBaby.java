/*
 * Pairs one baby's BabyData with its IMContactQin list as a Serializable value. Serializing an
 * instance succeeds only if BabyData and the list contents are serializable too. The fixed
 * serialVersionUID keeps stored forms readable while the fields stay the same.
 */
package com.bravero.webser.im.api;

import com.dw.btime.dto.im.IMContactQin;
import com.bravero.webser.baby.api.BabyData;

import java.io.Serializable;
import java.util.List;

public class IMBaby implements Serializable{
	private static final long serialVersionUID = -6652946506282489261L;
	private BabyData babyData;
	private List<IMContactQin> qinList;
	
	public BabyData getBabyData() {
		return babyData;
	}
	public void setBabyData(BabyData babyData) {
		this.babyData = babyData;
	}
	public List<IMContactQin> getQinList() {
		return qinList;
	}
	public void setQinList(List<IMContactQin> qinList) {
		this.qinList = qinList;
	}
}
