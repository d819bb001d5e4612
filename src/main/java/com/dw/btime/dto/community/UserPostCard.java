/*
 * Serializable card holding a title and a list of MItemData cell items.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.commons.cell.MItemData;
import java.util.List;
import java.io.Serializable;

public class UserPostCard implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;

    public String getTitle() {
        return title;
    }

    /**
     * The getter returns the stored list itself, or null when none was set.
     */
    private List<MItemData> list;

    public List<MItemData> getList() {
        return list;
    }
}
