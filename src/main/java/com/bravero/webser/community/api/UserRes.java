/*
 * Response that adds a User, an ItemDataList and a boxed canChat value to the fields inherited
 * from CommonRes.
 */
package com.bravero.webser.community.api;

import com.dw.btime.dto.community.User;
import com.bravero.webser.commons.api.CommonRes;

public class UserRes extends CommonRes {
    private static final long serialVersionUID = 1L;
    private User user;
    /**
     * user, postList and canChat are each set separately and may be null. canChat is boxed, so
     * reading it as an int without a check can throw.
     */
    private ItemDataList postList;

	//canChat    聊天开关
    private Integer canChat;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public ItemDataList getPostList() {
        return postList;
    }

    public void setPostList(ItemDataList postList) {
        this.postList = postList;
    }

	public Integer getCanChat() {
		return canChat;
	}

	public void setCanChat(Integer canChat) {
		this.canChat = canChat;
	}
}
