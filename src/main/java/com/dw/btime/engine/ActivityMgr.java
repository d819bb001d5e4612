package com.dw.btime.engine;

import android.content.Context;
import android.os.Bundle;

import com.bravero.webser.activity.api.IActivity;

import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.ActivityViewRange;
import com.bravero.webser.commons.api.CommonRes;
import com.dw.btime.dto.timelinetip.ActivityTip;
import com.dw.btime.engine.dao.ActivityDao;
import com.dw.btime.engine.dao.ActivityPrivacyDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The babies' timeline activities: a cache per baby over ActivityDao, the uploader of local
 * activities, the babies an activity is shared to, and the timeline tips.
 */
public class ActivityMgr extends BaseMgr {
    private final HashMap<Long, List<Activity>> activityCache = new HashMap<>();
    private final HashMap<Long, List<Long>> syncBidMap = new HashMap<>();
    private final HashMap<Long, ActivityTip> timelineTips = new HashMap<>();
    private ActivityUploader activityUploader;

    ActivityMgr(Context context) {
        super("RPC-ActivityMgr");
        activityUploader = new ActivityUploader(context);
    }

    @Override
    void init(Context context) {
        super.init(context);
    }

    /** A local state above 0 marks what is not yet on the server. */
    public static boolean isLocal(int local) {
        return local > 0;
    }

    public static boolean isLocal(Activity activity) {
        return activity != null && activity.getLocal() != null && isLocal(activity.getLocal());
    }

    public static boolean isLocal(ActivityItem item) {
        return item != null && item.getLocal() != null && isLocal(item.getLocal());
    }

    public void startUpload() {
        activityUploader.start();
    }

    private static boolean sameAct(Activity a, long actid) {
        return a != null && a.getActid() != null && a.getActid() == actid;
    }

    public Activity findActivity(long bid, long actid) {
        synchronized (activityCache) {
            List<Activity> list = activityCache.get(bid);
            if (list != null) {
                for (Activity a : list) {
                    if (sameAct(a, actid)) {
                        return a;
                    }
                }
            }
        }
        Activity act = ActivityDao.Instance().queryActivity(actid);
        return act != null && act.getBID() != null && act.getBID() == bid ? act : null;
    }

    /**
     * Puts the server copy in place of the local one in the baby's cached list (the list ids are
     * those of the callers' year/month lists and don't change the cache).
     */
    public void updateActivity(Activity local, Activity activity, int oldListId, int newListId) {
        if (local == null || activity == null || local.getBID() == null || local.getActid() == null) {
            return;
        }
        synchronized (activityCache) {
            List<Activity> list = activityCache.get(local.getBID());
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    if (sameAct(list.get(i), local.getActid())) {
                        list.set(i, activity);
                        return;
                    }
                }
            }
        }
    }

    public void updateActivityStatus(long bid, long actid, int status, int oldListId, int newListId) {
        synchronized (activityCache) {
            List<Activity> list = activityCache.get(bid);
            if (list != null) {
                for (Activity a : list) {
                    if (sameAct(a, actid)) {
                        a.setLocal(status);
                    }
                }
            }
        }
    }

    public void removeActivitiesInCache(long bid) {
        synchronized (activityCache) {
            activityCache.remove(bid);
        }
    }

    public void deleteActivityByBid(long bid) {
        ActivityDao.Instance().deleteByBid(bid);
    }

    /** Drops the baby's activities from the database and stops uploading its local ones. */
    public void removeActivitiesInDbAndCancelUpload(long bid) {
        List<Activity> locals = ActivityDao.Instance().queryLocalActivityList();
        if (locals != null) {
            for (Activity a : locals) {
                if (a != null && a.getBID() != null && a.getBID() == bid && a.getActid() != null) {
                    activityUploader.removeFile(a.getActid());
                }
            }
        }
        deleteActivityByBid(bid);
    }

    public void addActivitySyncBidList(long actid, List<Long> bids) {
        synchronized (syncBidMap) {
            syncBidMap.put(actid, bids == null ? null : new ArrayList<>(bids));
        }
    }

    public List<Long> getSyncBidListByActId(long actid) {
        synchronized (syncBidMap) {
            return syncBidMap.get(actid);
        }
    }

    public void addTimelineTips(long bid, ActivityTip tip) {
        synchronized (timelineTips) {
            if (tip == null) {
                timelineTips.remove(bid);
            } else {
                timelineTips.put(bid, tip);
            }
        }
    }

    /** Sends the view range; on success it is kept in ActivityPrivacyDao when needCache is set. */
    public int requestAddActivityViewRange(final ActivityViewRange range, final boolean needCache) {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int seq, int status, Object data) {
                if (status == 0 && needCache) {
                    ActivityPrivacyDao.Instance().insert(range);
                }
            }

            @Override
            public void afterResponse(int seq, int status, Object data, Bundle extData) {
            }
        };
        return mRPCClient.runPostHttps(IActivity.APIPATH_ACTIVITY_VIEW_RANGE_ADD, null, range, CommonRes.class, listener);
    }

    public void deleteAll() {
        ActivityDao.Instance().deleteAll();
        synchronized (activityCache) {
            activityCache.clear();
        }
        synchronized (syncBidMap) {
            syncBidMap.clear();
        }
        synchronized (timelineTips) {
            timelineTips.clear();
        }
    }
}
