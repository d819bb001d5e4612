/*
 * Caches the user's babies as JSON rows keyed by bid, offering single and batch inserts, update
 * and delete by bid, and reads of one baby or the whole list in insertion order.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.util.GsonUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's babies, keyed by bid.
 */
public class BabyDao extends BaseDao {
    public static final String TABLE_NAME = "TbBaby";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, bid LONG, data TEXT)";

    private static BabyDao instance;

    public static BabyDao Instance() {
        if (instance == null) {
            instance = new BabyDao();
        }
        return instance;
    }

    private BabyDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the cached babies, so they must be stored again.
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }


    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        // data is written for any object, bid only for BabyData; other objects leave bid NULL on
        // insert.
        values.put("data", GsonUtil.createGson().toJson(obj));
        if (!(obj instanceof BabyData)) {
            return;
        }
        BabyData o = (BabyData) obj;
        values.put("bid", lv(o.getBID()));
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized int insert(BabyData baby) {
        return insertObj(TABLE_NAME, baby);
    }

    public synchronized int insert(List<BabyData> list) {
        // One transaction in BaseDao; returns how many rows went in, or 0 and nothing stored if
        // any insert throws.
        return insertList(TABLE_NAME, list);
    }

    public synchronized int update(BabyData baby) {
        if (baby == null) {
            return 0;
        }
        // Matches on the baby's own bid, with a null bid read as 0.
        return update(TABLE_NAME, "bid=?", args(lv(baby.getBID())), baby);
    }

    public synchronized int delete(long bid) {
        return delete(TABLE_NAME, "bid=?", args(bid));
    }

    public synchronized BabyData queryBaby(long bid) {
        // null when no row has this bid.
        return query(TABLE_NAME, "bid=?", args(bid), null, BabyData.class);
    }

    public synchronized ArrayList<BabyData> queryBabyList() {
        // No filter, oldest inserted first by id; null, not empty, when the table is empty.
        return queryList(TABLE_NAME, null, null, "id ASC", null, BabyData.class);
    }
}
