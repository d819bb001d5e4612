/*
 * Wraps a single SellerNotificationBO in a CommonRes response; the field is private and reached
 * only through its getter and setter.
 */
package com.bravero.webser.mall.api.seller;

import com.bravero.webser.commons.api.CommonRes;

/**
 * 通知消息返回数据类
 */
public class SellerNotificationBORes extends CommonRes{
    /**
     * 通知消息对象
     */
    private SellerNotificationBO notificationBO;

    public SellerNotificationBO getNotificationBO() {
        return notificationBO;
    }

    public void setNotificationBO(SellerNotificationBO notificationBO) {
        this.notificationBO = notificationBO;
    }
}
