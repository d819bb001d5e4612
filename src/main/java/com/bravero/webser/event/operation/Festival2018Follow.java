/*
 * EventFollow extended with a relationship title and an avatar string. init copies pid, uid and
 * status from another EventFollow through EventFollow.init.
 */
package com.bravero.webser.event.operation;

public class Festival2018Follow extends EventFollow {
	
	private String relationShipTitle;
	
	private String avatar;

	public String getRelationShipTitle() {
		return relationShipTitle;
	}

	public void setRelationShipTitle(String relationShipTitle) {
		this.relationShipTitle = relationShipTitle;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	
	/**
	 * relationShipTitle and avatar are left unchanged, and a null follow throws
	 * NullPointerException.
	 */
	public void init(EventFollow follow){
		super.init(follow.getPid(), follow.getUid(), follow.getStatus());
	}
}
