/*
 * Wraps one audio entry from the server as a list item, copying it field by field into primitives
 * with fixed defaults for missing values. Besides the copied content it keeps display and player
 * state that callers set, such as the selection flag, play status, play location, album and play
 * mode. When the audio has a picture, update also prepares a single file item in the inherited
 * image list so the row can load the cover.
 */
package com.dw.btime.hardware.model;

import android.text.TextUtils;

import com.dw.btime.dto.hardware.audio.HDAudioFull;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;

public class HDAudioFullItem extends BaseItem {
    /**
     * These are the allowed values for playLocation. The setter does not check them, so callers
     * must pass one of these.
     */
    public static final int S_PLAY_LOCATION_NO = 0;
    public static final int S_PLAY_LOCATION_IN_MOBILE = 1;
    public static final int S_PLAY_LOCATION_IN_AISTORY = 2;
    public String tag;
    //内容id(diyId/audioId)
    private int aid;
    //"标题"
    private String title;
    //"封面"
    private String picture;
    //点赞
    private boolean liked;
    //内容密文
    private String secret;
    //来源(参考DeviceEnum.AudioSource)
    private int source;
    //内容地址
    private String url;
    //时长
    private int duration;
    //歌词
    private String lrc;
    private String logTrackInfo;
    private String algorithmId;
    // 播放次数
    private int playCount;

    /**
     * 播放器专用
     */
    //专辑名
    public String albumTitle;
    //专辑Id
    public long albumId;
    /**
     * This is a player field written from outside; HdDailyListenDataItem sets it when it builds
     * its daily list.
     */
    public int playMode;
    private int playLocation; //内容所在源 0 无 1 手机内播放查询的内容  2AIStory账号内查询的内容

    //更多界面播放状态
    private int playStatus;

    public boolean isBottom;

    private boolean select;
    private boolean hasBottomLine;

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public int getPlayLocation() {
        return playLocation;
    }

    public void setPlayLocation(int playLocation) {
        this.playLocation = playLocation;
    }

    public HDAudioFullItem(int type, HDAudioFull audioFull) {
        super(type);
        update(audioFull);
    }

    /**
     * A null audio leaves every field as it was. Missing numbers fall back as follows: aid and
     * source become -1, duration becomes 0, liked becomes false and playCount becomes 1, so a
     * missing count shows as 1.
     */
    public void update(HDAudioFull audioFull) {
        if (audioFull == null) {
            return;
        }
        this.tag = audioFull.getTag();
        // -1 marks an audio with no id. HdDailyListenDataItem matches items by this value, so two
        // audios without an id compare equal there.
        this.aid = audioFull.getAid() == null ? -1 : audioFull.getAid();
        this.title = audioFull.getTitle();
        this.picture = audioFull.getPicture();
        this.liked = audioFull.getLiked() == null ? false : audioFull.getLiked();
        this.secret = audioFull.getSecret();
        this.source = audioFull.getSource() == null ? -1 : audioFull.getSource();
        this.url = audioFull.getUrl();
        this.duration = audioFull.getDuration() == null ? 0 : audioFull.getDuration();
        this.lrc = audioFull.getLrc();
        this.logTrackInfo = audioFull.getLogTrackInfo();
        this.algorithmId = audioFull.getAlgorithmId();
        this.playCount = audioFull.getPlayCount() == null ? 1 : audioFull.getPlayCount();

        // With no picture the image list is not touched, so any cover from an earlier update stays
        // in it.
        if (!TextUtils.isEmpty(picture)) {
            FileItem fileItem = new FileItem(itemType, 0, 2, this.key);
            // A value containing "http" is used as a direct link; anything else is stored in
            // gsonData for the image loader to decode.
            if (picture.contains("http")) {
                fileItem.url = picture;
            } else {
                fileItem.gsonData = picture;
            }
            // The list is reused and cleared rather than replaced, so after a picture update it
            // holds exactly one entry.
            if(fileItemList == null){
                fileItemList = new ArrayList<>();
            } else {
                fileItemList.clear();
            }
            fileItemList.add(fileItem);
        }
    }

    public int getAid() {
        return aid;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getLrc() {
        return lrc;
    }

    public void setLrc(String lrc) {
        this.lrc = lrc;
    }

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    public void setLogTrackInfo(String logTrackInfo) {
        this.logTrackInfo = logTrackInfo;
    }

    public String getAlgorithmId() {
        return algorithmId;
    }

    public void setAlgorithmId(String algorithmId) {
        this.algorithmId = algorithmId;
    }

    public int getPlayStatus() {
        return playStatus;
    }

    public void setPlayStatus(int playStatus) {
        this.playStatus = playStatus;
    }

    public boolean isHasBottomLine() {
        return hasBottomLine;
    }

    public void setHasBottomLine(boolean hasBottomLine) {
        this.hasBottomLine = hasBottomLine;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }
}
