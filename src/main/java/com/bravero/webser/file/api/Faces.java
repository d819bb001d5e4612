/*
 * Serializable result of face detection that pairs a list of FaceInfo with the image width and
 * height as Longs. DetectInfo wraps it. Any field may be null until it is set.
 */
package com.bravero.webser.file.api;

import com.dw.btime.dto.file.FaceInfo;
import java.io.Serializable;
import java.util.List;

public class Faces implements Serializable {
	private List<FaceInfo> faceInfos;
	private Long imageW;//图片宽度
	private Long imageH;//图片高度
	
	
	public List<FaceInfo> getFaceInfos() {
		return faceInfos;
	}
	public void setFaceInfos(List<FaceInfo> faceInfos) {
		this.faceInfos = faceInfos;
	}
	public Long getImageW() {
		return imageW;
	}
	public void setImageW(Long imageW) {
		this.imageW = imageW;
	}
	public Long getImageH() {
		return imageH;
	}
	public void setImageH(Long imageH) {
		this.imageH = imageH;
	}

	
}
