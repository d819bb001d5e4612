/*
 * One SKU's id, image url, quantity, price and property value; each has a getter only and is null
 * until deserialized.
 */
package com.dw.btime.dto.parenting;

import java.io.Serializable;

public class ParentingCourseSku implements Serializable {

    private static final long serialVersionUID = 1L;

    private String imgUrl;

    public String getImgUrl() {
        return imgUrl;
    }

    private Long courseSkuId;

    public Long getCourseSkuId() {
        return courseSkuId;
    }

    private Integer skuQuantity;

    public Integer getSkuQuantity() {
        return skuQuantity;
    }

    /**
     * skuPrice is a boxed Long, so unboxing a null price in long arithmetic throws
     * NullPointerException.
     */
    private Long skuPrice;

    public Long getSkuPrice() {
        return skuPrice;
    }

    private String skuPropValue;

    public String getSkuPropValue() {
        return skuPropValue;
    }
}
