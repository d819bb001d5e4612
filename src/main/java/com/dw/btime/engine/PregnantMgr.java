/*
 * Manages pregnancy data. It fetches the info of a baby's pregnancy day and the weight suggestion
 * ranges over RPC and keeps them in two in-memory maps. It mirrors prenatal care records, default
 * care indexes and items, and weight records into DAO tables. A single background chain uploads
 * locally written care records, report photos first. Request methods return what the RPC client's
 * run call returns; each listener's onResponse writes DAO rows, and afterResponse adds the
 * request's keys to the bundle. The maps lock on themselves, while upload state and sendMsgMap
 * share the manager's own monitor.
 */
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
import com.dw.btime.engine.dao.TreasuryAudioDao;
import com.bravero.webser.commons.api.CommonRes;
import com.bravero.webser.library.api.LibAudio;
import com.bravero.webser.pregnant.api.PrenatalCareDataListRes;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.file.FileDataRes;
import com.dw.btime.dto.parenting.IParenting;
import com.dw.btime.dto.pregnant.ChildbirthPackage;
import com.dw.btime.dto.pregnant.ChildbirthPackageListRes;
import com.dw.btime.dto.pregnant.ChildbirthPackagePostListRes;
import com.dw.btime.dto.pregnant.ChildbirthPackageRes;
import com.dw.btime.dto.pregnant.ParentingPregPostItemDataRes;
import com.dw.btime.dto.pregnant.PrenatalCareReportItem;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.btime.treasury.view.TreasuryAudioItem;
import com.dw.btime.util.GsonUtil;

import java.util.HashMap;
import java.util.List;

/**
 * Pregnancy data: the week's fetus information, prenatal care records, their default indexes
 * and items, and weight records, cached in their DAOs. Replies are posted under their API path.
 */
