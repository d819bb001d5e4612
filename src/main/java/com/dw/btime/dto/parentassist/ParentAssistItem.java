/*
 * A serializable Long item id and Integer type pair; with no setters, both stay null unless
 * deserialization fills them.
 */
package com.dw.btime.dto.parentassist;

import java.io.Serializable;

public class ParentAssistItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long itemId;

    public Long getItemId() {
        return itemId;
    }

    private Integer type;

    public Integer getType() {
        return type;
    }
}
