/*
 * Keeps the client-side state of classes and their members, activities, notices, homework,
 * favorites, comments and likes in three tiers: memory maps, DAO tables and server requests sent
 * through mRPCClient. Read methods check a memory map first, fall back to a DAO query, and cache
 * the result when there is one. Request methods build a parameter map and send it. In onResponse
 * they write the server result to the database; in afterResponse they mirror it in the memory
 * caches and put ids into the result Bundle. Each class's activity lists live in a
 * LitClassActContainer, and at most three containers are kept. Small settings such as invite
 * templates, visit times and the text history are kept as Gson JSON in the "lit_class_setting"
 * SharedPreferences, so init must run before any of them is used.
 */
package com.dw.btime.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import com.bravero.webser.litclass.api.Activity;
import com.dw.btime.dto.litclass.ActivityStatis;
import com.dw.btime.dto.litclass.HomeWorkReceiveInfo;
import com.dw.btime.dto.litclass.HomeWorkRemarkData;
import com.dw.btime.dto.litclass.HomeWorkSubmitData;
import com.bravero.webser.litclass.api.InviteTempRes;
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
import android.os.Bundle;
import com.dw.btime.dto.litclass.ActivityItem;
import com.bravero.webser.litclass.api.ActivityStatisListRes;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.Flurry;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.file.FileDataRes;
import com.dw.btime.dto.litclass.HomeWorkSubmitDataItem;
import com.dw.btime.dto.litclass.LitClassOptionData;
import com.bravero.webser.litclass.api.LitClassType;
import com.bravero.webser.litclass.api.TeacherJob;
import com.bravero.webser.litclass.api.TeacherSubject;
import com.dw.btime.litclass.LitClassUtils;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.Utils;
import java.io.File;
import java.io.IOException;
import java.util.Map;
import com.bravero.webser.commons.api.CommonRes;
import com.dw.btime.dto.litclass.ActivitySearchRes;
import com.bravero.webser.litclass.api.LitClassInitData;
import com.bravero.webser.litclass.api.LitClassRes;
import com.bravero.webser.litclass.api.LitClassTypeListRes;
import com.bravero.webser.litclass.api.TeacherJobListRes;
import com.dw.btime.dto.litclass.TeacherSubjectListRes;
import com.dw.btime.engine.dao.HistoryDao;
import android.os.Message;
import com.dw.btime.dto.litclass.ActivityListRes;
import com.bravero.webser.litclass.api.BindParentRes;
import com.dw.btime.dto.litclass.LitClassMember;
import com.bravero.webser.litclass.api.LitClassMemberRes;
import com.dw.btime.dto.litclass.LitClassStudentInitData;
import com.dw.btime.dto.litclass.ParentListRes;
import com.dw.btime.dto.litclass.StudentListRes;
import com.dw.btime.dto.msg.UserMsgGroupInfo;
import com.dw.btime.engine.dao.UserMsgGroupDao;
import com.dw.btime.dto.litclass.ActivitySharedRes;
import com.dw.btime.dto.litclass.Comment;
import com.dw.btime.dto.litclass.CommentListRes;
import com.dw.btime.dto.litclass.CommentRes;
import com.dw.btime.dto.litclass.ParentRes;
import com.dw.btime.dto.litclass.QuickLike;
import com.bravero.webser.litclass.api.QuickLikeRes;
import com.dw.btime.dto.litclass.TeacherRes;
import com.dw.btime.litclass.ex.LitCommentEx;
import com.dw.btime.litclass.ex.LitQuickLikeEx;
import com.dw.btime.R;
import com.bravero.webser.litclass.api.HomeWorkData;
import com.bravero.webser.litclass.api.HomeWorkReceiveInfoListRes;
import com.dw.btime.dto.litclass.LitClassInviteSMSData;
import com.bravero.webser.litclass.api.NoticeData;
import com.bravero.webser.litclass.api.NoticeReceiveInfoListRes;
import com.dw.btime.litclass.view.LitActivityItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTShareUtils;
import com.bravero.webser.litclass.api.HomeWorkSubmitDataRes;
import com.dw.btime.dto.litclass.HomeWorkSubmitType;
import com.bravero.webser.litclass.api.HomeWorkSubmitTypeListRes;
import com.dw.btime.engine.dao.HomeWorkSubmitTypeDao;
import com.dw.btime.dto.litclass.StudentCardInfo;
import com.bravero.webser.litclass.api.StudentCardInfoListRes;

/**
 * Nearly every cache field is created lazily, so it can be null until its first use. deleteAll
 * sets most of them back to null, and the next access rebuilds them from the DAOs.
 */
public class LitClassMgr extends BaseMgr{
    private Context context;
    private List<LitClass> litClassList;//班级列表
    /**
     * Teachers of each class, keyed by class id. The lists handed out by getTeacherList are these
     * same objects, so a change a caller makes to one also changes the cache.
     */
    private HashMap<Long, List<Teacher>> teacherMap;//老师列表
    /**
     * Students of each class, keyed by class id. They are filled by getStudentList,
     * refreshStudentList, refreshMemberList and the single-student upserts, and matched by sid.
     */
    private HashMap<Long, List<Student>> studentsByClass;//学员列表
    /**
     * Parents of each class, keyed by class id. A class's list can hold the parents of several
     * students; getParentList and requestParentList filter or replace them per sid.
     */
    private HashMap<Long,List<Parent>>  parentMap;//家长列表
    /**
     * Despite its comment, this holds for each class the time at which requestVisitNum last sent a
     * visit. It is loaded lazily from the "member_visited_num" JSON and written back whenever it
     * changes.
     */
    private ConcurrentHashMap<Long, Long> classUpdateTimes;//最后更新成员时间
    /**
     * This is the "lit_class_setting" preferences file. It is null until init, and deleteAll
     * clears every key in it.
     */
    private SharedPreferences prefs;
    /**
     * Takes the activity drafts that are waiting to upload. startUpload starts it when the network
     * is up, and otherwise only asks it to copy photos.
     */
    private LitClassActivityUploader activityUploader;//uploader
    /**
     * The homework counterpart of activityUploader, driven by startHomeWorkUpload.
     */
    private HomeWorkUploader homeWorkUploader;
    /**
     * Holds the activities prepared for publishing. addPreUploadActis replaces its whole content,
     * and the find, delete and update helpers match entries by actid.
     */
    private ArrayList<Activity> activityCache;//发布时使用
    /**
     * Keyed by buildCacheKey(cid, actid). requestNoticeReceiveList clears the map before putting
     * its list, so after a fetch it holds the receive list of only one activity.
     */
    private HashMap<String, List<NoticeReceiveInfo>> noticeReceiveInfoMap;//通知 收发确认人员
    //部分 作业数据需要缓存
    private HashMap<String , List<HomeWorkReceiveInfo>> homeWorkReceiveInfos;
    /**
     * Keyed by buildSubmitKey(cid, actId, sid), for example "5_900_31". Each value lists the
     * submissions of one student for one homework activity, and entries are matched by hid.
     */
    private HashMap<String, List<HomeWorkSubmitData>> homeWorkSubmitMap;
    /**
     * Remarks keyed by homework hid. getRemarkData fills it from the database, and
     * requestSubmitInfo, remarkHomework and removeRemark keep it in step with the server.
     */
    private HashMap<Long, HomeWorkRemarkData> homeWorkRemarkMap;
    /**
     * Invite templates keyed by buildInviteKey(cid, role). The whole map is saved as JSON under
     * "invite_temp" each time an entry is set.
     */
    private HashMap<String, InviteTempRes> inviteTempCache;
    /**
     * Despite its name, this holds the history text itself, not a key. It is read from prefs the
     * first time it is needed.
     */
    private String cacheKey;//发布文字的历史记录
    public static final int MAX_HIS_NUM = 10;
    public static final int MAX_REQUEST_ACTIVITY_COUNT = 20;
    public static final int HOMEWORK_DETAIL_TYPE_TEACHER = 0;
    public static final int HOMEWORK_DETAIL_TYPE_TEACHER_REMARK = 1;

    /**
     * Passes its RPC name to BaseMgr. prefs, the uploaders and actContainers stay null until
     * init(Context) runs, so it must be called first.
     */
    public LitClassMgr() {
        super("RPC-LitClassMgr");
    }

    /**
     * Returns the stored history text, reading prefs only while the cached value is null or empty.
     * A stored empty value is therefore read again on each call.
     */
    public String getActivityTextHistory() {
        // prefs is dereferenced here, so calling this before init fails.
        if (TextUtils.isEmpty(cacheKey)) {
            cacheKey = prefs.getString("lit_class_activity_history", null);
        }
        return cacheKey;
    }

    /**
     * Replaces the history in memory and on disk. commit writes synchronously, so the new value
     * survives even if the process ends right after.
     */
    public void setActivityTextHistory(String val) {
        cacheKey = val;
        // The whole value is overwritten; the list of earlier entries is not merged here.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("lit_class_activity_history", cacheKey);
        editor.commit();
    }

    /**
     * Liked photo and video items across classes. It stays null until isFavor loads every item
     * from LitFavorFileDao or a "classLiked" refresh fills it, and getLikeIds and getFavItemByCid
     * treat null as "nothing liked".
     */
    private List<LitFavorFileDao.LitFavorItem> favorItems;
    /**
     * Sets up everything the other methods assume is non-null: prefs, both uploaders and the
     * container list.
     */
    @Override
    void init(Context context) {
        super.init(context);
        // Every key in this file is private to the app (MODE_PRIVATE) and is wiped by deleteAll.
        prefs = context.getSharedPreferences("lit_class_setting", Context.MODE_PRIVATE);
        this.context = context;
        activityUploader = new LitClassActivityUploader(context);
        homeWorkUploader = new HomeWorkUploader(context);
        // findActContainer and getOrCreateContainer loop over this list without a null check, so
        // they must not run before init.
        actContainers = new ArrayList<LitClassActContainer>();
    }

    /**
     * Joins the class id and role with an underscore; for example cid 12 and role 3 give "12_3".
     */
    private String buildInviteKey(long cid, int role) {
        return String.format("%s_%s", cid, role);
    }
    /**
     * A null template is ignored, so a failed request never erases a stored one.
     */
    public void setInviteTemp(long cid, int role, InviteTempRes val) {
        if (val == null)
            return;
        // requestInviteTemp passes its type as the role, and requestTeacherInviteTeacher passes
        // role 3, so each class can hold one template per type.
        String key = buildInviteKey(cid, role);
        if (inviteTempCache == null)
            inviteTempCache = new HashMap<String, InviteTempRes>();
        inviteTempCache.put(key, val);

        // The whole map is serialized each time and written with commit. The prefs copy is
        // therefore always the full current map rather than an incremental change.
        Gson gson = GsonUtil.createGson();
        String s = gson.toJson(inviteTempCache);
        prefs
                .edit()
                .putString("invite_temp", s)
                .commit();
    }

