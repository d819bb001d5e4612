/*
 * Caches, per bid, a BabyActs of activity lists, more flags, month and media counts and first-time
 * records, filled from ActivityDao and the other DAOs on read and from pages of 20 fetched through
 * mRPCClient. Each request builds a params map and a CloudCommand.OnResponseListener: onResponse
 * writes the reply to the database, and afterResponse updates the BabyActs and fills the bundle.
 * Activities not yet on the server go to the ActivityUploader, while comments and likes on them
 * wait in local tables until startUploadLocalComment resends them. init must run before uploads
 * can start, because it sets the context.
 */
package com.dw.btime.engine;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.bravero.webser.activity.api.ActivityListRes;
import com.bravero.webser.activity.api.ActivitySharedRes;
import com.bravero.webser.activity.api.ActivityViewRangeListRes;
import com.bravero.webser.activity.api.IActivity;
import com.bravero.webser.commons.api.CommonRes;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.ActivityStatis;
import com.dw.btime.dto.activity.ActivityStatisListRes;
import com.dw.btime.dto.activity.ActivityViewRange;
import com.dw.btime.dto.activity.Comment;
import com.dw.btime.dto.activity.CommentListRes;
import com.dw.btime.dto.activity.CommentRes;
import com.dw.btime.dto.activity.FirstTimeData;
import com.dw.btime.dto.activity.FtListRes;
import com.dw.btime.dto.activity.QuickLike;
import com.dw.btime.dto.activity.QuickLikeRes;
import com.dw.btime.dto.timelinetip.ActivityTip;
import com.dw.btime.engine.dao.ActivityDao;
import com.dw.btime.engine.dao.ActivityMediaStatisDao;
import com.dw.btime.engine.dao.ActivityPrivacyDao;
import com.dw.btime.engine.dao.ActivityStatisDao;
import com.dw.btime.engine.dao.CloudFileDao;
import com.dw.btime.engine.dao.FavorFileDao;
import com.dw.btime.engine.dao.LocalActCommentDao;
import com.dw.btime.engine.dao.LocalActQuickLikeDao;
import com.dw.btime.engine.dao.RefreshTimeDao;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.view.ActiListItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * The babies' timeline activities: per baby the lists the screens loaded (by year, month and
 * media filter), month counts, media counts, first-time records and liked items, over ActivityDao
 * and its companion tables; the uploader of local activities, comments and likes; the babies an
 * activity is shared to, view ranges and timeline tips. Replies are posted under their API path.
 */
public class ActivityMgr extends BaseMgr {
    /** Media filter bits: 1 photo, 2 video, 4 audio; 7 is all. */
    private static final int ALL = 7;
    /**
     * Page size sent as count, and the fill level that signals more. A reply of exactly 20 sets
     * the more flag and 19 clears it, so a full last page costs one extra request that returns
     * fewer items.
     */
    private static final int PAGE = 20;
    /**
     * Twelve hours in milliseconds: 12 × 60 × 60 × 1000 = 43,200,000. isExpired compares elapsed
     * time against it.
     */
    private static final long REFRESH_EXPIRE = 12L * 60 * 60 * 1000;
    /**
     * Static, so ids keep increasing across all ActivityMgr instances. It is read and written only
     * inside the static synchronized generateActivityId, under the class lock, and starts from 0
     * in each process.
     */
    private static long lastActivityId;

    /**
     * Map from bid to that baby's BabyActs, filled lazily by acts(). Most access here holds the
     * lock of this map while it reads or changes the map or a BabyActs inside it.
     */
    private final HashMap<Long, BabyActs> containers = new HashMap<>();
    /**
     * Maps an actid to its own copy of a bid list, as set by addActivitySyncBidList; it is guarded
     * by its own lock.
     */
    private final HashMap<Long, List<Long>> syncBidMap = new HashMap<>();
    /**
     * Holds one ActivityTip per bid; a null tip removes the entry rather than storing null.
     */
    private final HashMap<Long, ActivityTip> timelineTips = new HashMap<>();
    /**
     * Null until the first add. clearPreUploadActis empties it but keeps the object, while
     * deleteAll sets it back to null. It has no lock of its own.
     */
    private ArrayList<Activity> preUploadActis;
    /**
     * The last list of first-time kinds from requestFtList, replaced as a whole on each successful
     * reply. There is one list for all babies, not one per bid.
     */
    private List<FirstTimeData> ftDataList;
    private ActivityUploader activityUploader;
    /**
     * Set by init, not by the constructor. While it is null, startUploadIfOnline does nothing and
     * getActLocalState counts state 5 as paused.
     */
    private Context context;

    /** What the screens loaded of one baby. */
    private static class BabyActs {
        /**
         * Keyed by key(year, month, type), so the same month under two filters is cached twice.
         */
        final HashMap<String, List<Activity>> lists = new HashMap<>();
        /**
         * Whether the server may hold more for the same key; an absent key reads as false in
         * hasMoreActivityOnCloud.
         */
        final HashMap<String, Boolean> more = new HashMap<>();
        /**
         * Month counts keyed "year-month", with no filter part, as getStatisList and refreshStatis
         * build the key.
         */
        final HashMap<String, List<ActivityStatis>> statis = new HashMap<>();
        /**
         * Media counts keyed by mediaMode: 7, 1 or 2.
         */
        final HashMap<Integer, List<ActivityStatis>> mediaStatis = new HashMap<>();
        /**
         * One flag shared by all three modes, so it reflects whichever mode was loaded last.
         */
        boolean moreMediaStatis;
        /**
         * Null until the first reply of requestFirstTimeList.
         */
        List<Activity> ftList;
        boolean moreFt;

        /**
         * Returns a fresh outer list that holds the cached lists themselves, so changes made
         * through it reach the cache. ftList is added even when null, and every caller skips null
         * entries. Call it under the containers lock.
         */
        List<List<Activity>> all() {
            List<List<Activity>> all = new ArrayList<>(lists.values());
            all.add(ftList);
            return all;
        }
    }

    /**
     * The uploader gets the constructor's context, but this.context is only set later, by init.
     */
    ActivityMgr(Context context) {
        super("RPC-ActivityMgr");
        activityUploader = new ActivityUploader(context);
    }

    @Override
    void init(Context context) {
        // Runs BaseMgr's set-up first, then stores the context used for the network checks.
        super.init(context);
        this.context = context;
    }

    /**
     * No zero padding and no validation: key(0, 0, 7) gives "0-0-7", the newest list with no
     * filter. addActivityInCache finds these keys by the "0-0-" prefix and reads the filter after
     * the last dash.
     */
    private static String key(int year, int month, int type) {
        return year + "-" + month + "-" + type;
    }

    /**
     * Creates and stores an empty BabyActs on first use, so every lookup through here leaves an
     * entry for that bid until removeActivitiesInCache or deleteAll removes it.
     */
    private BabyActs acts(long bid) {
        synchronized (containers) {
            BabyActs a = containers.get(bid);
            if (a == null) {
                a = new BabyActs();
                containers.put(bid, a);
            }
            return a;
        }
    }

    /**
     * A time of 0 always counts as expired, since the current time minus 0 far exceeds 12 hours; a
     * time in the future never does.
     */
    private static boolean isExpired(long time) {
        return System.currentTimeMillis() - time > REFRESH_EXPIRE;
    }

    /** Start and end (ms) of a month (1-based); 0 and 0 for year and month 0. */
    private static long[] monthRange(int year, int month) {
        // A non-positive year or month gives no range, so callers then send no start.
        if (year <= 0 || month <= 0) {
            return new long[]{0, 0};
        }
        Calendar cal = Calendar.getInstance();
        // clear() resets every field, including the time of day, so start is midnight of day 1 in
        // the default time zone. Calendar months are 0-based, hence month - 1.
        cal.clear();
        cal.set(year, month - 1, 1);
        long start = cal.getTimeInMillis();
        // Adding one month to month 12 rolls into the next year. Subtracting 1 ms gives the last
        // instant of the month, used as an inclusive end.
        cal.add(Calendar.MONTH, 1);
        return new long[]{start, cal.getTimeInMillis() - 1};
    }

