package com.dw.btime.dto.mall;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

/**
 * Response with a list of comment entries, a list of tags, a good comment rate, a star number and
 * a count beside CommonRes.
 */
public class MallItemCommentListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<MallCommentDataAndUserData> list;

    public List<MallCommentDataAndUserData> getList() {
        return list;
    }

    private List<MallCommentTag> tagList;

    public List<MallCommentTag> getTagList() {
        return tagList;
    }

    private Double goodCommentRate;

    public Double getGoodCommentRate() {
        return goodCommentRate;
    }

    private Double starNum;

    public Double getStarNum() {
        return starNum;
    }

    /**
     * count is stored apart from list and is not computed from it, so it need not equal
     * list.size().
     */
    private Integer count;

    public Integer getCount() {
        return count;
    }
}
