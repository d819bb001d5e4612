package com.dw.btime.engine;

import android.content.Context;
import android.os.Bundle;

import com.dw.btime.R;
import com.bravero.webser.growth.api.IGrowth;
import com.dw.btime.dto.growth.GrowthData;
import com.dw.btime.dto.growth.GrowthDataRes;
import com.dw.btime.engine.dao.GrowthDao;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

/**
 * Growth records (height, weight, head) of each baby, cached in GrowthDao. Height and head are kept
 * in tenths of a centimetre, weight in grams.
 */
public class GrowthMgr extends BaseMgr {
    /** Babies whose "refresh_growth_list" message was already posted (value false). */
    private final HashMap<Long, Boolean> sendMsgMap = new HashMap<>();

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

    /** Never null: oldest first when asc, else newest first. */
    public List<GrowthData> getGrowthList(long bid, boolean asc) {
        List<GrowthData> list = GrowthDao.Instance().queryList(bid, asc);
        return list != null ? list : new java.util.ArrayList<GrowthData>();
    }

    public boolean hasHead(long bid) {
        for (GrowthData data : getGrowthList(bid, true)) {
            if (data != null && data.getHead() != null && data.getHead() > 0) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean needSendMsg(long bid) {
        Boolean need = sendMsgMap.get(bid);
        return need == null || need;
    }

    public synchronized void updateSendMsgMap(long bid, boolean need) {
        sendMsgMap.put(bid, need);
    }

    public int addGrowth(final GrowthData growth) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", growth.getBid());
        return mRPCClient.runPostHttps(IGrowth.APIPATH_GROWTH_ADD, params, growth, GrowthDataRes.class, listener(growth, 0));
    }

    public int updateGrowth(GrowthData growth) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", growth.getBid());
        return mRPCClient.runPostHttps(IGrowth.APIPATH_GROWTH_UPDATE, params, growth, GrowthDataRes.class, listener(growth, 1));
    }

    public int removeGrowth(GrowthData growth) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", growth.getBid());
        params.put("actid", growth.getActid());
        return mRPCClient.runPostHttps(IGrowth.APIPATH_GROWTH_DELETE, params, null, GrowthDataRes.class, listener(growth, 2));
    }

    /** op: 0 add, 1 update, 2 delete; the DAO follows a successful reply. */
    private CloudCommand.OnResponseListener listener(final GrowthData growth, final int op) {
        return new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
                if (rc != 0) {
                    return;
                }
                GrowthDataRes res = (GrowthDataRes) data;
                if (res != null && res.getActivity() != null && res.getActivity().getActid() != null) {
                    growth.setActid(res.getActivity().getActid());
                }
                if (op == 0) {
                    GrowthDao.Instance().insert(growth);
                } else if (op == 1) {
                    if (GrowthDao.Instance().update(growth) <= 0) {
                        GrowthDao.Instance().insert(growth);
                    }
                } else if (growth.getActid() != null) {
                    GrowthDao.Instance().deleteByActId(growth.getActid());
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                bundle.putLong("bid", growth.getBid() == null ? 0 : growth.getBid());
                bundle.putLong("actid", growth.getActid() == null ? 0 : growth.getActid());
            }
        };
    }

    /** Tenths of a centimetre as centimetres, e.g. 754 -> "75.4", 750 -> "75". */
    public static String height2String(float height) {
        return height2String(Math.round(height));
    }

    public static String height2String(int height) {
        return BigDecimal.valueOf(height, 1).stripTrailingZeros().toPlainString();
    }

    /** Grams as kilograms, e.g. 3235 -> "3.235", 3200 -> "3.2". */
    public static String weight2String(float weight) {
        return weight2String(Math.round(weight));
    }

    public static String weight2String(int weight) {
        return BigDecimal.valueOf(weight, 3).stripTrailingZeros().toPlainString();
    }

    /**
     * Each list is empty or [value, max, min]. The first measure out of its range, in the order
     * height, weight, head, names the state; 0 when all present ones are in range, null when none is.
     */
    public static Integer babyGrowthState(List<Float> hList, List<Float> wList, List<Float> hwList) {
        Integer state = null;
        int[][] ids = {
                {R.string.growth_state_height_high, R.string.growth_state_height_low},
                {R.string.growth_state_weight_high, R.string.growth_state_weight_low},
                {R.string.growth_state_hwidth_high, R.string.growth_state_hwidth_low}};
        List<?>[] lists = {hList, wList, hwList};
        for (int i = 0; i < lists.length; i++) {
            List<?> l = lists[i];
            if (l == null || l.size() < 3) {
                continue;
            }
            float v = (Float) l.get(0);
            if (v > (Float) l.get(1)) {
                return ids[i][0];
            }
            if (v < (Float) l.get(2)) {
                return ids[i][1];
            }
            state = 0;
        }
        return state;
    }
}
