package com.dw.btime.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;

import com.bravero.webser.im.api.IInstantMessage;
import com.bravero.webser.im.api.IMRoomMessageListRes;
import com.bravero.webser.im.api.IMRoomRes;
import com.bravero.webser.im.api.IMRoomUser;
import com.bravero.webser.im.api.IMUserMessageListRes;
import com.bravero.webser.im.api.IMUserRes;
import com.dw.btime.dto.im.IMRoom;
import com.dw.btime.dto.im.IMRoomUserListRes;
import com.dw.btime.dto.im.IMUser;
import com.dw.btime.engine.dao.ext.IMRecordV1Dao;
import com.dw.btime.engine.dao.ext.IMRoomDao;
import com.dw.btime.engine.dao.ext.IMRoomMsgV1Dao;
import com.dw.btime.engine.dao.ext.IMRoomUserDao;
import com.dw.btime.engine.dao.ext.IMServiceMsgV1Dao;
import com.dw.btime.engine.dao.ext.IMUserDao;
import com.dw.btime.engine.dao.ext.IMUserMsgV1Dao;
import com.dw.btime.im.structv1.IMBaseMsgV1;
import com.dw.btime.im.IMUtils;
import com.dw.btime.im.structv1.IMRecordV1;
import com.dw.btime.im.structv1.IMRoomMessageV1;
import com.dw.btime.im.structv1.IMUserMessageV1;
import com.dw.btime.util.GsonUtil;
import com.google.gson.reflect.TypeToken;
import com.dw.btime.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Chat: users, rooms, records and messages, cached in the tables of DatabaseHelperEx. Counters
 * and flags of a conversation are keyed by its type (0 user, 1 room, 2 service) and id, and the
 * unread counts, disturb settings and sync times outlive the process in preferences.
 */
public class ImMgr extends BaseMgr {
    private static final int UNREAD_PAGE = 100;

    private SharedPreferences prefs;
    private final HashMap<Long, IMUser> userCache = new HashMap<>();
    private final HashMap<Long, IMRoom> roomCache = new HashMap<>();
    private final HashMap<Long, List<IMRoomUser>> roomUserCache = new HashMap<>();
    private final HashMap<String, Boolean> atMe = new HashMap<>();
    private final HashMap<String, Long> lastReadMsgIds = new HashMap<>();
    private final HashSet<Long> noticeRoomIds = new HashSet<>();
    private final List<String> failedLocalIds = new ArrayList<>();
    private List<IMRecordV1> recordCache;
    private boolean communityFollow;

    ImMgr() {
        super("RPC-ImMgr");
    }

    @Override
    void init(Context context) {
        super.init(context);
        prefs = context.getSharedPreferences("im_mgr_preference", Context.MODE_PRIVATE);
    }

    private static String key(int type, long id) {
        return type + "_" + id;
    }

    // ---- users

    public IMUser getIMUserById(long uid) {
        synchronized (userCache) {
            IMUser user = userCache.get(uid);
            if (user == null) {
                user = IMUserDao.Instance().query(uid);
                if (user != null) {
                    userCache.put(uid, user);
                }
            }
            return user;
        }
    }

    public void addIMUser(IMUser user) {
        if (user == null || user.getUid() == null) {
            return;
        }
        synchronized (userCache) {
            userCache.put(user.getUid(), user);
        }
    }

    public IMUserRes requestIMUserSync(long uid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        return (IMUserRes) mRPCClient.runGetSync(IInstantMessage.APIPATH_IM_USER_GET_BY_ID, params, IMUserRes.class, true, true);
    }

