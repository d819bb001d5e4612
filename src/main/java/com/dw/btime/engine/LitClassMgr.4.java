package com.dw.btime.engine;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.dto.litclass.ActivitySearchRes;
import com.dw.btime.dto.litclass.HomeWorkReceiveInfo;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.LitClassInitData;
import com.dw.btime.dto.litclass.LitClassRes;
import com.dw.btime.dto.litclass.LitClassType;
import com.dw.btime.dto.litclass.LitClassTypeListRes;
import com.dw.btime.dto.litclass.NoticeReceiveInfo;
import com.dw.btime.dto.litclass.Parent;
import com.dw.btime.dto.litclass.Student;
import com.dw.btime.dto.litclass.Teacher;
import com.dw.btime.dto.litclass.TeacherJob;
import com.dw.btime.dto.litclass.TeacherJobListRes;
import com.dw.btime.dto.litclass.TeacherSubject;
import com.dw.btime.dto.litclass.TeacherSubjectListRes;
import com.dw.btime.engine.dao.HistoryDao;
import com.dw.btime.engine.dao.LitClassActivityDao;
import com.dw.btime.engine.dao.LitClassDao;
import com.dw.btime.engine.dao.LitClassOptDao;
import com.dw.btime.engine.dao.LitParentDao;
import com.dw.btime.engine.dao.StudentDao;
import com.dw.btime.engine.dao.TeacherDao;
import com.dw.btime.litclass.LitClassUtils;
import com.dw.btime.util.Utils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Per-class caches of teachers, students, parents and activities, each filled lazily from its DAO
 * on first access. Network callbacks are split: onResponse writes to the database and
 * afterResponse updates the in-memory state and the result Bundle. Maps are created on first use,
 * so any of them may still be null.
 */
public class LitClassMgr extends BaseMgr {
    private Context context;
    private List<LitClass> litClassList;
    private ArrayList<LitClassActContainer> actContainers;
    private HashMap<Long, List<Teacher>> teacherMap;
    private HashMap<Long, List<Student>> studentsByClass;
    private HashMap<Long, List<Parent>> parentMap;
    private ArrayList<Activity> cachedActivities;
    private HashMap<String, List<NoticeReceiveInfo>> noticeReceiveInfoMap;
    private HashMap<String, List<HomeWorkReceiveInfo>> homeWorkReceiveInfos;

