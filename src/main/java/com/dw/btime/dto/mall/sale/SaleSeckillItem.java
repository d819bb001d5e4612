/*
 * Serializable item shown inside a SaleSeckillSet. It carries two identifiers (schItemId and
 * numIId), display text, a picture and url, a start time, stock and sales counters, two prices and
 * a reminder flag. Only withRemind has a setter, so it is the one field code can change after the
 * item is built.
 */
package com.dw.btime.dto.mall.sale;

import java.util.Date;
import java.io.Serializable;

public class SaleSeckillItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    /**
     * A boxed Boolean, where null means the flag was never set, which is not the same as false.
     * Unboxing a null throws NullPointerException.
     */
    private Boolean withRemind;

    public Boolean getWithRemind() {
        return withRemind;
    }

    public void setWithRemind(Boolean withRemind) {
        this.withRemind = withRemind;
    }

    private Long schItemId;

    public Long getSchItemId() {
        return schItemId;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    /**
     * java.util.Date is mutable and the getter returns the stored instance, so calling setTime on
     * the result changes this item.
     */
    private Date startTime;

    public Date getStartTime() {
        return startTime;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private Long numIId;

    public Long getNumIId() {
        return numIId;
    }

    private Integer quantity;

    public Integer getQuantity() {
        return quantity;
    }

    /**
     * price and pricePro are both Long and no unit is stated in this class. Check each for null
     * before unboxing it to long.
     */
    private Long price;

    public Long getPrice() {
        return price;
    }

    private Long pricePro;

    public Long getPricePro() {
        return pricePro;
    }

    private Integer saleVolume;

    public Integer getSaleVolume() {
        return saleVolume;
    }

    private Integer focusNum;

    public Integer getFocusNum() {
        return focusNum;
    }

    private String desc;

    public String getDesc() {
        return desc;
    }

    private String tips;

    public String getTips() {
        return tips;
    }

    private String picture;

    public String getPicture() {
        return picture;
    }
}
