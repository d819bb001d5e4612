/*
 * Caches ActivityStatis records in a SQLite table, keeping the Gson JSON of each object in data
 * beside its cid and an integer time key built from a year and month. Reads and deletes select
 * rows by cid plus that key, and insert writes one year/month's list in a single transaction. Data
 * methods are synchronized on the lazily created singleton.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.litclass.ActivityStatis;
import com.dw.btime.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

public class LitActivityStatDao extends BaseDao {
    private static LitActivityStatDao instance;
    public static final String TABLE_NAME = "TbLitActivityStat";
    public static final String TABLE_SCHEMA = "(" +
            "id INTEGER primary key autoincrement, " +
            "cid LONG, " +
            "timeseg INTEGER, " +
            "data TEXT " +
            ")";

    public static LitActivityStatDao Instance() {
        if (instance == null) {
            instance = new LitActivityStatDao();
        }
        return instance;
    }

    private LitActivityStatDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    /**
     * An old version of 55 or more is mapped to 71, so the table is kept; only an older version
     * drops and recreates it, losing its rows.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion >= 55)  //小班从55版本开始，前面的已经不再兼容了
           oldVersion = 71;
        if (oldVersion != 71) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        try {
            values.put("data", GsonUtil.createGson().toJson(obj));
            ActivityStatis stat = (ActivityStatis) obj;
            values.put("cid", stat.getCid());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized ArrayList<ActivityStatis> queryStatisList(long cid, int year, int month) {
        String selection = "cid=" + cid + " AND timeseg=" + buildTimeSeg(year, month);
        return  queryList(TABLE_NAME, selection, null, null, null,
                ActivityStatis.class);
    }

    public synchronized void deleteAll(long cid, int year, int month) {
        String selection = "cid=" + cid + " AND timeseg=" + buildTimeSeg(year, month);
        delete(TABLE_NAME, selection, null);
    }

    /**
     * Returns the number of rows written, or 0 for a null list, a failed insert or any exception;
     * an empty list commits an empty transaction and returns 0. All ContentValues are built before
     * the database is touched.
     */
    public synchronized int insert(List<ActivityStatis> lst, int year, int month) {
        if (lst == null)
            return 0;
        int total = lst.size();
        int timeSeg = buildTimeSeg(year, month);
        ContentValues[] contentValueses= new ContentValues[total];
        for (int i = 0; i < total; i++) {
            ContentValues values = new ContentValues();
            objectToContentValues(lst.get(i), values);
            values.put("timeseg", Integer.valueOf(timeSeg));
            contentValueses[i] = values;
        }
        SQLiteDatabase db = getDB();
        int res = 0;
        boolean isTransactionOn = false;
        try {
            db.beginTransaction();
            // Set only once beginTransaction has succeeded, so the finally block never ends a
            // transaction that was not begun.
            isTransactionOn = true;
            for (ContentValues vs : contentValueses) {
                if (db.insert(TABLE_NAME, null, vs) >= 0)
                    res++;
                else {
                    // a failed insert rolls back the whole batch
                    return 0;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            res = 0;
        } finally {
            if (isTransactionOn)
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        return res;
    }

    public synchronized void deletaAll() {
        deleteAll(TABLE_NAME);
    }

    /**
     * Packs year and month into one key: year 12 with month 5 gives 1205, year 12 alone gives 12,
     * month 5 with no year gives -5, and both zero give 0.
     */
    private int buildTimeSeg(int year, int month) {
        int timeSeg = 0;
        if (year != 0 || month != 0) {
            timeSeg = year;
            if (month != 0)
                timeSeg = year != 0 ? timeSeg * 100 + month : -month;
        }
        return timeSeg;
    }
}
