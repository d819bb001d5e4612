/*
 * Caches AssistantTask objects per bid, storing each task as JSON together with its taskId and a
 * status column taken from the task's first item. The bid is not read from the task: insertList
 * and update put it into an instance field before calling the base helpers, and
 * objectToContentValues writes that field. Queries, updates and deletes select rows by bid, or by
 * bid plus taskId.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.parentassist.AssistantTask;
import com.dw.btime.dto.parentassist.AssistantTaskItem;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.GsonUtil;
import com.google.gson.Gson;

import java.util.List;

public class AssistantTaskDao extends BaseDao {

    private static AssistantTaskDao instance = null;

    public static final String TABLE_NAME = "TbAssistantTask";
    public static final String TABLE_SCHEMA= "(" +
            "id INTEGER primary key autoincrement, " +
            "bid LONG, " +
            "taskId INTEGER, " +
            "data TEXT, " +
            "status INTEGER )";

    /**
     * The bid of the write in progress; insertList and update set it, and objectToContentValues
     * reads it.
     */
    private long bid;


    private AssistantTaskDao(){}

    public static AssistantTaskDao Instance() {
        if (instance == null) {
            instance = new AssistantTaskDao();
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // versions from 58 on keep the table
        if (oldVersion >= 58) {
            oldVersion = 71;
        }
        if (oldVersion == 71) {
            return;
        }
        // Databases older than 58 also trigger resetGrowthTime on the engine config before the
        // cached tasks are discarded.
        BTEngine.singleton().getConfig().resetGrowthTime();
        dropTable(db, TABLE_NAME);
        onCreate(db);
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        try {
            Gson gson = GsonUtil.createGson();
            String dataString = gson.toJson(obj);
            AssistantTask task = (AssistantTask)obj;
            // The JSON is built before this check, but a null task returns with nothing put, not
            // even data.
            if (task == null){
                return;
            }
            values.put("taskId", task.getTaskId() == null ? 0 : task.getTaskId());
            values.put("data", dataString);
            values.put("bid", bid);
            int status = 0;
            // status mirrors only the first item; a task whose items have statuses [2, 1] gets 2,
            // and a task with no items or a null first status gets 0.
            if (task.getItems() != null && !task.getItems().isEmpty()) {
                AssistantTaskItem item = task.getItems().get(0);
                if (item != null && item.getStatus() != null) {
                    status = item.getStatus();
                }
            }
            values.put("status", status);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //插入集合 data
    public synchronized int insertList(List<AssistantTask> list, long bid) {
        this.bid = bid;
        return insertList(TABLE_NAME, list);
    }

    //更新任务
    public synchronized int update(AssistantTask task, long bid){
        // bid is set before updating because objectToContentValues writes this field into the bid
        // column.
        this.bid = bid;
        String exp = "bid=" + bid + " AND " +
                "taskId=" + (task.getTaskId() == null ? 0 : task.getTaskId());
        return update(TABLE_NAME, exp, null, task);
    }

    //删除
    public synchronized int delete(long bid) {
        String exp = "bid=" + bid;
        return delete(TABLE_NAME, exp, null);
    }

    public synchronized List<AssistantTask> queryList(long bid) {
        String exp = "bid=" + bid;
        return queryList(TABLE_NAME, exp, null, null, null, AssistantTask.class);
    }

    public synchronized AssistantTask query(long bid, long taskId) {
        String exp = "bid=" + bid + " AND " +
                "taskId=" + taskId;
        return query(TABLE_NAME, exp, null, null, AssistantTask.class);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }
}
