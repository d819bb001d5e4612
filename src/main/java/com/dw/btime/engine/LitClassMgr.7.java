package com.dw.btime.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.dto.litclass.ActivityItem;
import com.dw.btime.dto.litclass.HomeWorkRemarkData;
import com.dw.btime.dto.litclass.HomeWorkSubmitData;
import com.dw.btime.dto.litclass.InviteTempRes;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.LitClassRes;
import com.dw.btime.dto.litclass.NoticeReceiveInfo;
import com.dw.btime.dto.litclass.Parent;
import com.dw.btime.dto.litclass.Student;
import com.dw.btime.dto.litclass.Teacher;
import com.dw.btime.dto.msg.UserMsgGroupInfo;
import com.dw.btime.engine.dao.LitClassActivityDao;
import com.dw.btime.engine.dao.LitClassDao;
import com.dw.btime.engine.dao.LitClassRefreshTimeDao;
import com.dw.btime.engine.dao.LitFavorFileDao;
import com.dw.btime.engine.dao.LitParentDao;
import com.dw.btime.engine.dao.StudentDao;
import com.dw.btime.engine.dao.UserMsgGroupDao;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps in-memory caches for classes, members, favorites and related data next to the DAO tables.
 * Request methods write the database in onResponse and change the caches in afterResponse.
 */
public class LitClassMgr extends BaseMgr {
    private Context context;
    private List<LitClass> litClassList;
    private ArrayList<LitClassActContainer> actContainers;
    private HashMap<Long, List<Teacher>> teachersByClass;
    private HashMap<Long, List<Student>> studentsByClass;
    private HashMap<Long, List<Parent>> parentsByClass;
    private ConcurrentHashMap<Long, Long> classUpdateTimes;
    private HashMap<String, List<NoticeReceiveInfo>> noticeReceiveInfoMap;
    private HashMap<String, List<HomeWorkSubmitData>> homeWorkSubmitMap;
    private HashMap<Long, HomeWorkRemarkData> homeWorkRemarkMap;
    private SharedPreferences preferences;
    private List<LitFavorFileDao.LitFavorItem> favorItems;

