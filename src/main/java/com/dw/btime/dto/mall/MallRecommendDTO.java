/*
 * Titled block of MallItemRecommend entries. getItemRecommends returns the stored list itself, so
 * changes made through it change this object.
 */
package com.dw.btime.dto.mall;

import java.util.List;
import java.io.Serializable;

public class MallRecommendDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;

    public String getTitle() {
        return title;
    }

    private List<MallItemRecommend> itemRecommends;

    public List<MallItemRecommend> getItemRecommends() {
        return itemRecommends;
    }
}
