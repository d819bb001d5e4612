package com.dw.btime.engine;

import android.content.Context;
import android.os.Bundle;

import com.bravero.webser.commons.api.cell.MCellItem;
import com.bravero.webser.pregnant.api.FetusInfo;
import com.bravero.webser.pregnant.api.IPregnant;
import com.dw.btime.dto.pregnant.PregnantCareInfoListRes;
import com.dw.btime.dto.pregnant.PregnantInfoRes;
import com.dw.btime.dto.pregnant.PregnantWeight;
import com.dw.btime.dto.pregnant.PregnantWeightRes;
import com.dw.btime.dto.pregnant.PregnantWeightSuggestRange;
import com.dw.btime.dto.pregnant.PregnantWeightSuggestRangeListRes;
import com.dw.btime.dto.pregnant.PrenatalCareData;
import com.dw.btime.dto.pregnant.PrenatalCareIndex;
import com.dw.btime.dto.pregnant.PrenatalCareIndexListRes;
import com.dw.btime.dto.pregnant.PrenatalCareItem;
import com.dw.btime.dto.pregnant.PrenatalCareItemListRes;
import com.dw.btime.engine.dao.PgntWeightRecordDao;
import com.dw.btime.engine.dao.PrenatalCareDao;
import com.dw.btime.engine.dao.PrenatalCareIndexDao;
import com.dw.btime.engine.dao.PrenatalCareItemDao;

import java.util.HashMap;
import java.util.List;

/**
 * Pregnancy data: the week's fetus information, prenatal care records, their default indexes
 * and items, and weight records, cached in their DAOs. Replies are posted under their API path.
 */
public class PregnantMgr extends BaseMgr {
    private final HashMap<String, PregnantInfoRes> infoCache = new HashMap<>();
    private final HashMap<Long, List<PregnantWeightSuggestRange>> rangeCache = new HashMap<>();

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

    public static boolean isLocal(int local) {
        return local > 0;
    }

    // ---- the week's information

    private static String infoKey(long bid, int pregDate) {
        return bid + "_" + pregDate;
    }

