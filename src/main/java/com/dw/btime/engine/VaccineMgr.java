/*
 * Keeps each baby's vaccine list in a local database through VaccineDaoEx and syncs it with the
 * server over HTTPS through mRPCClient. The constructor subscribes refreshListener to
 * "refresh_vacc_list". For each eligible baby, the listener compares the baby's vaccTime with the
 * time stored in Config for that BID and refreshes the list when it is newer or missing. A refresh
 * replaces the local list for the bid, and its afterResponse stores the baby's vaccTime in Config
 * so the same timestamp does not trigger it again. Add, update and remove post to the server and
 * change the local database only when status is 0.
 */
package com.dw.btime.engine;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.dw.btime.core.BTMessageLooper;
import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.commons.api.CommonRes;
import com.dw.btime.dto.vaccine.BabyVaccineItem;
import com.dw.btime.dto.vaccine.BabyVaccineListRes;
import com.dw.btime.engine.dao.BabyDao;
import com.dw.btime.engine.dao.VaccineDaoEx;
import com.dw.btime.util.Utils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class VaccineMgr extends BaseMgr {

    /**
     * Casts msg.obj to List<BabyData> and skips null, pregnancy, relationship-less and BID-less
     * entries. For example, with a stored time of 1000, a vaccTime of 2000 triggers a refresh, a
     * vaccTime of 1000 does not, and a null vaccTime always does.
     */
    private BTMessageLooper.OnMessageListener refreshListener = new BTMessageLooper.OnMessageListener() {
        @Override
        public void onMessage(Message msg) {
            List<BabyData> babyList = (List<BabyData>) msg.obj;
            if (babyList != null && babyList.size() > 0) {
                Config cfg = BTEngine.singleton().getConfig();
                BabyData baby;
                for (int i = 0; i < babyList.size(); i++) {
                    baby = babyList.get(i);
                    if (baby != null && !Utils.isPregnancy(baby)
                            && baby.getRelationship() != null && baby.getBID() != null) {
                        long time = cfg.getVaccTimeByBID(baby.getBID());
                        if (baby.getVaccTime() == null || baby.getVaccTime().getTime() > time) {
                            refreshVaccineListByBid(baby.getBID(), false);
                        }
                    }
                }
            }
        }
    };

    VaccineMgr() {
        super("RPC-VaccineMgr");
        BTEngine.singleton().getMessageLooper()
                .registerReceiver("refresh_vacc_list", refreshListener);
    }

    @Override
    void init(Context context) {
        super.init(context);
    }

    /**
     * After unregistering, the field is set to null, so a second call skips the unregister.
     */
    @Override
    void releaseClient() {
        super.releaseClient();
        if (refreshListener != null) {
            BTEngine.singleton().getMessageLooper().unregisterReceiver(refreshListener);
            refreshListener = null;
        }
    }

    /**
     * Reads only the local database, and no request is made.
     */
    public List<BabyVaccineItem> getVaccineListByBid(long bid) {
        return VaccineDaoEx.Instance().queryVaccListByBid(bid, null);
    }

    /**
     * The result is whatever runGetHttps returns. The bid and fromCallback are passed back to the
     * caller through extData.
     */
    public int refreshVaccineListByBid(final long bid, final boolean fromCallback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        CloudCommand.OnResponseListener onResponseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int seq, int status, Object data) {
                if (status == 0) {
                    BabyVaccineListRes res = (BabyVaccineListRes) data;
                    if (res != null) {
                        // Deleting before inserting means entries the server no longer returns do
                        // not linger locally. Nothing is deleted when the response body is null.
                        VaccineDaoEx.Instance().delete(bid);
                        VaccineDaoEx.Instance().insertList(res.getList());
                    }
                }
            }

            @Override
            public void afterResponse(int seq, int status, Object data, Bundle extData) {
                if (status == 0) {
                    BabyData babyData = BTEngine.singleton().getBabyMgr().getBaby(bid);
                    if (babyData != null) {
                        Config cfg = BTEngine.singleton().getConfig();
                        // The baby's vaccTime is saved to Config, which refreshListener compares
                        // against. When vaccTime is null, Config is left unchanged.
                        if (babyData.getVaccTime() != null) {
                            cfg.updateVaccTimeByBID(bid, babyData.getVaccTime().getTime());
                        }
                    }
                }
                // These extras are set whatever the status, so extData must be non-null.
                extData.putBoolean("vacc_call_back", fromCallback);
                extData.putLong("bid", bid);
            }
        };
        return mRPCClient.runGetHttps("/vaccine/baby/data/get", params, BabyVaccineListRes.class, onResponseListener, null);
    }

    /**
     * Returns 0 without any request when the list is null or empty.
     */
    public int addVaccinesByBid(final long bid, List<BabyVaccineItem> vaccines) {
        if (vaccines == null || vaccines.isEmpty()) {
            return 0;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        CloudCommand.OnResponseListener onResponseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int seq, int status, Object data) {
                if (status == 0) {
                    BabyVaccineListRes res = (BabyVaccineListRes) data;
                    if (res != null) {
                        VaccineDaoEx.Instance().insertList(res.getList());
                    }
                    BabyData babyData = BTEngine.singleton().getBabyMgr().getBaby(bid);
                    // A missing vaccTime is set to 1 ms and saved through BabyDao. After that,
                    // refreshListener's null check no longer matches this baby, and it refreshes
                    // only when 1 exceeds the stored Config time.
                    if (babyData != null && babyData.getVaccTime() == null) {
                        babyData.setVaccTime(new Date(1L));
                        BabyDao.Instance().update(babyData);
                    }
                }
            }

            @Override
            public void afterResponse(int seq, int status, Object data, Bundle extData) {

            }
        };
        return mRPCClient.runPostHttps("/vaccine/baby/item/add", params, vaccines, BabyVaccineListRes.class, onResponseListener);
    }

    public int updateVaccinesByBid(final long bid, final List<BabyVaccineItem> vaccines) {
        if (vaccines == null || vaccines.isEmpty()) {
            return 0;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        CloudCommand.OnResponseListener onResponseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int seq, int status, Object data) {
                if (status == 0) {
                    // The local rows are updated from the request's own items, skipping nulls,
                    // because the response is a plain CommonRes with no list.
                    for (int i = 0; i < vaccines.size(); i++) {
                        BabyVaccineItem item = vaccines.get(i);
                        if (item != null) {
                            VaccineDaoEx.Instance().updateVaccine(item);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int seq, int status, Object data, Bundle extData) {
            }
        };
        return mRPCClient.runPostHttps("/vaccine/baby/item/update", params, vaccines, CommonRes.class, onResponseListener);
    }

    /**
     * The bid and id go as parameters and the whole item as the body. The local row is deleted
     * only when status is 0.
     */
    public int removeVaccineByBid(final BabyVaccineItem vaccine) {
        if (vaccine == null) {
            return 0;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", vaccine.getBid());
        params.put("id", vaccine.getId());
        CloudCommand.OnResponseListener onResponseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int seq, int status, Object data) {
                if (status == 0) {
                    VaccineDaoEx.Instance().deleteVaccine(vaccine);
                }
            }

            @Override
            public void afterResponse(int seq, int status, Object data, Bundle extData) {
            }
        };
        return mRPCClient.runPostHttps("/vaccine/baby/item/remove", params, vaccine, CommonRes.class, onResponseListener);
    }

    /**
     * Clears only the local database and makes no request.
     */
    public void deleteAll() {
        VaccineDaoEx.Instance().deleteAll();
    }

    /**
     * Local only, and it is the same delete that a refresh performs before inserting.
     */
    public void deleteVaccByBid(long bid) {
        VaccineDaoEx.Instance().delete(bid);
    }
}
