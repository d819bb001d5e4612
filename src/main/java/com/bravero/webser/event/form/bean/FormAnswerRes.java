/*
 * CommonRes response with a Long count, a list of FormAnswer rows and a Long userNum. Each is set
 * independently, so count and userNum are not computed from the list and need not match its size.
 */
package com.bravero.webser.event.form.bean;

import com.bravero.webser.commons.api.CommonRes;
import java.util.List;

public class FormAnswerRes extends CommonRes {
    private Long count;
    private List<FormAnswer> list;
    private Long userNum;

    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }

    public List<FormAnswer> getList() {
        return list;
    }

    public void setList(List<FormAnswer> list) {
        this.list = list;
    }

    public Long getUserNum() {
        return userNum;
    }

    public void setUserNum(Long userNum) {
        this.userNum = userNum;
    }
}
