/*
 * Carries one pushed content message of a plan as a plain serializable bean; each field is a
 * nullable wrapper or reference with a matching getter and setter, and nothing is checked or
 * derived. No serialVersionUID is declared, so Java serialization computes one from the class
 * shape, and adding, removing or retyping a field changes it and stops older serialized instances
 * from being read back.
 */
package com.bravero.webser.library.api;

import java.io.Serializable;
import java.util.Date;

/**
 * 儿歌|音频|绘本类 包含的所有消息体
 *
 */
public class LibPlanRecommContentMsg implements Serializable {

    private Long item_id;// 内容id
    private Long plan_id;// 计划id
    private Date push_time;// 推送时间
    /**
     * Boxed Integer, so an unset order reads back as null rather than 0, and any code sorting
     * messages by it has to allow for null.
     */
    private Integer message_order;// 消息在列表的顺序
    private Integer profile;// 推送消息的类型
    private String item_title;// 内容标题
    private String item_describe;// 内容描述
    private String url;// 链接
    private String title_bar;// 标题栏
    /**
     * The getter returns the very Date instance that was set, so a caller that changes the
     * returned Date also changes this message.
     */
    private Date end_time;// 结束时间
    /**
     * Stored as an unparsed String; its format is set entirely by the code that fills it.
     */
    private String tags;

    public Long getItem_id() {
        return item_id;
    }

    public void setItem_id(Long item_id) {
        this.item_id = item_id;
    }

    public Long getPlan_id() {
        return plan_id;
    }

    public void setPlan_id(Long plan_id) {
        this.plan_id = plan_id;
    }

    public Date getPush_time() {
        return push_time;
    }

    public void setPush_time(Date push_time) {
        this.push_time = push_time;
    }

    public Integer getMessage_order() {
        return message_order;
    }

    public void setMessage_order(Integer message_order) {
        this.message_order = message_order;
    }

    public Integer getProfile() {
        return profile;
    }

    public void setProfile(Integer profile) {
        this.profile = profile;
    }

    public String getItem_title() {
        return item_title;
    }

    public void setItem_title(String item_title) {
        this.item_title = item_title;
    }

    public String getItem_describe() {
        return item_describe;
    }

    public void setItem_describe(String item_describe) {
        this.item_describe = item_describe;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle_bar() {
        return title_bar;
    }

    public void setTitle_bar(String title_bar) {
        this.title_bar = title_bar;
    }

    public Date getEnd_time() {
        return end_time;
    }

    public void setEnd_time(Date end_time) {
        this.end_time = end_time;
    }

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}
    
    

}
