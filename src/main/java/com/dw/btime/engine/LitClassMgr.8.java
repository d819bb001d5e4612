package com.dw.btime.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.dto.litclass.ActivitySharedRes;
import com.dw.btime.dto.litclass.Comment;
import com.dw.btime.dto.litclass.CommentListRes;
import com.dw.btime.dto.litclass.CommentRes;
import com.dw.btime.dto.litclass.HomeWorkRemarkData;
import com.dw.btime.dto.litclass.Parent;
import com.dw.btime.dto.litclass.ParentRes;
import com.dw.btime.dto.litclass.QuickLike;
import com.dw.btime.dto.litclass.QuickLikeRes;
import com.dw.btime.dto.litclass.Student;
import com.dw.btime.dto.litclass.Teacher;
import com.dw.btime.dto.litclass.TeacherRes;
import com.dw.btime.engine.dao.LitActCommentExDao;
import com.dw.btime.engine.dao.LitActQuickLikeExDao;
import com.dw.btime.engine.dao.LitClassActivityDao;
import com.dw.btime.engine.dao.LitParentDao;
import com.dw.btime.engine.dao.StudentDao;
import com.dw.btime.engine.dao.TeacherDao;
import com.dw.btime.litclass.ex.LitCommentEx;
import com.dw.btime.litclass.ex.LitQuickLikeEx;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Manager for class activities, comments and quick likes. It keeps in-memory lists of teachers,
 * students and parents, each keyed by class id (cid). Server calls go through mRPCClient. Local
 * rows go through the Ex DAOs.
 */
public class LitClassMgr extends BaseMgr {
    private Context mContext;
    private ArrayList<LitClassActContainer> mActContainers;
    private HashMap<Long, List<Teacher>> mTeacherMap;       //key为cid
    private HashMap<Long, List<Student>> mStudentsByClass;     //key为cid
    private HashMap<Long, List<Parent>> mPrentMap;          //key为cid
    private SharedPreferences mPrefs;
    private HashMap<Long, HomeWorkRemarkData> homeWorkRemarkMap;

    /**
     * Fetches one teacher of a class. Only cid and uid are sent. The returned value is the request
     * id from mRPCClient.
     */
    public int requestTeacher(final long cid, final long uid, final int bid) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("cid", cid);
        params.put("uid", uid);
        int reqId = mRPCClient.runGetHttps("/litclass/class/teacher/get", params,
                TeacherRes.class, new CloudCommand.OnResponseListener () {
                    @Override
                    public void onResponse(int bTaskId, int commAck, Object arg) {
                        // The database write happens here and the in-memory cache update happens
                        // in afterResponse. Both only run when commAck is 0 and the response
                        // carries a teacher.
                        if (commAck == 0) {
                            TeacherRes res = (TeacherRes) arg;
                            if (res != null) {
                                Teacher t = res.getTeacher();
                                if (t != null) {
                                    // Upsert: update first, and insert only when no row changed,
                                    // so repeated fetches never add a second row for the same
                                    // teacher.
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
                                    cacheTeacher(t);
                                }
                            }
                        }
                    }
                }, null);

