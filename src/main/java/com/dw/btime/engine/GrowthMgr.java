package com.dw.btime.engine;

import android.content.Context;

import com.dw.btime.engine.dao.GrowthDao;

/**
 * Growth records (height, weight, head) of each baby, cached in GrowthDao.
 */
public class GrowthMgr extends BaseMgr {

    GrowthMgr() {
        super("RPC-GrowthMgr");
    }

    @Override
    void init(Context context) {
        super.init(context);
    }

    public void deleteAll() {
        GrowthDao.Instance().deleteAll();
    }

    public void deleteGrouthByBid(long bid) {
        GrowthDao.Instance().deleteByBid(bid);
    }
}
