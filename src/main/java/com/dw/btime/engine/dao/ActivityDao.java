package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.activity.Activity;
import com.dw.btime.util.GsonUtil;

import java.util.ArrayList;

/**
 * Timeline activities as JSON, keyed by actid, with their baby and local (upload) state.
 */
public class ActivityDao extends BaseDao {
    public static final String TABLE_NAME = "TbActivity";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, actid LONG, bid LONG, local INTEGER, data TEXT)";

    private static ActivityDao instance;

    public static ActivityDao Instance() {
        if (instance == null) {
            instance = new ActivityDao();
        }
        return instance;
    }

    private ActivityDao() {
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
        Activity act = (Activity) obj;
        values.put("data", GsonUtil.createGson().toJson(obj));
        values.put("actid", act.getActid() == null ? 0 : act.getActid());
        values.put("bid", act.getBID() == null ? 0 : act.getBID());
        values.put("local", act.getLocal() == null ? 0 : act.getLocal());
    }

    public synchronized Activity queryActivity(long actid) {
        return query(TABLE_NAME, "actid=?", new String[]{String.valueOf(actid)}, null, Activity.class);
    }

    public synchronized ArrayList<Activity> queryLocalActivityList() {
        return queryList(TABLE_NAME, "local>0", null, "id ASC", null, Activity.class);
    }

    public synchronized void deleteByBid(long bid) {
        delete(TABLE_NAME, "bid=?", new String[]{String.valueOf(bid)});
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }
}
