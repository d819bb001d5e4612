/*
 * Mutable data holder describing one event topic. It covers identity and status; publish, start
 * and end times; display text and images; share and in-app links; tags, location and organizer;
 * post-template settings; ad tracking and watermark data; targeting info; and a PG configuration.
 * Fields are plain wrapper or object references with direct accessors and no validation or derived
 * values, so every field is null until something assigns it.
 */
package com.bravero.webser.event.api;

import com.dw.btime.dto.bbstory.BBStoryTemplateSampleInfo;
import com.dw.btime.dto.event.EventPasterGroup;
import com.dw.btime.dto.event.EventLocation;
import com.dw.btime.dto.event.EventOrganizer;
import com.dw.btime.dto.event.EventTopicTag;
import com.dw.btime.dto.ad.AdTrackApi;
import com.bravero.webser.base.BaseObject;
import com.bravero.webser.event.opt.EventTopicTargetInfo;
import com.bravero.webser.event.opt.pg.PGConfigInternal;

import java.util.Date;
import java.util.List;

/**
 * Inherits from BaseObject; every field below is a wrapper or object type, so null stands for "not
 * set" rather than zero or false.
 */
public class EventTopic extends BaseObject {
	/**
	 * The topic id is a boxed Long; unboxing a null value to long throws NullPointerException.
	 */
	private Long tid;
	
	/**
	 * status is an Integer code whose values are not defined in this class.
	 */
	private Integer status;
	/**
	 * The three Date fields are stored and returned as the same mutable objects, so changing a
	 * Date that a caller passed in or got back also changes this topic.
	 */
	private Date publishTime;
	private Date startTime;
	private Date endTime;
	private String title;
	private String des;
	private String picture;
	private String detailUrl;
	
	/**
	 * type and action are raw Integer codes; no constants for them appear in this class.
	 */
	private Integer type;
	private Integer action;
	
	private Integer postNum;
	/**
	 * The tag list is kept by reference, not copied, so edits to the passed list show up through
	 * getTags.
	 */
	private List<EventTopicTag> tags;
	private Integer hot;
	private String secret;
	
	private EventLocation location;
	private EventOrganizer organizer;
	private String timeDes;
	private String extDes;
	/**
	 * The Boolean wrapper gives three states: true, false, and null when never set.
	 */
	private Boolean hasJoin;
	
	private String actionUrl;
	
	private String dissDes;
	private String dissUrl;
	
	private String banner;  //活动专区展示图片  
	private Integer eventOrder; //排序       
	
	// start--发帖活动
	private Integer templateType;
	/**
	 * templateType and postTemplate are stored separately; nothing here checks that the template
	 * matches its type.
	 */
	private String postTemplate;
	// end--发帖活动
	
	private String detailDes; //活动图文介绍      
	
	private Integer canShare;//可否分享
	
	private String sharePic;//头部分享的图标
	
	/**
	 * adWatermarkList and the single adWatermark field further down are separate fields; setting
	 * either one leaves the other unchanged.
	 */
	private List<String> adWatermarkList;
	
	private String topicLabel;
	
	/**
	 * 是否需要上传图片介绍
	 */
	private Integer needDes;
	
	//活动页面或分享页面跳转
	private String shareUrl; //跳转分享页面
	private String innerUrl; //app内部,活动页面
	/**
	 * h5Suffix and h5EndUrl are plain strings; this class does not build any URL from them.
	 */
	private String h5Suffix;
	private String h5EndUrl;
	
	private String extInfo; //扩展信息
	
	//活动监控
	private List<AdTrackApi> trackApiList;
	private String trackApiIds;
	
	private EventTopicTargetInfo targetInfo; //定向显示活动
	
	@Deprecated
	private String trackApiListJson;
	
	private String adWatermark;
	
	/**
	 * The type comes from the event.opt.pg package and is stored by reference.
	 */
	private PGConfigInternal pgConfigInternal;
	
	/**
	 * Each accessor below only reads or assigns one field; none carries checks, so any value,
	 * including null, is accepted as given.
	 */
	public EventTopicTargetInfo getTargetInfo() {
		return targetInfo;
	}

	public void setTargetInfo(EventTopicTargetInfo targetInfo) {
		this.targetInfo = targetInfo;
	}

	public String getSharePic() {
		return sharePic;
	}

	public void setSharePic(String sharePic) {
		this.sharePic = sharePic;
	}

	/**
	 * canShare is an Integer code, not a Boolean, so its yes/no convention lives with the callers.
	 */
	public Integer getCanShare() {
		return canShare;
	}

	public void setCanShare(Integer canShare) {
		this.canShare = canShare;
	}

	public String getDetailDes() {
		return detailDes;
	}

	public void setDetailDes(String detailDes) {
		this.detailDes = detailDes;
	}

	public String getPostTemplate() {
		return postTemplate;
	}

	public void setPostTemplate(String postTemplate) {
		this.postTemplate = postTemplate;
	}

	public Integer getTemplateType() {
		return templateType;
	}

	public void setTemplateType(Integer templateType) {
		this.templateType = templateType;
	}

