/*
 * Serializable bean tying a user id to an Integer viscosity value and the Date it was last
 * updated; each accessor reads or writes its field directly, so every value can be null and the
 * Date instance is shared, not copied.
 */
package com.bravero.webser.statis.api;

import java.io.Serializable;
import java.util.Date;

public class UserViscosity implements Serializable {

	private Long uid;
	private Integer viscosity;
	private Date updateTime;

	public Long getUid() {
		return uid;
	}

	public void setUid(Long uid) {
		this.uid = uid;
	}

	public Integer getViscosity() {
		return viscosity;
	}

	public void setViscosity(Integer viscosity) {
		this.viscosity = viscosity;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}


}
