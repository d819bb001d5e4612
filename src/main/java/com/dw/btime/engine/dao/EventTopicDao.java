/*
 * Caches event topics in TbEventTopic by scope. Each topic is stored as Gson JSON, with its tid
 * and the scope it was fetched for in columns. The scope is not part of EventTopic, so
 * insertTopics parks it in a field that objectToContentValues reads while the list is written. The
 * same tid can have one row per scope, and updateAllTopic rewrites the JSON of all of them.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import com.bravero.webser.event.api.EventTopic;
import com.dw.btime.util.GsonUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * Event topics by scope ("all", "owned").
 */
public class EventTopicDao extends BaseDao {
    public static final String TABLE_NAME = "TbEventTopic";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, tid LONG, scope TEXT, data TEXT)";

    private static EventTopicDao instance;

    public static EventTopicDao Instance() {
        if (instance == null) {
            instance = new EventTopicDao();
        }
        return instance;
    }

    private EventTopicDao() {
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


    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        values.put("data", GsonUtil.createGson().toJson(obj));
        if (!(obj instanceof EventTopic)) {
            return;
        }
        EventTopic o = (EventTopic) obj;
        values.put("tid", lv(o.getTid()));
        // Outside insertTopics the field is null and the scope column is left unset.
        if (scope != null) {
            values.put("scope", scope);
        }
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    /**
     * Set only for the span of one insertTopics call. The methods share the instance lock, so no
     * other synchronized call sees it midway.
     */
    private String scope;

    public synchronized int insertTopics(String scope, List<EventTopic> topics) {
        this.scope = scope;
        try {
            return insertList(TABLE_NAME, topics);
        } finally {
            // Cleared even when the insert throws, so a later insert does not inherit the scope.
            this.scope = null;
        }
    }

    public synchronized ArrayList<EventTopic> queryTopics(String scope) {
        return queryList(TABLE_NAME, "scope=?", args(scope), "id ASC", null, EventTopic.class);
    }

    public synchronized EventTopic queryTopic(long tid, String scope) {
        return query(TABLE_NAME, "tid=? AND scope=?", args(tid, scope), null, EventTopic.class);
    }

    /** Writes the topic into its rows of every scope. */
    public synchronized int updateAllTopic(EventTopic topic) {
        if (topic == null) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("data", GsonUtil.createGson().toJson(topic));
        try {
            // Matches on tid alone and replaces only data, so the tid and scope columns stay as
            // they were.
            return getDB().update(TABLE_NAME, values, "tid=?", args(lv(topic.getTid())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public synchronized int deleteTopicByScope(String scope) {
        return delete(TABLE_NAME, "scope=?", args(scope));
    }
}
