/*
 * Groups the pages of one template set with its print size, DPI, page-count limits, title, cover
 * JSON and PDF template id; type selects the product module from the constants below. Lists are
 * stored and returned as the same instances, so editing a list obtained from a getter changes this
 * object too.
 */
package com.bravero.img;

import com.dw.btime.dto.img.ImgPage;
import java.io.Serializable;
import java.util.ArrayList;

/**
 *虫极BTIOS素材服务
 *
 *单个素材页面
 *
 **/

public class ImgPageSet implements Serializable {
	
	private static final long serialVersionUID = 6809276963549904626L;
	
	//模块
	public static final int PGSET_ALBUM_BOOK = 1; // 照片书
	public static final int PGSET_ALBUM_BUTTERFLY = 0; // 蝴蝶卡
	public static final int PGSET_PHOTO_BOOK = 2; // 巨齿鲨
	
	public static final int PGSET_PHOTO_PRINT = 3;// 冲印
	public static final int PGSET_GIFT_PRINT = 4;// 摇摆蝴蝶
	public static final int PGSET_INSTANT_PRINT = 5;// 即时购
	public static final int PGSET_WOOD_PRINT = 6;// 手工书
	
	public static final int PGSET_PHOTO_PRINT_ALBUM = 7;// 冲印 相册，相框
	public static final int PGSET_INSTANT_PRINT_ALBUM = 8;// 即时购 底板
	public static final int PGSET_PHOTO_PRINT_DUPLICATE = 9;
	
	/**
	 * Null until set; per its note, 0 marks a set not yet stored.
	 */
	private Long tlsId; //主键id,0--新增
	private Integer type; //类型
	private ArrayList<ImgPage> imgPageList;
	
	private Integer width; //DPI图片宽
	private Integer height; //DPI图片高
	/**
	 * Primitive float, so dpi reads 0 when never set while width and height read null.
	 */
	private float dpi; // 图片DPI
	
	private String secret; // 密钥
	/**
	 * Nothing here checks minPages against maxPages or against the size of either page list.
	 */
	private Integer minPages; //最小页数
	private Integer maxPages; //最大页数
	
	/**
	 * Kept apart from imgPageList; the two lists are set independently and nothing here keeps them
	 * in step.
	 */
	private ArrayList<ImgPage> retPageList; //页对象列表，如果是更新，新增的页dpi是要不取的
	private String pdfTemplate; //pdf模板id
	
	private String title; // 标题 
	private String thumbJson; // 封面json 
	
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public ArrayList<ImgPage> getImgPageList() {
		return imgPageList;
	}
	public void setImgPageList(ArrayList<ImgPage> imgPageList) {
		this.imgPageList = imgPageList;
	}
	public void setWidth(Integer width) {
		this.width = width;
	}
	public Integer getWidth() {
		return width;
	}
	public void setHeight(Integer height) {
		this.height = height;
	}
	public Integer getHeight() {
		return height;
	}
	public void setTlsId(Long tlsId) {
		this.tlsId = tlsId;
	}
	public Long getTlsId() {
		return tlsId;
	}
	public void setDpi(float dpi) {
		this.dpi = dpi;
	}
	public float getDpi() {
		return dpi;
	}
	public void setSecret(String secret) {
		this.secret = secret;
	}
	public String getSecret() {
		return secret;
	}
	public void setMinPages(Integer minPages) {
		this.minPages = minPages;
	}
	public Integer getMinPages() {
		return minPages;
	}
	public void setMaxPages(Integer maxPages) {
		this.maxPages = maxPages;
	}
	public Integer getMaxPages() {
		return maxPages;
	}
	public void setRetPageList(ArrayList<ImgPage> retPageList) {
		this.retPageList = retPageList;
	}
	public ArrayList<ImgPage> getRetPageList() {
		return retPageList;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return title;
	}
	public void setThumbJson(String thumbJson) {
		this.thumbJson = thumbJson;
	}
	public String getThumbJson() {
		return thumbJson;
	}
	public String getPdfTemplate() {
		return pdfTemplate;
	}
	public void setPdfTemplate(String pdfTemplate) {
		this.pdfTemplate = pdfTemplate;
	}
	
	
	

    private String data;

    public String getData() {
        return data;
    }
}
