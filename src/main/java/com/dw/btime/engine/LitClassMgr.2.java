package com.dw.btime.engine;

import android.content.Context;
import android.os.Bundle;
import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.dto.litclass.ActivityItem;
import com.dw.btime.dto.litclass.ActivityStatis;
import com.dw.btime.dto.litclass.ActivityStatisListRes;
import com.dw.btime.dto.litclass.HomeWorkRemarkData;
import com.dw.btime.dto.litclass.NoticeReceiveInfo;
import com.dw.btime.dto.litclass.Parent;
import com.dw.btime.dto.litclass.Student;
import com.dw.btime.dto.litclass.Teacher;
import com.dw.btime.engine.dao.LitActivityStatDao;
import com.dw.btime.engine.dao.LitClassActivityDao;
import com.dw.btime.engine.dao.LitClassMediaStatisDao;
import com.dw.btime.engine.dao.LitClassRefreshTimeDao;
import com.dw.btime.engine.dao.LitFavorFileDao;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.DateUtils;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class LitClassMgr extends BaseMgr {
    private Context context;
    private HashMap<Long, List<Teacher>> teacherMap;
    private HashMap<Long, List<Student>> studentsByClass;
    private HashMap<Long, List<Parent>> parentMap;
    private HashMap<String, List<NoticeReceiveInfo>> noticeReceiveInfoMap;
    private HashMap<Long, HomeWorkRemarkData> homeWorkRemarkMap;
    private LitClassActivityUploader activityUploader;
    private List<LitFavorFileDao.LitFavorItem> favorItems;

    private int requestMediaStatis(final long classId, final boolean hasPhoto, final boolean hasVideo, boolean hasAudio, boolean refresh) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("cid", classId);
        params.put("count", 20);
        params.put("hasPhoto", hasPhoto);
        params.put("hasVideo", hasVideo);
        params.put("hasAudio", false);
        int year = 0;
        int month = 0;
        if (!refresh) {
            List<ActivityStatis> statisList = getOrCreateContainer(classId)
                    .getMediaStatisList(getUploadMode(hasPhoto, hasVideo));
            if (statisList != null && statisList.size() > 0) {
                Integer date = statisList.get(statisList.size() - 1).getDate();
                if (date != null) {
                    // date is yyyyMM; continue with the month before the last loaded one
                    int value = date;
                    year = value / 100;
                    month = value - year * 100;
                    if (month == 1) {
                        month = 12;
                        year--;
                    } else {
                        month--;
                    }
                }
            }
            // A missing or unparsable last date turns a page request into a full refresh, so no
            // zero or negative year or month is ever sent.
            if (year <= 0 || month <= 0) {
                refresh = true;
                year = 0;
                month = 0;
            }
        }
        // year and month are sent only when paging back from the last loaded month; a refresh
        // omits them.
        if (year > 0 && month > 0) {
            params.put("year", year);
            params.put("month", month);
        }
        final boolean isRefresh = refresh;
        final int startYear = year;
        final int startMonth = month;
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int retCode, Object data) {
                if (retCode == 0) {
                    ActivityStatisListRes res = (ActivityStatisListRes) data;
                    List<ActivityStatis> list = res.getList();
                    int uploadMode = getUploadMode(hasPhoto, hasVideo);
                    try {
                        // Only refresh responses are written to the database. Later pages are kept
                        // only in memory by afterResponse.
                        if (isRefresh) {
                            LitClassRefreshTimeDao.Instance()
                                    .replaceMediaStatisRefreshTime(classId, System.currentTimeMillis());
                            Activity latestPhotoAct = res.getLatestPhotoAct();
                            Activity latestVideoAct = res.getLatestVideoAct();
                            Activity latestLikeAct = res.getLatestLikeAct();
                            // pinned entries for the latest liked, video and photo activities,
                            // dated after any real month so they stay at the top
                            if (latestLikeAct != null) {
                                ActivityStatis statis = new ActivityStatis();
                                if (latestLikeAct.getUpdateTime() != null) {
                                    statis.setUpdateTime(new Date(latestLikeAct.getUpdateTime().longValue()));
                                }
                                statis.setDate(30001229);
                                statis.setCount(-3);
                                statis.setCid(latestLikeAct.getCid());
                                List<Activity> acts = new ArrayList<>();
                                acts.add(latestLikeAct);
                                statis.setActList(acts);
                                list.add(0, statis);
                            }
                            if (latestVideoAct != null) {
                                ActivityStatis statis = new ActivityStatis();
                                if (latestVideoAct.getUpdateTime() != null) {
                                    statis.setUpdateTime(new Date(latestVideoAct.getUpdateTime().longValue()));
                                }
                                statis.setDate(30001230);
                                statis.setCount(-2);
                                statis.setCid(latestVideoAct.getCid());
                                List<Activity> acts = new ArrayList<>();
                                acts.add(latestVideoAct);
                                statis.setActList(acts);
                                list.add(0, statis);
                            }
                            if (latestPhotoAct != null) {
                                ActivityStatis statis = new ActivityStatis();
                                if (latestPhotoAct.getUpdateTime() != null) {
                                    statis.setUpdateTime(new Date(latestPhotoAct.getUpdateTime().longValue()));
                                }
                                statis.setDate(30001231);
                                statis.setCount(-1);
                                statis.setCid(latestPhotoAct.getCid());
                                List<Activity> acts = new ArrayList<>();
                                acts.add(latestPhotoAct);
                                statis.setActList(acts);
                                list.add(0, statis);
                            }
                            // Delete and then insert, so the stored rows for this class and mode
                            // are exactly this response.
                            LitClassMediaStatisDao.Instance().deleteByType(classId, uploadMode);
                            LitClassMediaStatisDao.Instance().insert(uploadMode, list);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int retCode, Object data, Bundle bundle) {
                if (retCode == 0) {
                    LitClassActContainer container = getOrCreateContainer(classId);
                    List<ActivityStatis> list = ((ActivityStatisListRes) data).getList();
                    if (isRefresh) {
                        // A refresh drops the in-memory pages before this response is appended, so
                        // pages are not duplicated.
                        container.cleanMediaStatis();
                    }
                    // 20 matches the requested "count". A full page means the server may hold
                    // older months.
                    container.setMoreMediaStatisOnCloudFlag(list != null && list.size() >= 20);
                    int uploadMode = getUploadMode(hasPhoto, hasVideo);
                    List<ActivityStatis> statisList = container.getMediaStatisList(uploadMode);
                    if (statisList == null) {
                        statisList = new ArrayList<>();
                    }
                    if (list != null) {
                        statisList.addAll(list);
                    }
                    container.addMediaStatisList(uploadMode, statisList);
                }
                // The bundle is filled even when retCode is nonzero, so listeners can always tell
                // which class and page the reply was for.
                bundle.putLong("lit_class_id", classId);
                bundle.putBoolean("refresh", isRefresh);
                bundle.putInt("year", startYear);
                bundle.putInt("month", startMonth);
                bundle.putInt("count", 20);
            }
        };
        CloudCommand.OnRunGetListener runGetListener = new CloudCommand.OnRunGetListener() {
            @Override
            public Object onRunGet(HashMap<String, Object> map) {
                return null;
            }
        };
        return mRPCClient.runGetHttps("/litclass/acti/album/statis/get", params,
                ActivityStatisListRes.class, responseListener, runGetListener);
    }

    public boolean hasMoreMediaStatisOnCloud(long classId) {
        return getOrCreateContainer(classId).hasMoreMediaStatisOnCloudFlag();
    }

    public List<Activity> getFailedActivityList(final long classId) {
        List<Activity> list = LitClassActivityDao.Instance().queryFailedActivityList(classId);
        return list;
    }

    public List<Activity> getLocalAndLastUploadActivityList(final long classId, final int local) {
        List<Activity> list = LitClassActivityDao.Instance().queryLocalAndLastUploadActivityList(
                classId, local);
        return list;
    }

    public List<Activity> getLocalAndLastRunUploadActivityList(final long classId) {
        List<Activity> list = LitClassActivityDao.Instance()
                .queryLocalAndLastRunUploadActivityList(classId);
        return list;
    }

    public List<Activity> getActivityList(long classId, int year, int month, int type) {
        LitClassActContainer container = getOrCreateContainer(classId);
        List<Activity> list = container.getActivityList(year, month, type);
        if (list == null) {
            // year 0 and month 0 mean the newest activities. Up to 20 rows from one query are
            // merged with all rows from the other.
            if (year == 0 && month == 0) {
                List<Activity> mqtt = LitClassActivityDao.Instance().queryActivityList(classId,
                        true, type, Integer.toString(20));
                List<Activity> local = LitClassActivityDao.Instance().queryActivityList(classId,
                        false, type, null);
                list = containsActivityMerge(mqtt, local, false, false);

            } else {
                Long end;
                Long start;
                // the pinned "latest liked" entry is queried without a time range
                if (year == 300012
                        && month == 29) {
                    start = null;
                    end = null;
                } else {
                    end = DateUtils.getMonthEndTimeForLong(year, month);
                    start = DateUtils.getMonthStartTimeForLong(year, month);
                }
                list = LitClassActivityDao.Instance().queryActivityList(classId, start, end, type,
                        Integer.toString(20));
            }
            // Only a non-empty result is cached, so an empty result queries the database again on
            // the next call.
            if (list != null && list.size() > 0) {
                container.addActivityList(year, month, type, list);
                container.setMoreActivityOnCloudFlag(year, month, type,
                        list.size() >= 3);
            }
        }
        return list;
    }

    /**
     * Matches only by actid value. An activity without an actid never matches. This is a linear
     * scan, so each call costs the length of actList.
     */
    private boolean containsActivity(Activity act,
                                     List<Activity> actList) {
        if (actList == null || act == null)
            return false;

        if (act.getActid() == null)
            return false;

        for (Activity _act : actList) {
            if (_act == null || _act.getActid() == null)
                continue;

            if (act.getActid().longValue() == _act.getActid().longValue())
                return true;
        }
        return false;
    }

    /**
     * Two-way merge that assumes both lists are sorted by actiTime, newest first. A list1 entry
     * whose actid also appears in list2 is dropped, so list2's copy wins. A null input list gives
     * null, not an empty list.
     */
    private List<Activity> containsActivityMerge(List<Activity> list1, List<Activity> list2, boolean isNotice, boolean isWork) {
        ArrayList<Activity> acList = new ArrayList<>();
        if (list1 == null || list2 == null) {
            return null;
        }
        int index1 = 0;
        int index2 = 0;
        int len1 = list1.size();
        int len2 = list2.size();
        while (true) {
            if (index1 < len1 || index2 < len2) {
                if (index2 >= len2) {
                    Activity activity = list1.get(index1);
                    if (!containsActivity(activity, list2)) {
                        // When both filters are set, isNotice takes precedence and isWork is
                        // ignored.
                        if (isNotice) {
                            if (isNotice(activity))
                                acList.add(activity);
                        } else if (isWork) {
                            if (isWork(activity))
                                acList.add(activity);
                        } else {
                            acList.add(activity);
                        }
                    }
                    index1++;
                } else if (index1 >= len1) {
                    Activity activity = list2.get(index2);
                    if (isNotice) {
                        if (isNotice(activity))
                            acList.add(activity);
                    } else if (isWork) {
                        if (isWork(activity))
                            acList.add(activity);
                    } else {
                        acList.add(activity);
                    }
                    index2++;
                } else {
                    Activity _act1 = list1.get(index1);
                    Activity _act2 = list2.get(index2);
                    if (_act1 != null && _act2 != null) {
                        // Ties, or a missing actiTime on either side, take the list2 entry first.
                        if (_act1.getActiTime() != null && _act2.getActiTime() != null &&
                                _act1.getActiTime() > _act2.getActiTime()) {
                            if (!containsActivity(_act1, list2)) {
                                if (isNotice) {
                                    if (isNotice(_act1)) {
                                        acList.add(_act1);
                                    }
                                } else if (isWork) {
                                    if (isWork(_act1)) {
                                        acList.add(_act1);
                                    }
                                } else {
                                    acList.add(_act1);
                                }
                            }
                            index1++;
                        } else {
                            if (isNotice) {
                                if (isNotice(_act2)) {
                                    acList.add(_act2);
                                }
                            } else if (isWork) {
                                if (isWork(_act2)) {
                                    acList.add(_act2);
                                }
                            } else {
                                acList.add(_act2);
                            }
                            index2++;
                        }
                    } else if (_act1 == null && _act2 != null) {
                        if (isNotice) {
                            if (isNotice(_act2)) {
                                acList.add(_act2);
                            }
                        } else if (isWork) {
                            if (isWork(_act2)) {
                                acList.add(_act2);
                            }
                        } else {
                            acList.add(_act2);
                        }
                        index2++;
                    } else if (_act1 != null) {
                        if (!containsActivity(_act1, list2)) {
                            if (isNotice) {
                                if (isNotice(_act1)) {
                                    acList.add(_act1);
                                }
                            } else if (isWork) {
                                if (isWork(_act1)) {
                                    acList.add(_act1);
                                }
                            } else {
                                acList.add(_act1);
                            }
                        }
                        index1++;
                    }
                }
            } else {
                return acList;
            }
        }
    }

    /**
     * On success, the cached copy is marked with local state 6 so the UI shows it as being edited.
     * Upload is restarted whatever the result.
     */
    public int requestEditLocalActivity(final long classId, final long actid) {
        int ret = activityUploader.requestEditLocalActivity(actid);
        if (ret == 0) {
            Activity act = findActivity(classId, actid);
            if (act != null) {
                act.setLocal(6);
            }
        }
        startUpload();
        return ret;
    }

    public void cancelEditLocalActivity(final long classId, final long actid) {
        // Looked up in order: the in-memory container, then the local-activity table, then the
        // general activity table.
        Activity act = findActivity(classId, actid);
        if (act == null) {
            act = LitClassActivityDao.Instance().queryLocalActivity(actid);
        }
        if (act == null) {
            act = LitClassActivityDao.Instance().queryActivity(actid);
        }
        // Only an activity in edit state 6 is put back to 1. Items whose local is null or 0 are
        // left unchanged.
        if (act != null && act.getLocal() != null && act.getLocal() == 6) {
            act.setLocal(1);
            List<ActivityItem> itemList = act.getItemList();
            if (itemList != null) {
                for (ActivityItem item : itemList) {
                    if (item == null)
                        continue;
                    if (item.getLocal() == null || item.getLocal() == 0)
                        continue;
                    item.setLocal(1);
                }
            }
            LitClassActivityDao.Instance().update(act);
            if (activityUploader != null) {
                activityUploader.updateActivityAfterEditDone(act);
                activityUploader.removeFile(act.getActid());
                activityUploader.postActivityNotification(act, false, false);
            }
            // Upload resumes only when the network is available. Otherwise the activity stays at
            // state 1 until the next start.
            if (BTNetWorkUtils.networkIsAvailable(context)) {
                startUpload();
            }
        }
    }

    public List<Activity> getLocalActivityList(final long classId) {
        List<Activity> list = LitClassActivityDao.Instance().queryActivityList(classId, false,
                7,
                null);
        return list;
    }

    public void clearFileSize(int jobType) {
        FileUploadBaseRunnable.clearFileSize(jobType);
    }


    /**
     * Returns counts in the fixed order unsent, paused, uploading, failed. Callers index into this
     * array.
     */
    public int[] getActLocalState(long classId, boolean lastRun) {
        List<Activity> acts;
        if (lastRun) {
            acts = getLocalAndLastRunUploadActivityList(classId);
        } else {
            acts = getLocalActivityList(classId);
        }

        int localUnSent = 0;        //未发送
        int localPause = 0;          //暂停上传
        int localUpload = 0;        //正在上传
        int localFailed = 0;        //发送失败

        for (int i = 0; i < acts.size(); i++) {
            Activity act = acts.get(i);
            if (act == null)
                continue;

            // Local states: null or -1 count as unsent, 3 or 6 as paused, 1 as uploading, 2 as
            // failed. Any other value is not counted.
            if (act.getLocal() == null) {
                localUnSent += 1;
            } else if (act.getLocal() == -1){
                localUnSent += 1;
            } else if (act.getLocal() == 3
                    || act.getLocal() == 6){
                localPause += 1;
            }  else if (act.getLocal() == 1) {
                localUpload += 1;
            } else if (act.getLocal() == 5) {
                if (BTNetWorkUtils.networkIsAvailable(context)) {
                    localUpload += 1;
                } else {
                    localPause += 1;
                }
            } else if (act.getLocal() == 2) {
                localFailed += 1;
            }
        }
        return new int[]{localUnSent, localPause, localUpload, localFailed};
    }

    public Activity findActivity(long classId, long actId) {
        Activity act = null;
        Activity actCache = null;
        try {
            // The selected object may not be an Activity. A cast failure is caught and treated as
            // no cached object.
            actCache = (Activity) BTEngine.singleton().getConfig().getSelObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        long cacheId = actCache != null && actCache.getActid() != null ? actCache.getActid() : 0;
        // When the selected object has the same id, the newer of it and the container copy is
        // returned by updateTime. A missing time counts as 0, and a tie keeps the container copy.
        if (actId == cacheId) {
            LitClassActContainer container = findActContainer(classId);
            // With no container for the class, the selected object is returned even if it is null.
            if (container == null)
                return actCache;
            act = container.findActivity(actId);
            if (actCache == null)
                return act;

            if (act == null)
                return actCache;

            long actUpdateTime = actCache.getUpdateTime() == null ? 0 : actCache.getUpdateTime();
            long actUpdateTime2 = act.getUpdateTime() == null ? 0 : act.getUpdateTime();
            if (actUpdateTime > actUpdateTime2) {
                act = actCache;
            }
        } else {
            LitClassActContainer container = findActContainer(classId);
            if (container != null)
                act = container.findActivity(actId);
        }
        return act;
    }

    public boolean needRefreshActivityStatis(long classId, int year, int month) {
        long time = LitClassRefreshTimeDao.Instance().queryActivityStatisRefreshTime(classId, (year), (month));
        return isRefreshExpired(time);
    }

    public boolean needRefreshActivity(long classId, int year, int month) {
        long time = LitClassRefreshTimeDao.Instance().queryActivityRefreshTime(classId, (year), (month));
        return isRefreshExpired(time);
    }

    /**
     * 1000 * 60 * 60 * 12 = 43,200,000 ms, i.e. 12 hours. A time of 0 (never refreshed) is always
     * expired.
     */
    private boolean isRefreshExpired(long time) {
        long currTime = System.currentTimeMillis();
        return (currTime - time) >  1000 * 60 * 60 * 12;
    }

    /**
     * uploadMode 7 uses the record stored without a mode. Other modes use their own per-mode
     * record.
     */
    public long getActivityRefreshTime(long classId, int year, int month, int uploadMode) {
        if (uploadMode == 7) {
            return LitClassRefreshTimeDao.Instance().queryActivityRefreshTime(classId, (year), (month));
        } else {
            return LitClassRefreshTimeDao.Instance().queryActivityRefreshTime(classId, (year), (month), uploadMode);
        }
    }

    /**
     * Resets activities left in progress by the last run according to their age.
     */
    public void resetUploadState() {
        List<Activity> acts = LitClassActivityDao.Instance().queryLastUploadActivitys();
        if (acts != null) {
            // 1000L * 60 * 60 * 48 = 172,800,000 ms. The long literal keeps the product out of int
            // overflow.
            long lastWorkUploadTimeMillis = System.currentTimeMillis() - 1000L * 60 * 60 * 48;  // 默认两天以前
            for (int i = 0; i < acts.size(); i++) {
                Activity act = acts.get(i);
                if (act == null)
                    continue;
                // A missing createTime counts as 0, so that activity is treated as older than two
                // days.
                long createTime = 0L;
                if (act.getCreateTime() != null) {
                    createTime = act.getCreateTime();
                }
                // Unsent activities (null or -1) become -2 if created within two days and 0
                // otherwise. An existing -2 older than two days also becomes 0.
                if (act.getLocal() == null || act.getLocal() == -1) {
                    if (createTime >= lastWorkUploadTimeMillis) {
                        act.setLocal(-2);
                    } else {
                        act.setLocal(0);
                    }
                    LitClassActivityDao.Instance().update(act);
                } else if (act.getLocal() == -2
                        && createTime < lastWorkUploadTimeMillis) {
                    act.setLocal(0);
                    LitClassActivityDao.Instance().update(act);
                }
            }
        }
    }

    public int getLocalActivityCount(long cid) {
        return LitClassActivityDao.Instance().getLocalActivityCount(cid);
    }

    /**
     * Mode 7 defers to the mode-less refresh time, the same as getActivityRefreshTime.
     */
    public boolean needRefreshActivity(long classId, int year, int month, int uploadMode) {
        if (uploadMode == 7) {
            return needRefreshActivity(classId, year, month);
        } else {
            long time = LitClassRefreshTimeDao.Instance().queryActivityRefreshTime(classId, (year), (month), uploadMode);
            return isRefreshExpired(time);
        }
    }

    public boolean needRefreshMediaStatis(long classId) {
        long time = LitClassRefreshTimeDao.Instance().queryMediaStatisRefreshTime(classId);
        return isRefreshExpired(time);
    }

    /**
     * The same statis row is written under modes 7, 1 and 2 so each media list sees the change.
     */
    public void updateMediaStatis(ActivityStatis statis) {
        LitClassMediaStatisDao.Instance().update(7, statis);
        LitClassMediaStatisDao.Instance().update(1, statis);
        LitClassMediaStatisDao.Instance().update(2, statis);
    }

    /**
     * Returns null rather than an empty list when no favourite matches both the class and the
     * activity.
     */
    public List<Long> getLikeIds(long classId, long actId) {
        List<Long> ids = null;
        if (favorItems != null) {
            LitFavorFileDao.LitFavorItem groupFavorItem;
            for (int i = 0; i < favorItems.size(); i++) {
                groupFavorItem = favorItems.get(i);
                if (groupFavorItem != null && groupFavorItem.cid == classId) {
                    if (groupFavorItem.actId == actId) {
                        if (ids == null) {
                            ids = new ArrayList<>();
                        }
                        ids.add(groupFavorItem.itemId);
                    }
                }
            }
        }
        return ids;
    }

    public List<ActivityStatis> getStatisList(long classId, int year, int month) {
        LitClassActContainer container = getOrCreateContainer(classId);
        List<ActivityStatis> statisList = container.getStatisList(year, month);
        if (statisList == null) {
            statisList = LitActivityStatDao.Instance().queryStatisList(classId, year, month);
            // As with activities, only a non-empty result is cached, so an empty one is queried
            // again next time.
            if (statisList != null && statisList.size() > 0) {
                container.addStatisList(year, month, statisList);
            }
        }
        return statisList;
    }

    public boolean hasMoreActivityOnCloud(long classId, int year, int month) {
        return hasMoreActivityOnCloud(classId, year, month, 7);
    }

    public boolean hasMoreActivityOnCloud(long classId, int year, int month, int uploadMode) {
        LitClassActContainer container = getOrCreateContainer(classId);
        return container.hasMoreActivityOnCloud(year, month, uploadMode);
    }

    public boolean hasMoreNoticeOnCloud(long classId) {
        LitClassActContainer container = getOrCreateContainer(classId);
        return container.hasMoreNoticeOnCloud();
    }

    public boolean hasMoreWorkOnCloud(long classId) {
        LitClassActContainer container = getOrCreateContainer(classId);
        return container.hasMoreWorkOnCloud();
    }

    /**
     * Type 4 items mark a notice. One such item is enough.
     */
    public static boolean isNotice(Activity act) {
        if (act == null)
            return false;

        List<ActivityItem> itemList = act.getItemList();
        if (itemList != null) {
            for (int i = 0; i < itemList.size(); i++) {
                if (itemList.get(i).getType() != null
                        && itemList.get(i).getType() == 4) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Type 7 items mark a work item. One such item is enough.
     */
    public static boolean isWork(Activity act) {
        if (act == null)
            return false;

        List<ActivityItem> itemList = act.getItemList();
        if (itemList != null) {
            for (int i = 0; i < itemList.size(); i++) {
                if (itemList.get(i).getType() != null
                        && itemList.get(i).getType() == 7) {
                    return true;
                }
            }
        }
        return false;
    }

}