    /** The fetus, cells and forum of a pregnancy day (pregDate), kept per baby and day. */
    public int refreshPregnantInfo(final long bid, final int pregDate) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        params.put("pregDate", pregDate);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                if (rc == 0 && data != null) {
                    synchronized (infoCache) {
                        infoCache.put(infoKey(bid, pregDate), (PregnantInfoRes) data);
                    }
                }
                bundle.putLong("bid", bid);
                bundle.putInt("pregDate", pregDate);
            }
        };
        return mRPCClient.runGetHttps("/pregnant/info/get", params, PregnantInfoRes.class, listener, null);
    }

    public int refreshPregnantInfoByInvId(final long invId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("invId", invId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                bundle.putLong("invId", invId);
            }
        };
        return mRPCClient.runGetHttps(IPregnant.APIPATH_PREGNANT_INFO_GET_BY_INVITATION, params, PregnantInfoRes.class, listener, null);
    }

    private PregnantInfoRes info(long bid, int pregDate) {
        synchronized (infoCache) {
            return infoCache.get(infoKey(bid, pregDate));
        }
    }

    public FetusInfo getFetusInfo(long bid, int pregDate) {
        PregnantInfoRes res = info(bid, pregDate);
        return res == null ? null : res.getFetusinfo();
    }

    public List<MCellItem> getMCellList(long bid, int pregDate) {
        PregnantInfoRes res = info(bid, pregDate);
        return res == null ? null : res.getList();
    }

    public String getForumUrl(long bid, int pregDate) {
        PregnantInfoRes res = info(bid, pregDate);
        return res == null ? null : res.getForumUrl();
    }

    /** The care reminders of the baby's pregnancy. */
    public int getPgntCareListData(final long bid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                bundle.putLong("bid", bid);
            }
        };
        return mRPCClient.runGetHttps("/pregnant/care/info/get", params, PregnantCareInfoListRes.class, listener, null);
    }

    // ---- prenatal care records

    public List<PrenatalCareData> getCareDataList(long bid) {
        return PrenatalCareDao.Instance().queryCareDatas(bid);
    }

    public PrenatalCareData findPrenatalCareData(long bid, long id) {
        List<PrenatalCareData> list = getCareDataList(bid);
        if (list != null) {
            for (PrenatalCareData d : list) {
                if (d != null && d.getId() != null && d.getId() == id) {
                    return d;
                }
            }
        }
        return null;
    }

    public PrenatalCareData findLocalPrenatalCareData(long bid, long id) {
        return PrenatalCareDao.Instance().queryLocalCareData(bid, id);
    }

    public boolean addCareData(PrenatalCareData data) {
        return data != null && PrenatalCareDao.Instance().insertCareData(data) > 0;
    }

    public boolean editCareData(PrenatalCareData oldData, PrenatalCareData newData) {
        if (newData == null) {
            return false;
        }
        if (oldData != null && !isLocal(oldData)) {
            PrenatalCareDao.Instance().deleteCareData(oldData);
            return PrenatalCareDao.Instance().insertCareData(newData) > 0;
        }
        return PrenatalCareDao.Instance().updateCareData(newData) > 0;
    }

    public boolean deleteCareData(PrenatalCareData data) {
        return data != null && PrenatalCareDao.Instance().deleteCareData(data) > 0;
    }

    // ---- default indexes and items of a check

    public List<PrenatalCareIndex> getPrenatalCareIndexs() {
        return PrenatalCareIndexDao.Instance().queryList();
    }

    public List<PrenatalCareItem> getPrenatalCareItems() {
        return PrenatalCareItemDao.Instance().queryList();
    }

    public int refreshDefaultCareIndex() {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
                if (rc == 0 && data != null && ((PrenatalCareIndexListRes) data).getList() != null) {
                    PrenatalCareIndexDao.Instance().deleteAll();
                    PrenatalCareIndexDao.Instance().insertList(((PrenatalCareIndexListRes) data).getList());
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
            }
        };
        return mRPCClient.runGetHttps(IPregnant.APIPATH_PREGNANTE_CAREINDEXS_GET, null, PrenatalCareIndexListRes.class, listener, null);
    }

    public int refreshDefaultCareData() {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
                if (rc == 0 && data != null && ((PrenatalCareItemListRes) data).getList() != null) {
                    PrenatalCareItemDao.Instance().deleteAll();
                    PrenatalCareItemDao.Instance().insertList(((PrenatalCareItemListRes) data).getList());
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
            }
        };
        return mRPCClient.runGetHttps(IPregnant.APIPATH_PREGNANTE_CAREITEMS_GET, null, PrenatalCareItemListRes.class, listener, null);
    }

    // ---- weights

    /** The baby's weight records, newest first (all, or only the latest two). */
    public List<PregnantWeight> getPgntWeightList(long bid, boolean all) {
        return PgntWeightRecordDao.Instance().queryWeightRecordList(bid, all ? null : "2");
    }

    public int requestWeightAdd(PregnantWeight weight) {
        return sendWeight("/pregnant/weight/add", weight);
    }

    public int requestWeightUpdate(PregnantWeight weight) {
        return sendWeight("/pregnant/weight/update", weight);
    }

    private int sendWeight(String path, PregnantWeight weight) {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
                if (rc == 0 && data != null) {
                    saveWeight(((PregnantWeightRes) data).getWeight());
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
            }
        };
        return mRPCClient.runPostHttps(path, null, weight, PregnantWeightRes.class, listener);
    }

    private static void saveWeight(PregnantWeight weight) {
        if (weight != null && PgntWeightRecordDao.Instance().update(weight) <= 0) {
            PgntWeightRecordDao.Instance().insert(weight);
        }
    }

    public int requestWeightStatusUpdate(final long bid, final long wid, int status) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        params.put("wid", wid);
        params.put("status", status);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
                if (rc == 0 && data != null) {
                    saveWeight(((PregnantWeightRes) data).getWeight());
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                bundle.putLong("bid", bid);
                bundle.putLong("wid", wid);
            }
        };
        return mRPCClient.runPostHttps("/pregnant/weight/status/update", params, null, PregnantWeightRes.class, listener);
    }

    public int requestWeightSuggestRangeList(final long bid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                if (rc == 0 && data != null) {
                    synchronized (rangeCache) {
                        rangeCache.put(bid, ((PregnantWeightSuggestRangeListRes) data).getRanges());
                    }
                }
                bundle.putLong("bid", bid);
            }
        };
        return mRPCClient.runGetHttps("/pregnant/weight/suggest/range/list/get", params, PregnantWeightSuggestRangeListRes.class, listener, null);
    }

    public List<PregnantWeightSuggestRange> getRangeList(long bid) {
        synchronized (rangeCache) {
            return rangeCache.get(bid);
        }
    }

    public void deleteAll() {
        PrenatalCareDao.Instance().deleteAll();
        PgntWeightRecordDao.Instance().deleteAll();
        synchronized (infoCache) {
            infoCache.clear();
        }
        synchronized (rangeCache) {
            rangeCache.clear();
        }
    }

    public void deletePgntWeightsByBid(long bid) {
        PgntWeightRecordDao.Instance().deleteByBid(bid);
    }
}
