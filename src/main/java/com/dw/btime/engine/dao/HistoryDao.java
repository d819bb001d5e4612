/*
 * Keeps several recency-ordered key lists in TbHistory, one per type. Each row holds the type, the
 * key in hkey, the write time in time and a Gson JSON of a HistoryObj in data. Every write goes
 * through row(), which builds the ContentValues that objectToContentValues then copies unchanged.
 * Reads sort by time and then by id, newest first, so update moves a key to the front by bumping
 * its time.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.util.GsonUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * Search and input histories; type tells the list.
 */
public class HistoryDao extends BaseDao {
    public static final String TABLE_NAME = "TbHistory";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, type INTEGER, hkey TEXT, time LONG, data TEXT)";

    private static HistoryDao instance;

    public static HistoryDao Instance() {
        if (instance == null) {
            instance = new HistoryDao();
        }
        return instance;
    }

    private HistoryDao() {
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


    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    /** A stored key with the url and tracking calls that came with it. */
    public static class HistoryObj {
        public String key;
        public String url;
        public List<AdTrackApi> trackApiList;
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        // The object must already be a ContentValues, as row() builds; any other type throws
        // ClassCastException.
        values.putAll((ContentValues) obj);
    }

    private ContentValues row(String key, int type, List<AdTrackApi> trackApiList) {
        HistoryObj obj = new HistoryObj();
        obj.key = key;
        obj.trackApiList = trackApiList;
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("hkey", key);
        // The write time in epoch milliseconds; every read sorts on it first.
        values.put("time", System.currentTimeMillis());
        values.put("data", GsonUtil.createGson().toJson(obj));
        return values;
    }

    public synchronized int insert(String key, int type) {
        return insertObj(TABLE_NAME, row(key, type, null));
    }

    public synchronized int insert(String key, int type, List<AdTrackApi> trackApiList) {
        return insertObj(TABLE_NAME, row(key, type, trackApiList));
    }

    public synchronized int insertList(List<String> keys, int type) {
        if (keys == null) {
            return 0;
        }
        // the first key is the newest: write them from the oldest on
        int count = 0;
        // For keys [c, b, a], a is inserted first, then b, then c, so c gets the highest id. Rows
        // written in the same millisecond share a time, and the id DESC tie-break still lists c
        // first.
        for (int i = keys.size() - 1; i >= 0; i--) {
            count += insertObj(TABLE_NAME, row(keys.get(i), type, null));
        }
        return count;
    }

    /** Moves the key to the top of its list; 0 when it is not stored. */
    public synchronized int update(String key, int type) {
        ContentValues values = new ContentValues();
        values.put("time", System.currentTimeMillis());
        try {
            // Only time changes, which moves the key to the front of the time DESC order. It
            // returns 0 when no row matches or on an exception.
            return getDB().update(TABLE_NAME, values, "type=? AND hkey=?", args(type, key));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /** Puts the key (of a type that keeps one) in place of the stored one. */
    public synchronized int updateWithoutKey(String key, int type, List<AdTrackApi> trackApiList) {
        // Every row of the type gets the new key, time and JSON, so a type with several rows ends
        // up with copies of one key.
        return update(TABLE_NAME, "type=?", args(type), row(key, type, trackApiList));
    }

    public synchronized int delete(int type) {
        return delete(TABLE_NAME, "type=?", args(type));
    }

    public synchronized int delete(int type, String key) {
        return delete(TABLE_NAME, "type=? AND hkey=?", args(type, key));
    }

    /** The newest key of the type, or null. */
    public synchronized String query(int type) {
        // Picks the newest row by time, then the highest id among rows written in the same
        // millisecond.
        ArrayList<String> list = queryStrings("SELECT hkey FROM " + TABLE_NAME + " WHERE type=? ORDER BY time DESC, id DESC LIMIT 1", args(type));
        return list.isEmpty() ? null : list.get(0);
    }

    /** The keys of the type, newest first. */
    public synchronized ArrayList<String> queryAllList(int type) {
        return queryStrings("SELECT hkey FROM " + TABLE_NAME + " WHERE type=? ORDER BY time DESC, id DESC", args(type));
    }

    public synchronized ArrayList<String> queryList(int limit, int type) {
        // limit is an int, so it joins the SQL as a plain number; a limit of 5 returns at most the
        // five newest keys.
        return queryStrings("SELECT hkey FROM " + TABLE_NAME + " WHERE type=? ORDER BY time DESC, id DESC LIMIT " + limit, args(type));
    }

    public synchronized ArrayList<HistoryObj> queryList(int type) {
        // Uses the same order as the key lists but returns whole HistoryObj values instead of key
        // strings.
        return queryList(TABLE_NAME, "type=?", args(type), "time DESC, id DESC", null, HistoryObj.class);
    }
}
