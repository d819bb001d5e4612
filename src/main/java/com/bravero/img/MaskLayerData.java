/*
 * Holds a mask layer's sources: a Base64 mask template and a storage code for the referenced file.
 */
package com.bravero.img;

import java.io.Serializable;

public class MaskLayerData implements Serializable {
	private static final long serialVersionUID = 180018478259000764L;
	private String maskSrc; // 当且仅当DbData中的type==maskType时有效，Base64编码的裁剪模版文件
	/**
	 * Null until set; the three storage codes appear only in this note, not as constants.
	 */
	private Integer srcType; // DbData域中data指向的文件位于BOS(0),DFS(1),base64(2)
	
	public void setMaskSrc(String maskSrc) {
		this.maskSrc = maskSrc;
	}
	public String getMaskSrc() {
		return maskSrc;
	}
	
	public void setSrcType(Integer srcType) {
		this.srcType = srcType;
	}
	public Integer getSrcType() {
		return srcType;
	}
}
