/*
 * Serializable entity for one care item library entry: an id, a care day, a name, a description
 * url and two JSON array strings holding the default items and indexes.
 */
package com.bravero.webser.pregnant.opt;

import java.io.Serializable;

/**
 * 关怀项目库实体类
 */
@SuppressWarnings("serial")
public class CareItemLib implements Serializable {

    private Long id;
    private Integer careDay;
    private String name;
    /**
     * Both JSON fields are stored and returned as raw text; nothing here parses or validates them,
     * so callers must parse them and handle null or malformed strings.
     */
    private String careItemsJson;//默认检查项目 json数组数据，解析后为List<CareItem>
    private String careIndexsJson;//默认检查指标 json数组数据,解析后为List<CareIndex>
    private String desUrl;//提示，url地址

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getCareDay() {
        return careDay;
    }

    public void setCareDay(Integer careDay) {
        this.careDay = careDay;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCareItemsJson() {
        return careItemsJson;
    }

    public void setCareItemsJson(String careItemsJson) {
        this.careItemsJson = careItemsJson;
    }

    public String getCareIndexsJson() {
        return careIndexsJson;
    }

    public void setCareIndexsJson(String careIndexsJson) {
        this.careIndexsJson = careIndexsJson;
    }

    public String getDesUrl() {
        return desUrl;
    }

    public void setDesUrl(String desUrl) {
        this.desUrl = desUrl;
    }
}
