/*
 * Serializable record of one operation on a user: an operation id, the target uid, an Integer oper
 * code, the operator's id, a free-text mark and a creation Date. Each field has a plain getter and
 * setter with no validation, so any field may be null.
 */
package com.bravero.webser.audit.opt;

import java.io.Serializable;
import java.util.Date;

@SuppressWarnings("serial")
public class BlockUserOperateOpt implements Serializable {

    /**
     * The fixed ID keeps serialized instances readable after recompiling, as long as the fields
     * stay compatible; change it only when the stored form is meant to break.
     */
    private static final long serialVersionUID = 7682920752025624788L;

    private Long operId;

    private Long uid;

    /**
     * The codes this Integer may hold are not defined in this class, and the setter accepts any
     * value, including null.
     */
    private Integer oper;

    private Long operator;


    private String mark;


    /**
     * The setter stores the caller's Date instance and the getter returns that same instance, so a
     * change made to it outside this object shows up here.
     */
    private Date createDate;

    public Long getOperId() {
        return operId;
    }

    public void setOperId(Long operId) {
        this.operId = operId;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Integer getOper() {
        return oper;
    }

    public void setOper(Integer oper) {
        this.oper = oper;
    }

    public Long getOperator() {
        return operator;
    }

    public void setOperator(Long operator) {
        this.operator = operator;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }
}
