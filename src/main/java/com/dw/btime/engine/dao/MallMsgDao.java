/*
 * Keeps mall notifications in SQLite, with each Notification serialized to JSON in data and its
 * id, uid, type, creation time and status copied into columns. Unlike the list DAOs keyed by a
 * caller value, it holds no caller state, because every column comes from the notification itself.
 * Lists are read back newest first by createTime, either whole or with a caller-supplied
 * condition. deleteAll empties the table.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.notification.Notification;
import com.dw.btime.util.GsonUtil;

import java.util.List;

public class MallMsgDao extends BaseDao {
    public static final String TABLE_NAME = "TbMallMsg";
    public static final String TABLE_SCHEMA = "(" +
            "id INTEGER primary key autoincrement, " +
            "nid LONG, " +
            "uid INTEGER, " +
            "createTime LONG, " +
            "status INTEGER, " +
            "type INTEGER, " +
            "data TEXT )";
    private static MallMsgDao instance = null;

    public static MallMsgDao Instance() {
        if (instance == null) {
            instance = new MallMsgDao();
        }
        return instance;
    }

    private MallMsgDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            // Any version change discards stored messages by dropping and recreating the table.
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
            // values and the exception is printed.
            Notification notify = (Notification) obj;
            // Each field falls back to 0 when null, so every converted row has all five columns
            // set; a notification without an id is stored with nid 0.
            if (notify.getId() != null) {
                values.put("nid", notify.getId());
            } else {
                values.put("nid", 0);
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
            if (notify.getCreatetime() != null) {
                // createTime stores the value of getTime(), and both list queries order on it
                // descending, so a null time stored as 0 sorts after every positive time.
                values.put("createTime", notify.getCreatetime().getTime());
            } else {
                values.put("createTime", 0);
            }
            if(notify.getStatus() != null){
                values.put("status", notify.getStatus());
            }else{
                values.put("status",0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No selection is passed, so every row is eligible; condition goes in the argument after the
     * createTime DESC ordering, for the base queryList to apply.
     */
    public synchronized List<Notification> queryMallMsgList(String condition) {
        List<Notification> retList = null;
        retList = queryList(
                TABLE_NAME,
                null,
                null,
                "createTime DESC",
                condition,
                Notification.class);
        return retList;
    }

    public synchronized List<Notification> queryMallMsgList() {
        return queryList(
                TABLE_NAME,
                null,
                null,
                "createTime DESC",
                null,
                Notification.class);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    /**
     * Rows are only appended: id is autoincrement and nid has no unique constraint, so inserting
     * the same notifications twice stores them twice.
     */
    public synchronized int insertList(List<Notification> mallMsgList) {
        return insertList(TABLE_NAME, mallMsgList);
    }
}
