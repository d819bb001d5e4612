/*
 * Serializable holder that puts a community User, an ExpertUser record and a name string side by
 * side, with plain accessors and no checks.
 */
package com.bravero.webser.community.opt;

import com.bravero.webser.community.api.ExpertUser;
import com.dw.btime.dto.community.User;

import java.io.Serializable;

public class ExpertUserOpt implements Serializable {
	private User user;
	private ExpertUser expertUser;
	/**
	 * This name is stored separately from expertUser, so nothing here keeps the two consistent.
	 */
	private String expName;
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
	public ExpertUser getExpertUser() {
		return expertUser;
	}
	public void setExpertUser(ExpertUser expertUser) {
		this.expertUser = expertUser;
	}
	public String getExpName() {
		return expName;
	}
	public void setExpName(String expName) {
		this.expName = expName;
	}
	
}
