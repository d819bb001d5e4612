/*
 * Holds a fuller user profile than IMUser: avatar, qbb6Url, screen name, des, gender, user and
 * baby birth dates, location, source, tag, lists of PostData and BabyData, logTrackInfo and uid.
 * It exposes getters only, and both lists are returned as stored, so edits through them alter this
 * object.
 */
package com.dw.btime.dto.im;

import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.community.PostData;
import java.util.Date;
import java.util.List;
import java.io.Serializable;

public class IMUserDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    private String avatar;

    public String getAvatar() {
        return avatar;
    }

    private String qbb6Url;

    public String getQbb6Url() {
        return qbb6Url;
    }

    private String screenName;

    public String getScreenName() {
        return screenName;
    }

    private String des;

    public String getDes() {
        return des;
    }

    private String gender;

    public String getGender() {
        return gender;
    }

    private Date userBirth;

    public Date getUserBirth() {
        return userBirth;
    }

    private Integer babyType;

    public Integer getBabyType() {
        return babyType;
    }

    private Date babyBirth;

    public Date getBabyBirth() {
        return babyBirth;
    }

    private String location;

    public String getLocation() {
        return location;
    }

    private Integer source;

    public Integer getSource() {
        return source;
    }

    private String tag;

    public String getTag() {
        return tag;
    }

    private List<PostData> postDataList;

    public List<PostData> getPostDataList() {
        return postDataList;
    }

    private List<BabyData> babyList;

    public List<BabyData> getBabyList() {
        return babyList;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    /**
     * Declared as Integer, whereas IMUser holds uid as a Long, so copying between the two needs an
     * explicit conversion and a null check.
     */
    private Integer uid;

    public Integer getUid() {
        return uid;
    }
}
