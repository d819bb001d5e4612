/*
 * Stores pregnancy weight records per baby id. Each PregnantWeight is saved as Gson JSON, with
 * wid, bid and status copied into columns. Single records are updated or deleted by their bid and
 * wid pair, and groups can be removed by bid or by wid. Reads return one baby's records in
 * descending wid order with an optional limit, and queryBids lists the baby ids that have any
 * stored record.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.pregnant.PregnantWeight;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

public class PgntWeightRecordDao extends BaseDao {
    public static final String TABLE_NAME = "TbPgntWeightRecord";

    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, bid LONG, wid LONG, status INTEGER, data TEXT )";

    private PgntWeightRecordDao() {
    }

    public static PgntWeightRecordDao Instance() {
        if (instance == null) {
            instance = new PgntWeightRecordDao();
        }
        return instance;
    }

    private static PgntWeightRecordDao instance;

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        int currentversion = 71;
        // Databases from version 68 on keep their rows. For an older one, the weight time in the
        // engine config is reset before the table is dropped and rebuilt.
        if (oldVersion >= 68) {
            oldVersion = currentversion;
        }
        if (oldVersion != currentversion) {
            BTEngine.singleton().getConfig().resetPgntWeightTime();
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    protected void objectToContentValues(Object object, ContentValues cv) {
        try {
            String text = GsonUtil.createGson().toJson(object);
            cv.put("data", text);
            PregnantWeight record = (PregnantWeight) object;
            // Columns take the getter values as they are, with no default substituted. A failure
            // is printed and leaves the columns put so far.
            cv.put("wid", record.getWid());
            cv.put("bid", record.getBid());
            cv.put("status", record.getStatus());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public synchronized ArrayList<PregnantWeight> queryWeightRecordList(long bid, String limit) {
        // Sorts by wid descending, so with limit "20" the 20 highest wids for the baby come back
        // first.
        return queryList(TABLE_NAME, "bid=" + bid, null, "wid DESC", limit, PregnantWeight.class);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }


    public synchronized void deleteByBid(long bid) {
        delete(TABLE_NAME, "bid=" + bid, null);
    }

    public synchronized void deleteByWid(long wid) {
        delete(TABLE_NAME, "wid=" + wid, null);
    }


    public synchronized void insert(List<PregnantWeight> metrics) {
        // A null list is ignored, and an empty list is passed on to insertList unchanged.
        if (metrics != null) {
            insertList(TABLE_NAME, metrics);
        }
    }

    public synchronized int insert(PregnantWeight metrics) {
        return insertObj(TABLE_NAME, metrics);
    }

    public synchronized int update(PregnantWeight metrics) {
        // Matches on both bid and wid, so a record whose bid no longer equals the stored one
        // updates nothing.
        return update(TABLE_NAME, "bid=" + metrics.getBid() + " AND wid=" + metrics.getWid(), null, metrics);
    }

    public synchronized int delete(PregnantWeight metrics) {
        return delete(TABLE_NAME, "bid=" + metrics.getBid() + " AND wid=" + metrics.getWid(), null);
    }

    public synchronized ArrayList<Long> queryBids() {
        ArrayList<Long> bids = new ArrayList<Long>();
        Cursor cursor = null;
        SQLiteDatabase db = getDB();
        try {
            // The distinct flag makes SQLite return each bid once, so rows with bids 7, 7 and 9
            // give [7, 9]. On an exception the list holds whatever was read before it, and the
            // finally block closes the cursor.
            cursor = db.query(true, TABLE_NAME, new String[]{"bid"}, null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long bid = cursor.getLong(0);
                    bids.add(bid);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bids;
    }


}
