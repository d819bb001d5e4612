package com.dw.btime.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.bravero.webser.litclass.api.Activity;
import com.bravero.webser.msg.api.UserMsgGroupInfoRes;
import com.bravero.webser.msg.api.UserMsgListRes;
import com.bravero.webser.msg.api.InteractionGroupListRes;
import com.bravero.webser.remind.api.IRemind;
import com.bravero.webser.remind.api.RemindRes;
import com.bravero.webser.commons.api.CommonRes;
import com.dw.btime.dto.msg.InteractionGroup;
import com.dw.btime.engine.dao.LocalUserMsgDao;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.ViewUtils;
import com.bravero.webser.user.api.UserData;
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
import java.util.HashMap;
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
    private final HashMap<Long, UserData> msgUsers = new HashMap<>();
    private SharedPreferences prefs;
    private boolean needRefreshWhenAppResume;

    MsgMgr() {
        super("RPC-MsgMgr");
    }

    @Override
    void init(Context context) {
        super.init(context);
        prefs = context.getSharedPreferences("msg_mgr_preference", Context.MODE_PRIVATE);
    }

    private static String key(int type, long gid) {
        return type + "_" + gid;
    }

    // ---- unread counts, refresh times and read positions of the groups

    public int getUnReadCount(int type, long gid) {
        return prefs.getInt("unread_" + key(type, gid), 0);
    }

    public void setUnReadCount(int type, long gid, int count) {
        prefs.edit().putInt("unread_" + key(type, gid), Math.max(count, 0)).apply();
    }

    /** The unread messages of all groups. */
    public int getUnReadCountInAll() {
        int count = 0;
        for (String k : prefs.getAll().keySet()) {
            if (k.startsWith("unread_")) {
                count += prefs.getInt(k, 0);
            }
        }
        return count;
    }

    public long getAutoRefreshTime(int type, long gid) {
        return prefs.getLong("refresh_" + key(type, gid), 0);
    }

    public long getLastMenuRefreshTime(int type, long gid) {
        return prefs.getLong("menu_refresh_" + key(type, gid), 0);
    }

    public long getHistoryId(int type, long gid) {
        return prefs.getLong("history_" + key(type, gid), 0);
    }

    public void updateHistoryId(int type, long gid, long id) {
        prefs.edit().putLong("history_" + key(type, gid), id).apply();
    }

    public void setNeedRefreshWhenAppResume(boolean need) {
        needRefreshWhenAppResume = need;
    }

    public boolean isNeedRefreshWhenAppResume() {
        return needRefreshWhenAppResume;
    }

    // ---- groups and their messages

    public synchronized UserMsgGroupInfo getUserMsgGroup(int type, long gid) {
        List<UserMsgGroupInfo> groups = getUserMsgGroups();
        if (groups != null) {
            for (UserMsgGroupInfo g : groups) {
                if (g != null && g.getGid() != null && g.getGid() == gid && g.getGroupType() != null && g.getGroupType() == type) {
                    return g;
                }
            }
        }
        return null;
    }

    /** The stored messages of a group, newest first. */
    public synchronized List<UserMsg> getUserMsgList(long gid, int type) {
        List<UserMsg> list = new ArrayList<>();
        for (UserMsg m : getUserMsgs()) {
            if (m != null && m.getGid() != null && m.getGid() == gid && m.getGroupType() != null && m.getGroupType() == type) {
                list.add(m);
            }
        }
        return list;
    }

    /** The group's messages still waiting to be sent (local above 0). */
    public synchronized List<UserMsg> getLocalMsgList(long gid, int type) {
        List<UserMsg> list = new ArrayList<>();
        for (UserMsg m : getUserMsgList(gid, type)) {
            if (m.getLocal() != null && m.getLocal() > 0) {
                list.add(m);
            }
        }
        return list;
    }

    /** A message written here (local) is stored for the uploader, which then starts. */
    public boolean addUserMsg(UserMsg msg) {
        if (msg == null) {
            return false;
        }
        if (LocalUserMsgDao.isLocal(msg)) {
            if (LocalUserMsgDao.Instance().insert(msg) <= 0) {
                return false;
            }
            synchronized (this) {
                getUserMsgs().add(0, msg);
            }
            startUpload();
            return true;
        }
        addUserMsg(msg.getGid() == null ? 0 : msg.getGid(), msg.getGroupType() == null ? 0 : msg.getGroupType(), msg);
        return true;
    }

    // ---- sending the user's own messages

    private UserMsgUploader uploader;

    public synchronized void startUpload() {
        if (uploader == null) {
            uploader = new UserMsgUploader(BTEngine.singleton().getContext());
        }
        uploader.start();
    }

    /** A message whose sending failed is queued again. */
    public void reUpload(long id) {
        UserMsg msg = LocalUserMsgDao.Instance().query(id);
        if (msg != null) {
            msg.setLocal(1);
            LocalUserMsgDao.Instance().update(msg);
            startUpload();
        }
    }

    // ---- remind counts kept by the server

    /** Unread counts of one type ("all", "news", ...); the reply (RemindRes) goes out under the path. */
    public int getUnreadCount(final String type, final boolean background) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                bundle.putString("type", type);
                bundle.putBoolean("background", background);
            }
        };
        return mRPCClient.runGetHttps(IRemind.APIPATH_UNREAD_COUNT_GET, params, RemindRes.class, listener, null);
    }

    /** The server forgets the unread count of the type (for the baby id, 0 for none). */
    public int resetUnreadCount(final String type, long id) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        if (id != 0) {
            params.put("id", id);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
                if (rc == 0 && IRemind.TYPE_NEWS.equals(type)) {
                    BTEngine.singleton().getConfig().setUnreadNewsCount(0);
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                bundle.putString("type", type);
            }
        };
        return mRPCClient.runPostHttps(IRemind.APIPATH_UNREAD_COUNT_RESET, params, null, CommonRes.class, listener);
    }

    public int getNewsCount() {
        return BTEngine.singleton().getConfig().getUnreadNewsCount();
    }

    // ---- interaction messages (likes, follows, comments), kept in memory by group type

    private final HashMap<Integer, List<UserMsg>> interactionLists = new HashMap<>();
    private final HashMap<Integer, Long> interactionTimes = new HashMap<>();

    public List<UserMsg> getInteractionList(int groupType) {
        synchronized (interactionLists) {
            return interactionLists.get(groupType);
        }
    }

    public long getInteractionRefreshTime(int groupType) {
        synchronized (interactionLists) {
            Long t = interactionTimes.get(groupType);
            return t == null ? 0 : t;
        }
    }

    private void putInteractionList(int groupType, List<UserMsg> list) {
        synchronized (interactionLists) {
            interactionLists.put(groupType, list);
            interactionTimes.put(groupType, System.currentTimeMillis());
        }
    }

    public int refreshInteractionGroup(int type) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
                InteractionGroupListRes res = (InteractionGroupListRes) data;
                if (rc == 0 && res != null) {
                    BTEngine.singleton().getCommunityMgr().addUserListToCache(res.getCommUserList());
                }
                if (rc == 0 && res != null && res.getGroupList() != null) {
                    for (InteractionGroup g : res.getGroupList()) {
                        if (g != null && g.getGroupType() != null && g.getMsgList() != null) {
                            putInteractionList(g.getGroupType(), g.getMsgList());
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
            }
        };
        return mRPCClient.runGetHttps("/msg/interaction/group/get", params, InteractionGroupListRes.class, listener, null);
    }

    /** A page of 20 after startId; "status" in the reply tells content pages (true) from the others. */
    public int requestInteractionList(long startId, final int groupType, final boolean refresh, final boolean content) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("groupType", groupType);
        params.put("count", 20);
        if (startId > 0) {
            params.put("startId", startId);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
                UserMsgListRes res = (UserMsgListRes) data;
                if (rc == 0 && res != null) {
                    BTEngine.singleton().getCommunityMgr().addUserListToCache(res.getCommUserList());
                }
                if (rc == 0 && refresh && res != null && res.getMsgList() != null) {
                    putInteractionList(groupType, res.getMsgList());
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                bundle.putBoolean("status", content);
                bundle.putInt("groupType", groupType);
            }
        };
        return mRPCClient.runGetHttps("/msg/interaction/msg/get", params, UserMsgListRes.class, listener, null);
    }

    /** The height of one line of message content (14sp across the screen). */
    public int getContentTvSingleHeight(Context context) {
        return ViewUtils.measureTextViewHeight(context, "A", 14.0F, ScreenUtils.getScreenWidth(context));
    }

    public UserData getMsgUserData(long uid) {
        synchronized (msgUsers) {
            return msgUsers.get(uid);
        }
    }

    /**
     * A page of 20 messages of the group after startId (0: the newest). A refresh puts the
     * server's messages in place of the stored ones of the group.
     */
    public int requestMsgList(final long gid, final int type, long startId, final boolean refresh, final boolean fromRedCount) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("gid", gid);
        params.put("groupType", type);
        params.put("count", 20);
        if (startId > 0) {
            params.put("startId", startId);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
                if (rc != 0 || data == null) {
                    return;
                }
                UserMsgListRes res = (UserMsgListRes) data;
                if (res.getUserDataList() != null) {
                    synchronized (msgUsers) {
                        for (UserData u : res.getUserDataList()) {
                            if (u != null && u.getUID() != null) {
                                msgUsers.put(u.getUID(), u);
                            }
                        }
                    }
                }
                if (refresh) {
                    synchronized (MsgMgr.this) {
                        for (UserMsg m : getUserMsgList(gid, type)) {
                            if (m.getMid() != null && (m.getLocal() == null || m.getLocal() <= 0)) {
                                UserMsgDao.Instance().delete(m.getMid());
                                userMsgs.remove(m);
                            }
                        }
                        if (res.getMsgList() != null) {
                            for (UserMsg m : res.getMsgList()) {
                                if (m != null) {
                                    m.setGid(gid);
                                    m.setGroupType(type);
                                    UserMsgDao.Instance().insert(m);
                                    getUserMsgs().add(m);
                                }
                            }
                        }
                    }
                    prefs.edit().putLong("refresh_" + key(type, gid), System.currentTimeMillis()).apply();
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                bundle.putLong("id", gid);
                bundle.putInt("type", type);
                bundle.putBoolean("from_red_count", fromRedCount);
            }
        };
        return mRPCClient.runGetHttps("/msg/get", params, UserMsgListRes.class, listener, null);
    }

    /** The group's information and menu; it is stored in place of the old copy. */
    public int requestMsgGroupById(final int type, final long gid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("gid", gid);
        params.put("groupType", type);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
                if (rc == 0 && data != null && ((UserMsgGroupInfoRes) data).getInfo() != null) {
                    UserMsgGroupInfo info = ((UserMsgGroupInfoRes) data).getInfo();
                    if (UserMsgGroupDao.Instance().update(info) <= 0) {
                        UserMsgGroupDao.Instance().insertList(java.util.Collections.singletonList(info));
                    }
                    synchronized (MsgMgr.this) {
                        userMsgGroups = null;
                    }
                    prefs.edit().putLong("menu_refresh_" + key(type, gid), System.currentTimeMillis()).apply();
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                bundle.putLong("id", gid);
                bundle.putInt("type", type);
            }
        };
        return mRPCClient.runGetHttps("/msg/group/get/by/gid", params, UserMsgGroupInfoRes.class, listener, null);
    }

    public synchronized void deleteAll() {
        UserMsgGroupDao.Instance().deleteAll();
        UserMsgDao.Instance().deleteAll();
        resetMsgGroup();
        if (prefs != null) {
            prefs.edit().clear().apply();
        }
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
