/*
 * Describes one course as a flat set of fields: ids, names, speaker texts, several url strings,
 * prices, a duration and pictures. There are no setters, so every field is null until
 * deserialization fills it, and the getters return the stored values unchanged.
 */
package com.dw.btime.dto.parenting;

import java.io.Serializable;

public class ParentingCourse implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long courseId;

    public Long getCourseId() {
        return courseId;
    }

    private String secret;

    public String getSecret() {
        return secret;
    }

    private String cardDes;

    public String getCardDes() {
        return cardDes;
    }

    private String jumpQbb6Url;

    public String getJumpQbb6Url() {
        return jumpQbb6Url;
    }

    private String extraDes;

    public String getExtraDes() {
        return extraDes;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private String headPic;

    public String getHeadPic() {
        return headPic;
    }

    private String name;

    public String getName() {
        return name;
    }

    private String speaker;

    public String getSpeaker() {
        return speaker;
    }

    private String speakerInfo;

    public String getSpeakerInfo() {
        return speakerInfo;
    }

    private String ageGroup;

    public String getAgeGroup() {
        return ageGroup;
    }

    private String learnNum;

    public String getLearnNum() {
        return learnNum;
    }

    /**
     * oriPrice and sellPrice are both Long, and no relation between them is enforced here. Compare
     * them with equals or after null checks, because == on boxed Longs compares references outside
     * the cached range of -128 to 127; for example, two Longs each holding 1000 can be unequal
     * under ==.
     */
    private Long oriPrice;

    public Long getOriPrice() {
        return oriPrice;
    }

    private Long sellPrice;

    public Long getSellPrice() {
        return sellPrice;
    }

    private String qbb6Url;

    public String getQbb6Url() {
        return qbb6Url;
    }

    private Integer duration;

    public Integer getDuration() {
        return duration;
    }

    private String orderPic;

    public String getOrderPic() {
        return orderPic;
    }

    private String playQbb6Url;

    public String getPlayQbb6Url() {
        return playQbb6Url;
    }
}
