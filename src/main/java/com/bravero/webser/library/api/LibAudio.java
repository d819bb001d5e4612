/*
 * Audio track item extending LibBaseItem. It adds playback fields, album linkage, a singer, two
 * xmly ids, an order, an upload flag and a like time. All fields are boxed and default to null.
 * Each accessor reads or writes its field directly, with no validation or conversion.
 * LibAudioListRes carries lists of these.
 */
package com.bravero.webser.library.api;

public class LibAudio extends LibBaseItem{
    private String url;//音频链接
    private Integer duration;//音频时长
    private Integer playNum;//音频播放次数
    private String lrc;//音频歌词链接
    /**
     * Album name and album id are stored side by side. Setting one does not update the other, so a
     * caller changing the album must set both.
     */
    private String albumName;
    private Integer albumId;
    private String singer;//歌手
    /**
     * xmlyAudioId and xmlyAlbumId are stored apart from albumId. Nothing here links them.
     */
    private Integer xmlyAudioId;
    private Integer xmlyAlbumId;
    /**
     * Boxed, so null means no position has been set. Nothing in this class sorts by it.
     */
    private Integer order;
    private Integer zipUpload;//ZipUpload 音频是否被批量上传到oss的标识(1)
    /**
     * A Long rather than a Date, unlike bizDay in the statistics classes. Its unit is not fixed by
     * this class.
     */
    private Long likeTime;
    public Integer getOrder() {
		return order;
	}

	public void setOrder(Integer order) {
		this.order = order;
	}

	public Integer getXmlyAudioId() {
		return xmlyAudioId;
	}

	public void setXmlyAudioId(Integer xmlyAudioId) {
		this.xmlyAudioId = xmlyAudioId;
	}

	public Integer getXmlyAlbumId() {
		return xmlyAlbumId;
	}

	public void setXmlyAlbumId(Integer xmlyAlbumId) {
		this.xmlyAlbumId = xmlyAlbumId;
	}

	public void setUrl(String url){
        this.url=url;
    }
    public String getUrl(){
        return this.url;
    }

    public void setDuration(Integer duration){
        this.duration=duration;
    }
    public Integer getDuration(){
        return this.duration;
    }

    public void setPlayNum(Integer playNum){
        this.playNum=playNum;
    }
    public Integer getPlayNum(){
        return this.playNum;
    }

    public void setLrc(String lrc){
        this.lrc=lrc;
    }
    public String getLrc(){
        return this.lrc;
    }

    public void setAlbumName(String albumName){
        this.albumName=albumName;
    }
    public String getAlbumName(){
        return this.albumName;
    }

    public void setAlbumId(Integer albumId){
        this.albumId=albumId;
    }
    public Integer getAlbumId(){
        return this.albumId;
    }

	public String getSinger() {
		return singer;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public Integer getZipUpload() {
		return zipUpload;
	}

	public void setZipUpload(Integer zipUpload) {
		this.zipUpload = zipUpload;
	}

	public Long getLikeTime() {
		return likeTime;
	}

	public void setLikeTime(Long likeTime) {
		this.likeTime = likeTime;
	}
    
    
}
