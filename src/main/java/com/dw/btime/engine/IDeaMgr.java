package com.dw.btime.engine;

import android.content.Context;

import com.dw.btime.dto.community.User;
import com.dw.btime.dto.idea.Answer;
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
