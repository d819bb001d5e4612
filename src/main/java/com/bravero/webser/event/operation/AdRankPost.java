/*
 * EventPost extended with a vote count, a time rank, a vote rank, remaining vote chances and a
 * white-user flag. init copies the base post fields in before these extras are set.
 */
package com.bravero.webser.event.operation;

public class AdRankPost extends EventPost {
	
	private Integer voteNum;
	
	private Integer timeRank;
	
	private Integer voteRank;
	
	private Integer leftVoteChance;
	
	private Boolean whiteUser;

	public Integer getVoteRank() {
		return voteRank;
	}

	public void setVoteRank(Integer voteRank) {
		this.voteRank = voteRank;
	}

	public Integer getTimeRank() {
		return timeRank;
	}

	public void setTimeRank(Integer timeRank) {
		this.timeRank = timeRank;
	}

	public Integer getVoteNum() {
		return voteNum;
	}

	public void setVoteNum(Integer voteNum) {
		this.voteNum = voteNum;
	}

	public Integer getLeftVoteChance() {
		return leftVoteChance;
	}

	public void setLeftVoteChance(Integer leftVoteChance) {
		this.leftVoteChance = leftVoteChance;
	}
	
	/**
	 * Copies only the six EventPost fields through EventPost.init and leaves the vote and rank
	 * fields unchanged. A null post throws NullPointerException.
	 */
	public void init(EventPost post){
		super.init(post.getPid(), post.getUid(), post.getEventCode(), post.getUserType(), post.getBid(),  post.getPostData());
	}

	public Boolean getWhiteUser() {
		return whiteUser;
	}

	public void setWhiteUser(Boolean whiteUser) {
		this.whiteUser = whiteUser;
	}
}
