/*
 * Serializable base that gives subclasses two free-form strings, algorithmId and logTrackInfo,
 * with plain accessors.
 */
package com.bravero.webser.base;

import java.io.Serializable;

public class BaseObject implements Serializable{

	/**
	 * Applies only to this class; each subclass has its own serialization id.
	 */
	private static final long serialVersionUID = 1L;

	private String algorithmId;
	private String logTrackInfo;
	public String getLogTrackInfo() {
		return logTrackInfo;
	}
	public void setLogTrackInfo(String logTrackInfo) {
		this.logTrackInfo = logTrackInfo;
	}
	public String getAlgorithmId() {
		return algorithmId;
	}
	public void setAlgorithmId(String algorithmId) {
		this.algorithmId = algorithmId;
	}
}
