/*
 * Caches growth records in TbGrowth. Each GrowthData is stored as Gson JSON, with bid, actid and
 * record time in columns. Lists are per bid and ordered by record time. update and deleteByActId
 * address records by actid, and deleteByBid clears all records of one bid.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.growth.GrowthData;
import com.dw.btime.util.GsonUtil;

import java.util.ArrayList;

/**
 * Growth records as JSON, with the baby they belong to.
 */
public class GrowthDao extends BaseDao {
    public static final String TABLE_NAME = "TbGrowth";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, bid LONG, actid LONG, recordTime LONG, data TEXT)";

    private static GrowthDao instance;

    public static GrowthDao Instance() {
        if (instance == null) {
            instance = new GrowthDao();
        }
        return instance;
    }

    private GrowthDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change drops the cached records rather than carrying them over.
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        // The cast is unconditional, so only GrowthData may be written through this DAO.
        GrowthData data = (GrowthData) obj;
        values.put("data", GsonUtil.createGson().toJson(obj));
        // A missing bid is stored as 0.
        values.put("bid", data.getBid() == null ? 0 : data.getBid());
        values.put("actid", lv(data.getActid()));
        // The record time is stored as epoch milliseconds from the Date, or 0 when there is none.
        values.put("recordTime", data.getRecordTime() == null ? 0 : data.getRecordTime().getTime());
    }

    /** The baby's records by record time, oldest first (asc) or newest first. */
    public synchronized ArrayList<GrowthData> queryList(long bid, boolean asc) {
        return queryList(TABLE_NAME, "bid=?", args(bid), asc ? "recordTime ASC" : "recordTime DESC", null, GrowthData.class);
    }

    public synchronized int insert(GrowthData data) {
        return insertObj(TABLE_NAME, data);
    }

    public synchronized int update(GrowthData data) {
        // Targets every row with the record's actid.
        return update(TABLE_NAME, "actid=?", args(lv(data.getActid())), data);
    }

    public synchronized int deleteByActId(long actid) {
        return delete(TABLE_NAME, "actid=?", args(actid));
    }

    public synchronized void deleteByBid(long bid) {
        delete(TABLE_NAME, "bid=?", new String[]{String.valueOf(bid)});
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }
}
