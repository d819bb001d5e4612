/*
 * Response type that extends CommonRes with a PostTag, an ItemDataList and several paging values.
 * Its setters store the values they are given, and its getters return them unchanged.
 */
package com.dw.btime.dto.community;

import com.bravero.webser.community.api.ItemDataList;
import com.bravero.webser.commons.api.CommonRes;

public class PostTagDetailRes extends CommonRes{
    private PostTag         postTag;
    private ItemDataList list;
    /**
     * startIndex, listId and startId use boxed types, so each can be null when never set, unlike
     * an int or a long.
     */
    private Integer startIndex; //分页用的start
    private Long listId; //分页用的
    private Long startId;//分页用的
    /**
     * section is an Integer as well, so it is null until setSection is called.
     */
    private Integer section;

    public PostTag getPostTag() {
        return postTag;
    }

    public void setPostTag(PostTag postTag) {
        this.postTag = postTag;
    }

    public ItemDataList getList() {
        return list;
    }

    public void setList(ItemDataList list) {
        this.list = list;
    }

    public Integer getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(Integer startIndex) {
        this.startIndex = startIndex;
    }

    public Long getListId() {
        return listId;
    }

    public void setListId(Long listId) {
        this.listId = listId;
    }

    public Long getStartId() {
        return startId;
    }

    public void setStartId(Long startId) {
        this.startId = startId;
    }

    public Integer getSection() {
        return section;
    }

    public void setSection(Integer section) {
        this.section = section;
    }
}
