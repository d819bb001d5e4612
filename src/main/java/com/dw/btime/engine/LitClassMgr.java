package com.dw.btime.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.dto.litclass.ActivityStatis;
import com.dw.btime.dto.litclass.HomeWorkReceiveInfo;
import com.dw.btime.dto.litclass.HomeWorkRemarkData;
import com.dw.btime.dto.litclass.HomeWorkSubmitData;
import com.dw.btime.dto.litclass.InviteTempRes;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.NoticeReceiveInfo;
import com.dw.btime.dto.litclass.Parent;
import com.dw.btime.dto.litclass.Student;
import com.dw.btime.dto.litclass.Teacher;
import com.dw.btime.dto.timelinetip.ActivityTip;
import com.dw.btime.engine.dao.HomeWorkSubmitDataDao;
import com.dw.btime.engine.dao.HomeworkRemarkDataDao;
import com.dw.btime.engine.dao.LitActCommentExDao;
import com.dw.btime.engine.dao.LitActQuickLikeExDao;
import com.dw.btime.engine.dao.LitActivityStatDao;
import com.dw.btime.engine.dao.LitClassActivityDao;
import com.dw.btime.engine.dao.LitClassCloudFileDao;
import com.dw.btime.engine.dao.LitClassDao;
import com.dw.btime.engine.dao.LitClassMediaStatisDao;
import com.dw.btime.engine.dao.LitClassNoticeReceiveInfoDao;
import com.dw.btime.engine.dao.LitClassOptDao;
import com.dw.btime.engine.dao.LitClassRefreshTimeDao;
import com.dw.btime.engine.dao.LitClassWorkReceiveInfoDao;
import com.dw.btime.engine.dao.LitFavorFileDao;
import com.dw.btime.engine.dao.LitParentDao;
import com.dw.btime.engine.dao.StudentCardInfoDao;
import com.dw.btime.engine.dao.StudentDao;
import com.dw.btime.engine.dao.TeacherDao;
import com.dw.btime.util.GsonUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class LitClassMgr extends BaseMgr{
    private Context context;
    private List<LitClass> litClassList;//班级列表
    private HashMap<Long, List<Teacher>> teacherMap;//老师列表
    private HashMap<Long, List<Student>> studentsByClass;//学员列表
    private HashMap<Long,List<Parent>>  parentMap;//家长列表
    /**
     * Lazily filled from the "member_visited_num" preference. It stays null until first read or
     * write.
     */
    private ConcurrentHashMap<Long, Long> classUpdateTimes;//最后更新成员时间
    private SharedPreferences prefs;
    private LitClassActivityUploader activityUploader;//uploader
    private HomeWorkUploader homeWorkUploader;
    private ArrayList<Activity> activityCache;//发布时使用
    private HashMap<String, List<NoticeReceiveInfo>> noticeReceiveInfoMap;//通知 收发确认人员
    //部分 作业数据需要缓存
    private HashMap<String , List<HomeWorkReceiveInfo>> homeWorkReceiveInfos;
    private HashMap<String, List<HomeWorkSubmitData>> homeWorkSubmitMap;
    private HashMap<Long, HomeWorkRemarkData> homeWorkRemarkMap;
    private HashMap<String, InviteTempRes> inviteTempCache;
    private String cacheKey;//发布文字的历史记录
    public static final int MAX_HIS_NUM = 10;
    public static final int MAX_REQUEST_ACTIVITY_COUNT = 20;
    public static final int HOMEWORK_DETAIL_TYPE_TEACHER = 0;
    public static final int HOMEWORK_DETAIL_TYPE_TEACHER_REMARK = 1;

    public LitClassMgr() {
        super("RPC-LitClassMgr");
    }

    /**
     * Reads preferences only while the cached value is empty. Returns null if nothing was ever
     * saved.
     */
    public String getActivityTextHistory() {
        if (TextUtils.isEmpty(cacheKey)) {
            cacheKey = prefs.getString("lit_class_activity_history", null);
        }
        return cacheKey;
    }

    /**
     * Updates memory and writes synchronously with commit, so the value is stored when this
     * returns.
     */
    public void setActivityTextHistory(String val) {
        cacheKey = val;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("lit_class_activity_history", cacheKey);
        editor.commit();
    }

    private List<LitFavorFileDao.LitFavorItem> favorItems;
    @Override
    void init(Context context) {
        super.init(context);
        // Mode 0 is Context.MODE_PRIVATE. Invite cache, text history and visited times all live in
        // this one file.
        prefs = context.getSharedPreferences("lit_class_setting", 0);
        this.context = context;
        activityUploader = new LitClassActivityUploader(context);
        homeWorkUploader = new HomeWorkUploader(context);
        actContainers = new ArrayList<LitClassActContainer>();
    }

    /**
     * Example: cid 12 with role 1 gives the key "12_1".
     */
    private String buildInviteKey(long cid, int role) {
        return String.format("%s_%s", cid, role);
    }
    /**
     * A null value is ignored. The whole in-memory map is serialized and written synchronously
     * under "invite_temp".
     */
    public void setInviteTemp(long cid, int role, InviteTempRes val) {
        if (val == null)
            return;
        String key = buildInviteKey(cid, role);
        if (inviteTempCache == null)
            inviteTempCache = new HashMap<String, InviteTempRes>();
        inviteTempCache.put(key, val);

        Gson gson = GsonUtil.createGson();
        String s = gson.toJson(inviteTempCache);
        prefs
                .edit()
                .putString("invite_temp", s)
                .commit();
    }

    /**
     * Loads the cache from preferences on first use. If parsing fails the cache stays null, so the
     * next call retries the load. Returns null when there is no entry.
     */
    public InviteTempRes getInviteTemp(long cid, int role) {
        String key = buildInviteKey(cid, role);
        if (inviteTempCache == null) {
            String preVal = prefs.getString("invite_temp", null);
            if (!TextUtils.isEmpty(preVal)) {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<HashMap<String, InviteTempRes>>(){}.getType();
                try {
                    inviteTempCache = gson.fromJson(preVal, type);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        if (inviteTempCache != null) {
            if (inviteTempCache.containsKey(key)) {
                return inviteTempCache.get(key);
            }
        }
        return null;
    }

    public int getLitProgress(long cid) {
        return FileUploadBaseRunnable.getLitProgress(cid);
    }

    public int getWorkProgress(long cid) {
        return FileUploadBaseRunnable.getLitWorkProgress(cid);
    }

    public int getSingleWorkProgress(long cid, long wid) {
        return FileUploadBaseRunnable.getSingleWorkProgress(cid, wid);
    }


    /**
     * Clears both the in-memory map and the stored copy, so a later get cannot reload old entries.
     */
    public void removeInviteTemp() {
        if (inviteTempCache != null) {
            inviteTempCache.clear();
            inviteTempCache = null;
        }
        prefs
                .edit()
                .remove("invite_temp")
                .commit();
    }

//////////////////////////////预上传处理////////////////////////////

    public void addPreUploadActis(ArrayList<Activity> acts) {
        if (acts != null) {
            if (activityCache == null)
                activityCache = new ArrayList<Activity>();
            activityCache.clear();
            activityCache.addAll(acts);
        }
    }

    public ArrayList<Activity> getPreUploadActis() {
        return activityCache;
    }

    /**
     * Entries with a null activity or null id are skipped. The first match wins.
     */
    public Activity findPreUploadAct(long actId) {
        if (activityCache != null) {
            for (int i = 0; i < activityCache.size(); i++) {
                Activity a = activityCache.get(i);
                if (a != null && a.getActid() != null && a.getActid() == actId)
                    return a;
            }
        }
        return null;
    }

    /**
     * Removes only the first matching entry.
     */
    public void deletePreUploadAct(long actId) {
        if (activityCache != null) {
            for (int i = 0; i < activityCache.size(); i++) {
                Activity a = activityCache.get(i);
                if (a != null && a.getActid() != null && a.getActid() == actId) {
                    activityCache.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * Replaces the entry in place, keeping its position. An activity not already cached is not
     * added.
     */
    public void updatePreUploadAct(Activity newAct) {
        if (newAct != null && newAct.getActid() != null) {
            long actId = newAct.getActid();
            if (activityCache != null) {
                for (int i = 0; i < activityCache.size(); i++) {
                    Activity a = activityCache.get(i);
                    if (a != null && a.getActid() != null && a.getActid() == actId) {
                        activityCache.set(i, newAct);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Loads the map from the "member_visited_num" preference on first use. Returns 0 when the
     * class has no entry or the stored text is missing or can't be parsed. Synchronized with
     * saveVisitedNum so the lazy load and writes don't interleave.
     */
    private synchronized long getVisitedNum(long cid) {
        long val = 0;
        if (classUpdateTimes == null) {
            String preVal = prefs.getString("member_visited_num", null);
            if (!TextUtils.isEmpty(preVal)) {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<ConcurrentHashMap<Long, Long>>() {
                }.getType();
                try {
                    classUpdateTimes = gson.fromJson(preVal, type);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (classUpdateTimes != null && classUpdateTimes.containsKey(cid)) {
                    val = classUpdateTimes.get(cid);
                }
            }
        } else {
            if (classUpdateTimes.containsKey(cid)) {
                val = classUpdateTimes.get(cid);
            }
        }
        return val;
    }

    /**
     * Loads any stored map before putting, so entries for other classes survive. Then writes the
     * whole map back synchronously.
     */
    private synchronized void saveVisitedNum(long cid, long time) {
        if (classUpdateTimes == null) {
            String preVal = prefs.getString("member_visited_num", null);
            if (!TextUtils.isEmpty(preVal)) {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<ConcurrentHashMap<Long, Long>>() {
                }.getType();
                try {
                    classUpdateTimes = gson.fromJson(preVal, type);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (classUpdateTimes != null)
                    classUpdateTimes.put(cid, time);
            } else {
                classUpdateTimes = new ConcurrentHashMap<Long, Long>();
                classUpdateTimes.put(cid, time);
            }
        } else {
            classUpdateTimes.put(cid, time);
        }
        String val = "";
        try {
            Gson gson = GsonUtil.createGson();
            Type type = new TypeToken<ConcurrentHashMap<Long, Long>>() {
            }.getType();
            val = gson.toJson(classUpdateTimes, type);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("member_visited_num", val);
        editor.commit();
    }

    /**
     * A LitClass with a null cid is treated as cid 0. Preferences are rewritten only when at least
     * one entry was actually removed.
     */
    private void removeVisitedNums(List<LitClass> lits) {
        synchronized (this) {
            if (lits != null && classUpdateTimes != null) {
                boolean needSave = false;
                for (int i = 0; i < lits.size(); i++) {
                    LitClass lit = lits.get(i);
                    if (lit != null) {
                        long cid = lit.getCid() == null ? 0 : lit.getCid();
                        if (classUpdateTimes.containsKey(cid)) {
                            classUpdateTimes.remove(cid);
                            needSave = true;
                        }
                    }
                }
                if (needSave) {
                    String val = "";
                    try {
                        Gson gson = GsonUtil.createGson();
                        Type type = new TypeToken<ConcurrentHashMap<Long, Long>>() {
                        }.getType();
                        val = gson.toJson(classUpdateTimes, type);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("member_visited_num", val);
                    editor.commit();
                }
            }
        }
    }

    /**
     * Unlike the other writers, this one saves with apply, so the preference write finishes
     * asynchronously.
     */
    private void removeVisitedNum(long cid) {
        boolean needSave = false;
        if (classUpdateTimes != null && classUpdateTimes.containsKey(cid)) {
            classUpdateTimes.remove(cid);
            needSave = true;
        }
        if (needSave) {
            String val = "";
            try {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<ConcurrentHashMap<Long, Long>>() {
                }.getType();
                val = gson.toJson(classUpdateTimes, type);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("member_visited_num", val);
            editor.apply();
        }
    }

    /**
     * Order: database tables first, then in-memory caches, then the whole "lit_class_setting"
     * preference file. Clearing that file also drops the text history, visited times and invite
     * cache stored there.
     */
    public void deleteAll() {
        removeInviteTemp();
        LitClassDao.Instance().deleteAll();
        LitClassActivityDao.Instance().deleteAll();
        LitActivityStatDao.Instance().deletaAll();
        LitFavorFileDao.Instance().deletaAll();
        LitClassOptDao.Instance().deleteAll();
        LitClassCloudFileDao.Instance().deleteAll();
        LitParentDao.Instance().deleteAll();
        TeacherDao.Instance().deleteAll();
        StudentDao.Instance().deleteAll();
        LitClassRefreshTimeDao.Instance().deleteAll();
        LitActCommentExDao.Instance().deleteAll();
        LitActQuickLikeExDao.Instance().deleteAll();
        LitClassMediaStatisDao.Instance().deletaAll();
        LitClassNoticeReceiveInfoDao.Instance().deleteAll();
        LitClassWorkReceiveInfoDao.Instance().deleteAll();
        HomeWorkSubmitDataDao.Instance().deleteAll();
        HomeworkRemarkDataDao.Instance().deleteAll();
        StudentCardInfoDao.Instance().deleteAll();

        if (litClassList != null) {
            litClassList.clear();
            litClassList = null;
        }
        if (teacherMap != null) {
            teacherMap.clear();
            teacherMap = null;
        }
        if (studentsByClass != null) {
            studentsByClass.clear();
            studentsByClass = null;
        }
        if (parentMap != null) {
            parentMap.clear();
            parentMap = null;
        }
        if (tips != null) {
            tips.clear();
            tips = null;
        }

        if (activityCache != null) {
            activityCache.clear();
            activityCache = null;
        }
        if (noticeReceiveInfoMap != null) {
            noticeReceiveInfoMap.clear();
            noticeReceiveInfoMap = null;
        }
        if (homeWorkReceiveInfos != null) {
            homeWorkReceiveInfos.clear();
            homeWorkReceiveInfos = null;
        }
        if (homeWorkSubmitMap != null) {
            homeWorkSubmitMap.clear();
            homeWorkSubmitMap = null;
        }
        if (actContainers != null) {
            for (int i = 0; i < actContainers.size(); i++) {
                LitClassActContainer container = actContainers.get(i);
                if (container != null) {
                    container.cleanAll();
                }
            }
            actContainers.clear();
        }
        if (favorItems != null) {
            favorItems.clear();
            favorItems = null;
        }
        if (classUpdateTimes != null) {
            classUpdateTimes.clear();
            classUpdateTimes = null;
        }
        if (inviteTempCache != null) {
            inviteTempCache.clear();
            inviteTempCache = null;
        }
        if (prefs != null) {
            prefs.edit()
                    .clear()
                    .commit();
        }
    }

    /**
     * Removes only this class's cloud activity rows, its tip and its container. Only the first
     * container with a matching cid is cleaned and removed.
     */
    private void removeClassData(long cid) {
        LitClassActivityDao.Instance().deleteAllCloudActivity(cid);
        if (tips != null) {
            tips.remove(cid);
        }
        if (actContainers != null) {
            for (int i = 0; i < actContainers.size(); i++) {
                LitClassActContainer container = actContainers.get(i);
                if (container != null && container.getCid() == cid) {
                    container.cleanAll();
                    actContainers.remove(i);
                    break;
                }
            }
        }
    }

    private HashMap<Long, ActivityTip> tips;
    /**
     * A null tip removes any stored tip for the class instead of storing null.
     */
    private void putTip(long cid, ActivityTip tip) {
        if (tip != null) {
            if (tips == null)
                tips = new HashMap<Long, ActivityTip>();
            if (tips.containsKey(cid))
                tips.remove(cid);
            tips.put(cid, tip);
        } else {
            if (tips != null && tips.containsKey(cid))
                tips.remove(cid);
        }
    }

    /**
     * A tip outside its begin/end window is hidden but stays stored, so it can show again once its
     * window applies. A null bound leaves that side open.
     */
    public ActivityTip getTip(long cid) {
        if (tips != null && tips.containsKey(cid)) {
            ActivityTip tip = tips.get(cid);
            Date now = new Date();
            if ((tip.getBeginTime() != null && now.before(tip.getBeginTime())) ||
                    (tip.getEndTime() != null && now.after(tip.getEndTime())))
                return null;
            return tip;
        }
        return null;
    }

    public void deleteUploadedProgress(long cid, long temId) {
        FileUploadBaseRunnable.deleteLitUploadedProgress(cid, temId);
    }

    public void deleteUploadedWorkProgress(long cid, long temId) {
        FileUploadBaseRunnable.deleteWorkUploadedProgress(cid, temId);
    }

    public static final int MEDIA_STATIS_REQUEST_COUNT = 20;
    private ArrayList<LitClassActContainer> actContainers;
    /**
     * Only finds containers that getOrCreateContainer has already made. Returns null for a class
     * never opened or already evicted. Requires init to have run, since actContainers is created
     * there.
     */
    private LitClassActContainer findActContainer(long cid) {
        for (LitClassActContainer container : actContainers) {
            if (container.getCid() == cid)
                return container;
        }
        return null;
    }

    /**
     * Keeps at most 3 containers, with the newest at index 0. A lookup hit does not move a
     * container forward, so the one dropped is the oldest created, not the least recently used.
     * Example: with containers for classes 3, 2, 1, asking for 4 drops 1 and gives 4, 3, 2.
     */
    private LitClassActContainer getOrCreateContainer(long cid) {
        for (LitClassActContainer container : actContainers) {
            if (container.getCid() == cid) {
                return container;
            }
        }
        if (actContainers.size() >= 3) {
            //超过3个。释放最后一个
            actContainers.remove(actContainers.size() - 1);
        }
        LitClassActContainer container = new LitClassActContainer();
        container.setCid(cid);
        actContainers.add(0, container);
        return container;
    }

    /**
     * Does nothing when the activity has no id or its class has no cached container. Callers must
     * not rely on this to load a container.
     */
    public void updateActivity(Activity rAct, Activity local, int oldListId, int newListId) {
        if (rAct.getActid() == null)
            return;
        LitClassActContainer container = findActContainer(rAct.getCid());
        if (container == null)
            return;
        container.updateActivity(rAct, local, oldListId, newListId);
    }

    /**
     * Only changes the local status of an activity already held in the class container. The
     * database is not touched here.
     */
    public void updateActivityStatus(long cid, long actId, int status, int oldListId, int newListId) {
        LitClassActContainer container = findActContainer(cid);
        if (container == null)
            return;
        Activity act = container.findActivity(actId);
        if (act != null)
            act.setLocal(status);
    }

    ///////////////////////////活动记录处理//////////////////

    public List<ActivityStatis> getMediaStatisList(long cid, boolean image, boolean video) {
        LitClassActContainer container = getOrCreateContainer(cid);
        int uploadMode = getMediaStatisType(image, video);
        List<ActivityStatis> items = container.getMediaStatisList(uploadMode);
        if (items == null || items.isEmpty()){
            //尝试查询本地数据库
            items = LitClassMediaStatisDao.Instance().queryStatisList(cid, uploadMode);
            if (items != null && items.size() > 0) {
                container.addMediaStatisList(uploadMode, items);
                // A database result of a full page (20 or more items) is taken to mean the cloud
                // may hold more.
                container.setMoreMediaStatisOnCloudFlag(items.size() >= MEDIA_STATIS_REQUEST_COUNT ? true : false);
            }
        }
        return items;
    }

    /**
     * Refresh and load-more share requestMediaStatis and differ only in the last argument.
     */
    public int refreshMediaStatis(long cid, boolean image, boolean video, boolean needCacheGet) {
        return requestMediaStatis(cid, image, video, needCacheGet, true);
    }

    public int requestMoreMediaStatis(long cid, boolean image, boolean video, boolean needCacheGet) {
        return requestMediaStatis(cid, image, video, needCacheGet, false);
    }

}
