/*
 * Response extending CommonRes with a BrandUser, a list of UserInfoCategory entries and a canChat
 * value.
 */
package com.dw.btime.dto.community;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class BrandUserInfoRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private BrandUser user;

    public BrandUser getUser() {
        return user;
    }

    private List<UserInfoCategory> categoryList;

    public List<UserInfoCategory> getCategoryList() {
        return categoryList;
    }

    /**
     * Stored as an Integer, not a Boolean, and may be null.
     */
    private Integer canChat;

    public Integer getCanChat() {
        return canChat;
    }
}
