/*
 * Describes a mutable page: a print count, a list of ImgLayer entries, Integer width and height, a
 * Long id and a productBox string. Every field has a plain getter and setter with no checks.
 */
package com.dw.btime.dto.img;

import com.bravero.img.ImgLayer;
import java.util.ArrayList;
import java.io.Serializable;

public class ImgPage implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer printNum;

    public Integer getPrintNum() {
        return printNum;
    }

    public void setPrintNum(Integer printNum) {
        this.printNum = printNum;
    }

    /**
     * The setter stores the given ArrayList reference and the getter returns it unchanged, so list
     * changes made by whoever passed or fetched it show up in this page too.
     */
    private ArrayList<ImgLayer> imgLayerList;

    public ArrayList<ImgLayer> getImgLayerList() {
        return imgLayerList;
    }

    public void setImgLayerList(ArrayList<ImgLayer> imgLayerList) {
        this.imgLayerList = imgLayerList;
    }

    private Integer height;

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    private String productBox;

    public String getProductBox() {
        return productBox;
    }

    public void setProductBox(String productBox) {
        this.productBox = productBox;
    }

    private Integer width;

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }
}
