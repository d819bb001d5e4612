package com.dw.btime.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.dto.litclass.ActivityItem;
import com.dw.btime.dto.litclass.HomeWorkData;
import com.dw.btime.dto.litclass.HomeWorkRemarkData;
import com.dw.btime.dto.litclass.HomeWorkSubmitData;
import com.dw.btime.dto.litclass.HomeWorkSubmitDataItem;
import com.dw.btime.dto.litclass.HomeWorkSubmitType;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.LitClassOptionData;
import com.dw.btime.dto.litclass.NoticeReceiveInfo;
import com.dw.btime.dto.litclass.Student;
import com.dw.btime.dto.litclass.StudentCardInfo;
import com.dw.btime.dto.litclass.StudentCardInfoListRes;
import com.dw.btime.dto.litclass.TeacherJob;
import com.dw.btime.dto.litclass.TeacherSubject;
import com.dw.btime.engine.dao.HomeWorkSubmitDataDao;
import com.dw.btime.engine.dao.HomeWorkSubmitTypeDao;
import com.dw.btime.engine.dao.LitClassActivityDao;
import com.dw.btime.engine.dao.StudentCardInfoDao;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds lit class home work submissions, both in memory and through the DAOs, drives the home work
 * uploader, and keeps student card info and indicator preferences.
 */
public class LitClassMgr extends BaseMgr {
    private Context context;
    private List<LitClass> litClassList;
    private HashMap<Long, List<Student>> studentsByClass;
    private HashMap<String, List<NoticeReceiveInfo>> noticeReceiveInfoMap;
    //cache for home work submit list in one key which come from one activity detail info,
    // include local submit and server normal submit
    private HashMap<String, List<HomeWorkSubmitData>> homeWorkSubmitMap;
    private HashMap<Long, HomeWorkRemarkData> homeWorkRemarkMap;
    private HomeWorkUploader homeWorkUploader;
    private SharedPreferences prefs;

    private String cacheKey;

