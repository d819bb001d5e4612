package com.dw.btime.dto.parenting;

import com.dw.btime.dto.commons.cell.MItemData;
import java.util.List;
import java.io.Serializable;

public class ParentingPregPostCard implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<MItemData> itemDataList;

    public List<MItemData> getItemDataList() {
        return itemDataList;
    }
}
