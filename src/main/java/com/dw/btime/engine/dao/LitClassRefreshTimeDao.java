/*
 * Records refresh timestamps for several kinds of class data in one table, keyed by a kind code
 * plus four generic key columns, k1 to k4. Each public query/replace pair maps its own arguments
 * onto those keys and fills unused keys with 0, so a query must supply the same zeros its replace
 * stored. For example, an activity entry uses k1 for cid, k2 for year, k3 for month and k4 for
 * filter. replaceTime deletes the matching row before inserting a fresh one, so each key
 * combination keeps one row as long as every write goes through it.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import com.dw.btime.util.GsonUtil;

/**
 * When each class list was last refreshed from the server.
 */
public class LitClassRefreshTimeDao extends BaseDao {
    public static final String TABLE_NAME = "TbLitClassRefreshTime";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, kind INTEGER, k1 LONG, k2 INTEGER, k3 INTEGER, k4 INTEGER, time LONG, data TEXT)";

    private static LitClassRefreshTimeDao instance;

    public static LitClassRefreshTimeDao Instance() {
        if (instance == null) {
            instance = new LitClassRefreshTimeDao();
        }
        return instance;
    }

    private LitClassRefreshTimeDao() {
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


    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    /**
     * These codes are stored in the kind column, so changing a value makes existing rows
     * unreachable under the new code.
     */
    private static final int ACTIVITY = 0;
    private static final int ACTIVITY_STATIS = 1;
    private static final int MEDIA_STATIS = 2;
    private static final int FAV = 3;
    private static final int NOTICE = 4;
    private static final int WORK = 5;

    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        // Only ContentValues built in replaceTime reach here, so they are copied through as they
        // are.
        values.putAll((ContentValues) obj);
    }

    /**
     * All five keys must match exactly; a row stored with a nonzero k4 is invisible to a lookup
     * passing 0 there.
     */
    private long queryTime(int kind, long k1, int k2, int k3, int k4) {
        return queryLong("SELECT time FROM " + TABLE_NAME + " WHERE kind=? AND k1=? AND k2=? AND k3=? AND k4=?",
                args(kind, k1, k2, k3, k4), 0);
    }

    private void replaceTime(int kind, long k1, int k2, int k3, int k4, long time) {
        // The delete runs first so the insert leaves a single row for this key; without it each
        // refresh would add another row for the same key.
        delete(TABLE_NAME, "kind=? AND k1=? AND k2=? AND k3=? AND k4=?", args(kind, k1, k2, k3, k4));
        ContentValues values = new ContentValues();
        values.put("kind", kind);
        values.put("k1", k1);
        values.put("k2", k2);
        values.put("k3", k3);
        values.put("k4", k4);
        values.put("time", time);
        insertObj(TABLE_NAME, values);
    }

    public synchronized long queryActivityRefreshTime(long cid, int year, int month) {
        // Same as the four-argument form with filter 0. A time saved with filter 2 is stored under
        // k4=2, so this lookup won't see it.
        return queryTime(ACTIVITY, cid, year, month, 0);
    }

    public synchronized long queryActivityRefreshTime(long cid, int year, int month, int filter) {
        return queryTime(ACTIVITY, cid, year, month, filter);
    }

    public synchronized void replaceActivityRefreshTime(long cid, int year, int month, int filter, long time) {
        replaceTime(ACTIVITY, cid, year, month, filter, time);
    }

    public synchronized long queryActivityStatisRefreshTime(long cid, int year, int month) {
        // Statistics entries always use k4=0, so only cid, year and month tell them apart.
        return queryTime(ACTIVITY_STATIS, cid, year, month, 0);
    }

    public synchronized void replaceActivityStatisRefreshTime(long cid, int year, int month, long time) {
        replaceTime(ACTIVITY_STATIS, cid, year, month, 0, time);
    }

    public synchronized long queryMediaStatisRefreshTime(long cid) {
        // Only the class id is a key; k2 to k4 are 0 in both the query and the replace.
        return queryTime(MEDIA_STATIS, cid, 0, 0, 0);
    }

    public synchronized void replaceMediaStatisRefreshTime(long cid, long time) {
        replaceTime(MEDIA_STATIS, cid, 0, 0, 0, time);
    }

    public synchronized long queryFavRefreshTime(long k1, int k2, int k3) {
        // The k1, k2 and k3 arguments go into the columns of the same names; this form equals the
        // one below with type 0.
        return queryTime(FAV, k1, k2, k3, 0);
    }

    public synchronized long queryFavRefreshTime(long k1, int k2, int k3, int type) {
        return queryTime(FAV, k1, k2, k3, type);
    }

    public synchronized void replaceFavRefreshTime(long k1, int k2, int k3, int type, long time) {
        replaceTime(FAV, k1, k2, k3, type, time);
    }

    public synchronized long queryNoticeRefreshTime(long cid) {
        // Notice times are kept per class, with the other keys fixed at 0 to match
        // replaceNoticeTimeRefreshTime.
        return queryTime(NOTICE, cid, 0, 0, 0);
    }

    public synchronized void replaceNoticeTimeRefreshTime(long cid, long time) {
        replaceTime(NOTICE, cid, 0, 0, 0, time);
    }

    public synchronized long queryWorkRefreshTime(long cid) {
        // Work times are kept per class, paired with replaceWorkTimeRefreshTime, which stores the
        // same zero keys.
        return queryTime(WORK, cid, 0, 0, 0);
    }

    public synchronized void replaceWorkTimeRefreshTime(long cid, long time) {
        replaceTime(WORK, cid, 0, 0, 0, time);
    }
}