    /**
     * Only the first entry whose hid matches is removed. The break stops the loop right after
     * remove(i), so indices never shift under it. The key is built in (cid, actid, sid) order,
     * which differs from this method's parameter order.
     */
    private void removeHomeWorkFromCache(long cid, long sid, long actid, long hid) {
        String key = buildSubmitKey(cid, actid, sid);
        if (homeWorkSubmitMap != null) {
            List<HomeWorkSubmitData> homeWorkSubmitList = homeWorkSubmitMap.get(key);
            if (homeWorkSubmitList != null) {
                for (int i = 0; i < homeWorkSubmitList.size(); i++) {
                    HomeWorkSubmitData data = homeWorkSubmitList.get(i);
                    if (data != null && data.getHid() != null) {
                        // getHid() is a Long compared with a primitive long, so it is unboxed and
                        // compared by value.
                        if (data.getHid() == hid) {
                            homeWorkSubmitList.remove(i);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Null ids count as 0, so entries missing an id share a key with entries whose id is 0.
     * Returns null only for null data.
     */
    private String getCacheKey(HomeWorkSubmitData data) {
        if (data == null) {
            return null;
        }
        long cid = 0;
        long actid = 0;
        long sid = 0;
        if (data.getCid() != null) {
            cid = data.getCid();
        }
        if (data.getActid() != null) {
            actid = data.getActid();
        }
        if (data.getSid() != null) {
            sid = data.getSid();
        }
        return buildSubmitKey(cid, actid, sid);
    }

    /**
     * With no network the upload is not started. Only the photo copy step runs.
     */
    public void startHomeWorkUpload() {
        if (BTNetWorkUtils.networkIsAvailable(context)) {
            homeWorkUploader.start();
        } else {
            if (homeWorkUploader != null) {
                homeWorkUploader.copyPhotoIfNeed();
            }
        }
    }

    /**
     * Sets the complete status of the home work data inside the activity that newData belongs to.
     * The activity is looked up in memory first, then through queryLocalActivity, then through
     * queryActivity. A missing activity, a missing type 7 item, or item data that does not parse
     * as HomeWorkData ends the method silently with nothing written.
     */
    private void updateHomeWorkCompleteStatus(HomeWorkSubmitData newData, int completeStatus) {
        if (newData == null)
            return;
        long classId = newData.getCid() == null ? 0 : newData.getCid();
        long activityId = newData.getActid() == null ? 0 : newData.getActid();
        Activity activity = findActivity(classId, activityId);
        if (activity == null) {
            activity = LitClassActivityDao.Instance().queryLocalActivity(activityId);
        }
        if (activity == null) {
            activity = LitClassActivityDao.Instance().queryActivity(activityId);
        }
        if (activity == null)
            return;
        // item type 7 holds the home work data
        ActivityItem item = Utils.getLitActiItem(activity.getItemList(), 7);
        if (item == null)
            return;
        String data = item.getData();
        HomeWorkData workData = null;
        Gson gson = GsonUtil.createGson();
        if (data != null) {
            try {
                workData = gson.fromJson(data, HomeWorkData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (workData == null)
            return;
        workData.setCompleteStatus(completeStatus);
        item.setData(gson.toJson(workData));
        // The database row is written first, then the in-memory activity, then the message cache.
        // The message database update runs on a background thread, so it can finish after this
        // method returns.
        LitClassActivityDao.Instance().update(activity);
        updateActivity(activity, activity, 0, 0);
        final MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
        msgMgr.updateUserMsgByLitActIdInCache(activity);
        // The anonymous Runnable can only capture an effectively final variable, and activity is
        // reassigned above, so it is copied here.
        final Activity actitity1 = activity;
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                msgMgr.updateUserMsgByLitActIdInDb(actitity1);
            }
        });
    }

    /**
     * Replaces oldWork with newData, in the database first and then in the cache. If the insert
     * fails, false is returned before the cache, the uploader or the activity status is touched.
     */
    public boolean editHomeWork(HomeWorkSubmitData oldWork, HomeWorkSubmitData newData) {
        if (isLocal(oldWork)) {
            //home work only include local
            HomeWorkSubmitDataDao.Instance().update(newData);
        } else {
            //home work both include server data and local data,delete at first,then insert
            HomeWorkSubmitDataDao.Instance().deleteAt(oldWork);
            if (HomeWorkSubmitDataDao.Instance().insert(newData) <= 0) {
                return false;
            }
        }
        if (isLocal(oldWork)) {
            //home work only include local
            updateWorkHome(oldWork, newData);
        } else {
            // The cache key comes from oldWork's cid, actid and sid. newData is stored under the
            // old key even if its own ids differ.
            String key = getCacheKey(oldWork);
            if (homeWorkSubmitMap != null) {
                List<HomeWorkSubmitData> homeWorkSubmitList = homeWorkSubmitMap.get(key);
                if (homeWorkSubmitList != null) {
                    replaceInCache(oldWork, newData, homeWorkSubmitList);
                } else {
                    homeWorkSubmitList = new ArrayList<>();
                    homeWorkSubmitList.add(newData);
                    homeWorkSubmitMap.put(key, homeWorkSubmitList);
                }
            }
        }
        if (homeWorkUploader != null) {
            homeWorkUploader.updateHomeWorkAfterEditDone(newData);
            homeWorkUploader.removeFile(newData.getHid());
            homeWorkUploader.resetLastProgressState();
        }
        if (BTNetWorkUtils.networkIsAvailable(context)) {
            startHomeWorkUpload();
        }
        // After any edit the activity's complete status is reset to 0.
        updateHomeWorkCompleteStatus(newData, 0);
        return true;
    }

    /**
     * The row must be saved before the uploader drops its copy of the work. A failed update
     * returns false and leaves the uploader untouched.
     */
    public boolean reuploadHomeWork(HomeWorkSubmitData data) {
        prepareLocalHomeWork(data);
        if (HomeWorkSubmitDataDao.Instance().update(data) <= 0) {
            return false;
        }
        homeWorkUploader.deleteHomeWork(data);
        if (BTNetWorkUtils.networkIsAvailable(context)) {
            startHomeWorkUpload();
        }
        return true;
    }

    /**
     * Marks the work as local with zero retries. Within it, only items that are already local and
     * have a type are rewritten. For types 2, 0 and 1 the file data's upload retries are reset. If
     * createLocalFileData gives null, the item is left unchanged.
     */
    private void prepareLocalHomeWork(HomeWorkSubmitData data) {
        if (data != null) {
            data.setLocal(1);
            data.setRetryCount(0);
            List<HomeWorkSubmitDataItem> itemList = data.getItemList();
            if (itemList != null) {
                Gson gson = GsonUtil.createGson();
                for (HomeWorkSubmitDataItem _item : itemList) {
                    if (_item == null || !isLocal(_item) || _item.getType() == null) {
                        continue;
                    }
                    int type = _item.getType();
                    // item types 2, 0 and 1 carry a local file to upload
                    if (type == 2 ||
                            type == 0
                            || type == 1) {
                        LocalFileData fileData = FileDataUtils.createLocalFileData(_item.getData());
                        if (fileData != null) {
                            fileData.setUploadRetries(0);
                            _item.setLocal(1);
                            _item.setData(gson.toJson(fileData));
                        }
                    }
                }
            }
        }
    }

    public void resetHomeWorkUploadState() {
        List<HomeWorkSubmitData> list = HomeWorkSubmitDataDao.Instance().queryLastUploadHomeWorks();
        if (list != null) {
            long currentTime = System.currentTimeMillis();
            for (int i = 0; i < list.size(); i++) {
                HomeWorkSubmitData data = list.get(i);
                if (data != null) {
                    // A null create time stays 0, so the elapsed time is always longer than two
                    // days and the work is reset to state 0.
                    long createTime = 0;
                    if (data.getCreateTime() != null) {
                        createTime = data.getCreateTime().getTime();
                    }
                    // Null or -1 becomes 0 when older than two days, otherwise -2. Either way the
                    // row is saved, and continue skips the -2 check below.
                    if (data.getLocal() == null || data.getLocal() == -1) {
                        // 2 * 24 * 3600 * 1000 = 172,800,000 ms, two days. This still fits in an
                        // int, so the product does not overflow before it is compared with the
                        // long difference.
                        if ((currentTime - createTime) > (2 * 24 * 3600 * 1000)) {
                            data.setLocal(0);
                        } else {
                            data.setLocal(-2);
                        }
                        //check create time,longer than two days will be not start state, otherwise it's error
                        HomeWorkSubmitDataDao.Instance().update(data);
                        continue;
                    }
                    // A -2 row is changed only once it passes two days. A younger one is left as
                    // it is and is not saved.
                    if (data.getLocal() == -2) {
                        if ((currentTime - createTime) > (2 * 24 * 3600 * 1000)) {
                            //more than two days, set local to not start flag
                            data.setLocal(0);
                            HomeWorkSubmitDataDao.Instance().update(data);
                        }
                    }
                }

            }
        }
    }

    public void resetHomeWorkUpload(long cid) {
        // Unlike resetHomeWorkUploadState, this sets every null or -1 row of the class to 0,
        // whatever its age.
        List<HomeWorkSubmitData> list = HomeWorkSubmitDataDao.Instance().queryLocalAndLastRunUploadWorkList(cid);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                HomeWorkSubmitData workSubmitData = list.get(i);
                if (workSubmitData != null && (workSubmitData.getLocal() == null || workSubmitData.getLocal() == -1)) {
                    workSubmitData.setLocal(0);
                    HomeWorkSubmitDataDao.Instance().update(workSubmitData);
                }

            }
        }
    }

    public int getLocalHomeWorkCount(long cid) {
        return HomeWorkSubmitDataDao.Instance().getLocalHomeWorkCount(cid);
    }

    public HomeWorkSubmitData getHomeWorkInUploader(long hid) {
        if (homeWorkUploader != null) {
            return homeWorkUploader.getHomeWork(hid);
        }
        return null;
    }

    private void replaceInCache(HomeWorkSubmitData oldHomeWork, HomeWorkSubmitData newHomeWork, List<HomeWorkSubmitData> homeWorkSubmitList) {
        if (homeWorkSubmitList != null && oldHomeWork != null && newHomeWork != null) {
            // A null hid on oldHomeWork is matched as 0. Only the first match is replaced, and
            // nothing is added if none matches.
            long hid = oldHomeWork.getHid() == null ? 0 : oldHomeWork.getHid();
            for (int i = 0; i < homeWorkSubmitList.size(); i++) {
                HomeWorkSubmitData data = homeWorkSubmitList.get(i);
                if (data != null && data.getHid() != null) {
                    if (data.getHid() == hid) {
                        homeWorkSubmitList.set(i, newHomeWork);
                        break;
                    }
                }
            }
        }
    }

    public HomeWorkSubmitData getLocalWork(long hid) {
        return HomeWorkSubmitDataDao.Instance().queryLocalHomeWork(hid);
    }

    public HomeWorkSubmitData getHomeWork(long cid, long sid, long actId, long hid) {
        return HomeWorkSubmitDataDao.Instance().querySubmitData(cid, sid, actId, hid);
    }

    public List<HomeWorkSubmitData> getLocalAndLastRunUploadWorkList(long cid) {
        return HomeWorkSubmitDataDao.Instance().queryLocalAndLastRunUploadWorkList(cid);
    }

    public List<HomeWorkSubmitData> getLocalHomeWorkList(long cid) {
        return HomeWorkSubmitDataDao.Instance().queryLocalWorkList(cid);
    }

    //return waitCount, failCount, progressCount,  completedCount
    public int[] getWorkLocalState(long cid, boolean includeLastUploadProgress) {
        List<HomeWorkSubmitData> homeWorkList;
        if (includeLastUploadProgress) {
            homeWorkList = getLocalAndLastRunUploadWorkList(cid);
        } else {
            homeWorkList = getLocalHomeWorkList(cid);
        }
        int waitCount = 0;
        int progressCount = 0;
        int failCount = 0;
        int completedCount = 0;
        for (int i = 0; i < homeWorkList.size(); i++) {
            HomeWorkSubmitData homeWork = homeWorkList.get(i);
            if (homeWork != null) {
                if (homeWork.getLocal() == null) {
                    waitCount++;
                } else {
                    if (homeWork.getLocal() == -1) {
                        waitCount++;
                    } else if (homeWork.getLocal() == 3 || homeWork.getLocal() == 6) {
                        failCount++;
                    } else if (homeWork.getLocal() == 1) {
                        progressCount++;
                    } else if (homeWork.getLocal() == 5) {
                        if (BTNetWorkUtils.networkIsAvailable(context)) {
                            progressCount++;
                        } else {
                            failCount++;
                        }
                    } else if (homeWork.getLocal() == 2) {
                        completedCount++;
                    }
                }
            }
        }
        return new int[]{waitCount, failCount, progressCount, completedCount};
    }

    public List<HomeWorkSubmitType> getHomeWorkSubmitTypeList() {
        return HomeWorkSubmitTypeDao.Instance().queryList();
    }

    public void setShowDragIndicatorFlag(boolean show) {
        if (prefs != null) {
            // commit writes synchronously, so the flag is stored before this returns. The clip
            // video time below uses apply, which writes asynchronously.
            prefs.edit().putBoolean("lit_class_drag_indicator", show).commit();
        }
    }

    public void setShowPhotoShopIndicatorFlag(boolean show) {
        if (prefs != null) {
            prefs.edit().putBoolean("key_activity_photo_shop_indicator", show).commit();
        }
    }

    /**
     * The stored flag records that the indicator was already shown. An unset key means show it,
     * and with no prefs nothing is shown.
     */
    public boolean isShowDragIndicator() {
        if (prefs != null) {
            return !prefs.getBoolean("lit_class_drag_indicator", false);
        }
        return false;
    }

    public boolean isShowPhotoShopIndicator() {
        if (prefs != null) {
            return !prefs.getBoolean("key_activity_photo_shop_indicator", false);
        }
        return false;
    }

    public void setShowClipVideoIndicatorFlag(long time) {
        if (prefs != null) {
            prefs.edit().putLong("lit_class_clip_video_indicator_show_time", time).apply();
        }
    }

    public long getLastShowClipVideoIndicatorTime() {
        if (prefs != null) {
            return prefs.getLong("lit_class_clip_video_indicator_show_time", 0);
        }
        return 0;
    }

    public int requestBindCard(String cardNum, final long sid, final long cid) {
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("sid", sid);
        // The card number is trimmed, blanks are removed and the result is URI-encoded before it
        // is sent.
        paramsMap.put("cardNum", Utils.paramURIEncode(Utils.replaceBlank(cardNum.trim())));
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int action, int retCode, Object responseData,
                                      Bundle logParams) {
            }

            @Override
            public void onResponse(int reqType, int errCode, Object responseData) {
                if (errCode == 0) {
                    StudentCardInfoListRes cardInfoRes = (StudentCardInfoListRes) responseData;
                    if (cardInfoRes != null) {
                        List<StudentCardInfo> infos = cardInfoRes.getCardInfos();
                        //delete at first
                        StudentCardInfoDao.Instance().delete(cid, sid);
                        if (infos != null) {
                            //insert values
                            StudentCardInfoDao.Instance().insertList(infos);
                        }
                    }
                }
            }
        };
        final String url = "/litclass/student/card/bind";
        return mRPCClient.runPostHttps(url, paramsMap, null, StudentCardInfoListRes.class, listener);
    }

    public int requestCardInfos(final long cid, final long sid) {
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("sid", sid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int action, int retCode, Object responseData,
                                      Bundle logParams) {
            }

            @Override
            public void onResponse(int reqType, int errCode, Object responseData) {
                if (errCode == 0) {
                    StudentCardInfoListRes cardInfoRes = (StudentCardInfoListRes) responseData;
                    if (cardInfoRes != null) {
                        List<StudentCardInfo> infos = cardInfoRes.getCardInfos();
                        //delete at first
                        StudentCardInfoDao.Instance().delete(cid, sid);
                        if (infos != null) {
                            //insert values
                            StudentCardInfoDao.Instance().insertList(infos);
                        }
                    }
                }
            }
        };
        final String url = "/litclass/student/card/infos/get";
        return mRPCClient.runGetHttps(url, paramsMap, StudentCardInfoListRes.class, listener,null);
    }

    public int requestLossCard(final long cardNum, final long sid, final long cid) {
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("cardID", cardNum);
        paramsMap.put("sid", sid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int action, int retCode, Object responseData,
                                      Bundle logParams) {
            }

            @Override
            public void onResponse(int reqType, int errCode, Object responseData) {
                if (errCode == 0) {
                    StudentCardInfoListRes cardInfoRes = (StudentCardInfoListRes) responseData;
                    if (cardInfoRes != null) {
                        List<StudentCardInfo> infos = cardInfoRes.getCardInfos();
                        //delete at first
                        StudentCardInfoDao.Instance().delete(cid, sid);
                        if (infos != null) {
                            //insert values
                            StudentCardInfoDao.Instance().insertList(infos);
                        }
                    }
                }
            }
        };
        final String url = "/litclass/student/card/lose";
        return mRPCClient.runPostHttps(url, paramsMap, null, StudentCardInfoListRes.class, listener);
    }

