/*
 * Holds four IM settings values: heartbeat, roomMaxCapacity, roomHostAddOnly and
 * showCommunityFans. Each uses a boxed type, so a null means no value was set. Unlike the response
 * classes beside it, it does not extend CommonRes, and its fields are package-private.
 */
package com.bravero.webser.im.api;

public class IMParams {
	
	Long heartbeat;
	
	Integer roomMaxCapacity;
	
	Integer roomHostAddOnly;
	
	Integer showCommunityFans;

	public Integer getRoomMaxCapacity() {
		return roomMaxCapacity;
	}

	public void setRoomMaxCapacity(Integer roomMaxCapacity) {
		this.roomMaxCapacity = roomMaxCapacity;
	}

	public Integer getRoomHostAddOnly() {
		return roomHostAddOnly;
	}

	public void setRoomHostAddOnly(Integer roomHostAddOnly) {
		this.roomHostAddOnly = roomHostAddOnly;
	}

	public Integer getShowCommunityFans() {
		return showCommunityFans;
	}

	public void setShowCommunityFans(Integer showCommunityFans) {
		this.showCommunityFans = showCommunityFans;
	}

	public Long getHeartbeat() {
		return heartbeat;
	}

	public void setHeartbeat(Long heartbeat) {
		this.heartbeat = heartbeat;
	}

}
