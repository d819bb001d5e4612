/*
 * Caches per-baby media statistics, one row per bid, mode and date, with the full ActivityStatis
 * as JSON in data. Unlike the DAOs that map DTOs, it builds each row itself through row and hands
 * BaseDao ready ContentValues, which objectToContentValues just copies. Reads decode data back
 * into ActivityStatis, newest date first.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import com.dw.btime.dto.activity.ActivityStatis;
import com.dw.btime.util.GsonUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * Photo/video month counts of the babies, per media mode (7 all, 1 photos, 2 videos).
 */
public class ActivityMediaStatisDao extends BaseDao {
    public static final String TABLE_NAME = "TbActivityMediaStatis";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, bid LONG, mode INTEGER, date INTEGER, data TEXT)";

    private static ActivityMediaStatisDao instance;

    public static ActivityMediaStatisDao Instance() {
        if (instance == null) {
            instance = new ActivityMediaStatisDao();
        }
        return instance;
    }

    private ActivityMediaStatisDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, and the cached counts stay gone until stored again.
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }


    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        // Only ContentValues built by row reach this hook, so copying them is all the mapping
        // needed.
        values.putAll((ContentValues) obj);
    }

    private static ContentValues row(int mode, ActivityStatis statis) {
        ContentValues values = new ContentValues();
        // Null bid or date become 0 through lv and iv, so such rows match lookups for bid 0 or
        // date 0.
        values.put("bid", lv(statis.getBid()));
        values.put("mode", mode);
        values.put("date", iv(statis.getDate()));
        values.put("data", GsonUtil.createGson().toJson(statis));
        return values;
    }

    public synchronized int insert(int mode, List<ActivityStatis> list) {
        if (list == null) {
            return 0;
        }
        List<ContentValues> rows = new ArrayList<>();
        for (ActivityStatis statis : list) {
            // Null entries are dropped before the batch, which runs as one transaction in
            // insertList.
            if (statis != null) {
                rows.add(row(mode, statis));
            }
        }
        return insertList(TABLE_NAME, rows);
    }

    public synchronized int update(int mode, ActivityStatis statis) {
        if (statis == null) {
            return 0;
        }
        // Matches on the statis's own bid, mode and date and rewrites them with the same values,
        // so only the data column can actually change.
        return update(TABLE_NAME, "bid=? AND mode=? AND date=?", args(lv(statis.getBid()), mode, iv(statis.getDate())), row(mode, statis));
    }

    public synchronized int deleteByMode(long bid, int mode) {
        return delete(TABLE_NAME, "bid=? AND mode=?", args(bid, mode));
    }

    public synchronized ArrayList<ActivityStatis> queryStatisList(long bid, int mode) {
        // date DESC puts the newest date first; null when nothing is stored for that bid and mode.
        return queryList(TABLE_NAME, "bid=? AND mode=?", args(bid, mode), "date DESC", null, ActivityStatis.class);
    }
}