public class PregnantMgr extends BaseMgr {
    /**
     * Keyed by infoKey, e.g. bid 12 and day 85 give "12_85". Written from the response listener
     * and read by the getters, so every access locks on the map itself.
     */
    private final HashMap<String, PregnantInfoRes> infoCache = new HashMap<>();
    /**
     * Suggested weight ranges per baby id, locked on the map itself like infoCache.
     */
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
        // A null local state counts as a server record, the same as 0.
        return data != null && data.getLocal() != null && data.getLocal() > 0;
    }

    public static boolean isLocal(int local) {
        return local > 0;
    }

    /** A report photo not yet uploaded. */
    public static boolean isLocal(PrenatalCareReportItem item) {
        return item != null && item.getLocal() != null && item.getLocal() > 0;
    }

    // ---- the week's information

    private static String infoKey(long bid, int pregDate) {
        // The "_" keeps pairs apart that would otherwise join to the same digits, e.g. bid 1, day
        // 23 gives "1_23" and bid 12, day 3 gives "12_3".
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
                // Only a successful, non-null reply replaces the cached entry, so a failure leaves
                // the previous data readable. The same reply's tools are handed to the parent
                // assistant manager's pgntParentTools field.
                if (rc == 0 && data != null) {
                    synchronized (infoCache) {
                        infoCache.put(infoKey(bid, pregDate), (PregnantInfoRes) data);
                    }
                    BTEngine.singleton().getParentAstMgr().pgntParentTools = ((PregnantInfoRes) data).getTools();
                }
                // The bundle gets bid and pregDate even on failure, so the reply can always be
                // matched to its baby and day.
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
                // Nothing is cached here, so getFetusInfo, getMCellList and getForumUrl do not see
                // this reply; only invId is added to the bundle.
                bundle.putLong("invId", invId);
            }
        };
        return mRPCClient.runGetHttps(IPregnant.APIPATH_PREGNANT_INFO_GET_BY_INVITATION, params, PregnantInfoRes.class, listener, null);
    }

    /**
     * Null until a successful refreshPregnantInfo for this exact bid and day, and again after
     * deleteAll.
     */
    private PregnantInfoRes info(long bid, int pregDate) {
        synchronized (infoCache) {
            return infoCache.get(infoKey(bid, pregDate));
        }
    }

    /**
     * This getter and the two below return null when the day is not cached, and otherwise read one
     * part of the same cached reply.
     */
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
                // The care list is not stored; only bid is added to the bundle.
                bundle.putLong("bid", bid);
            }
        };
        return mRPCClient.runGetHttps("/pregnant/care/info/get", params, PregnantCareInfoListRes.class, listener, null);
    }

    // ---- prenatal care records

    public List<PrenatalCareData> getCareDataList(long bid) {
        // Reads the table on every call, so a record stored by addCareData or the uploader shows
        // up at once.
        return PrenatalCareDao.Instance().queryCareDatas(bid);
    }

    /**
     * Linear scan of the baby's records. The Long id is unboxed for the == compare, and records
     * with a null id are skipped. Returns null when none match.
     */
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

    /** Stores the check locally and starts its upload (the list shows it from the table meanwhile). */
    public boolean addCareData(PrenatalCareData data) {
        // The row is inserted before startUpload so the uploader's query of local records can find
        // it. startUpload runs even when the insert failed, in which case it only rescans. True
        // only when at least one row was inserted.
        boolean added = data != null && PrenatalCareDao.Instance().insertCareData(data) > 0;
        startUpload();
        return added;
    }

    public boolean editCareData(PrenatalCareData oldData, PrenatalCareData newData) {
        if (newData == null) {
            return false;
        }
        // A record already on the server is replaced by deleting its row and inserting the new
        // one. A local record, or a null oldData, is updated in place instead.
        if (oldData != null && !isLocal(oldData)) {
            PrenatalCareDao.Instance().deleteCareData(oldData);
            return PrenatalCareDao.Instance().insertCareData(newData) > 0;
        }
        return PrenatalCareDao.Instance().updateCareData(newData) > 0;
    }

    public boolean deleteCareData(PrenatalCareData data) {
        // False for null data or when no row was deleted.
        return data != null && PrenatalCareDao.Instance().deleteCareData(data) > 0;
    }

    // ---- default indexes and items of a check

    public List<PrenatalCareIndex> getPrenatalCareIndexs() {
        // Filled by refreshDefaultCareIndex. Items below come from refreshDefaultCareData.
        return PrenatalCareIndexDao.Instance().queryList();
    }

    public List<PrenatalCareItem> getPrenatalCareItems() {
        return PrenatalCareItemDao.Instance().queryList();
    }

    public int refreshDefaultCareIndex() {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
                // The table is wiped and refilled only when the reply carries a list, so an empty
                // list clears it and a failed request keeps the old rows.
                if (rc == 0 && data != null && ((PrenatalCareIndexListRes) data).getList() != null) {
                    PrenatalCareIndexDao.Instance().deleteAll();
                    PrenatalCareIndexDao.Instance().insertList(((PrenatalCareIndexListRes) data).getList());
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
            }
        };
        // No query parameters.
        return mRPCClient.runGetHttps(IPregnant.APIPATH_PREGNANTE_CAREINDEXS_GET, null, PrenatalCareIndexListRes.class, listener, null);
    }

    public int refreshDefaultCareData() {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
                // Same rule as for indexes: replace the whole table only on a reply that carries a
                // list.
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
        // A null limit asks the DAO for every record; "2" is passed when only the latest are
        // wanted.
        return PgntWeightRecordDao.Instance().queryWeightRecordList(bid, all ? null : "2");
    }

    public int requestWeightAdd(PregnantWeight weight) {
        // Add and update differ only in path; both use sendWeight's upsert of the returned weight.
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
        // The weight goes as the request body with no query parameters.
        return mRPCClient.runPostHttps(path, null, weight, PregnantWeightRes.class, listener);
    }

    private static void saveWeight(PregnantWeight weight) {
        // Upsert: try an update first and insert only when no row was updated (count 0 or below).
        // A null weight in the reply is ignored.
        if (weight != null && PgntWeightRecordDao.Instance().update(weight) <= 0) {
            PgntWeightRecordDao.Instance().insert(weight);
        }
    }

    /**
     * bid, wid and status all go as query parameters. The returned weight is stored with the same
     * upsert as add and update.
     */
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
        // No body; the status change travels only in the parameters.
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
                // Stored in afterResponse. If the reply's range list is null, a null is stored,
                // which getRangeList cannot tell apart from a baby never fetched.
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

    /**
     * Null until requestWeightSuggestRangeList has succeeded for this baby.
     */
    public List<PregnantWeightSuggestRange> getRangeList(long bid) {
        synchronized (rangeCache) {
            return rangeCache.get(bid);
        }
    }

    /**
     * Clears care records, weight records and both caches. The default index and item tables,
     * sendMsgMap and the audio item stay as they were.
     */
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

    // ---- once-per-baby weight refresh message

    private final HashMap<Long, Boolean> sendMsgMap = new HashMap<>();

    /**
     * An unknown baby defaults to true; updateSendMsgMap(bid, false) turns it off. Both lock the
     * manager itself, the same monitor the upload state uses.
     */
    public synchronized boolean needSendMsg(long bid) {
        Boolean need = sendMsgMap.get(bid);
        return need == null || need;
    }

    public synchronized void updateSendMsgMap(long bid, boolean need) {
        sendMsgMap.put(bid, need);
    }

    // ---- the audio opened from the pregnancy page

    private TreasuryAudioItem treasuryAudioItem;

    /**
     * Plain field access without locking.
     */
    public TreasuryAudioItem getTreasuryAudioItem() {
        return treasuryAudioItem;
    }

    public void setTreasuryAudioItem(TreasuryAudioItem item) {
        treasuryAudioItem = item;
    }

    /** The day's audios become the album of the opened audio, where the player reads its list. */
    public void setCurrentAudios(long bid, int pregDate) {
        // Without an opened audio there is no album to fill, so the day's cells are not read.
        if (treasuryAudioItem == null) {
            return;
        }
        List<MCellItem> cells = getMCellList(bid, pregDate);
        for (int i = 0; cells != null && i < cells.size(); i++) {
            MCellItem cell = cells.get(i);
            // Only the first cell whose type equals 30003 is used. The method returns after it
            // even when getAudios gives null, leaving the album's stored audios as they were.
            if (cell != null && cell.getType() != null && cell.getType() == 30003) {
                List<LibAudio> audios = BTEngine.singleton().getParentAstMgr().getAudios(cell);
                if (audios != null) {
                    // Delete before insert so the album holds exactly this day's audios and no
                    // rows from an earlier day.
                    TreasuryAudioDao.Instance().deteleByAlbumId(treasuryAudioItem.albumId);
                    TreasuryAudioDao.Instance().insertAudios(audios, treasuryAudioItem.albumId);
                }
                return;
            }
        }
    }

    // ---- prenatal care records from the server, and the upload of those written here

    public int refreshCareData(final long bid) {
        HashMap<String, Object> params = new HashMap<>();
        // A bid of 0 or below is left out of the request.
        if (bid > 0) {
            params.put("bid", bid);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
                PrenatalCareDataListRes res = (PrenatalCareDataListRes) data;
                if (rc == 0 && res != null) {
                    // The baby id from the reply's baby data wins over the requested one. For
                    // example, a request with bid 0 and a reply whose baby BID is 57 clears baby
                    // 57's server records and inserts the reply's list. A reply with a null list
                    // only clears them.
                    long id = bidOf(res, bid);
                    PrenatalCareDao.Instance().deleteServerCareDatas(id);
                    if (res.getList() != null) {
                        PrenatalCareDao.Instance().insertCareDatas(res.getList());
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                // The bundle's bid follows the same rule; on failure it is the requested bid.
                bundle.putLong("bid", rc == 0 && data != null ? bidOf((PrenatalCareDataListRes) data, bid) : bid);
            }
        };
        return mRPCClient.runGetHttps(IParenting.APIPATH_PARENTING_PREGNANT_LIST_DATA_GET, params, PrenatalCareDataListRes.class, listener, null);
    }

    private static long bidOf(PrenatalCareDataListRes res, long bid) {
        // Falls back to the requested bid when the reply has no baby data or that data has no BID.
        return res.getBabyData() != null && res.getBabyData().getBID() != null ? res.getBabyData().getBID() : bid;
    }

    /** The server's answer to an uploaded record. */
    public static class CareDataRes extends CommonRes {
        private PrenatalCareData careData;

        public PrenatalCareData getCareData() {
            return careData;
        }
    }

    /**
     * Upload state guarded by the manager's monitor. editingCares holds ids kept back from upload,
     * uploadingCare is the id in flight (0 for none), and uploading is true while an upload chain
     * is running.
     */
    private final java.util.HashSet<Long> editingCares = new java.util.HashSet<>();
    private long uploadingCare;
    private boolean uploading;

    /** 0 when the local record may be edited now (it is held back from upload until cancelEdit). */
    public synchronized int requestEditLocalCareData(long bid, long id) {
        // Refuses with -1 while that record is in flight, so an edit cannot overlap the delete and
        // insert done when its upload answers. Otherwise the id is held back from upload.
        if (uploadingCare == id) {
            return -1;
        }
        editingCares.add(id);
        return 0;
    }

    public void cancelEditLocalCareData(long bid, long id) {
        synchronized (this) {
            editingCares.remove(id);
        }
        // Restarts the chain after the lock is released, so the record that was held back can now
        // be sent.
        startUpload();
    }

    /** Sends the local records one at a time: their report photos first, then the record. */
    public void startUpload() {
        synchronized (this) {
            // Only one chain at a time. The flag is set under the lock before the thread starts,
            // so a second caller returns here.
            if (uploading) {
                return;
            }
            uploading = true;
        }
        // A new thread is used because uploadNext calls the photo uploader's run() directly and
        // waits for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                uploadNext();
            }
        }).start();
    }

    private void uploadNext() {
        PrenatalCareData next = null;
        synchronized (this) {
            // The choice and the setting of uploadingCare happen under one lock, so
            // requestEditLocalCareData cannot claim the chosen record in between. Records with a
            // null id are skipped.
            List<PrenatalCareData> list = PrenatalCareDao.Instance().queryLocalCareDatas();
            for (int i = 0; list != null && i < list.size(); i++) {
                PrenatalCareData d = list.get(i);
                if (d.getId() != null && !editingCares.contains(d.getId())) {
                    next = d;
                    break;
                }
            }
            // Nothing left to send: the state is reset, so a later startUpload begins a new chain.
            if (next == null) {
                uploading = false;
                uploadingCare = 0;
                return;
            }
            uploadingCare = next.getId();
        }
        // A failed photo ends the chain with the record still local; the next startUpload tries it
        // again from its remaining local photos.
        if (!uploadReports(next)) {
            synchronized (this) {
                uploading = false;
                uploadingCare = 0;
            }
            return;
        }
        final PrenatalCareData local = next;
        final long bid = local.getBid() == null ? 0 : local.getBid();
        // A local state of 1 posts to the add path; any other state above 0 posts to the update
        // path.
        final boolean add = local.getLocal() == 1;
        // Kept aside because an add clears the record's id before it is posted.
        final long localId = local.getId();
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
                CareDataRes res = (CareDataRes) data;
                if (rc == 0 && res != null && res.getCareData() != null) {
                    // Restores the id cleared for the add so deleteCareData finds the local row.
                    // The saved copy gets local 0 and, when the server left it out, the bid, so it
                    // is stored as a server record of the right baby.
                    local.setId(localId);
                    PrenatalCareDao.Instance().deleteCareData(local);
                    PrenatalCareData saved = res.getCareData();
                    saved.setLocal(0);
                    if (saved.getBid() == null) {
                        saved.setBid(bid);
                    }
                    PrenatalCareDao.Instance().insertCareData(saved);
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                CareDataRes res = (CareDataRes) data;
                // careid is 0 when the reply has no record or id. lcareid is the old local id, so
                // a receiver can map the local record to its server id.
                long id = res != null && res.getCareData() != null && res.getCareData().getId() != null ? res.getCareData().getId() : 0;
                bundle.putLong("bid", bid);
                bundle.putLong("careid", id);
                bundle.putLong("lcareid", localId);
                // The state is released before startUpload; otherwise startUpload would see
                // uploading still true and return without sending the next record.
                synchronized (PregnantMgr.this) {
                    uploading = false;
                    uploadingCare = 0;
                }
                // Only success chains on to the next record. A failure stops the chain until the
                // next addCareData or cancelEditLocalCareData calls startUpload.
                if (rc == 0) {
                    startUpload();
                }
            }
        };
        // An add is posted without an id. This runs after localId was saved and the listener was
        // built.
        if (add) {
            local.setId(null);
        }
        // The record goes as the body with bid as a parameter, to the add or the update path
        // chosen above.
        mRPCClient.runPostHttps(add ? IPregnant.APIPATH_BABY_PREGNANTE_ITEM_ADD : IPregnant.APIPATH_UPDATE_BABY_PREGNANTE_DATA,
                params, local, CareDataRes.class, listener);
    }

    /** Uploads the record's local report photos (on this thread); false when one fails. */
    private boolean uploadReports(PrenatalCareData data) {
        List<PrenatalCareReportItem> reports = data.getReportList();
        for (int i = 0; reports != null && i < reports.size(); i++) {
            final PrenatalCareReportItem item = reports.get(i);
            // Skips items already uploaded and every type other than a photo.
            if (!isLocal(item) || item.getType() == null || item.getType() != IPregnant.REPORT_PIECE_TYPE_PHOTO) {
                continue;
            }
            // If no local file can be made from the item's data, the whole record counts as
            // failed.
            LocalFileData file = FileDataUtils.createLocalFileData(item.getData());
            if (file == null) {
                return false;
            }
            // One-element array so the anonymous listener can hand back the uploaded file. A slot
            // still null after run() returns counts as failure, so success needs the callback to
            // have come within run().
            final FileData[] uploaded = new FileData[1];
            new FileUploadRunnable(file, 0, new FileUploadListener() {
                @Override
                public void onFileUploadDone(LocalFileData localFile, int progress) {
                }

                @Override
                public void onFileUploadDone(LocalFileData localFile, FileDataRes fileRes, String filePath) {
                    if (fileRes != null && fileRes.getRc() != null && fileRes.getRc() == 0) {
                        uploaded[0] = fileRes.getFileData();
                    }
                }

                @Override
                public void onNewProgress(LocalFileData localFile, int progress, long id) {
                }

                @Override
                public void onNewActProgress(LocalFileData localFile, int progress, long actId) {
                }
            }, 0, 0, -1).run();
            if (uploaded[0] == null) {
                return false;
            }
            // The item's data becomes the JSON of the uploaded file and is marked as sent. The row
            // is saved after each photo, so photos already sent are not uploaded again if a later
            // one fails.
            item.setData(GsonUtil.createGson().toJson(uploaded[0]));
            item.setLocal(0);
            PrenatalCareDao.Instance().updateCareData(data);
        }
        return true;
    }

    // ---- childbirth packages

    public int requestBirthPackageList(long bid, Long startId, Integer startIndex, Long listId, boolean loadMore) {
        // The baby's own package list; requestAllBirthPackageList differs only by using the path
        // of all packages.
        return packageList("/pregnant/childbirth/package/list/for/baby/get", bid, startId, startIndex, listId, loadMore);
    }

    public int requestAllBirthPackageList(long bid, Long startId, Integer startIndex, Long listId, boolean loadMore) {
        return packageList("/pregnant/childbirth/package/list/get", bid, startId, startIndex, listId, loadMore);
    }

    private int packageList(String path, final long bid, Long startId, Integer startIndex, Long listId, final boolean loadMore) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        // Only non-null cursor values are sent, so a first page passes nulls and sends just bid.
        putCursor(params, startId, startIndex, listId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                bundle.putLong("bid", bid);
                // The load-more flag is added to the bundle unchanged, next to bid.
                bundle.putBoolean("is_load_more", loadMore);
            }
        };
        return mRPCClient.runGetHttps(path, params, ChildbirthPackageListRes.class, listener, null);
    }

    private static void putCursor(HashMap<String, Object> params, Long startId, Integer startIndex, Long listId) {
        if (startId != null) {
            params.put("startId", startId);
        }
        if (startIndex != null) {
            params.put("startIndex", startIndex);
        }
        if (listId != null) {
            params.put("listId", listId);
        }
    }

    /** Adds the package to (or removes it from) the baby's list, or checks it off. */
    public int requestOperateBirthPackage(ChildbirthPackage pkg, final long bid, final long pkgId, final boolean isAdd, final boolean isCheck) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        params.put("pkgId", pkgId);
        // The two flags travel as 1 or 0.
        params.put("isAdd", isAdd ? 1 : 0);
        params.put("isCheck", isCheck ? 1 : 0);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                bundle.putLong("bid", bid);
                bundle.putLong("birth_package_id", pkgId);
                bundle.putBoolean("birth_package_is_add", isAdd);
                bundle.putBoolean("birth_package_is_check", isCheck);
            }
        };
        // The package goes as the body, with bid, pkgId and the two flags as parameters.
        return mRPCClient.runPostHttps("/pregnant/childbirth/package/list/operate", params, pkg, ChildbirthPackageRes.class, listener);
    }

    public int requestAddOrEditBirthPackage(ChildbirthPackage pkg) {
        // No listener is passed, so nothing is added to the reply's bundle here.
        return mRPCClient.runPostHttps("/pregnant/childbirth/package/add", null, pkg, ChildbirthPackageRes.class, null);
    }

    public int requestBirthPackagePostList(Long startId, Integer startIndex, Long listId, final boolean loadMore, int count) {
        HashMap<String, Object> params = new HashMap<>();
        putCursor(params, startId, startIndex, listId);
        // count is always sent; the cursor values only when non-null.
        params.put("count", count);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                bundle.putBoolean("is_load_more", loadMore);
            }
        };
        return mRPCClient.runGetHttps("/pregnant/childbirth/package/post/list/get", params, ChildbirthPackagePostListRes.class, listener, null);
    }

    /** The next page of the pregnancy day's posts. */
    public int requestPregnantMorePostList(long bid, int pregDate, int startIndex, long listId, long startId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        // The parameter key is "preDate". All five values are sent even when 0, and no listener is
        // passed.
        params.put("preDate", pregDate);
        params.put("startIndex", startIndex);
        params.put("listId", listId);
        params.put("startId", startId);
        return mRPCClient.runGetHttps("/parenting/pregnant/post/list/get/v2", params, ParentingPregPostItemDataRes.class, null, null);
    }
}
