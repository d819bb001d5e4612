/*
 * Response extending CommonRes with a list of Category entries and one User alongside them.
 */
package com.dw.btime.dto.community;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class CategoryListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<Category> list;

    public List<Category> getList() {
        return list;
    }

    private User user;

    public User getUser() {
        return user;
    }
}
