/*
 * Holds the rebate condition data for a purchaser: the condition reached, the highest condition, a
 * list of ids and a message ready to show. It is a plain serializable bean.
 */
package com.bravero.webser.mall.opt;

import java.io.Serializable;
import java.util.List;

/**
 * 采购商返利条件信息
 *
 */
public class MallCouponBackData implements Serializable {
    
    private static final long serialVersionUID = 7304620315012347274L;

    /**
     * condition and maxCondition are boxed Longs. Either may be null, so comparing them, for
     * example to check whether the top tier was hit, needs a null check before unboxing.
     */
    private Long condition;         //达成条件
    private Long maxCondition;      //最高条件
    /**
     * The mids list is stored by reference through its setter, not copied.
     */
    private List<Long> mids;        //最高条件集合
    private String msg;             //可输出的消息

    public Long getCondition() {
        return condition;
    }

    public void setCondition(Long condition) {
        this.condition = condition;
    }

    public Long getMaxCondition() {
        return maxCondition;
    }

    public void setMaxCondition(Long maxCondition) {
        this.maxCondition = maxCondition;
    }

    public List<Long> getMids() {
        return mids;
    }

    public void setMids(List<Long> mids) {
        this.mids = mids;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
    
}
