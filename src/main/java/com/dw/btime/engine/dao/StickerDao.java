/*
 * Stores the stickers offered by an event topic or post in TbSticker. Each row is keyed by the
 * sticker's pid and by its owner: a tid plus an itemKey that tells topics from posts. The owner is
 * not read from PasterInfo. insertPasterList first parks tid and itemKey in instance fields, and
 * objectToContentValues then copies them into each row. Those two fields are therefore shared
 * state between the two methods and have meaning only during that call.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import com.dw.btime.dto.event.PasterInfo;
import com.dw.btime.util.GsonUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * Stickers offered by event topics and posts.
 */
public class StickerDao extends BaseDao {
    public static final String TABLE_NAME = "TbSticker";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, pid LONG, tid LONG, itemKey INTEGER, data TEXT)";

    private static StickerDao instance;

    public static StickerDao Instance() {
        if (instance == null) {
            instance = new StickerDao();
        }
        return instance;
    }

    private StickerDao() {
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
        // data always gets the JSON of the object passed in, but pid and the owner columns are
        // filled only for a PasterInfo.
        values.put("data", GsonUtil.createGson().toJson(obj));
        if (!(obj instanceof PasterInfo)) {
            return;
        }
        PasterInfo o = (PasterInfo) obj;
        values.put("pid", lv(o.getPid()));
        // tid and itemKey hold whatever the latest insertPasterList call set; the sticker itself
        // carries neither.
        values.put("tid", tid);
        values.put("itemKey", itemKey);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    private long tid;
    private int itemKey;

    /** Stores the stickers of a topic or post (itemKey tells which). */
    public synchronized int insertPasterList(List<PasterInfo> list, long tid, int itemKey) {
        // These must be set before insertList builds each row through objectToContentValues.
        // Because the method is synchronized, no other call on this instance can change them
        // mid-insert.
        this.tid = tid;
        this.itemKey = itemKey;
        return insertList(TABLE_NAME, list);
    }

    public synchronized int deletePasterList(long tid, int itemKey) {
        // Removes the whole sticker list of one topic or post, so a list can be replaced by
        // deleting it and then inserting the new one.
        return delete(TABLE_NAME, "tid=? AND itemKey=?", args(tid, itemKey));
    }

    public synchronized PasterInfo queryPasterInfo(long pid) {
        // The same pid can be stored under several owners; only one PasterInfo is returned.
        return query(TABLE_NAME, "pid=?", args(pid), null, PasterInfo.class);
    }

    public synchronized int queryCountPasterInfo(long tid, int itemKey) {
        // The COUNT(*) result is narrowed to int, with 0 given to queryLong as the default value.
        return (int) queryLong("SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE tid=? AND itemKey=?", args(tid, itemKey), 0);
    }

    public synchronized ArrayList<PasterInfo> queryPasterInfoList(long tid, int itemKey) {
        return queryList(TABLE_NAME, "tid=? AND itemKey=?", args(tid, itemKey), "id ASC", null, PasterInfo.class);
    }
}
