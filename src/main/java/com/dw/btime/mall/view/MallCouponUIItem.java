/*
 * Holds one mall coupon for a list row, copied from a MallCouponItem. The constructor and update
 * copy the same fields in the same way. The boxed id, mid, uid and status are copied only when
 * non-null, so otherwise they keep their previous value or zero. addTime and model are always
 * overwritten, null included.
 */
package com.dw.btime.mall.view;

import com.dw.btime.dto.mall.MallCouponItem;
import com.dw.btime.dto.mall.MallCouponModel;
import com.dw.btime.dto.mall.MallSeller;
import com.dw.btime.view.BaseItem;

import java.util.Date;

public class MallCouponUIItem extends BaseItem {
    public long uid;
    public MallSeller seller;
    public long mid;
    public long cid;
    public Date addTime;
    public int status;
    public boolean selected;
    public String logTrackInfo;
    public MallCouponModel model;

    public MallCouponUIItem(MallCouponItem ori, int top, int type) {
        // type is handed to BaseItem; the remaining fields are filled only when ori is non-null.
        super(type);
        if (ori != null) {
            if (ori.getId() != null)
                this.cid = ori.getId();
            if (ori.getMid() != null)
                this.mid = ori.getMid();
            if (ori.getUid() != null)
                this.uid = ori.getUid();
            if (ori.getStatus() != null)
                this.status = ori.getStatus();
            this.addTime = ori.getAddTime();
            this.model = ori.getModel();
        }
    }

    public void update(MallCouponItem ori, int top) {
        // A null ori leaves every field as it was.
        if (ori != null) {
            if (ori.getId() != null)
                this.cid = ori.getId();
            if (ori.getMid() != null)
                this.mid = ori.getMid();
            if (ori.getUid() != null)
                this.uid = ori.getUid();
            if (ori.getStatus() != null)
                this.status = ori.getStatus();
            this.addTime = ori.getAddTime();
            this.model = ori.getModel();
        }
    }
}
