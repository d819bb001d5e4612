/*
 * Persists service messages for the signed-in account in TbIMServiceMsgV1. objectToContentValues
 * turns a message into a JSON data column plus filterable columns, and insert and update pass
 * objects through it. Apart from deleteAll, each query, update and delete adds owner = current
 * UID, read from BTEngine on every call, so another account's rows are not reached. Paging follows
 * the autoincrement id: queryId maps a msgId to its row id, and queryList and queryListByIdAsc
 * fetch rows before or after that row.
 */
package com.dw.btime.engine.dao.ext;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.engine.BTEngine;
import com.dw.btime.im.structv1.IMServiceMessageV1;
import com.dw.btime.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

public class IMServiceMsgV1Dao extends BaseDaoEx {
    private static IMServiceMsgV1Dao instance;

    private IMServiceMsgV1Dao() {
    }

    public static IMServiceMsgV1Dao Instance() {
        if (instance == null) {
            instance = new IMServiceMsgV1Dao();
        }
        return instance;
    }

    @Override
    public void objectToContentValues(Object obj, ContentValues values) {
        try {
            // Data is written before the cast, so an object that fails the cast still leaves a
            // data column, and the catch swallows the ClassCastException.
            String json = GsonUtil.createGson().toJson(obj);
            values.put("data", json);

            IMServiceMessageV1 serviceMessage = (IMServiceMessageV1) obj;
            if (serviceMessage == null)
                return;

            values.put("msgId", serviceMessage.getMsgId());
            values.put("createDate", serviceMessage.getCreateDate());
            values.put("fromUid", serviceMessage.getFromUid());
            values.put("toUid", serviceMessage.getToUid());
            values.put("local", serviceMessage.getLocal());
            // The update state goes into needUpdate, the column queryListNeedUpgrade filters on
            // value 2.
            values.put("needUpdate", serviceMessage.getUpdateState());
            values.put("timeStatus", serviceMessage.getTimeStatus());

            // Send status 2 stores localId 0, so queryByLocalId and the localId branch of update
            // no longer find that row by its old local id.
            if (serviceMessage.getSendStatus() == 2) {
                values.put("localId", 0);
            } else {
                values.put("localId", serviceMessage.getLocalId());
            }
            // Owner is taken at write time, tying the row to whoever is signed in then.
            values.put("owner", BTEngine.singleton().getUserMgr().getUID());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onCreate(SQLiteDatabase db) {
        String sqlColumns = "(id INTEGER primary key autoincrement, owner LONG, fromUid LONG, toUid LONG, msgId LONG, createDate LONG, local INTEGER, localId INTEGER, timeStatus INTEGER, needUpdate INTEGER, data TEXT)";
        createTable(db, "TbIMServiceMsgV1", sqlColumns);
        createIndex(db, "TbIMServiceMsgV1", "idx_msgId", getIndexColumns());
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Old versions 3 and up count as current and keep their rows; below 3 the table is dropped
        // and rebuilt with needUpdate already present.
        if ((oldVersion >= 3 ? 7 : oldVersion) != 7) {
            dropTable(db, "TbIMServiceMsgV1");
            onCreate(db);
        }
        // Versions 3 to 5 get needUpdate added with default 0: oldVersion 4 keeps its rows and
        // gains the column, 2 is rebuilt and skips this, and 6 does neither.
        if (oldVersion >= 3 && oldVersion <= 5) {
            addColumn(db, "TbIMServiceMsgV1", "needUpdate", "INTEGER" + "  NOT NULL DEFAULT 0");
        }
        // Runs on every upgrade path; when the table was just rebuilt, onCreate has already
        // requested the same index.
        createIndex(db, "TbIMServiceMsgV1", "idx_msgId", getIndexColumns());
    }

    private String[] getIndexColumns() {
        return new String[]{"msgId"};
    }

    public synchronized ArrayList<IMServiceMessageV1> queryListNeedUpgrade() {
        String sql = "SELECT * FROM TbIMServiceMsgV1 WHERE owner=" + BTEngine.singleton().getUserMgr().getUID()
                + " AND needUpdate = 2 ORDER BY id DESC";
        return queryList(sql, null, IMServiceMessageV1.class);
    }

    public synchronized long insert(IMServiceMessageV1 obj) {
        return insertObj("TbIMServiceMsgV1", obj);
    }

    public synchronized int insertList(List<IMServiceMessageV1> list) {
        return insertList("TbIMServiceMsgV1", list);
    }

    /**
     * Removes only the current owner's rows with this msgId; a row with the same msgId under
     * another account is untouched.
     */
    public synchronized int delete(long msgId) {
        String where = "msgId" + " = " + msgId + " AND " + "owner"
                + "=" + BTEngine.singleton().getUserMgr().getUID();
        return delete("TbIMServiceMsgV1", where, null);
    }

    public synchronized void deleteAll() {
        // Passes no owner condition, unlike deleteAllMsg, which limits removal to the current
        // owner.
        deleteAll("TbIMServiceMsgV1");
    }

    public synchronized int deleteAllMsg() {
        String where = "owner" + "=" + BTEngine.singleton().getUserMgr().getUID();
        return delete("TbIMServiceMsgV1", where, null);
    }

    /**
     * Chooses the key to match the row. Type 3 with send 1 is matched by msgId. Anything else,
     * local (local above 0) or just sent, is matched by localId. Both cases are limited to the
     * current owner.
     */
    public synchronized int update(IMServiceMessageV1 obj) {
        // A null message updates nothing and returns 0.
        if (obj == null)
            return 0;

        String where;
        if (obj.getType() == 3 && obj.getSend() == 1) {
            where = "msgId" + " = " + obj.getMsgId() + " AND " +
                    "owner" + " = " + BTEngine.singleton().getUserMgr().getUID();
        } else {
            if (isLocal(obj)) {
                where = "localId" + " = " + obj.getLocalId() + " AND " +
                        "owner" + " = " + BTEngine.singleton().getUserMgr().getUID();
            } else {
                where = "localId" + " = " + obj.getLocalId() + " AND " +
                        "owner" + " = " + BTEngine.singleton().getUserMgr().getUID();
            }
        }

        return update("TbIMServiceMsgV1", where, null, obj);
    }

    private boolean isLocal(IMServiceMessageV1 obj) {
        // Any positive local value counts as local; 0 and negatives do not.
        return obj.getLocal() > 0;
    }

    public synchronized int updateByMsgId(IMServiceMessageV1 obj) {
        if (obj == null)
            return 0;

        // Always keys on msgId, whatever the type or local state, unlike update.
        String where = "msgId" + " = " + obj.getMsgId() + " AND "
                + "owner" + " = " + BTEngine.singleton().getUserMgr().getUID();
        return update("TbIMServiceMsgV1", where, null, obj);
    }

    public synchronized ArrayList<IMServiceMessageV1> queryList(int offset, int count, long qId) {
        String sql;

        // With a positive qId the page anchors on that message's row id and offset is ignored;
        // otherwise plain offset paging applies.
        if (qId > 0) {
            // queryId returns 0 when the msgId is not found, and id < 0 matches no autoincrement
            // row, so an unknown anchor yields an empty list.
            long id = queryId(qId);
            // For example, anchor row id 50 and count 20 returns at most 20 rows with ids below
            // 50, newest first.
            sql = "SELECT * FROM TbIMServiceMsgV1 WHERE id < " + id + " AND " + "owner" + " = " + BTEngine.singleton().getUserMgr().getUID()
                    + " ORDER BY id DESC LIMIT " + count;
        } else {
            // LIMIT offset , count skips offset rows: offset 20 and count 10 gives the 21st to
            // 30th newest rows.
            sql = "SELECT * FROM TbIMServiceMsgV1 WHERE " + "owner" + "=" + BTEngine.singleton().getUserMgr().getUID()
                    + " ORDER BY id DESC LIMIT " + offset + " , " + count;
        }

        return queryList(sql, null, IMServiceMessageV1.class);
    }

    public synchronized IMServiceMessageV1 queryLastReceived() {
        String sql;
        long uid = BTEngine.singleton().getUserMgr().getUID();
        // Requiring toUid to equal the current user picks the latest message received rather than
        // sent.
        sql = "SELECT * FROM TbIMServiceMsgV1 WHERE toUid = " + uid + " AND " + "owner" + "=" + uid + " ORDER BY id DESC LIMIT 1";

        return query(sql, IMServiceMessageV1.class);
    }

    public synchronized IMServiceMessageV1 queryLastWithTime() {
        String sql;

        sql = "SELECT * FROM TbIMServiceMsgV1 WHERE " + "owner" + "=" + BTEngine.singleton().getUserMgr().getUID()
                + " AND timeStatus=1 ORDER BY id DESC LIMIT 1";

        return query(sql, IMServiceMessageV1.class);
    }

    public synchronized IMServiceMessageV1 queryLast() {
        String sql;

        sql = "SELECT * FROM TbIMServiceMsgV1 WHERE " + "owner" + "=" + BTEngine.singleton().getUserMgr().getUID()
                + " ORDER BY id DESC LIMIT 1";

        return query(sql, IMServiceMessageV1.class);
    }

    public synchronized IMServiceMessageV1 query(long msgId) {
        String where = "msgId" + " = " + msgId + " AND " + "owner" + "=" +
                BTEngine.singleton().getUserMgr().getUID();
        return query("TbIMServiceMsgV1", where, null, null, IMServiceMessageV1.class);
    }

    public synchronized IMServiceMessageV1 queryDoneMsg(long msgId) {

        // local=0 keeps only rows whose local flag is cleared.
        String where = "msgId" + " = " + msgId + " AND " +
                "local" + "=0 AND " + "owner" + "=" +
                BTEngine.singleton().getUserMgr().getUID();
        // Newest-first ordering puts the highest id first when several rows share the msgId.
        String order = " ORDER BY id DESC";

        // the ordering is appended to the selection itself
        return query("TbIMServiceMsgV1", where + order, null, null, IMServiceMessageV1.class);
    }

    public synchronized ArrayList<IMServiceMessageV1> queryList(String value) {
        // escape quotes so the value stays inside the LIKE literal
        String escaped = value == null ? null : value.replace("'", "''");

        // LIKE runs over the whole JSON text, so the term can match field names as well as values;
        // it's is sent as it''s.
        String sql = "SELECT * FROM TbIMServiceMsgV1 WHERE " +
                "owner" + "=" +
                BTEngine.singleton().getUserMgr().getUID() + " AND " + "data" + " LIKE '%" + escaped
                + "%' ORDER BY id DESC";

        return queryList(sql, null, IMServiceMessageV1.class);
    }

    public synchronized ArrayList<IMServiceMessageV1> queryListByIdAsc(long qId, int count) {
        String sql;

        // If qId is not found, queryId gives 0 and id > 0 starts from the oldest row; anchor id 50
        // and count 10 returns up to 10 ids above 50, oldest first.
        long id = queryId(qId);
        sql = "SELECT * FROM TbIMServiceMsgV1 WHERE id > " + id + " AND " + "owner" + " = " + BTEngine.singleton().getUserMgr().getUID()
                + " ORDER BY id ASC LIMIT " + count;

        return queryList(sql, null, IMServiceMessageV1.class);
    }

    public synchronized int getCount() {
        String selection = "owner" + "=" + BTEngine.singleton().getUserMgr().getUID();
        String orderBy = null;
        String groupBy = null;
        Cursor cursor = null;

        try {
            SQLiteDatabase db = getDB();
            cursor = db.query("TbIMServiceMsgV1", null, selection, null, groupBy, null, orderBy);
            // A null cursor counts as 0; any exception, including a null database from getDB, also
            // ends in 0.
            return cursor == null ? 0 : cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return 0;
    }

    public synchronized int queryId(long msgId) {
        String selection = "msgId" + "=" + msgId + " AND " + "owner" + "=" +
                BTEngine.singleton().getUserMgr().getUID();
        String orderBy = null;
        String groupBy = null;
        Cursor cursor = null;

        int id = 0;

        try {
            SQLiteDatabase db = getDB();
            // Only the id column is read, and with no order given, which row comes first when
            // several share the msgId is left to SQLite.
            cursor = db.query("TbIMServiceMsgV1", new String[]{"id"}, selection, null, groupBy, null, orderBy);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    id = cursor.getInt(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }

        // A result of 0 means not found or failed, which the paging methods turn into an empty
        // page or a start from the oldest row.
        return id;
    }

    public synchronized ArrayList<IMServiceMessageV1> queryLocalList() {
        String where = "local" + " > 0 AND " + "owner" + "=" +
                BTEngine.singleton().getUserMgr().getUID();
        // Returns local rows oldest first.
        return queryList("TbIMServiceMsgV1", where, null, "id ASC", null, IMServiceMessageV1.class);
    }

    public synchronized IMServiceMessageV1 queryByLocalId(int localId) {
        // localId and owner are bound as arguments here instead of being concatenated into the
        // selection.
        return query("TbIMServiceMsgV1", "localId=? AND owner=?", args(localId, BTEngine.singleton().getUserMgr().getUID()), null, IMServiceMessageV1.class);
    }
}
