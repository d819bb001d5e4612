/*
 * Transfer object carrying two lists: membership levels as UserLevelData and level privileges as
 * PrivilegeData. UserLevelPrivilegeDTO extends it with one user's basic data.
 */
package com.bravero.webser.user.api.membership.dto;

import java.io.Serializable;
import java.util.List;

public class UserLevelPrivilegeBasicDTO implements Serializable {

    private static final long serialVersionUID = 1085929801227551607L;
    /*
     * 会员等级列表。
     */
    private List<UserLevelData> userLevelDataList; 
    /*
     *会员等级权限列表。
     */
    private List<PrivilegeData> privilegeDataList;
    /**
     * @return the userLevelDataList
     */
    public List<UserLevelData> getUserLevelDataList() {
        // Returns the stored list itself, so changes made through it affect this object. Returns
        // null if the list was never set.
        return userLevelDataList;
    }
    /**
     * @param userLevelDataList the userLevelDataList to set
     */
    public void setUserLevelDataList(List<UserLevelData> userLevelDataList) {
        this.userLevelDataList = userLevelDataList;
    }
    /**
     * @return the privilegeDataList
     */
    public List<PrivilegeData> getPrivilegeDataList() {
        return privilegeDataList;
    }
    /**
     * @param privilegeDataList the privilegeDataList to set
     */
    public void setPrivilegeDataList(List<PrivilegeData> privilegeDataList) {
        this.privilegeDataList = privilegeDataList;
    }
}
