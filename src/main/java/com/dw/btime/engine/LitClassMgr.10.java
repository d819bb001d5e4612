package com.dw.btime.engine;

import android.content.Context;
import android.os.Bundle;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.dto.litclass.ActivityItem;
import com.dw.btime.dto.litclass.HomeWorkData;
import com.dw.btime.dto.litclass.HomeWorkReceiveInfo;
import com.dw.btime.dto.litclass.HomeWorkRemarkData;
import com.dw.btime.dto.litclass.HomeWorkSubmitData;
import com.dw.btime.dto.litclass.HomeWorkSubmitDataItem;
import com.dw.btime.dto.litclass.HomeWorkSubmitDataRes;
import com.dw.btime.dto.litclass.HomeWorkSubmitType;
import com.dw.btime.dto.litclass.HomeWorkSubmitTypeListRes;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.NoticeReceiveInfo;
import com.dw.btime.dto.litclass.Parent;
import com.dw.btime.dto.litclass.Student;
import com.dw.btime.engine.dao.HomeWorkSubmitDataDao;
import com.dw.btime.engine.dao.HomeWorkSubmitTypeDao;
import com.dw.btime.engine.dao.HomeworkRemarkDataDao;
import com.dw.btime.engine.dao.LitClassActivityDao;
import com.dw.btime.engine.dao.LitClassWorkReceiveInfoDao;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.Utils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class LitClassMgr extends BaseMgr {

    private Context context;
    private HomeWorkUploader homeWorkUploader;
    private List<LitClass> litClassList;
    private HashMap<Long, List<Student>> studentsByClass;
    private ArrayList<LitClassActContainer> actContainers;
    private ConcurrentHashMap<Long, Long> classUpdateTimes;
    private HashMap<String, List<NoticeReceiveInfo>> noticeReceiveInfoMap;
    private HashMap<String, List<HomeWorkReceiveInfo>> homeWorkReceiveInfos;
    private HashMap<String, List<HomeWorkSubmitData>> homeWorkSubmitMap;
    private HashMap<Long, HomeWorkRemarkData> homeWorkRemarkMap;
    private String cacheKey;

    private void sendKickToParents(long cid, long sid) {
        List<Parent> parents = getParentList(cid, sid);
        if (parents != null) {
            List<Long> uids = new ArrayList<>();
            for (Parent parent : parents) {
                if (parent != null && parent.getUid() != null) {
                    uids.add(parent.getUid());
                }
            }
            // The kick message is sent even when no parent has a uid, in which case the list is
            // empty.
            sendKickMessage(cid, uids);
        }
    }

    private void sendKickMessage(long cid, List<Long> uids) {
        LitClass litClass = getLitClass(cid);
        long roomId = 0;
        // Without a known class or room id the room id stays 0.
        if (litClass != null && litClass.getRoomId() != null) {
            roomId = litClass.getRoomId();
        }
        BTEngine.singleton().getImMgr().sendKickMsg(roomId, uids);
    }

    /**
     * The listener does nothing, so the caller learns about the sign request only through the
     * returned value.
     */
    public int requestPunch(final long cid, final long sid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("cid", cid);
        params.put("sid", sid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int what, int error, Object data) {

            }

            @Override
            public void afterResponse(int what, int error, Object data, Bundle extra) {
            }
        };
        int ret = mRPCClient.runPostHttps("/public/litclass/student/sign", params, null, CommonRes.class, listener);
        return ret;
    }

    public int remindHomework(final long actId, final long cid, final long sid, final boolean isAll) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("actid", actId);
        params.put("cid", cid);
        // sid is sent only for a single-student reminder; with isAll the server gets just actid,
        // cid and isAll.
        if (!isAll) {
            params.put("sid", sid);
        }
        params.put("isAll", isAll);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int what, int error, Object data) {
                if (error == 0) {
                    if (isAll) {
                        // For isAll the whole receive-info set for this class and activity is
                        // rewritten through replace rather than one row at a time.
                        LitClassWorkReceiveInfoDao.Instance().replace(cid, actId);
                    } else {
                        HomeWorkReceiveInfo receiveInfo = LitClassWorkReceiveInfoDao.Instance().queryReceiveInfo(cid, actId, sid);
                        if (receiveInfo != null) {
                            receiveInfo.setRemind(0);
                            LitClassWorkReceiveInfoDao.Instance().update(receiveInfo);
                        }
                    }
                }

            }

            @Override
            public void afterResponse(int what, int error, Object data, Bundle extra) {
                // onResponse above writes the change to the database; this block mirrors it in the
                // in-memory receive-info cache, keyed by buildCacheKey(cid, actId).
                if (error == 0) {
                    List<HomeWorkReceiveInfo> list = null;
                    String key = buildCacheKey(cid, actId);
                    if (homeWorkReceiveInfos != null && !homeWorkReceiveInfos.isEmpty()
                            && homeWorkReceiveInfos.containsKey(key)) {
                        list = homeWorkReceiveInfos.get(key);
                    }
                    if (isAll) {
                        if (list != null) {
                            for (HomeWorkReceiveInfo homeWorkReceiveInfo : list) {
                                // A null completeStatus counts as unfinished, and entries whose
                                // remind is already 0 are left alone.
                                if (homeWorkReceiveInfo != null &&
                                        (homeWorkReceiveInfo.getCompleteStatus() == null ||
                                                homeWorkReceiveInfo.getCompleteStatus() != 0) &&
                                        (homeWorkReceiveInfo.getRemind() == null ||
                                                homeWorkReceiveInfo.getRemind() != 0)) {
                                    homeWorkReceiveInfo.setRemind(0);
                                }
                            }
                        }
                    } else {
                        if (list != null) {
                            // mark only the first unfinished entry of this student
                            for (HomeWorkReceiveInfo homeWorkReceiveInfo : list) {
                                if (homeWorkReceiveInfo != null
                                        && !(homeWorkReceiveInfo.getCompleteStatus() != null
                                        && homeWorkReceiveInfo.getCompleteStatus() == 0)
                                        && homeWorkReceiveInfo.getSid() != null && homeWorkReceiveInfo.getSid() == sid) {
                                    homeWorkReceiveInfo.setRemind(0);
                                    return;
                                }
                            }
                        }

                    }
                }
            }
        };
        int ret = mRPCClient.runPostHttps("/litclass/acti/homework/remind", params, null, CommonRes.class, listener);
        return ret;
    }

    /**
     * Sets completeStatus to 0 inside the JSON data of the homework item and returns the same
     * Activity object, not a copy. Without a homework item or its data nothing changes; a parse or
     * serialize failure is caught and leaves the item's data as it was.
     */
    private Activity resetHomeworkCompleteStatus(Activity curActivity) {
        List<ActivityItem> items = curActivity.getItemList();
        if (items != null && !items.isEmpty()) {
            // 7 is the homework item type
            ActivityItem item = Utils.getLitActiItem(items, 7);
            if (item != null) {
                String itemData = item.getData();
                if (itemData != null) {
                    try {
                        HomeWorkData data = GsonUtil.createGson().fromJson(itemData, HomeWorkData.class);
                        data.setCompleteStatus(0);
                        String newData = GsonUtil.createGson().toJson(data);
                        item.setData(newData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return curActivity;
    }

    public void updateActivityInDb(long cid, long actId) {
        Activity curActivity = findActivity(cid, actId);
        if (curActivity == null) {
            return;
        }
        curActivity = resetHomeworkCompleteStatus(curActivity);
        LitClassActivityDao.Instance().update(curActivity);
    }

    public void updateActivityInCache(long cid, long actId) {
        Activity curActivity = findActivity(cid, actId);
        if (curActivity == null) {
            return;
        }
        // newActivity and oldActivity refer to the same object after this call, since the reset
        // modifies curActivity directly.
        final Activity newActivity = resetHomeworkCompleteStatus(curActivity);
        final Activity oldActivity = curActivity;

        updateActivity(oldActivity, newActivity, 0, 0);
    }

    public long submitHomework(final Activity activity, final HomeWorkSubmitData data) {
        // Returns 0 without sending anything when activity is null; otherwise the value from
        // runPostHttps.
        if (activity == null) {
            return 0;
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int what, int error, Object obj) {
                if (error == 0) {
                    // resetHomeworkCompleteStatus edits the passed activity in place, so the
                    // database update and the later cache update both see the same modified
                    // instance.
                    Activity newActivity = resetHomeworkCompleteStatus(activity);
                    LitClassActivityDao.Instance().update(newActivity);
                }
            }

            @Override
            public void afterResponse(int what, int error, Object obj, Bundle extra) {
                if (error == 0) {
                    Activity newActivity = resetHomeworkCompleteStatus(activity);
                    Activity oldActivity = activity;
                    updateActivity(oldActivity, newActivity, 0, 0);
                }
                // The cid is put into extra for every response, not only successful ones.
                extra.putLong("cid", data.getCid() == null ? 0 : data.getCid());
            }
        };
        long h = mRPCClient.runPostHttps("/litclass/acti/homework/submit", null, data, HomeWorkSubmitDataRes.class, listener);
        return h;
    }

    private void markDuplicateSubmit(List<HomeWorkSubmitData> oldWorks, HomeWorkSubmitData curWork) {
        if (oldWorks == null || oldWorks.isEmpty()) {
            return;
        }
        // A missing hid counts as 0, so it matches any old entry whose hid is also 0.
        long curHid = curWork.getHid() == null ? 0 : curWork.getHid();
        for (HomeWorkSubmitData oldWork : oldWorks) {
            // getHid() is unboxed against the primitive curHid, so this compares values; comparing
            // two Long objects with == would compare references.
            if (oldWork != null && oldWork.getHid() != null && oldWork.getHid() == curHid) {
                curWork.setLocal(-1);
                break;
            }
        }
    }

    public int requestSubmitInfo(final long cid, final long actId, final long sid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("actid", actId);
        params.put("cid", cid);
        params.put("sid", sid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int what, int error, Object data) {
                if (error == 0) {
                    HomeWorkSubmitDataRes res = (HomeWorkSubmitDataRes) data;
                    if (res != null) {
                        HomeWorkSubmitData remoteHomework = res.getData();
                        if (remoteHomework != null) {
                            ArrayList<HomeWorkSubmitData> oldWorks = HomeWorkSubmitDataDao.Instance().queryLocalAndLastRunUploadWorkList(cid);
                            // This runs before the record is written, so a server copy whose hid
                            // matches a local or last-run upload entry is saved with local set to
                            // -1.
                            markDuplicateSubmit(oldWorks, remoteHomework);
                            // update returns the affected row count; 0 or less means no row exists
                            // yet, so the record is inserted instead.
                            if (HomeWorkSubmitDataDao.Instance().update(remoteHomework) <= 0) {
                                HomeWorkSubmitDataDao.Instance().insert(remoteHomework);
                            }
                        }
                        HomeWorkRemarkData remark = res.getRemarkData();
                        if (remark != null) {
                            if (HomeworkRemarkDataDao.Instance().update(remark) <= 0) {
                                HomeworkRemarkDataDao.Instance().insert(remark);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int what, int error, Object data, Bundle extra) {
                if (error == 0) {
                    HomeWorkSubmitDataRes res = (HomeWorkSubmitDataRes) data;
                    if (res != null) {
                        HomeWorkSubmitData remoteHomework = res.getData();
                        if (remoteHomework != null) {
                            long hid = remoteHomework.getHid() == null ? 0 : remoteHomework.getHid();
                            String key = buildSubmitKey(cid, actId, sid);
                            if (homeWorkSubmitMap == null) {
                                homeWorkSubmitMap = new HashMap<>();
                            }
                            List<HomeWorkSubmitData> list = null;
                            // The fetched record replaces any cached entry with the same hid, so a
                            // list keeps at most one entry per hid; remoteHomework is added at the
                            // end of the list.
                            if (homeWorkSubmitMap.containsKey(key)) {
                                list = homeWorkSubmitMap.get(key);
                                if (list != null) {
                                    for (HomeWorkSubmitData homework : list) {
                                        if (homework != null && homework.getHid() != null && homework.getHid() == hid) {
                                            // Removing inside the for-each is only tolerable
                                            // because the loop breaks at once; continuing to
                                            // iterate after remove would throw
                                            // ConcurrentModificationException.
                                            list.remove(homework);
                                            break;
                                        }
                                    }
                                } else {
                                    list = new ArrayList<>();
                                }
                                list.add(remoteHomework);
                            }

                            homeWorkSubmitMap.put(key, list);
                        }
                        HomeWorkRemarkData remark = res.getRemarkData();
                        if (remark != null && remark.getHid() != null) {
                            if (homeWorkRemarkMap == null) {
                                homeWorkRemarkMap = new HashMap<>();
                            }
                            if (homeWorkRemarkMap.containsKey(remark.getHid())) {
                                homeWorkRemarkMap.remove(remark.getHid());
                            }
                            homeWorkRemarkMap.put(remark.getHid(), remark);
                        }
                    }
                }
            }
        };
        int ret = mRPCClient.runGetHttps("/litclass/acti/homework/submit/info/get", params, HomeWorkSubmitDataRes.class, listener, null);
        return ret;
    }

    /**
     * Missing cid, actId or sid on oldWork count as 0 when the key is built, so such a work shares
     * a key with others that also lack them.
     */
    public void updateWorkHome(HomeWorkSubmitData oldWork, HomeWorkSubmitData newWork) {
        if (oldWork == null || newWork == null) {
            return;
        }
        String key = buildSubmitKey(oldWork.getCid() == null ? 0 : oldWork.getCid(),
                oldWork.getActid() == null ? 0 : oldWork.getActid(),
                oldWork.getSid() == null ? 0 : oldWork.getSid());
        if (homeWorkSubmitMap == null) {
            homeWorkSubmitMap = new HashMap<>();
        }
        List<HomeWorkSubmitData> list = null;
        if (homeWorkSubmitMap.containsKey(key)) {
            list = homeWorkSubmitMap.get(key);
        }
        replaceInCache(oldWork, newWork, list);
    }

    /**
     * Changes only the cached entry's local state; the database row is left as it is.
     */
    public void updateHomeWorkStatus(long cid, long actId, long sid, long hid, int state) {
        String key = buildSubmitKey(cid, actId, sid);
        List<HomeWorkSubmitData> list;
        if (homeWorkSubmitMap != null && homeWorkSubmitMap.containsKey(key)) {
            list = homeWorkSubmitMap.get(key);
            if (list != null) {
                for (HomeWorkSubmitData data : list) {
                    if (data != null && data.getHid() != null && data.getHid() == hid) {
                        data.setLocal(state);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Joins the ids with underscores, e.g. cid 12, actId 345, sid 6 gives "12_345_6"; every lookup
     * of homeWorkSubmitMap must build the key this way.
     */
    private String buildSubmitKey(long cid, long actId, long sid) {
        return String.format("%s_%s_%s", cid, actId, sid);
    }

    /**
     * Cache first, then database. The returned list is the cached instance, so callers that change
     * it change the cache. A null database result is not cached, so the next call queries again.
     */
    public List<HomeWorkSubmitData> getSubmitData(long cid, long actId, long sid) {
        String key = buildSubmitKey(cid, actId, sid);
        if (homeWorkSubmitMap != null && homeWorkSubmitMap.containsKey(key)) {
            return homeWorkSubmitMap.get(key);
        }
        List<HomeWorkSubmitData> list = HomeWorkSubmitDataDao.Instance().queryList(cid, actId, sid);
        if (homeWorkSubmitMap == null) {
            homeWorkSubmitMap = new HashMap<>();
        }
        if (list != null) {
            homeWorkSubmitMap.put(key, list);
        }
        return list;
    }

    public HomeWorkSubmitData getSubmitData(long cid, long actId, long sid, long hid) {
        List<HomeWorkSubmitData> list = getSubmitData(cid, actId, sid);
        return findSubmitByHid(list, hid);
    }

    private HomeWorkSubmitData findSubmitByHid(List<HomeWorkSubmitData> list, long hid) {
        if (list == null) {
            return null;
        }
        for (int i = 0; i < list.size(); i++) {
            HomeWorkSubmitData data = list.get(i);
            if (data != null && data.getHid() != null && data.getHid() == hid) {
                return data;
            }
        }
        return null;
    }

    /**
     * Same cache-then-database lookup as getSubmitData, keyed by hid; a null result is not cached.
     */
    public HomeWorkRemarkData getRemarkData(long hid) {
        if (homeWorkRemarkMap != null && homeWorkRemarkMap.containsKey(hid)) {
            return homeWorkRemarkMap.get(hid);
        }
        HomeWorkRemarkData remarkData = HomeworkRemarkDataDao.Instance().queryRemarkData(hid);
        if (homeWorkRemarkMap == null) {
            homeWorkRemarkMap = new HashMap<>();
        }
        if (remarkData != null) {
            homeWorkRemarkMap.put(hid, remarkData);
        }
        return remarkData;
    }

    public long remarkHomework(final HomeWorkRemarkData remark, final long cid, final long actId, final long sid) {
        if (remark == null) {
            return 0;
        }

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int what, int error, Object data) {
                if (error == 0) {
                    List<HomeWorkReceiveInfo> list = getWorkReceiveInfo(cid, actId);
                    if (list != null && !list.isEmpty()) {
                        for (HomeWorkReceiveInfo info : list) {
                            // Only the first receive info for this student is changed: remark
                            // status 0 after a remark is added, matching the 1 written by
                            // removeRemark.
                            if (info != null && info.getSid() != null && info.getSid() == sid) {
                                info.setRemarkStatus(0);
                                LitClassWorkReceiveInfoDao.Instance().update(info);
                                break;
                            }
                        }
                    }
                    if (HomeworkRemarkDataDao.Instance().update(remark) <= 0) {
                        HomeworkRemarkDataDao.Instance().insert(remark);
                    }
                }
            }

            @Override
            public void afterResponse(int what, int error, Object data, Bundle extra) {
                // Remarks are cached by hid, so a remark without hid is stored in the database but
                // not in the map.
                if (error == 0 && remark.getHid() != null) {
                    if (homeWorkRemarkMap == null) {
                        homeWorkRemarkMap = new HashMap<>();
                    }
                    homeWorkRemarkMap.put(remark.getHid(), remark);
                }
                extra.putSerializable("sid", sid);
            }
        };
        long h = mRPCClient.runPostHttps("/litclass/acti/homework/remark", null, remark, CommonRes.class, listener);
        return h;
    }

    public long removeRemark(final long hid, final long cid, final long actId, final long sid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("hid", hid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int what, int error, Object data) {
                if (error == 0) {
                    // The stored remark is deleted by hid, and the student's receive info goes
                    // back to remark status 1.
                    HomeworkRemarkDataDao.Instance().delete(hid);
                    //update the other data
                    List<HomeWorkReceiveInfo> list = getWorkReceiveInfo(cid, actId);
                    if (list != null && !list.isEmpty()) {
                        for (HomeWorkReceiveInfo info : list) {
                            if (info != null && info.getSid() != null && info.getSid() == sid) {
                                info.setRemarkStatus(1);
                                LitClassWorkReceiveInfoDao.Instance().update(info);
                                break;
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int what, int error, Object data, Bundle extra) {
                if (error == 0) {
                    if (homeWorkRemarkMap != null && homeWorkRemarkMap.containsKey(hid)) {
                        homeWorkRemarkMap.remove(hid);
                    }
                }
                extra.putLong("sid", sid);
            }
        };
        long h = mRPCClient.runPostHttps("/litclass/acti/homework/remark/remove", params, null, CommonRes.class, listener);
        return h;
    }

    public int requestSubmitTypeList() {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int what, int error, Object data) {
                if (error == 0) {
                    HomeWorkSubmitTypeListRes res = (HomeWorkSubmitTypeListRes) data;
                    if (res != null) {
                        List<HomeWorkSubmitType> types = res.getTypes();
                        // The table is cleared before inserting, so it holds exactly the last
                        // server list; a null type list leaves it empty.
                        HomeWorkSubmitTypeDao.Instance().deleteAll();
                        if (types != null) {
                            HomeWorkSubmitTypeDao.Instance().insertList(types);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int what, int error, Object data, Bundle extra) {

            }
        };
        int ret = mRPCClient.runGetHttps("/litclass/homework/submit/type/list/get", null, HomeWorkSubmitTypeListRes.class, listener, null);
        return ret;
    }

    /**
     * The cached entry is marked as being edited only when the uploader returns 0, but the upload
     * is restarted whatever the result.
     */
    public int requestEditLocalHomeWork(long cid, long actId, long sid, long hid) {
        int ret = homeWorkUploader.requestEditLocalWork(hid);
        if (ret == 0) {
            String key = buildSubmitKey(cid, actId, sid);
            if (homeWorkSubmitMap != null) {
                List<HomeWorkSubmitData> list = homeWorkSubmitMap.get(key);
                if (list != null) {
                    for (HomeWorkSubmitData data : list) {
                        if (data != null && data.getHid() != null && data.getHid() == hid) {
                            // 6: being edited
                            data.setLocal(6);
                            break;
                        }
                    }
                }
            }
        }
        startHomeWorkUpload();
        return ret;
    }

    public void cancelEditLocalHomeWork(long cid, long actId, long sid, long hid) {
        String key = buildSubmitKey(cid, actId, sid);
        HomeWorkSubmitData work = null;
        List<HomeWorkSubmitData> list;
        if (homeWorkSubmitMap != null) {
            list = homeWorkSubmitMap.get(key);
            if (list != null) {
                work = findSubmitByHid(list, hid);
            }
        }
        // Lookup order: cached submit list, then the local homework row, then the stored server
        // copy.
        if (work == null) {
            //in cache do not exist, so get from db
            work = HomeWorkSubmitDataDao.Instance().queryLocalHomeWork(hid);
        }
        if (work == null) {
            //in local do not exist, so get server cache
            work = HomeWorkSubmitDataDao.Instance().querySubmitData(cid, actId, sid, hid);
        }
        // Only a work in the editing state (6) is reset; any other state is left untouched.
        if (work != null && work.getLocal() != null && work.getLocal() == 6) {
            work.setLocal(1);
            List<HomeWorkSubmitDataItem> itemList = work.getItemList();
            if (itemList != null) {
                for (HomeWorkSubmitDataItem item : itemList) {
                    // Items with local 0 keep that value; every other item state returns to 1
                    // along with the work.
                    if (item != null && item.getLocal() != null
                            && item.getLocal() != 0) {
                        item.setLocal(1);
                    }
                }
            }
            // The database is updated before the uploader is told, so the uploader and the stored
            // row agree on the reset state.
            HomeWorkSubmitDataDao.Instance().update(work);
            if (homeWorkUploader != null) {
                homeWorkUploader.updateHomeWorkAfterEditDone(work);
                homeWorkUploader.removeFile(work.getHid());
                homeWorkUploader.postHomeWorkNotification(work, false, false);
            }
            // Without a network the work stays in state 1 and is not uploaded here.
            if (BTNetWorkUtils.networkIsAvailable(context)) {
                startHomeWorkUpload();
            }
        }
    }

    public boolean addHomework(HomeWorkSubmitData work, boolean needUpload) {
        // The cache is changed only after the insert succeeds; a failed insert returns false and
        // touches nothing.
        if (HomeWorkSubmitDataDao.Instance().insert(work) > 0) {
            String key = getCacheKey(work);
            if (homeWorkSubmitMap == null) {
                homeWorkSubmitMap = new HashMap<>();
            }
            List<HomeWorkSubmitData> list = null;
            if (homeWorkSubmitMap.containsKey(key)) {
                list = homeWorkSubmitMap.get(key);
            }
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(work);
            homeWorkSubmitMap.put(key, list);
            if (needUpload && BTNetWorkUtils.networkIsAvailable(context)) {
                // The last progress state is reset before a new upload starts, and only when an
                // upload was asked for and the network is available.
                homeWorkUploader.resetLastProgressState();
                startHomeWorkUpload();
            }
            // The complete status is set to 0 even when no upload is started.
            updateHomeWorkCompleteStatus(work, 0);
            return true;
        }
        return false;
    }

}
