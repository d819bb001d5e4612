/*
 * Stores analytics log events in a SQLite table, each row holding the event as JSON plus separate
 * model, status and time columns used for filtering. Callers insert events, read back waiting ones
 * in batches of at most LIMIT, update them by row id and purge rows whose status is done. Every
 * public operation is synchronized on the single shared instance, so calls from different threads
 * run one at a time.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravero.webser.commons.api.logevent.LogEventV1;
import com.dw.btime.util.GsonUtil;

import java.util.List;

public class LogEventDao extends BaseDao {
    public static final int LIMIT = 100;
    public static final String TABLE_NAME = "TbLogEvent";
    /**
     * The data column holds the whole serialised object; model, status and time are copied out so
     * queries can filter without parsing JSON.
     */
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, model INTEGER, status INTEGER, time Long, data TEXT )";

    public static class LogEventStatus {
        public static final int WAITING    = 1; //待发送状态
        public static final int DONE       = 0; //已经发送
    }

    private static LogEventDao instance;
    public static LogEventDao Instance() {
        if(instance == null) {
            instance = new LogEventDao();
        }
        return instance;
    }

    private LogEventDao() {}

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any oldVersion of 37 or more maps to 65 and keeps the table; every older version differs
        // from 65, so for example oldVersion 30 drops and recreates the table, losing stored
        // events.
        if ((oldVersion >= 37 ? 65 : oldVersion) != 65) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    protected void objectToContentValues(Object object, ContentValues values) {
        try {
            values.put("data", GsonUtil.createGson().toJson(object));
            // The cast comes after the JSON write, so for an object that is not a LogEventEx the
            // data column is still set and the caught exception leaves the other columns out.
            LogEventEx event = (LogEventEx)object;
            if(event.getModeType() != null){
                values.put("model", event.getModeType());
            }else{
                values.put("model", 0);
            }
            values.put("status", event.getStatus());
            // Stored as epoch milliseconds; a missing time becomes 0, just as a missing mode type
            // becomes 0 above.
            values.put("time", event.getTime() != null ? event.getTime().getTime() : 0L);
        } catch (Exception e) {}
    }

    @Override
    protected void afterDataFromCursor(Cursor c, Object o) {
        try {
            LogEventEx event = (LogEventEx) o;
            // The row id comes from the autoincrement column rather than the JSON, so update can
            // address the row this object was read from.
            event.setId(c.getInt(c.getColumnIndex("id")));
        } catch (Exception e) {

        }
    }

    public synchronized int insert(LogEventEx logEvent) {
        return insertObj(TABLE_NAME, logEvent);
    }

    public synchronized List<LogEventEx> queryLocalList() {
        return queryList(TABLE_NAME, "status=" + LogEventStatus.WAITING, null, null,
              String.valueOf(LIMIT), LogEventEx.class);
    }

    public synchronized int insertList(List<LogEventEx> eventList) {
        return insertList(TABLE_NAME, eventList);
    }

    public synchronized void deleteCloudLog() {
        delete(TABLE_NAME, "status=" + LogEventStatus.DONE, null);
    }

    /**
     * Matches on the id filled in when the event was read; an event still holding the default id 0
     * matches no row, since SQLite autoincrement ids start at 1.
     */
    public synchronized int update(LogEventEx event){
        return update(TABLE_NAME, "id=" + event.getId(), null, event);
    }

    public synchronized void deleteAll(){
        deleteAll(TABLE_NAME);
    }

    public static class LogEventEx extends LogEventV1 {
        private int status;
        private int id;
        private Integer eventId;
        private Integer modeType;
        private java.util.Date time;
        private java.util.Map<String, String> params;

        public Integer getEventId() {
            return eventId;
        }

        public void setEventId(Integer eventId) {
            this.eventId = eventId;
        }

        public Integer getModeType() {
            return modeType;
        }

        public void setModeType(Integer modeType) {
            this.modeType = modeType;
        }

        public java.util.Date getTime() {
            return time;
        }

        public void setTime(java.util.Date time) {
            this.time = time;
        }

        public java.util.Map<String, String> getParams() {
            return params;
        }

        public void setParams(java.util.Map<String, String> params) {
            this.params = params;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

}
