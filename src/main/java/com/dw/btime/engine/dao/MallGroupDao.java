/*
 * Caches SaleLayoutGroup lists in SQLite, one row per group, with the whole object stored as Gson
 * JSON in data and its owning cid in a separate column used for filtering. Callers get the shared
 * instance through Instance(). insertGroups records cid before handing the list to the base
 * insertList, and objectToContentValues writes that recorded cid next to the JSON. Reads and
 * deletes then select rows by the same cid, or clear the whole table.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.mall.sale.SaleLayoutGroup;
import com.dw.btime.util.GsonUtil;

import java.util.List;

public class MallGroupDao extends BaseDao {
    public static final String TABLE_NAME = "TbMallGroup";
    public static final String TABLE_SCHEMA = "(" +
            "id INTEGER primary key autoincrement, " +
            "data TEXT, " +
            "cid LONG)";
    private static MallGroupDao instance = null;

    /**
     * Creates the single instance on first call and returns that same object on every later call.
     */
    public static MallGroupDao Instance() {
        if (instance == null) {
            instance = new MallGroupDao();
        }
        return instance;
    }

    private MallGroupDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            // Any version change drops the table and recreates it, so cached groups are discarded
            // rather than migrated.
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    /**
     * Holds the cid from the last insertGroups call until the next one; it is 0 before any call.
     */
    private long cid;
    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        try {
            String objStr = GsonUtil.createGson().toJson(obj);
            values.put("data", objStr);
            values.put("cid", cid);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized int insertGroups(long cid, List<SaleLayoutGroup> groups) {
        this.cid = cid;
        return insertList(TABLE_NAME, groups);
    }

    public synchronized void deleteAll(long cid) {
        // cid is a long, so the concatenated filter is a plain number, e.g. cid 42 gives cid=42.
        delete(TABLE_NAME, "cid=" + cid, null);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized List<SaleLayoutGroup> queryGroups(long cid) {
        return queryList(
                TABLE_NAME,
                "cid=" + cid,
                null,
                null,
                null,
                SaleLayoutGroup.class);
    }
}
