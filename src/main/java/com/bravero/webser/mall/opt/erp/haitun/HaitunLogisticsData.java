/*
 * Holds one order's logistics status as twelve string fields: order numbers, carrier and
 * shipping-method names and codes, a tracking number, a status code, a log text, a close reason
 * and an update time. Every value is kept as a String with no parsing or validation, so numeric
 * codes and times stay in whatever textual form they arrive in. Getters and setters only copy
 * references, and every field is null until set.
 */
package com.bravero.webser.mall.opt.erp.haitun;

public class HaitunLogisticsData {

    private String orderNo;          //订单号
    private String express;          //平台、业务系统的物流方式
    private String logisCompanyName; //物流公司名称
    private String logisCompanyCode; //物流公司代码
    private String logistics;        //物流方式代码
    private String logisticsName;    //物流方式名称
    private String logisticsTrackingNo;    //运单号
    /**
     * The status is a String, so a check for shipped compares the text "20" with equals rather
     * than the number 20; codes outside the listed ones are stored unchanged.
     */
    private String state;            //订单状态 5 代发货 10 备货中/生产中 20 已发货 31 清关港杂我公司处理 32 货物申报清关 33 清关中 34 扣关
    private String logisticsLog;     //物流节点信息
    private String event;            //关单原因
    /**
     * The only field in snake_case; its accessors getUpdate_time and setUpdate_time keep that
     * form, and the value is never parsed as a date.
     */
    private String update_time;
    /**
     * A second order identifier beside orderNo; the two are set independently and nothing here
     * keeps them in step.
     */
    private String orderSn;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getExpress() {
        return express;
    }

    public void setExpress(String express) {
        this.express = express;
    }

    public String getLogisCompanyName() {
        return logisCompanyName;
    }

    public void setLogisCompanyName(String logisCompanyName) {
        this.logisCompanyName = logisCompanyName;
    }

    public String getLogisCompanyCode() {
        return logisCompanyCode;
    }

    public void setLogisCompanyCode(String logisCompanyCode) {
        this.logisCompanyCode = logisCompanyCode;
    }

    public String getLogistics() {
        return logistics;
    }

    public void setLogistics(String logistics) {
        this.logistics = logistics;
    }

    public String getLogisticsName() {
        return logisticsName;
    }

    public void setLogisticsName(String logisticsName) {
        this.logisticsName = logisticsName;
    }

    public String getLogisticsTrackingNo() {
        return logisticsTrackingNo;
    }

    public void setLogisticsTrackingNo(String logisticsTrackingNo) {
        this.logisticsTrackingNo = logisticsTrackingNo;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getLogisticsLog() {
        return logisticsLog;
    }

    public void setLogisticsLog(String logisticsLog) {
        this.logisticsLog = logisticsLog;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }
}