    public List<StudentCardInfo> getStudentCardInfoList(long cid, long sid) {
        return StudentCardInfoDao.Instance().queryList(cid, sid);
    }

    /**
     * Returns null for null or empty jobs or for null data. Otherwise it returns a list, which may
     * be empty. Jobs whose server definate is 2 are always kept and placed at the end, in their
     * input order.
     */
    public List<TeacherJob> getJobByLitClassType(List<TeacherJob> jobs, LitClassOptionData data) {
        if (jobs == null || jobs.isEmpty() || data == null)
            return null;
        List<TeacherJob> resultList = new ArrayList<>();
        final int SERVER_DEFINATE_BY_USER = 2;
        // For a class type defined by the user, only jobs with define set to true are kept from
        // the rest.
        if (data.getServerDefinate() == SERVER_DEFINATE_BY_USER) {
            //user definated class type, return all of normal jobs, server definated and selected,user definated at the end
            List<TeacherJob> definatedByUserList = new ArrayList<>();
            for (int i = 0; i < jobs.size(); i++) {
                TeacherJob job = jobs.get(i);
                if (job == null)
                    continue;
                if (job.getServerDefinate() != null && job.getServerDefinate() == SERVER_DEFINATE_BY_USER) {
                    definatedByUserList.add(job);
                } else {
                    if (job.getDefine() != null && job.getDefine()) {
                        resultList.add(job);
                    }
                }
            }
            if (!definatedByUserList.isEmpty()) {
                resultList.addAll(definatedByUserList);
            }
        } else {
            List<TeacherJob> definatedByUserList = new ArrayList<>();
            for (int i = 0; i < jobs.size(); i++) {
                TeacherJob job = jobs.get(i);
                if (job == null)
                    continue;
                if (job.getServerDefinate() != null && job.getServerDefinate() == SERVER_DEFINATE_BY_USER) {
                    definatedByUserList.add(job);
                } else {
                    // For other class types, a job is kept only when its supportClassType parses
                    // as a JSON string array containing data's content. Parse failures and empty
                    // arrays drop the job.
                    if (TextUtils.isEmpty(job.getSupportClassType()) || TextUtils.isEmpty(data.getContent())) {
                        continue;
                    }
                    Type regionsType = new TypeToken<List<String>>() {
                    }.getType();
                    List<String> supportClassList = null;
                    try {
                        supportClassList = GsonUtil.createGson().fromJson(job.getSupportClassType(), regionsType);
                    } catch (Exception e) {
                    }
                    if (supportClassList == null || supportClassList.isEmpty())
                        continue;
                    if (supportClassList.contains(data.getContent())) {
                        resultList.add(job);
                    }
                }
            }
            if (!definatedByUserList.isEmpty()) {
                resultList.addAll(definatedByUserList);
            }
        }
        return resultList;
    }

