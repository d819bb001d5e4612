package com.dw.btime.engine;

import android.content.Context;

import com.dw.btime.dto.pregnant.PrenatalCareData;
import com.dw.btime.engine.dao.PgntWeightRecordDao;
import com.dw.btime.engine.dao.PrenatalCareDao;

/**
 * Pregnancy data: prenatal care records and weight records, cached in their DAOs.
 */
public class PregnantMgr extends BaseMgr {

    PregnantMgr() {
        super("RPC-PregnantMgr");
    }

    @Override
    void init(Context context) {
        super.init(context);
    }

    /** A record not yet on the server carries a local state above 0. */
    public static boolean isLocal(PrenatalCareData data) {
        return data != null && data.getLocal() != null && data.getLocal() > 0;
    }

    public void deleteAll() {
        PrenatalCareDao.Instance().deleteAll();
        PgntWeightRecordDao.Instance().deleteAll();
    }

    public void deletePgntWeightsByBid(long bid) {
        PgntWeightRecordDao.Instance().deleteByBid(bid);
    }
}
