/*
 * Stores MallHomeItem objects as JSON rows keyed by a caller-supplied did and by the item's own
 * type. insertHomeItems saves did in a field, and objectToContentValues copies that field into
 * each row it converts, along with the JSON and itemtype. Reads pass MallHomeItem.class to the
 * base queryList or query and filter on did alone or on did plus itemtype. Deletes clear one did
 * or the whole table.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.bravero.webser.mall.api.MallHomeItem;
import com.dw.btime.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

public class MallHomeItemDao extends BaseDao {
    public static final String TABLE_NAME = "TbMallHomeItem";
    public static final String TABLE_SCHEMA = "(" +
            "id INTEGER primary key autoincrement, " +
            "did LONG, " +
            "itemtype INTEGER, " +
            "data TEXT )";
    private static MallHomeItemDao instance = null;

    public static MallHomeItemDao Instance() {
        if (instance == null) {
            instance = new MallHomeItemDao();
        }
        return instance;
    }

    private MallHomeItemDao() {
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

    /**
     * Only insertHomeItems assigns did, so it keeps the last inserted value between calls.
     */
    private long did;
    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        try {
            String objStr = GsonUtil.createGson().toJson(obj);
            values.put("data", objStr);
            values.put("did", did);
            // The cast comes after data and did are put, so an object of another class leaves
            // those two in values, skips itemtype and only prints the stack trace.
            MallHomeItem item = (MallHomeItem) obj;
            // A null type is stored as 0, so queryHomeItem(did, 0) also matches items that had no
            // type.
            if (item.getType() != null)
                values.put("itemtype", item.getType());
            else
                values.put("itemtype", 0);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized int insertHomeItems(long did, List<MallHomeItem> items) {
        this.did = did;
        return insertList(TABLE_NAME, items);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized void deleteByDid(long did) {
        delete(TABLE_NAME, "did=" + did, null);
    }

    /**
     * Returns every row for this did, with no ordering clause passed.
     */
    public synchronized ArrayList<MallHomeItem> queryHomeItems(long did) {
        return queryList(
                TABLE_NAME,
                "did=" + did,
                null,
                null,
                null,
                MallHomeItem.class);
    }

    /**
     * Filters on both columns, e.g. type 3 and did 7 gives itemtype=3 AND did=7, which is handed
     * to the base single-object query.
     */
    public synchronized MallHomeItem queryHomeItem(long did, int type) {
        return query(
                TABLE_NAME,
                "itemtype=" + type + " AND did=" + did,
                null,
                null,
                MallHomeItem.class);
    }
}
