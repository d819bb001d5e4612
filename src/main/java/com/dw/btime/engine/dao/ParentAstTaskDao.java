/*
 * Caches parent-assist tasks in a SQLite table with one row per task. The whole task is stored as
 * JSON in data, and bid, taskId, status and type are copied into columns so rows can be filtered
 * on them. Instance() hands out one lazily created object, and onCreate and onUpgrade build or
 * rebuild the table. objectToContentValues takes bid from a field rather than from the task, so
 * insertTasks sets that field and calls insertList inside one synchronized call. Queries, updates
 * and deletes build their where clauses by joining the numbers into the text.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.parentassist.ParentTask;
import com.dw.btime.util.GsonUtil;

import java.util.List;

public class ParentAstTaskDao extends BaseDao{
    public static final String TABLE_NAME = "TbParentAssistTask";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, " +
            "bid LONG, " +
            "taskId INTEGER, " +
            "status INTEGER, " +
            "type INTEGER, " +
            "data TEXT " + ")";
    private static ParentAstTaskDao _this = null;
    public static ParentAstTaskDao Instance() {
        if (_this == null) {
            _this = new ParentAstTaskDao();
        }
        return _this;
    }
    private ParentAstTaskDao() {
    }

    public void onCreate(SQLiteDatabase _db) {
        createTable(_db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
        // Any change of schema version drops the table and creates it again empty, so cached tasks
        // are discarded rather than migrated.
        if (oldVersion != newVersion) {
            dropTable(_db, TABLE_NAME);
            onCreate(_db);
        }
    }

    @Override
    protected void objectToContentValues(Object t, ContentValues cvs) {
        try {
            cvs.put("data", GsonUtil.createGson().toJson(t));
            cvs.put("bid", bid);
            ParentTask item = (ParentTask) t;
            // A null taskId, status or type is stored as 0. For example, queryTask(bid, 0) also
            // matches a task that was saved with a null id.
            if (item.getTaskId() != null) {
                cvs.put("taskId", item.getTaskId());
            } else {
                cvs.put("taskId", 0);
            }
            if (item.getStatus() != null) {
                cvs.put("status", item.getStatus());
            } else {
                cvs.put("status", 0);
            }
            if (item.getType() != null) {
                cvs.put("type", item.getType());
            } else {
                cvs.put("type", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private long bid;
    /**
     * bid is assigned and the list inserted while the instance lock is held, so another
     * synchronized call cannot change the field between these two steps.
     */
    public synchronized int insertTasks(long bid, List<ParentTask> list) {
        this.bid = bid;
        return insertList(TABLE_NAME, list);
    }
    public synchronized List<ParentTask> queryTasks(long bid) {
        return queryList(TABLE_NAME,
                "bid" + "=" + bid, null, null, null, ParentTask.class);
    }
    public synchronized ParentTask queryTask(long bid, int taskId) {
        return query(TABLE_NAME,
                "bid" + "=" + bid + " AND " + "taskId" + "=" + taskId, null, null, ParentTask.class);
    }
    public synchronized int updateTask(long bid, ParentTask task) {
        return update(TABLE_NAME,
                "bid" + "=" + bid + " AND " + "taskId" + "=" + task.getTaskId(), null, task);
    }
    public synchronized int deleteTask(long bid) {
        return delete(TABLE_NAME,
                "bid" + "=" + bid, null);
    }
    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }
}