    /**
     * Returns the template stored for this class and role, or null. The prefs JSON is parsed only
     * while the memory map is null.
     */
    public InviteTempRes getInviteTemp(long cid, int role) {
        String key = buildInviteKey(cid, role);
        // If the JSON cannot be parsed, the map stays null and parsing is tried again on the next
        // call.
        if (inviteTempCache == null) {
            String preVal = prefs.getString("invite_temp", null);
            if (!TextUtils.isEmpty(preVal)) {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<HashMap<String, InviteTempRes>>(){}.getType();
                try {
                    // The TypeToken keeps the generic value type, so the values come back as
                    // InviteTempRes objects rather than Gson's default maps.
                    inviteTempCache = gson.fromJson(preVal, type);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Only an existing key returns a value; an unknown class or role returns null.
        if (inviteTempCache != null) {
            if (inviteTempCache.containsKey(key)) {
                return inviteTempCache.get(key);
            }
        }
        return null;
    }

    /**
     * The three progress getters read counters held statically in FileUploadBaseRunnable, so they
     * report progress even for uploads started elsewhere.
     */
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
     * Drops every template for every class, both from memory and from the "invite_temp" key.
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
        // A null argument leaves the previous list untouched. A non-null one replaces the list's
        // content entirely, so earlier entries are not kept.
        if (acts != null) {
            if (activityCache == null)
                activityCache = new ArrayList<Activity>();
            activityCache.clear();
            activityCache.addAll(acts);
        }
    }

    /**
     * Returns the live list itself, which is null before the first add and after deleteAll.
     */
    public ArrayList<Activity> getPreUploadActis() {
        return activityCache;
    }

    /**
     * Scans linearly by actid and returns the first entry with that id, or null when the list is
     * empty or holds no match.
     */
    public Activity findPreUploadAct(long actId) {
        if (activityCache != null) {
            for (int i = 0; i < activityCache.size(); i++) {
                Activity a = activityCache.get(i);
                // The Long actid is unboxed and compared with the primitive, so this compares
                // values, not references.
                if (a != null && a.getActid() != null && a.getActid() == actId)
                    return a;
            }
        }
        return null;
    }

    /**
     * Removes only the first entry with the id, then returns at once so the loop does not go on
     * over the shifted indexes.
     */
    public void deletePreUploadAct(long actId) {
        if (activityCache != null) {
            for (int i = 0; i < activityCache.size(); i++) {
                Activity a = activityCache.get(i);
                if (a != null && a.getActid() != null && a.getActid() == actId) {
                    // remove(int) is chosen here, not remove(Object), so the match found by index
                    // is the element removed.
                    activityCache.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * Replaces the cached activity that has the same actid with newAct, keeping its position.
     * Nothing happens when the id is not cached.
     */
    public void updatePreUploadAct(Activity newAct) {
        if (newAct != null && newAct.getActid() != null) {
            // newAct must carry an actid; without one the call does nothing.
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
     * Returns the stored time of the last visit request for the class, or 0 when none is known. It
     * shares this object's monitor with saveVisitedNum and removeVisitedNums.
     */
    private synchronized long getVisitedNum(long cid) {
        long val = 0;
        // The map is parsed from prefs only while it is null. If prefs holds nothing, the map
        // stays null and 0 is returned.
        if (classUpdateTimes == null) {
            String preVal = prefs.getString("member_visited_num", null);
            if (!TextUtils.isEmpty(preVal)) {
                Gson gson = GsonUtil.createGson();
                // The TypeToken asks for a ConcurrentHashMap with Long keys, so the cid lookups
                // below match the boxed long.
                Type type = new TypeToken<ConcurrentHashMap<Long, Long>>() {
                }.getType();
                try {
                    classUpdateTimes = gson.fromJson(preVal, type);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The value is read from the map that was just parsed, and only when the parse
                // succeeded.
                if (classUpdateTimes != null && classUpdateTimes.containsKey(cid)) {
                    val = classUpdateTimes.get(cid);
                }
            }
        } else {
            // Once loaded, the map is used directly and prefs are not read again.
            if (classUpdateTimes.containsKey(cid)) {
                val = classUpdateTimes.get(cid);
            }
        }
        return val;
    }

    /**
     * Records the visit time for the class, loading any saved map first so that other classes'
     * times are kept, and then rewrites the whole JSON.
     */
    private synchronized void saveVisitedNum(long cid, long time) {
        // The map is loaded before the put; creating a fresh map here would lose the times already
        // saved for other classes.
        if (classUpdateTimes == null) {
            String preVal = prefs.getString("member_visited_num", null);
            // If prefs holds saved JSON, the new entry is added to the parsed map.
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
                // If prefs holds nothing yet, this starts the very first map.
                classUpdateTimes = new ConcurrentHashMap<Long, Long>();
                classUpdateTimes.put(cid, time);
            }
        } else {
            // This is the common path once the map is in memory.
            classUpdateTimes.put(cid, time);
        }
        // The whole map is serialized with the same TypeToken that the readers use.
        String val = "";
        try {
            Gson gson = GsonUtil.createGson();
            Type type = new TypeToken<ConcurrentHashMap<Long, Long>>() {
            }.getType();
            val = gson.toJson(classUpdateTimes, type);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // commit writes synchronously, so the throttle in requestVisitNum still holds after a
        // restart.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("member_visited_num", val);
        editor.commit();
    }

    /**
     * Forgets the visit times of classes that have disappeared. The block locks this object, which
     * is the same monitor the synchronized getVisitedNum and saveVisitedNum use.
     */
    private void removeVisitedNums(List<LitClass> lits) {
        // Locking here keeps a concurrent save from rewriting the JSON while entries are being
        // removed.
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
                // prefs is written only when at least one entry was actually removed.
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
     * Drops one class's visit time. It is not synchronized and writes with apply, so the disk
     * write happens asynchronously.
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
            // apply returns at once and persists later, unlike the commit calls used elsewhere in
            // this class.
            editor.apply();
        }
    }

    /**
     * Wipes every stored piece of class data: the invite templates, every DAO table listed, each
     * memory cache, the activity containers and all keys in the settings preferences.
     */
    public void deleteAll() {
        // This clears the invite template map and its prefs key before the broader prefs.clear
        // below.
        removeInviteTemp();
        // Each DAO is cleared in turn. Member, activity, homework and card tables all go, so the
        // next reads fall back to the server.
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

        // Setting the caches to null rather than only clearing them makes the lazy getters reload
        // from the (now empty) database.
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
        if (homeWorkRemarkMap != null) {
            homeWorkRemarkMap.clear();
            homeWorkRemarkMap = null;
        }
        // Each container is emptied, and the list itself is cleared but kept non-null, because
        // getOrCreateContainer iterates it without a null check.
        if (actContainers != null) {
            for (int i = 0; i < actContainers.size(); i++) {
                LitClassActContainer container = actContainers.get(i);
                if (container != null) {
                    container.cleanAll();
                }
            }
            // Only the list of containers is cleared here; the field itself stays usable.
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
        // This removes every key in the file, including the text history, the visit times and the
        // indicator flags.
        if (prefs != null) {
            prefs.edit()
                    .clear()
                    .commit();
        }
    }

    /**
     * Drops what this class keeps for one class: its server activities in the database, its tip
     * and its container. The member caches are cleared separately by the caller.
     */
    private void removeClassData(long cid) {
        // Only server activities are deleted from the database; the name of the DAO call suggests
        // local drafts are kept, though that is decided inside the DAO.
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

    /**
     * The latest tip for each class, taken from the refresh response in refreshActivityList.
     */
    private HashMap<Long, ActivityTip> tips;
    /**
     * A non-null tip replaces the class's entry, and a null tip removes it, so a refresh without a
     * tip clears the old one.
     */
    private void putTip(long cid, ActivityTip tip) {
        if (tip != null) {
            if (tips == null)
                tips = new HashMap<Long, ActivityTip>();
            if (tips.containsKey(cid))
                tips.remove(cid);
            tips.put(cid, tip);
        } else {
            // With a null tip, the entry is removed only if one exists.
            if (tips != null && tips.containsKey(cid))
                tips.remove(cid);
        }
    }

    /**
     * Returns the class's tip only while now lies inside its optional begin and end times. For
     * example, a tip that begins tomorrow returns null today but stays cached.
     */
    public ActivityTip getTip(long cid) {
        if (tips != null && tips.containsKey(cid)) {
            ActivityTip tip = tips.get(cid);
            Date now = new Date();
            // A missing bound counts as open, so a tip with neither time is always returned.
            if ((tip.getBeginTime() != null && now.before(tip.getBeginTime())) ||
                    (tip.getEndTime() != null && now.after(tip.getEndTime())))
                return null;
            return tip;
        }
        return null;
    }

    /**
     * Both delete helpers clear the saved upload progress of one temporary id in
     * FileUploadBaseRunnable's static store.
     */
    public void deleteUploadedProgress(long cid, long temId) {
        FileUploadBaseRunnable.deleteLitUploadedProgress(cid, temId);
    }

    public void deleteUploadedWorkProgress(long cid, long temId) {
        FileUploadBaseRunnable.deleteWorkUploadedProgress(cid, temId);
    }

    /**
     * The page size used to decide whether more media counts may exist on the server when they
     * come from the database.
     */
    public static final int MEDIA_STATIS_REQUEST_COUNT = 20;
    /**
     * The containers, newest created first, at most three of them; getOrCreateContainer drops the
     * last one when a fourth class is requested.
     */
    private ArrayList<LitClassActContainer> actContainers;
    /**
     * Returns the class's container or null, without creating one. Methods that only update
     * existing state use this, so that they do not evict another class.
     */
    private LitClassActContainer findActContainer(long cid) {
        for (LitClassActContainer container : actContainers) {
            if (container.getCid() == cid)
                return container;
        }
        return null;
    }

    /**
     * Returns the class's container and creates one if needed. A found container is not moved, so
     * the list is ordered by creation, not by use.
     */
    private LitClassActContainer getOrCreateContainer(long cid) {
        for (LitClassActContainer container : actContainers) {
            if (container.getCid() == cid) {
                return container;
            }
        }
        // For example, with containers created for classes A, B and C the list is [C, B, A].
        // Asking for class D removes A and gives [D, C, B].
        if (actContainers.size() >= 3) {
            //超过3个。释放最后一个
            actContainers.remove(actContainers.size() - 1);
        }
        // The new container starts empty, so the getters that follow fall back to the database.
        LitClassActContainer container = new LitClassActContainer();
        container.setCid(cid);
        // It is inserted at the front, which makes the oldest created container the one dropped
        // next.
        actContainers.add(0, container);
        return container;
    }

    /**
     * Replaces the cached copy of the activity in its class's container. An activity without an
     * actid, or a class with no container, is ignored.
     */
    public void updateActivity(Activity rAct, Activity local, int oldListId, int newListId) {
        // The container matches activities by id, so an activity without one cannot be found.
        if (rAct.getActid() == null)
            return;
        LitClassActContainer container = findActContainer(rAct.getCid());
        if (container == null)
            return;
        // The container replaces every list entry whose id matches rAct's, putting local in its
        // place.
        container.updateActivity(rAct, local, oldListId, newListId);
    }

    /**
     * Sets only the local status of the cached activity object. The database is not touched, and
     * oldListId and newListId are not passed on.
     */
    public void updateActivityStatus(long cid, long actId, int status, int oldListId, int newListId) {
        LitClassActContainer container = findActContainer(cid);
        if (container == null)
            return;
        Activity act = container.findActivity(actId);
        // This changes the object that the container's lists share, so every list showing it sees
        // the new status.
        if (act != null)
            act.setLocal(status);
    }

    ///////////////////////////活动记录处理//////////////////

    public List<ActivityStatis> getMediaStatisList(long cid, boolean image, boolean video) {
        // Returns the media month list for the mode built from image and video. It uses the
        // container first and falls back to the database, and caches and sets the more-pages flag
        // only when rows were found.
        LitClassActContainer container = getOrCreateContainer(cid);
        int uploadMode = getUploadMode(image, video);
        List<ActivityStatis> items = container.getMediaStatisList(uploadMode);
        // A null or empty list both trigger the database query, so an empty cached list never
        // hides stored rows.
        if (items == null || items.isEmpty()){
            //尝试查询本地数据库
            items = LitClassMediaStatisDao.Instance().queryStatisList(cid, uploadMode);
            if (items != null && items.size() > 0) {
                container.addMediaStatisList(uploadMode, items);
                // A full database page of MEDIA_STATIS_REQUEST_COUNT (20) or more rows is taken to
                // mean the server may hold older months.
                container.setMoreMediaStatisOnCloudFlag(items.size() >= MEDIA_STATIS_REQUEST_COUNT ? true : false);
            }
        }
        return items;
    }

    /**
     * Both entry points pass needCacheGet into requestMediaStatis's fourth parameter; the request
     * itself always sends hasAudio false.
     */
    public int refreshMediaStatis(long cid, boolean image, boolean video, boolean needCacheGet) {
        return requestMediaStatis(cid, image, video, needCacheGet, true);
    }

    public int requestMoreMediaStatis(long cid, boolean image, boolean video, boolean needCacheGet) {
        return requestMediaStatis(cid, image, video, needCacheGet, false);
    }



    /**
     * Requests the album month counts of a class. A refresh starts at the newest month; loading
     * more starts with the month before the last one already loaded, and a load-more with nothing
     * loaded turns into a refresh.
     */
    private int requestMediaStatis(final long classId, final boolean hasPhoto, final boolean hasVideo, boolean hasAudio, boolean refresh) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("cid", classId);
        // The page size here is the literal 20, which matches the threshold afterResponse applies
        // to the month count.
        params.put("count", 20);
        params.put("hasPhoto", hasPhoto);
        params.put("hasVideo", hasVideo);
        // hasAudio is always sent as false, whatever the boolean arguments are.
        params.put("hasAudio", false);
        int year = 0;
        int month = 0;
        // Only a load-more looks at what is already loaded, to find where the next page starts.
        if (!refresh) {
            List<ActivityStatis> statisList = getOrCreateContainer(classId)
                    .getMediaStatisList(getUploadMode(hasPhoto, hasVideo));
            if (statisList != null && statisList.size() > 0) {
                // The last entry of the cached list is the oldest month loaded so far; the pinned
                // entries are always inserted at the front.
                Integer date = statisList.get(statisList.size() - 1).getDate();
                if (date != null) {
                    // date is yyyyMM; continue with the month before the last loaded one
                    int value = date;
                    // For example, a last date of 201901 gives year 2019 and month 1. That wraps
                    // to year 2018, month 12, which is the month sent.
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
            // If no usable date was found, the load-more becomes a refresh and no year or month is
            // sent.
            if (year <= 0 || month <= 0) {
                refresh = true;
                year = 0;
                month = 0;
            }
        }
        // year and month are sent only when both are positive, so a refresh asks the server for
        // its newest months.
        if (year > 0 && month > 0) {
            params.put("year", year);
            params.put("month", month);
        }
        // These final copies let the listener see the resolved mode, because refresh, year and
        // month may have changed above.
        final boolean isRefresh = refresh;
        final int startYear = year;
        final int startMonth = month;
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int retCode, Object data) {
                // On success, the page is written to the database only when it is a refresh. A
                // load-more page is held in memory only.
                if (retCode == 0) {
                    ActivityStatisListRes res = (ActivityStatisListRes) data;
                    List<ActivityStatis> list = res.getList();
                    int uploadMode = getUploadMode(hasPhoto, hasVideo);
                    try {
                        // The refresh time stored here is what needRefreshMediaStatis compares
                        // against its 12-hour limit.
                        if (isRefresh) {
                            LitClassRefreshTimeDao.Instance()
                                    .replaceMediaStatisRefreshTime(classId, System.currentTimeMillis());
                            // The latest photo, video and liked activities each become a
                            // one-activity entry with a date beyond any real month.
                            Activity latestPhotoAct = res.getLatestPhotoAct();
                            Activity latestVideoAct = res.getLatestVideoAct();
                            Activity latestLikeAct = res.getLatestLikeAct();
                            // pinned entries for the latest liked, video and photo activities,
                            // dated after any real month so they stay at the top
                            if (latestLikeAct != null) {
                                // The update time is copied only when the activity has one;
                                // otherwise the entry's update time stays unset.
                                ActivityStatis statis = new ActivityStatis();
                                if (latestLikeAct.getUpdateTime() != null) {
                                    statis.setUpdateTime(new Date(latestLikeAct.getUpdateTime().longValue()));
                                }
                                // Each pinned entry gets its own date, the marker the getters
                                // test, and a negative count.
                                statis.setDate(30001229);
                                statis.setCount(-3);
                                statis.setCid(latestLikeAct.getCid());
                                List<Activity> acts = new ArrayList<>();
                                acts.add(latestLikeAct);
                                statis.setActList(acts);
                                // Each pinned entry is inserted at index 0, so the one added last
                                // ends up first.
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
                                // With all three present, the order becomes photo (30001231),
                                // video (30001230), like (30001229), followed by the real months.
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
                                // After this insert, the photo entry heads the list ahead of the
                                // video and like entries.
                                list.add(0, statis);
                            }
                            // The mode's stored rows are deleted before the insert, so the table
                            // holds exactly the newest page, pinned entries included.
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
                    // On success the container's list for the mode is updated; the bundle is
                    // filled whether or not the call succeeded.
                    LitClassActContainer container = getOrCreateContainer(classId);
                    List<ActivityStatis> list = ((ActivityStatisListRes) data).getList();
                    // cleanMediaStatis empties every mode, not just this one, so a refresh of one
                    // mode drops the cached lists of the others.
                    if (isRefresh) {
                        container.cleanMediaStatis();
                    }
                    // Pinned entries are left out of the count, so only real months decide whether
                    // the server has more.
                    int monthCount = 0;
                    if (list != null) {
                        for (ActivityStatis s : list) {
                            // pinned latest entries are not months of the page
                            if (s != null && s.getDate() != null && s.getDate() >= 30001229) {
                                continue;
                            }
                            monthCount++;
                        }
                    }
                    // For example, 20 real months plus 3 pinned entries sets the flag to true,
                    // while 19 real months sets it to false.
                    container.setMoreMediaStatisOnCloudFlag(monthCount >= 20);
                    int uploadMode = getUploadMode(hasPhoto, hasVideo);
                    // After the clean above, a refresh starts from a new empty list; a load-more
                    // appends to the months already held.
                    List<ActivityStatis> statisList = container.getMediaStatisList(uploadMode);
                    if (statisList == null) {
                        statisList = new ArrayList<>();
                    }
                    if (list != null) {
                        statisList.addAll(list);
                    }
                    // The list is put back whole, because addMediaStatisList replaces rather than
                    // appends.
                    container.addMediaStatisList(uploadMode, statisList);
                }
                // The bundle carries the class id, whether this was a refresh, the start month
                // actually sent and the page size.
                bundle.putLong("lit_class_id", classId);
                bundle.putBoolean("refresh", isRefresh);
                bundle.putInt("year", startYear);
                bundle.putInt("month", startMonth);
                bundle.putInt("count", 20);
            }
        };
        // This listener offers no local result. refreshActivityList's listener, by contrast,
        // builds a response from the database when offline.
        CloudCommand.OnRunGetListener runGetListener = new CloudCommand.OnRunGetListener() {
            @Override
            public Object onRunGet(HashMap<String, Object> map) {
                return null;
            }
        };
        // The call returns the request id that the bundle results are delivered under.
        return mRPCClient.runGetHttps("/litclass/acti/album/statis/get", params,
                ActivityStatisListRes.class, responseListener, runGetListener);
    }

    /**
     * This creates the class's container if it does not exist, and that can evict the oldest one.
     */
    public boolean hasMoreMediaStatisOnCloud(long classId) {
        return getOrCreateContainer(classId).hasMoreMediaStatisOnCloudFlag();
    }

    /**
     * The three upload-list getters go straight to the database with no caching, so each call
     * reflects the current upload state.
     */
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

    /**
     * Returns the activities of a month and media type. It checks the container first, then the
     * database; a database hit is cached and its more-pages flag set from a page size of 20.
     */
    public List<Activity> getActivityList(long classId, int year, int month, int type) {
        // Getting the list may create the container, which can evict the oldest of the three.
        LitClassActContainer container = getOrCreateContainer(classId);
        List<Activity> list = container.getActivityList(year, month, type);
        // Only a null list falls back to the database. An empty list that is already cached is
        // returned as it is.
        if (list == null) {
            // Year 0 and month 0 denote the latest list, built by merging the two database queries
            // below.
            if (year == 0 && month == 0) {
                List<Activity> mqtt = LitClassActivityDao.Instance().queryActivityList(classId,
                        true, type, Integer.toString(20));
                List<Activity> local = LitClassActivityDao.Instance().queryActivityList(classId,
                        false, type, null);
                // The first query is limited to 20 rows and the second is unlimited. The merge
                // keeps newest-first order and prefers the second list's copy of an id that both
                // contain.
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
                // For a normal month, the query is bounded by the month's start and end times and
                // limited to 20 rows.
                list = LitClassActivityDao.Instance().queryActivityList(classId, start, end, type,
                        Integer.toString(20));
            }
            // Empty results are not cached, so the next call queries the database again.
            if (list != null && list.size() > 0) {
                container.addActivityList(year, month, type, list);
                container.setMoreActivityOnCloudFlag(year, month, type,
                        list.size() >= 20);
            }
        }
        return list;
    }

    /**
     * Reports whether actList holds an activity with act's actid. A null list, a null act or a
     * null actid always gives false.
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

    /** Merges the stored activities into a server page; without stored ones the page stands. */
    private List<Activity> mergeActivities(List<Activity> serverList, List<Activity> cachedList, boolean isNotice, boolean isWork) {
        // Without stored activities, the server page is returned unfiltered, even for notice or
        // homework scope.
        if (cachedList == null || cachedList.isEmpty()) {
            return serverList;
        }
        // A null server page is merged as empty, so the result is the stored list filtered by
        // scope.
        return containsActivityMerge(serverList != null ? serverList : new ArrayList<Activity>(), cachedList, isNotice, isWork);
    }

    /** Drops every cached teacher and parent entry of the member who left the class. */
    private void removeFromClassList(long cid, long uid) {
        List<Teacher> teachers = teacherMap != null ? teacherMap.get(cid) : null;
        if (teachers != null) {
            // The loop walks backwards so that a removal does not shift an entry that has not been
            // checked yet.
            for (int i = teachers.size() - 1; i >= 0; i--) {
                Teacher t = teachers.get(i);
                if (t != null && t.getUid() != null && t.getUid() == uid) {
                    teachers.remove(i);
                }
            }
        }
        List<Parent> parents = parentMap != null ? parentMap.get(cid) : null;
        if (parents != null) {
            for (int i = parents.size() - 1; i >= 0; i--) {
                Parent p = parents.get(i);
                if (p != null && p.getUid() != null && p.getUid() == uid) {
                    parents.remove(i);
                }
            }
        }
    }

    /**
     * Merges two newest-first lists by actiTime, like the merge step of a merge sort, applying the
     * notice or homework filter. An id present in both lists is kept only from list2. Returns null
     * when either list is null.
     */
    private List<Activity> containsActivityMerge(List<Activity> list1, List<Activity> list2, boolean isNotice, boolean isWork) {
        ArrayList<Activity> acList = new ArrayList<>();
        // A null list on either side gives null rather than the other list, and getActivityList
        // then caches nothing.
        if (list1 == null || list2 == null) {
            return null;
        }
        int index1 = 0;
        int index2 = 0;
        int len1 = list1.size();
        int len2 = list2.size();
        // The loop ends only when both indexes have passed their lists.
        while (true) {
            if (index1 < len1 || index2 < len2) {
                // Once list2 is used up, the rest of list1 is copied, except the ids list2 already
                // supplied.
                if (index2 >= len2) {
                    Activity activity = list1.get(index1);
                    if (!containsActivity(activity, list2)) {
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
                    // Once list1 is used up, the rest of list2 is copied as it is, with only the
                    // scope filter.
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
                    // For example, list1 [t50, t30 id 9] and list2 [t40, t30 id 9] give t50 from
                    // list1, then t40, then list2's id 9. The list1 copy of id 9 is then skipped
                    // as a duplicate.
                    Activity _act1 = list1.get(index1);
                    Activity _act2 = list2.get(index2);
                    if (_act1 != null && _act2 != null) {
                        // Only a strictly newer list1 entry goes first; ties and missing times
                        // take the list2 branch.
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
                            // This branch also handles equal times, so list2's copy precedes a
                            // list1 activity with the same time.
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
                        // A null list1 slot is passed over by taking the list2 entry instead;
                        // list1's index does not move until a non-null entry is compared.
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
                        // A null list2 slot lets list1's entry through, but only when its id is
                        // not elsewhere in list2.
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
     * Asks the activity uploader to stop the draft for editing. On success (0) the cached activity
     * is set to local status 6, the value cancelEditLocalActivity looks for.
     */
    public int requestEditLocalActivity(final long classId, final long actid) {
        int ret = activityUploader.requestEditLocalActivity(actid);
        // Only the cached copy changes here; the uploader's own handling decides what happens in
        // the database.
        if (ret == 0) {
            Activity act = findActivity(classId, actid);
            if (act != null) {
                act.setLocal(6);
            }
        }
        // Uploading restarts whatever the result, so the remaining drafts keep going.
        startUpload();
        return ret;
    }

    /**
     * Ends an edit that requestEditLocalActivity started and hands the draft back to the uploader.
     * Nothing happens unless the found activity is in status 6.
     */
    public void cancelEditLocalActivity(final long classId, final long actid) {
        Activity act = findActivity(classId, actid);
        // The lookup tries the container first, then the local drafts table, then any stored
        // activity.
        if (act == null) {
            act = LitClassActivityDao.Instance().queryLocalActivity(actid);
        }
        if (act == null) {
            act = LitClassActivityDao.Instance().queryActivity(actid);
        }
        // Only a draft in status 6 is changed; an activity in any other state is left exactly as
        // it was.
        if (act != null && act.getLocal() != null && act.getLocal() == 6) {
            act.setLocal(1);
            List<ActivityItem> itemList = act.getItemList();
            // Items with a non-zero local status go back to 1; items with null or 0 are left
            // alone.
            if (itemList != null) {
                for (ActivityItem item : itemList) {
                    if (item == null)
                        continue;
                    if (item.getLocal() == null || item.getLocal() == 0)
                        continue;
                    item.setLocal(1);
                }
            }
            // The database is written before the uploader is told, so the uploader sees the
            // restored state.
            LitClassActivityDao.Instance().update(act);
            if (activityUploader != null) {
                activityUploader.updateActivityAfterEditDone(act);
                activityUploader.removeFile(act.getActid());
                activityUploader.postActivityNotification(act, false, false);
            }
            // The upload restarts only when the network is up. Otherwise the draft waits in status
            // 1.
            if (BTNetWorkUtils.networkIsAvailable(context)) {
                startUpload();
            }
        }
    }

    /**
     * Queries the database with filter 7 and no limit, and returns the result uncached.
     */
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
     * Counts the class's drafts into [unsent, paused, uploading, failed], using either the drafts
     * plus last-run list or the drafts only. For example, statuses null, 1, 5 while offline, and 2
     * give [1, 1, 1, 1].
     */
    public int[] getActLocalState(long classId, boolean lastRun) {
        List<Activity> acts;
        // lastRun decides whether activities from the last upload run are counted as well.
        if (lastRun) {
            acts = getLocalAndLastRunUploadActivityList(classId);
        } else {
            acts = getLocalActivityList(classId);
        }

        int localUnSent = 0;        //未发送
        int localPause = 0;          //暂停上传
        int localUpload = 0;        //正在上传
        int localFailed = 0;        //发送失败

        // A null list yields four zeros, and null entries are skipped.
        for (int i = 0; acts != null && i < acts.size(); i++) {
            Activity act = acts.get(i);
            if (act == null)
                continue;

            // Statuses not handled below, such as 0, 4 or -2, are not counted at all.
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
                // Status 5 counts as uploading when the network is up, and as paused when it is
                // not.
                if (BTNetWorkUtils.networkIsAvailable(context)) {
                    localUpload += 1;
                } else {
                    localPause += 1;
                }
            } else if (act.getLocal() == 2) {
                localFailed += 1;
            }
        }
        // The array order is unsent, paused, uploading, failed, matching the local comments above.
        return new int[]{localUnSent, localPause, localUpload, localFailed};
    }

    /**
     * Finds the activity in the class's container. When actId matches the activity held in the
     * config's selected object, the newer of the two by updateTime is returned.
     */
    public Activity findActivity(long classId, long actId) {
        Activity act = null;
        Activity actCache = null;
        // The selected object may hold another type; a failed cast is caught and then treated as
        // no selected activity.
        try {
            actCache = (Activity) BTEngine.singleton().getConfig().getSelObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a selected activity the id is 0, so an actId of 0 also takes the first branch,
        // where it returns the container's copy.
        long cacheId = actCache != null && actCache.getActid() != null ? actCache.getActid() : 0;
        // The config copy is set, for example, by requestActivityInfo and can be newer than the
        // container's.
        if (actId == cacheId) {
            LitClassActContainer container = findActContainer(classId);
            if (container == null)
                return actCache;
            act = container.findActivity(actId);
            if (actCache == null)
                return act;

            if (act == null)
                return actCache;

            // A missing update time counts as 0. For example, config 200 against container 150
            // returns the config copy, and ties keep the container's.
            long cachedUpdateTime = actCache.getUpdateTime() == null ? 0 : actCache.getUpdateTime();
            long actUpdateTime = act.getUpdateTime() == null ? 0 : act.getUpdateTime();
            if (cachedUpdateTime > actUpdateTime) {
                act = actCache;
            }
        } else {
            // Any other id is looked up only in the container, and null is returned when no
            // container exists.
            LitClassActContainer container = findActContainer(classId);
            if (container != null)
                act = container.findActivity(actId);
        }
        return act;
    }

    /**
     * Both checks read a stored refresh time for the month and report it stale after 12 hours.
     */
    public boolean needRefreshActivityStatis(long classId, int year, int month) {
        long time = LitClassRefreshTimeDao.Instance().queryActivityStatisRefreshTime(classId, (year), (month));
        return isRefreshExpired(time);
    }

    public boolean needRefreshActivity(long classId, int year, int month) {
        long time = LitClassRefreshTimeDao.Instance().queryActivityRefreshTime(classId, (year), (month));
        return isRefreshExpired(time);
    }

    /**
     * A stored time of 0, meaning never refreshed, is always expired.
     */
    private boolean isRefreshExpired(long time) {
        long currTime = System.currentTimeMillis();
        // 12 hours is 43,200,000 ms. A stored time in the future makes the difference negative, so
        // it reads as fresh.
        return (currTime - time) >  1000 * 60 * 60 * 12;
    }

    /**
     * Mode 7, the both-media value, uses the DAO overload without a mode; the other modes are
     * stored separately.
     */
    public long getActivityRefreshTime(long classId, int year, int month, int uploadMode) {
        if (uploadMode == 7) {
            return LitClassRefreshTimeDao.Instance().queryActivityRefreshTime(classId, (year), (month));
        } else {
            return LitClassRefreshTimeDao.Instance().queryActivityRefreshTime(classId, (year), (month), uploadMode);
        }
    }

    /**
     * Adjusts the activities from the last upload run. A null or -1 status becomes -2 if created
     * within the last 48 hours and 0 otherwise, and an older -2 becomes 0.
     */
    public void resetUploadState() {
        List<Activity> acts = LitClassActivityDao.Instance().queryLastUploadActivitys();
        if (acts != null) {
            // 48 hours is 172,800,000 ms; it is written as a long so the product cannot overflow.
            long lastWorkUploadTimeMillis = System.currentTimeMillis() - 1000L * 60 * 60 * 48;  // 默认两天以前
            for (int i = 0; i < acts.size(); i++) {
                Activity act = acts.get(i);
                if (act == null)
                    continue;
                long createTime = 0L;
                if (act.getCreateTime() != null) {
                    createTime = act.getCreateTime();
                }
                // For example, a -1 activity created 10 hours ago becomes -2, and one created 3
                // days ago becomes 0. A missing create time counts as 0, which is always older
                // than the limit.
                if (act.getLocal() == null || act.getLocal() == -1) {
                    if (createTime >= lastWorkUploadTimeMillis) {
                        act.setLocal(-2);
                    } else {
                        act.setLocal(0);
                    }
                    LitClassActivityDao.Instance().update(act);
                } else if (act.getLocal() == -2
                        && createTime < lastWorkUploadTimeMillis) {
                    // -2 entries that have aged past 48 hours fall back to 0 as well; a younger -2
                    // is left alone.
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
     * Mode 7 shares the time used by the mode-less check; modes 1 and 2 keep their own times.
     */
    public boolean needRefreshActivity(long classId, int year, int month, int uploadMode) {
        if (uploadMode == 7) {
            return needRefreshActivity(classId, year, month);
        } else {
            long time = LitClassRefreshTimeDao.Instance().queryActivityRefreshTime(classId, (year), (month), uploadMode);
            return isRefreshExpired(time);
        }
    }

    /**
     * requestMediaStatis stores this time on refresh, and deleteSingleActivity resets it to 0,
     * which forces the next check to return true.
     */
    public boolean needRefreshMediaStatis(long classId) {
        long time = LitClassRefreshTimeDao.Instance().queryMediaStatisRefreshTime(classId);
        return isRefreshExpired(time);
    }

    /**
     * The same row is written to the three mode tables 7, 1 and 2, the values getUploadMode can
     * return, so every mode's view shows the change.
     */
    public void updateMediaStatis(ActivityStatis statis) {
        LitClassMediaStatisDao.Instance().update(7, statis);
        LitClassMediaStatisDao.Instance().update(1, statis);
        LitClassMediaStatisDao.Instance().update(2, statis);
    }

    /**
     * Returns the liked item ids of the activity from the in-memory favorites only. It returns
     * null when nothing matches or the favorites are not loaded.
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

    /**
     * Returns the month counts for a year and month, from the container or else from the database.
     * Only a non-empty database result is cached.
     */
    public List<ActivityStatis> getStatisList(long classId, int year, int month) {
        LitClassActContainer container = getOrCreateContainer(classId);
        List<ActivityStatis> statisList = container.getStatisList(year, month);
        // A cached empty list also counts as cached, so only null falls back to the database.
        if (statisList == null) {
            statisList = LitActivityStatDao.Instance().queryStatisList(classId, year, month);
            if (statisList != null && statisList.size() > 0) {
                container.addStatisList(year, month, statisList);
            }
        }
        return statisList;
    }

    /**
     * Without a mode, the both-media key 7 is used.
     */
    public boolean hasMoreActivityOnCloud(long classId, int year, int month) {
        return hasMoreActivityOnCloud(classId, year, month, 7);
    }

    public boolean hasMoreActivityOnCloud(long classId, int year, int month, int uploadMode) {
        LitClassActContainer container = getOrCreateContainer(classId);
        return container.hasMoreActivityOnCloud(year, month, uploadMode);
    }

    /**
     * The notice and homework flags are set by getNoticeList, getWorkList and the refresh
     * listener.
     */
    public boolean hasMoreNoticeOnCloud(long classId) {
        LitClassActContainer container = getOrCreateContainer(classId);
        return container.hasMoreNoticeOnCloud();
    }

    public boolean hasMoreWorkOnCloud(long classId) {
        LitClassActContainer container = getOrCreateContainer(classId);
        return container.hasMoreWorkOnCloud();
    }

    /**
     * An activity counts as a notice when any item has type 4. The loop dereferences each item, so
     * null entries in itemList are not expected.
     */
    public static boolean isNotice(Activity act) {
        if (act == null)
            return false;

        // A null item list gives false.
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
     * An activity counts as homework when any item has type 7, the homework item type.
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



    // item types: 0 photo, 1 video, 2 audio, 3 praise, 4 notice
    private void updateActivityFlags(Activity act) {
        // A null activity is left unchanged.
        if(act == null)
            return;
        // All five flags are cleared first, so items removed during an edit no longer leave a flag
        // set. Item types other than 0 to 4, such as 7, set no flag.
        act.setHasPhoto(false);
        act.setHasVideo(false);
        act.setHasAudio(false);
        act.setHasNotice(false);
        act.setHasPraise(false);
        List<ActivityItem> items = act.getItemList();
        if(items != null) {
            for(ActivityItem it : items) {
                Integer t = it.getType();
                if(t == null)
                    continue;
                if(t.intValue() == 0) {
                    act.setHasPhoto(true);
                } else if(t.intValue() == 1) {
                    act.setHasVideo(true);
                } else if(t.intValue() == 2) {
                    act.setHasAudio(true);
                } else if(t.intValue() == 4) {
                    act.setHasNotice(true);
                } else if(t.intValue() == 3) {
                    act.setHasPraise(true);
                }
            }
        }
    }

    /**
     * Saves an edited activity and updates its cached copy. A local draft is updated in place,
     * while a server activity's row is deleted and newAct inserted; afterwards the uploader is
     * told and uploading restarts when online.
     */
    public boolean editActivity(Activity oldAct, Activity newAct, int actContainerPosition, int itemIndex) {
        // The flags are recomputed from newAct's items before it is stored.
        updateActivityFlags(newAct);
        // A positive local status means a draft, whose row can be updated directly.
        if(isLocal(oldAct)) { //本地草稿
            LitClassActivityDao.Instance().update(newAct);
        } else {
            // For a server activity the old row goes first, and newAct is inserted as a fresh row;
            // a failed insert returns false.
            LitClassActivityDao.Instance().deleteAt(oldAct);
            if(LitClassActivityDao.Instance().insert(newAct) <= 0) {
                return false;
            }
        }
        // The container of oldAct's class is created if it is missing.
        LitClassActContainer actContainer = getOrCreateContainer(oldAct.getCid());
        // This is a null-safe comparison: null against a value counts as a change, and two nulls
        // do not.
        if(oldAct.getActiTime() == null ? newAct.getActiTime() != null : !oldAct.getActiTime().equals(newAct.getActiTime())){ //时间改了
            actContainer.deleteActivity(oldAct, actContainerPosition, itemIndex);
            actContainer.addNewActivity(newAct);
        } else {
            updateActivity(oldAct, newAct, actContainerPosition, itemIndex);
        }
        // The uploader drops its old copy and file state for this actid, so the edited version is
        // uploaded.
        if(activityUploader != null) {
            activityUploader.updateActivityAfterEditDone(newAct);
            activityUploader.removeFile(newAct.getActid());
            activityUploader.resetLastProgressState();
        }
        // Without a network the draft waits; startUpload would otherwise only copy photos.
        if(BTNetWorkUtils.networkIsAvailable(context)) {
            startUpload();
        }
        return true;
    }

    /**
     * Queues a failed activity again. The status and retry counts are reset, and false is returned
     * when the database has no row to update.
     */
    public boolean reuploadActivity(Activity profile) {
        // This resets the activity's status and the retry count of each local media item before
        // the row is saved.
        markActivityLocal(profile);
        if(LitClassActivityDao.Instance().update(profile) <= 0) {
            return false;
        }
        // The uploader forgets its previous attempt, so the activity is picked up fresh on the
        // next start.
        activityUploader.deleteActivity(profile);
        if(BTNetWorkUtils.networkIsAvailable(context)) {
            startUpload();
        }
        return true;
    }

    /**
     * Sets the activity to status 1 with retry count 0. Local items of types 2, 0 and 1 (audio,
     * photo, video) get status 1 and a LocalFileData with zero upload retries.
     */
    private void markActivityLocal(Activity profile) {
        if(profile != null) {
            profile.setLocal(1);
            profile.setRetryCount(0);
            List<ActivityItem> items = profile.getItemList();
            if(items != null) {
                Gson gson = GsonUtil.createGson();
                for(ActivityItem it : items) {
                    // Items that are not local are already on the server and are left alone.
                    if(it != null && isLocal(it)) {
                        Integer type = it.getType();
                        if(type != null && (
                                type.intValue() == 2 ||
                                type.intValue() == 0 ||
                                type.intValue() == 1)) {
                            // An item whose data does not parse into a LocalFileData keeps its old
                            // status and data.
                            LocalFileData lfd = FileDataUtils.createLocalFileData(it.getData());
                            if (lfd != null) {
                                lfd.setUploadRetries(0);
                                it.setLocal(1);
                                it.setData(gson.toJson(lfd));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores a new activity, records the source path of each photo and video item in the cloud
     * file table, and puts it at the top of the class's latest lists. It returns false only if the
     * insert fails.
     */
    public boolean addActivity(Activity activity, boolean upoadDelay) {
        // The has-media flags are computed from the items before the row is written.
        updateActivityFlags(activity);
        // Nothing else is done when the insert fails: no files are recorded and no cache is
        // touched.
        if(LitClassActivityDao.Instance().insert(activity) <= 0) {
            return false;
        }

        // Only types 0 and 1 are recorded; audio and notice items are not.
        List<ActivityItem> items = activity.getItemList();
        if(items != null) {
            List<CloudFile> addedFileList = new ArrayList<>();
            for(ActivityItem it : items) {
                Integer type = it.getType();
                if(type != null) {
                    // Photo and video build the same CloudFile record; an unparsable item still
                    // adds one, with a null file name.
                    if(type.intValue() == 0) {
                        LocalFileData lfd = FileDataUtils.createLocalFileData(it.getData());
                        CloudFile cf = new CloudFile();
                        if (lfd != null) {
                            cf.filename = lfd.getSrcFilePath();
                        }
                        cf.actId = activity.getActid();
                        addedFileList.add(cf);
                    } else if(type.intValue() == 1){
                        LocalFileData lfd = FileDataUtils.createLocalFileData(it.getData());
                        CloudFile cf = new CloudFile();
                        if (lfd != null) {
                            cf.filename = lfd.getSrcFilePath();
                        }
                        cf.actId = activity.getActid();
                        addedFileList.add(cf);
                    }
                }
            }
            // An insert is made only when at least one file was found.
            if(addedFileList.size() > 0) {
                LitClassCloudFileDao.Instance().insert(addedFileList);
            }
        }

        // addNewActivity only prepends to latest lists that are already loaded, so month lists
        // stay as they were.
        LitClassActContainer actContainer = getOrCreateContainer(activity.getCid());
        actContainer.addNewActivity(activity);
        // Uploading starts only when upoadDelay is true and the network is up.
        if(upoadDelay && BTNetWorkUtils.networkIsAvailable(context)) {
            activityUploader.resetLastProgressState();
            startUpload();
        }
        return true;
    }

    /**
     * Starts the activity uploader when online. Offline it only asks the uploader to copy photos,
     * so that drafts keep their images until the network returns.
     */
    public void startUpload() {
        if(BTNetWorkUtils.networkIsAvailable(context)) {
            activityUploader.start();
        } else if (activityUploader != null) {
            activityUploader.copyPhotoIfNeed();
        }
    }

    /**
     * A positive local status marks an unsent draft. Null, 0 and negative values, such as the -1
     * and -2 set on refreshed activities, count as server activities.
     */
    public static boolean isLocal(Activity item) {
        if(item != null) {
            Integer i = item.getLocal();
            return i != null && i.intValue() > 0;
        }
        return false;
    }

    /**
     * The item overload expects a non-null item, since it reads the status directly.
     */
    public static boolean isLocal(ActivityItem item) {
        Integer i = item.getLocal();
        return i != null && i.intValue() > 0;
    }

    public static boolean isLocal(HomeWorkSubmitData item) {
        if(item != null) {
            Integer i = item.getLocal();
            return i != null && i.intValue() > 0;
        }
        return false;
    }

    public static boolean isLocal(HomeWorkSubmitDataItem item) {
        Integer i = item.getLocal();
        return i != null && i.intValue() > 0;
    }

    /**
     * Returns true only when isEdit holds exactly 0; null and any other value give false.
     */
    public static boolean isEdit(Activity activity) {
        if(activity != null) {
            Integer i = activity.getIsEdit();
            return i != null && i.intValue() == 0;
        }
        return false;

    }

    public static boolean isEdit(HomeWorkSubmitData data) {
        if(data != null) {
            Integer i = data.getIsEdit();
            return i != null && i.intValue() == 0;
        }
        return false;
    }

    /**
     * Shrinks a photo into a temp file and uploads it on a background thread, then reports through
     * the listener. It returns a request id at once, or 0 if no temp file could be created.
     */
    public int uploadCover(final String path, final LitClassMgr.FileUploadListener listener) {
        // The file type from the source path becomes the temp file's suffix.
        String ext = BTFileUtils.getFileType(path);
        File tmp;
        // A failure here is reported to the listener with code 100 and request id 0.
        try {
            tmp = File.createTempFile("cover", ext);
        } catch (IOException e) {
            e.printStackTrace();
            tmp = null;
        }
        // Without a temp file nothing runs; 0 is returned, which is never a generated id.
        if(tmp == null){
            if(listener != null) {
                listener.onFileUpload(100, 0, null);
            }
            return 0;
        }
        // The path is kept and the file itself recreated by copyPhoto on the worker thread.
        final String tempPath = tmp.getAbsolutePath();
        // The id is generated before the thread starts, so the caller can match the listener's
        // callback to this call.
        final int ret = mRPCClient.generateRequestID();
        final int reqId = ret;
        // The copy and the upload both run off the calling thread.
        new Thread() {
            @Override
            public void run() {
                // The empty temp file is deleted first, so copyPhoto writes a fresh file.
                File tmpF = new File(tempPath);
                if(tmpF.exists()) {
                    tmpF.delete();
                }
                boolean reult = false;
                try{
                    // copyPhoto is called with 1280, 1280 and quality 85 for covers; uploadAvatar
                    // uses 640.
                    reult = BTBitmapUtils.copyPhoto(
                            context, path, tempPath, 1280, 1280,
                            85, false, 0, 0, null);
                } catch (OutOfMemoryException e){
                    e.printStackTrace();
                }//确保copy完文件，在初始化新的对象
                // A failed or out-of-memory copy reports 106 and removes any partial file.
                if(!reult) {
                    if(listener != null) {
                        listener.onFileUpload(106, reqId, null);
                    }
                    if(tmpF.exists()) {
                        tmpF.delete();
                    }
                    return;
                }
                // The upload description marks the file as a temporary upload in the "file" farm,
                // with the type looked up from the extension.
                LocalFileData lfd = new LocalFileData();
                String ext = BTFileUtils.getFileType(path);
                lfd.setFileType(BTEngine.singleton().getConfig().
                        getFileTypeByExt(ext));
                lfd.setUploadTempPath(tempPath);
                // The farm is the only difference in the upload description between covers
                // ("file") and avatars ("avatar").
                lfd.setFarm("file");
                // FileUploadRunnable runs on its own thread; only the final onFileUploadDone
                // overload reports back.
                FileUploadRunnable fd = new FileUploadRunnable(lfd,
                        tempPath.length(), new com.dw.btime.engine.FileUploadListener() {
                    @Override
                    public void onNewActProgress(LocalFileData fileData,
                                                 int total, long current) {

                    }

                    @Override
                    public void onNewProgress(LocalFileData fileData, int total, long current) {
                        //do nothing
                    }

                    @Override
                    public void onFileUploadDone(LocalFileData fileData, int version) {
                        //do nothing
                    }

                    // 107 stands when there is no response; otherwise the server's rc is used.
                    @Override
                    public void onFileUploadDone(LocalFileData fileData, FileDataRes res,
                                                 String fileurl) {
                        // Code 107 remains when the upload produced no response object.
                        int rc = 107;
                        FileData resFileData = null;
                        if(res != null) {
                            rc = res.getRc();
                            // rc 6001 is also logged as an upload error event.
                            if (rc == 6001) {
                                Map<String, String> params = new HashMap<>();
                                params.put("From", "upload litClass cover");
                                Flurry.logEvent("Error File Upload Fail", params);
                            }
                            resFileData = res.getFileData();
                            // On success the temp file is moved to the cache path for the large
                            // image URL, so the new cover displays without downloading it.
                            if(rc == 0 && resFileData != null) {
                                String[] urls = ImageUrlUtil.getLargeImageUrl(resFileData);
                                if(urls != null) {
                                    File localFile = new File(fileData.getUploadTempPath());
                                    // After the rename the temp file no longer exists, so the
                                    // delete below does nothing.
                                    localFile.renameTo(new File(urls[1]));
                                    FileCacheMgr.Instance().addFile(urls[1]);
                                }
                            }
                        }
                        // The listener is called exactly once per run, whether the upload
                        // succeeded or failed.
                        if(listener != null) {
                            listener.onFileUpload(rc, reqId, resFileData);
                        }
                        // The temp file is removed whatever the outcome.
                        File f = new File(tempPath); //删除
                        if(f.exists()) {
                            f.delete();
                        }
                    }
                }, 0, 0, -1);
                new Thread(fd).start(); //任务
            }
        }.start();
        // The id is returned while the copy and upload are still running.
        return ret;
    }

    /**
     * Works exactly like uploadCover, but copies to a 640 by 640 target, names the temp file
     * "avatar" and uploads to the "avatar" farm.
     */
    public int uploadAvatar(final String path, final LitClassMgr.FileUploadListener listener) {
        String ext = BTFileUtils.getFileType(path);
        File tmp;
        try {
            tmp = File.createTempFile("avatar", ext);
        } catch (IOException e) {
            e.printStackTrace();
            tmp = null;
        }
        if (tmp == null){
            if(listener != null){
                listener.onFileUpload(100, 0, null);
            }
            return 0;
        }
        final String tempPath = tmp.getAbsolutePath();
        final int ret = mRPCClient.generateRequestID();
        final int reqId = ret;
        new Thread() {
            @Override
            public void run() {
                File tmpF = new File(tempPath);
                if(tmpF.exists()) {
                    tmpF.delete();
                }
                boolean reult = false;
                try{
                    // The smaller target size is the only difference in the copy step from
                    // uploadCover.
                    reult = BTBitmapUtils.copyPhoto(
                            context, path, tempPath, 640, 640,
                            85, false, 0, 0, null);
                } catch (OutOfMemoryException e){
                    e.printStackTrace();
                }//确保copy完文件，在初始化新的对象
                if(!reult) {
                    if(listener != null) {
                        listener.onFileUpload(106, reqId, null);
                    }
                    if(tmpF.exists()) {
                        tmpF.delete();
                    }
                    return;
                }
                LocalFileData lfd = new LocalFileData();
                String ext = BTFileUtils.getFileType(path);
                lfd.setFileType(BTEngine.singleton().getConfig().
                        getFileTypeByExt(ext));
                lfd.setUploadTempPath(tempPath);
                // Uploads to the "avatar" farm.
                lfd.setFarm("avatar");
                FileUploadRunnable fd = new FileUploadRunnable(lfd,
                        tempPath.length(), new com.dw.btime.engine.FileUploadListener() {
                    @Override
                    public void onNewActProgress(LocalFileData fileData,
                                                 int total, long current) {

                    }

                    @Override
                    public void onNewProgress(LocalFileData fileData, int total, long current) {
                        //do nothing
                    }

                    @Override
                    public void onFileUploadDone(LocalFileData fileData, int version) {
                        // do nothing

                    }

                    @Override
                    public void onFileUploadDone(LocalFileData fileData, FileDataRes res,
                                                 String fileurl) {
                        int rc = 107;
                        FileData resFileData = null;
                        if(res != null) {
                            rc = res.getRc();
                            if (rc == 6001) {
                                Map<String, String> params = new HashMap<>();
                                params.put("From", "upload litclass avatar");
                                Flurry.logEvent("Error File Upload Fail", params);
                            }
                            resFileData = res.getFileData();
                            if(rc == 0 && resFileData != null) {
                                String[] urls = ImageUrlUtil.getLargeImageUrl(resFileData);
                                if(urls != null) {
                                    File localFile = new File(fileData.getUploadTempPath());
                                    localFile.renameTo(new File(urls[1]));
                                    FileCacheMgr.Instance().addFile(urls[1]);
                                }
                            }
                        }
                        if(listener != null) {
                            listener.onFileUpload(rc, reqId, resFileData);
                        }
                        File f = new File(tempPath); //删除
                        if(f.exists()) {
                            f.delete();
                        }
                    }
                }, 0, 0, -1);
                new Thread(fd).start(); //任务
            }
        }.start();
        return ret;
    }

    /**
     * The option getters, inserts and removes below go straight to LitClassOptDao with the option
     * kind (class type, teacher job or subject).
     */
    public List<LitClassType> getLitClassTypeList() {
        return LitClassOptDao.Instance().queryClassTypeList();
    }

    public List<TeacherJob> getLitTeachJobList() {
        return LitClassOptDao.Instance().queryTeachJobList();
    }

    public List<TeacherSubject> getLitTeachSubList() {
        return LitClassOptDao.Instance().queryTeachSubList();
    }

    /**
     * These inserts return the DAO's result unchanged.
     */
    public int insertLitClassType(LitClassType litClassType) {
        return LitClassOptDao.Instance().insert(litClassType, LitClassUtils.ISelect.CLASS_TYPE);
    }

    public int insertLitTeachJob(TeacherJob teachJob) {
        return LitClassOptDao.Instance().insert(teachJob, LitClassUtils.ISelect.TEACH_JOB);
    }

    public int insertLitTeachSub(TeacherSubject teachSub) {
        return LitClassOptDao.Instance().insert(teachSub, LitClassUtils.ISelect.TEACH_SUB);
    }

    /**
     * Removes by kind and id, with no memory cache to update.
     */
    public void removeLitClassType(String classTypeId) {
        LitClassOptDao.Instance().delete(LitClassUtils.ISelect.CLASS_TYPE, classTypeId);
    }

    public void removeLitTeachJob(String teachJobId) {
        LitClassOptDao.Instance().delete(LitClassUtils.ISelect.TEACH_JOB, teachJobId);
    }

    public void removeLitTeachSub(String teachSubId) {
        LitClassOptDao.Instance().delete(LitClassUtils.ISelect.TEACH_SUB, teachSubId);
    }

    /**
     * Looks up one option by kind and id.
     */
    public LitClassOptionData query(String id, int soptType) {
        return LitClassOptDao.Instance().query(soptType, id);
    }

    //onResponseLitClass(从服务获取的数据)
    // => list(用户界面上想要显示的数据)
    // => list(写入数据库)
    public void onResponseLitClass(List<LitClass> array) {
        // A null list marks a failed request and leaves the database as it is.
        if (array == null) {//错误处理
            return;
        }
        // The removed classes are found before the table is replaced, because afterwards the old
        // rows are gone and nothing would be found.
        List<LitClass> removeArr = findRemovedClasses(array);
        if (removeArr != null) {
            // Visit times of removed classes are dropped, so rejoining a class sends a visit at
            // once.
            removeVisitedNums(removeArr);
            for (LitClass lc : removeArr) {
                if (lc == null || lc.getCid() == null)
                    continue;
                TeacherDao.Instance().delete(lc.getCid());
                StudentDao.Instance().delete(lc.getCid());
                LitParentDao.Instance().delete(lc.getCid());
                // Each removed class's teachers, students and parents are deleted and its message
                // group gets status 1.
                updateMsgGroupStatus(lc.getCid());
            }
        }
        // The whole class table is replaced by the new list, in one delete and one insert.
        LitClassDao.Instance().deleteAll();
        LitClassDao.Instance().insertList(array);
    }

    /**
     * Returns the stored classes whose cid is missing from the new list. It returns null when the
     * list is null or the database holds no classes, and an empty list when nothing was removed.
     */
    private List<LitClass> findRemovedClasses(List<LitClass> array) {
        if (array == null) {
            return null;
        }
        // Stored rows are the baseline, so this must run before the table is rewritten.
        List<LitClass> preArr = LitClassDao.Instance().queryList();
        List<LitClass> removeArr = null;
        // With an empty database nothing can have been removed, so null is returned.
        if (preArr != null && preArr.size() > 0) {
            removeArr = new ArrayList<LitClass>();
            for (int i = 0; i < preArr.size(); i++) {
                LitClass lc = preArr.get(i);
                if (lc == null || lc.getCid() == null) {
                    continue;
                }
                boolean exist = containsClass(array, lc.getCid());
                if (!exist)
                    removeArr.add(lc);
            }
        }
        return removeArr;
    }

    /**
     * Reports whether the list holds a class with this cid; null entries and null cids are
     * skipped.
     */
    private boolean containsClass(List<LitClass> array, long cid) {
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                LitClass lc = array.get(i);
                if (lc != null && lc.getCid() != null && lc.getCid() == cid) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Clears the memory state of classes missing from the new list, reports the ids that are new
     * compared with the memory list under "litclass_update_ids", and then adopts the given list as
     * the memory list.
     */
    public void afterResponseLitClass(List<LitClass> litClasses, Bundle result){
        if(litClasses == null){
            return;
        }
        // The removed classes are found against the database, as in onResponseLitClass.
        List<LitClass> removeData = findRemovedClasses(litClasses);
        if(removeData != null){
            for(LitClass lc: removeData){
                if(lc == null || lc.getCid() == null)
                    continue;
                clearTeacherListCache(lc.getCid());
                clearStudentListCache(lc.getCid());
                clearParentListCache(lc.getCid());
                removeClassData(lc.getCid());
            }
        }
        //根据内存中存储的数据结构建立存储updateIDs的数组
        ArrayList<String> updateIds = new ArrayList<String>();
        // New ids are collected only when a memory list already exists, so the first load reports
        // none.
        if(litClassList != null && !litClassList.isEmpty()){
            for(LitClass lc: litClasses){
                if(lc == null)
                    continue;
                long cid = 0;
                if(lc.getCid() !=null){
                    cid = lc.getCid().longValue();
                }
                boolean exist = this.containsClass(this.litClassList, cid);
                if(!exist)
                    updateIds.add(String.valueOf(cid));
            }
        }
        // For example, memory [1, 2] and new [2, 3] report ["3"], and the memory list becomes the
        // new list object itself.
        this.litClassList = litClasses;
        // The list is always put, empty when nothing is new.
        result.putStringArrayList("litclass_update_ids", updateIds);
    }

    /**
     * Loads the class list from the database on first use. A null result is not kept, so the next
     * call queries again.
     */
    public List<LitClass> getLitClassList() {
        //litList == null, 从数据库获取数据
        //litList != null, 返回litList
        if(litClassList == null){
            // From here on the memory list is the one every cache update edits.
            litClassList = LitClassDao.Instance().queryList();
        }
        return litClassList;
    }

    /**
     * Returns true when any class has exactly this name; the comparison is case-sensitive and an
     * empty name gives false.
     */
    public boolean isClassExsit(String className) { //通过班级名查询
        if(TextUtils.isEmpty(className)){
            return false;
        }
        List<LitClass> classes = getLitClassList();
        if(classes != null){
            for(LitClass lc: classes){
                if(lc == null){
                    continue;
                }
                // TextUtils.equals handles a null class name without throwing.
                if(TextUtils.equals(className, lc.getName())){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Looks in the memory list without loading it, then queries one row from the database. The
     * database result is not cached.
     */
    public LitClass getLitClass(long classId) {
        LitClass litClass = findClassById(litClassList, classId);
        if (litClass != null) {
            return litClass;
        }
        // The row comes straight from the database, so changes to it are not seen by
        // getLitClassList's list.
        litClass = LitClassDao.Instance().queryLitClass(classId);
        return litClass;
    }

    /**
     * Removes a class from the memory list, loading the list if needed, after forgetting its visit
     * time.
     */
    private void removeClassFromCache(long classId) {
        // The visit time is removed first, through the unsynchronized removeVisitedNum.
        removeVisitedNum(classId);
        List<LitClass> list = getLitClassList();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                LitClass lc = list.get(i);
                if (lc == null || lc.getCid() == null)
                    continue;
                if (lc.getCid() == classId) {
                    list.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * Returns the first class in the list with this cid, or null.
     */
    private LitClass findClassById(List<LitClass> array, long cid) {
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                LitClass lc = array.get(i);
                if (lc != null && lc.getCid() != null && lc.getCid() == cid) {
                    return lc;
                }
            }
        }
        return null;
    }

    /**
     * Replaces the cached class with the same cid. It returns false when the class is not in the
     * list, and callers then append it.
     */
    public boolean updateClassInCache(LitClass littleClass) {
        if (littleClass == null || littleClass.getCid() == null) {
            return false;
        }
        // The list is loaded from the database first, so an update does not create a list holding
        // only this class.
        if (litClassList == null) {
            litClassList = LitClassDao.Instance().queryList();
        }
        if (litClassList != null) {
            for (int i = 0; i < litClassList.size(); i++) {
                LitClass lc = litClassList.get(i);
                if (lc == null || lc.getCid() == null) { //littleClass 的 cid已经非空了
                    continue;
                }
                if (lc.getCid().longValue() == littleClass.getCid().longValue()) {
                    // When Utils.needShowOverlay accepts the incoming class, it takes over the
                    // cached entry's needShowOverlay value before replacing it.
                    if(Utils.needShowOverlay(littleClass)) {
                        littleClass.setNeedShowOverlay(lc.getNeedShowOverlay());
                    }
                    litClassList.set(i, littleClass);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Replaces the parent with the same uid in place. It returns false when uParent has no uid or
     * no entry matches.
     */
    private boolean replaceParent(List<Parent> parentList, Parent uParent){
        if(uParent == null || uParent.getUid() == null){
            return false;
        }
        if(parentList != null){
            for(int i=0; i<parentList.size(); i++){
                Parent parent = parentList.get(i);
                if(parent == null || parent.getUid() == null){
                    continue;
                }
                if(parent.getUid().longValue() == uParent.getUid().longValue()){
                    parentList.set(i, uParent);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reports a cover or avatar upload: 100 or 106 for local failures, otherwise the server rc or
     * 107 when there was no response. fileData is set only on success.
     */
    public interface FileUploadListener {
        void onFileUpload(int code, int reqId, FileData fileData);

    }



    /**
     * Replaces the teacher with the same uid in place; it returns false when there is none.
     */
    private boolean replaceTeacher(List<Teacher> teacherList, Teacher teacher){
        if(teacher==null||teacher.getUid()==null) return false;
        if(teacherList!=null){
            for(int i=0; i<teacherList.size(); i++){
                Teacher item = teacherList.get(i);
                if(item==null||item.getUid()==null) continue;
                if(item.getUid().longValue()==teacher.getUid().longValue()){
                    teacherList.set(i, teacher);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the class's teachers from the map, or loads them from the database and caches a
     * non-null result.
     */
    public List<Teacher> getTeacherList(long cid){
        List<Teacher> teacherList;
        if(teacherMap!=null&&teacherMap.containsKey(cid)){
            teacherList = teacherMap.get(cid);
        }else{
            teacherList = TeacherDao.Instance().queryList(cid);
            if(teacherMap==null){
                teacherMap = new HashMap<>();
            }
            // A null database result is not cached, so the next call queries again.
            if(teacherList!=null)
                teacherMap.put(cid, teacherList);
        }
        return teacherList;
    }

    /**
     * Searches the class list by uid, then falls back to a single-row query whose result is not
     * cached.
     */
    public Teacher getTeacher(long cid, long uid){
        List<Teacher> teacherList = getTeacherList(cid);
        if(teacherList!=null){
            for(Teacher teacher : teacherList){
                if(teacher==null||teacher.getUid()==null) continue;
                if(teacher.getUid().longValue()==uid){
                    return teacher;
                }
            }
        }
       // This reaches the database even when the list was loaded but lacked this uid.
       return TeacherDao.Instance().query(cid, uid);
    }

    /**
     * Searches the memory parents only if the class is cached, and otherwise queries one row. It
     * does not fill the cache.
     */
    public Parent getParent(long cid, long uid){
        if(parentMap!=null&&parentMap.containsKey(cid)){
            List<Parent> parents = parentMap.get(cid);
            if(parents!=null&&!parents.isEmpty()){
                for(Parent parent : parents){
                    if(parent!=null&&parent.getUid()!=null&&parent.getUid()==uid){
                        return parent;
                    }
                }
            }
        }
        // This uses the same fallback as getTeacher; nothing is cached.
        return LitParentDao.Instance().query(cid, uid);
    }

    /**
     * Returns the parents of student sid in the class. When memory has none for that sid, they are
     * loaded from the database and appended to the class list.
     */
    public List<Parent> getParentList(long cid, long sid){
        if(parentMap==null)
            parentMap = new HashMap<>();
        List<Parent> parents;
        // The class list is loaded from the database once and then reused.
        if(parentMap.containsKey(cid)){
            parents = parentMap.get(cid);
        }else{
            parents = LitParentDao.Instance().queryList(cid);
            if(parents!=null)
                parentMap.put(cid, parents);
        }
        // A missing class list is stored as an empty one, so the database query by cid runs only
        // once.
        if(parents == null){
            parents = new ArrayList<>();
            parentMap.put(cid, parents);
        }
        // filterParentsBySid returns a new list unless the class list is empty, in which case it
        // returns that same list.
        List<Parent> result = filterParentsBySid(parents, sid);
        // For example, a class list holding only sid 6's parents and a request for sid 5 queries
        // sid 5 and appends the rows, so the next call finds them in memory.
        if(result==null||result.isEmpty()){
            List<Parent> parentsF = LitParentDao.Instance().queryList(cid, sid);
            if(parentsF!=null){
                parents.addAll(parentsF);
            }
            result = parentsF;
        }
        return result;
    }

    /**
     * Returns the parents of one sid as a new list. A null or empty input is returned as it is
     * rather than copied.
     */
    private List<Parent> filterParentsBySid(List<Parent> parents, long sid){
        // In that case the caller gets the input object itself.
        if(parents==null||parents.isEmpty())
            return parents;
        List<Parent> result = new ArrayList<>();
        for(Parent parent : parents){
            if(parent==null||parent.getSid()==null)
                continue;
            if(parent.getSid().longValue()==sid){
                result.add(parent);
            }
        }
        return result;
    }

    /**
     * Removes the first cached parent of the class whose uid equals pid. The database is not
     * touched.
     */
    private void removeParent(long cid, long pid){
        if(parentMap==null||!parentMap.containsKey(cid))
            return;
        List<Parent> parents = parentMap.get(cid);
        if(parents==null)
            return;
        for(int i = 0; i<parents.size(); i++){
            Parent parent = parents.get(i);
            if(parent==null||parent.getUid()==null)
                continue;
            // pid is compared with getUid, so the argument is a user id.
            if(parent.getUid()==pid){
                parents.remove(i);
                break;
            }
        }
    }

    /**
     * Removes the first cached teacher with this uid. The list may be loaded from the database
     * first.
     */
    private void removeTeacher(long cid, long uid){
        // getTeacherList may load the list from the database, so a later read sees the removal.
        List<Teacher> teacherList = getTeacherList(cid);
        if(teacherList==null)
            return;
        for(int i = 0; i<teacherList.size(); i++){
            Teacher teacher = teacherList.get(i);
            if(teacher==null||teacher.getUid()==null)
                continue;
            if(teacher.getUid()==uid){
                teacherList.remove(i);
                break;
            }
        }
    }

    /**
     * The three cache clears drop one class's entry, so the next getter reloads it from the
     * database.
     */
    private void clearTeacherListCache(long cid){
        if(teacherMap!=null&&teacherMap.containsKey(cid)){
            teacherMap.remove(cid);
        }
    }

    private void clearStudentListCache(long cid){
        if(studentsByClass!=null&&studentsByClass.containsKey(cid)){
            studentsByClass.remove(cid);
        }
    }

    private void clearParentListCache(long cid){
        if(parentMap!=null&&parentMap.containsKey(cid)){
            parentMap.remove(cid);
        }
    }

    /**
     * Works like getTeacherList: the map, then the database, caching only a non-null result.
     */
    public List<Student> getStudentList(long cid){
        List<Student> studentList;
        if(studentsByClass!=null&&studentsByClass.containsKey(cid)){
            studentList = studentsByClass.get(cid);
        }else{
            studentList = StudentDao.Instance().queryList(cid);
            if(studentsByClass==null){
                studentsByClass = new HashMap<>();
            }
            if(studentList!=null)
                studentsByClass.put(cid, studentList);
        }
        return studentList;
    }

    /**
     * The second argument is matched against the student's sid, despite its name. The fallback is
     * a single-row query that is not cached.
     */
    public Student getStudent(long cid, long uid){
        List<Student> studentList = getStudentList(cid);
        if(studentList!=null){
            for(Student student : studentList){
                if(student==null||student.getSid()==null) continue;
                // The second argument is compared with getSid.
                if(student.getSid().longValue()==uid){
                    return student;
                }
            }
        }
        return StudentDao.Instance().query(cid, uid);
    }

    /**
     * Removes the first cached student with this sid, loading the class list if needed.
     */
    private void removeStudent(long cid, long sid){
        List<Student> studentList = getStudentList(cid);
        if(studentList==null)
            return;
        for(int i = 0; i<studentList.size(); i++){
            Student student = studentList.get(i);
            if(student==null||student.getSid()==null)
                continue;
            if(student.getSid()==sid){
                studentList.remove(i);
                break;
            }
        }
    }
    /**
     * Replaces the student with the same sid in place; it returns false when there is none.
     */
    private boolean replaceStudent(List<Student> studentList, Student student){
        if(student==null||student.getSid()==null) return false;
        if(studentList!=null){
            for(int i=0; i<studentList.size(); i++){
                Student item = studentList.get(i);
                if(item==null||item.getSid()==null) continue;
                if(item.getSid().longValue()==student.getSid().longValue()){
                    studentList.set(i, student);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Joins the two ids with an underscore; for example 5 and 77 give "5_77".
     */
    private String buildCacheKey(long cid, long keyid){
        return String.format("%s_%s", cid, keyid);
    }

    /**
     * Returns the held search results for the class and recomputes the more flag from the size of
     * the whole held list.
     */
    public List<Activity> getSearchActList(long classId) {
        LitClassActContainer container = getOrCreateContainer(classId);
        List<Activity> list = container.getSearchList();
        // The list accumulates pages, so its size is the total loaded, not the last page.
        if(list != null) {
            container.setMoreSearchOnCloudFlag(list.size() >= 20);
        }
        return list;
    }

    /**
     * Reads the flag that the search response or getSearchActList last set.
     */
    public boolean hasMoreSearchOnCloud(long classId) {
        LitClassActContainer container = getOrCreateContainer(classId);
        return container.hasMoreSearchOnCloud();
    }

    /**
     * Search keys are stored in HistoryDao under type 13; the methods below all use that same
     * type.
     */
    public List<String> getActivitySearchKeys() {
        return HistoryDao.Instance().queryAllList(13);
    }

    public void saveActivitySearchKey(String key) {
        addActivitySearchKey(key);
    }

    /**
     * Returns the DAO's result for updating an existing key.
     */
    public int updateSearchKey(String key) {
        return HistoryDao.Instance().update(key, 13);
    }

    /**
     * Inserts a search key, keeping at most 10. When an 11th is added, the last key of the stored
     * list is deleted first.
     */
    private void addActivitySearchKey(String key) {
        if(TextUtils.isEmpty(key)) return;

        // For example, 10 stored keys give newCount 11, so the last one is deleted before the
        // insert and 10 remain.
        int count = 0;
        List<String> list = HistoryDao.Instance().queryAllList(13);
        String lastKey = "";
        if(list != null && !list.isEmpty()) {
            count = list.size();
            lastKey = list.get(list.size() - 1);
        }

        int newCount = 1 + count;
        // The limit is the literal 10; duplicates of an existing key are not checked here.
        if(newCount > 10) {
            HistoryDao.Instance().delete(13, lastKey);
        }

        // The insert happens after any delete, so the total stays at or under 10.
        HistoryDao.Instance().insert(key, 13);
    }

    /**
     * The delete with only the type removes every stored key; the overload below removes one.
     */
    public void deleteActivitySearchKeys() {
        HistoryDao.Instance().delete(13);
    }

    public void deleteActivitySearchKey(String key) {
        HistoryDao.Instance().delete(13, key);
    }

    /**
     * Drops the class's held search results, if its container exists, so the next search starts
     * empty.
     */
    public void removeSearchList(long cid){
        LitClassActContainer container = findActContainer(cid);
        if(container == null) return;
        container.removeSearchList();
    }

    /**
     * Returns the class's notices from the container, or the newest 20 from the database. The more
     * flag is recomputed each call from the list size.
     */
    public List<Activity> getNoticeList(long classId) {
        LitClassActContainer container = getOrCreateContainer(classId);

        List<Activity> list = container.getNoticeList();
        // Only a non-empty database result is cached.
        if(list == null) {
            list =  LitClassActivityDao.Instance().queryNoticeList(classId, Integer.toString(20));
            if(list != null && list.size() > 0) {
                container.addNoticeList(list);
            }
        }
        // A list of 20 or more sets the flag, and a null list counts as 0.
        container.setMoreNoticeOnCloudFlag((list != null ? list.size() : 0) >= 20);

        return list;
    }

    /**
     * Works like getNoticeList, but for homework activities.
     */
    public List<Activity> getWorkList(long classId) {
        LitClassActContainer container = getOrCreateContainer(classId);
        List<Activity> list = container.getWorkList();
        if(list == null) {
            list = LitClassActivityDao.Instance().queryWorkList(classId, Integer.toString(20));
            if(list != null && list.size() > 0) {
                container.addWorkList(list);
            }
        }
        container.setMoreWorkOnCloudFlag((list != null ? list.size() : 0) >= 20);
        return list;
    }

    /**
     * Searches the class's activities by key and returns the request id. The results are kept in
     * the container only; nothing is written to the database.
     */
    public int requestSearchActivityList(final long classId, int type, String key, final boolean refresh) {
        HashMap<String, Object> uriExt = new HashMap<>();
        uriExt.put("count", 20);
        uriExt.put("cid", classId);
        // A positive type is sent as the start parameter.
        if(type > 0) uriExt.put("start", type);
        // The key is URI-encoded before it is put in the query.
        uriExt.put("key", Utils.paramURIEncode(key));

        CloudCommand.OnResponseListener resHandler = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int errorCode, Object data) {
            }

            @Override
            public void afterResponse(int id, int errorCode, Object data, Bundle params) {
                // On success, a refresh first drops the held results and then appends the page.
                if (errorCode == 0) {
                    LitClassActContainer container = getOrCreateContainer(classId);
                    ActivitySearchRes res = (ActivitySearchRes)data;
                    if(res != null) {
                        List<Activity> list = res.getActivitys();
                        // Without a refresh, the new page is appended to the held results.
                        if(refresh) {
                            container.removeSearchList();
                        }
                        if(list != null) {
                            // A page of 20 suggests the server has more results.
                            container.setMoreSearchOnCloudFlag(list.size() >= 20);
                            container.addSearchList(list);
                        }
                    }
                }

                // The class id is always put in the bundle, even on failure.
                params.putLong("lit_class_id", classId);
            }
        };

        int id = mRPCClient.runGetHttps("/litclass/acti/search/get", uriExt, ActivitySearchRes.class, resHandler, null);
        return id;
    }

    /**
     * Fetches the server's class types. On success it clears the stored entries selected by 1,
     * stores the new list, and removes stored entries marked 2 that share a server type's content.
     */
    public int requestClassType() {
        CloudCommand.OnResponseListener resHandler = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int errorCode, Object data) {
                if (errorCode == 0) {
                    LitClassTypeListRes res = (LitClassTypeListRes) data;
                    if (res != null) {
                        // The delete with 1 runs before the insert, so the list is replaced rather
                        // than merged.
                        LitClassOptDao.Instance().delete(1, LitClassUtils.ISelect.CLASS_TYPE);

                        List<LitClassType> classTypes = res.getLitClassTypes();
                        if (classTypes != null) {
                            // The fresh list is stored before the pruning below.
                            LitClassOptDao.Instance().insertClassTypeList(classTypes);
                            // 2 is the value getJobByLitClassType treats as user-defined. Entries
                            // with 2 whose content matches a server entry are deleted, so the same
                            // option is not listed twice.
                            for(LitClassType classType:classTypes){
                                if(classType!=null&&!TextUtils.isEmpty(classType.getContent())){
                                    LitClassOptDao.Instance().delete(LitClassUtils.ISelect.CLASS_TYPE, 2, classType.getContent());
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int id, int errorCode, Object data, Bundle params) {
            }
        };
        int id = mRPCClient.runGetHttps("/litclass/class/type/list/get", null, LitClassTypeListRes.class, resHandler, null);
        return id;
    }

    /**
     * Works like requestClassType, for teacher jobs.
     */
    public int requestTeachJob() {
        CloudCommand.OnResponseListener resHandler = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int errorCode, Object data) {
                if (errorCode == 0) {
                    TeacherJobListRes res = (TeacherJobListRes) data;
                    if (res != null) {
                        LitClassOptDao.Instance().delete(1, LitClassUtils.ISelect.TEACH_JOB);

                        List<TeacherJob> teacherJobs = res.getTeacherJobs();
                        if (teacherJobs != null) {
                            LitClassOptDao.Instance().insertTeachJobList(teacherJobs);
                            for(TeacherJob teacherJob:teacherJobs){
                                if(teacherJob!=null&&!TextUtils.isEmpty(teacherJob.getContent())){
                                    LitClassOptDao.Instance().delete(LitClassUtils.ISelect.TEACH_JOB, 2, teacherJob.getContent());
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int id, int errorCode, Object data, Bundle params) {
            }
        };
        int id = mRPCClient.runGetHttps("/litclass/teacher/job/list/get", null, TeacherJobListRes.class, resHandler, null);
        return id;
    }

    /**
     * Works like requestClassType, for teacher subjects.
     */
    public int requestTeachSub() {
        CloudCommand.OnResponseListener resHandler = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int errorCode, Object data) {
                if (errorCode == 0) {
                    TeacherSubjectListRes res = (TeacherSubjectListRes) data;
                    if (res != null) {
                        LitClassOptDao.Instance().delete(1, LitClassUtils.ISelect.TEACH_SUB);

                        List<TeacherSubject> teacherSubjects = res.getTeacherSubjects();
                        if (teacherSubjects != null) {
                            LitClassOptDao.Instance().insertTeachSubList(teacherSubjects);
                            for(TeacherSubject teacherSubject:teacherSubjects){
                                if(teacherSubject!=null&&!TextUtils.isEmpty(teacherSubject.getContent())){
                                    LitClassOptDao.Instance().delete(LitClassUtils.ISelect.TEACH_SUB, 2, teacherSubject.getContent());
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int id, int errorCode, Object data, Bundle params) {
            }
        };
        int id = mRPCClient.runGetHttps("/litclass/teacher/subject/list/get", null, TeacherSubjectListRes.class, resHandler, null);
        return id;
    }

    /**
     * Creates a class on the server. The returned class is inserted into the database and then
     * appended to the memory list.
     */
    public int createLitClass(LitClassInitData initData){
        CloudCommand.OnResponseListener resHandler = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int errorCode, Object data) {
                if (errorCode == 0) {
                    LitClassRes res = (LitClassRes) data;
                    if (res != null) {
                        LitClass litClass = res.getLitClass();
                        if(litClass!=null){
                            // The class is inserted as a new row, not updated.
                            LitClassDao.Instance().insert(litClass);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int id, int errorCode, Object data, Bundle params) {
                if (errorCode == 0) {
                    LitClassRes res = (LitClassRes) data;
                    if (res != null) {
                        LitClass litClass = res.getLitClass();
                        if(litClass!=null){
                            // If no memory list exists yet, the new one holds only this class.
                            if(litClassList==null){
                                litClassList = new ArrayList<>();
                            }
                            litClassList.add(litClass);
                        }
                    }
                }
            }
        };
        int id = mRPCClient.runPostHttps("/litclass/class/init", null, initData, LitClassRes.class, resHandler);
        return id;
    }

    /**
     * Pins or unpins a class. On success the server's order is copied onto the local class; on
     * failure the order is set to null when pinning was asked, or to the passed order when
     * unpinning was asked.
     */
    public int requestLitClassTopSet(final long cid, final int relation_shp, final boolean top, final int order) {

        HashMap<String, Object> uriExt = new HashMap<String, Object>();
        uriExt.put("cid", cid);
        // The relation_shp argument is sent as "relationShip".
        uriExt.put("relationShip", relation_shp);
        uriExt.put("top", top);
        CloudCommand.OnResponseListener resHandler = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int errorCode, Object data) {
                // getLitClass can return the memory object, so the database write below also
                // changes it.
                LitClass tmpClass = getLitClass(cid);
                if (errorCode == 0) {
                    LitClassRes res = (LitClassRes) data;
                    if (res != null && res.getLitClass() != null) {
                        if (tmpClass != null) {
                            tmpClass.setOrder(res.getLitClass().getOrder());
                            LitClassDao.Instance().update(tmpClass);
                        }
                    }
                } else {
                    // On failure the order is set to what the class has without the requested
                    // change.
                    if(tmpClass != null) {
                        if(top)
                            tmpClass.setOrder(null);
                        else
                            tmpClass.setOrder(order);
                       LitClassDao.Instance().update(tmpClass);
                    }
                }
            }

            @Override
            public void afterResponse(int id, int errorCode, Object data, Bundle params) {
                // This mirrors onResponse, updating the memory list or adding the class to it.
                LitClass tmpClass = getLitClass(cid);
                if (errorCode == 0) {
                    LitClassRes res = (LitClassRes) data;
                    if (res != null && res.getLitClass() != null) {
                        if (tmpClass != null) {
                            tmpClass.setOrder(res.getLitClass().getOrder());
                            // A class missing from the memory list is appended after its order is
                            // set.
                            if(!updateClassInCache(tmpClass)) {
                                if(litClassList == null) {
                                    litClassList = new ArrayList<>();
                                }
                                litClassList.add(tmpClass);
                            }
                        }
                    }
                } else {
                    if(tmpClass != null) {
                        if(top)
                            tmpClass.setOrder(null);
                        else
                            tmpClass.setOrder(order);
                        updateClassInCache(tmpClass);
                    }
                }
            }
        };
        int id = mRPCClient.runPostHttps("/litclass/class/top/set", uriExt, null, LitClassRes.class, resHandler);
        return id;
    }

    /**
     * Sends the whole class as the body. On success it stores the caller's object, not any server
     * copy, in the database and the memory list.
     */
    public int requestUpdateLitClass(final LitClass litClass, final int type){
        CloudCommand.OnResponseListener resHandler = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int errorCode, Object data) {
                if(errorCode==0){
                    // The update writes the same object the caller passed.
                    LitClassDao.Instance().update(litClass);
                }
            }

            @Override
            public void afterResponse(int id, int errorCode, Object data, Bundle params) {
                if(errorCode==0){
                    // A class missing from the memory list is appended.
                    if(!updateClassInCache(litClass)){
                        if(litClassList==null){
                            litClassList = new ArrayList<>();
                        }
                        litClassList.add(litClass);
                    }
                }
                // The type is always returned in the bundle, so the caller knows which update this
                // was.
                params.putInt("lit_update_type", type);
            }
        };
        int id = mRPCClient.runPostHttps("/litclass/class/info/update", null, litClass, CommonRes.class, resHandler);
        return id;
    }

    /**
     * Refreshes the activity list and the month counts of one class. path and scope are passed as
     * year and month, and the filter is 7, so all media.
     */
    public void refreshAll(long cid, int path, int scope, String key){
        // The activity refresh runs first; both are asynchronous, so they finish in any order.
        refreshActivityList(cid, key, path, scope, true, 0x7);
        refreshActivityStatList(cid, path, scope);
    }

//收藏的活动项

    public int refreshActivityStatList(final long classId, final int year, final int month) {
        // Fetches the month counts of a class, or of one year and month. For the overall request
        // the server also returns the class itself, which is stored or, when missing, deleted.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("cid", classId);
        // year and month are sent only when positive, so 0 asks for the overall statistics.
        if (year > 0)
            params.put("year", year);
        if (month > 0)
            params.put("month", month);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int tag, int rc, Object response) {
                if (rc == 0) {
                    List<ActivityStatis> list = null;
                    // The stored counts for this year and month are deleted and the refresh time
                    // is set before the response is read.
                    LitActivityStatDao.Instance().deleteAll(classId, year, month);
                    LitClassRefreshTimeDao.Instance().replaceActivityStatisRefreshTime(classId, year, month, System.currentTimeMillis());
                    ActivityStatisListRes res = (ActivityStatisListRes) response;
                    if (res != null) {
                        list = res.getList();
                        // Only the overall request carries the class; a null class there means the
                        // class is gone, and its row is deleted.
                        if (year <= 0 && month <= 0) {
                            LitClass litClass = res.getLitClass();
                            // Update is tried before insert, so a class new to this device still
                            // gets a row.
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
                    // The list is inserted even when null, and the DAO receives whatever the
                    // response held.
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
                                // The memory list mirrors the database: the class is removed,
                                // replaced or appended.
                                removeClassFromCache(classId);
                            } else if (!updateClassInCache(litClass)) {
                                if (litClassList == null)
                                    litClassList = new ArrayList<LitClass>();
                                litClassList.add(litClass);
                            }
                        }
                    }
                    // The counts for this month are replaced, not appended, by cleaning before
                    // adding.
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

    /**
     * A load-more uses filter 7, so all media.
     */
    public int requestMoreActivity(final long classId, final String scope, final int year, final int month) {
        return refreshActivityList(classId, scope, year, month, false, 7);
    }

    public int requestMoreActivity(final long classId, final String scope, final int year,
                                    final int month, int mediaFilter) {
        return refreshActivityList(classId, scope, year, month, false, mediaFilter);
    }

    /**
     * The notice and homework helpers use filter 7 with year and month 0.
     */
    public int refreshNoticeList(final long classId) {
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
     * Fetches one page of activities for a scope. A refresh starts at the newest; a load-more
     * starts just before the oldest activity already held. onResponse writes the page to the
     * database, and afterResponse updates the container lists.
     */
    public int refreshActivityList(final long classId, final String scope, final int year,
                                    final int month, final boolean flush, int mediaFilter) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("scope", scope);
        params.put("cid", classId);
        params.put("count", 20);
        // The media filter applies only to scopes other than notice, praise and homework.
        if (!"notice".equals(scope)
                && !"praise".equals(scope)
                && !"homework".equals(scope)) {
            // Filter 7 sends no media flags, so the server returns all types.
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
        // For example, filter 5 sends hasPhoto true, hasVideo false and hasAudio true.
        Long start, end;
        // The pinned latest-liked entry uses the range of year and month 0.
        if (year == 300012 && month == 29) {
            end = DateUtils.getMonthEndTimeForLong(0, 0);
            start = DateUtils.getMonthStartTimeForLong(0, 0);
        } else {
            end = DateUtils.getMonthEndTimeForLong(year, month);
            start = DateUtils.getMonthStartTimeForLong(year, month);
        }

        // A null bound becomes 0 and is then left out of the request.
        if (end == null) {
            end = 0L;
        }
        if (start == null) {
            start = 0L;
        }
        boolean isRefresh = flush;
        // A load-more looks at the list already held for the scope to find where to continue.
        if (!isRefresh) {
            LitClassActContainer container = getOrCreateContainer(classId);
            List<Activity> list = null;
            // Each scope has its own list: notices, homework, favorites or the month and filter
            // list.
            if ("notice".equals(scope)) {
                list = container.getNoticeList();
            } else if ("homework".equals(scope)) {
                list = container.getWorkList();
            } else if ("praise".equals(scope)) {
            } else if ("classLiked".equals(scope)) {
                // The liked scope takes its held list from the favorites.
                list = getFavActivityList(classId);
            } else {
                list = container.getActivityList(year, month, mediaFilter);
            }
            // With nothing held, the load-more becomes a refresh, because there is no oldest
            // activity to continue from.
            if (list != null && list.size() > 0) {
                Activity activity = list.get(list.size() - 1);
                if (activity.getActiTime() != null) {
                    // continue just before the oldest activity already loaded
                    end = activity.getActiTime() - 1;
                }
            } else {
                // The praise scope has no held list, so it always refreshes.
                isRefresh = true;
            }
        }
        // Only positive bounds are sent.
        if (end > 0) {
            params.put("end", end);
        }
        if (start > 0) {
            params.put("start", start);
        }
        // These finals let the listener see the start and end actually sent and whether this
        // became a refresh.
        final long latestActiStart = start;
        final long latestActiEnd = end;
        final boolean refresh = isRefresh;
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int tag, int rc, Object response) {
                // On success a refresh stores the refresh time for its scope; a load-more does
                // not.
                if (rc == 0) {
                    // The refresh time is stored under the key for the scope: favorites, notices,
                    // homework or the month and filter.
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
                        // The student's notice count from the server is copied onto the stored
                        // class.
                        if (res.getLitClass() != null) {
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
                            // Activities in the response that are still in the last-run upload
                            // list get status -1.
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
                            // Then those in the last upload list get -2; an id in both lists ends
                            // with -2.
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
                        // For a full page, the replaced range starts at the oldest activity's
                        // time, so older stored rows outside this page stay. For example, end 1000
                        // and an oldest time of 600 replace only rows from 600 to 1000.
                        if (activities != null && activities.size() >= 20) {
                            start = activities.get(activities.size() - 1).getActiTime();
                        }
                        // Each scope writes to its own table, and praise stores nothing.
                        if ("notice".equals(scope)) {
                            LitClassActivityDao.Instance().replaceNotice(classId, activities, start, end);
                        } else if ("homework".equals(scope)) {
                            LitClassActivityDao.Instance().replaceWork(classId, activities, start, end);
                        } else if ("praise".equals(scope)) {
                        } else if ("classLiked".equals(scope)) {
                            LitClassActivityDao.Instance().replaceFavActivity(classId, activities, start, end);
                            LitFavorFileDao.Instance().replace(classId, activities, start, end);
                        } else {
                            // The default scope replaces the rows for this range and media filter.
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
                    // The container is created if needed and updated for the scope.
                    LitClassActContainer container = getOrCreateContainer(classId);
                    ActivityListRes res = (ActivityListRes) response;
                    List<Activity> aList = null;
                    if (res != null) {
                        aList = res.getActivities();
                    }
                    // The liked scope updates each activity in the container and collects its
                    // liked photo and video items.
                    if ("classLiked".equals(scope)) {
                        int size = 0;
                        // A refresh empties favorItems; a load-more appends to it.
                        if (refresh) {
                            if (favorItems == null)
                                favorItems = new ArrayList<LitFavorFileDao.LitFavorItem>();
                            else
                                favorItems.clear();
                        } else if (favorItems == null) {
                            favorItems = new ArrayList<LitFavorFileDao.LitFavorItem>();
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
                                    favorItems.addAll(itemList);
                                }
                            }
                        }
                        // A page of exactly 20 suggests more; the list is appended under the month
                        // and filter key.
                        container.setMoreActivityOnCloudFlag(year, month, mediaFilter,
                                size != 20 ? false : true);
                        container.addActivityList(year, month, mediaFilter, aList);
                    } else if ("notice".equals(scope)) {
                        // A refresh drops the held notices before adding.
                        if (refresh) {
                            container.removeNoticeList();
                            // For the latest list, the page is merged with the stored activities
                            // and filtered to notices.
                            if (year == 0 && month == 0) {
                                List<Activity> cachedList = LitClassActivityDao.Instance().queryActivityList(
                                        classId, false, mediaFilter, null);
                                aList = mergeActivities(aList, cachedList, true, false);
                            }
                        }
                        int size = 0;
                        if (aList != null)
                            size = aList.size();
                        // The flag uses the size of the merged list.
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
                        // A refresh also stores the response's tip, or clears it when there is
                        // none.
                        if (refresh) {
                            // This runs only on refresh, so loading more pages keeps the tip.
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
                        // The page, or the merged list on a refresh, is appended under the month
                        // and filter key.
                        container.setMoreActivityOnCloudFlag(year, month, mediaFilter,
                                size != 20 ? false : true);
                        container.addActivityList(year, month, mediaFilter, aList);
                    }
                }
                // The bundle always tells whether this was a refresh, along with the month and
                // class.
                extTag.putBoolean("refresh", refresh);
                extTag.putInt("year", year);
                extTag.putInt("month", month);
                extTag.putLong("lit_class_id", classId);
            }
        };
        // When offline and loading more, this builds a response with rc 0 from the stored
        // activities that match the same parameter map. Otherwise it returns null.
        CloudCommand.OnRunGetListener runListener = new CloudCommand.OnRunGetListener() {
            @Override
            public Object onRunGet(HashMap<String, Object> key) {
                // An offline refresh gets no local response; only a load-more is served from the
                // database.
                if (!BTNetWorkUtils.networkIsAvailable(context)) {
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
     * Deletes an activity. A local draft is removed at once from the database, container, uploader
     * and its own capture files; a server activity is deleted by request, with the database and
     * caches cleaned on success. It always returns true for a non-null activity.
     */
    public boolean deleteSingleActivity(final Activity activity, final int year, final int month) {
        if (activity == null)
            return false;
        final long actid = activity.getActid() != null ? activity.getActid() : 0;
        final long cid = activity.getCid() != null ? activity.getCid() : 0;
        final String secret = activity.getSecret();
        // Saved upload progress goes first on both paths.
        FileUploadBaseRunnable.deleteLitProgress(cid, actid);
        // A draft never reached the server, so no request is sent.
        if (isLocal(activity)) {
            // Cloud file rows, the draft row, its container entries, its uploader entry and any
            // pending comments and likes are all removed.
            LitClassCloudFileDao.Instance().deleteByActId(actid);
            LitClassActContainer container = getOrCreateContainer(cid);
            LitClassActivityDao.Instance().deleteAt(activity);
            container.deleteActivity(activity, year, month);
            activityUploader.deleteActivity(activity);
            LitActCommentExDao.Instance().deleteComment(actid);
            LitActQuickLikeExDao.Instance().deleteQuickLike(actid);
            List<ActivityItem> items = activity.getItemList();
            String path;
            if (items != null && items.size() > 0) {
                for (ActivityItem item : items) {
                    if (isLocal(item)
                            && item.getType() != null) {
                        // A video source is deleted only when it lies under the capture temp path,
                        // so files picked from the gallery are kept.
                        if (item.getType() == 1) {
                            LocalFileData data = FileDataUtils.createLocalFileData(
                                    item.getData());
                            if (data != null) {
                                path = data.getSrcFilePath();
                                if (!TextUtils.isEmpty(path)) {
                                    // The prefix check keeps the delete within capture files.
                                    if (path.startsWith(Config.getCaptureTempPath())) {
                                        BTFileUtils.deleteFile(path);
                                    }
                                }
                            }
                        }else if (item.getType() == 0) {
                            // Photo items are passed to deleteFile as LocalFileData.
                            LocalFileData data = FileDataUtils.createLocalFileData(
                                    item.getData());
                            BTFileUtils.deleteFile(data);
                        }
                    }
                }
            }
            // This posts the same message name the server delete uses, so listeners handle both
            // paths alike.
            Message msg = Message.obtain();
            msg.arg1 = 0;
            msg.getData().putLong("actid", actid);
            BTEngine.singleton().getMessageLooper().sendMessage("/litclass/acti/single/delete", msg);
            // The uploader's progress state is reset and the upload restarted for the drafts that
            // remain.
            activityUploader.resetLastProgressState();
            startUpload();
            return true;
        } else {
            // For a server activity, the uploader entry and pending comments and likes are removed
            // before the request.
            activityUploader.deleteActivity(activity);
            activityUploader.resetLastProgressState();
            LitActCommentExDao.Instance().deleteComment(actid);
            LitActQuickLikeExDao.Instance().deleteQuickLike(actid);
            // The secret is sent with cid and actid.
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("cid", cid);
            params.put("actid", actid);
            params.put("secret", secret);
            CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
                @Override
                public void onResponse(int tag, int rc, Object response) {
                    // On success the row and file records are deleted and the media refresh time
                    // is set to 0, so needRefreshMediaStatis returns true next time.
                    if (rc == 0) {
                        LitClassActivityDao.Instance().deleteAt(activity);
                        if (activity.getActid() != null)
                            LitClassCloudFileDao.Instance().deleteByActId(activity.getActid());
                        // The refresh time is set to 0 rather than removed, which still counts as
                        // expired.
                        LitClassRefreshTimeDao.Instance().replaceMediaStatisRefreshTime(cid, 0L);
                        LitClass lc = LitClassDao.Instance().queryLitClass(cid);
                        if (lc != null) {
                            // The class's activity count drops by one and never goes below 0; for
                            // example, a null count becomes 0, then -1, and is clamped to 0.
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
                        // User messages that point at this activity are removed from both the
                        // database and the cache.
                        MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
                        msgMgr.deleteUserMsgByLitActIdInDb(actid);
                        msgMgr.deleteUserMsgByLitActIdInCache(actid);
                        // Receive rows exist only for notices (type 4), so only those are deleted.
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
                        // The class is flagged for a refresh of its dynamic feed, and the
                        // container drops the activity.
                        BTEngine.singleton().getConfig().setClassDynamicNeedRefresh(cid, true);
                        LitClassActContainer container = getOrCreateContainer(cid);
                        container.deleteActivity(activity, year, month);
                        // The memory class gets the same clamped decrement as the database row
                        // above.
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
                        if (Utils.getLitActiItem(activity.getItemList(), 4) != null) {
                            if (activity.getCid() != null && activity.getActid() != null) {
                                String key = buildCacheKey(activity.getCid(), activity.getActid());
                                if (noticeReceiveInfoMap != null && noticeReceiveInfoMap.containsKey(key)) {
                                    noticeReceiveInfoMap.remove(key);
                                }
                            }
                        }
                    }
                    // actid and class id are always put in the bundle.
                    extTag.putLong("actid", activity.getActid());
                    extTag.putLong("lit_class_id", cid);
                }
            };
            mRPCClient.runPostHttps("/litclass/acti/single/delete", params, null, CommonRes.class, listener);
            startUpload();
        }
        return true;
    }



    /**
     * Deletes a local homework submission: its progress, row, cache entry, uploader entry and
     * capture files. It then restarts the upload and sets the activity's complete status to 1. It
     * returns false for a server submission.
     */
    public boolean deleteLocalHomework(HomeWorkSubmitData data) {
        if (data != null && isLocal(data)) {
            long actId = data.getActid() != null ? data.getActid() : 0;
            long cid =  data.getCid() != null ? data.getCid() : 0;
            long sid =  data.getSid() != null ? data.getSid() : 0;
            long hid = data.getHid() != null ? data.getHid() : 0;

            // Missing ids default to 0 before they are used as keys.
            FileUploadBaseRunnable.deleteHomeworkProgress(cid, hid);
            //delete data
            HomeWorkSubmitDataDao.Instance().deleteAt(data);
            // The cache key order is cid, actid, sid, while this helper takes cid, sid, actid,
            // hid.
            removeHomeWorkFromCache(cid, sid, actId, hid);
            homeWorkUploader.deleteHomeWork(data);
            //delete local files
            List<HomeWorkSubmitDataItem> itemList = data.getItemList();
            // Files are handled as for activities: videos only under the capture temp path, photos
            // by their LocalFileData.
            if (itemList != null && itemList.size() > 0) {
                for (HomeWorkSubmitDataItem item : itemList) {
                    if (isLocal(item)) {
                        if (item.getType() != null) {
                            // 1: video, 0: image
                            if (item.getType() == 1) {
                                LocalFileData localFile = FileDataUtils.createLocalFileData(item.getData());
                                if (localFile != null) {
                                    String srcPath = localFile.getSrcFilePath();
                                    // clear the local video on sdcard
                                    if(!TextUtils.isEmpty(srcPath)
                                            && srcPath.startsWith(Config.getCaptureTempPath())){
                                        BTFileUtils.deleteFile(srcPath);
                                    }
                                }
                            } else if (item.getType() == 0) {
                                BTFileUtils.deleteFile(FileDataUtils.createLocalFileData(item.getData()));
                            }
                        }
                    }
                }
            }
            // The "action_homework_delete" message tells listeners of the delete, since no request
            // is sent.
            Message msg = Message.obtain();
            msg.arg1 = 0;
            //send deleted message
            BTEngine.singleton().getMessageLooper().sendMessage("action_homework_delete", msg);
            //restart upload task
            homeWorkUploader.resetLastProgressState();
            startHomeWorkUpload();
            // Complete status 1 is written to the activity's homework data.
            updateHomeWorkCompleteStatus(data, 1);
            return true;
        }
        return false;
    }

    /**
     * Creates an invite for a teacher by phone; the phone is passed through PwdMaker.encode and
     * the teacher sent as the body. On success the template is stored under role 3.
     */
    public int requestTeacherInviteTeacher(final String phone, final long classId, Teacher teacher) {
        HashMap<String, Object> params = new HashMap<>();
        // The phone is encoded before it is sent.
        params.put("phone", PwdMaker.encode(phone));
        params.put("cid", classId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int serverResult, Object data) {}
            @Override
            public void afterResponse(int requestID, int serverResult, Object data,
                                      Bundle args) {
                if (serverResult == 0) {
                    InviteTempRes res = (InviteTempRes) data;
                    // This uses the same cache that getInviteTemp(classId, 3) reads.
                    setInviteTemp(classId, 3, res);
                }
            }
        };
        return mRPCClient.runPostHttps("/litclass/teacher/invite/teacher/info/create",
                params, teacher, InviteTempRes.class, listener);
    }

    /**
     * Resets the class's invite code. The returned class replaces the stored and memory copies.
     */
    public int resetInviteCode(final long classId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("cid", classId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int serverResult, Object data) {
                if (serverResult == 0) {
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
            public void afterResponse(int requestID, int serverResult, Object data,
                                      Bundle bundle) {
                if (serverResult == 0) {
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
        return mRPCClient.runPostHttps("/litclass/class/invite/code/reset",
                params, null, LitClassRes.class, listener);
    }

    /**
     * Replaces the class's students. The database rows are deleted and reinserted and the class's
     * student count set; afterResponse swaps the memory list.
     */
    public int refreshStudentList(final long classId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("cid", classId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int serverResult, Object data) {
                if (serverResult == 0) {
                    StudentListRes res = (StudentListRes) data;
                    if (res != null) {
                        List<Student> students = res.getStudents();
                        if (students != null) {
                            //update students and class in db
                            StudentDao.Instance().delete(classId);
                            // Rows are deleted before the insert, so students gone from the server
                            // disappear.
                            StudentDao.Instance().insertList(students);
                            LitClass litClass = getLitClass(classId);
                            if (litClass != null) {
                                // The count is the size of the returned list.
                                litClass.setStudentNum(students.size());
                            }
                            LitClassDao.Instance().update(litClass);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestID, int serverResult, Object data,
                                      Bundle bundle) {
                if (serverResult == 0) {
                    StudentListRes res = (StudentListRes) data;
                    if (res != null) {
                        List<Student> students = res.getStudents();
                        if (students != null) {
                            if (studentsByClass == null) {
                                studentsByClass = new HashMap<>();
                            }
                            if (studentsByClass.containsKey(classId)) {
                                studentsByClass.remove(classId);
                            }
                            // The memory list becomes the response list itself.
                            studentsByClass.put(classId, students);
                        }
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/litclass/student/list/get",
                params, StudentListRes.class, listener, null);
    }

    /**
     * 获取班级成员
     */
    public int refreshMemberList(final long classId) {
        // Replaces the class's teachers and students together. A null list empties that table and
        // its cache entry, and the class counts become the list sizes or 0.
        HashMap<String, Object> params = new HashMap<>();
        params.put("cid", classId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int serverResult, Object data) {
                if (serverResult == 0) {
                    LitClassMemberRes res = (LitClassMemberRes) data;
                    if (res == null) {
                        return;
                    }
                    LitClassMember lcm = res.getLitClassMember();
                    if (lcm == null) {
                        return;
                    }
                    List<Teacher> teachers = lcm.getTeachers();
                    List<Student> students = lcm.getStudents();
                    // Teachers are deleted and reinserted; a null list leaves none.
                    TeacherDao.Instance().delete(classId);
                    int teacherNum = 0;
                    if (teachers != null) {
                        teacherNum = teachers.size();
                        TeacherDao.Instance().insertList(teachers);
                    }
                    StudentDao.Instance().delete(classId);
                    int studentNum = 0;
                    if (students != null) {
                        studentNum = students.size();
                        StudentDao.Instance().insertList(students);
                    }
                    LitClass litClass = getLitClass(classId);
                    if (litClass != null) {
                        litClass.setStudentNum(studentNum);
                        litClass.setTeacherNum(teacherNum);
                    }
                    // The class row is updated with both counts.
                    LitClassDao.Instance().update(litClass);
                }
            }

            @Override
            public void afterResponse(int requestID, int serverResult, Object data,
                                      Bundle bundle) {
                if (serverResult == 0) {
                    LitClassMemberRes res = (LitClassMemberRes) data;
                    if (res == null) {
                        return;
                    }
                    LitClassMember lcm = res.getLitClassMember();
                    if (lcm == null) {
                        return;
                    }
                    List<Teacher> teachers = lcm.getTeachers();
                    List<Student> students = lcm.getStudents();
                    if (teacherMap == null) {
                        teacherMap = new HashMap<>();
                    }
                    // A null list removes the cache entry without putting a new one, so the next
                    // getter reloads from the database.
                    if (teacherMap.containsKey(classId)) {
                        teacherMap.remove(classId);
                    }
                    if (teachers != null) {
                        teacherMap.put(classId, teachers);
                    }

                    if (studentsByClass == null) {
                        studentsByClass = new HashMap<>();
                    }
                    if (studentsByClass.containsKey(classId)) {
                        studentsByClass.remove(classId);
                    }
                    if (students != null) {
                        studentsByClass.put(classId, students);
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/litclass/class/member/list/get",
                params, LitClassMemberRes.class, listener, null);
    }

    /**
     * Adds students from data, and stores the returned class in the database and memory.
     */
    public int requestInitStudent(final long cid, LitClassStudentInitData data) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("cid", cid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int serverResult, Object data) {
                if (serverResult == 0) {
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
            public void afterResponse(int requestID, int serverResult, Object data,
                                      Bundle bundle) {
                if (serverResult == 0) {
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
        return mRPCClient.runPostHttps("/litclass/student/init",
                params, data, LitClassRes.class, listener);
    }

    /**
     * Completes one student's info, with sid and cid in the query, and stores the returned class.
     */
    public int requestCompleteStudent(final long sid, final long cid,
                                             final LitClassStudentInitData student) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("cid", cid);
        params.put("sid", sid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int serverResult, Object data) {
                if (serverResult == 0) {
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
            public void afterResponse(int requestID, int serverResult, Object data,
                                      Bundle bundle) {
                if (serverResult == 0) {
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
        return mRPCClient.runPostHttps("/litclass/student/info/complete",
                params, student, LitClassRes.class, listener);
    }

    /**
     * Joins a class by invite code. The code is trimmed, passed through Utils.replaceBlank and
     * URI-encoded. The returned class is updated or, when new here, inserted, and then added to
     * memory.
     */
    public int acceptInviteCode(String inviteCode) {
        HashMap<String, Object> params = new HashMap<>();
        // The caller must pass a non-null code, since trim is called on it.
        params.put("inviteCode", Utils.paramURIEncode(Utils.replaceBlank(inviteCode.trim())));
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int serverResult, Object data) {
                if (serverResult == 0) {
                    BindParentRes res = (BindParentRes) data;
                    if (res != null) {
                        LitClass litClass = res.getLitClass();
                        if (litClass != null) {
                            // Joining can add a class this device has never stored, so insert
                            // follows a failed update.
                            if (LitClassDao.Instance().update(litClass) <= 0) {
                                LitClassDao.Instance().insert(litClass);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestID, int serverResult, Object data,
                                      Bundle bundle) {
                if (serverResult == 0) {
                    BindParentRes res = (BindParentRes) data;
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
        return mRPCClient.runPostHttps("/litclass/parent/add/with/invitecode", params, null, BindParentRes.class, listener);
    }

    /**
     * 获取家长
     */
    public int requestParentList(final long sid, final long classId) {
        // Fetches the parents of one student. The stored parents of that sid are replaced and the
        // student upserted, and memory is updated to match.
        HashMap<String, Object> params = new HashMap<>();
        params.put("sid", sid);
        params.put("cid", classId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int serverResult, Object data) {
                if (serverResult == 0) {
                    ParentListRes res = (ParentListRes) data;
                    if (res != null) {
                        List<Parent> parents = res.getParents();
                        if (parents != null) {
                            // Only this sid's rows are deleted, and only when the response carries
                            // a list.
                            LitParentDao.Instance().deleteBySid(sid);
                            LitParentDao.Instance().insertList(parents);
                        }
                        Student student = res.getStudent();
                        if (student != null) {
                            // The student is updated if stored and inserted otherwise.
                            long n = StudentDao.Instance().update(student);
                            if (n <= 0) {
                                StudentDao.Instance().insert(student);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestID, int serverResult, Object data,
                                      Bundle bundle) {
                if (serverResult == 0) {
                    ParentListRes res = (ParentListRes) data;
                    if (res != null) {
                        List<Parent> parents = res.getParents();
                        if (parents != null) {
                            if (parentMap == null) {
                                parentMap = new HashMap<>();
                            }
                            // Within a cached class list, this sid's parents are replaced and
                            // other students' parents kept.
                            if (parentMap.containsKey(classId)) {
                                List<Parent> pts = parentMap.get(classId);
                                if(pts == null) {
                                    pts = new ArrayList<>();
                                    parentMap.put(classId, pts);
                                }
                                // For example, [p1 of sid 5, p2 of sid 6] and a response [p3] for
                                // sid 5 give [p2, p3].
                                List<Parent> parentsOfSid = filterParentsBySid(pts, sid);
                                if(parentsOfSid != null) {
                                    pts.removeAll(parentsOfSid);
                                }

                                // The new parents are appended after the old ones of the sid are
                                // removed.
                                pts.addAll(parents);
                            } else {
                                // An uncached class gets the response list, which holds only this
                                // sid's parents.
                                parentMap.put(classId, parents);
                            }
                        }
                        Student student = res.getStudent();
                        if(student != null) {
                            if(studentsByClass == null) {
                                studentsByClass = new HashMap<>();
                            }
                            List<Student> list = studentsByClass.get(classId);
                            if(list == null) {
                                list = new ArrayList<>();
                                studentsByClass.put(classId, list);
                            }
                            // The student is replaced by sid or appended.
                            if(!replaceStudent(list, student)) {
                                list.add(student);
                            }
                        }
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/litclass/class/parent/list/get",
                params, ParentListRes.class, listener, null);
    }

    /**
     * Sends the student as the body. On success it updates the row, without inserting, and
     * replaces or appends the cached student.
     */
    public int requestUpdateStu(final Student student, final long classId) {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int serverResult, Object data) {
                if (serverResult == 0) {
                    // Only an existing row is updated.
                    StudentDao.Instance().update(student);
                }
            }

            @Override
            public void afterResponse(int requestID, int serverResult, Object data,
                                      Bundle bundle) {
                if (serverResult == 0) {
                    if(studentsByClass == null) {
                        studentsByClass = new HashMap<>();
                    }
                    List<Student> list = studentsByClass.get(classId);
                    if(list == null) {
                        list = new ArrayList<>();
                        studentsByClass.put(classId, list);
                    }
                    // The cache is replaced by sid, or the student appended.
                    if(!replaceStudent(list, student)) {
                        list.add(student);
                    }
                }
            }
        };
        return mRPCClient.runPostHttps("/litclass/student/info/update", null,
                student, CommonRes.class, listener);
    }

    /**
     * Works like requestUpdateStu, for a teacher matched by uid.
     */
    public int requestUpdateTeacher(final Teacher teacher, final long classId) {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int serverResult, Object data) {
                if (serverResult == 0) {
                    TeacherDao.Instance().update(teacher);
                }
            }

            @Override
            public void afterResponse(int requestID, int serverResult, Object data,
                                      Bundle bundle) {
                if (serverResult == 0) {
                    if(teacherMap == null) {
                        teacherMap = new HashMap<>();
                    }
                    List<Teacher> tl = teacherMap.get(classId);
                    if(tl == null) {
                        tl = new ArrayList<>();
                        teacherMap.put(classId, tl);
                    }
                    if(!replaceTeacher(tl, teacher)) {
                        tl.add(teacher);
                    }
                }
            }
        };
        return mRPCClient.runPostHttps("/litclass/teacher/info/update", null,
                teacher, CommonRes.class, listener);
    }

    /**
     * Works like requestUpdateStu, for a parent matched by uid; sid is not sent.
     */
    public int requestUpdateQin(final Parent parent, final long sid, final long classId) {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int serverResult, Object data) {
                if (serverResult == 0) {
                    LitParentDao.Instance().update(parent);
                }
            }

            @Override
            public void afterResponse(int requestID, int serverResult, Object data,
                                      Bundle bundle) {
                if (serverResult == 0) {
                    if(parentMap == null) {
                        parentMap = new HashMap<>();
                    }
                    List<Parent> pl = parentMap.get(classId);
                    if(pl == null) {
                        pl = new ArrayList<>();
                        parentMap.put(classId, pl);
                    }

                    if(!replaceParent(pl, parent)) {
                        pl.add(parent);
                    }
                }
            }
        };
        return mRPCClient.runPostHttps("/litclass/parent/info/update", null,
                parent, CommonRes.class, listener);
    }

    /**
     * Removes a teacher from the class. When the teacher is the current user, the class itself is
     * removed locally with its message group and IM room; otherwise the returned class is stored
     * and the IM room refreshed.
     */
    public int requestQuitTeacher(final long uid, final long classId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("cid", classId);
        // The current uid is taken when the request is made, and both callbacks use that value.
        final long currentUid = BTEngine.singleton().getUserMgr().getUID();
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int serverResult, Object data) {
                if (serverResult == 0) {
                    LitClassRes res = (LitClassRes) data;
                    // The teacher's row is deleted on success in both cases.
                    TeacherDao.Instance().delete(classId, uid);
                    // Quitting oneself deletes the class row, marks its message group and removes
                    // the IM room stored for the returned class.
                    if (uid == currentUid) {
                        LitClassDao.Instance().delete(classId);
                        updateMsgGroupStatus(classId);
                        removeIMRoomInDB2(res);
                    } else {
                        if (res != null) {
                            LitClass litClass = res.getLitClass();
                            if (litClass != null) {
                                LitClassDao.Instance().update(litClass);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestID, int serverResult, Object data, Bundle bundle) {
                if (serverResult == 0) {
                    // The cached teacher is removed first in both cases.
                    removeTeacher(classId, uid);

                    LitClassRes res = (LitClassRes) data;
                    // Quitting oneself also clears the notice room cache, the memory class and the
                    // IM room cache.
                    if (uid == currentUid) {
                        deleteNoticeRoomCache(res);
                        removeClassFromCache(classId);
                        removeIMRoomInCache2(res);
                    } else {
                        if (res != null) {
                            LitClass litClass = res.getLitClass();
                            if (litClass != null) {
                                // requestImRoomAndUsers is given the class's room id.
                                if(litClass.getRoomId() != null) {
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
                        // Any cached teacher and parent entries of that uid are dropped.
                        removeFromClassList(classId, uid);
                    }
                }
                // "lit_quit_own" tells the caller whether the user left the class.
                bundle.putBoolean("lit_quit_own", uid == currentUid);
            }
        };
        return mRPCClient.runPostHttps("/litclass/teacher/quit",
                params, null, LitClassRes.class, listener);
    }



    /**
     * Works like requestQuitTeacher, for a parent identified by uid and sid; secretReset is sent
     * along.
     */
    public int requestQuitParent(final long cid, final long uid, final long sid,
                                 final boolean secretReset) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("cid", cid);
        params.put("secretReset", secretReset);
        final long currentUid = BTEngine.singleton().getUserMgr().getUID();
        CloudCommand.OnResponseListener l = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int seq, int errorCode, Object data) {
                if (errorCode == 0) {
                    // The parent row is deleted by cid, uid and sid.
                    LitParentDao.Instance().delete(cid, uid, sid);
                    LitClassRes res = (LitClassRes) data;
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
                    // The cached parent of that uid is removed before the own-quit check.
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
                args.putBoolean("lit_quit_own", uid == currentUid);
            }
        };
        return mRPCClient.runPostHttps("/litclass/parent/quit", params, null,
                LitClassRes.class, l);
    }

    /**
     * Removes a student. ownQuit comes from the caller and decides whether the class is removed
     * locally or only updated, in which case the student's parents receive a kick message.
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
                    // The student row goes on success in both cases.
                    StudentDao.Instance().delete(cid, sid);

                    // On an own quit, the current user's parent row for this student is deleted as
                    // well.
                    if (ownQuit) {
                        LitClassDao.Instance().delete(cid);
                        updateMsgGroupStatus(cid);
                        removeIMRoomInDB2(res);
                        // The uid is read from the user manager at this point.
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
                    // The cached student is removed before the branch.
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
                        // Parents of the removed student get an IM kick, found through
                        // getParentList.
                        sendKickToParents(cid, sid);
                    }
                }
                args.putBoolean("lit_quit_own", ownQuit);
            }
        };
        return mRPCClient.runPostHttps("/litclass/student/quit", params, null,
                LitClassRes.class, l);
    }

    /**
     * Fetches an invite template; sid is sent only when positive. On success the template is
     * stored under (cid, type), where getInviteTemp reads it.
     */
    public int requestInviteTemp(final long cid, final long sid, final int type) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("cid", cid);
        // A sid of 0 or less is left out.
        if (sid > 0)
            params.put("sid", sid);
        params.put("type", type);
        CloudCommand.OnResponseListener l = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int seq, int errorCode, Object data) {

            }

            @Override
            public void afterResponse(int seq, int errorCode, Object data, Bundle args) {
                if (errorCode == 0) {
                    InviteTempRes res = (InviteTempRes) data;
                    // The type serves as the role part of the cache key.
                    setInviteTemp(cid, type, res);
                }
            }
        };
        return mRPCClient.runGetHttps("/litclass/invite/temp/get", params,
                InviteTempRes.class, l, null);
    }

    /**
     * Creates a parent for cid and sid with parent as the body, and stores the returned class.
     */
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
        return mRPCClient.runPostHttps("/litclass/parent/new", params, parent,
                LitClassRes.class, l);
    }

    /**
     * Reports a visit at most once every 30 minutes per class. The time is saved before sending,
     * and 0 is returned when the call is throttled.
     */
    public int requestVisitNum(int relationShip, final long cid) {
        long currentTS = System.currentTimeMillis();
        long lastRequestTS = getVisitedNum(cid);
        long diff = currentTS - lastRequestTS;
        // 30 minutes is 1,800,000 ms. For example, with the last report at 10:00, a call at 10:20
        // is skipped and one at 10:31 is sent.
        if (diff < 60 * 30 * 1000) {
            // A negative difference means the clock went back; the stored time is reset to now and
            // the call still skipped.
            if (diff < 0) {
                //系统时间有误，重新设置时间
                saveVisitedNum(cid, currentTS);
            }
            return 0;
        }
        // Saving first means a failed request still counts toward the 30 minutes.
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
     * Likes one item of an activity. On success the item is upserted in the database, and in
     * memory it is added in descending actiTime order or has its time updated.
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
                    // Update before insert keeps one row per item.
                    int count = LitFavorFileDao.Instance().update(item);
                    if (count <= 0) {
                        LitFavorFileDao.Instance().insert(item);
                    }
                }
            }

            @Override
            public void afterResponse(int seq, int errorCode, Object data, Bundle args) {
                if (errorCode == 0) {
                    // findFavorItem falls back to the activity's liked ids when favorItems is
                    // empty, and then returns an item that is not in the list.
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

                        // The new item goes before the first one with an older actiTime; for
                        // example, times [900, 500, 100] plus 600 give [900, 600, 500, 100].
                        boolean added = false;
                        for (int i = 0; i < favorItems.size(); i++) {
                            LitFavorFileDao.LitFavorItem tempItem = favorItems.get(i);
                            // Ties go after the existing items, and with no older item the new one
                            // is appended.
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
        // Unlikes one item. On success the database row and memory item are removed, and the id is
        // taken out of the activity's likeItems JSON and saved.
        HashMap<String, Object> params = new HashMap<>();
        params.put("cid", cid);
        params.put("actid", actid);
        params.put("itemid", itemid);
        CloudCommand.OnResponseListener l = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int seq, int errorCode, Object data) {
                if (errorCode == 0) {
                    // Only the exact cid, actid and itemid row is deleted.
                    LitFavorFileDao.Instance().delete(cid, actid, itemid);
                }
            }

            @Override
            public void afterResponse(int seq, int errorCode, Object data, Bundle args) {
                if (errorCode == 0) {
                    // The memory favorite is removed first.
                    removeFavorItem(cid, actid, itemid);
                    Activity activity = findActivity(cid, actid);
                    if (activity != null) {
                        boolean modified = false;
                        List<Long> items = null;
                        // likeItems is a JSON array of ids; for example, "[11,12]" minus 12
                        // becomes "[11]".
                        try {
                            Type type = new TypeToken<List<Long>>() {}.getType();
                            Gson gson = GsonUtil.createGson();
                            items = gson.fromJson(activity.getLikeItems(), type);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (items != null) {
                            for (int i = 0; i < items.size(); i++) {
                                Long item = items.get(i);
                                if (item != null && item == itemid) {
                                    items.remove(i);
                                    modified = true;
                                    break;
                                }
                            }
                        }

                        // The activity row is written only when the id was found.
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
    /**
     * Reports whether an item is liked. All favorites are loaded from the database on the first
     * call.
     */
    public boolean isFavor(final long cid, final long actid, final long itemid) {
        // After this, favorItems is the list kept in step by requestLikeActivity and
        // requestUnLikeActivity.
        if (favorItems == null) {
            favorItems = LitFavorFileDao.Instance().queryAllItems();
        }

        LitFavorFileDao.LitFavorItem item = findFavorItem(favorItems, cid, actid, itemid);
        return item != null;
    }

    /**
     * Type 7 uses the overload without a type, as the activity refresh times do.
     */
    public long getFavRefreshTime(long uid, int relationShip, int cid, int type) {
        if (type == 7) {
            return LitClassRefreshTimeDao.Instance().queryFavRefreshTime(uid, relationShip, cid);
        }
        return LitClassRefreshTimeDao.Instance().queryFavRefreshTime(uid, relationShip, cid, type);
    }

    /**
     * true : 刷新时间已过期，可以重新请求
     */
    public boolean needRefreshFav(long uid, int relationShip, int cid, int type) {
        // A stored time older than 12 hours, or none at all, means a refresh is needed.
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
        // This is the overload for all media types.
        long refreshTime = LitClassRefreshTimeDao.Instance().queryFavRefreshTime(uid, relationShip,
                cid);
        return isRefreshExpired(refreshTime);
    }

    //获取收藏数据
    public List<Activity> getFavActivityList(long cid) {
        // Builds the class's liked activities from favorItems, one per activity, skipping those
        // not found in a container.
        List<LitFavorFileDao.LitFavorItem> items = getFavItemByCid(cid);
        List<Activity> acts = null;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                LitFavorFileDao.LitFavorItem item = items.get(i);
                if (item != null) {
                    long itcid = item.cid;
                    long actid = item.actId;
                    // findActivity looks only at the container and the selected object, so an
                    // activity in neither is left out.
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
     * Returns the class's favorites with one item per activity; the first item seen for each
     * activity wins.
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
                    // For example, items (act 7, item 1), (act 7, item 2), (act 8, item 3) give
                    // [(7, 1), (8, 3)].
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
     * Matches by cid and actId only, ignoring itemId.
     */
    private  boolean containsFavorItem(List<LitFavorFileDao.LitFavorItem> items,
                                            LitFavorFileDao.LitFavorItem item) {
        if (items != null && !items.isEmpty() && item != null) {
            for (int i = 0; i < items.size(); i++) {
                LitFavorFileDao.LitFavorItem existing = items.get(i);
                // This is why getFavItemByCid keeps one item per activity.
                if (existing != null && existing.cid == item.cid
                        && existing.actId == item.actId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes the first favorite matching all three ids.
     */
    private void removeFavorItem(long cid, long actid, long itemid) {
        if (favorItems == null || favorItems.isEmpty()) {
            return;
        }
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
     * Searches the list for an exact match. When the list is empty or null, it builds a detached
     * item from the activity's likeItems JSON, provided the activity has that item.
     */
    private LitFavorFileDao.LitFavorItem findFavorItem(List<LitFavorFileDao.LitFavorItem> items,
                                                       long cid, long actid, long itemid) {
        // A non-empty list is trusted and the activity is not consulted.
        if (items != null && !items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                LitFavorFileDao.LitFavorItem item = items.get(i);
                if (item != null && item.cid == cid && item.actId == actid
                        && item.itemId == itemid) {
                    return item;
                }
            }
        } else {
            // The activity comes from findActivity; if it is missing, the parse below fails inside
            // the try.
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
     * Converts an activity's liked ids into favorites, keeping only photo and video items (types 0
     * and 1). It returns null when there are no likes, no items or no match.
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
            // Items without an id or type are skipped.
            if (item != null && item.getItemid() != null && item.getType() != null) {
                boolean isFavor = containsItemId(likeItems, item.getItemid());
                if (isFavor) {
                    int type = item.getType();
                    // Liked audio or notice items are not turned into favorites.
                    if (type == 0 || type == 1) {
                        LitFavorFileDao.LitFavorItem favorItem = new LitFavorFileDao.LitFavorItem();
                        favorItem.actId = actid;
                        favorItem.cid = cid;
                        favorItem.actiTime = actiTime;
                        favorItem.itemId = item.getItemid();
                        if (result == null) {
                            result = new ArrayList<>();
                        }
                        result.add(favorItem);
                    }
                }
            }
        }
        return result;
    }
    /**
     * Reports whether the list holds itemid; a null list gives false.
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
    /**
     * Removes the IM room of the returned class from the database; a missing room id is passed as
     * 0.
     */
    private void removeIMRoomInDB2(LitClassRes res) {
        if (res == null) {
            return;
        }
        LitClass lc = res.getLitClass();
        if (lc == null) {
            return;
        }
        // The room id defaults to 0 when missing.
        long roomId = lc.getRoomId() != null ? lc.getRoomId() : 0;
        BTEngine.singleton().getImMgr().removeIMRoomInDB(roomId);

    }
    /**
     * The cache counterpart of removeIMRoomInDB2, with the same 0 default.
     */
    private void removeIMRoomInCache2(LitClassRes res) {
        if (res == null) {
            return;
        }
        LitClass lc = res.getLitClass();
        if (lc == null) {
            return;
        }
        long roomId = lc.getRoomId() != null ? lc.getRoomId() : 0;
        BTEngine.singleton().getImMgr().removeIMRoomInCache(roomId);
    }

    /**
     * Drops the room from the notice room list cache.
     */
    private void deleteNoticeRoomCache(LitClassRes res) {
        if (res == null) {
            return;
        }
        LitClass lc = res.getLitClass();
        if (lc == null) {
            return;
        }
        long roomId = lc.getRoomId() != null ? lc.getRoomId() : 0;
        BTEngine.singleton().getImMgr().deleteNoticeRoomListCache(roomId);
    }

    /**
     * Sets status 1 on the first message group of this class with a gid and group type, and saves
     * it.
     */
    private void updateMsgGroupStatus(long cid) {
        List<UserMsgGroupInfo> items = BTEngine.singleton().getMsgMgr().getUserMsgGroups();
        if (items != null) {
            for (UserMsgGroupInfo item : items) {
                // Only the first matching group changes.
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
     * Fetches a class synchronously and returns the response, so the calling thread waits for the
     * network.
     */
    public LitClassRes requestLitClassSync(long cid) {
        LitClassRes res = null;
        HashMap<String, Object> params = new HashMap<>();
        params.put("cid", cid);
        // The result is only returned; nothing is stored here.
        res = (LitClassRes) mRPCClient.runGetSync("/litclass/class/get/by/cid",
                    params, LitClassRes.class, true, false);
        return res;
    }



    /**
     * Fetches one teacher. The row is upserted and cached by cid and uid.
     */
    public int requestTeacher(final long cid, final long uid, final int bid) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("cid", cid);
        params.put("uid", uid);
        int reqId = mRPCClient.runGetHttps("/litclass/class/teacher/get", params,
                TeacherRes.class, new CloudCommand.OnResponseListener () {
                    @Override
                    public void onResponse(int bTaskId, int commAck, Object arg) {
                        if (commAck == 0) {
                            TeacherRes res = (TeacherRes) arg;
                            if (res != null) {
                                Teacher t = res.getTeacher();
                                if (t != null) {
                                    // Update before insert keeps one row per teacher.
                                    int count = TeacherDao.Instance().update(t);
                                    if (count <= 0) {
                                        TeacherDao.Instance().insert(t);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void afterResponse(int bTaskId, int commAck, Object arg, final Bundle ext) {
                        if (commAck == 0) {
                            TeacherRes res = (TeacherRes) arg;
                            if (res != null) {
                                Teacher t = res.getTeacher();
                                if (t != null) {
                                    // cacheTeacher needs the teacher's cid.
                                    cacheTeacher(t);
                                }
                            }
                        }
                    }
                }, null);

        return reqId;
    }

    /**
     * Fetches a parent and its student. sid is sent as "uid", and both records are upserted in the
     * database and memory.
     */
    public int requestParent(final long cid, final long sid, final int bid) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("cid", cid);
        // The sid argument is sent as the "uid" parameter.
        params.put("uid", sid);
        int reqId = mRPCClient.runGetHttps("/litclass/class/parent/get", params,
                ParentRes.class, new CloudCommand.OnResponseListener () {
                    @Override
                    public void onResponse(int bTaskId, int commAck, Object arg) {
                        if (commAck == 0) {
                            ParentRes res = (ParentRes) arg;
                            if (res != null) {
                                Parent parent = res.getParent();
                                if (parent != null) {
                                    int count = LitParentDao.Instance().update(parent);
                                    if (count <= 0) {
                                        LitParentDao.Instance().insert(parent);
                                    }
                                }
                                Student s = res.getStudent();
                                if (s != null) {
                                    int count = StudentDao.Instance().update(s);
                                    if (count <= 0) {
                                        StudentDao.Instance().insert(s);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void afterResponse(int bTaskId, int commAck, Object arg, final Bundle ext) {
                        if (commAck == 0) {
                            ParentRes res = (ParentRes) arg;
                            if (res != null) {
                                // Each cache helper ignores a null record or one missing its ids.
                                cacheStudent(res.getStudent());
                                cacheParent(res.getParent());
                            }
                        }
                    }
                }, null);

        return reqId;
    }

    /**
     * Upserts a student into the class's cached list by sid, creating the list if needed. It needs
     * a cid.
     */
    private void cacheStudent(Student s) {
        if (s == null || s.getCid() == null) {
            return;
        }
        if (studentsByClass == null) {
            studentsByClass = new HashMap<Long, List<Student>>();
        }
        List<Student> students = studentsByClass.get(s.getCid());
        if (students == null) {
            students = new ArrayList<Student>();
            studentsByClass.put(s.getCid(), students);
        }
        // The student replaces a match or is appended.
        boolean exist = replaceStudent(students, s);
        if (!exist) {
            students.add(s);
        }
    }

    /**
     * Upserts a parent by uid. It needs both cid and sid.
     */
    private void cacheParent(Parent p) {
        if (p == null || p.getCid() == null || p.getSid() == null) {
            return;
        }
        if (parentMap == null) {
            parentMap = new HashMap<Long, List<Parent>>();
        }
        List<Parent> parentList = parentMap.get(p.getCid());
        if (parentList == null) {
            parentList = new ArrayList<Parent>();
            parentMap.put(p.getCid(), parentList);
        }
        boolean exist = replaceParent(parentList, p);
        if (!exist) {
            parentList.add(p);
        }
    }

    /**
     * Upserts a teacher by uid. It needs a cid.
     */
    private void cacheTeacher(Teacher t) {
        if (t == null || t.getCid() == null) {
            return;
        }
        if (teacherMap == null) {
            teacherMap = new HashMap<Long, List<Teacher>>();
        }
        List<Teacher> tlist = teacherMap.get(t.getCid());
        if (tlist == null) {
            tlist = new ArrayList<Teacher>();
            teacherMap.put(t.getCid(), tlist);
        }
        boolean exist = replaceTeacher(tlist, t);
        if (!exist) {
            tlist.add(t);
        }
    }

    /**
     * @param actid    活动id
     * @return
     */
    public List<Comment> getLocalComments(long actid) {
        // These are the pending comments sendComment stores before the server confirms them.
        List<Comment> comments = LitActCommentExDao.Instance().queryComments(actid);
        return comments;
    }

    /**
     * @param actid  活动id
     * @return
     */
    public List<QuickLike> getLocalQuickLikes(long actid) {
        // These are the pending likes stored by addQuickLike.
        List<QuickLike> quicks = LitActQuickLikeExDao.Instance().queryQuicks(actid);
        return quicks;
    }

    /**
     * 添加评论
     * @param activity  活动
     * @param comment 评论
     * @return
     */
    public long replyComment(Activity activity, Comment comment, LocalFileData localFileData, int logTrackId,
                             int activityId, boolean needShareFile, boolean isFromBabysDynamic, boolean fromNotify) {
        // Only comments of type 0 are sent; otherwise 0 is returned. The send is made with
        // fromBackground false.
        if (activity == null) {
            return 0;
        }

        long rid = 0;
        // The comment's type is unboxed, so it must be set.
        if (null != comment && comment.getType().intValue() == 0) {
            rid = sendComment(activity, comment, logTrackId, activityId, false, needShareFile,
                    isFromBabysDynamic, fromNotify);
        }
        return rid;
    }

    /**
     * Sends a comment. It is stored locally first under a negative id, and that id is returned. A
     * local activity only stores it and posts the message; a background resend reuses the stored
     * id.
     */
    private long sendComment(final Activity activity, final Comment comment, final int logTrackId, final int activityId,
                             final boolean fromBackground
            , final boolean isFromNotify, final boolean fromNotify, final boolean isFromBabysDynamic) {
        if (activity == null) {
            return 0;
        }
        long localId = 0;
        // A draft activity cannot take comments on the server yet.
        if (isLocal(activity)) {
            // The local comment is not re-sent from the background.
            if (fromBackground) {//本地性每次进入社区发送无效
                return localId;
            }

            // The id is negated, so it cannot clash with server ids; deleteComment relies on that
            // to tell local comments apart.
            localId = -mRPCClient.generateRequestID();
            if (null != comment) {
                comment.setId(localId);
                LitCommentEx commentEx = new LitCommentEx(activity, comment, logTrackId, activityId);
                LitActCommentExDao.Instance().insertComment(commentEx);
            }

            // The same message name as the server reply lets listeners treat both alike.
            final Message queryMsg = Message.obtain();
            queryMsg.arg1 = 0;
            Bundle bd = queryMsg.getData();
            bd.putBoolean("from", isFromNotify);
            BTEngine.singleton().getMessageLooper().sendMessage("/litclass/acti/comment/reply/add", queryMsg);

        } else {
            // A server activity gets a request with its secret and type 0.
            HashMap<String, Object> params = new HashMap<String, Object>();
            long actid = 0;
            if (activity.getActid() != null) {
                actid = activity.getActid();
            }
            long cid = 0;
            if (activity.getCid() != null) {
                cid = activity.getCid();
            }
            if (cid > 0) {
                params.put("cid", cid);
            }
            params.put("actid", actid);
            params.put("secret", activity.getSecret());
            params.put("type", 0);

            final long tmpRid;
            // A new comment is stored pending under a fresh negative id.
            if (!fromBackground) {
                localId = -mRPCClient.generateRequestID();
                tmpRid = localId;
                if (null != comment) {
                    comment.setId(localId);
                    LitCommentEx commentEx = new LitCommentEx(activity, comment, logTrackId, activityId);
                    LitActCommentExDao.Instance().insertComment(commentEx);
                }
            } else {
                // A background resend keeps the stored id, so the pending row can be removed on
                // success.
                if (null != comment.getId()) {
                    localId = comment.getId();
                }
                tmpRid = localId;
            }

            final long fcid = cid;
            CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

                @Override
                public void onResponse(int taskId, int id, Object obj) {
                    // 0 and 1005 both remove the pending comment; only 0 adds the server's
                    // comment.
                    if (id == 0 || id == 1005) {
                        if (null != comment) {
                            LitActCommentExDao.Instance().deleteComment(
                                    activity.getActid(), comment.getId());
                        }
                        // On 0, the returned comment is appended and the count raised by one.
                        if (id == 0) {
                            CommentRes res = (CommentRes)obj;
                            List<Comment> commentList = activity.getCommentList();
                            if (commentList == null) {
                                commentList = new ArrayList<Comment>();
                                activity.setCommentList(commentList);
                            }
                            if (res.getComment() != null) {
                                commentList.add(res.getComment());
                            }
                            // The activity is saved and the user messages that point at it are
                            // updated.
                            activity.setCommentNum(activity.getCommentNum() + 1);

                            LitClassActivityDao.Instance().update(activity);
                            MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
                            msgMgr.updateUserMsgByLitActIdInDb(activity);
                            msgMgr.updateUserMsgByLitActIdInCache(activity);
                        }
                    }
                }
                @Override
                public void afterResponse(int taskId, int id, Object obj, final Bundle ext) {
                    // The bundle carries the local id and the server id, so the UI can swap one
                    // for the other.
                    ext.putLong("actid", activity.getActid());
                    ext.putString("secret", activity.getSecret());
                    ext.putInt("comment_type", 0);
                    ext.putBoolean("from", isFromNotify);
                    ext.putBoolean("from_baby_dynamic", isFromBabysDynamic);
                    ext.putBoolean("from_background", fromBackground);
                    ext.putBoolean("is_module_skip", fromNotify);
                    long rid = 0;
                    if (id == 0) {
                        BTEngine.singleton().getConfig().setClassDynamicNeedRefresh(fcid, true);
                        CommentRes res = (CommentRes)obj;
                        Comment comment = res.getComment();
                        if (null != comment && null != comment.getId()) {
                            rid =  comment.getId();
                        }
                        updateActivity(activity, activity, logTrackId, activityId);
                    }
                    // lcommentid is the local negative id; commentid is 0 unless the server
                    // returned one.
                    ext.putLong("lcommentid", tmpRid);
                    ext.putLong("commentid", rid);
                }
            };
            mRPCClient.runPostHttps("/litclass/acti/comment/reply/add", params, comment, CommentRes.class, listener);
        }
        return localId;
    }

    /**
     * 删除评论
     * @param activity 活动
     * @param commentId 删除评论id
     * @return
     */
    public int deleteComment(final Activity activity, final long commentId, int logTrackId, int activityId,
                             final boolean fromNotify, final boolean isFromBabysDynamic) {
        // Deletes a comment. A server comment on a server activity is deleted by request;
        // otherwise only the pending copy is removed and a message posted. It returns a request
        // id, 1, or 0 for null.
        if (activity == null) {
            return 0;
        }

        // Negative ids are local pending comments, so they never reach the server.
        if (commentId >= 0 && !isLocal(activity)) {
            long cid = 0;
            if (activity.getCid() != null) {
                cid = activity.getCid();
            }
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("id", commentId);
            if (cid > 0) {
                params.put("cid", cid);
            }
            // The pending copy is removed before the response arrives.
            LitActCommentExDao.Instance().deleteComment(activity.getActid(), commentId);

            final long fcid = cid;
            CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
                @Override
                public void onResponse(int taskId, int id, Object obj) {
                    // On success the activity is saved and the user messages are updated.
                    if (id == 0) {
                        List<Comment> commentList = activity.getCommentList();
                        if (commentList != null) {
                            // Only the first comment with a matching id is removed.
                            for (int i = 0; i < commentList.size(); i++) {
                                Comment mC = commentList.get(i);
                                if (mC != null && mC.getId() != null) {
                                    if (mC.getId() == commentId) {
                                        commentList.remove(i);
                                        break;
                                    }
                                }
                            }
                            activity.setCommentList(commentList);
                        }
                        // The count is decremented rather than recounted, like the +1 used when
                        // adding, since commentList may hold only part of the comments.
                        activity.setCommentNum(Math.max(0, (activity.getCommentNum() == null ? 0 : activity.getCommentNum()) - 1));

                        LitClassActivityDao.Instance().update(activity);
                        MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
                        msgMgr.updateUserMsgByLitActIdInDb(activity);
                        msgMgr.updateUserMsgByLitActIdInCache(activity);
                    }
                }
                @Override
                public void afterResponse(int taskId, int id, Object obj, final Bundle ext) {
                    if (id == 0) {
                        BTEngine.singleton().getConfig().setClassDynamicNeedRefresh(fcid, true);
                        ext.putLong("commentId", commentId);
                        ext.putLong("actid", activity.getActid());
                        ext.putBoolean("from", fromNotify);
                        ext.putBoolean("from_baby_dynamic", isFromBabysDynamic);
                        updateActivity(activity, activity, logTrackId, activityId);
                    }
                }
            };
            // The request id is returned to the caller.
            int ret = mRPCClient.runPostHttps("/litclass/acti/comment/delete", params,
                    null, CommonRes.class, listener);
            return ret;
        } else {
            // This is the local path: the pending row is removed and the same message name is
            // posted.
            LitActCommentExDao.Instance().deleteComment(activity.getActid(), commentId);
            // The message carries actid, commentId and from, as the server path does.
            final Message queryMsg = Message.obtain();
            queryMsg.arg1 = 0;
            Bundle bd = queryMsg.getData();
            bd.putLong("actid", activity.getActid());
            bd.putLong("commentId", commentId);
            bd.putBoolean("from", fromNotify);
            BTEngine.singleton().getMessageLooper().sendMessage("/litclass/acti/comment/delete", queryMsg);
        }
        return 1;
    }

    /**
     * 获取评论列表
     * @param activity 活动
     * @param startId 初始评论id
     * @param refresh 刷新标志
     * @return
     */
    public int requestCommentList(Activity activity, long startId, final boolean refresh) {
        // Requests a page of comments; a local activity returns 0. The response is not stored
        // here; the bundle carries count and refresh.
        if (activity == null) {
            return 0;
        }
        // A draft activity has no server comments to fetch.
        if (isLocal(activity)) {
            return 0;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        long actid = 0;
        if (activity.getActid() != null) {
            actid = activity.getActid();
        }
        params.put("actid", actid);
        params.put("secret", activity.getSecret());

        //非下拉刷新提供stId
        if (startId > 0) {
            // For example, startId 40 sends start 41, so the next page begins after the last
            // comment held.
            params.put("start", startId + 1);
        }
        long cid = 0;
        if (activity.getCid() != null) {
            cid = activity.getCid();
        }
        if (cid > 0) {
            params.put("cid", cid);
        }
        // 20 comments are requested in ascending order.
        final int count = 20;
        params.put("count", count);
        params.put("order", "ASC");

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int taskId, int id, Object obj) {
            }
            @Override
            public void afterResponse(int taskId, int id, Object obj, final Bundle ext) {
                // The bundle carries the page size and the refresh flag.
                ext.putInt("count", count);
                ext.putBoolean("refresh", refresh);
            }
        };
        return mRPCClient.runGetHttps("/litclass/acti/comment/get", params, CommentListRes.class,
                listener, null);
    }

    /**
     * 快速赞或修改回复
     * @param activity 活动
     * @param quickLike 回复
     * @return
     */
    public long addQuickLike(final Activity activity, final QuickLike quickLike, final int logTrackId,
                             final int activityId, boolean fromBackground, boolean isFromNotify, final boolean
            isFromBabysDynamic) {
        // Adds, changes or removes a like, where type 9999 removes. It is stored locally first
        // under a negative id. It returns the local id, or the request id for a removal on a
        // server activity.
        if (activity == null) {
            return 0;
        }

        long localId = 0;
        // A draft activity stores the like and posts a message; it sends no request.
        if (isLocal(activity)) {
            if (fromBackground) {//本地性每次进入社区发送无效
                return localId;
            }

            // The negated request id keeps the local like apart from server ones.
            localId = -mRPCClient.generateRequestID();

            int type = -1;
            if (null != quickLike) {
                quickLike.setId(localId);
                if (null != quickLike.getType()) {
                    type = quickLike.getType();
                }
                final LitQuickLikeEx quickEx = new LitQuickLikeEx(activity, quickLike, logTrackId, activityId);
                // Update before insert keeps one pending like per owner.
                int count = LitActQuickLikeExDao.Instance().updateQuick(quickEx);
                if (count <= 0) {
                    LitActQuickLikeExDao.Instance().insertQuick(quickEx);
                }
            }

            final Message queryMsg = Message.obtain();
            queryMsg.arg1 = 0;
            Bundle bd = queryMsg.getData();
            // 9999 posts the remove message with the owner; other types post the add message.
            if (type == 9999) {
                bd.putInt("type", type);
                bd.putLong("owner_id", quickLike.getOwner());

                BTEngine.singleton().getMessageLooper().sendMessage("/litclass/acti/quicklike/remove", queryMsg);
            } else {
                bd.putBoolean("from", isFromNotify);
                BTEngine.singleton().getMessageLooper().sendMessage("/litclass/acti/quicklike/add", queryMsg);
            }

        } else {
            // A server activity gets a request with cid, actid and secret.
            HashMap<String, Object> params = new HashMap<String, Object>();
            long cid = 0;
            if (activity.getCid() != null) {
                cid = activity.getCid();
            }
            if (cid > 0) {
                params.put("cid", cid);
            }
            params.put("actid", activity.getActid());
            params.put("secret", activity.getSecret());
            final long fcid = cid;
            final long tmpRid;
            // A new like is stored pending under a fresh negative id.
            if (!fromBackground) {
                localId = -mRPCClient.generateRequestID();
                tmpRid = localId;
                if (null != quickLike) {
                    quickLike.setId(localId);
                    final LitQuickLikeEx quickEx = new LitQuickLikeEx(activity, quickLike, logTrackId, activityId);
                    int count = LitActQuickLikeExDao.Instance().updateQuick(quickEx);
                    if (count <= 0) {
                        LitActQuickLikeExDao.Instance().insertQuick(quickEx);
                    }
                }
            } else {
                // A background resend keeps the stored id.
                if (null != quickLike.getId()) {
                    localId = quickLike.getId();
                }
                tmpRid = localId;
            }
            // A like without a type is treated as -1, which takes the add path.
            int type = -1;
            if (null != quickLike && null != quickLike.getType()) {
                type = quickLike.getType();
            }
            //取消赞必须成功才能删除
            if (type == 9999) {//取消赞
                // The removal listener checks that the pending like still has type 9999 before
                // acting.
                final int ftype = type;

                CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

                    @Override
                    public void onResponse(int taskId, int id, Object obj) {
                        // If the user liked again after removing, the stored type differs and this
                        // result is ignored.
                        QuickLike oldQuick = LitActQuickLikeExDao.Instance().queryQuick(activity.getActid(), quickLike.getOwner());
                        int oldType = -1;
                        if (null != oldQuick && null != oldQuick.getType()) {
                            oldType = oldQuick.getType();
                        }
                        if (oldType != ftype) {
                            return;
                        }
                        // 0 and 1005 remove the pending like; only 0 changes the activity.
                        if (id == 0 || id == 1005) {
                            LitActQuickLikeExDao.Instance().deleteQuickLike(activity.getActid(), quickLike.getId());
                            if (id == 0) {
                                List<QuickLike> likeList = activity.getLikeList();
                                if (likeList != null) {
                                    for (QuickLike qLike : likeList) {
                                        if (qLike != null && qLike.getOwner() != null && quickLike.getOwner() != null) {
                                            if (qLike.getOwner().longValue() == quickLike.getOwner().longValue()) {
                                                if (qLike.getType() != null && quickLike.getType() != null) {
                                                    // The first like of the same owner is removed, and
                                                    // the method returns at once, so the loop does not
                                                    // continue over the modified list.
                                                    likeList.remove(qLike);

                                                    LitClassActivityDao.Instance().update(activity);
                                                    MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
                                                    msgMgr.updateUserMsgByLitActIdInDb(activity);
                                                    msgMgr.updateUserMsgByLitActIdInCache(activity);
                                                    // Returning here ends the iteration right after the
                                                    // list is changed.
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                        }

                    }

                    @Override
                    public void afterResponse(int taskId, int id, Object obj, final Bundle ext) {
                        ext.putLong("actid", activity.getActid());
                        ext.putString("secret", activity.getSecret());
                        ext.putInt("type", quickLike.getType());
                        ext.putLong("owner_id", quickLike.getOwner());
                        ext.putBoolean("from_baby_dynamic", isFromBabysDynamic);
                        if (id == 0) {
                            BTEngine.singleton().getConfig().setClassDynamicNeedRefresh(fcid, true);
                            updateActivity(activity, activity, logTrackId, activityId);
                        }
                    }
                };
                // The removal returns its request id, not the local id.
                return mRPCClient.runPostHttps("/litclass/acti/quicklike/remove", params, null, CommonRes.class,
                        listener);
            } else {
                final long frid;
                final int ftype = type;
                // frid carries the local id into the bundle as lcommentid.
                frid = tmpRid;
                CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
                    @Override
                    public void onResponse(int taskId, int id, Object obj) {
                        if (null != quickLike) {
                            // As with removal, a type that has changed in the pending like means
                            // the result is ignored.
                            QuickLike oldQuick = LitActQuickLikeExDao.Instance().queryQuick(activity.getActid(), quickLike.getOwner());
                            int oldType = -1;
                            if (null != oldQuick && null != oldQuick.getType()) {
                                oldType = oldQuick.getType();
                            }
                            // Only the latest action of the owner is applied.
                            if (oldType != ftype) {
                                return;
                            }
                            if (id == 0 || id == 1005) {
                                LitActQuickLikeExDao.Instance().deleteQuickLike(activity.getActid(), quickLike.getId());
                                if (id == 0) {
                                    QuickLikeRes res = (QuickLikeRes) obj;
                                    if (null != res) {
                                        QuickLike qk = res.getQuickLike();
                                        if (null != qk) {
                                            long rid = 0;
                                            if (null != qk.getOwner()) {
                                                rid = qk.getOwner();
                                            }
                                            List<QuickLike> likeList = activity.getLikeList();
                                            if (likeList == null) {
                                                likeList = new ArrayList<QuickLike>();
                                                activity.setLikeList(likeList);
                                            }

                                            // The server like replaces the owner's existing entry
                                            // or is appended.
                                            boolean isUpdate = false;
                                            for(int pos=0; pos<likeList.size(); pos++) {
                                                QuickLike item = likeList.get(pos);
                                                if (item != null && item.getOwner() != null) {
                                                    if (item.getOwner() != rid) {
                                                        continue;
                                                    }
                                                    isUpdate = true;
                                                    likeList.set(pos, qk);
                                                    break;
                                                }
                                            }
                                            // A new owner is appended.
                                            if (!isUpdate) {
                                                likeList.add(qk);
                                            }

                                            LitClassActivityDao.Instance().update(activity);
                                            MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
                                            msgMgr.updateUserMsgByLitActIdInDb(activity);
                                            msgMgr.updateUserMsgByLitActIdInCache(activity);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void afterResponse(int taskId, int id, Object obj, final Bundle ext) {
                        // The bundle carries owner, actid, secret and the local and server ids.
                        ext.putLong("owner_id", quickLike == null ? 0 : quickLike.getOwner());
                        ext.putBoolean("from_baby_dynamic", isFromBabysDynamic);
                        ext.putLong("actid", activity.getActid());
                        ext.putString("secret", activity.getSecret());
                        ext.putBoolean("from", isFromNotify);
                        ext.putBoolean("from_background", fromBackground);
                        long rid = 0;
                        if (id == 0) {
                            BTEngine.singleton().getConfig().setClassDynamicNeedRefresh(fcid, true);
                            QuickLikeRes res = (QuickLikeRes)obj;
                            if (null != res) {
                                QuickLike quick = res.getQuickLike();
                                if (null != quick) {
                                    if (null != quick.getId()) {
                                        rid =  quick.getId();
                                    }
                                }
                            }
                            updateActivity(activity, activity, logTrackId, activityId);
                        }
                        ext.putLong("commentid", rid);
                        ext.putInt("type", ftype);
                        ext.putLong("lcommentid", frid);
                    }
                };

                mRPCClient.runPostHttps("/litclass/acti/quicklike/add", params, quickLike, QuickLikeRes.class,
                        listener);
            }
        }
        return localId;
    }

    /**
     * Fetches an activity shared by secret and makes it the config's selected object, which
     * findActivity then prefers when it is newer.
     */
    public int requestActivityInfo(long cid, long actid, String secret) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("cid", cid);
        params.put("actid", actid);
        params.put("secret", secret);
        return mRPCClient.runGetHttps("/litclass/shared/acti/get", params, ActivitySharedRes.class,
                new CloudCommand.OnResponseListener() {
                    @Override
                    public void onResponse(int bTaskId, int commAck, Object o) {
                    }
                    @Override
                    public void afterResponse(int bTaskId, int commAck, Object o, final Bundle ext) {
                        if (commAck == 0) {
                            ActivitySharedRes res = (ActivitySharedRes) o;
                            if (res != null) {
                                Activity activity = res.getActivity();
                                // Only the config is updated; no list or table is changed.
                                BTEngine.singleton().getConfig().setSelObject(activity);
                            }
                        }
                    }
                }, null);
    }



    /**
     * Asks the IM manager for the room and its users; callers pass the room id.
     */
    private void requestImRoomAndUsers(long cid) {
        BTEngine.singleton().getImMgr().requestIMRoom(cid, true);
        BTEngine.singleton().getImMgr().requestUserList(cid);
    }

    /**
     * Fetches who has received a notice. An empty list changes nothing. Otherwise all stored
     * receive rows are replaced by this list, and memory keeps only this activity's entry.
     */
    public int requestNoticeReceiveList(long actid, long cid) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("cid", cid);
        map.put("actid", actid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int status, Object res) {
                if (status == 0) {
                    NoticeReceiveInfoListRes listRes = (NoticeReceiveInfoListRes) res;
                    if (listRes != null) {
                        List<NoticeReceiveInfo> list = listRes.getInfos();
                        // An empty or null list leaves the stored data as it was.
                        if (list == null || list.isEmpty()) {
                            return;
                        }
                        // deleteAll removes the rows of every activity, not just this one.
                        LitClassNoticeReceiveInfoDao.Instance().deleteAll();
                        LitClassNoticeReceiveInfoDao.Instance().insertList(list);
                    }
                }
            }

            @Override
            public void afterResponse(int id, int status, Object res, Bundle headers) {
                if (status == 0) {
                    NoticeReceiveInfoListRes listRes = (NoticeReceiveInfoListRes) res;
                    if (listRes != null) {
                        List<NoticeReceiveInfo> list = listRes.getInfos();
                        if (list == null || list.isEmpty()) {
                            return;
                        }
                        // The map is cleared, so it holds one activity's list at a time.
                        if (noticeReceiveInfoMap == null) {
                            noticeReceiveInfoMap = new HashMap<String, List<NoticeReceiveInfo>>();
                        } else {
                            noticeReceiveInfoMap.clear();
                        }
                        noticeReceiveInfoMap.put(buildCacheKey(cid, actid), list);
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/litclass/acti/notice/receive/list/get", map, NoticeReceiveInfoListRes.class, listener, null);
    }

    /**
     * Works like requestNoticeReceiveList, for homework receive rows and homeWorkReceiveInfos.
     */
    public int requestWorkReceiveList(long actid, long cid) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("cid", cid);
        map.put("actid", actid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int status, Object res) {
                if (status == 0) {
                    HomeWorkReceiveInfoListRes listRes = (HomeWorkReceiveInfoListRes) res;
                    if (listRes != null) {
                        List<HomeWorkReceiveInfo> list = listRes.getInfos();
                        if (list == null || list.isEmpty()) {
                            return;
                        }
                        LitClassWorkReceiveInfoDao.Instance().deleteAll();
                        LitClassWorkReceiveInfoDao.Instance().insertList(list);
                    }
                }
            }

            @Override
            public void afterResponse(int id, int status, Object res, Bundle headers) {
                if (status == 0) {
                    HomeWorkReceiveInfoListRes listRes = (HomeWorkReceiveInfoListRes) res;
                    if (listRes != null) {
                        List<HomeWorkReceiveInfo> list = listRes.getInfos();
                        if (list == null || list.isEmpty()) {
                            return;
                        }
                        if (homeWorkReceiveInfos == null) {
                            homeWorkReceiveInfos = new HashMap<String, List<HomeWorkReceiveInfo>>();
                        } else {
                            homeWorkReceiveInfos.clear();
                        }
                        homeWorkReceiveInfos.put(buildCacheKey(cid, actid), list);
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/litclass/acti/homework/receive/list/get", map, HomeWorkReceiveInfoListRes.class, listener, null);
    }

    /**
     * Returns the cached list for the key, or queries the database and caches a non-null result.
     */
    public List<HomeWorkReceiveInfo> getWorkReceiveInfo(long cid, long actid) {
        String key = buildCacheKey(cid, actid);
        if (homeWorkReceiveInfos != null && homeWorkReceiveInfos.containsKey(key)) {
            return homeWorkReceiveInfos.get(key);
        }
        List<HomeWorkReceiveInfo> resultList = LitClassWorkReceiveInfoDao.Instance().queryList(cid, actid);
        if (homeWorkReceiveInfos == null) {
            homeWorkReceiveInfos = new HashMap<String, List<HomeWorkReceiveInfo>>();
        }
        if (resultList != null) {
            homeWorkReceiveInfos.put(key, resultList);
        }
        return resultList;
    }

    /**
     * Works like getWorkReceiveInfo, for notices.
     */
    public List<NoticeReceiveInfo> getNoticeReceiveInfo(long cid, long actid) {

        String key = buildCacheKey(cid, actid);
        if (noticeReceiveInfoMap != null && noticeReceiveInfoMap.containsKey(key)) {
            return noticeReceiveInfoMap.get(key);
        }
        List<NoticeReceiveInfo> resultList = LitClassNoticeReceiveInfoDao.Instance().queryList(cid, actid);
        if (noticeReceiveInfoMap == null) {
            noticeReceiveInfoMap = new HashMap<String, List<NoticeReceiveInfo>>();
        }
        if (resultList != null) {
            noticeReceiveInfoMap.put(key, resultList);
        }
        return resultList;
    }

    /**
     * Sends a notice reminder to one student or to all. On success the reminder flags are set to 0
     * in the database and in the cached list.
     */
    public int remindNotice(final long actid, final long cid, final long sid, final boolean isAll) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("actid", actid);
        map.put("cid", cid);
        // sid is sent only for a single-student reminder.
        if (!isAll) {
            map.put("sid", sid);
        }
        map.put("isAll", isAll);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int status, Object res) {
                if (status == 0) {
                    // For all, the DAO replace handles the rows; for one, the student's row gets
                    // remind 0.
                    if (isAll) {
                        LitClassNoticeReceiveInfoDao.Instance().replace(cid, actid);
                    } else {
                        NoticeReceiveInfo info = LitClassNoticeReceiveInfoDao.Instance().queryReceiveInfo(cid, actid, sid);
                        if (info != null) {
                            info.setRemind(0);
                        }
                        LitClassNoticeReceiveInfoDao.Instance().update(info);
                    }
                }
            }

            @Override
            public void afterResponse(int id, int status, Object res, Bundle headers) {
                if (status == 0) {
                    List<NoticeReceiveInfo> list = null;
                    String key = buildCacheKey(cid, actid);
                    // Only an already cached list is updated.
                    if (noticeReceiveInfoMap != null && !noticeReceiveInfoMap.isEmpty() && noticeReceiveInfoMap.containsKey(key)) {
                        list = noticeReceiveInfoMap.get(key);
                    }
                    // For all, every entry with a status other than 0 and a remind other than 0
                    // gets remind 0.
                    if (isAll) {
                        if (list != null) {
                            for (NoticeReceiveInfo info : list) {
                                if (info == null) {
                                    continue;
                                }
                                // Status 0 is the value confirmNotice writes into the notice data;
                                // those entries are skipped.
                                if (info.getStatus() != null && info.getStatus() == 0) {
                                    continue;
                                }
                                if (info.getRemind() != null && info.getRemind() == 0) {
                                    continue;
                                }
                                info.setRemind(0);
                            }
                        }
                    } else {
                        if (list != null) {
                            // only the first unconfirmed entry of the given student is reset
                            for (NoticeReceiveInfo info : list) {
                                // For one, the first entry of the sid with a status other than 0
                                // gets remind 0, and the loop stops.
                                if (info == null) {
                                    continue;
                                }
                                if (info.getStatus() != null && info.getStatus() == 0) {
                                    continue;
                                }
                                if (info.getSid() == null || info.getSid() != sid) {
                                    continue;
                                }
                                info.setRemind(0);
                                return;
                            }
                        }
                    }

                }
            }
        };
        return mRPCClient.runPostHttps("/litclass/acti/notice/remind", map, null, CommonRes.class, listener);
    }

    /**
     * Lowers the class's student notice count by one, never below 0, and saves the class to the
     * database.
     */
    private void decrementNoticeNum(long cid) {
        LitClass cls = getLitClass(cid);
        if (cls == null) {
            return;
        }
        Student student = cls.getStudent();
        if (student != null) {
            // A null count becomes 0; otherwise count minus one is clamped, so 3 becomes 2 and 0
            // stays 0.
            student.setNoticeNum(student.getNoticeNum() == null ? 0 : student.getNoticeNum() - 1 >= 0 ? student.getNoticeNum() - 1 : 0);
        }
        LitClassDao.Instance().update(cls);
    }

    private void decrementHomeWorkNum(long cid) {
        LitClass cls = getLitClass(cid);
        if (cls == null) {
            return;
        }
        Student student = cls.getStudent();
        if (student != null) {
            student.setHomeWorkNum(student.getHomeWorkNum() == null ? 0 : student.getHomeWorkNum() - 1 >= 0 ? student.getHomeWorkNum() - 1 : 0);
        }
        LitClassDao.Instance().update(cls);
    }

    /**
     * Does the same decrement, then saves the class into the memory list instead of the database.
     */
    private void decrementNoticeNumInCache(long cid) {
        LitClass cls = getLitClass(cid);
        if (cls == null) {
            return;
        }
        Student student = cls.getStudent();
        if (student != null) {
            student.setNoticeNum(student.getNoticeNum() == null ? 0 : student.getNoticeNum() - 1 >= 0 ? student.getNoticeNum() - 1 : 0);
        }
        updateClassInCache(cls);
    }

    private void decrementHomeWorkNumInCache(long cid) {
        LitClass cls = getLitClass(cid);
        if (cls == null) {
            return;
        }
        Student student = cls.getStudent();
        if (student != null) {
            student.setHomeWorkNum(student.getHomeWorkNum() == null ? 0 : student.getHomeWorkNum() - 1 >= 0 ? student.getHomeWorkNum() - 1 : 0);
        }
        updateClassInCache(cls);
    }

    /**
     * Confirms a notice for a student as the current user. On success the notice count drops and
     * the notice item's status is set to 0, in the database and then in the cache.
     */
    public long confirmNotice(final Activity activity, long sid) {
        if (activity == null) {
            return 0L;
        }
        HashMap<String, Object> map = new HashMap<String, Object>();
        if (activity.getActid() != null) {
            map.put("actid", activity.getActid());
        }
        if (activity.getCid() != null) {
            map.put("cid", activity.getCid());
        }
        map.put("sid", sid);
        // The current user is sent as the receiver.
        map.put("receiver", BTEngine.singleton().getUserMgr().getUID());
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int status, Object res) {
                if (status == 0) {
                    // Without a cid, 0 is used, which matches no class.
                    decrementNoticeNum(activity.getCid() == null ? 0 : activity.getCid());
                    List<ActivityItem> itemList = activity.getItemList();
                    if (itemList != null && !itemList.isEmpty()) {
                        ActivityItem item = Utils.getLitActiItem(itemList, 4);
                        if (item != null) {
                            String gsonData = item.getData();
                            if (gsonData != null) {
                                try {
                                    // The notice item's JSON is rewritten with status 0; a parse
                                    // failure leaves it unchanged.
                                    NoticeData noticeData = GsonUtil.createGson().fromJson(gsonData, NoticeData.class);
                                    noticeData.setStatus(0);
                                    item.setData(GsonUtil.createGson().toJson(noticeData));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // The activity row is saved with the changed item.
                    LitClassActivityDao.Instance().update(activity);
                }
            }

            @Override
            public void afterResponse(int id, int status, Object res, Bundle headers) {
                if (status == 0) {
                    // afterResponse repeats the change on the same activity object for the cache.
                    decrementNoticeNumInCache(activity.getCid() == null ? 0 : activity.getCid());
                    List<ActivityItem> itemList = activity.getItemList();
                    if (itemList != null && !itemList.isEmpty()) {
                        ActivityItem item = Utils.getLitActiItem(itemList, 4);
                        if (item != null) {
                            String gsonData = item.getData();
                            if (gsonData != null) {
                                try {
                                    NoticeData noticeData = GsonUtil.createGson().fromJson(gsonData, NoticeData.class);
                                    noticeData.setStatus(0);
                                    item.setData(GsonUtil.createGson().toJson(noticeData));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // The container's copies are replaced with this activity.
                    updateActivity(activity, activity, 0, 0);
                }
                // actid, or 0, is always put in the bundle.
                headers.putLong("actid", activity.getActid() == null ? 0 : activity.getActid());
            }
        };

        return mRPCClient.runPostHttps("/litclass/acti/notice/confirm", map, null, CommonRes.class, listener);
    }

    /**
     * Works like confirmNotice, for homework: the current user is the reader, the homework count
     * drops and the type 7 item's read status becomes 0.
     */
    public long confirmHomeworkRead(final Activity activity, long sid) {
        if (activity == null) {
            return 0L;
        }
        HashMap<String, Object> map = new HashMap<String, Object>();
        if (activity.getActid() != null) {
            map.put("actid", activity.getActid());
        }
        if (activity.getCid() != null) {
            map.put("cid", activity.getCid());
        }
        map.put("sid", sid);
        // The current user is sent as the reader.
        map.put("reader", BTEngine.singleton().getUserMgr().getUID());
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int status, Object res) {
                if (status == 0) {
                    decrementHomeWorkNum(activity.getCid() == null ? 0 : activity.getCid());
                    List<ActivityItem> itemList = activity.getItemList();
                    if (itemList != null && !itemList.isEmpty()) {
                        ActivityItem item = Utils.getLitActiItem(itemList, 7);
                        if (item != null) {
                            String gsonData = item.getData();
                            if (gsonData != null) {
                                try {
                                    HomeWorkData workData = GsonUtil.createGson().fromJson(gsonData, HomeWorkData.class);
                                    workData.setReadStatus(0);
                                    item.setData(GsonUtil.createGson().toJson(workData));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    LitClassActivityDao.Instance().update(activity);
                }
            }

            @Override
            public void afterResponse(int id, int status, Object res, Bundle headers) {
                if (status == 0) {
                    decrementHomeWorkNumInCache(activity.getCid() == null ? 0 : activity.getCid());
                    List<ActivityItem> itemList = activity.getItemList();
                    if (itemList != null && !itemList.isEmpty()) {
                        ActivityItem item = Utils.getLitActiItem(itemList, 7);
                        if (item != null) {
                            String gsonData = item.getData();
                            if (gsonData != null) {
                                try {
                                    HomeWorkData workData = GsonUtil.createGson().fromJson(gsonData, HomeWorkData.class);
                                    workData.setReadStatus(0);
                                    item.setData(GsonUtil.createGson().toJson(workData));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    updateActivity(activity, activity, 0, 0);
                }
                headers.putLong("actid", activity.getActid() == null ? 0 : activity.getActid());
            }
        };

        return mRPCClient.runPostHttps("/litclass/acti/homework/confirm/read", map, null, CommonRes.class, listener);
    }

    /**
     * Sends the invite SMS data; no local state changes.
     */
    public int requestSendSms(LitClassInviteSMSData param) {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int status, Object res) {
            }

            @Override
            public void afterResponse(int id, int status, Object res, Bundle headers) {
            }
        };
        return mRPCClient.runPostHttps("/litclass/invite/sms/send", null, param, CommonRes.class, listener);
    }

    /**
     * Resets the notice's receive rows after an edit and sets every cached entry to status 1 and
     * remind 1, so all receivers must confirm again.
     */
    public void resetReceiveAfterEditAct(long cid, long actid) {
        // The database rows are reset by the DAO.
        LitClassNoticeReceiveInfoDao.Instance().resetStatus(cid, actid);
        String key = buildCacheKey(cid, actid);
        List<NoticeReceiveInfo> list = null;
        if (noticeReceiveInfoMap != null && !noticeReceiveInfoMap.isEmpty() && noticeReceiveInfoMap.containsKey(key)) {
            list = noticeReceiveInfoMap.get(key);
        }
        if (list != null) {
            for (NoticeReceiveInfo info : list) {
                if (info == null) {
                    continue;
                }
                // Every cached entry is reset, whatever its previous state.
                info.setStatus(1);
                info.setRemind(1);
            }
        }
    }

    /**
     * Shares a notice activity into the class's IM room, unless the notice data has pushToIM
     * explicitly false. An activity without a notice item is skipped.
     */
    public void sendNoticeIMMsg(Activity activity) {
        if (activity == null) {
            return;
        }
        // Only activities with a type 4 item are shared.
        boolean isHasNoticeItem = Utils.getlitActiItemCount(activity.getItemList(), 4) > 0;
        if (!isHasNoticeItem) {
            return;
        }
        LitActivityItem item = new LitActivityItem(0, activity, context);
        if (item.noticeData == null) {
            return;
        }
        // A null pushToIM counts as sharing.
        if (item.noticeData.getPushToIM() != null && !item.noticeData.getPushToIM()) {
            return;
        }
        // The image is the first file item's url, or its gsonData when the url is empty.
        String imgUrl = null;
        if (item.fileItemList != null) {
            FileItem fileItem = null;
            if (item.fileItemList.size() > 0) {
                fileItem = item.fileItemList.get(0);
            }
            if (fileItem != null) {
                if (!TextUtils.isEmpty(fileItem.url)) {
                    imgUrl = fileItem.url;
                } else {
                    imgUrl = fileItem.gsonData;
                }
            }
        }
        long cid = activity.getCid() != null ? activity.getCid() : 0;
        // The room comes from the class; 0 is used when the class or room is unknown.
        LitClass litClass = BTEngine.singleton().getLitClassMgr().getLitClass(cid);
        long shareTo = (litClass != null && litClass.getRoomId() != null) ? litClass.getRoomId() : 0;
        String noticeTitle = context.getResources().getString(R.string.str_lit_class_notice);
        String innerUrl = activity.getInnerUrl();
        String des = activity.getDes();
        if (TextUtils.isEmpty(des)) {
            des = context.getResources().getString(R.string.str_lit_class_share_des_notice);
        }
        // For example, audio with an image gives 3, audio alone 1, video 4, an image alone 2, and
        // no media 0.
        int attachType = 2;
        boolean isHasImage = Utils.getlitActiItemCount(activity.getItemList(), 0) > 0;
        boolean isHasVideo = Utils.getlitActiItemCount(activity.getItemList(), 1) > 0;
        boolean isHasAudio = Utils.getlitActiItemCount(activity.getItemList(), 2) > 0;
        // Audio decides first, so audio plus video still gives 1 or 3.
        if (isHasAudio) {
            if (isHasImage) {
                attachType = 3;
            } else {
                attachType = 1;
            }
            if (TextUtils.isEmpty(des)) {
                des = context.getResources().getString(R.string.str_im_share_audio_des);
            }
        } else {
            if (isHasVideo) {
                attachType = 4;
                if (TextUtils.isEmpty(des)) {
                    des = context.getResources().getString(R.string.str_im_share_video_des);
                }
            } else {
                if (isHasImage) {
                    if (TextUtils.isEmpty(des)) {
                        des = context.getResources().getString(R.string.str_im_share_image_des);
                    }
                } else {
                    attachType = 0;
                }
            }
        }
        // Without an inner url, a detail url is generated from cid, actid and secret.
        if (TextUtils.isEmpty(innerUrl)) {
            innerUrl = Utils.generateLitActivityDetailQbb6Url(cid, activity.getActid(), activity.getSecret(), true);
        }
        long roomId = shareTo;
        // The room is added to the notice room cache before the share is sent.
        BTEngine.singleton().getImMgr().addNoticeRoomListCache(roomId);
        BTShareUtils.sendIMShare(noticeTitle, imgUrl, des, innerUrl, 8, attachType, 1, roomId, null, null);
    }

    /**
     * Tells the server the overlay was shown, and writes the caller's class to the database
     * whatever the status.
     */
    public int requestUpdateShowOverlay(final LitClass litClass) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        if (litClass.getCid() != null) {
            map.put("cid", litClass.getCid());
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int status, Object res) {
                // The class is written in every case.
                LitClassDao.Instance().update(litClass);
            }

            @Override
            public void afterResponse(int id, int status, Object res, Bundle headers) {
            }
        };
        return mRPCClient.runPostHttps("/litclass/has/shown/overlay", map, null, CommonRes.class, listener);
    }




    /**
     * Sends an IM kick to each parent of the student who has a uid, using getParentList, which may
     * query the database.
     */
    private void sendKickToParents(long cid, long sid) {
        // getParentList may query the database and add to the cache.
        List<Parent> parents = getParentList(cid, sid);
        if (parents != null) {
            List<Long> uids = new ArrayList<>();
            for (Parent parent : parents) {
                if (parent != null && parent.getUid() != null) {
                    uids.add(parent.getUid());
                }
            }
            sendKickMessage(cid, uids);
        }
    }

    /**
     * The class's room id, or 0, is the target of the kick.
     */
    private void sendKickMessage(long cid, List<Long> uids) {
        LitClass litClass = getLitClass(cid);
        long roomId = 0;
        if (litClass != null && litClass.getRoomId() != null) {
            roomId = litClass.getRoomId();
        }
        BTEngine.singleton().getImMgr().sendKickMsg(roomId, uids);
    }

    /**
     * Sends a student sign-in; no local state changes.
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

    /**
     * Works like remindNotice, for homework. Completed entries (complete status 0) are skipped in
     * memory.
     */
    public int remindHomework(final long actId, final long cid, final long sid, final boolean isAll) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("actid", actId);
        params.put("cid", cid);
        if (!isAll) {
            params.put("sid", sid);
        }
        params.put("isAll", isAll);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int what, int error, Object data) {
                if (error == 0) {
                    // For all, the DAO replace handles the rows; for one, the student's row gets
                    // remind 0 if it exists.
                    if (isAll) {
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
                                // Entries with complete status 0 or remind 0 are left as they are.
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
     * Sets the complete status of the type 7 item's HomeWorkData to 0, changing the given activity
     * and returning that same object.
     */
    private Activity resetHomeworkCompleteStatus(Activity curActivity) {
        // A parse failure leaves the item unchanged.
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

    /**
     * The database variant saves the changed activity; the cache variant passes the same object as
     * both old and new.
     */
    public void updateActivityInDb(long cid, long actId) {
        Activity curActivity = findActivity(cid, actId);
        if (curActivity == null) {
            return;
        }
        curActivity = resetHomeworkCompleteStatus(curActivity);
        LitClassActivityDao.Instance().update(curActivity);
    }

    /**
     * old and new are the same instance after resetHomeworkCompleteStatus.
     */
    public void updateActivityInCache(long cid, long actId) {
        Activity curActivity = findActivity(cid, actId);
        if (curActivity == null) {
            return;
        }
        // The returned object is the one passed in.
        final Activity newActivity = resetHomeworkCompleteStatus(curActivity);
        final Activity oldActivity = curActivity;

        updateActivity(oldActivity, newActivity, 0, 0);
    }

    /**
     * Submits homework data. On success the activity's complete status becomes 0 in the database
     * and the container. The bundle carries the data's cid.
     */
    public long submitHomework(final Activity activity, final HomeWorkSubmitData data) {
        if (activity == null) {
            return 0;
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int what, int error, Object obj) {
                if (error == 0) {
                    // The activity object is changed in place.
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
                // cid, or 0, is put in the bundle whatever the result.
                extra.putLong("cid", data.getCid() == null ? 0 : data.getCid());
            }
        };
        long h = mRPCClient.runPostHttps("/litclass/acti/homework/submit", null, data, HomeWorkSubmitDataRes.class, listener);
        return h;
    }

    /**
     * Sets local -1 on the server's submission when a local or last-run submission has the same
     * hid.
     */
    private void markDuplicateSubmit(List<HomeWorkSubmitData> oldWorks, HomeWorkSubmitData curWork) {
        if (oldWorks == null || oldWorks.isEmpty()) {
            return;
        }
        long curHid = curWork.getHid() == null ? 0 : curWork.getHid();
        for (HomeWorkSubmitData oldWork : oldWorks) {
            if (oldWork != null && oldWork.getHid() != null && oldWork.getHid() == curHid) {
                // Only the first match counts; curWork's missing hid is treated as 0.
                curWork.setLocal(-1);
                break;
            }
        }
    }

    /**
     * Fetches a student's submission and remark. Both are upserted in the database, and the memory
     * caches are updated where entries already exist.
     */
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
                            // The local and last-run submissions are checked for a duplicate hid
                            // first.
                            ArrayList<HomeWorkSubmitData> oldWorks = HomeWorkSubmitDataDao.Instance().queryLocalAndLastRunUploadWorkList(cid);
                            markDuplicateSubmit(oldWorks, remoteHomework);
                            // Update before insert keeps one row per submission.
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
                            // The memory list is touched only when the key is already cached.
                            if (homeWorkSubmitMap == null) {
                                homeWorkSubmitMap = new HashMap<>();
                            }
                            List<HomeWorkSubmitData> list = null;
                            // The old entry with the same hid is removed and the server copy
                            // appended at the end.
                            if (homeWorkSubmitMap.containsKey(key)) {
                                list = homeWorkSubmitMap.get(key);
                                if (list != null) {
                                    for (HomeWorkSubmitData homework : list) {
                                        if (homework != null && homework.getHid() != null && homework.getHid() == hid) {
                                            list.remove(homework);
                                            break;
                                        }
                                    }
                                } else {
                                    list = new ArrayList<>();
                                }
                                // A null cached list becomes a new list holding only the server
                                // copy.
                                list.add(remoteHomework);
                            }

                            if (list != null) {
                                homeWorkSubmitMap.put(key, list);
                            }
                        }
                        HomeWorkRemarkData remark = res.getRemarkData();
                        // The remark replaces any cached remark for its hid.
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
     * Replaces oldWork with newWork in the cached list by hid; it does nothing when the key is not
     * cached.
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
        // The key is built from oldWork's ids, each defaulting to 0.
        replaceInCache(oldWork, newWork, list);
    }

    /**
     * Sets the local status of one cached submission, found by hid. The database is not touched.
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
     * Joins the three ids with underscores; for example 5, 900 and 31 give "5_900_31".
     */
    private String buildSubmitKey(long cid, long actId, long sid) {
        return String.format("%s_%s_%s", cid, actId, sid);
    }

    /**
     * Returns the cached list for the key, or queries the database and caches a non-null result.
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

    /**
     * Finds one submission by hid within the list for cid, actId and sid.
     */
    public HomeWorkSubmitData getSubmitData(long cid, long actId, long sid, long hid) {
        List<HomeWorkSubmitData> list = getSubmitData(cid, actId, sid);
        return findSubmitByHid(list, hid);
    }

    /**
     * Returns the first entry with the hid, or null.
     */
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
     * Returns the cached remark, or queries the database and caches a non-null result.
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

    /**
     * Sends a remark on a student's homework. On success the student's receive row gets remark
     * status 0 and the remark is upserted in the database and memory.
     */
    public long remarkHomework(final HomeWorkRemarkData remark, final long cid, final long actId, final long sid) {
        if (remark == null) {
            return 0;
        }

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int what, int error, Object data) {
                if (error == 0) {
                    // getWorkReceiveInfo may cache the list, so the object changed here is the
                    // cached one.
                    List<HomeWorkReceiveInfo> list = getWorkReceiveInfo(cid, actId);
                    if (list != null && !list.isEmpty()) {
                        for (HomeWorkReceiveInfo info : list) {
                            if (info != null && info.getSid() != null && info.getSid() == sid) {
                                info.setRemarkStatus(0);
                                LitClassWorkReceiveInfoDao.Instance().update(info);
                                break;
                            }
                        }
                    }
                    // Update before insert keeps one row per remark.
                    if (HomeworkRemarkDataDao.Instance().update(remark) <= 0) {
                        HomeworkRemarkDataDao.Instance().insert(remark);
                    }
                }
            }

            @Override
            public void afterResponse(int what, int error, Object data, Bundle extra) {
                if (error == 0 && remark.getHid() != null) {
                    if (homeWorkRemarkMap == null) {
                        homeWorkRemarkMap = new HashMap<>();
                    }
                    homeWorkRemarkMap.put(remark.getHid(), remark);
                }
                // The sid is put in the bundle in every case.
                extra.putSerializable("sid", sid);
            }
        };
        long h = mRPCClient.runPostHttps("/litclass/acti/homework/remark", null, remark, CommonRes.class, listener);
        return h;
    }

    /**
     * Removes a remark by hid, sets the student's remark status back to 1 and drops the cached
     * remark.
     */
    public long removeRemark(final long hid, final long cid, final long actId, final long sid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("hid", hid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int what, int error, Object data) {
                if (error == 0) {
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

    /**
     * Replaces all stored homework submit types with the server list when the response is present.
     */
    public int requestSubmitTypeList() {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int what, int error, Object data) {
                if (error == 0) {
                    HomeWorkSubmitTypeListRes res = (HomeWorkSubmitTypeListRes) data;
                    if (res != null) {
                        List<HomeWorkSubmitType> types = res.getTypes();
                        // The table is cleared even when the response carries no types.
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

    public int requestEditLocalHomeWork(long cid, long actId, long sid, long hid) {
        // Asks the uploader to stop the submission for editing; on success (0) the cached entry
        // gets status 6.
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

    /**
     * Ends an edit of a submission. Only status 6 returns to 1, along with its non-zero items. It
     * is then saved, handed to the uploader and uploaded when online.
     */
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
        if (work == null) {
            //in cache do not exist, so get from db
            work = HomeWorkSubmitDataDao.Instance().queryLocalHomeWork(hid);
        }
        if (work == null) {
            //in local do not exist, so get server cache
            work = HomeWorkSubmitDataDao.Instance().querySubmitData(cid, actId, sid, hid);
        }
        // Any other status is left as it is.
        if (work != null && work.getLocal() != null && work.getLocal() == 6) {
            work.setLocal(1);
            List<HomeWorkSubmitDataItem> itemList = work.getItemList();
            if (itemList != null) {
                // Items with null or 0 status stay unchanged.
                for (HomeWorkSubmitDataItem item : itemList) {
                    if (item != null && item.getLocal() != null
                            && item.getLocal() != 0) {
                        item.setLocal(1);
                    }
                }
            }
            HomeWorkSubmitDataDao.Instance().update(work);
            if (homeWorkUploader != null) {
                homeWorkUploader.updateHomeWorkAfterEditDone(work);
                homeWorkUploader.removeFile(work.getHid());
                homeWorkUploader.postHomeWorkNotification(work, false, false);
            }
            if (BTNetWorkUtils.networkIsAvailable(context)) {
                startHomeWorkUpload();
            }
        }
    }

    /**
     * Stores a new submission, appends it to the cached list, uploads when asked and online, and
     * sets the activity's complete status to 0. It returns false when the insert fails.
     */
    public boolean addHomework(HomeWorkSubmitData work, boolean needUpload) {
        if (HomeWorkSubmitDataDao.Instance().insert(work) > 0) {
            // getCacheKey defaults missing ids to 0.
            String key = getCacheKey(work);
            if (homeWorkSubmitMap == null) {
                homeWorkSubmitMap = new HashMap<>();
            }
            List<HomeWorkSubmitData> list = null;
            if (homeWorkSubmitMap.containsKey(key)) {
                list = homeWorkSubmitMap.get(key);
            }
            // A key not yet cached gets a new list holding this submission.
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(work);
            homeWorkSubmitMap.put(key, list);
            if (needUpload && BTNetWorkUtils.networkIsAvailable(context)) {
                homeWorkUploader.resetLastProgressState();
                startHomeWorkUpload();
            }
            // The activity's homework data shows complete status 0 after an add.
            updateHomeWorkCompleteStatus(work, 0);
            return true;
        }
        return false;
    }



    /**
     * Removes the first cached submission with the hid; the database is not touched.
     */
    private void removeHomeWorkFromCache(long cid, long sid, long actid, long hid) {
        // The key is built in cid, actid, sid order.
        String key = buildSubmitKey(cid, actid, sid);
        if (homeWorkSubmitMap != null) {
            List<HomeWorkSubmitData> homeWorkSubmitList = homeWorkSubmitMap.get(key);
            if (homeWorkSubmitList != null) {
                for (int i = 0; i < homeWorkSubmitList.size(); i++) {
                    HomeWorkSubmitData data = homeWorkSubmitList.get(i);
                    if (data != null && data.getHid() != null) {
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
     * Builds the submit key from the data's ids, each defaulting to 0; null data gives a null key.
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
     * Starts the homework uploader when online; offline it only copies photos.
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
     * Writes a complete status into the activity's homework data. The activity is saved, its
     * container copies and cached user messages updated, and the message database updated on a
     * background executor.
     */
    private void updateHomeWorkCompleteStatus(HomeWorkSubmitData newData, int completeStatus) {
        if (newData == null)
            return;
        long classId = newData.getCid() == null ? 0 : newData.getCid();
        long activityId = newData.getActid() == null ? 0 : newData.getActid();
        // The lookup tries the container, then the local drafts, then any stored activity.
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
        // Without a homework item, nothing changes.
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
        // 0 is written after an add or edit, and 1 after deleting a local submission.
        workData.setCompleteStatus(completeStatus);
        item.setData(gson.toJson(workData));
        LitClassActivityDao.Instance().update(activity);
        updateActivity(activity, activity, 0, 0);
        // The message cache is updated synchronously, and the database write is handed to
        // BTExecutorService.
        final MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
        msgMgr.updateUserMsgByLitActIdInCache(activity);
        final Activity updatedActivity = activity;
        // Only the message database write runs on the executor.
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                msgMgr.updateUserMsgByLitActIdInDb(updatedActivity);
            }
        });
    }

    /**
     * Saves an edited submission and updates the cache, then resets the uploader, uploads when
     * online and sets the complete status to 0. It returns false when a re-insert fails.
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
        // The cache follows the same split as the database write.
        if (isLocal(oldWork)) {
            //home work only include local
            updateWorkHome(oldWork, newData);
        } else {
            String key = getCacheKey(oldWork);
            if (homeWorkSubmitMap != null) {
                List<HomeWorkSubmitData> homeWorkSubmitList = homeWorkSubmitMap.get(key);
                if (homeWorkSubmitList != null) {
                    replaceInCache(oldWork, newData, homeWorkSubmitList);
                } else {
                    // A key not yet cached gets a new list holding only newData, but only when the
                    // map exists.
                    homeWorkSubmitList = new ArrayList<>();
                    homeWorkSubmitList.add(newData);
                    homeWorkSubmitMap.put(key, homeWorkSubmitList);
                }
            }
        }
        // The uploader drops its old copy and file state for the hid.
        if (homeWorkUploader != null) {
            homeWorkUploader.updateHomeWorkAfterEditDone(newData);
            homeWorkUploader.removeFile(newData.getHid());
            homeWorkUploader.resetLastProgressState();
        }
        if (BTNetWorkUtils.networkIsAvailable(context)) {
            startHomeWorkUpload();
        }
        // The activity's homework data shows complete status 0 after an edit.
        updateHomeWorkCompleteStatus(newData, 0);
        return true;
    }

    /**
     * Queues a failed submission again: the statuses are reset and saved, the uploader forgets it,
     * and it uploads when online.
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
     * Sets the submission to status 1 with retry count 0. Local file items of types 2, 0 and 1 get
     * status 1 and zero upload retries.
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

    /**
     * Works like resetUploadState, for homework: null or -1 becomes 0 after 2 days and -2
     * otherwise, and an older -2 becomes 0.
     */
    public void resetHomeWorkUploadState() {
        List<HomeWorkSubmitData> list = HomeWorkSubmitDataDao.Instance().queryLastUploadHomeWorks();
        if (list != null) {
            // createTime is a Date here, read with getTime.
            long currentTime = System.currentTimeMillis();
            for (int i = 0; i < list.size(); i++) {
                HomeWorkSubmitData data = list.get(i);
                if (data != null) {
                    long createTime = 0;
                    if (data.getCreateTime() != null) {
                        createTime = data.getCreateTime().getTime();
                    }
                    if (data.getLocal() == null || data.getLocal() == -1) {
                        // 2 days is 172,800,000 ms, which fits in an int. For example, a
                        // submission created 49 hours ago gets 0.
                        if ((currentTime - createTime) > (2 * 24 * 3600 * 1000)) {
                            data.setLocal(0);
                        } else {
                            data.setLocal(-2);
                        }
                        //check create time,longer than two days will be not start state, otherwise it's error
                        HomeWorkSubmitDataDao.Instance().update(data);
                        continue;
                    }
                    // A -2 younger than 2 days is left as it is.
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

    /**
     * Sets every null or -1 submission of the class to 0, whatever its age.
     */
    public void resetHomeWorkUpload(long cid) {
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

    /**
     * The count comes straight from the DAO.
     */
    public int getLocalHomeWorkCount(long cid) {
        return HomeWorkSubmitDataDao.Instance().getLocalHomeWorkCount(cid);
    }

    /**
     * Returns the uploader's copy, or null when there is no uploader.
     */
    public HomeWorkSubmitData getHomeWorkInUploader(long hid) {
        if (homeWorkUploader != null) {
            return homeWorkUploader.getHomeWork(hid);
        }
        return null;
    }

    /**
     * Replaces the first entry with oldHomeWork's hid; nothing happens when the list or either
     * object is null.
     */
    private void replaceInCache(HomeWorkSubmitData oldHomeWork, HomeWorkSubmitData newHomeWork, List<HomeWorkSubmitData> homeWorkSubmitList) {
        if (homeWorkSubmitList != null && oldHomeWork != null && newHomeWork != null) {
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

    /**
     * The three getters below query the database directly, without caching.
     */
    public HomeWorkSubmitData getLocalWork(long hid) {
        return HomeWorkSubmitDataDao.Instance().queryLocalHomeWork(hid);
    }

    public HomeWorkSubmitData getHomeWork(long cid, long sid, long actId, long hid) {
        return HomeWorkSubmitDataDao.Instance().querySubmitData(cid, actId, sid, hid);
    }

    public List<HomeWorkSubmitData> getLocalAndLastRunUploadWorkList(long cid) {
        return HomeWorkSubmitDataDao.Instance().queryLocalAndLastRunUploadWorkList(cid);
    }

    public List<HomeWorkSubmitData> getLocalHomeWorkList(long cid) {
        return HomeWorkSubmitDataDao.Instance().queryLocalWorkList(cid);
    }

    //return waitCount, failCount, progressCount,  completedCount
    public int[] getWorkLocalState(long cid, boolean includeLastUploadProgress) {
        // Counts the class's submissions into [wait, fail, progress, completed]. For example,
        // statuses -1, 3, 1 and 2 give [1, 1, 1, 1].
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
        // A null list gives four zeros.
        for (int i = 0; homeWorkList != null && i < homeWorkList.size(); i++) {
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
                        // Status 5 counts as progress when online and as a failure when offline.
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

    /**
     * The list comes straight from the database.
     */
    public List<HomeWorkSubmitType> getHomeWorkSubmitTypeList() {
        return HomeWorkSubmitTypeDao.Instance().queryList();
    }

    /**
     * The two flags are saved with commit.
     */
    public void setShowDragIndicatorFlag(boolean show) {
        if (prefs != null) {
            prefs.edit().putBoolean("lit_class_drag_indicator", show).commit();
        }
    }

    public void setShowPhotoShopIndicatorFlag(boolean show) {
        if (prefs != null) {
            prefs.edit().putBoolean("key_activity_photo_shop_indicator", show).commit();
        }
    }

    /**
     * Each indicator shows until its flag is set true; the default false means it is shown.
     * Without prefs it is not shown.
     */
    public boolean isShowDragIndicator() {
        if (prefs != null) {
            // For example, after setShowDragIndicatorFlag(true) this returns false.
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

    /**
     * The show time is saved with apply.
     */
    public void setShowClipVideoIndicatorFlag(long time) {
        if (prefs != null) {
            prefs.edit().putLong("lit_class_clip_video_indicator_show_time", time).apply();
        }
    }

    /**
     * Returns 0 when prefs is null or nothing is stored.
     */
    public long getLastShowClipVideoIndicatorTime() {
        if (prefs != null) {
            return prefs.getLong("lit_class_clip_video_indicator_show_time", 0);
        }
        return 0;
    }

    /**
     * Binds a card to a student; the card number is trimmed, passed through Utils.replaceBlank and
     * URI-encoded. On success the stored cards of cid and sid are replaced with the returned list.
     */
    public int requestBindCard(String cardNum, final long sid, final long cid) {
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("sid", sid);
        // The cid is not sent; it is used only for the local delete.
        paramsMap.put("cardNum", Utils.paramURIEncode(Utils.replaceBlank(cardNum.trim())));
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void afterResponse(int action, int retCode, Object responseData,
                                      Bundle logParams) {
            }

            @Override
            public void onResponse(int reqType, int errCode, Object responseData) {
                // Delete before insert leaves exactly the server's cards.
                if (errCode == 0) {
                    StudentCardInfoListRes cardInfoRes = (StudentCardInfoListRes) responseData;
                    if (cardInfoRes != null) {
                        // A null list leaves no rows after the delete.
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

    /**
     * Fetches a student's cards and replaces the stored ones for cid and sid.
     */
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

    /**
     * Reports a card lost by id and replaces the stored cards with the returned list.
     */
    public int requestLossCard(final long cardNum, final long sid, final long cid) {
        HashMap<String, Object> paramsMap = new HashMap<>();
        // The card number is sent as "cardID".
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

    /**
     * The list comes straight from the database.
     */
    public List<StudentCardInfo> getStudentCardInfoList(long cid, long sid) {
        return StudentCardInfoDao.Instance().queryList(cid, sid);
    }

    /**
     * Filters teacher jobs for a class type. For a user-defined class type (server-defined value
     * 2) it keeps jobs with define true; otherwise it keeps jobs whose supported types include the
     * class type's content. User-defined jobs are always appended last.
     */
    public List<TeacherJob> getJobByLitClassType(List<TeacherJob> jobs, LitClassOptionData data) {
        if (jobs == null || jobs.isEmpty() || data == null)
            return null;
        List<TeacherJob> resultList = new ArrayList<>();
        final int SERVER_DEFINATE_BY_USER = 2;
        // The class type's server-defined value must be set, since it is unboxed.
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
            // Jobs are matched against the class type's content.
            List<TeacherJob> definatedByUserList = new ArrayList<>();
            for (int i = 0; i < jobs.size(); i++) {
                TeacherJob job = jobs.get(i);
                if (job == null)
                    continue;
                if (job.getServerDefinate() != null && job.getServerDefinate() == SERVER_DEFINATE_BY_USER) {
                    definatedByUserList.add(job);
                } else {
                    // A job with no supported types, or a class type with no content, is skipped.
                    if (TextUtils.isEmpty(job.getSupportClassType()) || TextUtils.isEmpty(data.getContent())) {
                        continue;
                    }
                    Type regionsType = new TypeToken<List<String>>() {
                    }.getType();
                    List<String> supportClassList = null;
                    try {
                        // supportClassType is a JSON array of strings; for example, content "A"
                        // and "[\"A\",\"B\"]" keep the job. A parse failure skips it.
                        supportClassList = GsonUtil.createGson().fromJson(job.getSupportClassType(), regionsType);
                    } catch (Exception e) {
                    }
                    if (supportClassList == null || supportClassList.isEmpty())
                        continue;
                    // The content must equal one listed entry exactly.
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
     * Works like getJobByLitClassType, for teacher subjects.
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
     * Maps the two flags to a mode: both give 7, only the first gives 1, and anything else,
     * including neither, gives 2. The callers pass hasPhoto and hasVideo.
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
     * A positive value counts as local, the same rule the object overloads use.
     */
    public static boolean isLocal(int obj) {
        return obj > 0;
    }

    /**
     * The class's activities as the screens last loaded them: lists by year, month and media
     * filter, the notice, homework and search lists, month counts, and media counts by mode, each
     * with its "more on the server" flag.
     */
    static class LitClassActContainer {
        /**
         * The class this container belongs to; cleanAll keeps it.
         */
        private long cid;
        /**
         * Activity lists keyed "year-month-type", where year and month 0 are the latest list.
         */
        private final HashMap<String, List<Activity>> activityLists = new HashMap<>();
        /**
         * More-pages flags under the same keys as the activity lists.
         */
        private final HashMap<String, Boolean> moreActivity = new HashMap<>();
        /**
         * Month counts keyed "year-month".
         */
        private final HashMap<String, List<ActivityStatis>> statisLists = new HashMap<>();
        /**
         * Media counts keyed by the getUploadMode value.
         */
        private final HashMap<Integer, List<ActivityStatis>> mediaStatisLists = new HashMap<>();
        /**
         * Null until loaded, so the getters can tell "not loaded" from "empty".
         */
        private List<Activity> noticeList;
        private List<Activity> workList;
        private List<Activity> searchList;
        /**
         * Flags default to false.
         */
        private boolean moreNotice;
        private boolean moreWork;
        private boolean moreSearch;
        private boolean moreMediaStatis;

        /**
         * For example, year 0, month 0 and type 7 give "0-0-7".
         */
        private static String key(int year, int month, int type) {
            return year + "-" + month + "-" + type;
        }

        /**
         * For example, 2019 and 3 give "2019-3".
         */
        private static String key(int year, int month) {
            return year + "-" + month;
        }

        /**
         * Appends add to list, creating it when null, and returns the list.
         */
        private static List<Activity> append(List<Activity> list, List<Activity> add) {
            if (list == null) {
                list = new ArrayList<>();
            }
            if (add != null) {
                list.addAll(add);
            }
            return list;
        }

        long getCid() {
            return cid;
        }

        void setCid(long cid) {
            this.cid = cid;
        }

        /**
         * Gathers every activity list, including notice, work and search, which may be null.
         */
        private List<List<Activity>> allLists() {
            List<List<Activity>> all = new ArrayList<>(activityLists.values());
            all.add(noticeList);
            all.add(workList);
            all.add(searchList);
            return all;
        }

        /**
         * Matches by actid value.
         */
        private static boolean sameId(Activity a, long actId) {
            return a != null && a.getActid() != null && a.getActid() == actId;
        }

        /**
         * Returns the first match; the activity lists come in HashMap order before notices,
         * homework and search.
         */
        Activity findActivity(long actId) {
            for (List<Activity> list : allLists()) {
                if (list != null) {
                    for (Activity a : list) {
                        if (sameId(a, actId)) {
                            return a;
                        }
                    }
                }
            }
            return null;
        }

        /** Puts newAct in place of the activity with old's id in every list. */
        void updateActivity(Activity old, Activity newAct, int oldListId, int newListId) {
            // Every occurrence of old's id in any list is replaced with newAct.
            if (old == null || old.getActid() == null || newAct == null) {
                return;
            }
            for (List<Activity> list : allLists()) {
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        if (sameId(list.get(i), old.getActid())) {
                            list.set(i, newAct);
                        }
                    }
                }
            }
        }

        /**
         * Replaces the activity's own entries with itself, using its own id.
         */
        void updateActivity(Activity activity) {
            updateActivity(activity, activity, 0, 0);
        }

        /**
         * Removes every entry with the id from all lists, whatever the year and month; the loop
         * walks backwards.
         */
        void deleteActivity(Activity activity, int year, int month) {
            if (activity == null || activity.getActid() == null) {
                return;
            }
            for (List<Activity> list : allLists()) {
                if (list != null) {
                    for (int i = list.size() - 1; i >= 0; i--) {
                        if (sameId(list.get(i), activity.getActid())) {
                            list.remove(i);
                        }
                    }
                }
            }
        }

        /** A new activity goes first in the lists of all months. */
        void addNewActivity(Activity activity) {
            // Only lists whose key starts with "0-0-", the latest lists of every filter, receive
            // it, and only those already loaded.
            if (activity == null) {
                return;
            }
            for (Map.Entry<String, List<Activity>> e : activityLists.entrySet()) {
                if (e.getKey().startsWith("0-0-") && e.getValue() != null) {
                    e.getValue().add(0, activity);
                }
            }
        }

        /**
         * Returns null when the key was never added.
         */
        List<Activity> getActivityList(int year, int month, int type) {
            return activityLists.get(key(year, month, type));
        }

        /**
         * Appends to the held list; a refresh must clean first.
         */
        void addActivityList(int year, int month, int type, List<Activity> list) {
            String k = key(year, month, type);
            activityLists.put(k, append(activityLists.get(k), list));
        }

        /**
         * Removes the list, so the next get returns null.
         */
        void cleanActivity(int year, int month, int type) {
            activityLists.remove(key(year, month, type));
        }

        void setMoreActivityOnCloudFlag(int year, int month, int type, boolean more) {
            moreActivity.put(key(year, month, type), more);
        }

        /**
         * An unset flag counts as false.
         */
        boolean hasMoreActivityOnCloud(int year, int month, int type) {
            Boolean more = moreActivity.get(key(year, month, type));
            return more != null && more;
        }

        /**
         * Null means not loaded.
         */
        List<Activity> getNoticeList() {
            return noticeList;
        }

        /**
         * Appends to the held notices.
         */
        void addNoticeList(List<Activity> list) {
            noticeList = append(noticeList, list);
        }

        /**
         * Null, so the next read falls back to the database.
         */
        void removeNoticeList() {
            noticeList = null;
        }

        /**
         * Set by the getters and refresh listeners.
         */
        void setMoreNoticeOnCloudFlag(boolean more) {
            moreNotice = more;
        }

        boolean hasMoreNoticeOnCloud() {
            return moreNotice;
        }

        List<Activity> getWorkList() {
            return workList;
        }

        void addWorkList(List<Activity> list) {
            workList = append(workList, list);
        }

        void removeWorkList() {
            workList = null;
        }

        void setMoreWorkOnCloudFlag(boolean more) {
            moreWork = more;
        }

        boolean hasMoreWorkOnCloud() {
            return moreWork;
        }

        List<Activity> getSearchList() {
            return searchList;
        }

        void addSearchList(List<Activity> list) {
            searchList = append(searchList, list);
        }

        void removeSearchList() {
            searchList = null;
        }

        void setMoreSearchOnCloudFlag(boolean more) {
            moreSearch = more;
        }

        boolean hasMoreSearchOnCloud() {
            return moreSearch;
        }

        /**
         * Returns null when never added.
         */
        List<ActivityStatis> getStatisList(int year, int month) {
            return statisLists.get(key(year, month));
        }

        /**
         * An entry is created even for a null list, so a later get returns an empty list rather
         * than null.
         */
        void addStatisList(int year, int month, List<ActivityStatis> list) {
            List<ActivityStatis> old = statisLists.get(key(year, month));
            if (old == null) {
                old = new ArrayList<>();
                statisLists.put(key(year, month), old);
            }
            if (list != null) {
                old.addAll(list);
            }
        }

        void cleanStatis(int year, int month) {
            statisLists.remove(key(year, month));
        }

        /**
         * Returns the mode's list or null.
         */
        List<ActivityStatis> getMediaStatisList(int mode) {
            return mediaStatisLists.get(mode);
        }

        /** Sets the mode's list (callers pass the whole list). */
        void addMediaStatisList(int mode, List<ActivityStatis> list) {
            mediaStatisLists.put(mode, list);
        }

        /**
         * Clears every mode at once.
         */
        void cleanMediaStatis() {
            mediaStatisLists.clear();
        }

        void setMoreMediaStatisOnCloudFlag(boolean more) {
            moreMediaStatis = more;
        }

        boolean hasMoreMediaStatisOnCloudFlag() {
            return moreMediaStatis;
        }

        /**
         * Resets every list and flag to its initial state, keeping only the cid.
         */
        void cleanAll() {
            activityLists.clear();
            moreActivity.clear();
            statisLists.clear();
            mediaStatisLists.clear();
            noticeList = null;
            workList = null;
            searchList = null;
            moreNotice = false;
            moreWork = false;
            moreSearch = false;
            moreMediaStatis = false;
        }
    }
}
