/*
 * Holds praise details in a serializable bean: an id, a des string, an all flag and a raw group
 * string. Each is stored and returned exactly as given.
 */
package com.bravero.webser.litclass.api;

import java.io.Serializable;

public class PraiseData implements Serializable {
    private Long pdid;
    private String des;
    /**
     * Because it is exposed through getAll and setAll, JavaBeans introspection names this property
     * all, not isAll.
     */
    private Boolean isAll;
    private String groupJson;

    public Long getPdid() {
        return pdid;
    }

    public void setPdid(Long pdid) {
        this.pdid = pdid;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public Boolean getAll() {
        return isAll;
    }

    public void setAll(Boolean all) {
        isAll = all;
    }

    public String getGroupJson() { return groupJson; }

    public void setGroupJson(final String groupJson) { this.groupJson = groupJson; }

}
