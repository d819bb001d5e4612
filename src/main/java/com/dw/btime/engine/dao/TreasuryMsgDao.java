/*
 * Caches notification messages in a local SQLite table as Gson JSON, with uid, type, createTime,
 * status and groupType copied into columns for filtering and sorting. It is a lazily created
 * singleton built on BaseDao helpers. insertList(list, groupType) sets the groupType field and
 * objectToContentValues reads it, so every row written in that call gets the same group. Reads
 * return messages newest first by createTime, either all of them with an optional limit or one
 * group at a time. Deletes clear one group or the whole table.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.notification.Notification;
import com.dw.btime.util.GsonUtil;

import java.util.List;

public class TreasuryMsgDao extends BaseDao {
    public static final String TABLE_NAME = "TbTreasuryArtCommMsg";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement,"
            + " uid INTEGER, "
            + "createTime LONG, "
            + "status INTEGER, "
            + "type INTEGER, "
            + "groupType INTEGER, "
            + "data TEXT"
            + " )";
    private static TreasuryMsgDao instance;
    /**
     * Group written into the groupType column of each converted row. It keeps its value between
     * calls, so it holds the last group set, or 0 before any grouped insert.
     */
    private int groupType;

    public static TreasuryMsgDao Instance() {
        if (instance == null)
            instance = new TreasuryMsgDao();
        return instance;
    }

    private TreasuryMsgDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops and recreates the table, losing the cached messages.
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues cv) {
        try {
            // The data column is filled before the cast, so if the cast throws, only data has been
            // put and the exception is printed.
            String data = GsonUtil.createGson().toJson(obj);
            cv.put("data", data);
            Notification notification = (Notification) obj;
            // The autoincrement primary key column assigns each row its own key; the
            // notification's own id is kept in the data JSON.
            cv.putNull("id");
            // Each null field is stored as 0, so such messages match a type or status of 0 and,
            // with a createTime of 0, sort last under createTime DESC.
            if (notification.getUid() != null) {
                cv.put("uid", notification.getUid());
            } else {
                cv.put("uid", 0);
            }
            if (notification.getType() != null) {
                cv.put("type", notification.getType());
            } else {
                cv.put("type", 0);
            }
            if (notification.getCreatetime() != null) {
                // createTime holds the getTime() value of the creation time, and both queries
                // order by it in descending order.
                cv.put("createTime", notification.getCreatetime().getTime());
            } else {
                cv.put("createTime", 0);
            }
            if (notification.getStatus() != null) {
                cv.put("status", notification.getStatus());
            } else {
                cv.put("status", 0);
            }
            cv.put("groupType", groupType);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized int insertList(List<Notification> list, int groupType) {
        this.groupType = groupType;
        return insertList(TABLE_NAME, list);
    }

    /**
     * limit goes straight to the inherited queryList as the row limit, applied after sorting
     * newest first.
     */
    public synchronized List<Notification> queryMsgList(String limit) {
        return (List<Notification>) queryList(TABLE_NAME, null, null,
                "createTime DESC", limit, Notification.class);
    }

    public synchronized List<Notification> queryMsgList(int groupType) {
        String where = "groupType=" + groupType;
        return (List<Notification>) queryList(TABLE_NAME, where, null, "createTime DESC", null, Notification.class);
    }

    /**
     * Unlike the grouped overload, this one does not set groupType, so the rows get whatever group
     * the field last held.
     */
    public synchronized int insertList(List<Notification> list) {
        return insertList(TABLE_NAME, list);
    }

    public synchronized void deleteAll(int groupType) {
        delete(TABLE_NAME, "groupType=" + groupType, null);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }
}
