/*
 * Response for a category listing. On top of CommonRes it carries the category list, the current
 * category, per-category recipe, album and wiki groups, banners, ad banners and one audio home
 * section. Each field is a plain reference that is null until set. Nothing here keeps
 * currentCategory consistent with list.
 */
package com.bravero.webser.library.api;

import com.dw.btime.dto.library.Category;
import com.dw.btime.dto.library.CategoryAlbum;
import com.bravero.webser.advertisement.api.AdBanner;
import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class CategoryListRes extends CommonRes {
    private static final long serialVersionUID = 1L;
    private List<Category> list;
    private Integer currentCategory;   //当前品类
    /**
     * Despite its name this is a List. Each CategoryRecipe ties one category id to its recipes, so
     * finding a category's recipes means scanning for a matching categoryId.
     */
    private List<CategoryRecipe> recipeMap;
    private List<CategoryAlbum> albumMap;
    private List<CategoryBanner> banners;
    /**
     * Same list-of-pairs shape as recipeMap, with each CategoryWiki holding a category id and its
     * wikis.
     */
    private List<CategoryWiki> wikiMap;
    /**
     * This AdBanner is com.bravero.webser.advertisement.api.AdBanner, a different type from the
     * com.bravero.webser.ad.api one used in LibAudioHomeItems.
     */
    private List<AdBanner> adBanners;
    /**
     * A single LibAudioHomeItems, not a list.
     */
    private LibAudioHomeItems audioHome;
    
	public List<Category> getList() {
		return list;
	}
	public void setList(List<Category> list) {
		this.list = list;
	}
	public Integer getCurrentCategory() {
		return currentCategory;
	}
	public void setCurrentCategory(Integer currentCategory) {
		this.currentCategory = currentCategory;
	}
	public List<CategoryRecipe> getRecipeMap() {
		return recipeMap;
	}
	public void setRecipeMap(List<CategoryRecipe> recipeMap) {
		this.recipeMap = recipeMap;
	}
	public List<CategoryAlbum> getAlbumMap() {
		return albumMap;
	}
	public void setAlbumMap(List<CategoryAlbum> albumMap) {
		this.albumMap = albumMap;
	}
	public List<CategoryBanner> getBanners() {
		return banners;
	}
	public void setBanners(List<CategoryBanner> banners) {
		this.banners = banners;
	}
	public List<CategoryWiki> getWikiMap() {
		return wikiMap;
	}
	public void setWikiMap(List<CategoryWiki> wikiMap) {
		this.wikiMap = wikiMap;
	}
	public List<AdBanner> getAdBanners() {
		return adBanners;
	}
	public void setAdBanners(List<AdBanner> adBanners) {
		this.adBanners = adBanners;
	}
	public LibAudioHomeItems getAudioHome() {
		return audioHome;
	}
	public void setAudioHome(LibAudioHomeItems audioHome) {
		this.audioHome = audioHome;
	}
	
}
