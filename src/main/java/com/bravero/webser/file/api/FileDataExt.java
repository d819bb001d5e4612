/*
 * Serializable extra data for a file, keyed by fid. The detection data is kept as a single string,
 * detectInfoJson, alongside a version string, and the class does not parse that string into a
 * DetectInfo.
 */
package com.bravero.webser.file.api;

import java.io.Serializable;

public class FileDataExt implements Serializable {
	private Long fid;
	private String detectInfoJson;
	private String version;
	
	public Long getFid() {
		return fid;
	}
	
	public void setFid(Long fid) {
		this.fid = fid;
	}
	public String getDetectInfoJson() {
		return detectInfoJson;
	}
	public void setDetectInfoJson(String detectInfoJson) {
		this.detectInfoJson = detectInfoJson;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
}
