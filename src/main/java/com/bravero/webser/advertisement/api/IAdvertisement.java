/*
 * Integer display-size codes for banners, ordered so that a larger value means a smaller banner.
 */
package com.bravero.webser.advertisement.api;

public class IAdvertisement {

    //横幅广告的显示大小
    //大
    public static final int BANNER_SIZE_LARGE = 0;
    //中
    public static final int BANNER_SIZE_MIDDLE = 1;
    //小
    public static final int BANNER_SIZE_SMALL = 2;
}