    private static boolean hasMedia(Activity act, int type) {
        // ALL (7) accepts every activity, even one with no media items.
        if (type == ALL) {
            return true;
        }
        if (act.getItemList() != null) {
            for (ActivityItem item : act.getItemList()) {
                // Item type 0 passes when bit 1 is set, and type 1 when bit 2 is set; no other
                // item type is tested. For example, filter 3 keeps an activity whose only item is
                // of type 1.
                if (item != null && item.getType() != null
                        && ((item.getType() == 0 && (type & 1) != 0) || (item.getType() == 1 && (type & 2) != 0))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static List<Activity> filter(List<Activity> list, int type) {
        // A null list stays null, and the ALL filter returns the very same list rather than a
        // copy. Any other filter builds a new list and drops null entries.
        if (list == null || type == ALL) {
            return list;
        }
        List<Activity> out = new ArrayList<>();
        for (Activity a : list) {
            if (a != null && hasMedia(a, type)) {
                out.add(a);
            }
        }
        return out;
    }

    private void startUploadIfOnline() {
        // Uploads start only when there is a context and a network; otherwise they wait for a
        // later startUpload call.
        if (context != null && BTNetWorkUtils.networkIsAvailable(context)) {
            startUpload();
        }
    }

    private static void post(String name, Bundle data) {
        Message msg = Message.obtain();
        // Posts a message under an API path name, with arg1 set to 0 and the bundle, for actions
        // finished on the device with no server request. deleteActivity, replyComment,
        // deleteComment and addQuickLike post under the same path names that their requests use.
        msg.arg1 = 0;
        if (data != null) {
            msg.setData(data);
        }
        BTEngine.singleton().getMessageLooper().sendMessage(name, msg);
    }

    /** A new id for a local activity: the current time, kept above the last one given. */
    public static synchronized long generateActivityId() {
        // For example, lastActivityId 1000 with a clock reading of 1000, or 990 after the clock
        // moved back, gives 1001. Ids therefore strictly increase within the process, even when
        // two calls fall in the same millisecond.
        long id = System.currentTimeMillis();
        if (id <= lastActivityId) {
            id = lastActivityId + 1;
        }
        lastActivityId = id;
        return id;
    }

    /** A local state above 0 marks what is not yet on the server. */
    public static boolean isLocal(int local) {
        // Zero and negative states such as -1 count as not local here, although getActLocalState
        // still counts -1 as unsent.
        return local > 0;
    }

    public static boolean isLocal(Activity activity) {
        // Null-safe: a null activity or a null state is not local.
        return activity != null && activity.getLocal() != null && isLocal(activity.getLocal());
    }

    public static boolean isLocal(ActivityItem item) {
        return item != null && item.getLocal() != null && isLocal(item.getLocal());
    }

    public void startUpload() {
        // Starts the uploader with no network or context check, unlike startUploadIfOnline.
        activityUploader.start();
    }

    // ---- activities being picked for upload

    public void addPreUploadActis(ArrayList<Activity> acts) {
        // Replaces the contents but keeps the same list object, so a list obtained earlier from
        // getPreUploadActis sees the change.
        clearPreUploadActis();
        addPreUploadActisWithOutClear(acts);
    }

    public void addPreUploadActisWithOutClear(ArrayList<Activity> acts) {
        // A null list is ignored; entries are appended as given, nulls and duplicates included.
        if (acts == null) {
            return;
        }
        if (preUploadActis == null) {
            preUploadActis = new ArrayList<>();
        }
        preUploadActis.addAll(acts);
    }

    public void addPreUploadActi(Activity act) {
        if (act == null) {
            return;
        }
        if (preUploadActis == null) {
            preUploadActis = new ArrayList<>();
        }
        preUploadActis.add(act);
    }

    public ArrayList<Activity> getPreUploadActis() {
        // Returns the live list, possibly null, not a copy.
        return preUploadActis;
    }

    public void clearPreUploadActis() {
        if (preUploadActis != null) {
            preUploadActis.clear();
        }
    }

    /**
     * Linear search for the first entry with that actid; returns -1 when the list is null or holds
     * no match.
     */
    private int indexOfPreUpload(long actId) {
        if (preUploadActis != null) {
            for (int i = 0; i < preUploadActis.size(); i++) {
                if (sameAct(preUploadActis.get(i), actId)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public Activity findPreUploadAct(long actId) {
        int i = indexOfPreUpload(actId);
        return i < 0 ? null : preUploadActis.get(i);
    }

    public void deletePreUploadAct(long actId) {
        int i = indexOfPreUpload(actId);
        // Removes only the first match.
        if (i >= 0) {
            preUploadActis.remove(i);
        }
    }

    /** Replaces the entry in place; an activity not in the list is not added. */
    public void updatePreUploadAct(Activity act) {
        // Without an actid there is nothing to match, so the call does nothing.
        if (act == null || act.getActid() == null) {
            return;
        }
        int i = indexOfPreUpload(act.getActid());
        if (i >= 0) {
            preUploadActis.set(i, act);
        }
    }

    // ---- the cached lists

    private static boolean sameAct(Activity a, long actid) {
        // actid is a primitive long, so a.getActid() is unboxed and compared by value, not by Long
        // identity.
        return a != null && a.getActid() != null && a.getActid() == actid;
    }

    public Activity findActivity(long bid, long actid) {
        // Searches every cached list of the baby, the first-time list included, and returns the
        // first match by actid.
        synchronized (containers) {
            BabyActs a = containers.get(bid);
            if (a != null) {
                for (List<Activity> list : a.all()) {
                    if (list != null) {
                        for (Activity act : list) {
                            if (sameAct(act, actid)) {
                                return act;
                            }
                        }
                    }
                }
            }
        }
        // On a cache miss, the database copy is used only when its BID equals the given bid, and
        // it is not put into the cache.
        Activity act = ActivityDao.Instance().queryActivity(actid);
        return act != null && act.getBID() != null && act.getBID() == bid ? act : null;
    }

    /** Puts the new copy in place of the old one in the baby's cached lists. */
    public void updateActivity(Activity local, Activity activity, int oldListId, int newListId) {
        // The old copy's BID and actid are needed to find the lists.
        if (local == null || activity == null || local.getBID() == null || local.getActid() == null) {
            return;
        }
        synchronized (containers) {
            BabyActs a = containers.get(local.getBID());
            if (a == null) {
                return;
            }
            // Every entry with the old actid, in every list key, gets the new object; an activity
            // that is not cached is not added. Passing the same object twice, as the reply
            // handlers do, swaps that instance in wherever an equal actid is cached.
            for (List<Activity> list : a.all()) {
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        if (sameAct(list.get(i), local.getActid())) {
                            list.set(i, activity);
                        }
                    }
                }
            }
        }
    }

    public void updateActivityStatus(long bid, long actid, int status, int oldListId, int newListId) {
        // Changes the state only on the object that findActivity returns; nothing is written to
        // the database, so a copy found only in the database keeps its old state.
        Activity act = findActivity(bid, actid);
        if (act != null) {
            act.setLocal(status);
        }
    }

    private void removeInCache(Activity activity) {
        if (activity == null || activity.getBID() == null || activity.getActid() == null) {
            return;
        }
        synchronized (containers) {
            BabyActs a = containers.get(activity.getBID());
            if (a == null) {
                return;
            }
            for (List<Activity> list : a.all()) {
                if (list != null) {
                    // Walks backwards so that removing index i does not shift the next element to
                    // be checked.
                    for (int i = list.size() - 1; i >= 0; i--) {
                        if (sameAct(list.get(i), activity.getActid())) {
                            list.remove(i);
                        }
                    }
                }
            }
        }
    }

    /** A new activity goes first in the baby's lists of all months whose filter it passes. */
    public void addActivityInCache(Activity activity) {
        if (activity == null || activity.getBID() == null) {
            return;
        }
        // acts() takes the lock on its own and creates the BabyActs if it is missing, before the
        // loop below locks again.
        BabyActs a = acts(activity.getBID());
        synchronized (containers) {
            for (String k : a.lists.keySet()) {
                List<Activity> list = a.lists.get(k);
                // The filter is the number after the last dash: "0-0-3" gives 3.
                int type = Integer.parseInt(k.substring(k.lastIndexOf('-') + 1));
                // Only the newest lists, whose keys start with "0-0-", receive the activity, at
                // index 0; month lists stay as loaded until refreshed. For example, with "0-0-7"
                // and "0-0-2" cached, an activity with only a photo item goes into "0-0-7" alone.
                if (k.startsWith("0-0-") && list != null && hasMedia(activity, type)) {
                    list.add(0, activity);
                }
            }
        }
    }

    public void removeActivitiesInCache(long bid) {
        synchronized (containers) {
            // Drops everything cached for the bid: lists, flags, month and media counts, and first
            // times.
            containers.remove(bid);
        }
    }

    public List<Activity> getActivityList(long bid, int year, int month) {
        return getActivityList(bid, year, month, ALL);
    }

    /** The cached list, else the stored one (at most a page, which is then cached). */
    public List<Activity> getActivityList(long bid, int year, int month, int type) {
        // A cache hit returns the live cached list itself, which later updates keep changing.
        BabyActs a = acts(bid);
        String k = key(year, month, type);
        synchronized (containers) {
            List<Activity> list = a.lists.get(k);
            if (list != null) {
                return list;
            }
        }
        long[] range = monthRange(year, month);
        List<Activity> list = new ArrayList<>();
        // Only the newest list (year and month 0) starts with the local activities, which are not
        // limited in number; stored ones follow, cut to 20. For example, 3 local and 25 stored
        // give 23 entries with more set to true, while 3 local and 19 stored give 22 entries with
        // more set to false.
        if (year == 0 && month == 0) {
            List<Activity> local = ActivityDao.Instance().queryLocalActivityList(bid);
            if (local != null) {
                list.addAll(filter(local, type));
            }
        }
        List<Activity> stored = filter(ActivityDao.Instance().queryActivityList(bid, range[0], range[1], null), type);
        if (stored != null) {
            // subList is a view, but addAll copies its elements, so the cached list does not
            // depend on the stored list.
            list.addAll(stored.size() > PAGE ? stored.subList(0, PAGE) : stored);
        }
        // An empty result is not cached, so the next call queries the database again.
        if (!list.isEmpty()) {
            synchronized (containers) {
                a.lists.put(k, list);
                a.more.put(k, stored != null && stored.size() >= PAGE);
            }
        }
        return list;
    }

    public int refreshActivityList(long bid, String scope, int year, int month) {
        return requestActivityList(bid, scope, year, month, ALL, true);
    }

    public int refreshActivityList(long bid, String scope, int year, int month, int type) {
        return requestActivityList(bid, scope, year, month, type, true);
    }

    public int requestMoreActivity(long bid, String scope, int year, int month) {
        return requestActivityList(bid, scope, year, month, ALL, false);
    }

    public int requestMoreActivity(long bid, String scope, int year, int month, int type) {
        return requestActivityList(bid, scope, year, month, type, false);
    }

    /**
     * A page of 20 activities of the month (year and month 0: the newest), from the top on a
     * refresh, else before the oldest one loaded. The server's copies replace the stored ones of
     * the span they cover.
     */
    private int requestActivityList(final long bid, String scope, final int year, final int month, final int type, boolean refresh) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        params.put("scope", scope);
        params.put("count", PAGE);
        // With ALL, no media flags are sent; any other filter sends all three flags, from bits 1,
        // 2 and 4. For example, type 3 sends hasPhoto and hasVideo as true and hasAudio as false.
        if (type != ALL) {
            params.put("hasPhoto", (type & 1) != 0);
            params.put("hasVideo", (type & 2) != 0);
            params.put("hasAudio", (type & 4) != 0);
        }
        long[] range = monthRange(year, month);
        long end = range[1];
        // A more request pages backwards. end becomes the oldest cached activity's time minus 1
        // ms, so that activity is not fetched again. With nothing cached, or no time on the last
        // entry, the call turns into a refresh.
        if (!refresh) {
            List<Activity> list = acts(bid).lists.get(key(year, month, type));
            Activity last = list != null && !list.isEmpty() ? list.get(list.size() - 1) : null;
            if (last != null && last.getActiTime() != null) {
                end = last.getActiTime().getTime() - 1;
            } else {
                refresh = true;
            }
        }
        // Only positive bounds are sent: year and month 0 send no start, and a refresh of them
        // sends no end either.
        if (range[0] > 0) {
            params.put("start", range[0]);
        }
        if (end > 0) {
            params.put("end", end);
        }
        // Copies into finals for the anonymous listener, because refresh may have changed above.
        final boolean isRefresh = refresh;
        final long start = range[0];
        final long endTime = end;
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
                if (rc != 0 || data == null) {
                    return;
                }
                List<Activity> list = ((ActivityListRes) data).getList();
                // Works out the span the reply covers. A full page of 20 reaches only down to its
                // oldest activity's time, so older stored rows outside it stay. A shorter page
                // covers the whole range down to the month start.
                long from = start;
                if (list != null && list.size() >= PAGE && list.get(list.size() - 1).getActiTime() != null) {
                    from = list.get(list.size() - 1).getActiTime().getTime();
                }
                // Only unfiltered pages are written, because a filtered page does not hold every
                // activity of its span.
                if (type == ALL) {
                    ActivityDao.Instance().replace(bid, list, from, endTime);
                }
                if (isRefresh) {
                    // The refresh time is kept per year, month and filter; more pages leave it
                    // unchanged.
                    RefreshTimeDao.Instance().replaceActivityRefreshTime(bid, year, month, type, System.currentTimeMillis());
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                if (rc == 0 && data != null) {
                    ActivityListRes res = (ActivityListRes) data;
                    List<Activity> list = res.getList();
                    BabyActs a = acts(bid);
                    String k = key(year, month, type);
                    synchronized (containers) {
                        // A refresh starts a new list and, for the newest list, puts the local
                        // activities first again. A more request appends to the cached list, or
                        // starts one if there is none.
                        List<Activity> cached = isRefresh ? null : a.lists.get(k);
                        if (cached == null) {
                            cached = new ArrayList<>();
                            if (isRefresh && year == 0 && month == 0) {
                                List<Activity> local = ActivityDao.Instance().queryLocalActivityList(bid);
                                if (local != null) {
                                    cached.addAll(filter(local, type));
                                }
                            }
                            a.lists.put(k, cached);
                        }
                        if (list != null) {
                            cached.addAll(list);
                        }
                        // The flag follows the last page only: 20 items set it, and fewer items or
                        // a null list clear it.
                        a.more.put(k, list != null && list.size() >= PAGE);
                    }
                }
                // The bundle keys are filled whatever the result code.
                bundle.putLong("bid", bid);
                bundle.putInt("year", year);
                bundle.putInt("month", month);
                bundle.putInt("type", type);
                bundle.putBoolean("refresh", isRefresh);
            }
        };
        return mRPCClient.runGetHttps(IActivity.APIPATH_GET, params, ActivityListRes.class, listener, null);
    }

    public boolean hasMoreActivityOnCloud(long bid, int year, int month) {
        return hasMoreActivityOnCloud(bid, year, month, ALL);
    }

    public boolean hasMoreActivityOnCloud(long bid, int year, int month, int type) {
        // Reads the flag outside the lock; an unknown key gives false.
        Boolean more = acts(bid).more.get(key(year, month, type));
        return more != null && more;
    }

    public long getActivityRefreshTime(long bid, int year, int month, int type) {
        // The unfiltered time is read through the three-argument query, and any other filter
        // through the query that also takes the type.
        return type == ALL ? RefreshTimeDao.Instance().queryActivityRefreshTime(bid, year, month)
                : RefreshTimeDao.Instance().queryActivityRefreshTime(bid, year, month, type);
    }

    public boolean needRefreshActivity(long bid, int year, int month) {
        // Uses the unfiltered refresh time.
        return isExpired(RefreshTimeDao.Instance().queryActivityRefreshTime(bid, year, month));
    }

    public boolean needRefreshActivity(long bid, int year, int month, int type) {
        return isExpired(getActivityRefreshTime(bid, year, month, type));
    }

    /** The activities of an invitation (before the invitee joins the baby). */
    public int requestActivityListByInvId(final long invId) {
        // The reply is neither stored nor cached here; only invId is added to the bundle.
        HashMap<String, Object> params = new HashMap<>();
        params.put("invId", invId);
        params.put("count", PAGE);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                bundle.putLong("invId", invId);
            }
        };
        return mRPCClient.runGetHttps(IActivity.APIPATH_ACTIVITY_GET_BY_INVITATION, params, ActivityListRes.class, listener, null);
    }

    /** The baby's activities between two times, for a photo book. */
    public int requestBookActivityList(final long bid, long start, long end) {
        // No count is sent, and the reply is not stored or cached here; only bid goes into the
        // bundle.
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        params.put("start", start);
        params.put("end", end);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                bundle.putLong("bid", bid);
            }
        };
        return mRPCClient.runGetHttps("/acti/get/for/print/photobook", params, ActivityListRes.class, listener, null);
    }