    /**
     * Quits parent uid from class cid. A quit by the current user removes the whole class locally;
     * otherwise the class is refreshed and uid leaves the member list.
     */
    public int requestQuitParent(final long cid, final long uid, final long sid,
                                 final boolean secretReset) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("cid", cid);
        params.put("secretReset", secretReset);
        // Read when the request is built, so the later comparison uses the user logged in at that
        // moment.
        final long currentUid = BTEngine.singleton().getUserMgr().getUID();
        CloudCommand.OnResponseListener l = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int seq, int errorCode, Object data) {
                // Database rows change here; the in-memory lists change in afterResponse.
                if (errorCode == 0) {
                    LitParentDao.Instance().delete(cid, uid, sid);
                    LitClassRes res = (LitClassRes) data;
                    // When the current user quits, the class row, its message group status and its
                    // IM room are dropped. For anyone else only the returned class is saved.
                    if (uid == currentUid) {
                        LitClassDao.Instance().delete(cid);
                        updateMsgGroupStatus(cid);
                        removeIMRoomInDB2(res);
                    } else if (res != null) {
                        LitClass litClass = res.getLitClass();
                        if (litClass != null) {
                            LitClassDao.Instance().update(litClass);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int seq, int errorCode, Object data, Bundle args) {
                if (errorCode == 0) {
                    removeParent(cid, uid);
                    if (uid == currentUid) {
                        removeClassFromCache(cid);
                        removeIMRoomInCache2((LitClassRes) data);
                    } else {
                        LitClassRes res = (LitClassRes) data;
                        if (res != null) {
                            LitClass litClass = res.getLitClass();
                            if (litClass != null) {
                                if (litClass.getRoomId() != null) {
                                    requestImRoomAndUsers(litClass.getRoomId());
                                }

                                // When updateClassInCache returns false the class is appended, and
                                // the list is created on first use.
                                if (!updateClassInCache(litClass)) {
                                    if (litClassList == null) {
                                        litClassList = new ArrayList<>();
                                    }
                                    litClassList.add(litClass);
                                }
                            }
                        }
                        removeFromClassList(cid, uid);
                    }
                }
                // Set on every response, errors included, so listeners can tell whose quit this
                // was.
                args.putBoolean("lit_quit_own", uid == currentUid);
            }
        };
        return mRPCClient.runPostHttps("/litclass/parent/quit", params, null,
                LitClassRes.class, l);
    }

    /**
     * Quits student sid. ownQuit decides whether the class is removed locally or only refreshed.
     */
    public int requestQuitStudent(final long cid, final long sid, final boolean secretReset,
                                  final boolean ownQuit) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("sid", sid);
        params.put("cid", cid);
        params.put("secretReset", secretReset);
        CloudCommand.OnResponseListener l = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int seq, int errorCode, Object data) {
                if (errorCode == 0) {
                    LitClassRes res = (LitClassRes) data;
                    StudentDao.Instance().delete(cid, sid);

                    // ownQuit comes from the caller. With it, the current user's parent row for
                    // this student is deleted too.
                    if (ownQuit) {
                        LitClassDao.Instance().delete(cid);
                        updateMsgGroupStatus(cid);
                        removeIMRoomInDB2(res);
                        LitParentDao.Instance().delete(cid,
                                BTEngine.singleton().getUserMgr().getUID(), sid);
                    } else if (res != null) {
                        LitClass litClass = res.getLitClass();
                        if (litClass != null) {
                            LitClassDao.Instance().update(litClass);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int seq, int errorCode, Object data, Bundle args) {
                if (errorCode == 0) {
                    removeStudent(cid, sid);

                    LitClassRes res = (LitClassRes) data;
                    if (ownQuit) {
                        removeClassFromCache(cid);
                        removeIMRoomInCache2((LitClassRes) data);
                        removeParent(cid, BTEngine.singleton().getUserMgr().getUID());
                    } else {
                        if (res != null) {
                            LitClass litClass = res.getLitClass();
                            if (litClass != null) {
                                if (litClass.getRoomId() != null) {
                                    requestImRoomAndUsers(litClass.getRoomId());
                                }

                                if (!updateClassInCache(litClass)) {
                                    if (litClassList == null) {
                                        litClassList = new ArrayList<>();
                                    }
                                    litClassList.add(litClass);
                                }
                            }
                        }
                        // Only reached when ownQuit is false.
                        sendKickToParents(cid, sid);
                    }
                }
                // Set on every response, errors included.
                args.putBoolean("lit_quit_own", ownQuit);
            }
        };
        return mRPCClient.runPostHttps("/litclass/student/quit", params, null,
                LitClassRes.class, l);
    }

    public int requestInviteTemp(final long cid, final long sid, final int type) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("cid", cid);
        // sid is left out of the request unless it is positive.
        if (sid > 0)
            params.put("sid", sid);
        params.put("type", type);
        CloudCommand.OnResponseListener l = new CloudCommand.OnResponseListener() {
            // Nothing is stored here; the template is kept only in afterResponse and only on
            // success.
            @Override
            public void onResponse(int seq, int errorCode, Object data) {

            }

            @Override
            public void afterResponse(int seq, int errorCode, Object data, Bundle args) {
                if (errorCode == 0) {
                    InviteTempRes res = (InviteTempRes) data;
                    setInviteTemp(cid, type, res);
                }
            }
        };
        return mRPCClient.runGetHttps("/litclass/invite/temp/get", params,
                InviteTempRes.class, l, null);
    }

    public int createParent(Parent parent, final long cid, long sid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("cid", cid);
        params.put("sid", sid);
        CloudCommand.OnResponseListener l = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int seq, int errorCode, Object data) {
                if (errorCode == 0) {
                    LitClassRes res = (LitClassRes) data;
                    if (res != null) {
                        LitClass litClass = res.getLitClass();
                        if (litClass != null) {
                            LitClassDao.Instance().update(litClass);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int seq, int errorCode, Object data, Bundle args) {
                if (errorCode == 0) {
                    LitClassRes res = (LitClassRes) data;
                    if (res != null) {
                        LitClass litClass = res.getLitClass();
                        if (litClass != null) {
                            if (!updateClassInCache(litClass)) {
                                if (litClassList == null) {
                                    litClassList = new ArrayList<>();
                                }
                                litClassList.add(litClass);
                            }
                        }
                    }
                }
            }
        };
        // parent is sent as the request body; cid and sid go as parameters.
        return mRPCClient.runPostHttps("/litclass/parent/new", params, parent,
                LitClassRes.class, l);
    }

    public int requestVisitNum(int relationShip, final long cid) {
        long currentTS = System.currentTimeMillis();
        long lastRequestTS = getVisitedNum(cid);
        long diff = currentTS - lastRequestTS;
        // 60 * 30 * 1000 = 1,800,000 ms, so at most one visit report per class every 30 minutes.
        // Example: last report at 1,000,000 and now 2,500,000 gives a diff of 1,500,000, so
        // nothing is sent.
        if (diff < 60 * 30 * 1000) {
            // A negative diff means the clock went back. Storing now restarts the window, and this
            // call still sends nothing.
            if (diff < 0) {
                //系统时间有误，重新设置时间
                saveVisitedNum(cid, currentTS);
            }
            // 0 means nothing was sent.
            return 0;
        }
        // The time is saved before sending, so a failed request still blocks new reports for the
        // whole window.
        saveVisitedNum(cid, currentTS);

        HashMap<String, Object> params = new HashMap<>();
        params.put("relationShip", relationShip);
        params.put("cid", cid);
        CloudCommand.OnResponseListener l = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int seq, int errorCode, Object data) {
            }
            @Override
            public void afterResponse(int seq, int errorCode, Object data, Bundle args) {
            }
        };
        return mRPCClient.runPostHttps("/litclass/member/visited", params, null,
                CommonRes.class, l);
    }

    /**
     * Marks itemid as a favorite in the database and in favorItems. args carries the ids on every
     * response, errors included.
     */
    public int requestLikeActivity(final long cid, final long actid, final long itemid,
                                   final long actiTime) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("cid", cid);
        params.put("actid", actid);
        params.put("itemid", itemid);
        CloudCommand.OnResponseListener l = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int seq, int errorCode, Object data) {
                if (errorCode == 0) {
                    LitFavorFileDao.LitFavorItem item = new LitFavorFileDao.LitFavorItem();
                    item.actId = actid;
                    item.cid = cid;
                    item.itemId = itemid;
                    item.actiTime = actiTime;
                    // Update first and insert only when no row changed, so repeating a like leaves
                    // one row per item.
                    int count = LitFavorFileDao.Instance().update(item);
                    if (count <= 0) {
                        LitFavorFileDao.Instance().insert(item);
                    }
                }
            }

            @Override
            public void afterResponse(int seq, int errorCode, Object data, Bundle args) {
                if (errorCode == 0) {
                    LitFavorFileDao.LitFavorItem item = findFavorItem(favorItems, cid, actid, itemid);
                    if (item == null) {
                        if (favorItems == null) {
                            favorItems = new ArrayList<>();
                        }
                        item = new LitFavorFileDao.LitFavorItem();
                        item.actId = actid;
                        item.cid = cid;
                        item.itemId = itemid;
                        item.actiTime = actiTime;

                        // favorItems is kept newest first by actiTime. The new item goes before
                        // the first entry with a smaller actiTime, so equal times land after the
                        // existing ones. Example: times 300, 200, 100 and a new 250 give index 1;
                        // a new 50 matches nothing and is appended.
                        boolean added = false;
                        for (int i = 0; i < favorItems.size(); i++) {
                            LitFavorFileDao.LitFavorItem tempItem = favorItems.get(i);
                            if (tempItem != null && actiTime > tempItem.actiTime) {
                                favorItems.add(i, item);
                                added = true;
                                break;
                            }
                        }
                        if (!added) {
                            favorItems.add(item);
                        }
                    } else {
                        // An existing entry only gets its time changed; it is not moved in the
                        // list.
                        item.actiTime = actiTime;
                    }
                }
                args.putLong("lit_class_id", cid);
                args.putLong("actid", actid);
                args.putLong("itemid", itemid);
            }
        };
        return mRPCClient.runPostHttps("/litclass/acti/item/like/add", params, null, CommonRes.class, l);
    }

    //取消收藏
    public int requestUnLikeActivity(final long cid, final long actid, final long itemid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("cid", cid);
        params.put("actid", actid);
        params.put("itemid", itemid);
        CloudCommand.OnResponseListener l = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int seq, int errorCode, Object data) {
                if (errorCode == 0) {
                    LitFavorFileDao.Instance().delete(cid, actid, itemid);
                }
            }

            @Override
            public void afterResponse(int seq, int errorCode, Object data, Bundle args) {
                if (errorCode == 0) {
                    removeFavorItem(cid, actid, itemid);
                    Activity activity = findActivity(cid, actid);
                    if (activity != null) {
                        boolean modified = false;
                        List<Long> items = null;
                        try {
                            Type type = new TypeToken<List<Long>>() {}.getType();
                            Gson gson = GsonUtil.createGson();
                            items = gson.fromJson(activity.getLikeItems(), type);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Only the first matching id is removed. If the JSON could not be parsed,
                        // items stays null and the activity is left alone.
                        if (items != null) {
                            for (int i = 0; i < items.size(); i++) {
                                Long item = items.get(i);
                                // Unboxes the Long, so values are compared, not references.
                                if (item != null && item == itemid) {
                                    items.remove(i);
                                    modified = true;
                                    break;
                                }
                            }
                        }

                        // The activity is rewritten and saved only when an id was actually
                        // removed.
                        if (modified) {
                            Gson gson = GsonUtil.createGson();
                            activity.setLikeItems(gson.toJson(items));
                            LitClassActivityDao.Instance().update(activity);
                        }
                    }
                }
                args.putLong("lit_class_id", cid);
                args.putLong("actid", actid);
                args.putLong("itemid", itemid);
            }
        };
        return mRPCClient.runPostHttps("/litclass/acti/item/like/del", params, null, CommonRes.class, l);
    }
    public boolean isFavor(final long cid, final long actid, final long itemid) {
        // Loaded from the database once. Later calls and updates work on the memory list only.
        if (favorItems == null) {
            favorItems = LitFavorFileDao.Instance().queryAllItems();
        }

        LitFavorFileDao.LitFavorItem item = findFavorItem(favorItems, cid, actid, itemid);
        return item != null;
    }

    public long getFavRefreshTime(long uid, int relationShip, int cid, int type) {
        // Type 7 is queried through the overload without a type argument.
        if (type == 7) {
            return LitClassRefreshTimeDao.Instance().queryFavRefreshTime(uid, relationShip, cid);
        }
        return LitClassRefreshTimeDao.Instance().queryFavRefreshTime(uid, relationShip, cid, type);
    }

    /**
     * true : 刷新时间已过期，可以重新请求
     */
    public boolean needRefreshFav(long uid, int relationShip, int cid, int type) {
        // Type 7 uses the overload without a type, matching getFavRefreshTime.
        if (type == 7) {
            return needRefreshFav(uid, relationShip, cid);
        }
        long refreshTime = LitClassRefreshTimeDao.Instance().queryFavRefreshTime(uid, relationShip,
                cid, type);
        return isRefreshExpired(refreshTime);
    }

    /**
     * true : 刷新时间已过期，可以重新请求
     */
    public boolean needRefreshFav(long uid, int relationShip, int cid) {
        long refreshTime = LitClassRefreshTimeDao.Instance().queryFavRefreshTime(uid, relationShip,
                cid);
        return isRefreshExpired(refreshTime);
    }

    //获取收藏数据
    public List<Activity> getFavActivityList(long cid) {
        List<LitFavorFileDao.LitFavorItem> items = getFavItemByCid(cid);
        List<Activity> acts = null;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                LitFavorFileDao.LitFavorItem item = items.get(i);
                if (item != null) {
                    long itcid = item.cid;
                    long actid = item.actId;
                    Activity activity = findActivity(itcid, actid);
                    if (activity != null) {
                        if (acts == null) {
                            acts = new ArrayList<>();
                        }
                        acts.add(activity);
                    }
                }
            }
        }
        return acts;
    }
    /**
     * Reads favorItems only, so before isFavor or a like has filled it the result is null. Items
     * are deduplicated by class and activity, ignoring itemId, and the first one in list order is
     * kept. Returns null when nothing matches.
     */
    public List<LitFavorFileDao.LitFavorItem> getFavItemByCid(long cid) {
        List<LitFavorFileDao.LitFavorItem> items = null;
        if (favorItems != null) {
            for (int i = 0; i < favorItems.size(); i++) {
                LitFavorFileDao.LitFavorItem item = favorItems.get(i);
                if (item != null && item.cid == cid) {
                    if (items == null) {
                        items = new ArrayList<>();
                    }
                    boolean ret = containsFavorItem(items, item);
                    if (!ret) {
                        items.add(item);
                    }
                }
            }
        }
        return items;
    }

    /**
     * Compares cid and actId only; itemId is ignored.
     */
    private  boolean containsFavorItem(List<LitFavorFileDao.LitFavorItem> items,
                                            LitFavorFileDao.LitFavorItem item) {
        if (items != null && !items.isEmpty() && item != null) {
            for (int i = 0; i < items.size(); i++) {
                LitFavorFileDao.LitFavorItem item1 = items.get(i);
                if (item1 != null && item1.cid == item.cid
                        && item1.actId == item.actId) {
                    return true;
                }
            }
        }
        return false;
    }

    private void removeFavorItem(long cid, long actid, long itemid) {
        if (favorItems == null || favorItems.isEmpty()) {
            return;
        }
        // Removes the first exact match only.
        for (int i = 0; i < favorItems.size(); i++) {
            LitFavorFileDao.LitFavorItem item = favorItems.get(i);
            if (item != null && item.cid == cid && item.actId == actid
                    && item.itemId == itemid) {
                favorItems.remove(i);
                break;
            }
        }
    }
    /**
     * Looks up a favorite by class, activity and item id. When the list is null or empty it falls
     * back to the cached activity's likeItems JSON; a hit there returns a freshly built item that
     * is not stored in any list. If findActivity returns null, reading its likeItems throws inside
     * the try, the list stays null and null is returned.
     */
    private LitFavorFileDao.LitFavorItem findFavorItem(List<LitFavorFileDao.LitFavorItem> items,
                                                       long cid, long actid, long itemid) {
        if (items != null && !items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                LitFavorFileDao.LitFavorItem item = items.get(i);
                if (item != null && item.cid == cid && item.actId == actid
                        && item.itemId == itemid) {
                    return item;
                }
            }
        } else {
            Activity act = findActivity(cid, actid);

            List<Long> likeItemList = null;
            try {
                Type type = new TypeToken<List<Long>>() {}.getType();
                Gson gson = GsonUtil.createGson();
                likeItemList = gson.fromJson(act.getLikeItems(), type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (containsItemId(likeItemList, itemid)) {
                ActivityItem activityItem = Utils.getLitActiItem(act.getItemList(), itemid);
                if (activityItem != null) {
                    LitFavorFileDao.LitFavorItem item = new LitFavorFileDao.LitFavorItem();
                    item.actId = actid;
                    item.cid = cid;
                    item.actiTime = act.getActiTime() != null ? act.getActiTime() : 0;
                    item.itemId = itemid;
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Builds one favorite per liked item of type 0 or 1. All of them share the activity's
     * actiTime, and missing ids become 0. Returns null when likeItems is empty, there are no
     * items, the JSON fails to parse, or nothing matches.
     */
    public List<LitFavorFileDao.LitFavorItem> convertActivityToFavorItem(Activity activity) {
        if (activity == null || TextUtils.isEmpty(activity.getLikeItems())) {
            return null;
        }
        List<LitFavorFileDao.LitFavorItem> result = null;
        long actid = activity.getActid() != null ? activity.getActid() : 0;
        long cid = activity.getCid() != null ? activity.getCid() : 0;
        long actiTime = activity.getActiTime() != null ? activity.getActiTime() : 0;

        List<Long> likeItems = null;
        try {
            Type type = new TypeToken<List<Long>>() {}.getType();
            Gson gson = GsonUtil.createGson();
            likeItems = gson.fromJson(activity.getLikeItems(), type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<ActivityItem> activityItems = activity.getItemList();
        if (activityItems == null || activityItems.isEmpty()) {
            return null;
        }
        for (int i = 0; i < activityItems.size(); i++) {
            ActivityItem item = activityItems.get(i);
            if (item != null && item.getItemid() != null && item.getType() != null) {
                boolean isFavor = containsItemId(likeItems, item.getItemid());
                if (isFavor) {
                    int type = item.getType();
                    if (type == 0 || type == 1) {
                        LitFavorFileDao.LitFavorItem item1 = new LitFavorFileDao.LitFavorItem();
                        item1.actId = actid;
                        item1.cid = cid;
                        item1.actiTime = actiTime;
                        item1.itemId = item.getItemid();
                        if (result == null) {
                            result = new ArrayList<>();
                        }
                        result.add(item1);
                    }
                }
            }
        }
        return result;
    }
    /**
     * Null entries are skipped; a null or empty list never matches.
     */
    private boolean containsItemId(List<Long> items, long itemid) {
        if (items != null && !items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                Long tempItem = items.get(i);
                if (tempItem != null && tempItem == itemid) {
                    return true;
                }
            }
        }
        return false;
    }
    private void removeIMRoomInDB2(LitClassRes res) {
        if (res == null) {
            return;
        }
        LitClass lc = res.getLitClass();
        if (lc == null) {
            return;
        }
        // A missing room id is passed as 0.
        long roomId = lc.getRoomId() != null ? lc.getRoomId() : 0;
        BTEngine.singleton().getImMgr().removeIMRoomInDB(roomId);

    }
    private void removeIMRoomInCache2(LitClassRes res) {
        if (res == null) {
            return;
        }
        LitClass lc = res.getLitClass();
        if (lc == null) {
            return;
        }
        // A missing room id is passed as 0.
        long roomId = lc.getRoomId() != null ? lc.getRoomId() : 0;
        BTEngine.singleton().getImMgr().removeIMRoomInCache(roomId);
    }

    private void deleteNoticeRoomCache(LitClassRes res) {
        if (res == null) {
            return;
        }
        LitClass lc = res.getLitClass();
        if (lc == null) {
            return;
        }
        // A missing room id is passed as 0.
        long roomId = lc.getRoomId() != null ? lc.getRoomId() : 0;
        BTEngine.singleton().getImMgr().deleteNoticeRoomListCache(roomId);
    }

    /**
     * Only the first group with this cid and a non-null gid and group type gets status 1 and is
     * saved.
     */
    private void updateMsgGroupStatus(long cid) {
        List<UserMsgGroupInfo> items = BTEngine.singleton().getMsgMgr().getUserMsgGroups();
        if (items != null) {
            for (UserMsgGroupInfo item : items) {
                if (item != null && item.getCid() != null && item.getGid() != null
                        && item.getGroupType() != null && item.getCid() == cid) {
                    item.setStatus(1);
                    UserMsgGroupDao.Instance().update(item);
                    break;
                }
            }
        }
    }

    /**
     * The response is returned directly instead of through a listener, so the caller waits for it.
     */
    public LitClassRes requestLitClassSync(long cid) {
        LitClassRes res = null;
        HashMap<String, Object> params = new HashMap<>();
        params.put("cid", cid);
        res = (LitClassRes) mRPCClient.runGetSync("/litclass/class/get/by/cid",
                    params, LitClassRes.class, true, false);
        return res;
    }
}
