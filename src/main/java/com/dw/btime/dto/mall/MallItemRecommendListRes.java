/*
 * Response envelope for a page of recommended items: it adds a more-pages flag, a URL and an
 * ArrayList of MallItemRecommend to CommonRes.
 */
package com.dw.btime.dto.mall;

import com.bravero.webser.commons.api.CommonRes;

import java.util.ArrayList;

public class MallItemRecommendListRes extends CommonRes {
    private Boolean isNext;
    private String url;
    private ArrayList<MallItemRecommend> list;

    /**
     * The getNext/setNext pair and the getIsNext/setIsNext pair read and write the same isNext
     * field. Under JavaBeans naming, the two properties next and isNext therefore always hold the
     * same value.
     */
    public Boolean getNext() {
        return isNext;
    }

    public void setNext(Boolean next) {
        isNext = next;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ArrayList<MallItemRecommend> getList() {
        return list;
    }

    public void setList(ArrayList<MallItemRecommend> list) {
        this.list = list;
    }

    public Boolean getIsNext() {
        return isNext;
    }

    public void setIsNext(Boolean isNext) {
        this.isNext = isNext;
    }
}
