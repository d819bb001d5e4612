/*
 * Serializable container that gathers a post, its host, liked users, two comment lists and a count
 * into one object. It only holds references and computes nothing. Each field stays null until it
 * is set.
 */
package com.bravero.webser.community.api;

import com.dw.btime.dto.community.CommentList;
import com.dw.btime.dto.community.Post;
import com.dw.btime.dto.community.User;
import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of this object succeeds only if Post, User, CommentList and the chosen List
 * implementation are serializable too.
 */
public class PostDetail implements Serializable{
	private Post post;//帖子信息
	private User host;//主持人信息
	private List<User> likedUserList;//点赞用户
	private CommentList  hotCommentList;//最热评论
	private CommentList allCommentList;//评论
	/**
	 * This count is set independently of hotCommentList, so nothing here keeps it equal to that
	 * list's size; whoever fills the object must keep them in step.
	 */
	private Integer hotCommentCount;//热评个数
	/**
	 * A separate User reference, filled in on its own; nothing here ties it to host or to the
	 * likedUserList entries.
	 */
	private User userSelf;
	
	public Post getPost() {
		return post;
	}
	public void setPost(Post post) {
		this.post = post;
	}
	public User getHost() {
		return host;
	}
	public void setHost(User host) {
		this.host = host;
	}
	public List<User> getLikedUserList() {
		return likedUserList;
	}
	public void setLikedUserList(List<User> likedUserList) {
		this.likedUserList = likedUserList;
	}
	public CommentList getHotCommentList() {
		return hotCommentList;
	}
	public void setHotCommentList(CommentList hotCommentList) {
		this.hotCommentList = hotCommentList;
	}
	public CommentList getAllCommentList() {
		return allCommentList;
	}
	public void setAllCommentList(CommentList allCommentList) {
		this.allCommentList = allCommentList;
	}
	public Integer getHotCommentCount() {
		return hotCommentCount;
	}
	public void setHotCommentCount(Integer hotCommentCount) {
		this.hotCommentCount = hotCommentCount;
	}
	public User getUserSelf() {
		return userSelf;
	}
	public void setUserSelf(User userSelf) {
		this.userSelf = userSelf;
	}
	
}
