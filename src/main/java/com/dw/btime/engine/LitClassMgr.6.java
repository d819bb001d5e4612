package com.dw.btime.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.litclass.BindParentRes;
import com.dw.btime.dto.litclass.HomeWorkRemarkData;
import com.dw.btime.dto.litclass.HomeWorkSubmitData;
import com.dw.btime.dto.litclass.HomeWorkSubmitDataItem;
import com.dw.btime.dto.litclass.InviteTempRes;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.LitClassMember;
import com.dw.btime.dto.litclass.LitClassMemberRes;
import com.dw.btime.dto.litclass.LitClassRes;
import com.dw.btime.dto.litclass.LitClassStudentInitData;
import com.dw.btime.dto.litclass.Parent;
import com.dw.btime.dto.litclass.ParentListRes;
import com.dw.btime.dto.litclass.Student;
import com.dw.btime.dto.litclass.StudentListRes;
import com.dw.btime.dto.litclass.Teacher;
import com.dw.btime.engine.dao.HomeWorkSubmitDataDao;
import com.dw.btime.engine.dao.LitClassDao;
import com.dw.btime.engine.dao.LitParentDao;
import com.dw.btime.engine.dao.StudentDao;
import com.dw.btime.engine.dao.TeacherDao;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.Utils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the class data (classes, teachers, students, parents, homework) in memory maps keyed by
 * class id, next to the DB copies. In each request below, onResponse writes the DB and
 * afterResponse updates the memory caches, and both act only when serverResult is 0.
 */
public class LitClassMgr extends BaseMgr {
    private Context context;
    private SharedPreferences prefs;
    private List<LitClass> litClassList;
    private ArrayList<LitClassActContainer> actContainers;
    //班级成员
    private HashMap<Long, List<Teacher>> teacherMap;
    private HashMap<Long, List<Student>> studentsByClass;

    private ConcurrentHashMap<Long, Long> classUpdateTimes;
    private HashMap<String, List<HomeWorkSubmitData>> homeWorkSubmitMap;
    private HashMap<Long, HomeWorkRemarkData> homeWorkRemarkMap;
    private HomeWorkUploader homeWorkUploader;
    private HashMap<Long, List<Parent>> parentMap;

