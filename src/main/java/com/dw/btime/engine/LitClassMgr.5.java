package com.dw.btime.engine;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.dto.litclass.ActivityItem;
import com.dw.btime.dto.litclass.ActivityListRes;
import com.dw.btime.dto.litclass.ActivityStatis;
import com.dw.btime.dto.litclass.ActivityStatisListRes;
import com.dw.btime.dto.litclass.HomeWorkRemarkData;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.NoticeReceiveInfo;
import com.dw.btime.dto.litclass.Student;
import com.dw.btime.engine.dao.LitActCommentExDao;
import com.dw.btime.engine.dao.LitActQuickLikeExDao;
import com.dw.btime.engine.dao.LitActivityStatDao;
import com.dw.btime.engine.dao.LitClassActivityDao;
import com.dw.btime.engine.dao.LitClassCloudFileDao;
import com.dw.btime.engine.dao.LitClassDao;
import com.dw.btime.engine.dao.LitClassNoticeReceiveInfoDao;
import com.dw.btime.engine.dao.LitClassRefreshTimeDao;
import com.dw.btime.engine.dao.LitFavorFileDao;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.Utils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manager for joined classes and their activities. It keeps in-memory caches (class list,
 * per-class activity containers, students, notice receive info, favourite items) alongside the DAO
 * tables and issues the cloud requests that update both.
 */
public class LitClassMgr extends BaseMgr {
    private Context mContext;
    private LitClassActivityUploader mActivityUploader;

    private List<LitClass> mLitClassList;//加入班级的列表
    private ConcurrentHashMap<Long, Long> mClassUpdateTimes;

    private String mCacheKey;
    private HashMap<Long, List<Student>> mStudentsByClass;//展示家属的缓存
    private HashMap<String, List<NoticeReceiveInfo>> mNoticeReceiveInfoMap;
    private HashMap<Long, HomeWorkRemarkData> mHomeWorkRemarkMap;
    private List<LitFavorFileDao.LitFavorItem> mFavorItems;//收藏的活动项

