package com.dw.btime.engine;

import android.content.Context;

import android.os.Bundle;

import com.bravero.webser.commons.api.CommonRes;
import com.bravero.webser.idea.IIdea;
import com.dw.btime.dto.community.User;
import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.Comment;
import com.dw.btime.dto.idea.CommentListRes;
import com.dw.btime.dto.idea.CommentRes;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.dto.idea.Reply;
import com.dw.btime.dto.idea.ReplyListRes;
import com.dw.btime.engine.dao.IdeaQuestionDao;
import com.dw.btime.engine.dao.IdeaQuestionDetailDao;
import com.dw.btime.engine.dao.IdeaUploadAnswerDao;
import com.dw.btime.engine.dao.IdeaUserDao;

import java.util.HashMap;

/**
 * Questions and answers ("good idea"): users, questions and answers waiting for upload, cached
 * in the idea DAOs and, for users, in memory.
 */
public class IDeaMgr extends BaseMgr {
    private final HashMap<Long, User> userCache = new HashMap<>();

    IDeaMgr() {
        super("RPC-IDeaMgr");
    }

    @Override
    void init(Context context) {
        super.init(context);
    }

    /** An answer not yet on the server carries a local state above 0. */
    public static boolean isLocal(Answer answer) {
        return answer != null && answer.getLocal() != null && answer.getLocal() > 0;
    }

    public static boolean isLocal(int local) {
        return local > 0;
    }

    public static boolean isLocal(ContentData data) {
        return data != null && data.getLocal() != null && isLocal(data.getLocal());
    }

    /** Deleted by the system, the user or the host (IIdea.Status). */
    public static boolean isDeleted(int status) {
        return status == IIdea.Status.DELETE || status == IIdea.Status.USER_DELETE || status == IIdea.Status.HOST_DELETED;
    }

    public static boolean isCommentDeleted(Comment comment) {
        return comment != null && comment.getStatus() != null && isDeleted(comment.getStatus());
    }

    public static boolean isReplyDeleted(Reply reply) {
        return reply != null && reply.getStatus() != null && isDeleted(reply.getStatus());
    }

    /** The user from the cache, else from IdeaUserDao. */
    public User findUserData(long uid) {
        synchronized (userCache) {
            User user = userCache.get(uid);
            if (user == null) {
                user = IdeaUserDao.Instance().queryUser(uid);
                if (user != null) {
                    userCache.put(uid, user);
                }
            }
            return user;
        }
    }

    public Question getQuestion(long qid) {
        return IdeaQuestionDetailDao.Instance().queryQuestion(qid);
    }

    public void saveQuestionToCache(Question question) {
        if (question == null || question.getQid() == null) {
            return;
        }
        if (IdeaQuestionDetailDao.Instance().updateQuestion(question) <= 0) {
            IdeaQuestionDetailDao.Instance().insertQuestion(question);
        }
    }

