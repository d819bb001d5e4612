/*
 * Constant holder for two fixed user-facing text strings, a title and a matching description.
 */
package com.bravero.webser.config;

public class StringResource {
    public static final String EVENT_NEW_ADD_PARENT_10PIC_TITLE = "邀请亲友奖励券";
    public static final String EVENT_NEW_ADD_PARENT_10PIC_DES = "邀请亲友刮奖获得的优惠券";
}
