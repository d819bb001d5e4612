/*
 * Groups a course's sales figures over three windows: yesterday, the last seven days and all time,
 * each as a count and an amount. Accessors store and return the boxed values unchanged, and
 * nothing checks that the windows agree with one another. Because it is Serializable, standard
 * Java serialization can write it.
 */
package com.bravero.webser.parenting.opt;

import java.io.Serializable;

public class CourseSaleData implements Serializable {
    //昨日销售量
    private Long yestSaleCount;
    //昨日销售额
    private Float yestSaleAmount;
    //近7天销售量
    private Long sevenDaySaleCount;
    //近7天销售额
    private Float sevenDaySaleAmount;
    //课程总销售量
    private Long totalSaleCount;
    //课程销售总额
    private Float totalSaleAmount;

    public Long getYestSaleCount() {
        return yestSaleCount;
    }

    public void setYestSaleCount(Long yestSaleCount) {
        this.yestSaleCount = yestSaleCount;
    }

    /**
     * Amounts are Float, which keeps only about seven significant digits. 12345.67 fits, but
     * 123456.78 is held as the nearest float, 123456.78125.
     */
    public Float getYestSaleAmount() {
        return yestSaleAmount;
    }

    public void setYestSaleAmount(Float yestSaleAmount) {
        this.yestSaleAmount = yestSaleAmount;
    }

    public Long getSevenDaySaleCount() {
        return sevenDaySaleCount;
    }

    public void setSevenDaySaleCount(Long sevenDaySaleCount) {
        this.sevenDaySaleCount = sevenDaySaleCount;
    }

    public Float getSevenDaySaleAmount() {
        return sevenDaySaleAmount;
    }

    public void setSevenDaySaleAmount(Float sevenDaySaleAmount) {
        this.sevenDaySaleAmount = sevenDaySaleAmount;
    }

    public Long getTotalSaleCount() {
        return totalSaleCount;
    }

    public void setTotalSaleCount(Long totalSaleCount) {
        this.totalSaleCount = totalSaleCount;
    }

    public Float getTotalSaleAmount() {
        return totalSaleAmount;
    }

    public void setTotalSaleAmount(Float totalSaleAmount) {
        this.totalSaleAmount = totalSaleAmount;
    }
}
