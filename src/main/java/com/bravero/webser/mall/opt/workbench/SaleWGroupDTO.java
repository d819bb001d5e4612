/*
 * Describes one group by gid, with cid and cName, and holds its leaders and members as two
 * separate lists of SaleWGroupUserInfo. Unlike SaleTopicPreview, it does not implement
 * Serializable.
 */
package com.bravero.webser.mall.opt.workbench;

import java.util.List;

public class SaleWGroupDTO {
    private Long gid;
    private Long cid;
    private String cName;
    /**
     * Nothing prevents one user from appearing in both leaders and members, or twice in one list,
     * and both lists are kept by reference.
     */
    private List<SaleWGroupUserInfo> leaders;
    private List<SaleWGroupUserInfo> members;

    public Long getGid() {
        return gid;
    }

    public void setGid(Long gid) {
        this.gid = gid;
    }

    public List<SaleWGroupUserInfo> getLeaders() {
        return leaders;
    }

    public void setLeaders(List<SaleWGroupUserInfo> leaders) {
        this.leaders = leaders;
    }

    public List<SaleWGroupUserInfo> getMembers() {
        return members;
    }

    public void setMembers(List<SaleWGroupUserInfo> members) {
        this.members = members;
    }

    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    /**
     * getcName and setcName follow the JavaBeans spelling for a field whose second letter is
     * uppercase, so the derived property name stays cName.
     */
    public String getcName() {
        return cName;
    }

    public void setcName(String cName) {
        this.cName = cName;
    }
}