    /**
     * Replaces only the first entry whose uid matches and returns true. It returns false when the
     * teacher has no uid or no entry matches, so the caller decides whether to append instead.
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

    public List<Teacher> getTeacherList(long cid){
        List<Teacher> teacherList;
        // A cached list is returned as is, so callers share and can mutate the cached instance.
        if(teacherMap!=null&&teacherMap.containsKey(cid)){
            teacherList = teacherMap.get(cid);
        }else{
            teacherList = TeacherDao.Instance().queryList(cid);
            if(teacherMap==null){
                teacherMap = new HashMap<>();
            }
            // A null DAO result is not cached, so the next call queries the DAO again.
            if(teacherList!=null)
                teacherMap.put(cid, teacherList);
        }
        return teacherList;
    }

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
       // The DAO fallback result is returned but not added to the cached list.
       return TeacherDao.Instance().query(cid, uid);
    }

    public Parent getParent(long cid, long uid){
        if(parentMap!=null&&parentMap.containsKey(cid)){
            List<Parent> parents = parentMap.get(cid);
            if(parents!=null&&!parents.isEmpty()){
                for(Parent parent : parents){
                    // The Long is unboxed, so this compares values rather than references.
                    if(parent!=null&&parent.getUid()!=null&&parent.getUid()==uid){
                        return parent;
                    }
                }
            }
        }
        // The DAO is used both when the class is not cached and when the cached list lacks this
        // uid.
        return LitParentDao.Instance().query(cid, uid);
    }

    public List<Parent> getParentList(long cid, long sid){
        if(parentMap==null)
            parentMap = new HashMap<>();
        List<Parent> parents;
        if(parentMap.containsKey(cid)){
            parents = parentMap.get(cid);
        }else{
            parents = LitParentDao.Instance().queryList(cid);
            if(parents!=null)
                parentMap.put(cid, parents);
        }
        // An empty list is stored in place of null so the DAO rows appended below stay cached
        // under this class.
        if(parents == null){
            parents = new ArrayList<>();
            parentMap.put(cid, parents);
        }
        // The filter returns the same list instance when it is empty, but a new list otherwise.
        List<Parent> result = filterParentsBySid(parents, sid);
        // No cached parent matched this student, so only that student's parents are fetched and
        // appended to the class cache. Appending only here means a sid's rows are not added twice,
        // since this branch runs only when none are cached. The result can still be null if the
        // DAO returns null.
        if(result==null||result.isEmpty()){
            List<Parent> parentsF = LitParentDao.Instance().queryList(cid, sid);
            if(parentsF!=null){
                parents.addAll(parentsF);
            }
            result = parentsF;
        }
        return result;
    }

    private List<Parent> filterParentsBySid(List<Parent> parents, long sid){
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
     * Removes only the first matching parent, and only from memory. If the class was never cached,
     * this does nothing.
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
            if(parent.getUid()==pid){
                parents.remove(i);
                break;
            }
        }
    }

    /**
     * Goes through getTeacherList, so the class list may be loaded from the DAO and cached before
     * the removal. Only the first match is removed, and the database is left untouched.
     */
    private void removeTeacher(long cid, long uid){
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
     * The next getTeacherList call for this class reloads from the DAO.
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
     * Matching is on the student's sid; the parameter named uid holds that sid.
     */
    public Student getStudent(long cid, long uid){
        List<Student> studentList = getStudentList(cid);
        if(studentList!=null){
            for(Student student : studentList){
                if(student==null||student.getSid()==null) continue;
                if(student.getSid().longValue()==uid){
                    return student;
                }
            }
        }
        return StudentDao.Instance().query(cid, uid);
    }

    /**
     * Like removeTeacher, this may load and cache the class list first, and it removes only the
     * first match from memory.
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
     * For example, cid 5 and keyid 12 give "5_12".
     */
    private String buildCacheKey(long cid, long keyid){
        return String.format("%s_%s", cid, keyid);
    }

    public List<Activity> getSearchActList(long classId) {
        LitClassActContainer container = getOrCreateContainer(classId);
        List<Activity> list = container.getSearchList();
        // Pages hold 20 items, so a full page means the server may have more.
        if(list != null) {
            container.setMoreSearchOnCloudFlag(list.size() >= 20);
        }
        return list;
    }

    public boolean hasMoreSearchOnCloud(long classId) {
        LitClassActContainer container = getOrCreateContainer(classId);
        return container.hasMoreSearchOnCloud();
    }

    public List<String> getActivitySearchKeys() {
        return HistoryDao.Instance().queryAllList(13);
    }

    public void saveActivitySearchKey(String key) {
        addActivitySearchKey(key);
    }

    public int updateSearchKey(String key) {
        return HistoryDao.Instance().update(key, 13);
    }

    /**
     * History type 13 holds activity search keys, capped at 10 entries. With 10 stored, adding one
     * gives 11, so the last entry returned by queryAllList is deleted first. Only one entry is
     * removed per insert.
     */
    private void addActivitySearchKey(String key) {
        if(TextUtils.isEmpty(key)) return;

        int count = 0;
        List<String> list = HistoryDao.Instance().queryAllList(13);
        String lastKey = "";
        if(list != null && !list.isEmpty()) {
            count = list.size();
            lastKey = list.get(list.size() - 1);
        }

        int newCount = 1 + count;
        if(newCount > 10) {
            HistoryDao.Instance().delete(13, lastKey);
        }

        HistoryDao.Instance().insert(key, 13);
    }

    public void deleteActivitySearchKeys() {
        HistoryDao.Instance().delete(13);
    }

    public void deleteActivitySearchKey(String key) {
        HistoryDao.Instance().delete(13, key);
    }

    public void removeSearchList(long cid){
        LitClassActContainer container = findActContainer(cid);
        if(container == null) return;
        container.removeSearchList();
    }

    public List<Activity> getNoticeList(long classId) {
        LitClassActContainer container = getOrCreateContainer(classId);

        List<Activity> list = container.getNoticeList();
        // The local database is read only when the container has no notice list. An empty result
        // is not stored, so it is re-read on the next call.
        if(list == null) {
            list =  LitClassActivityDao.Instance().queryNoticeList(classId, Integer.toString(20));
            if(list != null && list.size() > 0) {
                container.addNoticeList(list);
            }
        }
        // The more-on-cloud flag is recomputed on every call, including when the list came from
        // the container.
        container.setMoreNoticeOnCloudFlag((list != null ? list.size() : 0) >= 20);

        return list;
    }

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

    public int requestSearchActivityList(final long classId, int type, String key, final boolean refresh) {
        HashMap<String, Object> uriExt = new HashMap<>();
        uriExt.put("count", 20);
        uriExt.put("cid", classId);
        // "start" is sent only for positive values, so 0 or less requests from the beginning.
        if(type > 0) uriExt.put("start", type);
        uriExt.put("key", Utils.paramURIEncode(key));

        CloudCommand.OnResponseListener resHandler = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int errorCode, Object data) {
            }

            @Override
            public void afterResponse(int id, int errorCode, Object data, Bundle params) {
                if (errorCode == 0) {
                    LitClassActContainer container = getOrCreateContainer(classId);
                    ActivitySearchRes res = (ActivitySearchRes)data;
                    if(res != null) {
                        List<Activity> list = res.getActivitys();
                        // On refresh, old results are dropped even when the new page is null,
                        // which leaves the search list empty.
                        if(refresh) {
                            container.removeSearchList();
                        }
                        if(list != null) {
                            container.setMoreSearchOnCloudFlag(list.size() >= 20);
                            container.addSearchList(list);
                        }
                    }
                }

                // Set regardless of errorCode, so receivers can always tell which class the
                // response belongs to.
                params.putLong("lit_class_id", classId);
            }
        };