    /** A page of the user's messages after lastTime; start asks for the user's data too. */
    public IMUserMessageListRes requestUnReadUserMsgSync(long uid, long lastTime, boolean start) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("startTime", lastTime);
        params.put("count", UNREAD_PAGE);
        params.put("needUser", start);
        return (IMUserMessageListRes) mRPCClient.runGetSync(IInstantMessage.APIPATH_IM_USER_MESSAGE_GET, params, IMUserMessageListRes.class, true, true);
    }

    // ---- rooms

    public IMRoom getIMRoom(long roomId) {
        synchronized (roomCache) {
            IMRoom room = roomCache.get(roomId);
            if (room == null) {
                room = IMRoomDao.Instance().query(roomId);
                if (room != null) {
                    roomCache.put(roomId, room);
                }
            }
            return room;
        }
    }

    public void updateRoomInCache(IMRoom room) {
        if (room == null || room.getRoomId() == null) {
            return;
        }
        synchronized (roomCache) {
            roomCache.put(room.getRoomId(), room);
        }
    }

    public void removeIMRoomInCache(long roomId) {
        synchronized (roomCache) {
            roomCache.remove(roomId);
        }
        synchronized (roomUserCache) {
            roomUserCache.remove(roomId);
        }
        removeRecordInCache(1, roomId);
    }

    /** Drops the room, its members, messages and conversation record from the database. */
    public void removeIMRoomInDB(long roomId) {
        IMRoomDao.Instance().delete(roomId);
        IMRoomUserDao.Instance().delete(roomId);
        IMRoomMsgV1Dao.Instance().deleteByRoomId(roomId);
        IMRecordV1Dao.Instance().delete(1, roomId);
    }

    /** Whether the user is in the room, that is the room is known here. */
    public boolean isInRoom(long roomId) {
        return getIMRoom(roomId) != null;
    }

    public void addNoticeRoomListCache(long roomId) {
        synchronized (noticeRoomIds) {
            noticeRoomIds.add(roomId);
        }
    }

    public void deleteNoticeRoomListCache(long roomId) {
        synchronized (noticeRoomIds) {
            noticeRoomIds.remove(roomId);
        }
    }

    public IMRoomRes requestIMRoomSync(long roomId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("roomId", roomId);
        return (IMRoomRes) mRPCClient.runGetSync(IInstantMessage.APIPATH_IM_ROOM_GET_BY_ID, params, IMRoomRes.class, true, true);
    }

    /** Loads the room; it is stored and cached, and the reply is posted under the API path. */
    public int requestIMRoom(final long roomId, final boolean needUsers) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("roomId", roomId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
                if (rc == 0 && data != null) {
                    IMRoom room = ((IMRoomRes) data).getRoom();
                    if (room != null && IMRoomDao.Instance().update(room) <= 0) {
                        IMRoomDao.Instance().insert(room);
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                if (rc == 0 && data != null) {
                    updateRoomInCache(((IMRoomRes) data).getRoom());
                }
                bundle.putLong("roomId", roomId);
                bundle.putBoolean("needUsers", needUsers);
            }
        };
        return mRPCClient.runGetHttps(IInstantMessage.APIPATH_IM_ROOM_GET_BY_ID, params, IMRoomRes.class, listener, null);
    }

    /** A page of the room's messages after lastTime; needRoom asks for the room too. */
    public IMRoomMessageListRes requestUnReadRoomMsgSync(long roomId, long lastTime, boolean needRoom) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("roomId", roomId);
        params.put("startTime", lastTime);
        params.put("count", UNREAD_PAGE);
        params.put("needRoom", needRoom);
        return (IMRoomMessageListRes) mRPCClient.runGetSync(IInstantMessage.APIPATH_IM_ROOM_MESSAGE_GET, params, IMRoomMessageListRes.class, true, true);
    }

    public void setRoomSave(long roomId, int save) {
        IMRoom room = getIMRoom(roomId);
        if (room != null) {
            room.setUserRoomSaved(save);
        }
    }

    // ---- room members

    public List<IMRoomUser> getRoomUserList(long roomId) {
        synchronized (roomUserCache) {
            List<IMRoomUser> list = roomUserCache.get(roomId);
            if (list == null) {
                list = IMRoomUserDao.Instance().queryList(roomId);
                if (list != null) {
                    roomUserCache.put(roomId, list);
                }
            }
            return list;
        }
    }

    public void updateRoomUserList(long roomId, List<IMRoomUser> users) {
        synchronized (roomUserCache) {
            roomUserCache.put(roomId, users == null ? null : new ArrayList<>(users));
        }
    }

    /** Puts the member in place of the cached one; false when it was not cached. */
    public boolean updateRoomUser(long roomId, IMRoomUser user) {
        if (user == null || user.getUserId() == null) {
            return false;
        }
        synchronized (roomUserCache) {
            List<IMRoomUser> list = roomUserCache.get(roomId);
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    IMRoomUser u = list.get(i);
                    if (u != null && user.getUserId().equals(u.getUserId())) {
                        list.set(i, user);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void addRoomUser(long roomId, IMRoomUser user) {
        if (user == null) {
            return;
        }
        synchronized (roomUserCache) {
            List<IMRoomUser> list = roomUserCache.get(roomId);
            if (list == null) {
                list = new ArrayList<>();
                roomUserCache.put(roomId, list);
            }
            list.add(user);
        }
    }

    public long getRoomUserLastTime(long roomId) {
        return prefs.getLong("room_user_time_" + roomId, 0);
    }

    public void updateRoomUserLastTime(long roomId, long time) {
        prefs.edit().putLong("room_user_time_" + roomId, time).apply();
    }

    public IMRoomUserListRes requestUserListSync(long roomId, long lastTime) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("roomId", roomId);
        params.put("startTime", lastTime);
        return (IMRoomUserListRes) mRPCClient.runGetSync(IInstantMessage.APIPATH_IM_ROOM_USER_GET, params, IMRoomUserListRes.class, true, true);
    }

    /** Loads the room's members changed since the last load into the database and the cache. */
    public int requestUserList(final long roomId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("roomId", roomId);
        params.put("startTime", getRoomUserLastTime(roomId));
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
                if (rc != 0 || data == null) {
                    return;
                }
                IMRoomUserListRes res = (IMRoomUserListRes) data;
                if (res.getList() != null) {
                    for (IMRoomUser user : res.getList()) {
                        if (IMRoomUserDao.Instance().update(user) <= 0) {
                            IMRoomUserDao.Instance().insert(user);
                        }
                    }
                }
                if (res.getStartTime() != null) {
                    updateRoomUserLastTime(roomId, res.getStartTime());
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                if (rc == 0) {
                    updateRoomUserList(roomId, IMRoomUserDao.Instance().queryList(roomId));
                }
                bundle.putLong("roomId", roomId);
            }
        };
        return mRPCClient.runGetHttps(IInstantMessage.APIPATH_IM_ROOM_USER_GET, params, IMRoomUserListRes.class, listener, null);
    }

    // ---- counters and flags

    public int getIMUnReadCount(int type, long id) {
        return prefs.getInt("unread_" + key(type, id), 0);
    }

    public void setIMUnReadCount(int type, long id, int count) {
        prefs.edit().putInt("unread_" + key(type, id), Math.max(count, 0)).apply();
    }

    public void addIMUnReadCount(int type, long id, int count) {
        setIMUnReadCount(type, id, getIMUnReadCount(type, id) + count);
    }

    public void minusIMUnReadCount(int type, long id, int count) {
        setIMUnReadCount(type, id, getIMUnReadCount(type, id) - count);
    }

    public int getIMDisturb(int type, long id) {
        return prefs.getInt("disturb_" + key(type, id), 0);
    }

    public void setIMDisturb(int type, long id, int process) {
        prefs.edit().putInt("disturb_" + key(type, id), process).apply();
    }

    public void setIMDisturb(int type, long id, Integer process) {
        setIMDisturb(type, id, process == null ? 0 : process);
    }

    public boolean getAtMe(int type, long id) {
        synchronized (atMe) {
            Boolean b = atMe.get(key(type, id));
            return b != null && b;
        }
    }

    public void setAtMe(int type, long id, boolean at) {
        synchronized (atMe) {
            atMe.put(key(type, id), at);
        }
    }

    /** Keeps the newest message time of a conversation; force sets it even when older. */
    public void setLastReceivedMsgTime(int type, Long id, long time, boolean force) {
        if (id == null) {
            return;
        }
        String k = "last_time_" + key(type, id);
        if (force || time > prefs.getLong(k, 0)) {
            prefs.edit().putLong(k, time).apply();
        }
    }

    public long getLastReceivedMsgTime(int type, long id) {
        return prefs.getLong("last_time_" + key(type, id), 0);
    }

    public void clearLastReceivedMsgTime(int type, long id) {
        prefs.edit().remove("last_time_" + key(type, id)).apply();
    }

    public long getLastReadMsgId(int type, long id) {
        synchronized (lastReadMsgIds) {
            Long v = lastReadMsgIds.get(key(type, id));
            return v == null ? 0 : v;
        }
    }

    /** A new local id for a message of the type (negative ids stay with the server's). */
    public synchronized int generateLocalId(int type) {
        int id = prefs.getInt("local_id_" + type, 0) + 1;
        prefs.edit().putInt("local_id_" + type, id).apply();
        return id;
    }

    public void setCommunityFollow(boolean follow) {
        communityFollow = follow;
    }

    public boolean isCommunityFollow() {
        return communityFollow;
    }

    /** Remembers a message that failed to send, by its conversation and local id. */
    public void addFailedLocalId2List(IMBaseMsgV1 msg) {
        if (msg == null) {
            return;
        }
        synchronized (failedLocalIds) {
            String k = msg.getConvertType() + "_" + msg.getLocalId();
            if (!failedLocalIds.contains(k)) {
                failedLocalIds.add(k);
            }
        }
    }

    /** A message of any chat, looked up by its id. */
    public IMBaseMsgV1 getMsgById(long msgId) {
        IMBaseMsgV1 msg = IMUserMsgV1Dao.Instance().query(msgId);
        if (msg == null) {
            msg = IMRoomMsgV1Dao.Instance().query(msgId);
        }
        if (msg == null) {
            msg = IMServiceMsgV1Dao.Instance().query(msgId);
        }
        return msg;
    }

    public IMUserMessageV1 getLastMsgByToUid(long uid, long toUid) {
        return IMUserMsgV1Dao.Instance().queryLast(IMUtils.createMsgKey(uid, toUid));
    }

    public IMRoomMessageV1 getLastMsgByRoomId(long roomId) {
        return IMRoomMsgV1Dao.Instance().queryLast(roomId);
    }

    /** The uids a join notice names: a JSON array, or ids separated by commas. */
    public List<Long> transContentToUidList(String content) {
        List<Long> ids = new ArrayList<>();
        if (content == null) {
            return ids;
        }
        try {
            List<Long> list = GsonUtil.createGson().fromJson(content, new TypeToken<List<Long>>() {
            }.getType());
            if (list != null) {
                ids.addAll(list);
            }
            return ids;
        } catch (Exception e) {
            // not JSON: fall through to the comma-separated form
        }
        for (String part : content.split(",")) {
            try {
                ids.add(Long.parseLong(part.trim()));
            } catch (NumberFormatException e) {
                // skip what is not a uid
            }
        }
        return ids;
    }

    // ---- conversation records

    public List<IMRecordV1> getRecordList() {
        synchronized (this) {
            if (recordCache == null) {
                recordCache = IMRecordV1Dao.Instance().queryList();
                if (recordCache == null) {
                    recordCache = new ArrayList<>();
                }
            }
            return recordCache;
        }
    }

    private IMRecordV1 findRecord(int type, long id) {
        for (IMRecordV1 r : getRecordList()) {
            if (r != null && r.type == type && (type == 1 ? r.roomId == id : r.toUid == id)) {
                return r;
            }
        }
        return null;
    }

    public boolean hasRecordByUid(long uid) {
        synchronized (this) {
            return findRecord(0, uid) != null;
        }
    }

    public boolean hasRecordByRoomId(long roomId) {
        synchronized (this) {
            return findRecord(1, roomId) != null;
        }
    }

    public synchronized void addRecord2Cache(IMRecordV1 record) {
        if (record != null) {
            getRecordList().add(0, record);
        }
    }

    public synchronized void updateRecordCache(IMRecordV1 record) {
        if (record == null) {
            return;
        }
        List<IMRecordV1> list = getRecordList();
        IMRecordV1 old = findRecord(record.type, record.type == 1 ? record.roomId : record.toUid);
        if (old != null) {
            list.set(list.indexOf(old), record);
        } else {
            list.add(0, record);
        }
    }

    private synchronized void removeRecordInCache(int type, long id) {
        if (recordCache != null) {
            recordCache.remove(findRecord(type, id));
        }
    }

    // ---- notifications to the screens

    private static void post(String name, Message msg) {
        BTEngine.singleton().getMessageLooper().sendMessage(name, msg);
    }

    public void postRecordStatusNotification(boolean changed) {
        Message msg = Message.obtain();
        msg.arg1 = changed ? 1 : 0;
        post(Utils.IM_RECORD_UPDATE, msg);
    }

    public void postRedCountUpdateNotification() {
        post(Utils.IM_RED_COUNT_UPDATE, Message.obtain());
    }

    public void postRoomInfoUpdateNotification() {
        post(Utils.IM_ROOM_INFO_UPDATE, Message.obtain());
    }

    public void postRoomUserUpdateNotification(long roomId, long uid) {
        Message msg = Message.obtain();
        msg.getData().putLong("id", roomId);
        msg.getData().putLong("uid", uid);
        post(Utils.IM_ROOM_USER_UPDATE, msg);
    }

    public void postRoomAddUserUpdateNotification(long roomId, List<Long> uids) {
        Message msg = Message.obtain();
        msg.getData().putLong("id", roomId);
        msg.obj = uids;
        post(Utils.IM_JOIN_ROOM_ID_LIST, msg);
    }

    public void postNetWorkStatusNotification(int status) {
        Message msg = Message.obtain();
        msg.arg1 = status;
        post(Utils.IM_NETWORK_STATUS_CHANGED, msg);
    }

    /** A sent message came back refused because the receiver is not a contact. */
    public void postMsgNotInContactNotification(int status, int localId, long remoteId) {
        Message msg = Message.obtain();
        msg.getData().putInt("status", status);
        msg.getData().putInt("im_local_id", localId);
        msg.getData().putLong("im_remote_id", remoteId);
        post("im_message_not_in_contact", msg);
    }

    public void postMsgStatusNotification(int status, int localId, long remoteId, boolean useRemoteId, boolean showFailIcon) {
        Message msg = Message.obtain();
        msg.getData().putInt("status", status);
        msg.getData().putInt("im_local_id", localId);
        msg.getData().putLong("im_remote_id", remoteId);
        msg.getData().putBoolean("im_use_remote_id", useRemoteId);
        msg.getData().putBoolean("im_show_field_icon", showFailIcon);
        post("im_message_status", msg);
    }

    /** type is the conversation type (0 user, 1 room); obj the revoked message. */
    public void postMsgRevokeNotification(int type, IMBaseMsgV1 message) {
        Message msg = Message.obtain();
        msg.arg1 = type;
        msg.obj = message;
        post(Utils.IM_MSG_REVOKE, msg);
    }

    public void deleteAll() {
        IMUserDao.Instance().deleteAll();
        IMRoomDao.Instance().deleteAll();
        IMRoomUserDao.Instance().deleteAll();
        IMRecordV1Dao.Instance().deleteAll();
        IMUserMsgV1Dao.Instance().deleteAll();
        IMRoomMsgV1Dao.Instance().deleteAll();
        synchronized (userCache) {
            userCache.clear();
        }
        synchronized (roomCache) {
            roomCache.clear();
        }
        synchronized (roomUserCache) {
            roomUserCache.clear();
        }
        synchronized (this) {
            recordCache = null;
        }
        if (prefs != null) {
            prefs.edit().clear().apply();
        }
    }
}
