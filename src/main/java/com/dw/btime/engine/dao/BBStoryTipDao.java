/*
 * Stores story tips as JSON rows keyed by bid through BaseDao's row helpers; insert, update, query
 * and delete all work by baby id.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import com.dw.btime.dto.timelinetip.BBStoryTip;
import com.dw.btime.util.GsonUtil;

/**
 * The story tip of each baby.
 */
public class BBStoryTipDao extends BaseDao {
    public static final String TABLE_NAME = "TbBBStoryTip";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, bid LONG, data TEXT)";

    private static BBStoryTipDao instance;

    public static BBStoryTipDao Instance() {
        if (instance == null) {
            instance = new BBStoryTipDao();
        }
        return instance;
    }

    private BBStoryTipDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the stored tips.
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }


    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        // data is written for any object, but bid only for a BBStoryTip; other objects leave bid
        // NULL on insert and unchanged on update.
        values.put("data", GsonUtil.createGson().toJson(obj));
        if (!(obj instanceof BBStoryTip)) {
            return;
        }
        BBStoryTip o = (BBStoryTip) obj;
        values.put("bid", lv(o.getBid()));
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized int insert(BBStoryTip tip) {
        // Appends a new row without replacing an existing tip for the same baby, so callers choose
        // between insert and update.
        return insertObj(TABLE_NAME, tip);
    }

    public synchronized int update(BBStoryTip tip) {
        if (tip == null) {
            return 0;
        }
        // A null bid becomes 0, so such a tip updates the rows stored with bid 0.
        return update(TABLE_NAME, "bid=?", args(lv(tip.getBid())), tip);
    }

    public synchronized BBStoryTip queryTip(long bid) {
        // null when the baby has no tip row.
        return query(TABLE_NAME, "bid=?", args(bid), null, BBStoryTip.class);
    }

    public synchronized int deleteTip(long bid) {
        return delete(TABLE_NAME, "bid=?", args(bid));
    }
}
