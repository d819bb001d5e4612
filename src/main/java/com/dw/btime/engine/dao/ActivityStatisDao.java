/*
 * Stores ActivityStatis lists per bid and per time segment, serializing each object to JSON in
 * data and keeping bid and a timeseg integer as filter columns. computeTimeSeg folds a major and
 * minor number into that single timeseg value. queryStatisList, deleteAll(bid, major, minor) and
 * insert all use it, so the same major and minor pair must be passed to read back what was
 * written. insert writes its rows itself inside one transaction because it must add timeseg to
 * each row after objectToContentValues fills the rest.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.activity.ActivityStatis;
import com.dw.btime.util.GsonUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ActivityStatisDao extends BaseDao {
    private static ActivityStatisDao instance = null;
    public static final String TABLE_NAME = "TbActivityStatis";
    public static final String TABLE_SCHEMA= "(" +
            "id INTEGER primary key autoincrement, " +
            "bid INTEGER, " +
            "timeseg INTEGER, " +
            "data TEXT )";

    public static ActivityStatisDao Instance() {
        if (instance == null) {
            instance = new ActivityStatisDao();
        }

        return instance;
    }

    private ActivityStatisDao() {
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion >= 9) {
            // A database at exactly version 9 gets the timeseg column added in place, with
            // existing rows given 0; on success oldVersion becomes 10 and the table is kept below.
            // If ALTER TABLE throws, oldVersion stays 9, falls under 10, and the table is dropped
            // and recreated.
            if (oldVersion == 9) {
                db.beginTransaction();
                try {
                    String sql = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN timeseg INTEGER NOT NULL DEFAULT 0;";
                    db.execSQL(sql);

                    db.setTransactionSuccessful();
                    oldVersion = 10;
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
            }
        }

        // versions from 10 on keep the table
        if (oldVersion >= 10) {
            // Any version of 10 or above is mapped to 71, so the following check returns without
            // touching the table.
            oldVersion = 71;
        }
        if (oldVersion == 71) {
            return;
        }
        dropTable(db, TABLE_NAME);
        onCreate(db);
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        try {
            Gson gson = GsonUtil.createGson();
            values.put("data", gson.toJson(obj));
            ActivityStatis statis = ((ActivityStatis) obj);
            // timeseg is not set here; insert adds it to each row after this call.
            values.put("bid",statis.getBid());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 根据bid查询ActivityStatis列表
    public synchronized ArrayList<ActivityStatis> queryStatisList(long bid,
                                                                  int major, int minor) {
        // Only rows with this bid and the timeseg computed from this major and minor pair are
        // returned.
        String exp = "bid=" + bid + " AND timeseg=" + computeTimeSeg(major, minor);
        return queryList(TABLE_NAME, exp, null, null, null, ActivityStatis.class);
    }

    public synchronized void deleteAll(long bid, int major, int minor){
        String exp = "bid=" + bid + " AND timeseg=" + computeTimeSeg(major, minor);
        delete(TABLE_NAME, exp,null);
    }

    public synchronized int insert(List<ActivityStatis> list, int major, int minor) {
        if (list == null) {
            return 0;
        }
        final int listSize = list.size();
        final int timeseg = computeTimeSeg(major, minor);

        // Every row's values are prepared before the transaction starts, so the transaction spans
        // only the inserts.
        ContentValues[] values = new ContentValues[listSize];
        for (int i = 0; i < listSize; ++i) {
            ContentValues v = new ContentValues();
            objectToContentValues(list.get(i), v);
            v.put("timeseg", timeseg);
            values[i] = v;
        }

        SQLiteDatabase db = getDB();
        int replaceNum = 0;
        try {
            db.beginTransaction();
            try {
                for (int i = 0, count = values.length; i < count; ++i) {
                    final long rowId = db.insert(TABLE_NAME, null, values[i]);
                    // A negative row id means that insert failed. Returning here skips
                    // setTransactionSuccessful, so endTransaction in the finally block rolls back
                    // every row already inserted, and the caller gets 0.
                    if (rowId < 0) {
                        replaceNum = 0;
                        return replaceNum;
                    }
                    replaceNum++;
                }

                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception also reports 0, and the transaction ends without being marked
                // successful, so nothing from this batch is kept.
                replaceNum = 0;
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return replaceNum;
    }

    /**
     * Clears the whole table regardless of bid or timeseg.
     */
    public synchronized void deletaAll(){
        deleteAll(TABLE_NAME);
    }

    // combines major and minor into a single segment value
    private int computeTimeSeg(int major, int minor) {
        // Worked values: major 3 with minor 0 gives 3, major 3 with minor 5 gives 3*100+5 = 305,
        // major 0 with minor 5 gives -5, and both 0 give 0.
        int timeSeg;
        if (major != 0 || minor != 0) {
            if (minor == 0) {
                timeSeg = major;
            } else {
                timeSeg = major != 0 ? major * 100 + minor : -minor;
            }
        } else {
            timeSeg = 0;
        }
        return timeSeg;
    }

}