	public void setTid(Long tid) {
		this.tid = tid;
	}
	public Long getTid() {
		return tid;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public Integer getStatus() {
		return status;
	}
	public void setPublishTime(Date publishTime) {
		this.publishTime = publishTime;
	}
	public Date getPublishTime() {
		return publishTime;
	}
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}
	public Date getStartTime() {
		return startTime;
	}
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
	public Date getEndTime() {
		return endTime;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return title;
	}
	public void setDes(String des) {
		this.des = des;
	}
	public String getDes() {
		return des;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
	public String getPicture() {
		return picture;
	}
	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}
	public String getDetailUrl() {
		return detailUrl;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public Integer getType() {
		return type;
	}
	public void setAction(Integer action) {
		this.action = action;
	}
	public Integer getAction() {
		return action;
	}
	public void setPostNum(Integer postNum) {
		this.postNum = postNum;
	}
	public Integer getPostNum() {
		return postNum;
	}
	public void setTags(List<EventTopicTag> tags) {
		this.tags = tags;
	}
	public List<EventTopicTag> getTags() {
		return tags;
	}
	public void setHot(Integer hot) {
		this.hot = hot;
	}
	public Integer getHot() {
		return hot;
	}
	public void setSecret(String secret) {
		this.secret = secret;
	}
	public String getSecret() {
		return secret;
	}
	public void setLocation(EventLocation location) {
		this.location = location;
	}
	public EventLocation getLocation() {
		return location;
	}
	public void setOrganizer(EventOrganizer organizer) {
		this.organizer = organizer;
	}
	public EventOrganizer getOrganizer() {
		return organizer;
	}
	public void setTimeDes(String timeDes) {
		this.timeDes = timeDes;
	}
	public String getTimeDes() {
		return timeDes;
	}
	public void setExtDes(String extDes) {
		this.extDes = extDes;
	}
	public String getExtDes() {
		return extDes;
	}
	public void setHasJoin(Boolean hasJoin) {
		this.hasJoin = hasJoin;
	}
	public Boolean getHasJoin() {
		return hasJoin;
	}
	public void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}
	public String getActionUrl() {
		return actionUrl;
	}

	public void setDissDes(String dissDes) {
		this.dissDes = dissDes;
	}

	public String getDissDes() {
		return dissDes;
	}

	public void setDissUrl(String dissUrl) {
		this.dissUrl = dissUrl;
	}

	public String getDissUrl() {
		return dissUrl;
	}

	
	public String getBanner() {
		return banner;
	}

	public void setBanner(String banner) {
		this.banner = banner;
	}

	public Integer getEventOrder() {
		return eventOrder;
	}

	public void setEventOrder(Integer eventOrder) {
		this.eventOrder = eventOrder;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getInnerUrl() {
		return innerUrl;
	}

	public void setInnerUrl(String innerUrl) {
		this.innerUrl = innerUrl;
	}

	public String getH5Suffix() {
		return h5Suffix;
	}

	public void setH5Suffix(String h5Suffix) {
		this.h5Suffix = h5Suffix;
	}

	public String getH5EndUrl() {
		return h5EndUrl;
	}

	public void setH5EndUrl(String h5EndUrl) {
		this.h5EndUrl = h5EndUrl;
	}

	public List<AdTrackApi> getTrackApiList() {
		return trackApiList;
	}

	public void setTrackApiList(List<AdTrackApi> trackApiList) {
		this.trackApiList = trackApiList;
	}

	public String getTrackApiIds() {
		return trackApiIds;
	}

	public void setTrackApiIds(String trackApiIds) {
		this.trackApiIds = trackApiIds;
	}

	public String getExtInfo() {
		return extInfo;
	}

	public void setExtInfo(String extInfo) {
		this.extInfo = extInfo;
	}

	public String getTrackApiListJson() {
		return trackApiListJson;
	}

	public void setTrackApiListJson(String trackApiListJson) {
		this.trackApiListJson = trackApiListJson;
	}

	public String getAdWatermark() {
		return adWatermark;
	}

	public void setAdWatermark(String adWatermark) {
		this.adWatermark = adWatermark;
	}

	public List<String> getAdWatermarkList() {
		return adWatermarkList;
	}

	public void setAdWatermarkList(List<String> adWatermarkList) {
		this.adWatermarkList = adWatermarkList;
	}

	public String getTopicLabel() {
		return topicLabel;
	}

	public void setTopicLabel(String topicLabel) {
		this.topicLabel = topicLabel;
	}

	public Integer getNeedDes() {
		return needDes;
	}

	public void setNeedDes(Integer needDes) {
		this.needDes = needDes;
	}

	public PGConfigInternal getPgConfigInternal() {
		return pgConfigInternal;
	}

	public void setPgConfigInternal(PGConfigInternal pgConfigInternal) {
		this.pgConfigInternal = pgConfigInternal;
	}
	

    /**
     * This field and the two after it have getters but no setters in this class, so callers of
     * EventTopic cannot assign them through it.
     */
    private BBStoryTemplateSampleInfo bbStoryTemplateSampleInfo;

    public BBStoryTemplateSampleInfo getBbStoryTemplateSampleInfo() {
        return bbStoryTemplateSampleInfo;
    }

    /**
     * An Integer wrapper, so it reads as null whenever it has not been assigned.
     */
    private Integer shareReport;

    public Integer getShareReport() {
        return shareReport;
    }

    private EventPasterGroup eventPasterGroup;

    public EventPasterGroup getEventPasterGroup() {
        return eventPasterGroup;
    }
}
