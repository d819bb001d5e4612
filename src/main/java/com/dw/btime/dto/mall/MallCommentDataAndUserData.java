/*
 * Serializable view of one comment joined with the commenter's display data: ids, rating, text,
 * reply, like state and baby details. No setters are declared, so every field is read-only through
 * this class.
 */
package com.dw.btime.dto.mall;

import java.util.Date;
import java.io.Serializable;

public class MallCommentDataAndUserData implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long commentid;

    public Long getCommentid() {
        return commentid;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private String userName;

    public String getUserName() {
        return userName;
    }

    private Date babyBirthday;

    public Date getBabyBirthday() {
        return babyBirthday;
    }

    private Integer babyType;

    public Integer getBabyType() {
        return babyType;
    }

    /**
     * rate is a Double here, while MallCommentAddComment takes an Integer rate, so values read
     * here may carry a fraction.
     */
    private Double rate;

    public Double getRate() {
        return rate;
    }

    private Date commentTime;

    public Date getCommentTime() {
        return commentTime;
    }

    private String reply;

    public String getReply() {
        return reply;
    }

    private String replyScreenName;

    public String getReplyScreenName() {
        return replyScreenName;
    }

    private String avatar;

    public String getAvatar() {
        return avatar;
    }

    private Integer likeNum;

    public Integer getLikeNum() {
        return likeNum;
    }

    /**
     * Boolean wrapper that is null when not sent, so compare it with Boolean.TRUE.equals instead
     * of unboxing it.
     */
    private Boolean liked;

    public Boolean getLiked() {
        return liked;
    }

    private String commentData;

    public String getCommentData() {
        return commentData;
    }

    private String prop;

    public String getProp() {
        return prop;
    }
}