    /**
     * Removes a homework that has not finished uploading. Returns false and does nothing for null
     * or non-local data. The steps run from upload progress, to DB, to cache, to upload queue, and
     * only then to files, so the uploader cannot pick the record up again while its files are
     * being deleted.
     */
    public boolean deleteLocalHomework(HomeWorkSubmitData data) {
        if (data != null && isLocal(data)) {
            // Missing ids fall back to 0, so the progress and cache lookups below still run and
            // simply match nothing.
            long actId = data.getActid() != null ? data.getActid() : 0;
            long cid =  data.getCid() != null ? data.getCid() : 0;
            long sid =  data.getSid() != null ? data.getSid() : 0;
            long hid = data.getHid() != null ? data.getHid() : 0;

            FileUploadBaseRunnable.deleteHomeworkProgress(cid, hid);
            //delete data
            HomeWorkSubmitDataDao.Instance().deleteAt(data);
            removeHomeWorkFromCache(cid, sid, actId, hid);
            homeWorkUploader.deleteHomeWork(data);
            //delete local files
            List<HomeWorkSubmitDataItem> itemList = data.getItemList();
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
                                // Images are deleted without a path check, unlike videos.
                                BTFileUtils.deleteFile(FileDataUtils.createLocalFileData(item.getData()));
                            }
                        }
                    }
                }
            }
            Message msg = Message.obtain();
            msg.arg1 = 0;
            //send deleted message
            BTEngine.singleton().getMessageLooper().sendMessage("action_homework_delete", msg);
            //restart upload task
            homeWorkUploader.resetLastProgressState();
            startHomeWorkUpload();
            // Marks the homework with status 1 after the deletion, once the upload restart has
            // been issued.
            updateHomeWorkCompleteStatus(data, 1);
            return true;
        }
        return false;
    }

    /**
     * The phone is encoded with PwdMaker before it is sent. Only afterResponse stores the result,
     * as invite type 3 for this class, so nothing from this response goes to the DB.
     */
    public int requestTeacherInviteTeacher(final String phone, final long classId, Teacher teacher) {
        HashMap<String, Object> params = new HashMap<>();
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
                    setInviteTemp(classId, 3, res);
                }
            }
        };
        return mRPCClient.runPostHttps("/litclass/teacher/invite/teacher/info/create",
                params, teacher, InviteTempRes.class, listener);
    }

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
                            // If updateClassInCache finds no matching class, the class is
                            // appended, so the cache keeps exactly one entry per class. The DB
                            // side only updates, so a class missing from the DB stays missing
                            // there.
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
     * Replaces the whole student roster of one class. A null list from the server changes nothing.
     * An empty list clears the roster and sets the student count to 0.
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
                            StudentDao.Instance().insertList(students);
                            LitClass litClass = getLitClass(classId);
                            if (litClass != null) {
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
                    // The DB rows are deleted even when the server sent no teachers. This keeps
                    // teacherNum (0 in that case) in line with the table.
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
     * Sends the init data as the body with cid as a parameter. The class returned by the server
     * replaces the stored one and is upserted into the cache.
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
     * Same flow as requestInitStudent, with sid added. The server's copy of the class becomes the
     * one kept locally.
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
     * inviteCode must be non-null. It is trimmed, inner blanks are removed, and then it is
     * URI-encoded, so codes typed or pasted with spaces still match.
     */
    public int acceptInviteCode(String inviteCode) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("inviteCode", Utils.paramURIEncode(Utils.replaceBlank(inviteCode.trim())));
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int serverResult, Object data) {
                if (serverResult == 0) {
                    BindParentRes res = (BindParentRes) data;
                    if (res != null) {
                        LitClass litClass = res.getLitClass();
                        if (litClass != null) {
                            // Joining by code can bring in a class not yet stored. An update that
                            // touches no rows falls back to an insert.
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
                            // In the DB, the old parents are removed by sid before the new ones
                            // are inserted. A null list leaves the stored parents untouched.
                            LitParentDao.Instance().deleteBySid(sid);
                            LitParentDao.Instance().insertList(parents);
                        }
                        Student student = res.getStudent();
                        if (student != null) {
                            // Upsert: an update that touches no rows means the student is not
                            // stored yet, so it is inserted.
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
                            // A key that maps to null gets a fresh list before filtering. Removing
                            // the sid's old parents before adding the new ones keeps the same
                            // parent from being listed twice.
                            if (parentMap.containsKey(classId)) {
                                List<Parent> pts = parentMap.get(classId);
                                if(pts == null) {
                                    pts = new ArrayList<>();
                                    parentMap.put(classId, pts);
                                }
                                List<Parent> pts1 = filterParentsBySid(pts, sid);
                                if(pts1 != null) {
                                    pts.removeAll(pts1);
                                }

                                pts.addAll(parents);
                            } else {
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
                            // Replaces the student with the same identity as decided by
                            // replaceStudent, or appends it when none is present. The list stays
                            // free of duplicates as long as every write goes through here.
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
     * The student object itself is the request body, and no query parameters are sent. On success
     * the same object is written to the DB (update only) and upserted into the class's cache list.
     */
    public int requestUpdateStu(final Student student, final long classId) {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int serverResult, Object data) {
                if (serverResult == 0) {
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
     * Same flow as requestUpdateStu, but for a teacher. The DB row is only updated, while the
     * cache entry is replaced or appended.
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
     * Same flow for a parent. sid is captured but not used by this listener. The cache is keyed by
     * classId.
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
     * uid is the teacher who quits. When it equals the logged-in user, the whole class is dropped
     * locally. Otherwise only that teacher is removed and the class is refreshed.
     */
    public int requestQuitTeacher(final long uid, final long classId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("cid", classId);
        // The uid is read when the request is made, so the comparison in the callbacks uses the
        // user who issued the request.
        final long currentUid = BTEngine.singleton().getUserMgr().getUID();
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int serverResult, Object data) {
                if (serverResult == 0) {
                    LitClassRes res = (LitClassRes) data;
                    TeacherDao.Instance().delete(classId, uid);
                    // Self-quit removes the class row, updates the message group status, and
                    // removes the IM room from the DB. The room is taken from the response, which
                    // may be null.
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
                    removeTeacher(classId, uid);

                    LitClassRes res = (LitClassRes) data;
                    if (uid == currentUid) {
                        // The notice room, the class and the IM room are all removed from memory,
                        // so no screen keeps showing a class the user has left.
                        deleteNoticeRoomCache(res);
                        removeClassFromCache(classId);
                        removeIMRoomInCache2(res);
                    } else {
                        if (res != null) {
                            LitClass litClass = res.getLitClass();
                            if (litClass != null) {
                                // Another teacher left, so the room's member list has changed. It
                                // is fetched again when the class has a room.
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
                        removeFromClassList(classId, uid);
                    }
                }
                // The flag is set whatever the server result was. Receivers use it to tell a
                // self-quit from removing another teacher.
                bundle.putBoolean("lit_quit_own", uid == currentUid);
            }
        };
        return mRPCClient.runPostHttps("/litclass/teacher/quit",
                params, null, LitClassRes.class, listener);
    }


}
