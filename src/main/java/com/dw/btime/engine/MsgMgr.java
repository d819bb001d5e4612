package com.dw.btime.engine;

import android.content.Context;

import com.bravero.webser.litclass.api.Activity;
import com.dw.btime.dto.msg.UserMsgGroupInfo;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.engine.dao.UserMsgDao;
import com.dw.btime.engine.dao.UserMsgGroupDao;
import com.dw.btime.util.GsonUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * User message groups and the messages in them, cached in memory and in UserMsgGroupDao /
 * UserMsgDao. A message's data is the JSON of its payload; little-class messages carry the
 * activity under "activity", parenting-task messages the task under "task".
 */
public class MsgMgr extends BaseMgr {
    private List<UserMsgGroupInfo> userMsgGroups;
    private List<UserMsg> userMsgs;

    MsgMgr() {
        super("RPC-MsgMgr");
    }

    @Override
    void init(Context context) {
        super.init(context);
    }

    public synchronized void deleteAll() {
        UserMsgGroupDao.Instance().deleteAll();
        UserMsgDao.Instance().deleteAll();
        resetMsgGroup();
    }

    public synchronized void resetMsgGroup() {
        userMsgGroups = null;
        userMsgs = null;
    }

    public synchronized List<UserMsgGroupInfo> getUserMsgGroups() {
        if (userMsgGroups == null) {
            userMsgGroups = UserMsgGroupDao.Instance().queryList();
        }
        return userMsgGroups;
    }

    public synchronized UserMsgGroupInfo getUserMsgGroupByBid(long bid) {
        List<UserMsgGroupInfo> groups = getUserMsgGroups();
        if (groups != null) {
            for (UserMsgGroupInfo group : groups) {
                if (group != null && group.getBid() != null && group.getBid() == bid) {
                    return group;
                }
            }
        }
        return null;
    }

    private synchronized List<UserMsg> getUserMsgs() {
        if (userMsgs == null) {
            userMsgs = UserMsgDao.Instance().queryList();
            if (userMsgs == null) {
                userMsgs = new ArrayList<>();
            }
        }
        return userMsgs;
    }

    public synchronized void addUserMsg(long gid, int type, UserMsg msg) {
        if (msg == null) {
            return;
        }
        msg.setGid(gid);
        msg.setGroupType(type);
        UserMsgDao.Instance().insert(msg);
        getUserMsgs().add(0, msg);
    }

    private static JsonObject dataOf(UserMsg msg) {
        try {
            if (msg != null && msg.getData() != null) {
                JsonElement e = JsonParser.parseString(msg.getData());
                if (e.isJsonObject()) {
                    return e.getAsJsonObject();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static long longOf(JsonObject obj, String name) {
        if (obj != null && obj.has(name) && obj.get(name).isJsonPrimitive()) {
            try {
                return obj.get(name).getAsLong();
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    private static JsonObject objOf(JsonObject obj, String name) {
        if (obj != null && obj.has(name) && obj.get(name).isJsonObject()) {
            return obj.getAsJsonObject(name);
        }
        return null;
    }

    private static boolean hasLitAct(UserMsg msg, long actid) {
        return longOf(objOf(dataOf(msg), "activity"), "actid") == actid;
    }

    public synchronized void deleteUserMsgByLitActIdInDb(long actid) {
        List<UserMsg> list = UserMsgDao.Instance().queryList();
        if (list != null) {
            for (UserMsg msg : list) {
                if (hasLitAct(msg, actid) && msg.getMid() != null) {
                    UserMsgDao.Instance().delete(msg.getMid());
                }
            }
        }
    }

    public synchronized void deleteUserMsgByLitActIdInCache(long actid) {
        if (userMsgs == null) {
            return;
        }
        Iterator<UserMsg> it = userMsgs.iterator();
        while (it.hasNext()) {
            if (hasLitAct(it.next(), actid)) {
                it.remove();
            }
        }
    }

    /** Puts the new activity into the message data; returns true when the message had it. */
    private static boolean replaceLitAct(UserMsg msg, Activity activity, Gson gson) {
        return replaceAct(msg, activity.getActid(), activity, gson);
    }

    private static boolean replaceAct(UserMsg msg, Long actid, Object activity, Gson gson) {
        JsonObject data = dataOf(msg);
        if (actid == null || longOf(objOf(data, "activity"), "actid") != actid) {
            return false;
        }
        data.add("activity", gson.toJsonTree(activity));
        msg.setData(data.toString());
        return true;
    }

    public synchronized void updateUserMsgByLitActIdInDb(Activity activity) {
        if (activity == null) {
            return;
        }
        Gson gson = GsonUtil.createGson();
        List<UserMsg> list = UserMsgDao.Instance().queryList();
        if (list != null) {
            for (UserMsg msg : list) {
                if (replaceLitAct(msg, activity, gson)) {
                    UserMsgDao.Instance().update(msg);
                }
            }
        }
    }

    public synchronized void updateUserMsgByLitActIdInCache(Activity activity) {
        if (activity == null || userMsgs == null) {
            return;
        }
        Gson gson = GsonUtil.createGson();
        for (UserMsg msg : userMsgs) {
            replaceLitAct(msg, activity, gson);
        }
    }

    /** The same for messages about a timeline activity. */
    public synchronized void updateUserMsgByActIdInDb(com.dw.btime.dto.activity.Activity activity) {
        if (activity == null) {
            return;
        }
        Gson gson = GsonUtil.createGson();
        List<UserMsg> list = UserMsgDao.Instance().queryList();
        if (list != null) {
            for (UserMsg msg : list) {
                if (replaceAct(msg, activity.getActid(), activity, gson)) {
                    UserMsgDao.Instance().update(msg);
                }
            }
        }
    }

    public synchronized void updateUserMsgByActIdInCache(com.dw.btime.dto.activity.Activity activity) {
        if (activity == null || userMsgs == null) {
            return;
        }
        Gson gson = GsonUtil.createGson();
        for (UserMsg msg : userMsgs) {
            replaceAct(msg, activity.getActid(), activity, gson);
        }
    }

    /** Marks the task item in the message data done or not; returns true when it changed. */
    private static boolean setTaskItem(UserMsg msg, long taskId, int itemId, boolean complete) {
        JsonObject data = dataOf(msg);
        JsonObject task = objOf(data, "task");
        if (task == null || longOf(task, "taskId") != taskId || !task.has("items") || !task.get("items").isJsonArray()) {
            return false;
        }
        boolean changed = false;
        JsonArray items = task.getAsJsonArray("items");
        for (JsonElement e : items) {
            if (e.isJsonObject() && longOf(e.getAsJsonObject(), "itemId") == itemId) {
                e.getAsJsonObject().addProperty("complete", complete);
                changed = true;
            }
        }
        if (changed) {
            msg.setData(data.toString());
        }
        return changed;
    }

    public synchronized void updateUserMsgByTaskIdInDb(long bid, long taskId, int itemId, boolean complete) {
        List<UserMsg> list = UserMsgDao.Instance().queryList();
        if (list != null) {
            for (UserMsg msg : list) {
                if (setTaskItem(msg, taskId, itemId, complete)) {
                    UserMsgDao.Instance().update(msg);
                }
            }
        }
    }

    public synchronized void updateUserMsgByTaskIdInCache(long bid, long taskId, int itemId, boolean complete) {
        if (userMsgs == null) {
            return;
        }
        for (UserMsg msg : userMsgs) {
            setTaskItem(msg, taskId, itemId, complete);
        }
    }
}
