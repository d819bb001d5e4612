/*
 * Serializable description of one piece of styled text: kind, font size, color string, alignment,
 * content, box width and height, separate text and background shadows, font weight and letter
 * spacing. Every field is an object type, so a new instance has all fields null and each may stay
 * null.
 */
package com.bravero.webser.bbstory.api;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class structure; adding,
 * removing or retyping a member changes it and stops older serialized instances from
 * deserializing.
 */
public class AndroidText implements Serializable {
	private Integer type;//文字类型
	private Float fontSize;//字体大小
	private String colorStr;//字体颜色
	private Integer alignment;//文字对齐方式
	private String content;//文字内容
	private Float width;//文字宽度
	private Float height;//文字高度
	private AndroidShadow textShadow;
	/**
	 * A separate AndroidShadow from textShadow; the setters store the reference given, so one
	 * shadow object passed to both is shared.
	 */
	private AndroidShadow bkgShadow;
	private Integer fontWeight; //. text font weight, (android)
	private Float letterSpacing; //. text letter spacing, (android)
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public Float getFontSize() {
		return fontSize;
	}
	public void setFontSize(Float fontSize) {
		this.fontSize = fontSize;
	}
	public String getColorStr() {
		return colorStr;
	}
	public void setColorStr(String colorStr) {
		this.colorStr = colorStr;
	}
	public Integer getAlignment() {
		return alignment;
	}
	public void setAlignment(Integer alignment) {
		this.alignment = alignment;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public Float getWidth() {
		return width;
	}
	public void setWidth(Float width) {
		this.width = width;
	}
	public Float getHeight() {
		return height;
	}
	public void setHeight(Float height) {
		this.height = height;
	}
	public AndroidShadow getTextShadow() {
		return textShadow;
	}
	public void setTextShadow(AndroidShadow textShadow) {
		this.textShadow = textShadow;
	}
	public AndroidShadow getBkgShadow() {
		return bkgShadow;
	}
	public void setBkgShadow(AndroidShadow bkgShadow) {
		this.bkgShadow = bkgShadow;
	}
	public Integer getFontWeight() {
		return fontWeight;
	}
	public void setFontWeight(Integer fontWeight) {
		this.fontWeight = fontWeight;
	}
	public Float getLetterSpacing() {
		return letterSpacing;
	}
	public void setLetterSpacing(Float letterSpacing) {
		this.letterSpacing = letterSpacing;
	}
	
}
