/*
 * Request parameters for a login: account, pwd, an Integer accountType and an areaCode. The fields
 * can only be set, there are no getters, and nothing is checked or trimmed.
 */
package com.dw.btime.dto.user;

import java.io.Serializable;

public class LoginParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private String account;

    public void setAccount(String account) {
        this.account = account;
    }

    private String pwd;

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    private Integer accountType;

    public void setAccountType(Integer accountType) {
        this.accountType = accountType;
    }

    private String areaCode;

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }
}
