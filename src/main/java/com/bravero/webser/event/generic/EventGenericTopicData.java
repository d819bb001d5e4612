/*
 * Serializable bean of three nullable values: a share count, awID and a submitAwardResult flag.
 * Unboxing a null getter result, for example in an if test, throws NullPointerException.
 */
package com.bravero.webser.event.generic;

import java.io.Serializable;

/**
 * 通用事件实体
 */
public class EventGenericTopicData implements Serializable{

	private Integer shareNum;
	private Integer awID;
	private Boolean submitAwardResult;
	
	public Integer getShareNum() {
		return shareNum;
	}
	public void setShareNum(Integer shareNum) {
		this.shareNum = shareNum;
	}
	public Integer getAwID() {
		return awID;
	}
	public void setAwID(Integer awID) {
		this.awID = awID;
	}
	public Boolean getSubmitAwardResult() {
		return submitAwardResult;
	}
	public void setSubmitAwardResult(Boolean submitAwardResult) {
		this.submitAwardResult = submitAwardResult;
	}
	
	
}
