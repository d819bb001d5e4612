/*
 * Serializable section of the audio home page for one category. It bundles two AdBanner lists,
 * recommended items, playlists and albums, plus a start value and titles for the playlist and
 * recommended-album blocks. CategoryListRes exposes one instance through its audioHome field. The
 * fields are independent and null until set, and nothing here keeps the lists in step with
 * categoryId.
 */
package com.bravero.webser.library.api;

import com.dw.btime.dto.library.LibAlbum;
import com.dw.btime.dto.library.LibRecommendItem;
import com.bravero.webser.ad.api.AdBanner;

import java.io.Serializable;
import java.util.List;

public class LibAudioHomeItems implements Serializable{
    /**
     * Fixed at 1L, so Java serialization treats stored instances as compatible while this value
     * stays unchanged, even after fields are added or removed.
     */
    private static final long serialVersionUID = 1L;

    private Integer categoryId;       //分类的id
    /**
     * AdBanner here is the com.bravero.webser.ad.api type, not the advertisement.api one used by
     * CategoryListRes.
     */
    private List<AdBanner> adBannerList;   //banner
    /**
     * Uses the same ad.api AdBanner type as adBannerList but is kept as a separate list. Filling
     * one does not fill the other.
     */
    private List<AdBanner> adStreamList;   //流
    private List<LibRecommendItem> recommenditemList;  //推荐项
    private List<LibPlaylist> playlistList;       //歌单列表
    private List<LibAlbum> albumList;      //音频专辑列表
    /**
     * Stored as given. No range or meaning is checked by this class.
     */
    private Integer start;
    private String playlistTitle;
    private String recAlbumTitle;
    
    
	public Integer getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(Integer categoryId) {
		this.categoryId = categoryId;
	}
	public List<AdBanner> getAdBannerList() {
		return adBannerList;
	}
	
	public void setAdBannerList(List<AdBanner> adBannerList) {
		this.adBannerList = adBannerList;
	}
	public List<LibRecommendItem> getRecommenditemList() {
		return recommenditemList;
	}
	public void setRecommenditemList(List<LibRecommendItem> recommenditemList) {
		this.recommenditemList = recommenditemList;
	}
	public List<LibPlaylist> getPlaylistList() {
		return playlistList;
	}
	public void setPlaylistList(List<LibPlaylist> playlistList) {
		this.playlistList = playlistList;
	}
	public List<LibAlbum> getAlbumList() {
		return albumList;
	}
	public void setAlbumList(List<LibAlbum> albumList) {
		this.albumList = albumList;
	}
	public List<AdBanner> getAdStreamList() {
		return adStreamList;
	}
	public void setAdStreamList(List<AdBanner> adStreamList) {
		this.adStreamList = adStreamList;
	}
	public Integer getStart() {
		return start;
	}
	public void setStart(Integer start) {
		this.start = start;
	}
	public String getPlaylistTitle() {
		return playlistTitle;
	}
	public void setPlaylistTitle(String playlistTitle) {
		this.playlistTitle = playlistTitle;
	}
	public String getRecAlbumTitle() {
		return recAlbumTitle;
	}
	public void setRecAlbumTitle(String recAlbumTitle) {
		this.recAlbumTitle = recAlbumTitle;
	}
	
	
    

    /**
     * Declared after the accessors but is an ordinary field, set independently of recAlbumTitle.
     */
    private String recAlbumSubTitle;

    public String getRecAlbumSubTitle() {
        return recAlbumSubTitle;
    }

    public void setRecAlbumSubTitle(String recAlbumSubTitle) {
        this.recAlbumSubTitle = recAlbumSubTitle;
    }
}
