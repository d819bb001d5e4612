/*
 * Stores Notification objects as JSON with their uid, type and creation time copied into columns,
 * and reads them back newest first, filtered either by uid or by type. Conversion takes every
 * column from the notification itself, so inserts need no prior setup and come in list or single
 * form. onUpgrade ignores newVersion and keeps the table when oldVersion is above 8, rebuilding it
 * otherwise.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.notification.Notification;
import com.dw.btime.util.GsonUtil;

import java.util.List;

public class MsgDao extends BaseDao {
    public static final String TABLE_NAME = "TbMsg";
    public static final String TABLE_SCHEMA = "(" +
            "id INTEGER primary key autoincrement, " +
            "uid INTEGER, " +
            "createTime LONG, " +
            "type INTEGER, " +
            "data TEXT )";
    private static MsgDao instance = null;

    public static MsgDao Instance() {
        if (instance == null) {
            instance = new MsgDao();
        }
        return instance;
    }

    private MsgDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Normalizes oldVersion: below 8 becomes 8 and 9 or above becomes 71, so the table is
        // dropped only when oldVersion is 8 or lower; e.g. 5 → 8 → dropped, 9 → 71 → kept.
        int version = oldVersion;
        if (version < 8) {
            version = 8;
        }

        if (version >= 9) {
            version = 71;
        }

        if (version != 71) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        try {
            String objStr = GsonUtil.createGson().toJson(obj);
            values.put("data", objStr);
            // The cast follows the data put, so an object of another class leaves only data in
            // values before the exception is printed.
            Notification notify = (Notification) obj;
            if (notify.getId() != null) {
                // The notification id is written into id, the INTEGER primary key, instead of
                // being left to autoincrement; a null id is put as 0.
                values.put("id", notify.getId());
            } else {
                values.put("id", 0);
            }
            if (notify.getUid() != null) {
                values.put("uid", notify.getUid());
            } else {
                values.put("uid", 0);
            }
            if (notify.getType() != null) {
                values.put("type", notify.getType());
            } else {
                values.put("type", 0);
            }
            // createTime gets getTime() or 0, and both list queries order on it descending.
            if (notify.getCreatetime() != null) {
                values.put("createTime", notify.getCreatetime().getTime());
            } else {
                values.put("createTime", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Selects on uid, e.g. uid 12 gives uid= 12; condition is passed after the ordering, as in
     * queryGroupMsgList.
     */
    public synchronized List<Notification> queryActiMsgList(long uid, String condition) {
        List<Notification> retList = null;
        retList = queryList(
                TABLE_NAME,
                "uid= " + uid,
                null,
                "createTime DESC",
                condition,
                Notification.class);
        return retList;
    }

    /**
     * Same shape as queryActiMsgList but filtered on the type column, e.g. type 3 gives type= 3.
     */
    public synchronized List<Notification> queryGroupMsgList(int type, String condition) {
        List<Notification> retList = null;
        retList = queryList(
                TABLE_NAME,
                "type= " + type,
                null,
                "createTime DESC",
                condition,
                Notification.class);
        return retList;
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized int insertList(List<Notification> notifyList) {
        return insertList(TABLE_NAME, notifyList);
    }

    /**
     * Single-object counterpart of insertList, going through the base insertObj with the same
     * conversion.
     */
    public synchronized int insert(Notification localMsg) {
        return insertObj(TABLE_NAME, localMsg);
    }
}