    public int requestCommentList(final long aid, int count, long startId, long listId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("aid", aid);
        if (count > 0) {
            params.put("count", count);
        }
        if (startId > 0) {
            params.put("startId", startId);
        }
        if (listId > 0) {
            params.put("listId", listId);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                bundle.putLong("key_aid", aid);
            }
        };
        return mRPCClient.runGetHttps(IIdea.APIPATH_IDEA_COMMENT_LIST, params, CommentListRes.class, listener, null);
    }

    public int requestReplyList(final long commentId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("cid", commentId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                bundle.putLong("community_comment_id", commentId);
            }
        };
        return mRPCClient.runGetHttps(IIdea.APIPATH_IDEA_REPLY_LIST, params, ReplyListRes.class, listener, null);
    }

    public int requestAddComment(Comment comment) {
        final long aid = comment != null && comment.getAid() != null ? comment.getAid() : 0;
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                bundle.putLong("key_aid", aid);
            }
        };
        return mRPCClient.runPostHttps(IIdea.APIPATH_IDEA_COMMENT_ADD, null, comment, CommentRes.class, listener);
    }

    /** A comment (and its replies, replyNum) deleted by its writer; opt deletes as operator. */
    public int requestDeleteComment(long aid, long commentId, int replyNum) {
        return deleteComment(IIdea.APIPATH_IDEA_COMMENT_DELETE, aid, commentId, replyNum, false);
    }

    public int requestOptCommentDelete(long aid, long commentId, int replyNum, boolean deeply) {
        return deleteComment(IIdea.APIPATH_IDEA_OPT_COMMENT_DELETE, aid, commentId, replyNum, deeply);
    }

    private int deleteComment(String path, final long aid, final long commentId, final int replyNum, boolean deeply) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("cid", commentId);
        if (deeply) {
            params.put("deeply", true);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                bundle.putLong("key_aid", aid);
                bundle.putLong("community_comment_id", commentId);
                bundle.putInt("reply_num", replyNum);
            }
        };
        return mRPCClient.runPostHttps(path, params, null, CommonRes.class, listener);
    }

    public int requestDeleteReply(long aid, long commentId, long replyId) {
        return deleteReply(IIdea.APIPATH_IDEA_REPLY_DELETE, aid, commentId, replyId, false);
    }

    public int requestOptReplyDelete(long aid, long commentId, long replyId, boolean deeply) {
        return deleteReply(IIdea.APIPATH_IDEA_OPT_REPLY_DELETE, aid, commentId, replyId, deeply);
    }

    private int deleteReply(String path, final long aid, final long commentId, final long replyId, boolean deeply) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("rid", replyId);
        if (deeply) {
            params.put("deeply", true);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                bundle.putLong("key_aid", aid);
                bundle.putLong("community_comment_id", commentId);
                bundle.putLong("community_reply_id", replyId);
            }
        };
        return mRPCClient.runPostHttps(path, params, null, CommonRes.class, listener);
    }

    public int requestCommentLike(final long commentId, final boolean like, final long aid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("cid", commentId);
        params.put("status", like ? IIdea.LikeStatus.LIKE : IIdea.LikeStatus.UNLIKE);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                bundle.putLong("key_aid", aid);
                bundle.putLong("community_comment_id", commentId);
                bundle.putBoolean("community_comment_like", like);
            }
        };
        return mRPCClient.runPostHttps(IIdea.APIPATH_IDEA_COMMENT_LIKE_UPDATE, params, null, CommonRes.class, listener);
    }

    /** status is IIdea.LikeStatus (1 like, 2 unlike). */
    public int requestLikeAnswer(final long qid, final long aid, final int status) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("qid", qid);
        params.put("aid", aid);
        params.put("status", status);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                bundle.putLong("key_qid", qid);
                bundle.putLong("key_aid", aid);
                bundle.putInt("key_like_status", status);
            }
        };
        return mRPCClient.runPostHttps(IIdea.APIPATH_IDEA_ANSWER_LIKE_UPDATE, params, null, CommonRes.class, listener);
    }

    /** Puts the user on the operators' black list. */
    public int requestBlackUser(final long uid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                bundle.putLong("uid", uid);
            }
        };
        return mRPCClient.runPostHttps(IIdea.APIPATH_IDEA_OPT_BLACK_USER_ADD, params, null, CommonRes.class, listener);
    }

    public void updateUserDataCache(User user) {
        if (user != null && user.getUid() != null) {
            synchronized (userCache) {
                userCache.put(user.getUid(), user);
            }
        }
    }

    public void updateUser(User user) {
        if (user == null) {
            return;
        }
        updateUserDataCache(user);
        if (IdeaUserDao.Instance().updateUser(user) <= 0) {
            IdeaUserDao.Instance().insertUser(user);
        }
    }

    public void clearAll() {
        synchronized (userCache) {
            userCache.clear();
        }
        IdeaUserDao.Instance().deleteAll();
        IdeaQuestionDao.Instance().deleteAll();
        IdeaQuestionDetailDao.Instance().deleteAll();
        IdeaUploadAnswerDao.Instance().deleteAll();
    }
}
