/*
 * Getter-only sale topic: a tid, status and saleStatus codes, publish, start and end times, a post
 * count, an order, a displayType code, and prefix, secret, title, description, picture and url
 * strings. No setters exist. Nothing here checks that startTime comes before endTime.
 */
package com.dw.btime.dto.mall.sale;

import java.util.Date;
import java.io.Serializable;

public class SaleFieldTopic implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long tid;

    public Long getTid() {
        return tid;
    }

    /**
     * status and saleStatus are separate codes, and this class does not tie one to the other.
     */
    private Integer status;

    public Integer getStatus() {
        return status;
    }

    /**
     * Each Date getter returns the stored object itself, not a copy.
     */
    private Date publishTime;

    public Date getPublishTime() {
        return publishTime;
    }

    private Date startTime;

    public Date getStartTime() {
        return startTime;
    }

    private Date endTime;

    public Date getEndTime() {
        return endTime;
    }

    private Integer postNum;

    public Integer getPostNum() {
        return postNum;
    }

    private Integer order;

    public Integer getOrder() {
        return order;
    }

    private Integer saleStatus;

    public Integer getSaleStatus() {
        return saleStatus;
    }

    private Integer displayType;

    public Integer getDisplayType() {
        return displayType;
    }

    private String prefix;

    public String getPrefix() {
        return prefix;
    }

    private String secret;

    public String getSecret() {
        return secret;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    private String des;

    public String getDes() {
        return des;
    }

    private String picture;

    public String getPicture() {
        return picture;
    }

    private String url;

    public String getUrl() {
        return url;
    }
}
