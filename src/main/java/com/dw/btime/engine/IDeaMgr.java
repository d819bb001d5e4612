/*
 * Runs the question-and-answer feature: it builds the requests for questions, answers, comments,
 * replies, likes and reports, and keeps their local state. Each request goes through mRPCClient
 * with a listener whose afterResponse copies ids and flags into the reply's bundle, and whose
 * onResponse, where there is one, updates caches. Users are cached in memory in front of
 * IdeaUserDao, question lists are kept per kind and puid, and one paging cursor is kept for the
 * answers of the question last loaded. Answers written here are queued in IdeaUploadAnswerDao and
 * sent by a lazily built IdeaAnswerUploader. Each shared collection is its own lock, and the
 * detail cursor and the uploader share the manager's own monitor.
 */
package com.dw.btime.engine;

import android.content.Context;

import android.os.Bundle;

import com.bravero.webser.commons.api.CommonRes;
import com.dw.btime.dto.idea.IIdea;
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

import android.os.Message;

import com.bravero.webser.audit.api.IAudit;
import com.dw.btime.dto.audit.Complain;
import com.dw.btime.dto.idea.AnswerItem;
import com.dw.btime.dto.idea.AnswerRes;
import com.dw.btime.dto.idea.IdeaItemListRes;
import com.dw.btime.dto.idea.QuestionRes;
import com.dw.btime.dto.idea.SearchSameQuestionListRes;
import com.dw.btime.dto.idea.UserIdeaItemListRes;
import com.dw.btime.goodidea.IdeaAnswerUploader;
import com.dw.btime.goodidea.answer.AnswerRequestItem;
import com.dw.btime.util.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.HashMap;

/**
 * Questions and answers ("good idea"): users, questions and answers waiting for upload, cached
 * in the idea DAOs and, for users, in memory.
 */
