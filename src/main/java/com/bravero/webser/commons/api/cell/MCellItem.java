/*
 * Serializable cell holding an Integer type, a name, a data string, a list of MItemData entries
 * and a list of AdFlow entries. Every field has a getter and nothing assigns a default, so both
 * lists are null rather than empty when absent. Callers iterating them need a null check.
 */
package com.bravero.webser.commons.api.cell;

import com.dw.btime.dto.ad.AdFlow;
import com.dw.btime.dto.commons.cell.MItemData;
import java.util.List;
import java.io.Serializable;

public class MCellItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer type;

    public Integer getType() {
        return type;
    }

    private List<MItemData> list;

    public List<MItemData> getList() {
        return list;
    }

    private String data;

    public String getData() {
        return data;
    }

    private String name;

    public String getName() {
        return name;
    }

    private List<AdFlow> flowList;

    public List<AdFlow> getFlowList() {
        return flowList;
    }
}
