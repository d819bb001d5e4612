/*
 * Copies a SaleFieldTopic into public fields for a list item. The constructor and update copy the
 * same fields in the same way. A boxed number or date is copied only when non-null, so a null
 * keeps the previous value, or the default 0 or null after construction. tid is reset to 0 when it
 * is null. The string fields are always overwritten, including with null. loadTag, loadState,
 * cacheFile, displayHeight and displayWidth are not touched by either method.
 */
package com.dw.btime.mall.view;

import com.dw.btime.dto.mall.sale.SaleFieldTopic;
import com.dw.btime.view.Common;

import java.util.Date;

public class SaleFieldTopicItem extends Common.Item {
    public long tid;
    public int status;
    public Date publishTime;
    public Date startTime;
    public Date endTime;
    public int postNum;
    public int order;
    public int saleStatus;
    public int displayType;
    public String prefix;
    public String secret;
    public String title;
    public String des;
    public String picture;
    public String url;
    public int displayHeight;
    public int displayWidth;
    /**
     * Not assigned anywhere in this class; it starts as null.
     */
    public Object loadTag;
    public int loadState;
    public String cacheFile;

    public SaleFieldTopicItem(int itemType, SaleFieldTopic saleFieldTopic) {
        super(itemType);
        if (saleFieldTopic != null) {
            // tid is the only numeric field reset to 0 on null; the others keep their current
            // value.
            if (saleFieldTopic.getTid() != null) {
                this.tid = saleFieldTopic.getTid();
            } else {
                this.tid = 0;
            }
            // Unboxing happens only after the null check, so a missing value cannot throw here.
            if (saleFieldTopic.getStatus() != null) {
                this.status = saleFieldTopic.getStatus();
            }
            if (saleFieldTopic.getPublishTime() != null) {
                this.publishTime = saleFieldTopic.getPublishTime();
            }
            if (saleFieldTopic.getStartTime() != null) {
                this.startTime = saleFieldTopic.getStartTime();
            }
            if (saleFieldTopic.getEndTime() != null) {
                this.endTime = saleFieldTopic.getEndTime();
            }
            if (saleFieldTopic.getPostNum() != null) {
                this.postNum = saleFieldTopic.getPostNum();
            }
            if (saleFieldTopic.getOrder() != null) {
                this.order = saleFieldTopic.getOrder();
            }
            if (saleFieldTopic.getSaleStatus() != null) {
                this.saleStatus = saleFieldTopic.getSaleStatus();
            }
            if (saleFieldTopic.getDisplayType() != null) {
                this.displayType = saleFieldTopic.getDisplayType();
            }
            // Strings are copied even when null, unlike the numeric fields above.
            this.prefix = saleFieldTopic.getPrefix();
            this.secret = saleFieldTopic.getSecret();
            this.title = saleFieldTopic.getTitle();
            this.des = saleFieldTopic.getDes();
            this.picture = saleFieldTopic.getPicture();
            this.url = saleFieldTopic.getUrl();
        }
    }

    /**
     * Null boxed values are skipped, so update cannot set status, times or counts back to their
     * defaults. The string fields, by contrast, always take the source's value. For example, a
     * topic whose postNum becomes null keeps its old count, while a null title clears the stored
     * one.
     */
    public void update(SaleFieldTopic saleFieldTopic) {
        if (saleFieldTopic != null) {
            if (saleFieldTopic.getTid() != null) {
                this.tid = saleFieldTopic.getTid();
            } else {
                this.tid = 0;
            }
            if (saleFieldTopic.getStatus() != null) {
                this.status = saleFieldTopic.getStatus();
            }
            if (saleFieldTopic.getPublishTime() != null) {
                this.publishTime = saleFieldTopic.getPublishTime();
            }
            if (saleFieldTopic.getStartTime() != null) {
                this.startTime = saleFieldTopic.getStartTime();
            }
            if (saleFieldTopic.getEndTime() != null) {
                this.endTime = saleFieldTopic.getEndTime();
            }
            if (saleFieldTopic.getPostNum() != null) {
                this.postNum = saleFieldTopic.getPostNum();
            }
            if (saleFieldTopic.getOrder() != null) {
                this.order = saleFieldTopic.getOrder();
            }
            if (saleFieldTopic.getSaleStatus() != null) {
                this.saleStatus = saleFieldTopic.getSaleStatus();
            }
            if (saleFieldTopic.getDisplayType() != null) {
                this.displayType = saleFieldTopic.getDisplayType();
            }
            // A missing title, picture or url here replaces the stored value with null.
            this.prefix = saleFieldTopic.getPrefix();
            this.secret = saleFieldTopic.getSecret();
            this.title = saleFieldTopic.getTitle();
            this.des = saleFieldTopic.getDes();
            this.picture = saleFieldTopic.getPicture();
            this.url = saleFieldTopic.getUrl();
        }
    }
}