    /** One activity, as its shared link names it (with its baby's name and the user's right); the stored copy is replaced by the server's. */
    public int requestActivityInfo(final long bid, final long actid, String secret) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        params.put("actid", actid);
        params.put("secret", secret);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
                if (rc == 0 && data != null) {
                    Activity act = ((ActivitySharedRes) data).getActivity();
                    // Updates first; if no row was updated (a count of 0 or less), the activity is
                    // inserted.
                    if (act != null && ActivityDao.Instance().update(act) <= 0) {
                        ActivityDao.Instance().insert(act);
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                if (rc == 0 && data != null) {
                    Activity act = ((ActivitySharedRes) data).getActivity();
                    if (act != null) {
                        // The server copy replaces cached entries with its actid; it is not added
                        // to lists that lack it.
                        updateActivity(act, act, 0, 0);
                    }
                }
                bundle.putLong("bid", bid);
                bundle.putLong("actid", actid);
            }
        };
        return mRPCClient.runGetHttps(IActivity.APIPATH_SHARED_ACTI_INFO_GET, params, ActivitySharedRes.class, listener, null);
    }

    // ---- local activities

    public List<Activity> getLocalActivityList(long bid) {
        return ActivityDao.Instance().queryLocalActivityList(bid);
    }

    public List<Activity> getLocalAndLastRunUploadActivityList(long bid) {
        return ActivityDao.Instance().queryLocalAndLastRunActivityList(bid);
    }

    public List<Activity> getLocalAndLastUploadActivityList(long bid, int type) {
        // The same list, filtered by media type; ALL returns the DAO's list as is.
        return filter(ActivityDao.Instance().queryLocalAndLastRunActivityList(bid), type);
    }

    /**
     * Counts of the baby's local activities in the order unsent, paused, uploading, failed (the
     * local states as LitClassMgr counts them).
     */
    public int[] getActLocalState(long bid, boolean lastRun) {
        List<Activity> acts = lastRun ? getLocalAndLastRunUploadActivityList(bid) : getLocalActivityList(bid);
        int unsent = 0, pause = 0, upload = 0, failed = 0;
        if (acts != null) {
            for (Activity act : acts) {
                if (act == null) {
                    continue;
                }
                Integer local = act.getLocal();
                // For example, states null, 1, 5 and 2 with no network give {1, 1, 1, 1}. States
                // 0, 4 or any other value not tested here are counted nowhere.
                if (local == null || local == -1) {
                    unsent++;
                } else if (local == 3 || local == 6) {
                    pause++;
                } else if (local == 1) {
                    upload++;
                } else if (local == 5) {
                    // State 5 counts as uploading only while a context exists and the network is
                    // available, and as paused otherwise.
                    if (context != null && BTNetWorkUtils.networkIsAvailable(context)) {
                        upload++;
                    } else {
                        pause++;
                    }
                } else if (local == 2) {
                    failed++;
                }
            }
        }
        return new int[]{unsent, pause, upload, failed};
    }

    /** Stores a new activity and its photo and video files; upload starts now when asked. */
    public boolean addActivity(Activity activity, boolean uploadNow) {
        // Stores first. The cache gets the activity only after a successful insert, and
        // addActivityInDb is told not to start the upload itself.
        if (!addActivityInDb(activity, false)) {
            return false;
        }
        addActivityInCache(activity);
        if (uploadNow) {
            activityUploader.resetLastProgressState();
            startUploadIfOnline();
        }
        return true;
    }

    /** Stores the activity and its cloud files; startUpload starts the uploader afterwards. */
    public boolean addActivityInDb(Activity activity, boolean startUpload) {
        // A null activity, or an insert count of 0 or less, returns false and stores no files.
        if (activity == null || ActivityDao.Instance().insert(activity) <= 0) {
            return false;
        }
        List<CloudFile> files = new ArrayList<>();
        if (activity.getItemList() != null && activity.getActid() != null) {
            for (ActivityItem it : activity.getItemList()) {
                // Adds one CloudFile per item of type 0 or 1, the two types hasMedia checks. The
                // filename is the source path parsed from the item's data, or null if that data
                // cannot be parsed.
                if (it != null && it.getType() != null && (it.getType() == 0 || it.getType() == 1)) {
                    LocalFileData lfd = FileDataUtils.createLocalFileData(it.getData());
                    CloudFile cf = new CloudFile();
                    cf.actId = activity.getActid();
                    cf.filename = lfd != null ? lfd.getSrcFilePath() : null;
                    files.add(cf);
                }
            }
        }
        // The files go in one batch insert, which is skipped when there are none, for example when
        // the activity has no actid.
        if (!files.isEmpty()) {
            CloudFileDao.Instance().insert(files);
        }
        if (startUpload) {
            startUploadIfOnline();
        }
        return true;
    }

    /** A local draft is updated in place, a server activity stored anew; the uploader takes it up. */
    public boolean editActivity(Activity oldAct, Activity newAct, int year, int month) {
        if (oldAct == null || newAct == null) {
            return false;
        }
        // A local draft row is updated in place. For a server activity, the old row is deleted and
        // the new one inserted, and a failed insert returns false before the cache or the uploader
        // are touched.
        if (isLocal(oldAct)) {
            ActivityDao.Instance().update(newAct);
        } else {
            ActivityDao.Instance().deleteAt(oldAct);
            if (ActivityDao.Instance().insert(newAct) <= 0) {
                return false;
            }
        }
        // A changed activity time may move the activity out of its place, so it is removed from
        // every list and re-added only to the newest lists. The same time, or a null old time,
        // swaps it in place instead.
        if (oldAct.getActiTime() != null && !oldAct.getActiTime().equals(newAct.getActiTime())) {
            removeInCache(oldAct);
            addActivityInCache(newAct);
        } else {
            updateActivity(oldAct, newAct, year, month);
        }
        // Then the uploader is given the new copy, removeFile is called for its actid, and the
        // progress state is reset before an upload start is tried.
        activityUploader.updateActivityAfterEditDone(newAct);
        activityUploader.removeFile(newAct.getActid());
        activityUploader.resetLastProgressState();
        startUploadIfOnline();
        return true;
    }

    /** Marks the activity and its files to be sent again. */
    public boolean reuploadActivity(Activity activity) {
        if (activity == null) {
            return false;
        }
        // The activity goes to state 1. Items already at 0 keep that state, and every other
        // non-null item state becomes 1, so only unsent items are sent again.
        activity.setLocal(1);
        if (activity.getItemList() != null) {
            for (ActivityItem item : activity.getItemList()) {
                if (item != null && item.getLocal() != null && item.getLocal() != 0) {
                    item.setLocal(1);
                }
            }
        }
        // If the database update changes no row, false is returned and the uploader is not
        // touched.
        if (ActivityDao.Instance().update(activity) <= 0) {
            return false;
        }
        activityUploader.deleteActivity(activity);
        startUploadIfOnline();
        return true;
    }

    /** Asks the uploader to hold a local activity for editing; 0 when it may be edited. */
    public int requestEditLocalActivity(long bid, long actid) {
        // Only when the uploader returns 0 is the cached copy put in state 6, which
        // getActLocalState counts as paused and cancelEditLocalActivity expects.
        int ret = activityUploader.requestEditLocalActivity(actid);
        if (ret == 0) {
            Activity act = findActivity(bid, actid);
            if (act != null) {
                act.setLocal(6);
            }
        }
        // The uploader is started whatever the result, without the network check.
        startUpload();
        return ret;
    }

    /** An activity left in editing (6) goes back to waiting (1) and is uploaded again. */
    public void cancelEditLocalActivity(long bid, long actid) {
        // Falls back to the database copy when the activity is not cached.
        Activity act = findActivity(bid, actid);
        if (act == null) {
            act = ActivityDao.Instance().queryActivity(actid);
        }
        // Only an activity in state 6 is changed; any other state, or a missing activity, returns
        // at once.
        if (act == null || act.getLocal() == null || act.getLocal() != 6) {
            return;
        }
        // Items at state 0 stay at 0, and other non-null item states go back to 1, like the
        // activity.
        act.setLocal(1);
        if (act.getItemList() != null) {
            for (ActivityItem item : act.getItemList()) {
                if (item != null && item.getLocal() != null && item.getLocal() != 0) {
                    item.setLocal(1);
                }
            }
        }
        // The row is written before the uploader and the notification see the change.
        ActivityDao.Instance().update(act);
        activityUploader.updateActivityAfterEditDone(act);
        activityUploader.removeFile(act.getActid());
        activityUploader.postActivityNotification(act, false, false);
        startUploadIfOnline();
    }

    public void deleteUploadedProgress(long bid, long actId) {
        FileUploadBaseRunnable.deleteUploadedProgress(bid, actId);
    }

    /**
     * A local activity is dropped on the device only; a server one is deleted there first. Both
     * are announced under "/acti/del/single".
     */
    public int deleteActivity(final Activity activity, final int year, final int month) {
        // Without an actid or a BID, nothing is done and 0 is returned.
        if (activity == null || activity.getActid() == null || activity.getBID() == null) {
            return 0;
        }
        final long actid = activity.getActid();
        final long bid = activity.getBID();
        if (isLocal(activity)) {
            // For a local activity, the uploader is told first; then the row, its cloud files and
            // its cached entries go, and the result is posted at once. 1 is returned without any
            // request.
            activityUploader.deleteActivity(activity);
            ActivityDao.Instance().deleteAt(activity);
            CloudFileDao.Instance().deleteByActId(actid);
            removeInCache(activity);
            Bundle b = new Bundle();
            b.putLong("bid", bid);
            b.putLong("actid", actid);
            post("/acti/del/single", b);
            return 1;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        params.put("actid", actid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
                // Rows are removed only when the server accepts (rc 0); on failure the activity
                // stays everywhere.
                if (rc == 0) {
                    ActivityDao.Instance().delete(actid);
                    CloudFileDao.Instance().deleteByActId(actid);
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                if (rc == 0) {
                    // The cache is cleared only on success, while the bundle is filled either way,
                    // with year and month included only on this server path.
                    removeInCache(activity);
                }
                bundle.putLong("bid", bid);
                bundle.putLong("actid", actid);
                bundle.putInt("year", year);
                bundle.putInt("month", month);
            }
        };
        return mRPCClient.runPostHttps("/acti/del/single", params, null, CommonRes.class, listener);
    }

    public void deleteActivityByBid(long bid) {
        ActivityDao.Instance().deleteByBid(bid);
    }

    /** Drops the baby's activities from the database and stops uploading its local ones. */
    public void removeActivitiesInDbAndCancelUpload(long bid) {
        // Queries the local activities of all babies and keeps those whose BID equals bid; each
        // gets removeFile before the baby's rows are deleted. The in-memory cache is left to
        // removeActivitiesInCache.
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
            // Stores a copy, so later changes to the caller's list do not show here. A null list
            // maps to null, which getSyncBidListByActId returns just as for a missing entry.
            syncBidMap.put(actid, bids == null ? null : new ArrayList<>(bids));
        }
    }

    public List<Long> getSyncBidListByActId(long actid) {
        synchronized (syncBidMap) {
            // Returns the stored list itself, not a copy.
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

    // ---- comments and quick likes

    public List<Comment> getLocalComments(long actid) {
        return LocalActCommentDao.Instance().queryComments(actid);
    }

    public List<Comment> getLocalCommentList(long actid) {
        return getLocalComments(actid);
    }

    public List<QuickLike> getLocalQuickLikes(long actid) {
        return LocalActQuickLikeDao.Instance().queryQuicks(actid);
    }

    public List<QuickLike> getLocalQuickLikeList(long actid) {
        return getLocalQuickLikes(actid);
    }

    public int requestCommentList(Activity activity, long startId, final boolean refresh) {
        // A null or local activity has no server comments, so 0 is returned without a request.
        if (activity == null || isLocal(activity)) {
            return 0;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("actid", activity.getActid());
        params.put("secret", activity.getSecret());
        if (startId > 0) {
            // Comments are asked for in ascending order from startId + 1, so the page starts after
            // the last one held: startId 100 asks from 101. A startId of 0 or below sends no
            // start.
            params.put("start", startId + 1);
        }
        params.put("count", PAGE);
        params.put("order", "ASC");
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                // The reply is not stored here; the bundle passes the page size and whether this
                // was a refresh.
                bundle.putInt("count", PAGE);
                bundle.putBoolean("refresh", refresh);
            }
        };
        return mRPCClient.runGetHttps(IActivity.APIPATH_COMMENT_GET, params, CommentListRes.class, listener, null);
    }

    /**
     * Keeps the comment under a negative local id until the server has it; on an activity that is
     * itself still local it waits for the activity's upload (startUploadLocalComment).
     */
    public long replyComment(Activity activity, Comment comment, int year, int month, boolean fromBackground,
                             final boolean fromNotify, final boolean fromDynamic) {
        if (activity == null || comment == null) {
            return 0;
        }
        // localId is what callers get back and what the reply handler uses to delete the local
        // row.
        long localId;
        // A background resend reuses the comment's stored id and does not insert it again. Any
        // other call gives the comment the negated request id and stores it, with year and month,
        // in LocalActCommentDao.
        if (fromBackground && comment.getId() != null) {
            localId = comment.getId();
        } else {
            localId = -mRPCClient.generateRequestID();
            comment.setId(localId);
            LocalActCommentDao.Instance().insertComment(new ActiListItem.CommentEx(activity, comment, year, month));
        }
        // On a local activity no request is made; the comment waits in the local table, and the
        // add path is posted with only the from flag.
        if (isLocal(activity)) {
            Bundle b = new Bundle();
            b.putBoolean("from", fromNotify);
            post(IActivity.APIPATH_REPLY_COMMENT_ADD, b);
            return localId;
        }
        sendComment(activity, comment, localId, fromBackground, fromNotify, fromDynamic);
        return localId;
    }

    private void sendComment(final Activity activity, final Comment comment, final long localId, final boolean fromBackground,
                             final boolean fromNotify, final boolean fromDynamic) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("actid", activity.getActid());
        params.put("secret", activity.getSecret());
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
                // rc 0 or 1005 removes the local copy; any other code keeps it for
                // startUploadLocalComment to send again.
                if (rc == 0 || rc == 1005) {
                    LocalActCommentDao.Instance().deleteComment(activity.getActid(), localId);
                }
                // On success, the server's comment is appended and the count grows by one, with
                // null counted as 0. The activity is then written to the database and to MsgMgr's
                // stored and cached messages.
                if (rc == 0 && data != null && ((CommentRes) data).getComment() != null) {
                    List<Comment> list = activity.getCommentList();
                    if (list == null) {
                        list = new ArrayList<>();
                        activity.setCommentList(list);
                    }
                    list.add(((CommentRes) data).getComment());
                    activity.setCommentNum((activity.getCommentNum() == null ? 0 : activity.getCommentNum()) + 1);
                    ActivityDao.Instance().update(activity);
                    MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
                    msgMgr.updateUserMsgByActIdInDb(activity);
                    msgMgr.updateUserMsgByActIdInCache(activity);
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                // commentid stays 0 unless the server returned a comment with an id, while
                // lcommentid is always the local id.
                long rid = 0;
                if (rc == 0 && data != null && ((CommentRes) data).getComment() != null
                        && ((CommentRes) data).getComment().getId() != null) {
                    rid = ((CommentRes) data).getComment().getId();
                    // On success, cached entries with this actid are swapped for this activity
                    // object, the one the handlers change.
                    updateActivity(activity, activity, 0, 0);
                }
                bundle.putLong("actid", activity.getActid());
                bundle.putLong("lcommentid", localId);
                bundle.putLong("commentid", rid);
                bundle.putBoolean("from", fromNotify);
                bundle.putBoolean("from_baby_dynamic", fromDynamic);
                bundle.putBoolean("from_background", fromBackground);
            }
        };
        mRPCClient.runPostHttps(IActivity.APIPATH_REPLY_COMMENT_ADD, params, comment, CommentRes.class, listener);
    }

    /** A negative (local) comment id or a local activity is deleted on the device only. */
    public int deleteComment(final Activity activity, final long commentId, int year, int month,
                             final boolean fromNotify, final boolean fromDynamic) {
        if (activity == null) {
            return 0;
        }
        // The local copy is deleted first, whatever happens next.
        LocalActCommentDao.Instance().deleteComment(activity.getActid(), commentId);
        // A negative id was never sent, and a local activity has no server comments, so both cases
        // end on the device with a post and return 1.
        if (commentId < 0 || isLocal(activity)) {
            Bundle b = new Bundle();
            b.putLong("actid", activity.getActid());
            b.putLong("commentId", commentId);
            b.putBoolean("from", fromNotify);
            post(IActivity.APIPATH_COMMENT_DELETE, b);
            return 1;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", commentId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
                if (rc != 0) {
                    return;
                }
                List<Comment> list = activity.getCommentList();
                if (list != null) {
                    // Only the first comment with that id is removed from the in-memory list.
                    for (int i = 0; i < list.size(); i++) {
                        Comment c = list.get(i);
                        if (c != null && c.getId() != null && c.getId() == commentId) {
                            list.remove(i);
                            break;
                        }
                    }
                }
                // The count never goes below 0: a null count or a count of 0 stays 0.
                activity.setCommentNum(Math.max(0, (activity.getCommentNum() == null ? 0 : activity.getCommentNum()) - 1));
                ActivityDao.Instance().update(activity);
                MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
                msgMgr.updateUserMsgByActIdInDb(activity);
                msgMgr.updateUserMsgByActIdInCache(activity);
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                if (rc == 0) {
                    updateActivity(activity, activity, 0, 0);
                }
                bundle.putLong("commentId", commentId);
                bundle.putLong("actid", activity.getActid());
                bundle.putBoolean("from", fromNotify);
                bundle.putBoolean("from_baby_dynamic", fromDynamic);
            }
        };
        return mRPCClient.runPostHttps(IActivity.APIPATH_COMMENT_DELETE, params, null, CommonRes.class, listener);
    }

    /**
     * Adds (or changes) the user's quick like; a like of type 0 on an existing one removes it.
     * Kept locally until the server has it, like comments.
     */
    public long addQuickLike(final Activity activity, final QuickLike quickLike, int year, int month, boolean fromBackground,
                             final boolean fromNotify, final boolean fromDynamic) {
        if (activity == null || quickLike == null) {
            return 0;
        }
        // The local id is the like's own id if it has one, else the negated request id. Unlike in
        // replyComment, the like's id field is not set to it.
        long localId = quickLike.getId() != null ? quickLike.getId() : -mRPCClient.generateRequestID();
        // A background resend is already in the local table, so it is not inserted again.
        if (!fromBackground) {
            LocalActQuickLikeDao.Instance().insertQuick(new ActiListItem.QuickLikeEx(activity, quickLike, year, month));
        }
        if (isLocal(activity)) {
            Bundle b = new Bundle();
            b.putBoolean("from", fromNotify);
            post(IActivity.APIPATH_QUICKLIKE_ADD, b);
            return localId;
        }
        // A null owner is treated as 0, both for the local delete and for the list match below.
        final long owner = quickLike.getOwner() == null ? 0 : quickLike.getOwner();
        HashMap<String, Object> params = new HashMap<>();
        params.put("actid", activity.getActid());
        params.put("secret", activity.getSecret());
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
                if (rc == 0 || rc == 1005) {
                    // As with comments, rc 0 or 1005 removes the local copy; the delete is keyed
                    // by actid, the like's id (0 if null) and owner.
                    LocalActQuickLikeDao.Instance().deleteQuickLike(activity.getActid(), quickLike.getId() == null ? 0 : quickLike.getId(), owner);
                }
                if (rc == 0) {
                    // The user's like takes the place of her earlier one; the same like again (9999) takes it back.
                    List<QuickLike> likes = activity.getLikeList() == null ? new ArrayList<QuickLike>() : new ArrayList<>(activity.getLikeList());
                    // Works on a copy and sets it back, so a list obtained earlier from the
                    // activity is not changed. Every earlier like by the same owner is removed.
                    for (int i = likes.size() - 1; i >= 0; i--) {
                        if (likes.get(i) != null && likes.get(i).getOwner() != null && likes.get(i).getOwner() == owner) {
                            likes.remove(i);
                        }
                    }
                    QuickLike saved = data == null ? null : ((QuickLikeRes) data).getQuickLike();
                    // A like whose type is QUICKLIKE_ITEM_DELETE is only removed. Otherwise the
                    // server's copy is added, or the sent like when the reply holds none.
                    if (quickLike.getType() == null || quickLike.getType() != ActiListItem.QUICKLIKE_ITEM_DELETE) {
                        likes.add(saved != null ? saved : quickLike);
                    }
                    activity.setLikeList(likes);
                    // The updated activity is written to the database, and the cache entries are
                    // swapped in afterResponse.
                    ActivityDao.Instance().update(activity);
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                if (rc == 0) {
                    updateActivity(activity, activity, 0, 0);
                }
                bundle.putLong("actid", activity.getActid());
                bundle.putLong("owner_id", owner);
                // A null type reaches listeners as 0.
                bundle.putInt("type", quickLike.getType() == null ? 0 : quickLike.getType());
                bundle.putBoolean("from", fromNotify);
                bundle.putBoolean("from_baby_dynamic", fromDynamic);
            }
        };
        mRPCClient.runPostHttps(IActivity.APIPATH_QUICKLIKE_ADD, params, quickLike, QuickLikeRes.class, listener);
        return localId;
    }

    /** Sends the comments and likes kept locally whose activity has reached the server. */
    public void startUploadLocalComment() {
        // These are background resends, so stored ids are reused and nothing is inserted twice.
        // Entries whose activity is still local are skipped and wait for a later call.
        List<ActiListItem.CommentEx> comments = LocalActCommentDao.Instance().queryAllComments();
        if (comments != null) {
            for (ActiListItem.CommentEx ex : comments) {
                if (ex != null && ex.getActivity() != null && ex.getComment() != null && !isLocal(ex.getActivity())) {
                    replyComment(ex.getActivity(), ex.getComment(), ex.getYear(), ex.getMonth(), true, false, false);
                }
            }
        }
        List<ActiListItem.QuickLikeEx> likes = LocalActQuickLikeDao.Instance().queryAllQuickLikes();
        if (likes != null) {
            for (ActiListItem.QuickLikeEx ex : likes) {
                if (ex != null && ex.getActivity() != null && ex.getQuickLike() != null && !isLocal(ex.getActivity())) {
                    addQuickLike(ex.getActivity(), ex.getQuickLike(), ex.getYear(), ex.getMonth(), true, false, false);
                }
            }
        }
    }

    // ---- liked items

    public boolean isFavor(long bid, long actid, long itemId) {
        // True when FavorFileDao holds a row for this bid, actid and itemId.
        return FavorFileDao.Instance().query(bid, actid, itemId) != null;
    }

    /** The activities with liked items, newest first. */
    public List<Activity> getFavActivityList(long bid) {
        List<Activity> list = new ArrayList<>();
        List<FavorFileDao.FavorItem> items = FavorFileDao.Instance().queryList(bid);
        if (items != null) {
            for (FavorFileDao.FavorItem item : items) {
                // Each activity appears once, at the position of its first liked item in the DAO's
                // order, and items whose activity findActivity cannot find are skipped. The
                // duplicate check scans the result list, so the work grows with the square of its
                // size.
                boolean added = false;
                for (Activity a : list) {
                    if (sameAct(a, item.actId)) {
                        added = true;
                        break;
                    }
                }
                if (!added) {
                    Activity act = findActivity(bid, item.actId);
                    if (act != null) {
                        list.add(act);
                    }
                }
            }
        }
        return list;
    }

    public long getFavRefreshTime(long bid, int year, int month, int type) {
        // Like the activity refresh time: the three-argument query for ALL, and the filtered query
        // otherwise.
        return type == ALL ? RefreshTimeDao.Instance().queryFavRefreshTime(bid, year, month)
                : RefreshTimeDao.Instance().queryFavRefreshTime(bid, year, month, type);
    }

    public boolean needRefreshFav(long bid, int year, int month, int type) {
        return isExpired(getFavRefreshTime(bid, year, month, type));
    }

    public int addFavorFiles(final long bid, final long actid, final long itemId, final long actiTime) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        params.put("actid", actid);
        params.put("itemid", itemId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
                // A row is added only when the server accepts and the item is not yet stored, so
                // repeated likes make one row.
                if (rc == 0 && !isFavor(bid, actid, itemId)) {
                    FavorFileDao.FavorItem item = new FavorFileDao.FavorItem();
                    item.bid = bid;
                    item.actId = actid;
                    item.itemId = itemId;
                    item.actiTime = actiTime;
                    FavorFileDao.Instance().insert(item);
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                bundle.putLong("bid", bid);
                bundle.putLong("actid", actid);
                bundle.putLong("itemid", itemId);
            }
        };
        return mRPCClient.runPostHttps(IActivity.APIPATH_ITEM_LIKE_ADD, params, null, CommonRes.class, listener);
    }

    public int deleteFavorFiles(final long bid, final long actid, final long itemId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        params.put("actid", actid);
        params.put("itemid", itemId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
                if (rc == 0) {
                    // The local row is removed only when the server accepts.
                    FavorFileDao.Instance().delete(bid, actid, itemId);
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                bundle.putLong("bid", bid);
                bundle.putLong("actid", actid);
                bundle.putLong("itemid", itemId);
            }
        };
        return mRPCClient.runPostHttps(IActivity.APIPATH_ITEM_LIKE_DEL, params, null, CommonRes.class, listener);
    }

    // ---- month counts

    public List<ActivityStatis> getStatisList(long bid, int year, int month) {
        BabyActs a = acts(bid);
        String k = year + "-" + month;
        synchronized (containers) {
            List<ActivityStatis> list = a.statis.get(k);
            if (list == null) {
                // The database is read while the lock is held. A non-empty result is cached; an
                // empty or null one is returned but not cached.
                list = ActivityStatisDao.Instance().queryStatisList(bid, year, month);
                if (list != null && !list.isEmpty()) {
                    a.statis.put(k, list);
                }
            }
            return list;
        }
    }

    public boolean needRefreshActivityStatis(long bid, int year, int month) {
        return isExpired(RefreshTimeDao.Instance().queryActivityStatisRefreshTime(bid, year, month));
    }

    public int refreshStatis(final long bid, final int year, final int month) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        // A year or month of 0 is left out of the request.
        if (year > 0) {
            params.put("year", year);
        }
        if (month > 0) {
            params.put("month", month);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
                if (rc == 0 && data != null) {
                    // The stored counts of that year and month are deleted before the reply's
                    // counts are inserted, and then the refresh time is set.
                    ActivityStatisDao.Instance().deleteAll(bid, year, month);
                    ActivityStatisDao.Instance().insert(((ActivityStatisListRes) data).getList(), year, month);
                    RefreshTimeDao.Instance().replaceActivityStatisRefreshTime(bid, year, month, System.currentTimeMillis());
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                if (rc == 0 && data != null) {
                    List<ActivityStatis> list = ((ActivityStatisListRes) data).getList();
                    synchronized (containers) {
                        // The cache gets a copy, or an empty list when the reply holds none;
                        // getStatisList then returns that empty cached list without a database
                        // read.
                        acts(bid).statis.put(year + "-" + month, list == null ? new ArrayList<ActivityStatis>() : new ArrayList<>(list));
                    }
                }
                bundle.putLong("bid", bid);
                bundle.putInt("year", year);
                bundle.putInt("month", month);
            }
        };
        return mRPCClient.runGetHttps(IActivity.APIPATH_STATIS_GET, params, ActivityStatisListRes.class, listener, null);
    }

    // ---- media (album) counts

    private static int mediaMode(boolean photo, boolean video) {
        // Both flags give 7 and photo alone gives 1; video alone, and also neither flag, give 2.
        if (photo && video) {
            return ALL;
        }
        return photo ? 1 : 2;
    }

    public List<ActivityStatis> getMediaStatisList(long bid, boolean photo, boolean video) {
        int mode = mediaMode(photo, video);
        BabyActs a = acts(bid);
        synchronized (containers) {
            List<ActivityStatis> list = a.mediaStatis.get(mode);
            // Unlike getStatisList, an empty cached list also triggers the database read. A
            // non-empty result also sets moreMediaStatis from its size.
            if (list == null || list.isEmpty()) {
                list = ActivityMediaStatisDao.Instance().queryStatisList(bid, mode);
                if (list != null && !list.isEmpty()) {
                    a.mediaStatis.put(mode, list);
                    a.moreMediaStatis = list.size() >= PAGE;
                }
            }
            return list;
        }
    }

    public int refreshMediaStatis(long bid, boolean photo, boolean video, boolean needCache) {
        return requestMediaStatis(bid, photo, video, true);
    }

    public int requestMoreMediaStatis(long bid, boolean photo, boolean video, boolean needCache) {
        return requestMediaStatis(bid, photo, video, false);
    }

    /** A page of month counts, from the newest on a refresh, else before the last month loaded. */
    private int requestMediaStatis(final long bid, boolean photo, boolean video, boolean refresh) {
        final int mode = mediaMode(photo, video);
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        params.put("count", PAGE);
        params.put("hasPhoto", photo);
        params.put("hasVideo", video);
        if (!refresh) {
            List<ActivityStatis> list = acts(bid).mediaStatis.get(mode);
            // Dates are year * 100 + month. The next page asks for the month before the last one
            // held: month 1 becomes month 12 of the previous year, and month 6 becomes month 5.
            // With nothing cached the year is 0, and the call turns into a refresh.
            Integer date = list != null && !list.isEmpty() ? list.get(list.size() - 1).getDate() : null;
            int year = date == null ? 0 : date / 100;
            int month = date == null ? 0 : date % 100;
            if (month == 1) {
                month = 12;
                year--;
            } else {
                month--;
            }
            if (year > 0 && month > 0) {
                params.put("year", year);
                params.put("month", month);
            } else {
                refresh = true;
            }
        }
        final boolean isRefresh = refresh;
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
                // Only a refresh writes the database, replacing all stored counts of the mode;
                // later pages live only in the cache. The refresh time is kept per bid and shared
                // by all modes.
                if (rc == 0 && data != null && isRefresh) {
                    ActivityMediaStatisDao.Instance().deleteByMode(bid, mode);
                    ActivityMediaStatisDao.Instance().insert(mode, ((ActivityStatisListRes) data).getList());
                    RefreshTimeDao.Instance().replaceMediaStatisRefreshTime(bid, System.currentTimeMillis());
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                if (rc == 0 && data != null) {
                    List<ActivityStatis> list = ((ActivityStatisListRes) data).getList();
                    BabyActs a = acts(bid);
                    synchronized (containers) {
                        // A refresh starts a new cached list, and a more request appends to the
                        // existing one.
                        List<ActivityStatis> cached = isRefresh ? null : a.mediaStatis.get(mode);
                        if (cached == null) {
                            cached = new ArrayList<>();
                            a.mediaStatis.put(mode, cached);
                        }
                        if (list != null) {
                            cached.addAll(list);
                        }
                        a.moreMediaStatis = list != null && list.size() >= PAGE;
                    }
                }
                bundle.putLong("bid", bid);
                bundle.putBoolean("refresh", isRefresh);
            }
        };
        return mRPCClient.runGetHttps(IActivity.APIPATH_ALBUM_STATIS_GET, params, ActivityStatisListRes.class, listener, null);
    }

    public boolean hasMoreMediaStatisOnCloud(long bid) {
        return acts(bid).moreMediaStatis;
    }

    public boolean needRefreshMediaStatis(long bid) {
        return isExpired(RefreshTimeDao.Instance().queryMediaStatisRefreshTime(bid));
    }

    /** The same month count is written under every media mode. */
    public void updateMediaStatis(ActivityStatis statis) {
        ActivityMediaStatisDao.Instance().update(ALL, statis);
        ActivityMediaStatisDao.Instance().update(1, statis);
        ActivityMediaStatisDao.Instance().update(2, statis);
    }

    /** How many photos the baby has, from the month counts of all media. */
    public int getPhotoNum(long bid) {
        int num = 0;
        // Sums the photo counts of the mode-7 list as cached or stored, which may hold only the
        // pages loaded so far; null counts are skipped.
        List<ActivityStatis> list = getMediaStatisList(bid, true, true);
        if (list != null) {
            for (ActivityStatis s : list) {
                if (s != null && s.getPhotoNum() != null) {
                    num += s.getPhotoNum();
                }
            }
        }
        return num;
    }

    // ---- first times

    public List<Activity> getFirstTimeList(long bid) {
        // May be null before the first reply.
        return acts(bid).ftList;
    }

    public boolean hasMoreFirstTimeOnCloud(long bid) {
        return acts(bid).moreFt;
    }

    public int refreshFirstTimeList(long bid) {
        return requestFirstTimeList(bid, true);
    }

    public int requestMoreFirstTimeList(long bid) {
        return requestFirstTimeList(bid, false);
    }

    /** A page of the baby's first-time records (scope "ft"), from the top or after the last. */
    private int requestFirstTimeList(final long bid, boolean refresh) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        // Uses the same API path as the activity lists, with scope "ft"; pages go backwards from
        // the oldest time held minus 1 ms.
        params.put("scope", "ft");
        params.put("count", PAGE);
        if (!refresh) {
            List<Activity> list = acts(bid).ftList;
            Activity last = list != null && !list.isEmpty() ? list.get(list.size() - 1) : null;
            if (last != null && last.getActiTime() != null) {
                params.put("end", last.getActiTime().getTime() - 1);
            } else {
                refresh = true;
            }
        }
        final boolean isRefresh = refresh;
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
                // Only the refresh time is stored; the records themselves live only in memory.
                if (rc == 0 && isRefresh) {
                    RefreshTimeDao.Instance().replaceFirstTimeRefreshTime(bid, System.currentTimeMillis());
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                if (rc == 0 && data != null) {
                    List<Activity> list = ((ActivityListRes) data).getList();
                    BabyActs a = acts(bid);
                    synchronized (containers) {
                        // A refresh, or the first reply, starts a new list, and later replies
                        // append to it. A reply of 20 items keeps moreFt set.
                        if (isRefresh || a.ftList == null) {
                            a.ftList = new ArrayList<>();
                        }
                        if (list != null) {
                            a.ftList.addAll(list);
                        }
                        a.moreFt = list != null && list.size() >= PAGE;
                    }
                }
                bundle.putLong("bid", bid);
                bundle.putBoolean("refresh", isRefresh);
            }
        };
        return mRPCClient.runGetHttps(IActivity.APIPATH_GET, params, ActivityListRes.class, listener, null);
    }

    /** The kinds of first-time records the baby can have at the time. */
    public int requestFtList(final long bid, long recordTime) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        params.put("recordTime", recordTime);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                if (rc == 0 && data != null) {
                    // Only a successful reply replaces ftDataList; a failed one leaves the
                    // previous list in place.
                    ftDataList = ((FtListRes) data).getList();
                }
                bundle.putLong("bid", bid);
            }
        };
        return mRPCClient.runGetHttps("/acti/ft/list/get", params, FtListRes.class, listener, null);
    }

    public FirstTimeData getFtData(long bid, long ftId) {
        // Reads the field once, so a concurrent replacement cannot change the list during the
        // search. The search is by ftId only.
        List<FirstTimeData> list = ftDataList;
        if (list != null) {
            for (FirstTimeData d : list) {
                if (d != null && d.getFTid() != null && d.getFTid() == ftId) {
                    return d;
                }
            }
        }
        return null;
    }

    // ---- view ranges (who may see an activity)

    public List<ActivityViewRange> getActivityViewRanges(long uid, long bid) {
        return ActivityPrivacyDao.Instance().queryRanges(bid, uid);
    }

    public ActivityViewRange getActivityViewRange(long uid, long bid, long rangeId) {
        // The DAO takes the range id as an int, so rangeId is narrowed by the cast.
        return ActivityPrivacyDao.Instance().queryRangeById((int) rangeId, bid, uid);
    }

    public int requestActivityViewRanges(final long bid, final long uid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
                if (rc == 0 && data != null) {
                    List<ActivityViewRange> list = ((ActivityViewRangeListRes) data).getViewRangeList();
                    // The stored ranges of this bid and uid are deleted one by one, then the
                    // reply's list is inserted; a failed request leaves them as they were.
                    List<ActivityViewRange> old = ActivityPrivacyDao.Instance().queryRanges(bid, uid);
                    if (old != null) {
                        for (ActivityViewRange r : old) {
                            if (r != null && r.getId() != null) {
                                ActivityPrivacyDao.Instance().delete(bid, uid, r.getId());
                            }
                        }
                    }
                    if (list != null) {
                        ActivityPrivacyDao.Instance().insertList(list);
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                bundle.putLong("bid", bid);
                bundle.putLong("uid", uid);
            }
        };
        return mRPCClient.runGetHttps(IActivity.APIPATH_ACTIVITY_VIEW_RANGE_GET, params, ActivityViewRangeListRes.class, listener, null);
    }

    /** Sends the view range; on success it is kept in ActivityPrivacyDao when needCache is set. */
    public int requestAddActivityViewRange(final ActivityViewRange range, final boolean needCache) {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int seq, int status, Object data) {
                // The range goes as the request body, with no params. It is stored only on success
                // and only when needCache is set.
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

    public int requestUpdateActivityViewRange(final ActivityViewRange range) {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int seq, int status, Object data) {
                // Update-or-insert on success: when no row was updated, the range is inserted.
                if (status == 0 && ActivityPrivacyDao.Instance().update(range) <= 0) {
                    ActivityPrivacyDao.Instance().insert(range);
                }
            }

            @Override
            public void afterResponse(int seq, int status, Object data, Bundle extData) {
            }
        };
        return mRPCClient.runPostHttps(IActivity.APIPATH_ACTIVITY_VIEW_RANGE_UPDATE, null, range, CommonRes.class, listener);
    }

    public int requestDeleteActivityViewRange(final long bid, final long uid, final long rangeId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        params.put("id", rangeId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int seq, int status, Object data) {
                if (status == 0) {
                    // The local row is removed only on success, while the bundle gets the id
                    // either way.
                    ActivityPrivacyDao.Instance().delete(bid, uid, rangeId);
                }
            }

            @Override
            public void afterResponse(int seq, int status, Object data, Bundle extData) {
                extData.putLong("id", rangeId);
            }
        };
        return mRPCClient.runPostHttps(IActivity.APIPATH_ACTIVITY_VIEW_RANGE_DELETE, params, null, CommonRes.class, listener);
    }

    public void deleteAll() {
        // Empties the activity, month count, media count and liked-item tables and every in-memory
        // map. preUploadActis and ftDataList become null, so later adds create new lists.
        ActivityDao.Instance().deleteAll();
        ActivityStatisDao.Instance().deletaAll();
        ActivityMediaStatisDao.Instance().deleteAll();
        FavorFileDao.Instance().deleteAll();
        synchronized (containers) {
            containers.clear();
        }
        synchronized (syncBidMap) {
            syncBidMap.clear();
        }
        synchronized (timelineTips) {
            timelineTips.clear();
        }
        preUploadActis = null;
        ftDataList = null;
    }
}
