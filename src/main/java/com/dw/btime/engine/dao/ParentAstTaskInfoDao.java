/*
 * Keeps a JSON copy of a ParentTaskInfo per baby id, with bid also stored as its own column so the
 * row can be found. Unlike the task and tip tables, objectToContentValues reads bid from the
 * object itself, so the insert and update methods need no separate bid argument. Instance() shares
 * one object, and onUpgrade drops and recreates the table whenever the version changes.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.util.GsonUtil;

public class ParentAstTaskInfoDao extends BaseDao {
    public static final String TABLE_NAME = "TbParentAssistTaskInfo";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, " +
            "bid LONG, " +
            "data TEXT " + ")";
    private static ParentAstTaskInfoDao _this = null;
    public static ParentAstTaskInfoDao Instance() {
        if (_this == null) {
            _this = new ParentAstTaskInfoDao();
        }
        return _this;
    }
    private ParentAstTaskInfoDao() {
    }

    public void onCreate(SQLiteDatabase _db) {
        createTable(_db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            dropTable(_db, TABLE_NAME);
            onCreate(_db);
        }
    }

    @Override
    protected void objectToContentValues(Object t, ContentValues cvs) {
        try {
            cvs.put("data", GsonUtil.createGson().toJson(t));
            ParentTaskInfo taskInfo = (ParentTaskInfo) t;
            // The bid column comes from info.getBid(). An info whose bid was never set is
            // therefore stored under bid 0.
            cvs.put("bid", taskInfo.getBid());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized int insertTaskInfo(ParentTaskInfo info) {
        return insertObj(TABLE_NAME, info);
    }

    public synchronized ParentTaskInfo queryTaskInfo(long bid) {
        return query(TABLE_NAME,
                "bid" + "=" + bid, null, null, ParentTaskInfo.class);
    }

    public synchronized int updateTaskInfo(ParentTaskInfo info) {
        // The row is picked by the info's own bid. For an info with bid 5 the clause is "bid=5",
        // and the row's data is replaced with the new JSON.
        return update(TABLE_NAME,
                "bid" + "=" + info.getBid(), null, info);
    }

    public synchronized int deleteTaskInfo(long bid) {
        return delete(TABLE_NAME,
                "bid" + "=" + bid, null);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }
}
