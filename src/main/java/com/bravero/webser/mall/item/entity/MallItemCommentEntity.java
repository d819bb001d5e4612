/*
 * Bundles a comment rate string, a list of MallCommentEntity objects and two counts into one
 * serializable bean. Each accessor passes its field through unchanged, so nothing ties
 * commentCount or goodCommentCount to the size or content of the list.
 */
package com.bravero.webser.mall.item.entity;

import java.util.List;
import java.io.Serializable;

public class MallItemCommentEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String commentRate;

    public String getCommentRate() {
        return commentRate;
    }

    public void setCommentRate(String commentRate) {
        this.commentRate = commentRate;
    }

    /**
     * The getter returns the same list object that was set, not a copy, so a caller that adds or
     * removes entries changes this entity too; it stays null until setComments is called.
     */
    private List<MallCommentEntity> comments;

    public List<MallCommentEntity> getComments() {
        return comments;
    }

    public void setComments(List<MallCommentEntity> comments) {
        this.comments = comments;
    }

    /**
     * commentCount is a Long and goodCommentCount an Integer, both boxed, so either can be null;
     * unboxing a null one into a primitive throws NullPointerException.
     */
    private Long commentCount;

    public Long getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(Long commentCount) {
        this.commentCount = commentCount;
    }

    private Integer goodCommentCount;

    public Integer getGoodCommentCount() {
        return goodCommentCount;
    }

    public void setGoodCommentCount(Integer goodCommentCount) {
        this.goodCommentCount = goodCommentCount;
    }
}
