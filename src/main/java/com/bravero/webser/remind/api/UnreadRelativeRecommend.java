/*
 * Serializable pair of a Long bid and an Integer num; both are wrappers, so either can be null,
 * and unboxing num then throws.
 */
package com.bravero.webser.remind.api;

import java.io.Serializable;

public class UnreadRelativeRecommend implements Serializable {

    private Long bid;
    private Integer num;

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public Long getBid() {
        return bid;
    }

    public void setNum(Integer num) {
        this.num = num;
    }

    public Integer getNum() {
        return num;
    }
}