        int id = mRPCClient.runGetHttps("/litclass/acti/search/get", uriExt, ActivitySearchRes.class, resHandler, null);
        return id;
    }

    public int requestClassType() {
        CloudCommand.OnResponseListener resHandler = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int errorCode, Object data) {
                // Server options are stored under 1. After inserting them, entries stored under 2
                // with the same content are deleted so the same text is not kept under both. A
                // null list still clears the previously stored entries.
                if (errorCode == 0) {
                    LitClassTypeListRes res = (LitClassTypeListRes) data;
                    if (res != null) {
                        LitClassOptDao.Instance().delete(1, LitClassUtils.ISelect.CLASS_TYPE);

                        List<LitClassType> classTypes = res.getLitClassTypes();
                        if (classTypes != null) {
                            LitClassOptDao.Instance().insertClassTypeList(classTypes);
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


    public int requestTeachJob() {
        CloudCommand.OnResponseListener resHandler = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int errorCode, Object data) {
                // Same replace-then-dedupe sequence as requestClassType, for teacher jobs.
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

    public int requestTeachSub() {
        CloudCommand.OnResponseListener resHandler = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int errorCode, Object data) {
                // Same replace-then-dedupe sequence as requestClassType, for teacher subjects.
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

    public int createLitClass(LitClassInitData initData){
        CloudCommand.OnResponseListener resHandler = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int errorCode, Object data) {
                // Only the database is written here; the in-memory list is appended in
                // afterResponse.
                if (errorCode == 0) {
                    LitClassRes res = (LitClassRes) data;
                    if (res != null) {
                        LitClass litClass = res.getLitClass();
                        if(litClass!=null){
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
                            // The class is appended without checking for an existing entry with
                            // the same id.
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

    public int requestLitClassTopSet(final long cid, final int relation_shp, final boolean top, final int order) {

        HashMap<String, Object> uriExt = new HashMap<String, Object>();
        uriExt.put("cid", cid);
        uriExt.put("relationShip", relation_shp);
        uriExt.put("top", top);
        CloudCommand.OnResponseListener resHandler = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int errorCode, Object data) {
                // On success, the order returned by the server is used. On failure, the order
                // comes from the request arguments: null when top was asked for, otherwise the
                // passed order. The database is updated here and the cache in afterResponse.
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
                LitClass tmpClass = getLitClass(cid);
                if (errorCode == 0) {
                    LitClassRes res = (LitClassRes) data;
                    if (res != null && res.getLitClass() != null) {
                        if (tmpClass != null) {
                            tmpClass.setOrder(res.getLitClass().getOrder());
                            if(!updateClassInCache(tmpClass)) {
                                if(litClassList == null) {
                                    litClassList = new ArrayList<>();
                                }
                                litClassList.add(tmpClass);
                            }
                        }
                    }
                } else {
                    // On failure the class is only updated if it is already cached; unlike the
                    // success path, it is never appended.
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


    public int requestUpdateLitClass(final LitClass litClass, final int type){
        CloudCommand.OnResponseListener resHandler = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int errorCode, Object data) {
                if(errorCode==0){
                    LitClassDao.Instance().update(litClass);
                }
            }

            @Override
            public void afterResponse(int id, int errorCode, Object data, Bundle params) {
                if(errorCode==0){
                    // Cache-only update, with the class appended when it is not yet in the list.
                    // The database write happens in onResponse.
                    if(!updateClassInCache(litClass)){
                        if(litClassList==null){
                            litClassList = new ArrayList<>();
                        }
                        litClassList.add(litClass);
                    }
                }
                // Always set, so receivers can tell which kind of update finished even on error.
                params.putInt("lit_update_type", type);
            }
        };
        int id = mRPCClient.runPostHttps("/litclass/class/info/update", null, litClass, CommonRes.class, resHandler);
        return id;
    }

    /**
     * Refreshes both the activity list and its statistics for the class.
     */
    public void refreshAll(long cid, int path, int scope, String key){
        refreshActivityList(cid, key, path, scope, true, 0x7);
        refreshActivityStatList(cid, path, scope);
    }
}
