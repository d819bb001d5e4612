/*
 * Extends ParentingBaseCard with a list of User entries and a list of Question entries; both are
 * returned by reference and are null when absent.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.idea.Question;
import com.dw.btime.dto.community.User;
import java.util.List;

public class ParentingIdeaCard extends ParentingBaseCard {

    private static final long serialVersionUID = 1L;

    private List<User> users;

    public List<User> getUsers() {
        return users;
    }

    private List<Question> items;

    public List<Question> getItems() {
        return items;
    }
}
