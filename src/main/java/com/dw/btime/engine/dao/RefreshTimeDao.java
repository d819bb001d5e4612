/*
 * Stores last-refresh timestamps, one row per key of (bid, type, arg). Each public method picks a
 * fixed type code: 1 for activity, 2 for activity statistics, 3 for media statistics and 4 for
 * favorites. It also derives arg from two tags and an optional category, or uses -1 for keys
 * without tags. Rows are written directly with delete-then-insert inside a transaction rather than
 * through BaseDao's object insertion, so objectToContentValues is empty. A query with no matching
 * row yields 0.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class RefreshTimeDao extends BaseDao {
    public final static String TABLE_NAME = "refresh_time";
    /**
     * time holds the stored refresh timestamp as a long, and arg holds the encoded tag and
     * category key.
     */
    public final static String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, bid INTEGER, type INTEGER, arg INTEGER, time LONG)";

    private static RefreshTimeDao instance;

    public static RefreshTimeDao Instance() {
        if (instance == null) {
            instance = new RefreshTimeDao();
        }
        return instance;
    }

    private RefreshTimeDao() {

    }

    public void onCreate(SQLiteDatabase db) {

        createTable(db, TABLE_NAME, TABLE_SCHEMA);

    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any old version of 10 or above is treated as current and the table is kept. Older
        // versions drop and recreate it empty.
        if (oldVersion >= 10) {
            oldVersion = 71;
        }
        if (oldVersion != 71) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {

    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    /**
     * Packs two tags into one int. For example, (3, 5) gives 305, (3, 0) gives 3, and (0, 0) gives
     * 0. Keys stay distinct only while arg2 is below 100, because, for example, (1, 105) and (2,
     * 5) both give 205.
     */
    private int combineArg(int arg1, int arg2) {
        if (arg1 == 0 && arg2 == 0) {
            return 0;
        } else if (arg2 != 0) {
            return arg1 * 100 + arg2;
        } else {
            return arg1;
        }
    }

    // category 7 uses only the combined tags; other categories are appended after them
    private int encodeArg(int arg1, int arg2, int cat) {
        // Example: tags (3, 5) with category 2 give 305 * 1000 + 2 = 305002, while with category 7
        // they give plain 305.
        if (cat == 7) {
            return combineArg(arg1, arg2);
        }
        return combineArg(arg1, arg2) * 1000 + cat;
    }

    private ContentValues buildValues(long bid, int type, int arg, long time) {
        ContentValues values = new ContentValues();
        values.put("bid", bid);
        values.put("type", type);
        values.put("arg", arg);
        values.put("time", time);
        return values;
    }

    /**
     * Returns the time of the first matching row. It returns 0 when there is no row or the query
     * throws.
     */
    private long queryRefreshTime(long bid, int type, int arg) {
        long refreshTime = 0;
        String where = "bid=" + bid + " AND type=" + type + " AND arg=" + arg;
        SQLiteDatabase db = getDB();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, new String[]{"time"}, where, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                refreshTime = cursor.getLong(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return refreshTime;
    }

    //返回大于0说明update成功
    private int replaceRefreshTime(long bid, int type, int arg, long time) {
        SQLiteDatabase db = getDB();
        try {
            db.beginTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        try {
            String where = "bid=" + bid + " AND type=" + type + " AND arg=" + arg;
            db.delete(TABLE_NAME, where, null);
            ContentValues cv = buildValues(bid, type, arg, time);
            long rowId = db.insert(TABLE_NAME, null, cv);

            db.setTransactionSuccessful();
            return rowId > 0 ? 1 : 0;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public synchronized long queryActivityStatisRefreshTime(long bid, int tag1, int tag2) {
        // Type 2 keys use only the combined tags, with no category.
        return queryRefreshTime(bid, 2, combineArg(tag1, tag2));
    }

    public synchronized int replaceActivityStatisRefreshTime(long bid, int tag1, int tag2, long refreshTime) {
        return replaceRefreshTime(bid, 2, combineArg(tag1, tag2), refreshTime);
    }

    public synchronized long queryActivityRefreshTime(long bid, int tag1, int tag2) {
        // This overload omits the category, so it reads the same key that the four-argument
        // methods write with category 7.
        return queryRefreshTime(bid, 1, combineArg(tag1, tag2));
    }

    public synchronized long queryActivityRefreshTime(long bid, int tag1, int tag2, int cat) {
        return queryRefreshTime(bid, 1, encodeArg(tag1, tag2, cat));
    }

    public synchronized int replaceActivityRefreshTime(long bid, int tag1, int tag2, int cat, long refreshTime) {
        return replaceRefreshTime(bid, 1, encodeArg(tag1, tag2, cat), refreshTime);
    }

    public synchronized int replaceFirstTimeRefreshTime(long bid, long refreshTime) {
        // Uses type 1 with arg -1, which non-negative tags never produce through combineArg or
        // encodeArg.
        return replaceRefreshTime(bid, 1, -1, refreshTime);
    }

    public synchronized long queryMediaStatisRefreshTime(long bid) {
        // Media statistics have one key per bid, type 3 with arg -1.
        return queryRefreshTime(bid, 3, -1);
    }

    public synchronized int replaceMediaStatisRefreshTime(long bid, long refreshTime) {
        return replaceRefreshTime(bid, 3, -1, refreshTime);
    }

    public synchronized long queryFavRefreshTime(long bid, int tag1, int tag2) {
        // Mirrors the activity overloads under type 4: without a category it matches the
        // category-7 key.
        return queryRefreshTime(bid, 4, combineArg(tag1, tag2));
    }

    public synchronized long queryFavRefreshTime(long bid, int tag1, int tag2, int cat) {
        return queryRefreshTime(bid, 4, encodeArg(tag1, tag2, cat));
    }

    public synchronized int replaceFavRefreshTime(long bid, int tag1, int tag2, int cat, long refreshTime) {
        return replaceRefreshTime(bid, 4, encodeArg(tag1, tag2, cat), refreshTime);
    }

}