    /**
     * Same selection and ordering rules as getJobByLitClassType, applied to subjects.
     */
    public List<TeacherSubject> getSubByLitClassType(List<TeacherSubject> subjects, LitClassOptionData data) {
        if (subjects == null || subjects.isEmpty() || data == null)
            return null;
        List<TeacherSubject> resultList = new ArrayList<>();
        final int SERVER_DEFINATE_BY_USER = 2;
        if (data.getServerDefinate() == SERVER_DEFINATE_BY_USER) {
            //user definated class type, return all of normal subjects, server definated and selected,user definated at the end
            List<TeacherSubject> definatedByUserList = new ArrayList<>();
            for (int i = 0; i < subjects.size(); i++) {
                TeacherSubject job = subjects.get(i);
                if (job == null)
                    continue;
                if (job.getServerDefinate() != null && job.getServerDefinate() == SERVER_DEFINATE_BY_USER) {
                    definatedByUserList.add(job);
                } else {
                    if (job.getDefine() != null && job.getDefine()) {
                        resultList.add(job);
                    }
                }
            }
            if (!definatedByUserList.isEmpty()) {
                resultList.addAll(definatedByUserList);
            }
        } else {
            List<TeacherSubject> definatedByUserList = new ArrayList<>();
            for (int i = 0; i < subjects.size(); i++) {
                TeacherSubject job = subjects.get(i);
                if (job == null)
                    continue;
                if (job.getServerDefinate() != null && job.getServerDefinate() == SERVER_DEFINATE_BY_USER) {
                    definatedByUserList.add(job);
                } else {
                    if (TextUtils.isEmpty(job.getSupportClassType()) || TextUtils.isEmpty(data.getContent())) {
                        continue;
                    }
                    Type regionsType = new TypeToken<List<String>>() {
                    }.getType();
                    List<String> supportClassList = null;
                    try {
                        supportClassList = GsonUtil.createGson().fromJson(job.getSupportClassType(), regionsType);
                    } catch (Exception e) {
                    }
                    if (supportClassList == null || supportClassList.isEmpty())
                        continue;
                    if (supportClassList.contains(data.getContent())) {
                        resultList.add(job);
                    }
                }
            }
            if (!definatedByUserList.isEmpty()) {
                resultList.addAll(definatedByUserList);
            }
        }
        return resultList;
    }

    /**
     * Both flags give 7 and last run alone gives 1. Local alone and neither flag both give 2.
     */
    private int getUploadMode(boolean includeLastRun, boolean includeLocal) {
        if (includeLastRun && includeLocal) {
            return 7;
        } else if (includeLastRun) {
            return 1;
        }
        return 2;
    }

    /**
     * Only positive values count as local. Zero and negatives do not.
     */
    public static boolean isLocal(int obj) {
        return obj > 0;
    }

    public interface FileUploadListener {
        void onFileUpload(int action, int fileIndex, FileData fileData);
    }

}
