/*
 * Describes one story template: id, status, name, description, thumbnail, template, music and font
 * URLs, filter URLs, demo video, file count limits, version, order and encode code, plus three
 * clip lists for files, text and Android text. Most fields have a getter and setter that store and
 * return references as given. Five fields declared at the end have getters only, so nothing in
 * this class assigns them. It extends BaseObject, picking up its two tracking strings.
 */
package com.bravero.webser.bbstory.api;

import com.dw.btime.dto.bbstory.BBStoryTextInfoAndroid;
import com.bravero.webser.base.BaseObject;

import java.util.List;

/**
 * BaseObject's serialVersionUID does not carry over; this class gets a computed one, so adding or
 * removing fields changes it and breaks deserializing older instances.
 */
public class TemplateInfo extends BaseObject {
	private Long tmpId;
	private Integer status;
	private String name;
	private String desc;
	private String thumb;
	private String templateUrl;
	private String musicUrl;
	private List<String> filterUrlList;
	private List<FileClip> fileClipList;
	private List<TextClip> textClipList;
	private String fontUrl;
	/**
	 * minFileCount and maxFileCount are stored as given; no check here keeps min at or below max,
	 * and either may be null.
	 */
	private Integer minFileCount;
	private Integer maxFileCount;
	private Integer version;
	/**
	 * Independent of textInfoAndroidList below; setting one does not fill the other.
	 */
	private List<AndroidTextClip> androidTextClipList; //android
	private String demoVideo;
	private Integer order;  //序号
	private Integer encode;
	
	public Long getTmpId() {
		return tmpId;
	}
	public void setTmpId(Long tmpId) {
		this.tmpId = tmpId;
	}
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getThumb() {
		return thumb;
	}
	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
	public String getTemplateUrl() {
		return templateUrl;
	}
	public void setTemplateUrl(String templateUrl) {
		this.templateUrl = templateUrl;
	}
	public String getMusicUrl() {
		return musicUrl;
	}
	public void setMusicUrl(String musicUrl) {
		this.musicUrl = musicUrl;
	}
	public List<String> getFilterUrlList() {
		return filterUrlList;
	}
	public void setFilterUrlList(List<String> filterUrlList) {
		this.filterUrlList = filterUrlList;
	}
	public List<FileClip> getFileClipList() {
		return fileClipList;
	}
	public void setFileClipList(List<FileClip> fileClipList) {
		this.fileClipList = fileClipList;
	}
	public List<TextClip> getTextClipList() {
		return textClipList;
	}
	public void setTextClipList(List<TextClip> textClipList) {
		this.textClipList = textClipList;
	}
	public List<AndroidTextClip> getAndroidTextClipList() {
		return androidTextClipList;
	}
	public void setAndroidTextClipList(List<AndroidTextClip> androidTextClipList) {
		this.androidTextClipList = androidTextClipList;
	}
	public String getFontUrl() {
		return fontUrl;
	}
	public void setFontUrl(String fontUrl) {
		this.fontUrl = fontUrl;
	}
	public Integer getMinFileCount() {
		return minFileCount;
	}
	public void setMinFileCount(Integer minFileCount) {
		this.minFileCount = minFileCount;
	}
	public Integer getMaxFileCount() {
		return maxFileCount;
	}
	public void setMaxFileCount(Integer maxFileCount) {
		this.maxFileCount = maxFileCount;
	}
	public Integer getVersion() {
		return version;
	}
	public void setVersion(Integer version) {
		this.version = version;
	}
	public String getDemoVideo() {
		return demoVideo;
	}
	public void setDemoVideo(String demoVideo) {
		this.demoVideo = demoVideo;
	}
	public Integer getOrder() {
		return order;
	}
	public void setOrder(Integer order) {
		this.order = order;
	}
	public Integer getEncode() {
		return encode;
	}
	public void setEncode(Integer encode) {
		this.encode = encode;
	}

    /**
     * Has no setter, so its value comes only from Java deserialization or a mapper that writes
     * fields directly; otherwise getFileCustomType returns null. The same holds for material,
     * storyType, textInfoAndroidList and fileClipSortType below.
     */
    private Integer fileCustomType;

    public Integer getFileCustomType() {
        return fileCustomType;
    }

    private TemplateMaterial material;

    public TemplateMaterial getMaterial() {
        return material;
    }

    private Integer storyType;

    public Integer getStoryType() {
        return storyType;
    }

    private List<BBStoryTextInfoAndroid> textInfoAndroidList;

    public List<BBStoryTextInfoAndroid> getTextInfoAndroidList() {
        return textInfoAndroidList;
    }

    private Integer fileClipSortType;

    public Integer getFileClipSortType() {
        return fileClipSortType;
    }
}
