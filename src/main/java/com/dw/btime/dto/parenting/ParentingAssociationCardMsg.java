package com.dw.btime.dto.parenting;

import java.util.List;
import java.io.Serializable;

public class ParentingAssociationCardMsg implements Serializable {

    private static final long serialVersionUID = 1L;

    private String content;

    public String getContent() {
        return content;
    }

    private List<String> avatar;

    public List<String> getAvatar() {
        return avatar;
    }
}
