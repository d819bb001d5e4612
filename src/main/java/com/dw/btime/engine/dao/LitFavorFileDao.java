/*
 * Caches a class's liked photos and videos in TbLitFavorFile, one row per item. Each row copies
 * cid, actId, itemId and actiTime out as query columns and keeps the whole item as JSON in data.
 * Every public write is synchronized on the shared instance. replace swaps a class's stored items
 * inside an activity-time window for items that LitClassMgr converts from fresh activities, and
 * reads return the newest activity first.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import com.bravero.webser.litclass.api.Activity;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.util.GsonUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * Liked photos and videos of classes.
 */
public class LitFavorFileDao extends BaseDao {
    public static final String TABLE_NAME = "TbLitFavorFile";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, cid LONG, actId LONG, itemId LONG, actiTime LONG, data TEXT)";

    private static LitFavorFileDao instance;

    public static LitFavorFileDao Instance() {
        if (instance == null) {
            instance = new LitFavorFileDao();
        }
        return instance;
    }

    private LitFavorFileDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    /**
     * Any version change drops the table and recreates it empty, so cached favorites are gone
     * until they are stored again.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }


    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        // data always gets the JSON of the object passed in, but the key columns are filled only
        // for a LitFavorItem.
        values.put("data", GsonUtil.createGson().toJson(obj));
        if (!(obj instanceof LitFavorItem)) {
            return;
        }
        LitFavorItem o = (LitFavorItem) obj;
        values.put("cid", o.cid);
        values.put("actId", o.actId);
        values.put("itemId", o.itemId);
        values.put("actiTime", o.actiTime);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    /** One liked photo or video of a class activity. */
    public static class LitFavorItem {
        public long cid;
        public long actId;
        public long itemId;
        public long actiTime;
    }

    public synchronized void deletaAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized int insert(LitFavorItem item) {
        return insertObj(TABLE_NAME, item);
    }

    public synchronized int update(LitFavorItem item) {
        if (item == null) {
            return 0;
        }
        // Rows are matched on the cid, actId and itemId triple rather than the autoincrement id,
        // so every stored row with that triple is rewritten, key columns included.
        return update(TABLE_NAME, "cid=? AND actId=? AND itemId=?", args(item.cid, item.actId, item.itemId), item);
    }

    public synchronized int delete(long cid, long actId, long itemId) {
        return delete(TABLE_NAME, "cid=? AND actId=? AND itemId=?", args(cid, actId, itemId));
    }

    /** All liked items, newest activity first. */
    public synchronized ArrayList<LitFavorItem> queryAllItems() {
        return queryList(TABLE_NAME, null, null, "actiTime DESC", null, LitFavorItem.class);
    }

    /**
     * Puts the liked items of the activities in place of the class's stored ones between start
     * and end (activity times).
     */
    public synchronized void replace(long cid, List<Activity> activities, long start, long end) {
        // The delete runs before the null check, so passing null activities just clears the
        // window. Both bounds are inclusive: with start 100 and end 200, rows with actiTime 100
        // and 200 are removed.
        delete(TABLE_NAME, "cid=? AND actiTime>=? AND actiTime<=?", args(cid, start, end));
        if (activities == null) {
            return;
        }
        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
        List<LitFavorItem> items = new ArrayList<>();
        for (Activity activity : activities) {
            // One activity may yield several items; a null result adds nothing.
            List<LitFavorItem> list = mgr.convertActivityToFavorItem(activity);
            if (list != null) {
                items.addAll(list);
            }
        }
        // All converted items are written in a single insertList call after the window was
        // cleared.
        insertList(TABLE_NAME, items);
    }
}
