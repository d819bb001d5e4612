/*
 * Caches ParentingTaskProItem objects in SQLite, one row per item. Each row holds the item's full
 * Gson JSON in data, with bid, taskId, completedTime and state copied into columns so queries can
 * filter on them. The state is supplied by the caller and is not part of the item, so insertList
 * and update store it in a field before the BaseDao write, and objectToContentValues reads that
 * field while filling each row. Both methods are synchronized, so the field keeps its value for
 * the whole write. Reads filter by bid, by bid and state, or by bid and taskId.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.parenting.parentingtaskpro.ParentingTaskProItem;
import com.dw.btime.util.GsonUtil;

import java.util.List;

public class ParentingTaskProDao extends BaseDao {
    public static final String TABLE_NAME = "TbParentingTaskPro";

    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, bid LONG, taskId LONG, completedTime LONG, state INTEGER, data TEXT )";
    /**
     * Holds the state for the write in progress. It only has meaning between the assignment in
     * insertList or update and the BaseDao call that follows it.
     */
    private int state;

    private ParentingTaskProDao() {
    }

    public static ParentingTaskProDao Instance() {
        if (instance == null) {
            instance = new ParentingTaskProDao();
        }
        return instance;
    }

    private static ParentingTaskProDao instance;


    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An old version at or above 71 is treated as current and keeps its data. Anything lower,
        // for example 70, drops and recreates the table empty.
        int currentversion = 71;
        if (oldVersion >= currentversion) {
            oldVersion = currentversion;
        }
        if (oldVersion != currentversion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    protected void objectToContentValues(Object object, ContentValues cv) {
        try {
            String text = GsonUtil.createGson().toJson(object);
            cv.put("data", text);
            ParentingTaskProItem item = (ParentingTaskProItem) object;
            // A null id is stored as 0, and a null completedTime is stored as 0 rather than epoch
            // millis. An exception is printed and leaves in place whichever columns were already
            // put.
            cv.put("bid", item.getBid() == null ? 0L : item.getBid());
            if (item.getTaskId() != null) {
                cv.put("taskId", item.getTaskId());
            } else {
                cv.put("taskId", 0L);
            }
            if (item.getCompletedTime() != null) {
                cv.put("completedTime", item.getCompletedTime().getTime());
            } else {
                cv.put("completedTime", 0);
            }
            cv.put("state", state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized int insertList(List<ParentingTaskProItem> items, int state) {
        this.state = state;
        return insertList(TABLE_NAME, items);
    }

    public synchronized List<ParentingTaskProItem> queryList(long bid) {
        return queryList(TABLE_NAME, "bid=" + bid, null, null, null, ParentingTaskProItem.class);
    }

    public synchronized List<ParentingTaskProItem> queryList(long bid, int state) {
        return queryList(TABLE_NAME, "bid=" + bid + " AND state=" + state, null, null, null, ParentingTaskProItem.class);
    }

    public synchronized ParentingTaskProItem query(long bid, long id) {
        return query(TABLE_NAME, "bid=" + bid + " AND taskId=" + id, null, null, ParentingTaskProItem.class);
    }

    public synchronized int update(long bid, ParentingTaskProItem item, int state) {
        // Returns 0 without writing when the item or its taskId is null, because the where clause
        // needs the taskId.
        if (item != null && item.getTaskId() != null) {
            this.state = state;
            return update(TABLE_NAME, "bid=" + bid + " AND taskId=" + item.getTaskId(), null, item);
        }
        return 0;
    }

    public synchronized int delete(long bid) {
        return delete(TABLE_NAME, "bid=" + bid, null);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

}
