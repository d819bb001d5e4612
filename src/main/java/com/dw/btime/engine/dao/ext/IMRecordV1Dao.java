/*
 * Keeps the chat conversation list, one JSON row per conversation, with its type, room id, peer
 * user id and update time in columns. A conversation is identified by its type together with
 * roomId and toUid, which update and delete use. The list is read with the most recently updated
 * conversation first.
 */
package com.dw.btime.engine.dao.ext;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import com.dw.btime.im.structv1.IMRecordV1;
import com.dw.btime.util.GsonUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * The conversation list of the chat.
 */
public class IMRecordV1Dao extends BaseDaoEx {
    public static final String TABLE_NAME = "TbIMRecordV1";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, type INTEGER, roomId LONG, toUid LONG, updateTime LONG, data TEXT)";

    private static IMRecordV1Dao instance;

    public static IMRecordV1Dao Instance() {
        if (instance == null) {
            instance = new IMRecordV1Dao();
        }
        return instance;
    }

    private IMRecordV1Dao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }


    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        values.put("data", GsonUtil.createGson().toJson(obj));
        // Any other object gets only the JSON and NULL key columns, so no update or delete here
        // can match it.
        if (!(obj instanceof IMRecordV1)) {
            return;
        }
        IMRecordV1 o = (IMRecordV1) obj;
        values.put("type", o.type);
        values.put("roomId", o.roomId);
        values.put("toUid", o.toUid);
        values.put("updateTime", o.updateTime);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized int insert(IMRecordV1 record) {
        return insertObj(TABLE_NAME, record);
    }

    public synchronized int insertList(List<IMRecordV1> list) {
        return insertList(TABLE_NAME, list);
    }

    /** A record is one conversation: its type with the room or the other user. */
    public synchronized int update(IMRecordV1 record) {
        if (record == null) {
            return 0;
        }
        // All three columns must match, so the roomId of a user conversation and the toUid of a
        // room conversation must also equal their stored values.
        return update(TABLE_NAME, "type=? AND roomId=? AND toUid=?", args(record.type, record.roomId, record.toUid), record);
    }

    /** Removes the conversation of a room (type 1) or a user (type 0). */
    public synchronized int delete(int type, long id) {
        // Type 1 selects by roomId and any other type by toUid. For example, delete(0, 42) removes
        // rows with toUid 42 and type 0.
        return delete(TABLE_NAME, (type == 1 ? "roomId" : "toUid") + "=? AND type=?", args(id, type));
    }

    public synchronized ArrayList<IMRecordV1> queryList() {
        // The most recently updated conversation comes first; rows with equal updateTime come in
        // no set order.
        return queryList(TABLE_NAME, null, null, "updateTime DESC", null, IMRecordV1.class);
    }
}
