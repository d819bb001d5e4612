/*
 * Extends an audio record with the albums and radio stations it belongs to, a weekly play count
 * and an average play duration. The static setLibAudioOpt builds one from a plain LibAudio by
 * copying each listed property through its getter and setter. The caller then fills the four added
 * fields through their own setters; without that second step those four stay null.
 */
package com.bravero.webser.library.opt;

import java.util.Date;
import com.dw.btime.dto.library.LibAlbum;
import com.bravero.webser.library.api.LibAudio;
import com.dw.btime.dto.library.LibFM;

import java.util.List;

public class LibAudioOpt extends LibAudio {
    /**
     * A fixed serialVersionUID keeps the serialized version stable when fields are added or
     * removed.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Albums this audio belongs to; the setter stores the list reference as given rather than a
     * copy.
     */
    private List<LibAlbum> albumList;             //所属专辑
    private List<LibFM> libFMList;               //所属电台
    /**
     * Nullable counters, where unset means null, not zero.
     */
    private Integer playNumOnWeek;    //一周播放量
    private Integer averageDuration;  //平均播放时长

    public List<LibAlbum> getAlbumList() {
        return albumList;
    }

    public void setAlbumList(List<LibAlbum> albumList) {
        this.albumList = albumList;
    }

    public List<LibFM> getLibFMList() {
        return libFMList;
    }

    public void setLibFMList(List<LibFM> libFMList) {
        this.libFMList = libFMList;
    }

    public Integer getPlayNumOnWeek() {
        return playNumOnWeek;
    }

    public void setPlayNumOnWeek(Integer playNumOnWeek) {
        this.playNumOnWeek = playNumOnWeek;
    }

    public Integer getAverageDuration() {
        return averageDuration;
    }

    public void setAverageDuration(Integer averageDuration) {
        this.averageDuration = averageDuration;
    }

    /**
     * Builds a new LibAudioOpt and copies the listed LibAudio properties one by one through
     * matching getter and setter pairs, with no conversion. A null argument throws
     * NullPointerException on the first getter call. A property added to LibAudio is not carried
     * over unless a matching line is added here, and the album list, station list, weekly play
     * count and average duration are left null.
     */
    public static LibAudioOpt setLibAudioOpt(LibAudio libaudio) {
        LibAudioOpt libAudioOpt = new LibAudioOpt();
        libAudioOpt.setId(libaudio.getId());
        libAudioOpt.setType(libaudio.getType());
        libAudioOpt.setStatus(libaudio.getStatus());
        libAudioOpt.setTitle(libaudio.getTitle());
        libAudioOpt.setDes(libaudio.getDes());
        libAudioOpt.setPublishTime(libaudio.getPublishTime());
        libAudioOpt.setPicture(libaudio.getPicture());
        libAudioOpt.setStartMonth(libaudio.getStartMonth());
        libAudioOpt.setEndMonth(libaudio.getEndMonth());
        libAudioOpt.setLikeNum(libaudio.getLikeNum());
        libAudioOpt.setVisitNum(libaudio.getVisitNum());
        libAudioOpt.setOuterVisitNum(libaudio.getOuterVisitNum());
        libAudioOpt.setCommentNum(libaudio.getCommentNum());
        libAudioOpt.setLiked(libaudio.getLiked());
        libAudioOpt.setSecret(libaudio.getSecret());
        libAudioOpt.setKey(libaudio.getKey());
        libAudioOpt.setShowTag(libaudio.getShowTag());
        libAudioOpt.setSource(libaudio.getSource());
        libAudioOpt.setSourceName(libaudio.getSourceName());
        libAudioOpt.setShareUrl(libaudio.getShareUrl());
        libAudioOpt.setInnerUrl(libaudio.getInnerUrl());
        libAudioOpt.setUrl(libaudio.getUrl());
        libAudioOpt.setAlbumId(libaudio.getAlbumId());
        libAudioOpt.setAlbumName(libaudio.getAlbumName());
        libAudioOpt.setDuration(libaudio.getDuration());
        libAudioOpt.setPlayNum(libaudio.getPlayNum());
        libAudioOpt.setLrc(libaudio.getLrc());
        libAudioOpt.setSinger(libaudio.getSinger());
        libAudioOpt.setXmlyAlbumId(libaudio.getXmlyAlbumId());
        libAudioOpt.setXmlyAudioId(libaudio.getXmlyAudioId());
        libAudioOpt.setOrder(libaudio.getOrder());
        libAudioOpt.setZipUpload(libaudio.getZipUpload());
        return libAudioOpt;
    }

    private Long id;

    private Integer type;

    private Integer status;

    private String title;

    private String des;

    private Date publishTime;

    private String picture;

    private Integer startMonth;

    private Integer endMonth;

    private Integer likeNum;

    private Integer visitNum;

    private Integer outerVisitNum;

    private Integer commentNum;

    private String liked;

    private String secret;

    private String key;

    private Integer showTag;

    private Integer source;

    private String sourceName;

    private String shareUrl;

    private String innerUrl;
}
