/*
 * Serializable view of one community post for pregnancy post operations. It holds the post itself,
 * its author's basic data, target info, status fields, a pregnancy week, add and expiry times,
 * view and click counters with their rates, and the post's text, image and video lists. It has no
 * logic: every field is null until set, and each getter returns what was stored.
 */
package com.bravero.webser.pregnant.opt;

import com.dw.btime.dto.community.Post;
import com.bravero.webser.user.api.UserBasicData;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

@SuppressWarnings("serial")
public class PregnantPostOpt implements Serializable {

    private Long id;
    private Post post;
    private UserBasicData userBasicData;
    private PregnantPostTargetInfo targetInfo;
    /**
     * status and postOptStatus are separate Integer fields with independent setters; nothing here
     * keeps them in step, so set each one explicitly.
     */
    private Integer status;
    /**
     * pregWeek is not range checked here; any Integer, including null, is accepted.
     */
    private Integer pregWeek;
    private Date addTime;
    /**
     * expTime is held apart from addTime, and no order between the two is enforced.
     */
    private Date expTime;
    /**
     * The counters are nullable Integers; unboxing a null one throws NullPointerException, so
     * check each one before doing arithmetic.
     */
    private Integer viewNum;
    private Integer clickNum;
    private Integer uniqueViewNum;
    private Integer uniqueClickNum;
    /**
     * Rates are held as ready-made strings, not numbers, so they are not recomputed when the
     * counters change.
     */
    private String clickToRate;
    private String uniqueClickToRate;
    /**
     * Content, image and video are stored next to post rather than read from it, so they are set
     * and read independently of the post object.
     */
    private String content;//内容
    private List<String> image;//图片
    private List<String> video;//视频
    private Integer postOptStatus;
    private Integer top;
    
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Post getPost() {
        return post;
    }

    public void setPost(Post post) {
        this.post = post;
    }

    public UserBasicData getUserBasicData() {
        return userBasicData;
    }

    public void setUserBasicData(UserBasicData userBasicData) {
        this.userBasicData = userBasicData;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getPregWeek() {
        return pregWeek;
    }

    public void setPregWeek(Integer pregWeek) {
        this.pregWeek = pregWeek;
    }

    public Date getAddTime() {
        return addTime;
    }

    public void setAddTime(Date addTime) {
        this.addTime = addTime;
    }

    public Date getExpTime() {
        return expTime;
    }

    public void setExpTime(Date expTime) {
        this.expTime = expTime;
    }

    public Integer getViewNum() {
        return viewNum;
    }

    public void setViewNum(Integer viewNum) {
        this.viewNum = viewNum;
    }

    public Integer getClickNum() {
        return clickNum;
    }

    public void setClickNum(Integer clickNum) {
        this.clickNum = clickNum;
    }

    public Integer getUniqueViewNum() {
        return uniqueViewNum;
    }

    public void setUniqueViewNum(Integer uniqueViewNum) {
        this.uniqueViewNum = uniqueViewNum;
    }

    public Integer getUniqueClickNum() {
        return uniqueClickNum;
    }

    public void setUniqueClickNum(Integer uniqueClickNum) {
        this.uniqueClickNum = uniqueClickNum;
    }

    public String getClickToRate() {
        return clickToRate;
    }

    public void setClickToRate(String clickToRate) {
        this.clickToRate = clickToRate;
    }

    public String getUniqueClickToRate() {
        return uniqueClickToRate;
    }

    public void setUniqueClickToRate(String uniqueClickToRate) {
        this.uniqueClickToRate = uniqueClickToRate;
    }

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<String> getImage() {
		return image;
	}

	public void setImage(List<String> image) {
		this.image = image;
	}

	public List<String> getVideo() {
		return video;
	}

	public void setVideo(List<String> video) {
		this.video = video;
	}

	public Integer getPostOptStatus() {
		return postOptStatus;
	}

	public void setPostOptStatus(Integer postOptStatus) {
		this.postOptStatus = postOptStatus;
	}

	public Integer getTop() {
		return top;
	}

	public void setTop(Integer top) {
		this.top = top;
	}

	public PregnantPostTargetInfo getTargetInfo() {
		return targetInfo;
	}

	public void setTargetInfo(PregnantPostTargetInfo targetInfo) {
		this.targetInfo = targetInfo;
	}
}
