/*
 * Carries two strings, oldPwd and newPwd, that can only be set; there are no getters and no
 * checks.
 */
package com.dw.btime.dto.user;

import java.io.Serializable;

public class PasswordParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private String oldPwd;

    public void setOldPwd(String oldPwd) {
        this.oldPwd = oldPwd;
    }

    private String newPwd;

    public void setNewPwd(String newPwd) {
        this.newPwd = newPwd;
    }
}
