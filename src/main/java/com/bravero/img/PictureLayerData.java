/*
 * Holds a picture layer's sources: the uploaded image, a Base64 mask template and a storage code,
 * the same mask and storage fields MaskLayerData has plus the image.
 */
package com.bravero.img;

import java.io.Serializable;

public class PictureLayerData implements Serializable {
	private static final long serialVersionUID = -7070761639271303838L;
	private String maskSrc; // Base64编码的裁剪模版文件，北侧时必须指定
	private String imgSrc; // 用户上传的图片
	/**
	 * Uses the same three storage codes as MaskLayerData.
	 */
	private Integer srcType; // DbData域中data指向的文件位于BOS(0),DFS(1),base64(2)
	
	public void setMaskSrc(String maskSrc) {
		this.maskSrc = maskSrc;
	}
	public String getMaskSrc() {
		return maskSrc;
	}
	
	public void setImgSrc(String imgSrc) {
		this.imgSrc = imgSrc;
	}
	public String getImgSrc() {
		return imgSrc;
	}
	
	public void setSrcType(Integer srcType) {
		this.srcType = srcType;
	}
	public Integer getSrcType() {
		return srcType;
	}
}