        return reqId;
    }

    public int requestParent(final long cid, final long sid, final int bid) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("cid", cid);
        // The student id goes out under the "uid" key, the same key requestTeacher uses for its
        // user id.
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
                                // The student is upserted separately from the parent, so a
                                // response carrying only one of them still stores that one.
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
                                // Both cache helpers return early on null, so a response missing
                                // either part is fine.
                                cacheStudent(res.getStudent());
                                cacheParent(res.getParent());
                            }
                        }
                    }
                }, null);

        return reqId;
    }

    /**
     * Adds or replaces a student in the list for its class. Students without a cid are never
     * cached, because the cid is the map key.
     */
    private void cacheStudent(Student s) {
        if (s == null || s.getCid() == null) {
            return;
        }
        if (mStudentsByClass == null) {
            mStudentsByClass = new HashMap<Long, List<Student>>();
        }
        List<Student> students = mStudentsByClass.get(s.getCid());
        if (students == null) {
            students = new ArrayList<Student>();
            mStudentsByClass.put(s.getCid(), students);
        }
        // The student is appended only when replaceStudent finds no existing entry, so each class
        // list holds one copy per student.
        boolean exist = replaceStudent(students, s);
        if (!exist) {
            students.add(s);
        }
    }

    private void cacheParent(Parent p) {
        // Unlike students and teachers, a parent also needs a sid before it is cached.
        if (p == null || p.getCid() == null || p.getSid() == null) {
            return;
        }
        if (mPrentMap == null) {
            mPrentMap = new HashMap<Long, List<Parent>>();
        }
        List<Parent> parentList = mPrentMap.get(p.getCid());
        if (parentList == null) {
            parentList = new ArrayList<Parent>();
            mPrentMap.put(p.getCid(), parentList);
        }
        boolean exist = replaceParent(parentList, p);
        if (!exist) {
            parentList.add(p);
        }
    }

    /**
     * Adds or replaces a teacher under its class id. The map and the per-class list are created on
     * first use.
     */
    private void cacheTeacher(Teacher t) {
        if (t == null || t.getCid() == null) {
            return;
        }
        if (mTeacherMap == null) {
            mTeacherMap = new HashMap<Long, List<Teacher>>();
        }
        List<Teacher> tlist = mTeacherMap.get(t.getCid());
        if (tlist == null) {
            tlist = new ArrayList<Teacher>();
            mTeacherMap.put(t.getCid(), tlist);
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
        List<Comment> comments = LitActCommentExDao.Instance().queryComments(actid);
        return comments;
    }

    /**
     * @param actid  活动id
     * @return
     */
    public List<QuickLike> getLocalQuickLikes(long actid) {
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
        if (activity == null) {
            return 0;
        }

        long rid = 0;
        // Only comments of type 0 are sent. Any other type, or a null comment, returns 0 and
        // nothing is stored or sent.
        if (null != comment && comment.getType().intValue() == 0) {
            rid = sendComment(activity, comment, logTrackId, activityId, false, needShareFile,
                    isFromBabysDynamic, fromNotify);
        }
        return rid;
    }

    private long sendComment(final Activity activity, final Comment comment, final int logTrackId, final int activityId,
                             final boolean fromBackground
            , final boolean isFromNotify, final boolean fromNotify, final boolean isFromBabysDynamic) {
        if (activity == null) {
            return 0;
        }
        long localId = 0;
        // When isLocal reports the activity, nothing goes to the server. The comment is stored in
        // the local table and a looper message is posted under the same command name the server
        // reply uses.
        if (isLocal(activity)) {
            // A background resend for such an activity returns 0 without storing anything, so no
            // duplicate pending row appears.
            if (fromBackground) {//本地性每次进入社区发送无效
                return localId;
            }

            // Local ids are negated request ids, so a pending comment always carries a negative
            // id. deleteComment relies on this: a negative commentId never triggers a server
            // delete.
            localId = -mRPCClient.generateRequestID();
            if (null != comment) {
                comment.setId(localId);
                LitCommentEx commentEx = new LitCommentEx(activity, comment, logTrackId, activityId);
                LitActCommentExDao.Instance().insertComment(commentEx);
            }

            final Message queryMsg = Message.obtain();
            queryMsg.arg1 = 0;
            Bundle bd = queryMsg.getData();
            bd.putBoolean("from", isFromNotify);
            BTEngine.singleton().getMessageLooper().sendMessage("/litclass/acti/comment/reply/add", queryMsg);

        } else {
            HashMap<String, Object> params = new HashMap<String, Object>();
            long actid = 0;
            if (activity.getActid() != null) {
                actid = activity.getActid();
            }
            long cid = 0;
            if (activity.getCid() != null) {
                cid = activity.getCid();
            }
            // cid is only sent when positive. A missing cid becomes 0 and is left out of the
            // request.
            if (cid > 0) {
                params.put("cid", cid);
            }
            params.put("actid", actid);
            params.put("secret", activity.getSecret());
            params.put("type", 0);

            final long tmpRid;
            // A foreground send creates the pending row with a fresh negative id. A background
            // resend reuses the id already on the comment, so the same pending row is the one
            // removed on reply.
            if (!fromBackground) {
                localId = -mRPCClient.generateRequestID();
                tmpRid = localId;
                if (null != comment) {
                    comment.setId(localId);
                    LitCommentEx commentEx = new LitCommentEx(activity, comment, logTrackId, activityId);
                    LitActCommentExDao.Instance().insertComment(commentEx);
                }
            } else {
                if (null != comment.getId()) {
                    localId = comment.getId();
                }
                tmpRid = localId;
            }

            final long fcid = cid;
            CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

                @Override
                public void onResponse(int taskId, int id, Object obj) {
                    // Codes 0 and 1005 both delete the pending row, so neither is resent. Only 0
                    // adds the returned comment and bumps the count.
                    if (id == 0 || id == 1005) {
                        if (null != comment) {
                            LitActCommentExDao.Instance().deleteComment(
                                    activity.getActid(), comment.getId());
                        }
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
                            // The count is incremented rather than recounted, so it stays right
                            // even when commentList holds only part of the comments.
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
                    // The bundle is filled for every reply, failures included. On failure,
                    // commentid stays 0 while lcommentid still names the local row.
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
                    // lcommentid (negative local id) and commentid (server id) let the receiver
                    // swap the placeholder for the stored comment.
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
        if (activity == null) {
            return 0;
        }

        // A server delete only runs for a non-negative id on a non-local activity. Anything else
        // is a pending local comment and is removed locally only.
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
            // The local row is deleted before the request is sent, so it is gone even if the
            // server delete fails.
            LitActCommentExDao.Instance().deleteComment(activity.getActid(), commentId);

            final long fcid = cid;
            CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
                @Override
                public void onResponse(int taskId, int id, Object obj) {
                    if (id == 0) {
                        List<Comment> commentList = activity.getCommentList();
                        if (commentList != null) {
                            // Only the first comment with a matching id is removed. The count is
                            // then taken from the list size, unlike the +1 used when adding.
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
                            activity.setCommentNum(commentList.size());
                        } else {
                            activity.setCommentNum(0);
                        }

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
            // The server path returns the request id. The local path below always returns 1.
            int ret = mRPCClient.runPostHttps("/litclass/acti/comment/delete", params,
                    null, CommonRes.class, listener);
            return ret;
        } else {
            // The local delete is announced under the server command name, so listeners treat both
            // paths the same.
            LitActCommentExDao.Instance().deleteComment(activity.getActid(), commentId);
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
        if (activity == null) {
            return 0;
        }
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
            // Comments come in ascending order, and start is one past the given id so the last
            // loaded comment is not fetched again. For example, startId 120 sends start 121. A
            // startId of 0 or less omits start and fetches from the beginning, as for a pull-down
            // refresh.
            params.put("start", startId + 1);
        }
        long cid = 0;
        if (activity.getCid() != null) {
            cid = activity.getCid();
        }
        if (cid > 0) {
            params.put("cid", cid);
        }
        // The page size of 20 is returned in the result bundle together with the refresh flag.
        final int count = 20;
        params.put("count", count);
        params.put("order", "ASC");

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int taskId, int id, Object obj) {
            }
            @Override
            public void afterResponse(int taskId, int id, Object obj, final Bundle ext) {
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
        if (activity == null) {
            return 0;
        }

        long localId = 0;
        if (isLocal(activity)) {
            if (fromBackground) {//本地性每次进入社区发送无效
                return localId;
            }

            localId = -mRPCClient.generateRequestID();

            // The type stays -1 when the like or its type is null. 9999 marks a cancel, as the
            // comments below say.
            int type = -1;
            if (null != quickLike) {
                quickLike.setId(localId);
                if (null != quickLike.getType()) {
                    type = quickLike.getType();
                }
                final LitQuickLikeEx quickEx = new LitQuickLikeEx(activity, quickLike, logTrackId, activityId);
                // There is one pending row per like. It is updated if present, otherwise inserted.
                int count = LitActQuickLikeExDao.Instance().updateQuick(quickEx);
                if (count <= 0) {
                    LitActQuickLikeExDao.Instance().insertQuick(quickEx);
                }
            }

            final Message queryMsg = Message.obtain();
            queryMsg.arg1 = 0;
            Bundle bd = queryMsg.getData();
            // A local cancel posts a remove message carrying the owner. Any other type posts an
            // add message.
            if (type == 9999) {
                bd.putInt("type", type);
                bd.putLong("owner_id", quickLike.getOwner());

                BTEngine.singleton().getMessageLooper().sendMessage("/litclass/acti/quicklike/remove", queryMsg);
            } else {
                bd.putBoolean("from", isFromNotify);
                BTEngine.singleton().getMessageLooper().sendMessage("/litclass/acti/quicklike/add", queryMsg);
            }

        } else {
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
                // A background resend reuses the id stored on the like, so the reply deletes the
                // right pending row.
                if (null != quickLike.getId()) {
                    localId = quickLike.getId();
                }
                tmpRid = localId;
            }
            int type = -1;
            if (null != quickLike && null != quickLike.getType()) {
                type = quickLike.getType();
            }
            //取消赞必须成功才能删除
            if (type == 9999) {//取消赞
                final int ftype = type;

                CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

                    @Override
                    public void onResponse(int taskId, int id, Object obj) {
                        // The current local type for this owner is read first. If the user changed
                        // the like again after this request was sent, the types differ and this
                        // older reply is ignored.
                        QuickLike oldQuick = LitActQuickLikeExDao.Instance().queryQuick(activity.getActid(), quickLike.getOwner());
                        int oldType = -1;
                        if (null != oldQuick && null != oldQuick.getType()) {
                            oldType = oldQuick.getType();
                        }
                        if (oldType != ftype) {
                            return;
                        }
                        // Codes 0 and 1005 clear the pending row. Only 0 also removes the owner's
                        // entry from the activity.
                        if (id == 0 || id == 1005) {
                            LitActQuickLikeExDao.Instance().deleteQuickLike(activity.getActid(), quickLike.getId());
                            if (id == 0) {
                                List<QuickLike> likeList = activity.getLikeList();
                                if (likeList != null) {
                                    for (QuickLike qLike : likeList) {
                                        if (qLike != null && qLike.getOwner() != null && quickLike.getOwner() != null) {
                                            if (qLike.getOwner().longValue() == quickLike.getOwner().longValue()) {
                                                if (qLike.getType() != null && quickLike.getType() != null) {
                                                    // The loop returns right after removing, so the list
                                                    // is never iterated again once it has changed.
                                                    likeList.remove(qLike);

                                                    LitClassActivityDao.Instance().update(activity);
                                                    MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
                                                    msgMgr.updateUserMsgByLitActIdInDb(activity);
                                                    msgMgr.updateUserMsgByLitActIdInCache(activity);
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
                // Returns the request id here, while the add branch returns the local id.
                return mRPCClient.runPostHttps("/litclass/acti/quicklike/remove", params, null, CommonRes.class,
                        listener);
            } else {
                final long frid;
                final int ftype = type;
                frid = tmpRid;
                CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
                    @Override
                    public void onResponse(int taskId, int id, Object obj) {
                        if (null != quickLike) {
                            QuickLike oldQuick = LitActQuickLikeExDao.Instance().queryQuick(activity.getActid(), quickLike.getOwner());
                            int oldType = -1;
                            if (null != oldQuick && null != oldQuick.getType()) {
                                oldType = oldQuick.getType();
                            }
                            // The same staleness check applies: a reply whose type no longer
                            // matches the stored like for this owner changes nothing.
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

                                            boolean isUpdate = false;
                                            // rid holds the owner of the returned like. An
                                            // existing entry for that owner is replaced in place,
                                            // otherwise the like is appended, so the list keeps
                                            // one like per owner.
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
                        // owner_id is 0 when no like object was given.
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
                        // The same commentid/lcommentid keys as comment replies are used, with the
                        // server like id and the local negative id.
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
     * Fetches a shared activity by class, activity id and secret. On success the activity becomes
     * the selected object in the config.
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
                                // This runs whenever a response object exists, even if it holds no
                                // activity, so the selected object can be set to null.
                                BTEngine.singleton().getConfig().setSelObject(activity);
                            }
                        }
                    }
                }, null);
    }
}
