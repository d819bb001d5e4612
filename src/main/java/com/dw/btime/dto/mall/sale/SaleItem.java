/*
 * Serializable group of SaleItemData entries, tagged with an integer type, an id and a name, all
 * read through getters only.
 */
package com.dw.btime.dto.mall.sale;

import java.util.ArrayList;
import java.io.Serializable;

public class SaleItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Declared as ArrayList rather than List, so any value stored here must be an ArrayList. The
     * getter hands back the field itself, not a copy.
     */
    private ArrayList<SaleItemData> list;

    public ArrayList<SaleItemData> getList() {
        return list;
    }

    private Integer type;

    public Integer getType() {
        return type;
    }

    private Integer id;

    public Integer getId() {
        return id;
    }

    private String name;

    public String getName() {
        return name;
    }
}
