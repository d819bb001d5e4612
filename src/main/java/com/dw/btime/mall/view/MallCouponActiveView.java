/*
 * Sets up the coupon page for status 0. On construction it reads the cached list for that status
 * from the mall manager and sets a state depending on whether the list is empty. It fills the list
 * when data is present, and then asks the manager to refresh the list.
 */
package com.dw.btime.mall.view;

import com.dw.btime.BaseActivity;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.MallMgr;

import java.util.List;

public class MallCouponActiveView extends MallCouponBaseView {
    public MallCouponActiveView(BaseActivity baseActivity) {
        super(baseActivity);
        MallMgr mMgr = BTEngine.singleton().getMallMgr();
        List dataList = mMgr.getMallCouponList(getStatus());
        if (dataList == null || dataList.isEmpty()) {
            setState(1, false, true, true);
        } else {
            setState(0, false, false, true);
            updateList();
        }
        mMgr.refreshCouponList(getStatus(), 0, true);
    }

    @Override
    public int getStatus() {
        return 0;
    }

    @Override
    public void onPageSelected() {
    }
}
