/*
 * Serializable tally for one status and name pair, holding nine Integer counters. The constructor
 * fixes the two strings and sets every counter to 0. After that, each value is read and replaced
 * only through its getter and setter. Nothing here adds to the counters or checks them, so whoever
 * fills the object does the counting.
 */
package com.bravero.webser.community.opt;

import java.io.Serializable;

public class CommunityAnalysisInfo implements Serializable {

    private String status;
    private String cidName;
    private Integer newPost;
    private Integer newPostUid;
    private Integer newComment;
    private Integer newReply;
    private Integer newCRUid;
    private Integer newPostLike;
    private Integer newPostLikeUid;
    private Integer newCommentLike;
    private Integer newCommentLikeUid;

    /**
     * This is the only constructor, so the class has no no-argument constructor. status and
     * cidName are stored as given, nulls included.
     */
    public CommunityAnalysisInfo(String status, String cidName) {
        setStatus(status);
        setCidName(cidName);
        // The counters start at 0 rather than null, so callers can unbox or add to them at once.
        // For example, setNewPost(getNewPost() + 1) on a new object gives 1. The setters still
        // accept null, though, and after that the same call would throw NullPointerException.
        this.newPost = 0;
        this.newPostUid = 0;
        this.newComment = 0;
        this.newReply = 0;
        this.newCRUid = 0;
        this.newPostLike = 0;
        this.newPostLikeUid = 0;
        this.newCommentLike = 0;
        this.newCommentLikeUid = 0;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCidName() {
        return cidName;
    }

    public void setCidName(String cidName) {
        this.cidName = cidName;
    }

    public Integer getNewPost() {
        return newPost;
    }

    public void setNewPost(Integer newPost) {
        this.newPost = newPost;
    }

    public Integer getNewPostUid() {
        return newPostUid;
    }

    public void setNewPostUid(Integer newPostUid) {
        this.newPostUid = newPostUid;
    }

    public Integer getNewComment() {
        return newComment;
    }

    public void setNewComment(Integer newComment) {
        this.newComment = newComment;
    }

    public Integer getNewReply() {
        return newReply;
    }

    public void setNewReply(Integer newReply) {
        this.newReply = newReply;
    }

    public Integer getNewCRUid() {
        return newCRUid;
    }

    public void setNewCRUid(Integer newCRUid) {
        this.newCRUid = newCRUid;
    }

    public Integer getNewPostLike() {
        return newPostLike;
    }

    public void setNewPostLike(Integer newPostLike) {
        this.newPostLike = newPostLike;
    }

    public Integer getNewPostLikeUid() {
        return newPostLikeUid;
    }

    public void setNewPostLikeUid(Integer newPostLikeUid) {
        this.newPostLikeUid = newPostLikeUid;
    }

    public Integer getNewCommentLike() {
        return newCommentLike;
    }

    public void setNewCommentLike(Integer newCommentLike) {
        this.newCommentLike = newCommentLike;
    }

    public Integer getNewCommentLikeUid() {
        return newCommentLikeUid;
    }

    public void setNewCommentLikeUid(Integer newCommentLikeUid) {
        this.newCommentLikeUid = newCommentLikeUid;
    }
}
