/*
 * EventPost extended with a petal count, a RankShowInfo for its own ranking and a full UserData.
 * init copies the base fields in from another EventPost.
 */
package com.bravero.webser.event.operation;

import com.bravero.webser.user.api.UserData;

public class CollectPetalPost extends EventPost {
	
	private Integer petalCount;
	
	private RankShowInfo selfRankInfo;
	
	private UserData userData;
	

	public Integer getPetalCount() {
		return petalCount;
	}

	public void setPetalCount(Integer petalCount) {
		this.petalCount = petalCount;
	}

	public RankShowInfo getSelfRankInfo() {
		return selfRankInfo;
	}

	public void setSelfRankInfo(RankShowInfo selfRankInfo) {
		this.selfRankInfo = selfRankInfo;
	}

	public UserData getUserData() {
		return userData;
	}

	public void setUserData(UserData userData) {
		this.userData = userData;
	}

	/**
	 * Only the six base fields are copied. petalCount, selfRankInfo and userData keep whatever
	 * values they already held.
	 */
	public void init(EventPost post){
		super.init(post.getPid(), post.getUid(), post.getEventCode(), post.getUserType(), post.getBid(),  post.getPostData());
	}
}
