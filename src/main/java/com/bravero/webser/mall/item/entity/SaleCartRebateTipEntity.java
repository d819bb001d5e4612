package com.bravero.webser.mall.item.entity;

import com.bravero.webser.bbstory.api.Text;
import java.io.Serializable;

public class SaleCartRebateTipEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer tag;

    public Integer getTag() {
        return tag;
    }

    public void setTag(Integer tag) {
        this.tag = tag;
    }

    private Text text;

    public Text getText() {
        return text;
    }

    public void setText(Text text) {
        this.text = text;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
