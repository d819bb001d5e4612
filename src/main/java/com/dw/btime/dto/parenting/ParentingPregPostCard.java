/*
 * Extends ParentingBaseCard with a list of MItemData entries, a list of User entries, and startId,
 * startIndex and listId values, none of which has a setter.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.community.User;
import com.dw.btime.dto.commons.cell.MItemData;
import java.util.List;

public class ParentingPregPostCard extends ParentingBaseCard {

    private static final long serialVersionUID = 1L;

    private List<MItemData> itemDataList;

    public List<MItemData> getItemDataList() {
        return itemDataList;
    }

    private List<User> userList;

    public List<User> getUserList() {
        return userList;
    }

    /**
     * startId and listId are Long here, while ParentingPregPostItemDataRes declares them as
     * Integer, so copying between the two needs an explicit conversion.
     */
    private Long startId;

    public Long getStartId() {
        return startId;
    }

    private Integer startIndex;

    public Integer getStartIndex() {
        return startIndex;
    }

    private Long listId;

    public Long getListId() {
        return listId;
    }
}
