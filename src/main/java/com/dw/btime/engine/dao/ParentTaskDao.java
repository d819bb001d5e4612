/*
 * Stores parenting tasks, one row per task. Each row holds JSON data plus bid, taskId,
 * completedTime and a state column. The state does not come from the task: insertList and update
 * set the state field, and objectToContentValues writes it into each row. Callers therefore label
 * tasks with a state when writing and filter by it with queryList(bid, state). Instance() shares
 * one object, every data method is synchronized, and onUpgrade rebuilds the table only for
 * versions under 61.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.parenting.ParentingTask;
import com.dw.btime.util.GsonUtil;

import java.util.List;

public class ParentTaskDao extends BaseDao {
    public static final String TABLE_NAME = "TbParentTask";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, " +
            "bid LONG, " +
            "taskId LONG, " +
            "completedTime LONG, " +
            "state INTEGER, " +
            "data TEXT " + ")";
    private static ParentTaskDao _this = null;
    public static ParentTaskDao Instance() {
        if (_this == null) {
            _this = new ParentTaskDao();
        }
        return _this;
    }
    private ParentTaskDao() {
    }

    public void onCreate(SQLiteDatabase _db) {
        createTable(_db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
        // Versions of 61 and above are mapped to 71 and keep their data. For example, an
        // oldVersion of 60 drops and recreates the table, while 65 leaves it unchanged.
        if (oldVersion >= 61) {
            oldVersion = 71;
        }
        if (oldVersion != 71) {
            dropTable(_db, TABLE_NAME);
            onCreate(_db);
        }
    }

    @Override
    protected void objectToContentValues(Object t, ContentValues cvs) {
        try {
            cvs.put("data", GsonUtil.createGson().toJson(t));
            ParentingTask record = (ParentingTask) t;
            long bid = 0;
            // A null bid or taskId is stored as 0. completedTime is stored as its getTime() value,
            // or 0 when absent.
            if (record.getBid() != null) {
                bid = record.getBid().longValue();
            }
            cvs.put("bid", bid);
            if (record.getTaskId() != null) {
                cvs.put("taskId", record.getTaskId());
            } else {
                cvs.put("taskId", 0L);
            }
            if (record.getCompletedTime() != null) {
                cvs.put("completedTime", record.getCompletedTime().getTime());
            } else {
                cvs.put("completedTime", 0);
            }
            // The state column reflects whatever value the last insertList or update call
            // assigned, not a value read from the record.
            cvs.put("state", state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int state;
    public synchronized int insertList(List<ParentingTask> list, int state) {
        this.state = state;
        return insertList(TABLE_NAME, list);
    }
    public synchronized List<ParentingTask> queryList(long bid) {
        return queryList(TABLE_NAME,
                "bid" + "=" + bid, null, null, null, ParentingTask.class);
    }
    public synchronized List<ParentingTask> queryList(long bid, int state) {
        return queryList(TABLE_NAME,
                "bid" + "=" + bid + " AND " + "state" + "=" + state, null, null, null,
                ParentingTask.class);
    }
    public synchronized ParentingTask query(long bid, long id) {
        return query(TABLE_NAME,
                "bid" + "=" + bid + " AND " + "taskId" + "=" + id, null, null,
                ParentingTask.class);
    }
    public synchronized int update(long bid, ParentingTask task, int state){
        // With a null task id, string joining would produce "taskId=null", which matches no row in
        // SQL. Returning 0 here skips the call and leaves the state field unchanged.
        if(task == null || task.getTaskId() == null){
            return 0;
        }
        // Assigning state before update means the rewritten row carries the new state together
        // with the new JSON.
        this.state = state;
        return update(TABLE_NAME,
                "bid" + "=" + bid + " AND " + "taskId" + "=" + task.getTaskId(), null, task);
    }
    public synchronized int delete(long bid) {
        return delete(TABLE_NAME,
                "bid" + "=" + bid, null);
    }
    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }
}
