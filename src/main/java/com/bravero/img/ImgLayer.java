/*
 * Describes one layer placed on a material page: its kind, edit mode, pixel size, position,
 * stacking order, border box, rotation, JSON payload and a link to an activity. It is a
 * serializable bean filled through setters. No method checks or relates fields, so rules such as
 * bdType mattering only when edit is 1 are not enforced here.
 */
package com.bravero.img;

import com.dw.btime.dto.img.BTRect;
import java.io.Serializable;

/**
 *虫极BTIOS素材服务
 *
 *单个素材页面
 *
 **/

public class ImgLayer implements Serializable{
	
	private static final long serialVersionUID = -722340957314448598L;
	
	/**
	 * This pair and the picture/mask/text group below both start at 0, so a stored 0 or 1 means
	 * nothing until you know which group a field is read against; the type field's note names this
	 * pair.
	 */
	public static final int TYPE_PRODUCT_IN = 0; //产品素材
	public static final int TYPE_PRODUCT_OUT = 1; //包装素材
	
	public static final int TYPE_PICTURE = 0; //图片
	public static final int TYPE_MASK = 1; //蒙版,剪切
	public static final int TYPE_TEXT_PICTURE = 2; //图文
	public static final int TYPE_TEXT = 3; //文本
	public static final int TYPE_PDF = 4; //pdfjson，SVG

	//BD,属于已有的模版
	public static final int EDIT_FIXED = 0; //固定
	public static final int EDIT_MOVABLE = 1; //动,允许移动
	public static final int EDIT_REPLACE = 2; //替换,允许替换
	
	//只有当edit=1的时候有效
	//bDtype，为围边图，用来计算图片的边框显示，0代表需要内缩，1 代表需要包围
	public static final int BD_TYPE_FITIN = 0;
	public static final int BD_TYPE_MARGINE = 1;
	
	
	/**
	 * Wrapper type, so an unset id is null, which differs from 0, the new-layer marker.
	 */
	private Integer tlId; //layer数据库id主键,0表示新片
	
	private Integer type; //层类型 TYPE_PRODUCT_IN|TYPE_PRODUCT_OUT
	
	private Integer edit; //编辑模式
	private Integer width; //DPI图片宽
	private Integer height; //DPI图片高
	
	private Integer posX;
	private Integer posY;
	/**
	 * A plain number; nothing in this class sorts layers by it.
	 */
	private Integer zorder; 
	
	private BTRect bdBox; //围边图定义:以图区域左上角为坐标（0，0）的正方形边框定义,最外角坐标
	private Integer bdType;
	
	/**
	 * Primitive float, so an unset angle reads as 0 rather than null, unlike the Integer fields.
	 */
	private float angle; //旋转角度
	
	private String data; // String JSON数据
	
	private Integer pdType; //Pdf图元类型：1 画笔  2 文字  3 图片
	
	public Integer getTlId() {
		return tlId;
	}
	public void setTlId(Integer tlId) {
		this.tlId = tlId;
	}
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	/**
	 * Declared final, so a subclass cannot change how the edit mode is read.
	 */
	public final Integer getEdit() {
		return edit;
	}
	public void setEdit(Integer edit) {
		this.edit = edit;
	}
	public Integer getWidth() {
		return width;
	}
	public void setWidth(Integer width) {
		this.width = width;
	}
	public Integer getHeight() {
		return height;
	}
	public void setHeight(Integer height) {
		this.height = height;
	}
	public Integer getPosX() {
		return posX;
	}
	public void setPosX(Integer posX) {
		this.posX = posX;
	}
	public Integer getPosY() {
		return posY;
	}
	public void setPosY(Integer posY) {
		this.posY = posY;
	}
	public Integer getZorder() {
		return zorder;
	}
	public void setZorder(Integer zorder) {
		this.zorder = zorder;
	}
	public BTRect getBdBox() {
		return bdBox;
	}
	public void setBdBox(BTRect bdBox) {
		this.bdBox = bdBox;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public void setBdType(Integer bdType) {
		this.bdType = bdType;
	}
	public Integer getBdType() {
		return bdType;
	}
	public void setAngle(float angle) {
		this.angle = angle;
	}
	public float getAngle() {
		return angle;
	}
	public void setPdType(Integer pdType) {
		this.pdType = pdType;
	}
	public Integer getPdType() {
		return pdType;
	}

    private Integer bookItemType;

    public Integer getBookItemType() {
        return bookItemType;
    }

    public void setBookItemType(Integer bookItemType) {
        this.bookItemType = bookItemType;
    }

    private Long actId;

    public Long getActId() {
        return actId;
    }

    public void setActId(Long actId) {
        this.actId = actId;
    }

    private BTRect expectedRect;

    public BTRect getExpectedRect() {
        return expectedRect;
    }

    public void setExpectedRect(BTRect expectedRect) {
        this.expectedRect = expectedRect;
    }

    private Boolean fullHeight;

    /**
     * Returns the wrapper, which is null when never set; unboxing it straight into a boolean would
     * throw NullPointerException.
     */
    public Boolean isFullHeight() {
        return fullHeight;
    }

    public void setFullHeight(Boolean fullHeight) {
        this.fullHeight = fullHeight;
    }

    private Long actTime;

    public Long getActTime() {
        return actTime;
    }

    public void setActTime(Long actTime) {
        this.actTime = actTime;
    }
}
