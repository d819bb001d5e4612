/*
 * Stores one-to-one chat messages of the current format, one row each, with the full message as
 * JSON in data and its key fields copied into columns. A conversation is identified by the msgKey
 * text that IMUtils.createMsgKey derives from each message at write time, and the queries bind
 * that key as an argument. Each row written carries the UID logged in at that moment, and own()
 * adds the current UID to each where clause. Paging converts a message id to its autoincrement row
 * id with queryId and pages on that id.
 */
package com.dw.btime.engine.dao.ext;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.engine.BTEngine;
import com.dw.btime.im.IMUtils;
import com.dw.btime.im.structv1.IMUserMessageV1;
import com.dw.btime.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One-to-one chat messages of the logged-in user, keyed by IMUtils.createMsgKey. Every write
 * stamps owner with the current UID, and every query filters on it.
 */
public class IMUserMsgV1Dao extends BaseDaoEx {
    private static IMUserMsgV1Dao instance;

    private IMUserMsgV1Dao() {
    }

    public static IMUserMsgV1Dao Instance() {
        if (instance == null) {
            instance = new IMUserMsgV1Dao();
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
            IMUserMessageV1 userMessage = (IMUserMessageV1) obj;
            if (userMessage == null)
                return;

            // The key is recomputed from the message on every write, so an update rewrites msgKey
            // from the message's current fields.
            values.put("msgKey", IMUtils.createMsgKey(userMessage));
            values.put("msgId", userMessage.getMsgId());
            values.put("createDate", userMessage.getCreateDate());
            values.put("fromUid", userMessage.getFromUid());
            values.put("toUid", userMessage.getToUid());
            values.put("local", userMessage.getLocal());
            values.put("needUpdate", userMessage.getUpdateState());
            values.put("timeStatus", userMessage.getTimeStatus());

            // When getSendStatus() is 2 the stored localId is 0, so queryByLocalId and the localId
            // branch of update no longer find the row.
            if (userMessage.getSendStatus() == 2) {
                values.put("localId", 0);
            } else {
                values.put("localId", userMessage.getLocalId());
            }
            values.put("owner", BTEngine.singleton().getUserMgr().getUID());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onCreate(SQLiteDatabase db) {
        String sqlColumns = "(id INTEGER primary key autoincrement, owner LONG, msgKey TEXT, fromUid LONG, toUid LONG, msgId LONG, createDate LONG, local INTEGER, localId INTEGER, timeStatus INTEGER, needUpdate INTEGER, data TEXT)";
        createTable(db, "TbIMUserMsgV1", sqlColumns);
        createIndex(db, "TbIMUserMsgV1", "idx_msgId", getIndexColumns());
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An oldVersion of 3 or more maps to 7 and keeps the table, while anything below 3 drops
        // and rebuilds it. For example, 1 gives 1 != 7 and the messages are lost; 5 gives 7 and
        // they stay.
        if ((oldVersion >= 3 ? 7 : oldVersion) != 7) {
            dropTable(db, "TbIMUserMsgV1");
            onCreate(db);
        }
        // Only tables kept from versions 3 to 5 get needUpdate, with 0 for existing rows; a
        // rebuilt table has it from onCreate.
        if (oldVersion >= 3 && oldVersion <= 5) {
            addColumn(db, "TbIMUserMsgV1", "needUpdate", "INTEGER" + "  NOT NULL DEFAULT 0");
        }
        // Runs on every upgrade, so a kept table also gets the msgId index.
        createIndex(db, "TbIMUserMsgV1", "idx_msgId", getIndexColumns());
    }

    private String[] getIndexColumns() {
        return new String[]{"msgId"};
    }

    public synchronized void deleteAll() {
        deleteAll("TbIMUserMsgV1");
    }

    private String own() {
        return "owner=" + BTEngine.singleton().getUserMgr().getUID();
    }

    public synchronized long insert(IMUserMessageV1 obj) {
        return insertObj("TbIMUserMsgV1", obj);
    }

    public synchronized int insertList(List<IMUserMessageV1> list) {
        return insertList("TbIMUserMsgV1", list);
    }

    public synchronized int delete(long msgId) {
        return delete("TbIMUserMsgV1", "msgId=" + msgId + " AND " + own(), null);
    }

    /** Server messages are matched by msgId, local ones by localId (see IMServiceMsgV1Dao). */
    public synchronized int update(IMUserMessageV1 obj) {
        if (obj == null)
            return 0;
        String where;
        if (obj.getLocal() > 0) {
            where = "localId=" + obj.getLocalId() + " AND " + own();
        } else {
            where = "msgId=" + obj.getMsgId() + " AND " + own();
        }
        return update("TbIMUserMsgV1", where, null, obj);
    }

    /**
     * Matches on the message's own msgId whatever local says, unlike update(). The overload below
     * takes the msgId to match separately, so a row found by one msgId can be rewritten with a
     * message carrying another.
     */
    public synchronized int updateByMsgId(IMUserMessageV1 obj) {
        if (obj == null)
            return 0;
        return update("TbIMUserMsgV1", "msgId=" + obj.getMsgId() + " AND " + own(), null, obj);
    }

    public synchronized int updateByMsgId(long msgId, IMUserMessageV1 obj) {
        if (obj == null)
            return 0;
        return update("TbIMUserMsgV1", "msgId=" + msgId + " AND " + own(), null, obj);
    }

    /** The latest message of the conversation. */
    public synchronized IMUserMessageV1 queryLast(String key) {
        return query("SELECT * FROM TbIMUserMsgV1 WHERE msgKey=? AND " + own() + " ORDER BY id DESC LIMIT 1", IMUserMessageV1.class, key);
    }

    public synchronized IMUserMessageV1 query(long msgId) {
        return query("TbIMUserMsgV1", "msgId=" + msgId + " AND " + own(), null, null, IMUserMessageV1.class);
    }

    /** The latest message of the conversation addressed to the current user. */
    public synchronized IMUserMessageV1 queryLastReceived(String key) {
        long uid = BTEngine.singleton().getUserMgr().getUID();
        // Keeps only rows whose toUid is the current UID, a different test from the fromUid check
        // in the room table.
        return query("SELECT * FROM TbIMUserMsgV1 WHERE msgKey=? AND toUid=" + uid + " AND " + own()
                + " ORDER BY id DESC LIMIT 1", IMUserMessageV1.class, key);
    }

    /** The latest message of the conversation with timeStatus 1. */
    public synchronized IMUserMessageV1 queryLastWithTime(String key) {
        return query("SELECT * FROM TbIMUserMsgV1 WHERE msgKey=? AND " + own()
                + " AND timeStatus=1 ORDER BY id DESC LIMIT 1", IMUserMessageV1.class, key);
    }

    /**
     * Runs raw SQL with key as its only bound argument and returns the first row, or null when the
     * list is null or empty.
     */
    private IMUserMessageV1 query(String sql, Class<IMUserMessageV1> cls, String key) {
        ArrayList<IMUserMessageV1> list = queryList(sql, new String[]{key}, cls);
        return list != null && !list.isEmpty() ? list.get(0) : null;
    }

    /** Row id of the message in the conversation, 0 when there is none. */
    public synchronized long queryId(String key, long msgId) {
        // msgId is joined into the text and key is bound; 0 comes back when no row of this owner
        // matches.
        return queryLong("SELECT id FROM TbIMUserMsgV1 WHERE msgKey=? AND msgId=" + msgId + " AND " + own(), new String[]{key}, 0);
    }

    public synchronized ArrayList<IMUserMessageV1> queryLocalList() {
        return queryList("TbIMUserMsgV1", "local > 0 AND " + own(), null, "id ASC", null, IMUserMessageV1.class);
    }

    /** Up to count messages of the conversation older than beforeMsgId (0: from the newest), newest first. */
    public synchronized ArrayList<IMUserMessageV1> queryList(String key, int count, long beforeMsgId) {
        // With beforeMsgId 0 the bound is Long.MAX_VALUE and the newest count rows come back. A
        // beforeMsgId that matches no row gives 0 from queryId, so id<0 returns an empty list.
        long id = beforeMsgId > 0 ? queryId(key, beforeMsgId) : Long.MAX_VALUE;
        return queryList("TbIMUserMsgV1", "msgKey=? AND id<? AND " + own(), args(key, id), "id DESC", String.valueOf(count), IMUserMessageV1.class);
    }

    /** The messages of the conversation newer than afterMsgId, oldest first. */
    public synchronized ArrayList<IMUserMessageV1> queryListAsc(String key, long afterMsgId) {
        // When afterMsgId matches no row, queryId returns 0 and id>0 returns the whole
        // conversation, oldest first.
        return queryList("TbIMUserMsgV1", "msgKey=? AND id>? AND " + own(), args(key, queryId(key, afterMsgId)), "id ASC", null, IMUserMessageV1.class);
    }

    public synchronized IMUserMessageV1 queryByLocalId(int localId) {
        // localId is matched without msgKey, across all of the owner's conversations.
        return query("TbIMUserMsgV1", "localId=? AND " + own(), args(localId), null, IMUserMessageV1.class);
    }

    public synchronized ArrayList<IMUserMessageV1> search(String key, String keyword) {
        // The keyword is wrapped in % for LIKE and tested against the whole JSON text in data; the
        // results come newest first.
        return queryList("TbIMUserMsgV1", "msgKey=? AND data LIKE ? AND " + own(), args(key, "%" + keyword + "%"), "id DESC", null, IMUserMessageV1.class);
    }

    public synchronized int deleteByKey(String key) {
        // Removes the whole conversation, but only the current owner's rows.
        return delete("TbIMUserMsgV1", "msgKey=? AND " + own(), args(key));
    }
}
