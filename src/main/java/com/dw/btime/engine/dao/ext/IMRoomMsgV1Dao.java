/*
 * Stores room messages of the current format, one row each, with the full message as JSON in data
 * and its key fields copied into their own columns for filtering and ordering.
 * objectToContentValues fills those columns from a message and stamps owner with the UID logged in
 * at that moment. own() adds the same UID to each where clause, so rows written under other
 * accounts stay out of every result. Paging turns a message id into its autoincrement row id with
 * queryId and pages on that id, which follows insertion order.
 */
package com.dw.btime.engine.dao.ext;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.engine.BTEngine;
import com.dw.btime.im.structv1.IMRoomMessageV1;
import com.dw.btime.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Room (group chat) messages of the logged-in user, by room. Every write stamps owner with the
 * current UID, and every query filters on it.
 */
public class IMRoomMsgV1Dao extends BaseDaoEx {
    private static IMRoomMsgV1Dao instance;

    private IMRoomMsgV1Dao() {
    }

    public static IMRoomMsgV1Dao Instance() {
        if (instance == null) {
            instance = new IMRoomMsgV1Dao();
        }
        return instance;
    }

    @Override
    public void objectToContentValues(Object obj, ContentValues values) {
        try {
            String json = GsonUtil.createGson().toJson(obj);
            values.put("data", json);

            // A non-message object fails this cast; the exception is caught below, leaving values
            // with only data and no owner.
            IMRoomMessageV1 roomMessage = (IMRoomMessageV1) obj;
            if (roomMessage == null)
                return;

            values.put("roomId", roomMessage.getRoomId());
            values.put("msgId", roomMessage.getMsgId());
            values.put("createDate", roomMessage.getCreateDate());
            values.put("fromUid", roomMessage.getFromUid());
            values.put("toUid", roomMessage.getToUid());
            values.put("local", roomMessage.getLocal());
            values.put("needUpdate", roomMessage.getUpdateState());
            values.put("timeStatus", roomMessage.getTimeStatus());

            // When getSendStatus() is 2 the stored localId is 0, so queryByLocalId and the localId
            // branch of update no longer find the row.
            if (roomMessage.getSendStatus() == 2) {
                values.put("localId", 0);
            } else {
                values.put("localId", roomMessage.getLocalId());
            }
            // The owner comes from the UID logged in at write time, not from the message itself.
            values.put("owner", BTEngine.singleton().getUserMgr().getUID());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onCreate(SQLiteDatabase db) {
        String sqlColumns = "(id INTEGER primary key autoincrement, owner LONG, roomId LONG, fromUid LONG, toUid LONG, msgId LONG, createDate LONG, local INTEGER, localId INTEGER, timeStatus INTEGER, needUpdate INTEGER, data TEXT)";
        createTable(db, "TbIMRoomMsgV1", sqlColumns);
        createIndex(db, "TbIMRoomMsgV1", "idx_msgId", getIndexColumns());
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An oldVersion of 3 or more maps to 7 and keeps the table, while anything below 3 drops
        // and rebuilds it. For example, 2 gives 2 != 7 and every row is lost; 4 gives 7 and the
        // rows stay.
        if ((oldVersion >= 3 ? 7 : oldVersion) != 7) {
            dropTable(db, "TbIMRoomMsgV1");
            onCreate(db);
        }
        // Only tables kept from versions 3 to 5 get needUpdate here, with 0 for existing rows; a
        // rebuilt table already has it from onCreate, and versions from 6 up skip this step.
        if (oldVersion >= 3 && oldVersion <= 5) {
            addColumn(db, "TbIMRoomMsgV1", "needUpdate", "INTEGER" + "  NOT NULL DEFAULT 0");
        }
        // Runs on every upgrade, whichever branch ran above, so a kept table also gets the msgId
        // index.
        createIndex(db, "TbIMRoomMsgV1", "idx_msgId", getIndexColumns());
    }

    private String[] getIndexColumns() {
        return new String[]{"msgId"};
    }

    public synchronized void deleteAll() {
        deleteAll("TbIMRoomMsgV1");
    }

    /**
     * Reads the UID on every call, so each query filters on whoever is logged in when it runs.
     */
    private String own() {
        return "owner=" + BTEngine.singleton().getUserMgr().getUID();
    }

    /** Rows waiting for an update or upgrade (needUpdate 1 or 2) in one room, oldest first. */
    public synchronized ArrayList<IMRoomMessageV1> queryListNeedUpdateOrUpgrade(long roomId) {
        return queryList("TbIMRoomMsgV1", own() + " AND roomId=" + roomId + " AND needUpdate IN (1,2)", null, "id ASC", null, IMRoomMessageV1.class);
    }

    public synchronized long insert(IMRoomMessageV1 obj) {
        return insertObj("TbIMRoomMsgV1", obj);
    }

    public synchronized int insertList(List<IMRoomMessageV1> list) {
        return insertList("TbIMRoomMsgV1", list);
    }

    public synchronized int delete(long msgId) {
        return delete("TbIMRoomMsgV1", "msgId=" + msgId + " AND " + own(), null);
    }

    public synchronized int deleteByRoomId(long roomId) {
        return delete("TbIMRoomMsgV1", "roomId=" + roomId + " AND " + own(), null);
    }

    /** Server messages are matched by msgId, local ones by localId (see IMServiceMsgV1Dao). */
    public synchronized int update(IMRoomMessageV1 obj) {
        if (obj == null)
            return 0;
        String where;
        if (obj.getLocal() > 0) {
            where = "localId=" + obj.getLocalId() + " AND " + own();
        } else {
            where = "msgId=" + obj.getMsgId() + " AND " + own();
        }
        return update("TbIMRoomMsgV1", where, null, obj);
    }

    public synchronized int updateByMsgId(long msgId, IMRoomMessageV1 obj) {
        if (obj == null)
            return 0;
        return update("TbIMRoomMsgV1", "msgId=" + msgId + " AND " + own(), null, obj);
    }

    /** The latest message of the room. */
    public synchronized IMRoomMessageV1 queryLast(long roomId) {
        // Latest means the highest row id, the last row written, not the largest createDate.
        return query("SELECT * FROM TbIMRoomMsgV1 WHERE roomId=" + roomId + " AND " + own() + " ORDER BY id DESC LIMIT 1", IMRoomMessageV1.class);
    }

    public synchronized IMRoomMessageV1 query(long msgId) {
        return query("TbIMRoomMsgV1", "msgId=" + msgId + " AND " + own(), null, null, IMRoomMessageV1.class);
    }

    /** The latest message of the room addressed to the current user. */
    public synchronized IMRoomMessageV1 queryLastReceived(long roomId) {
        long uid = BTEngine.singleton().getUserMgr().getUID();
        // Leaves out rows whose fromUid is the current UID, so the result is the last message
        // someone else sent in the room.
        return query("SELECT * FROM TbIMRoomMsgV1 WHERE roomId=" + roomId + " AND fromUid<>" + uid + " AND " + own()
                + " ORDER BY id DESC LIMIT 1", IMRoomMessageV1.class);
    }

    /** The latest message of the room with timeStatus 1. */
    public synchronized IMRoomMessageV1 queryLastWithTime(long roomId) {
        return query("SELECT * FROM TbIMRoomMsgV1 WHERE roomId=" + roomId + " AND " + own()
                + " AND timeStatus=1 ORDER BY id DESC LIMIT 1", IMRoomMessageV1.class);
    }

    /** Row id of the message in the room, 0 when there is none. */
    public synchronized long queryId(long roomId, long msgId) {
        // 0 also comes back when the message exists only for another owner or in another room.
        return queryLong("SELECT id FROM TbIMRoomMsgV1 WHERE roomId=" + roomId + " AND msgId=" + msgId + " AND " + own(), null, 0);
    }

    public synchronized ArrayList<IMRoomMessageV1> queryLocalList() {
        return queryList("TbIMRoomMsgV1", "local > 0 AND " + own(), null, "id ASC", null, IMRoomMessageV1.class);
    }

    /** Up to count messages of the room older than beforeMsgId (0: from the newest), newest first. */
    public synchronized ArrayList<IMRoomMessageV1> queryList(long roomId, int count, long beforeMsgId) {
        // With beforeMsgId 0 the bound is Long.MAX_VALUE, so the newest count rows come back. When
        // beforeMsgId matches no row, queryId gives 0 and id<0 matches nothing, so the list is
        // empty.
        long id = beforeMsgId > 0 ? queryId(roomId, beforeMsgId) : Long.MAX_VALUE;
        return queryList("TbIMRoomMsgV1", "roomId=? AND id<? AND " + own(), args(roomId, id), "id DESC", String.valueOf(count), IMRoomMessageV1.class);
    }

    /** The messages of the room newer than afterMsgId, oldest first. */
    public synchronized ArrayList<IMRoomMessageV1> queryListAsc(long roomId, long afterMsgId) {
        // When afterMsgId matches no row, queryId returns 0 and id>0 returns every message of the
        // room, oldest first.
        return queryList("TbIMRoomMsgV1", "roomId=? AND id>? AND " + own(), args(roomId, queryId(roomId, afterMsgId)), "id ASC", null, IMRoomMessageV1.class);
    }

    public synchronized IMRoomMessageV1 queryByLocalId(int localId) {
        // localId is matched without a room filter, across all of the owner's rooms.
        return query("TbIMRoomMsgV1", "localId=? AND " + own(), args(localId), null, IMRoomMessageV1.class);
    }

    /** Messages of the room whose data holds the keyword, newest first. */
    public synchronized ArrayList<IMRoomMessageV1> search(long roomId, String keyword) {
        // The keyword is wrapped in % for LIKE and tested against the whole JSON text in data, not
        // one field.
        return queryList("TbIMRoomMsgV1", "roomId=? AND data LIKE ? AND " + own(), args(roomId, "%" + keyword + "%"), "id DESC", null, IMRoomMessageV1.class);
    }
}
