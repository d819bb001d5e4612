/*
 * Caches ActivityViewRange objects in SQLite, one row per range. The whole object is serialized to
 * JSON in the data column, and rangeid, uid, bid, status and updateTime are copied out as plain
 * columns so that queries, deletes and updates can filter on them. Each operation is a
 * synchronized method that builds a WHERE string from its numeric arguments and passes it with
 * TABLE_NAME to a BaseDao helper. objectToContentValues supplies the row values that are written.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.activity.ActivityViewRange;
import com.dw.btime.util.GsonUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActivityPrivacyDao extends BaseDao {
    private static ActivityPrivacyDao instance = null;
    public static final String TABLE_NAME = "TbActivityPrivacy";
    /**
     * The id column is an autoincrement row key separate from rangeid; only data holds the full
     * object, and the other columns exist for filtering.
     */
    public static final String TABLE_SCHEMA= "(" +
            "id INTEGER primary key autoincrement, " +
            "rangeid LONG, " +
            "uid LONG, " +
            "bid LONG, " +
            "status INTEGER, " +
            "updateTime LONG, " +
            "data TEXT )";

    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static ActivityPrivacyDao Instance() {
        if (instance == null) {
            instance = new ActivityPrivacyDao();
        }

        return instance;
    }

    private ActivityPrivacyDao() {
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // versions from 48 on keep the table
        if (oldVersion >= 48) {
            // Mapping every version of 48 or above to 71 makes the next check return, so only
            // databases older than 48 lose their rows; for example, oldVersion 30 skips both
            // branches and the table is dropped and rebuilt empty.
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
            // The cast throws for any object that is not an ActivityViewRange; the catch then
            // leaves values holding only data, which was put above.
            ActivityViewRange range = (ActivityViewRange)obj;
            // A null id, uid, bid or status is stored as 0, and update() applies the same default,
            // so a range whose id is null still matches the row written for it.
            if (range.getId() != null) {
                values.put("rangeid", range.getId());
            } else {
                values.put("rangeid", 0);
            }
            if (range.getUid() != null) {
                values.put("uid", range.getUid());
            } else {
                values.put("uid", 0);
            }
            if (range.getBid() != null) {
                values.put("bid", range.getBid());
            } else {
                values.put("bid", 0);
            }
            if (range.getStatus() != null) {
                values.put("status", range.getStatus());
            } else {
                values.put("status", 0);
            }
            Date updateTime = range.getUpdateTime();
            if (updateTime == null) {
                values.put("updateTime", 0);
            } else {
                // updateTime is stored as epoch milliseconds, with 0 standing for no date.
                values.put("updateTime", updateTime.getTime());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized int insertList(List<ActivityViewRange> list) {
        return insertList(TABLE_NAME, list);
    }

    public synchronized int insert(ActivityViewRange info) {
        return insertObj(TABLE_NAME, info);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized ActivityViewRange queryRangeById(int rangeId, long bid, long uid){
        // rangeid, bid and uid together select one range; for example, rangeId 5, bid 12 and uid 7
        // give "rangeid=5 AND bid=12 AND uid=7".
        String exp = "rangeid=" + rangeId + " AND bid=" + bid + " AND uid=" + uid;
        return query(TABLE_NAME, exp, null, null, ActivityViewRange.class);
    }

    public synchronized ArrayList<ActivityViewRange> queryRanges(long bid, long uid){
        String exp = "bid=" + bid + " AND uid=" + uid;
        return queryList(TABLE_NAME, exp, null, null, null, ActivityViewRange.class);
    }

    public synchronized void delete(long bid, long uid, long id){
        String exp = "rangeid=" + id + " AND bid=" + bid + " AND uid=" + uid;
        delete(TABLE_NAME, exp, null);
    }

    public synchronized int update(ActivityViewRange range){
        long uid = 0;
        long bid = 0;
        // These defaults of 0 mirror objectToContentValues, so the WHERE clause targets the row
        // that was written for the same object.
        int id = 0;
        if(range != null){
            if (range.getId() != null) {
                id = range.getId();
            }
            if (range.getUid() != null) {
                uid = range.getUid();
            }
            if(range.getBid() != null){
                bid = range.getBid();
            }
        }
        String exp = "rangeid=" + id + " AND bid=" + bid + " AND uid=" + uid;
        return update(TABLE_NAME, exp, null, range);
    }
}
