/*
 * Keeps the app's chat state and traffic in one manager. Users, rooms, room members, conversation
 * records, contacts and collections are read through in-memory caches backed by the DAO tables.
 * Per-conversation counters, sync times and server parameters sit in a SharedPreferences file, so
 * init must run before any of them is used. Server calls go through mRPCClient: their listeners
 * write each reply to the database first and then refresh the caches, and the screens learn of
 * results as named messages on the engine's message looper. Live messages travel over an MQTT
 * connection. Incoming ones are handed with their topic to MsgHandlingCenter; outgoing ones are
 * stored and queued for the uploader by addMsg, and sendMessage publishes one and records whether
 * it went out in the stored message, the failed list and the conversation record.
 */
package com.dw.btime.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bravero.webser.audit.api.ComplainReasonListRes;
import com.bravero.webser.audit.api.IAudit;
import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.commons.api.CommonRes;
import com.bravero.webser.im.api.AuthData;
import com.bravero.webser.im.api.AuthRes;
import com.bravero.webser.im.api.IMBaby;
import com.bravero.webser.im.api.IMBabyListRes;
import com.bravero.webser.im.api.IMContactGroupListRes;
import com.bravero.webser.im.api.IMLitClass;
import com.bravero.webser.im.api.IMParams;
import com.bravero.webser.im.api.IMRoomUserRes;
import com.bravero.webser.im.api.IMServiceMessageListRes;
import com.bravero.webser.im.api.IMUserDetailRes;
import com.bravero.webser.im.api.IMUserProcessRes;
import com.dw.btime.R;
import com.dw.btime.dto.audit.Complain;
import com.dw.btime.dto.hardware.im.AISBaseMsg;
import com.dw.btime.dto.im.AIQuestionAnswer;
import com.dw.btime.dto.im.IMContactCommunity;
import com.dw.btime.dto.im.IMContactCommunityListRes;
import com.dw.btime.dto.im.IMContactMember;
import com.dw.btime.dto.im.IMContactQin;
import com.dw.btime.dto.im.IMMessageCollection;
import com.dw.btime.dto.im.IMMessageCollectionListRes;
import com.dw.btime.dto.im.IMUserDetail;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.engine.MsgHandlingCenter.BaseMsgRunnable;
import com.dw.btime.engine.MsgHandlingCenter.MsgHandlingCenter;
import com.dw.btime.engine.dao.ext.IMUserDetailDao;
import com.dw.btime.engine.dao.ext.IMUsualContactV1Dao;
import com.dw.btime.im.structv1.IMMessageResV1;
import com.dw.btime.im.structv1.IMServiceMessageV1;
import com.dw.btime.im.structv1.IMShareV1;
import com.dw.btime.im.structv1.IMUsualContactV1;
import com.dw.btime.im.view.IMAtStyleSpan;
import com.dw.btime.im.view.IMContactItem;
import com.dw.btime.im.view.ImMessageItem;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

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
    /**
     * Page size sent as "count" by both unread-message requests, so one call returns at most 100
     * messages after the given start time.
     */
    private static final int UNREAD_PAGE = 100;

    /**
     * Null until init runs; every method that reads or writes counters, times or parameters
     * dereferences it, and only deleteAll checks for null first.
     */
    private SharedPreferences prefs;
    /**
     * Read-through cache of users by uid; each access locks on the map itself, so lookups from
     * different threads are serialised.
     */
    private final HashMap<Long, IMUser> userCache = new HashMap<>();
    /**
     * Room cache by room id, filled lazily from IMRoomDao by getIMRoom and overwritten by
     * updateRoomInCache whenever a server reply carries a room.
     */
    private final HashMap<Long, IMRoom> roomCache = new HashMap<>();
    /**
     * Members per room id; a stored list may be null, and getRoomUserList hands out the live
     * cached list, which kickUsersFromRoom later edits in place under this map's lock.
     */
    private final HashMap<Long, List<IMRoomUser>> roomUserCache = new HashMap<>();
    /**
     * Whether the current user was mentioned, keyed by key(type, id); memory only, so it is lost
     * when the process ends.
     */
    private final HashMap<String, Boolean> atMe = new HashMap<>();
    /**
     * Last read message id per conversation, also keyed by key(type, id) and never persisted; a
     * missing entry reads as 0.
     */
    private final HashMap<String, Long> lastReadMsgIds = new HashMap<>();
    /**
     * Ids of rooms added through addNoticeRoomListCache; guarded by its own lock and emptied by
     * deleteAll.
     */
    private final HashSet<Long> noticeRoomIds = new HashSet<>();
    /**
     * Entries have the form convertType + "_" + localId, for example "1_17" for local message 17
     * of a room; duplicates are never added.
     */
    private final List<String> failedLocalIds = new ArrayList<>();
    /**
     * Conversation records, newest first; null until getRecordList loads them, guarded by the
     * manager's own monitor.
     */
    private List<IMRecordV1> recordCache;
    /**
     * Plain flag with no lock; set and read as is, and not reset by deleteAll.
     */
    private boolean communityFollow;

    ImMgr() {
        super("RPC-ImMgr");
    }

    @Override
    void init(Context context) {
        super.init(context);
        // The preference file holds every persisted value of this manager; deleteAll clears the
        // whole file, local id counters and keyboard height included.
        prefs = context.getSharedPreferences("im_mgr_preference", Context.MODE_PRIVATE);
    }

    /**
     * Shared key of all per-conversation state: key(1, 42) gives "1_42", so a room and a user with
     * the same id never collide.
     */
    private static String key(int type, long id) {
        return type + "_" + id;
    }

    // ---- users

    public IMUser getIMUserById(long uid) {
        // The whole read-through runs under the map's lock, so two threads missing at once do not
        // both put an entry; a miss that the DAO also misses is not cached and is looked up again
        // next time.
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
        // Users without a uid cannot be keyed and are dropped silently; any cached user with the
        // same uid is replaced.
        if (user == null || user.getUid() == null) {
            return;
        }
        synchronized (userCache) {
            userCache.put(user.getUid(), user);
        }
    }

    /**
     * Blocking call; it must run off the main thread, and the reply is returned as is without
     * being stored or cached here.
     */
    public IMUserRes requestIMUserSync(long uid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        return (IMUserRes) mRPCClient.runGetSync(IInstantMessage.APIPATH_IM_USER_GET_BY_ID, params, IMUserRes.class, true, true);
    }

    /** A page of the user's messages after lastTime; start asks for the user's data too. */
    public IMUserMessageListRes requestUnReadUserMsgSync(long uid, long lastTime, boolean start) {
        // startTime is the exclusive lower bound the server pages from; callers pass the last
        // received time to resume where the previous page ended.
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("startTime", lastTime);
        params.put("count", UNREAD_PAGE);
        // needUser is sent only as a flag; whether the reply carries the user depends on the
        // server.
        params.put("needUser", start);
        return (IMUserMessageListRes) mRPCClient.runGetSync(IInstantMessage.APIPATH_IM_USER_MESSAGE_GET, params, IMUserMessageListRes.class, true, true);
    }

    // ---- rooms

    public IMRoom getIMRoom(long roomId) {
        // Same read-through pattern as the user cache: memory first, then IMRoomDao, and only a
        // found room is cached.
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
        // A room without an id cannot be keyed, so it is ignored rather than cached under null.
        if (room == null || room.getRoomId() == null) {
            return;
        }
        synchronized (roomCache) {
            roomCache.put(room.getRoomId(), room);
        }
    }

    public void removeIMRoomInCache(long roomId) {
        // Each structure is cleared under its own lock in turn, so a reader may briefly see the
        // room gone from one cache while still present in another.
        synchronized (roomCache) {
            roomCache.remove(roomId);
        }
        synchronized (roomUserCache) {
            roomUserCache.remove(roomId);
        }
        // roomListCache belongs to the manager's monitor, the same lock getIMRoomCache and
        // requestRoomList use, so the removal cannot interleave with a reload.
        synchronized (this) {
            if (roomListCache != null) {
                // Walking backwards lets remove(i) run without skipping the element that shifts
                // into place.
                for (int i = roomListCache.size() - 1; i >= 0; i--) {
                    IMRoom r = roomListCache.get(i);
                    // getRoomId is a Long unboxed for the comparison, so the null check before it
                    // is needed to avoid a NullPointerException.
                    if (r != null && r.getRoomId() != null && r.getRoomId() == roomId) {
                        roomListCache.remove(i);
                    }
                }
            }
        }
        // Type 1 is the room conversation type, so the room's entry in the conversation list goes
        // too.
        removeRecordInCache(1, roomId);
    }

    /** Drops the room, its members, messages and conversation record from the database. */
    public void removeIMRoomInDB(long roomId) {
        // Only the database side; removeIMRoomInCache is the in-memory counterpart and both are
        // called together after a delete or leave succeeds.
        IMRoomDao.Instance().delete(roomId);
        IMRoomUserDao.Instance().delete(roomId);
        IMRoomMsgV1Dao.Instance().deleteByRoomId(roomId);
        IMRecordV1Dao.Instance().delete(1, roomId);
    }

    /** Whether the user is in the room, that is the room is known here. */
    public boolean isInRoom(long roomId) {
        // Membership is inferred only from the room being in cache or database, so a room removed
        // by removeIMRoomInDB reads as not joined.
        return getIMRoom(roomId) != null;
    }

    public void addNoticeRoomListCache(long roomId) {
        // HashSet keeps each room id once, so repeated adds are harmless.
        synchronized (noticeRoomIds) {
            noticeRoomIds.add(roomId);
        }
    }

    public void deleteNoticeRoomListCache(long roomId) {
        synchronized (noticeRoomIds) {
            noticeRoomIds.remove(roomId);
        }
    }

    /**
     * Blocking room fetch; the reply is neither stored nor cached here, unlike requestIMRoom.
     */
    public IMRoomRes requestIMRoomSync(long roomId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("roomId", roomId);
        return (IMRoomRes) mRPCClient.runGetSync(IInstantMessage.APIPATH_IM_ROOM_GET_BY_ID, params, IMRoomRes.class, true, true);
    }

    /** Loads the room; it is stored and cached, and the reply is posted under the API path. */
    public int requestIMRoom(final long roomId, final boolean needUsers) {
        // Asynchronous: the returned value is the request id, and the listener does the storing.
        HashMap<String, Object> params = new HashMap<>();
        params.put("roomId", roomId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
                // A non-zero rc or an empty reply leaves the database untouched, but afterResponse
                // still fills the bundle so listeners can tell which room failed.
                if (rc == 0 && data != null) {
                    IMRoom room = ((IMRoomRes) data).getRoom();
                    // Upsert: update returns the number of rows changed, so 0 means the room was
                    // never stored and it is inserted instead.
                    if (room != null && IMRoomDao.Instance().update(room) <= 0) {
                        IMRoomDao.Instance().insert(room);
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                // The cache is refreshed here, after onResponse has already written the database,
                // so a cache miss later reloads the same data.
                if (rc == 0 && data != null) {
                    updateRoomInCache(((IMRoomRes) data).getRoom());
                }
                // Screens read roomId and needUsers back from the bundle to match the reply to
                // their request and to decide whether to load members next.
                bundle.putLong("roomId", roomId);
                bundle.putBoolean("needUsers", needUsers);
            }
        };
        return mRPCClient.runGetHttps(IInstantMessage.APIPATH_IM_ROOM_GET_BY_ID, params, IMRoomRes.class, listener, null);
    }

    /** A page of the room's messages after lastTime; needRoom asks for the room too. */
    public IMRoomMessageListRes requestUnReadRoomMsgSync(long roomId, long lastTime, boolean needRoom) {
        // Room counterpart of requestUnReadUserMsgSync with the same 100-message page and
        // startTime bound.
        HashMap<String, Object> params = new HashMap<>();
        params.put("roomId", roomId);
        params.put("startTime", lastTime);
        params.put("count", UNREAD_PAGE);
        params.put("needRoom", needRoom);
        return (IMRoomMessageListRes) mRPCClient.runGetSync(IInstantMessage.APIPATH_IM_ROOM_MESSAGE_GET, params, IMRoomMessageListRes.class, true, true);
    }

    public void setRoomSave(long roomId, int save) {
        // Only the cached object changes; requestSaveRoom writes it to the database afterwards,
        // and a room that is not known here is skipped.
        IMRoom room = getIMRoom(roomId);
        if (room != null) {
            room.setUserRoomSaved(save);
        }
    }

    // ---- room members

    public List<IMRoomUser> getRoomUserList(long roomId) {
        // Returns the cached list itself, not a copy, so callers see later edits made through
        // addRoomUser, updateRoomUser and the kick path.
        synchronized (roomUserCache) {
            List<IMRoomUser> list = roomUserCache.get(roomId);
            // A null list from the DAO is not cached, so the next call queries again.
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
            // The incoming list is copied, so later changes to the caller's list do not leak into
            // the cache; null clears the entry to null without removing the key.
            roomUserCache.put(roomId, users == null ? null : new ArrayList<>(users));
        }
    }

    /** Puts the member in place of the cached one; false when it was not cached. */
    public boolean updateRoomUser(long roomId, IMRoomUser user) {
        // Members are matched by userId, so one without an id can never be found and is rejected.
        if (user == null || user.getUserId() == null) {
            return false;
        }
        synchronized (roomUserCache) {
            List<IMRoomUser> list = roomUserCache.get(roomId);
            if (list != null) {
                // Linear search by userId equality; only the first match is replaced, and nothing
                // is written to the database here.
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
        // No duplicate check: adding a member twice leaves two entries.
        if (user == null) {
            return;
        }
        synchronized (roomUserCache) {
            List<IMRoomUser> list = roomUserCache.get(roomId);
            // Creates the room's list on first add, so adding a member works even before the list
            // was loaded from the database.
            if (list == null) {
                list = new ArrayList<>();
                roomUserCache.put(roomId, list);
            }
            list.add(user);
        }
    }

    public long getRoomUserLastTime(long roomId) {
        // Stored per room; 0 means never synced and asks the server for all members.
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
        // Incremental sync: only members changed since the stored time are requested, and the
        // reply's startTime becomes the next bound.
        params.put("startTime", getRoomUserLastTime(roomId));
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object data) {
                if (rc != 0 || data == null) {
                    return;
                }
                IMRoomUserListRes res = (IMRoomUserListRes) data;
                // Each member is upserted, so changed members overwrite their rows and new ones
                // are inserted.
                if (res.getList() != null) {
                    for (IMRoomUser user : res.getList()) {
                        if (IMRoomUserDao.Instance().update(user) <= 0) {
                            IMRoomUserDao.Instance().insert(user);
                        }
                    }
                }
                // The bound advances only when the server returns one, so a reply without it
                // repeats the same window next time.
                if (res.getStartTime() != null) {
                    updateRoomUserLastTime(roomId, res.getStartTime());
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                // The cache is rebuilt from the whole table rather than merged, so it matches the
                // database after the incremental write.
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
        // Unread counts live in preferences, so they survive restarts; a conversation never
        // counted reads 0.
        return prefs.getInt("unread_" + key(type, id), 0);
    }

    public void setIMUnReadCount(int type, long id, int count) {
        // Clamped at zero: subtracting 3 from a count of 2 stores 0, never a negative value.
        prefs.edit().putInt("unread_" + key(type, id), Math.max(count, 0)).apply();
    }

    public void addIMUnReadCount(int type, long id, int count) {
        // Read-modify-write without a lock, so two threads adding at once can lose one of the
        // increments.
        setIMUnReadCount(type, id, getIMUnReadCount(type, id) + count);
    }

    public void minusIMUnReadCount(int type, long id, int count) {
        // Goes through setIMUnReadCount, so the clamp keeps the result at 0 or above.
        setIMUnReadCount(type, id, getIMUnReadCount(type, id) - count);
    }

    public int getIMDisturb(int type, long id) {
        // The stored value is the "process" sent to the server by requestDisturbUser and
        // requestDisturbRoom; 0 when never set.
        return prefs.getInt("disturb_" + key(type, id), 0);
    }

    public void setIMDisturb(int type, long id, int process) {
        prefs.edit().putInt("disturb_" + key(type, id), process).apply();
    }

    public void setIMDisturb(int type, long id, Integer process) {
        // A null process from the server is stored as 0.
        setIMDisturb(type, id, process == null ? 0 : process);
    }

    public boolean getAtMe(int type, long id) {
        synchronized (atMe) {
            // Missing keys read as false, so only an explicit setAtMe(true) marks a mention.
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
        // A null id cannot form a key, so the call does nothing.
        if (id == null) {
            return;
        }
        String k = "last_time_" + key(type, id);
        // Keeps the maximum: with 1000 stored, 900 is ignored and 1100 is saved, unless force is
        // true, which stores 900 as well.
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
            // Defaults to 0 for conversations never marked read in this process.
            Long v = lastReadMsgIds.get(key(type, id));
            return v == null ? 0 : v;
        }
    }

    /** A new local id for a message of the type (negative ids stay with the server's). */
    public synchronized int generateLocalId(int type) {
        // One counter per message type, starting at 1 for the first message; the synchronized
        // method makes read and increment atomic within the process.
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
            // Same key format used by onSendDone, reUploadMsg and isLocalIdInFailedList, so all of
            // them refer to the same entry.
            String k = msg.getConvertType() + "_" + msg.getLocalId();
            if (!failedLocalIds.contains(k)) {
                failedLocalIds.add(k);
            }
        }
    }

    /** A message of any chat, looked up by its id. */
    public IMBaseMsgV1 getMsgById(long msgId) {
        // Tries the user, room and service tables in that order and returns the first hit; if two
        // tables held the same id, the user message would win.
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
        // The user conversation key comes from IMUtils.createMsgKey with the current user first,
        // the same form the list queries use.
        return IMUserMsgV1Dao.Instance().queryLast(IMUtils.createMsgKey(uid, toUid));
    }

    public IMRoomMessageV1 getLastMsgByRoomId(long roomId) {
        return IMRoomMsgV1Dao.Instance().queryLast(roomId);
    }

    /** The uids a join notice names: a JSON array, or ids separated by commas. */
    public List<Long> transContentToUidList(String content) {
        // Never returns null; a null content gives an empty list.
        List<Long> ids = new ArrayList<>();
        if (content == null) {
            return ids;
        }
        try {
            // First tries the JSON form, so "[5,8]" gives [5, 8].
            List<Long> list = GsonUtil.createGson().fromJson(content, new TypeToken<List<Long>>() {
            }.getType());
            if (list != null) {
                ids.addAll(list);
            }
            // A successful parse returns here, even if the list was null and ids stays empty.
            return ids;
        } catch (Exception e) {
            // not JSON: fall through to the comma-separated form
        }
        // Fallback when the JSON parse threw: "5, 8,x" gives [5, 8], since each part is trimmed
        // and parts that are not numbers are skipped.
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
        // Lazy load under the manager's monitor; a null from the DAO becomes an empty list so
        // callers can add to it.
        synchronized (this) {
            if (recordCache == null) {
                recordCache = IMRecordV1Dao.Instance().queryList();
                // The returned list is the cache itself, so callers that modify it change what
                // every other caller sees.
                if (recordCache == null) {
                    recordCache = new ArrayList<>();
                }
            }
            return recordCache;
        }
    }

    private IMRecordV1 findRecord(int type, long id) {
        for (IMRecordV1 r : getRecordList()) {
            // Rooms match on roomId; every other type, service included, matches on toUid, so the
            // service record is found with id 0.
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
            // Index 0 keeps the newest conversation first.
            getRecordList().add(0, record);
        }
    }

    /** Replaces the cached record of the same conversation; false when there is none. */
    public synchronized boolean updateRecordCache(IMRecordV1 record) {
        if (record == null) {
            return false;
        }
        List<IMRecordV1> list = getRecordList();
        // The conversation is located by type and id, not by identity, so a fresh record object
        // for an existing conversation replaces the old one in place.
        IMRecordV1 old = findRecord(record.type, record.type == 1 ? record.roomId : record.toUid);
        if (old != null) {
            list.set(list.indexOf(old), record);
            return true;
        }
        return false;
    }

    private synchronized void removeRecordInCache(int type, long id) {
        if (recordCache != null) {
            // List.remove with the found record; when none is found, findRecord returns null and
            // the call removes nothing.
            recordCache.remove(findRecord(type, id));
        }
    }

    // ---- notifications to the screens

    private static void post(String name, Message msg) {
        // Every screen notification goes through the engine's message looper under a name that
        // listeners subscribe to.
        BTEngine.singleton().getMessageLooper().sendMessage(name, msg);
    }

    public void postRecordStatusNotification(boolean changed) {
        Message msg = Message.obtain();
        // arg1 is 1 when the record list changed and 0 otherwise.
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
        // The room id travels as "id" and the member as "uid" in the message data.
        msg.getData().putLong("id", roomId);
        msg.getData().putLong("uid", uid);
        post(Utils.IM_ROOM_USER_UPDATE, msg);
    }

    public void postRoomAddUserUpdateNotification(long roomId, List<Long> uids) {
        Message msg = Message.obtain();
        msg.getData().putLong("id", roomId);
        // The joined uids are passed as the message object, not in the bundle.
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
        // The same keys as the status notification, so one receiver can read both.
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
        // The key is spelled "im_show_field_icon"; receivers must read that exact name.
        msg.getData().putBoolean("im_show_field_icon", showFailIcon);
        post("im_message_status", msg);
    }

    /** type is the conversation type (0 user, 1 room); obj the revoked message. */
    public void postMsgRevokeNotification(int type, IMBaseMsgV1 message) {
        Message msg = Message.obtain();
        // arg1 carries the conversation type and obj the revoked message object itself.
        msg.arg1 = type;
        msg.obj = message;
        post(Utils.IM_MSG_REVOKE, msg);
    }

    public void deleteAll() {
        // Empties every chat table first, then each in-memory cache under the same lock that
        // normally guards it, and finally the preference file.
        IMUserDao.Instance().deleteAll();
        IMRoomDao.Instance().deleteAll();
        IMRoomUserDao.Instance().deleteAll();
        IMRecordV1Dao.Instance().deleteAll();
        IMUserMsgV1Dao.Instance().deleteAll();
        IMRoomMsgV1Dao.Instance().deleteAll();
        IMServiceMsgV1Dao.Instance().deleteAll();
        IMUsualContactV1Dao.Instance().deleteAll();
        // The lock order follows the method's sequence one cache at a time, so no two locks are
        // held together here.
        synchronized (userCache) {
            userCache.clear();
        }
        synchronized (userDetailCache) {
            userDetailCache.clear();
        }
        synchronized (noticeRoomIds) {
            noticeRoomIds.clear();
        }
        synchronized (atMe) {
            atMe.clear();
        }
        synchronized (lastReadMsgIds) {
            lastReadMsgIds.clear();
        }
        synchronized (failedLocalIds) {
            failedLocalIds.clear();
        }
        synchronized (drafts) {
            drafts.clear();
        }
        synchronized (atSpans) {
            atSpans.clear();
        }
        synchronized (roomCache) {
            roomCache.clear();
        }
        synchronized (roomUserCache) {
            roomUserCache.clear();
        }
        // These caches all belong to the manager's monitor; setting them to null makes their
        // getters reload from the now empty tables.
        synchronized (this) {
            recordCache = null;
            contactCache = null;
            roomListCache = null;
            babyCache = null;
            litClassCache = null;
            qinCache.clear();
            memberCache.clear();
            communityCache = null;
            communityRemoved = false;
            collections = null;
        }
        // The null check lets deleteAll run even if init never did; clearing the file also resets
        // local id counters, sync times and stored parameters.
        if (prefs != null) {
            prefs.edit().clear().apply();
        }
    }

    // ==== chat connection (MQTT)
    // Topics: the server publishes room messages on "2", user messages on "3" and the devices'
    // answers on "ais" (MsgHandlingCenter reads the topic as the kind). The app publishes room messages on "2/<roomId>", user messages on
    // "3/<toUid>", service messages on "4", read receipts on "read/<type>/<id>" (payload: the
    // createDate read up to, 0 for all) and device commands on "ais/<deviceId>".
    private static final int MQTT_PORT = 1883;
    /**
     * Quiet period, 3 seconds, before a delayed read receipt is sent; a new request for the same
     * conversation restarts it.
     */
    private static final long READ_DELAY = 3000;
    /**
     * The live client, replaced only under mqttLock; null when disconnected.
     */
    private MqttAsyncClient mqtt;
    /**
     * Guards mqtt and connecting together so the connect check and the flag set happen as one
     * step.
     */
    private final Object mqttLock = new Object();
    /**
     * True while a worker is inside connect, so a second recoverConnect does not start another
     * connection.
     */
    private boolean connecting;
    /**
     * Bound to the main looper; delayed disconnects, read receipts and getLocal results are all
     * posted through it.
     */
    private final Handler delayHandler = new Handler(Looper.getMainLooper());
    /**
     * One shared instance so removeCallbacks can cancel a disconnect scheduled earlier.
     */
    private final Runnable delayedDisconnect = new Runnable() {
        @Override
        public void run() {
            disconnect();
        }
    };
    /**
     * The pending read-receipt runnable per key(type, id); at most one per conversation is
     * scheduled.
     */
    private final HashMap<String, Runnable> pendingReads = new HashMap<>();

    public boolean isConnected() {
        synchronized (mqttLock) {
            // Both conditions under the lock, so a client being swapped in connect is not seen
            // half way.
            return mqtt != null && mqtt.isConnected();
        }
    }

    /** Connects (on a worker thread) when a user is logged in and there is no connection yet. */
    public void recoverConnect() {
        // Cancelling first means a return to the foreground keeps the current connection instead
        // of losing it to an earlier disConnectForDelay.
        delayHandler.removeCallbacks(delayedDisconnect);
        // A uid of 0 or less means nobody is logged in, so no connection is attempted.
        if (BTEngine.singleton().getUserMgr().getUID() <= 0) {
            return;
        }
        synchronized (mqttLock) {
            // Already connecting or connected: nothing to do.
            if (connecting || (mqtt != null && mqtt.isConnected())) {
                return;
            }
            connecting = true;
        }
        // connect makes blocking HTTP and MQTT calls, so it runs on a worker.
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    connect();
                } finally {
                    // Cleared in finally so a thrown exception cannot leave the flag stuck and
                    // block every later attempt.
                    synchronized (mqttLock) {
                        connecting = false;
                    }
                }
            }
        });
    }

    private void connect() {
        // The auth call returns the MQTT credentials and server parameters; without them no
        // connection is tried and the screens are told the network is down (status 0).
        AuthRes res = (AuthRes) mRPCClient.runGetSync(IInstantMessage.APIPATH_IM_AUTH, new HashMap<String, Object>(), AuthRes.class, true, true);
        if (res == null || res.getAuthData() == null) {
            postNetWorkStatusNotification(0);
            return;
        }
        // Server limits such as room capacity are saved on every connect, so the getters below
        // reflect the last successful auth.
        saveParams(res.getParams());
        AuthData auth = res.getAuthData();
        // The MQTT broker is taken to be on the same host as the HTTP API, at MQTT_PORT.
        String host = com.dw.btime.core.net.CloudCommand.getUrlHost(ApiHostHelper.getHost(IInstantMessage.APIPATH_IM_AUTH, true, true));
        long uid = BTEngine.singleton().getUserMgr().getUID();
        // A stable client id per user and device, for example "u12_3" for uid 12 on device 3; a
        // missing device id gives "u12_0".
        String clientId = "u" + uid + "_" + (auth.getDeviceId() == null ? 0 : auth.getDeviceId());
        MqttAsyncClient client = null;
        try {
            // MemoryPersistence keeps in-flight QoS state only in memory, so unfinished deliveries
            // are lost if the process ends.
            client = new MqttAsyncClient("tcp://" + host + ":" + MQTT_PORT, clientId, new MemoryPersistence());
            client.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                    // Only the screens are told; no reconnect is started here, that is left to
                    // recoverConnect or checkNetWorkAvailable.
                    postNetWorkStatusNotification(0);
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    // The topic is passed along because MsgHandlingCenter reads it as the kind of
                    // message.
                    MsgHandlingCenter.Instance().addMessage(topic, message);
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            MqttConnectOptions options = new MqttConnectOptions();
            // The broker authenticates with the uid as user name and the auth token as password.
            options.setUserName(String.valueOf(uid));
            if (auth.getToken() != null) {
                options.setPassword(auth.getToken().toCharArray());
            }
            // A persistent session: the broker keeps this client id's subscriptions and queued QoS
            // 1 messages while it is offline.
            options.setCleanSession(false);
            if (res.getParams() != null && res.getParams().getHeartbeat() != null) {
                // The heartbeat arrives in milliseconds and the keep-alive needs seconds: 60000
                // becomes 60.
                options.setKeepAliveInterval((int) (res.getParams().getHeartbeat() / 1000));
            }
            // Waits up to 15 seconds each for connect and subscribe; a failure there throws
            // MqttException, and the catch below closes the new client.
            client.connect(options).waitForCompletion(15000);
            // QoS 1 on all three topics, so each message is delivered at least once.
            client.subscribe(new String[]{"2", "3", "ais"}, new int[]{1, 1, 1}).waitForCompletion(15000);
            MqttAsyncClient old;
            // The new client is swapped in only after connect and subscribe succeeded, so publish
            // never sees a half-ready client.
            synchronized (mqttLock) {
                old = mqtt;
                mqtt = client;
            }
            // The old client is closed outside the lock so a slow shutdown does not block publish
            // or isConnected.
            closeQuietly(old);
            postNetWorkStatusNotification(1);
        } catch (MqttException e) {
            // Both the connect and the subscribe path end here on error; the current mqtt field is
            // untouched, so an existing connection stays in use.
            closeQuietly(client);
            postNetWorkStatusNotification(0);
        }
    }

    private static void closeQuietly(MqttAsyncClient client) {
        if (client == null) {
            return;
        }
        try {
            // A forced disconnect does not wait for pending work; close then frees the client, and
            // errors are ignored because the client is being dropped anyway.
            if (client.isConnected()) {
                client.disconnectForcibly();
            }
            client.close();
        } catch (MqttException e) {
            // already gone
        }
    }

    private void saveParams(IMParams params) {
        if (params == null) {
            return;
        }
        SharedPreferences.Editor e = prefs.edit();
        // Only values the server sent are written; the others keep their stored value or the
        // defaults used by the getters.
        if (params.getRoomMaxCapacity() != null) {
            e.putInt("room_max", params.getRoomMaxCapacity());
        }
        if (params.getRoomHostAddOnly() != null) {
            e.putInt("room_host_only", params.getRoomHostAddOnly());
        }
        if (params.getShowCommunityFans() != null) {
            e.putInt("show_community_fans", params.getShowCommunityFans());
        }
        e.apply();
    }

    private void disconnect() {
        MqttAsyncClient client;
        synchronized (mqttLock) {
            // Clearing the field under the lock first makes publish and isConnected see the client
            // as gone before the disconnect starts.
            client = mqtt;
            mqtt = null;
        }
        if (client != null) {
            try {
                // The disconnect is started without waiting for it, and the client is not closed
                // here.
                client.disconnect();
            } catch (MqttException e) {
                // already gone
            }
        }
    }

    /** Keeps the connection for delay ms more (the app went to the background), then drops it. */
    public void disConnectForDelay(long delay) {
        // Rescheduling replaces any earlier timer, so calling with 30000 twice drops the
        // connection 30 seconds after the second call.
        delayHandler.removeCallbacks(delayedDisconnect);
        delayHandler.postDelayed(delayedDisconnect, delay);
    }

    public void sendShutDownImmediatelyAction() {
        // Cancels a pending delayed disconnect so it cannot fire later against a new connection.
        delayHandler.removeCallbacks(delayedDisconnect);
        disconnect();
    }

    public void checkNetWorkAvailable(boolean available) {
        // Coming back online triggers recoverConnect, which itself checks login and existing
        // connection; going offline only notifies screens.
        if (available) {
            recoverConnect();
        } else {
            postNetWorkStatusNotification(0);
        }
    }

    private boolean publish(String topic, byte[] payload, IMqttActionListener listener) {
        MqttAsyncClient client;
        // The client is read under the lock but used outside it, so a disconnect racing with
        // publish makes the publish fail rather than block.
        synchronized (mqttLock) {
            client = mqtt;
        }
        // Not connected: false, and the listener is never called, so callers must handle the false
        // result themselves.
        if (client == null || !client.isConnected()) {
            return false;
        }
        try {
            // QoS 1 and not retained; the listener receives the delivery outcome asynchronously on
            // the client's thread.
            client.publish(topic, payload, 1, false, null, listener);
            return true;
        } catch (MqttException e) {
            return false;
        }
    }

    private static com.dw.btime.im.message.Message.MessageType msgType(int type) {
        // Numbers with no matching enum value are sent as MT_TEXT instead of failing the build.
        com.dw.btime.im.message.Message.MessageType t = com.dw.btime.im.message.Message.MessageType.forNumber(type);
        return t == null ? com.dw.btime.im.message.Message.MessageType.MT_TEXT : t;
    }

    /** Sends a message whose files are uploaded; the outcome marks it sent or failed. */
    public void sendMessage(final IMBaseMsgV1 msg) {
        if (msg == null) {
            return;
        }
        // The sender is always the logged-in user, whatever the message object says.
        long uid = BTEngine.singleton().getUserMgr().getUID();
        String topic;
        byte[] payload;
        // A null content is sent as an empty string, since the builders take no null.
        String content = msg.getContent() == null ? "" : msg.getContent();
        if (msg instanceof IMRoomMessageV1) {
            IMRoomMessageV1 m = (IMRoomMessageV1) msg;
            // Room messages are published on "2/<roomId>", for example "2/42".
            topic = "2/" + m.getRoomId();
            payload = com.dw.btime.im.message.Message.BaseRoomMessage.newBuilder().setMessageId(m.getMsgId()).setRoomId(m.getRoomId())
                    .setType(msgType(m.getType())).setFromUserId(uid).setCreateDate(m.getCreateDate())
                    .setContent(content).setPostProc(m.getPostProc()).build().toByteArray();
        } else if (msg instanceof IMUserMessageV1) {
            IMUserMessageV1 m = (IMUserMessageV1) msg;
            topic = "3/" + m.getToUid();
            payload = com.dw.btime.im.message.Message.BaseUserMessage.newBuilder().setMessageId(m.getMsgId()).setType(msgType(m.getType()))
                    .setFromUserId(uid).setCreateDate(m.getCreateDate()).setContent(content)
                    .setPostProc(m.getPostProc()).build().toByteArray();
        } else if (msg instanceof IMServiceMessageV1) {
            IMServiceMessageV1 m = (IMServiceMessageV1) msg;
            // Service messages share the single topic "4"; the agent id stored in preferences
            // tells the server which agent receives them.
            topic = "4";
            payload = com.dw.btime.im.message.Message.ServiceMessage.newBuilder().setMessageId(m.getMsgId()).setAgentId(getAgentId())
                    .setUserId(uid).setDirection(com.dw.btime.im.message.Message.Direction.D_USER_TO_AGENT).setMessageType(msgType(m.getType()))
                    .setCreateDate(m.getCreateDate()).setContent(content).build().toByteArray();
        } else {
            return;
        }
        // Status 1 marks the message as sending while the publish is in flight.
        msg.setSendStatus(1);
        // The same listener reports both outcomes through onSendDone, so every send ends in
        // exactly one status update when publish accepts it.
        boolean sent = publish(topic, payload, new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken token) {
                onSendDone(msg, true);
            }

            @Override
            public void onFailure(IMqttToken token, Throwable e) {
                onSendDone(msg, false);
            }
        });
        // When publish returns false no callback will come, so the failure is recorded here
        // instead.
        if (!sent) {
            onSendDone(msg, false);
        }
    }

    private void onSendDone(IMBaseMsgV1 msg, boolean ok) {
        // Success: local 0 and status 2; failure: local 3 and status 3, the values the failed list
        // and screens key on.
        msg.setLocal(ok ? 0 : 3);
        msg.setSendStatus(ok ? 2 : 3);
        if (ok) {
            // A message that finally went out leaves the failed list, so its failure mark
            // disappears.
            synchronized (failedLocalIds) {
                failedLocalIds.remove(msg.getConvertType() + "_" + msg.getLocalId());
            }
        } else {
            addFailedLocalId2List(msg);
        }
        // The row is rewritten first so that screens reloading on the notification read the new
        // status.
        updateMsgInDB(msg);
        // useRemoteId is false, so receivers match the message by its local id.
        postMsgStatusNotification(msg.getSendStatus(), msg.getLocalId(), msg.getMsgId(), false, false);
        checkRecordStatus(msg);
    }

    private static void updateMsgInDB(IMBaseMsgV1 msg) {
        // Dispatch by concrete class; a message of another class is not written.
        if (msg instanceof IMRoomMessageV1) {
            IMRoomMsgV1Dao.Instance().update((IMRoomMessageV1) msg);
        } else if (msg instanceof IMUserMessageV1) {
            IMUserMsgV1Dao.Instance().update((IMUserMessageV1) msg);
        } else if (msg instanceof IMServiceMessageV1) {
            IMServiceMsgV1Dao.Instance().update((IMServiceMessageV1) msg);
        }
    }

    private void sendRead(int type, long id, long createDate) {
        // The payload is the createDate as decimal text, for example "1700000000000", or "0" to
        // mark everything read.
        publish("read/" + type + "/" + id, String.valueOf(createDate).getBytes(), null);
    }

    private void sendReadForDelay(final int type, final long id) {
        // The debounce key is the same key(type, id) used by the other per-conversation state.
        final String k = key(type, id);
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Removing itself first lets a new request after this point schedule a fresh
                // receipt.
                synchronized (pendingReads) {
                    pendingReads.remove(k);
                }
                // The database query is moved off the main thread, where this runnable runs.
                BTExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The receipt names the createDate of the last received message at the
                        // moment it fires, not at the time it was requested.
                        IMBaseMsgV1 last = type == 1 ? IMRoomMsgV1Dao.Instance().queryLastReceived(id)
                                : IMUserMsgV1Dao.Instance().queryLastReceived(IMUtils.createMsgKey(id, BTEngine.singleton().getUserMgr().getUID()));
                        sendRead(type, id, last == null ? 0 : last.getCreateDate());
                    }
                });
            }
        };
        // put returns the previous runnable, which is cancelled, so calls at 0 s and 2 s send one
        // receipt at 5 s.
        synchronized (pendingReads) {
            Runnable old = pendingReads.put(k, r);
            if (old != null) {
                delayHandler.removeCallbacks(old);
            }
        }
        // Posted outside the lock; the runnable is already in the map, so a second request can
        // cancel it.
        delayHandler.postDelayed(r, READ_DELAY);
    }

    public void sendReadRoomMsg(IMRoomMessageV1 msg) {
        if (msg != null) {
            sendRead(1, msg.getRoomId(), msg.getCreateDate());
        }
    }

    public void sendReadRoomMsgWithoutLastDate(long roomId) {
        // 0 asks the server to mark every message of the room as read.
        sendRead(1, roomId, 0);
    }

    public void sendReadRoomMsgImmediately(long roomId, long createDate) {
        sendRead(1, roomId, createDate);
    }

    public void sendRoomMsgReadForDelay(long roomId) {
        sendReadForDelay(1, roomId);
    }

    public void sendReadUserMsg(IMUserMessageV1 msg) {
        if (msg != null) {
            // Users are identified by the sender, so a receipt for a received message goes to
            // fromUid.
            sendRead(0, msg.getFromUid(), msg.getCreateDate());
        }
    }

    public void sendReadUserMsgImmediately(long fromUid, long createDate) {
        sendRead(0, fromUid, createDate);
    }

    public void sendUserMsgReadForDelay(long fromUid) {
        sendReadForDelay(0, fromUid);
    }

    /** Tells the room that the users were removed (a kick-out message naming their uids). */
    public void sendKickMsg(long roomId, List<Long> uids) {
        // Message id 0 and a content holding the removed uids as a JSON array, for example [5,8].
        com.dw.btime.im.message.Message.BaseRoomMessage m = com.dw.btime.im.message.Message.BaseRoomMessage.newBuilder().setMessageId(0).setRoomId(roomId)
                .setType(com.dw.btime.im.message.Message.MessageType.MT_KICK_OUT).setFromUserId(BTEngine.singleton().getUserMgr().getUID())
                .setCreateDate(System.currentTimeMillis()).setContent(GsonUtil.createGson().toJson(uids)).build();
        // Published on the room topic like any room message; when not connected it is silently
        // dropped.
        publish("2/" + roomId, m.toByteArray(), null);
    }

    public void sendAIStoryMsg(long deviceId, int requestId, int cmdType, AISBaseMsg msg) {
        if (msg == null) {
            return;
        }
        // Request id, command type and sender are stamped on the message before it is serialised.
        msg.setRequestId(requestId);
        msg.setCmdType(cmdType);
        msg.setSendUid(BTEngine.singleton().getUserMgr().getUID());
        // Device commands are JSON rather than the builder format, published on "ais/<deviceId>".
        publish("ais/" + deviceId, GsonUtil.createGson().toJson(msg).getBytes(), null);
    }

    /** The join notice of the current user, in the form the room topic delivers it. */
    public MqttMessage generateJoinRoomInitiativeTipMsg(IMRoom room) {
        if (room == null || room.getRoomId() == null) {
            return null;
        }
        long uid = BTEngine.singleton().getUserMgr().getUID();
        List<Long> ids = new ArrayList<>();
        // The content names only the current user, as a one-element JSON array.
        ids.add(uid);
        com.dw.btime.im.message.Message.BaseRoomMessage m = com.dw.btime.im.message.Message.BaseRoomMessage.newBuilder().setMessageId(0).setRoomId(room.getRoomId())
                .setType(com.dw.btime.im.message.Message.MessageType.MT_JOINROOM_INITIATIVE).setFromUserId(uid)
                .setCreateDate(System.currentTimeMillis()).setContent(GsonUtil.createGson().toJson(ids)).build();
        // Not published: the message is returned so the caller can pass it on itself.
        return new MqttMessage(m.toByteArray());
    }

    // ==== share cards
    public static IMShareV1.IMShareDataV1 shareDataV1;
    public static int currentServiceType;
    public static boolean needSendYouPinMsg;
    public static long numId;
    public static String title = "";

    public static void setShareParams(String title, String thumb, String des, String url, int shareType, int mediaType, String price) {
        // Each call builds a new data object and replaces the shared one; the fields are static,
        // so one share is pending for the whole process.
        IMShareV1.IMShareDataV1 data = new IMShareV1.IMShareDataV1();
        data.shareTitle = title;
        data.shareThumb = thumb;
        data.shareDescription = des;
        data.shareQBBData = url;
        data.shareType = shareType;
        data.shareMediaType = mediaType;
        data.mallPrice = price;
        shareDataV1 = data;
    }

    public static String getShareTitle() {
        // An empty title when nothing was set.
        return shareDataV1 == null ? "" : shareDataV1.shareTitle;
    }

    public static ImMessageItem makeImMessageItem(int viewType) {
        // Every item made here refers to the current shared data, not a copy.
        return new ImMessageItem(viewType, shareDataV1);
    }

    /** Share types 0-13 have cards; 5 (mall goods) and 12 show the card's own thumb. */
    public static boolean isSupportedShareType(int type) {
        // Range check only: any type from 0 to 13 inclusive counts as supported.
        return type >= 0 && type <= 13;
    }

    public static boolean useDefaultThumb(int type) {
        // False for types 2, 3, 5 and 12, true for every other type.
        return type != 5 && type != 12 && type != 2 && type != 3;
    }

    public static boolean isSupportedShareData(IMBaseMsgV1 msg) {
        if (msg == null || TextUtils.isEmpty(msg.getContent())) {
            return false;
        }
        try {
            // Malformed content throws inside Gson and ends up as false below.
            IMShareV1.IMShareDataV1 data = GsonUtil.createGson().fromJson(msg.getContent(), IMShareV1.IMShareDataV1.class);
            return data != null && isSupportedShareType(data.shareType);
        } catch (Exception e) {
            return false;
        }
    }

    // ==== local messages
    private IMUploader uploader;
    /**
     * Unsent input per key(type, id); memory only.
     */
    private final HashMap<String, String> drafts = new HashMap<>();
    /**
     * Mention spans per key(type, id), kept alongside the drafts.
     */
    private final HashMap<String, IMAtStyleSpan[]> atSpans = new HashMap<>();
    /**
     * Default page size, used when a caller passes a count of 0 or less.
     */
    private static final int PAGE = 20;
    /**
     * Five minutes in milliseconds (300000), the gap that starts a new time group.
     */
    private static final long TIME_GAP = 5 * 60 * 1000;

    private long uid() {
        return BTEngine.singleton().getUserMgr().getUID();
    }

    /** Stores a new outgoing message, shows it in its conversation and queues it to be sent. */
    public void addMsg(IMBaseMsgV1 msg, IMUsualContactV1 contact) {
        if (msg == null) {
            return;
        }
        // A caller-supplied local id is kept; only 0 gets a new one from the counter of the
        // message's convertType.
        if (msg.getLocalId() == 0) {
            msg.setLocalId(generateLocalId(msg.getConvertType()));
        }
        // Marked local (1) and sending (1) before the insert, so the row is stored in its pending
        // state.
        msg.setLocal(1);
        msg.setSendStatus(1);
        // Each message class has its own table; a message of any other class is not stored but
        // still updates the record.
        if (msg instanceof IMRoomMessageV1) {
            IMRoomMsgV1Dao.Instance().insert((IMRoomMessageV1) msg);
        } else if (msg instanceof IMUserMessageV1) {
            IMUserMsgV1Dao.Instance().insert((IMUserMessageV1) msg);
        } else if (msg instanceof IMServiceMessageV1) {
            IMServiceMsgV1Dao.Instance().insert((IMServiceMessageV1) msg);
        }
        // The conversation record shows the new message right away, before it is sent.
        updateRecordAfterAdd(msg, contact);
        startUploader();
    }

    private synchronized void startUploader() {
        // One uploader is created lazily and reused; the method lock keeps two threads from
        // creating two.
        if (uploader == null) {
            uploader = new IMUploader(BTEngine.singleton().getContext());
        }
        // start is called on every add, so a new message is picked up even if the uploader ran
        // before.
        uploader.start();
    }

    public void reUploadMsg(IMBaseMsgV1 msg) {
        if (msg == null) {
            return;
        }
        // Leaves the failed list before the retry, so a second failure adds it back through
        // onSendDone.
        synchronized (failedLocalIds) {
            failedLocalIds.remove(msg.getConvertType() + "_" + msg.getLocalId());
        }
        // Reset to the pending state and written back so the uploader sees it again.
        msg.setLocal(1);
        msg.setSendStatus(1);
        updateMsgInDB(msg);
        startUploader();
    }

    /** A service message shown only here (not sent). */
    public void addServiceMsgOnly(IMServiceMessageV1 msg) {
        if (msg == null) {
            return;
        }
        // Service messages draw on the type-2 counter whatever their convertType is.
        if (msg.getLocalId() == 0) {
            msg.setLocalId(generateLocalId(2));
        }
        // Stored as given; the caller sets the send fields, as generateYouPinTipMsg does.
        IMServiceMsgV1Dao.Instance().insert(msg);
        updateRecordAfterAdd(msg, null);
    }

    public void deleteMsgInDB(long msgId, int type) {
        // Type 1 rooms, type 0 users, and any other value the service table.
        if (type == 1) {
            IMRoomMsgV1Dao.Instance().delete(msgId);
        } else if (type == 0) {
            IMUserMsgV1Dao.Instance().delete(msgId);
        } else {
            IMServiceMsgV1Dao.Instance().delete(msgId);
        }
    }

    public void updateAudioPlayState(long msgId, int type) {
        // The same type mapping as deleteMsgInDB picks the table.
        IMBaseMsgV1 msg = type == 1 ? IMRoomMsgV1Dao.Instance().query(msgId)
                : type == 0 ? IMUserMsgV1Dao.Instance().query(msgId) : IMServiceMsgV1Dao.Instance().query(msgId);
        if (msg != null) {
            // 1 marks the audio as played; the row is then rewritten through the DAO of the loaded
            // message's class.
            msg.setAudioPlayState(1);
            if (msg instanceof IMRoomMessageV1) {
                IMRoomMsgV1Dao.Instance().updateByMsgId(msgId, (IMRoomMessageV1) msg);
            } else if (msg instanceof IMUserMessageV1) {
                IMUserMsgV1Dao.Instance().updateByMsgId(msgId, (IMUserMessageV1) msg);
            } else {
                IMServiceMsgV1Dao.Instance().updateByMsgId((IMServiceMessageV1) msg);
            }
        }
    }

    public IMRoomMessageV1 getRoomMsgById(long msgId) {
        return IMRoomMsgV1Dao.Instance().query(msgId);
    }

    public IMRoomMessageV1 getRoomMsgById(int localId) {
        return IMRoomMsgV1Dao.Instance().queryByLocalId(localId);
    }

    public IMUserMessageV1 getUserMsgById(long msgId) {
        return IMUserMsgV1Dao.Instance().query(msgId);
    }

    public IMUserMessageV1 getUserMsgById(int localId) {
        return IMUserMsgV1Dao.Instance().queryByLocalId(localId);
    }

    public IMServiceMessageV1 getServiceMsgById(long msgId) {
        return IMServiceMsgV1Dao.Instance().query(msgId);
    }

    public IMServiceMessageV1 getServiceMsgById(int localId) {
        return IMServiceMsgV1Dao.Instance().queryByLocalId(localId);
    }

    /** A page (count, or 20 when 0) of the room's messages older than msgId (0: the newest), newest first. */
    public List<IMRoomMessageV1> getIMRoomMessageList(long roomId, int count, long msgId) {
        // msgId 0 asks for the newest page; a count of 0 or less falls back to 20.
        return IMRoomMsgV1Dao.Instance().queryList(roomId, count > 0 ? count : PAGE, msgId);
    }

    public List<IMRoomMessageV1> getIMRoomMessageList(long roomId, int count, int msgId) {
        // The int overload only widens the id and delegates.
        return getIMRoomMessageList(roomId, count, (long) msgId);
    }

    public List<IMRoomMessageV1> getIMRoomMessageListAsc(long roomId, long msgId) {
        return IMRoomMsgV1Dao.Instance().queryListAsc(roomId, msgId);
    }

    public ArrayList<IMUserMessageV1> getIMUserMessageList(long uid, long toUid, int count, long msgId) {
        // The conversation key uses the same createMsgKey form as the other user queries.
        return IMUserMsgV1Dao.Instance().queryList(IMUtils.createMsgKey(uid, toUid), count > 0 ? count : PAGE, msgId);
    }

    public ArrayList<IMUserMessageV1> getIMUserMessageList(long uid, long toUid, int count, int msgId) {
        return getIMUserMessageList(uid, toUid, count, (long) msgId);
    }

    public ArrayList<IMUserMessageV1> getIMUserMessageListAsc(long uid, long toUid, long msgId) {
        return IMUserMsgV1Dao.Instance().queryListAsc(IMUtils.createMsgKey(uid, toUid), msgId);
    }

    public ArrayList<IMServiceMessageV1> getIMServiceMessageList(int count, long msgId) {
        // 0 is passed as the first argument of the service query in every case.
        return IMServiceMsgV1Dao.Instance().queryList(0, count > 0 ? count : PAGE, msgId);
    }

    public ArrayList<IMServiceMessageV1> getIMServiceMessageList(int count, int msgId) {
        return getIMServiceMessageList(count, (long) msgId);
    }

    public ArrayList<IMServiceMessageV1> getIMServiceMessageListAsc(long msgId) {
        // No page limit: Integer.MAX_VALUE returns every service message after msgId.
        return IMServiceMsgV1Dao.Instance().queryListByIdAsc(msgId, Integer.MAX_VALUE);
    }

    public long getLastMsgIdByRoomId(long roomId) {
        IMRoomMessageV1 m = IMRoomMsgV1Dao.Instance().queryLast(roomId);
        // 0 when the conversation has no message.
        return m == null ? 0 : m.getMsgId();
    }

    public long getLastMsgIdByToUid(long uid, long toUid) {
        IMUserMessageV1 m = IMUserMsgV1Dao.Instance().queryLast(IMUtils.createMsgKey(uid, toUid));
        return m == null ? 0 : m.getMsgId();
    }

    public long getLastMsgIdByService() {
        IMServiceMessageV1 m = IMServiceMsgV1Dao.Instance().queryLast();
        return m == null ? 0 : m.getMsgId();
    }

    public void setLastReadMsgId(int type, long id, long msgId) {
        synchronized (lastReadMsgIds) {
            lastReadMsgIds.put(key(type, id), msgId);
        }
    }

    /** 1 when the message starts a new time group (first, or over five minutes after the last shown time). */
    private static int timeStatus(IMBaseMsgV1 lastWithTime, long createDate) {
        // Strictly greater: a gap of exactly 300000 ms stays in the group; 300001 ms starts a new
        // one, as does the very first message.
        return lastWithTime == null || createDate - lastWithTime.getCreateDate() > TIME_GAP ? 1 : 0;
    }

    public int getRoomMsgTimeStatus(long roomId, long createDate) {
        // Compared with the last message that showed a time, not simply the last message.
        return timeStatus(IMRoomMsgV1Dao.Instance().queryLastWithTime(roomId), createDate);
    }

    public int getUserMsgTimeStatus(long fromUid, long toUid, long createDate) {
        return timeStatus(IMUserMsgV1Dao.Instance().queryLastWithTime(IMUtils.createMsgKey(fromUid, toUid)), createDate);
    }

    public int getServiceMsgTimeStatus(long createDate) {
        return timeStatus(IMServiceMsgV1Dao.Instance().queryLastWithTime(), createDate);
    }

    public void clearIMRoomMessageList(long roomId) {
        // The messages go first so that updateRecordAfterDelete finds no last message and clears
        // the record's text.
        IMRoomMsgV1Dao.Instance().deleteByRoomId(roomId);
        // Room records are looked up by room id, so toUid is passed as 0.
        updateRecordAfterDelete(1, uid(), 0, roomId);
        // One clear notification for all three conversation types; receivers tell them apart
        // themselves.
        post(Utils.IM_MSG_CLEAR, android.os.Message.obtain());
    }

    public void clearIMUserMessageList(long toUid) {
        IMUserMsgV1Dao.Instance().deleteByKey(IMUtils.createMsgKey(uid(), toUid));
        updateRecordAfterDelete(0, uid(), toUid, 0);
        post(Utils.IM_MSG_CLEAR, android.os.Message.obtain());
    }

    public void clearIMServiceMessageList() {
        IMServiceMsgV1Dao.Instance().deleteAllMsg();
        updateRecordAfterDelete(2, uid(), 0, 0);
        post(Utils.IM_MSG_CLEAR, android.os.Message.obtain());
    }

    public boolean isLocalIdInFailedList(int type, long id, int localId) {
        synchronized (failedLocalIds) {
            // Looked up with the same type + "_" + localId form that the failed list uses.
            return failedLocalIds.contains(type + "_" + localId);
        }
    }

    public int getMsgDisturb(IMBaseMsgV1 msg) {
        // Rooms are looked up by room id and users by the sender's uid; service messages always
        // get 0.
        if (msg instanceof IMRoomMessageV1) {
            return getIMDisturb(1, ((IMRoomMessageV1) msg).getRoomId());
        } else if (msg instanceof IMUserMessageV1) {
            return getIMDisturb(0, msg.getFromUid());
        }
        return 0;
    }

    // ---- drafts, @ marks, input state
    public String getDraftContent(int type, long id) {
        synchronized (drafts) {
            return drafts.get(key(type, id));
        }
    }

    public void setDraft(int type, long id, String draft) {
        synchronized (drafts) {
            // Empty or null drafts remove the entry instead of storing an empty string.
            if (TextUtils.isEmpty(draft)) {
                drafts.remove(key(type, id));
            } else {
                drafts.put(key(type, id), draft);
            }
        }
    }

    public IMAtStyleSpan[] getAtSpans(int type, long id) {
        synchronized (atSpans) {
            return atSpans.get(key(type, id));
        }
    }

    public void setAtSpans(int type, long id, IMAtStyleSpan[] spans) {
        synchronized (atSpans) {
            // null removes the spans; any array, even an empty one, is stored.
            if (spans == null) {
                atSpans.remove(key(type, id));
            } else {
                atSpans.put(key(type, id), spans);
            }
        }
    }

    public boolean isIMAudioState() {
        return prefs.getBoolean("audio_state", false);
    }

    public void setIMAudioState(boolean state) {
        prefs.edit().putBoolean("audio_state", state).apply();
    }

    /** The soft keyboard height last measured (in any screen), the default height when unknown. */
    public int getSoftInputHeight(Activity activity) {
        // One height shared by all screens; the dimension resource supplies it until one is
        // measured.
        return prefs.getInt("soft_input_height", activity.getResources().getDimensionPixelSize(R.dimen.im_default_soft_key_board_height));
    }

    /** Stores a measured keyboard height; a height of 0 or less answers the stored one. */
    public int setSoftInputHeight(int height, Activity activity) {
        // Only positive heights are stored, so a 0 from a hidden keyboard never overwrites a real
        // measurement.
        if (height > 0) {
            prefs.edit().putInt("soft_input_height", height).apply();
            return height;
        }
        return getSoftInputHeight(activity);
    }

    public int getImRoomShowBabyBirth(long roomId) {
        return prefs.getInt("show_baby_birth_" + roomId, 0);
    }

    public void setImRoomShowBabyBirth(long roomId, int show) {
        prefs.edit().putInt("show_baby_birth_" + roomId, show).apply();
    }

    public int getMaxRoomMember() {
        // 500 until saveParams has stored the server's room capacity.
        return prefs.getInt("room_max", 500);
    }

    public int getRoomHostOnly() {
        return prefs.getInt("room_host_only", 0);
    }

    public boolean isShowCommunityFans() {
        // Only a stored 1 counts as true.
        return prefs.getInt("show_community_fans", 0) == 1;
    }

    public long getLastSendAutoQaMessageTime() {
        return prefs.getLong("auto_qa_time", 0);
    }

    public void setLastSendAutoQaMessageTime(long time) {
        prefs.edit().putLong("auto_qa_time", time).apply();
    }

    // ---- conversation records
    public IMRecordV1 getRecordByRoomId(long roomId) {
        synchronized (this) {
            // Record lookups share the manager's monitor with the record cache.
            return findRecord(1, roomId);
        }
    }

    public IMRecordV1 getRecordByUid(long uid) {
        synchronized (this) {
            return findRecord(0, uid);
        }
    }

    public synchronized IMRecordV1 getServiceRecord() {
        // There is one service record at most in practice: the first of type 2 is returned.
        for (IMRecordV1 r : getRecordList()) {
            if (r != null && r.type == 2) {
                return r;
            }
        }
        return null;
    }

    private IMRecordV1 recordOf(IMBaseMsgV1 msg, boolean create) {
        IMRecordV1 record;
        long id;
        // The record type comes from the message's convertType, while the id comes from its class.
        int type = msg.getConvertType();
        if (msg instanceof IMRoomMessageV1) {
            id = ((IMRoomMessageV1) msg).getRoomId();
            record = getRecordByRoomId(id);
        } else if (msg instanceof IMUserMessageV1) {
            IMUserMessageV1 m = (IMUserMessageV1) msg;
            // The peer is whichever side is not the current user: with user 7, a message 7→9 and
            // one 9→7 both file under 9.
            id = m.getFromUid() == uid() ? m.getToUid() : m.getFromUid();
            record = getRecordByUid(id);
        } else {
            id = 0;
            record = getServiceRecord();
        }
        // Only when asked to create; checkRecordStatus passes false so it never makes a record.
        if (record == null && create) {
            record = new IMRecordV1();
            record.type = type;
            if (type == 1) {
                record.roomId = id;
            } else {
                record.toUid = id;
            }
            // New records start as read and owned by the current user.
            record.fromUid = uid();
            record.read = 1;
        }
        return record;
    }

    private void saveRecord(IMRecordV1 record) {
        // Upsert by update first, insert when no row changed.
        if (IMRecordV1Dao.Instance().update(record) <= 0) {
            IMRecordV1Dao.Instance().insert(record);
        }
        // Replace the cached entry of the same conversation, or add at the front when there is
        // none.
        if (!updateRecordCache(record)) {
            addRecord2Cache(record);
        }
        // Every save tells the lists that the records changed.
        postRecordStatusNotification(true);
    }

    /** The message becomes the last of its conversation record (made when missing); the contact is remembered. */
    public void updateRecordAfterAdd(IMBaseMsgV1 msg, IMUsualContactV1 contact) {
        if (msg == null) {
            return;
        }
        IMRecordV1 record = recordOf(msg, true);
        // The record points at the newest message, which checkRecordStatus later compares against.
        record.msgId = msg.getMsgId();
        record.contentType = msg.getType();
        // A message with no creation time yet is timed now, so it sorts to the top.
        record.updateTime = msg.getCreateDate() > 0 ? msg.getCreateDate() : System.currentTimeMillis();
        if (contact != null) {
            record.title = contact.nickname;
            record.avatar = contact.avatar;
        }
        // The record's description text comes from BaseMsgRunnable.
        BaseMsgRunnable.updateRecordDes(BTEngine.singleton().getContext(), record, msg);
        saveRecord(record);
        // The contact is saved after the record, so it becomes the most recent usual contact.
        if (contact != null) {
            saveIMUsualContact(contact);
        }
    }

    /** After a send ends: the record showing this message is saved again and the lists are told. */
    public void checkRecordStatus(IMBaseMsgV1 msg) {
        if (msg == null) {
            return;
        }
        IMRecordV1 record = recordOf(msg, false);
        // Saved only when the record still shows this message; if a newer one arrived meanwhile,
        // it is left alone.
        if (record != null && record.msgId == msg.getMsgId()) {
            saveRecord(record);
        }
    }

    /** After messages were deleted the record shows the conversation's new last message. */
    public void updateRecordAfterDelete(int type, long uid, long toUid, long roomId) {
        IMBaseMsgV1 last;
        IMRecordV1 record;
        // Type 1 rooms, 0 users, and any other value the single service record.
        if (type == 1) {
            last = IMRoomMsgV1Dao.Instance().queryLast(roomId);
            record = getRecordByRoomId(roomId);
        } else if (type == 0) {
            last = IMUserMsgV1Dao.Instance().queryLast(IMUtils.createMsgKey(uid, toUid));
            record = getRecordByUid(toUid);
        } else {
            last = IMServiceMsgV1Dao.Instance().queryLast();
            record = getServiceRecord();
        }
        // No record means nothing to refresh; none is created here.
        if (record == null) {
            return;
        }
        // An emptied conversation keeps its record with msgId 0 and an empty description.
        if (last == null) {
            record.msgId = 0;
            record.des = "";
        } else {
            record.msgId = last.getMsgId();
            record.contentType = last.getType();
            BaseMsgRunnable.updateRecordDes(BTEngine.singleton().getContext(), record, last);
        }
        saveRecord(record);
    }

    /** type is the conversation type (0 user, 1 room); the message is the one that arrived or changed. */
    public void postMsgUpdateNotification(int type, IMBaseMsgV1 message) {
        android.os.Message msg = android.os.Message.obtain();
        // arg1 is the conversation type and obj the message, the same layout as the revoke
        // notification.
        msg.arg1 = type;
        msg.obj = message;
        post(Utils.IM_MSG_ARRIVED, msg);
    }

    public void clearUnreadCount(int type, long id) {
        // Both the unread count and the mention flag reset, then the red badge is told.
        setIMUnReadCount(type, id, 0);
        setAtMe(type, id, false);
        postRedCountUpdateNotification();
    }

    /** Unread counts are dropped here only (a push said they were read elsewhere). */
    public void resetUnreadCountNoCloud() {
        SharedPreferences.Editor e = prefs.edit();
        // Only keys with the "unread_" prefix are removed; the editor collects the removals and
        // applies them after the loop.
        for (String k : prefs.getAll().keySet()) {
            if (k.startsWith("unread_")) {
                e.remove(k);
            }
        }
        // The total from getIMUnReadCount becomes 0 once this has been applied.
        e.apply();
        postRedCountUpdateNotification();
    }

    // ---- usual contacts
    private List<IMUsualContactV1> contactCache;
    /**
     * Contacts picked in a selection screen; handed out live by getSelectedContactList, with no
     * lock.
     */
    private final List<IMContactItem> selectedContacts = new ArrayList<>();

    public synchronized List<IMUsualContactV1> getIMUsualContactCache() {
        // Lazy load under the manager's monitor, with an empty list instead of null.
        if (contactCache == null) {
            contactCache = IMUsualContactV1Dao.Instance().queryList();
            if (contactCache == null) {
                contactCache = new ArrayList<>();
            }
        }
        return contactCache;
    }

    public synchronized IMUsualContactV1 getIMUsualContact(long uid) {
        // Linear search by uid, first match.
        for (IMUsualContactV1 c : getIMUsualContactCache()) {
            if (c != null && c.uid == uid) {
                return c;
            }
        }
        return null;
    }

    /** Saves the contact as the most recent one (an older entry of the same uid is replaced). */
    public synchronized void saveIMUsualContact(IMUsualContactV1 contact) {
        if (contact == null) {
            return;
        }
        List<IMUsualContactV1> list = getIMUsualContactCache();
        // Removing the old entry first keeps each uid once in the list.
        list.remove(getIMUsualContact(contact.uid));
        // The timestamp is set on the object passed in, which becomes the cached entry.
        contact.updateTime = System.currentTimeMillis();
        list.add(0, contact);
        // The whole table is rewritten from the cache, so database and cache hold the same order.
        IMUsualContactV1Dao.Instance().deleteAll();
        IMUsualContactV1Dao.Instance().insertList(list);
    }

    public synchronized void deleteIMUsualContact(long uid) {
        List<IMUsualContactV1> list = getIMUsualContactCache();
        // The table is rewritten only when something was removed.
        if (list.remove(getIMUsualContact(uid))) {
            IMUsualContactV1Dao.Instance().deleteAll();
            IMUsualContactV1Dao.Instance().insertList(list);
        }
    }

    public List<IMContactItem> getSelectedContactList() {
        // The live list, so selections made by one screen are seen by the next.
        return selectedContacts;
    }

    // ==== requests
    private abstract class Done implements CloudCommand.OnResponseListener {
        /**
         * Done is the common listener of the requests below: ok runs only when rc is 0 and data is
         * present, and afterResponse does nothing unless overridden.
         */
        @Override
        public void onResponse(int requestId, int rc, Object data) {
            // Failed replies never reach ok, so no local state changes on error.
            if (rc == 0 && data != null) {
                ok(data);
            }
        }

        /**
         * Empty by default; subclasses override it to store the reply.
         */
        void ok(Object data) {
        }

        @Override
        public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
        }
    }

    private static HashMap<String, Object> params(Object... kv) {
        HashMap<String, Object> p = new HashMap<>();
        // Arguments are read as key, value pairs: params("roomId", 5, "endTime", null, "count",
        // 20) gives {roomId=5, count=20}, since null values are skipped and a trailing key without
        // a value is ignored.
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                p.put((String) kv[i], kv[i + 1]);
            }
        }
        return p;
    }

    private int get(String api, HashMap<String, Object> p, java.lang.reflect.Type res, Done done) {
        // The request id is returned so screens can match the notification to their call.
        return mRPCClient.runGetHttps(api, p, res, done, null);
    }

    private int postTo(String api, HashMap<String, Object> p, Object body, java.lang.reflect.Type res, Done done) {
        // The query parameters and the body are passed separately: uid lists and complaints travel
        // as the body.
        return mRPCClient.runPostHttps(api, p, body, res, done);
    }

    /** A GET whose reply is turned into local data on a worker and posted under a name of its own. */
    private int getLocal(final String name, final String api, final HashMap<String, Object> p, final java.lang.reflect.Type res,
                         final Convert convert, final boolean fromLargeView) {
        // The id is generated up front so the caller receives it before the worker runs.
        final int requestId = mRPCClient.generateRequestID();
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // Local-only requests pass a null api and skip the network; data stays null.
                Object data = api == null ? null : mRPCClient.runGetSync(api, p, res, true, true);
                int rc = 0;
                // A reply with a non-zero rc counts as a failure and its data is not used.
                if (data instanceof CommonRes && ((CommonRes) data).getRc() != 0) {
                    rc = ((CommonRes) data).getRc();
                }
                // The converter always runs, with null data on failure, so the local page is still
                // returned.
                IMMessageResV1 out = convert.convert(rc == 0 ? data : null);
                android.os.Message msg = android.os.Message.obtain();
                // 100 marks "no reply" (an api was given but nothing came back); otherwise the
                // server's rc, 0 for local-only requests.
                msg.arg1 = api != null && data == null ? 100 : rc;
                msg.obj = out;
                msg.getData().putInt("requestId", requestId);
                msg.getData().putBoolean("from_largeView", fromLargeView);
                // Posted through the main-thread handler before reaching the message looper, so
                // results arrive in the order the workers finish.
                delayHandler.post(() -> post(name, msg));
            }
        });
        return requestId;
    }

    /**
     * Turns a reply, or null, into the local result; it runs on the worker and may touch the
     * database.
     */
    private interface Convert {
        IMMessageResV1 convert(Object data);
    }

    /** Older messages of the room: from the server (stored), then the page read here. */
    public int requestRoomMsgList(final long roomId, final int count, boolean fromLargeView, final long msgId) {
        // The server window ends at the creation time of the message the page starts from; without
        // a local copy, endTime is left out.
        IMRoomMessageV1 from = msgId > 0 ? IMRoomMsgV1Dao.Instance().query(msgId) : null;
        return getLocal(Utils.KEY_IM_ROOM_MSG_GET, IInstantMessage.APIPATH_IM_ROOM_MESSAGE_GET,
                params("roomId", roomId, "endTime", from == null ? null : from.getCreateDate(), "count", count > 0 ? count : PAGE),
                IMRoomMessageListRes.class, new Convert() {
                    @Override
                    public IMMessageResV1 convert(Object data) {
                        // Each server message not yet stored is inserted, so duplicates from
                        // overlapping pages are skipped.
                        if (data != null && ((IMRoomMessageListRes) data).getList() != null) {
                            for (com.dw.btime.dto.im.IMRoomMessage m : ((IMRoomMessageListRes) data).getList()) {
                                if (m != null && m.getMid() != null && IMRoomMsgV1Dao.Instance().query(m.getMid()) == null) {
                                    // The first constructor argument is 0 when the current user
                                    // created the message, 1 otherwise.
                                    IMRoomMsgV1Dao.Instance().insert(new IMRoomMessageV1(uidOf(m.getCreatedBy()) == uid() ? 0 : 1, 2, m, 0));
                                }
                            }
                        }
                        IMMessageResV1 res = new IMMessageResV1();
                        // The page is read back from the database, so it mixes server and local
                        // messages in stored order.
                        res.setRoomMsgList(getIMRoomMessageList(roomId, count, msgId));
                        return res;
                    }
                }, fromLargeView);
    }

    public int requestRoomMsgList(long roomId, int count, boolean fromLargeView, int msgId) {
        return requestRoomMsgList(roomId, count, fromLargeView, (long) msgId);
    }

    public int requestRoomMsgListAsc(final long roomId, final long msgId, boolean fromLargeView) {
        // Ascending pages are purely local: no api, no parameters.
        return getLocal(Utils.KEY_IM_ROOM_MSG_GET_ASC, null, null, null, new Convert() {
            @Override
            public IMMessageResV1 convert(Object data) {
                IMMessageResV1 res = new IMMessageResV1();
                res.setRoomMsgList(getIMRoomMessageListAsc(roomId, msgId));
                return res;
            }
        }, fromLargeView);
    }

    private static long uidOf(Long v) {
        // A null creator reads as 0, which never matches a logged-in uid.
        return v == null ? 0 : v;
    }

    public int requestUserMsgList(final long uid, final long toUid, final int count, boolean fromLargeView, final long msgId) {
        // The server is asked for the conversation with toUid, bounded the same way as rooms.
        IMUserMessageV1 from = msgId > 0 ? IMUserMsgV1Dao.Instance().query(msgId) : null;
        return getLocal(Utils.KEY_IM_USER_MSG_GET, IInstantMessage.APIPATH_IM_USER_MESSAGE_GET,
                params("uid", toUid, "endTime", from == null ? null : from.getCreateDate(), "count", count > 0 ? count : PAGE),
                IMUserMessageListRes.class, new Convert() {
                    @Override
                    public IMMessageResV1 convert(Object data) {
                        if (data != null && ((IMUserMessageListRes) data).getList() != null) {
                            for (com.dw.btime.dto.im.IMUserMessage m : ((IMUserMessageListRes) data).getList()) {
                                if (m != null && m.getMid() != null && IMUserMsgV1Dao.Instance().query(m.getMid()) == null) {
                                    // Here the sender is compared with the uid argument rather
                                    // than the logged-in user.
                                    IMUserMsgV1Dao.Instance().insert(new IMUserMessageV1(uidOf(m.getFromUser()) == uid ? 0 : 1, 2, m, 0));
                                }
                            }
                        }
                        IMMessageResV1 res = new IMMessageResV1();
                        // The page is again read from the database after the merge.
                        res.setUserMsgList(getIMUserMessageList(uid, toUid, count, msgId));
                        return res;
                    }
                }, fromLargeView);
    }

    public int requestUserMsgList(long uid, long toUid, int count, boolean fromLargeView, int msgId) {
        return requestUserMsgList(uid, toUid, count, fromLargeView, (long) msgId);
    }

    public int requestUserMsgListAsc(final long uid, final long toUid, final long msgId, boolean fromLargeView) {
        return getLocal(Utils.KEY_IM_USER_MSG_GET_ASC, null, null, null, new Convert() {
            @Override
            public IMMessageResV1 convert(Object data) {
                IMMessageResV1 res = new IMMessageResV1();
                res.setUserMsgList(getIMUserMessageListAsc(uid, toUid, msgId));
                return res;
            }
        }, fromLargeView);
    }

    public int requestServiceMsgList(final int count, boolean fromLargeView, final long msgId) {
        // The service chat has a single conversation, so no id is sent.
        IMServiceMessageV1 from = msgId > 0 ? IMServiceMsgV1Dao.Instance().query(msgId) : null;
        return getLocal(Utils.KEY_IM_SERVICE_MSG_GET, IInstantMessage.APIPATH_IM_SERVICE_MESSAGE_GET,
                params("endTime", from == null ? null : from.getCreateDate(), "count", count > 0 ? count : PAGE),
                IMServiceMessageListRes.class, new Convert() {
                    @Override
                    public IMMessageResV1 convert(Object data) {
                        if (data != null && ((IMServiceMessageListRes) data).getList() != null) {
                            for (com.dw.btime.dto.im.IMServiceMessage m : ((IMServiceMessageListRes) data).getList()) {
                                if (m != null && m.getMid() != null && IMServiceMsgV1Dao.Instance().query(m.getMid()) == null) {
                                    // Server messages are mapped through toServiceMsg before
                                    // insert.
                                    IMServiceMsgV1Dao.Instance().insert(toServiceMsg(m));
                                }
                            }
                        }
                        IMMessageResV1 res = new IMMessageResV1();
                        res.setServiceMsgList(getIMServiceMessageList(count, msgId));
                        return res;
                    }
                }, fromLargeView);
    }

    public int requestServiceMsgList(int count, boolean fromLargeView, int msgId) {
        return requestServiceMsgList(count, fromLargeView, (long) msgId);
    }

    private IMServiceMessageV1 toServiceMsg(com.dw.btime.dto.im.IMServiceMessage m) {
        IMServiceMessageV1 v = new IMServiceMessageV1();
        v.setMsgId(m.getMid());
        // Null numeric fields become 0 so the message can be stored.
        v.setType(m.getMessageType() == null ? 0 : m.getMessageType());
        v.setContent(m.getContent());
        v.setCreateDate(m.getCreationDate() == null ? 0 : m.getCreationDate());
        v.setDirection(m.getDirection() == null ? 0 : m.getDirection());
        v.setServiceType(m.getServiceType() == null ? 0 : m.getServiceType());
        v.setPostProc(m.getPostProc() == null ? 0 : m.getPostProc());
        // Direction 0 gives a send flag of 0; any other direction gives 1.
        v.setSend(v.getDirection() == 0 ? 0 : 1);
        // Messages from the server count as sent (2) and belong to the current user.
        v.setSendStatus(2);
        v.setToUid(uid());
        return v;
    }

    public int requestServiceMsgListAsc(final long msgId, boolean fromLargeView) {
        return getLocal(Utils.KEY_IM_SERVICE_MSG_GET_ASC, null, null, null, new Convert() {
            @Override
            public IMMessageResV1 convert(Object data) {
                IMMessageResV1 res = new IMMessageResV1();
                res.setServiceMsgList(getIMServiceMessageListAsc(msgId));
                return res;
            }
        }, fromLargeView);
    }

    public int requestRoomMsgSearch(final long roomId, final String keyword) {
        // Searches run only against the local tables.
        return getLocal(Utils.KEY_IM_ROOM_MSG_SEARCH, null, null, null, new Convert() {
            @Override
            public IMMessageResV1 convert(Object data) {
                IMMessageResV1 res = new IMMessageResV1();
                res.setRoomMsgList(IMRoomMsgV1Dao.Instance().search(roomId, keyword));
                return res;
            }
        }, false);
    }

    public int requestUserMsgSearch(final long uid, final long toUid, final String keyword) {
        return getLocal(Utils.KEY_IM_USER_MSG_SEARCH, null, null, null, new Convert() {
            @Override
            public IMMessageResV1 convert(Object data) {
                IMMessageResV1 res = new IMMessageResV1();
                res.setUserMsgList(IMUserMsgV1Dao.Instance().search(IMUtils.createMsgKey(uid, toUid), keyword));
                return res;
            }
        }, false);
    }

    public int requestServiceMsgSearch(final String keyword) {
        return getLocal(Utils.KEY_IM_SERVICE_MSG_SEARCH, null, null, null, new Convert() {
            @Override
            public IMMessageResV1 convert(Object data) {
                IMMessageResV1 res = new IMMessageResV1();
                res.setServiceMsgList(IMServiceMsgV1Dao.Instance().queryList(keyword));
                return res;
            }
        }, false);
    }

    // ---- users
    private final HashMap<Long, IMUserDetail> userDetailCache = new HashMap<>();

    public int requestUserById(long uid) {
        return get(IInstantMessage.APIPATH_IM_USER_GET_BY_ID, params("uid", uid), IMUserRes.class, new Done() {
            @Override
            void ok(Object data) {
                // The user is stored first, then cached, the same order as the other listeners.
                IMUser user = ((IMUserRes) data).getUser();
                if (user != null) {
                    // Upsert: insert only when the update changed no row.
                    if (IMUserDao.Instance().update(user) <= 0) {
                        IMUserDao.Instance().insert(user);
                    }
                    addIMUser(user);
                }
            }
        });
    }

    public int requestOwnUser() {
        return requestUserById(uid());
    }

    public IMUserDetail getIMUserDetail(long uid) {
        synchronized (userDetailCache) {
            // Same read-through pattern as the user cache.
            IMUserDetail d = userDetailCache.get(uid);
            if (d == null) {
                d = IMUserDetailDao.Instance().query(uid);
                if (d != null) {
                    userDetailCache.put(uid, d);
                }
            }
            return d;
        }
    }

    public long getUserDetailRefreshTime(long uid) {
        // When the detail was last fetched, 0 if never.
        return prefs.getLong("detail_time_" + uid, 0);
    }

    public int requestIMUserDetail(final long uid) {
        return get(IInstantMessage.APIPATH_IM_USER_DETAIL_GET_BY_ID, params("uid", uid), IMUserDetailRes.class, new Done() {
            @Override
            void ok(Object data) {
                IMUserDetail d = ((IMUserDetailRes) data).getUserDetail();
                if (d != null) {
                    // Upsert, then the cache and the fetch time are updated together.
                    if (IMUserDetailDao.Instance().update(d) <= 0) {
                        IMUserDetailDao.Instance().insert(d);
                    }
                    synchronized (userDetailCache) {
                        userDetailCache.put(uid, d);
                    }
                    // The time is stored only when a detail came back, so a failed fetch leaves
                    // the old time.
                    prefs.edit().putLong("detail_time_" + uid, System.currentTimeMillis()).apply();
                }
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                // The uid is added to the bundle whatever the outcome, so screens can match
                // failures too.
                bundle.putLong("uid", uid);
            }
        });
    }

    public int requestUserDisturbGet(final long uid) {
        // The reply is not stored here; only the uid is added to the bundle.
        return get(IInstantMessage.APIPATH_IM_USER_PROCESS_GET_BY_ID, params("uid", uid), IMUserProcessRes.class, new Done() {
            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                bundle.putLong("uid", uid);
            }
        });
    }

    public int requestDisturbUser(final long uid, final int disturb) {
        // The local setting changes only after the server accepted it.
        return postTo(IInstantMessage.APIPATH_IM_MESSAGE_FRIEND_DISTURB, params("uid", uid, "process", disturb), null, CommonRes.class, new Done() {
            @Override
            void ok(Object data) {
                // Type 0, the user conversation type.
                setIMDisturb(0, uid, disturb);
            }
        });
    }

    public int requestDisturbRoom(final long roomId, final int disturb) {
        return postTo(IInstantMessage.APIPATH_IM_MESSAGE_ROOM_DISTURB, params("roomId", roomId, "process", disturb), null, CommonRes.class, new Done() {
            @Override
            void ok(Object data) {
                setIMDisturb(1, roomId, disturb);
            }
        });
    }

    public int requestRevokeMsg(long mid, int type, long uid, long roomId) {
        // Nothing changes locally on success; receivers of the reply handle the revoke.
        return postTo(IInstantMessage.APIPATH_IM_MESSAGE_REVOKE, params("mid", mid, "type", type, "uid", uid, "roomId", roomId), null, CommonRes.class, new Done() {
        });
    }

    public int submitReport(Complain complain) {
        // The complaint travels as the request body, with no query parameters.
        return postTo(IAudit.APIPATH_AUDIT_COMPLAIN_ADD, null, complain, CommonRes.class, new Done() {
        });
    }

    public int requestReportReasonList(long start, long count) {
        // The reply is passed on unstored.
        return get(IAudit.APIPATH_AUDIT_COMPLAIN_REASON_GET, params("start", start, "count", count), ComplainReasonListRes.class, new Done() {
        });
    }

    // ---- rooms
    /** The reply of the room list (no API type of its own). */
    static class RoomListRes extends CommonRes {
        /**
         * The rooms, and the time the server stamps on this list for the next incremental request.
         */
        List<IMRoom> list;
        java.util.Date updateTime;
    }

    /**
     * All rooms, loaded lazily and guarded by the manager's monitor.
     */
    private List<IMRoom> roomListCache;

    public synchronized List<IMRoom> getIMRoomCache() {
        // A null from the DAO is not cached, so the next call queries again.
        if (roomListCache == null) {
            roomListCache = IMRoomDao.Instance().queryList();
        }
        // A copy is returned, so callers cannot change the cache itself.
        return roomListCache == null ? new ArrayList<IMRoom>() : new ArrayList<>(roomListCache);
    }

    public long getUpdateTimeByType(int type) {
        // Per-list sync time: type 1 rooms, 3 babies and classes, 4 community fans.
        return prefs.getLong("update_time_" + type, 0);
    }

    private void setUpdateTime(int type, java.util.Date time) {
        // A missing server time keeps the old value.
        if (time != null) {
            prefs.edit().putLong("update_time_" + type, time.getTime()).apply();
        }
    }

    /** Asks the server when the contact lists last changed (types: 1 rooms, 3 babies, 4 community fans). */
    public int refreshUpdateTime(long uid) {
        // The reply is passed on unstored.
        return get(IInstantMessage.APIPATH_IM_CONTACT_LIST_UPDATETIME, params("uid", uid), IMContactGroupListRes.class, new Done() {
        });
    }

    public int requestRoomList(long uid, long updateTime) {
        // updateTime asks only for rooms changed since then.
        return get(IInstantMessage.APIPATH_IM_ROOM_GET, params("uid", uid, "updateTime", updateTime), RoomListRes.class, new Done() {
            @Override
            void ok(Object data) {
                RoomListRes res = (RoomListRes) data;
                // Each room is upserted and cached one by one.
                if (res.list != null) {
                    for (IMRoom room : res.list) {
                        if (IMRoomDao.Instance().update(room) <= 0) {
                            IMRoomDao.Instance().insert(room);
                        }
                        updateRoomInCache(room);
                    }
                }
                // Type 1, the room list time.
                setUpdateTime(1, res.updateTime);
                // The list cache is reloaded from the table so it includes rooms this reply did
                // not carry.
                synchronized (ImMgr.this) {
                    roomListCache = IMRoomDao.Instance().queryList();
                }
            }
        });
    }

    public List<IMRoomUser> getRefreshRoomUserList(long roomId) {
        // The cache receives a copy while the caller gets the DAO's list.
        List<IMRoomUser> list = IMRoomUserDao.Instance().queryList(roomId);
        updateRoomUserList(roomId, list);
        return list;
    }

    public IMRoomUser getRoomUser(long roomId, long uid) {
        List<IMRoomUser> list = getRoomUserList(roomId);
        if (list != null) {
            for (IMRoomUser u : list) {
                // The userId is a Long unboxed for the comparison, hence the null check.
                if (u != null && u.getUserId() != null && u.getUserId() == uid) {
                    return u;
                }
            }
        }
        return null;
    }

    public int getRoomSave(long roomId) {
        IMRoom room = getIMRoom(roomId);
        // An unknown room or an unset flag reads as 0.
        return room == null || room.getUserRoomSaved() == null ? 0 : room.getUserRoomSaved();
    }

    public int requestSaveRoom(final long roomId) {
        return postTo(IInstantMessage.APIPATH_IM_ROOM_SAVE, params("roomId", roomId, "save", 1), null, CommonRes.class, new Done() {
            @Override
            void ok(Object data) {
                // The cached room is flagged, then written back to the database.
                setRoomSave(roomId, 1);
                IMRoom room = getIMRoom(roomId);
                if (room != null) {
                    IMRoomDao.Instance().update(room);
                }
            }
        });
    }

    public int requestDeleteRoom(final long roomId) {
        return postTo(IInstantMessage.APIPATH_IM_ROOM_DELETE, params("roomId", roomId), null, CommonRes.class, new Done() {
            @Override
            void ok(Object data) {
                // Database first, then every cache and the conversation record.
                removeIMRoomInDB(roomId);
                removeIMRoomInCache(roomId);
            }
        });
    }

    public int requestLeaveRoom(final long roomId) {
        return postTo(IInstantMessage.APIPATH_IM_ROOM_USER_LEAVE, params("roomId", roomId), null, CommonRes.class, new Done() {
            @Override
            void ok(Object data) {
                removeIMRoomInDB(roomId);
                removeIMRoomInCache(roomId);
            }

            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                // Added to the bundle on every outcome.
                bundle.putLong("roomId", roomId);
            }
        });
    }

    public int requestRoomUpdate(IMRoom room) {
        return postTo(IInstantMessage.APIPATH_IM_ROOM_UPDATE, null, room, IMRoomRes.class, new Done() {
            @Override
            void ok(Object data) {
                // The returned room replaces the stored and cached one.
                IMRoom r = ((IMRoomRes) data).getRoom();
                if (r != null) {
                    IMRoomDao.Instance().update(r);
                    updateRoomInCache(r);
                }
            }
        });
    }

    public int updateRoomNickname(final long roomId, final String nickname) {
        return postTo(IInstantMessage.APIPATH_IM_ROOM_USER_NICKNAME_UPDATE, params("roomId", roomId, "nickName", nickname), null, IMRoomUserRes.class, new Done() {
            @Override
            void ok(Object data) {
                // Only the database row and the cached entry are updated; an uncached member stays
                // uncached.
                IMRoomUser user = ((IMRoomUserRes) data).getRoomUser();
                if (user != null) {
                    IMRoomUserDao.Instance().update(user);
                    updateRoomUser(roomId, user);
                }
            }
        });
    }

    public int requestHostTransfer(long roomId, long uid) {
        return postTo(IInstantMessage.APIPATH_IM_ROOM_HOST_TRANSFER, params("roomId", roomId, "uid", uid), null, IMRoomRes.class, new Done() {
            @Override
            void ok(Object data) {
                // The reply's room carries the new host.
                IMRoom r = ((IMRoomRes) data).getRoom();
                if (r != null) {
                    IMRoomDao.Instance().update(r);
                    updateRoomInCache(r);
                }
            }
        });
    }

    /** Removes the users from the room on the server, then tells the room. */
    public int kickUsersFromRoom(final long roomId, final List<Long> uids) {
        return postTo(IInstantMessage.APIPATH_IM_ROOM_USER_KICK, params("roomId", roomId), uids, CommonRes.class, new Done() {
            @Override
            void ok(Object data) {
                // The removed members are dropped from the live cached list under the cache's
                // lock.
                List<IMRoomUser> list = getRoomUserList(roomId);
                if (list != null && uids != null) {
                    // Walking backwards so that remove(i) does not skip entries.
                    synchronized (roomUserCache) {
                        for (int i = list.size() - 1; i >= 0; i--) {
                            IMRoomUser u = list.get(i);
                            if (u != null && uids.contains(u.getUserId())) {
                                list.remove(i);
                            }
                        }
                    }
                }
                // The room is told only after the server accepted the removal.
                sendKickMsg(roomId, uids);
            }
        });
    }

    // ---- contacts of babies, classes and the community
    private List<BabyData> babyCache;
    /**
     * Classes from the last baby list reply; guarded by the manager's monitor.
     */
    private List<LitClass> litClassCache;
    /**
     * Relatives per baby id, rebuilt on each reply.
     */
    private final HashMap<Long, List<IMContactQin>> qinCache = new HashMap<>();
    /**
     * Members per class id, rebuilt on each reply.
     */
    private final HashMap<Long, List<IMContactMember>> memberCache = new HashMap<>();
    /**
     * Community fans; null until the first load.
     */
    private List<IMContactCommunity> communityCache;
    /**
     * Set once a fan is removed; reset only by deleteAll.
     */
    private boolean communityRemoved;

    public int requestBabyRelativeList(long uid, long updateTime) {
        return get(IInstantMessage.APIPATH_IM_BABY_LIST, params("uid", uid, "updateTime", updateTime), IMBabyListRes.class, new Done() {
            @Override
            void ok(Object data) {
                IMBabyListRes res = (IMBabyListRes) data;
                // The new lists are built first and swapped in whole, so readers never see a
                // half-filled list.
                List<BabyData> babies = new ArrayList<>();
                List<LitClass> classes = new ArrayList<>();
                synchronized (ImMgr.this) {
                    // The maps are cleared under the same lock as the swap below.
                    qinCache.clear();
                    memberCache.clear();
                    if (res.getBabyList() != null) {
                        for (IMBaby b : res.getBabyList()) {
                            if (b != null && b.getBabyData() != null) {
                                babies.add(b.getBabyData());
                                qinCache.put(b.getBabyData().getBID(), b.getQinList());
                            }
                        }
                    }
                    if (res.getLitClassList() != null) {
                        for (IMLitClass c : res.getLitClassList()) {
                            if (c != null && c.getLitClass() != null) {
                                classes.add(c.getLitClass());
                                memberCache.put(c.getLitClass().getCid(), c.getMembers());
                            }
                        }
                    }
                    // Both lists are replaced even when the reply had none, leaving empty lists.
                    babyCache = babies;
                    litClassCache = classes;
                }
                // Type 3, the baby list time.
                setUpdateTime(3, res.getUpdateTime());
            }
        });
    }

    public synchronized List<BabyData> getIMBabyDatas() {
        return babyCache;
    }

    public synchronized List<LitClass> getIMLitClassList() {
        return litClassCache;
    }

    public synchronized BabyData getIMBabyDataByBid(long bid) {
        if (babyCache != null) {
            for (BabyData b : babyCache) {
                // BID is a Long unboxed for the comparison, hence the null check.
                if (b != null && b.getBID() != null && b.getBID() == bid) {
                    return b;
                }
            }
        }
        return null;
    }

    public synchronized List<IMContactQin> getQinListByBid(long bid) {
        // null when the baby was not in the last reply.
        return qinCache.get(bid);
    }

    public synchronized List<IMContactMember> getMemberListByCid(long cid) {
        return memberCache.get(cid);
    }

    public synchronized List<IMContactCommunity> getCommunityCache() {
        return communityCache;
    }

    /** Community fans changed after updateTime; loadMore adds to the cached list instead of replacing it. */
    public int requestCommunityFans(long updateTime, final boolean refresh) {
        return get(IInstantMessage.APIPATH_IM_CONTACT_COMMUNITY_GET, params("updateTime", updateTime), IMContactCommunityListRes.class, new Done() {
            @Override
            void ok(Object data) {
                IMContactCommunityListRes res = (IMContactCommunityListRes) data;
                synchronized (ImMgr.this) {
                    // A refresh or the first load starts a new list; otherwise the reply is
                    // appended.
                    if (refresh || communityCache == null) {
                        communityCache = new ArrayList<>();
                    }
                    if (res.getList() != null) {
                        // Appended as returned, with no duplicate check.
                        communityCache.addAll(res.getList());
                    }
                }
                // Type 4, the community fan time.
                setUpdateTime(4, res.getUpdateTime());
            }
        });
    }

    public int requestCommunityFans(int start, boolean refresh) {
        // The int start is only widened and used as the update time.
        return requestCommunityFans((long) start, refresh);
    }

    public int requestCommunityRemove(final long uid) {
        return postTo(IInstantMessage.APIPATH_IM_COMMUNITY_CONTACT_REMOVE, params("uid", uid), null, CommonRes.class, new Done() {
            @Override
            void ok(Object data) {
                synchronized (ImMgr.this) {
                    // The flag is set whether or not the fan was cached.
                    communityRemoved = true;
                    if (communityCache != null) {
                        // Walking backwards so that remove(i) does not skip entries.
                        for (int i = communityCache.size() - 1; i >= 0; i--) {
                            IMContactCommunity c = communityCache.get(i);
                            if (c != null && c.getFriendId() != null && c.getFriendId() == uid) {
                                communityCache.remove(i);
                            }
                        }
                    }
                }
            }
        });
    }

    public synchronized boolean isRemoveCommunityFans() {
        // True after any removal this session.
        return communityRemoved;
    }

    // ---- collections
    private List<IMMessageCollection> collections;

    public synchronized List<IMMessageCollection> getCollectionList() {
        // The live list, null before the first load.
        return collections;
    }

    public synchronized IMMessageCollection getCollectionById(long mid) {
        if (collections != null) {
            for (IMMessageCollection c : collections) {
                // mid is a Long unboxed for the comparison, hence the null check.
                if (c != null && c.getMid() != null && c.getMid() == mid) {
                    return c;
                }
            }
        }
        return null;
    }

    public long getCollectUpdateTime() {
        // Last collection sync time, 0 when never synced.
        return prefs.getLong("collect_time", 0);
    }

    public int requestCollectionList(long updateTime, final boolean refresh) {
        return get(IInstantMessage.APIPATH_IM_MESSAGE_COLLECT_GET, params("updateTime", updateTime), IMMessageCollectionListRes.class, new Done() {
            @Override
            void ok(Object data) {
                IMMessageCollectionListRes res = (IMMessageCollectionListRes) data;
                synchronized (ImMgr.this) {
                    // Same refresh-or-append rule as the community fans.
                    if (refresh || collections == null) {
                        collections = new ArrayList<>();
                    }
                    if (res.getList() != null) {
                        collections.addAll(res.getList());
                    }
                }
                // The time is stored only when the server sent one.
                if (res.getUpdateTime() != null) {
                    prefs.edit().putLong("collect_time", res.getUpdateTime().getTime()).apply();
                }
            }
        });
    }

    public int requestCollectionAdd(long mid, int type, long uid) {
        // The collection list is not updated here; a later load brings the new item.
        return postTo(IInstantMessage.APIPATH_IM_MESSAGE_COLLECT_ADD, params("mid", mid, "type", type, "uid", uid), null, CommonRes.class, new Done() {
        });
    }

    public int requestCollectionDelete(final long mid) {
        return postTo(IInstantMessage.APIPATH_IM_MESSAGE_COLLECT_DELETE, params("mid", mid), null, CommonRes.class, new Done() {
            @Override
            void ok(Object data) {
                synchronized (ImMgr.this) {
                    if (collections != null) {
                        // Removing a null entry does nothing, so an unknown mid leaves the list as
                        // is.
                        collections.remove(getCollectionById(mid));
                    }
                }
            }
        });
    }

    // ---- customer service
    private long orderId;
    /**
     * With orderId, a one-shot request to send an order card in the service chat.
     */
    private boolean needSendOrder;

    public long getAgentId() {
        // Stored as a long although updateAgentId takes an int; 0 when unset.
        return prefs.getLong("agent_id", 0);
    }

    public void updateAgentId(int agentId) {
        // 0 clears the agent before a human service request.
        prefs.edit().putLong("agent_id", agentId).apply();
    }

    public void setNeedSendOrder(boolean need, long orderId) {
        this.needSendOrder = need;
        this.orderId = orderId;
    }

    /** Whether an order card is still to be sent (then it is, once). */
    public boolean checkIfNeedSendOrder() {
        // Both the flag and a positive order id are needed.
        if (!needSendOrder || orderId <= 0) {
            return false;
        }
        // The flag clears before sending, so the card goes out once even if this is called again.
        needSendOrder = false;
        // The order id is sent as text with type 1.
        sendServiceText(String.valueOf(orderId), 1);
        return true;
    }

    /** Whether the goods card of the shop item (numId) is still to be sent (then it is, once). */
    public boolean checkIfNeedSendYouPinMsg(int status) {
        // Needs both the flag and shared share data.
        if (!needSendYouPinMsg || shareDataV1 == null) {
            return false;
        }
        needSendYouPinMsg = false;
        // numId is copied into the shared share data before serialising.
        shareDataV1.numId = numId;
        // Sent as JSON with type 7.
        sendServiceText(GsonUtil.createGson().toJson(shareDataV1), 7);
        return true;
    }

    public void resendYouPinMsg(IMServiceMessageV1 msg) {
        if (msg != null) {
            // A retry goes through the same path as any failed message.
            reUploadMsg(msg);
        }
    }

    private IMServiceMessageV1 newServiceMsg(String content, int type) {
        IMServiceMessageV1 msg = new IMServiceMessageV1();
        msg.setContent(content);
        msg.setType(type);
        msg.setFromUid(uid());
        msg.setCreateDate(System.currentTimeMillis());
        // Service type 2 when the current service type is 2, otherwise 1.
        msg.setServiceType(currentServiceType == 2 ? 2 : 1);
        // The time status is taken before the message is stored, against the last message that
        // showed a time.
        msg.setTimeStatus(getServiceMsgTimeStatus(msg.getCreateDate()));
        return msg;
    }

    private void sendServiceText(String content, int type) {
        // Every service text goes through addMsg, so it is stored, shown and queued like a typed
        // message.
        addMsg(newServiceMsg(content, type), null);
    }

    /** A tip shown in the service chat (not sent). */
    public IMServiceMessageV1 generateYouPinTipMsg(String tip) {
        // Type -10000 marks a local tip; it is flagged fake and sent (2) so it never enters the
        // send queue.
        IMServiceMessageV1 msg = newServiceMsg(tip, -10000);
        msg.setFakeMsg(true);
        msg.setSend(1);
        msg.setSendStatus(2);
        // Stored and shown only; nothing is published.
        addServiceMsgOnly(msg);
        return msg;
    }

    public String getIMServiceTip(int mode) {
        // null when no tip was stored for the mode.
        return prefs.getString("service_tip_" + mode, null);
    }

    public void sendAutoRootQaMessage(int mode) {
        // An empty text of type 20.
        sendServiceText("", 20);
    }

    public void sendQAAIServiceMessage(AIQuestionAnswer answer, int mode) {
        if (answer != null) {
            // The answer travels as JSON with type 21.
            sendServiceText(GsonUtil.createGson().toJson(answer), 21);
        }
    }

    public void sendQAHumanServiceMessage(int mode) {
        // The agent id is cleared first, so the type-19 message goes out with agent 0.
        updateAgentId(0);
        sendServiceText("", 19);
    }

    /** Creates a room with the users; the new room is stored and cached. */
    public int requestRoomCreate(ArrayList<Long> uids) {
        return postTo(IInstantMessage.APIPATH_IM_ROOM_CREATE, null, uids, IMRoomRes.class, new Done() {
            @Override
            void ok(Object data) {
                // The new room is inserted directly, without the update-first upsert.
                IMRoom room = ((IMRoomRes) data).getRoom();
                if (room != null) {
                    IMRoomDao.Instance().insert(room);
                    updateRoomInCache(room);
                }
            }
        });
    }

    public int requestRoomUserJoin(final long roomId, ArrayList<Long> uids) {
        return postTo(IInstantMessage.APIPATH_IM_ROOM_USER_JOIN, params("roomId", roomId), uids, CommonRes.class, new Done() {
            @Override
            public void afterResponse(int requestId, int rc, Object data, Bundle bundle) {
                // The room id is added to the bundle for every outcome; nothing is stored here.
                bundle.putLong("roomId", roomId);
            }
        });
    }
    /** The unread count of all conversations. */
    public int getIMUnReadCount() {
        // Sums every integer value whose key starts with "unread_": counts of 2 and 3 give 5.
        int count = 0;
        for (java.util.Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            // The instanceof check skips any entry with that prefix that is not an integer.
            if (e.getKey().startsWith("unread_") && e.getValue() instanceof Integer) {
                count += (Integer) e.getValue();
            }
        }
        return count;
    }
}
