/*
 * Holds one measured index of a prenatal check: a name, a String value, a single suffix, a list of
 * suffixes and an Integer id. Every field may be null, and the setters store what they get as is.
 */
package com.dw.btime.dto.pregnant;

import java.util.List;
import java.io.Serializable;

public class PrenatalCareIndex implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Stored by reference, not copied.
     */
    private List<String> suffixList;

    public List<String> getSuffixList() {
        return suffixList;
    }

    public void setSuffixList(List<String> suffixList) {
        this.suffixList = suffixList;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    private String suffix;

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    private Integer id;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