    /**
     * Fetches activity statistics for a class. Year and month are sent only when positive. In
     * onResponse the stored stats are replaced, and in afterResponse the in-memory container is
     * replaced.
     */
    public int refreshActivityStatList(final long classId, final int year, final int month) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("cid", classId);
        if (year > 0)
            params.put("year", year);
        if (month > 0)
            params.put("month", month);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int tag, int rc, Object response) {
                if (rc == 0) {
                    List<ActivityStatis> list = null;
                    // Old stats for this class and period are dropped before the insert, so the
                    // stored set matches the latest response. The refresh time is stamped even
                    // when the body is empty.
                    LitActivityStatDao.Instance().deleteAll(classId, year, month);
                    LitClassRefreshTimeDao.Instance().replaceActivityStatisRefreshTime(classId, year, month, System.currentTimeMillis());
                    ActivityStatisListRes res = (ActivityStatisListRes) response;
                    if (res != null) {
                        list = res.getList();
                        // Only the request without year and month also carries the class itself. A
                        // missing class is removed locally; otherwise it is updated, or inserted
                        // when no row was updated.
                        if (year <= 0 && month <= 0) {
                            LitClass litClass = res.getLitClass();
                            if (litClass == null) {
                                LitClassDao.Instance().delete(classId);
                            } else {
                                int nRet = LitClassDao.Instance().update(litClass);
                                if (nRet <= 0) {
                                    LitClassDao.Instance().insert(litClass);
                                }
                            }
                        }
                    }
                    LitActivityStatDao.Instance().insert(list, year, month);
                }
            }

            @Override
            public void afterResponse(int tag, int rc, Object response, Bundle extTag) {
                if (rc == 0) {
                    List<ActivityStatis> list = null;
                    ActivityStatisListRes res = (ActivityStatisListRes) response;
                    if (res != null) {
                        list = res.getList();
                        if (year <= 0 && month <= 0) {
                            LitClass litClass = res.getLitClass();
                            if (litClass == null) {
                                removeClassFromCache(classId);
                            } else if (!updateClassInCache(litClass)) {
                                if (mLitClassList == null)
                                    mLitClassList = new ArrayList<LitClass>();
                                mLitClassList.add(litClass);
                            }
                        }
                    }
                    // The container's stats for this period are cleared first, so the added list
                    // replaces them rather than mixing with them.
                    LitClassActContainer container = getOrCreateContainer(classId);
                    container.cleanStatis(year, month);
                    container.addStatisList(year, month, list);
                }
                extTag.putLong("lit_class_id", classId);
                extTag.putInt("year", year);
                extTag.putInt("month", month);
            }
        };
        return mRPCClient.runGetHttps("/litclass/acti/statis/get", params, ActivityStatisListRes.class, listener, null);
    }

    public int requestMoreActivity(final long classId, final String scope, final int year, final int month) {
        // A mediaFilter of 7 means all media types, so no media filter is applied.
        return refreshActivityList(classId, scope, year, month, false, 7);
    }

    public int requestMoreActivity(final long classId, final String scope, final int year,
                                    final int month, int mediaFilter) {
        return refreshActivityList(classId, scope, year, month, false, mediaFilter);
    }

    public int refreshNoticeList(final long classId) {
        // flush=true always reloads from the newest entry instead of paging.
        return refreshActivityList(classId, "notice", 0, 0, true, 7);
    }

    public int requestMoreNoticeList(final long classId) {
        return requestMoreActivity(classId, "notice", 0, 0);
    }

    public int refreshWorkList(final long classId) {
        return refreshActivityList(classId, "homework", 0, 0, true, 7);
    }

    public int requestMoreWorkList(final long classId) {
        return requestMoreActivity(classId, "homework", 0, 0);
    }

    /**
     * Loads one page of 20 activities for a scope, either as a refresh from the newest entry or as
     * the page before the oldest cached entry. onResponse writes to the DAOs; afterResponse
     * updates the in-memory container and the favourites.
     */
    public int refreshActivityList(final long classId, final String scope, final int year,
                                    final int month, final boolean flush, int mediaFilter) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("scope", scope);
        params.put("cid", classId);
        params.put("count", 20);
        // Media filtering applies only to the general activity scopes. Notice, praise and homework
        // requests never send the media flags.
        if (!"notice".equals(scope)
                && !"praise".equals(scope)
                && !"homework".equals(scope)) {
            // mediaFilter is a bitmask: 1 is photo, 2 is video, 4 is audio. At 7 (all three) no
            // media flags are sent. For example, 5 sends hasPhoto=true, hasVideo=false and
            // hasAudio=true.
            if (mediaFilter != 7) {
                if ((mediaFilter & 1) == 1) {
                    params.put("hasPhoto", true);
                } else {
                    params.put("hasPhoto", false);
                }
                if ((mediaFilter & 2) == 2) {
                    params.put("hasVideo", true);
                } else {
                    params.put("hasVideo", false);
                }
                if ((mediaFilter & 4) == 4) {
                    params.put("hasAudio", true);
                } else {
                    params.put("hasAudio", false);
                }
            }
        }
        Long start, end;
        // This exact year/month pair takes the time bounds of year 0, month 0. The pair as passed
        // still keys the container, the refresh time and the extTag extras.
        if (year == 300012 && month == 29) {
            end = DateUtils.getMonthEndTimeForLong(0, 0);
            start = DateUtils.getMonthStartTimeForLong(0, 0);
        } else {
            end = DateUtils.getMonthEndTimeForLong(year, month);
            start = DateUtils.getMonthStartTimeForLong(year, month);
        }

        if (end == null) {
            end = 0L;
        }
        if (start == null) {
            start = 0L;
        }
        boolean isRefresh = flush;
        // When paging, the request continues from the oldest entry already loaded. With a missing
        // or empty cached list there is nothing to page from, so the call turns into a full
        // refresh.
        if (!isRefresh) {
            LitClassActContainer container = getOrCreateContainer(classId);
            List<Activity> list = null;
            if ("notice".equals(scope)) {
                list = container.getNoticeList();
            } else if ("homework".equals(scope)) {
                list = container.getWorkList();
            } else if ("praise".equals(scope)) {
            } else if ("classLiked".equals(scope)) {
                list = getFavActivityList(classId);
            } else {
                list = container.getActivityList(year, month, mediaFilter);
            }
            if (list != null && list.size() > 0) {
                Activity activity = list.get(list.size() - 1);
                if (activity.getActiTime() != null) {
                    // continue just before the oldest activity already loaded
                    end = activity.getActiTime() - 1;
                }
            } else {
                isRefresh = true;
            }
        }
        // A bound that is 0 is left out of the request rather than sent as 0.
        if (end > 0) {
            params.put("end", end);
        }
        if (start > 0) {
            params.put("start", start);
        }
        final long latestActiStart = start;
        final long latestActiEnd = end;
        final boolean refresh = isRefresh;
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int tag, int rc, Object response) {
                if (rc == 0) {
                    // Refresh times are stamped only for full refreshes. They are keyed like the
                    // cached data: per class for notice and homework, and per class, year, month
                    // and filter for the other scopes.
                    if (refresh) {
                        if ("classLiked".equals(scope)) {
                            LitClassRefreshTimeDao.Instance().replaceFavRefreshTime(classId, year, month,
                                    mediaFilter, System.currentTimeMillis());
                        } else if ("notice".equals(scope)) {
                            LitClassRefreshTimeDao.Instance().replaceNoticeTimeRefreshTime(classId, System.currentTimeMillis());
                        } else if ("homework".equals(scope)) {
                            LitClassRefreshTimeDao.Instance().replaceWorkTimeRefreshTime(classId, System.currentTimeMillis());
                        } else {
                            LitClassRefreshTimeDao.Instance().replaceActivityRefreshTime(classId, year, month,
                                    mediaFilter, System.currentTimeMillis());
                        }
                    }

                    ActivityListRes res = (ActivityListRes) response;
                    List<Activity> activities = null;
                    long start = latestActiStart, end = latestActiEnd;
                    if (res != null) {
                        if (res.getLitClass() != null) {
                            // The notice count falls back to 0 when the server class has no
                            // student or no count. Only a class already held locally is updated;
                            // nothing is inserted here.
                            int noticeNum = 0;
                            if (res.getLitClass().getStudent() != null &&
                                    res.getLitClass().getStudent().getNoticeNum() != null) {
                                noticeNum = res.getLitClass().getStudent().getNoticeNum();
                            }
                            LitClass litClass = getLitClass(classId);
                            if (litClass != null) {
                                Student stu = litClass.getStudent();
                                if (stu != null) {
                                    stu.setNoticeNum(noticeNum);
                                    LitClassDao.Instance().update(litClass);
                                }
                            }
                        }
                        activities = res.getActivities();
                        if (activities != null) {
                            // Returned activities whose ids match the local upload records are
                            // marked: -1 for the last running upload, -2 for the last upload. An
                            // id found in both lists ends up as -2, because the second pass runs
                            // later.
                            List<Long> ids = LitClassActivityDao.Instance().queryLastRunUploadActivityIds(classId);
                            if (ids != null && ids.size() > 0) {
                                for (int i = 0; i < ids.size(); i++) {
                                    if (ids.get(i) != null) {
                                        long actid = ids.get(i);
                                        for (int j = 0; j < activities.size(); j++) {
                                            if (activities.get(j) != null && activities.get(j).getActid() != null &&
                                                    actid == activities.get(j).getActid()) {
                                                activities.get(j).setLocal(-1);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            ids = LitClassActivityDao.Instance().queryLastUploadActivityIds(classId);
                            if (ids != null && ids.size() > 0) {
                                for (int i = 0; i < ids.size(); i++) {
                                    if (ids.get(i) != null) {
                                        long actid = ids.get(i);
                                        for (int j = 0; j < activities.size(); j++) {
                                            if (activities.get(j) != null && activities.get(j).getActid() != null &&
                                                    actid == activities.get(j).getActid()) {
                                                activities.get(j).setLocal(-2);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    try {
                        // A full page of 20 may leave older entries on the server, so the stored
                        // range is narrowed to start at the oldest returned item. A shorter page
                        // keeps the requested start, so the replace covers the whole span down to
                        // it.
                        if (activities != null && activities.size() >= 20) {
                            start = activities.get(activities.size() - 1).getActiTime();
                        }
                        if ("notice".equals(scope)) {
                            LitClassActivityDao.Instance().replaceNotice(classId, activities, start, end);
                        } else if ("homework".equals(scope)) {
                            LitClassActivityDao.Instance().replaceWork(classId, activities, start, end);
                        } else if ("praise".equals(scope)) {
                        } else if ("classLiked".equals(scope)) {
                            LitClassActivityDao.Instance().replaceFavActivity(classId, activities, start, end);
                            LitFavorFileDao.Instance().replace(classId, activities, start, end);
                        } else {
                            LitClassActivityDao.Instance().replace(classId, activities, start, end, mediaFilter);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void afterResponse(int tag, int rc, Object response, Bundle extTag) {
                if (rc == 0) {
                    LitClassActContainer container = getOrCreateContainer(classId);
                    ActivityListRes res = (ActivityListRes) response;
                    List<Activity> aList = null;
                    if (res != null) {
                        aList = res.getActivities();
                    }
                    if ("classLiked".equals(scope)) {
                        int size = 0;
                        // A refresh rebuilds the favourite item list, while paging appends to it.
                        if (refresh) {
                            if (mFavorItems == null)
                                mFavorItems = new ArrayList<LitFavorFileDao.LitFavorItem>();
                            else
                                mFavorItems.clear();
                        } else if (mFavorItems == null) {
                            mFavorItems = new ArrayList<LitFavorFileDao.LitFavorItem>();
                        }
                        if (aList != null) {
                            size = aList.size();
                        }
                        for (int i = 0; i < size; i++) {
                            Activity activity = aList.get(i);
                            if (activity != null) {
                                container.updateActivity(activity);
                                List<LitFavorFileDao.LitFavorItem> itemList = convertActivityToFavorItem(activity);
                                if (itemList != null) {
                                    mFavorItems.addAll(itemList);
                                }
                            }
                        }
                        // Exactly 20 items, the count sent, means more may remain on the server.
                        // Any other size ends paging for this key.
                        container.setMoreActivityOnCloudFlag(year, month, mediaFilter,
                                size != 20 ? false : true);
                        container.addActivityList(year, month, mediaFilter, aList);
                    } else if ("notice".equals(scope)) {
                        if (refresh) {
                            container.removeNoticeList();
                            // On a refresh with year and month both 0, the server page is merged
                            // with the activities stored locally for the class. The more flag
                            // below then counts the merged list, not the server page.
                            if (year == 0 && month == 0) {
                                List<Activity> cachedList = LitClassActivityDao.Instance().queryActivityList(
                                        classId, false, mediaFilter, null);
                                aList = mergeActivities(aList, cachedList, true, false);
                            }
                        }
                        int size = 0;
                        if (aList != null)
                            size = aList.size();
                        container.setMoreNoticeOnCloudFlag(size != 20 ? false : true);
                        container.addNoticeList(aList);
                    } else if ("homework".equals(scope)) {
                        if (refresh) {
                            container.removeWorkList();
                            if (year == 0 && month == 0) {
                                List<Activity> cachedList = LitClassActivityDao.Instance().queryActivityList(
                                        classId, false, mediaFilter, null);
                                aList = mergeActivities(aList, cachedList, false, true);
                            }
                        }
                        int size = 0;
                        if (aList != null)
                            size = aList.size();
                        container.setMoreWorkOnCloudFlag(size != 20 ? false : true);
                        container.addWorkList(aList);
                    } else {
                        if (refresh) {
                            putTip(classId, res.getTip());
                            container.cleanActivity(year, month, mediaFilter);
                            if (year == 0 && month == 0) {
                                List<Activity> cachedList = LitClassActivityDao.Instance().queryActivityList(
                                        classId, false, mediaFilter, null);
                                aList = mergeActivities(aList, cachedList, false, false);
                            }
                        }
                        int size = 0;
                        if (aList != null) {
                            size = aList.size();
                        }
                        container.setMoreActivityOnCloudFlag(year, month, mediaFilter,
                                size != 20 ? false : true);
                        container.addActivityList(year, month, mediaFilter, aList);
                    }
                }
                // These extras are set whatever rc is, so listeners always receive the class and
                // the period.
                extTag.putBoolean("refresh", refresh);
                extTag.putInt("year", year);
                extTag.putInt("month", month);
                extTag.putLong("lit_class_id", classId);
            }
        };
        CloudCommand.OnRunGetListener runListener = new CloudCommand.OnRunGetListener() {
            @Override
            public Object onRunGet(HashMap<String, Object> key) {
                // Only a paging request made without network is answered from the database, with
                // the request parameters as the query. A refresh never reads stored data here.
                if (!BTNetWorkUtils.networkIsAvailable(mContext)) {
                    if (!refresh) {
                        List<Activity> list = LitClassActivityDao.Instance().queryActivityList(key);
                        if (list != null) {
                            ActivityListRes res = new ActivityListRes();
                            res.setRc(0);
                            res.setActivities(list);
                            return res;
                        }
                    }
                }
                return null;
            }
        };
        return mRPCClient.runGetHttps("/litclass/acti/list/get", params, ActivityListRes.class, listener, runListener);
    }

    /**
     * Deletes one activity. A local activity is removed on the device only. A server activity is
     * removed from the upload queue at once and from storage after the server confirms.
     */
    public boolean deleteSingleActivity(final Activity activity, final int year, final int month) {
        if (activity == null)
            return false;
        // Missing ids become 0 for the progress, DAO and request calls.
        final long actid = activity.getActid() != null ? activity.getActid() : 0;
        final long cid = activity.getCid() != null ? activity.getCid() : 0;
        final String secret = activity.getSecret();
        // Upload progress for this activity is cleared on both paths.
        FileUploadBaseRunnable.deleteLitProgress(cid, actid);
        // A local activity is not yet on the server, so all of its data is removed on the device
        // and no request is sent.
        if (isLocal(activity)) {
            LitClassCloudFileDao.Instance().deleteByActId(actid);
            LitClassActContainer container = getOrCreateContainer(cid);
            LitClassActivityDao.Instance().deleteAt(activity);
            container.deleteActivity(activity, year, month);
            mActivityUploader.deleteActivity(activity);
            LitActCommentExDao.Instance().deleteComment(actid);
            LitActQuickLikeExDao.Instance().deleteQuickLike(actid);
            List<ActivityItem> items = activity.getItemList();
            String path;
            if (items != null && items.size() > 0) {
                for (ActivityItem item : items) {
                    if (isLocal(item)
                            && item.getType() != null) {
                        if (item.getType() == 1) {
                            LocalFileData data = FileDataUtils.createLocalFileData(
                                    item.getData());
                            if (data != null) {
                                path = data.getSrcFilePath();
                                if (!TextUtils.isEmpty(path)) {
                                    // Only source files under the capture temp path are deleted;
                                    // files at any other location are kept.
                                    if (path.startsWith(Config.getCaptureTempPath())) {
                                        BTFileUtils.deleteFile(path);
                                    }
                                }
                            }
                        }else if (item.getType() == 0) {
                            LocalFileData data = FileDataUtils.createLocalFileData(
                                    item.getData());
                            BTFileUtils.deleteFile(data);
                        }
                    }
                }
            }
            // The same message path as a server delete is posted, with arg1 0, so listeners can
            // handle both cases alike.
            Message msg = Message.obtain();
            msg.arg1 = 0;
            msg.getData().putLong("actid", actid);
            BTEngine.singleton().getMessageLooper().sendMessage("/litclass/acti/single/delete", msg);
            // The progress state is reset and the uploader restarted so the queue moves on past
            // the removed activity.
            mActivityUploader.resetLastProgressState();
            startUpload();
            return true;
        } else {
            // Comments and quick likes are removed now. The stored activity and its files go only
            // after the server confirms.
            mActivityUploader.deleteActivity(activity);
            mActivityUploader.resetLastProgressState();
            LitActCommentExDao.Instance().deleteComment(actid);
            LitActQuickLikeExDao.Instance().deleteQuickLike(actid);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("cid", cid);
            params.put("actid", actid);
            params.put("secret", secret);
            CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
                @Override
                public void onResponse(int tag, int rc, Object response) {
                    if (rc == 0) {
                        LitClassActivityDao.Instance().deleteAt(activity);
                        if (activity.getActid() != null)
                            LitClassCloudFileDao.Instance().deleteByActId(activity.getActid());
                        // Setting the media stats refresh time to 0 marks them for reload.
                        LitClassRefreshTimeDao.Instance().replaceMediaStatisRefreshTime(cid, 0L);
                        LitClass lc = LitClassDao.Instance().queryLitClass(cid);
                        if (lc != null) {
                            // The stored activity count drops by one, clamped at 0. afterResponse
                            // does the same for the cached class.
                            int actiNum = 0;
                            if (lc.getActiNum() != null) {
                                actiNum = lc.getActiNum();
                            }
                            actiNum--;
                            if (actiNum < 0) {
                                actiNum = 0;
                            }
                            lc.setActiNum(actiNum);
                            LitClassDao.Instance().update(lc);
                        }
                        MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
                        msgMgr.deleteUserMsgByLitActIdInDb(actid);
                        msgMgr.deleteUserMsgByLitActIdInCache(actid);
                        // When an item of type 4 is present, the notice receive info stored for
                        // this activity is removed too.
                        if (Utils.getLitActiItem(activity.getItemList(), 4) != null) {
                            if (activity.getCid() != null && activity.getActid() != null) {
                                LitClassNoticeReceiveInfoDao.Instance().delete(activity.getCid(), activity.getActid());
                            }
                        }
                    }
                }

                @Override
                public void afterResponse(int tag, int rc, Object response, Bundle extTag) {
                    if (rc == 0) {
                        // The class feed is flagged so it reloads on next view.
                        BTEngine.singleton().getConfig().setClassDynamicNeedRefresh(cid, true);
                        LitClassActContainer container = getOrCreateContainer(cid);
                        container.deleteActivity(activity, year, month);
                        LitClass litClass = getLitClass(cid);
                        if (litClass != null) {
                            int actiNum = 0;
                            if (litClass.getActiNum() != null) {
                                actiNum = litClass.getActiNum();
                            }
                            actiNum--;
                            if (actiNum < 0) {
                                actiNum = 0;
                            }
                            litClass.setActiNum(actiNum);
                            updateClassInCache(litClass);
                        }
                        // The in-memory notice receive info uses the same type 4 check, keyed by
                        // class id and activity id.
                        if (Utils.getLitActiItem(activity.getItemList(), 4) != null) {
                            if (activity.getCid() != null && activity.getActid() != null) {
                                String key = buildCacheKey(activity.getCid(), activity.getActid());
                                if (mNoticeReceiveInfoMap != null && mNoticeReceiveInfoMap.containsKey(key)) {
                                    mNoticeReceiveInfoMap.remove(key);
                                }
                            }
                        }
                    }
                    extTag.putLong("actid", activity.getActid());
                    extTag.putLong("lit_class_id", cid);
                }
            };
            mRPCClient.runPostHttps("/litclass/acti/single/delete", params, null, CommonRes.class, listener);
            startUpload();
        }
        // For a server activity, true means the request was queued, not that the delete succeeded.
        return true;
    }
}
