/*
 * Serializable bean grouping a user's tags: a generation value, a gender string and a
 * UserAllBabyInfoTag with the babies' data. The setters store the given references as they are.
 */
package com.bravero.webser.commons.api;

import java.io.Serializable;

public class UserTags implements Serializable {

	/**
	 * A fixed serialVersionUID keeps older serialized forms readable as long as the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = 562879038560598623L;

	private Long generation_tag;
	private String gender_tag;
	private UserAllBabyInfoTag allbabysinfo_tag;
	
	public Long getGeneration_tag() {
		return generation_tag;
	}
	public void setGeneration_tag(Long generation_tag) {
		this.generation_tag = generation_tag;
	}
	public String getGender_tag() {
		return gender_tag;
	}
	public void setGender_tag(String gender_tag) {
		this.gender_tag = gender_tag;
	}
	public UserAllBabyInfoTag getAllbabysinfo_tag() {
		return allbabysinfo_tag;
	}
	public void setAllbabysinfo_tag(UserAllBabyInfoTag allbabysinfo_tag) {
		this.allbabysinfo_tag = allbabysinfo_tag;
	}
	
	
}
