/*
 * Public-field record of a frequently used contact, with a flag for whether it is a service
 * account.
 */
package com.dw.btime.im.struct;

import java.io.Serializable;

public class IMUsualContact implements Serializable {
	public long uid;
	public String relative;
	public String nickname;
	public String avatar;
	public long updateTime;
	public long addTime;
	public boolean isService;
}
