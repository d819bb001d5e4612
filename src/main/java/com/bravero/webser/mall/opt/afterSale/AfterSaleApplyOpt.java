/*
 * Aggregates what belongs to one after-sale application: the application data, the goods, a user
 * info string, the order, express details, an operation log list and an express URL. It only holds
 * references; each setter stores the given object and each getter returns that same object, so the
 * caller that fills it owns the list and the nested beans.
 */
package com.bravero.webser.mall.opt.afterSale;

import com.dw.btime.dto.mall.MallGoods;
import com.bravero.webser.mall.api.MallOrder;
import com.bravero.webser.mall.opt.MallExpressInfo;

import java.io.Serializable;
import java.util.List;

public class AfterSaleApplyOpt implements Serializable {

    private AfterSaleApplyData afterSaleApplyData;
    private MallGoods mallGoods;
    private String userInfo;
    private MallOrder order;
    private MallExpressInfo expressInfo;
    /**
     * The list is stored as given, not copied, so additions or removals the caller makes after
     * setOptLogs are visible here; it is null when never set.
     */
    private List<AfterSaleOptLog> optLogs;



    private String expressUrl;

    public String getExpressUrl() {
        return expressUrl;
    }

    public void setExpressUrl(String expressUrl) {
        this.expressUrl = expressUrl;
    }

    public AfterSaleApplyData getAfterSaleApplyData() {
        return afterSaleApplyData;
    }

    public void setAfterSaleApplyData(AfterSaleApplyData afterSaleApplyData) {
        this.afterSaleApplyData = afterSaleApplyData;
    }

    public MallGoods getMallGoods() {
        return mallGoods;
    }

    public void setMallGoods(MallGoods mallGoods) {
        this.mallGoods = mallGoods;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    public MallOrder getOrder() {
        return order;
    }

    public void setOrder(MallOrder order) {
        this.order = order;
    }

    public MallExpressInfo getExpressInfo() {
        return expressInfo;
    }

    public void setExpressInfo(MallExpressInfo expressInfo) {
        this.expressInfo = expressInfo;
    }

    public List<AfterSaleOptLog> getOptLogs() {
        return optLogs;
    }

    public void setOptLogs(List<AfterSaleOptLog> optLogs) {
        this.optLogs = optLogs;
    }

}
