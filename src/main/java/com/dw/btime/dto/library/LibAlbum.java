/*
 * Describes an album: id, title, description, picture data, counts of likes, plays and songs,
 * source, type, status, publish time, a month range, a show tag and its list of LibAudio entries.
 * Only liked has a setter, so it is the single field changeable after construction; everything
 * else is read through getters.
 */
package com.dw.btime.dto.library;

import com.bravero.webser.library.api.LibAudio;
import java.util.Date;
import java.util.List;
import java.io.Serializable;

public class LibAlbum implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;

    public Integer getId() {
        return id;
    }

    /**
     * A Boolean wrapper, so it has three states: true, false, and null when never set; testing a
     * null getLiked() directly in an if throws NullPointerException.
     */
    private Boolean liked;

    public Boolean getLiked() {
        return liked;
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
    }

    private String picture;

    public String getPicture() {
        return picture;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    private Integer source;

    public Integer getSource() {
        return source;
    }

    private String des;

    public String getDes() {
        return des;
    }

    private Integer likeNum;

    public Integer getLikeNum() {
        return likeNum;
    }

    private Integer playNum;

    public Integer getPlayNum() {
        return playNum;
    }

    private String innerUrl;

    public String getInnerUrl() {
        return innerUrl;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private Integer type;

    public Integer getType() {
        return type;
    }

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    private Integer songNum;

    public Integer getSongNum() {
        return songNum;
    }

    private Date publishTime;

    public Date getPublishTime() {
        return publishTime;
    }

    /**
     * startMonth and endMonth are independent Integers; nothing here checks that start is at most
     * end, or that either is non-null.
     */
    private Integer startMonth;

    public Integer getStartMonth() {
        return startMonth;
    }

    private Integer endMonth;

    public Integer getEndMonth() {
        return endMonth;
    }

    private String secret;

    public String getSecret() {
        return secret;
    }

    private Integer showTag;

    public Integer getShowTag() {
        return showTag;
    }

    private List<LibAudio> audioList;

    public List<LibAudio> getAudioList() {
        return audioList;
    }

    private String picData;

    public String getPicData() {
        return picData;
    }
}
