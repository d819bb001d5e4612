/*
 * Response object adding two strings to CommonRes, a QQ contact value and a phone number, for
 * feedback contact details.
 */
package com.bravero.webser.commons.api;

/**
 * 类功能描述：问题反馈获取 QQ群 QQ号码 电话
 */
public class FeedbackExtraInfoRes extends CommonRes {
    /**
     * Package-private fields, so same-package code can reach them without the accessors.
     */
    String imQQ;
    String phone;

    public String getImQQ() {
        return imQQ;
    }

    public void setImQQ(String imQQ) {
        this.imQQ = imQQ;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