public class IDeaMgr extends BaseMgr {
    /**
     * Memory layer in front of IdeaUserDao, keyed by uid; every read and write synchronizes on the
     * map itself.
     */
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
        // A null answer or a null local state counts as not local, so 0, negative values and
        // missing values all mean the answer is on the server.
        return answer != null && answer.getLocal() != null && answer.getLocal() > 0;
    }

    public static boolean isLocal(int local) {
        return local > 0;
    }

    public static boolean isLocal(ContentData data) {
        // Delegates to the int overload, so the "above 0" rule lives in one place.
        return data != null && data.getLocal() != null && isLocal(data.getLocal());
    }

    /** Deleted by the system, the user or the host (IIdea.Status). */
    public static boolean isDeleted(int status) {
        // Any status other than these three, including a null status checked by the callers below,
        // counts as not deleted.
        return status == IIdea.Status.DELETE || status == IIdea.Status.USER_DELETE || status == IIdea.Status.HOST_DELETED;
    }

    public static boolean isCommentDeleted(Comment comment) {
        // A null comment or a null status returns false, so callers can test list entries without
        // their own null checks.
        return comment != null && comment.getStatus() != null && isDeleted(comment.getStatus());
    }

    public static boolean isReplyDeleted(Reply reply) {
        return reply != null && reply.getStatus() != null && isDeleted(reply.getStatus());
    }

    /** The user from the cache, else from IdeaUserDao. */
    public User findUserData(long uid) {
        // The DAO lookup runs while the lock is held, so a second thread asking for the same uid
        // waits and then finds it cached instead of loading it again.
        synchronized (userCache) {
            User user = userCache.get(uid);
            if (user == null) {
                user = IdeaUserDao.Instance().queryUser(uid);
                // A null from the DAO is not cached, so a uid missing from the table is looked up
                // in the table again on every call.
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
        // Without a qid the question has no row key, so it is dropped silently.
        if (question == null || question.getQid() == null) {
            return;
        }
        // Upsert: update returns the rows changed, and 0 or less means no row exists yet. For a
        // new qid the update gives 0 and the insert runs; for a known qid only the update runs.
        if (IdeaQuestionDetailDao.Instance().updateQuestion(question) <= 0) {
            IdeaQuestionDetailDao.Instance().insertQuestion(question);
        }
    }

    public int requestCommentList(final long aid, int count, long startId, long listId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("aid", aid);
        // Each paging value is sent only when positive, so a call with count 0, startId 0 and
        // listId 0 sends the aid alone.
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
                // The aid is put into the reply's bundle under key_aid so the reply can be matched
                // to the answer whose comments it holds.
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
                // This reply carries the comment id under "community_comment_id", the same key the
                // delete, like and add-reply replies use.
                bundle.putLong("community_comment_id", commentId);
            }
        };
        return mRPCClient.runGetHttps(IIdea.APIPATH_IDEA_REPLY_LIST, params, CommentRes.class, listener, null);
    }

    public int requestAddComment(Comment comment) {
        // A null comment or a null aid puts 0 into the bundle; the comment object is still sent as
        // the request body.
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

    /**
     * Shared by the writer and operator paths; the writer path always passes false, so it sends
     * cid alone. replyNum never goes to the server and only travels in the reply's bundle.
     */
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

    /**
     * Same shape as deleteComment, keyed by rid; aid and commentId are not sent and only go into
     * the bundle next to the reply id.
     */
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
        // The boolean becomes an IIdea.LikeStatus value for the server, while the bundle keeps the
        // boolean under "community_comment_like".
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
                // The bundle key here is a bare "uid", without the key_ prefix the other replies
                // use.
                bundle.putLong("uid", uid);
            }
        };
        return mRPCClient.runPostHttps(IIdea.APIPATH_IDEA_OPT_BLACK_USER_ADD, params, null, CommonRes.class, listener);
    }

    public void updateUserDataCache(User user) {
        // A user without a uid cannot be keyed, so it is ignored.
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
        // The memory cache changes first, so findUserData returns the new user even if the table
        // write that follows fails. The table write is the same update-then-insert upsert as
        // saveQuestionToCache.
        updateUserDataCache(user);
        if (IdeaUserDao.Instance().updateUser(user) <= 0) {
            IdeaUserDao.Instance().insertUser(user);
        }
    }

    /**
     * The user cache is emptied under its own lock before the four tables are wiped; the question
     * lists, the detail cursor and the deleted-answer keys are not cleared here.
     */
    public void clearAll() {
        synchronized (userCache) {
            userCache.clear();
        }
        IdeaUserDao.Instance().deleteAll();
        IdeaQuestionDao.Instance().deleteAll();
        IdeaQuestionDetailDao.Instance().deleteAll();
        IdeaUploadAnswerDao.Instance().deleteAll();
    }

    // ==== hot and newest lists
    /** The question list reply (IdeaItemListRes) with its questions. */
    static class IdeaListRes extends IdeaItemListRes {
        /**
         * list is one page of questions; waitAnswerQuestions is read only when a hot list is
         * refreshed.
         */
        List<Question> list;
        List<Question> waitAnswerQuestions;
    }

    private static final int LIST_HOT = 0;
    private static final int LIST_NEWEST = 1;
    /**
     * Keyed by kind and puid joined with "_": the hot list for puid 7 is "0_7" and the newest list
     * is "1_7". The map also serves as the lock for hotRequestCache, newestRequestCache and
     * hotWaiting.
     */
    private final HashMap<String, List<Question>> ideaLists = new HashMap<>();
    /**
     * Holds only the page from the latest hot reply, not the merged list kept in ideaLists.
     */
    private List<Question> hotRequestCache;
    private List<Question> newestRequestCache;
    private List<Question> hotWaiting;
    /**
     * Read and written without a lock, unlike the list fields above.
     */
    private int waitForYourAnswerIndex;

    private int requestIdeas(final int kind, final int puid, int startIndex, long startId, long listId, final boolean refresh) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", kind);
        params.put("puid", puid);
        // A refresh sends only type and puid; the cursor values are sent only for a following
        // page.
        if (!refresh) {
            params.put("startIndex", startIndex);
            params.put("startId", startId);
            params.put("listId", listId);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
                if (rc != 0 || data == null) {
                    return;
                }
                IdeaListRes res = (IdeaListRes) data;
                // A missing list is treated as an empty page, so an empty reply to a refresh still
                // replaces the stored list with an empty one.
                List<Question> page = res.list == null ? new ArrayList<Question>() : res.list;
                synchronized (ideaLists) {
                    String k = kind + "_" + puid;
                    // A refresh, or the first reply for this key, starts a new list; otherwise the
                    // page is appended to the stored list in place. Example: 20 stored questions
                    // plus a next page of 10 gives the same list object with 30; a refresh with 10
                    // gives a new list of 10.
                    List<Question> all = refresh || ideaLists.get(k) == null ? new ArrayList<Question>() : ideaLists.get(k);
                    all.addAll(page);
                    ideaLists.put(k, all);
                    // hotWaiting is replaced only by a hot refresh, so paging further keeps the
                    // waiting questions from the last refresh.
                    if (kind == LIST_HOT) {
                        hotRequestCache = page;
                        if (refresh) {
                            hotWaiting = res.waitAnswerQuestions;
                        }
                    } else {
                        newestRequestCache = page;
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                // The refresh flag in the bundle tells a reloaded list from an appended page.
                bundle.putBoolean("refresh", refresh);
            }
        };
        return mRPCClient.runGetHttps(IIdea.APIPATH_IDEA_QUESTION_LIST, params, IdeaListRes.class, listener, null);
    }

    public int requestHotIdeas(int puid, int startIndex, long startId, long listId, boolean refresh) {
        return requestIdeas(LIST_HOT, puid, startIndex, startId, listId, refresh);
    }

    public int requestNewestIdeas(int puid, int startIndex, long startId, long listId, boolean refresh) {
        return requestIdeas(LIST_NEWEST, puid, startIndex, startId, listId, refresh);
    }

    /**
     * Returns the stored list object itself, which later replies keep appending to; it is null
     * until a reply for this puid has succeeded.
     */
    public List<Question> getHotIdeas(int puid) {
        synchronized (ideaLists) {
            return ideaLists.get(LIST_HOT + "_" + puid);
        }
    }

    public List<Question> getNewestIdeas(int puid) {
        synchronized (ideaLists) {
            return ideaLists.get(LIST_NEWEST + "_" + puid);
        }
    }

    /**
     * Both request caches hold the page from whichever reply came last, whether it was a refresh
     * or a following page.
     */
    public List<Question> getHotIdeasRequestCache() {
        synchronized (ideaLists) {
            return hotRequestCache;
        }
    }

    public List<Question> getNewestIdeasRequestCache() {
        synchronized (ideaLists) {
            return newestRequestCache;
        }
    }

    public List<Question> getHotWaitingQuestions() {
        synchronized (ideaLists) {
            return hotWaiting;
        }
    }

    public int getWaitForYourAnswerIndex() {
        return waitForYourAnswerIndex;
    }

    public void setWaitForYourAnswerIndex(int index) {
        waitForYourAnswerIndex = index;
    }

    /** refresh: the first page (the reply's bundle carries it as "refresh"); else the page after the cursor. */
    public int requestUserQuestionList(int startIndex, long startId, long listId, final boolean refresh) {
        HashMap<String, Object> params = new HashMap<>();
        // As in requestIdeas, a refresh omits the three cursor values.
        if (!refresh) {
            params.put("startIndex", startIndex);
            params.put("startId", startId);
            params.put("listId", listId);
        }
        return mRPCClient.runGetHttps(IIdea.APIPATH_IDEA_USER_QUESTION_LIST_GET, params, UserIdeaItemListRes.class, new Listener() {
            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                bundle.putBoolean("refresh", refresh);
            }
        }, null);
    }

    public int requestSameQuestion(String content) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("content", content);
        // The base Listener puts nothing into the bundle, so this reply carries no extra keys.
        return mRPCClient.runGetHttps(IIdea.APIPATH_IDEA_SEARCH_SAME_QUESTION_GET, params, SearchSameQuestionListRes.class, new Listener(), null);
    }

    public int requestAddQuestion(Question question) {
        return mRPCClient.runPostHttps(IIdea.APIPATH_IDEA_QUESTION_ADD, null, question, QuestionRes.class, new Listener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
                // Only a successful reply with data is cached, and saveQuestionToCache skips it if
                // the question or its qid is null.
                if (rc == 0 && data != null) {
                    saveQuestionToCache(((QuestionRes) data).getQuestion());
                }
            }
        });
    }

    /** A listener that only lets the reply be posted. */
    private static class Listener implements CloudCommand.OnResponseListener {
        @Override
        public void onResponse(int requestId, int rc, Object data) {
        }

        @Override
        public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
        }
    }

    // ==== question detail and its answer pages
    private long detailQid;
    /**
     * With detailQid these form the paging cursor for one question's answers. Every access holds
     * the manager's own monitor, the one its synchronized methods take.
     */
    private long detailListId;
    private long detailStartId;
    private long detailStartIndex;
    private boolean detailHasMore;

    /** The first page of the question's answers, or the page after the given position. */
    public int requestQuestionDetail(final long qid, long listId, long startId, long startIndex) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("qid", qid);
        // One positive value is enough to send all three. Example: listId 5 with startId 0 and
        // startIndex 0 sends all three, the zeros included; all zeros sends qid alone.
        if (listId > 0 || startId > 0 || startIndex > 0) {
            params.put("listId", listId);
            params.put("startId", startId);
            params.put("startIndex", startIndex);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
                if (rc != 0 || data == null) {
                    return;
                }
                QuestionRes res = (QuestionRes) data;
                // The question is cached before the cursor changes, and the cursor is replaced on
                // every successful reply from either overload.
                saveQuestionToCache(res.getQuestion());
                synchronized (IDeaMgr.this) {
                    detailQid = qid;
                    // Missing cursor values become 0, so a later paging call with all zeros asks
                    // with qid alone.
                    detailListId = res.getListId() == null ? 0 : res.getListId();
                    detailStartId = res.getStartId() == null ? 0 : res.getStartId();
                    detailStartIndex = res.getStartIndex() == null ? 0 : res.getStartIndex();
                    // More pages exist only when startId is present and not negative: 0 or 120
                    // give true, -1 or null give false.
                    detailHasMore = res.getStartId() != null && res.getStartId() >= 0;
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                bundle.putLong("key_qid", qid);
            }
        };
        return mRPCClient.runGetHttps(IIdea.APIPATH_IDEA_QUESTION_DETAIL_GET, params, QuestionRes.class, listener, null);
    }

    /** The next page of the question last loaded. */
    public synchronized int requestQuestionDetail(long qid) {
        // A different qid starts from the first page, because the stored cursor belongs to another
        // question. The cursor moves only when a reply arrives, so two calls before a reply send
        // the same cursor.
        if (qid != detailQid) {
            return requestQuestionDetail(qid, 0, 0, 0);
        }
        return requestQuestionDetail(qid, detailListId, detailStartId, detailStartIndex);
    }

    public synchronized boolean isAnswerListHasMore() {
        return detailHasMore;
    }

    public synchronized void clearAnswerListLoadMoreInfo() {
        // After this reset the next requestQuestionDetail(qid) starts from the first page for any
        // qid other than 0.
        detailQid = 0;
        detailListId = 0;
        detailStartId = 0;
        detailStartIndex = 0;
        detailHasMore = false;
    }

    public int requestAnswerDetail(final long qid, final long aid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("qid", qid);
        params.put("aid", aid);
        // Uses the same detail path as requestQuestionDetail, but its listener does not override
        // onResponse, so neither the question cache nor the paging cursor changes.
        CloudCommand.OnResponseListener listener = new Listener() {
            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                bundle.putLong("key_qid", qid);
                bundle.putLong("key_aid", aid);
            }
        };
        return mRPCClient.runGetHttps(IIdea.APIPATH_IDEA_QUESTION_DETAIL_GET, params, QuestionRes.class, listener, null);
    }

    // the answers a question screen pages through, by the time it was opened
    private final HashMap<Long, List<AnswerRequestItem>> answerRequestItems = new HashMap<>();

    /**
     * Pages of items are appended to the list for the key, creating it on first use; a null list
     * is ignored.
     */
    public void addAnswerRequestItem(long key, List<AnswerRequestItem> items) {
        if (items == null) {
            return;
        }
        synchronized (answerRequestItems) {
            List<AnswerRequestItem> list = answerRequestItems.get(key);
            if (list == null) {
                list = new ArrayList<>();
                answerRequestItems.put(key, list);
            }
            list.addAll(items);
        }
    }

    public void addAnswerRequestItem(long key, int index, AnswerRequestItem item) {
        synchronized (answerRequestItems) {
            List<AnswerRequestItem> list = answerRequestItems.get(key);
            if (list == null) {
                list = new ArrayList<>();
                answerRequestItems.put(key, list);
            }
            // The index is clamped into the list's range. With 3 items, index 10 becomes 3 and
            // appends, and index -2 becomes 0 and prepends.
            list.add(Math.max(0, Math.min(index, list.size())), item);
        }
    }

    public List<AnswerRequestItem> getAnswerRequestItems(long key) {
        synchronized (answerRequestItems) {
            // Returns the stored list itself, or null when nothing was added for the key.
            return answerRequestItems.get(key);
        }
    }

    public void clearAnswerRequestItems(long key) {
        synchronized (answerRequestItems) {
            answerRequestItems.remove(key);
        }
    }

    // ==== likes and reports
    private static void post(String name, Message msg) {
        // Delivers the message by name through the engine's message looper; nothing goes to the
        // server here.
        BTEngine.singleton().getMessageLooper().sendMessage(name, msg);
    }

    public void sendLikeStatusUpdate(long qid, long aid, int likeStatus) {
        Message msg = Message.obtain();
        msg.getData().putLong("key_qid", qid);
        msg.getData().putLong("key_aid", aid);
        msg.getData().putInt("key_like_status", likeStatus);
        // Only a local notice of the new state; the server change is made through
        // requestLikeAnswer.
        post("local_like_update", msg);
    }

    public void sendCommentLikeStatusUpdate(long aid, long cid, boolean like) {
        Message msg = Message.obtain();
        msg.getData().putLong("key_aid", aid);
        msg.getData().putLong("key_cid", cid);
        // The comment id travels under "key_cid" here, not the "community_comment_id" the server
        // replies use.
        msg.getData().putBoolean("key_like_status", like);
        post("local_comment_like_update", msg);
    }

    /** Reports a comment (source 1) or a reply (source 2) of an answer. */
    public int complainCommentOrReply(long id, boolean reply) {
        Complain complain = new Complain();
        complain.setUid(id);
        // The reporter is the user id that the user manager holds at the time of the call.
        complain.setReporter(BTEngine.singleton().getUserMgr().getUID());
        complain.setSource(reply ? 2 : 1);
        return mRPCClient.runPostHttps(IAudit.APIPATH_AUDIT_COMPLAIN_ADD, null, complain, CommonRes.class, new Listener());
    }

    public int requestAddReply(Reply reply, final long aid, final long commentId, final boolean fromTreasury) {
        return mRPCClient.runPostHttps(IIdea.APIPATH_IDEA_REPLY_ADD, null, reply, CommentRes.class, new Listener() {
            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                bundle.putLong("key_aid", aid);
                bundle.putLong("community_comment_id", commentId);
                // from_treasury is not sent and only travels in the reply's bundle next to the
                // ids.
                bundle.putBoolean("from_treasury", fromTreasury);
            }
        });
    }

    private static final long ACTIVE_MOM_GID = 3003L;

    /** Leaves the active-mothers message group. */
    public int requestExitActiveMom() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("gid", ACTIVE_MOM_GID);
        return mRPCClient.runPostHttps("/msg/group/remove/by/gid", params, null, CommonRes.class, new Listener());
    }

    /** Uploads a picture for a comment; the listener gets the file data. */
    public int uploadImg(String path, CommunityMgr.FileUploadListener listener) {
        // Delegates fully to CommunityMgr, so the upload and its callbacks follow that manager's
        // rules.
        return BTEngine.singleton().getCommunityMgr().uploadImg(path, listener);
    }

    public boolean ifSawOverlay() {
        // Reads the "saw_overlay" flag from the "idea_mgr" preferences; it is false until
        // setHaveSawOverlay has run.
        return BTEngine.singleton().getContext().getSharedPreferences("idea_mgr", Context.MODE_PRIVATE).getBoolean("saw_overlay", false);
    }

    public void setHaveSawOverlay() {
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        BTEngine.singleton().getContext().getSharedPreferences("idea_mgr", Context.MODE_PRIVATE).edit().putBoolean("saw_overlay", true).apply();
    }

    // ==== answers waiting for upload
    private IdeaAnswerUploader answerUploader;
    /**
     * Keys are qid and aid joined with "_", so qid 12 and aid 34 give "12_34"; the set lives only
     * in memory.
     */
    private final HashSet<String> deletedAnswers = new HashSet<>();

    /**
     * Synchronized so that two first callers cannot build two uploaders; it shares the monitor
     * with the detail cursor.
     */
    private synchronized IdeaAnswerUploader uploader() {
        if (answerUploader == null) {
            answerUploader = new IdeaAnswerUploader(BTEngine.singleton().getContext());
        }
        return answerUploader;
    }

    public void startUpload() {
        uploader().start();
    }

    /** Stores the answer as local (its row id becomes its aid) and starts the upload; the aid, or -1. */
    public long addIdeaAnswerToUploadTask(Answer answer) {
        if (answer == null) {
            return -1;
        }
        // The local state is set before the insert, so the stored row is already marked for
        // upload.
        answer.setLocal(1);
        if (IdeaUploadAnswerDao.Instance().insertAnswer(answer) < 0) {
            return -1;
        }
        IdeaUploadAnswerDao.Instance().updateAnswer(answer);
        startUpload();
        // Returns -1 when the insert fails or when the answer still has no aid after it.
        return answer.getAid() == null ? -1 : answer.getAid();
    }

    public void reuploadAnswer(Answer answer) {
        if (answer == null) {
            return;
        }
        answer.setLocal(1);
        // Puts the answer back to local state 1 with a retry count of 0 before storing it and
        // starting the upload again.
        answer.setRetryCount(0);
        IdeaUploadAnswerDao.Instance().updateAnswer(answer);
        startUpload();
    }

    public void deleteAnswer(Answer answer) {
        if (answer == null) {
            return;
        }
        // The uploader is told first, then the row is removed; calling uploader() here builds the
        // uploader if it does not exist yet.
        uploader().deleteAnswer(answer);
        IdeaUploadAnswerDao.Instance().delete(answer);
    }

    /** Deletes an answer on the server. */
    public int deleteAnswer(final long qid, final long aid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("qid", qid);
        params.put("aid", aid);
        return mRPCClient.runPostHttps(IIdea.APIPATH_IDEA_ANSWER_DELETE, params, null, CommonRes.class, new Listener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
                // Only on rc 0 is the key recorded and any upload row with that aid removed; a
                // failed delete leaves both untouched.
                if (rc == 0) {
                    synchronized (deletedAnswers) {
                        deletedAnswers.add(qid + "_" + aid);
                    }
                    IdeaUploadAnswerDao.Instance().delete(aid);
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                bundle.putLong("key_qid", qid);
                bundle.putLong("key_aid", aid);
            }
        });
    }

    /**
     * True only for deletions that succeeded through deleteAnswer(qid, aid) while this manager has
     * existed.
     */
    public boolean isAnswerDeleted(long qid, long aid) {
        synchronized (deletedAnswers) {
            return deletedAnswers.contains(qid + "_" + aid);
        }
    }

    /** Answers already on the server leave the upload table. */
    public void deleteDoneAnswers() {
        List<Answer> list = IdeaUploadAnswerDao.Instance().queryAllAnswers();
        if (list != null) {
            for (Answer a : list) {
                // Rows whose local state is null, 0 or negative count as uploaded and are removed;
                // local rows stay.
                if (a != null && !isLocal(a)) {
                    IdeaUploadAnswerDao.Instance().delete(a);
                }
            }
        }
    }

    public Answer getAnswerFromUpload(long aid) {
        return IdeaUploadAnswerDao.Instance().queryAnswer(aid);
    }

    public Answer getAnswerFromUpload(long qid, long aid) {
        return IdeaUploadAnswerDao.Instance().queryAnswer(qid, aid);
    }

    /** The local answer is replaced by the one the server gave back (or kept with its new state). */
    public void updateAnswer(Answer local, Answer remote) {
        if (remote == null) {
            return;
        }
        // The local row is removed only when the server's answer is a different object and the row
        // for the local aid still exists. Then the server's answer is upserted. Example: a local
        // row keyed by its row id and a server answer with another aid leave one row, the
        // server's.
        if (remote != local && local != null && IdeaUploadAnswerDao.Instance().queryAnswer(local.getAid()) != null) {
            IdeaUploadAnswerDao.Instance().delete(local);
        }
        if (IdeaUploadAnswerDao.Instance().updateAnswer(remote) <= 0) {
            IdeaUploadAnswerDao.Instance().insertAnswer(remote);
        }
    }

    public void updateAnswerStatus(long aid, int local) {
        Answer answer = IdeaUploadAnswerDao.Instance().queryAnswer(aid);
        // If no row has this aid, nothing happens.
        if (answer != null) {
            answer.setLocal(local);
            IdeaUploadAnswerDao.Instance().updateAnswer(answer);
        }
    }

    public int requestAddAnswer(Answer answer, CloudCommand.OnResponseListener listener) {
        // The caller's listener handles the reply entirely; nothing is cached or recorded here.
        return mRPCClient.runPostHttps(IIdea.APIPATH_IDEA_ANSWER_ADD, null, answer, AnswerRes.class, listener);
    }

    /** {uploading, failed} counts of local answers. */
    public int[] getAnswerLocalState() {
        int[] state = new int[2];
        List<Answer> list = IdeaUploadAnswerDao.Instance().queryLocalAnswerList();
        if (list != null) {
            for (Answer a : list) {
                if (a != null && a.getLocal() != null) {
                    // State 3 counts as failed and every other non-null state as uploading; null
                    // states are skipped. Example: states 1, 3, 2, 3 give {2, 2}.
                    state[a.getLocal() == 3 ? 1 : 0]++;
                }
            }
        }
        return state;
    }

    private List<Question> questionsOf(boolean failed) {
        List<Question> out = new ArrayList<>();
        // For failed answers the local list is read and kept to state 3; otherwise all rows are
        // read and only non-local ones are kept.
        List<Answer> list = failed ? IdeaUploadAnswerDao.Instance().queryLocalAnswerList() : IdeaUploadAnswerDao.Instance().queryAllAnswers();
        if (list == null) {
            return out;
        }
        for (Answer a : list) {
            if (a == null || a.getQid() == null || (failed ? a.getLocal() == null || a.getLocal() != 3 : isLocal(a))) {
                continue;
            }
            // The question is looked up in the upload question table first, then in the detail
            // table; an answer whose question is in neither is skipped.
            Question q = IdeaQuestionDao.Instance().queryQuestionWithUpload(a.getQid());
            if (q == null) {
                q = getQuestion(a.getQid());
            }
            if (q == null) {
                continue;
            }
            AnswerItem item = new AnswerItem();
            // The answer becomes JSON in one AnswerItem that replaces the question's answer list,
            // so each answer yields its own Question entry, even when two answers share a qid.
            item.setData(GsonUtil.createGson().toJson(a));
            List<AnswerItem> items = new ArrayList<>();
            items.add(item);
            q.setAnswerList(items);
            out.add(q);
        }
        return out;
    }

    /** The questions of the answers whose upload failed, each with that answer. */
    public List<Question> getFailedAnswer() {
        return questionsOf(true);
    }

    /** The questions of the answers uploaded from here, each with that answer. */
    public List<Question> getNeedAddIdeas() {
        return questionsOf(false);
    }

    /** The content items of an answer, from its data. */
    public static List<ContentData> getContentData(Answer answer) {
        if (answer == null) {
            return null;
        }
        // Content items already set on the answer win over its data string; a parsed result is not
        // stored back, so each call parses again.
        if (answer.getContentDatas() != null) {
            return answer.getContentDatas();
        }
        if (answer.getData() == null) {
            return null;
        }
        try {
            return GsonUtil.createGson().fromJson(answer.getData(), new TypeToken<List<ContentData>>() {
            }.getType());
        } catch (Exception e) {
            // Data that does not parse as a content list returns null, as when there is no data.
            return null;
        }
    }

    /** Sets the answer's content items and stores it. */
    public static void saveContentData(Answer answer, List<ContentData> list) {
        if (answer == null) {
            return;
        }
        // The answer is stored with updateAnswer alone, without the insert fallback that
        // updateAnswer(local, remote) uses.
        answer.setContentDatas(list);
        IdeaUploadAnswerDao.Instance().updateAnswer(answer);
    }
}
