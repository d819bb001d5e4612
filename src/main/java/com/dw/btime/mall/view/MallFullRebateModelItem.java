/*
 * List row model that copies the fields of one MallFullRebateModel; null mid, fee, condition or
 * status values become 0, while the text fields are copied as they are, nulls included.
 */
package com.dw.btime.mall.view;

import com.dw.btime.dto.mall.MallFullRebateModel;
import com.dw.btime.view.Common;

public class MallFullRebateModelItem extends Common.Item {
    public long mid;
    public String logTrackInfo;
    public int status;
    public String tag;
    public String title;
    public String des;
    public long fee;
    public long condition;

    public MallFullRebateModelItem(int itemType) {
        super(itemType);
    }

    public MallFullRebateModelItem(int itemType, MallFullRebateModel model) {
        super(itemType);
        // A null model leaves every field at its default, the same result as the one-argument
        // constructor.
        if(model != null) {
            logTrackInfo = model.getLogTrackInfo();
            if(model.getMid() != null) {
                mid = model.getMid();
            } else {
                mid = 0;
            }
            if(model.getStatus() != null) {
                status = model.getStatus();
            }
            if(model.getFee() != null) {
                fee = model.getFee();
            } else {
                fee = 0;
            }
            if(model.getCondition() != null) {
                condition = model.getCondition();
            } else {
                condition = 0;
            }
            tag = model.getTag();
            title = model.getTitle();
            des = model.getDes();
        }
    }
}
