/*
 * Shows the coupon list for STATUS_USERD_OVER, filling it at once from the manager's cached list
 * and then requesting a fresh first page.
 */
package com.dw.btime.mall.view;

import com.dw.btime.BaseActivity;
import com.dw.btime.dto.mall.MallCouponItem;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.MallMgr;
import com.dw.btime.mall.MallCouponTabActivity;

import java.util.List;

public class MallCouponHistoryView extends MallCouponBaseView {

    /**
     * An empty or missing cache shows the loading state; otherwise rows are built at once. The
     * refresh request is sent either way, and its response reaches onCouponGeted.
     */
    public MallCouponHistoryView(BaseActivity activity) {
        super(activity);
        MallMgr mallMgr = BTEngine.singleton().getMallMgr();
        List<MallCouponItem> list = mallMgr.getMallCouponList(getStatus());
        if (list == null || list.isEmpty()) {
            setState(1, false, true, true);
        } else {
            setState(0, false, false, true);
            updateList();
        }
        mallMgr.refreshCouponList(getStatus(), 0, true);
    }

    /**
     * Forwards the order id to the tab activity, which requires the hosting activity to be a
     * MallCouponTabActivity.
     */
    @Override
    public void onDetail(long orderId) {
        //进入订单查询页面
        if(mActivity!=null){
            ((MallCouponTabActivity)mActivity).onGetOrder(orderId);
        }
    }

    @Override
    public int getStatus() {
        return STATUS_USERD_OVER;
    }

    @Override
    public void onPageSelected() {
        return;
    }
}
